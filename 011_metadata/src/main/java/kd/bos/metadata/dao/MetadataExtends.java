package kd.bos.metadata.dao;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * How metadata extends other metadata: a form can be given another parent, after which it
 * inherits along the parent's inherit path.
 */
public class MetadataExtends {

	private MetadataExtends() {
	}

	/** Makes newParentId the parent of the form (and of its own entity) with that id. */
	public static void resetParent(String id, String newParentId) {
		String parentPath = DB.query(DBRoute.meta, "select finheritpath from t_meta_formdesign where fid = ?",
				new Object[] { newParentId }, rs -> rs.next() ? rs.getString(1) : null);
		String inheritPath = parentPath == null || parentPath.trim().isEmpty() ? newParentId : parentPath + "," + newParentId;
		Object[] params = { newParentId, inheritPath, id };
		DB.update(DBRoute.meta, "update t_meta_formdesign set fparentid = ?, finheritpath = ? where fid = ?", params);
		DB.update(DBRoute.meta, "update t_meta_entitydesign set fparentid = ?, finheritpath = ? where fid = ?", params);
		MetadataDao.rebuildRuntimeMetaById(id);
	}
}
