/*
 * Builds the data a client needs to share the current form and sends it to the client as a
 * "shareToYZJ_PC" action. When the operation runs, pcShare checks the page cache for
 * "yzjShareData": if present, getshareDataFromPlugin builds the payload from that serialized model
 * plus a group ID read from the database; otherwise getshareDataGeneral builds it from the form
 * caption, the bill number and a URL derived from the request's client URL. Both builders first
 * encrypt a small parameter string with the tenant's private key taken from the login cache. They
 * then return "initdata" and "sharedata" maps, or only "error" when the key cannot be used. The
 * last map built is kept in rtnArg.
 */
package kd.bos.form.operate;

import java.security.Key;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.IMobileBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.YzjShareDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.CacheLoginData;
import kd.bos.util.EncryptUtils;

import org.apache.commons.codec.binary.Base64;

public class Cooperation extends DefaultDynamicFormOperate {
	private static Log log =LogFactory.getLog(Cooperation.class);
    /**
     * Read once when the class loads from the "YZJAppID" system property and null if it is unset;
     * lightAppId below copies this value at the same moment, so a later property change reaches
     * neither field.
     */
    private static String appId = System.getProperty("YZJAppID");
    private static String appName = System.getProperty("YZJAppName");
    private static String lightAppId = appId;
	/**
	 * Sent unchanged as the "thumbData" entry of the plugin-branch payload; the general branch
	 * sends a "thumbUrl" instead.
	 */
	private static String thumbData = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6MDBDQjBDRTUwOTk2MTFFNUEwRDQ4MDhFOTkyODQ4RkIiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6MDBDQjBDRTYwOTk2MTFFNUEwRDQ4MDhFOTkyODQ4RkIiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDowMENCMENFMzA5OTYxMUU1QTBENDgwOEU5OTI4NDhGQiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDowMENCMENFNDA5OTYxMUU1QTBENDgwOEU5OTI4NDhGQiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhU99ZkAAAYBSURBVHja7FtpbFRVFP46FSildKMLbVlsCy0BREpKqAXFpSBWjWBCiNG4RFxjosaoVeKSGKv+MGiUPwLRGI0JGlzQRptiJUaFVKAIlZYihdrSBULbKV3oNp7j7TjvDtPp4hvm8Xq+5Dbv3vfmzpvz3fOdc5eGuFwuoCh1LoA3qeRRiYQgkHBSKaFSgPya6hDXd1dmUmUvlWixzSVFK5UcB/0pFOMHBWzzQseg7AiCg9UO0fygIsIhNgguhAAhQAgQCAFCgEAIEAIEQoAQIBAChACBECAECIQAIUAgBAgBAiFACBAIAUKAQAiwJ64ISK+Jq4HUB4GoRUBo2OVrnf5uoO0wULMNaCoOyFfw2VCXqT1mPg+kP2q/oVqzFThaaHEJSsyzp/EZqQ8pz7Y0Aakb7S3YAfh95hLAmm9nRC+yOAGhk22eM06SNFTSUH8oShWLigcIAQIhQAgQBCUI59fY32ImJxriASJBQoBACJAgPP7gGgDO7QPOlAItB4HOU0DPOWrvJ6tMBcJnApHzgbjlQMIqapsiBJiCgV7g78+AE1uBrjrfz/S1A84/Van7Qi0yzlgPpD9m+uuYuyNm9TS0lUb6H88C5/8a2+dDw4H+TvGAMaH2U6DiVZKYvrH3YbLxxw8BJz4AKt/w4f+Ug8QuI43PI63PJa3PJb2freSGN+O7asljyoHGHyhO/KRiRgBgfwk6vQsof5Kjrt6ecCMw7wUgYs7wfbQfA6reApp/lDR0VODM5nCBbvwQcvqFrwPZ20dmfMbUDPX84s2m74rZW4IqXtZ1OyQUWLJFP93AWVHDLnXux1kJ9LaoNDQiQ53ySFnn2WpNXgtMjAf2b1QyJRLkBy2/A7+t19tYctIe9tTP/gwceUl5ylCYlADMJyKTbjXI2tcka0+JBPnFyY/0etwK3fh1O4CyB/wbn3GhGTj4hJo3uJF8h06IEOCdLnaRpJQYHZ1Gf4HBO/ZTbHhRzXpHCs6imnd76pnPKUkTAnzJzwHS9gueeswSIHKBew2CYsMruvE5sM4lSVlZCqypAq7fA2Q8oyZenrULJVfufsNnUSZ1w2UQhH+lwNV6SF1HLwZyvxxsX6fybL/tV1P7V6P/TmeFXk9c5bk+s0e/75gILPuESMr2tLFx55DsxK8E9m5QHsXobgDq6X1mbhjs92YvT7OiB7iN/+91+SivD43tO7vq9Xp0lue6uVS/l/aIbnwjoq4iz3habzPOBXiAiAT5QK9Tr09ONswNTur3Utb67yv5tovnFv/1O8NiBPhaKzGOrpFcxy713T4ahHpNloyTp74O/V7YdP99hSXpdePnTTiKaW4MYPmYlqu3XfO572eHas/Z8f/fY0KUl0e0UT4fP5jXx+n3uhuBKWlD98W6b8TE2KE9LegeULPdGhIUka7XjcvP3ie464cJ8qe/9YoLhs931lqMAA5Q1e8GnwBv6Wop81xPX6NWQd3glVKeNftC2xH6PZv1tqRbfPdrmSBc/Q7NMO+jaf4vprjomMCSYvQCXhF15/18L+l2w1oQ5fX77lHv3UEBeqBHBdrj7+kpKGNaji6xDUUWWwuyMnglM3kw4+G9X55vjEZCWPtzd6o9A3e84z4kDR0hqt5Wo9ttzKUfeow5rPFjgOxtnufZm46+JmtBo0L8tfRrJ+gytfwbYPa9erumD2SelDuBFUX6ZO74+2q5wwSMDwmadTewkEdsiO/7LEmcQPD/BPecpTSWPCRyHpBw08XzhFMfq71luISAkRn/LrUDZjQ+B16WEW2xbRjwxg1vS5qcatt7R4wnZAu8Rj7P1nkfgDMeXnDj8z7+/pufiWr8HjhGMaTD/A0ne3sA7/9eV0x6n+pZRii7X8/7efuRpSYmSwVZrvO2ZHcT4KR5QNNutSkTqFe0vQTxEcOsLWop4sDj6nCWlcbIuJkHWBRyOloIEAIEQoAQIBAChACBECAECIQAIUAgBAgBAiFACBAIAUKAQAiwPwFOMUPQcJ4JKBE7BA3FTMAmKq1ii0sOtvkmB/JrKukih8pOKu1il4CjfdDWOWz7fwQYAACxsutLQS74AAAAAElFTkSuQmCC";
    
