package kd.bos.designer.dao;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.health.svn.HealthSVNUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.mvc.SessionManager;
import kd.bos.util.EncryptUtils;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Exports design metadata to the library folder of a subsystem, a working copy of its SVN
 * library, and checks the exported files in. The folder is the one the user chose in the session,
 * else the setting designer.libaddress; SVN is reached with the login of the SVN login dialog (kept
 * per user in the cache SVN_LOGININFO, which the designer's SVN actions read too), else with the
 * credentials the user's SVN client keeps.
 */
public class MetadataUtil {
	private static final Log log = LogFactory.getLog(MetadataUtil.class);
	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private static final String SESSION_LIB_ADDRESS = "libaddress";
	private static final String LIB_ADDRESS_SETTING = "designer.libaddress";
	private static final String SVN_LOGININFO = "SVN_LOGININFO";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";

	/** The library folder of the subsystem: the one chosen in this session, else the setting's, empty when neither. */
	public static LibAddress getLibAddress(String subFNumber) {
		SessionManager session = SessionManager.getCurrent();
		String address = session == null ? null : session.get(SESSION_LIB_ADDRESS);
		return new LibAddress(subFNumber, address == null ? System.getProperty(LIB_ADDRESS_SETTING, "") : address);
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

	/**
	 * Logs in to the repository of the library folder of the subsystem, as the health check's login does, and keeps
	 * the login for the SVN calls after it; false, with the reason in info, when the repository refuses it.
	 */
	public boolean login(String subFNumber, String username, String password, OperationInfo info) {
		JSONObject login = new JSONObject();
		login.put(USERNAME, username);
		login.put(PASSWORD, EncryptUtils.encrypt(password));
		JSONObject error = new JSONObject();
		SVNClientManager wcManager = newClientManager();
		SVNClientManager clientManager = null;
		try {
			String url = wcManager.getWCClient().doInfo(new File(getLibAddress(subFNumber).getLibAddress()), SVNRevision.WORKING)
					.getURL().toString();
			clientManager = HealthSVNUtils.getClientManager(url, login, error);
		} catch (SVNException e) {
			error.put("error", e.getMessage());
		} finally {
			wcManager.dispose();
		}
		if (clientManager == null) {
			info.getErrorMessage().add(error.getString("error"));
			return false;
		}
		clientManager.dispose();
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(SVN_LOGININFO);
		String user = "_" + RequestContext.get().getUserId();
		cache.put(USERNAME + user, username);
		cache.put(PASSWORD + user, login.getString(PASSWORD));
		return true;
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
		DistributeSessionlessCache login = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(SVN_LOGININFO);
		String user = "_" + RequestContext.get().getUserId();
		String username = login.get(USERNAME + user);
		ISVNAuthenticationManager authManager = StringUtils.isBlank(username) ? SVNWCUtil.createDefaultAuthenticationManager()
				: SVNWCUtil.createDefaultAuthenticationManager(username, EncryptUtils.decrypt(login.get(PASSWORD + user)));
		return SVNClientManager.newInstance(SVNWCUtil.createDefaultOptions(true), authManager);
	}
}
