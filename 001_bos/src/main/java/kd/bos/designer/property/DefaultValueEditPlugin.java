/*
 * Lets a designer pick a function that fills a field's default value, shows that function's own
 * settings form inside the "funcpanel" container, and sends the result back to the calling form
 * when OK is clicked. On new data it builds the function list from the field type in the first
 * "context" entry and opens a panel for the chosen function; changing the choice replaces the
 * panel. The panel's page id lives in the page cache, and the read-back methods use it to find the
 * panel's view through the session. checkPass carries a failed validation from getDefValueDesign
 * back to returnDefValue, which then keeps the form open.
 */
package kd.bos.designer.property;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.metadata.entity.fielddefvalue.AbstractDefValueParamPlugIn;
import kd.bos.mvc.SessionManager;

public class DefaultValueEditPlugin extends AbstractPropertyPlugin {

	private final static String CONTEXT = "context";

	private final static String TYPE = "_Type_";

	private final static String FUNC_LIST = "funclist";

	private final static String DEF_VALUE_DESIGN = "DefValueDesign";

	private final static String FUNC_TYPE = "FuncType";

	private final static String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

	private final static String FUNCPANEL_PAGE_ID = "funcpanel_PageId";

	/**
	 * Reset to true on each OK click; only getDefValueDesign sets it to false, and that stops the
	 * data return and close.
	 */
	private boolean checkPass = true;

	/**
	 * Maps a function type to the form id of its settings panel; showFuncPanel falls back to the
	 * function type itself as form id when no entry exists.
	 */
	private static Map<String, String> funcFormIds = new HashMap<String, String>();

	private static final String GET_TODAY = "getToday";

	private static final String GET_NOW = "getNow";

	private static final String TO_DATE = "toDate";

	static {
		funcFormIds.put("getToday", "ide_gettodayedit");
		funcFormIds.put("getNow", "ide_getnowedit");
		funcFormIds.put("toDate", "bos_func_todate");
		funcFormIds.put("getCurrentCity", "ide_currentcity");
		funcFormIds.put("getCity", "ide_city_default");
		funcFormIds.put("getBasedata", "ide_getbasedataedit");
		funcFormIds.put("getCurrentOrg", "ide_getcurrentorgedit");
		funcFormIds.put("getOrg", "ide_getorgedit");
		funcFormIds.put("getCurrentUser", "ide_getcurrentuseredit");
		funcFormIds.put("getMulBasedata", "ide_getmulbasedataedit");
		funcFormIds.put("getAdminvidision", "ide_getadmindivisionedit");
		funcFormIds.put("getEnum", "ide_getenumedit");
		funcFormIds.put("getBoolean", "ide_getcheckboxedit");
		funcFormIds.put("getMulEnum", "ide_getmulenumedit");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(new String[] { "btnok" });
	}

