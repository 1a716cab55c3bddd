/*
 * Holds one storage-history row whose getters normalise values on read rather than on write.
 * Signature, Field, Crop and Species pass through HelperClass.removeStrNullsReturnEmptyString, and
 * StorageDate through DateManager.getDateIso. The setters store raw text, and each read formats it
 * again.
 */
package se.belreren.graincloud.model;

import se.belreren.graincloud.DateManager;
import se.belreren.graincloud.HelperClass;

public class IntakeHistory {

    private String Signature;
    private String StorageDate;
    private String ContainerRef;
    private String Field;
    private String Crop;
    private String Species;
    /**
     * A boxed Double, so it is null when no volume was set, and unboxing it into a double then
     * throws.
     */
    private Double Volume;

    public String getSignature() {
        return HelperClass.removeStrNullsReturnEmptyString(Signature);
    }
    public void setSignature(String signature) {
        Signature = signature;
    }

    public String getStorageDate() {
        return DateManager.getDateIso(StorageDate);
    }
    public void setStorageDate(String storageDate) {
        StorageDate = storageDate;
    }

    /**
     * Returned as stored, with none of the normalising the neighbouring string getters apply.
     */
    public String getContainerRef() {
        return ContainerRef;
    }
    public void setContainerRef(String containerRef) {
        ContainerRef = containerRef;
    }

    public String getField() {
        return HelperClass.removeStrNullsReturnEmptyString(Field);
    }

    public void setField(String field) {
        Field = field;
    }

    public String getCrop() {
        return HelperClass.removeStrNullsReturnEmptyString(Crop);
    }

    public void setCrop(String crop) {
        Crop = crop;
    }

    public String getSpecies() {
        return HelperClass.removeStrNullsReturnEmptyString(Species);
    }

    public void setSpecies(String species) {
        Species = species;
    }

    public Double getVolume() {
        return Volume;
    }

    public void setVolume(Double volume) {
        Volume = volume;
    }


}
