/*
 * A list plugin for write-back rules that works on the list's filters, its displayed rows and the
 * focused selection. Filter defaults come from the source and target entity custom parameters.
 * Displayed rows get a normalized custstatus. After an operation succeeds, its key decides the
 * action: new and modify open the rule edit form, while copy, ext and inherit derive a new rule
 * from the focused one under a fresh global id and save it. Each of those saves reports through
 * checkSaveResult. When the edit form closes and returns data, the list is refreshed through the
 * modify callback.
 */
package kd.bos.designer.botp;

import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.operate.IEntityOperate;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.isv.ISVService;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleReader;
import kd.bos.metadata.botp.WriteBackRuleTemplate;
import kd.bos.metadata.botp.WriteBackRuleWriter;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.botp.WriteBackMetaServiceHelper;

/**
 * 回写规则列表插件
 */
public class WriteBackRuleList extends AbstractListPlugin {
	/**
	 * The edit form opened by showRuleEditForm uses this id with "edit" appended.
	 */
	public static String FormId_WriteBackRule = "botp_writebackrule";// 回写规则表单
	private static String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

	/**
	 * 新增按钮标识
	 */
	private static final String OP_ADD = "new";
	/**
	 * 复制按钮标识
	 */
	private static final String OP_COPY = "copy";
	/**
	 * 修改按钮标识
	 */
	private static final String OP_MODIFY = "modify";
	/**
	 * 扩展按钮标识
	 */
	private static final String OP_EXT = "ext";
	/**
	 * 继承按钮标识
	 */
	private static final String OP_INHERIT = "inherit";
	/**
	 * These keys serve both as filter column keys and as custom parameter names on the list show
	 * parameter.
	 */
	private static final String TARGETENTIRYNUMBER_ID = "targetentitynumber.id";
	private static final String SOURCEENTIRYNUMBER_ID = "sourceentitynumber.id";
	private static final String KEY_CUSTSTATUS = "custstatus";
	/**
	 * Shown by copy, modify, ext and inherit when no row is selected and getCurrSelectedRuleId
	 * returns an empty string.
	 */
	private String Msg_UnSelectedRow = ResManager.loadKDString("请选择要执行的数据", "WriteBackRuleList_0",
			BOS_DESIGNER_PLUGIN, new Object[0]);

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();

		// Defaults are applied only when at least one parameter is non-blank, but then both
		// columns receive the value of their own parameter.
		if (StringUtils.isNotBlank((CharSequence) listShowParameter.getCustomParam(SOURCEENTIRYNUMBER_ID))
				|| StringUtils.isNotBlank((CharSequence) listShowParameter.getCustomParam(TARGETENTIRYNUMBER_ID))) {
			FilterColumn targetBillFilterColum = args.getFilterColumn(TARGETENTIRYNUMBER_ID);
			FilterColumn srcBillFilterColum = args.getFilterColumn(SOURCEENTIRYNUMBER_ID);

			targetBillFilterColum.setDefaultValue((String) listShowParameter.getCustomParam(TARGETENTIRYNUMBER_ID));
			srcBillFilterColum.setDefaultValue((String) listShowParameter.getCustomParam(SOURCEENTIRYNUMBER_ID));
		}

