package com.ss.berris.impl

import android.content.Context

/**
 * The points earned by watching rewarded videos, and what they unlocked, in the preferences
 * "points".
 */
class PointsProvider(context: Context) {

    private val prefs = context.getSharedPreferences("points", Context.MODE_PRIVATE)

    fun loadPoints() = prefs.getInt("points", 0)

    /**
     * Returns the new total.
     */
    fun addPoints(points: Int): Int {
        val total = loadPoints() + points
        prefs.edit().putInt("points", total).apply()
        return total
    }

    fun setPremium(premium: Boolean) {
        prefs.edit().putBoolean("premium", premium).apply()
    }

    /**
     * Marks each of the ";"-separated keys unlocked; false if they could not be stored.
     */
    fun unlock(keys: String): Boolean {
        val editor = prefs.edit()
        keys.split(";").forEach { editor.putBoolean("unlocked_$it", true) }
        return editor.commit()
    }
}
