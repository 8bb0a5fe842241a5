/*
 * Binds one early-warning metadata object to the edit form next to the tree. setEditNode copies a
 * node's deserialized metadata into model fields and enables or disables them by the node's
 * canModify flag. updateMeta reads the fields back into a metadata object the caller supplies.
 * Plugin lists travel through the model as JSON strings, converted by IdePluginKit in each
 * direction. The holder keeps no state of its own beyond the model and view, so updateMeta writes
 * back whatever the fields hold at call time.
 */
package kd.bos.designer.earlywarn.warn.widget;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.warn.kit.IdePluginKit;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.earlywarn.warn.EWPlugin;
import kd.bos.entity.earlywarn.warn.EarlyWarnDataSourceType;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;

/**
 * 预警设计器持有者
 *
 */
public class EarlyWarnDesignerEditHolder {

	private static final String ID = "id";

	private static final String TXT_NUMBER = "number";

	private static final String BIZ_APP = "biz_app";

	private static final String TXT_NAME = "name";

	private static final String DATA_SOURCE = "data_source";

	private static final String CONDITION_FORM = "condition_form";

	public static final String DATA_SOURCE_PLUGIN = "plugin_get_data";

	public static final String WRITE_OUT_PLUGIN = "plugin_write_out";

	public static final String MESSAGE_COMPILER_PLUGIN = "plugin_message_compiler";

	public static final String MESSAGE_HANDLER_PLUGIN = "plugin_message_handler";

	public static final String CUSTOM_RECEIVER_PLUGIN = "plugin_custom_receiver";

	private static final String ISV_TIP = "isv_tip";

	private static final String ENABLED = "enabled";

	/**
	 * Keys of the five plugin fields. Arrays.asList gives a fixed-size list, so adding or removing
	 * entries throws.
	 */
	public static final List<String> PLUGINS = Arrays.asList(DATA_SOURCE_PLUGIN, WRITE_OUT_PLUGIN,
			MESSAGE_COMPILER_PLUGIN, MESSAGE_HANDLER_PLUGIN, CUSTOM_RECEIVER_PLUGIN);

	private IDataModel model;

	private IFormView view;

	public EarlyWarnDesignerEditHolder(IDataModel model, IFormView view) {
		this.model = model;
		this.view = view;
	}

	/**
	 * 设置右侧编辑界面显示的预警
	 * 
	 * @param node
	 */
	public void setEditNode(WarnTreeDataNode node) {
		if (null == node) {
			return; // 当前节点为空直接返回
		}

		EarlyWarnMetadata meta = node.deserialize(); // 反序列化
		if (null == meta) {
			return;
		}

		EarlyWarnElement element = meta.getWarnElement();

		model.setValue(BIZ_APP, meta.getBizappId());
		// The business app field is disabled here whatever canModify is, unlike the fields enabled
		// below.
		view.setEnable(Boolean.valueOf(false), new String[] { BIZ_APP });
		model.setValue(TXT_NUMBER, element.getNumber());
		LocaleString name = meta.getName();

		// When the name has no text for the current language, the node's tree text is filled in so
		// the field is not blank. A null name skips this and is set into the model as null.
		if (name != null && StringUtils.isBlank(name.getItem(Lang.get().toString())))
		{
			name.setItem(Lang.get().toString(), node.getName());
		}
		
		model.setValue(TXT_NAME, meta.getName());
		model.setValue(DATA_SOURCE, element.getDataSourceId()); // 数据源id
		model.setValue(CONDITION_FORM, element.getConditionFormId()); // 条件表单id

		model.setValue(DATA_SOURCE_PLUGIN, IdePluginKit.getIdeJson(element.getDataSources()));
		model.setValue(WRITE_OUT_PLUGIN, IdePluginKit.getIdeJson(element.getWriteOuts()));
		model.setValue(MESSAGE_COMPILER_PLUGIN, IdePluginKit.getIdeJson(element.getMessageCompilers()));
		model.setValue(MESSAGE_HANDLER_PLUGIN, IdePluginKit.getIdeJson(element.getMessageHandlers()));
		model.setValue(CUSTOM_RECEIVER_PLUGIN, IdePluginKit.getIdeJson(element.getCustomReceivers()));

		// Editable fields follow canModify, and the ISV tip on the next line is shown exactly when
		// they are disabled.
		view.setEnable(Boolean.valueOf(node.isCanModify()), new String[] { TXT_NUMBER, TXT_NAME,
				DATA_SOURCE, CONDITION_FORM, DATA_SOURCE_PLUGIN, WRITE_OUT_PLUGIN, MESSAGE_COMPILER_PLUGIN,
				MESSAGE_HANDLER_PLUGIN, CUSTOM_RECEIVER_PLUGIN });

		view.setVisible(Boolean.valueOf(!node.isCanModify()), new String[] { ISV_TIP });
	}

