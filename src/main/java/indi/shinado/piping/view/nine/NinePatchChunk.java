package indi.shinado.piping.view.nine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.InputStream;

/**
 * Makes a drawable of a downloaded picture: stretched by its nine-patch chunk when it has one
 * (a compiled .9.png), otherwise the plain bitmap.
 */
public class NinePatchChunk {

    public static Drawable createDrawable(Context context, InputStream in, String srcName) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new android.graphics.Rect(), srcName);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
