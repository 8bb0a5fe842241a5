/*
 * Renders the result of a bill push (conversion) as a report page. When its data is created, it
 * reads a JSON-serialized ConvertOperationResult from the PageCache of the page named by the
 * convertresultpageid custom parameter. It sizes the "report" entry to one row per source bill,
 * plus one per link-entity row report and one per depend-entity row report. It fills bill number,
 * status and message into each row and writes a summary into the lblreport label. On close,
 * releaseResult deserializes the same cached result again, calls release on it and removes the
 * cache key.
 */
package kd.bos.form.plugin.botp;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.SourceRowReport;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 转换报告编辑页面
 */
public class ConvertReportEdit extends AbstractFormPlugin {
	/**
	 * 页面绑定的FormId
	 */
	public static final String FormId_ConvertReport = "botp_convertreport";
	/**
	 * 转换运行时，目标实体Number，在show data时通过CustomParam传入
	 */
	public static final String CustParamKey_TargetEntityNumber = "targetentitynumber";
	/**
	 * 接收保存转换结果的页面id（调用方需要负责把转换结果放到此页面的PageCache中）
	 */
	public static final String CustParamKey_ConvertResultPageId = "convertresultpageid";
	/**
	 * 是否在退出此页面时释放转换运行时的中间数据
	 */
	public static final String CustParamKey_ReleaseResult = "releaseresult";
	
	/**
	 * Entry key whose rows fillReportEntry sizes and fills; srcbillno, pushstatus and
	 * reportmessage below are that entry's field keys.
	 */
	private static final String KEY_REPORTENTRY="report";
	
	private static final String KEY_SRCBILLNO="srcbillno";
	
	private static final String KEY_PUSHSTATUS="pushstatus";
	
	private static final String KEY_REPORTMESSAGE="reportmessage";
	
	private static final String KEY_LBLREPORT="lblreport";
	
