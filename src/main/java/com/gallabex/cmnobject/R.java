package com.gallabex.cmnobject;

public final class R {
	public static final class anim {
		public static final int rotate = 2131034120;
	}
	public static final class attr {
		/** RoundProgressBar 进度未完成时的颜色
		<p>Must be a color value, in the form of "<code>#<i>rrggbb</i></code>"
or "<code>#<i>aarrggbb</i></code>".
		 */
		public static final int roundColor = 2130772018;
		/** RoundProgressBar 进度完成时，已完成进度颜色
		<p>Must be a color value, in the form of "<code>#<i>rrggbb</i></code>"
or "<code>#<i>aarrggbb</i></code>".
		 */
		public static final int roundProgressColor = 2130772019;
		/** 圆环的宽度
		<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
		<p>May be a floating point value, such as "<code>1.2</code>".
		 */
		public static final int roundWidth = 2130772020;
		/** 中间进度文字的颜色
		<p>Must be a color value, in the form of "<code>#<i>rrggbb</i></code>"
or "<code>#<i>aarrggbb</i></code>".
		 */
		public static final int textColor = 2130772021;
		/** 中间进度百分比的字符串的大小
		<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
		<p>May be a dimension value, which is a floating point number appended
with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
		 */
		public static final int textSize = 2130772022;
		/** 最大进度
		<p>Must be an integer value, such as "<code>100</code>".
		<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
		 */
		public static final int max = 2130772023;
		public static final int textIsDisplayable = 2130772024;
		/** 圆环的样式
		<p>Must be one of the following constant values.</p>
		<table>
		<colgroup align="left" />
		<colgroup align="left" />
		<colgroup align="left" />
		<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
		<tr><td><code>STROKE</code></td><td>0</td><td></td></tr>
		<tr><td><code>FILL</code></td><td>1</td><td></td></tr>
		</table>
		 */
		public static final int style = 2130772025;
		public static final int right_width = 2130772171;
		
		public static final int cornerRadius=0x7f010045;
		  public static final int selectedBackgroundColors=0x7f010046;
		  public static final int selectedTextColors=0x7f010047;
		  public static final int texts=0x7f010048;
		  public static final int direction=0x7f010049;
		  public static final int gaps=0x7f01004a;
		  public static final int horizonGap=0x7f01004b;
		  public static final int verticalGap=0x7f01004c;
		  public static final int selectedIndex=0x7f01004d;
		  public static final int lineSpacing=0x7f010059;
		  public static final int tagSpacing=0x7f01005a;
		  public static final int isFixed=0x7f01005b;
		  public static final int columnSize=0x7f01005c;
		  public static final int degree=0x7f0100be;
		  public static final int search_background=0x7f0100bf;
		  public static final int search_hint=0x7f0100c0;
		  public static final int search_size=0x7f0100c1;
		  public static final int search_hintColor=0x7f0100c2;
		  public static final int search_inputType=0x7f0100c3;
		  public static final int search_maxLength=0x7f0100c4;
		  public static final int search_textColor=0x7f0100c5;
		  public static final int search_paddingLeft=0x7f0100c6;
		  public static final int search_paddingTop=0x7f0100c7;
		  public static final int search_paddingBottom=0x7f0100c8;
		  public static final int search_DrawableLeft=0x7f0100c9;
		  public static final int search_imeOptions=0x7f0100ca;
	}
	public static final class drawable {
		/** 基础
		 */
		public static final int arrow_blue_bottom = 0x7f02003c;
		public static final int arrow_blue_right = 0x7f02003e;
		public static final int point_red = 0x7f0200c2;
		public static final int icon_collect_false = 0x7f0200aa;
		public static final int icon_collect_true = 0x7f0200ab;

