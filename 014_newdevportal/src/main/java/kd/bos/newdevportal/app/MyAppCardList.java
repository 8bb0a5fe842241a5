/*
 * Fills the "entryentity" card grid with business apps, and opens an app's detail page in the home
 * page's tab when a card row is clicked. Both init, run from afterCreateNewData, and
 * propertyChanged choose a query by the TargetKey in this form's cached FormShowParameter. Each
 * then clears the grid, creates one row per app and writes labelled display text into every row.
 * propertyChanged also narrows the list to the selected "cloud" and refreshes the grid view.
 * registerListener must attach this plugin to the grid so entryRowClick fires, and openForm only
 * works when the home page id is cached on the main view.
 */
package kd.bos.newdevportal.app;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.newdevportal.util.QueryUtils;

public class MyAppCardList extends AbstractFormPlugin implements RowClickEventListener {
    private static final String ENTRYENTITY = "entryentity";
    /**
     * Resolved once per plugin instance, at construction; the ISV id feeds the default branch of
     * both loaders.
     */
    private String isv = ISVService.getISVInfo().getId();

    public MyAppCardList() {
    }

    public void afterCreateNewData(EventObject e) {
        this.init();
    }

    /**
     * Collects the named string field of every app in query order, e.g. three apps with bizcloud
     * values A, B, A yield [A, B, A]; duplicates are kept, and an empty collection gives an empty
     * array.
     */
    private String[] getStringArray(DynamicObjectCollection appInfos, String number) {
        return (String[])((List)appInfos.stream().map((s) -> {
            return s.getString(number);
        }).collect(Collectors.toList())).toArray(new String[0]);
    }

    /**
     * Loads the initial app list; it runs only when new data is created, so the grid starts with
     * no cloud filter.
     */
    private void init() {
        DynamicObjectCollection appInfos = null;
        String formShowParameter = this.getPageCache().get("FormShowParameter");
        // The cached value must be JSON object text; its nested OpenStyle object carries the
        // TargetKey tested below.
        JSONObject parseObject = JSONArray.parseObject(formShowParameter);
        JSONObject openStyle = parseObject.getJSONObject("OpenStyle");
        Object targetKey = openStyle.get("TargetKey");
        // TargetKey of this form's own open style picks the app set: "original" lists type "0"
        // apps, "expand" lists type "2" apps, any other key lists this ISV's apps. A missing page
        // cache entry or OpenStyle throws a NullPointerException here.
        if ("original".equals(targetKey)) {
            appInfos = QueryUtils.getBizAppsByType("0");
        } else if ("expand".equals(targetKey)) {
            appInfos = QueryUtils.getBizAppsByType("2");
        } else {
            appInfos = QueryUtils.getBizAppsByIsv(this.isv);
        }

        DynamicObjectCollection appCloudInfos = QueryUtils.getBizCloudNames(this.getStringArray(appInfos, "bizcloud"));
        Map<String, Object> appCloudInfoMap = new HashMap(appCloudInfos.size());
        Iterator appCloudInfoIterator = appCloudInfos.iterator();

        while(appCloudInfoIterator.hasNext()) {
            DynamicObject appCloudInfo = (DynamicObject)appCloudInfoIterator.next();
            appCloudInfoMap.put(appCloudInfo.getString("id"), appCloudInfo.getString("name"));
        }

        // Existing rows are removed first so the grid holds exactly one row per queried app; for
        // an empty result no rows are created and the grid stays empty.
        this.getModel().deleteEntryData("entryentity");
        if (appInfos.size() > 0) {
            this.getModel().batchCreateNewEntryRow("entryentity", appInfos.size());
        }

        // Read after the rows are created, so index i of entryEntity lines up with index i of
        // appInfos in the loop below.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        DynamicObjectType dt = entryEntity.getDynamicObjectType();

        for(int i = 0; i < appInfos.size(); ++i) {
            DynamicObject appinfo = appInfos.get(i);
            DynamicObject target = entryEntity.get(i);
            target.set(dt.getProperty("id"), appinfo.get("id"));
            // Runs one form-metadata query per app; only the count is kept, e.g. 12 returned forms
            // become the text "页面：12".
            DynamicObjectCollection formMetas = QueryUtils.getFormMetasByAppId((String)appinfo.get("id"));
            int forms = formMetas.size();
            target.set(dt.getProperty("appname"), appinfo.get("name"));
            // Number and version are stored as labelled strings with a fixed prefix, not as raw
            // values.
            target.set(dt.getProperty("number"), "编码：" + appinfo.get("number"));
            target.set(dt.getProperty("version"), "版本：" + appinfo.get("version"));
            target.set(dt.getProperty("forms"), "页面：" + String.valueOf(forms));
            // Type "0" is labelled 原厂 and every other type, "2" included, is labelled 扩展; a null
            // type throws a NullPointerException here, and so does a null deploystatus below.
            if (appinfo.get("type").equals("0")) {
                target.set(dt.getProperty("type"), "原厂");
            } else {
                target.set(dt.getProperty("type"), "扩展");
            }

            // Only deploystatus "2" shows 已启用; every other value shows 未启用.
            if (appinfo.get("deploystatus").equals("2")) {
                target.set(dt.getProperty("deploystatus"), "已启用");
            } else {
                target.set(dt.getProperty("deploystatus"), "未启用");
            }
        }

    }

