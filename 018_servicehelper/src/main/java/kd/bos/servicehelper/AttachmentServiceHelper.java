/*
 * Keeps attachment-panel rows in the bos_attachment entity in step with the files they point to.
 * It stores uploads, moving temp-cache files into the attachment file service, lists rows back as
 * maps with download and preview URLs, and handles renaming, marking and removal. It can also bind
 * files that are already stored to a bill's attachment panels or attachment fields. Temp uploads
 * go through saveTempToFileService, which builds a storage path, compresses large images when the
 * "compresspicsize" public parameter is set, and returns the URL written into FFileId. Binding
 * runs bindingAttachment, then doParamsValid to check input and fill a BindingAttachmentInfo, then
 * doSyncData, which sends each key to panel or field sync. The shared state is a locked date
 * formatter, a five-thread pool for background file deletion, and the image extension set.
 */
package kd.bos.servicehelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.utils.FileUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentOpType;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mservice.attachment.IAttachmentManagerService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.session.EncreptSessionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.FileNameUtils;

@KSObject
public class AttachmentServiceHelper{
	
	/**
	 * Entity number of the attachment-panel table behind the panel queries, inserts, updates and
	 * deletes in this class; the literal "bos_attachment" used by the lookup methods near the end
	 * names the same entity.
	 */
	private static final String AttachmentPanelEntityNumber = "bos_attachment";
	
	private static final String CREATE_DATE = "createdate";
	private static final String CREATOR = "creator";
	private static final String FNUMBER = "FNUMBER";
	private static final String F_INTER_ID = "FInterID";
	private static final String F_BILL_TYPE = "FBillType";
	private static final String F_MODIFY_TIME = "FModifyTime";
	private static final String FALIAS_FILE_NAME = "FaliasFileName";
	private static final String FATTACHMENT_PANEL = "fattachmentpanel";
	private static final String F_EXT_NAME = "FExtName";
	private static final String F_FILE_ID = "FFileId";
	private static final String F_ID = "ID";
    private static final String F_ID_FILEID = "ID,FFileId";
	private static final String FDESCRIPTION = "fdescription";
	private static final String F_ATTACHMENT_NAME = "FAttachmentName";
	private static final String LAST_MODIFIED = "lastModified";
	private static final String FATTACHMENTSIZE = "FATTACHMENTSIZE";
	/**
	 * Marker substring of a URL served by the temp file cache download endpoint. A URL containing
	 * it still has to be moved into the file service (saveTempAttachments) or dropped from the
	 * cache (remove); any other URL already points at a stored file.
	 */
	private static final String CONFIG_KEY = "tempfile/download.do?configKey";
	private static final String FCREATEMEN = "FCREATEMEN";
	private static final String SUCCESS = "success";
	private static final String FEXTNAME = "FEXTNAME";
	private static final String DESCRIPTION ="description";
	private static final String FCREATETIME = "fcreatetime";
	private static final String FNUMBER_ASC = "FNUMBER ASC";
	private static final String UTF_8 = "UTF-8";
	private static final String STATUS = "status";
	private static final String BILL_PK_ID = "billPkId";
	/**
	 * Prefix for the validation messages doParamsValid returns about entries of the "data"
	 * parameter; the rest of each message adds the attachment key and the 1-based item position.
	 */
	private static final String DATA_PARAM = "data参数 : ";
	private static final String FORM_NUMBER = "formNumber";

    /**
     * SimpleDateFormat keeps mutable parse state, so it is read only through parseDateTime, which
     * locks on the instance. The pattern expects text such as year-month-day followed by
     * hour:minute:second separated by a space.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Parses the createTime and lastModified strings of the binding DTOs. Text that does not match
     * the pattern throws ParseException, which doSyncData turns into a generic Exception carrying
     * the cause's text.
     */
    private static Date parseDateTime(String text) throws ParseException {
        synchronized (sdf) {
            return sdf.parse(text);
        }
    }

    public static final String PLUS = "+";
    public static final String DIV = "/";
    public static final String QUES = "?";
    public static final String PER = "%";
    public static final String WELL = "#";
    public static final String AND = "&";
    public static final String EQUAL = "=";
    /**
     * SPECIAL_SYMBOLS are swapped for "_" in the stored file-name segment by replaceSpeSymbol,
     * while SPECIAL_CHARACTERS are deleted outright from the bill pk segment by replaceSpeChar;
     * both keep the storage path free of URL-significant characters.
     */
    public static final String[] SPECIAL_SYMBOLS = {PER, EQUAL, PLUS};
    public static final String[] SPECIAL_CHARACTERS = {PLUS, DIV, QUES, PER, WELL, AND, EQUAL};

	private static Log log = LogFactory.getLog(AttachmentServiceHelper.class);

    /**
     * Five worker threads used only by remove, so deleting stored files and their preview copies
     * does not block the caller; tasks queued here may still run after remove has returned and the
     * rows are gone.
     */
    private static final ThreadPool threadPool = ThreadPools.newFixedThreadPool("AttachmentServiceHelper", 5);

    public static final String IMAGE_TYPE = "jpg,jpeg,png,gif,bmp,tiff,tga,ico,dib,rle,emf,jpe,jfif,pcx,dcx,pic,tif,wmf";

    /**
     * Built once from IMAGE_TYPE. Membership is case-sensitive, so every caller lower-cases the
     * extension first: "PNG" becomes "png" and matches, while "PNG" itself would not.
     */
    private static final Set<String> IMAGE_TYPES = new HashSet<>(Arrays.asList(IMAGE_TYPE.split(",")));

    /**
     * Whether the lower-case extension is one entry of IMAGE_TYPE.
     */
    public static boolean isImageType(String extName) {
        return IMAGE_TYPES.contains(extName);
    }

    /**
     * Merges newly uploaded attachments into a JSON map keyed by attachment key. An empty or null
     * cache string starts a fresh map; otherwise the existing list under attachKey is extended.
     * Example: a cache of {"p1":[a]} plus [b] gives {"p1":[a,b]}, each map stamped with
     * createdate, creator and endProgress before serialization. The deserialized value must be a
     * list of maps for the cast to hold.
     */
    public static String getCacheJsonString(String attachKey, List<Map<String, Object>> attachments,
                                            String cacheJsonString) {
        Map<String, Object> attachmentInfo = null;
        if(StringUtils.isEmpty(cacheJsonString)){
            attachmentInfo = new HashMap<>();
        } else {
            attachmentInfo = (Map<String, Object>)SerializationUtils.fromJsonString(cacheJsonString, Map.class);
        }
        if(attachmentInfo.get(attachKey) == null) {
            attachmentInfo.put(attachKey, attachments);
        } else {
            List<Map<String, Object>> oldAttachments = (List<Map<String, Object>>)attachmentInfo.get(attachKey);
            oldAttachments.addAll(attachments);
            attachmentInfo.put(attachKey, oldAttachments);
        }
        setAttCreatedateAndCreators((List<Map<String, Object>>)attachmentInfo.get(attachKey));
        cacheJsonString = SerializationUtils.toJsonString(attachmentInfo);
        // The passed-in maps are stamped a second time after the JSON is produced, so the caller's
        // maps carry a timestamp a little later than the one inside the returned string.
        setAttCreatedateAndCreators(attachments);
        return cacheJsonString;
    }

    private static void setAttCreatedateAndCreators(List<Map<String, Object>> attachments) {
        for(Map<String, Object> attachment : attachments) {
            setAttCreatedateAndCreator(attachment);
        }
    }

