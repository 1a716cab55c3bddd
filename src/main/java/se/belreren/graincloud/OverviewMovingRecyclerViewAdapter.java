/*
 * Shows a list of BinOverview rows. onCreateViewHolder inflates one row layout, ViewHolder keeps
 * its child views, and onBindViewHolder fills them from the item at that position. A tap on a row
 * passes the item bound to it to the listener. The adapter keeps a reference to the list it was
 * given, so the row count and contents follow that list.
 */
package se.belreren.graincloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.belreren.graincloud.model.BinOverview;

public class OverviewMovingRecyclerViewAdapter extends RecyclerView.Adapter<OverviewMovingRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept as passed to the constructor, so changes the caller makes to this list show up in
     * getItemCount and binding once the adapter is notified.
     */
    private final List<BinOverview> mValues;
    /**
     * May be null, in which case taps on rows are ignored.
     */
    private final OverviewMovingFragment.OnListFragmentInteractionListener mListener;

    public OverviewMovingRecyclerViewAdapter(List<BinOverview> items, OverviewMovingFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_overviewmoving, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BinOverview item = mValues.get(position);
        // Stored on the holder so the click listener below reports whatever item the holder shows
        // at click time, even after the holder is recycled.
        holder.mItem = item;

        holder.iconIv.setImageResource(ImageManager.getImage(item.getTypeCode()));// set image
        holder.nameView.setText(HelperClass.checkEmptyString(item.getBinName()));
        final String species = HelperClass.checkEmptyString(item.getSpecies());
        // When the cleaned species equals "-", the parentheses are left out, so a crop "A" with
        // species "B" gives "A (B)", while species "-" gives "A " with a trailing space.
        final String speciesStr = species.equals("-") ? "" : "(" + species + ")";
        final String sub = HelperClass.checkEmptyString(item.getCrop())+" "+speciesStr;
        holder.cropView.setText(sub);
        holder.ownerView.setText(HelperClass.checkEmptyString(item.getOwner()));

        String percent = "";
        // Any negative percentage shows "-". Zero still counts as a value, so 0 gives "0 % full"
        // and 75 gives "75 % full".
        if(item.getAmountPercent() >= 0) {
            percent = item.getAmountPercent()+" % full";
        } else {
            percent = "-";
        }
        holder.amountView.setText(percent);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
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
        public final ImageView iconIv;
        public final TextView nameView, amountView, cropView, ownerView;
        public BinOverview mItem;
        public ViewHolder(View view) {
            super(view);
            mView = view;
            iconIv = view.findViewById(R.id.iconIv);
            nameView = view.findViewById(R.id.mainTv);
            cropView = view.findViewById(R.id.subTv);
            ownerView = view.findViewById(R.id.ownerTv);
            amountView = view.findViewById(R.id.amountTv);
        }

        @Override
        public String toString() {
            // Adds the crop and species text to the default description.
            return super.toString() + " '" + cropView.getText() + "'";
        }
    }
}
