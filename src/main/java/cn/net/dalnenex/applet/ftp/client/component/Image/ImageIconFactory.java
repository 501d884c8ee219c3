/*
 * Builds the Swing icons used by the client UI. Most methods load a PNG that sits beside this
 * class and wrap it in an ImageIcon with a short description. File and folder icons come from the
 * platform's FileSystemView instead. When that lookup can't be made, they fall back to the bundled
 * file icon or to the look-and-feel's directory icon, which is read from the UIManager defaults
 * held in a static field.
 */
package cn.net.dalnenex.applet.ftp.client.component.Image;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class ImageIconFactory
{
	/**
	 * Fetched once when the class loads; getFolderImageIcon reads the directory icon from this
	 * table.
	 */
	private static UIDefaults defaults = UIManager.getDefaults();

	public static Icon getUploadImageIcon()
	{
		// getResource resolves a bare name relative to this class's package, so every PNG named in
		// this class is looked up in the same resource folder as the class.
		URL uploadImageURL = ImageIconFactory.class
				.getResource("upload.png");
		return new ImageIcon(uploadImageURL, "Upload");
	}

	/**
	 * The name may be a file that doesn't exist locally, such as a remote entry. In that case a
	 * temporary file is created whose name ends with the given file's name, so it keeps the same
	 * extension, and its system icon is read. For example "docs/report.pdf" becomes a temp file
	 * named like "Icon...report.pdf", giving the platform's PDF icon.
	 */
	public static Icon getSystemFileIcon(String filename)
	{
		File tmpFile = new File(filename);
		try
		{
			Icon fileImageIcon;
			if (!tmpFile.exists())
			{
				// The suffix is getName(), so any directory part of the given name is dropped
				// before the temp file is made.
				tmpFile = File.createTempFile("Icon", tmpFile.getName());
				fileImageIcon = FileSystemView.getFileSystemView()
						.getSystemIcon(tmpFile);
				// The temp file is only needed for the icon lookup, so it is removed straight
				// away; the result of delete is not checked.
				tmpFile.delete();
			}
			else
			{
				fileImageIcon = FileSystemView.getFileSystemView()
						.getSystemIcon(tmpFile);
			}
			return fileImageIcon;
		}
		catch (IOException e)
		{
			// Creating the temp file failed, so the bundled generic file icon is used instead of a
			// system icon.
			return getFileImageIcon();
		}
	}

	/**
	 * Unlike the file variant, no temporary folder is created: a name with no local folder behind
	 * it gets the look-and-feel directory icon.
	 */
	public static Icon getSystemFolderIcon(String filename)
	{
		File tmpFile = new File(filename);
		if (!tmpFile.exists())
		{
			return getFolderImageIcon();
		}
		return FileSystemView.getFileSystemView().getSystemIcon(
				tmpFile);
	}

	public static Icon getDownloadloadImageIcon()
	{
		URL downloadloadImageURL = ImageIconFactory.class
				.getResource("download.png");
		return new ImageIcon(downloadloadImageURL, "Download");
	}

	public static Icon getFileImageIcon()
	{
		URL fileImageURL = ImageIconFactory.class.getResource("file.png");
		return new ImageIcon(fileImageURL, "File");
	}

	public static Icon getFolderImageIcon()
	{
		// Reads the directory icon registered under "FileView.directoryIcon" in the UIManager
		// defaults.
		return defaults.getIcon("FileView.directoryIcon");
	}

	public static Icon getUpPathImageIcon()
	{
		URL upPathImageURL = ImageIconFactory.class.getResource("up.png");
		return new ImageIcon(upPathImageURL, "Up");
	}

	public static Icon getAddImageIcon()
	{
		URL addImageURL = ImageIconFactory.class.getResource("add.png");
		return new ImageIcon(addImageURL, "add");
	}

	public static Icon getMinusImageIcon()
	{
		URL minusImageURL = ImageIconFactory.class.getResource("minus.png");
		return new ImageIcon(minusImageURL, "minus");
	}

	public static Icon getMonitorImageIcon()
	{
		URL monitorImageURL = ImageIconFactory.class.getResource("monitor.png");
		return new ImageIcon(monitorImageURL, "minus");
	}

	public static Icon getDiskImageIcon()
	{
		URL diskImageURL = ImageIconFactory.class
				.getResource("localdisk.png");
		return new ImageIcon(diskImageURL, "minus");
	}

	public static Icon getBackwardImageIcon()
	{
		URL backImageURL = ImageIconFactory.class.getResource("l_arrow.png");
		return new ImageIcon(backImageURL, "l_arrow");
	}

	public static Icon getForewardImageIcon()
	{
		URL forewardImageURL = ImageIconFactory.class.getResource("r_arrow.png");
		return new ImageIcon(forewardImageURL, "r_arrow");
	}

	public static Icon getUpwardImageIcon()
	{
		URL upImageURL = ImageIconFactory.class.getResource("up_arrow.png");
		return new ImageIcon(upImageURL, "up_arrow");
	}

	public static Icon getRefreshImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("refresh.png");
		return new ImageIcon(imageURL, "refresh");
	}

	public static Icon getOpenImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("openfolder.png");
		return new ImageIcon(imageURL, "open");
	}

	public static Icon getTransferImageIcon()
	{
		URL imageURL = ImageIconFactory.class
				.getResource("transferdesktop.png");
		return new ImageIcon(imageURL, "transfer");
	}

	public static Icon getInfoImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("info.png");
		return new ImageIcon(imageURL, "info");
	}

	public static Icon getBroomImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("broom.png");
		return new ImageIcon(imageURL, "broom");
	}

	public static Icon getSpeedImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("speedmeter.png");
		return new ImageIcon(imageURL, "speed");
	}

	public static Icon getPersonImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("person.png");
		return new ImageIcon(imageURL, "person");
	}

	public static Icon getLeft2ImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("left2.png");
		return new ImageIcon(imageURL, "left");
	}

	public static Icon getRight2ImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("right2.png");
		return new ImageIcon(imageURL, "right");
	}

	public static Icon getCompressedImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("compression.png");
		return new ImageIcon(imageURL, "compression");
	}

	/**
	 * The step number is spliced into the resource name, so step 3 loads progress3.png from this
	 * package.
	 */
	public static Icon getProgressImageIcon(int step)
	{
		URL imageURL = ImageIconFactory.class.getResource("progress"
				+ step + ".png");
		return new ImageIcon(imageURL, "progress");
	}

	public static Icon getCrossImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("cross.png");
		return new ImageIcon(imageURL, "cross");
	}
}
