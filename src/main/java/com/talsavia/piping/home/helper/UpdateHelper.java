/*
 * Runs one-time data migrations. Each step checks a key through InternalConfigs and marks it done
 * before doing the work, so a step that throws is not tried again. The work itself deletes or adds
 * database rows with ActiveAndroid queries, or removes pipes through the pipe manager. setup()
 * moves files out of the legacy directory when storage write permission is granted. onStarted()
 * removes pipes, so the manager's base pipes must already be loaded. init() adjusts history
 * settings, instant entries, scripts, the icon pack and widgets.
 */
package com.talsavia.piping.home.helper;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.configs.Configurations;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.util.IntentUtil;
import com.ss.aris.open.util.VersionUtils;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.icons.IconPackItem;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.core.PipeManager;
import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import indi.shinado.piping.pipes.impl.manage.ScriptConvertor;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;
import indi.shinado.piping.pipes.impl.manage.ScriptEntityLegacy;
import indi.shinado.piping.widgets.WidgetItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import talsavia.indi.piping.R;

public class UpdateHelper {
    private Context context;
    private InternalConfigs configs;
    private AbsPipeManager pipeManager;
    /**
     * Read once in the constructor, before configureHistory() turns the setting off, so later
     * steps of the same instance still see the value it had at creation.
     */
    private boolean hasHistory = false;

    public UpdateHelper(Context context, InternalConfigs configs, AbsPipeManager pipeManager){
        this.context = context;
        this.configs = configs;
        this.pipeManager = pipeManager;
        hasHistory = configs.isHistoryEnabled();
    }

    /**
     * The key is marked done even when permission is missing, so the move is tried at most once. A
     * copy error is only printed, and with permission granted the background path is rewritten
     * whether or not the copy succeeded.
     */
    public static void setup(Context context){
        InternalConfigs configs = new InternalConfigs(context);
        if (configs.needsMigration("doFilesImmigrant")){
            configs.markDone("doFilesImmigrant");

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                File older = new File(GlobalDefs.LEGACY_DIR);
                if (older.exists()){
                    File newRoot = context.getFilesDir();

                    try {
                        copyRecursive(older, newRoot);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String bgPath = configs.getBackgroundPath();
                if (!bgPath.isEmpty()){
                    // Swaps the legacy directory prefix for the root directory; a path of
                    // LEGACY_DIR + "/bg.png" becomes getRootDir() + "/bg.png".
                    configs.setBackgroundPath(bgPath.replace(GlobalDefs.LEGACY_DIR, GlobalDefs.getRootDir()));
                }
            }
        }
    }

    /**
     * Null pipes are skipped; the cast requires pipeManager to be a PipeManager at run time.
     */
    private void removePipe(Pipe pipe) {
        if (pipe != null) {
            ((PipeManager) pipeManager).removePipe(pipe);
        }
    }

    /** The default pipe of the base pipe with this id, if that base pipe is loaded. */
    private void removeDefaultPipe(int id) {
        BasePipe pipe = pipeManager.getBasePipeById(id);
        if (pipe != null) {
            removePipe(pipe.getDefaultPipe());
        }
    }

    /**
     * Mirrors the source tree under target: LEGACY_DIR/a/b.txt ends up as filesDir/a/b.txt. Each
     * file is deleted after its bytes are written, so files are moved, while source directories
     * are left in place.
     */
    private static void copyRecursive(File src, File target) throws IOException {
        Log.d("UpdateHelper", "copy: " + src.getAbsolutePath() + "->\n" + target.getAbsolutePath());

        // For a plain file, missing parent directories are created first so the output stream can
        // open.
        if (!src.isDirectory()){
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                if (!parent.mkdirs()) {
                    throw new IOException("Cannot create dir " + parent.getAbsolutePath());
                }
            }

            // Both streams are closed when the copy ends, also when a read or write throws.
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[1024];
                int len;
                // read() returns -1 at end of file, which ends the loop; each pass writes only the
                // len bytes just read, not the whole buffer.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            // Reached only when the try block finished without an exception, so a failed copy
            // leaves the source file where it was.
            src.delete();
        } else {
            // create dir
            if (!target.exists() && !target.mkdirs()){
                throw new IOException("Cannot create dir " + target.getAbsolutePath());
            }

            for (String s: src.list()){
                File srcFile = new File(src, s);
                File targetFile = new File(target, s);

                copyRecursive(srcFile, targetFile);
            }
        }
    }

