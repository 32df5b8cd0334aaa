package indi.shinado.piping.pipes.impl.action.text;

/**
 * Posted when the instant-run entries were edited, so their readers load them again.
 */
public class InstantRunChangeEvent {
}
