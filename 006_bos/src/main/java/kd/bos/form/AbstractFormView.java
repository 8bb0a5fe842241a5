/*
 * Turns view calls into named actions with a map or list of arguments, queued on the
 * IClientViewProxy service for the client to read by key. Services sit in a map keyed by interface
 * class; the page cache, data model, client proxy and plug-in proxy are all looked up there, so
 * addService must have registered them before any method that needs them runs. Message, confirm
 * and notification overloads funnel into three private methods that fill in defaults for a null
 * type or option and register any callback through putCallBack. Parent view and status are read
 * from or written to the FormShowParameter.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.FormViewPluginProxy;

/**
 * 表单视图的基类：持有表单的打开参数、服务、控件索引，并把视图上的界面指令（消息、提示、确认、可用性、可见性、
 * 打开链接等）转为发给前端的指令
 * <p>
 * Every instruction goes to the client through the view's IClientViewProxy service. A message box
 * or notification with a callback keeps its ConfirmCallBackListener in the page cache under
 * "ConfirmCallBackListener." + its callback id, where FormController.afterConfirm reads it back;
 * a client method callback is kept under its own id for FormController.afterCallClientMethod.
 */
public abstract class AbstractFormView implements IFormView {

	private static final String BOS_FORM_MVC = "bos-form-mvc";
	/**
	 * Confirm callbacks are cached under this prefix, while client method callbacks use their bare
	 * UUID.
	 */
	private static final String CONFIRM_CALLBACK_PREFIX = "ConfirmCallBackListener.";

	protected FormShowParameter formShowParameter;
	/**
	 * A second addService for the same interface replaces the first.
	 */
	protected Map<Class<?>, Object> services = new HashMap<>();
	/** Controls by key, whatever its case, filled when the root control is indexed. */
	protected Map<String, Control> cacheControls = new CaseInsensitiveMap<>();
	/** Keys (lower case) of the controls that plug-ins supply themselves. */
	protected Set<String> customControls = new HashSet<>();
	protected IFormView parentView;
	/** What this view hands back to its parent when it closes. */
	protected Object returnToParentData;
	/** What the last closed child page handed back to this view. */
	private Object returnData;

	@Override
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	@Override
	public String getPageId() {
		// Needs formShowParameter to be set, as do getParentView and setStatus.
		return formShowParameter.getPageId();
	}

	@Override
	public void addCustomControls(String... keys) {
		for (String key : keys) {
			// Keys are stored lower-cased, so membership checks must lower-case too.
			customControls.add(key.toLowerCase());
		}
	}

