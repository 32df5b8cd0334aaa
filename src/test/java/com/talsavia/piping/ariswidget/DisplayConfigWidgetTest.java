/*
 * Drives the display panel widget against a proxy console that records each call. It clicks the
 * font row and the size button, then checks both the stored settings and the last call made on the
 * console.
 */
package com.talsavia.piping.ariswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.functionality.ITextAris;
import com.ss.aris.open.console.impl.DeviceConsole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import indi.shinado.piping.config.InternalConfigs;
import talsavia.indi.piping.R;

/**
 * The display panel (home widget "com.ss.aris.config.display") changes the console's font and
 * text size and keeps them in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayConfigWidgetTest {

    @Test
    public void fontRowCyclesAndSizePickerSetsTheSize() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        // A dynamic proxy implementing DeviceConsole and ITextAris. Every method only records its
        // name and returns null, so calling a method with a primitive return type would throw
        // NullPointerException.
        Console console = (Console) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceConsole.class, ITextAris.class}, (proxy, method, args) -> {
                    // Records the name plus the first argument, e.g. setTextSize(12f) becomes
                    // "setTextSize12.0". Calls without arguments record the name alone.
                    calls.add(method.getName() + (args == null ? "" : args[0]));
                    return null;
                });
        DisplayConfigWidget widget = new DisplayConfigWidget();
        widget.onCreate(app, console);
        View panel = widget.getView(new FrameLayout(app), "com.ss.aris.config.display://");
        // Reads the same settings the widget writes, so each click can be checked through it.
        InternalConfigs configs = new InternalConfigs(app);

        panel.findViewById(R.id.console_text_font).performClick();
        assertEquals("default", configs.getFont("console"));
        panel.findViewById(R.id.console_text_font).performClick();
        assertEquals("future", configs.getFont("console"));
        // Changing the font is expected to end with a setTypeface call on the console.
        assertTrue(calls.get(calls.size() - 1).startsWith("setTypeface"));

        // The size picker's right button is expected to set 12 both in the settings and on the
        // console.
        panel.findViewById(R.id.btn_right).performClick();
        assertEquals(12f, configs.getTextSize(), 0f);
        assertEquals("setTextSize12.0", calls.get(calls.size() - 1));
    }
}
