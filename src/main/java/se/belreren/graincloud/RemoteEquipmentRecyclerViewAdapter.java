/*
 * Binds each Remote to a row showing its name, translated state, a subtitle and an icon that
 * depends on its type. Taps are forwarded to the listener only for items whose access type is
 * FULLACCESS. A state counts as active when it matches one of four started or stopping values,
 * ignoring case, and active rows get purple accents. Because rows are recycled, setupByType first
 * cancels the holder's earlier animation and resets rotation, tint and icon. It then applies fan
 * spinning or transport text.
 */
package se.belreren.graincloud;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.belreren.graincloud.model.Remote;

public class RemoteEquipmentRecyclerViewAdapter extends RecyclerView.Adapter<RemoteEquipmentRecyclerViewAdapter.ViewHolder>{

    /**
     * This is the same list object the fragment fills, so its size and items follow the fragment's
     * latest load.
     */
    private final List<Remote> mValues;
    private final RemoteEquipmentFragment.OnListFragmentInteractionListener mListener;

    public RemoteEquipmentRecyclerViewAdapter(List<Remote> items, RemoteEquipmentFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_remote, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mTitle.setText(mValues.get(position).getName());

        Remote r = mValues.get(position);
        boolean active = false;
        // When the state is null, the state and subtext views are left as they are, so a recycled
        // row keeps what it showed for its previous item.
        if(r.getCurrentState() != null){
            holder.mRightPurple.setText(TranslationManager.getTranslation(r.getContext(),r.getCurrentState()));
            holder.mSubtext.setText(TranslationManager.getTranslation(r.getContext(), "remotehandling_runtimeleft") + ": " + r.getRuntimeMinutesLeft() + " min");

            // The state is upper-cased before comparing. For example, "remotectrl_started" becomes
            // "REMOTECTRL_STARTED" and counts as active, while "STOPPED" does not.
            if (r.getCurrentState().toUpperCase().equals("STARTED") || r.getCurrentState().toUpperCase().equals("REMOTECTRL_STARTED") || r.getCurrentState().toUpperCase().equals("STOPPING") || r.getCurrentState().toUpperCase().equals("REMOTECTRL_STOPPING")) {
                active = true;
            }
            if(active){
                holder.mRightPurple.setTextColor(ContextCompat.getColor(holder.mItem.getContext(), R.color.colorPurple));
                holder.mSubtext.setVisibility(View.VISIBLE);
            }else{
                holder.mRightPurple.setTextColor(ContextCompat.getColor(holder.mItem.getContext(), R.color.colorTextDark));
                // INVISIBLE rather than GONE keeps the subtext's space, so the row height stays
                // the same.
                holder.mSubtext.setVisibility(View.INVISIBLE);
            }
        }
        setupByType(r, holder, active);

        // Rows without full access get a null click listener, so a recycled row does not keep the
        // handler from its previous item.
        if(r.getAccessType() != null && r.getAccessType().toUpperCase().equals("FULLACCESS")) {
            /* full access */
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListFragmentInteraction(holder.mItem);
                    }
                }
            });
        } else {
            holder.mView.setOnClickListener(null);
        }
    }

    private void setupByType(Remote remote, ViewHolder vh, Boolean active){
        // Cancelling first stops a fan spin started for an earlier item from continuing on this
        // recycled icon.
        if (vh.mAnimator != null) {
            vh.mAnimator.cancel();
            vh.mAnimator = null;
        }
        vh.mIconImage.setRotation(0f);
        vh.mIconImage.clearColorFilter();
        vh.mIconImage.setImageResource(remote.getImgRef());

        // The fan check comes first; the subtype is examined only for items that are not fans.
        if(remote.getTypeCode().toUpperCase().equals("FAN")){
            if(active) {
                vh.mIconImage.setColorFilter(ContextCompat.getColor(vh.mItem.getContext(), R.color.colorPurple), android.graphics.PorterDuff.Mode.SRC_IN);
                // The spin runs in two phases: one 400 ms turn that speeds up and slows down, then
                // endless linear turns of 1200 ms each, played one after the other.
                ObjectAnimator animator = ObjectAnimator.ofFloat(vh.mIconImage, "rotation", 0.0f, 360.0f);
                animator.setDuration(400);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());

                ObjectAnimator animator2 = ObjectAnimator.ofFloat(vh.mIconImage, "rotation", 0.0f, 360.0f);
                animator2.setDuration(1200);
                animator2.setInterpolator(new LinearInterpolator());
                animator2.setRepeatCount(ValueAnimator.INFINITE);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playSequentially(animator, animator2);
                animatorSet.start();
                // The set is kept on the holder so the next bind can cancel it.
                vh.mAnimator = animatorSet;
            }

        }else if(remote.getSubtypeCode().toUpperCase().equals("TRANSPORT")){
            // Transport rows overwrite the state text and show the transport info as the subtext
            // whether or not they are active.
            vh.mRightPurple.setText(TranslationManager.getTranslation(remote.getContext(), remote.getCurrentState()));
            vh.mSubtext.setText(remote.getTransportInfo());
            vh.mSubtext.setVisibility(View.VISIBLE);
            if(active) {
                vh.mIconImage.setColorFilter(ContextCompat.getColor(vh.mItem.getContext(), R.color.colorPurple), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitle;
        public final TextView mRightPurple;
        public final TextView mSubtext;
        public final ImageView mIconImage;
        /**
         * Set on each bind; the click handler and the color lookups read the context from this
         * item.
         */
        public Remote mItem;
        /**
         * Holds the running fan animation, if any, so a rebind can cancel it.
         */
        public AnimatorSet mAnimator;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = view.findViewById(R.id.title);
            mRightPurple = view.findViewById(R.id.rightPurple);
            mIconImage = view.findViewById(R.id.iconImage);
            mSubtext = view.findViewById(R.id.subtext);
        }
    }
}
