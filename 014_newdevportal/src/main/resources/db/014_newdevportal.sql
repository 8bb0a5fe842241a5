-- The developer portal's screens (014_newdevportal), in the design XML of db/data.sql: each screen's entity (the fields
-- its plug-in reads and binds) and layout (the controls it looks up or listens to, the plug-in registered), then the
-- portal's app with its cloud. The platform's entities and forms that the portal reads are in db/data.sql.
CREATE TABLE IF NOT EXISTS T_DEVP_SHORTCUT (FID VARCHAR PRIMARY KEY, FUSERID BIGINT, FBIZAPPID VARCHAR, FBIZPAGEID VARCHAR);

-- The portal's home cards.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_introduction', 'bos_devpn_introduction', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_introduction</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_introduction</Id><Key>bos_devpn_introduction</Key><Name><zh_CN>开发入门</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_devpn_introduction</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>textfield_title</Id><Key>textfield_title</Key><Name><zh_CN>textfield_title</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>textfield_content</Id><Key>textfield_content</Key><Name><zh_CN>textfield_content</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>imageap</Id><Key>imageap</Key><Name><zh_CN>imageap</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_introduction', 'bos_devpn_introduction',
'DynamicFormModel', '', 'bos_devpn_introduction', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_introduction</Id><EntityId>bos_devpn_introduction</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_introduction</Id><Key>bos_devpn_introduction</Key><Name><zh_CN>开发入门</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.home.IntroductionPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<CardEntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></CardEntryAp>
<EntryFieldAp><Id>textfield_title</Id><Key>textfield_title</Key><Name><zh_CN>textfield_title</zh_CN></Name><FieldId>textfield_title</FieldId><ParentId>entryentity</ParentId></EntryFieldAp><EntryFieldAp><Id>textfield_content</Id><Key>textfield_content</Key><Name><zh_CN>textfield_content</zh_CN></Name><FieldId>textfield_content</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>imageap</Id><Key>imageap</Key><Name><zh_CN>imageap</zh_CN></Name><FieldId>imageap</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnmore</Id><Key>btnmore</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_introduction_zh_CN', 'bos_devpn_introduction', 'zh_CN', '开发入门');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_myappcard', 'bos_devpn_myappcard', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_myappcard</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_myappcard</Id><Key>bos_devpn_myappcard</Key><Name><zh_CN>我的应用</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_devpn_myappcard</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>bizcloud</Id><Key>bizcloud</Key><Name><zh_CN>bizcloud</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_myappcard', 'bos_devpn_myappcard',
'DynamicFormModel', '', 'bos_devpn_myappcard', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_myappcard</Id><EntityId>bos_devpn_myappcard</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_myappcard</Id><Key>bos_devpn_myappcard</Key><Name><zh_CN>我的应用</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.home.MyAppCardPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId><ParentId>entryentity</ParentId></EntryFieldAp><EntryFieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>bizcloud</Id><Key>bizcloud</Key><Name><zh_CN>bizcloud</zh_CN></Name><FieldId>bizcloud</FieldId><ParentId>entryentity</ParentId></EntryFieldAp><EntryFieldAp><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><FieldId>type</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ToolbarAp><Id>advcontoolbarap</Id><Key>advcontoolbarap</Key></ToolbarAp>
<BarItemAp><Id>btn_allapp</Id><Key>btn_allapp</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_myappcard_zh_CN', 'bos_devpn_myappcard', 'zh_CN', '我的应用');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_maintainapp', 'bos_devpn_maintainapp', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_maintainapp</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_maintainapp</Id><Key>bos_devpn_maintainapp</Key><Name><zh_CN>常用应用</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_devpn_maintainapp</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>bizcloud</Id><Key>bizcloud</Key><Name><zh_CN>bizcloud</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_maintainapp', 'bos_devpn_maintainapp',
'DynamicFormModel', '', 'bos_devpn_maintainapp', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_maintainapp</Id><EntityId>bos_devpn_maintainapp</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_maintainapp</Id><Key>bos_devpn_maintainapp</Key><Name><zh_CN>常用应用</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.home.MyMaintainAppCardPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<CardEntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></CardEntryAp>
<EntryFieldAp><Id>bizcloud</Id><Key>bizcloud</Key><Name><zh_CN>bizcloud</zh_CN></Name><FieldId>bizcloud</FieldId><ParentId>entryentity</ParentId></EntryFieldAp><EntryFieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btn_allapp</Id><Key>btn_allapp</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_maintainapp_zh_CN', 'bos_devpn_maintainapp', 'zh_CN', '常用应用');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_concerned', 'bos_devpn_concerned', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_concerned</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_concerned</Id><Key>bos_devpn_concerned</Key><Name><zh_CN>最近业务应用</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>entryentity_app</Id><Key>entryentity_app</Key><Name><zh_CN>entryentity_app</zh_CN></Name><ParentId>bos_devpn_concerned</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>image_app</Id><Key>image_app</Key><Name><zh_CN>image_app</zh_CN></Name><ParentId>entryentity_app</ParentId></TextField>
<TextField><Id>name_app</Id><Key>name_app</Key><Name><zh_CN>name_app</zh_CN></Name><ParentId>entryentity_app</ParentId></TextField>
<TextField><Id>number_app</Id><Key>number_app</Key><Name><zh_CN>number_app</zh_CN></Name><ParentId>entryentity_app</ParentId></TextField>
<TextField><Id>version_app</Id><Key>version_app</Key><Name><zh_CN>version_app</zh_CN></Name><ParentId>entryentity_app</ParentId></TextField>
<TextField><Id>status_app</Id><Key>status_app</Key><Name><zh_CN>status_app</zh_CN></Name><ParentId>entryentity_app</ParentId></TextField>
<DateTimeField><Id>modifydate_app</Id><Key>modifydate_app</Key><Name><zh_CN>modifydate_app</zh_CN></Name><ParentId>entryentity_app</ParentId></DateTimeField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_concerned', 'bos_devpn_concerned',
'DynamicFormModel', '', 'bos_devpn_concerned', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_concerned</Id><EntityId>bos_devpn_concerned</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_concerned</Id><Key>bos_devpn_concerned</Key><Name><zh_CN>最近业务应用</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.home.MyConcernedCardPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TabAp><Id>tabap</Id><Key>tabap</Key></TabAp>
<TabPageAp><Id>tab_app</Id><Key>tab_app</Key><ParentId>tabap</ParentId></TabPageAp>
<EntryAp><Id>entryentity_app</Id><Key>entryentity_app</Key><Name><zh_CN>entryentity_app</zh_CN></Name><EntryId>entryentity_app</EntryId><ParentId>tab_app</ParentId></EntryAp>
<EntryFieldAp><Id>image_app</Id><Key>image_app</Key><Name><zh_CN>image_app</zh_CN></Name><FieldId>image_app</FieldId><ParentId>entryentity_app</ParentId></EntryFieldAp><EntryFieldAp><Id>name_app</Id><Key>name_app</Key><Name><zh_CN>name_app</zh_CN></Name><FieldId>name_app</FieldId><ParentId>entryentity_app</ParentId></EntryFieldAp>
<EntryFieldAp><Id>number_app</Id><Key>number_app</Key><Name><zh_CN>number_app</zh_CN></Name><FieldId>number_app</FieldId><ParentId>entryentity_app</ParentId></EntryFieldAp><EntryFieldAp><Id>version_app</Id><Key>version_app</Key><Name><zh_CN>version_app</zh_CN></Name><FieldId>version_app</FieldId><ParentId>entryentity_app</ParentId></EntryFieldAp>
<EntryFieldAp><Id>status_app</Id><Key>status_app</Key><Name><zh_CN>status_app</zh_CN></Name><FieldId>status_app</FieldId><ParentId>entryentity_app</ParentId></EntryFieldAp><EntryFieldAp><Id>modifydate_app</Id><Key>modifydate_app</Key><Name><zh_CN>modifydate_app</zh_CN></Name><FieldId>modifydate_app</FieldId><ParentId>entryentity_app</ParentId></EntryFieldAp>
<ButtonAp><Id>btnmore</Id><Key>btnmore</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_concerned_zh_CN', 'bos_devpn_concerned', 'zh_CN', '最近业务应用');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_concernedsum', 'bos_devpn_concernedsum', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_concernedsum</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_concernedsum</Id><Key>bos_devpn_concernedsum</Key><Name><zh_CN>我的关注</zh_CN></Name><PkType>0</PkType></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_concernedsum', 'bos_devpn_concernedsum',
'DynamicFormModel', '', 'bos_devpn_concernedsum', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_concernedsum</Id><EntityId>bos_devpn_concernedsum</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_concernedsum</Id><Key>bos_devpn_concernedsum</Key><Name><zh_CN>我的关注</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.home.MyConcernedSummaryCardPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FlexPanelAp><Id>flex_app</Id><Key>flex_app</Key></FlexPanelAp>
<FlexPanelAp><Id>flex_entity</Id><Key>flex_entity</Key></FlexPanelAp>
<FlexPanelAp><Id>flex_bill</Id><Key>flex_bill</Key></FlexPanelAp>
<FlexPanelAp><Id>flex_report</Id><Key>flex_report</Key></FlexPanelAp>
<FlexPanelAp><Id>flex_card</Id><Key>flex_card</Key></FlexPanelAp>
<FlexPanelAp><Id>flex_form</Id><Key>flex_form</Key></FlexPanelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_concernedsum_zh_CN', 'bos_devpn_concernedsum', 'zh_CN', '我的关注');
-- The apps, which the concerned card's "more" and the summary card's apps open: a plain list of the apps' entity.
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_bizapplist', 'bos_devp_bizapplist',
'BaseFormModel', '', 'bos_devportal_bizapp', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_bizapplist</Id><EntityId>bos_devportal_bizapp</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>BaseFormModel</ModelType>
<Items><BillFormAp><Id>bos_devp_bizapplist</Id><Key>bos_devp_bizapplist</Key><Name><zh_CN>应用</zh_CN></Name>
<ListMeta><FormMetadata><Id>bos_devp_bizapplist_list</Id><ModelType>BillFormModel</ModelType><Items>
<ListFormAp><Id>bos_devp_bizapplist_list</Id><Key>bos_devp_bizapplist_list</Key><Name><zh_CN>应用</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key><Name><zh_CN>应用</zh_CN></Name></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId><Name><zh_CN>表格</zh_CN></Name></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>version</Id><Key>version</Key><ParentId>gridview</ParentId><ListFieldId>version</ListFieldId><Name><zh_CN>版本</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_version</Id><Key>fast_version</Key><ParentId>fastsearchgridview</ParentId><FieldName>version</FieldName><Name><zh_CN>版本</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_version</Id><Key>scheme_version</Key><ParentId>schemefilterview</ParentId><FieldName>version</FieldName><Name><zh_CN>版本</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>number</Id><Key>number</Key><FieldId>number</FieldId><Name><zh_CN>编码</zh_CN></Name></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><FieldId>name</FieldId><Name><zh_CN>名称</zh_CN></Name></FieldAp>
<FieldAp><Id>version</Id><Key>version</Key><FieldId>version</FieldId><Name><zh_CN>版本</zh_CN></Name></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_bizapplist_zh_CN', 'bos_devp_bizapplist', 'zh_CN', '应用');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_mypage', 'bos_devpn_mypage', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_mypage</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_mypage</Id><Key>bos_devpn_mypage</Key><Name><zh_CN>我的页面</zh_CN></Name><PkType>0</PkType></MainEntity>
<TextField><Id>modifier</Id><Key>modifier</Key><Name><zh_CN>modifier</zh_CN></Name></TextField><TextField><Id>parent</Id><Key>parent</Key><Name><zh_CN>parent</zh_CN></Name></TextField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_devpn_mypage</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<DateTimeField><Id>modifydate</Id><Key>modifydate</Key><Name><zh_CN>modifydate</zh_CN></Name><ParentId>entryentity</ParentId></DateTimeField>
<TextField><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_mypage', 'bos_devpn_mypage',
'DynamicFormModel', '', 'bos_devpn_mypage', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_mypage</Id><EntityId>bos_devpn_mypage</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_mypage</Id><Key>bos_devpn_mypage</Key><Name><zh_CN>我的页面</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.home.MyPageCardPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId><ParentId>entryentity</ParentId></EntryFieldAp><EntryFieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>modifydate</Id><Key>modifydate</Key><Name><zh_CN>modifydate</zh_CN></Name><FieldId>modifydate</FieldId><ParentId>entryentity</ParentId></EntryFieldAp><EntryFieldAp><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><FieldId>type</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_mypage_zh_CN', 'bos_devpn_mypage', 'zh_CN', '我的页面');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_notifyboard', 'bos_devpn_notifyboard', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_notifyboard</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_notifyboard</Id><Key>bos_devpn_notifyboard</Key><Name><zh_CN>公告栏</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_devpn_notifyboard</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>textfield</Id><Key>textfield</Key><Name><zh_CN>textfield</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_notifyboard', 'bos_devpn_notifyboard',
'DynamicFormModel', '', 'bos_devpn_notifyboard', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_notifyboard</Id><EntityId>bos_devpn_notifyboard</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_notifyboard</Id><Key>bos_devpn_notifyboard</Key><Name><zh_CN>公告栏</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.home.NotifyBoardCardPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<CardEntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></CardEntryAp>
<EntryFieldAp><Id>textfield</Id><Key>textfield</Key><Name><zh_CN>textfield</zh_CN></Name><FieldId>textfield</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnmore</Id><Key>btnmore</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_notifyboard_zh_CN', 'bos_devpn_notifyboard', 'zh_CN', '公告栏');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_quickstart', 'bos_devpn_quickstart', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_quickstart</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_quickstart</Id><Key>bos_devpn_quickstart</Key><Name><zh_CN>快速入门</zh_CN></Name><PkType>0</PkType></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_quickstart', 'bos_devpn_quickstart',
'DynamicFormModel', '', 'bos_devpn_quickstart', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_quickstart</Id><EntityId>bos_devpn_quickstart</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_quickstart</Id><Key>bos_devpn_quickstart</Key><Name><zh_CN>快速入门</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.home.QuickStartCardPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FlexPanelAp><Id>flex_app</Id><Key>flex_app</Key></FlexPanelAp>
<FlexPanelAp><Id>flex_entity</Id><Key>flex_entity</Key></FlexPanelAp>
<FlexPanelAp><Id>flex_page</Id><Key>flex_page</Key></FlexPanelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_quickstart_zh_CN', 'bos_devpn_quickstart', 'zh_CN', '快速入门');

