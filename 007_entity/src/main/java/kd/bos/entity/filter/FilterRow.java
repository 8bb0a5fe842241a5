/*
 * Turns one filter row (a field, a compare type and its input values) into a FilterResult holding
 * a parameterized expression with ? placeholders, a readable description and a matching QFilter.
 * getFilterResult is the entry point. It returns an empty result when parsing is switched off, and
 * sends rows that need typed input to getJavaTypeFilterResult or getComboxFilterResult by the
 * compare type's input control type. Variable and N-days rows go to a condition-variable analysis.
 * Each value bound to a ? is appended to the FilterObject's shared parameter list as the
 * expression is written, so addSqlParameter calls must follow the order of the ? marks. The
 * FilterObject also supplies the check-input switch, the IN quote mark, the comparable fields and
 * the user service.
 */
package kd.bos.entity.filter;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IUserService;
import kd.bos.service.KDDateFormatUtils;
import kd.bos.service.KDDateUtils;
import kd.bos.service.TransType;
import kd.bos.util.ExceptionUtils;

/**
 * 筛选行
 */

public class FilterRow {
	/**
	 * Module name passed to ResManager.loadKDString with every message key in this class.
	 */
	private static final String BOS_ENTITY_CORE = "bos-entity-core";
	private static final String BETWEEN = "BETWEEN";
	private static final String NOT_IN = "NOT IN";
	/**
	 * FORMAT builds a one-placeholder comparison such as "f = ?"; FORMAT1 joins three parts with
	 * single spaces, such as "f IN (?,?)".
	 */
	private static final String FORMAT = "%s %s ?";
	private static final String FORMAT1 = "%s %s %s";
	/**
	 * Shared with the other rows: it owns the parameter list every placeholder adds to, and
	 * supplies the check-input switch, metadata, comparable fields and user service.
	 */
	private FilterObject filterObject;//筛选对象
	private FilterField fieldField;//左边，比较字段
	private String leftBracket;//左括号
	private CompareType compareType;//比较类型，等于 大于 小于
	/**
	 * Raw input texts. Most operators read only index 0, BETWEEN reads indexes 0 and 1, and IN,
	 * NOT IN and the combo path read every entry.
	 */
	private List<String> valueList;//比较值
	private String rightBracket;//右括号
	private LogicOperate logic;//连接运算符 And Or
	/**
	 * Only read and written through its accessors here; the constructor leaves it at 0.
	 */
	private int rowIndex;
	/**
	 * Filled on the first getORMFieldName call and reused afterwards.
	 */
	private String ormFieldName;
	// 是否需要解析该行
	private boolean isNeedParse = true;
	
	/**
	 * Used to resolve ORM field names, to create compare fields by key, and to walk the property
	 * path in getValueDesc.
	 */
	protected MainEntityType dataType;
	
	
	/**
	 * Stores each part as given, without validation; ormFieldName stays unset until first asked
	 * for.
	 */
	public FilterRow(MainEntityType data_Type, FilterObject filter_Object, FilterField filter_fieldField,
			String left_bracket, CompareType compare_type, List<String> valueList, String right_bracket,
			LogicOperate logic ) {
		super();
		this.dataType=data_Type;
		this.filterObject = filter_Object;
		this.fieldField=filter_fieldField;
		this.leftBracket=left_bracket;
		this.compareType=compare_type;
		this.valueList=valueList;
		this.rightBracket=right_bracket;
		this.logic=logic;
	}
	public void setNeedParse(boolean isNeedParse) {
		this.isNeedParse = isNeedParse;
	}
	
	/**
	 * Prefers the field's full name, then the name EntityTypeUtil resolves on dataType, then the
	 * plain field name. Once set, the cached value is not recomputed when setFilterField or
	 * setDataType later change its inputs.
	 */
	public String getORMFieldName() {
		if(StringUtils.isBlank(ormFieldName)) {
			if(StringUtils.isNotBlank(getFilterField().getFullFieldName())) {
				ormFieldName = getFilterField().getFullFieldName();
			}else {
				FieldName fieldName = EntityTypeUtil.getORMFieldName(getFilterField().getFieldName(), dataType);
				if(fieldName != null) {
					ormFieldName = fieldName.getFieldName();
				}else {
					ormFieldName = getFilterField().getFieldName();
				}
			}
		}
		return ormFieldName;
	}
	
	public MainEntityType getDataType() {
		return this.dataType;
	}
	public void setDataType(MainEntityType data_Type) {
		this.dataType=data_Type;
	}

	
	public FilterField getFilterField() {
		return this.fieldField;
	}
	public void setFilterField(FilterField filter_fieldField) {
		this.fieldField=filter_fieldField;
	}
	
	@SimplePropertyAttribute
	public String getLeftBracket() {
		return this.leftBracket;
	}
	public void setLeftBracket(String left_bracket) {
		this.leftBracket=left_bracket;
	}
	
	@ComplexPropertyAttribute
	public CompareType getCompareType() {
		return this.compareType;
	}
	public void setCompareType(CompareType compare_type) {
		this.compareType=compare_type;
	}
	@CollectionPropertyAttribute(collectionItemPropertyType = String.class)
	public List<String> getValue() {
		return this.valueList;
	}
	public void setValue(List<String> value) {
		this.valueList=value;
	}
	@SimplePropertyAttribute
	public String getRightBracket() {
		return this.rightBracket;
	}
	public void setRightBracket(String right_bracket) {
		this.rightBracket=right_bracket;
	}
	
	@ComplexPropertyAttribute
	public LogicOperate getLogic() {
		return this.logic;
	}
	public void setLogic(LogicOperate logic) {
		this.logic=logic;
	}
	
	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	
	/**
	 * Converts the text to the Java type that matches the JDBC type code. Numeric parse methods
	 * throw NumberFormatException on bad text; types not listed, such as dates and strings, bind
	 * the text itself.
	 */
	private void addSqlParameter(String field,int sqlType,String value){	
		SqlParameter sqlParam;
		if(sqlType==Types.SMALLINT){
			sqlParam = new SqlParameter(field, sqlType, Short.parseShort(value));
		}else if(sqlType==Types.TINYINT){
			sqlParam = new SqlParameter(field, sqlType, Byte.parseByte(value));
		}else if(sqlType==Types.INTEGER){
			sqlParam = new SqlParameter(field, sqlType, Integer.parseInt(value));
		}else if(sqlType==Types.BIGINT){
			sqlParam = new SqlParameter(field, sqlType, Long.parseLong(value));
		}else if(sqlType==Types.REAL){
			sqlParam = new SqlParameter(field, sqlType, Float.parseFloat(value));
		}else if(sqlType==Types.FLOAT || sqlType==Types.DOUBLE){
			sqlParam = new SqlParameter(field, sqlType, Double.parseDouble(value));
		}else if(sqlType==Types.DECIMAL || sqlType==Types.NUMERIC){
			 sqlParam = new SqlParameter(field, sqlType, toDecimal(Double.parseDouble(value), value));
		}else if(sqlType==Types.BIT){
			// Boolean.parseBoolean gives true only for "true" in any letter case; any other text
			// gives false and never throws.
			sqlParam = new SqlParameter(field, sqlType, Boolean.parseBoolean(value));
		}else{
			sqlParam = new SqlParameter(field, sqlType, value);
		}

		// The parameter goes to the FilterObject's shared list, so the call order decides which ?
		// this value fills.
		filterObject.getParam().add(sqlParam);
	}

