/*
 * Works out default values for entity fields, either from a raw default value through getValue or
 * from a typed FieldDefValue definition through getValue2. Both entry points first record the
 * field being filled in fieldProp, because the context-variable and function branches read it
 * later. String defaults become context values (current date, date-time, user or organisation),
 * dates parsed from text or computed by a formula, or base-data primary keys looked up by number
 * with ORM queries. Formula and item-class defaults read sibling field values from the row held in
 * model and dataEntity through RowDataModel.
 */
package kd.bos.entity.datamodel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.formula.FormulaEngine;
import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.ExprParser;
import kd.bos.formula.excel.MapExecuteContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.InteTimeZone;
import kd.bos.service.KDDateFormatUtils;
import kd.bos.service.TransType;
import kd.bos.utils.DbTypeConverter;

/**
 * 缺省值计算
 */
public  class DefaultValueCalculator
{

    /**
     * Parse failures of the current-date variables are logged at info level, and any failure while
     * evaluating a formula is logged at error level.
     */
    private static final Log log = LogFactory.getLog(DefaultValueCalculator.class);
    /**
     * @see IDataModel
     */
    protected IDataModel model;
    /**
     * @see DynamicObject
     */
    protected DynamicObject dataEntity;
    /**
     * 当前计算缺省值的字段属性
     */
    protected IDataEntityProperty fieldProp;
    
    /**
     * Passed to applyDefaultValue when an item-class type field must be defaulted first; only the
     * three-argument constructor sets it, so otherwise it stays 0.
     */
    int rowIndex;
    
    /**
     * Leaves model and dataEntity null until getValue2 assigns them, while getItemClass and the
     * field-reference branch of getFormulaValue read both.
     */
    public DefaultValueCalculator()
    {
    }

