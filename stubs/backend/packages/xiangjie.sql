PRAGMA user_version = 1;
-- xiangjie.db：详解包（类型 1），现代汉语字义。id 为字的 Unicode 码，count 为义项数，text 为 HTML。
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');
CREATE TABLE item (id INTEGER PRIMARY KEY, count INTEGER, text TEXT);
INSERT INTO item VALUES
(22909, 5, '<p><b>好</b> hǎo</p><p>①优点多的；使人满意的，与“坏”相对：～人｜～事。</p><p>②友爱；和睦：友～｜相～。</p><p>③容易：这事～办。</p><p>④表示完成：饭做～了。</p><p><b>好</b> hào</p><p>⑤喜爱：爱～｜～学。</p>'),
(22825, 4, '<p><b>天</b> tiān</p><p>①天空：～上｜蓝～。</p><p>②一昼夜，或专指白天：今～｜～亮了。</p><p>③季节；气候：春～｜～冷。</p><p>④自然的；天生的：～然｜～性。</p>'),
(20154, 3, '<p><b>人</b> rén</p><p>①能制造工具并使用工具进行劳动的高等动物：男～｜～类。</p><p>②别人：助～为乐。</p><p>③人的品质、性情：为～。</p>'),
(22823, 4, '<p><b>大</b> dà</p><p>①在体积、面积、数量、力量等方面超过一般，与“小”相对：～山｜～雨。</p><p>②程度深：～红｜～热天。</p><p>③年纪较长的；排行第一的：老～｜～哥。</p><p><b>大</b> dài</p><p>④〔大夫〕医生。</p>'),
(20013, 4, '<p><b>中</b> zhōng</p><p>①和四方、上下或两端距离同等的地位：～心｜～央。</p><p>②在一定范围内：空～｜家～。</p><p>③性质、等级在两端之间的：～等｜～学。</p><p><b>中</b> zhòng</p><p>④正对上；恰好合上：～奖｜猜～了。</p>');