    /**
     * Converts each old-format script row into a new ScriptEntity and saves it; the old rows are
     * kept.
     */
    private void migrateScripts() {
        if (configs.needsUpdate("v1254")){
            configs.markDone("v1254");

            List<ScriptEntityLegacy> pipes = new Select().from(ScriptEntityLegacy.class).execute();
            for (ScriptEntityLegacy pipe : pipes){
                ScriptEntity scriptEntity = new ScriptEntity(pipe);
                scriptEntity.save();
            }
        }
    }

    private void deleteOldEntities() {
        if (configs.needsUpdate("v1214")) {
            configs.markDone("v1214");
            new Delete().from(BaseEntity.class).where("sId = " + 10001).execute();
        }
    }

    /**
     * Runs on every init() while hasHistory is true; because it sets the stored flag to false,
     * later instances read false and skip it. It turns history off and alias on in Configurations.
     */
    private void configureHistory() {
        if (hasHistory) {
            configs.setHistoryEnabled(false);
            Configurations configurations = new Configurations(context);
            configurations.needHistory(false);
            configurations.needAlias(true);
        }
    }

    /**
     * The default pipe is removed only when the configs allow it; the key is marked done either
     * way.
     */
    private void removeV1204Pipe() {
        if (configs.needsUpdate("v1204")) {
            configs.markDone("v1204");
            if (configs.isDefaultPipeRemovable()) {
                removeDefaultPipe(30);
            }
        }
    }

    /**
     * Removes the default pipes of two base pipes, skipping any that is not loaded.
     */
    private void removeGuidePipes() {
        if (configs.needsUpdate("guide_v2")) {
            configs.markDone("guide_v2");
            BasePipe pipe = pipeManager.getBasePipeById(31);
            if (pipe != null) {
                removePipe(pipe.getDefaultPipe());
            }

            BasePipe pipe2 = pipeManager.getBasePipeById(33);
            if (pipe2 != null) {
                removePipe(pipe2.getDefaultPipe());
            }
        }
    }

    private void addBasicWidget() {
        if (configs.needsUpdate("v1230")) {
            configs.markDone("v1230");
            WidgetItem item = new WidgetItem(0, "BASIC", "com.ss.basic.widget");
            item.preview = "drawable://" + R.drawable.ic_folder_plus_white;
            item.save();
        }
    }

    /**
     * Saves a folder icon pack entry, and selects it only when the current pack is still the
     * default one.
     */
    private void addFolderIconPack() {
        if (configs.needsUpdate("v1208")) {
            configs.markDone("v1208");

            IconPackItem subPack = new IconPackItem(0, "@com.ss.icon.folder", "Folder", "", "", "", "");
            subPack.save();

            if (configs.isDefaultIconPack()) {
                configs.setIconPackId("@com.ss.icon.folder");
                configs.setIconPackName("Folder");
            }
        }
    }

