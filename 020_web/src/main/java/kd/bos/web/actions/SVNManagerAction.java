/*
 * Compares, writes back and commits metadata files (scripts, pages, apps and clouds) against an
 * SVN repository through SVNKit, answering each HTTP handler with a JSON map. For a diff,
 * getScriptContent reads the stored content through BOS services and the repository content at a
 * chosen revision through an svn cat. For a commit, submitToSvn and allsubmit follow one pipeline:
 * take credentials from the session or a distributed cache, refuse if the target file is locked,
 * write the new text into a per-request folder under user.home/metadata, check out the remote
 * metadata folder over it, then add, commit and delete that folder. The remaining handlers write
 * content back to stored objects through service calls, or save files under user.home/metadata.
 * Every SVN step builds its own SVNClientManager from decrypted credentials and disposes it when
 * finished, so no SVN state is kept between calls.
 */
package kd.bos.web.actions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.util.EncryptUtils;
import kd.bos.servicehelper.DispatchServiceHelper;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNInfo;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;
import org.tmatesoft.svn.core.wc2.SvnCat;
import org.tmatesoft.svn.core.wc2.SvnTarget;

/**
 * Holds no instance state, so one instance can serve any number of requests; each request's
 * temporary files live in a folder named after its trace id.
 */
public class SVNManagerAction{
    /**
     * Thrown only when createNewFile reports false after any earlier copy of the file has already
     * been deleted.
     */
    private static final String FILE_ALREADY_EXISTS = "File already exists";

    /**
     * Request parameter with the repository URL that the client works with. It also feeds the
     * session key that the SVN credentials are stored under.
     */
    private static final String SVN_PATH = "svnpath";
    /**
     * Request parameter carrying the session id whose session holds the SVN credentials. When it
     * is blank, getSessionIdForSvnDiff substitutes a fixed default id.
     */
    private static final String SVN_MSG = "svnmsg";
    /**
     * Type for a single page file. The page, app and cloud readers also use it internally to fetch
     * each of their files one at a time.
     */
    private static final String A_PAGE = "apage";
    private static final String FILENAME = "filename";
    private static final String CONTENT = "content";
    private static final String SCRIPT = "script";
    private static final String TXT_SCRIPT_NUMBER = "txt_scriptnumber";
    /**
     * Map key under which page, app and cloud objects keep their list of file maps, each with a
     * filename and content.
     */
    private static final String FILE_CONTENT = "filecontent";
    /**
     * Type value for clouds. Lock checks and commits for this type use the bizappid parameter to
     * find the repository path.
     */
    private static final String CLOUD = "cloud";

    private static final String BIZ_SCRIPT_SERVICE = "BizScriptService";
    private static final String METADATA = "/metadata/";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    /**
     * Distributed cache region used as the credential fallback. Inside it, entries are keyed as
     * "username_<userId>" and "password_<userId>".
     */
    private static final String CACHE_REGIONINFO = "SVN_LOGININFO";
    private static final String SUCCESS = "success";
    private static final String SUBMIT_INFO = "submitinfo";

    /**
     * Message returned whenever a submit finds nothing to commit. It is loaded through ResManager
     * under key SVNManagerAction_0 of the bos-webactions resource.
     */
    private static final String MESSAGE = "与svn内容一致，无需提交！";
    // 多语言
    private static final String SVN_MANAGER_ACTION_0 = "SVNManagerAction_0";
    private static final String BOS_WEBACTIONS = "bos-webactions";
    private static final String BIZ_APP_ID = "bizappid";
    private static final String BIZ_APP_SERVICE = "BizAppService";
    private static final String GET_APP_ID_BY_FORM_ID = "getAppIdByFormId";
    private static final String GET_APP_NUMBER_BY_APP_ID = "getAppNumberByAppId";
    private static final String USER_HOME = "user.home";
    private static final String METADATA1 = "metadata";

    private static final String GET_SVN_PATH_BY_APP_ID = "getSVNPathByAppId";
    private static final String ERROR = "error";
    private static final String FORMAT = "%s/metadata/%s";

    private static Log log = LogFactory.getLog(SVNManagerAction.class);

    /**
     * Returns a left/right pair for a diff view. The left side holds either the stored content
     * ("locale") or a numbered revision; the right side holds HEAD or a numbered revision. For
     * oldversion="12" and newversion="head", the names are "Revision 12" and "Revision head". The
     * content is a string for script and apage types and a list of file maps for page, app and
     * cloud.
     */
    @SuppressWarnings("unchecked")
    public void getScriptContent(HttpServletRequest request,HttpServletResponse response) throws Exception {
        String id = request.getParameter("id");
        String type = request.getParameter("type");
        String svnPath = request.getParameter(SVN_PATH);
        String oldVersion = request.getParameter("oldversion");
        String newVersion = request.getParameter("newversion");
        // svn认证信息的会话标识
        String sessionId = request.getParameter(SVN_MSG);

        // For apage and unknown types this map is empty, which is why the apage file name comes
        // from the request instead.
        Map<String, Object> fileInfo = getFileInfo(id, type);
        String fileName = A_PAGE.equalsIgnoreCase(type)?request.getParameter(FILENAME):(String) fileInfo.get(FILENAME);

        Map<String, Object> result = new HashMap<>();

        // "locale" means the stored content rather than a repository revision; nothing is fetched
        // from SVN for this side.
        if ("locale".equals(oldVersion)) {
            result.put("localecontent", fileInfo.get(CONTENT));
            result.put("localename", "Revision locale");
        } else {
            // Any other oldversion text is handed to SVNRevision.parse, so the client must send a
            // revision form SVNKit understands, such as a revision number.
            Object svnVersionContent = getSvnVersionContent(id, type, fileName, SVNRevision.parse(oldVersion), svnPath,sessionId);
            result.put("localecontent", svnVersionContent);
            result.put("localename", "Revision " + oldVersion);
        }
        // "head" passes a null revision, which doGetFileContent turns into SVNRevision.HEAD.
        if ("head".equals(newVersion)) {
            Object svnContent = getSvnVersionContent(id, type, fileName, null, svnPath,sessionId);
            result.put("svncontent", svnContent);
            result.put("svnname", "Revision head");
        } else {
            Object svnVersionContent = getSvnVersionContent(id, type, fileName, SVNRevision.parse(newVersion), svnPath,sessionId);
            result.put("svncontent", svnVersionContent);
            result.put("svnname", "Revision " + newVersion);
        }
        // 返回数据
        setReturnData(response, result);
    }

    /**
     * Collects the stored content and file name for one object. A script yields its tag text and
     * "<number>.ks". Page, app and cloud yield their file list and file name. Any other type
     * yields an empty map.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> getFileInfo(String id,String type){
        Map<String, Object> fileInfo = new HashMap<>();

        if (SCRIPT.equalsIgnoreCase(type)) {
            LinkedHashMap<String, Object> scriptInfo = getScriptDynamicObject(id);
            fileInfo.put(CONTENT, scriptInfo.get("txt_scriptcontext_tag"));
            // For script number "S01", the file name becomes "S01.ks", which is the name used in
            // the repository under /metadata/.
            fileInfo.put(FILENAME, scriptInfo.get(TXT_SCRIPT_NUMBER) + ".ks");
        } else if ("page".equalsIgnoreCase(type)) {
            LinkedHashMap<String, Object> pageInfo = getPageDynamicObject(id);
            // The content here is the whole list of file maps, not a single string, so callers
            // must handle both shapes.
            fileInfo.put(CONTENT, (ArrayList<Map<String, String>> )pageInfo.get(FILE_CONTENT));
            fileInfo.put(FILENAME, pageInfo.get(FILENAME));
        } else if ("app".equalsIgnoreCase(type)) {
            LinkedHashMap<String, Object> pageInfo = getAppDynamicObject(id);
            fileInfo.put(CONTENT, (ArrayList<Map<String, String>> )pageInfo.get(FILE_CONTENT));
            fileInfo.put(FILENAME, pageInfo.get(FILENAME));
        } else if (CLOUD.equalsIgnoreCase(type)) {
            LinkedHashMap<String, Object> pageInfo = getCloudDynamicObject(id);
            fileInfo.put(CONTENT, (ArrayList<Map<String, String>> )pageInfo.get(FILE_CONTENT));
            fileInfo.put(FILENAME, pageInfo.get(FILENAME));
        }
        return fileInfo;
    }

    /**
     * Asks BizScriptService for the page as a JSON string and returns its "pageobject" entry. The
     * cast requires the deserializer to produce a LinkedHashMap for that nested object; otherwise
     * a ClassCastException is raised.
     */
    @SuppressWarnings( "unchecked" )
    private LinkedHashMap<String, Object> getPageDynamicObject(String formId){
        String pageObjectString = (String) DispatchServiceHelper.invokeBOSService(BIZ_SCRIPT_SERVICE, "getPageContentByID", formId);
        Map<String, Object> ret = (Map<String, Object>) SerializationUtils.fromJsonString(pageObjectString, Map.class);
        return (LinkedHashMap<String, Object>) ret.get("pageobject");
    }

