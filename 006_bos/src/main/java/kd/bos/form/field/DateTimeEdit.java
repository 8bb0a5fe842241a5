/*
 * A date-time field control that works out the time zone of the field's related organization and
 * uses it to format values for the client and to parse values posted back. During binding it sends
 * today's date and, for the organization time zone type, the time zone, then works out the min/max
 * bounds and pushes them to the client. A bound may be a literal date in the field format or a
 * formula, and toDate handles both. focus opens a date-select form; when a related date is set it
 * passes both values as "start,end", and closedCallBack splits the result back into the two
 * fields. Year clicks in the dropdown go to the registered DateClickListeners, and their include
 * or exclude date lists are sent to the client.
 */
package kd.bos.form.field;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.DateClickListener;
import kd.bos.form.field.events.ResetDateFilterEvent;
import kd.bos.formula.platform.engine.FormulaEngine;
import kd.bos.formula.platform.engine.RunFormulaException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.InteTimeZone;
import kd.bos.service.KDDateFormatUtils;

/**
 * 日期时间选择控件基类，实现时区转换和时区修改通知逻辑
 */
@KSObject
public class DateTimeEdit extends FieldEdit
  implements ICloseCallBack {

  /**
   * Used only in toDate, to record a parse failure before the expression is tried as a formula.
   */
  private static final Log LOG = LogFactory.getLog(DateTimeEdit.class);
  /**
   * 点击日期监听器
   */
  protected List<DateClickListener> dateClickListeners;

  /**
   * Resource project name for the error messages raised in toDate.
   */
  private static final String BOS_METADATA = "bos-metadata";

  /**
   * Pattern used to parse and format min/max bounds in focus, updateDateTimeRangeMeta and
   * updateControlMetadata; the constructors overwrite this initial value.
   */
  String fmtString = "yyyy-MM-dd HH:mm:ss";
  
  String relateddate;
  /**
   * 最小日期
   */
  private String minDate;
  /**
   * 最大日期
   */
  private String maxDate;
  
  /**
   * Nullable; isStart reads null as false, so an unset control acts as the end of a start/end
   * pair.
   */
  private Boolean is_Start;
  
  /**
   * Code resolved through InteTimeZone.TransType.get in bindData; only the OrgTimeZone type sends
   * a time zone to the client.
   */
  private int timeZoneTransType;

  /**
   * 控件格式化展示方式
   */
  private String displayFormatString;

  /**
   * 掩码
   */
  private String mask;

  public DateTimeEdit() {
    // Chains to the pattern constructor so the listener list is always created.
    this("yyyy-MM-dd HH:mm:ss");
  }

  public DateTimeEdit(String fmtString) {
	// Both constructors pass through here, so changeYear never iterates a null list.
	this.dateClickListeners = new ArrayList<>();
    this.fmtString = fmtString;
  }

  /**
   * 添加点击日期监听
   * <pre>
   * 示例：
   * this.getView().getControl(fiedKey).addDateClickListener(new DateClickListener() {
   *  &#064;Override
   *  public void resetDateFilter(ResetDateFilterEvent resetDateFilterEvent) {
   *      // 增加处理逻辑
   *  }
   * });
   * </pre>
   * 
   * @param listener 监听器
   */
  @KSMethod
  public void addDateClickListener(DateClickListener listener) {
    this.dateClickListeners.add(listener);
  }
  
  /**
   * 是否是开始日期
   * @return
   */
  @SimplePropertyAttribute
  public Boolean getIsStartDate() {
	return is_Start;
  }
  public void setIsStartDate(Boolean value) {
	this.is_Start = value;
  }
  
  /**
   * 开始日期和结束日期的关联字段，控制时日期对应关系
   * @return
   */
  @SimplePropertyAttribute
  public String getRelatedDate() {
	return relateddate;
  }
  public void setRelatedDate(String value) {
	this.relateddate = value;
  }
  
  
  /**
   * 最小日期表达式
   *
   * @return 最小日期表达式
   */
  @SimplePropertyAttribute
  public String getMinDate() {
    return this.minDate;
  }

  /**
   * 设置最小日期表达式
   *
   * @param min 最小日期
   */
  public void setMinDate(String min) {
    this.minDate = min;
  }
  
  
  /**
   * Unlike the String overload, this does not store the expression; it formats the date and pushes
   * it to the client under the "min" key, and ignores null.
   */
  public void setMinDate(Date date) {
	  if (date == null) {
	      return;
	    }
	    setDate(date, "min");
  }
  
  

  /**
   * 最大日期表达式
   *
   * @return 最大日期表达式
   */
  @SimplePropertyAttribute
  public String getMaxDate() {
    return this.maxDate;
  }

  /**
   * 设置最大日期表达式
   *
   * @param max 最大日期
   */
  public void setMaxDate(String max) {
    this.maxDate = max;
  }
  
  
  
  /**
   * Mirror of setMinDate(Date): pushes the date under the "max" key and leaves the stored maxDate
   * expression unchanged.
   */
  public void setMaxDate(Date date) {
	  if (date == null) {
	      return;
	    }
	    setDate(date, "max");
  }

  @KSMethod
  @SimplePropertyAttribute
  public String getFormatString() {
    return this.fmtString;
  }

  public void setFormatString(String format) {
    this.fmtString = format;
  }
  
  @SimplePropertyAttribute
  public int getTimeZoneTransType() {
    return timeZoneTransType;
  }
  public void setTimeZoneTransType(int timeZoneTransType) {
    this.timeZoneTransType = timeZoneTransType;
  }

  /**
   * 获取控件格式化展示方式
   *
   * @return 控件格式化展示方式
   */
  @SimplePropertyAttribute
  public String getDisplayFormatString() {
    return displayFormatString;
  }

  /**
   * 设置控件格式化展示方式
   *
   * @param displayFormatString 控件格式化展示方式
   */
  public void setDisplayFormatString(String displayFormatString) {
    this.displayFormatString = displayFormatString;
  }

  /**
   * 获取日期控件的掩码属性
   *
   * @return 掩码内容
   */
  @SimplePropertyAttribute
  public String getMask() {
    return mask;
  }

  /**
   * 设置日期控件掩码。
   *
   * @param mask 掩码内容。
   */
  public void setMask(String mask) {
    this.mask = mask;
  }

  /**
   * 获取字段关联组织的时区
   *
   * @return 关联组织的时区
   */
  @KSMethod
  public InteTimeZone getTimeZone() {
    IDataModel model = getModel();
    Long orgId = 0L;
    DateTimeProp prop = (DateTimeProp) getProperty();
    // The property's own related organization takes precedence; if it is blank, the entity's main
    // organization field name is used.
    String relateOrg = StringUtils.isBlank(prop.getRelateOrg()) ? model.getDataEntityType().getMainOrg() : prop.getRelateOrg();
    if (StringUtils.isNotBlank(relateOrg)) {
      //1. 当前实体中获取
      IDataEntityType parentType = model.getDataEntityType();
      // Searches the current entity type, then its parent, then the grandparent, and moves up only
      // while no property of that name has been found; every read still uses
      // model.getDataEntity().
      IDataEntityProperty orgProp = parentType.getProperties().get(relateOrg);
      if (orgProp != null) {
        DynamicObject org = model.getDataEntity().getDynamicObject(orgProp);
        if (org != null) {
          // An empty organization reference leaves orgId at 0.
          orgId = (Long) org.getPkValue();
        }
      }

      //2. 父实体中获取
      if (orgProp == null) {
        parentType = parentType.getParent();
        if (parentType != null) {
          orgProp = parentType.getProperties().get(relateOrg);
          if (orgProp != null) {
            DynamicObject org = model.getDataEntity().getDynamicObject(orgProp);
            if (org != null) {
              orgId = (Long) org.getPkValue();
            }
          }
        }
      }

      //3. 父实体的父实体中获取
      if (orgProp == null && parentType != null) {
        parentType = parentType.getParent();
        if (parentType != null) {
          orgProp = parentType.getProperties().get(relateOrg);
          if (orgProp != null) {
            DynamicObject org = model.getDataEntity().getDynamicObject(orgProp);
            if (org != null) {
              orgId = (Long) org.getPkValue();
            }
          }
        }
      }
    }
    // orgId is 0 when no organization was resolved, and that 0 is passed to
    // DateTimeProp.getTimeZone.
    return ((DateTimeProp) getProperty()).getTimeZone(orgId);
  }

  /**
   * 日期控件，下拉点击年份列触发 注：DateEdit或DateTimeEdit控件使用
   *
   * @param year 当前关注年份
   */
  public void changeYear(Object year) {
    ResetDateFilterEvent e = new ResetDateFilterEvent(this, this.getKey());
    // The year goes through String.valueOf, so the value 2030 and the string "2030" give the same
    // result, while non-numeric text raises NumberFormatException.
    e.setFocusedYear(Integer.parseInt(String.valueOf(year)));
    for (DateClickListener listener : dateClickListeners) {
      listener.resetDateFilter(e);
    }

    // Include dates win: if a listener sets both lists, only includeDates is sent, and if it sets
    // neither, an empty map is sent.
    Map<String, List<String>> data = new HashMap<>(2);
    List<String> includeDates = e.getFmtIncludeDates();
    List<String> excludeDates = e.getFmtExcludeDates();

    if (includeDates != null) {
      data.put("includeDates", includeDates);
    } else if (excludeDates != null) {
      data.put("excludeDates", excludeDates);
    }
    // Inside an entry, the call goes to the entry control with this field's key under "k";
    // otherwise it goes to this control directly.
    if (StringUtils.isNotBlank(this.getEntryKey())) {
      Map<String, Object> map = new HashMap<>(2);
      map.put("k", this.getKey());
      map.put("data", data);
      clientViewProxy.invokeControlMethod(this.getEntryKey(), "setDateFilter", map);
    } else {
      clientViewProxy.invokeControlMethod(this.getKey(), "setDateFilter", data);
    }
  }

  @Override
  protected Object getFieldValue(BindingContext bctx) {
    IDataEntityProperty property = getProperty();
    // An unbound control has nothing to display.
    if (property == null) {
      return null;
    }
    // 直接从实体类属性上获取对应显示格式的值
    Object val = property.getValue(bctx.getDataEntity());
    if (val != null && (property instanceof DateTimeProp)) {
      // A non-null value is replaced by the string DateTimeProp.format produces for the row's
      // entity; null values are returned as they are.
      DateTimeProp dateTimeProp = (DateTimeProp) prop;
      val = dateTimeProp.format(bctx.getDataEntity(), (Date) val);
    }
    return val;
  }

  @Override
  public void bindData(BindingContext bctx) {
    super.bindData(bctx);

	// Payload of the "u" client action, keyed by the field key.
	Map<String, Object> meta = new HashMap<>();
	meta.put("k", getFieldKey());
	// 仅按组织时区转换字段场景需要传递时区
	if (InteTimeZone.TransType.get(timeZoneTransType).equals(InteTimeZone.TransType.OrgTimeZone)) {
	  // 设置当前数据使用的时区
      meta.put("timezone", getTimeZone().getTimeZoneDesc());
    }
    // 当前日期按对应格式及时区格式化后传给客户端
    DateFormat dateFormat = null;
    // DateEdit subclasses send today in the user's time zone date format; other controls send date
    // and time in the organization time zone.
    if(this instanceof DateEdit){
    	dateFormat=KDDateFormatUtils.getUserZoneDateFormat();
    }else{
    	dateFormat=KDDateFormatUtils.getDateTimeFormat(getTimeZone().getTimeZone());
    }
    meta.put("today", dateFormat.format(new Date()));
    IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
    proxy.addAction("u", meta);
    
    // Runs on every bind, so formula bounds are evaluated again each time data is bound.
    updateDateTimeRangeMeta();
  }
  
  /**
   * 更新日期/时间控件的最大最小值属性，如果最大最小值属性是公式时，会对公式进行处理。
   */
  public void updateDateTimeRangeMeta() {
    // Literal bounds must match getFormatString or they fall through to formula evaluation.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(this.getFormatString());
    // A blank bound gives null, which setMinDate(Date) ignores; an unusable formula raises
    // KDBizException here.
    setMinDate(toDate(simpleDateFormat, getMinDate()));
    setMaxDate(toDate(simpleDateFormat, getMaxDate()));
  }

  @Override
  public void postBack(Object value, int rowIndex, int parentRowIndex) {
    // Client input is turned into a Date in the field's time zone before the base class stores it.
    super.postBack(toDateTime(value), rowIndex, parentRowIndex);
  }

  /**
   * Writes straight to the model without toDateTime; setValue uses this for strings returned by
   * the date-select form.
   */
  public void postBack(String key, Object value, int rowIndex, int parentRowIndex) {
	  view.getModel().setValue(key, value,rowIndex, parentRowIndex);
  }
  
  public void postBack(String key, Object value) {
	  view.getModel().setValue(key, value);
  }

  /**
   * Accepts null, a string in the field's format (that in which it sends its value) read in the
   * time zone, or a Date. Any other type raises conversionNotSupported naming its class.
   */
  Date toDateTime(Object value) {
    if (value == null) {
      return null;
    } else if (value instanceof String) {
      // 按字段时区解析日期字符串
      try {
        // Parses with the DateTimeProp's own date format, not fmtString, and in the organization
        // time zone.
        return getTimeZone().parse((String) value, ((DateTimeProp) getProperty()).getDateFormat());
      } catch (ParseException e) {
        throw new KDBizException(e, BosErrorCode.conversionNotSupported,
            ResManager.loadKDString("日期转换失败", "DateTimeEdit_0", "bos-form-core", new Object[0]));
      }
    } else if (value instanceof Date) {
      return (Date) value;
    }
    throw new KDBizException(BosErrorCode.conversionNotSupported, String
        .format(ResManager.loadKDString("不支持的日期类型 %s ", "DateTimeEdit_1", "bos-form-core", new Object[0]),
            value.getClass().getName()));
  }

  /**
   * Builds the date-select form's initial value and bounds; the result comes back through
   * closedCallBack.
   */
  public void focus() {
    DateFormat dateFormat = new SimpleDateFormat(fmtString);
    String myStartDate = null;
    String myEndDate = null;
    // The model value's toString output is parsed with the Date.toString pattern in the US locale,
    // then reformatted with fmtString.
    if (getModel().getValue(this.getKey()) != null) {
      myStartDate = getModel().getValue(this.getKey()).toString();
    }
    String dateString = myStartDate == null ? "" : myStartDate;
    if (!"".equals(dateString)) {
      SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
      try {
        Date date = sdf.parse(dateString);
        dateString = dateFormat.format(date);
      } catch (ParseException e) {
        throw new KDException(e, BosErrorCode.parse);
      }
    }
    // With a related field, a start control sends "own,related" and an end control sends
    // "related,own", with an empty string for a missing side.
    if (StringUtils.isNotBlank(this.getRelatedDate())) {
        if (getModel().getValue(this.getRelatedDate()) != null) {
            myEndDate = dateFormat.format(getModel().getValue(this.getRelatedDate()));
        }
      if (this.isStart()) {
          dateString = dateString + "," + (myEndDate == null ? "" : myEndDate);
      } else
          dateString = (myEndDate == null ? "" : myEndDate) + "," + dateString;
    }

    // Bounds are resolved again from the stored expressions with fmtString.
    Date convertedMinDate = toDate(dateFormat, minDate);
    Date convertedMaxDate = toDate(dateFormat, maxDate);
    String convertedMinDateString =
        convertedMinDate == null ? null : dateFormat.format(convertedMinDate);
    String convertedMaxDateString =
        convertedMaxDate == null ? null : dateFormat.format(convertedMaxDate);

    FormShowParameter formShowParameter = ShowFormHelper.createDateSelectShowForm(getKey(),
        dateString, "datetime", this.isStart(), convertedMinDateString, convertedMaxDateString);
    getView().showForm(formShowParameter);
  }

  /**
   * A literal date is tried first; on failure the expression runs as a formula with an empty
   * variable map. A Date result is returned, a String result is parsed with the same format, and
   * any other result, including null, raises KDBizException.
   */
  protected Date toDate(DateFormat format, String expr) {
    if (StringUtils.isBlank(expr)) {
      return null;
    }
    Object result = null;
    try {
      return format.parse(expr);
    } catch (ParseException e) {
      // The parse failure is only logged at info level; the formula attempt decides the outcome.
      LOG.info(e.getMessage());
      try {
        result = FormulaEngine.runFormula(expr, new HashMap<String, Object>());
      } catch (RunFormulaException exp) {
        throw new KDBizException(
            ResManager.loadKDString("公式执行出错", "DateTimeField_2", BOS_METADATA, new Object[0]));
      }
      // 同时支持日期类型和日期格式化后的字符串
      if (result instanceof Date) {
        return (Date) result;
      }
      if (result instanceof String) {
        try {
          return format.parse((String) result);
        } catch (ParseException e1) {
          throw new KDBizException(
              ResManager.loadKDString("日期最大值最小值属性格式化失败", "DateTimeField_1", BOS_METADATA, new Object[0])
                  + expr);
        }
      }
      // 非日期类型则直接抛错; a null formula result is not a date either. The expression is appended
      // to the message.
      throw new KDBizException(ResManager.loadKDString("公式无效：", "DateTimeField_3", BOS_METADATA,
          new Object[0]) + expr);
    }
  }
  
  /**
   * For an entry field, the value goes to the entry's current row, and a nested entry also passes
   * its parent entry's current row (otherwise parentRowIndex is 0); header fields use the
   * key/value overload.
   */
  private void setValue(String key,Object v){
	  IDataModel dataModel = view.getService(IDataModel.class);
	  IDataEntityProperty prop = dataModel.getProperty(key);
	  if(prop.getParent() instanceof EntryType){
	      int rowIndex = dataModel.getEntryCurrentRowIndex(prop.getParent().getName());
	      int parentRowIndex = 0;
	      if(prop.getParent().getParent() instanceof EntryType){
	          parentRowIndex = dataModel.getEntryCurrentRowIndex(prop.getParent().getParent().getName());
	      }
	      postBack(key, v,rowIndex,parentRowIndex);
	  } else {
		  postBack(key, v);
	  }
  }

  private boolean isStart() {
    // Null counts as false, the end-date role.
    return this.getIsStartDate() == null ? false : this.getIsStartDate().booleanValue();
  }

  @Override
  public void closedCallBack(ClosedCallBackEvent e) {
	    Object value = e.getReturnData();
	    // Null return data means the form closed without a selection, so neither field changes.
	    if (value == null) {
	        return;
	    }
	    if (StringUtils.isNotBlank(this.getRelatedDate())) {
	        // Relies on the "start,end" shape built in focus(). Splitting "a," keeps the trailing
	        // empty element, so an empty end value comes back as an empty string.
	        String[] dates = value.toString().split(",", -1);
	        String startDate = dates[0];
	        String endDate = dates[1];
	        // Because focus put the start value first in both roles, the end control takes the
	        // second part for itself and gives the first part to the related field.
	        if (this.isStart()) {
	        	setValue(this.getKey(), startDate);
	        	setValue(this.getRelatedDate(), endDate);
	        } else {

	        	setValue(this.getKey(), endDate);
	        	setValue(this.getRelatedDate(), startDate);
	        }
	    } else 
	    	setValue(this.getKey(), value);

  }
  
  
  /**
   * The minDate parameter holds the client property key, "min" or "max". Card entries and header
   * fields get control metadata; other entry grids get setColEditorProp on the entry with the
   * field key.
   */
  protected void setDate(Date date, String minDate) {
    if (date == null) {
      return;
    }
    if (StringUtils.isNotBlank(this.getEntryKey())) {
      EntryGrid entryGrid = getEntryGrid();
      if (entryGrid instanceof CardEntry) {
        updateControlMetadata(date, minDate);
      } else {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(this.getEntryKey(), "setColEditorProp", key, minDate, date);
      }
    } else {
    	updateControlMetadata(date, minDate);
    }
  }

  private void updateControlMetadata(Date date, String minDate) {
    Map<String, Object> editor = new HashMap<>();
    Map<String, Object> item = new HashMap<>();
    // The bound is formatted with the field pattern and sent as {"item": {key: text}}.
    SimpleDateFormat sdf = new SimpleDateFormat(this.getFormatString());
    editor.put(minDate, sdf.format(date));
    item.put("item", editor);
    this.getView().updateControlMetadata(this.getKey(), item);
  }
  
  @Override
  public List<Map<String, List<Object>>> getDefaultFilters() {
    // For end controls (isStart false, including unset), the "Value" of the base class's first
    // filter map is replaced by a one-element list holding the field's current value as a Date, or
    // null when it is empty.
    List<Map<String, List<Object>>> defaultFilters = super.getDefaultFilters();
    if(!isStart()){
        List<Object> valueList =new ArrayList<>();
        Map<String, List<Object>> commonFilter = defaultFilters.get(0);
        // toDateTime also accepts a string value, parsed in the field's time zone.
        Date date = toDateTime(getModel().getValue(getFieldKey()));
        if(date !=null){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            valueList.add(calendar.getTime());
        } else {
            valueList.add(null);
        }
        commonFilter.put("Value", valueList);
    }
    return defaultFilters;
  }

}
