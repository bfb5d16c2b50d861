/*
 * Tests the image picker. A host activity asks GalleryActivity for a limited number of images
 * under a request code. The picker reads pictures through the media provider, refuses ticks beyond
 * the limit, and returns the chosen image URIs. ImageStore is registered under the media authority
 * before the picker is built, so its query answers the picker's first load with exactly two
 * images.
 */
package cn.galmevex.bbs.app.feature.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Collections;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.feature.setting.RecommendActivity;

public class GalleryActivityTest extends ServerTestCase {
    /**
     * The device's image store with two pictures, newest first (Robolectric's own leaves the media
     * type of what is inserted empty).
     */
    private static class ImageStore extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Only the external files URI gets rows; any other URI gets null. Values are placed by
         * position, so the caller's projection must list the id column first and the path second.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!uri.equals(MediaStore.Files.getContentUri("external"))) return null;
            MatrixCursor images = new MatrixCursor(projection);
            // Id 12 is the image ticked below, and it becomes the returned URI.
            images.addRow(new Object[]{12, "/DCIM/b.jpg"});
            images.addRow(new Object[]{11, "/DCIM/a.jpg"});
            return images;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void picksImagesUpToTheLimitAndReturnsThem() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ImageStore());
        Activity host = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        // The limit of one image and request code 7, as the asserted "1/1" label and request code
        // show.
        GalleryActivity.start(host, 1, 7);
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, asked.requestCode);
        // The picker is built from the exact intent the host sent, so it receives everything start
        // put into it.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, asked.intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.grid);
        // The camera cell, then one cell per picture.
        waitFor(() -> grid.getChildCount() == 3);

        TextView done = gallery.findViewById(R.id.done);
        // Done stays disabled until at least one image is ticked.
        assertFalse(done.isEnabled());
        grid.getChildAt(1).findViewById(R.id.checkbox).performClick();
        // The label reads ticked count over limit, here one of one.
        assertEquals("完成(1/1)", done.getText().toString());
        // Past the limit a tick is taken back.
        CheckBox second = grid.getChildAt(2).findViewById(R.id.checkbox);
        second.performClick();
        assertFalse(second.isChecked());

        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The result is a content URI built from media id 12 under the images collection, not the
        // file path.
        assertEquals(Collections.singletonList(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "12")),
                GalleryActivity.getSelectedUris(shadowOf(gallery).getResultIntent()));
    }
}
