/*
 * Describes a date-time field stored as TIMESTAMP and typed as Date. Text entering setFieldValue
 * is parsed strictly with getDateFormat in a time zone that getTimeZone picks from the configured
 * conversion type, and format applies the same zone. For the organization-zone case the
 * organization comes from getRelateOrgId, which reads relateOrg or the main organization and
 * climbs from entry rows to their parents. Display values for basedata reads combine the user's
 * format settings with that zone, and subclasses such as DateProp change the pattern, column type
 * and client type.
 */
package kd.bos.entity.property;

import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DateTimeColumnDesc;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.InteTimeZone;
import kd.bos.service.TransType;

@KSObject
public class DateTimeProp extends FieldProp {

    private static final long serialVersionUID = 6731772779326487883L;

    /**
     * 最小时间
     */
    private Date minDate;
    /**
     * 最大时间
     */
    private Date maxDate;

    /**
     * 是否需要区域时间显示、接收、输入
     */
    private boolean useRegion = true;

    /**
     * 时间区域类型
     */
    protected int regionType = 2;

    /**
     * 时间区域转换方式
     */
    private int timeZoneTransType = 0;

    /**
     * 所属组织字段
     */
    private String relateOrg;

    /**
     * 自定义格式化显示字符串
     */
    private String displayFormatString;

    /**
     * 掩码
     */
    private String mask;
	
	/**
	 * 作为时间段的开始字段
	 */
	private boolean startDateTimeRange;
	
	/**
	 * 关联的时间段结束字段
	 */
	private String relateDateTimeRange;

    private static final Log log = LogFactory.getLog(DateTimeProp.class);

    @SuppressWarnings("ucd")
    public DateTimeProp() {
        // 时间类型属性联想比较的标识
        compareGroupID = "5,0,2,4";
        // 时间类型属性联想筛选的标识
        defaultCompareTypeId = "67";
        defaultMultiCompareTypeId = "1";
        // 时间类型属性 过滤控件的标识
        filterControlType = "datetime";
    }

    /**
     * 最小时间
     */
    @KSMethod
    @SimplePropertyAttribute
    public Date getMinDate() {
        return this.minDate;
    }

	public void setMinDate(Date min) {
        this.minDate = min;
    }

    /**
     * 最大时间
     */
    @KSMethod
    @SimplePropertyAttribute
    public Date getMaxDate() {
        return this.maxDate;
    }

	public void setMaxDate(Date max) {
        this.maxDate = max;
    }

    /**
     * 是否需要区域时间显示、接收、输入
     */
    @KSMethod
    @SimplePropertyAttribute(name = "UseRegion")
    @DefaultValueAttribute(value = "true")
    public boolean isUseRegion() {
        return this.useRegion;
    }

    public void setUseRegion(boolean useRegion) {
        this.useRegion = useRegion;
    }

	/**
	 * 时间区域转换方式
	 */
	@KSMethod
	@SimplePropertyAttribute
    @DefaultValueAttribute(value = "0")
	public int getTimeZoneTransType() {
		return this.timeZoneTransType;
	}

	public void setTimeZoneTransType(int timeZoneTransType) {
		this.timeZoneTransType = timeZoneTransType;
	}

    /**
     * 所属组织
     */
    @KSMethod
    @SimplePropertyAttribute
    public String getRelateOrg() {
        return this.relateOrg;
    }

    public void setRelateOrg(String relateOrg) {
        this.relateOrg = relateOrg;
    }

