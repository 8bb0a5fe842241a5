/*
 * Server-side control for an attachment list. It takes client callbacks for upload, remove, mark,
 * rename, download and preview, runs the registered listeners, asks the attachment manager service
 * before an operation and tells it afterwards, then pushes results back to the client through
 * control method calls. Attachments not yet saved with a persisted record live in the page cache
 * under TampAttCache plus the page id, as a JSON map from control key to attachment maps.
 * getAttachmentData merges those cached maps with persisted data once the record has a primary
 * key. Uploading uids are tracked apart under UploadingAtt plus the page id: beforeUpload fills
 * that list and uploadResult drains it. When attachmentCountField is set, upload, remove and list
 * loading write the current attachment count into that model field.
 */
package kd.bos.form.control;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IAttachmentModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.utils.FileUtil;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.TipsSupport;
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
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentOpType;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mservice.attachment.IAttachmentManagerService;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.session.EncreptSessionUtils;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 附件列表对象实体
 */
@KSObject
public class AttachmentPanel extends TipsSupport {

	private static final Log log = LogFactory.getLog(AttachmentPanel.class);

	// 附件UID
	private static final String ATT_UID = "uid";
	// 附件URL
	private static final String ATT_URL = "url";
	// 附件状态
	private static final String ATT_STATUS = "status";
	// 附件上传成功
	private static final String ATT_SUCCESS = "success";
	// 附件上传中
	private static final String ATT_UPLOADING = "uploading";
	private static final String ATT_MSG = "msg";
	// 附件MD5
	private static final String ATT_MD5 = "md5";
	// 删除标识
	private static final String CAN_REMOVE = "canRemove";

	/**
	 * Service name passed to ServiceFactory.getService to get the attachment manager service. That
	 * service vets operations (beforeDoOperation, beforeSendData) and is notified after them
	 * (afterDoOperation).
	 */
	private static final String I_ATTACHMENT_MANAGER_SERVICE = "IAttachmentManagerService";

	private static final String ENTITY_NUM = "entityNum";

	/**
	 * Prefix of the page-cache key for unsaved attachments, with the page id appended. The stored
	 * JSON maps control key to a list of attachment maps, so several panels on one page share one
	 * entry.
	 */
	private static final String TAMP_ATT_CACHE = "TampAttCache";
	private static final String BILL_PK_ID = "billPkId";
	private static final String PREVIEWURL = "previewurl";
	private static final String DESCRIPTION = "description";
	private static final String NAME = "name";
	/**
	 * Substrings that make rename return silently when found in the trimmed base name, which is
	 * the name without its extension.
	 */
	private static final String[] SPECIAL_SYMBOLARRAY = "/,\\,*,\",?,:,<,>,|,..\\,../"
			.split(",");

	/**
	 * Created lazily by getAttachmentModel; go through that getter so the value is never null when
	 * used.
	 */
	private IAttachmentModel attachmentModel;

	/**
	 * Listener lists are plain ArrayLists fed by the add methods below and invoked in registration
	 * order; nothing in this class removes entries.
	 */
	protected List<UploadListener> uploadListeners = new ArrayList<>();

	protected List<AttachmentDownloadListener> downloadListener = new ArrayList<>();

	protected List<AttachmentPreviewListener> previewListener = new ArrayList<>();

	protected List<BeforeAttachmentRemoveListener> beforeRemoveListeners = new ArrayList<>();

	protected List<AttachmentMarkListener> markListeners = new ArrayList<>();
	
	protected List<AttachmentOperaClickListener> operaClickListener = new ArrayList<>();

	private String attachmentCountField;//附件数量绑定的字段

	/**
	 * When true and the bound list is empty, bindData(BindingContext) tells the client to collapse
	 * the panel.
	 */
	private boolean defaultCollapse;

	/**
	 * 业务实体 id
	 */
	private String entityId;
	
	
	/**
	 * Upload listeners also get the remove and afterRemove callbacks, since remove fires them with
	 * an UploadEvent.
	 */
	@KSMethod
	public void addUploadListener(UploadListener listener) {
		uploadListeners.add(listener);
	}
	
	@KSMethod
	public void addDownloadListener(AttachmentDownloadListener listener) {
		downloadListener.add(listener);
	}

	@KSMethod
	public void addPreviewListener(AttachmentPreviewListener listener) {
		previewListener.add(listener);
	}

	@KSMethod
	public void addBeforeRemoveListener(BeforeAttachmentRemoveListener listener) {
		beforeRemoveListeners.add(listener);
	}

	@KSMethod
	public void addMarkListener(AttachmentMarkListener listener) {
		markListeners.add(listener);
	}
	
	@KSMethod
	public void addOperaClickListener(AttachmentOperaClickListener listener) {
		operaClickListener.add(listener);
	}
	
	/**
	 * 上传前，缓存上传中的附件 key:UploadingAtt${pageId} value:{uidlist}
	 * 
	 * @param attachs
	 */
	public void beforeUpload(List<Map<String, Object>> attachs) {

		// Null or empty input leaves the uploading list untouched.
		if (CollectionUtils.isEmpty(attachs)) {
			return;
		}
		// Uids of uploads in progress are kept per page as a JSON string list. An existing list is
		// loaded and extended rather than replaced.
		String cacheKey = "UploadingAtt" + this.getView().getPageId();
		IPageCache cache = this.getView().getService(IPageCache.class);
		String uploadingAttJson = cache.get(cacheKey);
		List<String> uploadingAttList;
		if (uploadingAttJson != null) {
			uploadingAttList = SerializationUtils.fromJsonStringToList(uploadingAttJson,
					String.class);
		} else {
			uploadingAttList = new ArrayList<String>(attachs.size());
		}
		for (Map<String, Object> attach : attachs) {
			// Skips uids already recorded, so each uid appears at most once however often this is
			// called.
			if (!uploadingAttList.contains(attach.get(ATT_UID))) {
				uploadingAttList.add((String) attach.get(ATT_UID));
			}
		}
		cache.put(cacheKey, SerializationUtils.toJsonString(uploadingAttList));

	}

