package kd.bos.form;

import kd.bos.entity.Tips;
import kd.bos.form.control.events.TipsListener;

/**
 * Opens forms in, adds to, and closes the smart tips panel.
 */
public interface ITipsSupport {

	/**
	 * 在智能提示的容器中打开表单。
	 *
	 * @param formId    表单标识。
	 * @param parentKey 父容器绑定标识。
	 * @param caption   表单抬头。
	 */
	public void showFormByTips(String formId, String parentKey, String caption);

	/**
	 * 关闭智能提示的监听器回调。
	 *
	 * @param listener
	 */
	public void addTipsListener(TipsListener listener);

	/**
	 * 关闭智能提示。
	 */
	public void hideTips();
	
	/**
	 * 展示智能提示信息。
	 * @param tips
	 */
	void addTips(Tips tips);
}
