/*
 * Integer codes that mark a listed entry as a file, a directory, a link, or a "/" or "." entry.
 */
package cn.net.dalnenex.applet.trans.client.beans;

public class FileType {

    /**
     * 文件
     */
    public static final int FILETYPE = 1;

    /**
     * 文件夹
     */
    public static final int DIRECTORYTYPE = 2;

    /**
     * 链接
     */
    public static final int LINKTYPE = 3;

    /**
     * "/" , "." 符号
     */
    public static final int DOTTYPE = 4;

}
