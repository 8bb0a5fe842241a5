-- Part 005_bos: the template of a bill's parameters (bos_billparametertpl), which ParameterWriter merges the saved
-- parameters into and ParameterReader reads them back as: the list's view and return settings, the fuzzy search's
-- fields, the mobile picker, signing by organisation, the operations' execution log and the main org's change.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_billparametertpl', 'bos_billparametertpl', 'DynamicFormModel',
'<EntityMetadata><Id>bos_billparametertpl</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_billparametertpl</Id><Key>bos_billparametertpl</Key><Name><zh_CN>单据参数</zh_CN></Name></MainEntity>
<CheckBoxField><Id>isviewbill</Id><Key>isviewbill</Key><Name><zh_CN>双击查看单据</zh_CN></Name></CheckBoxField>
<IntegerField><Id>maxreturndata</Id><Key>maxreturndata</Key><Name><zh_CN>最大返回数据</zh_CN></Name></IntegerField>
<IntegerField><Id>pagesize</Id><Key>pagesize</Key><Name><zh_CN>每页条数</zh_CN></Name></IntegerField>
<CheckBoxField><Id>defaultsort</Id><Key>defaultsort</Key><Name><zh_CN>默认排序</zh_CN></Name><DefValue>true</DefValue></CheckBoxField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>模糊查询字段</zh_CN></Name><ParentId>bos_billparametertpl</ParentId></EntryEntity>
<TextField><Id>fieldid</Id><Key>fieldid</Key><Name><zh_CN>字段</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>字段名称</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<DecimalField><Id>fieldwidth</Id><Key>fieldwidth</Key><Name><zh_CN>宽度</zh_CN></Name><ParentId>entryentity</ParentId></DecimalField>
<CheckBoxField><Id>issearch</Id><Key>issearch</Key><Name><zh_CN>搜索字段</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
<CheckBoxField><Id>iscombolistshow</Id><Key>iscombolistshow</Key><Name><zh_CN>列表字段</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
<CheckBoxField><Id>isenabled</Id><Key>isenabled</Key><Name><zh_CN>启用手机端拾取器</zh_CN></Name></CheckBoxField>
<TextField><Id>primaryfield</Id><Key>primaryfield</Key><Name><zh_CN>主显字段</zh_CN></Name></TextField>
<TextField><Id>secondfield</Id><Key>secondfield</Key><Name><zh_CN>次显字段</zh_CN></Name></TextField>
<TextField><Id>iconfield</Id><Key>iconfield</Key><Name><zh_CN>图标字段</zh_CN></Name></TextField>
<CheckBoxField><Id>showmodal</Id><Key>showmodal</Key><Name><zh_CN>模态显示</zh_CN></Name></CheckBoxField>
<IntegerField><Id>pagerow</Id><Key>pagerow</Key><Name><zh_CN>每页行数</zh_CN></Name></IntegerField>
<CheckBoxField><Id>isenabledtree</Id><Key>isenabledtree</Key><Name><zh_CN>启用树形</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>isenablesignorg</Id><Key>isenablesignorg</Key><Name><zh_CN>按组织签名</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>opexecutelog</Id><Key>opexecutelog</Key><Name><zh_CN>记录操作执行日志</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>exchangemainorg_clearbill</Id><Key>exchangemainorg_clearbill</Key><Name><zh_CN>切换主组织清空单据</zh_CN></Name>
<DefValue>true</DefValue></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_billparametertpl', 'bos_billparametertpl',
'DynamicFormModel', '', 'bos_billparametertpl', '<FormMetadata><Id>bos_billparametertpl</Id><EntityId>bos_billparametertpl</EntityId>
<ModelType>DynamicFormModel</ModelType><Items><FormAp><Id>bos_billparametertpl</Id><Key>bos_billparametertpl</Key>
<Name><zh_CN>单据参数</zh_CN></Name></FormAp></Items></FormMetadata>');
-- The names of the entities above, a row a language (a list or tree of business objects reads them).
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES
('bos_billparametertpl_zh_CN', 'bos_billparametertpl', 'zh_CN', '单据参数');

