/*
 * Serves web API calls on a business object. execute reads formId and operationId from the service
 * context and runs access checks in a fixed order: third-party app permission, HTTP method, app
 * enablement, forbidden API, then user permission. Only when all pass does invokeApiOperation
 * dispatch on the operation name to save, load, batch, entry-row, query or generic operation
 * calls. Every business call goes through doOperation or doQueryService into invokeBOSService,
 * which builds an app-scoped route and dispatches it. The fields formId, op and pagesize are
 * written during a request and read by later helpers, so execute must run first.
 */
package kd.bos.web.api;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.kcf.ServiceContext;
import kd.bos.kcf.ServiceType;
import kd.bos.kcf.message.HttpMethod;
import kd.bos.kcf.message.KRequest;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.query.QueryResult;
import kd.bos.orm.query.NoSuchPropertyException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.web.util.DateUtil;

/**
 * Keeps per-request state in formId, op and pagesize, which execute and the query helpers write
 * and read. The app id is kept through the inherited setAppId and getAppId.
 */
public class ApiServiceType extends ServiceType {
	
    private Log log = LogFactory.getLog(ApiServiceType.class);
	
    /**
     * Query-string parameter names read by query, queryByParams and detailQuery.
     */
    final static String SELECT = "select";
    final static String FROM = "from";
    final static String TO = "to";
    private final static String PAGE_SIZE = "page_size";
    private final static String PAGE_NO = "page_no";
    final static String FILTER = "filter";
    final static String ORDERBY = "orderby";
    final static String FORMAT = "fmt";
    
    final static String REQ_PARA_NUMBERS = "numbers"; // 多个单据编码
    final static String REQ_PARA_IDS = "ids"; // 多个单据内码
    final static String REQ_PARA_NUMBER = "number"; // 单个单据编码
    final static String REQ_PARA_ID = "id"; // 单个单据内码
    final static String REQ_PARA_ORG = "org";// 主组织编码
    /**
     * Optional parameter naming the runtime app. When present it is checked with
     * checkAppByAppNumber and becomes the first part of every service route built in
     * invokeBOSService.
     */
    final static String REQ_PARA_APPID="app";
    
    /**
     * Service name for all access checks run through DispatchServiceHelper in execute.
     */
    private final static String API_SERVICE = "ApiService";
    /**
     * Resource project passed to ResManager.loadKDString for every localized message here.
     */
    private static final String BOS_WEBACTIONS = "bos-webactions";
	/**
	 * GET parameter holding a JSON object, which buildBatchOpParameter parses into a Map and
	 * forwards under the same key.
	 */
	private static final String OPTION_VARIABLES = "optionvariables";
	/**
	 * The %s is filled with the raw rejected parameter text, not with the parameter name.
	 */
	private static final String ERROR_INPUT_PARA = "输入参数 %s 异常·";
	
	/**
	 * Cache key under which queryResultFiled stores the query configuration of one API service id.
	 */
	private final static String QUEYR_KSQL = "query_ksql";
    /**
     * Set at the start of execute. It is also the form used to route every service call, whatever
     * formId argument a helper receives.
     */
    private String formId;
    /**
     * Set only after every access check passes. queryResultFiled reads it to find the API service
     * id.
     */
    private String op;

    public String getFormId() {
        return formId;
    }

    public String getOperation() {
        return op;
    }

    /**
     * Each later check runs only while failMessage is still empty, so the response carries the
     * message of the first failed check. The permission and HTTP-method checks, and a KDException
     * from the user check, answer and return immediately.
     */
    public void execute(ServiceContext ctx) {
        RequestContext rc = RequestContext.get();
        String api3rdAppId = rc.getApi3rdAppId();
        formId = (String) ctx.getEnvVar("formId");
        String operation = (String) ctx.getEnvVar("operationId");
        String apiserviceId = OpenApiUtils.getApiserviceIdforOp(formId, operation);
        // Permission is looked up per pair of calling third-party app and API service id, both
        // taken from the current request.
        boolean canUseed = OpenApiLocalCache.open3rdappsApiCanUsed(api3rdAppId, apiserviceId);
        
        if (!canUseed) {
            ctx.getResponse().fail(ResManager.loadKDString("该第三方没有此接口访问权限", "ApiServiceType_6", BOS_WEBACTIONS, new Object[0]));
            return;
        }
    
        String appId = (String)ctx.getRequest().getParameter(REQ_PARA_APPID);  
        // Stored before any business call so that invokeBOSService routes to this app. When it is
        // empty, invokeBOSService derives the app from formId instead.
        setAppId(appId);
        // A true result means the HTTP method configured for this operation differs from the
        // request's, so the call is rejected.
        if (OpenApiUtils.checkHMApiforOp(formId, operation, ctx.getRequest().getMethod().toString())) {
        	ctx.getResponse().fail(ResManager.loadKDString("接口调用“请求方式”与设置的不匹配。", "ApiServiceType_5", BOS_WEBACTIONS, new Object[0]));
        	return;
        }
        
        String failMessage = "";
        Boolean checkAppIsTrue=true;
        // An explicit app is checked by its number; otherwise the app that owns formId is checked.
        if (StringUtils.isNotBlank(appId)) {
            
            checkAppIsTrue=(Boolean) DispatchServiceHelper.invokeBOSService(API_SERVICE,"checkAppByAppNumber",appId);
            if(!checkAppIsTrue) {
                failMessage = String.format(ResManager.loadKDString("该接口运行时应用%S已被禁止访问", "ApiServiceType_0", BOS_WEBACTIONS, new Object[0]), appId);
            }
        } else {
            
            checkAppIsTrue=(Boolean) DispatchServiceHelper.invokeBOSService(API_SERVICE,"checkAppByFormId",formId);
            if(!checkAppIsTrue) {
                failMessage = String.format(ResManager.loadKDString("该业务对象%S所在应用已被禁止访问", "ApiServiceType_1", BOS_WEBACTIONS, new Object[0]), formId);
            }
        }
        
        
        
        // The forbidden-API check is skipped once an app failure has been recorded.
        if (failMessage.isEmpty()) {
			Boolean checkApiForbidden = (Boolean) DispatchServiceHelper.invokeBOSService(API_SERVICE, "checkApiForbidden",
					formId, operation);
			if (!checkApiForbidden) {
				failMessage = ResManager.loadKDString("接口不存在或者被禁止访问。", "ApiServiceType_4", BOS_WEBACTIONS, new Object[0]);
			}
		}
        
        
        if(failMessage.isEmpty()) {
            Boolean checkUserIsTrue = true;
            try {
                checkUserIsTrue=(Boolean) DispatchServiceHelper.invokeBOSService(API_SERVICE,"checkApiUserIsTrue",formId,operation);
            } catch (KDException e) {
                ctx.getResponse().fail(e.getMessage());
                return;
            }
            if(!checkUserIsTrue) {
                failMessage = ResManager.loadKDString("该用户没有此接口访问权限", "ApiServiceType_2", BOS_WEBACTIONS, new Object[0]);
            }
        }
        
        
        if (!failMessage.isEmpty()) {
            ctx.getResponse().fail(failMessage);
        } else {
            // op is only assigned on the success path, so helpers that read it must not be reached
            // before the checks.
            op = (String) ctx.getEnvVar("operationId");
            try {
                 invokeApiOperation(ctx);
            } catch (KDException e) {
                OpenApiExceptionUtils.dealThrowable(e, ctx);
            } catch (Exception ne) {
                String errorMessage = OpenApiExceptionUtils.getErrorMsg(ne);
                ctx.getResponse().fail(errorMessage);
                log.error(errorMessage, ne);
            }
        }
    }
    
