/*
 * Remote holds the state of one remotely controlled unit as read from a JSON object, with up to
 * four nested RemoteParam values, and turns its source and destination into a styled display text.
 * The static fillRemote is the way in: it copies the string fields through
 * HelperClass.setNullableString, copies the runtime numbers only when their keys exist, and builds
 * each nested param only when its key holds a JSON object. The Context attached at the end of
 * fillRemote is what getTransportInfo later uses to look up translated headers, so a Remote built
 * with a null context cannot produce that text.
 */
package se.belreren.graincloud.model;

import android.content.Context;
import android.text.Spannable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.SpannableManager;
import se.belreren.graincloud.TranslationManager;

public class Remote {

	private String Id;
	private String Name;
	private String TypeCode;
	private String SubtypeCode;
	private String NextState;
	private String NextStateCode;
	
	private String CurrentState;
	private String CurrentStateCode;
	private String CurrentStateUpdatedUTC;	
	/**
	 * Stays at the int default 0 when fillRemote finds no "RuntimeMinutes" key, and becomes -1
	 * when the key exists but its value cannot be read as an int; the other two int runtime fields
	 * follow the same rule.
	 */
	private int RuntimeMinutes;
	private String RuntimeMinutesUpdatedUTC;	
	private int RuntimeMinutesUpdatingTo;	
	private int RuntimeMinutesLeft;	
	private String TimeoutStateWhen;	
	private String AccessType;		
	
	/**
	 * The four params stay null unless fillRemote finds a JSON object under the matching key, so
	 * every reader must check for null first, as getTransportInfo does.
	 */
	private RemoteParam ParamSource = null;
	private RemoteParam ParamDestination = null;		
	private RemoteParam ParamRuntime = null;
	private RemoteParam ParamLowLevel = null;
	/**
	 * Set by fillRemote after parsing, even when parsing failed, and read by getTransportInfo for
	 * translation lookups.
	 */
	public Context context;
	/**
	 * Not touched by fillRemote, so it stays 0 until setImgRef is called.
	 */
	private int imgRef;
		
	public int getImgRef() {
		return imgRef;
	}

