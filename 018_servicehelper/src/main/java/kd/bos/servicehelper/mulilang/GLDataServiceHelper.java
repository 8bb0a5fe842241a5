package kd.bos.servicehelper.mulilang;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.lang.Lang;

/**
 * Repairs the generic values of multi-language text fields: a field whose column in its table is
 * blank takes the text of the default language from the table's language table ("_L").
 */
public class GLDataServiceHelper {

	private static final String SQL_REPAIR = "UPDATE %1$s SET %3$s = (SELECT L.%3$s FROM %1$s_L L WHERE L.%2$s = %1$s.%2$s AND L.FLOCALEID = ?)"
			+ " WHERE (%3$s IS NULL OR %3$s = ?) AND EXISTS (SELECT 1 FROM %1$s_L L WHERE L.%2$s = %1$s.%2$s AND L.FLOCALEID = ?)";

	private GLDataServiceHelper() {
	}

	/**
	 * Fills the blank generic values of the entity's fields of the keys.
	 */
	public static void repairData(String entityNumber, List<String> fieldKeys) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
		Map<String, IDataEntityProperty> fields = entityType.getAllFields();
		DBRoute route = DBRoute.of(entityType.getDBRouteKey());
		String locale = Lang.defaultLang().toString();
		for (String fieldKey : fieldKeys) {
			IDataEntityProperty field = fields.get(fieldKey);
			if (field == null || StringUtils.isBlank(field.getAlias())) {
				continue;
			}
			IDataEntityType table = field.getParent();
			String sql = String.format(SQL_REPAIR, table.getAlias(), table.getPrimaryKey().getAlias(), field.getAlias());
			DB.execute(route, sql, new Object[] { locale, " ", locale });
		}
	}
}
