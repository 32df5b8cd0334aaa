/*
 * Appends ConfiguratePipe, MyLocationPipe and AddNewWindowPipe to the collection given, in that
 * order, each built with its own id: 51, 52 and 53.
 */
package general;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.arison.tutorial.AddNewWindowPipe;

import java.util.Collection;

import indi.shinado.piping.pipes.impl.action.configuration.ConfiguratePipe;
import indi.shinado.piping.pipes.impl.action.mylocation.MyLocationPipe;

/**
 * The pipes the launcher adds beyond PipesLoader's fixed list.
 */
public class PipesLoaderHelper {

    public static void addPipes(Collection<BasePipe> pipes) {
        pipes.add(new ConfiguratePipe(51));
        pipes.add(new MyLocationPipe(52));
        pipes.add(new AddNewWindowPipe(53));
    }
}