	/**
	 * 上传完成处理缓存 key:UploadingAtt${pageId} value:{uidlist}
	 */
	public void uploadResult(List<Map<String, Object>> attachs) {
		log.info("kd.bos.form.control.AttachmentPanel.uploadResult attachs : "
				+ SerializationUtils.toJsonString(attachs));
		String cacheKey = "UploadingAtt" + this.getView().getPageId();
		IPageCache cache = this.getView().getService(IPageCache.class);
		String uploadingAttJson = cache.get(cacheKey);
		List<String> uploadingAttList;
		// If beforeUpload never stored a list for this page, nothing happens, and that includes
		// the temp-file registration below.
		if (uploadingAttJson != null) {
			uploadingAttList = SerializationUtils.fromJsonStringToList(uploadingAttJson,
					String.class);
			
			DistributeSessionlessCache distributeCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
			
			for (Map<String, Object> attach : attachs) {
				// Any status other than uploading ends tracking for that uid, whether the upload
				// succeeded or failed.
				if (!ATT_UPLOADING.equals(attach.get(ATT_STATUS))) {
					uploadingAttList.remove(attach.get(ATT_UID));
				}
				
				// Only successful uploads whose URL points at the temp-file download endpoint are
				// registered. The entityNum entry is read with toString, so it must be present;
				// upload puts it into each map before calling this.
				if(ATT_SUCCESS.equals(attach.get(ATT_STATUS)) && attach.get(ATT_URL).toString().contains("tempfile/download.do?configKey")) {
					String url = (String) attach.get(ATT_URL);
					// Takes the text after the first id= as the temp-file id, e.g.
					// .../tempfile/download.do?configKey=k&id=abc gives abc.
					String tempFileId = url.split("id=")[1];
					Map<String, Object> refEntitiyMap = new HashMap<>(2);
					refEntitiyMap.put("entityNum", attach.get(ENTITY_NUM).toString());
					refEntitiyMap.put("appId", this.getView().getFormShowParameter().getServiceAppId());
					
					// Stores the form's entity number and service app id under the temp-file id
					// for 7200 seconds, in the distributed cache rather than the page cache.
					distributeCache.put("TempFileCheckId:" + tempFileId, SerializationUtils.toJsonString(refEntitiyMap), 7200);
				}
				 	
			}
			// Drops the key once no uploads remain, so a missing key means nothing is pending for
			// the page.
			if (uploadingAttList.size() == 0) {
				cache.remove(cacheKey);
			} else {
				cache.put(cacheKey, SerializationUtils.toJsonString(uploadingAttList));
			}
		}

	}

