/*
 * Runs FrameAnimation with two ColorDrawable frames of 100 and 200 ms. The shown list records the
 * start and end callbacks and the colour of each frame as it appears. Looper time is moved forward
 * in steps, so each test can check which frames have appeared by a given moment, with and without
 * circling and after a stop or restart.
 */
package talvovio.view.animation;

import static org.junit.Assert.assertEquals;
import static talvovio.view.ViewTestKit.idle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameAnimationTest {

    private final List<String> shown = new ArrayList<>();

    /**
     * Colours 1 and 2 tag the frames so the log shows which one appeared.
     */
    private FrameAnimation start(boolean circle) {
        FrameAnimation animation = new FrameAnimation(circle);
        animation.addFrame(new ColorDrawable(1), 100);
        animation.addFrame(new ColorDrawable(2), 200);
        animation.start(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator a) {
                shown.add("start");
            }

            public void onAnimationEnd(Animator a) {
                shown.add("end");
            }
        }, new FrameAnimation.UpdateFrameListener() {
            public void update(Drawable drawable) {
                shown.add("" + ((ColorDrawable) drawable).getColor());
            }
        });
        return animation;
    }

    /** Each frame shows for its own time, then the end is reported. */
    @Test
    public void showsFramesThenEnds() {
        start(false);
        // idle(0) runs the start and the first frame; at 99 ms the second frame is still one
        // millisecond away.
        idle(0);
        idle(99);
        assertEquals(Arrays.asList("start", "1"), shown);
        // Reaching 100 ms shows frame 2, and 300 ms more passes its 200 ms, so the end is
        // reported.
        idle(1);
        idle(300);
        assertEquals(Arrays.asList("start", "1", "2", "end"), shown);
    }

    /** Circling starts over from the first frame; stop ends it at the next frame's time. */
    @Test
    public void circleRepeatsUntilStopped() {
        FrameAnimation animation = start(true);
        // 300 ms covers frames 1 and 2 once and shows frame 1 again; stop then ends the run at the
        // next frame time without another frame.
        idle(300);
        animation.stop();
        idle(300);
        assertEquals(Arrays.asList("start", "1", "2", "1", "end"), shown);
    }

    /** A start right after stop runs the frames once, and the old run only reports its end. */
    @Test
    public void restartBeforeTheNextFrameRunsOnce() {
        FrameAnimation animation = start(false);
        idle(50);
        animation.stop();
        // The new run passes no animator listener, so there is no second "start". The log shows
        // the new run's frame 1, then the old run's end at what was its next frame time, then the
        // new run's frame 2.
        animation.start(null, drawable -> shown.add("" + ((ColorDrawable) drawable).getColor()));
        idle(0);
        idle(400);
        assertEquals(Arrays.asList("start", "1", "1", "end", "2"), shown);
    }
}
