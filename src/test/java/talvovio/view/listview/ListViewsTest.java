/*
 * Drives the list widgets through touches simulated by ViewTestKit: SlideItemView opening and tap
 * routing, SortListView drag reordering, and LinearView paging, click reporting and selection. The
 * clickable helper records the name of each clicked view in the shared clicks list, which the
 * tests compare in order. JUnit makes a fresh instance for each test, so the list starts empty
 * every time.
 */
package talvovio.view.listview;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talvovio.view.ViewTestKit.idle;
import static talvovio.view.ViewTestKit.layout;
import static talvovio.view.ViewTestKit.touch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvovio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talvovio.view.ViewTestKit;
import talvovio.view.listener.OnItemClickListener;

@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {

    private final List<String> clicks = new ArrayList<>();

    private View clickable(View v, final String name) {
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                clicks.add(name);
            }
        });
        return v;
    }

    /**
     * Builds a row whose content view is followed by two action views 60 and 80 wide, so an open
     * row reveals 140 pixels; each action logs its name with its width, such as first60.
     */
    private SlideItemView item(Activity a, String name) {
        SlideItemView s = new SlideItemView(a);
        s.setSlidable(true);
        s.addView(clickable(new TextView(a), name), -2, 50);
        for (int width : new int[] {60, 80}) {
            FrameLayout action = new FrameLayout(a);
            action.setMinimumWidth(width);
            s.addView(clickable(action, name + width), -2, 50);
        }
        return s;
    }

    /** Drag left opens to the action views' width; taps hit an action, close, or click content; a cancel does not. */
    @Test
    public void slideItemOpensAndDispatchesTaps() {
        Activity a = ViewTestKit.activity();
        LinearLayout list = new LinearLayout(a);
        list.setOrientation(LinearLayout.VERTICAL);
        SlideItemView first = item(a, "first"), second = item(a, "second");
        list.addView(first);
        list.addView(second);
        a.setContentView(list);
        idle(0);

        touch(first, ACTION_DOWN, 300, 25, 0);
        touch(first, ACTION_MOVE, 100, 25, 1000);
        touch(first, ACTION_UP, 100, 25, 2000);
        // The drag moved 200 pixels left, yet the item stops at 140, the action views' total
        // width.
        assertEquals(140, first.getScrollX());
        // left is where the actions begin on screen; 10 pixels in lands on the 60-wide action,
        // which clicks and leaves the row open.
        int left = first.getWidth() - 140;
        touch(first, ACTION_DOWN, left + 10, 25, 3000);
        touch(first, ACTION_UP, left + 10, 25, 3100);
        assertEquals(140, first.getScrollX());
        // A tap on another item only closes the open one.
        touch(second, ACTION_DOWN, 50, 25, 4000);
        touch(second, ACTION_UP, 50, 25, 4100);
        idle(400);
        assertEquals(0, first.getScrollX());
        // Once the row is closed again, a tap at x=50 falls on the content and clicks it.
        touch(first, ACTION_DOWN, 50, 25, 5000);
        touch(first, ACTION_UP, 50, 25, 5100);
        assertEquals(Arrays.asList("first60", "first"), clicks);
        // A touch on another item during a gesture is refused; a cancel by the list clicks nothing.
        touch(first, ACTION_DOWN, 50, 25, 6000);
        // This second down comes while first's gesture is still in progress; the expected list
        // shows that first's up still clicks once and nothing reaches second.
        touch(second, ACTION_DOWN, 50, 25, 6010);
        touch(first, ACTION_UP, 50, 25, 6100);
        touch(first, ACTION_DOWN, 50, 25, 7000);
        touch(first, ACTION_CANCEL, 50, 25, 7100);
        assertEquals(Arrays.asList("first60", "first", "first"), clicks);
    }

    /** Dragging a row over another moves its entry there; only a SortAdapter is taken. */
    @Test
    public void sortListMovesDraggedEntry() {
        Activity a = ViewTestKit.activity();
        SortListView l = new SortListView(a);
        try {
            // An ArrayAdapter is rejected with a RuntimeException; the AssertionError thrown
            // otherwise is an Error, not caught here, so the test fails if setAdapter accepts it.
            l.setAdapter(new ArrayAdapter<>(a, 0));
            throw new AssertionError();
        } catch (RuntimeException expected) {
        }
        final List<String> data = new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E"));
        final ViewTestKit.Items items = new ViewTestKit.Items(5);
        // The adapter hands SortListView the backing list through getList, and the drop reorders
        // data itself, as asserted below.
        l.setAdapter(new SortListView.SortAdapter() {
            public List getList() {
                return data;
            }

            public int getBackground() {
                return 0xffffffff;
            }

            public int getCount() {
                return data.size();
            }

            public Object getItem(int i) {
                return data.get(i);
            }

            public long getItemId(int i) {
                return i;
            }

            public View getView(int i, View convertView, ViewGroup parent) {
                TextView t = (TextView) items.getView(i, convertView, parent);
                t.setText(data.get(i));
                return t;
            }
        });
        a.setContentView(l, new ViewGroup.LayoutParams(200, 300));
        idle(0);
        // Starts a drag of the first row, A, directly rather than through a touch.
        l.drag(l.getChildAt(0), 10);
        assertTrue(l.isDrag());
        touch(l, ACTION_MOVE, 10, 120, 10);
        touch(l, ACTION_UP, 10, 120, 20);
        assertFalse(l.isDrag());
        // Dropping at y=120 takes A out and puts it at index 2, so B and C each shift up one
        // place.
        assertEquals(Arrays.asList("B", "C", "A", "D", "E"), data);
        assertEquals(View.VISIBLE, l.getChildAt(2).getVisibility());
    }

    /**
     * Each LinearView child is a slot ViewGroup that holds the adapter's TextView as its first
     * child; this reads that text.
     */
    private static String text(View slot) {
        return ((TextView) ((ViewGroup) slot).getChildAt(0)).getText().toString();
    }

    /** Pages of showCount slots; a click reports the item's adapter position and its slot. */
    @Test
    public void linearViewPagesAndOffsetsClicks() {
        final List<String> clicked = new ArrayList<>();
        LinearView lv = new LinearView(ViewTestKit.activity());
        lv.setOrientation(LinearLayout.VERTICAL);
        lv.setShowCount(4);
        lv.setAdapter(new ViewTestKit.Items(10));
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(ViewGroup parent, View view, int position) {
                clicked.add(position + ":" + text(view));
            }
        });
        // Ten items at four per page give three pages: 0-3, 4-7 and 8-9.
        assertEquals(3, lv.getPageCount());
        assertTrue(lv.nextPage());
        assertEquals("4", text(lv.getChildAt(0)));
        assertTrue(lv.nextPage());
        // On the last page nextPage returns false; slots past item 9 are made invisible rather
        // than removed.
        assertFalse(lv.nextPage());
        assertEquals("9", text(lv.getChildAt(1)));
        assertEquals(View.INVISIBLE, lv.getChildAt(2).getVisibility());
        layout(lv, 300, 400);
        tap(lv, 150);
        // The click reports adapter position 9, not the slot index 1, and passes the slot view.
        assertEquals(Arrays.asList("9:9"), clicked);
    }

    /** A plain click listener gets a tap; a new page size rebuilds the children in either mode. */
    @Test
    public void linearViewPlainClickAndShowCountChange() {
        LinearView lv = new LinearView(ViewTestKit.activity());
        lv.setOrientation(LinearLayout.VERTICAL);
        lv.setAdapter(new ViewTestKit.Items(10));
        // No item click listener is set here; the tap reaches the plain click listener and, as
        // asserted below, selects nothing.
        clickable(lv, "plain");
        layout(lv, 300, 600);
        tap(lv, 25);
        assertEquals(Arrays.asList("plain"), clicks);
        assertTrue(lv.getSelectedItems().isEmpty());
        // A page size of 4 keeps four slots showing items 0-3, 2 keeps two, and 0 shows all ten
        // adapter items.
        lv.setShowCount(4);
        assertEquals(4, lv.getChildCount());
        assertEquals("3", text(lv.getChildAt(3)));
        lv.setShowCount(2);
        assertEquals(2, lv.getChildCount());
        lv.setShowCount(0);
        assertEquals(10, lv.getChildCount());
    }

    /**
     * A down and an up at the same point and time, x=10, make a tap with no movement.
     */
    private static void tap(LinearView lv, int y) {
        touch(lv, ACTION_DOWN, 10, y, 0);
        touch(lv, ACTION_UP, 10, y, 0);
    }

    /** Single mode keeps one selection and a second tap clears it; multi mode toggles each. */
    @Test
    public void linearViewSelectsSingleOrMany() {
        Activity a = ViewTestKit.activity();
        LinearView single = new LinearView(a);
        single.setOrientation(LinearLayout.VERTICAL);
        single.setAdapter(new ViewTestKit.Items(4));
        single.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(ViewGroup parent, View view, int position) {
            }
        });
        layout(single, 300, 400);
        // In single mode the tap at y=125 moves the selection from row 0 to row 2 and clears row
        // 0's selected state.
        tap(single, 25);
        tap(single, 125);
        assertEquals(Arrays.asList(2), single.getSelectedItems());
        assertFalse(single.getChildAt(0).isSelected());
        assertTrue(single.getChildAt(2).isSelected());
        tap(single, 125);
        assertTrue(single.getSelectedItems().isEmpty());

        // selectedMode 1 from the attributes switches this view to multi mode.
        LinearView multi = new LinearView(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.selectedMode, "1").build());
        ViewTestKit.Items items = new ViewTestKit.Items(4);
        multi.setAdapter(items);
        multi.addSelectedItems(0, 3);
        // Adding 0 again toggles it off, leaving only 3.
        multi.addSelectedItems(0);
        assertEquals(Arrays.asList(3), multi.getSelectedItems());
        items.count = 2;
        // After the count drops to 2 and the adapter notifies, the selection is empty; position 3
        // no longer exists.
        items.notifyDataSetChanged();
        assertTrue(multi.getSelectedItems().isEmpty());
    }
}
