/*
 * Builds and runs SQL DDL that makes an entity's physical tables match its metadata. A missing
 * table gets a CREATE TABLE statement, and an existing one gets ALTER TABLE ADD statements for
 * each column its schema lacks. createTable is the entry point: under a per-table-name lock it
 * probes the base table and each split-table suffix through getTableSchema. It then hands
 * genCreateTableSql or genAlterTableSql a shared list that collects SqlObject statements. Both
 * generators send special fields to companion tables ("_L" multi-language, "_SN" signature,
 * multi-basedata and attachment tables) and turn each field into a column definition through
 * GenFieldDesc and getPkFieldType. The collected statements run in list order on the entity's DB
 * route, and then key rows of the base table are copied into split tables that were newly created.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.dataentity.metadata.database.DbMetadataColumnCollection;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.LinkEntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SplitTable;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.TreeEntryEntity;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.businessfield.ItemClassField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.GeoPointField;
import kd.bos.metadata.entity.commonfield.LargeTextField;
import kd.bos.metadata.entity.commonfield.MulComboField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.PictureField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.bos.xdb.sharding.sql.FilterType;

/**
 * 实体建表工具：根据实体元数据创建物理表，或为已存在的表补充缺失字段
 */
public class AlterTableUtil {

    /**
     * Template for adding a key column: table, column, then a type from getPkFieldType, always
     * with DEFAULT(0) NOT NULL, e.g. "ALTER TABLE t_demo ADD fid BIGINT DEFAULT(0) NOT NULL;" for
     * a bill whose key type is not 0.
     */
    private static final String SQL = "ALTER TABLE %s ADD %s %s DEFAULT(0) NOT NULL;";

    /**
     * Column definition for time values stored as integers; because of DEFAULT(-1) NOT NULL, rows
     * already in the table receive -1 when the column is added.
     */
    private static final String INT_DEFAULT_NOT_NULL = "%s INT DEFAULT(-1) NOT NULL";

    /**
     * Generic ALTER that takes a complete column definition, usually one returned by GenFieldDesc,
     * so the type and default come from that definition.
     */
    private static final String ALTER_ADD_SQL = "ALTER TABLE %s ADD %s;";

    /**
     * Adds a nullable NCLOB companion column; used for large-text tag columns, encrypted copies
     * and "_pr" privacy copies when a table already exists.
     */
    private static final String ALTER_ADD_NCLOB_SQL = "ALTER TABLE %s ADD %s NCLOB NULL;";

    /**
     * Opening of a CREATE TABLE; every column clause appended after it ends with a comma, so the
     * CONSTRAINT clause can follow directly without trimming.
     */
    private static final String CREATE_SQL = "CREATE TABLE %s (";

    /**
     * Ends a column clause inside a CREATE TABLE column list, including the trailing comma that
     * the next clause relies on.
     */
    private static final String NOT_NULL = " NOT NULL,";

    /**
     * NCLOB column clause for the CREATE TABLE list, with its trailing comma; same companion
     * columns as ALTER_ADD_NCLOB_SQL but for tables built in one statement.
     */
    private static final String NCLOB_NULL = "%s NCLOB NULL,";

    private static final String CONSTRAINT = "CONSTRAINT ";

    /**
     * Closes the key list and the column list and ends the statement, so it has to be the last
     * thing appended after CONSTRAINT and the constraint name.
     */
    private static final String PRIMARY_KEY = " PRIMARY KEY(%s));";

    // 电子签名表字段
    private static final String FCLEAR_TEXT = "FClearText";

    private static final String FSIGN_TEXT = "FSignText";

    private static final String FUSER_ID = "FuserId";

    /**
     * Ends a standalone ALTER ... ADD statement whose type is spliced into the format string;
     * unlike NOT_NULL it carries no comma because no column list continues.
     */
    private static final String NOT_NULL_END = " NOT NULL;";

    // 多语子表字段定义参数
    private static final String FPK_ID = "FPKID";

    /**
     * Locale column of the "_L" table, created as varchar(10) NOT NULL and used as the second
     * column of that table's index.
     */
    private static final String FLOCALE_ID = "FLocaleID";

    /**
     * BIGINT column with no DEFAULT or NOT NULL clause, unlike most other definitions here; used
     * for item-class, bigint basedata and BIGINT fields.
     */
    private static final String BIG_INT = "%s BIGINT";

    /**
     * NVARCHAR(50) fallback used by GenFieldDesc for NVARCHAR fields that are not text,
     * multi-combo, picture or geo point, and for DB types it does not list.
     */
    private static final String NVARCHAR_DEFAULT_SQL = "%s NVARCHAR(50) DEFAULT(' ') NOT NULL";

    /**
     * Overload without a track parent table name; null is passed on to the sharding registration
     * done in genCreateTableSql.
     */
    protected boolean createTable(final EntityMetadata entityMetadata, final Entity<?, ?> entity, boolean useSharding) {
        return createTable(entityMetadata, entity, useSharding, null);
    }