	/**
	 * 附件列表上传回调方法
	 * 
	 * @param attachs
	 */
	public void upload(List<Map<String, Object>> attachs) {
		log.info("kd.bos.form.control.AttachmentPanel.upload attachs : "
				+ SerializationUtils.toJsonString(attachs));
		// The event holds the same map objects as the list, so stamps added below are visible to
		// listeners through it.
		UploadEvent evt = new UploadEvent(this, attachs.toArray(), getKey());
		IAttachmentManagerService managerService = ServiceFactory.getService(I_ATTACHMENT_MANAGER_SERVICE);
		for (Map<String, Object> attach : attachs) {
			// Each map gets the form id, the record primary key (an empty string when null) and
			// the client type before the AttachmentInfo list is built, because
			// packageAttachmentInfoList reads billPkId from the map.
			attach.put(ENTITY_NUM, this.getView().getFormShowParameter().getFormId());
			Object pkValue = this.getModel().getDataEntity().getPkValue();
			attach.put(BILL_PK_ID, pkValue == null ? "" : pkValue.toString());
			// Counts as web only when the request client is not mobile and the view is not a
			// mobile view; either mobile signal makes it mobile.
			boolean isWeb = !"mobile".equals(RequestContext.get().getClient()) && !(this.getView() instanceof IMobileView);
			attach.put("client", isWeb ? "web" : "mobile");
		}
		// Infos are built before listeners run and before the type entry is set below, so they
		// carry the map values as they stand at this point.
		List<AttachmentInfo> infos = this.packageAttachmentInfoList(attachs);
		for (UploadListener l : uploadListeners) {
			l.upload(evt);
		}
		// A cancelling listener stops everything after it: no cache write, no client update, no
		// manager notification and no uploadResult call.
		if (evt.isCancel()) {
			return;
		}
		IDataModel model = this.getModel();
		// Forms with a primary key take the count from the full list once the record is saved, and
		// from unsaved attachments before that. Forms without a key always count the page cache
		// and also stamp create date and creator.
		ISimpleProperty pKey = model.getDataEntityType().getPrimaryKey();
		if (pKey != null) {
			Object pkId = model.getDataEntity().get(pKey);
			IPageCache cache = this.getView().getService(IPageCache.class);
			// Hands the current cached JSON and the new maps to the attachment model, which
			// returns the JSON to write back under the same key.
			String cacheJsonString = cache.get(TAMP_ATT_CACHE + this.getView().getPageId());
			cacheJsonString = getAttachmentModel().getCacheJsonString(this.getKey(), attachs,
					cacheJsonString);
			cache.put(TAMP_ATT_CACHE + this.getView().getPageId(), cacheJsonString);
			// Records the entity id per control key next to the temp cache.
			cache.put("AttEntityId" + this.getKey(), this.getEntityId());
			List<Map<String, Object>> tempAtts = this.getAttPageCache();
			// Saved-record test: a Long key must be positive, and any other key must be non-blank.
			// For example, 0L counts as unsaved and "123" as saved.
			if (pkId instanceof Long ? ((Long) pkId).longValue() > 0
					: StringUtils.isNotBlank(pkId)) {
				if (StringUtils.isNotBlank(attachmentCountField)) {
					this.getModel().setValue(attachmentCountField, this.getListData().size());
				}
			} else {
				if (StringUtils.isNotBlank(attachmentCountField)) {
					this.getModel().setValue(attachmentCountField, tempAtts.size());
				}
			}
		} else {
			IPageCache cache = this.getView().getService(IPageCache.class);
			String cacheJsonString = cache.get(TAMP_ATT_CACHE + this.getView().getPageId());
			cacheJsonString = getAttachmentModel().getCacheJsonString(this.getKey(), attachs,
					cacheJsonString);
			cache.put(TAMP_ATT_CACHE + this.getView().getPageId(), cacheJsonString);
			cache.put("AttEntityId" + this.getKey(), this.getEntityId());
			List<Map<String, Object>> tempAtts = this.getAttPageCache();
			if (StringUtils.isNotBlank(attachmentCountField)) {
				this.getModel().setValue(attachmentCountField, tempAtts.size());
			}
			// 设置创建时间、人员
			for (Map<String, Object> att : attachs) {
				// Only this branch stamps a create time in epoch milliseconds and the current user
				// name.
				att.put("createdate", new Date().getTime());
				att.put("creator", new LocaleString(RequestContext.get().getUserName()));
			}
		}
		boolean enableYzjPreview = this.enableYzjPreview();
		// Preview URLs are added only when the JVM system property fileserver.attachment.preview
		// is true, because Boolean.getBoolean reads system properties, not the attachment
		// settings.
		boolean enablePreView = Boolean.getBoolean("fileserver.attachment.preview");
		for (Map<String, Object> att : attachs) {
			String fileName = String.valueOf(att.get(NAME));
			// Names without a dot get no type, no preview URL and no MD5.
			if (fileName.lastIndexOf(".") < 0) {
				continue;
			}
			// Type is the text after the last dot, with case kept: report.v2.PDF gives PDF.
			String type = fileName.substring(fileName.lastIndexOf(".") + 1);
			att.put("type", type);
			// Only fills a missing preview URL, and only for extensions FileUtil accepts.
			if (enablePreView && StringUtils.isBlank(att.get(PREVIEWURL))
					&& FileUtil.isExtExist(type)) {
				String url = getAttachmentModel()
						.getTempFilePreviewUrl(String.valueOf(att.get(ATT_URL)));
				// Mobile views get the session encrypted into the URL unless it already contains
				// &kdedcba=.
				if (this.getView() instanceof IMobileView
						&& !String.valueOf(url).contains("&kdedcba=")) {
					url = EncreptSessionUtils.encryptSession(url);
				}
				// The Yzj preview flag appends &isMobClient=true, after any session encryption.
				if (enableYzjPreview && this.getView() instanceof IMobileView) {
					url = this.genYzjMobPreviewUrl(url);
				}
				att.put(PREVIEWURL, url);
			}
			// On mobile the MD5 of the file content is added. A failure is only logged, and the
			// attachment is still sent without it.
			if (this.getView() instanceof IMobileView) {
				try {
					String path = (String) att.get(ATT_URL);
					att.put(ATT_MD5, getAttMd5(path));
				} catch (Exception e) {
					log.error("获取文件MD5值失败 ： " + att.get(ATT_URL));
				}
			}
		}
		// The maps are complete at this point: the client's addAttachment receives them, then the
		// manager service and the afterUpload listeners are notified.
		IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
		log.info("kd.bos.form.control.AttachmentPanel.upload addAttachment --- "
				+ SerializationUtils.toJsonString(attachs));
		clientViewProxy.invokeControlMethod(this.getKey(), "addAttachment", attachs);
		managerService.afterDoOperation(infos, AttachmentOpType.Upload);
		for (UploadListener l : uploadListeners) {
			l.afterUpload(evt);
		}

		// Removes these uids from the page's uploading list and registers successful temp files.
		this.uploadResult(attachs);
	}

	/**
	 * Converts client maps into AttachmentInfo, one per map in order. The form id is used unless
	 * it is null, in which case the map's entityNum is. attPkId must be a Long or absent, and size
	 * must be present and numeric. The preview URL is the download URL with download.do replaced,
	 * e.g. .../download.do?path=x becomes .../preview.do?path=x. Create and modify times share one
	 * timestamp.
	 */
	private List<AttachmentInfo> packageAttachmentInfoList(List<Map<String, Object>> attachs) {

		List<AttachmentInfo> resultList = new ArrayList<>(attachs.size());
		Date now = new Date();
		RequestContext rc = RequestContext.get();
		for (int i = 0; i < attachs.size(); i++) {
			Map<String, Object> attMap = attachs.get(i);
			AttachmentInfo attachmentInfo = new AttachmentInfo();
			attachmentInfo.setAttSourceType(AttachmentType.attachmentpanel);
			attachmentInfo.setAttKey(this.getKey());
			String entityNum = this.getView().getFormShowParameter().getFormId();
			attachmentInfo.setEntityNum(entityNum != null ? entityNum : (String) attMap.get(ENTITY_NUM));
			attachmentInfo.setBillPkId((String) attMap.get(BILL_PK_ID));
			attachmentInfo.setAttPkId((Long) attMap.get("attPkId"));
			attachmentInfo.setExt((String) attMap.get("type"));
			attachmentInfo.setFileName((String) attMap.get(NAME));
			attachmentInfo.setFileSize(Long.parseLong(attMap.get("size").toString()));
			attachmentInfo.setDownloadUrl(attMap.get(ATT_URL) == null ? "" : (String) attMap.get(ATT_URL));
			attachmentInfo.setPreviewUrl(attachmentInfo.getDownloadUrl().replace("download.do", "preview.do"));
			attachmentInfo.setMark(attMap.get(DESCRIPTION) == null ? "" : (String) attMap.get(DESCRIPTION));
			attachmentInfo.setCreateTime(now);
			attachmentInfo.setCreateUserId(rc.getUserId());
			attachmentInfo.setModifyTime(now);
			boolean isWeb = !"mobile".equals(RequestContext.get().getClient()) && !(this.getView() instanceof IMobileView);
			attachmentInfo.setClient(isWeb ? "web" : "mobile");
			resultList.add(attachmentInfo);
		}
		return resultList;
	}