	public String getId() {
		return getStr(ID);
	}

	public OrmLocaleValue getName() {
		return (OrmLocaleValue) model.getValue(TXT_NAME);
	}

	public String getNumber() {
		return getStr(TXT_NUMBER);
	}

	public boolean getEnabled() {
		return (boolean) model.getValue(ENABLED);
	}

	private DynamicObject getDynamicObject(String key) {
		return (DynamicObject) model.getValue(key);
	}

	private String getStr(String key) {
		return (String) model.getValue(key);
	}

	private String getFid(String key) {
		// Returns "" for an empty field. Otherwise it reads the value under the type's primary-key
		// property name and casts it to String.
		DynamicObject obj = getDynamicObject(key);
		if (null == obj)
		{
			return "";
		}

		String primaryKey = obj.getDynamicObjectType().getPrimaryKey().getName();
		return (String) obj.get(primaryKey);
	}

	private LocaleString getLocaleStringName() {
		// Copies each locale key and its text from the model's OrmLocaleValue into a plain map,
		// then builds a LocaleString from it.
		OrmLocaleValue name = getName();
		Map<String, String> localNameMap = new HashMap<>(16);
		for (String loId : name.keySet()) {
			localNameMap.put(loId, name.get(loId));
		}
		return LocaleString.fromMap(LocaleString.fromMap(localNameMap));
	}

	/**
	 * 更新元数据
	 * 
	 * @return 预警元数据
	 */
	public EarlyWarnMetadata updateMeta(EarlyWarnMetadata meta) {
		// Mutates and returns the same meta. The id, business app and enabled fields are not
		// written back here.
		meta.setNumber(getStr(TXT_NUMBER));
		meta.setName(getLocaleStringName());

		EarlyWarnElement element = meta.getWarnElement();
		element.setDataSources(getPlugins(DATA_SOURCE_PLUGIN));
		element.setWriteOuts(getPlugins(WRITE_OUT_PLUGIN));
		element.setMessageCompilers(getPlugins(MESSAGE_COMPILER_PLUGIN));
		element.setMessageHandlers(getPlugins(MESSAGE_HANDLER_PLUGIN));
		element.setCustomReceivers(getPlugins(CUSTOM_RECEIVER_PLUGIN));
		element.setConditionFormId(getFid(CONDITION_FORM)); // 条件表单ID

		DynamicObject dataSource = getDynamicObject(DATA_SOURCE);
		// With no data source selected, both the id and the model type become "", and the type
		// name is still looked up with "".
		String dataSourceId = dataSource == null ? "" : dataSource.getString("id");
		String dataSourceModelType = dataSource == null ? "" : (String) dataSource.get("modeltype");
		String dataSourceType = EarlyWarnDataSourceType.getByModelType(dataSourceModelType).getName();
		element.setDataSourceId(dataSourceId);
		element.setDataSourceType(dataSourceType);

		return meta;
	}

	private List<EWPlugin> getPlugins(String key) {
		// The stored JSON is turned back into plugin objects, the reverse of getIdeJson in
		// setEditNode.
		String json = (String) model.getValue(key);
		return IdePluginKit.getEWPlugins(json);
	}
}
