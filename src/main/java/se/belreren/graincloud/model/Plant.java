package se.belreren.graincloud.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.HelperClass;

public class Plant {
    public static final String TAG = Plant.class.getSimpleName();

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
     * @return the filled plant
     */
    public static Plant fillPlant(JSONObject jsonPlant) {
        Plant mPlant = new Plant();

        try {
            mPlant.setId(jsonPlant.getString("id"));
            mPlant.setName(jsonPlant.getString("name"));
            mPlant.setDescription(jsonPlant.getString("description"));
            mPlant.setType(jsonPlant.getString("type"));
            mPlant.setStatus(jsonPlant.getString("status"));
            mPlant.setLastConnect(jsonPlant.getString("lastConnect"));
            mPlant.setReportingKey(jsonPlant.getString("reportingKey"));
            mPlant.setLanguageCode(jsonPlant.getString("languageCode"));
            mPlant.setResellerName(HelperClass.setNullableString(jsonPlant, "resellerName"));
            mPlant.setCurrency(HelperClass.setNullableString(jsonPlant,"currency"));

            Address address = new Address();
            if (jsonPlant.has("address")) {
                JSONObject addressJson = jsonPlant.getJSONObject("address");
                address.setId(addressJson.getString("id"));
                address.setStreet(addressJson.getString("street"));
                address.setStreet2(addressJson.getString("street2"));
                address.setZipcode(addressJson.getString("zipcode"));
                address.setCity(addressJson.getString("city"));
                address.setCountry(addressJson.getString("country"));
            }
            mPlant.setAddress(address);

            Reseller reseller = new Reseller();
            if (jsonPlant.has("reseller")) {
                JSONObject rsObj = jsonPlant.getJSONObject("reseller");
                reseller.setId(rsObj.getString("id"));
                reseller.setFullName(rsObj.getString("fullName"));
                reseller.setShortName(rsObj.getString("shortName"));
                reseller.setCity(rsObj.getString("city"));
                reseller.setCountry(rsObj.getString("country"));
            }
            mPlant.setReseller(reseller);

            ArrayList<Owner> listUser = new ArrayList<>();
            if (jsonPlant.has("users")) {
                JSONArray jsonUsers = jsonPlant.getJSONArray("users");
                for (int i = 0; i < jsonUsers.length(); i++) {
                    JSONObject user = jsonUsers.getJSONObject(i);
                    Owner owner = new Owner();

                    owner.setId(user.getString("id"));
                    owner.setTitle(user.getString("title"));
                    owner.setFirstname(user.getString("fname"));
                    owner.setLastname(user.getString("lname"));
                    owner.setEmail(user.getString("email"));
                    owner.setRole(user.getString("role"));
                    owner.setPersonRef(user.getString("personRef"));
                    owner.setResellerRef(user.getString("resellerRef"));
                    owner.setUsername(user.getString("username"));
                    owner.setStatus(user.getString("status"));

                    listUser.add(owner);
                }
            }
            mPlant.setUsers(listUser);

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
