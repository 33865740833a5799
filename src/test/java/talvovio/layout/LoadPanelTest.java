/*
 * Tests LoadPanel's state changes through Panel, a subclass that logs each change as "old>now" and
 * can refuse changes through its allow flag. Both tests move the main looper by hand to see when a
 * change lands. A delayed change waits until its minimum time, counted from entering loading, has
 * passed. A later change replaces one that is still pending. Without an earlier change to loading,
 * a delayed change is only posted and lands on the next looper turn.
 */
package talvovio.layout;

import android.arch.lifecycle.MutableLiveData;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadPanelTest {
    /** A caller's panel: logs each change as "old>now" and each reload. */
    public static class Panel extends LoadPanel {
        public final List<String> log = new ArrayList<>();
        public final Drawable emptyIcon = new ColorDrawable(0xff9e9e9e);
        public boolean allow = true;

        /**
         * The panel begins in the loading state, so the second test reads STATE_LOADING before
         * anything has been posted.
         */
        public Panel() { super(STATE_LOADING); }
        @Override public void changed(int now, int old) { log.add(old + ">" + now); }
        /**
         * Returning false makes the panel refuse the change, and neither the state nor the log
         * moves.
         */
        @Override public boolean changeable(int now, int old) { return allow; }
        /**
         * Text is given only for the empty and loading states; every other state gets null.
         */
        @Override public String getText(int state) { return state == STATE_EMPTY ? "暂无数据" : state == STATE_LOADING ? "Loading" : null; }
        @Override public Drawable getIcon(int state) { return state == STATE_EMPTY ? emptyIcon : null; }
        @Override public void reload() { log.add("reload"); }
    }

    static void idleFor(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    @Test
    public void delayedChangeWaitsMinimumTimeSinceLoadingAndNextChangeCancelsIt() {
        Panel panel = new Panel();
        MutableLiveData<String> rows = new MutableLiveData<>();
        panel.change(LoadPanel.STATE_LOADING);
        idleFor(0);
        // Asks for LOADED no sooner than 800 ms after loading began, and hands "rows" to the
        // LiveData when the change lands.
        panel.change(800, LoadPanel.STATE_LOADED, "rows", rows);
        idleFor(400);
        assertEquals(LoadPanel.STATE_LOADING, panel.state.get());
        assertNull(rows.getValue());
        // 400 + 600 = 1000 ms is past the 800 ms minimum, so both the state and the value have
        // arrived.
        idleFor(600);
        assertEquals(LoadPanel.STATE_LOADED, panel.state.get());
        assertEquals("rows", rows.getValue());
        // Index 1, because index 0 holds the entry from the change to loading.
        assertEquals("0>1", panel.log.get(1));

        panel.change(LoadPanel.STATE_LOADING);
        panel.change(800, LoadPanel.STATE_ERROR, null, null);
        // The change to EMPTY replaces both the posted LOADING and the pending delayed ERROR, so
        // the only new entry after a full second is LOADED to EMPTY, "1>2".
        panel.change(LoadPanel.STATE_EMPTY);
        idleFor(1000);
        assertEquals(LoadPanel.STATE_EMPTY, panel.state.get());
        assertEquals("1>2", panel.log.get(2));
    }

    @Test
    public void changeWithoutLoadingIsPostedAtOnceAndChangeableCanRefuse() {
        Panel panel = new Panel();
        // This panel has had no change to loading, so the 800 ms does not hold the change back; it
        // is only posted, and the state stays LOADING until the looper runs.
        panel.change(800, LoadPanel.STATE_ERROR, null, null);
        assertEquals(LoadPanel.STATE_LOADING, panel.state.get());
        idleFor(0);
        assertEquals(LoadPanel.STATE_ERROR, panel.state.get());
        panel.allow = false;
        // Refused by changeable, so the log still holds only the one change to ERROR.
        panel.change(LoadPanel.STATE_LOADED);
        idleFor(1000);
        assertEquals(LoadPanel.STATE_ERROR, panel.state.get());
        assertEquals("[0>3]", panel.log.toString());
    }
}