-- The portal's home: the cards, each in its panel, and the tab the cards open their targets in.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_home', 'bos_devpn_home', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_home</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_home</Id><Key>bos_devpn_home</Key><Name><zh_CN>开发者门户</zh_CN></Name><PkType>0</PkType></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_home', 'bos_devpn_home',
'DynamicFormModel', '', 'bos_devpn_home', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_home</Id><EntityId>bos_devpn_home</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_home</Id><Key>bos_devpn_home</Key><Name><zh_CN>开发者门户</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.home.HomePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TabAp><Id>_submaintab_</Id><Key>_submaintab_</Key></TabAp>
<TabPageAp><Id>tab_home</Id><Key>tab_home</Key><ParentId>_submaintab_</ParentId><Name><zh_CN>首页</zh_CN></Name></TabPageAp>
<FlexPanelAp><Id>flex_introduction</Id><Key>flex_introduction</Key><ParentId>tab_home</ParentId></FlexPanelAp>
<FlexPanelAp><Id>flex_quickstart</Id><Key>flex_quickstart</Key><ParentId>tab_home</ParentId></FlexPanelAp>
<FlexPanelAp><Id>flex_myapp</Id><Key>flex_myapp</Key><ParentId>tab_home</ParentId></FlexPanelAp>
<FlexPanelAp><Id>flex_maintainapp</Id><Key>flex_maintainapp</Key><ParentId>tab_home</ParentId></FlexPanelAp>
<FlexPanelAp><Id>flex_concerned</Id><Key>flex_concerned</Key><ParentId>tab_home</ParentId></FlexPanelAp>
<FlexPanelAp><Id>flex_concernedsum</Id><Key>flex_concernedsum</Key><ParentId>tab_home</ParentId></FlexPanelAp>
<FlexPanelAp><Id>flex_mypage</Id><Key>flex_mypage</Key><ParentId>tab_home</ParentId></FlexPanelAp>
<FlexPanelAp><Id>flex_notifyboard</Id><Key>flex_notifyboard</Key><ParentId>tab_home</ParentId></FlexPanelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_home_zh_CN', 'bos_devpn_home', 'zh_CN', '开发者门户');

-- The forms the cards open, in their plainest form: an app's detail, the entrances of a new app and of a new entity.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_appdetail', 'bos_devpn_appdetail', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_appdetail</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_appdetail</Id><Key>bos_devpn_appdetail</Key><Name><zh_CN>应用详情</zh_CN></Name><PkType>0</PkType></MainEntity></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_appdetail', 'bos_devpn_appdetail',
'DynamicFormModel', '', 'bos_devpn_appdetail', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_appdetail</Id><EntityId>bos_devpn_appdetail</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_appdetail</Id><Key>bos_devpn_appdetail</Key><Name><zh_CN>应用详情</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_appdetail_zh_CN', 'bos_devpn_appdetail', 'zh_CN', '应用详情');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devp_app_entrance', 'bos_devp_app_entrance', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devp_app_entrance</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devp_app_entrance</Id><Key>bos_devp_app_entrance</Key><Name><zh_CN>新建应用</zh_CN></Name><PkType>0</PkType></MainEntity></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_app_entrance', 'bos_devp_app_entrance',
'DynamicFormModel', '', 'bos_devp_app_entrance', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_app_entrance</Id><EntityId>bos_devp_app_entrance</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devp_app_entrance</Id><Key>bos_devp_app_entrance</Key><Name><zh_CN>新建应用</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_app_entrance_zh_CN', 'bos_devp_app_entrance', 'zh_CN', '新建应用');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_crtentity', 'bos_devpn_crtentity', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_crtentity</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_crtentity</Id><Key>bos_devpn_crtentity</Key><Name><zh_CN>新建实体</zh_CN></Name><PkType>0</PkType></MainEntity></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_crtentity', 'bos_devpn_crtentity',
'DynamicFormModel', '', 'bos_devpn_crtentity', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_crtentity</Id><EntityId>bos_devpn_crtentity</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_crtentity</Id><Key>bos_devpn_crtentity</Key><Name><zh_CN>新建实体</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_crtentity_zh_CN', 'bos_devpn_crtentity', 'zh_CN', '新建实体');

-- My apps, as a table and as cards.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_myapplist', 'bos_devpn_myapplist', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_myapplist</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_myapplist</Id><Key>bos_devpn_myapplist</Key><Name><zh_CN>我的应用列表</zh_CN></Name><PkType>0</PkType></MainEntity>
<BasedataField><Id>cloud</Id><Key>cloud</Key><Name><zh_CN>cloud</zh_CN></Name><BaseEntityId>bos_devportal_bizcloud</BaseEntityId></BasedataField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_devpn_myapplist</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>appname</Id><Key>appname</Key><Name><zh_CN>appname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>appnumber</Id><Key>appnumber</Key><Name><zh_CN>appnumber</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>bizcloud</Id><Key>bizcloud</Key><Name><zh_CN>bizcloud</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>apptype</Id><Key>apptype</Key><Name><zh_CN>apptype</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_myapplist', 'bos_devpn_myapplist',
'DynamicFormModel', '', 'bos_devpn_myapplist', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_myapplist</Id><EntityId>bos_devpn_myapplist</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_myapplist</Id><Key>bos_devpn_myapplist</Key><Name><zh_CN>我的应用列表</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.app.MyAppList</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>cloud</Id><Key>cloud</Key><Name><zh_CN>cloud</zh_CN></Name><FieldId>cloud</FieldId></FieldAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>appname</Id><Key>appname</Key><Name><zh_CN>appname</zh_CN></Name><FieldId>appname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp><EntryFieldAp><Id>appnumber</Id><Key>appnumber</Key><Name><zh_CN>appnumber</zh_CN></Name><FieldId>appnumber</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>bizcloud</Id><Key>bizcloud</Key><Name><zh_CN>bizcloud</zh_CN></Name><FieldId>bizcloud</FieldId><ParentId>entryentity</ParentId></EntryFieldAp><EntryFieldAp><Id>apptype</Id><Key>apptype</Key><Name><zh_CN>apptype</zh_CN></Name><FieldId>apptype</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_myapplist_zh_CN', 'bos_devpn_myapplist', 'zh_CN', '我的应用列表');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_myapp', 'bos_devpn_myapp', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_myapp</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_myapp</Id><Key>bos_devpn_myapp</Key><Name><zh_CN>我的应用</zh_CN></Name><PkType>0</PkType></MainEntity>
<BasedataField><Id>cloud</Id><Key>cloud</Key><Name><zh_CN>cloud</zh_CN></Name><BaseEntityId>bos_devportal_bizcloud</BaseEntityId></BasedataField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_devpn_myapp</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>appname</Id><Key>appname</Key><Name><zh_CN>appname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>version</Id><Key>version</Key><Name><zh_CN>version</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>forms</Id><Key>forms</Key><Name><zh_CN>forms</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>deploystatus</Id><Key>deploystatus</Key><Name><zh_CN>deploystatus</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_myapp', 'bos_devpn_myapp',
'DynamicFormModel', '', 'bos_devpn_myapp', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_myapp</Id><EntityId>bos_devpn_myapp</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_myapp</Id><Key>bos_devpn_myapp</Key><Name><zh_CN>我的应用</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.app.MyAppCardList</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>cloud</Id><Key>cloud</Key><Name><zh_CN>cloud</zh_CN></Name><FieldId>cloud</FieldId></FieldAp>
<CardEntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></CardEntryAp>
<EntryFieldAp><Id>appname</Id><Key>appname</Key><Name><zh_CN>appname</zh_CN></Name><FieldId>appname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp><EntryFieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>version</Id><Key>version</Key><Name><zh_CN>version</zh_CN></Name><FieldId>version</FieldId><ParentId>entryentity</ParentId></EntryFieldAp><EntryFieldAp><Id>forms</Id><Key>forms</Key><Name><zh_CN>forms</zh_CN></Name><FieldId>forms</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><FieldId>type</FieldId><ParentId>entryentity</ParentId></EntryFieldAp><EntryFieldAp><Id>deploystatus</Id><Key>deploystatus</Key><Name><zh_CN>deploystatus</zh_CN></Name><FieldId>deploystatus</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_myapp_zh_CN', 'bos_devpn_myapp', 'zh_CN', '我的应用');

-- The wizard of a new page: its platform, its kind, then its entity, number and name.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_crtpage', 'bos_devpn_crtpage', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_crtpage</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_crtpage</Id><Key>bos_devpn_crtpage</Key><Name><zh_CN>新建页面</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_devpn_crtpage</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>imageap</Id><Key>imageap</Key><Name><zh_CN>imageap</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_crtpage', 'bos_devpn_crtpage',
'DynamicFormModel', '', 'bos_devpn_crtpage', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_crtpage</Id><EntityId>bos_devpn_crtpage</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_crtpage</Id><Key>bos_devpn_crtpage</Key><Name><zh_CN>新建页面</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.page.PageCreatePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<CardEntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></CardEntryAp>
<EntryFieldAp><Id>imageap</Id><Key>imageap</Key><Name><zh_CN>图标</zh_CN></Name><FieldId>imageap</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>type</Id><Key>type</Key><Name><zh_CN>类型</zh_CN></Name><FieldId>type</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>description</Id><Key>description</Key><Name><zh_CN>描述</zh_CN></Name><FieldId>description</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnnext</Id><Key>btnnext</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_crtpage_zh_CN', 'bos_devpn_crtpage', 'zh_CN', '新建页面');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_crtpggd', 'bos_devpn_crtpggd', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_crtpggd</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_crtpggd</Id><Key>bos_devpn_crtpggd</Key><Name><zh_CN>页面类型</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>entryentity_b</Id><Key>entryentity_b</Key><Name><zh_CN>entryentity_b</zh_CN></Name><ParentId>bos_devpn_crtpggd</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>imageap_b</Id><Key>imageap_b</Key><Name><zh_CN>imageap_b</zh_CN></Name><ParentId>entryentity_b</ParentId></TextField>
<TextField><Id>type_b</Id><Key>type_b</Key><Name><zh_CN>type_b</zh_CN></Name><ParentId>entryentity_b</ParentId></TextField>
<TextField><Id>description_b</Id><Key>description_b</Key><Name><zh_CN>description_b</zh_CN></Name><ParentId>entryentity_b</ParentId></TextField>
<TextField><Id>id_b</Id><Key>id_b</Key><Name><zh_CN>id_b</zh_CN></Name><ParentId>entryentity_b</ParentId></TextField>
<EntryEntity><Id>entryentity_d</Id><Key>entryentity_d</Key><Name><zh_CN>entryentity_d</zh_CN></Name><ParentId>bos_devpn_crtpggd</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>imageap_d</Id><Key>imageap_d</Key><Name><zh_CN>imageap_d</zh_CN></Name><ParentId>entryentity_d</ParentId></TextField>
<TextField><Id>type_d</Id><Key>type_d</Key><Name><zh_CN>type_d</zh_CN></Name><ParentId>entryentity_d</ParentId></TextField>
<TextField><Id>description_d</Id><Key>description_d</Key><Name><zh_CN>description_d</zh_CN></Name><ParentId>entryentity_d</ParentId></TextField>
<TextField><Id>id_d</Id><Key>id_d</Key><Name><zh_CN>id_d</zh_CN></Name><ParentId>entryentity_d</ParentId></TextField>
<EntryEntity><Id>entryentity_r</Id><Key>entryentity_r</Key><Name><zh_CN>entryentity_r</zh_CN></Name><ParentId>bos_devpn_crtpggd</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>imageap_r</Id><Key>imageap_r</Key><Name><zh_CN>imageap_r</zh_CN></Name><ParentId>entryentity_r</ParentId></TextField>
<TextField><Id>type_r</Id><Key>type_r</Key><Name><zh_CN>type_r</zh_CN></Name><ParentId>entryentity_r</ParentId></TextField>
<TextField><Id>description_r</Id><Key>description_r</Key><Name><zh_CN>description_r</zh_CN></Name><ParentId>entryentity_r</ParentId></TextField>
<TextField><Id>id_r</Id><Key>id_r</Key><Name><zh_CN>id_r</zh_CN></Name><ParentId>entryentity_r</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_crtpggd', 'bos_devpn_crtpggd',
'DynamicFormModel', '', 'bos_devpn_crtpggd', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_crtpggd</Id><EntityId>bos_devpn_crtpggd</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_crtpggd</Id><Key>bos_devpn_crtpggd</Key><Name><zh_CN>页面类型</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.page.PageCreateGuidePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FlexPanelAp><Id>flex_b</Id><Key>flex_b</Key></FlexPanelAp>
<CardEntryAp><Id>entryentity_b</Id><Key>entryentity_b</Key><Name><zh_CN>entryentity_b</zh_CN></Name><EntryId>entryentity_b</EntryId><ParentId>flex_b</ParentId></CardEntryAp>
<EntryFieldAp><Id>imageap_b</Id><Key>imageap_b</Key><Name><zh_CN>图标</zh_CN></Name><FieldId>imageap_b</FieldId><ParentId>entryentity_b</ParentId></EntryFieldAp>
<EntryFieldAp><Id>type_b</Id><Key>type_b</Key><Name><zh_CN>类型</zh_CN></Name><FieldId>type_b</FieldId><ParentId>entryentity_b</ParentId></EntryFieldAp>
<EntryFieldAp><Id>description_b</Id><Key>description_b</Key><Name><zh_CN>描述</zh_CN></Name><FieldId>description_b</FieldId><ParentId>entryentity_b</ParentId></EntryFieldAp>
<EntryFieldAp><Id>id_b</Id><Key>id_b</Key><Name><zh_CN>标识</zh_CN></Name><FieldId>id_b</FieldId><ParentId>entryentity_b</ParentId></EntryFieldAp>
<FlexPanelAp><Id>flex_d</Id><Key>flex_d</Key></FlexPanelAp>
<CardEntryAp><Id>entryentity_d</Id><Key>entryentity_d</Key><Name><zh_CN>entryentity_d</zh_CN></Name><EntryId>entryentity_d</EntryId><ParentId>flex_d</ParentId></CardEntryAp>
<EntryFieldAp><Id>imageap_d</Id><Key>imageap_d</Key><Name><zh_CN>图标</zh_CN></Name><FieldId>imageap_d</FieldId><ParentId>entryentity_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>type_d</Id><Key>type_d</Key><Name><zh_CN>类型</zh_CN></Name><FieldId>type_d</FieldId><ParentId>entryentity_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>description_d</Id><Key>description_d</Key><Name><zh_CN>描述</zh_CN></Name><FieldId>description_d</FieldId><ParentId>entryentity_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>id_d</Id><Key>id_d</Key><Name><zh_CN>标识</zh_CN></Name><FieldId>id_d</FieldId><ParentId>entryentity_d</ParentId></EntryFieldAp>
<FlexPanelAp><Id>flex_r</Id><Key>flex_r</Key></FlexPanelAp>
<CardEntryAp><Id>entryentity_r</Id><Key>entryentity_r</Key><Name><zh_CN>entryentity_r</zh_CN></Name><EntryId>entryentity_r</EntryId><ParentId>flex_r</ParentId></CardEntryAp>
<EntryFieldAp><Id>imageap_r</Id><Key>imageap_r</Key><Name><zh_CN>图标</zh_CN></Name><FieldId>imageap_r</FieldId><ParentId>entryentity_r</ParentId></EntryFieldAp>
<EntryFieldAp><Id>type_r</Id><Key>type_r</Key><Name><zh_CN>类型</zh_CN></Name><FieldId>type_r</FieldId><ParentId>entryentity_r</ParentId></EntryFieldAp>
<EntryFieldAp><Id>description_r</Id><Key>description_r</Key><Name><zh_CN>描述</zh_CN></Name><FieldId>description_r</FieldId><ParentId>entryentity_r</ParentId></EntryFieldAp>
<EntryFieldAp><Id>id_r</Id><Key>id_r</Key><Name><zh_CN>标识</zh_CN></Name><FieldId>id_r</FieldId><ParentId>entryentity_r</ParentId></EntryFieldAp>
<ButtonAp><Id>btnnext</Id><Key>btnnext</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_crtpggd_zh_CN', 'bos_devpn_crtpggd', 'zh_CN', '页面类型');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_crtpggdinf', 'bos_devpn_crtpggdinf', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_crtpggdinf</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_crtpggdinf</Id><Key>bos_devpn_crtpggdinf</Key><Name><zh_CN>页面信息</zh_CN></Name><PkType>0</PkType></MainEntity>
<BasedataField><Id>refentity</Id><Key>refentity</Key><Name><zh_CN>refentity</zh_CN></Name><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name></TextField><TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_crtpggdinf', 'bos_devpn_crtpggdinf',
'DynamicFormModel', '', 'bos_devpn_crtpggdinf', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_crtpggdinf</Id><EntityId>bos_devpn_crtpggdinf</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_crtpggdinf</Id><Key>bos_devpn_crtpggdinf</Key><Name><zh_CN>页面信息</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.page.PageCreateGuideInfoPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>refentity</Id><Key>refentity</Key><Name><zh_CN>refentity</zh_CN></Name><FieldId>refentity</FieldId></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp><FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<ButtonAp><Id>btnnext</Id><Key>btnnext</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_crtpggdinf_zh_CN', 'bos_devpn_crtpggdinf', 'zh_CN', '页面信息');

