package kd.bos.filter;

import java.util.ArrayList;

/**
 * The compare types a filter panel may add to its fields.
 */
public class CompareTypeModelCollection extends ArrayList<CompareTypeModel> {

	private static final long serialVersionUID = 1L;
}
