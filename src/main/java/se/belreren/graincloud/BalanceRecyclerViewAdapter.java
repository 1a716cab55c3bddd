/*
 * Feeds a RecyclerView from a list of Balance items. Position 0 is drawn as a header with two
 * radio buttons, and each later position is drawn as a card with a title, two subtitle texts and a
 * chart. getItemViewType picks the row kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. The header buttons read and write a dried-only flag held statically
 * in BalanceFragment. For a card, the first series' type chooses a bar, line or pie chart, and a
 * negative value in that series switches the texts to an accent color and shows a warning.
 */
package se.belreren.graincloud;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.components.LimitLine;

import java.util.ArrayList;
import java.util.List;

import se.belreren.graincloud.model.Balance;
import se.belreren.graincloud.model.GraphData;
import se.belreren.graincloud.model.Series;

public class BalanceRecyclerViewAdapter extends RecyclerView.Adapter<BalanceRecyclerViewAdapter.ViewHolder>{

    /**
     * Held as given, not copied. Index 0 is bound as the header, so its Balance supplies only the
     * context for translations.
     */
    private final List<Balance> mValues;
    private static final int SWITCH_VIEW = 0;
    private static final int CARD_VIEW = 1;

    public BalanceRecyclerViewAdapter(List<Balance> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	// Stays 0 only for a view type other than the two constants, which getItemViewType never
    	// returns.
    	int layoutRes = 0;
	    switch (viewType) {
		    case SWITCH_VIEW: layoutRes = R.layout.fragment_header2; break;
		    case CARD_VIEW: layoutRes = R.layout.fragment_facilitydetail; break;
	    }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final int itemToBind = position;
        final Balance balance = mValues.get(itemToBind);
        holder.mItem = mValues.get(position);
        switch (holder.getItemViewType()) {
	        case SWITCH_VIEW: {
				// The header ignores its Balance's title and series and uses only the context to
				// look up the button labels.
				holder.rbDried.setText(TranslationManager.getTranslation(balance.getContext(), "balance_dried"));
				holder.rbNotDried.setText(TranslationManager.getTranslation(balance.getContext(), "balance_not_dried"));
				// Checked states come from the static flag, so rebinding a recycled header
				// restores the current choice.
				holder.rbDried.setChecked(BalanceFragment.getDriedOnly());
				holder.rbNotDried.setChecked(!BalanceFragment.getDriedOnly());
				// The flag is set only when the button ends up checked. Clicking the already
				// checked button writes the same value again.
				holder.rbDried.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						boolean checked = ((RadioButton) view).isChecked();
						if (checked) {
							Log.e("RB", "DRIED CHECKED");
							BalanceFragment.setDriedOnly(true);
						}
					}
				});
				holder.rbNotDried.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						boolean checked = ((RadioButton) view).isChecked();
						if (checked) {
							Log.e("RB", "NOT DRIED CHECKED");
							BalanceFragment.setDriedOnly(false);
						}
					}
				});
				break;
	        }
            case CARD_VIEW: {
				// All-caps is turned off on the view, and the uppercase form is put into the text
				// itself.
				if (balance.getTitle() != null) {
					holder.mTitle.setAllCaps(false);
					holder.mTitle.setText(balance.getTitle().toUpperCase());
					holder.mTitle.setVisibility(View.VISIBLE);
				} else {
					holder.mTitle.setVisibility(View.GONE);
				}
				// Cards never show the icon. It is still used below as a source of a Context.
				holder.mIcon.setVisibility(View.GONE);
				if (balance.getSubtitle() != null && !balance.getSubtitle().isEmpty()) {
					holder.mTvIconText.setText(balance.getSubtitle());
					holder.mTvIconText.setVisibility(View.VISIBLE);
				} else {
					holder.mTvIconText.setVisibility(View.GONE);
				}
				if (balance.getSubtitle2() != null && !balance.getSubtitle2().isEmpty()) {
					holder.mTvIconTextRight.setText(balance.getSubtitle2());
					holder.mTvIconTextRight.setVisibility(View.VISIBLE);
				} else {
					holder.mTvIconTextRight.setVisibility(View.GONE);
				}
				// Both panels are reset because holders are recycled. Only the negative-balance
				// warning turns the right panel back on.
				holder.mTvPanelLeft.setVisibility(View.GONE);
				holder.mTvPanelRight.setVisibility(View.GONE);
				if (balance.getSeries() != null && balance.getSeries().size() > 0) {
					// Clears the chart added by this holder's previous binding before a new one is
					// added.
					holder.mChartView.removeAllViews();
					holder.mChartView.setVisibility(View.VISIBLE);
					if (balance.getSeries() != null && balance.getSeries().size() > 0) {
						// Only the first series is checked. For example, measurements -3 and 5
						// give true.
						boolean hasNegativeBalance = checkForNegativeBalance(balance.getSeries().get(0).getMeasurements());
						if (hasNegativeBalance) {
							holder.mTvPanelRight.setVisibility(View.VISIBLE);
							holder.mTvPanelRight.setText(TranslationManager.getTranslation(balance.getContext(), "warning_negative_balance"));
							holder.mTvPanelRight.setTextColor(ContextCompat.getColor(balance.getContext(), R.color.colorDarkAccent));
							holder.mTvIconText.setTextColor(ContextCompat.getColor(balance.getContext(), R.color.colorDarkAccent));
							holder.mTvIconTextRight.setTextColor(ContextCompat.getColor(balance.getContext(), R.color.colorDarkAccent));
						} else {
							holder.mTvPanelRight.setVisibility(View.GONE);
							// The black color is set here so a recycled holder doesn't keep the
							// accent color from an earlier negative item.
							holder.mTvIconText.setTextColor(ContextCompat.getColor(balance.getContext(), R.color.colorBlack));
							holder.mTvIconTextRight.setTextColor(ContextCompat.getColor(balance.getContext(), R.color.colorBlack));
						}
						String graphType = balance.getSeries().get(0).getType();
						// The first series' type must be non-null. "bar" adds a bar chart of the
						// first series' measurements with "t" as the last argument.
						if (graphType.equals("bar")) {
							holder.mChartView.addView(GraphData.getBarChartNames(balance.getContext(), balance.getSeries().get(0).getMeasurements(), "t"));
						} else if (graphType.equals("line-square")) {
							// Line and pie charts fix the container height at 200 dp, converted to
							// pixels for the device.
							ViewGroup.LayoutParams layoutParams;
							layoutParams = holder.mChartView.getLayoutParams();
							int heightInPx = HelperClass.dpToPx(holder.mIcon.getContext(), 200);
							layoutParams.height = heightInPx;
							holder.mChartView.setLayoutParams(layoutParams);
							ArrayList<Series> lineChartData = balance.getSeries();
							ArrayList<LimitLine> lineChartData2 = new ArrayList<>();
							// Unlike the other branches, this passes every series, an empty
							// limit-line list and the unit.
							holder.mChartView.addView(GraphData.getLineChart(balance.getContext(), lineChartData, lineChartData2, balance.getUnit(), true, 6, "SHORTDAY"));
						} else {
							// Any other type falls to a pie chart. It is skipped only when the
							// series has a negative value and at most one measurement. A lone -5
							// hides the chart and both subtitles, leaving the title and warning.
							// Measurements -5 and 10 still draw the pie with the warning.
							if (!hasNegativeBalance || balance.getSeries().get(0).getMeasurements().size() > 1) {
								holder.mTvIconTextRight.setVisibility(View.VISIBLE);
								holder.mTvIconText.setVisibility(View.VISIBLE);
								ViewGroup.LayoutParams layoutParams;
								layoutParams = holder.mChartView.getLayoutParams();
								int heightInPx = HelperClass.dpToPx(holder.mIcon.getContext(), 200);
								layoutParams.height = heightInPx;
								holder.mChartView.setLayoutParams(layoutParams);
								holder.mChartView.addView(GraphData.getPieChart(holder.mIcon.getContext(), balance.getSeries().get(0).getMeasurements(), balance.getSeries().get(0).getName()));
							} else {
								holder.mTvIconText.setVisibility(View.GONE);
								holder.mTvIconTextRight.setVisibility(View.GONE);
								holder.mChartView.setVisibility(View.GONE);
							}
						}
					}
				} else {
					// A card with a null or empty series list shows no chart area.
					holder.mChartView.setVisibility(View.GONE);
				}
				break;
	        }
        }
    }

	/**
	 * Checks if negative values exist in an array of values
	 * @param values Array of values
	 * @return True if negative values are found, else false.
	 */
    private boolean checkForNegativeBalance(ArrayList<GraphData> values) {
		// Returns at the first value below zero. Zero does not count, and an empty list gives
		// false.
		for (int i = 0; i < values.size(); i++) {
			if (values.get(i).getValue() < 0) {
				return true;
			}
		}
		return false;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the header, so every other position gets the card layout.
        return (position == 0) ? SWITCH_VIEW : CARD_VIEW;
    }

    /**
     * One holder class serves both layouts and looks up every id. Ids missing from the inflated
     * layout leave their fields null, so each bind branch touches only the views of its own
     * layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        /**
         * Set on each bind so the holder knows which Balance it currently shows.
         */
        public Balance mItem;
        public final ImageView mIcon;
        public final TextView mTitle;
        public final TextView mSectionButton;
        public final TextView mTvIconText;
        public final TextView mTvIconTextRight;
        public final FrameLayout mChartView;
        public final ConstraintLayout mMainLayout;
        public final TextView mTvPanelLeft;
        public final TextView mTvPanelRight;
        /**
         * These header-only views are looked up but never bound by this adapter.
         */
        public final Switch drySwitch;
        public final TextView header;
        public final TextView subheader;
		public final RadioGroup rbGroup;
		public final RadioButton rbDried;
		public final RadioButton rbNotDried;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTvPanelLeft = (TextView) view.findViewById(R.id.tvPanelLeft);
            mTvPanelRight = (TextView) view.findViewById(R.id.tvPanelRight);
            mIcon = (ImageView) view.findViewById(R.id.ivIcon);
            mChartView = (FrameLayout) view.findViewById(R.id.graphContainer);
            mTitle = (TextView) view.findViewById(R.id.tvHeader);
            mSectionButton = (TextView) view.findViewById(R.id.section_button);
            mMainLayout = (ConstraintLayout) view.findViewById(R.id.mainLayout);
            mTvIconText = (TextView) view.findViewById(R.id.tvIconText);
            mTvIconTextRight = (TextView) view.findViewById(R.id.tvIconTextRight);
            drySwitch = (Switch) view.findViewById(R.id.drySwitch);
            header = (TextView) view.findViewById(R.id.header);
            subheader = (TextView) view.findViewById(R.id.subheader);
			rbGroup = (RadioGroup) view.findViewById(R.id.rbGroup);
			rbDried = (RadioButton) view.findViewById(R.id.rbDried);
			rbNotDried = (RadioButton) view.findViewById(R.id.rbNotDried);
        }

    }
}
