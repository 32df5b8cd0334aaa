package indi.shinado.piping.pipes.impl.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;

import java.net.URISyntaxException;
import java.util.Map;

/**
 * Shortcuts that apps asked to place: one item per name (executable: the intent as a URI);
 * running one starts its intent.
 */
public class ShortcutPipe extends BasePipe {

    public ShortcutPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "shortcut";
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("shortcuts", Context.MODE_PRIVATE);
    }

    /** Stores the shortcut; false when one with this name and intent is already there. */
    public boolean addShortcut(String name, Intent intent) {
        String uri = intent.toUri(0);
        if (uri.equals(store().getString(name, null))) return false;
        store().edit().putString(name, uri).apply();
        refresh();
        return true;
    }

    @Override
    public void refresh() {
        clearMap();
        for (Map.Entry<String, ?> shortcut : store().getAll().entrySet()) {
            putItemInMap(new Pipe(id, shortcut.getKey(), translator.getName(shortcut.getKey()), (String) shortcut.getValue()));
        }
    }

    @Override
    protected void execute(Pipe rs, OutputCallback callback) {
        try {
            context.startActivity(Intent.parseUri(rs.getExecutable(), 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (URISyntaxException e) {
            callback.onOutput(rs.getDisplayName() + " is broken.");
        }
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        execute(rs, callback);
    }
}
