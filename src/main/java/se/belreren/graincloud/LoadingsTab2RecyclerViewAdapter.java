/*
 * Turns a list of Card objects into a mixed RecyclerView list with five row kinds: header,
 * content, graph, status and action. getItemViewType maps each card's type string to a view-type
 * code, onCreateViewHolder inflates the layout for that code, and onBindViewHolder fills only the
 * views that layout has. One ViewHolder class serves all five layouts and looks up every id it
 * might need, while each bind case touches only its own type's fields. Taps on content, status and
 * action rows send the card last bound to that row to the listener.
 */
package se.belreren.graincloud;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.belreren.graincloud.model.Card;
import se.belreren.graincloud.model.GraphData;
import se.belreren.graincloud.model.Series;

public class LoadingsTab2RecyclerViewAdapter extends RecyclerView.Adapter<LoadingsTab2RecyclerViewAdapter.ViewHolder> {

    private static final String TAG = LoadingsTab2RecyclerViewAdapter.class.getSimpleName();
    /**
     * Kept by reference, so changes the caller makes to this list appear only after the caller
     * notifies the adapter; getItemCount and every bind read this same list.
     */
    private final List<Card> mValues;
    /**
     * May be null; every click handler checks for null before forwarding a card.
     */
    private final LoadingsTab2Fragment.OnListFragmentInteractionListener mListener;

    /**
     * View-type codes that getItemViewType produces and that onCreateViewHolder and
     * onBindViewHolder switch on; each must stay distinct.
     */
    private static final int HEADER_VIEW = 0;
    private static final int CONTENT_VIEW = 1;
    private static final int GRAPH_VIEW = 2;
    private static final int STATUS_VIEW = 3;
    private static final int ACTION_VIEW = 4;

    public LoadingsTab2RecyclerViewAdapter(List<Card> items, LoadingsTab2Fragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // Each of the five codes picks its own layout, and getItemViewType returns only these
        // codes, so one case always matches.
        int layout = 0;

        switch (viewType){
            case HEADER_VIEW :
                layout = R.layout.fragment_header;
                break;
            case CONTENT_VIEW :
                layout = R.layout.fragment_elvautoreports;
                break;
            case GRAPH_VIEW :
                layout = R.layout.fragment_graph;
                break;
            case STATUS_VIEW :
                layout = R.layout.fragment_status;
                break;
            case ACTION_VIEW :
                layout = R.layout.fragment_action;
                break;
        }

        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is still passed so the layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public int getItemViewType(int position) {
        // Matching is exact and case-sensitive, and getType must not be null because equals is
        // called on it. Any other type, e.g. "REPORT", falls through to CONTENT_VIEW.
        Card item = mValues.get(position);

        if (item.getType().equals("GRAPH")) {
            return GRAPH_VIEW;
        } else if (item.getType().equals("HEADER")) {
            return HEADER_VIEW;
        } else if (item.getType().equals("STATUS")) {
            return STATUS_VIEW;
        } else if (item.getType().equals("ACTION")) {
            return ACTION_VIEW;
        } else {
            return CONTENT_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Holders are reused, so each case must reset every view it changes; e.g. the graph case
        // removes old chart views and the status case sets the visibility of both status layouts.
        Card currentItem = mValues.get(position);

        switch (holder.getItemViewType()) {
            case HEADER_VIEW :
                // Header rows don't store the card in mItem and get no click listener.
                holder.header.setAllCaps(false);
                holder.header.setText(currentItem.getHeaderStr());
                // Weight sum with a tonne suffix, e.g. a sum of 42 shows "42 t".
                holder.headerExtra.setText(currentItem.getWeightSum() + " t");
                holder.headerExtra.setVisibility(View.VISIBLE);
                break;
            case CONTENT_VIEW :
                // Stored on the holder so the click listener below reads the card bound at click
                // time, not the card from when the listener was created.
                holder.mItem = currentItem;

                // A crop of "-" means no crop, so the header string is shown instead; getCrop must
                // not be null here.
                if (!currentItem.getCrop().equals("-")){
                    holder.header.setText(currentItem.getCrop());
                } else {
                    holder.header.setText(currentItem.getHeaderStr());
                }

                holder.sublabelLeft.setText(DateManager.getTimeIso(currentItem.getStarttime()));


                holder.bottomRightText.setText(currentItem.getWeight());
                // Hidden on every bind, so a content row never shows the top-right block.
                holder.topRightLayout.setVisibility(View.GONE);
                holder.iconImage.setImageResource(R.drawable.ic_arrow_circle_up);
                // SRC_IN tints the arrow icon's opaque pixels with the dark accent color, resolved
                // through the card's context.
                holder.iconImage.setColorFilter(ContextCompat.getColor(currentItem.getContext(),R.color.colorDarkAccent), android.graphics.PorterDuff.Mode.SRC_IN);

                // Null-safe: a missing loading type gets the manual icon, as does any value other
                // than "AUTO".
                if (holder.mItem.getLoadingType() != null && holder.mItem.getLoadingType().equals("AUTO")){
                    holder.iconImageBottom.setImageResource(R.drawable.ic_auto);
                } else {
                    holder.iconImageBottom.setImageResource(R.drawable.ic_manually);
                }

                // A new listener each bind replaces the old one on a reused row.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onListFragmentInteraction(holder.mItem);
                        }
                    }
                });
                break;
            case GRAPH_VIEW :
                holder.mItem = currentItem;
                // The same statistics list feeds both the empty check below and the Series
                // measurements.
                ArrayList<GraphData> graphData = holder.mItem.getStatisctics();

