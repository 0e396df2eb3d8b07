/*
 * Event object that carries a message type as an int to its receivers.
 */
package dino.banch.bean.event;

/**
 * @Title: MessageMarkEvent.java
 */
public class MessageMarkEvent
{

    public int messageType;

    public MessageMarkEvent(int messageType)
    {
        this.messageType = messageType;
    }
}
