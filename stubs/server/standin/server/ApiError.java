// Stand-in for the app's backend (the real one is not available here): the error codes and the
// exception a call throws to answer {"code":<code>,"msg":<msg>,"data":null}.
package standin.server;

final class ApiError extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /** Session token missing or invalid. */
    static final int TOKEN_INVALID = 1001;
    /** Real-name certification needed (defined, not used yet). */
    static final int NEED_CERTIFICATION = 1002;
    /** App upgrade needed (defined, not used yet). */
    static final int NEED_UPGRADE = 1003;
    /** A business rule failed; the message says which. */
    static final int RULE = 10;
    /** No such endpoint. */
    static final int NOT_FOUND = 404;

    final int code;

    ApiError(int code, String msg)
    {
        super(msg, null, false, false);
        this.code = code;
    }

    static ApiError rule(String msg)
    {
        return new ApiError(RULE, msg);
    }

    static ApiError tokenInvalid()
    {
        return new ApiError(TOKEN_INVALID, "登录已过期");
    }

    static ApiError notFound()
    {
        return new ApiError(NOT_FOUND, "接口不存在");
    }
}
