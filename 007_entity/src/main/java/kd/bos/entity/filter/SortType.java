package kd.bos.entity.filter;

/**
 * Sort order of a list column; the name is the SQL order keyword.
 */
public enum SortType {
	ASC, DESC, NotOrder
}