	@SuppressWarnings("unchecked")
	@Override
	public void afterCreateNewData(EventObject e) {
		// Without a context there is no field type, so no list and no panel are set up.
		List<Map<String, Object>> context = (List) this.getView().getFormShowParameter()
				.getCustomParam("context");
		if (context == null) {
			return;
		}
		String fieldType = (String) context.get(0).get("_Type_");

		List<ComboItem> funclist = createFuncList(fieldType);

		((ComboEdit) this.getControl("funclist")).setComboItems(funclist);
		// The serialized list is kept so returnDefValue can later recover the caption for the
		// chosen value.
		this.getPageCache().put("funcList", SerializationUtils.toJsonString(funclist));
		Map<String, Object> defValueDesign = (Map<String, Object>) context.get(0).get("DefValueDesign");
		// An existing design's FuncType is preselected; if it is blank, the first offered function
		// is used, e.g. "getToday" for a DateField.
		String funcTypeId = (defValueDesign != null) ? (String) defValueDesign.get("FuncType") : null;
		// Field types with no functions leave the combo empty and open no panel.
		if (!funclist.isEmpty()) {
			if (StringUtils.isBlank(funcTypeId)) {
				funcTypeId = funclist.get(0).getValue();
			}
			this.getModel().setValue("funclist", funcTypeId);
			showFuncPanel(funcTypeId, context);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		if ("funclist".equals(e.getProperty().getName())) {
			List<Map<String, Object>> context = (List) this.getView().getFormShowParameter()
					.getCustomParam("context");
			// Each new choice closes the old panel and opens the one for the new function with the
			// same context.
			showFuncPanel((String) this.getModel().getValue("funclist"), context);
		}
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if (key.equalsIgnoreCase("btnok")) {
			returnDefValue();
		}
	}

	/**
	 * fieldType must not be null, since a switch on a null String throws NullPointerException; any
	 * type not listed yields an empty list.
	 */
	private List<ComboItem> createFuncList(String fieldType) {
		List<ComboItem> funclist = new ArrayList<ComboItem>();
		switch (fieldType) {
		// Date and date-time fields share the toDate function and differ only in their "current"
		// function and captions.
		case "DateField":
			funclist.add(new ComboItem(new LocaleString(
					ResManager.loadKDString("获取当前日期", "DefaultValueEditPlugin_0", BOS_DESIGNER_PLUGIN, new Object[0])),
					GET_TODAY));
			funclist.add(new ComboItem(new LocaleString(
					ResManager.loadKDString("获取指定日期", "DefaultValueEditPlugin_1", BOS_DESIGNER_PLUGIN, new Object[0])),
					TO_DATE));
			break;
		case "DateTimeField":
			funclist.add(new ComboItem(new LocaleString(
					ResManager.loadKDString("获取当前日期时间", "DefaultValueEditPlugin_2", BOS_DESIGNER_PLUGIN, new Object[0])),
					GET_NOW));
			funclist.add(new ComboItem(new LocaleString(
					ResManager.loadKDString("获取日期时间", "DefaultValueEditPlugin_3", BOS_DESIGNER_PLUGIN, new Object[0])),
					TO_DATE));
			break;
		case "CityField":
			funclist.add(new ComboItem(new LocaleString(
					ResManager.loadKDString("指定城市", "DefaultValueEditPlugin_4", BOS_DESIGNER_PLUGIN, new Object[0])),
					"getCity"));
			break;
		// These types all offer the same single getBasedata function.
		case "GroupField":
		case "BasedataField":
		case "CurrencyField":
		case "MaterielField":
		case "UnitField":
		case "AssistantField":
			funclist.add(new ComboItem(new LocaleString(
					ResManager.loadKDString("获取基础资料", "DefaultValueEditPlugin_5", BOS_DESIGNER_PLUGIN, new Object[0])),
					"getBasedata"));
			break;
		case "OrgField":
			funclist.add(new ComboItem(new LocaleString(
					ResManager.loadKDString("获取当前组织", "DefaultValueEditPlugin_6", BOS_DESIGNER_PLUGIN, new Object[0])),
					"getCurrentOrg"));
			funclist.add(new ComboItem(new LocaleString(
					ResManager.loadKDString("获取指定组织", "DefaultValueEditPlugin_7", BOS_DESIGNER_PLUGIN, new Object[0])),
					"getOrg"));
			break;
		case "UserField":
			funclist.add(new ComboItem(new LocaleString(
					ResManager.loadKDString("获取当前用户", "DefaultValueEditPlugin_8", BOS_DESIGNER_PLUGIN, new Object[0])),
					"getCurrentUser"));
			break;
		case "ComboField":
		case "BillStatusField":
		case "RadioGroupField":
			funclist.add(new ComboItem(new LocaleString(
					ResManager.loadKDString("获取枚举值", "DefaultValueEditPlugin_9", BOS_DESIGNER_PLUGIN, new Object[0])),
					"getEnum"));

			break;
		case "MulBasedataField":
			funclist.add(new ComboItem(new LocaleString(
					ResManager.loadKDString("获取多选基础资料", "DefaultValueEditPlugin_10", BOS_DESIGNER_PLUGIN, new Object[0])),
					"getMulBasedata"));
			break;
		case "AdminDivisionField":
			funclist.add(new ComboItem(new LocaleString(
					ResManager.loadKDString("获取行政区划", "DefaultValueEditPlugin_11", BOS_DESIGNER_PLUGIN, new Object[0])),
					"getAdminvidision"));
			break;
		case "MulComboField":
			funclist.add(new ComboItem(new LocaleString(
					ResManager.loadKDString("获取多选下拉列表", "DefaultValueEditPlugin_12", BOS_DESIGNER_PLUGIN, new Object[0])),
					"getMulEnum"));
			break;
		case "CheckBoxField":
			funclist.add(new ComboItem(new LocaleString(
					ResManager.loadKDString("获取复选框默认值", "DefaultValueEditPlugin_13", BOS_DESIGNER_PLUGIN, new Object[0])),
					"getBoolean"));
		}
		return funclist;
	}

	private void showFuncPanel(String funcType, List<Map<String, Object>> context) {
		// A panel left from an earlier choice is closed on the client and its cached id dropped
		// first, so only one panel exists in the container at a time.
		String pageId = this.getPageCache().get("funcpanel_PageId");
		if (pageId != null) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("pageId", pageId);
			this.getView().getService(IClientViewProxy.class).addAction("closeWindow", arg);
			this.getPageCache().remove("funcpanel_PageId");
		}

		// A blank function type leaves the container empty after the old panel is closed.
		if (!StringUtils.isBlank(funcType)) {
			FormShowParameter paraSettings = new FormShowParameter();
			paraSettings.getOpenStyle().setShowType(ShowType.InContainer);
			paraSettings.getOpenStyle().setTargetKey("funcpanel");
			paraSettings.setFormId(
					funcFormIds.containsKey(funcType) ? funcFormIds.get(funcType) : funcType);
			paraSettings.setCustomParam("Context", context);
			paraSettings.setCustomParam("FuncType", funcType);
			
			// The caller's layout scheme is passed through unchanged to the panel.
			paraSettings.setCustomParam("formLayoutScheme", this.getView().getFormShowParameter().getCustomParam("formLayoutScheme"));
			
			if(StringUtils.equals(funcType, "toDate")) //需要用户选择日期时间还是日期时，加载自定义插件。
				paraSettings.addCustPlugin("kd.bos.designer.func.DateTimeDefValueParamPlugIn");
			
			this.getView().showForm(paraSettings);

			// The id is stored after showForm so that getDefValue and getDefValueDesign read the
			// panel that is now open.
			this.getPageCache().put("funcpanel_PageId", paraSettings.getPageId());
		}
	}

