/*
 * Describes an email-address field for entity metadata. It holds a default value, a password flag
 * and a localized input hint, copies them onto a TextProp when the runtime property is built, and
 * puts them into the editor map sent to the client.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.EmailEdit;
import kd.bos.form.field.FieldEdit;

public class EmailField extends Field<TextProp> {

	/**
	 * 默认值
	 */
	private String defValue;
	
	private boolean password;
	/**
	 * 输入提示
	 */
	private LocaleString emptyText;
	@SimplePropertyAttribute
	public LocaleString getEmptyText() {
		return this.emptyText;
	}
	public void setEmptyText(LocaleString emptyText) {
		this.emptyText = emptyText;
	}
	
	@Override
	public int getFieldDBType() {
		return Types.NVARCHAR;
	}

	@Override
	public String getCompareGroupID() {
		return "0,1,2,3";
	}

	@Override
	public TextProp createDynamicProperty() {
		return new TextProp();
	}

	@Override
	protected void setDynamicProperty(TextProp prop) {
		super.setDynamicProperty(prop);
		prop.setDefValue(this.getDefValue());
		// The length bounds 0 to 320 are fixed here, so no field setting can change them.
		prop.setMinLenth(0);
		prop.setMaxLenth(320);
		prop.setPassword(this.isPassword());
	}
	
	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		// A password field gets a plain "text" editor instead of "email"; the masking flag itself
		// reaches the client through the TextProp set above.
		if (this.isPassword()) {
			editor.put("type", "text");
		} else {
			editor.put("type", "email");
		}
		// Email控件增加输入提示
		if(StringUtils.isNotBlank(getEmptyText())){
			// The hint is only added when non-blank, so a blank one leaves the key out.
			editor.put("emptytip", this.getEmptyText());
		}
		return editor;
	}
	
	@Override
	protected FieldEdit createServerEditor() {
		return new EmailEdit();
	}

	@Override
	public String getFilterControlType() {
		return "text";
	}
	@SimplePropertyAttribute
	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}
	
	/**
	 * The serialized property name is set explicitly to "Password".
	 */
	@SimplePropertyAttribute(name = "Password")
	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean value) {
		this.password = value;
	}
	
}
