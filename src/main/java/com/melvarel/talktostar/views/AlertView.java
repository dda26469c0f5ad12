/*
 * Two no-op default callbacks; an implementer overrides only the ones it needs.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.AlertsMessages;

public interface AlertView {
    default void onAlertMessagesSuccess(AlertsMessages messages){}

    default void onErrorMessage(String message){}
}
