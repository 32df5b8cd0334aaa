/*
 * Shows an animated full-screen panel of configuration entries, tinted with the theme text color.
 * onCreate reads that color into textColor before setupRecyclerView builds the list, because
 * ItemAdapter reads it while binding rows. Tapping an entry logs it, posts an ItemClickEvent with
 * the row index on the EventBus and finishes at once. The extra exit row is added only when this
 * app is the default launcher, and it clears that choice instead. The back key, the close button
 * and taps outside the panel all finish after the exit animation.
 */
package com.ss.berris.configs

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.Toast

import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.SimpleClickListener
import com.chad.library.adapter.base.util.DisplayUtil
import com.ss.aris.ColorScheme
import com.ss.aris.open.console.functionality.IText
import general.analystics.Analystics as Analytics
import com.ss.berris.home.DefaultLauncherHelper
import com.ss.common.Logger
import com.ss.common.base.BaseActivity
import com.ss.common.base.WindowUtils

import indi.shinado.piping.config.InternalConfigs

import org.greenrobot.eventbus.EventBus

import talsavia.indi.piping.R

class HomeConfigActivity : BaseActivity() {

    /**
     * Serves both as the analytics screen name and as the log tag in ItemAdapter.
     */
    val screenName = "HomeConfig4"
    /**
     * Set once in onCreate; the setter is private, while ItemAdapter reads the value for every
     * row.
     */
    var textColor = Color.WHITE
        private set
    /**
     * Shared by the entrance animation, the exit animation and the delay before finish, so finish
     * comes as the exit animation ends.
     */
    private val animDuration = 240L

    /**
     * Order matters: the index posted in ItemClickEvent is the position in this list, so
     * reordering changes what each posted index refers to.
     */
    val menuItems = listOf(
        ConfigItem(R.drawable.ic_config_wallpaper, R.string.config_wallpaper),
        ConfigItem(R.drawable.ic_config_console_style, R.string.title_config_console),
        ConfigItem(R.drawable.ic_config_typeface, R.string.title_config_text_appearance),
        ConfigItem(R.drawable.ic_config_results, R.string.title_config_result_view_style),
        ConfigItem(R.drawable.ic_config_keyboard, R.string.title_config_keyboard_style),
        ConfigItem(R.drawable.ic_config_color, R.string.color_templates),
        ConfigItem(R.drawable.ic_settings, R.string.all_settings)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_config)

        WindowUtils.setup(this)
        Analytics.logEvent(this, screenName, "display")

        // Must run before setupRecyclerView, since ItemAdapter tints icons and labels with this
        // value.
        textColor = InternalConfigs(this).getTextColor(IText.ColorType.THEME, ColorScheme().textColor)

        findViewById<ImageView>(R.id.btn_close).setColorFilter(textColor)

        // Close button - exit with animation
        findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            exitWithAnimation()
        }

        // Touch outside panel to dismiss
        findViewById<View>(R.id.touch_outside).setOnClickListener {
            exitWithAnimation()
        }

        setupRecyclerView()
        animateEntrance()
    }

    @SuppressLint("WrongViewCast")
    private fun animateEntrance() {
        // Fade in the root container
        val root = findViewById<View>(R.id.root)
        root.alpha = 0f
        root.animate()
            .alpha(1f)
            .setDuration(animDuration)
            .start()

        // Close button entrance animation
        val closeBtn = findViewById<ImageView>(R.id.btn_close)
        closeBtn.scaleX = 0f
        closeBtn.scaleY = 0f
        closeBtn.alpha = 0f
        // Animating from 720 to 0 degrees gives two full turns while the button grows; the
        // OvershootInterpolator makes it briefly pass its end values before settling.
        closeBtn.rotation = 720f
        closeBtn.animate()
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f)
            .setDuration(animDuration)
            .setInterpolator(OvershootInterpolator())
            .rotation(0f)
            .start()
    }

    @SuppressLint("WrongViewCast")
    private fun exitWithAnimation() {
        animateExit()
        // Finish waits animDuration (240 ms) so the exit animation can play;
        // overridePendingTransition(0,0) removes the window transition on top of it.
        Handler().postDelayed({
            overridePendingTransition(0,0)
            finish()
        }, animDuration)
    }

    private fun animateExit() {
        // Fade out root
        findViewById<View>(R.id.root).animate()
            .alpha(0f)
            .setDuration(animDuration)
            .start()

        // Spin out the close button
        findViewById<ImageView>(R.id.btn_close).animate()
            .scaleX(0f)
            .scaleY(0f)
            .alpha(0f)
            .setDuration(animDuration)
            .setInterpolator(DecelerateInterpolator())
            .rotation(720f)
            .start()
    }

    private fun setupRecyclerView() {
        val panelList = ArrayList<ConfigItem>()
        panelList.addAll(menuItems)

        // The exit row is appended after all menuItems, so its position equals menuItems.size,
        // which onItemClick relies on.
        if (DefaultLauncherHelper(this).isDefaultLauncher()) {
            panelList.add(ConfigItem(R.drawable.ic_note_exit, R.string.exit))
        }

        val adapter = ItemAdapter(panelList, this)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.itemAnimator = ConfigItemAnimator()

        recyclerView.addOnItemTouchListener(object : SimpleClickListener() {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                // With the 7 menu items, positions 0 to 6 post events and position 7 is the exit
                // row; when that row is absent no position reaches 7.
                if (position == menuItems.size) {
                    // Exit option
                    DefaultLauncherHelper(this@HomeConfigActivity).resetDefaultLauncher()
                    Toast.makeText(this@HomeConfigActivity, R.string.select_another_home_app, Toast.LENGTH_LONG).show()
                } else {
                    Analytics.logEvent(this@HomeConfigActivity, screenName, "click_$position")
                    EventBus.getDefault().post(ItemClickEvent(position))
                    // These rows finish immediately, without the exit animation used by the close
                    // paths.
                    overridePendingTransition(0, 0)
                    finish()
                }
            }
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}
            override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}
        })
    }

    /**
     * Consumes the back key so the default finish does not skip the exit animation.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Binds each ConfigItem to a row, reading textColor and screenName from the owning activity,
     * so it only works while that activity is alive.
     */
    class ItemAdapter(list: ArrayList<ConfigItem>, val activity: HomeConfigActivity) :
        BaseQuickAdapter<ConfigItem, BaseViewHolder>(R.layout.layout_item_home_config, list) {
        override fun convert(helper: BaseViewHolder, item: ConfigItem) {
            Logger.d(activity.screenName, "convert->" + item.title)
            helper.setVisible(R.id.home_config_locked, false)
            helper.setImageResource(R.id.home_config_icon, item.icon)
            helper.getView<ImageView>(R.id.home_config_icon).setColorFilter(activity.textColor)
            helper.setText(R.id.home_config_label, item.title)
            helper.setTextColor(R.id.home_config_label, activity.textColor)
            helper.itemView.tag = helper.adapterPosition
            helper.addOnClickListener(View.NO_ID)

            // Staggered slide-in animation for each item
            val view = helper.itemView
            // Each row starts 100 dp to the right and transparent, then slides in; the delay grows
            // 50 ms per position, so row 3 starts after 150 ms. Because convert runs on every
            // bind, rows animate again whenever they are rebound.
            val slideDistance = DisplayUtil.dip2px(view.context, 100f)
            view.translationX = slideDistance
            view.alpha = 0f
            ViewCompat.animate(view)
                .setDuration(240L)
                .translationX(0f)
                .alpha(1f)
                .setStartDelay(helper.adapterPosition * 50L)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }
}