-- The system's public parameters (ParameterReader.loadPublicParameterFromCache, ParameterWriter.saveSmallKParameter),
-- published in the parameter console for no cloud and no app (subsystem public/common): the plug-in service of the
-- attachment manager (a JSON of factoryqualifiedprefix, appid, servicename), the attachments' preview, forbidden types,
-- special symbols, picture compression and encrypted paths, the error page's stack trace and content, intent locks, the
-- organisation management mode, the material precision, the black lists' fallback and the AI service's keys. A parameter
-- page, as the app's below: its save button stores what is entered, and it opens with what was stored.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_publicparameter', 'bos_publicparameter', 'ParameterFormModel_public',
'<EntityMetadata><Id>bos_publicparameter</Id><ModelType>ParameterFormModel_public</ModelType><Items>
<MainEntity><Id>bos_publicparameter</Id><Key>bos_publicparameter</Key><Name><zh_CN>公共参数</zh_CN></Name><Operations><Operation><Id>parametersave</Id><Key>parametersave</Key><OperationType>parametersave</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation></Operations></MainEntity>
<TextField><Id>managerservice</Id><Key>managerservice</Key><Name><zh_CN>附件管理服务</zh_CN></Name></TextField>
<TextField><Id>previewconfig</Id><Key>previewconfig</Key><Name><zh_CN>附件预览设置</zh_CN></Name></TextField>
<TextField><Id>forbidfiletype</Id><Key>forbidfiletype</Key><Name><zh_CN>禁止上传的文件类型</zh_CN></Name></TextField>
<TextField><Id>spesymbol</Id><Key>spesymbol</Key><Name><zh_CN>文件名特殊字符</zh_CN></Name></TextField>
<IntegerField><Id>compresspicsize</Id><Key>compresspicsize</Key><Name><zh_CN>图片压缩大小(KB)</zh_CN></Name></IntegerField>
<CheckBoxField><Id>encrptypath</Id><Key>encrptypath</Key><Name><zh_CN>附件路径加密</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>imageencrptypath</Id><Key>imageencrptypath</Key><Name><zh_CN>图片路径加密</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>showstacktrace</Id><Key>showstacktrace</Key><Name><zh_CN>显示异常堆栈</zh_CN></Name></CheckBoxField>
<TextField><Id>showcontent</Id><Key>showcontent</Key><Name><zh_CN>异常显示内容</zh_CN></Name></TextField>
<CheckBoxField><Id>intentlocks</Id><Key>intentlocks</Key><Name><zh_CN>启用意向锁</zh_CN></Name></CheckBoxField>
<TextField><Id>orgmanagemode</Id><Key>orgmanagemode</Key><Name><zh_CN>组织管理模式</zh_CN></Name></TextField>
<CheckBoxField><Id>ismaterialprecisionenable</Id><Key>ismaterialprecisionenable</Key><Name><zh_CN>启用物料精度</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>loadblacklist</Id><Key>loadblacklist</Key><Name><zh_CN>加载黑名单</zh_CN></Name></CheckBoxField>
<TextField><Id>aiserver</Id><Key>aiserver</Key><Name><zh_CN>AI服务地址</zh_CN></Name></TextField>
<TextField><Id>aiappid</Id><Key>aiappid</Key><Name><zh_CN>AI应用标识</zh_CN></Name></TextField>
<TextField><Id>aiprivatekey</Id><Key>aiprivatekey</Key><Name><zh_CN>AI私钥</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_publicparameter', 'bos_publicparameter',
'ParameterFormModel_public', '', 'bos_publicparameter', '<FormMetadata><Id>bos_publicparameter</Id><EntityId>bos_publicparameter</EntityId>
<ModelType>ParameterFormModel_public</ModelType><Items><ParameterFormAp><Id>bos_publicparameter</Id><Key>bos_publicparameter</Key>
<Name><zh_CN>公共参数</zh_CN></Name></ParameterFormAp>
<ButtonAp><Id>btnsave</Id><Key>btnsave</Key><OperationKey>parametersave</OperationKey></ButtonAp>
<FieldAp><Id>managerservice</Id><Key>managerservice</Key><Name><zh_CN>附件管理服务</zh_CN></Name><FieldId>managerservice</FieldId></FieldAp>
<FieldAp><Id>previewconfig</Id><Key>previewconfig</Key><Name><zh_CN>附件预览设置</zh_CN></Name><FieldId>previewconfig</FieldId></FieldAp>
<FieldAp><Id>forbidfiletype</Id><Key>forbidfiletype</Key><Name><zh_CN>禁止上传的文件类型</zh_CN></Name><FieldId>forbidfiletype</FieldId></FieldAp>
<FieldAp><Id>spesymbol</Id><Key>spesymbol</Key><Name><zh_CN>文件名特殊字符</zh_CN></Name><FieldId>spesymbol</FieldId></FieldAp>
<FieldAp><Id>compresspicsize</Id><Key>compresspicsize</Key><Name><zh_CN>图片压缩大小(KB)</zh_CN></Name><FieldId>compresspicsize</FieldId></FieldAp>
<FieldAp><Id>encrptypath</Id><Key>encrptypath</Key><Name><zh_CN>附件路径加密</zh_CN></Name><FieldId>encrptypath</FieldId></FieldAp>
<FieldAp><Id>imageencrptypath</Id><Key>imageencrptypath</Key><Name><zh_CN>图片路径加密</zh_CN></Name><FieldId>imageencrptypath</FieldId></FieldAp>
<FieldAp><Id>showstacktrace</Id><Key>showstacktrace</Key><Name><zh_CN>显示异常堆栈</zh_CN></Name><FieldId>showstacktrace</FieldId></FieldAp>
<FieldAp><Id>showcontent</Id><Key>showcontent</Key><Name><zh_CN>异常显示内容</zh_CN></Name><FieldId>showcontent</FieldId></FieldAp>
<FieldAp><Id>intentlocks</Id><Key>intentlocks</Key><Name><zh_CN>启用意向锁</zh_CN></Name><FieldId>intentlocks</FieldId></FieldAp>
<FieldAp><Id>orgmanagemode</Id><Key>orgmanagemode</Key><Name><zh_CN>组织管理模式</zh_CN></Name><FieldId>orgmanagemode</FieldId></FieldAp>
<FieldAp><Id>ismaterialprecisionenable</Id><Key>ismaterialprecisionenable</Key><Name><zh_CN>启用物料精度</zh_CN></Name><FieldId>ismaterialprecisionenable</FieldId></FieldAp>
<FieldAp><Id>loadblacklist</Id><Key>loadblacklist</Key><Name><zh_CN>加载黑名单</zh_CN></Name><FieldId>loadblacklist</FieldId></FieldAp>
<FieldAp><Id>aiserver</Id><Key>aiserver</Key><Name><zh_CN>AI服务地址</zh_CN></Name><FieldId>aiserver</FieldId></FieldAp>
<FieldAp><Id>aiappid</Id><Key>aiappid</Key><Name><zh_CN>AI应用标识</zh_CN></Name><FieldId>aiappid</FieldId></FieldAp>
<FieldAp><Id>aiprivatekey</Id><Key>aiprivatekey</Key><Name><zh_CN>AI私钥</zh_CN></Name><FieldId>aiprivatekey</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_BAS_SYSPARACONSOLE (FID, FFORMID, FCLOUDID, FAPPID, FSUBSYSTEM, FACCTBOOKENABLED, FENABLED) VALUES
('bos_publicparameter', 'bos_publicparameter', ' ', ' ', 'public/common', '0', '1');

