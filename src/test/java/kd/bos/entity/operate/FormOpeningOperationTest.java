package kd.bos.entity.operate;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

/**
 * The shipped bill's toolbar buttons run the operations that open forms: its attachment panel (to edit, to read,
 * to download from) and its import screens (the template, the templates' list, the import dialog).
 */
public class FormOpeningOperationTest {

	@Test
	public void eachToolbarButtonOpensItsForm() {
		RequestContext.getOrCreate().setUserId("1");
		if (RequestContext.get().getGlobalSessionId() == null) {
			RequestContext.get().setGlobalSessionId("opf-session");
		}
		DB.execute(DBRoute.basedata, "MERGE INTO t_opf_bill (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 3601, "OP-1" });
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("opf_bill");
		parameter.setPkId(3601L);
		parameter.setStatus(OperationStatus.EDIT);
		IFormView bill = FormFixture.show(parameter);

		// a failure comes back as it is rather than as the error page, itself refused by the licence check
		System.setProperty("exception_showstacktrace", "true");
		try {
			for (String operation : new String[] { "attachment", "attachmentview", "attachmentdownload", "importtemplate",
					"importtemplatelist", "importdata" }) {
				String actions = FormFixture.invoke(bill, "bar_" + operation, "click");
				// the form is made from its shipped metadata, then shown behind the licence check that the stand-in refuses
				assertTrue(operation + ": " + actions, actions.contains("许可") && !actions.contains("成功"));
			}
		} finally {
			System.clearProperty("exception_showstacktrace");
		}
	}
}
