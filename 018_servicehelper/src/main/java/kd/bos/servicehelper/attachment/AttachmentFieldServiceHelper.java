/*
 * Manages attachment-field records in the bd_attachment entity across their lifecycle. Records are
 * created or status-updated from front-end maps. Temporary files, whose URLs carry the
 * tempfile/download.do?configKey marker and sit in the temp-file cache, are moved to the
 * attachment file service when the page is saved. Deletion removes rows and stored files in
 * background tasks once no other record refers to the path. Front-end status words map to
 * one-letter stored codes, and tempfile 0 or 1 separates cached files from permanent ones; uploads
 * and saves are reported to IAttachmentManagerService as AttachmentInfo lists.
 */
package kd.bos.servicehelper.attachment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.utils.FileUtil;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentOpType;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mservice.attachment.IAttachmentManagerService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.AttachmentDto;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.session.EncreptSessionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;

/**
 * @DESC 附件字段相关服务类
 **/
public class AttachmentFieldServiceHelper {

    // 附件标识
    private static final String ATT_ID = "id";

    // 单据编码
    private static final String BILL_NUMBER = "number";

    // 页面id
    private static final String BILL_PAGEID = "pageid";

    // 文件名
    private static final String ATT_NAME = "name";

    // 文件大小
    private static final String ATT_SIZE = "size";

    // 文件唯一标识
    private static final String ATT_UID = "uid";

    // 文件url
    private static final String ATT_URL = "url";

    // 文件后缀
    private static final String ATT_TYPE = "type";

    // 创建人
    private static final String ATT_CREATOR = "creator";

    // 文件创建时间
    private static final String ATT_CREATETIME = "createtime";

    // 文件修改时间
    private static final String ATT_MODIFYTIME = "modifytime";

    // 文件备注
    private static final String ATT_DECRIPTION = "description";

    // 文件状态
    private static final String ATT_STATUS = "status";

    // 文件所在位置（临时，正式）
    private static final String ATT_TEMPFILE = "tempfile";

    // 附件上传中
    private static final String ATT_UPLOADING = "uploading";

    // 附件上传成功
    private static final String ATT_SUCCESS = "success";

    // 附件上传失败
    private static final String ATT_ERROR = "error";

    // 附件上传取消
    private static final String ATT_CANCEL = "canceled";

    // 附件上传中（数据库中的状态）
    private static final String ATT_UPLOADING_STATUS = "A";

    // 附件上传成功（数据库中的状态）
    private static final String ATT_SUCCESS_STATUS = "B";

    // 附件上传失败（数据库中的状态）
    private static final String ATT_ERROR_STATUS = "C";

    // 附件上传取消（数据库中的状态）
    private static final String ATT_CANCEL_STATUS = "D";

    // 实体标示
    private static final String ATT_ENTITYID = "bd_attachment";

    // 0 表示临时文件
    private static final int ATT_TEMP = 0;

    // 0 表示临时文件，字符串
    private static final String ATT_TEMP_CHAR = "0";

    // 1 表示正式文件
    private static final int ATT_OFFICIAL = 1;

    // 不支持的文件特殊符号
    private static final String[] SPECIAL_SYMBOLS = new String[]{
            "%", "=", "+", "&"
    };

    /** 获取缓存文件的相对路径 */
    private static final String CONFIG_KEY = "tempfile/download.do?configKey";

    /**
     * Map key in getBatchAttPreUrlByIds results telling the caller whether the file can be
     * previewed.
     */
    private static final String ENABLE_PRE_VIEW = "enablePreView";

    /**
     * Map key holding the localized reason why preview is unavailable; one branch writes the
     * literal "errMsg", which is the same key.
     */
    private static final String ERR_MSG = "errMsg";

    /**
     * Resource project name passed to ResManager.loadKDString when loading the localized messages.
     */
    private static final String BOS_SERVICEHELPER = "bos-servicehelper";

    private static Log log = LogFactory.getLog(AttachmentFieldServiceHelper.class);

    /**
     * Fixed pool of five threads shared by both removal methods. Deletions run here, so those
     * methods return before the rows and files are actually gone.
     */
    private static final ThreadPool threadPool = ThreadPools.newFixedThreadPool("AttachmentFieldServiceHelper", 5);

    /**
     *  页面关闭点击取消，清理pageid的附件
     *
     * @param pageId 页面id
     */
    public static void removeTempAttachments(String pageId)
    {
        // Matches only temporary rows (tempfile "0") bound to this page, so attachments already
        // moved to the file service survive a cancel.
        QFilter[] filters = {
            new QFilter(BILL_PAGEID, QCP.equals, pageId),
            new QFilter(ATT_TEMPFILE, QCP.equals, ATT_TEMP_CHAR)
        };
        DeleteServiceHelper.delete(ATT_ENTITYID, filters);
    }

