package talvovio.utils;

import android.graphics.drawable.GradientDrawable;

import talvovio.view.DataBinding;

/**
 * 构建GradientDrawable, 每次builder()返回新的实例
 */
public class ShapeUtils {
    public GradientDrawable shape = new GradientDrawable();

    public static ShapeUtils builder() {
        return new ShapeUtils();
    }

    /**
     * @param type GradientDrawable.RECTANGLE, OVAL, LINE or RING
     */
    public void setType(int type) {
        shape.setShape(type);
    }

    /**
     * @param orientation index into GradientDrawable.Orientation.values(), 0 is TOP_BOTTOM
     */
    public void setGradient(int orientation, int[] colors) {
        shape.setOrientation(GradientDrawable.Orientation.values()[orientation]);
        shape.setColors(colors);
    }

    /**
     * A negative radius is in design units and is scaled with DataBinding.getSize; a positive one
     * is in pixels.
     */
    public void setCorners(int radius) {
        shape.setCornerRadius(radius < 0 ? DataBinding.getSize(-radius) : radius);
    }

    /**
     * 四角弧度, in design units: top-left, top-right, bottom-right, bottom-left. Missing corners
     * are 0.
     */
    public void setCorners(Number[] radii) {
        float[] corners = new float[8];
        for (int i = 0; i < radii.length && i < 4; i++) {
            corners[i * 2] = corners[i * 2 + 1] = DataBinding.getSize(radii[i].floatValue());
        }
        shape.setCornerRadii(corners);
    }
}
