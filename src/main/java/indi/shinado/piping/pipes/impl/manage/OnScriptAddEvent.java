package indi.shinado.piping.pipes.impl.manage;

/**
 * Posted to add an alias; the alias pipe stores it and offers it.
 */
public class OnScriptAddEvent {

    public final ScriptEntity entity;

    public OnScriptAddEvent(ScriptEntity entity) {
        this.entity = entity;
    }
}
