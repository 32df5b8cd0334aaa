/*
 * Defines the public autoplay settings and maps a value of type l to the constant with the same
 * name.
 */
package com.facebook.ads;

import com.facebook.ads.internal.t.l;

public enum VideoAutoplayBehavior {
    DEFAULT,
    ON,
    OFF;

    /**
     * Matches by constant name; null or any other value falls back to DEFAULT, so the result is
     * never null.
     */
    public static VideoAutoplayBehavior a(l internalBehavior) {
        VideoAutoplayBehavior videoAutoplayBehavior;
        if (internalBehavior == null) {
            videoAutoplayBehavior = DEFAULT;
        } else {
            switch (internalBehavior) {
                case DEFAULT:
                    videoAutoplayBehavior = DEFAULT;
                    break;
                case OFF:
                    videoAutoplayBehavior = OFF;
                    break;
                case ON:
                    videoAutoplayBehavior = ON;
                    break;
                default:
                    videoAutoplayBehavior = DEFAULT;
                    break;
            }
        }
        return videoAutoplayBehavior;
    }
}
