/*
 * Rewrites measure specs so a view's width and/or height become a fraction of a chosen base: the
 * screen width or height, the parent's size minus padding, or the view's other side. The
 * constructor reads ratios, types and orientation from XML attributes. onMeasure picks the base
 * sizes, asks getBorder for each side that has a type, and returns EXACTLY specs for the caller to
 * pass to its own measure step. A side whose type is -1, the default, keeps the spec it was given.
 */
package talvovio.view.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.talvovio.R;

/**
 * 动态加载宽度和高度比例工具类
 */
public final class ProportionHelper {

    /**
     * 基于屏幕宽度
     */
    public static final int PROPORTION_TYPE_SCREEN_WIDTH = 0;

    /**
     * 基于屏幕高度
     */
    private static final int PROPORTION_TYPE_SCREEN_HEIGHT = 1;

    /**
     * 基于父布局(去掉内边距)宽度
     */
    private static final int PROPORTION_TYPE_PARENT_WIDTH = 2;

    /**
     * 基于父布局(去掉内边距)高度
     */
    private static final int PROPORTION_TYPE_PARENT_HEIGHT = 3;

    /**
     * 基于另一个边界
     */
    public static final int PROPORTION_TYPE_ANOTHER_BORDER = 4;

    //竖屏
    private static final int SCREEN_ORIENTATION_PORTRAIT = 0;

    //横屏
    private static final int SCREEN_ORIENTATION_LANDSCAPE = 1;

    //自动
    private static final int SCREEN_ORIENTATION_SENSOR = 2;

    //宽度比例
    private float widthProportion;

    //高度比例
    private float heightProportion;

    //宽度比例类型
    private int widthProportionType;

    //高度比例类型
    private int heightProportionType;

    //布局方向
    private int screenOrientation;

    /**
     * Ratios default to 0 and types to -1, so a side only changes when its type attribute is
     * present; a type with no ratio yields an exact size of 0.
     */
    public ProportionHelper(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Proportion);

        widthProportion = array.getFloat(R.styleable.Proportion_widthProportion, 0);
        heightProportion = array.getFloat(R.styleable.Proportion_heightProportion, 0);
        widthProportionType = array.getInt(R.styleable.Proportion_widthProportionType, -1);
        heightProportionType = array.getInt(R.styleable.Proportion_heightProportionType, -1);
        screenOrientation = array.getInt(R.styleable.Proportion_screenOrientation, SCREEN_ORIENTATION_SENSOR);

        array.recycle();
    }

    /**
     * 必须在View#onMeasure或ViewGroup的子类在measureChild之前调用<br>
     * 
     * @return [0] widthMeasureSpec, [1] heightMeasureSpec <br>
     */
    public int[] onMeasure(View v, int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = v.getResources().getDisplayMetrics();

        int width, height;

        // Portrait and landscape force the shorter or longer screen side regardless of the current
        // rotation. Example: metrics 1920x1080 with portrait give width 1080 and height 1920.
        switch (screenOrientation) {
            case SCREEN_ORIENTATION_PORTRAIT:
                width = Math.min(metrics.widthPixels, metrics.heightPixels);
                height = Math.max(metrics.widthPixels, metrics.heightPixels);
                break;
            case SCREEN_ORIENTATION_LANDSCAPE:
                width = Math.max(metrics.widthPixels, metrics.heightPixels);
                height = Math.min(metrics.widthPixels, metrics.heightPixels);
                break;
            case SCREEN_ORIENTATION_SENSOR:
            default:
                width = metrics.widthPixels;
                height = metrics.heightPixels;
                break;
        }

        //基于父布局
        if (PROPORTION_TYPE_PARENT_WIDTH == widthProportionType || PROPORTION_TYPE_PARENT_WIDTH == heightProportionType) {
            View parent = (View) v.getParent();

            width = (parent.getMeasuredWidth() > 0) ?
                    parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight() : 0;
        }

        // Same replacement for the base height, using vertical padding.
        if (PROPORTION_TYPE_PARENT_HEIGHT == widthProportionType || PROPORTION_TYPE_PARENT_HEIGHT == heightProportionType) {
            View parent = (View) v.getParent();

            height = (parent.getMeasuredHeight() > 0) ?
                    parent.getMeasuredHeight() - parent.getPaddingTop() - parent.getPaddingBottom() : 0;
        }

        //获取当前给定的宽和高
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        //宽度按照高度的比例
        if (PROPORTION_TYPE_ANOTHER_BORDER == widthProportionType) {

            //如果高度确定按照高度的比例
            if (-1 != heightProportionType) {
                measuredHeight = getBorder(heightProportionType, width, height, measuredWidth, heightProportion);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY);
            }

            measuredWidth = getBorder(widthProportionType, width, height, measuredHeight, widthProportion);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY);
        } else {

            //如果宽度确定按照宽度的比例
            if (-1 != widthProportionType) {
                measuredWidth = getBorder(widthProportionType, width, height, measuredHeight, widthProportion);
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY);
            }

            //高度按照宽度的比例
            if (-1 != heightProportionType) {
                measuredHeight = getBorder(heightProportionType, width, height, measuredWidth, heightProportion);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY);
            }
        }

        // Callers must use these returned specs because the parameters were only changed locally.
        return new int[] {
                widthMeasureSpec, heightMeasureSpec
        };
    }


    public float getWidthProportion() {
        return widthProportion;
    }

    public void setWidthProportion(float widthProportion) {
        this.widthProportion = widthProportion;
    }

    public float getHeightProportion() {
        return heightProportion;
    }

    public void setHeightProportion(float heightProportion) {
        this.heightProportion = heightProportion;
    }

    public int getWidthProportionType() {
        return widthProportionType;
    }

    public void setWidthProportionType(int widthProportionType) {
        this.widthProportionType = widthProportionType;
    }

    public int getHeightProportionType() {
        return heightProportionType;
    }

    public void setHeightProportionType(int heightProportionType) {
        this.heightProportionType = heightProportionType;
    }

    /**
     * Screen and parent types share the width and height bases already swapped in by onMeasure;
     * ANOTHER_BORDER and any unknown type use the other side's size. The cast truncates toward
     * zero, so 333 * 0.5 = 166.5 becomes 166.
     */
    private int getBorder(int proportionType, int width, int height, int measuredWidthOrHeight, float proportion) {
        float base;

        switch (proportionType) {
            case PROPORTION_TYPE_SCREEN_WIDTH:
                base = width;
                break;
            case PROPORTION_TYPE_SCREEN_HEIGHT:
                base = height;
                break;
            case PROPORTION_TYPE_PARENT_WIDTH:
                base = width;
                break;
            case PROPORTION_TYPE_PARENT_HEIGHT:
                base = height;
                break;
            default:
                base = measuredWidthOrHeight;
                break;
        }

        return (int) (base * proportion);
    }

}
