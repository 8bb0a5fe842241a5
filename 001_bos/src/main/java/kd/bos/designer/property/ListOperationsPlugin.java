/*
 * Form plugin for a list-operations dialog. initialize registers click listeners for btn_ok,
 * btn_add and btn_del and reads the tv_operate tree control.
 */
package kd.bos.designer.property;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.TreeView;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 列表操作
 *
 */
public class ListOperationsPlugin extends AbstractFormPlugin {
    private Map<String, Object> listObjects = new HashMap<>();

    @Override
    public void initialize() {
        // 给按钮注册事件监听
        this.addClickListeners(new String[]{"btn_ok", "btn_add", "btn_del"});
        // 获取TreeView实例
        TreeView tv_operate = this.getView().getControl("tv_operate");
    }

}