-- The pages of an app, and the dynamic forms of the apps.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devportal_bizpagelist', 'bos_devportal_bizpagelist', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devportal_bizpagelist</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devportal_bizpagelist</Id><Key>bos_devportal_bizpagelist</Key><Name><zh_CN>页面列表</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_devportal_bizpagelist</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>pageid</Id><Key>pageid</Key><Name><zh_CN>pageid</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>pagenumber</Id><Key>pagenumber</Key><Name><zh_CN>pagenumber</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>pagename</Id><Key>pagename</Key><Name><zh_CN>pagename</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>pagetype</Id><Key>pagetype</Key><Name><zh_CN>pagetype</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>modifier</Id><Key>modifier</Key><Name><zh_CN>modifier</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>modifydate</Id><Key>modifydate</Key><Name><zh_CN>modifydate</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>sourcepage</Id><Key>sourcepage</Key><Name><zh_CN>sourcepage</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>iscollected</Id><Key>iscollected</Key><Name><zh_CN>iscollected</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>pageentityid</Id><Key>pageentityid</Key><Name><zh_CN>pageentityid</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devportal_bizpagelist', 'bos_devportal_bizpagelist',
'DynamicFormModel', '', 'bos_devportal_bizpagelist', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devportal_bizpagelist</Id><EntityId>bos_devportal_bizpagelist</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devportal_bizpagelist</Id><Key>bos_devportal_bizpagelist</Key><Name><zh_CN>页面列表</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.page.PageListLayoutNewPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>pageid</Id><Key>pageid</Key><Name><zh_CN>页面内码</zh_CN></Name><FieldId>pageid</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>pagenumber</Id><Key>pagenumber</Key><Name><zh_CN>页面编码</zh_CN></Name><FieldId>pagenumber</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>pagename</Id><Key>pagename</Key><Name><zh_CN>页面名称</zh_CN></Name><FieldId>pagename</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>pagetype</Id><Key>pagetype</Key><Name><zh_CN>页面类型</zh_CN></Name><FieldId>pagetype</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>modifier</Id><Key>modifier</Key><Name><zh_CN>修改人</zh_CN></Name><FieldId>modifier</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>modifydate</Id><Key>modifydate</Key><Name><zh_CN>修改时间</zh_CN></Name><FieldId>modifydate</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>sourcepage</Id><Key>sourcepage</Key><Name><zh_CN>来源页面</zh_CN></Name><FieldId>sourcepage</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>iscollected</Id><Key>iscollected</Key><Name><zh_CN>收藏</zh_CN></Name><FieldId>iscollected</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>pageentityid</Id><Key>pageentityid</Key><Name><zh_CN>实体</zh_CN></Name><FieldId>pageentityid</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ToolbarAp><Id>toolbar</Id><Key>toolbar</Key></ToolbarAp>
<BarItemAp><Id>addnew</Id><Key>addnew</Key><ParentId>toolbar</ParentId></BarItemAp>
<BarItemAp><Id>edit</Id><Key>edit</Key><ParentId>toolbar</ParentId></BarItemAp>
<BarItemAp><Id>delete</Id><Key>delete</Key><ParentId>toolbar</ParentId></BarItemAp>
<BarItemAp><Id>preview</Id><Key>preview</Key><ParentId>toolbar</ParentId></BarItemAp>
<BarItemAp><Id>layout</Id><Key>layout</Key><ParentId>toolbar</ParentId></BarItemAp>
<BarItemAp><Id>print</Id><Key>print</Key><ParentId>toolbar</ParentId></BarItemAp>
<BarItemAp><Id>copy</Id><Key>copy</Key><ParentId>toolbar</ParentId></BarItemAp>
<BarItemAp><Id>inherit</Id><Key>inherit</Key><ParentId>toolbar</ParentId></BarItemAp>
<BarItemAp><Id>extend</Id><Key>extend</Key><ParentId>toolbar</ParentId></BarItemAp>
<BarItemAp><Id>import</Id><Key>import</Key><ParentId>toolbar</ParentId></BarItemAp>
<BarItemAp><Id>export</Id><Key>export</Key><ParentId>toolbar</ParentId></BarItemAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devportal_bizpagelist_zh_CN', 'bos_devportal_bizpagelist', 'zh_CN', '页面列表');
-- The forms the page list opens, in their plainest form: a bill's layouts, the preview of a page, the confirmation of a delete.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devp_pagelayout', 'bos_devp_pagelayout', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devp_pagelayout</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devp_pagelayout</Id><Key>bos_devp_pagelayout</Key><Name><zh_CN>布局</zh_CN></Name><PkType>0</PkType></MainEntity></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_pagelayout', 'bos_devp_pagelayout',
'DynamicFormModel', '', 'bos_devp_pagelayout', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_pagelayout</Id><EntityId>bos_devp_pagelayout</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devp_pagelayout</Id><Key>bos_devp_pagelayout</Key><Name><zh_CN>布局</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_pagelayout_zh_CN', 'bos_devp_pagelayout', 'zh_CN', '布局');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devp_pagepreview', 'bos_devp_pagepreview', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devp_pagepreview</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devp_pagepreview</Id><Key>bos_devp_pagepreview</Key><Name><zh_CN>预览与调试</zh_CN></Name><PkType>0</PkType></MainEntity></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_pagepreview', 'bos_devp_pagepreview',
'DynamicFormModel', '', 'bos_devp_pagepreview', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_pagepreview</Id><EntityId>bos_devp_pagepreview</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devp_pagepreview</Id><Key>bos_devp_pagepreview</Key><Name><zh_CN>预览与调试</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_pagepreview_zh_CN', 'bos_devp_pagepreview', 'zh_CN', '预览与调试');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devportal_confirmdel', 'bos_devportal_confirmdel', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devportal_confirmdel</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devportal_confirmdel</Id><Key>bos_devportal_confirmdel</Key><Name><zh_CN>删除确认</zh_CN></Name><PkType>0</PkType></MainEntity></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devportal_confirmdel', 'bos_devportal_confirmdel',
'DynamicFormModel', '', 'bos_devportal_confirmdel', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devportal_confirmdel</Id><EntityId>bos_devportal_confirmdel</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devportal_confirmdel</Id><Key>bos_devportal_confirmdel</Key><Name><zh_CN>删除确认</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devportal_confirmdel_zh_CN', 'bos_devportal_confirmdel', 'zh_CN', '删除确认');
-- The page list's dialogs that make a page: a new page inheriting the chosen one, a print template of its entity (the
-- number and name entered), the chosen page's deployment files exported as a zip, and such a zip imported into a group.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devp_pageinherit', 'bos_devp_pageinherit', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devp_pageinherit</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devp_pageinherit</Id><Key>bos_devp_pageinherit</Key><Name><zh_CN>继承页面</zh_CN></Name><PkType>0</PkType></MainEntity><TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name></TextField><TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name></TextField></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_pageinherit', 'bos_devp_pageinherit',
'DynamicFormModel', '', 'bos_devp_pageinherit', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_pageinherit</Id><EntityId>bos_devp_pageinherit</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devp_pageinherit</Id><Key>bos_devp_pageinherit</Key><Name><zh_CN>继承页面</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.page.PageInheritPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId></FieldAp><FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId></FieldAp><ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_pageinherit_zh_CN', 'bos_devp_pageinherit', 'zh_CN', '继承页面');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devp_pageprint', 'bos_devp_pageprint', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devp_pageprint</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devp_pageprint</Id><Key>bos_devp_pageprint</Key><Name><zh_CN>打印页面</zh_CN></Name><PkType>0</PkType></MainEntity><TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name></TextField><TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name></TextField></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_pageprint', 'bos_devp_pageprint',
'DynamicFormModel', '', 'bos_devp_pageprint', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_pageprint</Id><EntityId>bos_devp_pageprint</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devp_pageprint</Id><Key>bos_devp_pageprint</Key><Name><zh_CN>打印页面</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.page.PagePrintPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId></FieldAp><FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId></FieldAp><ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_pageprint_zh_CN', 'bos_devp_pageprint', 'zh_CN', '打印页面');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devp_exportsource', 'bos_devp_exportsource', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devp_exportsource</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devp_exportsource</Id><Key>bos_devp_exportsource</Key><Name><zh_CN>导出页面</zh_CN></Name><PkType>0</PkType></MainEntity><TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name></TextField></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_exportsource', 'bos_devp_exportsource',
'DynamicFormModel', '', 'bos_devp_exportsource', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_exportsource</Id><EntityId>bos_devp_exportsource</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devp_exportsource</Id><Key>bos_devp_exportsource</Key><Name><zh_CN>导出页面</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.page.PageExportPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>页面编码</zh_CN></Name><FieldId>number</FieldId><Lock>new,edit</Lock></FieldAp><ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_exportsource_zh_CN', 'bos_devp_exportsource', 'zh_CN', '导出页面');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devp_importpage', 'bos_devp_importpage', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devp_importpage</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devp_importpage</Id><Key>bos_devp_importpage</Key><Name><zh_CN>导入页面</zh_CN></Name><PkType>0</PkType></MainEntity></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_importpage', 'bos_devp_importpage',
'DynamicFormModel', '', 'bos_devp_importpage', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_importpage</Id><EntityId>bos_devp_importpage</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devp_importpage</Id><Key>bos_devp_importpage</Key><Name><zh_CN>导入页面</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.page.PageImportPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<AttachmentPanelAp><Id>attachmentpanelap</Id><Key>attachmentpanelap</Key></AttachmentPanelAp><ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_importpage_zh_CN', 'bos_devp_importpage', 'zh_CN', '导入页面');
-- The pages a user has collected, which the page list marks.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devportal_shortcut', 'bos_devportal_shortcut', 'BaseFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devportal_shortcut</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>BaseFormModel</ModelType>
<Items><BaseEntity><Id>bos_devportal_shortcut</Id><Key>bos_devportal_shortcut</Key><Name><zh_CN>收藏的页面</zh_CN></Name><TableName>t_devp_shortcut</TableName><PkType>0</PkType></BaseEntity>
<BigIntField><Id>user</Id><Key>user</Key><Name><zh_CN>user</zh_CN></Name><FieldName>fuserid</FieldName></BigIntField>
<TextField><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>bizapp</zh_CN></Name><FieldName>fbizappid</FieldName></TextField>
<TextField><Id>bizpage</Id><Key>bizpage</Key><Name><zh_CN>bizpage</zh_CN></Name><FieldName>fbizpageid</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devportal_shortcut', 'bos_devportal_shortcut',
'BaseFormModel', '', 'bos_devportal_shortcut', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devportal_shortcut</Id><EntityId>bos_devportal_shortcut</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>BaseFormModel</ModelType>
<Items><FormAp><Id>bos_devportal_shortcut</Id><Key>bos_devportal_shortcut</Key><Name><zh_CN>收藏的页面</zh_CN></Name></FormAp>
<FieldAp><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>bizapp</zh_CN></Name><FieldId>bizapp</FieldId></FieldAp>
<FieldAp><Id>bizpage</Id><Key>bizpage</Key><Name><zh_CN>bizpage</zh_CN></Name><FieldId>bizpage</FieldId></FieldAp>
<FieldAp><Id>user</Id><Key>user</Key><Name><zh_CN>user</zh_CN></Name><FieldId>user</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devportal_shortcut_zh_CN', 'bos_devportal_shortcut', 'zh_CN', '收藏的页面');
-- The dynamic forms of the apps, the page the summary card opens in its plainest form (AbstractFormDesignPlugin, the
-- base of its plug-ins, is no plug-in of its own), and the entity of the parameter and print lists below.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_dynamicform', 'bos_devpn_dynamicform', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_dynamicform</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_dynamicform</Id><Key>bos_devpn_dynamicform</Key><Name><zh_CN>动态表单</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_devpn_dynamicform</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>sourcepage</Id><Key>sourcepage</Key><Name><zh_CN>sourcepage</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<BasedataField><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>bizapp</zh_CN></Name><ParentId>entryentity</ParentId><BaseEntityId>bos_devportal_bizapp</BaseEntityId></BasedataField>
<TextField><Id>function</Id><Key>function</Key><Name><zh_CN>function</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<BasedataField><Id>bizCloud</Id><Key>bizCloud</Key><Name><zh_CN>bizCloud</zh_CN></Name><ParentId>entryentity</ParentId><BaseEntityId>bos_devportal_bizcloud</BaseEntityId></BasedataField>
<BasedataField><Id>modifier</Id><Key>modifier</Key><Name><zh_CN>modifier</zh_CN></Name><ParentId>entryentity</ParentId><BaseEntityId>bos_user</BaseEntityId></BasedataField>
<DateTimeField><Id>modifyDate</Id><Key>modifyDate</Key><Name><zh_CN>modifyDate</zh_CN></Name><ParentId>entryentity</ParentId></DateTimeField>
<TextField><Id>like</Id><Key>like</Key><Name><zh_CN>like</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_dynamicform', 'bos_devpn_dynamicform',
'DynamicFormModel', '', 'bos_devpn_dynamicform', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_dynamicform</Id><EntityId>bos_devpn_dynamicform</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_dynamicform</Id><Key>bos_devpn_dynamicform</Key><Name><zh_CN>动态表单</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_dynamicform_zh_CN', 'bos_devpn_dynamicform', 'zh_CN', '动态表单');

