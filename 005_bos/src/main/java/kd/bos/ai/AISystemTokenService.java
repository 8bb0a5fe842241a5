/*
 * Gets an access token for the AI platform and shares it through a distributed cache, with one
 * entry per account. getToken first tries the cached JSON token and keeps it while
 * Token.isValidToken holds. Otherwise it reads the server, app id and private key from the public
 * system parameters and calls getTokenByHttp, which signs the request with getSHA256Str, then
 * caches the new token. When parameters are missing or the request fails, getToken returns a
 * localized message text instead of a token.
 */
package kd.bos.ai;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.ParameterReader;
import kd.bos.util.HttpClientUtils;

public class AISystemTokenService {
   
	/**
	 * 10800, used both as the cache lifetime passed to put and, multiplied by 1000, as a
	 * three-hour margin in milliseconds inside isValidToken.
	 */
	private static final int TOKEN_CACHE_TIMEOUT = 3 * 60 * 60;
	private static final Log log = LogFactory.getLog(AISystemTokenService.class);   	
	private static DistributeSessionlessCache cache = 
			CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("ai_token_cache");
	
	public static final String KEY_APPID = "appid";
    public static final String KEY_TS = "ts";
    public static final String KEY_NONCE = "nonce";    
    public static final String AI_SERVER = "aiserver";    
    public static final String AI_APPID = "aiappid";
    public static final String AI_PRIVATE_KEY = "aiprivatekey";
    public static final String AI_TIME_OUT = "aitimeout";    
    private static final String PROJECTNAME = "bos-business-dao";    
 
    /**
     * 获取ai平台token
     * @param regen
     * @return
     */
    public static String getToken(boolean regen) {
    	Token tokenObj = null;
    	// The cached value is a Token serialized as JSON by the put below; a blank value means
    	// nothing is cached, which forces a refresh.
    	String token = cache.get(getTokenStoreKey());
    	boolean requireRefreshToken = true;
    	// When regen is true the cache is ignored and a new token is always requested.
    	if(!regen && StringUtils.isNotBlank(token)) {
    		tokenObj = SerializationUtils.fromJsonString(token, Token.class);
    		if(tokenObj.isValidToken()) {
    			requireRefreshToken = false;
    		}
    	}
    	
    	//需要刷新token
    	if(regen || requireRefreshToken) {
    		String aiServer = getPublicParameter(AI_SERVER);
            String authUrl = String.format("%s/oauth/auth", aiServer);
            String appId = getPublicParameter(AI_APPID);
            String privateKey = getPublicParameter(AI_PRIVATE_KEY);
            // All three parameters must be non-blank; if any is blank, the message string is
            // returned and nothing is cached, so the next call tries again.
            if(StringUtils.isBlank(aiServer) || StringUtils.isBlank(appId) || StringUtils.isBlank(privateKey)) {
            	log.warn("系统参数："+ getPublicParameterForLog());                
            	return ResManager.loadKDString("ai 平台对应参数未配置", "AISystemTokenService_1", PROJECTNAME);
            }
            //根据参数请求token 
            tokenObj = getTokenByHttp(authUrl, appId, privateKey);
            // A response with a nonzero code or a blank token counts as failure just like a null
            // result, and the existing cache entry is left untouched.
            if(tokenObj == null || tokenObj.getCode() != 0 || StringUtils.isBlank(tokenObj.getToken())) {
            	log.warn("获取ai平台token失败，系统参数："+getPublicParameterForLog());  
            	return String.format(ResManager.loadKDString(
            			"访问ai平台无法访问,参数如下：authUrl :%s, appId: %s, ", "AISystemTokenService_0",PROJECTNAME), authUrl, appId);
            }
            // 保存token缓存
            cache.put(getTokenStoreKey(),SerializationUtils.toJsonString(tokenObj), TOKEN_CACHE_TIMEOUT);
    	}  
    	if(tokenObj == null) {
    		return "";
    	}
    	return tokenObj.getToken();
    }
    
    
    private static String getTokenStoreKey() {
    	// One entry per account: the account id from CacheKeyUtil followed by the suffix aitoken.
    	return CacheKeyUtil.getAcctId()  + "aitoken";
    }    
    
