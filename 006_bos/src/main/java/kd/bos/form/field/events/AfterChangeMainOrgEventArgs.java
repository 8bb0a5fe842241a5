/*
 * Empty argument type with no fields; it carries no data.
 */
package kd.bos.form.field.events;

public class AfterChangeMainOrgEventArgs {

	public AfterChangeMainOrgEventArgs() {
		
	}
}
