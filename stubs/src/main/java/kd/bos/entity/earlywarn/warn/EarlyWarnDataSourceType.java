// Stand-in for the platform's EarlyWarnDataSourceType: the kind of data an early warning reads, told by the model type of its source form.
package kd.bos.entity.earlywarn.warn;

public enum EarlyWarnDataSourceType {
	Bill("BillFormModel"),
	Basedata("BaseFormModel"),
	Query("QueryListModel"),
	/** Any other source, read by a data source plug-in. */
	Custom("");

	private final String modelType;

	EarlyWarnDataSourceType(String modelType) {
		this.modelType = modelType;
	}

	public String getName() {
		return name();
	}

	/** The type of a source form of that model type; Custom for any other. */
	public static EarlyWarnDataSourceType getByModelType(String modelType) {
		for (EarlyWarnDataSourceType type : values()) {
			if (type.modelType.equals(modelType)) {
				return type;
			}
		}
		return Custom;
	}
}
