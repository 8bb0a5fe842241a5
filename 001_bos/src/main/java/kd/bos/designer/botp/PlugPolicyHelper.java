/*
 * Manages the plugin entry of the conversion-rule editor: it opens modal forms to register or edit
 * Java-class and script plugins and writes what those forms return back into the entry grid. Each
 * show method registers a CloseCallBack on the given plugin, tagged with an action id from
 * RuleFormConst, and the returned data is then handed to the matching receive method. Each grid
 * row holds an enabled flag, a class name, a type and a JSON-serialized CRPlugin. Type 1 marks a
 * script plugin and type 0 an ordinary one, and both modify paths branch on the type read from the
 * stored JSON. Modify results are written to the entry's current row, so the row that was current
 * when the form opened must still be current when it closes.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

class PlugPolicyHelper {

    /**
     * Map keys shared with the registration and edit forms; convertToParams writes them and
     * convertToPlugin reads them back, so both sides must use the same spelling.
     */
    private static final String CLASS_NAME = "ClassName";
    private static final String ENABLED = "Enabled";

    /**
     * Opens the Java plugin registration form empty; its result comes back under btn_PL_AddPlug
     * and is meant for receiveNewPlug.
     */
    public static void showAddPlugForm(IFormView view, AbstractFormPlugin plugin) {
        Map<String, Object> para = new HashMap<>();
        para.put("formId", "ide_registerplugin");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, RuleFormConst.btn_PL_AddPlug));
        view.showForm(showParameter);
    }

    /**
     * Expects a Map holding ClassName and Enabled, and appends one row built from it as a type-0
     * plugin.
     */
    public static void receiveNewPlug(IFormView view, AbstractFormPlugin plugin, Object returnData) {
        if (returnData == null) {
            return;
        }
        Map<String, Object> plugParams = (Map<String, Object>) returnData;
        CRPlugin crPlugin = convertToPlugin(plugParams);
        String json = SerializationUtils.toJsonString(crPlugin);
        view.getModel().createNewEntryRow(RuleFormConst.Entity_Plugin);
        // The row just created is taken as the last one, at count minus one; with 3 rows before
        // the add, the count becomes 4 and index 3 is filled.
        int row = view.getModel().getEntryRowCount(RuleFormConst.Entity_Plugin);
        view.getModel().setValue(RuleFormConst.F_PL_Enabled, crPlugin.isEnabled(), row - 1);
        view.getModel().setValue(RuleFormConst.F_PL_ClassName, crPlugin.getClassName(), row - 1);
        view.getModel().setValue(RuleFormConst.F_PL_Plugin, json, row - 1);
        view.getModel().setValue(RuleFormConst.F_PL_Type, String.valueOf(crPlugin.getType()), row - 1);
    }

    /**
     * Opens the script plugin picker limited to convert plugins, with the source bill as the
     * business page, and registers a callback under btn_PL_AddJSPlug.
     */
    public static void showAddJSPlugForm(IFormView view, AbstractFormPlugin plugin) {
        String scriptTypeFilter = "convertplugin";

        String bizAppId = "";

        // 使用源单作为业务页面
        String entityNumber = RuleCacheHelper.getSourceEntityNumber(view);

        List<Map<String,Object>> plugIns = new ArrayList<>();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_register_ks_plugin");

        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, RuleFormConst.btn_PL_AddJSPlug));
        parameter.setCustomParam("bizpagenumber", entityNumber);
        parameter.setCustomParam("scripttypefilter", scriptTypeFilter);
        if (StringUtils.isNotBlank(bizAppId)) {
            parameter.setCustomParam("bizappid", bizAppId);
        }
        // The value parameter carries the list as a JSON array, which is empty here.
        parameter.setCustomParam("value",SerializationUtils.toJsonString(plugIns));
        view.showForm(parameter);
    }

    /**
     * Expects a List of Maps, each with ClassName and FPK, and appends one type-1 row for each
     * class name not yet present.
     */
    public static void receiveNewJSPlug(IFormView view, AbstractFormPlugin plugin, Object returnData) {
        if (returnData == null) {
            return;
        }

        int rowCount = view.getModel().getEntryRowCount(RuleFormConst.Entity_Plugin);
        //记住有哪些已经添加进来的插件
        HashSet<String> classNames = new HashSet<>();
        // Collects the non-blank class names already in the grid, so that a script plugin is never
        // added twice by this path.
        for(int row=0;row < rowCount; row++){
            String className = (String)view.getModel().getValue(RuleFormConst.F_PL_ClassName,row);
            if (StringUtils.isNotBlank(className)) {
                if(classNames.contains(className)){
                    continue;
                }
                classNames.add(className);
            }
        }

        // 获取返回的js插件信息
        List<Map<String,Object>> selectItems = (List<Map<String,Object>>)returnData;

        if(selectItems.size() > 0){
            int row = rowCount;// 接着在后面做添加
            // Each added name goes into the same set, so a name repeated within the selection is
            // also added only once.
            for(Map<String,Object> item : selectItems){
                String name = (String)item.get(CLASS_NAME);
                //如果插件已存在，则直接跳过
                if(classNames.contains(name)){
                    continue;
                }
                classNames.add(name);
                CRPlugin crPlugin = new CRPlugin();
                // Type 1 is the marker that showModifyPlugForm and receiveModifyPlug test to
                // choose the script-plugin path.
                crPlugin.setType(1);
                crPlugin.setClassName(name);
                crPlugin.setEnabled(true);
                // FPK is the script record id; showModifyJSPlugForm later uses it to look up the
                // owning app in ide_pluginscript.
                crPlugin.setScriptId((String)item.get("FPK"));
                String json = SerializationUtils.toJsonString(crPlugin);
                view.getModel().createNewEntryRow(RuleFormConst.Entity_Plugin);
                view.getModel().setValue(RuleFormConst.F_PL_ClassName, crPlugin.getClassName(), row);
                view.getModel().setValue(RuleFormConst.F_PL_Enabled, crPlugin.isEnabled(), row);
                view.getModel().setValue(RuleFormConst.F_PL_Type, crPlugin.getType(), row);
                view.getModel().setValue(RuleFormConst.F_PL_Plugin, json, row);
                // Advances in step with createNewEntryRow; with 2 existing rows and 3 selections
                // of which one is a duplicate, rows 2 and 3 are filled.
                row++;
            }
        }
    }

    /**
     * Reads the current row's stored plugin JSON; a blank value means there is nothing to edit,
     * and no form opens.
     */
    public static void showModifyPlugForm(IFormView view, AbstractFormPlugin plugin) {
        int row = view.getModel().getEntryCurrentRowIndex(RuleFormConst.Entity_Plugin);
        String json = (String) view.getModel().getValue(RuleFormConst.F_PL_Plugin, row);
        if (StringUtils.isBlank(json)) {
            return;
        }

        CRPlugin crPlugin = SerializationUtils.fromJsonString(json, CRPlugin.class);
        // The grid column, not the JSON, holds the current enabled flag, because
        // receiveModifyJsPlug updates only the column.
        boolean enabled = (boolean) view.getModel().getValue(RuleFormConst.F_PL_Enabled, row);
        crPlugin.setEnabled(enabled);

        if (crPlugin.getType() == 1) {
            // js类型插件走单独的修改页面
            showModifyJSPlugForm(view, plugin, crPlugin);
        } else {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("ide_registerplugin");
            Map<String, Object> currentPlugin = convertToParams(crPlugin);
            // The row index is passed as rowKey so that the edit form can tell which row it came
            // from.
            parameter.setCustomParam("rowKey", row);
            parameter.setCustomParam("plugin", currentPlugin);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCloseCallBack(new CloseCallBack(plugin, RuleFormConst.btn_PL_ModifyPlug));
            view.showForm(parameter);
        }
    }

    /**
     * js类型插件的修改方式，按脚本id查出所属应用后打开修改页面
     */
    private static void showModifyJSPlugForm(IFormView view, AbstractFormPlugin plugin, CRPlugin crPlugin) {
        // Without a script id the owning app cannot be looked up, so no form opens.
        if (StringUtils.isBlank(crPlugin.getScriptId())) {
            return;
        }
        String bizAppId = null;

        // 获取插件数据源
        ORM orm = ORM.create();
        try (DataSet ds = orm.queryDataSet("kd.bos.designer.botp.ConvertRuleEdit.PlugPolicyHelper", "ide_pluginscript",
                "id,bizappid", new QFilter[]{new QFilter("id", "=", crPlugin.getScriptId())})) {
            // Only the first matching record is used. If none is found, or its bizappid is blank,
            // the method returns without opening the editor.
            if (ds.hasNext()) {
                Row r = ds.next();
                bizAppId = r.getString("bizappid");
            }
        }
        if (StringUtils.isBlank(bizAppId)) {
            return;
        }

        Map<String, Object> currentPlugin = new HashMap<>();
        currentPlugin.put("FPK", crPlugin.getScriptId());
        currentPlugin.put("Type", crPlugin.getType());
        currentPlugin.put(CLASS_NAME, crPlugin.getClassName());
        currentPlugin.put("BizAppId", bizAppId);
        currentPlugin.put(ENABLED, crPlugin.isEnabled());

        AbstractGrid grid = view.getControl(RuleFormConst.Entity_Plugin);
        // The script edit form receives the grid's focus row as rowKey, whereas the Java path
        // passes the model's current row index.
        int rowKey = grid.getEntryState().getFocusRow();
        FormShowParameter param = new FormShowParameter();
        param.setFormId("ide_edit_ks_plugin");

        param.setCustomParam("rowKey", rowKey);
        param.setCustomParam("plugin", currentPlugin);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCloseCallBack(new CloseCallBack(plugin, RuleFormConst.btn_PL_ModifyPlug));
        view.showForm(param);
    }

    /**
     * Applies an edited plugin to the current row, first checking the stored JSON to see whether
     * the row holds a script plugin.
     */
    public static void receiveModifyPlug(IFormView view, AbstractFormPlugin plugin, Object returnData) {
        if (returnData == null) {
            return;
        }
        Map<String, Object> plugParams = (Map<String, Object>) returnData;
        int row = view.getModel().getEntryCurrentRowIndex(RuleFormConst.Entity_Plugin);
        String oldJson = (String) view.getModel().getValue(RuleFormConst.F_PL_Plugin, row);

        if (StringUtils.isNotBlank(oldJson)) {
            CRPlugin oldPlugin = SerializationUtils.fromJsonString(oldJson, CRPlugin.class);
            if (oldPlugin.getType() == 1) {
                // js类型插件，单独走另一段逻辑
                receiveModifyJsPlug(view, plugin, returnData);
                return;
            }
        }

        // Rebuilds the plugin solely from the returned map as type 0, so the stored JSON is
        // replaced rather than merged, and the Type column is left as it is.
        CRPlugin crPlugin = convertToPlugin(plugParams);
        String json = SerializationUtils.toJsonString(crPlugin);
        view.getModel().setValue(RuleFormConst.F_PL_Enabled, crPlugin.isEnabled(), row);
        view.getModel().setValue(RuleFormConst.F_PL_ClassName, crPlugin.getClassName(), row);
        view.getModel().setValue(RuleFormConst.F_PL_Plugin, json, row);
    }

    /**
     * For a script plugin, only the enabled column changes; the stored JSON keeps its old flag,
     * and showModifyPlugForm reads the column to make up for it.
     */
    public static void receiveModifyJsPlug(IFormView view, AbstractFormPlugin plugin, Object returnData) {
        if (returnData == null) {
            return;
        }
        Map<String, Object> plugParams = (Map<String, Object>) returnData;
        int row = view.getModel().getEntryCurrentRowIndex(RuleFormConst.Entity_Plugin);
        view.getModel().setValue(RuleFormConst.F_PL_Enabled, plugParams.get(ENABLED), row);
    }

    /**
     * Builds the input map for ide_registerplugin; _Type_ is fixed to Plugin, and only the class
     * name and enabled flag are passed.
     */
    private static Map<String, Object> convertToParams(CRPlugin crPlugin) {
        Map<String, Object> plugParams = new HashMap<>();
        plugParams.put("_Type_", "Plugin");
        plugParams.put(CLASS_NAME, crPlugin.getClassName());
        plugParams.put(ENABLED, crPlugin.isEnabled());
        return plugParams;
    }

    /**
     * Inverse of convertToParams for Java plugins; the type is always set to 0, and any script id
     * is lost.
     */
    private static CRPlugin convertToPlugin(Map<String, Object> plugParams) {
        CRPlugin crPlugin = new CRPlugin();
        crPlugin.setClassName((String) plugParams.get(CLASS_NAME));
        crPlugin.setEnabled((Boolean) plugParams.get(ENABLED));
        crPlugin.setType(0);// 插件类型
        return crPlugin;
    }

}