    /**
     * <h3> 构造方法
     * @param model
     * @param dataEntity
     */
    public DefaultValueCalculator(IDataModel model, DynamicObject dataEntity, int rowIndex)
    {
        this.model = model;
        this.dataEntity = dataEntity;
        this.rowIndex = rowIndex;

    }
    /**
     * <h3> 获取缺省值
     * @param defVal
     * @return
     */
    public Object getValue(IDataEntityProperty property, Object defVal)
    {
    	// Stored before the switch because getVariableValue checks fieldProp for #CurrentDatetime#
    	// to choose between a formatted string and a Date.
    	fieldProp = property;
        Object ret = defVal;
        // A non-string default is returned unchanged, as is a string that matches no token and
        // belongs to a property that none of the branches below handles.
        if (defVal instanceof String)
        {
            String strDefVal = (String) defVal;
            // The four tokens are matched exactly and case-sensitively, and each one is resolved
            // by getVariableValue with the same text.
            switch (strDefVal)
            {
            // 字段值类型是单据上下文变量
            case "#CurrentDate#": // 当前日期
                ret = getVariableValue((String) defVal);
                break;
            case "#CurrentDatetime#": // 当前日期时间
                ret = getVariableValue((String) defVal);
                break;
            case "#CurrentUser#": // 当前用户
                ret = getVariableValue((String) defVal);
                break;
            case "#CurrentOrg#":   // 当前组织
                ret = getVariableValue((String) defVal);
                break;
            default:
                // 对于日期类型，则需要尝试String转换到Date类型
                if (property instanceof DateTimeProp)
                {
                    // 字段值类型是字符串，类型值则需要转换为Date类型
                    if (StringUtils.isNotBlank(defVal))
                    {
                        // A blank date text skips parsing and is returned as it was given. A
                        // DateProp is parsed with the date-only pattern and any other DateTimeProp
                        // with the date-and-time pattern, both in the system time zone.
                        try
                        {
                            if (property instanceof DateProp)
                            {
                                ret = InteTimeZone.getSysTimeZone().parse((String) defVal, new SimpleDateFormat(
                                        "yyyy-MM-dd"));
                            }
                            else
                            {
                                ret = InteTimeZone.getSysTimeZone().parse((String) defVal, new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss"));
                            }
                        }
                        catch (ParseException e)
                        {
                            // Text that does not fit the pattern is run as an expression with an
                            // empty context, so it cannot refer to fields; whatever execute
                            // returns becomes the default.
                            Expr expr = ExprParser.parse((String) defVal);
                            MapExecuteContext context = new MapExecuteContext();
                            // 执行表达式
                            ret = expr.execute(context);
                        }
                    }
                }
                else if (property instanceof AssistantProp)
                {
                    // Finds the assistant-data record whose number equals the default text and
                    // whose group is the property's assistant type, and returns its primary key or
                    // null.
                    ret = getAssistantData((AssistantProp) property, defVal);
                }
                else if (property instanceof ItemClassProp)
                {
                    // The target base entity is not fixed on the property; it is read from the
                    // sibling type field of the same row.
                    ret = getItemClass((ItemClassProp) property, defVal);
                }
                else if (property instanceof BasedataProp)
                {
                	// Returns the primary key of the base-data record with this number, or null
                	// when none matches.
                	String baseDataId = ((BasedataProp) property).getBaseEntityId();
                	ret = getBasedata(baseDataId,defVal);
                }
                break;
            }
        }

        return ret;
    }



	/**
     * <h3> 根据基础资料字段的缺省值定义，获取标识值或者上下文值或者计算结果值
     * @param model
     * @param dataEntity
     * @param property
     * @param defValue2
     * @return
     */
    public Object getValue2(IDataModel model, DynamicObject dataEntity, IDataEntityProperty property, FieldDefValue defValue2)
    {

        // Overwrites whatever the constructor set; rowIndex is left as it was.
        this.model = model;
        this.dataEntity = dataEntity;
        this.fieldProp = property;
        // 缺省值定义为空
        if(defValue2 == null)
            return null;
        Object value = null;
        // Any type other than the four handled returns null.
        switch (defValue2.getDefValueType())
        {
        case Const: // 常量
            value = defValue2.getConstValue();
            break;
        case Variable: // 上下文变量
            // An unknown variable name falls through getVariableValue's default branch and yields
            // null.
            value = getVariableValue(defValue2.getVarName());
            break;
        case Function: // 函数
            // Yields null when the function name or its parameter is blank, or when the name is
            // unknown.
            value = getFuncValue(defValue2.getFuncName(), defValue2.getFuncParameter());
            break;
        case Formula: // 表达式
            // Yields null for a blank formula, for a formula whose field references cannot be
            // resolved, and when evaluation throws.
            value = getFormulaValue(defValue2.getFormula());
            break;
        default:
            break;
        }

        return value;
    }

    /**
     * <h3> 解析上下文变量
     * @param varName
     * @return
     */
    protected Object getVariableValue(String varName)
    {
        Object value = null;
        switch (varName)
        {
        case "#CurrentDate#": // 当前日期
            try
            {
                SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // The user id is parsed as a long to look up the user's time zone, so a
                // non-numeric id throws NumberFormatException, which the ParseException handler
                // does not catch.
                InteTimeZone userTimeZone = InteTimeZone.getUserTimeZone(Long.parseLong(RequestContext.getOrCreate().getUserId()));
                InteTimeZone sysTimeZone = InteTimeZone.getSysTimeZone();
                // The user's wall-clock time is formatted and then reparsed as if it were system
                // time, so the calendar day is the user's day. Formatting to date-only and
                // reparsing below then sets the time to midnight of that day in the system zone.
                value = sysTimeZone.format(sysTimeZone.parse(userTimeZone.format(new Date(), datetimeFormat), datetimeFormat), dateFormat);
                value = sysTimeZone.parse(value.toString(), dateFormat);

                // 开启开关时，将日期的时间设置为正中午，避免夏令时偏移导致日期变化
                if (Boolean.getBoolean("mvc.dst.offset.enable"))
                {
                    // Boolean.getBoolean reads the JVM system property named on the line above;
                    // when it is true, the time becomes 12:00 of the same day in the system zone.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(sysTimeZone.getTimeZone());//设置系统时区
                    calendar.setTime((Date) value);
                    calendar.set(Calendar.HOUR_OF_DAY, 12);
                    value = calendar.getTime();
                }
            }
            catch (ParseException e)
            {
                // If the first parse fails, value stays null. If only the reparse fails, value
                // keeps the date string made by the step before it.
                log.info(e.getMessage());
            }
            break;
        case "#CurrentDatetime#": // 当前日期时间
            try
            {
                SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                InteTimeZone sysTimeZone = InteTimeZone.getSysTimeZone();
                // A DateTimeProp set for system-time-zone transfer gets a string from
                // KDDateFormatUtils instead of a Date, and the break leaves the switch at once.
                if (fieldProp instanceof DateTimeProp &&
                        TransType.SYSTIMEZONE.getValue() == ((DateTimeProp) fieldProp).getTimeZoneTransType()) {
                    DateFormat systemTimeZoneDateFormat = KDDateFormatUtils.getSystemTimeZoneDateFormat();
                    String dateTime = systemTimeZoneDateFormat.format(new Date());
                    value = dateTime;// 按系统时区格式化的日期时间字符串
                    break;
                }

                // Formatting to seconds and parsing back yields a Date in the system zone with the
                // milliseconds dropped.
                value = sysTimeZone.parse(sysTimeZone.format(new Date(), datetimeFormat), datetimeFormat);

            }
            catch (ParseException e)
            {
                log.info(e.getMessage());
            }
            break;
        case "#CurrentUser#": // 当前用户
            // Returned in whatever type RequestContext supplies, with no lookup or conversion.
            value = RequestContext.getOrCreate().getUserId();
            break;
        case "#CurrentOrg#":  // 当前组织
            value = RequestContext.getOrCreate().getOrgId();
            break;
        default:
            break;
        }

        return value;
    }

    /**
     * <h3> 通过函数名称、参数来获取缺省值
     * @param funcName 函数名称
     * @param funcParameter 函数参数
     * @return
     */
    protected Object getFuncValue(String funcName, String funcParameter)
    {
        Object value = null;
        // Both the name and the parameter must be non-blank, otherwise null is returned.
        if(StringUtils.isBlank(funcName) || StringUtils.isBlank(funcParameter))
            return value;

        switch (funcName)
        {
        case "getBasedata":
            // The parameter is a JSON text with id and number keys; the cast requires the current
            // field to be a BasedataProp.
            value = getBasedata2(((BasedataProp) fieldProp).getBaseEntityId(), funcParameter);
            break;
        case "getAssistant":
            // Here the parameter is the assistant-data number itself, not JSON.
            value = getAssistantData((AssistantProp)fieldProp, funcParameter);
            break;
        default:
            break;
        }
        return value;
    }

    /**
     * <h3> 解析表达式
     * @param formula
     * @return
     */
    protected Object getFormulaValue(String formula)
    {
        Object value = null;
        if(StringUtils.isBlank(formula))
            return value;
        try
        {
            Expr expr;
            MapExecuteContext context = new MapExecuteContext();
            // 判断表达式是否包含字段引用
            String[] vars = FormulaEngine.extractVariables(formula);
            if (vars != null && vars.length > 0)
            {
                // 获取单据数据模型
                if (model != null && dataEntity != null)
                {
                    // A row model named after the field's parent entity is pointed at dataEntity,
                    // and each referenced field's current value is placed into the context under
                    // the same name.
                    RowDataModel rowDataModel = new RowDataModel(fieldProp.getParent().getName(), model);
                    rowDataModel.setRowContext(dataEntity);
                    for (String var : vars)
                    {
                        context.putValue(var, rowDataModel.getValue(var));
                    }
                }
                else
                {
                    // Without a model and a row, field references cannot be resolved, so null is
                    // returned without running the formula.
                    return value;
                }
            }
            expr = ExprParser.parse(formula);
            // 执行表达式
            value = expr.execute(context);

        }
        catch (Throwable exp)
        {
            // Any Throwable, parse errors included, is caught, so a bad formula gives null instead
            // of an exception.
            if (log.isErrorEnabled())
            {
                log.error(exp);
            }
        }
        return value;
    }

    /**
     * 缺省值来源为根据资料编码获取基础资料标识
     * @param baseEntityKey 基础资料实体标识
     * @param basedata
     * @return
     */
    protected Object getBasedata(String baseEntityKey, Object basedata)
    {
        Object ret = null;
        if (StringUtils.isNotBlank(baseEntityKey) && StringUtils.isNotBlank(basedata))
        {
            // The key must name a base-data entity type, because the metadata is cast to
            // BasedataEntityType.
            BasedataEntityType entityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(baseEntityKey);
            ORM orm = ORM.create();
            
            QFilter filter = buildBasedataNumberFilter(entityType, basedata);
            
            // Only the primary-key column is selected, and only the first row read is used, so if
            // several records share the number one of them is returned.
            try (DataSet ds = orm.queryDataSet(entityType.getPrimaryKey().getName(), entityType.getName(),
                    entityType.getPrimaryKey().getName(), new QFilter[] { filter }))
            {
                if (ds.hasNext())
                {
                    Row data = ds.next();
                    ret = data.get(entityType.getPrimaryKey().getName());
                }
            }
        }
        return ret;
    }
    
    /**
     * 缺省值来源为根据主键值或编码获取基础资料标识，basedata为包含id和number的JSON字符串
     * @param baseEntityKey FieldProp的baseEntityKey
     * @param basedata
     * @return
     */
    protected Object getBasedata2(String baseEntityKey, Object basedata)
    {
        Object ret = null;
        Object id = null;
        Object number = null;
        // 分别根据id/number创建过滤条件
        Map<String, Object> basedataMap = SerializationUtils.fromJsonString((String) basedata, Map.class);
        id = basedataMap.get("id");
        number = basedataMap.get("number");
        if (StringUtils.isNotBlank(baseEntityKey) && StringUtils.isNotBlank(basedata))
        {
            BasedataEntityType entityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(baseEntityKey);

            int dbType = entityType.getPrimaryKey().getDbType();
            // 主键转换为java类型数据
            id = DbTypeConverter.safeConvert(dbType,id);
            ORM orm = ORM.create();
            // 构建基础标识id过滤条件
            QFilter pkIdFilter = new QFilter(entityType.getPrimaryKey().getName(), "=", id);
            //构建编码过滤条件
            QFilter numberFilter = buildBasedataNumberFilter(entityType, number);
            //id与number过滤or
            pkIdFilter.or(numberFilter);
            
            try (DataSet ds = orm.queryDataSet(entityType.getPrimaryKey().getName(), entityType.getName(),
                    entityType.getPrimaryKey().getName(), new QFilter[] { pkIdFilter }))
            {
                if (ds.hasNext())
                {
                    Row data = ds.next();
                    ret = data.get(entityType.getPrimaryKey().getName());
                }
            }
        }
        return ret;
    }
    
    /**
     * The value of the sibling type field names the base entity in which defVal is looked up as a
     * number.
     */
    protected Object getItemClass(ItemClassProp itemClassProp, Object defVal)
    {
        String typePropName = itemClassProp.getTypePropName();
        ItemClassTypeProp typeprop = (ItemClassTypeProp) itemClassProp.getParent().getProperties().get(typePropName);
        //根据属性获取
        RowDataModel rowDataModel = new RowDataModel(itemClassProp.getParent().getName(), model);
        rowDataModel.setRowContext(dataEntity);
        Object type = rowDataModel.getValue(typePropName);
        String baseEntityId = null;
        if (StringUtils.isBlank(type))
        {// 如果分类字段为空赋值分类字段默认值
            if (typeprop != null)
            {
                // When the type field is still blank, its own default is applied first and then
                // read back. If the type property is not found, baseEntityId stays null and
                // getBasedata returns null.
                typeprop.applyDefaultValue(model, dataEntity, rowIndex);
                baseEntityId = (String)rowDataModel.getValue(typePropName); 
            }
        } 
        else
        {
            baseEntityId = (String)type;
        }
        return getBasedata(baseEntityId, defVal);
    }
    
    /**
     * 构建基础资料编码过滤条件
     * 
     * @param bdType
     * @param number
     * @return
     * 
     */
    private QFilter buildBasedataNumberFilter(BasedataEntityType bdType, Object number)
    {
        QFilter filter = null;
        
        // For a master-id type of 2, the number is reached through the master reference property,
        // giving a filter path such as masterProp.numberProp; otherwise the entity's own number
        // property is used.
        if (bdType.getMasteridType() == 2)
        {
            // 取编码引用字段名称
            BasedataProp masterProp =  (BasedataProp) bdType.findProperty(bdType.getMasteridPropName());
            
            filter = new  QFilter(bdType.getMasteridPropName() + "." + masterProp.getNumberProp(),"=",number);
        }
        else
        {
            filter = new  QFilter(bdType.getNumberProperty(),"=",number);
        }
        
        return filter;
    }
    
    /**
     * @param assistantProp
     * @param number 
     * @return
     */
    private Object getAssistantData(AssistantProp assistantProp, Object number){
        Object ret = null;
        String baseEntityKey = assistantProp.getBaseEntityId();
        if (StringUtils.isNotBlank(baseEntityKey) && StringUtils.isNotBlank(number))
        {
            BasedataEntityType entityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(baseEntityKey);
            ORM orm = ORM.create();
            // The query gets both a filter on the number and a filter requiring the group to equal
            // the property's assistant type id.
            try (DataSet ds = orm.queryDataSet(entityType.getPrimaryKey().getName(), entityType.getName(),
                    entityType.getPrimaryKey().getName(), new QFilter[] { new QFilter(entityType.getNumberProperty(), "=", number),new QFilter("group", "=", assistantProp.getAsstTypeId()) }))
            {
                if (ds.hasNext())
                {
                    Row data = ds.next();
                    ret = data.get(entityType.getPrimaryKey().getName());

                }
            }
        }
        return ret;
    }
}
