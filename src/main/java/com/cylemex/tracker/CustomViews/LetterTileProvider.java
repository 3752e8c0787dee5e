/*
 * Draws tile bitmaps of a requested size: a solid background chosen from the letter_tile_colors
 * array by hashing a key, then either centered text, a default user image or a bitmap passed in.
 * The paint, text bounds and canvas are fields reused by every call, so one instance must not draw
 * from two threads at once; each call returns a new bitmap.
 */
package com.cylemex.tracker.CustomViews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.cylemex.tracker.R;

public class LetterTileProvider {

    private final TextPaint textPaint = new TextPaint();
    private final Rect textBounds = new Rect();
    private final Canvas canvas = new Canvas();
    private final String[] letterBuffer = new String[1];
    private final TypedArray colors;
    private final Context context;
    private final int fontSize;
    private final Bitmap defaultBitmap;

    public LetterTileProvider(Context context) {
        final Resources res = context.getResources();

        this.context = context;
        this.textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setAntiAlias(true);
        this.colors = res.obtainTypedArray(R.array.letter_tile_colors);
        this.fontSize = res.getDimensionPixelSize(R.dimen.tile_letter_font_size);
        this.defaultBitmap = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
    }

    /**
     * The whole displayName is drawn upper-cased, whether it has one character or more. Text is
     * centered horizontally by Paint.Align.CENTER and vertically by putting the baseline half the
     * text's height below the middle: a 100 px tall tile with 40 px tall text bounds gets its
     * baseline at y = 70.
     */
    public Bitmap createLetterTile(String displayName, String key, int width, int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = this.canvas;
        c.setBitmap(bitmap);
        // String hash codes are stable, so the same key always gets the same color.
        c.drawColor(getTileColor(key));

        int length = displayName.length();
        if (length == 1) {
            this.letterBuffer[0] = displayName.toUpperCase();
            this.textPaint.setTextSize(this.fontSize);
            this.textPaint.getTextBounds(this.letterBuffer[0], 0, length, this.textBounds);
            c.drawText(this.letterBuffer[0], 0, length, (c.getWidth() / 2), (c.getHeight() / 2) + ((this.textBounds.bottom - this.textBounds.top) / 2), this.textPaint);
        } else {
            this.letterBuffer[0] = displayName.toUpperCase();
            this.textPaint.setTextSize(this.fontSize);
            this.textPaint.getTextBounds(this.letterBuffer[0], 0, length, this.textBounds);
            c.drawText(this.letterBuffer[0], 0, length, (c.getWidth() / 2), (c.getHeight() / 2) + ((this.textBounds.bottom - this.textBounds.top) / 2), this.textPaint);
        }


        return bitmap;
    }

    public Bitmap createDefaultTile(String key, int width, int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = this.canvas;
        c.setBitmap(bitmap);
        c.drawColor(getTileColor(key));
        // The image is centered; if it is larger than the tile the offsets are negative and it is
        // cropped equally on each side.
        c.drawBitmap(this.defaultBitmap, (c.getWidth() - defaultBitmap.getWidth()) / 2, (c.getHeight() - defaultBitmap.getHeight()) / 2, null);
        return bitmap;
    }

    public Bitmap createImageTile(int width, int height, int backgroundColor, Bitmap b) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = this.canvas;
        c.setBitmap(bitmap);
        c.drawColor(backgroundColor);
        c.drawBitmap(b, (c.getWidth() - b.getWidth()) / 2, (c.getHeight() - b.getHeight()) / 2, null);
        return bitmap;
    }

    /**
     * Example: a key whose hashCode is -13 gives 13 % 8 = 5, so index 5; Color.BLACK is the
     * fallback if the array has no color at that index.
     */
    private int getTileColor(String key) {
        final int tileNumber = Math.abs(key.hashCode()) % 8;
        return this.colors.getColor(tileNumber, Color.BLACK);
    }

}
