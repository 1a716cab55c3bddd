/*
 * Binds a list of Card objects to five row layouts in a RecyclerView, choosing the layout from
 * each card's type string. getItemViewType maps the type string to an int view type,
 * onCreateViewHolder inflates the matching layout, the ViewHolder looks up every view id any of
 * the layouts might hold, and onBindViewHolder fills only the views of the holder's own layout.
 * Taps on content, status and action rows hand the row's Card to the listener given at
 * construction, while checkbox taps go to LoadingsTab1Fragment.toggleSelected. The list is kept by
 * reference rather than copied, so the owner changes it and notifies the adapter.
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

/**
 * {@link RecyclerView.Adapter} that can display a {@link Card} and makes a call to the
 * specified {@link LoadingsTab1Fragment.OnListFragmentInteractionListener}.
 */
public class LoadingsTab1RecyclerViewAdapter extends RecyclerView.Adapter<LoadingsTab1RecyclerViewAdapter.ViewHolder> {

	/**
	 * Backing list; its size is the item count and its order is the row order.
	 */
	private final List<Card> mValues;
	/**
	 * May be null; every click handler checks it before calling.
	 */
	private final LoadingsTab1Fragment.OnListFragmentInteractionListener mListener;
	private static final String TAG = LoadingsTab1RecyclerViewAdapter.class.getSimpleName();

	/**
	 * View type ids; each one returned by getItemViewType has a case in both onCreateViewHolder
	 * and onBindViewHolder.
	 */
	private static final int HEADER_VIEW = 0;
	private static final int CONTENT_VIEW = 1;
	private static final int GRAPH_VIEW = 2;
	private static final int STATUS_VIEW = 3;
	private static final int ACTION_VIEW = 4;

