/*
 * Lists each disabled item as a searchable entry so the user can pick one and re-enable it in the
 * searcher. On load it builds a fixed "$enable" starter pipe, then rebuilds the entry map from the
 * searcher's disabled list. Each entry's executable carries PREFIX, which keeps it apart from the
 * live item. On execute, the prefix is stripped from a copy and the copy is handed to
 * searcher.reenable.
 */
package indi.ss.pipes.disable;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.search.FullSearchActionPipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;
import com.ss.aris.open.util.VersionUtils;

import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.core.PipeSearcher;
import indi.shinado.piping.pipes.DisabledPipe;

public class ReenablePipe extends FullSearchActionPipe {

    /**
     * Built in load() and returned by getDefaultPipe(); it stays null until load() has run.
     */
    private Pipe starter;

    /**
     * Marker added to disabled entries' executables in refresh() and removed again in doExecute().
     */
    private static final String PREFIX = "$*#(%_";

    public ReenablePipe(int id) {
        super(id);
    }

    @Override
    protected boolean asOutput() {
        return false;
    }

    @Override
    protected void doAcceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, BasePipe.OutputCallback callback) {

    }

    @Override
    protected void doExecute(Pipe pipe, BasePipe.OutputCallback callback) {
        AbsPipeManager manager = (AbsPipeManager) getPipeManager();

        PipeSearcher searcher = manager.getSearcher();

        // Works on a copy so the listed entry keeps its prefixed executable.
        Pipe copy = new Pipe(pipe);

        // replace removes every occurrence, so executable "com.app" listed as PREFIX + "com.app"
        // goes back to "com.app".
        String originalExecutable = copy.getExecutable().replace(PREFIX, "");

        copy.setExecutable(originalExecutable);
        searcher.reenable(copy);

        getConsole().input(pipe.getDisplayName() + " has been re-enabled. ");
        // Ends this pipe's run once the item is re-enabled and reported.
        end();
    }

    @Override
    protected int getAcceptTypeOnConnect() {
        return ACCEPT_OUTPUT;
    }

    @Override
    public Pipe getDefaultPipe() {
        return starter;
    }

    @Override
    protected void justStart() {
        getConsole().input(VersionUtils.isChina() ? "请使用enable <已禁用的app/联系人/插件>来还原" :
                "Please use enable <disabled app> to re-enable ");
    }

    @Override
    public void load(AbsTranslator translator, BasePipe.OnItemsLoadedListener loadedListener, int loadID) {
        // The starter must exist before refresh() and super.load(), since getDefaultPipe() hands
        // it out.
        starter = new Pipe(id, "$enable", new SearchableName("enable"), "$#enable");
        starter.setBasePipe(this);
        refresh();

        super.load(translator, loadedListener, loadID);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void refresh() {
        super.refresh();
        // Clears earlier entries so each refresh reflects only the current disabled list, without
        // duplicates.
        clearMap();

        AbsPipeManager manager = (AbsPipeManager) getPipeManager();

        // One entry per disabled item: pipeId and displayName are kept, and the executable gets
        // the prefix.
        for(DisabledPipe disabledPipe : manager.getSearcher().getDisabled()){
            Pipe entry = new Pipe(disabledPipe.pipeId, disabledPipe.displayName, new SearchableName("",
                    disabledPipe.searchName), PREFIX + disabledPipe.executable);
            entry.setBasePipe(this);
            putItemInMap(entry);
        }
    }
}