	/**
	 * One parameter per value, in value order, and the matching placeholders: three values give
	 * "?,?,?".
	 */
	private String addSqlParameters(String field, int sqlType, List<String> values) {
		StringBuilder placeholders = new StringBuilder();
		for (String value : values) {
			if (placeholders.length() > 0) {
				placeholders.append(',');
			}
			placeholders.append('?');
			addSqlParameter(field, sqlType, value);
		}
		// An empty list adds no parameter and returns "", which the callers wrap as "()".
		return placeholders.toString();
	}

	/**
	 * The double's value, or the typed digits where a double can't hold them exactly.
	 */
	private static BigDecimal toDecimal(double parsed, String value) {
		// BigDecimal.valueOf goes through the double's shortest decimal text. If the typed digits
		// are numerically equal, that form is kept ("1.50" gives 1.5). Otherwise the exact typed
		// digits win: "12345678901234567890" parses to a double whose decimal form ends in
		// ...567000, which differs, so the typed value is returned.
		BigDecimal decimal = BigDecimal.valueOf(parsed);
		BigDecimal typed = new BigDecimal(value.trim());
		return typed.compareTo(decimal) == 0 ? decimal : typed;
	}
	
	private String getKSQlFormat(Date dateTime) {
		// A new formatter is built on each call, so it uses the JVM default time zone; the pattern
		// has no padding, so single-digit month, day, hour, minute and second print as one digit.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/M/d H:m:s");
		// The {ts'...'} wrapper stays inside the bound parameter text, while the QFilters built
		// next to it receive the Date objects.
		return "{ts'" + simpleDateFormat.format(dateTime) + "'}";
	}
	
	private String getUnaryString(String field,String operater,Date dateTime,int sqlType){
		addSqlParameter(field, sqlType,getKSQlFormat(dateTime));
		// No spaces are added: field "f" and operator "<" give "f<?".
		return field+operater +"?";
	}

	/**
	 * Returns the date unchanged; each bound in doDateTimeParse passes through it.
	 */
	Date toSystemDate(Date datetime){
		return datetime;
	}
	
	FilterResult getBetweenTimeString(String ormFieldName,String fieldName,Date minDateTime,Date maxDateTime,int sqlType){		
		// The order check only runs when input checking is on. The max compared here is already
		// the advanced upper bound, so equal start and end dates pass.
		if(this.isCheckInput()) {
			if(minDateTime.after(maxDateTime)){
				throw (new KDBizException(BosErrorCode.filterSqlBuilder,
						String.format(
                                ResManager.loadKDString("%s开始时间%s不能大于结束时间%s", "FilterRow_0", BOS_ENTITY_CORE, new Object[0]),
								this.getFilterField().getCaption(), minDateTime, maxDateTime)));
			}
		}				
		// Half-open range: start included, end excluded. Callers pass an end that is already one
		// unit past the last value to include.
		QFilter qFilter1 = new QFilter(ormFieldName,">=",minDateTime); 
		
		QFilter qFilter2 = new QFilter(ormFieldName,"<",maxDateTime);
		
		QFilter qFilter = qFilter1.and(qFilter2);
		
		// The min parameter is added before the max so they fill the two ? in the expression in
		// order.
		addSqlParameter(fieldName, sqlType,getKSQlFormat(minDateTime));
		addSqlParameter(fieldName, sqlType,getKSQlFormat(maxDateTime));
		String expression = "("+fieldName+">=? and "+fieldName+"<?)";
		// Both slots hold the expression; callers read slot 0 and write their own description.
		return new FilterResult(new String[] { expression, expression }, qFilter);
	}
	
	FilterResult getCompareDateTimeString(String ormFieldName,String fieldName
			,String operator1,int sqlType,Date... datetimes){	
		// BETWEEN is the only operator handled here; any other throws a business exception.
		if(BETWEEN.equalsIgnoreCase(operator1))
		{
			return getBetweenTimeString(ormFieldName,fieldName,datetimes[0],datetimes[1],sqlType);
		}
		else
		{
			throw new KDBizException(BosErrorCode.filterSqlBuilder,
		ResManager.loadKDString("没有实现的操作符", "FilterRow_1", BOS_ENTITY_CORE, new Object[0]));
		}
		
	}
	
	/**
	 * Parses in the system time zone's date format; a ParseException becomes a business error
	 * naming the text.
	 */
	private Date parseDate(String value){
		try {
			return KDDateFormatUtils.getDateFormat(KDDateUtils.getSysTimeZone()).parse(value);
		} catch (ParseException e) {
			throw new KDBizException(BosErrorCode.filterSqlBuilder,
					String.format(ResManager
                            .loadKDString("%s不是有效的当前时区时间格式", "FilterRow_16", BOS_ENTITY_CORE, new Object[0]),
							value));
		}
	}
	
	/**
	 * Short-date mode parses as a date only, USERTIMEZONE parses in the user's zone, and any other
	 * transfer type parses in the system zone.
	 */
	private Date parseDateTime(String value,boolean isLongDateToShotDate,TransType transType) {
		
		if (isLongDateToShotDate) {//转为短日期
			return KDDateUtils.parseDate(value);
		}
		//按用户时区转换
		if(transType == TransType.USERTIMEZONE) {
			return KDDateUtils.parseDateTime((value));
		}
		return KDDateUtils.parseToSystemTimeZoneDateTime(value);
	}
	
	private FilterResult getDateTimeFilterString(String ormFieldName,String fieldName,int addTimeUnit,int dateType,
			boolean isLongDateToShotDate,TransType transType){
		// The operator is matched as "between" in any case; every other operator goes to the
		// single-value path.
		if("between".equalsIgnoreCase(this.getCompareType().getOperate()))
		{
			return doBetweenDateTimeParse(ormFieldName,fieldName,addTimeUnit,dateType,isLongDateToShotDate,transType);
		}
		else
		{
			return doDateTimeParse(ormFieldName,fieldName,addTimeUnit,dateType,isLongDateToShotDate,transType);
		}
		
	}