	@Override
	public void addService(Class<?> serviceInterface, Object serviceInstance) {
		services.put(serviceInterface, serviceInstance);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getService(Class<T> c) {
		// Looked up by the exact class passed; null when nothing was registered under it, even if
		// a registered instance implements that type.
		return (T) services.get(c);
	}

	@Override
	public IPageCache getPageCache() {
		return getService(IPageCache.class);
	}

	@Override
	public IDataModel getModel() {
		return getService(IDataModel.class);
	}

	public IClientViewProxy getClientProxy() {
		return getService(IClientViewProxy.class);
	}

	protected FormViewPluginProxy getPluginProxy() {
		return getService(FormViewPluginProxy.class);
	}

	@Override
	public IFormView getParentView() {
		// Resolved by the parent page id and kept; when getView gives null, the lookup is tried
		// again on the next call.
		if (parentView == null && StringUtils.isNotBlank(formShowParameter.getParentPageId())) {
			parentView = getView(formShowParameter.getParentPageId());
		}
		return parentView;
	}

	@Override
	public void setStatus(OperationStatus operationStatus) {
		// The status goes into the show parameter and cacheFormShowParameter is called before the
		// client action is queued.
		formShowParameter.setStatus(operationStatus);
		cacheFormShowParameter();
		IClientViewProxy proxy = getClientProxy();
		// Removing a queued setFormStatus first lets the latest status replace one queued earlier
		// in the same round.
		proxy.removeAction("setFormStatus");
		proxy.addAction("setFormStatus", operationStatus.getValue());
	}

	@Override
	public void updateUIMetadatas(Map<String, Object> propertyKeyAndValue) {
		getClientProxy().addAction("updateUIMetadatas", propertyKeyAndValue);
	}

	@Override
	public void updateControlMetadata(String controlKey, Map<String, Object> propertyKeyAndVal) {
		// Positional arguments: index 0 is the control key, index 1 its property map.
		List<Object> args = new ArrayList<>(2);
		args.add(controlKey);
		args.add(propertyKeyAndVal);
		getClientProxy().addAction("updateControlMetadata", args);
	}

	@Override
	public Object getReturnData() {
		return returnData;
	}

	@Override
	public void setReturnData(Object returnData) {
		this.returnData = returnData;
	}

	@Override
	public void setClientReturnData(Object returnData) {
		// Unlike setReturnData, nothing is kept on this view; the data goes out at once as a
		// client action.
		getClientProxy().addAction("setClientReturnData", returnData);
	}

	@Override
	public void returnDataToParent(Object returnData) {
		this.returnToParentData = returnData;
	}

	@Override
	public void executeClientCommand(String action, Object... params) {
		Map<String, Object> args = new HashMap<>(2);
		args.put("action", action);
		// A null varargs array is sent as an empty array, so "params" is never null.
		args.put("params", params == null ? new Object[0] : params);
		getClientProxy().addAction("executeClientCommand", args);
	}

	@Override
	public void executeClientMethodCallback(String action, Map<String, Object> params, ClientCallbackListener callback) {
		// Each call gets a fresh random id, and the callback is cached as a JSON string under that
		// bare id.
		String callBackId = UUID.randomUUID().toString();
		getPageCache().put(callBackId, SerializationUtils.toJsonString(callback));
		Map<String, Object> args = new HashMap<>(3);
		args.put("action", action);
		args.put("params", params);
		args.put("callBackId", callBackId);
		getClientProxy().addAction("callClientMethod", args);
	}

	@Override
	public void showMessage(String message) {
		// Every public showMessage overload passes null for what it lacks into the private method
		// below.
		showMessage(null, message, MessageTypes.Default, null, null);
	}

	@Override
	public void showErrMessage(String messageTitle, String message) {
		// Errors use their own action with keys errorTitle and errorInfo rather than showMessage.
		Map<String, Object> args = new HashMap<>(2);
		args.put("errorTitle", messageTitle);
		args.put("errorInfo", message);
		getClientProxy().addAction("showErrMsg", args);
	}

	@Override
	public void showMessage(String messageTitle, String message, MessageTypes type) {
		showMessage(messageTitle, message, type, null, null);
	}

	@Override
	public void showMessage(String message, MessageTypes type, ConfirmCallBackListener confirmCallBack) {
		showMessage(null, message, type, confirmCallBack, null);
	}

	@Override
	public void showMessage(String messageTitle, String message, MessageTypes type, ConfirmCallBackListener confirmCall) {
		showMessage(messageTitle, message, type, confirmCall, null);
	}

	@Override
	public void showMessage(String message, List<MessageBoxLink> links, MessageTypes type, ConfirmCallBackListener confirmCall) {
		showMessage(null, message, type, confirmCall, links);
	}

	private void showMessage(String title, String message, MessageTypes type, ConfirmCallBackListener callBack,
			List<MessageBoxLink> links) {
		Map<String, Object> args = new HashMap<>();
		args.put("title", title);
		args.put("msg", message);
		// A null type falls back to Default; title and links are put even when null.
		args.put("type", (type == null ? MessageTypes.Default : type).getValue());
		args.put("links", links);
		putCallBack(args, callBack);
		getClientProxy().addAction("showMessage", args);
	}

	@Override
	public void showPictureView(String[] picNames, int index) {
		Map<String, Object> args = new HashMap<>(2);
		args.put("pictures", picNames);
		args.put("index", index);
		getClientProxy().addAction("showPictureView", args);
	}

	@Override
	public void showOperationResult(OperationResult operationResult) {
		showOperationResult(operationResult, null);
	}

	/**
	 * A success shows its message (or the default one) as a notification; a failure lists its
	 * error and validation messages in a message box.
	 */
	@Override
	public void showOperationResult(OperationResult operationResult, String formId) {
		// A null result shows nothing, as does a success whose isShowMessage is false.
		if (operationResult == null) {
			return;
		}
		if (operationResult.isSuccess()) {
			if (operationResult.isShowMessage()) {
				String message = operationResult.getMessage();
				// A blank success message is replaced by the localized default text.
				showSuccessNotification(StringUtils.isBlank(message)
						? ResManager.loadKDString("操作成功", "AbstractFormView_0", BOS_FORM_MVC, new Object[0])
						: message);
			}
			return;
		}
		// Trace: message "Save failed" with two infos A and B gives "Save failed\r\nA\r\nB"; a
		// blank message gives "A\r\nB", because a separator is only added when text already
		// precedes it.
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotBlank(operationResult.getMessage())) {
			sb.append(operationResult.getMessage());
		}
		for (IOperateInfo info : operationResult.getAllErrorOrValidateInfo()) {
			if (sb.length() > 0) {
				sb.append("\r\n");
			}
			sb.append(info.getMessage());
		}
		// Failures show a Business message box with a localized title and no callback.
		showMessage(ResManager.loadKDString("操作失败", "AbstractFormView_1", BOS_FORM_MVC, new Object[0]),
				sb.toString(), MessageTypes.Business);
	}

