/*
 * Describes one report grid column and turns row data into display values for it. createColumn
 * builds the client column map from the configured type, flags and style. getValue lazily picks a
 * value handle from the runtime class of fieldProperty and reuses it. The handles read the raw
 * value and pass it to formatCell, resolve basedata display text through getDisplayValue, or
 * evaluate a formula through FormulaEngine. initNumberFormatProvider collects each column's
 * precision settings into a provider that getFmtInfo and the numeric formatting rely on.
 */
package kd.bos.entity.report;

import java.math.BigDecimal;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.list.column.AmountColumnDesc;
import kd.bos.entity.list.column.DateColumnDesc;
import kd.bos.entity.list.column.DateTimeColumnDesc;
import kd.bos.entity.list.column.DecimalColumnDesc;
import kd.bos.entity.list.column.IntegerColumnDesc;
import kd.bos.entity.list.column.TimeColumnDesc;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.formula.FormulaEngine;

/**
 *<p>
 *<code>FieldKey</code>必录 为需要设置格式的字段的key<br/>
 * 运行期字段信息可以通过 <code>{@link #fieldProperty}</code> 设置<br/>
 * <code>{@link #displayProp}</code> 非必录 简单基础资料字段需要显示的属性 默认显示名称<br/>
 * <code>{@link #currencyField}</code>对应货币字段，
 *              设置的时候需要确保要有对应的金额数量字段<br/>
 * <code>{@link #measureUnitField}</code> 对应计量单位字段
 *              设置的时候需要确保要有对应的数量字段<br/>
 * <code>{@link #scale}</code> 数量金额等字段希望指定显示精度 默认-1<br/>
 * <code>{@link #fieldType}</code> 非必录 手动指定字段为basedata 或decimal等 <br/>
 * 与<code>{@link #fieldProperty}</code>二选一必录项，因为动态和静态列都可以用这个类<br/>
 * <code>{@link #width}</code>列宽<br/>
 */
public class ReportColumn extends AbstractReportColumn implements IColumn {

	private static final long serialVersionUID = -5406895262655911048L;
	
	/**
	 * These type names are compared only against fieldType inside createColumn to pick alignment
	 * and editor; value reading and formatting go by the class of fieldProperty instead.
	 */
	public static final String TYPE_TEXT = "text";
	public static final String TYPE_INTEGER = "integer";
	public static final String TYPE_DECIMAL = "decimal";
	public static final String TYPE_AMOUNT = "amount";
	public static final String TYPE_QTY = "qty";
	public static final String TYPE_DATE = "date";
	public static final String TYPE_BOOLEAN = "boolean";
	public static final String TYPE_PICTURE = "picture"; // 图片
	public static final String TYPE_BASEDATA = "basedata";
	public static final String TYPE_FLEX = "flex";
	public static final String TYPE_USER = "user";
	public static final String TYPE_FORMULA = "formula";
	public static final String TYPE_UNIT = "unit";
	public static final String TYPE_CURRENCY = "currency";
	public static final String TYPE_CHECKBOX = "checkbox";  
	public static final String TYPE_COMBO = "combofield";
	public static final String TYPE_PRICE = "price";
	public static final String TYPE_STEPPER = "stepper";
	/**
	 * NUMBER serves both as the numeric editor type in createColumn and as the "number" keyword in
	 * getDisplayPropName; BOS_ENTITY_CORE is the resource project passed to every ResManager
	 * lookup here.
	 */
	private static final String NUMBER = "number";
	private static final String EDITOR = "editor";
	private static final String BOS_ENTITY_CORE = "bos-entity-core";
	/**
	 * Key under which noDisplayScaleZero is passed into the format parameters of the amount and
	 * decimal column descriptors in formatCell.
	 */
	public static final String NO_DISPLAY_SCALE_ZERO ="noDisplayScaleZeroWithReport";
	/**
	 * Only createColumn reads fieldType; a column whose fieldType is null still gets the default
	 * editor-less layout.
	 */
	private String fieldType;
	// 动态列当前宽度
	private LocaleString width;
	/**
	 * createColumn calls replace on this value, so it must be set before the column map is built.
	 */
	private String fieldKey;
	/**
	 * Read only by its accessor and toString in the shown code.
	 */
	private String dateIndex;
	private String entityId;
	/**
	 * 引用对象的属性id
	 */
    private String refBasedataProp;
	/**
	 * 基础资料字段显示的属性：<br/>
	 * {@code number}-编码<br/>
	 * {@code name}--名称<br/>
	 * 默认显示名称<br/>
	 */
	private String displayProp = "name";
	/**
	 * 对应货币的字段，用于确定显示精度
	 */
	private String currencyField;
	/**
	 * 对应计量单位的字段，用于确定显示精度
	 */
	private String measureUnitField;
	/** number类型字段可设置显示精度 默认-1不设置   */
	private int scale=-1;
    /** number类型字段在显示值为0时是否显示0 默认不显示 */
	private boolean zeroShow = false;
	/** number类型字段在显示值小数点保留位数后均为0时不显示 */
	private boolean noDisplayScaleZero = false;
	/**列样式*/
	private ColumnStyle style;
	/** 表单用到的公式字段公式*/
	private String formula;
	/**
	 * Backing fields for the hide, freeze, hyperlink and picture flags; createColumn turns them
	 * into "visible", "isFixed", "ln" and the picture editor.
	 */
	private boolean isHide_i;
	private boolean isFreeze_i;
	private boolean isHyperlink_i = false;
	private boolean isPicture_i;
	/**
	 * Built on the first getValue call and reused afterwards; transient, so a deserialized column
	 * builds it again from fieldProperty.
	 */
	private transient ValueHandle getValueHandle;
	/**对应的字段  如果指定*/
	private transient DynamicProperty fieldProperty;
	/**
	 * Checkbox labels for the true and false states, used only when CheckBoxReportShowStyle is 1;
	 * null falls back to localized defaults.
	 */
	private String OTitleReport;
	private String XTitleReport;
	private int CheckBoxReportShowStyle;
	/**
	 * 为true时直接返回列描述格式化后的值
	 */
	@SimplePropertyAttribute(name = "NeedFormat")
	@DefaultValueAttribute("false")
	public boolean isNeedFormat() {
		return isNeedFormat_i;
	}

