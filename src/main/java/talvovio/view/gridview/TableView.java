/*
 * Shows adapter items as a grid: this vertical LinearLayout holds horizontal LinearLayout rows,
 * and each row holds equally weighted RelativeLayout cells with at most one adapter view each.
 * Every notifyDataSetChanged, whether from the adapter or from the setters here, runs the
 * observer's onChanged. That reuses rows and cells, passes their views back to getView as
 * convertView, and adds or removes rows to fit. With numRows above zero only the current page is
 * shown; with zero rows all items are laid out. A shared view-to-index map turns clicks into
 * adapter positions, and onDraw paints dividers into the margin gaps.
 */
package talvovio.view.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvovio.R;

import java.util.HashMap;
import java.util.Map;

import talvovio.view.listener.OnItemClickListener;

public class TableView extends LinearLayout {

    /**
     * Gap in pixels between rows, applied as the top margin of every row after the first and
     * painted in onDraw.
     */
    private int horizontalDividerSize;
    /**
     * Gap in pixels between columns, applied as the right margin of every cell except the last in
     * its row.
     */
    private int verticalDividerSize;

    /**
     * Row height as a multiple of one column's width; zero or below leaves row heights to the
     * layout.
     */
    private float itemHeightProportion;

    /**
     * Divider colour; a colour value of 0 makes onDraw skip all divider drawing.
     */
    private Paint paint;

    private int numColumns;
    /**
     * Zero means unpaged mode, where every item is laid out; above zero, only numRows rows of the
     * current page are shown.
     */
    private int numRows;

    private BaseAdapter mAdapter;

    private DataSetObserver mDataSetObserver;

    /**
     * Zero-based current page, changed only through setPage, which keeps it within getPageCount,
     * or reset to 0 by setAdapter.
     */
    private int page;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mDataSetObserver = new AdapterDataSetObserver();
        // Unset attributes fall back to no dividers, no height proportion, one column and zero
        // rows, which means unpaged mode.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TableView);
        horizontalDividerSize = array.getDimensionPixelSize(
                R.styleable.TableView_horizontalDividerSize, 0);
        verticalDividerSize = array.getDimensionPixelSize(
                R.styleable.TableView_verticalDividerSize, 0);
        itemHeightProportion = array.getFloat(
                R.styleable.TableView_itemHeightProportion, 0);
        int color = array.getColor(R.styleable.TableView_dividerContent, 0);
        numColumns = array.getInt(R.styleable.TableView_numColumns, 1);
        numRows = array.getInt(R.styleable.TableView_numRows, 0);
        array.recycle();
        paint = new Paint();
        paint.setColor(color);

