/*
 * Writes deployed design metadata, scripts, cards, schemas, app metadata and super-table rows into
 * gray copies of the metadata tables, whose names carry the app group as a suffix. Each public
 * deploy method deserializes or receives its payload, then deletes the existing rows and saves the
 * new ones inside one transaction. Any failure marks the transaction for rollback and is rethrown.
 * Table names are redirected through getGrayTableName, either by cloning an entity type with a
 * suffixed alias or by passing writers the app group from the DeployParameter. Some methods clear
 * caches after the transaction block closes.
 */
package kd.bos.metadata.deploy;

import java.io.Reader;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.archive.tablemanager.meta.Column;
import kd.bos.archive.tablemanager.meta.Imeta;
import kd.bos.archive.tablemanager.meta.IndexColumnString;
import kd.bos.archive.tablemanager.meta.MetaFactory;
import kd.bos.archive.tablemanager.meta.PkInfo;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetaRebuilder;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.gray.GrayDeployMetadataWriter;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.util.SAXReaderUtil;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * 元数据发布到灰度表(应用组后缀的表)
 */
public class MetaDeploy {
    /**
     * Format for wrapped errors: the first %s is the cause message and the second is the operation
     * name, e.g. "Error:timeout. sql:deployScript".
     */
    private static final String ERROR_STR_SQL = "Error:%s. sql:%s";
    /**
     * Source of the app group that every gray table name and writer in this class is derived from.
     */
    private DeployParameter deployParam;

    public MetaDeploy(DeployParameter deployParam) {
        this.deployParam = deployParam;
    }


    /**
     * 部署自定义的逻辑
     *
     * @param content deployScript
     */
    public void deployScript(String content) {
        // Parses the script payload. An empty script list ends the method before any transaction
        // or cache work.
        DeployScript deployNew = DeployScript.create(content);
        List<DynamicObject> designDatas = deployNew.getScripts();
        if (designDatas.isEmpty()) {
            return;
        }
        // The entity type is taken from the first object only, so all scripts in one payload are
        // written to that type's gray table.
        IDataEntityType dt = this.getDataEntityType(designDatas.get(0).getDataEntityType());
        try (TXHandle h = TX.required()) {
            try {
                Object[] pks = new Object[designDatas.size()];
                int i = 0;
                for (DynamicObject o : designDatas) {
                    pks[i] = o.get("id");
                    // Marks each object dirty so the writer treats it as changed, since
                    // deserialized objects are saved after their old rows are deleted.
                    o.getDataEntityState().setDirty(true);
                    i++;
                }
                // Deletes by id before saving, so re-deploying the same ids replaces the rows
                // instead of colliding on the primary key.
                BusinessDataWriter.delete(dt, pks);
                BusinessDataWriter.save(dt, designDatas.toArray());
            } catch (Throwable e) {
                h.markRollback();
                // KDException and OrmException pass through unchanged; any other throwable is
                // wrapped with the SQL error code and the operation name.
                if (e instanceof KDException) {
                    throw (KDException) e;
                } else if (e instanceof OrmException) {
                    throw (OrmException) e;
                } else {
                    throw new KDException(e, BosErrorCode.sQL, String.format(ERROR_STR_SQL, e.getMessage(), "deployScript"));
                }
            }
        }
        // Runs after the transaction block has closed, removing the distributed cache entry keyed
        // by each script's number.
        for (DynamicObject o : designDatas) {
            MetaCacheUtils.removeDistributeCache(o.getString("number"));
        }
    }

    /**
     * 部署卡片的逻辑
     *
     * @param content deployCard
     */
    public void deployCard(String content) {
        DcxmlSerializer serializer = new DcxmlSerializer(DeployCard.getDCBinder());
        // Collection primary keys are ignored during deserialization, as in the other
        // content-based deploy methods.
        serializer.setColloctionIgnorePKValue(true);
        DeployCard deployNew = (DeployCard)serializer.deserializeFromString(content, null);
        List<DynamicObject> designDatas = deployNew.getCards();
        if (designDatas.isEmpty()) {
            return;
        }
        IDataEntityType dt = this.getDataEntityType(designDatas.get(0).getDataEntityType());
        try (TXHandle h = TX.required()) {
            try {
                Object[] pks = new Object[designDatas.size()];
                int i = 0;
                for (DynamicObject o : designDatas) {
                    pks[i] = o.get("id");
                    o.getDataEntityState().setDirty(true);
                    // Child multi-language rows are also marked dirty so they are written along
                    // with their parent card.
                    DynamicObjectCollection multilangCols = o.getDynamicObjectCollection("multilanguagetext");
                    if (multilangCols != null) {
                        for(DynamicObject multilang : multilangCols) {
                            multilang.getDataEntityState().setDirty(true);
                        }
                    }
                    i++;
                }
                BusinessDataWriter.delete(dt, pks);
                BusinessDataWriter.save(dt, designDatas.toArray());
            } catch (Throwable e) {
                h.markRollback();
                if (e instanceof KDException) {
                    throw (KDException)e;
                } else if (e instanceof OrmException) {
                    throw (OrmException)e;
                } else {
                    throw new KDException(e, BosErrorCode.sQL, String.format(ERROR_STR_SQL, e.getMessage(), "deployCard"));
                }
            }
        }

    }

