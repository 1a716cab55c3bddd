/*
 * Binds each SelectItem to a row and forwards row taps to the fragment's listener. A row shows an
 * icon chosen from the item code; when the item has a flag code, the row shows that code before
 * the name and hides the icon. The list is held by reference, so the item count and each bind read
 * its contents at that moment.
 */
package se.belreren.graincloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.belreren.graincloud.model.SelectItem;

/**
 * {@link RecyclerView.Adapter} that can display a {@link SelectItem} and makes a call to the
 * specified {@link SelectItemFragment.OnListFragmentInteractionListener}.
 */
public class SelectItemRecyclerViewAdapter extends RecyclerView.Adapter<SelectItemRecyclerViewAdapter.ViewHolder> {

    /**
     * The list instance passed in by the fragment, kept without copying.
     */
    private final List<SelectItem> mValues;
    private final SelectItemFragment.OnListFragmentInteractionListener mListener;

    public SelectItemRecyclerViewAdapter(List<SelectItem> items, SelectItemFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_selectitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored on the holder so the click handler reports the item bound most recently, because
        // holders are reused across positions.
        holder.mItem = mValues.get(position);

        // The icon is resolved from the code even when the flag branch below hides it.
        holder.iconImage.setImageResource(ImageManager.getImage(holder.mItem.getCode()));
        holder.header.setText(holder.mItem.getName());

        // Both branches set visibility because a reused holder may keep the state of its previous
        // item; for example, flag code "F" with name "N" shows "F N" and no icon.
        if (holder.mItem.getFlagCode() != null && !holder.mItem.getFlagCode().isEmpty()) {
            holder.header.setText(holder.mItem.getFlagCode() + " " + holder.mItem.getName());
            holder.iconImage.setVisibility(View.GONE);
        } else {
            holder.iconImage.setVisibility(View.VISIBLE);
        }

        // The handler reads holder.mItem when the tap happens, not when the row was bound.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null when the adapter was built after the fragment detached.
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

    /**
     * Looks up the child views once for each inflated row so that binding does not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final ImageView iconImage;
        public final TextView header;
        public final LinearLayout subtitleLayout;
        public final TextView leftSubtitle;
        public final TextView rightSubtitle;
        public SelectItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            iconImage = (ImageView) view.findViewById(R.id.iconImage);
            header = (TextView) view.findViewById(R.id.header);
            subtitleLayout = (LinearLayout) view.findViewById(R.id.subtitleLayout);
            leftSubtitle = (TextView) view.findViewById(R.id.leftSubtitle);
            rightSubtitle = (TextView) view.findViewById(R.id.rightSubtitle);
        }
    }
}
