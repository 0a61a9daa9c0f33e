-- Schema and seed of the ValsaTra Office database (H2 1.4.200).
-- Load with org.h2.tools.RunScript into a new database, e.g. ./data/valsatra.
-- c_modifytime holds BasicQuery's packed date: 72747504000000 is 2024-01-01 00:00:00.

CREATE SEQUENCE s_node START WITH 10000;

CREATE TABLE t_node (
  c_id BIGINT NOT NULL PRIMARY KEY,
  c_type INT NOT NULL,
  c_identifier VARCHAR DEFAULT '',
  c_imageid BIGINT DEFAULT 0,
  c_ownerid BIGINT DEFAULT 0,
  c_protection INT DEFAULT 0,
  c_comment VARCHAR DEFAULT '',
  c_modifyid BIGINT DEFAULT 0,
  c_modifytime BIGINT DEFAULT 0,
  c_attribute VARCHAR DEFAULT '',
  c_data VARCHAR DEFAULT ''
);
CREATE INDEX i_node_type ON t_node(c_type);

CREATE TABLE t_tree (
  c_parentid BIGINT NOT NULL,
  c_childid BIGINT NOT NULL,
  c_position INT DEFAULT 0
);
CREATE INDEX i_tree_parent ON t_tree(c_parentid);
CREATE INDEX i_tree_child ON t_tree(c_childid);

CREATE TABLE t_treeroot (
  c_rootid BIGINT NOT NULL,
  c_usergroupid BIGINT DEFAULT 0,
  c_module VARCHAR DEFAULT '',
  c_position INT DEFAULT 0
);

CREATE TABLE t_lob (
  c_id BIGINT NOT NULL PRIMARY KEY,
  c_digest VARCHAR DEFAULT '',
  c_table VARCHAR DEFAULT '',
  c_data BLOB
);

CREATE TABLE t_thumbnail (
  c_id BIGINT NOT NULL PRIMARY KEY,
  c_data BLOB
);

-- database version, checked by ServiceUtility.checkDatabaseVersion
INSERT INTO t_node (c_id, c_type, c_identifier, c_protection, c_modifytime, c_attribute, c_data)
VALUES (1, 500, 'Database', 2, 72747504000000, '<attributes>
<version>P.1.1</version>
</attributes>', '');

-- settings, named by the first tag of c_data
INSERT INTO t_node (c_id, c_type, c_identifier, c_protection, c_modifytime, c_attribute, c_data)
VALUES (2, 404, 'thumbnail', 2, 72747504000000, '',
'<thumbnail><enable>true</enable><size>150</size></thumbnail>');
INSERT INTO t_node (c_id, c_type, c_identifier, c_protection, c_modifytime, c_attribute, c_data)
VALUES (3, 404, 'server', 2, 72747504000000, '', '<server></server>');
INSERT INTO t_node (c_id, c_type, c_identifier, c_protection, c_modifytime, c_attribute, c_data)
VALUES (4, 404, 'papersign', 2, 72747504000000, '',
'<papersign><product><id>1</id><name>Slide basic</name><format><id>1</id><name>A4 portrait</name><width>210</width><height>297</height></format><format><id>2</id><name>A4 landscape</name><width>297</width><height>210</height></format></product><product><id>7</id><name>Slide cover</name><format><id>1</id><name>A5 portrait</name><width>148</width><height>210</height></format></product></papersign>');

-- modules, read in identifier order: the archive comes first
INSERT INTO t_node (c_id, c_type, c_identifier, c_protection, c_modifytime, c_attribute, c_data)
VALUES (5, 403, 'Archive', 2, 72747504000000, '<attributes>
<type>MODULE_ARCHIVE</type>
<help>src/main/resources/help/index.html</help>
</attributes>', '');
INSERT INTO t_node (c_id, c_type, c_identifier, c_protection, c_modifytime, c_attribute, c_data)
VALUES (6, 403, 'Studio', 2, 72747504000000, '<attributes>
<type>MODULE_STUDIO</type>
<help>src/main/resources/help/index.html</help>
</attributes>', '');

-- the root folder of the archive tree
INSERT INTO t_node (c_id, c_type, c_identifier, c_protection, c_modifytime, c_attribute, c_data)
VALUES (7, 2, 'Archive', 0, 72747504000000, '', '');
INSERT INTO t_treeroot (c_rootid, c_position) VALUES (7, 0);
