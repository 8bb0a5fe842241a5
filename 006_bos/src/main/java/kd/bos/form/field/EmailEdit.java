/*
 * Text field for email values: blank values are sent as an empty string, and a password-type
 * TextProp is sent masked.
 */
package kd.bos.form.field;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.TextProp;
import kd.bos.form.BindingContext;
import kd.bos.script.annotations.KSObject;

/**
 * 对应Email类型的邮件文本框控件
 *
 */
@KSObject
public class EmailEdit extends FieldEdit {
	
	@Override
    public Object getBindingValue(BindingContext bctx) {
        Object v = super.getBindingValue(bctx);
        // The blank check comes first, so an empty password field shows as empty rather than as
        // the mask.
        if(StringUtils.isBlank(v)) {
        	return "";
        }
        if(this.isPassword()) {
        	return "******";
        }
        return v;
    }
	
	private boolean isPassword() {
		if(!(this.getProperty() instanceof TextProp))
			return false;
		
		return ((TextProp)this.getProperty()).isPassword();
	}
	
}
