// Stand-in for the platform's PagerClickListener: told when the user turns a list's page.
package kd.bos.form.events;

public interface PagerClickListener {

	void pagerClick(PagerClickEvent event);
}
