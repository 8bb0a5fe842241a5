/*
 * Stores groups in two database tables: a main table keyed by integer FID that holds the number
 * and parent id, and a companion table with an "_L" suffix that holds a name and description for
 * each locale. Static helpers create and probe these tables. They read zh_CN rows into maps keyed
 * "fid", "fname", "fnumber", "fdescription" and "fparentid", and they insert or update one group
 * across both tables. Those maps feed getTableColumnValue, getTreeNode and keywordTree, which
 * build a TreeNode hierarchy under a synthetic node with id "0". Instance methods go through the
 * ORM on a GroupProp's entities: deleteFormGroup refuses groups that have child groups or
 * referencing records and deletes the rest, and treeNodeUpdate moves a node to a new parent.
 */
package kd.bos.basedata.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * description: 分组增删改封装的查询方法
 */

public class BasedataGroupManager {
    /**
     * Template that wraps a SQLException message in the KDException thrown by the result-set
     * handlers below.
     */
    private static String ERROR = "Error:%s";
    /**
     * Map keys written by getTableData and read by getTableColumnValue, getTreeNode and
     * keywordTree, so they must stay identical on both sides.
     */
    private static final String FNAME = "fname";
    private static final String FNUMBER = "fnumber";

    private static final String FPARENTID = "fparentid";
    /**
     * Resource project name that ResManager.loadKDString uses to look up the localized messages in
     * this class.
     */
    private static final String PROJECTNAME = "bos-business-dao";


    /**
     * 加载分组信息
     *
     * @param pk
     * @param dt
     */
    public static void getGroupInfo(String pk, DynamicObjectType dt) {
        // Loads the entity with the single primary key pk and type dt through BusinessDataReader's
        // cache path; the method itself returns nothing to the caller.
        BusinessDataReader.loadFromCache(new String[]{pk}, dt);
    }


    /**
     * 保存信息到分组表
     *
     * @param dataEntities
     */
    public static void save(DynamicObject[] dataEntities) {
        // Saves every given entity in one BusinessDataWriter.save call, with null as the first
        // argument.
        BusinessDataWriter.save(null, dataEntities);
    }


    /**
     * 创建分组表
     *
     * @param groupTableName
     * @param dbRouteKey
     * @return
     */
    public static boolean createGroupTable(String groupTableName, String dbRouteKey) {

        // The name is pasted straight into SQL text, so it must be non-blank, at most 30
        // characters and made only of Java identifier characters; "T_GROUP" passes, while
        // "T-GROUP" or "T GROUP" throws.
        if (StringUtils.isBlank(groupTableName) || groupTableName.length() > 30 || !isJavaIdentifier(groupTableName)) {
            throw new KDException(BosErrorCode.variableNotValid, "groupTableName:", groupTableName);
        }
        if (StringUtils.isBlank(groupTableName)) {
            return false;
        }
        DBRoute dbRoute = new DBRoute(dbRouteKey);
        // The KSQL_USERTABLES existence check on the upper-cased name makes this idempotent: a
        // second call leaves an existing table alone. FPARENTID defaults to 0, which the tree code
        // treats as the top level.
        String sql = String.format("IF NOT EXISTS(SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s') create table %s "
                + "(FID\tINT NOT NULL, FNUMBER\tnvarchar(50) NOT NULL,\tFPARENTID\tint default 0,\tFFULLNUMBER\tnvarchar(300),\tFLEVEL\tint, FISLEAF\tCHAR(1) )",
                groupTableName.toUpperCase(), groupTableName.toUpperCase());

        DB.execute(dbRoute, sql, null);
        // The locale table joins back to the main table on FID and holds one row per FLOCALEID.
        // Only this second statement's result is returned to the caller.
        String langSql = String.format("IF NOT EXISTS(SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s') create table %s "
                + "(FPKID\tvarchar(36) NOT NULL,\tFID\tint NOT NULL, FLOCALEID\tvarchar(10) NOT NULL,\tFNAME\tnvarchar(80),\tFFULLNAME\tnvarchar(500),\tFDESCRIPTION\tnvarchar(300))",
                groupTableName.toUpperCase() + "_L", groupTableName.toUpperCase() + "_L");
        return DB.execute(dbRoute, langSql, null);
    }



