/*
 * Manages the launcher background in view R.id.background. A picture the user picks is copied to
 * one file named "background" under the app's files dir, and its path is stored in the configs.
 * apply shows that file if it exists, else the stored colour. Choosing a colour clears the stored
 * path, so the colour wins on the next apply. clear turns the wallpaper flag on and makes the
 * background transparent but keeps the stored colour and path. The colour picker and the picture
 * chooser both hand their choice to the console rather than setting it here.
 */
package indi.shinado.piping.addons.wallpaper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.functionality.IWallpaperAris;
import com.ss.aris.open.console.impl.ResultCallback;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.config.InternalConfigs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import talsavia.indi.piping.R;

/**
 * The launcher's background (view R.id.background): the chosen colour, a picture the user picked
 * (copied into the app's files), or nothing, so that the system wallpaper shows.
 */
public class WallpaperImpl {

    private final Activity activity;
    private final IWallpaperAris console;
    private final InternalConfigs configs;

    public WallpaperImpl(Activity activity, IWallpaperAris console, InternalConfigs configs) {
        this.activity = activity;
        this.console = console;
        this.configs = configs;
    }

    /** Shows the picture if one is kept, else the colour. */
    public void apply() {
        View background = activity.findViewById(R.id.background);
        String path = configs.getBackgroundPath();
        // Both checks are needed: an empty path means a colour was chosen, and a file deleted
        // since it was stored falls back to the colour instead of failing to decode.
        if (!path.isEmpty() && new File(path).exists()) {
            background.setBackground(new BitmapDrawable(activity.getResources(), BitmapFactory.decodeFile(path)));
        } else {
            background.setBackgroundColor(configs.getBackgroundColor());
        }
    }

    /** The system wallpaper shows through. */
    public void clear() {
        // Only the view turns transparent; the kept picture path and colour stay, so a later apply
        // brings them back.
        configs.setWallpaperEnabled(true);
        activity.findViewById(R.id.background).setBackgroundColor(Color.TRANSPARENT);
    }

    public void setBackgroundColor(int color) {
        configs.setBackgroundColor(color);
        // Clearing the path stops an older picture file still on disk from winning in apply.
        configs.setBackgroundPath("");
        apply();
    }

    public void selectBackgroundColor(final IWallpaperAris.OnBackgroundColorSelectListener listener) {
        // The picker opens at the current stored colour.
        ColorPickerDialogBuilder.with(activity)
                .initialColor(configs.getBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(12)
                .setPositiveButton(activity.getString(R.string.select), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // The choice goes through the console's setBackgroundColor, and the
                        // optional listener hears of it afterwards.
                        console.setBackgroundColor(selectedColor);
                        if (listener != null) listener.onBackgroundColorSelected(selectedColor);
                    }
                })
                .build().show();
    }

    /** Lets the user pick a picture through the console's activity result. */
    public void selectWallpaper() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ((Console) activity).requestResult(intent, new ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // A cancelled pick, or a result with no uri, changes nothing.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    console.loadWallpaper(data.getData().toString(), null);
                }
            }
        });
    }

    /** Copies the picture at uri into the app's files and shows it. */
    public void loadWallpaper(String uri, IWallpaperAris.OnWallpaperLoadedListener listener) {
        // The file name is always the same, so each new picture overwrites the last one.
        File file = new File(GlobalDefs.getRootDir(), "background");
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(uri));
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
            // On a failed copy the configs keep their old values and the listener is not called.
            return;
        }
        // The flag is turned off because the copied picture now covers the background, the
        // opposite of clear.
        configs.setWallpaperEnabled(false);
        configs.setBackgroundPath(file.getPath());
        apply();
        // The listener runs only after the picture has been stored and shown.
        if (listener != null) listener.onWallpaperLoaded();
    }
}
