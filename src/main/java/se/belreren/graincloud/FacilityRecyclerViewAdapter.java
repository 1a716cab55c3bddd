/*
 * Turns the flat Equipment list built by FacilityFragment into two kinds of rows. An entry whose
 * id is null becomes a section header showing its type text; any other entry becomes an equipment
 * row with name, optional subtitle, model lines and a type icon. getItemViewType picks the kind,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. Tapping an
 * equipment row reports its Equipment to the fragment's listener.
 */
package se.belreren.graincloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.belreren.graincloud.model.Equipment;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Equipment} and makes a call to the
 * specified {@link FacilityFragment.OnListFragmentInteractionListener}.
 */
public class FacilityRecyclerViewAdapter extends RecyclerView.Adapter<FacilityRecyclerViewAdapter.ViewHolder> {

    public static final String TAG = FacilityRecyclerViewAdapter.class.getSimpleName();

    /**
     * Stored without copying, so it is the same list the fragment clears and refills.
     */
    private final List<Equipment> mValues;
    private final FacilityFragment.OnListFragmentInteractionListener mListener;

    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int HEADER_VIEW = 0;
    private static final int CONTENT_VIEW = 1;

    public FacilityRecyclerViewAdapter(List<Equipment> items, FacilityFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = 0;
        switch(viewType){
            case CONTENT_VIEW:
                layout = R.layout.fragment_facility;
                break;
            case HEADER_VIEW:
                layout = R.layout.fragment_header;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position){
        // A header entry with a null id yields HEADER_VIEW, and an entry with any id yields
        // CONTENT_VIEW.
        String id = mValues.get(position).getId();
        int item = id != null ? position : -1;

        return item != -1 ? CONTENT_VIEW : HEADER_VIEW;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Equipment e = mValues.get(position);
        // Used only for header rows, where the type holds the translated group name.
        String equiptype = e.getType();

        switch(holder.getItemViewType()){
            case CONTENT_VIEW:
                holder.mItem = e;

                holder.mNameView.setText(e.getName());
                String labelText = e.getSubtitleLabel(e.getTypeCode());
                // Visibility is set explicitly both ways, because a recycled holder may have been
                // hidden by an earlier row.
                if(labelText.isEmpty()) {
                    holder.mTypeView.setVisibility(View.GONE);
                } else {
                    holder.mTypeView.setText(labelText);
                    holder.mTypeView.setVisibility(View.VISIBLE);
                }
                holder.mModelView.setText(e.getBlueText(e.getTypeCode()));
                holder.mSubmodelView.setText(e.getBlueSubtext(e.getTypeCode()));

                String stypecode = "";
                // The icon key is the subtype code, falling back to the type code when the subtype
                // is empty or the text "null".
                if(!e.getSubtypeCode().equals("null") && !e.getSubtypeCode().isEmpty()) {
                    stypecode = e.getSubtypeCode();
                } else {
                    stypecode = e.getTypeCode();
                }

                // Set image
                holder.mIconView.setImageResource(ImageManager.getImage(stypecode));

                // On click
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    // Reads holder.mItem at click time, so it reports whatever item is currently
                    // bound to this holder.
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(holder.mItem);
                        }
                    }
                });
                break;
            case HEADER_VIEW:
                holder.mHeader.setText(equiptype);
                break;

        }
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

        public Equipment mItem;

        /**
         * Looks up every id regardless of layout. Views missing from the inflated layout come back
         * null, and onBindViewHolder touches only the fields of the holder's own view type.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = view.findViewById(R.id.name);
            mTypeView = view.findViewById(R.id.type);
            mModelView = view.findViewById(R.id.model);
            mSubmodelView = view.findViewById(R.id.submodel);
            mIconView = view.findViewById(R.id.icon_image);
            mHeader = view.findViewById(R.id.header);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTypeView.getText() + "'";
        }
    }
}
