// Stand-in for MagicIndicator, written for this project.
package net.lucode.hackware.magicindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/** Moves an indicator to a selected page with an animation, for pages switched without a pager's scrolling. */
public class FragmentContainerHelper {
    private final MagicIndicator magicIndicator;
    private ValueAnimator animator;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private int duration = 150;
    private int lastIndex;

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        this.magicIndicator = magicIndicator;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void handlePageSelected(int selectedIndex) {
        if (selectedIndex == lastIndex) return;
        if (animator != null) animator.cancel();
        // An interrupted animation restarts from the previous target index rather than from its
        // current animated value as in the library, and cancelling it still fires onAnimationEnd,
        // which sends the idle state 0.
        float from = lastIndex;
        lastIndex = selectedIndex;
        magicIndicator.onPageSelected(selectedIndex);
        magicIndicator.onPageScrollStateChanged(2);
        animator = ValueAnimator.ofFloat(from, selectedIndex);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            float p = (Float) a.getAnimatedValue();
            int position = (int) Math.floor(p);
            magicIndicator.onPageScrolled(position, p - position, 0);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                magicIndicator.onPageScrollStateChanged(0);
            }
        });
        animator.start();
    }
}