    /**
     * 删除附件
     *
     * @param formId 实体编码
     * @param tableName 第三方列表名称
     * @param attachments 附件信息
     */
    public static void removeAttachments(String formId, String tableName, Map<String, Object> attachments) {
        // Looks the record up by uid, the front-end's identifier for the file; when no row
        // matches, nothing is removed, including any third-party table row.
        QFilter[] filters = {
                new QFilter(ATT_UID, QCP.equals, attachments.get(ATT_UID))
        };
        // Only id and url are loaded, because the url decides both whether references remain and
        // which store holds the file.
        final DynamicObject obj = BusinessDataServiceHelper.loadSingle(ATT_ENTITYID, "id,url", filters);
        if (null != obj) {
            final Object pkId = obj.getPkValue();
            // The third-party table row is deleted at once on the calling thread, before the
            // background reference check decides whether the attachment itself goes.
            if (StringUtils.isNotEmpty(tableName)) {
                removeRelateTable(formId, tableName, pkId);
            }
            // obj and pkId are final so the anonymous task can capture them; the work runs later
            // on the shared pool.
            threadPool.execute(new Runnable() {
                @Override
                public void run()
                {
                    MainEntityType entityType = EntityMetadataCache.getDataEntityType(ATT_ENTITYID);
                    String path = obj.getString("url");
                    // checkRefByPath returning true means some record still uses this path, in
                    // which case neither the row nor the file is deleted.
                    boolean canDelte = !AttachmentServiceHelper.checkRefByPath(path);
                    if (canDelte)
                    {
                        DeleteServiceHelper.delete(entityType, new Object[] {pkId});
                        // Paths carrying the temp-file marker exist only in the temp-file cache;
                        // any other path is deleted from the attachment file service.
                        if (path.contains(CONFIG_KEY))
                        {
                            CacheFactory.getCommonCacheFactory().getTempFileCache().remove(path);
                        }
                        else
                        {
                            FileServiceFactory.getAttachmentFileService().delete(path);
                        }
                        // Also removes any preview copy; removeYzjPreviewFile returns at once for
                        // temp-cache paths.
                        removeYzjPreviewFile(path);
                    }
                }
            });
        }
    }

    /**
     * Deletes the copy kept by the external preview service, but only when the public
     * "previewconfig" parameter has previewtype "1". Exceptions are logged and not rethrown, so a
     * preview failure never stops the attachment deletion that called it.
     */
    private static void removeYzjPreviewFile(String path) {
        if (path == null || path.contains(CONFIG_KEY)) {
            return;
        }
        // The parameter holds a JSON string; when it is blank the setting stays an empty map,
        // previewtype reads as "null" and no deletion is attempted.
        Object setStr = SystemParamServiceHelper.loadPublicParameterFromCache("previewconfig");
        Map<String,Object> setting = new HashMap<>();
        if(StringUtils.isNotBlank(setStr)){
            setting = (Map<String,Object>) SerializationUtils.fromJsonString(setStr.toString(),Map.class);
        }
        if ("1".equals(String.valueOf(setting.get("previewtype")))) {
            try{
                FileServiceFactory.getAttachmentFileService().deletePreviewWps(path,getYzjPrevierConfig(setting));
            }catch (Exception e){
                log.error("移除元之家预览文件失败,meg:"+e.getMessage());
            }
        }
    }

    /**
     * Builds the settings passed to deletePreviewWps by copying six yunHome.* keys from the
     * preview setting. String.valueOf turns an absent key into the text "null". An empty map is
     * returned unless previewtype is "1".
     */
    private  static  Map<String,String> getYzjPrevierConfig(Map<String, Object> previeSetting)
    {
        Map<String,String> config = new HashMap<>();
        if(!previeSetting.isEmpty() && "1".equals(String.valueOf(previeSetting.get("previewtype")))) {
            config.put("yunHome.serverUrl", String.valueOf(previeSetting.get("yunHome.serverUrl")));
            config.put("yunHome.apiGateway.clientId", String.valueOf(previeSetting.get("yunHome.apiGateway.clientId")));
            config.put("yunHome.apiGateway.clientSecret", String.valueOf(previeSetting.get("yunHome.apiGateway.clientSecret")));
            config.put("yunHome.apiGateway.tid", String.valueOf(previeSetting
                .get("yunHome.apiGateway.tid")));
            config.put("yunHome.apiGateway.uid", String.valueOf(previeSetting
                .get("yunHome.apiGateway.uid")));
            config.put("yunHome.apiGateway.tidSecret", String.valueOf(previeSetting
                    .get("yunHome.apiGateway.tidSecret")));
        }

        return config;
    }


    /**
     * 删除附件
     *
     * @param entityNum 实体编码
     * @param tableName 第三方列表名称
     * @param attPkIds 附件信息
     */
    public static void removeAttachmentsByAttPkIds(String entityNum, String tableName, Object[] attPkIds) {
        // Batch form of removeAttachments keyed by primary keys. Third-party rows for every given
        // id are deleted in one JDBC batch before the background task runs, whatever the later
        // reference check finds.
        if (StringUtils.isNotEmpty(tableName)) {
            batchRemoveRelateTable(entityNum, tableName, attPkIds);
        }
        threadPool.execute(new Runnable() {
            @Override
            public void run()
            {
                MainEntityType entityType = EntityMetadataCache.getDataEntityType(ATT_ENTITYID);
                List<Object> deleteIds = new ArrayList<>(10);
                List<String> deletePaths = new ArrayList<>(10);
                // Loads all ids in one call; ids with no row simply do not appear, and every
                // loaded record gets its own reference check.
                DynamicObject[] deleteAttList = BusinessDataServiceHelper.load(attPkIds, entityType);
                for (DynamicObject att : deleteAttList) {
                    String path = att.getString("url");
                    boolean canDelte = !AttachmentServiceHelper.checkRefByPath(path);
                    if (canDelte) {
                        deleteIds.add(att.getPkValue());
                        deletePaths.add(att.getString("url"));
                    }
                }
                // Skips the delete call when nothing was loaded or every path is still referenced.
                if (!deleteIds.isEmpty())
                {
                    // All unreferenced rows are deleted in one call before any file is touched.
                    DeleteServiceHelper.delete(entityType, deleteIds.toArray());
                }

                // Same store choice as removeAttachments: temp-cache paths leave the cache, others
                // leave the file service, then the preview copy is removed.
                for (String path : deletePaths) {
                    if (path.contains(CONFIG_KEY))
                    {
                        CacheFactory.getCommonCacheFactory().getTempFileCache().remove(path);
                    }
                    else
                    {
                        FileServiceFactory.getAttachmentFileService().delete(path);
                    }
                    removeYzjPreviewFile(path);
                }
            }
        });
    }