    /**
     * Answers with a map whose single key m holds "metadata " followed by the current date, then
     * ends the response.
     */
    public void meta(ServiceContext ctx) {
        Map<String, Object> meta = new HashMap();
        StringBuilder sb = new StringBuilder();
        sb.append("metadata ").append(new Date());
        meta.put("m", sb.toString());
        ctx.getResponse().success(meta);
        ctx.getResponse().end();
    }

    /**
     * Most branches produce a JSON string in ret, which is appended once at the end. The query
     * branches write the response themselves and set writedResponse so nothing is appended twice.
     * Any unrecognised op falls through to donothing, which forwards the op name to
     * executeOperationForWeb.
     */
    private void invokeApiOperation(ServiceContext ctx) {
        String data = (String) ctx.getRequest().getData();
        // Only POST bodies are logged; GET calls carry their data in parameters.
        if (ctx.getRequest().getMethod().equals(HttpMethod.Post)) {
			ApiServiceLogHelper.LogInfo(data);
		}
        
        // 执行单据操作或获取单据数据
        String ret = "";
        boolean writedResponse = false;
        
        // Only save refuses a missing body; draft and batchsave pass data through even when it is
        // null.
        if ("save".equals(op)) {
            if (data == null) {
                ctx.getResponse().fail("输入参数异常，未获取到需要处理的数据。");
                return;
            }
            ret = this.save(formId, data);
        } else if ("draft".equals(op)) {
            ret = this.draft(formId, data); // 保存单据草稿
        } else if ("load".equals(op)) {
            // load and getAttachements take a single bill identified by the number, id and org
            // parameters.
            ret = this.load(formId, buildOpParameter(ctx.getRequest()));
        } else if ("getAttachements".equals(op)) {
            ret = this.executeOperation(formId, "getAttachements", buildOpParameter(ctx.getRequest()));
        } else if ("delete".equals(op)) {
            // Batch operations use the POST body verbatim, or a JSON built from the numbers and
            // ids parameters on other methods.
            ret = this.delete(formId, buildBatchOpParameter(ctx.getRequest(), data));
        } else if ("audit".equals(op)) {
            ret = this.audit(formId, buildBatchOpParameter(ctx.getRequest(), data));
        } else if ("submit".equals(op)) {
            ret = this.submit(formId, buildBatchOpParameter(ctx.getRequest(), data));
        } 
        else if("batchsave".equals(op))
        {
        	ret = this.batchSave(formId, data);
        }
        else if("appendentryrows".equalsIgnoreCase(op)) {
        	ret = doOperation("appendEntryRows", formId, data);
        }
        else if("deleteentryrows".equalsIgnoreCase(op)) {
        	ret = doOperation("deleteEntryRows", formId, data);
        }
        
        else if ("enable".equals(op) || "disable".equals(op)) {
            ret = this.executeOperation(formId, op, buildBatchOpParameter(ctx.getRequest(), data));
        } else if ("query".equals(op)) {
            if ("true".equals(ctx.getRequest().getParameter("detailquery"))) { //明细分录查询
                this.detailQuery(ctx, formId);
            } else {
            	String select = (String) ctx.getRequest().getParameter(SELECT);
                String filter = (String) ctx.getRequest().getParameter(FILTER);
				// The key-value path runs only when the system property api.AllowKVQuery is
				// exactly "true" and the request has neither select nor filter, because that path
				// takes both from the stored API configuration.
				String api_AllowKVQuery = System.getProperty("api.AllowKVQuery");
                if ("true".equals(api_AllowKVQuery) && StringUtils.isEmpty(select) && StringUtils.isEmpty(filter)) {
					this.queryByParams(ctx, formId);
				} else {
					this.query(ctx, formId);
				}
            }
            writedResponse = true;
        } else {
            ret = this.donothing(formId, op, buildBatchOpParameter(ctx.getRequest(), data));
        }
        if (!writedResponse) {
            ctx.getResponse().append(ret);
        }
    }



