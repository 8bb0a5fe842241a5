/*
 * Holds the outcome of converting source bills into target bills: entity numbers, success and
 * message, per-bill reports, and the generated target objects. Each target object is kept as a
 * serialized string in a map keyed by a random page id, while a list of page ids keeps the order
 * in which they were added. Loading reverses this with the target main type and then fills
 * reference data. Before serializing, property names are collected and the push-changed flag is
 * set, so that after deserialization a lost flag can be reported with the fields that differ from
 * the current type. loadTargetLayoutFormId picks the form to open, falling back to the target
 * entity number at each step; ConvertOpProgressCache.setOperateResult turns the whole object into
 * JSON.
 */
package kd.bos.entity.botp.runtime;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataProvider;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class ConvertOperationResult {

    private static final Log log = LogFactory.getLog(ConvertOperationResult.class);

    private String sourceEntityNumber;

    /**
     * Used by loadTargetLayoutFormId both to look up the target metadata and as its fallback
     * result.
     */
    private String targetEntityNumber;

    /**
     * 目标单PC表单id
     */
    private String targetBillFormId;

    /**
     * 目标单移动端表单id
     */
    private String targetMobFormId;

    private boolean success;

    /**
     * 操作消息
     */
    private String message;

    /**
     * 报告
     */
    private List<ConvertReport> reports = new ArrayList<>();

    /**
     * 每个源单的执行报告
     */
    private List<SourceBillReport> billReports = new ArrayList<>();

    /**
     * 每个目标单的缓存id
     */
    private List<String> cachePageIds = new ArrayList<>();

    /**
     * 目标单json缓存
     */
    private Map<String, String> cacheTargetObjStr = new HashMap<>();

    /**
     * 源单分录互斥状态
     */
    private Set<String> dataMutexSrcBillIds = new HashSet<>();

    /**
     * 自动提交成功 的目标单id
     */
    private Set<Object> targetBillIds = new HashSet<>();

    /**
     * getRunSecond returns nonzero only when both startTime and finishedTime are set.
     */
    private Date startTime;

    private Date finishedTime;

    /**
     * 目标单DynamicObject序列化平台时状态可能导致的字段丢失问题，记录序列化前的字段
     */
    private Set<String> headFields = new HashSet<>();


    @KSMethod
    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    @KSMethod
    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }
    @KSMethod
    public String getTargetBillFormId() {
        return targetBillFormId;
    }

    public void setTargetBillFormId(String targetBillFormId) {
        this.targetBillFormId = targetBillFormId;
    }
    @KSMethod
    public String getTargetMobFormId() {
        return targetMobFormId;
    }

    public void setTargetMobFormId(String targetMobFormId) {
        this.targetMobFormId = targetMobFormId;
    }

    @KSMethod
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @KSMethod
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @KSMethod
    @Deprecated
    public List<ConvertReport> getReports() {
        return reports;
    }

    public void setReports(List<ConvertReport> reports) {
        this.reports = reports;
    }

    @KSMethod
    public List<SourceBillReport> getBillReports() {
        return billReports;
    }

    @KSMethod
    public List<String> getCachePageIds() {
        return cachePageIds;
    }

    public void setCachePageIds(List<String> cachePageIds) {
        this.cachePageIds = cachePageIds;
    }

    @KSMethod
    public Map<String, String> getCacheTargetObjStr() {
        return cacheTargetObjStr;
    }

    public void setCacheTargetObjStr(Map<String, String> cacheTargetObjStr) {
        this.cacheTargetObjStr = cacheTargetObjStr;
    }

    public Set<String> getDataMutexSrcBillIds() {
        return dataMutexSrcBillIds;
    }

    /**
     * Returns the set itself, so ids added through it decide what cacheAutoSavedDataObjects and
     * loadAutoSavedDataObjects accept.
     */
    public Set<Object> getTargetBillIds() {
        return targetBillIds;
    }

    /**
     * headFields grows only in addTargetDataObjects; replacing it with setHeadFields changes what
     * checkDataEntityState compares against.
     */
    public Set<String> getHeadFields() {
        return headFields;
    }

    public void setHeadFields(Set<String> headFields) {
        this.headFields = headFields;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(Date finishedTime) {
        this.finishedTime = finishedTime;
    }

    public long getRunSecond() {
        if (startTime != null && finishedTime != null) {
            // Whole seconds, truncated: times 2900 ms apart give 2; if either time is missing the
            // result is 0.
            return (finishedTime.getTime() - startTime.getTime()) / 1000;
        }
        return 0;
    }

    public void addTargetDataObjects(IRefrencedataProvider refDataProvider, MainEntityType mainType, List<DynamicObject> dataEntities) {
        DataEntitySerializerOption option = this.buildSerializerOption();
        // Each entity gets a fresh random page id, so the same entity added twice is stored twice;
        // headFields becomes the union of property names over all added entities.
        for (DynamicObject dataEntity : dataEntities) {
            //记录序列化前的字段，反序列化时用于校验字段是否丢失
            for (IDataEntityProperty prop : dataEntity.getDataEntityType().getProperties()) {
                headFields.add(prop.getName());
            }
            // Set before serializing so the flag travels in the serialized state;
            // checkDataEntityState only checks objects whose flag came back false or whose state
            // is missing.
            dataEntity.getDataEntityState().setPushChanged(true);
            String pageId = UUID.randomUUID().toString();
            String serialized = DataEntitySerializer.serializerToString(dataEntity, option);
            cachePageIds.add(pageId);
            cacheTargetObjStr.put(pageId, serialized);
        }
    }

    /**
     * 缓存已自动保存的目标单
     */
    public List<String> cacheAutoSavedDataObjects(IRefrencedataProvider refDataProvider, MainEntityType mainType, List<DynamicObject> dataEntities) {
        DataEntitySerializerOption option = this.buildSerializerOption();
        List<String> pageIds = new ArrayList<>();
        for (DynamicObject dataEntity : dataEntities) {
            // Entities whose primary key is not already in targetBillIds are skipped, so the
            // returned list can be shorter than the input; contains uses equals, so a Long 5 does
            // not match a String 5.
            if (!targetBillIds.contains(dataEntity.getPkValue())){
                continue;
            }
            String pageId = UUID.randomUUID().toString();
            dataEntity.getDataEntityState().setPushChanged(true);
            String serialized = DataEntitySerializer.serializerToString(dataEntity, option);
            cachePageIds.add(pageId);
            cacheTargetObjStr.put(pageId, serialized);
            // The new ids are also appended to cachePageIds, so loadTargetDataObjects returns
            // these entities as well; headFields is not updated here.
            pageIds.add(pageId);
        }
        return pageIds;
    }

    /**
     * Replaces the stored string for pageId without touching cachePageIds; a page id not already
     * in that list can be loaded by loadTargetDataObject but is left out of loadTargetDataObjects.
     */
    public void updateTargetDataObject(String pageId, DynamicObject dataEntity) {
        DataEntitySerializerOption option = this.buildSerializerOption();
        dataEntity.getDataEntityState().setPushChanged(true);
        String serialized = DataEntitySerializer.serializerToString(dataEntity, option);
        cacheTargetObjStr.put(pageId, serialized);
    }

    @KSMethod
    public DynamicObject loadTargetDataObject(IRefrencedataProvider refDataProvider, MainEntityType mainType, String pageId) {
        // An unknown page id gives null instead of an exception.
        if (!this.cacheTargetObjStr.containsKey(pageId)) {
            return null;
        }
        String objStr = this.cacheTargetObjStr.get(pageId);
        return deSerializerObj(refDataProvider, mainType, objStr);
    }

    @KSMethod
    public DynamicObject loadAutoSavedDataObjects(IDataProvider refDataProvider, MainEntityType mainType, Object pkId) {
        // Unlike the page-id loaders, this reads the bill through the data provider by primary key
        // rather than from the serialized strings.
        if (!this.targetBillIds.contains(pkId)) {
            return null;
        }
        return refDataProvider.loadReferenceData(mainType,pkId);
    }

    @KSMethod
    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider refDataProvider, MainEntityType mainType) {
        // Delegates with releaseCach set to true.
        return this.loadTargetDataObjects(refDataProvider, mainType, true);
    }

    @KSMethod
    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider refDataProvider, MainEntityType mainType, boolean releaseCach) {

        if (this.cachePageIds.isEmpty()) {
            return new ArrayList<>();
        }

        // Results follow the order of cachePageIds; an exception from checkDataEntityState on any
        // object stops the whole load.
        List<DynamicObject> dataEntities = new ArrayList<>(cachePageIds.size() + targetBillIds.size());
        for (String pageId : this.cachePageIds) {
            String objStr = this.cacheTargetObjStr.get(pageId);
            DynamicObject dataEntity = deSerializerObj(refDataProvider, mainType, objStr);
            dataEntities.add(dataEntity);
        }
        if (releaseCach) {
            release(refDataProvider, mainType);
        }
        return dataEntities;
    }

    private DataEntitySerializerOption buildSerializerOption() {
        DataEntitySerializerOption option = new DataEntitySerializerOption();
        // State is kept so the push-changed flag survives the round trip; type information is left
        // out, so deserializing needs the main type passed in.
        option.setIncludeDataEntityState(true);
        option.setIncludeComplexProperty(false);
        option.setIncludeCollectionProperty(true);
        option.setIncludeType(false);
        return option;
    }

    private DynamicObject deSerializerObj(IRefrencedataProvider refDataProvider, MainEntityType mainType, String objStr) {
        DynamicObject dataEntity = (DynamicObject) DataEntitySerializer.deSerializerFromString(objStr, mainType);
        //处理因序列化、反序列化导致的丢失dataentityState问题
        checkDataEntityState(mainType, dataEntity);
        refDataProvider.fillReferenceData(new Object[]{dataEntity}, mainType);
        return dataEntity;
    }

    /**
     * 目标单布局id
     */
    public String loadTargetLayoutFormId() {
        // Checks in order: an explicit targetBillFormId, no cached targets, no bill type field on
        // the target type, an empty first cached object, a missing or zero bill type id, no layout
        // solution, and no matching form; each failed check returns targetEntityNumber.
        if (StringUtils.isNotBlank(this.targetBillFormId)) {
            return this.targetBillFormId;
        }
        if (this.cachePageIds.isEmpty()) {
            return this.targetEntityNumber;
        }
        IDataEntityType dType = EntityMetadataCache.getDataEntityType(this.targetEntityNumber);
        // The cast requires the target entity type to be a BillEntityType; any other type throws
        // ClassCastException.
        BillEntityType targetMainType = (BillEntityType) dType;
        if (StringUtils.isBlank(targetMainType.getBillType())) {
            return this.targetEntityNumber;
        }

        // A no-op provider, because only the bill type id is read from the object and its
        // reference data is never used.
        IRefrencedataProvider refDataProvider = new IRefrencedataProvider() {
            @Override
            public void fillReferenceData(Object[] dataEntitys, IDataEntityType dType) {

            }
        };
        // Only the first cached target is inspected, and its bill type decides the layout.
        String objJson = this.cacheTargetObjStr.get(this.cachePageIds.get(0));
        if (StringUtils.isBlank(objJson)) {
            return this.targetEntityNumber;
        }

        DynamicObject dataEntity = deSerializerObj(refDataProvider, targetMainType, objJson);
        // The id is read from the bill type property name plus _id, e.g. property billtype gives
        // billtype_id; null or 0 means no bill type was set.
        Long billTypeId = dataEntity.getLong(targetMainType.getBillType() + "_id");
        if (billTypeId == null || Long.compare(0L, billTypeId) == 0) {
            return this.targetEntityNumber;
        }
        ORM orm = ORM.create();
        String layoutId = null;
        // Only layoutsolution from the first matching row is used; try-with-resources closes the
        // DataSet.
        try (DataSet ds = orm.queryDataSet("ConvertOperationResult.getBillType", "bos_billtype", "id, number, billformid, layoutsolution", new QFilter[]{new QFilter("id", "=", billTypeId)})) {
            if (ds.hasNext()) {
                Row row = ds.next();
                layoutId = row.getString("layoutsolution");
            }
        }
        // The text null, ignoring case, is treated like a blank value.
        if (StringUtils.isBlank(layoutId) || StringUtils.equalsIgnoreCase("null", layoutId)) {
            return this.targetEntityNumber;
        }
        String billFormId = this.loadFormNumber(this.targetEntityNumber, layoutId);
        if (StringUtils.isNotBlank(billFormId)) {
            return billFormId;
        } else {
            return this.targetEntityNumber;
        }
    }

    private String loadFormNumber(String entityNumber, String layoutId) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("SELECT t0.FId, t0.FNumber ");
        sBuilder.append("FROM T_META_FORMDESIGN t0 LEFT JOIN T_META_ENTITYDESIGN t1 on (t0.FEntityId = t1.FId)");
        sBuilder.append("WHERE t0.FId = ? AND t1.FNumber = ?");
        // Bound by position: layoutId fills the form id, then entityNumber fills the entity
        // number, so only a layout whose form design belongs to this entity matches.
        SqlParameter[] params = new SqlParameter[]{
                new SqlParameter(":FId", Types.VARCHAR, layoutId),
                new SqlParameter(":FNumber", Types.VARCHAR, entityNumber)
        };
        ResultSetHandler<String> action = new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                // Returns the number from the first row, or null when none matches, which the
                // caller turns into the entity number fallback.
                if (rs.next()) {
                    return rs.getString("FNumber");
                }
                return null;
            }
        };
       return DB.query(DBRoute.meta, sBuilder.toString(), params, action);
    }


    @KSMethod
    public void release(IRefrencedataProvider refDataProvider, MainEntityType mainType) {
    }


    /**
     * 处理因序列化、反序列化导致的丢失dataentityState问题
     */
    private void checkDataEntityState(MainEntityType mainType, DynamicObject dataEntity) {
        // Runs only when the state is missing or the push-changed flag did not come back; a
        // restored flag passes with no check.
        if (dataEntity.getDataEntityState() == null || !dataEntity.getDataEntityState().isPushChanged()) {
            HashSet<String> delFields = new HashSet<>();
            HashSet<String> addFields = new HashSet<>();
            IDataEntityProperty prop;
            for (Iterator<IDataEntityProperty> it = mainType.getProperties().iterator(); it.hasNext(); ) {
                prop = it.next();
                // If headFields is empty, every property of the type counts as added.
                if (!headFields.contains(prop.getName())) {
                    addFields.add(prop.getName());
                }
            }
            // addFields are properties of the current type that were not recorded before
            // serializing; delFields are recorded names the type no longer has.
            for (String key : headFields) {
                if (!mainType.getProperties().containsKey(key)) {
                    delFields.add(key);
                }
            }
            // Setting this system property to false turns the failure into a log line; any other
            // value, or none, throws.
            Object throwExecption = System.getProperty("dirtyFlag_Empty_ThrowExecption");
            if (throwExecption != null && StringUtils.equals("false", throwExecption.toString())) {
                //系统参数关闭校验时只记录日志
                log.info("data entity state is lost");
            } else {
                // The error code follows the field differences: none gives 1, only added gives 2,
                // only removed gives 3, both give 4; e.g. recorded a and b against a type with a
                // and c adds c and removes b, so code 4.
                if (delFields.isEmpty() && addFields.isEmpty()) {
                    throw new KDException(new ErrorCode("ConvertOperationResult.checkDataEntityState.1", "data entity state is lost"));
                } else {
                    if (delFields.isEmpty()) {
                        throw new KDException(new ErrorCode("ConvertOperationResult.checkDataEntityState.2", "data entity state is lost, beacuse add fields: %s"), StringUtils.join(addFields.toArray(), ","));
                    } else {
                        if (addFields.isEmpty()) {
                            throw new KDException(new ErrorCode("ConvertOperationResult.checkDataEntityState.3", "data entity state is lost, beacuse remove fields: %s"), StringUtils.join(delFields.toArray(), ","));
                        }
                    }
                }
                throw new KDException(new ErrorCode("ConvertOperationResult.checkDataEntityState.4", "data entity state is lost, beacuse add fields: %s; remove fields: %s"), StringUtils.join(addFields.toArray(), ","), StringUtils.join(delFields.toArray(), ","));
            }
        }
    }
}
