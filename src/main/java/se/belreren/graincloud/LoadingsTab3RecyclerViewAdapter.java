/*
 * Feeds a RecyclerView list of Card objects and draws each card with one of five row layouts.
 * getItemViewType maps a card's type string to a view-type constant, onCreateViewHolder inflates
 * the layout for that constant, and onBindViewHolder fills in the widgets of that layout. A single
 * ViewHolder class serves every layout by looking up all known widget ids. Taps on content, status
 * and action rows hand the bound card to the listener supplied by the fragment.
 */
package se.belreren.graincloud;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public class LoadingsTab3RecyclerViewAdapter extends RecyclerView.Adapter<LoadingsTab3RecyclerViewAdapter.ViewHolder> {
    /**
     * Kept by reference rather than copied, so later changes to the caller's list show up in
     * position lookups and in getItemCount.
     */
    private final List<Card> mValues;
    /**
     * May be null; every click handler checks it before calling, so a null listener just makes
     * taps do nothing.
     */
    private final LoadingsTab3Fragment.OnListFragmentInteractionListener mListener;
    private static final String TAG = LoadingsTab1RecyclerViewAdapter.class.getSimpleName();

    /**
     * These values link getItemViewType to the switch in onCreateViewHolder and onBindViewHolder,
     * so they must stay distinct.
     */
    private static final int HEADER_VIEW = 0;
    private static final int CONTENT_VIEW = 1;
    private static final int GRAPH_VIEW = 2;
    private static final int STATUS_VIEW = 3;
    private static final int ACTION_VIEW = 4;

    public LoadingsTab3RecyclerViewAdapter(List<Card> items, LoadingsTab3Fragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        int layout = 0;

        // getItemViewType only returns these five constants, so one case always matches and layout
        // is never left at 0.
        switch (viewType) {
            case HEADER_VIEW:
                layout = R.layout.fragment_header;
                break;
            case CONTENT_VIEW:
                layout = R.layout.fragment_elvautoreports;
                break;
            case GRAPH_VIEW:
                layout = R.layout.fragment_graph;
                break;
            case STATUS_VIEW:
                layout = R.layout.fragment_status;
                break;
            case ACTION_VIEW:
                layout = R.layout.fragment_action;
                break;

        }
        view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // getType() is dereferenced without a null check, so every card must carry a type string;
        // any string other than the four listed falls through to CONTENT_VIEW.
        Card listItem= mValues.get(position);
        if(listItem.getType().equals("GRAPH")) {
            return GRAPH_VIEW;
        } else if(listItem.getType().equals("HEADER")){
            return HEADER_VIEW;
        } else if (listItem.getType().equals("STATUS")) {
            return STATUS_VIEW;
        } else if (listItem.getType().equals("ACTION")){
            return ACTION_VIEW;
        } else {
            return CONTENT_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Card card = mValues.get(position);

        // The branch is chosen by the holder's view type, which was set from this same card's
        // type, so the holder's fields match the layout the branch expects.
        switch (holder.getItemViewType()){
            case HEADER_VIEW:
                holder.header.setAllCaps(false);
                holder.header.setText(card.getHeaderStr());
                // The weight sum is concatenated as-is with a tonne suffix, e.g. a sum of 12 shows
                // as "12 t".
                holder.headerExtra.setText(card.getWeightSum()+" t");
                holder.headerExtra.setVisibility(View.VISIBLE);
                break;
            case CONTENT_VIEW:
                holder.mItem = card;
                // Crop must be non-null here; the literal "-" marks a missing crop, in which case
                // the header string is shown instead.
                if(!card.getCrop().equals("-")) {
                    holder.header.setText(card.getCrop());
                } else {
                    holder.header.setText(card.getHeaderStr());
                }
                holder.sublabelLeft.setText(DateManager.getTimeIso(card.getStarttime()));
                holder.bottomRightText.setText(card.getWeight());
                // The top-right group is hidden on every content row.
                holder.topRightLayout.setVisibility(View.GONE);
                holder.iconImage.setImageResource(R.drawable.ic_internal);
                holder.iconImage.setColorFilter(ContextCompat.getColor(card.getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

                // Null or any value other than "AUTO" shows the manual icon.
                if(holder.mItem.getLoadingType() != null && holder.mItem.getLoadingType().equals("AUTO")){
                    holder.iconImageBottom.setImageResource(R.drawable.ic_auto);
                } else {
                    holder.iconImageBottom.setImageResource(R.drawable.ic_manually);
                }

                // Only a status of exactly "DONE" gives a black header; null or any other status
                // gives green.
                if(card.getStatus() != null && card.getStatus().equals("DONE")){
                    holder.header.setTextColor(card.getContext().getResources().getColor(R.color.colorBlack));
                } else {
                    holder.header.setTextColor(card.getContext().getResources().getColor(R.color.colorGreen));
                }

                // The listener reads holder.mItem at click time, not the captured card, so a
                // recycled holder always reports the card it was last bound to. Setting it on each
                // bind replaces the previous listener.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onListFragmentInteraction(holder.mItem);
                        }
                    }
                });
                break;
            case GRAPH_VIEW:
                holder.mItem = card;

                ArrayList<GraphData> graphData = holder.mItem.getStatisctics();

                // The series is built even when there are no measurements, but it is only drawn
                // when the list is non-empty.
                Series s = new Series();
                s.setMeasurements(holder.mItem.getStatisctics());
                s.setName("loading_weight_per_day");
                s.setColor("0x6F6D6Dff");

                if(graphData != null && graphData.size() > 0) {
                        // Old charts are cleared first because recycled holders keep their
                        // children, and a rebind would otherwise stack a second chart in the
                        // container.
                        holder.graphContainer.removeAllViews();
                        holder.graphContainer.setVisibility(View.VISIBLE);
                        holder.graphContainer.addView(GraphData.getChart(card.getContext(), s, ContextCompat.getColor(card.getContext(), R.color.colorPrimary), "", "t"));
                } else {
                    holder.graphContainer.setVisibility(View.GONE);
                }

                break;

            case STATUS_VIEW:
                holder.mItem = card;

                // The left status group is hidden on every status row; only the right group can
                // appear.
                holder.statusLeftLayout.setVisibility(View.GONE);

                // Either timestamp being present is enough to show the right group; in that case
                // getELVColor() must be non-null because it is decoded and compared.
                if(holder.mItem.getELVPingTimestamp() != null || holder.mItem.getELVLastRun() != null) {

                    holder.statusRightLayout.setVisibility(View.VISIBLE);
                    holder.mStatusIconRight.setColorFilter(HelperClass.decodeColor(holder.mItem.getELVColor()));

                    // The offline icon appears only when the colour string equals this exact
                    // value; any other colour keeps the normal icon while still tinting it with
                    // the decoded colour.
                    if(holder.mItem.getELVColor().equals("#B31921")){
                        holder.mStatusIconRight.setImageResource(R.drawable.ic_wifi_offline);
                    } else {
                        holder.mStatusIconRight.setImageResource(R.drawable.ic_wifi);
                    }

                    // The right-side text is a fixed translated label, not a timestamp value.
                    holder.mStatusDateRight.setText(TranslationManager.getTranslation(holder.mItem.getContext(), "status_elv"));

                } else {
                    holder.statusRightLayout.setVisibility(View.GONE);
                }


                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            Log.d(TAG, "Status item selected");
                            mListener.onListFragmentInteraction(holder.mItem);
                        } else {
                            Log.d(TAG, "Status item selected mListener is null");
                        }
                    }
                });
                break;
            case ACTION_VIEW:
                holder.mItem = card;

                String transactionType = holder.mItem.getDefaultTransactionType();

                // Three outcomes: a type other than "AUTODETECT" shows the not-auto icon tinted
                // primary, "AUTODETECT" shows the settings icon tinted green, and null hides the
                // icon.
                if(transactionType != null && !transactionType.equals("AUTODETECT")) {
                    holder.iconImage.setVisibility(View.VISIBLE);
                    holder.iconImage.setImageResource(R.drawable.ic_not_auto);

                    holder.iconImage.setColorFilter(ContextCompat.getColor(holder.mItem.getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

                } else if (transactionType != null){
                    holder.iconImage.setVisibility(View.VISIBLE);
                    holder.iconImage.setImageResource(R.drawable.ic_settings);
                    holder.iconImage.setColorFilter(ContextCompat.getColor(holder.mItem.getContext(), R.color.colorGreen), PorterDuff.Mode.SRC_IN);
                } else {
                    holder.iconImage.setVisibility(View.GONE);
                }
                String cropStr = "";
                // A null or empty crop leaves cropStr as the empty string.
                if(card.getCrop() != null && (card.getCrop() == null || !card.getCrop().isEmpty())) {
                    cropStr = card.getCrop();
                }
                if(cropStr.isEmpty()){
                    cropStr = "";
                }

                String varietyStr = "";
                if(card.getVariety() != null && (card.getVariety() == null || !card.getVariety().isEmpty())) {
                    varietyStr = card.getVariety();
                }

                // The text combines crop and variety: crop "Wheat" with variety "Spring" gives
                // "Wheat (Spring)", an empty crop with variety "Spring" gives "Spring", and both
                // missing gives an empty label.
                if(!varietyStr.isEmpty()){
                    if(!cropStr.isEmpty()) cropStr += " ("+varietyStr+")";
                    else cropStr = varietyStr;
                }
                holder.mainText.setText(cropStr);
                // The header string is used as a translation key here instead of being shown
                // directly.
                holder.actionButton.setText(TranslationManager.getTranslation(card.getContext(), card.getHeaderStr()));

                // The edit button and the whole row both report the same card, so a tap on either
                // gives the listener the same input.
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
        // Counts every card, header, graph, status and action rows included.
        return mValues.size();
    }

    /**
     * One holder type for all five layouts; findViewById returns null for ids the inflated layout
     * lacks, so each bind branch must only touch widgets its own layout provides.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView iconImage;
        public final ImageView iconImageBottom;
        public final TextView header;
        public final TextView sublabelLeft;
        public final ImageView topRightIcon;
        public final TextView topRightText;
        public final LinearLayout topRightLayout;
        public final ImageView bottomRightIcon;
        public final TextView bottomRightText;
        public final FrameLayout graphContainer;
        public final CheckBox checkBox;
        public final TextView headerExtra;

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

        /**
         * Set on bind for content, graph, status and action rows, and read later by click
         * listeners; header rows never set it.
         */
        public Card mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            iconImage = (ImageView) view.findViewById(R.id.iconImage);
            iconImageBottom = (ImageView) view.findViewById(R.id.iconImageBottom) ;
            header = (TextView) view.findViewById(R.id.header);
            sublabelLeft = (TextView) view.findViewById(R.id.sublabelLeft);
            topRightIcon = (ImageView) view.findViewById(R.id.topRightIcon);
            topRightText = (TextView) view.findViewById(R.id.topRightText);
            topRightLayout = (LinearLayout) view.findViewById(R.id.topRightLayout);
            bottomRightIcon = (ImageView) view.findViewById(R.id.bottomRightIcon);
            bottomRightText = (TextView) view.findViewById(R.id.bottomRightText);
            graphContainer = (FrameLayout) view.findViewById(R.id.graphContainer);
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            headerExtra = (TextView) view.findViewById(R.id.headerExtra);

            mStatusIcon = (ImageView) view.findViewById(R.id.statusIcon);
            mStatusDate = (TextView) view.findViewById(R.id.statusDate);
            statusLeftLayout = (LinearLayout) view.findViewById(R.id.statusLeftLayout);
            statusRightLayout = (LinearLayout) view.findViewById(R.id.statusRightLayout);
            mStatusIconRight = (ImageView) view.findViewById(R.id.statusIconRight);
            mStatusDateRight = (TextView) view.findViewById(R.id.statusDateRight);

            actionMainLayout = (ConstraintLayout) view.findViewById(R.id.actionMainLayout);
            mainText = (TextView) view.findViewById(R.id.mainText);
            actionButton = (TextView) view.findViewById(R.id.actionButton);
            editButton = (ImageButton) view.findViewById(R.id.editButton);
        }
    }
}
