/*
 * Numeric text box for decimal fields: it sends BigDecimal values to the client as plain strings
 * and turns blank posted values into 0 or null, depending on whether the property allows nulls.
 */
package kd.bos.form.field;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.BindingContext;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 对应Decimal类型的数值文本框。
 */
@KSObject
public class DecimalEdit extends TextEdit {

    /**
     * Only stored and exposed as a simple property.
     */
    private int summary;

    @Override
    public void bindData(BindingContext bctx) {
        super.bindData(bctx);
    }

    @SimplePropertyAttribute
    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }


    @KSMethod
    public String getControlPropName() {
        // Returns "" when no DecimalProp is bound.
        DecimalProp prop = (DecimalProp) this.getProperty();
        if (prop != null) {
            return prop.getControlPropName();
        }
        return "";
    }

    @Override
    public Object getBindingValue(BindingContext bctx) {
        Object v = super.getBindingValue(bctx);

        // bigdecimal输出给前端转换为普通的字符串，阻止科学计数法
        if (v instanceof BigDecimal) {
            // toPlainString turns 1E+3 into "1000", so the client never receives exponent
            // notation.
            v = ((BigDecimal) v).toPlainString();
        }
        // A null binding value (empty nullable field) is passed through as null.
        return v == null ? null : v.toString();
    }

    @Override
    public void postBack(Object value, int rowIndex, int parentRowIndex) {
        DecimalProp prop = (DecimalProp) this.getProperty();
        // Blank input becomes 0 when nulls are not allowed and null when they are; when no
        // property is bound, the value is passed on unchanged.
        if (StringUtils.isBlank(value) && prop != null && !prop.isEnableNull()) {
            // DecimalProp在enablenull为false时，系统默认值为0
            value = 0;
        }else if(StringUtils.isBlank(value) && prop != null && prop.isEnableNull()){
            // 允许为空时，空值传null
            value=null;
        }
        super.postBack(value, rowIndex, parentRowIndex);
    }
}