    /**
     * Overwritten on each share; it holds whichever map was last handed to the client proxy.
     */
    private Map<String, Object> rtnArg = new HashMap<String, Object>();	
   
    /**
     * Set to empty only by getshareDataOther and read by getshareDataGeneral's log; the plugin
     * branch declares a local of the same name that hides this field.
     */
    private String callBackUrl="";
    /**
     * Page-cache key whose content decides which payload builder runs.
     */
    private static final String YZJSHAREDATA = "yzjShareData";
    /**
     * Resource project name passed to every ResManager.loadKDString lookup in this class.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String WEBPAGEURL = "webpageUrl";

	/**
	 * A null, empty or whitespace-only cache value falls to the general builder, so the plugin
	 * builder always receives non-blank JSON to deserialize.
	 */
	private <T> void pcShare() throws Exception {
    	IPageCache pageCache = this.getView().getService(IPageCache.class);
        String syzjShareData = pageCache.get(YZJSHAREDATA);
        if(!StringUtils.isBlank(syzjShareData)){
        	rtnArg = getshareDataFromPlugin();
        	log.info("--------云之家分享插件开始！");
        }else{
        	rtnArg = getshareDataGeneral();
        	log.info("--------云之家分享移动通用单据开始！");
        }				
        // The client receives whatever map the builder returned, including a map that holds only
        // "error".
        this.getView().getService(IClientViewProxy.class).addAction("shareToYZJ_PC", rtnArg);
    }
	
