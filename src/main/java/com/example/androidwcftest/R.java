package com.example.androidwcftest;

public final class R {
    public static final class anim {
        public static final int slide_left_in=0x7f040000;
        public static final int slide_left_out=0x7f040001;
        public static final int slide_right_in=0x7f040002;
        public static final int slide_right_out=0x7f040003;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f060004;
        public static final int blue=0x7f060001;
        public static final int green=0x7f060003;
        public static final int red=0x7f060002;
        public static final int skyblue=0x7f060005;
        public static final int white=0x7f060000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int account=0x7f020000;
        public static final int back1=0x7f020001;
        public static final int back2=0x7f020002;
        public static final int back3=0x7f020003;
        public static final int background_login=0x7f020004;
        public static final int background_login_div=0x7f020005;
        public static final int bak1=0x7f020006;
        public static final int bak2=0x7f020007;
        public static final int bak3=0x7f020008;
        public static final int blue_button=0x7f020009;
        public static final int blue_button_default=0x7f02000a;
        public static final int blue_button_pressed=0x7f02000b;
        public static final int blue_button_selected=0x7f02000c;
        public static final int check=0x7f02000d;
        public static final int check1=0x7f02000e;
        public static final int check2=0x7f02000f;
        public static final int check3=0x7f020010;
        public static final int check_normal=0x7f020011;
        public static final int circle=0x7f020012;
        public static final int finish=0x7f020013;
        public static final int finish1=0x7f020014;
        public static final int ic_launcher=0x7f020015;
        public static final int ic_launcher__ls2=0x7f020016;
        public static final int ic_launcher_l=0x7f020017;
        public static final int ic_launcher_ls=0x7f020018;
        public static final int ip=0x7f020019;
        public static final int ip1=0x7f02001a;
        public static final int left_input=0x7f02001b;
        public static final int line=0x7f02001c;
        public static final int logo=0x7f02001d;
        public static final int logopng=0x7f02001e;
        public static final int lsblue=0x7f02001f;
        public static final int lscolor=0x7f020020;
        public static final int lssmall=0x7f020021;
        public static final int my_drawable=0x7f020022;
        public static final int password=0x7f020023;
        public static final int port=0x7f020024;
        public static final int radiobutton=0x7f020025;
        public static final int teacher=0x7f020026;
        public static final int top_line=0x7f020027;
        public static final int user=0x7f020028;
        public static final int userpng=0x7f020029;
        public static final int waitting=0x7f02002a;
    }
    public static final class id {
        public static final int MyLayout=0x7f0b0009;
        public static final int action_settings=0x7f0b0017;
        public static final int btnLogin=0x7f0b0008;
        public static final int btnMain=0x7f0b0014;
        public static final int chkRemberMe=0x7f0b0007;
        public static final int company_name=0x7f0b0000;
        public static final int gestureview=0x7f0b000c;
        public static final int login_div=0x7f0b0002;
        public static final int mylinearlayout=0x7f0b000d;
        public static final int mystatusbar=0x7f0b000e;
        public static final int note_img_pre=0x7f0b000a;
        public static final int paperview=0x7f0b000b;
        public static final int text=0x7f0b0016;
        public static final int toast_layout_root=0x7f0b0015;
        public static final int tvBufferCnt=0x7f0b0012;
        public static final int tvMarkAverageScore=0x7f0b0011;
        public static final int tvMarkCnt=0x7f0b000f;
        public static final int tvMarkSpeed=0x7f0b0010;
        public static final int tvRetrieveState=0x7f0b0013;
        public static final int txtPass=0x7f0b0006;
        public static final int txtServerIP=0x7f0b0003;
        public static final int txtServerPort=0x7f0b0004;
        public static final int txtUser=0x7f0b0005;
        public static final int zhongjie=0x7f0b0001;
    }
    public static final class layout {
        public static final int activity_login=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int my_toast=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class raw {
        /**  手势库文件 
         */
        public static final int gestures=0x7f050000;
    }
    public static final class string {
        public static final int MENU_ABOUT=0x7f08000d;
        public static final int MENU_EXIT=0x7f08000c;
        public static final int MENU_SCALE=0x7f08000e;
        public static final int MENU_WRITE=0x7f08000f;
        public static final int RemberMe=0x7f08000b;
        public static final int action_settings=0x7f080001;
        public static final int aboutInfo=0x7f080010;
        public static final int app_name=0x7f080000;
        public static final int btn_main=0x7f080007;
        public static final int hello_world=0x7f080002;
        /**  login图片标注公司 
         */
        public static final int login_company=0x7f080008;
        public static final int login_label_password=0x7f080005;
        public static final int login_label_signin=0x7f080006;
        public static final int login_label_username=0x7f080003;
        public static final int login_username_hint=0x7f080004;
        /**  login图片标注log 
         */
        public static final int logoImage=0x7f08000a;
        public static final int ok_label=0x7f080011;
        public static final int server_ip_hint=0x7f080013;
        public static final int server_ip_label=0x7f080012;
        public static final int server_port_hint=0x7f080015;
        public static final int server_port_label=0x7f080014;
        public static final int tvBufferCnt=0x7f080019;
        public static final int tvMarkAverageScore=0x7f080018;
        public static final int tvMarkCnt=0x7f080016;
        public static final int tvMarkSpeed=0x7f080017;
        /**  login图片标注用户 
         */
        public static final int userImage=0x7f080009;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        /**  消息中normal消息样式 
         */
        public static final int normalText=0x7f090002;
    }
}
