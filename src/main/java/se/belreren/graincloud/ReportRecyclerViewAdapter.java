/*
 * Renders a flat list of ProcessOverview items as three kinds of rows: a totals row, a section
 * header, and a process row. getItemViewType chooses the kind for each item from which of its
 * fields are null, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it
 * in. TotalViewHolder serves totals rows, while ViewHolder serves both header and process rows.
 * Tapping a process row passes its item to the OnListFragmentInteractionListener supplied by
 * ReportFragment. The list is used by reference and never changed here.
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

import se.belreren.graincloud.model.ProcessOverview;
import se.belreren.graincloud.model.Report;

public class ReportRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; all three
     * must agree.
     */
    private static final int TOTAL_VIEW = 0;
    private static final int HEADER_VIEW = 1;
    private static final int CONTENT_VIEW = 2;

    /**
     * The caller's list itself; getItemCount and both per-position lookups read it directly.
     */
    private final List<ProcessOverview> mValues;
    private final ReportFragment.OnListFragmentInteractionListener mListener;

    public ReportRecyclerViewAdapter(List<ProcessOverview> items, ReportFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {

        // The order of the tests decides the type: statistics present wins even when an ID is set,
        // then a missing ID marks a header. For example, an item with an ID and no statistics
        // becomes CONTENT_VIEW, and one with neither becomes HEADER_VIEW.
        ProcessOverview item = mValues.get(position);

        if (item.getStatistics() != null){
            return TOTAL_VIEW;
        } else if (item.getID() == null && item.getStatistics() == null) {
            return HEADER_VIEW;
        } else {
            return CONTENT_VIEW;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TOTAL_VIEW:
                View v0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_total_three_cols, parent, false);
                return new TotalViewHolder(v0);
            case HEADER_VIEW:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_header, parent, false);
                // Header and process rows share the ViewHolder class; a header row only ever has
                // mHeader bound.
                return new ViewHolder(v1);
            case CONTENT_VIEW:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_report, parent, false);
                return new ViewHolder(v2);
            // getItemViewType only returns 0 to 2, so this branch is never reached.
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ProcessOverview processOverview = mValues.get(position);

        // The holder's type is the value getItemViewType gave for this position, so each cast
        // below matches the holder onCreateViewHolder created.
        switch (holder.getItemViewType()) {
            case  TOTAL_VIEW:
                TotalViewHolder totalViewHolder = (TotalViewHolder)holder;

                Report statistics = processOverview.getStatistics();

                // A totals row always has statistics, because that is how its type was chosen.
                if (statistics != null) {
                    // Builds "<TOTAL> (<count> <DRYINGS>)" from two translations in upper case;
                    // with translations "Total" and "dryings" and 5 dryings it reads "TOTAL (5
                    // DRYINGS)".
                    totalViewHolder.header.setText(TranslationManager.getTranslation(processOverview.getContext(),"detailheader_total").toUpperCase() + " ("+statistics.getNofDryings() + " " + TranslationManager.getTranslation(processOverview.getContext(),"detailheader_dryings").toUpperCase()+")");

                    // Up to three values, drying time, total weight and average water content,
                    // fill the left, center and right slots in that order, shifting left when
                    // earlier ones are missing. Hidden slots use INVISIBLE rather than GONE so the
                    // visible ones keep their column positions. Every path sets each slot's
                    // visibility, so a recycled row never keeps an earlier row's layout.
                    if (statistics.getTotDryingTime() != null){
                        totalViewHolder.textLeft.setText(statistics.getTotDryingTime());
                        totalViewHolder.leftLayout.setVisibility(View.VISIBLE);
                        totalViewHolder.imageLeft.setImageResource(R.drawable.ic_timer);
                    } else {
                        totalViewHolder.leftLayout.setVisibility(View.INVISIBLE);
                    }
                    if (statistics.getTotWeight() != null){
                        // With no drying time, the weight moves into the left slot and the center
                        // slot is hidden.
                        if (statistics.getTotDryingTime() == null) {
                            totalViewHolder.textLeft.setText(statistics.getTotWeight());
                            totalViewHolder.leftLayout.setVisibility(View.VISIBLE);
                            totalViewHolder.imageLeft.setImageResource(R.drawable.ic_weight);
                            totalViewHolder.centerLayout.setVisibility(View.INVISIBLE);

                        } else {
                            totalViewHolder.textCenter.setText(statistics.getTotWeight());
                            totalViewHolder.centerLayout.setVisibility(View.VISIBLE);
                            totalViewHolder.imageCenter.setImageResource(R.drawable.ic_weight);
                        }
                    } else {
                        totalViewHolder.centerLayout.setVisibility(View.INVISIBLE);
                    }
                    // The water value is followed by the lower-cased "detailheader_avg"
                    // translation in parentheses.
                    if (statistics.getAvgWaterContent() != null){
                        if (statistics.getTotDryingTime() == null && statistics.getTotWeight() == null) {
                            totalViewHolder.textLeft.setText(statistics.getAvgWaterContent() + " ("+TranslationManager.getTranslation(processOverview.getContext(),"detailheader_avg").toLowerCase() + ")");
                            totalViewHolder.leftLayout.setVisibility(View.VISIBLE);
                            totalViewHolder.imageLeft.setImageResource(R.drawable.ic_water);
                            totalViewHolder.centerLayout.setVisibility(View.INVISIBLE);
                            totalViewHolder.rightLayout.setVisibility(View.INVISIBLE);

                        } else {
                            // Example: time present, weight missing, water present gives left =
                            // time, center = water, right hidden.
                            if (statistics.getTotDryingTime() == null || statistics.getTotWeight() == null ) {

                                totalViewHolder.textCenter.setText(statistics.getAvgWaterContent() + " ("+TranslationManager.getTranslation(processOverview.getContext(),"detailheader_avg").toLowerCase() + ")");
                                totalViewHolder.centerLayout.setVisibility(View.VISIBLE);
                                totalViewHolder.imageCenter.setImageResource(R.drawable.ic_water);
                                totalViewHolder.rightLayout.setVisibility(View.INVISIBLE);
                            } else {

                                // All three values are present, so water goes in the right slot.
                                totalViewHolder.textRight.setText(statistics.getAvgWaterContent() + " ("+TranslationManager.getTranslation(processOverview.getContext(),"detailheader_avg").toLowerCase() + ")");
                                totalViewHolder.rightLayout.setVisibility(View.VISIBLE);
                                totalViewHolder.imageRight.setImageResource(R.drawable.ic_water);
                            }
                        }
                    } else {
                        totalViewHolder.rightLayout.setVisibility(View.INVISIBLE);
                    }

                }

                break;
            case HEADER_VIEW:
                final ViewHolder viewHolder = (ViewHolder) holder;

                // Header rows show only their header text.
                viewHolder.mHeader.setText(processOverview.getHeader());
                break;
            case CONTENT_VIEW:
                final ViewHolder viewHolder2 = (ViewHolder) holder;
                // The item is stored on the holder so the click handler reads the item bound most
                // recently, not one captured from an earlier bind.
                viewHolder2.mItem = processOverview;

                // Any status other than "STOPPED" colors the header and lower-right label green; a
                // null status or "STOPPED" uses black and colorPrimaryDark.
                if (processOverview.getStatus() != null && !processOverview.getStatus().equals("STOPPED")){
                    viewHolder2.mHeader.setTextColor(ContextCompat.getColor(processOverview.getContext(), R.color.colorGreen));
                    viewHolder2.mBottomLabelRight.setTextColor(ContextCompat.getColor(processOverview.getContext(), R.color.colorGreen));
                } else {
                    viewHolder2.mHeader.setTextColor(ContextCompat.getColor(processOverview.getContext(), R.color.colorBlack));
                    viewHolder2.mBottomLabelRight.setTextColor(ContextCompat.getColor(processOverview.getContext(), R.color.colorPrimaryDark));
                }

                viewHolder2.mHeader.setText(processOverview.getHeader());
                viewHolder2.mSublabelLeft.setText(processOverview.getSublabelUpperLeft());
                viewHolder2.mSublabelRight.setText(processOverview.getSublabelUpperRight());
                viewHolder2.mBottomLabelLeft.setText(processOverview.getStarttime());
                viewHolder2.mBottomLabelRight.setText(processOverview.getSublabelLowerRight());

                // Each bind sets a new listener, replacing the one from the holder's previous
                // position.
                viewHolder2.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener may be null if the adapter was built without a host
                        // listener.
                        if (null != mListener) {
                            mListener.onListFragmentInteraction(viewHolder2.mItem);
                        }
                    }
                });

                break;
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds the header and the three icon-and-text slots of a totals row; the views are looked up
     * once when the holder is created.
     */
    public static class TotalViewHolder extends RecyclerView.ViewHolder {

        public final TextView header;

        public final LinearLayout leftLayout;
        public final ImageView imageLeft;
        public final TextView textLeft;

        public final LinearLayout centerLayout;
        public final ImageView imageCenter;
        public final TextView textCenter;

        public final LinearLayout rightLayout;
        public final ImageView imageRight;
        public final TextView textRight;

        public TotalViewHolder(View view) {
            super(view);

            header = itemView.findViewById(R.id.header);

            leftLayout = itemView.findViewById(R.id.leftLayout);
            imageLeft = itemView.findViewById(R.id.imageLeft);
            textLeft = itemView.findViewById(R.id.textLeft);

            centerLayout = itemView.findViewById(R.id.centerLayout);
            imageCenter = itemView.findViewById(R.id.imageCenter);
            textCenter = itemView.findViewById(R.id.textCenter);

            rightLayout = itemView.findViewById(R.id.rightLayout);
            imageRight = itemView.findViewById(R.id.imageRight);
            textRight = itemView.findViewById(R.id.textRight);

        }
    }

    /**
     * Looks up the views of header and process layouts once per holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mIcon;
        public final TextView mHeader;
        public final TextView mSublabelLeft;
        public final TextView mSublabelRight;
        public final TextView mBottomLabelLeft;
        public final TextView mBottomLabelRight;
        /**
         * Set only when a process row is bound and read when that row is clicked.
         */
        public ProcessOverview mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIcon = view.findViewById(R.id.icon_image);
            mHeader = view.findViewById(R.id.header);
            mSublabelLeft = view.findViewById(R.id.sublabelLeft);
            mSublabelRight = view.findViewById(R.id.sublabelRight);
            mBottomLabelLeft = view.findViewById(R.id.bottomLabelLeft);
            mBottomLabelRight = view.findViewById(R.id.bottomLabelRight);
        }

    }
}
