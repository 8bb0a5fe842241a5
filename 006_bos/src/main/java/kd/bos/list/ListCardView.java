/*
 * Sets up a card-style list control inside a bill list and sends its column metadata to the
 * client. bindData takes one of two paths. When custom client metadata is set, it queues the
 * control config, enriches every item in the items tree with its entity, data index and a
 * type-specific editor, builds the single-org context and then invokes createCardView. Otherwise
 * it walks the provider's client list fields and sends each property with its own setCardFieldProp
 * call. setParent must run before binding, because both paths read the parent's entity type and
 * list model.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.form.container.Container;

public class ListCardView extends Container implements IListChild {

	/**
	 * 工具条位置
	 */
	private static final String TOOLBAR_LOCATION = "tl";
	private static final String ITEMS = "items";
	private static final String ORG_DATA_INDEX = "orgDataIndex";
	private static final String EDITOR = "editor";

	/**
	 * Keys used inside editor maps; the STORE entry holds combo items as lists read by position.
	 */
	private final String TYPE = "type";
	private final String STORE = "st";

	public ListCardView() {

	}

	/**
	 * Sent to the client as "vi" by createClientConfig.
	 */
	private int visible;
	// 是否隐藏翻页(默认false)
	private boolean paginationHide;

	/**
	 * "-1" or a blank value means no location, and createClientConfig then leaves out the "tl"
	 * entry.
	 */
	private String toolbarLocation = "-1";

	@SimplePropertyAttribute(name = "ToolbarLocation")
	@DefaultValueAttribute("-1")
	public String getToolbarLocation() {
		return toolbarLocation;
	}

	public void setToolbarLocation(String toolbarLocation) {
		this.toolbarLocation = toolbarLocation;
	}

	@SimplePropertyAttribute(name = "PaginationHide")
	public boolean isPaginationHide() {
		return paginationHide;
	}

	public void setPaginationHide(boolean paginationHide) {
		this.paginationHide = paginationHide;
	}

	@SimplePropertyAttribute
	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	/**
	 * Page Type Property For Plugin
	 */
	private String pageType = "";
	//列表是否展示空数据时的提示
	private boolean showNoDataTip = true;

	@SimplePropertyAttribute(name = "PageType")
	public String getPageType() {
		return pageType;
	}

	public void setPageType(String type) {
		pageType = type;
	}

	@SimplePropertyAttribute(name = "ShowNoDataTip")
	@DefaultValueAttribute("true")
	public boolean isShowNoDataTip() {
		return showNoDataTip;
	}

	public void setShowNoDataTip(boolean showNoDataTip) {
		this.showNoDataTip = showNoDataTip;
	}

	@Override
	public void bindData(BindingContext bindingContext) {
		// Custom metadata from a plugin selects the tree-enrichment path; without it each column
		// is set through separate client calls.
		if (clientMeta != null) {
			// The updateControlMetadata action is queued before createCardView is invoked with the
			// enriched metadata.
			updateControlMeta();
			// 自定义
			IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);

			// extendMetadata changes the item maps in place, so the clientMeta later passed to
			// createCardView already carries the added entity, dataIndex and editor entries.
			extendMetadata((List<Map<String, Object>>) this.clientMeta.get(ITEMS));

			SingleOrgContextHelper.createCardSingleOrgContext(this, (List<Map<String, Object>>) this.clientMeta.get(ITEMS));

			clientViewProxy.preInvokeControlMethod(getKey(), "createCardView", this.clientMeta);

			List<Map<String, Object>> items = (List<Map<String, Object>>) this.clientMeta.get(ITEMS);
		} else {
			metaDataFormat();
		}
	}

	private void metaDataFormat() {

		NumberFormatProvider numberFormatProvider = parent.getListModel().getProvider().getQueryResult()
				.getNumberFormatProvider();
		// For an entity named order with primary key id this gives "order.id", which is compared
		// case-insensitively with each list field key.
		String primaryKey = String.format("%s.%s", parent.getEntityType().getName(),
				parent.getEntityType().getPrimaryKey().getName());

		for (ListField listField : parent.getListModel().getProvider().getListFields()) {
			if (!listField.isClient()) {
				continue;
			}

			// The data index is the lowercased key with dots replaced by underscores, so
			// "Org.Name" becomes "org_name".
			setColumnProperty(listField.getListFieldKey(), "dataIndex",
					listField.getListFieldKey().toLowerCase().replace('.', '_'));
			// Sequence and primary-key columns get no editor, only the list's own entity name.
			if (!listField.isSeq() && !primaryKey.equalsIgnoreCase(listField.getListFieldKey())) {
				formatByField(numberFormatProvider, listField);
			} else {
				setColumnProperty(listField.getListFieldKey(), "entity", parent.getEntityType().getName());
			}

		}
	}

	private void formatByField(NumberFormatProvider numberFormatProvider, ListField listField) {
		FilterField filterField = FilterField.create(parent.getEntityType(),
				listField.getListFieldKey());
		// A key that cannot be resolved on the entity aborts binding with a KDBizException
		// carrying the entity name, the key and an error code.
		if (filterField == null) {
			throw new KDBizException(BosErrorCode.fieldNotExist,
					new Object[] { parent.getEntityType().getName(), listField.getListFieldKey() + "，错误代码: "
							+ "FIELDNOTEXISTS000018" });
		}
		// Unlike the dataIndex call above, the entity and editor properties are addressed by the
		// converted key.
		setColumnProperty(listField.getListFieldKey().toLowerCase().replace('.', '_'), "entity",
				filterField.getEntityKey());

		Map<String, Object> editor = new HashMap(4);
		// Decimal columns get a number editor, with nt and sf copied only when the decimal field
		// map has an entry for this key.
		if ((filterField.getFieldProp() instanceof DecimalProp)) {
			editor.put(TYPE, "number");
			if (numberFormatProvider.getDecimalFieldMap().get(listField.getListFieldKey()) != null) {
				Map<String, Object> colType = (Map) numberFormatProvider.getDecimalFieldMap()
						.get(listField.getListFieldKey());
				editor.put("nt", colType.get("nt"));
				editor.put("sf", colType.get("sf"));
			}
		} else if ((filterField.getFieldProp() instanceof DateTimeProp)) {
			editor.put(TYPE, "datetime");
			// The type is first set to datetime and is then overwritten with date when the
			// property is also a DateProp.
			if (filterField.getFieldProp() instanceof DateProp) {
				editor.put(TYPE, "date");
			}
		}
		// Fields of any other type leave the map empty, and no editor property is sent.
		if (!editor.isEmpty()) {
			setColumnProperty(listField.getListFieldKey().toLowerCase().replace('.', '_'), "editor", editor);
		}
	}

	public void setColumnProperty(String fieldKey, String propertyName, Object value) {
		// Each call queues one client-side setCardFieldProp invocation on this control.
		this.clientViewProxy.invokeControlMethod(this.key, "setCardFieldProp", new Object[] { fieldKey, propertyName, value });
	}

	@Override
	public Map<String, Object> createClientConfig() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("vi", this.visible);
		map.put("phide", this.paginationHide);
		map.put("type", "cardview");

		if(StringUtils.isNotBlank(this.toolbarLocation) && !"-1".equals(this.toolbarLocation)){
			map.put(TOOLBAR_LOCATION, this.toolbarLocation);
		}
		map.put("pt", this.getPageType());
		// The flag is sent only when false, which matches its true default.
		if (!showNoDataTip) {
			map.put("shownodatatip", showNoDataTip);
		}
		return map;
	}

	private void updateControlMeta() {
		// The action payload is a two-element list: the control key, then the config map.
		List<Object> al = new ArrayList();
		al.add(getKey());
		Map<String, Object> config = createClientConfig();
		al.add(config);
		this.clientViewProxy.addAction("updateControlMetadata", al);
	}

	/**
	 * 列配置字段
	 */
	private Map<String, Object> clientMeta;// 用户自定义元数据 --插件端传递过来的用于修改全局和具体列数据
	private BillList parent;

	@SimplePropertyAttribute
	public Map<String, Object> getClientMeta() {
		return this.clientMeta;
	}

	public void setClientMeta(Map<String, Object> clientMeta) {
		this.clientMeta = clientMeta;
	}

	@Override
	public void setParent(BillList parent) {
		this.parent = parent;
	}

	/**
	 * Walks the items tree depth-first; a null list ends that branch.
	 */
	private void extendMetadata(List<Map<String, Object>> items) {
		if (items == null) {
			return;
		}
		IListDataProvider iListDataProvider = parent.getListModel().getProvider();
		NumberFormatProvider numberFormatProvider = 	iListDataProvider.getQueryResult().getNumberFormatProvider();
		for (Map<String, Object> item : items) {
			String key = null;
			// orgDataIndex is preferred because it keeps the dotted key after dataIndex has been
			// rewritten with underscores. For example, "Org.Name" ends up as dataIndex "org_name"
			// and orgDataIndex "org.name", so a later pass still resolves the field.
			if (item.get(ORG_DATA_INDEX) != null)
				key = (String) item.get(ORG_DATA_INDEX);
			else {
				key = (String) item.get("dataIndex");
			}
			if (StringUtils.isNotEmpty(key)) {
				boolean isSeq = false;
				// This is a linear, case-insensitive scan of the list fields to find a sequence
				// column with this key.
				for (ListField listField : iListDataProvider.getListFields()) {
					if ((key.equalsIgnoreCase(listField.getListFieldKey())) && (listField.isSeq())) {
						isSeq = true;
						break;
					}
				}
				if (isSeq) {
					item.put("entity", this.parent.getEntityType().getName());
				} else {
					extendByField(numberFormatProvider, item, key);
				}
				item.put("dataIndex", key.toLowerCase().replace('.', '_'));
				item.put("orgDataIndex", key.toLowerCase());
			}
			// Children are processed even when this item has no key, so group nodes without a data
			// index still have their nested columns enriched.
			extendMetadata((List<Map<String, Object>>) item.get("items"));
		}
	}

	@SuppressWarnings({ "unchecked" })
	private void extendByField(NumberFormatProvider numberFormatProvider, Map<String, Object> item, String key) {
		FilterField filterField = FilterField.create(parent.getEntityType(), key);
		if (filterField == null) {
			throw new KDBizException(BosErrorCode.fieldNotExist,
					new Object[] { parent.getEntityType().getName(),
							key + "，错误代码: " + "FIELDNOTEXISTS000019" });
		}
		item.put("entity", filterField.getEntityKey());
		// 数字特殊处理(货币列)
		Map<String, Object> fieldEditor = new HashMap(4);
		// fieldstyle is 0 when "sti" is absent or parses as true, and 1 otherwise (for example
		// "false").
		if (numberFormatProvider != null && numberFormatProvider.getDecimalFieldMap().get(key) != null) {
			Map<String, Object> colType = (Map) numberFormatProvider.getDecimalFieldMap().get(key);
			fieldEditor.put("nt", colType.get("nt"));
			fieldEditor.put("sf", colType.get("sf"));
			// 原有 启用 样式停用属性，根据 展示为标题 动态调整
			fieldEditor.put("fieldstyle", (item.get("sti") == null || Boolean.parseBoolean(((item.get("sti")).toString()))) ? 0 : 1);
		}
		if ((filterField.getFieldProp() instanceof DecimalProp)) {
			fieldEditor.put(TYPE, "number");
		} else if ((filterField.getFieldProp() instanceof DateTimeProp)) {
			fieldEditor.put(TYPE, "datetime");
			if (filterField.getFieldProp() instanceof DateProp) {
				fieldEditor.put(TYPE, "date");
			}
		} else if (filterField.getFieldProp() instanceof ComboProp) {
			setComboEditor(item, (ComboProp) filterField.getFieldProp(), key);
		} else if ((filterField.getFieldProp() instanceof TimeProp)){
			fieldEditor.put(TYPE, "time");
		}
		// An editor already present on the item is kept and merged with fieldEditor, whose values
		// win when keys clash.
		Map<String, Object> editor = (Map) item.get(EDITOR);
		if (editor != null)
			editor.putAll(fieldEditor);
		else {
			editor = fieldEditor;
		}
		item.put(EDITOR, editor);
	}

	/**
	 * <p>比对el-select的editor结构，添加对应属性。填充column</p>
	 * @param column
	 * @param combo
	 */
	@SuppressWarnings("unchecked")
	private void setComboEditor(Map<String, Object> column, ComboProp combo, String listFieldKey) {
		Map<String, Object> editor = (Map) column.get(EDITOR);
		String dataIndex = (String) column.get("dataIndex");
		// A missing showStyle counts as 0; a present value is cast straight to int.
		int showStyle = column.get("showStyle")==null?0:(int) column.get("showStyle");
		boolean isShowTitle = true;
		if ((column.get("sti")) != null)
			isShowTitle = Boolean.parseBoolean((column.get("sti")).toString());

		Map<String, Object> createComboEditor =  createComboEditor(combo, dataIndex, showStyle, isShowTitle, editor);
		column.put(EDITOR, createComboEditor);
	}


	@SuppressWarnings("unchecked")
	private Map<String, Object> createComboEditor(ComboProp combo,String dataIndex,int showStyle,boolean isShowTitle ,Map<String, Object> editor){
		Map<String, Object> toCreateEditor = null;
		// 原有 启用 样式停用属性，根据 展示为标题 动态调整
		int fieldstyle = (isShowTitle) ? 0 : 1;
		if (editor == null) {
			toCreateEditor = new HashMap<>();
		} else {
			toCreateEditor = editor;
		}
		// ViewCommonUtil fills the editor first, and setComboEditor then reads the "st" entry from
		// it.
		ViewCommonUtil.setComboListColumnEditor(showStyle,combo,toCreateEditor);
		setComboEditor(showStyle,fieldstyle,dataIndex,toCreateEditor);
		return toCreateEditor;
	}

	private void setComboEditor(int showStyle,int fieldstyle,String key,Map<String, Object> editor){
		// The suffix after the last underscore is taken, so "org_status" gives "status"; a key
		// without an underscore is used whole.
		String s = key.substring(key.lastIndexOf('_') + 1);
		editor.put("s",s );
		editor.put("fieldstyle", fieldstyle);
		editor.put("showStyle", showStyle);
		List<List<Object>> comboItems = (List<List<Object>>) editor.get(STORE);
		// Style 0 clears position 2 of every store item and style 1 clears position 1; any other
		// style leaves both positions as they are.
		switch (showStyle){
			case 0:
				for (List<Object> item : comboItems) {
					item.set(2, null);
				}
				break;
			case 1:
				for (List<Object> item : comboItems) {
					item.set(1, null);
				}
				break;
			default:
				break;
		}
	}

}
