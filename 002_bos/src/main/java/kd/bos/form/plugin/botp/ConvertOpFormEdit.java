/*
 * Drives the convert-options dialog, where the user picks a bill, a conversion rule and, for a
 * push, a business organization, and then runs a push or a draw through ConvertServiceHelper. The
 * ConvertOpParameter arrives as a JSON custom parameter; it is parsed on first use and kept in a
 * field that every step reads. Creating the data fills the bill combo, which chains to the rule
 * and org combos, and each bill change refills both. OK either pushes directly, pushes through a
 * background executor behind a progress form, or runs a pre-draw step that opens a filtered source
 * list whose close callback performs the draw into the target bill view. The progress form's close
 * callback reads the cached result by task id, shows a message or report, and clears that cache.
 */
package kd.bos.form.plugin.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.bill.IBillView;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.botp.Push;
import kd.bos.form.operate.botp.PushBigDataExecuter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * 单据转换（下推/拉单）选项表单插件
 */
public class ConvertOpFormEdit extends AbstractFormPlugin {

	/**
	 * Resource project name passed to ResManager.loadKDString for every localized message in this
	 * plugin.
	 */
	private static final String BOS_FORM_BUSINESS = "bos-form-business";
	public static final String FormId_ConvertOp = "botp_convertop";
	public static final String FormId_ConvertResult = "botp_convertresult";
	// 单据转换动态参数
	public static final String CustParam_OpParam = "opparam";
	// 目标单据实体标识
	private static final String KEY_FBILL = "fbill";
	// 目标单据单据转换规则
	private static final String KEY_FRULE = "frule";
	// 目标单据业务组织
	private static final String KEY_FRELATIONORG = "frelationorg";
	// 转单报告
	private static final String KEY_SHOWREPORT = "showreport";
	// 导出来源单据公式
	private static final String KEY_OUTFORMULA = "outformula";
	// 转换并保存
	private static final String KEY_PUSHANDSAVE = "pushandsave";
	// 确定按钮
	private static final String KEY_OK = "btnok";
	// 拉单关闭回调动作
	private static final String CLOSECALLACTIONID_DRAW = "draw";
	// 下推后生成进度条关闭回调动作
	private static final String CLOSECALLACTIONID_CONVERTPROGRESS = "convertprogress";
	/** 自动匹配规则 */
	private static final String ALLRULE = "@all";

	/**
	 * Filled lazily by getConvertOpParamter; fillRuleCombo reads this field directly, so
	 * getConvertOpParamter must have run before it, as it does in fillBillCombo and
	 * getCurrConvertBill.
	 */
	private ConvertOpParameter opParameter; // 转换控制参数

	/**
	 * Static, so one pool of five threads is shared by every instance of this plugin; it runs the
	 * PushBigDataExecuter jobs started by doPushAndSave.
	 */
	private static ThreadPool threadPool = ThreadPools.newFixedThreadPool("ConvertOpFormEdit", 5);