		public static final int activity_cmnobject_search_nonetwork = 0x7f020035;
		public static final int activity_cmnobject_search_noresult = 0x7f020036;
		public static final int arrow_blue_left = 0x7f02003d;
		public static final int arrow_blue_top = 0x7f02003f;
		public static final int bg_com_roundcorner_blue = 0x7f020045;
		public static final int bg_com_roundcorner_lightred = 0x7f020046;
		public static final int bg_com_roundcorner_orange = 0x7f020047;
		public static final int bg_com_roundcorner_white = 0x7f020048;
		public static final int cmn_loading = 0x7f020056;
		public static final int com_ratingbar = 0x7f020057;
		public static final int com_ratingbar_0 = 0x7f020058;
		public static final int com_ratingbar_1 = 0x7f020059;
		public static final int com_title_back = 0x7f02005b;
		public static final int ic_login_del = 0x7f020084;
		public static final int listadapteritem_more = 0x7f0200be;
		public static final int shape_border_darkergray = 0x7f0200db;
		public static final int shape_border_transport_gray = 0x7f0200e3;
		public static final int shape_border_transport_white = 0x7f0200e4;
		public static final int shape_border_transport_white_2px_5dp = 0x7f0200e5;
		public static final int shape_border_white = 0x7f0200e7;
		public static final int shape_divider_line_horizontal_full = 0x7f0200e9;
		public static final int shape_divider_line_vertical_full = 0x7f0200ea;
		public static final int shape_round_gray = 0x7f0200eb;
		public static final int shape_round_gray_50 = 0x7f0200ec;
		public static final int shape_round_red = 0x7f0200ed;
		public static final int shape_round_red_50 = 0x7f0200ee;
		public static final int tag_view = 0x7f0201a2;
	}
	public static final class color {
		public static final int color_black = 0x7f0e0039;
		/** 基础
		 */
		public static final int color_red = 0x7f0e004b;
		public static final int color_white = 0x7f0e004d;
		
		public static final int bg_activity = 0x7f0e000e;
		public static final int bg_btn = 0x7f0e000f;
		public static final int bg_seperate = 0x7f0e0010;
		public static final int bg_title = 0x7f0e0011;
		public static final int gray_transparent = 0x7f0e0067;
		public static final int primary = 0x7f0e00a8;
		public static final int textcolor_004983 = 0x7f0e00da;
		public static final int textcolor_191919 = 0x7f0e00db;
		public static final int textcolor_323232 = 0x7f0e00dc;
		public static final int textcolor_3ea8fd = 0x7f0e00dd;
		public static final int textcolor_494949 = 0x7f0e00de;
		public static final int textcolor_595959 = 0x7f0e00df;
		public static final int textcolor_696969 = 0x7f0e00e0;
		public static final int textcolor_6d6d6d = 0x7f0e00e1;
		public static final int textcolor_737373 = 0x7f0e00e2;
		public static final int textcolor_a6a5a4 = 0x7f0e00e3;
		public static final int textcolor_acabaa = 0x7f0e00e4;
		public static final int textcolor_beb9b8 = 0x7f0e00e5;
		public static final int textcolor_da6965 = 0x7f0e00e6;
		public static final int textcolor_f4f5f5 = 0x7f0e00e7;
		public static final int textcolor_filter = 0x7f0e00e8;
		public static final int textcolor_selector = 0x7f0e00e9;
		public static final int textcolor_standout = 0x7f0e00ea;
		
		public static final int divider = 0x7f0e0055;
		public static final int white_transparent = 0x7f0e00f9;
	}
	public static final class dimen {
		public static final int width_btn_login = 0x7f0a0044;
		public static final int width_btn_selectschool = 0x7f0a0045;
		public static final int width_popup_share = 0x7f0a0046;

