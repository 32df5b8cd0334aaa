/*
 * Draws a white bar from the left edge whose width is progress percent of the view's width;
 * setUpProgress stores the value and redraws, and animateTo steps it through a ValueAnimator,
 * calling back when the run ends.
 */
package com.ss.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A horizontal bar filled to a percentage of its width.
 */
class ProgressLineView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint().apply { color = Color.WHITE }
    private var progress = 0

    fun setUpProgress(percent: Int) {
        progress = percent
        invalidate()
    }

    /**
     * Fills from the current percentage to percent, then calls then.
     */
    fun animateTo(percent: Int, then: () -> Unit) {
        ValueAnimator.ofInt(progress, percent).apply {
            addUpdateListener { setUpProgress(it.animatedValue as Int) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = then()
            })
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        // With width 200 and progress 30 the right edge is 200 * 30 / 100f = 60; the float divisor
        // keeps fractional edges.
        canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), paint)
    }
}
