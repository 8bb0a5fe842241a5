// Stand-in for the portal program's BizAppHomePlugin: the plug-in of its business app home page, which this program does not ship; MVCService registers it by name.
package kd.bos.portal.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public class BizAppHomePlugin extends AbstractFormPlugin {
}
