package kd.bos.plugin.sample.dynamicform.pcform.control.template;

import static kd.bos.form.FormFixture.keyed;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Icon;
import kd.bos.form.control.Image;
import kd.bos.form.control.ImageList;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.Vector;

/**
 * The control templates, all on one form that holds the controls they name: each registers on its
 * control as the page opens, and the upload templates ask the client for files on a click.
 */
public class ControlTemplatesTest {

	@Test
	public void theTemplatesJoinTheirControlsAndAClickAsksForFiles() {
		String[] plugins = { "AttachmentPanelUpload", "ButtonItemClick", "ButtonUpload", "IconUpload", "ImageListUpload",
				"ImageUpload", "LabelUpload", "ProgressBarOnProgress", "SearchEvent", "SearchGetSearchList",
				"TreeViewQueryTreeNodeChildren", "TreeViewTreeNodeClick", "TreeViewTreeNodeDoubleClick",
				"TreeViewTreeNodeDragged", "VectorUpload" };
		for (int i = 0; i < plugins.length; i++) {
			plugins[i] = getClass().getPackage().getName() + "." + plugins[i];
		}
		FormFixture.form("ct_form", new String[0], () -> new Control[] {
				keyed(new AttachmentPanel(), "attachmentpanelap1"), keyed(new Button(), "buttonap1"),
				keyed(new Icon(), "iconap1"), keyed(new Image(), "imageap1"), keyed(new ImageList(), "imagelistap1"),
				keyed(new Label(), "labelap1"), keyed(new ProgressBar(), "progressbarap"),
				keyed(new Search(), "searchap"), keyed(new TreeView(), "treeviewap1"), keyed(new Vector(), "vectorap1") },
				plugins);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ct_form");
		IFormView view = FormFixture.show(parameter);

		for (String key : new String[] { "buttonap1", "iconap1", "imageap1", "labelap1", "vectorap1" }) {
			String actions = FormFixture.invoke(view, key, "click");
			assertTrue(key + actions, actions.contains("getCustomerFile") && actions.contains(key));
		}
	}
}
