/*
 * Derives, from entity metadata, a description of every database table a bill entity uses and the
 * columns of each, then records table names in T_META_TABLEDICT and entity-to-table links in
 * T_META_TABLEREF on the meta route. buildData walks each entity of the metadata through
 * getTableInfo, which expands split-table suffixes and calls genAllTableInfo once per physical
 * table. genAllTableInfo fills the columns and then appends the child tables that only the base
 * table owns: multi-language, sign, multi-basedata and attachment. updateEntityTableDict and
 * batchUpdateEntityTableDict turn these descriptions into rows, reusing or generating table ids.
 * Column lengths come from two static lookup maps filled once at class load.
 */
package kd.bos.newdevportal.entity.designer;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.ShardingUtil;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.LinkEntryEntity;
import kd.bos.metadata.entity.LinkSetItem;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SplitTable;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.businessfield.ItemClassField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.PictureField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;

class EntityTableDictUtil {

  /**
   * Describes one physical table: its name, the root entity it belongs to, a display name and its
   * ordered column list; id and dates are carried but not filled by this class's builders.
   */
  static class EntityTableData {
    String id = "";
    String tableName = "";
    String srcMainEntityId = "";
    String tableDisplayName = "";
    String srcEntityItemId = "";
    Date createDate;
    Date modifyDate;
    /**
     * Mutable list that the builders append to directly, so column order is the order in which
     * genAllTableInfo and the child-table builders add them.
     */
    List<ColumnDesc> cols = new ArrayList<>();

    public EntityTableData(String tableName, String srcMainEntityId) {
      this.tableName = tableName;
      this.srcMainEntityId = srcMainEntityId;
    }

    public EntityTableData() {}

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public String getTableName() {
      return tableName;
    }

    public void setTableName(String tableName) {
      this.tableName = tableName;
    }

    public String getSrcMainEntityId() {
      return srcMainEntityId;
    }

    public void setSrcMainEntityId(String srcMainEntityId) {
      this.srcMainEntityId = srcMainEntityId;
    }

    public String getTableDisplayName() {
      return tableDisplayName;
    }

    public void setTableDisplayName(String tableDisplayName) {
      this.tableDisplayName = tableDisplayName;
    }

    public String getSrcEntityItemId() {
      return srcEntityItemId;
    }

    public void setSrcEntityItemId(String srcEntityItemId) {
      this.srcEntityItemId = srcEntityItemId;
    }

    public Date getCreateDate() {
      return createDate;
    }

    public void setCreateDate(Date createDate) {
      this.createDate = createDate;
    }

    public Date getModifyDate() {
      return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
      this.modifyDate = modifyDate;
    }

    public List<ColumnDesc> getCols() {
      return cols;
    }

    public void setCols(List<ColumnDesc> cols) {
      this.cols = cols;
    }

    /**
     * Produces the shape read back by fromMap, with columns under "list"; id, srcMainEntityId and
     * both dates are not written, so a round trip loses them.
     */
    public Map<String, Object> convertToMap() {
      Map<String, Object> map = new HashMap<>();
      map.put("tableName", tableName);
      map.put("tableDisplayName", tableDisplayName);
      List<Map<String, Object>> listData = new ArrayList<>();
      map.put("list", listData);
      if (!cols.isEmpty()) {
        for (ColumnDesc info : cols) {
          listData.add(info.convertToMap());
        }
      }
      return map;
    }

    /**
     * Both name keys must be present, since toString is called on their values; "list" may hold an
     * already parsed List of maps or a JSON string that is parsed into maps.
     */
    public static EntityTableData fromMap(Map<String, Object> data) {
      EntityTableData tableInfo = new EntityTableData();
      tableInfo.tableName = data.get("tableName").toString();
      tableInfo.tableDisplayName = data.get("tableDisplayName").toString();
      if (StringUtils.isNotBlank(data.get("list"))) {
        List<Map<String, Object>> listDatas = null;
        if (data.get("list") instanceof List) {
          listDatas = (List<Map<String, Object>>) data.get("list");
        } else {
          listDatas = SerializationUtils.fromJsonStringToList(data.get("list").toString(), Map.class);
        }
        for (Map<String, Object> col : listDatas) {
          tableInfo.cols.add(ColumnDesc.fromMapData(col));
        }
      }
      return tableInfo;
    }

    /**
     * Two descriptions are equal when tableName and srcMainEntityId match, either both null or
     * equal strings; columns, display name and dates are ignored.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null) return false;
      if (getClass() != obj.getClass()) return false;
      EntityTableData other = (EntityTableData) obj;
      if (tableName == null) {
        if (other.tableName != null) return false;
      } else if (!tableName.equals(other.tableName)) return false;
      if (srcMainEntityId == null) {
        if (other.srcMainEntityId != null) return false;
      } else if (!srcMainEntityId.equals(other.srcMainEntityId)) return false;
      return true;
    }

  }

  /**
   * One column of a table: key is the metadata field key (empty for system columns), fieldName is
   * the database column name, des a display text, typeName a JDBCType name, and length a text such
   * as "50" or "(23,10)".
   */
  static class ColumnDesc {
    String key;
    String fieldName;
    String des;
    String typeName;
    boolean mustInput;
    String length;
    boolean isPrimary;

    ColumnDesc() {}

