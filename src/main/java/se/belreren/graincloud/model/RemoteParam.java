/*
 * RemoteParam holds one parameter of a Remote: its id and name, the value it currently holds
 * (ValuePLC), a pending value with its update time, and display names for both values.
 * Remote.fillRemote fills it from seven JSON keys. Only getName changes the stored value on the
 * way out, by passing it through HelperClass.removeStrNulls; every other getter returns its field
 * as stored.
 */
package se.belreren.graincloud.model;

import se.belreren.graincloud.HelperClass;

public class RemoteParam {

	private String Id;
	private String Name;
	private String ValuePLC;
	private String ValueUpdatingTo;
	private String ValueUpdatedUTC;
	
	/**
	 * Remote.getTransportInfo shows this name for the source and destination params, and omits a
	 * param whose name here is null.
	 */
	private String ValuePLCFriendlyName;
	private String ValueUpdatingToFriendlyName;
		
	
	public String getValuePLCFriendlyName() {
		return ValuePLCFriendlyName;
	}

	public void setValuePLCFriendlyName(String valuePLCFriendlyName) {
		this.ValuePLCFriendlyName = valuePLCFriendlyName;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		this.Id = id;
	}

	/**
	 * Unlike the other getters, this one returns the stored Name after HelperClass.removeStrNulls,
	 * so it may differ from what setName was given.
	 */
	public String getName() {

		return HelperClass.removeStrNulls(Name);
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getValuePLC() {
		return ValuePLC;
	}

	public void setValuePLC(String valuePLC) {
		this.ValuePLC = valuePLC;
	}

	public String getValueUpdatingTo() {
		return ValueUpdatingTo;
	}

	public void setValueUpdatingTo(String valueUpdatingTo) {
		this.ValueUpdatingTo = valueUpdatingTo;
	}
	
	public String getValueUpdatedUTC() {
		return ValueUpdatedUTC;
	}

	public void setValueUpdatedUTC(String valueUpdatedUTC) {
		this.ValueUpdatedUTC = valueUpdatedUTC;
	}	
	
	public String getValueUpdatingToFriendlyName() {
		return ValueUpdatingToFriendlyName;
	}

	public void setValueUpdatingToFriendlyName(String ValueUpdatingToFriendlyName) {
		this.ValueUpdatingToFriendlyName = ValueUpdatingToFriendlyName;
	}	
}