    /**
     * 附件保存
     *
     * @param formId 实体编码
     * @param pageId 页面标识
     * @param attachments 附件信息
     * @return 已存在或新建的附件数据包
     */
    public static List<DynamicObject> saveAttachments(String formId, String pageId, List<Map<String, Object>> attachments) {
        // attObjs collects only rows that need saving (new ones, or existing ones whose status
        // changed); allAttObjs collects every row handed back to the caller.
        DynamicObjectCollection attObjs = new DynamicObjectCollection();
        List<DynamicObject> allAttObjs = new ArrayList<>();
        // This ORM instance is used only to allocate primary keys for new rows.
        ORM orm = ORM.create();
        // One timestamp is shared by all new rows of this call, so they get equal createtime
        // values.
        Date now = new Date();
        // Holds notifications for newly created rows only; existing rows never trigger the upload
        // notification.
        List<AttachmentInfo> infos = new ArrayList<>(10);
        for (Map<String, Object> attachment : attachments) {
            // Each map is matched by uid, one query per attachment; a uid already stored means an
            // earlier call registered the file.
            QFilter[] filters = {
                    new QFilter(ATT_UID, QCP.equals, attachment.get(ATT_UID))
            };
            String selectFields = "id,name,status,url,creator,description,createtime";
            DynamicObject att = BusinessDataServiceHelper.loadSingle(ATT_ENTITYID, selectFields, filters);
            if (att == null) {
                DynamicObject attObj = BusinessDataServiceHelper.newDynamicObject(ATT_ENTITYID);
                long id = orm.genLongId(ATT_ENTITYID);
                attObj.set(ATT_ID, id);
                String fileName = (String) attachment.get(ATT_NAME);
                // The type is the text after the last dot: for "report.final.pdf" lastIndexOf
                // gives 12, so the type is "pdf". A name without a dot gives -1 + 1 = 0, and the
                // whole name becomes the type.
                String type = fileName != null ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
                // Size may arrive as any object whose string form parses as a long; a missing size
                // is stored as 0.
                long size = attachment.get(ATT_SIZE) == null ? 0 : Long.parseLong(attachment.get(ATT_SIZE).toString());
                attObj.set(ATT_NAME, fileName);
                attObj.set(ATT_SIZE, size);
                attObj.set(ATT_UID, attachment.get(ATT_UID));
                attObj.set(ATT_URL, attachment.get(ATT_URL));
                attObj.set(ATT_TYPE, type);
                attObj.set(ATT_DECRIPTION, attachment.get(ATT_DECRIPTION));
                // Only a String url carrying the temp-file marker makes a temporary row (0); any
                // other url, including null, is stored as official (1).
                if (attachment.get(ATT_URL) instanceof String && String.valueOf(attachment.get(ATT_URL)).contains(CONFIG_KEY))
                {
                    attObj.set(ATT_TEMPFILE, ATT_TEMP);
                }
                else
                {
                    attObj.set(ATT_TEMPFILE, ATT_OFFICIAL);
                }
                // pageId binds temporary rows to the page so removeTempAttachments,
                // saveTempAttachments and the timeout checks can find them later.
                attObj.set(BILL_PAGEID, pageId);
                // number receives a fresh random UUID for every new row.
                attObj.set(BILL_NUMBER, UUID.randomUUID().toString());
                // Converts the front-end status word into its stored letter; see setAttStatus.
                setAttStatus(attObj, attachment);
                Object modifyTime = attachment.get(ATT_MODIFYTIME);
                attObj.set(ATT_CREATETIME, now.getTime());
                if (modifyTime == null) {
                    attObj.set(ATT_MODIFYTIME, now.getTime());
                } else {
                    // A supplied modifytime is cast to Long and read as milliseconds; createtime
                    // always takes this call's own clock.
                    attObj.set(ATT_MODIFYTIME, new Date((Long) modifyTime));
                }
                // The creator is the user of the current request.
                attObj.set(ATT_CREATOR, RequestContext.get().getUserId());
                attObjs.add(attObj);
                allAttObjs.add(attObj);
                // Builds the notification from the new row, then adds the bill context from the
                // front-end map (entityNum, billPkId, attKey, client), each cast to String.
                AttachmentInfo attachmentInfo = attFileldObjToAttachmentInfo(attObj);
                attachmentInfo.setEntityNum((String) attachment.get("entityNum"));
                attachmentInfo.setBillPkId((String) attachment.get("billPkId"));
                attachmentInfo.setAttKey((String) attachment.get("attKey"));
                attachmentInfo.setClient((String) attachment.get("client"));
                infos.add(attachmentInfo);
            } else {
                // 更新附件状态
                if (!attachment.get(ATT_STATUS).toString().equals(getAttStatus(att.get(ATT_STATUS).toString()))) {
                    // Reached only when the incoming status differs from the stored one, compared
                    // after mapping the stored letter back to a word. Status and url are then
                    // rewritten and the row is queued for saving; an equal status leaves the row
                    // unsaved.
                    setAttStatus(att, attachment);
                    att.set(ATT_URL, attachment.get(ATT_URL));
                    attObjs.add(att);
                }
                // Existing rows are returned even when unchanged, so the result holds one row per
                // input map, in input order.
                allAttObjs.add(att);
            }
        }
        // A single save call covers all new and changed rows.
        DynamicObject[] attArrays = attObjs.toArray(new DynamicObject[attObjs.size()]);
        SaveServiceHelper.save(attArrays);
        // The manager service hears only about newly created files, with the Upload operation
        // type.
        if(!infos.isEmpty()){
            IAttachmentManagerService managerService = (IAttachmentManagerService) ServiceFactory.getService("IAttachmentManagerService");
            managerService.afterDoOperation(infos,AttachmentOpType.Upload);
        }
        return allAttObjs;
    }

