/*
 * Runs an entity operation from a bill form or list view. It prepares the operation option, checks
 * rights, locks and batch splitting, sends the selected or current primary keys to the operation
 * service, then reloads changed fields, redraws the view and reports the result. initialize reads
 * the refresh-field list and success message from the operation metadata. getOperationFields and
 * getOperationEntityFields build the field keys once and cache them; syncDataFromDB reloads those
 * keys and updateOperationFields redraws them. callEntityOperate returns a stored batch result,
 * calls the remote helper with list selections, or invokes the service locally, and it may open a
 * workflow assignee form whose state it keeps in the page cache. The remaining helpers handle
 * mutex and intent locks, the message shown after the operation, and attachment options read from
 * the page cache.
 */
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.GroupFieldsUniqueValidateResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.entity.wf.WfAssignNextPersonCloseCallBack;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FieldTip;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoCheckDataPermissionArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.form.operate.EntityOperate;
import kd.bos.form.operate.ICombinOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.operate.interaction.InteractionHandler;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.list.IListView;
import kd.bos.service.ServiceFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.workflow.api.IWorkflowService;

/**
 * Protected steps such as invokeBillOperation, getBatchSize, needSplitBatch and
 * invokeNextOperation are the points a subclass can override to change one stage of the flow.
 */
public class DefaultEntityOperate extends EntityOperate {

	/**
	 * Resource project name passed to every ResManager.loadKDString call in this class.
	 */
	protected static final String BOS_ENTITY_BUSINESS = "bos-entity-business";
	/**
	 * Null until initialize reads it. When it is null or blank, showSuccessMessage builds a
	 * generic success text from the operation name instead.
	 */
	private LocaleString successMsg;// 成功提示语
	/**
	 * Filled by initialize from the 'refreshFields' metadata list. Each map's 'id' entry is taken
	 * as a control key.
	 */
	private List<Map<String, Object>> refreshFields = new ArrayList<>();// 刷新字段
	/**
	 * 本次操作需要刷新的字段集合，包含成功后置动作的影响。
	 */
	private Set<String> opFields = null;
	/**
	 * 本次操作需要刷新的字段集合，按实体类型分类。key为实体类型，value为字段集合。包含成功后置动作的影响。
	 */
	private Map<IDataEntityType, Set<String>> opEntityFields = null;

	/**
	 * Cached result of isAllUserApp: null until it is first computed from the form's app id, then
	 * held for the life of this instance.
	 */
	private Boolean allUserApp = null;

	@Override
	public void initialize(Map<String, Object> opMeta) {
		// The base class reads its own metadata first; this override only adds the refresh fields
		// and the success message.
		super.initialize(opMeta);

		Object object = opMeta.get("refreshFields");
		if (object != null) {
			// Only the outer List type is checked at runtime. An element that is not a map would
			// fail later, when getOperationFields reads it as one.
			List<Map<String, Object>> fields = (List<Map<String, Object>>) object;
			// Appends to the list created with the field, so getRefreshFields never returns null,
			// even when the metadata has no 'refreshFields' entry.
			refreshFields.addAll(fields);
		}
		successMsg = LocaleFromOpMeta(opMeta, "successMsg");
	}

	public LocaleString getSuccessMsg() {
		return successMsg;
	}

	/**
	 * 获取刷新字段
	 * 
	 * @return {id:'fieldname'}
	 */
	public List<Map<String, Object>> getRefreshFields() {
		// Returns the live list, not a copy. Changes made after getOperationFields has first run
		// are not seen by it, because its result is cached.
		return refreshFields;
	}

	/**
	 * 需要执行完操作后刷新的字段集合
	 * 
	 * @return 字段集合
	 */
	protected Set<String> getOperationFields() {
		// Computed once per operate instance. Later changes to refreshFields or to the status
		// parameters are not reflected after the first call.
		if (opFields != null) {
			return opFields;
		}
		opFields = new HashSet<>();
		for (Map<String, Object> field : refreshFields) {
			// Keys with no control on the current view are dropped, so a view that lacks a field
			// reloads nothing for it.
			if (getView().getControl((String) field.get("id")) != null) {
				opFields.add((String) field.get("id"));
			}
		}

		// 增加状态字段、修改人、修改日期
		String statusPropName = (String) getParameter().get("statusProp");
		String statusValue = (String) getParameter().get("value");
		if (StringUtils.isNotBlank(statusPropName)) {
			opFields.add(statusPropName);

			IDataEntityProperty prop = getView().getModel().getDataEntityType().findProperty(statusPropName);
			// The status key itself is added for any property type. The operator and date keys are
			// added only for a BillStatusProp that has an item matching the value, and only when
			// those keys are not blank.
			if (prop instanceof BillStatusProp) {
				BillStatusProp statusProp = (BillStatusProp) prop;
				if (StringUtils.isNotBlank(statusValue)) {
					BillStatusProp.StatusItemPro statusItem = statusProp.getStatusItem(statusValue);
					if (statusItem != null) {
						if (StringUtils.isNotBlank(statusItem.getOperationerKey())) {
							opFields.add(statusItem.getOperationerKey());
						}
						if (StringUtils.isNotBlank(statusItem.getOperationDateKey())) {
							opFields.add(statusItem.getOperationDateKey());
						}
					}
				}
			}
		}

		// The guard means the joined key list is built only when log writing is on.
		if (getOperateLog().isWriteLog()) {
			getOperateLog().info(String.format("getOperationFields: %s", StringUtils.join(opFields.toArray(), ",")));
		}

		return opFields;
	}

	/**
	 * 按实体类型获取操作需要回写的字段
	 * 
	 * @return 实体类型涉及字段集合
	 */
	protected Map<IDataEntityType, Set<String>> getOperationEntityFields() {
		// Also cached, and built on top of the cached getOperationFields result.
		if (opEntityFields != null) {
			return opEntityFields;
		}

		opEntityFields = new HashMap<>();
		Set<String> refreshFldKeys = getOperationFields();
		// When no fields need refreshing, an empty map is returned and kept as the cached value.
		if (refreshFldKeys.isEmpty()) {
			return opEntityFields;
		}

		MainEntityType mainType = getView().getModel().getDataEntityType();
		for (String key : refreshFldKeys) {
			// A key the main type cannot resolve falls back to the property of a FieldEdit control
			// with that key. Keys resolved neither way are skipped.
			IDataEntityProperty property = mainType.findProperty(key);
			if (property == null) {
				Control control = getView().getControl(key);
				if (!(control instanceof FieldEdit)) {
					continue;
				}
				property = ((FieldEdit) control).getProperty();
				if (property == null) {
					continue;
				}
			}

			// Keys are grouped by the property's parent type. A header field lands under the main
			// type and an entry field under its entry type, and updateOperationFields branches on
			// these map keys.
			if (!opEntityFields.containsKey(property.getParent())) {
				opEntityFields.put(property.getParent(), new HashSet<String>());
			}
			opEntityFields.get(property.getParent()).add(key);
		}
		return opEntityFields;
	}

