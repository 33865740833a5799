/*
 * Tests DialogFactory's three dialog builders on a real AppCompatActivity. normalDialog passes its
 * data object to the consumer of the button pressed, and listDialog shows an adapter in a
 * full-width bottom sheet. soundSeekDialog reports a volume whose sign shows whether mute is on.
 * Callbacks are collected in got, and the main looper is idled after clicks and closes so that
 * posted work runs before the assertions.
 */
package talvovio.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvovio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {
    private AppCompatActivity activity;
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static View content(Dialog dialog) {
        // First child of the window's content frame, which is the view the factory installed as
        // the dialog body.
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Tells which drawable resource an ImageView currently shows, so mute and sound icons can be
     * compared by id.
     */
    static int resId(ImageView view) { return shadowOf(view.getDrawable()).getCreatedFromResId(); }

    @Test
    public void normalDialogHandsDataToTheClickedButtonsConsumer() {
        AlertDialog dialog = (AlertDialog) DialogFactory.normalDialog(activity, "提示", "确定删除?", "d1", got::add);
        dialog.show();
        // With only one consumer, the negative button is hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[d1]", got.toString());

        // Two-button form: the negative click calls the second consumer, which records "no d2".
        dialog = (AlertDialog) DialogFactory.normalDialog(activity, "提示", "", "是", "否", "d2", got::add, d -> got.add("no " + d));
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // With null data the positive click leaves got unchanged, as the final assertion shows.
        dialog = (AlertDialog) DialogFactory.normalDialog(activity, "提示", "", null, got::add);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[d1, no d2]", got.toString());
    }

    @Test
    public void listDialogIsBottomSheetAndLeavesClosingToTheListener() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("一", "二"));
        Dialog dialog = DialogFactory.listDialog(activity, adapter, (parent, view, position, id) -> got.add(position));
        dialog.show();
        ListView list = (ListView) content(dialog);
        assertEquals(R.drawable.shape_dialog_bg, shadowOf(list.getBackground()).getCreatedFromResId());
        // Clicking position 1 records 1, and the dialog stays open because closing is left to the
        // listener.
        list.performItemClick(null, 1, 1);
        assertEquals("[1]", got.toString());
        assertTrue(dialog.isShowing());
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
    }

    @Test
    public void soundSeekDialogReportsLabelSignedByMuteOnClose() {
        // -40 means volume 40 with mute on, so the icon shows mute and the bar sits at 40.
        Dialog dialog = DialogFactory.soundSeekDialog(activity, -40, got::add);
        dialog.show();
        ViewGroup row = (ViewGroup) content(dialog);
        ImageView icon = (ImageView) row.getChildAt(0);
        assertEquals(R.drawable.icon_mute, resId(icon));
        assertEquals(40, ((SeekBar) row.getChildAt(1)).getProgress());
        dialog.dismiss();
        idle();
        // Dismissing reports the signed value, -40.
        assertEquals("[-40]", got.toString());

        got.clear();
        dialog = DialogFactory.soundSeekDialog(activity, 30, got::add);
        dialog.show();
        row = (ViewGroup) content(dialog);
        icon = (ImageView) row.getChildAt(0);
        assertEquals(R.drawable.icon_sound, resId(icon));
        // Tapping the icon turns mute on; moving the bar afterwards turns it off again, and the
        // label shows 70.
        icon.performClick();
        assertEquals(R.drawable.icon_mute, resId(icon));
        ((SeekBar) row.getChildAt(1)).setProgress(70);
        assertEquals(R.drawable.icon_sound, resId(icon));
        assertEquals("70", ((TextView) row.getChildAt(2)).getText().toString());
        dialog.cancel();
        idle();
        // cancel is expected to report twice. Both values are a positive 70 because moving the bar
        // cleared mute.
        assertEquals("[70, 70]", got.toString());
    }
}