    /**
     * mustInput and isPrimary are unboxed from the map, so both must be present as Boolean values
     * or the cast fails; the other values are taken as strings or null.
     */
    public static ColumnDesc fromMapData(Map<String, Object> data) {
      ColumnDesc col = new ColumnDesc();
      col.key = (String) data.get("key");
      col.fieldName = (String) data.get("fieldName");
      col.des = (String) data.get("des");
      col.typeName = (String) data.get("typeName");
      col.mustInput = (boolean) data.get("mustInput");
      col.length = (String) data.get("length");
      col.isPrimary = (boolean) data.get("isPrimary");
      return col;
    }

    public Map<String, Object> convertToMap() {
      Map<String, Object> map = new HashMap<>();
      map.put("key", key);
      map.put("fieldName", fieldName);
      map.put("des", des);
      map.put("typeName", typeName);
      map.put("mustInput", mustInput);
      map.put("length", length);
      map.put("isPrimary", isPrimary);
      return map;
    }

    /**
     * Used by every builder in this class; isPrimary is true only for the entry-primary-key column
     * and the FPKID columns of the multi-language, multi-basedata and attachment tables.
     */
    ColumnDesc(String key, String fieldName, String des, String typeName, boolean mustInput,
        String length, boolean isPrimary) {
      this.key = key;
      this.fieldName = fieldName;
      this.des = des;
      this.typeName = typeName;
      this.mustInput = mustInput;
      this.length = length;
      this.isPrimary = isPrimary;
    }

  }

  /**
   * Collects the tables of a bill's link set: those of the tracker metadata it creates, then one
   * link-entry table set per link-set item; non-bill or null metadata yields an empty list.
   */
  private static List<EntityTableData> getLinkSetSchema(EntityMetadata entityMetadata) {
    List<EntityTableData> list = new ArrayList<EntityTableData>();

    if (entityMetadata == null || !(entityMetadata.getRootEntity() instanceof BillEntity))
      return list;

    // Sharding is decided from the source metadata and reused for the tracker and link tables so
    // all follow the same setting.
    boolean useSharding = ShardingUtil.isUseSharding(entityMetadata);

    BillEntity billEntity = (BillEntity) entityMetadata.getRootEntity();
    if (billEntity.getLinkSet() != null) {

      EntityMetadata trackMeta = billEntity.getLinkSet().createTrackerMetadata();
      if (trackMeta != null) {
        // The tracker root takes the source root's database route before its tables are described.
        trackMeta.getRootEntity().setdbRoute(entityMetadata.getRootEntity().getdbRoute());

        for (Entity<?, ?> entity : trackMeta.getEntitys()) {
          List<EntityTableData> trackTable = getTableInfo(trackMeta, entity, useSharding);
          // genAllTableInfo sets srcMainEntityId to the tracker's own root id; this overwrites it
          // with the source bill's id so the tracker tables are linked to the bill.
          trackTable.stream()
              .forEach(e -> e.setSrcMainEntityId(entityMetadata.getRootEntity().getId()));
          list.addAll(trackTable);
        }
      }

      for (LinkSetItem linkSetItem : billEntity.getLinkSet().getItems()) {
        // createLinkEntryEntity may return null for an item, in which case that item contributes
        // no table.
        LinkEntryEntity linkEntryEntity = linkSetItem.createLinkEntryEntity(entityMetadata);
        if (linkEntryEntity != null) {
          List<EntityTableData> linkTable =
              getTableInfo(entityMetadata, linkEntryEntity, useSharding);
          linkTable.stream()
              .forEach(e -> e.setSrcMainEntityId(entityMetadata.getRootEntity().getId()));
          list.addAll(linkTable);
        }
      }
    }
    return list;
  }

  private boolean buildRefTable(EntityMetadata entityMetadata) {
    if (entityMetadata == null || !(entityMetadata.getRootEntity() instanceof BaseEntity))
      return false;
    return true;
  }

  /**
   * 插入表名信息
   *
   * @param tableNameMapping 表名和主键信息
   */
  protected static void insertTableDict(ConcurrentHashMap<String, String> tableNameMapping) {
    // Each entry maps a table name (key) to its table id (value); entries with a blank id are
    // skipped, so only names that have received an id are inserted, all in one batch with the
    // current time as create and modify dates.
    List<Object[]> insertList = new ArrayList<>(tableNameMapping.size());
    for (Map.Entry<String, String> row : tableNameMapping.entrySet()) {
      if (StringUtils.isBlank(row.getValue())) {
        continue;
      }
      SqlParameter[] insertParams = new SqlParameter[] {
          new SqlParameter(":fid", JDBCType.VARCHAR.getVendorTypeNumber(), row.getValue()),
          new SqlParameter(":ftablename", JDBCType.VARCHAR.getVendorTypeNumber(), row.getKey()),
          new SqlParameter(":fcreatedate", JDBCType.DATE.getVendorTypeNumber(), new Date()),
          new SqlParameter(":fmodifydate", JDBCType.DATE.getVendorTypeNumber(), new Date()),
      };
      insertList.add(insertParams);
    }
    DB.executeBatch(DBRoute.meta,
        " insert into T_META_TABLEDICT(fid,ftablename,fcreatedate,fmodifydate) values (?, ?,  ?, ?) ",
        insertList);
  }

