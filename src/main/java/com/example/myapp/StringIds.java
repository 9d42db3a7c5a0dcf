/*
 * Keeps int values that other code reads by field name: a run of literal numbers, then values
 * copied from the generated R class, taken from R.string, R.plurals and R.raw. The fields are
 * public, static and not final. Each field is one shared slot, set in source order when the class
 * is initialized, and any code may reassign it later.
 */
package com.example.myapp;

/**
 * Abstract and made only of static fields, so it is read as StringIds.fieldName and never
 * constructed.
 */
public abstract class StringIds {
    /**
     * The literal run has 23 values, each exactly one above the last, from 2131951628 here to
     * 2131951650 at stringLowerW. Being plain numbers, they do not follow changes in R.
     */
    public static int stringLowerA = 2131951628;
    public static int stringLowerB = 2131951629;
    public static int stringLowerC = 2131951630;
    public static int stringLowerD = 2131951631;
    public static int stringLowerE = 2131951632;
    public static int stringLowerF = 2131951633;
    public static int stringLowerG = 2131951634;
    public static int stringLowerH = 2131951635;
    public static int stringLowerI = 2131951636;
    public static int stringLowerJ = 2131951637;
    public static int stringLowerK = 2131951638;
    public static int stringLowerL = 2131951639;
    public static int stringLowerM = 2131951640;
    public static int stringLowerN = 2131951641;
    public static int stringLowerO = 2131951642;
    public static int stringLowerP = 2131951643;
    public static int stringLowerQ = 2131951644;
    public static int stringLowerR = 2131951645;
    public static int stringLowerS = 2131951646;
    public static int stringLowerT = 2131951647;
    public static int stringLowerU = 2131951648;
    public static int stringLowerV = 2131951649;
    public static int stringLowerW = 2131951650;

    /**
     * Fields the code reads by name, each set from the generated R: the resource
     * name is the field name in snake_case, of the type the code uses it as.
     */
    public static int about = R.string.about;
    /**
     * The R-backed group mixes resource types, and each value is an id. Text comes from getString,
     * plural text from getQuantityString, and raw data from openRawResource.
     */
    public static int action_like = R.string.action_like;
    public static int action_unlike = R.string.action_unlike;
    /**
     * Reads R.raw, not R.string, as most of the animation and sound fields below do. The id points
     * at a raw file, which is opened with Resources.openRawResource rather than read as text.
     */
    public static int additionalAnimation = R.raw.additional_animation;
    public static int age_label = R.string.age_label;
    public static int animationAlternate = R.raw.animation_alternate;
    public static int animationDefault = R.raw.animation_default;
    public static int auxiliaryAnimation = R.raw.auxiliary_animation;
    public static int couponMessage = R.string.coupon_message;
    public static int firstAnimation = R.raw.first_animation;
    public static int introResId = R.raw.intro_res_id;
    public static int invalidAnimation = R.raw.invalid_animation;
    public static int legalContinueText = R.string.legal_continue_action;
    public static int loadingAnimation = R.raw.loading_animation;
    public static int loadingAnimationRes = R.raw.loading_animation_res;
    public static int loadingPlaceholder = R.raw.loading_placeholder;
    public static int loopResId = R.raw.loop_res_id;
    public static int lottieAnimation = R.raw.lottie_animation;
    public static int matchGameLoadingAnimation = R.raw.match_game_loading_animation;
    public static int messageAnimation = R.raw.message_animation;
    public static int nextStepText = R.string.next_step_text;
    public static int outroResId = R.raw.outro_res_id;
    public static int pannedSound = R.raw.panned_sound;
    /**
     * This is a plurals id, so its text is fetched with
     * getResources().getQuantityString(StringIds.pendingDispatch, count), which picks the form
     * that matches count.
     */
    public static int pendingDispatch = R.plurals.pending_dispatch;
    public static int preloadedAnimationFirst = R.raw.preloaded_animation_first;
    public static int preloadedAnimationSecond = R.raw.preloaded_animation_second;
    public static int preloadedAnimationThird = R.raw.preloaded_animation_third;
    public static int privacyLinkText = R.string.privacy_link_text;
    public static int processingAnimation = R.raw.processing_animation;
    public static int productLoadingAnimation = R.raw.product_loading_animation;
    public static int secondAnimation = R.raw.second_animation;
    /**
     * Each sound field maps by splitting before its capital letter, so soundB reads R.raw.sound_b.
     */
    public static int soundB = R.raw.sound_b;
    public static int soundC = R.raw.sound_c;
    public static int soundD = R.raw.sound_d;
    public static int soundE = R.raw.sound_e;
    public static int soundF = R.raw.sound_f;
    public static int soundG = R.raw.sound_g;
    public static int soundH = R.raw.sound_h;
    public static int soundL = R.raw.sound_l;
    public static int soundM = R.raw.sound_m;
    public static int soundN = R.raw.sound_n;
    public static int status_just_left = R.string.status_just_left;
    public static int status_last_active = R.string.status_last_active;
    public static int status_last_active_me = R.string.status_last_active_me;
    public static int status_last_active_other = R.string.status_last_active_other;
    public static int status_online = R.string.status_online;
    public static int subtitleText = R.string.subtitle_text;
    public static int supplementaryAnimation = R.raw.supplementary_animation;
    public static int termsLinkText = R.string.terms_link_text;
    public static int thirdAnimation = R.raw.third_animation;
    public static int titleText = R.string.title_text;
    public static int validAnimation = R.raw.valid_animation;
    /**
     * This is the last field. No initializer here reads another, so moving a declaration changes
     * no value.
     */
    public static int you = R.string.you;
}
