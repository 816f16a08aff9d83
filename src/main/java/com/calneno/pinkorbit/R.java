package com.calneno.pinkorbit;

public final class R {
	public static final class style {
		public static final int AppBaseTheme=0x7f080000;
		public static final int Theme_Fusion_actionbar=0x7f080001;
	}

	public static final class string {
		public static final int accept=0x7f070033;
		public static final int agreelabel=0x7f070041;
		public static final int agreement=0x7f070040;
		public static final int app_name=0x7f070000;
		public static final int cancel=0x7f070004;
		public static final int cannot_open_buffer=0x7f07002c;
		public static final int cannot_open_document=0x7f070029;
		public static final int cannot_open_document_Reason=0x7f07002a;
		public static final int cannot_open_file_Path=0x7f07002b;
		public static final int choose_value=0x7f07002f;
		public static final int confirmpasswordhint=0x7f07003e;
		public static final int copied_to_clipboard=0x7f070024;
		public static final int copy=0x7f070011;
		public static final int copy_text=0x7f070034;
		public static final int copy_text_to_the_clipboard=0x7f070031;
		public static final int delete=0x7f070013;
		public static final int dismiss=0x7f07001c;
		public static final int document_has_changes_save_them_=0x7f070028;
		public static final int draw_annotation=0x7f070026;
		public static final int edit_annotations=0x7f070016;
		public static final int enter_password=0x7f07000a;
		public static final int entering_reflow_mode=0x7f070020;
		public static final int fill_out_text_field=0x7f07002d;
		public static final int format_currently_not_supported=0x7f070035;
		public static final int highlight=0x7f070014;
		public static final int ink=0x7f070017;
		public static final int leaving_reflow_mode=0x7f070021;
		public static final int level_txt=0x7f070044;
		public static final int list_text1=0x7f070045;
		public static final int more=0x7f070032;
		public static final int newpasswordhint=0x7f07003d;
		public static final int no=0x7f07001f;
		public static final int no_further_occurrences_found=0x7f07000e;
		public static final int no_media_hint=0x7f070003;
		public static final int no_media_warning=0x7f070002;
		public static final int no_text_selected=0x7f070025;
		public static final int not_supported=0x7f070030;
		public static final int nothing_to_save=0x7f070027;
		public static final int okay=0x7f07002e;
		public static final int oldpasswordhint=0x7f07003c;
		public static final int outline_title=0x7f070009;
		public static final int parent_directory=0x7f07001d;
		public static final int password=0x7f070038;
		public static final int passwordhint=0x7f07003b;
		public static final int picker_title_App_Ver_Dir=0x7f070008;
		public static final int print=0x7f07001b;
		public static final int print_failed=0x7f070022;
		public static final int prompthint=0x7f07003f;
		public static final int proof=0x7f070019;
		public static final int rememberme=0x7f070039;
		public static final int save=0x7f070018;
		public static final int search=0x7f070010;
		public static final int search_backwards=0x7f070005;
		public static final int search_document=0x7f070007;
		public static final int search_forwards=0x7f070006;
		public static final int searching_=0x7f07000c;
		public static final int select=0x7f07000f;
		public static final int select_text=0x7f070023;
		public static final int separation=0x7f07001a;
		public static final int strike_out=0x7f070012;
		public static final int textMax=0x7f070043;
		public static final int textMin=0x7f070042;
		public static final int text_not_found=0x7f07000b;
		public static final int toggle_links=0x7f07000d;
		public static final int toggle_reflow_mode=0x7f070036;
		public static final int underline=0x7f070015;
		public static final int user_name=0x7f070037;
		public static final int userhint=0x7f07003a;
		public static final int version=0x7f070001;
		public static final int yes=0x7f07001e;
	}

	public static final class raw {
	   public static final  int application=0x7f050000;
	   public static final  int basic_frag=0x7f050001;
	   public static final  int basic_vert=0x7f050002;
	   public static final  int default_ellipse_frag=0x7f050003;
	   public static final  int default_ellipse_vert=0x7f050004;
	   public static final  int default_frag=0x7f050005;
	   public static final  int default_vert=0x7f050006;
	   public static final  int gradient_ellipse_frag=0x7f050007;
	   public static final  int gradient_ellipse_vert=0x7f050008;
	   public static final  int gradient_frag=0x7f050009;
	   public static final  int gradient_vert=0x7f05000a;
	}