    /**
     * createdate is the current time in epoch milliseconds, creator is the current user's name
     * wrapped as a LocaleString, and endProgress is forced to true; the same map is changed in
     * place.
     */
    private static void setAttCreatedateAndCreator(Map<String, Object> attachment) {
        attachment.put(CREATE_DATE, new Date().getTime());
        attachment.put(CREATOR, new LocaleString(RequestContext.get().getUserName()));
        attachment.put("endProgress", true);
    }
    /**
     * 保存临时附件
     * 
     * @param formId
     * @param pkId
     * @param appId
     * @param attachmentMap
     */
    @KSMethod
    public static DynamicObjectCollection saveTempAttachments(String formId, Object pkId, String appId,Map<String, Object> attachmentMap) {
        // The bill pk is turned into text so the FInterID filters compare strings; for example a
        // Long 1001 becomes "1001". A null pk becomes the text "null" here.
        pkId = pkId instanceof String ? pkId : ("" + pkId);
        ORM orm = ORM.create();
        // Collects every row to be saved in the single save at the end. It starts as the result of
        // a query for FNUMBER "-1", so it also holds any rows already carrying that number.
        DynamicObjectCollection attDynColls = orm.getByFilter(AttachmentPanelEntityNumber, new QFilter[] {new QFilter(FNUMBER, QCP.equals, "-1")});
        // Read once per call and used as a threshold in kilobytes; 0 means image sizes are
        // recorded as given.
        long compressPicSize = getCompressPicSize();
        for (Map.Entry<String, Object> info : attachmentMap.entrySet()) {
            String attachKey = info.getKey();
            List<Map<String, Object>> attachments = (List<Map<String, Object>>) info.getValue();
            List<AttachmentInfo> infos = new ArrayList<>(10);
            for (Map<String, Object> attach : attachments) {
                // A row is identified by the client uid together with the bill pk and form id. No
                // match inserts a new row; one or more matches are each updated with the incoming
                // values.
                QFilter[] filters = {new QFilter(FNUMBER, QCP.equals, attach.get("uid")),
                        new QFilter(F_INTER_ID, QCP.equals, pkId), new QFilter(F_BILL_TYPE, QCP.equals, formId)};
                DynamicObjectCollection dynColl = orm.getByFilter(AttachmentPanelEntityNumber, filters);
                if (dynColl == null || dynColl.isEmpty()) {
                    DynamicObject dynamicObject = orm.newDynamicObject(AttachmentPanelEntityNumber);
                    DynamicObject dynamicObjectTemp = new DynamicObject(dynamicObject.getDynamicObjectType());
                    long id = orm.genLongId(AttachmentPanelEntityNumber);
                    dynamicObject.set("id", id);
                    dynamicObject.set(FNUMBER, attach.get("uid"));
                    dynamicObject.set(F_BILL_TYPE, formId);
                    dynamicObject.set(F_INTER_ID, pkId);
                    Date today = new Date();
                    // In the insert branch a non-null lastModified must be a Long holding epoch
                    // milliseconds, or the cast throws. The update branch below also accepts date
                    // text.
                    Object lastModified = attach.get("lastModified");
                    if (null != lastModified) {
                        dynamicObject.set(F_MODIFY_TIME, new Date((long) lastModified));
                    } else {
                        dynamicObject.set(F_MODIFY_TIME, today);
                    }
                    dynamicObject.set(FCREATETIME, today);
                    String name = (String) attach.get("name");
                    dynamicObject.set(FALIAS_FILE_NAME, name);
                    dynamicObject.set(F_ATTACHMENT_NAME, name);
                    // The extension is the text after the last dot. With no dot, lastIndexOf gives
                    // -1 and the whole name is kept, so "readme" yields "readme" and "a.PNG"
                    // yields "PNG".
                    String extName = (null == name) ? "" : name.substring(name.lastIndexOf('.') + 1);
                    dynamicObject.set(F_EXT_NAME, extName);


                    Long size;
                    // Only the recorded size is capped, to match what compressed upload produces.
                    // With compressPicSize 500 and a 800000-byte jpg: 800000 > 500*1024 = 512000,
                    // so 512000 is stored. The size is parsed from its text form, so Integer, Long
                    // or numeric strings all work; a missing size throws NullPointerException.
                    if(isImageType(extName.toLowerCase()) && compressPicSize != 0 &&
                            Long.parseLong(attach.get("size").toString()) > compressPicSize * 1024) {
                        size = compressPicSize * 1024;
                    } else {
                        size = Long.parseLong(attach.get("size").toString());
                    }
                    dynamicObject.set(FATTACHMENTSIZE, size);
                    dynamicObject.set(FCREATEMEN, RequestContext.get().getUserId());
                    dynamicObject.set("fattachmentpanel", attachKey);
                    dynamicObject.set(FDESCRIPTION, attach.get(DESCRIPTION));
                    String tempUrl = (String) attach.get("url");
                    String url = "";
                    // Only temp-cache URLs are uploaded, and only then is the new row queued for
                    // saving. Otherwise the row stays unsaved and url stays "", yet an
                    // AttachmentInfo with that empty URL is still built and sent to the manager
                    // service.
                    if (tempUrl.contains(CONFIG_KEY)) {
                        // Uses the overload that leaves the temp-cache entry in place and lets the
                        // file service create a new file when the path already exists.
                        url = saveTempToFileService(tempUrl,appId, formId, pkId, name);
                        if(StringUtils.isNotBlank(url)){
                            dynamicObject.set(F_FILE_ID,getAttUrlWithVersion(url));
                        }
                        dynamicObject.set(F_FILE_ID, url);
                        attDynColls.add(dynamicObject);
                    }
                  
                    AttachmentInfo attachmentInfo = new AttachmentInfo();
                    attachmentInfo.setAttSourceType(AttachmentType.attachmentpanel);
                    attachmentInfo.setAttKey(attachKey);
                    attachmentInfo.setEntityNum((String) attach.get("entityNum"));
                    attachmentInfo.setBillPkId(pkId.toString());
                    attachmentInfo.setAttPkId(id);
                    attachmentInfo.setExt(extName);
                    attachmentInfo.setFileName(name);
                    attachmentInfo.setFileSize(size);
                    attachmentInfo.setDownloadUrl(url);
                    // The preview address is derived by swapping the "download.do" endpoint for
                    // "preview.do"; an empty URL stays empty.
                    attachmentInfo.setPreviewUrl(url.replace("download.do", "preview.do"));
                    attachmentInfo.setMark((String) attach.get(DESCRIPTION));
                    attachmentInfo.setCreateTime(today);
                    attachmentInfo.setCreateUserId(RequestContext.get().getUserId());
                    attachmentInfo.setModifyTime(today);
                    attachmentInfo.setClient((String)attach.get("client"));
                    infos.add(attachmentInfo);
                } else {
                    for (DynamicObject dyn : dynColl) {
                        Object lastModified = attach.get(LAST_MODIFIED);
                        if (null != lastModified) {
                            // lastModified may arrive as date text (detected by a ':') parsed by
                            // DateUtils, or as epoch milliseconds that must be a Long for the
                            // cast.
                            if(lastModified.toString().contains(":")){
                                dyn.set(F_MODIFY_TIME, DateUtils.parseDate(lastModified));
                            }else{
                                dyn.set(F_MODIFY_TIME, new Date((long) lastModified));
                            }
                        } else {
                            dyn.set(F_MODIFY_TIME, new Date());
                        }
                        String name = (String) attach.get("name");
                        dyn.set(FALIAS_FILE_NAME, name);
                        dyn.set(F_ATTACHMENT_NAME, name);
                        String extName = (null == name) ? "" : name.substring(name.lastIndexOf('.') + 1);
                        dyn.set(F_EXT_NAME, extName);

                        if(isImageType(extName.toLowerCase()) && compressPicSize != 0 &&
                                Long.parseLong(attach.get("size").toString()) > compressPicSize * 1024) {
                            dyn.set(FATTACHMENTSIZE, compressPicSize * 1024);
                        } else {
                            // Below the threshold the raw size object is stored without parsing,
                            // unlike the insert branch, which always stores a Long.
                            dyn.set(FATTACHMENTSIZE, attach.get("size"));
                        }

                        dyn.set("fattachmentpanel", attachKey);
                        dyn.set(FDESCRIPTION, attach.get(DESCRIPTION));
                        String tempUrl = (String) attach.get("url");
                        // As with inserts, an updated row is queued for saving only when its URL
                        // still points at the temp cache.
                        if (tempUrl.contains(CONFIG_KEY)) {
                            String url = saveTempToFileService(tempUrl, appId, formId, pkId, name);
                            if(StringUtils.isNotBlank(url)){
                                dyn.set(F_FILE_ID,getAttUrlWithVersion(url));
                            }
                            dyn.set(F_FILE_ID, url);
                            attDynColls.add(dyn);
                        }
                    }
                }

            }

            // The manager service is told only about newly inserted attachments of this key, and
            // before the rows are saved, so it sees attachments that the final save below has not
            // yet persisted.
            if(infos.size() > 0) {
                IAttachmentManagerService managerService = (IAttachmentManagerService) ServiceFactory.getService("IAttachmentManagerService");
                managerService.afterDoOperation(infos, AttachmentOpType.Save);
            }

        }

        // A single save covers every inserted and updated row across all attachment keys.
        SaveServiceHelper.save(attDynColls.toArray(new DynamicObject[attDynColls.size()]));
        return attDynColls;
    }

    /**
     * Appends the "?v=1" version marker; removeUrlVersion deletes every occurrence of it, and
     * getAttachments strips it before URL-encoding the stored path.
     */
    public static String getAttUrlWithVersion(String url){
        return url+"?v=1";
    }

    public static String removeUrlVersion(String versionUrl){
        return versionUrl.replace("?v=1","");
    }

    /**
     * Defaults: the temp-cache entry is kept and createNewFileWhenExists is true.
     */
    public static String saveTempToFileService(String tempUrl,String appId,String formId,Object pkId,String fileName){
        return saveTempToFileService(tempUrl,appId,formId,pkId,fileName,false);
    }

    public static String saveTempToFileService(String tempUrl, String appId, String formId, Object pkId, String fileName, boolean isDeleteTempFile){
        return saveTempToFileService(tempUrl, appId, formId, pkId, fileName, isDeleteTempFile, true);
    }

    /**
     * Builds the storage path from tenant, account, app, form, the bill pk with the characters in
     * SPECIAL_CHARACTERS removed, and a random folder followed by the cleaned file name. Example:
     * pk "a+b/1" becomes "ab1", and file name "dir/x=1.png" becomes "dir_x_1.png". The file bytes
     * are streamed from the temp cache entry named by tempUrl, and the returned URL comes from the
     * file service.
     */
    public static String saveTempToFileService(String tempUrl, String appId, String formId, Object pkId, String fileName, boolean isDeleteTempFile, boolean createNewFileWhenExists) {
        FileService service = FileServiceFactory.getAttachmentFileService();
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        // A random UUID with its four dashes removed: 36 characters become 32, giving each upload
        // its own folder so files with the same name do not collide.
        String uuid = UUID.randomUUID().toString().replace("-","");
        String path = FileNameUtils.getAttachmentFileName(tenantId, accountId, appId, formId, replaceSpeChar(String.valueOf(pkId)), uuid + "/" + replaceSpeSymbol(toPathSegment(fileName)));
        TempFileCache downLoad = CacheFactory.getCommonCacheFactory().getTempFileCache();
        FileItem fileItem = new FileItem(fileName, path, downLoad.getInputStream(tempUrl));
        fileItem.setCreateNewFileWhenExists(createNewFileWhenExists);
        String url = "";
        long compressPicSize = 0;
        // The file type is the last dot-separated piece of the trimmed name, so "photo.JPG" gives
        // "JPG", which lower-cased is an image type; a null fileName throws here.
        String[] splits = fileName.trim().split("\\.");
        String fileType = splits[splits.length - 1];
        int fileSize = 0;
        try {
            // available() reports only the bytes readable without blocking, so this is a size
            // estimate in whole kilobytes, e.g. 600000 bytes gives 585. On IOException fileSize
            // stays 0 and the file is uploaded uncompressed.
            InputStream inputStream = fileItem.getInputStream();
            fileSize = inputStream.available()/1024;
        } catch (IOException e) {
            log.error(e);
        }
        if(isImageType(fileType.toLowerCase())) {
            compressPicSize = getCompressPicSize();
        }
        // Compression is used only for image types with a nonzero threshold exceeded: 585 > 500
        // calls compressPicUpload, while 400 or any non-image goes through plain upload.
        if(compressPicSize != 0 && fileSize  > compressPicSize) {
            url = service.compressPicUpload(fileItem,compressPicSize);
        } else {
            url = service.upload(fileItem);
        }
        // The temp-cache entry is dropped only when the caller asks, and only after the upload has
        // returned.
        if(isDeleteTempFile){
            downLoad.remove(tempUrl);
        }
        return url;
    }