-- The entities of the apps, listed under a tree of clouds and apps.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_entitylist', 'bos_devpn_entitylist', 'BaseFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_entitylist</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>BaseFormModel</ModelType>
<Items><BaseEntity><Id>bos_devpn_entitylist</Id><Key>bos_devpn_entitylist</Key><Name><zh_CN>实体</zh_CN></Name><TableName>t_meta_entitydesign</TableName><PkType>0</PkType>
<NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></MuliLangTextField>
<TextField><Id>modeltype</Id><Key>modeltype</Key><Name><zh_CN>modeltype</zh_CN></Name><FieldName>fmodeltype</FieldName></TextField>
<BasedataField><Id>bizappid</Id><Key>bizappid</Key><Name><zh_CN>bizappid</zh_CN></Name><FieldName>fbizappid</FieldName><BaseEntityId>bos_devportal_bizapp</BaseEntityId></BasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_entitylist', 'bos_devpn_entitylist',
'BaseFormModel', '', 'bos_devpn_entitylist', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_entitylist</Id><EntityId>bos_devpn_entitylist</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>BaseFormModel</ModelType>
<Items><BillFormAp><Id>bos_devpn_entitylist</Id><Key>bos_devpn_entitylist</Key><Name><zh_CN>实体</zh_CN></Name>
<ListMeta><FormMetadata><Id>bos_devpn_entitylist_list</Id><ModelType>BillFormModel</ModelType><Items>
<ListFormAp><Id>bos_devpn_entitylist_list</Id><Key>bos_devpn_entitylist_list</Key><Name><zh_CN>实体</zh_CN></Name><ListFormId>bos_treelist</ListFormId>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.EntityTreeListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>modeltype</Id><Key>modeltype</Key><ParentId>gridview</ParentId><ListFieldId>modeltype</ListFieldId><Name><zh_CN>类型</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_modeltype</Id><Key>fast_modeltype</Key><ParentId>fastsearchgridview</ParentId><FieldName>modeltype</FieldName><Name><zh_CN>类型</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_modeltype</Id><Key>scheme_modeltype</Key><ParentId>schemefilterview</ParentId><FieldName>modeltype</FieldName><Name><zh_CN>类型</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>bizappid</Id><Key>bizappid</Key><Name><zh_CN>bizappid</zh_CN></Name><FieldId>bizappid</FieldId></FieldAp>
<FieldAp><Id>modeltype</Id><Key>modeltype</Key><Name><zh_CN>modeltype</zh_CN></Name><FieldId>modeltype</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_entitylist_zh_CN', 'bos_devpn_entitylist', 'zh_CN', '实体');

-- The entity designer: its tabs, the property editor of an item, the pickers of a new field or entity.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devp_entitydesign', 'bos_devp_entitydesign', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devp_entitydesign</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devp_entitydesign</Id><Key>bos_devp_entitydesign</Key><Name><zh_CN>实体设计</zh_CN></Name><PkType>0</PkType></MainEntity>
<TextField><Id>entityname</Id><Key>entityname</Key><Name><zh_CN>entityname</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_entitydesign', 'bos_devp_entitydesign',
'DynamicFormModel', '', 'bos_devp_entitydesign', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_entitydesign</Id><EntityId>bos_devp_entitydesign</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devp_entitydesign</Id><Key>bos_devp_entitydesign</Key><Name><zh_CN>实体设计</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.EntityDesignTabPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<ToolbarAp><Id>toolbarap</Id><Key>toolbarap</Key></ToolbarAp>
<BarItemAp><Id>save</Id><Key>save</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>createform</Id><Key>createform</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>more</Id><Key>more</Key><ParentId>toolbarap</ParentId></BarItemAp>
<TreeViewAp><Id>treeviewap</Id><Key>treeviewap</Key></TreeViewAp>
<FlexPanelAp><Id>splitpanelap1</Id><Key>splitpanelap1</Key></FlexPanelAp><TabAp><Id>tabap</Id><Key>tabap</Key></TabAp>
<TabPageAp><Id>proptab</Id><Key>proptab</Key><ParentId>tabap</ParentId></TabPageAp>
<TabPageAp><Id>tabletap</Id><Key>tabletap</Key><ParentId>tabap</ParentId></TabPageAp>
<TabPageAp><Id>ruletab</Id><Key>ruletab</Key><ParentId>tabap</ParentId></TabPageAp>
<TabPageAp><Id>permtab</Id><Key>permtab</Key><ParentId>tabap</ParentId></TabPageAp>
<TabPageAp><Id>operationtap</Id><Key>operationtap</Key><ParentId>tabap</ParentId></TabPageAp>
<FlexPanelAp><Id>mtb_flex</Id><Key>mtb_flex</Key><ParentId>tabletap</ParentId></FlexPanelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_entitydesign_zh_CN', 'bos_devp_entitydesign', 'zh_CN', '实体设计');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('devp_entitydesign', 'devp_entitydesign', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>devp_entitydesign</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>devp_entitydesign</Id><Key>devp_entitydesign</Key><Name><zh_CN>实体设计</zh_CN></Name><PkType>0</PkType></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('devp_entitydesign', 'devp_entitydesign',
'DynamicFormModel', '', 'devp_entitydesign', '83bfebc8000017ac',
'<FormMetadata><Id>devp_entitydesign</Id><EntityId>devp_entitydesign</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>devp_entitydesign</Id><Key>devp_entitydesign</Key><Name><zh_CN>实体设计</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.PageSkipPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TabAp><Id>tabap</Id><Key>tabap</Key></TabAp>
<TabPageAp><Id>proptab</Id><Key>proptab</Key><ParentId>tabap</ParentId></TabPageAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('devp_entitydesign_zh_CN', 'devp_entitydesign', 'zh_CN', '实体设计');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_entitytab', 'bos_devpn_entitytab', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_entitytab</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_entitytab</Id><Key>bos_devpn_entitytab</Key><Name><zh_CN>实体页签</zh_CN></Name><PkType>0</PkType></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_entitytab', 'bos_devpn_entitytab',
'DynamicFormModel', '', 'bos_devpn_entitytab', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_entitytab</Id><EntityId>bos_devpn_entitytab</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_entitytab</Id><Key>bos_devpn_entitytab</Key><Name><zh_CN>实体页签</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.AbstractEntityDesignTabPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_entitytab_zh_CN', 'bos_devpn_entitytab', 'zh_CN', '实体页签');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_entitytable', 'bos_devpn_entitytable', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_entitytable</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_entitytable</Id><Key>bos_devpn_entitytable</Key><Name><zh_CN>实体数据表</zh_CN></Name><PkType>0</PkType></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_entitytable', 'bos_devpn_entitytable',
'DynamicFormModel', '', 'bos_devpn_entitytable', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_entitytable</Id><EntityId>bos_devpn_entitytable</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_entitytable</Id><Key>bos_devpn_entitytable</Key><Name><zh_CN>实体数据表</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.EntityTableTabPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_entitytable_zh_CN', 'bos_devpn_entitytable', 'zh_CN', '实体数据表');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devp_entitypropedit', 'bos_devp_entitypropedit', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devp_entitypropedit</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devp_entitypropedit</Id><Key>bos_devp_entitypropedit</Key><Name><zh_CN>属性</zh_CN></Name><PkType>0</PkType></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_entitypropedit', 'bos_devp_entitypropedit',
'DynamicFormModel', '', 'bos_devp_entitypropedit', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_entitypropedit</Id><EntityId>bos_devp_entitypropedit</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devp_entitypropedit</Id><Key>bos_devp_entitypropedit</Key><Name><zh_CN>属性</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.EntityItemDesignerEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_entitypropedit_zh_CN', 'bos_devp_entitypropedit', 'zh_CN', '属性');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devp_fieldselector', 'bos_devp_fieldselector', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devp_fieldselector</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devp_fieldselector</Id><Key>bos_devp_fieldselector</Key><Name><zh_CN>选择字段</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>showentry</Id><Key>showentry</Key><Name><zh_CN>showentry</zh_CN></Name><ParentId>bos_devp_fieldselector</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><ParentId>showentry</ParentId></TextField>
<TextField><Id>pic</Id><Key>pic</Key><Name><zh_CN>pic</zh_CN></Name><ParentId>showentry</ParentId></TextField>
<TextField><Id>data</Id><Key>data</Key><Name><zh_CN>data</zh_CN></Name><ParentId>showentry</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_fieldselector', 'bos_devp_fieldselector',
'DynamicFormModel', '', 'bos_devp_fieldselector', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_fieldselector</Id><EntityId>bos_devp_fieldselector</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devp_fieldselector</Id><Key>bos_devp_fieldselector</Key><Name><zh_CN>选择字段</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.EntityFieldSelectorPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<ListboxAp><Id>fieldlistboxap</Id><Key>fieldlistboxap</Key></ListboxAp>
<SearchAp><Id>btnsearch</Id><Key>btnsearch</Key></SearchAp><TabAp><Id>tabap</Id><Key>tabap</Key></TabAp>
<TabPageAp><Id>tabpageap</Id><Key>tabpageap</Key><ParentId>tabap</ParentId></TabPageAp>
<CardEntryAp><Id>showentry</Id><Key>showentry</Key><Name><zh_CN>showentry</zh_CN></Name><EntryId>showentry</EntryId><ParentId>tabpageap</ParentId></CardEntryAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId><ParentId>showentry</ParentId></EntryFieldAp><EntryFieldAp><Id>pic</Id><Key>pic</Key><Name><zh_CN>pic</zh_CN></Name><FieldId>pic</FieldId><ParentId>showentry</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp><ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_fieldselector_zh_CN', 'bos_devp_fieldselector', 'zh_CN', '选择字段');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_entityselector', 'bos_devpn_entityselector', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_entityselector</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_entityselector</Id><Key>bos_devpn_entityselector</Key><Name><zh_CN>选择实体</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>showentry</Id><Key>showentry</Key><Name><zh_CN>showentry</zh_CN></Name><ParentId>bos_devpn_entityselector</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><ParentId>showentry</ParentId></TextField>
<TextField><Id>pic</Id><Key>pic</Key><Name><zh_CN>pic</zh_CN></Name><ParentId>showentry</ParentId></TextField>
<TextField><Id>data</Id><Key>data</Key><Name><zh_CN>data</zh_CN></Name><ParentId>showentry</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_entityselector', 'bos_devpn_entityselector',
'DynamicFormModel', '', 'bos_devpn_entityselector', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_entityselector</Id><EntityId>bos_devpn_entityselector</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_entityselector</Id><Key>bos_devpn_entityselector</Key><Name><zh_CN>选择实体</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.EntitySelectorPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<ListboxAp><Id>fieldlistboxap</Id><Key>fieldlistboxap</Key></ListboxAp>
<SearchAp><Id>btnsearch</Id><Key>btnsearch</Key></SearchAp><TabAp><Id>tabap</Id><Key>tabap</Key></TabAp>
<TabPageAp><Id>tabpageap</Id><Key>tabpageap</Key><ParentId>tabap</ParentId></TabPageAp>
<CardEntryAp><Id>showentry</Id><Key>showentry</Key><Name><zh_CN>showentry</zh_CN></Name><EntryId>showentry</EntryId><ParentId>tabpageap</ParentId></CardEntryAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId><ParentId>showentry</ParentId></EntryFieldAp><EntryFieldAp><Id>pic</Id><Key>pic</Key><Name><zh_CN>pic</zh_CN></Name><FieldId>pic</FieldId><ParentId>showentry</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp><ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_entityselector_zh_CN', 'bos_devpn_entityselector', 'zh_CN', '选择实体');

