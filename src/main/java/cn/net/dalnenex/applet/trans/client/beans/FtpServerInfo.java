/*
 * Holds the connection settings for one remote FTP server, with the port defaulting to 21. Code
 * outside the class gets objects only from the static factory, which returns a new empty object on
 * every call for the caller to fill through setters. equals and hashCode both use only the
 * address, port, user name, password and server class. So two objects for the same login on the
 * same server match whatever their alias, paths, path-encoding switch or compression level. isInit
 * reports whether an address has been set.
 */
package cn.net.dalnenex.applet.trans.client.beans;

import java.io.Serializable;

public class FtpServerInfo implements Serializable {

    private static final long serialVersionUID = -8725319023664333396L;

    /**
     * 默认端口是21
     */
    private static final int DEFAULTREMOTESERVERPORT = 21;

    /**
     * 密码
     */
    private String password;

    /**
     * 服务器IP
     */
    private String remoteServerIp;

    /**
     * 服务器PORT
     */
    private int remoteServerPort = FtpServerInfo.DEFAULTREMOTESERVERPORT;

    /**
     * 服务器类型
     */
    private String serverClass;

    /**
     * 服务器别名
     */
    private String serverName;

    /**
     * 用户名
     */
    private String userName;
    
	/**
	 * 服务器根路径
	 */
	private String rootPath;
    
	/**
	 * 根目录下所选中的默认目录
	 */
	private String defaultPath;
    
	/**
	 * 目录编码设置开关
	 */
	private boolean ifPathEncoding;
    
	/**
	 * 服务器压缩等级设置
	 */
	private int compressionLevel;
	
	public int getCompressionLevel() {
		return compressionLevel;
	}

	/**
	 * Stores any int as given, with no range check.
	 */
	public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	public boolean isIfPathEncoding() {
		return ifPathEncoding;
	}
	
	public void setIfPathEncoding(boolean ifPathEncoding) {
		this.ifPathEncoding = ifPathEncoding;
	}
	
	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getDefaultPath() {
		return defaultPath;
	}

	public void setDefaultPath(String defaultPath) {
		this.defaultPath = defaultPath;
	}

    /**
     * Private, so getFtpServerInfo is the only way in from outside.
     */
    private FtpServerInfo() {
    }

    /**
     * 每次调用都创建新的服务器信息对象
     */
    public synchronized static FtpServerInfo getFtpServerInfo() {
        return new FtpServerInfo();
    }

    /**
     * 重写父类的equals方法,判断逻辑为:如果共有字段完全相同,(其中userName不能为null),则认为两者相同;
     * 共有字段为:userName,password,serverClass,remoteServerIp,remoteServerPort
     * 
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o) {
        // The same reference is always equal, even when its fields are null.
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here.
        if (!(o instanceof FtpServerInfo)) {
            return false;
        }
        FtpServerInfo server = (FtpServerInfo) o;
        // The argument's address, user name, server class and password are dereferenced. A null in
        // one of them throws NullPointerException unless an earlier check has already failed. A
        // null on this object's side just makes that equals return false. The port is compared as
        // a plain int.
        if (server.remoteServerIp.equals(this.remoteServerIp)
                && server.remoteServerPort == this.remoteServerPort
                && server.userName.equals(this.userName)
                && server.serverClass.equals(this.serverClass)
                && server.password.equals(this.password)) {
            return true;
        }
        return false;
    }

    public String getPassword() {
        return password;
    }

    public String getRemoteServerIp() {
        return remoteServerIp;
    }

    public int getRemoteServerPort() {
        return remoteServerPort;
    }

    public String getServerClass() {
        return serverClass;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * 重写父类的hashcode()方法
     * 
     * @return
     */
    @Override
    public int hashCode() {
        String hashCodeStr = new StringBuilder(String.valueOf(this.remoteServerIp))
                .append(",").append(this.remoteServerPort).append(",").append(
                        this.userName).append(",").append(this.password).append(
                        ",").append(this.serverClass).toString();
        return hashCodeStr.hashCode();
    }

    /**
     * 服务器信息是否为空或者有效
     * 
     * @return
     */
    public boolean isInit() {
        // Only the address is checked: null or empty counts as not set, and every other field is
        // ignored.
        if (this.remoteServerIp == null || "".equals(this.remoteServerIp)) {
            return false;
        }
        return true;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemoteServerIp(String remoteServerIp) {
        this.remoteServerIp = remoteServerIp;
    }

    public void setRemoteServerPort(int remoteServerPort) {
        this.remoteServerPort = remoteServerPort;
    }

    public void setServerClass(String serverClass) {
        this.serverClass = serverClass;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
