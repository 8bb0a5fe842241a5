package kd.bos.metadata.domainmodel.define;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Definition of one domain model type: the model it extends, the template files of its elements
 * and of their properties, and the services it brings. Several definers may add to one type.
 */
public class DomainModelTypeDefiner {

	private String typeName;
	private String parentTypeName;
	private long version;
	private List<Resource> elementResources = new ArrayList<>();
	private List<Resource> propertyResources = new ArrayList<>();
	private List<ServiceImpl> serviceImpls = new ArrayList<>();
	private boolean innerModel = true;
	private String appLocation;

	@SimplePropertyAttribute
	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	@SimplePropertyAttribute
	public String getParentTypeName() {
		return parentTypeName;
	}

	public void setParentTypeName(String parentTypeName) {
		this.parentTypeName = parentTypeName;
	}

	/**
	 * Version of the definition; the versions of all definers make the domain models' version.
	 */
	@SimplePropertyAttribute
	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Resource.class)
	public List<Resource> getElementResources() {
		return elementResources;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Resource.class)
	public List<Resource> getPropertyResources() {
		return propertyResources;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = ServiceImpl.class)
	public List<ServiceImpl> getServiceImpls() {
		return serviceImpls;
	}

	/**
	 * Whether the definer is built in (its resources on the class path) rather than an extension
	 * read from a .model file.
	 */
	public boolean isInnerModel() {
		return innerModel;
	}

	public void setInnerModel(boolean innerModel) {
		this.innerModel = innerModel;
	}

	/**
	 * Location of the .model file an extension definer was read from.
	 */
	public String getAppLocation() {
		return appLocation;
	}

	public void setAppLocation(String appLocation) {
		this.appLocation = appLocation;
	}
}
