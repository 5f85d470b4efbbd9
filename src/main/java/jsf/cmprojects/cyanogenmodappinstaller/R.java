package jsf.cmprojects.cyanogenmodappinstaller;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int apollo=0x7f020000;
        public static final int calculator=0x7f020001;
        public static final int cmfilemanager=0x7f020002;
        public static final int dspmanager=0x7f020003;
        public static final int geniewidget=0x7f020004;
        public static final int ic_drawer=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int lib=0x7f020007;
        public static final int lockclock=0x7f020008;
        public static final int mms=0x7f020009;
        public static final int question=0x7f02000a;
        public static final int torch=0x7f02000b;
        public static final int trebuchet=0x7f02000c;
        public static final int voiceplus=0x7f02000d;
    }
    public static final class id {
        public static final int about_dialog_text=0x7f080001;
        public static final int action_refresh=0x7f08001e;
        public static final int advert_layout=0x7f080004;
        public static final int app_description=0x7f080009;
        public static final int app_thumbnail=0x7f080008;
        public static final int app_title=0x7f080007;
        public static final int body_layout=0x7f080005;
        public static final int button_delete_backup=0x7f08000d;
        public static final int button_download=0x7f08000a;
        public static final int button_information=0x7f08000f;
        public static final int button_install=0x7f08000b;
        public static final int button_revert_backup=0x7f08000e;
        public static final int button_uninstall=0x7f08000c;
        public static final int download_list_text=0x7f080011;
        public static final int drawer_layout=0x7f080002;
        public static final int header_title=0x7f080013;
        public static final int item_image=0x7f080014;
        public static final int item_text=0x7f080015;
        public static final int main_settings_about=0x7f08001f;
        public static final int main_settings_changelog=0x7f080022;
        public static final int main_settings_clearsd=0x7f080025;
        public static final int main_settings_code=0x7f080023;
        public static final int main_settings_contact=0x7f080021;
        public static final int main_settings_donate=0x7f080020;
        public static final int main_settings_requestsu=0x7f080024;
        public static final int new_item_text=0x7f080016;
        public static final int new_main_description=0x7f080018;
        public static final int new_main_download=0x7f080019;
        public static final int new_main_install1=0x7f08001a;
        public static final int new_main_install2=0x7f08001b;
        public static final int new_main_remove=0x7f08001c;
        public static final int new_main_removesd=0x7f08001d;
        public static final int new_main_title=0x7f080017;
        public static final int options_view=0x7f080010;
        public static final int progressBar=0x7f080012;
        public static final int root_status_text=0x7f080006;
        public static final int scrollView=0x7f080000;
        public static final int scroll_view=0x7f080003;
    }
    public static final class layout {
        public static final int about_dialog=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int download_list=0x7f030002;
        public static final int header=0x7f030003;
        public static final int item=0x7f030004;
        public static final int new_item=0x7f030005;
        public static final int new_main=0x7f030006;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_refresh=0x7f050013;
        public static final int action_settings=0x7f050003;
        public static final int ad_id=0x7f050024;
        public static final int app_name=0x7f050001;
        public static final int button_delete_backup=0x7f05000f;
        public static final int button_download=0x7f050008;
        public static final int button_download_downloaded=0x7f050009;
        public static final int button_information=0x7f050010;
        public static final int button_install=0x7f05000a;
        public static final int button_install_backup=0x7f05000b;
        public static final int button_restore_backup=0x7f05000e;
        public static final int button_uninstall=0x7f05000c;
        public static final int button_uninstall_backup=0x7f05000d;
        public static final int download_list_text=0x7f050006;
        public static final int drawer_close=0x7f050005;
        public static final int drawer_open=0x7f050004;
        public static final int error_text=0x7f050015;
        public static final int filler_text=0x7f050007;
        public static final int header_app_name=0x7f050002;
        public static final int root_failure=0x7f050012;
        public static final int root_success=0x7f050011;
        public static final int settingsmenu_about=0x7f050016;
        public static final int settingsmenu_about_description=0x7f05001d;
        public static final int settingsmenu_changelog=0x7f050018;
        public static final int settingsmenu_changelog_log=0x7f050022;
        public static final int settingsmenu_clearsd=0x7f05001f;
        public static final int settingsmenu_clearsd_deleted=0x7f050021;
        public static final int settingsmenu_code=0x7f050019;
        public static final int settingsmenu_code_code=0x7f05001e;
        public static final int settingsmenu_contact=0x7f050025;
        public static final int settingsmenu_donate=0x7f050017;
        public static final int settingsmenu_downloadimages=0x7f050020;
        public static final int settingsmenu_info=0x7f050023;
        public static final int settingsmenu_multiselect=0x7f05001b;
        public static final int settingsmenu_requestsu=0x7f05001a;
        public static final int settingsmenu_requestsu_log=0x7f05001c;
        public static final int toast_progress=0x7f050014;
        public static final int version_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int MyActionBar=0x7f060003;
        public static final int MyTheme=0x7f060002;
        public static final int myTheme_ActionBar_Text=0x7f060004;
    }
}
