// Stand-in for the platform's print LayoutCell: a cell of a layout table of a print template.
package kd.bos.metadata.print.control;

public class LayoutCell extends BaseContainer<Object> {
}
