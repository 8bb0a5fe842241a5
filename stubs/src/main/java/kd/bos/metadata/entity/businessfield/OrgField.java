// Stand-in for the platform's OrgField: a field holding an organisation of the given functions, possibly delegated from another org field.
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.form.field.FieldEdit;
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
		OrgProp prop = new OrgProp();
		prop.setOrgFunc(orgFuncs);
		prop.setOrgRelation(orgRelation);
		return prop;
	}

	/** The form shows the field in an org editor, which picks an organisation. */
	@Override
	protected FieldEdit createServerEditor() {
		return new OrgEdit();
	}
}
