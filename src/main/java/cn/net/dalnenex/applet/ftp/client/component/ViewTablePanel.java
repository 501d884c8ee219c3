/*
 * Shows transfer tasks in a JTable inside a scroll pane, with an empty header panel placed above
 * it inside a titled border. The constructor creates the table model first, then builds the column
 * model from that model's data vector, and only then builds and places the components.
 * showTransferTask hands the table to the model to fill, and destroy strips out the children.
 */
package cn.net.dalnenex.applet.ftp.client.component;

import cn.net.dalnenex.applet.ftp.client.data.TransferTaskTableColumnModel;
import cn.net.dalnenex.applet.ftp.client.data.TransferTaskTableModel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class ViewTablePanel extends JPanel
{
	private static final int VIEWTABLE_ROW_HEIGHT = 20;
	private static final int PANEL_ALIGNMENTX = 10;

	private static final long serialVersionUID = -1884887755432434142L;

	private TransferTaskTableModel dataModel;
	private TransferTaskTableColumnModel columnModel;
	private JPanel header;
	private JTable viewTable;
	private JScrollPane body;

	public ViewTablePanel()
	{
		dataModel = new TransferTaskTableModel();
		// The column model is built from the table model's data vector, so dataModel has to be
		// created first.
		columnModel = new TransferTaskTableColumnModel(dataModel
				.getDataVector());
		setLayout(new BorderLayout());
		Border border = BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(""), BorderFactory.createEmptyBorder(1, 1,
				1, 1));
		setBorder(border);
		setAlignmentX(PANEL_ALIGNMENTX);
		initComponent();
		addComponent();
	}

	private void initComponent()
	{
		viewTable = new JTable(dataModel, columnModel);

		viewTable.setRowHeight(VIEWTABLE_ROW_HEIGHT);
		// With auto-resize off, each column keeps its own width; the horizontal scroll bar, which
		// is always shown, scrolls across wide tables instead of the columns being squeezed.
		viewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		body = new JScrollPane(viewTable);
		body.setAutoscrolls(true);
		body.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		// A click that lands on the scroll pane itself, for example empty space below the rows,
		// moves keyboard focus back to the table. invokeLater makes the request after the current
		// event has been handled.
		body.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						viewTable.requestFocusInWindow();
					}
				});
			}
		});

		header = new JPanel();
		header.setName("gridviewheaderpanel");
		header.setLayout(new BorderLayout());
	}

	private void addComponent()
	{
		add(header, BorderLayout.NORTH);
		add(body, BorderLayout.CENTER);
	}

	public void showTransferTask()
	{
		dataModel.showTransferTask(viewTable);
	}

	/**
	 * Removes the children of the header, the scroll pane and this panel. The viewTable field
	 * still refers to the table after this.
	 */
	public void destroy()
	{
		header.removeAll();
		body.removeAll();
		removeAll();
	}

	public JTable getViewTable()
	{
		return viewTable;
	}

	public TransferTaskTableModel getDataModel()
	{
		return dataModel;
	}
}
