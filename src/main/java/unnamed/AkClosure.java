/*
 * Fetches the promotion reply over HTTP on a thread of its own and pushes the parsed result into
 * the owning PaymentScreen through its access$ methods. request stores the query and starts the
 * thread. run appends the query to the PromotionUrl application property, reads the whole body and
 * decodes it as UTF-8. On success it passes 2 to access$16; on any exception it passes 5. The
 * stream and the connection are closed in finally whatever the outcome.
 */
package unnamed;

import com.MainMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The daily promotion request of PaymentScreen, run on its own thread against the JAD setting
 * PromotionUrl. The reply is key=value lines: text (the page shown), buy and free (buy N get M).
 */
public final class AkClosure implements Runnable {
    public int sessionCode;
    private PaymentScreen owner;
    private String query;

    public AkClosure(PaymentScreen owner) {
        this.owner = owner;
    }

    public final void request(String gameId, String channelId, int sessionCode) {
        // The query is stored before the thread starts so run can append it; for example gameId
        // g1, channelId c2 and code 7 give ?gid=g1&cid=c2&code=7.
        this.query = "?gid=" + gameId + "&cid=" + channelId + "&code=" + sessionCode;
        new Thread(this).start();
    }

    public final void run() {
        HttpConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpConnection)Connector.open(MainMIDlet.midlet.getAppProperty("PromotionUrl") + this.query);
            // Any status other than HTTP_OK becomes an IOException, so it ends in the same catch
            // as a network failure and passes 5 to access$16.
            if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            in = conn.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            // The full body is buffered before decoding, so multi-byte UTF-8 characters are never
            // split.
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            String reply = new String(bytes.toByteArray(), "UTF-8");
            int buy = ResUtil.getConfigInt(reply, "buy");
            int free = ResUtil.getConfigInt(reply, "free");
            // The flag is true only when both values are positive; buy=3 with free=0 gives false,
            // and the fields below are then left as they were.
            PaymentScreen.access$7(this.owner, buy > 0 && free > 0);
            if (PaymentScreen.access$9(this.owner)) {
                PaymentScreen.access$10(this.owner, buy);
                PaymentScreen.access$11(this.owner, free);
                PaymentScreen.access$12(this.owner, 0);
                PaymentScreen.access$13(this.owner, 0);
                PaymentScreen.access$15(this.owner);
            }
            // These calls run whether or not a promotion is active.
            PaymentScreen.access$14(this.owner);
            PaymentScreen.access$8(this.owner, ResUtil.getConfigValue(reply, "text"));
            PaymentScreen.access$16((byte)2);
        } catch (Exception e) {
            PaymentScreen.access$16((byte)5);
        } finally {
            // Errors from closing are swallowed so they cannot replace the outcome already
            // reported.
            try {
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