	public LoadingsTab1RecyclerViewAdapter(List<Card> items, LoadingsTab1Fragment.OnListFragmentInteractionListener listener) {
		mValues = items;
		mListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every value getItemViewType can return has a case below, so layoutId always names a real
		// layout before inflating.
		int layoutId = 0;
		switch (viewType){
			case HEADER_VIEW:
				layoutId = R.layout.fragment_header;
				break;
			case CONTENT_VIEW:
				layoutId = R.layout.fragment_elvautoreports;
				break;
			case GRAPH_VIEW:
				layoutId = R.layout.fragment_graph;
				break;
			case STATUS_VIEW:
				layoutId = R.layout.fragment_status;
				break;
			case ACTION_VIEW:
				layoutId = R.layout.fragment_action;
				break;
		}
		// attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
		// only to supply layout params.
		View view = LayoutInflater.from(parent.getContext())
				.inflate(layoutId, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public int getItemViewType(int position) {
		// Types are matched by exact string and any unlisted value falls through to CONTENT_VIEW;
		// getType must not return null, since equals is called on it.
		Card loadingItem = mValues.get(position);
		if (loadingItem.getType().equals("GRAPH")){
			return GRAPH_VIEW;
		}else if (loadingItem.getType().equals("HEADER")){
			return HEADER_VIEW;
		}else if (loadingItem.getType().equals("STATUS")){
			return STATUS_VIEW;
		}else if (loadingItem.getType().equals(("ACTION"))){
			return ACTION_VIEW;
		}
		return CONTENT_VIEW;

	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final Card loadingItem = mValues.get(position);
		// The holder's view type was fixed from getItemViewType when it was created, so its
		// non-null view fields match the branch taken here.
		switch (holder.getItemViewType()){
			case CONTENT_VIEW:
				holder.mItem = loadingItem;
				// Rows are recycled, so both visibility and checked state are set on every bind;
				// otherwise a reused row would keep the state of the card it showed before.
				if (LoadingsTab1Fragment.getMultiSelect()) {
					holder.checkBox.setVisibility(View.VISIBLE);
				} else {
					holder.checkBox.setVisibility(View.GONE);
				}
				if (holder.mItem.isSelected()) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
				// The listener is replaced on each bind and reads holder.mItem at click time, so
				// it reports whichever card is bound now, with the checked state after the click
				// toggled it.
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LoadingsTab1Fragment.toggleSelected(((CheckBox) view).isChecked(), holder.mItem);
					}
				});

				// A crop of "-" shows the header string instead; getCrop must not be null here.
				if (!loadingItem.getCrop().equals("-")) {
					holder.header.setText(loadingItem.getCrop());
				} else {
					holder.header.setText(loadingItem.getHeaderStr());
				}
				if (loadingItem.getField() != null) {
					// With a field of "North" the label is "North · " followed by the time from
					// DateManager.getTimeIso; a null field leaves the time alone.
					holder.sublabelLeft.setText(loadingItem.getField() + " · " + DateManager.getTimeIso(loadingItem.getStarttime()));
				} else {
					holder.sublabelLeft.setText(DateManager.getTimeIso(loadingItem.getStarttime()));
				}
				holder.bottomRightText.setText(loadingItem.getWeight());
				holder.topRightText.setText(loadingItem.getWaterContent());

				// Only the exact value "AUTO" gets the auto icon; null or any other value gets the
				// manual icon.
				if (holder.mItem.getLoadingType() != null && holder.mItem.getLoadingType().equals("AUTO")) {
					holder.iconImageBottom.setImageResource(R.drawable.ic_auto);
				} else {
					holder.iconImageBottom.setImageResource(R.drawable.ic_manually);
				}
				// Header text is black only for status "DONE"; null or any other status makes it
				// green.
				if (loadingItem.getStatus() != null && loadingItem.getStatus().equals("DONE")) {
					holder.header.setTextColor(loadingItem.getContext().getResources().getColor(R.color.colorBlack));
				} else {
					holder.header.setTextColor(loadingItem.getContext().getResources().getColor(R.color.colorGreen));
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
			case HEADER_VIEW:
				// Header rows set no mItem and no click listener; a weight sum of 12.5 shows as
				// "12.5 t".
				holder.header.setAllCaps(false);
				holder.header.setText(loadingItem.getHeaderStr());
				holder.headerExtra.setText(loadingItem.getWeightSum() + " t");
				holder.headerExtra.setVisibility(View.VISIBLE);
				break;
			case STATUS_VIEW:
				holder.mItem = loadingItem;
				// The left status block is always hidden; the right one shows when either ELV
				// timestamp is present.
				holder.statusLeftLayout.setVisibility(View.GONE);
				if (holder.mItem.getELVPingTimestamp() != null || holder.mItem.getELVLastRun() != null){
					holder.statusRightLayout.setVisibility(View.VISIBLE);
					holder.mStatusIconRight.setColorFilter(HelperClass.decodeColor(holder.mItem.getELVColor()));
					// The icon depends on an exact match with this color string, so the stored
					// color must use the same spelling and case.
					if (holder.mItem.getELVColor().equals("#B31921")) {
						holder.mStatusIconRight.setImageResource(R.drawable.ic_wifi_offline);
					} else {
						holder.mStatusIconRight.setImageResource(R.drawable.ic_wifi);
					}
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
			case GRAPH_VIEW:
				holder.mItem = loadingItem;


				// The series and the emptiness check both use the list returned by getStatisctics.
				ArrayList<GraphData> measurements = holder.mItem.getStatisctics();
				Series series = new Series();
				series.setMeasurements(holder.mItem.getStatisctics());
				series.setName("loading_weight_per_day");
				series.setColor("0x3fa535ff");
				// The container is emptied before adding a chart so a recycled row does not stack
				// a second one; a null or empty list hides the container.
				if (measurements != null && measurements.size() > 0){
					holder.graphContainer.removeAllViews();
					holder.graphContainer.setVisibility(View.VISIBLE);
					holder.graphContainer.addView(GraphData.getChart(loadingItem.getContext(), series, ContextCompat.getColor(loadingItem.getContext(), R.color.colorGreen), "", "t"));
				}else {
					holder.graphContainer.setVisibility(View.GONE);
				}
				break;
			case ACTION_VIEW:
				holder.mItem = loadingItem;
				// A non-null type other than "AUTODETECT" shows the not-auto icon tinted primary,
				// "AUTODETECT" shows the settings icon tinted green, and null hides the icon.
				String defaultTransactionType = holder.mItem.getDefaultTransactionType();
				if (defaultTransactionType != null && !defaultTransactionType.equals("AUTODETECT")){
					holder.iconImage.setVisibility(View.VISIBLE);
					holder.iconImage.setImageResource(R.drawable.ic_not_auto);
					holder.iconImage.setColorFilter(ContextCompat.getColor(holder.mItem.getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
				} else if (defaultTransactionType != null) {
					holder.iconImage.setVisibility(View.VISIBLE);
					holder.iconImage.setImageResource(R.drawable.ic_settings);
					holder.iconImage.setColorFilter(ContextCompat.getColor(holder.mItem.getContext(), R.color.colorGreen), PorterDuff.Mode.SRC_IN);
				} else {
					holder.iconImage.setVisibility(View.GONE);
				}

				// Field, crop, variety and water content are joined, skipping empty parts: field
				// "A", crop "Wheat", variety "X", water "14" give "A · Wheat (X) · 14"; variety
				// alone gives "X" without parentheses.
				String mainText = "";

				String fieldName = "";
				if (loadingItem.getField() != null && (loadingItem.getField() == null || !loadingItem.getField().isEmpty())) {
					fieldName = loadingItem.getField();
				}
				if (fieldName.isEmpty()) {
					mainText = "";
				} else {
					mainText = fieldName;
				}

				String cropName = "";
				if (loadingItem.getCrop() != null && (loadingItem.getCrop() == null || !loadingItem.getCrop().isEmpty())) {
					cropName = loadingItem.getCrop();
				}
				if (!cropName.isEmpty()) {
					if (!mainText.isEmpty()){
						mainText = mainText + " · " + cropName;
					}else {
						mainText = cropName;
					}
				}
				String variety = "";
				if (loadingItem.getVariety() != null && (loadingItem.getVariety() == null || !loadingItem.getVariety().isEmpty())) {
					variety = loadingItem.getVariety();
				}
				if (!variety.isEmpty()) {
					if (!mainText.isEmpty()){
						mainText = mainText + " (" + variety + ")";
					}else {
						mainText = variety;
					}
				}
				String waterContent = "";
				if (loadingItem.getWaterContent() != null && (loadingItem.getWaterContent() != null)) {
					waterContent = waterContent + loadingItem.getWaterContent();
				}
				if (!waterContent.isEmpty()) {
					if (!mainText.isEmpty()){
						mainText = mainText + " · " + waterContent;
					}else {
						mainText = waterContent;
					}
				}
				holder.mainText.setText(mainText);
				// The button label is the translation looked up with the card's header string as
				// its key.
				holder.actionButton.setText(TranslationManager.getTranslation(loadingItem.getContext(), loadingItem.getHeaderStr()));
				// The edit button and the whole layout both report the same card to the listener.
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
		return mValues.size();
	}

	/**
	 * Holds lookups for the ids of all five layouts; ids missing from the inflated layout leave
	 * their fields null, and onBindViewHolder reads only those used by the holder's view type.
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
		 * Set on every bind except header rows; click handlers read it when tapped, not when
		 * bound.
		 */
		public Card mItem;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			iconImage = (ImageView) view.findViewById(R.id.iconImage);
			iconImageBottom = (ImageView) view.findViewById(R.id.iconImageBottom);
			header = (TextView) view.findViewById(R.id.header);
			sublabelLeft = (TextView) view.findViewById(R.id.sublabelLeft);
			topRightIcon = (ImageView) view.findViewById(R.id.topRightIcon);
			topRightText = (TextView) view.findViewById(R.id.topRightText);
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
