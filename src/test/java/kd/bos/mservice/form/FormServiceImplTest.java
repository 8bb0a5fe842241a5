package kd.bos.mservice.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.IFormController;

/**
 * Opens a demo_bill2 page in add-new status without a client: the show parameter is written into
 * the page cache under the FormShowParameter simple name, then the view is taken from the session
 * and its data is loaded. FormServiceImpl then runs save on that page id, and the test checks the
 * notification action and the stored bill's status.
 */
public class FormServiceImplTest {

	/** The save of an open sample target bill's page, asked by a service, saves the bill. */
	@Test
	public void anOperationAskedByAServiceRunsOnTheOpenPage() {
		RequestContext.getOrCreate().setUserId("1");
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("demo_bill2");
		parameter.setStatus(OperationStatus.ADDNEW);
		parameter.setFormConfig(FormMetadataCache.getFormConfig("demo_bill2"));
		SessionManager.getCurrent().getPageCache(parameter.getPageId()).put(FormShowParameter.class.getSimpleName(),
				parameter.toString());
		IFormView view = SessionManager.getCurrent().getView(parameter.getPageId());
		view.getService(IFormController.class).loadData();

		Map<String, Object> result = new FormServiceImpl().invokeOperationFromService(view.getPageId(), "save");
		assertTrue(String.valueOf(result), result.get("actionResult").toString().contains("showNotification"));
		// The view is fetched again by page id after the service call, to read the primary key of
		// the entity it saved.
		Object id = SessionManager.getCurrent().getView(view.getPageId()).getModel().getDataEntity().getPkValue();
		// "A" is the status the test expects in fbillstatus for the newly saved bill.
		assertEquals("A", DB.query(DBRoute.basedata, "SELECT fbillstatus FROM t_demo_bill2 WHERE fid = ?",
				new Object[] { id }, rs -> rs.next() ? rs.getString(1) : null));
	}
}
