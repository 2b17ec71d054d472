/*
 * Holds only public static final String constants and no methods, so its whole job is to give each
 * event or parameter name one shared spelling that callers compile against. Values are lowercase
 * and underscore-separated, grouped by screen or feature with prefixes such as splash_, main_,
 * detail_ or share_. Many groups follow patterns: a _RESUME name for a screen, _CLICK names for
 * its controls, and a _KEY twin whose value is the base string plus _key. The strings, not the
 * Java names, are what leave this class, so changing a value changes the name any consumer sees,
 * while renaming a constant does not.
 */
package com.kk.dict.analytics;

/**
 * Keys of the analytics events.
 */
public class EventKeys {

    /**
     * The value ends in a 3 that the constant name lacks; anything comparing event names must use
     * package_signature3 as written, which referencing this constant guarantees.
     */
    public static final String PACKAGE_SIGNATURE = "package_signature3";

    /**
     * Like PACKAGE_SIGNATURE, this name has no _KEY partner, unlike the channel, network and CPU
     * names that follow.
     */
    public static final String PACKAGE_INFO = "package_info";

    /**
     * Pairs with PACKAGE_CHANNEL_KEY, whose value is this one plus _key; NETWORK_TYPE and
     * MACHINE_CPU follow the same pattern.
     */
    public static final String PACKAGE_CHANNEL = "package_channel";

    public static final String PACKAGE_CHANNEL_KEY = "package_channel_key";

    public static final String NETWORK_TYPE = "network_type";

    public static final String NETWORK_TYPE_KEY = "network_type_key";

    public static final String MACHINE_CPU = "machine_cpu";

    public static final String MACHINE_CPU_KEY = "machine_cpu_key";

    /**
     * Ends in a digit absent from the constant name, as do PACKAGE_SIGNATURE, DATABASE_CORRUPTION
     * and SPLASH_UPDATE_DATABASE.
     */
    public static final String ERROR_REPORT = "error_report3";

    /**
     * Not ERROR_REPORT plus _key, which would give error_report3_key: the digit is dropped here,
     * so take the key from this constant instead of building it by concatenation.
     */
    public static final String ERROR_REPORT_KEY = "error_report_key";

    public static final String DATABASE_CORRUPTION = "database_corruption3";

    /**
     * Same break in pattern as ERROR_REPORT_KEY: database_corruption_key carries no 3.
     */
    public static final String DATABASE_CORRUPTION_KEY = "database_corruption_key";

    /**
     * First of four request names: the event, its _KEY, a _MESSAGE and an _IS_SOURCE string whose
     * value writes issource as one word.
     */
    public static final String REQUEST_PACKAGE = "request_package";

    public static final String REQUEST_PACKAGE_KEY = "request_package_key";

    public static final String REQUEST_PACKAGE_MESSAGE = "request_package_message";

    public static final String REQUEST_PACKAGE_IS_SOURCE = "request_package_issource";

    /**
     * Mirrors the four REQUEST_PACKAGE names, but only the event and its key contain _request; the
     * message and issource values start at download_package_.
     */
    public static final String DOWNLOAD_PACKAGE_REQUEST = "download_package_request";

    public static final String DOWNLOAD_PACKAGE_REQUEST_KEY = "download_package_request_key";

    public static final String DOWNLOAD_PACKAGE_MESSAGE = "download_package_message";

    public static final String DOWNLOAD_PACKAGE_IS_SOURCE = "download_package_issource";

    /**
     * ACTIVITY_RESUME and ACTIVITY_PAUSE carry no screen prefix, unlike the many prefixed _RESUME
     * names further down.
     */
    public static final String ACTIVITY_RESUME = "activity_resume";

    public static final String ACTIVITY_PAUSE = "activity_pause";

    /**
     * Its companion on the next line ends in _length rather than the _key suffix used elsewhere in
     * this class.
     */
    public static final String SEARCH_HWR_RECOG_TIME = "search_hwr_recog_time";

    public static final String SEARCH_HWR_RECOG_TIME_LENGTH = "search_hwr_recog_time_length";

    /**
     * Push names come in prefixed sets sharing suffixes: the two notification sets have _time and
     * _open, while the custom and pass-through sets have _arrive, _time, _open and _cancel.
     */
    public static final String UMENG_PUSH_NOTIFICATION_TIME = "umeng_push_notification_time";

    public static final String UMENG_PUSH_NOTIFICATION_OPEN = "umeng_push_notification_open";

