package kd.bos.service.botp.convert.var;

import kd.bos.service.botp.track.getvaluemode.FieldVariable;

/**
 * A variable whose first part names no field of the source bill; it reads no value, and a field
 * mapping that uses it is reported as misconfigured.
 */
public class UnknowVariable extends FieldVariable {

	public UnknowVariable(String var, String[] keyItems) {
		super(var, keyItems, null);
	}
}
