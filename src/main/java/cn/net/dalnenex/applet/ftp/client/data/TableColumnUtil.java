/*
 * Builds the ten columns of the transfer queue table and caches them, with their names, in static
 * arrays shared by every instance. initTableColumn walks a fixed column order. Each init method
 * creates the column at its index, sets identifier, localized header and renderer, and fills the
 * same slot in both arrays. The transferred, total size and speed inits record their indexes in
 * static fields, which the progress column's renderer receives at creation, so those three must
 * run before the progress column. Minimum widths come last, from a parallel array; both getters
 * initialize lazily.
 */
package cn.net.dalnenex.applet.ftp.client.data;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.component.renderer.FileNameRenderer;
import cn.net.dalnenex.applet.ftp.client.component.renderer.HasTransferredRenderer;
import cn.net.dalnenex.applet.ftp.client.component.renderer.StatusChangeRenderer;
import cn.net.dalnenex.applet.ftp.client.component.renderer.TransferProcessRenderer;
import cn.net.dalnenex.applet.ftp.client.component.renderer.TransferSpeedRenderer;
import cn.net.dalnenex.applet.ftp.client.component.renderer.UploadIconRenderer;

import java.util.Vector;

import javax.swing.table.TableColumn;

/**
 * 传输队列表头
 *
 */
public class TableColumnUtil {
	
	/**
	 * 描述标识
	 */
	public static final String COLUMN_IDENTIFIER_DESCRIPTION = "description";
	/**
	 * 文件名标识
	 */
	public static final String COLUMN_IDENTIFIER_FILENAME = "fileName";
	/**
	 * 进度条标识
	 */
	public static final String COLUMN_IDENTIFIER_PROCESS = "process";
	/**
	 * 目标文件名标识
	 */
	public static final String COLUMN_IDENTIFIER_REMOTEFILENAME = "remoteFileName";
	/**
	 * 服务器名标识
	 */
	public static final String COLUMN_IDENTIFIER_SERVER = "server";
	/**
	 * 传输速度标识
	 */
	public static final String COLUMN_IDENTIFIER_SPEED = "speed";
	/**
	 * 状态标识
	 */
	public static final String COLUMN_IDENTIFIER_STATUS = "status";
	/**
	 * 任务ID标识
	 */
	public static final String COLUMN_IDENTIFIER_TASKID = "taskId";
	/**
	 * 总大小标识
	 */
	public static final String COLUMN_IDENTIFIER_TOTALSIZE = "totalSize";
	/**
	 * 已传输标识
	 */
	public static final String COLUMN_IDENTIFIER_TRANSFERRED = "transferred";
	
	//传输速度列索引
	private static int columnSpeedIndex;
	//总大小列索引
	private static int columnTotalSizeIndex;
	//已经传输列索引
	private static int columnTransferredIndex;
	//列名的字符串数组
	private static String[] columnNames;
	//描述头最小宽度
	private static final int DESCRIPTION_MIN_WIDTH = 200;
	//文件名头最小宽度
	private static final int FILENAME_MIN_WIDTH = 180;
	//表格头文字
	private static String[] headerTexts = new String[]{
			AppletProviderFasade.getLanguageValue("TABLECOLUMN_HEAD_TASKID"),
			AppletProviderFasade.getLanguageValue("TABLECOLUMN_HEAD_SERVER"),
			AppletProviderFasade.getLanguageValue("TABLECOLUMN_HEAD_SOURCEFILENAME"),
			AppletProviderFasade.getLanguageValue("TABLECOLUMN_HEAD_TARGETFILENAME"),
			AppletProviderFasade.getLanguageValue("TABLECOLUMN_HEAD_STATUS"),
			AppletProviderFasade.getLanguageValue("TABLECOLUMN_HEAD_TRANSFERRED"),
			AppletProviderFasade.getLanguageValue("TABLECOLUMN_HEAD_TOTALSIZE"),
			AppletProviderFasade.getLanguageValue("TABLECOLUMN_HEAD_SPEED"),
			AppletProviderFasade.getLanguageValue("TABLECOLUMN_HEAD_PROGRESS"),
			AppletProviderFasade.getLanguageValue("TABLECOLUMN_HEAD_DESCRIPTION")
	};
	
	//进度头最小宽度
	private static final int PROCESS_MIN_WIDTH = 150;
	//服务器文件头最小宽度
	private static final int REMOTE_FILE_MIN_WIDTH = 180;
	//服务器头最小宽度
	private static final int SERVERNAME_MIN_WIDTH = 100;
	//速度头最小宽度
	private static final int SPEED_MIN_WIDTH = 100;
	//状态头最小宽度
	private static final int STATUS_MIN_WIDTH = 100;
	//表格列
	private static TableColumn[] tableColumns;
	//任务ID头最小宽度
	private static final int TASKID_MIN_WIDTH = 100;
	//总大小头最小宽度
	private static final int TOTAL_SIZE_MIN_WIDTH = 100;
	//已传输大小头最小宽度
	private static final int TRANSFER_MIN_WIDTH = 100;
	//尺寸
	private static int[] minWidths = new int[]{
			TASKID_MIN_WIDTH,SERVERNAME_MIN_WIDTH, FILENAME_MIN_WIDTH ,REMOTE_FILE_MIN_WIDTH,STATUS_MIN_WIDTH,TRANSFER_MIN_WIDTH,TOTAL_SIZE_MIN_WIDTH,SPEED_MIN_WIDTH,PROCESS_MIN_WIDTH,DESCRIPTION_MIN_WIDTH
	};
	