	/**
	 * 获取操作选择的单据id
	 *
	 * @return id集合
	 */
	protected Set<Object> getOperateIds() {
		// Returns a fresh mutable set. callBillOperationService adds the model's primary key to it
		// when it is empty.
		Set<Object> ids = new HashSet<>();
		ListSelectedRowCollection listSelectedRowCollection = getListSelectedData();
		// Having no list selection, as on a bill form, yields an empty set rather than null.
		if (listSelectedRowCollection == null || listSelectedRowCollection.isEmpty()) {
			return ids;
		}

		for (ListSelectedRow listSelectedRowValue : listSelectedRowCollection) {
			// Duplicate primary keys collapse into one id, so the set can be smaller than the
			// selection it came from.
			ids.add(listSelectedRowValue.getPrimaryKeyValue());
		}
		return ids;
	}

	@Deprecated
	protected boolean isNeedCheckChanged() {
		// Always false here; subclasses may override it.
		return false;
	}

	/**
	 * 是否是全员应用
	 */
	protected Boolean isAllUserApp() {

		// Resolved once. A blank app id and an app missing from AppMetadataCache both give false.
		if (allUserApp == null) {
			String appId = getView().getFormShowParameter().getAppId();
			if (StringUtils.isBlank(appId)) {
				allUserApp = false;
			} else {
				AppInfo app = AppMetadataCache.getAppInfo(appId);
				if (app != null) {
					allUserApp = app.isAllUserApp();
				} else {
					allUserApp = Boolean.FALSE;
				}
			}
		}

		return allUserApp;
	}

	@Override
	protected boolean beforeInvokeOperation(OperationResult result) {
		// A veto from the base checks stops the operation before the app number, mutex or batch
		// steps run.
		if (!super.beforeInvokeOperation(result)) {
			getOperateLog().info(
					"DefaultEntityOperate.beforeInvokeOperation：super.beforeInvokeOperation return false");
			return Boolean.FALSE;
		}

		// 传递应用编码
		getOption().setVariableValue("appnumber", this.getView().getFormShowParameter().getAppId());

		// A page takes the bill's lock for an operation of the network control and keeps it; the
		// operation service then takes it again as the page's.
		if (!(getView() instanceof IListView)
				&& StringUtils.isNotBlank(MutexHelper.getMutexGroupId(getEntityId(), getOperateKey()))) {
			// Only non-list views whose entity and operation have a mutex group request the mutex.
			// A failed request has already shown its error notification, so returning false simply
			// aborts the operation.
			if (!requestMutex(getOperateKey())) {
				return Boolean.FALSE;
			}
			// requestMutex read 'isStrict' before this line. The page's own request therefore used
			// the caller's value (strict by default), and only later readers of the option see
			// false.
			getOption().setVariableValue("isStrict", String.valueOf(false));
		}

		// 批量
		boolean batchFinish = isBatchFinish();
		if (!batchFinish) {
			if (this.needSplitBatch()) {
				getOperateLog().info("DefaultEntityOperate.beforeInvokeOperation: needSplitBatch");
				// The batch form takes over execution, and returning false stops this direct
				// invocation.
				OpBatchExecutePlugin.showOpBatchForm(this);
				return Boolean.FALSE;
			}
		}

		getOperateLog().info("DefaultEntityOperate.beforeInvokeOperation：return true");
		return true;
	}

	@Override
	protected int checkRightInListForm(MainEntityType mainEntityType, OperationResult result) {

		// Operations that need no selected rows fall back to the base list check.
		if (!needSelectData()) {
			getOperateLog().info("DefaultEntityOperate.checkRightInListForm: needSelectData");
			return super.checkRightInListForm(mainEntityType, result);
		}

		// Checks the permission item first. A failed permission check or data-rule check each
		// returns 0 at once; the pass path returns 1.
		doPermission(result, getPermissionItemId(), 0L);
		if (!result.isSuccess()) {
			getOperateLog().info("DefaultEntityOperate.checkRightInListForm: no right, return");
			return 0;
		}
		doDataRuleCheckInList(result);
		if (!result.isSuccess()) {
			getOperateLog().info("DefaultEntityOperate.checkRightInListForm: no right, return");
			return 0;
		}

		// 数据权限已通过，移除权限标记
		getOption().removeVariable("ishasright");

		// Passes the business app id of the form to the service-side checks.
		getOption().setVariableValue("currbizappid",
				ShowFormHelper.getBizAppId(getView().getFormShowParameter()));

		getOperateLog().info(
				"DefaultEntityOperate.checkRightInListForm: need check data right in operation mservice, pass");
		return 1;
	}

	private void doDataRuleCheckInList(OperationResult result) {
		// Skipped when the old data-rule mode is on or nothing is selected. getListSelectedData
		// must not be null here, because isEmpty is called on it directly.
		if (hasEnableOldDataRule() || getListSelectedData().isEmpty()) {
			return;
		}

		FormViewPluginProxy formViewPluginProxy = getView()
				.getService(FormViewPluginProxy.class);
		BeforeDoCheckDataPermissionArgs checkArgs = new BeforeDoCheckDataPermissionArgs(this);
		checkArgs.setListSelectedData(getListSelectedData());
		// Plugins may cancel with a message, ask to skip the data permission check, or both. Both
		// flags are read after the event fires.
		formViewPluginProxy.fireBeforeCheckDataPermission(checkArgs);
		if (checkArgs.isCancel()) {
			// A cancel becomes an error-level validation entry under the 'permission' key, and the
			// result is marked failed, so checkRightInListForm returns 0.
			ValidateResult validateResult = new ValidateResult();
			ValidationErrorInfo info = new ValidationErrorInfo("", "", 0, 0, "001", "",
					checkArgs.getCancelMessage(), ErrorLevel.Error);
			validateResult.addErrorInfo(info);
			result.setSuccess(false);
			result.getValidateResult().addValidateError("permission", validateResult);
		}
		if (checkArgs.isSkipCheckDataPermission()) {
			// Writes the skip flag straight into the option's variable map for the service.
			getOption().getVariables().put("skipCheckDataPermission", "true");
		}
	}

