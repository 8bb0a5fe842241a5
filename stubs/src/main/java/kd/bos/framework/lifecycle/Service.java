// Stand-in for the platform's lifecycle Service: a service the host starts and stops with the application.
package kd.bos.framework.lifecycle;

public interface Service {

	String getName();

	boolean isStarted();

	void start();

	void stop();
}
