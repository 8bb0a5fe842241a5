package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;

/**
 * The content of a deployment file of schemas: the rows, as data of their system entity.
 */
public class DeploySchema {

	private List<DynamicObject> schemas = new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = DynamicObject.class)
	public List<DynamicObject> getSchemas() {
		return schemas;
	}

	/**
	 * This content as a file of that name.
	 */
	public DeployFile toDeployFile(String fileName) {
		return new DeployFile(fileName, new DcxmlSerializer(getDCBinder()).serializeToString(this, null));
	}

	public static DcBinder getDCBinder() {
		return new DeploySchemaBinder();
	}
}
