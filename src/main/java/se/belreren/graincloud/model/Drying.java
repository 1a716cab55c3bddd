/*
 * Holds one drying run parsed from a JSON object and turns its values into styled text panels for
 * a detail screen. The static fillDrying reads the flat keys, the optional TEMPERATURE, WATER,
 * WEIGHT and CROP sub-objects and the two queue arrays, then stores the Context last. Each panel
 * method fills two index-aligned lists, one of translated upper-case headers and one of values,
 * and hands them to SpannableManager.addAndStyleText. The panel methods read translations through
 * the stored Context, so they rely on setCtx having run, as fillDrying does before it returns.
 */
package se.belreren.graincloud.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.DateManager;
import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.SpannableManager;
import se.belreren.graincloud.TranslationManager;

public class Drying {
	/**
	 * Context used for every TranslationManager lookup in the panel methods; fillDrying sets it
	 * after parsing, and no panel method works without it.
	 */
	private Context ctx;
	private String id;
	private String subLabel;
	private String dryer;
	private String dryingType;
	private String status;
	/**
	 * The four *_s values hold the raw cooling and drying times read from the "_s" JSON keys,
	 * while the matching *Label fields below hold the "_label" keys; the panels display only the
	 * labels.
	 */
	private String coolingTimeCurr;
	private String coolingTimeRem;
	private String dryingTimeCurr;
	private String dryingTimeRem;
	private String fillDrainModeAutomatic;
	private String repetitionsRem;
	private String initialWetAirTemp;
	private String wetAirTemp;
	private String hotAirTemp;
	private String dryingWaterRem;
	/**
	 * Numeric readings are kept as strings exactly as setNullableString returned them, and units
	 * are appended only at display time by the panel methods.
	 */
	private String waterCurrPercent;
	private String wetAirHumidityPercent;
	private String inMoistActualPercent;
	private String outMoistActualPercent;
	private String outMoistTargetPercent;
	private String initialWeight;
	private String finalWeight;
	private String weightCurr;
	private String crop;
	private String species;
	private String field;
	private String loadingDate;
	/**
	 * Presence flags set by fillDrying from whether each sub-object or queue array was found; the
	 * panel methods here never read them, they check the individual fields instead.
	 */
	private boolean hasTemperature;
	private boolean hasWater;
	private boolean hasWeight;
	private boolean hasCrop;
	private boolean hasQueueFilling;
	private boolean hasQueueDraining;

	/**
	 * Display labels for the times, read from the "_label" JSON keys and shown as-is in the
	 * general panels.
	 */
	private String coolingTimeCurrLabel;
	private String coolingTimeRemLabel;
	private String dryingTimeCurrLabel;
	private String dryingTimeRemLabel;

	private String statusLabel;
	private String start;
	private String stop;
	private String timeSince;

	/**
	 * statusType steers panelDryingGeneralRight: the value "DONE" picks the time-since-end header.
	 */
	private String statusType;
	private String processType;

	/**
	 * Stay null unless fillDrying finds a non-empty array, so callers must expect null rather than
	 * an empty list.
	 */
	private ArrayList<Queue> queueFilling;
	private ArrayList<Queue> queueDraining;

	public String getCoolingTimeCurrLabel() {
		// Unlike most getters here, this one returns the raw field without passing it through
		// checkEmptyString.
		return coolingTimeCurrLabel;
	}

	public void setCoolingTimeCurrLabel(String coolingTimeCurrLabel) {
		this.coolingTimeCurrLabel = coolingTimeCurrLabel;
	}

	public String getCoolingTimeRemLabel() {
		return HelperClass.checkEmptyString(coolingTimeRemLabel);
	}

	public void setCoolingTimeRemLabel(String coolingTimeRemLabel) {
		this.coolingTimeRemLabel = coolingTimeRemLabel;
	}

	public String getDryingTimeCurrLabel() {
		return HelperClass.checkEmptyString(dryingTimeCurrLabel);
	}

	public void setDryingTimeCurrLabel(String dryingTimeCurrLabel) {
		// This setter runs the value through checkEmptyString on the way in, and the getter runs
		// it through again on the way out.
		this.dryingTimeCurrLabel = HelperClass.checkEmptyString(dryingTimeCurrLabel);
	}

