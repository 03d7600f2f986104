/*
 * Reads both the folder and the frame names from Editing_Screen's static fields, so it plays
 * whatever the latest save set there. It builds one looping AnimationDrawable from those files and
 * shows it as the view's background.
 */
package com.daltedor.animatedeffect.effect;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the saved work: loops the four frames that Editing_Screen wrote to saveDir, 350 ms each,
 * as the editor's preview does.
 */
public class My_Work extends AppCompatActivity {

    /**
     * Package-private so the tests can read the running animation from it.
     */
    ImageView My_Gif;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_work);

        My_Gif = findViewById(R.id.My_Gif);

        AnimationDrawable frameAnimation = new AnimationDrawable();
        // Frames are added in the order 1 to 4, matching the order the editor saved them; if all
        // four are missing, the animation has no frames.
        for (String fileName : new String[]{Editing_Screen.fileName1, Editing_Screen.fileName2,
                Editing_Screen.fileName3, Editing_Screen.fileName4}) {
            // A frame whose save failed is missing and is left out of the loop.
            Drawable frame = Drawable.createFromPath(new File(Editing_Screen.saveDir, fileName).getAbsolutePath());
            if (frame != null) {
                frameAnimation.addFrame(frame, 350);
            }
        }
        frameAnimation.setOneShot(false);
        // Set as the background, not the image source, so getBackground() is where the loop is
        // found.
        My_Gif.setBackgroundDrawable(frameAnimation);
        frameAnimation.start();
    }
}
