/*
 * Resolves formula variables against one DynamicObject held in the context and carries the
 * ReplaceVerValue supplied by the caller. tryGetValue reads the named property straight from that
 * entity, turns a referenced object into its primary key and a localized value into its
 * current-locale text, and always reports success. setDataEntity must be called before
 * tryGetValue, because a null entity makes the read throw.
 */
package kd.bos.service.ca.filter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.OutValue;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.botp.track.getvaluemode.ReplaceVerValue;

public class CAExpressionContext extends BOSExpressionContext {
    ReplaceVerValue replaceFunc;

    public ReplaceVerValue getReplaceFunc() {
        return replaceFunc;
    }

    public void setReplaceFunc(ReplaceVerValue replaceFunc) {
        this.replaceFunc = replaceFunc;
    }

    public CAExpressionContext() {
        // With no row model, variables can only come from the entity set through setDataEntity.
        super(null);
    }

    public CAExpressionContext(RowDataModel rowDataModel, ReplaceVerValue replaceFunc) {
        super(rowDataModel);

        this.replaceFunc = replaceFunc;

    }

    private DynamicObject dataEntity;
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }




    public Boolean tryGetValue(String key, OutValue<Object> value) {

        // The whole key is passed to get unchanged, so a dotted key such as "org.number" is read
        // as one property name.
        Object fldValue = getDataEntity().get(key);
        if (fldValue instanceof DynamicObject) {
            fldValue = ((DynamicObject) fldValue).getPkValue();
        }
        if (fldValue instanceof OrmLocaleValue) {
            fldValue =((OrmLocaleValue) fldValue).getLocaleValue();
        }

        value.set(fldValue);

        return true;
    }
}
