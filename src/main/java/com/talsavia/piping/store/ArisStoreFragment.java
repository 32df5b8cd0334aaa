/*
 * Builds the store screen from the entities the base fragment delivers, sorting each by type into
 * pipes and scripts, wallpapers, themes and banners. Until a section's child fragment exists, its
 * items are buffered in a list. At the end of each load pass, onEntitiesLoaded creates a fragment
 * for each non-empty buffer and adds it once, and after that new items go straight to that
 * fragment. Purchase values and SKU lists that arrive before any shopping card exists are kept as
 * pending runnables and posted after the next pass. Pull-to-refresh reloads from the server, and
 * an event bus apply event for a theme or wallpaper closes the activity.
 */
package com.talsavia.piping.store;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsavia.piping.store.banner.BannerFragment;
import com.talsavia.piping.store.banner.BannerItem;
import com.talsavia.piping.store.base.BaseShoppingCardFragment;
import com.talsavia.piping.store.pipes.PipesStoreFragment;
import com.talsavia.piping.store.theme.ApplyThemeEvent;
import com.talsavia.piping.store.theme.ThemeItem;
import com.talsavia.piping.store.theme.ThemeStoreFragment;
import com.talsavia.piping.store.wallpaper.WallpaperStoreFragment;

import general.analystics.Analystics;

import indi.shinado.piping.addons.wallpaper.ApplyWallpaperEvent;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.bill.SkuItem;
import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import talsavia.indi.piping.R;

public class ArisStoreFragment extends BaseArisStoreFragment {

    /**
     * These buffers are handed to each section's newInstance. Once that section's fragment exists,
     * this class no longer adds to them.
     */
    ArrayList<LiveWallpaperItem> wallpaperItems = new ArrayList<>();
    ArrayList<PayableDownloadable> pipeEntities = new ArrayList<>();
    ArrayList<ThemeItem> themeItems = new ArrayList<>();
    ArrayList<BannerItem> bannerItems = new ArrayList<>();

    private SwipeRefreshLayout swipeRefresh;

    private BannerFragment bannerFragment;

    private ThemeStoreFragment themeFragment;
    private PipesStoreFragment pipesFragment;
    private WallpaperStoreFragment wallpaperFragment;

    /**
     * These hold deliveries deferred until a shopping card exists; both are posted and cleared at
     * the end of onEntitiesLoaded.
     */
    private Runnable pendingSkusAction;
    private Runnable pendingCountAction;

    /**
     * Holds only the fragments added through addFragment that are BaseShoppingCardFragment; the
     * banner never joins this list.
     */
    private List<BaseShoppingCardFragment> shoppingCards = new ArrayList<BaseShoppingCardFragment>();