    public static final String XIAOMI_PUSH_NOTIFICATION_TIME = "xiaomi_push_notification_time";

    public static final String XIAOMI_PUSH_NOTIFICATION_OPEN = "xiaomi_push_notification_open";

    public static final String UMENG_PUSH_CUSTOM_ARRIVE = "umeng_push_custom_arrive";

    public static final String UMENG_PUSH_CUSTOM_TIME = "umeng_push_custom_time";

    public static final String UMENG_PUSH_CUSTOM_OPEN = "umeng_push_custom_open";

    public static final String UMENG_PUSH_CUSTOM_CANCEL = "umeng_push_custom_cancel";

    // error report
    public static final String ERROR_REPORT_PROVIDER = "error_report_provider";

    // error report
    public static final String ERROR_REPORT_PROVIDER_KEY = "error_report_provider_key";

    // error report
    public static final String ERROR_REPORT_PROVIDER_KEY_SETTING = "error_report_provider_key_setting";
    
    public static final String XIAOMI_PUSH_PASS_THROUGH_ARRIVE = "xiaomi_push_pass_through_arrive";

    public static final String XIAOMI_PUSH_PASS_THROUGH_TIME = "xiaomi_push_pass_through_time";

    public static final String XIAOMI_PUSH_PASS_THROUGH_OPEN = "xiaomi_push_pass_through_open";

    /**
     * The value's last word is written cannel, not cancel as in the constant name and in the
     * custom set's cancel value; comparisons must use the value as written.
     */
    public static final String XIAOMI_PUSH_PASS_THROUGH_CANCEL = "xiaomi_push_pass_through_cannel";

    // push
    public static final String PUSH_TIME_KEY = "push_time_key";
    
    /**
     * Splash names: one resume, one database update name with a trailing digit, and a result key
     * with six value strings.
     */
    public static final String SPLASH_RESUME = "splash_resume";
    
    public static final String SPLASH_UPDATE_DATABASE = "splash_update_database2";
    
    /**
     * Named as a key; the six SPLASH_VALUE_ constants below are its value strings, each with a
     * comment naming its outcome, and none of them ends in _key.
     */
    public static final String SPLASH_KEY_RESULT = "splash_key_result";
    public static final String SPLASH_VALUE_SUCC = "splash_value_succ";                // 成功
    public static final String SPLASH_VALUE_WITHOUT_SDCARD = "splash_value_without_sdcard";      // 无SD卡
    public static final String SPLASH_VALUE_SDCARD_FULL = "splash_value_sdcard_full";        // SD卡满
    public static final String SPLASH_VALUE_UPDATE_DELETE_ERROR = "splash_value_update_delete_error"; // 删除旧版本词库失败
    public static final String SPLASH_VALUE_UPDATE_EXCEPTION = "splash_value_update_exception";   // 升级异常
    public static final String SPLASH_VALUE_UPDATE_CRC_ERROR = "splash_value_update_crc_error";    // 升级校验失败
    
    /**
     * Main-screen names: a resume plus one _CLICK per control; MAIN_BIHUA_CLICK,
     * MAIN_DISCOVER_CLICK and MAIN_MYDICT_CLICK belong here too but sit further down, after the
     * discover names.
     */
    public static final String MAIN_RESUME = "main_resume";
    // 搜索按钮菜单点击
    public static final String MAIN_SEARCH_CLICK = "main_search_click";
    // 背景皮肤按钮菜单点击
    public static final String MAIN_SKIN_CLICK = "main_skin_click";
    /**
     * MAIN_PINYIN_CLICK and MAIN_BUSHOU_CLICK match the PINYIN_ and BUSHOU_ groups below by
     * prefix.
     */
    public static final String MAIN_PINYIN_CLICK = "main_pinyin_click";
    public static final String MAIN_BUSHOU_CLICK = "main_bushou_click";    
    // 乐园按钮点击
    public static final String MAIN_LEYUAN_CLICK = "main_leyuan_click";    
    //设置按钮点击
    public static final String MAIN_SETTING_CLICK = "main_setting_click";
    
    // 单词本按钮点击
    public static final String MAIN_VOCABULARY_CLICK = "main_vocabulary_click";
    
    // 手写按钮点击
    public static final String MAIN_SEARCH_HWR_CLICK = "main_search_hwr_click";
    
    // ocr按钮点击
    public static final String MAIN_OCR_CLICK = "main_ocr_click";
    
    public static final String SKIN_RESUME = "skin_resume";
    public static final String SKIN_MAKE_CLICK = "skin_make_click";      // 制作DIY皮肤点击

