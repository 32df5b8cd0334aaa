package com.talsavia.piping.store.theme;

/**
 * Carries the theme to apply.
 */
public class ApplyThemeEvent {
    public ThemeItem theme;

    public ApplyThemeEvent(Theme theme) {
        this.theme = theme.toThemeItem();
    }
}
