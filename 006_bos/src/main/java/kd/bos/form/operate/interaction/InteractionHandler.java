/*
 * Turns an operation's pending warnings or custom interaction request into a user confirmation, so
 * that a Yes answer can rerun the operation. doInteraction picks the path: the custom path runs
 * only while the request carries an interaction context, its sponsor has no recorded answer and
 * fewer than three answers are recorded; any other request goes to the warning path. Every prompt
 * hides the request's own message and is bound to the caller's ConfirmCallBackListener. Flags for
 * the rerun are written into that listener's OperateOption, and recorded answers travel between
 * runs as JSON under "interactionconfirmresult".
 */
package kd.bos.form.operate.interaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.interaction.IInteractionRequest;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;

public class InteractionHandler {

	/**
	 * Resource project name passed with every localized string key loaded through ResManager.
	 */
	private static final String BOS_FORM_CORE = "bos-form-core";

	/**
	 * 进行操作交互
	 * 
	 * @param view
	 * @param interactionRequest
	 * @param option
	 * @param callBack
	 */
	public static void doInteraction(IFormView view, IInteractionRequest interactionRequest, OperateOption option,
			ConfirmCallBackListener callBack) {

		// A request that is refused as custom has already had a fatal error added, so the warning
		// path then sees that error and shows no dialog.
		if (isCustInteraction(interactionRequest, option)) { // 自定义交互
			doCustomInteraction(view, interactionRequest, option, callBack);
		} else { // 常规校验交互
			doValidateInteraction(view, interactionRequest, option, callBack);
		}

	}

	/**
	 * 是否为需要自定义提示信息
	 * 
	 * @param interactionRequest
	 * @param option
	 * @return
	 */
	private static boolean isCustInteraction(IInteractionRequest interactionRequest, OperateOption option) {

		// 判断是否存在自定义交互信息，如果存在自定义信息，且确认处理结果中不存在该对象交互信息，且确认处理结果交互数量小于3
		// 则可以进行交互，否则不可交互
		if (interactionRequest != null && interactionRequest.getInteractionContext() != null) {
			// Answers recorded by earlier confirmations, keyed by sponsor.
			InteractionConfirmResult confirmResult = getConfirmResult(option);
			// Example: with answers recorded for sponsors A and B, a request from C is custom; a
			// repeat from A, or a fourth sponsor once three are recorded, is not.
			if (!confirmResult.getResults().containsKey(interactionRequest.getSponsor())
					&& confirmResult.getResults().size() < 3) {
				return true;
			} else {
				// Refusing the interaction turns the context's simple message into a fatal error
				// on the request.
				OperateErrorInfo errorInfo = new OperateErrorInfo();
				errorInfo.setLevel(ErrorLevel.FatalError);
				errorInfo.setMessage(interactionRequest.getInteractionContext().getSimpleMessage());
				interactionRequest.addErrorInfo(errorInfo);
			}
		}

		return false;
	}

	/**
	 * 常规校验交互
	 * 
	 * @param view
	 * @param interactionRequest
	 * @param callBack
	 */
	private static void doValidateInteraction(IFormView view, IInteractionRequest interactionRequest,
			OperateOption option, ConfirmCallBackListener callBack) {
		// Only OperateErrorInfo entries at Warning level are collected, but every entry counts
		// toward the total compared below.
		List<String> warnMssages = new ArrayList<>();
		List<IOperateInfo> allOpInfo = interactionRequest.getAllErrorOrValidateInfo();
		for (IOperateInfo info : allOpInfo) {
			if (info instanceof OperateErrorInfo) {
				OperateErrorInfo errorInfo = (OperateErrorInfo) info;
				if (errorInfo.getLevel() == ErrorLevel.Warning) {
					// Example: two warnings plus one error give 2 collected against 3 total, so no
					// confirmation is shown and the messages stay as they are.
					warnMssages.add(errorInfo.getMessage());
				}
			}
		}
		// 如果都是警告级别的消息，则可以进行确认交互
		if (!warnMssages.isEmpty() && allOpInfo.size() == warnMssages.size()) {
			interactionRequest.setShowMessage(false);
			// Answered Yes, the operation runs again past these warnings.
			callBack.getOperateOption().put("ignorewarn", String.valueOf(true));
			// Several warnings are joined with CRLF into the body under a generic title.
			if (warnMssages.size() > 1) {
				String title = ResManager.loadKDString("有多条信息需要您确认，是否继续？", "InteractionHandler_0", BOS_FORM_CORE, new Object[0]);
				view.showConfirm(title, StringUtils.join(warnMssages.toArray(), "\r\n"), MessageBoxOptions.YesNo,
						ConfirmTypes.Default, callBack);
			} else {
				// A single warning longer than 20 characters goes into the body under a generic
				// title; a shorter one is formatted into the title itself.
				if (warnMssages.get(0).length() > 20) { // 超过指定字符，去掉“%s，”
					String title = ResManager.loadKDString("有警告消息需要您确认，是否继续？", "InteractionHandler_1", BOS_FORM_CORE, new Object[0]);
					view.showConfirm(title, warnMssages.get(0), MessageBoxOptions.YesNo, ConfirmTypes.Default, callBack);
				} else {
					String title = String.format(ResManager.loadKDString("%s, 是否继续？", "InteractionHandler_2", BOS_FORM_CORE,
							new Object[0]), warnMssages.get(0));
					view.showConfirm(title, MessageBoxOptions.YesNo, ConfirmTypes.Default, callBack);
				}
			}
		}
	}

