package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.Tips;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of a field control: the control shows the entity field named by fieldId,
 * and its editor and runtime control come from that field.
 */
public class FieldAp extends ControlAp<FieldEdit> {

	private String fieldId;
	private Field<?> field;
	private boolean fireUpdEvt;
	private boolean autoWrap = true;
	private boolean quickAddNew = true;
	private int mobFieldPattern;
	private Tips ctlTips;

	@SimplePropertyAttribute
	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	/**
	 * The bound field; set when the form is bound to its entity metadata.
	 */
	public Field<?> getField() {
		return field;
	}

	public void setField(Field<?> field) {
		this.field = field;
	}

	/**
	 * Key of the field that controls the bound field, or null when none does.
	 */
	public String getControlFieldKey() {
		Field<?> controlField = field == null ? null : field.getControlField();
		return controlField == null ? null : controlField.getKey();
	}

	/**
	 * Whether a change of the value is sent to the server at once.
	 */
	@SimplePropertyAttribute(name = "FireUpdEvt")
	public boolean isFireUpdEvt() {
		return fireUpdEvt;
	}

	public void setFireUpdEvt(boolean fireUpdEvt) {
		this.fireUpdEvt = fireUpdEvt;
	}

	@SimplePropertyAttribute(name = "AutoWrap")
	@DefaultValueAttribute("true")
	public boolean isAutoWrap() {
		return autoWrap;
	}

	public void setAutoWrap(boolean autoWrap) {
		this.autoWrap = autoWrap;
	}

	@SimplePropertyAttribute(name = "QuickAddNew")
	@DefaultValueAttribute("true")
	public boolean isQuickAddNew() {
		return quickAddNew;
	}

	public void setQuickAddNew(boolean quickAddNew) {
		this.quickAddNew = quickAddNew;
	}

	/**
	 * How a mobile form shows the field (1 the plain field pattern).
	 */
	@SimplePropertyAttribute
	public int getMobFieldPattern() {
		return mobFieldPattern;
	}

	public void setMobFieldPattern(int mobFieldPattern) {
		this.mobFieldPattern = mobFieldPattern;
	}

	@ComplexPropertyAttribute
	public Tips getCtlTips() {
		return ctlTips;
	}

	public void setCtlTips(Tips ctlTips) {
		this.ctlTips = ctlTips;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "field");
		ctl.put("caption", getName());
		if (field != null) {
			ctl.put("editor", field.createEditor());
		}
		if (isFireUpdEvt()) {
			ctl.put("fireupdevt", true);
		}
		if (!isAutoWrap()) {
			ctl.put("autowrap", false);
		}
		if (!isQuickAddNew()) {
			ctl.put("qan", false);
		}
		if (getCtlTips() != null) {
			ctl.put("tips", getCtlTips());
		}
		return ctl;
	}

	/**
	 * The bound field's server editor; a control without a field gets a plain FieldEdit.
	 */
	@Override
	protected FieldEdit createRuntimeControl() {
		return field == null ? new FieldEdit() : field.buildServerEditor();
	}

	@Override
	public void resetEntityItemId(Map<String, String> idMap) {
		String newId = idMap.get(fieldId);
		if (newId != null) {
			fieldId = newId;
		}
	}
}
