package kd.bos.designer.assistant;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.property.TextProp;

/**
 * Assistant data built in a test, for the tests of other parts that still build their own; the part's
 * own tests open its shipped forms.
 */
public class AssistantDataFixture {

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
}
