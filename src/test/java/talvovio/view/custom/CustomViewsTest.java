/*
 * Checks three helpers used by the custom views. ProportionHelper sizes a view from a proportion
 * of another measure. KeyboardHelper decides from the window's visible frame whether the keyboard
 * shows. An OnDispatchTouchListener's answer can replace normal touch dispatch. Views are built in
 * code or from attribute sets and driven by measure, layout or a single touch.
 */
package talvovio.view.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talvovio.view.ViewTestKit.layout;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.talvovio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talvovio.view.ViewTestKit;
import talvovio.view.helper.KeyboardHelper;
import talvovio.view.helper.ProportionHelper;
import talvovio.view.listener.OnDispatchTouchListener;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /** Sizes by proportion: of the other border, or of the landscape screen width. */
    @Test
    public void proportionSetsMeasuredSize() {
        Activity a = ViewTestKit.activity();
        CustomImageView image = new CustomImageView(a);
        // The width is 0.8 of the other border: the exact height of 100 gives 80, and the 500
        // at-most width is not used.
        image.getProportionHelper().setWidthProportionType(ProportionHelper.PROPORTION_TYPE_ANOTHER_BORDER);
        image.getProportionHelper().setWidthProportion(0.8f);
        image.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(80, image.getMeasuredWidth());

        // Built from attributes with both proportions at 0.5. The width comes out as half the
        // longer screen side, and the height as half of that width.
        CustomLinearLayout layout = new CustomLinearLayout(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.screenOrientation, "1")
                .addAttribute(R.attr.widthProportionType, "0").addAttribute(R.attr.widthProportion, "0.5")
                .addAttribute(R.attr.heightProportionType, "4").addAttribute(R.attr.heightProportion, "0.5").build());
        // The exact 10 by 10 specs are overridden by the proportions.
        layout(layout, 10, 10);
        DisplayMetrics metrics = a.getResources().getDisplayMetrics();
        // The longer display side is taken as the landscape width, whichever way the test display
        // is turned.
        int width = Math.max(metrics.widthPixels, metrics.heightPixels) / 2;
        assertEquals(width, layout.getMeasuredWidth());
        assertEquals(width / 2, layout.getMeasuredHeight());
    }

    /** The keyboard shows when the visible frame ends above the largest bottom seen; once per flip. */
    @Test
    public void keyboardStateFollowsVisibleFrame() {
        final int[] bottom = {800};
        // Reports bottom[0] as the visible frame's bottom on each layout.
        CustomFrameLayout frame = new CustomFrameLayout(ViewTestKit.activity()) {
            public void getWindowVisibleDisplayFrame(Rect rect) {
                rect.set(0, 0, 100, bottom[0]);
            }
        };
        final List<Boolean> states = new ArrayList<>();
        frame.getKeyboardHelper().setOnKeyboardChangeListener(new KeyboardHelper.OnKeyboardChangeListener() {
            public void onKeyboardStateChange(boolean isShowing) {
                states.add(isShowing);
            }
        });
        // The first 800 sets the largest bottom seen. 500 ends above it, so the keyboard shows,
        // and the second 500 changes nothing. 800 again hides it, so the listener fires only on
        // these two flips.
        for (int b : new int[] {800, 500, 500, 800}) {
            bottom[0] = b;
            layout(frame, 100, 100);
        }
        assertEquals(Arrays.asList(true, false), states);
    }

    /** A dispatch listener answers RETURN_FALSE or RETURN_TRUE; RETURN_SUPER dispatches as usual. */
    @Test
    public void dispatchListenerOverridesTouch() {
        CustomLinearLayout layout = new CustomLinearLayout(ViewTestKit.activity());
        layout.setClickable(true);
        // The answer is kept in an array so the listener returns whatever the test sets before
        // each touch.
        final int[] answer = {OnDispatchTouchListener.RETURN_FALSE};
        layout.setOnDispatchTouchListener(new OnDispatchTouchListener() {
            public int dispatchTouchEvent(MotionEvent event) {
                return answer[0];
            }
        });
        assertFalse(ViewTestKit.touch(layout, MotionEvent.ACTION_DOWN, 1, 1, 0));
        answer[0] = OnDispatchTouchListener.RETURN_SUPER;
        // RETURN_SUPER lets normal dispatch run, and the clickable layout takes the down.
        assertTrue(ViewTestKit.touch(layout, MotionEvent.ACTION_DOWN, 1, 1, 0));
        layout.setClickable(false);
        answer[0] = OnDispatchTouchListener.RETURN_TRUE;
        // The layout is not clickable, yet RETURN_TRUE alone makes it report the touch as handled.
        assertTrue(ViewTestKit.touch(layout, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }
}
