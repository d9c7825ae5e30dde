package com.pelletix.ai;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        
        public static int black = 2130903042;
        public static int ic_launcher_background = 2130903060;
        public static int purple_200 = 2130903063;
        public static int purple_500 = 2130903064;
        public static int purple_700 = 2130903065;
        public static int teal_200 = 2130903066;
        public static int teal_700 = 2130903067;
        public static int white = 2130903070;
    }

    public static final class drawable {
        private drawable() {}
        
        public static int ic_launcher_background = 2131034143;
        public static int ic_launcher_foreground = 2131034144;
        public static int ic_mic_24 = 2131034145;
        public static int ic_volume_up_24 = 2131034146;
    }

    public static final class mipmap {
        private mipmap() {}
        
        public static int ic_launcher = 2131296256;
        public static int ic_launcher_foreground = 2131296257;
        public static int ic_launcher_round = 2131296258;
    }

    public static final class string {
        private string() {}
        
        public static int a11y_bolt_icon = 2131361792;
        public static int a11y_category_icon = 2131361793;
        public static int a11y_open_practice = 2131361794;
        public static int admob_banner_ad_unit_id = 2131361795;
        public static int admob_interstitial_ad_unit_id = 2131361796;
        public static int app_name = 2131361798;
        public static int feedback_delivery_title = 2131361834;
        public static int feedback_draft_badge = 2131361835;
        public static int feedback_score_label = 2131361836;
        public static int feedback_score_out_of_ten_label = 2131361837;
        public static int feedback_score_percent_format = 2131361838;
        public static int feedback_strengths_title = 2131361839;
        public static int feedback_suggestions_structured_title = 2131361840;
        public static int feedback_suggestions_title = 2131361841;
        public static int feedback_weaknesses_title = 2131361842;
        public static int history_answered_format = 2131361843;
        public static int history_avg_score = 2131361844;
        public static int history_empty_body = 2131361845;
        public static int history_empty_cta = 2131361846;
        public static int history_empty_title = 2131361847;
        public static int history_mock_badge = 2131361848;
        public static int history_privacy_footer = 2131361849;
        public static int history_questions_scored_only = 2131361850;
        public static int history_questions_with_track = 2131361851;
        public static int history_subtitle = 2131361852;
        public static int history_tap_for_detail = 2131361853;
        public static int history_title = 2131361854;
        public static int home_brand = 2131361855;
        public static int home_category_practice = 2131361856;
        public static int home_daily_drill_cta = 2131361857;
        public static int home_daily_drill_hint = 2131361858;
        public static int home_mock_cta = 2131361859;
        public static int home_mock_dialog_confirm = 2131361860;
        public static int home_mock_dialog_dismiss = 2131361861;
        public static int home_mock_dialog_title = 2131361862;
        public static int home_mock_hint = 2131361863;
        public static int home_subtitle = 2131361864;
        public static int home_subtitle_v2 = 2131361865;
        public static int home_title = 2131361866;
        public static int home_tracks_title = 2131361867;
        public static int interview_back = 2131361870;
        public static int interview_cancel = 2131361871;
        public static int interview_coach_hint = 2131361872;
        public static int interview_example_outline = 2131361873;
        public static int interview_feedback_need_answer = 2131361874;
        public static int interview_get_feedback = 2131361875;
        public static int interview_header_drill_sub = 2131361876;
        public static int interview_header_mock_sub = 2131361877;
        public static int interview_header_practice_sub = 2131361878;
        public static int interview_improve_answer = 2131361879;
        public static int interview_input_hint = 2131361880;
        public static int interview_next_question = 2131361881;
        public static int interview_practice_label = 2131361882;
        public static int interview_progress_format = 2131361883;
        public static int interview_restart = 2131361884;
        public static int interview_restart_confirm = 2131361885;
        public static int interview_restart_message = 2131361886;
        public static int interview_restart_title = 2131361887;
        public static int interview_rewrite_concise = 2131361888;
        public static int interview_rewrite_pro = 2131361889;
        public static int interview_rewrite_star = 2131361890;
        public static int interview_send = 2131361891;
        public static int interview_timer_a11y = 2131361892;
        public static int interview_timer_format = 2131361893;
        public static int interview_timer_glyph = 2131361894;
        public static int mock_timer_ended_snackbar = 2131361952;
        public static int msg_role_assistant = 2131361953;
        public static int msg_role_you = 2131361954;
        public static int perf_excellent = 2131361971;
        public static int perf_good = 2131361972;
        public static int perf_needs_improvement = 2131361973;
        public static int profile_ai_capabilities_body = 2131361974;
        public static int profile_ai_capabilities_title = 2131361975;
        public static int profile_company_enterprise = 2131361976;
        public static int profile_company_midsize = 2131361977;
        public static int profile_company_startup = 2131361978;
        public static int profile_company_sub = 2131361979;
        public static int profile_company_title = 2131361980;
        public static int profile_contact = 2131361981;
        public static int profile_footer = 2131361982;
        public static int profile_job_desc_label = 2131361983;
        public static int profile_job_desc_placeholder = 2131361984;
        public static int profile_job_target_sub = 2131361985;
        public static int profile_job_target_title = 2131361986;
        public static int profile_motion_sub = 2131361987;
        public static int profile_motion_title = 2131361988;
        public static int profile_notif_sub = 2131361989;
        public static int profile_notif_title = 2131361990;
        public static int profile_practice_lang_bn = 2131361991;
        public static int profile_practice_lang_en = 2131361992;
        public static int profile_practice_lang_hi = 2131361993;
        public static int profile_practice_lang_sub = 2131361994;
        public static int profile_practice_lang_title = 2131361995;
        public static int profile_resume_label = 2131361996;
        public static int profile_resume_placeholder = 2131361997;
        public static int profile_section_ai_info = 2131361998;
        public static int profile_section_general = 2131361999;
        public static int profile_section_interview = 2131362000;
        public static int profile_section_voice = 2131362001;
        public static int profile_seniority_junior = 2131362002;
        public static int profile_seniority_mid = 2131362003;
        public static int profile_seniority_senior = 2131362004;
        public static int profile_seniority_sub = 2131362005;
        public static int profile_seniority_title = 2131362006;
        public static int profile_settings = 2131362007;
        public static int profile_sound_sub = 2131362008;
        public static int profile_sound_title = 2131362009;
        public static int profile_subtitle = 2131362010;
        public static int profile_title = 2131362011;
        public static int profile_tts_bn_bd = 2131362012;
        public static int profile_tts_en_in = 2131362013;
        public static int profile_tts_en_us = 2131362014;
        public static int profile_tts_hi_in = 2131362015;
        public static int profile_tts_speed_075 = 2131362016;
        public static int profile_tts_speed_100 = 2131362017;
        public static int profile_tts_speed_125 = 2131362018;
        public static int profile_tts_speed_sub = 2131362019;
        public static int profile_tts_speed_title = 2131362020;
        public static int profile_tts_subtitle = 2131362021;
        public static int profile_tts_title = 2131362022;
        public static int reply_source_live_api = 2131362025;
        public static int reply_source_offline = 2131362026;
        public static int session_back_home = 2131362035;
        public static int session_detail_no_breakdown = 2131362036;
        public static int session_detail_per_question = 2131362037;
        public static int session_detail_question_n = 2131362038;
        public static int session_detail_title = 2131362039;
        public static int session_final_score_label = 2131362040;
        public static int session_no_items_placeholder = 2131362041;
        public static int session_restart_interview = 2131362042;
        public static int session_result_missing = 2131362043;
        public static int session_result_title = 2131362044;
        public static int session_suggestions_title = 2131362045;
        public static int session_summary_done = 2131362046;
        public static int session_summary_improve = 2131362047;
        public static int session_summary_restart = 2131362048;
        public static int session_summary_score = 2131362049;
        public static int session_summary_strengths = 2131362050;
        public static int session_summary_title = 2131362051;
        public static int session_weaknesses_title = 2131362052;
        public static int suggestion_clarity = 2131362058;
        public static int suggestion_concise = 2131362059;
        public static int suggestion_examples = 2131362060;
        public static int tts_error_not_supported = 2131362066;
        public static int tts_error_unavailable = 2131362067;
        public static int tts_speak_a11y = 2131362068;
        public static int tts_stop_a11y = 2131362069;
        public static int voice_error_audio = 2131362070;
        public static int voice_error_busy = 2131362071;
        public static int voice_error_generic = 2131362072;
        public static int voice_error_network = 2131362073;
        public static int voice_error_no_speech = 2131362074;
        public static int voice_error_permission = 2131362075;
        public static int voice_error_start = 2131362076;
        public static int voice_error_unavailable = 2131362077;
        public static int voice_input_a11y = 2131362078;
        public static int voice_listening = 2131362079;
        public static int voice_permission_dialog_message = 2131362080;
        public static int voice_permission_dialog_ok = 2131362081;
        public static int voice_permission_dialog_title = 2131362082;
        public static int voice_stop_a11y = 2131362083;
    }

    public static final class style {
        private style() {}
        
        public static int Theme_PelletixAI = 2131427338;
    }

    public static final class xml {
        private xml() {}
        
        public static int backup_rules = 2131558400;
        public static int data_extraction_rules = 2131558401;
    }
}
