/*
 * Detects the soft keyboard by watching the window's visible display frame on each layout pass.
 * The largest frame bottom seen so far is the no-keyboard baseline, and any frame whose bottom
 * sits above it counts as the keyboard showing. onLayout does nothing until a listener is set, and
 * the listener fires only when the computed state flips.
 */
package talvovio.view.helper;

import android.graphics.Rect;
import android.view.View;

/**
 * 键盘显示隐藏监听工具类
 */
public class KeyboardHelper {

    private boolean keyboardShowing;
    private int bottom;

    private Rect rect = new Rect();

    private OnKeyboardChangeListener onKeyboardChangeListener;

    private boolean init;

    /**
     * OnLayout使用这个方法<br>
     */
    public void onLayout(View view) {
        if (null == onKeyboardChangeListener) {
            return;
        }

        view.getWindowVisibleDisplayFrame(rect);

        // The baseline only grows, so a later taller frame (such as after a bar hides) becomes the
        // new reference.
        if (init) {

            //高度变大不算
            bottom = (bottom < rect.bottom) ? rect.bottom : bottom;

            //因为记录完最大高度后才能使用高度是否变小<br/>
            //来判断键盘状态，所以第一次不做判断
        } else {
            init = true;

            //第一次记录最大高度
            bottom = rect.bottom;
        }

        // Example: baseline 1920 and frame bottom 1100 give showing true; frame bottom back at
        // 1920 gives false.
        boolean showing = (bottom > rect.bottom);

        if (keyboardShowing != showing) {
            onKeyboardChangeListener.onKeyboardStateChange(showing);
        }

        keyboardShowing = showing;
    }

    /**
     * 设置键盘监听<br>
     */
    public void setOnKeyboardChangeListener(OnKeyboardChangeListener onKeyboardChangeListener) {
        this.onKeyboardChangeListener = onKeyboardChangeListener;
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    /**
     * 获取记录的rect <br>
     */
    public Rect getRect() {
        return rect;
    }

    /**
     * 键盘监听接口<br>
     */
    public interface OnKeyboardChangeListener {

        void onKeyboardStateChange(boolean isShowing);
    }
}
