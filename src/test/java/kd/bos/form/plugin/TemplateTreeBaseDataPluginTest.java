package kd.bos.form.plugin;

import static kd.bos.form.FormFixture.keyed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.assistant.OrgPermChangePluginTest;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.service.operation.OperationServiceImplTest;

/**
 * Deleting a node of tree base data asks first when it has children, then deletes it with them.
 */
public class TemplateTreeBaseDataPluginTest {

	@Test
	public void aNodeIsDeletedWithItsChildren() {
		RequestContext.getOrCreate().setUserId("1");
		BasedataEntityType nodes = new BasedataEntityType("ttb_node");
		nodes.setAlias("t_ttb_node");
		nodes.setDBRouteKey(DBRoute.basedata.getRouteKey());
		nodes.setDisplayName(new LocaleString("Node"));
		LongProp id = new LongProp();
		id.setName("id");
		id.setAlias("fid");
		id.setPrimaryKey(true);
		nodes.registerSimpleProperty(id);
		for (String field : new String[] { "number", "name", "longnumber", "fullname", "enable" }) {
			TextProp text = new TextProp();
			text.setName(field);
			text.setAlias("f" + field);
			nodes.registerSimpleProperty(text);
		}
		nodes.setNumberProperty("number");
		nodes.setNameProperty("name");
		OrgPermChangePluginTest.ref(nodes, "parent", nodes, new ParentBasedataProp());
		EntityTypeFixture.register(nodes);
		EntityTypeFixture.register(OperationServiceImplTest.signScheme());
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_op_signscheme (fid BIGINT PRIMARY KEY, fformnumber VARCHAR(30))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_ttb_node (fid BIGINT PRIMARY KEY, fnumber VARCHAR,"
				+ " fname VARCHAR, flongnumber VARCHAR, ffullname VARCHAR, fenable VARCHAR, fparentid BIGINT)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_ttb_node KEY (fid) VALUES (1, '01', 'A', '01', 'A', '1', 0),"
				+ " (2, '02', 'B', '01.02', 'A.B', '1', 1), (3, '03', 'C', '03', 'C', '1', 0)");
		FormFixture.page("ttb_node", "ttb_node", () -> new Control[] { keyed(new Toolbar(), "tbmain") },
				TemplateTreeBaseDataPlugin.class.getName());
		FormFixture.operations("ttb_node", "delete");
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("ttb_node");
		parameter.setPkId(1L);
		IFormView view = FormFixture.show(parameter);

		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "bar_delete");
		String actions = FormFixture.invoke(view, "tbmain", "itemClick", item);
		assertTrue(actions, actions.contains("delbyall"));
		// the delete asks again, as every delete does, then deletes the node with its child
		FormFixture.invoke(view, "", "afterConfirm", "delbyall", MessageBoxResult.Yes.getValue(), "");
		FormFixture.invoke(view, "", "afterConfirm", "contentChange", MessageBoxResult.Yes.getValue(), "");

		assertEquals(Integer.valueOf(1), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_ttb_node", new Object[0],
				rs -> rs.next() ? rs.getInt(1) : null));
	}
}
