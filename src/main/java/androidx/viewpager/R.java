package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {

        public static int alpha = 0x7f04002f;

        public static int font = 0x7f0400a5;

        public static int fontProviderAuthority = 0x7f0400a7;

        public static int fontProviderCerts = 0x7f0400a8;

        public static int fontProviderFetchStrategy = 0x7f0400aa;

        public static int fontProviderFetchTimeout = 0x7f0400ab;

        public static int fontProviderPackage = 0x7f0400ac;

        public static int fontProviderQuery = 0x7f0400ad;

        public static int fontStyle = 0x7f0400af;

        public static int fontVariationSettings = 0x7f0400b0;

        public static int fontWeight = 0x7f0400b1;

        public static int ttcIndex = 0x7f040179;

        private attr() {
        }
    }

    public static final class color {

        public static int notification_action_color_filter = 0x7f060056;

        public static int notification_icon_bg_color = 0x7f060057;

        public static int ripple_material_light = 0x7f060063;

        public static int secondary_text_default_material_light = 0x7f060065;

        private color() {
        }
    }

    public static final class dimen {

        public static int compat_button_inset_horizontal_material = 0x7f070053;

        public static int compat_button_inset_vertical_material = 0x7f070054;

        public static int compat_button_padding_horizontal_material = 0x7f070055;

        public static int compat_button_padding_vertical_material = 0x7f070056;

        public static int compat_control_corner_material = 0x7f070057;

        public static int compat_notification_large_icon_max_height = 0x7f070058;

        public static int compat_notification_large_icon_max_width = 0x7f070059;

        public static int notification_action_icon_size = 0x7f07006c;

        public static int notification_action_text_size = 0x7f07006d;

        public static int notification_big_circle_margin = 0x7f07006e;

        public static int notification_content_margin_start = 0x7f07006f;

        public static int notification_large_icon_height = 0x7f070070;

        public static int notification_large_icon_width = 0x7f070071;

        public static int notification_main_column_padding_top = 0x7f070072;

        public static int notification_media_narrow_margin = 0x7f070073;

        public static int notification_right_icon_size = 0x7f070074;

        public static int notification_right_side_padding_top = 0x7f070075;

        public static int notification_small_icon_background_padding = 0x7f070076;

        public static int notification_small_icon_size_as_large = 0x7f070077;

        public static int notification_subtext_size = 0x7f070078;

        public static int notification_top_pad = 0x7f070079;

        public static int notification_top_pad_large_text = 0x7f07007a;

        private dimen() {
        }
    }

    public static final class drawable {

        public static int notification_action_background = 0x7f080080;

        public static int notification_bg = 0x7f080081;

        public static int notification_bg_low = 0x7f080082;

        public static int notification_bg_low_normal = 0x7f080083;

        public static int notification_bg_low_pressed = 0x7f080084;

        public static int notification_bg_normal = 0x7f080085;

        public static int notification_bg_normal_pressed = 0x7f080086;

        public static int notification_icon_background = 0x7f080087;

        public static int notification_template_icon_bg = 0x7f080089;

        public static int notification_template_icon_low_bg = 0x7f08008a;

        public static int notification_tile_bg = 0x7f08008b;

        public static int notify_panel_notification_icon_bg = 0x7f08008c;

        private drawable() {
        }
    }

    public static final class id {

        public static int action_container = 0x7f090030;

        public static int action_divider = 0x7f090032;

        public static int action_image = 0x7f090033;

        public static int action_text = 0x7f090039;

        public static int actions = 0x7f09003b;

        public static int async = 0x7f090049;

        public static int blocking = 0x7f09004f;

        public static int chronometer = 0x7f090065;

        public static int forever = 0x7f09008b;

        public static int icon = 0x7f090099;

        public static int icon_group = 0x7f09009b;

        public static int info = 0x7f0900ab;

        public static int italic = 0x7f0900ac;

        public static int line1 = 0x7f0900b3;

        public static int line3 = 0x7f0900b4;

        public static int normal = 0x7f0900c5;

        public static int notification_background = 0x7f0900c6;

        public static int notification_main_column = 0x7f0900c7;

        public static int notification_main_column_container = 0x7f0900c8;

        public static int right_icon = 0x7f0900e6;

        public static int right_side = 0x7f0900e7;

        public static int tag_transition_group = 0x7f090121;

        public static int tag_unhandled_key_event_manager = 0x7f090122;

        public static int tag_unhandled_key_listeners = 0x7f090123;

        public static int text = 0x7f090125;

        public static int text2 = 0x7f090126;

        public static int time = 0x7f090131;

        public static int title = 0x7f090132;

        private id() {
        }
    }

    public static final class integer {

        public static int status_bar_notification_info_maxnum = 0x7f0a0007;

        private integer() {
        }
    }

    public static final class layout {

        public static int notification_action = 0x7f0c002c;

        public static int notification_action_tombstone = 0x7f0c002d;

        public static int notification_template_custom_big = 0x7f0c0034;

        public static int notification_template_icon_group = 0x7f0c0035;

        public static int notification_template_part_chronometer = 0x7f0c0039;

        public static int notification_template_part_time = 0x7f0c003a;

        private layout() {
        }
    }

    public static final class string {

        public static int status_bar_notification_info_overflow = 0x7f1000c9;

        private string() {
        }
    }

    public static final class style {

        public static int TextAppearance_Compat_Notification = 0x7f110112;

        public static int TextAppearance_Compat_Notification_Info = 0x7f110113;

        public static int TextAppearance_Compat_Notification_Line2 = 0x7f110115;

        public static int TextAppearance_Compat_Notification_Time = 0x7f110118;

        public static int TextAppearance_Compat_Notification_Title = 0x7f11011a;

        public static int Widget_Compat_NotificationActionContainer = 0x7f110187;

        public static int Widget_Compat_NotificationActionText = 0x7f110188;

        private style() {
        }
    }

    public static final class styleable {

        public static int ColorStateListItem_alpha = 0x00000003;

        public static int ColorStateListItem_android_alpha = 0x00000001;

        public static int ColorStateListItem_android_color = 0;

        public static int ColorStateListItem_android_lStar = 0x00000002;

        public static int ColorStateListItem_lStar = 0x00000004;

        public static int FontFamilyFont_android_font = 0;

        public static int FontFamilyFont_android_fontStyle = 0x00000002;

        public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;

        public static int FontFamilyFont_android_fontWeight = 0x00000001;

        public static int FontFamilyFont_android_ttcIndex = 0x00000003;

        public static int FontFamilyFont_font = 0x00000005;

        public static int FontFamilyFont_fontStyle = 0x00000006;

        public static int FontFamilyFont_fontVariationSettings = 0x00000007;

        public static int FontFamilyFont_fontWeight = 0x00000008;

        public static int FontFamilyFont_ttcIndex = 0x00000009;

        public static int FontFamily_fontProviderAuthority = 0;

        public static int FontFamily_fontProviderCerts = 0x00000001;

        public static int FontFamily_fontProviderFallbackQuery = 0x00000002;

        public static int FontFamily_fontProviderFetchStrategy = 0x00000003;

        public static int FontFamily_fontProviderFetchTimeout = 0x00000004;

        public static int FontFamily_fontProviderPackage = 0x00000005;

        public static int FontFamily_fontProviderQuery = 0x00000006;

        public static int FontFamily_fontProviderSystemFontFamily = 0x00000007;

        public static int GradientColorItem_android_color = 0;

        public static int GradientColorItem_android_offset = 0x00000001;

        public static int GradientColor_android_centerColor = 0x00000007;

        public static int GradientColor_android_centerX = 0x00000003;

        public static int GradientColor_android_centerY = 0x00000004;

        public static int GradientColor_android_endColor = 0x00000001;

        public static int GradientColor_android_endX = 0x0000000a;

        public static int GradientColor_android_endY = 0x0000000b;

        public static int GradientColor_android_gradientRadius = 0x00000005;

        public static int GradientColor_android_startColor = 0;

        public static int GradientColor_android_startX = 0x00000008;

        public static int GradientColor_android_startY = 0x00000009;

        public static int GradientColor_android_tileMode = 0x00000006;

        public static int GradientColor_android_type = 0x00000002;

        public static int[] ColorStateListItem = new int[]{
                0x010101a5,
                androidx.viewpager.R.attr.alpha,
                0x01010647,
                attr.alpha,
                0x7f0400c9
        };

        public static int[] FontFamily = new int[]{
                attr.fontProviderAuthority,
                attr.fontProviderCerts,
                0x7f0400a9,
                attr.fontProviderFetchStrategy,
                attr.fontProviderFetchTimeout,
                attr.fontProviderPackage,
                attr.fontProviderQuery,
                0x7f0400ae
        };

        public static int[] FontFamilyFont = new int[]{};

        public static int[] GradientColor = new int[]{};

        public static int[] GradientColorItem = new int[]{
                0x010101a5,
                0x01010514
        };

        private styleable() {
        }
    }
}
