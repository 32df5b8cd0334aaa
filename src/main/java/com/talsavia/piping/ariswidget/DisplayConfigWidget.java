/*
 * Builds a settings panel for console display: text colours for the base, app, contact and pipe
 * types, fonts for console and result text, and text size. onCreate must run before getView,
 * because it sets the context, the console, configs and the font list that getView and the
 * listeners use. getView inflates the panel, fills each value view from InternalConfigs and wires
 * every row to one shared click listener that dispatches by view id. Colour rows open the
 * console's colour selector and echo the chosen colour as hex text. Font rows cycle through the
 * fonts array, store the choice in configs and load the matching .ttf asset.
 */
package com.talsavia.piping.ariswidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsavia.piping.ariswidget.config.BaseConfigWidget;
import com.talsavia.piping.view.BoundaryView;
import com.talsavia.piping.view.NumberPicker;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.functionality.ITextAris;
import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.pipes.pri.PRI;

import indi.shinado.piping.config.InternalConfigs;

import java.util.Arrays;
import java.util.List;

import talsavia.indi.piping.R;

@SuppressLint("SetTextI18n")
public class DisplayConfigWidget extends BaseConfigWidget {

    private Context context;
    private Console console;
    private ITextAris textAris;
    private InternalConfigs configs;

    private TextView baseColorView;
    private TextView appColorView;
    private TextView contactColorView;
    private TextView pipeColorView;
    private TextView consoleFontView;
    private TextView resultFontView;
    private View rootView;
    private List<String> options;

    private String toHexColor(int color){
        // Masks off the alpha byte and pads to six hex digits. For example, 0xFF336699 gives
        // "#336699", and 0x000000FF gives "#0000FF".
        return String.format("#%06X", 0xffffff & color);
    }

    // cycles to the font after the given one
    private String nextOption(String old){
        // An unknown name gives indexOf -1, which wraps to index 0, the first font. With 3 fonts,
        // index 2 wraps to 0. options must hold at least one name, because a size of 0 makes the
        // modulo throw.
        int i = options.indexOf(old);
        i = (i+1) % options.size();
        return options.get(i);
    }

