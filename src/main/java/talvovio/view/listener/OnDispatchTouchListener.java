package talvovio.view.listener;

import android.view.MotionEvent;

/**
 * DispatchTouch监听器
 */
public interface OnDispatchTouchListener {

    /**
     * 0
     */
    int RETURN_SUPER = 0;

    /**
     * 1
     */
    int RETURN_FALSE = 1;

    /**
     * 2
     */
    int RETURN_TRUE = 2;

    /**
     * 主体实现<br>
     */
    int dispatchTouchEvent(MotionEvent event);
    
}
