/*
 * Lays a menu view (child 0) under a content view (child 1) and lets a horizontal drag slide the
 * content right by changing its leftMargin, from 0 (closed) to distance (fully open).
 * onInterceptTouchEvent claims mostly horizontal moves in the opening or closing direction.
 * onTouchEvent moves the content and tracks state, and on release smooth animates it to one end.
 * The menu shifts at a fraction of the content offset for a parallax effect, and an ExpandListener
 * receives every offset and each change among CLOSE, EXPAND_ING and EXPAND. onMeasure sets up the
 * sizes once, and the children are looked up on attach.
 */
package talvovio.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import talvovio.view.listener.ExpandListener;

public class SliderMenu extends FrameLayout
{
    /** 展开状态：关闭 */
    private static final int CLOSE = 0;
    /** 展开状态：拖动或动画中 */
    private static final int EXPAND_ING = 1;
    /** 展开状态：已展开 */
    private static final int EXPAND = 2;

    /**
     * 判断是否拦截触摸事件，true-当前ViewGroup拦截，交给自身的onTouchEvent处理，false-不拦截，继续分发给子View
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_MOVE can be claimed, and only in the direction that changes the state:
        // rightward while closed, leftward while open. It must also be a move whose horizontal
        // step is at least as large as the vertical one. motionX and motionY hold the previous
        // event's position, so each check compares with the last event, not with the gesture
        // start.
        boolean sliding=false;
        /**
            只拦截action_move事件中x方向大于y方向的滑动事件，其他的不拦截。
        */
        if(ev.getActionMasked()==MotionEvent.ACTION_MOVE){
            boolean isIntercept;
            if (expandState == CLOSE) {
                //关闭时右滑拦截
                isIntercept = ev.getX()  - motionX >0;
            } else if (expandState == EXPAND) {
                //展开时左滑拦截
                isIntercept = motionX - ev.getX() >0;
            } else {
                //拖动中不拦截
                isIntercept = false;
            }
            if (isIntercept) {
                //是否 横向移动大于y轴移
                if (Math.abs(motionX - ev.getX()) >= Math.abs(motionY - ev.getY())) {
                    sliding=true;
                } else {
                    sliding=false;
                }
            }
        }
        // Saved for every event, including those this view does not claim, so the next move
        // compares against the latest position.
        motionX = ev.getX();
        motionY = ev.getY();
        boolean interceptDone=sliding;
        // The optional listener receives the computed decision, and its answer replaces it, so
        // callers can block or force interception.
        if(interceptTouchListener !=null){
            interceptDone = interceptTouchListener.isIntercept(ev,sliding);
        }
        return (super.onInterceptTouchEvent(ev)||interceptDone);
    }

    /**
     * 处理各种事件
     *
     * onTouchEvent主要是处理 ACTION_MOVE，ACTION_UP，ACTION_CANCEL
     * ACTION_MOVE时，就是计算 x 的坐标差距，来对 contentView 进行偏移
     * ACTION_UP时，就是处理当松开触摸时，到底是给一个  openAnim,还是给一个 closeAnim
     * 每个事件都保存此时的 x, y 的坐标，来判断后面的距离差距
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One tracker serves a gesture. It is recycled and cleared on up or cancel, so the next
        // gesture starts with a fresh one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            // ACTION_UP has no break: it performs a click and then runs the same settle logic as
            // ACTION_CANCEL.
            case MotionEvent.ACTION_UP:
                //如果当前触摸的是MotionEvent.ACTION_UP，则执行performClick，然后开始计算当前速度，进行速滑或惯性滑
                performClick();
            // Velocity is in pixels per second. A fling faster than the system minimum picks the
            // direction: positive velocity opens, negative closes, using the short 150 ms
            // animation. Slower releases settle by position, using 300 ms.
            case MotionEvent.ACTION_CANCEL:
                //计算速度
                velocityTracker.computeCurrentVelocity(1000);
                //获得x轴方向的滑动速度
                float velocityX = velocityTracker.getXVelocity(event.getPointerId(0));
                //如果当前x轴方向的滑动速度绝对值大于系统提供的最小滑动速度
                if (Math.abs(velocityX) > minVelocity) {//minVelocity 在构造函数中获得
                    //开启动画,右滑展开，左滑关闭
                    smooth(velocityX >= -minVelocity, true);
                } else {
                    // Position rule on a 1080-wide screen (distance 810): leftMargin 500 is under
                    // 540 and closes, 600 opens, and 810 is already fully open, so no animation
                    // starts.
                    layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                    //如果内容偏移小于屏幕宽度的一半，则开启关闭菜单动画
                    if (layoutParams.leftMargin < DataBinding.SCREEN_WIDTH / 2) {
                        smooth(false, false);
                    } else if (layoutParams.leftMargin < distance) {
                        //否则如果尚未完全展开，则开启打开菜单动画
                        smooth(true, false);
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // The content moves by the x change since the last event and is clamped to [0,
                // distance], so a drag of +40 from leftMargin 790 stops at 810.
                layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                //并且修改布局的左边界，修改lefMargin,也就是contentView的x偏移量，并且给出边界控制
                layoutParams.leftMargin += (event.getX() - motionX);
                if (layoutParams.leftMargin < 0) {
                    layoutParams.leftMargin = 0;
                } else if (layoutParams.leftMargin > distance) {
                    layoutParams.leftMargin = distance;
                }
                /**根据当前内容的偏移，判断当前菜单是关闭、展开还是拖动中*/
                int curExpandState = layoutParams.leftMargin == 0 ? CLOSE : distance == layoutParams.leftMargin ? EXPAND : EXPAND_ING;
                // State follows the clamped offset: 0 is CLOSE, distance is EXPAND, and anything
                // between is EXPAND_ING. The menu is hidden on reaching CLOSE and shown when
                // leaving it; reaching EXPAND changes nothing here.
                if(curExpandState!=expandState){
                    switch (curExpandState){
                        case CLOSE:
                            menuView.setVisibility(View.INVISIBLE);
                            break;
                        case EXPAND_ING:
                            if(expandState == CLOSE){
                                menuView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case EXPAND:
                            break;
                    }
                }
                // onExpand gets every offset. onStateChange is called with the new state first and
                // the previous one second, and only when they differ.
                if(expandListener!=null){
                    expandListener.onExpand(layoutParams.leftMargin);
                    if(curExpandState!= expandState) {
                        expandListener.onStateChange(curExpandState, expandState);
                    }
                }
                //偏移MenuView，实现视差效果
                moveMenuView(layoutParams.leftMargin);
                // expandState is updated only after the listener calls, so they can still compare
                // against the old state. The case then falls through to ACTION_DOWN and default,
                // which do nothing.
                expandState = curExpandState ;
            case MotionEvent.ACTION_DOWN:
            default:
        }
        //保存x，y坐标，回调计算
        motionX = event.getX();
        motionY = event.getY();
        // Always true, so this view keeps receiving the rest of a gesture once it gets ACTION_DOWN
        // or an intercepted move.
        return true;
    }

    /**
     * 平滑展开或关闭菜单
     * @param isOpenAnim 是否展开菜单
     * @param isHurryUp 是否为快速滑动
     */
    public void smooth(boolean isOpenAnim,boolean isHurryUp){
        //如果需要打开动画则（leftMargin）从当前值移动到,右滑距离；如果不需要打开（即关闭动画）则从当前值移动到0
        layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        // Animates leftMargin from its current value to distance or to 0. At start the state
        // becomes EXPAND_ING, which is reported only if it was not already. At end it becomes
        // EXPAND or CLOSE and is reported against EXPAND_ING. The menu is shown when an opening
        // starts and hidden when a closing ends.
        ValueAnimator animator  = isOpenAnim ? ValueAnimator.ofInt(layoutParams.leftMargin, distance) : ValueAnimator.ofInt(layoutParams.leftMargin, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                // Only the field is changed here. moveMenuView calls setLayoutParams on the menu,
                // which requests a layout of this parent, so the content's new margin is applied
                // in the same pass.
                layoutParams.leftMargin = ((Integer) animator.getAnimatedValue());
                moveMenuView(layoutParams.leftMargin);
                if(expandListener!=null){
                    expandListener.onExpand(layoutParams.leftMargin);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(isOpenAnim){
                    menuView.setVisibility(View.VISIBLE);
                }
                if(expandListener!=null){
                    if(expandState!= EXPAND_ING) {
                        expandListener.onStateChange(EXPAND_ING, expandState);
                    }
                }
                expandState = EXPAND_ING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(!isOpenAnim){
                    menuView.setVisibility(View.INVISIBLE);
                }
                expandState=isOpenAnim?EXPAND:CLOSE;
                if(expandListener!=null){
                    expandListener.onStateChange(expandState,EXPAND_ING);
                }
            }
        });
        animator.setDuration(isHurryUp ? 150 : 300).start();
    }
    /**
     *    移动菜单,实现视差
     *    在滑动过程中，根据内容的偏移按比例设置菜单的偏移，实现视差效果
     */
    private void moveMenuView(int moveX) {
        layoutParams = (FrameLayout.LayoutParams) menuView.getLayoutParams();
        // On a 1080-wide screen, offset is 270, distance 810 and scale 1/3. The menu sits at -270
        // when closed, at -135 halfway (content at 405) and at 0 when fully open, so it moves a
        // third as fast as the content.
        layoutParams.leftMargin=-offset + (int)(moveX*scale);
        //重新设置布局
        menuView.setLayoutParams(layoutParams);
    }

    public SliderMenu(Context context) {
        this(context, null);
    }

    public SliderMenu(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        //获得系统提供的最小滑动速度
        minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * 当绑定到窗口时
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Child order is fixed: index 0 is the menu and index 1 the content, so the layout must
        // hold at least these two children. The menu starts hidden to match the closed state.
        menuView = getChildAt(0);
        contentView = getChildAt(1);
        menuView.setVisibility(View.INVISIBLE);
    }
    /**
     *  当测量View时
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs once, while offset is still 0. offset is a quarter of the screen width, distance
        // the remaining three quarters and scale their ratio, all taken from the screen width
        // rather than this view's measured width. The content is made screen-wide, and the menu
        // distance-wide, starting offset pixels past the left edge.
        if (offset == 0)
        {
            offset = DataBinding.SCREEN_WIDTH / 4;

            distance =  DataBinding.SCREEN_WIDTH - offset;
            scale = (double) offset/distance;
            // 设置内容的宽度为屏幕宽度
            contentView.getLayoutParams().width = DataBinding.SCREEN_WIDTH;
            layoutParams = (FrameLayout.LayoutParams) menuView.getLayoutParams();
            //设置菜单的宽度，即屏幕宽度-offset
            layoutParams.width =  DataBinding.SCREEN_WIDTH - offset;

            // 使用负的margin，使得菜单View初始时部分偏移到屏幕左侧外
            layoutParams.leftMargin = -offset;
        }
    }
    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }
    public void setInterceptTouchListener(InterceptTouchListener interceptTouchListener) {
        this.interceptTouchListener = interceptTouchListener;
    }
    @Override
    public boolean performClick() {

        return super.performClick();
    }
    /**
     * Returns one of the private constants: 0 CLOSE, 1 EXPAND_ING or 2 EXPAND.
     */
    public int getExpandState() {
        return expandState;
    }

    public int getDistance() {
        return distance;
    }

    public interface InterceptTouchListener{
        /**
         * @param e 触摸事件
         * @param defaultIntercept 默认是否拦截
         * @return 是否拦截
         */
        boolean isIntercept(MotionEvent e,boolean defaultIntercept);
    }
    private View menuView, contentView;
    /**
     * Last event position, shared by the intercept and touch handlers.
     */
    private float motionX;
    private float motionY;
    /**
     * Shared reference reused for whichever child's params are being changed, the content's or the
     * menu's.
     */
    private FrameLayout.LayoutParams layoutParams;

    /**
     * Starts at 0, which is CLOSE.
     */
    private int expandState;
    private VelocityTracker velocityTracker;
    private int minVelocity;

    private double scale;
    /**
     * Set once in onMeasure; a value of 0 means that setup has not run yet.
     */
    private int offset;
    private int distance;
    private ExpandListener expandListener;
    private InterceptTouchListener interceptTouchListener;
}
