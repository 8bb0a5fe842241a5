/*
 * Runs a dialog that shows a form's operations in the EntryEntity grid and lets the user pick one,
 * add or edit one in a child editor, or delete rows. The operation list is held as JSON under
 * "value" in this view's page cache. afterCreateNewData seeds that cache from the "context"
 * parameter, or from the parent's cache if an earlier OK left one there. Every grid change
 * rewrites the cache. returnData sends the chosen operation and the full list back to the parent
 * and to any designer views, copies the list into the parent's cache, and closes the dialog.
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;

import org.apache.log4j.Logger;

public class OperationSelectPlugin extends AbstractFormPlugin implements RowClickEventListener {
    private static final String BTN_OK = "btnok";
    private static final String RESET = "reset";
    private static final String BTN_NEW = "btnnew";
    private static final String BTN_EDIT = "btnedit";
    private static final String CONTEXT = "context";
    private static final String OPERATIONS = "Operations";
    private static final String VALUE = "value";
    private static final String FTYPE = "ftype";
    private static final String OPERATION_TYPE = "OperationType";
    private static final String FCODE = "fcode";
    private static final String FNAME = "fname";
    private static final String ITEM_ID = "itemId";
    private static final String META_TYPE = "metaType";
    private static final String PROPERTY_NAME = "propertyName";
    private static final String OP_CODE = "opCode";
    private static final String OP_NAME = "opName";
    private static final String ROW_KEY = "RowKey";
    private static final String FORM_ID = "formId";
    private static Logger log = Logger.getLogger(OperationSelectPlugin.class);
    /**
     * Grid key used for every row read and write here; afterBindData, getSelectedOperation and
     * getCurrentOp look the grid up through this key too.
     */
    private final String entryKey = "EntryEntity";
    public static final String selectedOperations = "selectedOperations";

    public void initialize() {
        // The OK and reset buttons go to click(), and the toolbar items (new, edit, delete) go to
        // itemClick(). Row clicks are registered so that a double-click can confirm a row.
        addClickListeners(new String[]{BTN_OK, RESET, BTN_NEW, BTN_EDIT});
        addItemClickListeners(new String[]{"advcontoolbarap"});
        EntryGrid grid = (EntryGrid) getControl(this.entryKey);
        grid.addRowClickListener(this);
    }

    public void afterCreateNewData(EventObject e) {
        // Each element of "context" is either a map or a list whose first entry is a map, and that
        // map carries the "Operations" list; both shapes are handled below.
        List<Object> formContext = (List<Object>) ((List<?>) getView().getFormShowParameter().getCustomParams().get(CONTEXT));
        if (formContext != null && formContext.size() > 0) {
            formContext.forEach(obj -> {
                List<Map<String, Object>> ops = null;
                if (obj instanceof List) {
                    List<Object> list = (List<Object>) obj;
                    // An empty nested list adds no rows.
                    if (list == null || list.size() == 0) return;
                    Map<String, Object> opContext = (Map) list.get(0);
                    ops = (List<Map<String, Object>>) opContext.get(OPERATIONS);
                } else if (obj instanceof Map) {
                    Map<String, Object> list = (Map<String, Object>) obj;
                    ops = (List<Map<String, Object>>) list.get(OPERATIONS);
                }
                if (ops == null || ops.size() <= 0) return;
                IDataModel model = getModel();
                // The parent's cached list, written when this dialog last closed with OK, takes
                // the place of the context's operations. Rows added or edited in an earlier
                // session therefore come back when the dialog is reopened.
                String value = getView().getParentView().getPageCache().get(VALUE);
                if (StringUtils.isNotEmpty(value)) {
                    List<Map<String, Object>> cacheOps = SerializationUtils.fromJsonString(value, List.class);
                    if (cacheOps != null && cacheOps.size() > 0) ops = cacheOps;
                }
                // Rows are created in one batch sized to the list, then filled from index 0 with
                // the type, Key and Name of each operation, in list order.
                model.batchCreateNewEntryRow(this.entryKey, ops.size());
                int i = 0;
                for (Map<String, Object> op : ops) {
                    model.setValue(FTYPE, op.get(OPERATION_TYPE), i);
                    model.setValue(FCODE, op.get("Key"), i);
                    model.setValue(FNAME, op.get("Name"), i);
                    i++;
                }
                // From here on the cached JSON, not the grid, is the list that deletRow, appendOp,
                // editOp and returnData read back.
                getPageCache().put(VALUE, SerializationUtils.toJsonString(ops));
            });
        }
        // When this dialog was opened from the bill list designer, directly or through one more
        // view, its whole toolbar is hidden, so operations can't be added, edited or deleted.
        if (getView().getParentView().getFormShowParameter().getFormId().equalsIgnoreCase("ide_billlistcdwdesigner") || getView().getParentView().getParentView() != null && getView().getParentView().getParentView().getFormShowParameter().getFormId().equalsIgnoreCase("ide_billlistcdwdesigner")) {
            Map<String, Object> map = new HashMap<>();
            map.put("vi", Boolean.valueOf(false));
            getView().updateControlMetadata("advcontoolbarap", map);
        }
    }

    public void afterBindData(EventObject e) {
        // The "value" parameter holds the code of the operation currently set; the row with a
        // matching code gets focus, so OK without a click keeps the same choice.
        String selectedKey = null;
        if (getView().getFormShowParameter().getCustomParams().get(VALUE) != null)
            selectedKey = getView().getFormShowParameter().getCustomParams().get(VALUE).toString();
        int rows = getModel().getEntryRowCount(this.entryKey);
        for (int i = 0; i < rows; i++) {
            if (getModel().getValue(FCODE, i).equals(selectedKey))
                focusRow(i);
        }
        // Reads the metadata of the form that opened this dialog. New and edit are hidden when
        // that form's entity id differs from its own id, or when it is a query list model.
        String formId = getView().getFormShowParameter().getParentFormId();
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
        if (!StringUtils.equals(formMetadata.getEntityId(), formMetadata.getId()) || "QueryListModel".equals(formMetadata.getModelType()))
            getView().setVisible(Boolean.valueOf(false), new String[]{BTN_NEW, BTN_EDIT});
    }

    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        // OK and reset both end in returnData, which tells them apart by the key.
        if (BTN_OK.equalsIgnoreCase(key)) {
            returnData(key);
        } else if (RESET.equalsIgnoreCase(key)) {
            returnData(key);
        }
    }

    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // Keys are lowercased before matching, so toolbar item keys match in any case.
        switch (key.toLowerCase()) {
            case "btnnew":
                barItemClick(BTN_NEW);
                break;
            case "btnedit":
                barItemClick(BTN_EDIT);
                break;
            case "btndelet":
                deletRow();
                break;
        }
    }

    /**
     * Removes the selected rows from both the cached list and the grid. Codes are read before the
     * rows are deleted, because deleting shifts the row indexes. Cached operations are matched on
     * "Key"; for example, selecting rows holding codes "save" and "audit" drops every cached entry
     * with either Key.
     */
    private void deletRow() {
        List<Map<String, Object>> ops = getOps();
        EntryGrid grid = (EntryGrid) getControl(this.entryKey);
        int[] indexs = grid.getEntryState().getSelectedRows();
        List<String> selectedKeys = new ArrayList<>(10);
        for (int i = 0; i < indexs.length; i++) {
            String key = (String) getModel().getValue(FCODE, indexs[i]);
            selectedKeys.add(key);
        }
        if (ops != null)
            ops.removeIf(op -> selectedKeys.contains(op.get("Key")));
        getPageCache().put(VALUE, SerializationUtils.toJsonString(ops));
        getModel().deleteEntryRows(this.entryKey, indexs);
    }

    /**
     * Builds a two-entry result for the parent. The first entry sets the item's property to the
     * chosen code and nests "operations", which writes the full list and a display alias onto the
     * entity's Operations property. The second entry sets the form's Name to the chosen operation
     * name.
     */
    private void returnData(String operation) {
        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, Object> para = new HashMap<>();
        para.put(ITEM_ID, getView().getFormShowParameter().getCustomParams().get(ITEM_ID));
        para.put(META_TYPE, getView().getFormShowParameter().getCustomParams().get(META_TYPE));
        para.put(PROPERTY_NAME, getView().getFormShowParameter().getCustomParams().get(PROPERTY_NAME));
        if ("btnok".equals(operation)) {
            Map<String, String> op = getSelectedOperation();
            // With no focused row the code and name go back as empty strings rather than null.
            para.put(VALUE, op.isEmpty() ? "" : op.get(OP_CODE));
            para.put(OP_NAME, op.isEmpty() ? "" : op.get(OP_NAME));
            // The parent's cache now holds the edited list, so the next afterCreateNewData starts
            // from it.
            getView().getParentView().getPageCache().put(VALUE, SerializationUtils.toJsonString(getOps()));
        } else if ("reset".equals(operation)) {
            // Reset clears both the returned value and the parent's cache. OP_NAME is never put in
            // this case, so the Name entry below goes back as null.
            para.put(VALUE, null);
            getView().getParentView().getPageCache().put(VALUE, null);
        }
        Map<String, Object> oppara = new HashMap<>();
        Map<String, Object> operateName = new HashMap<>();
        List<Map<String, Object>> ops = getOps();
        List<Map<String, Object>> context = (List<Map<String, Object>>) getView().getFormShowParameter().getCustomParams().get(CONTEXT);
        // The entity item id comes from the first context element, in the same list-or-map shapes
        // that afterCreateNewData handles.
        Object obj = context.get(0);
        String itemId = null;
        if (obj instanceof List) {
            List<Map<String, Object>> parentForm = (List<Map<String, Object>>) obj;
            itemId = (String) ((Map) parentForm.get(0)).get("Id");
        } else if (obj instanceof Map) {
            Map<String, Object> parentForm = (Map<String, Object>) obj;
            itemId = (String) parentForm.get("Id");
        }
        oppara.put(ITEM_ID, itemId);
        oppara.put(META_TYPE, "entitymeta");
        oppara.put(PROPERTY_NAME, OPERATIONS);
        oppara.put(VALUE, ops);
        oppara.put("alias", getOperationAlias(ops));
        para.put("operations", oppara);
        result.add(para);
        operateName.put(ITEM_ID, getView().getFormShowParameter().getCustomParams().get(ITEM_ID));
        operateName.put(META_TYPE, "formmeta");
        operateName.put(PROPERTY_NAME, "Name");
        operateName.put(VALUE, para.get(OP_NAME));
        result.add(operateName);
        getView().returnDataToParent(result);
        // The operation-column item editor reads the list from its page cache under
        // "selectedOperations", so it is written there as well.
        if ("ide_opertioncolumn_item".equals(getView().getParentView().getFormShowParameter().getFormId())) {
            IPageCache pageCache = getView().getParentView().getService(IPageCache.class);
            pageCache.put("selectedOperations", SerializationUtils.toJsonString(ops));
        }
        // A designer view id passed as "designerPageId" gets the Operations property pushed into
        // its form designer control directly; sendFormAction is what sends that change to the
        // view.
        IFormView formView = getView().getView((String) getView().getFormShowParameter().getCustomParam("designerPageId"));
        if (formView != null) {
            FormDesigner designer = (FormDesigner) formView.getControl("formdesigner");
            if (designer != null) {
                designer.setProperty(oppara);
                getView().sendFormAction(formView);
            }
        }
        // When the dialog was opened from the sub-form designer control, the parent view's
        // sub-designer gets the same property update.
        if ("subformdesigner".equals(getView().getFormShowParameter().getCloseCallBack().getControlKey())) {
            IFormView mobileFormView = getView().getParentView();
            FormDesigner subDesigner = (FormDesigner) mobileFormView.getControl("subformdesigner");
            if (subDesigner != null) {
                subDesigner.setProperty(oppara);
                getView().sendFormAction(mobileFormView);
            }
        }
        getView().close();
    }

    /**
     * Joins operation names with commas: names "Save", "Submit", "Audit" give "Save,Submit,Audit".
     * The first name is preceded by the empty builder's own text, which adds nothing; a null or
     * empty list gives "".
     */
    private String getOperationAlias(List<Map<String, Object>> ops) {
        StringBuilder alias = new StringBuilder();
        if (ops != null && !ops.isEmpty())
            for (Map<String, Object> op : ops)
                alias.append((alias.length() == 0) ? alias.toString() : ",").append(op.get("Name"));
        return alias.toString();
    }

    /**
     * Returns the focused row's code and name under opCode and opName, or an empty map when no row
     * has focus (index below 0). Callers test isEmpty() before reading.
     */
    private Map<String, String> getSelectedOperation() {
        Map<String, String> op = new HashMap<>();
        EntryGrid entryGrid = (EntryGrid) getView().getControl(this.entryKey);
        int rowIndex = entryGrid.getEntryState().getFocusRow();
        if (rowIndex >= 0) {
            op.put(OP_CODE, getModel().getValue("FCode", rowIndex).toString());
            op.put(OP_NAME, getModel().getValue("FName", rowIndex).toString());
        }
        return op;
    }

    /**
     * Each call parses a fresh list from the cache, so any change must be stored back with put.
     * Returns null when nothing has been cached yet.
     */
    private List<Map<String, Object>> getOps() {
        String value = getPageCache().get(VALUE);
        return (value == null) ? null : SerializationUtils.fromJsonStringToList(value, Map.class);
    }

    /**
     * Finds the cached operation whose Key matches ignoring case and tags it with the focused row
     * index as RowKey. closedCallBack uses that tag after an edit to know which grid row to
     * rewrite. The tag goes only on the parsed copy, not into the cache.
     */
    private Map<String, Object> getCurrentOp(String key) {
        AbstractGrid grid = (AbstractGrid) getView().getControl(this.entryKey);
        int rowKey = grid.getEntryState().getFocusRow();
        if (rowKey < 0)
            return null;
        List<Map<String, Object>> ops = getOps();
        if (ops == null)
            return null;
        for (Map<String, Object> op : ops) {
            if (key.equalsIgnoreCase((String) op.get("Key"))) {
                op.put("RowKey", Integer.valueOf(rowKey));
                return op;
            }
        }
        return null;
    }

    private void barItemClick(String key) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("ide_operationedit");
        Object obj = getView().getFormShowParameter().getCustomParams().get(CONTEXT);
        // If the first context element is a map, the whole context is wrapped in a one-element
        // list. The editor then always receives the list-of-lists shape.
        List<?> list = (List) obj;
        if (list.get(0) instanceof Map)
            list = Collections.singletonList(list);
        parameter.setCustomParam("MetaContext", list);
        parameter.setCustomParam(META_TYPE, getView().getFormShowParameter().getCustomParams().get(META_TYPE));
        parameter.setCustomParam("Ops", getOps());
        // An explicit "formId" parameter wins; otherwise the id of the form that opened this
        // dialog is passed on.
        if (getView().getFormShowParameter().getCustomParam(FORM_ID) != null) {
            parameter.setCustomParam(FORM_ID, getView().getFormShowParameter().getCustomParam(FORM_ID));
        } else {
            parameter.setCustomParam(FORM_ID, getView().getFormShowParameter().getParentFormId());
        }
        if (BTN_NEW.equals(key)) {
            parameter.setCloseCallBack(new CloseCallBack(this, "new"));
        } else if (BTN_EDIT.equals(key)) {
            Map<String, String> selectedOp = getSelectedOperation();
            // With no focused row this searches for the empty code, finds nothing, and shows the
            // tip instead of opening the editor.
            Map<String, Object> op = getCurrentOp(selectedOp.isEmpty() ? "" : selectedOp.get(OP_CODE));
            if (op == null) {
                getView().showTipNotification(ResManager.loadKDString("请先选择操作。", "OperationSelectPlugin_0", "bos-designer-plugin", new Object[0]));
                return;
            }
            parameter.setCustomParam("op", op);
            parameter.setCloseCallBack(new CloseCallBack(this, "edit"));
        } else {
            return;
        }
        getView().showForm(parameter);
    }

    /**
     * Null return data means the editor closed without saving, so nothing changes. "new" appends a
     * row and a cached entry and focuses the new row. "edit" rewrites the row named by RowKey.
     */
    public void closedCallBack(ClosedCallBackEvent e) {
        if (e.getReturnData() == null)
            return;
        Map<String, Object> op = (Map<String, Object>) e.getReturnData();
        if (e.getActionId().equals("new")) {
            int rowIndex = getModel().createNewEntryRow(this.entryKey);
            getModel().setValue(FTYPE, op.get(OPERATION_TYPE), rowIndex);
            getModel().setValue(FCODE, op.get("Key"), rowIndex);
            getModel().setValue(FNAME, op.get("Name"), rowIndex);
            appendOp(op);
            focusRow(rowIndex);
        } else if (e.getActionId().equals("edit")) {
            int rowKey = ((Integer) op.get("RowKey")).intValue();
            getModel().setValue(FTYPE, op.get(OPERATION_TYPE), rowKey);
            getModel().setValue(FCODE, op.get("Key"), rowKey);
            getModel().setValue(FNAME, op.get("Name"), rowKey);
            // RowKey is removed before caching, so it is never stored as part of the operation.
            op.remove("RowKey");
            editOp(op);
        }
    }

    /**
     * Starts a new list when nothing is cached yet, so the first operation added still gets
     * stored.
     */
    private void appendOp(Map<String, Object> op) {
        List<Map<String, Object>> ops = getOps();
        if (ops == null)
            ops = new ArrayList<>();
        ops.add(op);
        getPageCache().put(VALUE, SerializationUtils.toJsonString(ops));
    }

    /**
     * Replaces the cached operation whose "Id" equals the edited one's, matching on Id rather than
     * Key, and returns its index. When no Id matches it returns -1 and leaves the cache untouched;
     * the grid row has already been updated by then.
     */
    private int editOp(Map<String, Object> opEdit) {
        List<Map<String, Object>> ops = getOps();
        if (ops == null)
            ops = new ArrayList<>();
        int i = 0;
        int index = -1;
        for (Map<String, Object> op : ops) {
            if (opEdit.get("Id").equals(op.get("Id"))) {
                index = i;
                break;
            }
            i++;
        }
        if (index >= 0) {
            ops.set(index, opEdit);
            getPageCache().put(VALUE, SerializationUtils.toJsonString(ops));
        }
        return index;
    }

    private void focusRow(int i) {
        EntryGrid grid = (EntryGrid) getControl(this.entryKey);
        // Selects just this row and gives it focus; getSelectedOperation reads that focus on OK or
        // edit.
        grid.selectRows(new int[]{i}, i);
    }

    public void entryRowClick(RowClickEvent evt) {
    }

    public void entryRowDoubleClick(RowClickEvent evt) {
        // Double-clicking a grid row confirms it the same way as the OK button.
        if ("EntryEntity".equalsIgnoreCase(((Control) evt.getSource()).getKey()))
            returnData("btnok");
    }
}
