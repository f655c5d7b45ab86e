/*
 * Loads one page of a site's movie list and appends it to the shared adapter. Its settings live in
 * static fields (url, title, page, mAdapter), which MoviesActivity sets before each execute(). The
 * loading flag is true from onPreExecute until the end of onPostExecute, and the scroll listener
 * checks it so that only one load runs at a time. doInBackground adds the page number to the URL,
 * fetches the response and parses a JSON array. onPostExecute then appends the movies and sets the
 * activity title, or shows a network-error dialog.
 */
package mn.bestsoft.mongolkino;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import mn.bestsoft.mongolkino.model.Movie;
import mn.bestsoft.util.WebRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetMoviesTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG_LINK = "link";
    public static final String TAG_YEAR = "year";
    public static final String TAG_TRANSLATION = "translation";
    public static final String TAG_IMDB = "imdb";
    public static final String TAG_IMAGE = "image";
    public static final String TAG_TITLE = "title";
    /**
     * These statics are shared by MoviesActivity and every task; a task uses whatever values are
     * present when its callbacks run.
     */
    public static String url;
    public static String title;
    public static MoviesAdapter mAdapter;
    /**
     * Cleared at the end of onPostExecute on both the success and the error path, so a failed page
     * does not block later scroll loads.
     */
    public static boolean loading;
    public static int page;
    private final AppCompatActivity context;
    private ArrayList<Movie> movies;
    private ProgressDialog pDialog;

    public GetMoviesTask(AppCompatActivity context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // execute() runs onPreExecute on the UI thread at once, so the flag is set before the
        // scroll listener's next onScrolled call.
        loading = true;
        // Showing progress dialog
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        WebRequest webReq = new WebRequest();

        String newUrl = url;
        // Page 0 fetches the URL as it is. For page 2 the URL gets "&i=2" appended, since the site
        // URLs built in GetSitesTask already carry a "?p=" query.
        if (page > 0) {
            newUrl += "&i=" + page;
        }
        String jsonStr = webReq.makeWebServiceCall(newUrl, 1);
        Log.d("Response: ", "> " + jsonStr);
        // Early return leaves this task's movies null, which leads to the error dialog; nothing is
        // added to the adapter.
        if (jsonStr.length() == 0) {
            return null;
        }
        movies = ParseJSON(jsonStr);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Dismiss the progress dialog
        if (pDialog.isShowing())
            pDialog.dismiss();
        if (movies == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.network_error).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // The new movies are appended, not swapped in, so pages build up; MoviesActivity
            // clears the adapter before it loads a different site.
            mAdapter.addData(movies);
            mAdapter.notifyDataSetChanged();
            context.setTitle(title);
        }
        loading = false;
    }

    /**
     * Each array element needs image, imdb, link, title, translation and year. One bad element
     * aborts the whole page and returns null, never a partial list. Description and trailer are
     * not read here; GetMovieTask loads them later from the wrapped link.
     */
    public static ArrayList<Movie> ParseJSON(String json) {
        if (json != null) {
            try {
                ArrayList<Movie> movies = new ArrayList<>();
                JSONArray obj = new JSONArray(json);

                // looping through All Movies
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject c = obj.getJSONObject(i);

                    String image = "http://tv.movies.example" + c.getString(TAG_IMAGE);
                    Double imdb = c.getDouble(TAG_IMDB);
                    // The raw link is UTF-8 URL-encoded into the json.php query, so "/a b" becomes
                    // "%2Fa+b". The result is what GetMovieTask later fetches when the item is
                    // tapped.
                    String link = "http://tv.movies.example/json.php?p=" + URLEncoder.encode(c.getString(TAG_LINK), "utf-8");
                    String title = c.getString(TAG_TITLE);

                    Movie movie = new Movie();

                    movie.image = image;
                    movie.imdb = String.valueOf(imdb);
                    movie.link = link;
                    movie.title = title;
                    movie.translation = c.getString(TAG_TRANSLATION);
                    movie.year = c.getString(TAG_YEAR);

                    movies.add(movie);
                }
                return movies;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
        return null;
    }
}
