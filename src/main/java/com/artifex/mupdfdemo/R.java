package com.artifex.mupdfdemo;

public final class R {

    public static final class color {
        public static final int busy_indicator = 2131623968;
        public static final int button_normal = 2131623971;
        public static final int button_pressed = 2131623972;
        public static final int canvas = 2131623974;
        public static final int page_indicator = 2131624089;
        public static final int seek_progress = 2131624127;
        public static final int seek_thumb = 2131624128;
        public static final int text_border_focused = 2131624149;
        public static final int text_border_normal = 2131624150;
        public static final int text_border_pressed = 2131624151;
        public static final int text_normal = 2131624152;
        public static final int text_pressed = 2131624153;
        public static final int toolbar = 2131624176;
    }

    public static final class drawable {
        public static final int busy = 2130837588;
        public static final int button = 2130837589;
        public static final int darkdenim3 = 2130837596;
        public static final int ic_annot = 2130837620;
        public static final int ic_annotation = 2130837621;
        public static final int ic_arrow_left = 2130837622;
        public static final int ic_arrow_right = 2130837623;
        public static final int ic_arrow_up = 2130837624;
        public static final int ic_cancel = 2130837626;
        public static final int ic_check = 2130837627;
        public static final int ic_clipboard = 2130837628;
        public static final int ic_dir = 2130837630;
        public static final int ic_doc = 2130837631;
        public static final int ic_highlight = 2130837632;
        public static final int ic_launcher = 2130837633;
        public static final int ic_link = 2130837634;
        public static final int ic_list = 2130837635;
        public static final int ic_magnifying_glass = 2130837642;
        public static final int ic_more = 2130837644;
        public static final int ic_pen = 2130837651;
        public static final int ic_print = 2130837652;
        public static final int ic_reflow = 2130837653;
        public static final int ic_select = 2130837656;
        public static final int ic_share = 2130837662;
        public static final int ic_strike = 2130837664;
        public static final int ic_trash = 2130837666;
        public static final int ic_underline = 2130837667;
        public static final int ic_updir = 2130837668;
        public static final int icon = 2130837669;
        public static final int page_num = 2130837697;
        public static final int search = 2130837710;
        public static final int seek_progress = 2130837711;
        public static final int seek_thumb = 2130837712;
        public static final int tiled_background = 2130837923;
    }

    public static final class id {
        public static final int acceptButton = 2131689872;
        public static final int annotType = 2131689871;
        public static final int cancelAcceptButton = 2131689870;
        public static final int cancelAnnotButton = 2131689855;
        public static final int cancelDeleteButton = 2131689861;
        public static final int cancelMoreButton = 2131689865;
        public static final int cancelSearch = 2131689850;
        public static final int copyTextButton = 2131689867;
        public static final int deleteButton = 2131689863;
        public static final int deleteLabel = 2131689862;
        public static final int docNameText = 2131689843;
        public static final int editAnnotButton = 2131689868;
        public static final int highlightButton = 2131689856;
        public static final int icon = 2131689516;
        public static final int info = 2131689876;
        public static final int inkButton = 2131689859;
        public static final int linkButton = 2131689844;
        public static final int lowerButtons = 2131689873;
        public static final int moreButton = 2131689848;
        public static final int name = 2131690159;
        public static final int outlineButton = 2131689846;
        public static final int page = 2131690157;
        public static final int pageNumber = 2131689875;
        public static final int pageSlider = 2131689874;
        public static final int printButton = 2131689866;
        public static final int reflowButton = 2131689845;
        public static final int searchBack = 2131689852;
        public static final int searchButton = 2131689847;
        public static final int searchForward = 2131689853;
        public static final int searchText = 2131689851;
        public static final int strikeOutButton = 2131689858;
        public static final int switcher = 2131689841;
        public static final int title = 2131689517;
        public static final int topBar0Main = 2131689842;
        public static final int topBar1Search = 2131689849;
        public static final int topBar2Annot = 2131689854;
        public static final int topBar3Delete = 2131689860;
        public static final int topBar4More = 2131689864;
        public static final int topBar5Accept = 2131689869;
        public static final int underlineButton = 2131689857;
        public static final int webview = 2131690177;
    }

    public static final class layout {
        public static final int buttons = 2130968642;
        public static final int main = 2130968713;
        public static final int outline_entry = 2130968715;
        public static final int picker_entry = 2130968717;
        public static final int print_dialog = 2130968722;
        public static final int textentry = 2130968739;
    }

    public static final class style {
        public static final int AppTheme = 2131427429;
    }

    public static final class string {
        public static final int accept = 2131230735;
        public static final int cancel = 2131230736;
        public static final int cannot_open_buffer = 2131230737;
        public static final int cannot_open_document = 2131230738;
        public static final int cannot_open_document_Reason = 2131230739;
        public static final int cannot_open_file_Path = 2131230740;
        public static final int choose_value = 2131230741;
        public static final int copied_to_clipboard = 2131230742;
        public static final int copy = 2131230743;
        public static final int copy_text = 2131230744;
        public static final int copy_text_to_the_clipboard = 2131230745;
        public static final int delete = 2131230746;
        public static final int dismiss = 2131230747;
        public static final int document_has_changes_save_them_ = 2131230748;
        public static final int draw_annotation = 2131230749;
        public static final int edit_annotations = 2131230750;
        public static final int enter_password = 2131230751;
        public static final int entering_reflow_mode = 2131230752;
        public static final int fill_out_text_field = 2131230753;
        public static final int format_currently_not_supported = 2131230754;
        public static final int highlight = 2131230755;
        public static final int ink = 2131230756;
        public static final int leaving_reflow_mode = 2131230757;
        public static final int more = 2131230758;
        public static final int no = 2131230759;
        public static final int no_further_occurrences_found = 2131230760;
        public static final int no_media_hint = 2131230761;
        public static final int no_media_warning = 2131230762;
        public static final int no_text_selected = 2131230763;
        public static final int not_supported = 2131230764;
        public static final int nothing_to_save = 2131230765;
        public static final int okay = 2131230766;
        public static final int outline_title = 2131230767;
        public static final int parent_directory = 2131230768;
        public static final int picker_title_App_Ver_Dir = 2131230769;
        public static final int print = 2131230770;
        public static final int print_failed = 2131230771;
        public static final int save = 2131230772;
        public static final int search = 2131230773;
        public static final int search_backwards = 2131230774;
        public static final int search_document = 2131230775;
        public static final int search_forwards = 2131230776;
        public static final int searching_ = 2131230777;
        public static final int select = 2131230778;
        public static final int select_text = 2131230779;
        public static final int strike_out = 2131230780;
        public static final int text_not_found = 2131230781;
        public static final int toggle_links = 2131230782;
        public static final int toggle_reflow_mode = 2131231403;
        public static final int underline = 2131230783;
        public static final int version = 2131231404;
        public static final int yes = 2131230784;
    }

    public static final class animator {
        public static final int info = 2131099648;
    }
}
