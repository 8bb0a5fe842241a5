// Stand-in for the platform's print Text: a text of a print template, fixed or bound to a field of its data source (bindType "field").
package kd.bos.metadata.print.control;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class Text extends BaseControl<Object> {

	private String bindType;
	private String bindField;

	@SimplePropertyAttribute
	public String getBindType() {
		return bindType;
	}

	public void setBindType(String bindType) {
		this.bindType = bindType;
	}

	@SimplePropertyAttribute
	public String getBindField() {
		return bindField;
	}

	public void setBindField(String bindField) {
		this.bindField = bindField;
	}
}
