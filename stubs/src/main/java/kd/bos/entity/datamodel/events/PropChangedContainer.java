// Stand-in for the platform's PropChangedContainer: holds back property-change events while suspended and raises them on resume.
package kd.bos.entity.datamodel.events;

public interface PropChangedContainer {

	boolean isSuspend();

	void suspend();

	/** Raises the held events, in the order they came. */
	void resume();

	/** Takes an event while suspended. */
	void raise(PropertyChangedArgs e);
}
