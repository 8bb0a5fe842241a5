/*
 * Two HTTP actions that forward notification commands to the "NotificationFormService" of the app
 * named in the request, or of "bos" when none is given. Each writes the service's JSON string back
 * unchanged. `notificationButtonClick` makes a single call. `clearNotifications` makes one call
 * per entry of a JSON array and merges the non-empty results into one array.
 */
package kd.bos.web.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.action.AllowGuest;
import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.DispatchServiceHelper;

public class NotificationFormAction {
	
	@AllowGuest
	public void notificationButtonClick(HttpServletRequest request, HttpServletResponse response)
	    throws IOException
	  {
	    // The encoding must be set before the first `getParameter` call, or the parameters are
	    // decoded with the container default.
	    request.setCharacterEncoding("UTF-8");
	    String appId = request.getParameter("appid");
	    if (StringUtils.isBlank(appId)) {
	      appId = "bos";
	    }
	    String rootpageid = request.getParameter("rootpageid");
	    // When no root page id is sent, the current page id is used instead.
	    if (StringUtils.isBlank(rootpageid)) {
	      rootpageid = request.getParameter("pageid");
	    }
	    String notificationid = request.getParameter("notificationId");
	    String buttonkey = request.getParameter("buttonKey");
	    String params = request.getParameter("params");
	    String result = "[]";
	    
	    result = (String)DispatchServiceHelper.invokeBOSServiceByAppId(appId, "NotificationFormService","notificationButtonClick", new Object[] { rootpageid, notificationid, buttonkey, params });
	    
	    
	    ActionUtil.writeResponseJson(response, result);
	  }
	
	@AllowGuest
	  public void clearNotifications(HttpServletRequest request, HttpServletResponse response) throws IOException
	  {
	    request.setCharacterEncoding("UTF-8");
	    String result = "[]";
	    String paramStr = request.getParameter("params");
	    if (StringUtils.isNotBlank(paramStr))
	    {
	      // Expected shape is a JSON array of objects, each carrying "appid", "rootpageid" and
	      // "notificationids".
	      List<Map<String, Object>> params = SerializationUtils.fromJsonString(paramStr, List.class);
	      List<String> resultStrs = new ArrayList();
	      for (Map<String, Object> param : params)
	      {
	        String appId = (String)param.get("appid");
	        if (StringUtils.isBlank(appId)) {
	          appId = "bos";
	        }
	        String rootpageid = (String)param.get("rootpageid");
	        if (StringUtils.isBlank(rootpageid)) {
	          // This fallback reads the request-level "pageid" parameter, not a field of the
	          // entry.
	          rootpageid = request.getParameter("pageid");
	        }
	        List<String> notificationids = (List)param.get("notificationids");
	        
	        String resultStr = (String)DispatchServiceHelper.invokeBOSServiceByAppId(appId, "NotificationFormService", "clearNotifications", new Object[] { rootpageid, notificationids });
	        // Blank or "[]" results carry no actions and are dropped, so they never reach the
	        // merge.
	        if ((StringUtils.isNotBlank(resultStr)) && (!StringUtils.equals("[]", resultStr))) {
	          resultStrs.add(resultStr);
	        }
	      }
	      // With one result, its string is passed through unparsed. With several, each is parsed
	      // as a list and the lists are concatenated, e.g. "[a]" and "[b,c]" give "[a,b,c]". With
	      // none, or with blank params, "[]" is written.
	      if (resultStrs.size() == 1) {
	        result = resultStrs.get(0);
	      } else if (resultStrs.size() > 1) {
	        List<Object> acts = new ArrayList();
	        for (String resultStr : resultStrs)
	        {
	          List<Object> list = SerializationUtils.fromJsonString(resultStr, List.class);
	          acts.addAll(list);
	        }
	        result = SerializationUtils.toJsonString(acts);
	      }
	    }
	    ActionUtil.writeResponseJson(response, result);
	  }

}
