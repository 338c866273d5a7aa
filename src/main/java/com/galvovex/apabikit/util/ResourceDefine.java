/*
 * Holds string constants that name Android resources and resource types instead of referring to
 * them through generated ids. The type names are the same as the nested classes of a generated R
 * class, and each entry name is meant to be paired with one of those types. Where an entry has a
 * trailing comment, it gives that type.
 */
package com.galvovex.apabikit.util;

/**
 * 该类用于存放资源名称字符串常量。
 *
 */
public class ResourceDefine {

	/**
	 * 与资源存储相关。包名.R
	 */
	public static final String TAG_R = ".R";

	/**
	 * This constant and the next four are resource type names, matching the nested classes string,
	 * dimen, drawable, layout and id inside R.
	 */
	public static final String TAG_string = "string";

	public static final String TAG_dimen = "dimen";

	public static final String TAG_drawable = "drawable";

	public static final String TAG_layout = "layout";

	public static final String TAG_id = "id";

	/**
	 * Entries without a type comment are still plain entry names, and each must match the name in
	 * the resource files character for character, since the lookup is by name.
	 */
	public static final String TAG_space_separator_space = "space_separator_space";

	public static final String TAG_select_text_anchor = "select_text_anchor";		//文字选择锚点。

	/**
	 * Unlike its neighbours, this is a regular expression and not a resource name: the backslash
	 * escapes the dollar sign, so it matches a literal dollar when passed to split or another
	 * regex method.
	 */
	public static final String TAG_Separator = "\\$";					//字符串资源前后分隔符。String

	public static final String TAG_reading_header_footer_max_length = "reading_header_footer_max_length";		//阅读页头尾显示文本的最大长度。 int

	public static final String TAG_current_percent_content_tail = "current_percent_content_tail";			//当前阅读进度在底部区域显示时的结尾内容。 string

	public static final String TAG_current_percent_content = "current_percent_content";			//当前阅读进度显示内容。 string

	public static final String TAG_current_chapter_content = "current_chapter_content";		//当前阅读章节显示内容。 string

	public static final String TAG_divide_doing = "divide_doing";										//string

	/**
	 * The reflow and fixed pairs let the caller pick a prompt by layout mode, with chapter jumps
	 * in reflow mode and page jumps in fixed mode.
	 */
	public static final String TAG_prompt_reflow_prevPage = "prompt_reflow_prevPage";							//流式模式下，跳至上一个章节提示。 string

	public static final String TAG_prompt_reflow_nextPage = "prompt_reflow_nextPage";							//流式模式下，跳至下一个章节提示。 string

	public static final String TAG_prompt_fixed_prevPage = "prompt_fixed_prevPage";							//版面式模式下，跳至上一页提示。 string

	public static final String TAG_prompt_fixed_nextPage = "prompt_fixed_nextPage";							//版面式模式下，跳至下一页提示。 string

	public static final String TAG_prompt_goto_page = "prompt_goto_page";						//string
	
	public static final String TAG_reader_reading_mode_note_icon = "reader_reading_mode_note_icon";	//笔记图标。

	public static final String TAG_left_bracket = "left_bracket";										//string

	public static final String TAG_right_bracket = "right_bracket";										//string

	public static final String TAG_error_memory_exhausted = "error_memory_exhausted";							//string

	public static final String TAG_error_render_page = "error_render_page";										//string

	public static final String TAG_error_data_parse_error = "error_data_parse_error";							//string

	public static final String TAG_error_zoomin = "error_zoomin";										//string

	public static final String TAG_error_zoomout = "error_zoomout";										//string

	public static final String TAG_view_epub_goto_page = "view_epub_goto_page";

	public static final String TAG_dlg_gotopage_title = "dlg_gotopage_title";									//string

	/**
	 * These three are view ids, so they pair with the id type rather than string, and their
	 * spellings, Cancle included, must match the layout's ids exactly.
	 */
	public static final String TAG_gotopage_seekbar = "gotopage_seekbar";										//id

	public static final String TAG_btn_gotopage_Ok = "btn_gotopage_Ok";									//id

	public static final String TAG_btn_gotopage_Cancle = "btn_gotopage_Cancle";								//id

	public static final String TAG_searching_in_page = "searching_in_page";
	
	public static final String TAG_reader_settings_set_screen_light_reach_min = "reader_settings_set_screen_light_reach_min"; //当设置亮度为最小时的提示字符串。 string

	public static final String TAG_reader_settings_set_screen_light_reach_max = "reader_settings_set_screen_light_reach_max"; //当设置亮度为最大时的提示字符串。 string

	public static final String TAG_suspention_points = "suspention_points";		//省略点。 string
	
	public static final String TAG_reader_settings_theme_parcherment_bitmap_middle = "reader_settings_theme_parcherment_bitmap_middle";		//羊皮纸背景图片。

	/**
	 * This entry pairs with the layout type, while most entries here pair with string.
	 */
	public static final String TAG_magnifier = "magnifier";		//放大镜的布局。 layout.

	public static final String TAG_get_video_fail = "get_video_fail";		//取视频失败提示。 string

	public static final String TAG_search_prompt_search_over = "search_prompt_search_over";		//查找完毕的提示。 string

	public static final String TAG_search_failed_prompt = "search_failed_prompt";				//搜索失败提示。 string

	public static final String TAG_search_answerYes_before_quit = "search_answerYes_before_quit";		//退出搜索的确认对话框中，肯定的按钮的字符串。 string

	public static final String TAG_search_answerNo_before_quit = "search_answerNo_before_quit";			//退出搜索的确认对话框中，否定的按钮的字符串。 string

	public static final String TAG_search_ask_before_quit = "search_ask_before_quit";								//退出搜索的确认对话框中，提示的字符串。 string

	public static final String TAG_search_message_while_searching = "search_message_while_searching";						//搜索状态提示。 string
}
