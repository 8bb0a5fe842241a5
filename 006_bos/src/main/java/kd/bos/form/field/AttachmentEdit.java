/*
 * Server side of a form's attachment field: it turns stored attachment records into the maps the
 * client control shows, and takes back the client's uploads, deletions, marks, renames, downloads
 * and previews. Client posts go through postBack, which stamps each map with the bill context,
 * removes one flagged attachment, saves the rest and writes their ids into the model. The
 * attachment manager service is asked before and told after each delete, mark, rename and access,
 * and can cancel an operation or hide and disable buttons. For grid entries, a modal upload form
 * is opened per row and its result is written back in closedCallBack. The page cache holds the
 * uids still uploading between beforeUpload and uploadResult.
 */
package kd.bos.form.field;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.bill.IBillView;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IAttachmentFieldModel;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AttachBtnOption;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.UrlUtil;
import kd.bos.form.control.events.AttachmentDownLoadEvent;
import kd.bos.form.control.events.AttachmentDownloadListener;
import kd.bos.form.control.events.AttachmentMarkEvent;
import kd.bos.form.control.events.AttachmentMarkListener;
import kd.bos.form.control.events.AttachmentOperaClickEvent;
import kd.bos.form.control.events.AttachmentOperaClickListener;
import kd.bos.form.control.events.AttachmentPreviewEvent;
import kd.bos.form.control.events.AttachmentPreviewListener;
import kd.bos.form.control.events.BeforeAttachmentRemoveEvent;
import kd.bos.form.control.events.BeforeAttachmentRemoveListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentOpType;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mservice.attachment.IAttachmentManagerService;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.ServiceFactory;
import kd.bos.session.EncreptSessionUtils;
import kd.bos.url.UrlService;

import org.apache.commons.codec.digest.DigestUtils;

public class AttachmentEdit extends MulBasedataEdit {
    private static final Log log = LogFactory.getLog(AttachmentEdit.class);
    private static final String ATT_DELETE = "delete";
    private static final String ATT_STATUS = "status";
    private static final String ATT_UID = "uid";
    private static final String ATT_URL = "url";
    private static final String ATT_TYPE = "type";
    private static final String ATT_PREVIEW_URL = "previewurl";
    private static final String ATT_TEMPFILE = "tempfile";
    private static final String ATT_CREATOR = "creator";
    private static final String ATT_DESCRIPTION = "description";
    private static final String ATT_NAME = "name";
    private static final String ATT_MD5 = "md5";
    private static final String ISCHANGED = "isChanged";
    private static final String ROW_INDEX = "rowIndex";
    private static final String ATT_MSG = "msg";
    private static final String CAN_REMOVE = "canRemove";
    private static final String ATT_UPLOADING = "uploading";
    private static final String ATT_SUCCESS = "success";
    private static final String ATT_ERROR = "error";
    private static final String ATT_CANCEL = "canceled";
    /**
     * Stored status codes; getAttObjs maps A, B, C and D to uploading, success, error and canceled
     * before they reach the client.
     */
    private static final String ATT_UPLOADING_STATUS = "A";
    private static final String ATT_SUCCESS_STATUS = "B";
    private static final String ATT_ERROR_STATUS = "C";
    private static final String ATT_CANCEL_STATUS = "D";
    /**
     * Form id of the modal per-row upload form; several methods test the current view against it
     * to read the bill context from custom parameters instead of the current model.
     */
    private static final String ATT_ENTRYGRID_UPLOADVIEW_FORMID = "bos_entryattach_upload";
    private static final String ATT_ENTRYGRID_CLOSEBACK_KEY = "entrygridattachment";
    private static final int ATT_OFFICIAL = 1;
    private static final String ENTITY_NUM = "entityNum";
    private static final String LOG_ENTITY_NUM = "logEntityNum";
    private static final String BILL_PK_ID = "billPkId";
    private static final String ATT_KEY = "attKey";

    private static final String DOWNLOAD_DO = "download.do";
    private static final String PREVIEW_DO = "preview.do";
    private static final String I_ATTACHMENT_MANAGER_SERVICE = "IAttachmentManagerService";

    /**
     * Splits into eleven forbidden fragments: / \ * " ? : < > | ..\ ../, checked by rename against
     * the base name without its extension.
     */
    private static final String[] SPECIAL_SYMBOLARRAY = "/,\\,*,\",?,:,<,>,|,..\\,../".split(",");

    /**
     * Listener lists, filled through the add methods; each is called in insertion order when its
     * matching client action arrives.
     */
    protected List<BeforeAttachmentRemoveListener> beforeRemoveListeners = new ArrayList();
    protected List<AttachmentMarkListener> markListeners = new ArrayList();
    protected List<AttachmentDownloadListener> downloadListener = new ArrayList();
    protected List<AttachmentPreviewListener> previewListener = new ArrayList();
    protected List<AttachmentOperaClickListener> operaClickListener = new ArrayList();

    /**
     * Created lazily by getAttachmentModel and then reused for this control's life.
     */
    private IAttachmentFieldModel attachmentModel;
    private String tableName;

    @KSMethod
    public void addBeforeRemoveListener(BeforeAttachmentRemoveListener listener) {
        this.beforeRemoveListeners.add(listener);
    }

    @KSMethod
    public void addMarkListener(AttachmentMarkListener listener) {
        this.markListeners.add(listener);
    }

    @KSMethod
    public void addDownloadListener(AttachmentDownloadListener listener) {
        this.downloadListener.add(listener);
    }

    @KSMethod
    public void addPreviewListener(AttachmentPreviewListener listener) {
        this.previewListener.add(listener);
    }

    @KSMethod
    public void addOperaClickListener(AttachmentOperaClickListener listener) {
        this.operaClickListener.add(listener);
    }

