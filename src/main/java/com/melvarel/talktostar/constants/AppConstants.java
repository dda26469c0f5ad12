package com.melvarel.talktostar.constants;

/**
 * App-wide constant values.
 */
public class AppConstants {

    /**
     * Notification id of the incoming chat-request notification. It is posted when socket event
     * 10339 (new chat request) arrives, and ChatRequestFragment cancels it by this id. The value
     * is that event's code.
     */
    public static final int CHAT_REQUEST_ID = 10339;

    /**
     * Notification id of the accepted-chat notification, posted when socket event 10226 (chat
     * request accepted) arrives. The value is that event's code.
     */
    public static final int CHAT_ACCEPT_ID = 10226;
}
