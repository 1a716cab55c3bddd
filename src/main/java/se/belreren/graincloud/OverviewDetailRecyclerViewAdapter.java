/*
 * Shows one OverviewDetail as a short, fixed list of cards. The number of rows and their layouts
 * depend on the detail's type string: ALARM has 4 rows, DRYING 7, MOVING 5, and RUNNING or
 * NOT_RUNNING 5. getItemViewType makes each row's view type equal its position. onCreateViewHolder
 * uses that type and the detail's type string to choose a holder class and layout.
 * onBindViewHolder sends the holder to one setup method per type family, which casts it and fills
 * it from the shared detail. A row with nothing to show is collapsed by setting a layout height to
 * 0. Tapping any row passes the same detail to the optional listener.
 */
package se.belreren.graincloud;

import android.graphics.Color;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import se.belreren.graincloud.model.GraphData;
import se.belreren.graincloud.model.OverviewDetail;
import se.belreren.graincloud.model.Series;

/**
 * Unlike a list adapter, this one has no collection behind it. Each position is a fixed slot for
 * one section of a single detail object, so the meaning of a position depends on the detail's
 * type.
 */
public class OverviewDetailRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only data source. Its getType() is read again on every adapter callback, and every
     * holder's mItem is set to this same object, so all click callbacks report the same detail.
     */
    private final OverviewDetail mOverviewItem;
    /**
     * May be null. Each click handler checks for null before calling it, so the adapter works
     * without a listener.
     */
    private final OverviewDetailFragment.OnListFragmentInteractionListener mListener;

    /**
     * Only stores the two references; nothing is built here. Every callback calls
     * getType().equals(...) on the detail with no null check, so the detail must return a non-null
     * type before the RecyclerView asks for rows.
     */
    public OverviewDetailRecyclerViewAdapter(OverviewDetail item,
                                         OverviewDetailFragment.OnListFragmentInteractionListener listener) {
        mOverviewItem = item;
        mListener = listener;
    }

    /**
     * The view type equals the position (see getItemViewType), so this picks a holder class and
     * layout for each (detail type, row) pair. Layouts are inflated with the parent's context and
     * attachToRoot false, because the RecyclerView attaches the row itself. The holder class
     * chosen here must match the cast in the matching setup method for that view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // ALARM rows: 0 is the header, 1 the two-column process panel, 2 the solution and 3 the
        // history. Rows 2 and 3 both use the one-column layout.
        if (mOverviewItem.getType().equals("ALARM")) {
            if (viewType == 0)
                return new ViewHolderHead(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_overviewdetail_head, parent, false));
            else if (viewType == 1)
                return new ViewHolderTwoColumns(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_overviewdetail, parent, false));
            else if (viewType == 2)
                return new ViewHolderOneColumn(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_overviewdetail_one_column, parent, false));
            else if (viewType == 3)
                return new ViewHolderOneColumn(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_overviewdetail_one_column, parent, false));
        } else if (mOverviewItem.getType().equals("DRYING")) {
            // DRYING rows: 0 is the header, 1 to 4 are two-column panels (weight, temperature,
            // water, crop) and 5 to 6 are one-column queue panels, matching the cases in
            // setupDrying.
            switch (viewType) {
                case 0:
                    return new ViewHolderHead(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_overviewdetail_head, parent, false));
                case 1:
                    return new ViewHolderTwoColumns(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_overviewdetail, parent, false));
                case 2:
                    return new ViewHolderTwoColumns(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_overviewdetail, parent, false));
                case 3:
                    return new ViewHolderTwoColumns(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_overviewdetail, parent, false));
                case 4:
                    return new ViewHolderTwoColumns(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_overviewdetail, parent, false));
                case 5:
                    return new ViewHolderOneColumn(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_overviewdetail_one_column, parent, false));
                case 6:
                    return new ViewHolderOneColumn(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_overviewdetail_one_column, parent, false));
            }
        } else if (mOverviewItem.getType().equals("MOVING")) {
            // MOVING rows: a header followed by four two-column panels (crop, from, to,
            // equipment), matching setupMoving.
            if (viewType == 0)
                return new ViewHolderHead(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_overviewdetail_head, parent, false));
            else if (viewType == 1)
                return new ViewHolderTwoColumns(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_overviewdetail, parent, false));
            else if (viewType == 2)
                return new ViewHolderTwoColumns(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_overviewdetail, parent, false));
            else if (viewType == 3)
                return new ViewHolderTwoColumns(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_overviewdetail, parent, false));
            else if (viewType == 4)
                return new ViewHolderTwoColumns(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_overviewdetail, parent, false));
        } else if (mOverviewItem.getType().equals("RUNNING") || mOverviewItem.getType().equals("NOT_RUNNING")) {
            // RUNNING and NOT_RUNNING share one layout plan. It starts with an image row, then a
            // header, then two product rows (runtime, start/stop), and ends with the one-column
            // alarm history. The image and product rows come from the facility-detail layouts.
            if (viewType == 0)
                return new ViewHolderImg(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_facilitydetail_img, parent, false));
            else if (viewType == 1)
                return new ViewHolderHead(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_overviewdetail_head, parent, false));
            else if (viewType == 2)
                return new ViewHolderProduct(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_facilitydetail, parent, false));
            else if (viewType == 3)
                return new ViewHolderProduct(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_facilitydetail, parent, false));
            else if (viewType == 4)
                return new ViewHolderOneColumn(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_overviewdetail_one_column, parent, false));
        }
        // Reached when the type string matches none of the branches above, or the view type is
        // outside the range handled for that type.
        return null;
    }

    /**
     * The position argument is not used. Each setup method switches on holder.getItemViewType(),
     * which is the position for all rows given the counts below. This type check must pick the
     * same family as onCreateViewHolder, or the casts inside the setup methods fail.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (mOverviewItem.getType().equals("ALARM"))
            setupAlarm(holder);
        else if (mOverviewItem.getType().equals("DRYING"))
            setupDrying(holder);
        else if (mOverviewItem.getType().equals("MOVING"))
            setupMoving(holder);
        else if (mOverviewItem.getType().equals("RUNNING") || mOverviewItem.getType().equals("NOT_RUNNING"))
            setupEquipment(holder);
    }

    /**
     * Clamps the position to at most 6. For example, position 3 gives type 3, and a position of 9
     * would give 6. Since getItemCount never exceeds 7, positions run from 0 to 6, so the view
     * type always equals the position and each row gets its own type.
     */
    @Override
    public int getItemViewType(int position) {
        return Math.min(position, 6);
    }

    /**
     * Each count equals the number of view types that onCreateViewHolder builds for that type
     * string and that the setup method switches on. Changing a count requires adding or removing
     * the matching branches in both places.
     */
    @Override
    public int getItemCount() {
        if (mOverviewItem.getType().equals("ALARM")) return 4;
        if (mOverviewItem.getType().equals("DRYING")) return 7;
        if (mOverviewItem.getType().equals("MOVING")) return 5;
        if (mOverviewItem.getType().equals("RUNNING") || mOverviewItem.getType().equals("NOT_RUNNING")) return 5;
        return 1;
    }

    /**
     * Fills one DRYING row. Each case first asks the drying data whether the section has content.
     * If not, it sets the row's layout height to 0 and breaks before binding anything. Otherwise
     * it sets the item, icon, panel texts, title and click listener.
     */
    private void setupDrying(RecyclerView.ViewHolder viewHolder) {
        switch (viewHolder.getItemViewType()) {
            case 0:
                final ViewHolderHead viewHolderP1 = (ViewHolderHead)viewHolder;
                Spannable infoLeft = mOverviewItem.getDrying().panelDryingGeneralLeft();
                Spannable infoRight = mOverviewItem.getDrying().panelDryingGeneralRight();
                // The header is hidden only when both general panels are empty. One non-empty side
                // is enough to show the whole header.
                if (infoLeft.length()==0 && infoRight.length()==0) {
                    // The header holder collapses its LinearLayout container, while the two-column
                    // and one-column rows below collapse mMainLayout instead.
                    viewHolderP1.mContainer.getLayoutParams().height=0;
                    break;
                }
                // mItem is assigned after the empty check, so the click listener below reads it
                // only for rows that were actually filled.
                viewHolderP1.mItem = mOverviewItem;
                viewHolderP1.mIconView.setImageResource(ImageManager.getImage("DRYING"));
                viewHolderP1.mPanelLeft.setText(infoLeft);
                viewHolderP1.mPanelRight.setText(infoRight);
                // The title is a translated key shown in upper case. Translation uses the detail's
                // own context.
                viewHolderP1.mTitle.setText(TranslationManager.getTranslation(mOverviewItem.getCtx(), "detail_drying").toUpperCase());
                viewHolderP1.mSubTitle.setText(mOverviewItem.getDrying().getStatus());
                // The listener captures the final holder variable and reads mItem only when
                // clicked. Each bind installs a new listener, which replaces the one from the
                // previous bind of this holder.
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

            case 1:
                final ViewHolderTwoColumns viewHolderP2 = (ViewHolderTwoColumns)viewHolder;
                // The weight row is shown only when the drying data reports a weight. Its panels
                // are fetched after this check, so an empty section does no panel work.
                if (!mOverviewItem.getDrying().hasWeight()) {
                    viewHolderP2.mMainLayout.getLayoutParams().height=0;
                    break;
                }
                Spannable panelLeft = mOverviewItem.getDrying().panelDryingWeightLeft();
                Spannable panelRight = mOverviewItem.getDrying().panelDryingWeightRight();
                // The current weight string is suffixed with " kg" for the icon text. For example,
                // "1200" becomes "1200 kg".
                String weightTitle = mOverviewItem.getDrying().getWeightCurr();
                viewHolderP2.mItem = mOverviewItem;
                viewHolderP2.mIconView.setImageResource(ImageManager.getImage("WEIGHT"));
                // The icon and its caption are set and then hidden with GONE, so the drying
                // two-column rows show only the title and the two panels.
                viewHolderP2.mIconView.setVisibility(View.GONE);
                viewHolderP2.mTvIconText.setText(weightTitle + " kg");
                viewHolderP2.mTvIconText.setVisibility(View.GONE);
                viewHolderP2.mPanelLeft.setText(panelLeft);
                viewHolderP2.mPanelRight.setText(panelRight);
                viewHolderP2.mTitle.setText(TranslationManager.getTranslation(mOverviewItem.getCtx(), "detailheader_weight").toUpperCase());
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
                break;

            case 2:
                final ViewHolderTwoColumns viewHolderP3 = (ViewHolderTwoColumns)viewHolder;
                // Same gate-then-fill pattern as the weight row, using the temperature flag and
                // temperature panels.
                if (!mOverviewItem.getDrying().hasTemperature()) {
                    viewHolderP3.mMainLayout.getLayoutParams().height=0;
                    break;
                }
                Spannable developmentLeft = mOverviewItem.getDrying().panelDryingTemperatureLeft();
                Spannable developmentRight = mOverviewItem.getDrying().panelDryingTemperatureRight();
                viewHolderP3.mItem = mOverviewItem;
                viewHolderP3.mIconView.setImageResource(ImageManager.getImage("TEMPERATURE"));
                viewHolderP3.mIconView.setVisibility(View.GONE);
                viewHolderP3.mTvIconText.setVisibility(View.GONE);
                viewHolderP3.mPanelLeft.setText(developmentLeft);
                viewHolderP3.mPanelRight.setText(developmentRight);
                // Shows the translation of the key "Key8" in upper case as this row's title.
                viewHolderP3.mTitle.setText(TranslationManager.getTranslation(mOverviewItem.getCtx(), "Key8").toUpperCase());
                viewHolderP3.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(viewHolderP3.mItem);
                        }
                    }
                });
                break;

            case 3:
                final ViewHolderTwoColumns viewHolderP4 = (ViewHolderTwoColumns)viewHolder;
                // The water panels are read before hasWater() is checked. When the check fails,
                // the fetched texts are not used and the row is collapsed.
                infoLeft = mOverviewItem.getDrying().panelDryingWaterLeft();
                infoRight = mOverviewItem.getDrying().panelDryingWaterRight();
                if (!mOverviewItem.getDrying().hasWater()) {
                    viewHolderP4.mMainLayout.getLayoutParams().height=0;
                    break;
                }
                viewHolderP4.mItem = mOverviewItem;
                viewHolderP4.mIconView.setImageResource(ImageManager.getImage("WATER"));
                viewHolderP4.mIconView.setVisibility(View.GONE);
                viewHolderP4.mTvIconText.setVisibility(View.GONE);
                viewHolderP4.mPanelLeft.setText(infoLeft);
                viewHolderP4.mPanelRight.setText(infoRight);
                viewHolderP4.mTitle.setText(TranslationManager.getTranslation(mOverviewItem.getCtx(), "detailheader_watercontent").toUpperCase());
                viewHolderP4.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(viewHolderP4.mItem);
                        }
                    }
                });
                break;

            case 4:
                final ViewHolderTwoColumns viewHolderP5 = (ViewHolderTwoColumns)viewHolder;
                // As with water, the crop panels are fetched before hasCrop() decides whether the
                // row collapses.
                infoLeft = mOverviewItem.getDrying().panelDryingCropLeft();
                infoRight = mOverviewItem.getDrying().panelDryingCropRight();
                if (!mOverviewItem.getDrying().hasCrop()) {
                    viewHolderP5.mMainLayout.getLayoutParams().height=0;
                    break;
                }
                viewHolderP5.mItem = mOverviewItem;
                // The icon resource is looked up from the crop value through getCropIcon. The same
                // crop value is also set as the icon caption, and both are then hidden.
                viewHolderP5.mIconView.setImageResource(ImageManager.getCropIcon(mOverviewItem.getDrying().getCrop()));
                viewHolderP5.mTvIconText.setText(mOverviewItem.getDrying().getCrop());
                viewHolderP5.mIconView.setVisibility(View.GONE);
                viewHolderP5.mTvIconText.setVisibility(View.GONE);
                viewHolderP5.mPanelLeft.setText(infoLeft);
                viewHolderP5.mPanelRight.setText(infoRight);
                viewHolderP5.mTitle.setText(TranslationManager.getTranslation(mOverviewItem.getCtx(), "detailheader_crop").toUpperCase());
                viewHolderP5.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(viewHolderP5.mItem);
                        }
                    }
                });
                break;

            case 5:
                final ViewHolderOneColumn viewHolderP6 = (ViewHolderOneColumn)viewHolder;
                // The queue legend is fetched first. hasQueueFilling() alone decides whether the
                // row is collapsed.
                Spannable legend = mOverviewItem.getDrying().panelQueueFilling();
                if (!mOverviewItem.getDrying().hasQueueFilling()) {
                    viewHolderP6.mMainLayout.getLayoutParams().height=0;
                    break;
                }
                viewHolderP6.mItem = mOverviewItem;
                viewHolderP6.mIconView.setImageResource(ImageManager.getImage("QUEUEFILLING"));
                // The caption is the queue's entry count as text, for example 3 entries gives "3".
                // size() is called on the returned list with no null check.
                viewHolderP6.mTvIconText.setText("" + mOverviewItem.getDrying().getQueueFilling().size());
                // One-column rows use a header built by the drying data itself rather than a
                // translated key.
                viewHolderP6.mHeader.setText(mOverviewItem.getDrying().panelQueueFillingHeader());
                viewHolderP6.mPanelLeft.setText(legend);
                viewHolderP6.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(viewHolderP6.mItem);
                        }
                    }
                });
                break;

            case 6:
                final ViewHolderOneColumn viewHolderP7 = (ViewHolderOneColumn)viewHolder;
                // Mirrors the filling queue: the draining legend, count caption and header come
                // from the draining queue methods, gated by hasQueueDraining().
                legend = mOverviewItem.getDrying().panelQueueDraining();
                if (!mOverviewItem.getDrying().hasQueueDraining()) {
                    viewHolderP7.mMainLayout.getLayoutParams().height=0;
                    break;
                }
                viewHolderP7.mItem = mOverviewItem;
                viewHolderP7.mIconView.setImageResource(ImageManager.getImage("QUEUEDRAINING"));
                viewHolderP7.mTvIconText.setText("" + mOverviewItem.getDrying().getQueueDraining().size());
                viewHolderP7.mHeader.setText(mOverviewItem.getDrying().panelQueueDrainingHeader());
                viewHolderP7.mPanelLeft.setText(legend);
                viewHolderP7.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(viewHolderP7.mItem);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Fills one ALARM row. Unlike the other families, these rows are never gated on empty content.
     * Row 1 is the only one that collapses, and it does so on every bind.
     */
    private void setupAlarm(RecyclerView.ViewHolder viewHolder) {
        switch (viewHolder.getItemViewType()) {
            case 0:
                final ViewHolderHead viewHolderP1 = (ViewHolderHead)viewHolder;
                viewHolderP1.mItem = mOverviewItem;
                // The header icon is chosen by passing the detail's type string itself to
                // ImageManager.
                viewHolderP1.mIconView.setImageResource(ImageManager.getImage(mOverviewItem.getType()));
                viewHolderP1.mPanelLeft.setText(mOverviewItem.panelAlarmGeneralLeft());
                viewHolderP1.mPanelRight.setText(mOverviewItem.panelAlarmGeneralRight());
                // The alarm type string, in upper case, is the title, and the alarm reason is the
                // subtitle.
                viewHolderP1.mTitle.setText(mOverviewItem.getAlarm().getAlarmType().toUpperCase());
                viewHolderP1.mSubTitle.setText(mOverviewItem.getAlarm().getAlarmReason());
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

            case 1:
                final ViewHolderTwoColumns viewHolderP2 = (ViewHolderTwoColumns)viewHolder;
                viewHolderP2.mItem = mOverviewItem;
                viewHolderP2.mIconView.setImageResource(ImageManager.getImage("PROCESS"));
                viewHolderP2.mPanelLeft.setText(mOverviewItem.panelAlarmProcessLeft());
                viewHolderP2.mPanelRight.setText(mOverviewItem.panelAlarmProcessRight());
                // The title is hidden with GONE and the main layout height is set to 0 on every
                // bind, after the panels have been filled.
                viewHolderP2.mTitle.setVisibility(View.GONE);
                viewHolderP2.mMainLayout.getLayoutParams().height=0;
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
                break;

            case 2:
                final ViewHolderOneColumn viewHolderP3 = (ViewHolderOneColumn)viewHolder;
                viewHolderP3.mItem = mOverviewItem;
                viewHolderP3.mIconView.setImageResource(ImageManager.getImage("SOLUTION"));
                // The one-column layout is used here with the description in the panel and the
                // solution suggestion in the icon-caption TextView.
                viewHolderP3.mHeader.setText(mOverviewItem.panelAlarmSolutionHeader());
                viewHolderP3.mPanelLeft.setText(mOverviewItem.getAlarm().getDescription());
                viewHolderP3.mTvIconText.setText(mOverviewItem.getAlarm().getSolutionSuggestion());
                viewHolderP3.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(viewHolderP3.mItem);
                        }
                    }
                });
                break;
            case 3:
                final ViewHolderOneColumn viewHolderP4 = (ViewHolderOneColumn)viewHolder;
                viewHolderP4.mItem = mOverviewItem;
                viewHolderP4.mIconView.setImageResource(ImageManager.getImage("HISTORY"));
                viewHolderP4.mHeader.setText(mOverviewItem.panelAlarmHistoryHeader());
                viewHolderP4.mPanelLeft.setText(mOverviewItem.panelAlarmHistory());
                // Uses the history list's size when the list exists and 0 when it is null. For
                // example, 2 entries give "2 " followed by the translation of "overview_larm".
                int nbrOfAlarmsInHistory = mOverviewItem.getAlarm().getAlarmHistories() != null ? mOverviewItem.getAlarm().getAlarmHistories().size(): 0;
                viewHolderP4.mTvIconText.setText(nbrOfAlarmsInHistory + " " + TranslationManager.getTranslation(mOverviewItem.getCtx(), "overview_larm"));
                viewHolderP4.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(viewHolderP4.mItem);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Fills one MOVING row. Every case uses the same rule: when both panel texts have length 0,
     * the row is collapsed and the case breaks before binding.
     */
    private void setupMoving(RecyclerView.ViewHolder viewHolder) {
        switch (viewHolder.getItemViewType()) {
            case 0:
                final ViewHolderHead viewHolderP0 = (ViewHolderHead)viewHolder;
                Spannable panelLeft = mOverviewItem.getMoving().panelMovingGeneralLeft();
                Spannable panelRight = mOverviewItem.getMoving().panelMovingGeneralRight();
                if (panelLeft.length()==0  && panelRight.length()==0) {
                    // The header collapses its LinearLayout container.
                    viewHolderP0.mContainer.getLayoutParams().height=0;
                    break;
                }
                viewHolderP0.mItem = mOverviewItem;
                viewHolderP0.mIconView.setImageResource(ImageManager.getImage("MOVING"));
                viewHolderP0.mPanelLeft.setText(panelLeft);
                viewHolderP0.mPanelRight.setText(panelRight);
                viewHolderP0.mTitle.setText(TranslationManager.getTranslation(mOverviewItem.getCtx(), "detail_moving").toUpperCase());
                viewHolderP0.mSubTitle.setText(mOverviewItem.getMoving().getStatus());
                viewHolderP0.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(viewHolderP0.mItem);
                        }
                    }
                });
                break;

            case 1:
                final ViewHolderTwoColumns viewHolderP1 = (ViewHolderTwoColumns)viewHolder;
                panelLeft = mOverviewItem.getMoving().panelMovingCropLeft();
                panelRight = mOverviewItem.getMoving().panelMovingCropRight();
                // The crop and equipment rows collapse mMainLayout, while the from and to rows
                // further down collapse mContainer of the same two-column layout.
                if (panelLeft.length()==0  && panelRight.length()==0) {
                    viewHolderP1.mMainLayout.getLayoutParams().height=0;
                    break;
                }
                viewHolderP1.mItem = mOverviewItem;
                // The crop icon comes from the crop value, and the caption under it shows the
                // moved volume string.
                viewHolderP1.mIconView.setImageResource(ImageManager.getCropIcon(mOverviewItem.getMoving().getCrop()));
                viewHolderP1.mTvIconText.setText(mOverviewItem.getMoving().getVolume());
                viewHolderP1.mPanelLeft.setText(panelLeft);
                viewHolderP1.mPanelRight.setText(panelRight);
                viewHolderP1.mTitle.setText(TranslationManager.getTranslation(mOverviewItem.getCtx(), "detailheader_crop").toUpperCase());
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

            case 2:
                final ViewHolderTwoColumns viewHolderP2 = (ViewHolderTwoColumns)viewHolder;
                panelLeft = mOverviewItem.getMoving().panelMovingFromLeft();
                panelRight = mOverviewItem.getMoving().panelMovingFromRight();
                if (panelLeft.length()==0  && panelRight.length()==0) {
                    // The from row collapses containerLayout rather than mainLayout.
                    viewHolderP2.mContainer.getLayoutParams().height=0;
                    break;
                }
                viewHolderP2.mItem = mOverviewItem;
                // The icon is chosen from the source bin's type string, and the caption shows the
                // source bin's name.
                viewHolderP2.mIconView.setImageResource(ImageManager.getImage(mOverviewItem.getMoving().getBinTypeFrom()));
                viewHolderP2.mTvIconText.setText(mOverviewItem.getMoving().getBinNameFrom());
                viewHolderP2.mPanelLeft.setText(panelLeft);
                viewHolderP2.mPanelRight.setText(panelRight);
                viewHolderP2.mTitle.setText(TranslationManager.getTranslation(mOverviewItem.getCtx(), "detailheader_from").toUpperCase());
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
                break;

            case 3:
                final ViewHolderTwoColumns viewHolderP3 = (ViewHolderTwoColumns)viewHolder;
                panelLeft = mOverviewItem.getMoving().panelMovingToLeft();
                panelRight = mOverviewItem.getMoving().panelMovingToRight();
                if (panelLeft.length()==0  && panelRight.length()==0) {
                    viewHolderP3.mContainer.getLayoutParams().height=0;
                    break;
                }
                viewHolderP3.mItem = mOverviewItem;
                // Mirrors the from row using the destination bin's type and name.
                viewHolderP3.mIconView.setImageResource(ImageManager.getImage(mOverviewItem.getMoving().getBinTypeTo()));
                viewHolderP3.mTvIconText.setText(mOverviewItem.getMoving().getBinNameTo());
                viewHolderP3.mPanelLeft.setText(panelLeft);
                viewHolderP3.mPanelRight.setText(panelRight);
                viewHolderP3.mTitle.setText(TranslationManager.getTranslation(mOverviewItem.getCtx(), "detailheader_to").toUpperCase());
                viewHolderP3.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(viewHolderP3.mItem);
                        }
                    }
                });
                break;

            case 4:
                final ViewHolderTwoColumns viewHolderP4 = (ViewHolderTwoColumns)viewHolder;
                panelLeft = mOverviewItem.getMoving().panelMovingEquipmentLeft();
                panelRight = mOverviewItem.getMoving().panelMovingEquipmentRight();
                if (panelLeft.length()==0  && panelRight.length()==0) {
                    viewHolderP4.mMainLayout.getLayoutParams().height=0;
                    break;
                }
                viewHolderP4.mItem = mOverviewItem;
                // The equipment row uses a fixed conveyor icon and hides its title with GONE, so
                // only the icon and panels remain.
                viewHolderP4.mIconView.setImageResource(ImageManager.getImage("CONVEYOR"));
                viewHolderP4.mPanelLeft.setText(panelLeft);
                viewHolderP4.mPanelRight.setText(panelRight);
                viewHolderP4.mTitle.setVisibility(View.GONE);
                viewHolderP4.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(viewHolderP4.mItem);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Fills one RUNNING or NOT_RUNNING row: image, header, runtime, start/stop and alarm history.
     * The runtime, start/stop and history rows collapse their main layout when empty, but they
     * keep binding the remaining views after collapsing instead of breaking.
     */
    private void setupEquipment(RecyclerView.ViewHolder viewHolder) {
        switch (viewHolder.getItemViewType()) {
            case 0:
                final ViewHolderImg viewHolderImg = (ViewHolderImg) viewHolder;
                viewHolderImg.mItem = mOverviewItem;
                // blobPath stays null unless the equipment has an image name. In that case it is
                // the image base string from HelperClass followed by the name.
                String blobPath = null;
                if (mOverviewItem.getEquipment().getImageName() != null) {
                    blobPath = HelperClass.getImgBaseUrl() + mOverviewItem.getEquipment().getImageName();
                }
                // Picasso fetches and decodes the image off the main thread, then sets it into
                // mImg when it arrives.
                Picasso.get().load(blobPath).into(viewHolderImg.mImg);
                viewHolderImg.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(viewHolderImg.mItem);
                        }
                    }
                });
                break;

            case 1:
                final ViewHolderHead viewHolderP1 = (ViewHolderHead)viewHolder;
                viewHolderP1.mItem = mOverviewItem;
                // Both header panels are built by the equipment from the detail's type string, so
                // RUNNING and NOT_RUNNING can produce different texts.
                viewHolderP1.mPanelLeft.setText(mOverviewItem.getEquipment().panelProductLeft(mOverviewItem.getType()));
                viewHolderP1.mPanelRight.setText(mOverviewItem.getEquipment().panelProductRight(mOverviewItem.getType()));
                // The icon key falls back to the type code when the subtype code is empty or is
                // the literal text "null". For example, subtype "null" with type code "FAN" uses
                // "FAN". getSubtypeCode() itself must not be null, since equals is called on it.
                String panelRightIcon = mOverviewItem.getEquipment().getSubtypeCode().equals("null") || mOverviewItem.getEquipment().getSubtypeCode().isEmpty() ? mOverviewItem.getEquipment().getTypeCode(): mOverviewItem.getEquipment().getSubtypeCode();
                viewHolderP1.mIconView.setImageResource(ImageManager.getImage(panelRightIcon));
                viewHolderP1.mTitle.setText(mOverviewItem.getEquipment().getName().toUpperCase());
                viewHolderP1.mSubTitle.setText(mOverviewItem.getEquipment().getModel());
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

            case 2:
                final ViewHolderProduct viewHolderP2 = (ViewHolderProduct)viewHolder;
                viewHolderP2.mItem = mOverviewItem;
                // Translation here uses the equipment's ctx field rather than the detail's
                // getCtx().
                viewHolderP2.mTitle.setText(TranslationManager.getTranslation(mOverviewItem.getEquipment().ctx, "detailheader_operating_time").toUpperCase());
                // Only a positive runtime total produces the caption, formatted by DateManager
                // from the hours total and the total. A total of 0 collapses the row, yet the
                // panels, icon and chart are still bound below.
                if (mOverviewItem.getEquipment().getRuntimeTotal() > 0) {
                    String title = DateManager.parseIntoHoursAndMinutes(mOverviewItem.getEquipment().getRuntimeHoursTotal() , mOverviewItem.getEquipment().getRuntimeTotal());
                    viewHolderP2.mTvIconText.setText(title);
                } else {
                    viewHolderP2.mMainLayout.getLayoutParams().height=0;
                }
                viewHolderP2.mTvPanelLeft.setText(mOverviewItem.getEquipment().panelRuntimeLeft());
                viewHolderP2.mTvPanelRight.setText(mOverviewItem.getEquipment().panelRuntimeRight());
                viewHolderP2.mIcon.setImageResource(R.drawable.ic_trending_up_black_24dp);
                // Clears any chart added by an earlier bind of this recycled holder, so charts do
                // not pile up in the container.
                viewHolderP2.mChartView.removeAllViews();
                ArrayList<GraphData> graph = viewHolderP2.mItem.getEquipment().getRuntimeGraph();
                // A non-empty runtime graph is wrapped in a Series and turned into a chart view. A
                // null or empty graph hides the chart container instead.
                if (graph != null && graph.size() > 0) {
                    Series myChartData = new Series();
                    myChartData.setMeasurements(graph);
                    myChartData.setName("detailheader_opering_graph");
                    // The chart is built with the icon's context, a fixed RGB color, the "TIME"
                    // argument and an empty final argument, all passed to GraphData.getChart.
                    viewHolderP2.mChartView.addView(GraphData.getChart(viewHolderP2.mIcon.getContext(), myChartData, Color.rgb(0, 159, 227), "TIME", ""));
                } else {
                    viewHolderP2.mChartView.setVisibility(View.GONE);
                }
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
                break;

            case 3:
                final ViewHolderProduct viewHolderP3 = (ViewHolderProduct)viewHolder;
                viewHolderP3.mItem = mOverviewItem;
                viewHolderP3.mTitle.setText(TranslationManager.getTranslation(mOverviewItem.getEquipment().ctx, "detailheader_start_stop").toUpperCase());
                viewHolderP3.mTvPanelLeft.setText(mOverviewItem.getEquipment().panelStartStopLeft());
                viewHolderP3.mTvPanelRight.setText(mOverviewItem.getEquipment().panelStartStopRight());
                viewHolderP3.mIcon.setImageResource(R.drawable.ic_power_settings_new_black_24dp);
                // The start/stop count caption is set only when the total is positive. Otherwise
                // the row collapses, but the texts set above stay bound.
                if (mOverviewItem.getEquipment().getStartStopTotal() > 0) {
                    viewHolderP3.mTvIconText.setText(mOverviewItem.getEquipment().getStartStopTotalString());
                } else {
                    viewHolderP3.mMainLayout.getLayoutParams().height=0;
                }
                // The start/stop row never shows a chart, so its container is always hidden.
                viewHolderP3.mChartView.setVisibility(View.GONE);
                viewHolderP3.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(viewHolderP3.mItem);
                        }
                    }
                });
                break;

            case 4:
                final ViewHolderOneColumn viewHolderP4 = (ViewHolderOneColumn)viewHolder;
                viewHolderP4.mItem = mOverviewItem;
                viewHolderP4.mIconView.setImageResource(ImageManager.getImage("HISTORY"));
                // Counts the equipment's alarm histories, using 0 when the list is null. For
                // example, 4 entries give "4 " followed by the translation of "alarm_other".
                int alarmInHistory = mOverviewItem.getEquipment().getAlarmHistories() != null ? mOverviewItem.getEquipment().getAlarmHistories().size(): 0;
                viewHolderP4.mTvIconText.setText(alarmInHistory + " " + TranslationManager.getTranslation(mOverviewItem.getCtx(), "alarm_other"));
                viewHolderP4.mHeader.setText(mOverviewItem.panelAlarmHistoryHeader());
                Spannable legend = mOverviewItem.getEquipment().panelAlarmHistory();
                // An empty history legend collapses the row and leaves the left panel's text as it
                // was. A non-empty legend fills the panel.
                if (legend.length()==0) {
                    viewHolderP4.mMainLayout.getLayoutParams().height=0;
                } else {
                    viewHolderP4.mPanelLeft.setText(legend);
                }
                viewHolderP4.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onListFragmentInteraction(viewHolderP4.mItem);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Holder for the two-column layout. All child views are looked up once here so binding does
     * not search the view tree again. findViewById returns null for an id that is not in the
     * inflated layout.
     */
    public class ViewHolderTwoColumns extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mPanelLeft;
        public final TextView mPanelRight;
        public final TextView mTitle;
        public final TextView mTvIconText;
        public final ConstraintLayout mContainer;
        public final ConstraintLayout mMainLayout;
        public final ImageView mIconView;
        /**
         * Not final: each bind sets it, and the click listener reads it when a tap happens.
         */
        public OverviewDetail mItem;

        public ViewHolderTwoColumns(View view) {
            super(view);
            mView = view;
            mIconView = view.findViewById(R.id.ivIcon);
            mPanelLeft = view.findViewById(R.id.tvPanelLeft);
            mPanelRight = view.findViewById(R.id.tvPanelRight);
            mTitle = view.findViewById(R.id.tvHeader);
            mTvIconText = view.findViewById(R.id.tvIconText);
            mMainLayout = view.findViewById(R.id.mainLayout);
            mContainer = view.findViewById(R.id.containerLayout);
        }

        @Override
        public String toString() {
            // Adds the right panel's text to the default description, which helps identify the row
            // in logs.
            return super.toString() + " '" + mPanelRight.getText() + "'";
        }
    }

    /**
     * Holder for the header layout. Its container is a LinearLayout, and header rows collapse that
     * container rather than a main layout.
     */
    public class ViewHolderHead extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mPanelLeft;
        public final TextView mPanelRight;
        public final TextView mTitle;
        public final TextView mSubTitle;
        public final LinearLayout mContainer;
        public final ImageView mIconView;
        public OverviewDetail mItem;

        public ViewHolderHead(View view) {
            super(view);
            mView = view;
            mIconView = view.findViewById(R.id.ivIcon);
            mPanelLeft = view.findViewById(R.id.tvPanelLeft);
            mPanelRight = view.findViewById(R.id.tvPanelRight);
            mTitle = view.findViewById(R.id.tvHeader);
            mSubTitle = view.findViewById(R.id.tvSubHeader);
            mContainer = view.findViewById(R.id.containerLayout);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mPanelRight.getText() + "'";
        }
    }

    /**
     * Holder for the facility-detail layout that carries a chart container. The runtime and
     * start/stop rows fill it, and both use mMainLayout to collapse.
     */
    public class ViewHolderProduct extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTvPanelLeft;
        public final TextView mTvPanelRight;
        public final ImageView mIcon;
        public final FrameLayout mChartView;
        public final TextView mTitle;
        public final TextView mTvIconText;
        public final ConstraintLayout mMainLayout;
        public OverviewDetail mItem;

        public ViewHolderProduct(View view) {
            super(view);
            mView = view;
            mTvPanelLeft = view.findViewById(R.id.tvPanelLeft);
            mTvPanelRight = view.findViewById(R.id.tvPanelRight);
            mIcon = view.findViewById(R.id.ivIcon);
            mChartView = view.findViewById(R.id.graphContainer);
            mTitle = view.findViewById(R.id.tvHeader);
            // After super(view), itemView is the same view passed in, so these lookups work the
            // same as those using view above.
            mTvIconText = itemView.findViewById(R.id.tvIconText);
            mMainLayout = itemView.findViewById(R.id.mainLayout);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTvPanelRight.getText() + "'";
        }
    }

    /**
     * Holder for the one-column layout used by the solution, history and queue rows. The header,
     * single panel and icon caption are filled by binding.
     */
    public class ViewHolderOneColumn extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mIconView;
        public final TextView mHeader;
        public final TextView mPanelLeft;
        public final TextView mTvIconText;
        public final ConstraintLayout mContainer;
        public final ConstraintLayout mMainLayout;
        public OverviewDetail mItem;

        public ViewHolderOneColumn(View view) {
            super(view);
            mView = view;
            mIconView = view.findViewById(R.id.ivIcon);
            mHeader = view.findViewById(R.id.tvHeader);
            mPanelLeft = view.findViewById(R.id.tvPanelLeft);
            mTvIconText = view.findViewById(R.id.tvIconText);
            mContainer = view.findViewById(R.id.containerLayout);
            mMainLayout = view.findViewById(R.id.mainLayout);
        }
    }

    /**
     * Holder for the equipment image row. It keeps only the ImageView that Picasso loads into and
     * the bound item for clicks.
     */
    public class ViewHolderImg extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImg;
        public OverviewDetail mItem;

        public ViewHolderImg(View view) {
            super(view);
            mView = view;
            mImg = view.findViewById(R.id.ivImage);
        }

        @Override
        public String toString() {
            // Returns only the base RecyclerView.ViewHolder description with nothing added.
            return super.toString();
        }
    }

}
