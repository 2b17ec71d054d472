PRAGMA user_version = 1;
-- bishun.db：笔顺动画包（类型 5）。id 为字的 Unicode 码，data 为占位数据（这里没有视频编码器）。
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');
CREATE TABLE movie (id INTEGER PRIMARY KEY, data BLOB);
INSERT INTO movie SELECT column1, zeroblob(64) FROM (VALUES (22909), (22825), (20154), (22823), (20013));