-- The table dictionary, the tables of an entity, a table's columns, and the progress of its sync.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devp_tabledict', 'bos_devp_tabledict', 'BaseFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devp_tabledict</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>BaseFormModel</ModelType>
<Items><BaseEntity><Id>bos_devp_tabledict</Id><Key>bos_devp_tabledict</Key><Name><zh_CN>数据表字典</zh_CN></Name><TableName>t_meta_tabledict</TableName><PkType>0</PkType>
<NumberFieldId>tablename</NumberFieldId><NameFieldId>tablename</NameFieldId></BaseEntity>
<TextField><Id>tablename</Id><Key>tablename</Key><Name><zh_CN>数据表</zh_CN></Name><FieldName>ftablename</FieldName></TextField>
<DateTimeField><Id>createdate</Id><Key>createdate</Key><Name><zh_CN>创建日期</zh_CN></Name><FieldName>fcreatedate</FieldName></DateTimeField>
<DateTimeField><Id>modifydate</Id><Key>modifydate</Key><Name><zh_CN>修改日期</zh_CN></Name><FieldName>fmodifydate</FieldName></DateTimeField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><ParentId>bos_devp_tabledict</ParentId><DefaultRows>0</DefaultRows><TableName>t_meta_tableref</TableName><Name><zh_CN>引用实体</zh_CN></Name></EntryEntity>
<BasedataField><Id>mainentity</Id><Key>mainentity</Key><Name><zh_CN>实体</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>fmainentityid</FieldName><BaseEntityId>bos_entitymeta</BaseEntityId></BasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_tabledict', 'bos_devp_tabledict',
'BaseFormModel', '', 'bos_devp_tabledict', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_tabledict</Id><EntityId>bos_devp_tabledict</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>BaseFormModel</ModelType>
<Items><BillFormAp><Id>bos_devp_tabledict</Id><Key>bos_devp_tabledict</Key><Name><zh_CN>数据表字典</zh_CN></Name>
<ListMeta><FormMetadata><Id>bos_devp_tabledict_list</Id><ModelType>BillFormModel</ModelType><Items>
<ListFormAp><Id>bos_devp_tabledict_list</Id><Key>bos_devp_tabledict_list</Key><Name><zh_CN>数据表字典</zh_CN></Name><ListFormId>bos_treelist</ListFormId>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.EntityTableDictListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>tablename</Id><Key>tablename</Key><ParentId>gridview</ParentId><ListFieldId>tablename</ListFieldId><Name><zh_CN>数据表</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>createdate</Id><Key>createdate</Key><ParentId>gridview</ParentId><ListFieldId>createdate</ListFieldId><Name><zh_CN>创建日期</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>modifydate</Id><Key>modifydate</Key><ParentId>gridview</ParentId><ListFieldId>modifydate</ListFieldId><Name><zh_CN>修改日期</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_tablename</Id><Key>fast_tablename</Key><ParentId>fastsearchgridview</ParentId><FieldName>tablename</FieldName><Name><zh_CN>数据表</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_createdate</Id><Key>common_createdate</Key><ParentId>filtergridview</ParentId><FieldName>createdate</FieldName><Name><zh_CN>创建日期</zh_CN></Name></CommonFilterColumnAp>
<CommonFilterColumnAp><Id>common_modifydate</Id><Key>common_modifydate</Key><ParentId>filtergridview</ParentId><FieldName>modifydate</FieldName><Name><zh_CN>修改日期</zh_CN></Name></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_tablename</Id><Key>scheme_tablename</Key><ParentId>schemefilterview</ParentId><FieldName>tablename</FieldName><Name><zh_CN>数据表</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_createdate</Id><Key>scheme_createdate</Key><ParentId>schemefilterview</ParentId><FieldName>createdate</FieldName><Name><zh_CN>创建日期</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_modifydate</Id><Key>scheme_modifydate</Key><ParentId>schemefilterview</ParentId><FieldName>modifydate</FieldName><Name><zh_CN>修改日期</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>createdate</Id><Key>createdate</Key><Name><zh_CN>创建日期</zh_CN></Name><FieldId>createdate</FieldId></FieldAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>引用实体</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>mainentity</Id><Key>mainentity</Key><Name><zh_CN>实体</zh_CN></Name><FieldId>mainentity</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<FieldAp><Id>modifydate</Id><Key>modifydate</Key><Name><zh_CN>修改日期</zh_CN></Name><FieldId>modifydate</FieldId></FieldAp>
<FieldAp><Id>tablename</Id><Key>tablename</Key><Name><zh_CN>数据表</zh_CN></Name><FieldId>tablename</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_tabledict_zh_CN', 'bos_devp_tabledict', 'zh_CN', '数据表字典');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devp_entitytableref', 'bos_devp_entitytableref', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devp_entitytableref</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devp_entitytableref</Id><Key>bos_devp_entitytableref</Key><Name><zh_CN>实体数据表</zh_CN></Name><PkType>0</PkType></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_entitytableref', 'bos_devp_entitytableref',
'DynamicFormModel', '', 'bos_devp_entitytableref', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_entitytableref</Id><EntityId>bos_devp_entitytableref</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devp_entitytableref</Id><Key>bos_devp_entitytableref</Key><Name><zh_CN>实体数据表</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.EntityTableDetailPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_entitytableref_zh_CN', 'bos_devp_entitytableref', 'zh_CN', '实体数据表');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_tabledetail', 'bos_devpn_tabledetail', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_tabledetail</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_tabledetail</Id><Key>bos_devpn_tabledetail</Key><Name><zh_CN>数据表</zh_CN></Name><PkType>0</PkType></MainEntity>
<TextField><Id>caption</Id><Key>caption</Key><Name><zh_CN>caption</zh_CN></Name></TextField>
<EntryEntity><Id>refentity</Id><Key>refentity</Key><Name><zh_CN>refentity</zh_CN></Name><ParentId>bos_devpn_tabledetail</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>entityid</Id><Key>entityid</Key><Name><zh_CN>entityid</zh_CN></Name><ParentId>refentity</ParentId></TextField>
<TextField><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>bizapp</zh_CN></Name><ParentId>refentity</ParentId></TextField>
<EntryEntity><Id>tabledic</Id><Key>tabledic</Key><Name><zh_CN>tabledic</zh_CN></Name><ParentId>bos_devpn_tabledetail</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>fielddes</Id><Key>fielddes</Key><Name><zh_CN>fielddes</zh_CN></Name><ParentId>tabledic</ParentId></TextField>
<TextField><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>fieldname</zh_CN></Name><ParentId>tabledic</ParentId></TextField>
<TextField><Id>fieldtype</Id><Key>fieldtype</Key><Name><zh_CN>fieldtype</zh_CN></Name><ParentId>tabledic</ParentId></TextField>
<CheckBoxField><Id>ismustinput</Id><Key>ismustinput</Key><Name><zh_CN>ismustinput</zh_CN></Name><ParentId>tabledic</ParentId></CheckBoxField>
<TextField><Id>fieldlength</Id><Key>fieldlength</Key><Name><zh_CN>fieldlength</zh_CN></Name><ParentId>tabledic</ParentId></TextField>
<CheckBoxField><Id>isprimarykey</Id><Key>isprimarykey</Key><Name><zh_CN>isprimarykey</zh_CN></Name><ParentId>tabledic</ParentId></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_tabledetail', 'bos_devpn_tabledetail',
'DynamicFormModel', '', 'bos_devpn_tabledetail', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_tabledetail</Id><EntityId>bos_devpn_tabledetail</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_tabledetail</Id><Key>bos_devpn_tabledetail</Key><Name><zh_CN>数据表</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.DataTableDetailPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<ToolbarAp><Id>toolbar</Id><Key>toolbar</Key></ToolbarAp>
<BarItemAp><Id>export</Id><Key>export</Key><ParentId>toolbar</ParentId></BarItemAp>
<EntryAp><Id>refentity</Id><Key>refentity</Key><Name><zh_CN>refentity</zh_CN></Name><EntryId>refentity</EntryId></EntryAp>
<EntryFieldAp><Id>entityid</Id><Key>entityid</Key><Name><zh_CN>实体</zh_CN></Name><FieldId>entityid</FieldId><ParentId>refentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>应用</zh_CN></Name><FieldId>bizapp</FieldId><ParentId>refentity</ParentId></EntryFieldAp>
<EntryAp><Id>tabledic</Id><Key>tabledic</Key><Name><zh_CN>tabledic</zh_CN></Name><EntryId>tabledic</EntryId></EntryAp>
<EntryFieldAp><Id>fielddes</Id><Key>fielddes</Key><Name><zh_CN>字段名称</zh_CN></Name><FieldId>fielddes</FieldId><ParentId>tabledic</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>字段编码</zh_CN></Name><FieldId>fieldname</FieldId><ParentId>tabledic</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldtype</Id><Key>fieldtype</Key><Name><zh_CN>字段类型</zh_CN></Name><FieldId>fieldtype</FieldId><ParentId>tabledic</ParentId></EntryFieldAp>
<EntryFieldAp><Id>ismustinput</Id><Key>ismustinput</Key><Name><zh_CN>必填</zh_CN></Name><FieldId>ismustinput</FieldId><ParentId>tabledic</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldlength</Id><Key>fieldlength</Key><Name><zh_CN>字段长度</zh_CN></Name><FieldId>fieldlength</FieldId><ParentId>tabledic</ParentId></EntryFieldAp>
<EntryFieldAp><Id>isprimarykey</Id><Key>isprimarykey</Key><Name><zh_CN>主键</zh_CN></Name><FieldId>isprimarykey</FieldId><ParentId>tabledic</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_tabledetail_zh_CN', 'bos_devpn_tabledetail', 'zh_CN', '数据表');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_opprogress', 'bos_devpn_opprogress', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_opprogress</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_opprogress</Id><Key>bos_devpn_opprogress</Key><Name><zh_CN>同步进度</zh_CN></Name><PkType>0</PkType></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_opprogress', 'bos_devpn_opprogress',
'DynamicFormModel', '', 'bos_devpn_opprogress', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_opprogress</Id><EntityId>bos_devpn_opprogress</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_opprogress</Id><Key>bos_devpn_opprogress</Key><Name><zh_CN>同步进度</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.TaskProgressPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<ProgressBarAp><Id>progressbarap</Id><Key>progressbarap</Key></ProgressBarAp>
<LabelAp><Id>showcontent</Id><Key>showcontent</Key></LabelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_opprogress_zh_CN', 'bos_devpn_opprogress', 'zh_CN', '同步进度');

