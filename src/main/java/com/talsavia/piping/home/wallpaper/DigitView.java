/*
 * Animates a live-wallpaper backdrop of falling columns of random "1" and "0" characters, each
 * column fading from faint at its top to opaque at its head. onDraw drives everything: every
 * second frame it adds a TextRain, then it wipes the canvas with the background colour, draws and
 * advances each rain, and drops rains that reach the bottom. While running is set, each frame
 * posts the next invalidate after frameDelayMs, so start() must be called before anything moves.
 * The width and height from onSizeChanged feed both the random column choice and the removal test.
 */
package com.talsavia.piping.home.wallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ss.aris.open.wallpaper.ILiveWallpaper;
import com.ss.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.Random;

public class DigitView extends View implements ILiveWallpaper, ILiveWallpaper.IBackground {

    /**
     * Opaque digit colour; fadeColor replaces only its alpha for each character.
     */
    int color = 0xFF5FDC29;
    Random random = new Random();
    private final int frameDelayMs = 80;
    private final int minTrailLength = 20;
    private final int maxTrailLength = 25;
    /**
     * The add check is "size <= maxRainCount", so the list can grow to 51 rains.
     */
    private final int maxRainCount = 50;

    private ArrayList<TextRain> rains = new ArrayList<>();
    private boolean running = false;

    private int width;
    private int height;
    private int spacing = 2;
    /**
     * With columnOffset at 0, columnX returns x unchanged.
     */
    private int columnOffset = 0;

    private float textScale = 2;

    Rect bounds = new Rect();
    int frameCount = 0;
    private Handler handler = new Handler();

    private int backgroundColor = Color.TRANSPARENT;

    public DigitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int measureTextHeight(Paint paint) {
        paint.getTextBounds("1", 0, 1, bounds);
        return bounds.height();
    }


    class TextRain {
        /**
         * The column is picked when the rain is built, so width must already be set; before
         * onSizeChanged it is 0.
         */
        int x = CommonUtil.getRandomInt(width, 0);
        int length;
        int y;
        Paint paint;
        int speed;

        TextRain() {
            // Each overlapping pick is replaced, and after the fourth new pick the loop stops,
            // keeping x even if it still overlaps.
            int max = 3, count = 0;
            while (overlapsColumn(x)){
                x = CommonUtil.getRandomInt(width, 0);
                if (++count > max){
                    break;
                }
            }

            this.length = 2;
            this.y = 0;
            this.paint = getRandomTextPaint();
            // Speed is 20 to 24 pixels per frame; length starts at 2 and drawRain adds one each
            // frame.
            this.speed = random.nextInt(5) + 20;
        }

        private int measureCharWidth(){
            Rect w = new Rect();
            paint.getTextBounds("1", 0, 1, w);
            return w.width();
        }

        /**
         * Only rains already in the list are checked, because the new one is added after
         * construction; x equal to r.x does not count as an overlap.
         */
        private boolean overlapsColumn(int x){
            for (TextRain r : rains){
                if (x > r.x && x < r.x + r.measureCharWidth())
                    return true;
            }

            return false;
        }
    }

    private int columnX(int x) {
        return x > width/2 ? x - (columnOffset * spacing) : x + (columnOffset*spacing);
    }

    /**
     * Character i gets alpha 255*(i+1)/length, so with length 4 the alphas are 63, 127, 191 and
     * 255, with the brightest at the bottom. The digits are re-picked every frame, which makes
     * them flicker.
     */
    private void drawRain(int index, Canvas canvas) {
        TextRain rain = rains.get(index);
        int currentY = rain.y;
        for (int i = 0; i < rain.length; i++) {
            float ratio = (float) (i + 1) / rain.length;
            rain.paint.setColor(fadeColor(color, ratio));
            canvas.drawText(random.nextBoolean() ? "1" : "0", columnX(rain.x), currentY, rain.paint);
            currentY += measureTextHeight(rain.paint) + 2*textScale;
        }

        rain.y += rain.speed;
        // y is the top of the trail, so a rain is removed only once its top reaches the bottom
        // edge.
        if (rain.y >= height) {
            rains.remove(index);
        } else {
            rain.length++;
        }
    }

    private int fadeColor(int color, float ratio) {
        return ColorUtils.setAlphaComponent(color, (int) (255 * ratio));
    }

    private Paint getRandomTextPaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setTextSize((int)(CommonUtil.getRandomInt(30, 10)*textScale));
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        frameCount++;
        // A new rain is added on every second frame, about one every 160 ms at the 80 ms delay.
        if (frameCount>=2){
            frameCount = 0;
            if (rains.size() <= maxRainCount){
                rains.add(new TextRain());
            }
        }

        // SRC replaces pixels instead of blending, so the last frame's digits are cleared even
        // when the background is transparent.
        canvas.drawColor(backgroundColor, PorterDuff.Mode.SRC);
        // Backwards, so a rain removed at the bottom does not make the next one skip this frame.
        for (int i = rains.size() - 1; i >= 0; i--) {
            drawRain(i, canvas);
        }

        // Only a running view posts the next frame; after stop() an already posted frame still
        // draws once. A frame still pending (start again, a system redraw) is replaced, so only
        // one chain runs.
        if (running) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            }, frameDelayMs);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
    }

    /**
     * Sets the background fill, not the digit colour.
     */
    @Override
    public void setColor(int color) {
        backgroundColor = color;
    }

    @Override
    public void start() {
        running = true;
        invalidate();
    }

    @Override
    public void stop() {
        // Only clears the flag; the rains stay in the list and continue from where they were when
        // start() is called again.
        running = false;
    }
}
