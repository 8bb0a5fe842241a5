/*
 * Handles changes to a bill's main organization field, whether the new value comes as an id from
 * the client, as a typed number, from a list-selection callback or from a mobile selection. Each
 * entry point first checks that the value really differs from the model's current one. On desktop
 * views it then asks for confirmation, keeping the property name and new org id in the page cache
 * for the later confirmCallBack. Mobile views apply the change at once. The change either rebuilds
 * the bill from scratch, switches to another layout, or exchanges the org in place while notifying
 * registered listeners. Rebuilding is the default, and a bill parameter can turn it off.
 */
package kd.bos.form.field;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.bill.BillLayoutScheme;
import kd.bos.bill.BillShowParameter;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.org.MainOrgExchanger;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.AfterChangeMainOrgEventArgs;
import kd.bos.form.field.events.BeforeChangeMainOrgEventArgs;
import kd.bos.form.field.events.MainOrgChangeListener;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.param.ParameterReader;
import kd.bos.script.annotations.KSObject;

/**
 * Script-visible editor for the main organization field; it is its own confirm-dialog callback, so
 * confirmCallBack sees the answers to the dialogs opened in prompt.
 */
@KSObject
public class MainOrgEdit extends OrgEdit implements IConfirmCallBack {

    /**
     * Callback ids that tell confirmCallBack which dialog was answered.
     */
    private static final String EXCHANGE_ORG_CLEAR = "exchange_org_clear";
    private static final String EXCHANGE_ORG_AUTO_SWITCH = "exchange_org_auto_switch";
    private static final String EXCHANGE_LAYOUT = "exchange_layout";
    private static final String BOS_FORM_CORE = "bos-form-core";
    
    /**
     * Used as page cache keys between prompt and confirmCallBack, and as model context variables
     * while the bill data is recreated.
     */
    private static final String NEW_ORG_VALUE = "newOrgValue";
    private static final String IS_CHANGING_MAIN_ORG = "isChangingMainOrg";
    private static final String MAIN_ORG_PRO_NAME = "mainOrgProName";

    /**
     * Listeners registered through addMainOrgChangeListener; only exchangeMainOrg notifies them,
     * in registration order.
     */
    List<MainOrgChangeListener> orgChangeListeners = new ArrayList<>(1);

    /**
     * The cast assumes the bound property is a MainOrgProp; any other property type fails with
     * ClassCastException.
     */
    public MainOrgProp getMainOrgProp() {
        return (MainOrgProp) this.getProperty();
    }

    @Override
    public void setItemByIdFromClient(List<Object> args) {

        // Only the first argument is used, and a blank value is ignored without refreshing the
        // view.
        if (args != null && !args.isEmpty()) {
            Object newValue = args.get(0);
            if (StringUtils.isBlank(newValue)) {
                return;
            }

            // Converts the raw client value to the org entity's primary key type, so that the
            // equals-based check in isChange compares like with like; a string "100" would never
            // equal a Long 100.
            newValue = this.getMainOrgProp().convertPKValueType((DynamicObjectType) this.getMainOrgProp().getComplexType(),
                    newValue);

            String mainOrgProName = this.getProperty().getName();
            Object oldValue = this.getView().getModel().getValue(mainOrgProName);
            boolean isChange = isChange(newValue, oldValue);
            if (!isChange) {
                return;
            }

            // Desktop views ask for confirmation first; mobile views skip the dialog and apply the
            // change directly.
            if (!(this.getView() instanceof IMobileView)) {
                this.prompt(String.valueOf(newValue));
            } else {
                if (this.isExchangeOrgClearBill()) {
                    this.clearBill(this.getView(), mainOrgProName, newValue.toString());
                } else {
                    this.exchangeMainOrg(this.getView(), mainOrgProName, newValue.toString());
                }
            }
        }
    }

    @Override
    public void setItemByNumber(String number) {
        this.setItemByNumber(number, -1);
    }