-- The licence codes of electronic signing (SignService.getCaLicneseCode): a form's code, when enabled.
CREATE TABLE IF NOT EXISTS T_BD_CACONFIG_LICENSE (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR, FNAME VARCHAR, FLICENSECODE VARCHAR,
	FENABLE CHAR(1) DEFAULT '1');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_caconfig_license', 'bd_caconfig_license', 'BaseFormModel',
'<EntityMetadata><Id>bd_caconfig_license</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bd_caconfig_license</Id><Key>bd_caconfig_license</Key><Name><zh_CN>签名许可配置</zh_CN></Name>
<TableName>t_bd_caconfig_license</TableName><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>表单</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldName>fname</FieldName></TextField>
<TextField><Id>licensecode</Id><Key>licensecode</Key><Name><zh_CN>许可编码</zh_CN></Name><FieldName>flicensecode</FieldName></TextField>
<CheckBoxField><Id>enable</Id><Key>enable</Key><Name><zh_CN>启用</zh_CN></Name><FieldName>fenable</FieldName></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_caconfig_license', 'bd_caconfig_license',
'BaseFormModel', '', 'bd_caconfig_license', '<FormMetadata><Id>bd_caconfig_license</Id><EntityId>bd_caconfig_license</EntityId>
<ModelType>BaseFormModel</ModelType><Items><BillFormAp><Id>bd_caconfig_license</Id><Key>bd_caconfig_license</Key><Name><zh_CN>签名许可配置</zh_CN></Name></BillFormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>表单</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>licensecode</Id><Key>licensecode</Key><Name><zh_CN>许可编码</zh_CN></Name><FieldId>licensecode</FieldId></FieldAp>
<FieldAp><Id>enable</Id><Key>enable</Key><Name><zh_CN>启用</zh_CN></Name><FieldId>enable</FieldId></FieldAp></Items></FormMetadata>');

