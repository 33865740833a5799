/*
 * Drives LoadingDialog on a set-up AppCompatActivity and moves the paused main looper forward by
 * hand with idleFor, so a delayed dismissal can be checked at chosen moments. One test checks the
 * views and width the dialog builds. It then checks that a delayed dismiss keeps the dialog open
 * until its time has passed and only then hands its value to the given LiveData. The other test
 * checks that dismissToast closes the dialog at once and posts the toast text.
 */
package talvovio.dialog;

import android.arch.lifecycle.MutableLiveData;
import android.graphics.drawable.RotateDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import talvovio.view.DataBinding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due by then; with 0 it runs
     * only the tasks already due.
     */
    static void idleFor(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    @Test
    public void showsMessageAndStaysOpenForMinimumTime() {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show("加载中");
        // Reaches the dialog's own root, the first child of the content frame; its child 0 is the
        // progress bar and child 1 the message text.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("加载中", ((TextView) content.getChildAt(1)).getText().toString());
        assertTrue(((ProgressBar) content.getChildAt(0)).getIndeterminateDrawable() instanceof RotateDrawable);
        // The expected width is 0.8 of the screen width, cut to an int the same way the cast does.
        assertEquals((int) (DataBinding.SCREEN_WIDTH * 0.8), dialog.getWindow().getAttributes().width);

        MutableLiveData<String> done = new MutableLiveData<>();
        dialog.dismiss(500, "ok", done);
        // At 200 of the 500 ms the dialog is still showing and nothing has been posted to done.
        idleFor(200);
        assertTrue(dialog.isShowing());
        assertNull(done.getValue());
        // 200 + 500 = 700 ms is past the 500 ms mark, so the delayed dismissal has run and
        // delivered "ok".
        idleFor(500);
        assertFalse(dialog.isShowing());
        assertEquals("ok", done.getValue());

        // The dialog is already closed, so this dismiss delivers nothing and done keeps "ok".
        dialog.dismiss(0, "again", done);
        idleFor(0);
        assertEquals("ok", done.getValue());
    }

    @Test
    public void dismissToastClosesAtOnceAndToastsText() {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show("提交中");
        // With a delay of 0 the dialog is closed before the call returns, but the toast appears
        // only once the looper runs.
        dialog.dismissToast(activity, 0, "提交成功");
        assertFalse(dialog.isShowing());
        idleFor(0);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
