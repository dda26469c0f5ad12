/*
 * Chat callbacks, all empty defaults; upload progress arrives as an int, and a finished upload
 * delivers the resulting ChatMessage.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.ChatMessage;

public interface ChatView {

    default void onfetchChatData(ChatMessage message) {

    }

    default void onChatError(String message) {

    }
    default void onUploadError(String message) {

    }

    default void onUploadProgress(int progress) {

    }

    default void onSuccessUploadFile(ChatMessage message) {

    }


}
