package com.ss.arison.plugins

/**
 * A window plugin the user can add to the home screen: its widget id, preview picture and
 * whether it is still locked.
 */
class PluginItem(val id: Int, val previewRes: Int, val locked: Boolean)
