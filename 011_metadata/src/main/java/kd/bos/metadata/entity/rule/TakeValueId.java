package kd.bos.metadata.entity.rule;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;

/**
 * One assignment of a rule action: the field set, the field (or expression) its value comes from,
 * and whether only empty rows are filled.
 */
public class TakeValueId {

	private String id;
	private String field;
	private String srcField;
	private boolean onlyEmptyRow;

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		if (StringUtils.isBlank(id)) {
			id = Uuid16.create().toString();
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	@SimplePropertyAttribute
	public String getSrcField() {
		return srcField;
	}

	public void setSrcField(String srcField) {
		this.srcField = srcField;
	}

	@SimplePropertyAttribute
	public boolean getOnlyEmptyRow() {
		return onlyEmptyRow;
	}

	public void setOnlyEmptyRow(boolean onlyEmptyRow) {
		this.onlyEmptyRow = onlyEmptyRow;
	}
}
