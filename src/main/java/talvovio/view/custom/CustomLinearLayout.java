/*
 * A LinearLayout with three hooks: a ProportionHelper built from its XML attributes adjusts the
 * measure specs, a KeyboardHelper runs after each layout pass, and an optional
 * OnDispatchTouchListener can decide a touch event before the children see it.
 */
package talvovio.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import talvovio.view.helper.KeyboardHelper;
import talvovio.view.helper.ProportionHelper;
import talvovio.view.listener.OnDispatchTouchListener;

/**
 * 封装 LinearLayout, 方便扩展
 *
 */
public class CustomLinearLayout extends LinearLayout{

    private ProportionHelper proportionHelper;
    private KeyboardHelper keyboardHelper = new KeyboardHelper();
    private OnDispatchTouchListener onDispatchTouchListener;

    public CustomLinearLayout(final Context context) {
        this(context, null);
    }

    public CustomLinearLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        proportionHelper = new ProportionHelper(getContext(), attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int[] measureSpec = proportionHelper.onMeasure(this, widthMeasureSpec, heightMeasureSpec);
        // The children and their weights are then measured against the specs the helper returned
        // (width at index 0, height at index 1), not against the ones the parent passed.
        super.onMeasure(measureSpec[0], measureSpec[1]);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called on every layout pass, once the children have their positions.
        keyboardHelper.onLayout(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onDispatchTouchListener != null) {
            // RETURN_FALSE ends dispatch as not handled and RETURN_TRUE as handled; both skip the
            // children. Any other value dispatches as usual.
            int result = onDispatchTouchListener.dispatchTouchEvent(ev);
            if (result == OnDispatchTouchListener.RETURN_FALSE) {
                return false;
            } else if (result == OnDispatchTouchListener.RETURN_TRUE) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public KeyboardHelper getKeyboardHelper() {
        // Returns the instance used in onLayout.
        return keyboardHelper;
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener onDispatchTouchListener) {
        // Passing null restores normal dispatch.
        this.onDispatchTouchListener = onDispatchTouchListener;
    }
}
