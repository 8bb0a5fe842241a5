package kd.bos.designer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.domainmodel.Category;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.define.DomainModelTypeDefiner;
import kd.bos.metadata.domainmodel.define.DomainModelTypeDefiners;
import kd.bos.metadata.domainmodel.define.Resource;

/**
 * The form list's list of the domain model types (ide_domainmodeltype): a row for each model type of the built-in
 * definitions (DomainModelTypeDefiners.xml), with the categories of its element types and their number, as
 * DomainModelType reads them; the version of the domain models in its header. OK closes it.
 */
public class DomainModelTypeListPlugin extends AbstractFormPlugin {

	private static final String ENTRY = "entryentity";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		DcxmlSerializer serializer = new DcxmlSerializer(new ListDcxmlBinder(false, Arrays.asList(
				OrmUtils.getDataEntityType(DomainModelTypeDefiners.class), OrmUtils.getDataEntityType(DomainModelTypeDefiner.class),
				OrmUtils.getDataEntityType(Resource.class))));
		DomainModelTypeDefiners definers = (DomainModelTypeDefiners) serializer
				.deserialize(DomainModelType.class.getResource("/DomainModelTypeDefiners.xml"), null);
		IDataModel model = getModel();
		model.setValue("version", DomainModelType.getVersion());
		for (DomainModelTypeDefiner definer : definers.getDefiners()) {
			DomainModelType modelType = DomainModelType.getDomainModelType(definer.getTypeName(), false);
			List<String> categories = new ArrayList<>();
			for (Category category : modelType.getCategories()) {
				categories.add(category.getId());
			}
			int row = model.createNewEntryRow(ENTRY);
			model.setValue("modeltype", definer.getTypeName(), row);
			model.setValue("categories", String.join(",", categories), row);
			model.setValue("elements", modelType.getElementTypes().size(), row);
		}
	}

	@Override
	public void click(EventObject evt) {
		getView().close();
	}
}
