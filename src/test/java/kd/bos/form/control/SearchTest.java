package kd.bos.form.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.designer.productmodel.BlackListPluginsTest;
import kd.bos.designer.productmodel.FunctionBlackListPlugin;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.IFormController;

/**
 * The search box of the menu black list: what the client sends as typed reaches the page's plug-in,
 * which shows the matching menus, and the box is answered with the plug-in's suggestions.
 */
public class SearchTest {

	@Test
	public void theTypedTextReachesThePlugInAndItsSuggestionsTheBox() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("sr-session");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_function_black_list");
		IFormView view = FormFixture.show(parameter);
		// two menus, as the plug-in's edit dialog returns them
		for (String menu : new String[] { "SR1", "SR2" }) {
			view.getService(IFormController.class).formClosedCallBack(new CloseCallBackWraper("child", new CloseCallBack(
					FunctionBlackListPlugin.class.getName(), "new"), BlackListPluginsTest.params("appid", "health",
							"menuid", menu, "menuname", "Menu " + menu), false));
		}
		SessionManager.getCurrent().commitCache();

		FormFixture.invoke(view, "searchblacklist", "search", Collections.singletonList("SR2"));
		IFormView found = FormFixture.current(view);
		assertEquals(1, found.getModel().getEntryRowCount("entryentity"));
		assertEquals("SR2", found.getModel().getValue("menuid", 0));
		String actions = FormFixture.invoke(view, "searchblacklist", "getSearchResultList", "SR");
		assertTrue(actions, actions.contains("setAutoCompleteItems"));
	}
}