    /**
     * 部署schema的逻辑
     *
     * @param content deploySchema
     */
    public void deploySchema(String content) {
        DcxmlSerializer serializer = new DcxmlSerializer(DeploySchema.getDCBinder());
        serializer.setColloctionIgnorePKValue(true);
        DeploySchema deployNew = (DeploySchema)serializer.deserializeFromString(content, null);
        List<DynamicObject> designDatas = deployNew.getSchemas();
        if (designDatas.isEmpty()) {
            return;
        }
        // All schemas in the payload go to the gray table of the first schema's entity type.
        IDataEntityType dt = this.getDataEntityType(designDatas.get(0).getDataEntityType());
        try (TXHandle h = TX.required()) {
            try {
                Object[] pks = new Object[designDatas.size()];
                int i = 0;
                for (DynamicObject o : designDatas) {
                    pks[i] = o.get("id");
                    o.getDataEntityState().setDirty(true);
                    // As in deployCard, the multi-language child rows must be dirty too or they
                    // would not be saved with the schema.
                    DynamicObjectCollection multilangCols = o.getDynamicObjectCollection("multilanguagetext");
                    if (multilangCols != null) {
                        for(DynamicObject multilang : multilangCols) {
                            multilang.getDataEntityState().setDirty(true);
                        }
                    }
                    i++;
                }
                BusinessDataWriter.delete(dt, pks);
                BusinessDataWriter.save(dt, designDatas.toArray());
            } catch (Throwable e) {
                h.markRollback();
                if (e instanceof KDException) {
                    throw (KDException) e;
                } else if (e instanceof OrmException) {
                    throw (OrmException) e;
                } else {
                    throw new KDException(e, BosErrorCode.sQL, String.format(ERROR_STR_SQL,e.getMessage(), "deploySchema"));
                }
            }
        }
    }

    /**
     * 部署元数据的逻辑(默认是事务传播型为：REQUIRES_NEW)
     *
     * @param deployNew DeployMetadata
     * @return String
     */
    public String deployMetadata(DeployMetadata deployNew) {
        final String formId = deployNew.getId();
        // A distributed lock per form id keeps two deploys of the same form apart; replacing "/"
        // keeps the id from adding path separators to the lock key.
        try (DLock lock = DLock.create("/GrayMetaDeploy/deployMetadata/" + formId.replace("/", "aaaaaa")).fastMode()) {
            try {
                // Only the caller that wins tryLock deploys; a caller that loses blocks in lock()
                // until the holder finishes, then returns the id without writing anything itself.
                if (lock.tryLock()) {
                    List<AbstractDesignMeta> designDatas = deployNew.getDesignMetas();
                    // Runs in its own new transaction, so a rollback here does not roll back the
                    // caller's transaction and the caller's rollback does not undo this one.
                    try (TXHandle h = TX.requiresNew()) {
                        try {
                            // Devportal placement and app-code stamping apply only to
                            // non-multi-language payloads that carry both a business unit id and
                            // an app id.
                            if (!deployNew.isMultilanguage()) {
                                String bizUnitid = deployNew.getBizunitId();
                                String bizAppid = deployNew.getBizappId();
                                if (StringUtils.isNotEmpty(bizUnitid) && StringUtils.isNotEmpty(bizAppid)) {
                                    insertPageIntoDevportal(formId, bizUnitid, bizAppid);
                                    //设置所属应用编码(设置子元数据，不包括多语言)
                                    for (AbstractDesignMeta dmeta : designDatas) {
                                        // Only form and entity metas get the app id; other design
                                        // metas in the list are left as they are.
                                        if (dmeta != null && (dmeta instanceof DesignFormMeta || dmeta instanceof DesignEntityMeta)) {
                                            ((DesignMeta)dmeta).setBizappId(bizAppid);

                                        }
                                    }
                                }
                            }

                            // Each meta runs its own deployMetadata step and is deleted first; all
                            // saves happen in a second pass, so no save runs before every delete
                            // has finished.
                            for (AbstractDesignMeta dmeta : designDatas) {
                                dmeta.deployMetadata();
                                this.deleteDesignMeta(dmeta);
                            }

                            for (AbstractDesignMeta dmeta : designDatas) {
                                this.saveDesignMeta(dmeta);
                            }
                        } catch (Throwable e) {
                            h.markRollback();
                            if (e instanceof KDException) {
                                throw (KDException)e;
                            } else if (e instanceof OrmException) {
                                throw (OrmException)e;
                            } else {
                                throw new KDException(e, BosErrorCode.sQL, String.format(ERROR_STR_SQL, e.getMessage(), "deployMetadata"));
                            }
                        }
                    }
                } else {
                    // 其他发布正在进行，等待其完成
                    lock.lock();
                }
            } finally {
                // Releases the lock on both branches, including after the waiting lock() call.
                lock.unlock();
            }
        }
        // Returns the master id when present, otherwise the form id, e.g. master "M1" and id "F1"
        // gives "M1".
        return deployNew.getMasterId() == null ? deployNew.getId() : deployNew.getMasterId();
    }

