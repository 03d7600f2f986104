/*
 * The picked picture reaches the editor through the static mBitmap rather than through the Intent,
 * so Editing_Screen reads whatever this screen decoded last in the same process.
 */
package com.daltedor.animatedeffect.effect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import java.io.InputStream;

/**
 * Launcher screen. Asks Android for a picture, decodes it into mBitmap for Editing_Screen, opens
 * the editor and finishes. When no picture comes back it only finishes.
 */
public class DisplayImage extends AppCompatActivity {

    static final int PICK_IMAGE = 1;

    /**
     * Static and never cleared here, so it outlives this activity's finish(); if decodeStream
     * cannot read the stream it is set to null and the editor is still started.
     */
    static Bitmap mBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick gives RESULT_CANCELED and null data, so every check must pass before
        // the stream is opened.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                mBitmap = BitmapFactory.decodeStream(in);
                in.close();

                startActivity(new Intent(DisplayImage.this, Editing_Screen.class));
            } catch (Exception e) {
                // A failure, such as openInputStream throwing, skips starting the editor but still
                // reaches finish().
                e.printStackTrace();
            }
        }
        // Runs on every path, so Back from the editor never returns to this screen.
        finish();
    }
}
