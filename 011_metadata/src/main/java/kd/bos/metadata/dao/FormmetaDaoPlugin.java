/*
 * Persists form and entity metadata and keeps the tables, links and caches that depend on it in
 * step. save refreshes which script plugins a page references. saveRuntimeMeta builds runtime
 * metadata and, in one new transaction, replaces the runtime, permission, app, object-reference
 * and entity-info rows; it then clears caches and creates tables and indexes outside any
 * transaction. When appGroup is set to anything other than blank or "defaultGroup", table aliases
 * gain a "_<group>" suffix so writes go to the gray tables. An instance keeps state across calls
 * (accumulated build errors, the last form and entity, the extension flag), and
 * builderSchemaAfterSave acts only on what the preceding saveRuntimeMeta call left there.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.basedata.cache.BaseDataCtrlCache;
import kd.bos.basedata.cache.BaseDataCtrlCacheMrg;
import kd.bos.basedata.query.BillTypeQueryHelper;
import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.data.PkSnapshotFactory;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ObjectTypeRef;
import kd.bos.entity.param.ParamPublishObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormMetadataCache;
import kd.bos.isv.MetaSignService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.PermissionMeta;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.PublishAppMeta;
import kd.bos.metadata.botp.EntityTableInfo;
import kd.bos.metadata.deploy.DeployScriptBinder;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.LinkEntryEntity;
import kd.bos.metadata.entity.LinkSetItem;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.RuntimeFormMeta;
import kd.bos.metadata.report.ReportEntity;
import kd.bos.mservice.runmode.RunModeService;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.param.ParameterCache;
import kd.bos.param.ParameterReader;
import kd.bos.service.ServiceFactory;
import kd.bos.util.ExceptionUtils;
import kd.bos.workflow.api.IWorkflowService;

/**
 * Stateful plugin: the errors list grows with every non-draft runtime save and is never emptied
 * here, so one instance should serve one save sequence.
 */
public class FormmetaDaoPlugin implements IMetadataDaoPlugIn {

    private static final Log LOGGER = LogFactory.getLog(FormmetaDaoPlugin.class);

    /**
     * Compared case-insensitively with the form's isv value to decide whether saveRuntimeMeta
     * creates tables at once or leaves that to builderSchemaAfterSave.
     */
    private final static String KING_DEE = "kingdee";
    /**
     * Property on the entity-info object that holds the design entity id; saveEntityInfo filters
     * and deletes rows by it.
     */
    private static final String DENTITY_ID = "dentityid";

    // 字段在数据库中的名称
    private static final String FDENTITY_ID = ":FDENTITYID";

    private static final String DELETE_FROM = "delete from ";

    // select fid from tablename where fid = ?
    private static final String SLECT_SQL = "select fid from ";

    private static final String WHERE_SQL = " where fid = ?";

    /**
     * Entity-info type in JSON: table T_META_MAINENTITYINFO keyed by "id", with locale child table
     * T_META_MAINENTITYINFO_L under property "MultiLanguageText". The property names here must
     * match the keys set in buildMainEntityInfo and buildOtherMainEntityInfo; isqinganalysis and
     * enableimport default to true, the other flags to false.
     */
    private static final String strMainEntityInfo = "{\"_Type_\":\"BillEntityType\",\"Alias\":\"T_META_MAINENTITYINFO\","
            + "\"DBRouteKey\":\"sys.meta\",\"DisplayName\":{\"zh_CN\":\"实体信息\"},"
            + "\"Properties\":[{\"_Type_\":\"VarcharProp\",\"Alias\":\"FId\","
            + "\"PrimaryKey\":true,\"Name\":\"id\"},"
            + "{\"_Type_\":\"TextProp\",\"Alias\":\"FDEntityId\","
            + "\"DisplayName\":{\"zh_CN\":\"单据设计时实体Id\"},"
            + "\"Name\":\"dentityid\"},{\"_Type_\":\"TextProp\","
            + "\"Alias\":\"FTableName\",\"DisplayName\":{\"zh_CN\":\"主表格\"},"
            + "\"Name\":\"tablename\"},{\"_Type_\":\"TextProp\","
            + "\"Alias\":\"FPKFieldName\",\"DisplayName\":{\"zh_CN\":\"主键字段名\"},"
            + "\"Name\":\"pkfieldname\"},{\"_Type_\":\"IntegerProp\","
            + "\"Alias\":\"FPKFieldType\",\"DisplayName\":{\"zh_CN\":\"主键字段类型\"},"
            + "\"Name\":\"pkfieldtype\"},{\"_Type_\":\"TextProp\","
            + "\"Alias\":\"FNumberFieldKey\",\"DisplayName\":{\"zh_CN\":\"编号字段标识\"},"
            + "\"Name\":\"numberfieldkey\"},{\"_Type_\":\"TextProp\","
            + "\"Alias\":\"FNameFieldKey\",\"DisplayName\":{\"zh_CN\":\"名称字段标识\"},"
            + "\"Name\":\"namefieldkey\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\","
            + "\"Alias\":\"FNameIsLocale\",\"DisplayName\":{\"zh_CN\":\"名称是否多语言\"},"
            + "\"Name\":\"nameislocale\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FMainOrgFieldKey\","
            + "\"DisplayName\":{\"zh_CN\":\"主组织字段标识\"},\"Name\":\"mainorgfieldkey\"},"
            + "{\"DefValue\":{\"zh_CN\":null},\"_Type_\":\"MuliLangTextProp\","
            + "\"DisplayName\":{\"zh_CN\":\"名称\"},\"Name\":\"name\"},"
            + "{\"_Type_\":\"DynamicLocaleProperty\",\"ItemType\":{\"_Type_\":\"DynamicObjectType\","
            + "\"Alias\":\"T_META_MAINENTITYINFO_L\",\"DBRouteKey\":\"\","
            + "\"Properties\":[{\"_Type_\":\"VarcharProp\",\"Alias\":\"FPkId\","
            + "\"PrimaryKey\":true,\"Name\":\"PkId\"},{\"_Type_\":\"VarcharProp\","
            + "\"Alias\":\"FLocaleId\",\"Name\":\"LocaleId\"},{\"_Type_\":\"TextProp\","
            + "\"Alias\":\"FName\",\"Name\":\"name\"}],\"ExtendName\":\"Locale\","
            + "\"Name\":\"Locale\"},\"Name\":\"MultiLanguageText\"},"
            + "{\"_Type_\":\"TextProp\",\"Alias\":\"FMODELTYPE\",\"DisplayName\":{\"zh_CN\":\"领域模型类型\"},"
            + "\"Name\":\"modeltype\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FBIZAPPID\","
            + "\"DisplayName\":{\"zh_CN\":\"应用Id\"},\"Name\":\"bizappid\"},"
            + "{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fcodenumber\","
            + "\"DisplayName\":{\"zh_CN\":\"显示编码规则配置\"},\"Name\":\"codenumber\"},"
            + "{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fbilltype\",\"DisplayName\":"
            + "{\"zh_CN\":\"启用单据类型\"},\"Name\":\"billtype\"},{\"DefValue\":false,"
            + "\"_Type_\":\"BooleanProp\",\"Alias\":\"fworkflow\",\"DisplayName\":"
            + "{\"zh_CN\":\"启用工作流\"},\"Name\":\"workflow\"},{\"DefValue\":false,"
            + "\"_Type_\":\"BooleanProp\",\"Alias\":\"fbotp\",\"DisplayName\":"
            + "{\"zh_CN\":\"参与单据转换\"},\"Name\":\"botp\"},{\"DefValue\":false,"
            + "\"_Type_\":\"BooleanProp\",\"Alias\":\"fvoucher\",\"DisplayName\":"
            + "{\"zh_CN\":\"参与凭证生成\"},\"Name\":\"voucher\"},{\"DefValue\":false,"
            + "\"_Type_\":\"BooleanProp\",\"Alias\":\"fistemplate\",\"DisplayName\":"
            + "{\"zh_CN\":\"是否模板\"},\"Name\":\"istemplate\"},{\"DefValue\":true,"
            + "\"_Type_\":\"BooleanProp\",\"Alias\":\"fisqinganalysis\",\"DisplayName\":"
            + "{\"zh_CN\":\"支持轻分析\"},\"Name\":\"isqinganalysis\"},{\"DefValue\":true,\"_Type_\":\"BooleanProp\","
            + "\"Alias\":\"fenableimport\",\"DisplayName\":{\"zh_CN\":\"允许引入引出\"},\"Name\":\"enableimport\"},"
            + "{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"FNoSearchEnabled\","
            + "\"DisplayName\":{\"zh_CN\":\"支持按编码检索\"},\"Name\":\"nosearchenabled\"},"
            + "{\"DefValue\":false,\"_Type_\":\"BooleanProp\","
            + "\"Alias\":\"fisprint\",\"DisplayName\":{\"zh_CN\":\"支持打印\"},"
            + "\"Name\":\"isprint\"}],\"ExtendName\":\"bos_entityinfo\",\"Name\":\"bos_entityinfo\"}";

    /**
     * Parsed once per class and shared by all instances. delete uses it as is, while saves go
     * through getMainEntityInfoType, which can return a gray-renamed variant.
     */
    private final static DynamicObjectType mainEntityInfoType = (DynamicObjectType) EntityItemTypes
            .fromJsonString(strMainEntityInfo);

    /**
     * Returned as the same list object by getBuildErrors; hasBuildError scans all of it, so an
     * error kept from an earlier call on this instance also blocks later saves.
     */
    private List<ErrorInfo> errors = new ArrayList<ErrorInfo>();

    /**
     * Entity metadata from the last runtime save that reached table building;
     * builderSchemaAfterSave reads it.
     */
    private EntityMetadata entireEntityMeta;

    /**
     * Holds the form object passed to saveRuntimeMeta, even when the local variable is later
     * replaced by a runtime copy read from storage; its isv decides when tables get built.
     */
    private FormMetadata formMetaData;

    /**
     * True when some extension design of the form has a non-blank isv other than KING_DEE; set
     * after each committed runtime save.
     */
    private boolean hasExtMeta = false;

    // 灰度发布关联构建元数据的版本
    private String appGroup;