    /**
     * For scripts whose PRI id is 2, the executable holds a package and a class separated by a
     * comma. An explicit intent is built from them, and the script is deleted when nothing
     * resolves it. For example, "a.b,a.b.Main" splits into two parts and is checked, while an
     * executable without exactly one comma is kept.
     */
    private void removeMissingScripts(){
        if (configs.needsUpdate("v1200")) {
            configs.markDone("v1200");

            //detect and remove missing scripts
            List<ScriptEntityLegacy> rawScripts = new Select().from(ScriptEntityLegacy.class).execute();
            for (ScriptEntityLegacy script : rawScripts) {
                PRI pri = PRI.parse(script.getScript());
                if (pri != null && pri.getId() == 2) {
                    String[] exe = pri.getExecutable().split(",");
                    if (exe.length == 2) {
                        Intent i = new Intent();
                        i.setComponent(new ComponentName(exe[0], exe[1]));
                        boolean available = IntentUtil.isIntentAvailable(context, i);

                        if (!available) {
                            script.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears all type 0 and type 4 entries and saves one empty type 4 entry with -1. It then adds
     * one type 3 search entry whose URL prefix depends on VersionUtils.isChina(); if encoding
     * fails, that entry is skipped.
     */
    private void updateInstantEntities() {
        if (configs.needsUpdate("version-1198")) {
            configs.markDone("version-1198");

            new Delete().from(InstantEntity.class).where("cType = 0").execute();
            new Delete().from(InstantEntity.class).where("cType = 4").execute();
            InstantEntity lastOpen = new InstantEntity("", "String", 4, -1);
            lastOpen.save();

            if (VersionUtils.isChina()) {
                try {
                    InstantEntity instantEntity = new InstantEntity(ScriptConvertor.toScript(3, "http://www.baidu.com/s?wd="), "百度", 3);
                    instantEntity.save();
                } catch (UnsupportedEncodingException e) {
                }
            } else {
                try {
                    InstantEntity instantEntity = new InstantEntity(ScriptConvertor.toScript(3, "http://www.google.com/search?q="), "Google", 3);
                    instantEntity.save();
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
    }

    private void removeLegacyEntities(){
        // Runs only when history was off at construction. Since configureHistory() does not change
        // the field, a user with history on gets this removal from the next UpdateHelper instance
        // onward.
        if (!hasHistory && configs.needsUpdate("1184")) {
            configs.markDone("1184");
            new Delete().from(PipeEntity.class).where("cId = " + 2014).execute();
            new Delete().from(BaseEntity.class).where("sId = " + 2014).execute();
        }
    }

    private void removePipe35(){
        if (configs.needsUpdate("1246")) {
            configs.markDone("1246");
            removeDefaultPipe(35);
        }
    }

    private void removeV1162Pipes(){
        if (configs.needsUpdate("1162")) {
            configs.markDone("1162");
            removeLegacyPipes();
        }
    }

    /**
     * Removes the default pipes of four base pipes; ids with no loaded base pipe are skipped.
     */
    private void removeLegacyPipes() {
        removeDefaultPipe(19);
        removeDefaultPipe(2);
        removeDefaultPipe(10);
        removeDefaultPipe(17);
    }

    private void removeV1120Pipes(){
        if (configs.needsUpdate("1120")) {
            configs.markDone("1120");
            removeScriptPipes();
        }
    }

    private void removeScriptPipes(){
        // Looks pipes up by their exact script strings; either may be absent and is then left
        // alone.
        Pipe whatsapp = pipeManager.getPipeByScript("pipe://id=2/exe=com.whatsapp");
        Pipe wechat = pipeManager.getPipeByScript("pipe://id=2/exe=com.tencent.mm");
        if (whatsapp != null) {
            removePipe(whatsapp);
        }
        if (wechat != null) {
            removePipe(wechat);
        }
    }

    /**
     * Each step has its own key, so the order only decides which removals run first within a
     * single start.
     */
    public void onStarted(){
        removeV1120Pipes();

        removeV1162Pipes();

        removePipe35();

        removeV1204Pipe();

        deleteOldEntities();

        removeGuidePipes();
    }

    /**
     * configureHistory() runs before removeLegacyEntities(), but the latter reads the cached
     * hasHistory field, not the setting just changed.
     */
    public void init(){
        configureHistory();

        removeLegacyEntities();

        updateInstantEntities();

        removeMissingScripts();

        addFolderIconPack();

        addBasicWidget();

        migrateScripts();
    }
}
