// Stand-in for the platform's RowMetaFactory: makes the fields of DataSet rows.
package kd.bos.algo;

public class RowMetaFactory {

	private RowMetaFactory() {
	}

	public static RowMeta createRowMeta(String[] fieldNames, DataType[] dataTypes) {
		Field[] fields = new Field[fieldNames.length];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new Field(fieldNames[i], dataTypes[i]);
		}
		return new RowMeta(fields);
	}
}
