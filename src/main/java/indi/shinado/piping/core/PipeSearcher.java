package indi.shinado.piping.core;

import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.GhostActionPipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.search.FullSearchActionPipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import indi.shinado.piping.pipes.DisabledPipe;

/**
 * Finds the pipes whose searchable name matches the typed body, best match first, leaving out
 * the disabled ones (kept in the database).
 */
public class PipeSearcher {

    private final AbsPipeManager manager;
    /** "id:executable" of each disabled pipe, read from the database on first use. */
    private Set<String> disabled;

    PipeSearcher(AbsPipeManager manager) {
        this.manager = manager;
    }

    /**
     * Items of every base pipe matched against the body; a ghost action only when the whole name
     * is typed. A full-search pipe whose whole name is typed, followed by words, gives its own
     * items matched against those words.
     */
    public List<Pipe> search(Instruction instruction) {
        final Map<Pipe, Integer> scores = new HashMap<>();
        List<Pipe> found = new ArrayList<>();
        if (instruction.isBodyEmpty()) return found;
        String words = TextUtils.join("", instruction.params);
        for (BasePipe base : manager.getAllPipes()) {
            Collection<Pipe> items = base.getAll();
            String typed = instruction.body;
            if (base instanceof FullSearchActionPipe) {
                Pipe start = base.getDefaultPipe();
                boolean inside = !words.isEmpty() && start.getSearchableName().match(typed) == 3;
                items = inside ? base.getAll() : Collections.singletonList(start);
                if (inside) typed = words;
            }
            for (Pipe item : items) {
                int score = item.getSearchableName().match(typed);
                if (score == 0 || base instanceof GhostActionPipe && score < 3 || isDisabled(item)) continue;
                scores.put(item, score);
                found.add(item);
            }
        }
        Collections.sort(found, (a, b) -> scores.get(b) - scores.get(a));
        return found;
    }

    public void addDisable(Pipe pipe) {
        if (isDisabled(pipe)) return;
        new DisabledPipe(pipe).save();
        disabled.add(key(pipe.getId(), pipe.getExecutable()));
    }

    public void reenable(Pipe pipe) {
        new Delete().from(DisabledPipe.class).where("pipeId = ? AND executable = ?", pipe.getId(), pipe.getExecutable()).execute();
        if (disabled != null) disabled.remove(key(pipe.getId(), pipe.getExecutable()));
    }

    public List<DisabledPipe> getDisabled() {
        return new Select().from(DisabledPipe.class).execute();
    }

    private boolean isDisabled(Pipe pipe) {
        if (disabled == null) {
            disabled = new HashSet<>();
            for (DisabledPipe entry : getDisabled()) disabled.add(key(entry.pipeId, entry.executable));
        }
        return disabled.contains(key(pipe.getId(), pipe.getExecutable()));
    }

    private static String key(int id, String executable) {
        return id + ":" + executable;
    }
}
