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