-- The operations of an entity, the type of a new one, the permission item of one.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_operationmes', 'bos_devpn_operationmes', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_operationmes</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_operationmes</Id><Key>bos_devpn_operationmes</Key><Name><zh_CN>操作</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_devpn_operationmes</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>ftype</Id><Key>ftype</Key><Name><zh_CN>ftype</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>fcode</Id><Key>fcode</Key><Name><zh_CN>fcode</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>fname</Id><Key>fname</Key><Name><zh_CN>fname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_operationmes', 'bos_devpn_operationmes',
'DynamicFormModel', '', 'bos_devpn_operationmes', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_operationmes</Id><EntityId>bos_devpn_operationmes</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_operationmes</Id><Key>bos_devpn_operationmes</Key><Name><zh_CN>操作</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.operation.OperationInfoPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>ftype</Id><Key>ftype</Key><Name><zh_CN>类型</zh_CN></Name><FieldId>ftype</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fcode</Id><Key>fcode</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>fcode</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fname</Id><Key>fname</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>fname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ToolbarAp><Id>advcontoolbarap</Id><Key>advcontoolbarap</Key></ToolbarAp>
<BarItemAp><Id>itemnew</Id><Key>itemnew</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>itemalter</Id><Key>itemalter</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>itemdelete</Id><Key>itemdelete</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_operationmes_zh_CN', 'bos_devpn_operationmes', 'zh_CN', '操作');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_optype', 'bos_devpn_optype', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_optype</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_optype</Id><Key>bos_devpn_optype</Key><Name><zh_CN>操作类型</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_devpn_optype</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>fid</Id><Key>fid</Key><Name><zh_CN>fid</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>ftype</Id><Key>ftype</Key><Name><zh_CN>ftype</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>fname</Id><Key>fname</Key><Name><zh_CN>fname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>fcode</Id><Key>fcode</Key><Name><zh_CN>fcode</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_optype', 'bos_devpn_optype',
'DynamicFormModel', '', 'bos_devpn_optype', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_optype</Id><EntityId>bos_devpn_optype</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_optype</Id><Key>bos_devpn_optype</Key><Name><zh_CN>操作类型</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.operation.OperationTypePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>fid</Id><Key>fid</Key><Name><zh_CN>序号</zh_CN></Name><FieldId>fid</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>ftype</Id><Key>ftype</Key><Name><zh_CN>类型</zh_CN></Name><FieldId>ftype</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fname</Id><Key>fname</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>fname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fcode</Id><Key>fcode</Key><Name><zh_CN>描述</zh_CN></Name><FieldId>fcode</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_optype_zh_CN', 'bos_devpn_optype', 'zh_CN', '操作类型');
-- An operation, new or changed: its type, picked from the operation types, with its key and name.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_operationedit', 'bos_devpn_operationedit', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_operationedit</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_operationedit</Id><Key>bos_devpn_operationedit</Key><Name><zh_CN>操作</zh_CN></Name><PkType>0</PkType></MainEntity>
<TextField><Id>optype</Id><Key>optype</Key><Name><zh_CN>optype</zh_CN></Name></TextField>
<TextField><Id>opkey</Id><Key>opkey</Key><Name><zh_CN>opkey</zh_CN></Name></TextField>
<TextField><Id>opname</Id><Key>opname</Key><Name><zh_CN>opname</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_operationedit', 'bos_devpn_operationedit',
'DynamicFormModel', '', 'bos_devpn_operationedit', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_operationedit</Id><EntityId>bos_devpn_operationedit</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_operationedit</Id><Key>bos_devpn_operationedit</Key><Name><zh_CN>操作</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.operation.OperationEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>optype</Id><Key>optype</Key><Name><zh_CN>操作类型</zh_CN></Name><FieldId>optype</FieldId><Lock>new,edit</Lock></FieldAp>
<ButtonAp><Id>btnoptype</Id><Key>btnoptype</Key><Name><zh_CN>选择类型</zh_CN></Name></ButtonAp>
<FieldAp><Id>opkey</Id><Key>opkey</Key><Name><zh_CN>标识</zh_CN></Name><FieldId>opkey</FieldId></FieldAp>
<FieldAp><Id>opname</Id><Key>opname</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>opname</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_operationedit_zh_CN', 'bos_devpn_operationedit', 'zh_CN', '操作');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_operpermselect', 'bos_devpn_operpermselect', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_operpermselect</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_operpermselect</Id><Key>bos_devpn_operpermselect</Key><Name><zh_CN>权限项</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_devpn_operpermselect</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>id</Id><Key>id</Key><Name><zh_CN>id</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_operpermselect', 'bos_devpn_operpermselect',
'DynamicFormModel', '', 'bos_devpn_operpermselect', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_operpermselect</Id><EntityId>bos_devpn_operpermselect</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_operpermselect</Id><Key>bos_devpn_operpermselect</Key><Name><zh_CN>权限项</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.operation.OperInPermSelectPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>id</Id><Key>id</Key><Name><zh_CN>内码</zh_CN></Name><FieldId>id</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp><ButtonAp><Id>reset</Id><Key>reset</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_operpermselect_zh_CN', 'bos_devpn_operpermselect', 'zh_CN', '权限项');

-- The permission items and control of an entity.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_permission', 'bos_devpn_permission', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_permission</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_permission</Id><Key>bos_devpn_permission</Key><Name><zh_CN>权限</zh_CN></Name><PkType>0</PkType></MainEntity>
<CheckBoxField><Id>controlfunction</Id><Key>controlfunction</Key><Name><zh_CN>controlfunction</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>anonymoususercontrol</Id><Key>anonymoususercontrol</Key><Name><zh_CN>anonymoususercontrol</zh_CN></Name></CheckBoxField>
<ComboField><Id>controltype</Id><Key>controltype</Key><Name><zh_CN>controltype</zh_CN></Name></ComboField>
<ComboField><Id>combofield</Id><Key>combofield</Key><Name><zh_CN>combofield</zh_CN></Name></ComboField>
<ComboField><Id>permcontrolassistfield</Id><Key>permcontrolassistfield</Key><Name><zh_CN>permcontrolassistfield</zh_CN></Name></ComboField>
<MulBasedataField><Id>publishapp</Id><Key>publishapp</Key><Name><zh_CN>publishapp</zh_CN></Name><BaseEntityId>bos_devportal_bizapp</BaseEntityId></MulBasedataField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_devpn_permission</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>id</Id><Key>id</Key><Name><zh_CN>id</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>itemid</Id><Key>itemid</Key><Name><zh_CN>itemid</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_permission', 'bos_devpn_permission',
'DynamicFormModel', '', 'bos_devpn_permission', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_permission</Id><EntityId>bos_devpn_permission</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_permission</Id><Key>bos_devpn_permission</Key><Name><zh_CN>权限</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.permission.PermissionPagePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>controltype</Id><Key>controltype</Key><Name><zh_CN>controltype</zh_CN></Name><FieldId>controltype</FieldId></FieldAp>
<FieldAp><Id>combofield</Id><Key>combofield</Key><Name><zh_CN>combofield</zh_CN></Name><FieldId>combofield</FieldId></FieldAp>
<FieldAp><Id>permcontrolassistfield</Id><Key>permcontrolassistfield</Key><Name><zh_CN>permcontrolassistfield</zh_CN></Name><FieldId>permcontrolassistfield</FieldId></FieldAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>id</Id><Key>id</Key><Name><zh_CN>内码</zh_CN></Name><FieldId>id</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>itemid</Id><Key>itemid</Key><Name><zh_CN>权限项内码</zh_CN></Name><FieldId>itemid</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ToolbarAp><Id>advcontoolbarap</Id><Key>advcontoolbarap</Key></ToolbarAp>
<BarItemAp><Id>btnnew</Id><Key>btnnew</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btndel</Id><Key>btndel</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_permission_zh_CN', 'bos_devpn_permission', 'zh_CN', '权限');

-- The business rules of an entity, a rule's condition and its actions.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_businessrule', 'bos_devpn_businessrule', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_businessrule</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_businessrule</Id><Key>bos_devpn_businessrule</Key><Name><zh_CN>业务规则</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_devpn_businessrule</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>billname</Id><Key>billname</Key><Name><zh_CN>billname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>id</Id><Key>id</Key><Name><zh_CN>id</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>precondition</Id><Key>precondition</Key><Name><zh_CN>precondition</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>predescription</Id><Key>predescription</Key><Name><zh_CN>predescription</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<CheckBoxField><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>enabled</zh_CN></Name><ParentId>entryentity</ParentId><DefValue>true</DefValue></CheckBoxField>
<TextField><Id>trueactions</Id><Key>trueactions</Key><Name><zh_CN>trueactions</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>falseactions</Id><Key>falseactions</Key><Name><zh_CN>falseactions</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<EntryEntity><Id>trueentryentity</Id><Key>trueentryentity</Key><Name><zh_CN>trueentryentity</zh_CN></Name><ParentId>bos_devpn_businessrule</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>truerulename</Id><Key>truerulename</Key><Name><zh_CN>truerulename</zh_CN></Name><ParentId>trueentryentity</ParentId></TextField>
<TextField><Id>trueruleid</Id><Key>trueruleid</Key><Name><zh_CN>trueruleid</zh_CN></Name><ParentId>trueentryentity</ParentId></TextField>
<TextField><Id>trueraiseeventtype</Id><Key>trueraiseeventtype</Key><Name><zh_CN>trueraiseeventtype</zh_CN></Name><ParentId>trueentryentity</ParentId></TextField>
<TextField><Id>trueexpression</Id><Key>trueexpression</Key><Name><zh_CN>trueexpression</zh_CN></Name><ParentId>trueentryentity</ParentId></TextField>
<EntryEntity><Id>falseentryentity</Id><Key>falseentryentity</Key><Name><zh_CN>falseentryentity</zh_CN></Name><ParentId>bos_devpn_businessrule</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>falserulename</Id><Key>falserulename</Key><Name><zh_CN>falserulename</zh_CN></Name><ParentId>falseentryentity</ParentId></TextField>
<TextField><Id>falseruleid</Id><Key>falseruleid</Key><Name><zh_CN>falseruleid</zh_CN></Name><ParentId>falseentryentity</ParentId></TextField>
<TextField><Id>falseraiseeventtype</Id><Key>falseraiseeventtype</Key><Name><zh_CN>falseraiseeventtype</zh_CN></Name><ParentId>falseentryentity</ParentId></TextField>
<TextField><Id>falseexpression</Id><Key>falseexpression</Key><Name><zh_CN>falseexpression</zh_CN></Name><ParentId>falseentryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_businessrule', 'bos_devpn_businessrule',
'DynamicFormModel', '', 'bos_devpn_businessrule', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_businessrule</Id><EntityId>bos_devpn_businessrule</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_businessrule</Id><Key>bos_devpn_businessrule</Key><Name><zh_CN>业务规则</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.rules.BusinessRulesPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TabAp><Id>tabap</Id><Key>tabap</Key></TabAp>
<TabPageAp><Id>rule_condition</Id><Key>rule_condition</Key><ParentId>tabap</ParentId></TabPageAp>
<TabPageAp><Id>rule_action</Id><Key>rule_action</Key><ParentId>tabap</ParentId></TabPageAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId><ParentId>rule_condition</ParentId></EntryAp>
<EntryFieldAp><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name><FieldId>description</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>predescription</Id><Key>predescription</Key><Name><zh_CN>predescription</zh_CN></Name><FieldId>predescription</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>enabled</zh_CN></Name><FieldId>enabled</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryAp><Id>trueentryentity</Id><Key>trueentryentity</Key><Name><zh_CN>trueentryentity</zh_CN></Name><EntryId>trueentryentity</EntryId><ParentId>rule_action</ParentId></EntryAp>
<EntryFieldAp><Id>truerulename</Id><Key>truerulename</Key><Name><zh_CN>动作</zh_CN></Name><FieldId>truerulename</FieldId><ParentId>trueentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>trueruleid</Id><Key>trueruleid</Key><Name><zh_CN>动作标识</zh_CN></Name><FieldId>trueruleid</FieldId><ParentId>trueentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>trueraiseeventtype</Id><Key>trueraiseeventtype</Key><Name><zh_CN>触发时机</zh_CN></Name><FieldId>trueraiseeventtype</FieldId><ParentId>trueentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>trueexpression</Id><Key>trueexpression</Key><Name><zh_CN>表达式</zh_CN></Name><FieldId>trueexpression</FieldId><ParentId>trueentryentity</ParentId></EntryFieldAp>
<EntryAp><Id>falseentryentity</Id><Key>falseentryentity</Key><Name><zh_CN>falseentryentity</zh_CN></Name><EntryId>falseentryentity</EntryId><ParentId>rule_action</ParentId></EntryAp>
<EntryFieldAp><Id>falserulename</Id><Key>falserulename</Key><Name><zh_CN>动作</zh_CN></Name><FieldId>falserulename</FieldId><ParentId>falseentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>falseruleid</Id><Key>falseruleid</Key><Name><zh_CN>动作标识</zh_CN></Name><FieldId>falseruleid</FieldId><ParentId>falseentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>falseraiseeventtype</Id><Key>falseraiseeventtype</Key><Name><zh_CN>触发时机</zh_CN></Name><FieldId>falseraiseeventtype</FieldId><ParentId>falseentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>falseexpression</Id><Key>falseexpression</Key><Name><zh_CN>表达式</zh_CN></Name><FieldId>falseexpression</FieldId><ParentId>falseentryentity</ParentId></EntryFieldAp>
<ToolbarAp><Id>advcontoolbarap</Id><Key>advcontoolbarap</Key></ToolbarAp>
<BarItemAp><Id>add</Id><Key>add</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>update</Id><Key>update</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>delete</Id><Key>delete</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>up</Id><Key>up</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>down</Id><Key>down</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<ToolbarAp><Id>advcontoolbarap1</Id><Key>advcontoolbarap1</Key></ToolbarAp>
<BarItemAp><Id>trueadd</Id><Key>trueadd</Key><ParentId>advcontoolbarap1</ParentId></BarItemAp>
<BarItemAp><Id>trueupdate</Id><Key>trueupdate</Key><ParentId>advcontoolbarap1</ParentId></BarItemAp>
<BarItemAp><Id>truedelete</Id><Key>truedelete</Key><ParentId>advcontoolbarap1</ParentId></BarItemAp>
<ToolbarAp><Id>advcontoolbarap2</Id><Key>advcontoolbarap2</Key></ToolbarAp>
<BarItemAp><Id>falseadd</Id><Key>falseadd</Key><ParentId>advcontoolbarap2</ParentId></BarItemAp>
<BarItemAp><Id>falseupdate</Id><Key>falseupdate</Key><ParentId>advcontoolbarap2</ParentId></BarItemAp>
<BarItemAp><Id>falsedelete</Id><Key>falsedelete</Key><ParentId>advcontoolbarap2</ParentId></BarItemAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_businessrule_zh_CN', 'bos_devpn_businessrule', 'zh_CN', '业务规则');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_precondition', 'bos_devpn_precondition', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_precondition</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_precondition</Id><Key>bos_devpn_precondition</Key><Name><zh_CN>前置条件</zh_CN></Name><PkType>0</PkType></MainEntity>
<TextField><Id>textareafield</Id><Key>textareafield</Key><Name><zh_CN>textareafield</zh_CN></Name></TextField>
<TextField><Id>conditiondescript</Id><Key>conditiondescript</Key><Name><zh_CN>conditiondescript</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_precondition', 'bos_devpn_precondition',
'DynamicFormModel', '', 'bos_devpn_precondition', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_precondition</Id><EntityId>bos_devpn_precondition</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_precondition</Id><Key>bos_devpn_precondition</Key><Name><zh_CN>前置条件</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.rules.PreConditionEditPlugin</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.newdevportal.entity.designer.rules.RuleActionFormulaPanelPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>conditiondescript</Id><Key>conditiondescript</Key><Name><zh_CN>conditiondescript</zh_CN></Name><FieldId>conditiondescript</FieldId></FieldAp>
<FieldAp><Id>textareafield</Id><Key>textareafield</Key><Name><zh_CN>textareafield</zh_CN></Name><FieldId>textareafield</FieldId></FieldAp>
<TreeViewAp><Id>treeviewap</Id><Key>treeviewap</Key></TreeViewAp><ButtonAp><Id>plus</Id><Key>plus</Key></ButtonAp>
<ButtonAp><Id>subtract</Id><Key>subtract</Key></ButtonAp><ButtonAp><Id>multiple</Id><Key>multiple</Key></ButtonAp>
<ButtonAp><Id>divide</Id><Key>divide</Key></ButtonAp><ButtonAp><Id>equal</Id><Key>equal</Key></ButtonAp>
<ButtonAp><Id>less</Id><Key>less</Key></ButtonAp><ButtonAp><Id>lessequal</Id><Key>lessequal</Key></ButtonAp>
<ButtonAp><Id>leftparentheses</Id><Key>leftparentheses</Key></ButtonAp>
<ButtonAp><Id>greater</Id><Key>greater</Key></ButtonAp><ButtonAp><Id>greaterequal</Id><Key>greaterequal</Key></ButtonAp>
<ButtonAp><Id>squarebrackets</Id><Key>squarebrackets</Key></ButtonAp>
<ButtonAp><Id>rightparentheses</Id><Key>rightparentheses</Key></ButtonAp><ButtonAp><Id>and</Id><Key>and</Key></ButtonAp>
<ButtonAp><Id>in</Id><Key>in</Key></ButtonAp><ButtonAp><Id>notin</Id><Key>notin</Key></ButtonAp>
<ButtonAp><Id>not</Id><Key>not</Key></ButtonAp><ButtonAp><Id>like</Id><Key>like</Key></ButtonAp>
<ButtonAp><Id>notlike</Id><Key>notlike</Key></ButtonAp><ButtonAp><Id>or</Id><Key>or</Key></ButtonAp>
<ButtonAp><Id>clr</Id><Key>clr</Key></ButtonAp><ButtonAp><Id>backspace</Id><Key>backspace</Key></ButtonAp>
<ButtonAp><Id>btnfunction</Id><Key>btnfunction</Key></ButtonAp><ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_precondition_zh_CN', 'bos_devpn_precondition', 'zh_CN', '前置条件');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_serviceedit', 'bos_devpn_serviceedit', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_serviceedit</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_serviceedit</Id><Key>bos_devpn_serviceedit</Key><Name><zh_CN>服务</zh_CN></Name><PkType>0</PkType></MainEntity>
<ComboField><Id>servicetype</Id><Key>servicetype</Key><Name><zh_CN>servicetype</zh_CN></Name></ComboField>
<TextField><Id>servicedescription</Id><Key>servicedescription</Key><Name><zh_CN>servicedescription</zh_CN></Name></TextField>
<TextField><Id>expression</Id><Key>expression</Key><Name><zh_CN>expression</zh_CN></Name></TextField>
<CheckBoxField><Id>fieldchanged</Id><Key>fieldchanged</Key><Name><zh_CN>fieldchanged</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>load</Id><Key>load</Key><Name><zh_CN>load</zh_CN></Name></CheckBoxField><CheckBoxField><Id>add</Id><Key>add</Key><Name><zh_CN>add</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>itemreset</Id><Key>itemreset</Key><Name><zh_CN>itemreset</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>remove</Id><Key>remove</Key><Name><zh_CN>remove</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>reset</Id><Key>reset</Key><Name><zh_CN>reset</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>selectedrowchange</Id><Key>selectedrowchange</Key><Name><zh_CN>selectedrowchange</zh_CN></Name></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_serviceedit', 'bos_devpn_serviceedit',
'DynamicFormModel', '', 'bos_devpn_serviceedit', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_serviceedit</Id><EntityId>bos_devpn_serviceedit</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_serviceedit</Id><Key>bos_devpn_serviceedit</Key><Name><zh_CN>服务</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.rules.RulesServiceEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>servicetype</Id><Key>servicetype</Key><Name><zh_CN>servicetype</zh_CN></Name><FieldId>servicetype</FieldId></FieldAp>
<FlexPanelAp><Id>eventpanel</Id><Key>eventpanel</Key></FlexPanelAp><FlexPanelAp><Id>formrulepanel</Id><Key>formrulepanel</Key></FlexPanelAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_serviceedit_zh_CN', 'bos_devpn_serviceedit', 'zh_CN', '服务');

