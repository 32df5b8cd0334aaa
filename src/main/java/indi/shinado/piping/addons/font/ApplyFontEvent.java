package indi.shinado.piping.addons.font;

/**
 * The console font setting changed.
 */
public class ApplyFontEvent {
}