	public String getDryingTimeRemLabel() {
		return HelperClass.checkEmptyString(dryingTimeRemLabel);
	}

	public void setDryingTimeRemLabel(String dryingTimeRemLabel) {
		this.dryingTimeRemLabel = dryingTimeRemLabel;
	}

	public String getStatusLabel() {
		return statusLabel;
	}

	public void setStatusLabel(String statusLabel) {
		this.statusLabel = statusLabel;
	}

	public boolean hasQueueFilling() {
		return hasQueueFilling;
	}

	public void setHasQueueFilling(boolean hasQueueFilling) {
		this.hasQueueFilling = hasQueueFilling;
	}

	public boolean hasQueueDraining() {
		return hasQueueDraining;
	}

	public void setHasQueueDraining(boolean hasQueueDraining) {
		this.hasQueueDraining = hasQueueDraining;
	}

	public boolean hasTemperature() {
		return hasTemperature;
	}

	public void setHasTemperature(boolean hasTemperature) {
		this.hasTemperature = hasTemperature;
	}

	public boolean hasWater() {
		return hasWater;
	}

	public void setHasWater(boolean hasWater) {
		this.hasWater = hasWater;
	}

	public boolean hasWeight() {
		return hasWeight;
	}

	public void setHasWeight(boolean hasWeight) {
		this.hasWeight = hasWeight;
	}

	public boolean hasCrop() {
		return hasCrop;
	}

