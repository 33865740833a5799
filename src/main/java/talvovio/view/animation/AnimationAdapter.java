package talvovio.view.animation;

import android.view.animation.Animation;

/**
 * AnimationListener whose methods do nothing; override only the ones needed.
 */
public class AnimationAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
