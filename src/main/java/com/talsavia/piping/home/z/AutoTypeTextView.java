/*
 * Shows text as if it were being typed. typeText starts one background TypeThread, which cuts the
 * text into small chunks and posts each chunk as a Message to OutputHandler. OutputHandler runs on
 * the looper of the thread that built the view and hands each message to HandlerHelper.
 * HandlerHelper appends the chunk to the shared text field and calls setText. Line breaks, a full
 * replacement after an interruption, and the two callbacks all travel as messages in the same
 * queue, so they reach the view in the order the worker sent them.
 */
package com.talsavia.piping.home.z;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.common.util.CommonUtil;

import java.lang.ref.WeakReference;

public class AutoTypeTextView extends AppCompatTextView {

    public interface OnNewLineCallback {
        void onNewLine();
    }
    
    /**
     * Everything typed so far. HandlerHelper grows or replaces it on the handler's thread, and
     * typeText resets it to empty.
     */
    private CharSequence text = "";
    /**
     * Volatile because the worker sets it to null from its own thread while typeText reads it on
     * the caller's thread.
     */
    private volatile TypeThread typeThread = null;

    private HandlerHelper helper = new HandlerHelper();

    /**
     * The handler keeps only a weak reference, so queued messages do not hold the view strongly.
     * Once the view is collected, later messages are dropped.
     */
    private OutputHandler outputHandler = new OutputHandler(this);

    /**
     * Text view that auto adds text from different thread to the end
     * (with type effects)
     */
    public AutoTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void appendNewLine(){
        // Message codes: 5 is a line break, 6 appends obj, 4 replaces with obj, 7 and 8 run the
        // callback in obj.
        outputHandler.obtainMessage(5).sendToTarget();
    }

    private void appendText(CharSequence text){
        outputHandler.obtainMessage(6, text).sendToTarget();
    }

    private HandlerHelper getHandlerHelper() {
        return helper;
    }

    /**
     * Only one typing thread runs at a time. If one is still running, this call only clears the
     * accumulated text, and the new text is not typed.
     */
    public void typeText(CharSequence text, OnMessageDisplayedCallback callback, TypingOption option, OnNewLineCallback newLineCallback){
        this.text = "";
        Log.d("AutoTypeTextView", "type: " + text);
        if (typeThread == null){
            typeThread = new TypeThread(text, callback, option, newLineCallback);
            typeThread.start();
        }
    }

    public void typeText(String text){
        // Uses default typing options and no callbacks.
        typeText(text, null, new TypingOption(), null);
    }

    private static class OutputHandler extends Handler {

        private WeakReference<AutoTypeTextView> viewRef;

        OutputHandler(AutoTypeTextView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final AutoTypeTextView v = viewRef.get();
            if (v != null) {
                // Reached only while the view is alive, so HandlerHelper always has a target.
                HandlerHelper helper = v.getHandlerHelper();
                // Codes not listed here are ignored.
                switch (msg.what) {
                    case 5:
                        helper.appendNewLine();
                        break;

                    case 6:
                        helper.appendText((CharSequence) msg.obj);
                        break;

                    case 4:
                        helper.replaceText((CharSequence) msg.obj);
                        break;

                    case 7:
                        ((OnMessageDisplayedCallback) msg.obj).onMessageDisplayed();
                        break;

                    case 8:
                        ((OnNewLineCallback) msg.obj).onNewLine();
                        break;
                }
            }

        }
    }

    /**
     * Inner class so it can change the outer text field and call setText. It is called only from
     * handleMessage, so all view updates happen on the handler's thread.
     */
    private class HandlerHelper {

        private void appendNewLine(){
            // Each line break adds "\r\n" to the accumulated text.
            text = TextUtils.concat(text,"\r\n");
            setText(text);
        }

        private void appendText(CharSequence text){
            // The parameter hides the field, so the outer field is named in full.
            AutoTypeTextView.this.text = TextUtils.concat(AutoTypeTextView.this.text, text);
            setText(AutoTypeTextView.this.text);
        }

