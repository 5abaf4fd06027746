/*
 * Stand-in for the phone's SMS billing: the sms:// protocol that MicroEmulator's Connector.open
 * looks up (org.microemu.cldc.<scheme>.Connection). This machine has no SMS service, so every send
 * fails with an IOException: the purchase stays unpaid. Nothing in the program can change that.
 * Only a test can answer paid: a class org.microemu.cldc.sms.Paid on the test class path
 * (src/test/java) whose static boolean field "paid" is true; it is looked up by name at each send.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        return new Connection();
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        if (!paid()) {
            throw new IOException("no SMS billing on this machine: not paid");
        }
    }

    public void close() {
    }

    private static boolean paid() {
        try {
            return Class.forName("org.microemu.cldc.sms.Paid").getField("paid").getBoolean(null);
        } catch (Throwable e) {
            return false;
        }
    }

    static final class Text implements TextMessage {
        private String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
