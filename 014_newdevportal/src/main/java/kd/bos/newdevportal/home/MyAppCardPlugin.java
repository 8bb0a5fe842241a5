/*
 * Fills an entry grid on a developer portal card with up to 20 biz app records, most recently
 * modified first, and swaps each app's cloud id for the cloud name using one batch lookup.
 * Clicking a grid row stores that row's index in the page cache. When an "edit" operation
 * finishes, the stored index selects the row whose id opens the app detail form, and the cache
 * entry is then removed, so a row click must come before each edit. The all-apps toolbar item
 * opens the full app list. Both forms open as new tabs through the home page whose id is cached on
 * the main view.
 */
package kd.bos.newdevportal.home;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.newdevportal.util.QueryUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 开发者门户页 – 《我的应用》列表
 */
public class MyAppCardPlugin extends AbstractFormPlugin implements RowClickEventListener {

    @Override
    public void afterCreateNewData(EventObject e) {
        initData();
    }

    /**
     * Rows are batch-created to match the number of queried apps, so grid row i is always filled
     * from appInfos index i.
     */
    private void initData() {
        DynamicObjectCollection appInfos = getBizApps();
        // All cloud ids, duplicates included, go into one lookup rather than one query per app.
        DynamicObjectCollection appCloudInfos = QueryUtils.getBizCloudNames(getStringArray(appInfos, "bizcloud"));
        Map<String, Object> appCloudInfoMap = new HashMap<>();
        for (DynamicObject appCloudInfo : appCloudInfos) {
            appCloudInfoMap.put(appCloudInfo.getString("id"), appCloudInfo.getString("name"));
        }
        // Clearing the entry first means calling this again never leaves stale rows behind.
        getModel().deleteEntryData(ENTRYENTITY);
        getModel().batchCreateNewEntryRow(ENTRYENTITY, appInfos.size());
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(ENTRYENTITY);
        for (int i = 0; i < appInfos.size(); ++i) {
            DynamicObject appinfo = appInfos.get(i);
            DynamicObject target = entryEntity.get(i);
            target.set("id", appinfo.get("id"));
            target.set("name", appinfo.get("name"));
            target.set("number", appinfo.get("number"));
            // The cell gets the cloud's display name, or null when the app's cloud id was not
            // returned by the lookup.
            target.set("bizcloud", appCloudInfoMap.get(appinfo.get("bizcloud")));
            target.set("type", appinfo.get("type"));
        }
    }

    /**
     * Reads one named field from every record as a string and keeps collection order. For example,
     * apps with bizcloud a, a, b give {"a","a","b"}.
     */
    private String[] getStringArray(DynamicObjectCollection appInfos, String number){
        return appInfos.stream().map(s -> s.getString(number)).collect(Collectors.toList()).toArray(new String[0]);
    }

    private DynamicObjectCollection getBizApps() {
        ORM orm = ORM.create();
        // A non-null id filter matches every record that has an id, so the 20-row limit and the
        // descending modifydate order decide which apps are shown.
        QFilter q = new QFilter("id", "is not null","");
        QFilter[] filters = {q};
        String selectFields = "id,number,name,bizcloud,type,modifydate";
        return orm.query("bos_devportal_bizapp", selectFields, filters, "modifydate desc",20);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // Item clicks only reach this method from the "advcontoolbarap" toolbar, which is
        // registered in registerListener.
        if (BTN_ALLAPP.equals(key)) {
            openForm("bos_devpn_myapp", null);
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        Control control = (Control) evt.getSource();
        if ("entryentity".equals(control.getKey())) {
            // The row index is stored as a string because the page cache holds strings.
            // afterDoOperation reads it back.
            getPageCache().put("operationcolumnap", String.valueOf(evt.getRow()));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        if ("edit".equals(afterDoOperationEventArgs.getOperateKey())) {
            Map<String, Object> customParams = new HashMap<>();
            // The index is parsed from the value entryRowClick cached. It is removed right after,
            // so the next edit needs a new row click.
            customParams.put("pkId", getModel().getValue("id", Integer.parseInt(getPageCache().get("operationcolumnap"))));
            getPageCache().remove("operationcolumnap");
            openForm("bos_devpn_appdetail", customParams);
        }
    }

    /**
     * Opens the form from the home page's view rather than this card's view. That page's id is
     * read from the main view's page cache. The method does nothing when there is no main view or
     * the id is blank. sendFormAction pushes the pending show action to that home view.
     */
    private void openForm(String number, Map<String, Object> customParams) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(number);
        if (customParams != null) {
            formShowParameter.setCustomParams(customParams);
        }
        formShowParameter.setOpenStyle(getNewTabPageOpenStyle());
        if (getView().getMainView() == null) {
            return;
        }
        IPageCache iPageCache = (getView().getMainView().getService(IPageCache.class));
        String pageId = iPageCache.get("kd.bos.newdevportal.home.HomePlugin_pageId");
        if (StringUtils.isNotBlank(pageId)) {
            formShowParameter.setParentPageId(pageId);
            getView().getView(pageId).showForm(formShowParameter);
            getView().sendFormAction(getView().getView(pageId));
        }
    }

    /**
     * The form opens as a new tab inside the tab container keyed "_submaintab_".
     */
    private OpenStyle getNewTabPageOpenStyle() {
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.NewTabPage);
        openStyle.setTargetKey("_submaintab_");
        return openStyle;
    }

    /* ---------------- 字段定义 ---------------- */

    private static final String ENTRYENTITY = "entryentity";

    /**
     * “全部应用”按钮点击键标识
     */
    private static final String BTN_ALLAPP = "btn_allapp";

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners(new String[]{"advcontoolbarap"});
        // The row-click listener is attached to the same entry grid that initData fills.
        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        entryGrid.addRowClickListener(this);
    }
}
