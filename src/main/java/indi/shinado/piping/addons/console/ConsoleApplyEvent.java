package indi.shinado.piping.addons.console;

/**
 * The console to show; null for the built-in one.
 */
public class ConsoleApplyEvent {

    private final ConsoleItem item;

    public ConsoleApplyEvent(ConsoleItem item) {
        this.item = item;
    }

    public ConsoleItem getItem() {
        return item;
    }
}
