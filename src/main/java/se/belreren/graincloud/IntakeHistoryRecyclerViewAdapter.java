/*
 * Binds StorageDetail records to rows of the fragment_intakehistory layout for the intake history
 * list. The adapter shows the list it is given by reference, so IntakeHistoryFragment creates a
 * new adapter whenever it receives a new list. Each row shows a crop icon that ImageManager picks
 * from the crop name, followed by the crop, species, field and owner. A tap passes the row's
 * record to the listener when one is set.
 */
package se.belreren.graincloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.belreren.graincloud.model.StorageDetail;

public class IntakeHistoryRecyclerViewAdapter extends RecyclerView.Adapter<IntakeHistoryRecyclerViewAdapter.ViewHolder> {

    /**
     * Shared with the fragment; its size is the item count.
     */
    private final List<StorageDetail> mValues;
    private final IntakeHistoryFragment.OnListFragmentInteractionListener mListener;

    public IntakeHistoryRecyclerViewAdapter(List<StorageDetail> items, IntakeHistoryFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_intakehistory, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final StorageDetail detail = mValues.get(position);
        // Stored on the holder so the click listener reports whichever record the recycled row
        // currently shows.
        holder.mItem = mValues.get(position);

        holder.mIconView.setImageResource(ImageManager.getCropIcon(detail.getCrop()));
        holder.mMainView.setText(detail.getCrop());
        holder.mSubView.setText(detail.getSpecies());
        holder.mUserView.setText(detail.getField());
        holder.mDateView.setText(detail.getOwner());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null when the fragment passed null, for example when the adapter
                // was built after onDetach; taps are then ignored.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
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
        public final ImageView mIconView;
        public final TextView mMainView;
        public final TextView mSubView;
        public final TextView mUserView;
        public final TextView mDateView;

        public StorageDetail mItem;

        public ViewHolder(View view) {

            super(view);

            mView = view;
            mIconView = (ImageView) view.findViewById(R.id.iconIv);
            mMainView = (TextView) view.findViewById(R.id.mainTv);
            mSubView = (TextView) view.findViewById(R.id.subTv);
            // Found by id amountTv; onBindViewHolder writes the record's Field value into it.
            mUserView = (TextView) view.findViewById(R.id.amountTv);
            mDateView = (TextView) view.findViewById(R.id.ownerTv);
        }

        @Override
        public String toString() {
            // Adds the species text to the default description for logging.
            return super.toString() + " '" + mSubView.getText() + "'";
        }

    }
}
