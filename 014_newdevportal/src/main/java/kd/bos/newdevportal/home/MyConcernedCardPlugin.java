/*
 * Shows up to seven recently used business apps in a grid on the "tab_app" tab: image, name,
 * number, version, deploy status and modify date, with enabled statuses colored. The page cache
 * key "selectedTabKey" is shared state. afterCreateNewData sets it to "tab_app", tabSelected
 * replaces it with each newly selected tab, and click reads it so "more" opens the full app list
 * only while the app tab is active. click and tabSelected first check
 * NotificationUtils.isTobeContinued and only show its notification when it is set; in that case
 * the tab key is not updated.
 */
package kd.bos.newdevportal.home;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.newdevportal.util.NotificationUtils;
import kd.bos.newdevportal.util.QueryUtils;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;

/**
 * 开发者门户页 – 最近业务应用表格
 */
public class MyConcernedCardPlugin extends AbstractFormPlugin implements TabSelectListener {
    @Override
    public void afterCreateNewData(EventObject e) {
        initAppData();
        // Set after loading because the app tab is the one shown first; click depends on this key
        // existing.
        getPageCache().put("selectedTabKey", "tab_app");
    }

    private void initAppData() {
        // Field writes happen between beginInit and endInit. updateView then refreshes the entry
        // on the client before cell styles are applied.
        this.getModel().beginInit();
        getModel().deleteEntryData(ENTRYENTITY_APP);
        DynamicObjectCollection entryentity = getModel().getEntryEntity(ENTRYENTITY_APP);
        // PAGE_ROWS caps how many recent apps are fetched, and so how many rows exist.
        DynamicObjectCollection recentApps = QueryUtils.getRecentBizApps(PAGE_ROWS);
        getModel().batchCreateNewEntryRow(ENTRYENTITY_APP, recentApps.size());
        for (int i = 0; i < recentApps.size(); ++i) {
            entryentity.get(i).set("image_app", getImagePrefixUrl((String) recentApps.get(i).get("image")));
            entryentity.get(i).set("name_app", recentApps.get(i).get("name"));
            entryentity.get(i).set("number_app", recentApps.get(i).get("number"));
            entryentity.get(i).set("version_app", recentApps.get(i).get("version"));
            // The raw deploystatus is replaced by display text here, while the styling loop below
            // still reads the raw value.
            entryentity.get(i).set("status_app", toStatusString(recentApps.get(i).get("deploystatus")));
            entryentity.get(i).set("modifydate_app", recentApps.get(i).get("modifydate"));
        }
        this.getModel().endInit();
        getView().updateView(ENTRYENTITY_APP);

        List<CellStyle> cellStyles = new ArrayList<>(10);
        for (int i = 0; i < recentApps.size(); i++) {
            // Row i of recentApps is row i of the grid, so the style index lines up. Only rows
            // with status "2" get the color.
            if ("2".equals(recentApps.get(i).get("deploystatus"))) {
                cellStyles.add(greenStyle("status_app", i));
            }
        }
        EntryGrid entryGrid = this.getControl(ENTRYENTITY_APP);
        // Applied after updateView. An empty list is passed when no app is enabled.
        entryGrid.setCellStyle(cellStyles);
    }

    /**
     * 将部署状态转换为显示文本
     *
     * @param deploystatus 部署状态
     * @return 状态文本
     */
    private String toStatusString(Object deploystatus) {
        // Compared with String literals, so only the strings "1" and "2" match; any other value,
        // null included, gives empty text.
        if ("1".equals(deploystatus)) {
            return "• 禁用";
        } else if ("2".equals(deploystatus)) {
            return "• 启用";
        } else {
            return "";
        }
    }

    private CellStyle greenStyle(String key, int i) {
        // Targets a single cell by field key and row index, with a fixed foreground color.
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFieldKey(key);
        cellStyle.setRow(i);
        cellStyle.setForeColor("#2ab277");
        return cellStyle;
    }

    /**
     * Joins the prefix and path with one slash. One trailing slash on the prefix plus one leading
     * slash on the path drops one ("ctx/" + "/a.png" gives "ctx/a.png"). No slash on either side
     * inserts one. A blank path returns empty text.
     */
    private String getImagePrefixUrl(String imageUrl) {
        if (StringUtils.isBlank(imageUrl)) {
            return "";
        }
        String prefix = UrlService.getDomainContextUrl();
        int count = 0;
        if ('/' == prefix.charAt(prefix.length() - 1)) {
            count++;
        }
        if ('/' == imageUrl.charAt(0)) {
            count++;
        }
        if (count == 0) {
            return prefix + "/" + imageUrl;
        } else if (count == 2) {
            return prefix + imageUrl.substring(1);
        } else {
            return prefix + imageUrl;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
        this.addClickListeners(new String[]{BTN_MORE});
    }

    @Override
    public void click(EventObject evt) {
        if(NotificationUtils.isTobeContinued){
            NotificationUtils.showToBeContinuedNotification(getView());
            return;
        }
        String key = ((Control) evt.getSource()).getKey();
        if (BTN_MORE.equals(key)) {
            // On any other tab, "more" does nothing.
            if ("tab_app".equals(getPageCache().get("selectedTabKey"))) {
                // “应用”标签页下点击“更多”按钮逻辑
                ListShowParameter showParameter = new ListShowParameter();
                // The list opens in the bos_treelist shell with bos_devp_bizapplist as its bill
                // form, as a new tab in the main view's "_submaintab_" container.
                showParameter.setFormId("bos_treelist");
                showParameter.setBillFormId("bos_devp_bizapplist");
                showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
                showParameter.getOpenStyle().setTargetKey("_submaintab_");
                this.getView().getMainView().showForm(showParameter);
                getView().sendFormAction(this.getView().getMainView());
            }
        }

    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        if(NotificationUtils.isTobeContinued){
            NotificationUtils.showToBeContinuedNotification(getView());
            return;
        }
        // Stores the key of the tab just selected, which later decides what "more" does.
        getPageCache().put("selectedTabKey", tabSelectEvent.getTabKey());
    }

    /* ---------------- 字段定义 ---------------- */

    private static final int PAGE_ROWS = 7;
    private static final String ENTRYENTITY_APP = "entryentity_app";
    private static final String BTN_MORE = "btnmore";
}