    /**
     * Built on first use and then kept, so a later setAppGroup call with another group does not
     * rebuild it.
     */
    private DynamicObjectType grayMainEntityInfoType;

    public String getAppGroup() {
        return appGroup;
    }

    /**
     * Also handed to MetaBuildContext, MetaVersionManager, MetadataReader and MetaSignService, so
     * it must be set before saveRuntimeMeta.
     */
    @Override
    public void setAppGroup(String appGroup) {
        this.appGroup = appGroup;
    }

    /**
     * getGrayDataEntityType renames only the top-level alias, so the locale child table is renamed
     * here too. With appGroup "g1" the aliases become T_META_MAINENTITYINFO_g1 and
     * T_META_MAINENTITYINFO_L_g1; outside gray mode both keep their names.
     */
    private DynamicObjectType getMainEntityInfoType() {
        if (grayMainEntityInfoType == null) {
            grayMainEntityInfoType = (DynamicObjectType) getGrayDataEntityType(mainEntityInfoType);
            IDataEntityType localeDet = ((DynamicLocaleProperty) grayMainEntityInfoType.getProperties().get(
                "MultiLanguageText")).getDynamicCollectionItemPropertyType();
            localeDet.setAlias(getGrayTableName(localeDet.getAlias()));
        }
        return grayMainEntityInfoType;
    }

    /**
     * Forms go through the variant that also handles bill list layouts; entity metadata only
     * resets its root entity's items; any other type is left untouched.
     */
    @Override
    public void clearRootChildenParentId(AbstractMetadata metadata) {
        if (metadata instanceof FormMetadata) {
            clearRootChildenParentId((FormMetadata)metadata);
        } else if (metadata instanceof EntityMetadata) {
            clearRootChildenParentId(((EntityMetadata)metadata).getRootEntity().getItems());
        }
    }

    /**
     * Indexes are built on the form, and on the list layout of a bill form, before the direct
     * children of each root get their parent id cleared.
     */
    private void clearRootChildenParentId(FormMetadata metadata) {
        metadata.createIndex();
        clearRootChildenParentId(metadata.getRootAp().getItems());
        if (metadata.getRootAp() instanceof BillFormAp) {
            BillFormAp billFormAp = (BillFormAp)metadata.getRootAp();
            if (billFormAp.getListMeta() != null) {
                billFormAp.getListMeta().createIndex();
                clearRootChildenParentId(billFormAp.getListMeta().getRootAp().getItems());
            }
        }
    }

    /**
     * Only the direct children are touched, and the parent id becomes an empty string, not null.
     */
    private void clearRootChildenParentId(List<? extends AbstractElement> els) {
        for (AbstractElement el : els) {
            el.setParentId("");
        }
    }

    /**
     * Only the first FormMetadata in the array is used; if there is none, nothing is written.
     */
    @Override
    public void save(AbstractMetadata[] metadatas) {
        FormMetadata formMeta = null;
        for (AbstractMetadata metadata : metadatas) {
            if (metadata instanceof FormMetadata) {
                formMeta = (FormMetadata)metadata;
                break;
            }
        }
        if (formMeta == null) {
            return;
        }
        String inheritPath = formMeta.getInheritPath();
        // Stays true unless the inherit path contains both marker segments, and only in that case
        // is the script relation update skipped.
        Boolean flag = true;
        if (inheritPath.contains("/Y1MTDFYI0H0")) {
            if (inheritPath.contains("/Y1PEU0BGY8S")) {
                flag = false;
            }
        }
        if (flag) {
            updateRelationOfPageAndScript(formMeta);
        }
    }

    @Override
    public void saveRuntimeMeta(AbstractMetadata[] metadatas) {
        saveRuntimeMeta(false, metadatas);
    }

