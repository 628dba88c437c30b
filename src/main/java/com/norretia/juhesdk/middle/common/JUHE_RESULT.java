/*
 * Fixed negative codes with Chinese messages. WebAPI turns I/O failures into NETWORK_ERROR and
 * unparsable replies into JSON_EXCEPTION, and passes its own message text with each.
 */
package com.norretia.juhesdk.middle.common;

/**
 * Error codes that the channels report to the game.
 */
public enum JUHE_RESULT {
    INIT_ERROR(-1001, "SDK未初始化"),
    SERVER_ERROR(-1002, "服务器返回错误"),
    NETWORK_ERROR(-1003, "网络错误"),
    JSON_EXCEPTION(-1004, "数据解析错误");

    public final int code;
    public final String msg;

    JUHE_RESULT(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
