package kd.bos.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.field.MulComboEdit;

/**
 * A form that the project ships reaches the form engine through the form metadata cache: its config
 * and its controls, built from its design rows.
 */
public class FormMetadataCacheTest {

	@Test
	public void aShippedFormIsServedWithItsConfigAndControls() {
		RequestContext.getOrCreate().setUserId("1");

		FormConfig config = FormMetadataCache.getFormConfig("bos_controlsample");

		assertEquals("bos_controlsample", config.getEntityTypeId());
		assertEquals("控件示例", config.getCaption().toString());
		assertTrue(FormMetadataCache.getRootControl("bos_controlsample").getItems().stream()
				.anyMatch(control -> control instanceof MulComboEdit && "mulcombo".equals(control.getKey())));
	}
}
