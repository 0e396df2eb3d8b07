package dino.banch.bean.event;

/**
 * @Title: SendSuccessRefreshF4Event.java
 */
public class SendSuccessRefreshF4Event
{
}
