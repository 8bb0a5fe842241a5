/*
 * Shows two audit log records of one business object side by side in a tree entry grid and marks
 * each logged field as the same or different. The user can drill down from bill fields into entry
 * rows, then their fields, then sub-entry rows, then the fields of those rows. afterBindData loads
 * the two records, caches the entity number and both raw modify-content JSON strings in the page
 * cache, and fills the bill level. Row clicks move one level down and store the clicked path as
 * "key" and its label as "name" in that cache. The breadcrumb labels call the set* methods to
 * rebuild a higher level from the cached JSON, and the issame checkbox either filters the grid
 * through change() or rebuilds the current level. Every level is built the same way: empty the
 * grid, create one row per collected key, fill the labels and, for field rows, the values, and set
 * the status; entryGridBindData then colours the status cells.
 */
package kd.bos.form.plugin.aduitlog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateFormatUtils;
import kd.bos.service.KDDateUtils;

/**
 * 日志比较
 */
public class AduitLogDataCompasisonPlugin extends AbstractFormPlugin implements RowClickEventListener, EntryGridBindDataListener {

    /**
     * 表单传递的selectRows参数
     */
    private static final String SELECTROWS = "selectRows";

    /**
     * 表单传递的primaryKeyValue参数
     */
    private static final String PRIMARYKEYVALUE = "primaryKeyValue";

    /**
     * treeentryentity动态字段
     */
    private static final String TREEENTRYENTITY = "treeentryentity";

    /**
     * 日志表
     */
    private static final String BOS_ADUIT_LOG_VIEW = "bos_aduit_log_view";

    /**
     * modifycontent
     */
    private static final String MODIFYCONTENT_TAG = "modifycontent_tag";

    /**
     * 日志关联的主单据
     */
    private static final String BIZOBJ = "bizobj";

    /**
     * 字段中的属性：字段名称 c
     */
    private static final String PATH_KEY = "c";

    /**
     * 字段中的属性 k
     */
    private static final String KIND_KEY = "k";

    /**
     * 字段中的属性 f
     */
    private static final String FLAG_KEY = "f";

    /**
     * 字段中的属性：操作值 n
     */
    private static final String VALUE_KEY = "n";

    /**
     * 点
     */
    private static final String POINT = ".";

    /**
     * >
     */
    private static final String NEXT_MARK = ">";

    /**
     * ：
     */
    private static final String COLON = "：";

    /**
     * 一级
     */
    private static final String LEVEL_1 = "l1";

    /**
     * 二级
     */
    private static final String LEVEL_2 = "l2";

    /**
     * 三级
     */
    private static final String LEVEL_3 = "l3";

    /**
     * 四级
     */
    private static final String LEVEL_4 = "l4";

    /**
     * 单据
     */
    private static final String BILL = "bill";

    /**
     * 分录
     */
    private static final String ENTRYENTITY = "entryentity";

    /**
     * 子分录
     */
    private static final String SUBENTRYENTITY = "subentryentity";

    /**
     * 单据行
     */
    private static final String ENTRYENTITYLINE = "entryentityline";

    /**
     * 子单据行
     */
    private static final String SUBENTRYENTITYLINE = "subentryentityline";

    /**
     * 左值
     */
    private static final String BEFORE = "before";

    /**
     * 右值
     */
    private static final String AFTER = "after";

    /**
     * 文本
     */
    private static final String TEXT = "text";

    /**
     * 唯一标识
     */
    private static final String KEY = "key";

    /**
     * 显示相同
     */
    private static final String ISSAME = "issame";

    /**
     * BV
     */
    private static final String BV = "bv";

    /**
     * AV
     */
    private static final String AV = "av";

    /**
     * 状态
     */
    private static final String STATUS = "status";

    /**
     * 修改内容
     */
    private static final String BEFOREMODIFYCONTENT = "beforeModifyContent";

    /**
     * 修改内容
     */
    private static final String AFTERMODIFYCONTENT = "afterModifyContent";

    /**
     * 不同
     */
    private static final String DIF_TEXT = ResManager.loadKDString("● 不同", "AduitLogDataCompasisonPlugin_1", "bos-form-business");

    /**
     * 相同
     */
    private static final String SAME_TEXT = ResManager.loadKDString("● 相同", "AduitLogDataCompasisonPlugin_0", "bos-form-business");

    /**
     * 下一个
     */
    private final static String KEY_NEXT = "next";

    /**
     * Runs after the form binds its data and builds the bill level. The "selectRows" custom
     * parameter must hold ids of audit log records. Only the first two records after reversing the
     * query result are used, so at least two must be found. With exactly two, reversal swaps them:
     * the record returned second becomes the left "before" side and the first becomes the right
     * "after" side. Both JSON strings are parsed here for the bill rows and also stored in the
     * page cache, because every later level is rebuilt by parsing those cached strings again.
     */
    @Override
    public void afterBindData(EventObject e) {

        // 初始化界面控件可见/不可见
        getView().setVisible(false, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, ENTRYENTITY, SUBENTRYENTITY, ENTRYENTITYLINE, SUBENTRYENTITYLINE);

        //获取对象的grid控件
        TreeEntryGrid treeEntryGrid = (TreeEntryGrid) getControl(TREEENTRYENTITY);

        // 查询日志列表的主键
        List<Object> selectRowsList = (List<Object>) getView().getFormShowParameter().getCustomParam(SELECTROWS);

        // 日志实体
        ORM orm = ORM.create();
        // Queries the log view for every selected id. The order of the result comes from the query
        // itself, and reversing it decides which record fills the "b" (before) column and which
        // fills the "a" (after) column.
        List<DynamicObject> list = orm.query(BOS_ADUIT_LOG_VIEW, new QFilter[]{new QFilter("id", "in", selectRowsList)});
        Collections.reverse(list);

        // 左值
        DynamicObject before = list.get(0);
        // Only the left record's bizobj is read, both for the number and, further down, for the
        // BILL label. The value of its number property is cached as entityId so entryRowClick can
        // later load the entity metadata and check whether a clicked bill-level key is an entry
        // property.
        DynamicObject bizobj = (DynamicObject) before.get(BIZOBJ);
        String entityId = bizobj.getString(((BasedataEntityType) bizobj.getDataEntityType()).getNumberProperty());
        getPageCache().put("entityId", entityId);// 单据标识
        // Column headers "b" and "a" show each record's operation time. The Timestamp is turned
        // into a Date and formatted with the platform date-time format for the current user's time
        // zone.
        DateFormat df = KDDateFormatUtils.getDateTimeFormat(KDDateUtils.getUserTimeZone());
        treeEntryGrid.setColumnProperty("b", "header", new LocaleString(df.format(new Date(((Timestamp) before.get("optime")).getTime()))));

        // 右值
        DynamicObject after = list.get(1);
        treeEntryGrid.setColumnProperty("a", "header", new LocaleString(df.format(new Date(((Timestamp) after.get("optime")).getTime()))));

        // 设置单据标签
        Map<String, Object> name = new HashMap<>();
        // The BILL breadcrumb label shows the localized name of the business object referenced by
        // the left record.
        name.put(TEXT, before.getDynamicObject(BIZOBJ).getLocaleString("name"));
        getView().updateControlMetadata(BILL, name);

        // 获取modifycontent左右值内容
        LinkedHashMap<String, Object> beforeModifyContentMap = JSON.parseObject(before.getString(MODIFYCONTENT_TAG), new TypeReference<LinkedHashMap<String, Object>>() {
        });
        // Both strings are parsed with fastjson into LinkedHashMaps through a TypeReference, so
        // the key order of the log JSON is kept, and that order becomes the row order of the grid.
        // The code treats each top-level value in one of two ways: as a list (an entry, one map
        // per entry row), or as a map read for its "c" label and its "n" value.
        LinkedHashMap<String, Object> afterModifyContentMap = JSON.parseObject(after.getString(MODIFYCONTENT_TAG), new TypeReference<LinkedHashMap<String, Object>>() {
        });
        // 将左值与右值的modifycontent值存放到缓存中
        getPageCache().put(BEFOREMODIFYCONTENT, before.getString(MODIFYCONTENT_TAG));
        // Nothing else in this class writes these two cache entries. They are the only data source
        // for every deeper level, for the breadcrumb rebuilds and for restoring rows after the
        // issame filter is removed.
        getPageCache().put(AFTERMODIFYCONTENT, after.getString(MODIFYCONTENT_TAG));
        //存放非list类型的值
        Set<String> keySet = new LinkedHashSet<>();
        //存放list类型的key
        Set<String> containsEntryEntitykeySet = new LinkedHashSet<>();
        // Keys are gathered from the left map first and then from the right. The "c", "k" and "f"
        // keys are skipped because they describe the map itself, not a field. Plain fields go to
        // keySet and list-valued keys to containsEntryEntitykeySet, so a field present in only one
        // record still gets a row.
        Set<Map.Entry<String, Object>> beforeModifyContentEntrySet = beforeModifyContentMap.entrySet();
        Set<Map.Entry<String, Object>> afterModifyContentEntrySet = afterModifyContentMap.entrySet();
        Iterator<Map.Entry<String, Object>> beforeIt = beforeModifyContentEntrySet.iterator();
        Iterator<Map.Entry<String, Object>> afterIt = afterModifyContentEntrySet.iterator();
        while (beforeIt.hasNext()) {
            Map.Entry<String, Object> next = beforeIt.next();
            String key = next.getKey();
            Object v = next.getValue();
            if (!PATH_KEY.equals(key) && !KIND_KEY.equals(key) && !FLAG_KEY.equals(key)) {
                if (v instanceof List<?>) { // 判断值类型为List
                    containsEntryEntitykeySet.add(key);
                } else {
                    keySet.add(key);
                }
            }
        }
        // A key already seen on the left keeps its first position, since a LinkedHashSet ignores
        // duplicates. Keys found only on the right are appended after the left's keys of the same
        // kind.
        while (afterIt.hasNext()) {
            Map.Entry<String, Object> next = afterIt.next();
            String key = next.getKey();
            Object v = next.getValue();
            if (!PATH_KEY.equals(key) && !KIND_KEY.equals(key) && !FLAG_KEY.equals(key)) {
                if (v instanceof List<?>) { // 判断值类型为List
                    containsEntryEntitykeySet.add(key);
                } else {
                    keySet.add(key);
                }
            }
        }
        // Appending the list keys places every entry after all plain fields. A key that is plain
        // in one record and a list in the other stays at its plain-field position, because addAll
        // does not move existing elements. Example: left keys name and items (a list), right keys
        // name, memo and items, give rows name, memo, items.
        keySet.addAll(containsEntryEntitykeySet);
        getModel().deleteEntryData(TREEENTRYENTITY);
        // The grid is emptied and then given exactly one new row per key, so row i of the entry
        // collection pairs with element i of keySet in the loop below.
        getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());

