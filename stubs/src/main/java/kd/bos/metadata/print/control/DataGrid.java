// Stand-in for the platform's print DataGrid: a grid of a print template, printing the rows of an entry.
package kd.bos.metadata.print.control;

public class DataGrid extends BaseContainer<Object> {
}
