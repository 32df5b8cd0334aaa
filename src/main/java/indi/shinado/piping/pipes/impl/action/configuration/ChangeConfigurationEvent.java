package indi.shinado.piping.pipes.impl.action.configuration;

/**
 * Posted when a drawer setting changes: the item (1 drawer side, 3 drawer on/off) and its new
 * value.
 */
public class ChangeConfigurationEvent {

    public final int item;
    public final int value;

    public ChangeConfigurationEvent(int item, int value) {
        this.item = item;
        this.value = value;
    }
}
