/*
 * Shows a full-screen splash image for three seconds and then closes with a fade-out. The image is
 * the cover file whose name is stored in preferences if that file is cached, otherwise the bundled
 * start background. At the same time it fetches advert data. If the advert's URL maps to a
 * different file name, or that file is not cached, it downloads the image and records the new name
 * from the download callback. A new cover is therefore only shown on a later launch.
 */
package cn.galmevex.bbs.app.feature.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.util.CacheDownloader;
import cn.galmevex.bbs.common.util.StatusBarUtils;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.hash.Md5Util;
import cn.galmevex.bbs.net.model.Adv;
import cn.galmevex.bbs.net.response.BYRResult;

import com.bumptech.glide.Glide;

public class SplashActivity extends BaseActivity {
    private ImageView coverImage;

    public static void start(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }

    private void loadAdvCover(Adv adv) {
        // Without an advert or URL, the stored cover name and any cached file stay as they are.
        if (adv == null || adv.url == null) {
            return;
        }

        String cachedCoverName = App.getInstance().preferences.getString("welcome_cover_file_name", null);
        // Hashing the URL gives each distinct URL its own stable file name, so the same advert
        // maps to the same file every time.
        String coverName = "cover_" + Md5Util.md5Hex(adv.url) + ".jpg";
        // A download happens when the advert changed or the recorded file is gone from the cache.
        if (!TextUtils.equals(coverName, cachedCoverName) || !CacheDownloader.isCached(this, "/cover", coverName)) {
            // The name is stored only from the download callback, so the preference changes after
            // the download reports completion.
            CacheDownloader.download(this, adv.url, "/cover", coverName, () -> saveCoverName(coverName));
        }
    }

    private static void saveCoverName(String coverName) {
        App.getInstance().preferences.edit().putString("welcome_cover_file_name", coverName).apply();
    }

    private void setupSplash() {
        coverImage = (ImageView) findViewById(R.id.image);
        // The image is shown before the advert request is sent, so the network result never
        // changes what this launch displays.
        loadCoverImage();
        ApiClient.enqueue(ApiClient.advApi().getAdv(), new ApiClient.ApiSimpleCallback() {
            @Override
            public void onSuccess(BYRResult result) {
                loadAdvCover(result.parseFirst(Adv.class));
            }
        });
        // Closes after 3000 ms whether or not the advert request has returned.
        coverImage.postDelayed(SplashActivity.this::finish, 3000L);
    }

    private void loadCoverImage() {
        String coverName = App.getInstance().preferences.getString("welcome_cover_file_name", null);
        (CacheDownloader.isCached(this, "/cover", coverName)
                ? Glide.with(this).load(CacheDownloader.getCacheUri(this, "/cover", coverName))
                : Glide.with(SplashActivity.this.activity).load(R.mipmap.pic_start_bg)).into(coverImage);
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation for the next screen; this one fades out.
        overridePendingTransition(0, R.anim.common_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        StatusBarUtils.enableFullscreenLayout(activity);
        setupSplash();
    }
}
