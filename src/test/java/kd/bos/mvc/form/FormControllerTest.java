package kd.bos.mvc.form;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class FormControllerTest {

	/**
	 * The page's call of the designer, by the administrator, finds the design of a shipped form and opens the designer
	 * on it, behind the licence check, which this machine does not hold.
	 */
	@Test
	public void theDesignerOpensOnAShippedForm() {
		RequestContext.getOrCreate().setUserId("100");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("health_svnlogin");
		IFormView view = FormFixture.show(parameter);

		// a fault comes back as itself, not as an error page that the licence refuses too
		System.setProperty("exception_showstacktrace", "true");
		String actions;
		try {
			actions = FormFixture.invoke(view, "", "showDesigner", "health_svnlogin");
		} finally {
			System.clearProperty("exception_showstacktrace");
			RequestContext.get().setUserId("1");
		}
		assertTrue(actions, actions.contains("没有可用的许可"));
	}
}
