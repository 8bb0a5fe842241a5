/*
 * Deploys one application's upgrade package and manages the gray (staged) release of its metadata.
 * deployByAppId reads the category bit mask and runs script, XML preset-data or metadata
 * deployment in that order. deployXml records each loaded file so that later runs skip it.
 * deployDym parses each metadata file, skips files whose version is already stored, and rebuilds
 * the runtime metadata for the rest. When an app group is set, a gray deployment also writes super
 * metas and gray records, and executeReleaseGray and stopGray then move the stored gray status
 * through their steps.
 */
package kd.bos.service.upgrade.deploy;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.gray.GrayAppInfo;
import kd.bos.entity.gray.GrayInfo;
import kd.bos.entity.gray.MetaGrayInfo;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.BuildFormDesignMeta;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetaRebuilder;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.deploy.DeployParameter;
import kd.bos.metadata.deploy.MetaDeploy;
import kd.bos.metadata.deploy.gray.GrayDeployMetadataWriter;
import kd.bos.metadata.devportal.AppDesignMetaReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metagray.MetaGrayService;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.service.metadata.MetadataServiceImpl;
import kd.bos.service.upgrade.AbsractVersion;
import kd.bos.service.upgrade.entity.DeployAppInfo;
import kd.bos.service.upgrade.entity.DeployCategory;
import kd.bos.service.upgrade.entity.DeployLog;
import kd.bos.service.upgrade.entity.DeployParam;
import kd.bos.service.upgrade.entity.DeployResult;
import kd.bos.service.upgrade.entity.DeployScriptInfo;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.sqlscript.PreInsDataScriptWriter;
import kd.bos.util.ExceptionUtils;

/**
 * 应用升级的安装元数据实现
 */
public class DeployDataModel extends DeplayDataModelBase {
    /**
     * Resource project passed to ResManager.loadKDString for every localized message in this
     * class.
     */
    private static final String BOS_MSERVICE_FORM = "bos-mservice-form";
    private static final String ERROR = "error";
    private static final String FAILED = "failed";
    /**
     * SUCCESS and MESSAGE are the keys of the maps that executeReleaseGray and stopGray return,
     * and FAILED is the key whose non-empty list marks a failed metadata rebuild.
     */
    private static final String SUCCESS = "success";
    private static final String ERROR_INFO = "errorInfo";
    private static final String MESSAGE = "message";

    public DeployDataModel() {
    }


    @Override
    public boolean checkVer(AbsractVersion deployingVer) {
        // The || short-circuits, so when the version check fails the dependency check is never
        // run; either failure rejects the version.
        if (!deployingVer.checkVer() || !deployingVer.checkRely()) {
            //检查版本号和依赖
            return false;
        }
        return true;
    }

