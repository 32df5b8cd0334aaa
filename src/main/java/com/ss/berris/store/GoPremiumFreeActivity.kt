/*
 * Shows a ladder of tiers, each unlocked once a stored point total reaches its cost, and lets the
 * user earn points by watching reward videos (or for free when the app is ad-free) or by spinning
 * a lucky wheel offered on back press. A gain flows from awardPoints into PointsProvider, then
 * through animatePointsGain, whose end callback runs updateRewards; that unlocks the highest
 * reached tier's key and rebinds the list. The adapter compares the shared points field with each
 * tier's cost to draw locked, freshly reached or unlocked states, and unlockedItems makes the
 * reveal play once per tier. Reaching the last tier sets premium and posts a PremiumStatusEvent.
 */
package com.ss.berris.store

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import billing.PremiumPurchase
import com.bluehomestudio.luckywheel.LuckyWheel
import com.bluehomestudio.luckywheel.WheelItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.aris.open.console.text.TypingOption
import com.talsavia.piping.home.z.AutoTypeTextView
import com.ss.berris.ads.AdConfig
import general.analystics.Analystics as Analytics
import com.ss.berris.events.PremiumStatusEvent
import com.ss.berris.impl.AppInfo
import com.ss.berris.impl.PointsProvider
import indi.shinado.piping.utils.WebsiteUtil
import com.ss.common.ads.AdProvider
import com.ss.common.ads.RewardVideoListener
import com.ss.common.base.WindowUtils
import com.ss.common.base.BaseActivity
import com.ss.views.ProgressLineView
import org.greenrobot.eventbus.EventBus
import talsavia.indi.piping.R
import app.ui.SupportLinks

class GoPremiumFreeActivity : BaseActivity() {
  /**
   * One entry in a tier's horizontal reward row; in this code points is never added to the total,
   * it is only appended to the next tier's id by updateRewards to build the key passed to
   * PointsProvider.unlock.
   */
  class RewardItem internal constructor(val points: Int, val iconRes: Int)

  /**
   * One tier of the list: cost is the total at which it counts as reached, id prefixes reward
   * unlock keys, and a null rewards list hides the reward row.
   */
  class PremiumSection internal constructor(
    val id: String,
    internal val iconRes: Int,
    internal val title: String,
    internal val cost: Int,
    internal val rewards: ArrayList<RewardItem>?)

  companion object Launcher {
    /**
     * The from extra becomes fromSource in onCreate and is embedded in every analytics event name
     * this screen reports.
     */
    fun start(context: Context, from: String) {
      context.startActivity(
        Intent(context, GoPremiumFreeActivity::class.java).putExtra("from", from))

    }
  }

  /**
   * Created in onCreate; persists the point total, unlock keys and premium flag, so nothing may
   * use it before onCreate.
   */
  private lateinit var pointsStore: PointsProvider

  /**
   * Tier costs from resources; index i pairs with rewardKeys[i], icons[i], titles[i] and
   * rewards[i].
   */
  private lateinit var costs: IntArray

  /**
   * Cached total, loaded in onCreate and replaced by the value addPoints returns; the adapter
   * reads it on every bind.
   */
  private var points: Int = 0
  /**
   * Adapter positions already drawn as unlocked; onCreate seeds it with tiers reached before the
   * screen opened, so only tiers reached during this visit play the reveal animation.
   */
  private val unlockedItems = HashSet<Int>()

  private lateinit var fromSource: String
  private var rewardShowing: Boolean = false
  /**
   * Points earned during this visit; onKeyDown offers the lucky wheel only while it is 3 or less,
   * and onDestroy reports it.
   */
  private var totalGained: Int = 0