-- The rules of a list's client and an action, under the ids the rule editors compare and open: the pages above, renamed
-- (the action's, which its rule editor opens, on an entity of its own that extends the page's).
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_listclientrules', 'ide_listclientrules',
'DynamicFormModel', 'bos_devpn_businessrule', 'bos_devpn_businessrule', 'bos_devpn_businessrule', '83bfebc8000017ac',
'<FormMetadata><Id>ide_listclientrules</Id><ParentId>bos_devpn_businessrule</ParentId><EntityId>bos_devpn_businessrule</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_businessrule</Id><Key>ide_listclientrules</Key><Name><zh_CN>列表客户端规则</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_listclientrules_zh_CN', 'ide_listclientrules', 'zh_CN', '列表客户端规则');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FBIZAPPID, FDATA) VALUES ('ide_serviceedit', 'ide_serviceedit', 'DynamicFormModel', 'bos_devpn_serviceedit', 'bos_devpn_serviceedit', '83bfebc8000017ac',
'<EntityMetadata><Id>ide_serviceedit</Id><ParentId>bos_devpn_serviceedit</ParentId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType><Name><zh_CN>服务</zh_CN></Name></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_serviceedit_zh_CN', 'ide_serviceedit', 'zh_CN', '服务');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_serviceedit', 'ide_serviceedit',
'DynamicFormModel', 'bos_devpn_serviceedit', 'bos_devpn_serviceedit', 'ide_serviceedit', '83bfebc8000017ac',
'<FormMetadata><Id>ide_serviceedit</Id><ParentId>bos_devpn_serviceedit</ParentId><EntityId>ide_serviceedit</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_serviceedit</Id><Key>ide_serviceedit</Key><Name><zh_CN>服务</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_serviceedit_zh_CN', 'ide_serviceedit', 'zh_CN', '服务');

-- The parameter forms and the print templates of the apps.
-- Both list the forms of the apps as the dynamic forms' page does, on its entity.
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_paramlist', 'bos_devpn_paramlist',
'DynamicFormModel', '', 'bos_devpn_dynamicform', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_paramlist</Id><EntityId>bos_devpn_dynamicform</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_paramlist</Id><Key>bos_devpn_paramlist</Key><Name><zh_CN>参数</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.param.ParamListplugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TreeViewAp><Id>treeviewap</Id><Key>treeviewap</Key></TreeViewAp><SearchAp><Id>search</Id><Key>search</Key></SearchAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>sourcepage</Id><Key>sourcepage</Key><Name><zh_CN>来源页面</zh_CN></Name><FieldId>sourcepage</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>应用</zh_CN></Name><FieldId>bizapp</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>function</Id><Key>function</Key><Name><zh_CN>功能分组</zh_CN></Name><FieldId>function</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>bizCloud</Id><Key>bizCloud</Key><Name><zh_CN>业务云</zh_CN></Name><FieldId>bizCloud</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>modifier</Id><Key>modifier</Key><Name><zh_CN>修改人</zh_CN></Name><FieldId>modifier</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>modifyDate</Id><Key>modifyDate</Key><Name><zh_CN>修改时间</zh_CN></Name><FieldId>modifyDate</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>like</Id><Key>like</Key><Name><zh_CN>收藏</zh_CN></Name><FieldId>like</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ToolbarAp><Id>toolbarap</Id><Key>toolbarap</Key></ToolbarAp>
<BarItemAp><Id>baritenew</Id><Key>baritenew</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>bariteexport</Id><Key>bariteexport</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>baritedelete</Id><Key>baritedelete</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>bariteinherit</Id><Key>bariteinherit</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>bariteextend</Id><Key>bariteextend</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btnclearappfunccache</Id><Key>btnclearappfunccache</Key><ParentId>toolbarap</ParentId></BarItemAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_paramlist_zh_CN', 'bos_devpn_paramlist', 'zh_CN', '参数');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_printlist', 'bos_devpn_printlist',
'DynamicFormModel', '', 'bos_devpn_dynamicform', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_printlist</Id><EntityId>bos_devpn_dynamicform</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_printlist</Id><Key>bos_devpn_printlist</Key><Name><zh_CN>打印模板</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.print.PrintListplugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TreeViewAp><Id>treeviewap</Id><Key>treeviewap</Key></TreeViewAp><SearchAp><Id>search</Id><Key>search</Key></SearchAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>应用</zh_CN></Name><FieldId>bizapp</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>function</Id><Key>function</Key><Name><zh_CN>功能分组</zh_CN></Name><FieldId>function</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>bizCloud</Id><Key>bizCloud</Key><Name><zh_CN>业务云</zh_CN></Name><FieldId>bizCloud</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>modifier</Id><Key>modifier</Key><Name><zh_CN>修改人</zh_CN></Name><FieldId>modifier</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>modifyDate</Id><Key>modifyDate</Key><Name><zh_CN>修改时间</zh_CN></Name><FieldId>modifyDate</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>like</Id><Key>like</Key><Name><zh_CN>收藏</zh_CN></Name><FieldId>like</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ToolbarAp><Id>toolbarap</Id><Key>toolbarap</Key></ToolbarAp>
<BarItemAp><Id>baritenew</Id><Key>baritenew</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>bariteexport</Id><Key>bariteexport</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>baritedelete</Id><Key>baritedelete</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>bariteinherit</Id><Key>bariteinherit</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>bariteextend</Id><Key>bariteextend</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btnclearappfunccache</Id><Key>btnclearappfunccache</Key><ParentId>toolbarap</ParentId></BarItemAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devpn_printlist_zh_CN', 'bos_devpn_printlist', 'zh_CN', '打印模板');

