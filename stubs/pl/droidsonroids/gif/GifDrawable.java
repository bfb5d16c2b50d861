// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif), whose native library
// does not load on this JVM host: it shows the first frame of the GIF asset, without animation.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {
    /**
     * Throws IOException when the asset is missing or is no image, as the real one does.
     */
    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        super(null, decodeFirstFrame(assets, assetName));
    }

    private static Bitmap decodeFirstFrame(AssetManager assets, String assetName) throws IOException {
        try (InputStream in = assets.open(assetName)) {
            Bitmap frame = BitmapFactory.decodeStream(in);
            if (frame == null) {
                throw new IOException("Not an image: " + assetName);
            }
            return frame;
        }
    }
}
