// Stand-in for the platform's IQingControl: the calls the analysis (Qing) page makes on the control that hosts it.
package kd.bos.qing;

public interface IQingControl {

	void refresh();

	void openTab(String tabId);

	void linkageJump(String param);

	void closeTab();

	void setTabDirtyStatus(String status);

	void sendEditPublishResult(String result);

	void openUserForm(String userNumber);

	void openRoleForm(String roleNumber);

	void openAppMenuForm();

	void openAppChooseForm();

	void addCardToHomepage(String card);
}
