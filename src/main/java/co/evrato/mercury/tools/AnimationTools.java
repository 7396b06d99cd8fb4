package co.evrato.mercury.tools;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;

public class AnimationTools {

    private static final long FADE_DURATION = 300;
    private static final long SCALE_DURATION = 400;

    private AnimationTools() {
    }

    /**
     * Fades the view in from transparent and makes it visible, or fades it out and then makes it
     * gone.
     */
    public static void changeVisibilityWithAlpha(final View view, final boolean visible) {
        view.animate().cancel();
        if (visible) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(FADE_DURATION);
        } else {
            view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Shrinks the view to half size and springs it back past its full size.
     */
    public static void scaleOvershoot(View view) {
        view.animate().cancel();
        view.setScaleX(0.5f);
        view.setScaleY(0.5f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(SCALE_DURATION)
                .setInterpolator(new OvershootInterpolator());
    }

    /**
     * Animates the height of a view from startHeight to targetHeight.
     */
    public static class ResizeAnimation extends Animation {

        private final View view;
        private final int targetHeight;
        private final int startHeight;

        public ResizeAnimation(View view, int targetHeight, int startHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.startHeight = startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
