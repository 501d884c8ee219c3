/*
 * Holds the reply to one Request: handler, method and parameters echoed from it, plus success and
 * error strings. In the tests a handled call comes back with an empty error and its result in
 * success, while an unknown method gives an empty success and a non-empty error.
 */
package cn.net.dalnenex.applet.trans.client.communication;

public class Response extends Base {

    private String handler;

    private String method;

    private String parameters;

    private String success;

    private String error;

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
