package kd.bos.designer.dao;

import java.util.Arrays;
import java.util.Map;

import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.MobileBillFormAp;
import kd.bos.metadata.form.MobileFormAp;
import kd.bos.metadata.form.ParameterFormAp;
import kd.bos.metadata.list.BillListAp;
import kd.bos.metadata.list.MobileListFormAp;
import kd.bos.metadata.list.QueryListFormAp;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * The template of a form model type: a bill gets a bill form and a bill entity, a base data form a
 * base entity, a query list a query entity, mobile and parameter forms their own root controls;
 * any other model a plain form and entity. The bill form of a bill or base data carries its mobile
 * form and mobile list, which the designer opens beside it.
 */
public class FormTemplate implements IFormTemplate {
	private final String modelType;

	public FormTemplate(String modelType) {
		this.modelType = modelType;
	}

	public String getModelType() {
		return modelType;
	}

	@Override
	public FormMetadata getFormMetadata() {
		FormAp rootAp = createRootAp();
		String id = DBServiceHelper.genStringId();
		rootAp.setId(id);
		FormMetadata formMeta = new FormMetadata();
		formMeta.setModelType(modelType);
		formMeta.setDevType("0");
		formMeta.setInheritPath("");
		formMeta.getItems().add(rootAp);
		formMeta.setRootAp(rootAp);
		formMeta.setId(id);
		formMeta.setEntityId(id);
		return formMeta;
	}

	@Override
	public EntityMetadata getEntityMetadata() {
		MainEntity root = createRootEntity();
		String id = DBServiceHelper.genStringId();
		root.setId(id);
		EntityMetadata entityMeta = new EntityMetadata();
		entityMeta.setModelType(modelType);
		entityMeta.setDevType("0");
		entityMeta.setInheritPath("");
		entityMeta.getItems().add(root);
		entityMeta.setId(id);
		return entityMeta;
	}

	@Override
	public Object deserializeFromMap(Map<String, Object> map, Object base) {
		return new MetadataSerializer(modelType).deserializeFromMap(map, base);
	}

	private FormAp createRootAp() {
		switch (modelType) {
		case "BillFormModel":
		case "BaseFormModel":
			BillFormAp billAp = new BillFormAp();
			billAp.setMobMeta(layout(new MobileBillFormAp()));
			BillListAp billListAp = new BillListAp();
			billListAp.setId("_BillList_");
			billListAp.setKey("billlistap");
			billAp.setMobListMeta(layout(new MobileListFormAp(), billListAp));
			return billAp;
		case "MobileBillFormModel":
			return new MobileBillFormAp();
		case "MobileFormModel":
		case "MobUserGuideFormModel":
			return new MobileFormAp();
		case "MobileListModel":
			return new MobileListFormAp();
		case "QueryListModel":
			return new QueryListFormAp();
		default:
			return modelType.startsWith("ParameterFormModel") ? new ParameterFormAp() : new FormAp();
		}
	}

	/** A layout of the bill beside its form: the root given, with an id of its own, and its controls. */
	private static FormMetadata layout(FormAp rootAp, ControlAp<?>... controls) {
		rootAp.setId(DBServiceHelper.genStringId());
		FormMetadata layout = new FormMetadata();
		layout.setId(rootAp.getId());
		layout.getItems().add(rootAp);
		layout.getItems().addAll(Arrays.asList(controls));
		return layout;
	}

	private MainEntity createRootEntity() {
		switch (modelType) {
		case "BillFormModel":
		case "MobileBillFormModel":
			return new BillEntity();
		case "BaseFormModel":
			return new BaseEntity();
		case "QueryListModel":
			return new QueryEntity();
		default:
			return new MainEntity();
		}
	}
}
