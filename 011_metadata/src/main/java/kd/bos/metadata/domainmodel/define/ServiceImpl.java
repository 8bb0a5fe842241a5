package kd.bos.metadata.domainmodel.define;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A service a domain model brings: the service name and the class that implements it, registered
 * with the ServiceFactory when the models are loaded.
 */
public class ServiceImpl {

	private String serviceName;
	private String serviceImplClassName;

	@SimplePropertyAttribute
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	@SimplePropertyAttribute
	public String getServiceImplClassName() {
		return serviceImplClassName;
	}

	public void setServiceImplClassName(String serviceImplClassName) {
		this.serviceImplClassName = serviceImplClassName;
	}
}
