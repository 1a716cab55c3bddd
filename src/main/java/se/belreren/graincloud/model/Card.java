/*
 * Turns an ELV report JSON response into the ordered list of cards that a list screen shows. On a
 * full load, fillELVReportCards first builds a STATUS card from the top-level ELV fields, a GRAPH
 * card from DayStatistics, and ACTION cards from the first section that has an Action. On every
 * call it then builds HEADER and CONTENT cards from each section with Statistics. getSectionsCard
 * maps each JSON card object and returns null when the object cannot be read. A static header
 * memory, kept per transaction type, links consecutive calls so that a page continuing the
 * previous day does not repeat its header.
 */
package se.belreren.graincloud.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.DateManager;
import se.belreren.graincloud.HelperClass;

public class Card {

	private String id;
	private String headerStr, weight, waterContent, status, loadingType;
	private String starttime, ELVLastRun, ELVColor, ELVPingTimestamp;
	private ArrayList<GraphData> statisctics;
	private String icon;
	private boolean isSelected;
    /**
     * Working header for the call in progress. It is loaded from lastHeaders at the start of each
     * fillELVReportCards call and written back at the end.
     */
    private static String lastHeader = "";
    /**
     * Last added section header per transaction type, shared by every Card and every call.
     */
    private static final HashMap<String, String> lastHeaders = new HashMap<String, String>();
	private String transactionType, DefaultTransactionType;
	private String type;
	private ExtraInfo extraInfo;
	private String field;
	private String crop;
	private String variety, cropId, fieldId;
	/**
	 * Set only on HEADER cards, from the section's Statistics WeightSum.
	 */
	private double weightSum;
	private Content header;
	ArrayList<Content> content;
	private Context context;

	public String getELVLastRun() {
		return ELVLastRun;
	}

	public void setELVLastRun(String eLVLastRun) {
		ELVLastRun = eLVLastRun;
	}

	public String getELVColor() {
		return ELVColor;
	}

	public void setELVColor(String eLVColor) {
		ELVColor = eLVColor;
	}

	public String getELVPingTimestamp() {
		return ELVPingTimestamp;
	}

