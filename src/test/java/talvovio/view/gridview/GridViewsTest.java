package talvovio.view.gridview;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static talvovio.view.ViewTestKit.idle;
import static talvovio.view.ViewTestKit.layout;
import static talvovio.view.ViewTestKit.touch;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvovio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talvovio.view.DataBinding;
import talvovio.view.ViewTestKit;
import talvovio.view.listener.OnItemClickListener;

@RunWith(RobolectricTestRunner.class)
public class GridViewsTest {

    private final List<Integer> clicked = new ArrayList<>();
    private final OnItemClickListener listener = new OnItemClickListener() {
        public void onItemClick(ViewGroup parent, View view, int position) {
            clicked.add(position);
        }
    };

    private static AttributeSet dividers(String extra) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.horizontalDividerSize, "10px")
                .addAttribute(R.attr.verticalDividerSize, "5px").addAttribute(R.attr.adaptation, extra).build();
    }

    /** Items flow left to right and wrap; single mode drops what does not fit in one row. */
    @Test
    public void irregularGridWrapsRowsAndClicks() {
        Activity a = ViewTestKit.activity();
        IrregularGridView grid = new IrregularGridView(a, dividers("false"));
        a.setContentView(grid, new ViewGroup.LayoutParams(300, -2));
        idle(0);
        ViewTestKit.Items items = new ViewTestKit.Items(4);
        grid.setAdapter(items);
        grid.setOnItemClickListener(listener);
        idle(0);
        assertEquals(110, grid.getChildAt(1).getLeft());
        assertEquals(0, grid.getChildAt(2).getLeft());
        assertEquals(55, grid.getChildAt(3).getTop());
        assertEquals(105, grid.getLayoutParams().height);
        touch(grid, ACTION_DOWN, 150, 70, 0);
        touch(grid, ACTION_UP, 150, 70, 0);
        assertEquals(Arrays.asList(3), clicked);
        assertEquals(true, grid.getChildAt(3).isSelected());
        grid.setSingle(true);
        items.notifyDataSetChanged();
        assertEquals(2, grid.getChildCount());
        assertFalse(grid.isAllShow());
    }

    private static View child(IrregularLayout parent, int width, int height, int place, float weight) {
        View v = new View(parent.getContext());
        IrregularLayout.LayoutParams params = new IrregularLayout.LayoutParams(width, height);
        params.place = place;
        params.weight = weight;
        params.centerVertical = height == 20 && weight == 0;
        parent.addView(v, params);
        return v;
    }

    /** Rows close at a row-ending child; weights share the width the row has left. */
    @Test
    public void irregularLayoutPlacesRows() {
        IrregularLayout row = new IrregularLayout(ViewTestKit.activity(), dividers("false"));
        child(row, 100, 40, 0, 0);
        View centered = child(row, 50, 20, 2, 0);
        View full = child(row, -1, 30, 2, 0);
        child(row, 0, 20, 0, 1);
        View weighted = child(row, 0, 20, 2, 3);
        layout(row, 300, 0);
        assertEquals(110, row.getMeasuredHeight());
        assertEquals(105, centered.getLeft());
        assertEquals(10, centered.getTop());
        assertEquals(0, full.getLeft());
        assertEquals(50, full.getTop());
        assertEquals(299, weighted.getRight());
        assertEquals(221, weighted.getWidth());

        // Adapted params scale positive sizes to the design width; a full width ends the row.
        IrregularLayout.LayoutParams params = new IrregularLayout(row.getContext()).generateLayoutParams(
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_width, "match_parent")
                        .addAttribute(android.R.attr.layout_height, "36px").build());
        assertEquals(DataBinding.getSize(36), params.height);
        assertEquals(2, params.place);
    }

    private static String text(TableView table, int position) {
        return ((TextView) table.positionToView(position)).getText().toString();
    }

    /** One page of rows x columns; clicks report the page offset plus the cell's index. */
    @Test
    public void tableViewPagesAndOffsetsClicks() {
        Activity a = ViewTestKit.activity();
        TableView table = new TableView(a);
        table.setNumColumns(3);
        table.setNumRows(2);
        a.setContentView(table);
        table.setAdapter(new ViewTestKit.Items(10));
        table.setOnItemClickListener(listener);
        idle(0);
        table.positionToView(4).performClick();
        table.nextPage();
        table.nextPage();
        assertEquals(1, table.getPage());
        assertEquals("7", text(table, 1));
        table.positionToView(1).performClick();
        assertEquals(Arrays.asList(4, 7), clicked);
        assertEquals(View.INVISIBLE, ((View) table.positionToView(4).getParent()).getVisibility());
    }

    /** Without rows every item is laid out; rows follow the count and the height proportion. */
    @Test
    public void tableViewColumnsFollowData() {
        Activity a = ViewTestKit.activity();
        TableView table = new TableView(a);
        table.setNumColumns(3);
        a.setContentView(table);
        ViewTestKit.Items items = new ViewTestKit.Items(7);
        table.setAdapter(items);
        idle(0);
        assertEquals(3, table.getChildCount());
        items.count = 4;
        items.notifyDataSetChanged();
        assertEquals(2, table.getChildCount());
        table.setVerticalDividerSize(10);
        table.setItemHeightProportion(0.75f);
        layout(table, 1000, 0);
        assertEquals(245, table.getChildAt(1).getMeasuredHeight());
        items.count = 0;
        items.notifyDataSetChanged();
        assertEquals(0, table.getChildCount());
    }
}