    @Override
    public void setItemByNumber(String number, int rowkey) {
        //判断主组织值是否修改, 若修改提示当前单据数据会被清空
        IDataModel model = this.getView().getModel();
        MainOrgProp mainOrgProperty = (MainOrgProp) model.getProperty(this.getFieldKey());
        // Clearing is refused, and updateView puts the field's old display text back on the
        // client.
        if (StringUtils.isBlank(number)) {
            this.getView().showTipNotification(mainOrgProperty.getDisplayName().toString() + ResManager.loadKDString("不允许清空。", "MainOrgEdit_0", BOS_FORM_CORE));
            this.getView().updateView(this.getFieldKey());

            return;
        }

        String numPropName = mainOrgProperty.getNumbProp().getName();
        DynamicObject base = (DynamicObject) model.getValue(this.getFieldKey());
        String oldNumber = base != null ? base.getString(numPropName) : null;
        // Compares case-insensitively against the number of the currently selected org, so "abc"
        // and "ABC" count as the same org and only refresh the field.
        boolean changed = !number.equalsIgnoreCase(oldNumber);
        if (!changed) {
            this.getView().updateView(this.getFieldKey());

            return;
        }

        // Resolves the number to an org within the property's core filter; null means no such org
        // is usable here.
        DynamicObject org = this.loadOrgFromCacheByNumber(number);

        if (org == null) {
            LocaleString displayName =mainOrgProperty.getDisplayName();
            String tipMsg = "";

            // Falls back to a generic message when the property has no display name; otherwise the
            // name is quoted inside the message, which is shown for 2000 ms.
            if (StringUtils.isBlank(displayName)) {
                tipMsg = ResManager.loadKDString("主业务组织不存在。", "MainOrgEdit_1", "bos-form-core");
            } else {
                tipMsg = MessageFormat.format(ResManager.loadKDString("{0}不存在。", "MainOrgEdit_2", "bos-form-core"), "\"" + displayName + "\"");
            }

            this.getView().showTipNotification(tipMsg, 2000);
            this.getView().updateView(this.getFieldKey());
        } else {

            // Same desktop-versus-mobile split as setItemByIdFromClient, using the found org's
            // primary key as the new value.
            if (!(this.getView() instanceof IMobileView)) {
                this.prompt(String.valueOf(org.getPkValue()));
            } else {
                if (this.isExchangeOrgClearBill()) {
                    this.clearBill(this.getView(), this.getProperty().getName(), String.valueOf(org.getPkValue()));
                } else {
                    this.exchangeMainOrg(this.getView(), this.getProperty().getName(), String.valueOf(org.getPkValue()));
                }
            }

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Reacts only to list selections; other closed-callback results are ignored.
        if (!(e.getReturnData() instanceof ListSelectedRowCollection))
            return;

        ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
        // 判断是否选中数据
        if (rows == null || rows.isEmpty()) {
            return;
        }

        // 获取用户选中的第一条数据
        Object newValue = rows.get(0).getPrimaryKeyValue();
        if (newValue == null) {
            return;
        }

        String mainOrgProName = this.getProperty().getName();
        Object oldValue = this.getView().getModel().getValue(mainOrgProName);
        boolean isChange = isChange(newValue, oldValue);
        if (!isChange) {
            return;
        }

        if (!(this.getView() instanceof IMobileView)) {
            this.prompt(String.valueOf(newValue));
        } else {
            if (this.isExchangeOrgClearBill()) {
                this.clearBill(this.getView(), mainOrgProName, newValue.toString());
            } else {
                this.exchangeMainOrg(this.getView(), mainOrgProName, newValue.toString());
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        // Any answer other than Yes falls to the else branch, which repaints the field so it shows
        // the old value again.
        if (e.getResult() == MessageBoxResult.Yes) {
            // The event source is the view that showed the dialog, and it is handed on so the
            // clear or exchange runs against that view's model.
            IFormView formView = (IFormView) e.getSource();
            IPageCache pageCache = this.getView().getService(IPageCache.class);

            // A confirmed layout change only opens the bill in its new layout and returns, so no
            // clearing or exchanging happens in this request.
            if (StringUtils.equalsIgnoreCase(e.getCallBackId(), EXCHANGE_LAYOUT)) {
                this.showExchangeLayout(pageCache.get(NEW_ORG_VALUE));

                return;
            } else {
                if (StringUtils.equalsIgnoreCase(e.getCallBackId(), EXCHANGE_ORG_CLEAR)) {
                    this.clearBill(formView, pageCache.get(MAIN_ORG_PRO_NAME), pageCache.get(NEW_ORG_VALUE));
                } else {
                    this.exchangeMainOrg(formView, pageCache.get(MAIN_ORG_PRO_NAME), pageCache.get(NEW_ORG_VALUE));
                }
                // Runs after the data change so that the layout scheme for the new org is applied
                // to the refreshed view.
                this.updateBillLayout(pageCache.get(NEW_ORG_VALUE));
            }

        } else {
            // 恢复原值
            this.getView().updateView(this.getKey());
        }
    }

    @Override
    public void endSelect(Object params) {
        // The superclass handles the selection first; the old value below is still read from the
        // model.
        super.endSelect(params);

        IDataModel model = this.getView().getModel();
        Object orgId = null;
        String id = null;

        // 判断主组织值是否修改, 若修改提示当前单据数据会被清空
        String mainOrgProName = this.getProperty().getName();
        // Captured before the model value is overwritten below, so the change check compares
        // against the pre-selection org.
        Object oldValue = this.getView().getModel().getValue(mainOrgProName);

        // A list argument carries an external org id in its first element, which getOrgbyYzjorgId
        // maps to an internal id; if no id is found, the user is told and nothing changes.
        if (params instanceof ArrayList) {
            String yzjOrgId = ((ArrayList) params).get(0).toString();
            Map<String, Object> orgMap = model.getOrgbyYzjorgId(yzjOrgId);
            orgId = orgMap.get("id");
            if (orgId == null) {
                this.getView().showTipNotification(ResManager.loadKDString("当前组织不存在！", "MainOrgEdit_4", "bos-form-core"));
                return;
            }

            // Writes the org into the model before the change check, using the lower-cased field
            // key.
            model.setValue(this.getFieldKey().toLowerCase(), orgId);
        }

        // When params is not a list, orgId stays null, so the check compares null against the old
        // value.
        boolean isChange = isChange(orgId, oldValue);
        if (!isChange) {
            return;
        }

        if (orgId != null) {
            id = orgId.toString();
            // This path has no confirm dialog: if the new org needs a different layout, the bill
            // is reopened in that layout and the method stops.
            if (this.showExchangeLayout(id)) {
                return;
            }
        }

        if (this.isExchangeOrgClearBill()) {
            this.clearBill(this.getView(), mainOrgProName, id);
        } else {
            this.exchangeMainOrg(this.getView(), mainOrgProName, id);
        }

    }

    /**
     * Duplicates, judged by equals, are skipped, so a listener is notified at most once per event.
     */
    public void addMainOrgChangeListener(MainOrgChangeListener listener) {
        if (!orgChangeListeners.contains(listener)) {
            orgChangeListeners.add(listener);
        }
    }

    /*
     * ------------------------------以下为私有方法----------------------------
     * 
     */
    private void prompt(String newOrgId) {

        // The confirm answer comes back in a later request, so the property name and new id are
        // kept in the page cache for confirmCallBack to read.
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        pageCache.put(MAIN_ORG_PRO_NAME, this.getProperty().getName());
        pageCache.put(NEW_ORG_VALUE, newOrgId);

        // The dialogs are chosen in priority order: a layout change first, then clearing the bill,
        // then the in-place exchange that drops only data the new org may not use.
        if (this.isExchangeLayout(newOrgId)) {
            this.getView().showConfirm(ResManager.loadKDString("布局切换，将清除单据信息，是否确认切换？", "MainOrgEdit_8", "bos-form-core")
                    , MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(EXCHANGE_LAYOUT, (Control) this));
        } else if (this.isExchangeOrgClearBill()) {
            this.getView().showConfirm(ResManager.loadKDString("组织切换，将清除单据信息，是否确认切换？", "MainOrgEdit_3", "bos-form-core")
                    , MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(EXCHANGE_ORG_CLEAR, (Control) this));
        } else {
            this.getView().showConfirm(ResManager.loadKDString("组织切换，将检查单据信息，清除新组织无权使用的数据，是否确认切换？", "MainOrgEdit_5", "bos-form-core")
                    , MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(EXCHANGE_ORG_AUTO_SWITCH, (Control) this));
        }
    }

    private boolean isExchangeLayout(String newOrgId) {
        // With layouts chosen by bill type, an org change never switches the layout.
        if (LayoutControlInfo.isBillTypeLayout()) {// 按照单据类型布局时，不需要动态组织切换单据类型的操作
            return false;
        }

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (!(formShowParameter instanceof BillShowParameter)) {
            return false;
        }

        // 弹框提示，换布局
        BillLayoutScheme bls = this.getLayoutScheme(newOrgId, formShowParameter);

        // 判断布局方案是否改变
        BillLayoutSchemeAssignEntity blsa = bls.getLayoutScheme();
        // No switch is needed when both scheme ids are null or both are equal; for example,
        // current 10 and new 10 gives false, while current null and new 10 gives true.
        Long originaScheme = ((BillShowParameter) formShowParameter).getLayoutSchemeId();
        if ((originaScheme == null && blsa == null) || (originaScheme != null && blsa != null && originaScheme.equals(blsa.getId()))) {
            return false;
        }

        return true;
    }

    private boolean showExchangeLayout(String newOrgId) {

        if (LayoutControlInfo.isBillTypeLayout()) {//按照单据类型布局时，不需要动态组织切换单据类型的操作
            return false;
        }

        // Only bill forms have layout schemes; any other show parameter means no layout switch.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (!(formShowParameter instanceof BillShowParameter)) {
            return false;
        }

        // 换布局
        BillLayoutScheme bls = this.getLayoutScheme(newOrgId, formShowParameter);

        String billTypeKey = ((BillEntityType) this.getModel().getDataEntityType()).getBillType();
        boolean hidden = false;
        // Without a bill type field or its control on the form, the new layout's show parameter
        // hides the bill type.
        if (StringUtils.isBlank(billTypeKey) || this.getView().getControl(billTypeKey) == null) {// 单据界面没有单据类型控件时，默认隐藏单据类型
            hidden = true;
        }
        BillShowParameter billShowParameter = bls.convertLayoutShowParameter((BillShowParameter) formShowParameter, hidden);
        // A null result means no layout show parameter was produced, so the caller goes on with
        // its normal clear or exchange.
        if (billShowParameter != null) {
            this.getView().showForm(billShowParameter);
            return true;
        }

        return false;
    }

    private void updateBillLayout(String newOrgId) {
        // Applies the new org's layout scheme to the current view in place; nothing happens when
        // layouts follow the bill type or when the new org has no assigned scheme.
        if (LayoutControlInfo.isBillTypeLayout()) {// 按照单据类型布局时，不需要动态组织切换单据类型的操作
            return;
        }

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (!(formShowParameter instanceof BillShowParameter)) {
            return;
        }

        BillLayoutScheme bls = this.getLayoutScheme(newOrgId, formShowParameter);

        BillLayoutSchemeAssignEntity blsa = bls.getLayoutScheme();
        if (blsa != null) {
            bls.updateBillLayout(this.getView());

        }
    }

    /**
     * Builds the layout lookup for an org and bill type; a blank org id becomes 0, while a
     * non-numeric one throws NumberFormatException from Long.parseLong. Callers check that the
     * show parameter is a BillShowParameter before calling.
     */
    private BillLayoutScheme getLayoutScheme(String newOrgId, FormShowParameter formShowParameter) {

        BillLayoutParameter blp = new BillLayoutParameter();
        long orgId = StringUtils.isBlank(newOrgId)? 0L :Long.parseLong(newOrgId);
        blp.setOrgId(orgId);

        // 需要预先放入单据类型id到布局参数中，业务非必填单据类型时
        String billType = ((BillShowParameter) formShowParameter).getBillTypeId();
        long billTypeId = this.getSafeBillTypeId(billType);
        blp.setBillTypeId(billTypeId);

        return new BillLayoutScheme((IBillModel) this.getModel(), (BillShowParameter)formShowParameter, blp);
    }

    /**
     * Parses a bill type id without failing: "123" gives 123, while blank or "abc" gives 0, which
     * callers treat as no bill type.
     */
    private long getSafeBillTypeId(String billType) {
        if (StringUtils.isBlank(billType)) {
            return 0;
        }

        long billTypeId = 0;
        try {
            billTypeId = Long.parseLong(billType);

        } catch (Exception e) {
            billTypeId = 0;
        }

        return billTypeId;
    }

    /**
     * Prefers the bill type id from the show parameter; when that is blank it falls back to the
     * primary key of the model's bill type field, and that primary key must be a Long for the cast
     * to succeed. 0 means none was found.
     */
    private long getLayoutBillTypeId(FormShowParameter formShowParameter) {
        long billTypeId = 0;
        String billType = ((BillShowParameter) formShowParameter).getBillTypeId();
        if (StringUtils.isNotBlank(billType)) {
            billTypeId = this.getSafeBillTypeId(billType);
        } else {

            BillEntityType dt = (BillEntityType) this.getModel().getDataEntityType();
            String billTypeKey = dt.getBillType();

            if (StringUtils.isNotBlank(billTypeKey)) {
                DynamicObject billTypeObj = (DynamicObject) this.getModel().getValue(billTypeKey);

                if (billTypeObj != null && billTypeObj.getPkValue() != null) {
                    billTypeId = (long) billTypeObj.getPkValue();
                }
            }
        }

        return billTypeId;
    }
    
    /**
     * Rebuilds the bill for the new org unless the model's context variable IGNORE_RELOADDATAMODEL
     * is TRUE or the view is not a bill form, in which case nothing changes.
     */
    private void clearBill(IFormView formView, String mainOrgProName, String newOrgValue) {
        IDataModel model = formView.getService(IDataModel.class);
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        if (!Boolean.TRUE.equals(model.getContextVariable("IGNORE_RELOADDATAMODEL")) && formShowParameter instanceof BillShowParameter) {
            ((BillShowParameter) formShowParameter).setCachePageId(null);
            if (LayoutControlInfo.isBillTypeLayout()) {
                // 1、按单据类型布局，需要根据组织和单据类型重新加载布局
                this.billTypeClearBill(formView, mainOrgProName, newOrgValue, model, formShowParameter);
            } else {
                // 2、按布局方案重新创建单据数据
                this.billLayoutClearBill(formView, mainOrgProName, newOrgValue, model, formShowParameter);
            }
        }
    }

    /**
     * Recreates the bill's data in the current form with the new org; the three context variables
     * exist only while createNewData runs between beginInit and endInit, and are removed
     * afterwards.
     */
    private void billLayoutClearBill(IFormView formView, String mainOrgProName, String newOrgValue, IDataModel model, FormShowParameter formShowParameter) {
        // 携带新组织重新创建单据数据
        model.putContextVariable(IS_CHANGING_MAIN_ORG, "true");
        model.putContextVariable(MAIN_ORG_PRO_NAME, mainOrgProName);
        model.putContextVariable(NEW_ORG_VALUE, newOrgValue);

        // Keeps the bill's current bill type for the new data by putting it into
        // DEFAULT_BILLTYPE_ID; 0 means there is no bill type to carry over.
        long billTypeId = this.getLayoutBillTypeId(formShowParameter);
        if (billTypeId != 0) {
            model.putContextVariable("DEFAULT_BILLTYPE_ID", billTypeId);
        }

        model.beginInit();
        model.createNewData();
        model.endInit();

        model.removeContextVariable(IS_CHANGING_MAIN_ORG);
        model.removeContextVariable(MAIN_ORG_PRO_NAME);
        model.removeContextVariable(NEW_ORG_VALUE);

        // Queues client actions that reset the page and restore the bill status from the show
        // parameter, then pushes the whole rebuilt model to the client.
        IClientViewProxy clientViewProxy = formView.getService(IClientViewProxy.class);
        clientViewProxy.addAction("setBillStatus", formShowParameter.getStatus().getValue());
        clientViewProxy.addAction("reset", null);

        formView.updateView();
    }

    /**
     * With layouts chosen by bill type, the form to show depends on the default bill type for the
     * new org; if that maps to the current form id, data is recreated in place, otherwise the bill
     * is reopened in the mapped form.
     */
    private void billTypeClearBill(IFormView formView, String mainOrgProName, String newOrgValue, IDataModel model, FormShowParameter formShowParameter) {
        BillShowParameter billShowParameter = (BillShowParameter) formShowParameter;
        String layoutFormId =  billShowParameter.getFormId();
        BillEntityType type = (BillEntityType) model.getDataEntityType();

        String billType = type.getBillType();
        // Without a bill type property, or when no default bill type is returned, the layout form
        // id stays the current one, so the data is rebuilt in place.
        if (billType != null) {
            BillTypeProp billTypeProp = (BillTypeProp) type.getProperty(billType);
            Long billTypeId = billTypeProp.queryDefaultBillType(type.getName());
            if (billTypeId != null) {
                layoutFormId = ORMUtil.getFormIdByBillTypeId(billTypeId);
            }
        }

        if (billShowParameter.getFormId().equals(layoutFormId)) {
            // 没变化则直接刷新视图
            model.putContextVariable(IS_CHANGING_MAIN_ORG, "true");
            model.putContextVariable(MAIN_ORG_PRO_NAME, mainOrgProName);
            model.putContextVariable(NEW_ORG_VALUE, newOrgValue);

            model.beginInit();
            model.createNewData();
            model.endInit();

            model.removeContextVariable(IS_CHANGING_MAIN_ORG);
            model.removeContextVariable(MAIN_ORG_PRO_NAME);
            model.removeContextVariable(NEW_ORG_VALUE);

            IClientViewProxy clientViewProxy = formView.getService(IClientViewProxy.class);
            clientViewProxy.addAction("setBillStatus", billShowParameter.getStatus().getValue());
            clientViewProxy.addAction("reset", null);
            formView.updateView();
        } else {
            // Opens the other form inside the current one and passes the new org id as the custom
            // parameter mainOrgId.
            billShowParameter.setFormId(layoutFormId);
            billShowParameter.setCustomParam("mainOrgId", newOrgValue);
            billShowParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
            this.getView().showForm(billShowParameter);
        }
    }
    
    /**
     * Lets listeners veto the change, then moves the model to the new org through
     * MainOrgExchanger, notifies listeners again and reports any exchange failure.
     */
    private void exchangeMainOrg(IFormView formView, String mainOrgProName, String newOrgValue) {
        BeforeChangeMainOrgEventArgs beforeEventArgs = new BeforeChangeMainOrgEventArgs();
        // Every listener receives the before event even if an earlier one cancelled; cancellation
        // is checked only after the loop.
        for (MainOrgChangeListener listener : orgChangeListeners) {
            listener.beforeChangeMainOrg(beforeEventArgs);
        }
        if (beforeEventArgs.isCancel()) {
            String msg = ResManager.loadKDString("业务插件取消了组织切换", "MainOrgEdit_6", BOS_FORM_CORE);
            if (StringUtils.isNotBlank(beforeEventArgs.getMessage())) {
                // A listener's own message replaces the default text, and the field is repainted
                // to show the old org.
                msg = beforeEventArgs.getMessage();
            }
    
            this.getView().showErrorNotification(msg);
            this.getView().updateView(this.getFieldKey());
            return;
        }
    
        MainOrgExchanger mainOrgExchanger = new MainOrgExchanger(this.getModel(), this.getMainOrgProp());
        // newOrgValue must be a numeric id; a non-numeric value throws NumberFormatException here.
        mainOrgExchanger.exchangeMainOrg(Long.parseLong(newOrgValue));
    
        AfterChangeMainOrgEventArgs afterEventArgs = new AfterChangeMainOrgEventArgs();
        for (MainOrgChangeListener listener : orgChangeListeners) {
            listener.afterChangeMainOrg(afterEventArgs);
        }
    
        // Errors are shown only when the exchange produced a result that reports failure; the view
        // is refreshed in every case that reaches this point.
        if (mainOrgExchanger.getExchangeResult() != null && !mainOrgExchanger.getExchangeResult().isSuccess()) {
            this.showExchangeResult(mainOrgExchanger.getExchangeResult());
        }
    
        this.getView().updateView();
    }

    /**
     * Two steps: an id-only query that applies the property's core filter plus a number match,
     * then a cache load of the full org objects for those ids.
     */
    private DynamicObject loadOrgFromCacheByNumber(String number) {
        MainOrgProp mainOrgProperty = this.getMainOrgProp();

        List<QFilter> qFilters = mainOrgProperty.buildCoreFilterByString(this.getModel());
        qFilters.add(new QFilter(mainOrgProperty.getNumbProp().getName(), "=", number));

        List<Object> idList = new ArrayList<>(1);

        try (DataSet ds = ORM.create().queryDataSet("MainOrgEdit.loadOrgByNumber", mainOrgProperty.getBaseEntityId(), "id",
                qFilters.toArray(new QFilter[] {}), null, -1, WithEntityEntryDistinctable.get())) {
            ds.forEach(row -> idList.add(row.get(0)));
        }

        if (idList.isEmpty()) {
            return null;
        }

        Map<Object, DynamicObject> orgs = BusinessDataReader.loadFromCache(idList.toArray(),
                mainOrgProperty.getDynamicComplexPropertyType());
        if (orgs.isEmpty()) {
            return null;
        }

        // If several orgs share the number, only the first entry of the returned map is used; null
        // comes back when the query or the cache load finds nothing.
        return orgs.entrySet().iterator().next().getValue();
    }

    /**
     * Reads the bill parameter exchangemainorg_clearbill; when there is no parameter, or the
     * parameter type lacks that property, clearing is the default.
     */
    private boolean isExchangeOrgClearBill() {
        DynamicObject billParamObj =  ParameterReader.getBillParameter(this.getModel().getDataEntityType().getName());
        if (billParamObj != null && billParamObj.getDataEntityType().getProperties().containsKey("exchangemainorg_clearbill")) {
            return billParamObj.getBoolean("exchangemainorg_clearbill");
        }
        return true;
    }

    /**
     * Both null means no change, and an old value of null with a new one present means a change.
     */
    private boolean isChange(Object newValue, Object oldValue) {

        boolean changed = false;
        if (newValue == null && oldValue == null) {
            return false;
        }

        if (oldValue == null) {
            changed = true;
        } else {
            // A loaded org object is reduced to its primary key first; the comparison uses equals,
            // so Long 5 against Long 5 is unchanged, while Long 5 against "5", or any old value
            // against a new null, counts as changed.
            if (oldValue instanceof DynamicObject) {
                oldValue = ((DynamicObject) oldValue).getPkValue();
            }
            changed = !oldValue.equals(newValue);
        }

        return changed;
    }

    private void showExchangeResult(OperationResult exchangeResult) {
        List<IOperateInfo> errorInfos = exchangeResult.getAllErrorOrValidateInfo();
        // Only errors and validation messages are shown; with none, nothing is displayed.
        if (errorInfos.isEmpty()) {
            return;
        }

        // More than one message opens the modal result form; a single message is shown inline.
        if (errorInfos.size() > 1) {
            this.showExchangeResultMulti(exchangeResult);
        } else {
            OperateErrorInfo errorInfo = (OperateErrorInfo) errorInfos.get(0);
            String msg = (errorInfo.getMessage() == null) ? "" : errorInfo.getMessage();
            // A message over 40 characters in a modally shown form goes to a message box;
            // otherwise warning and error levels give a tip lasting 5 seconds, and any other level
            // gives an error notification.
            if (msg.length() > 40 && this.getView().getFormShowParameter().getOpenStyle().getShowType() == ShowType.Modal) {
                this.getView().showMessage(ResManager.loadKDString("组织切换出错", "MainOrgEdit_7", BOS_FORM_CORE), errorInfo.getMessage(),
                        MessageTypes.Default);
            } else if (errorInfo.getLevel() == ErrorLevel.Warning || errorInfo.getLevel() == ErrorLevel.Error) {
                this.getView().showTipNotification(errorInfo.getMessage(), 5000);// 时间设置为5s
            } else {
                this.getView().showErrorNotification(errorInfo.getMessage());
            }
        }
    }

    /**
     * Opens a modal result form and serializes the whole operation result, including complex
     * properties, into the page cache under "operationresult".
     */
    private void showExchangeResultMulti(OperationResult exchangeResult) {
        List<IOperateInfo> errorInfos = exchangeResult.getAllErrorOrValidateInfo();
        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setFormId("bos_operationresult");
        parameters.setShowTitle(false);

        IPageCache pageCache = this.getView().getService(IPageCache.class);
        DataEntitySerializerOption option = new DataEntitySerializerOption();
        option.setIncludeComplexProperty(true);
        String serialResult = DataEntitySerializer.serializerToString(exchangeResult, option);
        pageCache.put("operationresult", serialResult);
        String title = ResManager.loadKDString("组织切换出错", "MainOrgEdit_7", BOS_FORM_CORE);
        parameters.setCustomParam("title", title);

        List<String> list = new ArrayList<>();
        // Passes at most the first five messages; for example, 7 errors send 5 messages with
        // hasMore true, while 3 errors send 3 with hasMore false.
        for (int i = 0, len = errorInfos.size(); i < 5 && i < len; i++) {
            list.add(errorInfos.get(i).getMessage());
        }

        parameters.setCustomParam("hasMore", errorInfos.size() > 5);
        parameters.setCustomParam("errorMsg", list);
        this.getView().showForm(parameters);
    }
}
