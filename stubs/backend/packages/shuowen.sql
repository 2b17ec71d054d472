PRAGMA user_version = 1;
-- shuowen.db：说文解字包（类型 6）。id 为字的 Unicode 码，count 为义项数，text 为 HTML（大徐本原文）。
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');
CREATE TABLE item (id INTEGER PRIMARY KEY, count INTEGER, text TEXT);
INSERT INTO item VALUES
(22909, 1, '<p><b>好</b> 卷十二 女部</p><p>美也。从女、子。呼皓切。</p>'),
(22825, 1, '<p><b>天</b> 卷一 一部</p><p>顚也。至高無上，从一、大。他前切。</p>'),
(20154, 1, '<p><b>人</b> 卷八 人部</p><p>天地之性最貴者也。象臂脛之形。凡人之屬皆从人。如鄰切。</p>'),
(22823, 1, '<p><b>大</b> 卷十 大部</p><p>天大，地大，人亦大。故大象人形。凡大之屬皆从大。徒蓋切。</p>'),
(20013, 1, '<p><b>中</b> 卷一 丨部</p><p>內也。从口。丨，上下通。陟弓切。</p>');
