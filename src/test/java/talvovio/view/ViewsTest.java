/*
 * Covers SliderMenu and VisualizerView with touch events and canvases built by hand. SliderMenu
 * gets a menu child and a content child, is attached, and logs each state change as "new<old".
 * Timed drags check snapping by position and flinging by speed, and onInterceptTouchEvent is then
 * fed directly. VisualizerView draws to a Canvas subclass that logs rectangles and line calls, so
 * its styles and its start callback can be checked without pixels.
 */
package talvovio.view;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talvovio.view.ViewTestKit.idle;
import static talvovio.view.ViewTestKit.touch;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talvovio.view.listener.ExpandListener;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Attaches and idles before the listener is set so the menu has its size. The two added views
     * become child 0, the menu, and child 1, the content.
     */
    private SliderMenu menu(Activity a, final List<String> states) {
        SliderMenu m = new SliderMenu(a);
        m.addView(new View(a));
        m.addView(new View(a));
        a.setContentView(m);
        idle(0);
        m.setExpandListener(new ExpandListener() {
            public void onStateChange(int state, int lastState) {
                states.add(state + "<" + lastState);
            }

            public void onExpand(int x) {
            }
        });
        return m;
    }

    /** A slow drag snaps to the nearer end at half the screen; a fling goes by its direction. */
    @Test
    public void sliderMenuSnapsOrFlings() {
        List<String> states = new ArrayList<>();
        SliderMenu m = menu(ViewTestKit.activity(), states);
        View menu = m.getChildAt(0);
        FrameLayout.LayoutParams content = (FrameLayout.LayoutParams) m.getChildAt(1).getLayoutParams();
        // In a slow drag, half the screen width separates snapping open from snapping closed.
        int half = DataBinding.SCREEN_WIDTH / 2;

        // A drag that ends exactly at half the width over two seconds is no fling, so it snaps
        // back closed and hides the menu.
        touch(m, ACTION_DOWN, 10, 100, 0);
        touch(m, ACTION_MOVE, half, 100, 1000);
        touch(m, ACTION_UP, half, 100, 2000);
        idle(400);
        assertEquals(0, content.leftMargin);
        assertEquals(View.INVISIBLE, menu.getVisibility());

        // Twenty pixels past half, the same slow drag opens fully: state 2, the content moved by
        // getDistance, and the menu at left margin 0.
        touch(m, ACTION_DOWN, 10, 100, 3000);
        touch(m, ACTION_MOVE, half + 20, 100, 4000);
        touch(m, ACTION_UP, half + 20, 100, 5000);
        idle(400);
        assertEquals(2, m.getExpandState());
        assertEquals(m.getDistance(), content.leftMargin);
        assertEquals(0, ((FrameLayout.LayoutParams) menu.getLayoutParams()).leftMargin);
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Only 20 pixels to the left in 30 ms counts as a fling, so the open menu closes by
        // direction alone.
        touch(m, ACTION_DOWN, 200, 100, 6000);
        touch(m, ACTION_MOVE, 190, 100, 6010);
        touch(m, ACTION_MOVE, 180, 100, 6020);
        touch(m, ACTION_UP, 180, 100, 6030);
        idle(400);
        assertEquals(0, m.getExpandState());
        assertEquals(0, content.leftMargin);
        // Each drag passes through state 1 while moving: closed to 1 and back, 1 to open, then
        // open to 1 to closed.
        assertEquals(Arrays.asList("1<0", "0<1", "1<0", "2<1", "1<2", "0<1"), states);
    }

    /** Closed, only a mostly horizontal swipe right is taken; a listener's answer replaces it. */
    @Test
    public void sliderMenuInterceptsBySwipeDirection() {
        SliderMenu m = menu(ViewTestKit.activity(), new ArrayList<String>());
        assertFalse(m.onInterceptTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, 100, 100, 0)));
        // Counted from the down at (100, 100), moves that go mostly down or not to the right are
        // refused.
        assertFalse(m.onInterceptTouchEvent(MotionEvent.obtain(0, 10, ACTION_MOVE, 110, 130, 0)));
        assertFalse(m.onInterceptTouchEvent(MotionEvent.obtain(0, 20, ACTION_MOVE, 100, 130, 0)));
        // The move to x 130 goes to the right and is taken.
        assertTrue(m.onInterceptTouchEvent(MotionEvent.obtain(0, 30, ACTION_MOVE, 130, 130, 0)));
        // The listener receives the default decision and its return is used instead; flipping it
        // refuses the next move.
        m.setInterceptTouchListener(new SliderMenu.InterceptTouchListener() {
            public boolean isIntercept(MotionEvent e, boolean defaultIntercept) {
                return !defaultIntercept;
            }
        });
        assertFalse(m.onInterceptTouchEvent(MotionEvent.obtain(0, 40, ACTION_MOVE, 160, 130, 0)));
    }

    /** Bars around the middle (a silent sample a thin line), wide bars, then lines, by touch. */
    @Test
    public void visualizerDrawsStylesAndStartsOnce() {
        final List<String> drawn = new ArrayList<>();
        // Logs each rectangle's top and bottom, and each lines call, instead of drawing.
        Canvas canvas = new Canvas() {
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                drawn.add(top + "-" + bottom);
            }

            public void drawLines(float[] points, int offset, int count, Paint paint) {
                drawn.add("lines");
            }
        };
        final int[] started = {0};
        VisualizerView v = new VisualizerView(ViewTestKit.activity());
        v.setCallback(new VisualizerView.Callback() {
            public void startUpdate() {
                started[0]++;
            }
        });
        // An all -128 sample does not start updates. The next sample with other values calls
        // startUpdate, and repeating it does not call it again.
        v.updateVisualizer(new byte[] {-128, -128, -128});
        assertEquals(0, started[0]);
        v.updateVisualizer(new byte[] {0, -64, -128});
        v.updateVisualizer(new byte[] {0, -64, -128});
        assertEquals(1, started[0]);
        // 100 by 200, so the vertical middle is at y 100.
        v.layout(0, 0, 100, 200);
        // Each pass draws and then taps, and the tap switches the style for the next draw.
        for (int i = 0; i < 3; i++) {
            v.onDraw(canvas);
            v.onTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, 1, 1, 0));
        }
        // The first pass draws a bar from 50 to 150 and a thin 99 to 101 bar for the silent value.
        // The second pass draws one wide bar, and the third draws lines.
        assertEquals(Arrays.asList("50.0-150.0", "99.0-101.0", "50.0-150.0", "lines"), drawn);

        // Detached and attached again, it draws the next data as before.
        Activity a = ViewTestKit.activity();
        // Attached, replaced and attached again, the view still takes data; from index 4, after
        // the first run's four entries, it draws the same two bars as the first pass.
        a.setContentView(v);
        a.setContentView(new View(a));
        a.setContentView(v);
        v.updateVisualizer(new byte[] {0, -64, -128});
        v.layout(0, 0, 100, 200);
        v.onDraw(canvas);
        assertEquals(Arrays.asList("50.0-150.0", "99.0-101.0"), drawn.subList(4, drawn.size()));
    }
}