    /**
     * Same pattern as the page reader, but for "scriptobject". Its txt_scriptnumber and bizappid
     * entries are read elsewhere to build repository and local paths.
     */
    @SuppressWarnings( "unchecked" )
    private LinkedHashMap<String, Object> getScriptDynamicObject(String scriptId){
        String scriptObjectString = (String) DispatchServiceHelper.invokeBOSService(BIZ_SCRIPT_SERVICE, "getScriptContentByID", scriptId);
        Map<String, Object> ret = (Map<String, Object>) SerializationUtils.fromJsonString(scriptObjectString, Map.class);
        return (LinkedHashMap<String, Object>) ret.get("scriptobject");
    }

    /**
     * Same pattern, but for "appobject". Here the id passed in is the app id itself.
     */
    @SuppressWarnings( "unchecked" )
    private LinkedHashMap<String, Object> getAppDynamicObject(String appId){
        String appObjectString = (String) DispatchServiceHelper.invokeBOSService(BIZ_SCRIPT_SERVICE, "getAppContentByID", appId);
        Map<String, Object> ret = (Map<String, Object>) SerializationUtils.fromJsonString(appObjectString, Map.class);
        return (LinkedHashMap<String, Object>) ret.get("appobject");
    }

    /**
     * Same pattern, but for "cloudobject", keyed by cloud id.
     */
    @SuppressWarnings( "unchecked" )
    private LinkedHashMap<String, Object> getCloudDynamicObject(String cloudId){
        String cloudObjectString = (String) DispatchServiceHelper.invokeBOSService(BIZ_SCRIPT_SERVICE, "getCloudContentByID", cloudId);
        Map<String, Object> ret = (Map<String, Object>) SerializationUtils.fromJsonString(cloudObjectString, Map.class);
        return (LinkedHashMap<String, Object>) ret.get("cloudobject");
    }

    /**
     * Fetches repository content at a revision (null means HEAD). Page, app and cloud types fan
     * out per file and return lists. Script and apage read one file at svnPath/metadata/fileName.
     * Script text is converted by getScriptContentByFile; apage text is returned raw; any other
     * type gets null.
     */
    private Object getSvnVersionContent(String id,String type,String fileName, SVNRevision oldVersion,String svnPath,String sessionId) throws Exception{
        if ("page".equalsIgnoreCase(type)) {
            return getPageSvnVersionContent(id, oldVersion,svnPath,sessionId);
        } else if ("app".equalsIgnoreCase(type)) {
            return getAppSvnVersionContent(id, oldVersion,svnPath,sessionId);
        } else if ( CLOUD.equals(type)) {
            return getCloudSvnVersionContent(id, oldVersion,svnPath,sessionId);
        }
        // Only the script and apage branches reach this point; for scripts, the fileName argument
        // already carries the ".ks" suffix.
        String svnFilePath = svnPath + METADATA + fileName;

        // The whole file is buffered in memory before it is decoded, so the decode below always
        // works on complete byte sequences.
        OutputStream output = new ByteArrayOutputStream();

        // Credentials are looked up again for every file, so a page with three files reads the
        // session and decrypts the password three times.
        JSONObject userInfo = getSvnUserInfo(svnPath,sessionId);
        String userName = userInfo.getString(USERNAME);
        String passWord = userInfo.getString(PASSWORD);
        // 密码解密
        passWord = EncryptUtils.decrypt(passWord);
        // A fresh client manager is built per file and released right after the cat.
        SVNClientManager clientManager = authSvn(svnFilePath, userName, passWord);
        // Repository errors are only logged inside doGetFileContent, so a missing file or revision
        // leaves the buffer empty and the content becomes "".
        doGetFileContent(clientManager, oldVersion, svnFilePath, output);
        clientManager.dispose();
        byte[] byteArr = ((ByteArrayOutputStream) output).toByteArray();
        // Repository bytes are decoded as UTF-8, the same charset exportNewFile writes with, so
        // text round-trips unchanged.
        String content = new String(byteArr, StandardCharsets.UTF_8);

        if (SCRIPT.equalsIgnoreCase(type)) {
            // A blank file is returned as it is rather than sent to the script service for
            // conversion.
            if (StringUtils.isBlank(content)) {
                return content;
            }
            return (String) DispatchServiceHelper.invokeBOSService(BIZ_SCRIPT_SERVICE,"getScriptContentByFile", content);
        } else {
            if (A_PAGE.equalsIgnoreCase(type)) {
                return content;
            }
        }
        // Reached only for types other than script and apage.
        return null;
    }

    /**
     * Lists the repository version of every file the stored page currently has, in stored order,
     * as maps of filename and content. Files that exist only in the repository are not included,
     * and a file that cannot be read comes back as "".
     */
    @SuppressWarnings( {"unchecked"} )
    private Object getPageSvnVersionContent(String formId,SVNRevision oldVersion,String svnPath,String sessionId)throws Exception {
        LinkedHashMap<String, Object> pageInfo = getPageDynamicObject(formId);
        ArrayList<Map<String, String>> files = (ArrayList<Map<String, String>>) pageInfo.get(FILE_CONTENT);

        ArrayList<Map<String, Object>> svnFiles = new ArrayList<>();

        for (int i = 0; i < files.size(); i++) {
            Map<String, String> file = files.get(i);
            String fileName = file.get(FILENAME);
            // Each file is read through the apage branch, which returns the raw UTF-8 text.
            String fileContent = (String) getSvnVersionContent(formId, "apage", fileName, oldVersion,svnPath,sessionId);

            Map<String, Object> svnFile = new HashMap<>();
            svnFile.put(FILENAME, fileName);
            svnFile.put(FILE_CONTENT, fileContent);
            svnFiles.add(svnFile);
        }

        return svnFiles;
    }

    /**
     * Same per-file fan-out as the page reader, but it takes the file list from the stored app
     * object.
     */
    @SuppressWarnings( "unchecked" )
    private Object getAppSvnVersionContent(String formId, SVNRevision oldVersion,String svnPath,String sessionId)throws Exception {
        LinkedHashMap<String, Object> appInfo = getAppDynamicObject(formId);
        ArrayList<Map<String, String>> files = (ArrayList<Map<String, String>>) appInfo.get(FILE_CONTENT);

        ArrayList<Map<String, Object>> svnFiles = new ArrayList<>();

        for (int i = 0; i < files.size(); i++) {
            Map<String, String> file = files.get(i);
            String fileName = file.get(FILENAME);
            String fileContent = (String) getSvnVersionContent(formId, "apage", fileName, oldVersion,svnPath,sessionId);

            Map<String, Object> svnFile = new HashMap<>();
            svnFile.put(FILENAME, fileName);
            svnFile.put(FILE_CONTENT, fileContent);
            svnFiles.add(svnFile);
        }

        return svnFiles;
    }

    /**
     * Same per-file fan-out as the page reader, but it takes the file list from the stored cloud
     * object.
     */
    @SuppressWarnings( "unchecked" )
    private Object getCloudSvnVersionContent(String formId, SVNRevision oldVersion,String svnPath,String sessionId)throws Exception {
        LinkedHashMap<String, Object> cloudInfo = getCloudDynamicObject(formId);
        ArrayList<Map<String, String>> files = (ArrayList<Map<String, String>>) cloudInfo.get(FILE_CONTENT);

        ArrayList<Map<String, Object>> svnFiles = new ArrayList<>();

        for (int i = 0; i < files.size(); i++) {
            Map<String, String> file = files.get(i);
            String fileName = file.get(FILENAME);
            String fileContent = (String) getSvnVersionContent(formId, "apage", fileName, oldVersion,svnPath,sessionId);

            Map<String, Object> svnFile = new HashMap<>();
            svnFile.put(FILENAME, fileName);
            svnFile.put(FILE_CONTENT, fileContent);
            svnFiles.add(svnFile);
        }
        return svnFiles;
    }

