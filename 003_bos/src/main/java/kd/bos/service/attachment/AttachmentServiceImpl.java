/*
 * Answers attachment queries for the client: metadata for a stored attachment, a new storage path,
 * upload limits, allowed and forbidden extensions, watermark settings, and several switches.
 * Settings come from JVM system properties, the cached public parameters and the attachment file
 * service. The file service's blacklist and whitelist are kept as JSON strings in a local memory
 * cache set up in the constructor. As a result, getAttSetting asks the file service again only
 * after an entry expires or a fetch fails.
 */
package kd.bos.service.attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.watermark.WaterMark;
import kd.bos.form.watermark.WaterMarkCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.param.ParameterReader;
import kd.bos.servicehelper.AttachmentDto;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.FileNameUtils;

/**
 * 附件服务
 */
public class AttachmentServiceImpl implements IAttachmentService {
	
	private static final Log log = LogFactory.getLog(AttachmentServiceImpl.class);
	
	/**
	 * Public parameter giving an upload limit in megabytes; if it is absent or "0", only the file
	 * service limit applies.
	 */
	private static final String MAX_PLOADSIZE = "maxuploadsize";
	
	private static final String PHONE = "phone";
	
	private static final String NUMBER = "number";
	
	private static String redis_attforbidextkey = "sys_attservice_forbiddenext";
	
	private static String redis_attwhitelistkey = "sys_attservice_whitelist";
	
	/**
	 * Cache entry lifetime in seconds, read once from the system property, with a default of 1800.
	 */
	private static int timeoutSeconds = Integer.getInteger("sys.attserviceparam.timeout", 1800);

	private LocalMemoryCache localCache = null;
    public AttachmentServiceImpl() {
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(timeoutSeconds);
        info.setMaxMemSize(300);
        // Uses the timeout above and a memory size limit of 300.
        localCache = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("sys_attsetting", "forbiddenext", info);
    }

	@Override
	public Map<String, Object> getAttachmentInfoById(AttachmentType attachmentType, String pkId) {
		Map<String, Object> map = new HashMap<>();
		AttachmentDto attachmentDto = new AttachmentDto();
		// Only panel and field types are looked up; any other type reads its values from a newly
		// constructed AttachmentDto.
		if (attachmentType == AttachmentType.attachmentpanel) {
			attachmentDto = AttachmentServiceHelper.getAttachmentInfoByAttPk(pkId);
		} else if (attachmentType == AttachmentType.attachmentfield) {
			attachmentDto = AttachmentFieldServiceHelper.getAttachmentInfoByAttPk(pkId);
		}
		map.put("fileName", attachmentDto.getFilename());
		map.put("size", attachmentDto.getSize());
		map.put("path", attachmentDto.getResourcePath());
		return map;
	}

	@Override
	public String createAttFilePath(String fileName) {
		// The root gets a leading slash and loses a trailing one, so "att/" becomes "/att". The
		// default "/" becomes an empty prefix.
		String rootPath = System.getProperty("attachment.rootpath", "/");
		if (!rootPath.startsWith("/")) {
			rootPath = "/" + rootPath;
		}
		if (rootPath.endsWith("/")) {
			rootPath = rootPath.substring(0, rootPath.length() - 1);
		}
	    // The hyphen-free random UUID gives each call a distinct path, even for the same file
	    // name.
	    String uuid = UUID.randomUUID().toString().replace("-", "");
	    RequestContext rc = RequestContext.get();
		return rootPath + FileNameUtils.getAttachmentFileName(rc.getTenantCode(), rc.getAccountId(), uuid, fileName);
	}
	
