/*
 * Declares a single setter through which a caller hands the operation its view's bill form id.
 */
package kd.bos.form.operate;

/**
 * 在表单界面上执行的操作：记录发起操作的界面对应的单据表单
 */
public interface IFormOperate {

	void setViewBillFormId(String viewBillFormId);
}
