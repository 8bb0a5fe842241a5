// Stand-in for the platform's BeforePackageDataListener: hears a list page before its rows are formatted.
package kd.bos.entity.list.events;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;

public interface BeforePackageDataListener {

	void beforePackageData(BeforePackageDataEvent e);
}
