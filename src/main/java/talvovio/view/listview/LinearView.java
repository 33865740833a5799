/*
 * A LinearLayout that builds its children from a BaseAdapter and handles item touches itself. A
 * data set observer rebuilds the children on every notifyDataSetChanged. Without paging it keeps
 * one adapter view per item and reuses existing children. With showCount above 0 it keeps a fixed
 * number of weighted RelativeLayout slots, each wrapping the adapter view for the current page.
 * onTouchEvent maps touch points to child indices, drives pressed and selected states, and reports
 * clicks with the page offset added. selectedItems holds child indices, for single or multiple
 * selection.
 */
package talvovio.view.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvovio.R;

import java.util.LinkedList;

import talvovio.view.listener.OnItemClickListener;

/**
 * 单列重量级ListView
 */
public class LinearView extends LinearLayout {

    /**
     * At most one of the two listener kinds is set, because each setter clears the other.
     */
    private OnItemClickListener onItemClickListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    //当前点击的位置, -1 when no item is pressed
    private int onItemClickPosition = -1;

    //原始的数据集观察者
    private DataSetObserver mDataSetObserver;

    //每页显示的子项《=》 0 = 不分页
    private int showCount;

    //当前页
    private int page;

    //是否单选
    private boolean selectedMode;

    //选中项
    private LinkedList<Integer> selectedItems = new LinkedList<>();

    //分页管理使用的adapter
    private BaseAdapter mAdapter;

    public LinearView(Context context) {
        this(context, null);
    }

