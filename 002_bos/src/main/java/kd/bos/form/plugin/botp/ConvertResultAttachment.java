/*
 * Keeps attachments entered on a child bill page in the parent view's PageCache, keyed by the
 * bill's primary key, until they are saved. updateChildViewAttachment copies the child page's
 * temporary attachment JSON into that map, generating a primary key first if needed.
 * showChildViewAttachment copies a stored entry back into the child page cache.
 * setAttachmentOption passes the key and child page id through an operate option.
 * saveAttachmentPanals persists the entries for given bill ids through AttachmentServiceHelper and
 * drops them from the map. The target bill type is resolved from the targetentitynumber custom
 * parameter and memoized.
 */
package kd.bos.form.plugin.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;

final class ConvertResultAttachment {
	
	private static final String CUSTPARAMKEY_TARGETENTITYNUMBER = "targetentitynumber";
	
	/**
	 * Parent-cache key holding a JSON map from primary key string to a panel map with AppId, PkId,
	 * FormId, AttachmentInfo and, optionally, ShareAttsMsg.
	 */
	private static final String CACHEKEY_ATTACHMENTPANAL = "convertresult_attachmentpanel";
	
	/**
	 * Parent-cache key whose value is the page id of the current child bill view, used by
	 * getChildBillView and setAttachmentOption.
	 */
	private static final String CACHEKEY_CHILDPAGEID = "childpageid";
	
	private static final String ATTACHMENTINFO = "AttachmentInfo";
	
	private static final String SHAREATTSMSG = "ShareAttsMsg";
	
	private IFormView view;
	
	private BillEntityType targetMainType;
	
	public ConvertResultAttachment(IFormView view)
	{
		this.view = view;
	}
	
	private IFormView getView(){
		return view;
	}
	
	private IFormView getChildBillView(){
		return this.view.getView(getPageCache().get(CACHEKEY_CHILDPAGEID));
	}
	
	private IPageCache getPageCache(){
		return this.view.getService(IPageCache.class);
	}
	
	private String getTargetEntityNumber(){
		return (String)this.getView().getFormShowParameter().getCustomParam(CUSTPARAMKEY_TARGETENTITYNUMBER);
	}
	
	/**
	 * Loaded on first call and reused. The cast assumes the target entity is a bill type.
	 */
	private BillEntityType getTargetMainType(){
		if(targetMainType == null)
		{
			String entityNUmber = this.getTargetEntityNumber();
			targetMainType = (BillEntityType)EntityMetadataCache.getDataEntityType(entityNUmber);
		}
		return targetMainType;
	}
	
	/**
	 * 更新子页面的附件到AttachmentPanelCache中
	 * @param childView 子页面
	 */
	protected void updateChildViewAttachment(IFormView childView)
	{
		BillEntityType mainType = this.getTargetMainType();
		
		// May assign a new primary key to the child bill, so later calls for the same bill find
		// the same map key.
		Object pkId = this.genPKValue(childView);
		
		IPageCache childViewPageCache= childView.getService(IPageCache.class);
		String cacheJsonString = childViewPageCache.get(this.buildChildAttCacheKey(childView));
		
		// An empty child cache means no temporary attachments remain; the bill's entry is dropped
		// and the map rewritten only if it existed.
		if (StringUtils.isEmpty(cacheJsonString)) {
			Map<String, Map<String,Object>> attachments = getAttachmentPanelCache();
			if (attachments.containsKey(String.valueOf(pkId))) {
				attachments.remove(String.valueOf(pkId));
				this.updateAttachmentPanelCache(attachments);
			}
		}
		else
		{
			String appId = childView.getFormShowParameter().getFormConfig().getAppId(); 
			Map<String, Object> attachmentInfo = (Map<String, Object>) SerializationUtils.fromJsonString(cacheJsonString, Map.class);
			// 构造附件数据
			Map<String, Object> attachmentPanel = new HashMap<String, Object>();
			attachmentPanel.put("AppId", appId);
			attachmentPanel.put("PkId", pkId);
			attachmentPanel.put("FormId", mainType.getName());
			attachmentPanel.put(ATTACHMENTINFO, attachmentInfo);
			//回写要共享的附件
			Map<String, Object> shareAttsMsg = this.getShareAttsMsg(childViewPageCache,attachmentInfo);
			// ShareAttsMsg is stored only when at least one attachment panel maps to another
			// entity id.
			if(shareAttsMsg.size()>0) {
				attachmentPanel.put(SHAREATTSMSG,shareAttsMsg);
			} 
			// 添加到附件面板缓存中
			Map<String, Map<String,Object>> attachments = this.getAttachmentPanelCache();
			// put replaces any earlier panel stored for this primary key.
			attachments.put(String.valueOf(pkId), attachmentPanel);
			this.updateAttachmentPanelCache(attachments);
		}
	}
	
