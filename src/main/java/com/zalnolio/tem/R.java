package com.zalnolio.tem;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int btn_blue_normal=0x7f050020;
        public static final int btn_blue_pressed=0x7f050021;
        public static final int btn_gray_normal=0x7f05001d;
        public static final int btn_gray_pressed=0x7f05001f;
        public static final int btn_gray_pressed_status=0x7f05001e;
        public static final int btn_green_noraml=0x7f05001b;
        public static final int btn_green_pressed=0x7f05001c;
        public static final int tem_heat=0x7f050003;
        public static final int btn_logout_normal=0x7f050007;
        public static final int btn_logout_pressed=0x7f050008;
        public static final int btn_pressed_green_solid=0x7f050013;
        public static final int bottom_bar_normal_bg=0x7f050017;
        public static final int btn_login_pressed=0x7f050006;
        public static final int userinfo_set=0x7f050000;
        public static final int btn_register_pressed=0x7f05000a;
        public static final int qq_pressed=0x7f05000e;
        public static final int divider_list=0x7f050014;
        public static final int error_item_color=0x7f050016;
        public static final int btn_white_pressed=0x7f05001a;
        public static final int tem_low=0x7f050002;
        public static final int top_bar_normal_bg=0x7f050015;
        public static final int gray_pressed=0x7f050023;
        public static final int tem_Normal=0x7f050001;
        public static final int sina_pressed=0x7f05000c;
        public static final int common_bottom_bar_normal_bg=0x7f05000f;
        public static final int common_bottom_bar_selected_bg=0x7f050010;
        public static final int common_top_bar_blue=0x7f050004;
        public static final int grid_state_pressed=0x7f050025;
        public static final int bottom_text_color_normal=0x7f050018;
        public static final int btn_white_normal=0x7f050019;
        public static final int btn_login_normal=0x7f050005;
        public static final int qq_normal=0x7f05000d;
        public static final int common_bg=0x7f050012;
        public static final int orange=0x7f050022;
        public static final int gray_normal=0x7f050024;
        public static final int sina_normal=0x7f05000b;
        public static final int gril_text_back=0x7f050027;
        public static final int common_botton_bar_blue=0x7f050011;
        public static final int btn_register_normal=0x7f050009;
        public static final int grid_state_focused=0x7f050026;
    }
    public static final class dimen {
        public static final int activity_vertical_margin=0x7f060002;
        public static final int height_top_bar=0x7f060000;
        public static final int activity_horizontal_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int close_icon=0x7f020004;
        public static final int btnbgorange=0x7f020002;
        public static final int btnbgwhite=0x7f020003;
        public static final int ic_launcher=0x7f02000c;
        public static final int sj=0x7f020012;
        public static final int tembg=0x7f020015;
        public static final int bg=0x7f020000;
        public static final int fsdx=0x7f020005;
        public static final int pwd=0x7f020011;
        public static final int user=0x7f020017;
        public static final int mm_title_back=0x7f02000e;
        public static final int open_icon=0x7f020010;
        public static final int home_ico_06=0x7f020007;
        public static final int home_ico_11no=0x7f020009;
        public static final int zh=0x7f020018;
        public static final int home_ico_03=0x7f020006;
        public static final int logo=0x7f02000d;
        public static final int textbg=0x7f020016;
        public static final int startbg=0x7f020014;
        public static final int home_ico_11=0x7f020008;
        public static final int start=0x7f020013;
        public static final int more_ico=0x7f02000f;
        public static final int home_ico_13no=0x7f02000b;
        public static final int home_ico_13=0x7f02000a;
        public static final int bjbg=0x7f020001;
    }
    public static final class id {
        public static final int iv_code=0x7f0a0002;
        public static final int password=0x7f0a0006;
        public static final int temp_txt=0x7f0a0015;
        public static final int iv_switch_close_notification=0x7f0a0019;
        public static final int logimg=0x7f0a0009;
        public static final int btn_tel_code=0x7f0a0004;
        public static final int alarm=0x7f0a0014;
        public static final int webView1=0x7f0a0016;
        public static final int affirmpassword=0x7f0a0008;
        public static final int rl_user_shengri=0x7f0a0022;
        public static final int cell=0x7f0a0010;
        public static final int iv_username=0x7f0a0000;
        public static final int energy=0x7f0a0011;
        public static final int temp=0x7f0a0013;
        public static final int tv_user_nicheng=0x7f0a0020;
        public static final int temnumber=0x7f0a000f;
        public static final int rl_user_xingbie=0x7f0a001a;
        public static final int rl_user_nicheng=0x7f0a001f;
        public static final int tv_tem_number=0x7f0a001b;
        public static final int mianbg=0x7f0a000c;
        public static final int iv_switch_open_notification=0x7f0a0018;
        public static final int username=0x7f0a000b;
        public static final int action_settings=0x7f0a0024;
        public static final int iv_password=0x7f0a0005;
        public static final int hint=0x7f0a000e;
        public static final int Tit1 = 0x7f0a000a;
        public static final int energy_txt=0x7f0a0012;
        public static final int login_tel_edit=0x7f0a0001;
        public static final int login_code_edit=0x7f0a0003;
        public static final int rl_user_pic=0x7f0a001d;
        public static final int rl_chazhao=0x7f0a001c;
        public static final int rl_switch_notification=0x7f0a0017;
        public static final int iv_user_photo=0x7f0a001e;
        public static final int iv_affirmpassword=0x7f0a0007;
        public static final int userimg=0x7f0a000d;
        public static final int tv_user_xingbie=0x7f0a0021;
        public static final int tv_user_shengri=0x7f0a0023;
    }
    public static final class layout {

    	//登陆界面
        public static final int activity_login=0x7f030001;
        //用户信息界面
        public static final int activity_userinfo=0x7f030008;


        public static final int activity_register=0x7f030003;
        public static final int activity_findpwd = 0x7f030000;
        public static final int activity_register1 = 0x7f030004;
        public static final int activity_start=0x7f030007;
        public static final int activity_search=0x7f030005;
        public static final int activity_main=0x7f030002;
        public static final int activity_settings=0x7f030006;
        public static final int commom_back_btn = 0x7f030009;
    }

    public static final class raw {
    	
        public final static int bjsound=0x7f040000;
    }
    public static final class menu {
        public static final int register=0x7f090001;
        public static final int userinfo=0x7f090004;
        public static final int main=0x7f090000;
        public static final int settings=0x7f090002;
        public static final int start=0x7f090003;
    }
    public static final class string {
        public static final int title_activity_settings=0x7f070007;
        public static final int title_activity_register=0x7f070005;
        public static final int plus_sign_out=0x7f07000f;
        public static final int network_isnot_available=0x7f070004;
        public static final int prompt_email=0x7f07000b;
        public static final int action_sign_in=0x7f07000d;
        public static final int title_activity_start=0x7f070009;
        public static final int title_activity_userinfo=0x7f070006;
        public static final int error_invalid_password=0x7f070012;
        public static final int error_invalid_email=0x7f070011;
        public static final int action_settings=0x7f070002;
        public static final int plus_disconnect=0x7f070010;
        public static final int title_activity_find=0x7f07000a;
        public static final int app_name=0x7f070000;
        public static final int error_field_required=0x7f070014;
        public static final int action_sign_in_short=0x7f07000e;
        public static final int data_Upload_fault=0x7f070008;
        public static final int title_activity_login=0x7f070003;
        public static final int hello_world=0x7f070001;
        public static final int error_incorrect_password=0x7f070013;
        public static final int prompt_password=0x7f07000c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
