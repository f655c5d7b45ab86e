/*
 * Displays one movie received under "Movie": poster, a blurred copy of the poster as the cover,
 * title, rating, a meta line, description and a trailer button. A separate button opens the
 * movie's link through ACTION_VIEW in whatever app handles it.
 */
package mn.bestsoft.mongolkino;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.BlurTransformation;

import mn.bestsoft.mongolkino.model.Movie;

public class MovieActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);

        final Movie movie = (Movie) getIntent()
                .getSerializableExtra("Movie");

        ImageView poster = findViewById(R.id.posterView);
        Glide.with(this)
                .load(movie.image)
                .into(poster);

        ImageView cover = findViewById(R.id.cover);
        // Loads the same image a second time, blurred by a Glide transformation, for the
        // background cover.
        Glide.with(this)
                .load(movie.image)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                .into(cover);

        TextView title = findViewById(R.id.title);
        title.setText(movie.title);

        TextView imdb = findViewById(R.id.imdb);
        imdb.setText(movie.imdb);

        TextView meta = findViewById(R.id.meta);
        StringBuilder sb = new StringBuilder();

        // The release sentence is added only for years longer than three characters, so "2019"
        // passes while "" or "0" is skipped.
        if (movie.year != null && movie.year.length() > 3) {
            sb.append(movie.year)
                    .append(" онд нээлтээ хийсэн.");
        }

        // Only "MN" and "MN-SUB" add a translation sentence; any other value adds nothing.
        switch (movie.translation) {
            case "MN":
                sb.append(" Монгол дуу оруулгатай.");
                break;
            case "MN-SUB":
                sb.append(" Монгол хадмал орчуулгатай.");
                break;
        }
        meta.setText(sb);

        TextView desc = findViewById(R.id.desc);
        desc.setText(movie.desc);

        ImageButton play = findViewById(R.id.trailerButton);

        // GetMovieTask leaves trailer null when the JSON gave an empty string. INVISIBLE hides the
        // button but keeps its space in the layout.
        if (movie.trailer != null) {
            play.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(MovieActivity.this, TrailerActivity.class);
                    // The trailer string goes to TrailerActivity under the key "Movie".
                    intent.putExtra("Movie", movie.trailer);
                    startActivity(intent);
                }
            });
        } else {
            play.setVisibility(View.INVISIBLE);
        }
        Button watch = findViewById(R.id.movieButton);
        watch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The link is used as GetMovieTask read it from the detail JSON, without the
                // json.php wrapping applied to list links.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(movie.link));
                startActivity(browserIntent);
            }
        });

    }

}
