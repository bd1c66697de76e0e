// Stand-in for shz-core.
package shz.core.msg;

/**
 * 服务端失败消息
 */
public final class ServerFailureMsg {

    private final String msg;

    private ServerFailureMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 以String.format构建消息
     */
    public static ServerFailureMsg fail(String format, Object... args) {
        return new ServerFailureMsg(String.format(format, args));
    }

    @Override
    public String toString() {
        return msg;
    }
}