    /**
     * The banner replaces whatever is in its own container. Other sections are stacked in
     * R.id.container in the order they are added, which onEntitiesLoaded fixes as themes, pipes,
     * then wallpapers.
     */
    private void addFragment(Fragment fragment){
        if(fragment instanceof BannerFragment){
            getChildFragmentManager().beginTransaction().replace(R.id.container_banner, fragment).commit();
        }else {
            if(fragment instanceof BaseShoppingCardFragment){
                shoppingCards.add((BaseShoppingCardFragment) fragment);
            }
            getChildFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /**
     * Receives whatever onPurchaseRestored was given; from the base fragment that value is a
     * purchased item's sid.
     */
    private void updateCardsCount(int count){
        for(BaseShoppingCardFragment shoppingCardFragment : shoppingCards){
            shoppingCardFragment.setSelectedPosition(count);
        }
    }

    private void updateCardsSkus(List<SkuItem> skus){
        for(BaseShoppingCardFragment shoppingCardFragment : shoppingCards){
            shoppingCardFragment.setSkuItems(skus);
        }
    }

    @Override
    protected boolean isFetchBlocked() {
        return false;
    }

    @Override
    protected void onPurchaseRestored(final int count) {
        // With no cards yet, each call adds to the pending action, so every value is delivered.
        if(shoppingCards.size() == 0){
            // Chaining keeps every earlier value. For example, sids 7 then 9 arriving early
            // produce one runnable that applies 7 and then 9, in arrival order.
            final Runnable earlier = pendingCountAction;
            pendingCountAction = new Runnable() {
                @Override
                public void run() {
                    if(earlier != null) earlier.run();
                    updateCardsCount(count);
                }
            };
        }else{
            updateCardsCount(count);
        }
    }

    @Override
    protected void onEntityLoaded(BaseEntity entity) {
        // 2: pipe, 4: script
        if(entity.type == 2 || entity.type == 4){
            PayableDownloadable pipeEntity;
            if(entity.type == 2){
                pipeEntity = new PipeEntity(entity);
            }else{
                pipeEntity = new ScriptEntity(entity);
            }
            // Before the pipes section exists, items are buffered in arrival order. Afterwards
            // each goes to the section's top, so later items appear above earlier ones.
            if(pipesFragment == null){
                pipeEntities.add(pipeEntity);
            }else{
                pipesFragment.addItemToTop(pipeEntity);
            }
        }
        // wallpaper
        else if(entity.type == 3){
            LiveWallpaperItem wallpaperItem = new LiveWallpaperItem(entity);
            if(wallpaperFragment == null){
                wallpaperItems.add(wallpaperItem);
            }else{
                wallpaperFragment.addItemToTop(wallpaperItem);
            }
        }
        // theme
        else if(entity.type == 5){
            // Themes with a sid below 5023 are dropped and never reach the theme section.
            if(entity.sid < 5023) return;
            ThemeItem themeItem = new ThemeItem(entity);
            if(themeFragment == null){
                themeItems.add(themeItem);
            }else{
                // Once the theme section exists, later themes are added to its top.
                themeFragment.addItemToTop(themeItem);
            }
        }
        // banner
        else if(entity.type == 10){
            BannerItem bannerItem = new BannerItem(entity);
            // A disabled banner only removes a matching item from an existing banner section;
            // before that section exists, it is simply not buffered.
            if(entity.enabled){
                if(bannerFragment == null){
                    bannerItems.add(bannerItem);
                }else{
                    bannerFragment.addItem(bannerItem);
                }
            }else{
                if(bannerFragment != null){
                    bannerFragment.removeItem(bannerItem);
                }
            }
        }
    }

    @Override
    protected void onSkusLoaded(final List<SkuItem> skus) {
        // Unlike the purchase count, only the latest SKU list is kept, because each early call
        // replaces the pending runnable.
        if(shoppingCards.size() == 0){
            pendingSkusAction = new Runnable() {
                @Override
                public void run() {
                    updateCardsSkus(skus);
                }
            };
        }else{
            updateCardsSkus(skus);
        }
    }

    @Override
    protected void onEntitiesLoaded(List<BaseEntity> entities, boolean fromServer) {
        super.onEntitiesLoaded(entities, fromServer);

        // Only passes flagged as from the server stop the spinner. The local pass leaves it
        // running, because onCreateView turned it on.
        if(fromServer && swipeRefresh != null) swipeRefresh.setRefreshing(false);

        // Each section is created at most once, on the first pass where its buffer is non-empty;
        // the null check stops later passes from adding it again.
        if(!bannerItems.isEmpty() && bannerFragment == null){
            bannerFragment = BannerFragment.newInstance(bannerItems);
            addFragment(bannerFragment);
        }

        if(!themeItems.isEmpty() && themeFragment == null){
            themeFragment = ThemeStoreFragment.newInstance(themeItems);
            addFragment(themeFragment);
        }

        if(!pipeEntities.isEmpty() && pipesFragment == null){
            pipesFragment = PipesStoreFragment.newInstance(pipeEntities);
            addFragment(pipesFragment);
        }

        if(!wallpaperItems.isEmpty() && wallpaperFragment == null){
            wallpaperFragment = WallpaperStoreFragment.newInstance(wallpaperItems);
            addFragment(wallpaperFragment);
        }

        // Fragment commits are asynchronous, so the pending work is posted 500 ms later rather
        // than run now. The fields are cleared so that each runnable is posted only once.
        Handler handler = new Handler();

        if(pendingCountAction != null){
            handler.postDelayed(pendingCountAction, 500);
            pendingCountAction = null;
        }

        if(pendingSkusAction != null){
            handler.postDelayed(pendingSkusAction, 500);
            pendingSkusAction = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Analystics.logEvent(getContext(), "ArisStoreLaunch");
        // Registered here and unregistered in onDestroyView, so the apply subscriptions last only
        // while the view exists.
        EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.fragment_store, container, false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFromServer();
            }
        });
        // The spinner stays on until a server-flagged onEntitiesLoaded pass turns it off.
        swipeRefresh.setRefreshing(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onThemeApplyEvent(ApplyThemeEvent event){
        getActivity().finish();
    }

    @Subscribe
    public void onWallpaperApplyEvent(ApplyWallpaperEvent event){
        getActivity().finish();
    }


}
