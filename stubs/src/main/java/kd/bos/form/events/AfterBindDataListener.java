// Stand-in for the platform's AfterBindDataListener: told of a control's binding.
package kd.bos.form.events;

public interface AfterBindDataListener {

	void afterBindData(AfterBindDataEvent e);
}
