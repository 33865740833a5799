/*
 * Lays adapter items out left to right and starts a new row when the next item would reach the
 * right padding edge; in single mode it stops at the first item that does not fit. Children are
 * measured, added and placed only in the data set observer, which runs when the adapter reports a
 * change, when a divider size is set, and after setAdapter posts it. Touch handling keeps one
 * selected child, presses the child under the finger and reports a tap to the item click listener.
 * Child index equals adapter position, since items are added in adapter order and only a trailing
 * one is removed.
 */
package talvovio.view.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talvovio.R;

import talvovio.view.listener.OnItemClickListener;

/**
 * 不规则的网格布局
 *
 */
public class IrregularGridView extends ViewGroup {


    /**
     * Rebuilds all children from the adapter.
     */
    private DataSetObserver mDataSetObserver;
    private BaseAdapter mAdapter;

    private OnItemClickListener onItemClickListener;

    /**
     * Child under the current press, or -1 once the press has left it or hit no child.
     */
    private int onItemClickPosition;
    /**
     * Child shown as selected between gestures; a rebuild resets it to 0.
     */
    private int selectedPosition;

    /**
     * 水平分割
     */
    private int horizontalDividerSize;
    /**
     * 垂直分割
     */
    private int verticalDividerSize;
    /**
     * 单行
     */
    private boolean single;
    /**
     * 是否全部显示
     */
    private boolean allShow;
    /**
     * Set once a rebuild finds a WRAP_CONTENT height, which it then replaces with the content's.
     */
    private boolean wrapHeight;

    public IrregularGridView(final Context context) {
        this(context, null);
    }

