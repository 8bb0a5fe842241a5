/*
 * Replaces the field's value with cval converted to the field's value type, ignoring the numeric
 * amount, the scale and the current value.
 */
package kd.bos.service.botp.track.wblogicunit;

import java.math.BigDecimal;

import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.botp.track.getvaluemode.FieldValueTypeConvert;

class WriteBackCover implements IWriteBack {
    private Class<?> fldValType;
    private FieldValueTypeConvert valueTypeConvert;

    public void setFieldValueType(Class<?> fldValType) {
        this.fldValType = fldValType;
    }

    public void setFieldValueTypeConvert(FieldValueTypeConvert valueTypeConvert) {
        this.valueTypeConvert = valueTypeConvert;
    }

    @Override
    public void doWriteBack(RowDataModel rowDataModel, String srcFldKey, BigDecimal val, Object cval, int scale) {
        // Uses cval rather than val, so non-numeric values can be written back too.
        Object newValue = valueTypeConvert.convert(cval, fldValType);
        rowDataModel.setValue(srcFldKey, newValue);
    }
}