	private FilterResult doDateTimeParse(String ormFieldName,String fieldName,int addTimeUnit,int dateType,
			boolean isLongDateToShotDate,TransType transType){
		
		
		Date _datetime;
		Date datetime2;
		// A date value covers a whole day, so the upper bound is the next day.
		if(dateType==Types.DATE)
		{
			Date datetime=parseDate(this.getValue().get(0));	
			_datetime=datetime;
			Calendar cal=new GregorianCalendar();
			cal.setTime(datetime);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			datetime2=cal.getTime();
		}
		else
		{
			Date datetime=parseDateTime(this.getValue().get(0),isLongDateToShotDate,transType);
			_datetime=datetime;
			Calendar cal=new GregorianCalendar();
			cal.setTime(datetime);
			// The upper bound is one unit later: a day in short-date mode, otherwise addTimeUnit,
			// which the caller sets to seconds for time fields. Value T with seconds gives T+1s.
			if(isLongDateToShotDate) {//转为短日期
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}else {
				cal.add(addTimeUnit, 1);
			}
			datetime2=cal.getTime();
		}
		
		// "= D" becomes the half-open range from D up to the next unit, so any time within that
		// day or second matches.
		if(this.getCompareType().getOperate().trim().equals("=")){
			return getCompareDateTimeString(ormFieldName, fieldName, BETWEEN, dateType,_datetime,toSystemDate(datetime2));
		}else if(this.getCompareType().getOperate().trim().equals("<=") || this.getCompareType().getOperate().trim().equals(">")){
			String op_ksql="";
			if(this.getCompareType().getOperate().trim().equals("<=")){
				op_ksql="<";			
			}else
				op_ksql=">=";
			String expression = getUnaryString(fieldName,op_ksql, toSystemDate(datetime2),dateType);
			QFilter qFilter = new QFilter(ormFieldName, op_ksql, toSystemDate(datetime2)); 
			return new FilterResult(new String[] { expression, expression }, qFilter);
		}else if(this.getCompareType().getOperate().trim().equals("<>")){
			
			String expression1= getUnaryString(fieldName,"<",  toSystemDate(_datetime),dateType);
			
			String expression2= getUnaryString(fieldName,">=", toSystemDate(datetime2),dateType);
			
			String expression="("+String.format(FORMAT1,expression1,"OR",expression2)+")";
		
			QFilter qFilter1 = new QFilter(ormFieldName, "<",  toSystemDate(_datetime)); 
			
			QFilter qFilter2 = new QFilter(ormFieldName,">=", toSystemDate(datetime2));
 
			QFilter qFilter = qFilter1.or(qFilter2);
	 
			return new FilterResult(new String[] { expression, expression }, qFilter);
		}else
		{
			String expression = getUnaryString(fieldName,this.getCompareType().getOperate(), toSystemDate(_datetime) ,dateType);
			QFilter qFilter = new QFilter(ormFieldName, this.getCompareType().getOperate(), toSystemDate(_datetime)); 
			return new FilterResult(new String[] { expression, expression }, qFilter);
		}
	}
	
	private FilterResult doBetweenDateTimeParse(String ormFieldName,String fieldName,int addTimeUnit,int dateType,
			boolean isLongDateToShotDate,TransType transType) {
		Date _datetime1;
		Date _datetime2;
		
		// Requires two values; date fields parse both in the system zone format, other fields go
		// through parseDateTime.
		if(dateType==Types.DATE)
		{
			_datetime1=parseDate(this.getValue().get(0));
			_datetime2=parseDate(this.getValue().get(1));			
		}
		else
		{
			_datetime1=parseDateTime(this.getValue().get(0),isLongDateToShotDate,transType);
			_datetime2=parseDateTime(this.getValue().get(1),isLongDateToShotDate,transType);
		}
		
		 // Pushing the end one unit makes an inclusive end exclusive. Between days D1 and D2 with
		 // a day unit becomes ">= D1 and < D2+1 day".
		 Calendar ca = Calendar.getInstance();
		 ca.setTime(_datetime2);
		 // 结束时间向后推一个时间单位
		 ca.add(addTimeUnit, 1);
		 Date _datetime2Add = ca.getTime(); 
	
		 return getCompareDateTimeString(ormFieldName, fieldName,BETWEEN, dateType,
				_datetime1,_datetime2Add);
		 
	}

	/**
	 * Whitespace-only text counts as empty. The list must hold at least one value, or get(0)
	 * throws.
	 */
	private void checkIsEmtry(){
		if(this.getValue().get(0).trim().length()==0){
			throw (new KDBizException(BosErrorCode.filterSqlBuilder,
					String.format(ResManager.loadKDString("%s未输入比较值", "FilterRow_2", BOS_ENTITY_CORE, new Object[0]),
							this.fieldField.getCaption())));
		}
	}
	
	/**
	 * Accepts any BigDecimal syntax, such as "-1.5E3". With bThrowErr false a bad value only
	 * returns false.
	 */
	private boolean isNumeric(String value,boolean bThrowErr) {
		boolean isOk=true;
		try {
			new BigDecimal(value);
	        
	    } catch (Exception e) {
	    	isOk=false;
	    	if(bThrowErr)
	    		throw (new KDBizException(BosErrorCode.filterSqlBuilder,
						String.format(ResManager.loadKDString("%s无效的输入值","FilterRow_3", BOS_ENTITY_CORE, new Object[0]),
								this.fieldField.getCaption())));
	    }
	    return isOk;
	}
	
	/**
	 * A positive integer without leading zeros after trimming: "7" and "10" match, while "0", "07"
	 * and "-1" do not. The pattern is compiled on every call.
	 */
	private boolean isUnit(String value,boolean bThrowErr) {
		final Pattern pattern = Pattern.compile("^[1-9]\\d*$");
        final Matcher matcher = pattern.matcher(value.trim());//去掉两端空字符
        boolean isOk=matcher.matches();
        if(bThrowErr && !isOk){
			throw (new KDBizException(BosErrorCode.filterSqlBuilder,
					String.format(ResManager.loadKDString("%s无效的输入值，请输入正整数","FilterRow_4", BOS_ENTITY_CORE, new Object[0]),
							this.fieldField.getCaption())));
		}
        return isOk;
	}
	
	/**
	 * After trimming, the text must be an optional sign followed by digits, such as "-12" or "34".
	 */
	public boolean isInt(String value,boolean bThrowErr) {
		final Pattern pattern = Pattern.compile("^[+-]?\\d*$");
        final Matcher matcher = pattern.matcher(value.trim());//去掉两端空字符
        boolean isOk=matcher.matches();
        if(bThrowErr && !isOk){
			throw (new KDBizException(BosErrorCode.filterSqlBuilder,
					String.format(ResManager.loadKDString("%s无效的输入值，请输入正整数","FilterRow_4", BOS_ENTITY_CORE, new Object[0]),
							this.fieldField.getCaption())));
		}
        return isOk;
	}
	
	
	/**
	 * BIT counts as a number field, so boolean fields take the number paths: IN values joined
	 * without quote marks, and StatusAssistantEqualto handling.
	 */
	private boolean isNumberField(int fieldType) {		
		return fieldType==Types.BIT || fieldType==Types.BIGINT || fieldType==Types.DECIMAL || 
				fieldType==Types.DOUBLE || fieldType==Types.INTEGER || fieldType==Types.NUMERIC || fieldType==Types.REAL || 
				fieldType==Types.SMALLINT || fieldType==Types.TINYINT || fieldType==Types.FLOAT;
	}
	
