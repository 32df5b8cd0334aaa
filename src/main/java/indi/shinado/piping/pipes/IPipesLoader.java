package indi.shinado.piping.pipes;

import android.content.Context;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.Collection;

import indi.shinado.piping.pipes.entity.PipeEntity;

/**
 * Supplies the base pipes a pipe manager holds.
 */
public interface IPipesLoader {

    Collection<BasePipe> load(Context context);

    /** The pipe a "pipe://id=../exe=.." script names among the loaded pipes, or null. */
    Pipe getPipeByScript(String script);

    /** The pipe a store download holds, or null. */
    BasePipe loadPipe(Context context, PipeEntity entity);

    void destroy();
}
