package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DBRoute;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;

/**
 * Puts entity types built in a test into the metadata caches, as if the metadata store had served them.
 */
public class EntityTypeFixture {

	private EntityTypeFixture() {
	}

	/** A bill on the base-data route with its key "id" (fid) and its number "billno" (fbillno). */
	public static BillEntityType bill(String number, String table, String displayName) {
		BillEntityType type = new BillEntityType(number);
		type.setAlias(table);
		type.setDBRouteKey(DBRoute.basedata.getRouteKey());
		type.setDisplayName(new LocaleString(displayName));
		LongProp id = new LongProp();
		id.setName("id");
		id.setAlias("fid");
		id.setPrimaryKey(true);
		type.registerSimpleProperty(id);
		TextProp billno = new TextProp();
		billno.setName("billno");
		billno.setAlias("fbillno");
		type.registerSimpleProperty(billno);
		type.setBillNo("billno");
		return type;
	}

	public static void register(MainEntityType type) {
		type.setCheckVersionTimeMillis(System.currentTimeMillis());
		EntityMetadataLocalCache.putDataEntityType(type);
	}

	public static void register(String entityNumber, PermissionControlType type) {
		EntityMetadataLocalCache.putPermissionControlType(entityNumber, type);
	}
}