	@Override
	public Map<String, Object> getAttSetting() {
	    Map<String,Object> setting = new HashMap<>();
        // 禁止上传的文件类型列表
	    List<String> forbiddenFileTpyeList = new ArrayList<>();
        // 文件服务最大限制
	    int maxUploadSize = FileServiceFactory.getAttachmentFileService().getMaxUploadSize();
	    setting.put("attachmentUploadMaxSize", maxUploadSize);
        Map<String, Object> pubSysParam = ParameterReader.loadPublicParameterFromCache();
        if(pubSysParam!=null) {
        	Object forbidFileTypeParam = pubSysParam.get("forbidfiletype");
        	if(null != forbidFileTypeParam && StringUtils.isNotEmpty(forbidFileTypeParam.toString())) {
        	    // Only the whole value is trimmed, so spaces after commas stay inside the entries.
        	    forbiddenFileTpyeList.addAll(Arrays.asList(forbidFileTypeParam.toString().trim().split(",")));
        	}
        	Object setStr = pubSysParam.get("previewconfig");
        	if(StringUtils.isNotBlank(setStr)) {
        		Map<String,Object> preViewConfig = SerializationUtils.fromJsonString(setStr.toString(), Map.class);
        		// previewtype "1" turns yzjpreview on; any other value, or a missing one, turns it
        		// off.
        		if("1".equals(String.valueOf(preViewConfig.get("previewtype"))))
        			setting.put("yzjpreview",true);
        		else
        			setting.put("yzjpreview",false);
        	}
        	
        	// The megabyte limit can only lower the service limit. For example, 10 gives 10485760
        	// bytes, and against a service limit of 5242880 the value 5242880 is kept. Math.min
        	// returns a long here, so this branch stores a Long where the default stores an
        	// Integer.
        	if(pubSysParam.get(MAX_PLOADSIZE)!=null && !"0".equals(pubSysParam.get(MAX_PLOADSIZE).toString())) {
        		long mb = (int) pubSysParam.get(MAX_PLOADSIZE);
        		setting.put("attachmentUploadMaxSize", Math.min(mb * 1024 * 1024, maxUploadSize));
        	}
        }
		Object str = localCache.get(redis_attforbidextkey);
		boolean requestSuccess = false;
		List<String> sysForbiddenExt = new ArrayList<>();
		// A cached string is parsed back into the list. Otherwise the file service is asked, and
		// its answer is cached only on success. After a failure the list stays empty for this
		// call, and the next call tries again.
		if(StringUtils.isNotBlank(str)){
			sysForbiddenExt = SerializationUtils.fromJsonStringToList(str.toString(), String.class);
		} else {
			requestSuccess = false;
			try {
				sysForbiddenExt = FileServiceFactory.getAttachmentFileService().getForbiddenExtensions();
				requestSuccess = true;
			} catch (Exception e) {
				log.error("获取文件服务黑名单失败，msg:" + e.getMessage());
			}
			if (requestSuccess) {
				localCache.put(redis_attforbidextkey,SerializationUtils.toJsonString(sysForbiddenExt));
			}
		}

		Object whiteStr = localCache.get(redis_attwhitelistkey);
        List<String> whiteTypeList = new ArrayList<>();
		if(StringUtils.isNotBlank(whiteStr)){
		    whiteTypeList = SerializationUtils.fromJsonStringToList(whiteStr.toString(), String.class);
		} else {
			// The whitelist follows the same cache-or-fetch rule, with the success flag reset
			// first.
			requestSuccess = false;
			try {
				whiteTypeList = FileServiceFactory.getAttachmentFileService().getAllowExtensions();
				requestSuccess = true;
			} catch (Exception e) {
				log.error("获取文件服务白名单失败，msg:" + e.getMessage());
			}
			if (requestSuccess) {
				localCache.put(redis_attwhitelistkey,SerializationUtils.toJsonString(whiteTypeList));
			}
		}
		// Public-parameter entries come first, and distinct() drops later duplicates.
		forbiddenFileTpyeList.addAll(sysForbiddenExt);
        setting.put("forbidfiletype", forbiddenFileTpyeList.stream().distinct().collect(Collectors.toList()));
        // An empty whitelist leaves the key out entirely.
        if(!whiteTypeList.isEmpty()) {
        	setting.put("whitelist", whiteTypeList);
        }
        return setting;
	}
	
	@Override
	public Object getAttachmentWaterMark(String formPkId) {
		Map<String, Object> waterMarkMap = new HashMap<>(16);
		WaterMark waterMark = WaterMarkCache.loadFromCache(formPkId);
		WaterMarkCache.setWaterMarkText(waterMark);
		if (waterMark != null) {
			waterMarkMap.put("textType", waterMark.getTextType());
			waterMarkMap.put("level", waterMark.getLevel());
			waterMarkMap.put("objectId", waterMark.getObjectId());
			waterMarkMap.put("picture", waterMark.getPicture());
			waterMarkMap.put("type", waterMark.getType());
			waterMarkMap.put("visible", waterMark.isVisible());
			waterMarkMap.put("text", waterMark.getText());
		}
		return waterMarkMap;
	}

	@Override
	public boolean isEncrptyPath() {
		// 指定账户或公共参数开启时使用加密路径
		if (RequestContext.get() == null) {
			return false;
		}
		String accountId = RequestContext.get().getAccountId();
		// Accounts listed in this JSON array property use encrypted paths whatever the public
		// parameter says; the default "[]" lists none.
		String accountStr = System.getProperty("attachment.encrptypath.accountids", "[]");
		List<String> accounts = SerializationUtils.fromJsonStringToList(accountStr, String.class);
		if (accounts.contains(accountId)) {
			return true;
		}
		Map<String, Object> cache = SystemParamServiceHelper.loadPublicParametersFromCache();
		if (cache != null && cache.size()>0 && cache.get("encrptypath") != null) {
			// parseBoolean is true only for "true" in any letter case, so any other value means
			// false.
			return Boolean.parseBoolean(cache.get("encrptypath").toString());
		}
		return false;
	}

	@Override
	public boolean isImageEncrptyPath() {
		Map<String, Object> cache = SystemParamServiceHelper.loadPublicParametersFromCache();
		if (cache != null && cache.size()>0 && cache.get("imageencrptypath") != null) {
			return Boolean.parseBoolean(cache.get("imageencrptypath").toString());
		}
		return false;
	}

	@Override
	public boolean checkFilePermission() {
		// Permission checks stay off unless the system property is "true".
		return Boolean.parseBoolean(System.getProperty("check.file.permission", "false"));
	}

	@Override
	public boolean checkTempFilePermission() {
		return Boolean.parseBoolean(System.getProperty("check.tempfile.permission", "false"));
	}
}
