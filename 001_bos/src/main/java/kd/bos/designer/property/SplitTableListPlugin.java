/*
 * Edits a list of one-letter table suffixes with descriptions in an entry grid and hands the list
 * back to the form that opened it. afterCreateNewData loads rows from the "value" custom
 * parameter. The buttons and toolbar items add or remove rows. The OK path validates every row
 * before returning the list with the caller's itemId, metaType and propertyName. Rows travel in
 * and out as maps keyed "Suffix" and "Description", while the grid fields themselves are the
 * lower-case "suffix" and "description".
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class SplitTableListPlugin extends AbstractFormPlugin {

    private static final String ENTRYKEY = "EntryEntity";

    private static final String BTN_NEW = "btnnew";

    private static final String BTN_DEL = "btndel";

    private static final String SUF_FIX = "suffix";

    private static final String SUF_FIX_1 = "Suffix";

    private static final String DESCRIPTION = "Description";

    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

    @Override
    public void initialize() {
        // btnnew and btndel are reached both as buttons here and as toolbar items through the
        // listener on advcontoolbarap, which itemClick routes to the same add and delete methods.
        addClickListeners(BTN_NEW, BTN_DEL, "btnok", "btncancel");
        addItemClickListeners("advcontoolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // "value" is expected to be a list of maps; anything else, including a missing parameter,
        // is treated as an empty list.
        Object value = this.getView().getFormShowParameter().getCustomParams().get("value");
        List<Map<String, Object>> splittableList = (List<Map<String, Object>>)(value instanceof List ? value : new ArrayList());
        if (!splittableList.isEmpty()) {
            IDataModel model = this.getModel();
            // Creating all rows in one batch first lets the loop fill row i from the i-th map; for
            // example, two maps produce rows 0 and 1, filled in list order.
            model.batchCreateNewEntryRow("EntryEntity", splittableList.size());
            int i = 0;
            for (Map<String, Object> list : splittableList) {
                model.setValue("suffix", list.get("Suffix"), i);
                model.setValue("description", list.get("Description"), i);
                i++;
            }
        }
        else {
            // With nothing passed in, the grid starts with one blank row rather than none.
            this.getModel().createNewEntryRow("EntryEntity");
        }
    }

    @Override
    public void click(EventObject evt) {
        Button btn = (Button)evt.getSource();
        // Keys are lower-cased before matching, so a control key in any case reaches the
        // lower-case cases; any other key does nothing.
        switch (btn.getKey().toLowerCase()) {
            case "btnnew": {
                this.addOperation();
                break;
            }
            case "btndel": {
                this.deleteOperation();
                break;
            }
            case "btnok": {
                this.close();
                break;
            }
            case "btncancel": {
                this.cancel();
                break;
            }
        }
    }

    private void cancel() {
        this.getView().close();
    }

    /**
     * Handles btnok: copies every grid row into a map, validates the rows in order, and only if
     * all of them pass returns the result to the parent and closes; the first failing row shows a
     * tip and leaves the form open.
     */
    private void close() {
        List<DynamicObject> suffixList = (List<DynamicObject>)this.getModel().getEntryEntity("EntryEntity");
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (DynamicObject list : suffixList) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("Suffix", list.get("suffix"));
            map.put("Description", list.get("description"));
            // Each map is tagged "SplitTable" under _Type_ and takes its Id from the row's seq
            // value.
            map.put("_Type_", "SplitTable");
            map.put("Id", list.get("seq"));
            items.add(map);
        }
        String suffix = null;
        String description = null;
        Set<String> suffixSet = new HashSet<String>();
        Map<String, Object> parent = new HashMap<String, Object>();
        parent.put("itemId", this.getView().getFormShowParameter().getCustomParams().get("itemId"));
        parent.put("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
        parent.put("propertyName", this.getView().getFormShowParameter().getCustomParams().get("propertyName"));
        // With no rows, "value" is never put, so the parent receives only the three identifying
        // entries.
        if (!items.isEmpty()) {
            for (Map<String, Object> list : items) {
                description = (String)list.get("Description");
                suffix = (String)list.get("Suffix");
                // Checks run in this order for each row and stop at the first failure: blank
                // suffix, suffix longer than one character, blank description, suffix ending in L
                // in either case, repeated suffix, then a suffix that is not a letter.
                if (StringUtils.isBlank(suffix)) {
                    this.getView().showTipNotification(ResManager.loadKDString("\u540e\u7f00\u4e0d\u80fd\u4e3a\u7a7a\u3002", "SplitTableListPlugin_0", "bos-designer-plugin", new Object[0]));
                    return;
                }
                if (suffix.length() > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("\u957f\u5ea6\u4e0d\u80fd\u5927\u4e8e\u4e00\u3002", "SplitTableListPlugin_1", "bos-designer-plugin", new Object[0]));
                    return;
                }
                if (StringUtils.isBlank(description)) {
                    this.getView().showTipNotification(ResManager.loadKDString("\u63cf\u8ff0\u4e0d\u80fd\u4e3a\u7a7a\u3002", "SplitTableListPlugin_2", "bos-designer-plugin", new Object[0]));
                    return;
                }
                // Since the suffix is already known to be one character here, this rejects exactly
                // "L" and "l".
                if (StringUtils.endsWithIgnoreCase(suffix, "L")) {
                    this.getView().showTipNotification(ResManager.loadKDString("\u4e0d\u80fd\u4ee5L\u7ed3\u5c3e\uff0c\u4e0e\u591a\u8bed\u8a00\u8868\u51b2\u7a81\u3002", "SplitTableListPlugin_3", "bos-designer-plugin", new Object[0]));
                    return;
                }
                // Upper-casing before adding makes duplicates case-insensitive: rows "a" then "A"
                // fail here on the second row.
                if (!suffixSet.add(suffix.toUpperCase())) {
                    this.getView().showTipNotification(ResManager.loadKDString("\u540e\u7f00\u5df2\u5b58\u5728\u3002", "SplitTableListPlugin_4", "bos-designer-plugin", new Object[0]));
                    return;
                }
                // Digits and other single characters such as "1" pass every earlier check and are
                // rejected only here.
                if (!suffix.matches("[A-Za-z]")) {
                    this.getView().showTipNotification(ResManager.loadKDString("\u540e\u7f00\u5fc5\u987b\u4e3a\u5b57\u6bcd\u3002", "SplitTableListPlugin_5", "bos-designer-plugin", new Object[0]));
                    return;
                }
            }
            parent.put("value", items);
        }
        this.getView().returnDataToParent((Object)parent);
        this.getView().close();
    }

    private void addOperation() {
        this.getModel().createNewEntryRow("EntryEntity");
    }

    /**
     * Deletes the focused grid row unless its suffix matches a "Suffix" in the "context" custom
     * parameter list; with no focused row (focus below 0) a tip is shown instead.
     */
    private void deleteOperation() {
        AbstractGrid grid = (AbstractGrid)this.getView().getControl("EntryEntity");
        int focusRow = grid.getEntryState().getFocusRow();
        if (focusRow >= 0) {
            String suffix = (String)this.getModel().getValue("suffix", focusRow);
            // Rows with a blank suffix skip the context lookup and are deleted directly.
            if (StringUtils.isNotBlank(suffix)) {
                List<Map<String, Object>> formContext = (List<Map<String, Object>>)this.getView().getFormShowParameter().getCustomParams().get("context");
                for (Map<String, Object> formMap : formContext) {
                    String suffixExist = (String)formMap.get("Suffix");
                    // Unlike the duplicate check on OK, this comparison is case-sensitive, so "a"
                    // in the grid does not match "A" in the context.
                    if (StringUtils.isNotBlank(suffixExist) && suffix.equals(suffixExist)) {
                        this.getView().showTipNotification(ResManager.loadKDString("\u6b64\u8868\u5df2\u88ab\u5f15\u7528\uff01", "SplitTableListPlugin_6", "bos-designer-plugin", new Object[0]));
                        return;
                    }
                }
            }
            this.getModel().deleteEntryRow("EntryEntity", focusRow);
        }
        else {
            this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u9009\u62e9\u64cd\u4f5c", "SplitTableListPlugin_7", "bos-designer-plugin", new Object[0]));
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // Same key lower-casing as click; only the add and delete items are handled from the
        // toolbar, and other items do nothing.
        switch (key.toLowerCase()) {
            case "btnnew": {
                this.addOperation();
                break;
            }
            case "btndel": {
                this.deleteOperation();
                break;
            }
        }
    }
}
