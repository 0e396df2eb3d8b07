/*
 * Holds one shared integer constant, fixed at compile time.
 */
package dino.banch.zcore.constant;

public class ConstantKey {
    // 极光推送设置别名/标签的序号
    public static final int JPUSH_SEQUENCE_NUM = 1;
}