    /**
     * Serializes the result map to JSON and writes it as the response body. Every request handler
     * here ends through this method.
     */
    private void setReturnData(HttpServletResponse response,Map<String, Object> result) throws IOException {
        String resultToString = SerializationUtils.toJsonString(result);
        ActionUtil.writeResponseJson(response, resultToString);
    }

    /**
     * Commits one object's new content. The order is: an early exit on ischanged, credential
     * lookup, a lock check, then a type-specific submit. For any type other than script, page,
     * apage, app and cloud, no branch runs and an empty JSON object is returned. The svnpath
     * parameter is used only to find credentials; the submit helpers look the repository path up
     * from the app id.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void submitToSvn(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        String isChanged = request.getParameter("ischanged");
        // When ischanged is "true", the handler answers with success and the no-change message
        // without contacting SVN.
        if("true".equals(isChanged)) {
            result.put("type", "info");
            result.put(SUCCESS, true);
            result.put(SUBMIT_INFO, ResManager.loadKDString(MESSAGE, SVN_MANAGER_ACTION_0, BOS_WEBACTIONS));
            setReturnData(response, result);
            return;
        }
        String annotation = request.getParameter("annotation");
        String id = request.getParameter("id");
        String content = request.getParameter(CONTENT);
        String type = request.getParameter("type");
        String fileName = request.getParameter(FILENAME);
        // svn认证信息的会话标识
        String sessionId = request.getParameter(SVN_MSG);
        String svnPath = request.getParameter(SVN_PATH);

        // The returned object is never null; missing credentials leave null username or password
        // values.
        JSONObject userInfo = getSvnUserInfo(svnPath,sessionId);

        String userName = userInfo.getString(USERNAME);
        String passWord = userInfo.getString(PASSWORD);

        // 密码解密
        passWord = EncryptUtils.decrypt(passWord);

        // A non-null lock owner stops the submit before any file is written.
        String lockUser = null;
        // For clouds, the lock lookup needs the app id, because getSVNLockUser resolves the
        // repository path through getSVNPathByAppId.
        if(CLOUD.equals(type)) {
            String bizAppId = request.getParameter(BIZ_APP_ID);
            lockUser = getSVNLockUser(bizAppId, type, userName, passWord, fileName);
        }else {
            lockUser = getSVNLockUser(id, type, userName, passWord, fileName);
        }
        // The message names the owner reported by SVN, for example "...user1...", so the user
        // knows who must release the lock.
        if(lockUser != null) {
            result.put("type", "info");
            result.put(SUCCESS, false);
            result.put(SUBMIT_INFO, ResManager.loadKDString("资源已被", "SVNManagerAction_1", BOS_WEBACTIONS)+lockUser+ResManager.loadKDString("锁定，无法提交，请先找他解锁！", "SVNManagerAction_2", BOS_WEBACTIONS));
            setReturnData(response, result);
            return;
        }

        // Script, app and cloud each have their own helper; both page and apage go to
        // submitPageToSvn.
        if (SCRIPT.equalsIgnoreCase(type)) {
            result = submitScriptToSvn(id, type, content, userName, passWord,annotation);
        } else if (!"page".equalsIgnoreCase(type) && !A_PAGE.equalsIgnoreCase(type)) {
            if ("app".equalsIgnoreCase(type)) {
                result = submitAppToSvn(id, type, fileName, content, userName, passWord,annotation);
            } else if (CLOUD.equalsIgnoreCase(type)) {
                String bizAppId = request.getParameter(BIZ_APP_ID);
                result = submitCloudToSvn(id, bizAppId, type, fileName, content, userName, passWord,annotation);
            }
        } else {
            result = submitPageToSvn(id, type, fileName, content, userName, passWord,annotation);
        }

        setReturnData(response, result);

    }

    /**
     * Commits one page file. The content must start with the exact UTF-8 XML declaration, and the
     * unit-test service must return code "0". If the content equals the HEAD text, the no-change
     * message is returned. Otherwise the file is written to a trace-id folder, checked out over,
     * committed, and the folder is deleted.
     */
    @SuppressWarnings( "unchecked" )
    private Map<String, Object> submitPageToSvn(String id, String type, String fileName, String content, String userName, String passWord,String annotation)throws IOException {
        Map<String, Object> result = new HashMap<>();
        // Null content skips this check. Any other text must start with the exact declaration; a
        // leading byte-order mark or whitespace fails it.
        if (content != null && !content.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
            result.put("type", "info");
            result.put(SUCCESS, false);
            result.put(SUBMIT_INFO, ResManager.loadKDString("文本头包含非正常字符，请验证后再迁入", "SVNManagerAction_3", BOS_WEBACTIONS) + fileName);
            return result;
        }
        //根据页面id，检查是否已绑定单元测试
        String message = (String) DispatchServiceHelper.invokeBOSService("UnitTestService", "checkInStatus",id);
        // The service reply is expected to be a JSON object with "code" and "msg".
        JSONObject jsonMsg = (JSONObject) JSONObject.parse(message);
        String msg = jsonMsg.getString("msg");
        String code = jsonMsg.getString("code");

        // Any code other than the string "0", including a missing one, rejects the check-in and
        // appends the service's msg to the message.
        if (!"0".equals(code)) {
            result.put("type", "info");
            result.put(SUCCESS, false);
            result.put(SUBMIT_INFO, ResManager.loadKDString("迁入失败，页面未绑定单元测试，原因：", "SVNManagerAction_4", BOS_WEBACTIONS) + msg);
            return result;
        }
        // Both the app id and the repository path are derived from the form id here, not taken
        // from the request's svnpath.
        String bizAppId = (String) DispatchServiceHelper.invokeBOSService(BIZ_APP_SERVICE, GET_APP_ID_BY_FORM_ID, id);
        String bizAppNumber = (String) DispatchServiceHelper.invokeBOSService(BIZ_APP_SERVICE, GET_APP_NUMBER_BY_APP_ID, bizAppId);
        // For user.home "/home/u", app number "fin" and trace id "t1", this gives
        // "/home/u/metadata/fin/t1", and the file goes under ".../t1/metadata/".
        String localPath = System.getProperty(USER_HOME) + File.separator + METADATA1 + File.separator
                + bizAppNumber + File.separator + RequestContext.get().getTraceId();//本地路径
        String svnPath = (String) DispatchServiceHelper.invokeBOSService(BIZ_APP_SERVICE, GET_SVN_PATH_BY_APP_ID, bizAppId);
        // For pages, this returns the HEAD text of the file, or "" if it could not be read.
        String fileContent = getNewFileContent(type, svnPath, fileName, content, userName, passWord, id);
        // A file missing from the repository yields "", so only empty submitted content counts as
        // unchanged in that case.
        if (fileContent != null && fileContent.equals(content)) {
            result.put("type", "info");
            result.put(SUCCESS, true);
            result.put(SUBMIT_INFO, ResManager.loadKDString(MESSAGE, SVN_MANAGER_ACTION_0, BOS_WEBACTIONS));
            return result;
        }
        // The file is written to localPath/metadata/fileName; fileInside rejects names that would
        // land outside that folder.
        exportNewFile(fileName, "page", localPath, content);
        File file1 = new File(getMetadataPath(localPath));
        // These paths are the ones updated after checkout, so that they are matched against any
        // existing repository files.
        File[] listFile = file1.listFiles();
        // The checkout target is the repository's metadata folder, taken from the looked-up
        // svnPath.
        Map<String, Object> checkoutMap = checkoutAppMetadata(file1, this.getMetadataPath(svnPath), listFile, userName, passWord);
        // The commit runs only if both the checkout and the update reported no error.
        if (checkoutMap.get(ERROR) == null) {
            Map<String, Object> commitMap = commitAppMetadata(file1, this.getMetadataPath(svnPath), userName, passWord,annotation);
            showCommitMsg(commitMap, result);
        } else {
            // On a checkout failure, the raw error text, such as "svn checkout error:...", is
            // returned as the message.
            result.put(SUBMIT_INFO, checkoutMap.get(ERROR));
            result.put(SUCCESS, false);
        }
        //删除本地文件
        deleteFile(localPath);
        return result;
    }

