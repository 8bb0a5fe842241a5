// Stand-in for the platform's OrgField: a field holding an organisation of the given functions, possibly delegated from another org field.
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MainOrgEdit;
import kd.bos.form.field.OrgEdit;

public class OrgField extends BasedataField {

	private String orgFuncs;
	private List<OrgRelationItem> orgRelation = new ArrayList<>();

	/** The org functions the org must have, comma separated. */
	@SimplePropertyAttribute
	public String getOrgFuncs() {
		return orgFuncs;
	}

	public void setOrgFuncs(String orgFuncs) {
		this.orgFuncs = orgFuncs;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = OrgRelationItem.class)
	public List<OrgRelationItem> getOrgRelation() {
		return orgRelation;
	}

	@Override
	protected BasedataProp createDynamicProperty() {
		OrgProp prop = isMainOrg() ? new MainOrgProp() : new OrgProp();
		prop.setOrgFunc(orgFuncs);
		prop.setOrgRelation(orgRelation);
		return prop;
	}

	/** The form shows the field in an org editor, which picks an organisation; the main org's asks before a change. */
	@Override
	protected FieldEdit createServerEditor() {
		return isMainOrg() ? new MainOrgEdit() : new OrgEdit();
	}

	/** Whether the field is its entity's main organisation, the one the bill belongs to. */
	private boolean isMainOrg() {
		return entityMetadata != null && entityMetadata.getRootEntity() != null
				&& getId().equals(entityMetadata.getRootEntity().getMainOrg());
	}
}
