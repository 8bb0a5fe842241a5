-- Seed rows of the started server (its tables are in db/schema.sql). Metadata is kept in its design form (XML); the
-- runtime form is built from it on first use. First the platform's own entities that opening a form reads (users, UI
-- themes and each user's choice of one, watermarks); then a user, the default theme, and one app with one dynamic form
-- whose plug-in is 010_health's SVN login dialog, open to the guest user as a login dialog is.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_user', 'bos_user', 'BaseFormModel', '<EntityMetadata>
<Id>bos_user</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_user</Id><Key>bos_user</Key><Name><zh_CN>用户</zh_CN></Name><TableName>t_sec_user</TableName><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldName>fname</FieldName></TextField>
<TextField><Id>eid</Id><Key>eid</Key><Name><zh_CN>EID</zh_CN></Name><FieldName>feid</FieldName></TextField>
<TextField><Id>fuid</Id><Key>fuid</Key><Name><zh_CN>UID</zh_CN></Name><FieldName>fuid</FieldName></TextField>
<TextField><Id>phone</Id><Key>phone</Key><Name><zh_CN>电话</zh_CN></Name><FieldName>fphone</FieldName></TextField>
<TextField><Id>email</Id><Key>email</Key><Name><zh_CN>邮箱</zh_CN></Name><FieldName>femail</FieldName></TextField>
<CheckBoxField><Id>enable</Id><Key>enable</Key><Name><zh_CN>启用</zh_CN></Name><FieldName>fenable</FieldName></CheckBoxField>
<TextField><Id>password</Id><Key>password</Key><Name><zh_CN>密码</zh_CN></Name><FieldName>fpassword</FieldName></TextField>
<TextField><Id>pswhisstr</Id><Key>pswhisstr</Key><Name><zh_CN>历史密码</zh_CN></Name><FieldName>fpswhisstr</FieldName></TextField>
<DateTimeField><Id>psweffectivedate</Id><Key>psweffectivedate</Key><Name><zh_CN>密码生效日期</zh_CN></Name><FieldName>fpsweffectivedate</FieldName></DateTimeField>
<TextField><Id>picturefield</Id><Key>picturefield</Key><Name><zh_CN>头像</zh_CN></Name><FieldName>fpicturefield</FieldName></TextField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>任职</zh_CN></Name><ParentId>bos_user</ParentId><TableName>t_sec_userposition</TableName></EntryEntity>
<BasedataField><Id>dpt</Id><Key>dpt</Key><Name><zh_CN>部门</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>fdpt</FieldName><BaseEntityId>bos_org</BaseEntityId></BasedataField>
<TextField><Id>position</Id><Key>position</Key><Name><zh_CN>职位</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>fposition</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bas_uitheme', 'bas_uitheme', 'BillFormModel', '<EntityMetadata>
<Id>bas_uitheme</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bas_uitheme</Id><Key>bas_uitheme</Key><Name><zh_CN>界面主题</zh_CN></Name><TableName>t_bas_uitheme</TableName><BillNo>number</BillNo></BillEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
<BigIntField><Id>version</Id><Key>version</Key><Name><zh_CN>version</zh_CN></Name><FieldName>fversion</FieldName></BigIntField>
<TextField><Id>thumbnail</Id><Key>thumbnail</Key><Name><zh_CN>thumbnail</zh_CN></Name><FieldName>fthumbnail</FieldName></TextField>
<TextField><Id>color</Id><Key>color</Key><Name><zh_CN>color</zh_CN></Name><FieldName>fcolor</FieldName></TextField>
<TextField><Id>background</Id><Key>background</Key><Name><zh_CN>background</zh_CN></Name><FieldName>fbackground</FieldName></TextField>
<TextField><Id>content</Id><Key>content</Key><Name><zh_CN>content</zh_CN></Name><FieldName>fcontent</FieldName></TextField>
<TextField><Id>ispreset</Id><Key>ispreset</Key><Name><zh_CN>ispreset</zh_CN></Name><FieldName>fispreset</FieldName></TextField>
<CheckBoxField><Id>isdefault</Id><Key>isdefault</Key><Name><zh_CN>isdefault</zh_CN></Name><FieldName>fisdefault</FieldName></CheckBoxField>
<TextField><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldName>fenable</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bas_useruitheme', 'bas_useruitheme', 'BillFormModel', '<EntityMetadata>
<Id>bas_useruitheme</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bas_useruitheme</Id><Key>bas_useruitheme</Key><Name><zh_CN>用户界面主题</zh_CN></Name><TableName>t_bas_useruitheme</TableName></BillEntity>
<BasedataField><Id>user</Id><Key>user</Key><Name><zh_CN>user</zh_CN></Name><FieldName>fuser</FieldName><BaseEntityId>bos_user</BaseEntityId></BasedataField>
<BasedataField><Id>theme</Id><Key>theme</Key><Name><zh_CN>theme</zh_CN></Name><FieldName>ftheme</FieldName><BaseEntityId>bas_uitheme</BaseEntityId></BasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_watermark', 'bos_watermark', 'BillFormModel', '<EntityMetadata>
<Id>bos_watermark</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_watermark</Id><Key>bos_watermark</Key><Name><zh_CN>水印</zh_CN></Name><TableName>t_bas_watermark</TableName></BillEntity>
<TextField><Id>texttype</Id><Key>texttype</Key><Name><zh_CN>texttype</zh_CN></Name><FieldName>ftexttype</FieldName></TextField>
<TextField><Id>text</Id><Key>text</Key><Name><zh_CN>text</zh_CN></Name><FieldName>ftext</FieldName></TextField>
<TextField><Id>picture</Id><Key>picture</Key><Name><zh_CN>picture</zh_CN></Name><FieldName>fpicture</FieldName></TextField>
<TextField><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><FieldName>ftype</FieldName></TextField>
<TextField><Id>level</Id><Key>level</Key><Name><zh_CN>level</zh_CN></Name><FieldName>flevel</FieldName></TextField>
<TextField><Id>objectid</Id><Key>objectid</Key><Name><zh_CN>objectid</zh_CN></Name><FieldName>fobjectid</FieldName></TextField>
<TextField><Id>fontsize</Id><Key>fontsize</Key><Name><zh_CN>fontsize</zh_CN></Name><FieldName>ffontsize</FieldName></TextField>
<TextField><Id>color</Id><Key>color</Key><Name><zh_CN>color</zh_CN></Name><FieldName>fcolor</FieldName></TextField>
<TextField><Id>globalalpha</Id><Key>globalalpha</Key><Name><zh_CN>globalalpha</zh_CN></Name><FieldName>fglobalalpha</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES
('bos_user', 'bos_user', 'BaseFormModel', '', 'bos_user', '<FormMetadata><Id>bos_user</Id><EntityId>bos_user</EntityId>
<ModelType>BaseFormModel</ModelType><Items><BillFormAp><Id>bos_user</Id><Key>bos_user</Key>
<ListMeta><FormMetadata><Id>bos_user_list</Id><Items><ListFormAp><Id>bos_user_list</Id><Key>bos_user_list</Key><Name><zh_CN>用户</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp></Items></FormMetadata>'),
('bas_uitheme', 'bas_uitheme', 'BillFormModel', '', 'bas_uitheme', '<FormMetadata><Id>bas_uitheme</Id><EntityId>bas_uitheme</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bas_uitheme</Id><Key>bas_uitheme</Key>
<ListMeta><FormMetadata><Id>bas_uitheme_list</Id><Items><ListFormAp><Id>bas_uitheme_list</Id><Key>bas_uitheme_list</Key><Name><zh_CN>界面主题</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp></Items></FormMetadata>'),
('bas_useruitheme', 'bas_useruitheme', 'BillFormModel', '', 'bas_useruitheme', '<FormMetadata><Id>bas_useruitheme</Id>
<EntityId>bas_useruitheme</EntityId><ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bas_useruitheme</Id>
<Key>bas_useruitheme</Key></BillFormAp></Items></FormMetadata>'),
('bos_watermark', 'bos_watermark', 'BillFormModel', '', 'bos_watermark', '<FormMetadata><Id>bos_watermark</Id>
<EntityId>bos_watermark</EntityId><ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bos_watermark</Id>
<Key>bos_watermark</Key></BillFormAp></Items></FormMetadata>');

INSERT INTO T_SEC_USER (FID, FNUMBER, FNAME) VALUES (100, 'administrator', '管理员');
-- This data center's developer (ISVService), registered by hand (type 1): the shipped designs are its own (schema.sql).
INSERT INTO T_BAS_ISV (FISVID, FNAME, FTYPE) VALUES ('dc', 'dc', '1');
INSERT INTO T_BAS_UITHEME (FID, FNUMBER, FNAME, FVERSION, FCOLOR, FCONTENT, FISDEFAULT, FENABLE) VALUES (1, 'default', '默认主题', 1,
	'#5582F3', '{}', '1', '1');

INSERT INTO T_META_BIZAPP (FID, FNUMBER, FTYPE, FDEPLOYSTATUS, FMODELTYPE, FINHERITPATH, FDATA, FSVNPATH) VALUES ('health', 'health', '0', '2', 'AppModel', '',
'<AppMetadata><Id>health</Id><Number>health</Number><ModelType>AppModel</ModelType><AppElement><AppElement><Name><zh_CN>健康检查</zh_CN></Name></AppElement></AppElement></AppMetadata>',
SETTING('svn.path.health'));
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
<FieldAp><Id>username</Id><Key>username</Key><FieldId>username</FieldId><Name><zh_CN>用户名</zh_CN></Name></FieldAp>
<FieldAp><Id>password</Id><Key>password</Key><FieldId>password</FieldId><Name><zh_CN>密码</zh_CN></Name></FieldAp>
<FieldAp><Id>annotation</Id><Key>annotation</Key><FieldId>annotation</FieldId><Name><zh_CN>提交说明</zh_CN></Name></FieldAp>
<FieldAp><Id>issave</Id><Key>issave</Key><FieldId>issave</FieldId><Name><zh_CN>记住密码</zh_CN></Name></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('health_svnlogin_zh_CN', 'health_svnlogin', 'zh_CN',
	'SVN登录（健康检查）');
-- The error page (ErrorPageFactory): a form that is refused, or fails to open, is shown by it with its message.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_error', 'bos_error', 'DynamicFormModel',
'<EntityMetadata><Id>bos_error</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_error</Id><Key>bos_error</Key><Name><zh_CN>错误</zh_CN></Name>
<PermissionControl><PermissionControl><AnonymousUserControl>true</AnonymousUserControl></PermissionControl></PermissionControl>
</MainEntity></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_error', 'bos_error',
'DynamicFormModel', '', 'bos_error', '<FormMetadata><Id>bos_error</Id><EntityId>bos_error</EntityId>
<ModelType>DynamicFormModel</ModelType><Items><FormAp><Id>bos_error</Id><Key>bos_error</Key><Name><zh_CN>错误</zh_CN></Name>
</FormAp></Items></FormMetadata>');

-- The open API's registry (020_web ApiServiceType, OpenApiUtils, openapi/<formId>/<operation>.do): 002's API service
-- open_apiservice_new (db/002_bos.sql) under this id, whose page the guide opens for an AI service (APIServiceGuidePlugin),
-- with the grid of the AI commands it answers.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FDATA) VALUES ('open_apiservice', 'open_apiservice',
'BaseFormModel', 'open_apiservice_new', 'open_apiservice_new', '<EntityMetadata><Id>open_apiservice</Id><ParentId>open_apiservice_new</ParentId>
<ModelType>BaseFormModel</ModelType></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_apiservice', 'open_apiservice',
'BaseFormModel', 'open_apiservice_new', 'open_apiservice_new', 'open_apiservice', '<FormMetadata><Id>open_apiservice</Id><ParentId>open_apiservice_new</ParentId>
<EntityId>open_apiservice</EntityId><ModelType>BaseFormModel</ModelType><Items>
<ToolbarAp><Id>tbaicommand</Id><Key>tbaicommand</Key></ToolbarAp>
<BarItemAp><Id>addaicommand</Id><Key>addaicommand</Key><ParentId>tbaicommand</ParentId><OperationKey>addaicommand</OperationKey><Name><zh_CN>增行</zh_CN></Name></BarItemAp>
<BarItemAp><Id>deleteaicommand</Id><Key>deleteaicommand</Key><ParentId>tbaicommand</ParentId><OperationKey>deleteaicommand</OperationKey><Name><zh_CN>删行</zh_CN></Name></BarItemAp>
<EntryAp><Id>aicommand</Id><Key>aicommand</Key><Name><zh_CN>AI命令</zh_CN></Name><EntryId>aicommand</EntryId></EntryAp>
<EntryFieldAp><Id>ainumber</Id><Key>ainumber</Key><Name><zh_CN>AI命令</zh_CN></Name><FieldId>ainumber</FieldId><ParentId>aicommand</ParentId></EntryFieldAp>
</Items></FormMetadata>');
-- The UI themes' query and load with the address their page forms (/sys/<form>/<operation>); the form is in no app.
INSERT INTO T_OPEN_APISERVICE (FID, FNUMBER, FNAME, FBIZOBJECTID, FOPERATION, FAPISERVICETYPE, FHTTPMETHOD, FENABLE, FALLOWGUEST, FURLFORMAT) VALUES
(1, 'bas_uitheme_query', '查询界面主题', 'bas_uitheme', 'query', '0', '0', '1', '0', '/sys/bas_uitheme/query'),
(2, 'bas_uitheme_load', '载入界面主题', 'bas_uitheme', 'load', '0', '0', '1', '0', '/sys/bas_uitheme/load');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_attachment', 'bos_attachment', 'BillFormModel',
'<EntityMetadata>
<Id>bos_attachment</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_attachment</Id><Key>bos_attachment</Key><Name><zh_CN>附件</zh_CN></Name><TableName>t_bas_attachment</TableName></BillEntity>
<TextField><Id>FInterID</Id><Key>FInterID</Key><Name><zh_CN>FInterID</zh_CN></Name><FieldName>finterid</FieldName></TextField>
<TextField><Id>FBillType</Id><Key>FBillType</Key><Name><zh_CN>FBillType</zh_CN></Name><FieldName>fbilltype</FieldName></TextField>
<TextField><Id>fattachmentpanel</Id><Key>fattachmentpanel</Key><Name><zh_CN>fattachmentpanel</zh_CN></Name><FieldName>fattachmentpanel</FieldName></TextField>
<TextField><Id>FFileId</Id><Key>FFileId</Key><Name><zh_CN>FFileId</zh_CN></Name><FieldName>ffileid</FieldName></TextField>
<TextField><Id>FNUMBER</Id><Key>FNUMBER</Key><Name><zh_CN>FNUMBER</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>FAttachmentName</Id><Key>FAttachmentName</Key><Name><zh_CN>FAttachmentName</zh_CN></Name><FieldName>fattachmentname</FieldName></TextField>
<TextField><Id>FaliasFileName</Id><Key>FaliasFileName</Key><Name><zh_CN>FaliasFileName</zh_CN></Name><FieldName>faliasfilename</FieldName></TextField>
<TextField><Id>FExtName</Id><Key>FExtName</Key><Name><zh_CN>FExtName</zh_CN></Name><FieldName>fextname</FieldName></TextField>
<TextField><Id>FATTACHMENTSIZE</Id><Key>FATTACHMENTSIZE</Key><Name><zh_CN>FATTACHMENTSIZE</zh_CN></Name><FieldName>fattachmentsize</FieldName></TextField>
<BasedataField><Id>FCREATEMEN</Id><Key>FCREATEMEN</Key><Name><zh_CN>FCREATEMEN</zh_CN></Name><FieldName>fcreatemen</FieldName><BaseEntityId>bos_user</BaseEntityId></BasedataField>
<TextField><Id>fdescription</Id><Key>fdescription</Key><Name><zh_CN>fdescription</zh_CN></Name><FieldName>fdescription</FieldName></TextField>
<DateTimeField><Id>FModifyTime</Id><Key>FModifyTime</Key><Name><zh_CN>FModifyTime</zh_CN></Name><FieldName>fmodifytime</FieldName></DateTimeField>
<DateTimeField><Id>fcreatetime</Id><Key>fcreatetime</Key><Name><zh_CN>fcreatetime</zh_CN></Name><FieldName>fcreatetime</FieldName></DateTimeField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_attachment', 'bos_attachment',
'BillFormModel', '', 'bos_attachment', '<FormMetadata><Id>bos_attachment</Id><EntityId>bos_attachment</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bos_attachment</Id><Key>bos_attachment</Key></BillFormAp>
<FieldAp><Id>FATTACHMENTSIZE</Id><Key>FATTACHMENTSIZE</Key><Name><zh_CN>FATTACHMENTSIZE</zh_CN></Name><FieldId>FATTACHMENTSIZE</FieldId></FieldAp>
<FieldAp><Id>FAttachmentName</Id><Key>FAttachmentName</Key><Name><zh_CN>FAttachmentName</zh_CN></Name><FieldId>FAttachmentName</FieldId></FieldAp>
<FieldAp><Id>FBillType</Id><Key>FBillType</Key><Name><zh_CN>FBillType</zh_CN></Name><FieldId>FBillType</FieldId></FieldAp>
<FieldAp><Id>FCREATEMEN</Id><Key>FCREATEMEN</Key><Name><zh_CN>FCREATEMEN</zh_CN></Name><FieldId>FCREATEMEN</FieldId></FieldAp>
<FieldAp><Id>FExtName</Id><Key>FExtName</Key><Name><zh_CN>FExtName</zh_CN></Name><FieldId>FExtName</FieldId></FieldAp>
<FieldAp><Id>FFileId</Id><Key>FFileId</Key><Name><zh_CN>FFileId</zh_CN></Name><FieldId>FFileId</FieldId></FieldAp>
<FieldAp><Id>FInterID</Id><Key>FInterID</Key><Name><zh_CN>FInterID</zh_CN></Name><FieldId>FInterID</FieldId></FieldAp>
<FieldAp><Id>FModifyTime</Id><Key>FModifyTime</Key><Name><zh_CN>FModifyTime</zh_CN></Name><FieldId>FModifyTime</FieldId></FieldAp>
<FieldAp><Id>FNUMBER</Id><Key>FNUMBER</Key><Name><zh_CN>FNUMBER</zh_CN></Name><FieldId>FNUMBER</FieldId></FieldAp>
<FieldAp><Id>FaliasFileName</Id><Key>FaliasFileName</Key><Name><zh_CN>FaliasFileName</zh_CN></Name><FieldId>FaliasFileName</FieldId></FieldAp>
<FieldAp><Id>fattachmentpanel</Id><Key>fattachmentpanel</Key><Name><zh_CN>fattachmentpanel</zh_CN></Name><FieldId>fattachmentpanel</FieldId></FieldAp>
<FieldAp><Id>fcreatetime</Id><Key>fcreatetime</Key><Name><zh_CN>fcreatetime</zh_CN></Name><FieldId>fcreatetime</FieldId></FieldAp>
<FieldAp><Id>fdescription</Id><Key>fdescription</Key><Name><zh_CN>fdescription</zh_CN></Name><FieldId>fdescription</FieldId></FieldAp></Items></FormMetadata>');
-- Organisations, their views and their places in the views (018 OrgUnitServiceHelper and the stand-in IOrgService).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_org', 'bos_org', 'BaseFormModel', '<EntityMetadata>
<Id>bos_org</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_org</Id><Key>bos_org</Key><Name><zh_CN>组织</zh_CN></Name><TableName>t_org_org</TableName><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
<CheckBoxField><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldName>fenable</FieldName></CheckBoxField>
<TextField><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldName>fstatus</FieldName></TextField>
<BigIntField><Id>masterid</Id><Key>masterid</Key><Name><zh_CN>masterid</zh_CN></Name><FieldName>fmasterid</FieldName></BigIntField>
<BasedataField><Id>orgpattern</Id><Key>orgpattern</Key><Name><zh_CN>orgpattern</zh_CN></Name><FieldName>forgpatternid</FieldName><BaseEntityId>bos_org_pattern</BaseEntityId></BasedataField>
</Items></EntityMetadata>'), ('bos_org_viewschema', 'bos_org_viewschema', 'BillFormModel', '<EntityMetadata>
<Id>bos_org_viewschema</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_org_viewschema</Id><Key>bos_org_viewschema</Key><Name><zh_CN>组织视图</zh_CN></Name><TableName>t_org_viewschema</TableName></BillEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
<TextField><Id>treetype</Id><Key>treetype</Key><Name><zh_CN>treetype</zh_CN></Name><FieldName>ftreetype</FieldName></TextField>
<CheckBoxField><Id>isdefault</Id><Key>isdefault</Key><Name><zh_CN>isdefault</zh_CN></Name><FieldName>fisdefault</FieldName></CheckBoxField>
<CheckBoxField><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldName>fenable</FieldName></CheckBoxField>
</Items></EntityMetadata>'), ('bos_org_structure', 'bos_org_structure', 'BillFormModel', '<EntityMetadata>
<Id>bos_org_structure</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_org_structure</Id><Key>bos_org_structure</Key><Name><zh_CN>组织结构</zh_CN></Name><TableName>t_org_structure</TableName></BillEntity>
<BasedataField><Id>org</Id><Key>org</Key><Name><zh_CN>org</zh_CN></Name><FieldName>forgid</FieldName><BaseEntityId>bos_org</BaseEntityId></BasedataField>
<BasedataField><Id>parent</Id><Key>parent</Key><Name><zh_CN>parent</zh_CN></Name><FieldName>fparentid</FieldName><BaseEntityId>bos_org</BaseEntityId></BasedataField>
<BasedataField><Id>view</Id><Key>view</Key><Name><zh_CN>view</zh_CN></Name><FieldName>fviewid</FieldName><BaseEntityId>bos_org_viewschema</BaseEntityId></BasedataField>
<TextField><Id>longnumber</Id><Key>longnumber</Key><Name><zh_CN>longnumber</zh_CN></Name><FieldName>flongnumber</FieldName></TextField>
<IntegerField><Id>level</Id><Key>level</Key><Name><zh_CN>level</zh_CN></Name><FieldName>flevel</FieldName></IntegerField>
<CheckBoxField><Id>isleaf</Id><Key>isleaf</Key><Name><zh_CN>isleaf</zh_CN></Name><FieldName>fisleaf</FieldName></CheckBoxField>
<CheckBoxField><Id>isfreeze</Id><Key>isfreeze</Key><Name><zh_CN>isfreeze</zh_CN></Name><FieldName>fisfreeze</FieldName></CheckBoxField>
<TextField><Id>fullname</Id><Key>fullname</Key><Name><zh_CN>fullname</zh_CN></Name><FieldName>ffullname</FieldName></TextField>
<TextField><Id>sortcode</Id><Key>sortcode</Key><Name><zh_CN>sortcode</zh_CN></Name><FieldName>fsortcode</FieldName></TextField>
<CheckBoxField><Id>isbizunit</Id><Key>isbizunit</Key><Name><zh_CN>isbizunit</zh_CN></Name><FieldName>fisbizunit</FieldName></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES
('bos_org', 'bos_org', 'BaseFormModel', '', 'bos_org', '<FormMetadata><Id>bos_org</Id><EntityId>bos_org</EntityId>
<ModelType>BaseFormModel</ModelType><Items><BillFormAp><Id>bos_org</Id><Key>bos_org</Key>
<ListMeta><FormMetadata><Id>bos_org_list</Id><Items><ListFormAp><Id>bos_org_list</Id><Key>bos_org_list</Key><Name><zh_CN>组织</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp></Items></FormMetadata>'),
('bos_org_viewschema', 'bos_org_viewschema', 'BillFormModel', '', 'bos_org_viewschema', '<FormMetadata><Id>bos_org_viewschema</Id>
<EntityId>bos_org_viewschema</EntityId><ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bos_org_viewschema</Id>
<Key>bos_org_viewschema</Key>
<ListMeta><FormMetadata><Id>bos_org_viewschema_list</Id><Items><ListFormAp><Id>bos_org_viewschema_list</Id><Key>bos_org_viewschema_list</Key><Name><zh_CN>组织视图</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp></Items></FormMetadata>'),
('bos_org_structure', 'bos_org_structure', 'BillFormModel', '', 'bos_org_structure', '<FormMetadata><Id>bos_org_structure</Id>
<EntityId>bos_org_structure</EntityId><ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bos_org_structure</Id>
<Key>bos_org_structure</Key></BillFormAp></Items></FormMetadata>');
-- Work calendars by organisation with their dates (018 BaseDataServiceHelper.isWorkDay & co), measure units and their
-- conversion rates, general and per material (getMUConv), exchange rates (getExchangeRate, ExchangeRateService).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_workcalendar', 'bd_workcalendar', 'BillFormModel', '<EntityMetadata>
<Id>bd_workcalendar</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bd_workcalendar</Id><Key>bd_workcalendar</Key><Name><zh_CN>工作日历</zh_CN></Name><TableName>t_bd_workcalendar</TableName></BillEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<BasedataField><Id>org</Id><Key>org</Key><Name><zh_CN>org</zh_CN></Name><FieldName>forgid</FieldName><BaseEntityId>bos_org</BaseEntityId></BasedataField>
<BasedataField><Id>createorg</Id><Key>createorg</Key><Name><zh_CN>createorg</zh_CN></Name><FieldName>fcreateorgid</FieldName><BaseEntityId>bos_org</BaseEntityId></BasedataField>
<CheckBoxField><Id>issunrest</Id><Key>issunrest</Key><Name><zh_CN>issunrest</zh_CN></Name><FieldName>fissunrest</FieldName></CheckBoxField>
<CheckBoxField><Id>ismonrest</Id><Key>ismonrest</Key><Name><zh_CN>ismonrest</zh_CN></Name><FieldName>fismonrest</FieldName></CheckBoxField>
<CheckBoxField><Id>istuerest</Id><Key>istuerest</Key><Name><zh_CN>istuerest</zh_CN></Name><FieldName>fistuerest</FieldName></CheckBoxField>
<CheckBoxField><Id>iswedrest</Id><Key>iswedrest</Key><Name><zh_CN>iswedrest</zh_CN></Name><FieldName>fiswedrest</FieldName></CheckBoxField>
<CheckBoxField><Id>isthurest</Id><Key>isthurest</Key><Name><zh_CN>isthurest</zh_CN></Name><FieldName>fisthurest</FieldName></CheckBoxField>
<CheckBoxField><Id>isfrirest</Id><Key>isfrirest</Key><Name><zh_CN>isfrirest</zh_CN></Name><FieldName>fisfrirest</FieldName></CheckBoxField>
<CheckBoxField><Id>issatrest</Id><Key>issatrest</Key><Name><zh_CN>issatrest</zh_CN></Name><FieldName>fissatrest</FieldName></CheckBoxField>
<IntegerField><Id>hourofbegintimeam</Id><Key>hourofbegintimeam</Key><Name><zh_CN>hourofbegintimeam</zh_CN></Name><FieldName>fhourofbegintimeam</FieldName></IntegerField>
<IntegerField><Id>minofbegintimeam</Id><Key>minofbegintimeam</Key><Name><zh_CN>minofbegintimeam</zh_CN></Name><FieldName>fminofbegintimeam</FieldName></IntegerField>
<IntegerField><Id>hourofendtimeam</Id><Key>hourofendtimeam</Key><Name><zh_CN>hourofendtimeam</zh_CN></Name><FieldName>fhourofendtimeam</FieldName></IntegerField>
<IntegerField><Id>minofendtimeam</Id><Key>minofendtimeam</Key><Name><zh_CN>minofendtimeam</zh_CN></Name><FieldName>fminofendtimeam</FieldName></IntegerField>
<IntegerField><Id>hourofbegintimepm</Id><Key>hourofbegintimepm</Key><Name><zh_CN>hourofbegintimepm</zh_CN></Name><FieldName>fhourofbegintimepm</FieldName></IntegerField>
<IntegerField><Id>minofbegintimepm</Id><Key>minofbegintimepm</Key><Name><zh_CN>minofbegintimepm</zh_CN></Name><FieldName>fminofbegintimepm</FieldName></IntegerField>
<IntegerField><Id>hourofendtimepm</Id><Key>hourofendtimepm</Key><Name><zh_CN>hourofendtimepm</zh_CN></Name><FieldName>fhourofendtimepm</FieldName></IntegerField>
<IntegerField><Id>minofendtimepm</Id><Key>minofendtimepm</Key><Name><zh_CN>minofendtimepm</zh_CN></Name><FieldName>fminofendtimepm</FieldName></IntegerField>
<CheckBoxField><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldName>fenable</FieldName></CheckBoxField>
<TextField><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldName>fstatus</FieldName></TextField>
<DateTimeField><Id>modifytime</Id><Key>modifytime</Key><Name><zh_CN>modifytime</zh_CN></Name><FieldName>fmodifytime</FieldName></DateTimeField>
<CheckBoxField><Id>isindividuation</Id><Key>isindividuation</Key><Name><zh_CN>isindividuation</zh_CN></Name><FieldName>fisindividuation</FieldName></CheckBoxField>
<CheckBoxField><Id>ishalfsunrest</Id><Key>ishalfsunrest</Key><Name><zh_CN>ishalfsunrest</zh_CN></Name><FieldName>fishalfsunrest</FieldName></CheckBoxField>
<CheckBoxField><Id>ishalfmonrest</Id><Key>ishalfmonrest</Key><Name><zh_CN>ishalfmonrest</zh_CN></Name><FieldName>fishalfmonrest</FieldName></CheckBoxField>
<CheckBoxField><Id>ishalftuerest</Id><Key>ishalftuerest</Key><Name><zh_CN>ishalftuerest</zh_CN></Name><FieldName>fishalftuerest</FieldName></CheckBoxField>
<CheckBoxField><Id>ishalfwedrest</Id><Key>ishalfwedrest</Key><Name><zh_CN>ishalfwedrest</zh_CN></Name><FieldName>fishalfwedrest</FieldName></CheckBoxField>
<CheckBoxField><Id>ishalfthurest</Id><Key>ishalfthurest</Key><Name><zh_CN>ishalfthurest</zh_CN></Name><FieldName>fishalfthurest</FieldName></CheckBoxField>
<CheckBoxField><Id>ishalffrirest</Id><Key>ishalffrirest</Key><Name><zh_CN>ishalffrirest</zh_CN></Name><FieldName>fishalffrirest</FieldName></CheckBoxField>
<CheckBoxField><Id>ishalfsatrest</Id><Key>ishalfsatrest</Key><Name><zh_CN>ishalfsatrest</zh_CN></Name><FieldName>fishalfsatrest</FieldName></CheckBoxField>
<IntegerField><Id>expiringyearfrom</Id><Key>expiringyearfrom</Key><Name><zh_CN>expiringyearfrom</zh_CN></Name><FieldName>fexpiringyearfrom</FieldName></IntegerField>
<IntegerField><Id>expiringmonthfrom</Id><Key>expiringmonthfrom</Key><Name><zh_CN>expiringmonthfrom</zh_CN></Name><FieldName>fexpiringmonthfrom</FieldName></IntegerField>
<IntegerField><Id>expiringyearto</Id><Key>expiringyearto</Key><Name><zh_CN>expiringyearto</zh_CN></Name><FieldName>fexpiringyearto</FieldName></IntegerField>
<IntegerField><Id>expiringmonthto</Id><Key>expiringmonthto</Key><Name><zh_CN>expiringmonthto</zh_CN></Name><FieldName>fexpiringmonthto</FieldName></IntegerField>
<BigIntField><Id>masterid</Id><Key>masterid</Key><Name><zh_CN>masterid</zh_CN></Name><FieldName>fmasterid</FieldName></BigIntField>
<EntryEntity><Id>dateentry</Id><Key>dateentry</Key><Name><zh_CN>dateentry</zh_CN></Name><ParentId>bd_workcalendar</ParentId><TableName>t_bd_workcalendarentry</TableName></EntryEntity>
<DateField><Id>workdate</Id><Key>workdate</Key><Name><zh_CN>workdate</zh_CN></Name><ParentId>dateentry</ParentId><FieldName>fworkdate</FieldName></DateField>
<TextField><Id>datetype</Id><Key>datetype</Key><Name><zh_CN>datetype</zh_CN></Name><ParentId>dateentry</ParentId><FieldName>fdatetype</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_measureunits', 'bd_measureunits', 'BillFormModel', '<EntityMetadata>
<Id>bd_measureunits</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bd_measureunits</Id><Key>bd_measureunits</Key><Name><zh_CN>计量单位</zh_CN></Name><TableName>t_bd_measureunits</TableName></BillEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
<IntegerField><Id>precision</Id><Key>precision</Key><Name><zh_CN>precision</zh_CN></Name><FieldName>fprecision</FieldName></IntegerField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_measureunitconv', 'bd_measureunitconv', 'BillFormModel', '<EntityMetadata>
<Id>bd_measureunitconv</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bd_measureunitconv</Id><Key>bd_measureunitconv</Key><Name><zh_CN>计量单位换算</zh_CN></Name><TableName>t_bd_measureunitconv</TableName></BillEntity>
<BasedataField><Id>srcmuid</Id><Key>srcmuid</Key><Name><zh_CN>srcmuid</zh_CN></Name><FieldName>fsrcmuid</FieldName><BaseEntityId>bd_measureunits</BaseEntityId></BasedataField>
<BasedataField><Id>desmuid</Id><Key>desmuid</Key><Name><zh_CN>desmuid</zh_CN></Name><FieldName>fdesmuid</FieldName><BaseEntityId>bd_measureunits</BaseEntityId></BasedataField>
<IntegerField><Id>numerator</Id><Key>numerator</Key><Name><zh_CN>numerator</zh_CN></Name><FieldName>fnumerator</FieldName></IntegerField>
<IntegerField><Id>denominator</Id><Key>denominator</Key><Name><zh_CN>denominator</zh_CN></Name><FieldName>fdenominator</FieldName></IntegerField>
<TextField><Id>converttype</Id><Key>converttype</Key><Name><zh_CN>converttype</zh_CN></Name><FieldName>fconverttype</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_multimeasureunit', 'bd_multimeasureunit', 'BillFormModel', '<EntityMetadata>
<Id>bd_multimeasureunit</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bd_multimeasureunit</Id><Key>bd_multimeasureunit</Key><Name><zh_CN>物料多计量单位</zh_CN></Name><TableName>t_bd_multimeasureunit</TableName></BillEntity>
<BigIntField><Id>materialid</Id><Key>materialid</Key><Name><zh_CN>materialid</zh_CN></Name><FieldName>fmaterialid</FieldName></BigIntField>
<BasedataField><Id>measureunitid</Id><Key>measureunitid</Key><Name><zh_CN>measureunitid</zh_CN></Name><FieldName>fmeasureunitid</FieldName><BaseEntityId>bd_measureunits</BaseEntityId></BasedataField>
<IntegerField><Id>numerator</Id><Key>numerator</Key><Name><zh_CN>numerator</zh_CN></Name><FieldName>fnumerator</FieldName></IntegerField>
<IntegerField><Id>denominator</Id><Key>denominator</Key><Name><zh_CN>denominator</zh_CN></Name><FieldName>fdenominator</FieldName></IntegerField>
<TextField><Id>converttype</Id><Key>converttype</Key><Name><zh_CN>converttype</zh_CN></Name><FieldName>fconverttype</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_exrate_tree', 'bd_exrate_tree', 'BillFormModel', '<EntityMetadata>
<Id>bd_exrate_tree</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bd_exrate_tree</Id><Key>bd_exrate_tree</Key><Name><zh_CN>汇率</zh_CN></Name><TableName>t_bd_exrate</TableName></BillEntity>
<BigIntField><Id>exctable</Id><Key>exctable</Key><Name><zh_CN>exctable</zh_CN></Name><FieldName>fexctable</FieldName></BigIntField>
<BigIntField><Id>orgcur</Id><Key>orgcur</Key><Name><zh_CN>orgcur</zh_CN></Name><FieldName>forgcur</FieldName></BigIntField>
<BigIntField><Id>cur</Id><Key>cur</Key><Name><zh_CN>cur</zh_CN></Name><FieldName>fcur</FieldName></BigIntField>
<CheckBoxField><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldName>fenable</FieldName></CheckBoxField>
<DateField><Id>effectdate</Id><Key>effectdate</Key><Name><zh_CN>effectdate</zh_CN></Name><FieldName>feffectdate</FieldName></DateField>
<DecimalField><Id>excval</Id><Key>excval</Key><Name><zh_CN>excval</zh_CN></Name><FieldName>fexcval</FieldName></DecimalField>
<DecimalField><Id>indirectexrate</Id><Key>indirectexrate</Key><Name><zh_CN>indirectexrate</zh_CN></Name><FieldName>findirectexrate</FieldName></DecimalField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES
('bd_workcalendar', 'bd_workcalendar', 'BillFormModel', '', 'bd_workcalendar', '<FormMetadata><Id>bd_workcalendar</Id><EntityId>bd_workcalendar</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bd_workcalendar</Id><Key>bd_workcalendar</Key></BillFormAp></Items></FormMetadata>'),
('bd_measureunits', 'bd_measureunits', 'BillFormModel', '', 'bd_measureunits', '<FormMetadata><Id>bd_measureunits</Id><EntityId>bd_measureunits</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bd_measureunits</Id><Key>bd_measureunits</Key>
<ListMeta><FormMetadata><Id>bd_measureunits_list</Id><Items><ListFormAp><Id>bd_measureunits_list</Id><Key>bd_measureunits_list</Key><Name><zh_CN>计量单位</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp></Items></FormMetadata>'),
('bd_measureunitconv', 'bd_measureunitconv', 'BillFormModel', '', 'bd_measureunitconv', '<FormMetadata><Id>bd_measureunitconv</Id><EntityId>bd_measureunitconv</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bd_measureunitconv</Id><Key>bd_measureunitconv</Key></BillFormAp></Items></FormMetadata>'),
('bd_multimeasureunit', 'bd_multimeasureunit', 'BillFormModel', '', 'bd_multimeasureunit', '<FormMetadata><Id>bd_multimeasureunit</Id><EntityId>bd_multimeasureunit</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bd_multimeasureunit</Id><Key>bd_multimeasureunit</Key></BillFormAp></Items></FormMetadata>'),
('bd_exrate_tree', 'bd_exrate_tree', 'BillFormModel', '', 'bd_exrate_tree', '<FormMetadata><Id>bd_exrate_tree</Id><EntityId>bd_exrate_tree</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bd_exrate_tree</Id><Key>bd_exrate_tree</Key></BillFormAp></Items></FormMetadata>');
-- Files of attachment fields (018 AttachmentFieldServiceHelper).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_attachment', 'bd_attachment', 'BillFormModel',
'<EntityMetadata>
<Id>bd_attachment</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bd_attachment</Id><Key>bd_attachment</Key><Name><zh_CN>附件字段附件</zh_CN></Name><TableName>t_bd_attachment</TableName></BillEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></MuliLangTextField>
<BigIntField><Id>size</Id><Key>size</Key><Name><zh_CN>size</zh_CN></Name><FieldName>fsize</FieldName></BigIntField>
<TextField><Id>uid</Id><Key>uid</Key><Name><zh_CN>uid</zh_CN></Name><FieldName>fuid</FieldName></TextField>
<TextField><Id>url</Id><Key>url</Key><Name><zh_CN>url</zh_CN></Name><FieldName>furl</FieldName></TextField>
<TextField><Id>previewurl</Id><Key>previewurl</Key><Name><zh_CN>previewurl</zh_CN></Name><FieldName>fpreviewurl</FieldName></TextField>
<TextField><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><FieldName>ftype</FieldName></TextField>
<MuliLangTextField><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name><FieldName>fdescription</FieldName></MuliLangTextField>
<IntegerField><Id>tempfile</Id><Key>tempfile</Key><Name><zh_CN>tempfile</zh_CN></Name><FieldName>ftempfile</FieldName></IntegerField>
<TextField><Id>pageid</Id><Key>pageid</Key><Name><zh_CN>pageid</zh_CN></Name><FieldName>fpageid</FieldName></TextField>
<TextField><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldName>fstatus</FieldName></TextField>
<BasedataField><Id>creator</Id><Key>creator</Key><Name><zh_CN>creator</zh_CN></Name><FieldName>fcreator</FieldName><BaseEntityId>bos_user</BaseEntityId></BasedataField>
<DateTimeField><Id>createtime</Id><Key>createtime</Key><Name><zh_CN>createtime</zh_CN></Name><FieldName>fcreatetime</FieldName></DateTimeField>
<DateTimeField><Id>modifytime</Id><Key>modifytime</Key><Name><zh_CN>modifytime</zh_CN></Name><FieldName>fmodifytime</FieldName></DateTimeField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_attachment', 'bd_attachment',
'BillFormModel', '', 'bd_attachment', '<FormMetadata><Id>bd_attachment</Id><EntityId>bd_attachment</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bd_attachment</Id><Key>bd_attachment</Key></BillFormAp>
<FieldAp><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name><FieldId>description</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>pageid</Id><Key>pageid</Key><Name><zh_CN>pageid</zh_CN></Name><FieldId>pageid</FieldId></FieldAp>
<FieldAp><Id>size</Id><Key>size</Key><Name><zh_CN>size</zh_CN></Name><FieldId>size</FieldId></FieldAp>
<FieldAp><Id>tempfile</Id><Key>tempfile</Key><Name><zh_CN>tempfile</zh_CN></Name><FieldId>tempfile</FieldId></FieldAp>
<FieldAp><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><FieldId>type</FieldId></FieldAp>
<FieldAp><Id>uid</Id><Key>uid</Key><Name><zh_CN>uid</zh_CN></Name><FieldId>uid</FieldId></FieldAp>
<FieldAp><Id>url</Id><Key>url</Key><Name><zh_CN>url</zh_CN></Name><FieldId>url</FieldId></FieldAp>
<FieldAp><Id>previewurl</Id><Key>previewurl</Key><Name><zh_CN>previewurl</zh_CN></Name><FieldId>previewurl</FieldId></FieldAp></Items></FormMetadata>');

-- Platform forms that several parts open.
-- The apps and clouds of the developer portal (their rows are the app metadata's); the clouds
-- with their pictures, the apps with the list of their bills' list columns and toolbar.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devportal_bizcloud', 'bos_devportal_bizcloud', 'BaseFormModel', NULL, '<EntityMetadata><Id>bos_devportal_bizcloud</Id><ModelType>BaseFormModel</ModelType>
<Items><BaseEntity><Id>bos_devportal_bizcloud</Id><Key>bos_devportal_bizcloud</Key><Name><zh_CN>业务云</zh_CN></Name><TableName>t_meta_bizcloud</TableName><PkType>0</PkType>
<NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></MuliLangTextField>
<IntegerField><Id>sequence</Id><Key>sequence</Key><Name><zh_CN>sequence</zh_CN></Name><FieldName>fseq</FieldName></IntegerField>
<TextField><Id>visible</Id><Key>visible</Key><Name><zh_CN>visible</zh_CN></Name><FieldName>fvisible</FieldName></TextField>
<TextField><Id>image</Id><Key>image</Key><Name><zh_CN>image</zh_CN></Name><FieldName>fimage</FieldName></TextField>
<TextField><Id>backimage</Id><Key>backimage</Key><Name><zh_CN>backimage</zh_CN></Name><FieldName>fbackimage</FieldName></TextField>
<TextField><Id>isv</Id><Key>isv</Key><Name><zh_CN>isv</zh_CN></Name><FieldName>fisv</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devportal_bizcloud_zh_CN', 'bos_devportal_bizcloud', 'zh_CN', '业务云');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devportal_bizcloud', 'bos_devportal_bizcloud', 'BaseFormModel', '', 'bos_devportal_bizcloud', NULL, '<FormMetadata>
<Id>bos_devportal_bizcloud</Id><EntityId>bos_devportal_bizcloud</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>bos_devportal_bizcloud</Id><Key>bos_devportal_bizcloud</Key><Name><zh_CN>业务云</zh_CN></Name>
<ListMeta><FormMetadata><Id>bos_devportal_bizcloud_list</Id><Items><ListFormAp><Id>bos_devportal_bizcloud_list</Id><Key>bos_devportal_bizcloud_list</Key><Name><zh_CN>业务云</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>sequence</Id><Key>sequence</Key><Name><zh_CN>sequence</zh_CN></Name><FieldId>sequence</FieldId></FieldAp>
<FieldAp><Id>visible</Id><Key>visible</Key><Name><zh_CN>visible</zh_CN></Name><FieldId>visible</FieldId></FieldAp>
<FieldAp><Id>backimage</Id><Key>backimage</Key><Name><zh_CN>backimage</zh_CN></Name><FieldId>backimage</FieldId></FieldAp>
<FieldAp><Id>image</Id><Key>image</Key><Name><zh_CN>image</zh_CN></Name><FieldId>image</FieldId></FieldAp>
<FieldAp><Id>isv</Id><Key>isv</Key><Name><zh_CN>isv</zh_CN></Name><FieldId>isv</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devportal_bizcloud_zh_CN', 'bos_devportal_bizcloud', 'zh_CN', '业务云');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devportal_bizapp', 'bos_devportal_bizapp', 'BaseFormModel', NULL, '<EntityMetadata><Id>bos_devportal_bizapp</Id><ModelType>BaseFormModel</ModelType>
<Items><BaseEntity><Id>bos_devportal_bizapp</Id><Key>bos_devportal_bizapp</Key><Name><zh_CN>应用</zh_CN></Name><TableName>t_meta_bizapp</TableName><PkType>0</PkType>
<NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></MuliLangTextField>
<BasedataField><Id>bizcloud</Id><Key>bizcloud</Key><Name><zh_CN>bizcloud</zh_CN></Name><FieldName>fbizcloudid</FieldName><BaseEntityId>bos_devportal_bizcloud</BaseEntityId></BasedataField>
<TextField><Id>masterid</Id><Key>masterid</Key><Name><zh_CN>masterid</zh_CN></Name><FieldName>fmasterid</FieldName></TextField>
<TextField><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><FieldName>ftype</FieldName></TextField>
<TextField><Id>parentid</Id><Key>parentid</Key><Name><zh_CN>parentid</zh_CN></Name><FieldName>fparentid</FieldName></TextField>
<TextField><Id>inheritpath</Id><Key>inheritpath</Key><Name><zh_CN>inheritpath</zh_CN></Name><FieldName>finheritpath</FieldName></TextField>
<TextField><Id>dbroute</Id><Key>dbroute</Key><Name><zh_CN>dbroute</zh_CN></Name><FieldName>fdbroute</FieldName></TextField>
<BigIntField><Id>industry</Id><Key>industry</Key><Name><zh_CN>industry</zh_CN></Name><FieldName>findustryid</FieldName></BigIntField>
<TextField><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name><FieldName>fdescription</FieldName></TextField>
<IntegerField><Id>sequence</Id><Key>sequence</Key><Name><zh_CN>sequence</zh_CN></Name><FieldName>fseq</FieldName></IntegerField>
<TextField><Id>image</Id><Key>image</Key><Name><zh_CN>image</zh_CN></Name><FieldName>fimage</FieldName></TextField>
<TextField><Id>deploystatus</Id><Key>deploystatus</Key><Name><zh_CN>deploystatus</zh_CN></Name><FieldName>fdeploystatus</FieldName></TextField>
<TextField><Id>visible</Id><Key>visible</Key><Name><zh_CN>visible</zh_CN></Name><FieldName>fvisible</FieldName></TextField>
<DateTimeField><Id>modifydate</Id><Key>modifydate</Key><Name><zh_CN>modifydate</zh_CN></Name><FieldName>fmodifydate</FieldName></DateTimeField>
<TextField><Id>isv</Id><Key>isv</Key><Name><zh_CN>isv</zh_CN></Name><FieldName>fisv</FieldName></TextField>
<TextField><Id>version</Id><Key>version</Key><Name><zh_CN>version</zh_CN></Name><FieldName>fappversion</FieldName></TextField>
<TextField><Id>orgfunc</Id><Key>orgfunc</Key><Name><zh_CN>orgfunc</zh_CN></Name><FieldName>forgfunc</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devportal_bizapp_zh_CN', 'bos_devportal_bizapp', 'zh_CN', '应用');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devportal_bizapp', 'bos_devportal_bizapp', 'BaseFormModel', '', 'bos_devportal_bizapp', NULL, '<FormMetadata>
<Id>bos_devportal_bizapp</Id><EntityId>bos_devportal_bizapp</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>bos_devportal_bizapp</Id><Key>bos_devportal_bizapp</Key><Name><zh_CN>应用</zh_CN></Name>
<ListMeta><FormMetadata><Id>bos_devportal_bizapp_list</Id><Items><ListFormAp><Id>bos_devportal_bizapp_list</Id><Key>bos_devportal_bizapp_list</Key><Name><zh_CN>应用</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<ToolbarAp><Id>_toolbar_</Id><Key>toolbarap</Key></ToolbarAp>
<BarItemAp><Id>tblrefresh</Id><Key>tblrefresh</Key><ParentId>_toolbar_</ParentId><Name><zh_CN>刷新</zh_CN></Name></BarItemAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>bizcloud</Id><Key>bizcloud</Key><Name><zh_CN>bizcloud</zh_CN></Name><FieldId>bizcloud</FieldId></FieldAp>
<FieldAp><Id>masterid</Id><Key>masterid</Key><Name><zh_CN>masterid</zh_CN></Name><FieldId>masterid</FieldId></FieldAp>
<FieldAp><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><FieldId>type</FieldId></FieldAp>
<FieldAp><Id>parentid</Id><Key>parentid</Key><Name><zh_CN>parentid</zh_CN></Name><FieldId>parentid</FieldId></FieldAp>
<FieldAp><Id>inheritpath</Id><Key>inheritpath</Key><Name><zh_CN>inheritpath</zh_CN></Name><FieldId>inheritpath</FieldId></FieldAp>
<FieldAp><Id>dbroute</Id><Key>dbroute</Key><Name><zh_CN>dbroute</zh_CN></Name><FieldId>dbroute</FieldId></FieldAp>
<FieldAp><Id>industry</Id><Key>industry</Key><Name><zh_CN>industry</zh_CN></Name><FieldId>industry</FieldId></FieldAp>
<FieldAp><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name><FieldId>description</FieldId></FieldAp>
<FieldAp><Id>sequence</Id><Key>sequence</Key><Name><zh_CN>sequence</zh_CN></Name><FieldId>sequence</FieldId></FieldAp>
<FieldAp><Id>image</Id><Key>image</Key><Name><zh_CN>image</zh_CN></Name><FieldId>image</FieldId></FieldAp>
<FieldAp><Id>deploystatus</Id><Key>deploystatus</Key><Name><zh_CN>deploystatus</zh_CN></Name><FieldId>deploystatus</FieldId></FieldAp>
<FieldAp><Id>visible</Id><Key>visible</Key><Name><zh_CN>visible</zh_CN></Name><FieldId>visible</FieldId></FieldAp>
<FieldAp><Id>modifydate</Id><Key>modifydate</Key><Name><zh_CN>modifydate</zh_CN></Name><FieldId>modifydate</FieldId></FieldAp>
<FieldAp><Id>isv</Id><Key>isv</Key><Name><zh_CN>isv</zh_CN></Name><FieldId>isv</FieldId></FieldAp>
<FieldAp><Id>version</Id><Key>version</Key><Name><zh_CN>version</zh_CN></Name><FieldId>version</FieldId></FieldAp>
<FieldAp><Id>orgfunc</Id><Key>orgfunc</Key><Name><zh_CN>orgfunc</zh_CN></Name><FieldId>orgfunc</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devportal_bizapp_zh_CN', 'bos_devportal_bizapp', 'zh_CN', '应用');
-- The forms of the metadata as base data (the form of a menu, say).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_formmeta', 'bos_formmeta', 'BaseFormModel', '<EntityMetadata><Id>bos_formmeta</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_formmeta</Id><Key>bos_formmeta</Key><Name><zh_CN>表单元数据</zh_CN></Name><TableName>t_meta_formdesign</TableName><PkType>0</PkType><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></MuliLangTextField>
<TextField><Id>modeltype</Id><Key>modeltype</Key><Name><zh_CN>modeltype</zh_CN></Name><FieldName>fmodeltype</FieldName></TextField>
<TextField><Id>bizappid</Id><Key>bizappid</Key><Name><zh_CN>bizappid</zh_CN></Name><FieldName>fbizappid</FieldName></TextField>
<TextField><Id>parentid</Id><Key>parentid</Key><Name><zh_CN>parentid</zh_CN></Name><FieldName>fparentid</FieldName></TextField>
<TextField><Id>masterid</Id><Key>masterid</Key><Name><zh_CN>masterid</zh_CN></Name><FieldName>fmasterid</FieldName></TextField>
<TextField><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><FieldName>ftype</FieldName></TextField>
<CheckBoxField><Id>isextended</Id><Key>isextended</Key><Name><zh_CN>isextended</zh_CN></Name><FieldName>fisextended</FieldName></CheckBoxField>
<BasedataField><Id>basedatafield</Id><Key>basedatafield</Key><Name><zh_CN>业务对象</zh_CN></Name><FieldName>fentityid</FieldName><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
<TextField><Id>modifierid</Id><Key>modifierid</Key><Name><zh_CN>modifierid</zh_CN></Name><FieldName>fmodifierid</FieldName></TextField>
<DateTimeField><Id>modifydate</Id><Key>modifydate</Key><Name><zh_CN>modifydate</zh_CN></Name><FieldName>fmodifydate</FieldName></DateTimeField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_formmeta', 'bos_formmeta',
'BaseFormModel', '', 'bos_formmeta', '<FormMetadata><Id>bos_formmeta</Id><EntityId>bos_formmeta</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>bos_formmeta</Id><Key>bos_formmeta</Key><Name><zh_CN>表单元数据</zh_CN></Name>
<ListMeta><FormMetadata><Id>bos_formmeta_list</Id><Items><ListFormAp><Id>bos_formmeta_list</Id><Key>bos_formmeta_list</Key><Name><zh_CN>表单元数据</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>basedatafield</Id><Key>basedatafield</Key><Name><zh_CN>业务对象</zh_CN></Name><FieldId>basedatafield</FieldId></FieldAp>
<FieldAp><Id>bizappid</Id><Key>bizappid</Key><Name><zh_CN>bizappid</zh_CN></Name><FieldId>bizappid</FieldId></FieldAp>
<FieldAp><Id>isextended</Id><Key>isextended</Key><Name><zh_CN>isextended</zh_CN></Name><FieldId>isextended</FieldId></FieldAp>
<FieldAp><Id>masterid</Id><Key>masterid</Key><Name><zh_CN>masterid</zh_CN></Name><FieldId>masterid</FieldId></FieldAp>
<FieldAp><Id>modeltype</Id><Key>modeltype</Key><Name><zh_CN>modeltype</zh_CN></Name><FieldId>modeltype</FieldId></FieldAp>
<FieldAp><Id>modifierid</Id><Key>modifierid</Key><Name><zh_CN>modifierid</zh_CN></Name><FieldId>modifierid</FieldId></FieldAp>
<FieldAp><Id>modifydate</Id><Key>modifydate</Key><Name><zh_CN>modifydate</zh_CN></Name><FieldId>modifydate</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>parentid</Id><Key>parentid</Key><Name><zh_CN>parentid</zh_CN></Name><FieldId>parentid</FieldId></FieldAp>
<FieldAp><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><FieldId>type</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_formmeta_zh_CN', 'bos_formmeta', 'zh_CN', '表单元数据');
-- Bill types (a push looks up the target bill's types).
ALTER TABLE T_BAS_BILLTYPE ADD COLUMN IF NOT EXISTS FNAME VARCHAR;
ALTER TABLE T_BAS_BILLTYPE ADD COLUMN IF NOT EXISTS FISDEFAULT CHAR(1);
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_billtype', 'bos_billtype', 'BaseFormModel',
'<EntityMetadata><Id>bos_billtype</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_billtype</Id><Key>bos_billtype</Key><Name><zh_CN>单据类型</zh_CN></Name><TableName>T_BAS_BILLTYPE</TableName><Operations><Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation><Operation><Id>disable</Id><Key>disable</Key><OperationType>disable</OperationType><Name><zh_CN>禁用</zh_CN></Name><Parameter><StatusConvertParameter><StatusFieldId>enable</StatusFieldId><Value>0</Value></StatusConvertParameter></Parameter></Operation><Operation><Id>delete</Id><Key>delete</Key><OperationType>delete</OperationType><Name><zh_CN>删除</zh_CN></Name></Operation></Operations><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<EntryEntity><Id>fieldcontrolentry</Id><Key>fieldcontrolentry</Key><Name><zh_CN>fieldcontrolentry</zh_CN></Name><ParentId>bos_billtype</ParentId><TableName>t_bas_billtypefieldctl</TableName></EntryEntity>
<EntryEntity><Id>fieldcontrolentry_d</Id><Key>fieldcontrolentry_d</Key><Name><zh_CN>fieldcontrolentry_d</zh_CN></Name><ParentId>bos_billtype</ParentId><TableName>t_bas_billtypefieldctl_d</TableName></EntryEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
<TextField><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldName>fstatus</FieldName></TextField>
<BillStatusField><Id>enable</Id><Key>enable</Key><Name><zh_CN>使用状态</zh_CN></Name><FieldName>fenable</FieldName><DefValue>1</DefValue><Items><ComboItem><Id>1</Id><Value>1</Value><Caption><zh_CN>可用</zh_CN></Caption></ComboItem><ComboItem><Id>0</Id><Value>0</Value><Caption><zh_CN>禁用</zh_CN></Caption></ComboItem></Items></BillStatusField>
<CheckBoxField><Id>isdefault</Id><Key>isdefault</Key><Name><zh_CN>isdefault</zh_CN></Name><FieldName>fisdefault</FieldName></CheckBoxField>
<BasedataField><Id>billformid</Id><Key>billformid</Key><Name><zh_CN>billformid</zh_CN></Name><FieldName>fbillformid</FieldName><BaseEntityId>bos_formmeta</BaseEntityId></BasedataField>
<ComboField><Id>layoutsolution</Id><Key>layoutsolution</Key><Name><zh_CN>layoutsolution</zh_CN></Name><FieldName>flayoutsolution</FieldName><Items></Items></ComboField>
<LargeTextField><Id>billinitsetting</Id><Key>billinitsetting</Key><Name><zh_CN>billinitsetting</zh_CN></Name><FieldName>fbillinitsetting</FieldName></LargeTextField>
<ComboField><Id>defprinttemplate</Id><Key>defprinttemplate</Key><Name><zh_CN>defprinttemplate</zh_CN></Name><FieldName>fdefprinttemplate</FieldName><Items></Items></ComboField>
<CheckBoxField><Id>mustinput</Id><Key>mustinput</Key><Name><zh_CN>mustinput</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fmustinput</FieldName></CheckBoxField>
<CheckBoxField><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>enabled</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fenabled</FieldName></CheckBoxField>
<CheckBoxField><Id>editenabled</Id><Key>editenabled</Key><Name><zh_CN>editenabled</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>feditenabled</FieldName></CheckBoxField>
<CheckBoxField><Id>submitenabled</Id><Key>submitenabled</Key><Name><zh_CN>submitenabled</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fsubmitenabled</FieldName></CheckBoxField>
<CheckBoxField><Id>auditenabled</Id><Key>auditenabled</Key><Name><zh_CN>auditenabled</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fauditenabled</FieldName></CheckBoxField>
<CheckBoxField><Id>vinit</Id><Key>vinit</Key><Name><zh_CN>vinit</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fvinit</FieldName></CheckBoxField>
<CheckBoxField><Id>vnew</Id><Key>vnew</Key><Name><zh_CN>vnew</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fvnew</FieldName></CheckBoxField>
<CheckBoxField><Id>vedit</Id><Key>vedit</Key><Name><zh_CN>vedit</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fvedit</FieldName></CheckBoxField>
<CheckBoxField><Id>vview</Id><Key>vview</Key><Name><zh_CN>vview</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fvview</FieldName></CheckBoxField>
<CheckBoxField><Id>vsubmit</Id><Key>vsubmit</Key><Name><zh_CN>vsubmit</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fvsubmit</FieldName></CheckBoxField>
<CheckBoxField><Id>vaudit</Id><Key>vaudit</Key><Name><zh_CN>vaudit</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fvaudit</FieldName></CheckBoxField>
<CheckBoxField><Id>sysmustinput</Id><Key>sysmustinput</Key><Name><zh_CN>sysmustinput</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fsysmustinput</FieldName></CheckBoxField>
<CheckBoxField><Id>isdeleted</Id><Key>isdeleted</Key><Name><zh_CN>isdeleted</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fisdeleted</FieldName></CheckBoxField>
<TextField><Id>fieldkey</Id><Key>fieldkey</Key><Name><zh_CN>fieldkey</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>ffieldkey</FieldName></TextField>
<TextField><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>fieldname</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>ffieldname</FieldName></TextField>
<TextField><Id>defaultfuncparam</Id><Key>defaultfuncparam</Key><Name><zh_CN>defaultfuncparam</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fdefaultfuncparam</FieldName></TextField>
<TextField><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>defaultvalue</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fdefaultvalue</FieldName></TextField>
<CheckBoxField><Id>mustinput_d</Id><Key>mustinput_d</Key><Name><zh_CN>mustinput_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>fmustinput_d</FieldName></CheckBoxField>
<CheckBoxField><Id>enabled_d</Id><Key>enabled_d</Key><Name><zh_CN>enabled_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>fenabled_d</FieldName></CheckBoxField>
<CheckBoxField><Id>editenabled_d</Id><Key>editenabled_d</Key><Name><zh_CN>editenabled_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>feditenabled_d</FieldName></CheckBoxField>
<CheckBoxField><Id>submitenabled_d</Id><Key>submitenabled_d</Key><Name><zh_CN>submitenabled_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>fsubmitenabled_d</FieldName></CheckBoxField>
<CheckBoxField><Id>auditenabled_d</Id><Key>auditenabled_d</Key><Name><zh_CN>auditenabled_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>fauditenabled_d</FieldName></CheckBoxField>
<CheckBoxField><Id>vinit_d</Id><Key>vinit_d</Key><Name><zh_CN>vinit_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>fvinit_d</FieldName></CheckBoxField>
<CheckBoxField><Id>vnew_d</Id><Key>vnew_d</Key><Name><zh_CN>vnew_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>fvnew_d</FieldName></CheckBoxField>
<CheckBoxField><Id>vedit_d</Id><Key>vedit_d</Key><Name><zh_CN>vedit_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>fvedit_d</FieldName></CheckBoxField>
<CheckBoxField><Id>vview_d</Id><Key>vview_d</Key><Name><zh_CN>vview_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>fvview_d</FieldName></CheckBoxField>
<CheckBoxField><Id>vsubmit_d</Id><Key>vsubmit_d</Key><Name><zh_CN>vsubmit_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>fvsubmit_d</FieldName></CheckBoxField>
<CheckBoxField><Id>vaudit_d</Id><Key>vaudit_d</Key><Name><zh_CN>vaudit_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>fvaudit_d</FieldName></CheckBoxField>
<CheckBoxField><Id>sysmustinput_d</Id><Key>sysmustinput_d</Key><Name><zh_CN>sysmustinput_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>fsysmustinput_d</FieldName></CheckBoxField>
<CheckBoxField><Id>isdeleted_d</Id><Key>isdeleted_d</Key><Name><zh_CN>isdeleted_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>fisdeleted_d</FieldName></CheckBoxField>
<TextField><Id>fieldkey_d</Id><Key>fieldkey_d</Key><Name><zh_CN>fieldkey_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>ffieldkey_d</FieldName></TextField>
<TextField><Id>fieldname_d</Id><Key>fieldname_d</Key><Name><zh_CN>fieldname_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>ffieldname_d</FieldName></TextField>
<TextField><Id>defaultfuncparam_d</Id><Key>defaultfuncparam_d</Key><Name><zh_CN>defaultfuncparam_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>fdefaultfuncparam_d</FieldName></TextField>
<TextField><Id>defaultvalue_d</Id><Key>defaultvalue_d</Key><Name><zh_CN>defaultvalue_d</zh_CN></Name><ParentId>fieldcontrolentry_d</ParentId><FieldName>fdefaultvalue_d</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_billtype', 'bos_billtype', 'BaseFormModel', '', 'bos_billtype',
'<FormMetadata><Id>bos_billtype</Id><EntityId>bos_billtype</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>bos_billtype</Id><Key>bos_billtype</Key><Name><zh_CN>单据类型</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.billtype.BillTypeEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></BillFormAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey></BarItemAp>
<BarItemAp><Id>bar_disable</Id><Key>bar_disable</Key><ParentId>tbmain</ParentId><OperationKey>disable</OperationKey></BarItemAp>
<BarItemAp><Id>bar_delete</Id><Key>bar_delete</Key><ParentId>tbmain</ParentId><OperationKey>delete</OperationKey></BarItemAp>
<EntryAp><Id>fieldcontrolentry</Id><Key>fieldcontrolentry</Key><Name><zh_CN>fieldcontrolentry</zh_CN></Name><EntryId>fieldcontrolentry</EntryId></EntryAp>
<EntryAp><Id>fieldcontrolentry_d</Id><Key>fieldcontrolentry_d</Key><Name><zh_CN>fieldcontrolentry_d</zh_CN></Name><EntryId>fieldcontrolentry_d</EntryId></EntryAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldId>status</FieldId></FieldAp>
<FieldAp><Id>enable</Id><Key>enable</Key><Name><zh_CN>使用状态</zh_CN></Name><FieldId>enable</FieldId></FieldAp>
<FieldAp><Id>isdefault</Id><Key>isdefault</Key><Name><zh_CN>isdefault</zh_CN></Name><FieldId>isdefault</FieldId></FieldAp>
<FieldAp><Id>billformid</Id><Key>billformid</Key><Name><zh_CN>billformid</zh_CN></Name><FieldId>billformid</FieldId></FieldAp>
<FieldAp><Id>layoutsolution</Id><Key>layoutsolution</Key><Name><zh_CN>layoutsolution</zh_CN></Name><FieldId>layoutsolution</FieldId></FieldAp>
<FieldAp><Id>billinitsetting</Id><Key>billinitsetting</Key><Name><zh_CN>billinitsetting</zh_CN></Name><FieldId>billinitsetting</FieldId></FieldAp>
<FieldAp><Id>defprinttemplate</Id><Key>defprinttemplate</Key><Name><zh_CN>defprinttemplate</zh_CN></Name><FieldId>defprinttemplate</FieldId></FieldAp>
<EntryFieldAp><Id>mustinput</Id><Key>mustinput</Key><Name><zh_CN>mustinput</zh_CN></Name><FieldId>mustinput</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>enabled</zh_CN></Name><FieldId>enabled</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>editenabled</Id><Key>editenabled</Key><Name><zh_CN>editenabled</zh_CN></Name><FieldId>editenabled</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>submitenabled</Id><Key>submitenabled</Key><Name><zh_CN>submitenabled</zh_CN></Name><FieldId>submitenabled</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>auditenabled</Id><Key>auditenabled</Key><Name><zh_CN>auditenabled</zh_CN></Name><FieldId>auditenabled</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vinit</Id><Key>vinit</Key><Name><zh_CN>vinit</zh_CN></Name><FieldId>vinit</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vnew</Id><Key>vnew</Key><Name><zh_CN>vnew</zh_CN></Name><FieldId>vnew</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vedit</Id><Key>vedit</Key><Name><zh_CN>vedit</zh_CN></Name><FieldId>vedit</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vview</Id><Key>vview</Key><Name><zh_CN>vview</zh_CN></Name><FieldId>vview</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vsubmit</Id><Key>vsubmit</Key><Name><zh_CN>vsubmit</zh_CN></Name><FieldId>vsubmit</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vaudit</Id><Key>vaudit</Key><Name><zh_CN>vaudit</zh_CN></Name><FieldId>vaudit</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>sysmustinput</Id><Key>sysmustinput</Key><Name><zh_CN>sysmustinput</zh_CN></Name><FieldId>sysmustinput</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>isdeleted</Id><Key>isdeleted</Key><Name><zh_CN>isdeleted</zh_CN></Name><FieldId>isdeleted</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldkey</Id><Key>fieldkey</Key><Name><zh_CN>fieldkey</zh_CN></Name><FieldId>fieldkey</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>fieldname</zh_CN></Name><FieldId>fieldname</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>defaultfuncparam</Id><Key>defaultfuncparam</Key><Name><zh_CN>defaultfuncparam</zh_CN></Name><FieldId>defaultfuncparam</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>defaultvalue</zh_CN></Name><FieldId>defaultvalue</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>mustinput_d</Id><Key>mustinput_d</Key><Name><zh_CN>mustinput_d</zh_CN></Name><FieldId>mustinput_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>enabled_d</Id><Key>enabled_d</Key><Name><zh_CN>enabled_d</zh_CN></Name><FieldId>enabled_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>editenabled_d</Id><Key>editenabled_d</Key><Name><zh_CN>editenabled_d</zh_CN></Name><FieldId>editenabled_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>submitenabled_d</Id><Key>submitenabled_d</Key><Name><zh_CN>submitenabled_d</zh_CN></Name><FieldId>submitenabled_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>auditenabled_d</Id><Key>auditenabled_d</Key><Name><zh_CN>auditenabled_d</zh_CN></Name><FieldId>auditenabled_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vinit_d</Id><Key>vinit_d</Key><Name><zh_CN>vinit_d</zh_CN></Name><FieldId>vinit_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vnew_d</Id><Key>vnew_d</Key><Name><zh_CN>vnew_d</zh_CN></Name><FieldId>vnew_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vedit_d</Id><Key>vedit_d</Key><Name><zh_CN>vedit_d</zh_CN></Name><FieldId>vedit_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vview_d</Id><Key>vview_d</Key><Name><zh_CN>vview_d</zh_CN></Name><FieldId>vview_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vsubmit_d</Id><Key>vsubmit_d</Key><Name><zh_CN>vsubmit_d</zh_CN></Name><FieldId>vsubmit_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vaudit_d</Id><Key>vaudit_d</Key><Name><zh_CN>vaudit_d</zh_CN></Name><FieldId>vaudit_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>sysmustinput_d</Id><Key>sysmustinput_d</Key><Name><zh_CN>sysmustinput_d</zh_CN></Name><FieldId>sysmustinput_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>isdeleted_d</Id><Key>isdeleted_d</Key><Name><zh_CN>isdeleted_d</zh_CN></Name><FieldId>isdeleted_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldkey_d</Id><Key>fieldkey_d</Key><Name><zh_CN>fieldkey_d</zh_CN></Name><FieldId>fieldkey_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldname_d</Id><Key>fieldname_d</Key><Name><zh_CN>fieldname_d</zh_CN></Name><FieldId>fieldname_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>defaultfuncparam_d</Id><Key>defaultfuncparam_d</Key><Name><zh_CN>defaultfuncparam_d</zh_CN></Name><FieldId>defaultfuncparam_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>defaultvalue_d</Id><Key>defaultvalue_d</Key><Name><zh_CN>defaultvalue_d</zh_CN></Name><FieldId>defaultvalue_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<ButtonAp><Id>defaultvalue</Id><Key>defaultvalue</Key></ButtonAp>
</Items></FormMetadata>');

-- The list of a bill (ListShowParameter without a list form of its own).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_list', 'bos_list', 'DynamicFormModel',
'<EntityMetadata><Id>bos_list</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_list</Id><Key>bos_list</Key><Name><zh_CN>列表</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_list', 'bos_list', 'DynamicFormModel', '', 'bos_list',
'<FormMetadata><Id>bos_list</Id><EntityId>bos_list</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_list</Id><Key>bos_list</Key><Name><zh_CN>列表</zh_CN></Name></FormAp>
<FilterContainerAp><Id>filtercontainerap</Id><Key>filtercontainerap</Key></FilterContainerAp>
<ToolbarAp><Id>toolbarap</Id><Key>toolbarap</Key></ToolbarAp>
<BillListAp><Id>billlistap</Id><Key>billlistap</Key></BillListAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_list_zh_CN', 'bos_list', 'zh_CN', '列表');

-- Import templates, each of a business object (the list export looks them up by it).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_importtemplate', 'bos_importtemplate', 'BillFormModel', '<EntityMetadata>
<Id>bos_importtemplate</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_importtemplate</Id><Key>bos_importtemplate</Key><Name><zh_CN>引入模板</zh_CN></Name><TableName>t_bas_importtemplate</TableName></BillEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<BasedataField><Id>bizobject</Id><Key>bizobject</Key><Name><zh_CN>bizobject</zh_CN></Name><FieldName>fbizobjectid</FieldName><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_importtemplate', 'bos_importtemplate',
'BillFormModel', '', 'bos_importtemplate', '<FormMetadata><Id>bos_importtemplate</Id><EntityId>bos_importtemplate</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bos_importtemplate</Id><Key>bos_importtemplate</Key><Name><zh_CN>引入模板</zh_CN></Name></BillFormAp>
<FieldAp><Id>bizobject</Id><Key>bizobject</Key><Name><zh_CN>bizobject</zh_CN></Name><FieldId>bizobject</FieldId></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_importtemplate_zh_CN', 'bos_importtemplate', 'zh_CN', '引入模板');

-- The dialog that gives a bill's import template (the import dialog's download button).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_downloadtemplate', 'bos_downloadtemplate', 'DynamicFormModel',
'<EntityMetadata><Id>bos_downloadtemplate</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_downloadtemplate</Id><Key>bos_downloadtemplate</Key><Name><zh_CN>下载引入模板</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_downloadtemplate', 'bos_downloadtemplate',
'DynamicFormModel', '', 'bos_downloadtemplate', '<FormMetadata><Id>bos_downloadtemplate</Id><EntityId>bos_downloadtemplate</EntityId>
<ModelType>DynamicFormModel</ModelType><Items><FormAp><Id>bos_downloadtemplate</Id><Key>bos_downloadtemplate</Key></FormAp></Items></FormMetadata>');

-- The import dialog (002's ImportPlugin): the import type, the files uploaded to its panel or
-- preset by the operation, its OK and template download buttons.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_import', 'bos_import', 'DynamicFormModel',
'<EntityMetadata><Id>bos_import</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_import</Id><Key>bos_import</Key><Name><zh_CN>引入数据</zh_CN></Name></MainEntity>
<ComboField><Id>importtype</Id><Key>importtype</Key><Name><zh_CN>importtype</zh_CN></Name><DefValue>new</DefValue><Items><ComboItem><Id>new</Id><Caption><zh_CN>新增</zh_CN></Caption><Value>new</Value></ComboItem>
<ComboItem><Id>override</Id><Caption><zh_CN>覆盖</zh_CN></Caption><Value>override</Value></ComboItem>
<ComboItem><Id>overridenew</Id><Caption><zh_CN>覆盖并新增</zh_CN></Caption><Value>overridenew</Value></ComboItem></Items></ComboField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_import</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>preinsfile</Id><Key>preinsfile</Key><Name><zh_CN>preinsfile</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>filename</Id><Key>filename</Key><Name><zh_CN>filename</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_import', 'bos_import', 'DynamicFormModel', '',
'bos_import', '<FormMetadata><Id>bos_import</Id><EntityId>bos_import</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_import</Id><Key>bos_import</Key><Name><zh_CN>引入数据</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.ImportPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>importtype</Id><Key>importtype</Key><Name><zh_CN>importtype</zh_CN></Name><FieldId>importtype</FieldId></FieldAp>
<AttachmentPanelAp><Id>attachmentpanelap</Id><Key>attachmentpanelap</Key></AttachmentPanelAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>filename</Id><Key>filename</Key><Name><zh_CN>filename</zh_CN></Name><FieldId>filename</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btndownload</Id><Key>btndownload</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_import_zh_CN', 'bos_import', 'zh_CN', '引入数据');

-- The list with a tree of the bill's groups beside it (the sample target bill's list).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_treelist', 'bos_treelist', 'DynamicFormModel', '<EntityMetadata>
<Id>bos_treelist</Id><ModelType>DynamicFormModel</ModelType><Items><MainEntity><Id>bos_treelist</Id><Key>bos_treelist</Key>
<Name><zh_CN>树形列表</zh_CN></Name></MainEntity></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_treelist', 'bos_treelist',
'DynamicFormModel', '', 'bos_treelist', '<FormMetadata><Id>bos_treelist</Id><EntityId>bos_treelist</EntityId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_treelist</Id><Key>bos_treelist</Key><Name><zh_CN>树形列表</zh_CN></Name></FormAp>
<TreeViewAp><Id>treeview</Id><Key>treeview</Key></TreeViewAp>
<ButtonAp><Id>btnnew</Id><Key>btnnew</Key></ButtonAp><ButtonAp><Id>btnedit</Id><Key>btnedit</Key></ButtonAp><ButtonAp><Id>btndel</Id><Key>btndel</Key></ButtonAp>
<FilterContainerAp><Id>filtercontainerap</Id><Key>filtercontainerap</Key></FilterContainerAp>
<ToolbarAp><Id>toolbarap</Id><Key>toolbarap</Key></ToolbarAp>
<BillListAp><Id>billlistap</Id><Key>billlistap</Key></BillListAp>
</Items></FormMetadata>');
-- Currencies, a base data with its F7 list (the sample bill's currency, read by the conversion sample as currency.name).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_currency', 'bd_currency', 'BaseFormModel', '<EntityMetadata>
<Id>bd_currency</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bd_currency</Id><Key>bd_currency</Key><Name><zh_CN>币别</zh_CN></Name><TableName>t_bd_currency</TableName>
<NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_currency', 'bd_currency',
'BaseFormModel', '', 'bd_currency', '<FormMetadata><Id>bd_currency</Id><EntityId>bd_currency</EntityId>
<ModelType>BaseFormModel</ModelType><Items><BillFormAp><Id>bd_currency</Id><Key>bd_currency</Key>
<ListMeta><FormMetadata><Id>bd_currency_list</Id><Items><ListFormAp><Id>bd_currency_list</Id><Key>bd_currency_list</Key><Name><zh_CN>币别</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp></Items></FormMetadata>');
-- Signature schemes (each operation asks whether its bill is to be signed).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('sign_scheme', 'sign_scheme', 'BillFormModel', '<EntityMetadata>
<Id>sign_scheme</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>sign_scheme</Id><Key>sign_scheme</Key><Name><zh_CN>签名方案</zh_CN></Name><TableName>T_BD_SIGNSCHEME</TableName></BillEntity>
<TextField><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>formnumber</zh_CN></Name><FieldName>fformnumber</FieldName></TextField>
<OrgField><Id>org</Id><Key>org</Key><Name><zh_CN>org</zh_CN></Name><FieldName>forgid</FieldName><BaseEntityId>bos_org</BaseEntityId></OrgField>
<LargeTextField><Id>signfield</Id><Key>signfield</Key><Name><zh_CN>signfield</zh_CN></Name><FieldName>fsignfield</FieldName></LargeTextField>
<TextField><Id>signoperate</Id><Key>signoperate</Key><Name><zh_CN>signoperate</zh_CN></Name><FieldName>fsignoperate</FieldName></TextField>
<TextField><Id>verifyoperate</Id><Key>verifyoperate</Key><Name><zh_CN>verifyoperate</zh_CN></Name><FieldName>fverifyoperate</FieldName></TextField>
<TextField><Id>bizappid</Id><Key>bizappid</Key><Name><zh_CN>bizappid</zh_CN></Name><FieldName>fbizappid</FieldName></TextField>
<EntryEntity><Id>filterentry</Id><Key>filterentry</Key><Name><zh_CN>filterentry</zh_CN></Name><ParentId>sign_scheme</ParentId><TableName>T_BD_SIGNSCHEMEFILTER</TableName></EntryEntity>
<CheckBoxField><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><ParentId>filterentry</ParentId><FieldName>fenable</FieldName></CheckBoxField>
<TextField><Id>filtertype</Id><Key>filtertype</Key><Name><zh_CN>filtertype</zh_CN></Name><ParentId>filterentry</ParentId><FieldName>ffiltertype</FieldName></TextField>
<TextField><Id>filtername</Id><Key>filtername</Key><Name><zh_CN>filtername</zh_CN></Name><ParentId>filterentry</ParentId><FieldName>ffiltername</FieldName></TextField>
<LargeTextField><Id>filtercondition</Id><Key>filtercondition</Key><Name><zh_CN>filtercondition</zh_CN></Name><ParentId>filterentry</ParentId><FieldName>ffiltercondition</FieldName></LargeTextField>
<EntryEntity><Id>orgentry</Id><Key>orgentry</Key><Name><zh_CN>orgentry</zh_CN></Name><ParentId>sign_scheme</ParentId><TableName>T_BD_SIGNSCHEMEORG</TableName></EntryEntity>
<OrgField><Id>orgid</Id><Key>orgid</Key><Name><zh_CN>orgid</zh_CN></Name><ParentId>orgentry</ParentId><FieldName>forgid</FieldName><BaseEntityId>bos_org</BaseEntityId></OrgField>
<CheckBoxField><Id>isincludesuborg</Id><Key>isincludesuborg</Key><Name><zh_CN>isincludesuborg</zh_CN></Name><ParentId>orgentry</ParentId><FieldName>fisincludesuborg</FieldName></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('sign_scheme', 'sign_scheme',
'BillFormModel', '', 'sign_scheme', '<FormMetadata>
<Id>sign_scheme</Id><EntityId>sign_scheme</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>sign_scheme</Id><Key>sign_scheme</Key><Name><zh_CN>签名方案</zh_CN></Name></BillFormAp>
<FieldAp><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>formnumber</zh_CN></Name><FieldId>formnumber</FieldId></FieldAp>
<FieldAp><Id>org</Id><Key>org</Key><Name><zh_CN>org</zh_CN></Name><FieldId>org</FieldId></FieldAp>
<FieldAp><Id>signfield</Id><Key>signfield</Key><Name><zh_CN>signfield</zh_CN></Name><FieldId>signfield</FieldId></FieldAp>
<FieldAp><Id>signoperate</Id><Key>signoperate</Key><Name><zh_CN>signoperate</zh_CN></Name><FieldId>signoperate</FieldId></FieldAp>
<FieldAp><Id>verifyoperate</Id><Key>verifyoperate</Key><Name><zh_CN>verifyoperate</zh_CN></Name><FieldId>verifyoperate</FieldId></FieldAp>
<FieldAp><Id>bizappid</Id><Key>bizappid</Key><Name><zh_CN>bizappid</zh_CN></Name><FieldId>bizappid</FieldId></FieldAp>
<EntryAp><Id>filterentry</Id><Key>filterentry</Key><Name><zh_CN>filterentry</zh_CN></Name><EntryId>filterentry</EntryId></EntryAp>
<EntryFieldAp><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldId>enable</FieldId><ParentId>filterentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>filtertype</Id><Key>filtertype</Key><Name><zh_CN>filtertype</zh_CN></Name><FieldId>filtertype</FieldId><ParentId>filterentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>filtername</Id><Key>filtername</Key><Name><zh_CN>filtername</zh_CN></Name><FieldId>filtername</FieldId><ParentId>filterentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>filtercondition</Id><Key>filtercondition</Key><Name><zh_CN>filtercondition</zh_CN></Name><FieldId>filtercondition</FieldId><ParentId>filterentry</ParentId></EntryFieldAp>
<EntryAp><Id>orgentry</Id><Key>orgentry</Key><Name><zh_CN>orgentry</zh_CN></Name><EntryId>orgentry</EntryId></EntryAp>
<EntryFieldAp><Id>orgid</Id><Key>orgid</Key><Name><zh_CN>orgid</zh_CN></Name><FieldId>orgid</FieldId><ParentId>orgentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>isincludesuborg</Id><Key>isincludesuborg</Key><Name><zh_CN>isincludesuborg</zh_CN></Name><FieldId>isincludesuborg</FieldId><ParentId>orgentry</ParentId></EntryFieldAp>
</Items></FormMetadata>');
-- The business rules of operations gathered by entity and operation (each entity operation
-- reads those of its own).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_opbizruleset', 'bos_opbizruleset', 'BillFormModel',
'<EntityMetadata><Id>bos_opbizruleset</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_opbizruleset</Id><Key>bos_opbizruleset</Key><Name><zh_CN>业务规则归集</zh_CN></Name><TableName>t_bas_opbizruleset</TableName>
</BillEntity>
<BasedataField><Id>objecttype</Id><Key>objecttype</Key><Name><zh_CN>objecttype</zh_CN></Name><FieldName>fobjecttype</FieldName><BaseEntityId>bos_objecttype</BaseEntityId></BasedataField>
<TextField><Id>opbizrule</Id><Key>opbizrule</Key><Name><zh_CN>opbizrule</zh_CN></Name><FieldName>fopbizrule</FieldName></TextField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_opbizruleset</ParentId><TableName>t_bas_opbizrulesetentry</TableName>
</EntryEntity>
<TextField><Id>operationkey</Id><Key>operationkey</Key><Name><zh_CN>operationkey</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>foperationkey</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_opbizruleset', 'bos_opbizruleset',
'BillFormModel', '', 'bos_opbizruleset', '<FormMetadata><Id>bos_opbizruleset</Id><EntityId>bos_opbizruleset</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bos_opbizruleset</Id><Key>bos_opbizruleset</Key></BillFormAp>
<FieldAp><Id>objecttype</Id><Key>objecttype</Key><Name><zh_CN>objecttype</zh_CN></Name><FieldId>objecttype</FieldId></FieldAp>
<FieldAp><Id>opbizrule</Id><Key>opbizrule</Key><Name><zh_CN>opbizrule</zh_CN></Name><FieldId>opbizrule</FieldId></FieldAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>operationkey</Id><Key>operationkey</Key><Name><zh_CN>operationkey</zh_CN></Name><FieldId>operationkey</FieldId><ParentId>entryentity</ParentId></EntryFieldAp></Items>
</FormMetadata>');
-- The tracker's rows (017 BFTrackerEngine), kept in the tables of each bill's link set: the
-- links of a target bill with its source snapshots, the link rows alone, and the written-back values alone.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('botp_snapshot', 'botp_snapshot', 'BillFormModel', '<EntityMetadata>
<Id>botp_snapshot</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>botp_snapshot</Id><Key>botp_snapshot</Key><Name><zh_CN>关联关系快照</zh_CN></Name><TableName>t_botp_snapshot</TableName></BillEntity>
<BigIntField><Id>tbillid</Id><Key>tbillid</Key><Name><zh_CN>tbillid</zh_CN></Name><FieldName>ftbillid</FieldName></BigIntField>
<BigIntField><Id>ttableid</Id><Key>ttableid</Key><Name><zh_CN>ttableid</zh_CN></Name><FieldName>fttableid</FieldName></BigIntField>
<BigIntField><Id>tid</Id><Key>tid</Key><Name><zh_CN>tid</zh_CN></Name><FieldName>ftid</FieldName></BigIntField>
<BigIntField><Id>sbillid</Id><Key>sbillid</Key><Name><zh_CN>sbillid</zh_CN></Name><FieldName>fsbillid</FieldName></BigIntField>
<BigIntField><Id>stableid</Id><Key>stableid</Key><Name><zh_CN>stableid</zh_CN></Name><FieldName>fstableid</FieldName></BigIntField>
<BigIntField><Id>sid</Id><Key>sid</Key><Name><zh_CN>sid</zh_CN></Name><FieldName>fsid</FieldName></BigIntField>
<EntryEntity><Id>wbsnapentity</Id><Key>wbsnapentity</Key><Name><zh_CN>wbsnapentity</zh_CN></Name><ParentId>botp_snapshot</ParentId><TableName>t_botp_snapshot_wb</TableName></EntryEntity>
<BigIntField><Id>ruleverid</Id><Key>ruleverid</Key><Name><zh_CN>ruleverid</zh_CN></Name><ParentId>wbsnapentity</ParentId><FieldName>fruleverid</FieldName></BigIntField>
<BigIntField><Id>ruleitemid</Id><Key>ruleitemid</Key><Name><zh_CN>ruleitemid</zh_CN></Name><ParentId>wbsnapentity</ParentId><FieldName>fruleitemid</FieldName></BigIntField>
<BigIntField><Id>wbsbillid</Id><Key>sbillid</Key><Name><zh_CN>sbillid</zh_CN></Name><ParentId>wbsnapentity</ParentId><FieldName>fsbillid</FieldName></BigIntField>
<BigIntField><Id>wbstableid</Id><Key>stableid</Key><Name><zh_CN>stableid</zh_CN></Name><ParentId>wbsnapentity</ParentId><FieldName>fstableid</FieldName></BigIntField>
<BigIntField><Id>wbsid</Id><Key>sid</Key><Name><zh_CN>sid</zh_CN></Name><ParentId>wbsnapentity</ParentId><FieldName>fsid</FieldName></BigIntField>
<DecimalField><Id>value</Id><Key>value</Key><Name><zh_CN>value</zh_CN></Name><ParentId>wbsnapentity</ParentId><FieldName>fvalue</FieldName></DecimalField>
</Items></EntityMetadata>'), ('botp_snapshot_tc', 'botp_snapshot_tc', 'BillFormModel', '<EntityMetadata>
<Id>botp_snapshot_tc</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>botp_snapshot_tc</Id><Key>botp_snapshot_tc</Key><Name><zh_CN>关联关系</zh_CN></Name><TableName>t_botp_snapshot</TableName></BillEntity>
<BigIntField><Id>tbillid</Id><Key>tbillid</Key><Name><zh_CN>tbillid</zh_CN></Name><FieldName>ftbillid</FieldName></BigIntField>
<BigIntField><Id>ttableid</Id><Key>ttableid</Key><Name><zh_CN>ttableid</zh_CN></Name><FieldName>fttableid</FieldName></BigIntField>
<BigIntField><Id>tid</Id><Key>tid</Key><Name><zh_CN>tid</zh_CN></Name><FieldName>ftid</FieldName></BigIntField>
<BigIntField><Id>sbillid</Id><Key>sbillid</Key><Name><zh_CN>sbillid</zh_CN></Name><FieldName>fsbillid</FieldName></BigIntField>
<BigIntField><Id>stableid</Id><Key>stableid</Key><Name><zh_CN>stableid</zh_CN></Name><FieldName>fstableid</FieldName></BigIntField>
<BigIntField><Id>sid</Id><Key>sid</Key><Name><zh_CN>sid</zh_CN></Name><FieldName>fsid</FieldName></BigIntField>
</Items></EntityMetadata>'), ('botp_snapshot_wb', 'botp_snapshot_wb', 'BillFormModel', '<EntityMetadata>
<Id>botp_snapshot_wb</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>botp_snapshot_wb</Id><Key>botp_snapshot_wb</Key><Name><zh_CN>源单快照</zh_CN></Name><TableName>t_botp_snapshot_wb</TableName>
<PkFieldName>FEntryId</PkFieldName></BillEntity>
<BigIntField><Id>fid</Id><Key>fid</Key><Name><zh_CN>fid</zh_CN></Name><FieldName>fid</FieldName></BigIntField>
<BigIntField><Id>ruleverid</Id><Key>ruleverid</Key><Name><zh_CN>ruleverid</zh_CN></Name><FieldName>fruleverid</FieldName></BigIntField>
<BigIntField><Id>ruleitemid</Id><Key>ruleitemid</Key><Name><zh_CN>ruleitemid</zh_CN></Name><FieldName>fruleitemid</FieldName></BigIntField>
<BigIntField><Id>sbillid</Id><Key>sbillid</Key><Name><zh_CN>sbillid</zh_CN></Name><FieldName>fsbillid</FieldName></BigIntField>
<BigIntField><Id>stableid</Id><Key>stableid</Key><Name><zh_CN>stableid</zh_CN></Name><FieldName>fstableid</FieldName></BigIntField>
<BigIntField><Id>sid</Id><Key>sid</Key><Name><zh_CN>sid</zh_CN></Name><FieldName>fsid</FieldName></BigIntField>
<DecimalField><Id>value</Id><Key>value</Key><Name><zh_CN>value</zh_CN></Name><FieldName>fvalue</FieldName></DecimalField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES
('botp_snapshot', 'botp_snapshot', 'BillFormModel', '', 'botp_snapshot', '<FormMetadata><Id>botp_snapshot</Id><EntityId>botp_snapshot</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>botp_snapshot</Id><Key>botp_snapshot</Key></BillFormAp></Items></FormMetadata>'),
('botp_snapshot_tc', 'botp_snapshot_tc', 'BillFormModel', '', 'botp_snapshot_tc', '<FormMetadata><Id>botp_snapshot_tc</Id>
<EntityId>botp_snapshot_tc</EntityId><ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>botp_snapshot_tc</Id><Key>botp_snapshot_tc</Key>
</BillFormAp></Items></FormMetadata>'),
('botp_snapshot_wb', 'botp_snapshot_wb', 'BillFormModel', '', 'botp_snapshot_wb', '<FormMetadata><Id>botp_snapshot_wb</Id>
<EntityId>botp_snapshot_wb</EntityId><ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>botp_snapshot_wb</Id><Key>botp_snapshot_wb</Key>
</BillFormAp></Items></FormMetadata>');
-- The print template picker.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_selecttemplate', 'bos_selecttemplate', 'DynamicFormModel',
'<EntityMetadata><Id>bos_selecttemplate</Id><ModelType>DynamicFormModel</ModelType><Items><MainEntity><Id>bos_selecttemplate</Id>
<Key>bos_selecttemplate</Key><Name><zh_CN>选择打印模板</zh_CN></Name></MainEntity>
<ComboField><Id>template</Id><Key>template</Key><Name><zh_CN>打印模板</zh_CN></Name></ComboField></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_selecttemplate',
'bos_selecttemplate', 'DynamicFormModel', '', 'bos_selecttemplate', '<FormMetadata><Id>bos_selecttemplate</Id>
<EntityId>bos_selecttemplate</EntityId><ModelType>DynamicFormModel</ModelType><Items><FormAp><Id>bos_selecttemplate</Id>
<Key>bos_selecttemplate</Key><Name><zh_CN>选择打印模板</zh_CN></Name><Plugins><Plugin>
<ClassName>kd.bos.plugin.sample.bill.pcform.bizcase.SelectTemplatePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>template</Id><Key>template</Key><Name><zh_CN>打印模板</zh_CN></Name><FieldId>template</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp></Items></FormMetadata>');
-- The business objects (entities) that the metadata holds
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_entityobject', 'bos_entityobject', 'BaseFormModel', NULL, '<EntityMetadata>
<Id>bos_entityobject</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_entityobject</Id><Key>bos_entityobject</Key><Name><zh_CN>业务对象</zh_CN></Name><PkType>0</PkType><TableName>T_META_ENTITYDESIGN</TableName><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></MuliLangTextField>
<BasedataField><Id>bizappid</Id><Key>bizappid</Key><Name><zh_CN>bizappid</zh_CN></Name><FieldName>fbizappid</FieldName><BaseEntityId>bos_devportal_bizapp</BaseEntityId></BasedataField>
<CheckBoxField><Id>istemplate</Id><Key>istemplate</Key><Name><zh_CN>istemplate</zh_CN></Name><FieldName>fistemplate</FieldName></CheckBoxField>
<CheckBoxField><Id>enableimport</Id><Key>enableimport</Key><Name><zh_CN>enableimport</zh_CN></Name><FieldName>fenableimport</FieldName></CheckBoxField>
<TextField><Id>modeltype</Id><Key>modeltype</Key><Name><zh_CN>modeltype</zh_CN></Name><FieldName>fmodeltype</FieldName></TextField>
<TextField><Id>dentityid</Id><Key>dentityid</Key><Name><zh_CN>实体</zh_CN></Name><FieldName>fid</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_entityobject_zh_CN', 'bos_entityobject', 'zh_CN', '业务对象');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_entityobject', 'bos_entityobject', 'BaseFormModel', '', 'bos_entityobject', NULL, '<FormMetadata>
<Id>bos_entityobject</Id><EntityId>bos_entityobject</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>bos_entityobject</Id><Key>bos_entityobject</Key><Name><zh_CN>业务对象</zh_CN></Name>
<ListMeta><FormMetadata><Id>bos_entityobject_list</Id><Items><ListFormAp><Id>bos_entityobject_list</Id><Key>bos_entityobject_list</Key><Name><zh_CN>业务对象</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>bizappid</Id><Key>bizappid</Key><Name><zh_CN>bizappid</zh_CN></Name><FieldId>bizappid</FieldId></FieldAp>
<FieldAp><Id>istemplate</Id><Key>istemplate</Key><Name><zh_CN>istemplate</zh_CN></Name><FieldId>istemplate</FieldId></FieldAp>
<FieldAp><Id>enableimport</Id><Key>enableimport</Key><Name><zh_CN>enableimport</zh_CN></Name><FieldId>enableimport</FieldId></FieldAp>
<FieldAp><Id>modeltype</Id><Key>modeltype</Key><Name><zh_CN>modeltype</zh_CN></Name><FieldId>modeltype</FieldId></FieldAp>
<FieldAp><Id>dentityid</Id><Key>dentityid</Key><Name><zh_CN>实体</zh_CN></Name><FieldId>dentityid</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_entityobject_zh_CN', 'bos_entityobject', 'zh_CN', '业务对象');
-- The groups of assistant data
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_assistantdatagroup', 'bos_assistantdatagroup', 'BaseFormModel', NULL, '<EntityMetadata>
<Id>bos_assistantdatagroup</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_assistantdatagroup</Id><Key>bos_assistantdatagroup</Key><Name><zh_CN>辅助资料分类</zh_CN></Name><TableName>T_BAS_ASSISTANTDATA</TableName><Operations><Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation><Operation><Id>disable</Id><Key>disable</Key><OperationType>disable</OperationType><Name><zh_CN>禁用</zh_CN></Name><Parameter><StatusConvertParameter><StatusFieldId>enable</StatusFieldId><Value>0</Value></StatusConvertParameter></Parameter></Operation><Operation><Id>delete</Id><Key>delete</Key><OperationType>delete</OperationType><Name><zh_CN>删除</zh_CN></Name></Operation></Operations><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></MuliLangTextField>
<OrgField><Id>createorg</Id><Key>createorg</Key><Name><zh_CN>createorg</zh_CN></Name><FieldName>fcreateorgid</FieldName><BaseEntityId>bos_org</BaseEntityId></OrgField>
<BasedataField><Id>ctrlview</Id><Key>ctrlview</Key><Name><zh_CN>ctrlview</zh_CN></Name><FieldName>fctrlviewid</FieldName><BaseEntityId>bos_org_viewschema</BaseEntityId></BasedataField>
<ParentBasedataField><Id>parent</Id><Key>parent</Key><Name><zh_CN>parent</zh_CN></Name><FieldName>fparentid</FieldName><BaseEntityId>bos_assistantdatagroup</BaseEntityId></ParentBasedataField>
<BasedataField><Id>fbizcloudid</Id><Key>fbizcloudid</Key><Name><zh_CN>业务云</zh_CN></Name><FieldName>fbizcloudid</FieldName><BaseEntityId>bos_devportal_bizcloud</BaseEntityId></BasedataField>
<BillStatusField><Id>enable</Id><Key>enable</Key><Name><zh_CN>使用状态</zh_CN></Name><FieldName>fenable</FieldName><DefValue>1</DefValue><Items><ComboItem><Id>1</Id><Value>1</Value><Caption><zh_CN>可用</zh_CN></Caption></ComboItem><ComboItem><Id>0</Id><Value>0</Value><Caption><zh_CN>禁用</zh_CN></Caption></ComboItem></Items></BillStatusField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_assistantdatagroup_zh_CN', 'bos_assistantdatagroup', 'zh_CN', '辅助资料分类');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_assistantdatagroup', 'bos_assistantdatagroup', 'BaseFormModel', '', 'bos_assistantdatagroup', NULL, '<FormMetadata>
<Id>bos_assistantdatagroup</Id><EntityId>bos_assistantdatagroup</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>bos_assistantdatagroup</Id><Key>bos_assistantdatagroup</Key><Name><zh_CN>辅助资料分类</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.AssistantGroupEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins>
<ListMeta><FormMetadata><Id>bos_assistantdatagroup_list</Id><Items><ListFormAp><Id>bos_assistantdatagroup_list</Id><Key>bos_assistantdatagroup_list</Key><Name><zh_CN>辅助资料分类</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<ToolbarAp><Id>toolbarap</Id><Key>toolbarap</Key></ToolbarAp>
<BarItemAp><Id>bar_disable</Id><Key>bar_disable</Key><ParentId>toolbarap</ParentId><OperationKey>disable</OperationKey></BarItemAp>
<BarItemAp><Id>bar_delete</Id><Key>bar_delete</Key><ParentId>toolbarap</ParentId><OperationKey>delete</OperationKey></BarItemAp>
<ButtonAp><Id>btnsave</Id><Key>btnsave</Key><OperationKey>save</OperationKey></ButtonAp>
<ButtonAp><Id>btnsaveandnew</Id><Key>btnsaveandnew</Key></ButtonAp>
<ButtonAp><Id>btnimport</Id><Key>btnimport</Key></ButtonAp>
<ButtonAp><Id>btnorgchange</Id><Key>btnorgchange</Key></ButtonAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>createorg</Id><Key>createorg</Key><Name><zh_CN>createorg</zh_CN></Name><FieldId>createorg</FieldId></FieldAp>
<FieldAp><Id>ctrlview</Id><Key>ctrlview</Key><Name><zh_CN>ctrlview</zh_CN></Name><FieldId>ctrlview</FieldId></FieldAp>
<FieldAp><Id>parent</Id><Key>parent</Key><Name><zh_CN>parent</zh_CN></Name><FieldId>parent</FieldId></FieldAp>
<FieldAp><Id>fbizcloudid</Id><Key>fbizcloudid</Key><Name><zh_CN>业务云</zh_CN></Name><FieldId>fbizcloudid</FieldId></FieldAp>
<FieldAp><Id>enable</Id><Key>enable</Key><Name><zh_CN>使用状态</zh_CN></Name><FieldId>enable</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_assistantdatagroup_zh_CN', 'bos_assistantdatagroup', 'zh_CN', '辅助资料分类');
-- The root organisation (100000, the code's default org) at the top of the administrative view
-- ("01"), where the mobile org and user pickers start.
INSERT INTO T_ORG_ORG (FID, FNUMBER, FNAME, FMASTERID) VALUES (100000, '100000', '默认组织', 100000);
INSERT INTO T_ORG_VIEWSCHEMA (FID, FNUMBER, FNAME, FTREETYPE, FISDEFAULT) VALUES (1, '01', '行政组织', '01', '1');
INSERT INTO T_ORG_STRUCTURE (FID, FORGID, FPARENTID, FVIEWID, FLONGNUMBER, FLEVEL, FISLEAF, FISFREEZE, FFULLNAME) VALUES
(100000, 100000, 0, 1, '100000', 1, '1', '0', '默认组织');
-- The entities of the apps (T_META_ENTITYDESIGN), the function group of each form, the
-- permission items and the permission control types.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_entitymeta', 'bos_entitymeta', 'BaseFormModel',
'<EntityMetadata><Id>bos_entitymeta</Id><ModelType>BaseFormModel</ModelType>
<Items><BaseEntity><Id>bos_entitymeta</Id><Key>bos_entitymeta</Key><Name><zh_CN>实体元数据</zh_CN></Name><TableName>t_meta_entitydesign</TableName><PkType>0</PkType>
<NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></MuliLangTextField>
<TextField><Id>modeltype</Id><Key>modeltype</Key><Name><zh_CN>modeltype</zh_CN></Name><FieldName>fmodeltype</FieldName></TextField>
<BasedataField><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>bizapp</zh_CN></Name><FieldName>fbizappid</FieldName><BaseEntityId>bos_devportal_bizapp</BaseEntityId></BasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_entitymeta', 'bos_entitymeta',
'BaseFormModel', '', 'bos_entitymeta',
'<FormMetadata><Id>bos_entitymeta</Id><EntityId>bos_entitymeta</EntityId><ModelType>BaseFormModel</ModelType>
<Items><BillFormAp><Id>bos_entitymeta</Id><Key>bos_entitymeta</Key><Name><zh_CN>实体元数据</zh_CN></Name>
<ListMeta><FormMetadata><Id>bos_entitymeta_list</Id><Items><ListFormAp><Id>bos_entitymeta_list</Id><Key>bos_entitymeta_list</Key><Name><zh_CN>实体元数据</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>bizapp</zh_CN></Name><FieldId>bizapp</FieldId></FieldAp>
<FieldAp><Id>modeltype</Id><Key>modeltype</Key><Name><zh_CN>modeltype</zh_CN></Name><FieldId>modeltype</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_entitymeta_zh_CN', 'bos_entitymeta', 'zh_CN', '实体元数据');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_devportal_unitrelform', 'bos_devportal_unitrelform', 'BaseFormModel',
'<EntityMetadata><Id>bos_devportal_unitrelform</Id><ModelType>BaseFormModel</ModelType>
<Items><BaseEntity><Id>bos_devportal_unitrelform</Id><Key>bos_devportal_unitrelform</Key><Name><zh_CN>功能分组页面</zh_CN></Name><TableName>t_meta_bizunitrelform</TableName><PkType>0</PkType>
<NumberFieldId>form</NumberFieldId><NameFieldId>form</NameFieldId></BaseEntity>
<TextField><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>bizapp</zh_CN></Name><FieldName>fbizappid</FieldName></TextField>
<TextField><Id>bizunit</Id><Key>bizunit</Key><Name><zh_CN>bizunit</zh_CN></Name><FieldName>fbizunitid</FieldName></TextField>
<TextField><Id>form</Id><Key>form</Key><Name><zh_CN>form</zh_CN></Name><FieldName>fformid</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_devportal_unitrelform', 'bos_devportal_unitrelform',
'BaseFormModel', '', 'bos_devportal_unitrelform',
'<FormMetadata><Id>bos_devportal_unitrelform</Id><EntityId>bos_devportal_unitrelform</EntityId><ModelType>BaseFormModel</ModelType>
<Items><FormAp><Id>bos_devportal_unitrelform</Id><Key>bos_devportal_unitrelform</Key><Name><zh_CN>功能分组页面</zh_CN></Name></FormAp>
<FieldAp><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>bizapp</zh_CN></Name><FieldId>bizapp</FieldId></FieldAp>
<FieldAp><Id>bizunit</Id><Key>bizunit</Key><Name><zh_CN>bizunit</zh_CN></Name><FieldId>bizunit</FieldId></FieldAp>
<FieldAp><Id>form</Id><Key>form</Key><Name><zh_CN>form</zh_CN></Name><FieldId>form</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devportal_unitrelform_zh_CN', 'bos_devportal_unitrelform', 'zh_CN', '功能分组页面');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('perm_permitem', 'perm_permitem', 'BaseFormModel',
'<EntityMetadata><Id>perm_permitem</Id><ModelType>BaseFormModel</ModelType>
<Items><BaseEntity><Id>perm_permitem</Id><Key>perm_permitem</Key><Name><zh_CN>权限项</zh_CN></Name><TableName>t_perm_permitem</TableName><PkType>0</PkType>
<NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></MuliLangTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('perm_permitem', 'perm_permitem',
'BaseFormModel', '', 'perm_permitem',
'<FormMetadata><Id>perm_permitem</Id><EntityId>perm_permitem</EntityId><ModelType>BaseFormModel</ModelType>
<Items><FormAp><Id>perm_permitem</Id><Key>perm_permitem</Key><Name><zh_CN>权限项</zh_CN></Name></FormAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('perm_permitem_zh_CN', 'perm_permitem', 'zh_CN', '权限项');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('perm_ctrltype', 'perm_ctrltype', 'BaseFormModel',
'<EntityMetadata><Id>perm_ctrltype</Id><ModelType>BaseFormModel</ModelType>
<Items><BaseEntity><Id>perm_ctrltype</Id><Key>perm_ctrltype</Key><Name><zh_CN>权限控制类型</zh_CN></Name><TableName>t_perm_ctrltype</TableName><PkType>0</PkType>
<NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></MuliLangTextField>
<BasedataField><Id>bizobjectid</Id><Key>bizobjectid</Key><Name><zh_CN>bizobjectid</zh_CN></Name><FieldName>fbizobjectid</FieldName><BaseEntityId>bos_entitymeta</BaseEntityId></BasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('perm_ctrltype', 'perm_ctrltype',
'BaseFormModel', '', 'perm_ctrltype',
'<FormMetadata><Id>perm_ctrltype</Id><EntityId>perm_ctrltype</EntityId><ModelType>BaseFormModel</ModelType>
<Items><FormAp><Id>perm_ctrltype</Id><Key>perm_ctrltype</Key><Name><zh_CN>权限控制类型</zh_CN></Name></FormAp>
<FieldAp><Id>bizobjectid</Id><Key>bizobjectid</Key><Name><zh_CN>bizobjectid</zh_CN></Name><FieldId>bizobjectid</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('perm_ctrltype_zh_CN', 'perm_ctrltype', 'zh_CN', '权限控制类型');
-- The F7 list of a bill, to pick its rows.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_listf7', 'bos_listf7', 'DynamicFormModel',
'<EntityMetadata><Id>bos_listf7</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_listf7</Id><Key>bos_listf7</Key><Name><zh_CN>列表选择</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_listf7', 'bos_listf7', 'DynamicFormModel', '', 'bos_listf7',
'<FormMetadata><Id>bos_listf7</Id><EntityId>bos_listf7</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_listf7</Id><Key>bos_listf7</Key><Name><zh_CN>列表选择</zh_CN></Name></FormAp>
<ToolbarAp><Id>toolbarap</Id><Key>toolbarap</Key></ToolbarAp>
<BillListAp><Id>billlistap</Id><Key>billlistap</Key></BillListAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_listf7_zh_CN', 'bos_listf7', 'zh_CN', '列表选择');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_billtype_zh_CN', 'bos_billtype', 'zh_CN', '单据类型');
-- The names of the entities above, a row a language (a list or tree of business objects reads them).
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES
('bos_user_zh_CN', 'bos_user', 'zh_CN', '用户'),
('bas_uitheme_zh_CN', 'bas_uitheme', 'zh_CN', '界面主题'),
('bas_useruitheme_zh_CN', 'bas_useruitheme', 'zh_CN', '用户界面主题'),
('bos_watermark_zh_CN', 'bos_watermark', 'zh_CN', '水印'),
('health_svnlogin_zh_CN', 'health_svnlogin', 'zh_CN', 'SVN登录（健康检查）'),
('bos_error_zh_CN', 'bos_error', 'zh_CN', '错误'),
('open_apiservice_zh_CN', 'open_apiservice', 'zh_CN', 'API服务'),
('bos_attachment_zh_CN', 'bos_attachment', 'zh_CN', '附件'),
('bos_org_zh_CN', 'bos_org', 'zh_CN', '组织'),
('bd_workcalendar_zh_CN', 'bd_workcalendar', 'zh_CN', '工作日历'),
('bd_measureunits_zh_CN', 'bd_measureunits', 'zh_CN', '计量单位'),
('bd_measureunitconv_zh_CN', 'bd_measureunitconv', 'zh_CN', '计量单位换算'),
('bd_multimeasureunit_zh_CN', 'bd_multimeasureunit', 'zh_CN', '物料多计量单位'),
('bd_exrate_tree_zh_CN', 'bd_exrate_tree', 'zh_CN', '汇率'),
('bd_attachment_zh_CN', 'bd_attachment', 'zh_CN', '附件字段附件'),
('bos_formmeta_zh_CN', 'bos_formmeta', 'zh_CN', '表单元数据'),
('bos_billtype_zh_CN', 'bos_billtype', 'zh_CN', '单据类型'),
('bos_list_zh_CN', 'bos_list', 'zh_CN', '列表'),
('bos_importtemplate_zh_CN', 'bos_importtemplate', 'zh_CN', '引入模板'),
('bos_downloadtemplate_zh_CN', 'bos_downloadtemplate', 'zh_CN', '下载引入模板'),
('bos_import_zh_CN', 'bos_import', 'zh_CN', '引入数据'),
('bos_treelist_zh_CN', 'bos_treelist', 'zh_CN', '树形列表'),
('bd_currency_zh_CN', 'bd_currency', 'zh_CN', '币别'),
('sign_scheme_zh_CN', 'sign_scheme', 'zh_CN', '签名方案'),
('bos_opbizruleset_zh_CN', 'bos_opbizruleset', 'zh_CN', '业务规则归集'),
('botp_snapshot_zh_CN', 'botp_snapshot', 'zh_CN', '关联关系快照'),
('bos_selecttemplate_zh_CN', 'bos_selecttemplate', 'zh_CN', '选择打印模板'),
('bos_entitymeta_zh_CN', 'bos_entitymeta', 'zh_CN', '实体元数据'),
('bos_devportal_unitrelform_zh_CN', 'bos_devportal_unitrelform', 'zh_CN', '功能分组页面'),
('perm_permitem_zh_CN', 'perm_permitem', 'zh_CN', '权限项'),
('perm_ctrltype_zh_CN', 'perm_ctrltype', 'zh_CN', '权限控制类型'),
('bos_listf7_zh_CN', 'bos_listf7', 'zh_CN', '列表选择');
