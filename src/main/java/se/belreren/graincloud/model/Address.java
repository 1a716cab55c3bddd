/*
 * Holds a postal address as plain strings, each set separately. The id and second street line can
 * be written but have no getter here, so only street, zipcode, city and country can be read back.
 */
package se.belreren.graincloud.model;

public class Address {

    /**
     * Write-only in this class.
     */
    private String id;
    private String street;
    /**
     * Write-only in this class; no getter exists for it.
     */
    private String street2;
    private String zipcode;
    private String city;
    private String country;

    public void setId(String id) {
        this.id = id;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
