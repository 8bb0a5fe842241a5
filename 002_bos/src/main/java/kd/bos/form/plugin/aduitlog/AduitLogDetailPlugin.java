/*
 * Shows one audit-log record as a drill-down grid of changes. setBillData loads the log row named
 * by the pkId show parameter, caches its change JSON and the business entity number, and fills the
 * tree grid with one row per changed field or entry. A row click goes one level deeper, chosen by
 * how many dot-separated parts the clicked row's key has: entry list (one part), entry row (two),
 * sub-entry list (three) and sub-entry row (four). Each step clears the grid and rebuilds it from
 * the cached JSON. Breadcrumb clicks and the issame checkbox rebuild a level from the page-cache
 * values KEY, STATUS, entityId and the change JSON, so setBillData must run before any of them.
 * Drillable rows carry SEP in their next field, which row clicks, the change() filter and
 * entryGridBindData all rely on.
 */
package kd.bos.form.plugin.aduitlog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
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
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The plugin is both the row-click listener and the data-bind listener of the tree grid, as
 * registered in initialize. statusText is its only mutable instance field and is shared by every
 * rebuild method, so a status set while building one row carries into the next row or the next
 * call unless it is overwritten.
 */
public class AduitLogDetailPlugin extends AbstractFormPlugin implements RowClickEventListener, EntryGridBindDataListener {
    private static final String TREEENTRYENTITY = "treeentryentity";
    private static final String BOS_ADUIT_LOG_VIEW = "bos_aduit_log_view";
    private static final String MODIFYCONTENT_TAG = "modifycontent_tag";
    private static final String PKID = "pkId";
    private static final String BIZOBJ = "bizobj";
    /**
     * Keys inside the change JSON. CONTENT_CODE holds a dot-separated code: its part 0 is matched
     * against entity display names, and its part 1 is used to find and key a row. FLAG holds "+"
     * or "-". OLD_VALUE and NEW_VALUE hold the values placed in the before and after value fields.
     */
    private static final String CONTENT_CODE = "c";
    private static final String KEY_CODE = "k";
    private static final String FLAG = "f";
    private static final String NEW_VALUE = "n";
    private static final String OLD_VALUE = "o";
    /**
     * POINT joins key parts in the grid's key field, and splitting on a literal dot gives the
     * drill level. For example, e1 is level one, e1.3 level two, e1.3.s1 level three and e1.3.s1.7
     * level four.
     */
    private static final String POINT = ".";
    private static final String DEL = "-";
    private static final String BEFORE = "before";
    private static final String AFTER = "after";
    private static final String ADUIT_LOG_DETAIL_PLUGIN_0 = "AduitLogDetailPlugin_0";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    private static final String MODIFY_CONTENT = "modifyContent";
    private static final String ADUIT_LOG_DETAIL_PLUGIN_1 = "AduitLogDetailPlugin_1";
    private static final String ADUIT_LOG_DETAIL_PLUGIN_2 = "AduitLogDetailPlugin_2";
    /**
     * Status label written into the next row built. It starts as the modified label and is
     * replaced by the added or deleted label when a flag is "+" or "-". The level-one and
     * level-two loops reassign it only on those two flags, so a row whose flag is neither keeps
     * the label left by the previous row or call.
     */
    private String statusText = ResManager.loadKDString("● 修改", ADUIT_LOG_DETAIL_PLUGIN_0, BOS_FORM_BUSINESS);
    /**
     * Breadcrumb containers, one per drill level. setBillData hides all four together with their
     * captions, and the row-click branches show them again as the user drills in.
     */
    private static final String LEVEL1 = "l1";
    private static final String LEVEL2 = "l2";
    private static final String LEVEL3 = "l3";
    private static final String LEVEL4 = "l4";
    private static final String BILL = "bill";
    /**
     * Caption controls of the breadcrumb. entryRowClick sets their text through
     * updateControlMetadata, and their keys are also the click targets handled in click().
     */
    private static final String ENTRYENTITY = "entryentity";
    private static final String SUBENTRYENTITY = "subentryentity";
    private static final String ENTRYENTITYLINE = "entryentityline";
    private static final String SUBENTRYENTITYLINE = "subentryentityline";
    /**
     * Checkbox that, when true, narrows the grid to changed rows through change(). It is shown on
     * the bill view and the two field-level views (levels two and four). change() keeps every row
     * marked with SEP, so on an entry list it would drop nothing.
     */
    private static final String ISSAME = "issame";
    private static final String KEY = "key";
    private static final String STATUS = "status";
    private static final String TEXT = "text";
    /**
     * Stored in a row's next field to mark it as drillable. entryRowClick ignores rows without it,
     * change() always keeps rows with it, and entryGridBindData hides the next control when no
     * bound row has it.
     */
    private static final String SEP = ">";
    private static final String COLON = "：";
    /**
     * Grid fields for the old and new values themselves. They sit beside BEFORE and AFTER, which
     * hold only the field label followed by COLON.
     */
    private static final String BEFORE_VALUE = "bv";
    private static final String AFTER_VALUE = "av";
    /**
     * Skipped like CONTENT_CODE and KEY_CODE, both at the top level and inside rows, so it never
     * becomes a grid row.
     */
    private static final String KEY_WORKFLOW_INFO = "workflowinfo";