		public static final int celllayout_countX = 0x7f0a0000;
		public static final int celllayout_countX_folder = 0x7f0a0001;
		public static final int celllayout_countY = 0x7f0a0002;
		public static final int celllayout_countY_folder = 0x7f0a0003;
		public static final int cell_layout_bottom_padding = 0x7f0a0057;
		public static final int cell_layout_left_padding = 0x7f0a0058;
		public static final int cell_layout_right_padding = 0x7f0a0059;
		public static final int cell_layout_top_padding = 0x7f0a005a;
		public static final int folder_height_gap = 0x7f0a0004;
		public static final int folder_name_padding = 0x7f0a0005;
		public static final int folder_padding = 0x7f0a0006;
		public static final int folder_preview_padding = 0x7f0a0007;
		public static final int folder_preview_padding_indicator = 0x7f0a0008;
		public static final int folder_preview_size_height = 0x7f0a0009;
		public static final int folder_preview_size_height_outer = 0x7f0a000a;
		public static final int folder_preview_size_width = 0x7f0a000b;
		public static final int folder_preview_size_width_outer = 0x7f0a000c;
		public static final int folder_width_gap = 0x7f0a000d;
		public static final int height_btn_login = 0x7f0a000e;
		public static final int height_btn_selectschool = 0x7f0a000f;
		public static final int height_listadapter = 0x7f0a0010;
		public static final int height_popup_qikan = 0x7f0a0011;
		public static final int height_popup_share = 0x7f0a0012;
		public static final int height_title = 0x7f0a0013;
		public static final int height_title_image = 0x7f0a0014;
		public static final int textsize_14px = 0x7f0a0056;
		public static final int textsize_20px = 0x7f0a0016;
		public static final int textsize_22px = 0x7f0a0017;
		public static final int textsize_24px = 0x7f0a0018;
		public static final int textsize_26px = 0x7f0a0019;
		public static final int textsize_28px = 0x7f0a001a;
		public static final int textsize_30px = 0x7f0a001b;
		public static final int textsize_32px = 0x7f0a001c;
		public static final int textsize_34px = 0x7f0a001d;
		public static final int textsize_38px = 0x7f0a001e;
		public static final int textsize_58px = 0x7f0a001f;
		public static final int value_0dp = 0x7f0a0020;
		public static final int value_100dp = 0x7f0a0021;
		public static final int value_108dp = 0x7f0a0022;
		public static final int value_10px = 0x7f0a0092;
		public static final int value_120dp = 0x7f0a0025;
		public static final int value_125dp = 0x7f0a0026;
		public static final int value_12dp = 0x7f0a0027;
		public static final int value_14dp = 0x7f0a0028;
		public static final int value_150dp = 0x7f0a0029;
		public static final int value_16dp = 0x7f0a002a;
		public static final int value_180dp = 0x7f0a002b;
		public static final int value_18dp = 0x7f0a002c;
		public static final int value_1dp = 0x7f0a002d;
		public static final int value_1px = 0x7f0a0093;
		public static final int value_20dp = 0x7f0a002e;
		public static final int value_220dp = 0x7f0a002f;
		public static final int value_28dp = 0x7f0a0030;
		public static final int value_2dp = 0x7f0a0031;
		public static final int value_2px = 0x7f0a0094;
		public static final int value_300dp = 0x7f0a0032;
		public static final int value_30dp = 0x7f0a0033;
		public static final int value_32dp = 0x7f0a0034;
		public static final int value_35dp = 0x7f0a0035;
		public static final int value_40dp = 0x7f0a0036;
		public static final int value_4dp = 0x7f0a0037;
		public static final int value_50dp = 0x7f0a0039;
		public static final int value_5dp = 0x7f0a003a;
		public static final int value_60dp = 0x7f0a003b;
		public static final int value_6dp = 0x7f0a003c;
		public static final int value_70dp = 0x7f0a003d;
		public static final int value_75dp = 0x7f0a003e;
		public static final int value_80dp = 0x7f0a003f;
		public static final int value_88dp = 0x7f0a0040;
		public static final int value_8dp = 0x7f0a0041;
		public static final int value_90dp = 0x7f0a0042;
		public static final int value_9dp = 0x7f0a0043;
		public static final int value_10dp = 0x7f0a0023;
		public static final int value_10dp_fu = 0x7f0a0024;
		public static final int workspace_cell_height = 0x7f0a0047;
		public static final int workspace_cell_width = 0x7f0a0048;
		public static final int workspace_height_gap = 0x7f0a0049;
		public static final int workspace_width_gap = 0x7f0a004a;
		public static final int workspace_max_gap = 0x7f0a005b;
	}
	public static final class id {
		public static final int ipct_tv_txt = 0x7f0f0224;
		public static final int tag_btn = 0x7f0f02e9;

		public static final int activity_cmn_gridview_gridview = 0x7f0f02f3;
		public static final int activity_cmn_list_listview = 0x7f0f02f4;
		public static final int activity_cmn_swipelistview_listview = 0x7f0f02f5;
		public static final int activity_cmn_webview_webview = 0x7f0f00c7;
		public static final int dialog_normal_ask_linearlayout = 0x7f0f01a3;
		public static final int dialog_normal_ask_linearlayout_separate = 0x7f0f01a2;
		public static final int dialog_normal_edit_linearlayout_separate = 0x7f0f01a8;
		public static final int dialog_normal_edit_title_linearlayout = 0x7f0f01a9;
		public static final int dialog_normal_tip_linearlayout = 0x7f0f01ae;
		public static final int dialog_normal_tip_linearlayout_separate = 0x7f0f01ad;
		public static final int gridadapter_tabselector_linearlayout = 0x7f0f0221;
		public static final int has_nodata = 0x7f0f0066;
		public static final int im_del = 0x7f0f0116;
		public static final int listadapter_h_image_imageview = 0x7f0f024b;
		public static final int listadapter_h_image_textview_describe = 0x7f0f024d;
		public static final int listadapter_h_image_textview_name = 0x7f0f024c;
		public static final int listadapter_h_text_layout = 0x7f0f024e;
		public static final int listadapter_h_text_textview = 0x7f0f024f;
		public static final int listadapter_itemvalue_imageview = 0x7f0f0252;
		public static final int listadapter_itemvalue_textview_item = 0x7f0f0250;
		public static final int listadapter_itemvalue_textview_value = 0x7f0f0251;
		public static final int listadapter_simple_more_imageview = 0x7f0f02a2;
		public static final int listadapter_simple_swipe_relativelayout_left = 0x7f0f02a4;
		public static final int listadapter_simple_swipe_relativelayout_right = 0x7f0f02a6;

