-- What the permission service (stand-in kd.bos.permission.service.PermissionServiceImpl, route permission) grants to whom.
-- A dimension object is an organisation (FDIMTYPE 'DIM_ORG') or an object of another dimension (FDIMTYPE its entity);
-- an app (FBIZAPPID) left null holds in every app. The entities' own permission items are in T_PERM_FUNCTIONPERM (db/schema.sql).
-- Function permission items granted to a user directly: the item on the entity, in a dimension object.
CREATE TABLE IF NOT EXISTS T_PERM_USERPERM (FUSERID BIGINT, FDIMTYPE VARCHAR, FDIMOBJID BIGINT, FBIZAPPID VARCHAR,
	FENTITYTYPEID VARCHAR, FPERMITEMID VARCHAR);
-- Roles, the items each grants, and the users that hold a role in a dimension object.
CREATE TABLE IF NOT EXISTS T_PERM_ROLE (FID VARCHAR PRIMARY KEY, FNUMBER VARCHAR, FNAME VARCHAR);
CREATE TABLE IF NOT EXISTS T_PERM_ROLEPERM (FROLEID VARCHAR, FBIZAPPID VARCHAR, FENTITYTYPEID VARCHAR, FPERMITEMID VARCHAR);
CREATE TABLE IF NOT EXISTS T_PERM_USERROLE (FUSERID BIGINT, FROLEID VARCHAR, FDIMTYPE VARCHAR, FDIMOBJID BIGINT);
-- Administrators (FADMINTYPE '10' the super administrator, who holds every permission; '20' an organisation administrator),
-- a row for each app (FBIZAPPID) or organisation (FORGID) an administrator is in charge of, or one row with neither.
CREATE TABLE IF NOT EXISTS T_PERM_ADMIN (FUSERID BIGINT, FADMINTYPE VARCHAR, FBIZAPPID VARCHAR, FORGID BIGINT);
-- Data rules (an id, number and name) of an entity, for a user or for the holders of a role: for a permission item
-- (FPERMITEMID, null for every item) the rows the user may reach, as a filter (FRULE, QFilter.toSerializedString); several
-- rules add up.
CREATE TABLE IF NOT EXISTS T_PERM_DATARULE (FID BIGINT, FNUMBER VARCHAR, FNAME VARCHAR, FUSERID BIGINT, FROLEID VARCHAR,
	FENTITYTYPEID VARCHAR, FPERMITEMID VARCHAR, FRULE VARCHAR);
-- Field control rules of an entity, for a user or for the holders of a role, on the bills of an organisation: a field the
-- user may not read (FCANNOTREAD '1') or may not change (FCANNOTWRITE '1').
CREATE TABLE IF NOT EXISTS T_PERM_FIELDRULE (FUSERID BIGINT, FROLEID VARCHAR, FENTITYTYPEID VARCHAR, FORGID BIGINT,
	FFIELDKEY VARCHAR, FCANNOTREAD CHAR(1) DEFAULT '0', FCANNOTWRITE CHAR(1) DEFAULT '0');
-- The names of the permission items, one row a language.
CREATE TABLE IF NOT EXISTS T_PERM_PERMITEM_L (FPKID VARCHAR, FID VARCHAR, FLOCALEID VARCHAR, FNAME VARCHAR);

-- The seeded user administrator is the super user; nothing else is granted.
INSERT INTO T_PERM_ADMIN (FUSERID, FADMINTYPE) VALUES (100, '10');
-- The permission items of the sample bill demo_bill1 (016_sample), whose design controls its functions: view, and the
-- item that its audit names; the build of its runtime metadata writes them again from its design.
INSERT INTO T_PERM_FUNCTIONPERM (FID, FENTITYTYPEID, FDENTITYTYPEID, FPERMITEMID) VALUES
('demo_bill1_view', 'demo_bill1', 'demo_bill1', '47150e89000000ac'), ('demo_bill1_audit', 'demo_bill1', 'demo_bill1', 'demo_audit');
-- Those items, by number and name.
INSERT INTO T_PERM_PERMITEM (FID, FNUMBER) VALUES ('47150e89000000ac', 'view'), ('demo_audit', 'audit');
INSERT INTO T_PERM_PERMITEM_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('47150e89000000ac_zh_CN', '47150e89000000ac', 'zh_CN', '查看'),
('demo_audit_zh_CN', 'demo_audit', 'zh_CN', '审核');
-- The apps a business object is published to (perm_bizobjapp, table T_PERM_BIZOBJAPP of db/schema.sql: the entity's number,
-- FBIZOBJID, and its app's id, FBIZAPPID), which an API service's page and the export read for the object's app; the sample
-- app's bills are published to it.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('perm_bizobjapp', 'perm_bizobjapp', 'BaseFormModel',
'<EntityMetadata><Id>perm_bizobjapp</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>perm_bizobjapp</Id><Key>perm_bizobjapp</Key><Name><zh_CN>业务对象应用</zh_CN></Name><TableName>T_PERM_BIZOBJAPP</TableName><PkType>0</PkType></BaseEntity>
<BasedataField><Id>bizobj</Id><Key>bizobj</Key><Name><zh_CN>业务对象</zh_CN></Name><FieldName>fbizobjid</FieldName><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
<BasedataField><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>应用</zh_CN></Name><FieldName>fbizappid</FieldName><BaseEntityId>bos_devportal_bizapp</BaseEntityId></BasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('perm_bizobjapp', 'perm_bizobjapp',
'BaseFormModel', '', 'perm_bizobjapp', '<FormMetadata><Id>perm_bizobjapp</Id><EntityId>perm_bizobjapp</EntityId><ModelType>BaseFormModel</ModelType>
<Items><BillFormAp><Id>perm_bizobjapp</Id><Key>perm_bizobjapp</Key><Name><zh_CN>业务对象应用</zh_CN></Name></BillFormAp>
<FieldAp><Id>bizobj</Id><Key>bizobj</Key><Name><zh_CN>业务对象</zh_CN></Name><FieldId>bizobj</FieldId></FieldAp>
<FieldAp><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>应用</zh_CN></Name><FieldId>bizapp</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('perm_bizobjapp_zh_CN', 'perm_bizobjapp', 'zh_CN', '业务对象应用');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('perm_bizobjapp_zh_CN', 'perm_bizobjapp', 'zh_CN', '业务对象应用');
INSERT INTO T_PERM_BIZOBJAPP (FID, FBIZOBJID, FBIZAPPID) VALUES ('demo_bill1_demo', 'demo_bill1', 'demo'),
('demo_bill2_demo', 'demo_bill2', 'demo'), ('demo_showpara_demo', 'demo_showpara', 'demo');