    /**
     * 创建单据对应表
     */
    protected boolean createTable(final EntityMetadata entityMetadata, final Entity<?, ?> entity, boolean useSharding, String trackParentTableName) {
        // 不支持事务
        try (final TXHandle txHandle = TX.notSupported()) {
            // Stays false unless at least one DDL statement was executed, so false means nothing
            // was generated (or the table name was skipped); the split-table data copy does not
            // affect it.
            boolean result = false;
            // 分库分表
            List<SplitTable> splitTables = entity.getSplitTables();

            // Blank table names and the literal "t_isv_xxx" (after trim, any case) are rejected
            // before any database probe and return false.
            if (StringUtils.isBlank(entity.getTableName()) || "t_isv_xxx".equals(entity.getTableName().trim().toLowerCase())) {
                return result;
            }

            // 收集分表后缀
            List<String> suffixList = new ArrayList<>();
            // All probing, DDL and copying sit inside this check: when getSplitTables() returns
            // null nothing is created or altered and false is returned, while an empty list still
            // processes the base table.
            if (splitTables != null) {
                String suffix = null;
                for (SplitTable splitTable : splitTables) {
                    suffix = splitTable.getSuffix();
                    // Null and empty suffixes are dropped; a suffix made only of spaces passes
                    // here but later maps to the base table name, because the suffixed name is
                    // built only for non-blank suffixes.
                    if (suffix != null && StringUtils.isNotEmpty(suffix)) {
                        suffixList.add(suffix);
                    }
                }

                // queryFields is the column list read from the base table and inserted into split
                // tables; hintFkField is the column the sharding hint filters on. isSingleField is
                // an AtomicBoolean because it changes after declaration yet must be read inside
                // the anonymous ResultSetHandler.
                String queryFields = "fid", hintFkField = "fid";
                final AtomicBoolean isSingleField = new AtomicBoolean(true);
                // Direct parent in the entity tree, or null when none is found; it supplies the
                // foreign-key column name below and the table name the sharding hint is set on.
                Entity parentEntity = findParentEntity(entityMetadata, entity);
                // 只分主子表, 不考虑跟子表
                if (BillEntity.class.isAssignableFrom(entity.getClass())) {
                    // A bill copies only its primary key, e.g. queryFields = hintFkField = "fid",
                    // and each insert row has one value.
                    queryFields = hintFkField = ((BillEntity) entity).getPkFieldName();
                } else if (entity.getClass().isAssignableFrom(EntryEntity.class)) {
                    // Entries copy the parent bill key and the entry key, e.g. "fid,fentryid";
                    // without a parent the key falls back to "fid". The parent is cast to
                    // BillEntity here.
                    hintFkField = parentEntity != null ? ((BillEntity) parentEntity).getPkFieldName() : "fid";
                    queryFields = hintFkField + (',' + ((EntryEntity) entity).getEntryPkFieldName());
                    isSingleField.set(false);
                } else if (entity.getClass().isAssignableFrom(SubEntryEntity.class)) {
                    // Sub-entries copy the parent entry key and their own entry key, e.g.
                    // "fentryid,fsubentryid", falling back to "fentryid" when no parent is found.
                    hintFkField = parentEntity != null ? ((EntryEntity) parentEntity).getEntryPkFieldName() : "fentryid";
                    queryFields = hintFkField + ',' + ((SubEntryEntity) entity).getEntryPkFieldName();
                    isSingleField.set(false);
                }

                List<SqlObject> sqlList = new ArrayList<>();
                // 添加默认表
                List<String> tableNameSuffix = new ArrayList<>();
                // The empty suffix goes first, so index 0 always means the base table and i > 0
                // means a split table; the base table is therefore created or altered before any
                // split table.
                tableNameSuffix.add("");
                tableNameSuffix.addAll(suffixList);

                DbMetadataTable entityMainTableSchema = null;
                // One route key serves the schema probes, the DDL and the data copy, so all of
                // them hit the same database.
                final String dbRoueKey = entityMetadata.getDBRouteKey();
                final List<SqlObject> splitTableSqlList = new ArrayList<>();
                final String tableName = entity.getTableName();
                // 增加分库分表锁
                // The interned string is the one monitor for this table name within the JVM.
                synchronized ((AlterTableUtil.class.getName() + ":" + tableName).intern()) {
                    // Probing, DDL and copying all happen while holding the lock, so two threads
                    // working on the same table name cannot both see a table as missing and both
                    // emit CREATE statements; different table names do not block each other.
                    for (int i = 0; i < tableNameSuffix.size(); i++) {
                        String tableSuffix = tableNameSuffix.get(i),
                                newTableName = tableName;
                        if (StringUtils.isNotBlank(tableSuffix)) {
                            // Split table names join base name and suffix with an underscore, e.g.
                            // "t_demo" and "a" give "t_demo_a".
                            newTableName = String.format("%s_%s", tableName, tableSuffix);
                        }
                        // Probed without primary-key info, since only column names are needed;
                        // null means the table does not exist yet.
                        DbMetadataTable tableSchema = getTableSchema(dbRoueKey, newTableName, false);
                        if (StringUtils.isBlank(tableSuffix)) {
                            entityMainTableSchema = tableSchema;
                        }
                        if (tableSchema == null) {
                            //创建表
                            genCreateTableSql(entityMetadata, entity, newTableName, sqlList, useSharding, trackParentTableName);
                            // 第一个为主表, 则不需要进行数据处理了
                            // 其他的需要把数据根据条件进行拆分
                            if (i > 0) {
                                // 单据分表只写主键, 分录分表写外键和分录主键
                                StringBuilder insertSql = new StringBuilder();
                                // Only split tables created in this call get a copy statement, and
                                // an existing split table is only altered. The insert has one
                                // placeholder per column in queryFields, e.g. "insert into
                                // t_demo_a(fid) values(?)".
                                if (isSingleField.get()) {
                                    insertSql.append("insert into ").append(newTableName).append("(").append(queryFields).append(") values(?)");
                                } else {
                                    insertSql.append("insert into ").append(newTableName).append("(").append(queryFields).append(") values(?,?)");
                                }
                                // No parameters are attached here; the rows read from the base
                                // table are bound later through executeBatch.
                                splitTableSqlList.add(new SqlObject(insertSql.toString(), null));
                            }
                        } else {
                            //表存在，需要添加列
                            genAlterTableSql(entityMetadata, entity, tableSchema, newTableName, sqlList, useSharding);
                        }
                    }

                    // Statements run one at a time in generation order; that order matters because
                    // each companion CREATE TABLE is listed before the ALTER statements that add
                    // its columns.
                    if (sqlList != null && sqlList.size() > 0) {
                        for (SqlObject statement : sqlList) {
                            final DBRoute dbRoute = new DBRoute(dbRoueKey);
                            DB.execute(dbRoute, statement.getSql(), statement.getParams());
                        }

                        result = true;
                    }

                    // 获取数据
                    if (!splitTableSqlList.isEmpty()) {
                        // The base table is read in full, with no filter, only after the DDL has
                        // run, so new split tables already exist. If the base table was itself
                        // just created it is empty and nothing is copied.
                        String sql = "select " + queryFields + " from " + entity.getTableName();
                        // Collects the first column of every row (the bill key or the parent key),
                        // which becomes the value list of the sharding hint.
                        final List<Object> inRange = new ArrayList<>();
                        List<Object[]> dataSet = DB.query(new DBRoute(dbRoueKey), sql, new ResultSetHandler<List<Object[]>>() {
                            @Override
                            public List<Object[]> handle(ResultSet rs) throws Exception {
                                List<Object[]> list = new ArrayList<>();
                                while (rs.next()) {
                                    // Each row array matches the insert placeholders: one value
                                    // for bills, foreign key then entry key otherwise.
                                    if (isSingleField.get()) {
                                        list.add(new Object[]{rs.getObject(1)});
                                    } else {
                                        list.add(new Object[]{rs.getObject(1), rs.getObject(2)});
                                    }
                                    inRange.add(rs.getObject(1));
                                }
                                return list;
                            }
                        });
                        // An empty base table leaves new split tables empty and skips the batch
                        // calls.
                        if (!dataSet.isEmpty()) {
                            for (SqlObject sqlObject : splitTableSqlList) {
                                // With sharding, each batch runs inside a hint naming the parent's
                                // table (or the entity's own table for a root), hintFkField, and
                                // every key read; the try block closes the hint right after the
                                // batch.
                                if (useSharding) {
                                    String parentTableName;
                                    if (parentEntity == null) {
                                        parentTableName = entity.getTableName();
                                    } else {
                                        parentTableName = parentEntity.getTableName();
                                    }
                                    try (ShardingHintContext shc = ShardingHintContext.createAndSet(parentTableName,
                                            new HintCondition(hintFkField, FilterType.in_range, inRange))) {
                                        // The same rows go into every newly created split table,
                                        // so each starts with the key columns of all base-table
                                        // rows.
                                        DB.executeBatch(new DBRoute(dbRoueKey), sqlObject.getSql(), dataSet);
                                    }
                                } else {
                                    DB.executeBatch(new DBRoute(dbRoueKey), sqlObject.getSql(), dataSet);
                                }
                            }
                        }
                    }
                }
            }
            // Also reached after the locked block; it reports only whether DDL was executed.
            return result;
        }
    }

    /**
     * 查找父对象
     *
     * @param entityMetadata
     * @param entity
     */
    private Entity findParentEntity(EntityMetadata entityMetadata, Entity<?, ?> entity) {
        // The search starts at the root's items with the root as candidate parent, so a top-level
        // entry resolves to the root entity itself.
        MainEntity rootEntity = entityMetadata.getRootEntity();
        List<EntityItem<?>> items = rootEntity.getItems();
        return collectExplicitlyParentEntity(items, entity, rootEntity);
    }

    /**
     * 递归查找实体的直接父实体
     *
     * @param items
     * @param entity
     * @param parentEntity
     */
    private Entity collectExplicitlyParentEntity(List<EntityItem<?>> items, Entity<?, ?> entity, Entity parentEntity) {
        // Depth-first over EntryEntity items only; on a key match the current candidate parent is
        // returned, otherwise each entry's items are searched with that entry as candidate.
        // Example: root → entry E → sub-entry S, searching for S returns E; searching for the root
        // returns null.
        for (EntityItem<?> item : items) {
            if (item instanceof EntryEntity) {
                // 本身
                if (entity.getKey().equals(item.getKey())) {
                    return parentEntity;
                }
                Entity explicitlyParentEntity = collectExplicitlyParentEntity(((EntryEntity) item).getItems(), entity, (EntryEntity) item);
                if (explicitlyParentEntity != null) {
                    return explicitlyParentEntity;
                }
            }
        }
        return null;
    }

