/*
 * Drives an import-result log form by reading a JSON "data" field whose "info" object holds one
 * entry per imported source file. On load, each entry's srcFile is cut to a bare file name and its
 * errFile is replaced with an attachment download URL; the result is written back into "data" and
 * a duration is written into "usetime". On bind, the importurls and importlogs grids are filled
 * with per-file counts and log text. Button and hyperlink handlers rebuild download URLs from the
 * log record id, push downloads to the client and write an operation-log entry for each attempt.
 */
package kd.bos.form.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.IListView;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.svc.util.PermissionParam;
import kd.bos.url.UrlService;

/**
 * 引入日志
 */
public class ImportLogPlugin extends AbstractBillPlugIn implements HyperLinkClickListener {

	private static Log log = LogFactory.getLog(ImportLogPlugin.class);

	/**
	 * Resource project name passed to every ResManager.loadKDString call in this class.
	 */
	private static final String BOS_FORM_BUSINESS = "bos-form-business";
	private static final String IMPORTURLS = "importurls";
	private static final String IMPORTLOGS = "importlogs";
	/**
	 * 限制日志长度
	 */
	private static final int MAX_LENGTH_PER_LOG = 5000;

	/**
	 * @see kd.bos.bill.AbstractBillPlugIn#initialize()
	 */
	@Override
	public void initialize() {
		// Registers the export button so click() receives it, and the importurls grid so a click
		// on its filename hyperlink reaches hyperLinkClick().
		this.addClickListeners("btnexporterror");
		EntryGrid entryGrid = this.getView().getControl("importurls");
		entryGrid.addHyperClickListener(this);
	}