	@Override
	public OperationResult invokeOperation() {
		try {
			pcShare();
		} catch (Exception e) {
			log.error((e.getMessage()));
		}
		return null;
	}
	
	
	
    
    private <T> Map<String, Object> getshareDataFromPlugin() {
        Map<String, Object> arg = new HashMap<String,Object>();
        //1.1 取得EID
        RequestContext requestContext = RequestContext.get();
        // The tenant (account) ID selects the login-cache entry whose "Eid" and "KeyData" values
        // identify and authorize the tenant.
        String tenantID = CacheKeyUtil.getAcctId();         
        String cacheType = CacheLoginData.getType4YzjEKey(tenantID);
        Map<String, String> mpEidKey = CacheLoginData.getCache(cacheType);        
        String eid = mpEidKey.get("Eid") ;
        //1.2 组装参数到sYzjPara内
        	String sYzjPara = String.format("{\"privatevalue\":%s,\"flag\":\"0\",\"bizNo\":\"NEXTCLOUDERP\"}",
    				requestContext.getUserOpenId());
        //1.3 取得私钥并加密        
        byte[] keyByte = Base64.decodeBase64(mpEidKey.get("KeyData"));
        String sKey = "";
        Key privateKey=null;
		try {
			privateKey = EncryptUtils.restorePrivateKey(keyByte);
			sKey = EncryptUtils.encryptWithEncodeBase64UTF8(sYzjPara, privateKey);
		} catch (Exception e) {
			 log.error("获取用租户的KeyFile失败，导致无法无法调用云之家即时通讯组件。");
			 arg.put("error", ResManager.loadKDString("获取用租户的KeyFile失败","Cooperation_0",BOS_FORM_BUSINESS));
			 return arg;
		}           
        //2、把需要传给JS的初始化信息写入initData
        Map<String , Object> initData = new HashMap<String, Object>();
        String ticket= "";
        initData.put("eid", eid);     
        initData.put("data", sKey);

        
        String content = "";
        String webpageUrl = "";
        String cellContent = "";
        String sharedObject = "";	
        String yzjGroupId ="";
        List<String> listSelected = new ArrayList<String>();       
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        String syzjShareData = pageCache.get("yzjShareData");
        
        // Title, content, URLs, cell content, selected list, form ID and primary key all come from
        // this deserialized model.
        YzjShareDataModel<T> yzjShareDataModel = SerializationUtils.fromJsonString(syzjShareData, YzjShareDataModel.class);

		String title =yzjShareDataModel.getTitle();
		listSelected =yzjShareDataModel.getSelected();
		title =yzjShareDataModel.getTitle();
		content =yzjShareDataModel.getcontent();
		webpageUrl =yzjShareDataModel.getWebpageUrl();
		cellContent =yzjShareDataModel.getCellContent();
		// The shared-object scope is fixed to "all" regardless of the model.
		sharedObject ="all";
		yzjGroupId ="";   
		String formid =  yzjShareDataModel.getFormid();
    	String pkid = yzjShareDataModel.getPkId();
		
		// Looks up a stored group for this form and record; yields "" when none exists.
		yzjGroupId =getGroupId(formid, pkid);
		
		String callBackUrl = yzjShareDataModel.getCallBackUrl();

        Map<String , Object> shareData = new HashMap<String , Object>();     
        shareData.put("appId", appId);
        shareData.put("appName", appName);
        shareData.put("lightAppId", lightAppId);

        shareData.put(TITLE, title);
        shareData.put(CONTENT, content);
        
        shareData.put("thumbData", thumbData);
        // "selected" is added only when the list is non-null and has at least one entry, so the
        // client sees no such key otherwise.
        if (!StringUtils.isBlank(listSelected)&& listSelected!=null && listSelected.size()>0)
        	shareData.put("selected", listSelected);
        shareData.put(WEBPAGEURL, webpageUrl);
        shareData.put("cellContent", cellContent);
        shareData.put("sharedObject", sharedObject);
        shareData.put("callBackUrl",callBackUrl);
        shareData.put("yzjGroupId", yzjGroupId);
        log.info("getshareDataFromPlugin."+"getshareDataFromPlugin：单击轻应用分享插件分支yzjGroupId："+yzjGroupId + " formid="+formid+" pkid="+pkid);
        log.info("getshareDataFromPlugin."+"getshareDataFromPlugin：单击轻应用分享插件分支callBackUrl："+callBackUrl);
        log.info("getshareDataFromPlugin."+"getshareDataFromPlugin：单击轻应用分享插件分支webpageUrl："+webpageUrl);
        // The client gets a two-level map: "initdata" for the encrypted identity and "sharedata"
        // for the message.
        arg.put("initdata", initData);
        arg.put("sharedata",shareData);
        return arg;
    }
    
    
    