    /**
     * Commits one app file using the same export, checkout and commit pipeline as pages, but
     * without the XML header and unit-test checks. Here the id is the app id, and it is used
     * directly for the app number and the repository path.
     */
    @SuppressWarnings( "unchecked" )
    private Map<String, Object> submitAppToSvn(String id, String type, String fileName, String content, String userName, String passWord,String annotation)throws IOException {
        Map<String, Object> result = new HashMap<>();
        // The app number names the local folder, so parallel requests for one app are kept apart
        // only by their trace ids.
        String bizAppNumber = (String) DispatchServiceHelper.invokeBOSService(BIZ_APP_SERVICE, GET_APP_NUMBER_BY_APP_ID, id);
        String localPath = System.getProperty(USER_HOME) + File.separator + METADATA1 + File.separator
                + bizAppNumber + File.separator + RequestContext.get().getTraceId();//本地路径
        String svnPath = (String) DispatchServiceHelper.invokeBOSService(BIZ_APP_SERVICE, GET_SVN_PATH_BY_APP_ID, id);
        String fileContent = getNewFileContent(type, svnPath, fileName, content, userName, passWord, id);

        // Unchanged content returns success with the no-change message before anything is written
        // to disk.
        if (fileContent != null && fileContent.equals(content)) {
            result.put("type", "info");
            result.put(SUCCESS, true);
            result.put(SUBMIT_INFO, ResManager.loadKDString(MESSAGE, SVN_MANAGER_ACTION_0, BOS_WEBACTIONS));
            return result;
        }

        // The file is exported under the "app" type, which uses the same path format as page
        // files.
        exportNewFile(fileName, "app", localPath, content);
        File file1 = new File(getMetadataPath(localPath));
        File[] listFile = file1.listFiles();
        Map<String, Object> checkoutMap = checkoutAppMetadata(file1, this.getMetadataPath(svnPath), listFile, userName, passWord);
        if (checkoutMap.get(ERROR) == null) {
            Map<String, Object> commitMap = commitAppMetadata(file1, this.getMetadataPath(svnPath), userName, passWord,annotation);
            showCommitMsg(commitMap, result);
        } else {
            result.put(SUBMIT_INFO, checkoutMap.get(ERROR));
            result.put(SUCCESS, false);
        }
        //删除本地文件
        deleteFile(localPath);
        return result;
    }

    /**
     * Commits one cloud file. The local folder is named after the cloud's number, while the
     * repository path comes from the separate bizAppId, so a cloud is committed into its app's
     * repository.
     */
    @SuppressWarnings( { "unchecked" } )
    private Map<String, Object> submitCloudToSvn(String bizCloudId, String bizAppId, String type, String fileName, String content, String userName, String passWord,String annotation)throws IOException {
        Map<String, Object> result = new HashMap<>();

        String cloudStr = (String) DispatchServiceHelper.invokeBOSService(BIZ_APP_SERVICE, "getCloudInfoById", bizCloudId);
        JSONObject cloudObj = (JSONObject) JSONObject.parse(cloudStr);
        // The number is lowercased for the folder name; for example, "FIN" becomes
        // ".../metadata/fin/<traceId>".
        String bizCloudNumber = cloudObj.getString("number").toLowerCase();
        String localPath = System.getProperty(USER_HOME) + File.separator + METADATA1 + File.separator
                + bizCloudNumber + File.separator + RequestContext.get().getTraceId();//本地路径
        String svnPath = (String) DispatchServiceHelper.invokeBOSService(BIZ_APP_SERVICE, GET_SVN_PATH_BY_APP_ID, bizAppId);
        // For clouds, getNewFileContent ignores the id and returns the HEAD text of the named
        // file.
        String fileContent = getNewFileContent(type, svnPath, fileName, content, userName, passWord, bizCloudId);

        if (fileContent != null && fileContent.equals(content)) {
            result.put("type", "info");
            result.put(SUCCESS, true);
            result.put(SUBMIT_INFO, ResManager.loadKDString(MESSAGE, SVN_MANAGER_ACTION_0, BOS_WEBACTIONS));
            return result;
        }

        // Cloud files are exported under the same metadata layout as app files.
        exportNewFile(fileName, CLOUD, localPath, content);
        File file1 = new File(getMetadataPath(localPath));
        File[] listFile = file1.listFiles();
        Map<String, Object> checkoutMap = checkoutAppMetadata(file1, this.getMetadataPath(svnPath), listFile, userName, passWord);
        if (checkoutMap.get(ERROR) == null) {
            Map<String, Object> commitMap = commitAppMetadata(file1, this.getMetadataPath(svnPath), userName, passWord,annotation);
            showCommitMsg(commitMap, result);
        } else {
            result.put(SUBMIT_INFO, checkoutMap.get(ERROR));
            result.put(SUCCESS, false);
        }
        //删除本地文件
        deleteFile(localPath);
        return result;
    }

    /**
     * Commits one script. The script service renders the file text from the submitted content, and
     * that rendered text, not the raw request content, is compared with HEAD and written. The
     * repository path and the local folder both come from the script's bizappid.
     */
    @SuppressWarnings( "unchecked" )
    private Map<String, Object> submitScriptToSvn(String id, String type, String content, String userName, String passWord,String annotation) throws IOException{
        Map<String, Object> result = new HashMap<>();
        LinkedHashMap<String, Object> scriptInfo = getScriptDynamicObject(id);
        // The script number is the base file name; getNewFileContent and exportNewFile both add
        // ".ks".
        String scriptNumber = (String) scriptInfo.get(TXT_SCRIPT_NUMBER);
        String bizAppId = (String) scriptInfo.get("bizappid");
        String bizAppNumber = (String) DispatchServiceHelper.invokeBOSService(BIZ_APP_SERVICE, GET_APP_NUMBER_BY_APP_ID, bizAppId);

        String localPath = System.getProperty(USER_HOME) + File.separator + METADATA1 + File.separator
                + bizAppNumber + File.separator + RequestContext.get().getTraceId();//本地路径
        String svnPath = (String) DispatchServiceHelper.invokeBOSService(BIZ_APP_SERVICE, GET_SVN_PATH_BY_APP_ID, bizAppId);
        String fileContent = getNewFileContent(type, svnPath, scriptNumber, content, userName, passWord, id);

        // "nochange" is a marker returned by getNewFileContent when the rendered text equals HEAD.
        if ("nochange".equals(fileContent)) {
            result.put("type", "info");
            result.put(SUCCESS, true);
            result.put(SUBMIT_INFO, ResManager.loadKDString(MESSAGE, SVN_MANAGER_ACTION_0, BOS_WEBACTIONS));
            return result;
        }

        // The rendered text is what gets committed, so the stored file keeps the layout chosen by
        // the script service.
        exportNewFile(scriptNumber, SCRIPT, localPath, fileContent);

        File file1 = new File(getMetadataPath(localPath));
        File[] listFile = file1.listFiles();
        Map<String, Object> checkoutMap = checkoutAppMetadata(file1, this.getMetadataPath(svnPath), listFile, userName, passWord);
        if (checkoutMap.get(ERROR) == null) {
            Map<String, Object> commitMap = commitAppMetadata(file1, this.getMetadataPath(svnPath), userName, passWord,annotation);
            showCommitMsg(commitMap, result);
        } else {
            result.put(SUBMIT_INFO, checkoutMap.get(ERROR));
            result.put(SUCCESS, false);
        }
        //删除本地文件
        deleteFile(localPath);
        return result;
    }

