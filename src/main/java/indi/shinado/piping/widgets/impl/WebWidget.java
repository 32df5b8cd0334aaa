/*
 * Shows a web page as a console widget through one WebView per instance. onCreate must run first,
 * because it builds the WebView that every other method uses. getView loads the value and returns
 * that same view on each call, and the lifecycle calls pass straight through to it.
 */
package indi.shinado.piping.widgets.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.widget.ArisWidget;
import com.ss.aris.open.widget.IResource;

/**
 * "admin.ss.web://URL": the web page at URL, shown in the console.
 */
public class WebWidget implements ArisWidget {

    private WebView webView;

    @Override
    public void onCreate(Context context, Console console) {
        webView = new WebView(context);
    }

    @Override
    public View getView(ViewGroup parent, String value) {
        PRI pri = PRI.parse(value);
        webView.loadUrl(pri == null ? value : pri.value);
        return webView;
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        webView.destroy();
    }

    @Override
    public void setResource(IResource resource) {
    }
}
