/*
 * Resolves a named constant, using the user input as the name. It checks the private "constants"
 * SharedPreferences first, and otherwise queries the "Constants" records whose "name" matches. A
 * remote hit is cached locally under the same name and then output. Running the pipe without input
 * only outputs "not applicable". Local reads and writes depend on setContext having supplied a
 * context.
 */
package com.talsavia.piping.admin;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.GhostActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.SaasFactory;

import java.util.List;

public final class ConstantPipe extends GhostActionPipe {

    /**
     * Set only in setContext, and null when that context was null.
     */
    private SharedPreferences preferences;

    public ConstantPipe(int id) {
        super(id);
    }

    /**
     * Used from the query callback so that it reads whatever preferences are current when the
     * results arrive.
     */
    public final SharedPreferences getPreferences() {
        return preferences;
    }

    @Override
    public void acceptInput(final Pipe displayPipe, final String userInput, Pipe.PreviousPipes previousPipes, final BasePipe.OutputCallback outputCallback) {
        String value = null;
        // The key is the raw user input, which is the same key written after a remote hit.
        if(preferences != null) value = preferences.getString(userInput, null);

        // not cached locally: look it up remotely and cache the result
        if(value == null)
            SaasFactory.getQuery(context, "Constants")
                .equalTo("name", userInput)
                .find(new IFoundCallback() {
                    @Override
                    public void found(List<? extends ISObject> results) {
                        // Only the first matching record counts, and empty or null results output
                        // "not found.".
                        if(results != null && !results.isEmpty()){
                            ISObject constant = results.get(0);

                            String value = constant.getString("value");

                            SharedPreferences preferences = getPreferences();
                            if(preferences != null){
                                SharedPreferences.Editor editor = preferences.edit();
                                if(editor != null){
                                    // apply writes in the background, so the next lookup of the
                                    // same name is served locally without a query.
                                    editor.putString(userInput, value).apply();
                                }
                            }

                            if(outputCallback != null){
                                outputCallback.onOutput(value);
                            }
                        }else{
                            if(outputCallback != null){
                                outputCallback.onOutput("not found.");
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        if(outputCallback != null){
                            // A failed query outputs "failed." and caches nothing, so the next
                            // call tries the remote lookup again.
                            outputCallback.onOutput("failed.");
                        }
                    }
                });
        else if(outputCallback != null) outputCallback.onOutput(value);
    }

    @Override
    protected void doExecute(Pipe displayPipe, BasePipe.OutputCallback outputCallback) {
        if(outputCallback != null) outputCallback.onOutput("not applicable");
    }

    @Override
    public String getDisplayName() {
        return "constant";
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);

        // Opens a private preferences file named "constants", or leaves the field null when there
        // is no context.
        preferences = context != null ? context.getSharedPreferences("constants", Context.MODE_PRIVATE) : null;
    }
}