    /**
     * Fills the first level when the form data is created. This also seeds the page cache with
     * entityId and the change JSON, which every later click and toggle reads.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        setBillData();
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        //点击第一级
        int row = evt.getRow();
        // Read before any rebuild, so the filter choice in force at click time decides whether
        // change() runs on the new level.
        boolean issame = (boolean) getModel().getValue(ISSAME);
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        // Only rows marked with SEP can be opened. Field rows never set next, so clicking one does
        // nothing here.
        String nextValue = entryEntity.get(row).getString("next");
        if (nextValue != null && nextValue.equals(SEP)) {
            getView().setVisible(true, new String[]{LEVEL1, ENTRYENTITY});
            Map<String, Object> text = new HashMap<>();
            String name = entryEntity.get(row).getString(BEFORE);
            String key = entryEntity.get(row).getString(KEY);
            // KEY and STATUS of the clicked row are cached so that breadcrumb clicks and the
            // issame toggle can rebuild this level later. STATUS also becomes the status of every
            // field row on levels two and four.
            getPageCache().put(KEY, key);
            String status = entryEntity.get(row).getString(STATUS);
            getPageCache().put(STATUS, status);
            // The clicked row's before text becomes the caption of the breadcrumb shown for the
            // new level.
            text.put(TEXT, new LocaleString(name));
            //获取界面元数据对象
            String entityId = getPageCache().get("entityId");
            // entityId is the number cached by setBillData. Every branch uses this metadata to
            // turn field keys into display names.
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityId);
            //点击key不包含“.”的分录
            if (!key.contains(POINT)) {
                getView().setVisible(false, new String[]{ISSAME});
                // The key must name an entry property of the business entity. A plain field key
                // ends the handler here: LEVEL1 and ENTRYENTITY were already made visible, and the
                // grid is not refreshed.
                IDataEntityProperty currentKeyEntity = dataEntityType.findProperty(key);
                if (!(currentKeyEntity instanceof EntryProp)) {
                    return;
                }
                getView().updateControlMetadata(ENTRYENTITY, text);
                //获取修改信息的json对象
                String modifyContent = getPageCache().get(MODIFY_CONTENT);
                // The change JSON is reparsed on every click into a LinkedHashMap, so the JSON key
                // order becomes the row order.
                LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent, new TypeReference<LinkedHashMap<String, Object>>() {});
                Iterator<Map.Entry<String, Object>> modifyContentEntrySet = modifyContentMap.entrySet().iterator();
                // Starts empty, so an entry key missing from the JSON yields zero rows instead of
                // a null list.
                List<JSONObject> list = new ArrayList<>();
                // 获取对应分录名称的第二层分录信息
                while (modifyContentEntrySet.hasNext()) {
                    Map.Entry<String, Object> next = modifyContentEntrySet.next();
                    if (next.getKey().equals(key)) {
                        list = (List<JSONObject>) next.getValue();
                    }
                }
                // 获取分录名称
                Map<String, LocaleString> entryEntityNames = getEntryEntityNames();
                // 设置新增加的行数据
                getModel().deleteEntryData(TREEENTRYENTITY);
                // Clearing the grid before batch creation keeps index i of the collection aligned
                // with the i-th JSON row.
                getModel().batchCreateNewEntryRow(TREEENTRYENTITY, list.size());
                DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
                for (int i = 0; i < list.size(); i++) {
                    DynamicObject target = currentEntryEntity.get(i);
                    if ("+".equals(list.get(i).get(FLAG))) {
                        statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
                    } else if ("-".equals(list.get(i).get(FLAG))) {
                        statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
                    }
                    // Each entry row's CONTENT_CODE must have at least two parts, since part 1 is
                    // read. For example, key e1 and code Items.3 give row key e1.3 and label
                    // Items.3, or the locale name of Items followed by .3.
                    String[] split = list.get(i).getString(CONTENT_CODE).split("\\.");
                    StringBuilder localeEntityName = getEntityLocaleNames(entryEntityNames, split);
                    target.set(STATUS, statusText);
                    target.set(KEY, key + POINT + split[1]);
                    target.set(BEFORE, localeEntityName);
                    target.set(AFTER, localeEntityName);
                    target.set("next", SEP);
                }
                // 如果是分录则为二级
            } else if (key.split("\\.").length == 2) {
                //点击二级
                getView().setVisible(true, new String[]{ISSAME});
                // Two-part key: one row of an entry, shown as its field changes followed by its
                // sub-entries.
                getView().setVisible(true, new String[]{LEVEL2, ENTRYENTITYLINE});
                getView().updateControlMetadata(ENTRYENTITYLINE, text);
                //获取修改信息的json对象
                String modifyContent = getPageCache().get(MODIFY_CONTENT);
                LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent, new TypeReference<LinkedHashMap<String, Object>>() {});
                Iterator<Map.Entry<String, Object>> modifyContentEntrySet = modifyContentMap.entrySet().iterator();
                List<JSONObject> list = null;
                // Defaults to an empty object, so a row code that matches nothing produces an
                // empty grid. If several rows match, the last one wins.
                JSONObject modifyEntryEntityLine = new JSONObject();
                // 获取点击分录对应的子分录
                while (modifyContentEntrySet.hasNext()) {
                    Map.Entry<String, Object> next = modifyContentEntrySet.next();
                    if (next.getKey().equals(key.split("\\.")[0])) {
                        list = (List<JSONObject>) next.getValue();
                        for (JSONObject jo : list) {
                            // Compares part 1 of each row's CONTENT_CODE with part 1 of the
                            // clicked key. For example, code Items.3 matches key e1.3.
                            if (jo.get(CONTENT_CODE).toString().split("\\.")[1].equals(key.split("\\.")[1])) {
                                modifyEntryEntityLine = jo;
                            }
                        }
                    }
                }
                // Each entry of the matched row object is either a field change (a map) or a
                // sub-entry (a list of row objects).
                Iterator<Map.Entry<String, Object>> modifyEntryEntityLineSet = modifyEntryEntityLine.entrySet().iterator();
                // 清空数据
                getModel().deleteEntryData(TREEENTRYENTITY);
                // list1 collects plain field changes and list2 collects sub-entry lists; appending
                // list2 afterwards puts sub-entries below the fields. Each map holds exactly one
                // entry, so the fill loop can take its first entry as the row.
                List<Map<String, Object>> list1 = new ArrayList<>();
                List<Map<String, Object>> list2 = new ArrayList<>();
                // 对修改字段的json对象按照属性和值放入只含一个属性的map
                while (modifyEntryEntityLineSet.hasNext()) {
                    Map<String, Object> map = new LinkedHashMap<>();
                    Map.Entry<String, Object> next = modifyEntryEntityLineSet.next();
                    String fieldKey = next.getKey();
                    Object value = next.getValue();
                    // 去掉标识、编码等不显示的属性
                    if (isHiddenKey(fieldKey)) {
                        continue;
                    }
                    if (value instanceof List) {
                        // 子分录放在字段之后
                        map.put(fieldKey, value);
                        list2.add(map);
                        continue;
                    }
                    map.put(fieldKey, value);
                    list1.add(map);
                }
                list1.addAll(list2);
                // When nothing visible is left, no rows are created and the grid stays cleared.
                int size = list1.size();
                if (size > 0) {
                    // 新增行
                    getModel().batchCreateNewEntryRow(TREEENTRYENTITY, size);
                    DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
                    // 获取分录
                    Map<String, LocaleString> entryEntityNames = getEntryEntityNames();
                    for (int i = 0; i < size; i++) {
                        DynamicObject target = currentEntryEntity.get(i);
                        // Each map was built with one entry, so its first entry is the whole field
                        // or sub-entry.
                        Map.Entry<String, Object> next = list1.get(i).entrySet().iterator().next();
                        String fieldName = next.getKey();
                        if (next.getValue() instanceof List) {
                            // The sub-entry's status comes from the flag of its first element
                            // only. The list must not be empty, since element 0 is read for both
                            // the flag and the label.
                            List<Map<String, Object>> details = (List<Map<String, Object>>) next.getValue();
                            if ("+".equals(details.get(0).get(FLAG))) {
                                statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
                            } else if ("-".equals(details.get(0).get(FLAG))) {
                                statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
                            }
                            target.set(STATUS, statusText);
                            // Builds a three-part key. For example, e1.3 plus sub-entry key s1
                            // gives e1.3.s1, which opens level three on the next click.
                            target.set(KEY, key + POINT + next.getKey());
                            String[] split = details.get(0).get(CONTENT_CODE).toString().split("\\.");
                            StringBuilder localeEntityName = getEntityLocaleNames(entryEntityNames, split);
                            target.set(BEFORE, localeEntityName);
                            target.set(AFTER, localeEntityName);
                            target.set("next", SEP);
                        } else {
                            // Field rows take the status cached from the clicked row, not a flag
                            // of their own.
                            Map<String, Object> detail = (Map<String, Object>) next.getValue();
                            statusText = status;
                            target.set(STATUS, statusText);
                            // 获取对应属性的名称
                            String localeFieldName = getLocaleFieldName(dataEntityType, fieldName, detail);
                            // The label field is set in both branches. Only the value field
                            // depends on the check, so a null OLD_VALUE leaves BEFORE_VALUE unset;
                            // the same holds for NEW_VALUE below.
                            if (detail.get(OLD_VALUE) != null) {
                                target.set(BEFORE, localeFieldName + COLON);
                                target.set(BEFORE_VALUE, detail.get(OLD_VALUE));
                            } else {
                                target.set(BEFORE, localeFieldName + COLON);
                            }
                            if (detail.get(NEW_VALUE) != null) {
                                target.set(AFTER, localeFieldName + COLON);
                                target.set(AFTER_VALUE, detail.get(NEW_VALUE));
                            } else {
                                target.set(AFTER, localeFieldName + COLON);
                            }
                        }
                    }
                }
                // Applies the changed-only filter to the rows just built when the checkbox was on
                // at click time.
                if (issame) {
                    change();
                }
                // 按照“.”出现的个数判断分录层次
            } else if (key.split("\\.").length == 3) {
                //点击三级
                getView().setVisible(false, new String[]{ISSAME});
                // Three-part key: the rows of one sub-entry inside one entry row. Only entries are
                // listed, so the checkbox is hidden.
                getView().setVisible(true, new String[]{LEVEL3, SUBENTRYENTITY});
                getView().updateControlMetadata(SUBENTRYENTITY, text);
                getModel().deleteEntryData(TREEENTRYENTITY);
                //通过点击内容获取子分录修改内容的json对象
                String modifyContent = getPageCache().get(MODIFY_CONTENT);
                LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent, new TypeReference<LinkedHashMap<String, Object>>() {});
                Iterator<Map.Entry<String, Object>> modifyContentEntrySet = modifyContentMap.entrySet().iterator();
                List<JSONObject> list = null;
                // Starts empty, so when no entry row matches, zero rows are created.
                List subEntryEntity = new ArrayList<JSONObject>();
                // 通过key找到对应的子分录
                while (modifyContentEntrySet.hasNext()) {
                    Map.Entry<String, Object> next = modifyContentEntrySet.next();
                    if (next.getKey().equals(key.split("\\.")[0])) {
                        // list是列表包含n条数据
                        list = (List<JSONObject>) next.getValue();
                        for (JSONObject jo : list) {
                            // 找到子分录名
                            if (jo.get(CONTENT_CODE).toString().split("\\.")[1].equals(key.split("\\.")[1])) {
                                // Part 2 of the key is the sub-entry's JSON key inside the matched
                                // entry row, for example s1 in e1.3.s1.
                                subEntryEntity = (List) jo.get(key.split("\\.")[2]);
                            }
                        }
                    }
                }
                Map<String, LocaleString> entryEntityNames = getEntryEntityNames();
                //获取三级分录的数据,新增N条数据
                getModel().batchCreateNewEntryRow(TREEENTRYENTITY, subEntryEntity.size());
                DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
                for (int i = 0; i < subEntryEntity.size(); i++) {
                    DynamicObject target = currentEntryEntity.get(i);
                    Iterator<Map.Entry<String, Object>> it = ((JSONObject) subEntryEntity.get(i)).entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Object> next = it.next();
                        String fieldKey = next.getKey();
                        Object value = next.getValue();
                        // Only the CONTENT_CODE entry of each sub-entry row builds a grid row. The
                        // row's field entries are read when level four is opened.
                        if ("c".equals(fieldKey)) {
                            String[] split = value.toString().split("\\.");
                            StringBuilder localeEntityName = getEntityLocaleNames(entryEntityNames, split);
                            // Unlike levels one and two, a flag that is neither "+" nor "-", or is
                            // missing, resets the label to modified instead of carrying over the
                            // previous row's label.
                            statusText = (String) ((JSONObject) subEntryEntity.get(i)).get(FLAG);
                            if ("+".equals(statusText)) {
                                statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
                            } else if ("-".equals(statusText)) {
                                statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
                            } else {
                                statusText = ResManager.loadKDString("● 修改", ADUIT_LOG_DETAIL_PLUGIN_0, BOS_FORM_BUSINESS);
                            }
                            target.set(STATUS, statusText);
                            // Builds a four-part key. For example, e1.3.s1 and code Parts.7 give
                            // e1.3.s1.7.
                            target.set(KEY, key + POINT + split[1]);
                            target.set(BEFORE, localeEntityName);
                            target.set(AFTER, localeEntityName);
                            target.set("next", SEP);
                        }
                    }
                }
            } else if (key.split("\\.").length == 4) {
                //点击四级
                getView().setVisible(true, new String[]{ISSAME});
                // Four-part key: the fields of one sub-entry row. It is found by walking the entry
                // key, the row part, the sub-entry key and the sub-entry row part in turn.
                getView().setVisible(true, new String[]{LEVEL4, SUBENTRYENTITYLINE});
                getView().updateControlMetadata(SUBENTRYENTITYLINE, text);
                getModel().deleteEntryData(TREEENTRYENTITY);
                //通过点击内容获取子分录修改内容的json对象
                String modifyContent = getPageCache().get(MODIFY_CONTENT);
                LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent, new TypeReference<LinkedHashMap<String, Object>>() {});
                Iterator<Map.Entry<String, Object>> modifyContentEntrySet = modifyContentMap.entrySet().iterator();
                List<JSONObject> list = null;
                List<JSONObject> subEntryEntity = null;
                // Defaults to an empty object, so an unmatched path yields an empty grid.
                JSONObject subEntryEntityLine = new JSONObject();
                while (modifyContentEntrySet.hasNext()) {
                    Map.Entry<String, Object> next = modifyContentEntrySet.next();
                    if (next.getKey().equals(key.split("\\.")[0])) {
                        // list是列表包含n条数据
                        list = (List<JSONObject>) next.getValue();
                        for (JSONObject jo : list) {
                            if (jo.get(CONTENT_CODE).toString().split("\\.")[1].equals(key.split("\\.")[1])) {
                                // 子分录的json对象列表
                                subEntryEntity = (List) jo.get(key.split("\\.")[2]);
                                for (JSONObject subLine : subEntryEntity) {
                                    // Matches part 1 of each sub-entry row's CONTENT_CODE against
                                    // part 3 of the clicked key.
                                    if (subLine.get(CONTENT_CODE).toString().split("\\.")[1].equals(key.split("\\.")[3])) {
                                        // 点击的子分录行
                                        subEntryEntityLine = subLine;
                                    }
                                }
                            }
                        }
                    }
                }
                // Map.Entry方式遍历定义为modifySubEntryEntityLineIt
                Iterator<Map.Entry<String, Object>> modifySubEntryEntityLineIt = subEntryEntityLine.entrySet().iterator();
                // 对三级分录里的数据再进行处理
                List<Map<String, Object>> list1 = new ArrayList<>(subEntryEntityLine.size());
                // Every entry except the hidden keys becomes one grid row, in JSON order. Unlike
                // level two, nothing is split out as a sub-entry.
                while (modifySubEntryEntityLineIt.hasNext()) {
                    Map<String, Object> map = new LinkedHashMap<>();
                    Map.Entry<String, Object> next = modifySubEntryEntityLineIt.next();
                    String fieldKey = next.getKey();
                    Object value = next.getValue();
                    if (isHiddenKey(fieldKey)) {
                        continue;
                    }
                    map.put(fieldKey, value);
                    list1.add(map);
                }
                getModel().batchCreateNewEntryRow(TREEENTRYENTITY, list1.size());
                DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
                for (int i = 0; i < list1.size(); i++) {
                    DynamicObject target = currentEntryEntity.get(i);
                    Map.Entry<String, Object> next = list1.get(i).entrySet().iterator().next();
                    String fieldName = next.getKey();
                    // Each visible entry is cast to a JSON object holding OLD_VALUE and NEW_VALUE;
                    // there is no list branch at this level.
                    JSONObject line = (JSONObject) next.getValue();
                    // Field names are looked up on the main entity type, falling back to the
                    // entry's CONTENT_CODE.
                    String localeFieldName = getLocaleFieldName(dataEntityType, fieldName, line);
                    if (line.get(OLD_VALUE) != null) {
                        target.set(BEFORE, localeFieldName + COLON);
                        target.set(BEFORE_VALUE, line.get(OLD_VALUE));
                    } else {
                        target.set(BEFORE, localeFieldName + COLON);
                    }
                    if (line.get(NEW_VALUE) != null) {
                        target.set(AFTER, localeFieldName + COLON);
                        target.set(AFTER_VALUE, line.get(NEW_VALUE));
                    } else {
                        target.set(AFTER, localeFieldName + COLON);
                    }
                    statusText = status;
                    target.set(STATUS, statusText);
                }
                if (issame) {
                    change();
                }
            }
            // One refresh after whichever level was rebuilt. The early return for a non-entry key
            // skips it.
            getView().updateView(TREEENTRYENTITY);
        }
    }

    /**
     * 获取字段的多语言名称
     *
     * @param dataEntityType 当前页面元数据
     * @param fieldName      属性编码
     * @param detail         当前修改内容的json对象
     * @return fieldName的名称
     */
    private String getLocaleFieldName(MainEntityType dataEntityType, String fieldName, Map<String, Object> detail) {
        // Starts from the change's own CONTENT_CODE, so a field unknown to the metadata still gets
        // a label: its code text.
        String localeFieldName = (String) detail.get(CONTENT_CODE);
        // findProperty resolves by name on the main entity type. When found, its display name in
        // the current locale replaces the fallback.
        IDataEntityProperty findProperty = dataEntityType.findProperty(fieldName);
        if (findProperty != null)
            localeFieldName = findProperty.getDisplayName().getLocaleValue();
        return localeFieldName;
    }