		public static final int dialog_progress_progressbar = 0x7f0f015e;
		public static final int dialog_progress_textview_label = 0x7f0f01b0;
		public static final int dialog_progress_textview_value = 0x7f0f01b1;
		public static final int FILL = 0x7f0f001b;
		public static final int STROKE = 0x7f0f001c;
		public static final int dialog_loading_withmsg_image = 0x7f0f0199;
		public static final int dialog_loading_withmsg_layout = 0x7f0f0198;
		public static final int dialog_loading_withmsg_text = 0x7f0f019a;
		public static final int dialog_loading_withoutmsg_image = 0x7f0f019c;
		public static final int dialog_loading_withoutmsg_layout = 0x7f0f019b;
		public static final int dialog_normal_ask_cancle_button = 0x7f0f01a4;
		public static final int dialog_normal_ask_ok_button = 0x7f0f01a5;
		public static final int dialog_normal_ask_textview = 0x7f0f01a1;
		public static final int dialog_normal_edit_cancle_button = 0x7f0f01aa;
		public static final int dialog_normal_edit_edittext = 0x7f0f01a7;
		public static final int dialog_normal_edit_ok_button = 0x7f0f01ab;
		public static final int dialog_normal_edit_textview = 0x7f0f01a6;
		public static final int dialog_normal_tip_ok_button = 0x7f0f01af;
		public static final int dialog_normal_tip_textview = 0x7f0f01ac;
		public static final int et_input = 0x7f0f01b9;
		public static final int gridadapter_imagetext_ud_imageview = 0x7f0f021b;
		public static final int gridadapter_imagetext_ud_textview = 0x7f0f021c;
		public static final int gridadapter_tabselector_textview = 0x7f0f0220;
		public static final int horizon = 0x7f0f001d;
		public static final int im_drawableLeft = 0x7f0f01b8;
		public static final int listadapter_simple_checkbox_right_checkbox = 0x7f0f029b;
		public static final int listadapter_simple_checkbox_right_textview = 0x7f0f029a;
		public static final int listadapter_simple_collect_image_collect = 0x7f0f029e;
		public static final int listadapter_simple_collect_linearlayout_collect = 0x7f0f029d;
		public static final int listadapter_simple_collect_textview = 0x7f0f029c;
		public static final int listadapter_simple_expandable_normal_imageview = 0x7f0f029f;
		public static final int listadapter_simple_expandable_normal_textview = 0x7f0f02a0;
		public static final int listadapter_simple_more_textview = 0x7f0f02a1;
		public static final int listadapter_simple_normal_textview = 0x7f0f02a3;
		public static final int listadapter_simple_swipe_textview = 0x7f0f02a5;
		public static final int rl_search = 0x7f0f01b7;
		public static final int tabitem_vertical_imagetext_imageview = 0x7f0f02e2;
		public static final int tabitem_vertical_imagetext_textview = 0x7f0f02e3;
		public static final int tabitem_vertical_textimage_imageview = 0x7f0f02e5;

