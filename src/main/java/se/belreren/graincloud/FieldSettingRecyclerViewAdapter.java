/*
 * Binds each field to a row showing its name, an optional owner, a subtitle built from its crop,
 * area and yield, and a highlight for the selected row. The crop is found through
 * FieldSettingFragment.getCropById, so crop text appears only once that fragment's crop list holds
 * it. FieldSettingFragment.isEditField picks the row's behaviour. In edit mode a visible button
 * opens FieldSettingsFormActivity for the field. Otherwise a row tap records the position, rebinds
 * every row to move the highlight and passes the field to the listener.
 */
package se.belreren.graincloud;

import android.content.Intent;
import android.graphics.Color;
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
import se.belreren.graincloud.model.FieldValues;

/**
 * {@link RecyclerView.Adapter} that can display a {@link FieldValues} and makes a call to the
 * specified {@link FieldSettingFragment.OnListFragmentInteractionListener}.
 */
public class FieldSettingRecyclerViewAdapter extends RecyclerView.Adapter<FieldSettingRecyclerViewAdapter.ViewHolder> {

    private static final String ARG_SELECTED_ID = "selected_id";
    private final List<FieldValues> mValues;
    private final FieldSettingFragment.OnListFragmentInteractionListener mListener;
    /**
     * -1 means no row has been tapped yet; while it stays -1 the fields marked as selected are
     * highlighted, and after a tap only the tapped position is.
     */
    int selectedPosition = -1;


    public FieldSettingRecyclerViewAdapter(List<FieldValues> items, FieldSettingFragment.OnListFragmentInteractionListener listener) {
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
        FieldValues fieldValue = mValues.get(position);
        holder.mItem = fieldValue;

        holder.fieldHeader.setText(fieldValue.getName());
        // The owner is appended only when it is present and non-empty, giving "name - owner".
        if (fieldValue.getOwner() != null && !fieldValue.getOwner().isEmpty()) {
            holder.fieldHeader.setText(fieldValue.getName() + " - " + fieldValue.getOwner());
        }
        holder.iconIv.setImageResource(R.drawable.ic_field);
        holder.itemLayout.setBackgroundColor(Color.WHITE);
        // With selectedPosition at -1, a field whose isSelected is true turns green; after tapping
        // row 3 only row 3 matches the second branch, so preselected rows turn transparent on the
        // next rebind.
        if (fieldValue.isSelected() && selectedPosition == -1) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(fieldValue.getContext(), R.color.colorGreen));
        } else if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(fieldValue.getContext(), R.color.colorGreen));
        } else
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);

        CropValues crop = null;
        if (fieldValue.getCropRef() != null)
            crop = FieldSettingFragment.getCropById(fieldValue.getCropRef());

        String subtitle = "";

        // Sätt gröda
        String cropType = "";
        if (crop != null) {
            String variety = crop.getVariety();
            // An empty variety or "-" counts as none, so only the crop name is shown.
            if (!variety.isEmpty() && !variety.equals("-")) {
                cropType = crop.getName() + " (" + variety + ")";
            } else {
                cropType = crop.getName();
            }
        }

        subtitle = cropType;

        // Sätt area
        String areaText = "";
        if (fieldValue.getArea_ha() > 0) {
            areaText = fieldValue.getArea_ha() + " ha";
        }

        // Each later part is prefixed with " · " only if something comes before it; e.g. crop
        // Wheat (Spring), area 12.5 and yield 6500 give "Wheat (Spring) · 12.5 ha · 6.5 t/ha", and
        // with no crop the text starts at the area.
        if (!areaText.isEmpty()) {
            if (!subtitle.isEmpty()) {
                subtitle += " · " + areaText;
            } else {
                subtitle += areaText;
            }
        }

        // Sätt skördad mängd
        String yieldText = "";
        if (fieldValue.getYield() > 0) {
            // The yield is divided by 1000 and shown with one decimal, so 6500 becomes "6.5 t/ha";
            // the default locale decides the decimal separator.
            yieldText = String.format("%.1f", fieldValue.getYield() / 1000) + " t/ha";
        }

        if (!yieldText.isEmpty()) {
            if (!subtitle.isEmpty()) {
                subtitle += " · " + yieldText;
            } else {
                subtitle += yieldText;
            }
        }

        holder.fieldSubtitle.setText(subtitle);

        if (FieldSettingFragment.isEditField()) {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), FieldSettingsFormActivity.class);
                    intent.putExtra(ARG_SELECTED_ID, fieldValue.getId());
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            holder.editButton.setVisibility(View.GONE);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // The position is the one captured at bind time; notifyDataSetChanged
                        // rebinds every row, so the previous highlight is cleared.
                        selectedPosition = position;
                        notifyDataSetChanged();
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
        public final TextView fieldHeader;
        public final TextView fieldSubtitle;
        public final ImageView iconIv;
        public final Switch fieldSwitch;
        public final ImageButton editButton;
        public FieldValues mItem;
        public LinearLayout itemLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // The views come from the crop-setting row layout, which is why the ids carry crop
            // names.
            fieldHeader = view.findViewById(R.id.cropHeader);
            fieldSubtitle = view.findViewById(R.id.cropSubtitle);
            iconIv = view.findViewById(R.id.iconIv);
            fieldSwitch = view.findViewById(R.id.cropSwitch);
            editButton = view.findViewById(R.id.editButton);
            itemLayout = view.findViewById(R.id.itemLayout);

        }
    }


}
