/*
 * Exposes a custom permission name as a public string constant.
 */
package dino.banch;

final public class Manifest {
    final public static class permission {
        public static final String JPUSH_MESSAGE = "dino.banch.permission.JPUSH_MESSAGE";
    }
}