	/**
	 * Fills the grids from the stored JSON. The suspend button is hidden only when importstatus is
	 * exactly "1"; any other value, including null, leaves it visible.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void afterBindData(EventObject e) {
		// refresh log
		String jsonData = (String) this.getModel().getValue("data");
		this.refreshByData(jsonData);
		// didn't show suspend button if done.
		String importstatus = (String) this.getModel().getValue("importstatus");
		if ("1".equals(importstatus))
			this.getView().setVisible(false, new String[] { "btnsuspend" });
	}

	@SuppressWarnings("unchecked")
	@Override
	public void afterLoadData(EventObject e) {
		// The paging panel stays visible only when this form was opened from a list view of the
		// same bill; see parentIsCurBillListView.
		if (!parentIsCurBillListView()) {
			this.getView().setVisible(false, new String[] { "pagepanel" });
		}

		String jsonData = (String) this.getModel().getValue("data");
		if (StringUtils.isBlank(jsonData))
			return;
		JSONObject data = null;
		try {
			data = JSON.parseObject(jsonData);
		} catch (Exception ex) {
			// Unparseable JSON stops the load with a business exception rather than showing a
			// partial log.
			throw new KDBizException("引入结果中的错误信息解析失败, 请联系管理员删除该数据。");
		}

		JSONObject info = data.getJSONObject("info");
		JSONObject targetInfo = new JSONObject();
		for (Map.Entry<String, Object> entry : info.entrySet()) {
			// Each entry value is reparsed from its string form, so the edited copy is a separate
			// object from the one held in data.
			JSONObject jsonObject = JSONObject.parseObject(entry.getValue().toString());
			String srcFile = jsonObject.getString("srcFile");
			// srcFile 只保留文件名
			String filename = srcFile.substring(srcFile.lastIndexOf('/') + 1);
			// Keeps only the text after the last slash: "imp/2/a.xlsx" becomes "a.xlsx", and a
			// path with no slash is kept whole because lastIndexOf returns -1.
			jsonObject.put("srcFile", filename);
			String errFile = jsonObject.getString("errFile");
			if(StringUtils.isNotBlank(errFile)){
				String attachId;
				// 针对 errFile 生成attachId
				boolean checkFilePermission = ServiceFactory.getService(IAttachmentService.class).checkFilePermission();
				// With file permission enforced and a ParentEntityId parameter present, the id
				// comes from PermissionParam.genAttacId with an empty fileType. Otherwise it is
				// the Base64 of "<record id>@<log entity name>", for example of
				// "100@bos_importlog".
				if (checkFilePermission) {
					String entityNum = (String) this.getView().getFormShowParameter().getCustomParam("ParentEntityId");
					if (StringUtils.isNotBlank(entityNum)) {
						String appId = EntityMetadataCache.getDataEntityType(entityNum).getAppId();
						String logEntityNum = this.getModel().getDataEntityType().getName();
						Object logPkId = this.getModel().getValue("id");
						String fileType = "";
						attachId = PermissionParam.genAttacId(appId, entityNum, logEntityNum, logPkId, fileType);
					} else {
						log.warn("this.getView().getFormShowParameter().getCustomParam(\"ParentEntityId\") is blank ");
						attachId = this.getModel().getValue("id") + "@" + this.getModel().getDataEntityType().getName();
						attachId = Base64.getEncoder().encodeToString((attachId).getBytes(StandardCharsets.UTF_8));
					}
				} else {
					attachId = this.getModel().getValue("id") + "@" + this.getModel().getDataEntityType().getName();
					attachId = Base64.getEncoder().encodeToString((attachId).getBytes(StandardCharsets.UTF_8));
				}

				// The stored errFile value is discarded; only its non-blankness matters, and the
				// URL is built from the attachId alone.
				errFile = UrlService.getDomainContextUrl()+"/attachment/download.do?attachId="+attachId;

				jsonObject.put("errFile",errFile);
			}
      //key为srcFile的base64
			targetInfo.put(Base64.getEncoder().encodeToString(srcFile.getBytes(StandardCharsets.UTF_8)), jsonObject);
			// targetInfo is keyed by the Base64 of the full, unshortened srcFile, so entries whose
			// paths differ only in directory keep separate keys. These writes run inside the loop,
			// once per entry; an empty info object leaves data and usetime untouched.
			data.put("info", targetInfo);
			this.getModel().setValue("data", data);
			Date createTime = (Date) this.getModel().getValue("createtime");
			Date finishTime = (Date) this.getModel().getValue("modifytime");
			// Duration runs from createtime to modifytime; see getUseTime.
			this.getModel().setValue("usetime", getUseTime(createTime, finishTime));
		}
	}

	/**
	 * Parsing sits outside the try, so malformed JSON propagates to the caller; failures inside
	 * the try only replace the log text.
	 */
	@SuppressWarnings("unchecked")
	private void refreshByData(String jsonData) {
		if (StringUtils.isBlank(jsonData))
			return;

		IDataModel model = this.getModel();
		JSONObject data = JSON.parseObject(jsonData);

		int total = 0, failed = 0, rowsNeed;
		try {
			Collection<Object> loggerColl = data.getJSONObject("info").values();
			// reset row size
			rowsNeed = loggerColl.size() - model.getEntryRowCount(IMPORTURLS);
			if (rowsNeed > 0) {
				model.batchCreateNewEntryRow(IMPORTURLS, rowsNeed);
				model.batchCreateNewEntryRow(IMPORTLOGS, rowsNeed);
			} else if (rowsNeed < 0) {
				int[] rowsDel = new int[-rowsNeed];
				for (int i = 0; i < rowsDel.length; i++)
					rowsDel[i] = i;
				model.deleteEntryRows(IMPORTURLS, rowsDel);
				model.deleteEntryRows(IMPORTLOGS, rowsDel);
			}
			// refresh rows
			int i = 0;
			List<Integer> emptyRows = new ArrayList<Integer>();
			String logStr = null;
			for (Object obj : loggerColl) {
				// Rows are filled by position i in the iteration order of info's values.
				ImportLogger logger = JSONObject.parseObject(((JSONObject) obj).toJSONString(), ImportLogger.class);
				String srcFile = logger.getSrcFile();
				// srcFile 只保留文件名
				String filename = srcFile.substring(srcFile.lastIndexOf('/') + 1);
				model.setValue("filename", filename, i);
				// logs
				model.setValue("succeedcount", logger.getTotal() - logger.getFailed(), i);
				model.setValue("failedcount", logger.getFailed(), i);
				logStr = logger.toString();
				// A blank log string marks the row as empty, so it can be removed from importlogs
				// below.
				if(StringUtils.isNotBlank(logStr)) {
					model.setValue("logtitle", filename, i);
					// Text longer than 5000 characters is cut: a 6200-character log keeps its
					// first 5000 characters plus a localized truncation notice.
					model.setValue("log", (logStr.length() <= MAX_LENGTH_PER_LOG)? logStr :
							logStr.substring(0, MAX_LENGTH_PER_LOG)
									+ ResManager.loadKDString("...当前堆栈错误提示信息超长，已做截断处理，如需查询详细信息，请联系管理员协助查看monitor。", "ImportLogPlugin_5", BOS_FORM_BUSINESS), i);
				} else {
					emptyRows.add(i);
				}

				// progress statistics
				total += logger.getTotal();
				failed += logger.getFailed();
				i++;
			}
			// 判断日志是否为空，为空则隐藏分组
			if (emptyRows.size() < i) {
				int[] emptyArr = new int[emptyRows.size()];
				for(int j = 0; j < emptyArr.length; j++)
					emptyArr[j] = emptyRows.get(j);
				model.deleteEntryRows(IMPORTLOGS, emptyArr);
				this.getView().setVisible(true, new String[] { "logsflex" });
			} else {
				this.getView().setVisible(false, new String[] { "logsflex" });
			}
		} catch (Exception e) {
			String errMsg = data.getString("info");
			// On any failure the raw info text is shown as the log, and total and failed keep
			// whatever sums were reached.
			model.setValue("log", errMsg);
		}

		// other statistics
		model.setValue("total", total);
		model.setValue("failed", failed);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		// Clears the dirty flag before every operation, since this plugin writes data, usetime and
		// grid values itself during load.
		this.getModel().setDataChanged(false);
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// Closing skips the data-change prompt for the same reason.
		e.setCheckDataChange(false);
		super.beforeClosed(e);
	}