    /**
     * 发布超级表的灰度库表数据_直接全量拷贝数据
     */
    public void deploySuperMetas(String tableName, Object[] ids) {
        // An empty id array returns at once, which also keeps appendIn from getting an empty list.
        if (ids.length == 0) {
            return;
        }
        // Reads the live column list and primary key of the source table, so the copy follows the
        // current schema; at least one column and one key column are required.
        Imeta meta = MetaFactory.getMeta(DBRoute.meta);
        List<Column> columnList = meta.queryColumns(DBRoute.meta, tableName);
        PkInfo pkInfo = meta.queryPkInfo(DBRoute.meta, tableName);
        //insert into table select * ;
        SqlBuilder sql = new SqlBuilder();
        sql.append("insert into ");
        // Builds "insert into T_gray select A.c1,A.c2,... from T A where FID in (...) and not
        // exists (...)", copying whole rows from the base table into its gray copy.
        sql.append(this.getGrayTableName(tableName));
        sql.append(" select ");
        //返回全表字段
        sql.append("A.");
        sql.append(columnList.get(0).getColumnName());
        for (int i = 1; i < columnList.size(); i++) {
            sql.append(",A.");
            sql.append(columnList.get(i).getColumnName());
        }
        sql.append(" from ");
        sql.append(tableName);
        sql.append(" A where ");
        sql.appendIn("FID", ids);
        // The not-exists clause compares every primary-key column, so rows already in the gray
        // table are skipped rather than duplicated; a two-column key gives "k1 = A.k1 AND k2 =
        // A.k2".
        sql.append(" and not exists (select 1 from ");
        sql.append(this.getGrayTableName(tableName));
        sql.append(" WHERE ");
        List<IndexColumnString> icsList = pkInfo.getColumnNameList();
        IndexColumnString indexColumnString = icsList.get(0);
        sql.append(indexColumnString.getColumn());
        sql.append(" = A.");
        sql.append(indexColumnString.getColumn());
        for (int i = 1; i < icsList.size(); i++) {
            sql.append(" AND ");
            sql.append(icsList.get(i).getColumn());
            sql.append(" = A.");
            sql.append(icsList.get(i).getColumn());
        }
        sql.append(")");
        // Runs on the meta route with no transaction opened here, so it joins whatever transaction
        // the caller holds, if any.
        DB.execute(DBRoute.meta, sql);
    }