-- The referencing entities a base data's reference check leaves out (BaseDataCheckRefrence): the entity, for every base
-- data or for one, when enabled.
CREATE TABLE IF NOT EXISTS T_BD_IGNOREREFCHECK (FID BIGINT PRIMARY KEY, FENTITYNUMBER VARCHAR, FIGNOREALL CHAR(1) DEFAULT '0',
	FBASEENTITYNUMBER VARCHAR, FENABLE CHAR(1) DEFAULT '1');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_ignorerefcheck', 'bd_ignorerefcheck', 'BillFormModel',
'<EntityMetadata><Id>bd_ignorerefcheck</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bd_ignorerefcheck</Id><Key>bd_ignorerefcheck</Key><Name><zh_CN>忽略引用检查</zh_CN></Name><TableName>t_bd_ignorerefcheck</TableName></BillEntity>
<TextField><Id>entitynumber</Id><Key>entitynumber</Key><Name><zh_CN>引用实体</zh_CN></Name><FieldName>fentitynumber</FieldName></TextField>
<CheckBoxField><Id>ignoreall</Id><Key>ignoreall</Key><Name><zh_CN>忽略所有基础资料</zh_CN></Name><FieldName>fignoreall</FieldName></CheckBoxField>
<TextField><Id>baseentitynumber</Id><Key>baseentitynumber</Key><Name><zh_CN>基础资料</zh_CN></Name><FieldName>fbaseentitynumber</FieldName></TextField>
<CheckBoxField><Id>enable</Id><Key>enable</Key><Name><zh_CN>启用</zh_CN></Name><FieldName>fenable</FieldName></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_ignorerefcheck', 'bd_ignorerefcheck',
'BillFormModel', '', 'bd_ignorerefcheck', '<FormMetadata><Id>bd_ignorerefcheck</Id><EntityId>bd_ignorerefcheck</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bd_ignorerefcheck</Id><Key>bd_ignorerefcheck</Key><Name><zh_CN>忽略引用检查</zh_CN></Name></BillFormAp>
<FieldAp><Id>entitynumber</Id><Key>entitynumber</Key><Name><zh_CN>引用实体</zh_CN></Name><FieldId>entitynumber</FieldId></FieldAp>
<FieldAp><Id>ignoreall</Id><Key>ignoreall</Key><Name><zh_CN>忽略所有基础资料</zh_CN></Name><FieldId>ignoreall</FieldId></FieldAp>
<FieldAp><Id>baseentitynumber</Id><Key>baseentitynumber</Key><Name><zh_CN>基础资料</zh_CN></Name><FieldId>baseentitynumber</FieldId></FieldAp>
<FieldAp><Id>enable</Id><Key>enable</Key><Name><zh_CN>启用</zh_CN></Name><FieldId>enable</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES
('bos_publicparameter_zh_CN', 'bos_publicparameter', 'zh_CN', '公共参数'),
('bd_caconfig_license_zh_CN', 'bd_caconfig_license', 'zh_CN', '签名许可配置'),
('bd_ignorerefcheck_zh_CN', 'bd_ignorerefcheck', 'zh_CN', '忽略引用检查');

