/*
 * Chained after an app, contact or pipe, this pipe adds that item to the searcher's disabled set.
 * It then prints a note pointing to the enable command. It accepts a pipe rather than text on
 * connect and produces no output of its own. Used with no parameters, it prints its help text
 * instead.
 */
package indi.ss.pipes.disable;

import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.DefaultInputActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.interfaces.Helpable;
import com.ss.aris.open.util.VersionUtils;

import indi.shinado.piping.core.AbsPipeManager;

public class DisablePipe extends DefaultInputActionPipe implements Helpable {

    public DisablePipe(int id) {
        super(id);
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, BasePipe.OutputCallback callback) {
        // The pipe to disable is the previous pipe in the chain, not the rs argument.
        Pipe target = previous.get();

        // Assumes the pipe manager is an AbsPipeManager; any other type throws ClassCastException
        // here.
        AbsPipeManager manager = (AbsPipeManager) getPipeManager();
        manager.getSearcher().addDisable(target);

        // The note goes to the console as input text, with the enable command coloured in the
        // markup.
        getConsole().input(target.getDisplayName() + " has been disabled. Please use <font color='#C8504A'>enable</font> to re-enable. ");
        // Only a DeviceConsole is also given the name "enable" through notifyByName; other
        // consoles get just the text.
        if (getConsole() instanceof DeviceConsole){
            ((DeviceConsole)getConsole()).notifyByName("enable");
        }
    }

    @Override
    protected boolean asOutput() {
        return false;
    }

    @Override
    protected int getAcceptTypeOnConnect() {
        return ACCEPT_PIPE;
    }

    @Override
    public String getDisplayName() {
        return "$disable";
    }

    @Override
    public String getHelp() {
        // Returns a localized variant when VersionUtils.isChina() is true, otherwise the English
        // text.
        return VersionUtils.isChina() ? "使用<app/联系人/插件>.disable 来禁止搜索到某个app或联系人。" :
                "Use <item>.disable to disable apps/contacts/pipes from showing up when searching. ";
    }

    @Override
    public void onParamsEmpty(Pipe pipe, BasePipe.OutputCallback callback) {
        // With no parameters the pipe disables nothing and only outputs its help.
        callback.onOutput(getHelp());
    }

    /**
     * Parameters are ignored; nothing is disabled or printed.
     */
    @Override
    public void onParamsNotEmpty(Pipe pipe, BasePipe.OutputCallback callback) {

    }
}
