/*
 * Base for leaf list columns. It holds a column's display settings (caption, width, colours, font
 * size, alignment, visibility, fixed flag, seq) and turns them into the maps used by the list
 * client and by column configuration. createColumn builds the client column descriptor, while the
 * three config-map methods export either the effective settings or the control's own defaults.
 * Effective alignment, visibility and fixed flag come from the private getUser* resolvers: these
 * prefer userConfigColumnSettings when it is set and otherwise fall back to the annotated
 * properties. Visibility can also be forced to 0 by single-org hiding or by the black-field list.
 * Many members here return null or false or do nothing, and subclasses supply them.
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
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public abstract class AbstractListColumn extends Control implements IListColumn {
	private static final String DEFAULT = "default";
	private static final String TEXT_ALIGN = "textAlign";
	private static final String CONSTANT_VISIBLE = "visible";
	private static final String LIST_FIELD_KEY = "listFieldKey";
	private static final String CONSTANT_CAPTION = "caption";
	private static final String CLASS = "class";
	private static final String IS_HEADER_FIELD = "isHeaderField";
	private static final String FIXED = "fixed";
	private boolean is_HeaderField = true;// 默认都展现表头字段
	private String entityName;
	private int visible = 11;// 默认都是动态列显示
	private boolean is_Fixed;
	private String parentViewKey;
	private Container parent;
	private LocaleString caption;
	private LocaleString width;
	private String foreColor;
	private int fontSize = 12;
	private String backColor;
	private String textAlign = DEFAULT;
	private int seq;
	private Map<String, Object> userConfigColumnSettings;
	/**
	 * Initialised empty so getUserVisible can call contains without a null check until
	 * setBlackFields replaces the list.
	 */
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

	@SimplePropertyAttribute
	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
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
	 * 获取对应的数据库列名字
	 * 
	 * @return
	 */
	public String getListFieldKey() {
		return null;
	}

	public void setListFieldKey(String strRealKey) {
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("11")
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

	/**
	 * The base returns null, and createColumn calls replace on this value, so any subclass whose
	 * columns go through createColumn must return a non-null key.
	 */
	protected String getFieldKey() {
		return null;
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
		column.put("dataIndex", getFieldKey().replace('.', '_'));// 数据实体名

		column.put("coltype", getColType());// 列表类型 params
		column.put("header", getCaption());// 列表显示名称
		column.put("vi", getUserVisible(entityType));// 标题栏显示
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

	/**
	 * 设置实体名
	 * 
	 * @param name
	 */
	@Override
	public void setEntityName(String name) {
		this.entityName = name;
	}

	/**
	 * 获取实体名
	 */
	@Override
	public String getEntityName() {
		return entityName;
	}

	/**
	 * 设置表头不显示字段属性
	 * 
	 * @param isHeaderField
	 */
	@Override
	public void setHeaderField(boolean isHeaderField) {
		this.is_HeaderField = isHeaderField;
	}

	/**
	 * 获取是否为表头字段
	 * 
	 * @return
	 */
	@Override
	public boolean isHeaderField() {
		return is_HeaderField;
	}

	@Override
	public Map<String, Object> getUserConfigColumnSettings() {
		return userConfigColumnSettings;
	}

	@Override
	public void setUserConfigColumnSettings(Map<String, Object> userConfigColumnSettings) {
		this.userConfigColumnSettings = userConfigColumnSettings;
	}

	/**
	 * 获取最终配置的textAlign,非模板配置使用此字段的getter, 不要直接使用get{$fieldName} 方法
	 * 
	 * @return
	 */
	private String getUserTextAlign() {
		// When user settings exist they must contain textAlign, because its value is dereferenced
		// with no fallback to the control's own alignment.
		if (userConfigColumnSettings == null) {
			return getTextAlign();
		}
		return userConfigColumnSettings.get(TEXT_ALIGN).toString();
	}

	public List<String> getBlackFields() {
		return blackFields;
	}

	@Override
	public void setBlackFields(List<String> blackFields) {
		this.blackFields = blackFields;
	}

	/**
	 * 获取最终配置的visible,非模板配置使用此字段的getter, 不要直接使用get{$fieldName} 方法
	 * 
	 * @param entityType
	 * @return
	 */
	private int getUserVisible(MainEntityType entityType) {
		// The hiding checks run only when an entity type is given, and they read getContext() and
		// the list field key. Because && binds tighter than ||, the column is hidden (0) in two
		// cases. The first is single-org mode with an org filter field that must be hidden. The
		// second is a black-listed first dot segment of the list field key, e.g. key org.number is
		// hidden when blackFields contains org. A hidden result overrides any user setting.
		if (entityType != null) {
			FilterField  filterField = FilterField.create(entityType, getListFieldKey());
			if (getContext().isSingleOrgMode() && filterField != null && SingleOrgContextHelper
					.isNeedHideOrg(filterField) || getListFieldKey() != null && getBlackFields().contains(getListFieldKey().split("\\.")[0])) {
				return 0;
			}
		}
		// Otherwise the user-configured visible value, parsed from its string form, takes
		// precedence over the control default.
		if (userConfigColumnSettings == null) {
			return getVisible();
		}
		return Integer.parseInt(userConfigColumnSettings.get(CONSTANT_VISIBLE).toString());
	}

	/**
	 * 获取最终配置的fixed,非模板配置使用此字段的getter, 不要直接使用get{$fieldName} 方法
	 *
	 * @return
	 */
	private boolean getUserFixed() {
		// Any user value other than the text true, ignoring case, resolves to not fixed, per
		// Boolean.parseBoolean.
		if (userConfigColumnSettings == null) {
			return isFixed();
		}
		return Boolean.parseBoolean(userConfigColumnSettings.get(FIXED).toString());
	}

	/**
	 * 获取配置列的Config作为listColumn对象的当前Config,使用前端页面模板配置获取最终配置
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
		listColumnMap.put(CONSTANT_VISIBLE, getUserVisible(null));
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
	public Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
		Map<String, Object> listColumnMap = new HashMap<>();
		listColumnMap.put(LIST_FIELD_KEY, getListFieldKey());
		listColumnMap.put(CONSTANT_CAPTION, getCaption().toString());
		listColumnMap.put(TEXT_ALIGN, getUserTextAlign());
		listColumnMap.put(CONSTANT_VISIBLE, getUserVisible(entityType));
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
