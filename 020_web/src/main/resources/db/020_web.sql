-- 020_web: what the web actions need beyond 011's schema and seed rows.
-- The language rows of a cloud have a description, which the metadata DAO reads when the designer's SVN actions make a
-- cloud's files.
ALTER TABLE T_META_BIZCLOUD_L ADD COLUMN IF NOT EXISTS FDESCRIPTION VARCHAR;
