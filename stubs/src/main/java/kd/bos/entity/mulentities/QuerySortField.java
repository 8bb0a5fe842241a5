// Stand-in for the platform's QuerySortField: a field a query entity sorts by.
package kd.bos.entity.mulentities;

public class QuerySortField extends QuerySelectField {
}
