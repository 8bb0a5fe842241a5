package kd.bos.entity;

/**
 * One unit conversion of a "fill quantity" business rule, as the rule stores it: the material
 * field, and the quantity and unit fields converted from and to.
 */
public class UnitConvertDTO {

	private String materialField;
	private String srcUnitField;
	private String srcQtyField;
	private String distUnitField;
	private String distQtyField;

	public String getMaterialField() {
		return materialField;
	}

	public void setMaterialField(String materialField) {
		this.materialField = materialField;
	}

	public String getSrcUnitField() {
		return srcUnitField;
	}

	public void setSrcUnitField(String srcUnitField) {
		this.srcUnitField = srcUnitField;
	}

	public String getSrcQtyField() {
		return srcQtyField;
	}

	public void setSrcQtyField(String srcQtyField) {
		this.srcQtyField = srcQtyField;
	}

	public String getDistUnitField() {
		return distUnitField;
	}

	public void setDistUnitField(String distUnitField) {
		this.distUnitField = distUnitField;
	}

	public String getDistQtyField() {
		return distQtyField;
	}

	public void setDistQtyField(String distQtyField) {
		this.distQtyField = distQtyField;
	}
}
