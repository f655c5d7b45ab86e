/*
 * Shows the sites that GetSitesTask passed in under "Sites" as a vertical list, handing them to
 * SitesAdapter for display.
 */
package mn.bestsoft.mongolkino;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mn.bestsoft.mongolkino.model.Site;

public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        RecyclerView recyclerView = findViewById(R.id.sites_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Extras come back typed as Serializable, so the list needs an unchecked cast; only sites
        // with at least one movie reach it.
        @SuppressWarnings("unchecked")
        ArrayList<Site> siteList = (ArrayList<Site>) getIntent()
                .getSerializableExtra("Sites");
        SitesAdapter mAdapter = new SitesAdapter(this, siteList);
        recyclerView.setAdapter(mAdapter);
    }

}