	@Override
	public void initialize() {
		super.initialize();
		// 添加按钮点击事件监听
		this.addClickListeners(KEY_OK);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// Filling the bill combo also chains into the rule and org combos, so the dialog opens
		// with defaults already chosen.
		fillBillCombo();

	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 拉单时隐藏转单报告、导出来源单据公式选项框
		if (this.getConvertOpParamter().getOpType().compareTo(ConvertOpType.Push) != 0) {
			// compareTo differs from 0 for every type other than Push, so Draw and SpecPush both
			// hide the two options.
			this.getView().setVisible(false, new String[] { KEY_SHOWREPORT, KEY_OUTFORMULA });
		}

	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control srcCtrl = (Control) evt.getSource();
		// Only the OK button is handled, and its key is compared ignoring case.
		if (KEY_OK.equalsIgnoreCase(srcCtrl.getKey())) {
			ConvertOpParameter opParameter = this.getConvertOpParamter();
			// Op types other than Push and Draw, SpecPush included, fall through both branches and
			// do nothing on OK.
			if (opParameter.getOpType() == ConvertOpType.Push) {
				this.doPush(opParameter);
			} else if (opParameter.getOpType() == ConvertOpType.Draw) {
				this.doBeforeDraw(opParameter);
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// 处理来源单据变更
		super.propertyChanged(e);
		// Only a change of the bill field refills the other combos; null makes each method look
		// the bill up from the current KEY_FBILL value, and rules come first because fillOrgCombo
		// reads KEY_FRULE.
		if (e.getProperty().getName().equalsIgnoreCase(KEY_FBILL)) {
			fillRuleCombo(null);
			fillOrgCombo(null);
		}

	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		if (closedCallBackEvent.getActionId().equalsIgnoreCase(CLOSECALLACTIONID_DRAW)) {
			// The list form returns the selected rows; doDraw ignores a null or empty return, for
			// example when the list is closed without a selection.
			ListSelectedRowCollection rows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
			this.doDraw(rows);
		} else if (closedCallBackEvent.getActionId().equalsIgnoreCase(CLOSECALLACTIONID_CONVERTPROGRESS)) {
			// 下推自动保存进度条关闭后，显示执行结果或出错报告
			String taskId = (String) closedCallBackEvent.getReturnData();
			// The progress form returns the task id under which the background push cached its
			// arguments and result.
			this.showPushBigDataResult(taskId);
		}
	}

	/**
	 * 下推来源单据
	 */
	private void doPush(ConvertOpParameter opParameter) {
		String targetEntityNumber = (String) this.getModel().getValue(KEY_FBILL);
		String ruleId = (String) this.getModel().getValue(KEY_FRULE);
		// Holds "0" when the auto-calc item built by fillOrgCombo is selected.
		String defOrgId = (String) this.getModel().getValue(KEY_FRELATIONORG);
		Boolean showReport = (Boolean) this.getModel().getValue(KEY_SHOWREPORT);
		// Defaults to false when the form has no push-and-save field, so getValue is never called
		// for a missing property.
		Boolean pushAndSave = false;
		if (this.getModel().getProperty(KEY_PUSHANDSAVE) != null) {
			pushAndSave = (Boolean) this.getModel().getValue(KEY_PUSHANDSAVE);
		}

		PushArgs args = new PushArgs();
		// When the parameter carries no app id, the check-right app id of this form's show
		// parameter is used.
		if (StringUtils.isNotBlank(opParameter.getAppId())) {
			args.setAppId(opParameter.getAppId());
		} else {
			args.setAppId(this.getView().getFormShowParameter().getCheckRightAppId());
		}

		args.setSourceEntityNumber(opParameter.getEntityNumber());
		args.setTargetEntityNumber(targetEntityNumber);
		args.setHasRight(opParameter.isHasRight());
		args.addCustomParam("botp_requiredatamutex", String.valueOf(true));
		args.setAutoSave(true);
		// 得到目标单对应的转换规则ID
		for (ConvertBill bill : opParameter.getBills()) {
			// Only the first bill whose entity number matches the target, ignoring case, adds its
			// rule ids, and every one of its rules is added, including those the rule combo hides
			// as invisible.
			if (!StringUtils.equalsIgnoreCase(targetEntityNumber, bill.getEntityNumber())) {
				continue;
			}
			for (ConvertOpRule rule : bill.getRules()) {
				args.getRuleIds().add(rule.getRuleId());
			}
			break;
		}

		// A specific rule is passed as the rule id; "@all" leaves it unset with only the id list
		// above, unless the parameter requires an explicit rule, in which case a tip is shown and
		// nothing is pushed.
		if (!ALLRULE.equals(ruleId)) {
			args.setRuleId(ruleId);
		} else if (getConvertOpParamter().isMustSelectRule()) {
			this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u9009\u62e9\u8f6c\u6362\u89c4\u5219\uff01", "ConvertOpFormEdit_5", BOS_FORM_BUSINESS, new Object[0]));
			return;
		}
		// 未选择组织或选择自动计算时不指定默认组织
		if (!StringUtils.isBlank(defOrgId) && !StringUtils.equals("0", defOrgId)) {
			args.setDefOrgId(Long.valueOf(defOrgId));
		}

		args.setSelectedRows(opParameter.getSelectedRows());
		args.setBuildConvReport(true);
		args.getCustomParams().putAll(opParameter.getCustomParams());

		// The formula flag is only sent when the form has that field.
		if (this.getModel().getProperty(KEY_OUTFORMULA) != null) {
			Boolean outFormula = (Boolean) this.getModel().getValue(KEY_OUTFORMULA);
			args.addCustomParam("botp_outformula", String.valueOf(outFormula));
		}

		// The parent page is fetched without its plugins and receives the push-by-bill options
		// and, later, the target bill display.
		IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
		Push.addPushByBillOption(parentView, args);

		// Push-and-save hands the whole run to the background path, so no synchronous push
		// happens.
		if (pushAndSave) {
			this.doPushAndSave(args);
			return;
		}

		ConvertOperationResult result = ConvertServiceHelper.push(args);
		// 处理转换结果
		if (result.isSuccess() && (result.getCachePageIds().size() + result.getTargetBillIds().size() != 0)) {
			if (result.getCachePageIds().size() + result.getTargetBillIds().size() == 1) {
				Push.showTargetBill(parentView, args, result, showReport);
				// The parent view's actions are sent before this dialog closes.
				this.getView().sendFormAction(parentView);
				this.getView().close();
			} else {
				Push.showMultiTargetBills(parentView, args, result, showReport);
				this.getView().sendFormAction(parentView);
				this.getView().close();
			}
		} else {
			Push.showReport(this.getView(), args, result);
		}
	}

	/**
	 * 下推自动保存
	 */
	private void doPushAndSave(PushArgs args) {
		// 显示分批保存进度条，关闭时回调
		ConvertProgressEdit.showConvertProgressForm(this.getView(), args, new CloseCallBack(this, CLOSECALLACTIONID_CONVERTPROGRESS));
		// PushArgs加入缓存
		String argJson = SerializationUtils.toJsonString(args);
		// The serialized arguments are cached under the task id so showPushBigDataResult can
		// rebuild them for the report after the progress form closes.
		ConvertOpProgressCache.setConvertArgs(args.getTaskId(), argJson);
		// 调用下推数据批量保存线程
		PushBigDataExecuter executer = new PushBigDataExecuter(args);
		// Runs asynchronously on the shared pool; the progress form shown above is what the user
		// sees until it closes and calls back.
		threadPool.execute(executer);
	}

	/**
	 * 显示下推分批自动保存结果
	 */
	private void showPushBigDataResult(String taskId) {
		// A blank task id returns at once, and no cache entry is cleared.
		if (StringUtils.isBlank(taskId)) {
			return;
		}

		ConvertOperationResult result = ConvertOpProgressCache.getCacheOperateResult(taskId);
		// With no cached result nothing is shown, but the cache is still cleared below.
		if (result != null) {

			boolean fail = false;
			// One bill report that is not fully successful is enough to mark the run as failed.
			for (SourceBillReport billReport : result.getBillReports()) {
				if (!billReport.isFullSuccess()) {

					fail = true;
					break;
				}
			}

			// The success message needs both no failed report and at least one target bill id; it
			// is formatted with the target count and the run time in seconds.
			if (!fail && !result.getTargetBillIds().isEmpty()) {
				this.getView().
						showMessage(String.format(ResManager.loadKDString("\u5927\u5355\u4e0b\u63a8\u6267\u884c\u5b8c\u6bd5\uff0c\u81ea\u52a8\u751f\u6210\u4e86%s\u5f20\u76ee\u6807\u5355\uff0c\u5171\u8017\u8d39%s\u79d2",
								"ConvertOpFormEdit_2", BOS_FORM_BUSINESS, new Object[0]),
								result.getTargetBillIds().size(), result.getRunSecond()));
			} else {
				String argJson = ConvertOpProgressCache.getConvertArgs(taskId);
				// The report needs the original PushArgs, so they are rebuilt from the JSON cached
				// by doPushAndSave.
				PushArgs args = SerializationUtils.fromJsonString(argJson, PushArgs.class);
				Push.showReport(this.getView(), args, result);
			}
		}

		// Cleared on every path that got past the blank-id check.
		ConvertOpProgressCache.clearCache(taskId);
	}

	/**
	 * 拉单预处理
	 */
	private void doBeforeDraw(ConvertOpParameter opParameter) {
		// In a draw the bill combo holds the source entity, while the parameter's entity number is
		// the target.
		String sourceEntityNumber = (String) this.getModel().getValue(KEY_FBILL);
		String ruleId = (String) this.getModel().getValue(KEY_FRULE);

		BeforeDrawArgs args = new BeforeDrawArgs();
		args.setSourceEntityNumber(sourceEntityNumber);
		args.setTargetEntityNumber(opParameter.getEntityNumber());
		args.setTargetPageId(opParameter.getTargetBillPageId());
		args.setRuleId(ruleId);
		args.getCustomParams().putAll(opParameter.getCustomParams());
		ConvertOperationResult opResult = ConvertServiceHelper.beforeDraw(args);
		// The cast assumes beforeDraw returns a BeforeDrawOpResult for draw arguments.
		BeforeDrawOpResult result = (BeforeDrawOpResult) opResult;

		if (!result.isSuccess()) {
			this.getView().showErrorNotification(result.getMessage());
		} else {
			String filter = result.getDrawFilter();

			// 创建单据列表窗体展示来源单据
			String sourceFormId = StringUtils.isNotBlank(result.getDrawSourceLayout()) ? result.getDrawSourceLayout()
					: sourceEntityNumber;
			// The list uses the layout from the pre-draw result when one is given, otherwise the
			// source entity number.
			ListShowParameter showParameter = ShowFormHelper.createShowListForm(sourceFormId, true);
			// Pc端拉单路由的列表显示参数自定义参数加入标识，不校验产品权限
			showParameter.getCustomParams().put("isIgnoreLicense", true);
			// 设置来源单据拉单源头标志
			showParameter.getCustomParams().put("bos_call_source_type", "botp_draw");
			// The draw filter from the pre-draw step limits which source rows the list offers.
			showParameter.getListFilterParameter().setQFilter(filter);
			if (result.getDrawSelectedEntity().size() > 0) {
				// Only the last selected entity is used, for example entities [a, b] give b, and
				// row merging is switched off for it.
				String selectEntity = result.getDrawSelectedEntity().get(result.getDrawSelectedEntity().size() - 1);
				showParameter.getListFilterParameter().setSelectEntity(selectEntity);
				showParameter.getCustomParams().put("ismergerows", false);
			}
			// 根据来源单的主业务组织决定来源列表的隔离方式
			if (result.getSrcMainOrgId() != null) {
				// A source main org id isolates the list by that org; without one the list is not
				// isolated.
				showParameter.setIsolationOrg(true);
				showParameter.setUseOrgId(result.getSrcMainOrgId());
			} else {
				showParameter.setIsolationOrg(false);
			}
			// 设置回调动作
			CloseCallBack closeCallBack = new CloseCallBack(this, CLOSECALLACTIONID_DRAW);
			// The "draw" action id routes the list's close back through closedCallBack into
			// doDraw.
			showParameter.setCloseCallBack(closeCallBack);
			this.getView().showForm(showParameter);
		}
	}

	/**
	 * 执行拉单操作
	 */
	private void doDraw(ListSelectedRowCollection rows) {
		// Nothing to draw when the list returned no rows.
		if ((rows == null) || (rows.size() == 0)) {
			return;
		}

		ConvertOpParameter opParameter = getConvertOpParamter();
		// Bill and rule are read again at callback time, so they are the values in the dialog when
		// the list closed.
		String sourceEntityNumber = (String) this.getModel().getValue(KEY_FBILL);
		String ruleId = (String) this.getModel().getValue(KEY_FRULE);
		DrawArgs args = new DrawArgs();
		args.setSourceEntityNumber(sourceEntityNumber);
		args.setTargetEntityNumber(opParameter.getEntityNumber());
		args.addCustomParam("botp_requiredatamutex", String.valueOf(true));
		args.getSelectedRows().addAll(rows);
		args.setTargetPageId(opParameter.getTargetBillPageId());
		args.setRuleId(ruleId);
		args.setBuildConvReport(true);
		args.getClearEntrys().addAll(opParameter.getClearEntrys());
		args.getCustomParams().putAll(opParameter.getCustomParams());
		// 执行拉单操作
		ConvertOperationResult result = ConvertServiceHelper.draw(args);

		// 处理转换结果
		if (result.isSuccess() && result.getCachePageIds().size() != 0) {
			// The target bill page is found by page id and cast to IBillView.
			IBillView billView = (IBillView) this.getView().getView(opParameter.getTargetBillPageId());

			// 将生成的单据数据DataEntity填充到billFormView中
			IRefrencedataProvider refProvider = new IRefrencedataProvider() {

				// Loads referenced data through BusinessDataReader; the same provider is used both
				// to load the target objects and to release them.
				@SuppressWarnings("rawtypes")
				@Override
				public void fillReferenceData(Object[] dataEntitys, IDataEntityType type) {
					BusinessDataReader.loadRefence(dataEntitys, type);
				}
			};
			// Target objects are built with the target view's bill entity type, and only the first
			// one is pushed into its model.
			@SuppressWarnings("rawtypes")
			List<DynamicObject> dataEntitys = result.loadTargetDataObjects(refProvider,
					(BillEntityType) billView.getModel().getDataEntityType());
			((IBillModel) billView.getModel()).push(dataEntitys.get(0));
			// Registers ReleaseConvertDataMutexPlugin on the target view with this result before
			// the view is updated.
			ReleaseConvertDataMutexPlugin.addReleaseSourceDataMutexPlugin(billView, result);
			billView.updateView();
			this.getView().sendFormAction(billView);
			this.getView().close();

			// Release runs after this dialog is closed, with the same provider and entity type
			// used for loading.
			result.release(refProvider,
					(BillEntityType) billView.getModel().getDataEntityType());

		} else {
			// A failure or an empty list of cached pages shows the conversion report on this
			// dialog.
			Push.showReport(this.getView(), args, result);
		}
	}


	/**
	 * 填充单据下拉框，名称重复的单据在名称后附加实体标识
	 */
	private void fillBillCombo() {
		ConvertOpParameter opParameter = getConvertOpParamter();

		ConvertBill defTargetBill = null;
		// A blank item always comes first, so the combo can hold an empty selection.
		List<ComboItem> billItems = new ArrayList<ComboItem>(10);
		ComboItem blankItem = new ComboItem();
		blankItem.setValue("");
		blankItem.setCaption(new LocaleString());
		billItems.add(blankItem);

		// 第一次只统计单据名称出现次数
		Map<String, Integer> entityNameCounts = new HashMap<String, Integer>(opParameter.getBills().size());
		// The first pass counts captions; a blank entity name is replaced by the entity number in
		// the shared ConvertBill itself, so later code sees the filled name.
		for (ConvertBill bill : opParameter.getBills()) {
			if (StringUtils.isBlank(bill.getEntityName())) {
				bill.setEntityName(bill.getEntityNumber());
			}
			Integer count = entityNameCounts.get(bill.getEntityName());
			if (count == null) {
				entityNameCounts.put(bill.getEntityName(), 1);
			} else {
				entityNameCounts.put(bill.getEntityName(), count + 1);
			}
		}

		// 第二次填充
		for (ConvertBill bill : opParameter.getBills()) {
			ComboItem billItem = new ComboItem();
			billItem.setValue(bill.getEntityNumber());
			// After the first pass a name is blank only when the entity number is blank too.
			if (StringUtils.isBlank(bill.getEntityName())) {
				billItem.setCaption(
						new LocaleString(Lang.get().getLocale().toString(), bill.getEntityNumber()));
			} else if (entityNameCounts.get(bill.getEntityName()).intValue() > 1) {
				billItem.setCaption(new LocaleString(Lang.get().getLocale().toString(),
						bill.getEntityName() + " (" + bill.getEntityNumber() + ")"));
			} else {
				billItem.setCaption(
						new LocaleString(Lang.get().getLocale().toString(), bill.getEntityName()));
			}
			billItems.add(billItem);

			// The loop never breaks, so the last bill matching either the default target or the
			// default source becomes the default.
			if (StringUtils.equalsIgnoreCase(bill.getEntityNumber(), opParameter.getDefTargetBill())
					|| StringUtils.equalsIgnoreCase(bill.getEntityNumber(), opParameter.getDefSourceBill())) {
				defTargetBill = bill;
			}
		}

		// 更新目标单据下拉菜单
		ComboEdit billEditor = (ComboEdit) this.getView().getControl(KEY_FBILL);
		billEditor.setComboItems(billItems);
		// With no bills no value is set and defTargetBill stays null, so the rule combo falls back
		// to the current value and the org combo is hidden.
		if (opParameter.getBills().size() > 0) {
			if (defTargetBill == null) {
				defTargetBill = opParameter.getBills().get(0);
			}
			this.getModel().setValue(KEY_FBILL, defTargetBill.getEntityNumber());
		}

		// 根据目标单自动查询规则
		fillRuleCombo(defTargetBill);
		// 根据目标单自动更新下拉框
		fillOrgCombo(defTargetBill);
	}

	/**
	 * 根据目标单实体更新规则下拉选项
	 */
	private void fillRuleCombo(ConvertBill bill) {
		ConvertBill currBill = bill;
		// A null bill means the one currently selected in the bill combo.
		if (currBill == null) {
			currBill = this.getCurrConvertBill();
		}

		boolean isPush = false;
		// SpecPush counts as a push for the rule list, though fillOrgCombo queries orgs only for
		// Push.
		if (this.opParameter.getOpType() == ConvertOpType.Push || this.opParameter.getOpType() == ConvertOpType.SpecPush)
			isPush = true;

		List<ComboItem> ruleItems = new ArrayList<ComboItem>();
		String defRuleId = "";
		boolean isDefTargetBill = false;
		if (isPush) {
			// 推式与指定推式转换,在下拉选项中加入自动匹配规则项
			ComboItem blankItem = new ComboItem();
			blankItem.setValue(ALLRULE);
			blankItem.setCaption(new LocaleString(ResManager.loadKDString("\u81ea\u52a8\u5339\u914d\u89c4\u5219", "ConvertOpFormEdit_3",BOS_FORM_BUSINESS, new Object[0])));
			ruleItems.add(blankItem);

			// The default rule is honoured only when the current bill is the default target bill;
			// in a draw this stays false and the first rule is picked.
			if (currBill != null) {
				isDefTargetBill = StringUtils.equalsIgnoreCase(currBill.getEntityNumber(),
						opParameter.getDefTargetBill());
			}
		}
		if (currBill != null) {
			for (ConvertOpRule rule : currBill.getRules()) {
				// Rules that are not visible are left out of the combo but still appear in the
				// push and org rule id lists.
				if (!rule.isVisibled()) {
					continue;
				}

				ComboItem ruleItem = new ComboItem();
				ruleItem.setValue(rule.getRuleId());
				ruleItem.setCaption(new LocaleString(rule.getRuleName()));
				ruleItems.add(ruleItem);

				if (isDefTargetBill && StringUtils.equalsIgnoreCase(rule.getRuleId(), opParameter.getDefRuleId())) {
					defRuleId = rule.getRuleId();
				}
			}
		}

		ComboEdit billEditor = (ComboEdit) this.getView().getControl(KEY_FRULE);
		billEditor.setComboItems(ruleItems);
		// An empty list, for example a draw with no bill or no visible rules, clears the rule
		// value.
		if (ruleItems.size() == 0) {
			this.getModel().setValue(KEY_FRULE, "");
		} else {
			if (StringUtils.isBlank(defRuleId)) {
				// Without a matching default the first item wins, which is "@all" in push modes.
				defRuleId = ruleItems.get(0).getValue();
			}
			this.getModel().setValue(KEY_FRULE, defRuleId);
		}
	}

	/**
	 * 目标单据主业务时更新业务组织列表,非主业务隐藏
	 */
	private void fillOrgCombo(ConvertBill bill) {
		ConvertBill currBill = bill;
		if (currBill == null) {
			currBill = this.getCurrConvertBill();
		}
		// With no bill the org combo is hidden and left unfilled.
		if (currBill == null) {
			this.getView().setVisible(false, new String[] { KEY_FRELATIONORG });
			return;
		}
		ConvertOpParameter opParameter = this.getConvertOpParamter();
		List<Long> orgIds = new ArrayList<>();
		// Only Push asks the service for optional orgs; every other op type hides the combo.
		if (opParameter.getOpType() == ConvertOpType.Push) {
			String targetEntityNumber = currBill.getEntityNumber();
			// Reads the rule combo, so the rule combo must be filled before this method runs, as
			// both callers do.
			String ruleId = (String) this.getModel().getValue(KEY_FRULE);

			GetTargetOptionalOrgsArgs args = new GetTargetOptionalOrgsArgs();
			args.setAppId(opParameter.getAppId());
			args.setSourceEntityNumber(opParameter.getEntityNumber());
			args.setTargetEntityNumber(targetEntityNumber);
			for (ConvertOpRule rule : currBill.getRules()) {
				args.getRuleIds().add(rule.getRuleId());
			}
			// "@all" leaves the rule id unset and sends only the full rule id list.
			if (!ALLRULE.equals(ruleId)) {
				args.setRuleId(ruleId);
			}
			args.setSelectedRows(opParameter.getSelectedRows());
			GetTargetOptionalOrgsResult orgsResult = ConvertServiceHelper.getTargetOptionalOrgs(args);

			// The combo stays hidden unless the query succeeds, the target has a main org and the
			// result asks for the combo.
			if (!orgsResult.isSuccess() || !orgsResult.isHasMainOrg()) {
				this.getView().setVisible(false, new String[] { KEY_FRELATIONORG });
			} else {
				if (!orgsResult.isShowTargetOrgCombo()) {
					this.getView().setVisible(false, new String[] { KEY_FRELATIONORG });
				} else {
					orgIds.addAll(orgsResult.getOrgIds());
				}
			}

			// 填充下拉选项框
			List<ComboItem> orgItems = new ArrayList<ComboItem>();
			// The auto-calc item has value "0", which doPush treats as no default org.
			ComboItem blankItem = new ComboItem(
					new LocaleString(ResManager.loadKDString("\u81ea\u52a8\u8ba1\u7b97", "ConvertOpFormEdit_4",BOS_FORM_BUSINESS, new Object[0])), "0");
			orgItems.add(blankItem);

			if (orgIds.isEmpty()) {
				this.getView().setVisible(false, new String[] { KEY_FRELATIONORG });
			} else {
				this.getView().setVisible(true, new String[] { KEY_FRELATIONORG });
				// 从缓存中批量获取业务组织信息,默认显示前10个
				Object arrOrgIds[];
				// At most ten orgs are listed; for example 25 ids give only indices 0 to 9.
				if (orgIds.size() > 10) {
					arrOrgIds = new Object[10];
					for (int i = 0; i < 10; i++) {
						arrOrgIds[i] = orgIds.get(i);
					}
				} else {
					arrOrgIds = orgIds.toArray();
				}
				DynamicObjectType orgMainType = EntityMetadataCache.getSubDataEntityType("bos_org",
						new ArrayList<String>());
				// Orgs are read from the cache; entries follow the returned map's order, and ids
				// not returned get no item.
				Map<Object, DynamicObject> orgs = BusinessDataServiceHelper.loadFromCache(arrOrgIds, orgMainType);
				for (Entry<Object, DynamicObject> orgItem : orgs.entrySet()) {
					ComboItem ruleItem = new ComboItem();
					ruleItem.setValue(orgItem.getKey().toString());
					// The caption is the org's "name" property.
					ruleItem.setCaption(new LocaleString(orgItem.getValue().get("name").toString()));
					orgItems.add(ruleItem);
				}
			}
			ComboEdit billEditor = (ComboEdit) this.getView().getControl(KEY_FRELATIONORG);
			billEditor.setComboItems(orgItems);
			if (orgItems.size() == 0) {
				this.getModel().setValue(KEY_FRELATIONORG, "");
			} else {
				// The auto-calc item is chosen by default, so the push computes the org unless the
				// user picks one.
				this.getModel().setValue(KEY_FRELATIONORG, blankItem.getValue());
			}

		} else {
			this.getView().setVisible(false, new String[] { KEY_FRELATIONORG });
		}
	}

	/**
	 * 获取当前的下拉框目标单据的实体
	 */
	private ConvertBill getCurrConvertBill() {
		ConvertBill currBill = null;
		ConvertOpParameter opParameter = this.getConvertOpParamter();
		String fldValue = (String) this.getModel().getValue(KEY_FBILL);
		// Returns null when there is no parameter or the bill combo is blank.
		if (opParameter == null || StringUtils.isBlank(fldValue)) {
			return null;
		}

		for (ConvertBill convertBill : opParameter.getBills()) {
			// Matching here is exact and case-sensitive, unlike the case-insensitive match in
			// doPush.
			if (StringUtils.equals(fldValue, convertBill.getEntityNumber())) {
				currBill = convertBill;
				break;
			}
		}
		return currBill;
	}

	/**
	 * 获取单据转换的动态参数
	 */
	private ConvertOpParameter getConvertOpParamter() {
		// Parsed once per plugin instance and reused by all later calls.
		if (this.opParameter == null) {
			String opParamJson = (String) this.getView().getFormShowParameter().getCustomParam(CustParam_OpParam);
			if (StringUtils.isNotBlank(opParamJson)) {
				this.opParameter = SerializationUtils.fromJsonString(opParamJson, ConvertOpParameter.class);
			} else {
				// Without the custom parameter an empty parameter typed as Push is used, so the
				// dialog behaves as a push.
				this.opParameter = new ConvertOpParameter();
				this.opParameter.setOpType(ConvertOpType.Push);
			}
		}
		return this.opParameter;
	}
}
