/*
 * Edits the list of plugins registered on a designer item in an entry grid and hands the result
 * back to the form that opened this one. afterCreateNewData loads the plugin maps from the custom
 * parameter value, sorted by RowKey, into entry rows. The toolbar opens modal child forms to
 * register Java or script plugins or to edit one. closedCallBack writes their results back into
 * the rows. On ok, the rows are converted back into plugin maps and returned to the parent. An
 * isinherit field, when the entry type has it, marks inherited plugins, and the system property
 * parentPluginsDisable.on decides whether those rows are locked.
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class PluginsPlugin extends AbstractFormPlugin
        implements RowClickEventListener
{
    /**
     * The PLUGIN_* constants are the keys of the plugin maps exchanged with the caller and the
     * child forms. The ENTRY_* constants are the matching entry-row field names, and the code
     * copies each key to its field one to one.
     */
    public static final String PLUGIN_CLASS_NAME = "ClassName";
    public static final String PLUGIN_ENABLE_NAME = "Enabled";
    public static final String PLUGIN_DESCRIPTION_NAME = "Description";
    public static final String PLUGIN_DISPLAYNAME_NAME = "DisplayName";
    public static final String PLUGIN_TYPE_NAME = "Type";
    public static final String PLUGIN_FPK_NAME = "FPK";
    public static final String PLUGIN_BIZAPPID_NAME = "BizAppId";
    public static final String PLUGIN_ISINHERIT="Inherit";
    public static final String ENTRY_CLASS_NAME = "classname";
    public static final String ENTRY_ENABLE_NAME = "enabled";
    public static final String ENTRY_DESCRIPTION_NAME = "description";
    public static final String ENTRY_DISPLAYNAME_NAME = "displayname";
    public static final String ENTRY_TYPE_NAME = "type";
    public static final String ENTRY_FPK_NAME = "fpk";
    public static final String ENTRY_BIZAPPID_NAME = "bizappid";
    
    /**
     * Holds the inherit flag as a string: "0" means the plugin is inherited and "1" means it is
     * not. On the map side the same flag is a Boolean under PLUGIN_ISINHERIT.
     */
    public static final String ENTRY_ISINHERIT="isinherit";
    
    public static final String ROW_KEY_NAME = "RowKey";
    private static final String BTN_REGISTER = "register";
    private static final String BTN_REGISTERJS = "registerjs";
    private static final String VALUE = "value";
    /**
     * These toolbar items are enabled or disabled together by entryRowClick.
     */
    private static final String[] ITEMS = new String[]{"edit","moveup","movedown","unregister"};
    /**
     * Name of a JVM system property; when it is true, inherited rows can neither be edited nor
     * have their enabled cell changed.
     */
    private static final String PARENTPLUGINSDISABLE="parentPluginsDisable.on";
    /**
     * Entry key used for the model reads and writes on the plugin rows and for looking up the grid
     * control.
     */
    String entryKey = "EntryEntity";

    public void registerListener(EventObject e)
    {
        super.registerListener(e);
        addClickListeners(new String[] { "register", "registerjs", "edit", "unregister", "ok", "exit" });
        addItemClickListeners(new String[] { "advcontoolbarap" });
        // Row clicks on the grid drive the toolbar state through entryRowClick.
        AbstractGrid grid = (AbstractGrid)getControl("entryentity");
        grid.addRowClickListener(this);
    }

    /**
     * Dispatches on the action id that was given to the CloseCallBack when the child form was
     * opened. A null return, as when the dialog is closed without data, changes nothing.
     */
    public void closedCallBack(ClosedCallBackEvent e)
    {
        if (e.getReturnData() == null) {
            return;
        }
        if (e.getActionId().equals("registerjs"))
        {
            // The script registration form returns a list of plugin maps rather than a single map.
            List<Map<String, Object>> plugins = (List<Map<String, Object>>)e.getReturnData();
            for (Map<String, Object> plugin : plugins) {
                // The current list is rebuilt on every pass, so a plugin added earlier in this
                // same loop also counts. For example, returned A, B, A over an existing B adds
                // only one A.
                List<Map<String, Object>> currents = getPluginsFromEntryEntity();
                boolean bExist = false;
                for (Map<String, Object> current : currents) {
                    if (plugin.get("ClassName").equals(current.get("ClassName"))) {
                        bExist = true;
                        break;
                    }
                }

                if (!bExist) {
                    addToModel(plugin);
                }
            }
        }
        else if (e.getActionId().equals("register"))
        {
            Map<String, Object> plugin = (Map<String, Object>)e.getReturnData();
                int iTestType = 0;
                // This RowKey is overwritten by addToModel with the index of the new row.
                plugin.put("RowKey", Integer.valueOf(iTestType));
                addToModel(plugin);
        }
        else if ("edit".equals(e.getActionId())) {
            // The edit form sends back the RowKey that editPlugin passed to it, so the values land
            // on the same row; isinherit is left as it was.
            Map<String, Object> plugin = (Map)e.getReturnData();
            int rowKey = ((Integer)plugin.get("RowKey")).intValue();
            getModel().setValue("classname", plugin.get("ClassName"), rowKey);
            getModel().setValue("enabled", plugin.get("Enabled"), rowKey);
            getModel().setValue("description", plugin.get("Description"), rowKey);
            getModel().setValue("displayname", plugin.get("DisplayName"), rowKey);
            getModel().setValue("type", plugin.get("Type"), rowKey);
            getModel().setValue("fpk", plugin.get("FPK"), rowKey);
            getModel().setValue("bizappid", plugin.get("BizAppId"), rowKey);
        }
    }

    /**
     * Appends an entry row from a plugin map and marks it as not inherited ("1"). It also tags the
     * map with _Type_ Plugin and writes the new row index back into it as RowKey.
     */
    private void addToModel(Map<String, Object> plugin) {
        plugin.put("_Type_", "Plugin");
        int rowIndex = getModel().createNewEntryRow(this.entryKey);
        getModel().setValue("classname", plugin.get("ClassName"), rowIndex);
        getModel().setValue("enabled", plugin.get("Enabled"), rowIndex);
        getModel().setValue("isinherit", "1", rowIndex);
        getModel().setValue("description", plugin.get("Description"), rowIndex);
        getModel().setValue("displayname", plugin.get("DisplayName"), rowIndex);
        getModel().setValue("type", plugin.get("Type"), rowIndex);
        getModel().setValue("fpk", plugin.get("FPK"), rowIndex);
        getModel().setValue("bizappid", plugin.get("BizAppId"), rowIndex);
        plugin.put("RowKey", Integer.valueOf(rowIndex));

        AbstractGrid grid = (AbstractGrid)this.getView().getControl(this.entryKey);
        grid.clearEntryState();
    }

    /**
     * Rebuilds plugin maps from the entry rows in row order, so each map's list index equals its
     * RowKey and its row index. getCurrentPlugin and the JSON sent to the script form rely on this
     * order.
     */
    private List<Map<String, Object>> getPluginsFromEntryEntity()
    {
        List newPlugins = new ArrayList();
        DynamicObjectCollection doc = getModel().getEntryEntity(this.entryKey);
        // The isinherit field is optional in the entry type; without it no Inherit key is written
        // into the maps.
        boolean hasIsInheritProp = doc.getDynamicObjectType().getProperties().containsKey("isinherit");
        int rowIndex = 0;
        for (DynamicObject obj : doc) {
            Map<String, Object> mapPlugin = new HashMap(16);

            mapPlugin.put("RowKey", Integer.valueOf(rowIndex++));
            mapPlugin.put("Enabled", Boolean.valueOf(obj.getBoolean("enabled")));
            mapPlugin.put("ClassName", obj.getString("classname"));
            mapPlugin.put("Description", obj.getString("description"));
            mapPlugin.put("DisplayName", obj.getString("displayname"));
            mapPlugin.put("Type", Integer.valueOf(obj.getInt("type")));
            mapPlugin.put("FPK", obj.getString("fpk"));
            mapPlugin.put("BizAppId", obj.getString("bizappid"));
            if(hasIsInheritProp){
            	// rowIndex was already incremented above, so rowIndex-1 is the current row. "0"
            	// maps to Inherit true and "1" to false, the inverse of the conversion in
            	// afterCreateNewData.
            	String isInheritValue =(String)getModel().getValue("isinherit",rowIndex-1);
                if(isInheritValue!=null){
                    Boolean ish="0".equals(isInheritValue);
                    mapPlugin.put(PLUGIN_ISINHERIT, ish);
                }
            }
            newPlugins.add(mapPlugin);
        }
        return newPlugins;
    }

    private void register() {
        openPluginJavaClass("register");
    }

    /**
     * Opens the Java plugin registration form modally; the flag comes back as the action id in
     * closedCallBack.
     */
    private void openPluginJavaClass(String sCallBackFlag) {
        Map para = new HashMap(16);
        para.put("formId", "ide_registerplugin");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, sCallBackFlag));
        getView().showForm(showParameter);
    }

    private void registerjs() {
        openPluginJavaScript("registerjs");
    }

    private void openPluginJavaScript(String sCallBackFlag)
    {
        String modelType = (String)getView().getFormShowParameter().getCustomParams().get("modelType");

        String scriptTypeFilter = (String)getView().getFormShowParameter().getCustomParams().get("scriptfiltertype");   // 用来计算过滤哪些脚本类型的, 单据卡片, 移动卡片, 打印...
        String bizAppId = (String)getView().getFormShowParameter().getCustomParams().get("bizappid");
        // When no filter is passed, it is derived from the model type. The three mobile models
        // give mobpage and PrintModel gives printpage. Anything else, including a missing model
        // type, gives page.
        if (StringUtils.isBlank(scriptTypeFilter)) {
            if (("MobileFormModel".equals(modelType)) || ("MobUserGuideFormModel".equals(modelType)) || ("MobileBillFormModel".equals(modelType)))
                scriptTypeFilter = "mobpage";
            else if ("PrintModel".equals(modelType))
                scriptTypeFilter = "printpage";
            else {
                scriptTypeFilter = "page";
            }
        }

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_register_ks_plugin");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(this, sCallBackFlag));
        parameter.setCustomParam("bizpagenumber", getFormId());
        parameter.setCustomParam("scripttypefilter", scriptTypeFilter);
        if (StringUtils.isNotBlank(bizAppId)) {
            parameter.setCustomParam("bizappid", bizAppId);
        }

        // The current rows are sent as JSON so the child form can see which plugins are already
        // registered.
        parameter.setCustomParam("value", SerializationUtils.toJsonString(getPluginsFromEntryEntity()));

        getView().showForm(parameter);
    }

    /**
     * Prefers the formId custom parameter and falls back to the parent form id only when that
     * parameter is null.
     */
    private String getFormId()
    {
        String formId = (String)getView().getFormShowParameter().getCustomParam("formId");
        if (formId == null)
        {
            formId = getView().getFormShowParameter().getParentFormId();
        }
        return formId;
    }

    /**
     * Deletes the focused row. A focus row of -1 means no row is selected, and only a tip is
     * shown.
     */
    private void unRegister()
    {
        AbstractGrid grid = (AbstractGrid)getView().getControl(this.entryKey);
        int entryRowKey = grid.getEntryState().getFocusRow();

        if ((StringUtils.isNotBlank(Integer.valueOf(entryRowKey))) && (entryRowKey != -1))
            getModel().deleteEntryRow(this.entryKey, entryRowKey);
        else
            getView().showTipNotification(ResManager.loadKDString("请先选择插件", "PluginsPlugin_0", "bos-designer-plugin", new Object[0]));
    }

    /**
     * Returns the item id, meta type and property name received from the caller, together with the
     * current plugin list as value and an empty alias, then closes this form.
     */
    private void closeAndreturnData()
    {
        Map para = new HashMap(16);
        para.put("itemId", getView().getFormShowParameter().getCustomParams().get("itemId"));
        para.put("metaType", getView().getFormShowParameter().getCustomParams().get("metaType"));
        para.put("propertyName", getView().getFormShowParameter().getCustomParams().get("propertyName"));
        List plugins = getPluginsFromEntryEntity();
        para.put("value", plugins);
        para.put("alias", "");

        getView().returnDataToParent(para);
        getView().close();
    }

    /**
     * Only ok and exit are handled here; register, registerjs, edit and unregister arrive through
     * itemClick from the toolbar.
     */
    public void click(EventObject evt)
    {
        Button btn = (Button)evt.getSource();
        if ("ok".equalsIgnoreCase(btn.getKey()))
            closeAndreturnData();
        else if ("exit".equalsIgnoreCase(btn.getKey()))
            getView().close();
    }

    /**
     * A missing or empty value parameter leaves the entry without rows.
     */
    public void afterCreateNewData(EventObject e)
    {
        Object valJson = new ArrayList();
        Object value = getView().getFormShowParameter().getCustomParams().get("value");
        if ((value != null) && (!StringUtils.isEmpty(value.toString())))
            valJson = value;

        // A non-empty value is used directly as a list of plugin maps.
        List<Map<String, Object>> plugins = (List)valJson;

        // Sorting by RowKey restores the saved row order before the rows are created.
        sortPlugins(plugins);

        DynamicObjectCollection doc = getModel().getEntryEntity(this.entryKey);
        boolean hasIsInheritProp = doc.getDynamicObjectType().getProperties().containsKey("isinherit");
        for (Map<String, Object> plugin : plugins) {
            int rowIndex = getModel().createNewEntryRow(this.entryKey);
            getModel().setValue("classname", plugin.get("ClassName"), rowIndex);
            // A plugin without Enabled is added as disabled.
            if (plugin.get("Enabled") == null)
                getModel().setValue("enabled", Boolean.valueOf(false), rowIndex);
            else {
                getModel().setValue("enabled", plugin.get("Enabled"), rowIndex);
            }
            getModel().setValue("description", plugin.get("Description"), rowIndex);
            getModel().setValue("displayname", plugin.get("DisplayName"), rowIndex);
            getModel().setValue("type", plugin.get("Type"), rowIndex);
            getModel().setValue("fpk", plugin.get("FPK"), rowIndex);
            getModel().setValue("bizappid", plugin.get("BizAppId"), rowIndex);
            if(hasIsInheritProp){
                Object obj=plugin.get(PLUGIN_ISINHERIT);
                if(obj!=null){
                    // Inherit true becomes "0" and false becomes "1". Only inherited rows get
                    // their enabled cell locked, and only while the system property is on.
                    boolean inherit=(boolean)obj;
                    //boolean->string  false->"1", true->"0"
                    String str=inherit?"0":"1";
                    getModel().setValue(ENTRY_ISINHERIT, str,rowIndex);
                    //继承插件置灰不可点
                    if(inherit&&getParentPluginsDisable()){
                        getView().setEnable(false,rowIndex,ENTRY_ENABLE_NAME);
                    }
                }else{
                    // A map without Inherit is treated as not inherited.
                    getModel().setValue(ENTRY_ISINHERIT, "1",rowIndex);
                }
            }
        }
    }

    /**
     * Sorts in place by RowKey, treating a blank or missing key as 0. Collections.sort is stable,
     * so keys 2, missing, 1 sort to missing, 1, 2, and equal keys keep their input order.
     */
    private void sortPlugins(List<Map<String, Object>> plugins) {
        Collections.sort(plugins, new Comparator<Map<String, Object>>()
        {
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                Integer rowkey1 = Integer.valueOf(0);
                Integer rowkey2 = Integer.valueOf(0);
                if (StringUtils.isNotBlank(o1.get("RowKey")))
                    rowkey1 = (Integer)o1.get("RowKey");
                if (StringUtils.isNotBlank(o2.get("RowKey")))
                    rowkey2 = (Integer)o2.get("RowKey");
                return rowkey1.compareTo(rowkey2);
            }
        });
    }

    /**
     * Opens the edit form for the focused row and passes the row index along as rowKey for
     * closedCallBack. A Type of 1 selects the script edit form; any other or missing type selects
     * the Java registration form.
     */
    private void editPlugin() {
        AbstractGrid grid = (AbstractGrid)getView().getControl(this.entryKey);
        int rowKey = grid.getEntryState().getFocusRow();
        if ((getModel().getEntryRowCount(this.entryKey) <= 0) || (rowKey < 0)) {
            getView().showTipNotification(ResManager.loadKDString("请先选择插件", "PluginsPlugin_0", "bos-designer-plugin", new Object[0]));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        Map currentPlugin = getCurrentPlugin(rowKey);
        parameter.setCustomParam("rowKey", Integer.valueOf(rowKey));
        parameter.setCustomParam("plugin", currentPlugin);
        parameter.setCustomParam("formnumber", getFormId());
        int type = 0;
        if (currentPlugin.get("Type") != null)
            type = ((Integer)currentPlugin.get("Type")).intValue();
        if (1 == type)
            parameter.setFormId("ide_edit_ks_plugin");
        else
            parameter.setFormId("ide_registerplugin");
        parameter.setCloseCallBack(new CloseCallBack(this, "edit"));
        getView().showForm(parameter);
    }

    /**
     * rowKey must be a valid row index, since it indexes the list rebuilt in row order.
     */
    private Map<String, Object> getCurrentPlugin(int rowKey) {
        List plugins = getPluginsFromEntryEntity();
        return (Map)plugins.get(rowKey);
    }

    /**
     * Keys are matched without regard to case, so the unregister toolbar item reaches unRegister.
     */
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        if ("register".equalsIgnoreCase(key)) {
            register();
        } else if ("registerjs".equalsIgnoreCase(key)) {
            registerjs();
        } else if ("edit".equalsIgnoreCase(key)) {
            editPlugin();
        } else if ("unRegister".equalsIgnoreCase(key)) {
            unRegister();
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt){
        // Enabling first undoes what a previously clicked inherited row disabled. The items are
        // disabled again only for an inherited row while the system property is on.
        getView().setEnable(true, ITEMS);
        int index=evt.getRow();
        String value=(String)getModel().getValue(ENTRY_ISINHERIT,index);
        if("0".equals(value)&&getParentPluginsDisable()){
            getView().setEnable(false,ITEMS);
        }
    }

    private boolean getParentPluginsDisable(){
        // Only the value true, in any letter case, turns the switch on; when the property is unset
        // it defaults to false.
        return Boolean.parseBoolean(System.getProperty(PARENTPLUGINSDISABLE, "false"));
    }
}
