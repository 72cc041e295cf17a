package com.google.firebase.firebase_common;

public final class R {
    public static final class attr {
        public static final int font = 0x7F01000D;
        public static final int fontProviderAuthority = 0x7F010006;
        public static final int fontProviderCerts = 0x7F010009;
        public static final int fontProviderFetchStrategy = 0x7F01000A;
        public static final int fontProviderFetchTimeout = 0x7F01000B;
        public static final int fontProviderPackage = 0x7F010007;
        public static final int fontProviderQuery = 0x7F010008;
        public static final int fontStyle = 0x7F01000C;
        public static final int fontWeight = 0x7F01000E;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7F0A0000;
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7F08000C;
        public static final int notification_icon_bg_color = 0x7F08000D;
        public static final int ripple_material_light = 0x7F08000E;
        public static final int secondary_text_default_material_light = 0x7F08000F;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7F07000A;
        public static final int compat_button_inset_vertical_material = 0x7F07000B;
        public static final int compat_button_padding_horizontal_material = 0x7F07000C;
        public static final int compat_button_padding_vertical_material = 0x7F07000D;
        public static final int compat_control_corner_material = 0x7F07000E;
        public static final int notification_action_icon_size = 0x7F07000F;
        public static final int notification_action_text_size = 0x7F070010;
        public static final int notification_big_circle_margin = 0x7F070011;
        public static final int notification_content_margin_start = 0x7F070007;
        public static final int notification_large_icon_height = 0x7F070012;
        public static final int notification_large_icon_width = 0x7F070013;
        public static final int notification_main_column_padding_top = 0x7F070008;
        public static final int notification_media_narrow_margin = 0x7F070009;
        public static final int notification_right_icon_size = 0x7F070014;
        public static final int notification_right_side_padding_top = 0x7F070006;
        public static final int notification_small_icon_background_padding = 0x7F070015;
        public static final int notification_small_icon_size_as_large = 0x7F070016;
        public static final int notification_subtext_size = 0x7F070017;
        public static final int notification_top_pad = 0x7F070018;
        public static final int notification_top_pad_large_text = 0x7F070019;
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7F0200B3;
        public static final int notification_bg = 0x7F0200B4;
        public static final int notification_bg_low = 0x7F0200B5;
        public static final int notification_bg_low_normal = 0x7F0200B6;
        public static final int notification_bg_low_pressed = 0x7F0200B7;
        public static final int notification_bg_normal = 0x7F0200B8;
        public static final int notification_bg_normal_pressed = 0x7F0200B9;
        public static final int notification_icon_background = 0x7F0200BA;
        public static final int notification_template_icon_bg = 0x7F0200C5;
        public static final int notification_template_icon_low_bg = 0x7F0200C6;
        public static final int notification_tile_bg = 0x7F0200BB;
        public static final int notify_panel_notification_icon_bg = 0x7F0200BC;
    }

    public static final class id {
        public static final int action_container = 0x7F0C0090;
        public static final int action_divider = 0x7F0C0097;
        public static final int action_image = 0x7F0C0091;
        public static final int action_text = 0x7F0C0092;
        public static final int actions = 0x7F0C00A0;
        public static final int async = 0x7F0C0018;
        public static final int blocking = 0x7F0C0019;
        public static final int chronometer = 0x7F0C009C;
        public static final int forever = 0x7F0C001A;
        public static final int icon = 0x7F0C0057;
        public static final int icon_group = 0x7F0C00A1;
        public static final int info = 0x7F0C009D;
        public static final int italic = 0x7F0C001B;
        public static final int line1 = 0x7F0C0000;
        public static final int line3 = 0x7F0C0001;
        public static final int normal = 0x7F0C001C;
        public static final int notification_background = 0x7F0C009F;
        public static final int notification_main_column = 0x7F0C0099;
        public static final int notification_main_column_container = 0x7F0C0098;
        public static final int right_icon = 0x7F0C009E;
        public static final int right_side = 0x7F0C009A;
        public static final int tag_transition_group = 0x7F0C0002;
        public static final int text = 0x7F0C0003;
        public static final int text2 = 0x7F0C0004;
        public static final int time = 0x7F0C009B;
        public static final int title = 0x7F0C0005;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7F090001;
    }

    public static final class layout {
        public static final int notification_action = 0x7F030022;
        public static final int notification_action_tombstone = 0x7F030023;
        public static final int notification_template_custom_big = 0x7F03002A;
        public static final int notification_template_icon_group = 0x7F03002B;
        public static final int notification_template_part_chronometer = 0x7F03002F;
        public static final int notification_template_part_time = 0x7F030030;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7F060014;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7F0B0000;
        public static final int TextAppearance_Compat_Notification_Info = 0x7F0B0001;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7F0B0006;
        public static final int TextAppearance_Compat_Notification_Time = 0x7F0B0002;
        public static final int TextAppearance_Compat_Notification_Title = 0x7F0B0003;
        public static final int Widget_Compat_NotificationActionContainer = 0x7F0B0004;
        public static final int Widget_Compat_NotificationActionText = 0x7F0B0005;
    }

    public static final class styleable {
        public static final int[] FontFamily = {0x7F010006, 0x7F010007, 0x7F010008, 0x7F010009, 0x7F01000A, 0x7F01000B};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = {0x01010532, 0x01010533, 0x0101053F, 0x7F01000C, 0x7F01000D, 0x7F01000E};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
