// Stand-in for the platform's print LayoutRow: a row of a layout table of a print template.
package kd.bos.metadata.print.control;

public class LayoutRow extends BaseContainer<Object> {
}
