package kd.bos.form.operate.listop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormShowParameterNames;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormMetadataProvide;
import kd.bos.form.IFormView;
import kd.bos.form.container.FormRoot;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.IFormController;

/**
 * List operations as the views run them, each resolved by its key through FormOperateTypes: a
 * lookup list returning its rows, and a bill opened from a list moving through the list's rows.
 */
public class ListOperationTest {

	public static final List<Object> returned = new ArrayList<>();

	/** The opening page's handler of the lookup list's close. */
	public static class Receiver implements ICloseCallBack {
		@Override
		public void closedCallBack(ClosedCallBackEvent e) {
			returned.add(e.getActionId());
			returned.add(e.getReturnData());
		}
	}

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		BillEntityType bill = new BillEntityType("lo_bill");
		bill.setAlias("t_lo_bill");
		bill.setDBRouteKey(DBRoute.basedata.getRouteKey());
		bill.setDisplayName(new LocaleString("lo bill"));
		bill.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		bill.registerProperty("billno", String.class, null, false).setAlias("fbillno");
		EntityTypeFixture.register(bill);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_lo_bill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(30))");
		DB.execute(DBRoute.basedata, "MERGE INTO t_lo_bill KEY (fid) VALUES (11, 'B-11'), (12, 'B-12'), (13, 'B-13')");
		FormConfig config = new FormConfig();
		config.setEntityTypeId("lo_bill");
		IFormMetadataProvide real = FormMetadataCache.getFormMetadataProvide();
		FormMetadataCache.setFormMetadataProvide((IFormMetadataProvide) Proxy.newProxyInstance(
				IFormMetadataProvide.class.getClassLoader(), new Class<?>[] { IFormMetadataProvide.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getFormConfig":
						return config;
					case "getListFormConfig":
						return null;
					case "getRootControl":
						FormRoot root = new FormRoot();
						BillList list = new BillList();
						list.setKey("billlistap");
						root.getItems().add(list);
						return root;
					default:
						try {
							return method.invoke(real, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				}));
	}

	@AfterClass
	public static void tearDown() {
		FormMetadataCache.setFormMetadataProvide(null);
	}

	/** Opens the page as the form service does: its config from the metadata, then its show parameter cached. */
	public static IFormView open(FormShowParameter parameter) {
		parameter.createClientConfig(new HashMap<>());
		SessionManager.getCurrent().getPageCache(parameter.getPageId()).put(FormShowParameter.class.getSimpleName(),
				parameter.toString());
		return SessionManager.getCurrent().getView(parameter.getPageId());
	}

	@Test
	public void aLookupListReturnsTheSelectedRowsToThePageThatOpenedIt() {
		returned.clear();
		FormShowParameter page = new FormShowParameter();
		page.setFormId("lo_page");
		IFormView opener = open(page);
		ListShowParameter lookup = new ListShowParameter();
		lookup.setBillFormId("lo_bill");
		lookup.setLookUp(true);
		lookup.setParentPageId(opener.getPageId());
		lookup.setCloseCallBack(new CloseCallBack(Receiver.class.getName(), "pick"));
		IFormView list = open(lookup);
		BillList billList = list.getControl("billlistap");
		billList.listRowClick(0, 11L);
		billList.listRowClick(1, 12L);

		list.invokeOperation("returndata");

		assertEquals("pick", returned.get(0));
		List<Object> pks = new ArrayList<>();
		for (ListSelectedRow row : (ListSelectedRowCollection) returned.get(1)) {
			pks.add(row.getPrimaryKeyValue());
		}
		assertEquals("[11, 12]", pks.toString());
	}

	@Test
	public void aBillOpenedFromAListMovesThroughTheListsRows() {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("lo_bill");
		parameter.setPkId(12L);
		parameter.setCustomParam(FormShowParameterNames.NAVIGATION_BILLIDS, Arrays.asList(11L, 12L, 13L));
		IFormView bill = open(parameter);
		bill.getService(IFormController.class).loadData();
		assertEquals("B-12", bill.getModel().getValue("billno"));

		bill.invokeOperation("next");
		assertEquals("B-13", bill.getModel().getValue("billno"));
		assertFalse(bill.invokeOperation("last").isSuccess());
		bill.invokeOperation("first");
		assertEquals("B-11", bill.getModel().getValue("billno"));
		assertFalse(bill.invokeOperation("previous").isSuccess());
		assertEquals("B-11", bill.getModel().getValue("billno"));
	}
}
