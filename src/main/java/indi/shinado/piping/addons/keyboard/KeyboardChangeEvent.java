package indi.shinado.piping.addons.keyboard;

/**
 * The input method setting changed.
 */
public class KeyboardChangeEvent {
}
