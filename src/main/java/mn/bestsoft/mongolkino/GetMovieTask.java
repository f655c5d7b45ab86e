/*
 * Fetches one movie's details in the background and then either opens MovieActivity with them or
 * shows a network-error dialog. The caller sets the static url before calling execute().
 * onPreExecute shows a blocking progress dialog. doInBackground requests the URL and parses the
 * JSON object into a Movie. onPostExecute dismisses the dialog and picks the outcome by whether
 * movie was set.
 */
package mn.bestsoft.mongolkino;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import mn.bestsoft.mongolkino.model.Movie;
import mn.bestsoft.util.WebRequest;

import org.json.JSONException;
import org.json.JSONObject;

class GetMovieTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG_DESC = "desc";
    public static final String TAG_LINK = "link";
    public static final String TAG_TRAILER = "trailer";
    private final Context context;
    private Movie movie;
    private ProgressDialog pDialog;
    /**
     * Static, so every instance shares it; whatever value it holds when doInBackground runs is the
     * address fetched.
     */
    public static String url;

    public GetMovieTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing progress dialog
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        // Not cancelable, so back presses can't dismiss it; it stays up until onPostExecute.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        WebRequest webReq = new WebRequest();


        String jsonStr = webReq.makeWebServiceCall(url, 1);
        Log.d("Response: ", "> " + jsonStr);
        // An empty response returns early and leaves movie null, which onPostExecute reports as a
        // network error.
        if (jsonStr.length() == 0) {
            return null;
        }
        // Written on the background thread and read in onPostExecute on the UI thread; AsyncTask
        // makes the value visible there.
        movie = ParseJSON(jsonStr);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Dismiss the progress dialog
        if (pDialog.isShowing())
            pDialog.dismiss();
        // Null covers both an empty response and a JSON parse failure in ParseJSON.
        if (movie == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.network_error).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // Nothing extra is done here; a positive-button click closes the dialog by
                        // itself.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Intent intent = new Intent(context,
                    MovieActivity.class);
            // MovieActivity reads the movie back under the same "Movie" key.
            intent.putExtra("Movie", movie);
            context.startActivity(intent);
        }

    }

    /**
     * Expects one JSON object holding all eight keys, with imdb readable as a number; a missing
     * key throws JSONException, which is logged and turns into a null result. The image path is
     * prefixed with the site's base address.
     */
    private Movie ParseJSON(String json) {
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);

                String image = "http://tv.movies.example" + obj.getString("image");
                Double imdb = obj.getDouble("imdb");
                String link = obj.getString("link");
                String title = obj.getString("title");
                String desc = obj.getString("desc");
                String year = obj.getString("year");
                String translation = obj.getString("translation");
                String trailer = obj.getString("trailer");

                Movie movie = new Movie();

                movie.image = image;
                // The rating goes through a double, so a JSON value of 7 is stored as "7.0".
                movie.imdb = String.valueOf(imdb);
                movie.link = link;
                movie.title = title;
                movie.translation = translation;
                movie.year = year;
                movie.desc = desc;
                // An empty trailer leaves movie.trailer unassigned; MovieActivity hides the
                // trailer button when it is null.
                if (trailer.length() > 0) {
                    movie.trailer = trailer;
                }
                return movie;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
        return null;
    }
}