        private void replaceText(CharSequence text) {
            // Used after an interrupted run, so the view still ends up showing the whole text.
            AutoTypeTextView.this.text = text;
            setText(AutoTypeTextView.this.text);
        }

    }

    private class TypeThread extends Thread {

        private String text;
        private OnNewLineCallback newLineCallback;
        private TypingOption option;
        private OnMessageDisplayedCallback callback;

        TypeThread(CharSequence text, OnMessageDisplayedCallback callback,
                   TypingOption option, OnNewLineCallback newLineCallback){
            // toString keeps only the characters, so spans on a Spanned input are not carried into
            // the typed output.
            this.text = text.toString();
            this.callback = callback;
            this.newLineCallback = newLineCallback;
            this.option = option;
        }

        /**
         * have span compatibility
         * @param ss text
         * @param option option
         * @param finishWithNewLine finish with a line break
         * @return true normally finished
         */
        private boolean typeSpanned(Spanned ss, TypingOption option, boolean finishWithNewLine) {
            Log.d("AutoTypeTextView", "typeText: " + ss.toString());
            int i = 0;
            while (i < ss.length()) {
                // Chunk size comes from CommonUtil.getRandomInt(2, 1). The last chunk is clamped to
                // the end, e.g. length 5 with sizes 2,2,2 gives "ab","cd","e".
                int range = CommonUtil.getRandomInt(2, 1);
                String chunk = i + range >= ss.length() ?
                        TextUtils.substring(ss, i, ss.length()) :
                        TextUtils.substring(ss, i, i + range);
                Log.d("AutoTypeTextView", "append: " + chunk);
                appendText(chunk);
                try {
                    Thread.sleep(option.speed);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    return false;
                }
                // May step past the end on the last chunk, which simply ends the loop.
                i += range;
            }

            // In appendString mode no line break is added after a sequence.
            if (finishWithNewLine && !option.appendString) appendNewLine();
            return true;
        }

        @Override
        public void run() {
            Log.d("AutoTypeTextView", "run: " + text);
            if (text != null) {
                try {
                    // An interruption during the start delay is only logged, and typing still goes
                    // ahead.
                    Thread.sleep(option.delayOnStart);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                boolean sequenceCompleted = false;
                // appendString types the whole string as one sequence, so any "\n" in it is typed
                // as an ordinary character.
                if (option.appendString) {
                    sequenceCompleted = typeSpanned(new SpannedString(text), option, false);
                } else {
                    if (text.contains("\n")) {

                        // Example: "a\nb" splits into "a","b". The ++j test gives "a" a trailing
                        // break and "b" none. split also drops trailing empty strings, so breaks
                        // at the very end are not typed.
                        String[] texts = text.split("\n");
                        for(int j = 0; j < texts.length;){
                            String s = texts[j];
                            sequenceCompleted = typeSpanned(new SpannedString(s), option, ++j != texts.length);

                            try {
                                // The pause and the per-line callback come after every part, the
                                // last one included.
                                Thread.sleep(option.delayOnNewLine);
                                if (newLineCallback != null){
                                    outputHandler.obtainMessage(8, newLineCallback).sendToTarget();
                                }
                            } catch (InterruptedException e) {
                                // An interruption here stops the remaining lines.
                                sequenceCompleted = false;
                                e.printStackTrace();
                                break;
                            }

                        }
                    } else {
                        sequenceCompleted = typeSpanned(new SpannedString(text), option, false);
                    }
                }

                // Only the last typeSpanned result is checked. If it was cut short, code 4 shows
                // the full original text in place of the partial text.
                if (!sequenceCompleted){
                    outputHandler.obtainMessage(4, text).sendToTarget();
                }

                // Cleared before the finish callback is posted, so a typeText call made from that
                // callback starts a fresh thread.
                typeThread = null;

                if (callback != null){
                    try {
                        Thread.sleep(option.delayOnFinish);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    outputHandler.obtainMessage(7, callback).sendToTarget();
                }
            }
        }

    }
}
