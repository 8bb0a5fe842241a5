/*
 * HealthSVNUtils commits a form's metadata file to a Subversion repository and then deletes it by
 * URL. The test runs against a local file-system repository created in a temporary folder. The
 * commit takes an encrypted password in its login JSON, while deleteMeta takes the plain user and
 * password.
 */
package kd.bos.health.svn;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

import com.alibaba.fastjson.JSONObject;

import kd.bos.util.EncryptUtils;

public class HealthSVNUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void commitsTheFormsMetadataAndDeletesIt() throws Exception {
		// Must run before any repository is created or opened, so that local file URLs are
		// handled.
		HealthSVNUtils.setupLibrary();
		File root = tmp.getRoot();
		SVNURL url = SVNRepositoryFactory.createLocalRepository(new File(root, "repo"), true, false);
		String workingCopy = new File(root, "wc").getPath();
		JSONObject login = new JSONObject();
		login.put("username", "dev");
		login.put("password", EncryptUtils.encrypt("secret"));
		// The commit is given the folder that holds the form's metadata file inside the working
		// copy.
		String folder = new File(HealthSVNUtils.getMetaXmlPath("health_svnlogin.dym", workingCopy)).getParent();

		JSONObject reply = HealthSVNUtils.commit(url.toString(), login, "health_svnlogin",
				Collections.singletonList(folder), "health check", workingCopy);
		// Once its password is removed, the reply holds only the user name.
		assertEquals("{\"username\":\"dev\"}", reply.fluentRemove("password").toJSONString());
		SVNRepository repository = SVNRepositoryFactory.create(url);
		// Revision -1 reads the latest revision, where the file now sits under metadata/.
		assertEquals(SVNNodeKind.FILE, repository.checkPath("metadata/health_svnlogin.dym", -1L));

		// The file is addressed by its full repository URL; success is reported in the result key.
		assertEquals("success", HealthSVNUtils.deleteMeta(url.toString(), "dev", "secret",
				Collections.singletonList(url + "/metadata/health_svnlogin.dym"), "removed").getString("result"));
		assertEquals(SVNNodeKind.NONE, repository.checkPath("metadata/health_svnlogin.dym", -1L));
	}
}