    @Override
    public void deployByAppId(DeployAppInfo appInfo, DeployResult result, int category) throws IOException {
        // Version text used in the log, built from the version and the iteration, for example ver
        // 1.0 with iteration 3 gives 1.0.3.
        String fullVer = String.format("%s.%s", appInfo.getVer(), appInfo.getDeployInfo().getIteration());
        DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Package, String.format("begin deploy app %s  ...", appInfo.getName()));
        List<String> existSqlFile = new ArrayList<>(10);
        // The executed-file records are loaded only when the app has scripts or XML files, because
        // only deployScript and deployXml use this list to skip files that already ran.
        if (!appInfo.getScriptInfoList().isEmpty() || !appInfo.getXmlFileList().isEmpty()) {
            // 查询已执行过的脚本、XML数据
            long start = (new Date()).getTime();
            existSqlFile.addAll(DeployScriptInfo.existScript(appInfo));
            long end = (new Date()).getTime();
            long cost = end - start;
            DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Dym, String.format("查询应用%s下脚本执行记录耗时:%s.", appInfo.getName(), cost));
        }
        // A big-table patch runs only the scripts and ignores the category mask entirely.
        if (isBigTablePack()) {
            DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Dym, String.format("执行应用%s大表补丁.", appInfo.getName()));
            //只部署脚本
            deployScript(appInfo, category, result, existSqlFile);
        } else {
            // Category is a bit mask in which 0 means everything: bits 2, 8 and 16 select scripts,
            // 4 selects XML data and 1 selects metadata. For example, category 5 (4|1) loads XML
            // and then metadata but runs no scripts.
            if (category == 0 || (category & 2) == 2 || (category & 8) == 8 || (category & 16) == 16) {
                deployScript(appInfo, category, result, existSqlFile);
            }

            if (category == 0 || (category & 4) == 4) {
                deployXml(appInfo, result, existSqlFile);
            }

            if (category == 0 || (category & 1) == 1) {
                deployDym(appInfo, result);
            }
        }
        // Progress is set to complete after every branch, even when individual files failed;
        // failures are reported through result and the app's result code instead.
        appInfo.setProgVal(new BigDecimal(1));
        DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Package, String.format("end deploy app %s.", appInfo.getName()));
    }

    /**
     * 释放灰度
     */
    public Map<String, Object> executeReleaseGray(DeployParam deployParam) {
        // Success is assumed up front, and only a failing step overrides it before returning
        // early.
        Map<String, Object> map = new HashMap<>();
        map.put(SUCCESS, true);
        String appGroup = getAppGroup();

        MetaGrayService mgs = new MetaGrayService();
        GrayInfo currentGrayInfo = mgs.getGrayInfo(appGroup);
        // With no stored gray info the status is treated as "0", the state that saveGrayMetaInfo
        // writes after a gray deployment.
        String grayInfoStatus = "0";
        if (currentGrayInfo != null) {
            grayInfoStatus = currentGrayInfo.getReleaseStatus();
        }

        // Status "1" is written only when the release has finished, so a second release is
        // refused.
        if ("1".equals(grayInfoStatus)) {
            map.put(SUCCESS, false);
            map.put(MESSAGE, "灰度已结束。");
            DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, "灰度已结束，不能重复结束.");
            return map;
        } else {
            GrayDeployMetadataWriter writer = new GrayDeployMetadataWriter(appGroup);
            // step1
            if ("0".equals(grayInfoStatus)) {
                try {
                    // Step 1 releases the gray metadata; status "2" is saved straight afterwards
                    // so that a retry does not release it again.
                    writer.releaseGray();
                    grayInfoStatus = "2";
                    mgs.updateGrayInfoStatus(appGroup, grayInfoStatus);
                    map.put(MESSAGE, "releaseGray finish");
                    DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, "releaseGray finish, status:" + "STATUS_METAUPDATED.");
                } catch (Exception e) {
                    map.put(SUCCESS, false);
                    String err = String.format("releaseGray failed, error: %s", getErrorMsg(e));
                    map.put(MESSAGE, err);
                    DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, err);
                    return map;
                }
            }
            // step2
            if ("2".equals(grayInfoStatus)) {
                try {
                    // Step 2 gets the forms to rebuild from the app group, but the caches are
                    // cleared in "defaultGroup", the group the released metadata now serves.
                    MetaRebuilder mr = new MetaRebuilder(appGroup);

                    List<BuildFormDesignMeta> metas = null;
                    List<GrayAppInfo> appInfos = null;
                    metas = mr.getAllRebuildFormDesignMeta();
                    appInfos = mgs.getGrayAppInfo(getAppGroup());

                    if(metas != null) {
                        clearMetaCache("defaultGroup", metas);
                        DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, "clear metaCache:" + metas.size());
                    }

                    if(appInfos != null) {
                        clearAppCache("defaultGroup", appInfos);
                        DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, "clear appCache:" + appInfos.size());
                    }

                    // Permission caches are cleared as well, and only after that is status "3"
                    // recorded.
                    clearPermCache();

                    grayInfoStatus = "3";
                    mgs.updateGrayInfoStatus(appGroup, grayInfoStatus);
                    map.put(MESSAGE, "clearCache finish");
                    DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, "clearCache finish");
                } catch (Exception e) {
                    map.put(SUCCESS, false);
                    String err = String.format("releaseGray finish,clearcache failed, error: %s", getErrorMsg(e));
                    map.put(MESSAGE, err);
                    DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, err);
                    return map;
                }
            }
            // step3
            if ("3".equals(grayInfoStatus)) {
                try {
                    // Step 3 drops the gray tables and saves status "4" before removing the gray
                    // meta records.
                    writer.dropGrayTable();
                    grayInfoStatus = "4";
                    mgs.updateGrayInfoStatus(appGroup, grayInfoStatus);
                    mgs.removeGrayMeta(appGroup);
                    map.put(MESSAGE, "dropTable finish");
                    DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, "dropTable finish");
                } catch (Exception e) {
                    map.put(SUCCESS, false);
                    String err = String.format("dropTable failed, error: %s", getErrorMsg(e));
                    map.put(MESSAGE, err);
                    DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, err);
                    return map;
                }
            }
            // step4
            try {
                // Step 4 runs only from status "4", either reached in this call or already stored
                // by an earlier partial run.
                if ("4".equals(grayInfoStatus)) {
                    DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, "release grayinfo. status:" + grayInfoStatus);
                    mgs.releaseGrayInfo(appGroup);
                    grayInfoStatus = "1";
                }
                map.put(MESSAGE, "release grayinfo finish");
                DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, "release grayinfo finish");
            } catch (Exception e) {
                map.put(SUCCESS, false);
                String err = String.format("releaseGray and dropTable finish, releaseGrayInfo failed, error: %s", getErrorMsg(e));
                map.put(MESSAGE, err);
                DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, err);
            }
            return map;
        }
    }

    /**
     * 停止灰度
     */
    public Map<String, Object> stopGray(DeployParam deployParam) {
        // Unlike a release, no success value is preset; each return path sets it explicitly.
        Map<String, Object> map = new HashMap<>();
        String appGroup = getAppGroup();

        MetaGrayService mgs = new MetaGrayService();
        GrayInfo currentGrayInfo = mgs.getGrayInfo(appGroup);
        String grayInfoStatus = "0";
        if (currentGrayInfo != null) {
            grayInfoStatus = currentGrayInfo.getReleaseStatus();
        }

        // A finished release ("1") cannot be stopped.
        if ("1".equals(grayInfoStatus)) {
            map.put(SUCCESS, false);
            map.put(MESSAGE, "灰度已结束，不能终止。");
            DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, "灰度已结束，不能终止。");
            return map;
        } else if ("0".equals(grayInfoStatus) || "9".equals(grayInfoStatus)) {
            GrayDeployMetadataWriter writer = new GrayDeployMetadataWriter(appGroup);
            try {
                // Status "9" is written first, so a failure later in this block still leaves the
                // gray marked as stopping and a retry is accepted.
                mgs.updateGrayInfoStatus(appGroup, "9");
                MetaRebuilder mr = new MetaRebuilder(appGroup);
                List<BuildFormDesignMeta> metas = null;
                List<GrayAppInfo> appInfos = null;
                // The gray form table can already be gone when an earlier stop attempt dropped it,
                // so form metas are read only while the table exists; with metas left null, the
                // meta cache clearing below is skipped.
                if (DB.exitsTable(DBRoute.meta, "T_META_FORM_" + appGroup)) {
                    metas = mr.getAllRebuildFormDesignMeta();
                }
                appInfos = mgs.getGrayAppInfo(getAppGroup());

                if(metas != null) {
                    clearMetaCache("defaultGroup", metas);
                    DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, "clear metaCache:" + metas.size());
                }

                if(appInfos != null) {
                    clearAppCache("defaultGroup", appInfos);
                    DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, "clear appCache:" + appInfos.size());
                }

                // The gray meta records are removed before the gray tables are dropped.
                mgs.removeGrayMeta(appGroup);
                DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, "removeGrayMeta finish");
                writer.dropGrayTable();
                DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, "dropGrayTable finish");
            } catch (Exception e) {
                map.put(SUCCESS, false);
                String err = String.format("stop gray failed, error: %s", getErrorMsg(e));
                map.put(MESSAGE, err);
                DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, err);
                return map;
            }
        } else {
            map.put(SUCCESS, false);
            map.put(MESSAGE, "灰度数据已更新，不能终止灰度。");
            DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, "灰度数据已更新，不能终止灰度。");
            return map;
        }
        map.put(SUCCESS, true);
        map.put(MESSAGE, "stop gray finish");
        DeployLog.info(deployParam.getTaskId(),deployParam.getFullVer(), DeployCategory.Package, "stop gray finish");
        return map;
    }


    /**
     * 部署元数据，元数据可能位于相同app下的多个文件夹
     */
    private void deployDym(DeployAppInfo appInfo, DeployResult result) {
        // Each entry in the list is a folder; every file in it is deployed according to its
        // extension.
        List<String> metaFileList = appInfo.getMetaFileList();
        String fullVer = appInfo.getDeployInfo().getFullVer();

        // With no metadata folders the method returns before any rebuild or gray bookkeeping.
        if (metaFileList.isEmpty()) {
            DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Dym, String.format("应用 %s下无元数据文件，退出部署元数据.", appInfo.getName()));
            return;
        }
        List<String> rebuildMetaIds = new ArrayList<>();
        // App-package ids go into a set so that duplicates returned by several .app files are
        // rebuilt once.
        Set<String> rebuildAppMetaIds = new HashSet<>();
        //保存反序列化后的meta供灰度使用
        List<DeployMetadata> deployMetaList = new ArrayList<>();

        // Counts processed folders for the progress value; non-directory paths still count.
        int i = 0;

        // 获取MetaId和对应的版本号
        long start = (new Date()).getTime();
        // Map from metadata id to the version currently stored for this app, used to skip
        // unchanged files.
        Map<String, Long> map = MetadataDao.getMetaVersion(appInfo.getName());
        long end = (new Date()).getTime();

        long cost = end - start;
        DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Dym, String.format("查询应用%s下元数据版本耗时:%s.", appInfo.getName(), cost));

        DeployParameter param = new DeployParameter();
        param.setAppGroup(getAppGroup());
        DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Dym, String.format("开始部署dym, appgroup：%s.", getAppGroup()));
        MetaDeploy metaDeploy = new MetaDeploy(param);
        for (String dymPath : metaFileList) {
            DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Dym, String.format("dym path : %s begin ... ", dymPath));

            File path = new File(dymPath);
            if (path.isDirectory()) {
                String[] files = path.list();
                for (String fileName : files) {
                    // A result of 2 is moved to 1 as soon as a file is attempted, and a failure
                    // below sets 0; nothing here raises a 0 back.
                    if (appInfo.getResult() == 2) {
                        appInfo.setResult(1);
                    }

                    String fullPath = dymPath + File.separatorChar + fileName;
                    try {
                        String content = readerDym(fullPath);
                        String msg = String.format("dym file : %s finish! ", fileName);
                        // Scripts, cards, schemas, clouds and app packages each have a dedicated
                        // deploy call; any other extension is parsed as DeployMetadata.
                        if (fileName.endsWith(".ks")) {
                            metaDeploy.deployScript(content);
                        } else if (fileName.endsWith(".card")) {
                            metaDeploy.deployCard(content);
                        } else if (fileName.endsWith(".sch")) {
                            metaDeploy.deploySchema(content);
                        } else if (fileName.endsWith(".cld") || fileName.endsWith(".cldx")) {
                            metaDeploy.deployCloud(content);
                        } else if (fileName.endsWith(".app") || fileName.endsWith(".appx")) {
                            //应用包保存元数据
                            rebuildAppMetaIds.addAll(metaDeploy.deployAppMetadata(content));
                        } else {
                            DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
                            serializer.setColloctionIgnorePKValue(true);
                            DeployMetadata deployNew = (DeployMetadata) serializer.deserializeFromString(content, null);

                            //对比版本号
                            Long oldVer = map.get(deployNew.getId());
                            // A file is skipped only when its id already has a stored version
                            // equal to the file's version; ids missing from the map are always
                            // deployed.
                            if (oldVer != null && deployNew.getVersion() == oldVer) {
                                msg = String.format(ResManager.loadKDString("dym file : %s 元数据版本与数据中心一致，不重复执行 ", "MQDeployServiceImpl_16", BOS_MSERVICE_FORM, new Object[0]), fileName);
                            } else {
                                // The returned id is queued for the runtime rebuild, and the
                                // parsed object is kept for the gray super-meta and gray-info
                                // steps.
                                rebuildMetaIds.add(metaDeploy.deployMetadata(deployNew));
                                deployMetaList.add(deployNew);
                            }
                        }
                        DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Dym, msg);
                        result.addInfo(msg);
                    } catch (Throwable e) {
                        appInfo.setResult(0);
                        appInfo.getDeployInfo().setResult('0');
                        String msg = "deploy error dym file :" + fileName + DeployLog.getExceptionStackTraceMessage(e);
                        DeployLog.error(appInfo.getPkgId(), fullVer, DeployCategory.Dym, msg, e);
                        result.addError(msg);
                    }
                }
            }
            i++;
            // Folder share at scale 10 with HALF_EVEN rounding; with 3 folders, after the second
            // the value is 2/3 = 0.6666666667.
            appInfo.setMetaProgVal(new BigDecimal(i).divide(new BigDecimal(metaFileList.size()), 10, RoundingMode.HALF_EVEN));
            // The overall progress is taken from the deploy info's aggregate value, not from the
            // per-metadata value just set.
            setProgress(appInfo.getDeployInfo().getProgVal());
            DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Dym, String.format("dym path : %s finish! ", dymPath));
        }

        // In gray mode the super metas and gray records are written before the rebuild, and only
        // for metadata actually deployed in this run.
        if (isGray()) {
            DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Dym, "gray deploy dym super meta...");
            deploySuperMetas(deployMetaList);
            DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Dym, String.format("appgroup:%s gray deploy dym super meta finish!", getAppGroup()));
            saveGrayMetaInfo(appInfo, deployMetaList);

        }
        // The rebuild runs even after file failures, using only the ids that deployed
        // successfully.
        rebuildMetas(appInfo, result, fullVer, rebuildMetaIds, rebuildAppMetaIds);
    }

    /**
     * 持久化灰度发布元数据信息
     */
    private void saveGrayMetaInfo(DeployAppInfo appInfo, List<DeployMetadata> deployMetaList) {
        MetaGrayService mgs = new MetaGrayService();
        List<MetaGrayInfo> grayInfoList = new ArrayList<>();
        for (DeployMetadata deployNew : deployMetaList) {
            for (AbstractDesignMeta designMeta : deployNew.getDesignMetas()) {
                // Only DesignMeta objects that are not DesignEntityMeta get a gray record.
                if (designMeta instanceof DesignMeta && !(designMeta instanceof DesignEntityMeta)) {
                    MetaGrayInfo grayInfo = new MetaGrayInfo();
                    grayInfo.setId(designMeta.getId());
                    String number = designMeta.getNumber();
                    grayInfo.setNumber(number);
                    grayInfo.setModelType(((DesignMeta) designMeta).getModelType());
                    grayInfo.setAppId(appInfo.getName());
                    grayInfo.setAppGroup(getAppGroup());
                    grayInfoList.add(grayInfo);
                }
            }
        }
        mgs.saveMetaGrayInfo(grayInfoList);
        GrayInfo grayInfo = new GrayInfo();
        grayInfo.setAppGroup(getAppGroup());
        grayInfo.setVer(appInfo.getDeployInfo().getFullVer());
        grayInfo.setCreateTime(appInfo.getDeployInfo().getExecTime());
        // Status "0" marks a deployed but unreleased gray, the starting state that
        // executeReleaseGray and stopGray expect.
        grayInfo.setReleaseStatus("0");
        mgs.saveGrayInfo(grayInfo);
    }

    /**
     * 加载初始化数据
     */
    private void deployXml(DeployAppInfo appInfo, DeployResult result, List<String> existSqlFile) {
        List<String> xmlFileList = appInfo.getXmlFileList();
        String fullVer = appInfo.getDeployInfo().getFullVer();
        int i = 0;
        // Set to false by any failing file, then checked after each folder to decide whether the
        // names loaded there get recorded.
        boolean success = true;// 默认执行成功
        List<String> xmlFileNames = new ArrayList<>();
        for (String xmlDataPath : xmlFileList) {
            DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Xml, String.format("xml path : %s begin ... ", xmlDataPath));
            File path = new File(xmlDataPath);
            if (path.isDirectory()) {
                String[] files = path.list();
                for (String fileName : files) {
                    // The match is by bare file name, not by path, so a name recorded earlier is
                    // skipped in every folder.
                    if (existSqlFile.contains(fileName)) {
                        // 已执行过的脚本，不再重复执行
                        String msg = String.format(ResManager.loadKDString("xml:%s已执行，不再重复执行！", "MQDeployServiceImpl_6", BOS_MSERVICE_FORM, new Object[0]), fileName);
                        result.addInfo(msg);
                        DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Xml, msg);
                        continue;
                    }

                    if (appInfo.getResult() == 2) {
                        appInfo.setResult(1);
                    }

                    DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Xml, String.format("begin deploy xml file : %s", fileName));
                    String fullPath = xmlDataPath + File.separatorChar + fileName;
                    // try-with-resources closes the stream whether or not the insert throws.
                    try (InputStream inputStream = new FileInputStream(fullPath)){
                        PreInsDataScriptWriter wr = new PreInsDataScriptWriter();
                        wr.insertPreInsData(inputStream);
                        String msg = String.format("xml file : %s finish! ", fileName);
                        DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Xml, msg);
                        result.addInfo(msg);
                        xmlFileNames.add(fileName);
                    } catch (Exception e) {
                        success = false;
                        appInfo.getDeployInfo().setResult('0');
                        String msg = ExceptionUtils.getExceptionStackTraceMessage(e);
                        DeployLog.error(appInfo.getPkgId(), fullVer, DeployCategory.Xml, msg, e);
                        result.addError(msg);
                    }

                }
            }
            i++;
            // Same per-folder progress arithmetic as in deployDym: folders processed divided by
            // folder count, at scale 10.
            appInfo.setXmlProgVal(new BigDecimal(i).divide(new BigDecimal(xmlFileList.size()), 10, RoundingMode.HALF_EVEN));
            setProgress(appInfo.getDeployInfo().getProgVal());

            // On failure no records are saved for the folder, so its loaded files will be offered
            // again on the next run.
            if (!success) {
                appInfo.setResult(0);
                DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Xml, String.format("xml path : %s finish,run-time error!!! ", xmlDataPath));
                continue;
            } else {
                // xmlFileNames is cleared once its names are saved, so each successful folder
                // records only its own files.
                for (String filename : xmlFileNames) {
                    DeployScriptInfo scriptInfo = new DeployScriptInfo();
                    // Each record gets a new global id and stores the app's plain version, not the
                    // full version with the iteration.
                    scriptInfo.setId(DB.genGlobalLongId());
                    scriptInfo.setAppId(appInfo.getName());
                    scriptInfo.setEntryId(appInfo.getId());
                    scriptInfo.setVer(appInfo.getVer());
                    scriptInfo.setFileName(filename);
                    scriptInfo.setExecTime(new Date());
                    saveDeployInfo(scriptInfo, scriptInfo.getClass());
                }
                xmlFileNames.clear();
            }

            DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Xml, String.format("xml path : %s finish! ", xmlDataPath));
        }

    }

    /**
     * Reads the whole file in 4096-byte chunks and decodes it as UTF-8, so a multi-byte character
     * split across chunks is still decoded correctly.
     */
    private String readerDym(String fileName) throws IOException {
        try (InputStream inputStream = new FileInputStream(fileName);
             ByteArrayOutputStream outStream = new ByteArrayOutputStream()){
            byte[] data = new byte[4096];
            int count = -1;
            while ((count = inputStream.read(data, 0, 4096)) != -1) {
                outStream.write(data, 0, count);
            }
            data = null;
            return new String(outStream.toByteArray(), "UTF-8");
        }
    }

    /**
     * Rebuilds runtime metadata for the deployed ids, then reports an overall outcome: a warning
     * in result on failure, plus a log line in every case.
     */
    private void rebuildMetas(DeployAppInfo appInfo, DeployResult result, String fullVer, List<String> rebuildMetaIds, Set<String> rebuildAppMetaIds) {
        // 重建运行时元数据
        MetadataServiceImpl metaImpl = new MetadataServiceImpl();
        metaImpl.setAppGroup(getAppGroup());
        // Keys are app names and values are maps from a status key such as FAILED to a list of
        // messages.
        Map<String, Object> rebuildResult = new ConcurrentHashMap<>();
        if (isGray()) {
            DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Dym, "gray deploy rebuild meta...");
            Map<String, Object> appResult = (Map)rebuildResult.get(appInfo.getName());
            if(appResult == null) {
                appResult = new HashMap<>();
                rebuildResult.put(appInfo.getName(), appResult);
            }

            // In gray mode, forms and app packages are rebuilt by separate calls, and an exception
            // in either is stored under FAILED instead of being rethrown.
            if (!rebuildMetaIds.isEmpty()) {
                try {
                    Map<String, Object> map = metaImpl.rebuildRunTimeFormMetas(rebuildMetaIds);
                    mergeRebuildResult(appResult, map);
                } catch (Exception e) {
                    List<String> failedResult = new ArrayList<>();
                    failedResult.add(String.format(ResManager.loadKDString("重建元数据失败！taskId %s ERR:%s", "DeployServiceImpl_16", BOS_MSERVICE_FORM, new Object[0]), appInfo.getPkgId() + " - " + appInfo.getName(), getErrorMsg(e)));
                    // The put replaces any FAILED list that the form rebuild had merged in, so
                    // only this message remains.
                    appResult.put(FAILED, failedResult);
                }
            }
            if ((!rebuildAppMetaIds.isEmpty())) {
                try {
                    Map<String, Object> map = metaImpl.rebuildRunTimeAppMetas(rebuildAppMetaIds);
                    mergeRebuildResult(appResult, map);
                } catch (Exception e) {
                    List<String> failedResult = new ArrayList<>();
                    failedResult.add(ResManager.loadKDString("构建应用包【", "MetadataServiceImpl_26", BOS_MSERVICE_FORM, new Object[0]) + appInfo.getName()
                            + ResManager.loadKDString("】表单元数据失败：", "MetadataServiceImpl_3", BOS_MSERVICE_FORM, new Object[0]) + getErrorMsg(e));
                    appResult.put(FAILED, failedResult);
                }
            }
        } else {
            // Outside gray mode one call rebuilds both kinds. With nothing to rebuild the result
            // stays empty and the loop below reports success.
            if (rebuildMetaIds.size() > 0 || rebuildAppMetaIds.size() > 0) {
                rebuildResult = metaImpl.rebuildRunTimeMetas(appInfo.getName(), rebuildAppMetaIds, rebuildMetaIds);
            }
        }

        boolean rebuildSuccess = true;
        // A single app with a non-empty FAILED list makes the whole rebuild count as failed.
        for (Map.Entry<String, Object> entry : rebuildResult.entrySet()) {
            Map<String, Object> appResult = (Map<String, Object>)entry.getValue();
            if (appResult.get(FAILED) != null && ((List) appResult.get(FAILED)).size() > 0) {
                rebuildSuccess = false;
            }
        }
        String rebuildMsg = String.format(ResManager.loadKDString("本次重建元数据%s, 应用：%s, appgroup:%s, 重建结果：%s", "MQDeployServiceImpl_17", BOS_MSERVICE_FORM, new Object[0]),
                (rebuildSuccess ? ResManager.loadKDString("成功", "MQDeployServiceImpl_18", BOS_MSERVICE_FORM, new Object[0])
                        : ResManager.loadKDString("失败", "MQDeployServiceImpl_19", BOS_MSERVICE_FORM, new Object[0]))
                , appInfo.getName(), getAppGroup(), JSON.toJSONString(rebuildResult, true));
        if (!rebuildSuccess) {
            result.addWarn(rebuildMsg);
        }
        DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Dym, rebuildMsg);
    }

    /**
     * Merges a rebuild result into appResult key by key: list values are appended and any other
     * value is added as one element. For example, {failed:[a]} merged with {failed:[b],
     * success:"x"} gives {failed:[a,b], success:["x"]}.
     */
    private void mergeRebuildResult(Map<String, Object> appResult, Map<String, Object> map) {
        for (Map.Entry<String,  Object> ret : map.entrySet()) {
            List<Object> msgList = (List<Object>)appResult.get(ret.getKey());
            if (msgList == null) {
                msgList = new ArrayList<>();
                appResult.put(ret.getKey(), msgList);
            }
            Object srcMsgList = map.get(ret.getKey());
            if (srcMsgList instanceof List) {
                msgList.addAll((List<Object>)srcMsgList);
            } else {
                msgList.add(srcMsgList);
            }
        }
    }

    /**
     * Collects the super meta ids named in each DesignMeta's comma-separated inherit path, grouped
     * by concrete class, and deploys each group into the table given by that class's ORM alias.
     * For example, the path "a, b" adds a and b after trimming.
     */
    private void deploySuperMetas(List<DeployMetadata> deployMetaList) {
        Map<Class<?>, Set<String>> classIds = new HashMap<>();
        for (DeployMetadata deployNew : deployMetaList) {
            for (AbstractDesignMeta designMeta : deployNew.getDesignMetas()) {
                if (designMeta instanceof DesignMeta) {
                    Set<String> ids = classIds.get(designMeta.getClass());
                    // A class gets an entry even when its inherit path is blank, so
                    // deploySuperMetas may be called with an empty id array.
                    if (ids == null) {
                        ids = new HashSet<>();
                        classIds.put(designMeta.getClass(), ids);
                    }
                    String inheritPath = ((DesignMeta) designMeta).getInheritPath();
                    if (StringUtils.isNotBlank(inheritPath)) {
                        String[] superMetas = inheritPath.split(",");
                        for (String meta : superMetas) {
                            ids.add(meta.trim());
                        }
                    }
                }
            }
        }
        DeployParameter param = new DeployParameter();
        param.setAppGroup(getAppGroup());
        MetaDeploy metaDeploy = new MetaDeploy(param);
        for (Map.Entry<Class<?>, Set<String>> entry : classIds.entrySet()) {
            String tableName = OrmUtils.getDataEntityType(entry.getKey()).getAlias();
            metaDeploy.deploySuperMetas(tableName, entry.getValue().toArray());
        }
    }

    private void clearMetaCache(String appGroup, List<BuildFormDesignMeta> metas) {
        MetaRebuilder mr = new MetaRebuilder(appGroup);
        mr.clearCache(metas);
    }

    /**
     * For each gray app whose number still resolves to an id, removes the number-to-id cache and
     * the distributed app meta cache entries. Then it clears the business-app entity cache, all
     * app metadata caches of the given group and of "defaultGroup", and the portal app cache.
     */
    private void clearAppCache(String appGroup, List<GrayAppInfo> appInfos) {

        AppDesignMetaReader appMetaReader = new AppDesignMetaReader();
        appMetaReader.setAppGroup(appGroup);
        for(GrayAppInfo grayAppInfo : appInfos) {
            String appNumber = grayAppInfo.getAppId();
            String appId = appMetaReader.getAppIdByNumber(appNumber);
            // Apps whose number no longer resolves to an id are skipped rather than failing the
            // whole cache clear.
            if(StringUtils.isNotBlank(appId)) {
                appMetaReader.removeAppNumberAndIdCache(appId, appNumber);
                MetaCacheUtils.removeAppmetaDistributeCache(appNumber);
                MetaCacheUtils.removeAppmetaDistributeCache(appGroup, appNumber);
            }
        }

        DataEntityCacheManager appCacheManager = new DataEntityCacheManager("t_meta_bizapp");
        appCacheManager.removeByDt();
        MetaRebuilder mr = new MetaRebuilder(appGroup);
        mr.cleanAllAppMetadataCache();
        mr = new MetaRebuilder("defaultGroup");
        mr.cleanAllAppMetadataCache();

        MetadataDao.cleanAllPortalAppCache();
    }

    private void clearPermCache() {
        PermissionServiceHelper.clearAllCache();
    }

    /**
     * Gray mode is defined solely by a non-blank app group from the base class.
     */
    private boolean isGray() {
        return StringUtils.isNotBlank(getAppGroup());
    }

    /**
     * Returns the full stack trace as text. Closing StringWriter declares IOException, so that
     * exception has to be caught and rethrown unchecked.
     */
    private String getErrorMsg(Exception e) {
        try(StringWriter sw = new StringWriter();
            PrintWriter writer = new PrintWriter(sw)) {
            e.printStackTrace(writer);
            writer.flush();
            return sw.toString();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
