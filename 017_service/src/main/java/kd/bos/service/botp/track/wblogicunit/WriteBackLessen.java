/*
 * Subtracts the write-back amount from the field's current value, rounds it half up to the given
 * scale, converts it to the field's value type and stores it back into the row model.
 */
package kd.bos.service.botp.track.wblogicunit;

import java.math.BigDecimal;

import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.botp.track.getvaluemode.FieldValueTypeConvert;

class WriteBackLessen implements IWriteBack {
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
        Object srcVale = rowDataModel.getValue(srcFldKey);
        // A missing value counts as zero, so subtracting from an empty field stores the negated
        // amount.
        if (srcVale == null) {
            srcVale = BigDecimal.ZERO;
        }
        BigDecimal oldValue = new BigDecimal(String.valueOf(srcVale));
        // Example: 10 minus 3.456 at scale 2 gives 6.544, which rounds to 6.54.
        BigDecimal newValue = oldValue.subtract(val);
        newValue = newValue.setScale(scale, BigDecimal.ROUND_HALF_UP);
        Object fldValue = valueTypeConvert.convert(newValue, fldValType);
        rowDataModel.setValue(srcFldKey, fldValue);
    }
}