    /**
     * PINYIN_ names share syllable_resume, result_resume, lookup_more and word_click with the
     * SEARCHRESULT_PINYIN_ names below, and both sets have a shengdiao click whose value is
     * written differently in each.
     */
    public static final String PINYIN_SYLLABLE_RESUME = "pinyin_syllable_resume";
    public static final String PINYIN_RESULT_RESUME = "pinyin_result_resume";
    public static final String PINYIN_RESULT_SHENGDIAO_CLICK = "pinyin_result_shengdiao_click";
    public static final String PINYIN_RESULT_LOOKUP_MORE = "pinyin_result_lookup_more";
    public static final String PINYIN_RESULT_WORD_CLICK = "pinyin_result_word_click";
    public static final String PINYIN_RESULT_SIMILAR_CLICK = "pinyin_result_similar_click";
    /**
     * A key, not a click, paired by prefix with PINYIN_RESULT_SIMILAR_CLICK; the
     * SEARCHRESULT_PINYIN_ set has no similar names.
     */
    public static final String PINYIN_RESULT_SIMILAR_KEY = "pinyin_result_similar_key";

    /**
     * BUSHOU_ result names share result_resume, word_click, count_click and lookup_more with
     * SEARCHRESULT_HANZI_, and BUSHOU_ adds bushou_bushou_resume.
     */
    public static final String BUSHOU_BUSHOU_RESUME = "bushou_bushou_resume";
    public static final String BUSHOU_RESULT_RESUME = "bushou_result_resume";
    public static final String BUSHOU_RESULT_WORD_CLICK = "bushou_result_word_click";
    public static final String BUSHOU_RESULT_COUNT_CLICK = "bushou_result_count_click";
    public static final String BUSHOU_RESULT_LOOKUP_MORE = "bushou_result_lookup_more";
    
    /**
     * Search-screen names: resume, pinyin and hanzi lookups, an error variant of each, and
     * content, history and clear-history clicks.
     */
    public static final String SEARCH_RESUME = "search_resume";
    public static final String SEARCH_PINYIN_LOOKUP = "search_pinyin_lookup";
    public static final String SEARCH_HANZI_LOOKUP ="search_hanzi_lookup";
    /**
     * The error pair mirrors the lookup pair above, but the second uses char in place of hanzi in
     * both name and value.
     */
    public static final String SEARCH_ERROR_PINYIN_LOOKUP = "search_error_pinyin_lookup";
    public static final String SEARCH_ERROR_CHAR_LOOKUP = "search_error_char_lookup"; 
    public static final String SEARCH_CONTENT_CLICK = "search_content_click";    
    public static final String SEARCH_HISTORY_CLICK = "search_history_click";             // 点击历史搜索记录
    public static final String SEARCH_CLEAR_HISTORY_CLICK = "search_clear_history_click";       // 点击清空历史搜索记录
    
    public static final String SEARCHRESULT_PINYIN_SYLLABLE_RESUME = "searchresult_pinyin_syllable_resume";
    public static final String SEARCHRESULT_PINYIN_RESULT_RESUME = "searchresult_pinyin_result_resume";
    /**
     * The value writes shendiao, while PINYIN_RESULT_SHENGDIAO_CLICK's value writes shengdiao; the
     * two strings differ by more than the searchresult_ prefix.
     */
    public static final String SEARCHRESULT_PINYIN_RESULT_SHENGDIAO_CLICK = "searchresult_pinyin_result_shendiao_click";        // 拼音搜索按照声调展开点击
    public static final String SEARCHRESULT_PINYIN_RESULT_LOOKUP_MORE = "searchresult_pinyin_result_lookup_more";           // 拼音搜索查看更多
    public static final String SEARCHRESULT_PINYIN_RESULT_WORD_CLICK = "searchresult_pinyin_result_word_click";            // 拼音搜索点击单字
    
    /**
     * Unlike BUSHOU_, this set has no resume name before result_resume.
     */
    public static final String SEARCHRESULT_HANZI_RESULT_RESUME = "searchresult_hanzi_result_resume";
    public static final String SEARCHRESULT_HANZI_RESULT_COUNT_CLICK = "searchresult_hanzi_result_count_click";
    public static final String SEARCHRESULT_HANZI_RESULT_LOOKUP_MORE = "searchresult_hanzi_result_lookup_more";            // 汉字搜索查看更多
    public static final String SEARCHRESULT_HANZI_RESULT_WORD_CLICK = "searchresult_hanzi_result_word_click";             // 汉字搜索点击单字
    
