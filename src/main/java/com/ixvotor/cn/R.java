package com.ixvotor.cn;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int btn_pause=0x7f020000;
        public static final int btn_play=0x7f020001;
        public static final int busy=0x7f020002;
        public static final int darkdenim3=0x7f020003;
        public static final int ic_arrow_left=0x7f020004;
        public static final int ic_arrow_right=0x7f020005;
        public static final int ic_cancel=0x7f020006;
        public static final int ic_hl_link=0x7f020007;
        public static final int ic_link=0x7f020008;
        public static final int ic_list=0x7f020009;
        public static final int ic_magnifying_glass=0x7f02000a;
        public static final int ic_nolink=0x7f02000b;
        public static final int lbb_active=0x7f02000c;
        public static final int lbb_back=0x7f02000d;
        public static final int lbb_biji=0x7f02000e;
        public static final int lbb_bottomlight=0x7f02000f;
        public static final int lbb_correction=0x7f020010;
        public static final int lbb_handle=0x7f020011;
        public static final int lbb_inactive=0x7f020012;
        public static final int lbb_jiangyi=0x7f020013;
        public static final int lbb_next=0x7f020014;
        public static final int lbb_play=0x7f020015;
        public static final int lbb_pre=0x7f020016;
        public static final int lbb_select=0x7f020017;
        public static final int lbb_speed_light=0x7f020018;
        public static final int lbb_speed_voice=0x7f020019;
        public static final int lbb_speep_left=0x7f02001a;
        public static final int lbb_sudu10x=0x7f02001b;
        public static final int lbb_sudu13x=0x7f02001c;
        public static final int lbb_sudu16x=0x7f02001d;
        public static final int lbb_sudu20x=0x7f02001e;
        public static final int lbb_tiwen=0x7f02001f;
        public static final int lbb_video_brightness_bg=0x7f020020;
        public static final int lbb_video_voice_bg=0x7f020021;
        public static final int lbb_voice_bg=0x7f020022;
        public static final int lbb_voice_max=0x7f020023;
        public static final int lbb_voice_min=0x7f020024;
        public static final int lbb_voiceandlight=0x7f020025;
        public static final int lbbo_speed_right=0x7f020026;
        public static final int lightbar_style=0x7f020027;
        public static final int mo_fnscanner_album=0x7f020028;
        public static final int mo_fnscanner_arrow=0x7f020029;
        public static final int mo_fnscanner_back_img=0x7f02002a;
        public static final int mo_fnscanner_bg=0x7f02002b;
        public static final int mo_fnscanner_heaer_bg=0x7f02002c;
        public static final int mo_fnscanner_light=0x7f02002d;
        public static final int mo_fnscanner_light_light=0x7f02002e;
        public static final int mo_imagebrowser_back=0x7f02002f;
        public static final int mo_imagebrowser_error=0x7f020030;
        public static final int mo_imagebrowser_nv_default_bg=0x7f020031;
        public static final int mo_imagebrowser_save=0x7f020032;
        public static final int mo_imagebrowser_save1=0x7f020033;
        public static final int page_num=0x7f020034;
        public static final int popdown=0x7f020035;
        public static final int progressbar=0x7f020036;
        public static final int seekbar_style=0x7f020037;
        public static final int slider=0x7f020038;
        public static final int tiled_background=0x7f020039;
        public static final int uz_copyright=0x7f02003a;
        public static final int uz_icon=0x7f02003b;
        public static final int uz_pull_down_refresh_arrow=0x7f02003c;
        public static final int uz_splash_bg=0x7f02003d;
        public static final int uz_thumb_hor=0x7f02003e;
        public static final int uz_thumb_ver=0x7f02003f;
        public static final int volume=0x7f020040;
    }

    public static final class layout {
        public static final int activity_scanner=0x7f030000;
        public static final int buttons=0x7f030001;
        public static final int main=0x7f030002;
        public static final int media_play=0x7f030003;
        public static final int mo_demo_main_activity=0x7f030004;
        public static final int mo_fnscanner_main=0x7f030005;
        public static final int mo_imagebrowser_gallery_picker_item=0x7f030006;
        public static final int mo_imagebrowser_gallerypicker=0x7f030007;
        public static final int mo_imagebrowser_image_activity=0x7f030008;
        public static final int mo_weibo_share=0x7f030009;
        public static final int outline_entry=0x7f03000a;
        public static final int picker_entry=0x7f03000b;
    }

    public static final class string {
        public static final int back=0x7f07000f;
        public static final int cancel=0x7f070011;
        public static final int confirm=0x7f070010;
        public static final int prompt=0x7f070012;
        public static final int link_control=0x7f07000c;
        public static final int vitamio_init_decoders=0x7f07000d;
        public static final int open_failed=0x7f070002;
        public static final int cancel_txt=0x7f070003;
        public static final int no_media_warning=0x7f070000;
        public static final int no_media_hint=0x7f070001;
        public static final int search_backwards=0x7f070004;
        public static final int search_forwards=0x7f070005;
        public static final int search_document=0x7f070006;
        public static final int picker_title=0x7f070007;
        public static final int outline_title=0x7f070008;
        public static final int enter_password=0x7f070009;
        public static final int text_not_found=0x7f07000a;
        public static final int searching_=0x7f07000b;
        public static final int app_name=0x7f07000e;
    }

    public static final class style {
        public static final int Theme_NoBackground_NoTitle=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }

    public static final class color {
        public static final int bar=0x7f050001;
        public static final int canvas=0x7f050000;
    }

    public static final class id {
        public static final int albums=0x7f06003f;
        public static final int backBtn=0x7f060012;
        public static final int backPlayList=0x7f060025;
        public static final int bufferProgressBar=0x7f06001d;
        public static final int btn=0x7f060038;
        public static final int btnBiji=0x7f06002f;
        public static final int btnJiangyi=0x7f060031;
        public static final int btnPlay=0x7f06002b;
        public static final int btnPlayNext=0x7f06002c;
        public static final int btnPlayPre=0x7f06002a;
        public static final int btnTiwen=0x7f060030;
        public static final int cancel=0x7f060015;
        public static final int docNameText=0x7f060013;
        public static final int fn_auto_focus=0x7f060000;
        public static final int fn_decode=0x7f060001;
        public static final int fn_decode_failed=0x7f060002;
        public static final int fn_decode_succeeded=0x7f060003;
        public static final int fn_launch_product_query=0x7f060004;
        public static final int fn_quit=0x7f060005;
        public static final int fn_restart_preview=0x7f060006;
        public static final int fn_return_scan_result=0x7f060007;
        public static final int img_back=0x7f06003d;
        public static final int img_save=0x7f060042;
        public static final int jiucuoBtn=0x7f060027;
        public static final int lowerButtons=0x7f060019;
        public static final int mo_fnscanner_back=0x7f060009;
        public static final int mo_fnscanner_light=0x7f06000b;
        public static final int mo_fnscanner_photo=0x7f06000a;
        public static final int mo_fnscanner_preview_view=0x7f06000c;
        public static final int mo_fnscanner_viewfinder_view=0x7f06000d;
        public static final int outlineButton=0x7f060011;
        public static final int page=0x7f060044;
        public static final int pageNumber=0x7f06001b;
        public static final int pageSlider=0x7f06001a;
        public static final int playDuration=0x7f06002d;
        public static final int playerBottomLayout=0x7f060029;
        public static final int playerSurfaceView=0x7f06001c;
        public static final int playerTopLayout=0x7f060024;
        public static final int progressBar=0x7f06003a;
        public static final int rl_gallery=0x7f06003c;
        public static final int rl_image=0x7f060041;
        public static final int root=0x7f06003b;
        public static final int searchBack=0x7f060017;
        public static final int searchButton=0x7f060010;
        public static final int searchForward=0x7f060018;
        public static final int searchText=0x7f060016;
        public static final int seekbarLayout=0x7f060032;
        public static final int showSpeed=0x7f06001e;
        public static final int showSpeedIV=0x7f06001f;
        public static final int showSpeedTV=0x7f060020;
        public static final int show_voice=0x7f060021;
        public static final int skbProgress=0x7f060033;
        public static final int speedBtn=0x7f06002e;
        public static final int subtitleBtn=0x7f060028;
        public static final int subtitleText=0x7f060036;
        public static final int switcher=0x7f06000e;
        public static final int text=0x7f060037;
        public static final int thumbnail=0x7f060039;
        public static final int title=0x7f060043;
        public static final int topBar=0x7f06000f;
        public static final int topBar2=0x7f060014;
        public static final int topbar=0x7f060008;
        public static final int tv_imageview=0x7f06003e;
        public static final int video_img_center=0x7f060022;
        public static final int video_img_pres_front=0x7f060023;
        public static final int viewpager=0x7f060040;
        public static final int volumeLayout=0x7f060034;
        public static final int volumeSeekBar=0x7f060035;
        public static final int VideoText=0x7f060026;
    }

    public static final class raw {
        public static final int libarm=0x7f040000;
    }

    public static final class attr {
    }
}
