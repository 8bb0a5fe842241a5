/*
 * Handles browser requests for forms: it reads request parameters, passes them to back-end form,
 * metadata, query and permission services through DispatchServiceHelper, and writes the reply
 * back, mostly as JSON through ActionUtil. Many handlers first settle on an application id, taken
 * from a parameter, from FormService.getAppId or a default of "bos", because
 * invokeBOSServiceByAppId routes by that id. The export path is the largest. A static bounded
 * queue limits how many exports run at once, a permission check gates each one, and then either an
 * Excel workbook is streamed from paged query results or the attachments are zipped in one batch
 * download. When a paged export loop finishes, QueryService is asked to release that export's
 * cached data.
 */
package kd.bos.web.actions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.fileservice.BatchDownloadRequest;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.ksql.TransUtil;
import kd.bos.ksql.exception.SqlTranslateException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.mvc.SessionManager;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.web.actions.export.ExportSheetStyle;
import kd.bos.web.actions.export.ExportWriter;
import kd.bos.web.actions.export.ExportWriterFormat;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class FormAction {

	private static final String PAGE_ID = "pageId";

	private static final String FORM_SERVICE = "FormService";

	private static final String FORM_ID = "formId";

	private static final String BOS_WEBACTIONS = "bos-webactions";

	private static final String PARAMS = "params";

	private static final String UTF_8 = "UTF-8";

	private static final String QUERY_SERVICE = "QueryService";

	private static final String RELEASE_EXPORT_DATA = "releaseExportData";

	private static final String HAS_NEXT_PAGE = "hasNextPage";
	
	private static final String APP_ID = "appId";
	
	private static final String BR_STR = "<br><br>";

	private static Log log = LogFactory.getLog(FormAction.class);

    //下载模板的阻塞队列长度
	private static BlockingQueue<String> ExportAccessQueue = new ArrayBlockingQueue<String>(getMaxDownloadTemplateCountProperty());

	public void getConfigByPageId(HttpServletRequest request, HttpServletResponse response) throws IOException {

		String pageId = request.getParameter(PAGE_ID);
		String config = (String) DispatchServiceHelper.invokeBOSService(FORM_SERVICE, "getConfigByPageId", pageId);
		// The token header is set before the body is written, because a servlet ignores headers
		// added after its response is committed.
		putConfigCSRFToken(response);
		ActionUtil.writeResponseJson(response, config);
	}

	public void getConfigByParameter(HttpServletRequest request, HttpServletResponse response) throws IOException {

		String cacheId = request.getParameter("parameter");
		String config = (String) DispatchServiceHelper.invokeBOSService(FORM_SERVICE, "getConfigByParameter", cacheId);

		// A blank result means the parameter matched no stored config, so an error page config is
		// built instead of sending an empty body.
		if (StringUtils.isBlank(config)) {
			Map<String, Object> items = new HashMap<String, Object>();
			String client = RequestContext.get().getClient();
			if ("mobile".equals(client)) {
				items.put(FORM_ID, "error_404_mob");
				items.put("caption", ResManager.loadKDString("找不到页面", "FormAction_7", BOS_WEBACTIONS));
			} else {
				items.put(FORM_ID, "error_404");
			}
			// The error page config is always fetched from the "bos" app, whatever app the
			// original request belonged to.
			config = (String) DispatchServiceHelper.invokeBOSServiceByAppId("bos", FORM_SERVICE, "getConfig", items);
		}
		putConfigCSRFToken(response);
		ActionUtil.writeResponseJson(response, config);
	}

	public void getConfig(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String params = request.getParameter(PARAMS);
		// The params value is expected to be a JSON object holding at least formId; the whole map
		// is later forwarded unchanged to getConfig.
		Map<String, Object> items = SerializationUtils.fromJsonString(params, Map.class);
		String formId = (String) items.get(FORM_ID);
		String type=(String) items.get("type");
		// List pages are routed by the app that owns their bill form, so billFormId replaces
		// formId for the app lookup only; the items map keeps its own formId.
		if("list".equals(type)) {
			formId = (String) items.get("billFormId");
		}
		String appId = "bos";
		// appId keeps its "bos" default unless getAppId succeeds.
		try {
			appId = (String) DispatchServiceHelper.invokeBOSService(FORM_SERVICE, "getAppId", formId);
		} catch (KDException e) {
			String client = RequestContext.get().getClient();
			if ("mobile".equals(client)) {
				items.put(FORM_ID, "error_404_mob");
				items.put("caption", "找不到页面");
			} else {
				items.put(FORM_ID, "error_404");
			}
		}
		putConfigCSRFToken(response);
		String config = (String) DispatchServiceHelper.invokeBOSServiceByAppId(appId, FORM_SERVICE, "getConfig", items);
		ActionUtil.writeResponseJson(response, config);
	}

	private static void putConfigCSRFToken(HttpServletResponse response) {
		// The CSRF token is looked up by the current global session id and sent as the
		// kd-csrf-token header.
		RequestContext context = RequestContext.get();
		String globalSessionId = context.getGlobalSessionId();
		String kdCsrfToken = SessionManager.getCSRFTokenValue(globalSessionId);

		// A missing or empty token adds no header at all, not an empty one.
		if (kd.bos.util.StringUtils.isNotEmpty(kdCsrfToken))
			response.addHeader("kd-csrf-token", kdCsrfToken);
	}

	public void releaseRootPage(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String rootPageId = request.getParameter("rootpage");
		String byPage = request.getParameter("bypageid");
		boolean byPageFlag = false;
		// Any spelling of "true" in any case, such as "TRUE", selects release by page id; an
		// absent or other value means false.
		if ("true".equalsIgnoreCase(byPage)) {
			byPageFlag = true;
		}
		DispatchServiceHelper.invokeBOSService(FORM_SERVICE, "releaseRootPage", rootPageId, byPageFlag);
		ActionUtil.writeResponseJson(response, "sucess");
	}

	public void getMetadata(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String id = request.getParameter("fid");
		// The form's owning app is resolved first so that the metadata is loaded from the app that
		// holds it.
		String appId = (String) DispatchServiceHelper.invokeBOSService(FORM_SERVICE, "getAppId", id);
		String metadata = (String) DispatchServiceHelper.invokeBOSServiceByAppId(appId, "MetadataService",
				"loadClientFormMeta", id);
		ActionUtil.writeResponseJson(response, metadata);
	}

	public void pushAICommand(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String command = request.getParameter("command");
		String userId = request.getParameter("userId");
		String aitoken = request.getParameter("aitoken");
		// A blank command skips the service call and returns the text "command=null".
		if (StringUtils.isNotBlank(command)) {
			DispatchServiceHelper.invokeBOSService(FORM_SERVICE, "pushAICommand", aitoken,userId, command);
			ActionUtil.writeResponseJson(response, "sucess");
		} else {
			ActionUtil.writeResponseJson(response, "command=null");
		}

	}

	public void export(HttpServletRequest request, HttpServletResponse response) throws IOException {

		//入队成功才可以继续处理
		if (!ExportAccessQueue.offer("")){
			return;
		}

		// Every path after a successful offer, early returns included, goes through the finally
		// block, whose poll frees one queue slot.
		try {
			String type = request.getParameter("type");
			String exportId = request.getParameter("exportid");
			String templateId = request.getParameter("templateid");
			boolean fillParent = Boolean.parseBoolean(request.getParameter("fillparent"));
			String routeAppId = request.getParameter("routeappid");
			String formId = request.getParameter("formid");
			String fileName = request.getParameter("filename");
			String plugin = request.getParameter("plugin");
			String extenddata = request.getParameter("extenddata");
			if (StringUtils.isBlank(formId) || StringUtils.isBlank(fileName)) {
				return;
			}
			// Removes both "../" and "..\" sequences from the download name; for example
			// "x/../r.xlsx" becomes "x/r.xlsx".
			fileName = fileName.replace("../", "");
			fileName = fileName.replace("..\\", "");
			//权限检查
			boolean hasPermission = false;
			// The route app is tried first. Only if it fails are the apps that perm_bizobjapp
			// links to this form number loaded, and each is checked until one grants permission.
			if (hasPermission(routeAppId,formId)) {
				hasPermission = true;
			}else {
				QFilter[] filters= new QFilter[1];
				filters[0] = new QFilter("bizobj.number","=",formId);
				DynamicObject[] apps = BusinessDataServiceHelper.load("perm_bizobjapp", "bizapp", filters);
				// Only the first loaded app is checked for a null bizapp.number before looping
				// over all of them.
				if (apps!=null && apps.length > 0 && apps[0].get("bizapp.number") != null) {
					for (DynamicObject app : apps) {
						if (hasPermission(app.getString("bizapp.number"), formId)) {
							hasPermission = true;
							break;
						}
					}
				}
			}
			// Without permission the refusal text is written as JSON, and no octet-stream headers
			// have been set yet.
			if (!hasPermission) {
				String errorMessage = ResManager.loadKDString("无访问权限!", "AttachmentAction_11", BOS_WEBACTIONS);
				ActionUtil.writeResponseJson(response, errorMessage);
				return;
			}
			response.setCharacterEncoding(UTF_8);
			response.setContentType("application/octet-stream");
			try {
				if (!"attachment".equals(type)) {
					// SXSSF keeps a window of 5000 rows in memory and flushes older rows to
					// temporary files, so large exports do not hold every row in heap.
					try (SXSSFWorkbook wb = new SXSSFWorkbook(5000)) {
						// Compressing the temporary files trades CPU time for less disk space
						// during big exports.
						wb.setCompressTempFiles(true);
						// Meta data
						SXSSFSheet sheet = wb.createSheet("sheet1");
						SXSSFSheet tempSheet = null;
						ExportSheetStyle styles = new ExportSheetStyle(wb);
						// 使用导出模板进行恶导出
						if (StringUtils.isNotBlank(templateId)) {
							// With fillParent, the template header is drawn on a scratch sheet2,
							// and prepareExportData builds sheet1's single header row from it.
							if (fillParent) {
								tempSheet = wb.createSheet("sheet2");
							}
							prepareExportData(wb, sheet, styles, routeAppId, formId, exportId, templateId, plugin,
									extenddata, fileName, tempSheet);
						} else if (StringUtils.isNotBlank(exportId)) {
							prepareListData(response, wb, sheet, styles, routeAppId, formId, exportId);
						}
						// The scratch sheet is dropped before writing so that the downloaded file
						// holds only sheet1.
						if (tempSheet != null)
							wb.removeSheetAt(wb.getSheetIndex(tempSheet));
						// filename* uses the RFC 5987 form, charset followed by two quotes and the
						// percent-encoded name, so non-ASCII names survive the header.
						response.addHeader("Content-Disposition",
								"attachment;filename*=" + UTF_8 + "''" + URLEncoder.encode(fileName, UTF_8));
						wb.write(response.getOutputStream());
						// dispose deletes SXSSF's temporary files after the workbook has been
						// streamed to the client.
						wb.dispose();
					} catch (Exception e) {
						log.error(e.getMessage(), e);
						throw e;
					}
				} else {
					// The "attachment" type skips the workbook and streams a zip of the exported
					// bills' attachments instead.
					downloadAttachment(response, routeAppId, formId, exportId, fileName);
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw e;
			}
		} finally {
			//执行完从队列里出队列
			ExportAccessQueue.poll();
		}

	}

	/**
	 * 配置下载模板的阻塞队列长度，不配置默认为20
	 * @return
	 */
	private static int getMaxDownloadTemplateCountProperty() {
		try {
			// The capacity is read once, when the class initialises the static queue. A
			// non-numeric value falls back to 20, and a value below 1 makes ArrayBlockingQueue's
			// constructor throw IllegalArgumentException.
			return Integer.parseInt(System.getProperty("max.download.template.count", "20"));
		} catch (NumberFormatException e) {
			log.warn(e);
			return 20;
		}
	}

	private void downloadAttachment(HttpServletResponse response, String routeAppId, String formId, String exportId,
			String fileName) throws IOException {
		// Batch download attachments
		FileService service = FileServiceFactory.getAttachmentFileService();
		// The request carries its own name, attachments.zip, while the client sees the filename
		// from the Content-Disposition header.
		BatchDownloadRequest attachReq = new BatchDownloadRequest("attachments.zip");
		int pageIndex = 0;
		// Bills are fetched 200 at a time. Each element of "attachs" is one bill's attachment list
		// and becomes one folder.
		int pageSize = 200;
		JSONArray attachArr = null;
		JSONObject retObj = null;
		List<BatchDownloadRequest.Dir> dirs = new ArrayList<>();
		do {
			String retJson = (String) DispatchServiceHelper.invokeBOSServiceByAppId(routeAppId, QUERY_SERVICE,
					"getExportAttachment", exportId, formId, pageIndex, pageSize);
			retObj = JSON.parseObject(retJson);
			attachArr = retObj.getJSONArray("attachs");
			// An empty attachment list adds no folder, so bills without files are left out of the
			// zip.
			for (int i = 0; i < attachArr.size(); i++) {
				JSONArray attachs = attachArr.getJSONArray(i);
				if (!attachs.isEmpty()) {
					BatchDownloadRequest.Dir dir = new BatchDownloadRequest.Dir(
							"pk-" + attachs.getJSONObject(0).getString("pkId"));
					BatchDownloadRequest.File files[] = new BatchDownloadRequest.File[attachs.size()];
					for (int j = 0; j < files.length; j++) {
						JSONObject att = attachs.getJSONObject(j);
						files[j] = new BatchDownloadRequest.File(att.getString("name"), att.getString("url"));
					}
					dir.setFiles(files);
					dirs.add(dir);
				}
			}
			pageIndex++;
		} while (retObj.getIntValue("billCount") == pageSize);
		if (!dirs.isEmpty()) {
			attachReq.setDirs(dirs.toArray(new BatchDownloadRequest.Dir[0]));
			response.addHeader("Content-Disposition",
					"attachment;filename*=" + UTF_8 + "''" + URLEncoder.encode(fileName, UTF_8));
			service.batchDownload(attachReq, response.getOutputStream(), "application");
		} else {
			// With nothing to zip, reset clears the status and headers set in export, including
			// the octet-stream content type.
			response.reset();
		}
		// release attach cache
		DispatchServiceHelper.invokeBOSServiceByAppId(routeAppId, QUERY_SERVICE, RELEASE_EXPORT_DATA, exportId, formId);
	}

	private void prepareListData(HttpServletResponse response, SXSSFWorkbook wb, SXSSFSheet sheet,
			ExportSheetStyle styles, String routeAppId, String formId, String exportId) {
		int rowCount = 0;
		int pageIndex = 0;
		// List exports page in blocks of 2000 rows, and the first row of the sheet is the caption
		// row.
		int pageSize = 2000;
		JSONObject dataAll = null;
		JSONArray dataArr = null;
		JSONArray titles = null;
		boolean hasNextPage = false;
		// The boolean titles == null asks for captions on the first call only. Row 0 then holds
		// the captions and data rows start at 1.
		do {
			String dataJson = (String) DispatchServiceHelper.invokeBOSServiceByAppId(routeAppId, QUERY_SERVICE,
					"getExportDataByList", exportId, formId, titles == null, pageIndex, pageSize);
			dataAll = JSON.parseObject(dataJson);
			if (titles == null) {
				titles = JSON.parseArray(dataAll.getString("ListFieldCaptions"));
				ExportWriter.writeLine(wb, sheet, styles, titles, rowCount++);
			}
			// If a page omits hasNextPage, the flag keeps the value from the page before it.
			if (dataAll.containsKey(HAS_NEXT_PAGE)) {
				hasNextPage = dataAll.getBooleanValue(HAS_NEXT_PAGE);
			}
			dataArr = dataAll.getJSONArray("Data");
			// Each data row is written against the same caption array, so row values must follow
			// the caption order.
			for (int i = 0; i < dataArr.size(); i++) {
				ExportWriter.writeLine(wb, sheet, styles, titles, dataArr.getJSONArray(i), rowCount++);
			}
			pageIndex++;
		} while (dataArr.size() == pageSize || hasNextPage);
		// release business data cache
		DispatchServiceHelper.invokeBOSServiceByAppId(routeAppId, QUERY_SERVICE, RELEASE_EXPORT_DATA, exportId, formId);
	}

	private void prepareExportData(SXSSFWorkbook wb, SXSSFSheet sheet, ExportSheetStyle styles, String routeAppId,
			String formId, String exportId, String templateId, String plugin, String extenddata, String fileName,
			SXSSFSheet tempSheet){

		// A missing plugin is sent as an empty string. templateId must be numeric, or
		// Long.parseLong throws NumberFormatException.
		String exportJSon = (String) DispatchServiceHelper.invokeBOSServiceByAppId(routeAppId, "MetadataService",
				"getExportWriter", formId, Long.parseLong(templateId), plugin == null ? "" : plugin, extenddata);
		List<ExportWriterFormat> format = JSON.parseArray(exportJSon, ExportWriterFormat.class);
		// The template header goes to the scratch sheet when one exists, otherwise straight onto
		// sheet1.
		ExportWriter.writeHeader(wb, tempSheet != null ? tempSheet:sheet, styles, format);
		if (StringUtils.isNotBlank(exportId)) {
			if (tempSheet != null) {

				// Only the third row of the scratch header, index 2, is copied into sheet1's row
				// 0. Each cell keeps its column index, cell type and style.
				SXSSFRow row = sheet.createRow(0);
				int i = 0;
				String cellVal = null;// 对单元格中的值进行判断后附加语种后缀
				StringBuilder displayCellVal = null;// 展示在页面的字段编码
				List<String> langs = getLangEndFix();
				for (Cell cell : tempSheet.getRow(2)) {//只处理第三行的
					cellVal = cell.getStringCellValue();
					// The visible caption is the text before the first " # ". For "Customer #
					// customer.name" the caption is "Customer" plus the localized suffix loaded
					// under FormAction_0.
					String cellVal0 = cellVal.split(" # ")[0];
					if (cellVal0 != null) {
						displayCellVal = new StringBuilder(cellVal0);
					} else {
						displayCellVal = new StringBuilder();
					}
					if (cellVal != null) {
						// 取最后的数据
						if (cellVal.endsWith(".name")) {// 名称类型
							displayCellVal.append(ResManager.loadKDString(".名称", "FormAction_0", BOS_WEBACTIONS));
						} else if (cellVal.endsWith(".number")) {// 编码类型则
							displayCellVal.append(ResManager.loadKDString(".编码", "FormAction_1", BOS_WEBACTIONS));
						} else {
							// For other fields, a value that ends in "." followed by a Lang
							// constant name keeps that language suffix on the caption, so fields
							// for different languages stay distinct.
							for (String lang : langs) {
								if (cellVal.endsWith(lang)) {
									displayCellVal.append(lang);
									break;
								}
							}

						}
						Cell tempCell = row.createCell(cell.getColumnIndex(), cell.getCellTypeEnum());
						tempCell.setCellStyle(cell.getCellStyle());
						tempCell.setCellValue(displayCellVal.toString());
					}
					i++;
				}
			}
			int pageIndex = 0;
			// The page size comes from the system property Export_Page_Size and defaults to 300; a
			// non-numeric value makes parseInt throw.
			int pageSize = Integer.parseInt(System.getProperty("Export_Page_Size", "300"));
			// With a scratch sheet the data starts right under the one rebuilt header row;
			// otherwise it starts at index 3, below the first three rows.
			int rowIndex = tempSheet != null ? 1:3;
			JSONArray billArr = null;
			JSONArray pkArr = null;
			JSONObject dataAll = null;
			boolean hasNextPage = false;
			do {
				// The requested field list is the template's first format's listFields joined with
				// commas, so the query returns only the columns the template uses.
				String dataJson = (String) DispatchServiceHelper.invokeBOSServiceByAppId(routeAppId, QUERY_SERVICE,
						"getExportData", exportId, formId, String.join(",", format.get(0).listFields(new ArrayList<>())),
						pageIndex, pageSize);
				dataAll = JSON.parseObject(dataJson);
				billArr = dataAll.getJSONArray("data");
				pkArr = dataAll.getJSONArray("attachPkIds");
				if (dataAll.containsKey(HAS_NEXT_PAGE)) {
					hasNextPage = dataAll.getBooleanValue(HAS_NEXT_PAGE);
				}
				// 感知导出数据
				try (TraceSpan span = Tracer.create("formaction", "export");) {
					for (int i = 0; i < billArr.size(); i++) {
						// A bill is flagged as having attachments when attachPkIds has a non-null
						// entry at the same index i.
						int offset = ExportWriter.writeData(wb, sheet, styles, billArr.getJSONObject(i), rowIndex,
								format.get(0), pkArr != null && pkArr.size() > i && pkArr.get(i) != null, fileName,
								tempSheet != null);
						// writeData returns how many rows the bill took, for example 3 when it
						// spans entry rows. Any result of 0 or 1 still moves down exactly one row.
						if (offset > 1) {
							rowIndex += offset;
						} else {
							rowIndex++;
						}
					}
				}
				pageIndex++;
			} while (billArr.size() == pageSize || hasNextPage);
			// release business data cache
			DispatchServiceHelper.invokeBOSServiceByAppId(routeAppId, QUERY_SERVICE, RELEASE_EXPORT_DATA, exportId,
					formId);
		}
	}

	private List<String> getLangEndFix() {
		// Each Lang constant becomes a suffix of a dot plus its name, used to recognise
		// per-language field values.
		List<String> langs = new ArrayList<>(10);
		for (Lang lang : Lang.values()) {
			langs.add("." + lang.name());
		}
		return langs;
	}

	public void timerElapsed(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding(UTF_8);

		String appId = request.getParameter(APP_ID);
        // A missing appId is sent as an empty string here, whereas batchInvokeAction defaults it
        // to "bos".
        appId = (appId == null ? "" : appId);

		String pageId = request.getParameter(PAGE_ID);
		String params = request.getParameter(PARAMS);
		String result = "[]";
		try {
			// Any failure is only logged, and the client receives the empty JSON array "[]".
			result = (String) DispatchServiceHelper.invokeBOSServiceByAppId(appId, FORM_SERVICE, "batchInvokeAction",
					pageId, params);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		ActionUtil.writeResponseJson(response, result);
	}

	public void batchInvokeAction(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding(UTF_8);

		String originUrl = request.getHeader("Origin");
		String refererUrl = request.getHeader("Referer");
		// The server origin is rebuilt from the request scheme and Host header for comparing with
		// the browser's Origin and Referer headers.
		String serverUrl = request.getScheme() + "://" + request.getHeader("Host");
		// 过滤跨域请求: Origin、Referer须是本服务器
		if (StringUtils.isNotBlank(originUrl) && !originUrl.equals(serverUrl)
				|| StringUtils.isNotBlank(refererUrl) && !refererUrl.startsWith(serverUrl + "/")) {
			ActionUtil.writeResponseJson(response,
					String.format("Resources not found. Origin:%s, Referer:%s", originUrl, refererUrl));
			return;
		}
		String appId = request.getParameter(APP_ID);
		// A blank appId routes the call to the "bos" app.
		if (StringUtils.isBlank(appId)) appId = "bos";

		String pageId = request.getParameter(PAGE_ID);
		String dataParams = request.getParameter(PARAMS);
		Map<String, Object> actionParams = new HashMap<>();
		// The "web" flag tells the form service that the batch came from this web endpoint.
		actionParams.put("web", true);
		String result = "[]";
		try {
			// Failures are swallowed only when params starts with a timerElapsed call whose key is
			// empty; the response is then "[]". Any other failure is thrown again.
			result = (String) DispatchServiceHelper.invokeBOSServiceByAppId(appId, FORM_SERVICE, "batchInvokeAction",
					pageId, dataParams, actionParams);
		} catch (Exception e) {
			// timerElapsed 请求出错时跳过, 其余错误继续抛出
			if (dataParams == null || !dataParams.startsWith("[{\"key\":\"\",\"methodName\":\"timerElapsed\"")) {
				throw e;
			}
		}
		ActionUtil.writeResponseJson(response, result);
	}
	
	/**
	 * 获取PageId对应的清单缓存的字段字段信息
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void getQingColumns(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String pageId = request.getParameter(PAGE_ID);
		String key = request.getParameter("key");
		String appId = request.getParameter(APP_ID);
		// Only a null appId becomes "bos"; an empty string is passed on as it is.
		appId = (appId == null ? "bos" : appId);
		String result = (String) DispatchServiceHelper.invokeBOSServiceByAppId(appId, FORM_SERVICE, "getQingColumns", pageId, key);
		ActionUtil.writeResponseJson(response, result);
	}
	
	/**
	 * 获取PageId对应的清单缓存的数据
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void getQingData(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String pageId = request.getParameter(PAGE_ID);
		String key = request.getParameter("key");
		String appId = request.getParameter(APP_ID);
		appId = (appId == null ? "bos" : appId);
		// startRow and limit are required: a missing or non-numeric value makes Integer.parseInt
		// throw NumberFormatException before the service is called.
		Integer startRowIndex = Integer.parseInt(request.getParameter("startRow"));
		Integer limit = Integer.parseInt(request.getParameter("limit"));
		String result = (String) DispatchServiceHelper.invokeBOSServiceByAppId(appId, FORM_SERVICE, "getQingData", pageId, key, startRowIndex, limit);
		ActionUtil.writeResponseJson(response, result);
	}

	public void hello(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String formId = request.getParameter(FORM_ID);
		String data = request.getParameter("data");
	}
	
	public void ksqlTranslate(HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		// The writer owns the response stream, so try-with-resources flushes and closes it even
		// when translation fails.
		try(OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(response.getOutputStream()), "utf-8");) {
			response.setContentType("text/json;charset=utf-8");
			try {
			String ksql = request.getParameter("ksql");
			// orc, pos and mys are target codes passed to TransUtil.translate, and -1 skips that
			// database. A missing or non-numeric value throws NumberFormatException, which this
			// catch does not handle.
			int orc = Integer.parseInt(request.getParameter("orc"));
			int pos = Integer.parseInt(request.getParameter("pos"));
			int mys = Integer.parseInt(request.getParameter("mys"));
			if(orc != -1) {
				String korc = TransUtil.translate(ksql, orc);
				writer.write("To Oracle:<br>&nbsp&nbsp" + escapeHtml(korc) + BR_STR);
			}
			if(pos != -1) {
				String kpos = TransUtil.translate(ksql, pos);
				writer.write("To PostgresSQL:<br>&nbsp&nbsp" + escapeHtml(kpos) + BR_STR);
			}
			if(mys != -1) {
				String kmys = TransUtil.translate(ksql, mys);
				writer.write("To MySQL:<br>&nbsp&nbsp" + escapeHtml(kmys) + BR_STR);
			}
			} catch (SqlTranslateException e) {
				// Output for a database that translated before the failing one has already been
				// written, so the error line follows it.
				writer.write("Sorry,Translate Error!");
			}
			writer.flush();
		}
		
	}

	/**
	 * Escapes the five HTML-special characters so translated SQL is shown as text; for example
	 * "a<b" becomes "a&lt;b". null is returned as null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public void getThemeCSS(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String themeNum=null;
		String css=null;
		try {
			themeNum = request.getParameter("themeNum");
			// A missing or empty themeNum returns a localized error message as the JSON body
			// instead of CSS.
			if (StringUtils.isEmpty(themeNum)) {
				String errorCode = "";
				String errorMessage = ResManager.loadKDString("参数解析异常： 不存在参数 themeNum", "FormAction_4", BOS_WEBACTIONS);
				ActionUtil.writeResponseJson(response, errorMessage);
				return;
			}
			css = (String) DispatchServiceHelper.invokeBOSService(FORM_SERVICE, "getThemeCSS", themeNum);
			ActionUtil.writeResponseJson(response, css);
		}catch(Exception e){
			String errorCode = "";
			String errorMessage = ResManager.loadKDString("获取界面主题样式内容异常。", "FormAction_5", BOS_WEBACTIONS);
			ActionUtil.writeResponseJson(response, errorMessage);
		}
	}
	
	public void getCustomCtlVersion(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String schemaId = request.getParameter("schemaId");
		// A blank schemaId skips the service call and returns a localized validation message.
		if (StringUtils.isNotBlank(schemaId)) {
			String version = (String) DispatchServiceHelper.invokeBOSService(FORM_SERVICE, "getCustomCtlVersion", schemaId);
			ActionUtil.writeResponseJson(response, version);
		} else {
			ActionUtil.writeResponseJson(response, ResManager.loadKDString("schemaId: 方案id不能为空.", "FormAction_6", BOS_WEBACTIONS));
		}
	}

	/**
	 * 检查是否有导出模板的权限
	 * @param appId
	 * @param formId
	 */
	protected Boolean hasPermission(String appId,String formId){
		//SystemProperties 配置参数 check.export.permission
		if (!Boolean.parseBoolean(System.getProperty("check.export.permission","false"))) return true;

		// The check only runs when the system property check.export.permission is "true"; by
		// default every export passes.
		Long curUserId = RequestContext.get().getCurrUserId();
		log.info("curUserId : "+ curUserId +" ; appId : "+ appId + " ; formId : " + formId);
		//适配后台挂起的接口
		if(curUserId == -1) return true;

		// A non-blank app id checks one specific permission item on the form in that app; a blank
		// app id falls back to the user's view permission on the form.
		Boolean hasPermission = Boolean.FALSE;
		if(StringUtils.isNotBlank(appId)){
			//判断界面打开权限
			if (PermissionServiceHelper.hasSpecificPerm(curUserId, appId, formId, "47150e89000000ac")) {
				hasPermission = Boolean.TRUE;
			}
		}else {
			//单据列表打开权限
			if (PermissionServiceHelper.hasViewPermission(curUserId, formId)) {
				hasPermission = Boolean.TRUE;
			}
		}
		log.info("hasPermission : "+ hasPermission +" ; curUserId : "+ curUserId);
		return hasPermission;
	}

}
