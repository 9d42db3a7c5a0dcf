/*
 * Callbacks that FlirtSocketClient invokes on its handler: three for connection state and one for
 * each decoded server event. They receive model objects mapped from JSON payloads, or plain slug
 * strings. Some method names differ from the wire event names: bookmark arrives as
 * socketOnLikeMeReceived, credit as socketOnCreditsSpentEventReceived and purchase as
 * socketOnCreditsBuyConfirmationEventReceived.
 */
package com.example.myapp.DataServices.DataAdapter;

import com.example.myapp.DataServices.DataAdapter.Responses.PurchaseResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.SocketMessageReadReceivedResponse;
import com.example.myapp.DataServices.DataModel.BalanceReportCreditEntry;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataModel.UserProfile;

public interface IFlirtSocketEventHandler {
    void onSocketConnect();
    void onSocketReconnect();
    void onSocketDisconnect();
    void socketOnProfileWakeupReceived(String[] slugs);
    void socketOnChatMessageReceived(MessageStructure messageStructure);
    void socketOnVisitReceived(UserProfile userProfile);
    void socketOnLikeMeReceived(UserProfile userProfile);
    void socketOnChatMessageReadReceived(SocketMessageReadReceivedResponse messageReadEvent);
    void socketOnCreditsBuyConfirmationEventReceived(PurchaseResponse purchaseResponse);
    void socketOnCreditsSpentEventReceived(BalanceReportCreditEntry creditEntry);
    void socketOnMatchReceived(UserProfile matchedUserProfile);
    void socketOnProfileWritingReceived(String slug);
}