	public void setHasCrop(boolean hasCrop) {
		this.hasCrop = hasCrop;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getStop() {
		return stop;
	}

	public void setStop(String stop) {
		this.stop = stop;
	}

	public String getTimeSince() {
		return HelperClass.checkEmptyString(timeSince);
	}

	public void setTimeSince(String timeSince) {
		this.timeSince = timeSince;
	}

	public String getStatusType() {
		return statusType;
	}

	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	public String getProcessType() {
		return HelperClass.checkEmptyString(processType);
	}

	public void setProcessType(String processType) {
		this.processType = processType;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDryer() {
		return HelperClass.checkEmptyString(dryer);
	}

	public void setDryer(String dryer) {
		this.dryer = dryer;
	}

	public String getSubLabel() {
		return HelperClass.checkEmptyString(subLabel);
	}

	public void setSubLabel(String subLabel) {
		this.subLabel = subLabel;
	}

	public String getDryingType() {
		return HelperClass.checkEmptyString(dryingType);
	}

	public void setDryingType(String dryingType) {
		this.dryingType = dryingType;
	}

	public String getStatus() {
		return HelperClass.checkEmptyString(status);
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCoolingTimeCurr() {
		return coolingTimeCurr;
	}

	public void setCoolingTimeCurr(String coolingTimeCurr) {
		this.coolingTimeCurr = coolingTimeCurr;
	}

	public String getCoolingTimeRem() {
		return coolingTimeRem;
	}

	public void setCoolingTimeRem(String coolingTimeRem) {
		this.coolingTimeRem = coolingTimeRem;
	}

	public String getDryingTimeCurr() {
		return dryingTimeCurr;
	}

	public void setDryingTimeCurr(String dryingTimeCurr) {
		this.dryingTimeCurr = dryingTimeCurr;
	}

	public String getDryingTimeRem() {
		return dryingTimeRem;
	}

	public void setDryingTimeRem(String dryingTimeRem) {
		this.dryingTimeRem = dryingTimeRem;
	}

	public String getFillDrainModeAutomatic() {
		return HelperClass.checkEmptyString(fillDrainModeAutomatic);
	}

	public void setFillDrainModeAutomatic(String fillDrainModeAutomatic) {
		this.fillDrainModeAutomatic = fillDrainModeAutomatic;
	}

	public String getRepetitionsRem() {
		return HelperClass.checkEmptyString(repetitionsRem);
	}

	public void setRepetitionsRem(String repetitionsRem) {
		this.repetitionsRem = repetitionsRem;
	}

	public String getInitialWetAirTemp() {
		return HelperClass.checkEmptyString(initialWetAirTemp);
	}

	public void setInitialWetAirTemp(String initialWetAirTemp) {
		this.initialWetAirTemp = initialWetAirTemp;
	}

	public String getWetAirTemp() {
		return HelperClass.checkEmptyString(wetAirTemp);
	}

	public void setWetAirTemp(String wetAirTemp) {
		this.wetAirTemp = wetAirTemp;
	}

	public String getHotAirTemp() {
		return HelperClass.checkEmptyString(hotAirTemp);
	}

	public void setHotAirTemp(String hotAirTemp) {
		this.hotAirTemp = hotAirTemp;
	}

	public String getDryingWaterRem() {
		return HelperClass.checkEmptyString(dryingWaterRem);
	}

	public void setDryingWaterRem(String dryingWaterRem) {
		this.dryingWaterRem = dryingWaterRem;
	}

	public String getWaterCurrPercent() {
		return HelperClass.checkEmptyString(waterCurrPercent);
	}

	public void setWaterCurrPercent(String waterCurrPercent) {
		this.waterCurrPercent = waterCurrPercent;
	}

	public String getWetAirHumidityPercent() {
		return HelperClass.checkEmptyString(wetAirHumidityPercent);
	}

	public void setWetAirHumidityPercent(String wetAirHumidityPercent) {
		this.wetAirHumidityPercent = wetAirHumidityPercent;
	}

	public String getInMoistActualPercent() {
		return HelperClass.checkEmptyString(inMoistActualPercent);
	}

	public void setInMoistActualPercent(String inMoistActualPercent) {
		this.inMoistActualPercent = inMoistActualPercent;
	}

	public String getOutMoistActualPercent() {
		return HelperClass.checkEmptyString(outMoistActualPercent);
	}

	public void setOutMoistActualPercent(String outMoistActualPercent) {
		this.outMoistActualPercent = outMoistActualPercent;
	}

	public String getOutMoistTargetPercent() {
		return HelperClass.checkEmptyString(outMoistTargetPercent);
	}

	public void setOutMoistTargetPercent(String outMoistTargetPercent) {
		this.outMoistTargetPercent = outMoistTargetPercent;
	}

	public String getInitialWeight() {
		return HelperClass.checkEmptyString(initialWeight);
	}

	public void setInitialWeight(String initialWeight) {
		this.initialWeight = initialWeight;
	}

	public String getFinalWeight() {
		return HelperClass.checkEmptyString(finalWeight);
	}

	public void setFinalWeight(String finalWeight) {
		this.finalWeight = finalWeight;
	}

	public String getWeightCurr() {
		return HelperClass.checkEmptyString(weightCurr);
	}

	public void setWeightCurr(String weightCurr) {
		this.weightCurr = weightCurr;
	}

	public String getCrop() {
		return HelperClass.checkEmptyString(crop);
	}

	public void setCrop(String crop) {
		this.crop = crop;
	}

	public String getSpecies() {
		return HelperClass.checkEmptyString(species);
	}

	public void setSpecies(String species) {
		this.species = species;
	}

	public String getField() {
		return HelperClass.checkEmptyString(field);
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getLoadingDate() {
		return HelperClass.checkEmptyString(loadingDate);
	}

	public void setLoadingDate(String loadingDate) {
		this.loadingDate = loadingDate;
	}

	public ArrayList<Queue> getQueueFilling() {
		return queueFilling;
	}

	public void setQueueFilling(ArrayList<Queue> queueFilling) {
		this.queueFilling = queueFilling;
	}

	public ArrayList<Queue> getQueueDraining() {
		return queueDraining;
	}

	public void setQueueDraining(ArrayList<Queue> queueDraining) {
		this.queueDraining = queueDraining;
	}

	/**
	 * Builds the left half of the general panel: each row is added only when its getter returns
	 * non-null, and the order of the checks is the order of the rows. Headers and values are
	 * appended in pairs, so index i of header always labels index i of sub; adding to one list
	 * without the other would shift every later row.
	 */
	public Spannable panelDryingGeneralLeft() {
		ArrayList<String> header = new ArrayList<>();
		ArrayList<String> sub = new ArrayList<>();

		if (getStatusLabel() != null) {
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_status").toUpperCase());
			sub.add(getStatusLabel());
		}
		if (getStart() != null) {
			header.add(TranslationManager.getTranslation(ctx, "detailheader_start").toUpperCase());
			// The start value is stored as received and only formatted here through
			// DateManager.getTimeIso.
			sub.add(DateManager.getTimeIso(getStart()));
		}
		if (getDryingType() != null) {
			header.add(TranslationManager.getTranslation(ctx, "detailheader_drying_type").toUpperCase());
			sub.add(getDryingType());
		}
		if (getCoolingTimeCurrLabel() != null) {
			header.add(TranslationManager.getTranslation(ctx, "detailheader_current_cooling_time").toUpperCase());
			sub.add(getCoolingTimeCurrLabel());
		}
		if (getDryingTimeCurrLabel() != null) {
			header.add(TranslationManager.getTranslation(ctx, "detailheader_current_drying_time").toUpperCase());
			sub.add(getDryingTimeCurrLabel());
		}
		// The automatic fill/drain mode value is shown under the repetition header.
		if (getFillDrainModeAutomatic() != null) {
			header.add(TranslationManager.getTranslation(ctx, "detailheader_repetition").toUpperCase());
			sub.add(getFillDrainModeAutomatic());
		}
		return SpannableManager.addAndStyleText(header, sub);
	}

	/**
	 * Builds the right half of the general panel with the same paired-list pattern, covering
	 * elapsed time, stop time, remaining cooling and drying time and remaining repetitions.
	 */
	public Spannable panelDryingGeneralRight() {
		ArrayList<String> header = new ArrayList<>();
		ArrayList<String> sub = new ArrayList<>();

		if (getTimeSince() != null) {
			// A null statusType fails this equals check, so anything other than exactly "DONE"
			// gets the time-since-start header.
			if ("DONE".equals(getStatusType())) {
				header.add(TranslationManager.getTranslation(this.ctx, "detailheader_time_since_end").toUpperCase());
			} else {
				header.add(TranslationManager.getTranslation(this.ctx, "detailheader_time_since_start").toUpperCase());
			}
			sub.add(getTimeSince());
		}
		if (getStop() != null) {
			header.add(TranslationManager.getTranslation(ctx, "detailheader_stop").toUpperCase());
			// Like start, the stop value is formatted only at display time through getTimeIso.
			sub.add(DateManager.getTimeIso(getStop()));
		}
		if (getCoolingTimeRemLabel() != null) {
			header.add(TranslationManager.getTranslation(ctx, "detailheader_cooling_time_left").toUpperCase());
			sub.add(getCoolingTimeRemLabel());
		}
		if (getDryingTimeRemLabel() != null) {
			header.add(TranslationManager.getTranslation(ctx, "detailheader_drying_time_left").toUpperCase());
			sub.add(getDryingTimeRemLabel());
		}
		if (getRepetitionsRem() != null) {
			header.add(TranslationManager.getTranslation(ctx, "detailheader_repetitions_left").toUpperCase());
			sub.add(getRepetitionsRem());
		}


		return SpannableManager.addAndStyleText(header, sub);
	}

	/**
	 * Converts a count of seconds, given as text, into a duration string. Integer division runs
	 * first, so Math.round has nothing to round: 3725 seconds gives min 62, and both 62 and the
	 * original 3725 are passed to DateManager.parseIntoHoursAndMinutes. Zero or negative input
	 * yields "0 m". A null or non-numeric argument makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private String getDurationStr(String sec) {
		String str = "";
		int second = Integer.parseInt(sec);
		if (second > 0) {
			int min = Math.round(second / 60);
			str = DateManager.parseIntoHoursAndMinutes(min, Integer.parseInt(sec));
		} else {
			str = "0 m";
		}
		return str;
	}

	/**
	 * The weight panel tests the raw fields for null but formats the checkEmptyString result, so a
	 * row appears whenever the JSON supplied the key. A value of "-" is shown bare, while any
	 * other value gets " kg", for example "1200" becomes "1200 kg".
	 */
	public Spannable panelDryingWeightLeft() {
		ArrayList<String> header = new ArrayList<>();
		ArrayList<String> sub = new ArrayList<>();

		if (weightCurr != null) {
			String weightCurrTmp = getWeightCurr();

			if (!weightCurrTmp.equals("-")) {
				weightCurrTmp += " kg";
			}
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_current_weight").toUpperCase());
			sub.add(weightCurrTmp);
		}
		if (initialWeight != null) {
			String initialWeightTmp = getInitialWeight();

			if (!initialWeightTmp.equals("-")) {
				initialWeightTmp += " kg";
			}
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_start_weight").toUpperCase());
			sub.add(initialWeightTmp);
		}
		return SpannableManager.addAndStyleText(header, sub);
	}

	/**
	 * Shows only the final weight, with the same "-" check and " kg" suffix as the left weight
	 * panel.
	 */
	public Spannable panelDryingWeightRight() {
		ArrayList<String> header = new ArrayList<>();
		ArrayList<String> sub = new ArrayList<>();

		if (finalWeight != null) {
			String finalWeightTmp = getFinalWeight();

			if (!finalWeightTmp.equals("-")) {
				finalWeightTmp += " kg";
			}
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_final_weight").toUpperCase());
			sub.add(finalWeightTmp);
		}
		return SpannableManager.addAndStyleText(header, sub);
	}

	/**
	 * Temperature rows follow the weight pattern with a " °C" suffix: current wet-air temperature
	 * first, then the initial one.
	 */
	public Spannable panelDryingTemperatureLeft() {
		ArrayList<String> header = new ArrayList<>();
		ArrayList<String> sub = new ArrayList<>();

		if (wetAirTemp != null) {
			String wetAirTempTmp = getWetAirTemp();

			if (!wetAirTempTmp.equals("-")) {
                wetAirTempTmp += " °C";
			}
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_current_temp").toUpperCase());
			sub.add(wetAirTempTmp);
		}
		if (initialWetAirTemp != null) {
			String initialWetAirTempTmp = getInitialWetAirTemp();

			if (!initialWetAirTempTmp.equals("-")) {
                initialWetAirTempTmp += " °C";
			}
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_start_temperature").toUpperCase());
			sub.add(initialWetAirTempTmp);
		}
		return SpannableManager.addAndStyleText(header, sub);
	}

	/**
	 * Only the hot-air temperature appears on the right temperature panel, with the same suffix
	 * rule.
	 */
	public Spannable panelDryingTemperatureRight() {
		ArrayList<String> header = new ArrayList<>();
		ArrayList<String> sub = new ArrayList<>();

		if (hotAirTemp != null) {
			String hotAirTempTmp = getHotAirTemp();

			if (!hotAirTempTmp.equals("-")) {
                hotAirTempTmp += " °C";
			}
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_current_hot_air_temperature").toUpperCase());
			sub.add(hotAirTempTmp);
		}
		return SpannableManager.addAndStyleText(header, sub);
	}

	/**
	 * Water rows use a " %" suffix unless the value is "-". They cover the current water content
	 * and the actual inbound and outbound moisture.
	 */
	public Spannable panelDryingWaterLeft() {
		ArrayList<String> header = new ArrayList<>();
		ArrayList<String> sub = new ArrayList<>();

		if (waterCurrPercent != null) {
			String waterCurrPercentTmp = getWaterCurrPercent();

			if (!waterCurrPercentTmp.equals("-")) {
				waterCurrPercentTmp += " %";
			}
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_current_water_content").toUpperCase());
			sub.add(waterCurrPercentTmp);
		}
		if (inMoistActualPercent != null) {
			String inMoistActualPercentTmp = getInMoistActualPercent();

			if (!inMoistActualPercentTmp.equals("-")) {
				inMoistActualPercentTmp += " %";
			}
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_in_moist_actual_percent").toUpperCase());
			sub.add(inMoistActualPercentTmp);
		}
		if (outMoistActualPercent != null) {
			String outMoistActualPercentTmp = getOutMoistActualPercent();

			if (!outMoistActualPercentTmp.equals("-")) {
				outMoistActualPercentTmp += " %";
			}
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_out_moist_actual_percent").toUpperCase());
			sub.add(outMoistActualPercentTmp);
		}
		return SpannableManager.addAndStyleText(header, sub);
	}

	/**
	 * The right water panel shows remaining drying water, wet-air humidity and the outbound
	 * moisture target, each suffixed with " %" unless the value is "-".
	 */
	public Spannable panelDryingWaterRight() {
		ArrayList<String> header = new ArrayList<>();
		ArrayList<String> sub = new ArrayList<>();

		if (dryingWaterRem != null) {
			String dryingWaterRemTmp = getDryingWaterRem();

			if (!dryingWaterRemTmp.equals("-")) {
				dryingWaterRemTmp += " %";
			}
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_drying_left").toUpperCase());
			sub.add(dryingWaterRemTmp);
		}

		if (wetAirHumidityPercent != null) {
			String wetAirHumidityPercentTmp = getWetAirHumidityPercent();

			if (!wetAirHumidityPercentTmp.equals("-")) {
				wetAirHumidityPercentTmp += " %";
			}
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_current_humidity").toUpperCase());
			sub.add(wetAirHumidityPercentTmp);
		}
		if (outMoistTargetPercent != null) {
			String outMoistTargetPercentTmp = getOutMoistTargetPercent();

			if (!outMoistTargetPercentTmp.equals("-")) {
				outMoistTargetPercentTmp += " %";
			}
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_out_moist_target_percent").toUpperCase());
			sub.add(outMoistTargetPercentTmp);
		}
		return SpannableManager.addAndStyleText(header, sub);
	}

	/**
	 * Crop values are shown with no unit. Rows depend on the raw crop and field values, which stay
	 * null when the CROP object was absent or null.
	 */
	public Spannable panelDryingCropLeft() {
		ArrayList<String> header = new ArrayList<>();
		ArrayList<String> sub = new ArrayList<>();

		if (crop != null) {
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_crop").toUpperCase());
			sub.add(getCrop());
		}
		if (field != null) {
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_field").toUpperCase());
			sub.add(getField());
		}
		return SpannableManager.addAndStyleText(header, sub);
	}

	public Spannable panelDryingCropRight() {
		ArrayList<String> header = new ArrayList<>();
		ArrayList<String> sub = new ArrayList<>();

		if (species != null) {
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_species").toUpperCase());
			sub.add(getSpecies());
		}
		if (loadingDate != null) {
			header.add(TranslationManager.getTranslation(this.ctx, "detailheader_storagedate").toUpperCase());
			// The loading date is formatted with DateManager.getDateIso, a date-only format,
			// unlike the time format used for start and stop.
			sub.add(DateManager.getDateIso(getLoadingDate()));
		}
		return SpannableManager.addAndStyleText(header, sub);
	}

	/**
	 * Returns just the translated, upper-cased section title; the queue rows come from
	 * panelQueueFilling.
	 */
	public Spannable panelQueueFillingHeader() {
		String queueFilling = TranslationManager.getTranslation(this.ctx, "detailheader_queue_filling").toUpperCase();
		return new SpannableString(queueFilling);
	}

	/**
	 * Returns an empty SpannableString when no filling queue was parsed, which is also the case
	 * when the JSON array was empty, so callers always get a non-null Spannable.
	 */
	public Spannable panelQueueFilling() {
		Spannable SQueue = new SpannableString("");

		if (getQueueFilling() != null) {
			SQueue = SpannableManager.addQueueStyleText(getQueueFilling());
		}
		return SQueue;
	}

	public Spannable panelQueueDrainingHeader() {
		String queueDraining = TranslationManager.getTranslation(this.ctx, "detailheader_queue_draining").toUpperCase();
		return new SpannableString(queueDraining);
	}

	/**
	 * Mirrors panelQueueFilling for the draining queue, including the empty result when the list
	 * is null.
	 */
	public Spannable panelQueueDraining() {
		Spannable SQueue = new SpannableString("");

		if (getQueueDraining() != null) {
			SQueue = SpannableManager.addQueueStyleText(getQueueDraining());
		}
		return SQueue;
	}

	/**
	 * Builds a Drying from one JSON object. All parsing sits in one try block, so the first
	 * JSONException stops it and every later field keeps its default, null or false, while the
	 * partly filled object is still returned.
	 */
	public static Drying fillDrying(JSONObject object, Context applicationContext) {
		Drying drying = new Drying();
		JSONArray queue;
		JSONObject jsonQueue;
		JSONObject jsonSub;
		Queue queueItem;

		try {
			// These flat keys are read without a has() check. Their handling of a missing key
			// rests entirely on HelperClass.setNullableString.
			drying.setId(HelperClass.setNullableString(object, "id"));
			drying.setSubLabel(HelperClass.setNullableString(object, "sublabel"));
			drying.setDryer(HelperClass.setNullableString(object, "dryer"));
			drying.setDryingType(HelperClass.setNullableString(object, "drying_type"));
			drying.setStatus(HelperClass.setNullableString(object, "Status"));
			drying.setCoolingTimeCurr(HelperClass.setNullableString(object, "CoolingTimeCurr_s"));
			drying.setCoolingTimeCurrLabel(HelperClass.setNullableString(object, "CoolingTimeCurr_label"));
			drying.setCoolingTimeRem(HelperClass.setNullableString(object, "CoolingTimeRem_s"));
			drying.setCoolingTimeRemLabel(HelperClass.setNullableString(object, "CoolingTimeRem_label"));
			drying.setDryingTimeCurr(HelperClass.setNullableString(object, "DryingTimeCurr_s"));
			drying.setDryingTimeCurrLabel(HelperClass.setNullableString(object, "DryingTimeCurr_label"));
			drying.setDryingTimeRem(HelperClass.setNullableString(object, "DryingTimeRem_s"));
			drying.setDryingTimeRemLabel(HelperClass.setNullableString(object, "DryingTimeRem_label"));
			drying.setFillDrainModeAutomatic(HelperClass.setNullableString(object, "FillDrainModeAutomatic"));
			drying.setRepetitionsRem(HelperClass.setNullableString(object, "RepetitionsRem"));

			// Optional keys are read only when present, so an absent key leaves the field null and
			// hides the matching panel row.
			if (object.has("status_type")) {
				drying.setStatusType(HelperClass.setNullableString(object, "status_type"));
			}
			if (object.has("status_label")) {
				drying.setStatusLabel(HelperClass.setNullableString(object, "status_label"));
			}
			if (object.has("process_type")) {
				drying.setProcessType(HelperClass.setNullableString(object, "process_type"));
			}
			if (object.has("time_since")) {
				drying.setTimeSince(HelperClass.setNullableString(object, "time_since"));
			}
			if (object.has("start")) {
				drying.setStart(HelperClass.setNullableString(object, "start"));
			}
			if (object.has("stop")) {
				drying.setStop(HelperClass.setNullableString(object, "stop"));
			}

			// A sub-object is read only when the key exists and is not JSON null; the flag records
			// which branch ran.
			if (object.has("TEMPERATURE") && !object.isNull("TEMPERATURE")) {
				jsonSub = object.getJSONObject("TEMPERATURE");
				drying.setInitialWetAirTemp(HelperClass.setNullableString(jsonSub, "InitialWetAirTemp_C"));
				drying.setWetAirTemp(HelperClass.setNullableString(jsonSub, "WetAirTemp_C"));
				drying.setHotAirTemp(HelperClass.setNullableString(jsonSub, "HotAirTemp_C"));
				drying.setHasTemperature(true);
			} else {
				drying.setHasTemperature(false);
			}

			if (object.has("WATER") && !object.isNull("WATER")) {
				jsonSub = object.getJSONObject("WATER");
				drying.setDryingWaterRem(HelperClass.setNullableString(jsonSub, "DryingWaterRem"));
				drying.setWaterCurrPercent(HelperClass.setNullableString(jsonSub, "WaterCurr_percent"));
				drying.setWetAirHumidityPercent(HelperClass.setNullableString(jsonSub, "WetAirHumidity_percent"));
				drying.setInMoistActualPercent(HelperClass.setNullableString(jsonSub, "InMoistActual_percent"));
				drying.setOutMoistActualPercent(HelperClass.setNullableString(jsonSub, "OutMoistActual_percent"));
				drying.setOutMoistTargetPercent(HelperClass.setNullableString(jsonSub, "OutMoistTarget_percent"));
				drying.setHasWater(true);
			} else {
				drying.setHasWater(false);
			}

			if (object.has("WEIGHT") && !object.isNull("WEIGHT")) {
				jsonSub = object.getJSONObject("WEIGHT");
				drying.setInitialWeight(HelperClass.setNullableString(jsonSub, "InitialWeight_kg"));
				drying.setFinalWeight(HelperClass.setNullableString(jsonSub, "FinalWeight_kg"));
				drying.setWeightCurr(HelperClass.setNullableString(jsonSub, "WeightCurr_kg"));
				drying.setHasWeight(true);
			} else {
				drying.setHasWeight(false);
			}

			// CROP is tested differently from the other sub-objects. getString throws
			// JSONException when the key is missing, which skips the crop and both queues. A JSON
			// null comes back as the text "null" and takes the else branch.
			if (!object.getString("CROP").equals("null")) {
				jsonSub = object.getJSONObject("CROP");
				drying.setCrop(HelperClass.setNullableString(jsonSub, "crop"));
				drying.setSpecies(HelperClass.setNullableString(jsonSub, "species"));
				drying.setField(HelperClass.setNullableString(jsonSub, "field"));
				drying.setLoadingDate(HelperClass.setNullableString(jsonSub, "loading_date"));
				drying.setHasCrop(true);
			} else {
				drying.setHasCrop(false);
			}

			// getJSONArray throws when the key is missing or its value is not an array, so
			// reaching the null check means a real array was found. An empty array leaves the list
			// null and the flag false.
			queue = object.getJSONArray("QUEUE_FILLING");

			ArrayList<Queue> queueFilling;
			if (queue != null && queue.length() > 0) {
				queueFilling = new ArrayList<>();

				// Each element becomes a Queue with the same six keys, kept in array order.
				for (int i = 0; i < queue.length(); i++) {
					jsonQueue = (JSONObject) queue.get(i);
					queueItem = new Queue();
					queueItem.setPosition(HelperClass.setNullableString(jsonQueue, "position"));
					queueItem.setBinName(HelperClass.setNullableString(jsonQueue, "bin_name"));
					queueItem.setCrop(HelperClass.setNullableString(jsonQueue, "crop"));
					queueItem.setVolume(HelperClass.setNullableString(jsonQueue, "volume"));
					queueItem.setAmountPercent(HelperClass.setNullableString(jsonQueue, "amount_percent"));
					queueItem.setStatus(HelperClass.setNullableString(jsonQueue, "status"));
					queueFilling.add(queueItem);
				}
				drying.setHasQueueFilling(true);
				drying.setQueueFilling(queueFilling);
			} else {
				drying.setHasQueueFilling(false);
			}

			// The draining queue is parsed exactly like the filling queue, but it is reached only
			// if every earlier step succeeded.
			queue = object.getJSONArray("QUEUE_DRAINING");

			ArrayList<Queue> queueDraining;
			if (queue != null && queue.length() > 0) {
				queueDraining = new ArrayList<>();

				for (int i = 0; i < queue.length(); i++) {
					jsonQueue = (JSONObject) queue.get(i);
					queueItem = new Queue();
					queueItem.setPosition(HelperClass.setNullableString(jsonQueue, "position"));
					queueItem.setBinName(HelperClass.setNullableString(jsonQueue, "bin_name"));
					queueItem.setCrop(HelperClass.setNullableString(jsonQueue, "crop"));
					queueItem.setVolume(HelperClass.setNullableString(jsonQueue, "volume"));
					queueItem.setAmountPercent(HelperClass.setNullableString(jsonQueue, "amount_percent"));
					queueItem.setStatus(HelperClass.setNullableString(jsonQueue, "status"));
					queueDraining.add(queueItem);
				}
				drying.setHasQueueDraining(true);
				drying.setQueueDraining(queueDraining);
			} else {
				drying.setHasQueueDraining(false);
			}

		} catch (JSONException e) {
			// The exception is only logged, and the caller cannot tell a partial parse from a full
			// one.
			e.printStackTrace();
		}
		// The Context is set outside the try, so even a partly parsed object can build its
		// translated panels.
		drying.setCtx(applicationContext);
		return drying;
	}
}