		public static final int title_imagebutton_right = 0x7f0f02ed;
		public static final int title_textview_title = 0x7f0f0147;
		public static final int view_cmnobject_xlist_listview = 0x7f0f02f6;
		public static final int view_cmnobject_xlist_scrollview = 0x7f0f02f7;
		public static final int vertical = 0x7f0f001e;
		public static final int tabitem_vertical_textimage_textview = 0x7f0f02e4;
		public static final int tableadapter_item_textview = 0x7f0f02e6;
		public static final int tableadapter_row_textview_label = 0x7f0f02e7;
		public static final int listadapter_simple_table_gridview = 0x7f0f02a8;
		public static final int listadapter_simple_swipe_textview_delete = 0x7f0f02a7;
		public static final int title_imagebutton_left = 0x7f0f02ea;
		public static final int tableadapter_row_textview_value = 0x7f0f02e8;
		public static final int title_textview_left = 0x7f0f02eb;
		public static final int title_textview_right = 0x7f0f02ec;
	}
	public static final class layout {
		public static final int dialog_loading_withmsg = 0x7f040045;
		public static final int dialog_loading_withoutmsg = 0x7f040046;
		public static final int dialog_normal_ask = 0x7f040048;
		public static final int dialog_normal_edit = 0x7f040049;
		public static final int dialog_normal_tip = 0x7f04004a;
		public static final int dialog_progress = 0x7f04004b;
		public static final int edittext_has_del = 0x7f04004d;
		public static final int gridadapter_imagetext_ud = 0x7f04005e;
		public static final int griddapter_tabselector = 0x7f040061;
		public static final int item_popup_cmn_txt = 0x7f040064;
		public static final int listadapter_h_image = 0x7f04006e;
		public static final int listadapter_h_text = 0x7f04006f;
		public static final int listadapter_itemvalue = 0x7f040071;
		public static final int listadapter_simple_checkbox_right = 0x7f040081;
		public static final int listadapter_simple_collect = 0x7f040082;
		public static final int listadapter_simple_expandable_normal = 0x7f040083;
		public static final int listadapter_simple_more = 0x7f040084;
		public static final int listadapter_simple_normal = 0x7f040085;
		public static final int view_cmnobject_gridview = 0x7f0400a7;
		public static final int view_cmnobject_listview = 0x7f0400a8;
		public static final int view_cmnobject_swipelistview = 0x7f0400a9;
		public static final int view_cmnobject_webview = 0x7f0400aa;
		public static final int view_cmnobject_xlistview = 0x7f0400ab;
		public static final int title_com = 0x7f0400a4;
		public static final int tabitem_vertical_textimage = 0x7f04009f;
		public static final int tabitem_vertical_imagetext = 0x7f04009e;
		public static final int listadapter_square_image = 0x7f040088;
		public static final int listadapter_simple_swipe = 0x7f040086;
		public static final int listadapter_simple_table = 0x7f040087;
		public static final int tagview = 0x7f0400a2;
		public static final int tableadapter_row = 0x7f0400a1;
		public static final int tableadapter_item = 0x7f0400a0;
	}
	public static final class string {
		public static final int tag_text = 0x7f0802aa;
		public static final int nodata_title = 0x7f0800f5;
		public static final int dialog_download_progress = 0x7f0800d9;
		public static final int ui_dialog_cancel = 0x7f080243;
		public static final int ui_dialog_ok = 0x7f080244;
		public static final int ui_email_choice = 0x7f080245;
		public static final int http_network_error = 0x7f0800e6;
		public static final int net_error = 0x7f0800f0;
		public static final int net_error_reflush = 0x7f0800f1;
		
	}
	public static final class style {
		public static final int AppTheme = 0x7f0b0065;
		public static final int CustomRatingBar = 0x7f0b0083;
		public static final int dialog_fullwidth = 0x7f0b00f6;
		public static final int progressDialog = 0x7f0b00f7;
		public static final int customdialog = 0x7f0b00f5;
		public static final int AppBaseTheme = 0x7f0b0003;
	}
	public static final class styleable {
		/** Attributes that can be used with a RotateTextView_ViewStyle.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #rotatetextview_viewstyle_degree com.gallabex.control:degree}</code></td>
               <td>degree</td></tr>
           </table>
           @see #rotatetextview_viewstyle_degree
         */
		public static final int[] rotatetextview_viewstyle = { R.attr.degree };
		/** <p>This symbol is the offset where the {@link com.gallabex.cmnobject.R.attr#degree}
             attribute's value can be found in the {@link #rotatetextview_viewstyle} array.
             @attr name com.gallabex.control:degree    */
		public static final int rotatetextview_viewstyle_degree = 0;
		public static final int[] swipelist_viewstyle = { R.attr.right_width };
		public static final int swipelist_viewstyle_right_width = 0;

