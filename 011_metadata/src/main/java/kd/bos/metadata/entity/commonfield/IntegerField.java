package kd.bos.metadata.entity.commonfield;

import java.sql.Types;

import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.IntegerEdit;

/**
 * A whole-number field: a decimal field without decimals, stored as INTEGER and edited in an
 * integer edit box.
 */
public class IntegerField extends DecimalField {

	public IntegerField() {
		setScale(0);
	}

	@Override
	public int getFieldDBType() {
		return Types.INTEGER;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new IntegerEdit();
	}
}