	/**
	 * Runs a query whose select, filter, required parameters and parameter types come from the
	 * stored API configuration rather than the request. Filter placeholders written as [name]
	 * become ? and take their values from request parameters of the same name. The values are
	 * converted to the configured types and sent with the filter as bound parameters.
	 */
	private void queryByParams(ServiceContext ctx, String entityId) {
    	
    	// The map is empty when no configuration record exists. select is then "", and the request
    	// fails before paramTypeMap is used.
    	Map paramsSetting= queryResultFiled();
    	String select=paramsSetting.get("selectparam")==null?"":(String)paramsSetting.get("selectparam");
    	String filter=paramsSetting.get("filterparam")==null?"":(String)paramsSetting.get("filterparam");
    	String mustParam=paramsSetting.get("mustparam")==null?"":(String)paramsSetting.get("mustparam");
    	Map paramTypeMap=(Map)paramsSetting.get("getMap");
    	String dateEqualStr=paramsSetting.get("dateEqualStr")==null?"":(String)paramsSetting.get("dateEqualStr");
    	String cacheId="";
    	
        try {//select
        	 if (StringUtils.isEmpty(select) || select.contains("*"))
             {
                ctx.getResponse().fail(ResManager.loadKDString(String.format("select子句不能为空，或者含有*通配符。"), "ApiServiceType_8", BOS_WEBACTIONS, new Object[0]));
                return;
                 
             }
        	Map<String, Object> paramsRequest = ctx.getRequest().getParameters();
        	// mustParam is a comma-separated list of parameter names that must appear in the
        	// request.
        	boolean isMust = checkMust(ctx, paramsRequest, mustParam);
        	if (!isMust) {
        		ctx.getResponse().fail(ResManager.loadKDString(String.format("必填参数%s必须填写", mustParam) , "ApiServiceType_7", BOS_WEBACTIONS, new Object[0]));
        		return ;
			}
        	
        	int pageno = 0;
            boolean isPage = false;
             
            String pageSize1 = (String) paramsRequest.get(PAGE_SIZE);
            String pageNoStr = (String) paramsRequest.get(PAGE_NO);
            // Pagination applies only when both parameters are present. Example: page_size=20 and
            // page_no=3 set pagesize to 20 and pageno to 3, and dealPageData then reads rows 40 to
            // 60.
            if (pageSize1 != null && pageNoStr != null) {
                int pageSizeIsNumeric = parseNumeric(pageSize1);
                int pageNoIsNumeric = parseNumeric(pageNoStr); 
                if (pageSizeIsNumeric <= 0) {
                    ctx.getResponse().fail(String.format(ERROR_INPUT_PARA, pageSize1));
                    return;
                } else {
                    // This writes the instance field, which dealPageData later divides by and
                    // which persists on this instance.
                    pagesize = pageSizeIsNumeric;
                }

                if (pageNoIsNumeric <= 0) {
                    ctx.getResponse().fail(String.format(ERROR_INPUT_PARA, pageNoStr));
                    return;
                } else {
                    pageno = pageNoIsNumeric;
                }
                isPage = true;
            }
            String orderby = (String) paramsRequest.get(ORDERBY);
            boolean expressNullFlag=false; //filter不含参数化条件时为true，此时filter本身作为参数传入
            List<Object> replaceStr=new ArrayList<>();  //用于存放前端传过来的筛选参数值
            List<Object> paramValue=new ArrayList<>();  //用于存放filter过滤栏位名称
            List<Object> resultQueryObjectList = new ArrayList<>();//用于存放最终的参数
            String newfilter=filter;
            
            // Example: filter "number = [billno] and org in ([orgs])" with billno=A1 and
            // orgs=O1,O2. dealFilter turns it into "number = ? and org in (?)". dealIn widens it
            // to "(?,?)". With String types, dealFinalArrayMap yields the values A1, O1, O2.
            if (!StringUtils.isEmpty(filter) && filter.contains("[")) { //新增参数化查询
				newfilter = dealFilter(paramsRequest, filter, replaceStr, paramValue, dateEqualStr);
                log.info("封装的参数值{}", paramValue.toString());
                 
                //处理筛选条件中In查询
				if (newfilter.contains(" in ") || filter.contains(" not in ")) {
					newfilter = dealIn(newfilter, replaceStr);
				}
				resultQueryObjectList = dealFinalArrayMap(paramValue, replaceStr,paramTypeMap);//不同类型转换
			} else {
				// With no placeholders the filter text itself is the only element passed, and the
				// flag tells the query service so.
				expressNullFlag = true;
				resultQueryObjectList.add(newfilter);
			}
            log.info("处理后的finalArray-参数是：{}", resultQueryObjectList.toString());
                                            
            // The SQL-keyword check runs on the filter after substitution, so it covers the
            // configured text, not the user values.
            if (this.checkFilter(ctx, newfilter))
                return;  
           
            boolean isJsonFormat="json".equals(ctx.getRequest().getParameter("api.resulttype"));
            StringBuilder prefix = new StringBuilder();
             
            // The query service keeps the result server-side under a cacheId; dealPageData reads
            // it, and the finally block releases it.
            QueryResult ret = (QueryResult)this.doQueryService("startWebApiQueryByParams", entityId, select, newfilter, orderby, pagesize,resultQueryObjectList,expressNullFlag);
            cacheId = ret.getCacheId();
            prefix = dealPageData(prefix,ret,entityId,isPage,pageno,isJsonFormat);
                     
            ctx.getResponse().append(prefix.toString());  
        } 
        //异常
        catch (KDException e) {
        	OpenApiExceptionUtils.dealThrowable(e, ctx);
        	return;
        } catch (Exception ne) {
        	log.info("系统内部错误",ne);
			// Unlike query, other exceptions here are logged at info level and answered with their
			// raw message plus the "false" code.
			ctx.getResponse().fail(ne.getMessage(),"false");
			return;
		}
        finally {
            // The release runs only if a query actually started, whether or not reading it
            // succeeded.
            if (StringUtils.isNotEmpty(cacheId))
                this.doQueryService("release", cacheId);
        }
        
	}
    
    
    /**
     * paramKey and paramVlue are parallel lists filled in placeholder order by dealFilter. Array
     * values are expanded element by element, so the flat result lines up with the ?,? lists that
     * dealIn creates.
     */
    private List<Object> dealFinalArrayMap(List<Object> paramKey, List<Object> paramVlue, Map<String, String> paramTypeMap) {
		// 进行转换
    	List<Object> resultList = new ArrayList<>();
		for (int i = 0; i < paramKey.size(); i++) {//过滤条件
			String paramType = paramTypeMap.get(paramKey.get(i));
			if (paramVlue.get(i) instanceof String[]) {
				String[] array= (String[])paramVlue.get(i);
				for (int j = 0; j < array.length; j++) {
					dealParamType(paramType,array[j],resultList);
				}
			}
			else
			{
				dealParamType(paramType,paramVlue.get(i),resultList);
			}
		}
		return resultList;
	}


