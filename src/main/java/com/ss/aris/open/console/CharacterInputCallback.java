package com.ss.aris.open.console;

/**
 * Hears each character the user types while a console waits for characters.
 */
public interface CharacterInputCallback {
    void onCharacterInput(String character);
}