    /**
     * Builds the model by class name through TypesContainer on first call, so every later save,
     * delete, mark, rename and preview check goes through the same instance.
     */
    @KSMethod
    public IAttachmentFieldModel getAttachmentModel() {
        if (this.attachmentModel == null) {
            this.attachmentModel = ((IAttachmentFieldModel) TypesContainer.createInstance("kd.bos.mvc.attachment.AttachmentFieldModel"));
        }
        return this.attachmentModel;
    }

    /**
     * Table name passed to the attachment model when deleting from a bill view and handed to the
     * row upload form as a custom parameter.
     */
    @SimplePropertyAttribute
    public String getTableName() {
        return this.tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Records the uids the client is about to upload in the page cache under "UploadingAtt" plus
     * the page id, as a JSON list that uploadResult later shrinks. Duplicate uids are added once;
     * an empty or null list leaves the cache untouched.
     */
    public void beforeUpload(List<Map<String, Object>> attachs) {
        if (CollectionUtils.isEmpty(attachs)) {
            return;
        }

        String cacheKey = "UploadingAtt" + getView().getPageId();
        IPageCache cache = getView().getService(IPageCache.class);
        String uploadingAttJson = cache.get(cacheKey);
        List uploadingAttList;
        if (uploadingAttJson != null) {
            uploadingAttList = SerializationUtils.fromJsonStringToList(uploadingAttJson, String.class);
        }
        else {
            uploadingAttList = new ArrayList(attachs.size());
        }
        for (Map attach : attachs) {
            if (!uploadingAttList.contains((String) attach.get("uid"))) {
                uploadingAttList.add((String) attach.get("uid"));
            }
        }
        cache.put(cacheKey, SerializationUtils.toJsonString(uploadingAttList));
    }

    /**
     * Drops every uid whose status is no longer "uploading" from the cached list, and removes the
     * cache entry once the list is empty. Nothing happens when no entry exists, since beforeUpload
     * was then never called for this page.
     */
    public void uploadResult(List<Map<String, Object>> attachs) {
        log.info("kd.bos.form.field.AttachmentEdit.uploadResult attachs : " + SerializationUtils.toJsonString(attachs));
        String cacheKey = "UploadingAtt" + getView().getPageId();
        IPageCache cache = getView().getService(IPageCache.class);
        String uploadingAttJson = cache.get(cacheKey);
        if (uploadingAttJson != null) {
            List uploadingAttList = SerializationUtils.fromJsonStringToList(uploadingAttJson, String.class);
            DistributeSessionlessCache distributeCache = CacheFactory.getCommonCacheFactory()
                    .getDistributeSessionlessCache();
            for (Map attach : attachs) {
                if (!"uploading".equals(attach.get("status"))) {
                    uploadingAttList.remove(attach.get("uid"));
                }

                // Only successful uploads that still point at a temp-file download URL are
                // registered below; anything else just leaves the uploading list.
                if (!"success".equals(attach.get("status")))
                    continue;
                if (!attach.get("url").toString().contains("tempfile/download.do?configKey"))
                    continue;

                // Takes the text after the first "id=" as the temp file id; for
                // "...download.do?configKey=k&id=abc" that gives "abc".
                String url = (String) attach.get("url");
                String tempFileId = url.split("id=")[1];

                //并且当入tempId
                Map refEntitiyMap = new HashMap(2);
                refEntitiyMap.put("entityNum", attach.get("entityNum").toString());
                refEntitiyMap.put("appId", getView().getFormShowParameter().getServiceAppId());
                distributeCache.put("TempFileCheckId:" + tempFileId, SerializationUtils.toJsonString(refEntitiyMap),
                        Integer.valueOf(7200));
            }

            if (uploadingAttList.size() == 0)
                cache.remove(cacheKey);
            else
                cache.put(cacheKey, SerializationUtils.toJsonString(uploadingAttList));
        }
    }

    /**
     * The order matters: setBillProperty must stamp entityNum, billPkId and attKey before
     * deleteAttachments builds info objects and uploadResult reads entityNum. All steps work on
     * the same list object, so the map removed by a delete is neither saved nor passed to
     * uploadResult.
     */
    @Override
    public void postBack(Object value, int rowIndex, int parentRowIndex) {
        log.info("kd.bos.form.field.AttachmentEdit.postBack value : " + SerializationUtils.toJsonString(value)
                + " , rowIndex : " + rowIndex + " , parentRowIndex : " + parentRowIndex);
        List valueList = (List) value;
        valueList = setBillProperty(valueList);
        List<Map<String, Object>> saveValue = deleteAttachments(valueList);

        List<DynamicObject> attObjs = saveTempAttachments(saveValue);
        setAttachmentIdString(attObjs, rowIndex);
        uploadResult(valueList);
    }

    /**
     * Stamps every attachment map with entityNum, billPkId, attKey and client, and returns the
     * same list. Inside the row upload form these come from the custom parameters
     * openEntryUploadView set. Elsewhere they come from the current form id, the data entity's
     * primary key (empty string when unsaved) and this field's key.
     */
    private List<Map<String, Object>> setBillProperty(List<Map<String, Object>> valueList) {
        String entityNum = "";
        String billPkId = "";
        String attKey = "";
        // Web only when neither the request client is "mobile" nor the view is a mobile view; any
        // other case reports "mobile".
        boolean isWeb = !("mobile".equals(RequestContext.get().getClient())) && !(getView() instanceof IMobileView);

        if ("bos_entryattach_upload".equals(getView().getEntityId())) {
            FormShowParameter formShowParameter = getView().getFormShowParameter();
            entityNum = (String) formShowParameter.getCustomParam("logEntityNum");
            billPkId = (String) formShowParameter.getCustomParam("billPkId");
            attKey = (String) formShowParameter.getCustomParam("attKey");
        }
        else {
            entityNum = getView().getFormShowParameter().getFormId();
            Object pkValue = getModel().getDataEntity().getPkValue();
            billPkId = pkValue == null ? "" : pkValue.toString();
            attKey = getKey();
        }
        for (Map attMap : valueList) {
            attMap.put("entityNum", entityNum);
            attMap.put("billPkId", billPkId);
            attMap.put("attKey", attKey);
            attMap.put("client", isWeb ? "web" : "mobile");
        }
        return valueList;
    }

    /**
     * Lets every listener see the removal first; any listener may cancel it on the shared event
     * and set a message. The client is then told the outcome through its "beforeRemove" method,
     * sent to the entry control for grid entry fields and to the field itself otherwise.
     */
    public void beforeRemove(Map<String, Object> attach) {
        BeforeAttachmentRemoveEvent evt = new BeforeAttachmentRemoveEvent(this, attach);
        Iterator listenerIterator = this.beforeRemoveListeners.iterator();
        while (listenerIterator.hasNext()) {
            BeforeAttachmentRemoveListener l = (BeforeAttachmentRemoveListener) listenerIterator.next();
            l.beforeAttachmentRemove(evt);
        }

        // Stays -1 for header fields, in which case no rowIndex is sent to the client.
        int rowIndex = -1;
        IDataEntityProperty property = getProperty();
        if (isEntryProperty(property)) {
            rowIndex = getCurrentRowIndex();
        }

        Map removeResult = new HashMap();
        // Both branches send canRemove and uid, plus tileAttField so a grid entry control can find
        // the field; only the cancel branch adds the listener's message.
        if (evt.isCancel()) {
            removeResult.put("canRemove", Boolean.valueOf(false));
            removeResult.put("uid", attach.get("uid"));
            if (rowIndex != -1)
                removeResult.put("rowIndex", Integer.valueOf(rowIndex));
            if (StringUtils.isNotBlank(evt.getMsg()))
                removeResult.put("msg", evt.getMsg());
            if (isEntryGridField())
                removeResult.put("tileAttField", getKey());
        }
        else {
            removeResult.put("canRemove", Boolean.valueOf(true));
            removeResult.put("uid", attach.get("uid"));
            if (rowIndex != -1)
                removeResult.put("rowIndex", Integer.valueOf(rowIndex));
            if (isEntryGridField())
                removeResult.put("tileAttField", getKey());
        }

        if (isEntryGridField()) {
            this.clientViewProxy.invokeControlMethod(getEntryKey(), "beforeRemove", new Object[]{removeResult});
        }
        else
            this.clientViewProxy.invokeControlMethod(getFieldKey(), "beforeRemove", new Object[]{removeResult});
    }

    @KSMethod
    public void addAttachOperaBtn(List<AttachBtnOption> buttons) {
        this.clientViewProxy.invokeControlMethod(getKey(), "addAttachOperaBtn", new Object[]{buttons});
    }

    /**
     * Passes the client's operaKey and args, unchanged, to every operation-click listener.
     */
    @KSMethod
    public void attachOperaClick(Map<String, Object> paras) {
        String operaKey = (String) paras.get("operaKey");
        Object attachmentInfo = paras.get("args");
        AttachmentOperaClickEvent e = new AttachmentOperaClickEvent(this, operaKey, attachmentInfo);
        for (AttachmentOperaClickListener l : this.operaClickListener)
            l.attachmentOperaClick(e);
    }

    /**
     * Opens the modal upload form for one grid row and hands it the row's attachment ids, the
     * field limits and the bill context. Card entries and header fields (blank entry key) open
     * nothing. The form's return data comes back through closedCallBack with the action id
     * "entrygridattachment".
     */
    public void openEntryUploadView(int row, boolean lock) {
        if (StringUtils.isNotBlank(getEntryKey())) {
            if ((getView().getControl(getEntryKey()) instanceof CardEntry)) {
                return;
            }
            if ((getView().getControl(getEntryKey()) instanceof EntryGrid)) {
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("bos_entryattach_upload");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                CloseCallBack closeCallBack = new CloseCallBack();
                closeCallBack.setControlKey(getKey());
                closeCallBack.setActionId("entrygridattachment");
                formShowParameter.setCloseCallBack(closeCallBack);
                Map value = new HashMap();
                // Short keys k (field key), r (row) and l (lock) are read back from the return
                // data in closedCallBack, so the two methods must keep the same key names.
                value.put("k", getKey());
                DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) getModel().getValue(getKey(),
                        row);
                List list = new ArrayList();
                for (DynamicObject dynamicObject : dynamicObjectCollection) {
                    // Each row value is a collection of link rows; fbasedataid_id holds the id of
                    // the referenced attachment record.
                    list.add(dynamicObject.get("fbasedataid_id"));
                }
                AttachmentProp prop = (AttachmentProp) getProperty();
                value.put("v", list);
                value.put("r", Integer.valueOf(row));
                value.put("l", Boolean.valueOf(lock));
                value.put("tempAttPageId", getView().getPageId());
                value.put("maxAtmCount", prop.getMaxAtmCount());
                value.put("maxAtmSize", prop.getMaxAtmSize());
                value.put("extendName", prop.getExtendName());
                value.put("entityNum", getModel().getDataEntityType().getName());
                // The parent form id is sent as logEntityNum, which setBillProperty and
                // packageDynAttachmentInfoList inside the upload form read back as entityNum.
                value.put("logEntityNum", getView().getFormShowParameter().getFormId());
                Object pkValue = getModel().getDataEntity().getPkValue();
                value.put("billPkId", pkValue == null ? "" : pkValue.toString());
                value.put("attKey", getKey());
                value.put("tableName", getTableName());
                formShowParameter.setCustomParams(value);
                getView().showForm(formShowParameter);
            }
        }
    }

