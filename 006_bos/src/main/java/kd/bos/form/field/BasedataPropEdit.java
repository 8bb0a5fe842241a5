package kd.bos.form.field;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.BindingContext;

/**
 * 基础资料属性控件: shows a property (a dotted path, such as "org.name") of the basedata chosen in
 * another field of the form, the referenced basedata field.
 */
public class BasedataPropEdit extends FieldEdit {

	private String refBasedataProp;

	private String refDisplayProp;

	@SimplePropertyAttribute
	public String getRefBasedataProp() {
		return refBasedataProp;
	}

	public void setRefBasedataProp(String refBasedataProp) {
		this.refBasedataProp = refBasedataProp;
	}

	@SimplePropertyAttribute
	public String getRefDisplayProp() {
		return refDisplayProp;
	}

	public void setRefDisplayProp(String refDisplayProp) {
		this.refDisplayProp = refDisplayProp;
	}

	/**
	 * The display property of the basedata the referenced field holds on the bound row; null when
	 * it holds none.
	 */
	@Override
	protected Object getFieldValue(BindingContext bctx) {
		if (StringUtils.isBlank(refBasedataProp)) {
			return super.getFieldValue(bctx);
		}
		if (prop == null && getModel() != null) {
			prop = getModel().getProperty(refBasedataProp);
		}
		Object value = prop == null || bctx.getDataEntity() == null ? null : prop.getValue(bctx.getDataEntity());
		if (StringUtils.isBlank(refDisplayProp)) {
			return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
		}
		for (String name : refDisplayProp.split("\\.")) {
			if (!(value instanceof DynamicObject) || !((DynamicObject) value).getDataEntityType().getProperties().containsKey(name)) {
				return null;
			}
			value = ((DynamicObject) value).get(name);
		}
		return value;
	}
}
