/*
 * Shows a list of StorageDetail items as intake rows under a header row drawn from the first
 * item's name. getItemViewType gives position 0 type 0, and onCreateViewHolder and
 * onBindViewHolder use that type to pick the header or the intake row. An intake row shows the
 * crop icon, a volume line and a title and subtitle from the item. It also shows water and protein
 * values to one decimal, and its click is passed to the listener with the item bound to that row.
 */
package se.belreren.graincloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.belreren.graincloud.model.StorageDetail;

/**
 * {@link RecyclerView.Adapter} that can display a {@link StorageDetail}.
 */
public class NewIntakeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so the caller's list contents at bind time decide what is
     * drawn; item 0 supplies the header text.
     */
    private final List<StorageDetail> mValues;
    /**
     * May be null; the click handler checks it before calling.
     */
    private final NewIntakeFragment.OnListFragmentInteractionListener mListener;

    public NewIntakeRecyclerViewAdapter(List<StorageDetail> items, NewIntakeFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 only comes from position 0 (see getItemViewType), so just the first row gets the
        // header layout; every other type falls to the intake item layout.
        if(viewType == 0){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_header, parent, false);
            return new ViewHolderLabel(view);
        }else{
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_intakeitem, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branching on the holder's type rather than the position keeps the cast below matched to
        // the class onCreateViewHolder built for that type.
        int viewType = holder.getItemViewType();
        if(viewType == 0){
            ViewHolderLabel viewHolderLabel = (ViewHolderLabel) holder;
            viewHolderLabel.mHeader.setText(mValues.get(position).getName());
        }else{
            final ViewHolder viewHolderDef = (ViewHolder) holder;

            // Get the current StorageDetail item
            StorageDetail curr = mValues.get(position);
            // Kept on the holder so the click listener reports the item bound most recently to
            // this row.
            viewHolderDef.mItem = curr;

            // Crop icon
            viewHolderDef.mIconView.setImageResource(R.drawable.ic_crop);
            // The context comes from the item itself; without one the icon keeps its layout height
            // and the volume text keeps whatever colour it already had.
            if(curr.getCtx() != null){
                viewHolderDef.mIconView.getLayoutParams().height  = HelperClass.dpToPx(curr.getCtx(), 20);
                // Set the color for the volume text, depending on whether the weight is negative
                if(curr.getWeight() < 0){
                    viewHolderDef.mModelView.setTextColor(ContextCompat.getColor(curr.getCtx(),
                            R.color.colorAccent));
                }else{
                    viewHolderDef.mModelView.setTextColor(ContextCompat.getColor(curr.getCtx(),
                            R.color.colorGreen));
                }
            }

            // Set volume text
            if(curr.getVolume()>0 || curr.getVolumeEstimated()>0){
                // A positive measured volume wins, otherwise the estimate is used, e.g. volume 0
                // and estimate 12.5 show the estimate's formatted text followed by " m3".
                String vol = HelperClass.getDoubleWithOneDecimals(curr.getVolume() > 0 ? curr.getVolume() : curr.getVolumeEstimated());
                vol += " m3";
                viewHolderDef.mModelView.setText(vol);
            }else{
                // Cleared so a reused holder doesn't keep an earlier row's volume.
                viewHolderDef.mModelView.setText("");
            }

            // The title of the item
            viewHolderDef.mNameView.setText(curr.previousIntakeTitle());

            // Subtitle of the item
            viewHolderDef.mTypeView.setText(curr.previousIntakeSubtitle());

            // Water content string
            String waterContent = curr.getWaterContent()>0 ? curr.getWaterContent() +" %" : null;
            // String.format follows the default locale, which may write a decimal comma; the
            // replace gives e.g. 14.26 as "14.3 %" either way, and zero or below becomes "-".
            waterContent = curr.getWaterContent()>0 ?
                    String.format("%.1f", curr.getWaterContent()).replace(",", ".") + " %" :
                    "-";

            // Protein string
            String protein = curr.getProteinContet()>0 ?
                    String.format("%.1f", curr.getProteinContet()).replace(",", ".") + " %" :
                    "-";

            // If neither water or protein > 0
            if(waterContent.equals("-") && protein.equals("-")){
                // INVISIBLE rather than GONE keeps the pill row's space, so rows without
                // measurements keep the same height.
                viewHolderDef.mWaterProteinLayout.setVisibility(View.INVISIBLE);
            }else{
                viewHolderDef.mWaterProteinLayout.setVisibility(View.VISIBLE);
                // Water pill
                viewHolderDef.mWaterText.setText(waterContent);

                // Protein pill
                viewHolderDef.mProteinText.setText(protein);
            }



            // A new listener is set on every bind, replacing the previous one on this view.
            viewHolderDef.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    if (null != mListener) {
                        mListener.onListFragmentInteraction(viewHolderDef.mItem);
                    }
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Positions are always below getItemCount(), so this returns the position itself: three
        // items give types 0, 1 and 2. RecyclerView pools holders per type, so a holder only comes
        // back for the same position.
        return Math.min(position, getItemCount());
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holder for an intake row; its views are looked up once here so binding doesn't search the
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameView;
        public final TextView mTypeView;
        public final TextView mModelView;
        public final LinearLayout mWaterProteinLayout;
        public final TextView mWaterText;
        public final TextView mProteinText;
        public final ImageView mIconView;
        public final TextView mHeader;
        public StorageDetail mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = (TextView) view.findViewById(R.id.name);
            mTypeView = (TextView) view.findViewById(R.id.type);
            mModelView = (TextView) view.findViewById(R.id.model);
            mWaterProteinLayout = (LinearLayout) view.findViewById(R.id.waterProteinLayout);
            mWaterText = (TextView) view.findViewById(R.id.waterText);
            mProteinText = (TextView) view.findViewById(R.id.proteinText);
            mIconView = (ImageView) view.findViewById(R.id.icon_image);
            mHeader = (TextView) view.findViewById(R.id.header);
        }

        @Override
        public String toString() {
            // Adds the subtitle text so logged holders can be told apart.
            return super.toString() + " '" + mTypeView.getText() + "'";
        }
    }


    public class ViewHolderTwoColumns extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mIconView;
        public final TextView mTitle;
        public final TextView tvCropLbl;
        public final TextView tvCropVal;
        public final TextView tvFieldLbl;
        public final TextView tvFieldVal;
        public final TextView tvVarietyLbl;
        public final TextView tvVarietyVal;
        public final TextView tvOwnerLbl;
        public final TextView tvOwnerVal;
        public final TextView mEditBtn;
        public final TextView mTvTitle;
        public StorageDetail mItem;

        public ViewHolderTwoColumns(View view) {
            super(view);
            mView = view;
            mIconView = (ImageView) view.findViewById(R.id.ivIcon);
            mTitle = (TextView) view.findViewById(R.id.tvHeader);
            tvCropLbl = (TextView) view.findViewById(R.id.tvCropLbl);
            tvCropVal = (TextView) view.findViewById(R.id.tvCropVal);
            tvFieldLbl = (TextView) view.findViewById(R.id.tvFieldLbl);
            tvFieldVal = (TextView) view.findViewById(R.id.tvFieldVal);
            tvVarietyLbl = (TextView) view.findViewById(R.id.tvVarietyLbl);
            tvVarietyVal = (TextView) view.findViewById(R.id.tvVarietyVal);
            tvOwnerLbl = (TextView) view.findViewById(R.id.tvOwnerLbl);
            tvOwnerVal = (TextView) view.findViewById(R.id.tvOwnerVal);
            mEditBtn = (TextView) view.findViewById(R.id.editBtn);
            mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Holder for the header row, built from fragment_header and keeping only its header text view.
     */
    public class ViewHolderLabel extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mHeader;

        public ViewHolderLabel(View view) {
            super(view);
            mView = view;
            mHeader = (TextView) view.findViewById(R.id.header);

        }

    }
}
