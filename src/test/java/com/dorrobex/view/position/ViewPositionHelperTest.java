/*
 * Checks that ViewPositionHelper reports a view's visible bounds in dp as JSON, clipped to its
 * root, and that a tag set on a view reads back unchanged.
 */
package com.dorrobex.view.position;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ViewPositionHelperTest {

    @Test
    public void visibleBoundsInDpAndTagRoundTrip() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View view = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 60);
        params.leftMargin = 20;
        // With a height of 60, the view spans 780 to 840 px, past the 800 px root.
        params.topMargin = 780;
        root.addView(view, params);
        activity.setContentView(root);
        int exactly = View.MeasureSpec.EXACTLY;
        root.measure(View.MeasureSpec.makeMeasureSpec(480, exactly), View.MeasureSpec.makeMeasureSpec(800, exactly));
        // Example: left 20 px gives 10, top 780 gives 390, right 120 gives 60, and the visible
        // bottom 800 gives 400. That leaves a width of 50 and a visible height of 20 px, or 10 dp.
        root.layout(0, 0, 480, 800);

        // 2 px a dp; the view's lower 40 px lie outside the root and don't count.
        assertEquals("{\"x\":10,\"y\":390,\"left\":10,\"top\":390,\"right\":60,\"bottom\":400,\"width\":50,\"height\":10}",
                ViewPositionHelper.getViewBounds(view).toString());

        ViewPositionHelper.setTag(view, "list");
        assertEquals("list", ViewPositionHelper.getTag(view));
    }
}
