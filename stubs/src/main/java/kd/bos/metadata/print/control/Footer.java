// Stand-in for the platform's print Footer: the footer band of a print template page.
package kd.bos.metadata.print.control;

public class Footer extends BaseContainer<Object> {
}
