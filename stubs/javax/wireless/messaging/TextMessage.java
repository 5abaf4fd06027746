/*
 * Stand-in for the WMA (JSR-120) type the game's SmsSender uses; no registry serves WMA.
 * Only the members the game calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
