package com.ss.berris.configs

/**
 * A row of the config panel: an icon and a title (resource ids).
 */
class ConfigItem(val icon: Int, val title: Int)
