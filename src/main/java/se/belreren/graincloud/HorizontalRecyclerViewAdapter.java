/*
 * Binds a list of Status items into cards showing an icon, labels, status text and status colours,
 * and forwards a tapped card's item to the overview listener. The owning view supplies the list
 * through the constructor or setData, and the row position through setRowIndex. The row position
 * only feeds a log line.
 */
package se.belreren.graincloud;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.belreren.graincloud.model.Status;

/**
 * The horizontal row of Status cards inside the overview list (a MULTI item's sublist). A tap goes
 * to the same listener as a row of the vertical list.
 */
public class HorizontalRecyclerViewAdapter extends RecyclerView.Adapter<HorizontalRecyclerViewAdapter.ViewHolder> {

    public static final String TAG = HorizontalRecyclerViewAdapter.class.getSimpleName();
    /**
     * Replaced wholesale by setData. getItemCount and onBindViewHolder read it directly, so it has
     * to be non-null once the adapter is attached.
     */
    private List<Status> mValues;
    private final OverviewFragment.OnListFragmentInteractionListener mListener;
    // position of this row in the vertical overview list
    private int mRowIndex = -1;

    public HorizontalRecyclerViewAdapter(List<Status> items, OverviewFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    /**
     * Swaps the list reference and redraws every card, since no finer-grained change is reported.
     */
    public void setData(List<Status> data) {
        mValues = data;
        notifyDataSetChanged();
    }

    public void setRowIndex(int index) {
        mRowIndex = index;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_horizontal_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Status item = mValues.get(position);
        holder.mItem = item;

        // The icon key is the process type, falling back to the sub type code when the process
        // type is null or empty. For example, process type "" with sub type code "X" looks up the
        // image for "X".
        String process_type = item.getProcess_type() == null || item.getProcess_type().isEmpty() ? item.getSubTypeCode() : item.getProcess_type();
        holder.mIcon.setImageResource(ImageManager.getImage(process_type));
        holder.mMainValue.setText(item.getLabel());
        holder.mSubValue.setText(item.getSublabel());
        // A null status label shows as empty text instead of reaching toUpperCase.
        holder.mStatus.setText(item.getStatus_label() != null ? item.getStatus_label().toUpperCase() : "");
        holder.mStatus.setTextColor(item.getStatusLabelColor());
        holder.mStatusTime.setText(item.getStatusTimeLabel());
        holder.mIconStatus.setBackgroundColor(item.getStatusColor());

        // The handler reads holder.mItem at tap time, not the item captured above, so a recycled
        // holder reports whatever it was last bound to.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    Log.d(TAG, "Item selected in row " + mRowIndex);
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
        public final ImageView mIconStatus;
        public final ImageView mIcon;
        public final TextView mMainValue, mSubValue, mStatus, mStatusTime;
        public Status mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIconStatus = view.findViewById(R.id.icon_status);
            mIcon = view.findViewById(R.id.icon_image);
            mMainValue = view.findViewById(R.id.overviewMainValue);
            mSubValue = view.findViewById(R.id.overviewSubValue);
            mStatus = view.findViewById(R.id.overviewStatus);
            mStatusTime = view.findViewById(R.id.overviewStatusTime);
        }
    }
}
