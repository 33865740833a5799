/*
 * Arranges child views in rows, left to right. A child flagged to end its row, or any child with
 * MATCH_PARENT width, closes the current row, and the next child starts a new one. onMeasure walks
 * the children once and measures unweighted ones as it goes. When a row closes, it splits the
 * row's leftover width among the weighted children and records the row's height in rowHeights.
 * onLayout must follow onMeasure, since it reads rowHeights by row index and the place value
 * onMeasure writes into each child's params. With adaptation on, padding, divider sizes and XML
 * child sizes and margins pass through Utils.pxToDp and DataBinding.getSize.
 */
package talvovio.view.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talvovio.R;

import java.util.ArrayList;

import talvovio.utils.Utils;
import talvovio.view.DataBinding;
import talvovio.view.helper.KeyboardHelper;
import talvovio.view.listener.OnDispatchTouchListener;

/**
 * 按行排列子视图的不规则布局
 *
 */
public class IrregularLayout extends ViewGroup {
    /**
     * Weighted children of the row being measured; filled as the loop meets them and emptied each
     * time a row closes.
     */
    private ArrayList<View> weightViews = new ArrayList<>();
    /**
     * Height of each row in row order, including children's vertical margins; rebuilt by every
     * onMeasure and indexed by onLayout.
     */
    private ArrayList<Integer> rowHeights = new ArrayList<>();
    /**
     * verticalDividerSize is the gap between neighbours within a row, and horizontalDividerSize is
     * the gap between rows.
     */
    private int verticalDividerSize, horizontalDividerSize;
    /**
     * Read once from XML, defaulting to true; it also decides whether generateLayoutParams
     * converts child sizes and margins.
     */
    private boolean adaptation;
    private KeyboardHelper keyboardHelper = new KeyboardHelper();
    private OnDispatchTouchListener onDispatchTouchListener;

    public IrregularLayout(Context context) {
        this(context, null);
    }