    private void bindViews(View root) {
        baseColorView = root.findViewById(R.id.base_text_color_value);
        appColorView = root.findViewById(R.id.app_text_color_value);
        contactColorView = root.findViewById(R.id.contact_text_color_value);
        pipeColorView = root.findViewById(R.id.pipe_text_color_value);
        consoleFontView = root.findViewById(R.id.console_text_font_value);
        resultFontView = root.findViewById(R.id.result_text_font_value);

        // All eight rows share one listener, which picks its action from the tapped view's id.
        root.findViewById(R.id.base_text_color).setOnClickListener(clickListener);
        root.findViewById(R.id.app_text_color).setOnClickListener(clickListener);
        root.findViewById(R.id.contact_text_color).setOnClickListener(clickListener);
        root.findViewById(R.id.pipe_text_color).setOnClickListener(clickListener);
        root.findViewById(R.id.console_text_font).setOnClickListener(clickListener);
        root.findViewById(R.id.result_text_font ).setOnClickListener(clickListener);
        root.findViewById(R.id.console_style).setOnClickListener(clickListener);
        root.findViewById(R.id.console_padding).setOnClickListener(clickListener);

        // Each value view starts from the stored setting; the colour values are shown in their own
        // colour by setColorText.
        consoleFontView.setText(configs.getFont("console"));
        resultFontView.setText(configs.getFont("result"));
        setColorText(baseColorView, configs.getTextColor());
        setColorText(appColorView, configs.getColor(ITextAris.ColorType.APP));
        setColorText(contactColorView, configs.getColor(ITextAris.ColorType.CONTACT));
        setColorText(pipeColorView, configs.getColor(ITextAris.ColorType.PIPE));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Typeface tf = null;
            switch (v.getId()){
                case R.id.base_text_color:
                    // Only the base colour also recolours the panel through applyColor, because
                    // the panel is drawn in the base text colour.
                    textAris.selectTextColor(ITextAris.ColorType.BASE, new ITextAris.OnTextColorSelectListener() {
                        @Override
                        public void onTextColorSelected(int color) {
                            setColorText(baseColorView, color);
                            applyColor(rootView, color);
                        }
                    });
                    break;
                case R.id.app_text_color:
                    textAris.selectTextColor(ITextAris.ColorType.APP, new ITextAris.OnTextColorSelectListener() {
                        @Override
                        public void onTextColorSelected(int color) {
                            setColorText(appColorView, color);
                        }
                    });
                    break;
                case R.id.contact_text_color:
                    textAris.selectTextColor(ITextAris.ColorType.CONTACT, new ITextAris.OnTextColorSelectListener() {
                        @Override
                        public void onTextColorSelected(int color) {
                            setColorText(contactColorView, color);
                        }
                    });
                    break;
                case R.id.pipe_text_color:
                    textAris.selectTextColor(ITextAris.ColorType.PIPE, new ITextAris.OnTextColorSelectListener() {
                        @Override
                        public void onTextColorSelected(int color) {
                            setColorText(pipeColorView, color);
                        }
                    });
                    break;
                case R.id.console_text_font:
                    // Reads the stored console font, advances to the next one, stores it and shows
                    // its name.
                    String consoleOption = nextOption(configs.getFont("console"));
                    configs.setFont("console", consoleOption);
                    consoleFontView.setText(consoleOption);
                    try {
                        // The asset file name is the font name plus ".ttf". Any failure, such as a
                        // missing asset, falls back to Typeface.DEFAULT.
                        tf = Typeface.createFromAsset(context.getAssets(), consoleOption + ".ttf");
                    } catch (Exception e) {
                        e.printStackTrace();
                        tf = Typeface.DEFAULT;
                    }

                    // The console font also restyles this panel, matching how getView applies the
                    // console's typeface.
                    applyTypeface(rootView, tf);
                    textAris.setTypeface(tf);
                    break;
                case R.id.result_text_font:
                    String resultOption = nextOption(configs.getFont("result"));
                    configs.setFont("result", resultOption);
                    resultFontView.setText(resultOption);
                    try {
                        tf = Typeface.createFromAsset(context.getAssets(), resultOption + ".ttf");
                    } catch (Exception e) {
                        e.printStackTrace();
                        tf = Typeface.DEFAULT;
                    }

                    // The result font goes only to the console's result text; the panel keeps its
                    // typeface.
                    textAris.setResultTypeface(tf);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets both the hex text and its colour, so each value reads in the colour it names.
     */
    private void setColorText(TextView tv, int color){
        tv.setText(toHexColor(color));
        tv.setTextColor(color);
    }

    private void bindTextSizePicker(NumberPicker picker, int color){
        // The picker covers 5 to 30, starting at the stored size truncated to int, for example
        // 14.7 becomes 14. Each selection is stored and applied to the console at once.
        picker.setup(5, 30, (int)configs.getTextSize(), new NumberPicker.OnNumberSelectListener() {
            @Override
            public void onNumberSelected(int selected) {
                configs.setTextSize(selected);
                textAris.setTextSize(selected);
            }
        });

        // The picker is drawn in the panel's base text colour.
        picker.setTextColor(color);
    }

    @Override
    public View getView(ViewGroup container, PRI pri) {
        // Each call replaces rootView, so the listeners act on the views from the latest call.
        rootView = LayoutInflater.from(context).inflate(R.layout.config_widget_display, container, false);
        // The stored base text colour tints the boundary, the panel and the size picker.
        final int primary = configs.getTextColor();
        BoundaryView boundaryView = rootView.findViewById(R.id.boundary);
        boundaryView.setBoundaryColor(primary);

        applyColor(rootView, primary);

        // bindViews runs after applyColor, so setColorText sets each value view's colour last.
        bindViews(rootView);
        bindTextSizePicker(rootView.findViewById(R.id.text_size_value), primary);

        // Requires the console to be a DeviceConsole; the panel takes the console's current
        // typeface.
        Typeface tf = ((DeviceConsole)console).getTypeface();

        applyTypeface(rootView, tf);

        return rootView;
    }

    @Override
    public void onCreate(Context context, Console console) {
        super.onCreate(context, console);
        this.context = context;
        this.console = console;
        // The console must also implement ITextAris, or this cast throws.
        this.textAris = (ITextAris)console;
        configs = new InternalConfigs(context);

        // The fonts string array supplies the names that nextOption cycles through, in their
        // listed order.
        options = Arrays.asList(context.getResources().getStringArray(R.array.fonts));
    }
}