	@SuppressWarnings({ "unused", "unchecked" })
	@Override
	public void click(EventObject evt) {
		// Only the export-error button is handled; other clicks are ignored.
		if ("btnexporterror".equals(((Control) evt.getSource()).getKey())) {
			// don't export bad entries if url is empty.
			String jsonData = (String) this.getModel().getValue("data");
			if (StringUtils.isBlank(jsonData))
				return;
			JSONObject data = JSON.parseObject(jsonData);
			// open url
			try {
				JSONObject info = data.getJSONObject("info");
				int errFileCount = 0;
				// 只允许创建者查看和下载
				DynamicObject userObj = (DynamicObject) getModel().getValue("creator");
				// Compares the creator's id as a string with the current request's user id.
				String createId = userObj.getString("id");
				String curUserId = RequestContext.get().getUserId();
				// Only the record's creator may download error files; any other user gets a
				// message and a single failed operation-log entry.
				if (StringUtils.equals(createId, curUserId)) {
					for (Object obj : info.values()) {
						ImportLogger logger = JSONObject.parseObject(((JSONObject) obj).toJSONString(),
								ImportLogger.class);
						IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
						if (StringUtils.isNotBlank(logger.getErrFile())) {
							// One download action and one success log are added for each entry
							// with a non-blank errFile, with "&a=t" appended to each URL. The log
							// text always names the filename in grid row 0.
							proxy.addAction("download", logger.getErrFile() + "&a=t");
							errFileCount++;
							createOperationLog(ResManager.loadKDString("导出错误数据", "ImportLogPlugin_10", BOS_FORM_BUSINESS),
									String.format(ResManager.loadKDString("查看引出结果导出错误数据%s成功", "ImportLogPlugin_11", BOS_FORM_BUSINESS),
											getModel().getValue("filename", 0)));
						}
					}
				}else {
					getView().showMessage("No permission!");
					createOperationLog(ResManager.loadKDString("导出错误数据", "ImportLogPlugin_10", BOS_FORM_BUSINESS),
							String.format(ResManager.loadKDString("查看引出结果导出错误数据%s失败", "ImportLogPlugin_12", BOS_FORM_BUSINESS),
									getModel().getValue("filename", 0)));
					return;
				}
				// Reached only by the creator.
				if (errFileCount == 0) {
					createOperationLog(ResManager.loadKDString("导出错误数据", "ImportLogPlugin_10", BOS_FORM_BUSINESS),
							String.format(ResManager.loadKDString("查看引出结果导出错误数据%s失败", "ImportLogPlugin_12", BOS_FORM_BUSINESS),
									getModel().getValue("filename", 0)));
					this.getView().showMessage(ResManager.loadKDString("不存在可供下载的错误数据文件。", "ImportLogPlugin_0", BOS_FORM_BUSINESS));
				}
			} catch (Exception e) {
				// Any exception, such as a missing creator or info object, ends in a failure log
				// and a message.
				createOperationLog(ResManager.loadKDString("导出错误数据", "ImportLogPlugin_10", BOS_FORM_BUSINESS),
						String.format(ResManager.loadKDString("查看引出结果导出错误数据%s失败", "ImportLogPlugin_12", BOS_FORM_BUSINESS),
								getModel().getValue("filename", 0)));
				this.getView().showMessage(ResManager.loadKDString("从日志中提取下载地址失败，可能日志格式化太旧，请尝试从日志中手动提取到地址栏下载。", "ImportLogPlugin_1", BOS_FORM_BUSINESS));
			}
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		if ("btnsuspend".equals(evt.getItemKey())) {
			// The bill form id comes from the parent view's show parameter; the flag is stored in
			// that bill's app cache under "IMPT_SUSPEND_" plus the bill form id.
			String billFormId = (String)this.getView().getParentView().getFormShowParameter().getCustomParam("MainEntityId");
			String appId = EntityMetadataCache.getDataEntityType(billFormId).getAppId();
			AppCache.get(appId).put("IMPT_SUSPEND_" + billFormId, "IMPT_SUSPEND" + billFormId);
		}
	}

	@SuppressWarnings("unused")
	public String getExceptionStackTrace(Throwable e) {
		try {
			// Both writers are closed by try-with-resources; a failure there returns the fixed
			// error text instead of a trace.
			try (StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw);) {
				e.printStackTrace(pw);
				return sw.toString();
			}
		} catch (Exception ex) {
			return "ExceptionStackTraceToStringError!!!";
		}
	}

