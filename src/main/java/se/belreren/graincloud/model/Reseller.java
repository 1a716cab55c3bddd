/*
 * Holds a reseller's id, full and short names, city and country. Only the two names have getters;
 * the id, city and country are write-only here.
 */
package se.belreren.graincloud.model;

public class Reseller {

    private String id;
    private String fullName;
    /**
     * Has its own getter and is set apart from fullName, so either name can be shown.
     */
    private String shortName;
    private String city;
    private String country;

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
