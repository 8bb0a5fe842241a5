// Stand-in for the platform's IBasedataController: a plug-in of a basedata type that adds its own filter wherever that basedata is picked.
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

public interface IBasedataController {

	void buildBaseDataCoreFilter(BaseDataCustomControllerEvent e);
}
