/*
 * Keeps a form's metadata in step with a Subversion repository through SVNKit. getClientManager
 * checks the credentials and path against the repository and hands back a client manager.
 * checkRootFolder checks out or refreshes a local working copy, expFormMetadata writes the form's
 * deploy files into it, and the commit overloads add and commit the chosen paths. Most SVN
 * failures are reported as entries in JSONObject maps, while metadata and file errors become
 * KDBizException. deleteMeta removes repository URLs directly without a working copy, and
 * createRemoveSql with saveFile build and write SQL that deletes a form's metadata rows.
 */
package kd.bos.health.svn;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.util.EncryptUtils;

import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.auth.SVNAuthentication;
import org.tmatesoft.svn.core.auth.SVNPasswordAuthentication;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCommitClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Description:svn的工具类
 */
public class HealthSVNUtils {
    public static final String USER_HOME = System.getProperty("user.home");
    /**
     * Working folder under the process user's home, for example /home/app/healthvalidate on a Unix
     * host whose home is /home/app.
     */
    public static final String metaDataLocalPath = USER_HOME + File.separator + "healthvalidate";

    /**
     * Key under which the lower-level helpers store error text in the maps they are given; the
     * commit and delete entry points read it back and report it under their own keys ("ERROR" or
     * "fail").
     */
    private static final String ERROR = "error";

    /**
     * 提交svn
     *
     * @param clientManager
     * @param files
     * @return
     */
    public static JSONObject commit(SVNClientManager clientManager, File[] files, JSONObject commitSVNMsg,
                                    String svnMessage) {
        try {
            // Schedules the paths for addition with force set, so paths already under version
            // control are skipped instead of failing; ignored files are included and unversioned
            // parent folders are added as well.
            clientManager.getWCClient().doAdd(files, true, false, false, SVNDepth.INFINITY, false, true, true);
            SVNCommitClient svncommitclient = clientManager.getCommitClient();
            // Commits everything under the given paths in one revision at infinite depth, keeping
            // any locks held on them.
            SVNCommitInfo info = svncommitclient.doCommit(files, true, svnMessage, null, null, false, false, SVNDepth.INFINITY);
            // SVNKit returns SVNCommitInfo.NULL when nothing was modified, so any other value
            // means a new revision was created and the map goes back unchanged; otherwise a
            // "CONFLICT" entry reports that there was nothing to commit.
            if (!info.equals(SVNCommitInfo.NULL)) {
                return commitSVNMsg;
            }
            commitSVNMsg.put("CONFLICT", "元数据无变化,不需要提交！");
            return commitSVNMsg;
        } catch (SVNException e) {
            // Failures from either the add or the commit are not rethrown; they end up in the
            // caller's map under the upper-case "ERROR" key.
            String errMessage = e.getMessage();
            commitSVNMsg.put("ERROR", "签入失败，错误原因：" + errMessage);
            return commitSVNMsg;
        }
    }

    /**
     * 校验根目录
     *
     * @param filePath
     * @param svnPath
     * @param clientManager
     * @return
     */
    public static void checkRootFolder(String filePath, String svnPath, SVNClientManager clientManager, JSONObject checkoutMsg) {
        File checkOutFile = new File(filePath);
        try {
            // A folder that is not yet a working-copy root, including a fresh empty one, is
            // checked out first. If it is still not a root afterwards, an error entry is recorded
            // and the steps below still run.
            Boolean flag = SVNWCUtil.isWorkingCopyRoot(checkOutFile);
            if (!flag) {
                checkedOut(checkOutFile, svnPath, clientManager, checkoutMsg);
                flag = SVNWCUtil.isWorkingCopyRoot(checkOutFile);
                if (!flag) {
                    checkoutMsg.put(ERROR, String.format("目录不是svn管理目录，请检查:%s", checkOutFile));
                }
            }
            SVNWCClient client = clientManager.getWCClient();
            // Cleanup clears locks left by interrupted operations, and revert drops local edits,
            // so the update to HEAD can bring in the repository state without conflicts.
            client.doCleanup(checkOutFile);
            client.doRevert(new File[]{checkOutFile}, SVNDepth.INFINITY, null);
            SVNRevision version1 = SVNRevision.HEAD;
            clientManager.getUpdateClient().doUpdate(checkOutFile, version1, SVNDepth.INFINITY, false, true);
        } catch (SVNException e) {
            // Recovery path: it retries cleanup, update, revert and resolve using the
            // non-recursive overloads. An error entry is written only if this second attempt also
            // throws.
            try {
                clientManager.getWCClient().doCleanup(checkOutFile);
                clientManager.getUpdateClient().doUpdate(checkOutFile, SVNRevision.HEAD, false);
                clientManager.getWCClient().doRevert(checkOutFile, false);
                clientManager.getWCClient().doResolve(checkOutFile, false);
            } catch (SVNException e1) {
                checkoutMsg.put(ERROR, String.format("更新本地文件svn路径：%s出错！解决办法：1、请到本地该路径下，执行svn的revert、update、cleanup后再试；" +
                        "2、删除该文件夹后再试。", checkOutFile));
            }
        }
    }


