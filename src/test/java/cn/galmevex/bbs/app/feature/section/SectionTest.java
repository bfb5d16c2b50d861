/*
 * Walks from the favourites tab into the section list, then a section's boards, stars a board and
 * checks that the favourites grid picks it up. The main screen is kept as an ActivityController so
 * the test can pause it while the other screens run and resume it at the end, which is when the
 * grid reloads. Star state is read as the ImageView drawable's resource id through Robolectric's
 * shadow. The confirmation is reached as the latest ShadowDialog.
 */
package cn.galmevex.bbs.app.feature.section;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.feature.board.BoardActivity;
import cn.galmevex.bbs.app.feature.login.WelcomeActivity;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.app.feature.main.tabs.favorite.FavoriteFragment;
import cn.galmevex.bbs.app.feature.section.sub.SubSectionActivity;

public class SectionTest extends ServerTestCase {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Waits until more children are laid out than the position. No scroll is made, so this
        // only works for rows already on screen.
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    @Test
    public void sectionsLeadToBoardsAndAStarAddsTheBoardToTheFavourites() throws Exception {
        loginAs("alice", "alice123");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The intent the welcome screen started builds MainActivity directly, kept as a
        // controller.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(2);
        RecyclerView grid = null;
        // The loop keeps the last FavoriteFragment found, and grid stays null if none is attached.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FavoriteFragment) grid = f.getView().findViewById(R.id.recyclerView);
        }
        // Copied into an effectively final variable so the lambdas below can use it.
        RecyclerView favourites = grid;
        // Banners, Python, IWhisper, Picture, then the add cell, which opens the sections.
        waitFor(() -> favourites.findViewHolderForAdapterPosition(4) != null);
        favourites.findViewHolderForAdapterPosition(4).itemView.performClick();
        // The main screen is paused as the section screen covers it, so the later resume can
        // trigger the reload.
        main.pause();

        ListView sections = startNext(SectionActivity.class).findViewById(R.id.list);
        // Child index 2 matches item position 2 because the list starts unscrolled.
        View tech = row(sections, 2);
        assertEquals("学术科技", text(tech, R.id.tv));
        assertEquals("[学术/科技]", text(tech, R.id.description));
        sections.performItemClick(tech, 2, 2);

        SubSectionActivity sub = startNext(SubSectionActivity.class);
        ListView boards = sub.findViewById(R.id.list);
        View board = row(boards, 1);
        assertEquals("安卓开发", text(board, R.id.board_name));
        ImageView star = board.findViewById(R.id.fav);
        // The empty-star resource marks a board that is not yet a favourite.
        assertEquals(R.mipmap.ic_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("将此版面加入收藏夹？", text(dialog.getWindow().getDecorView(), R.id.message));
        dialog.findViewById(R.id.button_accept).performClick();
        // The row is fetched again on each check, because the list may rebuild its views after the
        // change.
        waitFor(() -> shadowOf(((ImageView) row(boards, 1).findViewById(R.id.fav)).getDrawable())
                .getCreatedFromResId() == R.mipmap.ic_star_full);

        boards.performItemClick(row(boards, 1), 1, 1);
        assertEquals(BoardActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Back on the main screen the favourites reload, with the starred board before the add cell.
        main.resume();
        // Six items: banners, the three old boards, the new board at position 4, and the add cell
        // at 5.
        waitFor(() -> favourites.getAdapter().getItemCount() == 6 && favourites.findViewHolderForAdapterPosition(4) != null
                && text(favourites.findViewHolderForAdapterPosition(4).itemView, R.id.title).equals("安卓开发"));
    }
}
