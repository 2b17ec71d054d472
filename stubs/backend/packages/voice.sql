PRAGMA user_version = 1;
-- voice.db：语音包（类型 2）。name 为 KeyEncoder.encodeKey 给出的键（带调音节加 3），data 为 WAV：8 kHz 单声道 8 位 PCM，
-- 44 字节头（RIFF 大小 36+1600，data 大小 1600）后接 1600 个 0 字节（恒定电平，无声），约 0.2 秒。
-- || 的结果是 TEXT，所以 CAST 回 BLOB（字节不变）。
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');
CREATE TABLE voice (name TEXT PRIMARY KEY, data BLOB);
INSERT INTO voice SELECT column1, CAST(X'524946466406000057415645666D74201000000001000100401F0000401F0000010008006461746140060000' || zeroblob(1600) AS BLOB)
FROM (VALUES ('hǎo3'), ('hào3'), ('tiān3'), ('rén3'), ('dà3'), ('dài3'), ('zhōng3'), ('zhòng3'),
	('nǐ3'), ('kōng3'), ('guó3'), ('xué3'), ('xí3'));