    /**
     * 从Metadata中检查实体字段和表字段的区别
     *
     * @param entityMetadata
     * @param entity
     * @param tableSchema
     * @param sqlList
     * @param useSharding    是否启用分片
     */
    private void genAlterTableSql(final EntityMetadata entityMetadata, final Entity<?, ?> entity,
                                  final DbMetadataTable tableSchema, String tableName, final List<SqlObject> sqlList,
                                  final boolean useSharding) {
        // Nothing is generated when the entity's own table name or the target (possibly suffixed)
        // name is empty.
        if (StringUtils.isEmpty(entity.getTableName()) || StringUtils.isEmpty(tableName)) {
            return;
        }
        String sql = "";

        List<Entity<?, ?>> entityList = entityMetadata.getEntitys();
        String pkFieldName = null;
        String pkFieldType = null;
        // Key name and type come from the first BillEntity in getEntitys order: pkType 0 gives
        // NVARCHAR(36), any other value BIGINT. With no BillEntity both stay null.
        for (Entity<?, ?> billEntity : entityList) {
            // 如果主实体是单据能取出主键及其类型
            if (billEntity instanceof BillEntity) {
                pkFieldName = ((BillEntity) billEntity).getPkFieldName();

                pkFieldType = getPkFieldType(((BillEntity) billEntity).getPkType() == 0 ? Types.NVARCHAR : Types.BIGINT);
                break;
            }
        }

        // For sub-entries and link entries the foreign-key column is the parent's key: a bill
        // parent keeps the bill key, an entry parent supplies its entry key, and an unknown parent
        // id stops generation with no statements added.
        if (entity instanceof SubEntryEntity || entity instanceof LinkEntryEntity) {
            EntityItem<?> parentItem = entityMetadata.getItemById(entity.getParentId());

            if (parentItem instanceof BillEntity) {
            } else if (parentItem instanceof EntryEntity) {
                pkFieldName = ((EntryEntity) parentItem).getEntryPkFieldName();
            } else if (parentItem == null) {
                return;
            }
        }

        // The foreign or primary key column is added when missing; its type is always the bill's
        // key type, even when the name came from a parent entry.
        if (!existsFieldInTableSchema(tableSchema, pkFieldName)
                && !StringUtils.isEmpty(pkFieldName)) {

            sql = String.format(SQL, tableName, pkFieldName, pkFieldType);

            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
        }

        // The entity-type column, varchar(36) with DEFAULT(''), is added only to a bill's own
        // table, never to its split tables.
        if (entity instanceof MainEntity) {
            // 实体类型标识字段
            if (entity instanceof BillEntity && !existsFieldInTableSchema(tableSchema, ((BillEntity) entity).getEntityTypeId())
                    && StringUtils.isNotBlank(((BillEntity) entity).getEntityTypeId()) && tableName.equalsIgnoreCase(entity.getTableName())) {
                sql = String.format("ALTER TABLE  %s ADD  %s varchar(36) DEFAULT('') NOT NULL;",
                        tableName, ((BillEntity) entity).getEntityTypeId());

                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
        } else {
            // Any entity that is not a MainEntity is cast to EntryEntity here; entry key and
            // tree-parent key columns reuse the bill's key type.
            String entryPkField = ((EntryEntity) entity).getEntryPkFieldName();
            String entrySeqField = ((EntryEntity) entity).getSeqFieldName();
            if (!existsFieldInTableSchema(tableSchema, entryPkField)
                    && !StringUtils.isEmpty(entryPkField)) {

                sql = String.format(SQL, tableName, entryPkField, pkFieldType);

                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }

            if (entity instanceof TreeEntryEntity) {
                String entryParentPkField = ((TreeEntryEntity) entity).getEntryParentPkFieldName();
                if (!existsFieldInTableSchema(tableSchema, entryParentPkField)
                        && !StringUtils.isEmpty(entryParentPkField)) {

                    sql = String.format(SQL, tableName, entryParentPkField, pkFieldType);

                    sqlList.add(new SqlObject(sql, new SqlParameter[0]));
                }
            }

            // The sequence column, int with DEFAULT(0), goes only on the entity's own table, not
            // its split tables.
            if (!StringUtils.isEmpty(entrySeqField)
                    && !existsFieldInTableSchema(tableSchema, entrySeqField)
                    && tableName.equalsIgnoreCase(entity.getTableName())) {

                sql = String.format("ALTER TABLE %s ADD %s int DEFAULT(0) NOT NULL;",
                        tableName, entrySeqField);
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
        }

        //需创建的多语言字段集合
        List<MuliLangTextField> mulLangFields = new ArrayList<>();
        //需创建的多选基础资料表的集合
        List<MulBasedataField> mulBDFields = new ArrayList<>();
        //需创建的附件表集合
        List<AttachmentField> attachmentFields = new ArrayList<>();
        //遍历实体属性创建对应字段
        List<Field<?>> listFields = new ArrayList<>();
        Field<?> itemField = null;
        List<EntityItem<?>> entityItem = entity.getItems();
        // Only Field items produce columns; other item kinds in the entity are ignored here.
        for (EntityItem<?> item : entityItem) {
            if (item instanceof Field) {
                itemField = (Field<?>) item;
                listFields.add(itemField);
            }
        }

        for (Field<?> field : listFields) {

            // Every multi-language field is queued for the "_L" table; only those whose isGL() is
            // true also get a column in this table, the rest skip to the next field.
            if (field instanceof MuliLangTextField) {
                mulLangFields.add(field instanceof MuliLangTextField ? (MuliLangTextField) field : null);
                if (!((MuliLangTextField) field).isGL()) {
                    continue;
                }
            }
            // Attachment and multi-basedata fields get no column in this table; they are queued so
            // their own tables can be created after the loop.
            if (field instanceof AttachmentField) {
                attachmentFields.add(field instanceof AttachmentField ? (AttachmentField) field : null);
                continue;
            }
            if (field instanceof MulBasedataField) {
                mulBDFields.add(field instanceof MulBasedataField ? (MulBasedataField) field : null);
                continue;
            }

            //字段为时间区间时特殊处理
            if (field instanceof TimeRangeField) {
                // A time range becomes two integer columns with DEFAULT(-1); each end is added
                // only if its name is not blank, the column is missing, and the field belongs to
                // this table. A range with neither name adds nothing.
                TimeRangeField timeRangeField = ((TimeRangeField) field);
                TimeField startTimeField = new TimeField();
                TimeField endTimeField = new TimeField();

                if (StringUtils.isNotBlank(timeRangeField.getStartDateFieldName())) {
                    startTimeField.setFieldName(timeRangeField.getStartDateFieldName());
                    if (!existsFieldInTableSchema(tableSchema, startTimeField.getFieldName())
                            && tableName.equalsIgnoreCase(field.getTableName(entity))) {
                        String fieldDesc = String.format(INT_DEFAULT_NOT_NULL, startTimeField.getFieldName());
                        if (fieldDesc.length() > 0) {
                            sql = String.format(ALTER_ADD_SQL, tableName, fieldDesc);
                            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
                        }
                    }
                }
                if (StringUtils.isNotBlank(timeRangeField.getEndDateFieldName())) {
                    endTimeField.setFieldName(timeRangeField.getEndDateFieldName());
                    if (!existsFieldInTableSchema(tableSchema, endTimeField.getFieldName())
                            && tableName.equalsIgnoreCase(field.getTableName(entity))) {
                        String fieldDesc = String.format(INT_DEFAULT_NOT_NULL, endTimeField.getFieldName());
                        if (fieldDesc.length() > 0) {
                            sql = String.format(ALTER_ADD_SQL, tableName, fieldDesc);
                            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
                        }
                    }
                }
                //  字段为日期区间时特殊处理
            } else if (field instanceof DateRangeField) {
                // A date range becomes two columns typed by GenFieldDesc for a DateTimeField, with
                // the same per-end name, existence and table checks as time ranges.
                DateRangeField dateRangeField = ((DateRangeField) field);
                DateTimeField startDateTimeField = new DateTimeField();
                DateTimeField endDateTimeField = new DateTimeField();

                if (StringUtils.isNotBlank(dateRangeField.getStartDateFieldName())) {
                    startDateTimeField.setFieldName(dateRangeField.getStartDateFieldName());
                    if (!existsFieldInTableSchema(tableSchema, startDateTimeField.getFieldName()) && tableName.equalsIgnoreCase(field.getTableName(entity))) {
                        String fieldDesc = GenFieldDesc(startDateTimeField);
                        if (fieldDesc.length() > 0) {
                            sql = String.format(ALTER_ADD_SQL, tableName, fieldDesc);

                            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
                        }
                    }
                }
                if (StringUtils.isNotBlank(dateRangeField.getEndDateFieldName())) {
                    endDateTimeField.setFieldName(dateRangeField.getEndDateFieldName());
                    if (!existsFieldInTableSchema(tableSchema, endDateTimeField.getFieldName()) && tableName.equalsIgnoreCase(field.getTableName(entity))) {
                        String fieldDesc = GenFieldDesc(endDateTimeField);
                        if (fieldDesc.length() > 0) {
                            sql = String.format(ALTER_ADD_SQL, tableName, fieldDesc);

                            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
                        }
                    }
                }
            } else if (field instanceof GeoPointField) {
                // A geo point spreads over four columns: the point itself, latitude and longitude
                // as DecimalField, and address as TextField; each is checked on its own, so a
                // partly present set gets completed.
                if (tableName.equalsIgnoreCase(field.getTableName(entity))) {
                    GeoPointField geoPointField = ((GeoPointField) field);
                    // 生成点列
                    genAlterGeoPointFieldSql(sqlList, geoPointField.getFieldName(), tableSchema, tableName, geoPointField);
                    // 生成纬度列
                    genAlterGeoPointFieldSql(sqlList, geoPointField.getLatitudeFieldName(), tableSchema, tableName, new DecimalField());
                    // 生成经度列
                    genAlterGeoPointFieldSql(sqlList, geoPointField.getLongitudeFieldName(), tableSchema, tableName, new DecimalField());
                    // 生成地址列
                    genAlterGeoPointFieldSql(sqlList, geoPointField.getAddressFieldName(), tableSchema, tableName, new TextField());
                }
            } else if (!existsFieldInTableSchema(tableSchema, field.getFieldName()) && !StringUtils.isEmpty(field.getFieldName())
                    && tableName.equalsIgnoreCase(field.getTableName(entity))) {
                // Reached only for a named field missing from this table and belonging to it; the
                // large-text, encryption and privacy companion columns are added together with it.
                String fieldDesc = "";
                // 时间字段存为整数类型，需要特殊处理
                if (field instanceof TimeField) {
                    // Time fields are stored as integers with DEFAULT(-1) instead of going through
                    // GenFieldDesc.
                    fieldDesc = String.format(INT_DEFAULT_NOT_NULL, field.getFieldName());
                } else {
                    fieldDesc = GenFieldDesc(field);
                }

                if (fieldDesc.length() > 0) {
                    sql = String.format(ALTER_ADD_SQL, tableName, fieldDesc);

                    sqlList.add(new SqlObject(sql, new SqlParameter[0]));
                    // A large text field also gets an NCLOB tag column named by getTagFieldName.
                    if (field instanceof LargeTextField) {
                        sql = String.format(ALTER_ADD_NCLOB_SQL, tableName, ((LargeTextField) field).getTagFieldName());
                        sqlList.add(new SqlObject(sql, new SqlParameter[0]));
                    }

                    // 加密字段的加密后字段采用NCLOB类型
                    if (field.isEncrypt()) {
                        sql = String.format(ALTER_ADD_NCLOB_SQL, tableName, field.getEncryptFieldName());
                        sqlList.add(new SqlObject(sql, new SqlParameter[0]));
                    }

                    // 隐私保护字段的脱敏后字段采用NCLOB类型
                    if (isPrivacyField(field)) {
                        // Privacy-protected fields get a nullable NCLOB companion named after the
                        // field plus "_pr", e.g. "fphone" gives "fphone_pr".
                        sql = String.format(ALTER_ADD_NCLOB_SQL, tableName, field.getFieldName() + "_pr");
                        sqlList.add(new SqlObject(sql, new SqlParameter[0]));
                    }
                }
            } else if (field.isEncrypt() && StringUtils.isNotEmpty(field.getFieldName())
                    && tableName.equalsIgnoreCase(field.getTableName(entity))
                    && !existsFieldInTableSchema(tableSchema, field.getEncryptFieldName())) {
                // Here the field's own column already exists; only the missing encrypted companion
                // is added. Because this is an else-if, a field needing both companions gets the
                // privacy one only once the encrypted one exists.
                sql = String.format(ALTER_ADD_NCLOB_SQL, tableName, field.getEncryptFieldName());
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            } else if (isPrivacyField(field)
                    && StringUtils.isNotEmpty(field.getFieldName())
                    && tableName.equalsIgnoreCase(field.getTableName(entity))
                    && !existsFieldInTableSchema(tableSchema, field.getFieldName() + "_pr")) {
                sql = String.format(ALTER_ADD_NCLOB_SQL, tableName, field.getFieldName() + "_pr");
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
        }

        // Companion tables are generated only when altering the entity's own table, so split
        // tables never trigger them; the signature table check below does not depend on the target
        // name.
        if (mulLangFields.size() > 0 && tableName.equalsIgnoreCase(entity.getTableName())) {
            genAlertMulLangTableSQL(entityMetadata,
                    entity, mulLangFields, sqlList, useSharding);
        }
        //软编码 判断前台是否勾选电子签名选项
        if (entity instanceof BillEntity &&
                ((BillEntity) entity).getSignField().size() > 0 &&
                ((BillEntity) entity).getSignField().get(0).getSignoperate().size() > 0) {
            // Signature table work happens only when the bill's first sign field lists at least
            // one operation.
            genAlertSignTableSQL(entityMetadata, entity, sqlList);
        }
        if (mulBDFields.size() > 0 && tableName.equalsIgnoreCase(entity.getTableName())) {
            genAlertMulBsdTableSQL(entityMetadata, entity, mulBDFields, sqlList);
        }
        if (attachmentFields.size() > 0 && tableName.equalsIgnoreCase(entity.getTableName())) {
            genAlertAttachmentTableSQL(entityMetadata, entity, attachmentFields, sqlList);
        }
        if ((entity instanceof MainEntity) && tableName.equalsIgnoreCase(entity.getTableName())) {
            genIssueTableSQL(entityMetadata, entity, sqlList);
        }
    }

    /**
     * 判断是否为隐私保护字段。
     * @param field 字段。
     * @return true-是隐私保护字段，false-不是隐私保护字段。
     */
    private static boolean isPrivacyField(Field<?> field) {
        // True only for text, date-time, combo, multi-language text and amount fields with a
        // non-zero privacy type; every other field type is never treated as privacy-protected.
        return (field instanceof TextField && ((TextField) field).getPrivacyType() != 0)
                || (field instanceof DateTimeField && ((DateTimeField) field).getPrivacyType() != 0)
                || (field instanceof ComboField && ((ComboField) field).getPrivacyType() != 0)
                || (field instanceof MuliLangTextField && ((MuliLangTextField) field).getPrivacyType() != 0)
                || (field instanceof AmountField && ((AmountField) field).getPrivacyType() != 0);
    }

    /**
     * 获得一个表的元数据
     *
     * @param dbKey     数据库标志
     * @param tableName 实体对应的表名
     * @return 表不存在时返回null
     */
    public static DbMetadataTable getTableSchema(final String dbKey, final String tableName) {
        // Convenience form that also loads primary-key columns.
        return getTableSchema(dbKey, tableName, true);
    }

    /**
     * Checks existence first so a missing table yields null without a column query; only column
     * names are loaded, no types, and primary-key columns are read only when withPkInfo is true.
     */
    public static DbMetadataTable getTableSchema(final String dbKey, final String tableName, boolean withPkInfo) {
        if (!DB.exitsTable(DBRoute.of(dbKey), tableName)) {
            return null;
        }
        List<String> columnNames = DB.getColumnNames(DBRoute.of(dbKey), tableName);
        DbMetadataTable metadataTable = new DbMetadataTable();
        DbMetadataColumnCollection col = new DbMetadataColumnCollection(metadataTable);
        for (String name : columnNames) {
            col.add(new DbMetadataColumn(name));
        }
        if (withPkInfo) {
            List<String> pks = DB.getPrimaryKeys(DBRoute.of(dbKey), tableName);
            for (String pk : pks) {
                metadataTable.setPrimaryKey(new DbMetadataColumn(pk));
            }
        }
        metadataTable.setColumns(col);
        return metadataTable;
    }

    /**
     * 组装建表的SQL
     *
     * @param entityMetadata
     * @param entity
     */
    private void genCreateTableSql(final EntityMetadata entityMetadata, final Entity<?, ?> entity,
                                   final String tableName, final List<SqlObject> sqlList, final boolean useSharding, String trackParentTableName) {
        // Key name and type are derived the same way as in genAlterTableSql, from the first
        // BillEntity in getEntitys order.
        List<Entity<?, ?>> entityList = entityMetadata.getEntitys();
        String pkFieldName = null;
        String pkFieldType = null;
        for (Entity<?, ?> billEntity : entityList) {
            // 如果主实体是单据能取出主键及其类型
            if (billEntity instanceof BillEntity) {
                pkFieldName = ((BillEntity) billEntity).getPkFieldName();
                pkFieldType = getPkFieldType(((BillEntity) billEntity).getPkType() == 0 ? Types.NVARCHAR : Types.BIGINT);
                break;
            }
        }

        boolean existsEntryPKFieldName = false;
        StringBuilder sb = new StringBuilder();
        // With sharding, the table is registered in the runtime sharding config before its
        // statement exists and no guard is added; otherwise the CREATE is wrapped so it is skipped
        // when KSQL_USERTABLES already lists the name.
        if (useSharding) {
            ShardingUtil.ensureAdd2CurrentRuntimeShardingConfig(entityMetadata, entity, tableName, trackParentTableName);
        } else {
            sb.append(String.format("IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s') ",
                    tableName));
        }
        sb.append(String.format(CREATE_SQL, tableName));

        // The first column is the foreign key; for sub-entries and link entries it follows the
        // parent as in the alter path, and an unknown parent returns before anything is added to
        // sqlList, so no table is created.
        if (entity instanceof SubEntryEntity || entity instanceof LinkEntryEntity) {
            EntityItem<?> parentItem = entityMetadata.getItemById(entity.getParentId());

            if (parentItem instanceof BillEntity) {
            } else if (parentItem instanceof EntryEntity) {
                pkFieldName = ((EntryEntity) parentItem).getEntryPkFieldName();
            } else if (parentItem == null) {
                return;
            }
            sb.append(pkFieldName).append(" ").append(pkFieldType).append(NOT_NULL);
        } else if (entity instanceof EntryEntity) {
            // 分录指定了外键字段时使用外键字段名
            if (((EntryEntity) entity).getFkFieldName() != null) {
                // An entry with an explicit foreign-key name uses it in place of the bill key;
                // that name also becomes the primary key when no entry key exists and the column
                // of the foreign-key index.
                pkFieldName = ((EntryEntity) entity).getFkFieldName();
            }
            sb.append(pkFieldName).append(" ").append(pkFieldType).append(NOT_NULL);
        } else {
            sb.append(pkFieldName).append(" ").append(pkFieldType).append(NOT_NULL);
        }

        // When the entry key is present it is added and becomes the table's primary key instead of
        // the foreign key.
        if (!(entity instanceof MainEntity) && !StringUtils.isEmpty(((EntryEntity) entity).getEntryPkFieldName())) {
            sb.append(((EntryEntity) entity).getEntryPkFieldName()).append(" ").append(pkFieldType).append(NOT_NULL);
            existsEntryPKFieldName = true;
        }

        if (!(entity instanceof MainEntity)
                && !StringUtils.isEmpty(entity.getKey())
                && tableName.equalsIgnoreCase(entity.getTableName())) {
            // The sequence column is added only on the entity's own table, and only when the
            // entity key is not empty.
            sb.append(((EntryEntity) entity).getSeqFieldName()).append(" int DEFAULT(0) NOT NULL,");
        }

        if (entity instanceof TreeEntryEntity) {
            String entryParentPkField = ((TreeEntryEntity) entity).getEntryParentPkFieldName();
            if (StringUtils.isNotBlank(entryParentPkField)) {
                // A tree entry's parent-row key gets DEFAULT(0) so root rows can be stored without
                // a parent value.
                sb.append(entryParentPkField).append(" ").append(pkFieldType).append(" DEFAULT(0) NOT NULL,");
            }
        }
        // 实体类型标识字段
        if (entity instanceof BillEntity
                && StringUtils.isNotBlank(((BillEntity) entity).getEntityTypeId()) && tableName.equalsIgnoreCase(entity.getTableName())) {
            // The entity-type column closes with " , "; the extra spaces do not affect the column
            // list.
            sb.append(((BillEntity) entity).getEntityTypeId()).append(" varchar(36) DEFAULT('') NOT NULL , ");
        }

        if (!StringUtils.isEmpty(entity.getSrcEntityDisaKey())) {
        }
        //需创建的多语言字段集合
        List<MuliLangTextField> mulLangFields = new ArrayList<>();
        //需创建的多选基础资料表的集合
        List<MulBasedataField> mulBDFields = new ArrayList<>();
        //需创建的附件表集合
        List<AttachmentField> attachmentFields = new ArrayList<>();
        //遍历实体属性创建对应字段
        List<Field<?>> listFields = new ArrayList<>();
        Field<?> itemField = null;
        List<EntityItem<?>> entityItem = entity.getItems();
        for (EntityItem<?> item : entityItem) {
            if (item instanceof Field) {
                itemField = (Field<?>) item;
                listFields.add(itemField);
            }
        }

        // Range and geo-point fields are expanded only when they belong to this table; attachment
        // and multi-basedata fields are queued regardless of table, and a range on another table
        // falls through to the generic check, where it fails the table test.
        for (Field<?> field : listFields) {
            if (field instanceof DateRangeField
                    && tableName.equalsIgnoreCase(field.getTableName(entity))) {
                DateRangeField dateRangeField = ((DateRangeField) field);
                DateTimeField startDateTimeField = new DateTimeField();
                DateTimeField endDateTimeField = new DateTimeField();
                startDateTimeField.setFieldName(dateRangeField.getStartDateFieldName());
                // Unlike the alter path, neither range end is checked for a blank name;
                // GenFieldDesc returns "" for an empty name, so nothing is appended for it.
                String fieldDesc = GenFieldDesc(startDateTimeField);
                if (fieldDesc.length() > 0) {
                    sb.append(fieldDesc).append(",");
                }

                endDateTimeField.setFieldName(dateRangeField.getEndDateFieldName());
                fieldDesc = GenFieldDesc(endDateTimeField);
                if (fieldDesc.length() > 0) {
                    sb.append(fieldDesc).append(",");
                }
                continue;
            }
            if (field instanceof TimeRangeField
                    && tableName.equalsIgnoreCase(field.getTableName(entity))) {
                TimeRangeField timeRangeField = ((TimeRangeField) field);
                TimeField startTimeField = new TimeField();
                TimeField endTimeField = new TimeField();
                startTimeField.setFieldName(timeRangeField.getStartDateFieldName());
                String fieldDesc = GenFieldDesc(startTimeField);
                if (fieldDesc.length() > 0) {
                    sb.append(fieldDesc).append(",");
                }
                endTimeField.setFieldName(timeRangeField.getEndDateFieldName());
                fieldDesc = GenFieldDesc(endTimeField);
                if (fieldDesc.length() > 0) {
                    sb.append(fieldDesc).append(",");
                }
                continue;
            } else if (field instanceof GeoPointField && tableName.equalsIgnoreCase(field.getTableName(entity))) {
                GeoPointField geoPointField = (GeoPointField) field;
                // 生成点列
                genCreateGeoPointFieldSql(sb, geoPointField.getFieldName(), geoPointField);
                // 生成纬度列
                genCreateGeoPointFieldSql(sb, geoPointField.getLatitudeFieldName(), new DecimalField());
                // 生成经度列
                genCreateGeoPointFieldSql(sb, geoPointField.getLongitudeFieldName(), new DecimalField());
                // 生成地址列
                genCreateGeoPointFieldSql(sb, geoPointField.getAddressFieldName(), new TextField());
                continue;
            } else if (field instanceof AttachmentField) {
                attachmentFields.add(field instanceof AttachmentField ? (AttachmentField) field : null);
                continue;
            } else if (field instanceof MulBasedataField) {
                mulBDFields.add(field instanceof MulBasedataField ? (MulBasedataField) field : null);
                continue;
            }

            // Fields without a column name are skipped entirely here, including multi-language
            // fields, which then are not queued for the "_L" table.
            if (!StringUtils.isEmpty(field.getFieldName())) {
                if (field instanceof MuliLangTextField) {
                    mulLangFields.add(field instanceof MuliLangTextField ? (MuliLangTextField) field : null);
                    if (!((MuliLangTextField) field).isGL()) {
                        continue;
                    }
                }
                // Only fields whose table is this one become columns; fields stored in other
                // tables of the entity are left out.
                if (tableName.equalsIgnoreCase(field.getTableName(entity))) {
                    String fieldDesc = GenFieldDesc(field);
                    if (fieldDesc.length() > 0) {
                        sb.append(fieldDesc).append(",");
                        if (field instanceof LargeTextField) {
                            sb.append(String.format(NCLOB_NULL, ((LargeTextField) field).getTagFieldName()));
                        }

                        // 加密字段的加密后字段采用NCLOB类型
                        if (field.isEncrypt()) {
                            sb.append(String.format(NCLOB_NULL, field.getEncryptFieldName()));
                        }

                        // 隐私保护字段的脱敏后字段采用NCLOB类型
                        if (isPrivacyField(field)) {
                            sb.append(String.format(NCLOB_NULL, field.getFieldName() + "_pr"));
                        }
                    }
                }
            }
        }

        sb.append(CONSTRAINT);

        // The constraint name drops the first two characters of the table name, e.g.
        // "t_demo_entry" gives "pk_demo_entry"; names of two characters or fewer are used as they
        // are.
        String pkName = "pk_" + (tableName.length() > 2 ? tableName.substring(2) : tableName);
        sb.append(pkName);
        sb.append(" PRIMARY KEY(");
        String colName;
        // The primary key is the entry key when one was added, otherwise the bill key or the
        // entry's explicit foreign key.
        if (existsEntryPKFieldName) {
            colName = ((EntryEntity) entity).getEntryPkFieldName();
        } else {
            colName = pkFieldName;
        }
        sb.append(colName).append("));");

        // The statement text is passed through unchanged, so the sharding column given here has no
        // effect on the SQL.
        String sql = getShardingTableSql(tableName, pkFieldName, sb.toString());

        sqlList.add(new SqlObject(sql, new SqlParameter[0]));

        // Only tables with a separate entry key get a foreign-key index, e.g. "create index
        // idx_demo_entry_fk on t_demo_entry(fid ASC)".
        if (existsEntryPKFieldName) {
            String sqlFKIndex = String.format("create index idx_%s_fk on %s(%s ASC)",
                    (tableName.length() > 2 ? tableName.substring(2) : tableName),
                    tableName, pkFieldName);
            sqlList.add(new SqlObject(sqlFKIndex, new SqlParameter[0]));
        }

        // Companion tables are generated only when building the entity's own table, matching the
        // alter path.
        if (mulLangFields.size() > 0 && tableName.equalsIgnoreCase(entity.getTableName())) {
            genAlertMulLangTableSQL(entityMetadata,
                    entity, mulLangFields, sqlList, useSharding);
        }
        // 判断前台是否勾选电子签名选项
        if (entity instanceof BillEntity
                && ((BillEntity) entity).getSignField().size() > 0
                && ((BillEntity) entity).getSignField().get(0).getSignoperate().size() > 0) {
            genAlertSignTableSQL(entityMetadata, entity, sqlList);
        }
        if (mulBDFields.size() > 0 && tableName.equalsIgnoreCase(entity.getTableName())) {
            genAlertMulBsdTableSQL(entityMetadata, entity,
                    mulBDFields, sqlList);
        }

        if (attachmentFields.size() > 0 && tableName.equalsIgnoreCase(entity.getTableName())) {
            genAlertAttachmentTableSQL(entityMetadata,
                    entity, attachmentFields, sqlList);
        }

        if ((entity instanceof MainEntity) && tableName.equalsIgnoreCase(entity.getTableName())) {
            genIssueTableSQL(entityMetadata, entity, sqlList);
        }

        if (entity instanceof MainEntity) {
            if (!StringUtils.isEmpty(tableName) && tableName.equalsIgnoreCase(entity.getTableName())) {
                // Only a MainEntity whose own table is being created reaches this call, which
                // currently adds nothing to sqlList.
                GenAlertTVRelationTableSQL(entityMetadata, entity, sqlList);
            }
        }
    }

    /**
     * 生成geopoint类型字段
     *
     * @param sb
     * @param fieldName 字段名称
     * @param field     字段实例
     */
    private void genCreateGeoPointFieldSql(StringBuilder sb, String fieldName, Field<?> field) {
        // The passed field object is renamed in place, so its class (GeoPointField, DecimalField
        // or TextField) picks the column type in GenFieldDesc; blank names add nothing.
        if (StringUtils.isNotBlank(fieldName)) {
            field.setFieldName(fieldName);
            String fieldDesc = GenFieldDesc(field);
            if (fieldDesc.length() > 0) {
                sb.append(fieldDesc).append(",");
            }
        }
    }

    /**
     * 生成geopoint类型字段alter脚本
     *
     * @param sqlList
     * @param fieldName
     * @param tableSchema
     * @param tableName
     * @param field
     */
    private void genAlterGeoPointFieldSql(List<SqlObject> sqlList, String fieldName, DbMetadataTable tableSchema, String tableName, Field<?> field) {
        // Alter counterpart of genCreateGeoPointFieldSql: a blank or already existing column adds
        // nothing, otherwise one ALTER ADD is queued.
        if (StringUtils.isNotBlank(fieldName)
                && !existsFieldInTableSchema(tableSchema, fieldName)) {
            field.setFieldName(fieldName);
            String fieldDesc = GenFieldDesc(field);
            if (fieldDesc.length() > 0) {
                sqlList.add(new SqlObject(String.format(ALTER_ADD_SQL, tableName, fieldDesc),
                        new SqlParameter[0]));
            }
        }
    }

    /**
     * 返回建表SQL，当前不附加分片键
     *
     * @param tableName      表名称
     * @param shardingColumn shardingKey字段
     * @param createTableSql sql语句
     * @return 建表SQL
     */
    private String getShardingTableSql(String tableName, String shardingColumn, String createTableSql) {
        // Returns its input unchanged; tableName and shardingColumn are not used.
        return createTableSql;
    }

    /**
     * 预留扩展点，当前不生成SQL
     *
     * @param entityMetadata
     * @param entity
     */
    private void GenAlertTVRelationTableSQL(final EntityMetadata entityMetadata, final Entity<?, ?> entity, final List<SqlObject> sqlList) {
    }

    /**
     * 预留扩展点，当前不生成SQL
     *
     * @param entityMetadata
     * @param entity
     */
    private void genIssueTableSQL(final EntityMetadata entityMetadata, final Entity<?, ?> entity, final List<SqlObject> sqlList) {
    }

    /**
     * 创建电子签名附加表。
     *
     * @param entityMetadata
     * @param entity
     */
    private void genAlertSignTableSQL(final EntityMetadata entityMetadata, final Entity<?, ?> entity,
                                      final List<SqlObject> sqlList) {
        // The signature table is derived from the entity's own table name, so the same table is
        // handled whichever base or split table triggered the call.
        StringBuilder sb = new StringBuilder();
        String sql = "";

        List<Entity<?, ?>> entityList = entityMetadata.getEntitys();
        String pkFieldName = null;
        String pkFieldType = null;
        if (StringUtils.isEmpty(entity.getTableName())) {
            return;
        }
        for (Entity<?, ?> billEntity : entityList) {
            // 如果主实体是单据能取出主键及其类型
            if (billEntity instanceof BillEntity) {
                pkFieldName = ((BillEntity) billEntity).getPkFieldName();
                pkFieldType = getPkFieldType(((BillEntity) billEntity).getPkType() == 0 ? Types.NVARCHAR : Types.BIGINT);
                break;
            }
        }

        // The signature table name is the entity table plus "_SN", e.g. "t_demo" gives
        // "t_demo_SN".
        String signTableName = entity.getTableName() + "_SN";
        DbMetadataTable tableSchema = getTableSchema(entityMetadata.getDBRouteKey(), signTableName, false);
        if (null == tableSchema) {
            //没有创建表时，需要补充创建表
            sb.append(String.format(CREATE_SQL, signTableName));
            // A new table is created with only the key column, and the text columns are added by
            // the ALTERs below; they can be NOT NULL without defaults because the table is still
            // empty at that point.
            sb.append(pkFieldName).append(" ").append(pkFieldType).append(NOT_NULL);
            sb.append(CONSTRAINT);
            String pkName = "pk_" + (signTableName.length() > 2 ? signTableName.substring(2) : signTableName);
            sb.append(pkName);
            sb.append(String.format(PRIMARY_KEY, pkFieldName));
            sql = getShardingTableSql(signTableName, pkFieldName, sb.toString());

            sqlList.add(new SqlObject(sql, new SqlParameter[0]));

            // 原文非空
            sql = String.format("ALTER TABLE %s ADD %s NCLOB NOT NULL;", signTableName, FCLEAR_TEXT);
            sqlList.add(new SqlObject(sql, new SqlParameter[0]));

            // 签名值非空
            sql = String.format("ALTER TABLE %s ADD %s varchar(500) NOT NULL;", signTableName, FSIGN_TEXT);
            sqlList.add(new SqlObject(sql, new SqlParameter[0]));

            // 签名人非空
            sql = String.format("ALTER TABLE %s ADD %s varchar(20) NOT NULL;", signTableName, FUSER_ID);
            sqlList.add(new SqlObject(sql, new SqlParameter[0]));

            // 创建索引
            sql = String.format("CREATE INDEX %s ON %s(FID);", "idx_" + signTableName + "_SIGNID", signTableName);
            // The index column is the literal FID and the name is "idx_" + table + "_SIGNID", e.g.
            // idx_t_demo_SN_SIGNID.
            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
        } else {
            //表存在，需要添加列
            if (!existsFieldInTableSchema(tableSchema, pkFieldName)) {

                // For an existing signature table, each column, key included, is added only when
                // its name is missing from the probed schema.
                sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + NOT_NULL_END, signTableName, pkFieldName);

                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            if (!existsFieldInTableSchema(tableSchema, FCLEAR_TEXT)) {
                sql = String.format("ALTER TABLE %s ADD %s NCLOB NOT NULL;", signTableName, FCLEAR_TEXT);

                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }

            if (!existsFieldInTableSchema(tableSchema, FSIGN_TEXT)) {
                sql = String.format("ALTER TABLE %s ADD %s varchar(500) NOT NULL;", signTableName, FSIGN_TEXT);

                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }

            if (!existsFieldInTableSchema(tableSchema, FUSER_ID)) {
                sql = String.format("ALTER TABLE %s ADD %s varchar(20) NOT NULL;", signTableName, FUSER_ID);

                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
        }
    }

    /**
     * 生成alter多语言表SQL
     *
     * @param entityMetadata
     * @param entity
     * @param sqlList
     */
    private void genAlertMulLangTableSQL(final EntityMetadata entityMetadata, final Entity<?, ?> entity,
                                         final List<MuliLangTextField> multiLangFields, final List<SqlObject> sqlList, final boolean useSharding) {
        // The multi-language table keeps one row per locale for each parent row, keyed by its own
        // FPKID plus the parent key and FLocaleID.
        StringBuilder sb = new StringBuilder();
        final String mulLangTablePKField = FPK_ID;

        String sql = "";
        String pkFieldName = null;
        String pkFieldType = null;
        String mulLangPkFieldType = null;
        if (StringUtils.isEmpty(entity.getTableName())) {
            return;
        }
        for (Entity<?, ?> billEntity : entityMetadata.getEntitys()) {
            // 如果主实体是单据能取出主键及其类型
            if (billEntity instanceof BillEntity) {
                pkFieldName = ((BillEntity) billEntity).getPkFieldName();
                // In a new language table FPKID is always NVARCHAR(36), whatever the bill's key
                // type; the parent key columns use the bill's type.
                mulLangPkFieldType = getPkFieldType(Types.NVARCHAR);
                pkFieldType = getPkFieldType(((BillEntity) billEntity).getPkType() == 0 ? Types.NVARCHAR : Types.BIGINT);
                break;
            }
        }
        // The language table name is the entity table plus "_L", e.g. "t_demo" gives "t_demo_L".
        String mulLangTableName = entity.getTableName() + "_L";
        DbMetadataTable tableSchema = getTableSchema(entityMetadata.getDBRouteKey(), mulLangTableName, false);
        if (null == tableSchema) {
            //没有创建表时，需要补充创建表
            if (useSharding) {
                // The language table is registered under its lower-cased name before the CREATE
                // statement is queued.
                ShardingUtil.ensureAdd2CurrentRuntimeShardingConfig(entityMetadata, entity, mulLangTableName.toLowerCase(), null);
            }

            sb.append(String.format(CREATE_SQL, mulLangTableName));
            // The new table is created with FPKID as its only column and primary key; parent key,
            // locale and text columns are added by the ALTERs that follow.
            sb.append(mulLangTablePKField).append(" ").append(mulLangPkFieldType).append(NOT_NULL);
            sb.append(CONSTRAINT);
            String pkName = "pk_" + (mulLangTableName.length() > 2 ? mulLangTableName.substring(2) : mulLangTableName);
            sb.append(pkName);
            sb.append(String.format(PRIMARY_KEY, mulLangTablePKField));
            sql = getShardingTableSql(mulLangTableName, pkFieldName, sb.toString());

            sqlList.add(new SqlObject(sql, new SqlParameter[0]));

            //以下为创建语言表公共字段
            if (entity instanceof MainEntity) {
                //主实体,创建主实体主键
                sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + NOT_NULL_END, mulLangTableName, pkFieldName);

                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            // Entries link to their own entry key rather than the bill key, so each language row
            // points at one entry row.
            if (!(entity instanceof MainEntity) && !StringUtils.isEmpty(((EntryEntity) entity).getEntryPkFieldName())) {
                //子实体创建子实体主键
                sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + NOT_NULL_END,
                        mulLangTableName, ((EntryEntity) entity).getEntryPkFieldName());

                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            //创建LocaleID字段
            sql = String.format("ALTER TABLE %s ADD %s varchar(10) NOT NULL;", mulLangTableName, FLOCALE_ID);

            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            //创建索引
            String entryPkId = entity instanceof EntryEntity ? ((EntryEntity) entity).getEntryPkFieldName() : ((BillEntity) entity).getPkFieldName();
            // The index name drops the first two characters, e.g. "t_demo_L" gives "idx_demo_L_0".
            sql = String.format("CREATE INDEX %s ON %s(" + entryPkId
                            + ",FLocaleId);", "idx_" + mulLangTableName.substring(2) + "_0",
                    mulLangTableName);

            sqlList.add(new SqlObject(sql, new SqlParameter[0]));
        } else {
            //表存在，创建公用字段列
            // mulangTable 主键
            if (!existsFieldInTableSchema(tableSchema, mulLangTablePKField)) {
                // On an existing language table a missing FPKID is added with the bill's key type,
                // not NVARCHAR(36) as in a new table.
                sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + NOT_NULL_END, mulLangTableName, mulLangTablePKField);
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            // mainId
            if ((entity instanceof MainEntity && !existsFieldInTableSchema(tableSchema, pkFieldName))) {
                sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + NOT_NULL_END, mulLangTableName, pkFieldName);
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            // EntryPk
            if (!(entity instanceof MainEntity) && !existsFieldInTableSchema(tableSchema, ((EntryEntity) entity).getEntryPkFieldName())) {
                sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + NOT_NULL_END, mulLangTableName, ((EntryEntity) entity).getEntryPkFieldName());
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
            // LocalId
            if (!existsFieldInTableSchema(tableSchema, FLOCALE_ID)) {
                sql = String.format("ALTER TABLE %s ADD %s varchar(10) NOT NULL;", mulLangTableName, FLOCALE_ID);
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
        }


        // After a CREATE was queued tableSchema is still null, so every named field gets an ALTER
        // ADD; these come after the CREATE in sqlList, which keeps the order valid.
        for (MuliLangTextField field : multiLangFields) {
            if (StringUtils.isNotEmpty(field.getFieldName())
                    && !existsFieldInTableSchema(tableSchema, field.getFieldName())) {
                sql = String.format(ALTER_ADD_SQL, mulLangTableName, GenFieldDesc(field));
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }

            // Encrypted multi-language fields store their encrypted value in an NCLOB column of
            // the language table, added when missing.
            if (field.isEncrypt()
                    && StringUtils.isNotEmpty(field.getEncryptFieldName())
                    && !existsFieldInTableSchema(tableSchema, field.getEncryptFieldName())) {
                sql = String.format(ALTER_ADD_NCLOB_SQL, mulLangTableName, field.getEncryptFieldName());
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }

            // The "_pr" privacy companion also lives in the language table, next to the field's
            // column.
            if (isPrivacyField(field)
                    && StringUtils.isNotEmpty(field.getFieldName())
                    && !existsFieldInTableSchema(tableSchema, field.getFieldName() + "_pr")) {
                sql = String.format(ALTER_ADD_NCLOB_SQL, mulLangTableName, field.getFieldName() + "_pr");
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
        }
    }

    /**
     * 生成多选基础资料字段关联表SQL
     *
     * @param entityMetadata
     * @param entity
     * @param mulBasedataFields
     * @param sqlList
     */
    private void genAlertMulBsdTableSQL(final EntityMetadata entityMetadata, final Entity<?, ?> entity,
                                        final List<MulBasedataField> mulBasedataFields, final List<SqlObject> sqlList) {
        // Each multi-basedata field has its own table of (FPKID, parent key, FBasedataId) rows,
        // one per selected basedata record.
        final String mulBsdTablePKField = FPK_ID;
        final String bsdFKField = "FBasedataId";
        if (StringUtils.isEmpty(entity.getTableName())) {
            return;
        }
        Entity<?, ?> rootEntity = entityMetadata.getRootEntity();

        // Nothing is generated when the root entity is not a bill, because the key type cannot be
        // derived.
        if (rootEntity != null && rootEntity instanceof BillEntity) {
            String pkFieldName = ((BillEntity) rootEntity).getPkFieldName();
            String pkFieldType = getPkFieldType(((BillEntity) rootEntity).getPkType() == 0 ? Types.NVARCHAR : Types.BIGINT);

            // The parent key column is the bill key for bills and the entry key for entries; a
            // blank result stops generation for all queued fields.
            String fkFieldName = pkFieldName;
            if (entity instanceof EntryEntity) {
                fkFieldName = ((EntryEntity) entity).getEntryPkFieldName();
            }
            if (StringUtils.isBlank(fkFieldName)) {
                return;
            }
            String sql = "";
            for (MulBasedataField mulBsdfield : mulBasedataFields) {
                String mulBsdTableName = mulBsdfield.getTableName();
                DbMetadataTable tableSchema = getTableSchema(entityMetadata.getDBRouteKey(), mulBsdTableName, false);
                StringBuilder sb = new StringBuilder();
                // Only missing tables are created; an existing multi-basedata table is never
                // altered, and a field with a blank table name is skipped.
                if (null == tableSchema && StringUtils.isNotBlank(mulBsdTableName)) {
                    //没有创建表时，需要补充创建表
                    sb.append("CREATE TABLE ").append(mulBsdTableName).append("(");
                    sb.append(mulBsdTablePKField).append(" ").append(pkFieldType).append(NOT_NULL);
                    sb.append(fkFieldName).append(" ").append(pkFieldType).append(NOT_NULL);
                    // FBasedataId follows the referenced entity's key type: getBasedataPkType
                    // gives Types.VARCHAR → "VARCHAR(36)", Types.BIGINT → "BIGINT", and 0 falls to
                    // the default "NVARCHAR(36)".
                    sb.append(bsdFKField).append(" ").append(getPkFieldType(getBasedataPkType(mulBsdfield))).append(NOT_NULL);
                    sb.append(CONSTRAINT);
                    String pkName = "pk_" + (mulBsdTableName.length() > 2 ? mulBsdTableName.substring(2) : mulBsdTableName);
                    sb.append(pkName);
                    sb.append(String.format(PRIMARY_KEY, mulBsdTablePKField));
                    sql = getShardingTableSql(mulBsdTableName, pkFieldName, sb.toString());
                    sqlList.add(new SqlObject(sql, new SqlParameter[0]));
                    // An index on the parent key column supports looking up all rows of one
                    // parent, e.g. "create index idx_demo_mul_fk on t_demo_mul(fid ASC)".
                    String sqlFKIndex = String.format("create index idx_%s_fk on %s(%s ASC)",
                            (mulBsdTableName.length() > 2 ? mulBsdTableName.substring(2) : mulBsdTableName),
                            mulBsdTableName, fkFieldName);
                    sqlList.add(new SqlObject(sqlFKIndex, new SqlParameter[0]));
                }
            }
        }
    }

    /**
     * 生成alter多附件表SQL
     *
     * @param entityMetadata
     * @param entity
     * @param sqlList
     */
    private void genAlertAttachmentTableSQL(final EntityMetadata entityMetadata, final Entity<?, ?> entity, final List<AttachmentField> attachmentFields, final List<SqlObject> sqlList) {
        // Each attachment field has its own table holding FPKID, the parent key and FBasedataId;
        // only missing tables are generated.
        StringBuilder sb = new StringBuilder();
        final String attachmentTablePKField = FPK_ID;
        final String attFKField = "FBasedataId";
        if (StringUtils.isEmpty(entity.getTableName())) {
            return;
        }

        String pkFieldName = null;
        String pkFieldType = null;
        for (Entity<?, ?> billEntity : entityMetadata.getEntitys()) {
            // 如果主实体是单据能取出主键及其类型
            if (billEntity instanceof BillEntity) {
                pkFieldName = ((BillEntity) billEntity).getPkFieldName();
                pkFieldType = getPkFieldType(((BillEntity) billEntity).getPkType() == 0 ? Types.NVARCHAR : Types.BIGINT);
                break;
            }
        }

        String sql = "";
        for (AttachmentField attfield : attachmentFields) {
            // A fresh builder per field keeps one field's CREATE text from leaking into the next.
            sb = new StringBuilder();
            String attTableName = attfield.getTableName();
            DbMetadataTable tableSchema = getTableSchema(entityMetadata.getDBRouteKey(), attTableName, false);
            if (null == tableSchema && StringUtils.isNotBlank(attTableName)) {
                //没有创建表时，需要补充创建表
                sb.append(String.format(CREATE_SQL, attTableName));
                // 附件表主键固定为BIGINT
                sb.append(attachmentTablePKField).append(" BIGINT NOT NULL,");
                // The new table starts with FPKID as its only column and primary key; the
                // remaining columns are added by separate ALTERs.
                sb.append(CONSTRAINT);
                String pkName = "pk_" + (attTableName.length() > 2 ? attTableName.substring(2) : attTableName);
                sb.append(pkName);
                sb.append(String.format(PRIMARY_KEY, attachmentTablePKField));
                sql = getShardingTableSql(attTableName, pkFieldName, sb.toString());

                sqlList.add(new SqlObject(sql, new SqlParameter[0]));

                // Main entities link by the bill key, entries by their entry key; an entry with an
                // empty entry key gets no parent column.
                if (entity instanceof MainEntity) {
                    //主实体
                    sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + NOT_NULL_END, attTableName, pkFieldName);

                    sqlList.add(new SqlObject(sql, new SqlParameter[0]));
                }
                if (!(entity instanceof MainEntity) && !StringUtils.isEmpty(((EntryEntity) entity).getEntryPkFieldName())) {
                    //子实体
                    sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + NOT_NULL_END, attTableName, ((EntryEntity) entity).getEntryPkFieldName());

                    sqlList.add(new SqlObject(sql, new SqlParameter[0]));
                }
                // 创建 Basedata Id字段
                sql = String.format("ALTER TABLE %s ADD %s %s NOT NULL;", attTableName, attFKField, pkFieldType);

                // FBasedataId is typed with the bill's own key type, not the referenced entity's
                // as in multi-basedata tables.
                sqlList.add(new SqlObject(sql, new SqlParameter[0]));
            }
        }
    }

    /**
     * 获得表字段是否存在
     *
     * @param tableSchema 实体对应的表字段集合
     * @param fieldName   待验证是否存在的字段名
     * @return 字段存在时返回true
     */
    private static boolean existsFieldInTableSchema(
            DbMetadataTable tableSchema, String fieldName) {
        // A null schema or an empty name always counts as missing, which is what makes newly
        // created tables receive every column.
        boolean exists = false;
        if (tableSchema != null && !StringUtils.isEmpty(fieldName)) {
            DbMetadataColumn value = null;
            // Only the boolean from TryGetValue is used; the looked-up column is discarded, and
            // name matching follows the column collection's own rules.
            exists = tableSchema.getColumns().TryGetValue(fieldName,
                    new RefObject<DbMetadataColumn>(value));
        }
        return exists;
    }

    /**
     * 字段生成SQL
     *
     * @param field
     * @return 字段定义片段，字段名为空时返回空串
     */
    private static String GenFieldDesc(Field<?> field) {
        // Returns "" for a null or empty name; callers test the length and skip such fields.
        String fieldDesc = "";
        if (field.getFieldName() == null || field.getFieldName().isEmpty()) {
            return fieldDesc;
        }
        // Item-class fields are tested before basedata fields, so an ItemClassField that is also a
        // BasedataField still becomes a plain BIGINT column.
        if (field instanceof ItemClassField) {
            fieldDesc = String.format(BIG_INT, field.getFieldName());
        } else if (field instanceof BasedataField) {
            // The type comes from the referenced entity's key: BIGINT gives a BIGINT column, and
            // VARCHAR or 0 from getBasedataPkType fall to the default NVARCHAR(36) with DEFAULT('
            // ').
            int pkType = getBasedataPkType((BasedataField) field);
            switch (pkType) {
                case Types.NVARCHAR:
                    fieldDesc = String.format(
                            "%s NVARCHAR(36) DEFAULT(' ') NOT NULL", field.getFieldName());
                    break;
                case Types.BIGINT:
                    fieldDesc = String.format(BIG_INT, field.getFieldName());
                    break;
                default:
                    fieldDesc = String.format(
                            "%s NVARCHAR(36) DEFAULT(' ') NOT NULL", field.getFieldName());
                    break;
            }
        } else {
            switch (field.getFieldDBType()) {
                case Types.BIGINT:
                    fieldDesc = String.format(BIG_INT, field.getFieldName());
                    break;
                case Types.CHAR:
                    if (field instanceof CheckBoxField) {
                        CheckBoxField chkField = ((CheckBoxField) field);
                        // A check box's NOT NULL default mirrors its default value: false gives
                        // '0', true gives '1'.
                        if (!chkField.getDefValue()) {
                            fieldDesc = String.format(
                                    "%s CHAR(1) DEFAULT('0') NOT NULL",
                                    field.getFieldName());
                        } else {
                            fieldDesc = String.format(
                                    "%s CHAR(1) DEFAULT('1') NOT NULL",
                                    field.getFieldName());
                        }
                    } else {
                        fieldDesc = String.format(
                                "%s CHAR(1) DEFAULT(' ') NOT NULL",
                                field.getFieldName());
                    }
                    break;
                case Types.BLOB:
                    fieldDesc = String.format("%s BLOB NULL", field.getFieldName());
                    break;
                case Types.NVARCHAR:
                    if (field instanceof TextField) {
                        // An explicit length is used as given, e.g. maxLength 100 gives "fname
                        // NVARCHAR(100) DEFAULT(' ') NOT NULL"; zero or negative gives
                        // NVARCHAR(50).
                        int editLen = ((TextField) field).getMaxLength();
                        if (editLen > 0) {
                            // 指定长度的字段用nvarchar
                            fieldDesc = String.format(
                                    "%s NVARCHAR(%s) DEFAULT(' ') NOT NULL",
                                    field.getFieldName(), editLen);
                        } else {
                            // 默认长度为50个字符
                            fieldDesc = String.format(
                                    "%s NVARCHAR(50) DEFAULT(' ') NOT NULL",
                                    field.getFieldName());
                        }
                    } else if (field instanceof MulComboField) {
                        int editLen = ((MulComboField) field).getMaxLength();
                        if (editLen > 0) {
                            // 指定长度的字段用nvarchar
                            fieldDesc = String.format(
                                    "%s NVARCHAR(%s) DEFAULT(' ') NOT NULL",
                                    field.getFieldName(), editLen);
                        } else {
                            // 默认长度为50个字符
                            fieldDesc = String.format(
                                    "%s NVARCHAR(50) DEFAULT(' ') NOT NULL",
                                    field.getFieldName());
                        }
                    } else if (field instanceof PictureField) {
                        // Picture fields get a fixed NVARCHAR(255) regardless of any length
                        // setting.
                        fieldDesc = String.format(
                                "%s NVARCHAR(255) DEFAULT(' ') NOT NULL",
                                field.getFieldName());
                    } else if (field instanceof GeoPointField) {
                        // 经纬度点列固定为GEOGRAPHY类型
                        fieldDesc = String.format("%s GEOGRAPHY", field.getFieldName());
                    } else {
                        fieldDesc = String.format(
                                NVARCHAR_DEFAULT_SQL, field.getFieldName());
                    }
                    break;
                case Types.DATE:
                    // Date fields map to a nullable DATETIME, so rows already present stay NULL
                    // when the column is added.
                    fieldDesc = String.format("%s DATETIME NULL", field.getFieldName());
                    break;
                case Types.DECIMAL:
                    if (field instanceof AmountField) {
                        // Amount columns take precision and scale from the field's precision type;
                        // plain decimal fields use their own precision and scale, others
                        // DECIMAL(23,10).
                        fieldDesc = String.format("%s DECIMAL(%s,%s)", field.getFieldName(), ((AmountField) field).getPrecisionByPrecisionType(), ((AmountField) field).getScaleByPrecisionType());
                    } else if (field instanceof DecimalField) {
                        fieldDesc = String.format("%s DECIMAL(%s,%s)", field.getFieldName(), ((DecimalField) field).getPrecision(), ((DecimalField) field).getScale());
                    } else {
                        fieldDesc = String.format("%s DECIMAL(23,10)", field.getFieldName());
                    }
                    break;
                case Types.INTEGER:
                    fieldDesc = String.format("%s INT", field.getFieldName());
                    break;
                case Types.VARCHAR:
                    // VARCHAR fields are still created as NVARCHAR with the same length rules as
                    // the NVARCHAR case; multi-combo fields here get the default length 50.
                    if (field instanceof TextField) {
                        int editLen = ((TextField) field).getMaxLength();
                        if (editLen > 0) {
                            fieldDesc = String.format(
                                    "%s NVARCHAR(%s) DEFAULT(' ') NOT NULL",
                                    field.getFieldName(), editLen);
                        } else {
                            fieldDesc = String.format(
                                    "%s NVARCHAR(50) DEFAULT(' ') NOT NULL",
                                    field.getFieldName());
                        }
                    } else if (field instanceof PictureField) {
                        fieldDesc = String.format(
                                "%s NVARCHAR(255) DEFAULT(' ') NOT NULL",
                                field.getFieldName());
                    } else {
                        fieldDesc = String.format(
                                "%s NVARCHAR(50) DEFAULT(' ') NOT NULL",
                                field.getFieldName());
                    }
                    break;
                case Types.NCLOB:
                    fieldDesc = String.format("%s NCLOB NULL", field.getFieldName());
                    break;
                case Types.SQLXML:
                    // xmltype 字段
                    fieldDesc = String.format("%s XMLTYPE NULL", field.getFieldName());
                    break;
                default:
                    // Unlisted DB types fall back to NVARCHAR(50) with DEFAULT(' ') NOT NULL
                    // rather than failing.
                    fieldDesc = String.format(NVARCHAR_DEFAULT_SQL,
                            field.getFieldName());
                    break;
            }
        }
        return fieldDesc;
    }

	/**
	 * 获取基础资料字段所引用实体的主键类型
	 *
	 * @param field
	 * @return java.sql.Types 类型值
	 */
	public static int getBasedataPkType(IBasedataField field) {
        // Reads the referenced entity's metadata by its base entity id and takes the first
        // BillEntity: pkType 0 gives Types.VARCHAR, any other value Types.BIGINT, and no bill
        // leaves 0.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(field.getBaseEntityId(), MetaCategory.Entity);

        int pkType = 0;
        for (Entity<?, ?> entity : entityMetadata.getEntitys()) {
            if (entity instanceof BillEntity) {
                pkType = ((BillEntity) entity).getPkType() == 0 ? Types.VARCHAR : Types.BIGINT;
                break;
            }
        }

        return pkType;
    }

    /**
     * 获取主键字段类型
     *
     * @param pkInt 字段类型
     * @return 主键字段的SQL类型
     */
    private String getPkFieldType(int pkInt) {
        // Maps a java.sql.Types code to a key column type: NVARCHAR → NVARCHAR(36), BIGINT →
        // BIGINT, INTEGER → INTEGER, VARCHAR → VARCHAR(36), and any other code, 0 included, →
        // NVARCHAR(36).
        String pkFieldType = null;
        switch (pkInt) {
            case Types.NVARCHAR:
                pkFieldType = "NVARCHAR(36)";
                break;
            case Types.BIGINT:
                pkFieldType = "BIGINT";
                break;
            case Types.INTEGER:
                pkFieldType = "INTEGER";
                break;
            case Types.VARCHAR:
                pkFieldType = "VARCHAR(36)";
                break;
            default:
                pkFieldType = "NVARCHAR(36)";
                break;
        }
        return pkFieldType;
    }

}
