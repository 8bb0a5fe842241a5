package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.Tips;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;

/**
 * Base of the controls that carry smart tips (field editors, the attachment panel): tips are shown
 * and hidden on the client, a form may be opened inside the tips panel, and the tips listeners are
 * told before and after the client shows them.
 */
public class TipsSupport extends Control implements ITipsSupport {

	private final List<TipsListener> tipsListeners = new ArrayList<>();

	@Override
	public void showFormByTips(String formId, String parentKey, String caption) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		parameter.setCaption(caption);
		parameter.getOpenStyle().setShowType(ShowType.InContainer);
		parameter.getOpenStyle().setTargetKey(parentKey);
		getView().showForm(parameter);
	}

	@Override
	public void addTipsListener(TipsListener listener) {
		tipsListeners.add(listener);
	}

	@Override
	public void hideTips() {
		clientViewProxy.invokeControlMethod(getKey(), "hideTips");
	}

	@Override
	public void addTips(Tips tips) {
		clientViewProxy.invokeControlMethod(getKey(), "addTips", tips);
	}

	/**
	 * Called by the client before it shows the tips; returns false when a listener cancelled.
	 */
	public boolean beforeShowTips() {
		BeforeShowTipsEvent evt = new BeforeShowTipsEvent(this);
		for (TipsListener listener : tipsListeners) {
			listener.beforeShowTips(evt);
		}
		return !evt.isCancel();
	}

	/**
	 * Called by the client once it showed the tips.
	 */
	public void afterShowTips() {
		AfterShowTipsEvent evt = new AfterShowTipsEvent(this);
		for (TipsListener listener : tipsListeners) {
			listener.afterShowTips(evt);
		}
	}
}
