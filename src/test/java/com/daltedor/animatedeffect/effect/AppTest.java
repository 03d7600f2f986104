/*
 * Robolectric tests that drive the screens in-process: the launcher's pick-and-decode hand-off,
 * the editor's first layout and effect buttons, and the saved-work player. The screens share state
 * through static fields (DisplayImage.mBitmap, and Editing_Screen's saveDir and file names). Each
 * test therefore sets those fields itself before building an activity, and nothing resets them
 * afterwards.
 */
package com.daltedor.animatedeffect.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Every pixel is exactly color, so a later getPixel check at any point inside the bitmap
     * expects that value.
     */
    static Bitmap picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * PNG is lossless, so a decoded copy keeps the exact colours; the file is returned so the call
     * can be nested.
     */
    static File png(File file, Bitmap bitmap) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Asserts that the view loops the four frames of the given effect. */
    static void assertLoops(ImageView view, Integer[] pics) {
        // The cast throws, and so fails the test, if the background is not an AnimationDrawable.
        AnimationDrawable loop = (AnimationDrawable) view.getBackground();
        assertEquals(4, loop.getNumberOfFrames());
        assertTrue(loop.isRunning());
        assertFalse(loop.isOneShot());
        for (int i = 0; i < 4; i++) {
            assertEquals(350, loop.getDuration(i));
            // Each frame must have been created from the resource id at the same index, so the
            // check also fixes the frame order to the Constants array's order.
            assertEquals((int) pics[i], shadowOf(loop.getFrame(i)).getCreatedFromResId());
        }
    }

    @Test
    public void launcherAsksForAPictureAndOpensTheEditorWithIt() throws Exception {
        // The launcher is taken from the manifest rather than named, so the test also proves
        // DisplayImage is the entry point.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.daltedor.animatedeffect.effect");
        assertEquals(DisplayImage.class.getName(), launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());

        // Cleared so that the width check below can only pass if this run decoded the picture.
        DisplayImage.mBitmap = null;
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The pick Intent that onCreate started is recorded here, not carried out, so the test
        // must deliver its result by hand.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
        assertEquals("image/*", ask.getType());

        // A 40 by 30 red picture: the checks read width 40 and the centre pixel (20, 15).
        File file = png(File.createTempFile("picture", ".png"), picture(40, 30, Color.RED));
        // Replies to the recorded request, so onActivityResult sees the PICK_IMAGE request code
        // together with RESULT_OK.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        assertEquals(40, DisplayImage.mBitmap.getWidth());
        assertEquals(Color.RED, DisplayImage.mBitmap.getPixel(20, 15));
        assertEquals(Editing_Screen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Nothing handed back: the launcher only finishes.
        activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ask = shadowOf(activity).getNextStartedActivity();
        // With null data the condition in onActivityResult fails, so the editor is never started.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editorShowsThePictureUnderTheFirstEffect() {
        DisplayImage.mBitmap = picture(40, 30, Color.BLUE);
        Editing_Screen editor = Robolectric.buildActivity(Editing_Screen.class).setup().get();

        assertSame(DisplayImage.mBitmap, ((BitmapDrawable) editor.Main_Image.getDrawable()).getBitmap());
        Point size = new Point();
        editor.getWindowManager().getDefaultDisplay().getRealSize(size);
        assertEquals(size.x, editor.main_Image_Container.getWidth());
        // The container is the real display width by the display height divided by 1.6 and
        // truncated; for example, a height of 800 gives 500.
        assertEquals((int) (size.y / 1.6), editor.main_Image_Container.getHeight());
        assertLoops(editor.Animation, Constants.Pics1);
        assertSame(Constants.Pics1, editor.Temporary);
    }

    @Test
    public void effectButtonsSwitchTheLoop() {
        DisplayImage.mBitmap = picture(40, 30, Color.BLUE);
        Editing_Screen editor = Robolectric.buildActivity(Editing_Screen.class).setup().get();

        // performClick runs the listener at once, so the loop has already changed when the next
        // line checks it.
        editor.effct3.performClick();
        assertLoops(editor.Animation, Constants.Pics3);
        assertSame(Constants.Pics3, editor.Temporary);

        editor.effct8.performClick();
        assertLoops(editor.Animation, Constants.Pics8);
        assertSame(Constants.Pics8, editor.Temporary);
    }

    @Test
    public void myWorkLoopsTheSavedFrames() throws Exception {
        // Points the static folder at the app cache; these fields must be set before My_Work is
        // built, because its onCreate reads them.
        Editing_Screen.saveDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved");
        Editing_Screen.saveDir.mkdirs();
        String[] names = {"image1.png", "image2.png", "image3.png", "image4.png"};
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            // Widths 20 to 23 differ, so the width check below also proves each frame is in its
            // place.
            png(new File(Editing_Screen.saveDir, names[i]), picture(20 + i, 10, colors[i]));
        }
        Editing_Screen.fileName1 = names[0];
        Editing_Screen.fileName2 = names[1];
        Editing_Screen.fileName3 = names[2];
        Editing_Screen.fileName4 = names[3];

        My_Work myWork = Robolectric.buildActivity(My_Work.class).setup().get();
        AnimationDrawable loop = (AnimationDrawable) myWork.My_Gif.getBackground();
        assertEquals(4, loop.getNumberOfFrames());
        assertTrue(loop.isRunning());
        assertFalse(loop.isOneShot());
        for (int i = 0; i < 4; i++) {
            assertEquals(350, loop.getDuration(i));
            Bitmap frame = ((BitmapDrawable) loop.getFrame(i)).getBitmap();
            assertEquals(20 + i, frame.getWidth());
            assertEquals(colors[i], frame.getPixel(5, 5));
        }
    }
}
