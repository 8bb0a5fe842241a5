package kd.bos.list.plugin;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;

/**
 * The list's plug-ins, named in the bill's list layout, hear a click on a hyperlink of the list
 * before the list opens the bill, and may cancel it: the sample bill's (tree) list has a script plug-in,
 * wrapped as scripts see list plug-ins, that names the field clicked instead.
 */
public class ListViewPluginProxyTest {

	@Test
	public void theListsScriptPlugInHearsAHyperlinkClickAndCancelsTheOpening() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("lp-session");
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bos_controlsample");
		parameter.setFormId("bos_treelist");
		IFormView list = FormFixture.show(parameter);

		String actions = FormFixture.invoke(list, "billlistap", "hyperLinkClick", "billno", 0);

		assertTrue(actions, actions.contains("hyperlink billno") && !actions.contains("showForm"));
	}
}
