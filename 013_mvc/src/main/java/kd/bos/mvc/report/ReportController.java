/*
 * Wraps the report page's view in a form controller that adds no behaviour of its own.
 */
package kd.bos.mvc.report;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormController;

/**
 * 报表的控制器：报表页面的请求按表单控制器处理，报表的查询由报表视图发起
 */
public class ReportController extends FormController {

	public ReportController(IFormView view) {
		super(view);
	}
}
