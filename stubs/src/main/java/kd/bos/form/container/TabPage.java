// Stand-in for the platform's TabPage: one page of a tab container, itself a container of controls.
package kd.bos.form.container;

public class TabPage extends Container {
}
