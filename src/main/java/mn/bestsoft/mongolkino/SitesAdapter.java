/*
 * Lists the sites as rows that show each title; tapping a row starts MoviesActivity. The list
 * passed to the constructor is used for binding, for the row count and as the payload of every
 * tap, so the rows and what MoviesActivity receives always come from the same list.
 */
package mn.bestsoft.mongolkino;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mn.bestsoft.mongolkino.model.Site;

/**
 * One row a site, showing its title. A tap opens MoviesActivity on that site.
 */
public class SitesAdapter extends RecyclerView.Adapter<SitesAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<Site> mDataset;

    public SitesAdapter(Context context, ArrayList<Site> myDataset) {
        this.context = context;
        // The list is kept by reference, not copied, so later changes to it show here once the
        // adapter is notified.
        mDataset = myDataset;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleTextView;

        public ViewHolder(View v) {
            super(v);
            titleTextView = v.findViewById(R.id.title);
        }
    }

    @NonNull
    @Override
    public SitesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sites_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The row's title comes from the list item at the position bound now.
        holder.titleTextView.setText(mDataset.get(position).title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // MoviesActivity reads the whole list for its drawer and shows the one at
                // "position".
                Intent intent = new Intent(context, MoviesActivity.class);
                // The whole list goes into the intent, not just the tapped site, together with
                // each site's movies loaded so far.
                intent.putExtra("Sites", mDataset);
                // The position is read when the tap happens rather than captured at bind time, so
                // it matches the row's current place in the list.
                intent.putExtra("position", holder.getAdapterPosition());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows and no taps.
        return mDataset.size();
    }
}