	public static final class layout {
		public static final int buttons=0x7f030000;
		public static final int dialog_agreement=0x7f030001;
		public static final int dialog_color=0x7f030002;
		public static final int dialog_date=0x7f030003;
		public static final int dialog_file=0x7f030004;
		public static final int dialog_login=0x7f030005;
		public static final int dialog_menu=0x7f030006;
		public static final int dialog_password=0x7f030007;
		public static final int dialog_prompt=0x7f030008;
		public static final int dialog_slider=0x7f030009;
		public static final int dialog_time=0x7f03000a;
		public static final int dialog_toast=0x7f03000b;
		public static final int file_view=0x7f03000c;
		public static final int fusion_simple_list=0x7f03000d;
		public static final int gallery=0x7f03000e;
		public static final int gallery_item=0x7f03000f;
		public static final int main=0x7f030010;
		public static final int menu_view=0x7f030011;
		public static final int outline_entry=0x7f030012;
		public static final int picker_entry=0x7f030013;
		public static final int print_dialog=0x7f030014;
		public static final int textentry=0x7f030015;
		public static final int textview=0x7f030016;
	}

	public static final class id {
		public static final int AgreementView=0x7f0b0026;
		public static final int LinearFile=0x7f0b002b;
		public static final int LinearMenu=0x7f0b0030;
		public static final int PasswordView=0x7f0b0031;
		public static final int PromptView=0x7f0b0035;
		public static final int TextView01=0x7f0b003f;
		public static final int TextView02=0x7f0b0040;
		public static final int acceptButton=0x7f0b0021;
		public static final int agreecheck=0x7f0b0028;
		public static final int agreement=0x7f0b0027;
		public static final int annotType=0x7f0b0020;
		public static final int cancelAcceptButton=0x7f0b001f;
		public static final int cancelAnnotButton=0x7f0b000f;
		public static final int cancelDeleteButton=0x7f0b0015;
		public static final int cancelMoreButton=0x7f0b0019;
		public static final int cancelSearch=0x7f0b000a;
		public static final int checkBox1=0x7f0b002f;
		public static final int colorPickerView1=0x7f0b0029;
		public static final int confpass=0x7f0b0034;
		public static final int copyTextButton=0x7f0b001c;
		public static final int datePicker1=0x7f0b002a;
		public static final int deleteButton=0x7f0b0017;
		public static final int deleteLabel=0x7f0b0016;
		public static final int docNameText=0x7f0b0002;
		public static final int editAnnotButton=0x7f0b001d;
		public static final int frmQueue=0x7f0b0044;
		public static final int gridGallery=0x7f0b0042;
		public static final int highlightButton=0x7f0b0010;
		public static final int icon=0x7f0b004a;
		public static final int imageMenu=0x7f0b0046;
		public static final int imageToast=0x7f0b003c;
		public static final int imageView01=0x7f0b003e;
		public static final int imgNoMedia=0x7f0b0043;
		public static final int imgQueue=0x7f0b0045;
		public static final int info=0x7f0b0025;
		public static final int inkButton=0x7f0b0013;
		public static final int level_txt=0x7f0b0039;
		public static final int linkButton=0x7f0b0003;
		public static final int list_text1=0x7f0b0041;
		public static final int loginView=0x7f0b002c;
		public static final int lowerButtons=0x7f0b0022;
		public static final int moreButton=0x7f0b0008;
		public static final int name=0x7f0b004b;
		public static final int newpass=0x7f0b0033;
		public static final int oldpass=0x7f0b0032;
		public static final int outlineButton=0x7f0b0006;
		public static final int page=0x7f0b0049;
		public static final int pageNumber=0x7f0b0024;
		public static final int pageSlider=0x7f0b0023;
		public static final int password=0x7f0b002e;
		public static final int printButton=0x7f0b001b;
		public static final int prompttext=0x7f0b0036;
		public static final int proofButton=0x7f0b001a;
		public static final int reflowButton=0x7f0b0005;
		public static final int searchBack=0x7f0b000c;
		public static final int searchButton=0x7f0b0007;
		public static final int searchForward=0x7f0b000d;
		public static final int searchText=0x7f0b000b;
		public static final int seekBar1=0x7f0b003a;
		public static final int sepsButton=0x7f0b0004;
		public static final int strikeOutButton=0x7f0b0012;
		public static final int switcher=0x7f0b0000;
		public static final int textMax=0x7f0b0038;
		public static final int textMenu=0x7f0b0047;
		public static final int textMin=0x7f0b0037;
		public static final int textToast=0x7f0b003d;
		public static final int textview=0x7f0b004d;
		public static final int timePicker1=0x7f0b003b;
		public static final int title=0x7f0b0048;
		public static final int topBar0Main=0x7f0b0001;
		public static final int topBar1Search=0x7f0b0009;
		public static final int topBar2Annot=0x7f0b000e;
		public static final int topBar3Delete=0x7f0b0014;
		public static final int topBar4More=0x7f0b0018;
		public static final int topBar5Accept=0x7f0b001e;
		public static final int underlineButton=0x7f0b0011;
		public static final int username=0x7f0b002d;
		public static final int webview=0x7f0b004c;
	}