    /**
     * Only level 2 counts as blocking; errors at other levels are recorded but do not stop the
     * save.
     */
    private boolean hasBuildError() {
        for (ErrorInfo errorInfo : errors) {
            if (errorInfo.getLevel() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds runtime form metadata, and entity metadata when the entity has the form's id. Unless
     * a level-2 error appears, it then replaces the stored rows in one transaction, clears caches
     * and builds tables. Drafts add no build errors, but errors already held from earlier calls
     * still stop the save.
     */
    @Override
    public void saveRuntimeMeta(boolean isDraft, AbstractMetadata[] metadatas) {
        FormMetadata formMeta = null;
        // Every element up to and including the first form gets this context; elements after it
        // are never visited, because the loop breaks there.
        MetaBuildContext context = new MetaBuildContext();
        if (StringUtils.isNotBlank(appGroup)) {
            context.setRebuildAppGroup(appGroup);
        }
        for (AbstractMetadata metadata : metadatas) {
            metadata.setBuildContext(context);
            if (metadata instanceof FormMetadata) {
                formMeta = (FormMetadata)metadata;
                formMetaData = (FormMetadata)metadata;
                break;
            }
        }
        if (formMeta == null) {
            return;
        }
        String inheritPath = formMeta.getInheritPath();

        // When the inherit path holds the first marker but not the second, the workflow service
        // rebuilds bill summary configuration for the form id before anything is built here.
        if (inheritPath.contains("/Y1MTDFYI0H0")) {
            if (!inheritPath.contains("/Y1PEU0BGY8S")) {
                IWorkflowService wfService = ServiceFactory.getService(IWorkflowService.class);
                wfService.rebuildAllMetadataOfBillSummaryCfg(formMeta.getId(), null);
            }
        }

        String formId = formMeta.getId();
        // For devType "2" the runtime is built under the master id: setRuntime(false) forces the
        // next branch to read the stored runtime form of that master id.
        if ("2".equals(formMeta.getDevType())) {
            formId = formMeta.getMasterId();
            formMeta.setRuntime(false);
        }

        // The local variable now refers to the stored runtime form; formMetaData still refers to
        // the object that was passed in.
        if (!formMeta.isRuntime()) {
            formMeta = (FormMetadata)readRuntimeMeta(formId, MetaCategory.Form);
        }

        EntityMetadata entityMeta = formMeta.getEntityMetadata();
        // The entity is read again when it is missing or has a different id. Its old key is
        // resolved from the entity-info table so that rows stored under a previous number can be
        // found and replaced later.
        if (StringUtils.isNotBlank(formMeta.getEntityId())) {
            if (entityMeta == null || !formMeta.getEntityId().equals(entityMeta.getId())) {
                entityMeta = (EntityMetadata)readRuntimeMeta(formMeta.getEntityId(), MetaCategory.Entity);
            }
            String oldKey = readOldMainEntityNumber(entityMeta);
            // Second fallback: readOldMainEntityNumber already returns the current key when no row
            // matches, so this applies only if that key is blank too.
            if (StringUtils.isBlank(oldKey)) {
                oldKey = entityMeta.getKey();
            }
            entityMeta.setOldKey(oldKey);
            formMeta.bindEntityMetadata(entityMeta);
            entityMeta.setBuildContext(context);
        }
        String errSql = "";

        // 构建运行时表单元数据
        MetaVersionManager verManager = new MetaVersionManager();
        verManager.setAppGroup(appGroup);
        // If the version manager gives no version, one is made from the runtime version plus the
        // current time with millisecond precision.
        String runtimeVersion = verManager.buildRuntimeVersion(formId);
        if (runtimeVersion == null) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS");
            runtimeVersion = BOSRuntime.getVersion() + sdf.format(new java.util.Date());
        }
        // Runtime metadata is built before any transaction opens, so a build failure leaves the
        // database unchanged.
        List<RuntimeFormMeta> formRuntimeMetas = formMeta.buildRuntimeMetadata(runtimeVersion);
        if (!isDraft) {
            errors.addAll(formMeta.getBuildErrors());
        }

        // 构建运行时实体元数据
        List<RuntimeEntityMeta> entityRuntimeMetas = null;
        List<PermissionMeta> permmetas = null;
        List<PublishAppMeta> publishAppMetas = null;
        List<ObjectTypeRef> refObjectTypes = null;
        // Entity runtime rows are built only when the entity id equals the form id; otherwise only
        // the form's runtime rows are written, and the permission, app, reference and entity-info
        // steps below are skipped.
        if (entityMeta != null && entityMeta.getId().equals(formMeta.getId())) {
            entityRuntimeMetas = entityMeta.buildRuntimeMetadata(runtimeVersion);
            if (!isDraft) {
                errors.addAll(entityMeta.getBuildErrors());
            }
        }

        // Returns before any write, cache clearing or table creation, so a blocked save leaves
        // everything stored as it was.
        if (hasBuildError()) {
            return;
        }

        // 菜单分配数据
        if (entityMeta != null && entityMeta.getId().equals(formMeta.getId())) {
            permmetas = entityMeta.buildPermissionMetas();
            refObjectTypes = entityMeta.buildObjectTypeRefs();
            publishAppMetas = entityMeta.buildPublishAppMetas();
        }

        // Hook order: beforeTransaction, then beginTransaction inside the transaction,
        // endTransaction as its last step, and afterTransaction only after a commit.
        this.beforeTransaction(formMeta, entityMeta);

        // log_s gathers diagnostic text from the entity-info steps, and ids gathers permission ids
        // before and after the save; both go into the exception message on failure.
        StringBuilder log_s = new StringBuilder();
        StringBuilder ids = new StringBuilder("PermissionMeta.ids:");
        // Any throwable marks this transaction for rollback. KDException and OrmException are
        // rethrown as they are; everything else is wrapped.
        try (TXHandle txh = TX.requiresNew()) {
            try {
                this.beginTransaction(formMeta, entityMeta);

                // 表单运行时数据
                IDataEntityType runtimeFormMetaType =
                    getGrayDataEntityType(OrmUtils.getDataEntityType(RuntimeFormMeta.class));
                // Old rows are deleted first so the saved list replaces them; deleteRuntimeMeta
                // also removes rows of other ids that share a number, key and type with this id's
                // rows.
                deleteRuntimeMeta(runtimeFormMetaType, formMeta.getId());
                BusinessDataWriter.save(runtimeFormMetaType, formRuntimeMetas.toArray());

                // 实体运行时数据
                if (entityRuntimeMetas != null) {
                    IDataEntityType runtimeEntityMetaType =
                        getGrayDataEntityType(OrmUtils.getDataEntityType(RuntimeEntityMeta.class));
                    deleteRuntimeMeta(runtimeEntityMetaType, entityMeta.getId());
                    BusinessDataWriter.save(runtimeEntityMetaType, entityRuntimeMetas.toArray());
                    // The permission and publish-app writes run in a further handle opened with
                    // requiresNew; a failure marks that handle for rollback and is rethrown, which
                    // then rolls back the outer handle as well.
                    try (TXHandle txp = TX.requiresNew()) {
                        try {
                            // 菜单权限信息，实体引用关系
                            IDataEntityType permMetaType = OrmUtils.getDataEntityType(PermissionMeta.class);
                            deletePermFunction(permMetaType, entityMeta.getId());
                            if (permmetas != null) {
                                // Ids are logged before saving so that a failure message can show
                                // them next to the ids after the save.
                                ids.append("before save:");
                                for (PermissionMeta pm : permmetas) {
                                    ids.append(pm.getId()).append(",");
                                }
                            }
                            BusinessDataWriter.save(permMetaType, permmetas.toArray());

                            // 实体应用分类数据
                            IDataEntityType publishAppMetaType = OrmUtils.getDataEntityType(PublishAppMeta.class);
                            // Publish-app rows are matched by the root entity key, while
                            // permission rows are matched by the entity id.
                            deletePublishApp(publishAppMetaType, entityMeta.getRootEntity().getKey());
                            BusinessDataWriter.save(publishAppMetaType, publishAppMetas.toArray());
                        } catch (Throwable e) {
                            txp.markRollback();
                            throw e;
                        }
                    }
                    IDataEntityType refObjectType = getGrayDataEntityType(OrmUtils.getDataEntityType(ObjectTypeRef.class));
                    // References are deleted by the old key, so after a rename the rows stored
                    // under the previous number go too.
                    deleteRefObjectType(refObjectType, entityMeta.getOldKey());
                    BusinessDataWriter.save(refObjectType, refObjectTypes.toArray());
                }

                // buildEntityInfos returns null for root types other than bill, report or main
                // entity, and for the entity-info entity itself; in those cases no entity-info or
                // table rows are saved.
                if (entityMeta != null && entityMeta.getId().equals(formMeta.getId())) {
                    DynamicObject entityInfoObj = buildEntityInfos(entityMeta, log_s);
                    List<EntityTableInfo> detailEntityInfos = buildDetailEntityInfos(entityMeta);
                    if (entityInfoObj != null) {
                        saveEntityInfo(entityInfoObj, detailEntityInfos, log_s);
                    }
                }

                // 保存表单属性
                String isvSign = formMeta.getIsvSign();
                String formNumber = formMeta.getKey();
                MetaSignService metaSignSvr = new MetaSignService();
                metaSignSvr.setAppGroup(appGroup);
                metaSignSvr.insertSign(formNumber, isvSign);
                this.endTransaction(formMeta, entityMeta);
            } catch (Throwable e) {
                // Rollback is marked before the exception is inspected, so every failure path
                // undoes the outer transaction.
                txh.markRollback();
                if (e instanceof KDException) {
                    throw (KDException)e;
                }
                if (e instanceof OrmException) {
                    throw (OrmException)e;
                }
                if (permmetas != null) {
                    ids.append("  ----   after save:");
                    for (PermissionMeta pm : permmetas) {
                        ids.append(pm.getId()).append(",");
                    }
                    // When the message is blank, the full stack trace text is appended instead, so
                    // the wrapped exception still says what failed.
                    if (StringUtils.isBlank(e.getMessage()) && e instanceof java.lang.Exception) {
                        String msg = ExceptionUtils.getExceptionStackTraceMessage((java.lang.Exception)e);
                        ids.append(msg);
                    } else {
                        ids.append(e.getMessage());
                    }
                }
                ids.append(log_s.toString());
                // errSql is never assigned after its declaration, so the sql part of this message
                // is always empty.
                throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s. sql:%s", ids.toString(), errSql));
            }
        }

        // Runs only after a commit; a rolled-back save throws before reaching it.
        this.afterTransaction(formMeta, entityMeta);

        // Refreshed on each committed save, and read both by the condition below and by
        // builderSchemaAfterSave.
        hasExtMeta = hasExtMeta(formMeta.getId());

        // Caches are cleared only after the commit, so readers that reload find the new rows.
        clearCache(formMeta);
        if (entityMeta != null && entityMeta.getId().equals(formMeta.getId())) {
            clearCache(entityMeta);
        }
        // Drops the form number from the row caches of the form design, entity design and
        // entity-info tables.
        clearBizObjectCache(formMeta.getKey());

        if (entityMeta != null && entityMeta.getId().equals(formMeta.getId())) {
            // Table and index creation runs under notSupported, outside the save transaction,
            // after the metadata rows are committed.
            try (TXHandle txh = TX.notSupported()) {
                try {
                    buildLinkSetSchema(entityMeta);
                    buildRefTable(entityMeta);
                    buildBDCtrlTable(entityMeta);
                } catch (Throwable e) {
                    txh.markRollback();
                    throw e;
                }
            }
        }
        // Kept for builderSchemaAfterSave, which builds tables later when the condition below is
        // false.
        entireEntityMeta = entityMeta;
        // 获取开发类型，并排除KingDee
        if (null != formMetaData && (!KING_DEE.equalsIgnoreCase(formMetaData.getIsv())
                        && formMetaData.getIsv() != null && !"".equalsIgnoreCase(formMetaData.getIsv().trim())
                        || hasExtMeta)) {
            // Since && binds tighter than ||, tables are built now when isv is non-blank and not
            // KING_DEE, or when hasExtMeta is true. For example, isv "abc" builds now, while isv
            // "KINGDEE" with no extension is deferred.
            builderSchema(entireEntityMeta);
        }
    }

    /**
     * 基础资料构建辅助表
     * 
     * @param entityMeta
     */
    private void buildBDCtrlTable(EntityMetadata entityMeta) {
        // Base entities only. It creates four helper tables in a fixed order and then drops the
        // base-data caches whose keys start with the entity key. Any exception is logged and
        // swallowed, so a failure skips the rest of this method without failing the save.
        if (entityMeta == null) {
            return;
        }
        if (!(entityMeta.getRootEntity() instanceof BaseEntity)) {
            return;
        }
        try {
            CreateBDUseRegTable createBDUseRegTable = new CreateBDUseRegTable();
            createBDUseRegTable.create(entityMeta);

            CreateBDExcTable createBDExcTable = new CreateBDExcTable();
            createBDExcTable.create(entityMeta);

            CreateBDUseRangeTable createBDUseRangeTable = new CreateBDUseRangeTable();
            createBDUseRangeTable.create(entityMeta);

            CreateBDBitMapTable createBDBitMapTable = new CreateBDBitMapTable();
            createBDBitMapTable.create(entityMeta);

            // 清基础资料缓存
            String entityID = entityMeta.getKey();
            // Caches are cleared only after all four tables exist; if creation throws, the caches
            // are left as they were.
            String type = BaseDataCtrlCacheMrg.getType4BaseDataFilter();
            BaseDataCtrlCacheMrg.clearCacheWithPrefix(type, entityID);
            BaseDataCtrlCache.clearWithPrefixBaseDataUseRange(entityID);
        } catch (Exception e) {
            LOGGER.error("基础资料重建元数据发生异常", e);
        }
    }

    /**
     * Collects the script plugins (type 1) of the form, its list, mobile list and mobile layouts,
     * keyed by fpk. It then replaces every stored link row of this page with one row per distinct
     * script. The relation page form itself is skipped.
     */
    private void updateRelationOfPageAndScript(FormMetadata formMetadata) {
        FormAp formAp = formMetadata.getRootAp();
        if ("bos_devp_pagerelscript".equals(formAp.getKey())) {
            return;
        }

        // Keyed by script id, so a script used in several layouts gets one row, and the enabled
        // flag of the last layout added wins.
        Map<String, Plugin> ksIds = new HashMap<String, Plugin>();

        addKSRefId(ksIds, formAp.getPlugins());
        if (formAp instanceof BillFormAp) {
            BillFormAp bfAp = (BillFormAp)formAp;
            FormMetadata meta = bfAp.getListMeta();
            List<Plugin> plugins;
            if (meta != null) {
                plugins = meta.getRootAp().getPlugins();
                addKSRefId(ksIds, plugins);
            }
            meta = bfAp.getMobListMeta();
            if (meta != null) {
                plugins = meta.getRootAp().getPlugins();
                addKSRefId(ksIds, plugins);
            }
            meta = bfAp.getMobMeta();
            if (meta != null) {
                plugins = meta.getRootAp().getPlugins();
                addKSRefId(ksIds, plugins);
            }
        }

        // 清空旧的关联关系
        String delSql = "delete from t_meta_scriptrelpage where fpageid = ?";
        // The delete runs even when no scripts remain, so a form whose script plugins were all
        // removed ends with no link rows.
        DB.execute(DBRoute.meta, delSql,
            new SqlParameter[] {new SqlParameter(":fpageid", java.sql.Types.VARCHAR, formMetadata.getId())});

        // 新的表单未引用脚本
        if (ksIds.size() == 0) {
            return;
        }

        // 构造数据
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(DeployScriptBinder.class
            .getResource("/SystemEntity/ScriptRelPageEntity.xml"));
        // The row type comes from an XML resource; the array holds one slot per distinct script
        // id.
        DynamicObject[] newObject = new DynamicObject[ksIds.size()];
        int i = 0;
        for (Map.Entry<String, Plugin> entry : ksIds.entrySet()) {
            DynamicObject obj = new DynamicObject(mainEntityType);
            obj.set("id", DB.genGlobalLongId());
            obj.set("pageid", formMetadata.getId());
            obj.set("scriptid", entry.getKey());
            // The enabled flag is stored as the string "1" or "0".
            obj.set("enable", entry.getValue().isEnabled() ? "1" : "0");

            newObject[i] = obj;
            ++i;
        }
        // 更新
        BusinessDataWriter.save(mainEntityType, newObject);
    }

    /**
     * Checks every extension row (FType '2') whose master is the form and returns true if any has
     * a non-blank isv other than KING_DEE, compared case-insensitively; no rows gives false.
     */
    private boolean hasExtMeta(String formId) {
        String sql = "SELECT Fisv from t_meta_formdesign WHERE FType='2' and fmasterid = ? ";
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":fmasterid", java.sql.Types.VARCHAR, formId);
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                boolean result = false;
                while (rs.next()) {
                    String isv = rs.getString("Fisv");
                    if (StringUtils.isNotBlank(isv) && !KING_DEE.equalsIgnoreCase(isv)) {
                        result = true;
                    }
                }
                return result;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }

    /**
     * Empty hooks that subclasses can override; see the call order in saveRuntimeMeta.
     */
    protected void beforeTransaction(FormMetadata formMeta, EntityMetadata entityMeta) {}

    protected void beginTransaction(FormMetadata formMeta, EntityMetadata entityMeta) {}

    protected void endTransaction(FormMetadata formMeta, EntityMetadata entityMeta) {}

    protected void afterTransaction(FormMetadata formMeta, EntityMetadata entityMeta) {}

    /**
     * This condition is the exact negation of the one in saveRuntimeMeta, so for a given save
     * exactly one of the two builds the tables. Before any runtime save, formMetaData is null and
     * nothing happens.
     */
    @Override
    public void builderSchemaAfterSave() {
        // 获取开发类型，并排除KingDee
        if (null != formMetaData && ((KING_DEE.equalsIgnoreCase(formMetaData.getIsv()) || formMetaData.getIsv() == null
                || "".equalsIgnoreCase(formMetaData.getIsv().trim())) && !hasExtMeta)) {
            builderSchema(entireEntityMeta);
        }
    }

    /**
     * Loads extension design rows (FType '2') whose master is any tree node, ordered by inherit
     * path so that a parent comes before its children. A row is skipped if it is already known,
     * excluded or disabled, and exclusion spreads to its descendants. Example: if B is disabled
     * and C's parent is B, both go into withoutIds. The caller's withoutIds set is changed in
     * place.
     */
    @Override
    public List<ExtMetadataNode> loadExtendNode(IDataEntityType designerMetaType, MetadataTree tree,
        final Set<String> withoutIds) {
        final Set<String> inTreeIds = new HashSet<String>();
        inTreeIds.addAll(tree.getNodeIds());
        StringUtils.join(tree.getNodeIds().toArray(), "','");
        String tableName = designerMetaType.getAlias();
        SqlBuilder sqlBuilder = new SqlBuilder();
        // The IN list holds every node id of the tree, and the table comes from the design type's
        // alias.
        sqlBuilder.append("SELECT FID, FMasterId, FParentId, FData, FENABLED, FVERSION from ").append(tableName)
            .append(" WHERE ").appendIn("FMasterId", tree.getNodeIds().toArray())
            .append(" and FType = '2' order by FInheritPath");
        ResultSetHandler<List<ExtMetadataNode>> action = new ResultSetHandler<List<ExtMetadataNode>>() {
            @Override
            public List<ExtMetadataNode> handle(ResultSet rs) throws Exception {

                List<ExtMetadataNode> list = new ArrayList<ExtMetadataNode>();
                while (rs.next()) {
                    String id = rs.getString("FId");
                    String masterId = rs.getString("FMasterId");
                    String parentId = rs.getString("FParentID");
                    String enabled = rs.getString("FENABLED");
                    String version = rs.getString("FVERSION");
                    // Rows already in the tree or already excluded are skipped without being added
                    // to either set again.
                    if (withoutIds.contains(id) || inTreeIds.contains(id)) {
                        continue;
                    }
                    // Depends on the FInheritPath ordering: the parent must have been seen first
                    // for its exclusion to reach this child.
                    if (withoutIds.contains(parentId)) {
                        withoutIds.add(id);
                        continue;
                    }
                    // Any FENABLED value other than "0", including null, counts as enabled.
                    if ("0".equals(enabled)) {
                        withoutIds.add(id);
                        continue;
                    } else {
                        inTreeIds.add(id);
                    }
                    ExtMetadataNode node = new ExtMetadataNode(masterId, id, parentId, rs.getString("FDATA"));
                    node.setVersion(version);
                    list.add(node);
                }
                return list;
            }
        };

        // Runs on the route of the design type, which falls back to the meta route when the route
        // key is blank.
        return DB.query(getDbRoute(designerMetaType), sqlBuilder, action);
    }

    /**
     * 根据元数据类型获取dbRoute
     * 
     * @param metaType
     * @return
     */
    private DBRoute getDbRoute(IDataEntityType metaType) {
        // A blank route key means the default meta route; otherwise the route is looked up by key.
        String dbRouteKey = metaType.getDBRouteKey();
        return StringUtils.isBlank(dbRouteKey) ? DBRoute.meta : DBRoute.of(dbRouteKey);
    }

    /**
     * Only type-1 plugins are added, keyed by fpk; a later plugin with the same fpk replaces an
     * earlier one.
     */
    public void addKSRefId(Map<String, Plugin> ksIds, List<Plugin> list) {
        for (int i = 0; i < list.size(); i++) {
            Plugin plugin = list.get(i);
            if (1 == plugin.getType()) {
                ksIds.put(plugin.getFpk(), plugin);
            }
        }
    }

    /**
     * Bill roots only. createTable is called for every entity, even after one has returned true;
     * the result is true if any call returned true.
     */
    private Boolean builderSchema(EntityMetadata entityMetadata) {
        if (entityMetadata == null) {
            return false;
        }
        if (!(entityMetadata.getRootEntity() instanceof BillEntity)) {
            return false;
        }
        boolean ret = false;
        AlterTableUtil util = new AlterTableUtil();
        List<Entity<?, ?>> entityList = entityMetadata.getEntitys();
        boolean useSharding = ShardingUtil.isUseSharding(entityMetadata);
        for (Entity<?, ?> entity : entityList) {
            if (util.createTable(entityMetadata, entity, useSharding, null)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Bill roots only. It creates the tracker tables and their two indexes, then one table per
     * link-set item. The result is true even when the bill has no link set.
     */
    private Boolean buildLinkSetSchema(EntityMetadata entityMetadata) {
        if (entityMetadata == null) {
            return false;
        }
        if (!(entityMetadata.getRootEntity() instanceof BillEntity)) {
            return false;
        }
        boolean useSharding = ShardingUtil.isUseSharding(entityMetadata);
        // 创建单据可联查表结构
        BillEntity billEntity = (BillEntity)entityMetadata.getRootEntity();
        if (billEntity.getLinkSet() != null) {
            AlterTableUtil util = new AlterTableUtil();
            EntityMetadata trackMeta = billEntity.getLinkSet().createTrackerMetadata();
            if (trackMeta != null) {
                // The tracker root gets the bill's route so that its tables are created in the
                // same database as the bill.
                trackMeta.getRootEntity().setdbRoute(entityMetadata.getRootEntity().getdbRoute());
                // 创建联查记录表TC表
                // 连接TC表对应数据库
                DBRoute dbRoute = new DBRoute(entityMetadata.getRootEntity().getdbRoute());
                // Upper-cased so the index names are built consistently. For example, "t_abc_tc"
                // gives IDX_ABC_TC_TBILL and IDX_ABC_TC_TID; a name without the "T_" prefix is
                // used whole.
                String tcTableName = trackMeta.getRootEntity().getTableName().toUpperCase();
                for (Entity<?, ?> entity : trackMeta.getEntitys()) {
                    util.createTable(trackMeta, entity, useSharding, billEntity.getTableName());
                }
                // 在TC类型表中为主表ID和原单据分录ID字段建立单子索引
                if (StringUtils.isNotBlank(tcTableName)) {
                    String tbillidIndexName =
                        "IDX_" + (tcTableName.startsWith("T_") ? tcTableName.substring(2) : tcTableName) + "_TBILL";
                    // The SQL itself checks KSQL_INDEXES first, so running it again after another
                    // node created the index does nothing.
                    String sqlTBillIdIndex =
                        " IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '" + tbillidIndexName
                            + "') create index " + tbillidIndexName + " on " + tcTableName + "("
                            + "FTBillId" + " ASC)";

                    String tidIndexName =
                        "IDX_" + (tcTableName.startsWith("T_") ? tcTableName.substring(2) : tcTableName) + "_TID";
                    String sqlTEntryIdIndex =
                        " IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '" + tidIndexName
                            + "') create index " + tidIndexName + " on " + tcTableName + "("
                            + "FTId" + " ASC)";

                    // A cheap check without the lock comes first; inside the lock each index is
                    // checked again before it is created, so nodes racing on the same table do not
                    // both create it.
                    if ((!DB.exitsIndex(dbRoute, tcTableName, tbillidIndexName))
                        || (!DB.exitsIndex(dbRoute, tcTableName, tidIndexName))) {

                        // One distributed lock per tracker table name, so different bills do not
                        // wait on each other.
                        DLock lock = DLock.create("bos/formmetadaoplugin/" + tcTableName);
                        lock.fastMode();
                        try {
                            // If another holder owns the lock, lock() waits until that holder is
                            // done and creates nothing itself, because the holder is creating the
                            // indexes.
                            if (lock.tryLock()) {
                                if (!DB.exitsIndex(dbRoute, tcTableName, tbillidIndexName)) {
                                    DB.execute(dbRoute, sqlTBillIdIndex);
                                }
                                if (!DB.exitsIndex(dbRoute, tcTableName, tidIndexName)) {
                                    DB.execute(dbRoute, sqlTEntryIdIndex);
                                }
                            } else {
                                lock.lock();
                            }
                        } catch (Exception e) {
                            // Index failures are logged and do not stop the link entry tables
                            // below.
                            LOGGER.error("创建联查记录表索引发生异常", e);
                        } finally {
                            // Unlock and close run in both branches and on failure, so the lock is
                            // always released.
                            lock.unlock();
                            lock.close();
                        }
                    }
                }
            }

            // 建立联查集设置中分录表
            for (LinkSetItem linkSetItem : billEntity.getLinkSet().getItems()) {
                // An item may yield no entry entity, and then no table is created for it.
                LinkEntryEntity linkEntryEntity = linkSetItem.createLinkEntryEntity(entityMetadata);
                if (linkEntryEntity != null) {
                    util.createTable(entityMetadata, linkEntryEntity, useSharding, null);
                }
            }
        }
        return true;
    }

    /**
     * Base entities only. It passes the entity's route key, key, table, primary key field and
     * primary key type to BaseDataCheckRefrence, which creates the reference table on the entity's
     * own route.
     */
    private boolean buildRefTable(EntityMetadata entityMetadata) {
        if (entityMetadata == null) {
            return false;
        }
        if (!(entityMetadata.getRootEntity() instanceof BaseEntity)) {
            return false;
        }
        BaseEntity rootEntity = (BaseEntity)entityMetadata.getRootEntity();
        BaseDataRefenceKey refKey = new BaseDataRefenceKey();
        refKey.setBaseDBRouteKey(entityMetadata.getDBRouteKey());
        refKey.setBaseEntityKey(rootEntity.getKey());
        refKey.setBaseTableName(rootEntity.getTableName());
        refKey.setBasePKFieldName(rootEntity.getPkFieldName());
        refKey.setBasePKFieldType(rootEntity.getPkType());
        BaseDataCheckRefrence chkRef = new BaseDataCheckRefrence();
        chkRef.createRefTable(new DBRoute(entityMetadata.getDBRouteKey()), refKey);
        return true;
    }

    /**
     * Builds the entity-info row. If the stored row under the old key has the same key (ignoring
     * case), that row is updated. If the key has changed, a new row is created under the new key,
     * and saveEntityInfo later deletes the old one because both share a design entity id. If no
     * stored row is found, a new row is created.
     */
    private DynamicObject buildEntityInfos(EntityMetadata entityMetadata, StringBuilder log_s) {
        if (!((entityMetadata.getRootEntity() instanceof BillEntity)
            || (entityMetadata.getRootEntity() instanceof ReportEntity)
            || (entityMetadata.getRootEntity() instanceof MainEntity))) {
            return null;
        }
        if (entityMetadata.getKey().equalsIgnoreCase("bos_entityinfo")) {
            return null;
        }
        DynamicObject entityInfoObj = null;
        String oldKey = StringUtils.isBlank(entityMetadata.getOldKey()) ? entityMetadata.getKey() : entityMetadata
            .getOldKey();
        // Old and new keys are logged so a failure message shows which rename was in play.
        log_s.append("entityMetadata.getOldKey():").append(entityMetadata.getOldKey()).append(System.lineSeparator());
        log_s.append("entityMetadata.getKey():").append(entityMetadata.getKey()).append(System.lineSeparator());
        DynamicObjectType dt = getMainEntityInfoType();
        if (StringUtils.isNotBlank(oldKey)) {
            // The locale-aware type from getMainEntityInfoType is used here, so gray saves read
            // the gray tables.
            DynamicObject[] objs = BusinessDataReader.load(new Object[] {oldKey}, dt, false);
            log_s.append("objs is null:").append(objs.length == 0).append(System.lineSeparator());
            if (objs != null && objs.length > 0) {
                if (StringUtils.equalsIgnoreCase(entityMetadata.getKey(), oldKey)) {
                    entityInfoObj = objs[0];
                } else {
                    entityInfoObj = new DynamicObject(dt);
                    entityInfoObj.set("id", entityMetadata.getKey());
                }
            }
        }
        if (entityInfoObj == null) {
            entityInfoObj = new DynamicObject(dt);
            entityInfoObj.set("id", entityMetadata.getKey());
        }
        // Bill roots get the full set of flags; report and other main roots get only the common
        // fields.
        if (entityMetadata.getRootEntity() instanceof BillEntity) {
            buildMainEntityInfo(entityMetadata, entityInfoObj);
        } else {
            buildOtherMainEntityInfo(entityMetadata, entityInfoObj);
        }

        return entityInfoObj;
    }

    /**
     * Names are merged per locale into the row's existing locale string, so a locale missing from
     * the new name keeps its stored text. Unlike bills, the table name is stored without changing
     * its case and pkfieldname is set to null; enableimport is written only for query entities.
     */
    private void buildOtherMainEntityInfo(EntityMetadata entityMetadata, DynamicObject entityInfoObj) {
        MainEntity rootEntity = entityMetadata.getRootEntity();
        ILocaleString name = entityInfoObj.getLocaleString("name");
        for (Map.Entry<String, String> entry : rootEntity.getName().entrySet()) {
            name.setItem(entry.getKey(), entry.getValue());
        }
        entityInfoObj.set("name", name);
        entityInfoObj.set("modeltype", entityMetadata.getModelType());
        entityInfoObj.set("bizappid", entityMetadata.getBizappId());
        entityInfoObj.set("dentityid", entityMetadata.getId());// 系统实体编号保存实体Id，更新时过滤
        entityInfoObj.set("tablename", rootEntity.getTableName());
        entityInfoObj.set("pkfieldname", null);
        entityInfoObj.set("pkfieldtype", rootEntity.getPkType());

        // mainorgfieldkey is written only when the main-org field id resolves to a field;
        // otherwise a reused row keeps its stored value.
        Field<?> orgField = entityMetadata.getFieldById(rootEntity.getMainOrg());
        if (orgField != null) {
            entityInfoObj.set("mainorgfieldkey", orgField.getKey());
        }

        if (rootEntity instanceof QueryEntity) {
            entityInfoObj.set("enableimport", rootEntity.getBusinessControl().isEnableImport());
        }
    }

    /**
     * Table and primary key names are stored in lower case, so later comparisons against this
     * table see one spelling. The flags are copied from the business control.
     */
    private void buildMainEntityInfo(EntityMetadata entityMetadata, DynamicObject entityInfoObj) {
        BillEntity rootEntity = (BillEntity)entityMetadata.getRootEntity();
        ILocaleString name = entityInfoObj.getLocaleString("name");
        for (Map.Entry<String, String> entry : rootEntity.getName().entrySet()) {
            name.setItem(entry.getKey(), entry.getValue());
        }
        entityInfoObj.set("name", name);
        entityInfoObj.set("modeltype", entityMetadata.getModelType());
        entityInfoObj.set("bizappid", entityMetadata.getBizappId());
        entityInfoObj.set("dentityid", entityMetadata.getId());// 系统实体编号保存实体Id，更新时过滤
        entityInfoObj.set("tablename",
            rootEntity.getTableName() == null ? null : rootEntity.getTableName().toLowerCase());
        entityInfoObj.set("pkfieldname",
            rootEntity.getPkFieldName() == null ? null : rootEntity.getPkFieldName().toLowerCase());
        entityInfoObj.set("pkfieldtype", rootEntity.getPkType());
        entityInfoObj.set("codenumber", rootEntity.getBusinessControl().isCodeNumber());
        entityInfoObj.set("billtype", rootEntity.getBusinessControl().isBillType());
        entityInfoObj.set("workflow", rootEntity.getBusinessControl().isWorkFlow());
        entityInfoObj.set("botp", rootEntity.getBusinessControl().isBotp());
        entityInfoObj.set("voucher", rootEntity.getBusinessControl().isVoucher());
        entityInfoObj.set("nosearchenabled", rootEntity.getBusinessControl().isNoSearchEnabled());
        entityInfoObj.set("istemplate", rootEntity.isTemplate());
        entityInfoObj.set("isqinganalysis", rootEntity.getBusinessControl().isQingAnalysis());
        entityInfoObj.set("enableimport", rootEntity.getBusinessControl().isEnableImport());
        entityInfoObj.set("isprint", rootEntity.getBusinessControl().isIsprint());
        Field<?> orgField = entityMetadata.getFieldById(rootEntity.getMainOrg());
        if (orgField != null) {
            entityInfoObj.set("mainorgfieldkey", orgField.getKey());
        }
        // The base-entity case is tested before the plain bill case; base entities take number and
        // name keys from their number and name fields, and bills take the number key from billNo.
        if (rootEntity instanceof BaseEntity) {

            BaseEntity baseEntity = (BaseEntity)rootEntity;
            Field<?> numberField = entityMetadata.getFieldById(baseEntity.getNumberFieldId());
            if (numberField != null) {
                entityInfoObj.set("numberfieldkey", numberField.getKey().toLowerCase());
            }
            Field<?> nameField = entityMetadata.getFieldById(baseEntity.getNameFieldId());
            if (nameField != null) {
                entityInfoObj.set("namefieldkey", nameField.getKey().toLowerCase());
                // nameislocale is set only when the name field is a MuliLangTextField; otherwise
                // the value the row already holds stays.
                if (nameField instanceof MuliLangTextField) {
                    entityInfoObj.set("nameislocale", true);
                }
            }
        } else if (rootEntity instanceof BillEntity) {
            if (StringUtils.isNotEmpty(rootEntity.getBillNo())) {
                entityInfoObj.set("numberfieldkey", rootEntity.getBillNo().toLowerCase());
            }
        }
    }

    /**
     * Reads all table rows stored under one entity number, as it stands; the table name has no
     * gray suffix. No rows gives an empty list.
     */
    private List<EntityTableInfo> loadDetailEntityInfos(String entityNumber) {
        final String selectSql =
            " select FENTRYID,FID,FSEQ,FMAINENTITYID,FENTITYID,FENTITYKEY,FTABLENAME,FTABLEID,FISDELETED from t_meta_entityinfo where FID = ? ";
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FID", java.sql.Types.VARCHAR, entityNumber);

        ResultSetHandler<List<EntityTableInfo>> action = (ResultSet rs) -> {
            List<EntityTableInfo> list = new ArrayList<EntityTableInfo>(10);
            EntityTableInfo tableInfo;
            while (rs.next()) {
                tableInfo = new EntityTableInfo();
                tableInfo.setDeleted(rs.getBoolean("FISDELETED"));
                tableInfo.setTableid(rs.getLong("FTABLEID"));
                tableInfo.setTablename(rs.getString("FTABLENAME"));
                tableInfo.setEntitykey(rs.getString("FENTITYKEY"));
                tableInfo.setEntityid(rs.getString("FENTITYID"));
                tableInfo.setMainentityid(rs.getString("FMAINENTITYID"));
                tableInfo.setSeq(rs.getInt("FSEQ"));
                tableInfo.setId(rs.getString("FID"));
                tableInfo.setEntryid(rs.getString("FENTRYID"));
                list.add(tableInfo);
            }
            return list;
        };

        return DB.query(DBRoute.meta, selectSql, params, action);
    }

    /**
     * Reconciles the stored table rows with the design entities that have a table. Stored rows are
     * renumbered from seq 1, moved to the current key and entity id, and marked deleted when their
     * design entity is gone. Design entities left over get new rows flagged as inserts, and seq
     * continues. Example: stored e1, e2 and designed e1, e3 give e1 seq 1 updated, e2 seq 2
     * deleted, e3 seq 3 inserted.
     */
    private List<EntityTableInfo> buildDetailEntityInfos(EntityMetadata entityMetadata) {
        Map<String, Entity<?, ?>> designEntitys = new HashMap<String, Entity<?, ?>>(16);
        for (Entity<?, ?> designEntity : entityMetadata.getEntitys()) {
            // Entities with a blank table name get no row at all.
            if (StringUtils.isBlank(designEntity.getTableName())) {
                continue;
            }
            String entityId = designEntity.getId();
            designEntitys.put(entityId, designEntity);
        }

        String oldKey = StringUtils.isBlank(entityMetadata.getOldKey()) ? entityMetadata.getKey() : entityMetadata
            .getOldKey();

        List<EntityTableInfo> infos = loadDetailEntityInfos(oldKey);
        int i = 1;
        for (EntityTableInfo info : infos) {
            info.setSeq(i++);
            String entityId = info.getEntityid();
            Entity<?, ?> designEntity = designEntitys.get(entityId);
            info.setId(entityMetadata.getKey());
            info.setMainentityid(entityMetadata.getId());
            if (designEntity == null) {
                info.setDeleted(true);
                continue;
            }
            info.setEntitykey(designEntity.getKey());
            info.setTablename(designEntity.getTableName());
            info.setDeleted(false);
            // Matched entities are removed here, so whatever is left in the map needs a new row.
            designEntitys.remove(entityId);
        }
        if (designEntitys.size() > 0) {
            // String entry ids and long table ids are allocated in one batch sized to the
            // unmatched entities; j indexes both arrays.
            final String[] strIds = DB.genStringIds("t_meta_entityinfo", designEntitys.size());
            final long[] longIds = DB.genLongIds("t_meta_entityinfo", designEntitys.size());
            int j = 0;
            for (Entity<?, ?> designEntity : designEntitys.values()) {
                EntityTableInfo newInfo = new EntityTableInfo();
                newInfo.setEntryid(strIds[j]);
                newInfo.setId(entityMetadata.getKey());
                newInfo.setSeq(i);
                newInfo.setMainentityid(entityMetadata.getId());
                newInfo.setEntityid(designEntity.getId());
                newInfo.setEntitykey(designEntity.getKey());
                newInfo.setTablename(designEntity.getTableName());
                newInfo.setTableid(longIds[j]);
                newInfo.setDeleted(false);
                newInfo.setInsert(true);
                infos.add(newInfo);
                ++j;
                ++i;
            }
        }
        return infos;
    }

    /**
     * 根据实体编号读取旧版本的主实体编号 String
     * 
     * @param entityMetadata
     * @return
     */
    private String readOldMainEntityNumber(EntityMetadata entityMetadata) {
        // Searches the entity-info table (gray-aware) by design entity id. The current key wins if
        // it is among the matches, then the first match, then the current key itself. Example:
        // rows "a_old" and "a_new" with key "a_new" give "a_new"; only "a_old" gives "a_old".
        String sql = String.format("select FID from %s where FDENTITYID = ? ", getMainEntityInfoType().getAlias());
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(FDENTITY_ID, java.sql.Types.VARCHAR, entityMetadata.getId());
        String[] oldKeys = DB.query(DBRoute.meta, sql, params, new ResultSetHandler<String[]>() {
            @Override
            public String[] handle(ResultSet rs) throws Exception {
                List<String> sRet = new ArrayList<String>();
                try {
                    while (rs.next()) {
                        sRet.add(rs.getString("FID"));
                    }
                } catch (SQLException e) {
                    throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                }
                return sRet.toArray(new String[sRet.size()]);
            }
        });

        String key = null;
        for (String oldKey : oldKeys) {
            // Compared case-sensitively here, while buildEntityInfos compares keys ignoring case.
            if (StringUtils.equals(oldKey, entityMetadata.getKey())) {
                key = oldKey;
                break;
            }
        }
        if (StringUtils.isBlank(key)) {
            if (oldKeys.length > 0) {
                key = oldKeys[0];
            } else {
                key = entityMetadata.getKey();
            }
        }
        return key;
    }

    /**
     * 保存实体信息
     * 
     * @param entityInfoObj
     * @param detailEntityInfos
     */
    private void saveEntityInfo(DynamicObject entityInfoObj, List<EntityTableInfo> detailEntityInfos,
        StringBuilder log_sb) {
        // Deletes stale rows in the main and locale tables, removes conflicting table ids, and
        // saves the main row. It then updates or inserts the table rows and registers the new
        // tables. The design entity id links all of these steps.
        String log_entityId = entityInfoObj.getString(DENTITY_ID);
        final String tableName = getGrayTableName("T_META_MAINENTITYINFO");
        final String tableNameMulLang = getGrayTableName("T_META_MAINENTITYINFO_L");

        // This query only adds the existing rows to the log text; its returned list stays empty
        // and is not used.
        String log_s = String.format("select FID, FDENTITYID from %s where FDENTITYID = ?", tableName);
        SqlParameter entityIdParam = new SqlParameter(FDENTITY_ID, java.sql.Types.VARCHAR, log_entityId);
        log_sb.append("entityinfo id:").append(entityInfoObj.getString("id")).append(System.lineSeparator());
        List<String> log_res =
            DB.query(DBRoute.meta, log_s, new SqlParameter[] {entityIdParam}, new ResultSetHandler<List<String>>() {
                @Override
                public List<String> handle(ResultSet rs) throws Exception {
                    List<String> log_sRet = new ArrayList<String>();
                    while (rs.next()) {
                        log_sb.append(String.format("fid:%s, fentityid:%s; ", rs.getString("FID"),
                            rs.getString("FDENTITYID")));
                    }
                    return log_sRet;
                }
            });

        // 查找可能重复的主键
        String sqlReadOldKeys =
            String.format("select FID from %s where FDENTITYID = ? and FId != ? ", tableName);
        // Rows with the same design entity id but another key are stale numbers. For example,
        // after a rename from "x_old" to "x_new", the "x_old" row is found here and deleted.
        SqlParameter[] paramsReadOldKeys = new SqlParameter[2];
        paramsReadOldKeys[0] =
            new SqlParameter(FDENTITY_ID, java.sql.Types.VARCHAR, entityInfoObj.getString(DENTITY_ID));
        paramsReadOldKeys[1] =
            new SqlParameter(":FId", java.sql.Types.VARCHAR, entityInfoObj.getString("id"));
        String[] oldKeys = DB.query(DBRoute.meta, sqlReadOldKeys, paramsReadOldKeys, new ResultSetHandler<String[]>() {
            @Override
            public String[] handle(ResultSet rs) throws Exception {
                List<String> sRet = new ArrayList<String>();
                try {
                    while (rs.next()) {
                        sRet.add(rs.getString("FID"));
                    }
                } catch (SQLException e) {
                    throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                }
                return sRet.toArray(new String[sRet.size()]);
            }
        });
        if (oldKeys != null && oldKeys.length > 0) {
            StringBuilder sqlDelMainEntity = new StringBuilder();
            StringBuilder sqlDelMulLang = new StringBuilder();
            // One placeholder per old key; the same parameter list serves both deletes, since both
            // filter FId on the same values.
            sqlDelMainEntity.append(String.format("delete from %s where FId in (?", tableName));
            sqlDelMulLang.append(String.format("delete from %s where FId in (?", tableNameMulLang));

            List<SqlParameter> paramsDelMainEntity = new ArrayList<SqlParameter>(10);
            paramsDelMainEntity.add(new SqlParameter(":FId", java.sql.Types.VARCHAR, oldKeys[0]));
            log_sb.append("oldKeys:");
            log_sb.append(oldKeys[0]);
            for (int i = 1; i < oldKeys.length; ++i) {
                sqlDelMainEntity.append(",?");
                sqlDelMulLang.append(",?");
                paramsDelMainEntity.add(new SqlParameter(":FId" + String.valueOf(i),
                    java.sql.Types.VARCHAR, oldKeys[i]));
                log_sb.append(",").append(oldKeys[i]);
            }
            sqlDelMainEntity.append(")");
            sqlDelMulLang.append(")");
            DB.execute(DBRoute.meta, sqlDelMainEntity.toString(),
                paramsDelMainEntity.toArray(new SqlParameter[paramsDelMainEntity.size()]));
            DB.execute(DBRoute.meta, sqlDelMulLang.toString(),
                paramsDelMainEntity.toArray(new SqlParameter[paramsDelMainEntity.size()]));
            log_sb.append(System.lineSeparator()).append(sqlDelMainEntity.toString()).append(System.lineSeparator());
        }
        // For a row not loaded from the database, locale rows already keyed by the new id are
        // removed before the save writes new ones.
        if (!entityInfoObj.getDataEntityState().getFromDatabase()) {
            String sqlDelDulMulLang = String.format("delete from %s where FId = ?", tableNameMulLang);
            SqlParameter[] paramsDelDulMainEntity = new SqlParameter[1];
            paramsDelDulMainEntity[0] =
                new SqlParameter(":FId", java.sql.Types.VARCHAR, entityInfoObj.getString("id"));
            DB.execute(DBRoute.meta, sqlDelDulMulLang, paramsDelDulMainEntity);
        }
        log_sb.append("tableIds:");
        List<Long> tableIds = new ArrayList<Long>(10);
        // Only table ids of rows about to be inserted are checked for conflicts; updated rows keep
        // their ids.
        for (EntityTableInfo row : detailEntityInfos) {
            if (!row.isInsert()) {
                continue;
            }
            Long tableId = (row.getTableid());
            tableIds.add(tableId);
            log_sb.append(tableId).append(",");
        }
        if (!tableIds.isEmpty()) {
            // Deletes rows of the same main entity id but a different key that hold any of these
            // new table ids.
            deleteDuplicateTableId(OrmUtils.getDataEntityType(EntityTableInfo.class), entityInfoObj.getString(DENTITY_ID),
                entityInfoObj.getString("id"), tableIds);
            log_sb.append(System.lineSeparator()).append("deleteDuplicateTableId dentityid:")
                .append(entityInfoObj.getString(DENTITY_ID)).append("id:")
                .append(entityInfoObj.getString("id"));
        }
        // The main row is saved before the table rows.
        BusinessDataWriter.save(entityInfoObj.getDynamicObjectType(), new Object[] {entityInfoObj});

        // save table detail
        DataEntityType entityInfoType = (DataEntityType)OrmUtils.getDataEntityType(EntityTableInfo.class);
        List<EntityTableInfo> tableDefineDatas = new ArrayList<EntityTableInfo>();
        for (EntityTableInfo obj : detailEntityInfos) {
            if (!obj.isInsert()) {
                // Each existing row gets a primary-key snapshot of itself, so the writer matches
                // it with its stored row and updates it instead of inserting it.
                PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
                pkSnapshotSet.Snapshots.add(PkSnapshotFactory.createDataEntitiesSnapshot(entityInfoType, obj));
                entityInfoType.setPkSnapshot(obj, pkSnapshotSet);
            } else {
                tableDefineDatas.add(obj);
            }
        }
        BusinessDataWriter.save(entityInfoType, detailEntityInfos.toArray());
        // Only newly inserted table rows are registered, so tables already known are not
        // registered again.
        insertBotpTableRecord(tableDefineDatas);
    }

    /**
     * Writes one record per new table in a single batch. The user id comes from the request
     * context and is 0 when there is no context or its user id is blank; each record gets its own
     * generated id and the current time.
     */
    private void insertBotpTableRecord(List<EntityTableInfo> infos) {
        if (infos.isEmpty()) {
            return;
        }
        List<Object[]> params = new ArrayList<Object[]>(10);
        RequestContext requestContext = RequestContext.get();
        long userId = 0;
        if (requestContext != null && StringUtils.isNotBlank(requestContext.getUserId())) {
            userId = Long.parseLong(requestContext.getUserId());
        }
        int i = 0;
        final String[] strs = DB.genStringIds("t_botp_tabledefine", infos.size());
        for (EntityTableInfo info : infos) {
            SqlParameter[] value = new SqlParameter[7];
            value[0] = new SqlParameter(":FID", java.sql.Types.VARCHAR, strs[i]);
            value[1] = new SqlParameter(":FMainEntityKey", java.sql.Types.VARCHAR, info.getId());
            value[2] = new SqlParameter(":FEntryKey", java.sql.Types.VARCHAR, info.getEntitykey());
            value[3] = new SqlParameter(":FTableName", java.sql.Types.VARCHAR, info.getTablename());
            value[4] = new SqlParameter(":FTableId", java.sql.Types.VARCHAR, info.getTableid());
            value[5] = new SqlParameter(":FCreateTime", java.sql.Types.TIMESTAMP, new java.util.Date());
            value[6] = new SqlParameter(":FCreateUserId", java.sql.Types.BIGINT, userId);
            ++i;
            params.add(value);
        }
        String strInsertSQL =
            "INSERT INTO t_botp_tabledefine (FID,FMainEntityKey,FEntryKey,FTableName,FTableId,FCreateTime,FCreateUserId)  VALUES (?, ?, ?, ?, ?, ?, ?) ";
        DB.executeBatch(DBRoute.meta, strInsertSQL, params);
    }

    @Override
    public List<ErrorInfo> getBuildErrors(AbstractMetadata[] metadatas) {
        return errors;
    }

    /**
     * 清除缓存操作
     * 
     * @param metadata
     */
    private void clearCache(AbstractMetadata metadata) {
        // 清除缓存
        if (metadata instanceof EntityMetadata) {
            // For entity metadata it drops the distributed entries for the old and current keys,
            // the id-to-entitynumber entry, the local type cache, the root table's row cache and
            // the application parameter caches. For forms it drops the key, "_mob" and "_filter"
            // entries and the id-to-formnumber entry, then writes a new cache version. Both cases
            // finish by clearing the run-mode "entity" cache.
            EntityMetadata entityMetadata = (EntityMetadata)metadata;
            // The old key is removed too, so an entity that was renamed is not served from the
            // entry stored under its previous number.
            MetaCacheUtils.removeDistributeCache(entityMetadata.getOldKey());
            MetaCacheUtils.removeDistributeCache(entityMetadata.getKey());

            MetaCacheUtils.removeDistributeCache(metadata.getId(), "entitynumber", 0);
            // mem
            EntityMetadataCache.removeDataEntityTypeLocalCache(entityMetadata.getKey());
            MainEntity rootEntity = entityMetadata.getRootEntity();
            // The row cache is cleared only when the root entity has a table name.
            if (StringUtils.isNotBlank(rootEntity.getTableName())) {
                DataEntityCacheManager cm = new DataEntityCacheManager(rootEntity.getTableName());
                cm.removeByDt();
            }
            clearParameterCache((EntityMetadata)metadata);
        } else if (metadata instanceof FormMetadata) {
            String key = ((FormMetadata)metadata).getKey();
            String mobKey = String.format("%s_mob", key);
            String filterKey = String.format("%s_filter", key);
            MetaCacheUtils.removeDistributeCache(new String[] {key, mobKey, filterKey});
            MetaCacheUtils.removeDistributeCache(metadata.getId(), "formnumber", 0);
            // mem
            FormMetadataCache.removeLocalCache(key);
            FormMetadataCache.removeLocalCache(mobKey);
            FormMetadataCache.removeLocalCache(filterKey);

            // add form cache region version
            String cacheVerKey = CacheType.getCacheVersionKey(key);
            // The version value is the current time in milliseconds, so any later save writes a
            // larger value under cacheVerKey.
            MetaCacheUtils.putDistributeCache(key, cacheVerKey, 0, String.valueOf(new Date().getTime()));

        }
        // 清除运行模式中的实体缓存
        RunModeService runModeService = ServiceFactory.getService(RunModeService.class);
        runModeService.removeCache("entity");
    }

    /**
     * Acts only on the "ParameterFormModel_application" model type, and only when a parameter
     * object exists for the form key; both the single and the batch parameter caches of its cloud
     * and app are cleared.
     */
    private void clearParameterCache(EntityMetadata metadata) {
        String modelType = metadata.getModelType();
        if ("ParameterFormModel_application".equals(modelType)) {
            ParamPublishObject pO = ParameterReader.getParameterObjByFormId(metadata.getKey());
            if (pO != null) {
                String cloudId = pO.getCloudId();
                String appId = pO.getAppId();
                ParameterCache.removeParameter(cloudId, appId);
                ParameterCache.removeBatchParameter(cloudId, appId);
            }

        }
    }

    private void clearBizObjectCache(String number) {
        // The same number is removed as a primary key from the row caches of three tables.
        DataEntityCacheManager cacheManager = new DataEntityCacheManager("t_meta_formdesign");
        cacheManager.removeByPrimaryKey(new Object[] {number});
        cacheManager = new DataEntityCacheManager("t_meta_entitydesign");
        cacheManager.removeByPrimaryKey(new Object[] {number});
        cacheManager = new DataEntityCacheManager("t_meta_mainentityinfo");
        cacheManager.removeByPrimaryKey(new Object[] {number});
    }

    @Override
    public void delete(String id) {
        // Resolves the number from the id. All table rows are kept in the table but flagged
        // deleted and updated, while the entity-info row is deleted through the non-gray type.
        // Every bill type of the number is deleted, and then the caches are cleared.
        String billNumber = MetadataDao.getNumberById(id);
        List<EntityTableInfo> infos = loadDetailEntityInfos(billNumber);
        Object[] pkids = new Object[infos.size()];
        int i = 0;
        for (EntityTableInfo obj : infos) {
            obj.setDeleted(true);
            pkids[i++] = obj.getEntryid();
        }
        // 删除实体
        BusinessDataWriter.delete(mainEntityInfoType, new Object[] {billNumber});
        if (!infos.isEmpty()) {
            DataEntityType entityInfoType = (DataEntityType)OrmUtils.getDataEntityType(EntityTableInfo.class);
            // Each row is given a snapshot of its own key, so the update below changes the stored
            // rows instead of adding new ones.
            for (EntityTableInfo obj : infos) {
                PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
                pkSnapshotSet.Snapshots.add(PkSnapshotFactory.createDataEntitiesSnapshot(entityInfoType, obj));
                entityInfoType.setPkSnapshot(obj, pkSnapshotSet);

            }
            BusinessDataWriter.update(entityInfoType, infos.toArray());
        }

        // 删除单据类型
        Long[] billTypePkIds = BillTypeQueryHelper.queryAllBillTypeID(billNumber);
        // Bill types are deleted only when at least one id is found.
        if (billTypePkIds.length > 0) {
            MainEntityType billTypeType = EntityMetadataCache.getDataEntityType("bos_billtype");
            BusinessDataWriter.delete(billTypeType, billTypePkIds);
        }

        clearExtendMetaCache(billNumber, id);
    }

    @Override
    public void fillMetaTerm(AbstractMetadata meta, IDataEntityType designerMetaType, boolean runtime,
        List<String> ids) {
        // Does nothing for design-time metadata or an empty id list. The last id is removed from
        // the caller's list and used as the main id, and the rest are passed as the other ids.
        // Example: [a, b, c] loads with main id c and others [a, b], and the caller's list becomes
        // [a, b].
        if (!runtime) {
            return;
        }
        if (ids.isEmpty()) {
            return;
        }
        String id = ids.remove(ids.size() - 1);
        Map<String, Map<String, Object>> localeData =
            MetadataDao.loadFullMetaTerm(designerMetaType, id, ids.toArray(new String[0]));
        meta.fillTermRes(localeData);
    }

    private void clearExtendMetaCache(String billNumber, String formId) {
        // Clears the same form entries as clearCache, plus the entity local cache for the number,
        // and writes a new version timestamp. No old key is involved, because the number was
        // resolved from the id.
        String mobKey = String.format("%s_mob", billNumber);
        String filterKey = String.format("%s_filter", billNumber);
        MetaCacheUtils.removeDistributeCache(billNumber);

        EntityMetadataCache.removeDataEntityTypeLocalCache(billNumber);

        FormMetadataCache.removeLocalCache(billNumber);
        FormMetadataCache.removeLocalCache(mobKey);
        FormMetadataCache.removeLocalCache(filterKey);
        MetaCacheUtils.removeDistributeCache(formId, "formnumber", 0);

        // add form cache region version
        String cacheVerKey = CacheType.getCacheVersionKey(billNumber);
        MetaCacheUtils.putDistributeCache(billNumber, cacheVerKey, 0, String.valueOf(new Date().getTime()));
    }

    /**
     * 删除运行时数据
     * 
     * @param runtimeMetaType
     * @param id
     */
    private void deleteRuntimeMeta(final IDataEntityType runtimeMetaType, String id) {
        // Works in two steps: it reads the number, key and type of the rows with this fid, then
        // batch-deletes every row that matches each of those triples, including rows stored under
        // other ids. Nothing is deleted when no rows match.
        final List<Object[]> sqlParams = new ArrayList<Object[]>();
        DBRoute dbRoute = new DBRoute(runtimeMetaType.getDBRouteKey());
        String readSql = "select fnumber, fkey, ftype from " + runtimeMetaType.getAlias() + " where fid = ? ";
        SqlParameter idParam = new SqlParameter("FID", java.sql.Types.VARCHAR, id);
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                while (rs.next()) {
                    String number = rs.getString(1);
                    String key = rs.getString(2);
                    int type = rs.getInt(3);
                    SqlParameter[] params = new SqlParameter[3];
                    params[0] = new SqlParameter("FNUMBER", java.sql.Types.VARCHAR, number);
                    params[1] = new SqlParameter("FKEY", java.sql.Types.VARCHAR, key);
                    params[2] = new SqlParameter("FTYPE", java.sql.Types.INTEGER, type);
                    sqlParams.add(params);
                }
                return true;
            }
        };
        DB.query(dbRoute, readSql, new SqlParameter[] {idParam}, action);
        if (!sqlParams.isEmpty()) {
            String deleteSql =
                "delete from " + runtimeMetaType.getAlias() + " where fnumber = ? and fkey = ? and ftype = ?";
            DB.executeBatch(dbRoute, deleteSql, sqlParams);
        }
    }

    /**
     * 删除菜单分配的数据
     * 
     * @param permMetaType
     * @param entityId
     */
    private void deletePermFunction(final IDataEntityType permMetaType, String entityId) {
        // Collects the ids of permission rows with this design entity id, then batch-deletes them
        // by id on the type's own route.
        final List<Object[]> sqlParams = new ArrayList<Object[]>();
        DBRoute dbRoute = new DBRoute(permMetaType.getDBRouteKey());
        String readSql = "select fid from " + permMetaType.getAlias() + " where FDEntityTypeId = ? ";
        SqlParameter entityIdParam = new SqlParameter("FDEntityTypeId", java.sql.Types.VARCHAR, entityId);
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                while (rs.next()) {
                    String id = rs.getString(1);
                    SqlParameter[] params = new SqlParameter[1];
                    params[0] = new SqlParameter("FID", java.sql.Types.VARCHAR, id);
                    sqlParams.add(params);
                }
                return true;
            }
        };
        DB.query(dbRoute, readSql, new SqlParameter[] {entityIdParam}, action);
        if (!sqlParams.isEmpty()) {
            String deleteSql = "delete from " + permMetaType.getAlias() + " where fid = ?";
            DB.executeBatch(dbRoute, deleteSql, sqlParams);
        }
    }

