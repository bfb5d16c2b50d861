/*
 * Lets the user pick up to maxCount images from the device's image store, or take a new photo, and
 * returns the picked content URIs to the caller. onCreate builds a three-column grid backed by
 * GalleryAdapter and starts a loader whose cursor rows become image URIs handed to the adapter.
 * The adapter reports selection counts back, and these refresh the done button. A capture writes
 * to a file in the public DCIM/Camera folder whose URI is kept in captureUri until the camera
 * returns; then a media scan is requested and the loader is restarted. Callers open it with
 * start() and read the result with getSelectedUris().
 */
package cn.galmevex.bbs.app.feature.gallery;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryActivity extends BaseActivity
{
    /**
     * Request code used only to recognise the camera's result in onActivityResult.
     */
    private static final int REQUEST_CAPTURE = 100;

    private int maxCount;
    private GalleryAdapter adapter;
    private TextView doneButton;
    /**
     * Set in onCapture before the camera is launched and read again when its result arrives, so it
     * links those two calls.
     */
    private Uri captureUri;

    /**
     * Opens the picker for a result: the caller's requestCode comes back to its own
     * onActivityResult, where the list is read through getSelectedUris.
     */
    public static void start(Activity activity, int maxCount, int requestCode)
    {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("maxCount", maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    private void onDoneClick(View v)
    {
        ArrayList<Uri> result = adapter.getSelectedUris();
        // With nothing picked the click does nothing and the screen stays open; updateDoneButton
        // also disables the button at zero.
        if(result != null && result.size() > 0)
        {
            Intent intent = new Intent();
            // This key must match the one getSelectedUris reads.
            intent.putParcelableArrayListExtra("selectImageUriList", result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public static List<Uri> getSelectedUris(Intent intent)
    {
        // Reads the list stored under the key onDoneClick writes; an intent without that extra
        // gives null.
        return intent.getParcelableArrayListExtra("selectImageUriList");
    }

    private void updateDoneButton(int selectCount)
    {
        // Zero picks shows a dimmed, disabled plain label; otherwise the label carries
        // picked/maximum, for example 2 picks out of 9 gives 完成(2/9).
        if(selectCount == 0)
        {
            doneButton.setEnabled(false);
            doneButton.setAlpha(0.5f);
            doneButton.setText("完成");
        }
        else
        {
            doneButton.setEnabled(true);
            doneButton.setAlpha(1.0f);
            doneButton.setText(String.format(Locale.CHINA, "完成(%d/%d)", selectCount, maxCount));
        }
    }

    private void reloadMedia()
    {
        // restartLoader drops the current query and runs a fresh one, so a photo just scanned into
        // the store shows up; initLoader would reuse the existing result.
        getLoaderManager().restartLoader(0, null, new MediaLoaderCallbacks());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored, so no scan or reload happens.
        if(resultCode != RESULT_OK)
            return;

        switch(requestCode)
        {
            case REQUEST_CAPTURE:
                // Asks the media scanner to index the new file so the image store query can return
                // it.
                Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scan.setData(captureUri);
                this.sendBroadcast(scan);
                // wait for media scan to complete and then reload media cursor
                new Handler().postDelayed(this::reloadMedia, 1000);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Falls back to 9 when the caller passed no limit.
        maxCount = getIntent().getIntExtra("maxCount", 9);
        initViews();
        setElevation(-1);
        showTitle("选择图片");

        RecyclerView images = findViewById(R.id.grid);
        images.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new GalleryAdapter(activity);
        adapter.setMaxSelection(maxCount);
        adapter.setListener(new GalleryAdapter.AdapterListener()
        {
            @Override
            public void onCapture()
            {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Builds DCIM/Camera in public storage, creating it if absent, and names the file
                // after the current millisecond time so each capture gets a new name, for example
                // IMG_1234.jpg for time 1234.
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File cameraDir = new File(dir.getPath() + File.separator + "Camera");
                if(!cameraDir.exists())
                    cameraDir.mkdirs();
                File captureFile = new File(cameraDir, "IMG_" + System.currentTimeMillis() + ".jpg");
                captureUri = Uri.fromFile(captureFile);
                // EXTRA_OUTPUT makes the camera write the full image to this file instead of
                // returning a thumbnail.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                startActivityForResult(intent, REQUEST_CAPTURE);
            }

            @Override
            public void onSelectionChanged(int selectCount)
            {
                updateDoneButton(selectCount);
            }
        });
        images.setAdapter(adapter);

        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(this::onDoneClick);

        // Loader id 0 is the same id that reloadMedia restarts.
        getLoaderManager().initLoader(0, null, new MediaLoaderCallbacks());
    }

    private class MediaLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor>
    {
        private void onMediaLoaded(Loader<Cursor> loader, Cursor data)
        {
            // Column 0 of each row is _ID from the projection; appending it to the images content
            // URI gives one URI per image, in the cursor's newest-first order. An empty cursor
            // yields an empty list.
            List<Uri> uriList = new ArrayList<>();
            if(data.moveToFirst())
            {
                do
                {
                    Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, data.getString(0));
                    uriList.add(uri);
                } while (data.moveToNext());
            }
            adapter.setItems(uriList);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            // Queries the external files table filtered to image rows and sorted by DATE_ADDED
            // descending, so the newest images come first.
            Uri baseUri = MediaStore.Files.getContentUri("external");
            String[] projection = {
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DATA
            };
            String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            return new CursorLoader(activity, baseUri, projection,
                    selection, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            onMediaLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
            // do nothing
        }
    }
}
