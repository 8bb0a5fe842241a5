// Stand-in for the platform's QingFormUtil: builds the analysis (Qing) page address and passes the page's requests on to the client as actions.
package kd.bos.qing.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.url.UrlService;

public class QingFormUtil {

	private QingFormUtil() {
	}

	/** The address of a page of the analysis tool, on this server. */
	public static String getQingURL(String path) {
		String base = UrlService.getDomainContextUrl();
		if (base.endsWith("/") && path.startsWith("/")) {
			return base + path.substring(1);
		}
		return base + path;
	}

	/** The address with the parameter added; a null value is added empty. */
	public static String appendParamToUrl(String url, String name, String value) {
		String encoded;
		try {
			encoded = value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url + (url.contains("?") ? "&" : "?") + name + "=" + encoded;
	}

	public static void openQingIFramePageInTab(String tabId, IFormView view) {
		sendAction(view, "openQingTab", "tabId", tabId);
	}

	public static void linkageJump(String param, IFormView view) {
		sendAction(view, "qingLinkageJump", "param", param);
	}

	public static void closeTab(IFormView view) {
		sendAction(view, "closeQingTab", "pageId", view.getPageId());
	}

	public static void openUserForm(String userNumber, IFormView view, String controlKey) {
		sendAction(view, "openQingUserForm", "userNumber", userNumber);
	}

	public static void openRoleForm(String roleNumber, IFormView view, String controlKey) {
		sendAction(view, "openQingRoleForm", "roleNumber", roleNumber);
	}

	public static void openAppMenuForm(String controlKey, IFormView view) {
		sendAction(view, "openQingAppMenuForm", "controlKey", controlKey);
	}

	public static void openAppChooseForm(String controlKey, IFormView view) {
		sendAction(view, "openQingAppChooseForm", "controlKey", controlKey);
	}

	public static void addCardToHomepage(String card, IFormView view) {
		sendAction(view, "addQingCardToHomepage", "card", card);
	}

	private static void sendAction(IFormView view, String action, String name, Object value) {
		Map<String, Object> arg = new HashMap<>();
		arg.put(name, value);
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		proxy.addAction(action, arg);
	}
}