	/**
	 * Copies the manager service's verdicts onto the maps. When the counts match, map i gets from
	 * info i a four-digit visible code in the order preview, download, delete, rename
	 * (true,false,true,true gives 1011), plus hiddenBtn. The first invisible or disabled info
	 * hides or disables the whole control once. That way an empty list still gets visibility and
	 * enable state from bindData's single placeholder info.
	 */
	private List<Map<String, Object>> packageAttachmentMapList(
			List<AttachmentInfo> attachmentInfoList, List<Map<String, Object>> data) {

		boolean visible = true;
		boolean enable = true;
		for (int i = 0; i < attachmentInfoList.size(); i++) {
			AttachmentInfo attachmentInfo = attachmentInfoList.get(i);
			if (data != null && data.size() == attachmentInfoList.size()) {
				Map<String, Object> attachmentMap = data.get(i);
				String visiablePreview = attachmentInfo.isVisiablePreview() ? "1" : "0";
				String visiableDownload = attachmentInfo.isVisiableDownload() ? "1" : "0";
				String visiableDelete = attachmentInfo.isVisiableDelete() ? "1" : "0";
				String visiableRename = attachmentInfo.isVisiableRename() ? "1" : "0";
				attachmentMap.put("visible",
						new StringBuilder(visiablePreview).append(visiableDownload)
								.append(visiableDelete).append(visiableRename).toString());
				attachmentMap.put("hiddenBtn", attachmentInfo.getHiddenBtn());
			}
			// 先告诉前端 哪个不可点 再发数据 适合所有附件一起的情况
			if (visible && !attachmentInfo.isVisible()) {
				visible = false;
				this.getView().setVisible(visible, attachmentInfo.getAttKey());
			}
			// 先告诉前端 哪个不可点 再发数据 适合所有附件一起的情况
			if (enable && !attachmentInfo.isEnable()) {
				enable = false;
				this.getView().setEnable(enable, attachmentInfo.getAttKey());
			}
		}
		return data;
	}

	/**
	 * 附件删除前回调方法
	 * 
	 * @param attach
	 */
	public void beforeRemove(Map<String, Object> attach) {
		// Listeners may cancel and give a message. The client's beforeRemove receives canRemove
		// and the uid, plus the message only when the cancel has non-blank text.
		BeforeAttachmentRemoveEvent evt = new BeforeAttachmentRemoveEvent(this, attach);
		for (BeforeAttachmentRemoveListener l : this.beforeRemoveListeners) {
			l.beforeAttachmentRemove(evt);
		}
		Map<String, Object> removeResult = new HashMap<>();
		if (evt.isCancel()) {
			removeResult.put("canRemove", false);
			removeResult.put("uid", attach.get("uid"));
			if (StringUtils.isNotBlank(evt.getMsg())) {
				removeResult.put("msg", evt.getMsg());
			}
			this.clientViewProxy.invokeControlMethod(this.getKey(), "beforeRemove", removeResult);
		} else {
			removeResult.put("canRemove", true);
			removeResult.put("uid", attach.get("uid"));
			this.clientViewProxy.invokeControlMethod(this.getKey(), "beforeRemove", removeResult);
		}
	}

	/**
	 * 附件下载、预览行为
	 * 参数中包含下载或者预览的全部附件
	 * @param args key:operationType:操作类型
	 *              key:uid(操作项uid组成的list)
	 */
	public void attachOperationCount(Map<String, Object> args) {
		// operationType chooses the op passed to the manager service: exactly preview maps to
		// PreView, and any other value counts as Download.
		String operationType = (String) args.get("operationType");
		List<String> uids = (List) args.get(ATT_UID);
		List<Map<String, Object>> targetAttachments = new ArrayList<>();
		// Only attachments in the current list whose uid was requested are used; unknown uids are
		// ignored.
		List<Map<String, Object>> atts = this.getAttachmentData();
		for (Map<String, Object> att : atts) {
			if (uids.contains(att.get(ATT_UID))) {
				targetAttachments.add(att);
			}
		}
		// 附件操作枚举
		AttachmentOpType attachmentOpType = AttachmentOpType.Download;
		switch (operationType) {
		case "preview":
			attachmentOpType = AttachmentOpType.PreView;
			break;
		}
		IAttachmentManagerService managerService = ServiceFactory.getService(I_ATTACHMENT_MANAGER_SERVICE);
		List<AttachmentInfo> infos = this.packageAttachmentInfoList(targetAttachments);
		// Download listeners run for any type containing the text download. They fire after the
		// fact and have no cancel.
		if (operationType.contains("download")) {
			AttachmentDownLoadEvent evt = new AttachmentDownLoadEvent(this, targetAttachments);
			for (AttachmentDownloadListener l : downloadListener) {
				l.attachmentAfterDownload(evt);
			}
			StringBuilder sb = new StringBuilder();
			// Only non-mobile views check whether the files still exist.
			if (!(this.getView() instanceof IMobileView)) {
				// 清理过期文件时,可能会全部或者部分文件清理掉，下载时需判断一下
				for (Map<String, Object> att : targetAttachments) {
					// Only URLs with a path= parameter are checked. The decoded path is tested for
					// existence unless it has a .. segment, and each missing file adds its [name]
					// to the tip.
					String[] urlArr = ((String) att.get(ATT_URL)).split("path=");
					try {
						if (urlArr.length > 1) {
							String filePath = URLDecoder.decode(urlArr[1], "utf-8");
							if (!hasParentSegment(filePath)
									&& !FileServiceFactory.getAttachmentFileService().exists(filePath)) {
								sb.append("[").append(att.get(NAME)).append("]");
							}
						}
					} catch (Exception e) {
						// A decoding or file-service failure aborts with storageFileNotExist
						// instead of showing a partial tip.
						throw new KDException(BosErrorCode.storageFileNotExist, e.getMessage());
					}
				}
				if (sb.length() > 0) {
					this.getView().showTipNotification(
							ResManager.loadKDString(String.format("附件%s已不存在", sb.toString()),
									"AttachmentPanel_0", "bos-form-core"));
				}
			}
		} else if ("preview".equals(operationType)) {
			AttachmentPreviewEvent evt = new AttachmentPreviewEvent(this, targetAttachments);
			for (AttachmentPreviewListener l : previewListener) {
				l.attachmentAfterPreview(evt);
			}
		}
		// The manager service is notified for every operation type, including types that matched
		// neither branch above.
		managerService.afterDoOperation(infos, attachmentOpType);
	}