	/**
	 * 显示子页面的附件
	 * @param childView 子页面
	 */
	protected void showChildViewAttachment(IFormView childView)
	{
		IPageCache childViewPageCache= childView.getService(IPageCache.class);
		// The child cache is cleared first, so a bill with no stored entry shows no attachments
		// rather than stale ones.
		childViewPageCache.remove(this.buildChildAttCacheKey(childView));
		Map<String, Map<String,Object>> attachments = this.getAttachmentPanelCache();
		// Uses the primary key as it stands; a key genPKValue has not yet assigned will not match
		// any stored entry.
		String pkId = String.valueOf(childView.getModel().getDataEntity().getPkValue());
		
		if (attachments.containsKey(pkId)) {
			Map<String,Object> attachmentPanel = attachments.get(pkId);
			Map<String, Object> attachmentInfo = (Map<String, Object>) attachmentPanel.get(ATTACHMENTINFO); 
			
			String cacheJsonString = SerializationUtils.toJsonString(attachmentInfo);
			childViewPageCache.put(this.buildChildAttCacheKey(childView),cacheJsonString);
		}
	}
	
	/**
	 * 保存缓存中的附件到对应单据
	 * @param billIds 单据id
	 */
	protected void saveAttachmentPanals(List<Object> billIds)
	{
		Map<String, Map<String,Object>> attachments = this.getAttachmentPanelCache();
		for(Object billId:billIds)
		{
			// Keys were stored via String.valueOf, so lookup converts the same way. Bills without
			// a stored panel are skipped and left unchanged.
			Map<String,Object> attachmentPanel = attachments.get(String.valueOf(billId));
			if(attachmentPanel == null){
				continue;
			}
			this.saveAttachmentPanel(billId,attachmentPanel);
			attachments.remove(String.valueOf(billId));
		}
		// An emptied map removes the cache key entirely (see updateAttachmentPanelCache).
		this.updateAttachmentPanelCache(attachments);
	}
	
	private void saveAttachmentPanel(Object billId,Map<String,Object> attachmentPanel)
	{
		Map<String, Object> attachmentInfo = (Map<String, Object>) attachmentPanel.get(ATTACHMENTINFO);
		String appId = attachmentPanel.get("AppId").toString();
		String formId = attachmentPanel.get("FormId").toString();
		
		// 先保存共享给其他实体的附件，再从当前附件中移除
		List<String> attPanelKeys = new ArrayList<String>();
		// Each attachment panel with a share entity id is saved under that entity id instead. Its
		// key is collected and removed from attachmentInfo only after the loop, which avoids
		// changing the map while iterating it and keeps those attachments from being saved again
		// under formId.
		if (attachmentPanel.get(SHAREATTSMSG)!=null) {
			Map<String, Object> shareAttsMsg = (Map<String, Object>) attachmentPanel.get(SHAREATTSMSG);
			for (Map.Entry<String, Object> entry : attachmentInfo.entrySet()) {
				String attPanelKey = entry.getKey();
				String entityId= (String)shareAttsMsg.get(attPanelKey);
				if(StringUtils.isEmpty(entityId))
					continue;
				attPanelKeys.add(attPanelKey);
				Map<String, Object> sharedInfo = new HashMap<String, Object>();
				sharedInfo.put(attPanelKey, entry.getValue());
				AttachmentServiceHelper.saveTempAttachments(entityId, billId, appId, sharedInfo);
			}
		}
		if (attPanelKeys.size() > 0) {
			for (String attPanelKey : attPanelKeys) {
				attachmentInfo.remove(attPanelKey);
			}
		}
		
		// 保存当前实体的附件
		AttachmentServiceHelper.saveTempAttachments(formId, billId, appId, attachmentInfo);
	}
	
