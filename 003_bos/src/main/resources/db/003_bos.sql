-- Part 003_bos: the metadata log (MetadataLogServiceImpl): each logged operation on a design (its ISV, kind, database
-- version, user and time) and the design it left (the form's deployment file, its version and app); the deploys run on
-- this data center (MQDeployServiceImpl; DeployInfo, DeployAppInfo, DeployScriptInfo: version, file, product, time and
-- result of each, the apps it held and the scripts it ran), the steps run before and after a package (DeployPackageInfo:
-- its result and what it reported, which the deploy tool polls while the step runs), and the version each app was last
-- deployed at (its iteration, time and full version), which MQDeployService.getVer and getAppIteration read back (DBVersion).
CREATE TABLE IF NOT EXISTS T_LOG_METAOPERATE (FID BIGINT PRIMARY KEY, FISV VARCHAR, FTYPE INT, FDBVERSION VARCHAR, FUSERID BIGINT,
	FOPERATETIME TIMESTAMP);
CREATE TABLE IF NOT EXISTS T_LOG_METAVERSION (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FMETAID VARCHAR, FNUMBER VARCHAR, FDATA CLOB,
	FVERSION BIGINT, FBIZAPPID VARCHAR, FSTATUS INT);
CREATE TABLE IF NOT EXISTS T_BAS_DEPLOYINFO (FID BIGINT PRIMARY KEY, FVER VARCHAR(50), FITERATION VARCHAR(50), FNAME VARCHAR(200),
	FFILENAME VARCHAR(500), FISV VARCHAR(100), FPRODUCTNUMBER VARCHAR(100), FDESCRIPTION VARCHAR(500), FEXECTIME TIMESTAMP,
	FRESULT CHAR(1), FRELEASETIME TIMESTAMP);
CREATE TABLE IF NOT EXISTS T_BAS_DEPLOYAPP (FID BIGINT PRIMARY KEY, FPACKAGEID BIGINT, FAPPID VARCHAR(100), FVER VARCHAR(50), FRESULT INT);
CREATE TABLE IF NOT EXISTS T_BAS_DEPLOYINFODETAIL (FID BIGINT PRIMARY KEY, FENTRYID BIGINT, FAPPID VARCHAR(100), FVER VARCHAR(50),
	FFILENAME VARCHAR(500), FEXECTIME TIMESTAMP);
CREATE TABLE IF NOT EXISTS T_BAS_DEPLOYPACKAGE (FID BIGINT PRIMARY KEY, FPKNAME VARCHAR(200), FTYPE INT, FVER VARCHAR(50),
	FRESULT INT, FISV VARCHAR(100), FCONTENT CLOB, FEXECTIME TIMESTAMP);
CREATE TABLE IF NOT EXISTS T_BAS_APPVERSION (FID BIGINT PRIMARY KEY, FAPPID VARCHAR(100), FITERATION VARCHAR(50),
	FUPGRADETIME TIMESTAMP, FDBVERSION VARCHAR(50));

-- The open API's custom services (020_web CustomApiServiceType, openapi/app/<app>/<number>.do) that run
-- this part's web API plug-ins: the texts of a form in every language (param number), in the developer portal's app;
-- the texts of a conversion or write-back rule (type 0 or 1, id), their writing back (localeData, tlangs) and their
-- language files, and the ids of an app's conversion and write-back rules (appNumber), in the conversion app; each with
-- the address its page forms (/app/<app number>/<number>), which the API documents show.
INSERT INTO T_OPEN_APISERVICE (FID, FNUMBER, FNAME, FAPPID, FAPISERVICETYPE, FHTTPMETHOD, FENABLE, FALLOWGUEST, FURLFORMAT, FPLUGIN) VALUES
(301, 'multilangmetadataload', '表单多语言词条', '83bfebc8000017ac', '2', '0', '1', '0', '/app/devportal/multilangmetadataload',
'[{"className":"kd.bos.service.metadata.MultiLangMetadataLoad","enabled":true}]'),
(302, 'botpmetalreader', '读取转换规则多语言词条', 'botp', '2', '0', '1', '0', '/app/botp/botpmetalreader',
'[{"className":"kd.bos.service.metadata.openapi.BotpMetaLReaderPlugin","enabled":true}]'),
(303, 'botpmetalwriter', '写回转换规则多语言词条', 'botp', '2', '1', '1', '0', '/app/botp/botpmetalwriter',
'[{"className":"kd.bos.service.metadata.openapi.BotpMetaLWriterPlugin","enabled":true}]'),
(304, 'botpmetalfile', '转换规则多语言文件', 'botp', '2', '1', '1', '0', '/app/botp/botpmetalfile',
'[{"className":"kd.bos.service.metadata.openapi.BotpMetaLFilePlugin","enabled":true}]'),
(305, 'queryconvertruleid', '查询应用的转换规则', 'botp', '2', '0', '1', '0', '/app/botp/queryconvertruleid',
'[{"className":"kd.bos.service.metadata.openapi.QueryConvertRuleIdApiPlugin","enabled":true}]'),
(306, 'querywritebackruleid', '查询应用的反写规则', 'botp', '2', '0', '1', '0', '/app/botp/querywritebackruleid',
'[{"className":"kd.bos.service.metadata.openapi.QueryWriteBackRuleIdApiPlugin","enabled":true}]');
INSERT INTO T_OPEN_APISERVICE_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('301_zh_CN', 301, 'zh_CN', '表单多语言词条'),
('302_zh_CN', 302, 'zh_CN', '读取转换规则多语言词条'), ('303_zh_CN', 303, 'zh_CN', '写回转换规则多语言词条'),
('304_zh_CN', 304, 'zh_CN', '转换规则多语言文件'), ('305_zh_CN', 305, 'zh_CN', '查询应用的转换规则'),
('306_zh_CN', 306, 'zh_CN', '查询应用的反写规则');

-- The mobile error page (FormServiceImpl): a mobile page's error is shown by it, as bos_error shows a page's (db/data.sql).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_error_mobile', 'bos_error_mobile', 'MobileFormModel',
'<EntityMetadata><Id>bos_error_mobile</Id><ModelType>MobileFormModel</ModelType><Items>
<MainEntity><Id>bos_error_mobile</Id><Key>bos_error_mobile</Key><Name><zh_CN>错误</zh_CN></Name>
<PermissionControl><PermissionControl><AnonymousUserControl>true</AnonymousUserControl></PermissionControl></PermissionControl>
</MainEntity></Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_error_mobile_zh_CN', 'bos_error_mobile', 'zh_CN', '错误');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_error_mobile', 'bos_error_mobile',
'MobileFormModel', '', 'bos_error_mobile', '<FormMetadata><Id>bos_error_mobile</Id><EntityId>bos_error_mobile</EntityId>
<ModelType>MobileFormModel</ModelType><Items><MobileFormAp><Id>bos_error_mobile</Id><Key>bos_error_mobile</Key><Name><zh_CN>错误</zh_CN></Name>
</MobileFormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_error_mobile_zh_CN', 'bos_error_mobile', 'zh_CN', '错误');
