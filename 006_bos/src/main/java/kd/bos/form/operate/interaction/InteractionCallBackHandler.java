package kd.bos.form.operate.interaction;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;

/**
 * Hears the close of an operation's own interaction form (opened by InteractionHandler): takes back
 * the confirm callback and the sponsor kept in the page cache, records the form's returned answer
 * for the sponsor and hands the callback a Yes, so the operation runs again with the answer. A
 * form closed without returning data leaves the operation stopped.
 */
public class InteractionCallBackHandler implements ICloseCallBack {

	private static final String CALLBACK_KEY = "ConfirmCallBackListener.interactionhandler";
	private static final String SPONSOR_KEY = "Interactionsponore";

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		IFormView view = closedCallBackEvent.getView();
		IPageCache cache = view.getService(IPageCache.class);
		String callBackJson = cache.get(CALLBACK_KEY);
		String sponsor = cache.get(SPONSOR_KEY);
		cache.remove(CALLBACK_KEY);
		cache.remove(SPONSOR_KEY);
		Object answer = closedCallBackEvent.getReturnData();
		if (callBackJson == null || answer == null) {
			return;
		}
		ConfirmCallBackListener callBack = SerializationUtils.fromJsonString(callBackJson,
				ConfirmCallBackListener.class);
		InteractionConfirmResult confirmResult = InteractionConfirmResult
				.fromJsonString(callBack.getOperateOption().get("interactionconfirmresult"));
		confirmResult.put(sponsor, String.valueOf(answer));
		callBack.getOperateOption().put("interactionconfirmresult", confirmResult.toJsonString());
		callBack.confirmCallBack(new MessageBoxClosedEvent(view, callBack.getCallBackId(),
				MessageBoxResult.Yes.getValue(), String.valueOf(answer)));
	}
}
