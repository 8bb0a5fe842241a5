-- Part 004_bos: the product-model black-list screens (design XML as in db/data.sql) and their tables: the settings
-- tree with the cloud and app lists it shows in its panel, the menu black list, the app, cloud and menu pickers and
-- the pickers of a form's list columns and list toolbar items.
-- The black lists of clouds, apps and forms, a row for each product model (FMODELTYPE 1, 2 or 3); the settings tree
-- creates them too when they are missing (CloudBlackListInfo, AppBlackListInfo, FormBlackListInfo.checkCreateTable).
CREATE TABLE IF NOT EXISTS T_BAS_CloudBlackList (FID BIGINT NOT NULL PRIMARY KEY, FCLOUDID VARCHAR(36), FCLOUDNUM VARCHAR(100),
	FCLOUDNAME VARCHAR(255), FDISABLE CHAR(1), FMODELTYPE VARCHAR(10));
CREATE TABLE IF NOT EXISTS T_BAS_AppBlackList (FID BIGINT NOT NULL PRIMARY KEY, FCLOUDID VARCHAR(36), FAPPID VARCHAR(36),
	FAPPNUM VARCHAR(100), FAPPNAME VARCHAR(255), FFUNCTIONS CLOB, FDISABLE CHAR(1), FMODELTYPE VARCHAR(10));
CREATE TABLE IF NOT EXISTS T_BAS_FormBlackList (FID BIGINT NOT NULL PRIMARY KEY, FAPPID VARCHAR(36), FFORMID VARCHAR(36),
	FFORMNUM VARCHAR(100), FDISABLE CHAR(1), FMODELTYPE VARCHAR(10));
