/*
 * Event object that carries a mobile number string for a binding event.
 */
package dino.banch.bean.event;

/**
 * @Title: MobileBindEvent.java
 */
public class MobileBindEvent
{
    public String mobile;

    public MobileBindEvent(String mobile)
    {
        this.mobile = mobile;
    }

}