    /**
     * Repeats the plugin builder's key and encryption prelude, but derives the message from the
     * open form instead of the page cache.
     */
    private <T> Map<String, Object> getshareDataGeneral() {
        Map<String, Object> arg = new HashMap<String,Object>();
        //取得EID
        RequestContext requestContext = RequestContext.get();
        String tenantID = CacheKeyUtil.getAcctId();         
        String cacheType = CacheLoginData.getType4YzjEKey(tenantID);
        Map<String, String> mpEidKey = CacheLoginData.getCache(cacheType);        
        String eid = mpEidKey.get("Eid") ;
        //组装参数到sYzjPara内
    	String sYzjPara = String.format("{\"privatevalue\":%s,\"flag\":\"0\",\"bizNo\":\"NEXTCLOUDERP\"}",
				requestContext.getUserOpenId());
        //取得私钥并加密        
        byte[] keyByte = Base64.decodeBase64(mpEidKey.get("KeyData"));
        String sKey = "";
        Key privateKey=null;
		try {
			privateKey = EncryptUtils.restorePrivateKey(keyByte);
			sKey = EncryptUtils.encryptWithEncodeBase64UTF8(sYzjPara, privateKey);
		} catch (Exception e) {
			 log.error("获取用租户的KeyFile失败，导致无法无法调用云之家即时通讯组件。");
			 arg.put("error", ResManager.loadKDString("获取用租户的KeyFile失败","Cooperation_0",BOS_FORM_BUSINESS));
			 return arg;
		}            
        //2、把需要传给JS的初始化信息写入initData
        Map<String , Object> initData = new HashMap<String, Object>();
        String ticket= "";
        initData.put("eid", eid);     
        initData.put("data", sKey);
        
        IDataModel model = this.getView().getService(IDataModel.class);
        // The shared title is the form's configured caption.
        String title = this.getView().getFormShowParameter().getFormConfig().getCaption().toString();
        String content = "";
        String openNewPage = "";
        // A fixed image address is sent as "thumbUrl" in place of the embedded thumbData.
        String thumbUrl = "http://yunzhijia.com/pubacc/public/data/16/05/17/LbvBtFVR.jpg";      
	   	String billNoField ="";
	   	String billNo ="";
	   	// The bill number is read only when the data model is a bill entity that names a
	   	// bill-number field; otherwise it stays empty.
	   	if (model.getDataEntityType() instanceof BillEntityType) {	    	
	        BillEntityType  billEntityType = (BillEntityType) model.getDataEntityType();
	        billNoField = billEntityType.getBillNo();
	        if (!StringUtils.isBlank(billNoField))
	        	billNo = (String) model.getValue(billNoField);	        
		}
        String formUrl =getShareUrl();
        // An empty bill number is replaced by a localized placeholder. For bill number X001 the
        // default content reads 单据编号为：[X001]的单据.
        if(StringUtils.isBlank(billNo)) billNo = ResManager.loadKDString("空","Cooperation_1",BOS_FORM_BUSINESS) ;
        content = ResManager.loadKDString("单据编号为：[","Cooperation_2",BOS_FORM_BUSINESS) + billNo + ResManager.loadKDString("]的单据","Cooperation_3",BOS_FORM_BUSINESS) ;
        String webpageUrl = formUrl;
        Map<String , Object> shareData = new HashMap<String , Object>();     
        
        // Unlike the plugin payload, this one carries no appId, appName, lightAppId, cellContent
        // or group ID.
        shareData.put(CONTENT, content);
        shareData.put(TITLE, title);
        shareData.put("thumbUrl", thumbUrl);
        shareData.put(WEBPAGEURL, webpageUrl);
        log.info("getshareDataGeneral：单击轻应用分享另外分支的内容URL："+webpageUrl);
        log.info("getshareDataFromPlugin."+"getshareDataFromPlugin：单击轻应用分享插件分支callBackUrl："+callBackUrl);
        arg.put("initdata", initData);
        arg.put("sharedata",shareData);
        return arg;
    }
	    