	private void returnDefValue() {
		checkPass = true;
		String propertyName = (String) this.getView().getFormShowParameter().getCustomParams().get("propertyName");
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("itemId", this.getView().getFormShowParameter().getCustomParams().get("itemId"));
		para.put("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
		para.put("propertyName", propertyName);
		// Any property other than DefValueDesign gets the panel's plain default value;
		// DefValueDesign gets the structured map built from the panel.
		if (!StringUtils.equals("DefValueDesign", propertyName)) {
			para.put("value", getDefValue());
		} else {
			para.put("value", getDefValueDesign());
			//返回日历控件代码
			Object funcType = this.getModel().getValue("funclist");
			// A non-string selection adds no alias.
			if (!(funcType instanceof String)) {
				// do nothing
			} else if (funcType.toString().equals(GET_TODAY) || funcType.toString().equals(GET_NOW) || funcType.equals(TO_DATE)) {
				List<ComboItem> funclist = SerializationUtils
						.fromJsonStringToList(this.getPageCache().get("funcList"), ComboItem.class);
				for (ComboItem comboItem : funclist)
					if (comboItem.getValue().equals(funcType.toString()))
						para.put("alias", comboItem.getCaption().getDefaultItem());

			}
		}
		// getDefValueDesign may have cleared checkPass after showing a tip, and then the form
		// stays open so the user can correct the panel.
		if (checkPass) {
			this.getView().returnDataToParent(para);
			this.getView().close();
		}
	}

	private Object getDefValue() {
		String pageId = this.getPageCache().get("funcpanel_PageId");

		// The panel is found by its cached page id in the current session; with no such view the
		// result is null.
		IFormView funcFormView = SessionManager.getCurrent().getView(pageId);

		if (funcFormView != null) {
			IDataModel funcModel = funcFormView.getService(IDataModel.class);

			// The panel form is read through its "defaultvalue" field.
			Object defaultValue = funcModel.getValue("defaultvalue");
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> context = (List) this.getView().getFormShowParameter()
					.getCustomParam("context");
			String fieldType = (String) context.get(0).get("_Type_");
			// Date values for date or date-time fields are returned as text instead of a Date
			// object.
			if (("DateField".equals(fieldType) || "DateTimeField".equals(fieldType))
					&& (defaultValue instanceof Date)) {
				// 2 is DateFormat.MEDIUM, so both the date and the time parts use medium style in
				// the JVM's default locale, even for a DateField.
				DateFormat mediumDateFormat = DateFormat.getDateTimeInstance(2, DateFormat.MEDIUM);
				return mediumDateFormat.format((Date) defaultValue);
			}

			return defaultValue;
		}
		return null;
	}

	private Map<String, Object> getDefValueDesign() {
		String pageId = this.getPageCache().get("funcpanel_PageId");
		// With no panel open, an empty map is returned rather than null.
		if (StringUtils.isBlank(pageId)) {
			return new HashMap<String, Object>();
		} else {
			Map<String, Object> data = new HashMap<String, Object>();
			// The map carries "_Type_", "FuncType" and "FuncParameter".
			data.put("_Type_", "DefValueDesign");
			IFormView funcFormView = SessionManager.getCurrent().getView(pageId);
			FormViewPluginProxy proxy = funcFormView == null ? null : funcFormView
					.getService(FormViewPluginProxy.class);
			AbstractDefValueParamPlugIn plugIn = null;
			if (proxy != null) {
				// Only the first plugin that is an AbstractDefValueParamPlugIn is used; it
				// supplies both validation and the parameter.
				Iterator iterator = proxy.getPlugIns().iterator();
				while (iterator.hasNext()) {
					IFormPlugin formPlugin = (IFormPlugin) iterator.next();
					if (formPlugin instanceof AbstractDefValueParamPlugIn) {
						plugIn = (AbstractDefValueParamPlugIn) formPlugin;
						break;
					}
				}
			}
			data.put("FuncType", this.getModel().getValue("funclist"));
			if (plugIn == null) {
				// Without such a plugin the plain default value is stored as text, and a missing
				// panel value becomes the string "null" through String.valueOf.
				data.put("FuncParameter", String.valueOf(getDefValue()));
			} else {
				StringBuilder sBuilder = new StringBuilder();
				// check fills sBuilder with a message when it fails; that message is shown as a
				// tip and null is returned, which returnDefValue puts into "value" but never sends
				// because checkPass is now false.
				if (!plugIn.check(sBuilder)) {
					this.getView().showTipNotification(sBuilder.toString());
					checkPass = false;
					return null;
				}
				data.put("FuncParameter", plugIn.returnParameter());
			}
			return data;
		}
	}
}
