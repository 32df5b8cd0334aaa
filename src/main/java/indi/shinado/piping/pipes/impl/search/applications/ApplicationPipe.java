package indi.shinado.piping.pipes.impl.search.applications;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ss.aris.open.icons.AbsIconPackManager;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.icons.IconPacks;
import indi.shinado.piping.pipes.system.AppManager;

/**
 * The installed apps: one item per launcher activity (executable "package,activity"); running
 * one launches it, or sends the notification target that the feed put on it.
 */
public class ApplicationPipe extends BasePipe {

    public ApplicationPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "application";
    }

    @Override
    public void refresh() {
        clearMap();
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String label = info.loadLabel(pm).toString();
            putItemInMap(new Pipe(id, label, translator.getName(label),
                    info.activityInfo.packageName + "," + info.activityInfo.name));
        }
    }

    private ComponentName getComponent(Pipe pipe) {
        return ComponentName.unflattenFromString(pipe.getExecutable().replace(',', '/'));
    }

    @Override
    public Drawable getIcon(Pipe pipe) {
        try {
            return context.getPackageManager().getActivityIcon(getComponent(pipe));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The chosen icon pack's icon for the app, else the app's own. */
    @Override
    public void displayIcon(Pipe pipe, ImageView view) {
        AbsIconPackManager iconPack = IconPacks.INSTANCE.get(context);
        if (iconPack == null || !iconPack.loadIconForPackage(view, getComponent(pipe))) {
            super.displayIcon(pipe, view);
        }
    }

    @Override
    protected void execute(Pipe rs, OutputCallback callback) {
        try { // a feed item carries its notification's target while "open notifications on tap" is on
            if (rs.pendingIntent != null) {
                rs.pendingIntent.send();
                return;
            }
        } catch (PendingIntent.CanceledException e) { // gone: the app starts instead
        }
        AppManager.launch(context, rs.getExecutable());
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        execute(rs, callback);
    }
}
