/*
 * Drives a bill form page: it loads a record into the bill model, refreshes the view, and reacts
 * to operations and closing. Each refresh locks or unlocks the main organisation field, re-applies
 * field permissions, and applies either a bill-type layout or a layout scheme. Per-page state
 * lives in the page cache: which fields permissions hid or disabled, and the mutex keys that
 * decide whether operations run non-strictly. After a successful operation, updateViewStatus turns
 * the bill status field into an operation status and re-runs the layout and the main-org lock.
 * Closing an edited record first asks for confirmation, and the actual close then happens in
 * confirmCallBack.
 */
package kd.bos.mvc.bill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.BillLayoutScheme;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.BillViewPluginProxy;
import kd.bos.bill.IBillView;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormDefValueProvider;
import kd.bos.mvc.form.FormView;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;

@KSObject
public class BillView extends FormView implements IBillView, IConfirmCallBack {
	/**
	 * Resource group passed to ResManager.loadKDString for every localized message in this class.
	 */
	private static final String BOS_FORM_MVC = "bos-form-mvc";
	private static final String CAN_NOT_WRITE_FIELD = "canNotWriteField";
	private static final String FILED_PERMISSION = "FieldPermission";
	private static final String CAN_NOT_READ_FIELDS = "canNotReadFields";
	private static final Log log = LogFactory.getLog(BillView.class);
	
	/**
	 * Loads the record between beginInit and endInit, so the plugin's after-load handler runs
	 * while the model is still initialising. updateView runs only after endInit, so the screen
	 * reflects the final loaded values.
	 */
	@KSMethod
	public void load(Object pkValue) {
		IBillModel model = (IBillModel) getModel();
		model.beginInit();
		model.setPKValue(pkValue);
		model.load(pkValue);
		FormViewPluginProxy pluginProxy = getService(FormViewPluginProxy.class);
		// Only a bill plugin proxy exposes fireAfterLoadData; any other proxy type skips the
		// after-load event.
		if (pluginProxy instanceof BillViewPluginProxy) {
			((BillViewPluginProxy) pluginProxy).fireAfterLoadData(new EventObject(this));
		}
		model.endInit();

		updateView();
	}
	
	/**
	 * The order matters: the main org lock comes first, then the base refresh, then permissions,
	 * then the layout. Permission and layout settings are applied after the base refresh, so they
	 * are not overwritten by it.
	 */
	@KSMethod
	public void updateView() {
		lockMainOrgField();

		super.updateView();

		// 字段权限
		initFieldsWithPermission();

		updateBillLayout();

	}
	
	/**
	 * Records loaded from the database get their main org field disabled. New records get it
	 * enabled, plus an info tip when no org has been entered yet.
	 */
	private void lockMainOrgField() {
		String mainOrg = getModel().getDataEntityType().getMainOrg();
		// An entity with no main org configured has nothing to lock.
		if (StringUtils.isBlank(mainOrg)) {
			return;
		}
		// A null property means the configured key is not a property of the model, so nothing is
		// locked.
		MainOrgProp orgProp = (MainOrgProp) getModel().getProperty(getModel().getDataEntityType().getMainOrg());
		if (orgProp == null) {
			return;
		}
		if (getModel().getDataEntity().getDataEntityState().getFromDatabase()) {
			// 已经保存过的数据锁定，防止组织发生改变
			setEnable(false, new String[] { mainOrg });
		} else {
			// Enabling explicitly matters because the same view can be refreshed repeatedly; a
			// disable from an earlier saved record must not carry over to a new one.
			setEnable(true, new String[] { mainOrg });

			Object orgValue = getModel().getValue(mainOrg);
			if (orgValue == null) {
				// The tip is an Info-level, unsuccessful "others" tip on the main org field, with
				// the org property's display name filled into the localized text.
				FieldTip orgTip = new FieldTip();
				orgTip.setFieldKey(mainOrg);
				orgTip.setLevel(FieldTip.FieldTipsLevel.Info);
				orgTip.setSuccess(false);
				orgTip.setTipsType(FieldTip.FieldTipsTypes.others);
				orgTip.setTip(String
						.format(ResManager.loadKDString("请先录入%s", "BillView_3", BOS_FORM_MVC, new Object[0]), orgProp.getDisplayName().toString()));

				// The delete rule ties the tip to the main org field with action isChange, so the
				// tip is linked to changes of that field.
				DeleteRule deleteRule = new DeleteRule();
				deleteRule.setAction("isChange");
				List<String> fields = new ArrayList<String>(1);
				fields.add(mainOrg);
				deleteRule.setFields(fields);

				orgTip.setDeleteRule(deleteRule);

				showFieldTip(orgTip);
			}
		}
	}

