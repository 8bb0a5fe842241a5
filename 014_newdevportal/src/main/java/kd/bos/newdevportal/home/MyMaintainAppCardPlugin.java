/*
 * Shows up to six biz apps whose number is one of seven fixed codes as picture cards, most
 * recently modified first, and opens an app detail form when a card is selected. Each card holds
 * the app's id, cloud and name, plus a custom image property built from the app's image path. On
 * selection, the row's id is passed as both pkId and bizappid, together with its cloud id and a
 * false guide flag. The selection is then cleared. A separate all-apps button opens the full list.
 * Forms open as new tabs through the home page whose id is cached on the main view.
 */
package kd.bos.newdevportal.home;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 开发者门户页 – 《常用应用》卡片列表
 */
public class MyMaintainAppCardPlugin extends AbstractFormPlugin implements SelectRowsEventListener {
    @Override
    public void afterCreateNewData(EventObject e) {
        initData();
    }

    /**
     * Rows are created to match the number of queried apps. Each card's image property is set by
     * the same index i as its data row.
     */
    private void initData() {
        DynamicObjectCollection appInfos = getBizApps();

        getModel().deleteEntryData(ENTRYENTITY);
        getModel().batchCreateNewEntryRow(ENTRYENTITY, appInfos.size());
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(ENTRYENTITY);
        CardEntry cardEntry = this.getControl(ENTRYENTITY);
        for (int i = 0; i < appInfos.size(); ++i) {
            DynamicObject appinfo = appInfos.get(i);
            DynamicObject target = entryEntity.get(i);
            target.set("id", appinfo.get("id"));
            target.set("bizcloud", appinfo.get("bizcloud"));
            target.set("name", appinfo.get("name"));
            cardEntry.setCustomProperties(ENTRYENTITY, i, toImageValue(appinfo.getString("image")));
        }
    }

    /**
     * Wraps the path as {"imageap": {"src": url}} for the card's image control. A non-blank path
     * that doesn't start with "icons/" is replaced by a fixed default icon: "upload/a.png" becomes
     * the default, while "icons/pc/a.png" is kept. Blank or null paths pass through unchanged.
     */
    private Map<String, Object> toImageValue(String url) {
        if (StringUtils.isNotBlank(url) && !url.startsWith("icons/")) {
            url = "icons/pc/application/gongyingxietong_48_48.png";
        }
        Map<String, Object> root = new HashMap<>();
        Map<String, Object> map = new HashMap<>();
        map.put("src", url);
        root.put("imageap", map);
        return root;
    }

    private DynamicObjectCollection getBizApps() {
        ORM orm = ORM.create();
        // Seven numbers are matched but the limit is 6, so at most six of them appear, chosen by
        // latest modifydate.
        QFilter q = new QFilter("number", "in", new String[]{"gl", "fa", "em", "cas", "ar", "ap", "cal"});
        QFilter[] filters = {q};
        String selectFields = "id,image,name,bizcloud";
        return orm.query("bos_devportal_bizapp", selectFields, filters, "modifydate desc", 6);
    }

    /**
     * Shows the form from the home page's view, found by the page id in the main view's cache.
     * Nothing opens if there is no main view or the id is blank.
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

    @Override
    public void selectRowsChange(SelectRowsEvent evt) {

        // Only the first newly selected row is used.
        int rowIndex = (int) evt.getNewRows().get(0);
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("pkId", getModel().getValue("id", rowIndex));
        customParams.put("bizappid", getModel().getValue("id", rowIndex));
        customParams.put("bizcloudid", getModel().getValue("bizcloud", rowIndex));
        customParams.put("isneedguide", false);
        openForm("bos_devpn_appdetail", customParams);

        // 清除选择状态，使其能够反复进入应用管理画面
        CardEntry cardEntry = this.getControl(ENTRYENTITY);
        // Without clearing, selecting the same card again would not count as a change and would
        // not reopen the form.
        cardEntry.clearEntryState();
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        // Only "btn_allapp" has a click listener, registered in registerListener.
        if ("btn_allapp".equals(control.getKey())) {
            openForm("bos_devpn_myapp", null);
        }
    }

    private OpenStyle getNewTabPageOpenStyle() {
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.NewTabPage);
        openStyle.setTargetKey("_submaintab_");
        return openStyle;
    }

    /* ---------------- 字段定义 ---------------- */
    private static final String ENTRYENTITY = "entryentity";

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{"btn_allapp"});
    }

    @Override
    public void initialize() {
        // The selection listener is attached in initialize, separately from the click listener set
        // up in registerListener.
        AbstractGrid grid = this.getControl(ENTRYENTITY);
        grid.addSelectRowsListener(this);
    }
}
