/*
 * Callback that receives one Smack Message per processMessage call.
 */
package com.melsatix.he.chat;

import org.jivesoftware.smack.packet.Message;

public interface OnMessageListener {
    void processMessage(Message message);
}
