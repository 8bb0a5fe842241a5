// Stand-in for the platform's PrintJob: one bill (or the sample data) of a form to print with a template, on a printer.
package kd.bos.print;

import java.io.Serializable;

import com.kingdee.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;

public class PrintJob implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pageId;
	private String formId;
	private Object billId;
	private String templateId;
	private Object printerId;
	private boolean sample;
	private transient IPrintDataProvider dataProvider;

	public PrintJob(String pageId, String formId) {
		this.pageId = pageId;
		this.formId = formId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public Object getBillId() {
		return billId;
	}

	public void setBillId(Object billId) {
		this.billId = billId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public Object getPrinterId() {
		return printerId;
	}

	public void setPrinterId(Object printerId) {
		this.printerId = printerId;
	}

	public void setSample(boolean sample) {
		this.sample = sample;
	}

	public void setDataProvider(IPrintDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}
}
