/*
 * Drives property animations on a View through ObjectAnimator: uniform scaling on scaleX and
 * scaleY, fading on alpha, and sliding on translationX or translationY. Every helper sets the
 * duration and passes each animator through applyDurationScale before starting it. Completion is
 * reported through ActionCallback.onAction with an empty action string and a null payload, and
 * only by the scale-with-callback and translation helpers.
 */
package app.ui.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import java.lang.reflect.Method;

import callback.ActionCallback;

public class AnimUtil {

    /**
     * Both axes share start, target and duration, so the end of scaleY stands for the end of the
     * whole scale, and only that animator carries the listener; start 1.0 and target 1.2 grow the
     * view by a fifth on both axes.
     */
    public static void animateScaleWithCallback(View view, float start, float target, int duration, ActionCallback callback) {
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", start, target);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", start, target);
        scaleX.setDuration(duration);
        scaleY.setDuration(duration);
        applyDurationScale(scaleX);
        applyDurationScale(scaleY);
        scaleX.start();
        scaleY.start();
        // 动画结束回调
        scaleY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Animator also calls this after a cancel, so the callback fires whether the scale
            // finished or was cut short; a null callback is skipped.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onAction("", null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Uses the same two animators as animateScaleWithCallback but starts them without any
     * listener, so the caller gets no completion signal.
     */
    public static void animateScale(View view, float start, float target, int duration) {
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", start, target);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", start, target);
        scaleX.setDuration(duration);
        scaleY.setDuration(duration);
        applyDurationScale(scaleX);
        applyDurationScale(scaleY);
        scaleX.start();
        scaleY.start();
    }

    // 通过反射把动画时长系数设为 1
    public static void applyDurationScale(ObjectAnimator scaleY) {
        // getMethod finds only a public setDurationScale(float), and Method.invoke widens the int
        // 1 to that float parameter; if the method is absent or the call fails, the stack trace is
        // printed and the animator runs with whatever duration scale it already had.
        try {
            Class clazz = ObjectAnimator.class;
            Method mtd = clazz.getMethod("setDurationScale", float.class);
            mtd.invoke(scaleY, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void animateAlpha(View view, int duration, float start, float target, int delay) {
        final ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", start, target);
        anim.setDuration(duration);
        // The start delay runs before the duration begins, so a delay of 100 and a duration of 300
        // finish the fade 400 ms after start, at duration scale 1.
        anim.setStartDelay(delay);
        applyDurationScale(anim);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    public static void animateTranslationY(View view, float start, float target, int duration, final ActionCallback callback) {
        final ObjectAnimator animHide = ObjectAnimator.ofFloat(view, "translationY", start, target);
        animHide.setDuration(duration);
        applyDurationScale(animHide);

        animHide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onAction("", null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animHide.start();
    }

    /**
     * Works like animateTranslationY on the X axis, but returns the started animator so the caller
     * can cancel it or read its state; a cancel still reaches onAnimationEnd and therefore the
     * callback.
     */
    public static ObjectAnimator animateTranslationX(View view, float start, float target, int duration, final ActionCallback callback) {
        final ObjectAnimator animHide = ObjectAnimator.ofFloat(view, "translationX", start, target);
        animHide.setDuration(duration);
        applyDurationScale(animHide);

        animHide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onAction("", null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animHide.start();
        return animHide;
    }
}
