/*
 * Shows a flat list of Status objects as four kinds of row: section headers, content rows, status
 * rows and rows that hold a horizontal sub-list. getItemViewType sorts each Status into a kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it by that kind. A
 * MULTI row holds a nested horizontal RecyclerView whose own adapter gets the item's sublist. An
 * alarm header shows a button that asks for confirmation and then sends an acknowledge request,
 * using credentials and facility read from SessionManager while binding. After the request it
 * refreshes OverviewFragment. Taps on content and status rows go to the listener shared in a
 * static field.
 */
package se.belreren.graincloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.belreren.graincloud.model.Status;
import se.belreren.graincloud.service.RequestTask;

public class OverviewRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public SessionManager manager;
    public static final String TAG = OverviewRecyclerViewAdapter.class.getSimpleName();
    private final List<Status> mValues;
    /**
     * Static so the static nested HorizontalListViewHolder can pass it to its inner adapter. Each
     * new adapter instance replaces it for all of them.
     */
    private static OverviewFragment.OnListFragmentInteractionListener mListener;
    /**
     * These four codes link getItemViewType, onCreateViewHolder and the switch in
     * onBindViewHolder, so all three must agree.
     */
    private static final int HEADER_VIEW = 0;
    private static final int STATUS_VIEW = 3;
    private static final int CONTENT_VIEW = 1;
    private static final int HORIZONTAL_VIEW = 2;
    /**
     * Overwritten by every HorizontalListViewHolder that is built, so it holds the most recently
     * created horizontal list.
     */
    public static RecyclerView horizontalList;
    /**
     * These three are filled when an alarm header is bound and read later, when Yes is pressed in
     * its dialog.
     */
    private String username;
    private String password;
    private String facilityId;


    public OverviewRecyclerViewAdapter(List<Status> items, OverviewFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_VIEW:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_header, parent, false);
                return new ViewHolder(v1);
            case CONTENT_VIEW:
                View v2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_overview, parent, false);
                return new ViewHolder(v2);
            case HORIZONTAL_VIEW:
                View v3 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_horizontal_list, parent, false);
                return new HorizontalListViewHolder(v3);
            case STATUS_VIEW:
                View v4 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_status, parent, false);
                return new ViewHolder(v4);
        }
        // getItemViewType only returns the four codes above, so this line is not reached.
        return null;
    }

    @Override
    public int getItemViewType(int position) {

        // Order matters here. A non-null id with any type other than MULTI makes a content row,
        // even when the type is "STATUS", so a status row needs a null id. MULTI wins whatever the
        // id is. A null id with a null or other type falls through to a header. For example, id
        // null and type "STATUS" gives STATUS_VIEW, while id "1" and type "STATUS" gives
        // CONTENT_VIEW.
        Status status = mValues.get(position);
        if (status.getId()!= null && !"MULTI".equals(status.getType())) {
            return CONTENT_VIEW;
        } else if (status.getType() != null && status.getType().equals("MULTI")) {
            return HORIZONTAL_VIEW;
       } else if (status.getType() != null && status.getType().equals("STATUS")) {
            return STATUS_VIEW;
        } else {
            return HEADER_VIEW;
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Status item = mValues.get(position);

        // Only the header case uses this label.
        String textLabel = item.getCurrentStatus();

        // The holder's view type is the one it was created with, so each cast below matches the
        // class onCreateViewHolder returned.
        switch (holder.getItemViewType()) {
            case STATUS_VIEW:
                final ViewHolder statusHolder = (ViewHolder) holder;
                statusHolder.mItem = item;
                // The icon is tinted with the decoded status colour. The offline image is picked
                // only when the raw colour string is exactly "#B31921".
                statusHolder.mStatusIcon.setColorFilter(HelperClass.decodeColor(item.getStatusIcon()));
                if(item.getStatusIcon() != null && item.getStatusIcon().equals("#B31921")) {
                    statusHolder.mStatusIcon.setImageResource(R.drawable.ic_wifi_offline);
                } else {
                    statusHolder.mStatusIcon.setImageResource(R.drawable.ic_wifi);
                }
                DateManager.getTimeIso(item.getStatusTimestamp());
                statusHolder.mStatusDate.setText(TranslationManager.getTranslation(item.getCtx(), "status_plc"));
                // The right-hand block is shown only when a ping timestamp exists and no last run
                // is set. Setting GONE in the other branch matters because a recycled holder may
                // still be VISIBLE from an earlier row.
                if(item.getELVPingTimestamp() != null && item.getELVLastRun() == null) {
                    statusHolder.statusRightLayout.setVisibility(View.VISIBLE);
                   statusHolder.mStatusIconRight.setColorFilter(HelperClass.decodeColor(item.getELVColor()));
                    if("#B31921".equals(item.getELVColor())) {
                        statusHolder.mStatusIconRight.setImageResource(R.drawable.ic_wifi_offline);
                    } else {
                        statusHolder.mStatusIconRight.setImageResource(R.drawable.ic_wifi);
                    }
                    statusHolder.mStatusDateRight.setText(TranslationManager.getTranslation(item.getCtx(), "status_elv"));
                }
                else {
                    statusHolder.statusRightLayout.setVisibility(View.GONE);
                }

                // Reads statusHolder.mItem at click time, so a recycled holder reports the item it
                // shows now.
                statusHolder.mView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         if (null != mListener) {
                             Log.d(TAG, "Status item selected");
                             // Notify the active callbacks interface (the activity, if the
                             // fragment is attached to one) that an item has been selected.
                             mListener.onListFragmentInteraction(statusHolder.mItem);
                         } else {
                             Log.d(TAG, "Status item selected mListener is null");
                         }
                     }
                 });

                break;
            case CONTENT_VIEW:
                final ViewHolder holder1 = (ViewHolder) holder;
                holder1.mItem = item;
                // Falls back to the sub type code when process_type is null or empty. That choice
                // picks the icon through ImageManager.
                final String process_type = item.getProcess_type() == null || item.getProcess_type().isEmpty() ? item.getSubTypeCode() : item.getProcess_type();
                holder1.mIcon.setImageResource(ImageManager.getImage(process_type));// set image
                holder1.mMainValue.setText(item.getLabel());
                holder1.mSubValue.setText(item.getSublabel());
                String status_label = item.getStatus_label();
                // A null status label shows as empty text. Any other label is shown in upper case.
                holder1.mStatus.setText(status_label != null ? status_label.toUpperCase() : "");// set status
                holder1.mStatus.setTextColor(item.getStatusLabelColor());
                holder1.mStatusTime.setText(item.getStatusTimeLabel());
                holder1.mIconStatus.setBackgroundColor(item.getStatusColor());

                holder1.mView.setOnClickListener(new View.OnClickListener() {
                     @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            Log.d(TAG, "Item selected");
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(holder1.mItem);
                        } else {
                            Log.d(TAG, "Item selected mListener is null");
                        }
                    }
                 });

                break;
            case HORIZONTAL_VIEW:
                HorizontalListViewHolder holder2 = (HorizontalListViewHolder) holder;
                // A null sublist still calls setData with an empty list, so a recycled row does
                // not keep showing the previous row's items. The row index is set only when a
                // sublist exists.
                if (item.getSublist() != null) {
                    holder2.horizontalAdapter.setData(item.getSublist());
                    holder2.horizontalAdapter.setRowIndex(position);
                } else {
                    holder2.horizontalAdapter.setData(new ArrayList<Status>());
                }
                break;

            case HEADER_VIEW:
                ViewHolder holder0 = (ViewHolder) holder;
                holder0.mHeader.setText(textLabel);
                // The section type is trimmed and upper-cased before the comparison, so " alarm "
                // also matches.
                if (item.getStatus_type() != null && item.getStatus_type().trim().toUpperCase().equals("ALARM")) {
                    // The credentials and selected facility are read from preferences at bind
                    // time. They are stored in adapter fields that the Yes handler reads when it
                    // runs.
                    manager = new SessionManager();
                    username = manager.getPreferences(item.getCtx(), "username");
                    password = manager.getPreferences(item.getCtx(), "password");
                    facilityId = manager.getPreferences(item.getCtx(), "selected_facility");

                    // Visibility is set in both branches because header holders are recycled
                    // between alarm and other sections.
                    holder0.mSectionButton.setVisibility(View.VISIBLE);
                    holder0.mSectionButton.setText(TranslationManager.getTranslation(item.getCtx(), "alarm_resolve_all"));
                    holder0.mSectionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new dialog is built from the item's context on every press. Cancel
                            // only dismisses it.
                            final AlertDialog alertDialog = new AlertDialog.Builder(item.getCtx()).create();
                            alertDialog.setTitle(TranslationManager.getTranslation(item.getCtx(), "alarm_resolve_all"));
                            alertDialog.setCancelable(true);
                            alertDialog.setMessage(TranslationManager.getTranslation(item.getCtx(), "alarm_resolve_all_explanation"));
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, (TranslationManager.getTranslation(item.getCtx(), "update_cancel")).toUpperCase(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Log.e(TAG, "CANCEL DIALOG");

                                        }
                                    }
                            );
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, (TranslationManager.getTranslation(item.getCtx(), "answer_yes")).toUpperCase(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // onPostExecute runs on the main thread, logs the
                                            // response and reloads the overview. Any exception
                                            // thrown by the refresh is printed and not passed on.
                                            RequestTask requestTask = new RequestTask() {
                                                @Override
                                                protected void onPostExecute(String responseBody) {
                                                    try {
                                                        Log.e(TAG, "ACK ALL LARMS: " + responseBody);
                                                        OverviewFragment.refresh();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            // Basic auth header built from the username and
                                            // password stored during binding.
                                            requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
                                            // The thread pool executor lets this request run
                                            // alongside other AsyncTasks instead of waiting in the
                                            // default serial queue.
                                            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "alarm/acknowledgeplant/" + facilityId);
                                        }
                                    }
                            );

                            alertDialog.show();
                        }
                    });
                } else {
                    // Non-alarm headers hide the button that an alarm header may have shown before
                    // on this holder.
                    holder0.mSectionButton.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Shared by the header, content and status layouts. Every id is looked up whatever the layout,
     * and findViewById gives null for ids the layout lacks. Each bind case touches only the views
     * of its own layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mHeader;
        public final TextView mSectionButton;

        public final ImageView mIconStatus;
        public final ImageView mIcon;
        public final TextView mMainValue, mSubValue, mStatus, mStatusTime;
        public Status mItem;
        public final ImageView mStatusIcon;
        public final TextView mStatusDate;
        public final ImageView mStatusIconRight;
        public final TextView mStatusDateRight;

        public final LinearLayout statusLeftLayout;
        public final LinearLayout statusRightLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIconStatus = view.findViewById(R.id.icon_status);
            mIcon = view.findViewById(R.id.icon_image);
            mMainValue = view.findViewById(R.id.overviewMainValue);
            mSubValue = view.findViewById(R.id.overviewSubValue);
            mStatus = view.findViewById(R.id.overviewStatus);
            mStatusTime = view.findViewById(R.id.overviewStatusTime);
            mHeader = view.findViewById(R.id.header);
            mSectionButton = view.findViewById(R.id.section_button);
            mStatusIcon = view.findViewById(R.id.statusIcon);
            mStatusDate = view.findViewById(R.id.statusDate);
            statusLeftLayout = view.findViewById(R.id.statusLeftLayout);
            statusRightLayout = view.findViewById(R.id.statusRightLayout);
            mStatusIconRight = view.findViewById(R.id.statusIconRight);
            mStatusDateRight = view.findViewById(R.id.statusDateRight);

        }
    }

    /**
     * Static, so it sees only the static listener and list fields. Each holder builds its
     * horizontal LinearLayoutManager and adapter once, starting with an empty list.
     * onBindViewHolder then swaps the data with setData.
     */
    public static class HorizontalListViewHolder extends RecyclerView.ViewHolder {
        private HorizontalRecyclerViewAdapter horizontalAdapter;

        public HorizontalListViewHolder(View view) {
            super(view);
            Context context = itemView.getContext();
            horizontalList = itemView.findViewById(R.id.list);
            horizontalList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            horizontalAdapter = new HorizontalRecyclerViewAdapter(new ArrayList<Status>(), mListener);
            horizontalList.setAdapter(horizontalAdapter);
        }
    }

}