        // 遍历key，设置每行的key
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        for (int i = 0; i < keySet.size(); i++) {
            DynamicObject target = entryEntity.get(i);
            // keySet is not changed inside the loop, so each toArray call returns the same order
            // and index i always names the same key. A key missing from one map yields null there,
            // which leaves that side's label and value unset.
            target.set(KEY, keySet.toArray()[i]);
            Object beforeValue = beforeModifyContentMap.get(keySet.toArray()[i]);
            Object afterValue = afterModifyContentMap.get(keySet.toArray()[i]);
            //声明before和after的c名称变量
            String c;
            // A list value is an entry. Instead of a comparison, the row gets the "——" status and
            // the ">" next mark, and entryRowClick later checks that mark before allowing a
            // drill-down.
            if (beforeValue instanceof List) {
                c = (String) ((Map<String, Object>) ((List<?>) beforeValue).get(0)).get(PATH_KEY);
                // split takes a regular expression, so the dot is escaped. Index 0 is the text
                // before the first dot of the first row's "c" value, so "Items.2" gives the label
                // "Items".
                target.set(BEFORE, c.split("\\" + POINT)[0]);
                target.set(STATUS, "——");
                //设置next箭头
                target.set(KEY_NEXT, NEXT_MARK);
            } else if (beforeValue != null) {
                // A plain field shows its "c" label followed by COLON on the left side, and its
                // "n" value goes into bv for the comparison below.
                target.set(BEFORE, ((Map<String, Object>) beforeValue).get(PATH_KEY) + COLON);
                target.set(BV, ((Map<String, Object>) beforeValue).get(VALUE_KEY));
            }
            // The right side is handled the same way but fills after and av. If either side is a
            // list, the row carries the next mark even when the other side is a plain field.
            if (afterValue instanceof List) {
                c = (String) ((Map<String, Object>) ((List<?>) afterValue).get(0)).get(PATH_KEY);
                target.set(AFTER, c.split("\\" + POINT)[0]);
                target.set(STATUS, "——");
                //设置next箭头
                target.set(KEY_NEXT, NEXT_MARK);
            } else if (afterValue != null) {
                target.set(AFTER, ((Map<String, Object>) afterValue).get(PATH_KEY) + COLON);
                target.set(AV, ((Map<String, Object>) afterValue).get(VALUE_KEY));
            }

            // Only rows without the next mark are compared; entry rows keep the "——" set above.
            // The check uses equals on the parsed JSON values, so a number and a string with the
            // same digits count as different and get DIF_TEXT.
            if (!NEXT_MARK.equals(target.get(KEY_NEXT))) {
                if (!(target.get(BV)).equals(target.get(AV))) {
                    target.set(STATUS, DIF_TEXT);
                } else {
                    target.set(STATUS, SAME_TEXT);
                }
            }
        }
        //更新分录
        getView().updateView(TREEENTRYENTITY);
    }


    /**
     * Registers the listeners that later steps rely on. Row clicks on the grid drive drilling
     * down, clicks on the breadcrumb labels drive moving back up through click, and the data-bind
     * listener lets entryGridBindData colour the status column when the grid is bound.
     */
    @Override
    public void initialize() {
        // 单元格点击事件
        TreeEntryGrid treeentryentity = getControl(TREEENTRYENTITY);
        treeentryentity.addRowClickListener(this);
        // SUBENTRYENTITYLINE is registered too, but click has no case for it, so clicking that
        // label changes nothing.
        addClickListeners(BILL, ENTRYENTITY, ENTRYENTITYLINE, SUBENTRYENTITY, SUBENTRYENTITYLINE);

        //监听grid绑定数据事件
        TreeEntryGrid treeEntryGrid = (TreeEntryGrid) getControl(TREEENTRYENTITY);
        treeEntryGrid.addDataBindListener(this);
    }


    /**
     * Drills one level down from the clicked row. The depth of the clicked key decides the branch:
     * no dot is a bill-level entry field, two segments an entry row, three a sub-entry field of
     * that row, four a sub-entry row. Each branch reparses the cached JSON, rebuilds the grid for
     * the new level and shows the breadcrumb labels down to that level. The clicked key and name
     * are written to the page cache for the breadcrumb and checkbox handlers.
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        int row = evt.getRow();
        // A negative row index means no data row was hit, so nothing is done.
        if (row < 0) {
            return;
        }// 取消其他操作
        // 获取 treeentryentity数据
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        //获取显示相同复选框的值
        boolean issame = (boolean) getModel().getValue(ISSAME);
        // Plain field rows have no next mark and are ignored here, so only entries, entry rows and
        // sub-entry rows can be opened.
        if (NEXT_MARK.equals(entryEntity.get(row).getString(KEY_NEXT))) {
            // 判断是否有next（>）标记，有执行下列方法
            getView().setVisible(true, LEVEL_1, ENTRYENTITY);
            Map<String, Object> text = new HashMap<>();
            // The label comes from the left side and falls back to the right when the left record
            // lacks this key, for example an entry that exists only in the right record.
            String name = entryEntity.get(row).getString(BEFORE);
            if (StringUtils.isBlank(name)) {
                name = entryEntity.get(row).getString(AFTER);
            }
            String key = entryEntity.get(row).getString(KEY);
            // These cached values tell setEntryEntity, setEntryEntityLine, setSubEntryEntity,
            // setSubEntryEntityLine and propertyChanged which path and label are current.
            getPageCache().put("name", name);
            getPageCache().put("key", key);
            text.put(TEXT, new LocaleString(name));
            String entityId = getPageCache().get("entityId");
            // Entity metadata is loaded from the number cached in afterBindData. It is used only
            // to confirm that a bill-level key is an entry property.
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityId);
            // Key forms by depth: "items" (an entry field on the bill), "items.3" (row 3 of that
            // entry), "items.3.sub" (a sub-entry field of that row) and "items.3.sub.5" (row 5 of
            // that sub-entry).
            if (!key.contains(POINT)) {// 如果key值不包含点，说明点击的是单据层的行
                // 不显示相同
                getView().setVisible(false, ISSAME);
                // 根据对象的标识entityId查找当前key对应的属性
                IDataEntityProperty currentKeyEntity = dataEntityType.findProperty(key);
                // Only an EntryProp can be listed row by row. For any other property the method
                // returns before the ENTRYENTITY label or the grid is changed.
                if (!(currentKeyEntity instanceof EntryProp)) {
                    // 非分录属性不处理
                    return;
                }
                // The ENTRYENTITY breadcrumb label now shows the entry's name.
                getView().updateControlMetadata(ENTRYENTITY, text);
                // 获取左值分录数据
                LinkedHashMap<String, Object> beforeModifyContentMap = JSON.parseObject(getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
                });
                LinkedHashMap<String, Object> afterModifyContentMap = JSON.parseObject(getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
                });
                // 单据行数据
                Set<Integer> keySet = new TreeSet<>();
                // Row numbers come from each row map's "c" value: the part after the first dot is
                // parsed as an int, so "Items.3" gives 3. Each row label must therefore contain a
                // dot followed by digits. The TreeSet merges the numbers from both records and
                // sorts them numerically, so 2 comes before 10.
                List<Map<String, Object>> beforeEntryEntity = (List<Map<String, Object>>) beforeModifyContentMap.get(key);
                if (beforeEntryEntity != null) {
                    for (int i = 0; i < beforeEntryEntity.size(); i++) {
                        keySet.add(Integer.parseInt(beforeEntryEntity.get(i).get(PATH_KEY).toString().split("\\" + POINT)[1]));
                    }
                }
                // The right record adds its rows to the same set. Left rows 1 and 3 plus right
                // rows 3 and 4 give {1, 3, 4}: three grid rows, including rows that exist in only
                // one record.
                List<Map<String, Object>> afterEntryEntity = (List<Map<String, Object>>) afterModifyContentMap.get(key);
                if (afterEntryEntity != null) {
                    for (int i = 0; i < afterEntryEntity.size(); i++) {
                        keySet.add(Integer.parseInt(afterEntryEntity.get(i).get(PATH_KEY).toString().split("\\" + POINT)[1]));
                    }
                }

                // 赋值
                getModel().deleteEntryData(TREEENTRYENTITY);
                // One grid row is created per distinct row number, in ascending order.
                getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
                DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
                for (int i = 0; i < keySet.size(); i++) {
                    DynamicObject target = currentEntryEntity.get(i);
                    Object number = keySet.toArray()[i];
                    // Each row number becomes a drillable row with a two-segment key such as
                    // "items.3". Both labels are the cached name plus ".3", so both columns read
                    // the same.
                    target.set(KEY, key + POINT + number);
                    target.set(BEFORE, name + POINT + number);
                    target.set(STATUS, "——");
                    target.set(AFTER, name + POINT + number);
                    target.set(KEY_NEXT, NEXT_MARK);
                }
            } else if (key.split("\\" + POINT).length == 2) {// 如果点击分录时
                // 显示相同
                getView().setVisible(true, ISSAME);

                // 显示单据行 entryentityline
                getView().updateControlMetadata(ENTRYENTITYLINE, text);
                // An entry row was clicked. The issame checkbox is offered because this level
                // lists plain fields that can be compared. The breadcrumb shows the bill, the
                // entry and this row, and the ENTRYENTITYLINE label gets the clicked row's label,
                // such as "Items.3".
                getView().setVisible(true, LEVEL_1, LEVEL_2, ENTRYENTITY, ENTRYENTITYLINE);

                // 单据行数据
                // 赋值
                getModel().deleteEntryData(TREEENTRYENTITY);

                // 获取左值分录数据
                LinkedHashMap<String, Object> beforeModifyContentMap = JSON.parseObject(getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
                });
                // Both cached strings are parsed again because the page cache holds only text.
                LinkedHashMap<String, Object> afterModifyContentMap = JSON.parseObject(getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
                });

                // 单据行数据
                //存放非list类型的值
                Set<String> keySet = new LinkedHashSet<>();
                //存放list类型的key
                Set<String> containsSubEntryEntitykeySet = new LinkedHashSet<>();
                // The entry lists are found under the first key segment. Either may be null when
                // only one record contains the entry, and the null checks below skip that side.
                List<Map<String, Object>> beforeEntryEntityList = (List<Map<String, Object>>) beforeModifyContentMap.get(key.split("\\" + POINT)[0]);
                List<Map<String, Object>> afterEntryEntityList = (List<Map<String, Object>>) afterModifyContentMap.get(key.split("\\" + POINT)[0]);
                // 处理修改前modifyContentmap信息
                if (beforeEntryEntityList != null) {
                    for (Map<String, Object> map : beforeEntryEntityList) {
                        // Only the row map whose "c" suffix equals the second key segment is read,
                        // and the two are compared as strings. Its fields are collected as on the
                        // bill level, with list-valued keys (sub-entries) set apart.
                        if (map.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                            Set<Map.Entry<String, Object>> sencondSet = map.entrySet();
                            Iterator<Map.Entry<String, Object>> it = sencondSet.iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, Object> next = it.next();
                                String k = next.getKey();
                                Object v = next.getValue();
                                if (!PATH_KEY.equals(k) && !KIND_KEY.equals(k) && !FLAG_KEY.equals(k)) {
                                    if (v instanceof List<?>) { // 判断值类型为List
                                        containsSubEntryEntitykeySet.add(k);
                                    } else {
                                        keySet.add(k);
                                    }
                                }
                            }
                        }
                    }
                }
                // 处理修改后modifyContentmap信息
                if (afterEntryEntityList != null) {
                    for (Map<String, Object> map : afterEntryEntityList) {
                        if (map.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                            Set<Map.Entry<String, Object>> sencondSet = map.entrySet();
                            Iterator<Map.Entry<String, Object>> it = sencondSet.iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, Object> next = it.next();
                                String k = next.getKey();
                                Object v = next.getValue();
                                if (!PATH_KEY.equals(k) && !KIND_KEY.equals(k) && !FLAG_KEY.equals(k)) {
                                    if (v instanceof List<?>) { // 判断值类型为List
                                        containsSubEntryEntitykeySet.add(k);
                                    } else {
                                        keySet.add(k);
                                    }
                                }
                            }
                        }
                    }
                }

                // Sub-entry keys are placed after the plain fields of the row, matching the
                // bill-level ordering.
                keySet.addAll(containsSubEntryEntitykeySet);
                getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
                // 遍历key，设置每行的key
                DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
                // 遍历key，设置每行的key
                for (int i = 0; i < keySet.size(); i++) {
                    DynamicObject target = currentEntryEntity.get(i);
                    // The left record's matching row supplies the left label and bv. The right
                    // pass below supplies the right side, so a field found in only one record has
                    // one empty side.
                    if (beforeEntryEntityList != null) {
                        for (Map<String, Object> map : beforeEntryEntityList) {
                            if (map.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                                Object v = map.get(keySet.toArray()[i]);
                                // A list value is a sub-entry. Its key extends the clicked path to
                                // three segments, so "items.3" plus "sub" gives "items.3.sub".
                                // Both labels take the sub-entry name, the text before the first
                                // dot of its first row's "c".
                                if (v instanceof List<?>) {
                                    // 如果值类型为List，设置key及单元格展开标记
                                    target.set(KEY, key + POINT + keySet.toArray()[i]);
                                    target.set(BEFORE, ((Map<String, Object>) (((List<?>) v)).get(0)).get(PATH_KEY).toString().split("\\" + POINT)[0]);
                                    target.set(AFTER, ((Map<String, Object>) (((List<?>) v)).get(0)).get(PATH_KEY).toString().split("\\" + POINT)[0]);
                                    target.set(STATUS, "——");
                                    target.set(KEY_NEXT, NEXT_MARK);
                                } else {
                                    if (v != null) {
                                        target.set(BEFORE, ((Map<String, Object>) v).get(PATH_KEY) + COLON);
                                        target.set(BV, ((Map<String, Object>) v).get(VALUE_KEY));
                                    }
                                }
                            }
                        }
                    }
                    // The right pass repeats these steps for the right record. For a sub-entry it
                    // writes the key and labels again from the right list.
                    if (afterEntryEntityList != null) {
                        for (Map<String, Object> map : afterEntryEntityList) {
                            if (map.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                                Object v = map.get(keySet.toArray()[i]);
                                if (v instanceof List<?>) {
                                    // 如果值类型为List，设置key及单元格展开标记
                                    target.set(KEY, key + POINT + keySet.toArray()[i]);
                                    target.set(BEFORE, ((Map<String, Object>) (((List<?>) v)).get(0)).get(PATH_KEY).toString().split("\\" + POINT)[0]);
                                    target.set(AFTER, ((Map<String, Object>) (((List<?>) v)).get(0)).get(PATH_KEY).toString().split("\\" + POINT)[0]);
                                    target.set(KEY_NEXT, NEXT_MARK);
                                    target.set(STATUS, "——");
                                } else {
                                    if (v != null) {
                                        target.set(AFTER, ((Map<String, Object>) v).get(PATH_KEY) + COLON);
                                        target.set(AV, ((Map<String, Object>) v).get(VALUE_KEY));
                                    }
                                }
                            }
                        }
                    }
                    // Plain fields are compared only after both passes have run; sub-entry rows
                    // keep "——".
                    if (!NEXT_MARK.equals(target.get(KEY_NEXT))) {
                        if (!(target.get(BV)).equals(target.get(AV))) {
                            target.set(STATUS, DIF_TEXT);
                        } else {
                            target.set(STATUS, SAME_TEXT);
                        }
                    }
                }
                // When issame is checked, rows whose two sides are equal are removed at once, so
                // the filter stays in effect after moving down a level.
                if (issame) {
                    change();
                }
            } else if (key.split("\\" + POINT).length == 3) {// 如果点击子分录时
                // 不显示相同
                getView().setVisible(false, ISSAME);
                // 显示子分录 subentryentity
                getView().updateControlMetadata(SUBENTRYENTITY, text);
                // A sub-entry field was clicked. issame is hidden because this level lists only
                // sub-entry rows, which have no values to compare. The breadcrumb now reaches
                // SUBENTRYENTITY, whose label is the sub-entry name.
                getView().setVisible(true, LEVEL_1, LEVEL_2, LEVEL_3, ENTRYENTITY, ENTRYENTITYLINE, SUBENTRYENTITY);

                // 单据行数据
                // 赋值
                getModel().deleteEntryData(TREEENTRYENTITY);

                // 获取左值分录数据
                LinkedHashMap<String, Object> beforeModifyContentMap = JSON.parseObject(getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
                });
                LinkedHashMap<String, Object> afterModifyContentMap = JSON.parseObject(getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
                });

                Set<Integer> keySet = new TreeSet<>();
                List<Map<String, Object>> beforeEntryEntity = (List<Map<String, Object>>) beforeModifyContentMap.get(key.split("\\" + POINT)[0]);
                if (beforeEntryEntity != null) {
                    for (int i = 0; i < beforeEntryEntity.size(); i++) {
                        if (beforeEntryEntity.get(i).get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                            // Inside the entry row that matches the second key segment, the
                            // sub-entry list stored under the third segment supplies the row
                            // numbers. Example: key "items.3.sub" reads row 3 of "items" and lists
                            // the row numbers found in its "sub" list.
                            List<Map<String, Object>> subEntryEntity = (List<Map<String, Object>>) beforeEntryEntity.get(i).get(key.split("\\" + POINT)[2]);
                            if (subEntryEntity != null) {
                                for (int j = 0; j < subEntryEntity.size(); j++) {
                                    keySet.add(Integer.parseInt(subEntryEntity.get(j).get(PATH_KEY).toString().split("\\" + POINT)[1]));
                                }
                            }
                        }
                    }
                }
                // The right record is scanned the same way and merged into the sorted set, so a
                // sub-entry row found in only one record still gets a grid row.
                List<Map<String, Object>> afterEntryEntity = (List<Map<String, Object>>) afterModifyContentMap.get(key.split("\\" + POINT)[0]);
                if (afterEntryEntity != null) {
                    for (int i = 0; i < afterEntryEntity.size(); i++) {
                        if (afterEntryEntity.get(i).get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                            List<Map<String, Object>> subEntryEntity = (List<Map<String, Object>>) afterEntryEntity.get(i).get(key.split("\\" + POINT)[2]);
                            if (subEntryEntity != null) {
                                for (int j = 0; j < subEntryEntity.size(); j++) {
                                    keySet.add(Integer.parseInt(subEntryEntity.get(j).get(PATH_KEY).toString().split("\\" + POINT)[1]));
                                }
                            }
                        }
                    }
                }

                // 赋值
                getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());

                // 遍历key，设置每行的key
                DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
                for (int i = 0; i < keySet.size(); i++) {
                    DynamicObject target = currentEntryEntity.get(i);
                    // Each sub-entry row becomes a four-segment key such as "items.3.sub.5". Both
                    // labels are the name plus ".5", and the row gets the next mark so it can be
                    // opened once more.
                    target.set(KEY, key + POINT + keySet.toArray()[i]);
                    target.set(BEFORE, name + POINT + keySet.toArray()[i]);
                    target.set(AFTER, name + POINT + keySet.toArray()[i]);
                    target.set(KEY_NEXT, NEXT_MARK);
                    target.set(STATUS, "——");
                }
            } else if (key.split("\\" + POINT).length == 4) {// 如果点击子分录的单据行时
                // 显示相同
                getView().setVisible(true, ISSAME);
                // 显示子单据行 subentryentityline
                getView().updateControlMetadata(SUBENTRYENTITYLINE, text);
                // A sub-entry row was clicked, which is the deepest level. issame is offered
                // again, all four breadcrumb levels are shown, and SUBENTRYENTITYLINE gets the
                // row's label.
                getView().setVisible(true, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, ENTRYENTITY, ENTRYENTITYLINE, SUBENTRYENTITY, SUBENTRYENTITYLINE);

                // 子单据行数据
                // 赋值
                getModel().deleteEntryData(TREEENTRYENTITY);

                // 获取左值分录数据
                LinkedHashMap<String, Object> beforeModifyContentMap = JSON.parseObject(getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
                });
                LinkedHashMap<String, Object> AfterModifyContentMap = JSON.parseObject(getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
                });
                Set<String> keySet = new LinkedHashSet<>();
                List<Map<String, Object>> beforeEntryEntityList = (List<Map<String, Object>>) beforeModifyContentMap.get(key.split("\\" + POINT)[0]);
                List<Map<String, Object>> afterEntryEntityList = (List<Map<String, Object>>) AfterModifyContentMap.get(key.split("\\" + POINT)[0]);
                if (beforeEntryEntityList != null) {
                    for (int i = 0; i < beforeEntryEntityList.size(); i++) {
                        if (beforeEntryEntityList.get(i).get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                            List<Map<String, Object>> subEntryEntity = (List<Map<String, Object>>) beforeEntryEntityList.get(i).get(key.split("\\" + POINT)[2]);
                            if (subEntryEntity != null) {
                                for (int j = 0; j < subEntryEntity.size(); j++) {
                                    // Fields are gathered from the sub-entry row whose "c" suffix
                                    // equals the fourth key segment. Unlike the upper levels, no
                                    // list values are set apart here, so every field at this depth
                                    // is treated as a plain field.
                                    if (subEntryEntity.get(j).get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])) {
                                        Set<Map.Entry<String, Object>> subsubEntryEntityLine = subEntryEntity.get(j).entrySet();
                                        Iterator<Map.Entry<String, Object>> subsubEntryEntityLineIt = subsubEntryEntityLine.iterator();
                                        while (subsubEntryEntityLineIt.hasNext()) {
                                            Map.Entry<String, Object> next = subsubEntryEntityLineIt.next();
                                            String k = next.getKey();
                                            if (!PATH_KEY.equals(k) && !KIND_KEY.equals(k) && !FLAG_KEY.equals(k)) {
                                                keySet.add(k);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The right record's matching sub-entry row adds its field keys after the left's,
                // keeping first-seen order.
                if (afterEntryEntityList != null) {
                    for (int i = 0; i < afterEntryEntityList.size(); i++) {
                        if (afterEntryEntityList.get(i).get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                            List<Map<String, Object>> subEntryEntity = (List<Map<String, Object>>) afterEntryEntityList.get(i).get(key.split("\\" + POINT)[2]);
                            if (subEntryEntity != null) {
                                for (int j = 0; j < subEntryEntity.size(); j++) {
                                    if (subEntryEntity.get(j).get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])) {
                                        Set<Map.Entry<String, Object>> subsubEntryEntityLine = subEntryEntity.get(j).entrySet();
                                        Iterator<Map.Entry<String, Object>> subsubEntryEntityLineIt = subsubEntryEntityLine.iterator();
                                        while (subsubEntryEntityLineIt.hasNext()) {
                                            Map.Entry<String, Object> next = subsubEntryEntityLineIt.next();
                                            String k = next.getKey();
                                            if (!PATH_KEY.equals(k) && !KIND_KEY.equals(k) && !FLAG_KEY.equals(k)) {
                                                keySet.add(k);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // 赋值
                getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());

                // 遍历key，设置每行的key
                DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
                for (int i = 0; i < keySet.size(); i++) {
                    DynamicObject target = currentEntryEntity.get(i);
                    if (beforeEntryEntityList != null) {
                        for (Map<String, Object> map : beforeEntryEntityList) {
                            if (map.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                                List<Map<String, Object>> subEntryEntityList = ((List<Map<String, Object>>) map.get(key.split("\\" + POINT)[2]));
                                if (subEntryEntityList != null) {
                                    for (Map<String, Object> subEntryEntity : subEntryEntityList) {
                                        if (subEntryEntity.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])) {
                                            Set<Map.Entry<String, Object>> sencondSet = subEntryEntity.entrySet();
                                            Iterator<Map.Entry<String, Object>> it = sencondSet.iterator();
                                            while (it.hasNext()) {
                                                Map.Entry<String, Object> next = it.next();
                                                String k = next.getKey();
                                                Object v = next.getValue();
                                                // The matching sub-entry row is scanned entry by
                                                // entry. The entry whose key equals the current
                                                // field fills the left label with COLON and bv; the
                                                // right pass below fills after and av.
                                                if (k.equals(keySet.toArray()[i])) {
                                                    target.set(BEFORE, ((Map<String, Object>) v).get(PATH_KEY) + COLON);
                                                    target.set(BV, ((Map<String, Object>) v).get(VALUE_KEY));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (afterEntryEntityList != null) {
                        for (Map<String, Object> map : afterEntryEntityList) {
                            if (map.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                                List<Map<String, Object>> subEntryEntityList = ((List<Map<String, Object>>) map.get(key.split("\\" + POINT)[2]));
                                if (subEntryEntityList != null) {
                                    for (Map<String, Object> subEntryEntity : subEntryEntityList) {
                                        if (subEntryEntity.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])) {
                                            Set<Map.Entry<String, Object>> sencondSet = subEntryEntity.entrySet();
                                            Iterator<Map.Entry<String, Object>> it = sencondSet.iterator();
                                            while (it.hasNext()) {
                                                Map.Entry<String, Object> next = it.next();
                                                String k = next.getKey();
                                                Object v = next.getValue();
                                                if (k.equals(keySet.toArray()[i])) {
                                                    target.set(AFTER, ((Map<String, Object>) v).get(PATH_KEY) + COLON);
                                                    target.set(AV, ((Map<String, Object>) v).get(VALUE_KEY));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // No row at this level is given the next mark here, so each row is compared
                    // and gets DIF_TEXT or SAME_TEXT.
                    if (!NEXT_MARK.equals(target.get(KEY_NEXT))) {
                        if (!(target.get(BV)).equals(target.get(AV))) {
                            target.set(STATUS, DIF_TEXT);
                        } else {
                            target.set(STATUS, SAME_TEXT);
                        }
                    }
                }
                // When checked, the issame filter is applied again, as for entry rows.
                if (issame) {
                    change();
                }
            }
            // 更新分录
            getView().updateView(TREEENTRYENTITY);
        }
    }

    /**
     * 设置单据层的treeentryentity
     */
    private void setBillData() {
        // Rebuilds the bill level the same way afterBindData does, but from the cached JSON
        // strings instead of the log records. The column headers, BILL label and entityId set
        // earlier stay as they are. Removing the cached key marks the bill level as current, and
        // propertyChanged detects this as a null key.
        getPageCache().remove("key");
        // 初始化界面控件可见/不可见
        getView().setVisible(false, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, ENTRYENTITY, SUBENTRYENTITY, ENTRYENTITYLINE, SUBENTRYENTITYLINE);
        // 获取左值分录数据
        LinkedHashMap<String, Object> beforeModifyContentMap = JSON.parseObject(getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
        });
        // The page cache holds only text, so each rebuild parses both strings again into ordered
        // maps.
        LinkedHashMap<String, Object> afterModifyContentMap = JSON.parseObject(getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
        });
        //存放非List类型
        Set<String> keySet = new LinkedHashSet<>();
        //存放value的类型为List的key集合
        Set<String> containsEntryEntitykeySet = new LinkedHashSet<>();
        Set<Map.Entry<String, Object>> beforeModifyContentEntrySet = beforeModifyContentMap.entrySet();
        Set<Map.Entry<String, Object>> afterModifyContentEntrySet = afterModifyContentMap.entrySet();
        Iterator<Map.Entry<String, Object>> beforeIt = beforeModifyContentEntrySet.iterator();
        Iterator<Map.Entry<String, Object>> afterIt = afterModifyContentEntrySet.iterator();
        // Keys are collected and ordered as in afterBindData: plain fields in first-seen order
        // across left then right, then the entry keys.
        while (beforeIt.hasNext()) {
            Map.Entry<String, Object> next = beforeIt.next();
            String key = next.getKey();
            Object v = next.getValue();
            if (!PATH_KEY.equals(key) && !KIND_KEY.equals(key) && !FLAG_KEY.equals(key)) {
                if (v instanceof List<?>) {// 判断值类型为List
                    containsEntryEntitykeySet.add(key);
                } else {
                    keySet.add(key);
                }
            }
        }
        while (afterIt.hasNext()) {
            Map.Entry<String, Object> next = afterIt.next();
            String key = next.getKey();
            Object v = next.getValue();
            if (!PATH_KEY.equals(key) && !KIND_KEY.equals(key) && !FLAG_KEY.equals(key)) {
                if (v instanceof List<?>) {// 判断值类型为List
                    containsEntryEntitykeySet.add(key);
                } else {
                    keySet.add(key);
                }
            }
        }
        keySet.addAll(containsEntryEntitykeySet);
        //往分录中增加数据之前先进行删除
        getModel().deleteEntryData(TREEENTRYENTITY);
        // Emptying the grid and creating one row per key keeps row i aligned with key i in the
        // loop below.
        getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
        // 遍历key，设置每行的key
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        for (int i = 0; i < keySet.size(); i++) {
            DynamicObject target = entryEntity.get(i);
            target.set(KEY, keySet.toArray()[i]);
            //声明before和after的路径c名称
            String c;
            Object beforeValue = beforeModifyContentMap.get(keySet.toArray()[i]);
            Object afterValue = afterModifyContentMap.get(keySet.toArray()[i]);
            // A list value is an entry and gets the next mark and the "——" status. A plain value
            // gives its label with COLON and its value.
            if (beforeValue instanceof List) {
                c = (String) ((Map<String, Object>) (((List<?>) beforeValue)).get(0)).get(PATH_KEY);
                target.set(BEFORE, c.split("\\" + POINT)[0]);
                target.set(KEY_NEXT, NEXT_MARK);
                target.set(STATUS, "——");
            } else if (beforeValue != null) {
                target.set(BEFORE, ((Map<String, Object>) beforeValue).get(PATH_KEY) + COLON);
                target.set(BV, ((Map<String, Object>) beforeValue).get(VALUE_KEY));
            }
            if (afterValue instanceof List) {
                c = (String) ((Map<String, Object>) (((List<?>) afterValue)).get(0)).get(PATH_KEY);
                target.set(AFTER, c.split("\\" + POINT)[0]);
                target.set(KEY_NEXT, NEXT_MARK);
                target.set(STATUS, "——");
            } else if (afterValue != null) {
                target.set(AFTER, ((Map<String, Object>) afterValue).get(PATH_KEY) + COLON);
                target.set(AV, (String) ((Map<String, Object>) afterValue).get(VALUE_KEY));
            }
            // Only rows without the next mark are compared and marked DIF_TEXT or SAME_TEXT.
            if (!NEXT_MARK.equals(target.get(KEY_NEXT))) {
                if (!(target.get(BV)).equals(target.get(AV))) {
                    target.set(STATUS, DIF_TEXT);
                } else {
                    target.set(STATUS, SAME_TEXT);
                }
            }
        }
        getView().updateView(TREEENTRYENTITY);
    }

    /**
     * 设置Entryentity
     */
    private void setEntryEntity() {
        // 初始化界面控件可见/不可见
        getView().setVisible(false, LEVEL_2, LEVEL_3, LEVEL_4, SUBENTRYENTITY, ENTRYENTITYLINE, SUBENTRYENTITYLINE);

        // Returns to the list of rows of the current entry. Only the first segment of the cached
        // key and name is used, so this works whether the user is on an entry row or deeper.
        // Example: cached key "items.3.sub.5" and name "Items.3" give "items" and "Items".
        String key = getPageCache().get("key").split("\\" + POINT)[0];
        String name = getPageCache().get("name").split("\\" + POINT)[0];
        // 单据行数据
        // 获取左值分录数据
        LinkedHashMap<String, Object> beforeModifyContentMap = JSON.parseObject(getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
        });
        LinkedHashMap<String, Object> AfterModifyContentMap = JSON.parseObject(getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
        });
        // 单据行数据
        Set<Integer> keySet = new TreeSet<>();
        // Row numbers are merged from both records and sorted numerically, as in the no-dot branch
        // of entryRowClick.
        List<Map<String, Object>> beforeEntryEntity = (List<Map<String, Object>>) beforeModifyContentMap.get(key);
        if (beforeEntryEntity != null) {
            for (int i = 0; i < beforeEntryEntity.size(); i++) {
                keySet.add(Integer.parseInt(beforeEntryEntity.get(i).get(PATH_KEY).toString().split("\\" + POINT)[1]));
            }
        }
        List<Map<String, Object>> afterEntryEntity = (List<Map<String, Object>>) AfterModifyContentMap.get(key);
        if (afterEntryEntity != null) {
            for (int i = 0; i < afterEntryEntity.size(); i++) {
                keySet.add(Integer.parseInt(afterEntryEntity.get(i).get(PATH_KEY).toString().split("\\" + POINT)[1]));
            }
        }

        // 赋值
        getModel().deleteEntryData(TREEENTRYENTITY);
        // One row is created per distinct row number; the grid was emptied just before.
        getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
        // 遍历key，设置每行的key
        DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        for (int i = 0; i < keySet.size(); i++) {
            DynamicObject target = currentEntryEntity.get(i);
            target.set(KEY, key + POINT + keySet.toArray()[i]);
            if (beforeEntryEntity != null) {
                // Labels come from the text before the dot in the first row's "c". When both
                // records contain the entry, the right record's label is written last and is the
                // one shown.
                target.set(BEFORE, beforeEntryEntity.get(0).get(PATH_KEY).toString().split("\\" + POINT)[0] + POINT
                        + keySet.toArray()[i]);
                target.set(AFTER, beforeEntryEntity.get(0).get(PATH_KEY).toString().split("\\" + POINT)[0] + POINT
                        + keySet.toArray()[i]);

            }
            if (afterEntryEntity != null) {
                target.set(BEFORE, afterEntryEntity.get(0).get(PATH_KEY).toString().split("\\" + POINT)[0] + POINT
                        + keySet.toArray()[i]);
                target.set(AFTER, afterEntryEntity.get(0).get(PATH_KEY).toString().split("\\" + POINT)[0] + POINT
                        + keySet.toArray()[i]);
            }

            // Every row at this level can be opened and carries no values, so each gets "——" and
            // the next mark.
            target.set(KEY_NEXT, NEXT_MARK);
            target.set(STATUS, "——");
        }
        // 更新分录
        getView().updateView(TREEENTRYENTITY);
    }

    /**
     * 设置EntryentityLine
     */
    private void setEntryEntityLine() {
        // 初始化界面控件可见/不可见
        getView().setVisible(false, LEVEL_3, LEVEL_4, SUBENTRYENTITY, SUBENTRYENTITYLINE);

        // Returns to the field list of one entry row. The cached key must have at least two
        // segments. It is cut to those two and written back, so "items.3.sub.5" becomes "items.3"
        // and propertyChanged treats the entry row as the current level.
        String key = getPageCache().get("key").split("\\" + POINT)[0] + POINT + getPageCache().get("key").split("\\" + POINT)[1];
        getPageCache().put("key", key);

        // 单据行数据
        // 赋值
        getModel().deleteEntryData(TREEENTRYENTITY);
        // 获取左值分录数据
        LinkedHashMap<String, Object> beforeModifyContentMap = JSON.parseObject(getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
        });
        LinkedHashMap<String, Object> afterModifyContentMap = JSON.parseObject(getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
        });
        // 单据行数据
        //存放非list类型的值
        Set<String> keySet = new LinkedHashSet<>();
        //存放list类型的key
        Set<String> containsEntryEntitykeySet = new LinkedHashSet<>();
        // From here the steps repeat the two-segment branch of entryRowClick: fields of the
        // matching row from both records, plain fields before sub-entries, then labels, values and
        // status.
        List<Map<String, Object>> beforeEntryEntityList = (List<Map<String, Object>>) beforeModifyContentMap.get(key.split("\\" + POINT)[0]);
        List<Map<String, Object>> afterEntryEntityList = (List<Map<String, Object>>) afterModifyContentMap.get(key.split("\\" + POINT)[0]);
        // 处理修改前modifyContentmap信息
        if (beforeEntryEntityList != null) {
            for (Map<String, Object> map : beforeEntryEntityList) {
                if (map.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                    Set<Map.Entry<String, Object>> sencondSet = map.entrySet();
                    Iterator<Map.Entry<String, Object>> it = sencondSet.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Object> next = it.next();
                        String k = next.getKey();
                        Object v = next.getValue();
                        if (!PATH_KEY.equals(k) && !KIND_KEY.equals(k) && !FLAG_KEY.equals(k)) {
                            if (v instanceof List<?>) { // 判断值类型为List
                                containsEntryEntitykeySet.add(k);
                            } else {
                                keySet.add(k);
                            }
                        }
                    }
                }
            }
        }
        // 处理修改后modifyContentmap信息
        if (afterEntryEntityList != null) {
            for (Map<String, Object> map : afterEntryEntityList) {
                if (map.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                    Set<Map.Entry<String, Object>> sencondSet = map.entrySet();
                    Iterator<Map.Entry<String, Object>> it = sencondSet.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Object> next = it.next();
                        String k = next.getKey();
                        Object v = next.getValue();
                        if (!PATH_KEY.equals(k) && !KIND_KEY.equals(k) && !FLAG_KEY.equals(k)) {
                            if (v instanceof List<?>) { // 判断值类型为List
                                containsEntryEntitykeySet.add(k);
                            } else {
                                keySet.add(k);
                            }
                        }
                    }
                }
            }
        }
        keySet.addAll(containsEntryEntitykeySet);
        getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
        // 遍历key，设置每行的key
        DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        // 遍历key，设置每行的key
        for (int i = 0; i < keySet.size(); i++) {
            DynamicObject target = currentEntryEntity.get(i);
            if (beforeEntryEntityList != null) {
                for (Map<String, Object> map : beforeEntryEntityList) {
                    if (map.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                        Object v = map.get(keySet.toArray()[i]);
                        // A sub-entry field gets a three-segment key built from the trimmed key,
                        // so opening it again from this level reaches the right sub-entry.
                        if (v instanceof List<?>) {
                            target.set(KEY, key + POINT + keySet.toArray()[i]);
                            target.set(BEFORE, ((Map<String, Object>) (((List<?>) v)).get(0)).get(PATH_KEY).toString().split("\\" + POINT)[0]);
                            target.set(AFTER, ((Map<String, Object>) (((List<?>) v)).get(0)).get(PATH_KEY).toString().split("\\" + POINT)[0]);
                            target.set(KEY_NEXT, NEXT_MARK);
                            target.set(STATUS, "——");
                        } else {
                            // A plain field fills one side's label and value; the status is set
                            // only after both records have been read.
                            if (v != null) {
                                target.set(BEFORE, ((Map<String, Object>) v).get(PATH_KEY) + COLON);
                                target.set(BV, ((Map<String, Object>) v).get(VALUE_KEY));
                            }

                        }
                    }
                }
            }
            if (afterEntryEntityList != null) {
                for (Map<String, Object> map : afterEntryEntityList) {
                    if (map.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                        Object v = map.get(keySet.toArray()[i]);
                        if (v instanceof List<?>) {
                            target.set(KEY, key + POINT + keySet.toArray()[i]);
                            target.set(BEFORE, ((Map<String, Object>) (((List<?>) v)).get(0)).get(PATH_KEY).toString().split("\\" + POINT)[0]);
                            target.set(AFTER, ((Map<String, Object>) (((List<?>) v)).get(0)).get(PATH_KEY).toString().split("\\" + POINT)[0]);
                            target.set(KEY_NEXT, NEXT_MARK);
                            target.set(STATUS, "——");
                        } else {
                            if (v != null) {
                                target.set(AFTER, ((Map<String, Object>) v).get(PATH_KEY) + COLON);
                                target.set(AV, ((Map<String, Object>) v).get(VALUE_KEY));
                            }
                        }
                    }
                }
            }
            // The comparison runs after both passes, once bv and av hold whatever each record
            // supplied.
            if (!NEXT_MARK.equals(target.get(KEY_NEXT))) {
                if (!(target.get(BV)).equals(target.get(AV))) {
                    target.set(STATUS, DIF_TEXT);
                } else {
                    target.set(STATUS, SAME_TEXT);
                }
            }
        }
        // 更新分录
        getView().updateView(TREEENTRYENTITY);
    }

    /**
     * 设置subEntryentity
     */
    private void setSubEntryEntity() {
        // 初始化界面控件可见/不可见
        getView().setVisible(false, LEVEL_4, SUBENTRYENTITYLINE);

        // Returns to the list of sub-entry rows. The cached key is read unchanged and must have at
        // least three segments. Row keys are rebuilt from the first three segments, so a cached
        // "items.3.sub.5" yields rows such as "items.3.sub.1" and "items.3.sub.5".
        String key = getPageCache().get("key");
        // The part of the cached name before the first dot labels the rows; after opening a
        // sub-entry row, a cached "Sub.5" gives "Sub".
        String name = getPageCache().get("name").split("\\" + POINT)[0];

        // 赋值
        getModel().deleteEntryData(TREEENTRYENTITY);

        // 获取左值分录数据
        LinkedHashMap<String, Object> beforeModifyContentMap = JSON.parseObject(getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
        });
        LinkedHashMap<String, Object> afterModifyContentMap = JSON.parseObject(getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
        });
        // 单据行数据
        Set<Integer> keySet = new TreeSet<>();
        // Row numbers come from the sub-entry list under the third key segment, inside the entry
        // row matching the second segment. Numbers from both records are merged and sorted by the
        // TreeSet.
        List<Map<String, Object>> beforeEntryEntity = (List<Map<String, Object>>) beforeModifyContentMap.get(key.split("\\" + POINT)[0]);
        if (beforeEntryEntity != null) {

            for (int i = 0; i < beforeEntryEntity.size(); i++) {
                if (beforeEntryEntity.get(i).get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                    List<Map<String, Object>> subEntryEntity = (List<Map<String, Object>>) beforeEntryEntity.get(i)
                            .get(key.split("\\" + POINT)[2]);
                    if (subEntryEntity != null) {
                        for (int j = 0; j < subEntryEntity.size(); j++) {
                            keySet.add(Integer.parseInt(subEntryEntity.get(j).get(PATH_KEY).toString().split("\\" + POINT)[1]));
                        }
                    }
                }
            }
        }
        List<Map<String, Object>> afterEntryEntity = (List<Map<String, Object>>) afterModifyContentMap.get(key.split("\\" + POINT)[0]);
        if (afterEntryEntity != null) {
            for (int i = 0; i < afterEntryEntity.size(); i++) {
                if (afterEntryEntity.get(i).get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                    List<Map<String, Object>> subEntryEntity = (List<Map<String, Object>>) afterEntryEntity.get(i)
                            .get(key.split("\\" + POINT)[2]);
                    if (subEntryEntity != null) {
                        for (int j = 0; j < subEntryEntity.size(); j++) {
                            keySet.add(Integer.parseInt(subEntryEntity.get(j).get(PATH_KEY).toString().split("\\" + POINT)[1]));
                        }
                    }
                }
            }
        }

        // 赋值
        getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
        // 遍历key，设置每行的key
        DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        for (int i = 0; i < keySet.size(); i++) {
            DynamicObject target = currentEntryEntity.get(i);

            // Building the key from only the first three segments drops any fourth segment left in
            // the cached key.
            target.set(KEY, key.split("\\" + POINT)[0] + POINT + key.split("\\" + POINT)[1] + POINT
                    + key.split("\\" + POINT)[2] + POINT + keySet.toArray()[i]);
            target.set(BEFORE, name + POINT + keySet.toArray()[i]);
            target.set(AFTER, name + POINT + keySet.toArray()[i]);

            // Each row carries the next mark, so it can be opened again to show that sub-entry
            // row's fields.
            target.set(KEY_NEXT, NEXT_MARK);
            target.set(STATUS, "——");
        }
        // 更新分录
        getView().updateView(TREEENTRYENTITY);
    }

    /**
     * 设置subsubEntryentityLine
     */
    private void setSubEntryEntityLine() {
        // Rebuilds the fields of one sub-entry row from the cached four-segment key.
        // propertyChanged calls it to restore rows removed by the issame filter. Visibility is not
        // changed, since the view is already at this level.
        String key = getPageCache().get("key");

        // 子单据行数据
        // 赋值
        getModel().deleteEntryData(TREEENTRYENTITY);
        // 获取左值分录数据
        LinkedHashMap<String, Object> beforeModifyContentMap = JSON.parseObject(getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
        });
        LinkedHashMap<String, Object> AfterModifyContentMap = JSON.parseObject(getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String, Object>>() {
        });
        Set<String> keySet = new LinkedHashSet<>();
        List<Map<String, Object>> beforeEntryEntityList = (List<Map<String, Object>>) beforeModifyContentMap.get(key.split("\\" + POINT)[0]);
        List<Map<String, Object>> afterEntryEntityList = (List<Map<String, Object>>) AfterModifyContentMap.get(key.split("\\" + POINT)[0]);
        // Field keys are collected from the sub-entry row matching the fourth segment, first in
        // the left record and then in the right, in first-seen order; none are set apart as lists.
        if (beforeEntryEntityList != null) {
            for (int i = 0; i < beforeEntryEntityList.size(); i++) {
                if (beforeEntryEntityList.get(i).get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                    List<Map<String, Object>> subEntryEntity = (List<Map<String, Object>>) beforeEntryEntityList.get(i)
                            .get(key.split("\\" + POINT)[2]);
                    if (subEntryEntity != null) {
                        for (int j = 0; j < subEntryEntity.size(); j++) {
                            if (subEntryEntity.get(j).get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])) {
                                Set<Map.Entry<String, Object>> subsubEntryEntityLine = subEntryEntity.get(j)
                                        .entrySet();
                                Iterator<Map.Entry<String, Object>> subsubEntryEntityLineIt = subsubEntryEntityLine.iterator();
                                while (subsubEntryEntityLineIt.hasNext()) {
                                    Map.Entry<String, Object> next = subsubEntryEntityLineIt.next();
                                    String k = next.getKey();
                                    if (!PATH_KEY.equals(k) && !KIND_KEY.equals(k) && !FLAG_KEY.equals(k)) {
                                        keySet.add(k);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (afterEntryEntityList != null) {
            for (int i = 0; i < afterEntryEntityList.size(); i++) {
                if (afterEntryEntityList.get(i).get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                    List<Map<String, Object>> subEntryEntity = (List<Map<String, Object>>) afterEntryEntityList.get(i)
                            .get(key.split("\\" + POINT)[2]);
                    if (subEntryEntity != null) {
                        for (int j = 0; j < subEntryEntity.size(); j++) {
                            if (subEntryEntity.get(j).get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])) {
                                Set<Map.Entry<String, Object>> subsubEntryEntityLine = subEntryEntity.get(j)
                                        .entrySet();
                                Iterator<Map.Entry<String, Object>> subsubEntryEntityLineIt = subsubEntryEntityLine.iterator();
                                while (subsubEntryEntityLineIt.hasNext()) {
                                    Map.Entry<String, Object> next = subsubEntryEntityLineIt.next();
                                    String k = next.getKey();
                                    if (!PATH_KEY.equals(k) && !KIND_KEY.equals(k) && !FLAG_KEY.equals(k)) {
                                        keySet.add(k);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
        // 遍历key，设置每行的key
        DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        for (int i = 0; i < keySet.size(); i++) {
            DynamicObject target = currentEntryEntity.get(i);
            if (beforeEntryEntityList != null) {
                for (Map<String, Object> map : beforeEntryEntityList) {
                    if (map.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                        List<Map<String, Object>> subEntryEntityList = ((List<Map<String, Object>>) map.get(key.split("\\" + POINT)[2]));
                        if (subEntryEntityList != null) {
                            for (Map<String, Object> subEntryEntity : subEntryEntityList) {
                                if (subEntryEntity.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])) {
                                    Set<Map.Entry<String, Object>> sencondSet = subEntryEntity.entrySet();
                                    Iterator<Map.Entry<String, Object>> it = sencondSet.iterator();
                                    while (it.hasNext()) {
                                        Map.Entry<String, Object> next = it.next();
                                        String k = next.getKey();
                                        Object v = next.getValue();
                                        // The entry whose key equals the current field fills the
                                        // left label with COLON and bv. The right pass fills after
                                        // and av, and a field absent from one record leaves that
                                        // side unset.
                                        if (k.equals(keySet.toArray()[i])) {
                                            target.set(BEFORE, ((Map<String, Object>) v).get(PATH_KEY) + COLON);
                                            target.set(BV, ((Map<String, Object>) v).get(VALUE_KEY));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (afterEntryEntityList != null) {
                for (Map<String, Object> map : afterEntryEntityList) {
                    if (map.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])) {
                        List<Map<String, Object>> subEntryEntityList = ((List<Map<String, Object>>) map.get(key.split("\\" + POINT)[2]));
                        if (subEntryEntityList != null) {
                            for (Map<String, Object> subEntryEntity : subEntryEntityList) {
                                if (subEntryEntity.get(PATH_KEY).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])) {
                                    Set<Map.Entry<String, Object>> sencondSet = subEntryEntity.entrySet();
                                    Iterator<Map.Entry<String, Object>> it = sencondSet.iterator();
                                    while (it.hasNext()) {
                                        Map.Entry<String, Object> next = it.next();
                                        String k = next.getKey();
                                        Object v = next.getValue();
                                        if (k.equals(keySet.toArray()[i])) {
                                            target.set(AFTER, ((Map<String, Object>) v).get(PATH_KEY) + COLON);
                                            target.set(AV, ((Map<String, Object>) v).get(VALUE_KEY));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Each row is compared and given DIF_TEXT or SAME_TEXT.
            if (!NEXT_MARK.equals(target.get(KEY_NEXT))) {
                if (!(target.get(BV)).equals(target.get(AV))) {
                    target.set(STATUS, DIF_TEXT);
                } else {
                    target.set(STATUS, SAME_TEXT);
                }
            }
        }
        // 更新分录
        getView().updateView(TREEENTRYENTITY);
    }

    /**
     * Handles clicks on the breadcrumb labels to move back up. BILL and ENTRYENTITYLINE show field
     * lists, so they offer the issame box and reapply its filter when it is checked. ENTRYENTITY
     * and SUBENTRYENTITY show row lists without values, so the box is hidden. The checkbox value
     * is read once, before the level is rebuilt.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The event source is cast to Control so its key can select the case.
        Control source = (Control) evt.getSource();
        boolean issame = (boolean) getModel().getValue(ISSAME);
        // 单据或者分录的点击事件
        switch (source.getKey()) {
            case BILL:
                // 显示相同
                getView().setVisible(true, ISSAME);
                setBillData();
                if (issame) {
                    change();
                }
                break;
            case ENTRYENTITY:
                // 不显示相同
                getView().setVisible(false, ISSAME);
                setEntryEntity();
                break;
            case ENTRYENTITYLINE:
                // 显示相同
                getView().setVisible(true, ISSAME);
                setEntryEntityLine();
                if (issame) {
                    change();
                }
                break;
            case SUBENTRYENTITY:
                // 不显示相同
                getView().setVisible(false, ISSAME);
                setSubEntryEntity();
                break;
            // SUBENTRYENTITYLINE and any other source fall through to here and change nothing.
            default:
                break;
        }
    }

    /**
     * Reacts only to the issame checkbox. Checking it removes equal rows from the grid in place.
     * Unchecking cannot bring those rows back from the model, so the current level is rebuilt from
     * the cached JSON, chosen by the segment count of the cached key: no key for the bill level,
     * two segments for an entry row, four for a sub-entry row.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Changes to any other field are ignored.
        if (!ISSAME.equals(e.getProperty().getName())) {
            return;
        }
        // The first change in the set carries the new checkbox value; true means rows whose two
        // sides are equal are hidden.
        if ((Boolean) e.getChangeSet()[0].getNewValue()) {
            // 勾选时隐藏相同内容
            change();
        } else {
            String key = getPageCache().get("key");
            // setBillData removes the cached key, so a null key means the bill level is on screen.
            if (key == null) {
                setBillData();
            } else if (!key.contains(POINT)) {
                return;
            } else if (key.split("\\" + POINT).length == 2) {
                setEntryEntityLine();
            } else if (key.split("\\" + POINT).length == 4) {
                // A three-segment key matches none of these branches; that level lists only
                // sub-entry rows, so only the refresh below runs.
                setSubEntryEntityLine();
            }
            getView().updateView(TREEENTRYENTITY);
        }

    }

    /**
     * 显示不相同方法
     */
    private void change() {
        // Removes rows whose two sides are equal from the current grid. Rows with the next mark
        // are always kept, since they open a lower level; other rows stay only when bv does not
        // equal av. Example: rows A/A, A/B and an entry row leave two rows.
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        // The kept row objects are held in a separate collection so they are still available after
        // the grid is emptied below.
        DynamicObjectCollection change = new DynamicObjectCollection();
        for (int i = 0; i < entryEntity.size(); i++) {
            Object before = entryEntity.get(i).get(BV);
            Object after = entryEntity.get(i).get(AV);
            String next = entryEntity.get(i).getString(KEY_NEXT);
            if (NEXT_MARK.equals(next)) {
                change.add(entryEntity.get(i));
            } else if (!before.equals(after)) {
                change.add(entryEntity.get(i));
            }
        }
        // The grid is emptied, and the kept rows' fields are then written into new rows in their
        // original order.
        getModel().deleteEntryData(TREEENTRYENTITY);
        // No rows are created when every compared row is equal and no row has the next mark, which
        // leaves the grid empty.
        if (change.size() > 0) {
            getModel().batchCreateNewEntryRow(TREEENTRYENTITY, change.size());
        }
        DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        for (int i = 0; i < change.size(); i++) {
            DynamicObject target = currentEntryEntity.get(i);
            // KEY and the next mark are copied as well, so a kept entry or sub-entry row can still
            // be opened after filtering.
            target.set(KEY, change.get(i).get(KEY));
            target.set(BEFORE, change.get(i).get(BEFORE));
            target.set(AFTER, change.get(i).get(AFTER));
            target.set(BV, change.get(i).get(BV));
            target.set(AV, change.get(i).get(AV));
            target.set(KEY_NEXT, change.get(i).get(KEY_NEXT));
            target.set(STATUS, change.get(i).get(STATUS));
        }
        getView().updateView(TREEENTRYENTITY);
    }

    /**
     * Styles the STATUS cell of each bound row: greenColor for SAME_TEXT, blueColor for DIF_TEXT,
     * and redColor for anything else, such as "——". The next-mark column is shown only when at
     * least one bound row carries ">", so levels with only plain fields hide it.
     */
    @Override
    public void entryGridBindData(EntryGridBindDataEvent e) {
        TreeEntryGrid treeEntryGrid = (TreeEntryGrid) getControl(TREEENTRYENTITY);
        String redColor = "#000000"; //字体颜色默认为黑色
        String greenColor = "#26B175"; //字体颜色设置为绿色
        String blueColor = "#55A0F5";  //字体颜色设置为蓝色
        // The row index in each style is the row's position within e.getRows().
        List<RowDataEntity> row = e.getRows();
        List<CellStyle> cellStyleList = new ArrayList<>();
        boolean isExistNext = false;
        // The scan stops at the first row with the next mark, since one such row is enough to keep
        // the column visible.
        for (int i = 0; i < row.size(); i++) {
            if (NEXT_MARK.equals(row.get(i).getDataEntity().get(KEY_NEXT))) {
                isExistNext = true;
                break;
            }
        }
        for (int i = 0; i < row.size(); i++) {
            if (SAME_TEXT.equals(row.get(i).getDataEntity().get(STATUS))) { //状态为相同（绿色）
                CellStyle cellStyle = new CellStyle();
                cellStyle.setRow(i);
                cellStyle.setForeColor(greenColor);
                cellStyle.setFieldKey(STATUS);
                cellStyle.setStyles();
                cellStyleList.add(cellStyle);
            } else if (DIF_TEXT.equals(row.get(i).getDataEntity().get(STATUS))) { //状态为不同（蓝色）
                CellStyle cellStyle = new CellStyle();
                cellStyle.setRow(i);
                cellStyle.setForeColor(blueColor);
                cellStyle.setFieldKey(STATUS);
                cellStyle.setStyles();
                cellStyleList.add(cellStyle);
            } else { //其它（黑色）
                CellStyle cellStyle = new CellStyle();
                cellStyle.setRow(i);
                cellStyle.setForeColor(redColor);
                cellStyle.setFieldKey(STATUS);
                cellStyle.setStyles();
                cellStyleList.add(cellStyle);
            }
        }
        // All styles are sent to the grid in one call after the loop.
        treeEntryGrid.setCellStyle(cellStyleList);
        if (!isExistNext) {
            getView().setVisible(false, KEY_NEXT);
        } else {
            getView().setVisible(true, KEY_NEXT);
        }
    }
}