    /**
     * Reads the "compresspicsize" public parameter in kilobytes. A missing map, empty map or
     * missing key gives 0, which turns compression off; a non-numeric value throws
     * NumberFormatException.
     */
    public static long getCompressPicSize() {
        Map<String, Object> cache = SystemParamServiceHelper.loadPublicParametersFromCache();
        if (cache != null && cache.size() > 0 && cache.get("compresspicsize") != null) {
            return Long.parseLong(cache.get("compresspicsize").toString());
        }
        return 0;
    }

    /**
     * Returns the raw "spesymbol" public parameter text, or null when the parameters or the key
     * are absent.
     */
    public static String getSpeSymbol() {
        Map<String, Object> cache = SystemParamServiceHelper.loadPublicParametersFromCache();
        // only the needed entry is logged, the public parameters also hold preview credentials
        log.info("kd.bos.servicehelper.AttachmentServiceHelper.getSpeSymbol spesymbol--- "+ (cache == null ? null : cache.get("spesymbol")));
        if (cache != null && cache.size() > 0 && cache.get("spesymbol") != null) {
            return cache.get("spesymbol").toString();
        }
        return null;
    }

    /**
     * Looks for any configured symbol in the base name (the part before the last dot). If one is
     * found it returns the whole whitespace-free symbol list, not just the matching character;
     * otherwise it returns "". Example: setting "# &" and file "a#b.txt" give "#&". A name with no
     * dot makes substring(0, -1) throw StringIndexOutOfBoundsException.
     */
    public static String checkSpeSymbol(String fileFullName) {
        String speSymbol = getSpeSymbol();
        if(StringUtils.isBlank(speSymbol)) return "";
        speSymbol = speSymbol.replaceAll("\\s*", "");//去除所有空白字符
        String fileName = fileFullName.substring(0, fileFullName.lastIndexOf('.'));
        for(int i=0; i<speSymbol.length(); i++){
            final char speSymbolChar = speSymbol.charAt(i);
            if (fileName.contains(speSymbolChar+"")) {
                return speSymbol+"";
            }
        }
        return "";
    }

    /**
     * Deletes every + / ? % # & = so the pk forms one plain path segment: "12/3?x" becomes "123x".
     */
    private static String replaceSpeChar(String str) {
        for(int i=0; i<SPECIAL_CHARACTERS.length; i++ ) {
            if(str.contains(SPECIAL_CHARACTERS[i]))
                str = str.replace(SPECIAL_CHARACTERS[i], "");
        }
        return str;
    }

    /**
     * Replaces % = + with "_" in the file name, e.g. "a+b=c%.txt" becomes "a_b_c_.txt"; other
     * characters, including spaces, are kept.
     */
    private static String replaceSpeSymbol(String str) {
        for(int i=0; i<SPECIAL_SYMBOLS.length; i++ ) {
            if(str.contains(SPECIAL_SYMBOLS[i]))
                str = str.replace(SPECIAL_SYMBOLS[i], "_");
        }
        return str;
    }

