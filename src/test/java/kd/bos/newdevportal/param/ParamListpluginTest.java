package kd.bos.newdevportal.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.newdevportal.print.PrintListpluginTest;

/**
 * The list of parameter pages shows the forms of the parameter models, and a click on an app of the
 * tree keeps the forms of that app.
 */
public class ParamListpluginTest {

	@Test
	public void theParameterPagesOfAnAppAreListed() {
		PrintListpluginTest.form("plm_param", "ParameterFormModel_public");
		PrintListpluginTest.form("plm_print", "PrintModel");
		IFormView view = PrintListpluginTest.openList("bos_devpn_paramlist");
		int rows = view.getModel().getEntryRowCount("entryentity");
		boolean listed = false;
		for (int i = 0; i < rows; i++) {
			listed |= "plm_param".equals(view.getModel().getValue("number", i));
			assertEquals(false, "plm_print".equals(view.getModel().getValue("number", i)));
		}
		assertEquals(true, listed);

		String data = FormFixture.invoke(view, "treeviewap", "treeNodeClick", "0", "plp_app");
		assertTrue(data, data.contains("\"plm_param\",\"plm_param name\""));
		// the sample app's parameter page is listed with its app
		data = FormFixture.invoke(view, "treeviewap", "treeNodeClick", "0", "demo");
		assertTrue(data, data.contains("\"demo_appparam\",\"开发示例参数\",\"\",[\"demo\",\"开发示例\""));
	}
}
