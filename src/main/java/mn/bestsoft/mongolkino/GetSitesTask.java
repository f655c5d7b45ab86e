/*
 * Loads the list of sites and, for each site, its first page of movies. It then opens HomeActivity
 * with the sites that have movies and finishes the calling activity. All network work runs in
 * doInBackground: one request for the site list and one more per site, so the request count grows
 * with the number of sites. The static siteList carries the result to onPostExecute, and null
 * there signals failure.
 */
package mn.bestsoft.mongolkino;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import mn.bestsoft.mongolkino.model.Movie;
import mn.bestsoft.mongolkino.model.Site;
import mn.bestsoft.util.WebRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetSitesTask extends AsyncTask<Void, Void, Void> {
    /**
     * Fixed endpoint that returns the site list as a JSON array.
     */
    private static final String url = "http://tv.movies.example/json.php?p=/";
    private static final String TAG_ALIAS = "alias";
    public static final String TAG_TITLE = "title";
    public static final String TAG_LINK = "url";
    /**
     * Reset on each run. Stays null when the first response is empty, which triggers the error
     * dialog. A parse failure instead leaves an empty list, so HomeActivity opens with no sites.
     */
    private static ArrayList<Site> siteList;
    private final Activity context;

    public GetSitesTask(Activity context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        WebRequest webReq = new WebRequest();
        siteList = null;

        String jsonStr = webReq.makeWebServiceCall(url, 1);
        Log.d("Response: ", "> " + jsonStr);
        if (jsonStr.length() == 0) {
            return null;
        }
        // ParseJSON returns null only when the outer array itself fails to parse; per-site
        // failures just shorten the list.
        ArrayList<Site> list = ParseJSON(jsonStr);
        siteList = new ArrayList<>();
        if (list != null) {
            for (Site s : list) {
                // Sites whose movie request came back empty, or returned an empty array, are
                // dropped here. If 3 sites parse and one has no movies, HomeActivity gets 2.
                if (s.movies.size() > 0) {
                    siteList.add(s);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (siteList == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.network_error).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Unlike the movie tasks' dialogs, OK here finishes the activity;
                            // since the dialog can't be cancelled, OK is the only way out.
                            context.finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Intent intent = new Intent(context,
                    HomeActivity.class);
            // HomeActivity reads this list back under the "Sites" key.
            intent.putExtra("Sites", siteList);
            context.startActivityForResult(intent, 0);
            // Finishing straight after the start keeps the calling activity off the back stack, so
            // back from HomeActivity does not return to it.
            context.finish();
        }

    }

    /**
     * The outer try covers parsing the site array; each site then has its own try. Each site's
     * "url" field is URL-encoded into a json.php address, and that address is fetched at once on
     * the calling background thread. Movies read here get no imdb or desc value.
     */
    private ArrayList<Site> ParseJSON(String json) {
        if (json != null) {
            try {
                ArrayList<Site> sites = new ArrayList<>();
                JSONArray obj = new JSONArray(json);

                // looping through all sites, fetching each site's movies
                for (int i = 0; i < obj.length(); i++) {
                    // A JSONException in a site or its movies drops only that site.
                    try {
                        Site site = new Site();
                        JSONObject c = obj.getJSONObject(i);

                        // MoviesActivity later hands this same address to GetMoviesTask, which
                        // adds "&i=" plus the page number for later pages.
                        site.url = "http://tv.movies.example/json.php?p=" + URLEncoder.encode(c.getString(TAG_LINK), "utf-8");
                        site.title = c.getString(TAG_TITLE);
                        site.alias = c.getString(TAG_ALIAS);

                        // A blocking request, made once per site; it runs off the UI thread
                        // because ParseJSON is only called from doInBackground.
                        String jsonStr = new WebRequest().makeWebServiceCall(site.url, 1);

                        // An empty response keeps the site with no movies; doInBackground filters
                        // such sites out afterwards.
                        if (jsonStr.length() > 0) {
                            JSONArray mov = new JSONArray(jsonStr);

                            for (int j = 0; j < mov.length(); j++) {
                                JSONObject m = mov.getJSONObject(j);
                                Movie movie = new Movie();
                                movie.image = "http://tv.movies.example" + m.getString("image");
                                movie.link = "http://tv.movies.example/json.php?p=" + URLEncoder.encode(m.getString("link"), "utf-8");
                                movie.title = m.getString("title");
                                movie.translation = m.getString("translation");
                                movie.year = m.getString("year");
                                site.movies.add(movie);
                            }
                        }
                        sites.add(site);
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                return sites;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
        return null;
    }
}
