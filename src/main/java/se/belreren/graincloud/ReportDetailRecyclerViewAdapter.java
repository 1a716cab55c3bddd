/*
 * Binds a list of ReportDetail items to three kinds of rows, chosen per item by its section type:
 * a header card, a general card, and a bin card. The general card has panels, an action button and
 * an optional chart. getItemViewType maps each item to a type constant, onCreateViewHolder
 * inflates the matching layout into one of the three inner holder classes, and onBindViewHolder
 * fills that holder, passing bin fields to setBinViews. Every row shares the item list and the
 * listener. Clicks on header and card rows go to the listener, while the card's button and chart
 * start other activities with the report ID as an extra.
 */
package se.belreren.graincloud;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.components.LimitLine;

import java.util.ArrayList;
import java.util.List;

import se.belreren.graincloud.model.Action;
import se.belreren.graincloud.model.BinOverview;
import se.belreren.graincloud.model.GraphData;
import se.belreren.graincloud.model.ReportDetail;
import se.belreren.graincloud.model.Section;
import se.belreren.graincloud.model.Series;

/**
 * Holders are typed as the base RecyclerView.ViewHolder because each row type uses its own holder
 * class; onBindViewHolder casts according to the holder's view type.
 */
public class ReportDetailRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, read by position in getItemViewType and onBindViewHolder; the constructor
     * stores the given reference as is.
     */
    private final List<ReportDetail> mReportdetails;
    /**
     * May be null; both row click handlers check it before calling.
     */
    private final ReportDetailFragment.OnListFragmentInteractionListener mListener;

    /**
     * Intent extra keys used when a card row starts the chart or crop screens.
     */
    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_SELECTED_LABEL = "selected_label";
    private static final String ARG_SELECTED_TYPE = "selected_type";

    /**
     * Extra key carrying the report ID to NewWaterContentMeasurement, separate from the
     * selected_id key the other screens receive.
     */
    private static final String ARG_DRYING_PROCESSREF = "drying_processref";

    /**
     * View type codes returned by getItemViewType and switched on when creating and binding rows;
     * they only need to be distinct.
     */
    private static final int HEADER_VIEW = 0;
    private static final int CARD_VIEW = 1;
    private static final int BIN_CARD = 2;

    /*
    * Constructors
     */
    public ReportDetailRecyclerViewAdapter(List<ReportDetail> items, ReportDetailFragment.OnListFragmentInteractionListener listener) {
        mReportdetails = items;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each layout is inflated with attachToRoot false because RecyclerView attaches the row
        // itself.
        switch(viewType) {
            case HEADER_VIEW: // Report Header View
                View vh = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_overviewdetail_head, parent, false);
                return new ViewHolderHead(vh);
            case CARD_VIEW: // Card View
                View vp2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_facilitydetail, parent, false);
                return new ViewHolderTwoColumns(vp2);
            case BIN_CARD: // Bin view
                View vb = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_binwithheader, parent, false);
                return new ViewHolderBin(vb);
        }

        // getItemViewType returns only the three constants above, so this adapter's own type
        // mapping never reaches this null return.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type comes from getItemViewType for this position, which is what makes
        // the cast in each case valid.
        ReportDetail reportDetail = mReportdetails.get(position);
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
                final ViewHolderHead viewHolderP1 = (ViewHolderHead) holder;
                viewHolderP1.mItem = reportDetail;
                // Each optional view is set to either VISIBLE or GONE in both branches, because a
                // recycled holder may still show the state of a different item.
                if ( reportDetail.getIcon() != null ) {
                    viewHolderP1.mIconView.setImageResource(ImageManager.getImage(reportDetail.getIcon().toUpperCase())); // Get image resource from resource folder for icon type
                    viewHolderP1.mIconView.setVisibility(View.VISIBLE); // Set Icon Visibility
                } else {
                    viewHolderP1.mIconView.setVisibility( View.GONE ); // Set Icon Visibility
                }

                if ( reportDetail.getTitle() != null ) {
                    // Header title and subtitle are shown upper-cased.
                    viewHolderP1.mTitle.setText(reportDetail.getTitle().toUpperCase());
                    viewHolderP1.mTitle.setVisibility( View.VISIBLE );
                } else {
                    viewHolderP1.mTitle.setVisibility( View.GONE );
                }

                if ( reportDetail.getSubtitle() != null ) {
                    viewHolderP1.mSubTitle.setText(reportDetail.getSubtitle().toUpperCase());
                    viewHolderP1.mSubTitle.setVisibility( View.VISIBLE );
                } else {
                    viewHolderP1.mSubTitle.setVisibility( View.GONE );
                }

                // The panel row is collapsed only when both panels are non-null empty strings. A
                // null panel counts as content, so left null with right "" still shows the row
                // with wrap-content height.
                if ( !(reportDetail.getLeftPanel() != null && reportDetail.getLeftPanel().length() == 0) || !(reportDetail.getRightPanel() != null && reportDetail.getRightPanel().length() == 0) ) {
                    viewHolderP1.mContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    viewHolderP1.mPanelLeft.setText( reportDetail.getLeftPanel() );
                    viewHolderP1.mPanelRight.setText( reportDetail.getRightPanel() );
                } else { // Hide empty panels
                    // Height 0 hides the panel row while the rest of the header stays visible; the
                    // other branch restores WRAP_CONTENT for recycled holders.
                    viewHolderP1.mContainer.getLayoutParams().height = 0;
                }

                // A new listener is set on each bind. It reads mItem at click time, which was
                // updated above, so it reports the item currently shown.
                viewHolderP1.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(viewHolderP1.mItem);
                        }
                    }
                });
                break;
            case CARD_VIEW:
                final ViewHolderTwoColumns viewHolderP2 = (ViewHolderTwoColumns) holder;
                // The whole card is collapsed only when the subtitle is null and both panels are
                // non-null empty strings. For example, subtitle null, left "" and right null keeps
                // the card visible.
                if ( !(reportDetail.getSubtitle() == null && reportDetail.getLeftPanel() != null && reportDetail.getLeftPanel().length() == 0 && reportDetail.getRightPanel() != null && reportDetail.getRightPanel().length() == 0) ) {
                    // Height is set back to WRAP_CONTENT explicitly because a recycled holder may
                    // have been collapsed to 0 by the else branch below.
                    viewHolderP2.mMainLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    viewHolderP2.mItem = reportDetail;
                    if ( reportDetail.getTitle() != null ) {
                        viewHolderP2.mTitle.setText( reportDetail.getTitle().toUpperCase() );
                        viewHolderP2.mTitle.setVisibility( View.VISIBLE );
                    } else {
                        viewHolderP2.mTitle.setVisibility( View.GONE );
                    }

                    if ( reportDetail.getIcon() != null ) {
                        viewHolderP2.mIcon.setImageResource(ImageManager.getImage(reportDetail.getIcon().toUpperCase())); // Get image resource from resource folder for icon type
                        viewHolderP2.mIcon.setVisibility(View.VISIBLE); // Set Icon Visibility
                    } else {
                        viewHolderP2.mIcon.setVisibility( View.GONE );
                    }

                    // Set circle text
                    if ( reportDetail.getSubtitle() != null ) {
                        // Unlike the header, the card puts its subtitle unchanged into the icon
                        // text view.
                        viewHolderP2.mTvIconText.setText( reportDetail.getSubtitle() );
                        viewHolderP2.mTvIconText.setVisibility( View.VISIBLE );
                    } else {
                        viewHolderP2.mTvIconText.setVisibility( View.GONE );
                    }

                    // A panel is shown only for a non-null, non-empty string.
                    if ( reportDetail.getLeftPanel() != null && reportDetail.getLeftPanel().length() != 0 ) {
                        viewHolderP2.mTvPanelLeft.setVisibility(View.VISIBLE);
                        viewHolderP2.mTvPanelLeft.setText( reportDetail.getLeftPanel() );
                    } else {
                        viewHolderP2.mTvPanelLeft.setVisibility( View.GONE );
                    }

                    if ( reportDetail.getRightPanel() != null && reportDetail.getRightPanel().length() != 0 ) {
                        viewHolderP2.mTvPanelRight.setVisibility( View.VISIBLE );
                        viewHolderP2.mTvPanelRight.setText( reportDetail.getRightPanel() );
                    } else {
                        viewHolderP2.mTvPanelRight.setVisibility( View.GONE );
                    }

                    // Only the first action of the first section drives the button; later sections
                    // and actions are ignored. getSections() is dereferenced without a null check.
                    if (reportDetail.getSections().size() > 0 && reportDetail.getSections().get(0).getActions().size() > 0) {
                        Action action = reportDetail.getSections().get(0).getActions().get(0);
                        // The action name serves as a translation key; the icon view is used only
                        // as a Context source.
                        viewHolderP2.mSectionButton.setText(TranslationManager.getTranslation(viewHolderP2.mIcon.getContext(), action.getName()));
                        viewHolderP2.mSectionButton.setVisibility(View.VISIBLE);
                        // Action types are compared case-sensitively, so only these exact strings
                        // get a handler.
                        if (action.getType().equals("handle_watercontent")) { // Show new watercontensmeasurement view when button is clicked
                            viewHolderP2.mSectionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(view.getContext(), NewWaterContentMeasurement.class);
                                    intent.putExtra(ARG_DRYING_PROCESSREF, reportDetail.getID());
                                    view.getContext().startActivity(intent);
                                }
                            });
                        } else if (action.getType().equals("handle_crop")) { // Show update crop view when button is clicked
                            viewHolderP2.mSectionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(view.getContext(), UpdateCropActivity.class);
                                    intent.putExtra(ARG_SELECTED_ID, reportDetail.getID());
                                    intent.putExtra(ARG_SELECTED_LABEL, "");
                                    view.getContext().startActivity(intent);
                                }
                            });
                        } else {
                            // Clearing the listener stops a recycled button from keeping the
                            // handler of an earlier item's action.
                            viewHolderP2.mSectionButton.setOnClickListener(null);
                        }
                    } else {
                        viewHolderP2.mSectionButton.setVisibility(View.GONE);
                    }
                    // When series exist, the container is emptied first so a recycled holder does
                    // not stack the chart of the item it showed before.
                    if ( reportDetail.getSeries() != null && reportDetail.getSeries().size() > 0 ) {
                        // Remove all views from chartview
                        viewHolderP2.mChartView.removeAllViews();
                        viewHolderP2.mChartView.setVisibility(View.VISIBLE); // Make sure we see the chart view!

                        // Tapping the chart opens ChartDetailsActivity with the report ID, the
                        // translated "detailheader" label, and the unit under the selected_type
                        // key.
                        viewHolderP2.mChartView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(v.getContext(), ChartDetailsActivity.class);
                                intent.putExtra(ARG_SELECTED_ID, reportDetail.getID());
                                intent.putExtra(ARG_SELECTED_LABEL,TranslationManager.getTranslation(viewHolderP2.mIcon.getContext(),"detailheader"));
                                intent.putExtra(ARG_SELECTED_TYPE,reportDetail.getUnit());
                                v.getContext().startActivity(intent);
                            }
                        });

                        // The loop works on the series returned by GraphData.getChartReadySeries
                        // rather than on reportDetail.getSeries() directly.
                        ArrayList<Series> seriesAllMeasurements = GraphData.getChartReadySeries(reportDetail.getSeries());
                        // Add defined limit lines/line (setpoint)
                        ArrayList<LimitLine> chartLimitLines = new ArrayList<>();
                        ArrayList<Series> seriesToChart = new ArrayList<>();

                        // Sticky flag: once a plotted series has a type of exactly "scatter", it
                        // stays true for the rest of the loop. For example, types line, scatter,
                        // line leave it true and give a scatter chart.
                        boolean scatterChart = false;
                        for ( int s = 0; s < seriesAllMeasurements.size(); s++ ) {
                            Series series = seriesAllMeasurements.get(s);
                            // The translated series name is used only in limit line labels.
                            String seriesName = TranslationManager.getTranslation(viewHolderP2.mIcon.getContext(), series.getName());
                            // Setpoint detection ignores case, so "setpoint" or "SetPoint" series
                            // become limit lines and are never plotted as data series.
                            if ( series.getType().toUpperCase().equals("SETPOINT") ) { // Check if series is setpoint -> add to limit line...
                                // Add limit lines to graph ( but not to series )
                                // Check for scatter chart parameter
                                if ( series.getType().toUpperCase().equals("SETPOINT") && series.getMeasurements().size() > 0) {
                                    // A setpoint series' type cannot also equal "scatter", so this
                                    // step keeps the flag at its current value.
                                    if ( scatterChart == true || series.getType().equals("scatter") ) {
                                        scatterChart = true;
                                    } else {
                                        scatterChart = false;
                                    }

                                    // Add valid limit line - value > 0
                                    if ( series.getMeasurements().size() > 0 ) {
                                        // The first measurement is truncated to int. A value of
                                        // 55.7 gives a line at 55 labelled with the translated
                                        // name, 55 and the unit. A value of 0.4 truncates to 0 and
                                        // is dropped by the next check.
                                        int limVal = (int) series.getMeasurements().get(0).getValue();
                                        if ( limVal > 0 ) { // Only show setpoints with value more than 0...
                                            final LimitLine limitline = new LimitLine(limVal, seriesName + ": " + limVal + " " + reportDetail.getUnit() );
                                            // The line colour comes from decoding the series'
                                            // colour string with HelperClass.decodeColor.
                                            limitline.setLineColor(HelperClass.decodeColor(series.getColor()));
                                            chartLimitLines.add(limitline);
                                        }
                                    }
                                }
                            } else {
                                // A series without measurements is not plotted but still takes
                                // part in the scatter check below.
                                if ( series.getMeasurements().size() > 0 ) {
                                    seriesToChart.add(series);
                                }
                                if ( scatterChart == true || series.getType().equals("scatter") ) {
                                    scatterChart = true;
                                } else {
                                    scatterChart = false;
                                }
                            }
                        }
                        // Scatter takes priority over line. If no series qualified for plotting,
                        // nothing is added and the container stays visible but empty, even when
                        // limit lines were collected.
                        if ( scatterChart == true && seriesToChart.size() > 0  ) {
                            viewHolderP2.mChartView.addView( GraphData.getScatterChart( viewHolderP2.mIcon.getContext(), seriesToChart, chartLimitLines, reportDetail.getUnit() , false, 6 ) );
                        } else if ( seriesToChart.size() > 0 ) {
                            viewHolderP2.mChartView.addView( GraphData.getLineChart( viewHolderP2.mIcon.getContext(), seriesToChart, chartLimitLines, reportDetail.getUnit() , false, 6, null ) );
                        }
                    } else {
                        viewHolderP2.mChartView.setVisibility( View.GONE ); // Hide chart view if there is no data!
                    }

                    // Same click reporting as the header row, using the item stored on this
                    // holder.
                    viewHolderP2.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mListener) {
                                // Notify the active callbacks interface (the activity, if the
                                // fragment is attached to one) that an item has been selected.
                                mListener.onListFragmentInteraction(viewHolderP2.mItem);
                            }
                        }
                    });

                } else { // Hide view if data is empty...
                    // Height 0 collapses the card; the shown branch restores WRAP_CONTENT when the
                    // holder is reused.
                    viewHolderP2.mMainLayout.getLayoutParams().height = 0;
                }
                break;
            case BIN_CARD:
                final ViewHolderBin viewHolderBin = (ViewHolderBin) holder;
                viewHolderBin.mItem = reportDetail;

                if ( reportDetail.getTitle() != null ) {
                    // The bin title is not upper-cased, unlike the header and card rows.
                    viewHolderBin.mTitle.setText( reportDetail.getTitle() );
                    viewHolderBin.mTitle.setVisibility( View.VISIBLE );
                } else {
                    viewHolderBin.mTitle.setVisibility( View.GONE );
                }
                // The subtitle is only a fallback name; setBinViews overwrites it with the bin
                // name when extra info exists.
                viewHolderBin.mNameView.setText(reportDetail.getSubtitle()); // set bin name

                // Without extra info, the bin-specific views keep whatever the layout or an
                // earlier binding left in them.
                if (reportDetail.getExraInfo() != null) { // Set bin views
                    setBinViews(viewHolderBin, reportDetail.getExraInfo().getBinOverview());
                }
                break;
        }
    }

    /**
     * Fills the bin widgets from a BinOverview. It picks the icon and sets the name, then,
     * depending on the access type, either hides the crop details behind the hidden icon or shows
     * the crop label, storage date and water and protein values.
     */
    private void setBinViews(final ViewHolderBin binDetails, BinOverview binOverview) {
        String bPath;
        // The subtype code names the image unless it is empty or the literal text "null", in which
        // case the type code is used. getSubTypeCode() is dereferenced without a null check.
        if ( !binOverview.getSubTypeCode().equals("null") && !binOverview.getSubTypeCode().isEmpty()) {
            bPath = binOverview.getSubTypeCode();
        } else {
            bPath = binOverview.getTypeCode();
        }
        binDetails.mBinIconView.setImageResource(ImageManager.getImage(bPath)); // Get image
        binDetails.mIconText.setVisibility(View.GONE); // Hide icontext

        binDetails.mNameView.setText(binOverview.getBinName());

        // The access type is compared case-insensitively, so "NoDetails" also hides the details.
        if (binOverview.getAccessType() != null && binOverview.getAccessType().toLowerCase().equals("nodetails")) { // If nodetail are set hide crop info, and show hidden icon
            binDetails.mCropView.setVisibility(View.GONE);
            binDetails.mDateInfo.setVisibility( View.GONE );
            binDetails.mProgressLayout.setVisibility( View.GONE );

            binDetails.mHiddenIcon.setVisibility( View.VISIBLE );
        } else if (binOverview.getAccessType() != null) { // Set information if it's not empty!
            binDetails.mCropView.setVisibility(View.VISIBLE);
            binDetails.mDateInfo.setVisibility( View.VISIBLE );
            binDetails.mProgressLayout.setVisibility( View.VISIBLE );

            binDetails.mHiddenIcon.setVisibility( View.GONE );

            binDetails.mCropView.setText(binOverview.getContentLabel());

            String date = "";
            // The storage date is converted only when it is neither empty nor the text "null";
            // otherwise the date view gets an empty string.
            if (!binOverview.getStorageDate().equals("") && !binOverview.getStorageDate().equals("null")) {
                date = DateManager.getDateIso(binOverview.getStorageDate());
            }
            binDetails.mDateInfo.setText(date);

            // The progress bar is made INVISIBLE, so it keeps its space inside the progress layout
            // that was just made visible.
            binDetails.mBinProgressBar.setVisibility(View.INVISIBLE);

            // A percentage of 0 or less is shown as "-".
            String waterText = "-", proteinText = "-";
            if (binOverview.getWaterContentPercent() > 0) {
                // String.format uses the default locale, which may write a comma decimal
                // separator. Replacing the comma gives 13.46 -> "13.5 %" in any locale.
                waterText = String.format("%.1f", binOverview.getWaterContentPercent()).replace(",", ".") + " %";
            }
            if (binOverview.getProteinContentPercent() > 0) {
                proteinText = String.format("%.1f", binOverview.getProteinContentPercent()).replace(",", ".") + " %";
            }
            // When both values are missing, the layout becomes INVISIBLE rather than GONE, so the
            // card keeps its height.
            if (waterText.equals("-") && proteinText.equals("-")) {
                binDetails.mWaterProteinLayout.setVisibility(View.INVISIBLE);
            } else {
                binDetails.mWaterProteinLayout.setVisibility(View.VISIBLE);
                binDetails.mWaterText.setText(waterText);
                binDetails.mProteinText.setText(proteinText);
            }
        }
    }

    /*
     * Get item type/view type
     */
    @Override
    public int getItemViewType(int position) {
        // Section type is matched case-sensitively against "HEADER" and "BIN". Any other value,
        // including lower-case variants, gives a normal card. getSectionType() is dereferenced
        // without a null check.
        ReportDetail reportDetail = mReportdetails.get(position);
        if ( reportDetail.getSectionType().equals("HEADER") ) { // Check if item is header..
            return HEADER_VIEW;
        } else if ( reportDetail.getSectionType().equals("BIN") ) { // Check if item is bin detail..
            return BIN_CARD;
        } else { // Return cardview for all other types
            return CARD_VIEW;
        }
    }

    @Override
    public int getItemCount() {
        return mReportdetails.size();
    }

    /*
     * ViewHolderTwoColumns class for CARD_VIEW...
     */
    public class ViewHolderTwoColumns extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTvPanelLeft;
        public final TextView mTvPanelRight;
        public final ImageView mIcon;
        public final FrameLayout mChartView;
        public final TextView mTitle;
        public final TextView mSectionButton;
        public final ConstraintLayout mMainLayout;
        public final TextView mTvIconText;
        /**
         * Item last bound to a shown card; the row click listener reads it when tapped.
         */
        public ReportDetail mItem;

        public ViewHolderTwoColumns(View view) {
            super(view);
            mView = view;
            mTvPanelLeft = (TextView) view.findViewById(R.id.tvPanelLeft);
            mTvPanelRight = (TextView) view.findViewById(R.id.tvPanelRight);
            mIcon = (ImageView) view.findViewById(R.id.ivIcon);
            mChartView = (FrameLayout) view.findViewById(R.id.graphContainer);
            mTitle = (TextView) view.findViewById(R.id.tvHeader);
            mSectionButton = (TextView) view.findViewById(R.id.section_button);
            mMainLayout = (ConstraintLayout) view.findViewById(R.id.mainLayout);
            // itemView is the same view passed to super, so this lookup searches the same tree as
            // the others.
            mTvIconText = (TextView) itemView.findViewById(R.id.tvIconText);
        }
    }

    /*
     * ViewHolderHead class for HEADER_VIEW ...
     */
    public class ViewHolderHead extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitle;
        public final TextView mSubTitle;
        public final TextView mPanelLeft;
        public final TextView mPanelRight;
        public final ImageView mIconView;
        public final LinearLayout mContainer;
        public final CardView mCardViewLayout;
        /**
         * Set on each bind so the header click listener reports the current item.
         */
        public ReportDetail mItem;

        public ViewHolderHead(View view) {
            super(view);
            mView = view;
            mIconView = (ImageView) view.findViewById(R.id.ivIcon);
            mPanelLeft = (TextView) view.findViewById(R.id.tvPanelLeft);
            mPanelRight = (TextView) view.findViewById(R.id.tvPanelRight);
            mTitle = (TextView) view.findViewById(R.id.tvHeader);
            mSubTitle = (TextView) view.findViewById(R.id.tvSubHeader);
            mContainer = (LinearLayout) view.findViewById(R.id.containerLayout);
            mCardViewLayout = (CardView) view.findViewById(R.id.cardViewLayout);
        }

        @Override
        public String toString() {
            // Debug text appends the right panel's current text.
            return super.toString() + " '" + mPanelRight.getText() + "'";
        }
    }

    /*
     * ViewHolderBin class for BIN_CARD ...
     */
    public class ViewHolderBin extends RecyclerView.ViewHolder {
        public final TextView mTitle;
        public final View mView;
        public final ImageView mHiddenIcon;
        public final TextView mNameView;
        public final TextView mCropView;
        public final TextView mDateInfo;
        public final TextView mBinWeightView;
        public final TextView mWaterText;
        public final TextView mProteinText;
        public final ProgressBar mBinProgressBar;
        public final ImageView mBinIconView;
        public final TextView mIconText;
        public final TextView mSectionButton;
        public final LinearLayout mWaterProteinLayout;
        public final LinearLayout mProgressLayout;
        public final LinearLayout mHeaderLayout;
        public ReportDetail mItem;

        /**
         * Each widget is looked up once per inflated row, so binding does not search the view tree
         * again.
         */
        public ViewHolderBin(View v) {
            super(v);
            mView = v;
            mBinIconView = (ImageView) v.findViewById(R.id.binIcon);
            mIconText = (TextView) v.findViewById(R.id.iconText);
            mNameView = (TextView) v.findViewById(R.id.cropName);
            mCropView = (TextView) v.findViewById(R.id.cropInfo);
            mBinProgressBar = (ProgressBar) v.findViewById(R.id.binProgressBar);
            mBinWeightView = (TextView) v.findViewById(R.id.cropWeight);
            mWaterProteinLayout = (LinearLayout) v.findViewById(R.id.waterProteinLayout);
            mWaterText = (TextView) v.findViewById(R.id.waterText);
            mProteinText = (TextView) v.findViewById(R.id.proteinText);
            mDateInfo = (TextView) v.findViewById(R.id.dateInfo);
            mTitle = (TextView) v.findViewById(R.id.tvHeader);
            mSectionButton =  (TextView) v.findViewById(R.id.section_button);
            mProgressLayout = (LinearLayout) v.findViewById(R.id.progressLayout);
            mHiddenIcon = (ImageView) v.findViewById(R.id.hiddenIcon);
            mHeaderLayout = (LinearLayout) v.findViewById(R.id.list_item_header);
        }
    }
}
