/*
 * Edits a date-range property by pairing a DateRangeField with a FieldAp layout. Registration,
 * control lookup and binding keep the base behaviour.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.FieldAp;

public class DaterangePropEditor extends  AbstractPropEditor{

	@Override
	protected ControlAp createAp() {
		return new FieldAp();
	}

	@Override
	protected Field<?> creatField() {
		return new DateRangeField();
	}
}
