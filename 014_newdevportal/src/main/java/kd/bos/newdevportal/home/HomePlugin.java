/*
 * When created, this page stores its own pageId in the page cache of the main view, or in its own
 * cache when it has no main view. The cache key is built from the class name. It then opens each
 * card form inside its container, in the map's insertion order.
 */
package kd.bos.newdevportal.home;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.SessionManager;

/**
 * 开发者门户首页：显示各卡片，并在主页面的页面缓存中记下本页的 pageId，卡片据此在本页的页签 _submaintab_ 中打开目标页面。
 */
public class HomePlugin extends AbstractFormPlugin {

    /**
     * The class-name prefix keeps this entry apart from other entries in the same page cache.
     */
    private static final String PAGE_ID_KEY = HomePlugin.class.getName() + "_pageId";

    /**
     * 卡片所在的容器与卡片表单
     */
    private static final Map<String, String> CARDS = new LinkedHashMap<>();

    static {
        CARDS.put("flex_introduction", "bos_devpn_introduction");
        CARDS.put("flex_quickstart", "bos_devpn_quickstart");
        CARDS.put("flex_myapp", "bos_devpn_myappcard");
        CARDS.put("flex_maintainapp", "bos_devpn_maintainapp");
        CARDS.put("flex_concerned", "bos_devpn_concerned");
        CARDS.put("flex_concernedsum", "bos_devpn_concernedsum");
        CARDS.put("flex_mypage", "bos_devpn_mypage");
        CARDS.put("flex_notifyboard", "bos_devpn_notifyboard");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IFormView mainView = this.getView().getMainView();
        // Opened as a page of its own, the home is the main page of its root, whose tab the cards open in.
        if (mainView == null) {
            SessionManager.getCurrent().putMainPageId(this.getView().getFormShowParameter().getRootPageId(), this.getView().getPageId());
            mainView = this.getView();
        }
        // Whichever view's cache is used, the value stored is this page's own ID.
        mainView.getService(IPageCache.class).put(PAGE_ID_KEY, this.getView().getPageId());
        // Each entry opens its form inside the container named by its key; for example,
        // bos_devpn_quickstart opens in flex_quickstart.
        for (Map.Entry<String, String> card : CARDS.entrySet()) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(card.getValue());
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getOpenStyle().setTargetKey(card.getKey());
            this.getView().showForm(parameter);
        }
    }
}