	/**
	 * 是否检查输入的值为可解析的有效值
	 */
	private boolean isCheckInput() {
		return filterObject.isCheckInput();
	}
	
	/**
	 * Returns {checked value, description}. Slot 0 gets operator-specific formatting only when the
	 * first value is non-blank and input checking is on; otherwise it is the raw first value, or
	 * "" for an empty list.
	 */
	private String[] checkInputValue(){
		String[] result=new String[2];
		String value="";
		String value_desc="";
		if(!this.getValue().isEmpty()) {
			value=this.getValue().get(0);
		}

		value_desc=value;
		if(!StringUtils.isBlank(value) && isCheckInput()) {
			//以下仅对常量检查非空 类型  作分析				  	        
			String strtmp="";
			String operate_str=this.getCompareType().getOperate().trim();
			int fieldType=this.getFilterField().getFieldType();
			// Comparison operators only validate the first value against the field type and trim
			// it; nothing is parsed into a date here.
			if(operate_str.equals("=")||operate_str.equals("==")||operate_str.equals("!=")
					   ||operate_str.equals("<=")||operate_str.equals(">=")||operate_str.equals(">")||operate_str.equals("<")||operate_str.equals("<>")){
				if(fieldType==Types.DECIMAL || fieldType==Types.FLOAT || fieldType==Types.NUMERIC || fieldType==Types.REAL){
					checkIsEmtry();
					isNumeric(value,true);
					strtmp=value.trim();
				}else if(fieldType==Types.INTEGER||fieldType==Types.BIGINT|| fieldType==Types.SMALLINT||fieldType==Types.BIGINT){
					checkIsEmtry();
					isInt(value,true);
					strtmp=value.trim();
				}else if(fieldType==Types.TINYINT){
					checkIsEmtry();
					isUnit(value,true);
					strtmp=value.trim();
				}else if(fieldType==Types.DATE || fieldType==Types.TIMESTAMP ||
						fieldType==Types.TIME || fieldType==Types.BIT){
					checkIsEmtry();
					strtmp=value.trim();
				}	else{			
					strtmp=value;
				}
			}else if (operate_str.equals("LIKE") || operate_str.equals("lIKE")
					|| operate_str.equals("like")|| operate_str.equalsIgnoreCase("NOT LIKE")) {
				// The operator's letter case chooses the
				// wildcard position: for "ab", "lIKE" gives "ab%", "like" gives "%ab", and "LIKE"
				// or any case of "NOT LIKE" gives "%ab%".
				if(operate_str.equals("lIKE")){
					strtmp=String.format("%s%%", value);							
				}else if(operate_str.equals("like")){
					strtmp=String.format("%%%s", value);							
				}else{
					strtmp=String.format("%%%s%%", value);
				}								
			}
			else if(operate_str.equalsIgnoreCase("IN") || operate_str.equalsIgnoreCase("NOT IN")){
				String marks = "";
				FilterMetadata filterMetadata = filterObject.getFilterMetaData();
				// The single quote default applies only when metadata exists; without metadata the
				// mark stays empty and the texts are joined by bare commas.
				if (filterMetadata != null) {
					marks = filterMetadata.getMarks();
					if (StringUtils.isEmpty(marks)) {//默认单引号
						marks = "'";
					}
				}

				if(isNumberField(fieldType)) {
					strtmp=String.join(",", this.getValue());//多选的输入值由，分隔					
				}else {
					strtmp=String.join(marks+","+marks, this.getValue());//多选的输入值由，分隔
				}
				strtmp="("+strtmp+")";
			}  
			else if(operate_str.equalsIgnoreCase("BETWEEN")){
				String value1=this.getValue().get(0);
				String value2=this.getValue().get(1);
				
				if(value1.trim().length()==0 || value2.trim().length()==0) {
					throw (new KDBizException(BosErrorCode.filterSqlBuilder,
							String.format(ResManager.loadKDString("%s输入比较值不完整", "FilterRow_5", BOS_ENTITY_CORE, new Object[0]),
									this.fieldField.getCaption())));	
				}
								
				strtmp=value1+ " AND " +value2;										
			}else if(operate_str.equalsIgnoreCase("StatusAssistantEqualto"))
			{				
				checkIsEmtry();			
				
				if(value.equalsIgnoreCase("True"))
                {
                    value= "1";
                    value_desc = ResManager.loadKDString("是", "FilterRow_6", BOS_ENTITY_CORE, new Object[0]);
                }else if(value.equalsIgnoreCase("false"))
                {
                    value = "0";
                    value_desc = ResManager.loadKDString("否", "FilterRow_7", BOS_ENTITY_CORE, new Object[0]);
                }
					
				
				isInt(value,true);
				strtmp=value.trim();
			}			
			// For LIKE operators this wildcard form is what getJavaTypeFilterResult binds and puts
			// into the QFilter.
			result[0]=strtmp;
		}else {
			//值为空或不检查输入时，直接返回原值
			result[0]=value;
		}
		// getJavaTypeFilterResult does not read this slot; it takes its description from
		// getValueDesc.
		result[1]=value_desc;
		return result;			
	}

	

