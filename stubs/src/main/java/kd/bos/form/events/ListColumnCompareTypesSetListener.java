// Stand-in for the platform's ListColumnCompareTypesSetListener: told while list columns set up their compare types.
package kd.bos.form.events;

public interface ListColumnCompareTypesSetListener {

	void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent e);
}
