/*
 * A ListView whose rows are dragged into a new order. drag() copies a row into a bitmap, hides the
 * row, and dispatchDraw paints the copy at the finger's height. onTouchEvent moves the copy,
 * reorders the adapter's list as the finger crosses rows, and animates the rows it passes toward
 * their new slots. Holding the copy at the top or bottom edge parks the item at that end of the
 * list and starts scrollRunnable, which steps the list every 25ms. On release the item is put back
 * at the visible edge and scrolling may run a few more steps. Recycling the bitmap ends the drag.
 */
package talvovio.view.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import talvovio.utils.Utils;
import talvovio.view.animation.AnimationAdapter;

/**
 * 可交换item的listview
 */

public class SortListView extends ListView {
	/**
	 * Direction of the edge scroll; NO means the scroll loop stops at its next step.
	 */
	private static final int SCROLL_STATE_NO = 0, SCROLL_STATE_UP = 1, SCROLL_STATE_DOWN = 2;
	private SortAdapter sortAdapter;
	private Bitmap dragBitmap;
	private LinkedList<View> animViewArray;
	/**
	 * scrollRange is pixels per step, offsetY the finger's offset inside the picked row, itemTop
	 * the copy's top, fromPosition the index now holding the dragged item, and flingCount the
	 * steps left after release.
	 */
	private int scrollRange, scrollState, offsetY, itemTop, fromPosition, flingCount;
	private boolean fling;
	private long scrollTime;
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Returning without posting again is what stops the loop once scrollState is set to
			// NO.
			if (scrollState == SCROLL_STATE_NO) {
				return;
			}
			// UP moves the first row down one step to show earlier rows; DOWN moves it up.
			setSelectionFromTop(getFirstVisiblePosition(),
					getChildAt(0).getTop() + (SCROLL_STATE_UP == scrollState ? scrollRange : -scrollRange));
			// After release, flingCount counts down the steps left, and the loop ends at zero.
			if (fling) {
				flingCount--;
				fling = flingCount > 0;
				if (fling) {
					// Aims at a 25ms period: if 10ms passed since the last step it waits 15ms;
					// past 25ms it waits a full 25.
					postDelayed(this, System.currentTimeMillis() - scrollTime > 25
							? 25 : 25 - (System.currentTimeMillis() - scrollTime));
				} else {
					scrollState = SCROLL_STATE_NO;
				}
			} else {
				postDelayed(this, System.currentTimeMillis() - scrollTime > 25
						? 25 : 25 - (System.currentTimeMillis() - scrollTime));
			}
			scrollTime = System.currentTimeMillis();
		}
	};

	public SortListView(Context context) {
		this(context, null);
	}

	public SortListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		animViewArray = new LinkedList<>();
		// Step size is Utils.dpToPx(6).
		scrollRange = Utils.dpToPx(6);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop so no step is posted on a detached view.
		removeCallbacks(scrollRunnable);
		scrollState = SCROLL_STATE_NO;
		super.onDetachedFromWindow();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isDrag()) {
			// Drawn after the children so the copy sits above them, at x 0.
			canvas.drawBitmap(dragBitmap, 0, itemTop, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isDrag()) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Release during edge scroll: the item parked at index 0 or at the end moves
					// to the first or last visible position. flingCount is the edge row's overhang
					// in steps: a first-row top of -20px with 6px steps gives 3.
					if (SCROLL_STATE_NO != scrollState) {
						if (SCROLL_STATE_UP == scrollState) {
							if (getFirstVisiblePosition() != 0) {
								sortAdapter.getList().add(getFirstVisiblePosition(), sortAdapter.getList().remove(0));
							}
							flingCount = Math.abs(getChildAt(0).getTop()) / scrollRange;
						} else {
							if (getLastVisiblePosition() != sortAdapter.getList().size() - 1) {
								sortAdapter.getList().add(getLastVisiblePosition(), sortAdapter.getList().remove(sortAdapter.getList().size() - 1));
							}
							flingCount = (getChildAt(getChildCount() - 1).getBottom() - getHeight()) / scrollRange;
						}
						sortAdapter.notifyDataSetChanged();
						if (flingCount > 0) {
							fling = true;
						} else {
							removeCallbacks(scrollRunnable);
							scrollState = SCROLL_STATE_NO;
						}
					} else {
						// Plain release: the hidden row is rebound to its current position and
						// shown again.
						sortAdapter.getView(fromPosition, getChildAt(fromPosition - getFirstVisiblePosition()), SortListView.this);
						getChildAt(fromPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);
					}
					dragBitmap.recycle();
					dragBitmap = null;
					invalidate();
					return true;
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// The copy follows the finger less the pickup offset, clamped to the list;
					// reaching either bound tries to start edge scrolling.
					itemTop = (int) event.getY() - offsetY;
					if (itemTop < 0) {
						itemTop = 0;
						dragScroll(getChildAt(fromPosition - getFirstVisiblePosition()));
					} else if (itemTop > getHeight() - dragBitmap.getHeight()) {
						itemTop = getHeight() - dragBitmap.getHeight();
						dragScroll(getChildAt(fromPosition - getFirstVisiblePosition()));
					}
					// Back off the edge while scrolling: the parked item goes into the row under
					// the finger, or the visible edge row if none, that row is hidden, and
					// scrolling stops. Still at the edge, the event is swallowed.
					if (SCROLL_STATE_NO != scrollState) {
						if (itemTop != 0 && getHeight() - dragBitmap.getHeight() != itemTop) {
							fromPosition = pointToPosition(0, (int) event.getY());
							if (-1 == fromPosition) {
								if (SCROLL_STATE_UP == scrollState) {
									fromPosition = getFirstVisiblePosition();
								} else {
									fromPosition = getLastVisiblePosition();
								}
							}
							if (SCROLL_STATE_UP == scrollState) {
								sortAdapter.getList().add(fromPosition, sortAdapter.getList().remove(0));
							} else {
								sortAdapter.getList().add(fromPosition, sortAdapter.getList().remove(sortAdapter.getList().size() - 1));
							}
							getChildAt(fromPosition - getFirstVisiblePosition()).setVisibility(View.INVISIBLE);
							sortAdapter.notifyDataSetChanged();
							removeCallbacks(scrollRunnable);
							scrollState = SCROLL_STATE_NO;
						} else {
							return true;
						}
					}
					invalidate();

					// Crossing into another row moves the item there, and each row between slides
					// one slot: from 2 to 5 runs anim(4,5), anim(3,4), anim(2,3).
					int toPosition = pointToPosition(0, (int) event.getY());
					if (toPosition >= 0 && toPosition != fromPosition) {
						if (fromPosition < toPosition) {
							for (int i = toPosition; i > fromPosition; i--) {
								anim(i - 1, i);
							}
						} else {
							for (int i = toPosition; i < fromPosition; i++) {
								anim(i + 1, i);
							}
						}
						// Only the list changes here; rows on screen are refreshed by each
						// animation's rebinding when it ends.
						sortAdapter.getList().add(toPosition, sortAdapter.getList().remove(fromPosition));
						fromPosition = toPosition;
					}
					return true;
				default:
					return true;
			}
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP){
			performClick();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public void setAdapter(ListAdapter adapter) throws RuntimeException {
		// Dragging needs the adapter's mutable list, so any other adapter type is rejected.
		if (!(adapter instanceof SortAdapter)) {
			throw new RuntimeException("适配器类请继承SortAdapter");
		}
		sortAdapter = (SortAdapter) adapter;
		super.setAdapter(adapter);
	}

	/**
	 * 拖动
	 *
	 * @param dragView 拖动的view
	 */
	public void drag(View dragView, int y) {
		// y is the press point inside dragView, kept so the copy stays under the finger at the
		// same spot.
		offsetY = y;
		dragView.setDrawingCacheEnabled(true);
		int background = sortAdapter.getBackground();
		// A signed comparison: alpha 0x01 to 0x7f gives ARGB_8888, while alpha 0 or 0x80 and up,
		// negative as an int, gives RGB_565.
		if (background > 0xffffff) {
			dragBitmap = Bitmap.createBitmap(dragView.getWidth(), dragView.getHeight(), Bitmap.Config.ARGB_8888);
		} else {
			dragBitmap = Bitmap.createBitmap(dragView.getWidth(), dragView.getHeight(), Bitmap.Config.RGB_565);
		}
		Canvas canvas = new Canvas(dragBitmap);
		// The background is painted first, under the row's own drawing.
		canvas.drawColor(background);
		canvas.drawBitmap(dragView.getDrawingCache(), 0, 0, null);
		dragView.setDrawingCacheEnabled(false);
		fromPosition = getPositionForView(dragView);
		dragView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 动画
	 *
	 * @param fromIndex 结束时底部数据移到此处
	 * @param toIndex   移动后的位置
	 */
	private void anim(final int fromIndex, int toIndex) {
		final View to = getChildAt(toIndex - getFirstVisiblePosition());
		final View from = getChildAt(fromIndex - getFirstVisiblePosition());
		// 是否处于动画队列中
		int animViewIndex = animViewArray.indexOf(to);
		if (animViewIndex != -1) {
			to.clearAnimation();
			animViewArray.remove(animViewIndex);
		}

		// 设置动画
		animViewArray.add(to);

		// Shifts the to view vertically by the gap between its top and from's top.
		TranslateAnimation animation = new TranslateAnimation(
				0,
				0,
				0,
				from.getTop() - to.getTop()
		);
		animation.setDuration(200);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				// 此处只隐藏移动后的view 当动画结束后 再将 item 放回到原来位置
				to.setVisibility(INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				sortAdapter.getView(fromIndex, from, SortListView.this);
				from.setVisibility(VISIBLE);
				animViewArray.remove(to);

				//延迟动画时的滚动处理
				if (isDrag() && (itemTop == 0 && getFirstVisiblePosition() != 0
						|| getHeight() - dragBitmap.getHeight() == itemTop
						&& getLastVisiblePosition() != sortAdapter.getList().size() - 1)) {
					dragScroll(to);
				}
			}
		});
		to.startAnimation(animation);
	}

	private void dragScroll(View fromView) {
		// Starts only when no scroll runs and no row is animating. The item moves to index 0 or
		// the end, and its old row is shown again because the item has left it.
		if (scrollState == SCROLL_STATE_NO && animViewArray.isEmpty()) {
			if (itemTop == 0) {
				sortAdapter.getList().add(0, sortAdapter.getList().remove(fromPosition));
				scrollState = SCROLL_STATE_UP;
			} else {
				sortAdapter.getList().add(sortAdapter.getList().remove(fromPosition));
				scrollState = SCROLL_STATE_DOWN;
			}
			sortAdapter.notifyDataSetChanged();
			fromView.setVisibility(View.VISIBLE);
			post(scrollRunnable);
		}
	}

	/**
	 * 判断是否拖动
	 */
	public boolean isDrag() {
		return dragBitmap != null && !dragBitmap.isRecycled();
	}

	public static abstract class SortAdapter extends BaseAdapter {
		/**
		 * The same mutable list the adapter shows; reordering is done on it in place.
		 */
		public abstract List getList();

		/**
		 * Color painted behind the drag copy.
		 */
		public abstract int getBackground();
	}
}
