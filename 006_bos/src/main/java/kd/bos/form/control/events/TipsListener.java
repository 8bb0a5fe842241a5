package kd.bos.form.control.events;

/**
 * 提示框事件监听器
 * 
 * 
 */
public interface TipsListener {

	/**
	 * 提示框显示前
	 * @param args 参数
	 */
	void beforeShowTips(BeforeShowTipsEvent args);
	
	/**
	 * 提示框显示后
	 * @param args 参数
	 */
	void afterShowTips(AfterShowTipsEvent args);

}