  /**
   * 批量更新单据表名信息
   *
   * @param entityIds 实体id
   * @param tableNameMapping 表名和主键信息
   */
  protected static void batchUpdateEntityTableDict(List<String> entityIds,
      ConcurrentMap<String, String> tableNameMapping) {
    // Nothing is read, generated or written when the list is empty.
    if (entityIds.isEmpty()) {
      return;
    }
    List<EntityTableData> datas = new ArrayList<>();
    for (String entityId : entityIds) {
      try {
        // Runtime metadata is read per entity; if reading or describing it throws, that entity is
        // passed over and the rest are still processed.
        List<EntityTableData> data =
            buildData((EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity));
        datas.addAll(data);
      } catch (Exception e) {
        continue;
      }
    }

    // One id is generated per described table, duplicates included, and the index advances on
    // every row, so a name already in the mapping just leaves its id unused; putIfAbsent keeps the
    // first id a name receives, which insertTableDict can later write for entries with a non-blank
    // value.
    String[] ids = DB.genStringIds("t_meta_tabledict", datas.size());
    int idIndex = 0;
    for (EntityTableData data : datas) {
      String tableName = data.getTableName();
      tableNameMapping.putIfAbsent(tableName, ids[idIndex++]);
    }

    String insertSql =
        "insert into T_META_TABLEREF(fentryid,fid,fmainentityid) values (?, ?, ?)";
    List<Object[]> insertList = new ArrayList<>(datas.size());
    // Each reference row gets its own id; the table id is taken from the shared mapping, which now
    // holds every described name.
    Object[] entryPk = DB.genStringIds("t_meta_tableref", datas.size());
    int i = 0;
    for (EntityTableData data : datas) {
      SqlParameter[] insertParams = new SqlParameter[] {
          new SqlParameter(":fentryid", JDBCType.VARCHAR.getVendorTypeNumber(), entryPk[i++]),
          new SqlParameter(":fid", JDBCType.VARCHAR.getVendorTypeNumber(),
              tableNameMapping.get(data.getTableName())),
          new SqlParameter(":fmainentityid", JDBCType.VARCHAR.getVendorTypeNumber(),
              data.getSrcMainEntityId()),
      };
      insertList.add(insertParams);
    }

    // Rows are sent in slices of at most 2000; for 4500 rows that is three batches of 2000, 2000
    // and 500.
    for (int index = 0; index < insertList.size(); index += 2000) {
      DB.executeBatch(DBRoute.meta, insertSql,
          insertList.subList(index, Math.min(index + 2000, insertList.size())));
    }

  }

  /**
   * 构建表信息
   *
   * @param meta {@link EntityMetadata}
   * @return 表信息集合
   */
  private static List<EntityTableData> buildData(EntityMetadata meta) {
    // Only bill metadata is described; null or any other root yields an empty list, which makes
    // the callers write no table rows for it.
    if (meta == null) {
      return Collections.emptyList();
    }
    if (!(meta.getRootEntity() instanceof BillEntity)) {
      return Collections.emptyList();
    }
    List<Entity<?, ?>> entityList = meta.getEntitys();
    boolean useSharding = ShardingUtil.isUseSharding(meta);
    List<EntityTableData> datas = new ArrayList<>();
    for (Entity<?, ?> entity : entityList) {
      datas.addAll(getTableInfo(meta, entity, useSharding));
    }
    if (datas.isEmpty()) {
      return Collections.emptyList();
    }
    // Descriptions without a table name are dropped so that no empty name reaches the dictionary
    // or reference rows.
    datas.removeIf(it -> StringUtils.isBlank(it.tableName));
    return datas;
  }

  /**
   * 保存表信息到T_META_TABLEDICT和T_META_TABLEREF
   *
   * @param entityMetadata 实体元数据
   */
  protected static void updateEntityTableDict(EntityMetadata entityMetadata) {
    List<EntityTableData> datas = buildData(entityMetadata);

    // Used as a set of distinct table names; every value is the empty string, which later marks a
    // name still needing an id.
    Map<String, String> tableNames = new HashMap<>(16);
    for (EntityTableData data : datas) {
      tableNames.put(data.getTableName(), "");
    }

    // 获取表id, 获取不到则进行新建
    String selectTBsql = "select fid,ftablename from t_meta_tabledict where ";
    SqlBuilder tsb = new SqlBuilder();
    tsb.append(selectTBsql).appendIn("ftablename", tableNames.keySet().toArray());
    // Maps each table name already in the dictionary to its id, so existing ids are reused.
    Map<String, String> idMapping = DB.query(DBRoute.meta, tsb, rs -> {
      Map<String, String> mapping = new HashMap<>(16);
      while (rs.next()) {
        mapping.put(rs.getString("ftablename"), rs.getString("fid"));
      }
      return mapping;
    });
    // New ids are generated only for the difference in counts; with 5 distinct names of which 3
    // already exist, 2 ids are generated and taken in turn by the 2 names missing from the
    // mapping.
    if (idMapping.size() != tableNames.size()) {
      String[] tableIds =
          DB.genStringIds("t_meta_tabledict", tableNames.size() - idMapping.size());
      int i = 0;
      List<Object[]> insertList = new ArrayList<>(tableIds.length);
      for (Map.Entry<String, String> row : tableNames.entrySet()) {
        if (StringUtils.isBlank(row.getValue())) {
          // Names already found in the dictionary are skipped so they keep their existing id and
          // no second row is inserted.
          if (StringUtils.isNotBlank(idMapping.get(row.getKey()))) {
            continue;
          }
          String pk = tableIds[i++];
          // The new id is put into the mapping so the reference rows built below can find it.
          idMapping.put(row.getKey(), pk);
          SqlParameter[] insertParams = new SqlParameter[] {
              new SqlParameter(":fid", JDBCType.VARCHAR.getVendorTypeNumber(), pk),
              new SqlParameter(":ftablename", JDBCType.VARCHAR.getVendorTypeNumber(), row.getKey()),
              new SqlParameter(":fcreatedate", JDBCType.DATE.getVendorTypeNumber(), new Date()),
              new SqlParameter(":fmodifydate", JDBCType.DATE.getVendorTypeNumber(),
                  new Date()),
          };
          insertList.add(insertParams);
        }
      }
      DB.executeBatch(DBRoute.meta,
          " insert into T_META_TABLEDICT(fid,ftablename,fcreatedate,fmodifydate) values (?, ?,  ?, ?) ",
          insertList);
    }

    // Existing references are deleted before inserting, so saving the same entity again replaces
    // its links instead of duplicating them.
    String deleteSql = "delete from T_META_TABLEREF where fmainentityid = ? ";
    SqlParameter[] deleteParams = new SqlParameter[] {new SqlParameter(":fmainentityid",
        JDBCType.VARCHAR.getVendorTypeNumber(), entityMetadata.getId())};
    DB.execute(DBRoute.meta, deleteSql, deleteParams);

    String insertSql =
        "insert into T_META_TABLEREF(fentryid,fid,fmainentityid) values (?, ?, ?)";
    List<Object[]> insertList = new ArrayList<>(datas.size());
    Object[] ids = DB.genStringIds("t_meta_tableref", datas.size());
    int i = 0;
    // One reference row per described table, duplicates included, each linking the table id from
    // idMapping to the root entity id.
    for (EntityTableData data : datas) {
      SqlParameter[] insertParams = new SqlParameter[] {
          new SqlParameter(":fentryid", JDBCType.VARCHAR.getVendorTypeNumber(), ids[i++]),
          new SqlParameter(":fid", JDBCType.VARCHAR.getVendorTypeNumber(),
              idMapping.get(data.getTableName())),
          new SqlParameter(":fmainentityid", JDBCType.VARCHAR.getVendorTypeNumber(),
              entityMetadata.getRootEntity().getId()),
      };
      insertList.add(insertParams);
    }
    DB.executeBatch(DBRoute.meta, insertSql, insertList);
  }

