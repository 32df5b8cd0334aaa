package indi.shinado.piping.pipes.impl.action.text;

import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.pri.PRI;
import com.talsavia.piping.instantrun.InstantRunChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import indi.shinado.piping.pipes.utils.WebsiteUtil;

/**
 * Instant run: for any typed text, the entries selected on the instant-run screen, in their saved
 * order. Running one runs its executable with the typed text: a search address
 * ("pipe://id=3/exe=<address>") opens with the text appended, "String" (executable "") passes the
 * text on, another script hands the text to the item it names.
 */
public class TextPipe extends BasePipe {

    /** Matches any typed text, with a score below every name match, so the entries follow them. */
    private static final SearchableName ANY_TEXT = new SearchableName() {
        @Override
        public int match(String input) {
            return -1;
        }
    };

    public TextPipe(int id) {
        super(id);
        EventBus.getDefault().register(this);
    }

    @Override
    public String getDisplayName() {
        return "text";
    }

    @Override
    public void refresh() {
        clearMap();
        for (InstantEntity entity : new Select().from(InstantEntity.class).orderBy("cIndex").<InstantEntity>execute()) {
            putItemInMap(new Pipe(id, entity.name, ANY_TEXT, entity.executable));
        }
    }

    @Subscribe
    public void onInstantRunChange(InstantRunChangeEvent event) {
        refresh();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void execute(Pipe rs, OutputCallback callback) {
        Instruction typed = rs.getInstruction();
        run(rs, (typed.body + " " + TextUtils.join(" ", typed.params)).trim(), callback);
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        run(rs, input, callback);
    }

    private void run(Pipe rs, String text, OutputCallback callback) {
        PRI pri = PRI.parse(rs.getExecutable());
        if (pri == null) {
            callback.onOutput(text);
        } else if (pri.getId() == id) {
            WebsiteUtil.open(context, pri.getExecutable() + text);
        } else {
            Pipe item = getPipeManager().getPipeByScript(rs.getExecutable());
            if (item == null) {
                callback.onOutput(rs.getDisplayName() + " is not available.");
                return;
            }
            item = new Pipe(item);
            item.setPrevious(rs);
            item.getBasePipe().acceptInput(item, text, item.getPrevious(), callback);
        }
    }
}
