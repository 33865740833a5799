/*
 * A horizontal row whose first child fills the width and whose other children sit past its right
 * edge, shown by scrolling the row left by up to their summed width. When slidable,
 * dispatchTouchEvent takes the whole gesture. Horizontal drags scroll the row. A release settles
 * it open or shut by fling speed or the halfway point. A plain tap is sent by hand to whichever
 * child lies under the finger. Static fields shared by every instance hold the one open row, the
 * gesture flags and one velocity tracker, so opening a row first shuts the open one. An
 * ExpandListener gets scroll offsets and state changes.
 */
package talvovio.view.listview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talvovio.R;

import java.util.ArrayList;

import talvovio.view.listener.ExpandListener;

/**
 * 滑动item
 */

public class SlideItemView extends LinearLayout {
	/**
	 * Shared by all rows: sliding marks a horizontal gesture, and touching refuses a new gesture
	 * on any row until the current one ends.
	 */
	private static boolean sliding, touching;
	/**
	 * The one row open or opening; set by smooth(true) or a release at full width, cleared on
	 * closing or detach.
	 */
	private static SlideItemView currentExpand;
	private static VelocityTracker tracker;
	/**
	 * Raw screen coordinates of the previous event, so each move scrolls by the change since the
	 * last event, not since the press.
	 */
	private PointF lastPoint = new PointF();
	private ExpandListener expandListener;
	/**
	 * Children after the first: the hidden action views whose widths add up to slideWidth.
	 */
	private ArrayList<View> surplusView;
	private boolean slidable;
	private View contentView;
	/**
	 * Largest allowed scrollX, the sum of the action views' measured widths; two 80px buttons give
	 * 160.
	 */
	private int slideWidth;
	/**
	 * Last state reported to the listener, compared so onStateChange is not repeated for the same
	 * state.
	 */
	private int expandState;

	public SlideItemView(Context context) {
		this(context, null);
	}

