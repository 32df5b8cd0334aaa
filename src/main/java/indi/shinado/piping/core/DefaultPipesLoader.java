package indi.shinado.piping.core;

import android.content.Context;

import com.activeandroid.query.Select;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.ActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

import java.util.ArrayList;
import java.util.Collection;

import dalvik.system.DexClassLoader;
import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.impl.action.text.TextPipe;
import indi.shinado.piping.pipes.impl.manage.AddPipe;
import indi.shinado.piping.pipes.impl.manage.AliasPipe;
import indi.shinado.piping.pipes.impl.manage.RmPipe;
import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe;
import indi.shinado.piping.pipes.impl.shortcut.ShortcutPipe;
import indi.ss.pipes.disable.DisablePipe;
import indi.ss.pipes.disable.ReenablePipe;

/**
 * Loads the built-in base pipes (a subclass adds its own in loadFromLocal) and the pipes installed
 * from the store.
 */
public class DefaultPipesLoader implements IPipesLoader {

    private Collection<BasePipe> pipes = new ArrayList<>();

    protected Collection<BasePipe> loadFromLocal(Context context) {
        Collection<BasePipe> pipes = new ArrayList<>();
        pipes.add(new ApplicationPipe(2));
        pipes.add(new TextPipe(3));
        pipes.add(new AliasPipe(18));
        pipes.add(new DisablePipe(21));
        pipes.add(new ReenablePipe(22));
        pipes.add(new ShortcutPipe(25));
        pipes.add(new AddPipe(27));
        pipes.add(new RmPipe(28));
        return pipes;
    }

    @Override
    public Collection<BasePipe> load(Context context) {
        pipes = loadFromLocal(context);
        for (PipeEntity entity : new Select().from(PipeEntity.class).<PipeEntity>execute()) {
            BasePipe pipe = loadPipe(context, entity);
            if (pipe != null) pipes.add(pipe);
        }
        return pipes;
    }

    /**
     * The pipe a store download holds: its class, loaded from the downloaded file, with the server
     * id as its id; null when it cannot be loaded.
     */
    @Override
    public BasePipe loadPipe(Context context, PipeEntity entity) {
        DexClassLoader loader = new DexClassLoader(GlobalDefs.getDownloadPath() + entity.getFileName(),
                context.getDir("outdex", Context.MODE_PRIVATE).getPath(), null, context.getClassLoader());
        try {
            return (BasePipe) loader.loadClass(entity.getClassName()).getConstructor(int.class).newInstance(entity.getServerId());
        } catch (ReflectiveOperationException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The item of the base pipe with the script's id whose executable is the script's, or starts
     * with it and a comma (an app named by its package alone); the default pipe when the script
     * has no executable. An action pipe runs any executable, so it gets a new pipe for it.
     */
    @Override
    public Pipe getPipeByScript(String script) {
        PRI pri = PRI.parse(script);
        if (pri == null || !"pipe".equals(pri.head)) return null;
        String exe = pri.getExecutable();
        for (BasePipe base : pipes) {
            if (base.getId() != pri.getId()) continue;
            if (exe.isEmpty()) return base.getDefaultPipe();
            for (Pipe pipe : base.getAll()) {
                if (pipe.getExecutable().equals(exe) || pipe.getExecutable().startsWith(exe + ",")) return pipe;
            }
            if (base instanceof ActionPipe) {
                Pipe pipe = new Pipe(base.getId(), base.getDisplayName(), ((ActionPipe) base).getSearchable(), exe);
                pipe.setBasePipe(base);
                return pipe;
            }
        }
        return null;
    }

    @Override
    public void destroy() {
        for (BasePipe pipe : pipes) pipe.onDestroy();
    }
}