    /**
     * Turns separators into "_" and maps "." or ".." to "_", so a supplied name can only ever be
     * one path segment: "a/b\c" gives "a_b_c", and ".." gives "_". null passes through unchanged.
     */
    private static String toPathSegment(String str) {
        if (str == null) {
            return null;
        }
        String segment = str.replace("/", "_").replace("\\", "_");
        if (".".equals(segment) || "..".equals(segment)) {
            return "_";
        }
        return segment;
    }
    
    
    /**
     * 获取所有附件信息
     * 
     * @param formId
     * @param pkId
     * @param attachKey
     * @return
     */
    @KSMethod
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        return getAttachments(formId, pkId, attachKey, true);
    }

    @KSMethod
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey, boolean enableTempAccess) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        if(pkId != null) {
            pkId = pkId instanceof String ? pkId : ("" + pkId);
        }
        if (StringUtils.isBlank(pkId) || (pkId instanceof Long && ((Long)pkId).longValue() == 0L)) {
            return data; 
        }
        ORM orm = ORM.create();
        QFilter[] filters =
            {new QFilter(F_BILL_TYPE, QCP.equals, formId), new QFilter(F_INTER_ID, QCP.equals, pkId),
                new QFilter(FATTACHMENT_PANEL, QCP.equals, attachKey)};
        // Ordered by FNUMBER ascending so the list comes back in a stable order.
        DynamicObjectCollection dynColl = orm.getByFilter(AttachmentPanelEntityNumber, filters, FNUMBER_ASC);
        if (dynColl == null || dynColl.isEmpty()) {
            return data;
        }
        List<DynamicObject> upd = new ArrayList<DynamicObject>();
        for (DynamicObject obj : dynColl) {
            Map<String, Object> map = new HashMap<String, Object>();
            String name = (String) obj.get(F_ATTACHMENT_NAME);
            String url = null;
			try {
				// The version marker is removed before UTF-8 URL-encoding. UTF-8 is a charset
				// every JVM provides, so the catch does not fire in practice; if it did, url would
				// stay null.
				url = URLEncoder.encode(removeUrlVersion(String.valueOf(obj.get(F_FILE_ID))), UTF_8);
			} catch (UnsupportedEncodingException e) {
				log.error(e);
			}
			String attUrl = kd.bos.url.UrlService.getAttachmentFullUrl(url);
            if(enableTempAccess){
                attUrl = getEncreptURL(attUrl);
            }
            map.put(LAST_MODIFIED, obj.get(F_MODIFY_TIME));
            map.put("name", name);
            // The size column is read as text and parsed to long, so a non-numeric stored size
            // throws NumberFormatException.
            map.put("size", Long.parseLong((String)obj.get(FATTACHMENTSIZE)));
            map.put("uid", obj.get(FNUMBER));
            map.put("url", attUrl);

            map.put("attPkId", obj.getPkValue());
            map.put("entityNum", obj.get("FBILLTYPE"));
            map.put("billPkId", pkId);


            String type = (String)obj.get(FEXTNAME);
            // A preview URL is added only when FileUtil knows the extension and the JVM property
            // fileserver.attachment.preview is set to true.
            if(ablePreView(type)){
                map.put("previewurl", attUrl.replace("download.do","preview.do"));
            }
            map.put("type",obj.get(FEXTNAME));
            map.put("description", obj.get(FDESCRIPTION));
            map.put(STATUS, SUCCESS);
            // Rows saved without a panel key are given the requested key here and written back in
            // one batch after the loop, so this read can also update the table.
            Object attachmentKey = obj.get(FATTACHMENT_PANEL);
            if (StringUtils.isBlank(attachmentKey)) {
                obj.set(FATTACHMENT_PANEL, attachKey);
                upd.add(obj);
            }
            // The map always reports the key that was asked for, which also covers the rows just
            // backfilled.
            map.put("fattachmentpanel", attachKey);
            Timestamp createdate = (Timestamp) obj.get(FCREATETIME);
            if (createdate != null) {
                map.put(CREATE_DATE, createdate.getTime());
            }
            DynamicObject creator = (DynamicObject) obj.get(FCREATEMEN);
            if (creator != null) {
                // The creator is shown by the name property of the referenced user base data.
                map.put(CREATOR, creator.get(((BasedataEntityType)creator.getDataEntityType()).getNameProperty()));
            }
            data.add(map);
        }
        if (!upd.isEmpty()) {
            orm.update(upd);
        }
        return data;
    }
    
    public static boolean ablePreView(String type) {
    	// Boolean.getBoolean reads a JVM system property and is true only for the text "true",
    	// ignoring case; an absent property disables preview.
    	boolean enablePreView = Boolean.getBoolean("fileserver.attachment.preview");
    	return FileUtil.isExtExist(type) && enablePreView;
    }
    /**
     * Wraps a URL with encrypted session data through EncreptSessionUtils, so the link can be
     * opened for temporary access.
     */
    public static String getEncreptURL(String url) {
        return EncreptSessionUtils.encryptSession(url);
    }

    /**
     * Deletes the panel rows matching uid, bill pk and form, together with their files. Temp-cache
     * files are dropped at once. A stored file is deleted in the background only when
     * checkRefByPath finds no other user of its path. The check runs while the row being removed
     * still exists, so that row counts as the one expected reference.
     */
    public static void remove(String formId, Object pkId, Object fileUid) {
        if(pkId != null) {
            pkId = pkId instanceof String ? pkId : ("" + pkId);
        }
        ORM orm = ORM.create();
        QFilter[] filters = {new QFilter(FNUMBER, QCP.equals, fileUid), new QFilter(F_INTER_ID, QCP.equals, pkId),
                                new QFilter(F_BILL_TYPE, QCP.equals, formId)};
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(AttachmentPanelEntityNumber, F_ID_FILEID, filters);
        if(null == dynamicObjectCollection || dynamicObjectCollection.size() <= 0) {
            return;
        }

        for(DynamicObject dynamicObject : dynamicObjectCollection) {
            String url = dynamicObject.getString(F_FILE_ID);
            if(StringUtils.isBlank(url)) {
                continue;
            }
            if(url.contains(CONFIG_KEY)){
                CacheFactory.getCommonCacheFactory().getTempFileCache().remove(url);
            } else if (!checkRefByPath(url)) {
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if(url.contains(CONFIG_KEY)){
                            CacheFactory.getCommonCacheFactory().getTempFileCache().remove(url);
                        } else {
                            FileServiceFactory.getAttachmentFileService().delete(url);
                        }
                        // The preview copy is removed after the file itself, on the same
                        // background thread.
                        AttachmentServiceHelper.removeYzjPreviewFile(url);
                    }
                });
            }
        }
        // Rows are deleted right away, whatever happens to the files, which may still be pending
        // on the pool.
        orm.delete(AttachmentPanelEntityNumber, filters);
    }

    /**
     * Reads the "previewconfig" public parameter as JSON. Only when previewtype is "1" is the
     * preview copy deleted; a blank parameter leaves the map empty, so nothing happens. Failures
     * are logged and not rethrown, so the background task ends quietly.
     */
    private static void removeYzjPreviewFile(String path) {
        Object setStr = SystemParamServiceHelper.getPublicParameter("previewconfig");
        Map<String, Object> setting = new HashMap<>();
        if (StringUtils.isNotBlank(setStr)) {
            setting = (Map<String, Object>) SerializationUtils.fromJsonString(setStr.toString(), Map.class);
        }
        if ("1".equals(String.valueOf(setting.get("previewtype")))) {
            try {
                FileServiceFactory.getAttachmentFileService().deletePreviewWps(path, getYzjPrevierConfig(setting));
            } catch(Exception e){
                log.error("移除元之家预览文件失败,meg:" + e.getMessage());
            }
        }
    }

    /**
     * Copies six preview-service settings through String.valueOf, so a missing key becomes the
     * text "null" rather than being left out; any other previewtype returns an empty map.
     */
    private static Map<String, String> getYzjPrevierConfig(Map<String, Object> previeSetting) {
        Map<String, String> config = new HashMap<>();
        if (!previeSetting.isEmpty() && "1".equals(String.valueOf(previeSetting.get("previewtype")))) {
            config.put("yunHome.serverUrl", String.valueOf(previeSetting.get("yunHome.serverUrl")));
            config.put("yunHome.apiGateway.clientId", String.valueOf(previeSetting.get("yunHome.apiGateway.clientId")));
            config.put("yunHome.apiGateway.clientSecret", String.valueOf(previeSetting.get("yunHome.apiGateway.clientSecret")));
            config.put("yunHome.apiGateway.tid", String.valueOf(previeSetting.get("yunHome.apiGateway.tid")));
            config.put("yunHome.apiGateway.uid", String.valueOf(previeSetting.get("yunHome.apiGateway.uid")));
            config.put("yunHome.apiGateway.tidSecret", String.valueOf(previeSetting.get("yunHome.apiGateway.tidSecret")));
        }
        return config;
    }

    /**
     * 绑定附件至指定表单指定单据
     *
     * @param params
     * @return
     */
    public static Map<String, Object> bindingAttachment(Map<String, Object> params) throws Exception {
        // Binds stored files to an existing bill: validation fills a BindingAttachmentInfo, then
        // doSyncData writes the rows. Any failure is rethrown as a new Exception carrying only the
        // original message. Success returns success=true with a fixed message.
        Map<String, Object> resultMap = new HashMap<>(3);
        try {
            BindingAttachmentInfo bindAttachemnt = new BindingAttachmentInfo();
            prepareProperty(params, bindAttachemnt);
            doSyncData(bindAttachemnt);
        } catch (Exception e) {
            resultMap.put(SUCCESS, false);
            resultMap.put("message", e.getMessage());
            throw new Exception(e.getMessage());
        }
        resultMap.put(SUCCESS, true);
        resultMap.put("message", "请求成功");
        return resultMap;
    }


    /**
     * @Title: prepareProperty
     * @Description: 参数处理
     * @param reqParams
     * @param bindAttachemnt
     * @throws Exception  封装的异常信息
     */
    private static void prepareProperty(Map<String, Object> reqParams, BindingAttachmentInfo bindAttachemnt) throws Exception {
        // doParamsValid returns the text "true" when the input is valid and an error message
        // otherwise; any text other than "true", in any case, becomes the thrown message.
        String validResult = doParamsValid(reqParams, bindAttachemnt);
        if (!"true".equalsIgnoreCase(validResult)) {
            throw new Exception(validResult);
        }
    }

    /**
     * Validates the binding request step by step and fills bindAttachemnt as it goes. The steps
     * check formNumber, billPkId and data, resolve form and entity metadata, and load the bill to
     * prove it exists. They then collect panel keys and map each attachment field to its entry,
     * normalize and check every path, and check entry pks. The first problem found is returned as
     * text; "true" means every check passed.
     */
    protected static String doParamsValid(Map<String, Object> params, BindingAttachmentInfo bindAttachemnt) throws IOException {
        //非空参数检验
        if (params == null) {
            return "获取不到参数";
        }
        if (params.get(FORM_NUMBER) == null) {
            return "缺少formNumber参数";
        }
        bindAttachemnt.setFormNumber(params.get(FORM_NUMBER).toString());

        if (StringUtils.isBlank(params.get(BILL_PK_ID))) {
            return "缺少billPkId参数";
        }
        bindAttachemnt.setBillPkId(params.get(BILL_PK_ID).toString());

        // Values come from the caller's map and may be plain maps despite the declared AttDto
        // type, which is why each item is converted through a JSON round trip before use.
        Map<String, List<AttDto>> data = (Map<String, List<AttDto>>) params.get("data");
        if (data == null || data.size() == 0) {
            return "data参数为空";
        } else {
            bindAttachemnt.setAttInfos(data);
        }

        String id = MetadataDao.getIdByNumber(bindAttachemnt.getFormNumber(), MetaCategory.Form);
        if (id == null) {
            return "formNumber参数有误 : " + bindAttachemnt.getFormNumber();
        }
        FormMetadata formMeta = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
        if (StringUtils.isBlank(formMeta.getEntityId())) {
            return "formNumber参数有误 : " + bindAttachemnt.getFormNumber();
        }
        String entityId = formMeta.getEntityId();
        EntityMetadata entityMeta = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);

        bindAttachemnt.setEntityNumber(entityMeta.getKey());
        DynamicObject dynamicObject = null;
        try {
            dynamicObject = BusinessDataServiceHelper.loadSingle(bindAttachemnt.getBillPkId(), bindAttachemnt.getEntityNumber());
        } catch (Exception e) {
            return "billPkId参数有误 : " + bindAttachemnt.getBillPkId();
        }
        if (dynamicObject == null) {
            return "billPkId参数有误 : " + bindAttachemnt.getBillPkId();
        }

        // Each attachment panel control on the form contributes its key; doSyncData later treats
        // data keys in this set as panel bindings.
        for (ControlAp<?> control : formMeta.getItems()) {
            if (control instanceof AttachmentPanelAp) {
                bindAttachemnt.getAttPanels().add(control.getKey());
            }
        }
        for (Entity<?, ?> entry : entityMeta.getEntitys()) {
            for (EntityItem<?> item : entry.getItems()) {
                if (item instanceof AttachmentField) {
                    // A field on a sub-entry maps to "parentKey.subKey", e.g.
                    // "entryentity.subentry", so the entry rows can be reached through the parent
                    // later. Any other field maps to its own entity's key; when that key equals
                    // the entity number, the field is on the bill itself.
                    String entryKey = entry instanceof SubEntryEntity
                            ? entityMeta.getItemById(((SubEntryEntity) entry).getParentEntryId()).getKey() + "."
                            + entry.getKey() : entry.getKey();
                    bindAttachemnt.getAttFieldEntryMapping().put(item.getKey(), entryKey);
                }
            }
        }

        FileService attachmentFileService = FileServiceFactory.getAttachmentFileService();
        for (Map.Entry<String, List<AttDto>> attData : bindAttachemnt.getAttInfos().entrySet()) {
            String attKey = attData.getKey();
            List<AttDto> value = attData.getValue();
            List<AttDto> attDtoList = new ArrayList<>(value.size());
            // i is the 1-based position used in error messages and advances only after an item
            // passes every check.
            int i = 1;
            for (Object attValue : value) {
                AttDto attDto = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(attValue), AttDto.class);
                String path = attDto.getPath();
                if (StringUtils.isBlank(path)) {
                    return DATA_PARAM + attKey + " 第 " + i + " 个附件缺少path参数";
                }
                Long size = attDto.getSize();
                if(size == null || size <= 0){
                    return DATA_PARAM + attKey + " 第 " + i + " 个附件size参数必填且必须大于0";
                }
                try {
                    // Paths are URL-decoded and leading double slashes collapsed one at a time:
                    // "%2F%2Fa%2Fb.pdf" decodes to "//a/b.pdf" and becomes "/a/b.pdf".
                    path = URLDecoder.decode(path, UTF_8);
                    while (path.startsWith("//")) {
                        path = path.replaceFirst("//", "/");
                    }
                } catch (UnsupportedEncodingException e) {
                    log.error(e);
                }
                // 必须存在后缀名及斜杠，再调用接口判断
                if (path.contains(".") && path.contains("/") && attachmentFileService.exists(path)) {
                    attDto.setPath(path);
                    // The extension and file name come from the normalized path: "/a/b/report.pdf"
                    // gives "pdf" and "report.pdf", filling in what the DTO left blank.
                    String extName = path.substring(path.lastIndexOf(".") + 1);
                    String fileName = path.substring(path.lastIndexOf("/") + 1);
                    attDto.setExtName(extName);
                    attDto.setFileName(fileName);
                    attDtoList.add(attDto);
                    i++;
                } else {
                    return DATA_PARAM + attKey + " 第 " + i + " 个附件path参数错误 : " + attDto.getPath();
                }
            }
            // The validated list replaces the raw list, so doSyncData sees normalized paths and
            // file names.
            bindAttachemnt.getAttInfos().put(attKey, attDtoList);

            // errorAttKey stays true unless the key is an attachment field; a key that is neither
            // a field nor a panel on the form is rejected below.
            Boolean errorAttKey = true;
            if(bindAttachemnt.getAttFieldEntryMapping().containsKey(attKey)) {
                errorAttKey = false;
                List<AttDto> attDtos = data.get(attKey);
                // Fields on the bill itself need no entry pk. Fields on an entry require each
                // item's entryPkId to match a row of that entry, or of one of its sub-entries, in
                // the loaded bill.
                if(!bindAttachemnt.getEntityNumber().equals(bindAttachemnt.getAttFieldEntryMapping().get(attKey))) {
                    int j = 1;
                    for(Object attValue : attDtos){
                        AttDto attDto = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(attValue), AttDto.class);
                        if (StringUtils.isBlank(attDto.getEntryPkId())) {
                            return "附件字段 : "+ attKey +" 第 "+ j +" 个附件缺少entryPkId参数";
                        }
                        String entryKey = bindAttachemnt.getAttFieldEntryMapping().get(attKey);
                        Boolean subEntry = entryKey.contains(".");
                        // For a sub-entry every sub row under every parent row is searched, since
                        // only the sub row pk is given.
                        DynamicObjectCollection entryDynCollection =subEntry
                                ? dynamicObject.getDynamicObjectCollection(entryKey.split("\\.")[0])
                                : dynamicObject.getDynamicObjectCollection(entryKey);
                        Boolean errorEntryPkId = true;
                        for (DynamicObject obj : entryDynCollection) {
                            if(subEntry) {
                                DynamicObjectCollection subEntryDynCollection =  obj.getDynamicObjectCollection(entryKey.split("\\.")[1]);
                                for (DynamicObject object : subEntryDynCollection) {
                                    if (attDto.getEntryPkId().equals(String.valueOf(object.getPkValue()))) {
                                        errorEntryPkId = false;
                                        break;
                                    }
                                }
                            } else {
                                if (attDto.getEntryPkId().equals(String.valueOf(obj.getPkValue()))) {
                                    errorEntryPkId = false;
                                    break;
                                }
                            }
                        }
                        if(errorEntryPkId) {
                            return "附件字段 : "+ attKey +" 第 "+ j +" 个附件entryPkId参数错误 : "+ attDto.getEntryPkId();
                        }
                        j++;
                    }
                }
            }
            if(!bindAttachemnt.getAttPanels().contains(attKey) && errorAttKey) {
                return bindAttachemnt.getFormNumber() + "没有此附件面板/附件字段 : "+ attKey;
            }
        }
        return "true";
    }


    /**
     * Each data key is sent to exactly one sync: a key that is both a panel and a field goes to
     * the panel, and a key that is neither was already rejected. Date parse failures are logged
     * and rethrown with a save-failure message.
     */
    private static void doSyncData(BindingAttachmentInfo bindAttachemnt) throws Exception {
        try {
            for(Map.Entry<String, List<AttDto>> data : bindAttachemnt.getAttInfos().entrySet()) {
                if(bindAttachemnt.getAttPanels().contains(data.getKey())) {
                    doSyncAttPanel(data.getValue(), data.getKey(),bindAttachemnt);
                } else if(bindAttachemnt.getAttFieldEntryMapping().containsKey(data.getKey())) {
                    doSyncAttField(data.getValue(), data.getKey(), bindAttachemnt);
                }
            }
        } catch (ParseException e) {
            log.error(e);
            throw new Exception("附件数据保存失败 : " + e);
        }
    }

    /**
     * Always inserts new panel rows with no duplicate check, so binding the same paths twice gives
     * two rows. id and FNUMBER come from separate DB sequences. FBillType holds the entity number,
     * and the creator is the DTO's user id or the current user. All rows are saved in one batch,
     * and nothing is saved for an empty list.
     */
    private static List<DynamicObject> doSyncAttPanel(List<AttDto> dtos, String attKey, BindingAttachmentInfo bindAttachemnt) throws ParseException {
        ORM orm = ORM.create();
        List<DynamicObject> objects = new ArrayList<>(dtos.size());
        for(Object data : dtos) {
            AttDto dto = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(data), AttDto.class);
            DynamicObject dynamicObject = orm.newDynamicObject(AttachmentPanelEntityNumber);
            dynamicObject.set("id", DB.genLongId(AttachmentPanelEntityNumber));
            dynamicObject.set(FNUMBER, DB.genLongId(AttachmentPanelEntityNumber+"_uid"));
            dynamicObject.set(F_BILL_TYPE, bindAttachemnt.getEntityNumber());
            dynamicObject.set(F_INTER_ID, bindAttachemnt.getBillPkId());
            Date today = new Date();
            String lastModified = dto.getLastModified();
            if (StringUtils.isBlank(lastModified)) {
                dynamicObject.set(F_MODIFY_TIME, today);
            } else {
                dynamicObject.set(F_MODIFY_TIME, parseDateTime(lastModified));
            }
            if (StringUtils.isBlank(dto.getCreateTime())) {
                dynamicObject.set(FCREATETIME, today);
            } else {
                dynamicObject.set(FCREATETIME, parseDateTime(dto.getCreateTime()));
            }
            String name = dto.getFileName();
            dynamicObject.set(FALIAS_FILE_NAME, name);
            dynamicObject.set(F_ATTACHMENT_NAME, name);
            dynamicObject.set(F_EXT_NAME, (null == name) ? "" : name.substring(name.lastIndexOf('.') + 1));
            dynamicObject.set(FATTACHMENTSIZE, dto.getSize());
            dynamicObject.set(FCREATEMEN, StringUtils.isNotBlank(dto.getCreateUserId())? dto.getCreateUserId():RequestContext.get().getUserId());
            dynamicObject.set(FATTACHMENT_PANEL, attKey);
            dynamicObject.set(FDESCRIPTION, dto.getDescription());
            dynamicObject.set(F_FILE_ID, dto.getPath());
            objects.add(dynamicObject);
        }
        if(objects.size() > 0) {
            SaveServiceHelper.save(objects.toArray(new DynamicObject[objects.size()]));
        }
        return objects;
    }

    /**
     * Reloads the bill and groups the DTOs by entryPkId. For each group it creates bd_attachment
     * rows and links their ids into the field's collection: on the bill header when the key is
     * blank or equals the bill pk, otherwise on the entry or sub-entry row with that pk. The
     * attachment rows are saved before the bill, so the links point at saved rows.
     */
    private static Map<String, Object> doSyncAttField(List<AttDto> dtos, String attKey, BindingAttachmentInfo bindAttachemnt) throws ParseException {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(bindAttachemnt.getBillPkId(), bindAttachemnt.getEntityNumber());
        Map<String, List<AttDto>> map = new HashMap<>();
        for(Object v : dtos){
            AttDto dto = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(v), AttDto.class);
            // HashMap accepts a null key, so header-level items without an entryPkId are grouped
            // under null, which the isBlank test below sends to the header.
            if (map.containsKey(dto.getEntryPkId())){
                map.get(dto.getEntryPkId()).add(dto);
            } else {
                List<AttDto> list = new ArrayList<>();
                list.add(dto);
                map.put(dto.getEntryPkId(), list);
            }
        }
        List<DynamicObject> attFieldObjList = new ArrayList<>();
        List<Object> baseDataIds ;
        for(Map.Entry<String, List<AttDto>> data : map.entrySet()) {
            if(data.getValue().size() == 0){
                continue;
            }
            // Builds the bd_attachment rows for one group; pkIdList holds the new ids in the same
            // order as the DTOs.
            Map resultMap = createAttFieldBaseData(data.getValue());
            baseDataIds = (List<Object>)resultMap.get("pkIdList");
            List<DynamicObject> attFieldObjList_new = (List<DynamicObject>)resultMap.get("dynObjList");
            attFieldObjList.addAll(attFieldObjList_new);
            if (!StringUtils.isBlank(data.getKey()) && !bindAttachemnt.getBillPkId().equals(data.getKey())) {
                String entryKey = bindAttachemnt.getAttFieldEntryMapping().get(attKey);
                Boolean subEntry = entryKey.contains(".");
                DynamicObjectCollection entryDynCollection =subEntry
                        ? bill.getDynamicObjectCollection(entryKey.split("\\.")[0])
                        :bill.getDynamicObjectCollection(entryKey);
                for (DynamicObject obj : entryDynCollection) {
                    if(subEntry) {
                        DynamicObjectCollection subEntryDynCollection =  obj.getDynamicObjectCollection(entryKey.split("\\.")[1]);
                        for (DynamicObject object : subEntryDynCollection) {
                            if (StringUtils.equals(data.getKey(), String.valueOf(object.getPkValue()))) {
                                DynamicObjectCollection dCollection = object.getDynamicObjectCollection(attKey);
                                for (Object baseId : baseDataIds) {
                                    DynamicObject newObj = new DynamicObject(dCollection.getDynamicCollectionItemPropertyType());
                                    // Each link row refers to an attachment by its id through
                                    // fbasedataid_id; rows already in the collection are kept, so
                                    // the new links are appended.
                                    newObj.set("fbasedataid_id",baseId);
                                    dCollection.add(newObj);
                                }
                            }
                        }
                    } else {
                        if (StringUtils.equals(data.getKey(), String.valueOf(obj.getPkValue()))) {
                            DynamicObjectCollection dCollection = obj.getDynamicObjectCollection(attKey);
                            for (Object baseId : baseDataIds) {
                                DynamicObject newObj = new DynamicObject(dCollection.getDynamicCollectionItemPropertyType());
                                newObj.set("fbasedataid_id",baseId);
                                dCollection.add(newObj);
                            }
                        }
                    }
                }
            } else {
                // Header-level fields hang directly off the bill, so the collection is read from
                // the bill object.
                DynamicObjectCollection dCollection = bill.getDynamicObjectCollection(attKey);
                for (Object baseId : baseDataIds) {
                    DynamicObject newObj = new DynamicObject(dCollection.getDynamicCollectionItemPropertyType());
                    newObj.set("fbasedataid_id",baseId);
                    dCollection.add(newObj);
                }
            }
        }
        Map<String ,Object> resultMap = new HashMap<>(2);
        resultMap.put("attFieldObjList",attFieldObjList);
        resultMap.put("billObj",bill);
        if(attFieldObjList.size() > 0){
            SaveServiceHelper.save(attFieldObjList.toArray(new DynamicObject[0]));
        }
        if(bill != null){
            SaveServiceHelper.save(new DynamicObject[]{ bill });
        }
        return resultMap;
    }

    /**
     * Builds unsaved bd_attachment rows, one per DTO, and returns them with their ids for the
     * caller to save. Each row gets a generated id, a random UUID number, status "B", tempfile
     * "1", and times in epoch milliseconds taken from the DTO or now. Its uid is
     * "rc-import-<id>-<n>", where n counts from 1 within this call, e.g. "rc-import-77-1" for the
     * first row with id 77.
     */
    private static Map createAttFieldBaseData(List<AttDto> dtos) throws ParseException {
        List<Object> ids = new ArrayList<>(dtos.size());
        List<DynamicObject> dys = new ArrayList<>(dtos.size());
        int i = 0;
        ORM orm = ORM.create();
        for(AttDto dto : dtos){
            DynamicObject attObj = BusinessDataServiceHelper.newDynamicObject("bd_attachment");
            String fileName = dto.getFileName();
            String type = (null == fileName) ? "" : fileName.substring(fileName.lastIndexOf('.') + 1);
            attObj.set("name",fileName);
            attObj.set("size",dto.getSize());
            attObj.set("url",dto.getPath());
            attObj.set("type",type);
            attObj.set("description",dto.getDescription());
            attObj.set("tempfile","1");
            attObj.set("pageid", "");
            attObj.set("number", UUID.randomUUID().toString());
            attObj.set(STATUS, "B");
            Date now = new Date();
            if(StringUtils.isBlank(dto.getCreateTime())){
                attObj.set("createtime", now.getTime());
            }else {
                attObj.set("createtime", parseDateTime(dto.getCreateTime()).getTime());
            }
            if(StringUtils.isBlank(dto.getLastModified())){
                attObj.set("modifytime", now.getTime());
            }else {
                attObj.set("modifytime", parseDateTime(dto.getLastModified()).getTime());
            }
            attObj.set(CREATOR, StringUtils.isNotBlank(dto.getCreateUserId())?dto.getCreateUserId():RequestContext.get().getUserId());
            long pkId = orm.genLongId("bd_attachment");
            attObj.set("id", pkId);
            attObj.set("uid", "rc-import-" + pkId + "-" + (++i));
            ids.add(pkId);
            dys.add(attObj);
        }
        Map<String, Object> resultMap = new HashMap<>(2);
        resultMap.put("pkIdList", ids);
        resultMap.put("dynObjList",dys);
        return resultMap;
    }

    /**
     * Turns a flat DTO list into the request shape doParamsValid expects, grouping by attKey. For
     * example items with keys p1, p1 and f1 give {p1:[a,b], f1:[c]}. An item missing attKey or
     * path throws right away; formNumber and billPkId are passed on unchecked.
     */
    public static Map<String, Object> genBindingParam(String formNumber, String billPkId, List<AttDto> attDtoList) throws Exception {
        Map<String, Object> params = new HashMap<>(16);
        Map<String, List<AttDto>> attMap = new HashMap<>();
        params.put(FORM_NUMBER, formNumber);
        params.put(BILL_PK_ID, billPkId);
        for(AttDto attDto : attDtoList) {
            if (StringUtils.isBlank(attDto.getAttKey())) {
                throw new Exception("缺少attKey参数");
            }
            if (StringUtils.isBlank(attDto.getPath())) {
                throw new Exception("缺少path参数");
            }
            if (attMap.containsKey(attDto.getAttKey())) {
                attMap.get(attDto.getAttKey()).add(attDto);
            } else {
                // A mutable list is needed because later DTOs with the same key are appended to
                // it.
                attMap.put(attDto.getAttKey(), new ArrayList<>(Collections.singletonList(attDto)));
            }
        }
        params.put("data", attMap);
        return params;
    }

    /**
     * Normalizes the path the same way as doParamsValid, then downloads the whole file into memory
     * and returns its byte count as an int. A path lacking a dot or slash, or one the file service
     * reports as missing, throws NullPointerException with the path in the message.
     */
    public static int getFileSizeByPath(String path) throws Exception{
        try {
            path = URLDecoder.decode(path, UTF_8);
            while (path.startsWith("//")) {
                path = path.replaceFirst("//", "/");
            }
        } catch (UnsupportedEncodingException e) {
            log.error(e);
        }
        FileService attachmentFileService = FileServiceFactory.getAttachmentFileService();
        // 必须存在后缀名及斜杠，再调用接口判断
        if (path.contains(".") && path.contains("/") && attachmentFileService.exists(path)) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            attachmentFileService.download(path, outStream, null);
            return outStream.toByteArray().length;
        } else {
            throw new NullPointerException("path参数错误!文件不存在 : "+path);
        }
    }

    /**
     * replace collapses every "//" in the path, not just the leading one, so "//a//b" becomes
     * "/a/b" before the panel rows using that path are queried.
     */
    public static DynamicObjectCollection getRefCollectionByPath(String path){
        while (path.startsWith("//")) {
            path = path.replace("//", "/");
        }
        QFilter[] filters = {new QFilter(F_FILE_ID, QCP.equals, path)};
        return QueryServiceHelper.query(AttachmentPanelEntityNumber, F_ID_FILEID, filters);
    }

    /**
     * Reports whether a file path is used by more than one record. Panel rows count first; more
     * than one, or more than one bd_attachment row with that url, or more than one in total, means
     * shared. Exactly one panel row means not shared. With no panel row, a single bd_attachment
     * row counts as shared only when AttachmentFieldServiceHelper lists references to it. Example:
     * one panel row plus one field row gives 2, so true.
     */
    public static boolean checkRefByPath(String path){
        while (path.startsWith("//")) {
            path = path.replace("//", "/");
        }
        if(!path.contains(".")) {
            // Paths without a dot lose every slash, e.g. "/abc" becomes "abc", before the lookup.
            path = path.replace("/", "");
        }
        QFilter[] filters = { new QFilter(F_FILE_ID, QCP.equals, path) };
        DynamicObjectCollection attachmentPanelCollection = QueryServiceHelper.query(AttachmentPanelEntityNumber, F_ID_FILEID, filters);
        if(attachmentPanelCollection.size() > 1) {
            return true;
        }
        filters = new QFilter[] {new QFilter("url", "=", path).or(new QFilter("url", "=", path))};
        Map<Object, DynamicObject> attachmentFieldMap = BusinessDataServiceHelper.loadFromCache("bd_attachment", filters);
        if(attachmentFieldMap.size() > 1) {
            return true;
        }
        if(attachmentPanelCollection.size() + attachmentFieldMap.size() > 1) {
            return true;
        }
        if(attachmentPanelCollection.size() == 1) {
            return false;
        }
        for(Object key : attachmentFieldMap.keySet()) {
            DynamicObject attachmentField = attachmentFieldMap.get(key);
            List<Map> refMapList =  AttachmentFieldServiceHelper.getAttachmentRefList(attachmentField.getPkValue());
            if (refMapList.size() > 0)
                return true;
        }
        return false;
    }

    /**
     * Writes panel rows straight from client maps: the URL is stored as given and no file is
     * moved. New rows are inserted with status "1", and their generated id, createdate and creator
     * are written back into the caller's map. Existing rows matching uid, bill pk and form are
     * updated one by one.
     */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        if(pkId != null) {
            pkId = pkId instanceof String ? pkId : ("" + pkId);
        }
        for (Map<String, Object> attach : attachments) {
            ORM orm = ORM.create();
            QFilter[] filters =
                {new QFilter(FNUMBER, QCP.equals, attach.get("uid")), new QFilter(F_INTER_ID, QCP.equals, pkId),
                    new QFilter(F_BILL_TYPE, QCP.equals, formId)};
            DynamicObjectCollection dynColl = orm.getByFilter(AttachmentPanelEntityNumber, filters);
            if(dynColl == null || dynColl.isEmpty()) {
                DynamicObject dynamicObject = orm.newDynamicObject(AttachmentPanelEntityNumber);
                Object id = orm.genLongId(AttachmentPanelEntityNumber);
                dynamicObject.set("id", id);
                dynamicObject.set(FNUMBER, attach.get("uid"));
                dynamicObject.set(F_BILL_TYPE, formId);
                dynamicObject.set(F_INTER_ID, pkId);
                Date today = new Date();
                Object lastModified = attach.get("lastModified");
                if(null != lastModified) {
                    dynamicObject.set(F_MODIFY_TIME, new Date((long)lastModified));
                } else {
                    dynamicObject.set(F_MODIFY_TIME, today);
                }
                dynamicObject.set(FCREATETIME, today);
                String name = (String) attach.get("name");
                dynamicObject.set(FALIAS_FILE_NAME, name);
                dynamicObject.set(F_ATTACHMENT_NAME, name);
                dynamicObject.set(F_EXT_NAME, (null == name) ? "" : name.substring(name.lastIndexOf('.') + 1));
                dynamicObject.set(FATTACHMENTSIZE, attach.get("size"));
                dynamicObject.set(F_FILE_ID, attach.get("url"));
                dynamicObject.set(FCREATEMEN, RequestContext.get().getUserId());
                dynamicObject.set(FATTACHMENT_PANEL, attachKey);
                dynamicObject.set("fbillstatus", "1");
                orm.insert(dynamicObject);
                attach.put("id", id);
                attach.put(CREATE_DATE, today.getTime());
                attach.put(CREATOR, new LocaleString(RequestContext.get().getUserName()));
            } else {
                for(DynamicObject dyn : dynColl) {
                    Object lastModified = attach.get(LAST_MODIFIED);
                    if(null != lastModified) {
                        dyn.set(F_MODIFY_TIME, new Date((long)lastModified));
                    } else {
                        dyn.set(F_MODIFY_TIME, new Date());
                    }
                    String name = (String)attach.get("name");
                    dyn.set(FALIAS_FILE_NAME, name);
                    dyn.set(F_ATTACHMENT_NAME, name);
                    dyn.set(F_EXT_NAME, (null == name) ? "" : name.substring(name.lastIndexOf('.') + 1));
                    dyn.set(FATTACHMENTSIZE, attach.get("size"));
                    dyn.set(F_FILE_ID, attach.get("url"));
                    dyn.set(FATTACHMENT_PANEL, attachKey);
                    dyn.set("fbillstatus", "1");
                    orm.update(dyn);
                }
            }
        }
    }

    /**
     * Same insert-or-update as upload, but keyed by page id instead of bill pk, for forms whose
     * bill has no pk yet. The creator id is parsed to long here, so a non-numeric user id throws
     * NumberFormatException.
     */
    public static void uploadTemp(String formId, String pageId, String attachKey,
        List<Map<String, Object>> attachments) {
        for (Map<String, Object> attach : attachments) {
            ORM orm = ORM.create();
            QFilter[] filters =
                {new QFilter(FNUMBER, QCP.equals, attach.get("uid")), new QFilter("FTEMPPAGEID", QCP.equals, pageId),
                    new QFilter(F_BILL_TYPE, QCP.equals, formId)};
            DynamicObjectCollection dynColl = orm.getByFilter(AttachmentPanelEntityNumber, filters);
            if(dynColl == null || dynColl.isEmpty()) {
                DynamicObject dynamicObject = orm.newDynamicObject(AttachmentPanelEntityNumber);
                dynamicObject.set("id", orm.genLongId(AttachmentPanelEntityNumber));
                dynamicObject.set(FNUMBER, attach.get("uid"));
                dynamicObject.set(F_BILL_TYPE, formId);
                dynamicObject.set("FTEMPPAGEID", pageId);
                Date today = new Date();
                Object lastModified = attach.get("lastModified");
                if(null != lastModified) {
                    dynamicObject.set(F_MODIFY_TIME, new Date((long)lastModified));
                } else {
                    dynamicObject.set(F_MODIFY_TIME, today);
                }
                dynamicObject.set(FCREATETIME, today);
                String name = (String) attach.get("name");
                dynamicObject.set(FALIAS_FILE_NAME, name);
                dynamicObject.set(F_ATTACHMENT_NAME, name);
                dynamicObject.set(F_EXT_NAME, (null == name) ? "" : name.substring(name.lastIndexOf('.') + 1));
                dynamicObject.set(FATTACHMENTSIZE, attach.get("size"));
                dynamicObject.set(F_FILE_ID, attach.get("url"));
                dynamicObject.set(FCREATEMEN, Long.parseLong(RequestContext.get().getUserId()));
                dynamicObject.set("FTEMPPAGEID", pageId);
                dynamicObject.set(FATTACHMENT_PANEL, attachKey);
                orm.insert(dynamicObject);
                attach.put(CREATE_DATE, today.getTime());
                attach.put(CREATOR, new LocaleString(RequestContext.get().getUserName()));
            } else {
                for(DynamicObject dyn : dynColl) {
                    Object lastModified = attach.get(LAST_MODIFIED);
                    if(null != lastModified) {
                        dyn.set(F_MODIFY_TIME, new Date((long)lastModified));
                    } else {
                        dyn.set(F_MODIFY_TIME, new Date());
                    }
                    String name = (String)attach.get("name");
                    dyn.set(FALIAS_FILE_NAME, name);
                    dyn.set(F_ATTACHMENT_NAME, name);
                    dyn.set(F_EXT_NAME, (null == name) ? "" : name.substring(name.lastIndexOf('.') + 1));
                    dyn.set(FATTACHMENTSIZE, attach.get("size"));
                    dyn.set(F_FILE_ID, attach.get("url"));
                    dyn.set("FTEMPPAGEID", pageId);
                    dyn.set(FATTACHMENT_PANEL, attachKey);
                    orm.update(dyn);
                }
            }
        }

    }

    /**
     * Finds the rows of this form tied to the page id or to the bill pk. A row with no bill pk
     * takes this pk and loses its page id. A file whose URL is not under the two attachment
     * prefixes is copied from the temp cache into the file service and its cache entry removed. A
     * row is written back only when its file was uploaded here.
     */
    @Deprecated
    public static DynamicObjectCollection saveTempAttachments(String formId, String pageId, Object pkId) {
        if(pkId != null) {
            pkId = pkId instanceof String ? pkId : ("" + pkId);
        }
        ORM orm = ORM.create();
        QFilter[] filters = {new QFilter("FTEMPPAGEID", QCP.equals, pageId).or(new QFilter(F_INTER_ID, QCP.equals, pkId)),
                new QFilter(F_BILL_TYPE, QCP.equals, formId)};
        DynamicObjectCollection dynColl = orm.getByFilter(AttachmentPanelEntityNumber, filters);
        if(dynColl == null || dynColl.isEmpty()) {
            return dynColl;
        }

        log.info("......saveTempAttachments @Deprecated  filter-> (FTEMPPAGEID="+pageId+" or pkId="+pkId +"), FBillType="+ formId);
        for(DynamicObject dyn : dynColl) {
            if(StringUtils.isBlank((String)dyn.get("FInterID"))) {
                dyn.set("FInterID", pkId);
                dyn.set("FTEMPPAGEID", null);
            }
            String uuid = UUID.randomUUID().toString();
            FileService service = FileServiceFactory.getAttachmentFileService();
            String tempUrl = (String) dyn.get("FFILEID");
            String attacmentName = (String) dyn.get("FATTACHMENTNAME");
            String tenantId = CacheKeyUtil.getAcctId();
            String filetype = (String) dyn.get("FEXTNAME");
            String path = "/public/attachment/" + tenantId + "/" + toPathSegment(formId) + "/" + uuid + "/" + toPathSegment(attacmentName);
            FileItem fileItem = null;
            TempFileCache downLoad = null;
            // URLs under these prefixes already point at stored files, so no FileItem is made and
            // nothing is uploaded for them.
            if (tempUrl.contains("/public/attachment/") || tempUrl.contains("/eas/attachment/")) {
            } else {
                downLoad = CacheFactory.getCommonCacheFactory().getTempFileCache();
                fileItem = new FileItem(attacmentName, path, downLoad.getInputStream(tempUrl));
            }

            if (fileItem != null) {
                String url = service.upload(fileItem);
                if (downLoad != null) {
                    downLoad.remove(tempUrl);
                }
                if(StringUtils.isNotBlank(url)){
                    dyn.set("ffileid",url);
                }
                orm.update(dyn);
              
            }
        }
        return dynColl;
    }

    /**
     * Variant without a form filter: loads only the listed fields of every row matching the page
     * id or pk. Rows with no bill pk take this pk. Temp-cache files are uploaded under a path
     * built from the page id. Unlike the form-filtered variant, all loaded rows are saved in one
     * batch at the end.
     */
    @KSMethod
    public static DynamicObject[] saveTempAttachments(String pageId, Object pkId) {
        if(pkId != null) {
            pkId = pkId instanceof String ? pkId : ("" + pkId);
        }
        QFilter[] filters = {new QFilter("FTEMPPAGEID", QCP.equals, pageId).or(new QFilter(F_INTER_ID, QCP.equals, pkId))};
        DynamicObject[] dynColl = BusinessDataServiceHelper.load(AttachmentPanelEntityNumber, "finterid,ftemppageid,ffileid,fattachmentname,fextname",filters);
        if(dynColl==null || dynColl.length<=0) {
            return dynColl;
        }
            
        log.info("......saveTempAttachments  filter-> (FTEMPPAGEID="+pageId+" or pkId="+pkId +")");

        for(int i=0; i<dynColl.length; i++) {
            if(StringUtils.isBlank((String)dynColl[i].get("FInterID"))) {
                dynColl[i].set("FInterID", pkId);  
                dynColl[i].set("FTEMPPAGEID", null);
            }
            String uuid = UUID.randomUUID().toString();
            FileService service = FileServiceFactory.getAttachmentFileService();
            String tempUrl = (String) dynColl[i].get("FFILEID");
            String attacmentName = (String) dynColl[i].get("FATTACHMENTNAME");
            String tenantId = CacheKeyUtil.getAcctId();
            String filetype = (String) dynColl[i].get("FEXTNAME");
            String path = "/public/attachment/" + tenantId + "/" + toPathSegment(pageId) + "/" + uuid + "/" + toPathSegment(attacmentName);
            FileItem fileItem = null;
            TempFileCache downLoad = null;
            if (tempUrl.contains("/public/attachment/") || tempUrl.contains("/eas/attachment/")) {
            } else {
                downLoad = CacheFactory.getCommonCacheFactory().getTempFileCache();
                fileItem = new FileItem(attacmentName, path, downLoad.getInputStream(tempUrl));
            }
            if (fileItem != null) {
                String url = service.upload(fileItem);
                if (downLoad != null) {
                    downLoad.remove(tempUrl);
                }
                if(StringUtils.isNotBlank(url)){
                    dynColl[i].set("ffileid",url);
               }
            }
        }
        SaveServiceHelper.save(dynColl);
        return dynColl;
    }

    /**
     * Removes only the panel rows for this uid, page and form; no file or temp-cache entry is
     * deleted.
     */
    public static void removeTemp(String formId, String pageId, Object fileUid) {
        ORM orm = ORM.create();
        QFilter[] filters =
            {new QFilter(FNUMBER, QCP.equals, fileUid), new QFilter("FTEMPPAGEID", QCP.equals, pageId),
                new QFilter(F_BILL_TYPE, QCP.equals, formId)};
        orm.delete(AttachmentPanelEntityNumber , filters);
    }

    /**
     * 获取所有附件信息，按附件面板分组
     * 
     * @param formId
     * @param pkValue
     * @return
     */
    @KSMethod
    public static Map<String, String> getAttachmentsForApi(String formId, Object pkValue) {
        // Collects each panel's encrypted attachment URLs into one comma-joined string, e.g. two
        // rows on panel "p1" give "u1,u2". Rows come sorted by panel key. A null or empty pk
        // throws IllegalArgumentException. The stored path is encoded as is, without removing the
        // version marker.
        String pkId = null == pkValue ? null : pkValue.toString();
        if(StringUtils.isEmpty(pkId)) {
            throw new IllegalArgumentException("pkId");
        }
        Map<String, String> ret = new HashMap<>();
        ORM orm = ORM.create();
        QFilter[] filters = { new QFilter(F_INTER_ID, QCP.equals, pkId), new QFilter(F_BILL_TYPE, QCP.equals, formId) };
        DynamicObjectCollection dynColl = orm.getByFilter(AttachmentPanelEntityNumber, filters, "fattachmentpanel ASC");
        if (dynColl == null || dynColl.isEmpty()) {
            return ret;
        }
        for (DynamicObject obj : dynColl) {
            String panel = obj.getString("fattachmentpanel");
            String url = null;
            try {
                url = getEncreptURL(
                        kd.bos.url.UrlService.getAttachmentFullUrl(URLEncoder.encode(String.valueOf(obj.get(F_FILE_ID)), UTF_8)));
            } catch (UnsupportedEncodingException e) {
                log.error(e);
            }
            String panelStr = ret.get(panel);
            if (null != panelStr) {
                url = ret.get(panel) + "," + url;
            }
            ret.put(panel, url);
        }
        return ret;
    }

    /**
     * 过滤导出没有附件的单据
     */
    public static Set<Object> filterExistAttachmentByExport(String formId, Set<Object> pkIds) {
        // Returns the string form of each bill pk that has at least one attachment row for the
        // form, e.g. {1001L, 1002L} with rows only for 1001 gives {"1001"}. The pk map is keyed
        // and valued by string text, so the set holds strings rather than the original objects.
        Map<String, String> pks = new HashMap<>(16);
        for (Object pk : pkIds) {
            String key = pk != null && !(pk instanceof String) ? ("" + pk) : (String) pk;
            String value = null == pk ? "" : pk.toString();
            pks.put(key, value);
        }
        QFilter[] filters = {new QFilter(F_INTER_ID, QCP.in, pks.values()),new QFilter(F_BILL_TYPE, QCP.equals, formId)};
        DynamicObjectCollection coll = QueryServiceHelper.query(AttachmentPanelEntityNumber, "FInterID", filters);

        Set<Object> retData = new HashSet<>();
        for (DynamicObject obj : coll) {
            Object key = pks.get(obj.getString("FInterID"));
            if (retData.contains(key)) {
                continue;
            } else {
                retData.add(key);
            }
        }
        return retData;
    }

    /**
     * 获取所有附件信息，不包含预览
     * 
     * @param formId
     * @param pkId
     * @return
     */
    @KSMethod
    public static List<Map<String, Object>> getAttachmentsByExport(String formId, Object pkId) {
        // Lists every panel's attachments for a bill for export. The URL is the raw stored
        // FFileId, with no encoding, encryption, preview link or panel-key backfill. A null or
        // blank pk returns an empty list.
        if(pkId != null) {
            pkId = pkId instanceof String ? pkId : ("" + pkId);
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        if (StringUtils.isBlank(pkId) || (pkId instanceof Long && ((Long)pkId).longValue() == 0L)) {
            return data; 
        }
        ORM orm = ORM.create();
        QFilter[] filters = {new QFilter(F_INTER_ID, QCP.equals, pkId), new QFilter(F_BILL_TYPE, QCP.equals, formId)};
        DynamicObjectCollection dynColl = orm.getByFilter(AttachmentPanelEntityNumber, filters, FNUMBER_ASC);
        if (dynColl == null || dynColl.isEmpty()) {
            return data;
        }
        for(DynamicObject obj : dynColl) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(LAST_MODIFIED, obj.get(F_MODIFY_TIME));
            map.put("name", obj.get(F_ATTACHMENT_NAME));
            map.put("size", Long.parseLong((String) obj.get(FATTACHMENTSIZE)));
            map.put("uid",obj.get(FNUMBER));
            map.put("url", obj.get(F_FILE_ID));
            map.put("type", obj.get(FEXTNAME));
            map.put(DESCRIPTION, obj.get(FDESCRIPTION));
            map.put(STATUS, SUCCESS);
            map.put(FATTACHMENT_PANEL, obj.get(FATTACHMENT_PANEL));
            Timestamp createdate = (Timestamp)obj.get(FCREATETIME);
            if (createdate != null) {
                map.put(CREATE_DATE, createdate.getTime());
            }
            DynamicObject creator = (DynamicObject)obj.get(FCREATEMEN);
            if (creator != null) {
                map.put(CREATOR, creator.get(((BasedataEntityType) creator.getDataEntityType()).getNameProperty()));
            }
            data.add(map);
        }
        return data;
    }

    /**
     * Lists one panel's attachments saved under a page id rather than a bill pk. It builds
     * encrypted full URLs and backfills a blank panel key with the requested one in one batch
     * update, like getAttachments.
     */
    public static List<Map<String, Object>> getTempAttachments(String formId, String pageId, String attachKey) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        ORM orm = ORM.create();
        QFilter[] filters =
            {new QFilter("FTEMPPAGEID", QCP.equals, pageId), new QFilter(F_BILL_TYPE, QCP.equals, formId),
                new QFilter(FATTACHMENT_PANEL, QCP.equals, attachKey)};
        DynamicObjectCollection dynColl = orm.getByFilter(AttachmentPanelEntityNumber, filters, FNUMBER_ASC);
        if (dynColl == null || dynColl.isEmpty()) {
            return data;
        }
        List<DynamicObject> upd = new ArrayList<DynamicObject>();
        for(DynamicObject obj : dynColl) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(LAST_MODIFIED, obj.get(F_MODIFY_TIME));
            map.put("name", obj.get(F_ATTACHMENT_NAME));
            map.put("size", Long.parseLong((String) obj.get(FATTACHMENTSIZE)));
            map.put("uid", obj.get(FNUMBER));
            try {
                map.put("url", getEncreptURL(
                        kd.bos.url.UrlService.getAttachmentFullUrl(URLEncoder.encode(String.valueOf(obj.get(F_FILE_ID)), UTF_8))));
            } catch (UnsupportedEncodingException e) {
                log.error(e);
            }
            map.put(DESCRIPTION, obj.get(FDESCRIPTION));
            map.put(STATUS, SUCCESS);
            Timestamp createdate = (Timestamp) obj.get(FCREATETIME);
            if (createdate != null) {
                map.put(CREATE_DATE, createdate.getTime());
            }
            DynamicObject creator = (DynamicObject)obj.get(FCREATEMEN);
            if (creator != null) {
                map.put(CREATOR, creator.get(((BasedataEntityType) creator.getDataEntityType()).getNameProperty()));
            }
            Object attachmentKey = obj.get(FATTACHMENT_PANEL);
            if (StringUtils.isBlank(attachmentKey)) {
                obj.set(FATTACHMENT_PANEL, attachKey);
                upd.add(obj);
            }
            map.put(FATTACHMENT_PANEL, attachKey);
            data.add(map);
        }
        if (!upd.isEmpty()) {
            orm.update(upd);
        }
        return data;
    }

    /**
     * 备注
     * 
     * @param uid
     * @param description
     */
    public static void mark(String uid, String description) {
        // Updates only the first row found for the uid, even if rows of several bills share it; an
        // unknown uid does nothing.
        ORM orm = ORM.create();
        QFilter[] filters = {new QFilter("fnumber", QCP.equals,uid)};
        DynamicObjectCollection dynColl = orm.getByFilter(AttachmentPanelEntityNumber, filters);
        if(dynColl == null || dynColl.isEmpty()) {
            return;
        }
        DynamicObject dyn = dynColl.get(0);
        dyn.set("fdescription", description);
        orm.update(dyn);
    }
    /**
     * 重命名
     * 
     * @param uid
     * @param name
     */
    public static void rename(String uid, String name) {
        // Only FAttachmentName changes; FaliasFileName and the extension keep their old values.
        // Only the first row found is updated, and an unknown uid does nothing.
        ORM orm = ORM.create();
        QFilter[] filters = {new QFilter("fnumber", QCP.equals,uid)};
        DynamicObjectCollection dynColl = orm.getByFilter(AttachmentPanelEntityNumber, filters);
        if(dynColl == null || dynColl.isEmpty()) {
            return;
        }
        DynamicObject dyn = dynColl.get(0);
        dyn.set(F_ATTACHMENT_NAME, name);
        orm.update(dyn);
    }
    
    /**
     * 获取附件管理页面附件创建人
     * 
     * @param Uid
     *            - 附件表附件Uid，唯一标识
     * @return 
     *       - 附件在附件管理中对应的单据
     */
    public static DynamicObject getAttCreatorByUID(String Uid) {
        // Returns the whole cached attachment row found by FNUMBER; callers read the creator from
        // it.
        QFilter[] filters = {new QFilter("fnumber", QCP.equals,Uid)};
        return BusinessDataServiceHelper.loadSingleFromCache("bos_attachment",filters);
    }
    
    /**
     * 根据附件主键，获取附件详情
     * @param pkId
     * @return
     */
	public static AttachmentDto getAttachmentInfoByAttPk(Object pkId) {
		// A missing row gives an empty AttachmentDto instead of null. Otherwise the DTO is filled
		// from the row, with the size read as an int and a null creator becoming "".
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkId, "bos_attachment");
		if (dynamicObject == null) {
			return new AttachmentDto();
		}
		AttachmentDto attachmentDto = new AttachmentDto();
		attachmentDto.setAttPk(pkId);
		attachmentDto.setAttachmentType(AttachmentType.attachmentpanel);
		attachmentDto.setCreateTime(dynamicObject.getDate("fcreatetime"));
		attachmentDto.setFilename(dynamicObject.getString("fattachmentname"));
		attachmentDto.setSize(dynamicObject.getInt("fattachmentsize"));
		Object userId = dynamicObject.get("FCREATEMEN");
		attachmentDto.setCreateUserId(userId == null ? "" : userId.toString());
		attachmentDto.setResourcePath(dynamicObject.getString("FFileId"));;
		return attachmentDto;
	}
    

}
