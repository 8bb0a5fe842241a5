// Stand-in for the platform's ReportQuery: reads a report's query data source through the ORM.
package kd.bos.report;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryBuilder;
import kd.bos.orm.ORM;

public class ReportQuery {

	public DataSet queryData(ReportQueryBuilder builder) {
		return ORM.create().queryDataSet(getClass().getName(), builder.getEntityType().getName(),
				builder.getSelectFields(), builder.getFilters());
	}
}