	/**
	 * 附件删除回调方法
	 * 
	 * @param attach
	 */
	public void remove(Map<String, Object> attach) {
		// Wraps the single map in a list so packageAttachmentInfoList can be reused. The map gets
		// entityNum and billPkId first.
		IAttachmentManagerService managerService = ServiceFactory.getService(I_ATTACHMENT_MANAGER_SERVICE);
		List<Map<String, Object>> attachs = new ArrayList<>();
		attachs.add(attach);
		for (Map<String, Object> attachMap : attachs) {
			//附件删除行为添加参数
			attachMap.put(ENTITY_NUM, this.getView().getFormShowParameter().getFormId());
			Object pkValue = this.getModel().getDataEntity().getPkValue();//单据主键id
			attach.put(BILL_PK_ID, pkValue == null ? "" : pkValue.toString());
		}
		List<AttachmentInfo> infos = packageAttachmentInfoList(attachs);
		// The manager service may refuse. The result must contain enable, and cancleMsg is shown
		// as an error when enable is false.
		Map<String, Object> result = managerService.beforeDoOperation(infos,AttachmentOpType.Remove);
		boolean enable = (boolean) result.get("enable");
		if (!enable) {
			this.getView().showErrorNotification((String) result.get("cancleMsg"));
			return;
		}
		// Upload listeners receive remove here and afterRemove at the end; a cancel here stops
		// before any cache or model change.
		UploadEvent evt = new UploadEvent(this, attach, getKey());
		for (UploadListener l : uploadListeners) {
			l.remove(evt);
		}
		if (evt.isCancel()) {
			return;
		}
		IDataModel model = this.getModel();
		DynamicObject object = model.getDataEntity();
		Object pkId = object.getPkValue();
		boolean isTemp = false;
		// Unsaved attachments are matched by uid. A match is dropped from the list and its temp
		// file is removed from the temp-file cache, keyed by URL. The loop breaks right after the
		// removal, so the iterator is not used again.
		List<Map<String, Object>> tempAtts = this.getAttPageCache();
		if (tempAtts != null) {
			for (Map<String, Object> tempAtt : tempAtts) {
				if (attach.get(ATT_UID).equals(tempAtt.get(ATT_UID))) {
					tempAtts.remove(tempAtt);
					Object url = tempAtt.get(ATT_URL);
					if (StringUtils.isNotBlank(url)) {
						CacheFactory.getCommonCacheFactory().getTempFileCache()
								.remove(url.toString());
					}
					isTemp = true;
					break;
				}
			}
		}
		// A temp match rewrites the page cache. Otherwise the persisted attachment is deleted
		// through the model, and only in bill views; other views change nothing stored here.
		if (isTemp) {
			this.setAttPageCache(tempAtts);
		} else {
			if (this.getView() instanceof IBillView) {
				getAttachmentModel().remove(model, attach, this.getEntityId());
			}
		}
		// Same saved-record test as in upload: saved records count the full list, unsaved ones the
		// remaining cached attachments.
		if (pkId instanceof Long ? (Long) pkId > 0 : StringUtils.isNotBlank(pkId)) {
			if (StringUtils.isNotBlank(attachmentCountField)) {
				this.getModel().setValue(attachmentCountField, this.getListData().size());
			}
		} else {
			if (StringUtils.isNotBlank(attachmentCountField)) {
				this.getModel().setValue(attachmentCountField, tempAtts.size());
			}
		}
		// From here on the client always gets removeAttachment for the uid, then the manager
		// service and the listeners are notified.
		IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
		Map<String, Object> removeResult = new HashMap<>();
		removeResult.put("remove", true);
		removeResult.put(ATT_UID, attach.get(ATT_UID));
		clientViewProxy.invokeControlMethod(this.getKey(), "removeAttachment", removeResult);
		managerService.afterDoOperation(infos, AttachmentOpType.Remove);
		for (UploadListener l : uploadListeners) {
			l.afterRemove(evt);
		}
	}