	/** Sends the actions that another view has collected to that view's page on the client. */
	@Override
	public void sendFormAction(IFormView view) {
		// A null view, or this view itself, sends nothing.
		if (view == null || view == this) {
			return;
		}
		sendFormAction(view.getPageId(), view.getActionResult());
	}

	protected void sendFormAction(String pageId, List<Object> actions) {
		// An empty or null action list sends no sendDynamicFormAction at all.
		if (actions == null || actions.isEmpty()) {
			return;
		}
		Map<String, Object> args = new HashMap<>(2);
		args.put("pageId", pageId);
		args.put("actions", actions);
		getClientProxy().addAction("sendDynamicFormAction", args);
	}

	@Override
	public void openUrl(String url) {
		getClientProxy().addAction("openUrl", url);
	}

	@Override
	public void download(String url) {
		getClientProxy().addAction("download", url);
	}

	@Override
	public void setEnable(Boolean enable, String... keys) {
		Map<String, Object> args = new HashMap<>(2);
		args.put("enable", enable);
		args.put("keys", keys);
		getClientProxy().addAction("setEnable", args);
	}

	/** For the fields of one entry row. */
	@Override
	public void setEnable(Boolean enable, int row, String... keys) {
		// Same action name as the overload above; only the extra "row" key tells them apart.
		Map<String, Object> args = new HashMap<>(3);
		args.put("enable", enable);
		args.put("keys", keys);
		args.put("row", row);
		getClientProxy().addAction("setEnable", args);
	}

	@Override
	public void setVisible(Boolean visible, String... keys) {
		Map<String, Object> args = new HashMap<>(2);
		args.put("visible", visible);
		args.put("keys", keys);
		getClientProxy().addAction("setVisible", args);
	}

	@Override
	public void showConfirm(String message, MessageBoxOptions options) {
		// Each public showConfirm overload passes nulls for what it lacks into the private method
		// below.
		showConfirm(message, null, null, options, ConfirmTypes.Default, null, null, null);
	}

