/*
 * Base for list columns that group child columns. It carries the same display settings and
 * descriptor logic as a leaf column, but as a Container whose items are themselves IListColumn
 * instances. createColumns walks those items and hands each one this column's parent, a copy of
 * its context, its parent view key and its view. It then asks each item for its descriptor and
 * enriches the editor for combo and decimal fields found on the entity type. Effective alignment,
 * visibility and fixed flag again prefer userConfigColumnSettings over the annotated properties,
 * but visibility here has no single-org or black-field hiding.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public abstract class AbstractListContainerColumn extends Container implements IListColumn {
	private static final String DEFAULT = "default";
	private static final String EDITOR = "editor";
	private static final String TEXT_ALIGN = "textAlign";
	private static final String CONSTANT_VISIBLE = "visible";
	private static final String LIST_FIELD_KEY = "listFieldKey";
	private static final String FIXED = "fixed";
	private boolean is_HeaderField = true;// 默认都展现表头字段
	private static final String IS_HEADER_FIELD = "isHeaderField";
	private static final String CLASS = "class";
	private static final String CONSTANT_CAPTION = "caption";
	private Container parent;
	private int seq;
	/**
	 * getUserVisible returns this default of 11 whenever no user settings are present.
	 */
	private int visible = 11;// 默认都是动态列显示
	private boolean is_Fixed;
	private String parentViewKey;
	private LocaleString caption;
	private LocaleString width;
	private String foreColor;
	private String backColor;
	private int fontSize = 12;
	private String textAlign = DEFAULT;
	private String entityName;
	private Map<String, Object> userConfigColumnSettings;
	private List<String> blackFields = new ArrayList<>();
	private ListColumnContext listColumnContext;

	@Override
	public void setContext(ListColumnContext listColumnContext) {
		this.listColumnContext = listColumnContext;
	}

	@Override
	public ListColumnContext getContext() {
		return listColumnContext;
	}


	public Container getParent() {
		return this.parent;
	}

	public void setParent(Container parent) {
		this.parent = parent;
	}

	public String getParentViewKey() {
		return this.parentViewKey;
	}

	public void setParentViewKey(String parentViewKey) {
		this.parentViewKey = parentViewKey;
	}

	public SortType getSortType() {
		return null;
	}

	public String getOrder() {
		return null;
	}

	public void setOrder(String order) {
	}

	public SeqColumnType getSeqColType() {
		return null;
	}

	public String getSeqColumnType() {
		return null;
	}

	public void setSeqColumnType(String seqColumnType) {
	}

	public String getClassName() {
		return null;
	}

	public void setClassName(String className) {
	}

	public String getFieldName() {
		return null;
	}

	public void setFieldName(String fieldName) {
	}

	@SimplePropertyAttribute(name = "Fixed")
	public boolean isFixed() {
		return is_Fixed;
	}

	public void setFixed(boolean isFixed) {
		this.is_Fixed = isFixed;
	}

	@SimplePropertyAttribute
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("default")
	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	public boolean isHyperlink() {
		return false;
	}

	public void setHyperlink(boolean isHyperlink) {
	}

	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@SimplePropertyAttribute
	public LocaleString getWidth() {
		return width;
	}

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	/**
	 * @return the foreColor
	 */
	@SimplePropertyAttribute
	public String getForeColor() {
		return foreColor;
	}

	/**
	 * @param foreColor
	 *            the foreColor to set
	 */
	public void setForeColor(String foreColor) {
		this.foreColor = foreColor;
	}

	/**
	 * @return the backColor
	 */
	@SimplePropertyAttribute
	public String getBackColor() {
		return backColor;
	}

	/**
	 * @param backColor
	 *            the backColor to set
	 */
	public void setBackColor(String backColor) {
		this.backColor = backColor;
	}

	/**
	 * @return the fontSize
	 */
	@SimplePropertyAttribute
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * @param fontSize
	 *            the fontSize to set
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * 获取对应的数据库列名字
	 * 
	 * @return
	 */
	public String getListFieldKey() {
		// The control's own key serves as the list field key, and createColumn derives dataIndex
		// from it.
		return this.key;
	}

	public void setListFieldKey(String strRealKey) {
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	/**
	 * 传给前端编辑器的type类型，默认为text
	 * 
	 * @return
	 */
	protected String getBizType() {
		return "text";
	}

	/**
	 * 默认是text格式
	 * 
	 * @return
	 */
	public int getColType() {
		return 1;
	}

	// 小数字段的动态域配置，按字段名存放
	Map<String, Map<String, Object>> decimalFieldMap = new HashMap<String, Map<String, Object>>();

	public Map<String, Map<String, Object>> getDecimalFieldMap() {
		return decimalFieldMap;
	}

	public void setDecimalFieldMap(Map<String, Map<String, Object>> decimalFieldMap) {
		this.decimalFieldMap = decimalFieldMap;
	}

	/**
	 * 创建控制的JSON格式数据，附带实体名
	 */
	@Override
	public Map<String, Object> createClientConfig() {
		Map<String, Object> map = super.createClientConfig();
		map.put("entity", getEntityName());
		return map;
	}

	@Override
	public Map<String, Object> createColumn(MainEntityType entityType) {
		Map<String, Object> column = new HashMap<String, Object>();
		// 主实体名，必须params
		column.put("entity", getEntityName());
		column.put("dataIndex",
				StringUtils.isNotBlank(this.getListFieldKey()) ? this.getListFieldKey().replace('.', '_') : this.getKey());// 数据实体名

		column.put("coltype", getColType());// 列表类型 params
		column.put("header", getCaption());// 列表显示名称
		column.put("vi", getUserVisible());// 标题栏显示
		column.put("w", getWidth());// 显示宽度
		if (!DEFAULT.equals(getUserTextAlign())) {
			column.put("text-align", getUserTextAlign());
		}
		if (getUserFixed()) {
			column.put("isFixed", getUserFixed());
		}
		// 风格设置编辑器
		Map<String, Object> editor = new HashMap<String, Object>();
		editor.put("type", getBizType());
		if (StringUtils.isNotBlank(getForeColor())) {
			editor.put("fc", getForeColor());
		}
		if (StringUtils.isNotBlank(getBackColor())) {
			editor.put("bc", getBackColor());
		}
		editor.put("fs", getFontSize());
		column.put("editor", editor);
		return column;
	}

	@SuppressWarnings("unchecked")
	protected List<Object> createColumns(MainEntityType entityType, Map<String, Map<String, Object>> decimalFieldMap) {
		List<Object> cols = new ArrayList<Object>(10);

		// Every item must implement IListColumn, since each is cast without a check. The
		// descriptors are returned in item order.
		for (Control item : this.getItems()) {
			IListColumn col = (IListColumn) item;
			// 把parent、上下文与view传递给子列
			col.setParent(this.getParent());
			// The context must be set before createColumn runs, because a leaf child's visibility
			// check reads getContext(). Each child gets a new ListColumnContext built from this
			// column's black fields and single-org flag, so children do not share one instance.
			// This column's own context must be non-null here.
			col.setContext(new ListColumnContext(getContext().getBlackFields(),getContext().isSingleOrgMode()));
			col.setParentViewKey(this.getParentViewKey());
			// Only children that are controls can take the view; other IListColumn implementations
			// skip this step.
			if (col instanceof Control) {
				((Control) col).setView(this.getView());
			}
			Map<String, Object> column = col.createColumn(entityType);
			// Enrichment needs a filter field for the child's list field key on the entity type.
			// Children without one keep the editor that createColumn built.
			FilterField filterField = FilterField.create(entityType, col.getListFieldKey());
			if (filterField != null) {
				Map<String, Object> editor = (Map<String, Object>) column.get(EDITOR);
				// The combo and decimal checks are independent ifs. The combo case gets the editor
				// map. The decimal case first gets the whole column map, then its editor map
				// together with the decimalFieldMap argument.
				if (filterField.getFieldProp() instanceof ComboProp) {
					ViewCommonUtil.setComboListColumnEditor(col, (ComboProp) filterField.getFieldProp(), editor);
				}
				if (filterField.getFieldProp() instanceof DecimalProp) {
					ViewCommonUtil.setDecimalColumnEditor(col, filterField.getFieldProp(), column);
					ViewCommonUtil.createDecimalEditor(column, (Map<String, Object>) column.get(EDITOR),
							decimalFieldMap);
				}
			}
			cols.add(column);
		}
		return cols;
	}

	@Override
	public void setEntityName(String name) {
		this.entityName = name;
	}

	@Override
	public void setHeaderField(boolean isHeaderField) {
		this.is_HeaderField = isHeaderField;
	}

	@Override
	public boolean isHeaderField() {
		return is_HeaderField;
	}

	@Override
	public String getEntityName() {
		return this.entityName;
	}

	@Override
	public Map<String, Object> getUserConfigColumnSettings() {
		return userConfigColumnSettings;
	}

	@Override
	public void setUserConfigColumnSettings(Map<String, Object> userConfigColumnSettings) {
		this.userConfigColumnSettings = userConfigColumnSettings;
	}

	@Override
	public List<String> getBlackFields() {
		return blackFields;
	}

	@Override
	public void setBlackFields(List<String> blackFields) {
		this.blackFields = blackFields;
	}

	/**
	 * 获取最终配置的textAlign,非模板配置使用此字段的getter, 不要直接使用get{$fieldName} 方法
	 * 
	 * @return
	 */
	private String getUserTextAlign() {
		// User settings, when present, must hold textAlign, because there is no fallback to the
		// control default once the map is set.
		if (userConfigColumnSettings == null) {
			return getTextAlign();
		}
		return userConfigColumnSettings.get(TEXT_ALIGN).toString();
	}

	/**
	 * 获取最终配置的visible, 非模板配置使用此字段的getter, 不要直接使用get{$fieldName} 方法
	 * 
	 * @return
	 */
	private int getUserVisible() {
		// Unlike the leaf column resolver, this one takes no entity type, so single-org and
		// black-field hiding never apply. User settings, when present, must contain a parseable
		// visible value.
		if (userConfigColumnSettings == null) {
			return getVisible();
		}
		return Integer.parseInt(userConfigColumnSettings.get(CONSTANT_VISIBLE).toString());
	}

	/**
	 * 获取最终读到的fixed,非模板配置使用此字段的getter, 不要直接使用get{$fieldName} 方法
	 * 
	 * @return
	 */
	private boolean getUserFixed() {
		// Any text other than true, ignoring case, parses to not fixed.
		if (userConfigColumnSettings == null) {
			return isFixed();
		}
		return Boolean.parseBoolean(userConfigColumnSettings.get(FIXED).toString());
	}

	/**
	 * 从控件获取配置列的Config作为listColumn对象的当前Config,使用前端页面模板配置获取最终配置
	 * 
	 * @return
	 */
	@Deprecated
	@Override
	public Map<String, Object> getListColumnConfigMap() {
		Map<String, Object> listColumnMap = new HashMap<>();
		listColumnMap.put(LIST_FIELD_KEY, getListFieldKey());
		listColumnMap.put(CONSTANT_CAPTION, getCaption().toString());
		listColumnMap.put(TEXT_ALIGN, getUserTextAlign());
		listColumnMap.put(CONSTANT_VISIBLE, getUserVisible());
		listColumnMap.put(FIXED, getUserFixed());
		listColumnMap.put(CLASS, this.getClass());
		listColumnMap.put(IS_HEADER_FIELD, isHeaderField());
		return listColumnMap;
	}

	/**
	 * 获取配置列的Config作为listColumn对象的当前Config,使用前端页面模板配置获取最终配置
	 * 
	 * @param entityType
	 * @return
	 */
	@Override
	public Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
		Map<String, Object> listColumnMap = new HashMap<>();
		listColumnMap.put(LIST_FIELD_KEY, getListFieldKey());
		listColumnMap.put(CONSTANT_CAPTION, getCaption().toString());
		listColumnMap.put(TEXT_ALIGN, getUserTextAlign());
		listColumnMap.put(CONSTANT_VISIBLE, getUserVisible());
		listColumnMap.put(FIXED, getUserFixed());
		listColumnMap.put(CLASS, this.getClass());
		listColumnMap.put(IS_HEADER_FIELD, isHeaderField());
		return listColumnMap;
	}

	/**
	 * 获取配置列的Config作为listColumn对象的默认Config,使用控件默认配置获取最终配置
	 * 
	 * @return
	 */
	@Override
	public Map<String, Object> getFactoryConfigColumnSetting() {
		Map<String, Object> listColumnMap = new HashMap<>();
		listColumnMap.put(LIST_FIELD_KEY, getListFieldKey());
		listColumnMap.put(CONSTANT_CAPTION, getCaption().toString());
		listColumnMap.put(TEXT_ALIGN, getTextAlign());
		listColumnMap.put(CONSTANT_VISIBLE, getVisible());
		listColumnMap.put(FIXED, isFixed());
		listColumnMap.put(CLASS, this.getClass());
		listColumnMap.put(IS_HEADER_FIELD, isHeaderField());
		return listColumnMap;
	}

	@Override
	public boolean isColumnOrderAndFilter() {
		return false;
	}

	@Override
	public void setColumnOrderAndFilter(boolean columnOrderAndFilter) {
	}
}
