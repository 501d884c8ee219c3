/*
 * Integer codes for a lifecycle state: error, started and running.
 */
package cn.net.dalnenex.applet.trans.client.beans;

public class LifeStatus {
    public static final int ERROR = -1;
    public static final int START = 0;
    public static final int RUNNING = 1;
}
