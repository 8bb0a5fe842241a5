/*
 * Runs ORM queries on the bos_billtype entity to list the bill types of a form identifier, collect
 * their ids, test whether a type is enabled with status "C", and find the default enabled type.
 * All methods build QFilter arrays and call ORM.create() directly.
 */
package kd.bos.basedata.query;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * @Description 单据类型查询Helper
 */
public class BillTypeQueryHelper {
    private static final String FORMID = "bos_billtype";

    /**
     * 查询单据标识下所有单据类型数据
     *
     * @param billNumber
     * @return
     */
    public static DynamicObjectCollection queryAllBillType(String billNumber, String selectFields) {
        // The one-argument overload passes an empty field list, so which fields come back is left
        // to the ORM.
        DynamicObjectCollection billtypeCol = null;

        QFilter[] filters = new QFilter[1];
        filters[0] = new QFilter("billformid", "=", billNumber);
        billtypeCol = ORM.create().query(FORMID, selectFields, filters);

        return billtypeCol;
    }

    public static DynamicObjectCollection queryAllBillType(String billNumber) {
        return queryAllBillType(billNumber, "");
    }

    /**
     * 查询单据标识下所有单据类型Id
     *
     * @param billNumber
     * @return
     */
    public static Long[] queryAllBillTypeID(String billNumber) {
        // Starts as an empty array, so a form with no bill types yields a zero-length array rather
        // than null.
        Long[] ids = new Long[0];
        DynamicObjectCollection queryAllBillType = queryAllBillType(billNumber, "id");
        if (queryAllBillType != null && queryAllBillType.size() > 0) {
            // Each primary key is cast to Long.
            ids = queryAllBillType.stream().map(billTypeObj -> (Long) billTypeObj.getPkValue()).toArray(Long[]::new);
        }
        return ids;
    }

    /**
     * 根据单据类型Id查询对应的单据类型是否启用
     *
     * @param billTypeId
     * @return
     */
    public static boolean isBillTypeEnable(Long billTypeId) {
        QFilter[] filters = new QFilter[3];
        filters[0] = new QFilter("enable", "=", "1");
        filters[1] = new QFilter("status", "=", "C");
        filters[2] = new QFilter("id", "=", billTypeId);

        DynamicObject billTypeObj = ORM.create().queryOne(FORMID, "id", filters);
        // True only when a row matches the id with enable "1" and status "C".
        return billTypeObj != null ? true : false;
    }

    /**
     * 根据单据标识ID，查询对应的默认单据类型Id
     *
     * @param billformId
     * @return
     */
    public static Long queryDefaultBillTypeId(String billformId) {
        QFilter[] filters = new QFilter[4];
        filters[0] = new QFilter("billformid", "=", billformId);
        filters[1] = new QFilter("enable", "=", "1");
        filters[2] = new QFilter("status", "=", "C");
        filters[3] = new QFilter("isdefault", "=", Boolean.TRUE);

        DynamicObject billTypeObj = ORM.create().queryOne(FORMID, "id", filters);
        // Returns null when no enabled, status-"C" default type exists for the form.
        if (billTypeObj != null) {
            return (Long) billTypeObj.getPkValue();
        }
        return null;
    }

}