    /**
     * Maps a bd_attachment row to an AttachmentInfo of source type attachmentfield. Create and
     * modify times are set to now and the creator to the current user rather than read from the
     * row. The preview URL is the download URL with "download.do" replaced, so
     * ".../download.do?k=1" becomes ".../preview.do?k=1".
     */
    private static AttachmentInfo attFileldObjToAttachmentInfo(DynamicObject attObj)
    {
        AttachmentInfo attachmentInfo = new AttachmentInfo();
        Date today = new Date();
        attachmentInfo.setAttSourceType(AttachmentType.attachmentfield);
        attachmentInfo.setAttPkId(attObj.getLong(ATT_ID));
        attachmentInfo.setExt(attObj.getString("type"));
        attachmentInfo.setFileName(attObj.getString(ATT_NAME));
        attachmentInfo.setFileSize(attObj.getLong(ATT_SIZE));
        attachmentInfo.setDownloadUrl(attObj.getString(ATT_URL));
        attachmentInfo.setPreviewUrl(attachmentInfo.getDownloadUrl().replace("download.do", "preview.do"));
        attachmentInfo.setMark(attObj.getString(ATT_DECRIPTION));
        attachmentInfo.setCreateTime(today);
        attachmentInfo.setCreateUserId(RequestContext.get().getUserId());
        attachmentInfo.setModifyTime(today);
        return attachmentInfo;
    }

