/*
 * Holds one crop's facility-wide totals and its list of bin overviews, and turns them into styled
 * text panels for display. Call setCtx before any panel method, because every panel looks up its
 * labels through TranslationManager with that context. Each panel method builds two parallel
 * lists: translated labels, and formatted values at matching positions. It then hands both lists
 * to SpannableManager.addAndStyleText. The two total panels read the crop's own weight and volume.
 * The two bin panels read the BinOverview at a given index of bins.
 */
package se.belreren.graincloud.model;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;

import java.util.ArrayList;

import se.belreren.graincloud.DateManager;
import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.SpannableManager;
import se.belreren.graincloud.TranslationManager;

public class CropDetail
{
    /**
     * Used only for translation lookups in the panel methods, so it stays null until setCtx is
     * called.
     */
    private Context ctx;

    public String owner;
    public String crop;
    public String species;
    public String quality;
    public String variety;
    public String season;
    public Double volume; // total volume facility
    public Double weight; // total weight facility
    public ArrayList<BinOverview> bins;
    private final float smaller = 0.8f;
    private final int gray = Color.GRAY;

    public CropDetail()
    {
    }

    public void setCtx(Context ctx)
    {
        this.ctx = ctx;
    }

    public Context getCtx()
    {
        return ctx;
    }

    /**
     * The text getters pass their field through HelperClass.checkEmptyString, while the public
     * fields and the setters hold the raw value.
     */
    public String getOwner()
    {
        return HelperClass.checkEmptyString(owner);
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public String getCrop()
    {
        return HelperClass.checkEmptyString(crop);
    }

    public void setCrop(String crop)
    {
        this.crop = crop;
    }

    public String getSpecies()
    {
        return HelperClass.checkEmptyString(species);
    }

    public void setSpecies(String species)
    {
        this.species = species;
    }

    public String getQuality()
    {
        return HelperClass.checkEmptyString(quality);
    }

    public void setQuality(String quality)
    {
        this.quality = quality;
    }

    public String getVariety() { return HelperClass.checkEmptyString(variety); }
    public void setVariety(String variety) { this.variety = variety; }

    public String getSeason() { return HelperClass.checkEmptyString(season); }
    public void setSeason(String season) { this.season = season; }


    /**
     * Volume and weight are boxed Doubles and are returned as stored, so they may be null if never
     * set.
     */
    public Double getVolume()
    {
        return volume;
    }
    public void setVolume(Double volume)
    {
        this.volume = volume;
    }

    public Double getWeight()
    {
        return weight;
    }
    public void setWeight(Double weight)
    {
        this.weight = weight;
    }

    public ArrayList<BinOverview> getBins()
    {
        return bins;
    }

    public void setBins(ArrayList<BinOverview> bins)
    {
        this.bins = bins;
    }


    /**
     * One-row panel that pairs the translated total-weight label with the weight formatted by
     * HelperClass.getWeightOneDecimal.
     */
    public Spannable panelCropTotalLeft()
    {
        ArrayList<String> strArr = new ArrayList<String>();
        ArrayList<String> valArr = new ArrayList<String>();

        // Weight
        String dispWeight;
        dispWeight = HelperClass.getWeightOneDecimal(getWeight());
        strArr.add(TranslationManager.getTranslation(ctx, "detailheader_storage_total_weight"));
        valArr.add(dispWeight);

        return SpannableManager.addAndStyleText(strArr, valArr);

    }


    public Spannable panelCropTotalRight()
    {
        ArrayList<String> strArr = new ArrayList<String>();
        ArrayList<String> valArr = new ArrayList<String>();

        // Volume
        String dispVolume;
        // The comparison unboxes volume, so it must be set before this call. A volume of 12.5
        // shows as "12.5 m3", and zero or below shows as "-".
        if (getVolume() > 0)
            dispVolume = getVolume() + " m3";
        else
            dispVolume = "-";
        strArr.add(TranslationManager.getTranslation(ctx, "detailheader_storage_total_volume"));
        valArr.add(dispVolume);

        return SpannableManager.addAndStyleText(strArr, valArr);

    }


    /**
     * The index must lie within bins. Builds three rows for that bin: weight, volume weight and
     * ISO storage date.
     */
    public Spannable panelCropBinLeft(int index)
    {
        BinOverview bin = getBins().get(index);

        ArrayList<String> strArr = new ArrayList<String>();
        ArrayList<String> valArr = new ArrayList<String>();

        // Weight
        String dispWeight = HelperClass.getWeightOneDecimal(bin.getWeight());
        strArr.add(TranslationManager.getTranslation(ctx, "detailheader_weight"));
        valArr.add(dispWeight);


        // Volume weight
        String dispVolumeWeight = "-";
        // The value stays "-" unless the volume weight is positive. For example, 750 appears as
        // 750 followed by " kg/m3".
        if (bin.getVolumeWeight()>0)
            dispVolumeWeight = bin.getVolumeWeight() + " kg/m3";
        strArr.add(TranslationManager.getTranslation(ctx, "detailheader_volumeweight"));
        valArr.add(dispVolumeWeight);

        // Storage date
        String dispStorageDate = DateManager.getDateIso(bin.getStorageDate());
        strArr.add(TranslationManager.getTranslation(ctx, "detailheader_storagedate"));
        valArr.add(dispStorageDate);

        return SpannableManager.addAndStyleText(strArr, valArr);

    }


    /**
     * Builds three rows for the bin at index: raw species text, share of the facility total, and
     * volume. Zero or negative numbers show as "-".
     */
    public Spannable panelCropBinRight(int index)
    {
        BinOverview bin = getBins().get(index);

        ArrayList<String> strArr = new ArrayList<String>();
        ArrayList<String> valArr = new ArrayList<String>();

        // Species
        strArr.add(TranslationManager.getTranslation(ctx, "detailheader_species"));
        valArr.add(bin.getSpecies());

        // Storage percentage
        String dispStorPer;
        // A share of 25 appears as "25 %". A share of 0 shows "-" instead of "0 %".
        if (bin.getPercentageOfTotal() > 0)
            dispStorPer = bin.getPercentageOfTotal() + " %";
        else
            dispStorPer = "-";
        strArr.add(TranslationManager.getTranslation(ctx, "detailheader_storage_part_of_total"));
        valArr.add(dispStorPer);

        // Volume
        String dispVolume;
        if (bin.getVolume() > 0)
            dispVolume = bin.getVolume() + " m3";
        else
            dispVolume = "-";
        strArr.add(TranslationManager.getTranslation(ctx, "detailheader_volume"));
        valArr.add(dispVolume);

        return SpannableManager.addAndStyleText(strArr, valArr);
    }

}
