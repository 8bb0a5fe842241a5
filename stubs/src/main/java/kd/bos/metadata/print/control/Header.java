// Stand-in for the platform's print Header: the header band of a print template page.
package kd.bos.metadata.print.control;

public class Header extends BaseContainer<Object> {
}
