/*
 * Shows one site's movies in a grid, with a navigation drawer listing every site, and loads more
 * pages as the user scrolls to the end. It receives the site list and a position, then seeds the
 * adapter with that site's movies. It also fills GetMoviesTask's static fields, which every later
 * load reads. The scroll listener raises the page number and starts a task when the end of the
 * grid is reached and no load is running. Picking a site in the drawer clears the grid and fetches
 * from that site.
 */
package mn.bestsoft.mongolkino;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import mn.bestsoft.mongolkino.model.Site;

public class MoviesActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so a recreated activity such as one rebuilt after rotation replaces these in
     * onCreate.
     */
    private static MoviesAdapter mAdapter;
    private static ArrayList<Site> siteList;

    private static int visibleItemCount, totalItemCount, pastVisiblesItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        // Unchecked cast of the list that HomeActivity's adapter passes; the position defaults to
        // 0 when absent.
        siteList = (ArrayList<Site>) getIntent().getSerializableExtra("Sites");
        int pos = getIntent().getIntExtra("position", 0);

        NavigationView navigationView = findViewById(R.id.nav_view);

        // Menu items carry only titles, in list order; onNavigationItemSelected maps a tapped item
        // back to its site by title.
        for (Site site : siteList) {
            navigationView.getMenu().add(site.title);
        }
        navigationView.setNavigationItemSelectedListener(this);

        RecyclerView recyclerView = findViewById(R.id.movies_recycler_view);
        int column = 3;
        // In landscape the grid widens from 3 to 5 columns.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            column = 5;
        }
        final GridLayoutManager mLayoutManager = new GridLayoutManager(this, column);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter wraps a copy of the site's movie list, so switching sites leaves the site's
        // own list as it was.
        mAdapter = new MoviesAdapter(this, new ArrayList<>(siteList.get(pos).movies));
        recyclerView.setAdapter(mAdapter);

        GetMoviesTask.title = siteList.get(pos).title;
        GetMoviesTask.url = siteList.get(pos).url;
        GetMoviesTask.mAdapter = mAdapter;
        // The first scroll load uses this page plus one, because the listener increments page
        // before it starts the task; a stored page of 0 makes the first fetch ask for "&i=1".
        GetMoviesTask.page = siteList.get(pos).page;

        setTitle(GetMoviesTask.title);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {

                //check for scroll down
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // The flag blocks a second task while one is loading, since onScrolled fires
                    // many times during a single fling.
                    if (!GetMoviesTask.loading) {
                        // The end is reached when the first visible position plus the visible
                        // count covers all items. With 12 items, the first visible at 6 and 6
                        // visible, 6 + 6 ≥ 12 starts a load.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.v("...", "Last Item Wow !");
                            //Do pagination.. i.e. fetch new data
                            GetMoviesTask.page++;
                            // The task reads the shared page in doInBackground, so the value just
                            // incremented is the one requested.
                            new GetMoviesTask(MoviesActivity.this).execute();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only leaves the activity when the drawer is shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        for (Site s : siteList) {
            if (s.title == item.getTitle()) {
                // The grid is emptied before the fetch; otherwise the new site's movies would be
                // appended after the old site's.
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
                // Unlike onCreate, this does not increment; the fetch asks for the site's stored
                // page itself and does not show the site's already-loaded movies.
                GetMoviesTask.page = s.page;
                GetMoviesTask.mAdapter = mAdapter;
                GetMoviesTask.title = item.getTitle().toString();
                GetMoviesTask.url = s.url;
                // Started without checking the loading flag.
                new GetMoviesTask(this).execute();
                break;
            }
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // True marks the tapped item as the selected one.
        return true;
    }
}