    // 系统参数日志内容，不含私钥
    private static String getPublicParameterForLog() {
    	Map<String,Object> paramData = ParameterReader.loadPublicParameterFromCache();
    	if(paramData == null) {
    		return SerializationUtils.toJsonString(paramData);
    	}
    	// Copies the parameter map so that removing the private key changes only the logged text,
    	// not the map returned by ParameterReader.
    	Map<String,Object> logData = new HashMap<>(paramData);
    	logData.remove(AI_PRIVATE_KEY);
    	return SerializationUtils.toJsonString(logData);
    }
    
    /**
     * 获取系统参数值
     * @param key
     * @return
     */
    public static String getPublicParameter(String key) {
    	Map<String,Object> paramData = ParameterReader.loadPublicParameterFromCache();
    	if(paramData != null && paramData.containsKey(key)) {
    		Object value = paramData.get(key);    
    		// Null, blank and absent values all become an empty string, so callers only need
    		// isBlank checks.
    		return StringUtils.isBlank(value)?"":String.valueOf(value);
    	}
    	return "";
    }
    
    /**
     * 获取实体对象
     * @param authUrl
     * @param appId
     * @param privateKey
     * @return
     */
    protected static Token getTokenByHttp(String authUrl,String appId,String privateKey) {
        // Defaults to 10000 when aitimeout is blank; a non-numeric value makes parseInt throw
        // NumberFormatException, which is outside the try block and reaches the caller.
        String aiTimeOut = StringUtils.isBlank(getPublicParameter(AI_TIME_OUT))?"10000":getPublicParameter(AI_TIME_OUT);
        int timeOut = Integer.parseInt(aiTimeOut);        
        long timestamp = System.currentTimeMillis();
        Map<String, Object> postData = new HashMap<>();
        postData.put(KEY_APPID,appId);
        postData.put(KEY_TS, String.valueOf(timestamp));
        //sha256(appid+private_key+ts);
        postData.put(KEY_NONCE, getSHA256Str(appId,privateKey, timestamp));
        try {
            // The same timeOut value is passed for both timeout arguments.
            String resultStr = HttpClientUtils.post(authUrl, null, postData, timeOut, timeOut);
            if (StringUtils.isNotBlank(resultStr)){
                log.info("请求AI 平台token 成功");
                return SerializationUtils.fromJsonString(resultStr,Token.class);        
            }
            log.error("请求AI 平台token 失败，连接超时");
        } catch (Exception e) {                      
        	log.error(ResManager.loadKDString("访问ai平台故障", "AISystemTokenService_2", PROJECTNAME), e); 
        }
    	// Reached after a blank response or any exception, so the caller sees null in both cases.
    	return null;
    }
    
    /**
     * SHA256摘要
     * @param appid
     * @param privateKey
     * @param timestamp
     * @return
     */
    protected static String getSHA256Str(String appid, String privateKey, long timestamp){
        // Plain concatenation with no separator: appid "a", key "k" and ts 1000 hash the string
        // "ak1000"; Guava's HashCode.toString gives lowercase hex.
        String hashVal = appid + privateKey + timestamp;
        return Hashing.sha256().hashString(hashVal, Charsets.UTF_8).toString();
    }    
    
    public static class Token{
    	private long expireTime;
    	private int code;    	
    	private String aiToken;
    	
    	public Token() {
    		
    	}
    	public Token(long expireTime, int code, String token) {
    		this.expireTime = expireTime;
    		this.code = code;
    		this.aiToken = token;
    	}
		public long getExpireTime() {
			return expireTime;
		}
		public void setExpireTime(long expireTime) {
			this.expireTime = expireTime;
		}
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public String getToken() {
			return aiToken;
		}
		public void setToken(String token) {
			this.aiToken = token;
		}
		public boolean isValidToken() {
			// Example: with now = T ms, an expireTime of T + 4 hours passes, while T + 2 hours
			// fails because subtracting 10,800,000 ms leaves a time before T; so a token is
			// refreshed once it is within three hours of expiring.
			return (0 == this.code) 
					&& StringUtils.isNotBlank(this.aiToken)
					&& ((this.expireTime - TOKEN_CACHE_TIMEOUT * 1000) > System.currentTimeMillis());
		}
    }
}
