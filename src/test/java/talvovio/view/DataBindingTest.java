/*
 * Checks DataBinding's static helpers on plain views. Sizes are given on a design 360 units wide
 * and scaled to SCREEN_WIDTH through getSize. The padding, margin, shape and drawable helpers use
 * those scaled sizes, and the expected values are written through getSize so they hold for any
 * configured screen width. The shadowed shape needs an attached activity and a looper turn,
 * because its bitmap background appears only after layout. The span helper colours text either at
 * once or when text first arrives.
 */
package talvovio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static talvovio.view.DataBinding.getNumbers;
import static talvovio.view.DataBinding.getSize;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Compares all four paddings as one Rect, so a failure shows every side at once.
     */
    static void assertPadding(View v, int l, int t, int r, int b) {
        assertEquals(new Rect(l, t, r, b), new Rect(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom()));
    }

    @Test
    public void sizesScaleFromDesignWidthToScreenWidth() {
        // 36 of the 360 design units is a tenth of the screen width, cut to an int.
        assertEquals((int) (36 / 360f * DataBinding.SCREEN_WIDTH), getSize(36));
        TextView text = new TextView(context);
        DataBinding.setTextSize(text, 18);
        // Allows half a pixel around 18 / 360 of the screen width.
        assertEquals(18 / 360f * DataBinding.SCREEN_WIDTH, text.getTextSize(), 0.5f);
        text.setLayoutParams(new MarginLayoutParams(7, 7));
        // Only the width is given, so the height keeps its 7.
        DataBinding.setViewSize(text, 36, null);
        assertEquals(getSize(36), text.getLayoutParams().width);
        assertEquals(7, text.getLayoutParams().height);
    }

    @Test
    public void paddingAndMarginTakeOnlyTheFirstGivenGroup() {
        View v = new View(context);
        v.setPadding(1, 2, 3, 4);
        // The horizontal value 36 is used for left and right; the number list and the 90 after it
        // are ignored, and top and bottom keep 2 and 4.
        DataBinding.setPadding(v, null, 36, null, getNumbers(72), 90, null, null, null);
        assertPadding(v, getSize(36), 2, getSize(36), 4);
        // A two-number list sets left and then top. Right keeps the earlier 36, bottom keeps 4,
        // and the 18 after the list is ignored.
        DataBinding.setPadding(v, null, null, null, getNumbers(72, 90), 18, null, null, null);
        assertPadding(v, getSize(72), getSize(90), getSize(36), 4);
        // This slot sets only the top.
        DataBinding.setPadding(v, null, null, null, null, null, 18, null, null);
        assertPadding(v, getSize(72), getSize(18), getSize(36), 4);
        // The first argument sets all four sides and wins over the 36 after it.
        DataBinding.setPadding(v, 9, 36, null, null, null, null, null, null);
        assertPadding(v, getSize(9), getSize(9), getSize(9), getSize(9));

        MarginLayoutParams params = new MarginLayoutParams(1, 1);
        v.setLayoutParams(params);
        // The value 36 in this slot sets top and bottom, the 90 after it is ignored, and left and
        // right stay 0.
        DataBinding.setMargin(v, null, null, 36, null, 90, null, null, null);
        assertEquals(new Rect(0, getSize(36), 0, getSize(36)), new Rect(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
    }

    @Test
    public void setShapeBuildsBackgroundFromFillOrGradientCornersAndScaledDashedStroke() {
        View v = new View(context);
        // Target 0 is the view's background. The oval gets a size of 36, a solid fill, a corner
        // radius of 9, and a stroke 2 wide with dashes 18 on and 9 off, each run through getSize.
        DataBinding.setShape(v, 0, GradientDrawable.OVAL, 36, null, 0xff4caf50, 0, null, 9, null, 2, 0xff1976d2, 18, 9, null, null, 0, 0, 0);
        GradientDrawable shape = (GradientDrawable) v.getBackground();
        assertEquals(GradientDrawable.OVAL, shape.getShape());
        assertEquals(getSize(36), shape.getIntrinsicWidth());
        assertEquals(0xff4caf50, shape.getColor().getDefaultColor());
        assertEquals(getSize(9), shape.getCornerRadius(), 0);
        assertEquals(getSize(2), shadowOf(shape).getStrokeWidth());
        assertEquals(getSize(18), shadowOf(shape).getStrokeDashWidth(), 0);
        assertEquals(getSize(9), shadowOf(shape).getStrokeDashGap(), 0);

        int[] colors = {0xffffffff, 0xff000000};
        // Colours given here replace the fill with a gradient read back as LEFT_RIGHT. A single
        // corner number fills only the first corner's x and y radii and leaves the other six at 0.
        DataBinding.setShape(v, 0, null, null, null, null, 6, colors, null, getNumbers(18), 0, null, 0, 0, null, null, 0, 0, 0);
        shape = (GradientDrawable) v.getBackground();
        assertArrayEquals(colors, shape.getColors());
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, shape.getOrientation());
        float r = getSize(18);
        assertArrayEquals(new float[]{r, r, 0, 0, 0, 0, 0, 0}, shape.getCornerRadii(), 0);
    }

    @Test
    public void setShapeDividerTargetSetsInsetDividerOnly() {
        LinearLayout list = new LinearLayout(context);
        // Target 1 puts the shape on the LinearLayout's divider, wrapped in an InsetDrawable
        // because of the 18 inset list, and leaves the background unset.
        DataBinding.setShape(list, 1, null, null, 1, 0xffb3b3b3, 0, null, null, null, 0, null, 0, 0, getNumbers(18), null, 0, 0, 0);
        assertTrue(list.getDividerDrawable() instanceof InsetDrawable);
        assertNull(list.getBackground());
    }

    @Test
    public void setShapeWithShadowDrawsBitmapBackgroundAfterLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout v = new FrameLayout(activity);
        v.setPadding(10, 10, 10, 10);
        // With a shadow colour and radius given, nothing is set until the view has been laid out
        // in a window.
        DataBinding.setShape(v, 0, null, null, null, 0xffffffff, 0, null, 9, null, 0, null, 0, 0, null, 0x80000000, 4, 0, 2);
        assertNull(v.getBackground());
        activity.setContentView(v);
        // 100 ms of looper time lets the layout pass and the drawing that follows it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(v.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void setDrawablesScalesByWidthKeepingRatio() {
        TextView text = new TextView(context);
        GradientDrawable top = new GradientDrawable();
        top.setSize(20, 40);
        ColorDrawable left = new ColorDrawable();
        left.setBounds(0, 0, 7, 7);
        // The 36 is in the top slot, so the top drawable becomes getSize(36) wide and, keeping its
        // 20 by 40 ratio, twice that high. The left drawable keeps its preset bounds, and the 9
        // becomes the scaled drawable padding.
        DataBinding.setDrawables(text, left, top, null, null, null, 36, null, null, 9);
        assertEquals(new Rect(0, 0, getSize(36), getSize(36) * 2), top.getBounds());
        assertEquals(new Rect(0, 0, 7, 7), left.getBounds());
        assertSame(top, text.getCompoundDrawables()[1]);
        assertEquals(getSize(9), text.getCompoundDrawablePadding());
    }

    @Test
    public void setSpannableColorsTextNowOrOnceWhenTextArrives() {
        TextView text = new TextView(context);
        text.setText("余额100元");
        // Colours characters 2 up to 5 of the text already set, and the span is checked to end at
        // 5.
        DataBinding.setSpannable(text, 0xffff0000, 2, 5);
        ForegroundColorSpan span = ((Spanned) text.getText()).getSpans(0, 6, ForegroundColorSpan.class)[0];
        assertEquals(5, ((Spanned) text.getText()).getSpanEnd(span));

        TextView empty = new TextView(context);
        // With no text yet, the colour waits and is applied to the first text set; a second
        // setText comes back plain, so it is applied just once.
        DataBinding.setSpannable(empty, 0xffff0000, 0, 2);
        empty.setText("新消息");
        assertEquals(1, ((Spanned) empty.getText()).getSpans(0, 3, ForegroundColorSpan.class).length);
        empty.setText("旧消息");
        assertFalse(empty.getText() instanceof Spanned);
    }
}
