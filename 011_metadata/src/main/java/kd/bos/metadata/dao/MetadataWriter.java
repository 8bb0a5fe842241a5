/*
 * Saves designer metadata and deletes form metadata, reporting expected failures as result maps
 * with "success", "message" and sometimes "errors" entries rather than throwing. save first checks
 * the first FormMetadata's root key through the workflow service, then calls saveMeta and gathers
 * build errors from plugIn. delFormMetadata refuses to delete while isExistFormRefs finds rows or
 * other forms' fields still point at the form. It then deletes design, language, runtime and
 * reference rows inside one required transaction, with the permission rows in a separate nested
 * transaction.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ObjectTypeRef;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.PermissionMeta;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.RuntimeFormMeta;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;

public class MetadataWriter extends AbstractMetadataWriter {

    /**
     * Keys and resource group shared by every result map and localized message built in this
     * class.
     */
    private static final String SUCCESS = "success";

    private static final String BOS_METADATA = "bos-metadata";

    private static final String MESSAGE = "message";

    public MetadataWriter() {
        super();
    }

    public MetadataWriter(String formType) {
        super(formType);
    }

    @Override
    protected AbstractMetadataSerializer initMetadataSerializer(String modelTypeId) {
        return new MetadataSerializer(modelTypeId);
    }

    public Map<String, Object> save(AbstractMetadata... objs) {
        return save(false, objs);
    }

    /**
     * The uniqueness check looks only at the first FormMetadata in objs: it either returns early
     * or breaks. Other element types are skipped without being checked.
     */
    public Map<String, Object> save(Boolean isDraft, AbstractMetadata... objs) {
        // 检查第一个页面元数据的编码是否重复
        for (AbstractMetadata metadata : objs) {
            if (!(metadata instanceof FormMetadata)) {
                continue;
            }
            IWorkflowService wfService = ServiceFactory.getService(IWorkflowService.class);
            Map<String, Object> resultMap = wfService
                    .checkMetadataNumberUniqueness(((FormMetadata) metadata).getRootAp().getKey());
            // A null map or a missing "numberHasExit" flag lets the save go ahead, so the workflow
            // service can veto but not block by omission.
            if (resultMap != null && resultMap.get("numberHasExit") != null && (Boolean) resultMap.get("numberHasExit")) {
                // The workflow service's own map is reused as the result, so any entries it
                // returned are passed back along with success=false and the errors.
                resultMap.put(SUCCESS, false);
                ErrorInfo error = new ErrorInfo();
                // The error is always recorded on objs[0], and the errors list is that element's
                // full build error list, not just this new entry.
                error.setItemId(objs[0].getId());
                error.setPropertyName("Key");
                error.setType("formmeta");
                error.setLevel(2);
                error.setError(ResManager.loadKDString("该编码已经存在，请检查！", "MetadataWriter_0", BOS_METADATA));
                objs[0].addError(error);
                resultMap.put("errors", objs[0].getBuildErrors());
                return resultMap;
            }
            break;
        }
        // Build errors are read only after saveMeta returns. Modify info is put into the map
        // before the error check, so a failed result still carries modifyDate and modiferId when a
        // DesignFormMeta was produced.
        List<AbstractDesignMeta> designDatas = saveMeta(isDraft, objs);
        List<ErrorInfo> errors = plugIn.getBuildErrors(objs);
        Map<String, Object> map = new HashMap<>();
        // 获取修改日期
        addModifyMsg(designDatas, map);

        if (errors.size() > 0) {
            map.put(SUCCESS, false);
            map.put(MESSAGE,
                    ResManager.loadKDString("生成运行期元数据错误，保存失败，请检查错误列表！",
                            "MetadataWriter_1", BOS_METADATA));
            map.put("errors", errors);
            return map;
        }

        map.put(SUCCESS, true);
        map.put(MESSAGE,
                ResManager.loadKDString("保存成功。", "MetadataWriter_2", BOS_METADATA));
        return map;
    }

    /**
     * Takes only the first DesignFormMeta in the saved list. When there is none, the result gets
     * no modify entries.
     */
    private void addModifyMsg(List<AbstractDesignMeta> designDatas, Map<String, Object> result) {
        AbstractDesignMeta designMeta;
        Optional<AbstractDesignMeta> filterDesignMeta =
                designDatas.stream().filter(l -> l instanceof DesignFormMeta).findFirst();
        if (filterDesignMeta.isPresent()) {
            designMeta = filterDesignMeta.get();
            DesignFormMeta desingerDataChange = (DesignFormMeta) designMeta;
            result.put("modifyDate", desingerDataChange.getModifyDate());
            result.put("modiferId", desingerDataChange.getModifierId());
        }
    }

    public static void delFormMetadataLang(DesignMetaL designMeta) {
        AbstractMetadataWriter.delFormMetadataLang(designMeta);
    }

    /**
     * The check short-circuits: isLayoutUsed runs only when isInheritPathForm returns false. Both
     * queries use the DesignFormMeta table alias.
     */
    public boolean isExistFormRefs(String formId) {
        IDataEntityType dataEntityType = OrmUtils.getDataEntityType(DesignFormMeta.class);
        return isInheritPathForm(formId, dataEntityType) || isLayoutUsed(formId, dataEntityType);
    }

    /**
     * The cheap reference checks run before any transaction opens, so a refused delete touches no
     * data. The entity id is read before the checks because the design row that holds FENTITYID is
     * deleted later.
     */
    public Map<String, Object> delFormMetadata(String id) {
        Map<String, Object> result = new HashMap<>();
        // 获取实体id
        String entityId = readEntityId(id);
        // 检查被扩展，继承
        if (isExistFormRefs(id)) {
            result.put(SUCCESS, false);
            result.put(MESSAGE,
                    ResManager.loadKDString("当前页面可能已被扩展或继承，请先删除其扩展页面或继承页面，再操作！",
                            "MetadataWriter_3", BOS_METADATA));
            return result;
        }
        // 检查被其他页面组合引用
        String number = MetadataDao.getNumberById(id);
        // Form numbers come back deduplicated. For example, two referencing forms give a message
        // ending "...引用页面：formA,formB", in no fixed order because the source is a HashSet.
        Set<String> refObjects = getRefFormNumbers(number);
        if (!refObjects.isEmpty()) {
            String message = ResManager.loadKDString("当前页面被其他页面引用，不允许删除。引用页面：",
                    "MetadataWriter_5", BOS_METADATA);
            message += StringUtils.join(refObjects.toArray(), ",");
            result.put(SUCCESS, false);
            result.put(MESSAGE, message);
            return result;
        }

        // Any throwable inside marks this transaction for rollback and is rethrown as a
        // KDException with the SQL error code, so callers see no partial delete through a normal
        // return.
        try (TXHandle txh = TX.required()) {
            try {
                IDataEntityType designEntityType = OrmUtils.getDataEntityType(DesignFormMeta.class);
                String modelTypeId = readModelType(id, designEntityType);
                // 删除实体元数据
                if (StringUtils.equals(id, entityId)) {
                    // plugIn is created from the model type only when it is still null. An
                    // existing plugIn is reused as is.
                    if (plugIn == null) {
                        plugIn = MetadataServicePlugInProxy.create(modelTypeId);
                    }
                    plugIn.delete(id);

                    // This branch runs only when the form is its own entity (FID equals
                    // FENTITYID). It removes the entity's design and language rows, the type
                    // reference rows keyed by form number, and the runtime entity row.
                    BusinessDataWriter.delete(OrmUtils.getDataEntityType(DesignEntityMeta.class), new Object[] {id});
                    BusinessDataWriter.delete(OrmUtils.getDataEntityType(DesignEntityMetaL.class), new Object[] {id});
                    IDataEntityType refDesignDataEntityType = OrmUtils.getDataEntityType(ObjectTypeRef.class);
                    BusinessDataWriter.delete(refDesignDataEntityType, new Object[] {number});

                    IDataEntityType runtimeEntityMeta = OrmUtils.getDataEntityType(RuntimeEntityMeta.class);
                    BusinessDataWriter.delete(runtimeEntityMeta, new Object[] {entityId});

                    // 删除权限元数据，独立事务
                    try (TXHandle txhPermMeta = TX.requiresNew()) {
                        // Permission rows are deleted in their own new transaction. A failure
                        // marks only that inner transaction for rollback, then propagates to the
                        // outer catch, which rolls back the outer one too.
                        try {
                            IDataEntityType permissionMetaType = OrmUtils.getDataEntityType(PermissionMeta.class);
                            BusinessDataWriter.delete(permissionMetaType, new Object[] {entityId});
                        } catch (Throwable e) {
                            txhPermMeta.markRollback();
                            throw e;
                        }
                    }

                }

                // 删除打印元数据
                if (modelTypeId.equalsIgnoreCase("PrintModel")) {
                    // Print models also have their print-specific metadata removed. A null model
                    // type would throw here and end in the outer catch.
                    PrintMetadataWriter.delete(id);
                }

                // Design, language and runtime form rows are deleted for every form, whether or
                // not it is an entity.
                BusinessDataWriter.delete(designEntityType, new Object[] {id});
                BusinessDataWriter.delete(OrmUtils.getDataEntityType(DesignFormMetaL.class), new Object[] {id});

                IDataEntityType runtimeFormMetaType = OrmUtils.getDataEntityType(RuntimeFormMeta.class);
                BusinessDataWriter.delete(runtimeFormMetaType, new Object[] {id});


                result.put(SUCCESS, true);
                result.put(MESSAGE,
                        ResManager.loadKDString("删除成功！", "MetadataWriter_4", BOS_METADATA));
                return result;
            } catch (Throwable e) {
                txh.markRollback();
                // The sql part is always empty, giving messages shaped like "error:<cause>;
                // sql:".
                String msg = String.format("error:%s;  sql:%s", e.getMessage(), "");
                throw new KDException(e, BosErrorCode.sQL, msg);
            }
        }
    }

    /**
     * Reads every ObjectTypeRef row whose referenced type equals the number. It keeps only rows
     * whose field still resolves to a complex property of that type, then returns the referencing
     * form numbers. A blank number skips the query and yields an empty set.
     */
    private Set<String> getRefFormNumbers(String number) {
        if (StringUtils.isBlank(number)) {
            return new HashSet<>();
        }
        IDataEntityType dataEntityType = OrmUtils.getDataEntityType(ObjectTypeRef.class);
        String sql = "select fObjectTypeId,fFieldName from %s where fRefObjectTypeId = ? ";
        sql = String.format(sql, dataEntityType.getAlias());
        Object[] params = {number};
        Set<Tuple<String, String>> formNumbers = DB.query(DBRoute.meta, sql, params, rs -> {
            Set<Tuple<String, String>> list = new HashSet<>();
            try {
                while (rs.next()) {
                    String formNumber = rs.getString("fObjectTypeId");
                    String fieldName = rs.getString("fFieldName");
                    Tuple<String, String> tuple = new Tuple<>(formNumber, fieldName);
                    list.add(tuple);
                }
                return list;
            } catch (SQLException e) {
                throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
            }
        });
        // Rows are (form number, field name) tuples. Stale reference rows whose field no longer
        // exists or points elsewhere are dropped, so they do not block deletion.
        return formNumbers.stream().filter(tuple -> existRefRelation(number, tuple.item1, tuple.item2))
                .map(tuple -> tuple.item1).collect(Collectors.toSet());
    }

    /**
     * 需要判断当前页面是否被其它页面的字段引用
     */
    private boolean existRefRelation(String bdFormNumber, String formNumber, String fieldName) {
        if (StringUtils.isBlank(formNumber) || StringUtils.isBlank(fieldName)) {
            return false;
        }
        // The referencing form's entity type comes from the metadata cache, and its fields are
        // matched by alias against the stored field name.
        MainEntityType type = EntityMetadataCache.getDataEntityType(formNumber);
        Optional<IDataEntityProperty> prop = type.getAllFields().values().stream()
                .filter(field -> fieldName.equals(field.getAlias())).findFirst();
        if (!prop.isPresent()) {
            return false;
        }
        IDataEntityProperty field = prop.get();
        if (!(field instanceof DynamicComplexProperty)) {
            return false;
        }
        // The complex property's type name is compared with the form number being deleted. For
        // example, a field typed "bd_customer" blocks deleting bd_customer only.
        String tRefBdFormNumber = ((DynamicComplexProperty) field).getComplexType().getName();
        return StringUtils.equals(bdFormNumber, tRefBdFormNumber);
    }

    /**
     * Finds designer rows that name this id as their entity but have a different FID, excluding
     * print models. Such rows are forms built on this entity, and any such row blocks deletion.
     */
    private boolean isLayoutUsed(String id, IDataEntityType dataEntityType) {
        String sql = String
                .format("select t.FID from %s t where FENTITYID = ? and t.FID <> t.FENTITYID and t.FMODELTYPE <> ? ",
                        dataEntityType.getAlias());
        // @formatter:off
        SqlParameter[] params = new SqlParameter[] {new SqlParameter(":FENTITYID", Types.VARCHAR, id),
                new SqlParameter(":FMODELTYPE", Types.VARCHAR, "PrintModel")};
        // @formatter:on
        return !isNullRow(sql, params);
    }

    /**
     *
     * 根据 meta id 读取实体对象id
     */
    private String readEntityId(String id) {
        // The table name is fixed here, not taken from an entity type alias as the other queries
        // do.
        String sql = String.format("select FENTITYID from %s where FID = ? ", "T_META_FORMDESIGN");
        SqlParameter[] params = new SqlParameter[] {new SqlParameter(":FID", Types.VARCHAR, id)};

        String entityId = DB.query(DBRoute.meta, sql, params, new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                String sRet = null;
                try {
                    if (rs.next()) {
                        sRet = rs.getString("FENTITYID");
                    }
                } catch (SQLException e) {
                    throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                }
                return sRet;
            }

        });

        // A missing row or blank value becomes "", which never equals a non-empty form id, so the
        // entity-deletion branch in delFormMetadata is skipped.
        if (StringUtils.isBlank(entityId)) {
            entityId = "";
        }
        return entityId;
    }

    @Override
    protected AbstractMetadata readBaseMetadata(AbstractMetadata metadata) {
        MetadataReader reader = new MetadataReader();
        // Extends are filled for every dev type except "2". The parent metadata is then read by
        // parent id and designer meta type.
        boolean isOriForm = ! "2".equals(metadata.getDevType());
        reader.setFillExtends(isOriForm);
        return reader.readMeta(metadata.getParentId(), metadata.getDesingerMetaType(), false, true);
    }
}
