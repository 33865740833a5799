/*
 * Checks ShadowHelper's drawing against a recording Canvas that logs each drawRoundRect call as
 * its bounds, corner radius, color and the paint's shadow radius, so the expected list shows both
 * what was drawn and how many draws happened.
 */
package talvovio.view.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.talvovio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talvovio.view.DataBinding;
import talvovio.view.ViewTestKit;

@RunWith(RobolectricTestRunner.class)
public class ShadowHelperTest {

    /** An opaque rounded shape inside the padding in software; radius 0 draws nothing. */
    @Test
    public void drawsShadowInsidePadding() {
        final List<String> drawn = new ArrayList<>();
        Canvas canvas = new Canvas() {
            public void drawRoundRect(float l, float t, float r, float b, float rx, float ry, Paint paint) {
                drawn.add(l + "," + t + "," + r + "," + b + "," + rx + "," + Integer.toHexString(paint.getColor())
                        + "," + shadowOf(paint).getShadowRadius());
            }
        };
        FrameLayout v = new FrameLayout(ViewTestKit.activity());
        ShadowHelper helper = new ShadowHelper(v, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.shadowRadius, "9px").addAttribute(R.attr.shadowCorner, "36px")
                .addAttribute(R.attr.shadowColor, "#80ff0000").build());
        v.setPadding(10, 10, 10, 10);
        // With bounds 0,0,100,80 and padding 10 on every side, the shape spans 10 to 90 across and
        // 10 to 70 down.
        v.layout(0, 0, 100, 80);
        helper.drawShadow(v, canvas);
        assertEquals(View.LAYER_TYPE_SOFTWARE, v.getLayerType());
        // A zero radius turns the shadow off: this draw adds no entry, which is why the expected
        // list has two.
        helper.update(0, 0, 0, 0, 0);
        helper.drawShadow(v, canvas);
        // update takes design units for the radius too.
        helper.update(9, 0xff00ff00, 0, 0, 36);
        helper.drawShadow(v, canvas);
        String size = (float) DataBinding.getSize(36) + ",";
        // The #80ff0000 attribute color is drawn as ffff0000, with its alpha forced to full, and
        // the px attribute values come out as DataBinding.getSize of the same numbers that update
        // takes.
        assertEquals(Arrays.asList("10.0,10.0,90.0,70.0," + size + "ffff0000," + (float) DataBinding.getSize(9),
                "10.0,10.0,90.0,70.0," + size + "ff00ff00," + (float) DataBinding.getSize(9)), drawn);
    }
}
