/*
 * Pairs an int code (the class defines SUCCESS as 0 and FAILURE as -1) with any payload object.
 * The code is fixed at construction, while the payload can be replaced through setMsg.
 */
package com.melbetra.forest.base.entity;

public class HttpMsg {

    public static final int SUCCESS = 0;//成功
    public static final int FAILURE = -1;//错误

    //成功或错误
    private int what;
    //内容 httpResult的json
    private Object msg;

    public HttpMsg(int what, Object msg) {
        this.what = what;
        this.msg = msg;
    }

    public int getWhat() {
        return what;

    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Calls msg.toString() directly, so msg must be non-null whenever this is printed.
        return "HttpMsg{" +
                "what=" + what +
                ", msg=" + msg.toString() +
                '}';
    }
}
