/*
 * Robolectric tests that drive the app's activities against MovieService, which serves the sample
 * catalogue for every request. Before each test the service is pointed back at that catalogue. A
 * test that needs a failure points it at a missing or edited file mid-test, and later requests see
 * that file. The helpers build the intents the app would pass, with sites fetched through
 * WebRequest and parsed by GetMoviesTask.ParseJSON. The app does its network work off the main
 * thread, so waitFor keeps idling the main looper until the expected state appears.
 */
package mn.bestsoft.mongolkino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import mn.bestsoft.mongolkino.model.Site;
import mn.bestsoft.util.WebRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.MovieService;

/**
 * The app's jobs against the stand-in web service in stubs/ and its sample catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * A relative path, resolved against the working directory; AppStart serves it too.
     */
    static final Path CATALOGUE = Paths.get("stubs/catalogue.json");

    /**
     * Resets the served file, since earlier tests may have left the service on a missing or edited
     * catalogue.
     */
    @Before
    public void startService() throws Exception {
        MovieService.start(CATALOGUE);
    }

    /**
     * Glide keeps a process-wide instance; tearing it down stops the next test's fresh application
     * from reusing it.
     */
    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    /**
     * The condition is checked before anything runs, so a condition that already holds returns at
     * once. Otherwise each round runs the main looper's pending work, such as a task's posted
     * result, then sleeps 10 ms. The test fails once 10 seconds have passed.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the network_error dialog and returns it. */
    static AlertDialog errorDialog(Activity activity) throws InterruptedException {
        // Both checks are needed: the latest dialog must be an AlertDialog and must be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms that the dialog is the network error and not some other alert.
        assertEquals(activity.getString(R.string.network_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }

    /** A site as GetSitesTask builds it, with its first page. */
    static Site site(String title, String path) throws Exception {
        Site site = new Site();
        site.title = title;
        // The path is URL-encoded, so "/new" becomes "%2Fnew"; the service decodes p back to
        // "/new" and matches it against a site's url.
        site.url = "http://tv.movies.example/json.php?p=" + URLEncoder.encode(path, "utf-8");
        // With no i parameter the request returns page 0, and method 1 is a GET.
        site.movies = GetMoviesTask.ParseJSON(new WebRequest().makeWebServiceCall(site.url, 1));
        return site;
    }

    static Intent sitesIntent(int position) throws Exception {
        // The two sites always come in this order, so position 0 picks the first and 1 the second.
        return new Intent().putExtra("Sites", new ArrayList<>(Arrays.asList(site("Шинэ кино", "/new"), site("Цуврал", "/series"))))
                .putExtra("position", position);
    }

    static MoviesActivity moviesActivity() throws Exception {
        MoviesActivity activity = Robolectric.buildActivity(MoviesActivity.class, sitesIntent(0)).setup().get();
        // Runs work that setup posted to the main looper, so the grid is laid out before callers
        // read it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.movies_recycler_view);
    }

    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** Taps a grid item and returns the MovieActivity that GetMovieTask starts. */
    static MovieActivity openMovie(int position) throws Exception {
        MoviesActivity movies = moviesActivity();
        // getChildAt only reaches laid-out rows, so position must be a movie visible on screen.
        grid(movies).getChildAt(position).performClick();
        // Peeking leaves the intent in place; getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(movies).peekNextStartedActivity() != null);
        Intent intent = shadowOf(movies).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
    }

    @Test
    public void startupOpensHomeWithTheSitesThatHaveMovies() throws Exception {
        // A missing file makes every request answer 404, so WebRequest returns "" and the splash
        // shows the error dialog; its positive button ends the activity.
        MovieService.start(Paths.get("stubs/missing.json"));
        Activity failed = Robolectric.buildActivity(SplashActivity.class).setup().get();
        errorDialog(failed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(failed::isFinishing);

        // A site whose movie list answer is no list (here a movie's details) is dropped alone.
        MovieService.start(edited("\"/cartoons\"", "\"/new/1\""));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<Site> sites = (ArrayList<Site>) intent.getSerializableExtra("Sites");
        assertEquals(2, sites.size());
        assertEquals("Шинэ кино", sites.get(0).title);
        // The first site carries its first page of movies, parsed in catalogue order.
        assertEquals(6, sites.get(0).movies.size());
        assertEquals("Талын салхи", sites.get(0).movies.get(0).title);
        assertEquals("Цуврал", sites.get(1).title);
        assertEquals(2, sites.get(1).movies.size());
    }

    @Test
    public void homeListsSitesAndOpensTheTappedOne() throws Exception {
        Intent sites = sitesIntent(0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, sites).setup().get();
        RecyclerView list = home.findViewById(R.id.sites_recycler_view);
        assertEquals("Шинэ кино", text(list.getChildAt(0), R.id.title));
        assertEquals("Цуврал", text(list.getChildAt(1), R.id.title));

        list.getChildAt(1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MoviesActivity.class.getName(), intent.getComponent().getClassName());
        // Tapping the second row sends position 1 along with the same site list that HomeActivity
        // received.
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(sites.getSerializableExtra("Sites"), intent.getSerializableExtra("Sites"));
    }

    @Test
    public void gridShowsTheSitesMoviesWithBadges() throws Exception {
        MoviesActivity activity = moviesActivity();
        assertEquals("Шинэ кино", activity.getTitle().toString());
        RecyclerView grid = grid(activity);
        // The adapter holds every movie of page 0, not just the rows on screen.
        assertEquals(6, grid.getAdapter().getItemCount());
        View first = grid.getChildAt(0);
        assertEquals("Талын салхи", text(first, R.id.title));
        assertEquals("2023", text(first, R.id.year));
        assertEquals("ХЭЛ", text(first, R.id.translation));
        assertEquals("ХАД", text(grid.getChildAt(1), R.id.translation));
        assertEquals("MN", text(grid.getChildAt(2), R.id.translation));
    }

    @Test
    public void scrollToTheEndAppendsTheNextPage() throws Exception {
        RecyclerView grid = grid(moviesActivity());
        // Scrolling past the end makes the grid fetch page 1, which adds one movie, so the count
        // goes from 6 to 7.
        grid.scrollBy(0, 5000);
        waitFor(() -> grid.getAdapter().getItemCount() == 7);
        assertEquals(1, GetMoviesTask.page);
        // Waits for the load to finish before the second scroll, which brings the new row at
        // position 6 into view so its view holder exists.
        waitFor(() -> !GetMoviesTask.loading);
        grid.scrollBy(0, 5000);
        waitFor(() -> grid.findViewHolderForAdapterPosition(6) != null);
        assertEquals("Сүүлчийн галт тэрэг", text(grid.findViewHolderForAdapterPosition(6).itemView, R.id.title));
    }

    @Test
    public void drawerSwitchesTheSite() throws Exception {
        MoviesActivity activity = moviesActivity();
        RecyclerView grid = grid(activity);
        pickInDrawer(activity, "Цуврал");
        // Waits for both the title and the end of loading, so the grid is read only after the new
        // site's movies are in.
        waitFor(() -> "Цуврал".contentEquals(activity.getTitle()) && !GetMoviesTask.loading);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Говийн нууц", text(grid.getChildAt(0), R.id.title));

        // A page with a malformed movie is dropped whole.
        MovieService.start(edited("\"imdb\": 6.4", "\"imdb\": \"?\""));
        pickInDrawer(activity, "Шинэ кино");
        errorDialog(activity);
        // After the failed load the grid is empty, both in the adapter and on screen, so the
        // previous site's movies are not left showing.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getChildCount());
    }

    /** A copy of the catalogue with one text replaced. */
    static Path edited(String from, String to) throws Exception {
        // Each call writes a new temp file, leaving the original catalogue unchanged for later
        // tests.
        Path copy = Files.createTempFile("catalogue", ".json");
        Files.write(copy, new String(Files.readAllBytes(CATALOGUE), "UTF-8").replace(from, to).getBytes("UTF-8"));
        return copy;
    }

    /**
     * Opens the drawer without animation and runs the looper so its items are laid out before they
     * are searched.
     */
    static void pickInDrawer(MoviesActivity activity, String title) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        // found.get(0) throws if no item shows the title. The matched text view may not take
        // clicks, so the loop climbs to its first clickable ancestor.
        activity.findViewById(R.id.nav_view).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void tappedMovieOpensItsDetails() throws Exception {
        // The first movie's details, fetched by GetMovieTask from its list link.
        View movie = openMovie(0).getWindow().getDecorView();
        assertEquals("Талын салхи", text(movie, R.id.title));
        assertEquals("7.5", text(movie, R.id.imdb));
        assertEquals("2023 онд нээлтээ хийсэн. Монгол дуу оруулгатай.", text(movie, R.id.meta));
        assertEquals("Тал нутагт өссөн хүүгийн түүх.", text(movie, R.id.desc));

        MoviesActivity movies = moviesActivity();
        // Switching to a missing file after the grid loaded makes only the details request fail.
        MovieService.start(Paths.get("stubs/missing.json"));
        grid(movies).getChildAt(0).performClick();
        errorDialog(movies);
        // A failed details request shows the dialog and starts no activity.
        assertNull(shadowOf(movies).getNextStartedActivity());
    }

    @Test
    public void trailerButtonPlaysTheTrailerOrHides() throws Exception {
        MovieActivity movie = openMovie(0);
        movie.findViewById(R.id.trailerButton).performClick();
        Intent intent = shadowOf(movie).getNextStartedActivity();
        assertEquals(TrailerActivity.class.getName(), intent.getComponent().getClassName());
        TrailerActivity trailer = Robolectric.buildActivity(TrailerActivity.class, intent).setup().get();
        // The WebView loads the trailer address taken from the details answer.
        assertEquals("http://tv.movies.example/trailer/new-1",
                shadowOf((WebView) trailer.findViewById(R.id.webView)).getLastLoadedUrl());

        // The second movie has no trailer, so its button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, openMovie(1).findViewById(R.id.trailerButton).getVisibility());
    }

    @Test
    public void watchButtonOpensTheLink() throws Exception {
        MovieActivity movie = openMovie(1);
        movie.findViewById(R.id.movieButton).performClick();
        Intent intent = shadowOf(movie).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The watch address arrives as the detail's link and is handed to the system as an
        // ACTION_VIEW intent.
        assertEquals(Uri.parse("http://tv.movies.example/watch/new-2"), intent.getData());
    }
}
