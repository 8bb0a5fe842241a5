/*
 * Counts the rows a list query would return. Entity types of QueryEntityType compute their own
 * count. Other entity types count over the primary-key fields through the ORM under the builder's
 * timeout. A null entity type gives 0. isExceedMaxCount uses a variant that passes maxReturnData +
 * 1 to orm.count, one more than the threshold it compares against.
 */
package kd.bos.list.query.impl;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.WithDistinctable;
import kd.bos.xdb.QueryTimeout;

/**
 * 总条数获取查询类
 * 
 */
public class CountQuery {

    private CountQuery() {

    }

    /**
     * True only when the count is above the limit: with maxReturnData 5000, a count of 5001 gives
     * true and 5000 gives false.
     */
    public static boolean isExceedMaxCount(QueryBuilder queryBuilder) {
        return getCount(queryBuilder, true) > queryBuilder.getMaxReturnData();
    }

    public static int getCount(QueryBuilder queryBuilder) {
        return getCount(queryBuilder, false);
    }

    private static int getCount(QueryBuilder queryBuilder, boolean isExceedMaxCount) {
        if (queryBuilder.getEntityType() instanceof QueryEntityType) {
            QueryEntityType qet = (QueryEntityType)queryBuilder.getEntityType();
            return qet.getQueryDataCount(queryBuilder, queryBuilder.getSelectFields());
        }
        if (queryBuilder.getEntityType() != null) {
            ORM orm = ORM.create();
            // Builds "a,b," from the pk fields; the substring below drops the trailing comma, so
            // at least one pk field is required.
            StringBuilder selectFileds = new StringBuilder();
            for (ListField field : queryBuilder.getPkFields()) {
                selectFileds.append(field.getFieldName());
                selectFileds.append(',');
            }
            // The entity type is registered with this ORM instance under the entity name before
            // counting.
            orm.setDataEntityType(queryBuilder.getEntityName(), queryBuilder.getEntityType());
            // The DB timeout from the builder applies only inside this block and is closed with
            // it.
            try (QueryTimeout timeout = DB.timeout(queryBuilder.getTimeOutSecends())) {
                if (!isExceedMaxCount) {
                    return orm.count(queryBuilder.getEntityType().getDBRouteKey(), queryBuilder.getEntityType().getName(),
                        selectFileds.substring(0, selectFileds.length() - 1), queryBuilder.getFilters());
                } else {
                    return orm.count(queryBuilder.getEntityType().getDBRouteKey(), queryBuilder.getEntityType().getName(),
                        selectFileds.substring(0, selectFileds.length() - 1), queryBuilder.getFilters(), null, queryBuilder.getMaxReturnData() + 1);
                }
            } catch (KDException e) {
                // A SQL read/write timeout becomes a business exception asking the user to narrow
                // the query; any other KDException is rethrown unchanged.
                if (e.getErrorCode() == BosErrorCode.sQLRWTimeOut) {
                    throw new KDBizException(e.getErrorCode(),
                        new Object[] {ResManager.loadKDString("总条数计算超时，请尝试缩小查询范围。","CountQuery_0","bos-business-dao",new Object[0])});
                } else {
                    throw e;
                }
            }
        }
        return 0;
    }
    
    /**
	 * 获取单据查询数据的条数
	 * @param queryBuilder
	 * @return int
	 */
	public static int getBillDataCount(QueryBuilder queryBuilder) {
		
		// Counts distinct values of the first pk field only, with no timeout scope and no timeout
		// translation, unlike getCount; a null entity type gives 0.
		if (queryBuilder.getEntityType() != null) {
			ORM orm = ORM.create();
			return orm.count(queryBuilder.getEntityType().getDBRouteKey(), queryBuilder.getEntityType().getName(),
					queryBuilder.getPkFields().get(0).getFieldName(), queryBuilder.getFilters(), WithDistinctable.get());
		}
		return 0;
	}
}
