PRAGMA user_version = 1;
-- ciku_full.db：完整词库包（类型 8），词语的完整注解（HTML）。
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');
CREATE TABLE zhujie (word TEXT PRIMARY KEY, zhujie TEXT);
INSERT INTO zhujie VALUES
('你好', '<p><b>你好</b> nǐ hǎo</p><p>敬辞，见面时打招呼用。</p><p>例：老师，你好！</p>'),
('好人', '<p><b>好人</b> hǎo rén</p><p>①品行好的人。</p><p>②身体健康、没有疾病的人。</p><p>③指一团和气、不得罪人的人：老～主义。</p>'),
('天空', '<p><b>天空</b> tiān kōng</p><p>日月星辰罗列的广大空间。</p><p>例：蔚蓝的天空飘着几朵白云。</p>'),
('大人', '<p><b>大人</b> dà rén</p><p>①成年人：～和孩子都来了。</p><p>②敬辞，称长辈，多用于书信。</p><p>③旧时称地位高的官长。</p>'),
('中国', '<p><b>中国</b> zhōng guó</p><p>①中华人民共和国的简称。</p><p>②古代指中原地区，与“四夷”相对。</p>'),
('好好学习', '<p><b>好好学习</b> hǎo hǎo xué xí</p><p>认真努力地学习。常与“天天向上”连用，勉励学生勤学上进。</p>');
