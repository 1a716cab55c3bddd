/*
 * Shows a list of Plant records as rows with the plant's name and its reseller's full name, and
 * reports a tapped row. The adapter reads the list it was given on every bind and count, so later
 * changes to that list appear after a notify call. A tap first stores the plant's id, name,
 * reseller short name and currency through MainActivity.saveSelectedFacility and only then passes
 * the plant to the listener, so the facility is already saved when the listener runs.
 */
package se.belreren.graincloud;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.belreren.graincloud.model.Plant;

public class FarmRecyclerViewAdapter extends RecyclerView.Adapter<FarmRecyclerViewAdapter.ViewHolder> {
    public static final String TAG = FarmRecyclerViewAdapter.class.getSimpleName();
    public SessionManager manager;
    /**
     * The caller's list, held by reference rather than copied; binding and the item count both
     * read it.
     */
    private final List<Plant> mValues;
    private final FarmFragment.OnListFragmentInteractionListener mListener;

    public FarmRecyclerViewAdapter(List<Plant> items, FarmFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_farm, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Kept on the holder so the click listener, created anew on each bind, reports the plant
        // this recycled row currently shows.
        holder.mItem = mValues.get(position);
        holder.mIdView.setText(mValues.get(position).getName());
        holder.mContentView.setText(mValues.get(position).getReseller().getFullName());


        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    MainActivity.saveSelectedFacility(holder.mItem.getId(), holder.mItem.getName(), holder.mItem.getReseller().getShortName(), holder.mItem.getCurrency());
                    mListener.onListFragmentInteraction(holder.mItem);
                } else {
                    Log.d(TAG, "LISTENER NULL ");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mContentView;
        public Plant mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // The two text views are looked up once per holder, so binding only has to set their
            // text.
            mIdView = (TextView) view.findViewById(R.id.name);
            mContentView = (TextView) view.findViewById(R.id.type);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
