/*
 * Reaches the thread widget screen from the last entry of the main screen's top-ten list. It then
 * checks the first thread of the recommended tab, the section tabs that appear once sections load,
 * and that a section's first thread opens the thread screen.
 */
package cn.galmevex.bbs.app.feature.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Objects;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.feature.login.WelcomeActivity;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.app.feature.main.topten.TopTenFragment;

public class WidgetTest extends ServerTestCase {

    /**
     * The first row of the tab of that section (null: the recommended tab).
     */
    private static View firstRow(WidgetActivity widget, String section) {
        // Picks the fragment whose section_name argument equals section; Objects.equals lets a
        // null section match a fragment with no such argument or no arguments. A later match
        // replaces an earlier one.
        RecyclerView list = null;
        for (Fragment f : widget.getSupportFragmentManager().getFragments()) {
            String name = f.getArguments() == null ? null : f.getArguments().getString("section_name");
            if (Objects.equals(name, section)) list = f.getView().findViewById(R.id.recycler_view);
        }
        // A final copy, since the lambda below cannot capture list, which is reassigned in the
        // loop.
        RecyclerView rows = list;
        // Rows bind after the fragment's data loads, so this waits until position 0 has a view
        // holder.
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        return rows.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void recommendedAndSectionTabsListThreadsThatOpen() throws Exception {
        loginAs("alice", "alice123");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity main = startNext(MainActivity.class);
        ListView topTen = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TopTenFragment).findFirst().get().getView().findViewById(R.id.list);
        // Eleven entries, with the entry that opens the widget screen at position 10.
        waitFor(() -> topTen.getAdapter().getCount() == 11);
        topTen.setSelection(10);
        waitFor(() -> topTen.getLastVisiblePosition() == 10);
        // Only visible rows are children, so position 10 maps to child 10 minus the first visible
        // position: with rows 4 to 10 on screen it is child 6.
        topTen.performItemClick(topTen.getChildAt(10 - topTen.getFirstVisiblePosition()), 10, 10);
        WidgetActivity widget = startNext(WidgetActivity.class);

        // The most liked threads first.
        assertEquals("Python 3.12 有哪些新特性？", title(firstRow(widget, null)));

        // A tab for each section, once the sections have loaded.
        TabLayout tabs = widget.findViewById(R.id.tabs);
        // Eight tabs once the sections load; tab 7's section is Fun, and selecting it sets the
        // screen title.
        waitFor(() -> tabs.getTabCount() == 8);
        assertEquals("休闲娱乐", tabs.getTabAt(7).getText().toString());
        tabs.getTabAt(7).select();
        assertEquals("分区十大", widget.getTitle().toString());
        View top = firstRow(widget, "Fun");
        assertEquals("今天拍的晚霞", title(top));

        top.performClick();
        assertEquals(ArticleActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
