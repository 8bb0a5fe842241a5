package kd.bos.mservice.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.BillOperationTest;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.IFormController;

public class FormServiceImplTest {

	@BeforeClass
	public static void setUp() {
		BillOperationTest.setUp();
	}

	@AfterClass
	public static void tearDown() {
		BillOperationTest.tearDown();
	}

	@Test
	public void anOperationAskedByAServiceRunsOnTheOpenPage() {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("eo_bill");
		parameter.setStatus(OperationStatus.ADDNEW);
		parameter.setFormConfig(FormMetadataCache.getFormConfig("eo_bill"));
		SessionManager.getCurrent().getPageCache(parameter.getPageId()).put(FormShowParameter.class.getSimpleName(),
				parameter.toString());
		IFormView view = SessionManager.getCurrent().getView(parameter.getPageId());
		view.getService(IFormController.class).loadData();

		Map<String, Object> result = new FormServiceImpl().invokeOperationFromService(view.getPageId(), "save");
		assertTrue(String.valueOf(result), result.get("actionResult").toString().contains("showNotification"));
		Object id = SessionManager.getCurrent().getView(view.getPageId()).getModel().getDataEntity().getPkValue();
		assertEquals("A", DB.query(DBRoute.basedata, "SELECT fbillstatus FROM t_eo_bill WHERE fid = ?",
				new Object[] { id }, rs -> rs.next() ? rs.getString(1) : null));
	}
}
