// Stand-in for the platform's FormMetadataConverter: turns a form designer's content (form and entity maps) back into form metadata bound to its entity.
package kd.bos.metadata.dao.converter;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public class FormMetadataConverter extends MetadataConverter {

	@SuppressWarnings("unchecked")
	@Override
	public AbstractMetadata convertTo(Map<String, Object> content) {
		Map<String, Object> formMeta = (Map<String, Object>) content.get("formmeta");
		serializer = new MetadataSerializer((String) formMeta.get("ModelType"));
		Object language = content.get("language");
		((DomainModelBinder) serializer.getBinder()).setLCId(language == null ? "zh_CN" : language.toString());
		FormMetadata metadata = (FormMetadata) serializer.deserializeFromMap(formMeta, null);
		restoreInheritPath(metadata, "t_meta_formdesign");
		Object entityMeta = content.get("entitymeta");
		if (entityMeta instanceof Map) {
			EntityMetadata entityMetadata = (EntityMetadata) serializer.deserializeFromMap((Map<String, Object>) entityMeta, null);
			restoreInheritPath(entityMetadata, "t_meta_entitydesign");
			metadata.bindEntityMetadata(entityMetadata);
		}
		return metadata;
	}

	/**
	 * A designer does not carry the inherit path: it is the parent's path followed by the parent,
	 * as the design rows keep it; empty without a parent. A save sets it on what a designer gives.
	 */
	public static void restoreInheritPath(AbstractMetadata metadata, String table) {
		if (metadata.getInheritPath() != null) {
			return;
		}
		String parentId = metadata.getParentId();
		if (StringUtils.isBlank(parentId)) {
			metadata.setInheritPath("");
			return;
		}
		String parentPath = DB.query(DBRoute.meta, "select finheritpath from " + table + " where fid = ?",
				new Object[] { parentId }, rs -> rs.next() ? rs.getString(1) : null);
		metadata.setInheritPath(StringUtils.isBlank(parentPath) ? parentId : parentPath + "," + parentId);
	}
}
