// Stand-in for shz-core.
package shz.core;

/**
 * 空值帮助
 */
public final class NullHelp {

    private NullHelp() {
    }

    /**
     * 是否为null、空或仅含空白
     */
    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    /**
     * 条件为真则抛出异常
     */
    public static void requireNon(boolean condition) {
        if (condition) throw new IllegalArgumentException();
    }
}