	/**
	 * Type names are case-sensitive: "int" is lowercase and the others are capitalised. String and
	 * Boolean values are added as the raw request text.
	 */
	private void dealParamType(String paramType, Object value, List<Object> resultList) {
		switch (paramType)
		{
		case "int":
			resultList.add(Integer.parseInt((String)value));
			break;
		case "Long":
			resultList.add(Long.parseLong((String)value));
			break;
		case "Float":
			resultList.add(Float.parseFloat((String)value));
			break;
		case "Double":
			resultList.add(Double.parseDouble((String)value));
			break;
		case "String":
			resultList.add(value);
			break;
		case "Boolean":
			resultList.add(value);
			break;
		case "Date":
			resultList.add(DateUtil.dealDate((String)value));
			break;			
		}
		
	}


	/**
	 * Walks from the last value to the first, so that widening a later ? into ?,? never shifts the
	 * offset of an earlier ? still to be replaced. The (i+1)th ? matches value i, because
	 * dealFilter emits one ? per value in order.
	 */
	private String dealIn(String filter, List<Object> replaceStr) {
		StringBuilder newFilter=new StringBuilder(filter);
		for (int i = replaceStr.size() - 1; i >= 0; i--) {
			if (replaceStr.get(i) instanceof String[])//存在数组参与in查询
			{
				log.info("字符串是数组类型：{}",replaceStr.get(i));
				String charReplace = getLengthOfChar((String[])replaceStr.get(i));
				Integer indexofchar = getIndexof(filter, i+1);
				newFilter.replace(indexofchar, indexofchar+1, charReplace);
			}			
		}
		return newFilter.toString();
	}


