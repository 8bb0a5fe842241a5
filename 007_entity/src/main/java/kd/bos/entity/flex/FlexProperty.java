/*
 * ORM-mapped bean for one T_BAS_FLEX_PROPERTY row. FENTRYID is the key and FID names the owning
 * flex type. Most members are annotated getter and setter pairs; name and orgFuncNumber have no
 * column annotation here. Two readers derive objects from stored values: getDisplayStyle maps the
 * stored int to a DisplayStyle, and getDataTypeObject builds a FlexDecimal for decimal types.
 */
package kd.bos.entity.flex;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 弹性域（辅助属性）维度属性，一行T_BAS_FLEX_PROPERTY：维度所属弹性域类型、弹性域字段、值类型
 * （1 基础资料，2 辅助资料，3 简单类型）、值来源、显示方式、顺序及组织职能
 */
@DataEntityTypeAttribute(tableName = "T_BAS_FLEX_PROPERTY", dbRouteKey = "basedata")
public class FlexProperty {

	/**
	 * 简单类型中的数值类型
	 */
	public static final String DATATYPE_DECIMAL = "decimal";

	private Long id;
	private Long flexTypeId;
	private String flexField;
	private String number;
	private LocaleString name;
	private String glName;
	private String valueType;
	private String valueSource;
	private String assistantType;
	private String dataType;
	private int datamaxlen;
	/**
	 * Copied into FlexDecimal only when dataType is decimal; for other types they are stored, but
	 * getDataTypeObject ignores them.
	 */
	private int precision;
	private int scale;
	private BigDecimal min;
	private BigDecimal max;
	/**
	 * Defaults to 0, which getDisplayStyle reads as DisplayStyle.Name.
	 */
	private int displayStyle;
	private int index;
	private Long orgFunc;
	private String orgFuncNumber;
	private String basedataValueCondition;
	private String status;
	private String enable;

	/**
	 * FENTRYID rather than FID is the key, so many property rows can share one FID.
	 */
	@SimplePropertyAttribute(alias = "FENTRYID", isPrimaryKey = true)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FID")
	public Long getFlexTypeId() {
		return flexTypeId;
	}

	public void setFlexTypeId(Long flexTypeId) {
		this.flexTypeId = flexTypeId;
	}

	@SimplePropertyAttribute(name = "FlexField", alias = "FFLEXFIELD")
	public String getFlexField() {
		return flexField;
	}

	public void setFlexField(String flexField) {
		this.flexField = flexField;
	}

	@SimplePropertyAttribute(alias = "FNUMBER")
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * 多语言名称，来自T_BAS_FLEX_PROPERTY_L
	 */
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute(alias = "FGLNAME")
	public String getGLName() {
		return glName;
	}

	public void setGLName(String glName) {
		this.glName = glName;
	}

	@SimplePropertyAttribute(alias = "FVALUETYPE")
	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	/**
	 * 值来源：基础资料的实体编码
	 */
	@SimplePropertyAttribute(alias = "FVALUESOURCE")
	public String getValueSource() {
		return valueSource;
	}

	public void setValueSource(String valueSource) {
		this.valueSource = valueSource;
	}

	/**
	 * 辅助资料类别ID
	 */
	@SimplePropertyAttribute(alias = "FASSISTANTTYPE")
	public String getAssistantType() {
		return assistantType;
	}

	public void setAssistantType(String assistantType) {
		this.assistantType = assistantType;
	}

	@SimplePropertyAttribute(alias = "FDATATYPE")
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@SimplePropertyAttribute(alias = "FDATAMAXLEN")
	public int getDatamaxlen() {
		return datamaxlen;
	}

	public void setDatamaxlen(int datamaxlen) {
		this.datamaxlen = datamaxlen;
	}

	@SimplePropertyAttribute(alias = "FPRECISION")
	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	@SimplePropertyAttribute(alias = "FSCALE")
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	@SimplePropertyAttribute(alias = "FMIN")
	public BigDecimal getMin() {
		return min;
	}

	public void setMin(BigDecimal min) {
		this.min = min;
	}

