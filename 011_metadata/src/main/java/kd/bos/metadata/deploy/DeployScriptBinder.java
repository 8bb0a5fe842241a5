package kd.bos.metadata.deploy;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;

/**
 * Binds the elements of a deployment file of scripts: the file's root, and the rows of the
 * system script and scene entities (described in /SystemEntity/ScriptEntity.xml and SceneEntity.xml).
 */
public class DeployScriptBinder extends DcBinder {

	@Override
	public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
		IDataEntityType root = OrmUtils.getDataEntityType(DeployScript.class);
		if (root.getName().equals(elementName)) {
			return root;
		}
		for (String file : new String[] { "/SystemEntity/ScriptEntity.xml", "/SystemEntity/SceneEntity.xml" }) {
			IDataEntityType dt = EntityMetadataCache.getDataEntityType(DeployScriptBinder.class.getResource(file));
			if (dt.getName().equals(elementName)) {
				return dt;
			}
		}
		return null;
	}
}
