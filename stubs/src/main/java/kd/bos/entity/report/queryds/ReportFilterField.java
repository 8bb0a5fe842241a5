// Stand-in for the platform's ReportFilterField: ties a filter panel field to a field of a query data source.
package kd.bos.entity.report.queryds;

import java.io.Serializable;

public class ReportFilterField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String dataSourceId;
	private String fieldName;
	private String compareTypeId;

	public ReportFilterField(String key, String dataSourceId, String fieldName, String compareTypeId) {
		this.key = key;
		this.dataSourceId = dataSourceId;
		this.fieldName = fieldName;
		this.compareTypeId = compareTypeId;
	}

	public String getKey() {
		return key;
	}

	public String getDataSourceId() {
		return dataSourceId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getCompareTypeId() {
		return compareTypeId;
	}
}
