/*
 * Checks for newer versions of installed pipes and downloads them. checkUpdates queries the cloud
 * Pipe table, filtered to zh or en by region unless all languages are shown. The callback keeps
 * pipes that the running app version supports and that have a real name. Each of these whose
 * server id is found locally with a lower versionCode is passed to PipeDownloader. Pipes not
 * installed locally are skipped, and a failed query does nothing.
 */
package com.talsavia.piping.store.pipes;

import android.content.Context;
import android.util.Log;

import com.ss.aris.open.util.VersionUtils;
import com.ss.common.util.CommonUtil;

import general.PlatformsHelper;
import general.analystics.Analystics;

import indi.shinado.piping.pipes.PipeDownloader;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.entity.PipesDAO;
import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISQuery;
import indi.shinado.piping.saas.SaasFactory;

import java.util.ArrayList;
import java.util.List;

public class PipeUpdateHelper{

    private Context context;

    public PipeUpdateHelper(Context context) {
        this.context = context;
    }

    private void updatePipe(PipeEntity pipe){
        log("doUpdate: "+ pipe.name);
        Analystics.logEvent(context, "Update", pipe.name);

        PipeDownloader.download(pipe);
    }

    private void log(String msg){
        Log.d("updateCheck", msg);
    }

    private void checkForUpdates(List<PipeEntity> pipes){
        log("onPipesLoaded: "+pipes.size());
        if (!pipes.isEmpty()){
            for (PipeEntity cloud: pipes){
                PipeEntity local = PipesDAO.getPipe(cloud.sid);
                if (local !=null){
                    log("local: " + local.name);
                    log("version: " + cloud.versionCode + "-" + local.versionCode);
                    if (cloud.versionCode > local.versionCode){
                        // The cloud entity, not the local one, is downloaded, so the newer
                        // version's data drives the fetch.
                        updatePipe(cloud);
                    }
                }
            }
        }
    }

    private void fetchPipesFromCloud(){
        ISQuery query = SaasFactory.getQuery(context, "Pipe");
        if (!PlatformsHelper.showAllLanguages()) {
            query.equalTo("language", VersionUtils.isChina()?"zh":"en");
        }
        query.find(new IFoundCallback() {
            @Override
            public void found(List<? extends ISObject> results) {
                int version = CommonUtil.getVersionCode();
                List<PipeEntity> list = new ArrayList<>();
                for (ISObject object: results){
                    PipeEntity pipe = new PipeEntity(object);
                    // A pipe passes when its targetVersion is at most the app's version code
                    // (target 40 with app 42 passes) and its trimmed name is non-null, not blank
                    // and not the text "null".
                    if (pipe.targetVersion <= version
                            && pipe.name!=null && !pipe.name.trim().isEmpty()
                            && !"null".equals(pipe.name.trim())) {
                        list.add(pipe);
                    }
                }
                checkForUpdates(list);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    public void checkUpdates(){
        fetchPipesFromCloud();
    }

}
