/*
 * A console-style widget that inflates one layout, tints most of it red, and updates it from
 * system callbacks and its own animations. getView inflates and caches the views only on its first
 * call but calls start() every time. enter runs the callback, then starts the ring, chart, blink
 * and rotation animations and scales the progress rows in. Each row then loops through random
 * values until hasPaused is true. onResume restarts the row loops on every call after the first,
 * and it and onPause resume and pause the three charts; most members dereference fields with !!,
 * so getView must run first.
 */
package com.ss.arison.console

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import com.ss.aris.open.widget.AbsArisWidget
import com.ss.arison.IdResIds
import com.ss.arison.LayoutResIds
import com.ss.arison.plugins.imp.MatrixEffect
import com.ss.arison.chart.ColumnChartController
import com.ss.views.ProgressLineView
import com.ss.views.RadiusHorizontalProgressLineView
import com.ss.views.RingProgressView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

class IronmanConsoleWidget : AbsArisWidget() {

    /**
     * Holds the inflated layout; being non-null is what stops getView from inflating a second
     * time.
     */
    private var rootView: View? = null

    private var batteryRingView: RingProgressView? = null
    private var batteryTextView: TextView? = null
    private var storageTextView: TextView? = null

    private var timeTextView: TextView? = null
    private var storageProgressView: ProgressLineView? = null
    private var column1Chart: ColumnChartController? = null
    private var column2Chart: ColumnChartController? = null
    private var column3Chart: ColumnChartController? = null

    /**
     * Formats times on a 24-hour clock with seconds, for example 14:05:09.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    /**
     * Lets onResume skip the first resume, because enter already starts the row loops with a
     * scale-in.
     */
    private var firstLaunch = true


