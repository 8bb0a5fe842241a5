/*
 * Builds the metadata of a bill whose root entity has an org field as main org and an org
 * permission dimension, saves it, and checks that SpecialDataPermValidator lists that field's key
 * among the properties it prepares. perm[1] is the entity metadata that gets the new field.
 */
package kd.bos.service.operation.validate;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.validate.PermissionValidateContext;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.perm.PermissionDimension;

/** Rights checked on a permission entity kept by org are checked on that entity's main org. */
public class SpecialDataPermValidatorTest {

	@Test
	public void theCheckOnAPermissionEntityFindsItsOrgKey() {
		RequestContext.getOrCreate().setUserId("1");
		AbstractMetadata[] perm = MetadataDaoTest.bill("kdtest_permorg");
		MainEntity root = ((EntityMetadata) perm[1]).getRootEntity();
		// The org field points to bos_org and is stored in fuseorgid; its key "useorg" is what the
		// validator must return.
		OrgField org = new OrgField();
		org.setId("kdtest_permorg_org");
		org.setKey("useorg");
		org.setParentId(root.getId());
		org.setFieldName("fuseorgid");
		org.setBaseEntityId("bos_org");
		((EntityMetadata) perm[1]).getItems().add(org);
		// The main org is set by the field's id, not its key, so the validator has to find the key
		// from the id.
		root.setMainOrg(org.getId());
		PermissionDimension dimension = new PermissionDimension();
		dimension.setDimension("DIM_ORG");
		root.setPermissionDimension(dimension);
		// Saving the bill's metadata is what lets the validator find it later by the entity number
		// alone.
		new MetadataWriter("BillFormModel").save(perm);
		SpecialDataPermValidator validator = new SpecialDataPermValidator();
		// The context holds no data entities; only the entity number "kdtest_permorg" and the
		// operation "save" take part in preparing properties.
		validator.setValidateContext(
				new PermissionValidateContext(new ArrayList<>(), "kdtest_permorg", "save", new ExtendedDataEntitySet()));

		assertTrue(validator.preparePropertys().contains("useorg"));
	}
}