    /**
     * Reads the HEAD text of the target file. For scripts, it also asks BizScriptService to render
     * the new file from the id and content, and returns "nochange" or the rendered text. For page,
     * apage, app and cloud, it returns the HEAD text, and the caller compares it with the
     * submitted content. Any other type gives null.
     */
    private String getNewFileContent(String type, String svnPath, String fileName, String content, String userName, String passWord, String id) throws UnsupportedEncodingException{
        String svnFilePath = null;
        if (SCRIPT.equalsIgnoreCase(type)) {
             svnFilePath = svnPath + METADATA + fileName + ".ks";
        } else if (!"page".equalsIgnoreCase(type) && !A_PAGE.equalsIgnoreCase(type)) {
            if ("app".equalsIgnoreCase(type) || CLOUD.equalsIgnoreCase(type)) {
                svnFilePath = svnPath + METADATA + fileName;
            }
        } else {
            svnFilePath = svnPath + METADATA + fileName;
        }

        OutputStream output = new ByteArrayOutputStream();

        SVNClientManager clientManager = authSvn(svnFilePath, userName, passWord);
        // A null revision reads HEAD; read errors only leave the buffer empty, so svnFilecontent
        // is "" rather than null.
        doGetFileContent(clientManager, null, svnFilePath, output);
        clientManager.dispose();
        byte[] byteArr = ((ByteArrayOutputStream) output).toByteArray();
        String svnFilecontent = new String(byteArr, StandardCharsets.UTF_8);

        if (SCRIPT.equalsIgnoreCase(type)) {
            String newSvnFileContent = (String) DispatchServiceHelper.invokeBOSService(BIZ_SCRIPT_SERVICE,"getNewScriptFileContent", id, content);
            // A match means the commit would change nothing, so the caller skips the export.
            if (svnFilecontent != null && svnFilecontent.equals(newSvnFileContent)) {
                return "nochange";
            }
            return newSvnFileContent;
        } else {
            // For non-script types the result is the repository text, not a new file text, and the
            // caller checks equality itself.
            if ("page".equalsIgnoreCase(type) || A_PAGE.equalsIgnoreCase(type) || "app".equalsIgnoreCase(type) || CLOUD.equalsIgnoreCase(type)) {
                return svnFilecontent;
            }
            return null;
        }
    }

    /**
     * Joins with "/" whatever the platform separator; for example, "/home/u/metadata/fin/t1"
     * becomes ".../t1/metadata". The same helper turns a repository root into its metadata URL.
     */
    private String getMetadataPath(String path ) {
        return String.format("%s/metadata", path);
    }