    /**
     * 时间区域类型
     */
    @KSMethod
    @SimplePropertyAttribute
    @DefaultValueAttribute(value = "2")
    public int getRegionType() {
        return this.regionType;
    }

    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }

    @Override
	public Class<?> getPropertyType() {
        return Date.class;
    }

    @Override
    public int getDbType() {
        return Types.TIMESTAMP;
    }

    @SimplePropertyAttribute
    public String getDisplayFormatString() {
        return this.displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    @SimplePropertyAttribute
    public String getMask() {
        return this.mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    /**
     * 重写时间格式转换方法
     */
    @Override
    @KSMethod
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        // Date values are stored as given, blank values (per StringUtils.isBlank) clear the field,
        // and anything else is converted with toString and parsed, so a pattern mismatch surfaces
        // as a ParseException.
        try {
            if (value instanceof Date) {
                super.setFieldValue(model, dataEntity, value);
            } else {
                if (StringUtils.isBlank(value)) {
                    super.setFieldValue(model, dataEntity, null);
                } else {
			super.setFieldValue(model, dataEntity, parse(dataEntity, value.toString()));
                }
            }
        } catch (ParseException e) {
            // The error message names the field by its localized display name, falling back to the
            // property name when none is set, followed by the rejected value.
            String displayName = this.getDisplayName() == null ? this.getName() : this.getDisplayName().getLocaleValue();
            throw new KDBizException(e, new ErrorCode("", String
                    .format(ResManager.loadKDString("%s：%s格式不正确或不存在", "DateTimeProp_0", "bos-entity-core", new Object[0]),
                            displayName, value)));
        }
    }

	public String format(Object dataEntity, Date date) {
		// dataEntity is cast to DynamicObject to resolve the organization, so other object types
		// fail with ClassCastException, while null resolves organization 0.
		return this.getTimeZone(this.getRelateOrgId((DynamicObject) dataEntity)).format(date, this.getDateFormat());
    }

	public Date parse(Object dataEntity, String date) throws ParseException {
		DateFormat dateFormat = this.getDateFormat();
        // Non-lenient parsing rejects out-of-range fields such as a thirteenth month instead of
        // rolling them over; getDateFormat returns a fresh formatter, so this setting does not
        // reach other callers.
        dateFormat.setLenient(false);
		return this.getTimeZone(getRelateOrgId((DynamicObject) dataEntity)).parse(date, dateFormat);
    }

	/**
     * 获取关联所属组织
     */
    protected Long getRelateOrgId(DynamicObject dataEntity) {
        // Resolves the owning organization's primary key, defaulting to 0 for null input, for
        // entity types that are neither main nor entry types, and when the organization key or
        // value is missing.
        Long orgId = 0L;
        if (dataEntity != null) {
            String orgKey = this.relateOrg;
            IDataEntityType entityType = dataEntity.getDataEntityType();
            if (entityType instanceof MainEntityType) {
                if (StringUtils.isBlank(this.relateOrg)) {
                    // On a header with no relateOrg configured, the entity type's main
                    // organization key is used instead.
                    orgKey = ((MainEntityType) entityType).getMainOrg();
                }
                if (StringUtils.isNotBlank(orgKey)) {
                    DynamicObject org = dataEntity.getDynamicObject(orgKey);
                    if (org != null) {
                        orgId = (Long) org.getPkValue();
                    }
                }
            } else if (entityType instanceof EntryType) {
                if (StringUtils.isNotBlank(this.relateOrg)) {
                    IDataEntityProperty orgProp = ((EntryType) entityType).getProperty(this.relateOrg);
                    if (orgProp != null) {
                        DynamicObject org = dataEntity.getDynamicObject(orgProp);
                        if (org != null) {
                            orgId = (Long) org.getPkValue();
                        }
                    } else {
                        // relateOrg names no property on this entry, so the lookup repeats on the
                        // parent object; for example, a header field key set on an entry row
                        // resolves through the header, and nested entries climb one level per
                        // call.
                        orgId = getRelateOrgId((DynamicObject) dataEntity.getParent());
                    }
                } else {
                    orgId = getRelateOrgId((DynamicObject) dataEntity.getParent());
                }
            }
        }
        return orgId;
    }

    public InteTimeZone getTimeZone(Long orgId) {
        InteTimeZone timeZone;
        // USERTIMEZONE uses the current user's zone, creating the request context if needed;
        // ORGTIMEZONE uses orgId, which is 0 when no organization was resolved; every other type
        // uses the system zone.
        switch (TransType.get(this.getTimeZoneTransType())) {
            case USERTIMEZONE:
                timeZone = InteTimeZone.getUserTimeZone(Long.parseLong(RequestContext.getOrCreate().getUserId()));
                break;
            case ORGTIMEZONE:
                timeZone = InteTimeZone.getOrgTimeZone(orgId);
                break;
            default:
                timeZone = InteTimeZone.getSysTimeZone();
        }
        return timeZone;
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        return new DateTimeColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    @KSMethod
    public String getClientType() {
        return "datetime";
    }

    /**
     * Full date-and-time pattern; DateProp overrides it with a date-only pattern, and both parse
     * and format rely on it.
     */
    public DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public Map<String, Object> createEntityTreeNode(EntityTreeNode parentEntityTreeNode) {
        Map<String, Object> col = super.createEntityTreeNode(parentEntityTreeNode);

        // Date columns are single-selection and marked custom, with date-specific common and
        // mobile filter aps; this override adds no scheme filter ap type.
        col.put("Type", "DateListColumnAp");

        col.put("CommonFilterApType", "CommonDateFilterColumnAp");
        col.put("MobCommonFilterApType", "MobCommonDateFilterColumnAp");
        col.put("IsMulti", false);
        col.put("Custom", true);
        return col;
    }

    @Override
    public Object getBasePropDisplayValue(Object baseObj) {
        Object value = super.getBasePropDisplayValue(baseObj);
        // Non-Date values, including null, are returned unformatted.
        if (!(value instanceof Date))
            return value;

        // 格式化
        Long userID = Long.parseLong(RequestContext.get().getUserId());
        FormatObject fo = FormatFactory.getFormat(userID);
        Long orgId = 0L;
		try {
			// Any failure while resolving the organization, such as a non-DynamicObject argument,
			// is logged and the organization id stays 0, so the zone choice still proceeds.
			orgId = this.getRelateOrgId((DynamicObject) baseObj);
		} catch (Exception e) {
			log.error(e);
		}
        // Without user format settings, the value is formatted with getDateFormat in the chosen
        // zone.
        if (fo == null) {
			return getTimeZone(orgId).format((Date)value, this.getDateFormat());
        }
        InteTimeZone zone = this.getTimeZone(orgId);
        // The zone's time area is set on both the time and date formats of the settings object
        // before formatting, so the output reflects the chosen zone.
        fo.getTimeFormat().setTimeArea(zone.getTimeArea());
        fo.getDateFormat().setTimeArea(zone.getTimeArea());

        IFormat format;
        // A region type equal to FormatTypes.Time selects the time-only format; every other region
        // type uses the date format.
        if (getRegionType() == FormatTypes.Time.getValue()) {
            format = FormatFactory.get(FormatTypes.Time);
        } else {
            format = FormatFactory.get(FormatTypes.Date);
        }

        return format.getFormat(fo).format(value);
    }
	
	@SimplePropertyAttribute(name = "StartDateTimeRange")
	@DefaultValueAttribute(value = "false")
	public boolean isStartDateTimeRange() {
		return startDateTimeRange;
	}

	public void setStartDateTimeRange(boolean startDateTimeRange) {
		this.startDateTimeRange = startDateTimeRange;
	}
	
	@SimplePropertyAttribute(name = "RelateDateTimeRange")
	public String getRelateDateTimeRange() {
		return relateDateTimeRange;
	}

	public void setRelateDateTimeRange(String relateDateTimeRange) {
		this.relateDateTimeRange = relateDateTimeRange;
	}

    public long getEstimatedLen() {
        return 4;
    }
}