    /**
     * 删除实体和应用关系数据
     * 
     * @param publishAppMetaType
     * @param entityNumber
     */
    private void deletePublishApp(final IDataEntityType publishAppMetaType, String entityNumber) {
        // Rows are matched by business object number (the root entity key) and deleted by id.
        final List<Object[]> sqlParams = new ArrayList<Object[]>();
        DBRoute dbRoute = new DBRoute(publishAppMetaType.getDBRouteKey());
        String readSql = "select fid from " + publishAppMetaType.getAlias() + " where FBizObjId = ? ";
        SqlParameter entityNumberParam = new SqlParameter("FBizObjId", java.sql.Types.VARCHAR, entityNumber);
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                while (rs.next()) {
                    String id = rs.getString(1);
                    SqlParameter[] params = new SqlParameter[1];
                    params[0] = new SqlParameter("FID", java.sql.Types.VARCHAR, id);
                    sqlParams.add(params);
                }
                return true;
            }
        };
        DB.query(dbRoute, readSql, new SqlParameter[] {entityNumberParam}, action);
        if (!sqlParams.isEmpty()) {
            String deleteSql = "delete from " + publishAppMetaType.getAlias() + " where fid = ?";
            DB.executeBatch(dbRoute, deleteSql, sqlParams);
        }
    }

    /**
     * 删除实体引用关系数据
     * 
     * @param refObjectType
     * @param entityNumber
     */
    private void deleteRefObjectType(final IDataEntityType refObjectType, String entityNumber) {
        // The ids are read as longs and bound as BIGINT, unlike the string ids in the other delete
        // helpers.
        final List<Object[]> sqlParams = new ArrayList<Object[]>();
        DBRoute dbRoute = new DBRoute(refObjectType.getDBRouteKey());
        String readSql = "select fid from " + refObjectType.getAlias() + " where FObjectTypeId = ? ";
        SqlParameter entityNumberParam = new SqlParameter("FObjectTypeId", java.sql.Types.VARCHAR, entityNumber);
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                while (rs.next()) {
                    Long id = rs.getLong(1);
                    SqlParameter[] params = new SqlParameter[1];
                    params[0] = new SqlParameter("FID", java.sql.Types.BIGINT, id);
                    sqlParams.add(params);
                }
                return true;
            }
        };
        DB.query(dbRoute, readSql, new SqlParameter[] {entityNumberParam}, action);
        if (!sqlParams.isEmpty()) {
            String deleteSql = "delete from " + refObjectType.getAlias() + " where fid = ?";
            DB.executeBatch(dbRoute, deleteSql, sqlParams);
        }
    }

    private void deleteDuplicateTableId(final IDataEntityType entityInfoType, String entityId, String id,
        List<Long> tableIds) {
        // Selects entries with the same main entity id, a different key and any of the given table
        // ids, then batch-deletes them by entry id. The IN list gets one placeholder per table id;
        // the list must not be empty, since the first element is read without a check.
        StringBuilder readSql = new StringBuilder();
        readSql.append("select FENTRYID from ").append(entityInfoType.getAlias());
        readSql.append(" where FMainEntityId = ? and FId != ? and FTableId in (?");
        List<SqlParameter> readParams = new ArrayList<SqlParameter>(10);
        readParams.add(new SqlParameter(":FDENTITYID", java.sql.Types.VARCHAR, entityId));
        readParams.add(new SqlParameter(":FId", java.sql.Types.VARCHAR, id));
        readParams.add(new SqlParameter(":FTableId0", java.sql.Types.BIGINT, tableIds.get(0)));
        for (int i = 1; i < tableIds.size(); i++) {
            readParams.add(new SqlParameter(":FTableId" + tableIds.get(i).toString(), java.sql.Types.BIGINT,
                tableIds.get(i)));
            readSql.append(",?");
        }
        readSql.append(")");

        final List<Object[]> sqlParams = new ArrayList<Object[]>();
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                while (rs.next()) {
                    String id = rs.getString(1);
                    SqlParameter[] params = new SqlParameter[1];
                    params[0] = new SqlParameter("FENTRYID", java.sql.Types.VARCHAR, id);
                    sqlParams.add(params);
                }
                return true;
            }
        };

        DB.query(DBRoute.meta, readSql.toString(), readParams.toArray(new SqlParameter[0]), action);
        if (!sqlParams.isEmpty()) {
            String deleteSql = "delete from " + entityInfoType.getAlias() + " where FENTRYID = ?";
            DB.executeBatch(DBRoute.meta, deleteSql, sqlParams);
        }
    }

    /**
     * 从数据库读取运行时元数据
     * 
     * @param id
     * @param category
     * @return
     */
    private AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        // Reads with the gray reader first. If that finds nothing while in gray mode, a reader
        // with no app group reads the default tables instead. Entities use the entity design type
        // and every other category uses the form design type.
        MetadataReader reader = new MetadataReader();
        reader.setAppGroup(appGroup);
        AbstractMetadata meta = null;
        if (category == MetaCategory.Entity) {
            meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
            if (meta == null && isGray()) {
                // 灰度失败或灰度删除后回退正式库
                reader = new MetadataReader();
                meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
            }
        } else {
            meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignFormMeta.class), true);
            if (meta == null && isGray()) {
                reader = new MetadataReader();
                meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignFormMeta.class), true);
            }
        }
        return meta;
    }

    private IDataEntityType getGrayDataEntityType(IDataEntityType dataEntityType) {
        // Outside gray mode the same instance is returned; in gray mode a clone gets the suffixed
        // alias, and a clone failure is wrapped in a KDException.
        if (StringUtils.isBlank(appGroup) || "defaultGroup".equals(appGroup)) {
            return dataEntityType;
        }
        IDataEntityType det;
        try {
            det = (IDataEntityType)dataEntityType.clone();
        } catch (CloneNotSupportedException e) {
            throw new KDException(e, BosErrorCode.bOS, e.getMessage());
        }
        det.setAlias(getGrayTableName(det.getAlias()));
        return det;
    }

    private String getGrayTableName(String tabName) {
        // Example: "T_META_X" with group "g1" becomes "T_META_X_g1"; a blank group or
        // "defaultGroup" leaves the name as it is.
        if (StringUtils.isBlank(appGroup) || "defaultGroup".equals(appGroup)) {
            return tabName;
        }
        return String.format("%s_%s", tabName, appGroup);
    }

    private boolean isGray() {
        // Uses the same test as getGrayTableName and getGrayDataEntityType, so all three agree on
        // what counts as gray mode.
        return StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup);
    }

}
