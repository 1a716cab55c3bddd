/*
 * Shows a list of ReportDetail rows in a RecyclerView, using one of three row layouts: a header, a
 * card with a title, texts, an icon and an optional bar chart, or a product image. getItemViewType
 * maps each row's section type to a view-type constant. onCreateViewHolder inflates the matching
 * layout and holder for that constant, and onBindViewHolder fills the holder from the row at the
 * same position. Holders keep their child views and the layout height they were inflated with, so
 * a row can be shrunk to zero height and restored later when the holder is reused. Clicking a
 * header, image or filled card hands the whole list to the listener given at construction.
 */
package se.belreren.graincloud;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import se.belreren.graincloud.model.GraphData;
import se.belreren.graincloud.model.ReportDetail;
import se.belreren.graincloud.model.Series;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ReportDetail}.
 */
public class FacilityDetailRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String ARG_SELECTED_ID = "selected_id";

    private static final String ARG_SELECTED_TYPE = "selected_type";
    /**
     * Extra key for the row subtitle sent to PdfViewActivity as its label; ARG_SELECTED_URL below
     * carries the row's action as the address.
     */
    private static final String ARG_SELECTED_LABEL = "selected_label";

    private static final String ARG_DRYING_PROCESSREF = "drying_processref";

    private static final String ARG_SELECTED_URL = "selected_url";

    /**
     * The list is kept by reference, not copied, so getItemCount and binding always read the
     * caller's current list; changes made to it later only show once the adapter is notified.
     */
    private final ArrayList<ReportDetail> mEquipmentDetails;


    /**
     * Receives row clicks; may be null, which every click handler checks before calling it.
     */
    private final FacilityDetailFragment.OnListFragmentInteractionListener mListener;

    /**
     * View-type codes: getItemViewType returns them and both onCreateViewHolder and
     * onBindViewHolder switch on them, so the three values must stay distinct.
     */
    private static final int HEADER_VIEW = 0;
    private static final int CARD_VIEW = 1;
    private static final int PRODUCT_IMAGE = 2;

    /**
     * items must be non-null, since getItemCount calls size() on it directly.
     */
    public FacilityDetailRecyclerViewAdapter(ArrayList<ReportDetail> items, FacilityDetailFragment.OnListFragmentInteractionListener listener) {
        mEquipmentDetails = items;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType only returns these three constants, so the default branch is not reached
        // from this adapter.
        switch (viewType) {
            case HEADER_VIEW:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_overviewdetail_head, parent, false);
                return new ViewHolderHead(headerView);
            case PRODUCT_IMAGE:
                View imageView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_facilitydetail_img, parent, false);
                return new ViewHolderImg(imageView);
            case CARD_VIEW:
                View cardView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_facilitydetail, parent, false);
                return new ViewHolderTwoColumns(cardView);
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The row is read before the switch; the holder's type was chosen by getItemViewType for
        // this same position, so the casts below match the row.
        final ReportDetail mEquipmentDetail = mEquipmentDetails.get(position);
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:

                final ViewHolderHead viewHolderHead = (ViewHolderHead) holder;
                viewHolderHead.mItem = mEquipmentDetail;
                // The card part of the header layout is hidden on every bind, so a header row only
                // shows the icon, titles and panels.
                viewHolderHead.cardViewLayout.setVisibility(View.GONE);
                if (mEquipmentDetail.getIcon() != null) {
                    // The icon name is upper-cased before being looked up in ImageManager, so
                    // lookups ignore the case of the server value.
                    viewHolderHead.mIconView.setImageResource(ImageManager.getImage(mEquipmentDetail.getIcon().toUpperCase()));
                    viewHolderHead.mIconView.setVisibility(View.VISIBLE);
                } else {
                    viewHolderHead.mIconView.setVisibility(View.GONE);
                }
                if (mEquipmentDetail.getTitle() != null) {
                    viewHolderHead.mTitle.setText(mEquipmentDetail.getTitle().toUpperCase());
                    viewHolderHead.mTitle.setVisibility(View.VISIBLE);
                } else {
                    viewHolderHead.mTitle.setVisibility(View.GONE);
                }
                if (mEquipmentDetail.getSubtitle() != null) {
                    viewHolderHead.mSubTitle.setText(mEquipmentDetail.getSubtitle().toUpperCase());
                    viewHolderHead.mSubTitle.setVisibility(View.VISIBLE);
                } else {
                    viewHolderHead.mSubTitle.setVisibility(View.GONE);
                }
                // The panel area collapses only when both panels are non-null and empty. For
                // example, left "" and right "" sets the height to 0, but left null and right ""
                // takes the else branch and shows the area with blank text.
                if (mEquipmentDetail.getLeftPanel() != null && mEquipmentDetail.getLeftPanel().length() == 0 && mEquipmentDetail.getRightPanel() != null && mEquipmentDetail.getRightPanel().length() == 0) {
                    viewHolderHead.mContainer.getLayoutParams().height = 0;
                } else {

                    // The saved height must be put back because this holder may have been
                    // collapsed while showing an earlier row.
                    viewHolderHead.mContainer.getLayoutParams().height = viewHolderHead.mContainerHeight;
                    viewHolderHead.mPanelLeft.setText(mEquipmentDetail.getLeftPanel());
                    viewHolderHead.mPanelRight.setText(mEquipmentDetail.getRightPanel());
                }
                // The click passes the whole list rather than the clicked row.
                viewHolderHead.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(mEquipmentDetails);
                        }
                    }
                });

                break;
            case CARD_VIEW:
                final ViewHolderTwoColumns viewHolderTwoColumns = (ViewHolderTwoColumns) holder;

                // A card collapses only when there is no subtitle and both panels are non-null and
                // empty. The early return skips the rest of the bind, so the holder keeps whatever
                // it showed before but at zero height.
                if (mEquipmentDetail.getSubtitle() == null && mEquipmentDetail.getLeftPanel() != null && mEquipmentDetail.getLeftPanel().length() == 0 && mEquipmentDetail.getRightPanel() != null && mEquipmentDetail.getRightPanel().length() == 0) {
                    viewHolderTwoColumns.mMainLayout.getLayoutParams().height = 0;
                    return;
                }
                // Restores the inflated height in case a reused holder was collapsed for an
                // earlier row.
                viewHolderTwoColumns.mMainLayout.getLayoutParams().height = viewHolderTwoColumns.mMainLayoutHeight;
                viewHolderTwoColumns.mItem = mEquipmentDetail;

                // A row with an action opens PdfViewActivity, passing the action as the address
                // and the subtitle as the label. Clearing the listener in the else branch stops a
                // reused card from opening an earlier row's document.
                if (mEquipmentDetail.getAction() != null) {
                    viewHolderTwoColumns.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), PdfViewActivity.class);
                            intent.putExtra(ARG_SELECTED_URL, mEquipmentDetail.getAction());
                            intent.putExtra(ARG_SELECTED_LABEL, mEquipmentDetail.getSubtitle());
                            view.getContext().startActivity(intent);
                        }
                    });
                } else {
                    viewHolderTwoColumns.cardView.setOnClickListener(null);
                }


                if (mEquipmentDetail.getTitle() != null) {
                    viewHolderTwoColumns.mTitle.setText(mEquipmentDetail.getTitle().toUpperCase());
                    viewHolderTwoColumns.mTitle.setVisibility(View.VISIBLE);
                } else {
                    viewHolderTwoColumns.mTitle.setVisibility(View.GONE);
                }
                if (mEquipmentDetail.getIcon() != null) {
                    viewHolderTwoColumns.mIcon.setImageResource(ImageManager.getImage(mEquipmentDetail.getIcon().toUpperCase()));
                    // SRC_IN keeps the icon's shape but paints it entirely in colorPrimary.
                    viewHolderTwoColumns.mIcon.setColorFilter(ContextCompat.getColor(viewHolderTwoColumns.mIcon.getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    viewHolderTwoColumns.mIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolderTwoColumns.mIcon.setVisibility(View.GONE);
                }
                if (mEquipmentDetail.getSubtitle() != null) {
                    viewHolderTwoColumns.mTvIconText.setText(mEquipmentDetail.getSubtitle());
                    viewHolderTwoColumns.mTvIconText.setVisibility(View.VISIBLE);
                } else {
                    viewHolderTwoColumns.mTvIconText.setVisibility(View.GONE);
                }
                if (mEquipmentDetail.getTopRightText() != null) {
                    viewHolderTwoColumns.mTvIconTextRight.setText(mEquipmentDetail.getTopRightText());
                    viewHolderTwoColumns.mTvIconTextRight.setVisibility(View.VISIBLE);
                } else {
                    viewHolderTwoColumns.mTvIconTextRight.setVisibility(View.GONE);
                }

                // The bottom texts show only when non-null and non-empty, whereas the title,
                // subtitle and top-right text also show when empty and are hidden only for null.
                if (mEquipmentDetail.getLeftText() != null && mEquipmentDetail.getLeftText().length() > 0) {
                    viewHolderTwoColumns.tvPanelBottomLeft.setVisibility(View.VISIBLE);
                    viewHolderTwoColumns.tvPanelBottomLeft.setText(mEquipmentDetail.getLeftText());
                } else {
                    viewHolderTwoColumns.tvPanelBottomLeft.setVisibility(View.GONE);
                }

                if (mEquipmentDetail.getLeftPanel() != null && mEquipmentDetail.getLeftPanel().length() != 0) {
                    viewHolderTwoColumns.mTvPanelLeft.setVisibility(View.VISIBLE);
                    viewHolderTwoColumns.mTvPanelLeft.setText(mEquipmentDetail.getLeftPanel());
                } else {
                    viewHolderTwoColumns.mTvPanelLeft.setVisibility(View.GONE);
                }
                if (mEquipmentDetail.getRightText() != null && mEquipmentDetail.getRightText().length() > 0) {
                    viewHolderTwoColumns.tvPanelBottomRight.setVisibility(View.VISIBLE);
                    viewHolderTwoColumns.tvPanelBottomRight.setText(mEquipmentDetail.getRightText());
                } else {
                    viewHolderTwoColumns.tvPanelBottomRight.setVisibility(View.GONE);
                }

                if (mEquipmentDetail.getRightPanel() != null && mEquipmentDetail.getRightPanel().length() != 0) {
                    viewHolderTwoColumns.mTvPanelRight.setVisibility(View.VISIBLE);
                    viewHolderTwoColumns.mTvPanelRight.setText(mEquipmentDetail.getRightPanel());
                } else {
                    viewHolderTwoColumns.mTvPanelRight.setVisibility(View.GONE);
                }

                // The section button stays hidden on every card.
                viewHolderTwoColumns.mSectionButton.setVisibility(View.GONE);

                // A chart is drawn only when the first series has type "bar" and at least one
                // measurement; any later series are not drawn. For example, a first series of type
                // "line" hides the chart even if a second series is "bar".
                if (mEquipmentDetail.getSeries() != null && mEquipmentDetail.getSeries().size() > 0 && ((Series) mEquipmentDetail.getSeries().get(0)).getType().equals("bar") && ((Series) mEquipmentDetail.getSeries().get(0)).getMeasurements() != null && ((Series) mEquipmentDetail.getSeries().get(0)).getMeasurements().size() > 0) {
                    // Old chart views are removed first so that rebinding a reused holder does not
                    // stack a second chart in the container.
                    viewHolderTwoColumns.mChartView.removeAllViews();
                    viewHolderTwoColumns.mChartView.setVisibility(View.VISIBLE);
                    // The chart color is decoded from the series' color string by
                    // HelperClass.decodeColor.
                    int colorCode = HelperClass.decodeColor(((Series) mEquipmentDetail.getSeries().get(0)).getColor());
                    // The chart is built with the icon's context because the holder keeps no
                    // separate context.
                    viewHolderTwoColumns.mChartView.addView(GraphData.getChart(viewHolderTwoColumns.mIcon.getContext(), (Series) mEquipmentDetail.getSeries().get(0), colorCode, "TIME", ""));
                } else {
                    viewHolderTwoColumns.mChartView.setVisibility(View.GONE);
                }

                viewHolderTwoColumns.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(mEquipmentDetails);
                        }
                    }
                });

                break;
            case PRODUCT_IMAGE:
                final ViewHolderImg viewHolderImg = (ViewHolderImg) holder;

                viewHolderImg.mItem = mEquipmentDetail;

                // The image address is the base address from HelperClass followed by the row's
                // image path; with no path, null is handed to Picasso.
                String imageUri = mEquipmentDetail.getImage() != null
                        ? HelperClass.getImgBaseUrl() + mEquipmentDetail.getImage() : null;
                // Picasso loads the image in the background and sets it into mImg when it arrives.
                Picasso.get().load(imageUri).into(viewHolderImg.mImg);
                viewHolderImg.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(mEquipmentDetails);
                        }
                    }
                });
                break;
            default:
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        ReportDetail detail = mEquipmentDetails.get(position);
        // The section type is matched exactly and case-sensitively: only "HEADER" and
        // "PRODUCT_IMAGE" get their own layouts, and any other value, including "header", is drawn
        // as a card.
        if (detail.getSectionType().equals("HEADER")) {
            return HEADER_VIEW;
        } else if (detail.getSectionType().equals("PRODUCT_IMAGE")) {
            return PRODUCT_IMAGE;
        } else {
            return CARD_VIEW;
        }
    }

    @Override
    public int getItemCount() {
        // One list row per adapter item, with no extra header or footer positions.
        return mEquipmentDetails.size();
    }

    public class ViewHolderHead extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mIconView;
        public final TextView mPanelLeft;
        public final TextView mPanelRight;
        public final TextView mTitle;
        public final TextView mSubTitle;
        public final LinearLayout mContainer;
        public final CardView cardViewLayout;
        /**
         * The container height read from the inflated layout's params in the constructor;
         * onBindViewHolder writes it back after a row set the height to 0.
         */
        private final int mContainerHeight;

        /**
         * The row this holder was last bound to; it is set on every header bind.
         */
        public ReportDetail mItem;

        public ViewHolderHead(View view) {
            super(view);
            mView = view;
            mIconView = view.findViewById(R.id.ivIcon);
            mPanelLeft = view.findViewById(R.id.tvPanelLeft);
            mPanelRight = view.findViewById(R.id.tvPanelRight);
            mTitle = view.findViewById(R.id.tvHeader);
            mSubTitle = view.findViewById(R.id.tvSubHeader);
            mContainer = view.findViewById(R.id.containerLayout);
            cardViewLayout = view.findViewById(R.id.cardViewLayout);
            mContainerHeight = mContainer.getLayoutParams().height;
        }

        @Override
        public String toString() {
            // Adds the right panel text to the default description so a holder can be identified
            // in logs.
            return super.toString() + " '" + mPanelRight.getText() + "'";
        }
    }

    public class ViewHolderTwoColumns extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mIcon;
        public final TextView mTvPanelLeft;
        public final TextView mTvPanelRight;
        public final TextView mTitle;
        public final TextView tvPanelBottomLeft;
        public final TextView tvPanelBottomRight;

        public final ConstraintLayout mMainLayout;
        /**
         * The main layout height as inflated, kept so a card collapsed to 0 for one row can be
         * restored for the next.
         */
        private final int mMainLayoutHeight;
        public final CardView cardView;

        public final TextView mTvIconText;
        public final TextView mTvIconTextRight;

        public final FrameLayout mChartView;
        public final TextView mSectionButton;

        public final ConstraintLayout mContainer;

        /**
         * Not updated when a card collapses, because the bind returns before assigning it, so it
         * can still name an earlier row.
         */
        public ReportDetail mItem;

        public ViewHolderTwoColumns(View view) {
            super(view);
            mView = view;
            mIcon = view.findViewById(R.id.ivIcon);
            mTvPanelLeft = view.findViewById(R.id.tvPanelLeft);
            mTvPanelRight = view.findViewById(R.id.tvPanelRight);
            mTitle = view.findViewById(R.id.tvHeader);
            mContainer = view.findViewById(R.id.containerLayout);
            mMainLayout = view.findViewById(R.id.mainLayout);
            // Read once here, before binding ever changes the height, so it holds the height from
            // the layout file.
            mMainLayoutHeight = mMainLayout.getLayoutParams().height;
            mTvIconText = (TextView) view.findViewById(R.id.tvIconText);
            mTvIconTextRight = (TextView) view.findViewById(R.id.tvIconTextRight);
            // Container that receives the chart view built in onBindViewHolder.
            mChartView = view.findViewById(R.id.graphContainer);
            mSectionButton = view.findViewById(R.id.section_button);
            tvPanelBottomLeft = view.findViewById(R.id.tvPanelBottomLeft);
            tvPanelBottomRight = view.findViewById(R.id.tvPanelBottomRight);
            cardView = view.findViewById(R.id.cardView);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTvPanelRight.getText() + "'";
        }
    }

    public class ViewHolderImg extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImg;

        public ReportDetail mItem;

        public ViewHolderImg(View view) {
            super(view);
            mView = view;
            // Target view into which Picasso loads the product image.
            mImg = view.findViewById(R.id.ivImage);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
