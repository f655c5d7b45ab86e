package mn.bestsoft.mongolkino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.MovieService;

/**
 * Starts the app (README: mvn -B -q test -Dtest=AppStart), not a test: Robolectric hosts it, the
 * stand-in web service in stubs/ serves the sample catalogue. It does only the host's part,
 * launching the activity that the launcher starts, and prints what the home screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MovieService.start(AppTest.CATALOGUE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTest.waitFor(splash::isFinishing);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        RecyclerView sites = home.findViewById(R.id.sites_recycler_view);
        System.out.println(home.getTitle());
        for (int i = 0; i < sites.getChildCount(); i++) {
            System.out.println("- " + ((TextView) sites.getChildAt(i)).getText());
        }
    }
}
