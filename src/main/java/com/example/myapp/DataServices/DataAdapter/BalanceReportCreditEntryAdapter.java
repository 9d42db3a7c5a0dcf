/*
 * Turns the raw key and info identifiers of credit balance report entries into display text and
 * icons. getReadableKeyString maps an entry key to a localized label from string resources, and
 * getReadableInfoString does the same for a payment or platform identifier. getEntryIconDrawable
 * picks an icon from the key, the info identifier and the sign of the credit amount. Any
 * identifier that the text methods do not recognise is returned unchanged, so unknown server
 * values still appear as raw text. Resources are read through the MyApplication instance, which
 * must exist when these methods are called.
 */
package com.example.myapp.DataServices.DataAdapter;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.example.myapp.DrawableIds;
import com.example.myapp.MyApplication;
import com.example.myapp.StyleResourceIds;

public class BalanceReportCreditEntryAdapter
{
    /**
     * Entry key identifiers are compared exactly and case-sensitively against the key of a report
     * entry.
     */
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_SUPPORT_VOUCHER = "support_voucher";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_WELCOMEBONUS = "welcomebonus";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_REGISTERBONUS = "registerbonus";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_VOUCHER_REDEEMED = "voucher_redeemed";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_DAILY_LOGIN = "daily_login";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_PROMO_EVENT = "promo_event";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_PAYMENT_SUCCESSFUL = "payment_successful";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_PAYMENT_REFUNDED = "payment_refunded";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_PAYMENT_CANCELED = "payment_canceled";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_GIFT_REDEEMED = "gift_redeemed";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_MESSAGE_SENT = "message_sent";
    /**
     * The matched value is "send_media"; a server entry must carry that exact string, whatever the
     * constant is called.
     */
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_MEDIA_SENT = "send_media";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_STICKER_SENT = "sticker_sent";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_PLATFORM_CONNECTED = "platform_connected";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_GALLERY_UNLOCKED = "gallery_unlocked";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_PROFILE_UNLOCKED = "profile_unlocked";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_EYECATCHER_BOUGHT = "eyecatcher_bought";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_STICKERS_BOUGHT = "stickers_bought";
    /**
     * Of the constants from here through iam, only credits_won, credits_lost and ad_watched have a
     * case in getReadableKeyString; ilike, idislike, photo, preferences, letter and iam come back
     * as the raw key.
     */
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_ILIKE = "ilike";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_IDISLIKE = "idislike";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_PHOTO = "photo";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_CREDITS_WON = "credits_won";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_CREDITS_LOST = "credits_lost";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_AD_WATCHED = "ad_watched";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_PREFERENCES = "preferences";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_LETTER = "letter";
    public static final String CREDIT_ENTRY_KEY_IDENTIFIER_IAM = "iam";
    /**
     * Info identifiers name a payment method or platform and are matched in getReadableInfoString;
     * getEntryIconDrawable also checks facebook.
     */
    public static final String CREDIT_ENTRY_INFO_IDENTIFIER_MP_INSTANTPAY = "mp_instantpay";
    public static final String CREDIT_ENTRY_INFO_IDENTIFIER_MP_CREDITCARD = "mp_creditcard";
    public static final String CREDIT_ENTRY_INFO_IDENTIFIER_MP_PAYSAFECARD = "mp_paysafecard";
    public static final String CREDIT_ENTRY_INFO_IDENTIFIER_MP_PREPAY = "mp_prepay";
    public static final String CREDIT_ENTRY_INFO_IDENTIFIER_MP_DEBIT = "mp_debit";
    public static final String CREDIT_ENTRY_INFO_IDENTIFIER_MP_HANDYPAY = "mp_handypay";
    public static final String CREDIT_ENTRY_INFO_IDENTIFIER_PAYPAL = "paypal";
    public static final String CREDIT_ENTRY_INFO_IDENTIFIER_MP_CALL2PAY = "mp_call2pay";
    public static final String CREDIT_ENTRY_INFO_IDENTIFIER_SAMSUNG = "samsung";
    /**
     * The same "google" string also appears as a literal entry key in getReadableKeyString, where
     * it gets the successful-payment label instead of the bare method name.
     */
    public static final String CREDIT_ENTRY_INFO_IDENTIFIER_GOOGLE = "google";
    public static final String CREDIT_ENTRY_INFO_IDENTIFIER_APPLE = "apple";
    public static final String CREDIT_ENTRY_INFO_IDENTIFIER_FACEBOOK = "facebook";