    /**
     * Same as the two-argument form with lock false.
     */
    public void openEntryUploadView(int row) {
        openEntryUploadView(row, false);
    }

    /**
     * Applies the upload form's result only when its isChanged flag is true and its k matches this
     * field's key, so a callback meant for another attachment field is ignored. The returned data
     * becomes the row's new value and only that row is redrawn.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if ("entrygridattachment".equals(e.getActionId())) {
            Map v = (Map) e.getReturnData();
            if (v == null) {
                return;
            }
            boolean dataChanged = Boolean.parseBoolean(String.valueOf(v.get("isChanged")));
            if ((dataChanged) && (this.key.equals(v.get("k")))) {
                int row = ((Integer) v.get("r")).intValue();
                List data = (List) v.get("data");
                getModel().setValue(this.key, data.toArray(), row);
                getView().updateView(this.key, row);
            }
        }
    }

    /**
     * Handles at most one attachment per call: the first map whose "delete" parses as true. When
     * the manager service refuses, its message is shown and the list comes back unchanged, flagged
     * map included. Otherwise the record is deleted, the map removed from the list and the service
     * notified afterwards.
     */
    private List<Map<String, Object>> deleteAttachments(List<Map<String, Object>> value) {
        Map deleteAtts = null;
        Iterator attackments = value.iterator();
        while (attackments.hasNext()) {
            Map att = (Map) attackments.next();
            if ((att.get("delete") != null)
                    && (Boolean.TRUE.booleanValue() == Boolean.parseBoolean(att.get("delete").toString()))) {
                deleteAtts = att;
                break;
            }
        }

        if (deleteAtts != null) {
            IAttachmentManagerService managerService = (IAttachmentManagerService) ServiceFactory
                    .getService("IAttachmentManagerService");
            List deleteList = new ArrayList();
            deleteList.add(deleteAtts);
            List infos = packageAttachmentInfoList(deleteList);
            Map result = managerService.beforeDoOperation(infos, AttachmentOpType.Remove);
            boolean enable = ((Boolean) result.get("enable")).booleanValue();
            if (!enable) {
                getView().showErrorNotification((String) result.get("cancleMsg"));
                return value;
            }
            // The table name is only passed for bill views; other views delete with a null table
            // name.
            if ((getView() instanceof IBillView))
                getAttachmentModel().deleteAttachments(getModel().getDataEntityType().getName(), getTableName(),
                        deleteAtts);
            else
                getAttachmentModel().deleteAttachments(getModel().getDataEntityType().getName(), null, deleteAtts);
            value.remove(deleteAtts);
            managerService.afterDoOperation(infos, AttachmentOpType.Remove);
        }
        return value;
    }

