/*
 * Backs a modal dialog for editing a signing rule: the business object, the signed fields, the
 * sign and verify operation codes, the organisation and the sign-org flag. afterCreateNewData
 * fills the model from the caller's custom parameters and caches the rule description as a JSON
 * list under "value". As the user edits, appendSign and getSigns read and rewrite the first map of
 * that list. The text boxes open selection dialogs whose results come back through closedCallBack.
 * On OK, the rule map, the chosen object, the organisation and the caller's ids are checked, then
 * returned with returnDataToParent before the dialog closes.
 */
package kd.bos.designer.ca;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.license.api.ILicenseService;
import kd.bos.metadata.form.rule.FieldId;
import kd.bos.orm.util.StringUtils;
import kd.bos.service.ServiceFactory;

/**
 * 类功能描述:编辑加签规则弹出框面板插件
 */
public class SignFieldEditPlugin extends AbstractFormPlugin implements IDataModelChangeListener, BeforeF7SelectListener {
	private String number = null;
	/**
	 * Upper bound, in characters, on the JSON text of the selected field list, checked in
	 * closedCallBack before a selection is accepted.
	 */
	private static final int SIGNFIELD_LENGTH = 400;
	/**
	 * Upper bound, in characters, on the comma-joined operation codes for either the sign or the
	 * verify operation.
	 */
	private static final int OPERATE_LENGTH = 100;
	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private static final String FORM_OBJECT = "formobject";
	private static final String SIGN_FIELD = "signfield";
	private static final String SIGN_OPERATE = "signoperate";
	private static final String VERIFY_OPERATE = "verifyoperate";
	private static final String IS_ENABLE_SIGNORG = "isenablesignorg";
	private static final String FORM_NUMBER = "formNumber";
	private static final String VALUE = "value";
	/**
	 * Capitalised keys under which values are stored in the cached rule map; the lowercase keys
	 * above name the model fields and controls.
	 */
	private static final String SIGN_FIELD_1 = "Signfield";
	private static final String SIGN_OPERATE_1 = "Signoperate";
	private static final String VERIFY_OPERATE_1 = "Verifyoperate";
	/**
	 * CONTEXT is read from this dialog's own custom parameters and passed on under META_CONTEXT to
	 * each selection dialog.
	 */
	private static final String CONTEXT = "context";
	private static final String META_CONTEXT = "MetaContext";