        // LinearLayout skips onDraw by default, so this is needed for the dividers to be painted.
        setWillNotDraw(false);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Example: width 1000, vertical divider 10 and 3 columns give 1000 - 20 = 980, so each
        // column is about 326.7; a proportion of 1.5 makes every row 490 pixels high.
        if(itemHeightProportion > 0 && getChildCount() > 0) {
            // Row height follows the column width scaled by itemHeightProportion.
            float cellsWidth = MeasureSpec.getSize(widthMeasureSpec) - verticalDividerSize
                    * (numColumns - 1);
            int height = (int) (cellsWidth / numColumns * itemHeightProportion);
            for(int index = getChildCount() - 1; index >= 0; index--) {
                // The layout height of each row is changed before super.onMeasure so the new value
                // takes effect in this same pass.
                getChildAt(index).getLayoutParams().height = height;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(getChildCount() != 0 && paint.getColor() != 0) {
            if(horizontalDividerSize != 0) {
                // Rows after the first have a top margin equal to horizontalDividerSize, so a bar
                // under every row except the last fills exactly that gap.
                int count = getChildCount() - 1;
                int width = getWidth();
                for(int index = 0; index < count; index++) {
                    int bottom = getChildAt(index).getBottom();
                    canvas.drawRect(0, bottom, width,
                            bottom + horizontalDividerSize, paint);
                }
            }

            if(verticalDividerSize != 0) {
                // Column edges are read from the first row only; every row holds numColumns
                // equally weighted cells, so they line up with the other rows.
                LinearLayout child = (LinearLayout) getChildAt(0);
                int left = getPaddingLeft();
                int count = child.getChildCount() - 1;
                int height = getHeight();
                for(int index = 0; index < count; index++) {
                    // A cell's right edge is relative to its row, which begins at this view's left
                    // padding. The bar spans the cell's right margin and the full height of the
                    // view.
                    int right = left + child.getChildAt(index).getRight();
                    canvas.drawRect(right, 0, right + verticalDividerSize,
                            height, paint);
                }
            }

        }
        super.onDraw(canvas);
    }

    @Override
    public void setOrientation(int orientation) {
        // The rows are stacked vertically, so any requested orientation is replaced with VERTICAL.
        super.setOrientation(LinearLayout.VERTICAL);
    }

    public void setNumColumns(int numColumns) {
        if(this.numColumns != numColumns) {
            this.numColumns = numColumns;
            if(mAdapter != null && numColumns > 0) {
                // Every row and every item's cell follow the column count, so the rows are built
                // again in either mode.
                removeAllViews();
                map.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setNumRows(int numRows) {
        if(this.numRows != numRows) {
            this.numRows = numRows;
            // Rows are not dropped here; cube() reuses, adds or removes rows to match the new
            // count.
            if(mAdapter != null && numColumns > 0) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear search of the map. In paged mode the stored values are indices within the current
     * page, not adapter positions.
     */
    public View positionToView(int position) {
        for(Map.Entry<View, Integer> entry : map.entrySet()) {
            if(entry.getValue() == position) {
                return entry.getKey();
            }
        }
        return null;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        // Pages outside the range are ignored silently, so frontPage on page 0 or nextPage on the
        // last page does nothing. numRows must be nonzero because unpaged mode has no pages.
        if(numRows != 0 && mAdapter != null && page >= 0 && page < getPageCount()) {
            this.page = page;
            mAdapter.notifyDataSetChanged();
        }
    }

    public void frontPage() {
        setPage(page - 1);
    }

    public void nextPage(){
        setPage(page + 1);
    }

    public int getPageSize() {
        return numColumns * numRows;
    }

    public int getPageCount() {
        if(mAdapter != null) {
            // Example: 25 items in 3 columns by 4 rows give ceil(25 / 12.0) = 3 pages, and the
            // last one shows a single item.
            return (int) Math.ceil(mAdapter.getCount() * 1.0 / (numColumns * numRows));
        }
        return 0;
    }

    public void setHorizontalDividerSize(int horizontalDividerSize) {
        if(this.horizontalDividerSize != horizontalDividerSize) {
            this.horizontalDividerSize = horizontalDividerSize;
            // The observer compares the new size with the one it last applied and rewrites the
            // margins of reused rows on the next rebuild.
            if(mAdapter != null && numColumns > 0) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setVerticalDividerSize(int verticalDividerSize) {
        if(this.verticalDividerSize != verticalDividerSize) {
            this.verticalDividerSize = verticalDividerSize;
            if(mAdapter != null && numColumns > 0) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setItemHeightProportion(float itemHeightProportion) {
        if(this.itemHeightProportion != itemHeightProportion) {
            this.itemHeightProportion = itemHeightProportion;
            if(mAdapter != null && numColumns > 0) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        // Passing null keeps the current adapter and its views.
        if(adapter == null) {
            return;
        }
        if(mAdapter != null) {
            // Without this the old adapter would still trigger rebuilds that read from the new
            // one.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataSetObserver);
        // A fresh map and removeAllViews drop every view that came from the previous adapter
        // before the new one is built, from its first page.
        page = 0;
        map = new HashMap<>();
        removeAllViews();
        // The first build runs on a later main-thread message, so the view has no rows until then.
        post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(onItemClickListener != null && isEnabled()) {
                // Every clickable view was put into the map with its index when it was attached to
                // a cell, so the lookup finds a value.
                int position = map.get(v);
                if(numRows > 0) {
                    // Paged mode stores indices within the page. Example: index 5 on page 2 with a
                    // page size of 12 reports adapter position 5 + 24 = 29.
                    position = position + getPageSize() * page;
                }
                onItemClickListener.onItemClick(TableView.this, v, position);
            }
        }
    };

    /**
     * Each adapter view currently placed in a cell, mapped to its index: relative to the page in
     * paged mode, absolute in unpaged mode.
     */
    private HashMap<View, Integer> map = new HashMap<>();

    private class AdapterDataSetObserver extends DataSetObserver {

        /**
         * These hold the divider sizes last applied, letting cube() and column() rewrite margins
         * on reused rows and cells only when a size has changed.
         */
        private int horizontalSpacing;
        private int verticalSpacing;

        @Override
        public void onChanged() {
            // No columns or no items removes every row and mapping, so the view is left empty.
            if(numColumns > 0 && mAdapter.getCount() > 0) {
                if(numColumns > 0) {
                    if(numRows > 0) {
                        cube();
                    } else {
                        column();
                    }
                }
                // Recorded only after building, so cube() and column() compare against the sizes
                // that were in effect before this change.
                verticalSpacing = verticalDividerSize;
                horizontalSpacing = horizontalDividerSize;
                // Margins of reused rows and cells may have changed.
                requestLayout();
            } else {
                removeAllViews();
                map.clear();
            }
        }

        // Paged mode: fills numRows x numColumns cells with the items of the current page.
        private void cube() {
            // Example: page 2 with a page size of 12 starts at adapter position 24; index moves
            // through the cells in row order from there.
            int start = getPageSize() * page;
            int count = mAdapter.getCount();
            int index = start;

            for(int x = 0; x < numRows; x++) {
                LinearLayout group;
                // Existing rows are reused. A new row is created only where row x does not exist
                // yet, each weighted 1 with height 0 so the rows share the height equally.
                if(getChildCount() <= x) {
                    group = new LinearLayout(getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            0, 1);
                    // Checked before addView, so the first row gets no top margin.
                    if(horizontalDividerSize > 0 && getChildCount() > 0) {
                        params.topMargin = horizontalDividerSize;
                    }
                    group.setLayoutParams(params);
                    group.setOrientation(LinearLayout.HORIZONTAL);
                    for (int i = 0; i < numColumns; i++) {
                        addViewToItem(i, group);
                    }
                    addView(group);
                } else {
                    group = (LinearLayout) getChildAt(x);
                    if(x > 0 && horizontalDividerSize != horizontalSpacing) {
                        ((LinearLayout.LayoutParams) group.getLayoutParams()).topMargin = horizontalDividerSize;
                    }
                    // Extra cells left over from a wider layout are removed and their views
                    // unmapped.
                    for(int i = group.getChildCount() - 1; i >= numColumns; i--) {
                        map.remove(((RelativeLayout) group.getChildAt(i)).getChildAt(0));
                        group.removeViewAt(i);
                    }
                    int end = group.getChildCount();
                    while (end < numColumns) {
                        addViewToItem(end, group);
                        end += 1;
                    }
                }
                for(int y = 0; y < numColumns; y++) {
                    RelativeLayout item = (RelativeLayout) group.getChildAt(y);
                    if(y < numColumns - 1 && verticalDividerSize != verticalSpacing) {
                        ((LinearLayout.LayoutParams) item.getLayoutParams()).rightMargin = verticalDividerSize;
                    }
                    if(index < count) {
                        if(item.getChildCount() != 0) {
                            View convertView = item.getChildAt(0);
                            View newView = mAdapter.getView(index, convertView, TableView.this);
                            // A cell keeps the same index within the page across pages, so a view
                            // that getView returns unchanged keeps its existing map entry.
                            if(newView != convertView) {
                                map.remove(item.getChildAt(0));
                                item.removeAllViews();
                                newView.setOnClickListener(onClickListener);
                                item.addView(newView);
                                // After addView the view's params are RelativeLayout params; the
                                // size change takes effect through the requestLayout in onChanged.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                        newView.getLayoutParams();
                                params.width = LayoutParams.MATCH_PARENT;
                                params.height = LayoutParams.MATCH_PARENT;
                                map.put(newView, index - start);
                            }
                        } else {
                            View view = mAdapter.getView(index, null, TableView.this);
                            view.setOnClickListener(onClickListener);
                            item.addView(view);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                    view.getLayoutParams();
                            params.width = LayoutParams.MATCH_PARENT;
                            params.height = LayoutParams.MATCH_PARENT;
                            map.put(view, index - start);
                        }
                        if(item.getVisibility() != View.VISIBLE) {
                            item.setVisibility(View.VISIBLE);
                        }
                    } else if(item.getChildCount() != 0) {
                        // Cells past the last item on the final page are hidden rather than
                        // removed, so the grid keeps its full shape. Their views stay in the map.
                        item.setVisibility(INVISIBLE);
                    }
                    index++;
                }
            }

            // Rows beyond numRows, left from an earlier larger row count, are unmapped and
            // removed, working from the end.
            for(int row = getChildCount() - 1; row >= numRows; row--) {
                LinearLayout group = (LinearLayout) getChildAt(row);
                for(int i = 0, cellCount = group.getChildCount();
                    i < cellCount; i++) {
                    map.remove(((RelativeLayout) group.getChildAt(i)).getChildAt(0));
                }
                removeViewAt(row);
            }
        }

        private void addViewToItem(int i, LinearLayout group) {
            RelativeLayout item = new RelativeLayout(getContext());
            // Width 0 with weight 1 splits the row equally. Example: 3 columns with divider 10
            // give the first two cells a right margin of 10 and the last none.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            if(verticalDividerSize > 0 && i < numColumns - 1) {
                params.rightMargin = verticalDividerSize;
            }
            item.setLayoutParams(params);
            group.addView(item);
        }

        // Unpaged mode: lays out all items, numColumns per row.
        private void column() {
            int count = mAdapter.getCount();
            int index = 0;
            // index is always a multiple of numColumns here, because each pass of the inner loop
            // advances it once per column.
            while (index < count) {
                LinearLayout group;
                // Example: with 3 columns and 5 existing rows, indices 0 to 14 reuse rows 0 to 4
                // before any new row is created.
                if(index < numColumns * getChildCount()) {
                    LinearLayout line = (LinearLayout) getChildAt(index / numColumns);
                    if(index > 0 && horizontalDividerSize != horizontalSpacing) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                                line.getLayoutParams();
                        params.topMargin = horizontalDividerSize;
                    }
                    group = line;
                } else {
                    group = new LinearLayout(getContext());
                    LinearLayout.LayoutParams params;
                    if(itemHeightProportion > 0) {
                        // Height 0 is replaced in onMeasure by the proportional row height;
                        // without a proportion, rows wrap their content.
                        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
                    } else {
                        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    }
                    if(horizontalDividerSize > 0 && getChildCount() > 0) {
                        params.topMargin = horizontalDividerSize;
                    }
                    group.setLayoutParams(params);
                    group.setOrientation(LinearLayout.HORIZONTAL);
                    for (int i = 0; i < numColumns; i++) {
                        RelativeLayout item = new RelativeLayout(getContext());
                        LinearLayout.LayoutParams cellParams;
                        if(itemHeightProportion > 0) {
                            cellParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                        } else {
                            cellParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                        }
                        if(verticalDividerSize > 0 && i < numColumns - 1) {
                            cellParams.rightMargin = verticalDividerSize;
                        }
                        item.setLayoutParams(cellParams);
                        group.addView(item);
                    }
                    addView(group);
                }
                for(int i = 0; i < numColumns; i++) {
                    RelativeLayout item = (RelativeLayout) group.getChildAt(i);
                    if(i < numColumns - 1 && verticalDividerSize != verticalSpacing) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                                item.getLayoutParams();
                        params.rightMargin = verticalDividerSize;
                    }
                    if(index < count) {
                        if(item.getChildCount() != 0) {
                            View convertView = item.getChildAt(0);
                            View newView = mAdapter.getView(index, convertView, TableView.this);
                            if(newView != convertView) {
                                map.remove(item.getChildAt(0));
                                item.removeAllViews();
                                newView.setOnClickListener(onClickListener);
                                item.addView(newView);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                        newView.getLayoutParams();
                                params.width = LayoutParams.MATCH_PARENT;
                                // Adapter views fill the cell's width and are centred vertically,
                                // because the cell may be taller than the view.
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                map.put(newView, index);
                            }
                        } else {
                            View view = mAdapter.getView(index, null, TableView.this);
                            view.setOnClickListener(onClickListener);
                            item.addView(view);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                    view.getLayoutParams();
                            params.width = LayoutParams.MATCH_PARENT;
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            map.put(view, index);
                        }
                    } else if(item.getChildCount() != 0) {
                        // In unpaged mode, unused cells of the last row are emptied instead of
                        // hidden.
                        map.remove(item.getChildAt(0));
                        item.removeAllViews();
                    }
                    index++;
                }
            }
            // Rows needed are index / numColumns. Example: 7 items in 3 columns end with index 9,
            // so rows from 3 onward are unmapped and removed.
            for(int i = getChildCount() - 1, start = index / numColumns; i >= start; i--) {
                LinearLayout view = (LinearLayout) getChildAt(i);
                for(int j = 0; j < numColumns; j++) {
                    RelativeLayout item = (RelativeLayout) view.getChildAt(j);
                    if(item.getChildCount() != 0) {
                        map.remove(item.getChildAt(0));
                    }
                }
                removeViewAt(i);
            }
        }
    }

}