	/**
	 * 添加附件参数到操作选项中
	 * @param option 操作选项
	 */
	protected void setAttachmentOption(OperateOption option)
	{
		// Sets the option only when the target entity has an attachment property.
		if(AttachmentFieldServiceHelper.checkIfHasAttProp(this.getTargetEntityNumber()))
		{
			// 参数准备
			Map<String, Object> attachmentField = new HashMap<String, Object>();
			IFormView childView = this.getChildBillView();
			Object pkId = this.genPKValue(childView);
			// 添加参数
			attachmentField.put("PkId", pkId);
			attachmentField.put("PageId", getPageCache().get(CACHEKEY_CHILDPAGEID));		
			option.setVariableValue("AttachmentField", SerializationUtils.toJsonString(attachmentField));
		}		
	}
	
	/**
	 * 取缓存中的附件面板
	 * @return 以单据id为键的附件面板数据
	 */
	private Map<String, Map<String,Object>> getAttachmentPanelCache()
	{
		String cacheValue = this.getPageCache().get(CACHEKEY_ATTACHMENTPANAL);
		// A blank cache value yields a new empty map. Otherwise, the JSON is deserialized into a
		// plain Map whose values are nested maps.
		if (StringUtils.isBlank(cacheValue)) {
			return new HashMap<String, Map<String,Object>>();
		}
		return (Map<String, Map<String, Object>>)SerializationUtils.fromJsonString(cacheValue,Map.class);
	}
	
	/**
	 * 更新缓存附件面板
	 * @param attachments 附件面板数据
	 */
	private void updateAttachmentPanelCache(Map<String, Map<String,Object>> attachments)
	{
		// An empty or null map removes the key rather than storing an empty JSON object.
		if (attachments == null || attachments.isEmpty()) {
			this.getPageCache().remove(CACHEKEY_ATTACHMENTPANAL);
		}
		else
		{
			String cacheValue = SerializationUtils.toJsonString(attachments);
			this.getPageCache().put(CACHEKEY_ATTACHMENTPANAL, cacheValue);
		}
	}
	
	private String buildChildAttCacheKey(IFormView childView)
	{
		// Each child page gets its own key, formed by appending its page id to the TampAttCache
		// prefix.
		return  "TampAttCache" + childView.getPageId();
	}
	
	private Object genPKValue(IFormView childView)
	{
		BillEntityType mainType = this.getTargetMainType();
		PKFieldProp pkProp = (PKFieldProp)mainType.getPrimaryKey();
		DynamicObject billObj = childView.getModel().getDataEntity(true);
		Object pkId = billObj.getPkValue();
		// When the primary key property's value comparator accepts the current value, a new key is
		// generated. Varchar keys get a string id and other keys get a global long id. The new key
		// is written into the bill with setValueFast.
		if (pkProp.getValueComparator().compareValue(pkId)) {
			if (pkProp instanceof VarcharProp) {
				pkId = DB.genStringId("");
			}
			else
			{
				pkId = DB.genGlobalLongId();
			}
			
			pkProp.setValueFast(billObj, pkId);
		}
		return pkId;
	}
	
	// 返回附件面板共享到的其他实体id
	private Map<String, Object> getShareAttsMsg(IPageCache cache,Map<String,Object> attachmentInfo){
		Map<String, Object> shareAttsMsg = new HashMap<String, Object>();
		for(Map.Entry<String,Object> entry : attachmentInfo.entrySet())
		{
			String attPanelKey = entry.getKey();
			String entityId = cache.get("AttEntityId"+attPanelKey);
			if(StringUtils.isEmpty(entityId))
				continue;
			shareAttsMsg.put(attPanelKey,entityId);
		}
		return shareAttsMsg;
	}
}
