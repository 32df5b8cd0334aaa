/*
 * Extends the default pipe set with this app's built-in pipes, each built with a fixed integer
 * passed to its constructor, and then lets PipesLoaderHelper add more pipes to the same
 * collection. The contact pipe is added only when the "isContactEnabled" config flag is true, and
 * the flag defaults to off.
 */
package com.talsavia.piping.provider;

import android.content.Context;

import com.talsavia.piping.about.AboutPipe;
import com.talsavia.piping.admin.ConstantPipe;
import com.talsavia.piping.guide.AliasGuidePipe;
import com.talsavia.piping.guide.CustomizeGuidePipe;
import com.talsavia.piping.guide.FeedGuidePipe;
import com.talsavia.piping.guide.InstantRunGuidePipe;
import com.ss.aris.open.pipes.BasePipe;

import general.PipesLoaderHelper;

import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.core.DefaultPipesLoader;
import indi.shinado.piping.pipes.impl.action.ClearPipe;
import indi.shinado.piping.pipes.impl.action.CopyPipe;
import indi.shinado.piping.pipes.impl.action.NewHelpPipe;
import indi.shinado.piping.pipes.impl.action.configuration.ConfigDisplayPipe;
import indi.shinado.piping.pipes.impl.contacts.AppContactPipe;
import indi.shinado.piping.pipes.impl.widget.WidgetPipe;

import java.util.Collection;

public class PipesLoader extends DefaultPipesLoader {

    @Override
    protected Collection<BasePipe> loadFromLocal(Context context) {
        // The collection returned by the parent must accept add, because every pipe below is
        // appended to it rather than to a new collection.
        Collection<BasePipe> pipes = super.loadFromLocal(context);
        pipes.add(new CopyPipe(11));
        pipes.add(new ClearPipe(14));
        pipes.add(new NewHelpPipe(17));
        pipes.add(new WidgetPipe(24));
        pipes.add(new ConfigDisplayPipe(50));
        pipes.add(new ConstantPipe(34));
        pipes.add(new AliasGuidePipe(30));
        pipes.add(new FeedGuidePipe(31));
        pipes.add(new InstantRunGuidePipe(32));
        pipes.add(new CustomizeGuidePipe(33));
        pipes.add(new AboutPipe(35));
        PipesLoaderHelper.addPipes(pipes);
        // A fresh InternalConfigs is read on each call, so a change to the flag takes effect the
        // next time loadFromLocal runs.
        if(new InternalConfigs(context).getBoolean("isContactEnabled", false)){
            pipes.add(new AppContactPipe(23));
        }
        return pipes;
    }
}
