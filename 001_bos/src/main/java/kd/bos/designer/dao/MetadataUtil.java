package kd.bos.designer.dao;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.mvc.SessionManager;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Exports design metadata to the library folder of a subsystem, a working copy of its SVN
 * library, and checks the exported files in. The folder is the one the user chose in the session;
 * SVN is reached with the credentials the user's SVN client keeps.
 */
public class MetadataUtil {
	private static final Log log = LogFactory.getLog(MetadataUtil.class);
	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private static final String SESSION_LIB_ADDRESS = "libaddress";

	/** The library folder of the subsystem: the one chosen in this session, empty when none. */
	public static LibAddress getLibAddress(String subFNumber) {
		SessionManager session = SessionManager.getCurrent();
		String address = session == null ? null : session.get(SESSION_LIB_ADDRESS);
		return new LibAddress(subFNumber, address == null ? "" : address);
	}

	/** Writes the design files of the form (and of its entity) into the library folder. */
	public OperationInfo expMetadata(String id, LibAddress libAddress) {
		OperationInfo info = new OperationInfo();
		try {
			for (DeployFile file : MetadataDao.getFormDeployFile(id)) {
				File target = new File(libAddress.getLibAddress(), file.getFileName());
				Files.write(target.toPath(), file.getFileContent().getBytes(StandardCharsets.UTF_8));
				info.getFilePath().add(target.getPath());
			}
		} catch (IOException | RuntimeException e) {
			log.error("export metadata " + id, e);
			info.getErrorMessage().add(e.getMessage());
		}
		return info;
	}

	/** The files of the library folder that hold the design of the form of that number. */
	public List<String> getExePath(String number, LibAddress libAddress) {
		List<String> paths = new ArrayList<>();
		File[] files = new File(libAddress.getLibAddress()).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().startsWith(number + ".")) {
					paths.add(file.getPath());
				}
			}
		}
		return paths;
	}

	public Map<String, Object> delFormMetadata(String id) {
		return MetadataDao.delFormMetadata(id);
	}

	/** Whether the library folder of the subsystem is a working copy SVN lets the user reach. */
	public boolean authorize(String subFNumber, OperationInfo info) {
		LibAddress libAddress = getLibAddress(subFNumber);
		SVNClientManager clientManager = newClientManager();
		try {
			clientManager.getStatusClient().doStatus(new File(libAddress.getLibAddress()), false);
			return true;
		} catch (SVNException e) {
			info.getErrorMessage().add(e.getMessage());
			return false;
		} finally {
			clientManager.dispose();
		}
	}

	/** Brings the design files of the forms of those numbers up to date from the library. */
	public void checkOutFiles(String subFNumber, LibAddress libAddress, String[] numbers, OperationInfo info) {
		List<File> files = new ArrayList<>();
		for (String number : numbers) {
			for (String path : getExePath(number, libAddress)) {
				files.add(new File(path));
			}
		}
		if (files.isEmpty()) {
			return;
		}
		SVNClientManager clientManager = newClientManager();
		try {
			clientManager.getUpdateClient().doUpdate(files.toArray(new File[0]), SVNRevision.HEAD, SVNDepth.FILES, false, false);
		} catch (SVNException e) {
			info.getErrorMessage().add(e.getMessage());
		} finally {
			clientManager.dispose();
		}
	}

	/** Adds the files to the library (when new) and commits them. */
	public OperationInfo commitToSVN(List<String> fileList, String subFNumber, LibAddress libAddress) {
		OperationInfo info = new OperationInfo();
		File[] files = new File[fileList.size()];
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(fileList.get(i));
		}
		SVNClientManager clientManager = newClientManager();
		try {
			clientManager.getWCClient().doAdd(files, true, false, false, SVNDepth.EMPTY, false, false, true);
			clientManager.getCommitClient().doCommit(files, false, String.format(
					ResManager.loadKDString("设计器签入：%s", "MetadataUtil_0", BOS_DESIGNER_PLUGIN), subFNumber), null, null,
					false, false, SVNDepth.EMPTY);
			info.getFilePath().addAll(fileList);
		} catch (SVNException e) {
			info.getErrorMessage().add(StringUtils.isBlank(e.getMessage()) ? e.toString() : e.getMessage());
		} finally {
			clientManager.dispose();
		}
		return info;
	}

	private static SVNClientManager newClientManager() {
		DAVRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
		FSRepositoryFactory.setup();
		return SVNClientManager.newInstance(SVNWCUtil.createDefaultOptions(true), SVNWCUtil.createDefaultAuthenticationManager());
	}
}
