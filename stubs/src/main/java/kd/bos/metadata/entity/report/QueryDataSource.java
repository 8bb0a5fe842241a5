// Stand-in for the platform's QueryDataSource: the query data source a report list reads, by id.
package kd.bos.metadata.entity.report;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class QueryDataSource {

	private String dataSourceId;

	@SimplePropertyAttribute
	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}
}
