/*
 * Stand-in for the WMA (JSR-120) type the game's SmsSender uses; no registry serves WMA.
 * Only the members the game calls. Connector.open("sms://...") gives the phone's SMS service,
 * here the stand-in org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
