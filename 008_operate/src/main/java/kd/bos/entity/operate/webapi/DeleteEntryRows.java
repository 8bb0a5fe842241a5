/*
 * Handles a web API request that removes chosen rows from one entry of an existing bill and then
 * saves the bill. It checks that the request's bill id exists and loads that bill into the view's
 * model, passing a check that reports failure for bills in status B and, outside two allowed
 * cases, status C. It then reads the row ids listed under the requested entry key and converts
 * them to primary-key values. Every id must match a loaded row, or nothing is deleted. The matched
 * rows are removed, the form's save operation runs on the whole bill, and the save result is
 * wrapped as the API result.
 */
package kd.bos.entity.operate.webapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.validate.BillStatus;
import kd.bos.form.FormMetadataCache;
import kd.bos.service.webapi.query.g.convert.FilterValueConvertHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 删除分录行
 *
 */
public class DeleteEntryRows extends OperationApi {

    /**
     * Resource project passed to ResManager when loading the localized "not allowed to modify"
     * message.
     */
    private static final String BOS_ENTITY_BUSINESS = "bos-entity-business";


    @Override
    public ApiResult execute() {

        Map<String, Object> sourceData = getSourceData();
        IDataModel model = getView().getModel();

        // The raw request value is kept, so the master-id comparison further down compares against
        // this object as sent, not a converted key.
        Object pkId = sourceData.get("id");
        // Fails before loading, so a missing bill gives a plain "does not exist" message instead
        // of an empty model.
        if (!QueryServiceHelper.exists(model.getDataEntityType().getName(), pkId)) {
            return ApiResult.fail(String.format("data id:%s does not exist", pkId));
        }

        // The bill is loaded between beginInit and endInit, and the lambda is the check handed to
        // load.
        model.beginInit();
        ((IBillModel) model).load(sourceData.get("id"), () -> {
            OperationResult result = new OperationResult();

            BillEntityType billType = (BillEntityType) model.getDataEntityType();
            String billStatusKey = billType.getBillStatus();
            // The status check applies only when the bill type names a status field and that field
            // is stored, meaning not marked db-ignore.
            if (StringUtils.isNotBlank(billStatusKey) && !billType.getProperty(billStatusKey).isDbIgnore()) {
                Object status = model.getValue(billStatusKey);
                // Status B is always refused, with the caption of B taken from the status field's
                // combo items.
                if (BillStatus.B.name().equals(status)) {
                    result.setSuccess(false);
                    result.setMessage(
                            String.format(ResManager.loadKDString("%s状态下的单据不允许修改", "Save_6", BOS_ENTITY_BUSINESS), getStatusCaption(billType, billStatusKey, BillStatus.B)));
                    return result;
                } else if (BillStatus.C.name().equals(status)) {
                    // Status C is allowed when the status field's own default value is C.
                    boolean isDefaultAudit = BillStatus.C.name().equals(((FieldProp) billType.getProperty(billStatusKey)).getDefValue());
                    boolean allowOverrideAudit = isDefaultAudit;
                    // For a basedata type, C is also allowed when the type has both createorg and
                    // ctrlstrategy properties and the record's master id equals the request id;
                    // equals needs both values to be of the same Java type.
                    if (!isDefaultAudit && (billType instanceof BasedataEntityType)) {
                        String masterIdProp = ((BasedataEntityType) billType).getMasteridPropName();
                        if (StringUtils.isNotBlank(masterIdProp)) {
                            Object masterId = model.getValue(masterIdProp);
                            if (isHashCtrlStrategy(billType) && pkId.equals(masterId)) {
                                allowOverrideAudit = true;
                            }
                        }
                    }
                    if (!allowOverrideAudit) {
                        result.setSuccess(false);
                        result.setMessage(
                                String.format(ResManager.loadKDString("%s状态下的单据不允许修改", "Save_6", BOS_ENTITY_BUSINESS), getStatusCaption(billType, billStatusKey, BillStatus.C)));
                        return result;
                    }
                }
            }
            // Any status other than B or refused C returns the new result without changing it.
            return result;
        });
        model.endInit();

        String entryName = (String) requestData.get("entryName");

        // Each element is expected to be a map for one row, and this method reads only its "id".
        List<Object> sourceEntryIds = (List<Object>) sourceData.get(entryName);
        if (sourceEntryIds == null) {
            return ApiResult.fail(String.format("input:data is not found entryKey:%s", entryName));
        }
        Map<Object, Boolean> entryIds = new HashMap<>();
        for (Object item : sourceEntryIds) {
            Map<String, Object> sourceRow = (Map<String, Object>) item;
            // remove takes the id out of the request row itself, so the shared source data is
            // changed. Rows without an id are skipped.
            Object entryId = sourceRow.remove("id");
            if (entryId != null) {
                BillEntityType billType = (BillEntityType) model.getDataEntityType();
                //按主键类型转换分录id
                Object convertResult = FilterValueConvertHelper.getConvertResult((DynamicProperty) billType.getPrimaryKey(), entryId);
                // FALSE means "not yet found". Repeated ids collapse into one key.
                entryIds.put(convertResult, Boolean.FALSE);
            }
        }

        if (!model.getDataEntityType().getAllEntities().containsKey(entryName)) {
            return ApiResult.fail(String.format("formId:%s is not found entryKey:%s", formId, entryName));
        }

        List<Integer> deleteRows = new ArrayList<>();
        // Row indexes are collected in ascending order while the entry is still complete, and
        // every row is deleted in one call afterwards.
        for (int i = 0; i < model.getEntryEntity(entryName).size(); i++) {
            DynamicObject row = model.getEntryRowEntity(entryName, i);

            Object pkValue = row.getPkValue();
            if (entryIds.containsKey(pkValue)) {
                entryIds.put(pkValue, Boolean.TRUE);
                deleteRows.add(i);
            }
        }

        // Any id still FALSE matched no loaded row. For example, a request for ids 1 and 2 when
        // only row 1 exists fails with id 2, and no row is deleted.
        for (Map.Entry<Object, Boolean> checkMatched : entryIds.entrySet()) {
            if (checkMatched.getValue() == false) {
                return ApiResult.fail(String.format("entry:%s id:%s does not exist", entryName, checkMatched.getKey()));
            }
        }

        model.deleteEntryRows(entryName, deleteRows.stream().mapToInt(Integer::valueOf).toArray());

        DynamicObject billObj = model.getDataEntity(true);

        // Each of the three option variables is set to the string "true" and passed with the save.
        OperateOption option = OperateOption.create();
        option.setVariableValue("autogeneratebillno", String.valueOf(true));
        option.setVariableValue("ignorewarn", String.valueOf(true));
        option.setVariableValue("ignoreinteraction", String.valueOf(true));

        // The save operation is found through the view's form id, then that form's entity type id,
        // then that type's operation set.
        Operations ops = getFormOperations(getView().getFormShowParameter().getFormId());
        OperationResult saveResult = OperationServiceHelper.executeOperate(ops.getSave(), model.getDataEntityType().getName(), new DynamicObject[] {billObj}, option);

        return buildApiResult(saveResult);
    }