  /**
   * Returns the description of the entity's base table followed by one per split table; for table
   * "T_A" with suffixes "X" and "Y" the names are "T_A", "T_A_X" and "T_A_Y", each possibly
   * followed by child tables. The useSharding flag is accepted but not read here.
   */
  protected static List<EntityTableData> getTableInfo(EntityMetadata entityMetadata,
      Entity<?, ?> entity, boolean useSharding) {

    List<SplitTable> splitTables = entity.getSplitTables();
    // An entity with a blank table name has no storage of its own and contributes nothing.
    if (StringUtils.isBlank(entity.getTableName())) {
      return Collections.emptyList();
    }

    List<String> suffixList = new ArrayList<>();
    String suffix = null;
    for (SplitTable s : splitTables) {
      suffix = s.getSuffix();
      // Only split tables with a non-empty suffix produce a table name.
      if (suffix == null || !StringUtils.isNotEmpty(suffix)) {
        continue;
      }
      suffixList.add(suffix);
    }
    List<String> tableNameSuffix = new ArrayList<>();
    // The empty first suffix stands for the base table, which is always described first.
    tableNameSuffix.add("");
    tableNameSuffix.addAll(suffixList);

    List<EntityTableData> tables = new ArrayList<>();
    String tableName = entity.getTableName();
    for (int i = 0; i < tableNameSuffix.size(); i++) {
      String newTableName = tableName;
      if (StringUtils.isNotBlank(tableNameSuffix.get(i))) {
        newTableName = String.format("%s_%s", tableName, tableNameSuffix.get(i));
      }
      genAllTableInfo(entityMetadata, entity, newTableName, tables);
    }
    return tables;
  }

