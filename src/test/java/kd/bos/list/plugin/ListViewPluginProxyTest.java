package kd.bos.list.plugin;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormMetadataProvide;
import kd.bos.form.container.FormRoot;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mservice.form.FormServiceImpl;

/**
 * The list's plug-ins, named in the bill's list config, hear a row's double click before the lookup
 * list returns it, and may refuse it.
 */
public class ListViewPluginProxyTest {

	private static final List<Object> returned = new ArrayList<>();

	/** Refuses the row of pk 13. */
	public static class PickPlugin extends AbstractListPlugin {
		@Override
		public void listRowDoubleClick(ListRowClickEvent e) {
			e.setCancel("13".equals(String.valueOf(e.getCurrentListSelectedRow().getPrimaryKeyValue())));
		}
	}

	public static class Receiver implements ICloseCallBack {
		@Override
		public void closedCallBack(ClosedCallBackEvent e) {
			for (ListSelectedRow row : (ListSelectedRowCollection) e.getReturnData()) {
				returned.add(row.getPrimaryKeyValue());
			}
		}
	}

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("lp-session");
		BillEntityType bill = new BillEntityType("lp_bill");
		bill.registerProperty("id", Long.class, 0L, true);
		EntityTypeFixture.register(bill);
		FormConfig config = new FormConfig();
		config.setEntityTypeId("lp_bill");
		FormConfig listConfig = new FormConfig();
		Plugin plugin = new Plugin();
		plugin.setClassName(PickPlugin.class.getName());
		listConfig.setPlugins(Collections.singletonList(plugin));
		listConfig.setListFormId("lp_list");
		listConfig.setCaption(new LocaleString("lp"));
		FormMetadataCache.setFormMetadataProvide((IFormMetadataProvide) Proxy.newProxyInstance(
				IFormMetadataProvide.class.getClassLoader(), new Class<?>[] { IFormMetadataProvide.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getFormConfig":
						return config;
					case "getListFormConfig":
						return listConfig;
					case "getRootControl":
						FormRoot root = new FormRoot();
						BillList list = new BillList();
						list.setKey("billlistap");
						root.getItems().add(list);
						return root;
					default:
						return method.getReturnType() == Map.class ? new HashMap<>() : null;
					}
				}));
	}

	@AfterClass
	public static void tearDown() {
		FormMetadataCache.setFormMetadataProvide(null);
	}

	@Test
	public void aRowThePluginRefusesIsNotReturned() {
		FormShowParameter page = new FormShowParameter();
		page.setFormId("lp_page");
		IFormView opener = ListOperationTest.open(page);
		ListShowParameter lookup = new ListShowParameter();
		lookup.setBillFormId("lp_bill");
		lookup.setLookUp(true);
		lookup.setParentPageId(opener.getPageId());
		lookup.setCloseCallBack(new CloseCallBack(Receiver.class.getName(), "pick"));
		String pageId = ListOperationTest.open(lookup).getPageId();

		// the client's double clicks, as the form service runs them
		FormServiceImpl service = new FormServiceImpl();
		service.batchInvokeAction(pageId, "[{\"key\":\"billlistap\",\"methodName\":\"listRowDoubleClick\",\"args\":[0,13]}]");
		service.batchInvokeAction(pageId, "[{\"key\":\"billlistap\",\"methodName\":\"listRowDoubleClick\",\"args\":[1,11]}]");

		assertEquals("[11]", returned.toString());
	}
}
