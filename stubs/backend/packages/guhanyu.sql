PRAGMA user_version = 1;
-- guhanyu.db：古汉语包（类型 10），古汉语字义与书证。id 为字的 Unicode 码，count 为义项数，text 为 HTML。
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');
CREATE TABLE item (id INTEGER PRIMARY KEY, count INTEGER, text TEXT);
INSERT INTO item VALUES
(22909, 3, '<p><b>好</b> hǎo</p><p>①女子貌美。《战国策·赵策》：“鬼侯有子而好，故入之于纣。”</p><p>②美好；善。</p><p><b>好</b> hào</p><p>③喜爱。《论语·学而》：“未若贫而乐，富而好礼者也。”</p>'),
(22825, 3, '<p><b>天</b> tiān</p><p>①天空。《荀子·劝学》：“不登高山，不知天之高也。”</p><p>②自然。《荀子·天论》：“天行有常，不为尧存，不为桀亡。”</p><p>③古代在额头刺字的刑罚。《周易·睽》：“其人天且劓。”</p>'),
(20154, 3, '<p><b>人</b> rén</p><p>①人，人类。《孟子·公孙丑上》：“人皆有不忍人之心。”</p><p>②别人。《论语·学而》：“人不知而不愠，不亦君子乎？”</p><p>③民，百姓。</p>'),
(22823, 3, '<p><b>大</b> dà</p><p>①大，与“小”相对。《庄子·逍遥游》：“鲲之大，不知其几千里也。”</p><p>②重要；重大。</p><p><b>大</b> tài</p><p>③同“太”。</p>'),
(20013, 3, '<p><b>中</b> zhōng</p><p>①中间，中央。《诗经·秦风·蒹葭》：“溯游从之，宛在水中央。”</p><p><b>中</b> zhòng</p><p>②符合；合乎。《荀子·劝学》：“木直中绳。”</p><p>③射中；击中。</p>');
