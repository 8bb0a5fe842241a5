package kd.bos.plugin.sample.bill.list.bizcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;

/**
 * The list of the sample target bill is a tree list: it opens with the tree-list samples, and the
 * event sample reports the tree list's events as they come.
 */
public class TreeListEventSampleTest {

	@Test
	public void theTargetBillsTreeListReportsItsEvents() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("tl");
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("demo_bill2");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		IFormView list;
		System.setOut(new PrintStream(out, true));
		try {
			list = FormFixture.show(parameter);
		} finally {
			System.setOut(stdout);
		}

		assertEquals("bos_treelist", list.getFormShowParameter().getFormId());
		String events = new String(out.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(events, events.contains("createTreeListView : ") && events.contains("setTreeListView : ")
				&& events.contains("initializeTree : "));
	}
}
