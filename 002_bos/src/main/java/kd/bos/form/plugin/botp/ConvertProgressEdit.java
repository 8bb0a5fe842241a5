package kd.bos.form.plugin.botp;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The progress dialog of a push that saves its target bills in batches: it shows the progress the
 * push task keeps in the conversion cache, and, once the task is finished, closes and hands the
 * task id back to the page that opened it.
 */
public class ConvertProgressEdit extends AbstractFormPlugin implements ProgresssListener {

	private static final String FORMID_CONVERTPROGRESS = "botp_convertprogress";

	private static final String CUSTPARAM_TASKID = "taskid";

	private static final String KEY_PROGRESSBAR = "progressbarap";

	private static final String KEY_TIP = "tip";

	/**
	 * Opens the progress dialog of the push task; the callback gets the task id when it closes.
	 */
	public static void showConvertProgressForm(IFormView view, PushArgs args, CloseCallBack closeCallBack) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(FORMID_CONVERTPROGRESS);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCustomParam(CUSTPARAM_TASKID, args.getTaskId());
		showParameter.setCloseCallBack(closeCallBack);
		view.showForm(showParameter);
	}

	@Override
	public void registerListener(EventObject e) {
		ProgressBar progressBar = this.getControl(KEY_PROGRESSBAR);
		progressBar.addProgressListener(this);
	}

	@Override
	public void afterBindData(EventObject e) {
		ProgressBar progressBar = this.getControl(KEY_PROGRESSBAR);
		progressBar.start();
	}

	@Override
	public void onProgress(ProgressEvent e) {
		String taskId = this.getView().getFormShowParameter().getCustomParam(CUSTPARAM_TASKID);
		if (ConvertOpProgressCache.isFinished(taskId) || ConvertOpProgressCache.isError(taskId)) {
			e.setProgress(100);
			ProgressBar progressBar = this.getControl(KEY_PROGRESSBAR);
			progressBar.stop();
			this.getView().returnDataToParent(taskId);
			this.getView().close();
			return;
		}
		e.setProgress(Math.min(ConvertOpProgressCache.getProgress(taskId), 99));
		Label tip = this.getControl(KEY_TIP);
		String text = ConvertOpProgressCache.getProgressTip(taskId);
		tip.setText(text == null ? ResManager.loadKDString("正在下推并保存……", "ConvertProgressEdit_0",
				"bos-form-business", new Object[0]) : text);
	}
}
