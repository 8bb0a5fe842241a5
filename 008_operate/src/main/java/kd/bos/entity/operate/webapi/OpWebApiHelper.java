/*
 * Resolves a record's primary key for the web API operations. A given id is only converted to the
 * entity's key type; otherwise keys are queried by bill number, main org number and extra
 * conditions. Filter lookups ask for at most two keys, so a match that is not unique is thrown as
 * a business error.
 */
package kd.bos.entity.operate.webapi;

import java.text.MessageFormat;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.validate.BillStatus;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.beanutils.ConvertUtils;

class OpWebApiHelper {

    private OpWebApiHelper() {

    }

    /**
     * 通过单据编号和组织编号查询主键。
     */
    public static Object getPk(BillEntityType dt, Object pkId, String number, String orgNumber) {
        // Same lookup with submitted and audited records included.
        return getPk(dt, pkId, number, orgNumber, false);
    }

    /**
     * 通过单据编号和组织编号查询主键。
     */
    public static Object getPk(BillEntityType dt, Object pkId, String number, String orgNumber, boolean submittedIgnore) {
        // An empty number returns null without any query, even when pkId was passed.
        if (StringUtils.isEmpty(number)) {
            return null;
        }
        QFilter filter = new QFilter(dt.getBillNo(), "=", number);

        // The org condition goes through the main org's number property and applies only when both
        // the main org field and orgNumber are present.
        if (StringUtils.isNotBlank(dt.getMainOrg()) && StringUtils.isNotBlank(orgNumber)) {
            filter.and(dt.getMainOrg()+"."+dt.getMainOrgProperty().getNumberProp(), "=", orgNumber);
        }

        return getPk(dt, pkId, filter, submittedIgnore);
    }

    /**
     * 通过过滤条件查询主键。
     */
    public static Object getPk(BillEntityType dt, Object pkId, QFilter filter, boolean submittedIgnore) {
        Object tempPkId = pkId;
        // A given id wins over the filter: it is only converted, for example a String 123 to a
        // Long, and no query runs.
        if (pkId != null) {
            if (pkId.getClass() != dt.getPrimaryKey().getPropertyType()) {
                tempPkId = ConvertUtils.convert(pkId, dt.getPrimaryKey().getPropertyType());
            }
        } else {

            if (dt instanceof BasedataEntityType) {
                BasedataEntityType bdt = (BasedataEntityType) dt;
                if (StringUtils.isNotBlank(bdt.getMasteridPropName())){
                    // For base data with a master id property, adds an id condition built from
                    // that property name.
                    filter.and(new QFilter("id", "=", bdt.getMasteridPropName(), true));
                }
            }

            // Excludes records in status B or C when the caller asks to ignore submitted data.
            if (submittedIgnore) {
                String billStatusKey = dt.getBillStatus();
                if (StringUtils.isNotBlank(billStatusKey)) {
                    filter.and(billStatusKey, "!=", BillStatus.B.name()).and(billStatusKey, "!=", BillStatus.C.name());
                }
            }
            // Two results are enough to tell one match from several. No match leaves the returned
            // key null.
            List<Object> pks = QueryServiceHelper.queryPrimaryKeys("kd.bos.entity.operate.webapi.load", dt.getName(), new QFilter[]{filter}, "",2);

            if (pks.size() == 1) {
                tempPkId = pks.get(0);
            } else if (pks.size() > 1) {
                throw new KDBizException(MessageFormat.format(ResManager.loadKDString("存在多条数据！- 过滤条件：{0}。", "OpWebApiHelper_0", "bos-entity-business"), filter.toString()));
            }
        }
        return tempPkId;
    }

    /**
     * Looks up keys for several numbers at once, capped at numbers.length results. The org
     * condition applies only to types that are not base data and have a main org.
     */
    public static List<Object> getPks(BillEntityType dt, String[] numbers,String orgNumber) {

        QFilter filter = new QFilter(dt.getBillNo(), "in", numbers);

        if (dt instanceof BasedataEntityType) {
            BasedataEntityType type = (BasedataEntityType) dt;
        }else if(StringUtils.isNotBlank(dt.getMainOrg()) && StringUtils.isNotBlank(orgNumber)) {
            filter.and(dt.getMainOrg()+"."+dt.getMainOrgProperty().getNumberProp(), "=", orgNumber);
        }

        return QueryServiceHelper.queryPrimaryKeys("kd.bos.entity.operate.webapi.load", dt.getName(), new QFilter[]{filter}, "", numbers.length);
    }

}