    /**
     * Writes the saved records' primary keys as the field value, into the given row for entry
     * fields and into the header otherwise. An empty list clears the field.
     */
    private void setAttachmentIdString(List<DynamicObject> attObjs, int rowIndex) {
        Object[] attachmentIds = new Object[attObjs.size()];
        for (int i = 0; i < attObjs.size(); i++) {
            attachmentIds[i] = attObjs.get(i).getPkValue();
        }
        IDataEntityProperty property = getProperty();
        if (isEntryProperty(property)) {
            getModel().setValue(getFieldKey(), attachmentIds, rowIndex);
        }
        else
            getModel().setValue(getFieldKey(), attachmentIds);
    }

    /**
     * Converts the model value into the list of maps the client control renders. With no
     * attachments it still sends one context-only info to the manager service, so the service can
     * hide or disable the field, and then returns an empty collection instead of the list.
     */
    @Override
    public Object getBindingValue(BindingContext bctx) {
        Object v = super.getFieldValue(bctx);
        IAttachmentManagerService managerService = (IAttachmentManagerService) ServiceFactory
                .getService("IAttachmentManagerService");
        List attachmentList = new ArrayList();
        if ((v == null) || (((DynamicObjectCollection) v).size() == 0)) {
            Map attMap = new HashMap(1);
            attachmentList.add(attMap);
            attachmentList = setBillProperty(attachmentList);
            List infos = new ArrayList(1);
            AttachmentInfo attachmentInfo = new AttachmentInfo();
            attachmentInfo.setAttSourceType(AttachmentType.attachmentfield);
            attachmentInfo.setEntityNum((String) attMap.get("entityNum"));
            attachmentInfo.setAttKey((String) attMap.get("attKey"));
            attachmentInfo.setBillPkId((String) attMap.get("billPkId"));
            attachmentInfo.setClient((String) attMap.get("client"));
            infos.add(attachmentInfo);
            infos = managerService.beforeSendData(infos);
            packageAttachmentMapList(infos, attachmentList);
            return new DynamicObjectCollection();
        }

        // Filtered clones with display-ready url, status, creator and description, built by
        // getAttObjs.
        DynamicObjectCollection attachmentObjs = getAttObjs((DynamicObjectCollection) v);

        // 云之家开关
        boolean enableYzjPreview = enableYzjPreview();

//		移动端设置浏览参数
        boolean isMobileView = getView() instanceof IMobileView;

        for (DynamicObject attachment : attachmentObjs) {
            Map attMap = new HashMap();
            attMap.put("createtime", Long.valueOf(attachment.getDate("createtime").getTime()));
            attMap.put("description", attachment.get("description"));
            attMap.put("creator", attachment.get("creator"));
            attMap.put("name", attachment.get("name"));

            // 在此处获取文件名的本地化，如果当前环境不存在，则取第一个语言返回
            ILocaleString fileName = (ILocaleString) attachment.get("name");
            if (fileName != null && StringUtils.isBlank(fileName.getItem(Lang.get().toString()))) {
                ILocaleString newString = new LocaleString();
                for (String value : fileName.values()) {
                    newString.put(Lang.get().toString(), value);
                    attMap.put("name", newString);
                    break;
                }
            }

            String type = String.valueOf(attachment.get("type"));
            attMap.put("type", type);

            Object previewUrl = attachment.get("previewurl");

            // A preview URL is derived from the download URL only for previewable types that have
            // no stored preview URL.
            if (getAttachmentModel().ablePreView(type) && StringUtils.isBlank(previewUrl)) {
                previewUrl = getAttachmentModel()
                        .getTempFilePreviewUrl(String.valueOf(attachment.get("url")));

                //移动端预览增加session
                if (isMobileView && StringUtils.isNotBlank(previewUrl)
                        && !previewUrl.toString().contains("&kdedcba=")) {
                    previewUrl = EncreptSessionUtils.encryptSession(previewUrl.toString());
                }
            }

            previewUrl = genPreviewUrl(enableYzjPreview, isMobileView, previewUrl);
            attMap.put("previewurl", previewUrl);

            attMap.put("size", attachment.get("size"));
            attMap.put("status", attachment.get("status"));
            attMap.put("tempfile", attachment.get("tempfile"));
            attMap.put("uid", attachment.get("uid"));
            attMap.put("url", attachment.get("url"));
            attMap.put("attPkId", attachment.getPkValue());
            
            // 移动端需返回文件的md5用于判断附件本地是否已缓存
            if (getView() instanceof IMobileView) {
            	String url = (String)attMap.get("url");
            	try {
            		attMap.put("md5", getAttMd5(url));
            	} catch(Exception e) {
            		log.error("获取文件MD5值失败 ： " + url);
            	}
            }
            
            attachmentList.add(attMap);
        }

        // Skipped when every record was filtered out by getAttObjs. The manager service's answer
        // then adds visible flags and hidden buttons per map and may hide or disable the whole
        // field.
        if (attachmentList.size() > 0) {
            attachmentList = setBillProperty(attachmentList);
            List infos = packageAttachmentInfoList(attachmentList);
            infos = managerService.beforeSendData(infos);
            attachmentList = packageAttachmentMapList(infos, attachmentList);
        }
        log.info("kd.bos.form.field.AttachmentEdit.getBindingValue --- "
                + SerializationUtils.toJsonString(attachmentList));
        return attachmentList;
    }