	public SlideItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlideItemView);
		// Defaults to false, so rows act as plain LinearLayouts unless the attribute or
		// setSlidable turns sliding on.
		slidable = typedArray.getBoolean(R.styleable.SlideItemView_slidable, false);
		typedArray.recycle();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		int count = getChildCount();
		if (count > 0) {
			contentView = getChildAt(0);
			// Forcing the first child to full width pushes the other children beyond the right
			// edge, out of view while scrollX is 0.
			contentView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			surplusView = new ArrayList<View>(count - 1);
			for (int i = 1; i < count; i++) {
				surplusView.add(getChildAt(i));
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A detached open row is reset so it is not shown open when reattached and the shared
		// pointer drops it.
		if (currentExpand == this) {
			currentExpand.scrollTo(0, 0);
			currentExpand = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each action view is measured at wrap-content width so its natural width counts toward
		// slideWidth.
		slideWidth = 0;
		for (View child : surplusView) {
			child.measure(
					getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), LayoutParams.WRAP_CONTENT),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height)
			);
			slideWidth += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!slidable) {
			return super.dispatchTouchEvent(event);
		}

		// One tracker serves every row; it is created on a gesture's first event and recycled at
		// its end.
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(event);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A press while another gesture is still running is refused, and returning false
				// keeps this row out of that gesture.
				if (touching) {
					tracker.clear();
					tracker.recycle();
					tracker = null;
					return false;
				}
				touching = true;
				lastPoint.set(event.getRawX(), event.getRawY());

				// Any press while a row is open stops the list intercepting. A press on a
				// different row also shuts the open one and marks this gesture as a slide, so it
				// cannot become a tap.
				if (currentExpand != null) {
					if (currentExpand != this) {
						currentExpand.smooth(false);
						sliding = true;
					}
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// The gesture becomes a slide once horizontal travel beats vertical travel; from
				// then on the list cannot intercept, so it won't scroll vertically.
				if (!sliding &&
						Math.abs(lastPoint.x - event.getRawX()) > Math.abs(lastPoint.y - event.getRawY())) {
					sliding = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (sliding) {
					// A leftward move gives a positive offset. The clamp keeps scrollX in
					// 0..slideWidth: with slideWidth 160, scrollX 150 and offset 20 it scrolls by
					// 10; with scrollX 5 and offset -20 it scrolls by -5.
					int offset = (int) (lastPoint.x - event.getRawX());
					if (getScrollX() + offset > slideWidth) {
						scrollBy(slideWidth - getScrollX(), 0);
					} else if (getScrollX() + offset < 0) {
						scrollBy(-getScrollX(), 0);
					} else {
						scrollBy(offset, 0);
					}

					int expandState = ExpandListener.STATE_SHUT;
					if (getScrollX() == 0) {//关闭
						expandState = ExpandListener.STATE_SHUT;
					} else if (getScrollX() == slideWidth) {//展开
						expandState = ExpandListener.STATE_EXPAND;
					} else {//滑动中
						expandState = ExpandListener.STATE_FREE;
					}
					if (expandListener != null) {
						expandListener.onExpand(getScrollX());
						// onExpand fires on every move; onStateChange(new, old) fires only when
						// the state changes.
						if (expandState != this.expandState) {
							expandListener.onStateChange(expandState, this.expandState);
						}
					}
					this.expandState = expandState;
				}
				lastPoint.set(event.getRawX(), event.getRawY());
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Pixels per second, capped at 2000. A leftward fling over 1000 opens the row and
				// any other fast fling shuts it: -1500 opens, +1200 shuts.
				tracker.computeCurrentVelocity(1000, 2000);
				float xVelocity = tracker.getXVelocity(event.getPointerId(0));
				if (Math.abs(xVelocity) > 1000) {
					if (xVelocity < -1000) {
						smooth(true);
					} else {
						smooth(false);
					}
				} else {
					// On a slow release, a row exactly shut or open just records itself. Otherwise
					// it snaps to the nearer end: with slideWidth 160, scrollX 100 opens and 80
					// shuts.
					int currentX = getScrollX();
					if (currentX == 0) {
						currentExpand = null;
					} else if (currentX == slideWidth) {
						currentExpand = this;
					} else if (currentX > slideWidth / 2) {
						smooth(true);
					} else {
						smooth(false);
					}

					// A release with no slide means a tap; a cancel, such as the list taking over
					// the gesture, is none. The content's hit rect loses the scrolled-off width,
					// and a tap on content while open closes the item instead of clicking.
					if (!sliding && event.getActionMasked() == MotionEvent.ACTION_UP) {
						Rect viewRect = new Rect();
						contentView.getHitRect(viewRect);
						viewRect.right -= currentX;
						if (viewRect.contains((int) event.getX(), (int) event.getY())) {
							if (currentX > 0) {
								smooth(false);
							} else {
								// If a nested view with a click listener under the finger took the
								// click, the content's own click is skipped.
								if (contentView instanceof ViewGroup &&
										hasPerformClick((int) event.getRawX(), (int) event.getRawY(), (ViewGroup) contentView)) {
									//do nothing
								} else {
									contentView.performClick();
								}
							}
						} else {
							for (View child : surplusView) {
								child.getHitRect(viewRect);
								// Hit rects come from the unscrolled layout, so shifting them left
								// by scrollX matches where the action views appear.
								viewRect.offset(-currentX, 0);
								if (viewRect.contains((int) event.getX(), (int) event.getY())) {
									if (child instanceof ViewGroup &&
											hasPerformClick((int) event.getRawX(), (int) event.getRawY(), (ViewGroup) child)) {
										//do nothing
									} else {
										child.performClick();
									}
									break;
								}
							}
						}
					}
				}
				// Clearing the shared flags and the tracker ends the gesture, so the next press on
				// any row is accepted.
				sliding = false;
				touching = false;

				tracker.clear();
				tracker.recycle();
				tracker = null;
				break;
		}
		// A slidable row takes every event here, and its children get no touches directly, which
		// is why clicks are sent by hand above.
		return true;
	}

	/**
	 * Depth-first search from the last child down. The deepest view with a click listener whose
	 * screen bounds hold the point is clicked, and true is returned. A group is clicked itself
	 * only when none of its descendants took the click.
	 */
	private boolean hasPerformClick(int rawX, int rawY, ViewGroup parent) {
		Rect rect = new Rect();
		int[] xy = new int[2];
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			View childView = parent.getChildAt(i);
			if (childView instanceof ViewGroup) {
				childView.getLocationOnScreen(xy);
				rect.left = xy[0];
				rect.top = xy[1];
				rect.right = xy[0] + childView.getWidth();
				rect.bottom = xy[1] + childView.getHeight();

				if (rect.contains(rawX, rawY)) {
					if (hasPerformClick(rawX, rawY, (ViewGroup) childView)) {
						return true;
					} else if (childView.hasOnClickListeners()){
						childView.performClick();
						return true;
					}
				}
			} else {
				if (!childView.hasOnClickListeners()) {
					continue;
				}
				childView.getLocationOnScreen(xy);
				rect.left = xy[0];
				rect.top = xy[1];
				rect.right = xy[0] + childView.getWidth();
				rect.bottom = xy[1] + childView.getHeight();

				if (rect.contains(rawX, rawY)) {
					childView.performClick();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * smooth to fold/expand item
	 */
	public void smooth(final boolean expand) {
		// currentExpand is set when the animation starts, not when it ends, so retract() or a
		// press during the 300ms run sees the target state.
		ValueAnimator animator;
		if (expand) {
			animator = ValueAnimator.ofInt(getScrollX(), slideWidth);
			currentExpand = this;
		} else {
			animator = ValueAnimator.ofInt(getScrollX(), 0);
			currentExpand = null;
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((int) animation.getAnimatedValue(), 0);
				if (expandListener != null) {
					expandListener.onExpand(getScrollX());
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The listener gets (FREE, old) when the animation starts and (final, FREE) when
				// it ends.
				if (null != expandListener && expandState != ExpandListener.STATE_FREE) {
					expandListener.onStateChange(ExpandListener.STATE_FREE, expandState);
				}
				expandState = ExpandListener.STATE_FREE;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				expandState = expand ? ExpandListener.STATE_EXPAND : ExpandListener.STATE_SHUT;
				if (expandListener != null) {
					expandListener.onStateChange(expandState, ExpandListener.STATE_FREE);
				}
			}
		});
		animator.setDuration(300).start();
	}

	public void setSlidable(boolean slidable) {
		this.slidable = slidable;
	}

	public void setExpandListener(ExpandListener expandListener) {
		this.expandListener = expandListener;
	}

	/**
	 * retract expanded items
	 */
	public static void retract() {
		// Does nothing when no row is open.
		if (currentExpand != null) {
			currentExpand.smooth(false);
		}
	}
}
