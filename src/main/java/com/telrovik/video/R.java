package com.telrovik.video;

/**
 * Wrapper class for the resources directory in an Android .apk file.
 */
public final class R {
    public static final class anim {
        /**  Animation when recording 
          <p>Type: animation</p>
        */
        public static final int mo_zysmallvideo_anim_record_loading=0x7f050000;
        public static final int mo_zysmallvideo_noanim_left_in=0x7f050001;
        public static final int mo_zysmallvideo_noanim_left_out=0x7f050002;
    }
    public static final class attr {
        public static final int duration_max = 0x7f010001;
        public static final int iconSrc=0x7f010006;
        public static final int iconLeft = 0x7f010002;
        public static final int iconRight = 0x7f010004;
        public static final int iconSize = 0x7f010005;
        public static final int iconMargin = 0x7f010003;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs=0x7f090000;
    }
    public static final class color {
        public static final int colorAccent=0x7f0b000d;
        public static final int colorPrimary=0x7f0b000f;
        public static final int colorPrimaryDark=0x7f0b0010;

        public static final int notification_action_color_filter=0x7f0b0000;

        public static final int notification_icon_bg_color=0x7f0b001b;

        public static final int notification_material_background_media_default_color=0x7f0b001c;

        public static final int primary_text_default_material_dark=0x7f0b001f;

        public static final int ripple_material_light=0x7f0b0020;

        public static final int secondary_text_default_material_dark=0x7f0b0021;

        public static final int secondary_text_default_material_light=0x7f0b0022;
    }

    public static final class dimen {
        public static final int notification_action_icon_size=0x7f0a0022;

        public static final int notification_action_text_size=0x7f0a0023;

        public static final int notification_big_circle_margin=0x7f0a0024;

        public static final int notification_content_margin_start=0x7f0a0004;

        public static final int notification_large_icon_height=0x7f0a0025;

        public static final int notification_large_icon_width=0x7f0a0026;

        public static final int notification_main_column_padding_top=0x7f0a0005;

        public static final int notification_media_narrow_margin=0x7f0a0006;

        public static final int notification_right_icon_size=0x7f0a0027;

        public static final int notification_right_side_padding_top=0x7f0a0003;

        public static final int notification_small_icon_background_padding=0x7f0a0028;

        public static final int notification_small_icon_size_as_large=0x7f0a0029;

        public static final int notification_subtext_size=0x7f0a002a;

        public static final int notification_top_pad=0x7f0a002b;

        public static final int notification_top_pad_large_text=0x7f0a002c;
        public static final int x12=0x7f0a0030;
        public static final int x150 = 0x7f0a0031;
    }

    public static final class drawable {

        public static final int mo_zysmallvideo_camera_reverse_selector=0x7f02004f;

        public static final int mo_zysmallvideo_chat_focusing=0x7f020050;

        public static final int mo_zysmallvideo_chat_op_loading=0x7f020051;
        public static final int mo_zysmallvideo_chat_play_big=0x7f020052;

        public static final int mo_zysmallvideo_chat_play_middle=0x7f020053;

        public static final int mo_zysmallvideo_photograph=0x7f020054;

        public static final int mo_zysmallvideo_photograph_back=0x7f020055;

        public static final int mo_zysmallvideo_photograph_confirm=0x7f020056;

        public static final int mo_zysmallvideo_photograph_invert_camera=0x7f020057;

        public static final int mo_zysmallvideo_photograph_return=0x7f020058;

        public static final int mo_zysmallvideo_photograph_transcribe=0x7f020059;


        public static final int notification_action_background=0x7f02005b;

        public static final int notification_bg=0x7f02005c;

        public static final int notification_bg_low=0x7f02005d;

        public static final int notification_bg_low_normal=0x7f02005e;

        public static final int notification_bg_low_pressed=0x7f02005f;

        public static final int notification_bg_normal=0x7f020060;

        public static final int notification_bg_normal_pressed=0x7f020061;

        public static final int notification_icon_background=0x7f020062;

        public static final int notification_template_icon_bg=0x7f020097;

        public static final int notification_template_icon_low_bg=0x7f020098;

        public static final int notification_tile_bg=0x7f020063;

        public static final int notify_panel_notification_icon_bg=0x7f020064;
    }

    public static final class id {
        /** 视频预览区域
         <p>Type: int</p>
         */
        public static final int video_preview=0x7f0d0013;
   	  /**  imageView
      <p>Type: int</p>
      */
          public static final int image_photo=0x7f0d0014;
          /**  imageView
        <p>Type: int</p>
        */
            public static final int image_flash=0x7f0d0015;
            /**  imageView
          <p>Type: int</p>
          */
               public static final int image_switch = 0x7f0d0016;
             public static final int fouce_view= 0x7f0d0018;
              public static final int capture_layout= 0x7f0d0017;

        /**
         *摄像头放置ID
         *
         * <p>Type: int</p>
         */

        public static final int jcameraview=0x7f0d009f;
        public static final int image = 0x7f0d0062;

        /**
         *提示警告文字控件
         *
         * <p>Type: int</p>
         */
        public static final int prompt_message = 0x7f0d00a1;
        public static final int line3=0x7f0d0001;

        public static final int line1=0x7f0d0000;

        public static final int normal=0x7f0d0009;

