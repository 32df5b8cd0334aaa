/*
 * Maps each plugin widget id to its preview drawable and turns that fixed table into plugin items
 * for the caller. The table is the only data here: getPlugins reads it on each call and keeps no
 * other state, so adding or removing a plugin means editing this map.
 */
package com.ss.arison.plugins

import com.ss.arison.R

/**
 * The window plugins, by widget id. None is locked: this app sells no plugins on their own.
 */
object PluginRegistry {

    /**
     * Forty entries keyed by widget id. mapOf keeps insertion order, so the list getPlugins
     * returns follows the order written here, ascending by id.
     */
    private val previews = mapOf(
        1 to R.drawable.plugin_my_location, 2 to R.drawable.plugin_globe, 3 to R.drawable.plugin_folder,
        4 to R.drawable.plugin_map, 5 to R.drawable.plugin_matrix, 6 to R.drawable.plugin_memory,
        7 to R.drawable.plugin_code, 8 to R.drawable.plugin_terminal, 9 to R.drawable.plugin_hacker,
        10 to R.drawable.plugin_radar, 11 to R.drawable.plugin_beth, 12 to R.drawable.plugin_cyber,
        13 to R.drawable.plugin_seth, 14 to R.drawable.plugin_blue, 15 to R.drawable.plugin_h2d,
        16 to R.drawable.plugin_h2d0, 17 to R.drawable.plugin_h2d1, 18 to R.drawable.plugin_h3d,
        19 to R.drawable.plugin_hud, 20 to R.drawable.plugin_linear0, 21 to R.drawable.plugin_linear1,
        22 to R.drawable.plugin_h2ck, 23 to R.drawable.plugin_tech, 24 to R.drawable.plugin_irm2,
        25 to R.drawable.plugin_ironman, 26 to R.drawable.plugin_agent, 27 to R.drawable.plugin_bat,
        28 to R.drawable.plugin_bat_plane, 29 to R.drawable.plugin_bat_suit, 30 to R.drawable.plugin_wakanda,
        31 to R.drawable.plugin_bp, 33 to R.drawable.plugin_scan_body, 34 to R.drawable.plugin_encrypt,
        35 to R.drawable.plugin_edex, 36 to R.drawable.plugin_world_map, 37 to R.drawable.plugin_camo,
        38 to R.drawable.plugin_p38, 39 to R.drawable.plugin_p39, 40 to R.drawable.plugin_p40,
        41 to R.drawable.plugin_p41)

    /**
     * Each call builds new PluginItem objects, one per map entry, every one with locked set to
     * false.
     */
    fun getPlugins(): List<PluginItem> = previews.map { (id, preview) -> PluginItem(id, preview, false) }
}
