-- Part 020_web: the pages and entities that the web actions (FormAction) name.
-- The page-not-found pages that form/getConfig.do answers for a form that does not exist, and
-- form/getConfigByParameter.do for a page parameter that is gone: error_404 for a browser, error_404_mob for a
-- mobile client; open to guests, as the error pages bos_error and bos_error_mobile are.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('error_404', 'error_404', 'DynamicFormModel',
'<EntityMetadata><Id>error_404</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>error_404</Id><Key>error_404</Key><Name><zh_CN>找不到页面</zh_CN></Name>
<PermissionControl><PermissionControl><AnonymousUserControl>true</AnonymousUserControl></PermissionControl></PermissionControl>
</MainEntity></Items></EntityMetadata>'),
('error_404_mob', 'error_404_mob', 'MobileFormModel', '<EntityMetadata><Id>error_404_mob</Id><ModelType>MobileFormModel</ModelType><Items>
<MainEntity><Id>error_404_mob</Id><Key>error_404_mob</Key><Name><zh_CN>找不到页面</zh_CN></Name>
<PermissionControl><PermissionControl><AnonymousUserControl>true</AnonymousUserControl></PermissionControl></PermissionControl>
</MainEntity></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('error_404', 'error_404',
'DynamicFormModel', '', 'error_404', '<FormMetadata><Id>error_404</Id><EntityId>error_404</EntityId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>error_404</Id><Key>error_404</Key><Name><zh_CN>找不到页面</zh_CN></Name></FormAp>
<LabelAp><Id>message</Id><Key>message</Key><Name><zh_CN>您访问的页面不存在。</zh_CN></Name></LabelAp></Items></FormMetadata>'),
('error_404_mob', 'error_404_mob', 'MobileFormModel', '', 'error_404_mob', '<FormMetadata><Id>error_404_mob</Id><EntityId>error_404_mob</EntityId>
<ModelType>MobileFormModel</ModelType><Items><MobileFormAp><Id>error_404_mob</Id><Key>error_404_mob</Key><Name><zh_CN>找不到页面</zh_CN></Name>
</MobileFormAp><LabelAp><Id>message</Id><Key>message</Key><Name><zh_CN>您访问的页面不存在。</zh_CN></Name></LabelAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('error_404_zh_CN', 'error_404', 'zh_CN', '找不到页面'),
('error_404_mob_zh_CN', 'error_404_mob', 'zh_CN', '找不到页面');

-- The schemes of custom controls, whose version form/getCustomCtlVersion.do answers by scheme id and whose files
-- (its attachment panel) FormServiceImpl.getAttachmentUrlsByPkId lists; a scheme is entered and saved on its page.
CREATE TABLE IF NOT EXISTS T_IDE_CONTROLSCHEMA (FID BIGINT PRIMARY KEY, FSCHEMAID VARCHAR(100), FVERSION VARCHAR(50));
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('ide_controlschema', 'ide_controlschema', 'BaseFormModel',
'<EntityMetadata><Id>ide_controlschema</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>ide_controlschema</Id><Key>ide_controlschema</Key><Name><zh_CN>自定义控件方案</zh_CN></Name><TableName>t_ide_controlschema</TableName>
<Operations><Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name>
<Validations>[{"enabled":true,"class":"kd.bos.service.operation.validate.MustInputValidator","levelId":"2","Description":"必录"}]</Validations></Operation></Operations></BaseEntity>
<TextField><Id>schemaid</Id><Key>schemaid</Key><Name><zh_CN>方案标识</zh_CN></Name><FieldName>fschemaid</FieldName><MustInput>true</MustInput></TextField>
<TextField><Id>version</Id><Key>version</Key><Name><zh_CN>版本</zh_CN></Name><FieldName>fversion</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('ide_controlschema', 'ide_controlschema',
'BaseFormModel', '', 'ide_controlschema', '<FormMetadata><Id>ide_controlschema</Id><EntityId>ide_controlschema</EntityId>
<ModelType>BaseFormModel</ModelType><Items><BillFormAp><Id>ide_controlschema</Id><Key>ide_controlschema</Key><Name><zh_CN>自定义控件方案</zh_CN></Name></BillFormAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey><Name><zh_CN>保存</zh_CN></Name></BarItemAp>
<FieldAp><Id>schemaid</Id><Key>schemaid</Key><Name><zh_CN>方案标识</zh_CN></Name><FieldId>schemaid</FieldId></FieldAp>
<FieldAp><Id>version</Id><Key>version</Key><Name><zh_CN>版本</zh_CN></Name><FieldId>version</FieldId></FieldAp>
<AttachmentPanelAp><Id>attachmentpanelap</Id><Key>attachmentpanelap</Key></AttachmentPanelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_controlschema_zh_CN', 'ide_controlschema', 'zh_CN', '自定义控件方案');
-- The names of the entities above, a row a language (a list or tree of business objects reads them).
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('error_404_zh_CN', 'error_404', 'zh_CN', '找不到页面'),
('error_404_mob_zh_CN', 'error_404_mob', 'zh_CN', '找不到页面'), ('ide_controlschema_zh_CN', 'ide_controlschema', 'zh_CN', '自定义控件方案');
