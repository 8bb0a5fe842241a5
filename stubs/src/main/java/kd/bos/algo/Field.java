// Stand-in for the platform's algo Field: a named, typed field of a DataSet.
package kd.bos.algo;

import java.io.Serializable;

public class Field implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final DataType dataType;

	public Field(String name, DataType dataType) {
		this.name = name;
		this.dataType = dataType;
	}

	public String getName() {
		return name;
	}

	/** The name the field is known by in a result; here its name. */
	public String getAlias() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}

	@Override
	public String toString() {
		return name + ":" + dataType;
	}
}
