/*
 * Event value holding a thumbs flag, a content id and an int code that selects which receiver
 * should handle the event.
 */
package dino.banch.bean.event;

/**
 * @Title: WebViewZanEvent.java
 */
public class WebViewZanEvent
{
    public boolean isThumbs;

    public String contentId; //对应的id

    public int eventReceiver;

    /**
     * Receiver codes one to four are instance fields, so eventReceiver is compared against them
     * through an event object; the constructor does not check that the value is one of them.
     */
    public int eventReceiverFragmentT1 = 1;

    public int eventReceiverFragmentT3Titlt = 2;

    public int eventReceiverFragmentT3List = 3;

    public int eventReceiverMoreHotNews = 4;

    public WebViewZanEvent(boolean isThumbs, String contentId, int eventReceiver)
    {
        this.isThumbs = isThumbs;
        this.contentId = contentId;
        this.eventReceiver = eventReceiver;
    }

    @Override
    public String toString()
    {
        return "WebViewZanEvent{" +
                "eventReceiver=" + eventReceiver +
                ", isThumbs=" + isThumbs +
                ", contentId='" + contentId + '\'' +
                '}';
    }
}
