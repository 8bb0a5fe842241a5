-- Seed rows of the started server (its tables are in db/schema.sql). Metadata is kept in its design form (XML); the
-- runtime form is built from it on first use. First the platform's own entities that opening a form reads (users, UI
-- themes and each user's choice of one, watermarks); then a user, the default theme, and one app with one dynamic form
-- whose plug-in is 010_health's SVN login dialog, open to the guest user as a login dialog is.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_user', 'bos_user', 'BillFormModel', '<EntityMetadata>
<Id>bos_user</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_user</Id><Key>bos_user</Key><Name><zh_CN>用户</zh_CN></Name><TableName>t_sec_user</TableName><BillNo>number</BillNo></BillEntity>
<TextField><Id>number</Id><Key>number</Key><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><FieldName>fname</FieldName></TextField>
<TextField><Id>eid</Id><Key>eid</Key><FieldName>feid</FieldName></TextField>
<TextField><Id>fuid</Id><Key>fuid</Key><FieldName>fuid</FieldName></TextField>
<TextField><Id>phone</Id><Key>phone</Key><FieldName>fphone</FieldName></TextField>
<TextField><Id>email</Id><Key>email</Key><FieldName>femail</FieldName></TextField>
<CheckBoxField><Id>enable</Id><Key>enable</Key><FieldName>fenable</FieldName></CheckBoxField>
<TextField><Id>password</Id><Key>password</Key><FieldName>fpassword</FieldName></TextField>
<TextField><Id>pswhisstr</Id><Key>pswhisstr</Key><FieldName>fpswhisstr</FieldName></TextField>
<DateTimeField><Id>psweffectivedate</Id><Key>psweffectivedate</Key><FieldName>fpsweffectivedate</FieldName></DateTimeField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bas_uitheme', 'bas_uitheme', 'BillFormModel', '<EntityMetadata>
<Id>bas_uitheme</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bas_uitheme</Id><Key>bas_uitheme</Key><Name><zh_CN>界面主题</zh_CN></Name><TableName>t_bas_uitheme</TableName></BillEntity>
<TextField><Id>number</Id><Key>number</Key><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><FieldName>fname</FieldName></TextField>
<BigIntField><Id>version</Id><Key>version</Key><FieldName>fversion</FieldName></BigIntField>
<TextField><Id>thumbnail</Id><Key>thumbnail</Key><FieldName>fthumbnail</FieldName></TextField>
<TextField><Id>color</Id><Key>color</Key><FieldName>fcolor</FieldName></TextField>
<TextField><Id>background</Id><Key>background</Key><FieldName>fbackground</FieldName></TextField>
<TextField><Id>content</Id><Key>content</Key><FieldName>fcontent</FieldName></TextField>
<TextField><Id>ispreset</Id><Key>ispreset</Key><FieldName>fispreset</FieldName></TextField>
<CheckBoxField><Id>isdefault</Id><Key>isdefault</Key><FieldName>fisdefault</FieldName></CheckBoxField>
<TextField><Id>enable</Id><Key>enable</Key><FieldName>fenable</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bas_useruitheme', 'bas_useruitheme', 'BillFormModel', '<EntityMetadata>
<Id>bas_useruitheme</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bas_useruitheme</Id><Key>bas_useruitheme</Key><Name><zh_CN>用户界面主题</zh_CN></Name><TableName>t_bas_useruitheme</TableName></BillEntity>
<BasedataField><Id>user</Id><Key>user</Key><FieldName>fuser</FieldName><BaseEntityId>bos_user</BaseEntityId></BasedataField>
<BasedataField><Id>theme</Id><Key>theme</Key><FieldName>ftheme</FieldName><BaseEntityId>bas_uitheme</BaseEntityId></BasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_watermark', 'bos_watermark', 'BillFormModel', '<EntityMetadata>
<Id>bos_watermark</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_watermark</Id><Key>bos_watermark</Key><Name><zh_CN>水印</zh_CN></Name><TableName>t_bas_watermark</TableName></BillEntity>
<TextField><Id>texttype</Id><Key>texttype</Key><FieldName>ftexttype</FieldName></TextField>
<TextField><Id>text</Id><Key>text</Key><FieldName>ftext</FieldName></TextField>
<TextField><Id>picture</Id><Key>picture</Key><FieldName>fpicture</FieldName></TextField>
<TextField><Id>type</Id><Key>type</Key><FieldName>ftype</FieldName></TextField>
<TextField><Id>level</Id><Key>level</Key><FieldName>flevel</FieldName></TextField>
<TextField><Id>objectid</Id><Key>objectid</Key><FieldName>fobjectid</FieldName></TextField>
<TextField><Id>fontsize</Id><Key>fontsize</Key><FieldName>ffontsize</FieldName></TextField>
<TextField><Id>color</Id><Key>color</Key><FieldName>fcolor</FieldName></TextField>
<TextField><Id>globalalpha</Id><Key>globalalpha</Key><FieldName>fglobalalpha</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES
('bos_user', 'bos_user', 'BillFormModel', '', 'bos_user', '<FormMetadata><Id>bos_user</Id><EntityId>bos_user</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bos_user</Id><Key>bos_user</Key></BillFormAp></Items></FormMetadata>'),
('bas_uitheme', 'bas_uitheme', 'BillFormModel', '', 'bas_uitheme', '<FormMetadata><Id>bas_uitheme</Id><EntityId>bas_uitheme</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bas_uitheme</Id><Key>bas_uitheme</Key></BillFormAp></Items></FormMetadata>'),
('bas_useruitheme', 'bas_useruitheme', 'BillFormModel', '', 'bas_useruitheme', '<FormMetadata><Id>bas_useruitheme</Id>
<EntityId>bas_useruitheme</EntityId><ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bas_useruitheme</Id>
<Key>bas_useruitheme</Key></BillFormAp></Items></FormMetadata>'),
('bos_watermark', 'bos_watermark', 'BillFormModel', '', 'bos_watermark', '<FormMetadata><Id>bos_watermark</Id>
<EntityId>bos_watermark</EntityId><ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bos_watermark</Id>
<Key>bos_watermark</Key></BillFormAp></Items></FormMetadata>');

INSERT INTO T_SEC_USER (FID, FNUMBER, FNAME) VALUES (100, 'administrator', '管理员');
INSERT INTO T_BAS_UITHEME (FID, FNUMBER, FNAME, FVERSION, FCOLOR, FCONTENT, FISDEFAULT, FENABLE) VALUES (1, 'default', '默认主题', 1,
	'#5582F3', '{}', '1', '1');

INSERT INTO T_META_BIZAPP (FID, FNUMBER, FTYPE, FMODELTYPE, FINHERITPATH, FDATA) VALUES ('health', 'health', '0', 'AppModel', '',
'<AppMetadata><Id>health</Id><Number>health</Number><ModelType>AppModel</ModelType><Name><zh_CN>健康检查</zh_CN></Name></AppMetadata>');
INSERT INTO T_META_BIZAPP_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('health_zh_CN', 'health', 'zh_CN', '健康检查');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('health_svnlogin', 'health_svnlogin',
'DynamicFormModel', 'health', '<EntityMetadata>
<Id>health_svnlogin</Id><BizappId>health</BizappId><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>health_svnlogin</Id><Key>health_svnlogin</Key><Name><zh_CN>SVN登录（健康检查）</zh_CN></Name>
<PermissionControl><PermissionControl><AnonymousUserControl>true</AnonymousUserControl><ControlFunction>true</ControlFunction>
</PermissionControl></PermissionControl></MainEntity>
<TextField><Id>username</Id><Key>username</Key><Name><zh_CN>用户名</zh_CN></Name></TextField>
<TextField><Id>password</Id><Key>password</Key><Name><zh_CN>密码</zh_CN></Name></TextField>
<TextField><Id>annotation</Id><Key>annotation</Key><Name><zh_CN>提交说明</zh_CN></Name></TextField>
<CheckBoxField><Id>issave</Id><Key>issave</Key><Name><zh_CN>记住密码</zh_CN></Name></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('health_svnlogin',
'health_svnlogin', 'DynamicFormModel', '', 'health_svnlogin', 'health', '<FormMetadata>
<Id>health_svnlogin</Id><EntityId>health_svnlogin</EntityId><BizappId>health</BizappId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>health_svnlogin</Id><Key>health_svnlogin</Key><Name><zh_CN>SVN登录（健康检查）</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.health.svn.HealthExaminationSVNLoginPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>username</Id><Key>username</Key><Name><zh_CN>用户名</zh_CN></Name></FieldAp>
<FieldAp><Id>password</Id><Key>password</Key><Name><zh_CN>密码</zh_CN></Name></FieldAp>
<FieldAp><Id>annotation</Id><Key>annotation</Key><Name><zh_CN>提交说明</zh_CN></Name></FieldAp>
<FieldAp><Id>issave</Id><Key>issave</Key><Name><zh_CN>记住密码</zh_CN></Name></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('health_svnlogin_zh_CN', 'health_svnlogin', 'zh_CN',
	'SVN登录（健康检查）');

-- The open API's registry (020_web ApiServiceType, openapi/<formId>/<operation>.do): the users' query and load.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_apiservice', 'open_apiservice', 'BillFormModel',
'<EntityMetadata>
<Id>open_apiservice</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>open_apiservice</Id><Key>open_apiservice</Key><Name><zh_CN>API服务</zh_CN></Name><TableName>t_open_apiservice</TableName></BillEntity>
<TextField><Id>number</Id><Key>number</Key><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><FieldName>fname</FieldName></TextField>
<BasedataField><Id>bizobject</Id><Key>bizobject</Key><FieldName>fbizobjectid</FieldName><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
<TextField><Id>operation</Id><Key>operation</Key><FieldName>foperation</FieldName></TextField>
<TextField><Id>apiservicetype</Id><Key>apiservicetype</Key><FieldName>fapiservicetype</FieldName></TextField>
<TextField><Id>httpmethod</Id><Key>httpmethod</Key><FieldName>fhttpmethod</FieldName></TextField>
<CheckBoxField><Id>enable</Id><Key>enable</Key><FieldName>fenable</FieldName></CheckBoxField>
<CheckBoxField><Id>allowguest</Id><Key>allowguest</Key><FieldName>fallowguest</FieldName></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_apiservice', 'open_apiservice',
'BillFormModel', '', 'open_apiservice', '<FormMetadata><Id>open_apiservice</Id><EntityId>open_apiservice</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>open_apiservice</Id><Key>open_apiservice</Key></BillFormAp></Items></FormMetadata>');
INSERT INTO T_OPEN_APISERVICE (FID, FNUMBER, FNAME, FBIZOBJECTID, FOPERATION, FAPISERVICETYPE, FHTTPMETHOD, FENABLE, FALLOWGUEST) VALUES
(1, 'bas_uitheme_query', '查询界面主题', 'bas_uitheme', 'query', '0', '0', '1', '0'),
(2, 'bas_uitheme_load', '载入界面主题', 'bas_uitheme', 'load', '0', '0', '1', '0');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_attachment', 'bos_attachment', 'BillFormModel',
'<EntityMetadata>
<Id>bos_attachment</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_attachment</Id><Key>bos_attachment</Key><Name><zh_CN>附件</zh_CN></Name><TableName>t_bas_attachment</TableName></BillEntity>
<TextField><Id>FInterID</Id><Key>FInterID</Key><FieldName>finterid</FieldName></TextField>
<TextField><Id>FBillType</Id><Key>FBillType</Key><FieldName>fbilltype</FieldName></TextField>
<TextField><Id>fattachmentpanel</Id><Key>fattachmentpanel</Key><FieldName>fattachmentpanel</FieldName></TextField>
<TextField><Id>FFileId</Id><Key>FFileId</Key><FieldName>ffileid</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_attachment', 'bos_attachment',
'BillFormModel', '', 'bos_attachment', '<FormMetadata><Id>bos_attachment</Id><EntityId>bos_attachment</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bos_attachment</Id><Key>bos_attachment</Key></BillFormAp></Items></FormMetadata>');