		/** Attributes that can be used with a RoundProgressBar.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #RoundProgressBar_max com.gallabex.control:max}</code></td><td> 最大进度</td></tr>
           <tr><td><code>{@link #RoundProgressBar_roundColor com.gallabex.control:roundColor}</code></td><td> RoundProgressBar 进度未完成时的颜色</td></tr>
           <tr><td><code>{@link #RoundProgressBar_roundProgressColor com.gallabex.control:roundProgressColor}</code></td><td> RoundProgressBar 进度完成时，已完成进度颜色</td></tr>
           <tr><td><code>{@link #RoundProgressBar_roundWidth com.gallabex.control:roundWidth}</code></td><td> 圆环的宽度</td></tr>
           <tr><td><code>{@link #RoundProgressBar_style com.gallabex.control:style}</code></td><td> 圆环的样式</td></tr>
           <tr><td><code>{@link #RoundProgressBar_textColor com.gallabex.control:textColor}</code></td><td> 中间进度文字的颜色</td></tr>
           <tr><td><code>{@link #RoundProgressBar_textIsDisplayable com.gallabex.control:textIsDisplayable}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundProgressBar_textSize com.gallabex.control:textSize}</code></td><td> 中间进度百分比的字符串的大小</td></tr>
           </table>
           @see #RoundProgressBar_max
           @see #RoundProgressBar_roundColor
           @see #RoundProgressBar_roundProgressColor
           @see #RoundProgressBar_roundWidth
           @see #RoundProgressBar_style
           @see #RoundProgressBar_textColor
           @see #RoundProgressBar_textIsDisplayable
           @see #RoundProgressBar_textSize
         */
		public static final int[] RoundProgressBar = { R.attr.roundColor,
				R.attr.roundProgressColor, R.attr.roundWidth, R.attr.textColor,
				R.attr.textSize, R.attr.max, R.attr.textIsDisplayable,
				R.attr.style };
		/** <p>
             
             
             @attr name com.gallabex.control:max    */
		public static final int RoundProgressBar_max = 5;
		/** <p>
             
             
             @attr name com.gallabex.control:roundColor    */
		public static final int RoundProgressBar_roundColor = 0;
		/** <p>
             
             
             @attr name com.gallabex.control:roundProgressColor    */
		public static final int RoundProgressBar_roundProgressColor = 1;
		/** <p>
             
             
             @attr name com.gallabex.control:roundWidth    */
		public static final int RoundProgressBar_roundWidth = 2;
		/** <p>
             
             
             @attr name com.gallabex.control:style    */
		public static final int RoundProgressBar_style = 7;
		/** <p>
             
             
             @attr name com.gallabex.control:textColor    */
		public static final int RoundProgressBar_textColor = 3;
		/** <p>
             
             
             @attr name com.gallabex.control:textIsDisplayable    */
		public static final int RoundProgressBar_textIsDisplayable = 6;
		/** <p>
             
             
             @attr name com.gallabex.control:textSize    */
		public static final int RoundProgressBar_textSize = 4;

		/** Attributes that can be used with a SegmentControl.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SegmentControl_android_textSize android:textSize}</code></td><td>Don't use sp, use dp.</td></tr>
           <tr><td><code>{@link #SegmentControl_cornerRadius com.gallabex.control:cornerRadius}</code></td><td></td></tr>
           <tr><td><code>{@link #SegmentControl_direction com.gallabex.control:direction}</code></td><td></td></tr>
           <tr><td><code>{@link #SegmentControl_gaps com.gallabex.control:gaps}</code></td><td></td></tr>
           <tr><td><code>{@link #SegmentControl_horizonGap com.gallabex.control:horizonGap}</code></td><td></td></tr>
           <tr><td><code>{@link #SegmentControl_selectedBackgroundColors com.gallabex.control:selectedBackgroundColors}</code></td><td></td></tr>
           <tr><td><code>{@link #SegmentControl_selectedIndex com.gallabex.control:selectedIndex}</code></td><td></td></tr>
           <tr><td><code>{@link #SegmentControl_selectedTextColors com.gallabex.control:selectedTextColors}</code></td><td></td></tr>
           <tr><td><code>{@link #SegmentControl_texts com.gallabex.control:texts}</code></td><td></td></tr>
           <tr><td><code>{@link #SegmentControl_verticalGap com.gallabex.control:verticalGap}</code></td><td></td></tr>
           </table>
           @see #SegmentControl_android_textSize
           @see #SegmentControl_cornerRadius
           @see #SegmentControl_direction
           @see #SegmentControl_gaps
           @see #SegmentControl_horizonGap
           @see #SegmentControl_selectedBackgroundColors
           @see #SegmentControl_selectedIndex
           @see #SegmentControl_selectedTextColors
           @see #SegmentControl_texts
           @see #SegmentControl_verticalGap
         */
		public static final int[] SegmentControl = { android.R.attr.textSize,
				R.attr.cornerRadius, R.attr.selectedBackgroundColors,
				R.attr.selectedTextColors, R.attr.texts, R.attr.direction,
				R.attr.gaps, R.attr.horizonGap, R.attr.verticalGap,
				R.attr.selectedIndex };
		/** Don't use sp, use dp.
    <p>This symbol is the offset where the {@link android.R.attr#textSize}
    attribute's value can be found in the {@link #SegmentControl} array.
    @attr name android:textSize    */
		public static final int SegmentControl_android_textSize = 0;
		/** <p>
             
             
             @attr name com.gallabex.control:cornerRadius    */
		public static final int SegmentControl_cornerRadius = 1;
		/** <p>
             
             
             @attr name com.gallabex.control:direction    */
		public static final int SegmentControl_direction = 5;
		/** <p>
             
             
             @attr name com.gallabex.control:gaps    */
		public static final int SegmentControl_gaps = 6;
		/** <p>
             
             
             @attr name com.gallabex.control:horizonGap    */
		public static final int SegmentControl_horizonGap = 7;
		/** <p>
             
             
             @attr name com.gallabex.control:selectedBackgroundColors    */
		public static final int SegmentControl_selectedBackgroundColors = 2;
		/** <p>
             
             
             @attr name com.gallabex.control:selectedIndex    */
		public static final int SegmentControl_selectedIndex = 9;
		/** <p>
             
             
             @attr name com.gallabex.control:selectedTextColors    */
		public static final int SegmentControl_selectedTextColors = 3;
		/** <p>
             
             
             @attr name com.gallabex.control:texts    */
		public static final int SegmentControl_texts = 4;
		/** <p>
             
             
             @attr name com.gallabex.control:verticalGap    */
		public static final int SegmentControl_verticalGap = 8;

