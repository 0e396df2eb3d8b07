package dino.banch.bean.event;

/**
 * @Title: SingInTrainsignEvent.java
 */
public class SingInTrainsignEvent
{
}
