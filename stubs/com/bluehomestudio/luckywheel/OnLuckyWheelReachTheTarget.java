/*
 * Stand-in for the LuckyWheel library's OnLuckyWheelReachTheTarget: told when a spin has stopped
 * on its target.
 */
package com.bluehomestudio.luckywheel;

public interface OnLuckyWheelReachTheTarget {

    void onReachTarget();
}