        public static final int text=0x7f0d0002;

        public static final int text2=0x7f0d0003;

        public static final int title=0x7f0d0004;
    /**
     * 录屏按钮
     */
    public static final int amr_recordview=0x7f0d00a0;
    /**
     * 返回按钮
     */
    public static final int amr_back_igview=0x7f0d00a3;
    /**
     * 反转按钮
     */
    public static final int amr_reverse_igview=0x7f0d00a2;
    /**
     * 翻转镜头
     */
    public static final int amr_camera_igview=0x7f0d00a4;
    /**
     * 录屏进度条
     */
    public static final int amr_record_pbar=0x7f0d00a5;
    /**
     * 聚焦按钮
     */
    public static final int amr_focus_igview=0x7f0d00a6;
    /**
     * 录屏预览与播放控件
     */
    public static final int amrp_surfaceview=0x7f0d00a7;
    /**
     * 拍照按钮
     */
    public static final int amrp_takepic_igview=0x7f0d00a8;
    /**
     * 返回按钮
     */
    public static final int amrp_return_igview=0x7f0d00a9;
    /**
     * 确定按钮
     */
    public static final int amrp_confirm_igview=0x7f0d00aa;
    /**
     * 加载录屏片段图片按钮
     */
    public static final int drl_load_igview=0x7f0d00ab;

        public static final int media_actions=0x7f0d00b3;

        public static final int status_bar_latest_event_content=0x7f0d00b2;

        public static final int action_container=0x7f0d00ad;

        public static final int action_divider=0x7f0d00b4;

        public static final int action_image=0x7f0d00ae;

        public static final int action_text=0x7f0d00af;

        public static final int actions=0x7f0d00be;

        public static final int cancel_action=0x7f0d00b1;

    /**
     * 录屏预览控件surface_view
     */
    public static final int surface_view=0x7f0d00ac;
        public static final int action0=0x7f0d00b0;
        public static final int end_padder=0x7f0d00c0;
        public static final int icon_group=0x7f0d00bf;
        public static final int chronometer=0x7f0d00b9;

        public static final int icon=0x7f0d00bb;

        public static final int info=0x7f0d00ba;

        public static final int notification_background=0x7f0d00bc;

        public static final int notification_main_column=0x7f0d00b6;

        public static final int notification_main_column_container=0x7f0d00b5;

        public static final int right_icon=0x7f0d00bd;

        public static final int right_side=0x7f0d00b7;

        public static final int time=0x7f0d00b8;

    }
    public static final class integer {
        public static final int cancel_button_image_alpha=0x7f0e0000;
        public static final int status_bar_notification_info_maxnum=0x7f0e0001;
    }
    public static final class layout {

        public static final int camera_view=0x7f040002;
        public static final int mo_zysmallvideo_activity_camera=0x7f040022;

        public static final int mo_zysmallvideo_activity_media_record=0x7f040023;
        public static final int mo_zysmallvideo_activity_media_result_pre=0x7f040024;

        public static final int mo_zysmallvideo_dialog_record_load=0x7f040025;
        public static final int mo_zysmallvideo_inflate_media_recorder=0x7f040026;

        public static final int notification_action=0x7f040027;

        public static final int notification_action_tombstone=0x7f040028;
        public static final int notification_media_action=0x7f040029;
        public static final int notification_media_cancel_action=0x7f04002a;
        public static final int notification_template_big_media=0x7f04002b;
        public static final int notification_template_big_media_custom=0x7f04002c;
        public static final int notification_template_big_media_narrow=0x7f04002d;
        public static final int notification_template_big_media_narrow_custom=0x7f04002e;
        public static final int notification_template_custom_big=0x7f04002f;
        public static final int notification_template_icon_group=0x7f040030;
        public static final int notification_template_lines_media=0x7f040031;
        public static final int notification_template_media=0x7f040032;
        public static final int notification_template_media_custom=0x7f040033;
        public static final int notification_template_part_chronometer=0x7f040034;
        public static final int notification_template_part_time=0x7f040035;
    }

    public static final class string {
        public static final int app_name=0x7f080013;
        public static final int status_bar_notification_info_overflow=0x7f080000;
    }
    public static final class style {

   	  /**  No animation 
      <p>Type: style</p>
      */
      public static final int noAnimation=0x7f0c0019;
   	  /**  Dialog style 
      <p>Type: style</p>
      */
      public static final int BaseDialog=0x7f0c000d;
   	  /**  Fullscreen dialog activity style 
      <p>Type: style</p>
      */
      public static final int Theme_Light_FullScreenDialogAct=0x7f0c0014;
   	  /**  Fullscreen dialog operate style 
      <p>Type: style</p>
      */
      public static final int Theme_Light_FullScreenDialogOperate=0x7f0c0015;
    }
    public static final class styleable {

        public static final int[] JCameraView={
                R.attr.duration_max, R.attr.iconLeft, R.attr.iconMargin, R.attr.iconRight,
                R.attr.iconSize, R.attr.iconSrc
        };

        public static final int JCameraView_duration_max=0;
        public static final int JCameraView_iconSrc=5;
        public static final int JCameraView_iconLeft=1;
        public static final int JCameraView_iconRight=3;
        public static final int JCameraView_iconSize = 4;
        public static final int JCameraView_iconMargin = 2;
    };
}
