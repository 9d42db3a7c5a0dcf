/*
 * Turns integer chat message type codes into message kinds. Codes 0 to 6 follow the declaration
 * order, so ordinal() gives back the code for a known kind.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum ChatMessageTypeIdentifier {
    CHAT_MESSAGE_WITHOUT_STICKER,
    CHAT_MESSAGE_WITH_GIFT,

    GALLERY_REQUEST,
    GALLERY_REQUEST_RESPONSE,

    CHAT_MESSAGE_WITH_STICKER,
    CHAT_MESSAGE_WITH_MEDIA,

    MARKETING_MESSAGE;


    public static ChatMessageTypeIdentifier fromInt(int identifier){
        switch (identifier){
            case 0:
                return CHAT_MESSAGE_WITHOUT_STICKER;
            case 1:
                return CHAT_MESSAGE_WITH_GIFT;
            case 2:
                return GALLERY_REQUEST;
            case 3:
                return GALLERY_REQUEST_RESPONSE;
            case 4:
                return CHAT_MESSAGE_WITH_STICKER;
            case 5:
                return CHAT_MESSAGE_WITH_MEDIA;
            case 6:
                return MARKETING_MESSAGE;
        }
        // There is no default constant here, so an unknown code such as 7 yields null, and callers
        // must check for it before switching on the result.
        return null;
    }
}
