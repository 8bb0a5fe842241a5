/*
 * Declares the entry points a form's controller answers requests with. Close callbacks come in two
 * overloads, taking either the closed view or its callback wrapper, and the CSRF token can be both
 * checked and renewed.
 */
package kd.bos.mvc.form;

import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.IFormView;

/**
 * 表单控制器：处理前端发给表单的请求（提交数据、加载数据、关闭回调、右键菜单等），每个表单视图一个
 */
public interface IFormController {

	void postData(List<Map<String, Object>> postDatas);

	void loadData();

	void formClosedCallBack(IFormView source);

	void formClosedCallBack(CloseCallBackWraper closeCallBackWraper);

	void updateValue();

	void showSelectPicWindow();

	void contextMenuClick(String source, String itemKey);

	void releaseDataMutex();

	void destory();

	void registerListener();

	void checkCsrfToken(String csrftoken);

	String updateCsrfToken();
}