    public IrregularGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mDataSetObserver = new AdapterDataSetObserver();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IrregularGridView);
        verticalDividerSize = (int) typedArray.getDimension(R.styleable.IrregularGridView_verticalDividerSize, 0);
        horizontalDividerSize = (int) typedArray.getDimension(R.styleable.IrregularGridView_horizontalDividerSize, 0);
        typedArray.recycle();

    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // Only marks the children for relayout; their positions come from the rebuild, since no
        // layout call is made on them here.
        if (changed) {
            for (int i = 0, count = getChildCount(); i < count; i++) {
                getChildAt(i).forceLayout();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (onItemClickListener != null) {
                    // While pressed, the selected child is deselected so only the pressed one
                    // shows its state; a touch on no child changes neither.
                    onItemClickPosition = pointToPosition((int) event.getX(), (int) event.getY());
                    if (onItemClickPosition != -1) {
                        getChildAt(selectedPosition).setSelected(false);
                        getChildAt(onItemClickPosition).setPressed(true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (onItemClickPosition != -1) {
                    getChildAt(selectedPosition).setSelected(true);
                    getChildAt(onItemClickPosition).setPressed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Without a listener, or when the press left its item or began on none, the
                // gesture ends in performClick instead of an item click.
                if (onItemClickListener != null && onItemClickPosition != -1) {
                    getChildAt(selectedPosition).setSelected(false);
                    selectedPosition = onItemClickPosition;
                    getChildAt(selectedPosition).setSelected(true);
                    getChildAt(onItemClickPosition).setPressed(false);
                    onItemClickListener.onItemClick(this, getChildAt(onItemClickPosition), onItemClickPosition);
                } else {
                    performClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the pressed child's hit rect drops the press and restores the old
                // selection; -1 keeps the later UP from reporting a click.
                if (onItemClickListener != null && onItemClickPosition != -1) {
                    Rect rect = new Rect();
                    getChildAt(onItemClickPosition).getHitRect(rect);
                    if (!rect.contains((int) event.getX(), (int) event.getY())) {
                        getChildAt(onItemClickPosition).setPressed(false);
                        getChildAt(selectedPosition).setSelected(true);
                        onItemClickPosition = -1;
                    }
                }
                break;
        }
        return onItemClickListener != null;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Returns the first child whose hit rect, in this view's coordinates, holds the point, or -1
     * when none does or there are no children.
     */
    public int pointToPosition(final int x, final int y) {
        int count = getChildCount();
        if (count > 0) {
            Rect rect = new Rect();
            for (int i = 0; i < count; i++) {
                getChildAt(i).getHitRect(rect);
                if (rect.contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setHorizontalDividerSize(final int horizontalDividerSize) {
        this.horizontalDividerSize = horizontalDividerSize;
        // Rebuilds at once through the observer.
        mDataSetObserver.onChanged();
    }

    public void setVerticalDividerSize(final int verticalDividerSize) {
        this.verticalDividerSize = verticalDividerSize;
        mDataSetObserver.onChanged();
    }

    public void setSingle(final boolean single) {
        // No rebuild here; the new value applies at the next rebuild.
        this.single = single;
    }

    public boolean isAllShow() {
        return allShow;
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        // A null adapter is ignored and the current one stays.
        if (adapter == null) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataSetObserver);
        removeAllViews();
        // Posted rather than run here, so the rebuild reads the measured width when the runnable
        // runs; with a width of 0 no item passes the fit test.
        post(new Runnable() {
            @Override
            public void run() {
                mDataSetObserver.onChanged();
            }
        });
    }

    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            removeAllViews();
            if (mAdapter.getCount() <= 0) {
                // An empty adapter ends here with no children, before selectedPosition, allShow
                // and the height are updated, so those keep their values.
                return;
            }
            selectedPosition = 0;

            int count = mAdapter.getCount();

            View child;
            LayoutParams layoutParams;

            // left and top are the x and y of the next item.
            int left = IrregularGridView.this.getPaddingLeft();
            int top = IrregularGridView.this.getPaddingTop();
            int width = IrregularGridView.this.getMeasuredWidth() - IrregularGridView.this.getPaddingRight();
            int measuredWidthSpec = 0, measuredHeightSpec = 0;

            for (int i = 0; i < count; i++) {
                // convertView is null, so the adapter gets no view to reuse.
                child = mAdapter.getView(i, null, IrregularGridView.this);
                layoutParams = child.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                // A positive width is measured exactly; WRAP_CONTENT, MATCH_PARENT and 0 measure
                // unconstrained.
                measuredWidthSpec = (layoutParams.width > 0) ?
                        MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY) :
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                if (i == 0) {
                    // Only the first item sets the height spec and every item reuses it, so a
                    // fixed first height applies to all.
                    measuredHeightSpec = (layoutParams.height > 0) ?
                            MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY) :
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                }

                child.measure(measuredWidthSpec, measuredHeightSpec);
                addViewInLayout(child, -1, layoutParams, true);
                // Width 300 and padding 10 give a limit of 290. With 100 px items and a 10 px
                // horizontal divider, items go at x = 10 and 120; the third needs 230 + 100 = 330,
                // not below 290, so it starts a new row at x = 10.
                if ((left + child.getMeasuredWidth()) < width) {
                    child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                } else if (single) {
                    // The item that does not fit is removed and later items are not tried, even if
                    // one would fit.
                    removeViewInLayout(child);
                    break;
                } else {
                    left = IrregularGridView.this.getPaddingLeft();
                    // The new row moves down by the wrapping item's own height plus the divider,
                    // not by the previous row's tallest item.
                    top += verticalDividerSize + child.getMeasuredHeight();
                    child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                }
                left += horizontalDividerSize + child.getMeasuredWidth();

            }
            allShow = (count == getChildCount());
            // With a WRAP_CONTENT height, the height becomes the last child's bottom plus the
            // bottom padding, on this and every later rebuild that places a child.
            if (getChildCount() != 0 && (wrapHeight || LayoutParams.WRAP_CONTENT == getLayoutParams().height)) {
                wrapHeight = true;
                layoutParams = IrregularGridView.this.getLayoutParams();
                // A last child bottom of 230 with bottom padding 10 gives a height of 240; the
                // last child, not the tallest, decides it.
                layoutParams.height = getChildAt(getChildCount() - 1).getBottom() + getPaddingBottom();
                setLayoutParams(layoutParams);
            }
        }
    }
}
