package com.talsavia.piping.home.effect;

import android.app.Activity;

import com.ss.aris.open.pipes.entity.Pipe;

import java.util.Collection;

/**
 * How new results appear in the result bar.
 */
public interface IResultDisplayEffect {

    void apply(Activity activity, Collection<Pipe> results);
}
