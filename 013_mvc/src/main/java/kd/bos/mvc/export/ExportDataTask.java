/*
 * Runs a bill export in the background for a list page that is still open. execute resolves the
 * parent list view by page id and has prepareExportData fill the export data, which it caches in
 * the app cache under a fresh id. keepFile then feeds that id and the other parameters to the
 * export action in-process and uploads the workbook the action writes. Afterwards the task creates
 * the export log and reports total, complete, log id and download address as custom data, with
 * progress 100. Subclasses change what is cached and which parameters reach the action by
 * overriding prepareExportData and addUrlParams.
 */
package kd.bos.mvc.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.data.ExportLogHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.web.actions.FormAction;

/**
 * 按模板引出单据的后台任务：引出进度界面的父列表上选中的单据（未选时为列表条件下的全部单据），其主键按引出标识存入应用缓存；
 * 引出动作（form/export.do）按模板把这些单据写成Excel（QueryService.getExportData分页读取），只写一次，存为附件。
 * 任务报告总数、完成数、引出日志与该文件的下载地址（进度界面与引出日志都下载它）
 */
public class ExportDataTask extends AbstractTask {

	/**
	 * These are the parameter keys the caller puts in the task parameters; the context key carries
	 * the caller's request context into the task.
	 */
	public static final String CUSTPARAM_CONTEXT = "requestcontext";

	public static final String CUSTPARAM_PARENTPAGEID = "parentpageid";

	public static final String CUSTPARAM_ENTITYNUMBER = "entitynumber";

	public static final String CUSTPARAM_ENTITYNAME = "entityname";

	public static final String CUSTPARAM_TEMPLATEID = "templateId";

	public static final String CUSTPARAM_FILLPARENT = "fillparent";

	private static final String BOS_FORM_MVC = "bos-form-mvc";

	@Override
	public void execute(RequestContext rc, Map<String, Object> params) throws KDException {
		// When the caller passed a request context, it is made current before the session lookup
		// below; otherwise the task's own context stays.
		RequestContext reqctx = (RequestContext) params.get(CUSTPARAM_CONTEXT);
		if (reqctx != null) {
			RequestContext.set(reqctx);
		}
		Map<String, Object> result = new HashMap<>();
		IFormView parentView = SessionManager.getCurrent().getViewNoPlugin((String) params.get(CUSTPARAM_PARENTPAGEID));
		// A closed or non-list parent leaves nothing to export. The failure is reported as custom
		// data and no progress is fed back.
		if (!(parentView instanceof AbstractListView)) {
			result.put("fail", true);
			result.put("failmessage", ResManager.loadKDString("父列表已经关闭，无法获取需要引出的单据", "ExportDataTask_0", BOS_FORM_MVC));
			feedbackCustomdata(result);
			return;
		}
		String entityNumber = (String) params.get(CUSTPARAM_ENTITYNUMBER);
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
		Map<String, Object> exportData = new HashMap<>();
		int total = prepareExportData((AbstractListView) parentView, entityType, exportData);
		// A random UUID without dashes (32 hex characters) keys the cached data and also names the
		// uploaded file's folder.
		String exportId = UUID.randomUUID().toString().replace("-", "");
		// the workbook is written once, here (keepFile), which releases the data (releaseExportData)
		exportData.put("releaseLock", 1);
		// The data is cached under the entity's app id, which is also passed to the action as
		// routeappid together with the export id.
		AppCache.get(entityType.getAppId()).put(exportId, exportData);

		Map<String, Object> urlParams = new HashMap<>();
		urlParams.put("formid", entityNumber);
		urlParams.put("routeappid", entityType.getAppId());
		urlParams.put("exportid", exportId);
		urlParams.put("filename", params.get(CUSTPARAM_ENTITYNAME) + ".xlsx");
		addUrlParams(params, urlParams);
		// The file is written and uploaded before the log is created, so the log receives its
		// final address in a single call.
		String url = keepFile(urlParams);

		// the log is of the page's name, which the export log list (ExportDetails) is filtered by
		Object logId = ExportLogHelper.create(null, (String) params.get(CUSTPARAM_ENTITYNAME), total, "0");
		ExportLogHelper.log(logId, total);
		ExportLogHelper.logAll(logId, url, "");
		// complete equals total because the whole file is already written when this is reported.
		result.put("total", total);
		result.put("complete", total);
		result.put("logid", logId);
		result.put("downloadurl", url);
		feedbackCustomdata(result);
		feedbackProgress(100);
	}

	/**
	 * 存入引出数据（此处为单据主键 PKIDs 与主键名 PKNAME），返回引出的单据数
	 */
	protected int prepareExportData(AbstractListView listView, MainEntityType entityType, Map<String, Object> exportData) {
		String pkName = entityType.getPrimaryKey().getName();
		BillList billList = listView.getControl("billlistap");
		List<Object> pkIds = new ArrayList<>();
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		// Without a selection, every bill matching the list's current filters is exported, read by
		// primary key only.
		if (selectedRows.isEmpty()) {
			QFilter[] filters = billList.getQFilters().toArray(new QFilter[0]);
			for (DynamicObject row : QueryServiceHelper.query(entityType.getName(), pkName, filters, pkName)) {
				pkIds.add(row.get(pkName));
			}
		} else {
			for (ListSelectedRow row : selectedRows) {
				// A primary key that appears on several selected rows is kept once, in order of
				// first appearance, so the total counts bills rather than rows.
				if (!pkIds.contains(row.getPrimaryKeyValue())) {
					pkIds.add(row.getPrimaryKeyValue());
				}
			}
		}
		exportData.put("PKIDs", pkIds);
		exportData.put("PKNAME", pkName);
		return pkIds.size();
	}

	/** 按模板引出：模板与是否引出到父页 */
	protected void addUrlParams(Map<String, Object> params, Map<String, Object> urlParams) {
		urlParams.put("templateid", params.get(CUSTPARAM_TEMPLATEID));
		urlParams.put("fillparent", params.get(CUSTPARAM_FILLPARENT));
	}

	/**
	 * The export's lasting file: the workbook that the export action (form/export.do) writes, written once here through
	 * that action and kept in the attachment store; its address, which the progress page and the log download.
	 */
	private static String keepFile(Map<String, Object> urlParams) {
		// The export action's output is collected in memory and uploaded as a whole afterwards.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ServletOutputStream stream = new ServletOutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener) {
			}
		};
		ClassLoader loader = ExportDataTask.class.getClassLoader();
		// The request proxy answers getParameter from urlParams as strings; for example, exportid
		// gives the cached id. Absent keys and every other method give null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(loader, new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "getParameter".equals(method.getName()) && urlParams.get(args[0]) != null
						? String.valueOf(urlParams.get(args[0])) : null);
		// The response proxy hands out the in-memory stream from getOutputStream and returns null
		// for every other method, so anything else the action sets on the response has no effect.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(loader, new Class<?>[] { HttpServletResponse.class },
				(proxy, method, args) -> "getOutputStream".equals(method.getName()) ? stream : null);
		try {
			new FormAction().export(request, response);
		} catch (IOException e) {
			// The I/O failure is rethrown as the task's exception type, carrying only its message.
			throw new KDException(e.getMessage());
		}
		String name = String.valueOf(urlParams.get("filename"));
		// The file is stored under a folder named by the export id, keeping the page-named file
		// name, and the full attachment address is returned.
		return UrlService.getAttachmentFullUrl(FileServiceFactory.getAttachmentFileService().upload(
				new FileItem(name, "/export/" + urlParams.get("exportid") + "/" + name, new ByteArrayInputStream(out.toByteArray()))));
	}
}
