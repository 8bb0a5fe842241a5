/*
 * Lists business apps in the "entryentity" grid with name, number, cloud name and type, and opens
 * an app's detail page in the home page's tab. init, run from afterCreateNewData, and
 * propertyChanged choose a query by the TargetKey in this form's cached FormShowParameter. Each
 * clears the grid and fills one row per app, turning each app's cloud id into its cloud name;
 * propertyChanged also narrows the list to the selected "cloud" and refreshes the view. The app id
 * reaches openForm two ways: a hyperlink click reads it directly, while the edit operation uses
 * the row index that entryRowClick stored in the page cache under "operationcolumnap".
 */
package kd.bos.newdevportal.app;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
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
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.newdevportal.util.QueryUtils;

public class MyAppList extends AbstractFormPlugin implements HyperLinkClickListener, RowClickEventListener {

    private static final String ENTRYENTITY = "entryentity";
    /**
     * Read once per plugin instance; both loaders use it when TargetKey is neither "original" nor
     * "expand".
     */
    private String isv = ISVService.getISVInfo().getId();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both listeners are needed: row clicks record the row for the edit operation, and
        // hyperlink clicks open the detail form.
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addRowClickListener(this);
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        this.init();
    }

    /**
     * Returns the named string field of each app in query order with duplicates kept, e.g.
     * bizcloud values [A, B, A].
     */
    private String[] getStringArray(DynamicObjectCollection appInfos, String number) {
        return appInfos.stream().map(s -> s.getString(number)).collect(Collectors.toList()).toArray(new String[0]);
    }

    private OpenStyle getNewTabPageOpenStyle() {
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.NewTabPage);
        openStyle.setTargetKey("_submaintab_");
        return openStyle;
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        Control control = (Control) evt.getSource();
        if (ENTRYENTITY.equals(control.getKey())) {
            // Stores the clicked row index as text, e.g. row 3 becomes "3", for afterDoOperation
            // to read back; each click overwrites the previous value.
            this.getPageCache().put("operationcolumnap", String.valueOf(evt.getRow()));
        }
    }

    /**
     * For the edit operation, opens the detail form for the last clicked row. The stored index is
     * parsed back to an int and then removed, so a second edit with no new row click opens the
     * form without a pkId.
     */
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("edit".equals(operateKey)) {
            Map<String, Object> customParams = new HashMap<>();
            if (this.getPageCache().get("operationcolumnap") != null) {
                customParams.put("pkId", this.getModel().getValue("id", Integer.parseInt(this.getPageCache().get("operationcolumnap"))));
                this.getPageCache().remove("operationcolumnap");
            }
            this.openForm("bos_devpn_appdetail", customParams);
        }
    }

    /**
     * Shows the form inside the home page's view: its page id comes from the main view's page
     * cache, and sendFormAction pushes the pending show to that view. With no main view or a blank
     * page id, nothing opens.
     */
    private void openForm(String number, Map<String, Object> customParams) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(number);
        if (customParams != null) {
            formShowParameter.setCustomParams(customParams);
        }
        formShowParameter.setOpenStyle(this.getNewTabPageOpenStyle());
        if (this.getView().getMainView() == null) {
            return;
        }
        IPageCache iPageCache = this.getView().getMainView().getService(IPageCache.class);
        String pageId = iPageCache.get("kd.bos.newdevportal.home.HomePlugin_pageId");
        if (StringUtils.isNotBlank(pageId)) {
            formShowParameter.setParentPageId(pageId);
            this.getView().getView(pageId).showForm(formShowParameter);
            this.getView().sendFormAction(this.getView().getView(pageId));
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        Control control = (Control) event.getSource();
        if (ENTRYENTITY.equals(control.getKey())) {
            Map<String, Object> customParams = new HashMap<>();
            // Uses the hyperlink's row index to read that row's hidden id column.
            Object pkId = this.getModel().getValue("id", event.getRowIndex());
            customParams.put("pkId", pkId);
            this.openForm("bos_devpn_appdetail", customParams);
        }
    }

    /**
     * Initial load for new data: TargetKey "original" lists type "0" apps, "expand" lists type "2"
     * apps, and any other key lists this ISV's apps. A missing cached FormShowParameter or
     * OpenStyle throws a NullPointerException.
     */
    private void init() {
        DynamicObjectCollection appInfos = null;
        String formShowParameter = this.getPageCache().get("FormShowParameter");
        JSONObject parseObject = JSONArray.parseObject(formShowParameter);
        JSONObject openStyle = parseObject.getJSONObject("OpenStyle");
        Object targetKey = openStyle.get("TargetKey");
        if ("original".equals(targetKey)) {
            appInfos = QueryUtils.getBizAppsByType("0");
        } else if ("expand".equals(targetKey)) {
            appInfos = QueryUtils.getBizAppsByType("2");
        } else {
            appInfos = QueryUtils.getBizAppsByIsv(isv);
        }

        // Fetches the clouds the apps refer to and maps each cloud id to its name, so rows show a
        // name instead of an id.
        DynamicObjectCollection appCloudInfos = QueryUtils.getBizCloudNames(getStringArray(appInfos, "bizcloud"));
        Map<String, Object> appCloudInfoMap = new HashMap<>();
        for (DynamicObject appCloudInfo : appCloudInfos) {
            appCloudInfoMap.put(appCloudInfo.getString("id"), appCloudInfo.getString("name"));
        }

        // Clearing before creating keeps the grid at exactly one row per app; no rows are created
        // for an empty result.
        this.getModel().deleteEntryData(ENTRYENTITY);
        if (appInfos.size() > 0) {
            this.getModel().batchCreateNewEntryRow(ENTRYENTITY, appInfos.size());
        }

        // Fetched after the rows are created, so row i pairs with index i of appInfos.
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(ENTRYENTITY);
        DynamicObjectType dt = entryEntity.getDynamicObjectType();

        for (int i = 0; i < appInfos.size(); i++) {
            DynamicObject appinfo = appInfos.get(i);
            DynamicObject target = entryEntity.get(i);
            target.set(dt.getProperty("id"), appinfo.get("id"));
            target.set(dt.getProperty("appname"), appinfo.get("name"));
            target.set(dt.getProperty("appnumber"), appinfo.get("number"));
            // An app whose cloud id is not among the fetched clouds gets a null cloud name.
            target.set(dt.getProperty("bizcloud"), appCloudInfoMap.get(appinfo.get("bizcloud")));
            // Stores the raw type code, not a label.
            target.set(dt.getProperty("apptype"), appinfo.get("type"));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Reloads on any property change, filtered by the selected cloud's id; with no cloud
        // selected, the empty string is passed to the query.
        DynamicObject cloud = (DynamicObject) this.getModel().getValue("cloud");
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

        DynamicObjectCollection appCloudInfos = QueryUtils.getBizCloudNames(getStringArray(appInfos, "bizcloud"));
        Map<String, Object> appCloudInfoMap = new HashMap<>();
        for (DynamicObject appCloudInfo : appCloudInfos) {
            appCloudInfoMap.put(appCloudInfo.getString("id"), appCloudInfo.getString("name"));
        }

        this.getModel().deleteEntryData(ENTRYENTITY);
        if (appInfos.size() > 0) {
            this.getModel().batchCreateNewEntryRow(ENTRYENTITY, appInfos.size());
        }

        DynamicObjectCollection entryEntity = getModel().getEntryEntity(ENTRYENTITY);
        DynamicObjectType dt = entryEntity.getDynamicObjectType();

        for (int i = 0; i < appInfos.size(); i++) {
            DynamicObject appinfo = appInfos.get(i);
            DynamicObject target = entryEntity.get(i);
            target.set(dt.getProperty("id"), appinfo.get("id"));
            target.set(dt.getProperty("appname"), appinfo.get("name"));
            target.set(dt.getProperty("appnumber"), appinfo.get("number"));
            target.set(dt.getProperty("bizcloud"), appCloudInfoMap.get(appinfo.get("bizcloud")));
            target.set(dt.getProperty("apptype"), appinfo.get("type"));
        }

        // Pushes the rebuilt rows to the client; init makes no such call.
        this.getView().updateView(ENTRYENTITY);
    }
}
