/*
 * Applies configuration changes sent to the console, either one item or a whole JSON theme, by
 * handing them to ConfigurationHelper together with this pipe's InternalConfigs and console. With
 * no parameters it prints the configs, or opens the terminal screen when output goes to the
 * console. Input is acted on only when it arrives through the console callback. Input through any
 * other callback is ignored.
 */
package indi.shinado.piping.pipes.impl.action.configuration;

import android.content.Context;

import com.talsavia.core.R;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.DefaultInputActionPipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.impl.interfaces.Configable;
import com.ss.aris.open.pipes.impl.interfaces.Helpable;
import com.ss.aris.open.pipes.pri.PRI;

import indi.shinado.piping.abstraction.TerminalHelper;
import indi.shinado.piping.config.InternalConfigs;

public class ConfiguratePipe extends DefaultInputActionPipe implements Helpable {

    /**
     * Created in setContext and null until then, so setContext must run before any method that
     * reads or writes settings.
     */
    private InternalConfigs configs;

    public ConfiguratePipe(int id) {
        super(id);
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        configs = new InternalConfigs(context);
    }

    @Override
    public String getHelp() {
        return new PRI("admin.ss.web", "http://docs.example/guide/2017/07/25/config/").toString();
    }

    @Override
    protected boolean acceptable(Pipe sender) {
        return sender instanceof Configable || sender.getId() == 3 || sender.getId() == 11;
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return R.drawable.ic_config;
    }

    private void applyConfig(String id, String configString, OnConfigSetListener listener) {
        ConfigurationHelper.applyConfigItem(id, configString, getConsole(), configs, listener);
    }

    @Override
    public String getDisplayName() {
        return "config";
    }

    @Override
    public SearchableName getSearchable() {
        return new SearchableName("config");
    }

    @Override
    public void onParamsEmpty(Pipe sender, BasePipe.OutputCallback callback) {
        // Output headed anywhere other than the console, such as a following pipe, receives
        // configs.toString(). On the console the pipe launches the terminal screen with argument 1
        // instead.
        if (callback != getConsoleCallback()) {
            callback.onOutput(configs.toString());
        } else {
            TerminalHelper.launch(context, 1);
        }
    }

    @Override
    public void onParamsNotEmpty(Pipe sender, BasePipe.OutputCallback callback) {
    }

    @Override
    public void acceptInput(Pipe sender, String input, Pipe.PreviousPipes previous, BasePipe.OutputCallback callback) {
        if (callback == getConsoleCallback()) {
            final Instruction instruction = sender.getInstruction();
            // With a parameter, params[0] names the item and the whole input is its value: item
            // "a" with input "18" sets the text size to 18. With no parameter, the input is read
            // as a JSON theme.
            if (instruction != null && instruction.params != null && instruction.params.length != 0) {
                // The listener is null, so a single item reports to nobody and no theme event is
                // posted.
                applyConfig(instruction.params[0], input, null);
            } else {
                ConfigurationHelper.applyConfigJson(input, getConsole(), configs);
            }
        }
    }

    /**
     * Called once for each applied item with its outcome. applyConfigJson counts these calls to
     * tell when a whole theme has been applied.
     */
    interface OnConfigSetListener {
        void onApplied(boolean successful);
    }
}
