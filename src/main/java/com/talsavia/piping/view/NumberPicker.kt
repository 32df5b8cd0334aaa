/*
 * Horizontal number picker built on a ViewPager, with one text page per number and left and right
 * buttons that step one page. setup must be called first: it installs the adapter, moves to the
 * current number, and wires up the listener and the buttons. setTextColor and setTypeface do
 * nothing until an adapter exists. Color and typeface are kept in fields that the adapter reads
 * each time it builds a page.
 */
package com.talsavia.piping.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import talsavia.indi.piping.R

class NumberPicker constructor(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {

    private val viewPager: ViewPager
    private val leftArrow: Drawable
    private val rightArrow: Drawable
    private val leftButton: View
    private val rightButton: View
    /**
     * Default text color, also used to tint the arrows once setTextColor runs.
     */
    private var textColor: Int = Color.WHITE

    private var typeface: Typeface? = null

    init {
        leftArrow = context.resources.getDrawable(R.drawable.btn_left)
        rightArrow = context.resources.getDrawable(R.drawable.btn_right)
        val view = LayoutInflater.from(context).inflate(R.layout.view_number_picker, this, false)
        viewPager = view.findViewById(R.id.viewPager)
        leftButton = view.findViewById(R.id.btn_left)
        rightButton = view.findViewById(R.id.btn_right)
        addView(view)
    }

    fun setup(start: Int, end: Int, current: Int, listener: OnNumberSelectListener) {
        val adapter = object : PagerAdapter() {

            // Caches one view per position. destroyItem detaches a view but leaves it here, so
            // going back to a page reuses the same TextView.
            private val views = SparseArray<View>()

            override fun getCount(): Int {
                // The end value is exclusive: start 1 and end 10 give 9 pages showing 1 to 9. An
                // end that is not above start leaves no pages.
                return end - start
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                var view: View? = views.get(position)
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.view_number_picker_text, container, false)
                    views.put(position, view)
                }
                (view as TextView).text = (start + position).toString()
                view.setTextColor(textColor)
                typeface?.apply {
                    view.typeface = this
                }
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                val view = views.get(position)
                if (view != null) {
                    container.removeView(view)
                }
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                // Pages are identified by the view itself, which instantiateItem returns as the
                // key.
                return view == `object`
            }
        }

        viewPager.adapter = adapter
        // The page index is the number minus start, so current 5 with start 1 selects page 4. This
        // runs before the listener is added, so the initial choice is not reported.
        viewPager.setCurrentItem(current - start)

        // reports the number shown on the selected page
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Maps the page back to its number, so page 4 with start 1 reports 5.
                listener.onNumberSelected(start + position)
            }
        })

        leftButton.setOnClickListener {
            // Stops at the first page; passing true asks for a smooth scroll.
            if (viewPager.currentItem > 0) {
                viewPager.setCurrentItem(viewPager.currentItem - 1, true)
            }
        }

        rightButton.setOnClickListener {
            // Stops at the last page, which is count minus one.
            if (viewPager.currentItem < adapter.count - 1) {
                viewPager.setCurrentItem(viewPager.currentItem + 1, true)
            }
        }
    }

    fun setTextColor(color: Int) {
        if (viewPager.adapter != null) {
            textColor = color
            viewPager.adapter!!.notifyDataSetChanged()

            // MULTIPLY tints the arrow drawables with the text color, and the tinted drawables
            // then become the button backgrounds.
            leftArrow.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY)
            rightArrow.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY)

            leftButton.setBackgroundDrawable(leftArrow)
            rightButton.setBackgroundDrawable(rightArrow)
        }
    }

    fun setTypeface(typeface: Typeface) {
        // Ignored when called before setup.
        if (viewPager.adapter != null) {
            this.typeface = typeface
            viewPager.adapter!!.notifyDataSetChanged()
        }
    }

    interface OnNumberSelectListener {
        fun onNumberSelected(number: Int)
    }
}
