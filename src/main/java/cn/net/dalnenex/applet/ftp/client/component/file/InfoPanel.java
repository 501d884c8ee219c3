/*
 * A log view: a text area in a scroll pane below a Clear button. appendInfo adds each message on
 * its own line, and the button empties the text. The button label is looked up by language key,
 * and a GroupLayout lets the log take up the remaining space.
 */
package cn.net.dalnenex.applet.ftp.client.component.file;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.component.Image.ImageIconFactory;
import cn.net.dalnenex.applet.ftp.client.component.renderer.ToolButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class InfoPanel extends JPanel
{

	private static final long serialVersionUID = -8373332226179640696L;
	private JButton jButton_Clear;
	private JScrollPane jScrollPane1;
	private JTextArea jTextArea_Log;

	public InfoPanel()
	{
		initComponents();
	}

	private void initComponents()
	{
		jButton_Clear = new ToolButton(ImageIconFactory.getBroomImageIcon());
		// The label is fetched by the key INFOPANEL_BUTTON_CLEAR, so its text follows the language
		// values supplied by AppletProviderFasade.
		jButton_Clear.setText(AppletProviderFasade
				.getLanguageValue("INFOPANEL_BUTTON_CLEAR"));
		jScrollPane1 = new JScrollPane();
		jTextArea_Log = new JTextArea();

		jButton_Clear.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jButton_ClearActionPerformed(evt);
			}
		});

		// Twenty columns by five rows only set the text area's preferred size; the layout below
		// lets the scroll pane grow.
		jTextArea_Log.setColumns(20);
		jTextArea_Log.setRows(5);
		jScrollPane1.setViewportView(jTextArea_Log);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// Horizontally, the button is indented 63 pixels with a stretchable gap after it, while
		// the scroll pane spans the full width, preferring 400 pixels and growing without limit.
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
								.add(63, 63, 63)
								.add(jButton_Clear)
								.addContainerGap(254, Short.MAX_VALUE))
				.add(GroupLayout.TRAILING, jScrollPane1,
						GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE));
		// Vertically, the button sits on top with a related gap below it, and the scroll pane
		// prefers 187 pixels and takes any extra height.
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(layout
						.createSequentialGroup()
						.add(jButton_Clear)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 187,
								Short.MAX_VALUE)));
	}

	private void jButton_ClearActionPerformed(ActionEvent evt)
	{
		jTextArea_Log.setText("");
	}

	public void appendInfo(String msg)
	{
		// The newline is added here, so callers pass bare messages and each one lands on its own
		// line.
		jTextArea_Log.append(msg + "\n");
	}
}