                // The series name and color are fixed strings handed with the measurements to
                // GraphData.getChart.
                Series newSeries = new Series();
                newSeries.setMeasurements(holder.mItem.getStatisctics());
                newSeries.setName("unloading_weight_per_day");
                newSeries.setColor("0xb31921ff");

                // A chart is built only for a non-null, non-empty list; with zero entries the
                // whole container is hidden instead of showing an empty chart.
                if (graphData != null && graphData.size() > 0){
                    View chartView = GraphData.getChart(currentItem.getContext(), newSeries, ContextCompat.getColor(currentItem.getContext(), R.color.colorDarkAccent), "", "t");
                    // Clears any chart left by an earlier bind of this reused holder so charts
                    // don't stack.
                    holder.graphContainer.removeAllViews();
                    holder.graphContainer.setVisibility(View.VISIBLE);
                    holder.graphContainer.addView(chartView);
                } else {
                    //remove parent view and all children if not containing any data.
                    holder.graphContainer.setVisibility(View.GONE);
                }
                break;

            case STATUS_VIEW :
                holder.mItem = currentItem;

                // The left status block is always hidden; only the right block can appear.
                holder.statusLeftLayout.setVisibility(View.GONE);

                // The right block shows when either the ping timestamp or the last run is set;
                // when both are null it is hidden.
                if (holder.mItem.getELVPingTimestamp() != null || holder.mItem.getELVLastRun() != null) {

                    holder.statusRightLayout.setVisibility(View.VISIBLE);
                    // The tint comes from the card's ELV color string, decoded by
                    // HelperClass.decodeColor.
                    holder.mStatusIconRight.setColorFilter(HelperClass.decodeColor(holder.mItem.getELVColor()));

                    // An exact, case-sensitive string match picks the offline icon, and any other
                    // color string gets the regular wifi icon; getELVColor must not be null here.
                    if (holder.mItem.getELVColor().equals("#B31921")) {
                        holder.mStatusIconRight.setImageResource(R.drawable.ic_wifi_offline);
                    } else {
                        holder.mStatusIconRight.setImageResource(R.drawable.ic_wifi);
                    }
                    // The label text is the translation for the key "status_elv", not a date.
                    holder.mStatusDateRight.setText(TranslationManager.getTranslation(holder.mItem.getContext(), "status_elv"));

                } else {
                    holder.statusRightLayout.setVisibility(View.GONE);
                }

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onListFragmentInteraction(holder.mItem);
                        }
                    }
                });

                break;

            case ACTION_VIEW :

                holder.mItem = currentItem;

                // Three cases: null hides the icon; "AUTODETECT" shows the settings icon tinted
                // green; any other value shows the not-auto icon tinted with the primary color.
                String transType = holder.mItem.getDefaultTransactionType();
                    if (transType != null && !transType.equals("AUTODETECT")) {
                        holder.iconImage.setVisibility(View.VISIBLE);
                        holder.iconImage.setImageResource(R.drawable.ic_not_auto);
                        holder.iconImage.setColorFilter(ContextCompat.getColor(holder.mItem.getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    } else if ( transType != null ){
                        holder.iconImage.setVisibility(View.VISIBLE);
                        holder.iconImage.setImageResource(R.drawable.ic_settings);
                        holder.iconImage.setColorFilter(ContextCompat.getColor(holder.mItem.getContext(), R.color.colorGreen),PorterDuff.Mode.SRC_IN );
                    } else {
                        holder.iconImage.setVisibility(View.GONE);
                    }

                // Empty string when the crop is null or empty, otherwise the crop.
                String cropText = (currentItem.getCrop() != null && !(currentItem.getCrop() == null ? "" : currentItem.getCrop()).isEmpty()) ? currentItem.getCrop() : "";
                if(cropText.isEmpty()) cropText = "";

                // Results: crop "Wheat" with variety "Winter" gives "Wheat (Winter)"; no crop with
                // variety "Winter" gives "Winter"; a null or empty variety leaves the crop as it
                // is, possibly "".
                String varianceText = (currentItem.getVariety() != null && !(currentItem.getVariety() == null ? "" : currentItem.getVariety()).isEmpty()) ? currentItem.getVariety() : "";
                if(varianceText.isEmpty() == false){
                    cropText = cropText.isEmpty() == false ? (cropText + " (" + varianceText + ")") : varianceText;
                }
                holder.mainText.setText(cropText);

                // The button label is the translation whose key is the card's header string.
                holder.actionButton.setText(TranslationManager.getTranslation(currentItem.getContext(), currentItem.getHeaderStr()));

                // The edit button and the main layout both forward the same card to the listener.
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onListFragmentInteraction(holder.mItem);
                        }
                    }
                });

                holder.actionMainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onListFragmentInteraction(holder.mItem);
                        }
                    }
                });

                break;
        }

    }

    @Override
    public int getItemCount() {
        // One row per card, header cards included.
        return mValues.size();
    }

    /**
     * Holds views for every row kind; findViewById gives null for ids missing from the inflated
     * layout, so only the fields of the current view type are usable.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView iconImage;
        public final ImageView iconImageBottom;
        public final TextView header;
        public final TextView sublabelLeft;
        public final ImageView topRightIcon;
        public final TextView topRightText;
        public final ImageView bottomRightIcon;
        public final TextView bottomRightText;
        public final LinearLayout topRightLayout;
        public final FrameLayout graphContainer;
        public final TextView headerExtra;
        /**
         * Not final: it is set again on each content, graph, status or action bind and read by the
         * click listeners when a tap happens.
         */
        public Card mItem;

        public final ImageView mStatusIcon;
        public final TextView mStatusDate;

        public final LinearLayout statusLeftLayout;
        public final LinearLayout statusRightLayout;
        public final ImageView mStatusIconRight;
        public final TextView mStatusDateRight;

        public final ConstraintLayout actionMainLayout;
        public final TextView mainText;
        public final TextView actionButton;
        public final ImageButton editButton;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            iconImage = view.findViewById(R.id.iconImage);
            iconImageBottom = view.findViewById(R.id.iconImageBottom);
            header = view.findViewById(R.id.header);
            sublabelLeft = view.findViewById(R.id.sublabelLeft);
            topRightIcon = view.findViewById(R.id.topRightIcon);
            topRightText = view.findViewById(R.id.topRightText);
            bottomRightIcon = view.findViewById(R.id.bottomRightIcon);
            bottomRightText = view.findViewById(R.id.bottomRightText);
            topRightLayout = view.findViewById(R.id.topRightLayout);
            graphContainer = view.findViewById(R.id.graphContainer);
            headerExtra = view.findViewById(R.id.headerExtra);

            mStatusIcon = view.findViewById(R.id.statusIcon);
            mStatusDate = view.findViewById(R.id.statusDate);
            statusLeftLayout = view.findViewById(R.id.statusLeftLayout);
            statusRightLayout = view.findViewById(R.id.statusRightLayout);
            mStatusIconRight = view.findViewById(R.id.statusIconRight);
            mStatusDateRight  = view.findViewById(R.id.statusDateRight);

            actionMainLayout = view.findViewById(R.id.actionMainLayout);
            mainText = view.findViewById(R.id.mainText);
            actionButton = view.findViewById(R.id.actionButton);
            editButton = view.findViewById(R.id.editButton);



        }

    }
}
