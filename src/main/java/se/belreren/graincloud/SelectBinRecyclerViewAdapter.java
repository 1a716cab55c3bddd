/*
 * Binds each BinOverview to a row showing its type icon, name, amount and volume and, unless
 * details are restricted, crop, storage date, fill level and water and protein readings.
 * Highlighting has two sources: the BinOverview selected flag before any tap, and the tapped
 * position afterwards. A tap on a row with an access type records its position, rebinds every row
 * so only that row stays highlighted, and passes the bound item to the fragment's listener.
 */
package se.belreren.graincloud;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.belreren.graincloud.model.BinOverview;

/**
 * {@link RecyclerView.Adapter} that can display a {@link BinOverview} and makes a call to the
 * specified {@link SelectBinFragment.OnListFragmentInteractionListener}.
 */
public class SelectBinRecyclerViewAdapter extends RecyclerView.Adapter<SelectBinRecyclerViewAdapter.ViewHolder> {

    private final List<BinOverview> mValues;
    private final SelectBinFragment.OnListFragmentInteractionListener mListener;

    /**
     * Position of the last tapped row, or -1 while nothing has been tapped since this adapter was
     * built; as long as it is -1 the items' own selected flags decide the highlight.
     */
    int selectedPosition = -1;

    public SelectBinRecyclerViewAdapter(List<BinOverview> items, SelectBinFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_selectbin, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        String iconCode;

        BinOverview bin = mValues.get(position);
        // The subtype code picks the icon unless it is empty or the literal text "null", in which
        // case the general type code is used.
        if(!bin.getSubTypeCode().equals("null") && !bin.getSubTypeCode().isEmpty()) {
            iconCode = bin.getSubTypeCode();
        }else {
            iconCode = bin.getTypeCode();
        }

        holder.mBinIconView.setImageResource(ImageManager.getImage(iconCode));
        holder.mBinWeightView.setText(bin.getAmountLabel());
        // Volume text such as "40 m3" is shown only for a positive volume; otherwise the label is
        // removed from the layout.
        if(bin.getBinVolume() > 0) {
            holder.mIconText.setText(bin.getBinVolume() + " m3");
            holder.mIconText.setVisibility(View.VISIBLE);
        } else{
            holder.mIconText.setVisibility(View.GONE);
        }

        holder.mNameView.setText(bin.getBinName());
        // Holders are recycled, so the click listener and white background are reset first; rows
        // whose access type is null keep these defaults and are neither highlighted nor clickable.
        holder.mView.setOnClickListener(null);
        holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));

        String access = bin.getAccessType();
        // The "nodetails" test ignores case; such rows hide crop, date and fill level, show the
        // hidden icon and get no click listener.
        if(access != null && access.toLowerCase().equals("nodetails")) {
            holder.mCropView.setVisibility(View.GONE);
            holder.mDateInfo.setVisibility(View.GONE);
            holder.mProgressLayout.setVisibility(View.GONE);
            holder.mHiddenIcon.setVisibility(View.VISIBLE);
        } else {
            if(access != null){
                holder.mCropView.setVisibility(View.VISIBLE);
                holder.mDateInfo.setVisibility(View.VISIBLE);
                holder.mProgressLayout.setVisibility(View.VISIBLE);
                holder.mHiddenIcon.setVisibility(View.GONE);

                String crop = bin.getContentLabel();
                holder.mCropView.setText(crop);

                String dateIso = DateManager.getDateIso(bin.getStorageDate());
                holder.mDateInfo.setText(dateIso);

                int percent = bin.getAmountPercent();

                // INVISIBLE rather than GONE keeps the bar's space, so an empty bin does not shift
                // the row layout.
                if(percent <= 0) {
                    holder.mBinProgressBar.setVisibility(View.INVISIBLE);
                } else{
                    holder.mBinProgressBar.setProgress(percent);
                    holder.mBinProgressBar.setVisibility(View.VISIBLE);
                }



                String waterValue, proteinValue;
                if(bin.getWaterContentPercent() > 0){
                    // String.format uses the default locale, so a decimal comma is turned into a
                    // dot: 13.47 becomes "13,5" in a comma locale and ends as "13.5 %". Zero or
                    // negative readings show "-".
                    waterValue = String.format("%.1f", bin.getWaterContentPercent()).replace(",",".") + " %";
                } else{
                    waterValue = "-";
                }

                if(bin.getProteinContentPercent() > 0){
                    proteinValue = String.format("%.1f", bin.getProteinContentPercent()).replace(",",".") + " %";
                } else{
                    proteinValue = "-";
                }
                // When both readings are missing the whole block is hidden but keeps its space,
                // and the text views are not updated.
                if(waterValue.equals("-") && proteinValue.equals("-")) {
                    holder.mWaterProteinLayout.setVisibility(View.INVISIBLE);
                } else{
                    holder.mWaterProteinLayout.setVisibility(View.VISIBLE);
                    holder.mWaterText.setText(waterValue);
                    holder.mProteinText.setText(proteinValue);
                }

                // Example: item 2 carries the selected flag and nothing has been tapped, so row 2
                // is purple; after tapping row 4, selectedPosition is 4, row 2 turns white because
                // the flag check needs -1, and row 4 turns purple.
                if (mValues.get(position).isSelected() && selectedPosition == -1) {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.mItem.getCtx(), R.color.colorPurple));
                } else if(selectedPosition == position){
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.mItem.getCtx(), R.color.colorPurple));
                } else {
                    holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                }



                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // The position captured at bind time is stored, and
                            // notifyDataSetChanged rebinds all rows so the old highlight is
                            // cleared before the listener is told; with no listener nothing
                            // changes.
                            selectedPosition = position;
                            notifyDataSetChanged();
                            mListener.onListFragmentInteraction(holder.mItem);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up every row view once per inflated layout so binding only sets values; mItem is
     * reassigned on each bind and is what a click hands to the listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mBinIconView;
        public final TextView mIconText, mNameView, mCropView, mBinWeightView, mWaterText, mProteinText, mDateInfo, mHeader;
        public BinOverview mItem;
        public final ProgressBar mBinProgressBar;
        public final LinearLayout mWaterProteinLayout, mProgressLayout;
        public final ImageView mHiddenIcon;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mBinIconView = (ImageView) view.findViewById(R.id.binIcon);
            mIconText = (TextView) view.findViewById(R.id.iconText);
            mNameView = (TextView) view.findViewById(R.id.cropName);
            mCropView = (TextView) view.findViewById(R.id.cropInfo);
            mBinProgressBar = (ProgressBar) view.findViewById(R.id.binProgressBar);
            mBinWeightView = (TextView) view.findViewById(R.id.cropWeight);
            mWaterProteinLayout = (LinearLayout) view.findViewById(R.id.waterProteinLayout);

            mWaterText = (TextView) view.findViewById(R.id.waterText);
            mProteinText = (TextView) view.findViewById(R.id.proteinText);

            mDateInfo = (TextView) view.findViewById(R.id.dateInfo);
            mHeader = (TextView) view.findViewById(R.id.header);

            mProgressLayout = (LinearLayout) view.findViewById(R.id.progressLayout);

            mHiddenIcon =  (ImageView) view.findViewById(R.id.hiddenIcon);
        }


    }
}