		// The defaults are set before the base initialization runs on the filter container.
		super.filterContainerInit(args);
	}

	/**
	 * 状态不为 2 的数据，状态统一设置为 1
	 */
	public void beforePackageData(BeforePackageDataEvent e) {
		DynamicObjectCollection datas = e.getPageData();
		if (datas == null) {
			return;
		}
		for (DynamicObject data : datas) {
			// Any status other than "2", for example "0", is shown as "1", while copied and
			// inherited rules saved with "2" keep that value.
			if (!StringUtils.equals("2", data.getString(KEY_CUSTSTATUS))) {
				data.set(KEY_CUSTSTATUS, "1");
			}
		}

	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		// When there is no result or it failed, nothing is opened or saved.
		if (e.getOperationResult() == null || !e.getOperationResult().isSuccess()) {
			return;
		}

		// op stays null when the source is not an entity operation, and checkSaveResult then skips
		// the refresh flag.
		IEntityOperate op = null;
		if (e.getSource() instanceof IEntityOperate) {
			op = (IEntityOperate) e.getSource();
		}
		// Operate keys not listed here fall through and do nothing.
		switch (e.getOperateKey()) {
		case OP_ADD:
			doAdd();
			break;
		case OP_COPY:
			doCopy(op);
			break;
		case OP_EXT:
			doExt(op);
			break;
		case OP_INHERIT:
			doInherit(op);
			break;
		case OP_MODIFY:
			doModify();
			break;
		}

	}

	public void listRowDoubleClick(ListRowClickEvent evt) {
		// Going through the modify operation means a double-click takes the same afterDoOperation
		// path as the button, including its selection check.
		getView().invokeOperation(OP_MODIFY);// 调用的是某按钮的标识
		// Cancelling keeps the list's default double-click handling from running as well.
		evt.setCancel(true);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// Both new and modify forms register the callback under OP_MODIFY, so closing either one
		// with returned data refreshes the list.
		if (closedCallBackEvent.getActionId().equalsIgnoreCase(OP_MODIFY)
				&& closedCallBackEvent.getReturnData() != null) {
			// The list is refreshed without rebuilding its tree.
			if (getView() instanceof AbstractListView) {
				((AbstractListView) getView()).setNeedRefreshTree(false);
				((IListView) getView()).refresh();
			}

		}
	}

	/**
	 * 进入创建界面
	 */
	private void doAdd() {
		// An empty rule id makes the edit form start a new rule.
		showRuleEditForm("");
	}

	/**
	 * 复制规则
	 */
	private void doCopy(IEntityOperate op) {
		/* 复制操作获取列表中选择的数据包ID，取回来以后直接复制一个默认名称的回写规则。 */
		String ruleId = getCurrSelectedRuleId();
		if (StringUtils.isBlank(ruleId)) {
			getView().showTipNotification(Msg_UnSelectedRow);
			return;
		} else {
			// The design-time row is read to check its development type and business application.
			IDataEntityType dType = OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
			DesignWriteBackRuleMeta designMeta = BusinessDataReader.read(ruleId, dType, false);
			// A devType of "2" marks an extension rule, as set by doExt, and the copy is then
			// built from its master rule.
			if (designMeta.getDevType().equals("2")) {
				ruleId = designMeta.getMasterId();
			}

			WriteBackRuleElement ruleElement = WriteBackMetaServiceHelper.loadWriteBackRule(ruleId);
			WriteBackRuleTemplate template = new WriteBackRuleTemplate();
			// The new rule starts blank and takes the loaded rule element, so the copy is saved
			// under a fresh global id rather than over the source.
			WriteBackRuleMetadata newRuleMeta = template.CreateBlankRule();
			newRuleMeta.setRuleElement(ruleElement);
			newRuleMeta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
			newRuleMeta.getName()
					.setLocaleValue_zh_CN(ruleElement.getName().getLocaleValue_zh_CN()
							+ ResManager.loadKDString("_复制", "WriteBackRuleList_1", BOS_DESIGNER_PLUGIN, new Object[0]));
			// The business application comes from the selected design row, not from the master
			// when redirected.
			newRuleMeta.setBizappId(designMeta.getBizappId());// 沿用原规则的业务应用
			newRuleMeta.setIsv(ISVService.getISVInfo().getId());// 标识ISV
			newRuleMeta.setCreateDate(TimeServiceHelper.getCurrentSystemTime());
			// Status "2" is kept as is by beforePackageData when the list is displayed.
			newRuleMeta.getRuleElement().setCustStatus("2");
			Map<String, Object> saveResult = WriteBackRuleWriter.save(newRuleMeta);
			this.checkSaveResult(op, saveResult,
					ResManager.loadKDString("复制成功！", "WriteBackRuleList_2", BOS_DESIGNER_PLUGIN, new Object[0]));
		}

	}

	/**
	 * 编辑规则
	 */
	private void doModify() {
		String ruleId = getCurrSelectedRuleId();
		if (StringUtils.isBlank(ruleId)) {
			getView().showTipNotification(Msg_UnSelectedRow);
			return;
		}
		showRuleEditForm(ruleId);
	}

	/**
	 * 扩展
	 */
	private void doExt(IEntityOperate op) {
		String ruleId = getCurrSelectedRuleId();
		if (StringUtils.isBlank(ruleId)) {
			getView().showTipNotification(Msg_UnSelectedRow);
			return;
		} else {
			WriteBackRuleReader reader = new WriteBackRuleReader();
			// Each rule may have at most one extension.
			boolean hadExtRules = reader.hadExtRules(ruleId);
			if (hadExtRules) {
				getView().showTipNotification(ResManager.loadKDString("您选择规则，已有扩展规则，不能再次扩展！", "WriteBackRuleList_3",
						BOS_DESIGNER_PLUGIN, new Object[0]));
				return;
			}
			WriteBackRuleMetadata ruleMetadata = reader.loadMeta(ruleId, false, true);
			// The parent id must be taken from the loaded id here, before the id is replaced with
			// a new one.
			ruleMetadata.setParentId(ruleMetadata.getId());
			// An existing master id is kept, so extending a rule that already has a master still
			// points at that master.
			if (StringUtils.isBlank(ruleMetadata.getMasterId())) {
				ruleMetadata.setMasterId(ruleId);
			}
			// The path gains the loaded id: blank becomes "A", and "A" with id "B" becomes "A,B".
			String inheritPath = ruleMetadata.getInheritPath();
			if (StringUtils.isBlank(inheritPath)) {
				inheritPath = ruleMetadata.getId();
			} else {
				inheritPath = inheritPath + "," + ruleMetadata.getId();
			}
			ruleMetadata.setInheritPath(inheritPath);
			// This devType marks the extension, which makes doCopy and doInherit redirect to the
			// master.
			ruleMetadata.setDevType("2");
			ruleMetadata.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
			ruleMetadata.getName().setLocaleValue_zh_CN(ruleMetadata.getName().getLocaleValue_zh_CN()
					+ ResManager.loadKDString("_扩展", "WriteBackRuleList_4", BOS_DESIGNER_PLUGIN, new Object[0]));
			ruleMetadata.setIsv(ISVService.getISVInfo().getId());// 标识ISV
			ruleMetadata.setCreateDate(TimeServiceHelper.getCurrentSystemTime());
			Map<String, Object> saveResult = WriteBackRuleWriter.save(ruleMetadata);
			this.checkSaveResult(op, saveResult,
					ResManager.loadKDString("扩展成功！", "WriteBackRuleList_5", BOS_DESIGNER_PLUGIN, new Object[0]));
		}

	}

	/**
	 * 继承
	 */
	private void doInherit(IEntityOperate op) {
		String ruleId = getCurrSelectedRuleId();
		if (StringUtils.isBlank(ruleId)) {
			getView().showTipNotification(Msg_UnSelectedRow);
			return;
		} else {
			IDataEntityType dType = OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
			DesignWriteBackRuleMeta designMeta = BusinessDataReader.read(ruleId, dType, false);
			// Inheriting from an extension uses its master rule instead.
			if (designMeta.getDevType().equals("2")) {
				ruleId = designMeta.getMasterId();
			}

			WriteBackRuleReader reader = new WriteBackRuleReader();

			WriteBackRuleMetadata ruleMetadata = reader.loadMeta(ruleId, false, true);
			ruleMetadata.setParentId(ruleMetadata.getId());
			// Unlike an extension, an inherited rule has no master and gets devType "1".
			ruleMetadata.setMasterId("");
			String inheritPath = ruleMetadata.getInheritPath();
			if (StringUtils.isBlank(inheritPath)) {
				inheritPath = ruleMetadata.getId();
			} else {
				inheritPath = inheritPath + "," + ruleMetadata.getId();
			}
			ruleMetadata.setInheritPath(inheritPath);
			ruleMetadata.setDevType("1");
			ruleMetadata.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
			ruleMetadata.getName().setLocaleValue_zh_CN(ruleMetadata.getName().getLocaleValue_zh_CN()
					+ ResManager.loadKDString("_继承", "WriteBackRuleList_8", BOS_DESIGNER_PLUGIN, new Object[0]));
			ruleMetadata.setIsv(ISVService.getISVInfo().getId());// 标识ISV
			ruleMetadata.setCreateDate(TimeServiceHelper.getCurrentSystemTime());
			// The status is set as in doCopy.
			ruleMetadata.getRuleElement().setCustStatus("2");
			Map<String, Object> saveResult = WriteBackRuleWriter.save(ruleMetadata);
			this.checkSaveResult(op, saveResult,
					ResManager.loadKDString("继承成功！", "WriteBackRuleList_9", BOS_DESIGNER_PLUGIN, new Object[0]));
		}

	}

	private void checkSaveResult(IEntityOperate op, Map<String, Object> saveResult, String successMessage) {
		// Reads the "success" flag and the "message" text from the map returned by
		// WriteBackRuleWriter.save.
		boolean success = (boolean) saveResult.get("success");
		String message = (String) saveResult.get("message");

		if (success) {
			if (StringUtils.isNotBlank(successMessage)) {
				getView().showSuccessNotification(successMessage);
			} else {
				getView().showSuccessNotification(
						ResManager.loadKDString("操作成功！", "WriteBackRuleList_6", BOS_DESIGNER_PLUGIN, new Object[0]));
			}

			// Clearing cancel-refresh lets the list reload and show the newly saved rule.
			if (op != null) {
				op.setCancelRefresh(false);
			}
		} else {
			// The writer's own message is preferred, and the generic failure text is used only
			// when it is blank.
			if (StringUtils.isNotBlank(message)) {
				getView().showTipNotification(message);
			} else {
				getView().showTipNotification(
						ResManager.loadKDString("操作失败！", "WriteBackRuleList_7", BOS_DESIGNER_PLUGIN, new Object[0]));
			}
		}

	}

	private void showRuleEditForm(String ruleId) {
		FormShowParameter showParameter = new FormShowParameter();
		// The resulting form id is "botp_writebackruleedit".
		showParameter.setFormId(FormId_WriteBackRule + "edit");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// The edit form receives the rule id under "ruleid"; it is empty for a new rule.
		showParameter.setCustomParam("ruleid", ruleId);

		// Every edit form is tied to OP_MODIFY, which is what closedCallBack checks.
		CloseCallBack closeCallBack = new CloseCallBack(this, OP_MODIFY);
		showParameter.setCloseCallBack(closeCallBack);

		getView().showForm(showParameter);
	}

	/**
	 * 获取列表中选择的数据包id
	 */
	private String getCurrSelectedRuleId() {
		ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
		// An empty string tells callers that nothing is selected.
		if (rows == null || rows.size() == 0) {
			return "";
		}
		// With several rows selected, only the focused row's primary key is used.
		return String.valueOf(((IListView) getView()).getFocusRowPkId());
	}

}
