/*
 * Removes every locally stored PipeEntity row and returns a message that lists their names, or
 * null when there were none.
 */
package com.talsavia.piping.home;

import android.util.Log;

import com.activeandroid.query.Select;

import indi.shinado.piping.pipes.entity.PipeEntity;

import java.util.List;

class PipeMigrateHelper {

    private void log(String msg){
        Log.d(getClass().getSimpleName(), msg);
    }

    String migrateLocalPipes(){
        List<PipeEntity> local = new Select().from(PipeEntity.class).execute();
        log("local size : " + local.size());
        if (local.isEmpty()) return null;

        // Fixed header text, then one name per line; each row is deleted right after its name is
        // added.
        StringBuilder sb = new StringBuilder("因为数据迁移，麻烦重新下载以下插件，谢谢: \n");
        for (PipeEntity pe : local){
            sb.append(pe.name).append("\n");
            pe.delete();
        }

        return sb.toString();
    }
}