  private val adapter = object : BaseQuickAdapter<PremiumSection, BaseViewHolder>(R.layout
    .item_go_premium_free) {
    override fun convert(helper: BaseViewHolder, item: PremiumSection) {
      helper.setImageResource(R.id.banner, item.iconRes)
      helper.setText(R.id.title, item.title)
      val tvTitle = helper.getView<TextView>(R.id.title)
      val subTitle = helper.getView<AutoTypeTextView>(R.id.subtitle)
      val image = helper.getView<ImageView>(R.id.icon)
      val plv = helper.getView<ProgressLineView>(R.id.progressLineView)
      // The bar is full once the tier is reached; otherwise it shows the truncated ratio, e.g. 3
      // points against a cost of 8 gives 37.
      var percentage = 100
      if (points >= item.cost) {
        percentage = 100
      } else {
        percentage = (points.toFloat() / item.cost * 100).toInt()
      }
      // Three states: reached but not yet revealed (animate the cover away), reached and already
      // revealed (draw the final state at once), and not reached.
      if (points >= item.cost) {
        // The position is recorded before the fade starts, so a rebind during the 700 ms fade
        // takes the static branch instead of starting a second reveal.
        if (!unlockedItems.contains(helper.adapterPosition)) {
          unlockedItems.add(helper.adapterPosition)
          val lockedCover = helper.getView<View>(R.id.locked_cover)
          lockedCover.visibility = View.VISIBLE
          lockedCover.alpha = 1f

          // Reveal order: the cover fades out over 700 ms, then the bar animates to full, then
          // typeText runs with a callback that whitens the title and shows the tick.
          lockedCover.animate().alpha(0f).setDuration(700).setListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
              lockedCover.visibility = View.GONE
              plv.animateTo(percentage) {
                subTitle.typeText(getString(R.string.item_unlock), {
                  tvTitle.setTextColor(resources.getColor(R.color.white))
                  image.setImageResource(R.drawable.ic_tick)
                }, TypingOption(50), null)

              }
            }

          }).start()
        } else {
          helper.setVisible(R.id.locked_cover, false)
          tvTitle.setTextColor(resources.getColor(R.color.white))
          subTitle.setText(R.string.item_unlock)
          image.setImageResource(R.drawable.ic_tick)
          plv.setUpProgress(percentage)
        }

      } else {
        // Locked state: the subtitle shows the tier cost through watch_x_ad and the bar animates
        // to the partial percentage.
        helper.setVisible(R.id.locked_cover, true)
        tvTitle.setTextColor(resources.getColor(R.color.white_trans))
        tvTitle.setCompoundDrawables(null, null, null, null)
        subTitle.setText(getString(R.string.watch_x_ad, item.cost))
        image.setImageResource(R.drawable.ic_locked)
        plv.animateTo(percentage) {

        }
      }

      val rv = helper.getView<RecyclerView>(R.id.recyclerView)
      val rewards = item.rewards
      if (rewards != null) {
        // The previous tier's cost is this row's baseline, which needs a tier with rewards never
        // to sit at position 0; in onCreate only indices 6 to 8 carry rewards.
        val cost = data[helper.adapterPosition - 1].cost
        // Points beyond the previous tier; each one marks two reward entries as unlocked, e.g.
        // baseline 10 and 12 points give 2, so entries 0 to 3 show ticks.
        val watchedAdCount = points - cost
        rv.visibility = View.VISIBLE
        rv.layoutManager = LinearLayoutManager(this@GoPremiumFreeActivity, LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = object : BaseQuickAdapter<RewardItem, BaseViewHolder>(R.layout.item_go_premium_free_item,
          rewards) {
          override fun convert(helper: BaseViewHolder, reward: RewardItem) {
            helper.setImageResource(R.id.image, reward.iconRes)
            // A zero or negative count keeps every entry locked, which holds until the previous
            // tier is reached.
            if (watchedAdCount > 0 && helper.adapterPosition < watchedAdCount * 2) {
              helper.setVisible(R.id.locked_view, false)
              helper.setImageResource(R.id.locked_icon, R.drawable.ic_premium_tick)
            } else {
              helper.setVisible(R.id.locked_view, true)
              helper.setImageResource(R.id.locked_icon, R.drawable.ic_p_lock)
            }
          }
        }
      } else {
        rv.visibility = View.GONE
      }
    }
  }

  /**
   * Runs after each gain animation; it acts on the single highest tier whose cost the total has
   * reached, then rebinds the whole list so newly reached tiers play their reveal.
   */
  private fun updateRewards() {
    // Walking from the last tier down and breaking on the first match means only the highest
    // reached tier is unlocked and scrolled to per call; lower tiers were handled by earlier
    // calls.
    for (i in rewardKeys.indices.reversed()) {
      val cost = costs[i]
      debugLog("check cost: $cost")
      if (points >= cost) {
        // The last tier is the premium tier; reaching it sets the premium flag, notifies EventBus
        // subscribers and opens the dialog whose dismissal finishes the activity.
        if (i == rewardKeys.size - 1) {
          //unlock premium
          pointsStore.setPremium(true)
          EventBus.getDefault().post(PremiumStatusEvent(true))
          report("premium")
          showPremiumDialog()
        }

        // The unlock call sits inside the log template, which is evaluated before debugLog runs,
        // so removing this log line also removes the unlock.
        val key = rewardKeys[i]
        debugLog("onRewarded. update $key, $cost, ${pointsStore.unlock(key)}")

        //check claimed points
        val data = adapter.data
        // For any tier but the last, points beyond this tier's cost unlock entries in the next
        // tier's reward row.
        if (i < rewardKeys.size - 1) {
          val item = data[i + 1]
          val rewards = item.rewards
          if (rewards != null) {
            //update next reward item
            val nextKey = item.id
            val watchedAdCount = points - cost
            if (watchedAdCount > 0) {
              // Requires watchedAdCount * 2 to be a valid row index. Example: tier 6 (widget) is
              // highest and the total exceeds its cost by 1, so entries 2 and 3 of the plugin row
              // give 5 and 9 and the key string plugin5;plugin9. The second entry is read only if
              // it exists.
              val p1: Int = rewards[watchedAdCount * 2].points
              val p2 = if (watchedAdCount * 2 + 1 < rewards.size) rewards[watchedAdCount * 2 + 1].points else ""
              val v = pointsStore.unlock(nextKey + p1 + ";" + nextKey + p2)
              debugLog("onRewarded. update $key, $watchedAdCount, $cost, $v")
            }

          }
        }

        // Scrolls the activity's tier list, not a reward row, so the reached tier comes into view.
        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(i)
        break
      }
    }

    // Runs even when no tier is reached, so bars refresh their percentages after every gain.
    adapter.notifyDataSetChanged()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    WindowUtils.setup(this)
    setContentView(R.layout.activity_get_free_premium)
    fromSource = intent.getStringExtra("from") ?: ""
    pointsStore = PointsProvider(this)
    // Loaded before the list is built, since both the unlockedItems seed and the first bind depend
    // on it.
    points = pointsStore.loadPoints()
    findViewById<TextView>(R.id.current_points_tv).text = points.toString()


    costs = resources.getIntArray(R.array.free_premium_cost)
    val titles = resources.getStringArray(R.array.free_premium_titles)
    // One icon per tier; positions 6 to 8 share the same background image.
    val icons = intArrayOf(
      R.drawable.free_premium_1, R.drawable.free_premium_2, R.drawable.free_premium_3,
      R.drawable.free_premium_4,
      R.drawable.free_premium_5, R.drawable.free_premium_6,
      R.drawable.free_premium_bcg, R.drawable.free_premium_bcg, R.drawable.free_premium_bcg,
      R.drawable.free_premium_10)

    // Reward rows by tier index: only tiers 6, 7 and 8 have rows, with 8, 20 and 20 entries.
    val rewards = arrayOf(
      null,
      null,
      null,
      null,
      null,
      null,
      arrayListOf(RewardItem(2, R.drawable.c_widget_matrix), RewardItem(3, R.drawable.c_widget_map),
        RewardItem(4, R.drawable.c_widget_notification), RewardItem(5, R.drawable.c_widget_ironman),
        RewardItem(7, R.drawable.c_widget_ironman2), RewardItem(8, R.drawable.world_map1),
        RewardItem(9, R.drawable.world_map2), RewardItem(10, R.drawable.world_map4)),
      arrayListOf(RewardItem(20, R.drawable.plugin_linear0), RewardItem(21, R.drawable.plugin_linear1),
        RewardItem(5, R.drawable.plugin_matrix), RewardItem(9, R.drawable.plugin_hacker),
        RewardItem(11, R.drawable.plugin_beth), RewardItem(12, R.drawable.plugin_cyber),
        RewardItem(22, R.drawable.plugin_h2ck), RewardItem(13, R.drawable.plugin_seth),
        RewardItem(14, R.drawable.plugin_blue), RewardItem(7, R.drawable.plugin_code),
        RewardItem(8, R.drawable.plugin_terminal), RewardItem(15, R.drawable.plugin_h2d),
        RewardItem(3, R.drawable.plugin_folder), RewardItem(16, R.drawable.plugin_h2d0),
        RewardItem(6, R.drawable.plugin_memory), RewardItem(4, R.drawable.plugin_map),
        RewardItem(17, R.drawable.plugin_h2d1), RewardItem(18, R.drawable.plugin_h3d),
        RewardItem(19, R.drawable.plugin_hud), RewardItem(23, R.drawable.plugin_tech)),
      arrayListOf(RewardItem(25, R.drawable.plugin_ironman), RewardItem(10, R.drawable.plugin_radar),
        RewardItem(26, R.drawable.plugin_agent), RewardItem(1, R.drawable.plugin_my_location),
        RewardItem(2, R.drawable.plugin_globe), RewardItem(24, R.drawable.plugin_irm2),
        RewardItem(27, R.drawable.plugin_bat), RewardItem(28, R.drawable.plugin_bat_plane),
        RewardItem(29, R.drawable.plugin_bat_suit), RewardItem(30, R.drawable.plugin_wakanda),
        RewardItem(31, R.drawable.plugin_bp), RewardItem(33, R.drawable.plugin_scan_body),
        RewardItem(34, R.drawable.plugin_encrypt), RewardItem(35, R.drawable.plugin_edex),
        RewardItem(36, R.drawable.plugin_world_map), RewardItem(37, R.drawable.plugin_camo),
        RewardItem(38, R.drawable.plugin_p38), RewardItem(39, R.drawable.plugin_p39),
        RewardItem(40, R.drawable.plugin_p40), RewardItem(41, R.drawable.plugin_p41)),
      null)


    // Pre-marks tiers already reached so they are drawn unlocked without a reveal; this relies on
    // list indices equalling adapter positions.
    for (i in rewardKeys.indices) {
      val cost = costs[i]
      if (points >= cost) {
        unlockedItems.add(i)
      }
    }

    // costs sets the number of sections, so titles, icons, rewards and rewardKeys each need at
    // least as many entries as costs.
    adapter.setNewData(costs.mapIndexed { index, _ ->
      PremiumSection(rewardKeys[index], icons[index], titles[index], costs[index], rewards[index])
    }.toList())

    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this,
      LinearLayoutManager.VERTICAL, false)
    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    // Ad-free users get one point per tap with no video; others must finish a reward video, which
    // awards one point when it closes.
    findViewById<LinearLayout>(R.id.btn_earn_points).setOnClickListener {
      if (AppInfo.isAdFree()) {
        awardPoints(1)
      } else {
        showRewardVideo()
      }
    }

    findViewById<TextView>(R.id.btn_go_premium).setOnClickListener {
      PremiumPurchase.start(this, "freePremium")
    }

    report("show")
  }

  /**
   * Shown only when the last tier is reached; either button dismisses it and any dismissal
   * finishes the activity. OK first opens the page from SupportLinks.getApkUrl for this package.
   */
  private fun showPremiumDialog() {
    val dialog = Dialog(this, R.style.MGDialog)
    dialog.setContentView(R.layout.dialog_become_premium2)
    dialog.show()
    dialog.findViewById<View>(R.id.btn_ok).setOnClickListener {
      WebsiteUtil.openWebsite(this@GoPremiumFreeActivity, SupportLinks.getApkUrl(this@GoPremiumFreeActivity, packageName))
      dialog.dismiss()
    }
    dialog.findViewById<View>(R.id.btn_dismiss).setOnClickListener {
      dialog.dismiss()
    }
    dialog.setOnDismissListener {
      finish()
    }
  }

  /**
   * Offered from onKeyDown before leaving: one rewarded video spins the wheel for 2 to 20 points,
   * and cancelling the dialog closes the activity.
   */
  private fun showLuckyWheel() {
    report("LD_show")
    val dialog = Dialog(this, R.style.MGDialog)
    dialog.setContentView(R.layout.dialog_earn_points_wheel)
    dialog.show()

    val wheel = dialog.findViewById<LuckyWheel>(R.id.luckyWheel)
    val color1 = Color.parseColor("#ffd38d")
    val color2 = Color.parseColor("#dc8e10")
    // Prize per wedge, in the same order as the wheel items below; this local array shadows the
    // points field, so points[rewardIndex] below reads a prize, not the total.
    val points = arrayOf(2, 5, 2, 5, 2, 10, 2, 20)

    wheel.addWheelItems(arrayListOf(
      WheelItem(color1, BitmapFactory.decodeResource(resources, R
        .drawable.point_2), ""),
      WheelItem(color2, BitmapFactory.decodeResource(resources, R.drawable.point_5), ""),
      WheelItem(color1, BitmapFactory.decodeResource(resources, R.drawable.point_2), ""),
      WheelItem(color2, BitmapFactory.decodeResource(resources, R.drawable.point_5), ""),
      WheelItem(color1, BitmapFactory.decodeResource(resources, R.drawable.point_2), ""),
      WheelItem(color2, BitmapFactory.decodeResource(resources, R.drawable.point_10), ""),
      WheelItem(color1, BitmapFactory.decodeResource(resources, R.drawable.point_2), ""),
      WheelItem(color2, BitmapFactory.decodeResource(resources, R.drawable.point_20), "")))

    val btnGo = dialog.findViewById<View>(R.id.btn_go)
    // The go button's state while no video loads, as the earn button's restoreEarnButton.
    fun restoreGoButton() {
      dialog.findViewById<TextView>(R.id.btn_go_text).setText(R.string.lucky_draw)
      dialog.findViewById<View>(R.id.progress_earn_point).setVisibility(View.GONE)
      btnGo.setEnabled(true)
    }
    btnGo.setOnClickListener {
      //reward
      report("LD_click")
      debugLog("loadRewardVideo")
      // Disabled until the load succeeds or fails, so repeated taps cannot start parallel loads.
      btnGo.setEnabled(false)
      dialog.findViewById<TextView>(R.id.btn_go_text).setText(R.string.loading)
      dialog.findViewById<View>(R.id.progress_earn_point).setVisibility(View.VISIBLE)

      val rewardVideo = AdProvider.getRewardVideo()
      val rewardVideoAdId = AdConfig.getAdUnitId(this@GoPremiumFreeActivity, AdConfig.rewardVideoPro2)
      if (rewardVideo != null) {
        rewardVideo.load(this@GoPremiumFreeActivity, rewardVideoAdId, object : RewardVideoListener {

          // Set by onRewarded and consumed on close, so a video closed without a reward spins
          // nothing.
          private var rewarded: Boolean = false

          override fun onRewarded(num: Int) {
            debugLog("onRewarded:$num")
            rewarded = true
          }

          override fun onRewardedVideoStarted() {
            debugLog("onRewardedVideoStarted")
          }

          override fun onRewardedVideoAdFailedToLoad(errorNum: Int) {
            debugLog("onRewardedVideoAdFailedToLoad:$errorNum")
            restoreGoButton()
            Toast.makeText(this@GoPremiumFreeActivity, "Error: $errorNum", Toast
              .LENGTH_LONG).show()
          }

          override fun onRewardedVideoCompleted() {
            debugLog("onRewardedVideoCompleted")
          }

          override fun onRewardedVideoAdClosed() {
            //result reward
            debugLog("onRewardedVideoAdClosed")
            rewardShowing = false
            if (rewarded) {
              rewarded = false
              // the top prize (index 7) is kept only one time in ten
              var rewardIndex = com.ss.common.util.RandomUtils.randomInt(8, 0)
              // Example: a first draw of 7 survives only if the second draw is 5; otherwise it
              // becomes 6 and the prize drops from 20 points to 2.
              if (rewardIndex == 7 && com.ss.common.util.RandomUtils.randomInt(10, 0) != 5) {
                rewardIndex = 6
              }
              report("LD_rewarded")
              wheel.rotateWheelTo(rewardIndex)

              // Points are awarded only after the wheel stops on the chosen wedge; dismissing does
              // not fire the cancel listener, so the activity stays open.
              wheel.setLuckyWheelReachTheTarget {
                dialog.dismiss()
                awardPoints(points[rewardIndex])
              }
            }
          }

          override fun onRewardedVideoAdLoaded() {
            debugLog("onRewardedVideoAdLoaded")
            report("LD_show")
            restoreGoButton()
            rewardVideo.show()
          }

        })
      } else {
        restoreGoButton()
      }
    }
    // Cancelling the wheel, e.g. with back, closes the screen, so a second back press leaves
    // rather than reopening the wheel.
    dialog.setOnCancelListener {
      finish()
    }
  }

  /**
   * Main earn path: the earn button shows a loading state until the video loads or fails, or at
   * once when no provider exists.
   */
  private fun showRewardVideo() {
    debugLog("loadRewardVideo")
    findViewById<LinearLayout>(R.id.btn_earn_points).setEnabled(false)
    findViewById<TextView>(R.id.button_ctv).setText(R.string.loading)
    findViewById<ProgressBar>(R.id.progress_earn_point).setVisibility(View.VISIBLE)

    val rewardVideo = AdProvider.getRewardVideo()
    val rewardVideoAdId = AdConfig.getAdUnitId(this@GoPremiumFreeActivity, AdConfig.rewardVideoPro2)
    if (rewardVideo != null) {
      rewardVideo.load(this@GoPremiumFreeActivity, rewardVideoAdId, object : RewardVideoListener {

        // Keeps a video closed before the reward callback from awarding a point.
        private var rewarded: Boolean = false

        override fun onRewarded(num: Int) {
          debugLog("onRewarded:$num")
          rewarded = true
        }

        override fun onRewardedVideoStarted() {
          debugLog("onRewardedVideoStarted")
        }

        override fun onRewardedVideoAdFailedToLoad(errorNum: Int) {
          debugLog("onRewardedVideoAdFailedToLoad:$errorNum")
          report("error")
          restoreEarnButton()
          Toast.makeText(this@GoPremiumFreeActivity, "Error: $errorNum", Toast.LENGTH_LONG).show()
        }

        override fun onRewardedVideoCompleted() {
          debugLog("onRewardedVideoCompleted")
        }

        override fun onRewardedVideoAdClosed() {
          debugLog("onRewardedVideoAdClosed")
          rewardShowing = false
          if (rewarded) {
            rewarded = false
            // One point per rewarded video, whatever num onRewarded received.
            awardPoints(1)
          }
        }

        override fun onRewardedVideoAdLoaded() {
          debugLog("onRewardedVideoAdLoaded")
          restoreEarnButton()
          report("showVideo")
          rewardVideo.show()
        }

      })
    } else {
      restoreEarnButton()
    }
  }

  /**
   * Shared path for every gain: persists the points, counts them for this visit, and runs
   * updateRewards only after the badge animation ends.
   */
  private fun awardPoints(point: Int) {
    report("gained$point")
    totalGained += point
    // The value addPoints returns replaces the cached total, so later binds use the stored figure.
    points = pointsStore.addPoints(point)
    debugLog("onRewarded. watchedAdCount: $points")
    animatePointsGain(point) {
      updateRewards()
    }
  }

  private fun restoreEarnButton() {
    findViewById<LinearLayout>(R.id.btn_earn_points).setEnabled(true)
    findViewById<TextView>(R.id.button_ctv).setText(R.string.watch_ad)
    findViewById<ProgressBar>(R.id.progress_earn_point).setVisibility(View.GONE)
  }

  /**
   * Reports the visit's total, e.g. leave_3 after three points.
   */
  override fun onDestroy() {
    super.onDestroy()
    report("leave_" + totalGained)
  }

  /**
   * Plays the +N badge: fade in 450 ms, fade the caption and backdrop 300 ms, then fly the number
   * to the counter over 500 ms; the counter changes and runnable runs only at the very end.
   */
  @SuppressLint("SetTextI18n")
  private fun animatePointsGain(point: Int, runnable: () -> Unit) {
    val badge = findViewById<View>(R.id.layout_rewarded_points)
    val backgroundView = findViewById<View>(R.id.bcg_rewarded_points)
    backgroundView.alpha = 1f
    badge.alpha = 0f
    badge.visibility = View.VISIBLE
    val topTextView = findViewById<TextView>(R.id.rewarded_points_text)
    topTextView.alpha = 1f
    val textView = findViewById<TextView>(R.id.rewarded_points_number)
    textView.text = "+$point"

    badge.animate().alpha(1f).setDuration(450).setListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator?) {
        topTextView.animate().alpha(0f).setDuration(300).start()
        backgroundView.animate().setDuration(300).alpha(0f).setListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator?) {
            val tvLocation = IntArray(2)
            val rewardLocation = IntArray(2)
            findViewById<TextView>(R.id.current_points_tv).apply {
              getLocationOnScreen(tvLocation)
            }
            textView.getLocationOnScreen(rewardLocation)
            debugLog("from: $rewardLocation to $tvLocation")

            val animationSet = AnimationSet(true)
            // Offsets are the on-screen distance from the number to the counter, measured when
            // this step starts, so the number lands on the counter wherever the views sit.
            val translateAnimation = TranslateAnimation(
              Animation.RELATIVE_TO_SELF, 0f,
              Animation.ABSOLUTE, (tvLocation[0] - rewardLocation[0]).toFloat(),
              Animation.RELATIVE_TO_SELF, 0f,
              Animation.ABSOLUTE, (tvLocation[1] - rewardLocation[1]).toFloat())
            val scale = ScaleAnimation(1f, 0.33f, 1f, 0.33f)
            val alpha = AlphaAnimation(1f, 0.3f)
            animationSet.addAnimation(scale)
            animationSet.addAnimation(translateAnimation)
            animationSet.addAnimation(alpha)
            animationSet.duration = 500
            // The number snaps back after the animation, but the end callback hides the badge, so
            // the snap is not seen.
            animationSet.fillAfter = false

            animationSet.setAnimationListener(object : Animation.AnimationListener {
              override fun onAnimationRepeat(animation: Animation?) {
              }

              override fun onAnimationEnd(animation: Animation?) {
                // The counter changes only now, as the number arrives, not when the points were
                // saved.
                findViewById<TextView>(R.id.current_points_tv).text = points.toString()
                badge.visibility = View.GONE
                runnable.invoke()
              }

              override fun onAnimationStart(animation: Animation?) {
              }

            })
            textView.startAnimation(animationSet)
          }
        })
      }

    }).start()

  }

  /**
   * While this visit has earned 3 points or fewer, back opens the lucky wheel instead of leaving;
   * the open dialog then takes the next back press.
   */
  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    if (keyCode == KeyEvent.KEYCODE_BACK && totalGained <= 3) {
      showLuckyWheel()
      return true
    }
    return super.onKeyDown(keyCode, event)
  }

  /**
   * Event names take the form p4free_<from>_<subEvent>, e.g. p4free_<from>_show when the screen
   * opens.
   */
  private fun report(subEvent: String) {
    Analytics.logEvent(this@GoPremiumFreeActivity, "p4free_" + fromSource + "_" + subEvent)
  }


  /**
   * Tier keys by index, also the ids in reward unlock keys; plugin appears at indices 7 and 8, so
   * both tiers unlock the same key, and the last entry is the premium tier updateRewards checks
   * for.
   */
  private val rewardKeys = arrayOf("color", "textSize", "typeface", "result", "console", "keyboard", "widget",
    "plugin",
    "plugin", "premium")
}
