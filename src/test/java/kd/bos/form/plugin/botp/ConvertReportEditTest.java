/*
 * Checks that the convert report page reads a push result from another page's cache and shows one
 * row per source bill with its status. The result page is opened first and holds the serialized
 * result in its page cache under ConvertOperationResult. The report page gets that page's id as a
 * custom parameter.
 */
package kd.bos.form.plugin.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * The convert report lists each source bill of a push, from the result the convert result page keeps, with its status.
 */
public class ConvertReportEditTest {

	/**
	 * Builds one source bill report with a single row, and with a fail message only when one is
	 * given.
	 */
	private static SourceBillReport bill(String billNo, String failMessage) {
		SourceBillReport report = new SourceBillReport();
		report.setBillNo(billNo);
		report.addRowCount(1);
		// A null message leaves the report without failures, which the report shows as Success.
		if (failMessage != null) {
			report.addFailMessage(failMessage);
		}
		return report;
	}

	@Test
	public void eachSourceBillGetsARowWithItsStatus() {
		ConvertOperationResult result = new ConvertOperationResult();
		result.setSuccess(true);
		result.getBillReports().add(bill("S-1", null));
		result.getBillReports().add(bill("S-2", "no rule"));
		FormShowParameter resultParameter = new FormShowParameter();
		resultParameter.setFormId(ConvertOpFormEdit.FormId_ConvertResult);
		IFormView resultPage = FormFixture.show(resultParameter);
		resultPage.getPageCache().put("ConvertOperationResult", SerializationUtils.toJsonString(result));

		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(ConvertReportEdit.FormId_ConvertReport);
		parameter.setParentPageId(resultPage.getPageId());
		parameter.setCustomParam(ConvertReportEdit.CustParamKey_ConvertResultPageId, resultPage.getPageId());
		IFormView report = FormFixture.show(parameter);

		// The two rows follow the order the bill reports were added: S-1 first, then S-2.
		assertEquals(2, report.getModel().getEntryRowCount("report"));
		assertTrue(String.valueOf(report.getModel().getValue("srcbillno", 1)).contains("S-2"));
		assertEquals(String.valueOf(PushStatus.Success.getValue()), report.getModel().getValue("pushstatus", 0));
		assertEquals(String.valueOf(PushStatus.Fail.getValue()), report.getModel().getValue("pushstatus", 1));
		String actions = SerializationUtils.toJsonString(report.getActionResult());
		// The summary counts S-1 as a success and S-2, which carries "no rule", as a failure.
		assertTrue(actions, actions.contains("成功 1 张，失败 1 张"));
	}
}
