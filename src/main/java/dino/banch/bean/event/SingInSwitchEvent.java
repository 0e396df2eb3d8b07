package dino.banch.bean.event;

/**
 * @Title: SingInSwitchEvent.java
 */
public class SingInSwitchEvent
{
}
