/*
 * Shows a single StorageDetail as one card in a RecyclerView. getItemCount is fixed at one and the
 * default view type 0 is the only type, so onCreateViewHolder inflates the detail layout.
 * onBindViewHolder then fills the icon, the two panel texts, the amount bar and its label from the
 * same StorageDetail. Tapping the card hands that object to the listener given at construction.
 */
package se.belreren.graincloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import se.belreren.graincloud.model.StorageDetail;

/**
 * {@link RecyclerView.Adapter} that can display a {@link StorageDetail} and makes a call to the
 * specified {@link StorageBinDetailFragment.OnListFragmentInteractionListener}.
 */
public class StorageDetailRecyclerViewAdapter extends RecyclerView.Adapter<StorageDetailRecyclerViewAdapter.ViewHolder> {

    private final StorageBinDetailFragment.OnListFragmentInteractionListener mListener;
    private String TAG = StorageDetailRecyclerViewAdapter.class.getSimpleName();
    private final StorageDetail mStorageDetail;

    public StorageDetailRecyclerViewAdapter(StorageDetail item, StorageBinDetailFragment.OnListFragmentInteractionListener listener) {
        this.mStorageDetail = item;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // RecyclerView's default getItemViewType returns 0, and this adapter does not override it,
        // so case 0 is the only type requested.
        switch (viewType) {
            case 0:
                return new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_storagedetail, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case 0:
                // The subtype code picks the icon when present; a null subtype falls back to the
                // type code.
                String categoryCode = mStorageDetail.getSubtypeCode() == null ? mStorageDetail.getTypeCode() : mStorageDetail.getSubtypeCode();
//              PHOTO CONTENT
                holder.mIcon.setImageResource(ImageManager.getImage(categoryCode));
                holder.mTvPanelLeft.setText(mStorageDetail.panelProductLeft());
                holder.mTvPanelRight.setText(mStorageDetail.panelProductRight());
                holder.mProgressbarLabel.setText(TranslationManager.getTranslation(mStorageDetail.getCtx(),"detailheader_amount"));
                // The cast to int drops any fraction, so 72.9 becomes 72; the bar shows the value
                // against its maximum.
                holder.mProgressBar.setProgress((int)mStorageDetail.getAmount());
                holder.mChartView.setVisibility(View.GONE);
                // Stored so the click listener can hand it back; it is always the same object as
                // mStorageDetail.
                holder.mItem = mStorageDetail;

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
        // Exactly one row, whatever the StorageDetail holds, so the position passed to
        // onBindViewHolder is always 0 and is not read.
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTvPanelLeft;
        public final TextView mTvPanelRight;
        public final ImageView mIcon;
        public final TextView mProgressbarLabel;
        public final ProgressBar mProgressBar;
        public final FrameLayout mChartView;
        public StorageDetail mItem;

        /**
         * Each child is looked up once here, so binding only sets values.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTvPanelLeft = view.findViewById(R.id.tvPanelLeft);
            mTvPanelRight = view.findViewById(R.id.tvPanelRight);
            mIcon = view.findViewById(R.id.ivIcon);
            mChartView = view.findViewById(R.id.graphContainer);
            mProgressbarLabel = view.findViewById(R.id.barDetailLabel);
            mProgressBar = view.findViewById(R.id.progressBarDetail);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTvPanelRight.getText() + "'";
        }
    }
}
