package kd.bos.service.botp.track.getvaluemode;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.service.botp.convert.var.IVariableMode;

/**
 * A variable of a formula that names a field of the bill: the text as written, its dot-separated
 * parts, and the field its first part names.
 */
public class FieldVariable implements IVariableMode {

	private String var;
	private String[] keyItems;
	private IDataEntityProperty fieldProp;

	public FieldVariable(String var, String[] keyItems, IDataEntityProperty fieldProp) {
		this.var = var;
		this.keyItems = keyItems;
		this.fieldProp = fieldProp;
	}

	@Override
	public String getVar() {
		return var;
	}

	public String[] getKeyItems() {
		return keyItems;
	}

	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	@Override
	public String toString() {
		return var;
	}
}
