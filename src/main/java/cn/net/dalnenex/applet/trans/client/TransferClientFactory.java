/*
 * Creates one VsFtpServerImpl on the first getInstance call and returns that same instance as the
 * TransferClient on every later call.
 */
package cn.net.dalnenex.applet.trans.client;

import cn.net.dalnenex.applet.trans.client.impl.VsFtpServerImpl;

import java.io.Serializable;

public class TransferClientFactory implements Serializable {


    private static final long serialVersionUID = 6818667943490321846L;
    private static VsFtpServerImpl transferClient = null;


    public static TransferClient getInstance() {
        if (null == transferClient) {
            transferClient = new VsFtpServerImpl();
        }
        return transferClient;
    }
}
