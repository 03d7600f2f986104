/*
 * Stand-in for the outside AnimatedGIFWriter library, which no registry serves. It has only the
 * members that Editing_Screen calls and hands the encoding on to com.squareup:gifencoder.
 */
package com.daltedor.animatedeffect.effect;

import android.graphics.Bitmap;

import com.squareup.gifencoder.FloydSteinbergDitherer;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.NearestColorDitherer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class AnimatedGIFWriter {

    private final boolean dither;
    private int width, height;
    private GifEncoder encoder;

    public AnimatedGIFWriter(boolean dither) {
        this.dither = dither;
    }

    /** A width or height of -1 takes the first frame's. */
    public void prepareForWrite(OutputStream out, int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Adds the frame, shown for 350 ms; the GIF loops forever. */
    public void writeFrame(OutputStream out, Bitmap frame) throws IOException {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        if (encoder == null) {
            encoder = new GifEncoder(out, width == -1 ? w : width, height == -1 ? h : height, 0);
        }
        encoder.addImage(pixels, w, new ImageOptions()
                .setDitherer(dither ? FloydSteinbergDitherer.INSTANCE : NearestColorDitherer.INSTANCE)
                .setDelay(350, TimeUnit.MILLISECONDS));
    }

    /** Ends the GIF and flushes it; the stream stays open. */
    public void finishWrite(OutputStream out) throws IOException {
        encoder.finishEncoding();
        out.flush();
    }
}
