package cn.net.dalnenex.applet.ftp.client.component.Image;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * Static icon lookups. Most load a PNG stored next to this class and build a new ImageIcon on
 * every call.
 */
public class ImageIconFactory
{
	private static UIDefaults defaults = UIManager.getDefaults();

	public static Icon getUploadImageIcon()
	{
		URL uploadImageURL = ImageIconFactory.class
				.getResource("upload.png");
		Icon uploadImageIcon = new ImageIcon(uploadImageURL, "Upload");
		return uploadImageIcon;
	}

	/**
	 * Returns the platform icon for a file name, even when no such file exists.
	 */
	public static Icon getSystemFileIcon(String filename)
	{
		File tmpFile = new File(filename);
		try
		{
			Icon fileImageIcon;
			if (!tmpFile.exists())
			{
				// For a missing file, a temp file whose name ends with the given name is made so
				// the system view can choose by extension. For example, "report.pdf" gives a name
				// such as "Icon123report.pdf". The temp file is deleted after the lookup.
				tmpFile = File.createTempFile("Icon", tmpFile.getName());
				fileImageIcon = FileSystemView.getFileSystemView()
						.getSystemIcon(tmpFile);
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
			// If the temp file cannot be created, the bundled file icon is used instead.
			return getFileImageIcon();
		}
	}

	/**
	 * No temp folder is created here; a missing path gets the look-and-feel directory icon.
	 */
	public static Icon getSystemFolderIcon(String filename)
	{
		File tmpFile = new File(filename);
		if (!tmpFile.exists())
		{
			return getFolderImageIcon();
		}
		Icon fileImageIcon = FileSystemView.getFileSystemView().getSystemIcon(
				tmpFile);
		return fileImageIcon;
	}

	public static Icon getDownloadloadImageIcon()
	{
		URL downloadloadImageURL = ImageIconFactory.class
				.getResource("download.png");
		Icon downloadImageIcon = new ImageIcon(downloadloadImageURL, "Download");
		return downloadImageIcon;
	}

	public static Icon getFileImageIcon()
	{
		URL fileImageURL = ImageIconFactory.class.getResource("file.png");
		Icon fileImageIcon = new ImageIcon(fileImageURL, "File");
		return fileImageIcon;
	}

	public static Icon getFolderImageIcon()
	{
		// Read from the UIManager defaults taken when this class is loaded.
		return defaults.getIcon("FileView.directoryIcon");
	}

	public static Icon getUpPathImageIcon()
	{
		URL upPathImageURL = ImageIconFactory.class.getResource("up.png");
		Icon upPathImageIcon = new ImageIcon(upPathImageURL, "Up");
		return upPathImageIcon;
	}

	public static Icon getAddImageIcon()
	{
		URL addImageURL = ImageIconFactory.class.getResource("add.png");
		Icon addImageIcon = new ImageIcon(addImageURL, "add");
		return addImageIcon;
	}

	public static Icon getMinusImageIcon()
	{
		URL minusImageURL = ImageIconFactory.class.getResource("minus.png");
		Icon minusImageIcon = new ImageIcon(minusImageURL, "minus");
		return minusImageIcon;
	}

	public static Icon getMonitorImageIcon()
	{
		URL monitorImageURL = ImageIconFactory.class.getResource("monitor.png");
		Icon monitorImageIcon = new ImageIcon(monitorImageURL, "minus");
		return monitorImageIcon;
	}

	public static Icon getDiskImageIcon()
	{
		URL diskImageURL = ImageIconFactory.class
				.getResource("localdisk.png");
		Icon diskImageIcon = new ImageIcon(diskImageURL, "minus");
		return diskImageIcon;
	}

	public static Icon getBackwardImageIcon()
	{
		URL backImageURL = ImageIconFactory.class.getResource("l_arrow.png");
		Icon backImageIcon = new ImageIcon(backImageURL, "l_arrow");
		return backImageIcon;
	}

	public static Icon getForewardImageIcon()
	{
		URL forewardImageURL = ImageIconFactory.class.getResource("r_arrow.png");
		Icon forewardImageIcon = new ImageIcon(forewardImageURL, "r_arrow");
		return forewardImageIcon;
	}

	public static Icon getUpwardImageIcon()
	{
		URL upImageURL = ImageIconFactory.class.getResource("up_arrow.png");
		Icon upImageIcon = new ImageIcon(upImageURL, "up_arrow");
		return upImageIcon;
	}

	public static Icon getRefreshImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("refresh.png");
		Icon imageIcon = new ImageIcon(imageURL, "refresh");
		return imageIcon;
	}

	public static Icon getOpenImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("openfolder.png");
		Icon imageIcon = new ImageIcon(imageURL, "open");
		return imageIcon;
	}

	public static Icon getTransferImageIcon()
	{
		URL imageURL = ImageIconFactory.class
				.getResource("transferdesktop.png");
		Icon imageIcon = new ImageIcon(imageURL, "transfer");
		return imageIcon;
	}

	public static Icon getInfoImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("info.png");
		Icon imageIcon = new ImageIcon(imageURL, "info");
		return imageIcon;
	}

	public static Icon getBroomImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("broom.png");
		Icon imageIcon = new ImageIcon(imageURL, "broom");
		return imageIcon;
	}

	public static Icon getSpeedImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("speedmeter.png");
		Icon imageIcon = new ImageIcon(imageURL, "speed");
		return imageIcon;
	}

	public static Icon getPersonImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("person.png");
		Icon imageIcon = new ImageIcon(imageURL, "person");
		return imageIcon;
	}

	public static Icon getLeft2ImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("left2.png");
		Icon imageIcon = new ImageIcon(imageURL, "left");
		return imageIcon;
	}

	public static Icon getRight2ImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("right2.png");
		Icon imageIcon = new ImageIcon(imageURL, "right");
		return imageIcon;
	}

	public static Icon getCompressedImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("compression.png");
		Icon imageIcon = new ImageIcon(imageURL, "compression");
		return imageIcon;
	}

	/**
	 * The resource name comes from the number, so 40 gives "progress40.png". Only values that have
	 * a matching file give an image.
	 */
	public static Icon getProgressImageIcon(int step)
	{
		URL imageURL = ImageIconFactory.class.getResource("progress"
				+ step + ".png");
		Icon imageIcon = new ImageIcon(imageURL, "progress");
		return imageIcon;
	}

	public static Icon getCrossImageIcon()
	{
		URL imageURL = ImageIconFactory.class.getResource("cross.png");
		Icon imageIcon = new ImageIcon(imageURL, "cross");
		return imageIcon;
	}
}
