/*
 * Pairs a message with a level code and can render it as an HTML fragment for display. Warnings
 * are wrapped in a red font tag and successes in a green one. Every other level, including the
 * normal one, passes the text through as it is.
 */
package cn.net.dalnenex.applet.trans.client.beans;

public class TipBean {
    /**
     * 错误消息
     */
    public static final int WARN_STATUS = 1;

    /**
     * 普通消息
     */
    public static final int NOMARL_STATUS = 2;

    /**
     * 成功消息
     */
    public static final int SUCCESS_STATUS = 3;

    /**
     * 消息内容
     */
    private String message;

    /**
     * 消息等级ID
     */
    private int status;

    /**
     * 
     * @param message 消息内容
     * @param status 消息等级ID，如{@link #NOMARL_STATUS }
     */    
    public TipBean(String message, int status) {
        super();
        this.message = message;
        this.status = status;
    }

    /**
     * 获得消息内容
     * @return
     */
    public String getMessage() {
        return message;
    }

    /**
     * 设置消息内容
     * @param message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 获得消息等级ID
     * @return
     */
    public int getStatus() {
        return status;
    }

    /**
     * 设置消息等级ID
     * @param status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The message is not escaped, so any markup inside it goes into the fragment as is.
     */
    public String toMessage() {
        String pmessage = this.message;
        // With SUCCESS_STATUS and message Done, the result is Done inside a green font tag. A null
        // message becomes the text "null" inside the tag, but comes back as null for unmatched
        // levels.
        switch (this.status) {
        case WARN_STATUS:
            pmessage = new StringBuilder("<font color=\"red\">").append(
                    this.message).append("</font>").toString();
            break;
        case SUCCESS_STATUS:
            pmessage = new StringBuilder("<font color=\"green\">").append(
                    this.message).append("</font>").toString();
            break;

        }
        return pmessage;
    }
}
