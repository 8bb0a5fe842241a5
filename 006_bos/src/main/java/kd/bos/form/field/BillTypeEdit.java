/*
 * Runs the bill-type field of a bill form. It limits the lookup list to bill types whose
 * billformid matches the current entity, and it blocks changes unless the bill is new. A switch
 * made on the client is saved as JSON in the page cache by prompt and read back in
 * confirmCallBack. That callback either applies the value through the base editor, reopens the
 * form under the form id tied to the chosen bill type, or shows or updates a layout scheme built
 * from the main organisation and the bill type. bindData also reopens the form for a foreign bill
 * type and copies the "dataEntity" custom parameter onto header fields.
 */
package kd.bos.form.field;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.bill.BillLayoutScheme;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.BindingContext;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;
import kd.bos.util.JSONUtils;

/**
 * Base-data editor for the bill-type field that is also its own confirm-box listener, so the
 * "switchbilltype" answer comes back to confirmCallBack on this instance.
 */
@KSObject
public class BillTypeEdit extends BasedataEdit implements IConfirmCallBack {
	
	/**
	 * Only used when LayoutControlInfo.isOutLog() is on; layout traces are written at error level.
	 */
	private static final Log log = LogFactory.getLog(BillTypeEdit.class);

    public void click() {
        // The status is worked out from the model each time rather than cached, so a bill saved or
        // submitted since the last click is seen.
        BillOperationStatus status = this.getCurrentBillOperationStatus();
        if (status == BillOperationStatus.ADDNEW) {
            super.click();
        } else {
            // YesNo box with no callback listener, so whichever button is pressed, the value stays
            // as it is.
            this.getView().showConfirm(ResManager.loadKDString("非新增状态，无法修改单据类型", "BillTypeEdit_0", "bos-form-core", new Object[0]), MessageBoxOptions.YesNo);
        }
    }

    protected ListShowParameter createShowListForm(BasedataProp basedataProp) {
        // The base list parameter gets a single billformid filter, so only bill types for this
        // form's entity can be picked from the list.
        ListShowParameter para = super.createShowListForm(basedataProp);
        String billFormId = this.getView().getEntityId();
        QFilter f1 = new QFilter("billformid", "=", billFormId);
        List<QFilter> qFilters = new ArrayList();
        qFilters.add(f1);
        ListFilterParameter listFilterParameter = new ListFilterParameter(qFilters, null);
        para.setListFilterParameter(listFilterParameter);
        return para;
    }

    /**
     * Works out the bill status from the "billstatus" field and pushes it to the view as a side
     * effect. Worked mapping: a VIEW show status gives VIEW; "A" gives EDIT if loaded from the
     * database, else ADDNEW; "B" gives SUBMIT; "C" gives AUDIT. If the entity has no billstatus
     * field, ADDNEW is returned and the view is not touched. The cast to IBillView assumes this
     * editor sits on a bill view.
     */
    private BillOperationStatus getCurrentBillOperationStatus() {
        BillOperationStatus status = BillOperationStatus.ADDNEW;
        IDataEntityProperty property = this.getModel().getProperty("billstatus");
        if (property != null) {
            // The form's VIEW status takes priority over whatever billstatus holds.
            if (this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW) {
                status = BillOperationStatus.VIEW;
            } else {
                String value = (String)this.getModel().getValue("billstatus");
                if ("A".equals(value)) {
                    // A saved draft and a new draft both hold "A", so the from-database flag is
                    // what tells EDIT from ADDNEW.
                    boolean bFromDb = this.getModel().getDataEntity().getDataEntityState().getFromDatabase();
                    if (bFromDb) {
                        status = BillOperationStatus.EDIT;
                    } else {
                        status = BillOperationStatus.ADDNEW;
                    }
                } else if ("B".equals(value)) {
                    status = BillOperationStatus.SUBMIT;
                } else if ("C".equals(value)) {
                    status = BillOperationStatus.AUDIT;
                } else {
                    // Any other value leaves the view's status untouched.
                    return status;
                }
            }
            ((IBillView)this.getView()).setBillStatus(status);
        }

        return status;
    }

