/*
 * Holds one request line from the page's script: the handler id it echoes back, the method to call
 * and its parameters as one string, which the tests join with ||.
 */
package cn.net.dalnenex.applet.trans.client.communication;

public class Request extends Base {

    private String handler;

    private String method;

    private String parameters;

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
}
