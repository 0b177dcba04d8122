/*
 * Callback registered through DorrerelInterface.setMessageCallback to receive each message's ids,
 * content, type, flag and time.
 */
package com.dorrerel.interfaces;

/**
 * pjsip 消息接收接口
 */
public interface RecevierMessageInterface {

    void getMessgeContact(String receiverId, String callerID, String messageContent, int messageType,
                          int flag, String timeString, String other);

}
