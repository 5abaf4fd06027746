/*
 * Sends one text message on a background thread. start2 creates a sender holding the label as the
 * message body and the phone number as the target, then starts a thread. run waits one second,
 * sends through the Wireless Messaging API and reports the outcome to the listener.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
implements Runnable {
    private String label = null;
    private String phoneNumber = null;
    private MessageListener callback;

    private SmsSender() {
    }

    /**
     * Returns at once; the outcome arrives later, on the new thread, through listener.onMessage.
     */
    public static final void start2(String label, String phoneNumber, MessageListener listener) {
        SmsSender sender = new SmsSender();
        sender.label = label;
        sender.phoneNumber = phoneNumber;
        sender.callback = listener;
        new Thread(sender).start();
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(1000L);
            // A null number ends the thread without any callback.
            if (this.phoneNumber == null) {
                return;
            }
            this.sendSms(this.label, new StringBuffer("sms://").append(this.phoneNumber).toString());
            System.out.println(new StringBuffer("\u53d1\u9001").append(this.label).append("\u5230").append(this.phoneNumber).toString());
            // Result codes passed to the listener: 0 after a send, 2 on a SecurityException from
            // the platform, 1 on any other exception.
            this.callback.onMessage(0, null);
        }
        catch (SecurityException e) {
            this.callback.onMessage(2, null);
        }
        catch (Exception e) {
            this.callback.onMessage(1, null);
        }
    }

    /**
     * The connection is closed in finally even when building or sending the message fails. The
     * exception still reaches run.
     */
    private final void sendSms(String content, String destination) throws Exception {
        MessageConnection conn = (MessageConnection)Connector.open(destination);
        try {
            TextMessage msg = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(content);
            conn.send(msg);
        }
        finally {
            conn.close();
        }
    }
}
