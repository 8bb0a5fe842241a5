package kd.bos.metadata;

import java.util.ArrayList;

/**
 * The runtime rows built from one metadata, in the order they were built.
 */
public class RuntimeMetaCollection<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;
}
