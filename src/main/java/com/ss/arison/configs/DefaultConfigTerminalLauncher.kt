/*
 * Supplies fixed default appearance values for the terminal launcher, picks a language type from
 * the device locale, and imports a theme bundled in the assets once the parent has set up its
 * defaults.
 */
package com.ss.arison.configs

import android.graphics.Color

import com.bytedance.bdtracker.avi
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.util.FileUtil
import com.ss.arison.R
import com.ss.arison.ThemeManager
import com.ss.arison.lock.BaseLockableTerminalLauncher
import com.ss.berris.ColorProvider
import com.ss.berris.TerminalFeatures

import java.util.Locale

abstract class DefaultConfigTerminalLauncher : BaseLockableTerminalLauncher(), ITextureAris, ColorProvider, TerminalFeatures {
    override fun getDefaultTextSize(): Int {
        return 11
    }
    override fun getDefaultBackgroundColor(): Int {
        return Color.TRANSPARENT
    }
    override fun getDefaultForegroundColor(): Int {
        return Color.WHITE
    }
    override fun getDefaultSecondaryTextColor(): Int {
        return Color.parseColor("#555555")
    }
    override fun getDefaultFontIndex(): Int {
        return 0
    }

    override fun getLanguageType(): Int {
        val lang = Locale.getDefault().toString()
        // Records an event tagged with the locale string before the decision below.
        avi.a(that, "io_default_"+lang)
        logDebug("language: " + lang)
        // Plain substring checks on the locale string: "fr_FR" gives 1, while "en_US" or "zh_CN"
        // give 0.
        return if ((!lang.contains("en")) && (!lang.contains("zh")))
            1
        else
            0
    }

    override fun onInitDefaults() {
        super.onInitDefaults()
        // Runs after the parent's defaults are set; the import happens only when the asset could
        // be read.
        val themeJson = FileUtil.getStringFromAssets(that, "theme.json")
        if(themeJson != null){
            ThemeManager.import(that, themeJson, "")
        }
    }

    override fun getDefaultTextColor(): Int {
        return Color.WHITE
    }
    /**
     * Each listed category gets its own default colour, and any other type falls back to white.
     */
    override fun getDefaultTextColor(type: ITextureAris.ColorType): Int {
        return when(type){
            ITextureAris.ColorType.APP -> {
                Color.GREEN
            }
            ITextureAris.ColorType.CONTACT -> {
                Color.YELLOW
            }
            ITextureAris.ColorType.PIPE -> {
                Color.RED
            }
            ITextureAris.ColorType.THEME -> {
                that.resources.getColor(R.color.window_base_color)
            }
            else -> Color.WHITE
        }
    }
}
