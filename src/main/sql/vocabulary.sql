-- vocabulary.db: the read-only learning lists behind VocabularyDatabase and its DAOs.
-- word holds JSON: {"v":[{"u":group,"w":[{"n":word,"p":pinyin,"d":definition,"f":frequency}]}]};
-- every key is required ("f" only in vocabulary). press 9 and vocabulary 83 are never listed.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE summary (_id INTEGER PRIMARY KEY, name TEXT, description TEXT);
INSERT INTO summary VALUES
(1, '小学语文', '人教版小学语文生字词'),
(2, '成语积累', '常用成语分类积累');

CREATE TABLE press (_id INTEGER PRIMARY KEY, name TEXT, description TEXT, summary_id INTEGER);
INSERT INTO press VALUES
(1, '一年级上册', '人教版', 1),
(2, '一年级下册', '人教版', 1),
(3, '二年级上册', '人教版', 1),
(4, '常用成语', '按主题分类', 2);

-- type 1: characters (GradeWordActivity), type 2: words with definitions (ExamGradedListActivity)
CREATE TABLE vocabulary (_id INTEGER PRIMARY KEY, name TEXT, description TEXT, title TEXT,
	word TEXT, press_id INTEGER, type INTEGER, sort INTEGER);
INSERT INTO vocabulary VALUES
(1, '识字1 天地人', '天 地 人 你 我 他', '一年级上册',
'{"v":[{"u":"会认的字","w":[{"n":"天","p":"tiān","d":"","f":"1"},{"n":"地","p":"dì","d":"","f":"1"},{"n":"人","p":"rén","d":"","f":"1"},{"n":"你","p":"nǐ","d":"","f":"1"},{"n":"我","p":"wǒ","d":"","f":"1"},{"n":"他","p":"tā","d":"","f":"1"}]},{"u":"会写的字","w":[{"n":"一","p":"yī","d":"","f":"1"},{"n":"二","p":"èr","d":"","f":"1"},{"n":"三","p":"sān","d":"","f":"1"},{"n":"上","p":"shàng","d":"","f":"1"}]}]}',
1, 1, 1),
(2, '识字2 金木水火土', '金 木 水 火 土', '一年级上册',
'{"v":[{"u":"会认的字","w":[{"n":"金","p":"jīn","d":"","f":"1"},{"n":"木","p":"mù","d":"","f":"1"},{"n":"水","p":"shuǐ","d":"","f":"1"},{"n":"火","p":"huǒ","d":"","f":"1"},{"n":"土","p":"tǔ","d":"","f":"1"}]}]}',
1, 1, 2),
(3, '识字1 春夏秋冬', '春 夏 秋 冬 风 雪', '一年级下册',
'{"v":[{"u":"会认的字","w":[{"n":"春","p":"chūn","d":"","f":"1"},{"n":"夏","p":"xià","d":"","f":"1"},{"n":"秋","p":"qiū","d":"","f":"1"},{"n":"冬","p":"dōng","d":"","f":"1"},{"n":"风","p":"fēng","d":"","f":"1"},{"n":"雪","p":"xuě","d":"","f":"1"}]}]}',
2, 1, 1),
(4, '1 小蝌蚪找妈妈', '课文词语', '二年级上册',
'{"v":[{"u":"词语","w":[{"n":"脑袋","p":"nǎo dai","d":"头","f":"2"},{"n":"捕食","p":"bǔ shí","d":"捉取食物","f":"2"},{"n":"甩动","p":"shuǎi dòng","d":"来回摆动","f":"2"}]}]}',
3, 2, 1),
(5, '描写品质的成语', '舍己为人 助人为乐', '常用成语',
'{"v":[{"u":"品质","w":[{"n":"舍己为人","p":"shě jǐ wèi rén","d":"为了别人而牺牲自己的利益","f":"3"},{"n":"助人为乐","p":"zhù rén wéi lè","d":"把帮助别人当作快乐","f":"3"},{"n":"光明磊落","p":"guāng míng lěi luò","d":"形容胸怀坦白，正大光明","f":"3"}]}]}',
4, 2, 1),
(6, '描写春天的成语', '春暖花开 鸟语花香', '常用成语',
'{"v":[{"u":"春天","w":[{"n":"春暖花开","p":"chūn nuǎn huā kāi","d":"春天气候温暖，百花盛开","f":"3"},{"n":"鸟语花香","p":"niǎo yǔ huā xiāng","d":"鸟叫得好听，花开得喷香","f":"3"}]}]}',
4, 2, 2);

-- the list tables; type is the group title (exam is grouped by it)
CREATE TABLE exam (_id INTEGER PRIMARY KEY, type TEXT, name TEXT, description TEXT, word TEXT, sort INTEGER);
INSERT INTO exam VALUES
(1, '小学', '小升初易错词语', '小学阶段常考易错词语',
'{"v":[{"u":"易错词语","w":[{"n":"再接再厉","p":"zài jiē zài lì","d":"一次又一次继续努力"},{"n":"迫不及待","p":"pò bù jí dài","d":"急迫得不能再等待"}]}]}', 1),
(2, '小学', '小学常考多音字', '一字多音',
'{"v":[{"u":"行","w":[{"n":"银行","p":"yín háng","d":"经营存款、贷款的金融机构"},{"n":"行走","p":"xíng zǒu","d":"走路"}]}]}', 2),
(3, '初中', '中考高频成语', '中考常见成语',
'{"v":[{"u":"高频成语","w":[{"n":"锲而不舍","p":"qiè ér bù shě","d":"比喻有恒心，有毅力"},{"n":"相得益彰","p":"xiāng dé yì zhāng","d":"互相配合，双方的长处更能显示出来"}]}]}', 3);

