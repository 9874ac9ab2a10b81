package com.torverel.billing;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int mm_billing_black = 2131100437;
        public static final int mm_billing_gray = 2131100438;
        public static final int mm_billing_light_gray = 2131100439;
        public static final int mm_billing_white = 2131100440;

        private color() {
        }
    }

    public static final class dimen {
        public static final int mm_billing_option_title_with_crossed_price = 2131165889;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int mm_billing_bg_badge = 2131231161;
        public static final int mm_billing_subscription_option_background = 2131231162;
        public static final int mm_billing_subscription_option_background_not_selected = 2131231163;
        public static final int mm_billing_subscription_option_background_selected = 2131231164;

        private drawable() {
        }
    }

    public static final class id {
        public static final int button_cta = 2131362038;
        public static final int container_links = 2131362110;
        public static final int main_container = 2131362464;
        public static final int main_content_container = 2131362465;
        public static final int option_view_first = 2131362596;
        public static final int option_view_second = 2131362597;
        public static final int radio_button = 2131362774;
        public static final int terms_and_privacy_divider = 2131362960;
        public static final int text_badge = 2131362973;
        public static final int text_crossed_out_price = 2131362975;
        public static final int text_not_now = 2131362979;
        public static final int text_original_price = 2131362980;
        public static final int text_price = 2131362981;
        public static final int text_price_below_cta = 2131362982;
        public static final int text_privacy_policy = 2131362983;
        public static final int text_recurring_billing = 2131362984;
        public static final int text_restore = 2131362985;
        public static final int text_terms_of_service = 2131362986;
        public static final int text_title = 2131362987;

        private id() {
        }
    }

    public static final class layout {
        public static final int mm_billing_subscription_option_view = 2131558551;
        public static final int mm_billing_subscription_tray_view = 2131558552;

        private layout() {
        }
    }

    public static final class string {
        public static final int mm_billing_annual = 2131951883;
        public static final int mm_billing_cancel_anytime_before_trial_ends = 2131951884;
        public static final int mm_billing_claim_offer = 2131951885;
        public static final int mm_billing_discount_off = 2131951886;
        public static final int mm_billing_monthly = 2131951887;
        public static final int mm_billing_most_popular = 2131951888;
        public static final int mm_billing_not_now = 2131951889;
        public static final int mm_billing_price_billed_annually = 2131951890;
        public static final int mm_billing_price_billed_monthly = 2131951891;
        public static final int mm_billing_price_billed_weekly = 2131951892;
        public static final int mm_billing_price_discounted_then_full_annual = 2131951893;
        public static final int mm_billing_price_discounted_then_full_monthly = 2131951894;
        public static final int mm_billing_price_discounted_then_full_weekly = 2131951895;
        public static final int mm_billing_price_per_month = 2131951896;
        public static final int mm_billing_price_per_week = 2131951897;
        public static final int mm_billing_price_per_year = 2131951898;
        public static final int mm_billing_privacy_policy = 2131951899;
        public static final int mm_billing_recurring_billing_cancel_anytime = 2131951900;
        public static final int mm_billing_restore = 2131951901;
        public static final int mm_billing_start_free_trial = 2131951902;
        public static final int mm_billing_start_free_trial_then_annual = 2131951903;
        public static final int mm_billing_start_free_trial_then_monthly = 2131951904;
        public static final int mm_billing_start_free_trial_then_weekly = 2131951905;
        public static final int mm_billing_subscribe_now = 2131951906;
        public static final int mm_billing_terms_of_service = 2131951907;
        public static final int mm_billing_then_price_billed_annually = 2131951908;
        public static final int mm_billing_then_price_billed_monthly = 2131951909;
        public static final int mm_billing_then_price_billed_weekly = 2131951910;
        public static final int mm_billing_weekly = 2131951911;

        private string() {
        }
    }
}
