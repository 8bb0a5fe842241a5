// Stand-in for the platform's action dispatcher: sends <ctx>/<action>/<method>.do to the public (request, response) method of the action of that name, <ctx>/openapi/<formId>/<operationId>.do to the open-API service and <ctx>/openapi/app/<appId>/<servicename>.do to its custom services, in the request context of the caller's global session.
package kd.bos.actiondispatcher;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.util.MultiMap;
import org.eclipse.jetty.util.UrlEncoded;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.action.AllowGuest;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.kcf.ServiceContext;
import kd.bos.kcf.ServiceType;
import kd.bos.kcf.message.HttpMethod;
import kd.bos.kcf.message.KRequest;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.session.SessionKeys;
import kd.bos.web.api.ApiServiceType;
import kd.bos.web.api.CustomApiServiceType;

public class ActionDispatcher extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(ActionDispatcher.class);

	/** The guest's user id. */
	private static final String GUEST = "-1";

	/** The client of a guest, and of a login that does not say it is mobile. */
	public static final String WEB = "web";

	private static final Map<String, String> ACTIONS = new HashMap<>();

	static {
		ACTIONS.put("form", "kd.bos.web.actions.FormAction");
		ACTIONS.put("notification", "kd.bos.web.actions.NotificationFormAction");
		ACTIONS.put("print", "kd.bos.web.actions.PrintAction");
		ACTIONS.put("svn", "kd.bos.web.actions.SVNManagerAction");
		ACTIONS.put("api", "kd.bos.login.actions.ApiLoginAction");
		ACTIONS.put("healthvalidate", "kd.bos.health.validate.HealthValidateAction");
		ACTIONS.put("tempfile", "kd.bos.fileservice.FileAction");
		ACTIONS.put("attachment", "kd.bos.fileservice.FileAction");
		ACTIONS.put("image", "kd.bos.fileservice.FileAction");
	}

	private final Map<String, Object> actions = new ConcurrentHashMap<>();

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getServletPath();
		String[] names = path.substring(1, path.length() - ".do".length()).split("/");
		try {
			if (names.length == 3 && "openapi".equals(names[0])) {
				openApi(request, response, new ApiServiceType(), "formId", names[1], "operationId", names[2]);
				return;
			}
			if (names.length == 4 && "openapi".equals(names[0]) && "app".equals(names[1])) {
				openApi(request, response, new CustomApiServiceType(), "appId", names[2], "servicename", names[3]);
				return;
			}
			Method method = names.length == 2 ? findMethod(ACTIONS.get(names[0]), names[1]) : null;
			if (method == null) {
				reply(response, HttpServletResponse.SC_NOT_FOUND, "No action " + path);
				return;
			}
			if (!enter(request, response, method, names[0])) {
				reply(response, HttpServletResponse.SC_UNAUTHORIZED, "Not logged in");
				return;
			}
			method.invoke(action(method.getDeclaringClass()), request, keptOpen(response));
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			log.error(path, cause);
			if (!response.isCommitted()) {
				reply(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(cause.getMessage()));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			RequestContext.set(null);
			kd.bos.mvc.SessionManager.reset();
		}
	}

	/**
	 * An open-API call of a logged-in caller (openapi/&lt;formId&gt;/&lt;operationId&gt;.do, or a custom service's
	 * openapi/app/&lt;appId&gt;/&lt;servicename&gt;.do): its parameters, and for a POST its body, go to the open-API
	 * service with the route's names and values, whose reply is written back.
	 */
	private void openApi(HttpServletRequest request, HttpServletResponse response, ServiceType service, String... route)
			throws IOException {
		try {
			if (!loggedIn(request)) {
				reply(response, HttpServletResponse.SC_UNAUTHORIZED, "Not logged in");
				return;
			}
			boolean post = "POST".equalsIgnoreCase(request.getMethod());
			Map<String, Object> parameters = new HashMap<>();
			for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
				parameters.put(parameter.getKey(), parameter.getValue()[0]);
			}
			Map<String, Object> vars = new HashMap<>();
			for (int i = 0; i < route.length; i += 2) {
				vars.put(route[i], route[i + 1]);
			}
			ServiceContext ctx = new ServiceContext(new KRequest(post ? HttpMethod.Post : HttpMethod.Get, parameters,
					post ? IOUtils.toString(request.getInputStream(), "UTF-8") : null), vars);
			service.execute(ctx);
			ActionUtil.writeResponseJson(response, ctx.getResponse().getContent());
		} catch (RuntimeException e) {
			log.error(request.getServletPath(), e);
			reply(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
		}
	}

	/** Sets the request context of the caller's logged-in session, if there is one. */
	private static boolean loggedIn(HttpServletRequest request) {
		String sessionId = sessionId(request);
		SessionDAO session = sessionId == null ? null : SessionDAOFactory.getSessionDAO(sessionId);
		if (session == null || session.getAttribute("userId") == null) {
			return false;
		}
		RequestContext rc = new RequestContext();
		rc.setTenantId(session.getAttribute("tenantId"));
		rc.setTenantCode(session.getAttribute("tenantId"));
		rc.setAccountId(session.getAttribute("accountId"));
		rc.setUserId(session.getAttribute("userId"));
		rc.setUserName(session.getAttribute("userName"));
		rc.setClient(session.getAttribute("client"));
		rc.setGlobalSessionId(sessionId);
		start(rc, request);
		return true;
	}

	/**
	 * Sets the request context of the caller's session. A caller without a logged-in session is the guest:
	 * allowed on methods marked AllowGuest, and on the form actions of a form that lets guests in, for which
	 * a guest session is started. The guest's form actions, with a session or without, reach no page of another session:
	 * the form service answers it with its prompt, whose OK (afterConfirm loginout) hands out that session's id, and
	 * releaseRootPage would end that session's page.
	 */
	private boolean enter(HttpServletRequest request, HttpServletResponse response, Method method, String action) {
		if (loggedIn(request)) {
			return !GUEST.equals(RequestContext.get().getUserId()) || !"form".equals(action)
					|| ownPages(request);
		}
		Account account = AccountUtils.getAllAccountsOfCurrentEnv().get(0);
		RequestContext rc = new RequestContext();
		rc.setTenantId(account.getTenantId());
		rc.setTenantCode(account.getTenantId());
		rc.setAccountId(account.getAccountId());
		rc.setUserId(GUEST);
		rc.setClient(WEB);
		rc.setGlobalSessionId(UUID.randomUUID().toString());
		start(rc, request);
		if (method.isAnnotationPresent(AllowGuest.class)) {
			return true;
		}
		if ("form".equals(action) && guestForm(request.getParameter("params")) && ownPages(request)) {
			openSession(response, account.getTenantId(), account.getAccountId(), GUEST, null, WEB, rc.getGlobalSessionId());
			return true;
		}
		return false;
	}

	/** Whether the pages named (pageId, and releaseRootPage's rootpage) are gone, shared or of the caller's session. */
	private static boolean ownPages(HttpServletRequest request) {
		return ownPage(request.getParameter("pageId")) && ownPage(request.getParameter("rootpage"));
	}

	/** Whether the page named, if any, is gone, shared or of the caller's session, as the form service tells them. */
	private static boolean ownPage(String pageId) {
		FormShowParameter page = kd.bos.mvc.SessionManager.getCurrent().getFormShowParameter(pageId);
		return page == null || RequestContext.get().getGlobalSessionId().equals(page.getSessionId())
				|| StringUtils.isNotBlank(page.getShareId());
	}

	private static void start(RequestContext rc, HttpServletRequest request) {
		String url = request.getRequestURL().toString();
		rc.setClientFullContextPath(url.substring(0, url.length() - request.getServletPath().length()) + "/");
		rc.setClientUrl(url);
		rc.setLoginIP(request.getRemoteAddr());
		rc.setTraceId(UUID.randomUUID().toString());
		RequestContext.set(rc);
	}

	/**
	 * Whether the form named in the request parameters lets the guest in (FormService.checkGuestAccess, which refuses
	 * the guest the config of a form that does not); a form that does not exist does, as the form action answers it
	 * with its page-not-found page, which lets guests in. Parameters that are not JSON name no form.
	 */
	private static boolean guestForm(String params) {
		try {
			Object items = params == null ? null : JSON.parse(params);
			String formId = items instanceof JSONObject ? ((JSONObject) items).getString("formId") : null;
			if (formId != null && StringUtils.isBlank(MetadataDao.getIdByNumber(formId, MetaCategory.Form))) {
				return true;
			}
			return formId != null
					&& Boolean.TRUE.equals(DispatchServiceHelper.invokeBOSService("FormService", "checkGuestAccess", formId));
		} catch (JSONException | KDException e) {
			return false;
		}
	}

	/**
	 * The global session named by the header access_token, by the parameter access_token of the address (as the open
	 * API's documents and the upload sample send it; the body is left to the action) or by the tenant's session cookie.
	 */
	private static String sessionId(HttpServletRequest request) {
		String token = request.getHeader("access_token");
		if (token == null && request.getQueryString() != null) {
			MultiMap<String> query = new MultiMap<>();
			UrlEncoded.decodeUtf8To(request.getQueryString(), query);
			token = query.getValue("access_token", 0);
		}
		if (token != null) {
			return token;
		}
		if (request.getCookies() != null) {
			String name = SessionKeys.getGlobalCookieSessionkey(AccountUtils.getAllAccountsOfCurrentEnv().get(0).getTenantId());
			for (Cookie cookie : request.getCookies()) {
				if (name.equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Starts a global session of the user from its client ("web" or "mobile", which each request's context carries),
	 * with a new CSRF token, and hands its id to the client in the session cookie.
	 */
	public static void openSession(HttpServletResponse response, String tenantId, String accountId, String userId,
			String userName, String client, String sessionId) {
		SessionDAO session = SessionDAOFactory.getSessionDAO(sessionId);
		session.setAttribute("tenantId", tenantId);
		session.setAttribute("accountId", accountId);
		session.setAttribute("userId", userId);
		session.setAttribute("userName", userName);
		session.setAttribute("client", client);
		session.setAttribute("kd-csrf-token", UUID.randomUUID().toString());
		Cookie cookie = new Cookie(SessionKeys.getGlobalCookieSessionkey(tenantId), sessionId);
		cookie.setPath("/");
		cookie.setHttpOnly(true);
		response.addCookie(cookie);
	}

	private Method findMethod(String className, String name) {
		if (className == null) {
			return null;
		}
		try {
			Method method = Class.forName(className).getMethod(name, HttpServletRequest.class, HttpServletResponse.class);
			return method.getReturnType() == void.class ? method : null;
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			return null;
		}
	}

	private Object action(Class<?> type) throws ReflectiveOperationException {
		Object action = actions.get(type.getName());
		if (action == null) {
			action = type.newInstance();
			actions.put(type.getName(), action);
		}
		return action;
	}

	/**
	 * The reply as an action writes it: closing its stream only flushes it, the reply ends when the action returns, so
	 * what the action writes after it closed its stream (an error message) still reaches the client.
	 */
	private static HttpServletResponse keptOpen(HttpServletResponse response) {
		return new HttpServletResponseWrapper(response) {
			@Override
			public ServletOutputStream getOutputStream() throws IOException {
				ServletOutputStream out = super.getOutputStream();
				return new ServletOutputStream() {
					@Override
					public void write(int b) throws IOException {
						out.write(b);
					}

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						out.write(b, off, len);
					}

					@Override
					public void flush() throws IOException {
						out.flush();
					}

					@Override
					public void close() throws IOException {
						out.flush();
					}

					@Override
					public boolean isReady() {
						return out.isReady();
					}

					@Override
					public void setWriteListener(WriteListener listener) {
						out.setWriteListener(listener);
					}
				};
			}
		};
	}

	private static void reply(HttpServletResponse response, int status, String message) throws IOException {
		response.setStatus(status);
		JSONObject error = new JSONObject();
		error.put("status", status);
		error.put("message", message);
		ActionUtil.writeResponseJson(response, error.toJSONString());
	}
}