    /**
     * Returns a flat map with no initdata/sharedata nesting and no encryption. appName serves as
     * title, content and cell content, and thumbData and yzjGroupId are sent empty.
     */
    private <T> Map<String, Object> getshareDataOther() {
        String content = "";
        String webpageUrl = "";
        String cellContent = "";
        String sharedObject = "all";	
        String formUrl =getShareUrl();
        content=appName;
        cellContent=appName;
        String title = appName;
        // Clears the shared callBackUrl field before it is copied into the map.
        callBackUrl="";
        Map<String , Object> arg = new HashMap<String, Object>();
        arg.put("appId", appId);
        arg.put("appName", appName);
        arg.put("lightAppId", lightAppId);
        arg.put(TITLE, title);
        arg.put(CONTENT, content);
        arg.put("thumbData", "");
        arg.put(WEBPAGEURL, formUrl);
        arg.put("cellContent", cellContent);
        arg.put("sharedObject", sharedObject);
        arg.put("callBackUrl",callBackUrl);
        arg.put("yzjGroupId", "");
        log.info("getshareDataOther：单击轻应用分享另外分支的内容URL："+webpageUrl);
    	return arg;
    }
    
    /**
     * Rebuilds the application base from the client URL by cutting at the last action path. For
     * example, B/form/invokeAction.do with form F1 and key 9 becomes
     * B/integration/yzjShareOpen.do?formId=F1&pkId=9. If neither action path is found, the result
     * is "".
     */
    private String getShareUrl() {
    	String formid = this.getView().getFormShowParameter().getFormId();
    	String formUrl = "";									
    	String	pkid = "";
    	   	
    	// A primary key is taken only for bill views, whose show parameter is cast to
    	// BillShowParameter.
    	if (this.getView() instanceof IBillView ){
    		BillShowParameter showParameter =(BillShowParameter) this.getView().getFormShowParameter();
        	if (!StringUtils.isBlank(showParameter.getPkId())) pkid=showParameter.getPkId().toString();
    	}
        RequestContext requestContext = RequestContext.get();
        String clientUrl = requestContext.getClientUrl();
        int last = clientUrl.lastIndexOf("/form/invokeAction.do");
        // The batch path is tried when the single-action path is absent; a match at index 0 is
        // also treated as absent.
        if(last<=0){
            last = clientUrl.lastIndexOf("/form/batchInvokeAction.do");
        }
        if (last>0) {
	        clientUrl = clientUrl.substring(0,last);
	        formUrl = clientUrl+"/integration/yzjShareOpen.do";
	        if(!"".equals(formid) && !StringUtils.isBlank(formid)){
	        	formUrl += "?formId="+formid;
	        }
	        // pkId is joined with "&", so it follows the formId query parameter added just above.
	        if(!"".equals(pkid) && !StringUtils.isBlank(pkid)){
	        	formUrl += "&pkId="+pkid+"";
	        }
        }
        return  formUrl;
    }
    
