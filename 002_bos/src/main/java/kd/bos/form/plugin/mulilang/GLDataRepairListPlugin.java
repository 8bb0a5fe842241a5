/*
 * Shows a tree of business clouds and their apps, lists the entity forms under the chosen node in
 * an entry grid, and checks and repairs the database columns behind their multi-language text
 * fields flagged GL. Clicking a tree node fills the grid with form names and numbers. "scan" reads
 * each form's entity metadata, groups those fields by table, compares the main table's columns
 * with its "_L" table and counts blank values, then writes a message, a repair flag and a JSON map
 * of missing field keys into the row. "addfield" turns that JSON into ALTER TABLE statements and
 * rescans, while "repairdata" passes each flagged form's field keys to GLDataServiceHelper. Both
 * repair actions use the selected rows, or every row when none is selected, and skip rows the last
 * scan did not flag, so scan must run first.
 */
package kd.bos.form.plugin.mulilang;

import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlObject;
import kd.bos.db.SqlParameter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.AlterTableUtil;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.servicehelper.mulilang.GLDataServiceHelper;

/**
 * The plugin is its own tree click listener, registered in initialize, so treeNodeClick handles
 * both user clicks and the click that intiTree fires itself.
 */
public class GLDataRepairListPlugin extends AbstractFormPlugin implements TreeNodeClickListener {
    /**
     * ENTRYENTITY names both the grid control and the model's entry entity; NEEDREPAIRE and the
     * "lackfields" column are written only by scan and read by the two repair actions.
     */
    private static final String ENTRYENTITY = "entryentity";
    private static final String NEEDREPAIRE = "needrepaire";
    private static final String FORMNUMBER = "formnumber";

