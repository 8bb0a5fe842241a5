package kd.bos.metadata.deploy;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;

/**
 * Binds the elements of a deployment file of schemas: the file's root, and the rows of the
 * system schema entity (described in /SystemEntity/SchemaEntity.xml).
 */
public class DeploySchemaBinder extends DcBinder {

	@Override
	public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
		IDataEntityType root = OrmUtils.getDataEntityType(DeploySchema.class);
		if (root.getName().equals(elementName)) {
			return root;
		}
		for (String file : new String[] { "/SystemEntity/SchemaEntity.xml" }) {
			IDataEntityType dt = EntityMetadataCache.getDataEntityType(DeploySchemaBinder.class.getResource(file));
			if (dt.getName().equals(elementName)) {
				return dt;
			}
		}
		return null;
	}
}
