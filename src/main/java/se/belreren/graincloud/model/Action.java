/*
 * Plain holder for an action's type and name, read and written only through its getters and
 * setters.
 */
package se.belreren.graincloud.model;

public class Action {

    private String Type;
    private String Name;






 public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

 public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }









}
