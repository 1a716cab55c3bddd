/*
 * Turns the fragment's flat list of BinOverview rows into three kinds of list items: a heading, a
 * totals panel with a progress bar, and a bin card. getItemViewType picks the kind from each row's
 * type and typeCode, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it, handing bin cards to setBinViews. Bin cards whose access type is "nodetails" hide their
 * contents behind an icon, and only fully shown cards forward taps to the listener.
 */
package se.belreren.graincloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.belreren.graincloud.model.BinOverview;

/**
 * {@link RecyclerView.Adapter} that can display a {@link BinOverview} and makes a call to the
 * specified {@link StorageBinFragment.OnListFragmentInteractionListener}.
 */
public class StorageBinRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The same list object the caller passed in, not a copy, so changes the caller makes to it are
     * seen on the next bind.
     */
    private final List<BinOverview> mValues;
    private final StorageBinFragment.OnListFragmentInteractionListener mListener;
    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder and onBindViewHolder; the
     * three values must stay distinct.
     */
    private static final int CONTENT_VIEW = 2;
    private static final int TOTAL_VIEW = 1;
    private static final int HEADER_VIEW = 0;

    public StorageBinRecyclerViewAdapter(List<BinOverview> items, StorageBinFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case HEADER_VIEW: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_header, parent, false);
                // Headings reuse ViewHolder; only mHeader is read for this type, so its other
                // fields may be null here.
                return new ViewHolder(view);
            }
            case TOTAL_VIEW: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_total_progressbar, parent, false);
                return new TotalViewHolder(view);
            }
            case CONTENT_VIEW: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_storagebin, parent, false);
                return new ViewHolder(view);
            }
        }
        // Reached only for a type outside the three constants, which getItemViewType never
        // returns.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        BinOverview binOverview = mValues.get(position);
        // Only rows built without a type code count as headings or totals; server rows always get
        // a typeCode string in fillStorageList, so even a server type of "HEAD" is shown as a bin
        // card.
        if(binOverview.getTypeCode() == null && binOverview.getType() != null && binOverview.getType().equals("TOTAL") ){
            return TOTAL_VIEW;
        }else if(binOverview.getTypeCode() == null && binOverview.getType() != null && binOverview.getType().equals("HEAD")){
            return HEADER_VIEW;
        }else{
            return CONTENT_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final BinOverview binHolder = mValues.get(position);
        int viewType = holder.getItemViewType();

        switch (viewType){
            case HEADER_VIEW:
                ((ViewHolder) holder).mHeader.setText(binHolder.getBinName());
                break;
            case TOTAL_VIEW:
                TotalViewHolder totalHolder = (TotalViewHolder) holder;
                // For "nodetails", compared ignoring case, the panel shows 0% and 0 m3 but still
                // the total capacity; with no access type the panel keeps whatever it showed
                // before.
                if (binHolder.getAccessType() != null && binHolder.getAccessType().toLowerCase().equals("nodetails")) {
                    totalHolder.percentText.setText("0%");
                    totalHolder.progressBar.setProgress(0);
                    totalHolder.volumeText.setText("0 m3" + " (" + binHolder.getBinVolume() + " m3)");
                }else if (binHolder.getAccessType() != null){
                    totalHolder.percentText.setText(binHolder.getAmountPercent() + "%");
                    totalHolder.progressBar.setProgress(binHolder.getAmountPercent());
                    // The volume is rounded to whole cubic metres, so 45.6 with 180 m3 of capacity
                    // reads "46 m3 (180 m3)".
                    Double v = 0D;
                    v = v + Math.round(binHolder.getVolume());
                    totalHolder.volumeText.setText(v.intValue() + " m3 (" + binHolder.getBinVolume() + " m3)");
                }
                break;
            case CONTENT_VIEW:
                ViewHolder holderView = (ViewHolder) holder;
                holderView.mItem = binHolder;
                setBinViews(holderView, binHolder);

                break;
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Fills a bin card: icon, amount, name and capacity always, then either the hidden state or
     * the crop, date, fill bar, water and protein figures, depending on access type. Each branch
     * sets visibility both ways because recycled holders keep the state of the bin they showed
     * before.
     */
    private void setBinViews(final ViewHolder holder, final BinOverview binOverview) {
        // Bin icon
        String iconCode = ((!binOverview.getSubTypeCode().equals("null")) && (!binOverview.getSubTypeCode().isEmpty()))
                ? binOverview.getSubTypeCode()
                : binOverview.getTypeCode();

        holder.mBinIconView.setImageResource(ImageManager.getImage(iconCode));
        holder.mBinWeightView.setText(binOverview.getAmountLabel());
        // Bin volume
        if (binOverview.getBinVolume() > 0) {
            holder.mIconText.setText(binOverview.getBinVolume() + " m3");
            holder.mIconText.setVisibility(View.VISIBLE);
        } else {
            holder.mIconText.setVisibility(View.GONE);
        }

        holder.mNameView.setText(binOverview.getBinName());

        // Without an access type the card keeps its crop, date and progress views as they were,
        // and no click listener is set.
        if (binOverview.getAccessType() == null) {
            return;
        }

        if (binOverview.getAccessType().toLowerCase().equals("nodetails")) {
            // Set layoutVisibility
            holder.mCropView.setVisibility(View.GONE);
            holder.mDateInfo.setVisibility(View.GONE);
            holder.mProgressLayout.setVisibility(View.GONE);
            holder.mHiddenIcon.setVisibility(View.VISIBLE);
            holder.mView.setOnClickListener(null);

        } else if (binOverview.getAccessType() != null) {
            // Make layouts visible
            holder.mCropView.setVisibility(View.VISIBLE);
            holder.mDateInfo.setVisibility(View.VISIBLE);
            holder.mProgressLayout.setVisibility(View.VISIBLE);
            holder.mHiddenIcon.setVisibility(View.GONE);
            // Crop
            String cropText = binOverview.getContentLabel();
            holder.mCropView.setText(cropText);
            // Date info
            String dateWithHour = (binOverview.getStorageDate().equals("") || binOverview.getStorageDate().equals("null"))
                    ? ""
                    : DateManager.getDateIso(binOverview.getStorageDate());
            holder.mDateInfo.setText(dateWithHour);
            // Progressbar
            int progress = binOverview.getAmountPercent();
            // A percent of 0 or the -1 placeholder keeps the bar's space but hides the bar.
            if(progress <= 0){
                holder.mBinProgressBar.setVisibility(View.INVISIBLE);
            }else{
                holder.mBinProgressBar.setProgress(progress);
                holder.mBinProgressBar.setVisibility(View.VISIBLE);
            }
            // Water and protein content
            String water = binOverview.getWaterContentPercent() > 0
                    ? String.format("%.1f", binOverview.getWaterContentPercent()).replace(",", ".") + " %"
                    : "-";
            String protein = binOverview.getProteinContentPercent() > 0
                    ? String.format("%.1f", binOverview.getProteinContentPercent()).replace(",", ".") + " %"
                    : "-";
            // The water and protein row is hidden only when both values are missing; a single
            // missing value shows as "-".
            if (water.equals("-") && protein.equals("-")) {
                holder.mWaterProteinLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.mWaterProteinLayout.setVisibility(View.VISIBLE);
                holder.mWaterText.setText(water);
                holder.mProteinText.setText(protein);
            }
            // The listener reads holder.mItem at tap time, so it reports the bin last bound to
            // this holder.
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

    /**
     * Holds the totals panel views; headerText is looked up but never set by this adapter.
     */
    public static class TotalViewHolder extends RecyclerView.ViewHolder{
        // The total panel from fragment_total_progressbar
        public final TextView headerText;
        public final ProgressBar progressBar;
        public final TextView volumeText, percentText;
        public TotalViewHolder(View view){
            super(view);
            headerText = itemView.findViewById(R.id.headerText);
            progressBar = itemView.findViewById(R.id.progressBar);
            percentText = itemView.findViewById(R.id.percentText);
            volumeText = itemView.findViewById(R.id.volumeText);


        }
    }

    /**
     * Serves both bin cards and headings, so it looks up every id either layout may use;
     * onBindViewHolder reads only the fields that belong to the row's view type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        // The bin panel from fragment_storagebin
        public final ImageView mBinIconView;
        public final TextView mCropView;
        public final TextView mIconText;
        public final TextView mNameView;
        public final ProgressBar mBinProgressBar;
        public final TextView mBinWeightView;
        public final LinearLayout mWaterProteinLayout;
        public final TextView mWaterText;
        public final TextView mProteinText;
        public final TextView mDateInfo;
        public final TextView mHeader;
        public final LinearLayout mProgressLayout;
        public final ImageView mHiddenIcon;
        /**
         * Set on each bind of a bin card and read by the click listener.
         */
        public BinOverview mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mBinIconView = view.findViewById(R.id.binIcon);
            mIconText = view.findViewById(R.id.iconText);
            mNameView = view.findViewById(R.id.cropName);
            mCropView = view.findViewById(R.id.cropInfo);
            mBinProgressBar = view.findViewById(R.id.binProgressBar);
            mBinWeightView = view.findViewById(R.id.cropWeight);
            mWaterProteinLayout = view.findViewById(R.id.waterProteinLayout);
            mWaterText = view.findViewById(R.id.waterText);
            mProteinText = view.findViewById(R.id.proteinText);
            mDateInfo = view.findViewById(R.id.dateInfo);
            mHeader = view.findViewById(R.id.header);
            mProgressLayout = view.findViewById(R.id.progressLayout);
            mHiddenIcon = view.findViewById(R.id.hiddenIcon);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mCropView.getText() + "'";
        }
    }
}