    /**
     * 签出svn元数据
     *
     * @param checkOutFile
     * @param svnPath
     * @param clientManager
     * @param checkoutMsg
     */
    private static void checkedOut(File checkOutFile, String svnPath, SVNClientManager clientManager, JSONObject checkoutMsg) {
        try {
            SVNUpdateClient updateClient = clientManager.getUpdateClient();
            // Externals are not ignored, so folders referenced through svn:externals are checked
            // out as well.
            updateClient.setIgnoreExternals(false);
            SVNURL url = SVNURL.parseURIEncoded(svnPath);
            // Checks out HEAD at full depth. Unversioned obstructions are not allowed, so existing
            // unversioned files in the target folder make the checkout fail. That failure is
            // recorded here, and the caller then detects it by checking the root again.
            updateClient.doCheckout(url, checkOutFile, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false);
        } catch (SVNException e) {
            checkoutMsg.put(ERROR, e.getMessage());
        }
    }

    /**
     * svn setup
     */
    public static void setupLibrary() {
        DAVRepositoryFactory.setup();
        SVNRepositoryFactoryImpl.setup();
        FSRepositoryFactory.setup();
    }

    /**
     * 获取svn客户端管理器
     *
     * @param svnPath
     * @param svnMsg
     * @param checkOutMsg
     * @return
     */
    public static SVNClientManager getClientManager(String svnPath, JSONObject svnMsg, JSONObject checkOutMsg) {
        setupLibrary();
        ISVNAuthenticationManager authManager = null;
        SVNRepository repository = null;
        try {
            // svnMsg must hold "username" and an encrypted "password". A missing key throws a
            // NullPointerException from toString, which the generic catch below turns into the
            // connection message.
            String userName = svnMsg.get("username").toString();
            String password = svnMsg.get("password").toString();
            password = EncryptUtils.decrypt(password);
            SVNURL url = SVNURL.parseURIEncoded(svnPath);
            repository = SVNRepositoryFactory.create(url);
            authManager = new BasicAuthenticationManager(
                    new SVNAuthentication[]{new SVNPasswordAuthentication(userName, password, false, url, false)});
            repository.setAuthenticationManager(authManager);
            // Probes the URL itself at the latest revision (-1). This also forces authentication,
            // so bad credentials fail here. A NONE result is turned into an SVNException, so a
            // missing path is reported like any other SVN error.
            SVNNodeKind nodeKind = repository.checkPath("", -1L);
            if (nodeKind == SVNNodeKind.NONE) {
                SVNErrorMessage err = SVNErrorMessage.create(SVNErrorCode.UNKNOWN, "svn路径出错");
                throw new SVNException(err);
            }
        } catch (SVNException e) {
            checkOutMsg.put(ERROR, e.getMessage());
            return null;
        } catch (Exception e) {
            checkOutMsg.put(ERROR, "svn连接出错,请检查svn用户名、密码、路径是否正确！");
            return null;
        } finally {
            // The probe repository exists only for validation, so its session is closed in every
            // outcome. The returned manager opens its own connections with the same authManager.
            if (repository != null) {
                repository.closeSession();
            }
        }
        // Read-only default options. Callers must dispose the returned manager, as both callers in
        // this class do in a finally block.
        DefaultSVNOptions options = SVNWCUtil.createDefaultOptions(true);
        return SVNClientManager.newInstance(options, authManager);
    }

    /**
     * 取svn路径
     *
     * @param formNumber
     * @return
     */
    public static String getSVNUrl(String formNumber) {
        // Resolves the form number to its app id and then to that app's SVN path. A blank or null
        // path is returned as it is, so callers have to check it before using it.
        String bizAppId = BizAppServiceHelp.getAppIdByFormNum(formNumber);
        String svnPath = BizAppServiceHelp.getSVNPathByAppId(bizAppId);
        if (StringUtils.isBlank(svnPath)) {
            return svnPath;
        }
        return svnPath;

    }