    /**
     * Resume names for single screens, with no click names of their own prefix in this class.
     */
    public static final String LEYUAN_RESUME = "leyuan_resume";
    
    public static final String EVENT_RESUME = "event_resume";

    public static final String QQ_GROUP_RESUME = "qq_group_resume";

    public static final String NETWORK_PROMPT_RESUME = "network_prompt_resume";
    
    // 进入
    public static final String DETAIL_RESUME = "detail_resume";
    /**
     * The DETAIL_ group covers voice and movie actions, download and upgrade clicks for xiangjie,
     * guhanyu and zuci, two zuci presence names, chengyu and favorites clicks, and menu, search,
     * history and word-size clicks.
     */
    public static final String DETAIL_VOICE_CLICK = "detail_voice_click";
    public static final String DETAIL_MOVIE_CLICK = "detail_movie_click";           
    /**
     * DETAIL_MOVIE_ has three names: the click, a without_prompt variant and play.
     */
    public static final String DETAIL_MOVIE_WITHOUT_PROMPT = "detail_movie_without_prompt";  
    public static final String DETAIL_MOVIE_PLAY = "detail_movie_play";            
    public static final String DETAIL_XIANGJIE_DOWNLOAD_CLICK = "detail_xiangjie_download_click";
    public static final String DETAIL_GUHANYU_DOWNLOAD_CLICK = "detail_guhanyu_download_click";
    public static final String DETAIL_XIANGJIE_UPGRADE_CLICK = "detail_xiangjie_upgrade_click";
    public static final String DETAIL_GUHANYU_UPGRADE_CLICK = "detail_guhanyu_upgrade_click";
    
    /**
     * A has/without pair named as states rather than clicks.
     */
    public static final String DETAIL_ZUCI_HAS_ZUCI = "detail_zuci_has_zuci";             
    public static final String DETAIL_ZUCI_WITHOUT_ZUCI = "detail_zuci_without_zuci";         
    
    public static final String DETAIL_ZUCI_DOWNLOAD_CLICK = "detail_zuci_download_click";
    public static final String DETAIL_ZUCI_UPGRADE_CLICK = "detail_zuci_upgrade_click";
    /**
     * Separate from the zuci download and upgrade clicks above it.
     */
    public static final String DETAIL_ZUCI_CLICK = "detail_zuci_click";            
    public static final String DETAIL_CHENGYU_CLICK = "detail_chengyu_click";
    public static final String DETAIL_FAVORITES_CLICK = "detail_favorites_click";
    /**
     * Menu, search and history clicks here have CIZU_ counterparts with the same suffixes.
     */
    public static final String DETAIL_MENU_CLICK = "detail_menu_click";            
    public static final String DETAIL_SEARCH_CLICK = "detail_search_click";
    public static final String DETAIL_HISTORY_CLICK = "detail_history_click";
    // 字体大小点击次数
    public static final String DETAIL_WORD_SIZE_CLICK = "detail_word_size_click";        

    public static final String VOCABULARY_RESUME = "vocabulary_resume";
    
    public static final String NEW_WORD_RESUME = "new_word_resume";
    
    public static final String CIZU_DETAIL_RESUME = "cizu_detail_resume";
    
    // 菜单点击
    public static final String CIZU_MENU_CLICK = "cizu_menu_click";
    // 查询搜索
    public static final String CIZU_SEARCH_CLICK = "cizu_search_click";
    // 历史记录搜索
    public static final String CIZU_HISTORY_CLICK = "cizu_history_click";
    /**
     * Written wordsize as one word, unlike the word_size in DETAIL_WORD_SIZE_CLICK's value; the
     * two are distinct strings.
     */
    public static final String CIZU_WORDSIZE_CLICK = "cizu_wordsize_click";   

    /**
     * Settings names: a resume, option names, a separate SETTING_PUSH_RESUME and a learn-info
     * close click.
     */
    public static final String SETTING_RESUME = "setting_resume";
    public static final String SETTING_WORD_COMMON_ALL = "setting_word_common_all";       
    public static final String SETTING_SAVE_HISTORY = "setting_save_history";
    /**
     * The notification option has two names, one ending _click and one _result.
     */
    public static final String SETTING_SHOW_NOTIFICATION_CLICK = "setting_show_notification_click";
    public static final String SETTING_SHOW_NOTIFICATION_RESULT = "setting_show_notification_result";
    public static final String SETTING_PUSH_RESUME = "setting_push_resume";           
    
