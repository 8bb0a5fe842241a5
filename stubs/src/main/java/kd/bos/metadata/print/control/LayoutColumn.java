// Stand-in for the platform's print LayoutColumn: a column of a layout table of a print template.
package kd.bos.metadata.print.control;

public class LayoutColumn extends BaseContainer<Object> {
}