	public void setELVPingTimestamp(String eLVPingTimestamp) {
		ELVPingTimestamp = eLVPingTimestamp;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getDefaultTransactionType() {
		return DefaultTransactionType;
	}

	public void setDefaultTransactionType(String defaultTransactionType) {
		DefaultTransactionType = defaultTransactionType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ExtraInfo getExraInfo() {
		return extraInfo;
	}

	public void setExraInfo(ExtraInfo extraInfo) {
		this.extraInfo = extraInfo;
	}

	public ArrayList<Content> getContent() {
		return content;
	}

	public void setContent(ArrayList<Content> content) {
		this.content = content;
	}

	public Content getHeader() {
		return header;
	}

	public void setHeader(Content header) {
		this.header = header;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHeaderStr() {
		return headerStr;
	}

	public void setHeaderStr(String headerStr) {
		this.headerStr = headerStr;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getWeight() {
		return HelperClass.removeStrNulls(weight);
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getWaterContent() {
		return HelperClass.removeStrNulls(waterContent);
	}

	public void setWaterContent(String waterContent) {
		this.waterContent = waterContent;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLoadingType() {
		return loadingType;
	}

	public void setLoadingType(String loadingType) {
		this.loadingType = loadingType;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public double getWeightSum() {
		return weightSum;
	}

	public void setWeightSum(double weightSum) {
		this.weightSum = weightSum;
	}

	public ArrayList<GraphData> getStatisctics() {
		return statisctics;
	}

	public void setStatisctics(ArrayList<GraphData> statisctics) {
		this.statisctics = statisctics;
	}

	public String getCrop() {
		return HelperClass.removeStrNulls(crop);
	}

	public void setCrop(String crop) {
		this.crop = crop;
	}

	public String getVariety() {
		return HelperClass.removeStrNulls(variety);
	}

	public void setVariety(String variety) {
		this.variety = variety;
	}

	public String getField() {
		return HelperClass.removeStrNulls(field);
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getCropId() {
		return cropId;
	}

	public void setCropId(String cropId) {
		this.cropId = cropId;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	/**
	 * onlyLatestSection false means a fresh load: the status, graph and action cards are added and
	 * the header memory is cleared. true means a further page, which keeps the remembered header.
	 * A null response returns an empty list. A JSONException keeps the cards built so far.
	 */
	public static ArrayList<Card> fillELVReportCards(String response,
			Context context, boolean onlyLatestSection, String transactionType) {
		ArrayList<Card> cards = new ArrayList<Card>();
		// each tab (transaction type) pages on from the day its own list ended in
		lastHeader = lastHeaders.containsKey(transactionType) ? lastHeaders.get(transactionType) : "";

		if (response != null) {
			ArrayList<GraphData> graphDataList = null;
			try {

				String sectionHeader = "";
				JSONObject pObj = new JSONObject(response);

				JSONArray sections = pObj.getJSONArray("Sections");

				if (!onlyLatestSection) {
					Card elvStatus = null;
					elvStatus = new Card();
					// Each ELV field is set only when its key exists, so a missing key leaves that
					// value null.
					if (pObj.has("ELVPingTimestamp")) {
						elvStatus.setELVPingTimestamp(HelperClass
								.setNullableString(pObj, "ELVPingTimestamp"));
					}
					if (pObj.has("ELVLastRun")) {
						elvStatus.setELVLastRun(HelperClass.setNullableString(
								pObj, "ELVLastRun"));
					}
					if (pObj.has("ELVColor")) {
						elvStatus.setELVColor(HelperClass.setNullableString(
								pObj, "ELVColor"));
					}

					elvStatus.setType("STATUS");
					elvStatus.setContext(context);
					cards.add(elvStatus);
					// Clearing here lets the first Statistics section below emit its header even
					// if the previous load ended on the same day.
					lastHeader = "";
					JSONArray days = null;
					days = pObj.getJSONArray("DayStatistics");

					Card graphCard = new Card();
					graphDataList = new ArrayList<GraphData>();
					for (int i = 0; i < days.length(); i++) {
						JSONObject day = days.getJSONObject(i);
						GraphData data = new GraphData();
						// Days without a WeightSum are plotted as -1.
						data.setValue((float) day.optDouble("WeightSum", -1));
						data.setDateString(day.getString("Date"));
						data.setFormattedString(DateManager.getShortDay(data
								.getDateString()));
						graphDataList.add(data);
					}
					graphCard.setStatisctics(graphDataList);
					graphCard.setContext(context);
					graphCard.setType("GRAPH");
					cards.add(graphCard);
					if (sections.length() > 0) {
						// Only the first section with an Action key is used; the break after it
						// skips any later ones.
						for (int i = 0; i < sections.length(); i++) {
							JSONObject sectionsObj = sections.getJSONObject(i);
							if (sectionsObj.has("Action") == true) {
								JSONArray actionObj = sectionsObj
										.getJSONArray("Action");
								JSONObject action = null;
								// Only the first action is read. With an empty Action array the
								// cards are still added, but their type stays null because
								// getSectionsCard never sets one.
								if (actionObj.length() > 0) {
									action = actionObj.getJSONObject(0);
								}
								JSONArray cardsArray = sectionsObj
										.getJSONArray("Cards");
								for (int j = 0; j < cardsArray.length(); j++) {
									JSONObject cardObj = cardsArray
											.getJSONObject(j);
									Card dataCard = getSectionsCard(
											cardObj,
											context);
									if (dataCard == null) {
										continue;
									}

									if (action != null) {
										dataCard.setType("ACTION");
										dataCard.setHeaderStr(action
												.getString("Name"));
										dataCard.setTransactionType(transactionType);
										if (cardObj
												.has("DefaultTransactionType")) {
											dataCard.setDefaultTransactionType(cardObj
													.getString("DefaultTransactionType"));
										}
										if (action.has("Status")) {
											dataCard.setStatus(action
													.getString("Status"));
										}
									}
									cards.add(dataCard);
								}
								break;
							}
						}
					}
				}
				for (int i = 0; i < sections.length(); i++) {
					JSONObject section = sections.getJSONObject(i);

					JSONArray cardsArray;
					// Sections without Statistics add nothing in this loop.
					if (section.has("Statistics") == true) {
						ArrayList<Card> tmpCards = new ArrayList<Card>();
						sectionHeader = section.getString("Header");
						JSONObject statistics = section
								.getJSONObject("Statistics");
						double weightSum = 0;
						if (statistics != null) {
							weightSum = statistics.optDouble("WeightSum", -1);
						}
						int headerRows = 0;
						// Headers are compared before upper-casing, so the remembered value is the
						// raw section header. Example: page one ends in section "Monday" and the
						// next paging call opens with "Monday". No HEADER card is made, headerRows
						// stays 0, and the cards join the Monday group. A following "Sunday"
						// section gets a header again.
						if (!lastHeader.equals(sectionHeader)) {
							Card dataCard = new Card();
							dataCard.setId("");
							dataCard.setType("HEADER");
							dataCard.setWeightSum(weightSum);
							if (weightSum > 0) {
								dataCard.setHeaderStr(sectionHeader.toUpperCase());
							} else {
								dataCard.setHeaderStr(sectionHeader.toUpperCase());
							}

							tmpCards.add(dataCard);
							headerRows = 1;
						}
						cardsArray = section.getJSONArray("Cards");
						for (int j = 0; j < cardsArray.length(); j++) {
							JSONObject cardObj = cardsArray.getJSONObject(j);
							Card dataCard = getSectionsCard(
									cardObj, context);
							if (dataCard == null) {
								continue;
							}
							dataCard.setTransactionType(transactionType);

							dataCard.setType("CONTENT");
							tmpCards.add(dataCard);
						}
						// With a header card present, headerRows is 1, so a section whose cards
						// all failed to parse, or that has none, is dropped whole. Such a section
						// leaves lastHeader unchanged.
						if (tmpCards.size() > headerRows) {
							cards.addAll(tmpCards);
							// a paging page that goes on with the day the list ended in shows no second header
							lastHeader = sectionHeader;
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Stored even when the response was null or parsing threw. The next page then compares
		// against the last header actually added, or against an empty value after a full load that
		// added none.
		lastHeaders.put(transactionType, lastHeader);
		return cards;
	}

	/**
	 * Id, Header and Starttime are read with getString, so a card missing any of them returns null
	 * and the callers skip it. The other keys go through HelperClass.setNullableString. CropId,
	 * FieldId, Crop, Variety and Field are read only when present and stay null otherwise. Type
	 * and transaction type are left for the caller to set.
	 */
	private static Card getSectionsCard( JSONObject cardObj, Context context) {
		Card dataCard = new Card();
		try {
			dataCard.setId(cardObj.getString("Id"));
			dataCard.setHeaderStr(cardObj.getString("Header"));
			dataCard.setStarttime(cardObj.getString("Starttime"));
			dataCard.setWeight(HelperClass.setNullableString(cardObj, "Weight"));
			dataCard.setWaterContent(HelperClass.setNullableString(cardObj,
					"WaterContent"));
			dataCard.setStatus(HelperClass
					.setNullableString(cardObj, "Status"));
			dataCard.setLoadingType(HelperClass.setNullableString(cardObj,
					"LoadingType"));
			if (cardObj.has("CropId")) {
				dataCard.setCropId(HelperClass.setNullableString(cardObj,
						"CropId"));
			}
			if (cardObj.has("FieldId")) {
				dataCard.setFieldId(HelperClass.setNullableString(cardObj,
						"FieldId"));
			}
			if (cardObj.has("Crop")) {
				dataCard.setCrop(HelperClass.setNullableString(cardObj, "Crop"));
			}
			if (cardObj.has("Variety")) {
				dataCard.setVariety(HelperClass.setNullableString(cardObj,
						"Variety"));
			}
			if (cardObj.has("Field")) {
				dataCard.setField(HelperClass
						.setNullableString(cardObj, "Field"));
			}
			dataCard.setContext(context);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return dataCard;

	}
}
