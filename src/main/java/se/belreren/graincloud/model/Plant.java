/*
 * Models a plant record: identity, type, status, connection and reporting data, plus its address,
 * reseller, users and capabilities. The static fillPlant builds one from a JSON object. As the
 * parse reaches them, it creates the nested Address and Reseller and the users list, filling them
 * only when their keys are present. getType can rewrite the stored type on read, so reading may
 * change the object.
 */
package se.belreren.graincloud.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.HelperClass;

public class Plant {
    public static final String TAG = Plant.class.getSimpleName();

    /**
     * These three fields are public as well as having accessors, so code can change them without
     * going through the setters.
     */
    public String id;
    public String name;
    public String type;

    private String description;
    private String status;
    private String lastConnect;
    private String reportingKey;
    private String languageCode;
    private String resellerName;
    private String currency;
    private ArrayList<Owner> users;
    private ArrayList<String> capabilities;
    private Reseller reseller;

    private Equipment plant;
    private Owner owner;
    private Address address;

    public ArrayList<String> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(ArrayList<String> capabilities) {
        this.capabilities = capabilities;
    }

    public String getResellerName() {
        return resellerName;
    }

    public void setResellerName(String resellerName) {
        this.resellerName = resellerName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLastConnect() {
        return lastConnect;
    }

    public void setLastConnect(String lastConnect) {
        this.lastConnect = lastConnect;
    }

    public String getReportingKey() {
        return reportingKey;
    }

    public void setReportingKey(String reportingKey) {
        this.reportingKey = reportingKey;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public ArrayList<Owner> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<Owner> users) {
        this.users = users;
    }

    public Reseller getReseller() {
        return reseller;
    }

    public void setReseller(Reseller rs) {
        reseller = rs;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        // A value that upper-cases to SPANNMÅL is overwritten in the field with "Grains", so later
        // reads return "Grains" until setType is called again. Null and any other value pass
        // through unchanged.
        if (type != null && type.toUpperCase().equals("SPANNMÅL")) {
            type = "Grains";
        }
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }

    public Equipment getPlant() {
        return plant;
    }

    public void setPlant(Equipment plant) {
        this.plant = plant;
    }

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Constructs a {@link Plant} based on incoming json.
     *
     * @param jsonPlant json describing the plant
     * @return the filled plant; a text field that the json lacks is ""
     */
    public static Plant fillPlant(JSONObject jsonPlant) {
        Plant mPlant = new Plant();

        try {
            mPlant.setId(jsonPlant.optString("id"));
            mPlant.setName(jsonPlant.optString("name"));
            mPlant.setDescription(jsonPlant.optString("description"));
            mPlant.setType(jsonPlant.optString("type"));
            mPlant.setStatus(jsonPlant.optString("status"));
            mPlant.setLastConnect(jsonPlant.optString("lastConnect"));
            mPlant.setReportingKey(jsonPlant.optString("reportingKey"));
            mPlant.setLanguageCode(jsonPlant.optString("languageCode"));
            // Reseller name and currency go through HelperClass.setNullableString rather than
            // optString, unlike the fields above.
            mPlant.setResellerName(HelperClass.setNullableString(jsonPlant, "resellerName"));
            mPlant.setCurrency(HelperClass.setNullableString(jsonPlant,"currency"));

            // An empty Address is stored even when the key is absent, so once parsing reaches this
            // point getAddress returns an object with unset fields rather than null.
            Address address = new Address();
            if (jsonPlant.has("address")) {
                // has is also true for a JSON null; getJSONObject then throws JSONException, which
                // ends the parse in the catch below.
                JSONObject addressJson = jsonPlant.getJSONObject("address");
                address.setId(addressJson.optString("id"));
                address.setStreet(addressJson.optString("street"));
                address.setStreet2(addressJson.optString("street2"));
                address.setZipcode(addressJson.optString("zipcode"));
                address.setCity(addressJson.optString("city"));
                address.setCountry(addressJson.optString("country"));
            }
            mPlant.setAddress(address);

            Reseller reseller = new Reseller();
            if (jsonPlant.has("reseller")) {
                JSONObject rsObj = jsonPlant.getJSONObject("reseller");
                reseller.setId(rsObj.optString("id"));
                reseller.setFullName(rsObj.optString("fullName"));
                reseller.setShortName(rsObj.optString("shortName"));
                reseller.setCity(rsObj.optString("city"));
                reseller.setCountry(rsObj.optString("country"));
            }
            mPlant.setReseller(reseller);

            // Each user object becomes an Owner, with the json keys fname and lname feeding
            // firstname and lastname. Without a users key the plant gets an empty list.
            ArrayList<Owner> listUser = new ArrayList<>();
            if (jsonPlant.has("users")) {
                JSONArray jsonUsers = jsonPlant.getJSONArray("users");
                for (int i = 0; i < jsonUsers.length(); i++) {
                    JSONObject user = jsonUsers.getJSONObject(i);
                    Owner owner = new Owner();

                    owner.setId(user.optString("id"));
                    owner.setTitle(user.optString("title"));
                    owner.setFirstname(user.optString("fname"));
                    owner.setLastname(user.optString("lname"));
                    owner.setEmail(user.optString("email"));
                    owner.setRole(user.optString("role"));
                    owner.setPersonRef(user.optString("personRef"));
                    owner.setResellerRef(user.optString("resellerRef"));
                    owner.setUsername(user.optString("username"));
                    owner.setStatus(user.optString("status"));

                    listUser.add(owner);
                }
            }
            mPlant.setUsers(listUser);

            // isNull is true both for a missing key and for a JSON null, so either case yields an
            // empty capabilities list; otherwise each array element is copied with getString.
            if (!jsonPlant.isNull("capabilities")) {
                JSONArray jsonCapabilities = jsonPlant.getJSONArray("capabilities");
                ArrayList<String> listCapabilities = new ArrayList<>();
                for (int i = 0; i < jsonCapabilities.length(); i++) {
                    listCapabilities.add(jsonCapabilities.getString(i));
                }
                mPlant.setCapabilities(listCapabilities);
            } else {
                mPlant.setCapabilities(new ArrayList<String>());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mPlant;
    }
}