	private static boolean hasEnableOldDataRule() {
		// Reads the configuration row with id 1 of the cached 'perm_olddataruleenable' entity.
		DynamicObjectType type = (DynamicObjectType) EntityMetadataCache
				.getDataEntityType("perm_olddataruleenable");
		Map<Object, DynamicObject> rets = BusinessDataReader.loadFromCache(new Object[] {1L}, type);
		DynamicObject dObj = rets.get(1L);
		if (dObj == null) {
			// A missing row counts as the old rule being enabled, which skips the plugin data
			// check.
			return true;
		}
		return dObj.getBoolean("enable_olddatarule");
	}

	/**
	 * 调用操作
	 *
	 * @return 操作结果
	 */
	public OperationResult callEntityOperate() {
		getOperateLog().info("DefaultEntityOperate.callEntityOperate: begin");
		// A finished batch run leaves its serialized OperationResult in 'batchop_result'. That
		// result is deserialized and returned without calling the service again.
		boolean batchFinish = isBatchFinish();
		if (batchFinish) {
			getOperateLog().info("DefaultEntityOperate.callEntityOperate: batchFinish");
			// batch operate to generate operationResult
			String resultString = getOption().getVariableValue("batchop_result", "");
			return (OperationResult) DataEntitySerializer
					.deSerializerFromString(resultString, OrmUtils.getDataEntityType(OperationResult.class));
		}

		// The permission entity and the form's model type go to the service in the option. Per the
		// existing comment, the model type is meant for workflow.
		if (StringUtils.isNotBlank(getPermissionEntityId())) {
			getOption().setVariableValue("permissionentityid", getPermissionEntityId());
		}
		String modelTypeForWf = getView().getFormShowParameter().getFormConfig().getModelType();
		getOption().setVariableValue("modeltypeforwf", modelTypeForWf);// 给工作流传modeltype参数

		OperationResult operationResult;
		// Remote invocation sends the list-selected ids through OperationServiceHelper; the local
		// path works from the current model.
		if (isRemoteInvoke()) {
			Object[] ids = getOperateIds().toArray();

			if (getOperateLog().isWriteLog()) {
				// Logs at most three ids. For example, 250 ids are logged as 'a,b,c... total 250'.
				String info = String.format(
						"DefaultEntityOperate.callEntityOperate: call OperationServiceHelper.executeOperate(%s, %s, [%s], option)",
						getOperateKey(), getEntityId(),
						ids.length < 3 ? StringUtils.join(ids, ",")
								: (ids[0] + "," + ids[1] + "," + ids[2] + "... total " + String.valueOf(ids.length)));
				getOperateLog().info(info);
			}

			operationResult = OperationServiceHelper.executeOperate(getOperateKey(), getEntityId(), ids, getOption());
			getOperateLog().info("DefaultEntityOperate.callEntityOperate: OperationServiceHelper.executeOperate() return");
		} else {
			getOperateLog().info("DefaultEntityOperate.callEntityOperate: call invokeBillOperation()");

			operationResult = invokeBillOperation();
		}
		// 根据工作流启动方法的结果判断当前操作后续是否有工作流流程的待确认下一审批人的处理，如果是则调用对应的弹窗处理页面
		if (operationResult != null && !operationResult.isSuccess() && operationResult.isNeedWfAssignPersons()
				&& !Boolean.parseBoolean(getOption().getVariables().get("wfAssignCallbackFlag"))) {
			// Reached only when the result failed because workflow needs the next assignees, and
			// 'wfAssignCallbackFlag' is not set to true.
			String modelType = getView().getFormShowParameter().getFormConfig().getModelType();
			IWorkflowService workFlowService = ServiceFactory.getService(IWorkflowService.class);
			String val = getOption().getVariables().get("procdefid");
			// Without a 'procdefid' value in the option, no assignee form is shown and the failed
			// result is returned as it is.
			if (val != null && val.length() > 0) {
				DynamicObject dataEntity = getView().getModel().getDataEntity();
				// 列表操作，从数据库获取dataEntity
				if (("mobileform".equalsIgnoreCase(modelType) || "list".equalsIgnoreCase(modelType))
						&& getListSelectedData() != null && getListSelectedData().get(0) != null) {
					// For 'mobileform' and 'list' models, the bill of the first selected row is
					// loaded from the database instead of being taken from the view model.
					Object pk = getListSelectedData().get(0).getPrimaryKeyValue();
					DynamicObjectType type = EntityMetadataCache.getDataEntityType(getEntityId());
					dataEntity = BusinessDataReader.loadSingle(pk, type);
				}

				// The four mobile model types map to scene 'mob', and every other type maps to
				// 'pc'.
				String scene = null;
				if ("mobilebase".equalsIgnoreCase(modelType) || "mobilebill".equalsIgnoreCase(modelType)
						|| "mobileform".equalsIgnoreCase(modelType) || "mobilelist".equalsIgnoreCase(modelType)) {
					scene = "mob";
				} else {
					scene = "pc";
				}
				FormShowParameter para = workFlowService.getAllowPersonParameter(getOption().getVariables(),
						dataEntity,
						new CloseCallBack(WfAssignNextPersonCloseCallBack.class.getName(), "wfAssignNextAllowPerson"),
						scene);
				// A null parameter means there is no assignee form to show.
				if (para != null) {
					// After the form opens, the page cache keeps the operation key, the option
					// variables as JSON and the task definition key. The task definition key is
					// stored as an empty string when the form has none.
					this.getView().showForm(para);
					// 组合操作时保存原始操作编码
					String opKey = this instanceof ICombinOperate ? ((ICombinOperate) this).getOriOperateKey()
							: getOperateKey();
					// 保存下一步审批人选择结果后需要执行的操作编码
					IPageCache cache = this.getView().getService(IPageCache.class);
					cache.put("operateKey", opKey);
					// 保存option的内容，供后续操作使用
					Map<String, String> optionVariables = getOption().getVariables();
					if (null != optionVariables) {
						cache.put("optionVariables", SerializationUtils.toJsonString(optionVariables));
					}
					Object taskdefinitionkey = para.getCustomParam("taskdefinitionkey");
					cache.put("taskdefinitionkey", null != taskdefinitionkey ? taskdefinitionkey.toString() : "");
				}
			}
		}
		getOperateLog().info("DefaultEntityOperate.callEntityOperate: retrun");
		return operationResult;
	}

	protected OperationResult invokeBillOperation() {
		// Hook for subclasses; the default calls the local operation service.
		return callBillOperationService();
	}

