/*
 * Opens one of two API service forms from a guide page, depending on which of three image controls
 * (ai, operation or custom) the user clicks, and fills three large text fields with localized
 * descriptions when new data is created. registerListener must run first so that click receives
 * events from those three keys. Any non-blank appId custom parameter that the guide was opened
 * with is passed on to the form it opens. The operation and custom choices open
 * open_apiservice_new in a new main tab through the parent view and then close the guide. The ai
 * choice opens open_apiservice as a modal over the guide, which stays open.
 */
package kd.bos.form.plugin.open;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class APIServiceGuidePlugin extends AbstractFormPlugin implements ICloseCallBack {

    private static final String API_SERVICE_CLOSE = "apiServiceClose";
    private static final String KEY_API_SERVICE_TYPE = "apiservicetype";
    private static final String FORM_OPEN_API_SERVICE = "open_apiservice";
    private static final String FORM_OPEN_API_SERVICE_NEW = "open_apiservice_new";
    private static final String KEY_API_AI = "ai";
    private static final String KEY_API_OPERATION = "operation";
    private static final String EKY_API_CUSTOM = "custom";
    private static final String APPID = "appId";
    private static final String APITYPE = "apiType";
    private static final String FORMID = "formId";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[] { KEY_API_AI, KEY_API_OPERATION, EKY_API_CUSTOM });
    }

    @Override
    public void click(EventObject evt) {
        // The event source is cast to Control and its key is compared case-insensitively against
        // the three registered keys.
        Control image = (Control)evt.getSource();
        String appId = (String)this.getView().getFormShowParameter().getCustomParam(APPID);
        // The map only holds the apiType and formId picked for the clicked key, plus appId when it
        // is present; it is read back right after the branch below.
        Map<String, String> params = new HashMap<>(2);
        if (StringUtils.isNotBlank(appId)) {
            params.put(APPID, appId);
        }
        // Key to type mapping: custom gives "2", operation gives "0", ai gives "1"; any other key
        // returns without opening anything.
        if (EKY_API_CUSTOM.equalsIgnoreCase(image.getKey())) {
            params.put(APITYPE, "2");
            params.put(FORMID, FORM_OPEN_API_SERVICE_NEW);
        } else if (KEY_API_OPERATION.equalsIgnoreCase(image.getKey())) {
            params.put(APITYPE, "0");
            params.put(FORMID, FORM_OPEN_API_SERVICE_NEW);
        } else if (KEY_API_AI.equalsIgnoreCase(image.getKey())) {
            params.put(APITYPE, "1");
            params.put(FORMID, FORM_OPEN_API_SERVICE);
        } else {
            return;
        }
        String formId = params.get(FORMID);
        String apiType = params.get(APITYPE);
        BaseShowParameter showParameter = new BaseShowParameter();
        if (StringUtils.isNotBlank(appId)) {
            showParameter.setCustomParam(APPID, appId);
        }
        showParameter.setFormId(formId);
        // New main tab is the default, and the apiType "1" branch below overwrites it with Modal.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam(KEY_API_SERVICE_TYPE, apiType);
        // Example: clicking "ai" yields apiType "1", so this view shows the form modally and the
        // guide remains; clicking "custom" yields "2", so the parent view shows it and the guide
        // closes afterwards.
        if ("1".equals(apiType)) {
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            getView().showForm(showParameter);
            getView().sendFormAction(getView());
        } else {
            // The parent view issues showForm and receives sendFormAction because this guide view
            // is closed right after.
            getView().getParentView().showForm(showParameter);
            getView().sendFormAction(getView().getParentView());
            getView().close();
        }
    }

    @Deprecated
    private Boolean openAddForm(Control image, String appId) {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        if (StringUtils.isNotBlank(appId)) {
            baseShowParameter.setCustomParam(APPID, appId);
        }
        baseShowParameter.setFormId(FORM_OPEN_API_SERVICE);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (KEY_API_OPERATION.equalsIgnoreCase(image.getKey())) {
            baseShowParameter.setCustomParam(KEY_API_SERVICE_TYPE, "0");
        } else if (KEY_API_AI.equalsIgnoreCase(image.getKey())) {
            baseShowParameter.setCustomParam(KEY_API_SERVICE_TYPE, "1");
        }
        // The close callback tags the modal with API_SERVICE_CLOSE so that closedCallBack closes
        // the guide when that form closes.
        CloseCallBack callBack = new CloseCallBack(this, API_SERVICE_CLOSE);
        baseShowParameter.setCloseCallBack(callBack);
        getView().showForm(baseShowParameter);
        return true;
    }

    @Override
    @Deprecated
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Callbacks with any other action id are ignored and leave the guide open.
        if (API_SERVICE_CLOSE.equals(actionId)) {
            getView().close();
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The three texts come from the bos-form-business resource project under keys
        // APIServiceGuidePlugin_0 to _2, so each shows in the current language.
        getModel().setValue("largetextfield", ResManager
            .loadKDString("操作服务是将业务对象（单据、基础资料）的操作（保存，提交，查询等）一键发布成为OpenAPI，系统自动生成服务接口及服务契约。", "APIServiceGuidePlugin_0",
                BOS_FORM_BUSINESS, new Object[0]));
        getModel().setValue("largetextfield2", ResManager
            .loadKDString("自定义服务可以将任何功能开发出来，这类服务不依附任何业务对象，出入参数可以完全自定义。", "APIServiceGuidePlugin_1",
                BOS_FORM_BUSINESS, new Object[0]));
        getModel().setValue("largetextfield1",
            ResManager.loadKDString("AI服务是对接云启AI平台的一种特殊服务，可以将AI平台的命令与插件适配，并执行对应插件逻辑。",
                "APIServiceGuidePlugin_2", BOS_FORM_BUSINESS, new Object[0]));
    }

}
