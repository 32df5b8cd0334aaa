package com.talsavia.piping.store.theme;

/**
 * Carries the theme to apply. theme stays null unless the sender sets it.
 */
public class ApplyThemeEvent {
    public ThemeItem theme;
}
