/*
 * Robolectric tests of the editor's save: pick effect 5, press Save_Gif, then wait for the
 * progress dialog to close. They check that every capture is drawn on the main thread, and that
 * four distinct PNG frames and a four-frame GIF appear in external storage. They also check that
 * the editor then opens My_Work and finishes, or stays open and shows a toast when the GIF cannot
 * be written.
 */
package com.daltedor.animatedeffect.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
public class SaveGifTest {

    Editing_Screen editor;

    @Before
    public void openEditor() {
        // mBitmap must be set before the editor is built, because its setup reads it.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        DisplayImage.mBitmap = picture;
        editor = Robolectric.buildActivity(Editing_Screen.class).setup().get();
    }

    /**
     * Selects effect 5, saves, then polls up to 600 times at 50 ms (about 30 s). Each pass idles
     * the main looper so that work posted to it runs. The final assert makes a timeout fail the
     * test instead of letting it go on.
     */
    void saveAndWait() throws InterruptedException {
        editor.effct5.performClick();
        editor.Save_Gif.performClick();
        // Relies on the save click having shown a dialog; with none, getLatestDialog gives null.
        for (int i = 0; i < 600 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveWritesFourFramesAndTheGif() throws Exception {
        // Each capture draws the picture, which may only happen on the UI thread.
        final Set<Thread> drawnOn = ConcurrentHashMap.newKeySet();
        // Replaced after setup, so only the captures made during the save are recorded.
        editor.Main_Image.setImageDrawable(new ColorDrawable(Color.DKGRAY) {
            @Override
            public void draw(Canvas canvas) {
                drawnOn.add(Thread.currentThread());
                super.draw(canvas);
            }
        });
        saveAndWait();
        // Exactly one thread, the main one, means no capture drew from a worker thread.
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), drawnOn);
        assertTrue(editor.isFinishing());
        assertEquals(My_Work.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        int width = editor.main_Image_Container.getWidth();
        int height = editor.main_Image_Container.getHeight();
        File dir = new File(Environment.getExternalStorageDirectory(), "Gif Image Creator");
        Bitmap[] frames = new Bitmap[4];
        String[] paths = new String[4];
        // Effect 5's shape moves clockwise from the top left quarter; the picture shows elsewhere.
        int[][] centres = {{1, 1}, {3, 1}, {3, 3}, {1, 3}};
        for (int i = 0; i < 4; i++) {
            paths[i] = new File(dir, "image" + (i + 1) + ".png").getPath();
            frames[i] = BitmapFactory.decodeFile(paths[i]);
            assertEquals(width, frames[i].getWidth());
            assertEquals(height, frames[i].getHeight());
            assertEquals(Color.rgb(30, 200, 210), frames[i].getPixel(width * centres[i][0] / 4, height * centres[i][1] / 4));
            // The next frame's shape position still shows the grey picture, which proves the shape
            // moved rather than being drawn everywhere.
            assertEquals(Color.DKGRAY, frames[i].getPixel(width * centres[(i + 1) % 4][0] / 4, height * centres[(i + 1) % 4][1] / 4));
            for (int j = 0; j < i; j++) {
                assertFalse(frames[i].sameAs(frames[j]));
            }
        }
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(Arrays.asList(paths)));

        // Reads the GIF with the JDK's own decoder, and getNumImages(true) scans the whole stream
        // to count the frames.
        ImageReader gif = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(
                new File(Environment.getExternalStorageDirectory(), "sample.gif"))) {
            gif.setInput(in);
            assertEquals(4, gif.getNumImages(true));
            for (int i = 0; i < 4; i++) {
                assertEquals(width, gif.getWidth(i));
                assertEquals(height, gif.getHeight(i));
            }
        }
    }

    @Test
    public void saveSaysSoAndStaysWhenTheGifCannotBeCreated() throws Exception {
        // A directory named sample.gif stops the GIF file from being opened for writing, so the
        // save must fail and report it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "sample.gif").mkdir());
        saveAndWait();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
