-- Stand-in for p012's catalogue server: database v200 with the tables the code reads (see
-- shared/FORMATS.md) and a few rows. serverid.name is the file server's host; the app's http
-- URLs reach the HTTP stand-in (stubs/standin/HttpStandIn.java) through the JVM's proxy setting.
SET NAMES utf8mb4;
CREATE DATABASE IF NOT EXISTS v200 CHARACTER SET utf8mb4;
CREATE OR REPLACE USER 'test'@'localhost' IDENTIFIED VIA mysql_native_password USING PASSWORD('YOUR_DB_PASSWORD');
CREATE OR REPLACE USER 'test'@'127.0.0.1' IDENTIFIED VIA mysql_native_password USING PASSWORD('YOUR_DB_PASSWORD');
GRANT SELECT ON v200.* TO 'test'@'localhost', 'test'@'127.0.0.1';
USE v200;
CREATE OR REPLACE TABLE serverid (name VARCHAR(100));
CREATE OR REPLACE TABLE textbook (name VARCHAR(100), src VARCHAR(200), classtype VARCHAR(50),
  grade VARCHAR(50), subject VARCHAR(50), publisher VARCHAR(50));
CREATE OR REPLACE TABLE class (name VARCHAR(50));
CREATE OR REPLACE TABLE subject (name VARCHAR(50));
CREATE OR REPLACE TABLE publisher (name VARCHAR(50));
INSERT INTO serverid VALUES ('files.example');
INSERT INTO textbook VALUES
  ('一年级语文上册', '/books/g1yuwen.rar', '点读教材', '一年级', '语文', '人教版'),
  ('三年级英语上册', '/books/g3english.rar', '点读教材', '三年级', '英语', '外研版'),
  ('三年级数学上册', '/books/g3math.rar', '点读教材', '三年级', '数学', '人教版'),
  ('三年级英语动画', '/books/g3cartoon.rar', '动画教材', '三年级', '英语', '外研版');
INSERT INTO class VALUES ('一年级'), ('三年级');
INSERT INTO subject VALUES ('语文'), ('数学'), ('英语');
INSERT INTO publisher VALUES ('人教版'), ('外研版');