    /**
     * svn提交
     *
     * @param svnPath
     * @param message
     * @param formId
     * @param commitPath
     * @param svnMessage
     * @param localPath
     * @return
     */
    public static JSONObject commit(String svnPath, JSONObject message, String formId, List<String> commitPath
            , String svnMessage, String localPath) {
        // Ensures the checkout target exists before checkRootFolder tries to check out into it.
        File filePath = new File(localPath);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        JSONObject connectMsg = new JSONObject();
        SVNClientManager manager = getClientManager(svnPath, message, connectMsg);
        if (manager == null) {
            // Connection failures are reported in the caller's message map under "ERROR", the same
            // key the commit itself uses.
            message.put("ERROR", "签入失败，错误原因：" + connectMsg.get(ERROR));
            return message;
        }
        // This must run before the export. The working copy is reverted and updated here, so any
        // files written before this call would be discarded. After it, only the freshly exported
        // metadata shows up as a local change. Errors from the checkout are collected in a
        // throwaway object and are not returned to the caller.
        try {
            checkRootFolder(localPath, svnPath, manager, new JSONObject());
            expFormMetadata(formId, localPath);
            // Each commitPath entry becomes a File. The entries have to point into the working
            // copy at localPath for the add and commit to find them.
            return commit(commitPath, message, manager, svnMessage);
        } finally {
            manager.dispose();
        }
    }