    public LinearView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The observer exists before any adapter; setAdapter registers and unregisters it.
        mDataSetObserver = new AdapterDataSetObserver();

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LinearView);
        showCount = array.getInt(R.styleable.LinearView_showCount, 0);
        // An attribute value of 0, the default, means single selection; any other value gives
        // multiple selection.
        selectedMode = array.getInt(R.styleable.LinearView_selectedMode, 0) == 0;
        array.recycle();
    }

    /**
     * 全部交给这个view执行
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            //按下时记录点击位置并设置按下状态
            case MotionEvent.ACTION_DOWN:
                // Touches are tracked only when a listener exists or the first child has a
                // state-list background, the same test used for the return value.
                if (null != onItemClickListener || null != mOnItemClickListener || getChildCount() > 0 && getChildAt(0).getBackground() instanceof StateListDrawable) {
                    if (-1 != (onItemClickPosition = pointToPosition((int) ev.getX(), (int) ev.getY()))) {

                        //把上一次选中并且高亮的去掉
                        if (selectedMode && !selectedItems.isEmpty() && selectedItems.get(0) != onItemClickPosition) {
                            // In single mode, pressing another item clears the old selection
                            // first, and addSelectedItems on ACTION_UP then finds the list empty
                            // and selects the new item. Pressing the same item leaves it selected,
                            // so the toggle on ACTION_UP deselects it.
                            getChildAt(selectedItems.get(0)).setSelected(false);

                            selectedItems.remove(0);
                        }

                        getChildAt(onItemClickPosition).setPressed(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (-1 != onItemClickPosition) {
                    View view = getChildAt(onItemClickPosition);
                    view.setPressed(false);

                    // Selection is recorded as a child index before the page offset is added.
                    // Example: showCount 5, page 2 and child 3 store 3 but report 13.
                    addSelectedItems(onItemClickPosition);

                    //分页时加上当前页的偏移
                    if (showCount > 0) {
                        onItemClickPosition += showCount * page;
                    }

                    if (null != onItemClickListener) {
                        onItemClickListener.onItemClick(this, view, onItemClickPosition);
                    }

                    if (null != mOnItemClickListener) {
                        // The AdapterView callback gets a null parent and an id of 0.
                        mOnItemClickListener.onItemClick(null, view, onItemClickPosition, 0);
                    }
                } else {
                    // A touch that started outside every child counts as a click on this view.
                    performClick();
                }

                onItemClickPosition = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (-1 != onItemClickPosition) {
                    getChildAt(onItemClickPosition).setPressed(false);
                }

                onItemClickPosition = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (-1 != onItemClickPosition) {
                    Rect rect = new Rect();
                    getChildAt(onItemClickPosition).getHitRect(rect);

                    // When the finger leaves the pressed child, the press ends but the item still
                    // toggles its selection. Because the position is reset, the following
                    // ACTION_UP then calls performClick.
                    if (!rect.contains((int)ev.getX(), (int)ev.getY())) {
                        getChildAt(onItemClickPosition).setPressed(false);
                        addSelectedItems(onItemClickPosition);

                        onItemClickPosition = -1;
                    }
                }
                break;
        }

        // Returning false on ACTION_DOWN means no further events of that gesture reach this
        // method.
        return (null != onItemClickListener || null != mOnItemClickListener || getChildCount() > 0 && getChildAt(0).getBackground() instanceof StateListDrawable) || hasOnClickListeners();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 根据点击坐标获取item的position<br>
     * <br/>
     * @param x x坐标
     * @param y y坐标
     */
    public int pointToPosition(int x, int y) {
        // Hit rects are in this view's coordinates, the same frame as the event x and y, and the
        // first child containing the point wins.
        int count = getChildCount();

        //防止空指针
        if (count > 0) {
            Rect rect = new Rect();

            for (int i = 0; i < count; i++) {
                getChildAt(i).getHitRect(rect);

                if (rect.contains(x, y)) {
                    // A child index: ACTION_UP adds the page offset before reporting a click.
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * 设置每一页显示的子项个数。<br>
     * <br/>
     * @param n 每页个数
     */
    public void setShowCount(int n) {
        showCount = n;

        if (null != mAdapter) {
            // Paged slots and linear children differ, so the children are built again.
            removeAllViews();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取设置的OnItemClickListener<br>
     * <br/>
     * @return 如果没有设置返回null
     */
    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Register a callback to be invoked when an item in this LinearLayout has been clicked.
     *
     * @param listener The callback that will be invoked.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Rebuilding after the change keeps the children in step once an adapter is already set.
        this.mOnItemClickListener = null;
        this.onItemClickListener = listener;

        //防止在setAdapter后setOnItemClickListener
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Register a callback to be invoked when an item in this LinearLayout has been clicked.
     *
     * @param listener The callback that will be invoked.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = null;
        this.mOnItemClickListener = listener;

        //防止在setAdapter后setOnItemClickListener
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置数据提供者
     * <br/>
     * @param adapter 数据提供者
     */
    public void setAdapter(BaseAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer rebuild these
        // children.
        if (null != mAdapter) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mAdapter = adapter;

        if (null != mAdapter) {
            mAdapter.registerDataSetObserver(mDataSetObserver);

            // Clearing first makes the observer create fresh children instead of passing the old
            // adapter's views as convertView.
            removeAllViews();
            mAdapter.notifyDataSetChanged();
        } else {
            removeAllViews();
        }
    }

    /**
     * 获取选中
     */
    public LinkedList<Integer> getSelectedItems() {
        return selectedItems;
    }

    /**
     * 添加选中<br>
     * <br/>
     * @param position 子项位置
     */
    public void addSelectedItems(int... position) {
        if (selectedMode) {
            // Single mode uses only the first argument and ignores it when out of range. An empty
            // list selects the item, a different item moves the selection, and the same item
            // deselects it.
            if (0 <= position[0] && position[0] < getChildCount()) {

                if (selectedItems.isEmpty()) {
                    getChildAt(position[0]).setSelected(true);

                    selectedItems.add(position[0]);
                } else if (selectedItems.get(0) != position[0]) {
                    getChildAt(selectedItems.get(0)).setSelected(false);
                    getChildAt(position[0]).setSelected(true);

                    selectedItems.set(0, position[0]);
                } else {
                    getChildAt(position[0]).setSelected(false);

                    selectedItems.remove(0);
                }
            }
        } else {
            // Multiple mode toggles each index. indexOf compares boxed values, while
            // remove(select) uses the int overload and removes by list position. Example: [2, 5]
            // with 5 gives select 1, and the list becomes [2].
            for (int index : position) {
                int select = selectedItems.indexOf(index);

                if (-1 != select) {
                    getChildAt(index).setSelected(false);

                    selectedItems.remove(select);
                } else {
                    getChildAt(index).setSelected(true);

                    selectedItems.add(index);
                }
            }
        }
    }

    /**
     * 返回每一页的子项个数<br>
     * <br/>
     * @return 0是不分页
     */
    public int getShowCount() {
        return showCount;
    }

    /**
     * 设置页。
     * 如果页数不存在，LinearView中子项个数不变<br>
     * <br/>
     * @param page 当前页码
     * @return 如果页数存在并且设置成功返回true或否则false
     */
    public boolean setPage(int page) {
        // Example: 12 items with showCount 5 give pages 0 to 2, so setPage(3) returns false and
        // nothing is rebuilt.
        if (showCount != 0 && null != mAdapter && page >= 0 && page < getPageCount()) {
            this.page = page;

            mAdapter.notifyDataSetChanged();

            return true;
        }

        return false;
    }

    /**
     * 上一页<br>
     * <br/>
     * @return setPage(page - 1)
     */
    public boolean frontPage() {
        return setPage(page - 1);
    }

    /**
     * 下一页<br>
     * <br/>
     * @return setPage(page + 1)
     */
    public boolean nextPage() {
        return setPage(page + 1);
    }

    /**
     * 获取页数<br>
     * 如果adapter没有设置返回0<br>
     * <br/>
     * @return 页数为0，1，2，... cnt - 1
     */
    public int getPageCount() {
        // Rounds up, so 12 items at 5 per page give ceil(2.4) = 3. The result is meaningful only
        // when showCount is above 0, which setPage checks before calling.
        return null != mAdapter ? (int)Math.ceil(mAdapter.getCount() * 1.0 / showCount) : 0;
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any exception from the superclass restore is printed and dropped, and the view keeps its
        // current state.
        try {
            super.onRestoreInstanceState(state);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // An empty adapter removes every child but leaves selectedItems as it is.
            if (0 >= mAdapter.getCount()) {
                removeAllViews();
            } else {
                if (showCount > 0) {
                    paging();
                } else {
                    linear();
                }

                //数据更新后恢复选中状态，移除超出范围的选中项
                for (int i = selectedItems.size() - 1, size = getChildCount(); i >= 0; i--) {
                    if (selectedItems.get(i) < size) {
                        getChildAt(selectedItems.get(i)).setSelected(true);
                    } else {
                        selectedItems.remove(i);
                    }
                }
            }
        }

        private void paging() {
            // Example: page 2 with showCount 5 starts at item 10.
            int position = showCount * page, size = mAdapter.getCount();

            for (int i = 0; i < showCount; i++) {
                RelativeLayout view;

                // Slots are created until there are showCount children, and after that the
                // existing slot at the same index is reused.
                if (getChildCount() < showCount) {
                    view = new RelativeLayout(getContext());
                    // The size along the orientation is 0 with weight 1, and across it WRAP_CONTENT.
                    view.setLayoutParams(getOrientation() == HORIZONTAL ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1F) : new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1F));

                    addView(view);
                } else {
                    view = (RelativeLayout) getChildAt(i);
                }

                //还有数据可以放入
                if (position < size) {
                    View content;

                    // The slot's single child is passed as convertView. If the adapter returns
                    // another view, the slot's content is replaced.
                    if (0 != view.getChildCount()) {
                        content = mAdapter.getView(position, view.getChildAt(0), LinearView.this);

                        //返回的不是复用的视图时替换
                        if (content != view.getChildAt(0)) {
                            view.removeAllViews();
                            view.addView(content);

                            // The params are set after addView, so this edits the object the slot
                            // holds: fill the slot's width and wrap the height.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();

                            layoutParams.width = LayoutParams.MATCH_PARENT;
                            layoutParams.height = LayoutParams.WRAP_CONTENT;
                        }
                    } else {
                        view.addView(content = mAdapter.getView(position, null, LinearView.this));

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();

                        layoutParams.width = LayoutParams.MATCH_PARENT;
                        layoutParams.height = LayoutParams.WRAP_CONTENT;
                    }

                    //隐藏后重新显示
                    if (view.getVisibility() != VISIBLE) {
                        view.setVisibility(VISIBLE);
                    }
                } else {
                    // Slots past the last item become INVISIBLE, not GONE, so they keep their
                    // weighted share. Example: 12 items, page 2 and 5 slots show items 10 and 11
                    // and hide slots 2 to 4.
                    view.setVisibility(INVISIBLE);
                }

                position++;
            }
        }

        private void linear() {
            int size = mAdapter.getCount(), i = 0, n = getChildCount();

            for (; i < size; i++) {

                //没有的添加
                if (i >= n) {
                    View view = mAdapter.getView(i, null, LinearView.this);

                    // Default params are set only when the adapter view has none: fill across the
                    // orientation and wrap along it.
                    if (null == (LayoutParams) view.getLayoutParams()) {
                        view.setLayoutParams(getOrientation() == HORIZONTAL ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT) : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    }

                    addView(view, i);
                } else {
                    // The returned view is not used, so only changes made to the passed child
                    // show.
                    mAdapter.getView(i, getChildAt(i), LinearView.this);
                }
            }

            //剩余的删除
            for (i = getChildCount() - 1; i >= size; i--) {
                removeView(getChildAt(i));
            }
        }

    }
}