    public IrregularLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IrregularLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.IrregularLayout);
        adaptation = array.getBoolean(R.styleable.IrregularLayout_adaptation, true);
        if (adaptation) {
            // XML padding is converted here once, so later padding reads in onMeasure and onLayout
            // get the converted values.
            setPadding(DataBinding.getSize(Utils.pxToDp(getPaddingLeft())),
                    DataBinding.getSize(Utils.pxToDp(getPaddingTop())),
                    DataBinding.getSize(Utils.pxToDp(getPaddingRight())),
                    DataBinding.getSize(Utils.pxToDp(getPaddingBottom())));
            verticalDividerSize = DataBinding.getSize(Utils.pxToDp(array.getDimensionPixelSize(R.styleable.IrregularLayout_verticalDividerSize, 0)));
            horizontalDividerSize = DataBinding.getSize(Utils.pxToDp(array.getDimensionPixelSize(R.styleable.IrregularLayout_horizontalDividerSize, 0)));
        } else {
            // Without adaptation the divider attributes are used as pixel sizes, 0 when absent.
            verticalDividerSize = array.getDimensionPixelSize(R.styleable.IrregularLayout_verticalDividerSize, 0);
            horizontalDividerSize = array.getDimensionPixelSize(R.styleable.IrregularLayout_horizontalDividerSize, 0);
        }
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows end at a child whose place is PLACE_END, and the last row at the last child.
        // Weighted children are measured when their row closes, from the width the row has left.
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        rowHeights.clear();
        // widthOffset is the running width of the current row, starting at horizontal padding;
        // height starts at vertical padding and grows one row at a time.
        int width = 0, widthOffset = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0, lastIndex = getChildCount() - 1;
        float weightSum = 0;
        // breakRow starts true so that the first child not ending a row is marked PLACE_BEGINNING.
        boolean breakRow = true;
        for (int index = 0; index <= lastIndex; ++index) {
            View child = getChildAt(index);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            // A MATCH_PARENT height is rewritten to WRAP_CONTENT in the child's own params, so the
            // child is measured to its content and the row takes its tallest child's height.
            if (LayoutParams.MATCH_PARENT == layoutParams.height) {
                layoutParams.height = LayoutParams.WRAP_CONTENT;
            }
            widthOffset += layoutParams.leftMargin + layoutParams.rightMargin;

            if (LayoutParams.PLACE_END == layoutParams.place) {
                breakRow = true;
            } else {
                // A child that does not end its row becomes BEGINNING after a row break, else
                // MIDDLE, and adds one divider. For example, a row of A, B and C ending at C adds
                // two dividers, matching the two gaps onLayout leaves before B and C.
                layoutParams.place = breakRow ? LayoutParams.PLACE_BEGINNING : LayoutParams.PLACE_MIDDLE;
                breakRow = false;

                widthOffset += verticalDividerSize;
            }
            // Weighted children wait for the row to close. Others are measured now against the row
            // width not yet used, which already counts their own margins and divider, and against
            // the height left below closed rows, in the parent's modes.
            if (layoutParams.weight != 0) {
                weightViews.add(child);
                weightSum += layoutParams.weight;
            } else {
                /*noinspection SuspiciousNameCombination*/
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(widthSpecSize - widthOffset, widthSpecMode), 0, layoutParams.width), getChildMeasureSpec(MeasureSpec.makeMeasureSpec(heightSpecSize - height, heightSpecMode), 0, layoutParams.height));
                widthOffset += child.getMeasuredWidth();
                // rowHeight keeps the largest margin-inclusive height seen in the current row.
                if (rowHeight < layoutParams.topMargin + child.getMeasuredHeight() + layoutParams.bottomMargin) {
                    rowHeight = layoutParams.topMargin + child.getMeasuredHeight() + layoutParams.bottomMargin;
                }
            }

            // Each share comes from the width the row has left before its weighted views. For
            // example, with width 300, 100 used and weights 1 and 3, they get 50 and 150.
            if (breakRow || index == lastIndex) {
                // Each share is truncated to int, so with 100 left and three weights of 1, each
                // gets 33 and one pixel stays unused.
                int remaining = widthSpecSize - widthOffset;
                for (View view : weightViews) {
                    layoutParams = (LayoutParams) view.getLayoutParams();
                    /*noinspection SuspiciousNameCombination*/
                    view.measure(MeasureSpec.makeMeasureSpec((int) (remaining * (layoutParams.weight / weightSum)), MeasureSpec.EXACTLY), getChildMeasureSpec(MeasureSpec.makeMeasureSpec(heightSpecSize - height, heightSpecMode), 0, layoutParams.height));
                    // Weighted widths are added back so the row total used for this layout's width
                    // includes them.
                    widthOffset += view.getMeasuredWidth();
                    if (rowHeight < layoutParams.topMargin + view.getMeasuredHeight() + layoutParams.bottomMargin) {
                        rowHeight = layoutParams.topMargin + view.getMeasuredHeight() + layoutParams.bottomMargin;
                    }
                }
                weightViews.clear();
                // rowHeights gains one entry per closed row, in the order onLayout walks the rows.
                rowHeights.add(rowHeight);
                if (width < widthOffset) {
                    width = widthOffset;
                }
                // A row divider follows every row except the one closed by the last child.
                height += rowHeight + (index != lastIndex ? horizontalDividerSize : 0);
                weightSum = 0;
                rowHeight = 0;
                widthOffset = getPaddingLeft() + getPaddingRight();
            }
        }
        // In AT_MOST or UNSPECIFIED mode the size becomes the widest row and the summed row
        // heights, and getDefaultSize then returns it unchanged because the spec is EXACTLY.
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed on every layout pass, since their sizes can change while the
        // bounds stay the same.
        int top = getPaddingTop(), row = 0;
        for (int index = 0, count = getChildCount(); index < count; ++index) {
            View child = getChildAt(index);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            // l serves as the running x cursor. After a child is placed it holds that child's
            // right edge plus its rightMargin, and the divider is added before the next child.
            // A row-ending child that follows another one, or comes first, starts its own row.
            int left = LayoutParams.PLACE_BEGINNING == layoutParams.place || 0 == index || LayoutParams.PLACE_END
                    == ((LayoutParams) getChildAt(index - 1).getLayoutParams()).place ? getPaddingLeft() : l + verticalDividerSize;
            l = layoutParams.leftMargin + left;
            // centerVertical puts the child midway in its row height, ignoring its top margin. For
            // example, a 20 px child in a 60 px row sits 20 px below the row top. Otherwise the
            // top margin sets the offset.
            t = top + (layoutParams.centerVertical ? (rowHeights.get(row) - child.getMeasuredHeight()) / 2 : layoutParams.topMargin);
            r = l + child.getMeasuredWidth();
            b = t + child.getMeasuredHeight();

            child.layout(l, t, r, b);
            // Only a PLACE_END child moves top down by its row height plus the row divider and
            // advances the index into rowHeights.
            if (LayoutParams.PLACE_END == layoutParams.place) {
                top += rowHeights.get(row) + horizontalDividerSize;
                ++row;
            } else {
                l = r + layoutParams.rightMargin;
            }
        }
        // Runs after every child is placed, so the helper sees final child positions.
        keyboardHelper.onLayout(this);
    }

    @Override
    public IrregularLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        LayoutParams layoutParams = new LayoutParams(getContext(), attrs);
        if (adaptation) {
            // Only positive sizes are converted, so MATCH_PARENT and WRAP_CONTENT, which are
            // negative, keep their meaning.
            if (layoutParams.width > 0) {
                layoutParams.width = DataBinding.getSize(Utils.pxToDp(layoutParams.width));
            }
            if (layoutParams.height > 0) {
                layoutParams.height = DataBinding.getSize(Utils.pxToDp(layoutParams.height));
            }
            layoutParams.leftMargin = DataBinding.getSize(Utils.pxToDp(layoutParams.leftMargin));
            layoutParams.topMargin = DataBinding.getSize(Utils.pxToDp(layoutParams.topMargin));
            layoutParams.rightMargin = DataBinding.getSize(Utils.pxToDp(layoutParams.rightMargin));
            layoutParams.bottomMargin = DataBinding.getSize(Utils.pxToDp(layoutParams.bottomMargin));
            // Start and end margins are converted separately from left and right.
            layoutParams.setMarginStart(DataBinding.getSize(Utils.pxToDp(layoutParams.getMarginStart())));
            layoutParams.setMarginEnd(DataBinding.getSize(Utils.pxToDp(layoutParams.getMarginEnd())));
        }
        return layoutParams;
    }

    // Children added in code get this layout's params, which onMeasure and onLayout read.
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height carry over. Margins, weight, centering and place start at their
        // defaults, except that a MATCH_PARENT width sets PLACE_END.
        return new LayoutParams(p.width, p.height);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type fail this check, so ViewGroup converts them through
        // generateLayoutParams(ViewGroup.LayoutParams) when a child is added.
        return p instanceof LayoutParams;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (onDispatchTouchListener != null) {
            // RETURN_FALSE reports the event as not handled, and RETURN_TRUE reports it as
            // handled. Any other value uses normal dispatch.
            int result = onDispatchTouchListener.dispatchTouchEvent(event);
            if (result == OnDispatchTouchListener.RETURN_FALSE) {
                return false;
            } else if (result == OnDispatchTouchListener.RETURN_TRUE) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns the same helper instance that onLayout hands this layout to.
     */
    public KeyboardHelper getKeyboardHelper() {
        return keyboardHelper;
    }

    /**
     * Null removes the listener and restores normal dispatch.
     */
    public void setOnDispatchTouchListener(OnDispatchTouchListener onDispatchTouchListener) {
        this.onDispatchTouchListener = onDispatchTouchListener;
    }

    public static class LayoutParams extends MarginLayoutParams {
        /**
         * place comes from XML or width, and onMeasure then overwrites it for every child that
         * does not end its row.
         */
        public static final int PLACE_BEGINNING = 0, PLACE_MIDDLE = 1, PLACE_END = 2;

        public boolean centerVertical;
        public float weight;
        public int place;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray typedArray = c.obtainStyledAttributes(attrs, R.styleable.IrregularLayout_Layout);
            // From XML a child either ends its row or starts as PLACE_BEGINNING; onMeasure settles
            // BEGINNING versus MIDDLE later.
            place = typedArray.getBoolean(R.styleable.IrregularLayout_Layout_layout_placeEnd, false) ? PLACE_END : PLACE_BEGINNING;
            centerVertical = typedArray.getBoolean(R.styleable.IrregularLayout_Layout_layout_centerVertical, false);
            weight = typedArray.getFloat(R.styleable.IrregularLayout_Layout_layout_weight, 0);
            typedArray.recycle();
            // A MATCH_PARENT width ends the row whatever the placeEnd attribute says.
            if (MATCH_PARENT == width) {
                place = PLACE_END;
            }
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            // The same rule holds for params built in code: a full-width child ends its row.
            if (MATCH_PARENT == width) {
                place = PLACE_END;
            }
        }
    }
}