-- The settings tree (BlackListTreeEditPlugin): the clouds under one root; a click shows the cloud list (the root) or a
-- cloud's app list in the panel; the main toolbar saves the list shown, clears caches, exports and resets.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_productmodel_setting', 'bos_productmodel_setting',
'DynamicFormModel', '<EntityMetadata><Id>bos_productmodel_setting</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_productmodel_setting</Id><Key>bos_productmodel_setting</Key><Name><zh_CN>产品版本设置</zh_CN></Name></MainEntity>
<ComboField><Id>productmodel</Id><Key>productmodel</Key><Name><zh_CN>产品版本</zh_CN></Name><DefValue>1</DefValue><Items>
<ComboItem><Id>1</Id><Caption><zh_CN>标准版</zh_CN></Caption><Value>1</Value></ComboItem>
<ComboItem><Id>2</Id><Caption><zh_CN>企业版</zh_CN></Caption><Value>2</Value></ComboItem>
<ComboItem><Id>3</Id><Caption><zh_CN>尊享版</zh_CN></Caption><Value>3</Value></ComboItem></Items></ComboField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_productmodel_setting_zh_CN', 'bos_productmodel_setting', 'zh_CN', '产品版本设置');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_productmodel_setting',
'bos_productmodel_setting', 'DynamicFormModel', '', 'bos_productmodel_setting', '<FormMetadata><Id>bos_productmodel_setting</Id>
<EntityId>bos_productmodel_setting</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_productmodel_setting</Id><Key>bos_productmodel_setting</Key><Name><zh_CN>产品版本设置</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.designer.productmodel.BlackListTreeEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>productmodel</Id><Key>productmodel</Key><Name><zh_CN>产品版本</zh_CN></Name><FieldId>productmodel</FieldId></FieldAp>
<ToolbarAp><Id>tbar_main</Id><Key>tbar_main</Key></ToolbarAp>
<BarItemAp><Id>btnsave</Id><Key>btnsave</Key><ParentId>tbar_main</ParentId><Name><zh_CN>保存</zh_CN></Name></BarItemAp>
<BarItemAp><Id>clearcache</Id><Key>clearcache</Key><ParentId>tbar_main</ParentId><Name><zh_CN>清除缓存</zh_CN></Name></BarItemAp>
<BarItemAp><Id>btncloudclearcache</Id><Key>btncloudclearcache</Key><ParentId>tbar_main</ParentId><Name><zh_CN>清除云缓存</zh_CN></Name></BarItemAp>
<BarItemAp><Id>btnappclearcache</Id><Key>btnappclearcache</Key><ParentId>tbar_main</ParentId><Name><zh_CN>清除应用缓存</zh_CN></Name></BarItemAp>
<BarItemAp><Id>clearsystemcache</Id><Key>clearsystemcache</Key><ParentId>tbar_main</ParentId><Name><zh_CN>清除系统缓存</zh_CN></Name></BarItemAp>
<BarItemAp><Id>export</Id><Key>export</Key><ParentId>tbar_main</ParentId><Name><zh_CN>导出</zh_CN></Name></BarItemAp>
<BarItemAp><Id>exportcloud</Id><Key>exportcloud</Key><ParentId>tbar_main</ParentId><Name><zh_CN>导出云</zh_CN></Name></BarItemAp>
<BarItemAp><Id>resetblacklist</Id><Key>resetblacklist</Key><ParentId>tbar_main</ParentId><Name><zh_CN>重置黑名单</zh_CN></Name></BarItemAp>
<TreeViewAp><Id>treeviewap</Id><Key>treeviewap</Key></TreeViewAp>
<FlexPanelAp><Id>settingspanel</Id><Key>settingspanel</Key></FlexPanelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_productmodel_setting_zh_CN', 'bos_productmodel_setting', 'zh_CN', '产品版本设置');
-- The cloud list the settings tree shows for its root and saves (its own plug-in is not in the project).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_cloud_black_list', 'bos_cloud_black_list',
'DynamicFormModel', '<EntityMetadata><Id>bos_cloud_black_list</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_cloud_black_list</Id><Key>bos_cloud_black_list</Key><Name><zh_CN>云黑名单</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_cloud_black_list</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>cloudid</Id><Key>cloudid</Key><Name><zh_CN>cloudid</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>cloudname</Id><Key>cloudname</Key><Name><zh_CN>cloudname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>cloudnum</Id><Key>cloudnum</Key><Name><zh_CN>cloudnum</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<CheckBoxField><Id>disable</Id><Key>disable</Key><Name><zh_CN>disable</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
<TextField><Id>id</Id><Key>id</Key><Name><zh_CN>id</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_cloud_black_list_zh_CN', 'bos_cloud_black_list', 'zh_CN', '云黑名单');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_cloud_black_list',
'bos_cloud_black_list', 'DynamicFormModel', '', 'bos_cloud_black_list', '<FormMetadata><Id>bos_cloud_black_list</Id>
<EntityId>bos_cloud_black_list</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_cloud_black_list</Id><Key>bos_cloud_black_list</Key><Name><zh_CN>云黑名单</zh_CN></Name></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_cloud_black_list_zh_CN', 'bos_cloud_black_list', 'zh_CN', '云黑名单');
-- The app list of a cloud (AppBlackListPlugin): search, a row an app, its menus and forms picked by a click.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_app_black_list', 'bos_app_black_list',
'DynamicFormModel', '<EntityMetadata><Id>bos_app_black_list</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_app_black_list</Id><Key>bos_app_black_list</Key><Name><zh_CN>应用黑名单</zh_CN></Name><Operations>
<Operation><Id>exportapp</Id><Key>exportapp</Key><OperationType>donothing</OperationType><Name><zh_CN>导出应用</zh_CN></Name></Operation>
</Operations></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_app_black_list</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<BasedataField><Id>app</Id><Key>app</Key><Name><zh_CN>app</zh_CN></Name><ParentId>entryentity</ParentId><BaseEntityId>bos_devportal_bizapp</BaseEntityId></BasedataField>
<TextField><Id>appid</Id><Key>appid</Key><Name><zh_CN>appid</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>appname</Id><Key>appname</Key><Name><zh_CN>appname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>appnum</Id><Key>appnum</Key><Name><zh_CN>appnum</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>functions</Id><Key>functions</Key><Name><zh_CN>functions</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<LargeTextField><Id>functionsinner</Id><Key>functionsinner</Key><Name><zh_CN>functionsinner</zh_CN></Name><ParentId>entryentity</ParentId></LargeTextField>
<TextField><Id>forms</Id><Key>forms</Key><Name><zh_CN>forms</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<CheckBoxField><Id>disable</Id><Key>disable</Key><Name><zh_CN>disable</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
<TextField><Id>id</Id><Key>id</Key><Name><zh_CN>id</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_app_black_list_zh_CN', 'bos_app_black_list', 'zh_CN', '应用黑名单');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_app_black_list',
'bos_app_black_list', 'DynamicFormModel', '', 'bos_app_black_list', '<FormMetadata><Id>bos_app_black_list</Id>
<EntityId>bos_app_black_list</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_app_black_list</Id><Key>bos_app_black_list</Key><Name><zh_CN>应用黑名单</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.designer.productmodel.AppBlackListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<ToolbarAp><Id>tbar_main</Id><Key>tbar_main</Key></ToolbarAp>
<BarItemAp><Id>exportapp</Id><Key>exportapp</Key><ParentId>tbar_main</ParentId><Name><zh_CN>导出应用</zh_CN></Name><OperationKey>exportapp</OperationKey></BarItemAp>
<SearchAp><Id>searchblacklist</Id><Key>searchblacklist</Key></SearchAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>appnum</Id><Key>appnum</Key><Name><zh_CN>appnum</zh_CN></Name><FieldId>appnum</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>appname</Id><Key>appname</Key><Name><zh_CN>appname</zh_CN></Name><FieldId>appname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>disable</Id><Key>disable</Key><Name><zh_CN>disable</zh_CN></Name><FieldId>disable</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>functions</Id><Key>functions</Key><Name><zh_CN>functions</zh_CN></Name><FieldId>functions</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>forms</Id><Key>forms</Key><Name><zh_CN>forms</zh_CN></Name><FieldId>forms</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_app_black_list_zh_CN', 'bos_app_black_list', 'zh_CN', '应用黑名单');
-- The menu black list (FunctionBlackListPlugin): new, modify and delete from the toolbar, search, rows opened from the grid.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_function_black_list', 'bos_function_black_list',
'DynamicFormModel', '<EntityMetadata><Id>bos_function_black_list</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_function_black_list</Id><Key>bos_function_black_list</Key><Name><zh_CN>功能黑名单</zh_CN></Name><Operations>
<Operation><Id>new</Id><Key>new</Key><OperationType>donothing</OperationType><Name><zh_CN>新增</zh_CN></Name></Operation>
<Operation><Id>modify</Id><Key>modify</Key><OperationType>donothing</OperationType><Name><zh_CN>修改</zh_CN></Name></Operation>
<Operation><Id>delete</Id><Key>delete</Key><OperationType>donothing</OperationType><Name><zh_CN>删除</zh_CN></Name></Operation>
</Operations></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_function_black_list</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<BasedataField><Id>app</Id><Key>app</Key><Name><zh_CN>app</zh_CN></Name><ParentId>entryentity</ParentId><BaseEntityId>bos_devportal_bizapp</BaseEntityId></BasedataField>
<TextField><Id>appid</Id><Key>appid</Key><Name><zh_CN>appid</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>appname</Id><Key>appname</Key><Name><zh_CN>appname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>menuid</Id><Key>menuid</Key><Name><zh_CN>menuid</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>menuname</Id><Key>menuname</Key><Name><zh_CN>menuname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>menunumber</Id><Key>menunumber</Key><Name><zh_CN>menunumber</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>formid</Id><Key>formid</Key><Name><zh_CN>formid</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>formname</Id><Key>formname</Key><Name><zh_CN>formname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>formnumber</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_function_black_list_zh_CN', 'bos_function_black_list', 'zh_CN', '功能黑名单');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_function_black_list',
'bos_function_black_list', 'DynamicFormModel', '', 'bos_function_black_list', '<FormMetadata><Id>bos_function_black_list</Id>
<EntityId>bos_function_black_list</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_function_black_list</Id><Key>bos_function_black_list</Key><Name><zh_CN>功能黑名单</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.designer.productmodel.FunctionBlackListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<ToolbarAp><Id>tbar_main</Id><Key>tbar_main</Key></ToolbarAp>
<BarItemAp><Id>new</Id><Key>new</Key><ParentId>tbar_main</ParentId><Name><zh_CN>新增</zh_CN></Name><OperationKey>new</OperationKey></BarItemAp>
<BarItemAp><Id>modify</Id><Key>modify</Key><ParentId>tbar_main</ParentId><Name><zh_CN>修改</zh_CN></Name><OperationKey>modify</OperationKey></BarItemAp>
<BarItemAp><Id>delete</Id><Key>delete</Key><ParentId>tbar_main</ParentId><Name><zh_CN>删除</zh_CN></Name><OperationKey>delete</OperationKey></BarItemAp>
<SearchAp><Id>searchblacklist</Id><Key>searchblacklist</Key></SearchAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>appname</Id><Key>appname</Key><Name><zh_CN>appname</zh_CN></Name><FieldId>appname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>menuname</Id><Key>menuname</Key><Name><zh_CN>menuname</zh_CN></Name><FieldId>menuname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>menunumber</Id><Key>menunumber</Key><Name><zh_CN>menunumber</zh_CN></Name><FieldId>menunumber</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>formname</Id><Key>formname</Key><Name><zh_CN>formname</zh_CN></Name><FieldId>formname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>formnumber</zh_CN></Name><FieldId>formnumber</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_function_black_list_zh_CN', 'bos_function_black_list', 'zh_CN', '功能黑名单');
-- The edit dialog of a menu black list row (FunctionBlackListEditPlugin), opened by new and modify with the row's app, menu
-- and form, which it returns on OK, and the form black list of an app, opened from the app list with the app and the
-- product model (its plug-in is not in the project).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_function_black_edit', 'bos_function_black_edit',
'DynamicFormModel', '<EntityMetadata><Id>bos_function_black_edit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_function_black_edit</Id><Key>bos_function_black_edit</Key><Name><zh_CN>功能黑名单编辑</zh_CN></Name></MainEntity>
<TextField><Id>appid</Id><Key>appid</Key><Name><zh_CN>应用</zh_CN></Name></TextField>
<TextField><Id>appname</Id><Key>appname</Key><Name><zh_CN>应用名称</zh_CN></Name></TextField>
<TextField><Id>menuid</Id><Key>menuid</Key><Name><zh_CN>菜单</zh_CN></Name></TextField>
<TextField><Id>menuname</Id><Key>menuname</Key><Name><zh_CN>菜单名称</zh_CN></Name></TextField>
<TextField><Id>menunumber</Id><Key>menunumber</Key><Name><zh_CN>菜单编码</zh_CN></Name></TextField>
<TextField><Id>formid</Id><Key>formid</Key><Name><zh_CN>表单</zh_CN></Name></TextField>
<TextField><Id>formname</Id><Key>formname</Key><Name><zh_CN>表单名称</zh_CN></Name></TextField>
<TextField><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>表单编码</zh_CN></Name></TextField>
</Items></EntityMetadata>'), ('bos_form_black_list', 'bos_form_black_list',
'DynamicFormModel', '<EntityMetadata><Id>bos_form_black_list</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_form_black_list</Id><Key>bos_form_black_list</Key><Name><zh_CN>表单黑名单</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_form_black_list</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>formid</Id><Key>formid</Key><Name><zh_CN>表单</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>formnum</Id><Key>formnum</Key><Name><zh_CN>表单编码</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<CheckBoxField><Id>disable</Id><Key>disable</Key><Name><zh_CN>禁用</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_function_black_edit_zh_CN', 'bos_function_black_edit', 'zh_CN', '功能黑名单编辑'),
('bos_form_black_list_zh_CN', 'bos_form_black_list', 'zh_CN', '表单黑名单');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_function_black_edit',
'bos_function_black_edit', 'DynamicFormModel', '', 'bos_function_black_edit', '<FormMetadata><Id>bos_function_black_edit</Id>
<EntityId>bos_function_black_edit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_function_black_edit</Id><Key>bos_function_black_edit</Key><Name><zh_CN>功能黑名单编辑</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.designer.productmodel.FunctionBlackListEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>appid</Id><Key>appid</Key><Name><zh_CN>应用</zh_CN></Name><FieldId>appid</FieldId></FieldAp>
<FieldAp><Id>appname</Id><Key>appname</Key><Name><zh_CN>应用名称</zh_CN></Name><FieldId>appname</FieldId></FieldAp>
<FieldAp><Id>menuid</Id><Key>menuid</Key><Name><zh_CN>菜单</zh_CN></Name><FieldId>menuid</FieldId></FieldAp>
<FieldAp><Id>menuname</Id><Key>menuname</Key><Name><zh_CN>菜单名称</zh_CN></Name><FieldId>menuname</FieldId></FieldAp>
<FieldAp><Id>menunumber</Id><Key>menunumber</Key><Name><zh_CN>菜单编码</zh_CN></Name><FieldId>menunumber</FieldId></FieldAp>
<FieldAp><Id>formid</Id><Key>formid</Key><Name><zh_CN>表单</zh_CN></Name><FieldId>formid</FieldId></FieldAp>
<FieldAp><Id>formname</Id><Key>formname</Key><Name><zh_CN>表单名称</zh_CN></Name><FieldId>formname</FieldId></FieldAp>
<FieldAp><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>表单编码</zh_CN></Name><FieldId>formnumber</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>'), ('bos_form_black_list',
'bos_form_black_list', 'DynamicFormModel', '', 'bos_form_black_list', '<FormMetadata><Id>bos_form_black_list</Id>
<EntityId>bos_form_black_list</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_form_black_list</Id><Key>bos_form_black_list</Key><Name><zh_CN>表单黑名单</zh_CN></Name></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>formid</Id><Key>formid</Key><Name><zh_CN>表单</zh_CN></Name><FieldId>formid</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>formnum</Id><Key>formnum</Key><Name><zh_CN>表单编码</zh_CN></Name><FieldId>formnum</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>disable</Id><Key>disable</Key><Name><zh_CN>禁用</zh_CN></Name><FieldId>disable</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_function_black_edit_zh_CN', 'bos_function_black_edit', 'zh_CN', '功能黑名单编辑'),
('bos_form_black_list_zh_CN', 'bos_form_black_list', 'zh_CN', '表单黑名单');
-- The menu picker of an app (FunctionSelectPlugin), opened from the app list.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_function_select_edit', 'bos_function_select_edit',
'DynamicFormModel', '<EntityMetadata><Id>bos_function_select_edit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_function_select_edit</Id><Key>bos_function_select_edit</Key><Name><zh_CN>选择菜单</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_function_select_edit</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<BasedataField><Id>appid</Id><Key>appid</Key><Name><zh_CN>appid</zh_CN></Name><ParentId>entryentity</ParentId><BaseEntityId>bos_devportal_bizapp</BaseEntityId></BasedataField>
<TextField><Id>appname</Id><Key>appname</Key><Name><zh_CN>appname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>menuid</Id><Key>menuid</Key><Name><zh_CN>menuid</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>menuname</Id><Key>menuname</Key><Name><zh_CN>menuname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>menunumber</Id><Key>menunumber</Key><Name><zh_CN>menunumber</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<BasedataField><Id>formid</Id><Key>formid</Key><Name><zh_CN>formid</zh_CN></Name><ParentId>entryentity</ParentId><BaseEntityId>bos_formmeta</BaseEntityId></BasedataField>
<TextField><Id>formname</Id><Key>formname</Key><Name><zh_CN>formname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_function_select_edit_zh_CN', 'bos_function_select_edit', 'zh_CN', '选择菜单');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_function_select_edit',
'bos_function_select_edit', 'DynamicFormModel', '', 'bos_function_select_edit', '<FormMetadata><Id>bos_function_select_edit</Id>
<EntityId>bos_function_select_edit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_function_select_edit</Id><Key>bos_function_select_edit</Key><Name><zh_CN>选择菜单</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.designer.productmodel.FunctionSelectPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>appname</Id><Key>appname</Key><Name><zh_CN>appname</zh_CN></Name><FieldId>appname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>menuname</Id><Key>menuname</Key><Name><zh_CN>menuname</zh_CN></Name><FieldId>menuname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>menunumber</Id><Key>menunumber</Key><Name><zh_CN>menunumber</zh_CN></Name><FieldId>menunumber</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>formname</Id><Key>formname</Key><Name><zh_CN>formname</zh_CN></Name><FieldId>formname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_function_select_edit_zh_CN', 'bos_function_select_edit', 'zh_CN', '选择菜单');
-- The app and cloud pickers (AppBlackListEditPlugin, CloudBlackListEditPlugin): the chosen one returned on OK.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_app_black_edit', 'bos_app_black_edit',
'DynamicFormModel', '<EntityMetadata><Id>bos_app_black_edit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_app_black_edit</Id><Key>bos_app_black_edit</Key><Name><zh_CN>应用黑名单编辑</zh_CN></Name></MainEntity>
<BasedataField><Id>appid</Id><Key>appid</Key><Name><zh_CN>应用</zh_CN></Name><BaseEntityId>bos_devportal_bizapp</BaseEntityId></BasedataField>
</Items></EntityMetadata>'), ('bos_cloud_black_edit', 'bos_cloud_black_edit',
'DynamicFormModel', '<EntityMetadata><Id>bos_cloud_black_edit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_cloud_black_edit</Id><Key>bos_cloud_black_edit</Key><Name><zh_CN>云黑名单编辑</zh_CN></Name></MainEntity>
<BasedataField><Id>cloudid</Id><Key>cloudid</Key><Name><zh_CN>云</zh_CN></Name><BaseEntityId>bos_devportal_bizcloud</BaseEntityId></BasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_app_black_edit_zh_CN', 'bos_app_black_edit', 'zh_CN', '应用黑名单编辑'),
('bos_cloud_black_edit_zh_CN', 'bos_cloud_black_edit', 'zh_CN', '云黑名单编辑');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_app_black_edit',
'bos_app_black_edit', 'DynamicFormModel', '', 'bos_app_black_edit', '<FormMetadata><Id>bos_app_black_edit</Id>
<EntityId>bos_app_black_edit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_app_black_edit</Id><Key>bos_app_black_edit</Key><Name><zh_CN>应用黑名单编辑</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.designer.productmodel.AppBlackListEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>appid</Id><Key>appid</Key><Name><zh_CN>应用</zh_CN></Name><FieldId>appid</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>'), ('bos_cloud_black_edit',
'bos_cloud_black_edit', 'DynamicFormModel', '', 'bos_cloud_black_edit', '<FormMetadata><Id>bos_cloud_black_edit</Id>
<EntityId>bos_cloud_black_edit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_cloud_black_edit</Id><Key>bos_cloud_black_edit</Key><Name><zh_CN>云黑名单编辑</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.designer.productmodel.CloudBlackListEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>cloudid</Id><Key>cloudid</Key><Name><zh_CN>云</zh_CN></Name><FieldId>cloudid</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_app_black_edit_zh_CN', 'bos_app_black_edit', 'zh_CN', '应用黑名单编辑'),
('bos_cloud_black_edit_zh_CN', 'bos_cloud_black_edit', 'zh_CN', '云黑名单编辑');
-- The pickers of a form's list columns and of its list toolbar items (ListFieldSelectPlugin, ListPropSelectPlugin): a
-- tree of what the form's list holds, the checked ones in a grid, returned on OK.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_listfield_select_edit', 'bos_listfield_select_edit',
'DynamicFormModel', '<EntityMetadata><Id>bos_listfield_select_edit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_listfield_select_edit</Id><Key>bos_listfield_select_edit</Key><Name><zh_CN>选择列表字段</zh_CN></Name></MainEntity>
<EntryEntity><Id>fields</Id><Key>fields</Key><Name><zh_CN>fields</zh_CN></Name><ParentId>bos_listfield_select_edit</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>fkey</Id><Key>fkey</Key><Name><zh_CN>fkey</zh_CN></Name><ParentId>fields</ParentId></TextField>
<TextField><Id>fname</Id><Key>fname</Key><Name><zh_CN>fname</zh_CN></Name><ParentId>fields</ParentId></TextField>
<TextField><Id>fparentid</Id><Key>fparentid</Key><Name><zh_CN>fparentid</zh_CN></Name><ParentId>fields</ParentId></TextField>
</Items></EntityMetadata>'), ('bos_listprop_select_edit', 'bos_listprop_select_edit',
'DynamicFormModel', '<EntityMetadata><Id>bos_listprop_select_edit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_listprop_select_edit</Id><Key>bos_listprop_select_edit</Key><Name><zh_CN>选择列表工具栏</zh_CN></Name></MainEntity>
<EntryEntity><Id>fields</Id><Key>fields</Key><Name><zh_CN>fields</zh_CN></Name><ParentId>bos_listprop_select_edit</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>fkey</Id><Key>fkey</Key><Name><zh_CN>fkey</zh_CN></Name><ParentId>fields</ParentId></TextField>
<TextField><Id>fname</Id><Key>fname</Key><Name><zh_CN>fname</zh_CN></Name><ParentId>fields</ParentId></TextField>
<TextField><Id>fparentid</Id><Key>fparentid</Key><Name><zh_CN>fparentid</zh_CN></Name><ParentId>fields</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_listfield_select_edit_zh_CN', 'bos_listfield_select_edit', 'zh_CN', '选择列表字段'),
('bos_listprop_select_edit_zh_CN', 'bos_listprop_select_edit', 'zh_CN', '选择列表工具栏');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_listfield_select_edit',
'bos_listfield_select_edit', 'DynamicFormModel', '', 'bos_listfield_select_edit', '<FormMetadata><Id>bos_listfield_select_edit</Id>
<EntityId>bos_listfield_select_edit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_listfield_select_edit</Id><Key>bos_listfield_select_edit</Key><Name><zh_CN>选择列表字段</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.designer.productmodel.ListFieldSelectPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TreeViewAp><Id>FieldTree</Id><Key>FieldTree</Key></TreeViewAp>
<EntryAp><Id>fields</Id><Key>fields</Key><Name><zh_CN>fields</zh_CN></Name><EntryId>fields</EntryId></EntryAp>
<ButtonAp><Id>btnremove</Id><Key>btnremove</Key><Name><zh_CN>移除</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
</Items></FormMetadata>'), ('bos_listprop_select_edit',
'bos_listprop_select_edit', 'DynamicFormModel', '', 'bos_listprop_select_edit', '<FormMetadata><Id>bos_listprop_select_edit</Id>
<EntityId>bos_listprop_select_edit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_listprop_select_edit</Id><Key>bos_listprop_select_edit</Key><Name><zh_CN>选择列表工具栏</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.designer.productmodel.ListPropSelectPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TreeViewAp><Id>FieldTree</Id><Key>FieldTree</Key></TreeViewAp>
<EntryAp><Id>fields</Id><Key>fields</Key><Name><zh_CN>fields</zh_CN></Name><EntryId>fields</EntryId></EntryAp>
<ButtonAp><Id>btnremove</Id><Key>btnremove</Key><Name><zh_CN>移除</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_listfield_select_edit_zh_CN', 'bos_listfield_select_edit', 'zh_CN', '选择列表字段'),
('bos_listprop_select_edit_zh_CN', 'bos_listprop_select_edit', 'zh_CN', '选择列表工具栏');
