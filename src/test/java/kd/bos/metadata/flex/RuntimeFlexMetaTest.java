package kd.bos.metadata.flex;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;

public class RuntimeFlexMetaTest {

	/** The entity layer asks this part, by class name, for the runtime type of a flex field. */
	@Test
	public void aFlexFieldsTypeHoldsTheAskedDimensions() {
		RequestContext.getOrCreate().setUserId("1");
		// the auxiliary properties of the controls' sample bill, with the size (102) asked alone
		FlexEntityType type = FlexEntityMetaUtils.getBasedataPropFlexEntityType("bos_controlsample", "auxprop", 1,
				Arrays.asList(102L));

		assertEquals("bd_flexauxprop__auxprop", type.getName());
		assertEquals("t_bd_flexauxprop", type.getAlias());
		assertEquals(1, type.getFlexProperties().size());
		assertEquals("f000002", type.getFlexProperties().get(0).getFlexField());
	}
}
