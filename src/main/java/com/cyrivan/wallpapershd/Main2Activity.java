/*
 * Shows one wallpaper full screen, taken from MainActivity.list at the index MainActivity.item,
 * and offers actions on it: mirror the preview, set it as wallpaper, share it, hand it to another
 * app's "Set as" chooser, or save it as a PNG. Each action runs an AsyncTask that shows the
 * loading view in onPreExecute, decodes or writes the image in doInBackground, then hides the view
 * and reports in onPostExecute. The tasks read the shared item and flip fields of the activity.
 * Share, Set as and save need write-storage permission; without it a tap only requests the
 * permission, and the action runs on a later tap.
 */
package com.cyrivan.wallpapershd;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Main2Activity extends AppCompatActivity {
    /**
     * Drawable resource id of the shown wallpaper; it stays 0 if the lookup in onCreate throws.
     */
    int item = 0;
    /**
     * True while the preview is shown mirrored. WallPaperAsyn reads it to choose between the plain
     * and the mirrored image.
     */
    boolean flip = false;
    ImageView imageView;
    String[] permssion = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which is why these window
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main2);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        imageView = findViewById(R.id.preview);
        // Holds the shared-element enter transition until the image is drawn, so it does not
        // animate into an empty view. The Picasso callback below releases it, whether or not the
        // image loads.
        this.supportPostponeEnterTransition();
        try {
            // Reads the index stored by MainActivity.showDialogWallpaper; an out-of-range index or
            // an emptied list leaves item at 0.
            item = MainActivity.list.get(MainActivity.item);
        } catch (Exception e) {

        }

        // fit() defers the load until imageView is measured and scales to its size; NO_CACHE makes
        // Picasso neither look up nor store this full-size image in its memory cache.
        Picasso.get().load(item).fit().noFade().memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                supportStartPostponedEnterTransition();
            }

            @Override
            public void onError(Exception ex) {
                supportStartPostponedEnterTransition();
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Starts the "Set as" flow; when write permission is missing, only the permission request is
     * made.
     */
    public void openWithExternal(View view) {
        if (isPermissionAvailble())
            new SetAsAsynTask().execute();
        else
            requestUserForPermission();
    }

    /**
     * No storage permission is checked, since WallpaperManager takes the image directly.
     */
    public void setWallpaper(View view) {
        new WallPaperAsyn().execute();

    }

    public void closeScreen(View view) {
        // On API 21 and later finishAfterTransition plays the shared-element return animation back
        // to the grid cell; older versions just finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAfterTransition();
        else
            finish();
    }


    /**
     * Decodes the full resource and copies it through a matrix scaled by -1 on x, so the first
     * pixel column becomes the last; createBitmap shifts the result so it keeps the same width and
     * height.
     */
    public Bitmap flip() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), item);
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * scaleX -1 mirrors only the on-screen preview, alpha 0.5 marks the tapped button as active,
     * and flip tells WallPaperAsyn to build a mirrored bitmap; share, Set as and save always use
     * the unmirrored resource.
     */
    public void showInfo(View view) {
        if (flip) {
            imageView.setScaleX(1f);
            view.setAlpha(1f);
            flip = false;
        } else {
            flip = true;
            view.setAlpha(0.5f);
            imageView.setScaleX(-1f);
        }
    }

    private boolean isPermissionAvailble() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED;
    }

    public void shareWallpaper(View view) {
        if (isPermissionAvailble())
            new ShareAsynTask().execute();
        else
            requestUserForPermission();
    }

    private void requestUserForPermission() {
        ActivityCompat.requestPermissions(
                this,
                permssion, 1234
        );
    }

    public void downloadWallpaper(View view) {
        if (isPermissionAvailble())
            new DownlaodAsynTask().execute();
        else
            requestUserForPermission();
    }

    class ShareAsynTask extends AsyncTask {
        Intent share;
        ProgressDialog dialog = null;

        @Override
        protected Object doInBackground(Object[] objects) {
            // The share intent is built on the background thread but launched only in
            // onPostExecute on the UI thread.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), item);
            share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // insertImage returns the new content URI as a string, or null when the insert fails.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
            // A null URI becomes the task result, so onPostExecute shows the error toast instead
            // of an empty chooser.
            Uri imageUri = path == null ? null : Uri.parse(path);
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            // insertImage has already stored the bitmap by this point, so its pixel memory can be
            // freed.
            bitmap.recycle();
            return imageUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            findViewById(R.id.loading).setVisibility(View.GONE);
            if (o == null)
                Toast.makeText(Main2Activity.this, "Could not share the wallpaper", Toast.LENGTH_LONG).show();
            else
                startActivity(Intent.createChooser(share, "Select"));
        }
    }

    /**
     * Stores the image in the media store and offers its URI through ACTION_ATTACH_DATA, the
     * intent other apps answer as "Set as".
     */
    class SetAsAsynTask extends AsyncTask {
        ProgressDialog dialog = null;
        Uri imageUri = null;

        @Override
        protected Object doInBackground(Object[] objects) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), item);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
            // The URI travels in this field rather than the return value; onPostExecute tests it,
            // not its argument.
            imageUri = path == null ? null : Uri.parse(path);
            bitmap.recycle();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            findViewById(R.id.loading).setVisibility(View.GONE);
            if (imageUri == null) {
                Toast.makeText(Main2Activity.this, "Could not share the wallpaper", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(imageUri, "image/jpeg");
            intent.putExtra("mimeType", "image/jpeg");
            startActivity(Intent.createChooser(intent, "Set as:"));

        }
    }

    /**
     * Writes the image into a WallpaperHD folder at the root of external storage. Any exception is
     * logged and the user is told the save failed.
     */
    class DownlaodAsynTask extends AsyncTask {
        Intent share;
        ProgressDialog dialog = null;

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                File direct = new File(Environment.getExternalStorageDirectory(), "WallpaperHD");
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), item);
                String path = Environment.getExternalStorageDirectory().toString();
                // A millisecond timestamp in the name makes each save a new file instead of
                // overwriting the previous one.
                File file = new File(path + "/WallpaperHD", "Wallpaper" + System.currentTimeMillis() + ".png");
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                } finally {
                    // Closing in finally releases the file even when compress or flush throws; the
                    // exception still reaches the outer catch.
                    stream.close();
                }
                bitmap.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Returning the exception as the result is the failure signal onPostExecute tests
                // for.
                return ex;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            findViewById(R.id.loading).setVisibility(View.GONE);
            Toast.makeText(Main2Activity.this, o == null ? "Saved in SD card {WallpaperHD folder}" : "Could not save the wallpaper", Toast.LENGTH_LONG).show();
        }
    }

    class WallPaperAsyn extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            try {

                // setResource streams the resource unchanged; the mirrored case needs a decoded
                // Bitmap, which flip() builds.
                if (!flip) {
                    wallpaperManager.setResource(item);
                } else {
                    wallpaperManager.setBitmap(flip());
                }

            } catch (IOException e) {
                e.printStackTrace();
                // Only IOException is caught here; a non-null result selects the failure toast.
                return e;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            findViewById(R.id.loading).setVisibility(View.GONE);
            Toast.makeText(Main2Activity.this, o == null ? "Wallpaper set successfully" : "Could not set the wallpaper", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Assigned in onCreate and destroyed in onDestroy so the ad view stops and frees its resources
     * with the activity.
     */
    AdView mAdView;

    @Override
    protected void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }
}