    /**
     * Returns the display name of the combo item whose value equals the enum name, such as "B". If
     * no item matches, it falls back to the enum's own value.
     */
    private Object getStatusCaption(BillEntityType dt, String billStatusKey, BillStatus status) {
        BillStatusProp statusProp = (BillStatusProp) dt.getProperty(billStatusKey);
        for (ValueMapItem item : statusProp.getComboItems()) {
            if (status.name().equals(item.getValue())) {
                return item.getName();
            }
        }
        return status.getValue();
    }

    private boolean isHashCtrlStrategy(BillEntityType dt) {

        // True only when the type declares both a createorg and a ctrlstrategy property; their
        // values are not read.
        return dt.getProperty("createorg") != null && dt.getProperty("ctrlstrategy") != null;
    }

    private Operations getFormOperations(String formId) {
        String entityTypeId = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
        return EntityMetadataCache.getDataEntityOperations(entityTypeId);
    }

    /**
     * A successful save is wrapped as success. Otherwise the result is a failure, and it carries
     * the save result as data only when one exists.
     */
    private ApiResult buildApiResult(OperationResult saveResult) {
        if (saveResult != null && saveResult.isSuccess()) {
            return ApiResult.success(saveResult);
        }
        ApiResult apiResult = new ApiResult();
        apiResult.setSuccess(false);
        if (saveResult != null) {
            apiResult.setData(saveResult);
        }
        return apiResult;
    }

    private Map<String, Object> getSourceData() {
        // The request's "data" map holds the bill "id" and, under the entry key, the list of rows
        // to delete.
        return (Map<String, Object>) requestData.get("data");
    }
}
