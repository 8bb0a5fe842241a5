// Stand-in for the platform's QueryPlugInField: a field a query entity's plug-in computes.
package kd.bos.entity.mulentities;

public class QueryPlugInField {
}