	protected OperationResult callBillOperationService() {
		getOperateLog().info("DefaultEntityOperate.callBillOperationService: begin");
		// Runs the operation in-process through a new OperationServiceImpl rather than through the
		// remote helper.
		OperationServiceImpl operationService = new OperationServiceImpl();
		Set<Object> ids = getOperateIds();
		// On a bill form there is no list selection, so the model's current primary key is used
		// instead.
		if (ids.isEmpty()) {
			// 从内存获取，有可能未保存到数据库
			Object pkValue = getView().getModel().getDataEntity().getPkValue();
			PKFieldProp pkProp = (PKFieldProp) getView().getModel().getDataEntityType().getPrimaryKey();
			// 主键为空（未保存）时提示先保存
			if (pkProp.getValueComparator().compareValue(pkValue)) {
				OperationResult errResult = new OperationResult();
				errResult.setSuccess(false);
				errResult.setShowMessage(false);
				getView().showTipNotification(
						ResManager.loadKDString("请先保存单据。", "DefaultEntityOperate_0", BOS_ENTITY_BUSINESS));
				return errResult;
			}

			// The in-memory key is sent even though the form may hold unsaved edits.
			ids.add(pkValue);
		}

		if (getOperateLog().isWriteLog()) {
			String info = String
					.format("DefaultEntityOperate.callBillOperationService: operationService.localInvokeOperation(%s, %s, [%s], option)",
							getOperateKey(), getEntityId(), StringUtils.join(ids.toArray(), ","));
			getOperateLog().info(info);
		}

		// The entity id is taken from the model type's name, not from getEntityId.
		OperationResult opResult = operationService.localInvokeOperation(getOperateKey(),
				getView().getModel().getDataEntityType().getName(), ids.toArray(), getOption());
		getOperateLog()
				.info("DefaultEntityOperate.callBillOperationService: operationService.localInvokeOperation return");
		// Only when at least one key succeeded is the form reloaded and the parent list flagged as
		// changed.
		if (opResult != null && !opResult.getSuccessPkIds().isEmpty()) {
			syncDataFromDB(opResult);
			notifyListViewChanged();
		}
		return opResult;
	}

	/**
	 * A list shows its rows again after an operation that changed some, unless that was cancelled.
	 */
	@Override
	protected void afterOperationRefresh(OperationResult opResult) {
		super.afterOperationRefresh(opResult);
		// Refreshes only list views, only when at least one key succeeded, and only when the
		// refresh was not cancelled.
		if (getView() instanceof IListView && !isCancelRefresh() && opResult != null
				&& !opResult.getSuccessPkIds().isEmpty()) {
			((IListView) getView()).refresh();
		}
	}

	/**
	 * 通知列表界面变化，控制是否刷新列表功能
	 */
	protected void notifyListViewChanged() {
		// Looks up the parent page without plugins. Only a list parent gets the 'listdatachanged'
		// flag in its page cache.
		IFormView pView = getView()
				.getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
		if (pView instanceof IListView) {
			IPageCache pageCache = pView.getService(IPageCache.class);
			pageCache.put("listdatachanged", "1");
		}
	}

	protected void syncDataFromDB(OperationResult opResult) {
		getOperateLog().info("DefaultEntityOperate.syncDataFromDB: begin");
		Set<String> loadKeys = getOperationFields();
		// With no refresh fields, there is no reload and no view update.
		if (loadKeys.isEmpty()) {
			return;
		}

		IBillModel model = (IBillModel) getView().getModel();
		// The reload runs between beginInit and endInit. The data-changed flag is reset
		// afterwards, so the reloaded values do not count as pending edits.
		model.beginInit();
		model.syncDataFromDB(loadKeys);
		model.endInit();
		getView().getModel().setDataChanged(false);
		getOperateLog().info("DefaultEntityOperate.syncDataFromDB: end");
		// View updates follow the model reload, so the redraw shows the reloaded values.
		updateOperationFields(opResult);
	}

	/**
	 * 更新界面字段的值
	 */
	protected void updateOperationFields(OperationResult opResult) {
		getOperateLog().info("DefaultEntityOperate.updateOperationFields: begin");
		// Header fields are redrawn one by one, while entry and subentry fields are redrawn as
		// whole grids.
		Map<IDataEntityType, Set<String>> updateFields = getOperationEntityFields();
		Set<String> entryKeys = new HashSet<>();
		Set<String> subEntryKeys = new HashSet<>();
		MainEntityType mainType = getView().getModel().getDataEntityType();
		for (Map.Entry<IDataEntityType, Set<String>> entityItem : updateFields.entrySet()) {
			if (entityItem.getKey() instanceof SubEntryType) {
				subEntryKeys.add(entityItem.getKey().getName());
				continue;
			}
			if (entityItem.getKey() instanceof EntryType) {
				entryKeys.add(entityItem.getKey().getName());
				continue;
			}

			// Parent types that are not subentry, entry or main types are ignored.
			if (!(entityItem.getKey() instanceof MainEntityType)) {
				continue;
			}

			for (String key : entityItem.getValue()) {
				if (getView().getControl(key) == null) {
					continue;
				}
				getView().updateView(key);
			}
			// 触发表单规则
			@SuppressWarnings("unchecked")
			RuleContainer<FormRuleExecuteContext> ruleContaiber = (RuleContainer<FormRuleExecuteContext>) getView()
					.getService(RuleContainer.class);
			// After the header fields are redrawn, form rules are raised as Initialized for the
			// single header row at index 0, so the rules evaluate against the reloaded data.
			List<RowDataEntity> list = new ArrayList<>();
			list.add(new RowDataEntity(0, getView().getModel().getDataEntity()));
			RaiseEventSource s = new RaiseEventSource(RaiseEventType.Initialized, list, mainType);
			ruleContaiber.raise(s, new FormRuleExecuteContext(getView()));
		}
		for (String entryKey : entryKeys) {
			if (getView().getControl(entryKey) == null) {
				continue;
			}
			// The current row index is saved before updateView and restored after it, so redrawing
			// the grid keeps the same focused row.
			int rowIndex = getView().getModel().getEntryCurrentRowIndex(entryKey);
			getView().updateView(entryKey);
			getView().getModel().setEntryCurrentRowIndex(entryKey, rowIndex);
		}
		for (String subEntryKey : subEntryKeys) {
			if (getView().getControl(subEntryKey) == null) {
				continue;
			}
			int rowIndex = getView().getModel().getEntryCurrentRowIndex(subEntryKey);
			getView().updateView(subEntryKey);
			getView().getModel().setEntryCurrentRowIndex(subEntryKey, rowIndex);
		}

		// Every attachment panel in the form's control tree is redrawn, whether or not it is among
		// the refresh fields.
		String formId = getView().getFormShowParameter().getFormId();
		List<Control> controls = FormMetadataCache.getRootControl(formId).getItems();
		List<String> attachmentPanelKeys = new ArrayList();
		this.getAttachmentPanelKeys(controls, attachmentPanelKeys);
		for (String attachmentPanelKey : attachmentPanelKeys) {
			getView().updateView(attachmentPanelKey);
		}

		getOperateLog().info("DefaultEntityOperate.updateOperationFields: end");
	}
	