  /**
   * Adds the description of one physical table to tables, then any child tables owned by the base
   * table; tableName is the possibly suffixed name, compared with entity.getTableName() to tell
   * the base table from a split table.
   */
  private static void genAllTableInfo(EntityMetadata entityMetadata, Entity<?, ?> entity,
      String tableName, List<EntityTableData> tables) {
    EntityTableData tableInfo = new EntityTableData();
    // The description is added before its columns are filled, so it stays in the list even if the
    // early return below is taken.
    tables.add(tableInfo);
    tableInfo.tableName = tableName;
    tableInfo.srcMainEntityId = entityMetadata.getRootEntity().getId();
    tableInfo.tableDisplayName = entity.getName().toString();

    List<Entity<?, ?>> entityList = entityMetadata.getEntitys();
    String pkFieldName = null;
    String pkFieldType = null;
    // The first BillEntity in the metadata supplies the primary key column name and type: pk type
    // 0 gives NVARCHAR, anything else BIGINT.
    for (Entity<?, ?> billEntity : entityList) {
      if (billEntity instanceof BillEntity) {
        pkFieldName = ((BillEntity) billEntity).getPkFieldName();
        pkFieldType = ((BillEntity) billEntity).getPkType() == 0 ? JDBCType.NVARCHAR.getName()
            : JDBCType.BIGINT.getName();
        break;
      }
    }

    // Sub-entries and link entries get a foreign key to their parent: an entry parent's entry-key
    // column, otherwise the bill key; with no parent found, the table keeps no columns and no
    // child tables are added.
    if (entity instanceof SubEntryEntity || entity instanceof LinkEntryEntity) {
      EntityItem<?> parentItem = entityMetadata.getItemById(entity.getParentId());
      if (!(parentItem instanceof BillEntity)) {
        if (parentItem instanceof EntryEntity) {
          pkFieldName = (((EntryEntity) parentItem).getEntryPkFieldName());
        } else if (parentItem == null) {
          return;
        }
      }
      tableInfo.cols.add(new ColumnDesc("id", pkFieldName, "外键", pkFieldType, true,
          getDefaultLength(pkFieldType), false));
    }
    // Any entity that is not a MainEntity is cast to EntryEntity here, so such entities must be
    // entries; their own entry key becomes the primary column.
    if (!(entity instanceof MainEntity) && !StringUtils.isEmpty(((EntryEntity) entity).getEntryPkFieldName())) {
      tableInfo.cols.add(new ColumnDesc("id", ((EntryEntity) entity).getEntryPkFieldName(), "分录主键",
          pkFieldType, true, getDefaultLength(pkFieldType), true));
    }
    // The sequence column is added only on the base table, not on split tables.
    if (!(entity instanceof MainEntity) && !StringUtils.isEmpty(entity.getKey())
        && tableName.equalsIgnoreCase(entity.getTableName())) {
      tableInfo.cols.add(new ColumnDesc("seq", ((EntryEntity) entity).getSeqFieldName(), "序号",
          JDBCType.INTEGER.getName(), true, getDefaultLength(JDBCType.INTEGER.getName()), false));
    }

    // A bill's key column has key "id" on its base table and an empty key on split tables, so only
    // one table carries the keyed column.
    if (entity instanceof BillEntity) {
      if (tableName.equalsIgnoreCase(entity.getTableName())) {
        tableInfo.cols.add(new ColumnDesc("id", pkFieldName, "主键", JDBCType.VARCHAR.getName(), true,
            getDefaultLength(JDBCType.VARCHAR.getName()), false));
      } else {
        tableInfo.cols.add(new ColumnDesc("", pkFieldName, "主键", JDBCType.VARCHAR.getName(), true,
            getDefaultLength(JDBCType.VARCHAR.getName()), false));
      }
    }

    List<MuliLangTextField> mulLangFields = new ArrayList<MuliLangTextField>(10);
    List<MulBasedataField> mulBDFields = new ArrayList<MulBasedataField>(10);
    List<AttachmentField> attachmentFields = new ArrayList<AttachmentField>(10);

    List<Field<?>> listFields = new ArrayList<Field<?>>(10);
    Field<?> itemField = null;
    List<EntityItem<?>> entityItem = entity.getItems();
    // Only Field items give columns; other items of the entity are ignored.
    for (EntityItem<?> item : entityItem) {
      if (item instanceof Field) {
        itemField = (Field<?>) item;
        listFields.add(itemField);
      }
    }
    for (Field<?> field : listFields) {
      // Multi-language fields are collected for the _L table; only those for which isGL is true
      // also continue below and get a column in this table.
      if (field instanceof MuliLangTextField) {
        mulLangFields
            .add((MuliLangTextField) (field instanceof MuliLangTextField ? field : null));
        if (!((MuliLangTextField) field).isGL())
          continue;
      }
      // Attachment and multi-basedata fields have no column here; each later gets its own table.
      if (field instanceof AttachmentField) {
        attachmentFields.add(
            (AttachmentField) (field instanceof AttachmentField ? field : null));
        continue;
      }
      if (field instanceof MulBasedataField) {
        mulBDFields.add((MulBasedataField) (field instanceof MulBasedataField ? field : null));
        continue;
      }
      // A time range is stored as two columns, start and end, each added only when its name is set
      // and the range belongs to this table; their description is the range's name and their
      // length is empty.
      if (field instanceof TimeRangeField) {
        TimeRangeField timeRangeField = (TimeRangeField) field;
        TimeField startTimeField = new TimeField();
        TimeField endTimeField = new TimeField();
        if (StringUtils.isNotBlank(timeRangeField.getStartDateFieldName())) {
          startTimeField.setFieldName(timeRangeField.getStartDateFieldName());
          if (tableName.equalsIgnoreCase(field.getTableName(entity))) {
            tableInfo.cols.add(new ColumnDesc(startTimeField.getKey(),
                startTimeField.getFieldName(), timeRangeField.getName().toString(),
                getDBType(startTimeField.getFieldDBType()), startTimeField.isMustInput(), "", false));
          }
        }
        if (StringUtils.isNotBlank(timeRangeField.getEndDateFieldName())) {
          endTimeField.setFieldName(timeRangeField.getEndDateFieldName());
          if (tableName.equalsIgnoreCase(field.getTableName(entity))) {
            tableInfo.cols.add(new ColumnDesc(endTimeField.getKey(), endTimeField.getFieldName(),
                timeRangeField.getName().toString(), getDBType(endTimeField.getFieldDBType()),
                endTimeField.isMustInput(), "", false));
          }
        }
        continue;
      }
      // A date range also gives start and end columns, with the column name as description; no
      // table-name comparison is made here, so the columns go into every table passed in for this
      // entity.
      if (field instanceof DateRangeField) {
        DateRangeField dateRangeField = (DateRangeField) field;
        DateTimeField startDateTimeField = new DateTimeField();
        DateTimeField endDateTimeField = new DateTimeField();

        if (StringUtils.isNotBlank(dateRangeField.getStartDateFieldName())) {
          startDateTimeField.setKey(dateRangeField.getStartDateFieldKey());
          startDateTimeField.setFieldName(dateRangeField.getStartDateFieldName());
          tableInfo.cols.add(new ColumnDesc(startDateTimeField.getKey(),
              startDateTimeField.getFieldName(), dateRangeField.getStartDateFieldName(),
              getDBType(startDateTimeField.getFieldDBType()), startDateTimeField.isMustInput(),
              "", false));
        }
        if (StringUtils.isNotBlank(dateRangeField.getEndDateFieldName())) {
          endDateTimeField.setFieldName(dateRangeField.getEndDateFieldName());
          endDateTimeField.setKey(dateRangeField.getEndDateFieldKey());
          tableInfo.cols.add(new ColumnDesc(endDateTimeField.getKey(),
              endDateTimeField.getFieldName(), dateRangeField.getEndDateFieldName(),
              getDBType(endDateTimeField.getFieldDBType()), endDateTimeField.isMustInput(), "",
              false));
        }
        continue;
      }
      // An encrypted amount gives two columns, the plain one and one suffixed "_enp", both with
      // length built from precision and scale, such as "(23,10)" for precision 23 and scale 10.
      if ((field instanceof AmountField) && ((AmountField) field).isEncrypt()
          && !StringUtils.isEmpty(field.getFieldName())
          && tableName.equalsIgnoreCase(field.getTableName(entity))) {
        AmountField amountField = ((AmountField) field);
        String length = "(" + amountField.getPrecision() + "," + amountField.getScale() + ")";
        tableInfo.cols.add(new ColumnDesc(field.getKey(), field.getFieldName(),
            field.getName().toString(), getDBType(field.getFieldDBType()), field.isMustInput(),
            length, false));
        tableInfo.cols.add(new ColumnDesc(field.getKey(), field.getFieldName() + "_enp",
            field.getName().toString() + "(加密)", getDBType(field.getFieldDBType()),
            field.isMustInput(), length, false));
      } else if ((field instanceof TextField) && ((TextField) field).isEncrypt()
          && !StringUtils.isEmpty(field.getFieldName())
          && tableName.equalsIgnoreCase(field.getTableName(entity))) {
        // An encrypted text field gives only the "_enp" column; its length is the max length, or
        // the default for its type when max length is 0.
        String length = ((TextField) field).getMaxLength() == 0 ? getDefaultLength(field)
            : ((TextField) field).getMaxLength() + "";
        tableInfo.cols.add(new ColumnDesc(field.getKey(), field.getFieldName() + "_enp",
            field.getName().toString() + "(加密)", getDBType(field.getFieldDBType()),
            field.isMustInput(), length, false));
      } else if (!StringUtils.isEmpty(field.getFieldName())
          && tableName.equalsIgnoreCase(field.getTableName(entity))) {
        tableInfo.cols.add(new ColumnDesc(field.getKey(), field.getFieldName(),
            field.getName().toString(), getDBType(field.getFieldDBType()), field.isMustInput(),
            getDefaultLength(field), false));
      }
    }
    // Child tables are attached only to the base table, so split tables never add a second copy.
    if (!mulLangFields.isEmpty() && tableName.equalsIgnoreCase(entity.getTableName())) {
      EntityTableData mulTable =
          genMulLangTableInfo(entityMetadata, entity, mulLangFields);
      if (mulTable != null) {
        tables.add(mulTable);
      }
    }
    // A sign table is added only when the bill's first sign field has a non-empty sign operation.
    if ((entity instanceof BillEntity) && tableName.equalsIgnoreCase(entity.getTableName())
        && !((BillEntity) entity).getSignField().isEmpty()
        && !((BillEntity) entity).getSignField().get(0).getSignoperate()
            .isEmpty()) {
      EntityTableData signTable = getnSignTableInfo(entityMetadata, entity);
      if (signTable != null) {
        tables.add(signTable);
      }
    }
    if (!mulBDFields.isEmpty() && tableName.equalsIgnoreCase(entity.getTableName())) {
      List<EntityTableData> mulBdTable =
          genMulBDTableInfo(entityMetadata, entity, mulBDFields);
      if (mulBdTable != null) {
        tables.addAll(mulBdTable);
      }
    }
    if (!attachmentFields.isEmpty() && tableName.equalsIgnoreCase(entity.getTableName())) {
      List<EntityTableData> attTable =
          genAttTableInfo(entityMetadata, entity, attachmentFields);
      if (attTable != null) {
        tables.addAll(attTable);
      }
    }
  }