	/**
	 * Builds the QFilter value from the texts with the Java type that matches the JDBC type code.
	 * Bad numeric text throws NumberFormatException.
	 */
	private QFilter getQFilterBySqlTypes(String sFilter,String operater,int fieldType,List<String> values){
		QFilter qFilter=null;
		// notInOperate is true exactly when the operator is neither IN nor NOT IN (any case) and
		// the list is non-empty. It then compares with the first value only; otherwise the whole
		// list, possibly empty, is passed.
		boolean notInOperate = ("IN".equalsIgnoreCase(operater) || "Not IN".equalsIgnoreCase(operater)) || values.isEmpty() ? false : true;
		if(fieldType==Types.SMALLINT){
			if(notInOperate){
				qFilter = new QFilter(sFilter, operater, Short.parseShort(values.get(0)));
			}
			else{
				List<Short> shorts = new ArrayList<>(10);
				for (String value : values) {
					shorts.add(Short.parseShort(value));
				}
				qFilter = new QFilter(sFilter, operater, shorts);
			}
		}else if(fieldType==Types.TINYINT){
			if(notInOperate){
				qFilter = new QFilter(sFilter, operater, Byte.parseByte(values.get(0)));
			}
			else{
				List<Byte> bytes = new ArrayList<>(10);
				for (String b : values) {
					bytes.add(Byte.parseByte(b));
				}
				qFilter = new QFilter(sFilter, operater, bytes);
			}
		}else if(fieldType==Types.INTEGER){
			if(notInOperate){
				qFilter = new QFilter(sFilter, operater, Integer.parseInt(values.get(0)));
			}
			else{
				List<Integer> integers = new ArrayList<>(10);
				for (String i : values) {
					integers.add(Integer.parseInt(i));
				}
				qFilter = new QFilter(sFilter, operater, integers);
			}
		}else if(fieldType==Types.BIGINT){
			if(notInOperate){
				qFilter = new QFilter(sFilter, operater, Long.parseLong(values.get(0)));
			}
			else{
				List<Long> longs = new ArrayList<>(10);
				for (String l : values) {
					longs.add(Long.parseLong(l));
				}
				qFilter = new QFilter(sFilter, operater, longs);
			}
		}else if(fieldType==Types.REAL){
			if(notInOperate){
				qFilter = new QFilter(sFilter, operater, Float.parseFloat(values.get(0)));
			}
			else{
				List<Float> floats = new ArrayList<>(10);
				for (String f : values) {
					floats.add(Float.parseFloat(f));
				}
				qFilter = new QFilter(sFilter, operater, floats);
			}
		}else if(fieldType==Types.FLOAT || fieldType==Types.DOUBLE){
			if(notInOperate){
				qFilter = new QFilter(sFilter, operater, Double.parseDouble(values.get(0)));
			}
			else{
				List<Double> doubles = new ArrayList<>(10);
				for (String d : values) {
					doubles.add(Double.parseDouble(d));
				}
				qFilter = new QFilter(sFilter, operater, doubles);
			}
		}else if(fieldType==Types.DECIMAL || fieldType==Types.NUMERIC){
			 if(notInOperate){
				 qFilter = new QFilter(sFilter, operater, toDecimal(Double.parseDouble(values.get(0)), values.get(0)));
			 }
			 else{
				 List<BigDecimal> bigDecimals = new ArrayList<>(10);
				 for (String b : values) {
					 bigDecimals.add(toDecimal(Double.parseDouble(b), b));
				 }
				 qFilter = new QFilter(sFilter, operater, bigDecimals);
			 }
		}else if(fieldType==Types.BIT){
			if(notInOperate){
				qFilter = new QFilter(sFilter, operater, Boolean.parseBoolean(values.get(0)));
			}
			else{
				List<Boolean> booleans = new ArrayList<>(10);
				for (String b : values) {
					booleans.add(Boolean.parseBoolean(b));
				}
				qFilter = new QFilter(sFilter, operater, booleans);
			}
		}else{
			if(notInOperate){
				qFilter = new QFilter(sFilter, operater, values.get(0));
			}
			else{
				qFilter = new QFilter(sFilter, operater, values);
			}
		}

		
		return qFilter;
	}	
	