	/**
	 * Depth-first walk: panels are collected and containers are searched, but a panel's own items
	 * are not searched.
	 */
	private void getAttachmentPanelKeys(List<Control> controls, List<String> panelKeys) {
		for (Control control : controls) {
			if (control instanceof AttachmentPanel) {
				panelKeys.add(control.getKey());
				continue;
			} else if (control instanceof Container) {
				controls = ((Container) control).getItems();
				getAttachmentPanelKeys(controls, panelKeys);
			}
		}
	}

	protected void updateAttachment() {
		// Walks all fields of the main type and refreshes each attachment field.
		Map<String, IDataEntityProperty> propCollections = getView().getModel().getDataEntityType().getAllFields();

		for (Map.Entry<String, IDataEntityProperty> propMap : propCollections.entrySet()) {
			if (propMap.getValue() instanceof AttachmentProp) {
				String attachmentKey = propMap.getValue().getName();
				updateAttachmentProp(attachmentKey);
			}
		}
	}

	private void updateAttachmentProp(String attachmentKey) {
		MainEntityType mainType = getView().getModel().getDataEntityType();
		// findProperty must resolve the key, because its parent is read straight away.
		IDataEntityProperty property = mainType.findProperty(attachmentKey);
		if (property.getParent() instanceof MainEntityType) {
			DynamicObjectCollection attEntryRows = (DynamicObjectCollection) getView().getModel()
					.getValue(attachmentKey);
			List<Long> attPKIds = new ArrayList<>();

			// Each row's bizChanged flag is saved before setValue and written back after it, so
			// resetting the value leaves those flags as they were.
			List<Boolean> bizChangeBak = new ArrayList<Boolean>(attEntryRows.size());
			for (DynamicObject row : attEntryRows) {

				boolean bizChanged = row.getDataEntityState().isBizChanged();
				bizChangeBak.add(bizChanged);

				// Null and zero ids are left out. For example, rows with ids 12, 0 and 35 reset
				// the field to [12, 35].
				Long attPKId = row.getLong("fbasedataid_id");
				if (attPKId != null && (0L != Long.compare(0L, attPKId))) {
					attPKIds.add(attPKId);
				}
			}
			getView().getModel().setValue(attachmentKey, attPKIds.toArray(new Long[attPKIds.size()]));

			for (int j = 0; j < attEntryRows.size(); j++) {
				DynamicObject row = attEntryRows.get(j);
				// Index j lines up with the saved flags only if setValue leaves the same rows in
				// the same order.
				row.getDataEntityState().setBizChanged(bizChangeBak.get(j).booleanValue());
			}

			getView().updateView(attachmentKey);
		} else if (property.getParent() instanceof EntryType) {// 附件字段在单据体中
			// For an attachment field on an entry, the same reset runs for each entry row, and the
			// id list is reused and cleared for every row.
			int entryRowCount = getView().getModel().getEntryRowCount(property.getParent().getName());

			List<Long> attPKIds = new ArrayList();
			for (int i = 0; i < entryRowCount; i++) {

				DynamicObjectCollection attEntryRows = (DynamicObjectCollection) getView().getModel()
						.getValue(attachmentKey, i);
				attPKIds.clear();

				List<Boolean> bizChangeBak = new ArrayList<Boolean>(attEntryRows.size());
				for (DynamicObject row : attEntryRows) {
					boolean bizChanged = row.getDataEntityState().isBizChanged();
					bizChangeBak.add(bizChanged);

					Long attPKId = row.getLong("fbasedataid_id");
					if (attPKId != null && (0L != Long.compare(0L, attPKId))) {
						attPKIds.add(attPKId);
					}
				}
				getView().getModel().setValue(attachmentKey, attPKIds.toArray(new Long[attPKIds.size()]), i);

				for (int j = 0; j < attEntryRows.size(); j++) {
					DynamicObject row = attEntryRows.get(j);
					row.getDataEntityState().setBizChanged(bizChangeBak.get(j).booleanValue());
				}

				getView().updateView(attachmentKey, i);
			}
		}
	}

	/**
	 * 操作后处理、关闭窗口
	 */
	protected void afterOperationClose(OperationResult result) {
		getOperateLog().info("DefaultEntityOperate.afterOperationClose: begin");
		// Builds a confirm callback named 'validationwarn' that points at this operate, and hands
		// it to InteractionHandler together with the result and the option.
		ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("validationwarn",
				this);
		InteractionHandler.doInteraction(getView(), result, getOption(), confirmCallBacks);
		// A clean success, with no errors or validation info and no message, gets the success
		// notice. Otherwise the unique-field summary is tried, and the generic result dialog
		// appears only if that summary returns false.
		if (isShowMessage(result)) {
			if (result.isSuccess() && result.getAllErrorOrValidateInfo().isEmpty()
					&& StringUtils.isBlank(result.getMessage())) {
				showSuccessMessage();
			} else if (!uniqueValidatorResult(result)) {
				getView().showOperationResult(result, getOperateName().toString());
			}
		}
		// The follow-up step runs only on success, whether or not a message was shown.
		if (result.isSuccess()) {
			invokeNextOperation(result);
		}
	}

	@SuppressWarnings({"squid:S3346"})
	private boolean containsEntryType(List<String> fieldkeys, Set<String> entryTypeKeys,
			Set<String> otherTypeKeys) {
		// The two sets carry results between calls from uniqueValidatorResult, so each key's
		// property is looked up only once.
		Objects.requireNonNull(entryTypeKeys);
		Objects.requireNonNull(otherTypeKeys);
		Objects.requireNonNull(fieldkeys);
		boolean result = false;
		// Returns true if any key lies on an entry or subentry. The loop still runs to the end so
		// that every key gets classified.
		for (String key : fieldkeys) {
			if (otherTypeKeys.contains(key)) {
				continue;
			}
			if (entryTypeKeys.contains(key)) {
				result = true;
				continue;
			}

			// getProperty must resolve every key not already classified.
			IDataEntityProperty prop = getView().getModel().getProperty(key);
			if (prop.getParent() instanceof EntryType || prop.getParent() instanceof SubEntryType) {
				result = true;
				entryTypeKeys.add(key);
			} else {
				otherTypeKeys.add(key);
			}
		}
		return result;
	}

