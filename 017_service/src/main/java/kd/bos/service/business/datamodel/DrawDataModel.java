package kd.bos.service.business.datamodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModelLocalRepository;
import kd.bos.mvc.form.FormDataModel;

/**
 * The data model a conversion builds target bills in, without a form: a new bill is created with
 * its defaults, an existing one is drawn into the model to add rows to it. It loads the base data
 * its bills reference (the main org, say) as a form's data model does.
 */
public class DrawDataModel extends FormDataModel {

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
}
