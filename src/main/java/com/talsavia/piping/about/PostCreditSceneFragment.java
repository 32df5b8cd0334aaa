/*
 * Shows the end-credit screen: it fades the icon in over 1.6 seconds, and once the fade ends it
 * types "Coming soon..." into the AutoTypeTextView. Views are found through a lazy cache keyed by
 * resource id. The cache is cleared when the view is destroyed, so references from an old view
 * hierarchy are never returned.
 */
package com.talsavia.piping.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.talsavia.piping.home.z.AutoTypeTextView;
import com.ss.common.base.BaseFragment;

import java.util.HashMap;

import talsavia.indi.piping.R;

public final class PostCreditSceneFragment extends BaseFragment {
    /**
     * Created on the first lookup, and holds only views from the current view hierarchy.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Returns the cached view, or finds it under the root view and caches it. If the fragment has
     * no view yet, it returns null and caches nothing. A null result from findViewById is stored,
     * but it reads as a miss, so the next call searches again.
     */
    public View findCachedView(int viewResId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(viewResId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                view = null;
            } else {
                view = root.findViewById(viewResId);
                this.viewCache.put(viewResId, view);
            }
        }
        return view;
    }

    public void clearViews() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null inflater produces no view.
        return inflater == null ? null : inflater.inflate(R.layout.fragment_end_credit_scene, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied here so that the next view hierarchy starts with a fresh cache.
        this.clearViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1600L);
        this.findCachedView(R.id.berris_icon).startAnimation(anim);
        // When the fade ends, the text view is looked up through the cache and starts typing.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ((AutoTypeTextView)findCachedView(R.id.berris_text)).typeText("Coming soon...");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }
}
