package com.taldadex.namespeaker;

public final class R {
    public static final class array {
        public static final int tts_pitch_entries=0x7f050002;
        public static final int tts_pitch_values=0x7f050003;
        public static final int tts_speed_entries=0x7f050000;
        public static final int tts_speed_values=0x7f050001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f060000;
        public static final int blue=0x7f060004;
        public static final int blue3=0x7f060007;
        public static final int clear=0x7f060003;
        public static final int darkGray=0x7f060005;
        public static final int gray=0x7f060002;
        public static final int liteGray=0x7f060006;
        public static final int white=0x7f060001;
    }
    public static final class dimen {
        public static final int padding_large=0x7f070002;
        public static final int padding_medium=0x7f070001;
        public static final int padding_small=0x7f070000;
    }
    public static final class drawable {
        public static final int custom_layout=0x7f020000;
        public static final int ic_action_search=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int rounded_border=0x7f020003;
        public static final int rounded_fill_gray=0x7f020004;
    }
    public static final class id {
        public static final int AboutScrollView=0x7f0b0000;
        public static final int AboutTextView=0x7f0b0001;
        public static final int TextView01=0x7f0b0005;
        public static final int booksLV=0x7f0b000a;
        public static final int headingLL=0x7f0b0006;
        public static final int headingTV=0x7f0b0007;
        public static final int listitem_test=0x7f0b0002;
        public static final int menu_settings=0x7f0b000c;
        public static final int nameLL=0x7f0b0003;
        public static final int nameTV=0x7f0b0004;
        public static final int relativeLayout1=0x7f0b0008;
        public static final int sideIndex=0x7f0b000b;
        public static final int tv=0x7f0b0009;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int activity_name_speaker=0x7f030001;
        public static final int ad_layout=0x7f030002;
        public static final int help=0x7f030003;
        public static final int listrow_user=0x7f030004;
        public static final int sample=0x7f030005;
    }
    public static final class menu {
        public static final int activity_name_speaker=0x7f0a0000;
    }
    public static final class string {
        public static final int app_name=0x7f080009;
        public static final int hello_world=0x7f08000a;
        public static final int menu_settings=0x7f08000b;
        public static final int pref_about_key=0x7f080005;
        public static final int pref_about_summary=0x7f080022;
        public static final int pref_about_text=0x7f080023;
        public static final int pref_about_title=0x7f080021;
        public static final int pref_config_title=0x7f08000d;
        public static final int pref_enabled_content_read_off=0x7f08001d;
        public static final int pref_enabled_content_read_on=0x7f08001c;
        public static final int pref_enabled_sms_sender_off=0x7f08001a;
        public static final int pref_enabled_sms_sender_on=0x7f080019;
        public static final int pref_enabled_summaryoff=0x7f080011;
        public static final int pref_enabled_summaryon=0x7f080010;
        public static final int pref_enabled_title=0x7f08000f;
        public static final int pref_help_Text=0x7f080026;
        public static final int pref_help_key=0x7f080006;
        public static final int pref_help_summary=0x7f080025;
        public static final int pref_help_title=0x7f080024;
        public static final int pref_msg_after=0x7f08001f;
        public static final int pref_msg_after_key=0x7f080002;
        public static final int pref_msg_before=0x7f080020;
        public static final int pref_msg_before_key=0x7f080001;
        public static final int pref_msg_title=0x7f08001e;
        public static final int pref_name_speaker_enabled_key=0x7f080000;
        public static final int pref_other_title=0x7f08000e;
        public static final int pref_read_sms_content=0x7f08001b;
        public static final int pref_read_sms_sender=0x7f080018;
        public static final int pref_sms_content_key=0x7f080008;
        public static final int pref_sms_sender_key=0x7f080007;
        public static final int pref_sms_title=0x7f080017;
        public static final int pref_tts_pitch=0x7f080004;
        public static final int pref_tts_pitch_summery=0x7f080016;
        public static final int pref_tts_pitch_title=0x7f080015;
        public static final int pref_tts_speed=0x7f080003;
        public static final int pref_tts_speed_summery=0x7f080014;
        public static final int pref_tts_speed_title=0x7f080013;
        public static final int pref_voice_title=0x7f080012;
        public static final int title_activity_name_speaker=0x7f08000c;
    }
    public static final class style {
        public static final int AppTheme=0x7f090001;
        public static final int SettingsTheme=0x7f090000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