    /**
     * 部署应用元数据的逻辑(默认是事务传播型为：REQUIRED)
     *
     * @param content DeployAppMetadata
     * @return List<String>  应用id列表
     */
    public List<String> deployAppMetadata(String content) {
        DcxmlSerializer serializer = new DcxmlSerializer(DeployAppMetadata.getDCBinder());
        serializer.setColloctionIgnorePKValue(true);
        DeployAppMetadata deployNew = (DeployAppMetadata)serializer.deserializeFromString(content, null);
        List<AbstractDesignMeta> designDatas = deployNew.getDesignMetas();
        // Joins the caller's transaction if one exists, unlike deployMetadata, which opens a new
        // one.
        try (TXHandle h = TX.required()) {
            try {
                // All deletes run before any save, so metas in the same payload that share rows do
                // not remove each other's freshly saved data.
                for (AbstractDesignMeta dmeta : designDatas) {
                    this.deleteDesignMeta(dmeta);
                }
                for (AbstractDesignMeta dmeta : designDatas) {
                    //应用没有行业id时默认设为0，以免影响保存
                    if (dmeta instanceof DesignAppMeta) {
                        DesignAppMeta desianAppMeta = (DesignAppMeta)dmeta;
                        // A null industry id is replaced with 0 before saving, per the comment
                        // above.
                        if (desianAppMeta.getIndustryId() == null) {
                            desianAppMeta.setIndustryId(0l);
                        }
                    }

                    this.saveDesignMeta(dmeta);
                }
            } catch (OrmException e) {
                h.markRollback();
                throw e;
            } catch (Throwable e) {
                h.markRollback();
                throw new KDException(e, BosErrorCode.sQL, String.format(ERROR_STR_SQL, e.getMessage(), "deployAppMetadata"));
            }
        }
        // Resolves the app id as master id when present, else the payload id; this is the only
        // element of the returned list.
        String id = deployNew.getMasterId() == null ? deployNew.getId() : deployNew.getMasterId();

        // Clears the app cache for the app group after the transaction block ends, passing both
        // the payload id and the resolved id.
        MetaRebuilder mr = new MetaRebuilder(this.getAppGroup());
        mr.clearAppCache(deployNew.getId(), id);

        List<String> appIds = new ArrayList<>();
        appIds.add(id);
        return appIds;

    }

    public void deployCloud(String content) {
        // The cheap substring test avoids parsing every payload; only payloads containing the name
        // are parsed to check the actual root element.
        if (content.contains("DeployCloudMetadata")) {
            SAXReader reader = SAXReaderUtil.getSAXReader();
            Reader strReader = new StringReader(content);
            try {
                Document doc = reader.read(strReader);
                String rooElementName = doc.getDocument().getRootElement().getName();
                // A payload whose root is DeployCloudMetadata ends the method with no writes and
                // no cache clearing.
                if ("DeployCloudMetadata".equals(rooElementName)) {
                    // 云元数据不在此处发布
                    return;
                }
            } catch (DocumentException ex) {
                // An unparseable payload is reported as an OrmException carrying the parser
                // message.
                throw new OrmException("Deserialize.DocumentException", ex.getMessage(), ex);
            }
        }

        DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
        serializer.setColloctionIgnorePKValue(true);
        DeployMetadata deployNew = (DeployMetadata)serializer.deserializeFromString(content, null);
        List<AbstractDesignMeta> designDatas = deployNew.getDesignMetas();
        try (TXHandle h = TX.required()) {
            try {
                // Unlike deployAppMetadata, each meta is deleted and saved in turn, so a later
                // meta's delete can remove rows an earlier meta just saved.
                for (AbstractDesignMeta dmeta : designDatas) {
                    this.deleteDesignMeta(dmeta);
                    this.saveDesignMeta(dmeta);
                }
            } catch (KDException e) {
                h.markRollback();
                // Here a KDException is wrapped again rather than rethrown, so callers see the SQL
                // error code with "deployCloud" as the operation.
                throw new KDException(e, BosErrorCode.sQL, new Object[]{String.format("Error:%s. sql:%s", e.getMessage(), "deployCloud")});
            } catch (OrmException e) {
                h.markRollback();
                throw e;
            } catch (CloneNotSupportedException e) {
                h.markRollback();
                throw new KDException(e, BosErrorCode.bOS, new Object[]{e.getMessage(), "deployCloud"});
            } catch (Throwable e) {
                h.markRollback();
                throw new KDException(e, BosErrorCode.sQL, String.format(ERROR_STR_SQL, e.getMessage(), "deployCloud"));
            }
        }

        // Preinstalled-data and portal-app caches are cleared only after a successful write, since
        // any failure has already thrown.
        MetadataDao.cleanPreinsdataCache();
        MetadataDao.cleanAllPortalAppCache();
    }

    /**
     * Creates a new gray writer for each call, bound to the current app group; clone failures
     * inside the writer reach the caller.
     */
    private void saveDesignMeta(AbstractDesignMeta dmeta) throws CloneNotSupportedException {
        GrayDeployMetadataWriter writer = new GrayDeployMetadataWriter(this.getAppGroup());
        writer.saveDesignMeta(dmeta);
    }

    /**
     * Mirrors saveDesignMeta: a new writer per call with the same app group decides which gray
     * table rows are removed.
     */
    private void deleteDesignMeta(AbstractDesignMeta dmeta) {
        GrayDeployMetadataWriter writer = new GrayDeployMetadataWriter(this.getAppGroup());
        writer.deleteDesignMeta(dmeta);
    }