  /**
   * Describes the sign table of an entity, named by appending "_SN" to its table name, without
   * columns; returns null when the entity has no table name.
   */
  private static EntityTableData getnSignTableInfo(EntityMetadata entityMetadata,
      Entity<?, ?> entity) {
    EntityTableData tableInfo = new EntityTableData();
    if (StringUtils.isEmpty(entity.getTableName())) {
      return null;
    }
    String signTableName = entity.getTableName() + "_SN";
    tableInfo.tableName = signTableName;
    tableInfo.srcMainEntityId = entityMetadata.getRootEntity().getId();
    tableInfo.tableDisplayName = entity.getName().toString();
    return tableInfo;
  }

  /**
   * Describes the "_L" table holding multi-language text: a FPKID key, the bill key, the entry key
   * for entries, a locale column of length 10, then one column per field with a column name.
   */
  private static EntityTableData genMulLangTableInfo(EntityMetadata entityMetadata,
      Entity<?, ?> entity, List<MuliLangTextField> multiLangFields) {
    EntityTableData tableInfo = new EntityTableData();
    if (StringUtils.isEmpty(entity.getTableName())) {
      return null;
    }
    String mulLangTablePKField = "FPKID";
    String pkFieldName = null;
    String pkFieldType = null;
    String mulLangPkFieldType = null;
    // As in genAllTableInfo, the first BillEntity gives the bill key and its type, while FPKID is
    // always NVARCHAR.
    for (Entity<?, ?> billEntity : entityMetadata.getEntitys()) {
      if (billEntity instanceof BillEntity) {
        pkFieldName = ((BillEntity) billEntity).getPkFieldName();
        mulLangPkFieldType = JDBCType.NVARCHAR.getName();
        pkFieldType = ((BillEntity) billEntity).getPkType() == 0 ? JDBCType.NVARCHAR.getName()
            : JDBCType.BIGINT.getName();
        break;
      }
    }

    String mulLangTableName = entity.getTableName() + "_L";
    tableInfo.tableName = mulLangTableName;
    tableInfo.srcMainEntityId = entityMetadata.getRootEntity().getId();
    tableInfo.tableDisplayName = entity.getName().toString();

    tableInfo.cols.add(new ColumnDesc("", mulLangTablePKField, "多语言表主键", mulLangPkFieldType, true,
        getDefaultLength(mulLangPkFieldType), true));
    tableInfo.cols.add(
        new ColumnDesc("", pkFieldName, "多语言表外键", pkFieldType, true, getDefaultLength(pkFieldType), false));
    if (!(entity instanceof MainEntity) && !StringUtils.isEmpty(((EntryEntity) entity).getEntryPkFieldName())) {
      tableInfo.cols.add(
          new ColumnDesc("", ((EntryEntity) entity).getEntryPkFieldName(), "多语言表分录主键", pkFieldType, true,
              getDefaultLength(pkFieldType),
              false));
    }
    tableInfo.cols.add(new ColumnDesc("", "FLocaleID", "语种", JDBCType.VARCHAR.getName(),
        true, "10", false));
    for (MuliLangTextField field : multiLangFields) {
      if (!StringUtils.isEmpty(field.getFieldName())) {
        // Length is the field's max length, or the type default when 0; every field column here is
        // marked as required.
        String length = field.getMaxLength() == 0 ? getDefaultLength(getDBType(field.getFieldDBType()))
            : field.getMaxLength() + "";
        tableInfo.cols.add(new ColumnDesc(field.getKey(), field.getFieldName(),
            field.getName().toString(), getDBType(field.getFieldDBType()), true, length, false));
      }
    }
    return tableInfo;
  }

