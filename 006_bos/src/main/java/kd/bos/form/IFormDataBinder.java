package kd.bos.form;

/**
 * 把数据模型的值绑定到界面控件上
 */
public interface IFormDataBinder {

	/** Binds every control of the form. */
	void updateView();

	/** Binds one control (an entry field on every row). */
	void updateView(String key);

	/** Binds one entry field on one row. */
	void updateView(String key, int row);

	/** Binds one sub-entry field on one row of the given parent row. */
	void updateView(String key, int row, int parentRow);
}
