/*
 * Maps an effect index to an IResultDisplayEffect: indices 1 and 2 wrap a 300 ms scale or fade
 * animation played on the selections bar, and any other index yields an effect that does nothing.
 */
package com.talsavia.piping.home.effect;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ss.aris.open.pipes.entity.Pipe;

import java.util.Collection;

import talsavia.indi.piping.R;

/**
 * The result display effects by the setting's index: 0 none, 1 typing (the bar opens from the
 * left), 2 fade in.
 */
public class DisplayEffectFactory {

    public static IResultDisplayEffect create(int effect) {
        switch (effect) {
            case 1:
                // Scales x from 0 to 1 with y held at 1 around the default pivot at the left edge,
                // so the bar widens from the left.
                return new AnimationEffect(new ScaleAnimation(0, 1, 1, 1));
            case 2:
                return new AnimationEffect(new AlphaAnimation(0, 1));
            default:
                return new IResultDisplayEffect() {
                    @Override
                    public void apply(Activity activity, Collection<Pipe> results) {
                    }
                };
        }
    }

    /**
     * Each create call hands in a fresh Animation, so two effects built by create don't share one.
     */
    private static class AnimationEffect implements IResultDisplayEffect {

        private final Animation animation;

        AnimationEffect(Animation animation) {
            this.animation = animation;
            animation.setDuration(300);
        }

        @Override
        public void apply(Activity activity, Collection<Pipe> results) {
            View bar = activity.findViewById(R.id.selections);
            if (bar != null && results != null && !results.isEmpty()) bar.startAnimation(animation);
        }
    }
}