-- The parameters of 016's sample app demo (ParameterReader.loadSystemParameterFromCache, ParameterWriter.saveSystemParameter,
-- by organisation under the app's view), published in the parameter console for the app: a text and a tick.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('demo_appparam', 'demo_appparam', 'ParameterFormModel_application',
'demo', '<EntityMetadata><Id>demo_appparam</Id><BizappId>demo</BizappId><ModelType>ParameterFormModel_application</ModelType><Items>
<MainEntity><Id>demo_appparam</Id><Key>demo_appparam</Key><Name><zh_CN>开发示例参数</zh_CN></Name><Operations><Operation><Id>parametersave</Id><Key>parametersave</Key><OperationType>parametersave</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation></Operations></MainEntity>
<TextField><Id>textparam</Id><Key>textparam</Key><Name><zh_CN>文本参数</zh_CN></Name></TextField>
<CheckBoxField><Id>checkparam</Id><Key>checkparam</Key><Name><zh_CN>复选参数</zh_CN></Name></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('demo_appparam', 'demo_appparam',
'ParameterFormModel_application', '', 'demo_appparam', 'demo', '<FormMetadata><Id>demo_appparam</Id><EntityId>demo_appparam</EntityId><BizappId>demo</BizappId>
<ModelType>ParameterFormModel_application</ModelType><Items><ParameterFormAp><Id>demo_appparam</Id><Key>demo_appparam</Key><Name><zh_CN>开发示例参数</zh_CN></Name></ParameterFormAp>
<ButtonAp><Id>btnsave</Id><Key>btnsave</Key><OperationKey>parametersave</OperationKey></ButtonAp>
<FieldAp><Id>textparam</Id><Key>textparam</Key><Name><zh_CN>文本参数</zh_CN></Name><FieldId>textparam</FieldId></FieldAp>
<FieldAp><Id>checkparam</Id><Key>checkparam</Key><Name><zh_CN>复选参数</zh_CN></Name><FieldId>checkparam</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('demo_appparam_zh_CN', 'demo_appparam', 'zh_CN', '开发示例参数');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('demo_appparam_zh_CN', 'demo_appparam', 'zh_CN', '开发示例参数');
INSERT INTO T_BAS_SYSPARACONSOLE (FID, FFORMID, FCLOUDID, FAPPID, FSUBSYSTEM, FACCTBOOKENABLED, FENABLED) VALUES
('demo_appparam', 'demo_appparam', ' ', 'demo', 'demo', '0', '1');

-- The signatures of 016's sample source bill demo_bill1 (SignService.saveSignMessage, getSignText): the bill's key, its
-- clear text and signature, the signer and the organisation, as the signature schemes' list makes such a table.
CREATE TABLE IF NOT EXISTS T_DEMO_BILL1_SN (FID BIGINT NOT NULL PRIMARY KEY, FCLEARTEXT CLOB NOT NULL, FSIGNTEXT VARCHAR(500) NOT NULL,
	FUSERID VARCHAR(20) NOT NULL, FORGID BIGINT NOT NULL);