	public void setNeedFormat(boolean isNeedFormat) {
		isNeedFormat_i = isNeedFormat;
	}
	
	/**
	 * Declared after its accessors; when true, formatCell returns the column descriptor's result
	 * without unwrapping arrays.
	 */
	private boolean isNeedFormat_i = false;
	
	/**
	 * 是否为引用组织的字段
	 */
	@DefaultValueAttribute("false")
	@SimplePropertyAttribute
	public boolean isRefOrg() {
		return isRefOrg_i;
	}

	public void setRefOrg(boolean isRefOrg) {
		isRefOrg_i = isRefOrg;
	}
	
	private boolean isRefOrg_i = false;
	
	/**
	 * 组织职能
	 */
	@SimplePropertyAttribute
	public String getOrgFuncs() {
		return orgFuncs;
	}

	public void setOrgFuncs(String orgFuncs) {
		this.orgFuncs = orgFuncs;
	}
	
	private String orgFuncs = "";

	/**
	 * Caches the sorted variable names of each formula text so FormulaEngine.extractVariables runs
	 * once per distinct formula on this column.
	 */
	private Map<String,String[]> formulaVarMap = new HashMap<>();
	/**
	 * Must be called before the first getValue, because the handle chosen from this property is
	 * cached and a later change is not picked up.
	 */
	public void setFieldProperty(DynamicProperty fieldProperty) {
		this.fieldProperty = fieldProperty;
	}
	/**
	 * Cache for getFormat, keyed by the caller's key or by the format type value.
	 */
	private Map<String,Format> formats = new HashMap<>();
	
    /**
     * A blank key falls back to the type's numeric value as a string, so all blank-key requests of
     * one type share one entry; once cached, a format is returned even if getUserFormat changes
     * later.
     */
    private Format getFormat(FormatTypes type,String key){
        Format format = null;
        if(StringUtils.isBlank(key)){
            key = String.valueOf(type.getValue());
        }
        format = formats.get(key);
        if(format == null){
            format = FormatFactory.get(type).getFormat(getUserFormat());
            formats.put(key,format);
        }
        return format;
    }
	/**
	 * 创建一个基础资料列字段，默认显示name.<br/>
	 * 可以通过 {@link #setDisplayProp(String)} 设置需要显示的属性
	 * @param fieldKey
	 * @param entityId
	 * @return
	 */
	public static ReportColumn createBaseDataColumn(String fieldKey, String entityId) {
		// The column keeps the default displayProp "name" until setDisplayProp is called.
		ReportColumn col = new ReportColumn();
		col.fieldType = TYPE_BASEDATA;
		col.fieldKey = fieldKey;
		col.entityId = entityId;
		return col;
	}
	/**
	 * Currency columns are basedata columns bound to the "bd_currency" entity, so they render like
	 * any other basedata column.
	 */
	public static ReportColumn createCurrencyColumn(String fieldKey) {
		ReportColumn col = new ReportColumn();
		col.fieldType = TYPE_BASEDATA;
		col.fieldKey = fieldKey;
		col.entityId = "bd_currency";
		return col;
	}
	
