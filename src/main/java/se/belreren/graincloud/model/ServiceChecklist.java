/*
 * Holds one service checklist entry as three strings: the service, how often it is due, and a
 * description.
 */
package se.belreren.graincloud.model;

public class ServiceChecklist {

    private String service;
    /**
     * Free text; no unit or interval is parsed from it here.
     */
    private String frequence;
    private String description;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getFrequence() {
        return frequence;
    }

    public void setFrequence(String frequence) {
        this.frequence = frequence;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
