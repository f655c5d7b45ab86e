package mn.bestsoft.mongolkino;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. GetSitesTask loads the sites, opens HomeActivity and finishes this activity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GetSitesTask(this).execute();
    }

}