  /**
   * Each multi-basedata field gets its own table named by the field: a FPKID key, a foreign key to
   * the owning row and a FBasedataId column typed by the referenced entity's key; returns empty
   * when the root is not a bill or no foreign key name exists.
   */
  private static List<EntityTableData> genMulBDTableInfo(EntityMetadata entityMetadata,
      Entity<?, ?> entity, List<MulBasedataField> mulBasedataFields) {
    List<EntityTableData> list = new ArrayList<>(10);
    if (StringUtils.isEmpty(entity.getTableName())) {
      return Collections.emptyList();
    }
    MainEntity rootEntity = entityMetadata.getRootEntity();
    if (rootEntity == null || !(rootEntity instanceof BillEntity)) {
      return Collections.emptyList();
    }
    String mulBsdTablePKField = "FPKID";
    String bsdFKField = "FBasedataId";

    String pkFieldName = ((BillEntity) rootEntity).getPkFieldName();
    String pkFieldType = ((BillEntity) rootEntity).getPkType() == 0 ? JDBCType.NVARCHAR.getName()
        : JDBCType
            .BIGINT
            .getName();
    // Entries link by their entry key, everything else by the bill key.
    String fkFieldName = pkFieldName;
    if (entity instanceof EntryEntity) {
      fkFieldName = ((EntryEntity) entity).getEntryPkFieldName();
    }
    if (StringUtils.isBlank(fkFieldName)) {
      return Collections.emptyList();
    }

    for (MulBasedataField mulBsdfield : mulBasedataFields) {
      String mulBsdTableName = mulBsdfield.getTableName();
      EntityTableData tableInfo = new EntityTableData();

      tableInfo.tableName = mulBsdTableName;
      tableInfo.srcMainEntityId = entityMetadata.getRootEntity().getId();
      tableInfo.tableDisplayName = mulBsdfield.getName().toString();
      tableInfo.cols.add(new ColumnDesc("", mulBsdTablePKField, "多选基础资料表主键",
          pkFieldType, true, getDefaultLength(pkFieldType), true));
      tableInfo.cols.add(
          new ColumnDesc("", fkFieldName, "外键", pkFieldType, true, getDefaultLength(pkFieldType), false));
      // getBasedataPkType is called twice here, so the referenced entity's metadata is read twice
      // per field.
      tableInfo.cols.add(new ColumnDesc("", bsdFKField, "基础资料字段",
          JDBCType.valueOf(getBasedataPkType(mulBsdfield)).getName(), true,
          getDefaultLength(JDBCType.valueOf(getBasedataPkType(mulBsdfield)).getName()), false));
      list.add(tableInfo);
    }
    return list;
  }

