// Stand-in for the platform's API login: a tool names the tenant and account (and its client, "mobile", or the web by default), and is logged in as the account's upgrade user (setting login.upgrade.user, a user number); the reply holds the session id as access token.
package kd.bos.login.actions;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.action.AllowGuest;
import kd.bos.actiondispatcher.ActionDispatcher;
import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads tenantid, accountId and client from the JSON body, checks the account exists, finds the
 * bos_user numbered login.upgrade.user (default administrator), opens a session for it under a
 * random UUID, and replies that id as access_token, or errorMsg.
 */
public class ApiLoginAction {

	@AllowGuest
	public void upgradeLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject body = JSON.parseObject(IOUtils.toString(request.getInputStream(), "UTF-8"));
		String tenantId = body == null ? null : body.getString("tenantid");
		String accountId = body == null ? null : body.getString("accountId");
		JSONObject reply = new JSONObject();
		if (AccountUtils.getCorrectAccount(accountId, tenantId) == null) {
			reply.put("errorMsg", String.format(ResManager.loadKDString("租户%s下没有数据中心%s。", "ApiLoginAction_0", "bos-login"),
					tenantId, accountId));
			ActionUtil.writeResponseJson(response, reply.toJSONString());
			return;
		}
		String userNumber = System.getProperty("login.upgrade.user", "administrator");
		DynamicObject user = QueryServiceHelper.queryOne("bos_user", "id,name",
				new QFilter[] { new QFilter("number", "=", userNumber) });
		if (user == null) {
			reply.put("errorMsg", String.format(ResManager.loadKDString("用户%s不存在。", "ApiLoginAction_1", "bos-login"),
					userNumber));
			ActionUtil.writeResponseJson(response, reply.toJSONString());
			return;
		}
		String sessionId = UUID.randomUUID().toString();
		String client = "mobile".equals(body.getString("client")) ? "mobile" : ActionDispatcher.WEB;
		ActionDispatcher.openSession(response, tenantId, accountId, user.getString("id"), user.getString("name"), client,
				sessionId);
		JSONObject data = new JSONObject();
		data.put("access_token", sessionId);
		reply.put("data", data);
		ActionUtil.writeResponseJson(response, reply.toJSONString());
	}
}
