// Stand-in for the platform's EarlyWarnMetaServicHelper: reads early warning schemes from the metadata tables.
package kd.bos.servicehelper.earlywarn;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnReader;

public class EarlyWarnMetaServicHelper {

	private EarlyWarnMetaServicHelper() {
	}

	/** The scheme of that master id and all schemes that extend it, as designed. */
	public static List<EarlyWarnMetadata> loadMetasByMasterId(String masterId) {
		List<String> ids = DB.query(DBRoute.meta, "select fid from t_warn_earlywarn where fmasterid = ? or fid = ?",
				new Object[] { masterId, masterId }, rs -> {
					List<String> list = new ArrayList<>();
					while (rs.next()) {
						list.add(rs.getString(1));
					}
					return list;
				});
		List<EarlyWarnMetadata> metas = new ArrayList<>(ids.size());
		for (String id : ids) {
			EarlyWarnMetadata meta = EarlyWarnReader.loadMeta(id, false);
			if (meta != null) {
				metas.add(meta);
			}
		}
		return metas;
	}
}