    /**
     * Breadcrumb clicks. Each case rebuilds the level its caption belongs to from the cached KEY
     * and change JSON, not from the grid's current rows.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 获取按钮
        Control source = (Control) evt.getSource();
        // Read before rebuilding, as in entryRowClick, so the filter is reapplied to the fresh
        // rows.
        boolean issame = (boolean) getModel().getValue(ISSAME);
        String key = source.getKey();
        // The control key selects the level. Bill and entry-line views list field rows and show
        // the checkbox; entry and sub-entry lists hide it.
        switch (key) {
            case BILL:
                // 获取当前单据的数据
                getView().setVisible(true, new String[]{ISSAME});
                setBillData();
                if (issame) {
                    change();
                }
                break;
            case ENTRYENTITY:
                getView().setVisible(false, new String[]{ISSAME});
                updateEntryEntity();
                break;
            case SUBENTRYENTITY:
                getView().setVisible(false, new String[]{ISSAME});
                updateSubEntryEntity();
                break;
            case ENTRYENTITYLINE:
                getView().setVisible(true, new String[]{ISSAME});
                // 更新第二级分录数据
                updateEntryEntityLine();
                if (issame) {
                    change();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新第一级分录
     */
    private void updateEntryEntity() {
        // Only part 0 of the cached key is used, so this works from any deeper level. For example,
        // a cached e1.3.s1.7 rebuilds the rows of entry e1.
        String key = getPageCache().get(KEY);
        // All deeper breadcrumbs are hidden because the view now stops at level one.
        getView().setVisible(false, new String[]{LEVEL2, ENTRYENTITYLINE, LEVEL3, SUBENTRYENTITYLINE, LEVEL4, SUBENTRYENTITY});
        // 清空数据
        getModel().deleteEntryData(TREEENTRYENTITY);
        String modifyContent = getPageCache().get(MODIFY_CONTENT);
        LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent, new TypeReference<LinkedHashMap<String, Object>>() {});
        Iterator<Map.Entry<String, Object>> modifyContentIt = modifyContentMap.entrySet().iterator();
        List<JSONObject> list = new ArrayList<>();
        // 获取对应分录名称的第二层分录信息
        while (modifyContentIt.hasNext()) {
            Map.Entry<String, Object> next = modifyContentIt.next();
            if (next.getKey().equals(key.split("\\.")[0])) {
                list = (List<JSONObject>) next.getValue();
            }
        }
        // 获取分录名称
        Map<String, LocaleString> entryEntityNames = getEntryEntityNames();
        // 设置新增加的行数据
        getModel().batchCreateNewEntryRow(TREEENTRYENTITY, list.size());
        DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        for (int i = 0; i < list.size(); i++) {
            DynamicObject target = currentEntryEntity.get(i);
            if ("+".equals(list.get(i).get(FLAG))) {
                statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
            } else if ("-".equals(list.get(i).get(FLAG))) {
                statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
            }
            target.set(STATUS, statusText);
            // The label is built inline rather than with getEntityLocaleNames but gives the same
            // text: the locale name of part 0, or the raw part, plus a dot and part 1.
            String[] keyArr = key.split("\\.");
            String[] split = list.get(i).get(CONTENT_CODE).toString().split("\\.");
            String entityName = split[0];
            String localeEntityName = entityName;
            LocaleString localeEntiyObject = entryEntityNames.get(localeEntityName);
            if (localeEntiyObject != null)
                localeEntityName = localeEntiyObject.getLocaleValue();
            // Each iteration overwrites the cached KEY, so after the loop it holds the last row's
            // two-part key; rows e1.3 and e1.5 leave e1.5. With no rows, the key is left as it
            // was.
            getPageCache().put(KEY, keyArr[0] + POINT + split[1]);
            target.set(KEY, keyArr[0] + POINT + split[1]);
            Object beforeAndAfter = localeEntityName + POINT + split[1];
            target.set(BEFORE, beforeAndAfter);
            target.set(AFTER, beforeAndAfter);
            target.set("next", SEP);
        }
        getView().updateView(TREEENTRYENTITY);
    }

    /**
     * 获取单据的所有分录名称集合
     *
     * @return 分录实体以及名称
     */
    private Map<String, LocaleString> getEntryEntityNames() {
        // The map is keyed by display-name text, with one key per language value of each entity's
        // display name. A lookup succeeds only when part 0 of a CONTENT_CODE equals one of those
        // texts. When two entities share a text, the one iterated last wins, because HashMap.put
        // replaces.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(getPageCache().get("entityId"));
        Map<String, LocaleString> entryEntityNames = new HashMap<>();
        for (Map.Entry<String, EntityType> entry : dataEntityType.getAllEntities().entrySet()) {
            for (String value : entry.getValue().getDisplayName().values()) {
                entryEntityNames.put(value, entry.getValue().getDisplayName());
            }
        }
        return entryEntityNames;
    }

    /**
     * 更新第二级分录数据
     */
    private void updateEntryEntityLine() {
        // The cached key may have three or four parts when this runs from a deeper level; only
        // parts 0 and 1 select the entry row. Because updateEntryEntity leaves a two-part key in
        // the cache, a click here right after it returns at once.
        String key = getPageCache().get(KEY);
        // 当前已在第二级时直接返回
        if (key.split("\\.").length == 2)
            return;
        // The status cached by the last row click becomes the status of every field row.
        String status = getPageCache().get(STATUS);
        // 第三、第四级界面不可见
        getView().setVisible(false, new String[]{LEVEL3, SUBENTRYENTITYLINE, LEVEL4, SUBENTRYENTITY});
        // The literal equals MODIFY_CONTENT, so this reads the same cached JSON as the other
        // methods.
        String modifyContent = getPageCache().get("modifyContent");
        LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent, new TypeReference<LinkedHashMap<String, Object>>() {});
        Iterator<Map.Entry<String, Object>> modifyContenIt = modifyContentMap.entrySet().iterator();
        List<JSONObject> list = null;
        JSONObject modifyEntryEntityLine = new JSONObject();
        while (modifyContenIt.hasNext()) {
            Map.Entry<String, Object> next = modifyContenIt.next();
            if (next.getKey().equals(key.split("\\.")[0])) {
                //定位到点击当前第二级的value
                list = (List<JSONObject>) next.getValue();
                //通过点击内容获取一对一分录修改内容的json对象
                for (JSONObject jo : list) {
                    //动态获取通过缓存里的key值查找点击的内容
                    if (jo.get(CONTENT_CODE).toString().split("\\.")[1].equals(key.split("\\.")[1]))
                        modifyEntryEntityLine = jo;
                }
            }
        }
        //定义对entryEntityLine遍历修改内容的迭代器entrySet()的作用是返回修改内容的key-value集合
        Iterator<Map.Entry<String, Object>> modifyEntryEntityLineSet = modifyEntryEntityLine.entrySet().iterator();
        getModel().deleteEntryData(TREEENTRYENTITY);
        //定义list用于放entryline的具体字段信息（主要是每一个字段的名称及before和after数据）
        List<Map<String, Object>> modifyEntryEntityLineList = new ArrayList<>();
        //定义list用于放行里包含的子分录
        List<Map<String, Object>> containsSubEntryEntityList = new ArrayList<>();
        // Same split as the level-two row click: field changes go to one list and sub-entry lists
        // to another, so sub-entries end up below the fields.
        while (modifyEntryEntityLineSet.hasNext()) {
            Map<String, Object> map = new LinkedHashMap<>();
            Map.Entry<String, Object> next = modifyEntryEntityLineSet.next();
            String fieldKey = next.getKey();
            Object value = next.getValue();
            //将标识、编码等不应该显示的属性排除
            if (isHiddenKey(fieldKey)) {
                continue;
            }
            if (value instanceof List) {
                map.put(fieldKey, value);
                containsSubEntryEntityList.add(map);
                continue;
            }
            map.put(fieldKey, value);
            modifyEntryEntityLineList.add(map);
        }
        //获取界面元数据
        String entityId = getPageCache().get("entityId");
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityId);
        Map<String, LocaleString> entryEntityNames = getEntryEntityNames();
        // Appending the sub-entry maps after the fields decides the display order before rows are
        // created.
        modifyEntryEntityLineList.addAll(containsSubEntryEntityList);
        //新增分录行
        getModel().batchCreateNewEntryRow(TREEENTRYENTITY, modifyEntryEntityLineList.size());
        DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        for (int i = 0; i < modifyEntryEntityLineList.size(); i++) {
            DynamicObject target = currentEntryEntity.get(i);
            Map.Entry<String, Object> next = modifyEntryEntityLineList.get(i).entrySet().iterator().next();
            // A list value is a sub-entry. Its status and label come from element 0, so the list
            // must not be empty.
            if (next.getValue() instanceof List) {
                List<Map<String, Object>> details = (List<Map<String, Object>>) next.getValue();
                if ("+".equals(details.get(0).get(FLAG))) {
                    statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
                } else if ("-".equals(details.get(0).get(FLAG))) {
                    statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
                }
                target.set(STATUS, statusText);
                String[] keyArr = key.split("\\.");
                // The cache keeps the first three key parts. For example, "e1.3.s1.7" becomes
                // "e1.3.s1"; each sub-entry row gets its own level-3 key, "e1.3" and its name.
                getPageCache().put(KEY, keyArr[0] + POINT + keyArr[1] + POINT + keyArr[2]);
                // The label is the locale name of part 0 of the first sub-entry row's code plus
                // its part 1, or the raw text when no display name matches.
                StringBuilder localeEntityName = getEntityLocaleNames(entryEntityNames, details.get(0).get(CONTENT_CODE).toString().split("\\."));
                target.set(KEY, keyArr[0] + POINT + keyArr[1] + POINT + next.getKey());
                target.set(BEFORE, localeEntityName);
                target.set(AFTER, localeEntityName);
                target.set("next", SEP);
            } else {
                // The label comes from the two-argument lookup, which yields null when the field
                // is not a property of the main entity type.
                Map<String, Object> detail = (Map<String, Object>) next.getValue();
                // 获取非分录字段名称的国际化信息
                String localeFieldName = getLocaleFieldName(dataEntityType, next.getKey());
                // 设置状态为修改日志修改的状态
                statusText = status;
                target.set(STATUS, statusText);
                if (detail.get(OLD_VALUE) != null) {
                    target.set(BEFORE, localeFieldName + COLON);
                    target.set(BEFORE_VALUE, detail.get(OLD_VALUE));
                } else {
                    target.set(BEFORE, localeFieldName + COLON);
                }
                if (detail.get(NEW_VALUE) != null) {
                    target.set(AFTER, localeFieldName + COLON);
                    target.set(AFTER_VALUE, detail.get(NEW_VALUE));
                } else {
                    target.set(AFTER, localeFieldName + COLON);
                }
            }
        }
        getView().updateView(TREEENTRYENTITY);
    }

    /**
     * 更新三级分录数据
     */
    private void updateSubEntryEntity() {
        // 第四级分录不可见
        getView().setVisible(false, new String[]{LEVEL4, SUBENTRYENTITYLINE});
        // 清空数据
        getModel().deleteEntryData(TREEENTRYENTITY);
        // Needs a cached key of at least three parts: part 0 selects the entry, part 1 the row and
        // part 2 the sub-entry list.
        String key = getPageCache().get(KEY);
        String modifyContent = getPageCache().get(MODIFY_CONTENT);
        LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent, new TypeReference<LinkedHashMap<String, Object>>() {});
        Iterator<Map.Entry<String, Object>> modifyContentIt = modifyContentMap.entrySet().iterator();
        List<JSONObject> list = null;
        // Starts empty, so when no entry row matches, the grid ends up with no rows.
        List subEntryEntity = new ArrayList<JSONObject>();
        while (modifyContentIt.hasNext()) {
            Map.Entry<String, Object> next = modifyContentIt.next();
            if (next.getKey().equals(key.split("\\.")[0])) {
                // list是列表包含n条数据
                list = (List<JSONObject>) next.getValue();
                for (JSONObject jo : list) {
                    if (jo.get(CONTENT_CODE).toString().split("\\.")[1].equals(key.split("\\.")[1])) {
                        subEntryEntity = (List) jo.get(key.split("\\.")[2]);
                    }
                }
            }
        }
        // 获取当前界面分录名称
        Map<String, LocaleString> entryEntityNames = getEntryEntityNames();
        //获取第三级分录的数据
        getModel().batchCreateNewEntryRow(TREEENTRYENTITY, subEntryEntity.size());
        DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        for (int i = 0; i < subEntryEntity.size(); i++) {
            DynamicObject target = currentEntryEntity.get(i);
            Iterator<Map.Entry<String, Object>> it = ((JSONObject) subEntryEntity.get(i)).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> next = it.next();
                String fieldKey = next.getKey();
                Object value = next.getValue();
                if ("c".equals(fieldKey)) {
                    statusText = (String) ((JSONObject) subEntryEntity.get(i)).get(FLAG);
                    if ("+".equals(statusText)) {
                        statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
                    } else if ("-".equals(statusText)) {
                        statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
                    } else {
                        statusText = ResManager.loadKDString("● 修改", ADUIT_LOG_DETAIL_PLUGIN_0, BOS_FORM_BUSINESS);
                    }
                    // 根据分录中的C字段的value去拆分分录名称和三级分录
                    StringBuilder localeEntityName = getEntityLocaleNames(entryEntityNames, value.toString().split("\\."));
                    target.set(STATUS, statusText);
                    // The new key keeps the first three cached parts and adds part 1 of the row's
                    // code, so clicking the row opens level four.
                    target.set(KEY, key.split("\\.")[0] + POINT + key.split("\\.")[1] + POINT + key.split("\\.")[2] + POINT + value.toString().split("\\.")[1]);
                    target.set(BEFORE, localeEntityName);
                    target.set(AFTER, localeEntityName);
                    target.set("next", SEP);
                }
            }
        }
        getView().updateView(TREEENTRYENTITY);
    }

    /**
     * 设置界面数据
     */
    private void setBillData() {
        // Removing the cached KEY marks the bill level as current; propertyChanged treats a
        // missing key as the bill view.
        getPageCache().remove(KEY);
        // pkId comes from the form's show parameters and selects the audit-log record to load.
        Object pkId = getView().getFormShowParameter().getCustomParam(PKID);
        // 加载日志数据
        DynamicObject logObject = BusinessDataServiceHelper.loadSingle(pkId, BOS_ADUIT_LOG_VIEW);
        DynamicObject bizobj = logObject.getDynamicObject(BIZOBJ);
        // 获取编码和编码名称
        String entityId = bizobj.getString(((BasedataEntityType) bizobj.getDataEntityType()).getNumberProperty());
        ILocaleString bizname = bizobj.getLocaleString("name");
        // 获取界面元数据
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityId);
        getPageCache().put("entityId", entityId);
        Map<String, Object> name = new HashMap<>();
        name.put(TEXT, bizname);
        // 设置单据名称
        getView().updateControlMetadata(BILL, name);
        // 除单据分录不可见
        getView().setVisible(false, new String[]{LEVEL1, LEVEL2, LEVEL3, LEVEL4, ENTRYENTITY, SUBENTRYENTITY, ENTRYENTITYLINE, SUBENTRYENTITYLINE});
        // 获取单据的修改内容
        String modifyContent = logObject.getString(MODIFYCONTENT_TAG);
        // A blank change text stops here after the breadcrumbs were reset. The change JSON is not
        // cached and the grid is not rebuilt.
        if (StringUtils.isBlank(modifyContent)) {
            return;
        }
        getPageCache().put(MODIFY_CONTENT, modifyContent);
        LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent, new TypeReference<LinkedHashMap<String, Object>>() {});
        // Map.Entry方式遍历定义为modifyContentIt
        Iterator<Map.Entry<String, Object>> modifyContentIt = modifyContentMap.entrySet().iterator();
        // list中为modifycontent中的修改内容
        List<Map<String, Object>> list = new ArrayList<>(modifyContentMap.size());
        // Top-level entries other than the skipped keys become one row each. Rows are filled in a
        // second loop, so the FLAG status applies to every row wherever FLAG appears: "+" gives
        // added and any other value deleted. Without FLAG, statusText keeps its previous value.
        while (modifyContentIt.hasNext()) {
            Map<String, Object> map = new LinkedHashMap<>();
            Map.Entry<String, Object> next = modifyContentIt.next();
            String key = next.getKey();
            Object value = next.getValue();
            // modifyContentMap中c和k作为特殊键排除
            if (CONTENT_CODE.equals(key) || KEY_CODE.equals(key) || KEY_WORKFLOW_INFO.equals(key)) {
                continue;
            }
            // FLAG describes the whole record, so it sets the status instead of becoming a row.
            if (FLAG.equals(key)) {
                if ("+".equals(value)) {
                    statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
                } else {
                    statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
                }
                continue;
            }
            // One entry per map, so the fill loop can take the first entry as the row.
            map.put(key, value);
            list.add(map);
        }
        // 获取当前单据下的所有分录实体名称
        Map<String, LocaleString> entryEntityNames = getEntryEntityNames();
        // 清空第一级分录
        getModel().deleteEntryData(TREEENTRYENTITY);
        // 新增n条新数据
        getModel().batchCreateNewEntryRow(TREEENTRYENTITY, list.size());
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        // 对单据数据表格中的行数据一一赋值
        for (int i = 0; i < list.size(); i++) {
            DynamicObject target = entryEntity.get(i);
            // 每一行对应一个map
            Map<String, Object> map = list.get(i);
            // 每一行只有一个key和value，只取迭代器的第一个元素
            Map.Entry<String, Object> next = map.entrySet().iterator().next();
            // 获取key
            String nextKey = next.getKey();
            // 获取key code对应的多语言
            String localeFieldName = getLocaleFieldName(dataEntityType, nextKey);
            // 如果当前的value是map类型说明是字段数据
            if (next.getValue() instanceof Map) {
                // A Map value is a single field change with CONTENT_CODE, OLD_VALUE and NEW_VALUE;
                // any other value is read as a list of entry rows.
                Map<String, Object> detail = (Map<String, Object>) next.getValue();
                target.set(STATUS, statusText);
                target.set(KEY, nextKey);
                // The two-argument lookup returns null for unknown fields, so the change's
                // CONTENT_CODE is used as the label instead.
                if (localeFieldName == null)
                    localeFieldName = (String) detail.get(CONTENT_CODE);
                // 设置前后或新旧数据
                if (detail.get(OLD_VALUE) != null) {
                    target.set(BEFORE, localeFieldName + COLON);
                    target.set(BEFORE_VALUE, detail.get(OLD_VALUE));
                } else {
                    target.set(BEFORE, localeFieldName + COLON);
                }
                if (detail.get(NEW_VALUE) != null) {
                    target.set(AFTER, localeFieldName + COLON);
                    target.set(AFTER_VALUE, detail.get(NEW_VALUE));
                } else {
                    target.set(AFTER, localeFieldName + COLON);
                }
            } else {
                // An entry-row list: the grid row opens level one and is labelled from element 0's
                // CONTENT_CODE, which must exist.
                List<Map<String, Object>> details = (List<Map<String, Object>>) map.entrySet().iterator().next().getValue();
                target.set(STATUS, statusText);
                target.set(KEY, nextKey);
                StringBuilder localeEntityName = getEntityLocaleNames(entryEntityNames, details.get(0).get(CONTENT_CODE).toString().split("\\."));
                target.set(BEFORE, localeEntityName);
                target.set(AFTER, localeEntityName);
                target.set("next", SEP);
            }
        }
        getView().updateView(TREEENTRYENTITY);
    }

    /**
     * Whether the key is one of the flag, code, key and workflow entries that are not shown.
     */
    private static boolean isHiddenKey(String fieldKey) {
        // The literals equal FLAG and CONTENT_CODE. Every rebuild of levels two and four filters
        // row entries through this test.
        return "f".equals(fieldKey) || "c".equals(fieldKey) || KEY_CODE.equals(fieldKey) || KEY_WORKFLOW_INFO.equals(fieldKey);
    }

    /**
     * 获取属性的多语言名称
     *
     * @param dataEntityType 实体元数据
     * @param nextKey        属性编码
     * @return 返回字段属性的名称
     */
    private String getLocaleFieldName(MainEntityType dataEntityType, String nextKey) {
        // Returns null when the name is not a property of the main entity type, so each caller
        // chooses its own fallback.
        IDataEntityProperty findProperty = dataEntityType.findProperty(nextKey);
        String fieldName = null;
        if (findProperty != null)
            fieldName = findProperty.getDisplayName().getLocaleValue();
        return fieldName;
    }

    /**
     * 获取上下级的多语言名
     *
     * @param entryEntityNames   分录实体集合
     * @param splitEntityNames 未转换的实体名称
     * @return 转换为名称的分录或子分录实体名
     */
    private StringBuilder getEntityLocaleNames(Map<String, LocaleString> entryEntityNames, String[] splitEntityNames) {
        // Only parts 0 and 1 are used. For example, parts [Items, 3] with Items in the map give
        // its locale value plus .3; without a map hit the result is Items.3; a single part [Items]
        // gives just Items.
        String entityName = splitEntityNames[0];
        StringBuilder localeEntityName = new StringBuilder(entityName);
        LocaleString localeEntityNameObject = entryEntityNames.get(entityName);
        if (localeEntityNameObject != null)
            localeEntityName = new StringBuilder(localeEntityNameObject.getLocaleValue());
        // A single-part code gets no trailing dot.
        if (splitEntityNames.length > 1) {
            localeEntityName.append(".");
            localeEntityName.append(splitEntityNames[1]);
        }
        return localeEntityName;
    }

    /**
     * 更新四级分录的数据
     */
    private void updateSubEntryEntityLine() {
        // Rebuilds level four from the cached four-part key as entryRowClick does, but labels
        // fields with the raw CONTENT_CODE rather than a metadata display name. It does not
        // refresh the grid; its caller propertyChanged does that.
        String status = getPageCache().get(STATUS);
        String key = getPageCache().get(KEY);
        String modifyContent = getPageCache().get(MODIFY_CONTENT);
        // 清空数据
        getModel().deleteEntryData(TREEENTRYENTITY);
        // 设置过滤选项和第四级分录可见
        getView().setVisible(true, new String[]{ISSAME});
        getView().setVisible(true, new String[]{LEVEL4, SUBENTRYENTITYLINE});
        LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent, new TypeReference<LinkedHashMap<String, Object>>() {});
        Iterator<Map.Entry<String, Object>> modifyContentEntrySet = modifyContentMap.entrySet().iterator();
        List<JSONObject> list = null;
        List<JSONObject> subEntryEntity = null;
        // Defaults to an empty object, so an unmatched path leaves the grid empty.
        JSONObject subEntryEntityLine = new JSONObject();
        while (modifyContentEntrySet.hasNext()) {
            Map.Entry<String, Object> next = modifyContentEntrySet.next();
            if (next.getKey().equals(key.split("\\.")[0])) {
                // list是列表包含n条数据
                list = (List<JSONObject>) next.getValue();
                for (JSONObject jo : list) {
                    if (jo.get(CONTENT_CODE).toString().split("\\.")[1].equals(key.split("\\.")[1])) {
                        subEntryEntity = (List<JSONObject>) jo.get(key.split("\\.")[2]);
                        for (JSONObject subLine : subEntryEntity) {
                            if (subLine.get(CONTENT_CODE).toString().split("\\.")[1].equals(key.split("\\.")[3])) {
                                subEntryEntityLine = subLine;
                            }
                        }
                    }
                }
            }
        }
        // Map.Entry方式遍历定义为modifySubEntryEntityLineIt
        Iterator<Map.Entry<String, Object>> modifySubEntryEntityLineIt = subEntryEntityLine.entrySet().iterator();
        // 对三级分录里的数据再进行处理
        List<Map<String, Object>> list1 = new ArrayList<>(subEntryEntityLine.size());
        while (modifySubEntryEntityLineIt.hasNext()) {
            Map<String, Object> map = new LinkedHashMap<>();
            Map.Entry<String, Object> next = modifySubEntryEntityLineIt.next();
            String fieldKey = next.getKey();
            Object value = next.getValue();
            if (isHiddenKey(fieldKey)) {
                continue;
            }
            map.put(fieldKey, value);
            list1.add(map);
        }
        // 新增第四级行数据
        getModel().batchCreateNewEntryRow(TREEENTRYENTITY, list1.size());
        DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        for (int i = 0; i < list1.size(); i++) {
            DynamicObject target = currentEntryEntity.get(i);
            Map.Entry<String, Object> next = list1.get(i).entrySet().iterator().next();
            // Each visible entry is cast to a JSON object with OLD_VALUE and NEW_VALUE, as on the
            // row-click path.
            JSONObject line = (JSONObject) next.getValue();
            if (line.get(OLD_VALUE) != null) {
                target.set(BEFORE, line.get(CONTENT_CODE) + COLON);
                target.set(BEFORE_VALUE, line.get(OLD_VALUE));
            } else {
                target.set(BEFORE, line.get(CONTENT_CODE) + COLON);
            }
            if (line.get(NEW_VALUE) != null) {
                target.set(AFTER, line.get(CONTENT_CODE) + COLON);
                target.set(AFTER_VALUE, line.get(NEW_VALUE));
            } else {
                target.set(AFTER, line.get(CONTENT_CODE) + COLON);
            }
            // All rows here take the status cached from the row that opened level four.
            statusText = status;
            target.set(STATUS, statusText);
        }
    }

    /**
     * 数据改变事件监听
     *
     * @param event the args of property changed.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        // Only the issame checkbox is handled; every other property change is ignored.
        if (!ISSAME.equals(event.getProperty().getName()))
            return;
        // true代表按修改字段查看，false代表查看所有
        boolean newValue = (boolean) event.getChangeSet()[0].getNewValue();
        if (newValue == true) {
            change();
        } else {
            //查看所有
            String key = getPageCache().get(KEY);
            // No cached key means the bill level, because setBillData clears it, so the bill view
            // is rebuilt in full.
            if (key == null) {
                setBillData();
            } else {
                // A one-part key is a level-one entry list, where the checkbox is hidden; this
                // returns before the final refresh.
                if (!key.contains(POINT)) {
                    return;
                } else if (key.split("\\.").length == 2)//点击二级
                {
                    // Unfiltered level-two rebuild. Labels come straight from CONTENT_CODE text:
                    // part 0 of the first element's code for sub-entries, and the field's own code
                    // for fields, without metadata names.
                    String status = getPageCache().get(STATUS);
                    // 过滤选项可见
                    getView().setVisible(true, new String[]{ISSAME});
                    String modifyContent = getPageCache().get(MODIFY_CONTENT);
                    LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent, new TypeReference<LinkedHashMap<String, Object>>() {});
                    Iterator<Map.Entry<String, Object>> modifyContentEntrySet = modifyContentMap.entrySet().iterator();
                    List<JSONObject> list = null;
                    JSONObject modifyEntryEntityLine = new JSONObject();
                    while (modifyContentEntrySet.hasNext()) {
                        Map.Entry<String, Object> next = modifyContentEntrySet.next();
                        if (next.getKey().equals(key.split("\\.")[0])) {
                            //定位到点击当前第二级的value
                            list = (List<JSONObject>) next.getValue();
                            //通过点击内容获取一对一分录修改内容的json对象
                            for (JSONObject jo : list) {
                                //动态获取通过缓存里的key值查找点击的内容
                                if (jo.get(CONTENT_CODE).toString().split("\\.")[1].equals(key.split("\\.")[1]))
                                    modifyEntryEntityLine = jo;
                            }
                        }
                    }
                    //定义对entryEntityLine遍历修改内容的迭代器
                    Iterator<Map.Entry<String, Object>> modifyEntryEntityLineSet = modifyEntryEntityLine.entrySet().iterator();
                    //清空当前第二级显示的数据
                    getModel().deleteEntryData(TREEENTRYENTITY);
                    //定义list用于放entryline的具体字段信息（主要是每一个字段的名称及before和after数据），初始容量为jsonobject的大小
                    List<Map<String, Object>> list1 = new ArrayList<>(modifyEntryEntityLine.size());
                    // Unlike the row-click path, fields and sub-entries stay in JSON order here
                    // rather than fields first.
                    while (modifyEntryEntityLineSet.hasNext()) {
                        Map<String, Object> map = new LinkedHashMap<>();
                        Map.Entry<String, Object> next = modifyEntryEntityLineSet.next();
                        String fieldKey = next.getKey();
                        Object value = next.getValue();
                        //将标识、编码等不应该显示的属性排除
                        if (isHiddenKey(fieldKey)) {
                            continue;
                        }
                        map.put(fieldKey, value);
                        list1.add(map);
                    }
                    //新增分录行
                    getModel().batchCreateNewEntryRow(TREEENTRYENTITY, list1.size());
                    DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
                    for (int i = 0; i < list1.size(); i++) {
                        DynamicObject target = currentEntryEntity.get(i);
                        Map.Entry<String, Object> next = list1.get(i).entrySet().iterator().next();
                        if (next.getValue() instanceof List) {
                            List<Map<String, Object>> details = (List<Map<String, Object>>) next.getValue();
                            if ("+".equals(details.get(0).get(FLAG))) {
                                statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
                            } else if ("-".equals(details.get(0).get(FLAG))) {
                                statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
                            }
                            target.set(STATUS, statusText);
                            target.set(KEY, key + POINT + next.getKey());
                            // The label is part 0 of the first sub-entry row's code, so the list
                            // must not be empty.
                            target.set(BEFORE, details.get(0).get(CONTENT_CODE).toString().split("\\.")[0]);
                            target.set(AFTER, details.get(0).get(CONTENT_CODE).toString().split("\\.")[0]);
                            target.set("next", SEP);
                        } else {
                            Map<String, Object> detail = (Map<String, Object>) next.getValue();
                            statusText = status;
                            target.set(STATUS, statusText);
                            if (detail.get(OLD_VALUE) != null) {
                                target.set(BEFORE, detail.get(CONTENT_CODE) + COLON);
                                target.set(BEFORE_VALUE, detail.get(OLD_VALUE));
                            } else {
                                target.set(BEFORE, detail.get(CONTENT_CODE) + COLON);
                            }
                            if (detail.get(NEW_VALUE) != null) {
                                target.set(AFTER, detail.get(CONTENT_CODE) + COLON);
                                target.set(AFTER_VALUE, detail.get(NEW_VALUE));
                            } else {
                                target.set(AFTER, detail.get(CONTENT_CODE) + COLON);
                            }
                        }
                    }
                } else if (key.split("\\.").length == 4) {
                    // Four-part key. A three-part key is a sub-entry list, which is only
                    // refreshed.
                    updateSubEntryEntityLine();
                }
            }
            // Refresh for every path that reaches this point, including the level-four rebuild,
            // which does not refresh itself.
            getView().updateView(TREEENTRYENTITY);
        }
    }

    /**
     * 对分录进行过滤显示
     */
    private void change() {
        // 获取所有的分录行
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        // References to the kept rows are gathered first; the grid is then cleared and refilled
        // field by field from them.
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        for (int i = 0; i < entryEntity.size(); i++) {
            // 前值与后值
            Object before = entryEntity.get(i).get(BEFORE_VALUE);
            Object after = entryEntity.get(i).get(AFTER_VALUE);
            // 只保留有下级或前后值不同的行
            Object next = entryEntity.get(i).getString("next");
            // Keeps drillable rows and rows whose before value differs by equals from the after
            // value. For example, old 5 and new 6 is kept, while old 5 and new 5 is dropped.
            // Running the filter again keeps the same rows.
            if (SEP.equals(next) || !before.equals(after)) {
                dynamicObjects.add(entryEntity.get(i));
            }
        }
        // 先清空分录数据
        getModel().deleteEntryData(TREEENTRYENTITY);
        // 新增行数据与源行数据的大小
        getModel().batchCreateNewEntryRow(TREEENTRYENTITY, dynamicObjects.size());
        DynamicObjectCollection currentEntryEntity = getModel().getEntryEntity(TREEENTRYENTITY);
        for (int i = 0; i < dynamicObjects.size(); i++) {
            DynamicObject target = currentEntryEntity.get(i);
            // Each row's status is copied unchanged, so statusText ends as the last kept row's
            // status.
            statusText = (String) dynamicObjects.get(i).get(STATUS);
            target.set(STATUS, statusText);
            target.set(KEY, dynamicObjects.get(i).get(KEY));
            target.set(BEFORE, dynamicObjects.get(i).get(BEFORE));
            target.set(BEFORE_VALUE, dynamicObjects.get(i).get(BEFORE_VALUE));
            target.set(AFTER, dynamicObjects.get(i).get(AFTER));
            target.set(AFTER_VALUE, dynamicObjects.get(i).get(AFTER_VALUE));
            target.set("next", dynamicObjects.get(i).get("next"));
        }
        // 更新显示
        getView().updateView(TREEENTRYENTITY);
    }

    /**
     * 重写事件监听，设置字体颜色
     *
     * @param event 分录事件
     */
    @Override
    public void entryGridBindData(EntryGridBindDataEvent event) {
        // Colours only the status cell of each bound row: added is green, deleted is red and
        // everything else is blue. The comparison uses the same localised labels that the rebuild
        // methods write.
        TreeEntryGrid treeEntryGrid = getControl(TREEENTRYENTITY);
        String redColor = "#E1453E";
        String greenColor = "#26B175";
        String blueColor = "#55A0F5";
        List<RowDataEntity> row = event.getRows();
        List<CellStyle> cellStyleList = new ArrayList<>();
        // 如果有分录则设置显示，否则隐藏下一级按钮
        boolean isExistNext = false;
        // One SEP row anywhere among the bound rows is enough to keep the next control visible.
        for (int i = 0; i < row.size(); i++) {
            if (SEP.equals(row.get(i).getDataEntity().get("next"))) {
                isExistNext = true;
                break;
            }
        }
        // Every row gets a style, so a row whose status matches neither label is still coloured
        // blue.
        for (int i = 0; i < row.size(); i++) {
            // 针对DynamicObject遍历，如果值为新增，则将对应的修改为绿色
            if (ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS).equals(row.get(i).getDataEntity().get(STATUS))) {
                CellStyle cellStyle = new CellStyle();
                cellStyle.setRow(i);
                cellStyle.setForeColor(greenColor);
                cellStyle.setFieldKey(STATUS);
                cellStyle.setStyles();
                cellStyleList.add(cellStyle);
            } else if (ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS).equals(row.get(i).getDataEntity().get(STATUS))) {
                // 针对DynamicObject遍历，如果值为删除，则将对应的修改为红色
                CellStyle cellStyle = new CellStyle();
                cellStyle.setRow(i);
                cellStyle.setForeColor(redColor);
                cellStyle.setFieldKey(STATUS);
                cellStyle.setStyles();
                cellStyleList.add(cellStyle);
            } else {
                CellStyle cellStyle = new CellStyle();
                cellStyle.setRow(i);
                cellStyle.setForeColor(blueColor);
                cellStyle.setFieldKey(STATUS);
                cellStyle.setStyles();
                cellStyleList.add(cellStyle);
            }
        }
        // All cell styles are applied in one call after the loop.
        treeEntryGrid.setCellStyle(cellStyleList);
        // The next control is hidden when no bound row can be opened.
        if (!isExistNext)
            getView().setVisible(false, new String[]{"next"});
        else
            getView().setVisible(true, new String[]{"next"});
    }

    /**
     * These registrations route grid row clicks, grid data binding and caption clicks to this
     * plugin's entryRowClick, entryGridBindData and click methods.
     */
    @Override
    public void initialize() {
        //添加对控件监听事件，先获取到控件
        TreeEntryGrid treeentryentity = (TreeEntryGrid) this.getControl(TREEENTRYENTITY);
        // 添加监听
        treeentryentity.addRowClickListener(this);
        // Registers the bill caption and the four breadcrumb captions as click sources.
        addClickListeners(new String[]{BILL, ENTRYENTITY, ENTRYENTITYLINE, SUBENTRYENTITY, SUBENTRYENTITYLINE});
        // 添加数据绑定监听
        TreeEntryGrid treeEntryGrid = (TreeEntryGrid) this.getControl(TREEENTRYENTITY);
        treeEntryGrid.addDataBindListener(this);
    }

}
