package indi.shinado.piping.pipes.impl.action.configuration;

/**
 * Posted when a setting the screen must apply at once changes: which setting (type) and its new
 * mode (value).
 */
public class ChangeConfigurationEvent {

    public final int type;
    public final int value;

    public ChangeConfigurationEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
