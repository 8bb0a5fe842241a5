// Stand-in for the platform's DynamicLocaleProperty: the collection of per-language rows that holds multi-language texts.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicLocaleProperty extends DynamicCollectionProperty {
	private static final long serialVersionUID = 1L;

	public DynamicLocaleProperty() {
	}

	public DynamicLocaleProperty(String name, DynamicObjectType itemType) {
		super(name, itemType);
	}
}
