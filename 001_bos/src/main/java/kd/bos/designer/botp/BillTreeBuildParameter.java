package kd.bos.designer.botp;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;

/**
 * What the field tree of a bill is built from: the bill, the entities offered (none named: all
 * of them), whether primary keys are offered, and the target field the tree is offered for.
 */
public class BillTreeBuildParameter {
	private final MainEntityType mainType;
	private final Set<String> selectedEntity;
	private final IDataEntityProperty targetProperty;
	private boolean includePKField;
	private Set<String> disVisitFields;

	public BillTreeBuildParameter(MainEntityType mainType) {
		this(mainType, null, null);
	}

	public BillTreeBuildParameter(MainEntityType mainType, Set<String> selectedEntity, IDataEntityProperty targetProperty) {
		this.mainType = mainType;
		this.selectedEntity = selectedEntity == null ? new HashSet<>() : selectedEntity;
		this.targetProperty = targetProperty;
	}

	public MainEntityType getMainType() {
		return mainType;
	}

	/** The entities whose fields are offered, by key; empty for all. */
	public Set<String> getSelectedEntity() {
		return selectedEntity;
	}

	public IDataEntityProperty getTargetProperty() {
		return targetProperty;
	}

	public boolean isIncludePKField() {
		return includePKField;
	}

	public void setIncludePKField(boolean includePKField) {
		this.includePKField = includePKField;
	}

	/** Whether the product settings hide the field on this bill's form. */
	public boolean isFormDisVisitField(IDataEntityProperty property) {
		if (disVisitFields == null) {
			ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
			List<String> fields = service == null ? null : service.getFormDisVisitField(mainType.getName());
			disVisitFields = fields == null ? new HashSet<>() : new HashSet<>(fields);
		}
		return disVisitFields.contains(property.getName());
	}
}
