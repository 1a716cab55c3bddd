/*
 * Binds each Notification to a row with a label and a switch, and turns user toggles into push
 * re-registrations with an updated bitmask sum. Each switch takes its state from the item's Notify
 * flag. A toggle adds the item's Value to the stored sum or subtracts it, then updates Notify so
 * the row shows the same state when it is bound again. Row taps are passed on to the fragment's
 * listener.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.belreren.graincloud.model.Notification;
import se.belreren.graincloud.notifications.GCFirebaseMessagingService;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Notification} and makes a call to the
 * specified {@link NotificationSettingsFragment.OnListFragmentInteractionListener}.
 */
public class NotificationSettingsRecyclerViewAdapter extends RecyclerView.Adapter<NotificationSettingsRecyclerViewAdapter.ViewHolder> {

    /**
     * The fragment's own list is kept as the same reference, not copied.
     */
    private final List<Notification> mValues;
    private final NotificationSettingsFragment.OnListFragmentInteractionListener mListener;
    /**
     * Set in onCreateViewHolder, so it is non-null before any bind.
     */
    private Context mContext;
    private static final String TAG = NotificationSettingsRecyclerViewAdapter.class.getSimpleName();

    public NotificationSettingsRecyclerViewAdapter(List<Notification> items, NotificationSettingsFragment.OnListFragmentInteractionListener listener) {

        mValues = items;
        mListener = listener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.fragment_notificationsettings, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Holders are recycled, so mItem is replaced on every bind and the listeners read it when
        // an event fires.
        holder.mItem = mValues.get(position);

        // Items without a code get a bold label; both branches set the typeface so a recycled row
        // does not keep the previous row's style.
        if(holder.mItem.getCode() == null){
            holder.notificationsLabel.setTypeface(null, Typeface.BOLD);
        } else {
            holder.notificationsLabel.setTypeface(null, Typeface.NORMAL);
        }

        holder.notificationsLabel.setText(mValues.get(position).getLocal());

        long v = GCFirebaseMessagingService.getCurrentNotificationsSettings(mContext);
        boolean setTotNotificate = (v & holder.mItem.getValue()) != 0;
        if (setTotNotificate)
          Log.e("TAG", "CHECKED: " + holder.mItem.getCode());

        // When a holder is recycled, the previous listener is still attached while setChecked runs
        // here; its isPressed check stops that listener from registering anything.
        holder.notificationsSwitch.setChecked(holder.mItem.getNotify());

        holder.notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Credentials are read each time a row is bound, when its listener is created.
            SessionManager manager = new SessionManager();
            String username = manager.getPreferences(mContext, "username");
            String password = manager.getPreferences(mContext, "password");
            String dId = manager.getPreferences(mContext, "deviceid");

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean isPressed = buttonView.isPressed();
                // Only real presses act, and the sum is read fresh from preferences each time.
                // Checking adds the item's value, so a stored 5 with an item of value 2 is
                // registered as 7. Unchecking subtracts it, so 7 becomes 5.
                if (isChecked && isPressed) {
                    long currentSum = GCFirebaseMessagingService.getCurrentNotificationsSettings(mContext);
                    currentSum += holder.mItem.getValue();
                    Log.e(TAG, "Notification CHECK " + holder.mItem.getCode() + ", add: " + holder.mItem.getValue() + ", total:" + currentSum);

                    GCFirebaseMessagingService.registerPushNotifications(username, password, dId, mContext, currentSum);
                   // Updating Notify keeps the switch correct when the row is bound again after
                   // scrolling.
                   holder.mItem.setNotify(true);
                }else if(!isChecked && isPressed) {

                    long currentSum = GCFirebaseMessagingService.getCurrentNotificationsSettings(mContext);
                    currentSum -= holder.mItem.getValue();
                    Log.e(TAG, "Notification UNCHECK " + holder.mItem.getCode() + ", add: " + holder.mItem.getValue() + ", total:" + currentSum);

                    GCFirebaseMessagingService.registerPushNotifications(username, password, dId, mContext, currentSum);

                    holder.mItem.setNotify(false);
                }
            }
        });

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

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's label and switch lookups together with the item currently bound to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView notificationsLabel;
        public final Switch notificationsSwitch;
        public Notification mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            notificationsLabel = (TextView) view.findViewById(R.id.notificationsLabel);
            notificationsSwitch = (Switch) view.findViewById(R.id.notificationsSwitch);
        }
    }
}