	/**
	 * 获取用时
	 */
	private String getUseTime(Date createtime, Date finishTime) {
		String secondDes = ResManager.loadKDString("秒", "ImportLogPlugin_2", BOS_FORM_BUSINESS);
		String minuteDes = ResManager.loadKDString("分钟", "ImportLogPlugin_3", BOS_FORM_BUSINESS);
		String hourDes = ResManager.loadKDString("小时", "ImportLogPlugin_4", BOS_FORM_BUSINESS);
		// Default when both dates exist but differ by less than one second, since the division
		// below then truncates to 0.
		String useTime = "1" + secondDes;
		if (null != createtime && null != finishTime) {
			// Whole seconds between the two dates; if either date is null the result is an empty
			// string.
			long between = (finishTime.getTime() - createtime.getTime()) / 1000;
			if (between != 0) {
				StringBuilder sb = new StringBuilder();
				// For example, 3725 seconds gives hour 1, minute 2, second 5, printed with all
				// three units. When hour is non-zero, minutes and seconds are always printed even
				// if 0.
				long hour = between / 3600;
				long minute = between % 3600 / 60;
				long second = between % 60;
				if (hour != 0) {
					sb.append(hour).append(hourDes);
					sb.append(minute).append(minuteDes);
					sb.append(second).append(secondDes);

				} else if (minute != 0) {
					sb.append(minute).append(minuteDes);
					sb.append(second).append(secondDes);
				} else {
					sb.append(second).append(secondDes);
				}
				useTime = sb.toString();
			}
		} else {
			useTime = "";
		}
		return useTime;
	}

