/*
 * Reads base-data rows through ORM DataSets with static helpers. One helper returns primary keys
 * whose field matches a list of values, capped at 10000. The other maps each row to a BaseData
 * whose number and name columns are optional. Both copy the caller's filters into a new list
 * before adding to or using them.
 */
package kd.bos.list.query.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 基础查询类
 *
 */
public class BaseDataQuery {

    private BaseDataQuery() {

    }

    /**
     * Adds a "propKey in filterValues" filter to a copy of qFilters and returns the first selected
     * column, id, of each matching row; qFilters must not be null, since Arrays.asList is called
     * on it.
     */
    public static List<Object> queryPkIdsByField(String entityId, String propKey, List<Object> filterValues,
		QFilter[] qFilters) {

        List<Object> pkIds = new ArrayList<>();
        List<QFilter> thisQFilters = new ArrayList<QFilter>();
        thisQFilters.addAll(Arrays.asList(qFilters));
        thisQFilters.add(new QFilter(propKey, "in", filterValues));

        ORM orm = ORM.create();
        // The query name is prefixed with the entity id; try-with-resources closes the DataSet
        // even when iteration throws.
        try (DataSet ds = orm.queryDataSet("BaseDataQuery_queryPkIdsByField_" + entityId, entityId, "id",
            thisQFilters.toArray(new QFilter[0]), null)) {
            Iterator<Row> iter = ds.iterator();
            int i = 0;
            // 避免数据量过大带来的问题
            while (iter.hasNext() && ++i <= 10000) {
                Row next = iter.next();
                pkIds.add(next.get(0));
            }
        }
        return pkIds;
    }
    
    public static List<BaseData> queryBaseDataByFilter(BasedataEntityType basedataEntityType, QFilter[] qFilters) {
        List<BaseData> baseDatas = new ArrayList<>();
        String entityId = basedataEntityType.getName();
        String numberKey = basedataEntityType.getNumberProperty();
        String nameKey = basedataEntityType.getNameProperty();
        String selectFields = "id";
        // With number key "number" and name key "name", selectFields becomes "id,number,name";
        // with only a name key it becomes "id,name".
        if(StringUtils.isNotBlank(numberKey)) {
            selectFields += "," + numberKey;
        }
        if(StringUtils.isNotBlank(nameKey)) {
            selectFields += "," + nameKey;
        }
        List<QFilter> thisQFilters = new ArrayList<QFilter>();
        thisQFilters.addAll(Arrays.asList(qFilters));
        ORM orm = ORM.create();
        try (DataSet ds = orm.queryDataSet("BaseDataQuery_queryBaseDataByFilter_" + entityId, entityId, selectFields,
            thisQFilters.toArray(new QFilter[0]), null)) {
            Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                Row next = iter.next();
                Object fid = next.get(0);
                String number = null;
                String name = null;
                if(StringUtils.isNotBlank(numberKey)) {
                    number = next.getString(1);
                }
                if(StringUtils.isNotBlank(nameKey)) {
                    // 没有编码字段时名称位于第二列
                    name = next.getString(StringUtils.isNotBlank(numberKey) ? 2 : 1);
                }
                // Number or name stays null when the entity type defines no such property.
                baseDatas.add(new BaseData(fid, number, name));
            }
        }
        return baseDatas;
    }
}
