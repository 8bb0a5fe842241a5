/*
 * Adds the write-back amount to the field's current value, rounds it half up to the given scale,
 * converts it to the field's value type and stores it back into the row model.
 */
package kd.bos.service.botp.track.wblogicunit;

import java.math.BigDecimal;

import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.botp.track.getvaluemode.FieldValueTypeConvert;

class WriteBackAdd implements IWriteBack {
    private Class<?> fldValType;
    private FieldValueTypeConvert valueTypeConvert;

    public void setFieldValueType(Class<?> fldValType) {
        this.fldValType = fldValType;
    }

    public void setFieldValueTypeConvert(FieldValueTypeConvert valueTypeConvert) {
        this.valueTypeConvert = valueTypeConvert;
    }

    public void doWriteBack(RowDataModel rowDataModel, String srcFldKey, BigDecimal val, Object cval, int scale) {
        Object srcVale = rowDataModel.getValue(srcFldKey);
        // A missing value counts as zero, so the first write-back to an empty field stores just
        // the amount.
        if (srcVale == null) {
            srcVale = BigDecimal.ZERO;
        }
        // Parsing through String.valueOf accepts any numeric or numeric-string field value.
        // Example: 10.5 plus 2.345 at scale 2 gives 12.845, which rounds to 12.85.
        BigDecimal oldValue = new BigDecimal(String.valueOf(srcVale));
        BigDecimal newValue = oldValue.add(val);
        newValue = newValue.setScale(scale, BigDecimal.ROUND_HALF_UP);
        Object fldValue = valueTypeConvert.convert(newValue, fldValType);
        rowDataModel.setValue(srcFldKey, fldValue);
    }
}
