package dino.banch.bean.event;

/**
 * @Title: SingInSuccessEvent.java
 */
public class SingInSuccessEvent
{
}
