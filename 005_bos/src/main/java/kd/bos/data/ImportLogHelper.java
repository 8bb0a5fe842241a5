/*
 * Creates and updates import log records of the "bos_importlog" entity. create saves a new record
 * with import status "0" and returns its key. logAll writes the final counts and sets status "1".
 * append adds text to the record's data field. Each update loads the record by key and saves it
 * through BusinessDataWriter.
 */
package kd.bos.data;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.service.TimeService;

public class ImportLogHelper {

    public static final String ENTITYNAME = "bos_importlog";


    /**
     * 新增导入记录
     *
     * @param name   导入文件名称
     * @param billno 单据编号
     * @return 主键ID
     */
    public static Object create(String billno, String name) {

        String entityName = ENTITYNAME;
        DynamicObjectType objType = EntityMetadataCache.getDataEntityType(entityName);
        // The key is left unset here, so save fills it from the entity's sequence.
        DynamicObject dyn = (DynamicObject) objType.createInstance();
        dyn.set("billno", billno);
        dyn.set("name", name);
        dyn.set("billstatus", "C");
        dyn.set("importstatus", "0");
        dyn.set("createtime", new TimeService().now());

        // Element 0 of the returned array is the saved record with its key filled in.
        dyn = (DynamicObject) BusinessDataWriter.save(objType, new Object[]{dyn})[0];
        return dyn.getPkValue();

    }


    /**
     * 更新导入记录
     *
     * @param pkId
     * @param data
     * @param total
     * @param failed
     */
    public static void logAll(Object pkId, String data, int total, int failed) {

        // Overwrites the data text with the whole log and records the total and failed counts
        // along with the current user.
        DynamicObjectType objType = EntityMetadataCache.getDataEntityType(ENTITYNAME);
        DynamicObject dyn = BusinessDataReader.loadSingle(pkId, objType);
        dyn.set("DATA", data);
        dyn.set("importstatus", "1");
        dyn.set("total", total);
        dyn.set("failed", failed);
        dyn.set("modifytime", new TimeService().now());
        dyn.set("creator", RequestContext.get().getUserId());

        BusinessDataWriter.save(objType, new Object[]{dyn});
    }

    /**
     * Each append is a full read, change and save of the record, so two appends running at once on
     * the same key can overwrite each other.
     */
    public static void append(Object pkId, String data) {
        DynamicObjectType objType = EntityMetadataCache.getDataEntityType(ENTITYNAME);
        DynamicObject dyn = BusinessDataReader.loadSingle(pkId, objType);
        // A single space separates the existing text from the new text.
        dyn.set("DATA", dyn.getString("DATA") + " " + data);
        dyn.set("modifytime", new TimeService().now());
        dyn.set("modifier", RequestContext.get().getUserId());
        BusinessDataWriter.save(objType, new Object[]{dyn});
    }
}
