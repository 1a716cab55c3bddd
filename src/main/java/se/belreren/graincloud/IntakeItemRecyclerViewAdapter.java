/*
 * Binds StorageDetail intake records to rows of the fragment_facility layout for
 * IntakeItemFragment. Each row shows a fixed intake icon, the crop with its species, the field
 * with the weight to one decimal, the storage time formatted by DateManager, and the signature,
 * each in its own colour. Dp conversion and colour lookups use the context stored in each record,
 * so every record must have had setCtx called, as IntakeItemFragment.fillIntakes does. A tap
 * passes the row's record to the listener when one is set.
 */
package se.belreren.graincloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.belreren.graincloud.model.StorageDetail;

public class IntakeItemRecyclerViewAdapter extends RecyclerView.Adapter<IntakeItemRecyclerViewAdapter.ViewHolder> {

    /**
     * The fragment's list, held by reference; its size gives the item count.
     */
    private final List<StorageDetail> mValues;
    private final IntakeItemFragment.OnListFragmentInteractionListener mListener;

    public IntakeItemRecyclerViewAdapter(List<StorageDetail> items, IntakeItemFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_facility, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Kept on the holder so a click reports the record the row shows at that moment, even
        // after the row is recycled.
        holder.mItem = mValues.get(position);

        final StorageDetail detail = mValues.get(position);

        holder.mIconView.setImageResource(R.drawable.ic_intake_grey);
        // Sets the icon height to 20 dp converted to pixels, using the record's context for the
        // screen density.
        holder.mIconView.getLayoutParams().height = HelperClass.dpToPx(detail.getCtx(), 20);

        // For a crop "Wheat" with species "Winter", this reads "Wheat (Winter)".
        holder.mNameView.setText(detail.getCrop() + " (" + detail.getSpecies() + ")");

        // The weight passed in here is -1 when the response had no usable Weight value.
        String weight = HelperClass.getWeightOneDecimal(detail.getWeight());
        String humidity = detail.getWaterContent() > 0 ? (detail.getWaterContent() + " %"): null;

        holder.mTypeView.setText(detail.getField()+ ", " + weight);
        holder.mTypeView.setTextColor(ContextCompat.getColor(detail.getCtx(), R.color.colorGreen));

        // The storage date string from the response is converted by DateManager.getTimeIso before
        // display.
        holder.mModelView.setText(DateManager.getTimeIso(detail.getStorageDate()));
        holder.mModelView.setTextColor(ContextCompat.getColor(detail.getCtx(), R.color.colorTextGrey));

        holder.mSubmodelView.setText(detail.getSignature());
        holder.mSubmodelView.setTextColor(ContextCompat.getColor(detail.getCtx(), R.color.colorTextDark));

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the fragment passed no listener; taps then do nothing.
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameView;
        public final TextView mTypeView;
        public final TextView mModelView;
        public final TextView mSubmodelView;
        public final ImageView mIconView;
        public final TextView mHeader;

        public StorageDetail mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = (TextView) view.findViewById(R.id.name);
            mTypeView = (TextView) view.findViewById(R.id.type);
            mModelView = (TextView) view.findViewById(R.id.model);
            mSubmodelView = (TextView) view.findViewById(R.id.submodel);
            mIconView = (ImageView) view.findViewById(R.id.icon_image);
            mHeader = (TextView) view.findViewById(R.id.header);
        }

        @Override
        public String toString() {
            // Adds the field-and-weight text to the default description for logging.
            return super.toString() + " '" + mTypeView.getText() + "'";
        }
    }
}
