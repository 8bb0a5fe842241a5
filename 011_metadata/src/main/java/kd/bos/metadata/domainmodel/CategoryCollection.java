package kd.bos.metadata.domainmodel;

import java.util.ArrayList;

/**
 * The categories of a domain model, in load order until the model sorts them by seq.
 */
public class CategoryCollection extends ArrayList<Category> {

	private static final long serialVersionUID = 1L;
}
