/*
 * Every way of reaching it (typed alone, with parameters, or fed input) ends in the same call
 * asking the console to open its widget picker. When the console does not implement IAppWidget,
 * nothing happens and no output is written.
 */
package indi.shinado.piping.pipes.impl.widget;

import com.ss.aris.open.console.functionality.IAppWidget;
import com.ss.aris.open.pipes.action.DefaultInputActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * "widget" lets the user pick the widget the console shows (on a console that hosts widgets).
 */
public class WidgetPipe extends DefaultInputActionPipe {

    public WidgetPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "$widget";
    }

    @Override
    protected boolean asOutput() {
        return false;
    }

    @Override
    public void onParamsEmpty(Pipe rs, OutputCallback callback) {
        if (getConsole() instanceof IAppWidget) ((IAppWidget) getConsole()).pickWidget();
    }

    @Override
    public void onParamsNotEmpty(Pipe rs, OutputCallback callback) {
        onParamsEmpty(rs, callback);
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        onParamsEmpty(rs, callback);
    }
}
