// Stand-in for the platform's BeforeBindDataListener: told of a control's binding.
package kd.bos.form.events;

public interface BeforeBindDataListener {

	void beforeBindData(BeforeBindDataEvent e);
}
