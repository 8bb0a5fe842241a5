// Stand-in for the platform's print DataColumn: a column of a print data grid.
package kd.bos.metadata.print.control;

public class DataColumn extends BaseContainer<Object> {
}