  /**
   * Each attachment field gets its own table named by the field, with FPKID as primary key, a
   * foreign key to the bill or to the entry row, and a FBasedataId column, all typed by the bill
   * key type.
   */
  private static List<EntityTableData> genAttTableInfo(EntityMetadata entityMetadata,
      Entity<?, ?> entity, List<AttachmentField> attachmentFields) {
    List<EntityTableData> list = new ArrayList<>(10);
    if (StringUtils.isEmpty(entity.getTableName())) {
      return Collections.emptyList();
    }
    String attachmentTablePKField = "FPKID";
    String attFKField = "FBasedataId";
    String pkFieldName = null;
    String pkFieldType = null;

    for (Entity<?, ?> billEntity : entityMetadata.getEntitys()) {
      if (billEntity instanceof BillEntity) {
        pkFieldName = ((BillEntity) billEntity).getPkFieldName();
        pkFieldType = ((BillEntity) billEntity).getPkType() == 0 ? JDBCType.NVARCHAR.getName()
            : JDBCType.BIGINT.getName();
        break;
      }
    }
    for (AttachmentField attfield : attachmentFields) {
      EntityTableData tableInfo = new EntityTableData();
      String attTableName = attfield.getTableName();
      tableInfo.tableName = attTableName;
      tableInfo.srcMainEntityId = entityMetadata.getRootEntity().getId();
      tableInfo.tableDisplayName = attfield.getName().toString();
      tableInfo.cols.add(new ColumnDesc("", attachmentTablePKField, "外键", pkFieldType, true,
          getDefaultLength(pkFieldType), true));
      // Main entities link by the bill key, entries by their entry key, so each attachment table
      // has one owner column.
      if (entity instanceof MainEntity) {
        tableInfo.cols.add(
            new ColumnDesc("", pkFieldName, "外键", pkFieldType, true, getDefaultLength(pkFieldType),
                false));
      }
      if (!(entity instanceof MainEntity) && !StringUtils.isEmpty(((EntryEntity) entity).getEntryPkFieldName())) {
        tableInfo.cols.add(
            new ColumnDesc("", ((EntryEntity) entity).getEntryPkFieldName(), "外键", pkFieldType, true,
                getDefaultLength(pkFieldType), false));
      }
      tableInfo.cols.add(
          new ColumnDesc("", attFKField, "分录附件表主键", pkFieldType, true, getDefaultLength(pkFieldType), false));
      list.add(tableInfo);
    }
    return list;
  }

  /**
   * Returns Types.VARCHAR or Types.BIGINT from the first BillEntity of the referenced entity; when
   * none is found it returns 0, which JDBCType.valueOf maps to JDBCType.NULL.
   */
  private static int getBasedataPkType(IBasedataField field) {

    EntityMetadata entityMetadata =
        (EntityMetadata) MetadataDao.readMeta(field.getBaseEntityId(), MetaCategory.Entity);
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
   * Converts a java.sql.Types code to its JDBCType name, for example Types.BIGINT to "BIGINT";
   * JDBCType.valueOf throws IllegalArgumentException for a code it does not define.
   */
  private static String getDBType(int dbType) {
    return JDBCType.valueOf(dbType).getName();
  }

  /**
   * Lengths keyed by exact field class simple name and type name, such as "ComboField-VARCHAR";
   * checked before the per-type defaults.
   */
  private static Map<String, String> specialDefaultLength = new HashMap<>();

  /**
   * Default lengths keyed by type name only; DECIMAL uses the precision and scale form "(23,10)".
   */
  private static Map<String, String> typeDefaultLength = new HashMap<>();

  static {

    specialDefaultLength.put(
        ItemClassField.class.getSimpleName() + "-" + JDBCType.BIGINT.getName(), "20");
    specialDefaultLength.put(
        BasedataField.class.getSimpleName() + "-" + JDBCType.NVARCHAR.getName(), "36");
    specialDefaultLength.put(
        PictureField.class.getSimpleName() + "-" + JDBCType.VARCHAR.getName(), "255");
    specialDefaultLength.put(
        ComboField.class.getSimpleName() + "-" + JDBCType.VARCHAR.getName(), "30");
    specialDefaultLength.put(
        PictureField.class.getSimpleName() + "-" + JDBCType.NVARCHAR.getName(), "255");
    specialDefaultLength.put(
        ComboField.class.getSimpleName() + "-" + JDBCType.NVARCHAR.getName(), "30");

    typeDefaultLength.put(JDBCType.CHAR.getName(), "1");
    typeDefaultLength.put(JDBCType.VARCHAR.getName(), "50");
    typeDefaultLength.put(JDBCType.NVARCHAR.getName(), "50");
    typeDefaultLength.put(JDBCType.INTEGER.getName(), "20");
    typeDefaultLength.put(JDBCType.DECIMAL.getName(), "(23,10)");
    typeDefaultLength.put(JDBCType.BIGINT.getName(), "20");
  }

  /**
   * The lookup uses the field's runtime simple class name, so a subclass does not match its
   * parent's entry; for example a BasedataField of type NVARCHAR gives "36", a TextField of type
   * NVARCHAR gives "50", and a type in neither map gives "".
   */
  private static String getDefaultLength(Field<?> field) {
    String length = "";
    length = specialDefaultLength.get(
        field.getClass().getSimpleName() + "-" + getDBType(field.getFieldDBType()));
    if (length != null) {
      return length;
    }
    length = typeDefaultLength.get(getDBType(field.getFieldDBType()));
    if (length != null) {
      return length;
    }
    return "";
  }

  /**
   * Used for system columns that have no field; a type missing from the map, such as DATE, gives
   * "".
   */
  private static String getDefaultLength(String dbTypeName) {
    String length = typeDefaultLength.get(dbTypeName);
    if (length != null) {
      return length;
    }
    return "";
  }

}