    protected List<QFilter> getOtherFilters() {
        // Adds the same billformid rule as the list form to the list the base class returns, so
        // typed-in lookups are limited like the list.
        List<QFilter> qFilters = super.getOtherFilters();
        String billFormId = this.getView().getEntityId();
        QFilter f1 = new QFilter("billformid", "=", billFormId);
        qFilters.add(f1);
        return qFilters;
    }

    /**
     * Entry point for a value chosen on the client. Null is ignored, a blank id refreshes the view
     * back to the model value, and an unchanged id does nothing. Only a different id starts the
     * confirm flow, and the model is not changed until it is confirmed.
     */
    public void setItemByIdFromClient(List<Object> args) {
        Object newValue = args.get(0);
        if (newValue == null) {
            return;
        }
        IDataModel model = this.getView().getModel();
        DynamicObject oldValue = (DynamicObject)model.getValue(this.getFieldKey());
        String oldId = oldValue != null ? oldValue.getPkValue().toString() : null;
        String newId = newValue.toString();
        if (StringUtils.isBlank(newId)) {
            this.getView().updateView();
        } else if (!newId.equalsIgnoreCase(oldId)) {
            this.prompt(args);
        }

    }

    private void prompt(List<Object> args) {
        // The args must outlive this request, because the confirm answer comes back in a later
        // call to confirmCallBack; the page cache carries them across.
        IPageCache pageCache = this.getView().getService(IPageCache.class);

        try {
            String billTypeClientArgs = JSONUtils.toString(args);
            pageCache.put("billTypeClientArgs", billTypeClientArgs);
        } catch (IOException e) {
            // A failure to serialize is raised as a KDException, and then no confirm box is shown.
            throw new KDException(e, BosErrorCode.jSONParsing, new Object[]{"BillTypeEdit setItemByIdFromClient args error."});
        }

        this.getView().showConfirm(ResManager.loadKDString("单据类型切换，将清除单据信息，是否确认切换？", "BillTypeEdit_1", "bos-form-core", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("switchbilltype", this));
    }

    /**
     * Handles only the "switchbilltype" answer. Yes replays the cached args; Cancel resends the
     * model's current value to the client so the dropdown drops the value that was typed in.
     */
    public void confirmCallBack(MessageBoxClosedEvent event) {
        if ("switchbilltype".equals(event.getCallBackId())) {
            if (event.getResult() == MessageBoxResult.Yes) {
                IPageCache pageCache = this.getView().getService(IPageCache.class);
                String billTypeClientArgs = pageCache.get("billTypeClientArgs");

                try {
                    // Reads back the list stored by prompt; element 0 is the new bill type id,
                    // which may come back as a String or a Long.
                    List<Object> args = (List)JSONUtils.cast(billTypeClientArgs, ArrayList.class);
                    Object pkId = args.get(0);
                    String formId;
                    // In bill-type layout mode, each bill type maps to its own form id. A matching
                    // form just takes the value; a different form is reopened in place and the
                    // value is not set here.
                    if (LayoutControlInfo.isBillTypeLayout()) {
                        formId = ORMUtil.getFormIdByBillTypeId(pkId instanceof String ? Long.parseLong((String)pkId) : (Long)pkId);
                        if (StringUtils.equals(formId, this.getView().getFormShowParameter().getFormId())) {
                            super.setItemByIdFromClient(args);
                        } else {
                            this.showLayoutForm(formId, pkId);
                        }

                        return;
                    }

                    // Otherwise, a converted layout parameter opens a new form and nothing more is
                    // done. Only when none is produced is the current layout updated before the
                    // value is applied, so the new layout is in place when the field changes.
                    if (!this.showExchangeLayout(pkId)) {
                        this.updateBillLayout(pkId);
                        super.setItemByIdFromClient(args);
                    }
                } catch (IOException e) {
                    throw new KDException(e, BosErrorCode.jSONParsing, new Object[]{"BillTypeEdit setItemByIdFromClient args error."});
                }
            } else if (event.getResult() == MessageBoxResult.Cancel) {
                Object v = this.getBindingBasedataValue(this.getModel().getValue(this.getKey()));
                // "v" is the field's client value property; sending the model value undoes the
                // client's unconfirmed choice.
                this.clientViewProxy.setFieldProperty(this.getKey(), "v", v);
            }
        }

    }

    /**
     * After normal binding, a bill with no bill type just takes the carried "dataEntity" values. A
     * bill type that belongs to another form (not a "_mob" form) reopens the form in bill-type
     * layout mode. Otherwise the carried values are applied as well.
     */
    public void bindData(BindingContext bctx) {
        super.bindData(bctx);
        DynamicObject val = (DynamicObject)this.getProperty().getValue(bctx.getDataEntity());
        if (val == null || val.getPkValue() == null) {
            Map<String, Object> dataEntity = (Map)this.getView().getFormShowParameter().getCustomParam("dataEntity");
            if (dataEntity != null) {
                this.setCarryValue(dataEntity);
            }

            return;
        }

        // The primary key is cast to Long here, so bill type keys are expected to be numeric.
        Long pk = (Long)val.getPkValue();
        String formId = ORMUtil.getFormIdByBillTypeId(pk);
        if (!formId.equals(this.getView().getFormShowParameter().getFormId()) && !this.getView().getFormShowParameter().getFormId().endsWith("_mob")) {
            if (LayoutControlInfo.isBillTypeLayout()) {
                this.showLayoutForm(formId, pk);
            }
        } else {
            Map<String, Object> dataEntity = (Map)this.getView().getFormShowParameter().getCustomParam("dataEntity");
            if (dataEntity != null) {
                this.setCarryValue(dataEntity);
            }
        }

    }

    /**
     * Copies carried values onto header fields of the entity named by the "entityId" custom
     * parameter. Only IFieldHandle properties with a non-null value in the map are set. FieldProp
     * is tested first and goes through setValue; base-data properties go through setItemValueByID
     * with row -1, meaning the header. Keys that are not header fields are ignored.
     */
    private void setCarryValue(Map<String, Object> dataEntity) {
        String entityId = (String)this.getView().getFormShowParameter().getCustomParam("entityId");
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
        DynamicProperty proterty = null;
        IDataModel model = this.getModel();
        Map<String, IDataEntityProperty> headFields = entityType.getFields();
        Iterator iterator = headFields.entrySet().iterator();

        while(iterator.hasNext()) {
            Entry<String, IDataEntityProperty> item = (Entry)iterator.next();
            proterty = (DynamicProperty)item.getValue();
            if (proterty instanceof IFieldHandle) {
                Object val = dataEntity.get(proterty.getName());
                if (val != null) {
                    if (proterty instanceof FieldProp) {
                        model.setValue(proterty.getName(), val);
                    } else if (proterty instanceof BasedataProp || (Object)proterty instanceof MulBasedataProp) {
                        model.setItemValueByID(proterty.getName(), val, -1);
                    }
                }
            }
        }

    }

    /**
     * Builds a layout scheme for the chosen bill type and tries to turn the current show parameter
     * into a layout-specific one. Returns true only if a form was shown, which tells
     * confirmCallBack to skip the in-place update.
     */
    private boolean showExchangeLayout(Object billTypePkId) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (!(formShowParameter instanceof BillShowParameter)) {
            return false;
        } else {
            BillLayoutScheme bls = this.getLayoutScheme(billTypePkId);
            BillShowParameter billShowParameter = bls.convertLayoutShowParameter((BillShowParameter)formShowParameter, false);
            if (LayoutControlInfo.isOutLog()) {
                Long tmpid = null;
                if (null != bls) {
                    BillLayoutSchemeAssignEntity blsa = bls.getLayoutScheme();
                    if (null != blsa) {
                        tmpid = bls.getLayoutScheme().getId();
                    }
                }
                log.error(String.format("layoutlog - BillTypeEdit.showExchangeLayout billShowParameter:%s, schemeid:%s, layoutnumber:%s, orgid:%s, billtype:%s", new Object[]{billShowParameter != null, tmpid, bls.getLayoutNumber(), bls.getLayoutValue().getOrgId(), bls.getLayoutValue().getBillTypeId()}));
            }

            if (billShowParameter != null) {
                Object pkId = billShowParameter.getPkId();
                // A new bill opened under the new layout must not carry the old primary key; the
                // key is cleared so the form starts as a new record.
                if (pkId != null && billShowParameter.getBillStatus() == BillOperationStatus.ADDNEW) {
                    billShowParameter.setPkId((Object)null);
                }

                this.getView().showForm(billShowParameter);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Applies the scheme's layout to the current view, but only when an assignment entity was
     * found for the org and bill type.
     */
    private void updateBillLayout(Object pkId) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (!(formShowParameter instanceof BillShowParameter)) {
            return;
        }

        BillLayoutScheme bls = this.getLayoutScheme(pkId);
        BillLayoutSchemeAssignEntity blsa = bls.getLayoutScheme();
        if (null != blsa) {
            bls.updateBillLayout(this.getView());
            if (LayoutControlInfo.isOutLog()) {
                log.error(String.format("layoutlog - BillTypeEdit.updateBillLayout  schemeid:%s, layoutnumber:%s, orgid:%s, billtype:%s", bls.getLayoutScheme().getId(), bls.getLayoutNumber(), bls.getLayoutValue().getOrgId(), bls.getLayoutValue().getBillTypeId()));
            }
        }

    }

    /**
     * Builds the layout lookup key from the main org and the bill type. Worked cases: a null org
     * gives 0; "1001" gives 1001; a blank or non-numeric id such as "x1" gives 0 instead of
     * throwing. Callers check that the show parameter is a BillShowParameter before calling this.
     */
    private BillLayoutScheme getLayoutScheme(Object billTypePkId) {
        BillShowParameter billShowParameter = (BillShowParameter)this.getView().getFormShowParameter();
        BillLayoutParameter blp = new BillLayoutParameter();
        Long newOrgValue = ((IBillModel)this.getModel()).getMainOrgId();
        long orgId = 0L;
        if (newOrgValue != null) {
            orgId = newOrgValue;
        }

        blp.setOrgId(orgId);
        long billTypeId = 0L;
        if (StringUtils.isNotBlank(billTypePkId)) {
            try {
                billTypeId = Long.parseLong(billTypePkId.toString());
            } catch (Exception e) {
                billTypeId = 0L;
            }
        }

        blp.setBillTypeId(billTypeId);
        return new BillLayoutScheme((IBillModel)this.getModel(), billShowParameter, blp);
    }

    /**
     * Reopens the current window as the form tied to the bill type. The plugin list is read before
     * setFormConfig replaces the config, so dynamic plugins of the old form are added back by
     * class name to the new one.
     */
    private void showLayoutForm(String formId, Object billTypePkId) {
        BillShowParameter billShowParameter = (BillShowParameter)this.getView().getFormShowParameter();
        List<Plugin> plugins = billShowParameter.getFormConfig().getPlugins();
        billShowParameter.setFormId(formId);
        billShowParameter.setBillTypeId(String.valueOf(billTypePkId));
        billShowParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        // The main org is passed along so the reopened form can keep the organisation already
        // picked.
        billShowParameter.setCustomParam("mainOrgId", this.getMainOrgId());
        billShowParameter.setFormConfig(FormMetadataCache.getFormConfig(formId));
        Iterator iterator = plugins.iterator();

        while(iterator.hasNext()) {
            Plugin plugin = (Plugin)iterator.next();
            if (plugin.isDynamicPlugin()) {
                billShowParameter.addCustPlugin(plugin.getClassName());
            }
        }

        this.getView().showForm(billShowParameter);
    }

    /**
     * Returns null when the entity has no main org property or the org is empty; otherwise the
     * org's key is cast to Long.
     */
    private Long getMainOrgId() {
        MainOrgProp mainOrgProperty = ((BillEntityType)this.getModel().getDataEntityType()).getMainOrgProperty();
        if (mainOrgProperty == null) {
            return null;
        } else {
            DynamicObject mainOrg = (DynamicObject)this.getModel().getValue(mainOrgProperty.getName());
            return mainOrg == null ? null : (Long)mainOrg.getPkValue();
        }
    }
}
