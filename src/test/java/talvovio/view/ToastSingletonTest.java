/*
 * Checks the shared ToastSingleton. A repeat of the same text is dropped, empty text shows
 * nothing, and an added style runs for one toast only. A call from another thread shows its toast
 * only after the main looper runs.
 */
package talvovio.view;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToastSingletonTest {
    @Test
    public void repeatWithinWindowIsDroppedAndFirstStyleAppliedOnce() {
        int[] styled = {0};
        ToastSingleton toasts = ToastSingleton.getInstance();
        toasts.addStyle(toast -> styled[0]++);
        toasts.display("已保存");
        toasts.display("已保存");
        // Empty text adds no toast, so only the first "已保存" has been shown.
        toasts.display("");
        assertEquals(1, ShadowToast.shownToastCount());
        toasts.display("已删除");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        // Two toasts were shown, yet the style ran once.
        assertEquals(1, styled[0]);
    }

    @Test
    public void displayFromOtherThreadShowsOnMainThread() throws InterruptedException {
        Thread thread = new Thread(() -> ToastSingleton.getInstance().display("网络已断开"));
        thread.start();
        thread.join(5000);
        // Right after the worker thread ends nothing has been shown; the toast waits on the main
        // looper until idle runs it.
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());
    }
}
