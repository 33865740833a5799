/*
 * Tests the grid widgets with Items, whose items are 100 by 50. IrregularGridView wraps adapter
 * items into rows. IrregularLayout places children in rows by their place and weight, and
 * TableView lays items out in rows and columns and pages them. Divider sizes of 10 px and 5 px,
 * with adaptation set to "false", keep the expected positions plain sums of sizes and gaps. One
 * shared listener collects the clicked positions.
 */
package talvovio.view.gridview;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.annotation.Config;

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

    /**
     * Adaptation is passed in, so a test chooses whether these divider sizes go through
     * design-width scaling.
     */
    private static AttributeSet dividers(String extra) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.horizontalDividerSize, "10px")
                .addAttribute(R.attr.verticalDividerSize, "5px").addAttribute(R.attr.adaptation, extra).build();
    }

    /** Items flow left to right and wrap; single mode drops what does not fit in one row. */
    @Test
    public void irregularGridWrapsRowsAndClicks() {
        Activity a = ViewTestKit.activity();
        IrregularGridView grid = new IrregularGridView(a, dividers("false"));
        // 300 px wide with a wrap_content height (-2), so two 100-wide items fit in each row.
        a.setContentView(grid, new ViewGroup.LayoutParams(300, -2));
        idle(0);
        ViewTestKit.Items items = new ViewTestKit.Items(4);
        grid.setAdapter(items);
        grid.setOnItemClickListener(listener);
        idle(0);
        // Child 1 follows child 0 after a 10 px gap, at 110. Child 2 wraps to 0 because a third
        // item would end at 320, past 300. The second row starts at 50 + 5 = 55, and two rows plus
        // the gap give 105.
        assertEquals(110, grid.getChildAt(1).getLeft());
        assertEquals(0, grid.getChildAt(2).getLeft());
        assertEquals(55, grid.getChildAt(3).getTop());
        assertEquals(105, grid.getLayoutParams().height);
        // (150, 70) lies inside the second row's right item, position 3, which is clicked and
        // selected.
        touch(grid, ACTION_DOWN, 150, 70, 0);
        touch(grid, ACTION_UP, 150, 70, 0);
        assertEquals(Arrays.asList(3), clicked);
        assertEquals(true, grid.getChildAt(3).isSelected());
        // Single mode keeps only the first row of two items and reports that not everything is
        // shown.
        grid.setSingle(true);
        items.notifyDataSetChanged();
        assertEquals(2, grid.getChildCount());
        assertFalse(grid.isAllShow());
    }

    /** Touches need no items; a press off the items keeps the selection; the height follows the data. */
    @Test
    public void irregularGridKeepsSelectionAndHeight() {
        Activity a = ViewTestKit.activity();
        IrregularGridView grid = new IrregularGridView(a);
        a.setContentView(grid, new ViewGroup.LayoutParams(300, -2));
        grid.setOnItemClickListener(listener);
        // A press and release before any adapter is set must not fail or report a click.
        touch(grid, ACTION_DOWN, 10, 10, 0);
        touch(grid, ACTION_UP, 10, 10, 0);
        ViewTestKit.Items items = new ViewTestKit.Items(4);
        grid.setAdapter(items);
        idle(0);
        // The press at x 150 hits item 1. The one at x 250 lands on no item, and item 1 stays
        // selected.
        touch(grid, ACTION_DOWN, 150, 20, 0);
        touch(grid, ACTION_UP, 150, 20, 0);
        touch(grid, ACTION_DOWN, 250, 20, 0);
        touch(grid, ACTION_UP, 250, 20, 0);
        assertTrue(grid.getChildAt(1).isSelected());
        // Four items make two 50-high rows. After notifyDataSetChanged, six make three rows, so
        // the height grows to 150.
        assertEquals(100, grid.getHeight());
        items.count = 6;
        items.notifyDataSetChanged();
        idle(0);
        assertEquals(150, grid.getHeight());

        // Rebuilt before it is measured, a single row fits nothing.
        IrregularGridView unmeasured = new IrregularGridView(a);
        unmeasured.setLayoutParams(new ViewGroup.LayoutParams(300, -2));
        unmeasured.setSingle(true);
        unmeasured.setAdapter(items);
        unmeasured.setVerticalDividerSize(10);
        assertEquals(0, unmeasured.getChildCount());
    }

    /**
     * The 20-high children without weight are also centred vertically in their row.
     */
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
        // The rows are 40, 30 and 20 high with two 10 px gaps: 40 + 10 + 30 + 10 + 20 = 110.
        assertEquals(110, row.getMeasuredHeight());
        // The centred child ends the first row at 100 + 5 and sits (40 - 20) / 2 = 10 down.
        assertEquals(105, centered.getLeft());
        assertEquals(10, centered.getTop());
        // The full-width child gets a row of its own, starting at 40 + 10 = 50.
        assertEquals(0, full.getLeft());
        assertEquals(50, full.getTop());
        // The last row shares 300 less one 5 px gap, 295, in a 1 to 3 ratio; the weight-3 child
        // gets 221 of it and ends at 299.
        assertEquals(299, weighted.getRight());
        assertEquals(221, weighted.getWidth());

        // Adapted params scale positive sizes to the design width; a full width ends the row.
        IrregularLayout.LayoutParams params = new IrregularLayout(row.getContext()).generateLayoutParams(
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_width, "match_parent")
                        .addAttribute(android.R.attr.layout_height, "36px").build());
        assertEquals(DataBinding.getSize(36), params.height);
        assertEquals(IrregularLayout.LayoutParams.PLACE_END, params.place);
    }

    /** A last row with no row-ending child is closed too; plain params are taken; a resize lays out again. */
    @Test
    public void irregularLayoutClosesLastRowAndRelays() {
        IrregularLayout row = new IrregularLayout(ViewTestKit.activity(), dividers("false"));
        View first = child(row, 100, 40, 0, 0);
        View plain = new View(row.getContext());
        row.addView(plain, new ViewGroup.LayoutParams(30, 20));
        View weighted = child(row, 0, 20, 0, 1);
        layout(row, 300, 0);
        // No child ends the row, yet it is closed at height 40 and its weight is shared.
        assertEquals(40, row.getMeasuredHeight());
        // Plain ViewGroup.LayoutParams are accepted, and the child is placed at 100 + 5.
        assertEquals(105, plain.getLeft());
        assertEquals(155, weighted.getWidth());
        first.getLayoutParams().width = 150;
        first.requestLayout();
        layout(row, 300, 0);
        // Widening the first child by 50 moves the plain child by 50 and takes 50 from the
        // weighted child, so the new size is used on the next layout.
        assertEquals(155, plain.getLeft());
        assertEquals(105, weighted.getWidth());
    }

    /** Adapted dividers go through dp like padding and margins. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void irregularLayoutAdaptsDividersFromDp() {
        // Under xhdpi, a 10dp vertical divider with no adaptation attribute is adapted, so the gap
        // between the two children equals getSize(10).
        IrregularLayout row = new IrregularLayout(ViewTestKit.activity(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.verticalDividerSize, "10dp").build());
        child(row, 100, 40, 0, 0);
        View second = child(row, 50, 40, 2, 0);
        layout(row, 600, 0);
        assertEquals(100 + DataBinding.getSize(10), second.getLeft());
    }

    /**
     * Reads the text of the item view at a position on the current page.
     */
    private static String text(TableView table, int position) {
        return ((TextView) table.positionToView(position)).getText().toString();
    }

    /** One page of rows x columns; clicks report the page offset plus the cell's index; rows can be added. */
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
        // On page 0, cell 4 is item 4.
        table.positionToView(4).performClick();
        // Ten items at six per page make pages 0 and 1, so the second nextPage stays on page 1.
        table.nextPage();
        table.nextPage();
        assertEquals(1, table.getPage());
        // On page 1, cell 1 shows item 6 + 1 = 7, and clicking it reports 7.
        assertEquals("7", text(table, 1));
        table.positionToView(1).performClick();
        assertEquals(Arrays.asList(4, 7), clicked);
        // On page 1, cell 4 would be item 10, past the ten items, so its container is hidden.
        assertEquals(View.INVISIBLE, ((View) table.positionToView(4).getParent()).getVisibility());

        // A new adapter starts at page 0; more rows reuse the rows there are.
        table.setAdapter(new ViewTestKit.Items(7));
        idle(0);
        assertEquals(0, table.getPage());
        // Three rows of three: the grandparent of cell 6 is row 6 / 3 = 2, the third child.
        table.setNumRows(3);
        assertEquals(3, table.getChildCount());
        assertEquals("0", text(table, 0));
        assertSame(table.getChildAt(2), table.positionToView(6).getParent().getParent());
    }

    /** Without rows every item is laid out; rows follow the count, the columns and the height proportion. */
    @Test
    public void tableViewColumnsFollowData() {
        Activity a = ViewTestKit.activity();
        TableView table = new TableView(a);
        table.setNumColumns(3);
        a.setContentView(table);
        ViewTestKit.Items items = new ViewTestKit.Items(7);
        table.setAdapter(items);
        idle(0);
        // With no row count set, seven items over three columns need three rows.
        assertEquals(3, table.getChildCount());
        table.setNumColumns(4);
        // Four columns need two rows, and item 3 ends the first one.
        assertEquals(2, table.getChildCount());
        assertSame(table.getChildAt(0), table.positionToView(3).getParent().getParent());
        items.count = 8;
        items.notifyDataSetChanged();
        // Eight items fill both rows of four, so cell 7 now shows item 7.
        assertEquals("7", text(table, 7));
        table.setNumColumns(3);
        items.count = 4;
        items.notifyDataSetChanged();
        // Back at three columns, four items need two rows.
        assertEquals(2, table.getChildCount());
        table.setVerticalDividerSize(10);
        table.setItemHeightProportion(0.75f);
        layout(table, 1000, 0);
        // Three columns in 1000 px with two 10 px gaps leave 980 / 3 per item, and 0.75 of that is
        // 245 for the row height.
        assertEquals(245, table.getChildAt(1).getMeasuredHeight());
        items.count = 0;
        items.notifyDataSetChanged();
        // With no items, no rows are left.
        assertEquals(0, table.getChildCount());
    }
}
