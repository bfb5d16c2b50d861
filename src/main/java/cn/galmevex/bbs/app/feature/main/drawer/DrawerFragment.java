/*
 * Hosts the drawer's menu list and links the DrawerLayout to the action bar through an
 * ActionBarDrawerToggle. The fragment must be attached to a MainActivity, which onAttach stores,
 * before onCreateView builds the MenuAdapter or setUp reads the action bar. DrawerController calls
 * setUp, which creates the toggle. onOptionsItemSelected and onConfigurationChanged then forward
 * events to that toggle, so they depend on setUp having already run.
 */
package cn.galmevex.bbs.app.feature.main.drawer;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.feature.main.MainActivity;

/**
 * Navigation drawer.
 */
public class DrawerFragment extends androidx.fragment.app.Fragment {

    /**
     * Assigned when the fragment is attached (see onAttach(Context)), and cast to MainActivity there, so
     * this fragment only works when hosted by MainActivity.
     */
    private MainActivity activity;

    private View anchorView;
    private DrawerLayout drawerLayout;
    /**
     * Created in setUp; null until then.
     */
    private androidx.appcompat.app.ActionBarDrawerToggle toggle;

    private androidx.appcompat.app.ActionBar getSupportActionBar() {
        return activity.getSupportActionBar();
    }

    private void syncToggleState() {
        toggle.syncState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_drawer_fragment, container, false);

        // List view
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listView_drawer);
        // activity is already set here, because onAttach runs before onCreateView.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new MenuAdapter(activity));
        return view;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        anchorView = activity.findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // Set the drawer shadow
        this.drawerLayout.setDrawerShadow(R.mipmap.other_drawer_shadow, Gravity.START);

        // Enable action bar app icon and behaviour
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        // These calls turn on the home button that the toggle uses as the drawer indicator.
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);

        toggle = new androidx.appcompat.app.ActionBarDrawerToggle(activity, this.drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Only the superclass handling runs unless isAdded() holds; the options menu is rebuilt
                // only in that case.
                if (!isAdded()) return;
                activity.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) return;
                activity.invalidateOptionsMenu();
            }
        };
        // syncState is posted rather than called directly, so it runs on a later pass of the UI
        // thread after setUp returns.
        this.drawerLayout.post(this::syncToggleState);
        // Registered as a drawer listener, the toggle keeps its indicator in step while the drawer
        // slides.
        this.drawerLayout.addDrawerListener(toggle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press by opening or closing the drawer; any other
        // item goes to the default handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment receives no onOptionsItemSelected calls, so the home
        // button would never reach the toggle.
        setHasOptionsMenu(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        toggle.onConfigurationChanged(newConfig);
    }

}
