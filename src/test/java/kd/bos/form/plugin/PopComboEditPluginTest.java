package kd.bos.form.plugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * The pop combo shows a row an item of its combo, with the caption in the user's language.
 */
public class PopComboEditPluginTest {

	@Test
	public void eachItemIsARow() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_popcomboedit");
		parameter.setCustomParam("items", JSON.parseArray("[{\"caption\":{\"zh_CN\":\"红\"},\"value\":\"r\"},"
				+ "{\"caption\":{\"zh_CN\":\"绿\"},\"value\":\"g\"},{\"caption\":{\"zh_CN\":\"蓝\"},\"value\":\"b\"}]"));
		IFormView view = FormFixture.show(parameter);

		assertEquals(3, view.getModel().getEntryRowCount("entryentity"));
		assertEquals("蓝", view.getModel().getValue("name", 2));
		assertEquals("b", view.getModel().getValue("value", 2));
	}
}
