/*
 * Form plugin for an SVN login dialog that listens for clicks on btnok and btncancel. On btnok it
 * checks that username and password are filled in, showing a tip and stopping if either is blank.
 * It then encrypts the password and reads the bizappid and capName parameters passed to the form.
 */
package kd.bos.health.svn;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.EncryptUtils;

public class HealthExaminationSVNLoginPlugin extends AbstractFormPlugin {

    public static final String verSion = "0.1";

    /**
     * 注册界面要监控的事件
     *
     * @param e 事件
     */
    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("btnok", "btncancel");
    }

    /**
     * 新建数据后触发，读取传入的bizappid参数
     */
    public void afterCreateNewData(EventObject e) {
        String bizAppId = (String) this.getView().getFormShowParameter().getCustomParam("bizappid");
    }

    /**
     * 实现监听事件的方法
     *
     * @param evt 事件
     */
    @Override
    public void click(EventObject evt) {
        // Lower-casing the key lets btnok match whatever the case of the control key; btncancel
        // has no branch here.
        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        if ("btnok".equals(key)) {
            login();
        }
    }

    private void login() {
        IDataModel model = this.getModel();
        String username = (String) model.getValue("username");
        String password = (String) model.getValue("password");
        String annotation = (String) model.getValue("annotation");
        // This is an unboxing cast, so a null issave value would throw NullPointerException.
        boolean isSave = (boolean) model.getValue("issave");

        if (StringUtils.isBlank(username)) {
            this.getView().showTipNotification("用户名不能为空");
            return;
        }
        if (StringUtils.isBlank(password)) {
            this.getView().showTipNotification("用户密码不能为空");
            return;
        }
        // Reached only after both blank checks pass, so an empty password is never encrypted.
        password = EncryptUtils.encrypt(password);

        String bizAppId = (String) getView().getFormShowParameter().getCustomParam("bizappid");
        String capName = (String) getView().getFormShowParameter().getCustomParam("capName");
    }
}
