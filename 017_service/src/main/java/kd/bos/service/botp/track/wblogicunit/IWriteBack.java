/*
 * Strategy for applying one write-back amount to a source field in the row model. create picks the
 * implementation from the write-back type. Callers set the field value type and converter before
 * calling doWriteBack, because each implementation converts its result through them.
 */
package kd.bos.service.botp.track.wblogicunit;

import java.math.BigDecimal;

import kd.bos.entity.botp.WriteBackType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.botp.track.getvaluemode.FieldValueTypeConvert;

public interface IWriteBack {
    void setFieldValueType(Class<?> fldValType);
    void setFieldValueTypeConvert(FieldValueTypeConvert valueTypeConvert);
    void doWriteBack(RowDataModel rowDataModel, String srcFldKey, BigDecimal val, Object cval, int scale);

    /**
     * Each call returns a new instance; any type other than Add, Lessen or Cover yields null.
     */
    static IWriteBack create(WriteBackType writeBackType) {
        IWriteBack writeBack = null;
        switch (writeBackType) {
            case Add:
                writeBack = new WriteBackAdd();
                break;
            case Lessen:
                writeBack = new WriteBackLessen();
                break;
            case Cover:
                writeBack = new WriteBackCover();
                break;
        }
        return writeBack;
    }
}