    public static final String SETTING_LEARN_INFO_CLOSE_CLICK = "setting_learn_info_close_click";  
    /**
     * ABOUT_RESUME carries no SETTING_ prefix though it sits in this block.
     */
    public static final String ABOUT_RESUME = "about_resume";

    /**
     * Download-page names: a resume, a wifi_auto name and one name per item from voice through
     * shuowen.
     */
    public static final String DOWNLOAD_PAGE_RESUME = "download_page_resume";
    
    public static final String DOWNLOAD_PAGE_WIFI_AUTO = "download_page_wifi_auto";
    
    public static final String DOWNLOAD_PAGE_VOICE = "download_page_voice";
    public static final String DOWNLOAD_PAGE_MOVIE = "download_page_movie";
    public static final String DOWNLOAD_PAGE_XIANGJIE = "download_page_xiangjie";
    public static final String DOWNLOAD_PAGE_GUHANYU = "download_page_guhanyu";
    public static final String DOWNLOAD_PAGE_CIYU = "download_page_ciyu";
    public static final String DOWNLOAD_PAGE_KANGXI = "download_page_kangxi";
    public static final String DOWNLOAD_PAGE_CIKU_FULL = "download_page_ciku_full";
    public static final String DOWNLOAD_PAGE_SHUOWEN = "download_page_shuowen";

    /**
     * Further resume names, one per screen, with GRADE_ adding a header click.
     */
    public static final String TRADE_PAGE_RESUME = "trade_page_resume";

    public static final String RECOMMEND_RESUME = "recommend_resume";

    public static final String GRADE_WORD_RESUME = "grade_word_resume";  
    public static final String GRADE_RESULT_HEADER_CLICK = "grade_result_header_click";    
  
    public static final String FAVORITE_RESUME = "favorite_resume";
    
    /**
     * EXAM_GRADED_RESUME and EXAM_GRADED_LIST_RESUME are separate names, the second adding _list.
     */
    public static final String EXAM_GRADED_RESUME = "exam_graded_resume";
    
    public static final String EXAM_GRADED_LIST_RESUME = "exam_graded_list_resume";

    /**
     * BIHUA_ has a resume pair shaped like BUSHOU_, but no click names.
     */
    public static final String BIHUA_BIHUA_RESUME = "bihua_bihua_resume";
    
    public static final String BIHUA_RESULT_RESUME = "bihua_result_resume";
    
    // 进入游戏页面
    public static final String GAME_RESUME = "game_resume";
    
    public static final String BISHUN_RESUME = "bishun_resume";
    
    public static final String CIYU_ONLINE_DETAIL_RESUME = "ciyu_online_detail_resume";
    public static final String CIYU_ONLINE_RESULT_RESUME = "ciyu_online_result_resume";



    /**
     * Sits apart from the other CIZU_ names above.
     */
    public static final String CIZU_RESULT_RESUME = "cizu_result_resume";
    public static final String UPDATE_DIALOG_RESUME = "update_dialog_resume";
    
    
    // 升级提示弹窗中选择下载
    public static final String UPDATE_DIALOG_CONFIRM = "update_dialog_confirm";
    
    public static final String OCR_RESUME = "ocr_resume";
    
    /**
     * Discover names: an ads click, a learning click with per-column variants, single clicks for
     * several entries, and news and poem names.
     */
    public static final String DISCOVER_ADS_CLICK = "discover_ads_click";
    
    /**
     * The DISCOVER_LEARNING_CLICK_ values below extend this value by one word each, naming the
     * column in their comments.
     */
    public static final String DISCOVER_LEARNING_CLICK = "discover_learning_click";
    
    // 推荐专栏
    public static final String DISCOVER_LEARNING_CLICK_RECOMMEND = "discover_learning_click_recommend";

    // 考试专栏
    public static final String DISCOVER_LEARNING_CLICK_EXAM = "discover_learning_click_exam";              
    
    // 文学专栏
    public static final String DISCOVER_LEARNING_CLICK_CLASSICAL = "discover_learning_click_classical";              
    
    // 作文专栏
    public static final String DISCOVER_LEARNING_CLICK_COMPOSITION = "discover_learning_click_composition";
    
    // 听写专栏
    public static final String DISCOVER_LEARNING_CLICK_DICTATION = "discover_learning_click_dictation";              
    
    // 基础专栏
    public static final String DISCOVER_LEARNING_CLICK_GENERAL = "discover_learning_click_general";         

