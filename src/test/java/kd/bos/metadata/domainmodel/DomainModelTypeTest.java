/*
 * Looks up domain model types by id. The bill model maps element TextField to its class, the bill
 * parameter id resolves to a type whose id is the parameter model's, and an unknown id throws
 * KDException.
 */
package kd.bos.metadata.domainmodel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.exception.KDException;
import kd.bos.metadata.entity.commonfield.TextField;

public class DomainModelTypeTest {

	@Test
	public void elementTypesBindToTheirClasses() {
		DomainModelType model = DomainModelType.getDomainModelType(DomainModelType.FORMMODEL_BILL, false);
		assertEquals(DomainModelType.FORMMODEL_BILL, model.getId());
		assertEquals(TextField.class.getName(), model.getElementType("TextField").getClassName());
		// every ParameterFormModel variant but the public one reads the ParameterFormModel definition
		DomainModelType billParameter = DomainModelType.getDomainModelType(DomainModelType.FORMMODEL_BILLPARAMETER, false);
		assertEquals(DomainModelType.FORMMODEL_PARAMETER, billParameter.getId());
	}

	/**
	 * Passes only if the lookup throws KDException; returning null or any other exception fails.
	 */
	@Test(expected = KDException.class)
	public void unknownModelTypeFails() {
		DomainModelType.getDomainModelType("kdtest_NoSuchModel", false);
	}
}