	/**
	 * Handed to UploadIconRenderer only when the static columns are first built; later instances
	 * get the cached columns made with the first instance's Vector.
	 */
	private Vector v;
	
	/**
	 * Constructor
	 * @param v
	 */
	public TableColumnUtil(Vector v) {
		this.v = v;
	}
	
	/**
	 * 获得列名
	 * @return
	 */
	public String[] getColumnNames(){
		//如果列为空,初始化
		if (columnNames == null || columnNames.length == 0){
			// Builds both static arrays together, so after this call getTableColumns finds them
			// filled as well.
			initTableColumn();
		}
		
		return columnNames;
	}
	
	/**
	 * 得到表格列
	 * @return
	 */
	public TableColumn[] getTableColumns(){
		
		//如果列为空,初始化
		if (tableColumns == null || tableColumns.length == 0){
			initTableColumn();
		}
		
		return tableColumns;
	}

	/**
	 * 初始化描述列
	 * @param col
	 */
	private void initDescriptionColumn(int col) {
		//描述列
		TableColumn decription = new TableColumn(col);
		// setMinWidth at the end of initTableColumn raises this preferred width of 20 to the
		// column's minimum, 200 here.
		decription.setPreferredWidth(20);
		
		//设置列表识为description
		decription.setIdentifier(COLUMN_IDENTIFIER_DESCRIPTION);
		// headerTexts is indexed by column position, so its order must match the init sequence.
		decription.setHeaderValue(headerTexts[col]);
		
		tableColumns[col] = decription;
		columnNames[col] = COLUMN_IDENTIFIER_DESCRIPTION;
	}

	/**
	 * 初始化文件名列
	 * @param col
	 */
	private void initFileNameColumn(int col) {
		//文件名
		TableColumn fileName = new TableColumn(col);
		
		//设置列名识别号为fileName
		fileName.setIdentifier(COLUMN_IDENTIFIER_FILENAME);
		// The renderer is created with 0 here and with 1 for the target file name column.
		fileName.setHeaderValue(headerTexts[col]);
		//设置渲染性
		fileName.setCellRenderer(new FileNameRenderer(0));
		
		tableColumns[col] = fileName;
		columnNames[col] = COLUMN_IDENTIFIER_FILENAME;
	}
	
	/**
	 * 初始化进度指示列
	 * @param col
	 */
	private void initProcessColumn(int col) {
		//进度指示列
		TableColumn process = new TableColumn(col);
		process.setPreferredWidth(20);
		
		//设置列名识别为process
		process.setIdentifier(COLUMN_IDENTIFIER_PROCESS);
		// The progress renderer reads the three static indexes at this moment, so they must
		// already be set by the earlier inits.
		process.setHeaderValue(headerTexts[col]);
		//设置渲染样式
		process.setCellRenderer(new TransferProcessRenderer(columnTransferredIndex,columnTotalSizeIndex,columnSpeedIndex));
		
		// In the fixed order, this column lands at index 8, after transferred (5), total size (6)
		// and speed (7).
		tableColumns[col] = process;
		columnNames[col] = COLUMN_IDENTIFIER_PROCESS;
	}


	/**
	 * 初始化服务器文件名列
	 * @param col
	 */
	private void initRemoteFileNameColumn(int col) {
		//服务器文件名
		TableColumn remoteFileName = new TableColumn(col);
		
		//设置列名标识为fileName
		remoteFileName.setIdentifier(COLUMN_IDENTIFIER_FILENAME);
		// The header is taken from the target file name position, index 3.
		remoteFileName.setHeaderValue(headerTexts[col]);
		//设置渲染性
		remoteFileName.setCellRenderer(new FileNameRenderer(1));
		
		tableColumns[col] = remoteFileName;
		columnNames[col] = COLUMN_IDENTIFIER_REMOTEFILENAME;
	}

	/**
	 * 初始化服务器名列
	 * @param col
	 */
	private void initServerNameColumn(int col) {
		//服务器名
		TableColumn server = new TableColumn(col);
		
		//设置列名识别为server
		server.setIdentifier(COLUMN_IDENTIFIER_SERVER);
		server.setHeaderValue(headerTexts[col]);
		
		tableColumns[col] = server;
		columnNames[col] = COLUMN_IDENTIFIER_SERVER;
	}