    /**
     * 判断分组表是否存在
     *
     * @param groupTableName
     * @param dbRouteKey
     * @return
     */
    public static boolean existsGroupTable(String groupTableName, String dbRouteKey) {
        if (StringUtils.isBlank(groupTableName) || groupTableName.length() > 30 || !isJavaIdentifier(groupTableName)) {
            throw new KDException(BosErrorCode.variableNotValid, "groupTableName:", groupTableName);
        }
        String sql = String.format("SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s'", groupTableName.toUpperCase());
        SqlParameter[] sqlParas = new SqlParameter[0];
        // Yields the first column of the first row when it is non-zero, and 0 when there is no
        // row, so a missing table maps to 0.
        kd.bos.db.ResultSetHandler<Object> callBackHanlder = new kd.bos.db.ResultSetHandler<Object>() {
            public Object handle(ResultSet rs) throws KDException {
                int iRet = 0;
                try {
                    if (rs.next() && rs.getInt(1) != 0) {
                        iRet = rs.getInt(1);
                    }
                } catch (SQLException e) {
                    throw new KDException(e, BosErrorCode.sQL, String.format(ERROR, e.getMessage()));
                }
                return iRet;
            }
        };
        DBRoute dbRoute = new DBRoute(dbRouteKey);
        int ret = (Integer) DB.query(dbRoute, sql, sqlParas, callBackHanlder);

        if (StringUtils.isBlank(ret)) {
            ret = 0;
        }
        // Only a value of exactly 1 counts as the table existing.
        return 1 == ret;
    }


