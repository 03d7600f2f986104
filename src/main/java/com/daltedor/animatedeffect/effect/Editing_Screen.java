/*
 * Shows the static DisplayImage.mBitmap in a container that also holds an animation view, and lets
 * the user pick one of eight four-frame effects to play there on a loop. Each effect tap rebuilds
 * the animation and stores the chosen frame set in Temporary. Save_Gif starts a background task.
 * For each frame, the task sets it as the animation view's background on the UI thread, copies the
 * container's drawing, writes it as a PNG and asks the media scanner to index it. The task then
 * decodes the four PNGs back from disk and passes them to AnimatedGIFWriter, which writes
 * sample.gif. A null result opens My_Work and closes this screen; any error text shows a toast
 * instead. Static fields carry the folder and file names from the PNG steps to the GIF step.
 */
package com.daltedor.animatedeffect.effect;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class Editing_Screen extends AppCompatActivity {

    /**
     * Animation is the view whose background plays the frames, Main_Image shows the picture, and
     * effct1 to effct8 are the tap targets for Pics1 to Pics8 in that order.
     */
    ImageView effct1, effct2, effct3, effct4, effct5, effct6, effct7, effct8, Main_Image, Animation;
    int width, height;
    Button Save_Gif;
    RelativeLayout main_Image_Container;
    /**
     * The save task fills these first with the captured frames and then replaces them with bitmaps
     * decoded from the saved PNGs.
     */
    Bitmap Bit1, Bit2, Bit3, Bit4;
    /**
     * The frame set of the effect on screen. It is set to Pics1 in onCreate and replaced on each
     * effect tap, and the save task reads its first four ids.
     */
    Integer[] Temporary;


    @Override
    @SuppressLint("NewApi")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < 40) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.editing_screen);

        // initiate objects
        main_Image_Container = findViewById(R.id.main_Image_Container);
        Main_Image = findViewById(R.id.Main_Image);
        Animation = findViewById(R.id.Animation);


        // Get width and height
        @SuppressLint("NewApi") Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes system decoration such as the navigation bar. Where that method is
        // missing, the NoSuchMethodError falls back to getSize, which reports only the usable
        // area.
        try {
            display.getRealSize(size);
        } catch (NoSuchMethodError err) {
            display.getSize(size);
        }


        width = size.x;
        height = size.y;
        // The container keeps the full width but only the height divided by 1.6 and truncated, for
        // example 1920 px tall gives (int) 1200.0 = 1200 px.
        height = (int) (height / 1.6);

        // The save task copies this container's drawing, so the size set here is also the size of
        // each saved frame.
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(width, height);
        main_Image_Container.setLayoutParams(mParams);

        // Only reads the static DisplayImage.mBitmap; nothing on this screen changes it.
        Main_Image.setImageBitmap(DisplayImage.mBitmap);


        // Initiate objects
        effct1 = findViewById(R.id.effct1);
        effct2 = findViewById(R.id.effct2);
        effct3 = findViewById(R.id.effct3);
        effct4 = findViewById(R.id.effct4);
        effct5 = findViewById(R.id.effct5);
        effct6 = findViewById(R.id.effct6);
        effct7 = findViewById(R.id.effct7);
        effct8 = findViewById(R.id.effct8);
        Save_Gif = findViewById(R.id.Save_Gif);

        // First Effect will load first
        AnimationDrawable frameAnimation = new AnimationDrawable();
        Drawable frame1 = getResources().getDrawable(Constants.Pics1[0]);
        // Each frame stays for 350 ms, so one pass of four frames takes 1400 ms before it starts
        // over.
        frameAnimation.addFrame(frame1, 350);
        Drawable frame2 = getResources().getDrawable(Constants.Pics1[1]);
        frameAnimation.addFrame(frame2, 350);
        Drawable frame3 = getResources().getDrawable(Constants.Pics1[2]);
        frameAnimation.addFrame(frame3, 350);
        Drawable frame4 = getResources().getDrawable(Constants.Pics1[3]);
        frameAnimation.addFrame(frame4, 350);
        // Without setOneShot(false) the animation would stop on the last frame instead of looping.
        frameAnimation.setOneShot(false);
        // Setting the new drawable as background replaces whatever animation the view showed
        // before, so only one effect plays at a time.
        Animation.setBackgroundDrawable(frameAnimation);
        frameAnimation.start();
        // Temporary is the only link between the animation shown and the saving code, so it must
        // change together with the background.
        Temporary = Constants.Pics1;


        // The eight handlers differ only in which Pics array they play and store. A new effect
        // needs a new array in Constants and a handler that repeats the same steps.
        effct1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationDrawable frameAnimation = new AnimationDrawable();
                Drawable frame5 = getResources().getDrawable(Constants.Pics1[0]);
                frameAnimation.addFrame(frame5, 350);
                Drawable frame6 = getResources().getDrawable(Constants.Pics1[1]);
                frameAnimation.addFrame(frame6, 350);
                Drawable frame7 = getResources().getDrawable(Constants.Pics1[2]);
                frameAnimation.addFrame(frame7, 350);
                Drawable frame8 = getResources().getDrawable(Constants.Pics1[3]);
                frameAnimation.addFrame(frame8, 350);
                frameAnimation.setOneShot(false);
                Animation.setBackgroundDrawable(frameAnimation);
                frameAnimation.start();
                Temporary = Constants.Pics1;

            }
        });


        effct2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationDrawable frameAnimation = new AnimationDrawable();
                Drawable frame5 = getResources().getDrawable(Constants.Pics2[0]);
                frameAnimation.addFrame(frame5, 350);
                Drawable frame6 = getResources().getDrawable(Constants.Pics2[1]);
                frameAnimation.addFrame(frame6, 350);
                Drawable frame7 = getResources().getDrawable(Constants.Pics2[2]);
                frameAnimation.addFrame(frame7, 350);
                Drawable frame8 = getResources().getDrawable(Constants.Pics2[3]);
                frameAnimation.addFrame(frame8, 350);
                frameAnimation.setOneShot(false);
                Animation.setBackgroundDrawable(frameAnimation);
                frameAnimation.start();
                Temporary = Constants.Pics2;

            }
        });


        effct3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationDrawable frameAnimation = new AnimationDrawable();
                Drawable frame5 = getResources().getDrawable(Constants.Pics3[0]);
                frameAnimation.addFrame(frame5, 350);
                Drawable frame6 = getResources().getDrawable(Constants.Pics3[1]);
                frameAnimation.addFrame(frame6, 350);
                Drawable frame7 = getResources().getDrawable(Constants.Pics3[2]);
                frameAnimation.addFrame(frame7, 350);
                Drawable frame8 = getResources().getDrawable(Constants.Pics3[3]);
                frameAnimation.addFrame(frame8, 350);
                frameAnimation.setOneShot(false);
                Animation.setBackgroundDrawable(frameAnimation);
                frameAnimation.start();
                Temporary = Constants.Pics3;

            }
        });


        effct4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationDrawable frameAnimation = new AnimationDrawable();
                Drawable frame5 = getResources().getDrawable(Constants.Pics4[0]);
                frameAnimation.addFrame(frame5, 350);
                Drawable frame6 = getResources().getDrawable(Constants.Pics4[1]);
                frameAnimation.addFrame(frame6, 350);
                Drawable frame7 = getResources().getDrawable(Constants.Pics4[2]);
                frameAnimation.addFrame(frame7, 350);
                Drawable frame8 = getResources().getDrawable(Constants.Pics4[3]);
                frameAnimation.addFrame(frame8, 350);
                frameAnimation.setOneShot(false);
                Animation.setBackgroundDrawable(frameAnimation);
                frameAnimation.start();
                Temporary = Constants.Pics4;

            }
        });


        effct5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationDrawable frameAnimation = new AnimationDrawable();
                Drawable frame5 = getResources().getDrawable(Constants.Pics5[0]);
                frameAnimation.addFrame(frame5, 350);
                Drawable frame6 = getResources().getDrawable(Constants.Pics5[1]);
                frameAnimation.addFrame(frame6, 350);
                Drawable frame7 = getResources().getDrawable(Constants.Pics5[2]);
                frameAnimation.addFrame(frame7, 350);
                Drawable frame8 = getResources().getDrawable(Constants.Pics5[3]);
                frameAnimation.addFrame(frame8, 350);
                frameAnimation.setOneShot(false);
                Animation.setBackgroundDrawable(frameAnimation);
                frameAnimation.start();
                Temporary = Constants.Pics5;

            }
        });


        effct6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationDrawable frameAnimation = new AnimationDrawable();
                Drawable frame5 = getResources().getDrawable(Constants.Pics6[0]);
                frameAnimation.addFrame(frame5, 350);
                Drawable frame6 = getResources().getDrawable(Constants.Pics6[1]);
                frameAnimation.addFrame(frame6, 350);
                Drawable frame7 = getResources().getDrawable(Constants.Pics6[2]);
                frameAnimation.addFrame(frame7, 350);
                Drawable frame8 = getResources().getDrawable(Constants.Pics6[3]);
                frameAnimation.addFrame(frame8, 350);
                frameAnimation.setOneShot(false);
                Animation.setBackgroundDrawable(frameAnimation);
                frameAnimation.start();
                Temporary = Constants.Pics6;

            }
        });


        effct7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationDrawable frameAnimation = new AnimationDrawable();
                Drawable frame5 = getResources().getDrawable(Constants.Pics7[0]);
                frameAnimation.addFrame(frame5, 350);
                Drawable frame6 = getResources().getDrawable(Constants.Pics7[1]);
                frameAnimation.addFrame(frame6, 350);
                Drawable frame7 = getResources().getDrawable(Constants.Pics7[2]);
                frameAnimation.addFrame(frame7, 350);
                Drawable frame8 = getResources().getDrawable(Constants.Pics7[3]);
                frameAnimation.addFrame(frame8, 350);
                frameAnimation.setOneShot(false);
                Animation.setBackgroundDrawable(frameAnimation);
                frameAnimation.start();
                Temporary = Constants.Pics7;

            }
        });


        effct8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationDrawable frameAnimation = new AnimationDrawable();
                Drawable frame5 = getResources().getDrawable(Constants.Pics8[0]);
                frameAnimation.addFrame(frame5, 350);
                Drawable frame6 = getResources().getDrawable(Constants.Pics8[1]);
                frameAnimation.addFrame(frame6, 350);
                Drawable frame7 = getResources().getDrawable(Constants.Pics8[2]);
                frameAnimation.addFrame(frame7, 350);
                Drawable frame8 = getResources().getDrawable(Constants.Pics8[3]);
                frameAnimation.addFrame(frame8, 350);
                frameAnimation.setOneShot(false);
                Animation.setBackgroundDrawable(frameAnimation);
                frameAnimation.start();
                Temporary = Constants.Pics8;

            }
        });


        // Each tap starts a new AsyncTaskRunner; doInBackground does not read the empty string
        // passed here.
        Save_Gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AsyncTaskRunner().execute("");

            }
        });


    }


    class Starter implements Runnable {
        @Override
        public void run() {

        }
    }


    /**
     * These statics are shared by every instance of this screen and carry the folder and file
     * paths from the PNG steps to the decode step in doInBackground.
     */
    static File imageFile;

    static String path;

    static File saveDir;

    // Captures the 4 frames of the current effect as bitmaps
    public void save_image() {

        Animation.setBackgroundResource(Temporary[0]);
        main_Image_Container.setDrawingCacheEnabled(true);
        Bit1 = main_Image_Container.getDrawingCache();
        main_Image_Container.setDrawingCacheEnabled(false);


        Animation.setBackgroundResource(Temporary[1]);
        main_Image_Container.setDrawingCacheEnabled(true);
        Bit2 = main_Image_Container.getDrawingCache();
        main_Image_Container.setDrawingCacheEnabled(false);

        Animation.setBackgroundResource(Temporary[2]);
        main_Image_Container.setDrawingCacheEnabled(true);
        Bit3 = main_Image_Container.getDrawingCache();
        main_Image_Container.setDrawingCacheEnabled(false);


        Animation.setBackgroundResource(Temporary[3]);
        main_Image_Container.setDrawingCacheEnabled(true);
        Bit4 = main_Image_Container.getDrawingCache();
        main_Image_Container.setDrawingCacheEnabled(false);


    }


    static  String fileName1;
    static  String fileName2;
    static  String fileName3;
    static  String fileName4;

    /**
     * onPreExecute shows a non-cancelable dialog. doInBackground writes image1.png to image4.png
     * in "Gif Image Creator", then sample.gif. onPostExecute opens My_Work and closes this screen,
     * or, when a step failed, says so and stays.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        /**
         * Stays null unless a step fails; each catch overwrites it, so onPostExecute sees only the
         * last error text.
         */
        private String resp;
        /**
         * Created and shown in onPreExecute and dismissed in onPostExecute, both of which run on
         * the UI thread.
         */
        ProgressDialog progressDialog;

        // Views may only be changed and drawn on the UI thread, so the frame is put behind the
        // picture and the container copied there, while the worker thread waits.
        private Bitmap capture(final int frame) throws Exception {
            // A FutureTask is itself a Runnable, so runOnUiThread can run it. task.get() blocks
            // this worker thread until call() returns and rethrows any exception from call()
            // wrapped in an ExecutionException.
            FutureTask<Bitmap> task = new FutureTask<>(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    // Replacing the background with one still frame stops the looping animation,
                    // so on a failed save the view keeps the last captured frame until an effect
                    // is tapped again.
                    Animation.setBackgroundResource(frame);
                    main_Image_Container.setDrawingCacheEnabled(true);
                    // The cache bitmap is copied because disabling the drawing cache on the next
                    // line destroys the cache that getDrawingCache returned.
                    Bitmap copy = Bitmap.createBitmap(main_Image_Container.getDrawingCache());
                    main_Image_Container.setDrawingCacheEnabled(false);
                    return copy;
                }
            });
            runOnUiThread(task);
            return task.get();
        }

        @Override
        protected String doInBackground(String... params) {

            // save 1st frame
            try {
                // Capture runs before any file work, so if it throws, this frame's write and scan
                // are skipped and Bit1 keeps its old value.
                Bit1 = capture(Temporary[0]);

                saveDir= new File(Environment.getExternalStorageDirectory() + "/Gif Image Creator");
                // If the directory cannot be created, the FileOutputStream below throws. The catch
                // then skips this frame and records the failure in resp.
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                fileName1 = "image1.png";

                // The fixed names mean each save overwrites the previous image1.png to image4.png
                // in this folder.
                imageFile = new File(saveDir.getAbsolutePath() + "/" + fileName1);

                Log.e("path...", imageFile.getAbsolutePath() + "");

                // The stream is closed only when compress succeeds; if either throws, the catch
                // records the error and moves on to the next frame.
                FileOutputStream fout = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality argument of 100 does not change the output.
                Bit1.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.close();

                // scanFile returns at once and its callback only logs. Inside the callback, the
                // path parameter hides the static path field.
                MediaScannerConnection.scanFile(Editing_Screen.this, new String[]{imageFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
                resp = e.toString();
            }


            // Save 2nd Frame
            try {
                // Frames 2 to 4 repeat the first frame's steps with their own index and file name.
                // Each frame has its own try, so one failed frame does not stop the others.
                Bit2 = capture(Temporary[1]);

                saveDir= new File(Environment.getExternalStorageDirectory() + "/Gif Image Creator");
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                fileName2  =  "image2.png";

                imageFile = new File(saveDir.getAbsolutePath() + "/" + fileName2);

                Log.e("path...", imageFile.getAbsolutePath() + "");

                FileOutputStream fout = new FileOutputStream(imageFile);
                Bit2.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.close();

                MediaScannerConnection.scanFile(Editing_Screen.this, new String[]{imageFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
                resp = e.toString();
            }


            // Save 3rd Frame
            try {
                Bit3 = capture(Temporary[2]);

                saveDir= new File(Environment.getExternalStorageDirectory() + "/Gif Image Creator");
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                fileName3  =  "image3.png";

                imageFile = new File(saveDir.getAbsolutePath() + "/" + fileName3);

                Log.e("path...", imageFile.getAbsolutePath() + "");

                FileOutputStream fout = new FileOutputStream(imageFile);
                Bit3.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.close();

                MediaScannerConnection.scanFile(Editing_Screen.this, new String[]{imageFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
                resp = e.toString();
            }



            // Save 4th Frame
            try {
                // An effect set shorter than four ids would throw here, and the catch would lose
                // only this frame.
                Bit4 = capture(Temporary[3]);

                saveDir= new File(Environment.getExternalStorageDirectory() + "/Gif Image Creator");
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                fileName4  =  "image4.png";

                imageFile = new File(saveDir.getAbsolutePath() + "/" + fileName4);

                Log.e("path...", imageFile.getAbsolutePath() + "");

                FileOutputStream fout = new FileOutputStream(imageFile);
                Bit4.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.close();

                MediaScannerConnection.scanFile(Editing_Screen.this, new String[]{imageFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
                resp = e.toString();
            }




            // Now we need to generate Gif from those 4 images.
            AnimatedGIFWriter writer = new AnimatedGIFWriter(true);

            // The writer is used in a fixed order on one stream: prepareForWrite, one writeFrame
            // per frame, then finishWrite.
            FileOutputStream stream = null;
            try {
                // sample.gif goes to the root of external storage, not into the Gif Image Creator
                // folder, and each save overwrites it. If it cannot be opened, the task returns at
                // once with the error text.
                File myGif = new File(Environment.getExternalStorageDirectory(),"sample.gif");
                stream = new FileOutputStream(myGif);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                resp = e.toString();
                return resp;
            }

            try {
                // A failure here is recorded in resp, but the frames are still written.
                writer.prepareForWrite(stream, -1, -1);
            } catch (Exception e) {
                e.printStackTrace();
                resp = e.toString();
            }


            // The frames are read back from the saved PNGs, not taken from the captures. saveDir +
            // "/" + fileName1 uses the File's path string, giving the folder path followed by
            // /image1.png. decodeFile returns null for a file that is missing or cannot be read.
            Bit1  =  BitmapFactory.decodeFile(saveDir + "/" + fileName1);
            Bit2  =  BitmapFactory.decodeFile(saveDir + "/" + fileName2);
            Bit3  =  BitmapFactory.decodeFile(saveDir + "/" + fileName3);
            Bit4  =  BitmapFactory.decodeFile(saveDir + "/" + fileName4);


            try {
                // All four writes share one try, so an exception on any frame skips the frames
                // after it.
                writer.writeFrame(stream, Bit1);
                writer.writeFrame(stream, Bit2);
                writer.writeFrame(stream, Bit3);
                writer.writeFrame(stream, Bit4);
            } catch (Exception e) {
                e.printStackTrace();
                resp = e.toString();
            }


            try {
                // finishWrite is still attempted after a failed frame, and any failure here also
                // ends up in resp.
                writer.finishWrite(stream);
            } catch (Exception e) {
                e.printStackTrace();
                resp = e.toString();
            }


            // resp holds the last failure, or null when every step worked.
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {

            // The dialog is dismissed before the result check so that it closes on both the
            // success and the failure path.
            progressDialog.dismiss();

            // Any non-null result gives the same toast, whichever step failed, and keeps this
            // screen open so the user can try again.
            if (result != null) {
                Toast.makeText(Editing_Screen.this, "Could not save your Gif, please try again", Toast.LENGTH_LONG).show();
                return;
            }

            // Calling finish() after startActivity removes this screen from the back stack, so
            // pressing Back in My_Work does not return here.
            Intent temp  =  new Intent(Editing_Screen.this,  My_Work.class);
            startActivity(temp);
            finish();

        }

        @SuppressLint("WrongThread")
        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(Editing_Screen.this);
            progressDialog.setMessage("Saving Your Work and Creating Gif please wait...");
            progressDialog.setTitle("Creating Gif");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // With setCancelable(false), Back cannot close the dialog, so it stays up until
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }
    }


}
