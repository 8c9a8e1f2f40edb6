/*
 * Process-wide flags that outlive a single screen and change how the next launch behaves; tests
 * reset both before each test.
 */
package com.solvanor.tv.global;

public class ContentInfo {
    /** Set once Main2Activity has started in this process; later launches skip the splash. */
    public static boolean startApp = false;
    /** Set by a menu-key relaunch, which then skips the refresh hint. */
    public static boolean isShowToast = false;
}
