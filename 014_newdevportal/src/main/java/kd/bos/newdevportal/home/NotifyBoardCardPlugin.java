/*
 * Shows a fixed list of announcement titles in a card entry and opens a web page when a row or the
 * "more" button is clicked. getData builds the same five title and link pairs on every call, so
 * the rows filled by afterCreateNewData line up by index with the list that entryRowClick
 * rebuilds. registerListener wires the card entry's row clicks and the btnmore button to this
 * plugin. While NotificationUtils.isTobeContinued is set, both click handlers only show a
 * to-be-continued notice and open nothing.
 */
package kd.bos.newdevportal.home;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.newdevportal.util.NotificationUtils;

/**
 * 通知公告板块
 */
public class NotifyBoardCardPlugin extends AbstractFormPlugin implements RowClickEventListener {

    /**
     * 加载值
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Row filling runs between beginInit and endInit, and the grid is refreshed afterwards
        // with an explicit updateView.
        getModel().beginInit();
        // 删除全部数据
        getModel().deleteEntryData("entryentity");
        DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");
        // 获取数据
        List<BoardCardData> data = this.getData();
        getModel().batchCreateNewEntryRow("entryentity", data.size());
        for (int i=0; i < data.size(); i++) {
            DynamicObject row = entryentity.get(i);
            // Each row shows only the title; the link stays in the list and is looked up again on
            // click.
            row.set("textfield", data.get(i).getContent());
        }
        getModel().endInit();
        getView().updateView("entryentity");
    }

    /**
     * 行点击：跳转对应的页面
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Row clicks are blocked while the feature flag is set.
        if (NotificationUtils.isTobeContinued) {
            NotificationUtils.showToBeContinuedNotification(this.getView());
            return;
        }
        int row = evt.getRow();
        // The list is rebuilt instead of stored, so the clicked index maps into getData's fixed
        // order: with five entries, row 2 opens the third item's link.
        List<BoardCardData> data = this.getData();
        this.getView().openUrl(data.get(row).getLink());
    }

    @Override
    public void registerListener(EventObject e) {
        CardEntry cardEntry = this.getView().getControl("entryentity");
        cardEntry.addRowClickListener(this);
        this.addClickListeners("btnmore");
    }

    @Override
    public void click(EventObject evt) {
        // The "more" button is blocked under the same flag as row clicks.
        if (NotificationUtils.isTobeContinued) {
            NotificationUtils.showToBeContinuedNotification(this.getView());
            return;
        }
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("btnmore".equals(key)) {
            // 更多
            this.showMore();
        }
    }

    private void showMore () {
        // 更多按钮前往社区
        this.getView().openUrl("https://community.example");
    }

    /**
     * The capacity of 10 is only an initial size; the five entries are added in a fixed order that
     * both the grid rows and the row clicks depend on.
     */
    private List<BoardCardData> getData () {
        List<BoardCardData> data = new ArrayList<>(10);
        data.add(new BoardCardData("开发服务云新特性发布汇总", "https://community.example/article/76619783260443136"));
        data.add(new BoardCardData("系统服务云新特性发布汇总", "https://forum.example/article/76620611719369216"));
        data.add(new BoardCardData("示例平台 开发服务云使用指南", ""));
        data.add(new BoardCardData("示例平台 系统服务云使用指南", "https://forum.example/article/84379300303902464"));
        data.add(new BoardCardData("【灰度版本】示例平台V2.0.040发版说明(2020.11.21)", "https://community.example/article/117947307470916096"));
        return data;
    }

}
