package kd.bos.designer.assistant;

import static kd.bos.designer.productmodel.BlackListPluginsTest.open;
import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.OrgEdit;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.ViewSchemaParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class OrgPermChangePluginTest {

	/** A reference to the entity, its id kept in the column "f" + name + "id". */
	public static void ref(MainEntityType type, String name, MainEntityType refType, BasedataProp prop) {
		type.registerProperty(name + "_id", Long.class, 0L, false).setAlias("f" + name + "id");
		prop.setName(name);
		prop.setAlias("f" + name + "id");
		prop.setBaseEntityId(refType.getName());
		prop.setComplexType(refType);
		prop.setRefIdPropName(name + "_id");
		type.registerComplexProperty(prop);
	}

	/** The assistant data: groups (with their create org) and the details in them, in their tables. */
	public static BasedataEntityType details() {
		MainEntityType orgs = EntityMetadataCache.getDataEntityType("bos_org");
		BasedataEntityType groups = new BasedataEntityType("bos_assistantdatagroup");
		groups.setAlias("t_bas_assistantdata");
		groups.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		ref(groups, "createorg", orgs, new OrgProp());
		ref(groups, "ctrlview", EntityMetadataCache.getDataEntityType("bos_org_viewschema"), new BasedataProp());
		ref(groups, "parent", groups, new ParentBasedataProp());
		EntityTypeFixture.register(groups);
		BasedataEntityType details = new BasedataEntityType("bos_assistantdata_detail");
		details.setAlias("t_bas_assistantdataentry");
		details.registerProperty("id", Long.class, 0L, true).setAlias("fentryid");
		for (String field : new String[] { "number", "name", "fullname" }) {
			TextProp text = new TextProp();
			text.setName(field);
			text.setAlias("f" + field);
			details.registerSimpleProperty(text);
		}
		ref(details, "group", groups, new GroupProp());
		ref(details, "createorg", orgs, new OrgProp());
		ref(details, "parent", details, new ParentBasedataProp());
		ref(details, "ctrlview", EntityMetadataCache.getDataEntityType("bos_org_viewschema"), new BasedataProp());
		EntityTypeFixture.register(details);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_bas_assistantdata (fid BIGINT PRIMARY KEY, fcreateorgid BIGINT,"
				+ " fctrlviewid BIGINT, fparentid BIGINT)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_bas_assistantdataentry (fentryid BIGINT PRIMARY KEY, fgroupid BIGINT,"
				+ " fcreateorgid BIGINT, fparentid BIGINT, fctrlviewid BIGINT, fnumber VARCHAR, fname VARCHAR, ffullname VARCHAR)");
		return details;
	}

	private static OrgParam org(long id, long parentId) {
		OrgParam param = new OrgParam();
		param.setId(id);
		param.setNumber("opc" + id);
		param.setName("opc " + id);
		param.setParentId(parentId);
		param.setViewNumber("16");
		return param;
	}

	@Test
	public void detailsMovedToASiblingOrgTakeTheirSubordinatesAlong() {
		RequestContext.getOrCreate().setUserId("1");
		ViewSchemaParam view = new ViewSchemaParam();
		view.setNumber("16");
		view.setName("opc view");
		OrgUnitServiceHelper.saveOrgViewSchema(view);
		OrgUnitServiceHelper.addRoot(org(9201, 0));
		OrgUnitServiceHelper.add(Arrays.asList(org(9202, 9201), org(9203, 9201)));
		details();
		// detail 2 lies under detail 1; detail 3 is not chosen
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdataentry (fentryid, fgroupid, fcreateorgid, fparentid) VALUES"
				+ " (9000000001, 77, 9202, 0), (9000000002, 77, 9202, 9000000001), (9000000003, 77, 9202, 0)");
		MainEntityType dialog = new MainEntityType("opc_orgchange");
		ref(dialog, "targetorg", EntityMetadataCache.getDataEntityType("bos_org"), new OrgProp());
		FieldProp oriOrg = new FieldProp();
		oriOrg.setName("oriorg");
		dialog.registerSimpleProperty(oriOrg);
		IFormView page = open(dialog, () -> new Control[] { FormFixture.keyed(new OrgEdit(), "targetorg"),
				FormFixture.keyed(new Button(), "save") }, OrgPermChangePlugin.class,
				params("groupId", "77", "entityId", "bos_assistantdata_detail", "ids", Arrays.asList(9000000001L)));
		page.getModel().setValue("targetorg", 9203L);

		((Button) page.getControl("save")).click();

		assertEquals(Arrays.asList(9203L, 9203L, 9202L), DB.query(DBRoute.basedata, "SELECT fcreateorgid FROM t_bas_assistantdataentry"
				+ " WHERE fentryid BETWEEN 9000000001 AND 9000000003 ORDER BY fentryid", new Object[0], rs -> {
					List<Long> ids = new ArrayList<>();
					while (rs.next()) {
						ids.add(rs.getLong(1));
					}
					return ids;
				}));
	}
}
