/*
 * Helpers shared by the view tests. They provide a set-up Activity to attach views to, a way to
 * move the paused main looper forward, one MotionEvent sent through a view's dispatch, and a
 * forced measure and layout at a chosen size. Items is an adapter of fixed-size text items.
 */
package talvovio.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Shared by the view tests: an activity to attach to, the looper, touches and a caller's adapter. */
public class ViewTestKit {

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static boolean touch(View v, int action, float x, float y, long time) {
        // Every event has a down time of 0 and takes time as its event time, so tests can spread
        // moves apart to set the gesture's speed.
        MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
        // The result is whether the view consumed the event.
        return v.dispatchTouchEvent(e);
    }

    public static void layout(View v, int width, int height) {
        // forceLayout makes measure run again even when the same specs were used before.
        v.forceLayout();
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, height == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /** Items 0..count-1 as 100 x 50 text views; a convertView is rebound in place. */
    public static class Items extends BaseAdapter {
        /**
         * Public and mutable, so a test can change it and then call notifyDataSetChanged.
         */
        public int count;

        public Items(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View convertView, ViewGroup parent) {
            // A convertView is reused as it is, so a recycled view keeps its 100 by 50 size and
            // only gets new text.
            TextView t = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
            t.setWidth(100);
            t.setHeight(50);
            t.setText(String.valueOf(i));
            return t;
        }
    }
}