    /**
     * Returns the localized label for a report entry key, or the key itself when no case matches.
     * For example, "message_sent" gives the message-sent resource text, while "photo" returns
     * "photo". The key must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public static String getReadableKeyString(String key)
    {
        switch (key)
        {
            case CREDIT_ENTRY_KEY_IDENTIFIER_SUPPORT_VOUCHER:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_support_voucher);
            case CREDIT_ENTRY_KEY_IDENTIFIER_WELCOMEBONUS:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_welcomebonus);
            case CREDIT_ENTRY_KEY_IDENTIFIER_REGISTERBONUS:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_registerbonus);
            case CREDIT_ENTRY_KEY_IDENTIFIER_VOUCHER_REDEEMED:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_voucher_redeemed);
            case CREDIT_ENTRY_KEY_IDENTIFIER_DAILY_LOGIN:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_daily_login);
            case CREDIT_ENTRY_KEY_IDENTIFIER_PROMO_EVENT:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_promo_event);

            // Without a format argument: the row's info names the payment method.
            case CREDIT_ENTRY_KEY_IDENTIFIER_PAYMENT_SUCCESSFUL:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_payment_successful);
            case CREDIT_ENTRY_KEY_IDENTIFIER_PAYMENT_REFUNDED:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_payment_refunded);
            case CREDIT_ENTRY_KEY_IDENTIFIER_PAYMENT_CANCELED:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_payment_canceled);
            case CREDIT_ENTRY_KEY_IDENTIFIER_GIFT_REDEEMED:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_gift_redeemed);
            case CREDIT_ENTRY_KEY_IDENTIFIER_MESSAGE_SENT:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_message_sent);

            // The next four keys each map one-to-one to their own resource string, with no format
            // argument.
            case CREDIT_ENTRY_KEY_IDENTIFIER_MEDIA_SENT:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_media_sent);
            case CREDIT_ENTRY_KEY_IDENTIFIER_STICKER_SENT:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_sticker_sent);
            case CREDIT_ENTRY_KEY_IDENTIFIER_PLATFORM_CONNECTED:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_platform_connected);
            case CREDIT_ENTRY_KEY_IDENTIFIER_GALLERY_UNLOCKED:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_gallery_unlocked);

            case CREDIT_ENTRY_KEY_IDENTIFIER_PROFILE_UNLOCKED:
                return  MyApplication.getInstance().getString(StyleResourceIds.credit_entry_profile_unlocked);
            // A purchase or win key maps to a fixed label; the amount is not part of the text.
            case CREDIT_ENTRY_KEY_IDENTIFIER_EYECATCHER_BOUGHT:
                return MyApplication.getInstance().getString(StyleResourceIds.credit_entry_eyecatcher_bought);
            case CREDIT_ENTRY_KEY_IDENTIFIER_STICKERS_BOUGHT:
                return MyApplication.getInstance().getString(StyleResourceIds.credit_entry_stickers_bought);
            case CREDIT_ENTRY_KEY_IDENTIFIER_CREDITS_WON:
                return MyApplication.getInstance().getString(StyleResourceIds.credit_entry_credits_won);
            case CREDIT_ENTRY_KEY_IDENTIFIER_CREDITS_LOST:
                return MyApplication.getInstance().getString(StyleResourceIds.credit_entry_credits_lost);
            case CREDIT_ENTRY_KEY_IDENTIFIER_AD_WATCHED:
                // Ad rewards get their own label, unlike the other keys after credits_lost.
                return MyApplication.getInstance().getString(StyleResourceIds.credit_entry_ad_watched);
            // These store keys all show the successful-payment text; the Google payment method
            // they pass has no place in it.
            case "google_play_store":
            case "google_play_store_credits":
            case "google":
                return MyApplication.getInstance().getString(StyleResourceIds.credit_entry_payment_successful, MyApplication.getInstance().getString(StyleResourceIds.payment_method_google));
            // Same successful-payment text, with the Samsung method name as its format argument.
            case "samsung_galaxy_store_credits":
                return MyApplication.getInstance().getString(StyleResourceIds.credit_entry_payment_successful, MyApplication.getInstance().getString(StyleResourceIds.payment_method_samsung));
            // The literal is matched exactly, including its non-ASCII letters written as Unicode
            // escapes, and is given the Google successful-payment label.
            case "Herzen \u00fcber Dein Ger\u00e4t gekauft":
                return MyApplication.getInstance().getString(StyleResourceIds.credit_entry_payment_successful, MyApplication.getInstance().getString(StyleResourceIds.payment_method_google));
            default:
                break;
        }
        // Fallback for every key without a case: the raw key is shown as it is.
        return key;
    }

    /**
     * Returns the localized name for a payment or platform identifier, or the identifier unchanged
     * when it is unknown. For example, "paypal" yields the PayPal resource text, while "bank"
     * returns "bank". A null info throws NullPointerException at the switch.
     */
    public static String getReadableInfoString(String info)
    {
        switch (info)
        {
            case CREDIT_ENTRY_INFO_IDENTIFIER_MP_INSTANTPAY:
                return MyApplication.getInstance().getString(StyleResourceIds.payment_method_instantpay);
            case CREDIT_ENTRY_INFO_IDENTIFIER_MP_CREDITCARD:
                return MyApplication.getInstance().getString(StyleResourceIds.payment_method_creditcard);
            case CREDIT_ENTRY_INFO_IDENTIFIER_MP_PAYSAFECARD:
                return MyApplication.getInstance().getString(StyleResourceIds.payment_method_paysafecard);
            case CREDIT_ENTRY_INFO_IDENTIFIER_MP_PREPAY:
                return MyApplication.getInstance().getString(StyleResourceIds.payment_method_prepay);
            case CREDIT_ENTRY_INFO_IDENTIFIER_MP_DEBIT:
                return MyApplication.getInstance().getString(StyleResourceIds.payment_method_debit);
            case CREDIT_ENTRY_INFO_IDENTIFIER_MP_HANDYPAY:
                return MyApplication.getInstance().getString(StyleResourceIds.payment_method_handypay);
            case CREDIT_ENTRY_INFO_IDENTIFIER_PAYPAL:
                return MyApplication.getInstance().getString(StyleResourceIds.payment_method_paypal);
            case CREDIT_ENTRY_INFO_IDENTIFIER_MP_CALL2PAY:
                return MyApplication.getInstance().getString(StyleResourceIds.payment_method_call2pay);
            case CREDIT_ENTRY_INFO_IDENTIFIER_SAMSUNG:
                return MyApplication.getInstance().getString(StyleResourceIds.payment_method_samsung);
            case CREDIT_ENTRY_INFO_IDENTIFIER_GOOGLE:
                return MyApplication.getInstance().getString(StyleResourceIds.payment_method_google);
            case CREDIT_ENTRY_INFO_IDENTIFIER_APPLE:
                return MyApplication.getInstance().getString(StyleResourceIds.payment_method_apple);
            case CREDIT_ENTRY_INFO_IDENTIFIER_FACEBOOK:
                // A fixed literal rather than a string resource, so it reads the same in every
                // locale.
                return "Facebook";
            default:
                break;
        }
        return info;
    }

