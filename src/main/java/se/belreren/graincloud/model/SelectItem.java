/*
 * One entry with a code, a name and a flag code. All three are strings with plain getters and
 * setters.
 */
package se.belreren.graincloud.model;

public class SelectItem {

    private String code;
    private String name;
    /**
     * Stored apart from code, so the two can differ.
     */
    private String flagCode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlagCode() {
        return flagCode;
    }

    public void setFlagCode(String flagCode) {
        this.flagCode = flagCode;
    }
}
