PRAGMA user_version = 1;
-- kangxi.db：康熙字典包（类型 7）。id 为字的 Unicode 码，count 为义项数，text 为 HTML（繁体原文节选）。
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');
CREATE TABLE item (id INTEGER PRIMARY KEY, count INTEGER, text TEXT);
INSERT INTO item VALUES
(22909, 2, '<p>【丑集下】【女字部】</p><p>《唐韻》呼皓切，蒿上聲。《說文》美也。從女子。</p><p>又去聲。愛也。</p>'),
(22825, 1, '<p>【丑集上】【大字部】</p><p>《唐韻》他前切，腆平聲。《說文》顚也。至高無上，從一大。</p>'),
(20154, 1, '<p>【子集中】【人字部】</p><p>《唐韻》如鄰切，音仁。《說文》天地之性最貴者也。</p>'),
(22823, 2, '<p>【丑集上】【大字部】</p><p>《唐韻》徒蓋切。《說文》天大，地大，人亦大，故大象人形。</p><p>又音太。</p>'),
(20013, 2, '<p>【子集上】【丨字部】</p><p>《唐韻》陟弓切，音忠。《說文》內也。從口丨，上下通。</p><p>又去聲。矢至的曰中。</p>');