		/** Attributes that can be used with a TagCloudLayout.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TagCloudLayout_columnSize com.gallabex.control:columnSize}</code></td>
               <td>columns in wrap mode</td></tr>
           <tr><td><code>{@link #TagCloudLayout_isFixed com.gallabex.control:isFixed}</code></td>
               <td>layout mode, fixed or wrap</td></tr>
           <tr><td><code>{@link #TagCloudLayout_lineSpacing com.gallabex.control:lineSpacing}</code></td>
               <td>distance between lines</td></tr>
           <tr><td><code>{@link #TagCloudLayout_tagSpacing com.gallabex.control:tagSpacing}</code></td>
               <td>distance inside line</td></tr>
           </table>
           @see #TagCloudLayout_columnSize
           @see #TagCloudLayout_isFixed
           @see #TagCloudLayout_lineSpacing
           @see #TagCloudLayout_tagSpacing
         */
		public static final int[] TagCloudLayout = { R.attr.lineSpacing,
				R.attr.tagSpacing, R.attr.isFixed, R.attr.columnSize };
		/** columns in wrap mode
           <p>Must be an integer value, such as "<code>100</code>".
<p>This is a private symbol.
           @attr name com.gallabex.control:columnSize
        */
		public static final int TagCloudLayout_columnSize = 3;
		/** layout mode, fixed or wrap
           <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
<p>This is a private symbol.
           @attr name com.gallabex.control:isFixed
        */
		public static final int TagCloudLayout_isFixed = 2;
		/** distance between lines
           <p>Must be a dimension value, which is a floating point number appended
with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
<p>This is a private symbol.
           @attr name com.gallabex.control:lineSpacing
        */
		public static final int TagCloudLayout_lineSpacing = 0;
		/** distance inside line
           <p>Must be a dimension value, which is a floating point number appended
with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
<p>This is a private symbol.
           @attr name com.gallabex.control:tagSpacing
        */
		public static final int TagCloudLayout_tagSpacing = 1;