	@Override
	public void initialize() {
		// Clicks on OK and Cancel arrive in click; the buttons of the three text fields are routed
		// there too, keyed by their field names.
		this.addClickListeners("btnok", "btncancel");
		BasedataEdit formobject = (BasedataEdit)this.getView().getControl(FORM_OBJECT);// 业务对象自定义
		formobject.addBeforeF7SelectListener(this);
		TextEdit signfield = (TextEdit) this.getView().getControl(SIGN_FIELD);
		signfield.addButtonClickListener(this);
		TextEdit signoperate = (TextEdit) this.getView().getControl(SIGN_OPERATE);
		signoperate.addButtonClickListener(this);
		TextEdit verifyoperate = (TextEdit) this.getView().getControl(VERIFY_OPERATE);
		verifyoperate.addButtonClickListener(this);
		ILicenseService service = ServiceFactory.getService(ILicenseService.class);
		int modelType = service.getModeType();
		// When the license service reports mode type 1 the sign-org checkbox is hidden; its model
		// value is still set and returned.
		if (modelType == 1) {
			this.getView().setVisible(Boolean.FALSE, IS_ENABLE_SIGNORG);
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The caller's formNumber is shown in the object field and also kept in the page cache,
		// which the selection dialogs and the OK check read instead of the model.
		String formNumber = (String) this.getView().getFormShowParameter()
			.getCustomParam(FORM_NUMBER);
		// A missing isenablesignorg parameter counts as false instead of failing on the Boolean
		// unboxing.
		boolean isenablesignorg = this.getView().getFormShowParameter().getCustomParam(IS_ENABLE_SIGNORG) != null
			&& (Boolean)this.getView().getFormShowParameter().getCustomParam(IS_ENABLE_SIGNORG);
		this.getModel().setValue(IS_ENABLE_SIGNORG, isenablesignorg);
		this.getModel().setValue(FORM_OBJECT, formNumber);// 业务对象赋值
		this.getPageCache().put(FORM_NUMBER, formNumber);
		// Without an orgid parameter the organisation defaults to the current request's
		// organisation.
		if (StringUtils.isEmpty(this.getView().getFormShowParameter().getCustomParam("orgid"))) {
			this.getModel().setValue("org", Long.valueOf(RequestContext.get().getOrgId()));// 设置默认组织
		}
		else {
			this.getModel().setValue("org", this.getView().getFormShowParameter().getCustomParam("orgid"));
		}
		// 用传入的加签规则描述数据进行初始化
		List<Map<String, Object>> result = (List<Map<String, Object>>)this.getView().getFormShowParameter()
			.getCustomParams().get(VALUE);
		// A missing list becomes empty so that the cache written below always holds a valid JSON
		// list; only the first map of a passed list is used.
		List<Map<String, Object>> values = (result != null) ? result : new ArrayList<>();
		if (values.size() > 0) {
			Map<String, Object> value = values.get(0);
			// Signfield holds a list of field maps, shown as their comma-joined Id values, while
			// the two operation entries are already comma-joined strings.
			List<Map<String, Object>> fields = (List<Map<String, Object>>)value.get(SIGN_FIELD_1);
			if (!StringUtils.isEmpty(fields)) {
				String signfields = getListString(fields);
				this.getModel().setValue(SIGN_FIELD, signfields);
			}
			// 签名操作
			String signOperateStr = (String)value.get(SIGN_OPERATE_1);
			if (!StringUtils.isEmpty(signOperateStr)) {
				this.getModel().setValue(SIGN_OPERATE, signOperateStr);
			}
			// 验签操作
			String verifyOperateStr = (String)value.get(VERIFY_OPERATE_1);
			if (!StringUtils.isEmpty(verifyOperateStr)) {
				this.getModel().setValue(VERIFY_OPERATE, verifyOperateStr);
			}
		}
		// Written last, so it replaces whatever appendSign may have cached while the model values
		// above were being set; getSigns and appendSign depend on this entry existing.
		this.getPageCache().put(VALUE, SerializationUtils.toJsonString(values));// 将规则描述数据放入页面缓存
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		// A treeNodeId from the caller becomes the root node of the business object picker's tree;
		// without one the picker opens unchanged.
		String treeNodeId = (String)this.getView().getFormShowParameter().getCustomParam("treeNodeId");
		if (!StringUtils.isEmpty(treeNodeId)) {
			event.getFormShowParameter().setCustomParam("treeRootNodeId", treeNodeId);
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control ct = (Control)evt.getSource();
		String key = ct.getKey();
		// The three field keys come from button clicks on the text boxes and open their selection
		// dialogs; btnok starts saving.
		switch (key) {
			case SIGN_FIELD:
				getSignField();
				break;
			case SIGN_OPERATE:
				getSignOperate();
				break;
			case VERIFY_OPERATE:
				getVerifyOperate();
				break;
			case "btnok":
				// 业务对象未开启单据参数时，先提示用户确认是否继续保存
				String formNumber = this.getPageCache().get(FORM_NUMBER);
				if (!StringUtils.isEmpty(formNumber)) {
					// A business object without bill parameters can still be saved, but only after
					// the user answers Yes in the confirmation that confirmCallBack handles.
					BillEntityType dt = (BillEntityType)EntityMetadataCache.getDataEntityType(formNumber);
					if (dt.getBillParameter() == null) {
						this.getView().showConfirm(
							ResManager.loadKDString("业务对象未开启单据参数，确认保存?", "SignFieldEditPlugin_0",
								BOS_DESIGNER_PLUGIN, new Object[0]),
							MessageBoxOptions.YesNo, new ConfirmCallBackListener("continue_save", this));
					}
					else {
						returnDataAndClose();
					}
				}
				else {
					returnDataAndClose();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageboxclosedevent) {
		super.confirmCallBack(messageboxclosedevent);
		String callBackId = messageboxclosedevent.getCallBackId();
		// Only the continue_save confirmation answered Yes saves; any other answer leaves the
		// dialog open with its data.
		if ("continue_save".equals(callBackId)) {
			if (messageboxclosedevent.getResult() == MessageBoxResult.Yes) {
				returnDataAndClose();
			}
		}
	}

	/**
	 * Builds the map returned to the parent and closes the dialog only when every check passes;
	 * each failed check shows a tip and keeps the dialog open.
	 */
	private void returnDataAndClose() {
		Map<String, Object> para = new HashMap<>(16);
		// 返回给调用者自定义数据
		para.put("itemId", this.getView().getFormShowParameter().getCustomParams().get("itemId"));
		para.put("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
		para.put("propertyName", this.getView().getFormShowParameter().getCustomParams().get("propertyName"));
		// 将父页面ID写入规则描述
		appendSign("Id", this.getView().getFormShowParameter().getParentFormId());
		// 设置元素类型
		appendSign("_Type_", "CertRule");
		List<Map<String, Object>> signs = getSigns();
		para.put("value", signs);
		para.put(IS_ENABLE_SIGNORG, this.getModel().getValue(IS_ENABLE_SIGNORG)); // 启用组织隔离
		para.put(FORM_OBJECT, this.getModel().getValue(FORM_OBJECT));// 设置业务对象自定义
		// The object value is already in the map at this point, but the map is discarded when this
		// check fails.
		if(this.getModel().getValue(FORM_OBJECT) == null){
			this.getView().showTipNotification(ResManager.loadKDString("请选择业务对象", "SignFieldEditPlugin_1",
					BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
			}
		para.put("fid", this.getView().getFormShowParameter().getCustomParam("fid"));
		para.put("FOrgID", this.getView().getModel().getValue("org"));
		DynamicObject formObject = (DynamicObject)para.get(FORM_OBJECT);
		String formNumber = formObject.getString("number");
		// A missing fid counts as 0; otherwise its text form is parsed, and a non-numeric value
		// throws NumberFormatException.
		long fid = (para.get("fid") == null) ? 0 : Long.parseLong(para.get("fid").toString());
		// The save is refused when SignSchemeListPlugin.existScheme reports a scheme for this
		// object number and fid.
		if (SignSchemeListPlugin.existScheme(formNumber, fid)) {
			this.getView().showTipNotification(ResManager.loadKDString("该单据的签名配置方案已存在", "SignFieldEditPlugin_2",
				BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}
		// The field checks run last, after the object check and the existing-scheme check.
		String message = checkData();
		if (!StringUtils.isEmpty(message)) {
			this.getView().showTipNotification(message);
		}
		else {
			this.getView().returnDataToParent(para);
			this.getView().close();
		}
	}

	/**
	 * Returns the message for the first empty value, in the order sign field, sign operation,
	 * verify operation, or an empty string when all three are filled.
	 */
	private String checkData() {
		String signField = (String)this.getView().getModel().getValue(SIGN_FIELD);
		String signOperate = (String)this.getView().getModel().getValue(SIGN_OPERATE);
		String verifyOperate = (String)this.getView().getModel().getValue(VERIFY_OPERATE);
		if (StringUtils.isEmpty(signField)) {
			return ResManager.loadKDString("加签字段不能为空。", "SignFieldEditPlugin_3", BOS_DESIGNER_PLUGIN,
				new Object[0]);
		}
		if (StringUtils.isEmpty(signOperate.trim())) {
			return ResManager.loadKDString("签名操作不能为空。", "SignFieldEditPlugin_4", BOS_DESIGNER_PLUGIN,
				new Object[0]);
		}
		if (StringUtils.isEmpty(verifyOperate.trim())) {
			return ResManager.loadKDString("验签操作不能为空。", "SignFieldEditPlugin_5", BOS_DESIGNER_PLUGIN,
				new Object[0]);
		}
		return "";
	}

	private Object getSignAlias(List<Map<String, Object>> signs) {
		StringBuilder builder = new StringBuilder();
		Map<String, Object> text;
		text = (Map<String, Object>)signs.get(0).get("cleartext");
		if (!StringUtils.isEmpty(text)) {
			builder.append(ResManager.loadKDString("明文字段:", "SignFieldEditPlugin_6", BOS_DESIGNER_PLUGIN,
				new Object[0]));
			builder.append(text.get("fname"));
			builder.append(",");
		}
		text = (Map<String, Object>)signs.get(0).get("signtext");
		if (!StringUtils.isEmpty(text)) {
			builder.append(ResManager.loadKDString("指纹字段:", "SignFieldEditPlugin_7", BOS_DESIGNER_PLUGIN,
				new Object[0]));
			builder.append(text.get("fname"));
			builder.append(",");
		}
		List<Map<String, Object>> list = (List<Map<String, Object>>)signs.get(0).get("signfield");
		if (!StringUtils.isEmpty(list)) {
			String fields = getListString(list);
			builder.append(ResManager.loadKDString("签名字段集合:", "SignFieldEditPlugin_8", BOS_DESIGNER_PLUGIN,
				new Object[0]));
			builder.append(fields);
			builder.append(",");
		}
		// 加签操作
		list = (List<Map<String, Object>>)signs.get(0).get("signoperate");
		if (!StringUtils.isEmpty(list)) {
			String signOperate = getOperationsString(list);
			builder.append(ResManager.loadKDString("加签操作:", "SignFieldEditPlugin_9", BOS_DESIGNER_PLUGIN,
				new Object[0]));
			builder.append(signOperate);
			builder.append(",");
		}
		// 验签操作
		list = (List<Map<String, Object>>)signs.get(0).get("verifyoperate");
		if (!StringUtils.isEmpty(list)) {
			String signOperate = getOperationsString(list);
			builder.append(ResManager.loadKDString("验签操作:", "SignFieldEditPlugin_10", BOS_DESIGNER_PLUGIN,
				new Object[0]));
			builder.append(signOperate);
		}
		return builder.toString();
	}

	/**
	 * Opens the operation picker modally with the metadata context, the cached object number and
	 * the current verify codes; the result returns to closedCallBack under the verifyoperate
	 * action id.
	 */
	private void getVerifyOperate() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("bd_signoperateselect");
		@SuppressWarnings("unchecked")
		List<List<Map<String, Object>>> context =
			(List<List<Map<String, Object>>>)this.getView().getFormShowParameter().getCustomParams().get(CONTEXT);
		parameter.setCustomParam(META_CONTEXT, context); // 传递元数据上下文
		String formNumber = this.getPageCache().get(FORM_NUMBER);
		parameter.setCustomParam(FORM_NUMBER, formNumber); // 传递业务对象
		parameter.setCustomParam("operates", this.getModel().getValue(VERIFY_OPERATE));
		parameter.setCloseCallBack(new CloseCallBack(this, VERIFY_OPERATE));
		this.getView().showForm(parameter);
	}

	/**
	 * Works like getVerifyOperate, except that it passes the current sign codes and the result
	 * comes back under the signoperate action id.
	 */
	private void getSignOperate() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("bd_signoperateselect");
		@SuppressWarnings("unchecked")
		List<List<Map<String, Object>>> context =
			(List<List<Map<String, Object>>>)this.getView().getFormShowParameter().getCustomParams().get(CONTEXT);
		parameter.setCustomParam(META_CONTEXT, context); // 传递元数据上下文
		String formNumber = this.getPageCache().get(FORM_NUMBER);
		parameter.setCustomParam(FORM_NUMBER, formNumber); // 传递业务对象
		parameter.setCustomParam("operates", this.getModel().getValue(SIGN_OPERATE));
		parameter.setCloseCallBack(new CloseCallBack(this, SIGN_OPERATE));
		this.getView().showForm(parameter);
	}

	/**
	 * Opens the field picker only after a business object has been cached; otherwise it shows a
	 * tip and no dialog opens.
	 */
	private void getSignField() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("bd_signfieldselect");
		@SuppressWarnings("unchecked")
		List<List<Map<String, Object>>> context =
			(List<List<Map<String, Object>>>)this.getView().getFormShowParameter().getCustomParams().get(CONTEXT);
		parameter.setCustomParam(META_CONTEXT, context); // 传递元数据上下文
		String formNumber = this.getPageCache().get(FORM_NUMBER);
		if (StringUtils.isEmpty(formNumber)) {
			this.getView().showTipNotification(ResManager.loadKDString("请先选择业务对象。", "SignFieldEditPlugin_11",
				BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}
		parameter.setCustomParam(FORM_NUMBER, formNumber); // 传递业务对象
		String fields = (String)this.getModel().getValue(SIGN_FIELD);
		// The current comma-joined ids are turned back into FieldId objects so the picker can
		// preselect them; for example "a,b" gives two FieldIds, while an empty value or a single
		// space passes nothing.
		if (!StringUtils.isEmpty(fields) && !" ".equals(fields)) {
			String[] ids = fields.split(",");
			List<String> fieldIds = Arrays.asList(ids);
			List<FieldId> selFields = new ArrayList<>(16);
			for (String id : fieldIds) {
				selFields.add(new FieldId(id));
			}
			parameter.setCustomParam("signfields", selFields);
		}
		parameter.setCloseCallBack(new CloseCallBack(this, SIGN_FIELD));
		this.getView().showForm(parameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// A dialog that returns no data leaves the current values unchanged.
		if (closedCallBackEvent.getReturnData() == null) {
			return;
		}
		String actionId = closedCallBackEvent.getActionId();
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>)closedCallBackEvent.getReturnData();
		// The action id set in each CloseCallBack tells which picker returned; the comparison
		// ignores case.
		if (SIGN_FIELD.equalsIgnoreCase(actionId)) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> fields = (List<Map<String, Object>>)data.get("SignFields");
			String signfields = (fields == null) ? "" : getListString(fields);
			// 控制设置的值
			String fieldsString = (fields == null) ? "" : SerializationUtils.toJsonString(fields);
			if (fieldsString != null && fieldsString.length() > SIGNFIELD_LENGTH) {
				this.getView().showTipNotification(ResManager.loadKDString("签名字段长度超出限制，请重新选择。",
					"SignFieldEditPlugin_12", BOS_DESIGNER_PLUGIN, new Object[0]));
				return;
			}
			this.getModel().setValue(SIGN_FIELD, signfields);
			// The cache keeps the full field maps, while the model keeps only their ids.
			appendSign(SIGN_FIELD_1, fields);
		}
		else if (SIGN_OPERATE.equalsIgnoreCase(actionId)) {
			if (!StringUtils.isEmpty(data)) {
				// Codes are joined by getOperationsString; for example, the codes save, submit and
				// audit give "save,submit,audit", 17 characters, which is within the limit of 100.
				List<Map<String, Object>> operations = (List<Map<String, Object>>)data.get("Operations");
				String operationsString = getOperationsString(operations);
				if (operationsString != null && operationsString.length() > OPERATE_LENGTH) {
					this.getView().showTipNotification(ResManager.loadKDString("加签操作长度超出限制，请重新选择。",
						"SignFieldEditPlugin_13", BOS_DESIGNER_PLUGIN, new Object[0]));
					return;
				}
				this.getModel().setValue(SIGN_OPERATE, operationsString);
				appendSign(SIGN_OPERATE_1, operationsString);
			}
		}
		else if (VERIFY_OPERATE.equalsIgnoreCase(actionId)) {
			if (!StringUtils.isEmpty(data)) {
				List<Map<String, Object>> operations = (List<Map<String, Object>>)data.get("Operations");
				// Handled like the sign operation branch, with its own message and the
				// Verifyoperate cache key.
				String operationsString = getOperationsString(operations);
				if (operationsString != null && operationsString.length() > OPERATE_LENGTH) {
					this.getView().showTipNotification(ResManager.loadKDString("验签操作长度超出限制，请重新选择。",
						"SignFieldEditPlugin_14", BOS_DESIGNER_PLUGIN, new Object[0]));
					return;
				}
				this.getModel().setValue(VERIFY_OPERATE, operationsString);
				appendSign(VERIFY_OPERATE_1, operationsString);
			}
		}
	}

	/**
	 * Joins each map's Id value with commas and no trailing comma; for example [{Id:a},{Id:b}]
	 * gives "a,b", an empty list gives an empty string, and a missing Id appears as "null".
	 */
	public String getListString(List<Map<String, Object>> fields) {
		StringBuilder builder = new StringBuilder();
		int i = 0;
		for (Map<String, Object> field : fields) {
			builder.append(field.get("Id"));
			i++;
			if (i < fields.size()) {
				builder.append(",");
			}
		}
		return builder.toString();
	}

	/**
	 * Works like getListString but joins the OpCode values.
	 */
	private String getOperationsString(List<Map<String, Object>> operations) {
		StringBuilder builder = new StringBuilder();
		int i = 0;
		for (Map<String, Object> operation : operations) {
			builder.append(operation.get("OpCode"));
			i++;
			if (i < operations.size()) {
				builder.append(",");
			}
		}
		return builder.toString();
	}

	/**
	 * 从页面缓存获取规则描述信息
	 */
	private List<Map<String, Object>> getSigns() {
		// Parses the list cached under "value"; afterCreateNewData must have stored it before this
		// is called.
		return SerializationUtils.fromJsonStringToList(this.getPageCache().get(VALUE),
			Map.class);
	}

	/**
	 * 将键值写入规则描述并缓存
	 */
	private void appendSign(String key, Object value) {
		// Read, change, write back: each call reloads the cached list, so changes made only to a
		// list returned by getSigns are not kept.
		List<Map<String, Object>> signs = getSigns();
		// An empty rule list gets one new map, so the rule always sits at index 0.
		if (signs.size() == 0) {
			signs.add(new HashMap<>());
		}
		signs.get(0).put(key, value);
		// 同时缓存结果
		this.getPageCache().put(VALUE, SerializationUtils.toJsonString(signs));
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Reacts to two kinds of change: a new business object, and a text field cleared to empty.
		super.propertyChanged(e);
		IDataEntityProperty obj = e.getProperty();
		if (obj instanceof BasedataProp && FORM_OBJECT.equalsIgnoreCase(obj.getName())) {
			ChangeData[] changeSet = e.getChangeSet();
			// Only the first change row is read; a cleared object gives an empty number and a
			// sign-org flag of false.
			DynamicObject newValue = (DynamicObject)changeSet[0].getNewValue();
			String number = (newValue == null) ? "" : newValue.getString("number");
			// 判断当前所选的单据是否启用签名组织
			boolean isEnableSignOrg = (!StringUtils.isEmpty(number)) && isEnableSignOrg(number);
			this.getModel().setValue(IS_ENABLE_SIGNORG, isEnableSignOrg);
			// The object field is set again by number, and the cache is updated so the pickers use
			// the new object.
			this.getModel().setValue(FORM_OBJECT, number);
			this.getPageCache().put(FORM_NUMBER, number);
			// 由于业务对象的改变，首先清空原来加签的配置
			this.getModel().setValue(SIGN_FIELD, "");
			this.getModel().setValue(SIGN_OPERATE, "");
			this.getModel().setValue(VERIFY_OPERATE, "");
		}
		else if (obj instanceof TextProp) {
			String name = obj.getName();
			ChangeData[] changeSet = e.getChangeSet();
			String newValue = (String)changeSet[0].getNewValue();
			// An emptied text field also empties its cache entry: the field list becomes an empty
			// list and each operation string becomes empty, while non-empty text leaves the cache
			// as it is.
			if (StringUtils.isEmpty(newValue)) {
				// 如果数据是空的，直接清空附着在页面上的缓存信息
				if (SIGN_FIELD.equalsIgnoreCase(name)) {
					appendSign(SIGN_FIELD_1, new ArrayList<>());
				}
				else if (SIGN_OPERATE.equalsIgnoreCase(name)) {
					appendSign(SIGN_OPERATE_1, "");
				}
				else if (VERIFY_OPERATE.equalsIgnoreCase(name)) {
					appendSign(VERIFY_OPERATE_1, "");
				}
			}
		}
	}

	/**
	 * 检查单据参数中是否启用了签名组织
	 * 
	 * @param formNumber 业务对象
	 * @return true已启用，false未启用或无单据参数
	 */
	protected static boolean isEnableSignOrg(String formNumber) {
		BillParam billParam = ParameterHelper.getBillParam(formNumber);
		return (billParam != null) && (billParam.getOverallParam() != null)
			&& billParam.getOverallParam().isEnableSignOrg();
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

}
