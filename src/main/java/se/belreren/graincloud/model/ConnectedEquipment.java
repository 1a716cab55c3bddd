/*
 * Holds one connected equipment record as seven string fields, each with a getter and setter and
 * no other logic. Nothing is validated or derived, so every value, including null, comes back
 * exactly as it was last set.
 */
package se.belreren.graincloud.model;

public class ConnectedEquipment {
	private String Id;
	private String  DetailRef,EquipmentRef,Name,NameEN, TypeCode,Type; 
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getDetailRef() {
		return DetailRef;
	}
	public void setDetailRef(String detailRef) {
		DetailRef = detailRef;
	}
	public String getEquipmentRef() {
		return EquipmentRef;
	}
	public void setEquipmentRef(String equipmentRef) {
		EquipmentRef = equipmentRef;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getNameEN() {
		return NameEN;
	}
	public void setNameEN(String nameEN) {
		NameEN = nameEN;
	}
	public String getTypeCode() {
		return TypeCode;
	}
	public void setTypeCode(String typeCode) {
		TypeCode = typeCode;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	} 
}