    /**
     * 保存临时附件到文件服务器
     *
     * @param attachmentFieldString 附件参数
     */
    public static void saveTempAttachments(String attachmentFieldString) {
        // The argument is expected to be a JSON object with PageId and an optional PkId. If
        // parsing fails or PageId is absent, the whole string is used as the page id; pkId stays
        // "0" unless PkId was read first.
        String pageId = attachmentFieldString;
        String pkId = "0";
        try
        {
            Map<String,Object> attachmentField = (Map<String,Object>)SerializationUtils.fromJsonString(attachmentFieldString, Map.class);
            Object pkIdObj = attachmentField.get("PkId");
            pkId = pkIdObj == null ? "0":pkIdObj.toString();
            pageId = attachmentField.get("PageId").toString();
        }
        catch (Exception e)
        {
            log.warn(e);
        }
        // Selects this page's temporary rows whose upload finished (status B); uploading, failed
        // or cancelled rows stay temporary.
        QFilter[] filters = {
                new QFilter(ATT_TEMPFILE, QCP.equals, ATT_TEMP_CHAR),
                new QFilter(BILL_PAGEID, QCP.equals, pageId),
                new QFilter(ATT_STATUS, QCP.equals, ATT_SUCCESS_STATUS)
        };
        String selectFields = "id,name,tempfile,url,pageid,size,type,description";
        DynamicObject[] att = BusinessDataServiceHelper.load(ATT_ENTITYID, selectFields, filters);

        // 上传文件时，如果文件大小超过这个值，则压缩
        long compressPicSize = AttachmentServiceHelper.getCompressPicSize();
        // Collects one notification per upload log row, across all attachments of the page.
        List<AttachmentInfo> infos = new ArrayList<>(10);
        for (int i = 0; i < att.length; i++) {
            String tempUrl = (String) att[i].get("url");
            String name = String.valueOf(att[i].get("name"));
            Object AttPk = att[i].getPkValue();
            // Only rows whose url still points into the temp-file cache are uploaded; others go
            // straight to the log lookup.
            if (tempUrl.contains(CONFIG_KEY))
            {
                    // Uploads the cached bytes and gets back the permanent url; the cache entry is
                    // removed inside saveTempToFileService.
                    String path = saveTempToFileService(tempUrl, AttPk, name);
                    att[i].set(ATT_URL, path);
                    // 设置为正式附件
                    att[i].set("tempfile", ATT_OFFICIAL);
                    // Clearing pageid detaches the row from the page, so a later cancel cleanup no
                    // longer matches it.
                    att[i].set(BILL_PAGEID, "");
                    String extName = name != null ? name.substring(name.lastIndexOf('.') + 1) : "";
                    // The extension must equal one of the image types to count as an image here.
                    if (AttachmentServiceHelper.isImageType(extName.toLowerCase()))
                    {
                        //如果文件大小大于设置的值
                        if (compressPicSize != 0 && Long.parseLong(att[i].get(ATT_SIZE).toString()) > (compressPicSize * 1024))
                        {
                            // The stored size is capped at the threshold, with compressPicSize
                            // treated as kilobytes: with 500, a 700000-byte image exceeds 512000
                            // and is stored as 512000. A threshold of 0 leaves every size as it
                            // is.
                            att[i].set(ATT_SIZE, (compressPicSize * 1024));
                        }
                    }
            }


            // Local copy so the lambda below can use the current row.
            DynamicObject attObj = att[i];
            // Each upload log row (FOPTYPE '1') gives its own AttachmentInfo, in FOPTIME order.
            String sql = "SELECT FATTPKID,FATTKEY,FENTITYNUM,FBILLPKID,FCLIENT from T_BAS_ATTACHMENT_OPLOG " +
                         "WHERE FOPTYPE = '1' AND FATTPKID = ? ORDER BY FOPTIME ASC ";
            // The attachment key is bound in its string form.
            Object[] params = new Object[] {AttPk.toString()};
            try
            {
                // Effectively final copy for the lambda; every notification gets this bill key
                // instead of the log's FBILLPKID column.
                String finalPkId = pkId;
                // Runs on the basedata route; the handler walks all rows and returns null, since
                // only the side effect on infos is wanted.
                DB.query(DBRoute.basedata, sql, params, resultSet ->
                {
                        while (resultSet.next())
                        {
                            Long attPkId = resultSet.getLong("FATTPKID");
                            String attKey = resultSet.getString("FATTKEY");
                            String entityNum = resultSet.getString("FENTITYNUM");
                            String client = resultSet.getString("FCLIENT");
                            AttachmentInfo attachmentInfo = attFileldObjToAttachmentInfo(attObj);
                            // The log row's attachment key, attKey, entity number and client
                            // replace the values taken from the row.
                            attachmentInfo.setAttPkId(attPkId);
                            attachmentInfo.setAttKey(attKey);
                            attachmentInfo.setEntityNum(entityNum);
                            attachmentInfo.setBillPkId(finalPkId);
                            attachmentInfo.setClient(client);
                            infos.add(attachmentInfo);
                        }
                        return null;
                });
            }catch(Exception e){
                // A query failure is logged and only costs this attachment its notifications; the
                // loop and the final save still run.
                log.error("查询附件操作日志信息异常" ,e);
            }
        }
        // One save persists every loaded row, carrying the new url, tempfile 1 and cleared pageid
        // for those that were uploaded.
        SaveServiceHelper.save(att);
        // Notifications use the Save type and are sent only when at least one log row was found.
        if(!infos.isEmpty()){
            IAttachmentManagerService managerService = (IAttachmentManagerService) ServiceFactory.getService("IAttachmentManagerService");
            managerService.afterDoOperation(infos,AttachmentOpType.Save);
        }
    }


    /**
     * 保存附件到文件服务列表
     */
    public static String saveTempToFileService(String tempUrl, Object AttPk, String fileName)
    {
        // Moves one cached temporary file into the attachment file service and returns the stored
        // url. The file's stream is read from the temp-file cache by tempUrl.
        FileService service = FileServiceFactory.getAttachmentFileService();
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        // A dashless UUID folder makes each stored path distinct, so the same name uploaded twice
        // does not collide.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        // The stored file name has %, =, + and & replaced by underscores, while the FileItem keeps
        // the original name.
        String path = FileNameUtils.getAttachmentFileName(tenantId, accountId, AttPk,uuid + "/" + replaceSpeSymbol(fileName));
        TempFileCache downLoad = CacheFactory.getCommonCacheFactory().getTempFileCache();
        FileItem fileItem = new FileItem(fileName, path,downLoad.getInputStream(tempUrl));
        fileItem.setCreateNewFileWhenExists(true);

        String url = "";
        long compressPicSize = 0;

        // The extension is the last dot-separated piece of the trimmed name: "a.b.PNG" gives
        // "PNG", lowercased before the image check. A name without a dot yields the whole name.
        String[] splits = fileName.trim().split("\\.");
        String fileType = splits[splits.length - 1];
        int fileSize = 0;
        try
        {
            InputStream inputStream = fileItem.getInputStream();
            // Size in kilobytes estimated from available() with integer division, so 2047 bytes
            // reads as 1. On IOException it stays 0, which leads to a plain upload.
            fileSize = inputStream.available()/1024;
        }
        catch (IOException e)
        {
            log.error(e);
        }
        // The compression threshold is read only for image types; for any other file it stays 0.
        if (AttachmentServiceHelper.isImageType(fileType.toLowerCase()))
        {
            compressPicSize = AttachmentServiceHelper.getCompressPicSize();
        }
        // A threshold of 0 disables compression; otherwise an image larger than the threshold in
        // kilobytes goes through compressPicUpload.
        if (compressPicSize != 0 && fileSize > compressPicSize)
        {
            url = service.compressPicUpload(fileItem, compressPicSize);
        }
        else
        {
            url = service.upload(fileItem);
        }
        // The cache entry is removed only after the upload returned; if the upload throws, the
        // cached file stays.
        downLoad.remove(tempUrl);
        return url;
    }