    /**
     * 查询分组表did，fname,fnumber等列数据
     *
     * @param tableName
     * @return
     */
    public static List<Map<String, Object>> getTableData(String tableName) {
        SqlParameter[] params = new SqlParameter[0];
        if (StringUtils.isBlank(tableName) || tableName.length() > 30 || !isJavaIdentifier(tableName)) {
            throw new KDException(BosErrorCode.variableNotValid, "tableName:", tableName);
        }
        // The inner join keeps only groups that have a zh_CN row in the "_L" table, so a group
        // without one is left out. Every column is read as a string, so fid and fparentid come
        // back as text such as "12".
        String sql = "select b.FID, a.FNAME, b.FNUMBER,a.FDESCRIPTION,b.FPARENTID from "
                + tableName.toUpperCase() + "_L a inner join " + tableName.toUpperCase()
                + " b on a.FID = b.FID and a.FLOCALEID='zh_CN'";
        try {
            ResultSetHandler<Object> callBackHanlder = new ResultSetHandler<Object>() {
                public List<Map<String, Object>> handle(ResultSet rs) throws KDException {
                    List<Map<String, Object>> list = new ArrayList<>();
                    try {
                        while (rs.next()) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("fid", rs.getString(1));
                            map.put(FNAME, rs.getString(2));
                            map.put(FNUMBER, rs.getString(3));
                            map.put("fdescription", rs.getString(4));
                            map.put(FPARENTID, rs.getString(5));
                            list.add(map);
                        }
                        return list;
                    } catch (SQLException e) {
                        throw new KDException(e, BosErrorCode.sQL, String.format(ERROR, e.getMessage()));
                    }
                }
            };
            return (List<Map<String, Object>>) DB.query(DBRoute.basedata, sql, params, callBackHanlder);
        } catch (Exception e) {
            String msg = String.format("error:%s;  sql:%s", e.getMessage(), sql);
            throw new KDException(e, BosErrorCode.sQL, msg);
        }
    }



    /**
     * 获取分组表单条信息
     *
     * @param list
     * @param fid
     * @return
     */
    public static Map<String, Object> getTableColumnValue(List<Map<String, Object>> list, String fid) {
        // Returns a new map. With no matching row the map is empty; if several rows share the fid,
        // later rows overwrite keys from earlier ones. fid must be non-null whenever the list has
        // entries.
        Map<String, Object> map = new HashMap<>();
        if (list == null || list.size() < 1) {
            return map;
        }
        for (Map<String, Object> para : list) {
            if (fid.equals(para.get("fid"))) {
                map.putAll(para);
            }
        }
        return map;
    }


    /**
     * 组装树节点
     *
     * @param list
     * @return
     */
    public static TreeNode getTreeNode(List<Map<String, Object>> list) {
        // Nodes are indexed by id so that the second pass can find each parent. The synthetic
        // "All" node has id "0" and parent "", so rows whose parent is "0" hang under it.
        Map<String, TreeNode> nodeList = new HashMap<>(16);
        TreeNode root = null;
        TreeNode parentNode = new TreeNode();
        parentNode.setParentid("");
        //全部
        parentNode.setText(ResManager.loadKDString("全部", "BasedataGroupManager_0", PROJECTNAME));
        parentNode.setId("0");
        if (list == null || list.size() < 1) {
            // With no rows, the bare "All" node is returned as the whole tree.
            return parentNode;
        }
        nodeList.put(parentNode.getId(), parentNode);
        for (Map<String, Object> dataRecord : list) {
            TreeNode node = new TreeNode();
            node.setId((String) dataRecord.get("fid"));
            // Node text combines name and number, e.g. name "Sales" and number "01" give
            // "Sales(01)".
            node.setText((String) dataRecord.get(FNAME) + "(" + (String) dataRecord.get(FNUMBER) + ")");
            node.setParentid((String) dataRecord.get(FPARENTID));
            nodeList.put(node.getId(), node);
        }
        Set entrySet = nodeList.entrySet();
        for (Iterator it = entrySet.iterator(); it.hasNext(); ) {
            Map.Entry<String, TreeNode> entry = (Map.Entry<String, TreeNode>) it.next();
            TreeNode node = entry.getValue();

            // Each node with a non-empty parent id is attached to the node indexed under that id,
            // so that parent must be in the map. Nodes with a null or empty parent id are taken as
            // the root, and the synthetic node qualifies. For example, rows {fid "5", parent "0"}
            // and {fid "7", parent "5"} give All → 5 → 7.
            if (node.getParentid() != null && !node.getParentid().equals("")) {
                TreeNode parent = nodeList.get(node.getParentid());
                parent.addChild(node);
            } else {
                root = node;
            }
        }
        return root;
    }


    /**
     * 关键字树查询
     *
     * @param formList
     * @param listId
     * @return
     */
    public static TreeNode keywordTree(List<Map<String, Object>> formList, List<String> listId) {
        // Rebuilds a tree that holds only the matching ids plus every ancestor up the parent
        // chain, so each match keeps its path to the top. Each id in listId must be present in
        // formList. An empty listId returns null.
        Map<String, Map<String, Object>> mapNode = new HashMap<>(16);
        Map<String, Map<String, Object>> resultMap = new HashMap<>(16);
        TreeNode root = null;
        //全部数据格式化
        if (!listId.isEmpty()) {
            for (Map<String, Object> map : formList) {
                mapNode.put((String) map.get("fid"), map);
            }
            for (String listedId : listId) {
                resultMap.put(listedId, mapNode.get(listedId));
                // The parent-chain walk stops at the first parent id that is not in the index,
                // such as "0". The loop is capped at formList.size() steps, so parent ids that
                // form a cycle cannot loop forever. For example, a match "7" with 7→5→0 adds 7 and
                // then 5.
                String parentid = mapNode.get(listedId).get(FPARENTID).toString();
                for (int i = 0; i < formList.size() && mapNode.get(parentid) != null; i++) {
                    resultMap.put(parentid, mapNode.get(parentid));
                    parentid = mapNode.get(parentid).get(FPARENTID).toString();
                }
            }
            List<Map<String, Object>> resultList = new ArrayList<>(16);
            // resultMap is keyed by id, so an ancestor shared by several matches appears only once
            // in the rebuilt list.
            for (Map<String, Object> map : resultMap.values()) {
                resultList.add(map);
            }
            root = getTreeNode(resultList);
            return root;
        }
        return root;

    }


    /**
     * 分组信息更新
     *
     * @param colunmMap
     * @param dbRouteKey
     * @return
     */
    public static Boolean saveGroup(Map<String, Object> colunmMap, String dbRouteKey) {
        // colunmMap must hold fparentid as a numeric string plus fnumber, fname, fdescription and
        // tableName. A missing key throws NullPointerException, and a non-numeric parent throws
        // NumberFormatException. tableName is upper-cased before it is checked.
        int fparentid = Integer.parseInt((String) colunmMap.get(FPARENTID));
        String fnumber = colunmMap.get(FNUMBER).toString();
        String fname = colunmMap.get(FNAME).toString();
        String fdescription = colunmMap.get("fdescription").toString();
        String tableName = colunmMap.get("tableName").toString().toUpperCase();
        if (StringUtils.isBlank(tableName) || tableName.length() > 30 || !isJavaIdentifier(tableName)) {
            throw new KDException(BosErrorCode.variableNotValid, "tableName:", tableName);
        }
        String update = "";
        String update_l = "";
        Object[] updateLParams;
        DBRoute dbRoute = new DBRoute(dbRouteKey);
        Object fid = colunmMap.get("fid");
        // A missing or empty fid means a new group and takes the insert path; otherwise the
        // existing row is updated.
        if (fid == null || fid.toString().isEmpty()) {
            // The new FID is computed inside the insert as the current maximum plus 1, so the
            // first row in an empty table gets 1.
            update = String.format("insert into %s (FID, FPARENTID, FNUMBER) select COALESCE(MAX(FID), 0) + 1, ?, ? from %s",
                    tableName, tableName);
            // If the main-table statement fails, false is returned before the locale table is
            // touched.
            if (DB.execute(dbRoute, update, new Object[]{fparentid, fnumber}) == false) {
                return false;
            }
            Object[] params = new Object[]{fparentid, fnumber};
            // Reads the new id back by parent and number; if several rows share that pair, the
            // first row returned is used.
            String sql = "select FID from " + tableName + " where FPARENTID = ? and FNUMBER = ?";
            List<Map<String, Object>> formList = null;
            try {
                ResultSetHandler<Object> callBackHanlder = new ResultSetHandler<Object>() {
                    public List<Map<String, Object>> handle(ResultSet rs) throws KDException {
                        List<Map<String, Object>> list = new ArrayList<>();
                        try {
                            while (rs.next()) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("fid", rs.getString(1));
                                list.add(map);
                            }
                            return list;
                        } catch (SQLException e) {
                            throw new KDException(e, BosErrorCode.sQL, String.format(ERROR, e.getMessage()));
                        }
                    }
                };
                formList = (List<Map<String, Object>>) DB.query(dbRoute, sql, params, callBackHanlder);
            } catch (Exception e) {
                String msg = String.format("error:%s;  sql:%s", e.getMessage(), sql);
                throw new KDException(e, BosErrorCode.sQL, msg);
            }
            update_l = String.format("insert into %s (FPKID, FID, FLOCALEID, FNAME, FDESCRIPTION) values(?, ?, ?, ?, ?);",
                    tableName + "_L");
            // The same new id goes in twice: as a string into FPKID and parsed to an int into FID.
            // The locale is always zh_CN.
            updateLParams = new Object[]{formList.get(0).get("fid"), Integer.parseInt((String) formList.get(0).get("fid")),
                    "zh_CN", fname, fdescription};
        } else {
            // On the update path fid is cast to String, so callers must pass it as text, e.g.
            // "12".
            int id = Integer.parseInt((String) fid);
            update = String.format("update %s set(FPARENTID, FNUMBER) = (?, ?) where FID = ?;", tableName);
            if (DB.execute(dbRoute, update, new Object[]{fparentid, fnumber, id}) == false) {
                return false;
            }
            update_l = String.format("update %s set(FNAME, FDESCRIPTION) = (?, ?) where FID = ? and FLOCALEID = ?;",
                    tableName + "_L");
            updateLParams = new Object[]{fname, fdescription, id, "zh_CN"};

        }
        // The overall result is that of the locale-table statement.
        return DB.execute(dbRoute, update_l, updateLParams);
    }



    /**
     * Checks every character with Character.isJavaIdentifierPart. A leading digit is therefore
     * accepted ("1ABC" is true), but spaces, quotes, hyphens and semicolons are refused. Null or
     * empty input gives false.
     */
    private static boolean isJavaIdentifier(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }

        for (int i = 0; i < s.length(); i++) {
            if (!Character.isJavaIdentifierPart(s.charAt(i))) {
                return false;
            }
        }

        return true;
    }


    /**
     * Converts ids in place to the primary-key type, so the caller's array is changed. Every id
     * starts as a success. Ids with child groups or referencing records are then removed from
     * pkIdList with an error, and only the remaining ids are deleted.
     */
    public IOperationResult deleteFormGroup(Object[] ids, GroupProp prop) {
        OperationResult result = new OperationResult();

        for (int i = 0; i < ids.length; i++) {
            Class<?> type = prop.getDynamicComplexPropertyType().getPrimaryKey().getPropertyType();
            // ConvertUtils turns, for example, the string "12" into a Long when the key property
            // is a Long, so that the filters and later equality checks match.
            if (ids[i].getClass() != type) {
                ids[i] = ConvertUtils.convert(ids[i], type);
            }
        }
        List<Object> pkIdList = new ArrayList<>(ids.length);
        Collections.addAll(pkIdList, ids);

        result.setSuccessPkIds(pkIdList);

        ORM orm = ORM.create();

        // 分组查询
        String group = prop.getName();
        // Key and display property names of the group type. They are read directly on group
        // records and, joined with a prefix, through the parent or group reference.
        String id = prop.getComplexType().getPrimaryKey().getName();
        String name = prop.getDisplayProp();

        String groupId = group + "." + id;
        String groupName = group + "." + name;

        // 是否存在父子主数据
        List<IDataEntityProperty> colls = prop.getEntityType().getProperties();

        // 找到父主数据属性loop开始
        Here:
        for (IDataEntityProperty pro : colls) {
            // Only the first parent-reference property is examined; the labeled break ends the
            // scan once it has been handled.
            if (pro instanceof ParentBasedataProp) {
                String parent = pro.getName();
                String parentId = parent + "." + id;
                String parentName = parent + "." + name;
                // Finds records whose parent is among the ids, which are children. Each child adds
                // one error to its parent's id, so a group with three children gets three errors.
                QFilter parentFilter = new QFilter(parent, "in", ids);
                QFilter[] parentFilters = new QFilter[]{parentFilter};
                StringBuilder stringBuilder = new StringBuilder();
                String fields = stringBuilder.append(id).append(',').append(name).append(',').
                        append(parentId).append(',').append(parentName).toString();
                DynamicObjectCollection doc = orm.query(prop.getBaseEntityId(), fields, parentFilters);
                for (DynamicObject dataObject : doc) {
                    Object childNodeText = dataObject.get(name);
                    Object currentNodeId = ((DynamicObject) dataObject.get(parent)).get(id);
                    Object currentNodeText = ((DynamicObject) dataObject.get(parent)).get(name);
                    String message = String.format(ResManager.loadKDString("该分组下具有子分组%s，不允许删除！", "BasedataGroupManager_1", PROJECTNAME), childNodeText);
                    OperateErrorInfo info = new OperateErrorInfo("error_001", ErrorLevel.Error, currentNodeId);
                    info.setPkValue(currentNodeId);
                    info.setTitle(currentNodeText == null ? "" : currentNodeText.toString());
                    info.setMessage(message);
                    // Removal uses equals, so the parent's id must have the same type as the
                    // converted ids; Long 5 does not remove Integer 5.
                    pkIdList.remove(currentNodeId);
                    result.addErrorInfo(info);
                }
                break Here;
            }
        }
        // 找到父主数据属性loop结束

        // 查询指定分组下是否引用数据
        QFilter groupFilter = new QFilter(group, "in", ids);
        QFilter[] groupFilters = new QFilter[]{groupFilter};
        StringBuilder stringBuilder = new StringBuilder();
        String fields = stringBuilder.append(id).append(',').append(groupId).append(',').append(groupName).toString();
        DynamicObjectCollection doc = orm.query(prop.getParent().getName(), fields, groupFilters);
        for (DynamicObject dataObject : doc) {
            Object nodeId = dataObject.get(groupId);
            Object nodeText = dataObject.get(groupName);
            String message = String.format(ResManager.loadKDString("%s下已有明细数据，不允许删除！", "BasedataGroupManager_2", PROJECTNAME), nodeText);
            OperateErrorInfo info = new OperateErrorInfo("error_001", ErrorLevel.Error, nodeId);
            info.setPkValue(nodeId);
            info.setTitle(nodeText == null ? "" : nodeText.toString());
            info.setMessage(message);
            pkIdList.remove(nodeId);
            result.addErrorInfo(info);
        }

        // 删除各节点
        if (pkIdList != null && !pkIdList.isEmpty()) {
            groupFilter = new QFilter(id, "in", pkIdList.toArray());
            groupFilters = new QFilter[]{groupFilter};

            doc = orm.query(prop.getBaseEntityId(), id + "," + name, groupFilters);


            orm.delete(prop.getBaseEntityId(), groupFilters);
        }

        return result;
    }

    /**
     * Loads the records whose "id" matches the converted currentId and sets each one's "parent" to
     * newParentId as given, without conversion. It reports true when the ORM update affects at
     * least one record.
     */
    public boolean treeNodeUpdate(Object currentId, Object newParentId, GroupProp prop) {
        Class<?> type = prop.getDynamicComplexPropertyType().getPrimaryKey().getPropertyType();
        Object id = currentId;
        if (currentId != type) {
            id = ConvertUtils.convert(currentId, type);
        }
        ORM orm = ORM.create();
        QFilter f = new QFilter("id", "=", id);
        QFilter[] q = new QFilter[]{f};
        // 获取原单据信息
        DynamicObjectCollection obj = orm.query(prop.getBaseEntityId(), q);
        for (DynamicObject dynamicObject : obj) {
            dynamicObject.set("parent", newParentId);
        }
        return orm.update(obj) > 0;
    }


}
