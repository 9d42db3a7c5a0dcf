/*
 * Socket operations: connecting with a key, sending wakeup and writing events, setting the handler
 * and disconnecting.
 */
package com.example.myapp.DataServices.DataAdapter;

public interface ISocketClient {
    void connect(String apiKey);
    void setApiKey(String apiKey);
    void sendProfileWakeupEvent(String slug);
    void sendProfileWritingEvent(String slug);
    void setEventHandler(IFlirtSocketEventHandler eventHandler);
    void disconnect();
}