	/**
	 * 创建基础资料简单复杂属性字段<br/>
	 * @param fieldKey  字段key 比如 employee.startdate
	 * @param refBasedataProp 引用对象的属性id
	 * @param displayProp 需要显示的属性
	 * @return
	 */
	public static ReportColumn createBaseDataPropColumn(String fieldKey,String refBasedataProp,String displayProp) {
		// fieldType stays null here; the non-null refBasedataProp is what makes getValue choose
		// BasedataPropValueHandle when fieldProperty is a BasedataProp.
		ReportColumn col = new ReportColumn();
		col.fieldKey = fieldKey;
		col.refBasedataProp = refBasedataProp;
		col.displayProp = displayProp;
		return col;
	}

	/**
	 * @see #width
	 */
	@Override
	@SimplePropertyAttribute
	public LocaleString getWidth() {
		return width;
	}

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	/**
	 * @see #currencyField
	 */
	@SimplePropertyAttribute
	public String getCurrencyField() {
		return currencyField;
	}

	public void setCurrencyField(String currencyField) {
		this.currencyField = currencyField;
	}
	/**
	 * @see #measureUnitField
	 */
	@SimplePropertyAttribute
	public String getMeasureUnitField() {
		return measureUnitField;
	}

	public void setMeasureUnitField(String measureUnitField) {
		this.measureUnitField = measureUnitField;
	}

