/*
 * Shows a list of images as a full-screen, swipeable pager with a "current/total" counter in the
 * toolbar title. The image list travels as JSON. start writes it into the launch intent, onCreate
 * parses it back from the intent or from saved state, and onSaveInstanceState writes it out again
 * under the same keys. The inner adapter builds one PictureFragment per page and passes it the
 * image URL and a file extension. It also gives each fragment a click listener that finishes the
 * activity, so tapping an image closes the viewer.
 */
package cn.galmevex.bbs.app.feature.picture;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.common.util.ViewUtils;
import cn.galmevex.bbs.net.model.RichText;

import com.google.gson.Gson;

import java.util.List;

public class PictureActivity extends BaseActivity {
    private List<RichText.Image> images;
    private TextView titleView;
    private int position;

    /**
     * The list is serialized with Gson under "imageList", and position is the page to open first.
     * onCreate reads these same two keys back.
     */
    public static void start(Context context, List<RichText.Image> images, int position) {
        Gson gson = new Gson();
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra("imageList", gson.toJson(images));
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * Turns the zero-based pager index into a one-based counter. For example, page 0 of 5 images
     * gives "1/5".
     */
    private String formatTitle(int page) {
        return (page + 1) + "/" + images.size();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setFullscreen() {
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        View decorView = getWindow().getDecorView();
        // The View system UI flags used below need Jelly Bean, so older versions only get the
        // window fullscreen flag and return early.
        if (SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            return;
        }

        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Sticky immersive mode only exists from KitKat. It keeps the bars hidden again after a
        // swipe briefly reveals them.
        if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiOptions);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the window is already fullscreen when the layout is
        // inflated.
        setFullscreen();
        setContentView(R.layout.activity_picture);

        titleView = (TextView) findViewById(R.id.toolbar_title);

        // With translucent status and navigation bars, content draws under the status bar. The
        // title therefore gets a top margin equal to the status bar height so it stays visible
        // below it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // The cast assumes the title's parent in activity_picture is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        layoutParams.topMargin = ViewUtils.getStatusBarHeight(activity);

        titleView.setLayoutParams(layoutParams);

        // A fresh launch reads from the intent. A recreated activity reads the copies that
        // onSaveInstanceState stored.
        if (savedInstanceState == null) {
            position = getIntent().getIntExtra("position", -1);
            images = new Gson().fromJson(getIntent().getStringExtra("imageList"),
                    new com.google.gson.reflect.TypeToken<List<RichText.Image>>() {
                    }.getType());
        } else {
            position = savedInstanceState.getInt("position");
            images = new Gson().fromJson(savedInstanceState.getString("imageList"),
                    new com.google.gson.reflect.TypeToken<List<RichText.Image>>() {
                    }.getType());

        }

        setTitle("");
        titleView.setText(formatTitle(position));

        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PictureAdapter(getSupportFragmentManager()));
        // Keeps the title counter in step with whichever page the user swipes to.
        pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                titleView.setText(formatTitle(position));
            }
        });
        // Runs after the adapter is set, so the pager can jump straight to the requested page.
        pager.setCurrentItem(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_picture, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same keys and JSON form as the intent, so both branches in onCreate parse the
        // data identically.
        outState.putString("imageList", new Gson().toJson(images));
        outState.putInt("position", position);
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates a fresh PictureFragment whenever the pager asks for a page. Pages are sized from the
     * same images list that formatTitle uses.
     */
    private class PictureAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page index to the fragment created for it. getItem adds entries and destroyItem
         * drops them.
         */
        private SparseArray<Fragment> fragments = new SparseArray<>();

        PictureAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PictureFragment fragment = new PictureFragment();
            // The keys "image_url" and "image_type" must match the ones PictureFragment.onCreate reads.
            Bundle bundle = new Bundle();
            RichText.Image image = images.get(position);
            bundle.putString("image_url", image.url);
            bundle.putString("image_type", getFileExtension(image));
            fragment.setArguments(bundle);
            // Each fragment forwards image taps here, which closes the whole viewer.
            fragment.setOnImageClickListener(this::onCloseClick);
            fragments.put(position, fragment);
            return fragment;
        }

        /**
         * Returns the extension with its dot. For a link, a URL ending in jpg/jpeg/bmp/png/gif
         * in any case keeps its own ending ("x/a.PNG" gives ".PNG"); any other URL gives ".jpg".
         * Other sources need a dot in name, or substring(-1) throws.
         */
        private String getFileExtension(RichText.Image image) {
            if (image.source == RichText.Image.SR_LINK) {
                if (!image.url.matches(".*?\\.((?i)jpg|jpeg|bmp|png|gif)$"))
                    return ".jpg";
                else
                    return image.url.substring(image.url.lastIndexOf("."));
            } else {
                return image.name.substring(image.name.lastIndexOf("."));
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the entry only if the page was recorded, then lets the superclass handle the
            // fragment itself.
            if (fragments.indexOfKey(position) >= 0) {
                fragments.remove(position);
            }

            super.destroyItem(container, position, object);
        }

        private void onCloseClick(View view) {
            finish();
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return formatTitle(position);
        }
    }
}
