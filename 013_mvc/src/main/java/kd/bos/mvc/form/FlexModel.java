/*
 * Data model whose entity type can be swapped after creation and whose services come from a map it
 * holds itself. The constructor puts the model's own event proxy in that map. setServices copies
 * the given map and puts the proxy back on top of it.
 */
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 弹性域的数据模型：实体类型可以更换，数据按实体类型与页面缓存在页面缓存中，使用所在视图的服务
 */
public class FlexModel extends AbstractFormDataModel {

	private MainEntityType entityType;
	/**
	 * Maps class to service. setServices replaces the whole map, so entries added earlier through
	 * addService are lost at that point.
	 */
	private Map<Class<?>, Object> services = new HashMap<>();

	public FlexModel(MainEntityType entityType) {
		super(entityType);
		this.entityType = entityType;
		this.services.put(ModelEventProxy.class, modelEventProxy);
	}

	@Override
	public MainEntityType getMainEntityType() {
		return entityType;
	}

	/** Switches to another entity type; its data is read afresh. */
	public void setEntityType(MainEntityType entityType) {
		this.entityType = entityType;
		this.dataEntity = null;
		this.repository = null;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	/** The view's services, with this model's own event proxy. */
	public void setServices(Map<Class<?>, Object> services) {
		this.services = new HashMap<>(services);
		this.services.put(ModelEventProxy.class, modelEventProxy);
	}

	@Override
	public void addService(Class<?> clazz, Object service) {
		services.put(clazz, service);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getService(Class<?> clazz) {
		return (T) services.get(clazz);
	}

	@Override
	public int getEntryPageSize() {
		// Entry rows are never split into pages, because the page size is the largest int.
		return Integer.MAX_VALUE;
	}

	@Override
	public void fillReferenceData(Object[] dataEntities, IDataEntityType dt) {
		// Reference data for the given entities is filled in by the business data service helper.
		BusinessDataServiceHelper.loadRefence(dataEntities, dt);
	}
}