	/**
	 * @see #fieldKey
	 */
	@Override
	@SimplePropertyAttribute
	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String key) {
		this.fieldKey = key;
	}
	
	@SimplePropertyAttribute
	public String getDateIndex() {
		return dateIndex;
	}

	public void setDateIndex(String dateIndex) {
		this.dateIndex = dateIndex;
	}
	/**
	 * @see #displayProp
	 */
	@SimplePropertyAttribute
	public String getDisplayProp() {
		return displayProp;
	}
	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}
	
	@SimplePropertyAttribute
	public String getRefBasedataProp() {
		return refBasedataProp;
	}
	public void setRefBasedataProp(String refBasedataProp) {
		this.refBasedataProp = refBasedataProp;
	}
	
	/**
	 * @see #scale
	 */
	@SimplePropertyAttribute
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}
	
	@SimplePropertyAttribute
	public boolean isZeroShow() {
		return zeroShow;
	}

	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}
	
	/**
	 * @see #noDisplayScaleZero
	 */
	@SimplePropertyAttribute
	public boolean isNoDisplayScaleZero() {
		return noDisplayScaleZero;
	}

	public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
		this.noDisplayScaleZero = noDisplayScaleZero;
	}

	@Override
	public int getFmtInfo(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
		// A precision of -1 means none was resolved and is reported as 0; a resolved precision of
		// 2 is returned as 2.
		NumberPrecision numberPrecision = numberFormatProvider.getFormatPrecision(this.getFieldKey(), rowData);
		int newScale = numberPrecision.getPrecision();
		return newScale == -1 ? 0 : newScale;
	}
	@SimplePropertyAttribute
	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	@SimplePropertyAttribute
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public DynamicProperty getFieldProperty() {
		return fieldProperty;
	}

	@Override
	@SimplePropertyAttribute
	public boolean isHide() {
		return isHide_i;
	}

	public void setHide(boolean isHide) {
		isHide_i = isHide;
	}

	@SimplePropertyAttribute
	public boolean isFreeze() {
		return isFreeze_i;
	}

	public void setFreeze(boolean isFreeze) {
		isFreeze_i = isFreeze;
	}

	@SimplePropertyAttribute
	public boolean isHyperlink() {
		return isHyperlink_i;
	}

	public void setHyperlink(boolean isHyperlink) {
		this.isHyperlink_i = isHyperlink;
	}

	@Override
	@SimplePropertyAttribute
	public boolean isPicture() {
		return isPicture_i;
	}

	public void setPicture(boolean isPicture) {
		this.isPicture_i = isPicture;
	}
	
	@ComplexPropertyAttribute
	public ColumnStyle getStyle() {
		return style;
	}

	public void setStyle(ColumnStyle style) {
		this.style = style;
	}
	
	@SimplePropertyAttribute
	public String getOTitleReport() {
		return OTitleReport;
	}

	public void setOTitleReport(String oTitleReport) {
		OTitleReport = oTitleReport;
	}

	@SimplePropertyAttribute
	public String getXTitleReport() {
		return XTitleReport;
	}

	public void setXTitleReport(String xTitleReport) {
		XTitleReport = xTitleReport;
	}
	
	@SimplePropertyAttribute
	public int getCheckBoxReportShowStyle() {
		return CheckBoxReportShowStyle;
	}

	public void setCheckBoxReportShowStyle(int checkBoxReportShowStyle) {
		CheckBoxReportShowStyle = checkBoxReportShowStyle;
	}
	
	

	@Override
	public Map<String, Object> createColumn() {
		// The base map from AbstractReportColumn is extended with visibility, layout, editor and
		// style entries; sorting and filtering are always switched off.
		Map<String, Object> map = super.createColumn();
		
		map.put("visible", !isHide());
		// Dots are not kept in the data index, so a key such as "material.name" becomes
		// "material_name".
		map.put("dataIndex", fieldKey.replace(".", "_"));
		if(StringUtils.isNotBlank(getWidth())){
			map.put("w", getWidth());
		}
		map.put("sort", false);
		map.put("filter", false);
		//如果是数字类型，右对齐
		if(TYPE_INTEGER.equals(getFieldType()) || TYPE_DECIMAL.equals(getFieldType()) || TYPE_AMOUNT.equals(getFieldType()) || TYPE_QTY.equals(getFieldType()) || TYPE_PRICE.equals(getFieldType()) 
				|| TYPE_STEPPER.equals(getFieldType())){
			map.put("text-align", "right");
			map.put("isuf", true);
			Map<String, Object> editor = new HashMap<>();
			editor.put("type", NUMBER);
			editor.put("sc", 10);
			editor.put("sz", true);
			map.put("editor", editor);
		} else {
			// Only non-numeric columns honour the style's text alignment, and only when it is not
			// blank.
			if(style != null && StringUtils.isNotBlank(style.getTextAlign())){
				map.put("text-align", style.getTextAlign());
			}
		}
		//日期类型
		if(TYPE_DATE.equals(getFieldType())){
			map.put("isuf", true);
			Map<String, Object> editor = new HashMap<>();
			editor.put("type", "date");
			map.put("editor", editor);
		}
		
		map.put("ln", this.isHyperlink());
        map.put("isFixed", this.isFreeze());
        //是否是图片类型
        if(isPicture() || TYPE_PICTURE.equals(getFieldType())) {
        	Map<String, Object> editor = new HashMap<>();
			editor.put("type", TYPE_PICTURE);
			map.put("editor", editor);
			// The radius is added after the editor is already in the map, which still works
			// because the map holds the same editor instance.
			if(style != null && StringUtils.isNotBlank(style.getRadius())){
				editor.put("rd", style.getRadius());
			}
        } else if(TYPE_CHECKBOX.equals(this.getFieldType())){
        	//复选框类型
        	Map<String, Object> editor = new HashMap<>();
        	editor.put("type", TYPE_CHECKBOX);
        	// Labels and the style code are sent only for show style 1; any other value yields a
        	// bare checkbox editor.
        	if(this.CheckBoxReportShowStyle == 1){
        		editor.put("s",this.getCheckBoxReportShowStyle());
        		editor.put("tt",null == this.getOTitleReport()?ResManager.loadKDString("是", "ReportColumn_0", BOS_ENTITY_CORE, new Object[0]):this.getOTitleReport());
        		editor.put("ft",null == this.getXTitleReport()?ResManager.loadKDString("否", "ReportColumn_1", BOS_ENTITY_CORE, new Object[0]):this.getXTitleReport());
        	}
        	
        	map.put("editor", editor);
        }
        
        //样式
        if(style != null){
        	if(StringUtils.isNotBlank(style.getForeColor())){ //字体颜色
        		map.put("fc", style.getForeColor());
        	}
        	if(StringUtils.isNotBlank(style.getBackColor())){ //背景色
        		map.put("bc", style.getBackColor());
        	}
        	// Font size is written whenever a style exists, unlike the colours, which are written
        	// only when not blank.
        	map.put("fs", style.getFontSize());
        }
		
		return map;
	}
	
	@Override
	public Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
		// Handle selection order is flex, basedata, formula, combo, administrative division, then
		// the generic handle; a null fieldProperty ends in the generic handle, which yields "".
		if (getValueHandle == null) {
			if (this.fieldProperty instanceof FlexProp){
				getValueHandle = new FlexValueHandle((FlexProp)this.fieldProperty);
			} else if (this.fieldProperty instanceof BasedataProp){
				if (this.refBasedataProp != null){
					getValueHandle = new BasedataPropValueHandle((BasedataProp)this.fieldProperty);
				} else {
					getValueHandle = new BasedataValueHandle((BasedataProp)this.fieldProperty);
				}
			} else if (this. fieldProperty instanceof FormulaProp) {
                getValueHandle = new FormulaValueHandle((FormulaProp)this.fieldProperty);
            } else if (this. fieldProperty instanceof ComboProp) {
                getValueHandle = new ComboValueHandle((ComboProp)this.fieldProperty);
            } else if (this. fieldProperty instanceof AdminDivisionProp){
            	getValueHandle = new AdminDivisionPropValueHandle((AdminDivisionProp)this.fieldProperty);
            } else{
				// The provider passed on this first call is stored in the handle, so later calls
				// with a different provider still use the first one.
				getValueHandle = new ValueHandle(this.fieldProperty, numberFormatProvider);
			}
		} 
		return getValueHandle.getValue(rowData);
	}

	
	/**
	 * Generic handle: reads the raw property value from the row and runs it through the
	 * three-argument formatCell, which uses this column's fieldProperty and settings.
	 */
	class ValueHandle{
		private DynamicProperty prop;
		private NumberFormatProvider numberFormatProvider;
		ValueHandle(DynamicProperty prop){
			this.prop = prop;
		}
		ValueHandle(DynamicProperty prop, NumberFormatProvider numberFormatProvider){
			this.prop = prop;
			this.numberFormatProvider = numberFormatProvider;
		}
		
		public Object getValue(DynamicObject rowData){
			// No property means an empty string rather than null, so the grid shows a blank cell.
			if(prop == null){
				return "";
			}
			Object val = prop.getValue(rowData);
			return formatCell(rowData, val,numberFormatProvider);
		}
		
		public DynamicProperty getProp() {
			return prop;
		}
	}
	

	/**
	 * Combo values come from getValueFast and skip formatCell entirely; null becomes "".
	 */
	class ComboValueHandle extends ValueHandle {
        ComboValueHandle(ComboProp prop) {
            super(prop);
        }
        @Override
        public Object getValue(DynamicObject rowData) {
            ComboProp p = (ComboProp) this.getProp();
            Object oV = p.getValueFast(rowData);
            return oV == null ? "" : oV;
        }
    }

	/**
	 * Formats the raw value first through the generic handle, then asks the property for the bound
	 * number and name; the branches below treat index 0 as the number and index 1 as the name.
	 */
	class BasedataValueHandle extends ValueHandle{
		private BasedataProp basedataProp;
		
		BasedataValueHandle(BasedataProp prop){
			super(prop);
			this.basedataProp = prop;
		}
		
		@Override
		public Object getValue(DynamicObject rowData){
			Object value = super.getValue(rowData);
			// An empty raw value becomes null in formatCell and ends here as "".
			if(value != null && basedataProp != null){
				Object[] arr = (Object[]) basedataProp.getBindingBasedataValue(value, getDisplayProp());
				
				// The contains checks are case sensitive while the single "number" check is not;
				// for example "number,name" gives number and name joined by a space, "NUMBER"
				// gives the number only, and anything else gives the name.
				if(getDisplayProp().contains("number") && getDisplayProp().contains("name")){
					return arr[0] + " " + arr[1];
				}else if("number".equalsIgnoreCase(getDisplayProp())) {
					return arr[0];
				}
				
				return arr[1];
			}
			return "";
		}
	}

	/**
	 * Reads the referenced object straight from the row by the property name, without formatCell,
	 * and returns null rather than "" when there is none.
	 */
	class BasedataPropValueHandle extends ValueHandle {
		BasedataPropValueHandle(BasedataProp prop) {
			super(prop);
		}

		@Override
		public Object getValue(DynamicObject rowData) {
			DynamicObject dynamicObject = (DynamicObject) rowData.get(getProp().getName());
			if (dynamicObject == null) {
				return null;
			}
			return getDisplayValue(dynamicObject);
		}
	}

	/**
	 * Administrative division values come from the property's own display value, with null shown
	 * as "".
	 */
	class AdminDivisionPropValueHandle extends ValueHandle {
		AdminDivisionPropValueHandle(AdminDivisionProp prop) {
			super(prop);
		}
		@Override
		public Object getValue(DynamicObject rowData) {
			AdminDivisionProp p = (AdminDivisionProp) this.getProp();
			Object oV = p.getBasePropDisplayValue(rowData);
			return oV == null ? "" : oV;
		}
	}

	/**
	 * Resolves display text from a basedata object by splitting displayProp on dots: one segment
	 * names a property of the object, two follow one reference, three follow two references, and
	 * any other count throws. For example "dept.number" reads the reference dept and returns its
	 * number property's display value.
	 */
	private Object getDisplayValue(DynamicObject basedataObj) {
		BasedataEntityType dt = (BasedataEntityType) basedataObj.getDataEntityType();
		Object displayValue = null;
		IDataEntityProperty property = null;
		// 默认展示
		if (displayProp == null) {
			property = dt.findProperty(dt.getNameProperty());
			displayValue = property != null ? ((IFieldHandle) property).getBasePropDisplayValue(basedataObj)
					: null;
		} else {
			String[] refProp = displayProp.split("\\.");
			// 一级，可选编码、名称
			if (refProp.length == 1) {
				property = dt.getProperty(getDisplayPropName(dt, refProp[0]));
				// An unknown property on the object yields null instead of an error.
				if (property == null) {
					return displayValue;
				}
				displayValue = ((IFieldHandle)property).getBasePropDisplayValue(basedataObj);
				// 引用一级基础资料
			} else if (refProp.length == 2) {
				// If the first segment is neither a single nor a multi-select basedata property,
				// nothing is resolved and null is returned.
				property = dt.getProperty(refProp[0]);
				if (property instanceof BasedataProp) {
					DynamicObject refBasedataObj = (DynamicObject) basedataObj.get(property);
					BasedataEntityType refBasedataType = (BasedataEntityType) ((BasedataProp) property).getComplexType();
					IDataEntityProperty refBaseDataProp  = refBasedataType.getProperty(getDisplayPropName(refBasedataType, refProp[1]));
					// 引用的属性为简单字段
					if(refBaseDataProp != null && refBasedataObj != null) {
						displayValue = ((IFieldHandle)refBaseDataProp).getBasePropDisplayValue(refBasedataObj);
					}
				} else if (property instanceof MulBasedataProp) {
					// 引用一级多选基础资料，只支持编码、名称
					DynamicObjectCollection refMulObj = (DynamicObjectCollection) basedataObj.get(property);
					BasedataEntityType refMulType = (BasedataEntityType) EntityMetadataCache
							.getDataEntityType(((MulBasedataProp) property).getBaseEntityId());
					IFieldHandle refBaseDataProp = (IFieldHandle) refMulType.getProperty(getDisplayPropName(refMulType, refProp[1]));
					// The second segment is compared as written with the type's name and number
					// property keys, so any other property, a missing property or a missing
					// collection throws.
					if (refBaseDataProp == null || refMulObj == null
							|| !(refProp[1].equals(refMulType.getNameProperty()) || refProp[1].equals(refMulType.getNumberProperty()))) {
						throw new KDException(new ErrorCode("basedataprop error", ResManager.loadKDString(
								"基础资料属性，当引用属性为多选基础资料字段时，只支持编码名称", "ReportColumn_2", BOS_ENTITY_CORE, new Object[0])));
					}
					// Each entry's "fbasedataid" object is turned into display text and joined
					// with ";", for example two entries "A" and "B" give "A;B"; String.valueOf
					// turns a null display value into "null".
					displayValue = refMulObj.stream().map(item -> item.get("fbasedataid"))
							.map(refBaseDataProp::getBasePropDisplayValue).map(String::valueOf).collect(Collectors.joining(";"));
				}
				// 引用二级基础资料(不支持多选基础资料)
			} else if (refProp.length == 3) {
				property = dt.getProperty(refProp[0]);
				if (property instanceof BasedataProp) {
					DynamicObject refObj1 = (DynamicObject) basedataObj.get(property);
					BasedataEntityType refType1 = (BasedataEntityType) ((BasedataProp) property).getComplexType();
					// The middle segment is used as a raw property key without getDisplayPropName,
					// because it must name a single basedata property; anything else leaves the
					// result null.
					IDataEntityProperty refProp2 = (IDataEntityProperty) refType1.getProperty(refProp[1]);
					if (refProp2 instanceof BasedataProp && refObj1 != null) {
						DynamicObject refObj2 = (DynamicObject) refObj1.get(refProp2);
						BasedataEntityType refType2 = (BasedataEntityType) ((BasedataProp) refProp2).getComplexType();
						IDataEntityProperty refProp3 = (IDataEntityProperty) refType2.getProperty(
								getDisplayPropName(refType2, refProp[2]));
						if (refProp3 != null && refObj2 != null) {
							displayValue = ((IFieldHandle)refProp3).getBasePropDisplayValue(refObj2);
						}
					}
				}
			} else {
				// Reached for four or more segments, and also for an empty split result such as a
				// displayProp of only dots.
				throw new KDException(new ErrorCode("basedataPropEdit erroe",
						ResManager.loadKDString("引用属性不超过一级", "ReportColumn_3", BOS_ENTITY_CORE, new Object[0])));
			}
		}
		return displayValue;
	}

	/**
	 * Maps display keywords to real property keys of the given type: "number" in any case gives
	 * the number key, "name" gives the name key or the literal "name" when the type has none, a
	 * blank input gives the name key, and any other text is used as is.
	 */
	private String getDisplayPropName(BasedataEntityType dt, String displayPropName) {
		String nameKey = dt.getNameProperty();
		String numberKey = dt.getNumberProperty();
		if (StringUtils.isNotBlank(displayPropName)) {
			if (NUMBER.equalsIgnoreCase(displayPropName)) {
				nameKey = numberKey;
			} else if ("name".equalsIgnoreCase(displayPropName)) {
				if (StringUtils.isBlank(nameKey)) {
					nameKey = displayPropName;
				}
			} else {
				nameKey = displayPropName;
			}
		}
		return nameKey;
	}



	/**
	 * Flex values are returned raw from the property, with no formatCell step.
	 */
	class FlexValueHandle extends ValueHandle{

		FlexValueHandle(FlexProp prop) {
			super(prop);
		}
		
		@Override
		public Object getValue(DynamicObject rowData){
			FlexProp p = (FlexProp)this.getProp();
			return p.getValue(rowData);
		}
	}
	
	 /**
	  * Evaluates the formula held by the FormulaProp against the row; the column's own formula
	  * field is not consulted here.
	  */
	 class FormulaValueHandle extends ValueHandle {
        FormulaValueHandle(FormulaProp prop) {
            super(prop);
        }
        @Override
        public Object getValue(DynamicObject rowData) {
            FormulaProp p = (FormulaProp) this.getProp();
            return getFormulaValue(p.getFormula(), rowData);
        }
    }

	
    /**
     * 这里将会计算单据上的公式列
     *
     * @param formula
     * @param obj
     * @return
     */
    private Object getFormulaValue(String formula, DynamicObject obj) {
        // A null formula yields null; otherwise each variable is read from the row by its name,
        // and multilingual values are reduced to their default item before evaluation.
        if (formula == null) {
            return null;
        }
        formula = formula.trim();
        String[] vars = getVars(formula);

        Map<String, Object> formulaCtx = new HashMap<>(32);
        for (String var : vars) {
            Object val = obj.get(var);
            if (val instanceof ILocaleString) {
                val = ((ILocaleString) val).getDefaultItem();
            }
            formulaCtx.put(var, val);
        }
        Object formulaResult = FormulaEngine.execExcelFormula(formula, formulaCtx);
        String formulaValue = "";
        // A null engine result is shown as an empty string, never as null.
        if (formulaResult != null) {
            formulaValue = formulaResult.toString();
        }
        // A zero with ten decimal places prints as "0E-10", so a trailing occurrence is rewritten
        // to give plain "0".
        if (formulaValue.endsWith("0E-10")) { //避免0值显示为科学计数法
            return formulaValue.replaceAll("0E-10", "0");
        }
        return formulaValue;

    }
    /**
     * Cached arrays are keyed by the trimmed formula text and sorted once; the same array is
     * reused on every later call for that formula.
     */
    private String[] getVars(String formula) {
        String[] vars = formulaVarMap.get(formula);
        if (vars == null) {
            vars = FormulaEngine.extractVariables(formula);
            Arrays.sort(vars);
            formulaVarMap.put(formula, vars);
        }
        return vars;
    }
	
	/**
	 * When a property is given and either its stored local value or the passed value is empty, the
	 * result is null if this column's fieldProperty allows null, otherwise its default value; all
	 * other cases fall through to the three-argument overload.
	 */
	public Object formatCell(DynamicObject rowData, Object value, NumberFormatProvider numberFormatProvider, DynamicProperty dynamicProperty) {
		Object localValue = null;
		if (dynamicProperty != null) {
			localValue = rowData.getDataStorage().getLocalValue(dynamicProperty);
		}

		if (dynamicProperty != null && (ObjectUtils.isEmpty(localValue) || ObjectUtils.isEmpty(value))) {
			if (fieldProperty.isEnableNull()) {
				return null;
			} else {
				return getDefValue();
			}
		}
		return formatCell(rowData, value, numberFormatProvider);
	}
	
	public Object formatCell(DynamicObject rowData, Object value, NumberFormatProvider numberFormatProvider){
		// Empty values short-circuit to null before any type dispatch, so the descriptors below
		// only run for non-empty cells.
		if(ObjectUtils.isEmpty(value)){
			return null;
		}

		// A decimal zero is hidden unless zeroShow is set; for example 0.00 with zeroShow false
		// returns null.
		if(fieldProperty instanceof DecimalProp && !zeroShow && value instanceof Number && ((Number) value).doubleValue() == 0D){
			return null;
		}

		// Amount and price cells are formatted by an amount descriptor that reads the value from
		// the row itself, with report column type, trailing-zero flag, user format and zeroShow
		// passed in.
		if(fieldProperty instanceof AmountProp || fieldProperty instanceof PriceProp){
			AmountProp priceProp=(AmountProp) fieldProperty;
			AmountColumnDesc amountColumnDesc = new AmountColumnDesc(fieldKey,priceProp,priceProp);
			// 这里也加一个参数控制是否显示小数点后末位为0
			amountColumnDesc.getFormatParams().put("columntype","report");
			amountColumnDesc.getFormatParams().put(NO_DISPLAY_SCALE_ZERO,noDisplayScaleZero);
			amountColumnDesc.setUserFormat(getUserFormat());
			amountColumnDesc.setZeroShow(zeroShow);
			Object newValue = amountColumnDesc.getValue(rowData);
			if(isNeedFormat()){
				return newValue;
			}
			// Unless isNeedFormat is set, an array result is reduced to its first element, with
			// null shown as 0.
			if(newValue instanceof  Object[]){
				Object[] val = (Object[]) newValue;
				return val[0] ==null ? 0: val[0];
			}
			return newValue;
		} else if(fieldProperty instanceof IntegerProp){
			IntegerProp integerProp=(IntegerProp) fieldProperty;
			IntegerColumnDesc integerColumnDesc = new IntegerColumnDesc(fieldKey,integerProp,integerProp);
			integerColumnDesc.setUserFormat(getUserFormat());
			integerColumnDesc.setZeroShow(zeroShow);
			Object newValue = integerColumnDesc.getValue(rowData);
			if(isNeedFormat()){
				return newValue;
			}

			if(newValue instanceof  Object[]){
				Object[] val = (Object[]) newValue;
				return val[0] ==null ? 0: val[0];
			}
			return newValue;
		} else if(fieldProperty instanceof QtyProp || (fieldProperty instanceof DecimalProp && rowData.get(getFieldKey()) instanceof BigDecimal)){
			DecimalProp dp=(DecimalProp) fieldProperty;
			DecimalColumnDesc decimalColumnDesc = new DecimalColumnDesc(fieldKey,dp,dp);
			decimalColumnDesc.getFormatParams().put("columntype","report");
			decimalColumnDesc.getFormatParams().put(NO_DISPLAY_SCALE_ZERO,noDisplayScaleZero);
			decimalColumnDesc.setUserFormat(getUserFormat());
			decimalColumnDesc.setZeroShow(zeroShow);
			Object newValue = decimalColumnDesc.getValue(rowData);
			if(isNeedFormat()){
				return newValue;
			}

			if(newValue instanceof  Object[]){
				Object[] val = (Object[]) newValue;
				return val[0] ==null ? 0: val[0];
			}
			return newValue;
		} else if(fieldProperty instanceof TimeProp) {
			TimeProp prop=(TimeProp) fieldProperty;
			TimeColumnDesc colDesc = new TimeColumnDesc(fieldKey,prop,prop);
			colDesc.setUserFormat(getUserFormat());
			return colDesc.getValue(rowData);
		} else if(fieldProperty instanceof DateProp) {
			DateProp prop=(DateProp) fieldProperty;
			DateColumnDesc colDesc = new DateColumnDesc(fieldKey,prop,prop);
			colDesc.setUserFormat(getUserFormat());
			return colDesc.getValue(rowData);
		} else if(fieldProperty instanceof DateTimeProp) {
			DateTimeProp prop=(DateTimeProp) fieldProperty;
			DateTimeColumnDesc colDesc = new DateTimeColumnDesc(fieldKey,prop,prop);
			colDesc.setUserFormat(getUserFormat());
			return colDesc.getValue(rowData);
		} else {
			// 多语处理
			if (value instanceof ILocaleString) {
				ILocaleString localeString = (ILocaleString) value;
				return localeString.getLocaleValue();
			}
			return value;
		}
	}
	/**
	 * Only decimal and integer properties supply a default; every other property type yields null.
	 */
	public Object getDefValue(){
		if(fieldProperty instanceof DecimalProp){
			DecimalProp decimalProp=(DecimalProp) fieldProperty;
			return decimalProp.getDefValue();
		}else if(fieldProperty instanceof IntegerProp){
			IntegerProp integerProp=(IntegerProp) fieldProperty;
			return integerProp.getDefValue();
		}
		return null;
	}


	/**
	 * 初始化报表字段精度提供者
	 * @param datas
	 * @param columns
	 * @return
	 */
	public static NumberFormatProvider initNumberFormatProvider(DynamicObjectCollection datas, List<ReportColumn> columns) {
		// Builds one FmtField per column in column order; the currency field is preferred over the
		// measure unit field, so a column with both set is controlled by its currency, and a scale
		// of -1 is passed through unchanged.
		List<FmtField> fmtFields = new ArrayList<>(20);
		for(ReportColumn reportColumn:columns){
			String controlFieldName = null;
			if (reportColumn.getCurrencyField() != null) {
				controlFieldName = reportColumn.getCurrencyField();
			} else if (reportColumn.getMeasureUnitField() != null) {
				controlFieldName = reportColumn.getMeasureUnitField();
			}
			FmtField fmtField = new FmtField(reportColumn.getFieldProperty(), reportColumn.getFieldKey(), controlFieldName);
			fmtField.setScale(reportColumn.getScale());
			fmtFields.add(fmtField);
		}
		return new NumberFormatProvider(fmtFields, datas);
	}

	@Override
	public String toString() {
		// Combines the field key, the caption text from the base class, the field type and the
		// date index for logging.
		return "fieldKey:"+this.fieldKey+";caption："+super.toString()+";fieldType:"+getFieldType()+";dataIndex:"+getDateIndex();
	}



	
}