-- The portal's own app, in the cloud of the developer services: the app of these screens, listed by the portal's lists,
-- with a menu that opens its home; its id is one of the apps whose pages the home card of pages lists (MyPageCardPlugin).
-- Beside it the general ledger, one of the apps that the home card of maintained apps lists (MyMaintainAppCardPlugin).
INSERT INTO T_META_BIZCLOUD (FID, FNUMBER, FSEQ, FVISIBLE) VALUES ('devcloud', 'devcloud', 1, '1');
INSERT INTO T_META_BIZCLOUD_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('devcloud_zh_CN', 'devcloud', 'zh_CN', '开发服务云');
INSERT INTO T_META_BIZAPP (FID, FNUMBER, FTYPE, FBIZCLOUDID, FDEPLOYSTATUS, FAPPVERSION, FMODELTYPE, FINHERITPATH, FDATA) VALUES
('83bfebc8000017ac', 'devportal', '0', 'devcloud', '2', '1.0', 'AppModel', '', '<AppMetadata><Id>83bfebc8000017ac</Id><Number>devportal</Number>
<ModelType>AppModel</ModelType><AppElement><AppElement><Name><zh_CN>开发者门户</zh_CN></Name></AppElement></AppElement><AppMenus><AppMenuElement><Id>devportal_home</Id><Number>devportal_home</Number>
<Name><zh_CN>开发者门户</zh_CN></Name><Seq>1</Seq><FormNumber>bos_devpn_home</FormNumber><FormName>开发者门户</FormName></AppMenuElement></AppMenus></AppMetadata>'),
('gl', 'gl', '0', 'devcloud', '2', '1.0', 'AppModel', '', '<AppMetadata><Id>gl</Id><Number>gl</Number>
<ModelType>AppModel</ModelType><AppElement><AppElement><Name><zh_CN>总账</zh_CN></Name></AppElement></AppElement></AppMetadata>');
INSERT INTO T_META_BIZAPP_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('83bfebc8000017ac_zh_CN', '83bfebc8000017ac', 'zh_CN', '开发者门户'),
('gl_zh_CN', 'gl', 'zh_CN', '总账');
-- The names of the entities above, a row a language (a list or tree of business objects reads them).
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES
('bos_devpn_introduction_zh_CN', 'bos_devpn_introduction', 'zh_CN', '开发入门'),
('bos_devpn_myappcard_zh_CN', 'bos_devpn_myappcard', 'zh_CN', '我的应用'),
('bos_devpn_maintainapp_zh_CN', 'bos_devpn_maintainapp', 'zh_CN', '常用应用'),
('bos_devpn_concerned_zh_CN', 'bos_devpn_concerned', 'zh_CN', '最近业务应用'),
('bos_devpn_concernedsum_zh_CN', 'bos_devpn_concernedsum', 'zh_CN', '我的关注'),
('bos_devpn_mypage_zh_CN', 'bos_devpn_mypage', 'zh_CN', '我的页面'),
('bos_devpn_notifyboard_zh_CN', 'bos_devpn_notifyboard', 'zh_CN', '公告栏'),
('bos_devpn_quickstart_zh_CN', 'bos_devpn_quickstart', 'zh_CN', '快速入门'),
('bos_devpn_home_zh_CN', 'bos_devpn_home', 'zh_CN', '开发者门户'),
('bos_devpn_appdetail_zh_CN', 'bos_devpn_appdetail', 'zh_CN', '应用详情'),
('bos_devp_app_entrance_zh_CN', 'bos_devp_app_entrance', 'zh_CN', '新建应用'),
('bos_devpn_crtentity_zh_CN', 'bos_devpn_crtentity', 'zh_CN', '新建实体'),
('bos_devpn_myapplist_zh_CN', 'bos_devpn_myapplist', 'zh_CN', '我的应用列表'),
('bos_devpn_myapp_zh_CN', 'bos_devpn_myapp', 'zh_CN', '我的应用'),
('bos_devpn_crtpage_zh_CN', 'bos_devpn_crtpage', 'zh_CN', '新建页面'),
('bos_devpn_crtpggd_zh_CN', 'bos_devpn_crtpggd', 'zh_CN', '页面类型'),
('bos_devpn_crtpggdinf_zh_CN', 'bos_devpn_crtpggdinf', 'zh_CN', '页面信息'),
('bos_devportal_bizpagelist_zh_CN', 'bos_devportal_bizpagelist', 'zh_CN', '页面列表'),
('bos_devp_pagelayout_zh_CN', 'bos_devp_pagelayout', 'zh_CN', '布局'),
('bos_devp_pagepreview_zh_CN', 'bos_devp_pagepreview', 'zh_CN', '预览与调试'),
('bos_devportal_confirmdel_zh_CN', 'bos_devportal_confirmdel', 'zh_CN', '删除确认'),
('bos_devportal_shortcut_zh_CN', 'bos_devportal_shortcut', 'zh_CN', '收藏的页面'),
('bos_devpn_dynamicform_zh_CN', 'bos_devpn_dynamicform', 'zh_CN', '动态表单'),
('bos_devpn_entitylist_zh_CN', 'bos_devpn_entitylist', 'zh_CN', '实体'),
('bos_devp_entitydesign_zh_CN', 'bos_devp_entitydesign', 'zh_CN', '实体设计'),
('devp_entitydesign_zh_CN', 'devp_entitydesign', 'zh_CN', '实体设计'),
('bos_devpn_entitytab_zh_CN', 'bos_devpn_entitytab', 'zh_CN', '实体页签'),
('bos_devpn_entitytable_zh_CN', 'bos_devpn_entitytable', 'zh_CN', '实体数据表'),
('bos_devp_entitypropedit_zh_CN', 'bos_devp_entitypropedit', 'zh_CN', '属性'),
('bos_devp_fieldselector_zh_CN', 'bos_devp_fieldselector', 'zh_CN', '选择字段'),
('bos_devpn_entityselector_zh_CN', 'bos_devpn_entityselector', 'zh_CN', '选择实体'),
('bos_devp_tabledict_zh_CN', 'bos_devp_tabledict', 'zh_CN', '数据表字典'),
('bos_devp_entitytableref_zh_CN', 'bos_devp_entitytableref', 'zh_CN', '实体数据表'),
('bos_devpn_tabledetail_zh_CN', 'bos_devpn_tabledetail', 'zh_CN', '数据表'),
('bos_devpn_opprogress_zh_CN', 'bos_devpn_opprogress', 'zh_CN', '同步进度'),
('bos_devpn_operationmes_zh_CN', 'bos_devpn_operationmes', 'zh_CN', '操作'),
('bos_devpn_optype_zh_CN', 'bos_devpn_optype', 'zh_CN', '操作类型'),
('bos_devpn_operpermselect_zh_CN', 'bos_devpn_operpermselect', 'zh_CN', '权限项'),
('bos_devpn_permission_zh_CN', 'bos_devpn_permission', 'zh_CN', '权限'),
('bos_devpn_businessrule_zh_CN', 'bos_devpn_businessrule', 'zh_CN', '业务规则'),
('bos_devpn_precondition_zh_CN', 'bos_devpn_precondition', 'zh_CN', '前置条件'),
('bos_devpn_serviceedit_zh_CN', 'bos_devpn_serviceedit', 'zh_CN', '服务');

-- page list dialogs and home pages
-- The page list's new page: the wizard of a new page under the id the list opens it by (on an entity of that id too,
-- extending the wizard's), its steps in the list's group.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FBIZAPPID, FDATA) VALUES ('bos_devp_entrance', 'bos_devp_entrance', 'DynamicFormModel', 'bos_devpn_crtpage', 'bos_devpn_crtpage', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devp_entrance</Id><ParentId>bos_devpn_crtpage</ParentId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType><Name><zh_CN>创建页面向导</zh_CN></Name></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_entrance', 'bos_devp_entrance',
'DynamicFormModel', 'bos_devpn_crtpage', 'bos_devpn_crtpage', 'bos_devp_entrance', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_entrance</Id><ParentId>bos_devpn_crtpage</ParentId><EntityId>bos_devp_entrance</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_crtpage</Id><Key>bos_devp_entrance</Key><Name><zh_CN>创建页面向导</zh_CN></Name></FormAp></Items></FormMetadata>');
-- The page list's dialogs on the chosen page: where it sits (its cloud, app and group), its move to another group of
-- the app, a copy of a print template and an extension of the page, each of the number and name entered.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devportal_hierarchy', 'bos_devportal_hierarchy', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devportal_hierarchy</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devportal_hierarchy</Id><Key>bos_devportal_hierarchy</Key><Name><zh_CN>页面层级</zh_CN></Name><PkType>0</PkType></MainEntity>
<BasedataField><Id>bizcloud</Id><Key>bizcloud</Key><Name><zh_CN>bizcloud</zh_CN></Name><BaseEntityId>bos_devportal_bizcloud</BaseEntityId></BasedataField>
<BasedataField><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>bizapp</zh_CN></Name><BaseEntityId>bos_devportal_bizapp</BaseEntityId></BasedataField>
<TextField><Id>bizunit</Id><Key>bizunit</Key><Name><zh_CN>bizunit</zh_CN></Name></TextField><TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devportal_hierarchy', 'bos_devportal_hierarchy',
'DynamicFormModel', '', 'bos_devportal_hierarchy', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devportal_hierarchy</Id><EntityId>bos_devportal_hierarchy</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devportal_hierarchy</Id><Key>bos_devportal_hierarchy</Key><Name><zh_CN>页面层级</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.page.PageHierarchyPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>bizcloud</Id><Key>bizcloud</Key><Name><zh_CN>业务云</zh_CN></Name><FieldId>bizcloud</FieldId><Lock>new,edit</Lock></FieldAp>
<FieldAp><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>应用</zh_CN></Name><FieldId>bizapp</FieldId><Lock>new,edit</Lock></FieldAp>
<FieldAp><Id>bizunit</Id><Key>bizunit</Key><Name><zh_CN>功能分组</zh_CN></Name><FieldId>bizunit</FieldId><Lock>new,edit</Lock></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>页面编码</zh_CN></Name><FieldId>number</FieldId><Lock>new,edit</Lock></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>定位</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devportal_movepage', 'bos_devportal_movepage', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devportal_movepage</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devportal_movepage</Id><Key>bos_devportal_movepage</Key><Name><zh_CN>移动页面</zh_CN></Name><PkType>0</PkType></MainEntity>
<TextField><Id>bizunit</Id><Key>bizunit</Key><Name><zh_CN>bizunit</zh_CN></Name></TextField></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devportal_movepage', 'bos_devportal_movepage',
'DynamicFormModel', '', 'bos_devportal_movepage', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devportal_movepage</Id><EntityId>bos_devportal_movepage</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devportal_movepage</Id><Key>bos_devportal_movepage</Key><Name><zh_CN>移动页面</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.page.PageMovePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>bizunit</Id><Key>bizunit</Key><Name><zh_CN>目标功能分组</zh_CN></Name><FieldId>bizunit</FieldId></FieldAp><ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devportal_copypage', 'bos_devportal_copypage', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devportal_copypage</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devportal_copypage</Id><Key>bos_devportal_copypage</Key><Name><zh_CN>复制页面</zh_CN></Name><PkType>0</PkType></MainEntity><TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name></TextField><TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name></TextField></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devportal_copypage', 'bos_devportal_copypage',
'DynamicFormModel', '', 'bos_devportal_copypage', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devportal_copypage</Id><EntityId>bos_devportal_copypage</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devportal_copypage</Id><Key>bos_devportal_copypage</Key><Name><zh_CN>复制页面</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.page.PageCopyPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId></FieldAp><FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId></FieldAp><ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devp_extappextpage', 'bos_devp_extappextpage', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devp_extappextpage</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devp_extappextpage</Id><Key>bos_devp_extappextpage</Key><Name><zh_CN>扩展页面</zh_CN></Name><PkType>0</PkType></MainEntity><TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name></TextField><TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name></TextField></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_extappextpage', 'bos_devp_extappextpage',
'DynamicFormModel', '', 'bos_devp_extappextpage', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_extappextpage</Id><EntityId>bos_devp_extappextpage</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devp_extappextpage</Id><Key>bos_devp_extappextpage</Key><Name><zh_CN>扩展页面</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.newdevportal.page.PageExtendPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId></FieldAp><FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId></FieldAp><ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
-- The pages the summary card opens for an app's bills and base data, reports and cards: the dynamic forms' page above,
-- renamed, each on an entity of its own that extends the page's; and the detail of an entity the page card opens, in its
-- plainest form.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FBIZAPPID, FDATA) VALUES ('bos_devpn_entityform', 'bos_devpn_entityform', 'DynamicFormModel', 'bos_devpn_dynamicform', 'bos_devpn_dynamicform', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_entityform</Id><ParentId>bos_devpn_dynamicform</ParentId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType><Name><zh_CN>单据</zh_CN></Name></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_entityform', 'bos_devpn_entityform',
'DynamicFormModel', 'bos_devpn_dynamicform', 'bos_devpn_dynamicform', 'bos_devpn_entityform', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_entityform</Id><ParentId>bos_devpn_dynamicform</ParentId><EntityId>bos_devpn_entityform</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_dynamicform</Id><Key>bos_devpn_entityform</Key><Name><zh_CN>单据</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FBIZAPPID, FDATA) VALUES ('bos_devpn_reportform', 'bos_devpn_reportform', 'DynamicFormModel', 'bos_devpn_dynamicform', 'bos_devpn_dynamicform', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_reportform</Id><ParentId>bos_devpn_dynamicform</ParentId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType><Name><zh_CN>报表</zh_CN></Name></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_reportform', 'bos_devpn_reportform',
'DynamicFormModel', 'bos_devpn_dynamicform', 'bos_devpn_dynamicform', 'bos_devpn_reportform', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_reportform</Id><ParentId>bos_devpn_dynamicform</ParentId><EntityId>bos_devpn_reportform</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_dynamicform</Id><Key>bos_devpn_reportform</Key><Name><zh_CN>报表</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FBIZAPPID, FDATA) VALUES ('bos_devp_cardlist', 'bos_devp_cardlist', 'DynamicFormModel', 'bos_devpn_dynamicform', 'bos_devpn_dynamicform', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devp_cardlist</Id><ParentId>bos_devpn_dynamicform</ParentId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType><Name><zh_CN>卡片</zh_CN></Name></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devp_cardlist', 'bos_devp_cardlist',
'DynamicFormModel', 'bos_devpn_dynamicform', 'bos_devpn_dynamicform', 'bos_devp_cardlist', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devp_cardlist</Id><ParentId>bos_devpn_dynamicform</ParentId><EntityId>bos_devp_cardlist</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_dynamicform</Id><Key>bos_devp_cardlist</Key><Name><zh_CN>卡片</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_devpn_entitydetail', 'bos_devpn_entitydetail', 'DynamicFormModel', '83bfebc8000017ac',
'<EntityMetadata><Id>bos_devpn_entitydetail</Id><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><MainEntity><Id>bos_devpn_entitydetail</Id><Key>bos_devpn_entitydetail</Key><Name><zh_CN>实体详情</zh_CN></Name><PkType>0</PkType></MainEntity></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_devpn_entitydetail', 'bos_devpn_entitydetail',
'DynamicFormModel', '', 'bos_devpn_entitydetail', '83bfebc8000017ac',
'<FormMetadata><Id>bos_devpn_entitydetail</Id><EntityId>bos_devpn_entitydetail</EntityId><BizappId>83bfebc8000017ac</BizappId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>bos_devpn_entitydetail</Id><Key>bos_devpn_entitydetail</Key><Name><zh_CN>实体详情</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_entrance_zh_CN', 'bos_devp_entrance', 'zh_CN', '创建页面向导'),
('bos_devportal_hierarchy_zh_CN', 'bos_devportal_hierarchy', 'zh_CN', '页面层级'), ('bos_devportal_movepage_zh_CN', 'bos_devportal_movepage', 'zh_CN', '移动页面'),
('bos_devportal_copypage_zh_CN', 'bos_devportal_copypage', 'zh_CN', '复制页面'), ('bos_devp_extappextpage_zh_CN', 'bos_devp_extappextpage', 'zh_CN', '扩展页面'),
('bos_devpn_entityform_zh_CN', 'bos_devpn_entityform', 'zh_CN', '单据'), ('bos_devpn_reportform_zh_CN', 'bos_devpn_reportform', 'zh_CN', '报表'),
('bos_devp_cardlist_zh_CN', 'bos_devp_cardlist', 'zh_CN', '卡片'), ('bos_devpn_entitydetail_zh_CN', 'bos_devpn_entitydetail', 'zh_CN', '实体详情');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devportal_hierarchy_zh_CN', 'bos_devportal_hierarchy', 'zh_CN', '页面层级'),
('bos_devportal_movepage_zh_CN', 'bos_devportal_movepage', 'zh_CN', '移动页面'), ('bos_devportal_copypage_zh_CN', 'bos_devportal_copypage', 'zh_CN', '复制页面'),
('bos_devp_extappextpage_zh_CN', 'bos_devp_extappextpage', 'zh_CN', '扩展页面'), ('bos_devpn_entitydetail_zh_CN', 'bos_devpn_entitydetail', 'zh_CN', '实体详情'),
('bos_devp_entrance_zh_CN', 'bos_devp_entrance', 'zh_CN', '创建页面向导'), ('bos_devpn_entityform_zh_CN', 'bos_devpn_entityform', 'zh_CN', '单据'),
('bos_devpn_reportform_zh_CN', 'bos_devpn_reportform', 'zh_CN', '报表'), ('bos_devp_cardlist_zh_CN', 'bos_devp_cardlist', 'zh_CN', '卡片');