	public static final class drawable {
		public static final int  busy=0x7f020000;
		public static final int  button=0x7f020001;
		public static final int  darkdenim3=0x7f020002;
		public static final int  filex=0x7f020003;
		public static final int  folderx=0x7f020004;
		public static final int  ic_annot=0x7f020005;
		public static final int  ic_annotation=0x7f020006;
		public static final int  ic_arrow_left=0x7f020007;
		public static final int  ic_arrow_right=0x7f020008;
		public static final int  ic_arrow_up=0x7f020009;
		public static final int  ic_cancel=0x7f02000a;
		public static final int  ic_check=0x7f02000b;
		public static final int  ic_clipboard=0x7f02000c;
		public static final int  ic_dir=0x7f02000d;
		public static final int  ic_doc=0x7f02000e;
		public static final int  ic_highlight=0x7f02000f;
		public static final int  ic_link=0x7f020010;
		public static final int  ic_list=0x7f020011;
		public static final int  ic_magnifying_glass=0x7f020012;
		public static final int  ic_more=0x7f020013;
		public static final int  ic_more_vert_black=0x7f020014;
		public static final int  ic_more_vert_white=0x7f020015;
		public static final int  ic_pen=0x7f020016;
		public static final int  ic_print=0x7f020017;
		public static final int  ic_proof=0x7f020018;
		public static final int  ic_reflow=0x7f020019;
		public static final int  ic_select=0x7f02001a;
		public static final int  ic_sep=0x7f02001b;
		public static final int  ic_share=0x7f02001c;
		public static final int  ic_small_notif_001=0x7f02001d;
		public static final int  ic_strike=0x7f02001e;
		public static final int  ic_trash=0x7f02001f;
		public static final int  ic_underline=0x7f020020;
		public static final int  ic_updir=0x7f020021;
		public static final int  icon=0x7f020022;
		public static final int  icon_menu=0x7f020023;
		public static final int  launcher=0x7f020024;
		public static final int  linearbg=0x7f020025;
		public static final int  list_selector=0x7f020026;
		public static final int  menu=0x7f020027;
		public static final int  no_media=0x7f020028;
		public static final int  page_num=0x7f020029;
		public static final int  rshape=0x7f02002a;
		public static final int  search=0x7f02002b;
		public static final int  seek_progress=0x7f02002c;
		public static final int  seek_thumb=0x7f02002d;
		public static final int  tiled_background=0x7f02002e;
    }
    
    public static final class dimen {
    	public static final int activity_horizontal_margin=0x7f0a0000;
		public static final int activity_vertical_margin=0x7f0a0001;
		public static final int photo_height=0x7f0a0003;
		public static final int photo_width=0x7f0a0002;
	}
	
 	public static final class color {
    	public static final int busy_indicator=0x7f060003;
		public static final int button_normal=0x7f060004;
		public static final int button_pressed=0x7f060005;
		public static final int canvas=0x7f060000;
		public static final int page_indicator=0x7f060002;
		public static final int seek_progress=0x7f06000c;
		public static final int seek_thumb=0x7f06000b;
		public static final int text_border_focused=0x7f06000a;
		public static final int text_border_normal=0x7f060008;
		public static final int text_border_pressed=0x7f060009;
		public static final int text_normal=0x7f060006;
		public static final int text_pressed=0x7f060007;
		public static final int toolbar=0x7f060001;
	}
 	
 	public static final class bool {
    			public static final int largeheap=0x7f090000;
 	}

 	public static final class attr {}
 		
 		public static final class animator {
    			public static final int info=0x7f040000;
 	}
}