    public void initialize() {
        super.initialize();
        TreeView treeView = (TreeView)this.getControl("treeview");
        treeView.addTreeNodeClickListener(this);
    }

    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.intiTree();
    }

    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"validate"});
        this.addItemClickListeners(new String[]{"toolbarap"});
    }

    /**
     * Builds three levels: a root with id "-1", one node per cloud whose parent id is "-1", and
     * under each cloud its apps. It then calls treeNodeClick with node id "-1", so the grid opens
     * listing every entity the root filter matches before the user clicks anything.
     */
    private void intiTree() {
        TreeView treeView = (TreeView)this.getControl("treeview");
        TreeNode root = new TreeNode();
        root.setText("全部");
        root.setParentid("");
        root.setId("-1");
        root.setIsOpened(true);
        List<TreeNode> cloudNodes = this.getCloudNodes();
        Iterator cloudIterator = cloudNodes.iterator();

        while(cloudIterator.hasNext()) {
            TreeNode treeNode = (TreeNode)cloudIterator.next();
            List<TreeNode> groupNodes = this.getAppNodes(treeNode.getId());
            this.addChildNode(treeNode, groupNodes);
        }

        root.addChildren(cloudNodes);
        treeView.addNode(root);
        treeView.focusNode(root);
        TreeNodeEvent evt = new TreeNodeEvent(treeView, "", "-1");
        this.treeNodeClick(evt);
    }

    /**
     * Each app node's parent id is set to the cloud id, which is what addChildNode matches on to
     * attach it under that cloud.
     */
    private List<TreeNode> getAppNodes(String cloudId) {
        List<TreeNode> appNodes = new ArrayList();
        DynamicObjectCollection dynamicObjects = BizAppServiceHelp.getAllBizAppsByCloudID(cloudId);
        Iterator appIterator = dynamicObjects.iterator();

        while(appIterator.hasNext()) {
            DynamicObject dynamicObject = (DynamicObject)appIterator.next();
            TreeNode node = new TreeNode();
            String nodeId = dynamicObject.getString("id");
            node.setId(nodeId);
            node.setText(dynamicObject.getString("name"));
            node.setParentid(cloudId);
            appNodes.add(node);
        }

        return appNodes;
    }

    private List<TreeNode> getCloudNodes() {
        List<TreeNode> cloudNode = new ArrayList();
        DynamicObjectCollection dynamicObjects = BizCloudServiceHelp.getAllBizClouds();
        Iterator cloudIterator = dynamicObjects.iterator();

        while(cloudIterator.hasNext()) {
            DynamicObject dynamicObject = (DynamicObject)cloudIterator.next();
            TreeNode node = new TreeNode();
            node.setId(dynamicObject.getString("id"));
            node.setText(dynamicObject.getString("name"));
            node.setParentid("-1");
            cloudNode.add(node);
        }

        return cloudNode;
    }

    /**
     * Recursively attaches every node in childNodes whose parent id equals pnode's id, first
     * filling that child with its own matches from the same list, and returns pnode. For a cloud
     * with apps A and B, both carry the cloud id as parent and are added; the nested calls then
     * look for nodes whose parent is A or B.
     */
    private TreeNode addChildNode(TreeNode pnode, List<TreeNode> childNodes) {
        for(int i = 0; i < childNodes.size(); ++i) {
            TreeNode cnode = childNodes.get(i);
            String parentId = cnode.getParentid();
            if (pnode.getId().equals(parentId)) {
                pnode.addChild(this.addChildNode(cnode, childNodes));
            }
        }

        return pnode;
    }

    /**
     * Item keys other than these three only reach the base handler.
     */
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        switch(evt.getItemKey()){
            case "scan":
                this.scan();
                break;
            case "addfield":
                this.repairLackField();
                break;
            case "repairdata":
                this.repairData();
                break;
        }
    }

    /**
     * Returns the selected rows, or the whole entry collection when no row is selected, so a
     * repair with nothing selected runs over the full grid.
     */
    private DynamicObjectCollection getData() {
        EntryGrid grid = (EntryGrid)this.getControl(ENTRYENTITY);
        int[] rows = grid.getEntryState().getSelectedRows();
        DynamicObjectCollection col = new DynamicObjectCollection();
        if (rows.length > 0) {
            for(int row : rows) {
                DynamicObject obj = this.getModel().getEntryRowEntity(ENTRYENTITY, row);
                col.add(obj);
            }

            return col;
        } else {
            return this.getModel().getEntryEntity(ENTRYENTITY);
        }
    }

    /**
     * For each flagged row, resolves the form number to its entity metadata, flattens the
     * per-table lists from getMuliLangKey into one list of lowercased field keys, and passes
     * number and keys to GLDataServiceHelper.repairData. It does not rescan afterwards, so the
     * grid keeps the previous scan's messages.
     */
    private void repairData() {
        DynamicObjectCollection col = this.getData();
        Iterator rowIterator = col.iterator();

        while(rowIterator.hasNext()) {
            DynamicObject obj = (DynamicObject)rowIterator.next();
            if (obj.getBoolean(NEEDREPAIRE)) {
                String num = obj.getString(FORMNUMBER);
                String id = MetadataDao.getIdByNumber(num, MetaCategory.Entity);
                EntityMetadata meta = (EntityMetadata)MetadataDao.readMeta(id, MetaCategory.Entity);
                Map<String, List<String>> datas = this.getMuliLangKey(meta);
                List<String> muliLangFields = new ArrayList();
                Iterator listIterator = datas.values().iterator();

                while(listIterator.hasNext()) {
                    List<String> list = (List)listIterator.next();
                    muliLangFields.addAll(list);
                }

                GLDataServiceHelper.repairData(num, muliLangFields);
            }
        }

    }

    /**
     * The inner do-while skips rows whose needrepaire flag is false. Once the rows run out, scan
     * is called so the flags, messages and lackfields reflect the columns just added, and the
     * method returns.
     */
    private void repairLackField() {
        DynamicObjectCollection col = this.getData();
        Iterator rowIterator = col.iterator();

        while(true) {
            DynamicObject obj;
            do {
                if (!rowIterator.hasNext()) {
                    this.scan();
                    return;
                }

                obj = (DynamicObject)rowIterator.next();
            } while(!obj.getBoolean(NEEDREPAIRE));

            String num = obj.getString(FORMNUMBER);
            String id = MetadataDao.getIdByNumber(num, MetaCategory.Entity);
            EntityMetadata meta = (EntityMetadata)MetadataDao.readMeta(id, MetaCategory.Entity);
            // lackfields holds the JSON that scan wrote: a map from table name to the field keys
            // missing there. Each entry becomes one addField2Table call for that table.
            String lackFieldStr = obj.getString("lackfields");
            Map<String, List<String>> map = SerializationUtils.fromJsonString(lackFieldStr, Map.class);
            Iterator entryIterator = map.entrySet().iterator();

            while(entryIterator.hasNext()) {
                Entry<String, List<String>> data = (Entry)entryIterator.next();
                List<String> list = (List)data.getValue();
                this.addField2Table(data.getKey(), meta, list);
            }
        }
    }

    /**
     * Does nothing when the table is null or is not one of the GL tables getMuliLangField finds
     * for this metadata. A key whose field is absent or is not a GL multi-language text field is
     * skipped, because instanceof is false for null. Each statement runs separately on the
     * entity's own DB route.
     */
    private void addField2Table(String tableName, EntityMetadata meta, List<String> fieldKeys) {
        List<SqlObject> sqlList = new ArrayList();
        if (tableName == null || !this.getMuliLangField(meta).containsKey(tableName)) {
            return;
        }

        Iterator keyIterator = fieldKeys.iterator();

        while(keyIterator.hasNext()) {
            String fieldKey = (String)keyIterator.next();
            Field<?> field = meta.getFieldByKey(fieldKey);
            if (field instanceof MuliLangTextField && ((MuliLangTextField)field).isGL()) {
                SqlObject sqlObj = new SqlObject();
                // The statement has no placeholders, so an empty parameter array is passed.
                sqlObj.setParams(new SqlParameter[0]);
                String sql = String.format("ALTER TABLE %s ADD %s;", tableName, this.getFieldDesc((MuliLangTextField)field));
                sqlObj.setSql(sql);
                sqlList.add(sqlObj);
            }
        }

        if (!sqlList.isEmpty()) {
            Iterator sqlIterator = sqlList.iterator();

            while(sqlIterator.hasNext()) {
                SqlObject sql = (SqlObject)sqlIterator.next();
                DB.execute(DBRoute.of(meta.getDBRouteKey()), sql.getSql(), sql.getParams());
            }
        }

    }

    /**
     * For a field with column name fname and max length 100 this gives "fname NVARCHAR(100)
     * DEFAULT(' ') NOT NULL"; a length of zero or less falls back to 255. The single-space default
     * fills existing rows, and checkGLFieldColumn counts ' ' as empty, so the rescan after adding
     * a column reports those rows as holding empty values.
     */
    private String getFieldDesc(MuliLangTextField field) {
        return field.getMaxLength() > 0 ? String.format("%s NVARCHAR(%s) DEFAULT(' ') NOT NULL", field.getFieldName(), field.getMaxLength()) : String.format("%s NVARCHAR(255) DEFAULT(' ') NOT NULL", field.getFieldName());
    }

    /**
     * Queries bos_entityobject with the node's filter, clears the grid and fills form name and
     * number row by row. Other columns start from their defaults, so earlier scan results are
     * dropped, and the grid returns to page 1.
     */
    public void treeNodeClick(TreeNodeEvent evt) {
        ORM orm = ORM.create();
        String selectField = "number,name,id";
        String entityName = "bos_entityobject";
        QFilter filter = this.getModelFilter(evt.getNodeId().toString());
        QFilter[] filters = new QFilter[]{filter};
        DynamicObjectCollection doc = orm.query(entityName, selectField, filters);
        this.getModel().deleteEntryData(ENTRYENTITY);
        // Rows are created only when there are results; they are then addressed 0 to size-1 in
        // query order.
        if (doc.size() > 0) {
            this.getModel().batchCreateNewEntryRow(ENTRYENTITY, doc.size());
        }

        for(int i = 0; i < doc.size(); ++i) {
            DynamicObject doj = doc.get(i);
            this.getModel().setValue("formname", doj.get("name"), i);
            this.getModel().setValue(FORMNUMBER, doj.get("number"), i);
        }

        ((EntryGrid)this.getControl(ENTRYENTITY)).setPageIndex(1);
    }

    /**
     * Root id "-1" matches every entity with a non-null dentityid. An id found in
     * bos_devportal_bizcloud matches entities of any app in that cloud, and any other id is
     * treated as an app id. The existence check runs even for "-1", but the root branch is tested
     * first.
     */
    protected QFilter getModelFilter(String nodeId) {
        QFilter qFilter = null;
        ORM orm = ORM.create();
        boolean isCloud = orm.exists("bos_devportal_bizcloud", nodeId);
        if (nodeId.equals("-1")) {
            qFilter = new QFilter("dentityid", "is not null", "");
        } else if (isCloud) {
            Object[] units = this.getUnitIdsByCloudId(nodeId);
            qFilter = new QFilter("bizappid", "in", units);
        } else {
            qFilter = new QFilter("bizappid", "=", nodeId);
        }

        return qFilter;
    }

    /**
     * Returns the ids of apps whose bizcloud is the given id, as an Object[] for the "in" filter;
     * the array is empty when the cloud has no apps.
     */
    protected Object[] getUnitIdsByCloudId(String bizCloudId) {
        List<String> unitIds = new ArrayList(10);
        ORM orm = ORM.create();
        QFilter q = new QFilter("bizcloud", "=", bizCloudId);
        QFilter[] filters = new QFilter[]{q};
        String selectFields = "id";
        DynamicObjectCollection query = orm.query("bos_devportal_bizapp", selectFields, filters, "");

        for(int i = 0; i < query.size(); ++i) {
            DynamicObject dynamicObject = query.get(i);
            String bizAppId = dynamicObject.getString("id");
            unitIds.add(bizAppId);
        }

        return unitIds.toArray();
    }

    /**
     * Clears detailmsg and needrepaire on every row, then indexes rows by form number so results
     * can be written back; if two rows share a number, the later index wins. The numbers are
     * looked up in t_meta_entitydesign to get metadata ids.
     */
    private void scan() {
        DynamicObjectCollection cols = this.getModel().getEntryEntity(ENTRYENTITY);
        Map<String, Integer> gridDataMapping = new HashMap();
        List<SqlParameter> list = new ArrayList();
        Iterator resetIterator = cols.iterator();

        while(resetIterator.hasNext()) {
            DynamicObject dy = (DynamicObject)resetIterator.next();
            dy.set("detailmsg", "");
            dy.set("needrepaire", false);
        }

        int i = 0;
        Iterator rowIterator = cols.iterator();

        while(rowIterator.hasNext()) {
            DynamicObject obj = (DynamicObject)rowIterator.next();
            gridDataMapping.put(obj.getString(FORMNUMBER), i++);
            list.add(new SqlParameter("fnumber", Types.NVARCHAR, obj.getString(FORMNUMBER)));
        }

        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid from t_meta_entitydesign where", new Object[0]).appendIn("fnumber", list.toArray());
        // Collects every fid in result order. A number with no design record adds nothing, so its
        // row stays unflagged.
        List<String> ids = (List)DB.query(DBRoute.meta, sqlBuilder, (rs) -> {
            List<String> idList = new ArrayList(10);

            while(rs.next()) {
                idList.add(rs.getString("fid"));
            }

            return idList;
        });
        Iterator idIterator = ids.iterator();

        while(idIterator.hasNext()) {
            String id = (String)idIterator.next();
            EntityMetadata meta = (EntityMetadata)MetadataDao.readMeta(id, MetaCategory.Entity);
            Map<String, List<MuliLangTextField>> datas = this.getMuliLangField(meta);
            boolean needRepair = false;
            StringBuilder builder1 = new StringBuilder();
            Map<String, List<String>> lackFields = new HashMap();
            Iterator entryIterator = datas.entrySet().iterator();

            while(entryIterator.hasNext()) {
                Entry<String, List<MuliLangTextField>> data = (Entry)entryIterator.next();
                // A table is checked only when its name isn't blank and it has fields. Any failing
                // table flags the whole form, and the message builder and lackFields accumulate
                // across all of that form's tables.
                if (!StringUtils.isBlank(data.getKey()) && !((List)data.getValue()).isEmpty() && !this.checkGLFieldColumn(meta.getDBRouteKey(), data.getKey(), (List)data.getValue(), builder1, lackFields)) {
                    needRepair = true;
                }
            }

            if (needRepair) {
                // The row is found by meta.getKey() in the map that was keyed by form number. Rows
                // that pass keep the cleared message, and lackFields is stored as JSON for
                // repairLackField.
                this.getModel().setValue("detailmsg", builder1.toString(), gridDataMapping.get(meta.getKey()));
                this.getModel().setValue("needrepaire", true, gridDataMapping.get(meta.getKey()));
                this.getModel().setValue("lackfields", SerializationUtils.toJsonString(lackFields), gridDataMapping.get(meta.getKey()));
            }
        }

    }

    /**
     * Walks every entity of the metadata and groups the GL multi-language text fields that have a
     * non-blank column name by the table each field resolves to within that entity. For example,
     * two such fields on one table and one on another give two map entries.
     */
    private Map<String, List<MuliLangTextField>> getMuliLangField(EntityMetadata meta) {
        List<Entity<?, ?>> entitys = meta.getEntitys();
        Map<String, List<MuliLangTextField>> mapping = new HashMap();
        Iterator entityIterator = entitys.iterator();

        while(entityIterator.hasNext()) {
            Entity<?, ?> entity = (Entity)entityIterator.next();
            List<EntityItem<?>> items = entity.getItems();
            Iterator itemIterator = items.iterator();

            while(itemIterator.hasNext()) {
                EntityItem<?> item = (EntityItem)itemIterator.next();
                if (item instanceof MuliLangTextField && ((MuliLangTextField)item).isGL() && StringUtils.isNotBlank(((MuliLangTextField)item).getFieldName())) {
                    String tableName = meta.getFieldByKey(item.getKey()).getTableName(entity);
                    if (mapping.get(tableName) == null) {
                        List<MuliLangTextField> fields = new ArrayList();
                        fields.add((MuliLangTextField)item);
                        mapping.put(tableName, fields);
                    } else {
                        ((List)mapping.get(tableName)).add((MuliLangTextField)item);
                    }
                }
            }
        }

        return mapping;
    }

    /**
     * Uses the same selection and grouping as getMuliLangField, but stores each field's key in
     * lowercase, which is the form repairData passes on.
     */
    private Map<String, List<String>> getMuliLangKey(EntityMetadata meta) {
        List<Entity<?, ?>> entitys = meta.getEntitys();
        Map<String, List<String>> mapping = new HashMap();
        Iterator entityIterator = entitys.iterator();

        while(entityIterator.hasNext()) {
            Entity<?, ?> entity = (Entity)entityIterator.next();
            List<EntityItem<?>> items = entity.getItems();
            Iterator itemIterator = items.iterator();

            while(itemIterator.hasNext()) {
                EntityItem<?> item = (EntityItem)itemIterator.next();
                if (item instanceof MuliLangTextField && ((MuliLangTextField)item).isGL() && StringUtils.isNotBlank(((MuliLangTextField)item).getFieldName())) {
                    String tableName = meta.getFieldByKey(item.getKey()).getTableName(entity);
                    if (mapping.get(tableName) == null) {
                        List<String> fields = new ArrayList();
                        fields.add(((MuliLangTextField)item).getKey().toLowerCase());
                        mapping.put(tableName, fields);
                    } else {
                        ((List)mapping.get(tableName)).add(((MuliLangTextField)item).getKey().toLowerCase());
                    }
                }
            }
        }

        return mapping;
    }

    /**
     * fieldNames maps each lowercased column name to its field key, and both column lookups are
     * limited to those names. Removing through fieldL, which is a key-set view, also removes from
     * fieldLMapping.
     */
    private boolean checkGLFieldColumn(String dbRoute, String tableName, List<MuliLangTextField> fileds, StringBuilder error, Map<String, List<String>> lackFields) {
        String mulTable = tableName + "_L";
        Map<String, String> fieldNames = new HashMap(16);
        Iterator fieldIterator = fileds.iterator();

        while(fieldIterator.hasNext()) {
            MuliLangTextField field = (MuliLangTextField)fieldIterator.next();
            fieldNames.put(field.getFieldName().toLowerCase(), field.getKey());
        }

        Map<String, DbMetadataColumn> fieldMapping = this.getColumn(dbRoute, tableName, fieldNames.keySet());
        Map<String, DbMetadataColumn> fieldLMapping = this.getColumn(dbRoute, mulTable, fieldNames.keySet());
        Set<String> fieldL = fieldLMapping.keySet();
        Iterator keyIterator = fieldMapping.keySet().iterator();

        // columns left in fieldL exist in the _L table but are missing from the main table
        while(keyIterator.hasNext()) {
            String key = (String)keyIterator.next();
            fieldL.remove(key);
            fieldNames.remove(key);
        }

        // Example: fields A (column fa) and B (column fb), where the main table has fa and _L has
        // fa and fb. After the loop, fieldL is {fb} and fieldNames is {fb→B}, so the message lists
        // fb and lackFields gets table → [B]. lackFields takes every field missing from the main
        // table, including ones missing from _L too, but only when at least one of them exists in
        // _L.
        boolean result = true;
        if (fieldL.size() > 0) {
            error.append("主表多语言通用字段不存在: ").append(SerializationUtils.toJsonString(fieldL)).append("\r\n");
            lackFields.put(tableName, new ArrayList(fieldNames.values()));
            result = false;
        }

        // This second pass counts, for each column present in the main table, the rows where it is
        // null, '' or a single space. Any count above zero appends a message naming the column and
        // fails the check, but adds nothing to lackFields.
        keyIterator = fieldMapping.keySet().iterator();

        // The outer loop returns as soon as the inner loop ends, so it runs only once.
        while(true) {
            while(keyIterator.hasNext()) {
                String key = (String)keyIterator.next();
                int count = DB.query(DBRoute.of(dbRoute), String.format(" select count(1) as num from %s where %s is null or %s = '' or %s = ' ' ", tableName, key, key, key), (rs) -> {
                    int num = 0;

                    while(rs.next()) {
                        num = rs.getInt("num");
                    }

                    return num;
                });
                if (count > 0) {
                    error.append("主表多语言通用字段存在空值: ").append(key).append("\r\n");
                    result = false;
                }
            }

            return result;
        }
    }

    /**
     * Returns an empty map when the table doesn't exist or no names are given. Otherwise it
     * returns the schema columns whose lowercased name is in the set, keyed by that lowercased
     * name, so a missing "_L" table counts as having none of the columns.
     */
    private Map<String, DbMetadataColumn> getColumn(String dbRoute, String tableName, Set<String> fileds) {
        Map<String, DbMetadataColumn> result = new HashMap();
        if (!DB.exitsTable(DBRoute.of(dbRoute), tableName)) {
            return result;
        } else {
            DbMetadataTable tb = AlterTableUtil.getTableSchema(dbRoute, tableName);
            if (fileds != null && !fileds.isEmpty()) {
                Iterator columnIterator = tb.getColumns().iterator();

                while(columnIterator.hasNext()) {
                    DbMetadataColumn column = (DbMetadataColumn)columnIterator.next();
                    if (fileds.contains(column.getName().toLowerCase())) {
                        result.put(column.getName().toLowerCase(), column);
                    }
                }

                return result;
            } else {
                return result;
            }
        }
    }
}
