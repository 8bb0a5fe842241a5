package kd.bos.form.plugin;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * The errors of an operation show their messages; "more" closes them and shows the operation's whole result from the
 * page they were shown on.
 */
public class OperationResultPluginTest {

	@Test
	public void moreShowsTheOperationsResultFromThePageBehind() {
		FormShowParameter page = new FormShowParameter();
		page.setFormId("bos_multitext");
		IFormView opener = FormFixture.show(page);
		Map<String, Object> params = new HashMap<>();
		params.put("title", "T");
		params.put("errorMsg", Arrays.asList("e1", "e2"));
		params.put("hasMore", true);
		params.put("pkNumbers", "OR-1");
		params.put("operateName", "保存");
		IFormView errors = FormFixture.dialog(opener, "bos_operationresult", null, params);
		assertTrue(String.valueOf(errors.getModel().getValue("content")).startsWith("e1"));

		// the result is shown behind the licence check, which the licence stand-in refuses
		String actions = FormFixture.invoke(errors, "btnmore", "click");
		assertTrue(actions, actions.contains("{\"pageId\":\"" + opener.getPageId() + "\",\"actions\"") && actions.contains("许可")
				&& actions.contains("closeWindow"));
	}
}