    /**
     * 判断页面上已上传成功的临时附件是否有缓存文件已失效的
     */
    public static boolean checkIfTempAttTimeOut(String pageId)
    {
        // Same selection as saveTempAttachments: the page's temporary rows with status B.
        QFilter[] filters = {
                new QFilter(ATT_TEMPFILE, QCP.equals, ATT_TEMP_CHAR),
                new QFilter(BILL_PAGEID, QCP.equals, pageId),
                new QFilter(ATT_STATUS, QCP.equals, ATT_SUCCESS_STATUS)
        };
        String selectFields = "id,url,tempfile";
        DynamicObject[] att = BusinessDataServiceHelper.load(ATT_ENTITYID, selectFields, filters);
        // Returns true at the first row whose cached file is gone; false means every matching
        // cached file still exists or there were none.
        for (int i = 0; i < att.length; i++) {
            String tempUrl = (String) att[i].get("url");
            String filestatus = att[i].getString("tempfile");
            // Rows whose url lacks the temp-file marker are skipped even though their tempfile is
            // 0.
            if (tempUrl.contains(CONFIG_KEY)  && ATT_TEMP_CHAR.equals(filestatus))
            {
                TempFileCache downLoad = CacheFactory.getCommonCacheFactory().getTempFileCache();
                if (!downLoad.exists(tempUrl))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 返回临时文件失效的实体对象
     */
    public static List<DynamicObject> getTimeOutAttList(String pageId)
    {
        // Same selection and test as checkIfTempAttTimeOut, but every expired row is collected
        // instead of stopping at the first.
        List<DynamicObject> timeOutAttList = new ArrayList<>(10);
        QFilter[] filters = {
                new QFilter(ATT_TEMPFILE, QCP.equals, ATT_TEMP_CHAR),
                new QFilter(BILL_PAGEID, QCP.equals, pageId),
                new QFilter(ATT_STATUS, QCP.equals, ATT_SUCCESS_STATUS)
        };
        String selectFields = "id,url,tempfile,name";
        DynamicObject[] att = BusinessDataServiceHelper.load(ATT_ENTITYID, selectFields, filters);
        for (int i = 0; i < att.length; i++) {
            String tempUrl = (String) att[i].get("url");
            String filestatus = att[i].getString("tempfile");
            if (tempUrl.contains(CONFIG_KEY)  && ATT_TEMP_CHAR.equals(filestatus))
            {
                TempFileCache downLoad = CacheFactory.getCommonCacheFactory().getTempFileCache();
                if (!downLoad.exists(tempUrl))
                {
                    ILocaleString fileName = (ILocaleString)att[i].get("name");
                    // When the name has no text for the current language, the first stored
                    // translation is copied into a new LocaleString under the current language so
                    // a name can be shown. The change stays on the loaded object and is not saved.
                    if (fileName != null && StringUtils.isBlank((CharSequence) fileName.getItem(Lang.get().toString())))
                    {
                        ILocaleString newString = new LocaleString();
                        Iterator<String> iterator = fileName.values().iterator();
                        if(iterator.hasNext()){
                            newString.put(Lang.get().toString(),iterator.next());
                            att[i].set("name",newString);
                        }
                    }
                    timeOutAttList.add(att[i]);
                }
            }
        }
        return timeOutAttList;
    }

    /**
     * 判断要保存的实体是否有附件字段
     */
    public static boolean checkIfHasAttProp(String formId) {
        // Scans every field of the form's entity and reports true at the first AttachmentProp.
        Map<String, IDataEntityProperty> propCollections = EntityMetadataCache.getDataEntityType(formId).getAllFields();
        for (Map.Entry<String, IDataEntityProperty> propMap : propCollections.entrySet()) {
            if (propMap.getValue() instanceof AttachmentProp) {
                return true;
            }
        }
        return false;
    }


    /**
     * 根据uid获取附件的DynamicObject对象
     */
    public static DynamicObject getAttCreatorByUID(String Uid) {
        QFilter[] filters = {
                new QFilter(ATT_UID, QCP.equals, Uid)
        };
        // Returns the whole bd_attachment row matching the uid, read through the cache, not only
        // its creator.
        return BusinessDataServiceHelper.loadSingleFromCache(ATT_ENTITYID, filters);
    }

    /**
     * 根据附件的id集合获取文件服务中的预览地址
     */
    public static Map<String, Object> getBatchAttPreUrlByIds(long[] ids) {
        // One query loads all ids; ids without a row are absent from the result map, which is
        // keyed by the id's string form.
        QFilter[] filters = {
                new QFilter(ATT_ID, QCP.in, ids)
        };
        DynamicObject[] objs = BusinessDataServiceHelper.load(ATT_ENTITYID, "id,tempfile,type,url", filters);
        Map<String, Object> returnObjs = new HashMap<>();
        for (DynamicObject obj : objs) {
            Map<String, Object> map = new HashMap<>();
            String path = obj.getString("url");
            // A url holding "path=" is reduced to that parameter's decoded value, cut at the next
            // "&": "x?path=a%2Fb.pdf&k=1" decodes to "a/b.pdf&k=1" and is cut to "a/b.pdf".
            if (path.contains("path=")) {
                path = StringUtils.substringAfter(path, "path=");
                path = URLDecoder.decode(path);
                if (path.contains("&")) {
                    path = StringUtils.substringBefore(path, "&");
                }
            }
            String type = obj.getString("type");
            String id = obj.getString(ATT_ID);
            int tempfile = obj.getInt("tempfile");
            // Only official files (tempfile 1) can be previewed; temporary ones get the
            // not-supported message.
            if (tempfile == ATT_OFFICIAL) {
                String url = null;
                try {
                    // Re-encodes the path with UTF-8 for the full attachment URL; on failure the
                    // item gets its error entry and continue skips the rest.
                    url = URLEncoder.encode(path, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    map.put(ENABLE_PRE_VIEW, Boolean.FALSE);
                    map.put("errMsg", ResManager.loadKDString("URL编码失败:", "AttachmentFieldServiceHelper_0", BOS_SERVICEHELPER) + e.getMessage());
                    returnObjs.put(id, map);
                    continue;
                }
                // The full URL goes through session encryption before the download.do to
                // preview.do swap.
                String attUrl = EncreptSessionUtils.encryptSession(UrlService.getAttachmentFullUrl(url));
                // The system property fileserver.attachment.preview must read "true", ignoring
                // case; an absent property disables preview.
                boolean enablePreView = Boolean.parseBoolean(System.getProperty("fileserver.attachment.preview"));
                if (!enablePreView) {
                    map.put(ENABLE_PRE_VIEW, Boolean.FALSE);
                    map.put(ERR_MSG, ResManager.loadKDString("当前系统未开启预览功能", "AttachmentFieldServiceHelper_1", BOS_SERVICEHELPER));
                } else {
                    // ablePreView checks the same property again and whether FileUtil knows the
                    // extension.
                    if (ablePreView(type)) {
                        attUrl = attUrl.replace("download.do", "preview.do");
                        map.put(ENABLE_PRE_VIEW, Boolean.TRUE);
                        map.put("preViewUrl", attUrl);
                    } else {
                        map.put(ENABLE_PRE_VIEW, Boolean.FALSE);
                        map.put(ERR_MSG, ResManager.loadKDString("该文件类型不支持预览", "AttachmentFieldServiceHelper_2", BOS_SERVICEHELPER));
                    }
                }
            } else {
                map.put(ENABLE_PRE_VIEW, Boolean.FALSE);
                map.put(ERR_MSG, ResManager.loadKDString("临时文件不支持预览", "AttachmentFieldServiceHelper_3", BOS_SERVICEHELPER));
            }
            returnObjs.put(id, map);
        }
        return returnObjs;
    }

    /**
     * 标记的保存
     */
    public static void saveMark(String uid, LocaleString description) {
        QFilter[] filters = {
                new QFilter(ATT_UID, QCP.equals, uid)
        };
        // Loads the row by uid through the cache, sets the description and saves it with a full
        // save.
        DynamicObject att = BusinessDataServiceHelper.loadSingleFromCache(ATT_ENTITYID, filters);
        att.set(ATT_DECRIPTION, description);
        DynamicObjectCollection atts = new DynamicObjectCollection();
        atts.add(att);
        // The collection only serves to build the array that SaveServiceHelper.save takes.
        SaveServiceHelper.save(atts.toArray(new DynamicObject[atts.size()]));
    }

    /**
     * 重命名附件
     */
    public static void rename(String uid, String name) {
        QFilter[] filters = {
                new QFilter(ATT_UID, QCP.equals, uid)
        };
        // The new name is stored as a fresh LocaleString holding the given text, and the row is
        // written with update rather than save.
        DynamicObject att = BusinessDataServiceHelper.loadSingleFromCache(ATT_ENTITYID, filters);
        att.set("name", new LocaleString(name));
        SaveServiceHelper.update(att);
    }

    /**
     * 后缀名是否能预览
     */
    public static boolean ablePreView(String type) {
        // Preview needs both a known extension and the fileserver.attachment.preview property set
        // to true.
        boolean enablePreView = Boolean.parseBoolean(System.getProperty("fileserver.attachment.preview"));
        return FileUtil.isExtExist(type) && enablePreView;
    }
    /**
     * 根据附件表主键获取对接返回的附件相关信息
     * @param pkId 附件表主键
     * @return 附件信息
     */
    public static AttachmentDto getAttachmentInfoByAttPk(Object pkId) {
        // A missing row yields an empty DTO rather than null.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkId,"bd_attachment");
        if (dynamicObject == null) {
            return new AttachmentDto();
        }
        String pageid = dynamicObject.getString("pageid");
        String billPkId = "";
        String entityNum = "";
        // A pageid with underscores is split into parts: three parts like "abc_demo_100" give
        // entityNum "demo" and billPkId "100"; two parts like "abc_100" give only billPkId "100".
        if(pageid != null && pageid.contains("_")){
            String[] entityArr = pageid.split("_");
            if(entityArr.length == 3){
                entityNum = entityArr[1];
            }
            billPkId = entityArr[entityArr.length - 1];
        }

        AttachmentDto attachmentDto = new AttachmentDto();
        attachmentDto.setAttPk(pkId);
        attachmentDto.setEntityNum(entityNum);
        attachmentDto.setBillPkId(billPkId);
        attachmentDto.setAttachmentType(AttachmentType.attachmentfield);
        attachmentDto.setCreateTime(dynamicObject.getDate("createtime"));
        attachmentDto.setFilename(dynamicObject.getString("name"));
        attachmentDto.setSize(dynamicObject.getInt("size"));
        Object userId = dynamicObject.get("creator");
        // A missing creator becomes an empty string; otherwise its string form is used.
        attachmentDto.setCreateUserId(userId == null? "" : userId.toString());
        attachmentDto.setResourcePath(dynamicObject.getString("url"));
        return attachmentDto;
    }

    /**
     * 获取引用该附件的所有单据主键以及第三方表
     * @param pkId 附件表主键
     * @return key为单据标识，单据主键值，字段名，单据表名，第三方表；一行为一个引用关系
     */
    public static List<Map> getAttachmentRefList(Object pkId) {
        // Uses the base-data reference lookup to find every table row pointing at this attachment,
        // with the attachment entity's type used as a BasedataEntityType.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(ATT_ENTITYID);
        List<BaseDataRefenceKey> allRefs = BaseDataRefrenceHelper.getAllRefs((BasedataEntityType)entityType,pkId);
        // Each reference becomes one map with the same five keys.
        List<Map> refMapList = new ArrayList<>(allRefs.size());
        for(BaseDataRefenceKey ref : allRefs){
            Map<String,Object> refMap = new HashMap<>(5);
            refMap.put("refEntityKey",ref.getRefEntityKey());
            refMap.put("basePKValue",ref.getBasePKValue());
            refMap.put("refCol",ref.getRefCol());
            refMap.put("baseTableName",ref.getBaseTableName());
            refMap.put("refTable",ref.getRefTable());
            refMapList.add(refMap);
        }
        return refMapList;
    }


    /**
     * 处理后缀名，不支持的特殊符号
     */
    private static String replaceSpeSymbol(String str)
    {
        // Replaces each of %, =, + and & with an underscore, so "a+b&c.txt" becomes "a_b_c.txt".
        for (int i = 0; i < SPECIAL_SYMBOLS.length; i++)
        {
            if (str.contains(SPECIAL_SYMBOLS[i]))
            {
                str = str.replace(SPECIAL_SYMBOLS[i], "_");
            }
        }
        return str;
    }

    /**
     * 由前端传来的状态转化为持久层存储的状态
     */
    private static void setAttStatus(DynamicObject att,Map<String,Object> attachment) {
        // The status key must be present in the map. "success", "uploading" and "error" map to B,
        // A and C; any other word, including "canceled", is stored as D.
        if (ATT_SUCCESS.equals(attachment.get(ATT_STATUS).toString())) {
            att.set(ATT_STATUS,ATT_SUCCESS_STATUS);
        } else if (ATT_UPLOADING.equals(attachment.get(ATT_STATUS).toString())) {
            att.set(ATT_STATUS,ATT_UPLOADING_STATUS);
        } else if (ATT_ERROR.equals(attachment.get(ATT_STATUS).toString())) {
            att.set(ATT_STATUS,ATT_ERROR_STATUS);
        } else{
            att.set(ATT_STATUS,ATT_CANCEL_STATUS);
        }
    }

    /**
     * 由持久层存储的状态转化为前端缓存的状态
     */
    private static String getAttStatus(String attDbStatus) {
        // Reverse mapping of setAttStatus; any letter other than A, B or C returns "canceled".
        if (attDbStatus.equals(ATT_SUCCESS_STATUS)) {
            return ATT_SUCCESS;
        } else if (attDbStatus.equals(ATT_UPLOADING_STATUS)) {
            return ATT_UPLOADING;
        } else if (attDbStatus.equals(ATT_ERROR_STATUS)) {
            return ATT_ERROR;
        }
        return ATT_CANCEL;
    }

    /**
     * 删除单条的第三方表数据
     */
    private static void removeRelateTable(String formId, String tableName, Object pkId) {
        // The DB route comes from formId's entity, the form owning the third-party table, not from
        // bd_attachment.
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        DBRoute dBRoute = new DBRoute(type.getDBRouteKey());
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FBasedataId", Types.BIGINT, pkId);
        // Deletes every row of tableName whose FBasedataId equals the attachment key, bound as
        // BIGINT.
        String sql = "DELETE FROM " + tableName + " WHERE FBasedataId = ?";
        DB.execute(dBRoute, sql, params);
    }

    /**
     * 删除批量的第三方表数据
     */
    private static void batchRemoveRelateTable(String formId, String tableName, Object[] attPkId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        DBRoute dBRoute = new DBRoute(type.getDBRouteKey());
        String sql = "DELETE FROM " + tableName + " WHERE FBasedataId = ?";
        // One parameter array per id; all of them are sent as a single batch on the form's route.
        List<Object[]> list = new ArrayList<>(attPkId.length);
        for (Object id : attPkId) {
            SqlParameter[] params = new SqlParameter[1];
            params[0] = new SqlParameter(":FBasedataId", Types.BIGINT, id);
            list.add(params);
        }
        DB.executeBatch(dBRoute, sql, list);
    }




}