	@SimplePropertyAttribute(alias = "FMAX")
	public BigDecimal getMax() {
		return max;
	}

	public void setMax(BigDecimal max) {
		this.max = max;
	}

	/**
	 * 简单类型的取值描述：数值类型返回其精度与范围，其他返回null
	 */
	public Object getDataTypeObject() {
		// The match ignores case, so "Decimal" and "DECIMAL" also give a FlexDecimal; min and max
		// pass through as stored and may be null.
		if (DATATYPE_DECIMAL.equalsIgnoreCase(dataType)) {
			return new FlexDecimal(precision, scale, min, max);
		}
		return null;
	}

	@SimplePropertyAttribute(alias = "FDISPLAYSTYLE")
	public int getDisplayStyleValue() {
		// Raw stored number behind getDisplayStyle; setDisplayStyleValue accepts any int,
		// including one that matches no style.
		return displayStyle;
	}

	public void setDisplayStyleValue(int displayStyle) {
		this.displayStyle = displayStyle;
	}

	public DisplayStyle getDisplayStyle() {
		// Unknown numbers fall back to Name: a stored 7 reads as Name, while
		// setDisplayStyleValue(1) reads back as Number.
		return DisplayStyle.fromValue(displayStyle);
	}

	@SimplePropertyAttribute(alias = "FINDEX")
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 组织职能ID，0或空表示不是组织维度
	 */
	@SimplePropertyAttribute(alias = "FORGFUNC")
	public Long getOrgFunc() {
		// Null is reported as 0, so callers test one value; after setOrgFunc(null) the getter
		// returns 0, not null.
		return orgFunc == null ? Long.valueOf(0L) : orgFunc;
	}

	public void setOrgFunc(Long orgFunc) {
		this.orgFunc = orgFunc;
	}

	public String getOrgFuncNumber() {
		return orgFuncNumber;
	}

	public void setOrgFuncNumber(String orgFuncNumber) {
		this.orgFuncNumber = orgFuncNumber;
	}

	@SimplePropertyAttribute(alias = "FBASEDATACONDITION")
	public String getBasedataValueCondition() {
		return basedataValueCondition;
	}

	public void setBasedataValueCondition(String basedataValueCondition) {
		this.basedataValueCondition = basedataValueCondition;
	}

	@SimplePropertyAttribute(alias = "FSTATUS")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@SimplePropertyAttribute(alias = "FENABLE")
	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	/**
	 * 基础资料维度的显示方式
	 */
	public enum DisplayStyle {
		/**
		 * Each constant pairs the stored number with the base data property used for display; the
		 * numbers must stay unique, because fromValue returns the first match.
		 */
		Name(0, "name"), Number(1, "number"), NameAndNumber(2, "name");

		private final int value;
		private final String displayProperty;

		DisplayStyle(int value, String displayProperty) {
			this.value = value;
			this.displayProperty = displayProperty;
		}

		public int getValue() {
			return value;
		}

		/**
		 * 用于显示的基础资料属性；名称（编码）方式以名称为显示属性
		 */
		public String getDisplayProperty() {
			return displayProperty;
		}

		/**
		 * Linear scan over the constants; the method is package-private, so outside code reaches
		 * it through FlexProperty.getDisplayStyle.
		 */
		static DisplayStyle fromValue(int value) {
			for (DisplayStyle style : values()) {
				if (style.value == value) {
					return style;
				}
			}
			return Name;
		}
	}

	/**
	 * 数值类型维度的精度与取值范围
	 */
	public static class FlexDecimal {
		/**
		 * All fields are final, so a FlexDecimal keeps the values it was built with even if the
		 * FlexProperty changes later.
		 */
		private final int precision;
		private final int scale;
		private final BigDecimal min;
		private final BigDecimal max;

		public FlexDecimal(int precision, int scale, BigDecimal min, BigDecimal max) {
			this.precision = precision;
			this.scale = scale;
			this.min = min;
			this.max = max;
		}

		public int getPrecision() {
			return precision;
		}

		public int getScale() {
			return scale;
		}

		public BigDecimal getMin() {
			return min;
		}

		public BigDecimal getMax() {
			return max;
		}
	}
}