	/**
	 * When the show parameter names a permission entity, the operation checks permissions against
	 * that entity instead of the form's own.
	 */
	protected FormOperate getOperation(String operationKey) {
		FormOperate operate = super.getOperation(operationKey);
		BillShowParameter billShowParameter = (BillShowParameter) getFormShowParameter();
		if (StringUtils.isNotBlank(billShowParameter.getPermissionEntityId())) {
			operate.setPermissionEntityId(billShowParameter.getPermissionEntityId());
		}
		return operate;
	}
	
	/**
	 * A null option is replaced with a fresh one, because variables are written into it below.
	 */
	@Override
	public OperationResult invokeOperation(String operationKey, OperateOption option) {
		if (option == null) {
			option = OperateOption.create();
		}
		// The mutex keys are already in this page's cache, so the operation is told to run
		// non-strictly.
		if (isMutexByThisPage()) {
			// 当前页面已持有互斥锁，设置为非严格互斥
			option.setVariableValue("isStrict", "false");
		}

		BillShowParameter billShowParameter = (BillShowParameter) getFormShowParameter();
		// ArchiveKey is forwarded only together with a non-empty routeKey.
		if (StringUtils.isNotEmpty(billShowParameter.getRouteKey())) {
			option.setVariableValue("routeKey", billShowParameter.getRouteKey());
			option.setVariableValue("ArchiveKey", billShowParameter.getArchiveKey());
		}

		OperationResult operationResult = super.invokeOperation(operationKey, option);
		// Partial success also refreshes. For example, a batch where isSuccess is false but two
		// primary keys succeeded still calls updateViewStatus, so status buttons match the saved
		// rows.
		if (operationResult != null && (operationResult.isSuccess() || !operationResult.getSuccessPkIds().isEmpty())) {
			// 操作执行成功
			updateViewStatus();
		}
		return operationResult;
	}
	
	/**
	 * There are two layout modes. In bill-type layout mode, the current bill type value drives the
	 * view through BillTypeApHelper, and the method returns whether or not a bill type field
	 * exists. Otherwise a layout scheme is applied, except on mobile or when schemes are disabled.
	 */
	private void updateBillLayout() {
		if (LayoutControlInfo.isBillTypeLayout()) {
			// 根据单据类型改变界面
			BillEntityType dt = (BillEntityType) getModel().getDataEntityType();
			String billTypeKey = dt.getBillType();
			if (StringUtils.isNotBlank(billTypeKey)) {
				DynamicObject billTypeObj = (DynamicObject) getModel().getValue(billTypeKey);
				BillShowParameter showParameter = (BillShowParameter) getFormShowParameter();

				BillTypeApHelper.updateViewByBillType(billTypeObj, showParameter.getBillStatus(), this);
			}
			return;
		}

		if (formShowParameter instanceof MobileBillShowParameter) {
			return;
		}
		BillShowParameter billShowParameter = (BillShowParameter) formShowParameter;
		if (billShowParameter.isDisableLayoutScheme()) {
			return;
		}
		Long originaScheme = billShowParameter.getLayoutSchemeId();

		BillLayoutScheme bls = getLayoutScheme();
		// A null or 0 scheme id means the preset scheme. In that case the matched assignment is
		// used, but only when one exists and the page recorded its original form id.
		if (originaScheme == null || originaScheme == 0) {
			// 如果当前使用预设版面方案，需要根据组织、单据类型等信息重新获取匹配的版面方案。
			BillLayoutSchemeAssignEntity blsa = bls.getLayoutScheme();
			if (blsa == null) {
				return;
			}
			// 已打开界面时的初始版面
			String originalFormId = (String) formShowParameter.getCustomParam("KD_LAYOUT_ORIGINALFORMID");
			if (StringUtils.isBlank(originalFormId)) {
				// 未开启版面方案
				return;
			}

			// Example: the show parameter carries 0 and the matched assignment has id 88, so the
			// layout is updated with scheme 88.
			originaScheme = blsa.getId();
		}

		bls.updateBillLayout(this, originaScheme);
		// Diagnostic output only, switched on by LayoutControlInfo.isOutLog.
		if (LayoutControlInfo.isOutLog()) {
			log.error(String.format("layoutlog - BillView.loadPageLayout().schemeId:%s, layoutNumber:%s, orgid:%s, billtype:%s", originaScheme,
					bls.getLayoutNumber(), bls.getLayoutValue().getOrgId(), bls.getLayoutValue().getBillTypeId()));
		}
	}
	
