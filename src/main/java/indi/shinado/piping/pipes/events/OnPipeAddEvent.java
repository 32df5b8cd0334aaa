package indi.shinado.piping.pipes.events;

import indi.shinado.piping.pipes.entity.PipeEntity;

/**
 * Posted when a pipe has been installed from the store.
 */
public class OnPipeAddEvent {

    public final PipeEntity pipe;

    public OnPipeAddEvent(PipeEntity pipe) {
        this.pipe = pipe;
    }
}
