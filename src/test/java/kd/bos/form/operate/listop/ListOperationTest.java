/*
 * Runs list operations on views opened the way the form service opens them: open builds the client
 * config, caches the show parameter and fetches the view from the session. One test closes a
 * lookup list, and the Receiver callback records what it hands back in the static returned list.
 * The other loads a bill with three navigation ids and steps through them.
 */
package kd.bos.form.operate.listop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormShowParameterNames;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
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

	/**
	 * Static because the lookup list is given the callback only by Receiver's class name, so the
	 * test cannot hold the instance; the lookup test clears it first so earlier runs leave nothing
	 * behind.
	 */
	public static final List<Object> returned = new ArrayList<>();

	/** The opening page's handler of the lookup list's close. */
	public static class Receiver implements ICloseCallBack {
		@Override
		public void closedCallBack(ClosedCallBackEvent e) {
			// The action id goes in first and the return data second; the test reads them back at
			// indexes 0 and 1 in that order.
			returned.add(e.getActionId());
			returned.add(e.getReturnData());
		}
	}

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?),"
				+ " (?, ?, ?), (?, ?, ?)", new Object[] { 3261, "B-11", "A", 3262, "B-12", "A", 3263, "B-13", "A" });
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
		page.setFormId("botp_tgtbill");
		IFormView opener = open(page);
		ListShowParameter lookup = new ListShowParameter();
		lookup.setBillFormId("botp_srcbill");
		lookup.setLookUp(true);
		lookup.setParentPageId(opener.getPageId());
		lookup.setCloseCallBack(new CloseCallBack(Receiver.class.getName(), "pick"));
		IFormView list = open(lookup);
		BillList billList = list.getControl("billlistap");
		// Picks 3261 and 3262 of the three rows seeded in setUp; returndata must hand back exactly
		// these, in this order, for the later check against [3261, 3262].
		billList.setSelectedRows(Arrays.asList(3261L, 3262L));

		list.invokeOperation("returndata");

		assertEquals("pick", returned.get(0));
		List<Object> pks = new ArrayList<>();
		for (ListSelectedRow row : (ListSelectedRowCollection) returned.get(1)) {
			pks.add(row.getPrimaryKeyValue());
		}
		assertEquals("[3261, 3262]", pks.toString());
	}

	@Test
	public void aBillOpenedFromAListMovesThroughTheListsRows() {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("botp_srcbill");
		parameter.setPkId(3262L);
		parameter.setCustomParam(FormShowParameterNames.NAVIGATION_BILLIDS, Arrays.asList(3261L, 3262L, 3263L));
		IFormView bill = open(parameter);
		// open only shows the view, so its data is loaded here before the bill number is read.
		bill.getService(IFormController.class).loadData();
		assertEquals("B-12", bill.getModel().getValue("billno"));

		bill.invokeOperation("next");
		assertEquals("B-13", bill.getModel().getValue("billno"));
		// At B-13, the last of the three navigation ids, moving to the last fails; after moving to
		// the first, previous fails too and B-11 stays shown.
		assertFalse(bill.invokeOperation("last").isSuccess());
		bill.invokeOperation("first");
		assertEquals("B-11", bill.getModel().getValue("billno"));
		assertFalse(bill.invokeOperation("previous").isSuccess());
		assertEquals("B-11", bill.getModel().getValue("billno"));
	}
}