    /**
     * Chooses an icon by key first. descriptionInfoIdentifier matters only for platform_connected,
     * and credits only in the default case. A null key throws at the switch, while a null info is
     * allowed.
     */
    public static Drawable getEntryIconDrawable(String key, String descriptionInfoIdentifier, int credits)
    {
        switch (key)
        {
            case CREDIT_ENTRY_KEY_IDENTIFIER_MESSAGE_SENT:
                return ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.ic_message);
            case CREDIT_ENTRY_KEY_IDENTIFIER_STICKER_SENT:
            // Sending a sticker and buying stickers share one icon.
            case CREDIT_ENTRY_KEY_IDENTIFIER_STICKERS_BOUGHT:
                return ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.ic_sticker);
            case CREDIT_ENTRY_KEY_IDENTIFIER_MEDIA_SENT:
                return ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.ic_media);
            case CREDIT_ENTRY_KEY_IDENTIFIER_DAILY_LOGIN:
                return ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.ic_daily_login);
            case CREDIT_ENTRY_KEY_IDENTIFIER_VOUCHER_REDEEMED:
                return ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.ic_voucher);
            case CREDIT_ENTRY_KEY_IDENTIFIER_PROFILE_UNLOCKED:
                return ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.ic_profile_unlocked);
            case CREDIT_ENTRY_KEY_IDENTIFIER_PLATFORM_CONNECTED:
                // Only the facebook info gets its own icon; any other platform, or a null info,
                // falls back to the media icon.
                if (descriptionInfoIdentifier != null && descriptionInfoIdentifier.equals(CREDIT_ENTRY_INFO_IDENTIFIER_FACEBOOK))
                {
                    return ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.ic_facebook);
                }
                else
                    return ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.ic_media);
            // Won and lost credits share one icon whatever the sign of the amount.
            case CREDIT_ENTRY_KEY_IDENTIFIER_CREDITS_WON:
            case CREDIT_ENTRY_KEY_IDENTIFIER_CREDITS_LOST:
                return ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.ic_credits);
            default:
                // Every other key, including payments and bonuses, is told apart only by the sign
                // of the amount. For example, -20 gives the spent icon, while 0 or 50 gives the
                // received icon.
                if (credits < 0)
                {
                    return ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.ic_credits_spent);
                }
                else
                    return  ContextCompat.getDrawable(MyApplication.getInstance(), DrawableIds.ic_credits_received);
        }
    }
}