	/**
	 * Returns null when input checking is off; callers must handle a null QFilter. Parsing goes
	 * through JavaTypeParseChecker with the same type mapping as addSqlParameter.
	 */
	private QFilter getQFilterBySqlTypes(String sFilter, String operater, int fieldType, String value) {
		QFilter qFilter = null;
		// 不检测输入时不构建筛选
		if (!isCheckInput()) {
			return qFilter;
		}
		if (fieldType == Types.SMALLINT) {
			qFilter = new QFilter(sFilter, operater, JavaTypeParseChecker.parseShort(value));
		} else if (fieldType == Types.TINYINT) {
			qFilter = new QFilter(sFilter, operater, JavaTypeParseChecker.parseByte(value));
		} else if (fieldType == Types.INTEGER) {
			qFilter = new QFilter(sFilter, operater, JavaTypeParseChecker.parseInt(value));
		} else if (fieldType == Types.BIGINT) {
			qFilter = new QFilter(sFilter, operater, JavaTypeParseChecker.parseLong(value));
		} else if (fieldType == Types.REAL) {
			qFilter = new QFilter(sFilter, operater, JavaTypeParseChecker.parseFloat(value));
		} else if (fieldType == Types.FLOAT || fieldType == Types.DOUBLE) {
			qFilter = new QFilter(sFilter, operater, JavaTypeParseChecker.parseDouble(value));
		} else if (fieldType == Types.DECIMAL || fieldType == Types.NUMERIC) {
			qFilter = new QFilter(sFilter, operater, toDecimal(JavaTypeParseChecker.parseDouble(value), value));
		} else if (fieldType == Types.BIT) {
			qFilter = new QFilter(sFilter, operater, JavaTypeParseChecker.parseBoolean(value));
		} else {
			qFilter = new QFilter(sFilter, operater, value);
		}
		return qFilter;
	}	
	/**
	 * 长整型、整型、短整型、字节型 日期时间 日期 时间 逻辑型
	 */
	private FilterResult getJavaTypeFilterResult(){
		// Both the expression and the QFilter are built from the same checked value, so the SQL
		// form and the ORM form describe the same condition.
		QFilter qFilter=null;
		String[] strSql=new String[] {"",""};
		String fieldName=this.getFilterField().getFieldName();
		String fieldCaption=this.getFilterField().getCaption().toString();
		String sFilter=fieldName;
		String strFilterDesc=fieldCaption;
		// Runs the per-operator validation first, so a bad value throws before any parameter is
		// added.
		String[] values=checkInputValue();
		String value=values[0];
		String value_desc=getValueDesc();
		
		// Blank input yields empty strings and a null QFilter, which getFilterResult still marks
		// as not empty.
		if(StringUtils.isBlank(value)) {
			return new FilterResult(strSql, (QFilter) null);
		}
		
		// StatusAssistantEqualto on a number field: "1" binds one parameter with "=", while "0"
		// tests for null with no parameter.
		if(isNumberField(this.getFilterField().getFieldType()) && this.getCompareType().getOperate().equals("StatusAssistantEqualto") )
		{			
			qFilter = null;
			
			if("1".equals(value))
			{
				qFilter = getQFilterBySqlTypes(getORMFieldName(), "=", this.getFilterField().getFieldType(), value);
				addSqlParameter(fieldName, this.getFilterField().getFieldType(), value);
                sFilter = String.format(FORMAT, fieldName, "=");
				strFilterDesc=String.format(FORMAT1, fieldCaption,"=","True");
			}else if("0".equals(value))
			{
				qFilter = QFilter.isNull(getORMFieldName());
				sFilter = String.format("%s %s", fieldName, " is null ");
				strFilterDesc=String.format(FORMAT1, fieldCaption,"=","False");
			}
		}			
		else if(this.getFilterField().getFieldType()==Types.DATE || this.getFilterField().getFieldType()==Types.TIMESTAMP || this.getFilterField().getFieldType()==Types.TIME){
			// 判断是否是长日期转短日期
			boolean isLongDateToShotDate = this.fieldField.getSrcFieldProp () instanceof DateTimeProp && ((DateTimeProp) this.fieldField.getSrcFieldProp()).getRegionType()== 1;
			// 默认时间按用户时区去转
			TransType transType=TransType.USERTIMEZONE;	
			// 时间是否要按其他时区
			if(this.fieldField.getSrcFieldProp () instanceof DateTimeProp)
			{
				// The prop's time-zone transfer type replaces the user-zone default; only
				// USERTIMEZONE makes parseDateTime read the value in the user's zone.
				transType = TransType.get(((DateTimeProp) this.fieldField.getSrcFieldProp()).getTimeZoneTransType());
			}
			FilterResult filterResult ;
			// Time and timestamp fields step by one second unless the prop converts to short
			// dates, which steps by whole days.
			if (this.getFilterField().getFieldType()==Types.TIME || this.getFilterField().getFieldType()==Types.TIMESTAMP){
				// 日期+时间 去校验传过来的值是否符合时间格式 然后构造筛选
				filterResult = getDateTimeFilterString (getORMFieldName(),fieldName, isLongDateToShotDate? Calendar.DAY_OF_MONTH : Calendar.SECOND, isLongDateToShotDate? Types.DATE: Types.TIME, isLongDateToShotDate,transType);
			}
			else{
				// Date fields always step by whole days and parse with parseDate.
				filterResult =  getDateTimeFilterString (getORMFieldName(),fieldName, Calendar.DAY_OF_MONTH	, Types.DATE,isLongDateToShotDate,transType);
			}
			// The description shows the compare type's name and getValueDesc rather than the
			// parsed date.
			sFilter = filterResult.getFilterGroup()[0];
			strFilterDesc = String.format(FORMAT1, fieldCaption, this.getCompareType().getName(), this.getValueDesc());
			qFilter = filterResult.getQFilter();
		}			
		else
		{
			// The QFilter takes the whole list, and each value becomes its own parameter: three
			// values give "f IN (?,?,?)".
			if("IN".equalsIgnoreCase(this.getCompareType().getOperate()) || NOT_IN.equalsIgnoreCase(this.getCompareType().getOperate())){
				qFilter = getQFilterBySqlTypes(getORMFieldName(), this.getCompareType().getOperate(), this.getFilterField().getFieldType(), this.getValue());
				String placeholders = addSqlParameters(fieldName, this.getFilterField().getFieldType(), this.getValue());
				sFilter = String.format(FORMAT1,fieldName,this.getCompareType().getOperate(),"(" + placeholders + ")");
			}else if(BETWEEN.equalsIgnoreCase(this.getCompareType().getOperate())){
				// Both ends are trimmed and inclusive, unlike the half-open date ranges; the lower
				// value is bound first to match "BETWEEN ? AND ?".
				String value1 = this.getValue().get(0).trim();
				String value2 = this.getValue().get(1).trim();
				int fieldType = this.getFilterField().getFieldType();
				QFilter qFilter1 = getQFilterBySqlTypes(getORMFieldName(), ">=", fieldType, value1);
				QFilter qFilter2 = getQFilterBySqlTypes(getORMFieldName(), "<=", fieldType, value2);
				// qFilter1 is null only when input checking is off, and then qFilter2 is null too,
				// so the row has no QFilter.
				qFilter = qFilter1 == null ? null : qFilter1.and(qFilter2);
				addSqlParameter(fieldName, fieldType, value1);
				addSqlParameter(fieldName, fieldType, value2);
				sFilter = String.format("%s BETWEEN ? AND ?", fieldName);
			}else{
				// Any other operator binds the checked value, so LIKE wildcards added by
				// checkInputValue reach both the parameter and the QFilter.
				qFilter = getQFilterBySqlTypes(getORMFieldName(), this.getCompareType().getOperate(), this.getFilterField().getFieldType(), value);
				addSqlParameter(fieldName, this.getFilterField().getFieldType(), value);
				sFilter = String.format(FORMAT, fieldName,this.getCompareType().getOperate());
			}
			strFilterDesc=String.format(FORMAT1, fieldCaption,this.getCompareType().getName(),value_desc);
			// A value of two single quotes means "empty". "=" also matches nulls, and "<>" also
			// requires ISNULL(field,' ') to differ from a blank, while the '' parameter is still
			// bound.
			if("''".equals(value)) {
				if("=".equals(this.getCompareType().getOperate())) {
					sFilter = String.format("(%s OR %s IS NULL)", sFilter,this.getFilterField().getFieldName());
					strFilterDesc=String.format(ResManager.loadKDString("%s为空值","FilterRow_8", BOS_ENTITY_CORE, new Object[0]),
							this.getFilterField().getCaption());	
				}else if("<>".equals(this.getCompareType().getOperate())) {
					sFilter = String.format("( ISNULL(%s,' ')<>' ' AND %s)",this.getFilterField().getFieldName(), sFilter);
					strFilterDesc=String.format(ResManager.loadKDString("%s不为空值","FilterRow_9", BOS_ENTITY_CORE, new Object[0]),
							this.getFilterField().getCaption());
				}
			}
			
		}
		if(qFilter != null)
		{
			// Negative operators also match rows where the field is null, and this applies to
			// every branch above, dates included.
			if(("NOT IN".equalsIgnoreCase(this.getCompareType().getOperate()) || "<>".equalsIgnoreCase(this.getCompareType().getOperate()) || "NOT LIKE".equalsIgnoreCase(this.getCompareType().getOperate()))) {
				qFilter = qFilter.or(QFilter.isNull(getORMFieldName()));
			}
		}		
		// The list holds this row's single QFilter, which may be null.
		List<QFilter> qFilters = new ArrayList<>();
		qFilters.add(qFilter);
		return new FilterResult(new String[] { sFilter, strFilterDesc }, qFilter, qFilters);
	}
	

