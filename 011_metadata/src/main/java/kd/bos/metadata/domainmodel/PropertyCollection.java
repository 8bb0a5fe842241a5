package kd.bos.metadata.domainmodel;

import java.util.ArrayList;

/**
 * The properties of an element type, in load order until the element sorts them by seq.
 */
public class PropertyCollection extends ArrayList<Property> {

	private static final long serialVersionUID = 1L;
}
