package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;

/**
 * The content of a deployment file of scripts (plug-in scripts and scenes): the rows, as data of their system entity.
 */
public class DeployScript {

	private List<DynamicObject> scripts = new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = DynamicObject.class)
	public List<DynamicObject> getScripts() {
		return scripts;
	}

	/**
	 * This content as a file of that name.
	 */
	public DeployFile toDeployFile(String fileName) {
		return new DeployFile(fileName, new DcxmlSerializer(getDCBinder()).serializeToString(this, null));
	}

	/**
	 * The content read from a deployment file.
	 */
	public static DeployScript create(String content) {
		DcxmlSerializer serializer = new DcxmlSerializer(getDCBinder());
		serializer.setColloctionIgnorePKValue(true);
		return (DeployScript) serializer.deserializeFromString(content, null);
	}

	public static DcBinder getDCBinder() {
		return new DeployScriptBinder();
	}
}