    /**
     * Appends "&isMobClient=true" only when the URL is non-blank, the yzjpreview setting is on and
     * the view is mobile; otherwise the URL is returned as is.
     */
    private Object genPreviewUrl(boolean enableYzjPrevier, boolean mobileView, Object url) {
        if (StringUtils.isNotBlank(url) && enableYzjPrevier && mobileView) {
            return url + "&isMobClient=true";
        }
        return url;
    }

    /**
     * A missing "yzjpreview" entry becomes the text "null", which parses as false.
     */
    private boolean enableYzjPreview() {
        IAttachmentService service = (IAttachmentService) ServiceFactory.getService("IAttachmentService");
        Map<String, Object> setting = service.getAttSetting();
        return Boolean.parseBoolean(String.valueOf(setting.get("yzjpreview")));
    }

    /**
     * True only when the field belongs to an entry whose control is an EntryGrid; card entries and
     * header fields give false.
     */
    private boolean isEntryGridField() {
        boolean result = false;
        if (StringUtils.isNotBlank(getEntryKey())) {
            if ((getView().getControl(getEntryKey()) instanceof CardEntry))
                result = false;
            else if ((getView().getControl(getEntryKey()) instanceof EntryGrid)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Loads the attachment records for the uid and sets the new description on them only to build
     * info objects for the manager service, which may cancel the operation with an error message.
     * After the mark listeners run, the description is written to the matching attachment in the
     * model and saved through the attachment model. The service is notified once the view is
     * refreshed.
     */
    public void mark(String uid, String description) {
        Map markMap = getAttCreatorByUids(Collections.singletonList(uid));
        LocaleString descriptionL = new LocaleString(description);
        List markList = new ArrayList(10);
        for (Object o : markMap.keySet()) {
            DynamicObject dynamicObject = (DynamicObject) markMap.get(o);
            dynamicObject.set("description", descriptionL);
            markList.add(dynamicObject);
        }
        IAttachmentManagerService managerService = (IAttachmentManagerService) ServiceFactory
                .getService("IAttachmentManagerService");
        List infos = packageDynAttachmentInfoList(markList);
        Map result = managerService.beforeDoOperation(infos, AttachmentOpType.Mark);
        boolean enable = ((Boolean) result.get("enable")).booleanValue();
        if (!enable) {
            getView().showErrorNotification((String) result.get("cancleMsg"));
            return;
        }
        AttachmentMarkEvent evt = new AttachmentMarkEvent(this, uid, description);
        Iterator listenerIterator = this.markListeners.iterator();
        while (listenerIterator.hasNext()) {
            AttachmentMarkListener l = (AttachmentMarkListener) listenerIterator.next();
            l.mark(evt);
        }

        DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) getModel().getValue(this.key);
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            DynamicObject attObj = (DynamicObject) dynamicObject.get("fbasedataid");
            if (uid.equals(attObj.getString("uid"))) {
                attObj.set("description", descriptionL);
                getAttachmentModel().mark(uid, descriptionL);
            }
        }
        getView().updateView(getFieldKey());
        managerService.afterDoOperation(infos, AttachmentOpType.Mark);
    }

    /**
     * Silently ignores names without a dot, names whose base part contains a forbidden fragment or
     * is blank, and names whose extension differs from the stored type. Only checkSpeSymbol
     * failures show a tip to the user.
     */
    public void rename(String uid, String name) {
        if (!name.contains(".")) {
            return;
        }

        String speSymbol = getAttachmentModel().checkSpeSymbol(name);
        if (StringUtils.isNotBlank(speSymbol)) {
            getView().showTipNotification(
                    String.format(ResManager.loadKDString("文件名不能包含下列任何字符：%s。", "AttachmentAction_15", "bos_webactions",
                            new Object[0]), new Object[]{speSymbol}));
            return;
        }

        // Splits at the last dot, so "a.b.pdf" gives ext "pdf" and base name "a.b".
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String fileName = name.substring(0, name.lastIndexOf('.'));
        fileName = fileName.trim();
        //判断文件名是否符合规范
        for (String symbol : SPECIAL_SYMBOLARRAY) {
            if (fileName.contains(symbol)) {
                return;
            }
        }
        if (StringUtils.isBlank(fileName)) {
            return;
        }

        // Shortens the base name so the full name is 255 characters; with ext "docx" the base
        // becomes 250 characters, plus the dot and the 4-letter extension.
        if (name.length() > 255) {
            fileName = fileName.substring(0, 255 - ext.length() - 1);
            name = fileName + "." + ext;
        }
        Map nameMap = getAttCreatorByUids(Collections.singletonList(uid));
        LocaleString nameL = new LocaleString(name);
        List nameList = new ArrayList(10);
        for (Object o : nameMap.keySet()) {
            DynamicObject dynamicObject = (DynamicObject) nameMap.get(o);
            dynamicObject.set("name", nameL);
            // The new name must end with the stored type, so renaming "report.pdf" to "report.txt"
            // is rejected and nothing is saved.
            String oldExt = "." + dynamicObject.get("type");
            if (!name.endsWith(oldExt)) {
                return;
            }
            nameList.add(dynamicObject);
        }
        IAttachmentManagerService managerService = (IAttachmentManagerService) ServiceFactory
                .getService("IAttachmentManagerService");
        List infos = packageDynAttachmentInfoList(nameList);
        Map result = managerService.beforeDoOperation(infos, AttachmentOpType.Rename);
        boolean enable = ((Boolean) result.get("enable")).booleanValue();
        if (!enable) {
            getView().showErrorNotification((String) result.get("cancleMsg"));
            return;
        }
        DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) getModel()
                .getValue(getFieldKey());
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            DynamicObject attObj = (DynamicObject) dynamicObject.get("fbasedataid");
            if (uid.equals(attObj.getString("uid"))) {
                attObj.set("name", nameL);
                getAttachmentModel().rename(uid, name);
            }
        }
//		分录附件上传页面记录重命名状态
        if ("bos_entryattach_upload".equals(getView().getEntityId())) {
            getView().getPageCache().put("isChanged", "true");
        }