	/**
	 * Returns true only when the page is editable and the model reports both changed data and a
	 * non-blank change description.
	 */
	private boolean checkDataChanged(BeforeClosedEvent e) {
		BillShowParameter showParameter = (BillShowParameter) getFormShowParameter();
		// 查看状态下不检测
		if (showParameter.getStatus() == OperationStatus.VIEW
				|| showParameter.getBillStatus() == BillOperationStatus.VIEW) {
			return false;
		}

		// 审核态的基础资料可以编辑
		if (showParameter.getBillStatus() == BillOperationStatus.AUDIT
				&& !(getModel().getDataEntityType() instanceof BasedataEntityType)) {
			return false;
		}

		// The context flag is set or removed on every call, so a setting from an earlier close
		// attempt does not carry into this one.
		if (e.isSkipNoField()) {
			// 不对没有字段的实体做检测
			getModel().putContextVariable("bos_datachanged_skipnofield", true);
		} else {
			getModel().removeContextVariable("bos_datachanged_skipnofield");
		}
		// Both conditions are needed: changed data with a blank change description closes without
		// prompting.
		return getModel().getDataChanged() && StringUtils.isNotBlank(getModel().getChangeDesc());// 如果有变更描述
		// 提示
	}
	
	/**
	 * Closing runs beforeClosed for plugins first. If edits are unsaved, it shows a confirmation
	 * and defers the real close to confirmCallBack.
	 */
	@KSMethod
	public void close() {
		// Before loading finishes, beforeClosed and the change check are skipped, and the page
		// closes directly.
		if (!getModel().isDataLoaded()) {
			// 单据本身还没完成初始化，不会触发Close事件（比如，在afterCreateNewData或afterCreateNewEntryRow等事件关闭单据）
			onClose();
			return;
		}
		final BeforeClosedEvent e = new BeforeClosedEvent(this);
		getPluginProxy().fireBeforeClosed(e);// 触发插件Closed
		// beforeClosed事件，如果
		if (e.isCancel()) {
			return;// 试图放弃，不关闭
		}
		IDataModel model = getModel();
		try {
			// Returning here leaves the page open. The Yes button, labelled to exit without
			// saving, reaches onClose through confirmCallBack; Cancel goes back to editing.
			if (e.isCheckDataChange() && checkDataChanged(e)) {// 如果没有保存提示
				ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_close", this);
				Map<Integer, String> btnNameMaps = new HashMap<Integer, String>();
				btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
						ResManager.loadKDString("返回编辑", "BillView_0", BOS_FORM_MVC, new Object[0]));
				btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillView_1", BOS_FORM_MVC, new Object[0]));
				MessageBoxOptions options = MessageBoxOptions.OKCancel;
				String msg = ResManager
						.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "BillView_2", BOS_FORM_MVC, new Object[0]);
				// The loaded text may contain the two-character sequences backslash-r backslash-n.
				// The regex turns them into a real CRLF line break.
				msg = StringUtils.isNotBlank(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
				showConfirm(msg, model.getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks,
						btnNameMaps);
				return;
			}
		} catch (KDException error) {
			if (!"bos.pageCacheInvalid".equals(error.getErrorCode().getCode())) {
				throw error;
			}
		}
		// The same tolerance applies to the final close, so an expired page cache does not block
		// closing.
		try {
			onClose();
		} catch (KDException error) {
			if (!"bos.pageCacheInvalid".equals(error.getErrorCode().getCode())) {
				throw error;
			}
		}
	}
	
	/**
	 * After the base close, releases this view's mutex lock. When intent locks are on, it also
	 * releases the intent lock for the object id stored under HMUTEX_OBJ_ID in the page cache.
	 */
	@Override
	protected void onClose() {
		super.onClose();
		MutexHelper.release(this);
		if (MutexHelper.isOpenIntentLocks()) {
			MutexHelper.releaseIntent(this, getPageCache().get("HMUTEX_OBJ_ID"), null);
		}
	}
	
	/**
	 * Only a Yes result closes the page. It acts on the view given as the event source, removes
	 * that page's temporary attachments when the form has attachment fields, and then runs
	 * onClose.
	 */
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		if (evt.getResult() == MessageBoxResult.Yes) {
			BillView formView = (BillView) evt.getSource();
			String formId = formView.getModel().getDataEntityType().getName();
			String pageId = formView.getPageId();
			if (AttachmentFieldServiceHelper.checkIfHasAttProp(formId)) {
				AttachmentFieldServiceHelper.removeTempAttachments(pageId);
			}
			formView.onClose();
		}
	}
	
	@Override
	protected FormController createFormController() {
		return new BillController(this);
	}
	
	/**
	 * A mainOrgId custom parameter is stored as a model context variable, keyed by the main org
	 * property name, for default value filling.
	 */
	@Override
	protected FormDataModel createDataModel() {
		String permissionItem = "47150e89000000ac";
		Object mainOrgId = getFormShowParameter().getCustomParam("mainOrgId");
		BillModel model = new BillModel(getEntityId(), getPageId(), services, getFormShowParameter().getAppId(),
				permissionItem);
		if (mainOrgId != null) {// 设置实体的主组织，默认值所用
			model.putContextVariable(model.getDataEntityType().getMainOrg(), mainOrgId);
		}
		return model;
	}
	
	/**
	 * load relies on this proxy type to fire the after-load event.
	 */
	@Override
	protected FormViewPluginProxy createPluginProxy() {
		return new BillViewPluginProxy();
	}
	
	/**
	 * Any queued setFormStatus action is removed before the new one is added, so the client
	 * receives only the latest status. The show parameter is not changed here; updateViewStatus
	 * does that.
	 */
	@KSMethod
	public void setBillStatus(BillOperationStatus value) {
		IClientViewProxy clientViewProxy = getService(IClientViewProxy.class);
		clientViewProxy.removeAction("setFormStatus");
		clientViewProxy.addAction("setFormStatus", value.getValue());
	}
	
	/**
	 * Reads the current model's number, not a value per id, and stores it only under the first id.
	 * Example: ids [1001, 1002] on a bill give {1001: current bill number}. Entities that are
	 * neither basedata nor bills map the first id to itself.
	 */
	protected HashMap<Object, Object> getNumberById(List<Object> ids) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();// key为id,value为编码或者名称
		if (ids.isEmpty()) {// 新增情况下
			return map;
		}
		MainEntityType et = getModel().getDataEntityType();
		String numberPropName = "";
		if (et instanceof BasedataEntityType) {
			numberPropName = ((BasedataEntityType) et).getNumberProperty();
			String number = (String) getModel().getValue(numberPropName);// 基础资料实体的名称属性、单据实体的编号属性的显示名字一样
			map.put(ids.get(0), number);
		} else if (et instanceof BillEntityType) {
			numberPropName = ((BillEntityType) et).getBillNo();
			String number = (String) getModel().getValue(numberPropName);
			map.put(ids.get(0), number);
		} else {
			map.put(ids.get(0), ids.get(0));
		}
		return map;
	}
	
	// 初始化字段权限
	private void initFieldsWithPermission() {
		IPageCache cache = getService(IPageCache.class);
		String pageId = getPageId();
		if (cache.get("canNotReadFields" + pageId) != null) {
			Set<String> oldCanNotReadFields = SerializationUtils
					.fromJsonString(cache.get("canNotReadFields" + pageId), Set.class);
			for (String oldCanNotReadField : oldCanNotReadFields) {
				setVisible("FieldPermission", Boolean.valueOf(true), new String[] { oldCanNotReadField });
			}
			cache.remove("canNotReadFields" + pageId);
		}
		if (cache.get("canNotWriteField" + pageId) != null) {
			Set<String> oldCanNotWriteFields = SerializationUtils
					.fromJsonString(cache.get("canNotWriteField" + pageId), Set.class);
			for (String oldCanNotWriteField : oldCanNotWriteFields) {
				setEnable("FieldPermission", Boolean.valueOf(true), new String[] { oldCanNotWriteField });
			}
			cache.remove("canNotWriteField" + pageId);
		}

		// The request context user id must be numeric; otherwise parseLong throws.
		long userId = Long.parseLong(RequestContext.get().getUserId());
		String mainOrg = getModel().getDataEntityType().getMainOrg();

		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		EntityType entityType = EntityMetadataCache.getDataEntityType(getEntityId());

		FieldControlRules fieldControlRules = permissionService.getFieldControlRules(userId,
				ShowFormHelper.getBizAppId(getFormShowParameter()), entityType.getName());

		// With no rules, the method stops after restoring, leaving all fields visible and enabled
		// and the cache cleared.
		if (fieldControlRules == null) {
			return;
		}
		// getFieldControlRule always returns a new object, so this branch always runs once rules
		// exist.
		FieldControlRule frule = getFieldControlRule(fieldControlRules, mainOrg, userId);
		if (frule != null) {

			Set<String> lstCanNotReadFields = frule.getCanNotReadFields();
			Set<String> lstCanNotWriteFields = frule.getCanNotWriteFields();
			for (String canNotReadField : lstCanNotReadFields) {
				setVisible("FieldPermission", Boolean.valueOf(false), new String[] { canNotReadField });
			}
			for (String canNotWriteField : lstCanNotWriteFields) {
				setEnable("FieldPermission", Boolean.valueOf(false), new String[] { canNotWriteField });
			}

			// The applied sets are cached under page-specific keys, so the next refresh can undo
			// exactly these changes.
			cache.put("canNotReadFields" + pageId, SerializationUtils.toJsonString(lstCanNotReadFields));
			cache.put("canNotWriteField" + pageId, SerializationUtils.toJsonString(lstCanNotWriteFields));

			hideContainerCollapseFields(lstCanNotReadFields);
		}
	}
	
	/**
	 * Merges the rules of every DTO that applies to the current record's main org; null rules are
	 * skipped. Without a main org on the entity, all DTOs are merged. Field sets drop duplicates,
	 * while the rule-field lists may repeat entries.
	 */
	private FieldControlRule getFieldControlRule(FieldControlRules fieldControlRules, String mainOrg, long userId) {
		FieldControlRule fieldControlRule = null;
		fieldControlRule = new FieldControlRule();
		fieldControlRule.setCanNotReadRuleFields(new ArrayList());
		fieldControlRule.setCanNotWriteRuleFields(new ArrayList());
		fieldControlRule.setCanNotReadFields(new HashSet());
		fieldControlRule.setCanNotWriteFields(new HashSet());

		if (StringUtils.isNotBlank(mainOrg)) {
			// An empty org field yields -1, which matches only a DTO whose org id or sub-org list
			// contains -1.
			long orgId = getMainOrgId(mainOrg);
			for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
				// Example: for org 5, DTO A with main org 5 matches. DTO B with main org 1,
				// sub-orgs included and sub-org list [5, 6] also matches. DTO C with main org 2
				// does not.
				if ((Objects.equals(listField.getMainOrgId(), Long.valueOf(orgId)))
						|| ((listField.getIncludeSubOrg())
								&& (listField.getSubOrgId().contains(Long.valueOf(orgId))))) {
					FieldControlRule temp = listField.getFieldControlRule();
					if (temp == null) {
						continue;
					}
					fieldControlRule.getCanNotReadRuleFields().addAll(temp.getCanNotReadRuleFields());

					fieldControlRule.getCanNotWriteRuleFields().addAll(temp.getCanNotWriteRuleFields());

					fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());

					fieldControlRule.getCanNotWriteFields().addAll(temp.getCanNotWriteFields());
				}

			}

		} else {
			for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
				FieldControlRule temp = listField.getFieldControlRule();
				if (temp == null) {
					continue;
				}
				fieldControlRule.getCanNotReadRuleFields().addAll(temp.getCanNotReadRuleFields());

				fieldControlRule.getCanNotWriteRuleFields().addAll(temp.getCanNotWriteRuleFields());

				fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());

				fieldControlRule.getCanNotWriteFields().addAll(temp.getCanNotWriteFields());
			}

		}

		return fieldControlRule;
	}
	
	/**
	 * Scans cached controls plus the root's direct items. Any container whose collapse fields
	 * overlap the unreadable fields gets the full unreadable list hidden.
	 */
	private void hideContainerCollapseFields(Set<String> canNotReadFields) {
		if ((canNotReadFields == null) || (canNotReadFields.isEmpty())) {
			return;
		}
		List<Control> allControls = new ArrayList();
		if ((cacheControls != null) && (!cacheControls.isEmpty())) {
			allControls.addAll(cacheControls.values());
		}

		FormRoot root = getRootControl();
		List<Control> rootControls = root.getItems();
		if (rootControls != null) {
			allControls.addAll(rootControls);
		}
		List<String> canNotReadFieldList = new ArrayList(canNotReadFields);
		for (Control ctrl : allControls) {
			if (!(ctrl instanceof Container)) {
				continue;
			}
			Container container = (Container) ctrl;
			List<String> collapseFields = container.getCollapseFields();
			if ((collapseFields == null) || (collapseFields.isEmpty())) {
				continue;
			}
			if (!Collections.disjoint(canNotReadFields, collapseFields)) {
				container.setCollapseFieldsVisible(null, canNotReadFieldList);
			}
		}
	}
	
	/**
	 * Fields inside an entry are hidden per control: card entries through setChildVisible, other
	 * entry fields through their own setVisible. All other keys are batched into one client
	 * setVisible action carrying the policy, and that action is sent even when no keys remain.
	 */
	private void setVisible(String policy, Boolean value, String... ctlKeys) {
		List<String> list = new ArrayList();
		for (String ctlKey : ctlKeys) {
			Control ctl = getControl(ctlKey);
			if ((ctl instanceof FieldEdit)) {

				if ((((FieldEdit) ctl).getProperty().getParent() instanceof EntryType)) {
					setVisible4EntryField(value, ctlKey, (FieldEdit) ctl);
				} else {
					list.add(ctlKey);
				}
				ctl.getView().getRootControl();
			} else {
				list.add(ctlKey);
			}
		}
		Map<String, Object> visableMap = new HashMap();
		visableMap.put("policy", policy);
		visableMap.put("visible", value);
		visableMap.put("keys", list.toArray());

		getClientProxy().addAction("setVisible", visableMap);
	}
	
	/**
	 * The entry is looked up by the field's parent entry name, because card entries need the
	 * child-visibility call instead of the field's own setVisible.
	 */
	private void setVisible4EntryField(Boolean value, String ctlKey, FieldEdit ctl) {
		EntryType entryType = (EntryType) ctl.getProperty().getParent();
		Control control = getControl(entryType.getName());
		if ((control instanceof CardEntry)) {
			((CardEntry) control).setChildVisible(value, -1, new String[] { ctlKey });
		} else {
			ctl.setVisible("", value);
		}
	}
	
	/**
	 * Entry fields are disabled through the field control itself. All other keys go into one
	 * client setEnable action with the given policy.
	 */
	private void setEnable(String policy, Boolean value, String... ctlKeys) {
		List<String> list = new ArrayList();
		for (String ctlKey : ctlKeys) {
			Control ctl = getControl(ctlKey);
			if ((ctl instanceof FieldEdit)) {
				if ((((FieldEdit) ctl).getProperty().getParent() instanceof EntryType)) {
					((FieldEdit) ctl).setEnable("", value, -1);
				} else {
					list.add(ctlKey);
				}
				ctl.getView().getRootControl();
			} else {
				list.add(ctlKey);
			}
		}
		Map<String, Object> enableMap = new HashMap();
		enableMap.put("policy", policy);
		enableMap.put("enable", value);
		enableMap.put("keys", list.toArray());

		getClientProxy().addAction("setEnable", enableMap);
	}
	
	/**
	 * Returns -1 when the org value is empty or of an unhandled type. A referenced object's
	 * primary key is parsed through its string form, and a plain Long is used as-is.
	 */
	private long getMainOrgId(String mainOrg) {
		DynamicObject obj = getModel().getDataEntity();
		long orgId = -1L;
		Object orgObj = obj.get(mainOrg);
		if (orgObj == null) {
			return orgId;
		}
		if ((orgObj instanceof DynamicObject)) {
			orgId = Long.parseLong(String.valueOf(((DynamicObject) orgObj).getPkValue()));
		} else if ((orgObj instanceof Long)) {
			orgId = ((Long) orgObj).longValue();
		}
		return orgId;
	}
	
	/**
	 * A blank bill status key returns before any refresh. A key that is not a model property skips
	 * the status mapping but still refreshes the layout and the main org lock.
	 */
	public void updateViewStatus() {
		String billStatus = ((BillEntityType) getModel().getDataEntityType()).getBillStatus();
		if (StringUtils.isBlank(billStatus)) {
			return;
		}
		if (getModel().getProperty(billStatus) != null) {
			// 即有单据状态字段，刷新按钮显隐状态
			BillOperationStatus curOptStatus = null;
			if (getFormShowParameter().getStatus() == OperationStatus.VIEW) {
				curOptStatus = BillOperationStatus.VIEW;
			} else {
				// Mapping: "A" gives EDIT for records loaded from the database and ADDNEW
				// otherwise, "B" gives SUBMIT, and "C" gives AUDIT. Any other value leaves the
				// status unchanged.
				String value = (String) getModel().getValue(billStatus);
				if ("A".equals(value)) {
					boolean bFromDb = getModel().getDataEntity().getDataEntityState().getFromDatabase();
					if (bFromDb) {
						curOptStatus = BillOperationStatus.EDIT;
					} else {
						curOptStatus = BillOperationStatus.ADDNEW;
					}
				} else if ("B".equals(value))
					curOptStatus = BillOperationStatus.SUBMIT;
				else if ("C".equals(value)) {
					curOptStatus = BillOperationStatus.AUDIT;
				}
			}

			if (curOptStatus != null) {
				setBillStatus(curOptStatus);

				BillShowParameter showParameter = (BillShowParameter) getFormShowParameter();
				if (showParameter.getBillStatus() != curOptStatus) {
					// 同步显示参数中的单据状态并缓存
					showParameter.setBillStatus(curOptStatus);
					// The show parameter is cached, so later requests such as checkDataChanged
					// read the updated bill status.
					cacheFormShowParameter();
				}
			}
		}

		updateBillLayout();

		// 更新主组织锁定状态
		lockMainOrgField();
	}
	
	/**
	 * Marks the callback as coming from a bill view. The primary key is attached only once data is
	 * loaded.
	 */
	protected CloseCallBackWraper getCloseCallBackWraper() {
		CloseCallBackWraper closeCallBackWraper = super.getCloseCallBackWraper();
		if (closeCallBackWraper != null) {
			closeCallBackWraper.setBillView(true);
			if (getModel().isDataLoaded()) {
				closeCallBackWraper.setPkId(((BillModel) getModel()).getPKValue());
			}
		}
		return closeCallBackWraper;
	}
	
	/**
	 * In bill-type layout mode, with a bill type field present, a default-value provider seeded
	 * with the show parameter's bill type id is registered. That id must be numeric here, because
	 * it is parsed without a fallback.
	 */
	protected void initiService() {
		super.initiService();
		if (LayoutControlInfo.isBillTypeLayout()) {
			// 根据单据类型改变界面
			BillEntityType dt = (BillEntityType) getModel().getDataEntityType();
			BillShowParameter billShowParameter = (BillShowParameter) getFormShowParameter();
			if (StringUtils.isNotBlank(dt.getBillType())) {
				Long defaultBillTypeId = null;
				if (StringUtils.isNotBlank(billShowParameter.getBillTypeId())) {
					defaultBillTypeId = Long.parseLong(billShowParameter.getBillTypeId());
				}
				addService(IDefValueProvider.class, new BillTypeDefValueProvider(this, defaultBillTypeId));
			}
		}
	}
	
	/**
	 * Returns true only when a new form was shown using a show parameter converted from the
	 * matched layout scheme. Mobile pages, disabled schemes and an explicit non-zero scheme id all
	 * return false.
	 */
	public boolean loadPageLayout() {
		if (formShowParameter instanceof MobileBillShowParameter) {
			// 当前为移动端，无需根据版面调整界面元素
			return false;
		}
		if (((BillShowParameter) formShowParameter).isDisableLayoutScheme()) {
			// 当前不允许使用版面功能
			return false;
		}
		Long originaScheme = ((BillShowParameter) formShowParameter).getLayoutSchemeId();
		BillLayoutScheme bls = getLayoutScheme();
		if (originaScheme != null && originaScheme != 0) {
			// 设置为不使用预设版面方案，则不允许根据当前组织、单据类型获取版面。
			return false;
		}
		String billTypeKey = ((BillEntityType) getModel().getDataEntityType()).getBillType();
		boolean hidden = false;
		// The bill type is treated as hidden when the entity has no bill type key or the page has
		// no control for it.
		if (StringUtils.isBlank(billTypeKey) || getControl(billTypeKey) == null) {
			// 没有单据类型字段或控件
			hidden = true;
		}
		BillShowParameter billShowParameter = bls.convertLayoutShowParameter((BillShowParameter) formShowParameter,
				hidden);

		if (billShowParameter != null) {
			showForm(billShowParameter);
			return true;
		}
		return false;
	}
	
	/**
	 * A missing layout org becomes 0, and a bill type id that does not parse becomes 0. Example:
	 * "abc" gives bill type 0.
	 */
	private BillLayoutScheme getLayoutScheme() {
		BillLayoutParameter blp = new BillLayoutParameter();
		BillShowParameter billShowParameter = (BillShowParameter) getFormShowParameter();
		Long newOrgValue = billShowParameter.getLayoutMainOrgId();
		long orgId = 0;
		if (newOrgValue != null) {
			orgId = newOrgValue;
		}
		blp.setOrgId(orgId);

		long billTypeId = 0;
		String billType = billShowParameter.getBillTypeId();
		if (StringUtils.isNotBlank(billType)) {
			// 解析显示参数中的单据类型ID，无法解析时为0
			try {
				billTypeId = Long.parseLong(billType);
			} catch (Exception e) {
				billTypeId = 0;
			}
		}
		blp.setBillTypeId(billTypeId);
		return new BillLayoutScheme((IBillModel) getModel(), billShowParameter, blp);
	}

	/**
	 * Bill-type layout mode keeps the base provider. Otherwise the provider gets the show
	 * parameter's layout scheme id, which may be null.
	 */
	@Override
	protected FormDefValueProvider createFormDefValueProvider() {
		if (LayoutControlInfo.isBillTypeLayout()) {
			return super.createFormDefValueProvider();
		}

		BillShowParameter billShowParameter = (BillShowParameter) getFormShowParameter();
		Long layoutSchemeId = billShowParameter.getLayoutSchemeId();
		return new BillDefValueProvider(this, layoutSchemeId);
	}

	/**
	 * True only when both MUTEX_OPER_KEY and MUTEX_OBJ_ID are present in this page's cache.
	 */
	private boolean isMutexByThisPage() {
		IPageCache pageCache = getService(IPageCache.class);
		String operKey = pageCache.get("MUTEX_OPER_KEY");
		String objId = pageCache.get("MUTEX_OBJ_ID");
		if (operKey != null && objId != null) {
			return true;
		}
		return false;
	}
}
