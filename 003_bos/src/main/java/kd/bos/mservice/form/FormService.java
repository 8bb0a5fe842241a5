package kd.bos.mservice.form;

import java.util.List;
import java.util.Map;

/**
 * The form service: opens pages, routes the client's actions to their plug-ins and answers with the
 * actions for the client; runs operations of open pages; gives the data of analysis controls; and ends
 * pages and sessions.
 */
public interface FormService {

	String getAppId(String formId);

	String getMetadata(String id);

	String batchInvokeAction(String pageId, String dataParams);

	String batchInvokeAction(String pageId, String dataParams, Map<String, Object> actionParams);

	String invokeAction(String pageId, String key, String methodName, Object[] args, List<Map<String, Object>> postData);

	String yzjChatCallbackAction(Map<String, String> map);

	String getQingCtrlPlugin(String pageId, String ctrKey);

	Object newQingAnalysisTemplate(String pageId, String ctrlKey);

	String getQingData(String pageId, String key, int startRow, int limit);

	String getQingColumns(String pageId, String key);

	void releaseRootPage(String rootPageId, boolean byPage);

	void releaseRootChildrenPage(String pageId);

	void sessionEnd(String sessionId);

	String getThemeCSS(String themeNum);

	List<Object> postChildFormStates(String pageId, List<Map<String, Object>> postDatas);

	List<Object> invokeOperation(String pageId, String operation);

	String invokeResultOperation(String pageId, String operation);

	Map<String, Object> invokeOperationFromService(String pageId, String operation);

	Map<String, Object> invokeOperationFromService(String pageId, String operation, Map<String, String> variables);

	String createPage(String qingShowParameterString);

	String getQingQueryFilterParameter(String pageId, String controlKey);

	Object getListViewFilterParameter(String pageId);

	Object getQingQueryContext(String pageId);

	String getCustomCtlVersion(String schemaId);

	List<Map<String, Object>> getAttachmentUrlsByPkId(String pkId);
}
