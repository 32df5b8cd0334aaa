package indi.shinado.piping.core;

import android.content.Context;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.IPipeManager;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the base pipes, turns typed input into results (search) and runs a result (execute).
 * Input "a->b" chains: b's results carry a's best match as their previous pipe, and running one
 * runs a first and hands its output to b.
 */
public abstract class AbsPipeManager implements IPipeManager {

    protected final Context context;
    protected final Console console;
    private final ArrayList<BasePipe> pipes = new ArrayList<>();
    private final PipeSearcher searcher = new PipeSearcher(this);
    private final AbsTranslator translator = new AbsTranslator() {
    };
    private final BasePipe.OnItemsLoadedListener loadedListener = new BasePipe.OnItemsLoadedListener() {
        @Override
        public void onItemsLoaded(BasePipe pipe, int loadID) {
            if (!input.isEmpty()) onInputChanged(input);
        }
    };
    private OnResultChangedListener resultListener;
    private String input = "";

    public AbsPipeManager(Context context, Console console) {
        this.context = context;
        this.console = console;
    }

    /** Wires the pipe to this manager's context, console and manager, then loads its items. */
    protected void addPipe(BasePipe pipe) {
        pipe.setContext(context);
        pipe.setConsole(console);
        pipe.setPipeManager(this);
        pipes.add(pipe);
        pipe.load(translator, loadedListener, pipes.size());
    }

    public ArrayList<BasePipe> getAllPipes() {
        return pipes;
    }

    public BasePipe getBasePipeById(int id) {
        for (BasePipe pipe : pipes) {
            if (pipe.getId() == id) return pipe;
        }
        return null;
    }

    public abstract Pipe getPipeByScript(String script);

    /** The default pipe of the base pipe with this id, or whose searchable name this is. */
    public Pipe getPipeByNameOrId(String nameOrId) {
        for (BasePipe base : pipes) {
            Pipe pipe = base.getDefaultPipe();
            if (pipe != null && (nameOrId.equals(String.valueOf(base.getId()))
                    || pipe.getSearchableName().toString().equals(nameOrId.toLowerCase()))) {
                return pipe;
            }
        }
        return null;
    }

    public PipeSearcher getSearcher() {
        return searcher;
    }

    public void setOnResultChangedListener(OnResultChangedListener listener) {
        resultListener = listener;
    }

    /** The input line has changed: its results go to the result listener. */
    public void onInputChanged(String input) {
        this.input = input;
        Instruction instruction = new Instruction(input);
        List<Pipe> results = search(instruction);
        if (resultListener != null) resultListener.onResultChanged(results, instruction);
    }

    /** The results for typed input, best first. */
    public List<Pipe> search(String input) {
        return search(new Instruction(input));
    }

    private List<Pipe> search(Instruction instruction) {
        List<Pipe> results = new ArrayList<>();
        Pipe previous = null;
        if (!instruction.isPreEmpty()) {
            List<Pipe> before = search(instruction.pre);
            if (before.isEmpty()) return results;
            previous = before.get(0);
        }
        for (Pipe match : searcher.search(instruction)) {
            if (previous != null && !match.getBasePipe().accepts(previous)) continue;
            Pipe result = new Pipe(match);
            result.setInstruction(instruction);
            result.setPrevious(previous);
            results.add(result);
        }
        return results;
    }

    /** Runs a result (after the pipes chained before it); its output goes to the console. */
    public void execute(Pipe pipe) {
        pipe.startExecution();
    }

    @Override
    public void start() {
        onInputChanged("");
    }

    /** Nothing is held while the console is away. */
    public void onPause() {
    }

    /** Items may have changed while away (apps installed, entries disabled): all are reloaded. */
    public void onResume() {
        for (BasePipe pipe : pipes) pipe.refresh();
    }

    public interface OnResultChangedListener {
        void onResultChanged(Collection<Pipe> results, Instruction instruction);
    }
}
