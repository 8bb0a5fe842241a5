/*
 * Converts a bill's status field to a configured value during an operation, stamps the operator
 * and operation-date fields that the matching status item names, and saves the entities.
 * initialize reads the target field and value from the operation's "parameter" metadata.
 * beforeCallOperationTransaction captures the old status and dirty bits for a single entity,
 * writes the new status, updates system fields through a hook and then runs afterUpdateBillStatus.
 * rollbackStatus puts the captured value back and clears only the dirty and biz-changed bits the
 * conversion itself set, so a rolled-back entity does not look edited. executeOperate checks the
 * table alias and status field before saving through SaveServiceHelper.
 */
package kd.bos.service.operation;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public abstract class StatusConvertOperateService extends EntityOperateService {
    /**
     * Set only when the "value" parameter is non-blank; it gates both the status write and its
     * rollback.
     */
    private boolean isStatusConvert = false;
    protected String statusFieldKey;
    protected BillStatusProp statusProperty;
    /**
     * Filled by markOldStatusDirtyFlags and written back by rollbackStatus.
     */
    protected String oldStatusValue = "";
    /**
     * Target status value from the "value" parameter; blank means no conversion.
     */
    protected String billStatus = "";
    //0-状态；1-操作人；2-操作日期
    private boolean[] oldStatusDirtyFlags = {false, false, false};
    /**
     * Rollback writes oldStatusValue only when this is set, so an empty default is never written
     * as a status.
     */
    private boolean oldStatusCaptured = false;

    public StatusConvertOperateService() {
    }

    /**
     * The bill's own status field is the default, but a present "parameter" map replaces it with
     * its "statusProp" entry even when that entry is absent; for a non-BillEntityType the key
     * stays null and no conversion is set up.
     */
    public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntites) {
        super.initialize(entityType, operationKey, dataEntites);
        if (entityType instanceof BillEntityType) {
            this.statusFieldKey = ((BillEntityType)entityType).getBillStatus();
            Map<String, Object> parameter = (Map)this.operateMetaMap.get("parameter");
            if (parameter != null) {
                this.statusFieldKey = (String)parameter.get("statusProp");
                if (StringUtils.isNotBlank(this.statusFieldKey)) {
                    // The property is resolved only for a non-blank key, so statusProperty can
                    // stay null while statusFieldKey is set.
                    this.statusProperty = (BillStatusProp)this.billEntityType.getProperty(this.statusFieldKey);
                }

                String val = (String)parameter.get("value");
                if (StringUtils.isNotBlank(val)) {
                    this.billStatus = val;
                    this.isStatusConvert = true;
                }
            }
        }

    }

    /**
     * Order matters: the old state must be read before updateBillStatus overwrites it, and system
     * fields are updated before afterUpdateBillStatus so the hook sees their final values. Capture
     * happens only for exactly one entity, which matches the single-entity check in
     * rollbackStatus.
     */
    protected void beforeCallOperationTransaction(DynamicObject[] objs) {
        super.beforeCallOperationTransaction(objs);
        if (StringUtils.isNotBlank(this.statusFieldKey) && objs.length == 1) {
            this.markOldStatusDirtyFlags(objs[0]);
        }

        if (this.isStatusConvert) {
            this.updateBillStatus(objs);
        }

        this.updateBillSysField(objs);

        // A failure in the hook restores the old status and dirty bits, then rethrows the same
        // exception.
        try {
            this.afterUpdateBillStatus(objs);
        } catch (Exception ex) {
            this.rollbackStatus(objs);
            throw ex;
        }
    }

    /**
     * Must run before updateBillStatus, since it reads the dirty bits and the old status value
     * before they are overwritten. When billStatus has no status item, it records only the old
     * status value and its dirty bit.
     */
    private void markOldStatusDirtyFlags(DynamicObject obj){

        // The field must exist on the entity's own type as well as in the metadata, otherwise
        // nothing is captured and rollback stays a no-op.
        if (!StringUtils.isBlank(statusFieldKey) && statusProperty!= null
                && obj.getDataEntityType().getProperties().get(statusFieldKey) != null) {
            BillStatusProp.StatusItemPro statusItem = statusProperty.getStatusItem(billStatus);

            this.oldStatusValue = (String)obj.get(statusFieldKey);
            this.oldStatusCaptured = true;
            //状态属性
            DynamicProperty statusProp = this.statusProperty.findTrueProperty(obj);
            if(statusProp != null){
                // The ordinal is the property's bit position in the entity's last-dirty bit set.
                int bitIndex = statusProp.getOrdinal();
                oldStatusDirtyFlags[0] = obj.getLastDirty().get(bitIndex);
            }
            if (statusItem == null) {
                return;
            }
            //操作人属性
            String operatorKey = statusItem.getOperationerKey();
            if (StringUtils.isNotBlank(operatorKey)) {
                BasedataProp operatorProp = (BasedataProp)this.subEntityType.getProperty(operatorKey);
                int bitIndex = operatorProp.findTrueProperty(obj).getOrdinal();
                oldStatusDirtyFlags[1] = obj.getLastDirty().get(bitIndex);
            }

            String operatedDate = statusItem.getOperationDateKey();
            if (StringUtils.isNotBlank(operatedDate)) {
                DynamicProperty operateDateProp = this.subEntityType.getProperty(operatedDate);
                int bitIndex = operateDateProp.findTrueProperty(obj).getOrdinal();
                oldStatusDirtyFlags[2] = obj.getLastDirty().get(bitIndex);
            }
        }
    }

    protected void afterUpdateBillStatus(DynamicObject[] objs) {
    }

    /**
     * Status is restored before the base rollback runs.
     */
    protected void rollback(DynamicObject[] objs, Exception ex) {
        this.rollbackStatus(objs);
        super.rollback(objs, ex);
    }

    /**
     * checkOperation either returns true or throws, so the save runs whenever no exception is
     * raised.
     */
    protected void executeOperate(DynamicObject[] objs) {
        BillEntityType et = (BillEntityType)this.getBillEntityType();
        if (this.checkOperation(et)) {
            SaveServiceHelper.save(objs, this.getOption());
        }

    }

    /**
     * Fails when the bill has no header table alias, or when a conversion is configured but no
     * status field key is known.
     */
    private boolean checkOperation(BillEntityType et) {
        String tableName = et.getAlias();
        if (StringUtils.isBlank(tableName)) {
            throw new KDException(BosErrorCode.variableNotValid, new Object[]{"tableName", ResManager.loadKDString("表单未定义单据头对应的表，不能状态转换。请尝试在BOS设计器中定义表名称。", "StatusConvertOperateService_0", "bos-mservice-operation", new Object[0])});
        } else if (this.isStatusConvert && StringUtils.isBlank(this.statusFieldKey)) {
            throw new KDException(BosErrorCode.variableNotValid, new Object[]{"statusFieldName", ResManager.loadKDString("表单不存状态字段，不能进行状态转换。", "StatusConvertOperateService_1", "bos-mservice-operation", new Object[0])});
        } else {
            return true;
        }
    }

    /**
     * Writes the configured billStatus. rollbackStatus does not use this method; it restores the
     * old status directly, so a blank old status stays blank.
     */
    protected void updateBillStatus(DynamicObject[] dataEntities) {
        String newStatusValue = this.billStatus;
        // Nothing is written when the field key, its property or the target value is missing, and
        // the first entity's type alone decides whether the field exists for the whole array.
        if (!StringUtils.isBlank(this.statusFieldKey) && this.statusProperty != null && !StringUtils.isBlank(newStatusValue)) {
            if (dataEntities != null && dataEntities.length != 0) {
                if (dataEntities[0].getDataEntityType().getProperties().get(this.statusFieldKey) != null) {
                    this.setStatus(dataEntities, newStatusValue);
                    this.setOperator(dataEntities, newStatusValue);
                }

            }
        }
    }


    /**
     * Also used by rollbackStatus with the old value, so it must not touch operator or date
     * fields.
     */
    protected void setStatus(DynamicObject[] dataEntities, String newStatusValue) {
        for (DynamicObject obj : dataEntities) {
            this.statusProperty.setValue(obj, newStatusValue);
        }

    }

    /**
     * With the item's clear flag, the operator is reset and its reference id set to 0, and the
     * date is reset; otherwise the current user, loaded once from cache, and one server timestamp
     * are shared by every entity.
     */
    protected void setOperator(DynamicObject[] dataEntities, String newStatusValue) {
        BillStatusProp.StatusItemPro statusItem = this.statusProperty.getStatusItem(newStatusValue);
        if (statusItem == null) {
            return;
        }
        String operatorKey = statusItem.getOperationerKey();
        boolean isClearField = statusItem.getClearOperationKey();
        if (StringUtils.isNotBlank(operatorKey)) {
            BasedataProp operatorProp = (BasedataProp)this.subEntityType.getProperty(operatorKey);
            if (operatorProp != null) {
                if (isClearField) {
                    for (DynamicObject obj : dataEntities) {
                        operatorProp.resetDTValue(obj);
                        operatorProp.getRefIdProp().setValueFast(obj,0);
                    }
                } else {
                    // The request's user id must be numeric, or parseLong throws.
                    long userId = Long.parseLong(RequestContext.get().getUserId());
                    DynamicObject operator = BusinessDataServiceHelper.loadSingleFromCache(userId, operatorProp.getDynamicComplexPropertyType());
                    for (DynamicObject obj : dataEntities) {
                        operatorProp.setValueFast(obj, operator);
                    }
                }
            }
        }

        String operatedate = statusItem.getOperationDateKey();
        if (StringUtils.isNotBlank(operatedate)) {
            DynamicProperty operatedateProp = this.subEntityType.getProperty(operatedate);
            if (operatedateProp != null) {
                if (isClearField) {
                    for (DynamicObject obj : dataEntities) {
                        operatedateProp.resetDTValue(obj);
                    }
                } else {
                    Date date = TimeServiceHelper.now();
                    for (DynamicObject obj : dataEntities) {
                        operatedateProp.setValue(obj, date);
                    }
                }
            }
        }
    }

    /**
     * Empty hook; Submit overrides it to call updateModifier.
     */
    protected void updateBillSysField(DynamicObject[] dataEntities) {
    }

    /**
     * Scans subEntityType's properties once, stopping as soon as both a modifier and a modify-date
     * property are found. It then writes the current user and the current time. When only the date
     * property exists, only the date is written.
     */
    protected void updateModifier(DynamicObject[] dataEntities) {

        // parseBoolean is true only for "true" in any case, so an absent option keeps the update
        // on while any other value turns it off.
        boolean update = Boolean.parseBoolean(this.getOption().getVariableValue("updateModifyDate", "true"));
        if (!update) {
            return;
        }
        ModifierProp modifierProp = null;
        ModifyDateProp modifyDateProp = null;

        for (IDataEntityProperty prop : this.subEntityType.getProperties()) {
            if (prop instanceof ModifierProp) {
                modifierProp = (ModifierProp)prop;
            }

            if (prop instanceof ModifyDateProp) {
                modifyDateProp = (ModifyDateProp)prop;
            }

            if (modifierProp != null && modifyDateProp != null) {
                break;
            }
        }

        if (modifierProp != null) {
            long userId = Long.parseLong(RequestContext.get().getUserId());
            DynamicObject modifier = BusinessDataServiceHelper.loadSingleFromCache(userId, modifierProp.getDynamicComplexPropertyType());
            Date now = TimeServiceHelper.now();

            for (DynamicObject obj : dataEntities) {
                modifierProp.setValueFast(obj, modifier);
                if (modifyDateProp != null) {
                    modifyDateProp.setValueFast(obj, now);
                }
            }
        } else if (modifyDateProp != null) {
            Date now = TimeServiceHelper.now();

            for (DynamicObject obj : dataEntities) {
                modifyDateProp.setValueFast(obj, now);
            }
        }

    }

    /**
     * Only a configured conversion over exactly one entity with a captured old value is restored;
     * for arrays of other lengths the new status stays in place.
     */
    protected void rollbackStatus(DynamicObject[] objs) {
        if (this.isStatusConvert && StringUtils.isNotBlank(this.statusFieldKey)) {
            if (objs.length == 1) {
                if (this.billEntityType instanceof MainEntityType && this.oldStatusCaptured) {
                    this.setStatus(objs, this.oldStatusValue);
                    this.clearBillStatusDirtyFlag(objs);
                }
            }
        }
    }

    private void clearBillStatusDirtyFlag(DynamicObject[] dataEntities) {
        if (!StringUtils.isBlank(this.statusFieldKey) && this.statusProperty != null) {
            if (dataEntities != null && dataEntities.length != 0) {
                if (dataEntities[0].getDataEntityType().getProperties().get(this.statusFieldKey) != null) {
                    // The item is looked up from the target billStatus, not the old value, because
                    // its operator and date fields are the ones setOperator changed.
                    BillStatusProp.StatusItemPro statusItem = this.statusProperty.getStatusItem(this.billStatus);

                    for (DynamicObject obj : dataEntities) {
                        // Bits that were already dirty before the conversion are kept; only bits
                        // the conversion set are cleared.
                        if(!oldStatusDirtyFlags[0]) {
                            this.clearDirtyFlag(obj, this.statusProperty.findTrueProperty(obj));
                        }
                        if (statusItem != null) {
                            String operatorKey = statusItem.getOperationerKey();
                            if (StringUtils.isNotBlank(operatorKey)&& !oldStatusDirtyFlags[1]) {
                                BasedataProp operatorProp = (BasedataProp)this.subEntityType.getProperty(operatorKey);
                                this.clearDirtyFlag(obj, operatorProp.findTrueProperty(obj));
                                // The reference-id property is cleared too, since setOperator can
                                // write it directly when clearing.
                                this.clearDirtyFlag(obj, operatorProp.getRefIdProp());
                            }

                            String operatedDate = statusItem.getOperationDateKey();
                            if (StringUtils.isNotBlank(operatedDate) && !oldStatusDirtyFlags[2]) {
                                DynamicProperty operateDateProp = this.subEntityType.getProperty(operatedDate);
                                this.clearDirtyFlag(obj, operateDateProp.findTrueProperty(obj));
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Clears the bit in both the last-dirty set and the biz-changed state; a null entity or
     * property is ignored.
     */
    private void clearDirtyFlag(DynamicObject obj, IDataEntityProperty property) {
        if (obj != null && property != null) {
            int bitIndex = property.getOrdinal();
            obj.getLastDirty().clear(bitIndex);
            obj.getDataEntityState().setBizChanged(bitIndex, false);
        }
    }
}