    private void delFormLang(DesignMetaL metaL) {
        // The alias comes from the cloned type, so the delete targets the gray table; e.g. alias
        // "t_meta_forml" with group "g1" becomes "t_meta_forml_g1".
        IDataEntityType metadataType = this.getDataEntityType(metaL);
        String delSql = String.format("delete from %s where fid = ? and FLOCALEID=? ", metadataType.getAlias());

        SqlParameter[] params = new SqlParameter[2];
        params[0] = new SqlParameter(":FID", Types.VARCHAR, metaL.getId());
        params[1] = new SqlParameter(":FLOCALEID", Types.VARCHAR, metaL.getLocaleId());

        // Uses the entity type's own route key when one is set, and falls back to the meta route
        // when the key is blank.
        DBRoute route = StringUtils.isBlank(metadataType.getDBRouteKey()) ? DBRoute.meta : DBRoute.of(metadataType.getDBRouteKey());
        DB.execute(route, delSql, params);
    }

    /**
     * Replaces the form's business unit link: existing rows for the form are deleted, then one new
     * row with a generated id is inserted.
     */
    private static void insertPageIntoDevportal(String formid, String bizUnitId, String bizAppId) {
        String delSql = "delete from T_META_BIZUNITRELFORM where FFORMID = ?;";
        SqlParameter[] delParams = new SqlParameter[] {new SqlParameter(":FFORMID", Types.VARCHAR, formid)};
        String insertSql =
                "insert into T_META_BIZUNITRELFORM (FID,FBIZAPPID,FBIZUNITID,FFORMID) values (?,?,?,?);";
        SqlParameter[] insertParams = new SqlParameter[] {
                new SqlParameter(":FID", Types.VARCHAR, DB.genStringId("T_META_BIZUNITRELFORM")),
                new SqlParameter(":FBIZAPPID", Types.VARCHAR, bizAppId),
                new SqlParameter(":FBIZUNITID", Types.VARCHAR, bizUnitId),
                new SqlParameter(":FFORMID", Types.VARCHAR, formid)};
        // Both statements run on the meta route within the caller's transaction scope; any failure
        // is wrapped with "DeployMetadata" as the operation name.
        try {
            DB.execute(DBRoute.meta, delSql, delParams);
            DB.execute(DBRoute.meta, insertSql, insertParams);
        } catch (Throwable e) {
            throw new KDException(e, BosErrorCode.sQL, String.format(ERROR_STR_SQL, e.getMessage(), "DeployMetadata"));
        }

    }

    private IDataEntityType getDataEntityType(AbstractDesignMeta dmeta) {
        // Resolves the ORM type from the meta's runtime class, then redirects it to the gray
        // table.
        return this.getDataEntityType(OrmUtils.getDataEntityType(dmeta.getClass()));
    }

    private IDataEntityType getDataEntityType(IDataEntityType dataEntityType) {
        IDataEntityType det;
        try {
            // The alias is changed on the clone rather than on the passed-in type, so the base
            // type keeps its original table name.
            det = (IDataEntityType)dataEntityType.clone();
        } catch (CloneNotSupportedException e) {
            throw new KDException(e, BosErrorCode.bOS, new Object[] {e.getMessage(), "getDataEntityType"});
        }
        det.setAlias(this.getGrayTableName(det.getAlias()));
        return det;
    }

    /**
     * Runs the given query on the meta route and collects the FID column of every row in result
     * order; a query with no rows gives an empty list.
     */
    private static List<String> queryRelateMetaIds(SqlBuilder sqlBuilder) {
        ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> list = new ArrayList<>(10);
                while (rs.next()) {
                    list.add(rs.getString("FID"));
                }
                return list;
            }
        };
        return DB.query(DBRoute.meta, sqlBuilder, action);
    }

    /**
     * 获取表名字，如果应用组不为空，则返回带应用组后缀的表名字
     */
    private String getGrayTableName(String tabName) {
        // A blank app group means no gray table, so the base table name is used unchanged.
        if (StringUtils.isBlank(this.getAppGroup())) {
            return tabName;
        }
        // Appends the group after an underscore, e.g. "t_meta_form" with group "abc" becomes
        // "t_meta_form_abc".
        return String.format("%s_%s", tabName, this.getAppGroup());
    }

    private String getAppGroup() {
        // Read on every call, so each name and writer reflects the parameter's current app group.
        return this.deployParam.getAppGroup();
    }
}
