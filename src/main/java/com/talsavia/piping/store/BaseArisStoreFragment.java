/*
 * Loads store entities from the local database and from a remote "Pipe" query, passes each entity
 * to the subclass through onEntityLoaded, and ends each pass with onEntitiesLoaded. When the view
 * is created it runs loadLocal and then loadFromServer. Server loads run at most once per hour and
 * fetch only entities updated after the stored last update time, saving, updating or deleting
 * local rows as they go. The first non-empty pass also queries purchase history and SKUs once,
 * reporting them through onPurchased and onSkusLoaded. prefs and configs are assigned in
 * onViewCreated, so the loaders depend on that having run.
 */
package com.talsavia.piping.store;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;

import billing.BillManagerWrap;

import com.activeandroid.query.Select;
import com.talsavia.core.R;
import com.ss.common.base.BaseFragment;
import com.ss.common.util.CommonUtil;

import general.PlatformsHelper;

import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.SkuItem;
import indi.shinado.piping.bill.SkusQueryCallback;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.SaasFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseArisStoreFragment extends BaseFragment {

    protected SharedPreferences prefs;
    protected InternalConfigs configs;

    SparseArray<String> previews = new SparseArray<>();

    protected BillManagerWrap billManager = new BillManagerWrap();

    /**
     * Read once per instance. When it is false, each server entity is built and checked with
     * filtering turned on.
     */
    protected boolean isPlatformSupported = PlatformsHelper.isPlatformSupported();
    /**
     * Set before the query is issued, so purchases and SKUs are requested at most once per
     * fragment instance even when later passes bring more entities.
     */
    protected boolean purchaseHistoryLoaded = false;

    protected abstract void onPurchaseRestored(int count);

    protected abstract void onEntityLoaded(BaseEntity entity);

    protected abstract void onSkusLoaded(List<SkuItem> skuItems);

    /**
     * An empty pass is skipped, so purchases are first queried with the entities of the first
     * non-empty pass, whether local or from the server.
     */
    protected void onEntitiesLoaded(List<BaseEntity> newEntities, boolean fromServer){
        if(!shouldLoadData()) return;

        if(newEntities.isEmpty()) return;
        queryPurchases(newEntities);
    }

    protected abstract boolean isFetchBlocked();

    protected boolean shouldLoadData(){
        return true;
    }

    /**
     * The caller passes Date.getTime(), so the stored value is in milliseconds, which matches the
     * new Date(...) built from it in loadFromServer.
     */
    private void saveLastUpdateTime(long seconds){
        prefs.edit().putLong("lastUpdateTime", seconds).apply();
    }

    /**
     * For the sids registered in onViewCreated, a built-in preview drawable overrides the entity's
     * own preview; all other entities keep theirs.
     */
    private void addEntityWithPreview(BaseEntity entity){
        String preview = previews.get(entity.sid);
        if(preview != null) entity.preview = preview;
        onEntityLoaded(entity);
    }

    /**
     * Passes the purchased item's sid straight through to onPurchaseRestored.
     */
    public void onPurchased(int productId){
        onPurchaseRestored(productId);
    }

    public BillManagerWrap getBillManager() {
        return billManager;
    }

    private void queryPurchases(final List<BaseEntity> entities){
        if(!purchaseHistoryLoaded){
            purchaseHistoryLoaded = true;
            // Each purchase in the history is reported one at a time through onPurchased; a null
            // history or a null SKU list is ignored.
            billManager.queryPurchases(getActivity(), entities, isFetchBlocked(), new PurchaseHistoryCallback() {
                @Override
                public void onPurchasesQueried(List<PurchaseItem> history) {
                    if(history != null){
                        for(PurchaseItem item : history){
                            int sId = item.getSid();
                            onPurchased(sId);
                        }
                    }
                }
            }, new SkusQueryCallback() {
                @Override
                public void onSkusQueried(List<SkuItem> skuDetailsList) {
                    if (skuDetailsList != null) {
                        log("onSkuDetailsResponse "+skuDetailsList.size());
                        onSkusLoaded(skuDetailsList);
                    }
                }
            });
        }
    }

    /**
     * When the "v1252" key is present, it is removed and 0 is returned, so that one query asks for
     * everything updated after the epoch.
     */
    private long getLastUpdateTime(){
        InternalConfigs configs = new InternalConfigs(getContext());
        if(configs.contains("v1252")){
            configs.remove("v1252");
            return 0;
        }else{
            return prefs.getLong("lastUpdateTime", 0);
        }
    }

    protected void loadLocal(){
        // Returns only entities whose targetVersion is at or below the app's version code, newest
        // updatedAt first, and passes each one on before the closing onEntitiesLoaded.
        List<BaseEntity> entities = new Select().from(BaseEntity.class).where("targetVersion <= ?", CommonUtil.getVersionCode()).orderBy("updatedAt DESC").execute();
        log("local: "+entities.size());
        for(BaseEntity entity : entities){
            addEntityWithPreview(entity);
        }
        onEntitiesLoaded(entities, false);
    }

    protected void loadFromServer(){

        // Example: with the last stamp 30 minutes ago, the window is 1,800,000 ms, which is under
        // 3,600,000, so no query runs and an empty server pass is reported instead.
        long lastLoad = prefs.getLong("lastLoadFromServer", 0);
        long window = System.currentTimeMillis() - lastLoad;
        if(window > 1000 * 60 * 60 ){
            log("loadFromServer");

            // Stamped before the query runs; a failed query puts the earlier stamp back, so a retry
            // is not blocked.
            prefs.edit().putLong("lastLoadFromServer", System.currentTimeMillis()).apply();

            SaasFactory.getQuery(getContext(), "Pipe")
                    .greaterThan("updatedAt", new Date(getLastUpdateTime()))
                    .orderByDescending("updatedAt")
                    .find(new IFoundCallback() {

                        @Override
                        public void found(List<? extends ISObject> list) {
                            // Results that arrive once destroyed is set are dropped without
                            // touching the view.
                            if(destroyed) return;

                            List<BaseEntity> newEntities = new ArrayList<>();
                            log("found: "+list.size());

                            // The list is ordered by updatedAt descending, so the first object
                            // carries the newest time and becomes the lower bound of the next
                            // query. It is saved even if that entity is then skipped.
                            boolean isFirst = true;
                            for(ISObject object : list){
                                if(isFirst){
                                    isFirst = false;
                                    saveLastUpdateTime(object.getDate("updatedAt").getTime());
                                }

                                boolean filter = !isPlatformSupported;
                                BaseEntity entity = new BaseEntity(object, filter);
                                if(!entity.isLegal(filter)){
                                    log("not legal: "+entity.name);
                                    continue;
                                }
                                if(entity.enabled){
                                    // A null or negative id from save is handled as an existing
                                    // row and passed to update.
                                    Long id = entity.save();
                                    if(id == null || id < 0){
                                        log("update: "+entity.name+", "+entity.className);
                                        entity.update();
                                    }else{
                                        log("save: "+entity.name);
                                    }
                                    // Entities targeting a newer app version stay saved but are
                                    // not shown now; loadLocal's targetVersion filter includes
                                    // them once the version code is high enough.
                                    if(entity.targetVersion > CommonUtil.getVersionCode()){
                                        log("version wrong: "+entity.name);
                                        continue;
                                    }
                                    newEntities.add(entity);
                                    addEntityWithPreview(entity);
                                }else{
                                    log("not enabled: "+entity.name);
                                    entity.remove();
                                }
                            }

                            onEntitiesLoaded(newEntities, true);
                        }

                        @Override
                        public void onFailed() {
                            if(destroyed) return;
                            prefs.edit().putLong("lastLoadFromServer", lastLoad).apply();
                            // An empty server pass still runs, so subclasses can finish their load
                            // handling, such as stopping a spinner or posting pending work.
                            onEntitiesLoaded(new ArrayList<BaseEntity>(), true);
                            new AlertDialog.Builder(getContext()).setTitle(R.string.warning).setMessage(R.string.store_load_failed).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });

        }else{
            // Within the hour, an empty pass flagged as from the server is still reported, so
            // subclasses end their load handling the same way as after a query.
            onEntitiesLoaded(new ArrayList<BaseEntity>(), true);
            log("window too short");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bill manager when the view is torn down.
        billManager.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers local preview drawables for three theme sids; addEntityWithPreview applies
        // them.
        previews.put(5028, "drawable://" + R.drawable.preview_theme_5028);
        previews.put(5029, "drawable://" + R.drawable.preview_theme_5029);
        previews.put(5026, "drawable://" + R.drawable.preview_theme_5026);

        configs = new InternalConfigs(getContext());
        // Must be set before loadFromServer, which reads both stamps from these preferences.
        prefs = getContext().getSharedPreferences("stores", Context.MODE_PRIVATE);

        if(shouldLoadData()){
            loadLocal();
            loadFromServer();
        }
    }


}
