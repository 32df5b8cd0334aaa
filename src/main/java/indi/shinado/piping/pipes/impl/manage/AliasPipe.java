/*
 * Lists the stored aliases as items, each with its script as executable, and runs one by resolving
 * that script through ScriptExecutor. It subscribes to OnScriptAddEvent from its first load until
 * onDestroy; each event saves the entity and rebuilds the items from the table ordered by
 * displayOrder.
 */
package indi.shinado.piping.pipes.impl.manage;

import com.activeandroid.query.Select;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import indi.shinado.piping.core.AbsPipeManager;

/**
 * The aliases: one item per stored ScriptEntity (executable: its script), in desk-menu order;
 * running one runs the pipe its script names. Aliases arrive as OnScriptAddEvent.
 */
public class AliasPipe extends BasePipe {

    public AliasPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "alias";
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener loadedListener, int loadID) {
        // The isRegistered check keeps repeated loads from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        super.load(translator, loadedListener, loadID);
    }

    @Override
    public void refresh() {
        clearMap();
        for (ScriptEntity entity : new Select().from(ScriptEntity.class).orderBy("displayOrder").<ScriptEntity>execute()) {
            putItemInMap(new Pipe(id, entity.name, translator.getName(entity.name), entity.script));
        }
    }

    @Subscribe
    public void onScriptAdd(OnScriptAddEvent event) {
        // Saving before refresh makes the reloaded query include the new row.
        event.entity.save();
        refresh();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void execute(Pipe rs, OutputCallback callback) {
        // tryExecute returns false both for text that is no script and for a script naming no
        // pipe; either way a message is written.
        if (!ScriptExecutor.tryExecute((AbsPipeManager) getPipeManager(), rs.getExecutable(), callback)) {
            callback.onOutput(rs.getDisplayName() + " is not available.");
        }
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        // Piped input is ignored; the alias runs as if chosen directly.
        execute(rs, callback);
    }
}