	/**
	 * 校验唯一性信息处理，映射到字段提示和唯一性校验结果界面
	 */
	private boolean uniqueValidatorResult(OperationResult result) {
		List<ValidateResult> resultErrors = result.getValidateResult().getValidateErrors();

		// Field tips are shown only on views that are not mobile views.
		if (!(this.getView() instanceof IMobileView)) {
			// 分录、子分录上的字段
			Set<String> entryTypeKeys = new HashSet<>();
			// 非分录上的字段
			Set<String> otherTypeKeys = new HashSet<>();
			// 相同字段只显示一次字段提示
			Map<String, List<String>> map = new HashMap<>();
			// Only groups flagged to show unique results, and made up entirely of header fields,
			// get tips. A group with any entry or subentry field is skipped.
			for (ValidateResult res : resultErrors) {
				if (res instanceof GroupFieldsUniqueValidateResult
						&& ((GroupFieldsUniqueValidateResult) res).isShowUniqueResult()) {
					GroupFieldsUniqueValidateResult validateResult = (GroupFieldsUniqueValidateResult) res;
					List<String> fieldKeys = validateResult.getFieldKeys();
					if (containsEntryType(fieldKeys, entryTypeKeys, otherTypeKeys)) {
						continue;
					}
					// Each key collects the keys of every group it belongs to. For example, groups
					// [a,b] and [a,c] give a -> a,b,a,c, which is de-duplicated to a,b,c when the
					// tip is built.
					fieldKeys.forEach(key -> {
						map.putIfAbsent(key, new ArrayList<String>());
						map.get(key).addAll(fieldKeys);
					});
				}
			}
			// Entry and subentry keys give null here, and the filter drops them.
			List<FieldTip> fieldTips = map.entrySet().stream().map(mapper -> {
				IDataEntityProperty prop = getView().getModel().getProperty(mapper.getKey());
				if (prop.getParent() instanceof EntryType || prop.getParent() instanceof SubEntryType) {
					return null;
				} else {
					FieldTip fieldTip = new FieldTip();
					fieldTip.setFieldKey(mapper.getKey());
					// Each tip says the data already exists and carries a delete rule with action
					// 'isChange' over the distinct keys collected for its field.
					fieldTip.setLevel(FieldTip.FieldTipsLevel.Info);
					fieldTip.setSuccess(false);
					fieldTip.setTipsType(FieldTip.FieldTipsTypes.others);
					fieldTip.setTip(
							ResManager.loadKDString("数据已存在", "DefaultEntityOperate_6", BOS_ENTITY_BUSINESS));
					DeleteRule deleteRule = new DeleteRule();
					deleteRule.setAction("isChange");
					deleteRule.setFields(mapper.getValue().stream().distinct().collect(Collectors.toList()));
					fieldTip.setDeleteRule(deleteRule);
					return fieldTip;
				}
			}).filter(Objects::nonNull).collect(Collectors.toList());
			getView().showFieldTips(fieldTips);
		}
		// 多个组和单个字段作为统一信息被提示
		if (getOperateIds().size() > 1 || resultErrors.size() < 2) {
			return false;
		}
		List<GroupFieldsUniqueValidateResult> uniqueResults = new ArrayList<>();
		List<GroupFieldsUniqueValidateResult> singleUniqueResults = new ArrayList<>();
		for (ValidateResult res : resultErrors) {
			if (res instanceof GroupFieldsUniqueValidateResult) {
				// Results with more than one caption are treated as groups; results with one
				// caption are treated as single-field checks.
				if (((GroupFieldsUniqueValidateResult) res).getFieldCaptions().size() > 1) {
					uniqueResults.add((GroupFieldsUniqueValidateResult) res);
				} else {
					singleUniqueResults.add((GroupFieldsUniqueValidateResult) res);
				}
			}
		}
		// At least two unique results of either kind are needed.
		if (uniqueResults.size() + singleUniqueResults.size() < 2) {
			return false;
		}
		// 组和单个字段均只有一个时走默认提示
		if (uniqueResults.size() == 1 && singleUniqueResults.size() == 1) {
			return false;
		}
		StringBuilder validteMsg = new StringBuilder();
		// With several groups, the count comes first, then each group's captions quoted and joined
		// with a group separator, and finally the closing text. For example, two groups produce
		// '2', the group-exists text, group one, the separator, group two and the closing request.
		if (uniqueResults.size() > 1) {
			validteMsg.append(uniqueResults.size());
			validteMsg.append(ResManager.loadKDString("组字段已存在（", "DefaultEntityOperate_1",
					BOS_ENTITY_BUSINESS));
			for (int i = 0; i < uniqueResults.size(); i++) {
				if (i != uniqueResults.size() - 1) {
					validteMsg.append(uniqueResults.get(i).getFieldCaptions().stream()
							.map(name -> "“" + name + "”").collect(Collectors.joining("、")));
					validteMsg.append(ResManager.loadKDString("为一组；", "DefaultEntityOperate_2",
							BOS_ENTITY_BUSINESS));
				} else {
					validteMsg.append(uniqueResults.get(i).getFieldCaptions().stream()
							.map(name -> "“" + name + "”").collect(Collectors.joining("、")));
					validteMsg.append(ResManager.loadKDString("为一组），请每组至少修改一项", "DefaultEntityOperate_3",
							BOS_ENTITY_BUSINESS));
				}
			}
		} else if (uniqueResults.size() == 1) {
			// 只有一个组字段时取其校验信息
			String message = uniqueResults.get(0).getAllErrorInfo().get(0).getMessage();
			// The first error message is cut to the text after its first colon. For example,
			// 'k:value exists' becomes 'value exists'.
			if (message.contains(":")) {
				message = message.substring(message.indexOf(':') + 1);
			}
			validteMsg = new StringBuilder(message);
		}
		StringBuilder singlValidteMsg = new StringBuilder();
		// Several single fields are quoted, joined and placed into the all-exist template. A
		// single field uses its own message, cut after the colon.
		if (singleUniqueResults.size() > 1) {
			for (int i = 0; i < singleUniqueResults.size(); i++) {
				if (i != singleUniqueResults.size() - 1) {
					singlValidteMsg.append('“')
							.append(singleUniqueResults.get(i).getFieldCaptions().get(0)).append('”')
							.append('、');
				} else {
					singlValidteMsg.append('“')
							.append(singleUniqueResults.get(i).getFieldCaptions().get(0)).append('”');
				}
			}
			String message = String.format(
					ResManager.loadKDString("%s均已存在", "DefaultEntityOperate_4", BOS_ENTITY_BUSINESS),
					singlValidteMsg.toString());
			singlValidteMsg = new StringBuilder(message);
		} else if (singleUniqueResults.size() == 1) {
			String message = singleUniqueResults.get(0).getAllErrorInfo().get(0).getMessage();
			if (message.contains(":")) {
				message = message.substring(message.indexOf(':') + 1);
			}
			singlValidteMsg = new StringBuilder(message);
		}
		// The single-field text comes first, then a newline, then the group text.
		String msg = singlValidteMsg.append('\n').append(validteMsg).toString();
		// A leading or trailing newline means one part is empty. In that case a message shorter
		// than 40 characters is shown as a tip instead of opening a form.
		if ((msg.startsWith("\n") || msg.endsWith("\n")) && msg.length() < 40) {
			this.getView().showTipNotification(msg);
			return true;
		}
		// A 'mobile' client or a mobile view chooses the floating mobile result form; otherwise a
		// modal web form opens.
		boolean isWeb = !"mobile".equals(RequestContext.get().getClient())
				&& !(this.getView() instanceof IMobileView);
		FormShowParameter parameters = new FormShowParameter();
		// 移动端使用浮动窗口
		parameters.getOpenStyle().setShowType(isWeb ? ShowType.Modal : ShowType.Floating);
		parameters.setFormId(isWeb ? "bos_uniquevalidaresult" : "bos_mobuniquevalidaresult");
		parameters.setCustomParam("validteMsg", msg);
		getView().showForm(parameters);
		return true;
	}