    /**
     * Rebuilds the grid on any property change, narrowed to the apps of the selected cloud; when
     * no cloud is selected, the empty string is passed as the cloud id.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        DynamicObject cloud = (DynamicObject)this.getModel().getValue("cloud");
        String cloudId = "";
        if (cloud != null) {
            cloudId = cloud.getString("id");
        }

        String formShowParameter = this.getPageCache().get("FormShowParameter");
        JSONObject parseObject = JSONArray.parseObject(formShowParameter);
        JSONObject openStyle = parseObject.getJSONObject("OpenStyle");
        Object targetKey = openStyle.get("TargetKey");
        DynamicObjectCollection appInfos = null;
        // Same TargetKey rule as init, with the cloud filter added to each branch.
        if ("original".equals(targetKey)) {
            appInfos = QueryUtils.getBizAppsByBizCloudAndType(cloudId, "0");
        } else if ("expand".equals(targetKey)) {
            appInfos = QueryUtils.getBizAppsByBizCloudAndType(cloudId, "2");
        } else {
            appInfos = QueryUtils.getBizAppsByBizCloud(cloudId, this.isv);
        }

        DynamicObjectCollection appCloudInfos = QueryUtils.getBizCloudNames(this.getStringArray(appInfos, "bizcloud"));
        Map<String, Object> appCloudInfoMap = new HashMap(appCloudInfos.size());
        Iterator appCloudInfoIterator = appCloudInfos.iterator();

        while(appCloudInfoIterator.hasNext()) {
            DynamicObject appCloudInfo = (DynamicObject)appCloudInfoIterator.next();
            appCloudInfoMap.put(appCloudInfo.getString("id"), appCloudInfo.getString("name"));
        }

        this.getModel().deleteEntryData("entryentity");
        if (appInfos.size() > 0) {
            this.getModel().batchCreateNewEntryRow("entryentity", appInfos.size());
        }

        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        DynamicObjectType dt = entryEntity.getDynamicObjectType();

        // Same row mapping as init, so both paths produce identical card text for the same app.
        for(int i = 0; i < appInfos.size(); ++i) {
            DynamicObject appinfo = appInfos.get(i);
            DynamicObject target = entryEntity.get(i);
            target.set(dt.getProperty("id"), appinfo.get("id"));
            DynamicObjectCollection formMetas = QueryUtils.getFormMetasByAppId((String)appinfo.get("id"));
            int forms = formMetas.size();
            target.set(dt.getProperty("appname"), appinfo.get("name"));
            target.set(dt.getProperty("number"), "编码：" + appinfo.get("number"));
            target.set(dt.getProperty("version"), "版本：" + appinfo.get("version"));
            target.set(dt.getProperty("forms"), "页面：" + String.valueOf(forms));
            if (appinfo.get("type").equals("0")) {
                target.set(dt.getProperty("type"), "原厂");
            } else {
                target.set(dt.getProperty("type"), "扩展");
            }

            if (appinfo.get("deploystatus").equals("2")) {
                target.set(dt.getProperty("deploystatus"), "已启用");
            } else {
                target.set(dt.getProperty("deploystatus"), "未启用");
            }
        }

        // Sends the rebuilt rows to the client view; init makes no such call.
        this.getView().updateView("entryentity");
    }

    /**
     * Clicking a card passes that row's app id as the pkId custom parameter to the app detail
     * form.
     */
    public void entryRowClick(RowClickEvent evt) {
        Control control = (Control)evt.getSource();
        if ("entryentity".equals(control.getKey())) {
            Map<String, Object> customParams = new HashMap();
            // Reads the row's hidden id column, which the loaders filled from each app's id.
            Object pkId = this.getModel().getValue("id", evt.getRow());
            customParams.put("pkId", pkId);
            this.openForm("bos_devpn_appdetail", customParams);
        }

    }

    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this row-click listener entryRowClick never fires and card clicks open nothing.
        EntryGrid entryGrid = (EntryGrid)this.getControl("entryentity");
        entryGrid.addRowClickListener(this);
    }

    /**
     * Opens in a new tab inside the "_submaintab_" target container.
     */
    private OpenStyle getNewTabPageOpenStyle() {
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.NewTabPage);
        openStyle.setTargetKey("_submaintab_");
        return openStyle;
    }

    /**
     * Shows the form inside the home page's view rather than this one: the home page id is read
     * from the main view's page cache, the form is shown on that view, and sendFormAction pushes
     * the pending action to it. With no main view or a blank page id, nothing opens.
     */
    private void openForm(String number, Map<String, Object> customParams) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(number);
        if (customParams != null) {
            formShowParameter.setCustomParams(customParams);
        }

        formShowParameter.setOpenStyle(this.getNewTabPageOpenStyle());
        if (this.getView().getMainView() != null) {
            IPageCache iPageCache = this.getView().getMainView().getService(IPageCache.class);
            String pageId = iPageCache.get("kd.bos.newdevportal.home.HomePlugin_pageId");
            if (StringUtils.isNotBlank(pageId)) {
                formShowParameter.setParentPageId(pageId);
                this.getView().getView(pageId).showForm(formShowParameter);
                this.getView().sendFormAction(this.getView().getView(pageId));
            }
        }

    }
}