	public void setImgRef(int imgRef) {
		this.imgRef = imgRef;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		this.Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getTypeCode() {
		return TypeCode;
	}

	public void setTypeCode(String typeCode) {
		this.TypeCode = typeCode;
	}

	public String getSubtypeCode() {
		return SubtypeCode;
	}

	public void setSubtypeCode(String subtypeCode) {
		this.SubtypeCode = subtypeCode;
	}

	public String getNextState() {
		return NextState;
	}

	public void setNextState(String nextState) {
		this.NextState = nextState;
	}

	public String getNextStateCode() {
		return NextStateCode;
	}

	public void setNextStateCode(String nextStateCode) {
		this.NextStateCode = nextStateCode;
	}
	
	public String getCurrentState() {
		return CurrentState;
	}

	public void setCurrentState(String currentState) {
		this.CurrentState = currentState;
	}
	
	public String getCurrentStateCode() {
		return CurrentStateCode;
	}

	public void setCurrentStateCode(String currentStateCode) {
		this.CurrentStateCode = currentStateCode;
	}
	
	public String getTimeoutStateWhen() {
		return TimeoutStateWhen;
	}

	public void setTimeoutStateWhen(String timeoutStateWhen) {
		this.TimeoutStateWhen = timeoutStateWhen;
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public String getAccessType() {
		return AccessType;
	}

	public void setAccessType(String accessType) {
		this.AccessType = accessType;
	}	
	
	public String getCurrentStateUpdatedUTC() {
		return CurrentStateUpdatedUTC;
	}

	public void setCurrentStateUpdatedUTC(String currentStateUpdatedUTC) {
		this.CurrentStateUpdatedUTC = currentStateUpdatedUTC;
	}		

	public int getRuntimeMinutes() {
		return RuntimeMinutes;
	}

	public void setRuntimeMinutes(int runtimeMinutes) {
		this.RuntimeMinutes = runtimeMinutes;
	}	
	
	public String getRuntimeMinutesUpdatedUTC() {
		return RuntimeMinutesUpdatedUTC;
	}

	public void setRuntimeMinutesUpdatedUTC(String runtimeMinutesUpdatedUTC) {
		this.RuntimeMinutesUpdatedUTC = runtimeMinutesUpdatedUTC;
	}	
	
	public int getRuntimeMinutesUpdatingTo() {
		return RuntimeMinutesUpdatingTo;
	}

	public void setRuntimeMinutesUpdatingTo(int runtimeMinutesUpdatingTo) {
		this.RuntimeMinutesUpdatingTo = runtimeMinutesUpdatingTo;
	}		
	
	public int getRuntimeMinutesLeft() {
		return RuntimeMinutesLeft;
	}

	public void setRuntimeMinutesLeft(int runtimeMinutesLeft) {
		this.RuntimeMinutesLeft = runtimeMinutesLeft;
	}		
	
	public RemoteParam getParamSource() {
		return ParamSource;
	}

	public void setParamSource(RemoteParam ParamSource) {
		this.ParamSource = ParamSource;
	}	
	
	public RemoteParam getParamDestination() {
		return ParamDestination;
	}

	public void setParamDestination(RemoteParam ParamDestination) {
		this.ParamDestination = ParamDestination;
	}
	
	public RemoteParam getParamRuntime() {
		return ParamRuntime;
	}

	public void setParamRuntime(RemoteParam paramRuntime) {
		this.ParamRuntime = paramRuntime;
	}	
	
	public RemoteParam getParamLowLevel() {
		return ParamLowLevel;
	}

	public void setParamLowLevel(RemoteParam paramLowLevel) {
		this.ParamLowLevel = paramLowLevel;
	}	
	
	/**
	 * Builds a Remote from one JSON object and never throws: any exception inside the try is
	 * logged and swallowed. Fields assigned before the failing step keep their values and the rest
	 * stay at their defaults, so callers get a partly filled object with no sign that anything
	 * failed.
	 */
	public static Remote fillRemote(JSONObject jObj, Context context) {

		Remote remote = new Remote();

		try {

	    	remote.setId(HelperClass.setNullableString(jObj, "Id"));
	    	remote.setName(HelperClass.setNullableString(jObj, "Name"));
	    	remote.setTypeCode(HelperClass.setNullableString(jObj, "TypeCode"));
	    	remote.setSubtypeCode(HelperClass.setNullableString(jObj, "SubtypeCode"));
	    	remote.setNextState(HelperClass.setNullableString(jObj, "NextState"));
	    	remote.setNextStateCode(HelperClass.setNullableString(jObj, "NextStateCode"));
	    
	    	remote.setCurrentState(HelperClass.setNullableString(jObj, "CurrentState"));	    
	    	remote.setTypeCode(HelperClass.setNullableString(jObj, "TypeCode"));
	    	remote.setCurrentStateCode(HelperClass.setNullableString(jObj, "CurrentStateCode"));	    
	    	remote.setTimeoutStateWhen(HelperClass.setNullableString(jObj, "TimeoutStateWhen"));	    
	    	remote.setAccessType(HelperClass.setNullableString(jObj, "AccessType"));	    	    
	    	remote.setCurrentStateUpdatedUTC(HelperClass.setNullableString(jObj, "CurrentStateUpdatedUTC"));	  	    
					    	
	    	// The has() check keeps 0 for a missing key apart from -1 for a value optInt cannot
	    	// convert. For example, "RuntimeMinutes": 45 gives 45, "RuntimeMinutes": "abc" gives
	    	// -1, and no key gives 0.
	    	if (jObj.has("RuntimeMinutes")) {
	    		
            	int runtimeMinutes = jObj.optInt("RuntimeMinutes", -1);
	    		
	    		remote.setRuntimeMinutes(runtimeMinutes);    

	    	}	 	    	
	    	
	    	// When the key is absent the field stays null instead of being overwritten with
	    	// whatever setNullableString returns.
	    	if (jObj.has("RuntimeMinutesUpdatedUTC")) {
	    		
	    		String runtimeMinutesUpdatedUTC = HelperClass.setNullableString(jObj, "RuntimeMinutesUpdatedUTC");
	    		
	    		remote.setRuntimeMinutesUpdatedUTC(runtimeMinutesUpdatedUTC);    

	    	}	    	
	    	
	    	if (jObj.has("RuntimeMinutesUpdatingTo")) {
	    		
            	int runtimeMinutesUpdatingTo = jObj.optInt("RuntimeMinutesUpdatingTo", -1);	    		
	    		
	    		remote.setRuntimeMinutesUpdatingTo(runtimeMinutesUpdatingTo);    

	    	}	    	
	    	
	    	if (jObj.has("RuntimeMinutesLeft")) {

            	int runtimeMinutesLeft = jObj.optInt("RuntimeMinutesLeft", -1);	    		
	    		
	    		remote.setRuntimeMinutesLeft(runtimeMinutesLeft);    

	    	}	    	
	    	
	    	// Param Source
	    	if (jObj.optJSONObject("ParamSource") != null) {
	    		
	    		// optJSONObject above returns null both when the key is missing and when its value
	    		// is not an object, such as JSON null or a string. Because of that check,
	    		// getJSONObject here cannot fail on type.
	    		JSONObject jObjParamSource = jObj.getJSONObject("ParamSource");
	    		
	    		// Each of the four params is read with the same seven keys; a key missing from the
	    		// nested object is handled by setNullableString in the same way as on the outer
	    		// object.
	    		RemoteParam remoteParamSource = new RemoteParam();
	    		
	    		remoteParamSource.setId(HelperClass.setNullableString(jObjParamSource, "Id"));
	    		remoteParamSource.setName(HelperClass.setNullableString(jObjParamSource, "Name"));
	    		remoteParamSource.setValuePLC(HelperClass.setNullableString(jObjParamSource, "ValuePLC"));
	    		remoteParamSource.setValueUpdatingTo(HelperClass.setNullableString(jObjParamSource, "ValueUpdatingTo"));
	    		remoteParamSource.setValueUpdatedUTC(HelperClass.setNullableString(jObjParamSource, "ValueUpdatedUTC"));
	    		remoteParamSource.setValuePLCFriendlyName(HelperClass.setNullableString(jObjParamSource, "ValuePLCFriendlyName"));
	    		remoteParamSource.setValueUpdatingToFriendlyName(HelperClass.setNullableString(jObjParamSource, "ValueUpdatingToFriendlyName"));
	    		
	    		remote.setParamSource(remoteParamSource);
	    	}
	    	
	    	// Param Destination
	    	if (jObj.optJSONObject("ParamDestination") != null) {
	    		
	    		// Built the same way as the source param, from the "ParamDestination" object.
	    		JSONObject jObjParamDestination = jObj.getJSONObject("ParamDestination");
	    		
	    		RemoteParam remoteParamDestination = new RemoteParam();
	    		
	    		remoteParamDestination.setId(HelperClass.setNullableString(jObjParamDestination, "Id"));
	    		remoteParamDestination.setName(HelperClass.setNullableString(jObjParamDestination, "Name"));
	    		remoteParamDestination.setValuePLC(HelperClass.setNullableString(jObjParamDestination, "ValuePLC"));
	    		remoteParamDestination.setValueUpdatingTo(HelperClass.setNullableString(jObjParamDestination, "ValueUpdatingTo"));
	    		remoteParamDestination.setValueUpdatedUTC(HelperClass.setNullableString(jObjParamDestination, "ValueUpdatedUTC"));
	    		remoteParamDestination.setValuePLCFriendlyName(HelperClass.setNullableString(jObjParamDestination, "ValuePLCFriendlyName"));
	    		remoteParamDestination.setValueUpdatingToFriendlyName(HelperClass.setNullableString(jObjParamDestination, "ValueUpdatingToFriendlyName"));
	    		
	    		remote.setParamDestination(remoteParamDestination);
	    	}
	    	
	    	// Param Runtime
	    	if (jObj.optJSONObject("ParamRuntime") != null) {
	    		
	    		// Built the same way as the source param, from the "ParamRuntime" object.
	    		JSONObject jObjParamRuntime = jObj.getJSONObject("ParamRuntime");
	    		
	    		RemoteParam remoteParamRuntime = new RemoteParam();
	    		
	    		remoteParamRuntime.setId(HelperClass.setNullableString(jObjParamRuntime, "Id"));
	    		remoteParamRuntime.setName(HelperClass.setNullableString(jObjParamRuntime, "Name"));
	    		remoteParamRuntime.setValuePLC(HelperClass.setNullableString(jObjParamRuntime, "ValuePLC"));
	    		remoteParamRuntime.setValueUpdatingTo(HelperClass.setNullableString(jObjParamRuntime, "ValueUpdatingTo"));
	    		remoteParamRuntime.setValueUpdatedUTC(HelperClass.setNullableString(jObjParamRuntime, "ValueUpdatedUTC"));
	    		remoteParamRuntime.setValuePLCFriendlyName(HelperClass.setNullableString(jObjParamRuntime, "ValuePLCFriendlyName"));
	    		remoteParamRuntime.setValueUpdatingToFriendlyName(HelperClass.setNullableString(jObjParamRuntime, "ValueUpdatingToFriendlyName"));
	    		
	    		remote.setParamRuntime(remoteParamRuntime);
	    	}		    	
	    	
	    	// Param Low Level
	    	if (jObj.optJSONObject("ParamLowLevel") != null) {
	    		
	    		// Built the same way as the source param, from the "ParamLowLevel" object.
	    		JSONObject jObjParamLowLevel = jObj.getJSONObject("ParamLowLevel");
	    		
	    		RemoteParam remoteParamLowLevel = new RemoteParam();
	    		
	    		remoteParamLowLevel.setId(HelperClass.setNullableString(jObjParamLowLevel, "Id"));
	    		remoteParamLowLevel.setName(HelperClass.setNullableString(jObjParamLowLevel, "Name"));
	    		remoteParamLowLevel.setValuePLC(HelperClass.setNullableString(jObjParamLowLevel, "ValuePLC"));
	    		remoteParamLowLevel.setValueUpdatingTo(HelperClass.setNullableString(jObjParamLowLevel, "ValueUpdatingTo"));
	    		remoteParamLowLevel.setValueUpdatedUTC(HelperClass.setNullableString(jObjParamLowLevel, "ValueUpdatedUTC"));
	    		remoteParamLowLevel.setValuePLCFriendlyName(HelperClass.setNullableString(jObjParamLowLevel, "ValuePLCFriendlyName"));
	    		remoteParamLowLevel.setValueUpdatingToFriendlyName(HelperClass.setNullableString(jObjParamLowLevel, "ValueUpdatingToFriendlyName"));
	    		
	    		remote.setParamLowLevel(remoteParamLowLevel);
	    	}	    		    	
	    	
        } catch (Exception e) {

        	// Only the exception message is logged; the stack trace and the JSON that caused it
        	// are dropped.
        	Log.e("EXCEPTION", "E:" + e.getMessage());

		}
		
		// This sits outside the try, so the context is attached even after a parsing exception,
		// and getTransportInfo can still run on the partial object.
		remote.setContext(context);

        return remote;
        
	}	
	
	/**
	 * Builds two parallel lists in which entry i of headerList labels entry i of textList, with
	 * source always before destination, and hands both to SpannableManager.addAndStyleText for
	 * styling. For example, if the source friendly name is "Silo 1" and the destination param is
	 * null, each list holds one entry: the uppercased "remotectrl_source" translation followed by
	 * a colon, and "Silo 1".
	 */
	public Spannable getTransportInfo() {
		
		ArrayList<String> headerList = new ArrayList<String>();
		ArrayList<String> textList = new ArrayList<String>();	
		
		Spannable retVal = null;
		
	    // A param is skipped when it or its ValuePLCFriendlyName is null, so neither list gets an
	    // entry without a partner; when both are skipped, both lists reach addAndStyleText empty.
	    if ((getParamSource() != null) && (getParamSource().getValuePLCFriendlyName() != null)) {

			// getContext() must be set here, which fillRemote ensures; toUpperCase() uses the
			// device's default locale.
			headerList.add(TranslationManager.getTranslation(getContext(), "remotectrl_source").toUpperCase() + ":");  
			textList.add(getParamSource().getValuePLCFriendlyName());	    
	    }
	    
	    
	    if ((getParamDestination() != null) && (getParamDestination().getValuePLCFriendlyName() != null)) {
	
	    	headerList.add(TranslationManager.getTranslation(getContext(), "remotectrl_destination").toUpperCase() + ":");  
			textList.add(getParamDestination().getValuePLCFriendlyName());		
	    }
	    
	    retVal = SpannableManager.addAndStyleText(headerList, textList);	    
		
		return retVal;
	}		
}
