/*
 * Builds the emoji panel: a tab strip over a pager whose three pages are the emoji grid fragments,
 * each bound to one shared input field. The attribute constructor inflates and wires everything;
 * the single-argument constructor leaves the view empty. setInputText must run before the pager
 * creates its pages, because each page gets the field only when it is created. setPrimaryColor
 * tints the tab strip, so it depends on that constructor having set tabLayout.
 */
package cn.galmevex.bbs.app.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.common.views.tab.SlidingTabLayout;

public class EmojiKeyboard extends LinearLayout {
    private SlidingTabLayout tabLayout;
    private EditText inputText;

    public EmojiKeyboard(Context context) {
        super(context);
    }

    public EmojiKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_emoji_keyboard, this);
        // Layout-editor previews stop after inflation and skip the activity cast and the fragment
        // setup below.
        if (isInEditMode()) {
            return;
        }

        ViewPager viewPager = findViewById(R.id.pager);
        // The view must be created with a BaseActivity context, or this cast throws
        // ClassCastException.
        FragmentManager fragmentManager = ((BaseActivity) context).getSupportFragmentManager();
        viewPager.setAdapter(new EmojiPagerAdapter(fragmentManager));
        // Opens on index 1, the second title, instead of the first page.
        viewPager.setCurrentItem(1);

        tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.widget_tab_indicator, R.id.text1);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);
    }

    public void setInputText(EditText inputText) {
        this.inputText = inputText;
    }

    public void setPrimaryColor(int color) {
        tabLayout.setSelectedIndicatorColors(color);
    }

    private class EmojiPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The array length sets the page count, so adding a page needs both a title here and a
         * case in getItem.
         */
        private String[] emojiTitles = {"悠嘻猴", "兔斯基", "洋葱头"};
        /**
         * Maps each position to the fragment last created for it. destroyItem drops the entry when
         * that page is torn down.
         */
        private SparseArray<Fragment> fragmentCache = new SparseArray<>();

        private EmojiPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return emojiTitles[position];
        }

        /**
         * A new fragment is made each time the pager asks for a page, bound to whatever inputText
         * holds at that moment. A position outside 0–2 leaves fragment null, and that null is
         * cached too.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    EmaEmojiFragment emaEmojiFragment = new EmaEmojiFragment();
                    emaEmojiFragment.setEditText(inputText);
                    fragment = emaEmojiFragment;
                    break;
                case 1:
                    EmbEmojiFragment embEmojiFragment = new EmbEmojiFragment();
                    embEmojiFragment.setEditText(inputText);
                    fragment = embEmojiFragment;
                    break;
                case 2:
                    EmcEmojiFragment emcEmojiFragment = new EmcEmojiFragment();
                    emcEmojiFragment.setEditText(inputText);
                    fragment = emcEmojiFragment;
                    break;
            }
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return emojiTitles.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the cache entry before the base class destroys the page, so the map holds
            // only live pages.
            if (fragmentCache.indexOfKey(position) >= 0) {
                fragmentCache.remove(position);
            }
            super.destroyItem(container, position, object);
        }
    }
}
