package kd.bos.plugin.sample.dynamicform.pcform.control.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * The control templates, all on the shipped form that holds the controls they name: each registers
 * on its control as the page opens, and the upload templates ask the client for files on a click and
 * read the uploaded files' urls and names.
 */
public class ControlTemplatesTest {

	@Test
	public void theTemplatesJoinTheirControlsAndAClickAsksForFiles() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("ct");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("demo_controls");
		IFormView view = FormFixture.show(parameter);

		for (String key : new String[] { "buttonap1", "iconap1", "imageap1", "labelap1", "vectorap1" }) {
			String actions = FormFixture.invoke(view, key, "click");
			assertTrue(key + actions, actions.contains("getCustomerFile") && actions.contains(key));
		}
		Map<String, Object> file = new HashMap<>();
		file.put("url", "/tempfile/download.do?id=a1");
		file.put("name", "a.png");
		for (String key : new String[] { "buttonap1", "iconap1", "imageap1", "imagelistap1", "labelap1", "vectorap1" }) {
			assertEquals(key, "[]", FormFixture.invoke(view, key, "upload", Collections.singletonList(file)));
		}
	}
}
