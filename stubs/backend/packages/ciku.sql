PRAGMA user_version = 1;
-- ciku.db：词库包（类型 3）。pinyin、tongyici、fanyici 以 '#' 分隔，zhujie 为 HTML，type 1 词语 / 2 成语。
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');
CREATE TABLE word (id INTEGER PRIMARY KEY, word TEXT UNIQUE, pinyin TEXT, tongyici TEXT, fanyici TEXT, zhujie TEXT, type INTEGER);
INSERT INTO word VALUES
(1, '你好', 'nǐ#hǎo', '您好', '', '<p>敬辞，见面时打招呼用。</p>', 1),
(2, '好人', 'hǎo#rén', '善人#好汉', '坏人#恶人', '<p>品行好的人。</p>', 1),
(3, '天空', 'tiān#kōng', '天宇#太空', '大地', '<p>日月星辰罗列的广大空间。</p>', 1),
(4, '大人', 'dà#rén', '成人', '小孩#孩子', '<p>成年人；敬辞，称长辈。</p>', 1),
(5, '中国', 'zhōng#guó', '中华#华夏', '', '<p>中华人民共和国的简称。</p>', 1),
(6, '好好学习', 'hǎo#hǎo#xué#xí', '勤奋学习', '', '<p>认真努力地学习。</p>', 2);