    override fun enter(then: () -> Unit, animated: Boolean) {
        then()
        val view = rootView!!
        val ringGroup = view.findViewById<ViewGroup>(IdResIds.ringGroup)
        for (i in 0 until ringGroup.childCount) {
            val ring = ringGroup.getChildAt(i) as RingProgressView
            // Ring i gets 200 * i, so the first three rings get 0, 200 and 400.
            ring.animateIn(200 * i)
        }


        // Charts start one after another
        val handler = Handler()
        // The first chart starts at once, the second at 200 ms and the third at 500 ms; Handler()
        // binds to the calling thread's Looper, so this must run on a thread that has one.
        column1Chart!!.startAnimation()
        handler.postDelayed({
            column2Chart!!.startAnimation()
        }, 200)
        handler.postDelayed({
            column3Chart!!.startAnimation()
        }, 500)

        // Fades from transparent to opaque over 1 s and back again, forever, so the center image
        // blinks on a 2 s cycle.
        val alphaAnimation = AlphaAnimation(0.0f, 1f)
        alphaAnimation.duration = 1000
        alphaAnimation.repeatCount = Animation.INFINITE
        alphaAnimation.repeatMode = Animation.REVERSE
        alphaAnimation.interpolator = LinearInterpolator()
        rootView!!.findViewById<ImageView>(IdResIds.p40_track_center).startAnimation(alphaAnimation)

        // A negative end angle turns the image counterclockwise about its own center, one full
        // turn every 6 s, starting again from 0 each time.
        val rotateAnimation = RotateAnimation(
            0f,
            -360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotateAnimation.duration = 6000
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.repeatMode = Animation.RESTART

        rootView!!.findViewById<ImageView>(IdResIds.p40_track_c1).startAnimation(rotateAnimation)
        // Passing true makes each row scale in before its random progress loop begins.
        refreshProgressGroup(true)
    }

    override fun getView(parent: ViewGroup): View {
        if (rootView == null) {
            // attachToRoot is false, so parent only supplies layout parameters and the caller adds
            // the returned view.
            rootView = LayoutInflater.from(context).inflate(
                LayoutResIds.widget_console_ironman2,
                parent,
                false
            )

            // These three bars get fixed values that nothing in this class changes later.
            rootView!!.findViewById<ProgressLineView>(IdResIds.progressLineView1).updateProgress(20)
            rootView!!.findViewById<ProgressLineView>(IdResIds.progressLineView2).updateProgress(12)
            rootView!!.findViewById<ProgressLineView>(IdResIds.progressLineView3).updateProgress(36)
            rootView!!.findViewById<ImageView>(IdResIds.square).setColorFilter(Color.RED)
            val progressGroup = rootView!!.findViewById<ViewGroup>(IdResIds.progress_group)
            // Each row must contain a progressLineView bar and a progressTv text, or these calls
            // fail.
            for (i in 0 until progressGroup.childCount) {
                progressGroup.getChildAt(i).let {
                    it.findViewById<RadiusHorizontalProgressLineView>(IdResIds.progressLineView)
                        .setBarColor(Color.RED)
                    it.findViewById<TextView>(IdResIds.progressTv).setTextColor(Color.RED)
                }
            }
            // The safe calls skip tinting if either image id is absent from the layout.
            var view = rootView!!.findViewById<ImageView>(IdResIds.p40_track_bcg)
            view?.setColorFilter(Color.RED)
            view = rootView!!.findViewById<ImageView>(IdResIds.p40_track_c1)
            view?.setColorFilter(Color.RED)
            timeTextView = rootView!!.findViewById(IdResIds.timeTv)
            batteryRingView = rootView!!.findViewById(IdResIds.batteryProgressView)
            batteryTextView = rootView!!.findViewById(IdResIds.batteryTv)
            storageTextView = rootView!!.findViewById(IdResIds.storageTv)
            storageProgressView = rootView!!.findViewById(IdResIds.storageProgressView)

            column1Chart = ColumnChartController(context, rootView!!.findViewById(IdResIds.column1))
            column2Chart = ColumnChartController(context, rootView!!.findViewById(IdResIds.column2))
            column3Chart = ColumnChartController(context, rootView!!.findViewById(IdResIds.column3))
        }
        // Runs on every call, including calls that reuse the cached view.
        start()
        return rootView!!
    }

    override fun refreshDate() {
    }

    override fun refreshTime() {
        timeTextView!!.text = timeFormat.format(Date())
    }

    override fun refreshMemory(percent: Int) {
        storageProgressView!!.updateProgress(percent)
        // A percent of 42, for example, shows as "42%".
        storageTextView!!.text = "$percent%"
    }

    override fun onBatteryStatusChanged(status: String) {
    }

    override fun onBatteryPercentChanged(percent: Int) {
        batteryTextView!!.text = "$percent%"
        batteryRingView!!.setPercent(percent)
    }

    override fun onWiFiStatusChanged(status: Int) {
    }

    override fun onBluetoothStatusChanged(status: Int) {
    }

    override fun onWiFiSignalChanged(signal: Int) {
    }

    override fun onBluetoothSignalChanged(signal: Int) {
    }


    override fun setTextColor(color: Int) {
        // Only the matrix view takes the color that was passed in.
        rootView?.findViewById<MatrixEffect>(IdResIds.matrix)?.setColor(color)

        // The rest of the widget always uses a translucent red
        val color = ColorUtils.setAlphaComponent(Color.RED, 204)

        // An alpha of 204 out of 255 is 80% opacity, so every element below gets red at
        // 0xCCFF0000.
        batteryRingView!!.setThemeColor(color)
        batteryTextView!!.setTextColor(color)
        storageTextView!!.setTextColor(color)
        storageProgressView!!.setColor(color)

        // MULTIPLY keeps the image's shading and scales each channel by the red tint.
        rootView?.findViewById<ImageView>(IdResIds.painting_battery_left)
            ?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        rootView?.findViewById<ImageView>(IdResIds.painting_battery_right)
            ?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        rootView?.findViewById<ImageView>(IdResIds.painting_battery_bottom)
            ?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        rootView?.findViewById<TextView>(IdResIds.batteryTextTv)
            ?.setTextColor(color)
        rootView?.findViewById<TextView>(IdResIds.storageTextTv)
            ?.setTextColor(color)

        rootView?.findViewById<ViewGroup>(IdResIds.ringGroup)?.let { ringGroup ->
            for (i in 0 until ringGroup.childCount) {
                val ring = ringGroup.getChildAt(i) as RingProgressView
                ring.setThemeColor(color)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Later resumes restart the row loops without the scale-in.
        if (firstLaunch) {
            firstLaunch = false
        } else {
            refreshProgressGroup(false)
        }

        column1Chart!!.resume()
        column2Chart!!.resume()
        column3Chart!!.resume()
    }

    override fun onPause() {
        super.onPause()
        column1Chart!!.pause()
        column2Chart!!.pause()
        column3Chart!!.pause()
    }

    private fun refreshProgressGroup(animated: Boolean) {
        val progressGroup = rootView!!.findViewById<ViewGroup>(IdResIds.progress_group)
        for (i in 0 until progressGroup.childCount) {
            val view = progressGroup.getChildAt(i) as ViewGroup
            // Overwrites each row's id with its index, so the rows get ids 0, 1, 2 and so on.
            view.id = i
            if (animated) {
                animateRowIn(view, i)
            } else {
                view.alpha = 1f
                animateRandomProgress(view)
            }
        }
    }

    private fun animateRowIn(view: ViewGroup, index: Int) {
        // Starting from zero scale lets the row grow out of its center.
        view.scaleX = 0f
        view.scaleY = 0f
        view.alpha = 1f
        // Rows scale up one after another, 200 ms apart, each over 800 ms. The third row (index
        // 2) starts at 400 ms and finishes at 1200 ms.
        view.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(800)
            .setStartDelay(200 * index.toLong())
            .setInterpolator(DecelerateInterpolator())
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                // The random loop starts only when the scale-in ends; cancelling the scale-in does
                // not start it.
                override fun onAnimationEnd(animation: Animator) {
                    animateRandomProgress(view)
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}

            })
            .start()
    }

    private fun animateRandomProgress(view: ViewGroup) {
        // Relies on child order: child 0 must be the bar and child 1 the text.
        val progressBar = view.getChildAt(0) as RadiusHorizontalProgressLineView
        val progressText = view.getChildAt(1) as TextView


        // nextInt(100) returns 0 to 99 and is never negative, so the target always stays in that
        // range.
        val randomProgress = Math.abs(Random().nextInt(100))

        // Goes from the bar's current value to the target in 200 ms, for example from 30 to 80.
        val animator = ValueAnimator.ofInt(progressBar.progress, randomProgress).setDuration(200)

        animator.addUpdateListener { value ->
            updateProgressText(progressBar, progressText, value)
        }

        // Keeps moving to a new random value until the widget is paused
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // Each end starts a new animator, so a row keeps moving until hasPaused is true;
                // the next resume starts it again.
                if (!hasPaused) {
                    animateRandomProgress(view)
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}

        })

        animator.start()
    }

    private fun updateProgressText(
        progressBar: RadiusHorizontalProgressLineView,
        progressText: TextView,
        value: ValueAnimator
    ) {
        // The value is an Int because the animator was built with ofInt.
        val progress = value.animatedValue as Int
        progressBar.progress = progress
        progressText.text = "$progress"
    }
}
