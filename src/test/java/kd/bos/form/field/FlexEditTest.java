package kd.bos.form.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.mservice.form.FormServiceImpl;

/**
 * The auxiliary properties of the sample bill: its flex editor shows the properties that the chosen
 * material uses, and a value entered there is kept on the bill and shown with its property's name.
 */
public class FlexEditTest {

	@Test
	public void aValueEnteredInTheFlexEditorIsBoundAndShownOnTheBill() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("fx-session");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_material KEY (fid) VALUES (?, ?, ?)", new Object[] { 6401, "FX-1", "flex material" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_materialflexentry KEY (fentryid) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { 6411, 6401, 1, 101, 6412, 6401, 2, 102 });
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		IFormView view = FormFixture.show(parameter);
		FormFixture.invoke(view, "material", "setItemByIdFromClient", Collections.singletonList("6401"));

		String editor = FormFixture.invoke(view, "auxprop", "click");
		assertTrue(editor, editor.contains("showFlexible") && editor.contains("$$auxprop__f000001") && editor.contains("尺码"));
		// the value typed into the editor's color, posted as the editor closes
		String closed = new FormServiceImpl().batchInvokeAction(view.getPageId(), "[{\"key\":\"auxprop\",\"methodName\":"
				+ "\"tryCloseFlexible\",\"args\":[{}],\"postData\":[{},[{\"k\":\"$$auxprop__f000001\",\"v\":\"red\"}]]}]");

		assertTrue(closed, closed.contains("\"alias\":\"颜色:red\"") && closed.contains("closeFlexible"));
		DynamicObject value = (DynamicObject) FormFixture.current(view).getModel().getValue("auxprop");
		assertEquals("{\"f000001\":\"red\"}", value.getString("value"));
		assertEquals("red", DB.query(DBRoute.basedata, "SELECT fvalue FROM t_bd_flexauxprop_txt WHERE fid = ? AND fflexfield = ?",
				new Object[] { value.getPkValue(), "f000001" }, rs -> rs.next() ? rs.getString(1) : null));
	}
}
