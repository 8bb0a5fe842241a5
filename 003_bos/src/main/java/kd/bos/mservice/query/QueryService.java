package kd.bos.mservice.query;

import java.util.List;

import kd.bos.exception.KDException;

/**
 * The query service of the open API and the list export: runs a query into a cached data set and hands
 * its rows out by segment, with their field names, until it is released; and gives the export data of
 * lists.
 */
public interface QueryService {

	QueryResult startWebApiQueryByParams(String entityId, String selectFields, String qFilterExpress, String orderBys,
			int pageSize, List<Object> params, boolean expressNullFlag) throws KDException;

	Object startWebApiDetailQuery(String entityId, String selectFields, String filters, String orderBys);

	String getQuerySegmentJson(String entityId, String cacheId, int from, int to);

	void release(String cacheId);

	String[] getFieldNamesOnDetailQuery(String entityId, String select);

	String[] getFieldNames(String entityId, String cacheId);

	String getExportData(String exportId, String entityNumber, String selectFields, int pageIndex, int pagesize);

	String getExportAttachment(String exportId, String entityNumber, int pageIndex, int pagesize);

	void releaseExportData(String exportId, String entityNumber);

	String getExportDataByList(String exportId, String entityNumber, boolean needDataIndex, int pageIndex,
			int pagesize);
}
