/*
 * Shows a list of CropDetail rows in which a very negative weight marks an owner header row and
 * every other row is a crop row. getItemViewType classifies each position, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills either the header text or the crop
 * icon, name, volume and weight. Tapping a crop row passes its item to the listener given at
 * construction. The list is kept as passed in, without a copy.
 */
package se.belreren.graincloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.belreren.graincloud.model.CropDetail;

/**
 * {@link RecyclerView.Adapter} that can display a {@link CropDetail} and makes a call to the
 * specified {@link StorageCropFragment.OnListFragmentInteractionListener}.
 */
public class StorageCropRecyclerViewAdapter extends RecyclerView.Adapter<StorageCropRecyclerViewAdapter.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    private static final int HEADER_VIEW    = 0;
    private static final int CONTENT_VIEW   = 1;

    public static final String TAG = StorageCropRecyclerViewAdapter.class.getSimpleName();
    private final List<CropDetail> mValues;
    private final StorageCropFragment.OnListFragmentInteractionListener mListener;

    public StorageCropRecyclerViewAdapter(List<CropDetail> items, StorageCropFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {

        // Stays 0 only for a view type other than the two below, and getItemViewType never returns
        // one.
        int layout = 0;

        switch (viewType) {
            case CONTENT_VIEW:
            layout = R.layout.fragment_storagecrop;
            break;
            case HEADER_VIEW:
            layout = R.layout.fragment_header;
            break;
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A weight above -1000 yields the position, which is never negative, so the row is content;
     * otherwise it yields -1 and the row is a header. For example, weight 250 gives CONTENT_VIEW
     * and weight -1000 gives HEADER_VIEW.
     */
    @Override
    public int getItemViewType(int position) {
        // Rows with a weight of -1000 or below are owner headers
        return (mValues.get(position).getWeight() > -1000 ? position : -1) != -1 ? CONTENT_VIEW : HEADER_VIEW;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        CropDetail item = mValues.get(position);

        //Header
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
                // Header rows show only the owner. RecyclerView reuses holders only within a view
                // type, so header holders never get mItem or a click listener.
                holder.mHeader.setText(item.getOwner());
                break;
            case CONTENT_VIEW:
                //Details
                holder.mItem = item;
                holder.mCropIcon.setImageResource(ImageManager.getCropIcon(item.getCrop()));
                // When the list is ordered by owner, rows show the crop; otherwise they show the
                // species. The match ignores case because the order string is upper-cased first.
                if(StorageCropFragment.getListOrder().toUpperCase().contains("OWNER")) {
                    holder.mCropName.setText(item.getCrop());
                } else {
                    holder.mCropName.setText(item.getSpecies());
                }
                // The label comes from the translation store, which returns the key itself when no
                // translation is saved.
                holder.mCropInfo.setText(TranslationManager.getTranslation(item.getCtx(),"detailheader_volume") + ": " + item.getVolume() + " m3");
                holder.mCropWeight.setText(HelperClass.getWeightOneDecimal(item.getWeight()));

                // A new listener is set on each bind. It reads holder.mItem at click time, so a
                // recycled holder reports the item it was last bound to.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the fragment is attached to
                            // one) that an item has been selected.
                            mListener.onListFragmentInteraction(holder.mItem);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mCropName, mCropInfo, mCropWeight, mHeader;
        public final ImageView mCropIcon;
        public CropDetail mItem;

        /**
         * Views missing from the inflated layout come back null, so header holders only have
         * mHeader and crop holders only have the crop fields.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mCropIcon       = view.findViewById(R.id.cropIcon);
            mCropName       = view.findViewById(R.id.cropName);
            mCropInfo       = view.findViewById(R.id.cropInfo);
            mCropWeight     = view.findViewById(R.id.cropWeight);
            mHeader         = view.findViewById(R.id.header);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mCropInfo.getText() + "'";
        }
    }
}