	@Override
	public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callback) {
		showConfirm(message, null, null, options, ConfirmTypes.Default, callback, null, null);
	}

	@Override
	public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmType,
			ConfirmCallBackListener confirmCallBack) {
		showConfirm(message, null, null, options, confirmType, confirmCallBack, null, null);
	}

	@Override
	public void showConfirm(String message, String title, MessageBoxOptions options, ConfirmTypes confirmType,
			ConfirmCallBackListener confirmCallBack) {
		showConfirm(message, title, null, options, confirmType, confirmCallBack, null, null);
	}

	@Override
	public void showConfirm(String message, String title, MessageBoxOptions options, ConfirmTypes confirmType,
			ConfirmCallBackListener confirmCallBack, Map<Integer, String> btnName) {
		showConfirm(message, title, null, options, confirmType, confirmCallBack, btnName, null);
	}

	@Override
	public void showConfirm(String message, String title, MessageBoxOptions options, ConfirmTypes confirmType,
			ConfirmCallBackListener confirmCallBack, Map<Integer, String> btnName, String uiState) {
		showConfirm(message, title, null, options, confirmType, confirmCallBack, btnName, uiState);
	}

	@Override
	public void showConfirm(String message, List<MessageBoxLink> links, MessageBoxOptions options, ConfirmTypes type,
			ConfirmCallBackListener confirmCallBack) {
		showConfirm(message, null, links, options, type, confirmCallBack, null, null);
	}

	@Override
	public void showConfirm(String message, List<MessageBoxLink> links, MessageBoxOptions options, ConfirmTypes type,
			ConfirmCallBackListener confirmCallBack, Map<Integer, String> btnName) {
		showConfirm(message, null, links, options, type, confirmCallBack, btnName, null);
	}

	private void showConfirm(String message, String title, List<MessageBoxLink> links, MessageBoxOptions options,
			ConfirmTypes confirmType, ConfirmCallBackListener callBack, Map<Integer, String> btnName, String uiState) {
		Map<String, Object> args = new HashMap<>();
		args.put("msg", message);
		args.put("title", title);
		args.put("links", links);
		// Null options default to OK and a null confirm type to Default; the other keys are put
		// even when null.
		args.put("option", (options == null ? MessageBoxOptions.OK : options).getValue());
		args.put("confirmType", (confirmType == null ? ConfirmTypes.Default : confirmType).getValue());
		args.put("btnName", btnName);
		args.put("uiState", uiState);
		putCallBack(args, callBack);
		getClientProxy().addAction("showConfirm", args);
	}

	@Override
	public void showSuccessNotification(String title, Integer duration) {
		// Notification kinds are the strings "success", "error" and "tip"; duration stays null
		// when not given.
		showNotification("success", title, duration, null, null);
	}

	@Override
	public void showSuccessNotification(String title, Integer duration, List<MessageBoxLink> links,
			ConfirmCallBackListener callback) {
		showNotification("success", title, duration, links, callback);
	}

	@Override
	public void showSuccessNotification(String message) {
		showNotification("success", message, null, null, null);
	}

	@Override
	public void showSuccessNotification(String message, List<MessageBoxLink> links, ConfirmCallBackListener callback) {
		showNotification("success", message, null, links, callback);
	}

	@Override
	public void showErrorNotification(String message) {
		showNotification("error", message, null, null, null);
	}

	@Override
	public void showErrorNotification(String message, List<MessageBoxLink> links, ConfirmCallBackListener callback) {
		showNotification("error", message, null, links, callback);
	}

	@Override
	public void showTipNotification(String message) {
		showNotification("tip", message, null, null, null);
	}

	@Override
	public void showTipNotification(String message, List<MessageBoxLink> links, ConfirmCallBackListener callback) {
		showNotification("tip", message, null, links, callback);
	}

	@Override
	public void showTipNotification(String message, Integer duration) {
		showNotification("tip", message, duration, null, null);
	}

	@Override
	public void showTipNotification(String message, Integer duration, List<MessageBoxLink> links,
			ConfirmCallBackListener callback) {
		showNotification("tip", message, duration, links, callback);
	}

	private void showNotification(String type, String message, Integer duration, List<MessageBoxLink> links,
			ConfirmCallBackListener callBack) {
		Map<String, Object> args = new HashMap<>();
		args.put("type", type);
		args.put("msg", message);
		args.put("duration", duration);
		args.put("links", links);
		putCallBack(args, callBack);
		getClientProxy().addAction("showNotification", args);
	}

	/** Keeps the callback in the page cache until the client answers with its id. */
	private void putCallBack(Map<String, Object> args, ConfirmCallBackListener callBack) {
		if (callBack == null) {
			return;
		}
		// An id is made only when blank, so showing the same listener again reuses its id and
		// overwrites the same cache entry.
		if (StringUtils.isBlank(callBack.getCallBackId())) {
			callBack.setCallBackId(UUID.randomUUID().toString());
		}
		// Stored as a JSON string, so changes made to the listener object after this call do not
		// reach the cached copy.
		getPageCache().put(CONFIRM_CALLBACK_PREFIX + callBack.getCallBackId(), SerializationUtils.toJsonString(callBack));
		args.put("callBackId", callBack.getCallBackId());
	}

	@Override
	public void showRobotMessage(String message) {
		// A duration of 0 is sent when none is given.
		showRobotMessage(message, 0);
	}

	@Override
	public void showRobotMessage(String message, int duration) {
		Map<String, Object> args = new HashMap<>(2);
		args.put("msg", message);
		args.put("duration", duration);
		getClientProxy().addAction("showRobotMessage", args);
	}

	@Override
	public void closeRobotMessage() {
		getClientProxy().addAction("closeRobotMessage", null);
	}

	@Override
	public void showFieldTip(FieldTip fieldTip) {
		// A single tip is wrapped in a one-element list and sent through the same action.
		showFieldTips(Arrays.asList(fieldTip));
	}

	@Override
	public void showFieldTips(List<FieldTip> fieldTips) {
		getClientProxy().addAction("showFieldTips", fieldTips);
	}

	@Override
	public void previewAttachment(Map<String, Object> buttonAttrs) {
		getClientProxy().addAction("previewAttachment", buttonAttrs);
	}

	@Override
	public void addClientCallBack(String clientCallback) {
		addClientCallBack(clientCallback, 0);
	}

	/** The client calls back after the delay (milliseconds); FormController.clientCallBack handles it. */
	@Override
	public void addClientCallBack(String clientCallback, Integer delay) {
		Map<String, Object> args = new HashMap<>(2);
		args.put("name", clientCallback);
		// A null delay is sent as 0.
		args.put("delay", delay == null ? 0 : delay);
		getClientProxy().addAction("addClientCallBack", args);
	}

	@Override
	public void showLoading(LocaleString message) {
		showLoading(message, 0);
	}

	@Override
	public void showLoading(LocaleString message, int delay) {
		Map<String, Object> args = new HashMap<>(2);
		args.put("msg", message);
		args.put("delay", delay);
		getClientProxy().addAction("showLoading", args);
	}

	@Override
	public void showProgressLoading(LocaleString message, int delay) {
		Map<String, Object> args = new HashMap<>(2);
		args.put("msg", message);
		args.put("delay", delay);
		getClientProxy().addAction("showProgressLoading", args);
	}

	@Override
	public void hideLoading() {
		getClientProxy().addAction("hideLoading", null);
	}

	@Override
	public void setFormTitle(LocaleString title) {
		Map<String, Object> args = new HashMap<>(1);
		// The title is sent as the "caption" property through updateUIMetadatas, not as an action
		// of its own.
		args.put("caption", title);
		updateUIMetadatas(args);
	}
}