        // If refreshing only this field throws, the error is logged and the whole view is
        // refreshed instead.
        try {
            getView().updateView(getFieldKey());
        } catch (Exception e) {
            log.error(e);
            getView().updateView();
        }
        managerService.afterDoOperation(infos, AttachmentOpType.Rename);
    }

    /**
     * Turns each link row into a display copy of its attachment record, skipping empty links.
     * Inside the row upload form, records whose status is neither "B" nor "success" are also
     * skipped. Temp-flagged records get a full download URL rebuilt from their path, and status
     * codes become client words.
     */
    private DynamicObjectCollection getAttObjs(DynamicObjectCollection objs) {
        DynamicObjectCollection returnObjs = new DynamicObjectCollection();
        for (DynamicObject obj : objs) {
            DynamicObject attObj = (DynamicObject) obj.get("fbasedataid");
            if (attObj == null) {
                continue;
            }

            boolean entryUploadNotSuccess = (!("B".equals(attObj.get("status")))
                    && !("success".equals(attObj.get("status"))))
                    && ("bos_entryattach_upload".equals(getView().getEntityId()));

            if (entryUploadNotSuccess) {
                continue;
            }

            // Extracts the stored path from a URL parameter: "x?path=%2Fa%2Fb.pdf&v=1" is cut
            // after "path=", decoded to "/a/b.pdf&v=1" and cut before "&" to "/a/b.pdf". URLs
            // without "path=" are used whole.
            String path = attObj.getString("url");
            if (path.contains("path=")) {
                path = StringUtils.substringAfter(path, "path=");
                path = URLDecoder.decode(path);
                if (path.contains("&")) {
                    path = StringUtils.substringBefore(path, "&");
                }
            }

            String type = attObj.getString("type");
            int tempfile = attObj.getInt("tempfile");
            if (tempfile == 1) {
                String url = null;
                try {
                    // If encoding fails, an error notification is shown and url stays null.
                    url = URLEncoder.encode(path, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    getView().showErrorNotification(
                            ResManager.loadKDString("URL编码失败", "AttachmentEdit_0", "bos-form-core", new Object[0])
                                    + e.getMessage());
                }
                // Mobile clients get the full URL with the session encrypted into it; web clients
                // get it plain.
                boolean isWeb = !("mobile".equals(RequestContext.get().getClient()))
                        && !(getView() instanceof IMobileView);
                String attUrl = isWeb ? UrlService.getAttachmentFullUrl(url)
                        : EncreptSessionUtils.encryptSession(UrlService.getAttachmentFullUrl(url));

                attObj.set("url", attUrl);
                // A preview URL is set here only when the JVM system property
                // fileserver.attachment.preview is exactly "true" and the type is previewable.
                String isPreVuewProp = System.getProperty("fileserver.attachment.preview");
                boolean isPreVuew = false;
                if ("true".equals(isPreVuewProp)) {
                    isPreVuew = true;
                }

                if ((getAttachmentModel().ablePreView(type)) && isPreVuew) {
                    attObj.set("previewurl", attUrl.replace("download.do", "preview.do"));
                }
            }

            if ("B".equals(attObj.get("status")))
                attObj.set("status", "success");
            else if ("A".equals(attObj.get("status")))
                attObj.set("status", "uploading");
            else if ("C".equals(attObj.get("status")))
                attObj.set("status", "error");
            else if ("D".equals(attObj.get("status")))
                attObj.set("status", "canceled");

            // The URL, preview URL and status above are written on the loaded record itself;
            // creator and description are replaced on the clone only, with an empty Locale as the
            // fallback.
            DynamicObject attclone = (DynamicObject) OrmUtils.clone(attObj, false, true);

            DynamicObject userinfo = attObj.getDynamicObject("creator");

            if (userinfo != null) {
                attclone.set("creator", userinfo.getLocaleString("name"));
            } else {
                attclone.set("creator", new Locale(""));
            }
            attclone.set("description", (attObj.getLocaleString("description") != null)
                    ? attObj.getLocaleString("description") : new Locale(""));

            returnObjs.add(attclone);
        }
        return returnObjs;
    }

    /**
     * Saves the remaining maps through the attachment model under this page id and entity name,
     * and returns the saved records whose ids setAttachmentIdString writes into the field.
     */
    private List<DynamicObject> saveTempAttachments(List<Map<String, Object>> attachs) {
        return getAttachmentModel().saveAttachments(getModel(), getView().getPageId(),
                getModel().getDataEntityType().getName(), attachs);
    }

    /**
     * A property counts as an entry property only when its parent type is an EntryType.
     */
    @Override
    protected boolean isEntryProperty(IDataEntityProperty property) {
        IDataEntityType propParentType = property.getParent();
        return propParentType instanceof EntryType;
    }

    /**
     * The entry's current row, or -1 for header fields.
     */
    private int getCurrentRowIndex() {
        int rowIndex = -1;
        if (isEntryProperty(getProperty())) {
            rowIndex = getModel().getEntryCurrentRowIndex(getProperty().getParent().getName());
        }
        return rowIndex;
    }

    /**
     * Queries the ids of bd_attachment records whose uid is in the list, then loads the full
     * records through the business data cache. The returned map is keyed by primary key, and an
     * unknown uid just gives fewer entries.
     */
    private Map<Object, DynamicObject> getAttCreatorByUids(List<String> uids) {
        QFilter[] filters = {new QFilter("uid", "in", uids)};
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("bd_attachment");

        List idList = new ArrayList();

        DataSet ds = ORM.create().queryDataSet("BusinessDataServiceHelper.LoadFromCache", type.getName(), "id",
                filters, null, -1, WithEntityEntryDistinctable.get());
        // Closes the dataset in every case; a close error after a failed read is attached as
        // suppressed to the first error instead of replacing it.
        Throwable primaryError = null;
        try {
            ds.forEach(row -> idList.add(row.get(0)));
        } catch (Throwable error) {
            primaryError = error;
            throw error;
        } finally {
            if (ds != null)
                if (primaryError != null)
                    try {
                        ds.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                else {
                    ds.close();
                }
        }
        return BusinessDataReader.loadFromCache(idList.toArray(), type);
    }

    /**
     * Reports a client download or preview of the given uids. The manager service is told PreView
     * only for the exact type "preview" and Download for any other. Download listeners run for any
     * type containing "download", preview listeners only for "preview".
     */
    public void attachOperationCount(Map<String, Object> args) {
        String operationType = (String) args.get("operationType");
        List uids = (List) args.get("uid");

        Map targetAttachments = getAttCreatorByUids(uids);
        AttachmentOpType attachmentOpType = AttachmentOpType.Download;
        switch (operationType) {
            case "preview":
                attachmentOpType = AttachmentOpType.PreView;
        }

        List opList = new ArrayList(10);
        for (Object o : targetAttachments.keySet()) {
            DynamicObject dynamicObject = (DynamicObject) targetAttachments.get(o);
            opList.add(dynamicObject);
        }
        IAttachmentManagerService managerService = (IAttachmentManagerService) ServiceFactory
                .getService("IAttachmentManagerService");
        List infos = packageDynAttachmentInfoList(opList);
        if (operationType.contains("download")) {
            AttachmentDownLoadEvent evt = new AttachmentDownLoadEvent(this, targetAttachments);
            Iterator e = this.downloadListener.iterator();
            while (e.hasNext()) {
                AttachmentDownloadListener l = (AttachmentDownloadListener) e.next();
                l.attachmentAfterDownload(evt);
            }

        } else if ("preview".equals(operationType)) {
            AttachmentPreviewEvent evt = new AttachmentPreviewEvent(this, targetAttachments);
            Iterator e = this.previewListener.iterator();
            while (e.hasNext()) {
                AttachmentPreviewListener l = (AttachmentPreviewListener) e.next();
                l.attachmentAfterPreview(evt);
            }
        }
        managerService.afterDoOperation(infos, attachmentOpType);
    }

    /**
     * Builds one info per map in list order, filling bill context, file data and the current user,
     * with both timestamps set to the same now. Each map needs a "size" value and a "url" string,
     * and "attPkId" must be a Long when present; the preview URL is the download URL with
     * download.do replaced by preview.do.
     */
    private List<AttachmentInfo> packageAttachmentInfoList(List<Map<String, Object>> attachs) {
        List resultList = new ArrayList(attachs.size());
        Date now = new Date();
        RequestContext rc = RequestContext.get();
        for (int i = 0; i < attachs.size(); i++) {
            Map attMap = (Map) attachs.get(i);
            AttachmentInfo attachmentInfo = new AttachmentInfo();
            attachmentInfo.setAttSourceType(AttachmentType.attachmentfield);
            attachmentInfo.setAttKey((String) attMap.get("attKey"));
            attachmentInfo.setEntityNum((String) attMap.get("entityNum"));
            attachmentInfo.setBillPkId((String) attMap.get("billPkId"));
            attachmentInfo.setAttPkId((Long) attMap.get("attPkId"));
            attachmentInfo.setExt((String) attMap.get("type"));
            Object name = attMap.get("name");
            attachmentInfo.setFileName(name == null ? "" : name.toString());
            attachmentInfo.setFileSize(Long.parseLong(attMap.get("size").toString()));
            attachmentInfo.setDownloadUrl((String) attMap.get("url"));
            attachmentInfo.setPreviewUrl(attachmentInfo.getDownloadUrl().replace("download.do", "preview.do"));
            OrmLocaleValue description = (OrmLocaleValue) attMap.get("description");
            attachmentInfo.setMark(description == null ? "" : description.getLocaleValue());
            attachmentInfo.setCreateTime(now);
            attachmentInfo.setCreateUserId(rc.getUserId());
            attachmentInfo.setModifyTime(now);
            boolean isWeb = !("mobile".equals(RequestContext.get().getClient()))
                    && !(getView() instanceof IMobileView);
            attachmentInfo.setClient(isWeb ? "web" : "mobile");
            resultList.add(attachmentInfo);
        }
        return resultList;
    }

    /**
     * Same info shape as packageAttachmentInfoList but from loaded records; the bill context is
     * worked out per record in the same two ways as in setBillProperty.
     */
    private List<AttachmentInfo> packageDynAttachmentInfoList(List<DynamicObject> attachs) {
        List resultList = new ArrayList(attachs.size());
        Date today = new Date();

        for (int i = 0; i < attachs.size(); i++) {
            DynamicObject attObj = attachs.get(i);

            String entityNum = "";
            String billPkId = "";
            String attKey = "";
            if ("bos_entryattach_upload".equals(getView().getEntityId())) {
                FormShowParameter formShowParameter = getView().getFormShowParameter();
                entityNum = (String) formShowParameter.getCustomParam("logEntityNum");
                billPkId = (String) formShowParameter.getCustomParam("billPkId");
                attKey = (String) formShowParameter.getCustomParam("attKey");
            }
            else {
                entityNum = getView().getFormShowParameter().getFormId();
                Object pkValue = getModel().getDataEntity().getPkValue();
                billPkId = pkValue == null ? "" : pkValue.toString();
                attKey = getKey();
            }
            AttachmentInfo attachmentInfo = new AttachmentInfo();
            attachmentInfo.setAttSourceType(AttachmentType.attachmentfield);
            attachmentInfo.setAttKey(attKey);
            attachmentInfo.setAttPkId(attObj.getLong("id"));
            attachmentInfo.setEntityNum(entityNum);
            attachmentInfo.setBillPkId(billPkId);
            attachmentInfo.setExt(attObj.getString("type"));
            attachmentInfo.setFileName(attObj.getString("name"));
            attachmentInfo.setFileSize(attObj.getLong("size"));
            attachmentInfo.setDownloadUrl(attObj.getString("url"));
            attachmentInfo.setPreviewUrl(attachmentInfo.getDownloadUrl().replace("download.do", "preview.do"));
            attachmentInfo.setMark(attObj.getString("description"));
            attachmentInfo.setCreateTime(today);
            attachmentInfo.setCreateUserId(RequestContext.get().getUserId());
            attachmentInfo.setModifyTime(today);
            boolean isWeb = !("mobile".equals(RequestContext.get().getClient()))
                    && !(getView() instanceof IMobileView);
            attachmentInfo.setClient(isWeb ? "web" : "mobile");
            resultList.add(attachmentInfo);
        }
        return resultList;
    }

    /**
     * Copies the service's per-attachment answer into the data maps, by index, only when both
     * lists have the same size. In any case, the first info that is not visible or not enabled
     * hides or disables the field once, and the flags never turn back on.
     */
    private List<Map<String, Object>> packageAttachmentMapList(List<AttachmentInfo> attachmentInfoList,
                                                               List<Map<String, Object>> data) {
        boolean visible = true;
        boolean enable = true;
        for (int i = 0; i < attachmentInfoList.size(); i++) {
            AttachmentInfo attachmentInfo = attachmentInfoList.get(i);
            if ((data != null) && (data.size() == attachmentInfoList.size())) {
                Map attachmentMap = (Map) data.get(i);
                String visiablePreview = attachmentInfo.isVisiablePreview() ? "1" : "0";
                String visiableDownload = attachmentInfo.isVisiableDownload() ? "1" : "0";
                String visiableDelete = attachmentInfo.isVisiableDelete() ? "1" : "0";
                String visiableRename = attachmentInfo.isVisiableRename() ? "1" : "0";
                // Four characters in order preview, download, delete, rename; "1101" shows every
                // button except delete.
                attachmentMap.put("visible", visiablePreview + visiableDownload + visiableDelete + visiableRename);
                attachmentMap.put("hiddenBtn", attachmentInfo.getHiddenBtn());
            }

            if ((visible) && (!attachmentInfo.isVisible())) {
                visible = false;
                // Inside the row upload form the field is addressed by the fixed key
                // "attachmentfield" rather than the attachment key.
                if ("bos_entryattach_upload".equals(getView().getEntityId())) {
                    getView().setVisible(visible, new String[]{"attachmentfield"});
                }
                else {
                    getView().setVisible(visible, new String[]{attachmentInfo.getAttKey()});
                }
            }
            if ((enable) && (!attachmentInfo.isEnable())) {
                enable = false;
                if ("bos_entryattach_upload".equals(getView().getEntityId())) {
                    getView().setEnable(Boolean.valueOf(enable), new String[]{"attachmentfield"});
                }
                else {
                    getView().setEnable(Boolean.valueOf(enable), new String[]{attachmentInfo.getAttKey()});
                }
            }
        }
        return data;
    }
    
    /**
     * Hashes the file content as lowercase hex. Temp-file URLs are read from the temp file cache;
     * other URLs through the attachment file service at their decoded "path" parameter. A blank
     * path is logged and raises KDBizException, which getBindingValue catches.
     */
    private String getAttMd5(String url) throws IOException {
    	InputStream in = null;
    	if (url.contains("tempfile/download.do?configKey")) {
    		in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
    	}else {
    		String path = UrlUtil.getParam(url, "path");
    		path = URLDecoder.decode(path,"utf-8");
    		if (StringUtils.isNotBlank(path)) {
                // Each pass replaces every "//" with "/" until the path no longer starts with
                // "//"; "///x//y" becomes "//x/y" and then "/x/y".
                for(;path.startsWith("//"); path = path.replace("//","/")) {};
                in = FileServiceFactory.getAttachmentFileService().getInputStream(path);
    		}else {
    			log.error("kd.bos.form.field.AttachmentEdit.getAttMd5 path is blank -- path = "+path+" --- ,url = "+url);
    			throw new KDBizException("kd.bos.form.field.AttachmentEdit.getAttMd5 path is blank");
    		}
    	}
    	
      // The stream is closed whether or not hashing succeeds.
      try {
          return DigestUtils.md5Hex(in);
      } finally {
          if (in != null) {
              in.close();
          }
      }
    }
}