	/**
	 * Builds one ? per element, joined by commas; for example, three elements give "?,?,?".
	 */
	private String getLengthOfChar(String[] array) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			 if (i==array.length-1)
			 {
				 sb.append("?");
				 continue;
			 }
			 sb.append("?,");
			 
		}
		return sb.toString();
	}


	/**
	 * Returns the character offset of the i-th ? (counting from 1), or -1 if the text has fewer
	 * than i of them.
	 */
	private Integer getIndexof(String newFilter, int i) {
		Pattern pattern = Pattern.compile("\\?");
		Matcher findMatcher = pattern.matcher(newFilter);
		int j=1;
		while (findMatcher.find()) {
			if (j==i)
			{
				return findMatcher.start();
			}
			j++;		
		}
		return -1;
	}


	/**
	 * @param ctx 请求内容
	 * @param paramMap 请求的参数
	 * @param mustParam 设置的必填参数
	 * @return 是否包含必填参数以及参数值
	 */
	private boolean checkMust(ServiceContext ctx, Map<String, Object> paramMap, String mustParam) {
		
		// An empty configuration means no parameter is required.
		if ( StringUtils.isEmpty(mustParam) )
		{
			return true;
		}
		// Names are split on commas without trimming, so "a, b" looks up " b". Only a parameter
		// that is absent (null) fails the check.
		String[] mustOne = mustParam.split(",");
		for (int i = 0; i < mustOne.length; i++) {
			if (null==paramMap.get(mustOne[i]) && StringUtils.isNotEmpty(mustParam))
				return false;
		}
		return true;
	}

	/**
	 * @param paramMap 请求参数
	 * @param filter 过滤字段
	 */
	private String dealFilter(Map<String, Object> paramMap, String filter, List<Object> replaceStr
			,List<Object> paramValue,String dateEqualStr) {
		List<String> resultList = new ArrayList<>();
		List<String> paramList = getStr(filter,0,0,resultList);
		// With no [..] fragments the filter becomes empty.
		if (paramList.isEmpty())
			return "";
		int count=0;
		for (int i = 0; i < paramList.size(); i++) {//[name]-前端需要给filter字段带上参数化查询条件
			String chooseStr=paramList.get(i);
			// Strips the surrounding brackets, so "[%name%]" gives "%name%".
			String noCharstr=chooseStr.substring(1,chooseStr.length()-1);
			//将key中的%转换成空格
			String key=noCharstr;
			// % marks a like query. Each % is turned into a space and trimmed away to form the
			// request parameter name.
			if (noCharstr.contains("%")) {
				key = noCharstr.replaceAll("%", " ").trim();
				log.info("key值为{}", key);
			}
			String requestValue = (String)paramMap.get(key);
			// This KDException is caught in queryByParams and answered through dealThrowable.
			if (StringUtils.isEmpty(requestValue))
				throw new KDException(ResManager.loadKDString(String.format("必填参数%s必须填写", key), "ApiServiceType_7", BOS_WEBACTIONS, new Object[0]));
			if (noCharstr.contains("%")) {//like查询
				StringBuilder requestValueStr = new StringBuilder();
				// The % signs are put back around the request value on the same sides as in the
				// placeholder; for example, "[name%]" with name=ab binds "ab%".
				if (noCharstr.startsWith("%"))
					requestValueStr.append("%");
				requestValueStr.append(requestValue);
				if (noCharstr.endsWith("%"))
					requestValueStr.append("%");	
				paramValue.add(key);
				replaceStr.add(requestValueStr.toString());
				
			}else if (requestValue.contains(",")) {//筛选字段包含in(a,b,c)//in
				String[] arrayStr = requestValue.split(",");
				replaceStr.add(arrayStr);
				paramValue.add(key);				
			}
			else
			{
				// count is shared by every key listed in dateEqualStr. On the 2nd, 4th and later
				// even occurrences of such a key, the value passes through DateUtil.dealAddDate;
				// the 1st, 3rd and other odd ones are bound as given.
				if (!StringUtils.isEmpty(dateEqualStr)) {//判断是否修改等于条件的二次查询参数
					String[] split = dateEqualStr.split(",");
					List<String> dateStrlist = Arrays.asList(split);
					if (dateStrlist.contains(key)) {
						count++;//每进一次+1
						if (count != 0 && count%2 == 0)
							requestValue = DateUtil.dealAddDate(requestValue);						
					}
				}
				replaceStr.add(requestValue);
				paramValue.add(key);				
			}
			// replace swaps every occurrence of the same bracket text at once. A later identical
			// entry still adds its own value, so values stay one per ? in order.
			filter = filter.replace(chooseStr, "?");
		}
		return filter;
	}




	/**
	 * 递归取出过滤字段中所有[...]片段
	 * @param str 过滤字段等值参数
	 * @param array 返回的[]集合
	 */
	private static List<String> getStr(String str,int start,int end,List<String> array) {
        // Each call searches one position past the previous bracket pair. Recursion stops when
        // neither another [ nor another ] follows, so the list ends up holding the pairs in
        // left-to-right order.
        int newstart = str.indexOf("[",start+1);
        int newend = str.indexOf("]",end+1);
        if(newstart==-1&&newend==-1) {
            return array;
        }
        String current = str.substring(str.indexOf("[",start),str.indexOf("]",end)+1);
        array.add(current);
        getStr(str,newstart+1,newend+1,array);
        return array;
    }



	/**
	 * @return 查询服务路由地址的参数设置项
	 */
	private Map queryResultFiled() {
		String apiId = OpenApiUtils.getApiserviceIdforOp(formId, op);
		Map resultParam=new HashMap<>();
		//通过redis获取
		String resultMapStr = RedisCacheUtils.get(apiId, QUEYR_KSQL);
		Map resultMap=(Map)JSON.parse(resultMapStr);

		// A cached entry is used only when it has a non-empty selectparam; otherwise the record is
		// reloaded and the cache overwritten.
		if (StringUtils.isEmpty(resultMapStr) || StringUtils.isEmpty((String)resultMap.get("selectparam"))) {
			//通过单据得到结果
			DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("open_apiservice_new", "selectparam,filterparam,mustparam,"
					+ "urlparamname,urlparamtype,filter_column,filter_compare,filter_value"
					, new QFilter[] { new QFilter("bizobject", "=", this.formId), new QFilter("operation", "=", "query")},
					"createtime desc", 1);
			// With no record an empty map is returned, which makes queryByParams reject the
			// request for an empty select.
			if (dynamicObjects.length==0) {
				return resultParam;
			}
			String selectparam=(String) dynamicObjects[0].get("selectparam");
			String filterparam=(String) dynamicObjects[0].get("filterparam");
			String mustparam=(String) dynamicObjects[0].get("mustparam");
			DynamicObjectCollection getEntity = (DynamicObjectCollection)dynamicObjects[0].get("urlparamentryentity");
			DynamicObjectCollection filterEntity = (DynamicObjectCollection)dynamicObjects[0].get("filter_entity");
			Map<String, String> getMap = dealGetEntity(getEntity);
			String dateEqualStr = getDateEqualStr(filterEntity, getMap);
			
			
			resultParam.put("selectparam", selectparam);
			resultParam.put("filterparam", filterparam);
			resultParam.put("mustparam", mustparam);
			resultParam.put("dateEqualStr", dateEqualStr);
			resultParam.put("getMap", getMap);		
			//添加到缓存中
			RedisCacheUtils.put(apiId, QUEYR_KSQL, SerializationUtils.toJsonString(resultParam));
			return resultParam;
		}
		return resultMap==null?new HashMap<>():resultMap;
	}


	/**
	 * Collects the filter value names whose parameter type is Date and whose comparison is "=",
	 * joined by commas. Example: rows (bizdate, "=") and (amount, ">") with getMap {bizdate: Date}
	 * give "bizdate".
	 */
	private String getDateEqualStr(DynamicObjectCollection filterEntity, Map<String, String> getMap) {
		
		if (filterEntity.isEmpty() || getMap.isEmpty())
		{
			return "";
		}
		List dateStr=new ArrayList<>();
		
		
		for (int i = 0; i < filterEntity.size(); i++) {
			String filterValueName=filterEntity.get(i).getString("filter_value");
			String compare=filterEntity.get(i).getString("filter_compare");
			if ("Date".equals(getMap.get(filterValueName)) && compare.equals("=")) {
				dateStr.add(filterValueName);
			}
		}
		return String.join(",", (String[])dateStr.toArray(new String[dateStr.size()]));
	}


	/**
	 * Maps each URL parameter name to its declared type name; a repeated name keeps the last row's
	 * type.
	 */
	private Map dealGetEntity(DynamicObjectCollection getEntity) {
		Map typeMap=new HashMap<>(getEntity.size());
		for (int i = 0; i < getEntity.size(); i++) {
			DynamicObject object= getEntity.get(i);
			String paramName=(String)object.get("urlparamname");
			String paramType=(String)object.get("urlparamtype");
			typeMap.put(paramName, paramType);			
		}
		return typeMap;
	}


	/**
	 * 用于返回操作结果或操作异常消息
	 * @param formId 业务对象
	 * @param op 操作标识
	 * @param data 操作参数 "{\"number\":\"15975364\"}"
	 */
	private String executeOperation(String formId, String op, String data) {
		// Same route as donothing: OperationWebApi.executeOperationForWeb, with the operation name
		// passed explicitly.
		return this.doOperation("executeOperationForWeb", formId, op, data);
	}

	/**
	 * Page and segment size, 100 by default. A request with a valid page_size overwrites it on
	 * this instance, and the new value stays for later calls.
	 */
	int pagesize = 100;
	
	/**
	 * The request-driven query takes select, filter and orderby straight from the parameters and
	 * rejects an empty select or one that contains *.
	 */
	public void query(ServiceContext ctx, String entityId) {
        String select = (String) ctx.getRequest().getParameter(SELECT);
        String cacheId = "";
        try {
            if (StringUtils.isEmpty(select) || select.contains("*")) {
                ctx.getResponse().fail(ResManager.loadKDString(String.format("select子句不能为空，或者含有*通配符。"), "ApiServiceType_8", BOS_WEBACTIONS, new Object[0]));
                return;
            }
             
            int pageno = 0;
            boolean isPage = false;
             
            String pageSize1 = (String) ctx.getRequest().getParameter(PAGE_SIZE);
            String pageNoStr = (String) ctx.getRequest().getParameter(PAGE_NO); 
            if (pageSize1 != null && pageNoStr != null) {
                int pageSizeIsNumeric = parseNumeric(pageSize1);
                int pageNoIsNumeric = parseNumeric(pageNoStr); 
                if (pageSizeIsNumeric <= 0) {
                    ctx.getResponse().fail(String.format(ERROR_INPUT_PARA, pageSize1));
                    return;
                } else {
                    pagesize = pageSizeIsNumeric;
                }

                if (pageNoIsNumeric <= 0) {
                    ctx.getResponse().fail(String.format(ERROR_INPUT_PARA, pageNoStr));
                    return;
                } else {
                    pageno = pageNoIsNumeric;
                }
                isPage = true;
            }
            String orderby = (String) ctx.getRequest().getParameter(ORDERBY);
            String fmt = (String) ctx.getRequest().getParameter(FORMAT);
            String filter = (String) ctx.getRequest().getParameter(FILTER);
  
            // The filter is screened for SQL keywords before the query starts, so a rejected
            // filter never creates a cache to release.
            if (this.checkFilter(ctx, filter))
                return; 
            StringBuilder prefix = new StringBuilder();
             
            // The returned QueryResult carries the total row count and the cacheId of the
            // server-side result.
            QueryResult ret = (QueryResult)this.doQueryService("startWebApiQuery", entityId, select, filter, orderby, pagesize);
            cacheId = ret.getCacheId();
            boolean isJsonFormat="json".equals(ctx.getRequest().getParameter("api.resulttype"));
            prefix = dealPageData(prefix,ret,entityId,isPage,pageno,isJsonFormat);
                     
            ctx.getResponse().append(prefix.toString());  
        } 
        //异常
        catch (KDException e) {
        	OpenApiExceptionUtils.dealThrowable(e, ctx);
        	return;
        } catch (Exception ne) {
            String errorMessage = OpenApiExceptionUtils.getErrorMsg(ne);
            ctx.getResponse().fail(errorMessage);
            log.error(errorMessage, ne);
            return;
        }
        finally {
            if (StringUtils.isNotEmpty(cacheId))
                this.doQueryService("release", cacheId);
        }
    }
	
	/**
	 * 处理page数据
	 * @param prefix 需要处理的数据
	 * @param ret 查询结果
	 * @param entityId 业务对象
	 * @param isPage 是否分页
	 * @param pageno 页码
	 * @param isJsonFormat 是否是json格式
	 */
	private StringBuilder dealPageData(StringBuilder prefix, QueryResult ret, String entityId,
			boolean isPage, int pageno, boolean isJsonFormat) {
		int count = ret.getRows();
		String cacheId = ret.getCacheId();
		// Ceiling division: count 250 with pagesize 100 gives 2, plus 1 for the remainder, so 3
		// segments.
		int pagecount = count / pagesize;
		if ((count % pagesize) > 0)
		    pagecount++;
		
		prefix.append("{\"success\":\"true\",\"data\":{");
		prefix.append("\"count\":");
		prefix.append(Integer.toString(count));
		prefix.append(',');
		// The header array is omitted in JSON mode, because each row then carries its own field
		// names.
		if (!isJsonFormat) {
			String[] flds = (String[]) this.doQueryService("getFieldNames", entityId, cacheId);
			prefix.append("\"header\":[");
			for (int i = 0; i < flds.length - 0; i++) {
			    if (i > 0)
			        prefix.append(',');
			    // Field names are appended exactly as the service returns them; no quotes are
			    // added here.
			    prefix.append(flds[i]);
			}
			prefix.append("],");
		}
		prefix.append("\"rows\":[");
		String methodName = !isJsonFormat ? "getQuerySegment" : "getQuerySegmentJson";
		if (isPage) {
			// Example: page_no 3 with pagesize 20 reads rows 40 to 60 in a single segment call.
			int from = (pageno - 1) * pagesize;
			int to = pageno * pagesize;
			String text = (String)this.doQueryService(methodName, entityId, cacheId, from, to);
			// Each segment comes back as a bracketed array. Its first and last characters are cut
			// so that segments can be joined inside one rows array.
			prefix.append(text.substring(1, text.length() - 1));
		} else {
			// Without paging, every segment is read in pagesize chunks and joined with commas. A
			// count of 0 makes no calls and leaves rows empty.
			for (int i = 1; i <= pagecount; i++) {
			    int from = (i - 1) * pagesize;
			    int to = i * pagesize;
			    String text = (String)this.doQueryService(methodName, entityId, cacheId, from, to);
			    if (i > 1)
			        prefix.append(",");
			    prefix.append(text.substring(1, text.length() - 1));
			        
			}
		}
		prefix.append("]}}"); 
		return prefix;
	}
	
	/**
	 * Flag 2 is Pattern.CASE_INSENSITIVE. The words are matched as substrings, so they are also
	 * found inside longer words. A blank filter always passes.
	 */
	private boolean checkFilter(ServiceContext ctx, String filter) {
        if (StringUtils.isNotBlank(filter)) {
            boolean pn = Pattern.compile(Pattern.quote("insert"), 2).matcher(filter).find()
                    || Pattern.compile(Pattern.quote("update"), 2).matcher(filter).find()
                    || Pattern.compile(Pattern.quote("delete"), 2).matcher(filter).find();
            if (pn) {
                ctx.getResponse().fail("过滤条件不允许出现sql关键字。");
                return true;
            }
        }
        return false;
    }

    /**
     * Detail-entry query: the service returns every matching row as a list of maps, and paging is
     * then done in memory.
     */
    public void detailQuery(ServiceContext ctx, String entityId) {
        String select = (String) ctx.getRequest().getParameter(SELECT);
        int pageno = 0;
        boolean isPage = false;

        String pageSize1 = (String) ctx.getRequest().getParameter(PAGE_SIZE);
        String pageNoStr = (String) ctx.getRequest().getParameter(PAGE_NO);
        if (pageSize1 != null && pageNoStr != null) {
            int pageSizeIsNumeric = parseNumeric(pageSize1);
            int pageNoIsNumeric = parseNumeric(pageNoStr);
            if (pageSizeIsNumeric <= 0) {
                ctx.getResponse().fail(String.format(ERROR_INPUT_PARA, pageSize1));
                return;
            } else {
                pagesize = pageSizeIsNumeric;
            }

            if (pageNoIsNumeric <= 0) {
                ctx.getResponse().fail(String.format(ERROR_INPUT_PARA, pageNoStr));
                return;
            } else {
                pageno = pageNoIsNumeric;
            }
            isPage = true;
        }
        String orderby = (String) ctx.getRequest().getParameter(ORDERBY);
        String filter = (String) ctx.getRequest().getParameter(FILTER);
        QueryFormatApiResult apiResult = new QueryFormatApiResult();

        try {
            List<Map<String, Object>> queryResultList = (List<Map<String, Object>>) this.doQueryService("startWebApiDetailQuery", entityId, select, filter, orderby);
            String[] headers = (String[]) this.doQueryService("getFieldNamesOnDetailQuery", entityId, select);
            int count = queryResultList.size(); 
            apiResult.setCount(count);
            apiResult.setHeader(Arrays.asList(headers));
            if (isPage) {
                int from = (pageno - 1) * pagesize;
                int to = pageno * pagesize;
                // subList bounds are clamped to count. With 45 rows and pagesize 20, page 3 gives
                // rows 40 to 45 and page 4 gives an empty list.
                apiResult.setRows(queryResultList.subList(Math.min(from, count), Math.min(to, count)));
            } else {
                apiResult.setRows(queryResultList);
            }
            ctx.getResponse().success(apiResult);
        } catch (KDException e) {
            // Walks the cause chain and gives a specific message when any cause is itself caused
            // by NoSuchPropertyException.
            for (Throwable detail = e.getCause(); detail != null; detail = detail.getCause()) {
                if (detail.getCause() instanceof NoSuchPropertyException) {
                    ctx.getResponse().fail("请确认查询字段是否存在。");
                    return;
                }
            }
            if (e.getErrorCode() != null) {
                String errorMessage = (e.getMessage() != null) ? e.getMessage() : e.getErrorCode().getMessage();
                ctx.getResponse().fail(errorMessage, e.getErrorCode().getCode());
            }
        } catch (Exception th) {
            String errorMessage;
            // The cause's message is preferred over the wrapper's when a cause exists.
            if (th.getCause() != null) {
                errorMessage = th.getCause().getMessage();
            } else {
                errorMessage = th.getMessage();
            }
            ctx.getResponse().fail(errorMessage);
        }
    }

    /**
     * Returns an empty array for null or empty input instead of splitting.
     */
    String[] splitString(String src, String regex) {
        if (StringUtils.isEmpty(src)) {
            return new String[]{};
        }
        return src.split(regex);
    }

    /**
     * Empty input counts as 0; any other non-integer text throws NumberFormatException.
     */
    int parseInt(String v) {
        if (StringUtils.isEmpty(v)) {
            return 0;
        }
        return Integer.parseInt(v);
    }

	/**
	 * Only all-digit text is parsed, so "007" gives 7. Signs, spaces or decimals give 0, which
	 * every caller rejects as not positive.
	 */
	private int parseNumeric(String string) {//判断输入的参数是否为数字
		int value = 0;
		Pattern pattern = Pattern.compile("[0-9]*");		
		boolean matches = pattern.matcher(string).matches();
		if (matches) {
			value = Integer.parseInt(string);
		}
		return value;
	}
    
	/*
     * 构造提交单个单据操作请求的参数
     */
    private String buildOpParameter(KRequest req) {
        // Only the non-empty values among number, id and org are put into the serialized map.
        String number = (String) req.getParameter(REQ_PARA_NUMBER);
        String id = (String) req.getParameter(REQ_PARA_ID);
        String org = (String) req.getParameter(REQ_PARA_ORG);
        Map<String, Object> data = new HashMap();
        if (StringUtils.isNotEmpty(number)) {
            data.put(REQ_PARA_NUMBER, number);
        }
        if (StringUtils.isNotEmpty(id)) {
            data.put(REQ_PARA_ID, id);
        }
        if (StringUtils.isNotEmpty(org)) {
            data.put(REQ_PARA_ORG, org);
        }
        return SerializationUtils.toJsonString(data);
    }

    /*
     * 构造提交多个单据删除、审核、提交等请求的参数 
     */
    private String buildBatchOpParameter(KRequest req,String reqData) {
    	// POST requests already carry the batch JSON in the body, which is passed on unchanged.
    	if(req.getMethod().equals(HttpMethod.Post))
    		return reqData;
        String numbers = (String) req.getParameter(REQ_PARA_NUMBERS);
        String ids = (String) req.getParameter(REQ_PARA_IDS);
        String org = (String) req.getParameter(REQ_PARA_ORG);
        String ovs= (String) req.getParameter(OPTION_VARIABLES);
        Map<String, Object> data = new HashMap();
        if (StringUtils.isNotEmpty(numbers)) {
            // Example: numbers=A,B is sent as the array ["A","B"].
            data.put(REQ_PARA_NUMBERS, splitString(numbers));
        }
        if (StringUtils.isNotEmpty(ids)) {
            data.put(REQ_PARA_IDS, splitString(ids));
        }
        if (StringUtils.isNotEmpty(org)) {
            data.put(REQ_PARA_ORG, org);
        }
        if (StringUtils.isNotEmpty(ovs)) {
        	data.put(OPTION_VARIABLES, SerializationUtils.fromJsonString(ovs, Map.class));
        }
        return SerializationUtils.toJsonString(data);
    }
 
    /**
     * No empty check is done here; every caller tests isNotEmpty first.
     */
    private String[] splitString(String str) {
        return str.split(",");
    }
    
    /**
     * 用于返回操作结果或操作异常消息
     * @param formId 业务对象
     * @param data 操作参数 "{\"number\":\"15975364\"}"
     */
    public String delete(String formId, String data) {
        return this.doOperation("delete", formId, data);
    }

    /**
     * 载入单个单据
     * @param formId 业务对象
     * @param data 操作参数 "{\"number\":\"15975364\"}"
     */
    public String load(String formId, String data) {
        return this.doOperation("loadSingle", formId, data);
    }

    /**
     * 用于返回操作结果或操作异常消息
     * @param formId 业务对象
     * @param data 操作参数 "{\"number\":\"15975364\"}"
     */
    public String submit(String formId, String data) {
        return this.doOperation("submit", formId, data);
    }

    /**
     * 用于返回操作结果或操作异常消息
     * @param formId 业务对象
     * @param data 操作参数 "{\"number\":\"15975364\"}"
     */
    public String audit(String formId, String data) {
        return this.doOperation("audit", formId, data);
    }

    /**
     * 用于返回操作结果或操作异常消息
     * @param formId 业务对象
     * @param op 操作标识
     * @param data  提交到服务器的数据
     */
    private String donothing(String formId, String op, String data) {
        return this.doOperation("executeOperationForWeb", formId, op, data);
    }

    /**
     * 保存单个单据数据
     * @param formId 业务对象的ID
     * @param data 包含单据数据的 json 字符串
     * @return 包含结果信息与异常信息的 json 串
     */
    public String save(String formId, String data) {
        return this.doOperation("save", formId, data);
    }
    /**
     * 批量保存单据数据
     * @param formId 业务对象的ID
     * @param data 包含单据数据的 json 字符串
     * @return 包含结果信息与异常信息的 json 串
     */
    public String batchSave(String formId, String data) {
    	return this.doOperation("batchSave", formId, data);
    }
    /**
     * 保存单个单据草稿数据
     * @param formId 业务对象的ID
     * @param data 包含单据数据的 json 字符串
     * @return 包含结果信息与异常信息的 json 串
     */
    public String draft(String formId, String data) {
    	return this.doOperation("draft", formId, data);
    }
    /**
     * All operation calls go to the OperationWebApi service. The route is built from the formId
     * field, and params are forwarded as given, so save sends the values (formId, data).
     */
    private String doOperation(String methodName, Object... params) {
        return (String)this.invokeBOSService(formId, "OperationWebApi", methodName, params);
    }

    /**
     * Query calls, including release and the segment reads, go to the QueryService service on the
     * same app route.
     */
    private Object doQueryService(String methodName, Object... params) {
        return this.invokeBOSService(formId, "QueryService", methodName, params);
    }

    /**
     * The app id comes from the stored request app, or else from FormService.getAppId for the
     * form. Lookup failures are only logged, and "bos" is the fallback. Example: app "fi", form
     * "bd_x" and method "save" give the route "fi.api.bd_x.save".
     */
    private Object invokeBOSService(String formId, String serviceName, String methodName, Object... paras) {
        String appId = this.getAppId();
        if (StringUtils.isEmpty(appId)) {
            try {
                appId = (String) DispatchServiceHelper.invokeBOSService("FormService", "getAppId", formId);
                log.info(String.format("WebApi_log invokeBOSService1 invokeBOSService FormService getAppId appId:%s", appId));
            } catch (Exception e) {
                log.warn(e);
            } finally {
                if (StringUtils.isEmpty(appId)) {
                	log.info("WebApi_log invokeBOSService2 invokeBOSService finally appId:bos");
                    appId = "bos";
                }
            }
        }
        appId = appId.concat(".api.").concat(formId).concat(".").concat(methodName);
        log.info(String.format("WebApi_log invokeBOSService3 invokeBOSService full appId:%s", appId));
        return DispatchServiceHelper.invokeBOSServiceByAppId(appId, serviceName, methodName, paras);
    }
}