    /**
     * 元数据导出
     *
     * @param formId
     */
    public static JSONObject expFormMetadata(String formId, String exportPath) {
        JSONObject checkInMsg = new JSONObject();
        try {
            // Element 0 is written last through saveDymFile, and elements 1 onward through
            // saveDymLangFile; all of them land in exportPath/metadata. A null or empty list
            // writes nothing, and the returned map is always empty. Any failure is rethrown as
            // KDBizException carrying only its message.
            List<DeployFile> list = MetadataDao.getFormDeployFile(formId);
            if (list != null && list.size() > 0) {
                String dymMeta = list.get(0).getFileContent();
                String dymFileName = list.get(0).getFileName();
                for (int i = 1; i < list.size(); i++) {
                    String dymLangMeta = list.get(i).getFileContent();
                    String dymLangFileName = list.get(i).getFileName();
                    saveDymLangFile(dymLangMeta, dymLangFileName, exportPath);
                }
                saveDymFile(dymMeta, dymFileName, exportPath);
            }
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
        return checkInMsg;
    }

    /**
     * 保存表单其他locale
     *
     * @param dymLangMeta
     * @param dymLangFileName
     * @param exportPath
     */
    private static void saveDymLangFile(String dymLangMeta, String dymLangFileName, String exportPath) {
        String fullPath = getMetaXmlPath(dymLangFileName, exportPath);
        // The file name is used as a regular expression to cut the full path. For example,
        // "/tmp/x/metadata/a.dym" split by "a.dym" leaves "/tmp/x/metadata/" as element 0, the
        // parent folder that is created if it is missing.
        String[] abovePath = fullPath.split(dymLangFileName);
        File fileAbovePath = new File(abovePath[0]);
        if (!fileAbovePath.exists()) {
            fileAbovePath.mkdirs();
        }
        final File file = new File(fullPath);
        // Deleting first means the old content is replaced completely; the stream below writes the
        // new text as UTF-8.
        if (file.exists()) {
            file.delete();
        }
        try (final FileOutputStream outputStream = new FileOutputStream(file);
             final OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8")) {
            file.createNewFile();
            writer.write(dymLangMeta);
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 获得完整的元数据文件路径
     *
     * @param filename
     * @param exportPath
     * @return
     */
    public static String getMetaXmlPath(String filename, String exportPath) {
        // Always joins with forward slashes, for example ("a.dym", "/tmp/x") gives
        // "/tmp/x/metadata/a.dym"; Java on Windows also accepts this separator.
        return String.format("%s/metadata/%s", exportPath, filename);
    }

    /**
     * 保存表单dym文件
     *
     * @param dymMeta
     * @param dymFileName
     * @param exportPath
     */
    private static void saveDymFile(String dymMeta, String dymFileName, String exportPath) {
        // Same steps as saveDymLangFile, applied to the form's first deploy file.
        String fullPath = getMetaXmlPath(dymFileName, exportPath);
        String[] abovePath = fullPath.split(dymFileName);
        File fileAbovePath = new File(abovePath[0]);
        if (!fileAbovePath.exists()) {
            fileAbovePath.mkdirs();
        }
        final File file = new File(fullPath);
        if (file.exists()) {
            file.delete();
        }
        try (final FileOutputStream outputStream = new FileOutputStream(file);
             final OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8")) {
            file.createNewFile();
            writer.write(dymMeta);
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    public static JSONObject commit(List<String> fileList, JSONObject commitSVNMsg, SVNClientManager manager,
                                    String svnMessage) {
        final java.util.List<File> files = new ArrayList<>(10);
        // Each string is treated as a local file path; relative paths resolve against the process
        // working directory, not against the working copy.
        for (String url : fileList) {
            File file = new File(url);
            files.add(file);
        }
        File[] filetocommit = files.toArray(new File[0]);
        return commit(manager, filetocommit, commitSVNMsg, svnMessage);
    }

    /**
     * 保存表单相关sql文件
     *
     * @param content
     * @param fileName
     * @param filePath
     */
    public static void saveFile(String content, String fileName, String filePath) {
        // Writes to filePath/fileName.sql with the platform default charset, overwriting any
        // existing content. The folder must already exist, otherwise createNewFile throws and a
        // KDBizException is raised.
        File file = new File(filePath + File.separator + fileName + ".sql");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new KDBizException(e.getMessage());
            }
        }
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 删除元数据
     *
     * @param svnPath
     * @param username
     * @param password
     * @param formUrls
     * @param annotaion
     * @return
     */
    public static JSONObject deleteMeta(String svnPath, String username, String password,
                                        List<String> formUrls, String annotaion) {
        JSONObject svnMsg = new JSONObject();
        svnMsg.put("username", username);
        // The plain password is encrypted so the map matches the format getClientManager expects,
        // since that method decrypts it again.
        svnMsg.put("password", EncryptUtils.encrypt(password));
        SVNURL[] deleteUrls = new SVNURL[formUrls.size()];
        for (int i = 0; i < formUrls.size(); i++) {
            String deleteUrl = formUrls.get(i);
            try {
                // A single malformed URL aborts the whole call with KDBizException before any
                // connection is made.
                deleteUrls[i] = SVNURL.parseURIEncoded(deleteUrl);
            } catch (SVNException e) {
                throw new KDBizException(e.getMessage());
            }
        }
        JSONObject connectMsg = new JSONObject();
        // svnPath is used only to validate the connection and credentials; the deletions act on
        // formUrls.
        SVNClientManager manager = getClientManager(svnPath, svnMsg, connectMsg);
        if (manager == null) {
            JSONObject result = new JSONObject();
            result.put("fail", "svn上未删除，原因" + connectMsg.get(ERROR));
            return result;
        }
        try {
            return deleteSVN(manager, deleteUrls, annotaion);
        } finally {
            manager.dispose();
        }
    }

    /**
     * 删除svn数据
     *
     * @param clientManager
     * @param deleteUrls
     * @param deleteMessage
     * @return
     */
    public static JSONObject deleteSVN(SVNClientManager clientManager, SVNURL[] deleteUrls, String deleteMessage) {
        SVNCommitClient commitClient = clientManager.getCommitClient();
        JSONObject result = new JSONObject();
        try {
            // Deletes all the URLs directly in the repository as one commit with the given
            // message, without any working copy; success or the SVN error text is reported in the
            // result map.
            commitClient.doDelete(deleteUrls, deleteMessage);
            result.put("result", "success");
        } catch (SVNException e) {
            result.put("fail", "svn上未删除，原因" + e.getMessage());
        }
        return result;
    }

    /**
     * 创建删除语句
     *
     * @param number
     * @param id
     * @return
     */
    public static String createRemoveSql(String number, String id) {
        // 转义单引号，防止id中的引号破坏生成的sql
        String safeId = id == null ? null : id.replace("'", "''");
        // Builds nine DELETE statements separated by newlines, all keyed on the same escaped id.
        // For example, id "a'b" gives FID = 'a''b'. A null id is concatenated as the text null,
        // giving FID = 'null'.
        return "DELETE FROM T_META_FORMDESIGN WHERE FID = '" + safeId + "';"
                + "\nDELETE FROM T_META_FORMDESIGN_L WHERE FID = '" + safeId + "';"
                + "\nDELETE FROM T_META_ENTITYDESIGN WHERE FID = '" + safeId + "';"
                + "\nDELETE FROM T_META_ENTITYDESIGN_L WHERE FID = '" + safeId + "';"
                + "\nDELETE FROM T_META_FORM WHERE FID = '" + safeId + "';"
                + "\nDELETE FROM T_META_ENTITY WHERE FID = '" + safeId + "';"
                + "\nDELETE FROM T_META_ENTITYINFO WHERE FMAINENTITYID = '" + safeId + "';"
                + " \nDELETE FROM T_META_MAINENTITYINFO WHERE FDENTITYID = '" + safeId + "';"
                + "\nDELETE FROM t_meta_bizunitrelform WHERE FID = '" + safeId + "';";
    }

}
