/*
 * Image picker shown as a three-column grid; at most 9 images can be selected. onCreate wires the
 * adapter's selection listener, the done button's listener and a loader whose callbacks supply the
 * images. A caller starts it with start() and reads the chosen URIs from the result intent with
 * getSelectedUris. A result with request code 100 makes the media scanner index the file at
 * imageUri, then schedules a reload one second later.
 */
package cn.galmevex.bbs.app.page.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.Utils.UI.ToolbarStyle;
import cn.galmevex.bbs.app.base.BaseActivity;

import java.util.List;

public class GalleryActivity extends BaseActivity {
    GalleryAdapter adapter;
    private TextView doneButton;
    /**
     * Target of the request-100 result; it must point at the new file before that result arrives,
     * since onActivityResult broadcasts it to the scanner.
     */
    Uri imageUri;

    /**
     * The result returns to the caller's onActivityResult under requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Zero selected disables the button and dims it to half opacity. For example, 3 selected gives
     * "完成(3/9)". The 9 matches setMaxSelectCount(9) below, so change both together.
     */
    private void updateDoneButton(int selectedCount) {
        if (selectedCount == 0) {
            doneButton.setEnabled(false);
            doneButton.setAlpha(0.5f);
            doneButton.setText("完成");
        } else {
            doneButton.setEnabled(true);
            doneButton.setAlpha(1f);
            doneButton.setText("完成(" + selectedCount + "/9)");
        }
    }

    public static List<Uri> getSelectedUris(Intent intent) {
        // Reads the "selectImageUriList" extra; this returns null when the intent lacks it.
        return intent.getParcelableArrayListExtra("selectImageUriList");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // Let the media scanner index the new photo before reloading
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(imageUri);
            sendBroadcast(mediaScanIntent);
            // The Handler is created on the main thread, so ReloadRunnable runs there after 1000
            // ms.
            new Handler().postDelayed(new ReloadRunnable(this), 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        ToolbarStyle style = new ToolbarStyle();
        style.backgroundColor = Color.parseColor("#222222");
        style.titleColor = Color.parseColor("#000000");
        applyToolbarStyle(style);

        setToolbarTitleColor(Color.WHITE);
        setToolbarTitle("选择图片");

        RecyclerView list = (RecyclerView) findViewById(R.id.gallery_recycler_view);
        // Three images per row.
        list.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new GalleryAdapter(context);
        adapter.setMaxSelectCount(9);
        adapter.setOnSelectChangeListener(new GallerySelectListener(this));
        list.setAdapter(adapter);

        doneButton = (TextView) findViewById(R.id.select_done);
        doneButton.setOnClickListener(new DoneClickListener(this));
        // Loader id 0; initLoader reuses an existing loader with that id rather than starting a
        // new one.
        getLoaderManager().initLoader(0, null, new ImageLoaderCallbacks(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