	/**
	 * 执行后续操作
	 */
	protected void invokeNextOperation(OperationResult opResult) {
		// Only the 'close' follow-up is handled, compared without case, and never on a list view.
		String nextOperationKey = (String) getParameter().get("afterOperation");
		getOperateLog().info(String.format("invokeNextOperation: %s", nextOperationKey));
		if (!(getView() instanceof IListView) && StringUtils.equalsIgnoreCase("close", nextOperationKey)) {
			getView().close();
		}
	}

	/**
	 * 判断是否显示提示消息，true向界面提示消息
	 *
	 * @param operationResult
	 *            操作返回的操作结果
	 * @return 显示提示消息
	 */
	protected boolean isShowMessage(OperationResult operationResult) {
		// An explicit no-show flag on the result wins. Next comes the 'isshowmessage' option
		// variable, where any text other than 'true' hides the message. Without either, the
		// message is shown.
		if (operationResult != null && !operationResult.isShowMessage()) {
			return false;
		}
		RefObject<String> opValue = new RefObject<>();
		if (getOption().tryGetVariableValue("isshowmessage", opValue)) {
			return Boolean.parseBoolean(opValue.getValue());
		}
		return true;
	}

	/**
	 * 显示操作成功信息
	 */
	protected void showSuccessMessage() {
		String nextOperationKey = (String) getParameter().get("afterOperation");

		IFormView view = getView();
		boolean showInParentView = false;
		// When the form is set to close after the operation and has a parent page, the notice goes
		// to the parent view. If the parent view cannot be found, the notice stays on this view.
		if (StringUtils.equalsIgnoreCase("close", nextOperationKey)
				&& StringUtils.isNotBlank(getView().getFormShowParameter().getParentPageId())) {
			// 操作后关闭当前界面，改在父界面提示
			view = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
			showInParentView = true;
			if (view == null) {
				view = getView();
				showInParentView = false;
			}
		}
		if (getSuccessMsg() == null || StringUtils.isBlank(getSuccessMsg().toString())) {
			// When no success message is configured, a generic notice is built from the operation
			// name.
			view.showSuccessNotification(String
					.format(ResManager.loadKDString("%s成功。", "DefaultEntityOperate_5", BOS_ENTITY_BUSINESS),
					getOperateName().toString()));
		} else {
			view.showSuccessNotification(getSuccessMsg().toString());
		}

		// Passes the parent view to sendFormAction so the notice set on it is delivered.
		if (showInParentView) {
			// 将提示发送到父界面
			getView().sendFormAction(view);
		}
	}

	/**
	 * 申请所在界面互斥状态，默认针对view的entityid，objid为单据主键
	 * 
	 * @param operationKey
	 *            操作key
	 * @return 是否申请成功（未保存的单据无需申请）
	 */
	protected boolean requestMutex(String operationKey) {
		Object pkValue = getView().getModel().getDataEntity().getPkValue();
		// An unsaved bill, with a null or zero key, needs no lock and counts as success.
		if (pkValue == null || "0".equals(String.valueOf(pkValue))) {
			return true;
		}

		String objId = String.valueOf(pkValue);
		boolean isStrict = true;
		// Strict unless the option holds 'isStrict'. beforeInvokeOperation sets that variable to
		// false only after this call.
		if (getOption() != null) {
			if (getOption().containsVariable("isStrict")) {
				isStrict = Boolean.parseBoolean(getOption().getVariableValue("isStrict"));
			}
		}
		StringBuilder errMsg = new StringBuilder();
		boolean isMutexLocked = MutexHelper.require(getView(), getEntityId(), objId, operationKey, isStrict,
				errMsg);
		getOperateLog().info(String.format("requestMutex: %s", isMutexLocked));

		// On failure, the text MutexHelper wrote into errMsg is shown as an error notification.
		if (!isMutexLocked) {
			getView().showErrorNotification(errMsg.toString());
		}
		return isMutexLocked;
	}

	/**
	 * 获取每批处理记录数量
	 *
	 * @return 每批数量
	 */
	@Deprecated
	protected int getBatchCount() {
		// Deprecated alias. needSplitBatch still calls it, so overriding getBatchSize affects
		// both.
		return getBatchSize();
	}

	/**
	 * get the count of records processed in one batch
	 * 
	 * @return - max count that each batch could process, default 100
	 */
	protected int getBatchSize() {
		// Defaults to 100. A non-numeric option value throws NumberFormatException.
		return Integer.parseInt(getOption().getVariableValue("batchop_batchsize",
				String.valueOf(100)));
	}