	@Override
	public void afterCreateNewData(EventObject e) {
		//如果parent page已被关闭，则直接退出返回
		if(this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId()) == null){
			// With no parent page the entry keeps its default rows and the label text is never
			// set.
			return;
		}
		//获取报告信息
		ConvertOperationResult convertResult = getConvertResult();
		//填充报告分录
		fillReportEntry(convertResult);
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		//嵌入容器显示时，隐藏操作面板
		if (this.getView().getFormShowParameter().getOpenStyle().getShowType() == ShowType.InContainer &&
				this.getView().getControl("operatepanel") != null) {
        	this.getView().setVisible(false, "operatepanel");
        }
	}
	
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Releasing here ties the lifetime of the caller's cached conversion data to this report
		// page.
		releaseResult();
	}
	
	private void fillReportEntry(ConvertOperationResult convertResult){
		//先精确的设置分录行数
		int rowCount = 0;
		// This counting pass must visit exactly the rows the fill loop below writes; otherwise
		// setValue would address missing rows or leave stale ones. Example: bill A has 2 link rows
		// and one depend entity with 3 rows, and bill B has none, giving 1+2+3 + 1 = 7 rows.
		for (SourceBillReport billReport : convertResult.getBillReports()) {
			//单据头
			rowCount++;
			//掉关联的行
			rowCount += billReport.getLinkEntityRowReports().size();
			//依赖实体的行
			for (Map.Entry<String, List<SourceRowReport>> otherEntity : billReport.getDependEntityRowReports().entrySet()) {
				rowCount += otherEntity.getValue().size();
			}
		}
		int defRowCount = this.getModel().getEntryRowCount(KEY_REPORTENTRY);
		if(rowCount > defRowCount) {
			this.getModel().batchCreateNewEntryRow(KEY_REPORTENTRY, rowCount - defRowCount);
		}else{
			// Deletes from the last index downward so the indices still to be deleted do not
			// shift; with 5 default rows and 3 needed, rows 4 and then 3 are removed.
			for (int i = defRowCount - 1; i >= rowCount; i--) {
				this.getModel().deleteEntryRow(KEY_REPORTENTRY, i);
			}
		}
		
		//下游和源头实体类型
		MainEntityType srcMainType = null;
		MainEntityType targetMainType = null;
		// A blank number leaves the type null. A null target type is passed into buildSummary, and
		// a null source type leaves the entry and subentry names empty.
		if(StringUtils.isNotBlank(convertResult.getTargetEntityNumber()))
		{
			targetMainType = EntityMetadataCache.getDataEntityType(convertResult.getTargetEntityNumber());
		}
		if(StringUtils.isNotBlank(convertResult.getSourceEntityNumber()))
		{
			srcMainType = EntityMetadataCache.getDataEntityType(convertResult.getSourceEntityNumber());
		}
		boolean pushSuccess = convertResult.isSuccess();
		//行号索引
		int rowIndex = 0;
		//源单下推成功数
		int successBillCount = 0;
		//源单下推失败数
		int failBillCount = 0;
		//遍历转换结果，显示下推结果信息
		for (SourceBillReport billReport : convertResult.getBillReports()) {
			//单据头
			this.getModel().setValue(KEY_SRCBILLNO, billReport.getRowInfo(), rowIndex);
			// A header row shows success only if both the whole run and this bill succeeded. The
			// bill counters below look at billReport.isSuccess alone.
			if(pushSuccess && billReport.isSuccess()){
				this.getModel().setValue(KEY_PUSHSTATUS, String.valueOf(PushStatus.Success.getValue()), rowIndex);
			}else{
				this.getModel().setValue(KEY_PUSHSTATUS, String.valueOf(PushStatus.Fail.getValue()), rowIndex);
			}
			this.getModel().setValue(KEY_REPORTMESSAGE, billReport.buildSummary(targetMainType), rowIndex);
			
			//掉关联的行
			for (SourceRowReport rowReport : billReport.getLinkEntityRowReports()) {
				rowIndex++;
				// The four-space prefix indents child rows under their bill's header row.
				this.getModel().setValue(KEY_SRCBILLNO, "    " + rowReport.getRowInfo(billReport), rowIndex);
				//掉关联的行均标记为失败
				this.getModel().setValue(KEY_PUSHSTATUS, String.valueOf(PushStatus.Fail.getValue()), rowIndex);
				this.getModel().setValue(KEY_REPORTMESSAGE, rowReport.getFailMessage(), rowIndex);
			}
			//依赖实体的行
			String billNo = StringUtils.isBlank(billReport.getBillNo()) ? String.valueOf(billReport.getBillId()) : billReport.getBillNo();
			for (Map.Entry<String, List<SourceRowReport>> otherEntity : billReport.getDependEntityRowReports().entrySet()) {
				// The map key is looked up among the source type's entities. For a subentry, the
				// entry name is its parent's display name and the subentry name is its own. For a
				// plain entry only entryName is set, and any other case leaves both empty.
				EntityType entityType = (srcMainType == null ? null :srcMainType.getAllEntities().get(otherEntity.getKey()));
				String entryName = "";
				String subEntryName = "";
				if( entityType instanceof SubEntryType )
				{
					entryName = entityType.getParent().getDisplayName().toString();
					subEntryName = entityType.getDisplayName().toString();
				}
				else if( entityType instanceof EntryType )
				{
					entryName = entityType.getDisplayName().toString();
				}
				for (SourceRowReport rowReport : otherEntity.getValue()) {
					rowIndex++;
					this.getModel().setValue(KEY_SRCBILLNO, "    " + rowReport.getRowInfo(billNo, entryName, subEntryName), rowIndex);
					this.getModel().setValue(KEY_PUSHSTATUS, String.valueOf(PushStatus.Fail.getValue()), rowIndex);
					this.getModel().setValue(KEY_REPORTMESSAGE, rowReport.getFailMessage(), rowIndex);
				}
			}
			if(billReport.isSuccess()){
				successBillCount++;
			}else{
				failBillCount++;
			}
			// rowIndex enters each iteration on the bill's header row, so this step moves past the
			// bill's last child row to the next header.
			rowIndex ++;
		}
		String tips = null;
		// On overall failure the message, if any, is appended after a full-width colon. On
		// success, the generated count is saved target ids plus cached page ids, e.g. 2 + 1 = 3.
		if(!convertResult.isSuccess()){
			tips = String.format(ResManager.loadKDString("选择了 %s 张单据下推，全部失败%s；共耗时 %s 秒", "ConvertReportEdit_2", "bos-form-business"), 
						convertResult.getBillReports().size(),
						StringUtils.isBlank(convertResult.getMessage()) ? "" : "："+convertResult.getMessage(),
						convertResult.getRunSecond()
					);
		}else{
			tips = String.format(ResManager.loadKDString("选择了 %d 张单据下推，成功 %s 张，失败 %s 张；生成 %s 张目标单，共耗费 %s 秒",
						"ConvertReportEdit_4", "bos-form-business"), 
					convertResult.getBillReports().size(),
					successBillCount,
					failBillCount,
					convertResult.getTargetBillIds().size() + convertResult.getCachePageIds().size(),
					convertResult.getRunSecond()
				);
		}
		// Assumes the page contains the lblreport control.
		Label label = this.getView().getControl(KEY_LBLREPORT);
		label.setText(tips);
	}
	
	private void releaseResult(){
		String targetEntityNumber = (String)this.getView().getFormShowParameter().getCustomParam(CustParamKey_TargetEntityNumber);
		String parentPageId = (String)this.getView().getFormShowParameter().getCustomParam(CustParamKey_ConvertResultPageId);
		String releaseResult = (String)this.getView().getFormShowParameter().getCustomParam(CustParamKey_ReleaseResult);
		// All three parameters must be non-blank; any non-blank releaseresult value turns the
		// release on.
		if(StringUtils.isBlank(releaseResult) || StringUtils.isBlank(targetEntityNumber) || StringUtils.isBlank(parentPageId)){
			return;
		}
		//先从调用页面的PageCache上取得转换结果
		IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
		if(parentView == null)
		{
			return;
		}
		IPageCache pageCache = parentView.getService(IPageCache.class);
		String convertResultJson = pageCache.get("ConvertOperationResult");
		if(StringUtils.isNotBlank(convertResultJson)){
			// Works on a freshly deserialized copy. The anonymous provider lets release load
			// reference data through BusinessDataReader for the target main type.
			ConvertOperationResult convertResult = SerializationUtils.fromJsonString(convertResultJson, ConvertOperationResult.class);
			MainEntityType mainType = EntityMetadataCache.getDataEntityType(targetEntityNumber);
			convertResult.release(new IRefrencedataProvider() {
				@Override
				public void fillReferenceData(Object[] dataEntitys, IDataEntityType type) {
					BusinessDataReader.loadRefence(dataEntitys, type);
				}
			}, mainType);
		}
		// The key is removed even when the cached value was blank, so the caller's page never
		// keeps the result after this page closes.
		pageCache.remove("ConvertOperationResult");
	}
	
	/**
	 * Each missing piece (page id, parent view, cached JSON) yields a new empty result rather than
	 * null, so fillReportEntry always receives an object.
	 */
	private ConvertOperationResult getConvertResult(){
		String pageId = (String)this.getView().getFormShowParameter().getCustomParam(CustParamKey_ConvertResultPageId);
		if(StringUtils.isBlank(pageId)){
			return new ConvertOperationResult();
		}
		//先从调用页面的PageCache上取得转换结果
		IFormView parentView = this.getView().getViewNoPlugin(pageId);
		if(parentView == null){
			return new ConvertOperationResult();
		}
		IPageCache pageCache = parentView.getService(IPageCache.class);
		String convertResultJson = pageCache.get("ConvertOperationResult");
		if(StringUtils.isBlank(convertResultJson)){
			return new ConvertOperationResult();
		}
		return SerializationUtils.fromJsonString(convertResultJson, ConvertOperationResult.class);
	}
}
