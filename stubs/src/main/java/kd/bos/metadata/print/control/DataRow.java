// Stand-in for the platform's print DataRow: a row of a print data grid.
package kd.bos.metadata.print.control;

public class DataRow extends BaseContainer<Object> {
}
