/*
 * Plain holder of one listed entry's name, path, size, type code, owner data and permission text,
 * with no checks or conversion when a field is set.
 */
package cn.net.dalnenex.applet.trans.client.impl.ftpmodel;

import cn.net.dalnenex.applet.trans.client.beans.FileType;

/**
 * 服务器端文件信息, filled by FtpTool, FtpsTool and SftpTool from a listing.
 * fileType: 1 file, 2 folder, 3 link, 4 other.
 */
public class ServerFile {

	private String fileName;

	private String filePath;

	/**
	 * A long, so sizes beyond the int range fit.
	 */
	private long fileSize;

	private int fileType;

	/**
	 * Kept as text; nothing here parses or checks its format.
	 */
	private String modifiedTime;

	private String group;

	private String user;

	/**
	 * Permission, user and group each stay null until their setter is called.
	 */
	private String permission;

	private String absoulteInfo;

	/**
	 * Links and other types give false here and in isFile, so callers must read getFileType to
	 * tell those apart.
	 */
	public boolean isDirectory() {
		return fileType == FileType.DIRECTORYTYPE;
	}

	public boolean isFile() {
		return fileType == FileType.FILETYPE;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getAbsoulteInfo() {
		return absoulteInfo;
	}

	public void setAbsoulteInfo(String absoulteInfo) {
		this.absoulteInfo = absoulteInfo;
	}
}
