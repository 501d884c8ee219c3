/*
 * Gives callers the key of the current server as a String.
 */
package cn.net.dalnenex.applet.ftp.client.component.file;

public interface RemoteSelectedInterface  {
    String getCurrentServerKey() ;
 }