CREATE TABLE wenyanwen (_id INTEGER PRIMARY KEY, type TEXT, name TEXT, description TEXT, word TEXT, sort INTEGER);
INSERT INTO wenyanwen VALUES
(1, '七年级上册', '《论语》十二章', '孔子及其弟子的言行',
'{"v":[{"u":"学而时习之，不亦说乎","w":[{"n":"说","p":"yuè","d":"同“悦”，愉快"}]},{"u":"人不知而不愠","w":[{"n":"愠","p":"yùn","d":"生气，恼怒"}]}]}', 1),
(2, '八年级下册', '桃花源记', '陶渊明',
'{"v":[{"u":"缘溪行，忘路之远近","w":[{"n":"缘","p":"yuán","d":"沿着，顺着"}]},{"u":"阡陌交通，鸡犬相闻","w":[{"n":"阡陌","p":"qiān mò","d":"田间小路"},{"n":"交通","p":"jiāo tōng","d":"交错相通"}]}]}', 2);

CREATE TABLE zuowen (_id INTEGER PRIMARY KEY, type TEXT, name TEXT, description TEXT, word TEXT, sort INTEGER);
INSERT INTO zuowen VALUES
(1, '写景', '描写春天的词语', '春光明媚 生机勃勃',
'{"v":[{"u":"春天","w":[{"n":"春光明媚","p":"chūn guāng míng mèi","d":"春天的景色鲜明可爱"},{"n":"生机勃勃","p":"shēng jī bó bó","d":"充满生命力"}]}]}', 1),
(2, '写人', '描写神态的词语', '眉开眼笑 目不转睛',
'{"v":[{"u":"神态","w":[{"n":"眉开眼笑","p":"méi kāi yǎn xiào","d":"形容高兴愉快的样子"},{"n":"目不转睛","p":"mù bù zhuǎn jīng","d":"眼珠一动不动地盯着看"}]}]}', 2);

CREATE TABLE tingxie (_id INTEGER PRIMARY KEY, type TEXT, name TEXT, description TEXT, word TEXT, sort INTEGER);
INSERT INTO tingxie VALUES
(1, '一年级', '一年级上册听写', '第一、二单元',
'{"v":[{"u":"第一单元","w":[{"n":"天地","p":"tiān dì","d":""},{"n":"大小","p":"dà xiǎo","d":""}]},{"u":"第二单元","w":[{"n":"日月","p":"rì yuè","d":""},{"n":"山石","p":"shān shí","d":""}]}]}', 1),
(2, '二年级', '二年级上册听写', '第一单元',
'{"v":[{"u":"第一单元","w":[{"n":"脑袋","p":"nǎo dai","d":""},{"n":"捕食","p":"bǔ shí","d":""}]}]}', 2);

CREATE TABLE guifan (_id INTEGER PRIMARY KEY, type TEXT, name TEXT, description TEXT, word TEXT, sort INTEGER);
INSERT INTO guifan VALUES
(1, '字形', '常见错别字', '容易写错的词语',
'{"v":[{"u":"易错字形","w":[{"n":"一筹莫展","p":"yì chóu mò zhǎn","d":"不写作“一愁莫展”"},{"n":"变本加厉","p":"biàn běn jiā lì","d":"不写作“变本加利”"}]}]}', 1),
(2, '字音', '容易读错的字', '常见误读',
'{"v":[{"u":"易错字音","w":[{"n":"粗糙","p":"cū cāo","d":"糙不读zào"},{"n":"确凿","p":"què záo","d":"凿不读zuò"}]}]}', 2);

CREATE TABLE chengyubianxi (_id INTEGER PRIMARY KEY, type TEXT, name TEXT, description TEXT, word TEXT, sort INTEGER);
INSERT INTO chengyubianxi VALUES
(1, '近义成语', '不胫而走与不翼而飞', '都可指传播迅速',
'{"v":[{"u":"辨析","w":[{"n":"不胫而走","p":"bú jìng ér zǒu","d":"比喻消息不待宣传就迅速传开"},{"n":"不翼而飞","p":"bú yì ér fēi","d":"比喻东西忽然丢失，也比喻消息传播迅速"}]}]}', 1),
(2, '易混成语', '首当其冲与首屈一指', '“首”义相近，用法不同',
'{"v":[{"u":"辨析","w":[{"n":"首当其冲","p":"shǒu dāng qí chōng","d":"比喻最先受到攻击或遭遇灾难"},{"n":"首屈一指","p":"shǒu qū yì zhǐ","d":"指居第一位"}]}]}', 2);
