/*
 * Supplies field default values for a bill form, preferring the defaults set in the bill type's
 * field controls. On the first lookup the bill type record is loaded from cache, and its non-blank
 * defaults are kept in a map by field key. getDefValue and getDefValue2 both consult that map and
 * fall back to the form's defaults only for fields it lacks.
 */
package kd.bos.mvc.bill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormDefValueProvider;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 按单据类型取字段默认值：单据类型的字段配置中设了默认值的字段取该值，其余字段取字段自身的默认值
 */
public class BillTypeDefValueProvider extends FormDefValueProvider {

	private static final String KEY_DEFAULT_VALUE = "defaultvalue";

	private final Long billTypeId;
	/**
	 * Maps field key to the bill type default. It is built on first use and kept for the
	 * provider's lifetime, so later changes to the bill type are not seen by this provider.
	 */
	private Map<String, Object> defValues;

	public BillTypeDefValueProvider(IFormView view, Long billTypeId) {
		super(view);
		this.billTypeId = billTypeId;
	}

	@Override
	public Object getDefValue(IFieldHandle fieldProp) {
		Object value = getBillTypeDefValue(fieldProp);
		return value != null ? value : super.getDefValue(fieldProp);
	}

	/** A bill type default wins, so the field's own default setting is not used then. */
	@Override
	public FieldDefValue getDefValue2(IFieldHandle fieldProp) {
		return getBillTypeDefValue(fieldProp) != null ? null : super.getDefValue2(fieldProp);
	}

	private Object getBillTypeDefValue(IFieldHandle fieldProp) {
		// A field that is not a named data property cannot be matched to a field key, so it gets
		// no bill type default.
		if (!(fieldProp instanceof IDataEntityProperty)) {
			return null;
		}
		return getDefValues().get(((IDataEntityProperty) fieldProp).getName());
	}

	private Map<String, Object> getDefValues() {
		if (defValues == null) {
			defValues = new HashMap<>();
			// A null or zero id loads nothing and leaves the map empty, so every field uses its
			// own default.
			DynamicObject billType = billTypeId == null || billTypeId == 0 ? null
					: BusinessDataServiceHelper.loadSingleFromCache(billTypeId, "bos_billtype");
			DynamicObjectCollection rows = billType == null ? null : BillTypeApHelper.getFieldControls(billType);
			if (rows != null) {
				for (DynamicObject row : rows) {
					Object value = row.get(KEY_DEFAULT_VALUE);
					// Blank defaults are skipped, so those fields fall back to their own default.
					if (StringUtils.isNotBlank(value)) {
						defValues.put(row.getString("fieldkey"), value);
					}
				}
			}
		}
		return defValues;
	}
}
