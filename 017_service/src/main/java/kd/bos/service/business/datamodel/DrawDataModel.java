package kd.bos.service.business.datamodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.DataModelLocalRepository;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The data model a conversion builds target bills in, without a form: a new bill is created with
 * its defaults, an existing one is drawn into the model to add rows to it.
 */
public class DrawDataModel extends AbstractFormDataModel {

	public DrawDataModel(String entityName, String pageId, Map<Class<?>, Object> services) {
		super(entityName, pageId, services);
	}

	/**
	 * Makes an existing bill the model's data as it is (its rows keep their changed state), so the entry calls
	 * act on it.
	 */
	public void draw(DynamicObject dataEntity) {
		this.dataEntity = dataEntity;
		this.repository = new DataModelLocalRepository(this, dataEntity);
	}

	/**
	 * No grid pages the entries here: every row is in reach.
	 */
	@Override
	public int getEntryPageSize() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void fillReferenceData(Object[] dataEntities, IDataEntityType dt) {
		BusinessDataServiceHelper.loadRefence(dataEntities, dt);
	}
}
