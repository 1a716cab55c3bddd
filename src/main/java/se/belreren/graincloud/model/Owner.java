/*
 * Collects the details of an owner account as strings: id, name parts, email, role, references,
 * username and status. There are only setters, so nothing can be read back through this class once
 * it is filled.
 */
package se.belreren.graincloud.model;

public class Owner {

    private String id;
    private String title;
    private String firstname;
    private String lastname;
    private String email;
    private String role;
    /**
     * Kept as a reference string; this class does not resolve it to another object.
     */
    private String personRef;
    /**
     * A plain string like personRef; it is not linked to a Reseller object here.
     */
    private String resellerRef;
    private String username;
    /**
     * Free text; no set of allowed values is checked.
     */
    private String status;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setPersonRef(String personRef) {
        this.personRef = personRef;
    }

    public void setResellerRef(String resellerRef) {
        this.resellerRef = resellerRef;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
