/*
 * Opens the shipped list of demo_bill1, clicks toolbar item baritemap1 and compares the simple
 * class names of every plug-in the list view holds, in the order the plug-in proxy returns them,
 * against a fixed list of the templates.
 */
package kd.bos.plugin.sample.bill.list.template;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * The list templates sit on the shipped list of the sample source bill: the list opens with them
 * and hands them its toolbar clicks.
 */
public class ListTemplatesTest {

	@Test
	public void theListOfTheSourceBillOpensWithTheTemplates() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("lt");
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("demo_bill1");
		IFormView list = FormFixture.show(parameter);
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "baritemap1");
		item.put("operationKey", "");

		// The item carries an empty operation key, so only its item key identifies the click.
		FormFixture.invoke(list, "toolbarap", "itemClick", item);
		List<String> plugins = new ArrayList<>();
		// The plug-ins are read from the view's plug-in proxy after the click has gone through
		// them.
		for (IFormPlugin plugin : FormFixture.current(list).getService(FormViewPluginProxy.class).getPlugIns()) {
			plugins.add(plugin.getClass().getSimpleName());
		}
		// The comparison is exact and ordered, so adding, removing or reordering a plug-in on the
		// list form changes this string.
		assertEquals("[BeforeCreateListColumns, BeforeCreateListDataProvider, BeforeItemClick, BeforeShowBill,"
				+ " BillClosedCallBack, BillListHyperLinkClick, FilterContainerInit, FilterContainerSearchClick, ItemClick,"
				+ " ListRowClick, ListRowDoubleClick, SetFilter]", plugins.toString());
	}
}