		/** Attributes that can be used with a searchView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #searchView_search_DrawableLeft com.gallabex.control:search_DrawableLeft}</code></td>
               <td>左边图片</td></tr>
           <tr><td><code>{@link #searchView_search_background com.gallabex.control:search_background}</code></td>
               <td>背景</td></tr>
           <tr><td><code>{@link #searchView_search_hint com.gallabex.control:search_hint}</code></td>
               <td>提示</td></tr>
           <tr><td><code>{@link #searchView_search_hintColor com.gallabex.control:search_hintColor}</code></td>
               <td>提示颜色</td></tr>
           <tr><td><code>{@link #searchView_search_imeOptions com.gallabex.control:search_imeOptions}</code></td>
               <td></td></tr>
           <tr><td><code>{@link #searchView_search_inputType com.gallabex.control:search_inputType}</code></td>
               <td>内容类型</td></tr>
           <tr><td><code>{@link #searchView_search_maxLength com.gallabex.control:search_maxLength}</code></td>
               <td>最大长度</td></tr>
           <tr><td><code>{@link #searchView_search_paddingBottom com.gallabex.control:search_paddingBottom}</code></td>
               <td>下Padding</td></tr>
           <tr><td><code>{@link #searchView_search_paddingLeft com.gallabex.control:search_paddingLeft}</code></td>
               <td>左Padding</td></tr>
           <tr><td><code>{@link #searchView_search_paddingTop com.gallabex.control:search_paddingTop}</code></td>
               <td>上Padding</td></tr>
           <tr><td><code>{@link #searchView_search_size com.gallabex.control:search_size}</code></td>
               <td>字体大小</td></tr>
           <tr><td><code>{@link #searchView_search_textColor com.gallabex.control:search_textColor}</code></td>
               <td>字体颜色</td></tr>
           </table>
           @see #searchView_search_DrawableLeft
           @see #searchView_search_background
           @see #searchView_search_hint
           @see #searchView_search_hintColor
           @see #searchView_search_imeOptions
           @see #searchView_search_inputType
           @see #searchView_search_maxLength
           @see #searchView_search_paddingBottom
           @see #searchView_search_paddingLeft
           @see #searchView_search_paddingTop
           @see #searchView_search_size
           @see #searchView_search_textColor
         */
		public static final int[] searchView = { R.attr.search_background,
				R.attr.search_hint, R.attr.search_size, R.attr.search_hintColor,
				R.attr.search_inputType, R.attr.search_maxLength,
				R.attr.search_textColor, R.attr.search_paddingLeft,
				R.attr.search_paddingTop, R.attr.search_paddingBottom,
				R.attr.search_DrawableLeft, R.attr.search_imeOptions };
		/** 左边图片
    <p>May be a floating point value, such as "<code>1.2</code>".
    @attr name com.gallabex.control:search_DrawableLeft    */
		public static final int searchView_search_DrawableLeft = 10;
		/** 背景
    <p>Must be a color value, in the form of "<code>#<i>rrggbb</i></code>"
or "<code>#<i>aarrggbb</i></code>".
    @attr name com.gallabex.control:search_background    */
		public static final int searchView_search_background = 0;
		/** 提示
    <p>
    @attr name com.gallabex.control:search_hint    */
		public static final int searchView_search_hint = 1;
		/** 提示颜色
    <p>Must be a color value, in the form of "<code>#<i>rrggbb</i></code>"
or "<code>#<i>aarrggbb</i></code>".
    @attr name com.gallabex.control:search_hintColor    */
		public static final int searchView_search_hintColor = 3;
		/** 
    @attr name com.gallabex.control:search_imeOptions    */
		public static final int searchView_search_imeOptions = 11;
		/** 内容类型
    @attr name com.gallabex.control:search_inputType    */
		public static final int searchView_search_inputType = 4;
		/** 最大长度
    <p>May be a floating point value, such as "<code>1.2</code>".
    @attr name com.gallabex.control:search_maxLength    */
		public static final int searchView_search_maxLength = 5;
		/** 下Padding
    <p>Must be a floating point value, such as "<code>1.2</code>".
    @attr name com.gallabex.control:search_paddingBottom    */
		public static final int searchView_search_paddingBottom = 9;
		/** 左Padding
    <p>Must be a floating point value, such as "<code>1.2</code>".
    @attr name com.gallabex.control:search_paddingLeft    */
		public static final int searchView_search_paddingLeft = 7;
		/** 上Padding
    <p>Must be a floating point value, such as "<code>1.2</code>".
    @attr name com.gallabex.control:search_paddingTop    */
		public static final int searchView_search_paddingTop = 8;
		/** 字体大小
    <p>Must be a floating point value, such as "<code>1.2</code>".
    <p>Must be a floating point value, such as "<code>1.2</code>".
    @attr name com.gallabex.control:search_size    */
		public static final int searchView_search_size = 2;
		/** 字体颜色
    <p>Must be a color value, in the form of "<code>#<i>rrggbb</i></code>"
or "<code>#<i>aarrggbb</i></code>".
    @attr name com.gallabex.control:search_textColor    */
		public static final int searchView_search_textColor = 6;

	}
}
