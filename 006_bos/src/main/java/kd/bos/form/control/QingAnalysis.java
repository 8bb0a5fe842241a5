/*
 * Embeds an analysis page in an iframe and supplies its data through a provider class named by the
 * QingDatasourcePlugin property. On bindData the control builds the entrance URL from the page id,
 * control key, form id, schema tag and service app id, and queues that URL for the client. The
 * metadata, data, filter, default template and schema tag calls each obtain a provider through
 * getQingDataProvider and delegate to it. When the property is empty, these calls return null or
 * do nothing. Navigation requests such as opening tabs, user forms, role forms or app forms go to
 * QingFormUtil along with this view, and in some cases this key.
 */
package kd.bos.form.control;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.qing.IQingDataProvider;
import kd.bos.entity.qing.QingData;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.qing.model.Template;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.qing.IQingControl;
import kd.bos.qing.util.QingFormUtil;

public class QingAnalysis extends IFrame implements IQingAnalysis, IQingControl, ICloseCallBack {

    /**
     * Fully qualified name of the provider class. When it is null or empty, every provider-backed
     * method returns null or does nothing.
     */
    private String QingDatasourcePlugin;

    @Override
    @SimplePropertyAttribute(name = "QingDatasourcePlugin")
    public String getQingDatasourcePlugin() {
        return QingDatasourcePlugin;
    }

    public void setQingDatasourcePlugin(String qingDatasourcePlugin) {
        QingDatasourcePlugin = qingDatasourcePlugin;
    }

    /**
     * The base binding runs first. The URL is built afterwards, so the provider lookup for
     * schemaAdditionalTag uses the view as it stands at bind time.
     */
    @Override
    public void bindData(BindingContext bindingContext) {
        super.bindData(bindingContext);
        this.setUrl(createSrcUrl());
    }

    /**
     * Each step passes the URL returned by the previous QingFormUtil.appendParamToUrl call back
     * into it, adding pageId, ctrKey, billFormId, schemaAdditionalTag and appId in that order.
     * schemaAdditionalTag is null when no provider class is configured.
     */
    private String createSrcUrl() {
        String sUrl = QingFormUtil.getQingURL("/qing/qingControlEntrance.do");
        sUrl = QingFormUtil.appendParamToUrl(sUrl, "pageId", view.getPageId());
        sUrl = QingFormUtil.appendParamToUrl(sUrl, "ctrKey", key);
        sUrl = QingFormUtil.appendParamToUrl(sUrl, "billFormId", getBillFormId());
        sUrl = QingFormUtil.appendParamToUrl(sUrl, "schemaAdditionalTag", getSchemaAdditionalTag(view.getPageId()));
        sUrl = QingFormUtil.appendParamToUrl(sUrl, "appId", getView().getFormShowParameter().getServiceAppId());
        return sUrl;
    }

    private String getBillFormId() {
        IFormView view = getView();
        FormShowParameter parameter = view.getFormShowParameter();
        return parameter.getFormId();
    }

    /**
     * Returns null when no provider class is configured. Otherwise the provider decides the tag
     * for the given page id.
     */
    private String getSchemaAdditionalTag(String pageId) {
        IQingDataProvider iQingDataProvider = getQingDataProvider();
        if (iQingDataProvider != null) {
            return iQingDataProvider.getSchemaAdditionalTag(pageId);
        }
        return null;
    }

    /**
     * 获取轻分析所需的元数据
     */
    @Override
    public QingMeta getQingColumns(String pageId) {
        IQingDataProvider iQingDataProvider = getQingDataProvider();
        if (iQingDataProvider != null) {
            return iQingDataProvider.getMeta(pageId);
        }
        return null;
    }

    /**
     * 获取轻分析所需的数据
     */
    @Override
    public QingData getQingData(String pageId, int startRow, int limit) {
        IQingDataProvider iQingDataProvider = getQingDataProvider();
        if (iQingDataProvider != null) {
            return iQingDataProvider.getData(pageId, startRow, limit);
        }
        return null;
    }

    /**
     * 过滤条件
     */
    @Override
    public void setFilterParameter(String parameter) {
        IQingDataProvider iQingDataProvider = getQingDataProvider();
        if (iQingDataProvider != null) {
            iQingDataProvider.setFilterParameter(parameter);
        }
    }

    @Override
    public String getFilterParameter() {
        IQingDataProvider iQingDataProvider = getQingDataProvider();
        if (iQingDataProvider != null) {
            return iQingDataProvider.getFilterParameter();
        }
        return null;
    }

    @Override
    public void refresh() {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(this.getKey(), "refresh");
    }

    /**
     * The URL is queued with preInvokeControlMethod, whereas refresh uses invokeControlMethod.
     */
    public void setUrl(String url) {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.preInvokeControlMethod(this.getKey(), "setUrl", url);
    }

    /***
     * 打开页时，如果没有模板，返回个默认的模板元数据
     */
    @Override
    public Template newTemplate(String pageId) {
        // The provider supplies the default template. With no provider configured, no template is
        // returned.
        IQingDataProvider iQingDataProvider = getQingDataProvider();
        if (iQingDataProvider != null) {
            return iQingDataProvider.getDefaultTemplate(pageId);
        }
        return null;
    }

    /**
     * Each call creates a new instance through the no-arg constructor of the named class. If that
     * instance is also an IFormPlugin, it receives this view before it is returned. Any failure is
     * wrapped in a KDException with cannotLoadBeanClass and the original exception text. This
     * covers loading the class, instantiating it, and casting it to IQingDataProvider when the
     * class does not implement that interface.
     */
    private IQingDataProvider getQingDataProvider() {
        if (!StringUtils.isEmpty(this.getQingDatasourcePlugin())) {
            try {
                Object o = Class.forName(this.getQingDatasourcePlugin()).newInstance();
                if (o instanceof IFormPlugin) {
                    IFormPlugin formPlugin = (IFormPlugin) o;
                    formPlugin.setView(this.getView());
                }
                return (IQingDataProvider) o;
            } catch (Exception e) {
                throw new KDException(e, BosErrorCode.cannotLoadBeanClass, new Object[]{e.toString()});
            }
        }
        return null;
    }

    /**
     * This method and the user, role, app and homepage methods delegate to QingFormUtil.
     * closedCallBack, setTabDirtyStatus and sendEditPublishResult have empty bodies.
     */
    @Override
    public void openTab(String tabid) {
        QingFormUtil.openQingIFramePageInTab(tabid, this.getView());
    }

    @Override
    public void linkageJump(String s) {
        QingFormUtil.linkageJump(s, this.getView());
    }

    @Override
    public void closeTab() {
        QingFormUtil.closeTab(this.getView());
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
    }

    @Override
    public void setTabDirtyStatus(String s) {
    }

    @Override
    public void sendEditPublishResult(String s) {
    }

    @Override
    public void openUserForm(String userNumber) {
        QingFormUtil.openUserForm(userNumber, getView(), getKey());
    }

    @Override
    public void openRoleForm(String roleNumber) {
        QingFormUtil.openRoleForm(roleNumber, getView(), getKey());
    }

    @Override
    public void openAppMenuForm() {
        QingFormUtil.openAppMenuForm(getKey(), this.getView());
    }

    @Override
    public void openAppChooseForm() {
        QingFormUtil.openAppChooseForm(this.getKey(), this.getView());
    }

    @Override
    public void addCardToHomepage(String s) {
        QingFormUtil.addCardToHomepage(s, getView());
    }
}
