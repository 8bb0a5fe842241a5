/*
 * Contract for a compiled formula that is evaluated against a data entity, optionally with a
 * ReplaceVerValue, and that lists the field variables it reads.
 */
package kd.bos.service.ca.filter;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.botp.track.getvaluemode.FieldVariable;
import kd.bos.service.botp.track.getvaluemode.ReplaceVerValue;

public abstract interface IFormulaMode {
        public abstract Object execute(DynamicObject paramDynamicObject);
        public abstract Object execute(DynamicObject paramDynamicObject, ReplaceVerValue replaceFunc);

        public abstract List<FieldVariable> getVars();
}
