package kd.bos.metadata.dao;

import java.util.Collections;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * How metadata extends other metadata: a form can be given another parent, after which it
 * inherits along the parent's inherit path.
 */
public class MetadataExtends {

	private MetadataExtends() {
	}

	/**
	 * Makes newParentId the parent of the form (and of its own entity) with that id; the forms that
	 * inherit from it take its new ancestors into their inherit paths and are rebuilt too.
	 */
	public static void resetParent(String id, String newParentId) {
		String oldPrefix = pathOfChildren(id);
		String inheritPath = pathOfChildren(newParentId);
		Object[] params = { newParentId, inheritPath, id };
		DB.update(DBRoute.meta, "update t_meta_formdesign set fparentid = ?, finheritpath = ? where fid = ?", params);
		DB.update(DBRoute.meta, "update t_meta_entitydesign set fparentid = ?, finheritpath = ? where fid = ?", params);
		// a descendant's path begins with the old path and the id: that beginning becomes the new path and the id
		Object[] subParams = { inheritPath + "," + id, oldPrefix.length() + 1, oldPrefix, oldPrefix.length() + 1, oldPrefix + "," };
		String subSet = " set finheritpath = concat(?, substring(finheritpath, ?, len(finheritpath)))"
				+ " where finheritpath = ? or left(finheritpath, ?) = ?";
		DB.update(DBRoute.meta, "update t_meta_formdesign" + subSet, subParams);
		DB.update(DBRoute.meta, "update t_meta_entitydesign" + subSet, subParams);
		MetadataDao.rebuildRuntimeMetaById(id);
		MetadataDao.clearSubRuntimeMeta(Collections.singletonList(id));
	}

	/** The inherit path that the children of the form with that id get: its own inherit path, then its id. */
	private static String pathOfChildren(String id) {
		String path = DB.query(DBRoute.meta, "select finheritpath from t_meta_formdesign where fid = ?",
				new Object[] { id }, rs -> rs.next() ? rs.getString(1) : null);
		return path == null || path.trim().isEmpty() ? id : path + "," + id;
	}
}
