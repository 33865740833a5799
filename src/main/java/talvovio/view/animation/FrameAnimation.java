/*
 * Plays drawables in order, each held for its own delay in milliseconds, by posting messages to a
 * main-looper Handler whose what field is the frame index. Each start stores a new handler, and
 * only that one keeps its chain going.
 */
package talvovio.view.animation;

import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.util.ArrayList;

public class FrameAnimation {

    public interface UpdateFrameListener{
        void update(Drawable drawable);
    }

    private ArrayList<Pair<Drawable, Integer>> frames;
    private boolean animating;
    /**
     * The handler of the latest start. An earlier run's handler only reports its end.
     */
    private Handler handler;
    private boolean circle;

    public FrameAnimation(boolean circle) {
        this.circle = circle;
        frames = new ArrayList<>();
    }

    public void addFrame(Drawable drawable, int duration) {
        frames.add(Pair.create(drawable, duration));
    }

    public void start(final AnimatorListenerAdapter listener, final UpdateFrameListener updateFrameListener) {
        animating = true;
        (handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (animating && handler == this) {
                    if (msg.what < frames.size()) {
                        updateFrameListener.update(frames.get(msg.what).first);
                        // Frames of 100 ms and 50 ms: frame 0 shows, index 1 posts after 100 ms,
                        // frame 1 shows, index 2 posts after 50 ms and reaches the wrap or end
                        // below.
                        sendEmptyMessageDelayed(msg.what + 1, frames.get(msg.what).second);
                    } else {
                        if (circle) {
                            // Index 0 is handled at once, so the first frame follows the last
                            // frame's delay directly; circle is read here, so setCircle applies at
                            // the next wrap.
                            msg.what = 0;
                            handleMessage(msg);
                        } else {
                            animating = false;
                            if (listener!=null) {
                                listener.onAnimationEnd(null);
                            }
                        }
                    }
                } else {
                    // After stop(), or a new start, the end callback runs when the next pending
                    // frame message arrives, not when stop() is called.
                    if (listener!=null) {
                        listener.onAnimationEnd(null);
                    }
                }
            }
        }).sendEmptyMessage(0);
        // Message 0 is only queued, so when start runs on the main thread this fires before the
        // first frame shows.
        if (listener!=null) {
            listener.onAnimationStart(null);
        }
    }

    public void stop() {
        animating = false;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }
}
