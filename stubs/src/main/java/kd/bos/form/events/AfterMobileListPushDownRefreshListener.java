// Stand-in for the platform's AfterMobileListPushDownRefreshListener: told after a mobile list was refreshed by pulling it down.
package kd.bos.form.events;

public interface AfterMobileListPushDownRefreshListener {

	void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent evt);
}
