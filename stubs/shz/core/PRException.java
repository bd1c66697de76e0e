// Stand-in for shz-core.
package shz.core;

import shz.core.msg.ServerFailureMsg;

/**
 * 运行时异常
 */
public final class PRException extends RuntimeException {

    private PRException(String message) {
        super(message);
    }

    /**
     * 以消息构建
     */
    public static PRException of(ServerFailureMsg msg) {
        return new PRException(msg.toString());
    }
}
