package indi.shinado.piping.pipes.impl.action.configuration;

/**
 * Posted once every item of a theme JSON has been applied.
 */
public class ThemeAppliedEvent {

    public final String json;

    public ThemeAppliedEvent(String json) {
        this.json = json;
    }
}