	/**
	 * 自定义交互
	 * 
	 * @param interactionRequest
	 */
	private static void doCustomInteraction(IFormView view, IInteractionRequest interactionRequest,
			OperateOption option, ConfirmCallBackListener callBack) {

		// 如果没有指定自定义界面，则使用标准界面，否则使用指定自定义界面
		if (StringUtils.isBlank(interactionRequest.getInteractionContext().getCustShowFormId())) {
			showStardInteractionForm(view, interactionRequest, option, callBack);
		} else {
			showCustInteractionForm(view, interactionRequest, option, callBack);
		}
	}

	/**
	 * 显示标准交互界面
	 * 
	 * @param view
	 * @param interactionRequest
	 * @param option
	 * @param callBack
	 */
	private static void showStardInteractionForm(IFormView view, IInteractionRequest interactionRequest,
			OperateOption option, ConfirmCallBackListener callBack) {
		// Every custom operate info is included whatever its level, unlike the warning path.
		List<String> warnMssages = new ArrayList<>(10);
		for (IOperateInfo info : interactionRequest.getInteractionContext().getCustOperateInfos()) {
			warnMssages.add(info.getMessage());
		}
		// 如果存在需要交互的信息，则需要确认后才能交互
		if (!warnMssages.isEmpty()) {
			interactionRequest.setShowMessage(false);
			InteractionConfirmResult confirmResult = getConfirmResult(option);
			// The Yes answer is recorded before the user replies; it only reaches the rerun
			// through the listener's option, which isCustInteraction then reads and finds this
			// sponsor in.
			confirmResult.put(interactionRequest.getSponsor(), MessageBoxResult.Yes.name());
			// Written to the listener's option, not to the incoming option, so it applies to the
			// operation run after confirmation.
			callBack.getOperateOption().put("interactionconfirmresult", confirmResult.toJsonString());
			if (warnMssages.size() > 1) {
				String title = ResManager.loadKDString("有多条信息需要您确认，是否继续？", "InteractionHandler_0", BOS_FORM_CORE, new Object[0]);
				view.showConfirm(title, StringUtils.join(warnMssages.toArray(), "\r\n"), MessageBoxOptions.YesNo,
						ConfirmTypes.Default, callBack);
			} else {
				String title = String.format(ResManager.loadKDString("%s, 是否继续？", "InteractionHandler_2", BOS_FORM_CORE,
						new Object[0]), warnMssages.get(0));
				view.showConfirm(title, MessageBoxOptions.YesNo, ConfirmTypes.Default, callBack);
			}
		}

	}

	/**
	 * 显示自定义交互界面
	 * 
	 * @param interactionRequest
	 */
	private static void showCustInteractionForm(IFormView view, IInteractionRequest interactionRequest,
			OperateOption option, ConfirmCallBackListener callBack) {

		// 关闭原提示
		interactionRequest.setShowMessage(false);

		// 缓存回调接口，以便对交互界面返回后执行回调
		IPageCache cache = view.getService(IPageCache.class);
		// The listener and sponsor are kept in the page cache because the modal form is closed in
		// a later request.
		Map<String, String> cacheValue = new HashMap<>();
		cacheValue.put(
				"ConfirmCallBackListener.interactionhandler",
				SerializationUtils.toJsonString(callBack));
		// The sponsor is cached next to the listener, and no answer is recorded on this path.
		cacheValue.put("Interactionsponore",
				interactionRequest.getSponsor());
		cache.put(cacheValue);

		// 弹出交互界面
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(interactionRequest.getInteractionContext().getCustShowFormId());
		// Custom parameters from the context are handed to the form as-is.
		showParameter.getCustomParams().putAll(interactionRequest.getInteractionContext().getCustShowParameter());
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// The action id matches the suffix of the listener's cache key above.
		CloseCallBack closeCallBack = new CloseCallBack("kd.bos.form.operate.interaction.InteractionCallBackHandler", "interactionhandler");
		showParameter.setCloseCallBack(closeCallBack);
		view.showForm(showParameter);

	}

	private static InteractionConfirmResult getConfirmResult(OperateOption option) {
		// The default is null when no answer has been recorded yet, and that null is passed
		// straight to fromJsonString.
		String json = option.getVariableValue("interactionconfirmresult", null);
		return InteractionConfirmResult.fromJsonString(json);
	}

}