	/**
	 * 下拉列表、多选控件及字段比较的筛选
	 */
	private FilterResult getComboxFilterResult(){
		// The built text always contains at least "('')", so it is never empty.
		String value=String.format("('%s')", String.join("','", this.getValue()));
		if(StringUtils.isEmpty(value)) {
			throw (new KDBizException(BosErrorCode.filterSqlBuilder,
					String.format(ResManager.loadKDString("%s比较值不能为空", "FilterRow_10", BOS_ENTITY_CORE, new Object[0]),
							fieldField.getCaption())));
		}
		QFilter qFilter = null;
		
		int fieldType=this.getFilterField().getFieldType();
		String fieldName=this.getFilterField().getFieldName();
		String fieldCaption=this.getFilterField().getCaption().toString();
		
		if(isNumberField(fieldType) && StringUtils.isEmpty(value))
		{
			throw (new KDBizException(BosErrorCode.filterSqlBuilder,
					String.format(ResManager.loadKDString("%s比较值不能为空", "FilterRow_10", BOS_ENTITY_CORE, new Object[0]),
							fieldField.getCaption())));
		}
		String compareFieldName = null;
		String placeholders = null;
		// A field comparison compares with another field named by the first value, so no parameter
		// is added.
		if(this.getCompareType().isFieldCompare()) 
		{
			String fieldKey=this.getValue().get(0);
			FilterField filterField=null;
			// A configured map of comparable fields is searched by exact key; only an empty map
			// lets the key be resolved against dataType.
			if(!filterObject.getCompareFilterFields().isEmpty()) {
				for(String compareFieldKey: filterObject.getCompareFilterFields().keySet()) {
					if(compareFieldKey.equals(fieldKey)) {
						filterField=filterObject.getCompareFilterFields().get(compareFieldKey);
						break;
					}
				}
			}else {
				filterField=FilterField.create(dataType,fieldKey);
			}
			if(filterField==null)
			{				
				throw (new KDBizException(BosErrorCode.filterSqlBuilder,
						String.format(ResManager.loadKDString("%s比较字段不存在", "FilterRow_11", BOS_ENTITY_CORE, new Object[0]),
								fieldKey)));
			}
			String fullFieldKey = filterField.getFullFieldName();
			// Builds an ORM expression text such as "a > b" from both fields' ORM names.
			String exp_compare = String.format("%s %s %s", this.getORMFieldName(),this.getCompareType().getOperate() ,fullFieldKey);
			qFilter = QFilter.of(exp_compare);
			compareFieldName = filterField.getFieldName();
		}
		else
		{
			// Every selected value must appear between commas: values 3 and 5 give op "%,3,%" AND
			// op "%,5,%".
			if(getFilterField().getFieldProp() instanceof MulComboProp) { //多选控件
				for(String valueStr : valueList) {
					QFilter thisQFilter = new QFilter(getORMFieldName(),this.getCompareType().getOperate(), "%," + valueStr + ",%");
					qFilter = qFilter == null ? thisQFilter:qFilter.and(thisQFilter);
				}
			}else{
				qFilter = getQFilterBySqlTypes(getORMFieldName(), this.getCompareType().getOperate(), fieldType, this.getValue());
			}
			// One parameter per value in every non-field-compare case, even for the forms below
			// that carry a single ?, so those forms expect exactly one value.
			placeholders = addSqlParameters(fieldName, fieldType, getValue());
		}
		
		String strFilterDesc=String.format(FORMAT1, fieldCaption,  this.getCompareType().getName(), getValueDesc());
		String sFilter ;
		// Status operators are written as plain equal or not-equal with one placeholder.
		if(this.getCompareType().getOperate().equals("StatusEqualto"))
		{
			sFilter = (fieldName + " = ? " );
		}else if(this.getCompareType().getOperate().equals("StatusUnequalto")){
			sFilter = (fieldName + " <> ? " );
		}else if(this.getCompareType().isFieldCompare()){
			// The expression names the other field directly, without a placeholder.
			sFilter = String.format(FORMAT1, fieldName, this.getCompareType().getOperate(), compareFieldName);
		}else if("IN".equalsIgnoreCase(this.getCompareType().getOperate()) || NOT_IN.equalsIgnoreCase(this.getCompareType().getOperate())){
			sFilter = String.format(FORMAT1, fieldName, this.getCompareType().getOperate(), "(" + placeholders + ")");
		}else
		{
			sFilter = String.format(FORMAT, fieldName,this.getCompareType().getOperate());
		}			
		String[] filterGroup = new String[2];
		filterGroup[0] = sFilter;
		filterGroup[1] = strFilterDesc;
		
		List<QFilter> qFilters = new ArrayList<>();
		qFilters.add(qFilter);
		return new FilterResult(filterGroup,qFilter,qFilters);
	}

	/**
	 * Builds the value part of the description: a compare field's caption, combo item captions, or
	 * the raw values.
	 */
	private String getValueDesc(){
		String itemCaption;
		if(this.getCompareType().isFieldCompare()) 
		{
			String valueDesc = null;
			// Looks in the comparable fields, or in all filter fields when none are configured; an
			// unknown key gives a null description.
			Map<String, FilterField> compareFiledList = filterObject.getCompareFilterFields().size() == 0 ? filterObject.getAllFilterFields() : filterObject
					.getCompareFilterFields();
			if (compareFiledList.containsKey(this.getValue().get(0))) {
				valueDesc = compareFiledList.get(this.getValue().get(0)).getCaption().getDefaultItem();
			}
			itemCaption = valueDesc;
		}else
		{
			// The last property on the dotted path is the one whose type decides the format;
			// findPropertys throws if the path does not resolve.
			List<DynamicProperty> props = findPropertys(this.dataType,this.getFilterField().getFieldName());
			DynamicProperty fieldProp = props.get(props.size()-1);
			if(fieldProp instanceof ComboProp)
			{
				StringBuilder sb = new StringBuilder();
				getValue().forEach(item -> {
					sb.append(((ComboProp)fieldProp).getItemByName(item)).append(';');
				});
				// Needs at least one value, since the trailing ';' is cut with substring(0, length
				// - 1).
				itemCaption =  sb.toString().substring(0, sb.length() - 1);
			} 
			else if("IN".equalsIgnoreCase(this.getCompareType().getOperate()) || "NOT IN".equalsIgnoreCase(this.getCompareType().getOperate()))
            {
                StringBuilder sb = new StringBuilder();
                getValue().forEach(item -> {
                    sb.append(item).append(';');
                });
                itemCaption =  sb.toString().substring(0, sb.length() - 1);
            }
			
			else if("BETWEEN".equalsIgnoreCase(this.getCompareType().getOperate()))
			{
				StringBuilder sb = new StringBuilder();
				getValue().forEach(item -> {
					sb.append(item).append(' ');
				});
				itemCaption =  sb.toString().substring(0, sb.length() - 1);
			}else
			{
				itemCaption = this.getValue().get(0);
				if (fieldProp instanceof BooleanProp) {
					// Boolean props show "1" as 是 and any other value as 否, as literal texts
					// rather than resource strings.
					itemCaption = "1".equals(itemCaption) ? "是" : "否";
				}
			}
		}
		return itemCaption;
	}

