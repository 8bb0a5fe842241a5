// Stand-in for the platform's FTValue: a typed value of a full-text filter.
package kd.bos.fulltext;

public class FTValue {

	private final FTDataType dataType;
	private final Object value;

	private FTValue(FTDataType dataType, Object value) {
		this.dataType = dataType;
		this.value = value;
	}

	public static FTValue normal(FTDataType dataType, Object value) {
		return new FTValue(dataType, value);
	}

	@Override
	public String toString() {
		return dataType + ":" + value;
	}
}
