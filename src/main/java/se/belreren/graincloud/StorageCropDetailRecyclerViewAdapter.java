/*
 * Lays out a CropDetail as a list: position 0 is the crop summary, and positions 1 to n are its
 * bins, read from getBins() at index position minus 1. Every row uses the same layout. The section
 * header is shown only on the summary row and on the first bin row, and it is hidden on all
 * others. Row clicks forward the holder's item to the fragment's listener.
 */
package se.belreren.graincloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.belreren.graincloud.model.BinOverview;
import se.belreren.graincloud.model.CropDetail;

/**
 * {@link RecyclerView.Adapter} that can display a {@link CropDetail} and makes a call to the
 * specified {@link StorageCropDetailFragment.OnListFragmentInteractionListener}.
 */
public class StorageCropDetailRecyclerViewAdapter extends RecyclerView.Adapter<StorageCropDetailRecyclerViewAdapter.ViewHolder> {
    private String TAG = StorageCropDetailRecyclerViewAdapter.class.getSimpleName();

    private final StorageCropDetailFragment.OnListFragmentInteractionListener mListener;
    private final CropDetail mCropDetail;

    public StorageCropDetailRecyclerViewAdapter(CropDetail items, StorageCropDetailFragment.OnListFragmentInteractionListener listener) {
        mCropDetail = items;
        mListener = listener;
    }


    /**
     * getItemViewType is not overridden, so viewType is always 0; both branches inflate the same
     * layout anyway.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;

        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_overviewdetail, parent, false);
            vh = new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_overviewdetail, parent, false);
            vh = new ViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mCropDetail;
        // The summary row fills the panels from the crop totals and always shows the Crop header.
        if (position == 0) {
            holder.mIconView.setImageResource(ImageManager.getCropIcon(mCropDetail.getCrop()));
            holder.mPanelLeft.setText(mCropDetail.panelCropTotalLeft());
            holder.mPanelRight.setText(mCropDetail.panelCropTotalRight());
            holder.mTvIconText.setText(mCropDetail.getCrop());
            holder.mTitle.setText(TranslationManager.getTranslation(mCropDetail.getCtx(), "detailheader_crop").toUpperCase()); //Crop
            // Holders are recycled, so the header's visibility is set explicitly on every bind.
            holder.mTitle.setVisibility(View.VISIBLE);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is null after the fragment detaches, so clicks are then
                    // ignored.
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onListFragmentInteraction(holder.mItem);
                    }
                }
            });
        } else if (position > 0) {
            ArrayList<BinOverview> bins = mCropDetail.getBins();
            // The subtype code picks the icon, and the type code is used when the subtype is null.
            String iconCode = bins.get(position - 1).getSubTypeCode();
            if (iconCode == null) iconCode = bins.get(position - 1).getTypeCode();

            holder.mIconView.setImageResource(ImageManager.getImage(iconCode));

            // Bin rows are offset by one because of the summary row; for example, position 3 shows
            // bins.get(2).
            holder.mPanelLeft.setText(mCropDetail.panelCropBinLeft(position - 1));
            holder.mPanelRight.setText(mCropDetail.panelCropBinRight(position - 1));
            BinOverview binOverview = mCropDetail.getBins().get(position - 1);
            holder.mTvIconText.setText(binOverview.getBinName());

            // Only the first bin row carries the Bins header. Every other row hides it, so a
            // recycled holder that once showed the header does not keep it.
            if (position == 1) {
                String detailbins_title = TranslationManager.getTranslation(mCropDetail.getCtx(), "equipment_group_bins"); //Bins
                holder.mTitle.setText(detailbins_title.toUpperCase());
                holder.mTitle.setVisibility(View.VISIBLE);
            } else holder.mTitle.setVisibility(View.GONE);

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
    }

    @Override
    public int getItemCount() {
        // With no bin list, no rows are shown, not even the summary. Otherwise there is one extra
        // row for the summary; for example, 4 bins give 5 rows.
        if (mCropDetail.getBins() == null) return 0;
        else return mCropDetail.getBins().size() + 1;
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only sets their
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CropDetail mItem;
        public final View mView;
        public final ImageView mIconView;
        public final TextView mPanelLeft;
        public final TextView mPanelRight;
        public final TextView mTitle;
        public final ConstraintLayout mContainer;
        public final ConstraintLayout mMainLayout;
        public final TextView mTvIconText;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIconView = (ImageView) view.findViewById(R.id.ivIcon);
            mPanelLeft = (TextView) view.findViewById(R.id.tvPanelLeft);
            mPanelRight = (TextView) view.findViewById(R.id.tvPanelRight);
            mTitle = (TextView) view.findViewById(R.id.tvHeader);
            mContainer = (ConstraintLayout) view.findViewById(R.id.containerLayout);
            mMainLayout = (ConstraintLayout) view.findViewById(R.id.mainLayout);
            mTvIconText = (TextView) view.findViewById(R.id.tvIconText);
        }

        @Override
        public String toString() {
            // Adds the right panel's text to the default string to tell rows apart in logs.
            return super.toString() + " '" + mPanelRight.getText() + "'";
        }
    }
}