	/**
	 * 是否需要分批执行
	 * 
	 * @return boolean 是否需要分批执行
	 */
	protected boolean needSplitBatch() {
		// Local invocation never splits into batches.
		if (!isRemoteInvoke()) {
			return false;
		}
		// Splits only when the size is positive and smaller than the number of ids. For example, a
		// size of 100 with 250 ids splits, while a size of 100 with 100 ids does not.
		if (getBatchCount() <= 0 || getBatchCount() >= getOperateIds().size()) {
			return false;
		}
		// 树形列表按父级基础资料分组时不分批
		IFormView view = getView();
		// Tree lists grouped by a parent base-data property are never split.
		if (view instanceof IListView) {
			if (((IListView) view).getTreeListView() != null
					&& ((IListView) view).getTreeListView().getTreeModel() != null
					&& ((IListView) view).getTreeListView().getTreeModel().getGroupProp() != null) {
				GroupProp prop = ((IListView) view).getTreeListView().getTreeModel().getGroupProp();
				if (prop instanceof ParentBasedataProp) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 分批是否完成
	 * 
	 * @return boolean 分批是否完成
	 */
	protected boolean isBatchFinish() {
		// 'batchop_completed' defaults to false when it is absent.
		return Boolean.parseBoolean(
				getOption().getVariableValue("batchop_completed", String.valueOf(false)));
	}

	/**
	 * 清除缓存附件
	 */
	protected void clearAttsCache() {
		IPageCache cache = this.getView().getService(IPageCache.class);
		// The key joins 'TampAttCache' with the page id, the same key that setTempAttachmentOption
		// reads.
		cache.remove("TampAttCache" + this.getView().getPageId());
	}

	/**
	 * 设置临时附件的参数
	 */
	protected void setTempAttachmentOption() {
		String formId = this.getView().getModel().getDataEntityType().getName();
		String pageId = this.getView().getPageId();
		IPageCache cache = this.getView().getService(IPageCache.class);
		String cacheJsonString = cache.get("TampAttCache" + this.getView().getPageId());
		// 存在附件操作
		if (!StringUtils.isEmpty(cacheJsonString)) {
			Map<String, Object> attachmentPanel = new HashMap<>();
			String appId = this.getView().getFormShowParameter().getFormConfig().getAppId();
			Object pkId = this.getView().getModel().getDataEntity().getPkValue();
			@SuppressWarnings("unchecked")
			Map<String, Object> attachmentInfo = (Map<String, Object>) SerializationUtils.fromJsonString(cacheJsonString,
					Map.class);
			attachmentPanel.put("AppId", appId);
			attachmentPanel.put("PkId", pkId);
			attachmentPanel.put("FormId", formId);
			attachmentPanel.put("AttachmentInfo", attachmentInfo);
			Map<String, Object> shareAttsMsg = getShareAttsMsg(cache, attachmentInfo);
			// Share info is added only when at least one panel has an entity id cached.
			if (shareAttsMsg.size() > 0) {
				attachmentPanel.put("ShareAttsMsg", shareAttsMsg);
			}
			getOption().setVariableValue("AttachmentPanel", SerializationUtils.toJsonString(attachmentPanel));
		}

		// 存在附件字段，还需要设置pkid
		if (AttachmentFieldServiceHelper.checkIfHasAttProp(formId)) {
			Map<String, Object> attachmentField = new HashMap<>();
			Object pkId = this.getView().getModel().getDataEntity().getPkValue();
			attachmentField.put("PkId", pkId);
			attachmentField.put("PageId", pageId);
			getOption().setVariableValue("AttachmentField", SerializationUtils.toJsonString(attachmentField));
		}
	}

	/**
	 * 获取附件共享设置
	 *
	 * @param attachmentInfo
	 *            附件缓存的信息
	 */
	protected Map<String, Object> getShareAttsMsg(IPageCache cache, Map<String, Object> attachmentInfo) {
		Map<String, Object> shareAttsMsg = new HashMap<>();
		for (Map.Entry<String, Object> entry : attachmentInfo.entrySet()) {
			String attPanelKey = entry.getKey();
			// Looks up 'AttEntityId' plus the panel key for each panel in the attachment info;
			// panels without an entry are left out.
			String entityId = cache.get("AttEntityId" + attPanelKey);
			if (!StringUtils.isEmpty(entityId)) {
				shareAttsMsg.put(attPanelKey, entityId);
			}
		}
		return shareAttsMsg;
	}

	/**
	 * 判断是否有未上传成功的文件
	 */
	protected boolean hasAttachmentUploading() {
		IPageCache cache = this.getView().getService(IPageCache.class);
		String uploadingAttJson = cache.get("UploadingAtt" + this.getView().getPageId());
		// Any non-blank 'UploadingAtt' plus page id entry counts as an upload still in progress.
		if (StringUtils.isNotBlank(uploadingAttJson)) {
			return true;
		}
		return false;
	}

	/**
	 * 检查意向锁是否存在
	 *
	 * @return true：存在 false：不存在
	 */
	protected boolean checkIntentExist(String callBackId) {
		// Lists, and bills not loaded from the database, pass without any check.
		if (this.getView() instanceof IListView) {
			return true;
		}

		// 检查是否来自数据库
		boolean isFromDB = this.getView().getModel().getDataEntity().getDataEntityState().getFromDatabase();
		if (!isFromDB) {
			return true;
		}

		// 检查意向锁是否存在
		boolean intent = MutexHelper.checkIntent(this.getView());
		// A missing intent lock shows a yes/no confirm routed to callBackId and returns false;
		// what happens next depends on that callback.
		if (!intent) {
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(callBackId, this);
			this.getView().showConfirm(ResManager.loadKDString("数据已被修改，请刷新后再操作",
					"DefaultEntityOperate_7", BOS_ENTITY_BUSINESS), MessageBoxOptions.YesNo, confirmCallBacks);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 申请意向锁
	 *
	 * @param pkId
	 *            单据主键
	 * @param errMsg
	 *            错误信息
	 * @return true：申请成功 false：申请失败
	 */
	protected boolean requestIntentLock(Object pkId, StringBuilder errMsg) {
		boolean isSuccess = true;
		String entityId = this.getView().getEntityId();

		// Both the entity id and the key must be non-blank, or a failure message is written into
		// errMsg. A blank key returned by requireIntent also counts as failure, with whatever
		// message MutexHelper left in errMsg.
		if (StringUtils.isNotBlank(entityId) && StringUtils.isNotBlank(pkId)) {
			String intentKey = MutexHelper.requireIntent(this.getView(), entityId, String.valueOf(pkId), errMsg);
			if (StringUtils.isBlank(intentKey)) {
				return false;
			}
		} else {
			errMsg.append("apply intent lock for ").append(pkId).append(" failed");
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 操作结束后申请意向锁
	 */
	protected boolean applyILockAfterOperate() {
		// 申请意向锁
		OperationStatus status = getView().getFormShowParameter().getStatus();
		// On a form opened in ADDNEW status, a fresh intent lock is requested for the current key.
		// Every other case goes through MutexHelper.releaseAndApplyIntent, and its message buffer
		// is discarded.
		if (!(getView() instanceof IListView) && status == OperationStatus.ADDNEW) {
			StringBuilder errMsg = new StringBuilder();
			Object pkValue = getView().getModel().getDataEntity().getPkValue();
			return requestIntentLock(String.valueOf(pkValue), errMsg);
		}
		return MutexHelper.releaseAndApplyIntent(getView(), new StringBuilder());
	}

	/**
	 * 是否开启意向锁
	 *
	 * @return true:开启 false:未开启
	 */
	protected boolean isOpenIntentLocks() {
		// Delegates the decision to MutexHelper.
		return MutexHelper.isOpenIntentLocks();
	}
}