    /**
     * Not a _CLICK variant: the value has no _click, unlike its neighbours.
     */
    public static final String DISCOVER_LEARNING_CHENGYU_BIANXI = "discover_learning_chengyu_bianxi";

    /**
     * Each entry gets its own click name rather than sharing one name with a parameter.
     */
    public static final String DISCOVER_MAGIC18_CLICK = "discover_magic18_click";       
    
    public static final String DISCOVER_HITMOLE_CLICK = "discover_hitmole_click";
    
    public static final String DISCOVER_LINKINGA_CLICK = "discover_linkinga_click";
    
    public static final String DISCOVER_LINKINGK_CLICK = "discover_linkingk_click";

    public static final String DISCOVER_MOREDICT_CLICK = "discover_moredict_click";       
    
    // 进入新闻页面点击
    public static final String DISCOVER_NEWS_DETAILS = "discover_news_details";
    
    /**
     * DISCOVER_NEWS_ has details, more and share names, none ending in _click.
     */
    public static final String DISCOVER_NEWS_MORE = "discover_news_more";       
    
    // 新闻分享点击
    public static final String DISCOVER_NEWS_SHARE = "discover_news_share";
    
    // 诗词点击
    public static final String DISCOVER_POEM_CLICK = "discover_poem_click";       
    
    /**
     * Belongs with the MAIN_ group near the top, placed here after the discover names.
     */
    public static final String MAIN_BIHUA_CLICK = "main_bihua_click";

    public static final String MAIN_DISCOVER_CLICK = "main_discover_click";
    public static final String MAIN_MYDICT_CLICK = "main_mydict_click";
    
    /**
     * MYDICT_ click names: favorites, favoriteswords as one word, share and sign-in.
     */
    public static final String MYDICT_FAVORITES_CLICK = "mydict_favorites_click";
    
    public static final String MYDICT_FAVORITESWORDS_CLICK = "mydict_favoriteswords_click";
    
    public static final String MYDICT_SHARE_CLICK = "mydict_share_click";
    
    // 签到
    public static final String MYDICT_SIGNIN_CLICK = "mydict_signin_click";

    // widget 打开搜索
    public static final String WIDGET_SEARCH_CLICK = "widget_search_click";

    // share to qq
    public static final String SHARE_QQ = "share_qq";

    /**
     * Each share target has a base name plus _success, _failed and _cancel names; six targets
     * follow, the last without _cancel.
     */
    public static final String SHARE_QQ_SUCCESS = "share_qq_success";

    /**
     * The FAILED values end in _faild, not _failed, for every share target, so compare through
     * these constants.
     */
    public static final String SHARE_QQ_FAILED = "share_qq_faild";

    public static final String SHARE_QQ_CANCEL = "share_qq_cancel";

    // share to qzone
    public static final String SHARE_QQZONE = "share_qqzone";

    public static final String SHARE_QQZONE_SUCCESS = "share_qqzone_success";

    public static final String SHARE_QQZONE_FAILED = "share_qqzone_faild";

    public static final String SHARE_QQZONE_CANCEL = "share_qqzone_cancel";

    // share to wx zone
    public static final String SHARE_WXZONE = "share_wxzone";

    public static final String SHARE_WXZONE_SUCCESS = "share_wxzone_success";

    public static final String SHARE_WXZONE_FAILED = "share_wxzone_faild";

    public static final String SHARE_WXZONE_CANCEL = "share_wxzone_cancel";

    // share to friend
    public static final String SHARE_WXFRIEND = "share_wxfriend";

    public static final String SHARE_WXFRIEND_SUCCESS = "share_wxfriend_success";

    public static final String SHARE_WXFRIEND_FAILED = "share_wxfriend_faild";

    public static final String SHARE_WXFRIEND_CANCEL = "share_wxfriend_cancel";

    // share to sina weibo
    public static final String SHARE_SINAWEIBO = "share_sinaweibo";

    public static final String SHARE_SINAWEIBO_SUCCESS = "share_sinaweibo_success";

    public static final String SHARE_SINAWEIBO_FAILED = "share_sinaweibo_faild";

    public static final String SHARE_SINAWEIBO_CANCEL = "share_sinaweibo_cancel";

    // share to tencent weibo
    public static final String SHARE_TENCENTWEIBO = "share_tencentweibo";

    public static final String SHARE_TENCENTWEIBO_SUCCESS = "share_tencentweibo_success";

    /**
     * The last share target has no _CANCEL name, unlike the five above.
     */
    public static final String SHARE_TENCENTWEIBO_FAILED = "share_tencentweibo_faild";

}
