package indi.shinado.piping.console;

/**
 * An input panel whose keys take the console's colours.
 */
public interface Colorful {

    void setColor(int color);

    void setAccentColor(int color);
}