    /**
     * Resolves a dotted key path against the entity type, descending through entries and base
     * data, and returns the properties found in path order.
     */
    private List<DynamicProperty> findPropertys(MainEntityType mainType, String var) {
        List<DynamicProperty> props = new ArrayList<>();
        String[] keys = var.split("\\.");
        EntityType parentType = mainType;
        int i = 0;
        StringBuilder strDebug = new StringBuilder();
        for (; i < keys.length; i++) {
            DynamicProperty prop = (DynamicProperty) parentType.findProperty(keys[i]);
            if (prop == null) {
                // A key "id" that is not a declared property falls back to the type's primary key.
                if ("id".equalsIgnoreCase(keys[i])) {
                    prop = (DynamicProperty) parentType.getPrimaryKey();
                }
            }
            if (prop != null) {
                props.add(prop);
                strDebug.append("prop add:").append(keys[i]).append('-').append(prop.getName()).append(",");
                // Entries and base data change the type the next key is looked up in.
                if (prop instanceof EntryProp) {
                    EntryProp entry = (EntryProp) prop;
                    parentType = (EntityType) entry.getItemType();
                } else if (prop instanceof BasedataProp) {
                    BasedataProp basedataType = (BasedataProp) prop;
                    parentType = (EntityType) basedataType.getComplexType();
                } else {
                    // Any other property ends the walk. Path "k1.k2" where k1 is a simple property
                    // adds one property for two keys, so the check below fails.
                    break;
                }
            } else {
                strDebug.append("prop isnull:").append(keys[i]).append(',');
                break;
            }
        }
        // A path that did not fully resolve is an error. Debug text is gathered first from
        // properties whose names match any key, ignoring case.
        if (props.size() < keys.length) {
            // 收集调试信息后抛出异常
            for (IDataEntityProperty idateProp : parentType.getProperties()) {
                for (int j = 0; j < keys.length; j++) {
                    if (idateProp.getName().equalsIgnoreCase(keys[j])) {
                        strDebug.append(String.format("keys[%s]=%s:prop=%s,", j, keys[j], idateProp.getName()));
                    }
                }
            }
            try {
                // Reads EntityType's private propindexs map by reflection only to add it to the
                // message.
                Class<?> entitytypeclass = Class.forName("kd.bos.entity.EntityType");
                Field propindexs = entitytypeclass.getDeclaredField("propindexs");
                propindexs.setAccessible(true);
                Map<String, Object> props1 = (Map<String, Object>) propindexs.get(parentType);
                strDebug.append("propindexs:").append(props1);
            } catch (IllegalAccessException | IllegalArgumentException | ClassNotFoundException | NoSuchFieldException
                    | SecurityException e) {
                String msg = e.getMessage();
                if (msg == null) {
                    msg = ExceptionUtils.getExceptionStackTraceMessage(e);
                }
                // If the reflective read fails, this KDException is thrown instead of the
                // not-found error.
                throw new KDException(e, BosErrorCode.cannotLoadBeanClass, new Object[] { msg });
            }
            throw new KDBizException(BosErrorCode.variableNameNotFound, String.format(
                    ResManager.loadKDString("变量%s解析失败，在单据上找不到", "FilterRow_12", BOS_ENTITY_CORE, new Object[0]), var)
                    + ", parentType.name =" + parentType.getName() + ", " + strDebug.toString());

        }
        return props;
    }
    
	/**
	 * Works out the integer passed to the variable analysis: the typed N for TODAYBEFORE or
	 * TODAYAFTER, otherwise 0.
	 */
	private FilterResult getConstFilterResult(IUserService userService){
		String value="";
		if(!this.getValue().isEmpty()) {
			value=this.getValue().get(0);
		}
		//非变量值，但可能存在常量值，如N天前、N天后
		String compareValue = compareType.getValue().toUpperCase();
        // Case matters neither in the compare value nor in the operator test; isNumeric is asked
        // not to throw.
        if (compareType.isNeedInput() && StringUtils.isNotBlank(value)
                && ("TODAYBEFORE".equalsIgnoreCase(compareValue)
                        || "TODAYAFTER".equalsIgnoreCase(compareValue))
                && isNumeric(value, false)) {
			//可转为int的情况
			int val=Integer.parseInt(this.getValue().get(0));
			
			return getConstFilterResult(userService, val);
		}else {			
			return getConstFilterResult(userService, 0);
		}		
	}
	
	/**
	 * Requires a class name on the compare type; rows without one, such as TODAYBEFORE or
	 * TODAYAFTER alone, throw here.
	 */
	private FilterResult getConstFilterResult(IUserService userService,int constantEnum){
		//变量值
		if(StringUtils.isNotBlank(compareType.getClassName())){
			// The context sees both the shared FilterObject and this row, and is asked for
			// parameters and given the constant.
			ConditionVariableContext ctx = new ConditionVariableContext(filterObject,this);
			ctx.setUserService(userService);
			ctx.setParam(true);
			ctx.setConstantValue(constantEnum);
			// 创建实现类
			IConditionVariableAnalysis analysis = ConditionVariableFactory.getSingleInstance().getOrRegisterVariableInstance(compareType.getClassName());
			// 获得过滤条件
			analysis.getVariableFilter(ctx);//构造出过滤，放在context中
			// The analysis has filled the context; its parameters are appended after those of
			// earlier rows so the ? marks in ctx.getFilter() line up.
			filterObject.getParam().addAll(ctx.getParam());
			
			List<QFilter> qFilters = new ArrayList<>();
			qFilters.add(ctx.getQFilter());

			return new FilterResult(new String[] { ctx.getFilter(),String.format(
                    ResManager.loadKDString("%s 为 %s", "FilterRow_14", BOS_ENTITY_CORE, new Object[0]), getFilterField().getCaption().toString(),
					getCompareType().getName()) }, ctx.getQFilter(), qFilters);
		}else {
			throw (new KDBizException(BosErrorCode.filterSqlBuilder,
					String.format(ResManager.loadKDString("无法解析变量的值:%s", "FilterRow_15", BOS_ENTITY_CORE, new Object[0]),
							this.compareType.getValue().toUpperCase())));
		}
	}

	/**
	 * True when the compare type needs no input, names a variable class, or is TODAYBEFORE or
	 * TODAYAFTER; only other rows read the typed values.
	 */
	private boolean isCompareConstValue(){
		//无需录入值
		if(!getCompareType().isNeedInput()) {
			return true;
		}
		//变量
		if(StringUtils.isNotBlank(getCompareType().getClassName())){
			return true;
		}else{
			//N天前、N天后
			String compareValue = getCompareType().getValue();
            if ("TODAYBEFORE".equalsIgnoreCase(compareValue) || "TODAYAFTER".equalsIgnoreCase(compareValue)) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * 行筛选返回值
	 * String sqlFilterString[0] 表达式
	 * String sqlFilterString[1] 描述
	 * QFilter 该行筛选条件返回一个QFilter对象
	 */
	public FilterResult getFilterResult(){
		// Default result: empty strings, a null QFilter, and left marked empty when no branch
		// below replaces it.
		FilterResult filterResult = new FilterResult(new String[]{"",""},(QFilter)null);
		// 不需要时，直接返回
		if (!isNeedParse) {
			return filterResult;
		}
		// Input-driven rows are dispatched by input control type: case 0 takes the typed path,
		// case 1 the combo path.
		if(!isCompareConstValue()){
			switch (this.getCompareType().getInputCtlType()) {
			case 0:
				{									
					filterResult=getJavaTypeFilterResult();
					filterResult.setEmpty(false);
				}
				break;
			case 1:
				{
					filterResult= getComboxFilterResult();
					filterResult.setEmpty(false);
				}
				break;
			// Any other input control type keeps the empty default.
			default:
				break;
			}
		}
		else{
			// A field comparison that reaches the constant path keeps the empty default.
			if(!getCompareType().isFieldCompare())
			{
				filterResult= getConstFilterResult(this.filterObject.getUserService());
				filterResult.setEmpty(false);
			}
			
		}		
		return filterResult;
	}
}