	/**
	 * 初始化传输速度列
	 * @param col
	 */
	private void initSpeedColumn(int col) {
		//传输速度
		TableColumn speed = new TableColumn(col);
		speed.setPreferredWidth(20);
		
		//设置列名识别号为speed
		speed.setIdentifier(COLUMN_IDENTIFIER_SPEED);
		speed.setHeaderValue(headerTexts[col]);
		//设置渲染性
		speed.setCellRenderer(new TransferSpeedRenderer());
		
		tableColumns[col] = speed;
		columnNames[col] = COLUMN_IDENTIFIER_SPEED;
		
		// Records the speed column's index, 7 in the fixed order, for the progress renderer.
		columnSpeedIndex = col;
	}

	/**
	 * 初始化状态列
	 * @param col
	 */
	private void initStatusColumn(int col) {
		//状态图标
		TableColumn status = new TableColumn(col);
		status.setPreferredWidth(20);
		
		//设置列名识别号为status
		status.setIdentifier(COLUMN_IDENTIFIER_STATUS);
		status.setHeaderValue(headerTexts[col]);
		//设置渲染性
		status.setCellRenderer(new StatusChangeRenderer());
		
		tableColumns[col] = status;
		columnNames[col] = COLUMN_IDENTIFIER_STATUS;
	}

	/**
	 * 初始化列
	 */
	private void initTableColumn() {
		
		// headerTexts, minWidths and the init calls below share one column order. Each init
		// fills index col of both arrays, so all ten slots must be covered.
		tableColumns = new TableColumn[headerTexts.length];
		columnNames = new String[headerTexts.length];
		
		//任务ID
		int col = 0;
		// Column indexes are assigned by counting up from 0, so moving a call reorders headers,
		// widths and the indexes recorded for the progress renderer.
		initTaskIdColumn(col);
		
		//服务器名称
		col++;
		initServerNameColumn(col);
		
		//原文件名
		col++;
		//产生文件名属性列
		initFileNameColumn(col);
		
		//目标文件名
		col++;
		initRemoteFileNameColumn(col);
		
		//状态列
		col++;
		initStatusColumn(col);
		
		//已传输列
		col++;
		initTransferredColumn(col);
		
		//总大小列
		col++;
		initTotalSizeColumn(col);
		
		//传输速度列
		col++;
		initSpeedColumn(col);
		
		//进度列
		col++;
		initProcessColumn(col);
		
		//描述列
		col++;
		initDescriptionColumn(col);
		
		// minWidths is read at the same index as headerTexts; every entry is positive, so each
		// column gets its minimum, for example 150 for progress.
		for(int i = 0;i<headerTexts.length;i++){
			if(minWidths[i] > 0){
				tableColumns[i].setMinWidth(minWidths[i]);
			}
		}
	}

	/**
	 * 初始化任务ID列
	 * @param col
	 */
	private void initTaskIdColumn(int col) {
		//任务号列
		TableColumn taskID = new TableColumn(col);
		
		//设置列识别号为taskId
		taskID.setIdentifier(COLUMN_IDENTIFIER_TASKID);
		// headerTexts[0] is the task ID header text.
		taskID.setHeaderValue(headerTexts[col]);
		//设置渲染性
		taskID.setCellRenderer(new UploadIconRenderer(v));
		
		// The Vector field is passed to UploadIconRenderer only for this column.
		tableColumns[col] = taskID;
		columnNames[col] = COLUMN_IDENTIFIER_TASKID;
	}

	/**
	 * 初始化总大小
	 * @param col
	 */
	private void initTotalSizeColumn(int col) {
		//总大小
		TableColumn totalSize = new TableColumn(col);
		totalSize.setPreferredWidth(20);
		
		//设置列名识别号为totalSize
		totalSize.setIdentifier(COLUMN_IDENTIFIER_TOTALSIZE);
		totalSize.setHeaderValue(headerTexts[col]);
		//设置渲染性
		totalSize.setCellRenderer(new HasTransferredRenderer());
		
		tableColumns[col] = totalSize;
		columnNames[col] = COLUMN_IDENTIFIER_TOTALSIZE;
		
		// Records index 6 for the progress renderer.
		columnTotalSizeIndex = col;
	}

	/**
	 * 初始化已传输列
	 * @param col
	 */
	private void initTransferredColumn(int col) {
		//已传输大小
		TableColumn transferred = new TableColumn(col);
		transferred.setPreferredWidth(20);
		
		//设置列名识别号为transferred
		transferred.setIdentifier(COLUMN_IDENTIFIER_TRANSFERRED);
		transferred.setHeaderValue(headerTexts[col]);
		//设置渲染性
		transferred.setCellRenderer(new HasTransferredRenderer());
		
		tableColumns[col] = transferred;
		columnNames[col] = COLUMN_IDENTIFIER_TRANSFERRED;
		
		// Records index 5 for the progress renderer.
		columnTransferredIndex = col;
	}
}
