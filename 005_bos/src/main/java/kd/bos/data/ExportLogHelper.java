/*
 * Records an export job as a saved record of the export-log entity and updates it as the job runs.
 * The callers start with create, which fills a new record with opening status values, a generated
 * bill number and an optional caller-chosen key, saves it and returns its key. log and logAll then
 * load that record by the key and save it again. log stores a progress count, while logAll stores
 * the download address and log text and marks the export finished.
 */
package kd.bos.data;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;

public class ExportLogHelper {

    public static final String ENTITYNAME = "bos_exportlog";

    /**
     * 新增导出记录
     *
     * @param number 业务单据标识
     * @return 主键ID
     */
    @Deprecated
    public static Object create(String number) {

        // Passes no key, a total of -1 and type "0", so the saved record's own key is returned.
        return create(null, number, -1, "0");
    }

    /**
     * 新增导出记录
     *
     * @param logId
     * @param bizObj
     * @param total
     */
    @Deprecated
    public static Object create(Object logId, String bizObj, int total) {
        // Type defaults to "0".
        return create(logId, bizObj, total, "0");
    }


    /**
     * 新增导出记录
     *
     * @param logId
     * @param bizObj
     * @param total
     * @param type   导出类型
     */
    public static Object create(Object logId, String bizObj, int total, String type) {

        DynamicObjectType objType = EntityMetadataCache.getDataEntityType(ENTITYNAME);
        DynamicObject dyn = (DynamicObject) objType.createInstance();
        dyn.set("bizobject", bizObj);
        dyn.set("total", total);
        dyn.set("billstatus", "C");
        // Starts at "0"; logAll later sets it to "1".
        dyn.set("exportstatus", "0");
        dyn.set("createtime", new TimeService().now());
        dyn.set("creator", RequestContext.get().getUserId());
        dyn.set("expttype", type);

        ICodeRuleService coderule = ServiceFactory.getService(ICodeRuleService.class);
        // The number is requested only after the fields above are set, with the filled object
        // passed in.
        String billno = coderule.getNumber(ENTITYNAME, dyn, null);
        dyn.set("billno", billno);

        // A blank or null logId leaves the key for the save to set.
        if (StringUtils.isNotBlank(logId)) {
            // 使用指定的主键ID
            dyn.set("id", logId);
        }

        // The first saved object is taken, as only one was passed.
        dyn = (DynamicObject) BusinessDataWriter.save(objType, new Object[]{dyn})[0];

        return dyn.getPkValue();
    }


    public static void log(Object pkId, int complete) {
        DynamicObjectType objType = EntityMetadataCache.getDataEntityType(ENTITYNAME);
        DynamicObject dyn = BusinessDataReader.loadSingle(pkId, objType);
        // Replaces the earlier value with the new count instead of adding to it.
        dyn.set("complete", complete);

        BusinessDataWriter.save(objType, new Object[]{dyn});

    }

    /**
     * @param pkId 主键ID
     * @param url  下载地址
     * @param data 导出日志
     */
    public static void logAll(Object pkId, String url, String data) {

        DynamicObjectType objType = EntityMetadataCache.getDataEntityType(ENTITYNAME);
        DynamicObject dyn = BusinessDataReader.loadSingle(pkId, objType);
        dyn.set("downloadurl", url);
        dyn.set("logs", data);
        dyn.set("exportstatus", "1");
        // The finish time is set here and the start time in create.
        dyn.set("finishtime", new TimeService().now());

        BusinessDataWriter.save(objType, new Object[]{dyn});
    }

}
