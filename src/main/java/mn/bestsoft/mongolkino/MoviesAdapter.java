/*
 * Binds a list of movies to grid cells that show title, year, a translation label and a poster,
 * and opens a movie's details when a cell is tapped. Each bound cell stores its movie's link as
 * the view tag. The holder's click handler copies that tag into GetMovieTask's static url and
 * starts the task. The list passed in is kept by reference, and addData and clear change it in
 * place, so callers must notify afterwards.
 */
package mn.bestsoft.mongolkino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import mn.bestsoft.mongolkino.model.Movie;

public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.ViewHolder> {
    private final Context context;
    /**
     * Not copied; MoviesActivity passes a fresh copy of the site's movies, so changes here do not
     * reach the Site.
     */
    private final ArrayList<Movie> mDataset;
    public static int page;

    // Provide a suitable constructor (depends on the kind of dataset)

    public MoviesAdapter(Context context, ArrayList<Movie> myDataset) {
        this.context = context;
        mDataset = myDataset;

    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView titleTextView;
        public final TextView yearTextView;
        public final TextView translationTextView;
        public final TextView imdbTextView;
        public final ImageView posterImageView;

        public ViewHolder(View v) {
            super(v);
            titleTextView = v.findViewById(R.id.title);
            yearTextView = v.findViewById(R.id.year);
            translationTextView = v.findViewById(R.id.translation);
            imdbTextView = v.findViewById(R.id.imdb);
            posterImageView = v.findViewById(R.id.image);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // the item's tag holds the movie's detail link
            GetMovieTask.url = (String) view.getTag();
            new GetMovieTask(view.getContext()).execute();
        }

    }

    @NonNull
    @Override
    public MoviesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.movies_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.itemView.setTag(mDataset.get(position).link);
        holder.titleTextView.setText(mDataset.get(position).title);
        holder.yearTextView.setText(mDataset.get(position).year);
        // "MN" and "MN-SUB" map to their own labels. Any other value, null included, shows "MN";
        // equals is called on the literal, so a null translation is fine.
        String translation = "MN";
        if ("MN".equals(mDataset.get(position).translation)) {
            translation = "ХЭЛ";
        } else if ("MN-SUB".equals(mDataset.get(position).translation)) {
            translation = "ХАД";
        }
        holder.translationTextView.setText(translation);
        // Poster loading uses the adapter's context, not the holder's view.
        Glide.with(context)
                .load(mDataset.get(position).image)
                .into(holder.posterImageView);

    }
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Appends without notifying; GetMoviesTask calls notifyDataSetChanged right after.
     */
    public void addData(ArrayList<Movie> list) {
        mDataset.addAll(list);
    }

    public void clear() {
        // Also does not notify; MoviesActivity calls notifyDataSetChanged after clearing.
        mDataset.clear();
    }
}