	/**
	 * 附件备注修改回调方法
	 * 
	 * @param uid
	 * @param description
	 */
	public void mark(String uid, String description) {
		// Looks in the unsaved attachments first, then in the full list. The found map gets the
		// new description before the infos are built, so the manager service sees the new mark.
		boolean isTemp = false;
		List<Map<String, Object>> attachs = new ArrayList<>();
		List<Map<String, Object>> tempAtts = this.getAttPageCache();
		if (tempAtts != null && tempAtts.size() > 0) {
			for (Map<String, Object> tempAtt : tempAtts) {
				if (uid.equals(tempAtt.get(ATT_UID))) {
					tempAtt.put(DESCRIPTION, description);
					isTemp = true;
					attachs.add(tempAtt);
					break;
				}
			}
		}
		if (!isTemp) {
			for (Map<String, Object> attach : this.getAttachmentData()) {
				if (uid.equals(attach.get(ATT_UID))) {
					attach.put(DESCRIPTION, description);
					attachs.add(attach);
					break;
				}
			}
		}
		// With an unknown uid the list stays empty, and the steps below run on the uid alone.
		List<AttachmentInfo> infos = packageAttachmentInfoList(attachs);
		IAttachmentManagerService managerService = ServiceFactory.getService(I_ATTACHMENT_MANAGER_SERVICE);
		Map<String, Object> result = managerService.beforeDoOperation(infos, AttachmentOpType.Mark);
		boolean enable = (boolean) result.get("enable");
		if (!enable) {
			this.getView().showErrorNotification((String) result.get("cancleMsg"));
			return;
		}
		// No cancel check follows the mark listeners.
		AttachmentMarkEvent evt = new AttachmentMarkEvent(this, uid, description);
		for (AttachmentMarkListener l : this.markListeners) {
			l.mark(evt);
		}
		// Persisted marks go through the model. Unsaved ones are kept by writing the updated list
		// back to the page cache.
		if (!isTemp) {
			getAttachmentModel().mark(uid, description);
		} else {
			this.setAttPageCache(tempAtts);
		}

		Map<String, Object> parameters = new HashMap<>();
		parameters.put(ATT_UID, uid);
		parameters.put(DESCRIPTION, description);
		IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getKey(), "mark", parameters);
		managerService.afterDoOperation(infos, AttachmentOpType.Mark);
	}

	/**
	 * 附件重命名回调方法
	 * 
	 * @param uid
	 * @param name
	 */
	public void rename(String uid, String name) {

		// A name without a dot is ignored with no feedback.
		if (!name.contains(".")) {
			return;
		}
		// A non-blank result from checkSpeSymbol names the bad characters and is shown as a tip.
		// The SPECIAL_SYMBOLARRAY check below instead returns silently.
		String speSymbol = getAttachmentModel().checkSpeSymbol(name);
		if (StringUtils.isNotBlank(speSymbol)) {
			this.getView()
					.showTipNotification(String.format(ResManager.loadKDString(
							"文件名不能包含下列任何字符：%s。", "AttachmentAction_15",
							"bos_webactions"), speSymbol));
			return;
		} else {
			// Splits at the last dot: "my file.tar.gz" gives base "my file.tar" and extension gz.
			// The base is trimmed for the checks, but name keeps its spaces unless it is
			// truncated.
			String ext = name.substring(name.lastIndexOf('.') + 1);
			String fileName = name.substring(0, name.lastIndexOf('.'));
			fileName = fileName.trim();
			for (String symbol : SPECIAL_SYMBOLARRAY) {
				if (fileName.contains(symbol)) {
					return;
				}
			}
			// A base that is blank after trimming, such as " .txt", is rejected.
			if (StringUtils.isBlank(fileName)) {
				return;
			}
			// 文件名总长度超过255个字符时截断，保留扩展名
			if (name.length() > 255) {
				fileName = fileName.substring(0, 255 - ext.length() - 1);
				name = fileName + "." + ext;
			}
		}
		boolean isTemp = false;
		List<Map<String, Object>> attachs = new ArrayList<>();
		List<Map<String, Object>> tempAtts = this.getAttPageCache();
		if (tempAtts != null && tempAtts.size() > 0) {
			for (Map<String, Object> tempAtt : tempAtts) {
				if (uid.equals(tempAtt.get(ATT_UID))) {
					String oldName = (String) tempAtt.get(NAME);
					// The new name must end with the old extension including its dot. The match is
					// case-sensitive, so renaming a.PDF to b.pdf is refused.
					String oldExt = oldName.substring(oldName.lastIndexOf('.'));
					if (!name.endsWith(oldExt)) {
						return;
					}
					tempAtt.put(NAME, name);
					isTemp = true;
					attachs.add(tempAtt);
					break;
				}
			}
		}
		if (!isTemp) {
			for (Map<String, Object> attach : this.getAttachmentData()) {
				if (uid.equals(attach.get(ATT_UID))) {
					String oldName = (String) attach.get(NAME);
					String oldExt = oldName.substring(oldName.lastIndexOf('.'));
					if (!name.endsWith(oldExt)) {
						return;
					}
					attach.put(NAME, name);
					attachs.add(attach);
					break;
				}
			}
		}
		// Same veto by the manager service as in remove and mark.
		List<AttachmentInfo> infos = packageAttachmentInfoList(attachs);
		IAttachmentManagerService managerService = ServiceFactory.getService(I_ATTACHMENT_MANAGER_SERVICE);
		Map<String, Object> result = managerService.beforeDoOperation(infos, AttachmentOpType.Rename);
		boolean enable = (boolean) result.get("enable");
		if (!enable) {
			this.getView().showErrorNotification((String) result.get("cancleMsg"));
			return;
		}
		// Persisted names go through the model, and unsaved ones through the page cache.
		if (!isTemp) {
			getAttachmentModel().rename(uid, name);
		} else {
			this.setAttPageCache(tempAtts);
		}
		Map<String, Object> parameters = new HashMap<>();
		parameters.put(ATT_UID, uid);
		parameters.put(NAME, name);
		IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getKey(), "rename", parameters);
		managerService.afterDoOperation(infos, AttachmentOpType.Rename);
	}

	/**
	 * 绑定附件数据调用前端依赖方法
	 * 
	 * @param data
	 *            附件列表数据
	 */
	@KSMethod
	public void bindData(List<Map<String, Object>> data) {
		// Non-empty data yields one info per map. An empty list still sends one placeholder info
		// with form, key, record id and client, so the manager service can set the control's
		// state.
		IAttachmentManagerService managerService = ServiceFactory.getService(I_ATTACHMENT_MANAGER_SERVICE);
		List<AttachmentInfo> infos;
		if (data != null && data.size() > 0) {
			infos = packageAttachmentInfoList(data);
		} else {
			infos = new ArrayList<AttachmentInfo>(1);
			AttachmentInfo attachmentInfo = new AttachmentInfo();
			attachmentInfo.setAttSourceType(AttachmentType.attachmentpanel);
			attachmentInfo.setEntityNum(this.getView().getFormShowParameter().getFormId());
			attachmentInfo.setAttKey(this.getKey());
			Object pkValue = this.getModel().getDataEntity().getPkValue();
			attachmentInfo.setBillPkId(pkValue == null ? "" : pkValue.toString());
			boolean isWeb = !"mobile".equals(RequestContext.get().getClient()) && !(this.getView() instanceof IMobileView);
			attachmentInfo.setClient(isWeb ? "web" : "mobile");
			infos.add(attachmentInfo);
		}
		// The infos returned by the manager service drive the visible codes and the control state.
		infos = managerService.beforeSendData(infos);
		data = this.packageAttachmentMapList(infos, data);
		for (Map<String, Object> attachmentMap : data) {
			if (this.getView() instanceof IMobileView) {
				try {
					String path = (String) attachmentMap.get(ATT_URL);
					attachmentMap.put(ATT_MD5, getAttMd5(path));
				} catch (Exception e) {
					log.error("获取文件MD5值失败 ： " + attachmentMap.get(ATT_URL));
				}
			}
		}
		IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
		log.info("kd.bos.form.control.AttachmentPanel.bindData() --- "
				+ SerializationUtils.toJsonString(data));
		// Replaces the client's whole data property instead of appending to it.
		clientViewProxy.setEntryProperty(this.getKey(), "data", data);
	}

	/**
	 * 绑定附件数据调用前端依赖方法
	 * 
	 * @param bctx
	 */
	@Override
	public void bindData(BindingContext bctx) {
		// getListData also refreshes the count field. The panel collapses only when
		// defaultCollapse is set and there are no attachments; a null list skips both binding and
		// collapse.
		List<Map<String, Object>> data = this.getListData();
		if(data!=null){
			bindData(data);	
			this.clientViewProxy.invokeControlMethod(this.getKey(), "setCollapse",isDefaultCollapse() &&  data.isEmpty()); 
		}
		super.bindData(bctx);
	}

	/**
	 * 添加附件自定义按钮
	 * 
	 * @param buttons
	 */
	@KSMethod
	public void addAttachOperaBtn(List<AttachBtnOption> buttons){
		this.clientViewProxy.invokeControlMethod(this.getKey(), "addAttachOperaBtn", buttons);
	}
	
	/**
	 * 附件自定义按钮点击事件
	 * 
	 * @param paras
	 */
	@KSMethod
	public void attachOperaClick(Map<String, Object> paras) {
		// operaKey and args come straight from the client and go to every listener unchanged;
		// nothing else happens here.
		String operaKey = (String) paras.get("operaKey");
		Object attachmentInfo = paras.get("args");
		AttachmentOperaClickEvent e = new AttachmentOperaClickEvent(this, operaKey, attachmentInfo);
		for (AttachmentOperaClickListener l : operaClickListener) {
			l.attachmentOperaClick(e);
		}
	}

	/**
	 * 获取附件数据
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAttachmentData() {
		IDataModel model = this.getModel();
		ISimpleProperty priKey = model.getDataEntityType().getPrimaryKey();
		// With no primary key property pkId is 0L, so such forms always read only the page cache.
		Object pkId = priKey == null ? 0L : model.getDataEntity().get(priKey);
		// Unsaved records (a blank key or 0L) return only the cached attachments. Saved records
		// get the model data with the unsaved ones appended.
		if (StringUtils.isBlank(pkId) || (pkId instanceof Long && (long)pkId == 0)) {
			return this.getAttPageCache();
		}
		boolean isMobileView = this.getView() instanceof IMobileView;
		List<Map<String, Object>> data = getAttachmentModel().getData(model, this.getKey(),
				entityId, isMobileView);
		List<Map<String, Object>> tempAtts = this.getAttPageCache();
		data.addAll(tempAtts);
		IAttachmentService service = ServiceFactory.getService("IAttachmentService");
		Map<String, Object> setting = service.getAttSetting();
		// On mobile, when this setting is true, non-blank preview URLs get &isMobClient=true
		// appended.
		if (Boolean.parseBoolean(String.valueOf(setting.get("yzjprevier"))) && isMobileView) {
			for (Map<String, Object> att : data) {
				if (StringUtils.isBlank(att.get(PREVIEWURL))) {
					continue;
				}
				att.put(PREVIEWURL, this.genYzjMobPreviewUrl((att.get(PREVIEWURL)).toString()));
			}
		}
		return data;
	}

	/**
	 * Appends without checking for a query string, so url must already contain one.
	 */
	private String genYzjMobPreviewUrl(String url) {
		return url + "&isMobClient=true";
	}

	/**
	 * Writes the count field first. That calls getAttachmentData once for the size and again for
	 * the list returned.
	 */
	private List<Map<String, Object>> getListData() {

		if (StringUtils.isNotBlank(attachmentCountField)) {
			this.getModel().setValue(attachmentCountField, this.getAttachmentData().size());
		}

		List<Map<String, Object>> listData = this.getAttachmentData();
		// 查询移动端云之家预览开关参数，如果开放，则追加可预览参数--isMobClient
		boolean enableYzjPreview = this.enableYzjPreview();
		for (Map<String, Object> att : listData) {
			if (enableYzjPreview && this.getView() instanceof IMobileView
					&& !StringUtils.isBlank(att.get(PREVIEWURL))) {
				att.put(PREVIEWURL, this.genYzjMobPreviewUrl((att.get(PREVIEWURL)).toString()));
			}
		}
		return listData;

	}

	/**
	 * True only when the yzjpreview setting parses as true, ignoring case; a missing key reads as
	 * "null", which is false.
	 */
	private boolean enableYzjPreview() {
		IAttachmentService service = ServiceFactory
				.getService("IAttachmentService");
		Map<String, Object> setting = service.getAttSetting();
		return Boolean.parseBoolean(String.valueOf(setting.get("yzjpreview")));
	}

	/**
	 * Parses the shared TampAttCache JSON and returns this control's list. An empty cache or no
	 * entry gives a new empty list, so callers never get null. Each call parses a fresh copy, so
	 * changes last only if written back through setAttPageCache.
	 */
	private List<Map<String, Object>> getAttPageCache() {
		IPageCache cache = this.getView().getService(IPageCache.class);
		String cacheJsonString = cache.get(TAMP_ATT_CACHE + this.getView().getPageId());
		if (!StringUtils.isEmpty(cacheJsonString)) {
			Map<String, Object> attachmentInfo = SerializationUtils.fromJsonString(cacheJsonString,
					Map.class);
			List<Map<String, Object>> tempAtts = (List<Map<String, Object>>) attachmentInfo
					.get(this.getKey());
			if (tempAtts != null) {
				return tempAtts;
			}
		}
		return new ArrayList<>();
	}

	/**
	 * Read-modify-write of the shared map: entries of other controls are kept, and only this key's
	 * list is replaced.
	 */
	private void setAttPageCache(List<Map<String, Object>> tempAtts) {
		IPageCache cache = this.getView().getService(IPageCache.class);
		String cacheJsonString = cache.get(TAMP_ATT_CACHE + this.getView().getPageId());
		Map<String, Object> attachmentInfo = new HashMap<>();
		if (!StringUtils.isEmpty(cacheJsonString)) {
			attachmentInfo = SerializationUtils.fromJsonString(cacheJsonString, Map.class);
		}
		attachmentInfo.put(this.getKey(), tempAtts);
		cacheJsonString = SerializationUtils.toJsonString(attachmentInfo);
		cache.put(TAMP_ATT_CACHE + this.getView().getPageId(), cacheJsonString);
	}

	/**
	 * Temp-file URLs are read from the temp-file cache. Other URLs need a path parameter that is
	 * URL-decoded, non-blank and free of .. segments, and leading double slashes are collapsed,
	 * e.g. //a//b becomes /a/b. The stream is closed after hashing. Errors reach the caller, which
	 * logs them.
	 */
	private String getAttMd5(String url) throws IOException {
		InputStream in = null;
		if (url.contains("tempfile/download.do?configKey")) {
			in = CacheFactory.getCommonCacheFactory().getTempFileCache()
					.getInputStream(url);
		} else {
			String path = UrlUtil.getParam(url, "path");
			path = URLDecoder.decode(path, "utf-8");
			if (!StringUtils.isNotBlank(path)) {
				log.error(
						"kd.bos.form.control.AttachmentPanel.getAttMd5 path is blank -- path = "
								+ path + " --- ,url = " + url);
				throw new KDBizException(
						"kd.bos.form.control.AttachmentPanel.getAttMd5 path is blank");
			}
			if (hasParentSegment(path)) {
				log.error("kd.bos.form.control.AttachmentPanel.getAttMd5 path is invalid -- url = " + url);
				throw new KDBizException(
						"kd.bos.form.control.AttachmentPanel.getAttMd5 path is invalid");
			}
			while (path.startsWith("//")) {
				path = path.replace("//", "/");
			}
			in = FileServiceFactory.getAttachmentFileService().getInputStream(path);
		}
		try (InputStream is = in) {
			return DigestUtils.md5Hex(is);
		}
	}

	/**
	 * Splits on both slash and backslash and trims each part, so "a/ .. /b" and "a\..\b" both
	 * count, while a name like "a..b" does not.
	 */
	private static boolean hasParentSegment(String path) {
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Created by class name on first use; later calls reuse the same instance.
	 */
	@KSMethod
	public IAttachmentModel getAttachmentModel() {
		if (this.attachmentModel == null) {
			this.attachmentModel = (IAttachmentModel) TypesContainer
					.createInstance("kd.bos.mvc.list.AttachmentModel");
		}
		return attachmentModel;
	}

	/**
	 * 获取附件数量绑定的字段
	 * @return
	 */
	@KSMethod
	@SimplePropertyAttribute
	public String getAttachmentCountField() {
		return attachmentCountField;
	}

	/**
	 * 设置附件数量绑定的字段<br/>
	 * 附件数量变化时赋值给该字段<br/>
	 * 例model.setValue(attachmentCountField, attachCount)
	 * @param attachmentCountField
	 */
	@KSMethod
	public void setAttachmentCountField(String attachmentCountField) {
		this.attachmentCountField = attachmentCountField;
	}
	
	/**
	 * 是否默认折叠，默认折叠时，没有附件时不显示，点击可以展开查看
	 * @return
	 */
	@KSMethod
	@SimplePropertyAttribute(name = "DefaultCollapse")
	public boolean isDefaultCollapse() {
		return defaultCollapse;
	}

	/**
	 * 默认不显示，需要时点击展开查看附件，bindData的时候会判断
	 * @param defaultCollapse
	 */
	@KSMethod
	public void setDefaultCollapse(boolean defaultCollapse) {
		this.defaultCollapse = defaultCollapse;
	}
	
	/**
	 * 业务实体 id
	 *
	 * @return
	 */
	@SimplePropertyAttribute
	public String getEntityId() {
		return entityId;
	}

	/**
	 * 业务实体 id
	 *
	 * @param entityId
	 */
	public void setEntityId(String entityId) {
		// Written into the page cache on upload under AttEntityId plus the control key, and passed
		// to the model when persisted attachments are fetched or removed.
		this.entityId = entityId;
	}
	  
	/**
	 * @param value True if the panel is collapsed
	 */
	@KSMethod
	public void setCollapse(boolean value) {
		// Only sends the call to the client; the defaultCollapse field stays unchanged.
		this.clientViewProxy.invokeControlMethod(this.getKey(), "setCollapse", value);
	}
	
	@KSMethod
	public void setCollapseable(boolean value) {
		// Changes the control's client metadata with a collapsible entry instead of calling a
		// client method.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("collapsible",value);
		this.getView().updateControlMetadata(this.getKey(), data);
	}
}
