/*
 * Turns each crop into a list row: an upper-case title with variety and weight, a subtitle of
 * water, volume weight and price, an icon, and a background that marks the selected crop. The mode
 * comes from CropSettingFragment.isEditCrop(). In edit mode, rows that show the edit button open
 * CropSettingsFormActivity for their crop. Otherwise tapping a row records its position, redraws
 * all rows so the highlight moves to it, and passes the crop to the listener.
 */
package se.belreren.graincloud;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.belreren.graincloud.model.CropValues;

/**
 * {@link RecyclerView.Adapter} that displays {@link CropValues} items and makes a call to the
 * specified {@link CropSettingFragment.OnListFragmentInteractionListener}.
 */
public class CropSettingRecyclerViewAdapter extends RecyclerView.Adapter<CropSettingRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = CropSettingRecyclerViewAdapter.class.getSimpleName();
    private static final String ARG_SELECTED_ID = "selected_id";
    private final List<CropValues> mValues;
    private final CropSettingFragment.OnListFragmentInteractionListener mListener;
    /**
     * -1 means no row has been tapped yet; while it holds, each crop's own selected flag decides
     * the highlight.
     */
    int selectedPosition = -1;

    public CropSettingRecyclerViewAdapter(List<CropValues> items, CropSettingFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_cropsetting, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CropValues cv = mValues.get(position);
        holder.mItem = cv;

        String cropTitle = "" + cv.getName();
        String variety = "";
        String weight = "";
        String volumeWeight = "";
        String price = "";

        // A null variety or a lone "-" is left out of the title.
        if (cv.getVariety() != null && !cv.getVariety().equals("-")) {
            variety = " - " + cv.getVariety();
        }
        if (cv.getWeight_t() > 0) {
            weight = " (" + cv.getWeight_t() + " t)";
        }
        // Example: name "Wheat", variety "Spring" and a positive weight w give "WHEAT - SPRING (w
        // t)"; only name and variety are upper-cased.
        holder.cropHeader.setText((cropTitle + variety).toUpperCase() + weight);
        //This one is used to hide the edit button, only the actual crop target will have an edit button
        if (cv.getPlantRef().equals("00000000-0000-0000-0000-000000000000")) {
            // Rows whose plant reference equals the fixed all-zero identifier get italic
            // primary-colour text and no edit button. Both branches set typeface, colour and
            // visibility because a recycled view keeps whatever the previous row set.
            holder.cropHeader.setTypeface(null,Typeface.ITALIC);
            holder.cropHeader.setTextColor(cv.getContext().getResources().getColor(R.color.colorPrimary));
            holder.editButton.setVisibility(View.GONE);
        } else {
            holder.cropHeader.setTypeface(null,Typeface.NORMAL);
            holder.cropHeader.setTextColor(cv.getContext().getResources().getColor(R.color.colorBlack));
            holder.editButton.setVisibility(View.VISIBLE);
        }

        //Second row
        String watercontstr = "";
        // Each subtitle part is added only when its value is positive. With water, volume weight
        // and price all present the text reads "<water>% · <volume> kg/m3 · <price>
        // <currency>/kg".
        if (cv.getWaterConsumptionDryPercent() > 0) {
            watercontstr = cv.getWaterConsumptionDryPercent() + "%";
        }
        watercontstr += "";
        String cropSubtitle = watercontstr;
        //Volume weight
        if (cv.getVolumeWeight() > 0) {
            volumeWeight = cv.getVolumeWeight() + " kg/m3";
        }
        if (!cropSubtitle.isEmpty()) {
            cropSubtitle += " · ";
        }
        cropSubtitle += volumeWeight;
        //Price
        if (cv.getPricePerKg() > 0) {
            price = cv.getPricePerKg() + " " + cv.getCurrencyCode() + "/kg";
        }
        if (!cropSubtitle.isEmpty() && !price.isEmpty()) {
            cropSubtitle += " · ";
        }
        cropSubtitle += price;
        //Set string in subtitle and icon
        holder.cropSubtitle.setText(cropSubtitle);
        holder.iconIv.setImageResource(ImageManager.getCropIcon(cv.getIconCode()));
        // Backgrounds are reset on every bind because a recycled view would otherwise keep the
        // green of the row it showed before.
        holder.itemLayout.setBackgroundColor(Color.WHITE);
        //Highlight the preselected crop until an item is clicked (selectedPosition == -1), then the clicked one
        if (cv.isSelected() && selectedPosition == -1) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(cv.getContext(), R.color.colorGreen));
        } else if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(cv.getContext(), R.color.colorGreen));
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Read at bind time from the fragment's static flag, so the mode follows the most recently
        // created CropSettingFragment.
        if (CropSettingFragment.isEditCrop()) {
            holder.editButton.setVisibility(cv.getPlantRef().equals("00000000-0000-0000-0000-000000000000") ? View.GONE : View.VISIBLE);
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent editCropsIntent = new Intent(view.getContext(), CropSettingsFormActivity.class);
                    // The crop id travels under the "selected_id" key to the form activity.
                    editCropsIntent.putExtra(ARG_SELECTED_ID, cv.getId());
                    view.getContext().startActivity(editCropsIntent);
                }
            });
        } else {
            holder.editButton.setVisibility(View.GONE);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is null when the fragment was detached before this adapter was
                    // built; the tap then neither highlights nor reports.
                    if (null != mListener) {
                        selectedPosition = position;
                        // A full redraw is needed because both the old highlighted row and the
                        // preselected row must lose their green. Example: preselected crop at row
                        // 0, tap row 3; selectedPosition becomes 3, so row 0 fails both checks and
                        // turns transparent.
                        notifyDataSetChanged();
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
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView cropHeader;
        public final TextView cropSubtitle;
        public final ImageView iconIv;
        public final Switch cropSwitch;
        public final ImageButton editButton;
        public CropValues mItem;
        public LinearLayout itemLayout;


        /**
         * Looks up each child view once per inflated row so binding reuses the references instead
         * of searching the layout again.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            cropHeader = view.findViewById(R.id.cropHeader);
            cropSubtitle = view.findViewById(R.id.cropSubtitle);
            iconIv = view.findViewById(R.id.iconIv);
            cropSwitch = view.findViewById(R.id.cropSwitch);
            editButton = view.findViewById(R.id.editButton);
            itemLayout = view.findViewById(R.id.itemLayout);
        }

    }
}
