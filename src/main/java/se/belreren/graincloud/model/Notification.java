/*
 * Holds one notification setting: a code, a local string, a numeric value and an on/off flag.
 */
package se.belreren.graincloud.model;

public class Notification {

    private String code;
    private String local;
    /**
     * Defaults to 0 until it is set.
     */
    private long value;
    /**
     * Defaults to false, so a setting that was never set reads as off.
     */
    private boolean notify;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    /**
     * Named get rather than is, so callers must use getNotify.
     */
    public boolean getNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }
}
