// Stand-in for shz-core.
package shz.core;

/**
 * 文件帮助
 */
public final class FileHelp {

    private FileHelp() {
    }

    /**
     * 以一个/连接两段路径
     */
    public static String jointPath(String base, String path) {
        if (base.isEmpty()) return path;
        if (path.isEmpty()) return base;
        return base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }
}
