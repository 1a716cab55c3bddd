/*
 * Binds each Remote in the given list to a row inflated from fragment_remote, showing its name,
 * current state, next state and icon. A tap on a row is forwarded to the listener, if one is set,
 * with the Remote bound to that row.
 */
package se.belreren.graincloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.belreren.graincloud.model.Remote;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Remote} and makes a call to the
 * specified {@link RemoteFragment.OnListFragmentInteractionListener}.
 */
public class RemoteRecyclerViewAdapter extends RecyclerView.Adapter<RemoteRecyclerViewAdapter.ViewHolder> {

    /**
     * Keeps a reference to the caller's list rather than a copy, so the item count and contents
     * always reflect that list.
     */
    private final List<Remote> mValues;
    /**
     * May be null, for example when the fragment was detached before building this adapter; clicks
     * are then ignored.
     */
    private final RemoteFragment.OnListFragmentInteractionListener mListener;

    public RemoteRecyclerViewAdapter(List<Remote> dryingprocess, RemoteFragment.OnListFragmentInteractionListener listener) {
        mValues = dryingprocess;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_remote, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is stored in the holder so that a click reports the item bound most recently,
        // since holders are reused for other positions as the list scrolls.
        holder.mItem = mValues.get(position);
        holder.mTitle.setText(mValues.get(position).getName());
        holder.mSubtext.setText(mValues.get(position).getCurrentState());
        holder.mRightPurple.setText(mValues.get(position).getNextState());
        holder.mIconImage.setImageResource(mValues.get(position).getImgRef());
        // A fresh click listener is set on every bind and replaces the one left from the holder's
        // previous position.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /**
     * Looks up the row's child views once per inflated row so that binding does not search the
     * view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitle;
        public final TextView mRightPurple;
        public final ImageView mIconImage;
        public final TextView mSubtext;
        public Remote mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = (TextView) view.findViewById(R.id.title);
            mRightPurple = (TextView) view.findViewById(R.id.rightPurple);
            mIconImage = (ImageView) view.findViewById(R.id.iconImage);
            mSubtext = (TextView) view.findViewById(R.id.subtext);
        }
    }
}
