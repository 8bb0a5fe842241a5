/*
 * Fills a card entry with four fixed introduction cards and reacts to clicks on a card or on the
 * "more" button. afterCreateNewData builds the rows from getData. entryRowClick calls getData
 * again, so a clicked row index points to the same card only because both use the same list in the
 * same order. Image paths are turned into full URLs against the domain context URL. Both click
 * handlers first check the shared NotificationUtils.isTobeContinued flag and, when it is set, show
 * its notification instead of acting.
 */
package kd.bos.newdevportal.home;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.newdevportal.util.NotificationUtils;
import kd.bos.url.UrlService;

/**
 * 开发者门户页 – 开发入门介绍卡片列表
 */
public class IntroductionPlugin extends AbstractFormPlugin implements RowClickEventListener {
    /* ---------------- 重写方法 ---------------- */

    @Override
    public void afterCreateNewData(EventObject e) {
        // The field writes below happen between beginInit and endInit, and updateView afterwards
        // pushes the rebuilt entry to the client.
        getModel().beginInit();
        // Clearing first keeps the entry at exactly data.size() rows when it is rebuilt.
        getModel().deleteEntryData(ENTRYENTITY);
        DynamicObjectCollection entryentity = getModel().getEntryEntity(ENTRYENTITY);
        List<BoardCardData> data = getData();
        getModel().batchCreateNewEntryRow(ENTRYENTITY, data.size());
        for (int i = 0; i < data.size(); ++i) {
            entryentity.get(i).set("textfield_title", data.get(i).getTitle());
            entryentity.get(i).set("textfield_content", data.get(i).getContent());
            // Each card's image path gets the domain context URL as prefix; a blank path becomes
            // an empty string.
            entryentity.get(i).set("imageap", getImagePrefixUrl(data.get(i).getImage()));
        }
        getModel().endInit();
        getView().updateView(ENTRYENTITY);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        if(NotificationUtils.isTobeContinued){
            NotificationUtils.showToBeContinuedNotification(getView());
            return;
        }
        // The row index is used directly against a freshly built list, which works only because
        // getData returns the cards in the same order as when the rows were created.
        int row = evt.getRow();
        List<BoardCardData> data = getData();
        String link = data.get(row).getLink();
        // Only a card with a non-blank link opens anything.
        if (StringUtils.isNotBlank(link)) {
            getView().openUrl(link);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        CardEntry cardEntry = this.getView().getControl(ENTRYENTITY);
        cardEntry.addRowClickListener(this);
        // Registering BTN_MORE here is what makes click below receive its events.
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
            showMore();
        }
    }

    /* ---------------- 私有方法 ---------------- */

    private void showMore() {
        this.getView().openUrl("https://support.example");
    }

    private List<BoardCardData> getData() {
        List<BoardCardData> data = new ArrayList<>(10);
        data.add(new BoardCardData("单据开发", "包括应用的创建以及单据、基础数据等标准模型页面的配置", "", "private/bos/devplat/bos_bill_50_50.png"));
        data.add(new BoardCardData("表单开发", "包括动态表单、卡片、移动页面等复杂页面的开发", "", "private/bos/devplat/bos_form_50_50.png"));
        data.add(new BoardCardData("插件开发", "对平台各类插件开发的相关介绍", "", "private/bos/devplat/bos_plugin_50_50.png"));
        data.add(new BoardCardData("部署与发布", "包括应用、单据、页面、插件的导出以及部署机制介绍", "", "private/bos/devplat/bos_server_50_50.png"));
        return data;
    }

    /**
     * Joins the domain context URL and a path with one slash between them by counting slashes at
     * the seam. With prefix "ctx/" and path "/a.png" the count is 2, so one slash is dropped,
     * giving "ctx/a.png". With "ctx" and "a.png" the count is 0, so one is added. A single slash
     * on either side is kept as is.
     */
    private String getImagePrefixUrl(String imageUrl) {
        if (kd.bos.util.StringUtils.isBlank(imageUrl)){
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

    /* ---------------- 字段定义 ---------------- */

    private static final String ENTRYENTITY = "entryentity";
    /**
     * 点击“更多”按钮识别码
     */
    private static final String BTN_MORE = "btnmore";

}
