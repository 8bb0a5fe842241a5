/*
 * Edits an ordered list of list columns through two grids. The source grid lists context fields
 * not yet chosen; the target grid holds the chosen columns with width, lookup, show style and font
 * colour. On new data the target is filled from the value parameter, and its keys are recorded so
 * those fields are left out of the source. Add and remove buttons move selected rows between the
 * grids. OK turns the target rows into ComboListField maps numbered by position and returns them
 * as one property value.
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.EntityMetadataUtil;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

public class ListFieldPlugin extends AbstractFormPlugin implements RowClickEventListener {

    /**
     * 源列表标识
     */
    private static final String ENTRY_SOURCE = "entry_source";

    /**
     * 目标列表标识
     */
    private static final String ENTRY_TARGET = "entry_target";

    /**
     * 关键字标识
     */
    private static final String TXT_KEY_TARGET = "txtkeytarget";

    /**
     * 字段字段标识
     */
    private static final String TXT_FIELD_TARGET = "txtfieldtarget";

    /**
     * 字段宽度标识
     */
    private static final String TXT_WIDTH = "txtWidth";

    /**
     * 是否可Lookup标识
     */
    private static final String CBF_IS_LOOKUP = "cbfIsLookup";

    /**
     * 显示样式标识
     */
    private static final String CBF_SHOW_STYLE = "cbfShowStyle";

    /**
     * 属性键格式
     */
    private static final String STRING = "%s.%s";

    /**
     * 关键字标识
     */
    private static final String TXT_KEY = "txtkey";

    /**
     * 字段标识
     */
    private static final String TXT_FIELD = "txtfield";

    @Override
    public void initialize() {

        // Clicks are routed by control key: btnok and btncancel are matched ignoring case, btnadd
        // and btnremove exactly.
        this.addClickListeners(new String[]{"btnok", "btncancel", "btnadd", "btnremove"});
        AbstractGrid grid = this.getView().getControl(ENTRY_SOURCE);
        grid.addRowClickListener(this);
        AbstractGrid gridtarget = this.getView().getControl(ENTRY_TARGET);
        gridtarget.addRowClickListener(this);

    }

    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        if ("btnok".equalsIgnoreCase(c.getKey())) {
            reurnData();
        } else if ("btncancel".equalsIgnoreCase(c.getKey())) {
            this.getView().close();
        } else if ("btnadd".equals(c.getKey())) {
            addField();
        } else if ("btnremove".equals(c.getKey())) {
            delField();
        }
    }

    /**
     * <p>
     * 返回数据
     * </p>
     *
     */
    private void reurnData() {
        // The whole target list becomes the value of one entry, with itemId, metaType and
        // propertyName echoed from the custom parameters. The form then closes.
        List<Map<String, Object>> row = getCurrentSelector();
        if (row != null) {
            Map<String, Object> para = new HashMap<>(16);
            para.put("itemId", this.getView().getFormShowParameter().getCustomParams().get("itemId"));
            para.put("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
            para.put("propertyName", this.getView().getFormShowParameter().getCustomParams().get("propertyName"));
            para.put("value", row);
            this.getView().returnDataToParent(para);
            this.getView().close();
        }
    }

    /**
     * <p>
     * 获取当前目标字段集合
     * </p>
     *
     */
    private List<Map<String, Object>> getCurrentSelector() {
        // Converts each target row into a list-field map in grid order; Seq counts from 1, so the
        // third row gets Seq 3.
        List<Map<String, Object>> paras = new ArrayList<>();
        DynamicObjectCollection collection = this.getModel().getEntryEntity(ENTRY_TARGET);
        if (collection != null) {
            int i = 1;
            for (DynamicObject dynamicObject : collection) {
                Map<String, Object> listField = new HashMap<>();
                String key = dynamicObject.get(TXT_KEY_TARGET) == null ? null
                        : (String) dynamicObject.get(TXT_KEY_TARGET);
                String field = dynamicObject.get(TXT_FIELD_TARGET) == null ? null
                        : (String) dynamicObject.get(TXT_FIELD_TARGET);
                // Missing width defaults to 100, lookup to false and show style to 0. Width and
                // show style are parsed from their string form, so a non-numeric value throws
                // NumberFormatException.
                int width = dynamicObject.get(TXT_WIDTH) == null ? 100
                        : Integer.parseInt(dynamicObject.get(TXT_WIDTH).toString());
                boolean isLookup = dynamicObject.get(CBF_IS_LOOKUP) == null ? false
                        : (Boolean) dynamicObject.get(CBF_IS_LOOKUP);
                int showStyle = dynamicObject.get(CBF_SHOW_STYLE) == null ? 0
                        : Integer.parseInt(dynamicObject.get(CBF_SHOW_STYLE).toString());
                String fontColor = dynamicObject.get("txtFontColor") == null ? null
                        : (String) dynamicObject.get("txtFontColor");
                listField.put("_Type_", "ComboListField");
                listField.put("Key", key);
                listField.put("Header", field);
                listField.put("Seq", i);
                listField.put("Width", width);
                listField.put("Lookup", isLookup);
                listField.put("ShowStyle", showStyle);
                listField.put("FontColor", fontColor);
                i++;
                paras.add(listField);
            }
        }
        return paras;
    }

    /**
     * <p>
     * 添加基础资料的默认属性
     * </p>
     *
     * @param dt           实体类
     * @param fieldlist    过滤后的列表
     * @param name         标识名称
     * @param key          标识key
     * @param selectFields 选中字段集合
     */
    int addBaseProperty(BasedataEntityType dt, List<Map<String, Object>> fieldlist, String name, String key, Map<String, String> selectFields) {
        // Appends entries for the base-data entity's number and name properties, keyed as
        // key.property through the %s.%s format. A key already present in selectFields is skipped.
        // Returns how many entries were added, from 0 to 2. Both entries get the same display
        // name. Example: key customer with number property number gives Key customer.number.
        int i = 0;
        if (!selectFields.containsKey(String.format(STRING, key, dt.getNumberProperty()))) {
            Map<String, Object> numProp = new HashMap<>();
            numProp.put("Key", String.format(STRING,
                    key, dt.getNumberProperty()));

            numProp.put("Name", name);
            fieldlist.add(numProp);
            i++;
        }
        if (!selectFields.containsKey(String.format(STRING, key, dt.getNameProperty()))) {
            Map<String, Object> nameProp = new HashMap<>();
            nameProp.put("Key", String.format(STRING,
                    key, dt.getNameProperty()));

            nameProp.put("Name", name);
            fieldlist.add(nameProp);
            i++;
        }
        return i;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        List<Map<String, Object>> item;
        Object o = this.getView().getFormShowParameter().getCustomParam("value");
        // A missing or empty value parameter means no columns; otherwise it is cast to the list of
        // maps that getCurrentSelector produces.
        if (o == null || StringUtils.isEmpty(o.toString())) {
            item = new ArrayList<>();
        } else {
            item = (List<Map<String, Object>>) o;
        }
        // Chosen keys go into a case-insensitive map, so a source field differing only in letter
        // case from a chosen key is still left out.
        CaseInsensitiveMap map = new CaseInsensitiveMap();
        if (item.size() > 0) {
            // All target rows are created in one batch first, so indexes 0 to n-1 exist before
            // values are set by position.
            model.batchCreateNewEntryRow(ENTRY_TARGET, item.size());
            int i = 0;
            for (Map<String, Object> fieldName : item) {
                String key = (String) fieldName.get("Key");
                model.setValue(TXT_KEY_TARGET, key, i);
                model.setValue(TXT_FIELD_TARGET, fieldName.get("Header"), i);
                model.setValue(TXT_WIDTH, fieldName.get("Width"), i);
                model.setValue(CBF_IS_LOOKUP, fieldName.get("Lookup"), i);
                model.setValue(CBF_SHOW_STYLE, fieldName.get("ShowStyle"), i);
                model.setValue("txtFontColor", fieldName.get("FontColor"), i);
                map.put(key, key);
                i++;
            }

        }
        Object context = this.getView().getFormShowParameter().getCustomParam("context");
        // The source grid is filled only when context is a list; otherwise it stays empty.
        if (context instanceof List) {
            List<Map<String, Object>> items = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParams().get("context");
            // 构造树模型
            Map<String, Object> fields = EntityMetadataUtil.getFieldlist(items);
            addFieldListToSourceModel(model, map, fields);
        }
    }

    private void addFieldListToSourceModel(IDataModel model, Map<String, String> selectFields, Map<String, Object> fields) {
        // Parses the field map into a tree using the Id, Name and Items keys. It visits the nodes
        // and adds a source row with the node's id and text for each node not already chosen.
        TreeNode root = TreeNode.Parse("", fields, "Id", "Name", "Items");
        root.iterate(1 << 4, node -> {
            if (!selectFields.containsKey(node.getId())) {
                int i = model.createNewEntryRow(ENTRY_SOURCE);
                model.setValue(TXT_KEY, node.getId(), i);
                model.setValue(TXT_FIELD, node.getText(), i);
            }
        });
    }

    /**
     * <p>
     * 添加字段
     * </p>
     */
    private void addField() {
        // Copies the key and text of each selected source row into new target rows, in selection
        // order, then deletes those source rows.
        AbstractGrid grid = this.getView().getControl(ENTRY_SOURCE);
        int[] rows = grid.getEntryState().getSelectedRows();
        IDataModel model = this.getModel();
        // With no selection nothing changes except the view refresh.
        if (rows.length > 0) {
            DynamicObjectCollection coll = model.getEntryEntity(ENTRY_TARGET);
            if (coll != null) {
                int i = 0;
                List<Integer> blankRows = new ArrayList<>();
                for (DynamicObject obj : coll) {
                    Object key = obj.get(TXT_KEY_TARGET);
                    // Rows with no key are removed first so blank target rows don't stay before
                    // the moved fields. They are deleted together once all are found, as the
                    // moved rows are below.
                    if (key == null) {
                        blankRows.add(i);
                    }
                    i++;
                }
                if (!blankRows.isEmpty()) {
                    model.deleteEntryRows(ENTRY_TARGET, blankRows.stream().mapToInt(Integer::intValue).toArray());
                }

            }

            for (int row : rows) {
                String key = (String) model.getValue(TXT_KEY, row);
                String field = (String) model.getValue(TXT_FIELD, row);
                int newRow = model.createNewEntryRow(ENTRY_TARGET);
                model.setValue(TXT_KEY_TARGET, key, newRow);
                model.setValue(TXT_FIELD_TARGET, field, newRow);
            }
            // The moved rows are deleted together once all are read, so no deletion shifts a
            // selected index.
            model.deleteEntryRows(ENTRY_SOURCE, rows);
        }
        this.getView().updateView();
    }

    /**
     * <p>
     * 删除字段
     * </p>
     */
    private void delField() {
        // Mirrors addField in the other direction: blank source rows are cleared first, then the
        // key and header of each selected target row are copied into a new source row. Width,
        // lookup, show style and font colour are not carried over. A column moved out and back
        // therefore gets the defaults from getCurrentSelector, such as width 100.
        AbstractGrid grid = this.getView().getControl(ENTRY_TARGET);
        int[] rows = grid.getEntryState().getSelectedRows();
        IDataModel model = this.getModel();
        if (rows.length > 0) {
            DynamicObjectCollection coll = model.getEntryEntity(ENTRY_SOURCE);
            if (coll != null) {
                int i = 0;
                List<Integer> blankRows = new ArrayList<>();
                for (DynamicObject obj : coll) {
                    Object key = obj.get(TXT_KEY);
                    if (key == null) {
                        blankRows.add(i);
                    }
                    i++;
                }
                if (!blankRows.isEmpty()) {
                    model.deleteEntryRows(ENTRY_SOURCE, blankRows.stream().mapToInt(Integer::intValue).toArray());
                }
            }
            for (int row : rows) {
                if (StringUtils.isNotBlank(row)) {
                    String key = (String) model.getValue(TXT_KEY_TARGET, row);
                    String field = (String) model.getValue(TXT_FIELD_TARGET, row);
                    int newRow = model.createNewEntryRow(ENTRY_SOURCE);
                    model.setValue(TXT_KEY, key, newRow);
                    model.setValue(TXT_FIELD, field, newRow);
                }
            }
            // As in addField, the moved rows are deleted together once all are read.
            model.deleteEntryRows(ENTRY_TARGET, rows);
            // Unlike addField, the view is refreshed only when rows were selected.
            this.getView().updateView();
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {

    }

    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {

    }
}