    /**
     * Uses the same base extraction as getShareUrl with a different path. For example,
     * B/form/invokeAction.do with key 9 and form F1 gives
     * B/auth/yzjChatCallbackAction.do?&pkid=9&formId=F1.
     */
    private String getCallBackUrl() {
    	String formid = this.getView().getFormShowParameter().getFormId();
		String callBackUrl = "";
    	
    	// Casts without checking, so the view's show parameter must be a BillShowParameter.
    	BillShowParameter showParameter =(BillShowParameter) this.getView().getFormShowParameter();
    	String	pkid = "";
    	if (!StringUtils.isBlank(showParameter.getPkId())) pkid=showParameter.getPkId().toString();
        RequestContext requestContext = RequestContext.get();
        String clientUrl = requestContext.getClientUrl();
        int last = clientUrl.lastIndexOf("/form/invokeAction.do");
        if(last<=0){
            last = clientUrl.lastIndexOf("/form/batchInvokeAction.do");
        }
        if (last>0) {
	        clientUrl = clientUrl.substring(0,last);
	        callBackUrl = clientUrl+"/auth/yzjChatCallbackAction.do?";
	        if(!"".equals(pkid) && !StringUtils.isBlank(pkid)){
	        	callBackUrl += "&pkid="+pkid;
	        }
	        if(!"".equals(formid) && !StringUtils.isBlank(formid)){
	        	callBackUrl += "&formId="+formid;
	        }
        }

		return callBackUrl;
	}
    
    /**
     * Mobile bill and mobile views follow the same two-branch choice as pcShare. Any other view
     * gets the flat getshareDataOther map. All three paths use the same client action name.
     */
    private void sendshareData(){
    	if(this.getView()  instanceof IMobileBillView || this.getView()  instanceof IMobileView){
        	log.info("--------正在准备分享到云之家的信息...");
        	IPageCache pageCache = this.getView().getService(IPageCache.class);
            String syzjShareData = pageCache.get(YZJSHAREDATA);
            if(!StringUtils.isBlank(syzjShareData)){
            	rtnArg = getshareDataFromPlugin();
            	log.info("--------分享插件开始！");
            }else{
            	rtnArg = getshareDataGeneral();
            	log.info("--------分享移动通用单据开始！");
            }	                  
            this.getView().getService(IClientViewProxy.class).addAction("shareToYZJ_PC", rtnArg);
        	log.info("--------分享完毕！");
        } else{        
            rtnArg = getshareDataOther();
            this.getView().getService(IClientViewProxy.class).addAction("shareToYZJ_PC", rtnArg);
            log.info("--------分享其他单据完毕！");
        }
    }

	/**
	 * Queries the basedata route for groups stored against the form ID and primary key. Ordering
	 * by FGROUPID and reading only the first row returns the smallest group ID.
	 */
	private <T> String getGroupId(String formid,String pkid) {
		String strSQL ="SELECT FGROUPID FROM T_BAS_BILLYZJGROUP"
				+ " Where FFORMID=? AND FPKID=? "
				+ " ORDER BY FGROUPID ";
		String groupid = DB.query(DBRoute.basedata, strSQL, new Object[] {formid, pkid}, new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws Exception {
				String sFdata = null;
				try {
					if (rs.next())	
						sFdata = rs.getString("FGROUPID");
					return sFdata;
				} catch (SQLException e) {
					// SQL errors while reading the row are rethrown as KDException with the SQL
					// error code.
					throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s",e.getMessage()));
				}
			}			
		});
		// A null or blank result becomes "", so callers always receive a non-null string.
		if(StringUtils.isBlank(groupid)) groupid ="";
		return groupid;
	}
    
}
