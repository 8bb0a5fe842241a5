/*
 * Applies the field-control rows of a bill type to an open bill view. For each row whose field key
 * names a control on the view, it sets visibility and editability from the columns mapped to the
 * current status. It also sets the must-input flag on field editors. getFieldControls supplies the
 * rows. Columns missing from a row's type are skipped, so a bill type changes only what it
 * carries.
 */
package kd.bos.mvc.bill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 按单据类型调整单据界面：单据类型的字段配置（fieldcontrolentry）给出每个字段在各单据状态下是否可见、是否可编辑，以及是否必录
 */
class BillTypeApHelper {

	private static final String FORMID_BOS_BILLTYPE = "bos_billtype";
	private static final String KEY_FIELD_CONTROL_ENTRY = "fieldcontrolentry";
	private static final String KEY_FIELDKEY = "fieldkey";
	private static final String KEY_MUST_INPUT = "mustinput";

	/** Bill status to the field-control column telling visibility in it. */
	private static final Map<BillOperationStatus, String> VISIBLE_KEYS = new HashMap<>();
	/** Bill status to the field-control column telling whether the field can be edited in it. */
	private static final Map<BillOperationStatus, String> ENABLE_KEYS = new HashMap<>();

	static {
		// VIEW has a visibility column but no edit column, so viewing never changes whether a
		// field can be edited here.
		VISIBLE_KEYS.put(BillOperationStatus.ADDNEW, "vnew");
		VISIBLE_KEYS.put(BillOperationStatus.EDIT, "vedit");
		VISIBLE_KEYS.put(BillOperationStatus.VIEW, "vview");
		VISIBLE_KEYS.put(BillOperationStatus.SUBMIT, "vsubmit");
		VISIBLE_KEYS.put(BillOperationStatus.AUDIT, "vaudit");
		ENABLE_KEYS.put(BillOperationStatus.ADDNEW, "enabled");
		ENABLE_KEYS.put(BillOperationStatus.EDIT, "editenabled");
		ENABLE_KEYS.put(BillOperationStatus.SUBMIT, "submitenabled");
		ENABLE_KEYS.put(BillOperationStatus.AUDIT, "auditenabled");
	}

	private BillTypeApHelper() {
	}

	static void updateViewByBillType(DynamicObject billType, BillOperationStatus status, IFormView view) {
		if (billType == null || status == null) {
			return;
		}
		DynamicObjectCollection rows = getFieldControls(billType);
		if (rows == null) {
			return;
		}
		for (DynamicObject row : rows) {
			String fieldKey = row.getString(KEY_FIELDKEY);
			Control control = view.getControl(fieldKey);
			// Rows naming a field that is not on this form are skipped.
			if (control == null) {
				continue;
			}
			DynamicObjectType rowType = row.getDynamicObjectType();
			String visibleKey = VISIBLE_KEYS.get(status);
			// If the status has no column, or the row type lacks it, visibility is left alone. For
			// example, status VIEW reads "vview".
			if (visibleKey != null && rowType.getProperties().containsKey(visibleKey)) {
				view.setVisible(row.getBoolean(visibleKey), fieldKey);
			}
			String enableKey = ENABLE_KEYS.get(status);
			if (enableKey != null && rowType.getProperties().containsKey(enableKey)) {
				view.setEnable(row.getBoolean(enableKey), fieldKey);
			}
			// Only field editors carry a must-input flag. Other controls get only the visibility
			// and enable changes.
			if (control instanceof FieldEdit && rowType.getProperties().containsKey(KEY_MUST_INPUT)) {
				((FieldEdit) control).setMustInput(row.getBoolean(KEY_MUST_INPUT));
			}
		}
	}

	/** The field controls of the bill type, reading the whole bill type when only a reference was given. */
	static DynamicObjectCollection getFieldControls(DynamicObject billType) {
		if (!billType.getDynamicObjectType().getProperties().containsKey(KEY_FIELD_CONTROL_ENTRY)) {
			billType = BusinessDataServiceHelper.loadSingleFromCache(billType.getPkValue(), FORMID_BOS_BILLTYPE);
		}
		// A failed cache load gives null here, and updateViewByBillType then returns without
		// changing the view.
		return billType == null ? null : billType.getDynamicObjectCollection(KEY_FIELD_CONTROL_ENTRY);
	}
}
