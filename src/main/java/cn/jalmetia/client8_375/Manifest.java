/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package cn.jalmetia.client8_375;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.jalmetia.client8_375.permission.JPUSH_MESSAGE";
    }
}