    /**
     * Writes content as UTF-8 to localPath/metadata/fileName, replacing any existing file and
     * creating missing parent folders, and returns the file. Scripts get a ".ks" suffix.
     */
    @SuppressWarnings("all")
    private File exportNewFile(String fileName, String type, String localPath, String content ) throws IOException {
        String fileFullPath = "";
        // An unrecognized type leaves the path empty. That path resolves to the working directory,
        // so fileInside rejects it unless the working directory lies under the metadata folder.
        if (SCRIPT.equals(type)) {
            fileFullPath = String.format(FORMAT,localPath, fileName + ".ks");
        } else if ("page".equals(type) || A_PAGE.equals(type)) {
            fileFullPath = String.format(FORMAT,localPath, fileName);
        } else if ("app".equals(type) || CLOUD.equals(type)) {
            fileFullPath = String.format(FORMAT,localPath, fileName);
        }
        // Each "../" is first replaced with "#". fileInside then requires the normalized absolute
        // path to lie strictly inside localPath/metadata; a name like "sub/a.xml" is allowed and
        // lands in a subfolder.
        File file = fileInside(getMetadataPath(localPath), checkFilePath(fileFullPath));
        File fileAbovePath = file.getParentFile();
        // Needed both for the first file of a request and for names with subfolders, because
        // createNewFile does not create parent folders.
        if (!fileAbovePath.exists()) {
            fileAbovePath.mkdirs();
        }

        // Deleting first means a file left by an earlier write is always replaced, never appended
        // to.
        if (file.exists()) {
            Files.delete(Paths.get(file.getPath()));
        }
        if (!file.createNewFile()) {
            throw new IOException(FILE_ALREADY_EXISTS);
        }
        // The writer is closed before the stream by try-with-resources, so the encoder's buffer is
        // flushed before the file is closed.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file); OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);) {
            writer.write(content);
        }
        return file;
    }

    /**
     * Writes the submitted content back to the stored script, app, page or apage through the
     * matching BizScriptService update and returns its boolean as success. For cloud or any other
     * type, no branch runs and the response is an empty JSON object.
     */
    @SuppressWarnings( "unchecked" )
    public void updateToLocale(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String id = request.getParameter("id");
        String content = request.getParameter(CONTENT);
        String type = request.getParameter("type");
        Map<String, Object> result = new HashMap<>();
        if (SCRIPT.equalsIgnoreCase(type)) {
            boolean flag = (boolean) DispatchServiceHelper.invokeBOSService(BIZ_SCRIPT_SERVICE, "updateScriptContent", id, content);
            result.put(SUCCESS, flag);
        } else if (!"page".equalsIgnoreCase(type) && !A_PAGE.equalsIgnoreCase(type)) {
            if ("app".equalsIgnoreCase(type)) {
                boolean flag = (boolean) DispatchServiceHelper.invokeBOSService(BIZ_SCRIPT_SERVICE, "updateAppContent", id, content);
                result.put(SUCCESS, flag);
            }
        } else {
            boolean flag = (boolean) DispatchServiceHelper.invokeBOSService(BIZ_SCRIPT_SERVICE, "updatePageContent", id, content);
            result.put(SUCCESS, flag);
        }
        setReturnData(response, result);
    }

    // 认证
    private SVNClientManager authSvn(String svnRoot, String username, String password) {
        setupLibrary();

        SVNRepository repository = null;
        try {
            // An unparsable URL is only logged. The method still returns a client manager, and the
            // error shows up later when that URL is used.
            repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(svnRoot));
        } catch (SVNException e) {
            log.error(e.getMessage(),e);
        }

        // The client manager below uses this same authentication manager, so every operation on it
        // runs as the given user.
        ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(username,password);
        if(repository != null){
            repository.setAuthenticationManager(authManager);
        }
        // The options are created read-only, so the default SVN configuration area is not written.
        DefaultSVNOptions options = SVNWCUtil.createDefaultOptions(true);
        return SVNClientManager.newInstance(options, authManager);
    }

    private void setupLibrary() {
        DAVRepositoryFactory.setup();
        SVNRepositoryFactoryImpl.setup();
        FSRepositoryFactory.setup();
    }

    /**
     * Runs an svn cat of svnuri at the revision (HEAD when null) and writes the bytes to output.
     * An SVNException is only logged, so the caller sees whatever bytes were written before the
     * failure, usually none.
     */
    private void doGetFileContent(SVNClientManager clientManager, final SVNRevision revision,
                                  String svnuri, OutputStream output){
        SVNWCClient client = clientManager.getWCClient();
        try {
            SvnCat cat = client.getOperationsFactory().createCat();
            SVNRevision ver = revision;
            if(ver == null) {
                ver = SVNRevision.HEAD;
            }
            SVNURL uri = SVNURL.parseURIEncoded(svnuri);
            cat.setSingleTarget(SvnTarget.fromURL(uri));
            cat.setRevision(ver);
            cat.setOutput(output);
            // The cat streams straight into the caller's buffer; the caller still owns the stream
            // and the client manager.
            cat.run();
        } catch (SVNException e) {
            log.error(e.getMessage(),e);
        }
    }

    /**
     * Builds a working copy over a folder that already holds the new files. First it checks out
     * the remote metadata folder at empty depth, with unversioned obstructions allowed. Then it
     * updates each exported file at empty depth to HEAD, so files that already exist remotely are
     * tied to their repository versions while keeping their local text. Returns a map whose
     * "error" entry is set on the first failure.
     */
    private Map<String, Object> checkoutAppMetadata(File localPath, String originSvnUrl, File[] files, String username, String password) {
        Map<String, Object> retMap = new HashMap<>();
        SVNClientManager clientManager = this.authSvn(originSvnUrl, username, password);
        try {
            // 1.checkout根节点，
            SVNURL srcURL = SVNURL.parseURIEncoded(originSvnUrl);
            // Empty depth fetches only the folder itself, not every file in it, which keeps the
            // checkout small however many files the app has.
            retMap = checkout(clientManager, srcURL, SVNRevision.HEAD, localPath, SVNDepth.EMPTY, true);
            // A failed checkout returns at once, so the update never runs on a folder that is not
            // a working copy.
            if (retMap.get(ERROR) != null) {
                return retMap;
            }
            // 2 update需要更新的节点
            retMap = update(clientManager, files, SVNRevision.HEAD, SVNDepth.EMPTY, true);
        } catch (SVNException e) {
            // checkout and update catch their own exceptions, so this branch is reached only when
            // the URL cannot be parsed.
            retMap.put(ERROR, "svn checkoutAppMetadata error:" + e.getMessage());
        } finally {
            // The client manager is disposed on every path, including the early return.
            clientManager.dispose();
        }
        return retMap;
    }

    /**
     * Wraps doCheckout so that a failure becomes an "error" entry prefixed "svn checkout error:"
     * instead of an exception. An empty map means success. Externals are processed, not ignored.
     */
    private Map<String, Object> checkout(SVNClientManager clientManager, SVNURL url, SVNRevision revision, File destPath, SVNDepth depth, boolean allowUnversionedObstructions) {
        Map<String, Object> retMap = new HashMap<>();
        SVNUpdateClient updateClient = clientManager.getUpdateClient();
        updateClient.setIgnoreExternals(false);
        try {
            updateClient.doCheckout(url, destPath, revision, revision, depth, allowUnversionedObstructions);
        } catch (SVNException e) {
            retMap.put(ERROR, "svn checkout error:"+e.getMessage());
        }
        return retMap;
    }

    // svn update
    private Map<String, Object> update(SVNClientManager clientManager, File[] files, SVNRevision updateToRevision,
                                       SVNDepth depth, boolean allowUnversionedObstructions ) {
        // Same error-to-map pattern as checkout, with the prefix "svn update error:".
        Map<String, Object> retMap = new HashMap<>();
        SVNUpdateClient updateClient = clientManager.getUpdateClient();
        updateClient.setIgnoreExternals(false);
        try {
            // The last argument is false, so depth is not made sticky; each file is updated at the
            // depth given.
            updateClient.doUpdate(files, updateToRevision, depth, allowUnversionedObstructions, false);
        } catch (SVNException e) {
            retMap.put(ERROR, "svn update error:"+e.getMessage());
        }
        return retMap;
    }

    /**
     * Adds everything under the local metadata folder, then commits it with the given message,
     * stopping after the first error. Keeping locks means locks the user holds stay in place after
     * the commit. The client manager is disposed when done.
     */
    private Map<String, Object> commitAppMetadata(File localPath, String dstSvnUrl, String username, String password, String commitMessage ) {
        Map<String, Object> retMap = new HashMap<>();
        SVNClientManager clientManager = authSvn(dstSvnUrl, username, password);
        boolean keepLocks = true;
        // 1.先将文件全部纳入版本管理
        retMap = addEntry(clientManager, localPath);
        // The commit is attempted only if the add succeeded; otherwise the add error is what
        // showCommitMsg reports.
        if (retMap.get(ERROR) == null) {
            // 2.将文件提交到svn
            retMap = commit(clientManager, localPath, keepLocks, commitMessage);
        }
        clientManager.dispose();
        return retMap;
    }

    private Map<String, Object> addEntry(SVNClientManager clientManager, File wcPath){
        Map<String, Object> retMap = new HashMap<>();
        try {
            // The add is forced and recursive, so paths already under version control are skipped
            // rather than failing; makeParents is true.
            clientManager.getWCClient().doAdd(new File[] { wcPath }, true, false,false, SVNDepth.INFINITY, false, false, true);
        } catch (SVNException e) {
            retMap.put(ERROR, "svn addEntry error:"+e.getMessage());
        }
        return retMap;
    }

    private Map<String, Object> commit(SVNClientManager clientManager,File wcPath,boolean keepLocks,String commitMessage){
        Map<String, Object> retMap = new HashMap<>();
        try {
            // The commit runs at infinite depth from the metadata folder, so every added or
            // modified file written for this request goes into one revision.
            clientManager.getCommitClient().doCommit(new File[] { wcPath }, keepLocks, commitMessage, null,
                    null, false, false, SVNDepth.INFINITY);
        } catch (SVNException e) {
            retMap.put(ERROR, "svn commit error:"+e.getMessage());
        }
        return retMap;
    }

    // 获取存储在sessionCache的svn密码的key值
    public static String getSessionKey(String svnPath,String uuid){
        // 匹配协议和服务器
        String re = "((http|https|svn|file)://)(([a-zA-Z0-9._-]+)|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}))(([a-zA-Z]{2,6})|(:[0-9]{1,4})?)";
        String sessionKey = "";
        Pattern pattern=Pattern.compile(re);
        Matcher matcher = pattern.matcher(svnPath);
        // A path that is nothing but scheme, host and optional port is used as it is.
        if(matcher.matches()){
            sessionKey = svnPath;
        } else {
            String[] split2 = svnPath.split(re);
            // A match at the start yields a leading empty part plus the remainder; removing the
            // remainder's length from the end leaves the matched prefix.
            if(split2.length>1){
                String substring = svnPath.substring(0, svnPath.length()-split2[1].length());
                sessionKey = substring;
            } else {
                // When the pattern is not found, split returns the whole path, so the full svnPath
                // becomes the key prefix.
                sessionKey = split2[0];
            }
        }
        // Adding the user id keeps credentials of different users on one server and session apart.
        String userId=RequestContext.get().getUserId();
        return sessionKey+uuid+userId;
    }

    /**
     * Key tried first by getSvnUserInfo; the plain key from getSessionKey is the fallback.
     */
    public static String getSessionKeyForSvnDiff(String svnPath,String uuid){
        return getSessionKey(svnPath,uuid)+"_SvnDiff";
    }

    /**
     * Fixed session id used when the request carries no svnmsg value; it is used only as an
     * identifier, both for the session and in the key.
     */
    private static final String DEFAUT_UUID_SVNDIFF = "d12ca300-34fc-4f55-a975-75f42d7b4ec6";
    /**
     * Returns the given session id, or the fixed default when it is null, empty or whitespace.
     */
    public static String getSessionIdForSvnDiff(String sessionId){
        if(StringUtils.isBlank(sessionId)) {
            return DEFAUT_UUID_SVNDIFF;
        }
        return sessionId;
    }

    /**
     * Finds the lock owner of the target file at HEAD, or null. "page" resolves form id, then app
     * id, then repository path; "script" uses the script's number with ".ks"; "app" and "cloud"
     * treat id as the app id. An unparsable URL is only logged and counts as unlocked.
     */
    private String getSVNLockUser(String id,String type,String userName,String passWord,String fileName)throws SVNException {
        String svnFilePath = null;
        String bizAppId = null;
        // This check is case-sensitive, as is the script check below, while the app and cloud
        // check ignores case.
        if ("page".equals(type)) {
            bizAppId = (String) DispatchServiceHelper.invokeBOSService(BIZ_APP_SERVICE, GET_APP_ID_BY_FORM_ID, id);
            String svnPath = (String) DispatchServiceHelper.invokeBOSService(BIZ_APP_SERVICE, GET_SVN_PATH_BY_APP_ID, bizAppId);
            svnFilePath = String.format(FORMAT,svnPath, fileName);
        } else if (SCRIPT.equals(type)) {
            LinkedHashMap<String, Object> scriptInfo = getScriptDynamicObject(id);
            String scriptNumber = (String) scriptInfo.get(TXT_SCRIPT_NUMBER);
            bizAppId = (String) scriptInfo.get("bizappid");
            String svnPath = (String) DispatchServiceHelper.invokeBOSService(BIZ_APP_SERVICE, GET_SVN_PATH_BY_APP_ID, bizAppId);
            svnFilePath = String.format("%s/metadata/%s.ks",svnPath, scriptNumber);
        }else if ("app".equalsIgnoreCase(type)|| CLOUD.equalsIgnoreCase(type)) {
            String svnPath = (String) DispatchServiceHelper.invokeBOSService(BIZ_APP_SERVICE, GET_SVN_PATH_BY_APP_ID, id);
            svnFilePath = svnPath + METADATA + fileName;
        }
        SVNClientManager clientManager = authSvn(svnFilePath,userName,passWord);
        SVNURL svnurl = null;
        try {
            svnurl = SVNURL.parseURIEncoded(svnFilePath);
        } catch (SVNException e) {
            log.error(e.getMessage(),e);
        }
        String lockUser = null;
        SVNInfo doInfo;
        try {
            // The client manager is released even when doInfo throws.
            doInfo = svnurl == null ? null : doInfo(clientManager, svnurl);
        } finally {
            clientManager.dispose();
        }
        // A file that does not exist remotely yields null info and therefore no lock owner, so new
        // files can be submitted.
        if(doInfo != null && doInfo.getLock()!=null) {
            lockUser = doInfo.getLock().getOwner();
        }
        return lockUser;
    }

    /**
     * Reads repository info for url at HEAD. An error whose message contains "non-existent"
     * becomes null; any other SVNException propagates to the request handler.
     */
    private SVNInfo doInfo(SVNClientManager clientManager, SVNURL url) throws SVNException {
        SVNWCClient client = clientManager.getWCClient();
        try {
            return client.doInfo(url, SVNRevision.HEAD, SVNRevision.HEAD);
        } catch (SVNException e) {
            if(e.getMessage().indexOf("non-existent") != -1) {
                return null;
            } else {
                throw e;
            }
        }
    }

    // 删除文件
    private void deleteKd(File file) {
        // Deletes a file, or deletes a folder's contents depth-first before the folder itself. The
        // results of delete() are ignored, so anything that cannot be removed stays in place
        // without an error.
        if (!file.isDirectory()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                File delfile = fileList[i];
                if (!delfile.isDirectory()) {
                    delfile.delete();
                } else if (delfile.isDirectory()) {
                    // Recursion handles nested folders, such as subfolders created for names like
                    // "sub/a.xml".
                    deleteKd(fileList[i]);//递规的方式删除文件夹
                }
            }
            // The folder is removed last because File.delete only removes empty folders.
            file.delete();//删除目录本身
        }
    }

    /**
     * Removes the whole per-request folder, including the checked-out .svn data.
     */
    private void deleteFile(String deletePath) {
        File file = new File(deletePath);
        deleteKd(file);
    }

    /**
     * Saves one piece of content as UTF-8 at traceidpath/filename and reports success. For a
     * script with no file name, the name "<number>.ks" is used. The target must lie strictly
     * inside user.home/metadata after being made absolute, and its parent folder must already
     * exist, because createNewFile does not create parents.
     */
    public void saveCurrentContentToLocaleFile(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, Object> result = new HashMap<>();
        String sourceId = request.getParameter("id");
        String sourceContent = request.getParameter(CONTENT);
        String sourceType = request.getParameter("type");
        String traceIdPath = request.getParameter("traceidpath");
        String sourceName = request.getParameter(FILENAME);

        if (StringUtils.isBlank(sourceName) && SCRIPT.equals(sourceType)) {
            LinkedHashMap<String, Object> scriptInfo = getScriptDynamicObject(sourceId);
            String scriptNumber = (String) scriptInfo.get(TXT_SCRIPT_NUMBER);
            sourceName = scriptNumber + ".ks";
        }

        // A relative traceidpath resolves against the working directory, so in practice the client
        // must send a path that lies under user.home/metadata.
        File sourceFile = fileInside(System.getProperty(USER_HOME) + File.separator + METADATA1, checkFilePath(traceIdPath + File.separator + sourceName));
        if (sourceFile.exists()) {
            Files.delete(Paths.get(sourceFile.getPath()));
        }
        // After the delete above, a false result means something else created the file in between.
        if (!sourceFile.createNewFile()) {
            throw new IOException(FILE_ALREADY_EXISTS);
        }
        // Write failures are logged and rethrown, so the handler fails instead of reporting
        // success.
        try (FileOutputStream fileOutputStream = new FileOutputStream(sourceFile);OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);) {
            writer.write(sourceContent);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw e;
        }
        result.put(SUCCESS, true);
        setReturnData(response, result);
    }

    /**
     * Saves each {fileName, content} entry of the JSON array as its own UTF-8 file under
     * traceidpath, using the same path rules as the single-file save. A null content value
     * produces an empty file. An error stops the loop, leaving files written so far in place.
     */
    public void saveAllContentToLocaleFile(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, Object> result = new HashMap<>();
        String sourceContent = request.getParameter(CONTENT);
        String traceIdPath = request.getParameter("traceidpath");
        // The content parameter must be a JSON array; any other JSON value fails the cast.
        JSONArray contents = (JSONArray) JSON.parse(sourceContent);
        for (int i = 0; i < contents.size(); i++) {
            JSONObject contentObject = contents.getJSONObject(i);
            String fileName = contentObject.getString("fileName");
            String content = (String) contentObject.get(CONTENT);

            // Each name goes through the same "../" replacement and containment check as single
            // saves.
            File sourceFile = fileInside(System.getProperty(USER_HOME) + File.separator + METADATA1, checkFilePath(traceIdPath + File.separator + fileName));
            if (sourceFile.exists()) {
                Files.delete(Paths.get(sourceFile.getPath()));
            }
            if (!sourceFile.createNewFile()) {
                throw new IOException(FILE_ALREADY_EXISTS);
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(sourceFile);OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);) {
                if (content != null) {
                    writer.write(content);
                }
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                throw e;
            }

        }
        result.put(SUCCESS, true);
        setReturnData(response, result);
    }

    /**
     * Commits several page files at once. All XML headers are checked first, then the lock on the
     * first file only, then the unit-test status (skipped for clouds). Then every file is written
     * into one trace-id folder and committed in one revision. Unlike submitToSvn, the repository
     * URL is the svnpath parameter, and there is no comparison with HEAD.
     */
    @SuppressWarnings( { "unchecked" } )
    public void allsubmit(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, Object> result = new HashMap<>();

        // As in submitToSvn, "true" returns success and the no-change message without touching
        // SVN.
        String isChanged = request.getParameter("ischanged");
        if("true".equals(isChanged)) {
            result.put("type", "info");
            result.put(SUCCESS, true);
            result.put(SUBMIT_INFO, ResManager.loadKDString(MESSAGE, SVN_MANAGER_ACTION_0, BOS_WEBACTIONS));
            setReturnData(response, result);
            return;
        }
        String id = request.getParameter("id");
        String type = request.getParameter("type");
        String sourceContent = request.getParameter(CONTENT);
        String annotation = request.getParameter("annotation");
        JSONArray contents = (JSONArray) JSON.parse(sourceContent);
        // 文本检查
        for (int i = 0; i < contents.size(); i++) {
            // Every entry is validated before any file is written, so one bad header rejects the
            // whole batch.
            JSONObject contentObject = contents.getJSONObject(i);
            String tempFileName = contentObject.getString("fileName");
            String content = (String) contentObject.get(CONTENT);
            if (content != null && !content.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
                result.put("type", "info");
                result.put(SUCCESS, false);
                result.put(SUBMIT_INFO, ResManager.loadKDString("文本头包含非正常字符，请验证后再迁入", "SVNManagerAction_3", BOS_WEBACTIONS) + tempFileName);
                setReturnData(response, result);
                return;
            }
        }
        // 取第一个文件名用于锁定检查
        JSONObject neededContent = contents.getJSONObject(0);
        // Only this first file's lock is checked; an empty array fails at this index with an
        // exception.
        String fileName = neededContent.getString("fileName");

        // svn认证信息的会话标识
        String sessionId = request.getParameter(SVN_MSG);
        String svnPath = request.getParameter(SVN_PATH);

        JSONObject userInfo = getSvnUserInfo(svnPath,sessionId);

        String userName = userInfo.getString(USERNAME);
        String passWord = userInfo.getString(PASSWORD);

        // 密码解密
        passWord = EncryptUtils.decrypt(passWord);

        // Clouds again use bizappid for the lock lookup.
        String lockUser = null;

        if(CLOUD.equals(type)) {
            String bizAppId = request.getParameter(BIZ_APP_ID);
            lockUser = getSVNLockUser(bizAppId, type, userName, passWord, fileName);
        }else {
            lockUser = getSVNLockUser(id, type, userName, passWord, fileName);
        }
        if(lockUser != null) {
            result.put("type", "info");
            result.put(SUCCESS, false);
            result.put(SUBMIT_INFO, ResManager.loadKDString("资源已被","SVNManagerAction_1",BOS_WEBACTIONS)+lockUser+ResManager.loadKDString("锁定，无法提交，请先找他解锁！", "SVNManagerAction_2", BOS_WEBACTIONS));
            setReturnData(response, result);
            return;
        }
        String bizAppId = "";
        // The unit-test check is keyed by form id, so clouds skip it and take their app id from
        // the request.
        if(!CLOUD.equals(type)) {
            String message = (String) DispatchServiceHelper.invokeBOSService("UnitTestService", "checkInStatus",id);
            JSONObject jsonMsg = (JSONObject) JSONObject.parse(message);
            String msg = jsonMsg.getString("msg");
            String code = jsonMsg.getString("code");
            if (!"0".equals(code)) {
                result.put("type", "info");
                result.put(SUCCESS, false);
                result.put(SUBMIT_INFO, ResManager.loadKDString("迁入失败，页面未绑定单元测试，原因：", "SVNManagerAction_4", BOS_WEBACTIONS) + msg);
                setReturnData(response, result);
                return;
            }
            bizAppId = (String) DispatchServiceHelper.invokeBOSService(BIZ_APP_SERVICE, GET_APP_ID_BY_FORM_ID, id);
        }else {
            bizAppId = request.getParameter(BIZ_APP_ID);
        }
        // The app number names the local folder, as in the single-file submits.
        String bizAppNumber = (String) DispatchServiceHelper.invokeBOSService(BIZ_APP_SERVICE, GET_APP_NUMBER_BY_APP_ID, bizAppId);
        String localPath = System.getProperty(USER_HOME) + File.separator + METADATA1 + File.separator
                + bizAppNumber + File.separator + RequestContext.get().getTraceId();//本地路径

        for (int i = 0; i < contents.size(); i++) {
            JSONObject contentObject = contents.getJSONObject(i);
            String tempFileName = contentObject.getString("fileName");
            String content = (String) contentObject.get(CONTENT);
            // Every file is exported under the page type, whatever the request's type, so all of
            // them land flat under metadata/ by name.
            exportNewFile(tempFileName, "page", localPath, content);
        }
        File file1 = new File(getMetadataPath(localPath));
        File[] listFile = file1.listFiles();
        // The checkout and commit both target the svnpath sent by the client, not a path looked up
        // from the app id.
        Map<String, Object> checkoutMap = checkoutAppMetadata(file1, this.getMetadataPath(svnPath), listFile, userName, passWord);
        if (checkoutMap.get(ERROR) == null) {
            Map<String, Object> commitMap = commitAppMetadata(file1, this.getMetadataPath(svnPath), userName, passWord,annotation);
            showCommitMsg(commitMap, result);
        } else {
            result.put(SUBMIT_INFO, checkoutMap.get(ERROR));
            result.put(SUCCESS, false);
        }
        // 删除本地文件
        deleteFile(localPath);
        // The result carries the checkout error or the outcome mapped by showCommitMsg.
        setReturnData(response, result);

    }

    /**
     * Sends each entry's content to updatePageContent for the same page id. Success is the AND of
     * all results, and every call is made even after one returns false. The message text is the
     * same whatever the outcome; the success flag carries the result.
     */
    @SuppressWarnings( "unchecked" )
    public void allupdate(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, Object> result = new HashMap<>(16);
        String id = request.getParameter("id");
        String sourceContent = request.getParameter(CONTENT);
        JSONArray contents = (JSONArray) JSON.parse(sourceContent);
        boolean success = true;
        for (int i = 0; i < contents.size(); i++) {
            JSONObject contentObject = contents.getJSONObject(i);
            String content = (String) contentObject.get(CONTENT);
            // The compound AND does not short-circuit, so a false result leaves success false
            // while the rest are still written.
            success &= (boolean) DispatchServiceHelper.invokeBOSService(BIZ_SCRIPT_SERVICE, "updatePageContent", id, content);
        }
        result.put(SUBMIT_INFO, ResManager.loadKDString("已将所有页签的左侧内容更新到本地！","SVNManagerAction_5",BOS_WEBACTIONS));
        result.put(SUCCESS, success);
        setReturnData(response, result);
    }

    /**
     * Turns the commit map into the user message. No error gives success. Otherwise the raw error
     * is matched by substring in this order: "locked in", then "Authentication required" or "403
     * Forbidden", then "Commit must be written comments"; anything else returns the raw text.
     */
    private void showCommitMsg(Map<String, Object> commitMap, Map<String, Object> result) {
        if (commitMap.get(ERROR) == null) {
            result.put(SUBMIT_INFO, ResManager.loadKDString("已成功将右侧内容提交到svn！","SVNManagerAction_6",BOS_WEBACTIONS));
            result.put(SUCCESS, true);
        } else if (commitMap.get(ERROR).toString().indexOf("locked in") != -1) {
            result.put(SUBMIT_INFO, ResManager.loadKDString("svn上页面元数据被锁定，无法提交到svn，请找锁定人先解锁！","SVNManagerAction_7",BOS_WEBACTIONS));
            result.put(SUCCESS, false);
        } else if (commitMap.get(ERROR).toString().indexOf("Authentication required") != -1
                || commitMap.get(ERROR).toString().indexOf("403 Forbidden") != -1) {
            result.put(SUBMIT_INFO, ResManager.loadKDString("svn用户名密码错误或账户没有写权限，请尝试清理浏览器缓存重新登录！","SVNManagerAction_8",BOS_WEBACTIONS));
            result.put(SUCCESS, false);
        } else if (commitMap.get(ERROR).toString().indexOf("Commit must be written comments") != -1) {
            result.put(SUBMIT_INFO, ResManager.loadKDString("请填写SVN注释！","SVNManagerAction_9",BOS_WEBACTIONS));
            result.put(SUCCESS, false);
        } else {
            result.put(SUBMIT_INFO, commitMap.get(ERROR));
            result.put(SUCCESS, false);
        }

    }

    // 文件路径的检查
    private String checkFilePath(String path ) {

        // Replaces every "../" with "#"; for example, "a/../b.xml" becomes "a/#b.xml". The real
        // containment decision is left to fileInside.
        return path.replace("../", "#");
    }

    /**
     * Makes both paths absolute and normalized, then requires the target to be strictly inside the
     * base. With base "/h/metadata", the path "/h/metadata/x/../y.xml" becomes "/h/metadata/y.xml"
     * and is accepted, while "/h/metadatax/a" fails, because Path.startsWith compares whole name
     * elements.
     */
    private File fileInside(String basePath, String filePath) throws IOException {
        Path base = Paths.get(basePath).toAbsolutePath().normalize();
        Path target = Paths.get(filePath).toAbsolutePath().normalize();
        // Equality is rejected too, so the base folder itself can never be overwritten as a file.
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IOException("Invalid file path: " + filePath);
        }
        return target.toFile();
    }

    /**
     * Returns the SVN credentials as a JSON object with an encrypted password that callers
     * decrypt. It reads the session under the "_SvnDiff" key, then the plain key, and parses the
     * stored JSON. If the username or password is blank, it fills both from the distributed cache
     * for the current user. The result is never null, but its fields may be.
     */
    private JSONObject getSvnUserInfo(String svnPath,String sessionId) {
        JSONObject userInfo = null;
        try {
            String sessionIdForSvnDiff=getSessionIdForSvnDiff(sessionId);
            // 获取缓存的svn账号
            String sessionKey = getSessionKeyForSvnDiff(svnPath,sessionIdForSvnDiff);

            // The session is the one named by the request's svnmsg, or by the fixed default id
            // when that is blank.
            SessionDAO sessionDao = SessionDAOFactory.getSessionDAO(sessionIdForSvnDiff);
            String info = sessionDao.getAttribute(sessionKey);
            if(info == null){
                sessionKey = getSessionKey(svnPath, sessionIdForSvnDiff);
                info = sessionDao.getAttribute(sessionKey);
            }
            // A null value from both keys parses to null, which the check below replaces with an
            // empty object.
            userInfo = JSONObject.parseObject(info);
        } catch (Exception e){
            // Any failure in the lookup is logged and treated as "no credentials in session", so
            // the cache fallback still runs.
            log.error(e);
        }
        if(userInfo == null) {
            userInfo = new JSONObject();
        }
        // Both fields are replaced together, even if only one was blank, so a session username is
        // never paired with a password from the cache.
        if(StringUtils.isBlank(userInfo.get(USERNAME)) || StringUtils.isBlank(userInfo.get(PASSWORD))) {
            // 从缓存获取svn用户名和密码
            DistributeSessionlessCache loginInfoCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(CACHE_REGIONINFO);
            if (loginInfoCache != null) {
                // For user id "100", the cache keys read are "username_100" and "password_100".
                String user = "_" + RequestContext.get().getUserId();
                userInfo.put(USERNAME, loginInfoCache.get(USERNAME + user));
                userInfo.put(PASSWORD, loginInfoCache.get(PASSWORD + user));
            }
        }
        return userInfo;
    }
}