	/**
	 * Returns true only when a parent page id exists, that page is a list view, and its bill form
	 * id equals this view's entity id.
	 */
	private boolean parentIsCurBillListView() {
		IFormView view = this.getView();
		String parentPageId = view.getFormShowParameter().getParentPageId();
		if (StringUtils.isBlank(parentPageId)) {
			return false;
		}
		IFormView parentView = view.getViewNoPlugin(parentPageId);
		String formId = view.getEntityId();
		if (parentView instanceof AbstractListView) {
			String parentBillId = ((IListView) parentView).getBillFormId();
			return StringUtils.equals(formId, parentBillId);
		}
		return false;
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		if ("filename".equals(evt.getFieldName())) {
			String jsonData = (String) this.getModel().getValue("data");
			if (StringUtils.isBlank(jsonData))
				return;
			JSONObject data = JSON.parseObject(jsonData);
			JSONObject info = data.getJSONObject("info");
			Set<String> pathSet = info.keySet();
			// Every attachId is built only from the log record id, so the source-file URL is
			// downloaded once, at the first non-blank key. The key itself
			// only decides whether a blank-path tip is shown.
			for (String path : pathSet) {
				// A blank key only shows a tip, and the loop continues to the next key.
				if (StringUtils.isBlank(path)) {
					this.getView().showTipNotification("path为空。");
				} else {
					// 针对引入源文件生成attachId
					String attachId;
					// Same id rule as in afterLoadData, except the entity name is fixed to
					// bos_importlog and the fileType is "srcFile"; the fallback encodes "<record
					// id>@bos_importlog@srcFile".
					boolean checkFilePermission = ServiceFactory.getService(IAttachmentService.class).checkFilePermission();
					if (checkFilePermission) {
						String entityNum = (String) this.getView().getFormShowParameter().getCustomParam("ParentEntityId");
						if (StringUtils.isNotBlank(entityNum)) {
							String appId = EntityMetadataCache.getDataEntityType(entityNum).getAppId();
							String logEntityNum = "bos_importlog";
							Object logPkId = this.getModel().getValue("id");
							String fileType = "srcFile";
							attachId = PermissionParam.genAttacId(appId, entityNum, logEntityNum, logPkId, fileType);
						} else {
							log.warn("this.getView().getFormShowParameter().getCustomParam(\"ParentEntityId\") is blank ");
							attachId = this.getModel().getValue("id") + "@bos_importlog" + "@srcFile";
							attachId = Base64.getEncoder().encodeToString((attachId).getBytes(StandardCharsets.UTF_8));
						}
					} else {
						attachId = this.getModel().getValue("id") + "@bos_importlog" + "@srcFile";
						attachId = Base64.getEncoder().encodeToString((attachId).getBytes(StandardCharsets.UTF_8));
					}

					String url = UrlService.getDomainContextUrl()+"/attachment/download.do?attachId="+attachId;

					// The download and its success log happen once; break stops the loop after the
					// first non-blank key.
					this.getView().download(url);
					createOperationLog(ResManager.loadKDString("下载引入文件", "ImportLogPlugin_13", BOS_FORM_BUSINESS),
							String.format(ResManager.loadKDString("查看引入结果下载引入文件%s成功", "ImportLogPlugin_14", BOS_FORM_BUSINESS),
									getModel().getValue("filename", 0)));
					break;
				}
			}
		}
	}

	/*
	 * 写入操作日志
	 */
	private void createOperationLog(String opName, String opDesc) {

		// Operation descriptions are capped at 250 characters.
		if (kd.bos.util.StringUtils.isNotEmpty(opDesc) && opDesc.length() > 250) {
			opDesc = opDesc.substring(0, 250);
		}

		AppLogInfo appLogInfo = new AppLogInfo();
		// App and object ids both come from getBizEntityId, so a log opened from a bill is
		// recorded against that bill.
		appLogInfo.setBizAppID(BizAppServiceHelp.getAppIdByFormNum(getBizEntityId()));
		appLogInfo.setBizObjID(getBizEntityId());
		appLogInfo.setOpName(opName);
		appLogInfo.setOpDescription(opDesc);

		ILogService service = ServiceFactory.getService(ILogService.class);
		service.addLog(appLogInfo);
	}

	private String getBizEntityId() {
		// A whitespace-only ParentEntityId counts as absent, and the log form's own entity id is
		// used instead.
		Object parentEntityId = this.getView().getFormShowParameter().getCustomParam("ParentEntityId");
		if (parentEntityId != null && !StringUtils.isBlank(parentEntityId.toString()))
			return parentEntityId.toString();
		return this.getView().getEntityId();
	}
}
