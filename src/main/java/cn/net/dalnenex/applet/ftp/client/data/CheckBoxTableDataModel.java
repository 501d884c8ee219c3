/*
 * Table model whose row 0 holds the header labels and a select-all checkbox, with the real records
 * starting at row 1. Column 0 is a Boolean checkbox and the other columns are Strings.
 * getDataModel builds the model and puts the title row into the data list. setValue either
 * rebuilds the rows behind the title or writes over existing rows in place. setValueAt keeps the
 * select-all box and the row boxes in step. The selection queries and removals skip row 0, and the
 * row indexes they return count the title as row 0.
 */
package cn.net.dalnenex.applet.ftp.client.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * 自动打勾JTable模型
 *
 */
public class CheckBoxTableDataModel extends AbstractTableModel {
	
		private int[] editCol; //可编辑的列

	    /**
	     * Every row array; index 0 is always the title row, so record i lives at index i + 1.
	     */
	    private List<Object[]> data = new ArrayList<Object[]>();

	    private String[] columnName; //列标题

	    private Class[] types; //每列的数据类型

	    /**
	     * Colour rows as last given to setCellColor, with their codes already remapped.
	     */
	    private List<String[]> cellColor; //用来设定单元格显示颜色

	    /**
	     * Header row array; the same object is re-added as row 0 whenever setValue overwrites, so
	     * its checkbox state carries over.
	     */
	    private Object[] title;

	    /**
	     * Private; instances come only from getDataModel.
	     */
	    private CheckBoxTableDataModel(String[] columnName, Class[] types,
	            int[] editCol) {
	        this.columnName = columnName;
	        this.types = types;
	        this.editCol = editCol;
	    }

	    /**
	     * 获取一个表格模型，前面有打勾框
	     * 
	     * @param columnName 表格头
	     * @return
	     */
	    public static CheckBoxTableDataModel getDataModel(String... columnName) {
	        // One extra column is added for the checkbox; getDataModel("名称","大小") gives 3 columns
	        // with blank names, types Boolean, String, String, and title row [false, "名称", "大小"].
	        String[] defaultColumnName = new String[columnName.length + 1];
	        
	        //设置所有列的名称为空，表头内容放在第一行
	        Arrays.fill(defaultColumnName, "");
	
	        //设置类型
	        Class[] defaultColumnNameClass = new Class[columnName.length + 1];
	        
	        //Boolean.class设置first为复选框
	        defaultColumnNameClass[0] = Boolean.class;
	        
	        // Columns 1 to n are String; column 0 was set to Boolean above.
	        Arrays.fill(defaultColumnNameClass, 1, columnName.length + 1,
	                String.class);

	        // new int[1] holds {0}, matching the only editable column.
	        CheckBoxTableDataModel dm = new CheckBoxTableDataModel(defaultColumnName,
	                defaultColumnNameClass, new int[1]);

	        dm.title = new Object[columnName.length + 1];
	        dm.title[0] = false;
	        for (int i = 0; i < columnName.length; i++) {
	            dm.title[i + 1] = columnName[i];
	        }
	        // The title becomes row 0 before any data is added.
	        dm.addRow(dm.title);

	        return dm;
	    }

	    public int getRowCount() {
	        return data.size();
	    }

	    public int getColumnCount() {
	        return columnName.length;
	    }

	    public Object getValueAt(int r, int c) {
	        return data.get(r)[c];
	    }

	    public Class getColumnClass(int c) {
	        return types[c];
	    }

	    public String getColumnName(int c) {
	        return columnName[c];
	    }

	    /**
	     * Any row's checkbox can be edited, the title row's included.
	     */
	    public boolean isCellEditable(int r, int c) {
	        //除了第一列，其它表格都不能编辑,不能选择表格中的内容
	        if (c != 0) {
				return false;
			}
	        return true;
	    }

	    public void setValueAt(Object o, int r, int c) {
	        data.get(r)[c] = o;
	        // Checking the title box sets every row's box to the same value; for example, a
	        // checked title marks all rows.
	        if (r == 0 && c == 0) {
	            for (Object[] obj : data) {
	                obj[0] = o;
	            }
	        } else {
	            // Any other edit clears the title box, even one that checks a row, so after
	            // select-all, unchecking row 3 unchecks the title too.
	            data.get(0)[0] = false;
	        }
	        //更新JTable对话框的方法，参数为一个范围区间，或者全部更新
	        fireTableDataChanged();
	    }

	    /**
	     * 把d中的数据到添加到表格模式中
	     * 
	     * @param d 要添加的数据
	     * @param overwrite true表示覆盖全部记录，false表示更新已有记录
	     */
	    public void setValue(List<String[]> d, boolean overwrite) {
	        // Overwrite rebuilds the list as title plus each input row shifted one column right,
	        // with an unchecked box in column 0.
	        if (overwrite) {
	            if (d == null || d.size() == 0) {
	                data = new ArrayList<Object[]>(0);
	                data.add(title);
	            } else {
	                data = new ArrayList<Object[]>();
	                data.add(title);
	                for (int i = 0; i < d.size(); i++) {
	                    // Every row is sized and copied using the first row's length, so each
	                    // input row must be at least that long.
	                    Object[] s = new Object[d.get(0).length + 1];
	                    for (int j = 0; j < d.get(0).length; j++) {
	                        s[j + 1] = d.get(i)[j];
	                    }
	                    s[0] = false;
	                    data.add(s);
	                }
	            }
	        } else {
	            // Update mode writes input row i over data row i + 1 and keeps its check state;
	            // with 3 records and 5 input rows, it returns at i = 3 once the records run out.
	            if (d != null && d.size() > 0) {
	                for (int i = 0; i < d.size(); i++) {
	                    //第0行为表头，没有可更新的行时返回
	                    if (data.size() <= i + 1) {
	                        return;
	                    }
	
	                    for (int j = 0; j < d.get(0).length; j++) {
	                        data.get(i+1)[j + 1] = d.get(i)[j];
	                    }
	                }
	            }
	        }
	
	        fireTableDataChanged();
	    }

	    /**
	     * 取得所有的设置数据
	     * 
	     * @return
	     */
	    public List<Object[]> getAllValue() {
	        // Returns a subList view backed by data without the title row, so changes to it write
	        // through.
	        return data.subList(1, data.size());
	    }

	    /**
	     * 取得所有选择值行的行索引
	     * 
	     * @return
	     */
	    public List<Integer> getAllSelectedRowIndex() {
	        List<Integer> list = new ArrayList<Integer>();
	        List<Object[]> o = getAllValue();
	        for (int i = 0; i < o.size(); i++) {
	            if (((Boolean) o.get(i)[0]).booleanValue()) {
	                // i + 1 turns the view index back into a table row index.
	                list.add(i + 1);
	            }
	        }
	        return list;
	    }

	    /**
	     * 取得所有选择行
	     * 
	     * @return
	     */
	    public List<String[]> getAllSelectedRow() {
	        List<String[]> list = new ArrayList<String[]>();
	        for (Object[] o : getAllValue()) {
	            if (((Boolean) o[0]).booleanValue()) {
	                String[] value = new String[o.length - 1];
	                for (int i = 0; i < o.length - 1; i++) {
	                    // Columns 1 onward are cast to String, so they must hold Strings.
	                    value[i] = (String) o[i + 1];
	                }
	                list.add(value);
	            }
	        }
	        return list;
	    }

	    /**
	     * 删除所有选择行
	     */
	    public void removeAllSelectedRow() {
	        // Starts at 1 to keep the title. After a removal, i and length step back so the row
	        // shifted into slot i is checked too.
	        for (int i = 1, length = data.size(); i < length; i++) {
	            if (((Boolean) data.get(i)[0]).booleanValue()) {
	                data.remove(i);
	                i--;
	                length--;
	            }
	        }
	        fireTableDataChanged();
	    }

	    public void setColumnName(String[] columnName) {
	        this.columnName = columnName;
	        fireTableStructureChanged();
	    }

	    public void setType(Class[] types) {
	        this.types = types;
	        fireTableStructureChanged();
	    }

	    public void setEditCol(int[] editCol) {
	        this.editCol = editCol;
	        fireTableStructureChanged();
	    }

	    public void refresh() {
	        fireTableDataChanged();
	    }

	    public void addRow(Object[] o) {
	        data.add(o);
	        fireTableDataChanged();
	    }

	    public void removeRow(int i) {
	        // i counts records only, so the +1 skips the title row.
	        data.remove(i + 1);
	        fireTableDataChanged();
	    }

	    public List<String[]> getCellColor() {
	        return cellColor;
	    }

	    /**
	     * Remaps the code in the first entry of each array in place, in the caller's own list: 1
	     * becomes 3, 2 becomes 4, and 3 becomes 6. The else-if chain changes each entry at most
	     * once per call.
	     */
	    public void setCellColor(ArrayList<String[]> al) {
	        for (String[] s : al) {
	            if (s[0].equals("1")) {
	                s[0] = "3";
	            } else if (s[0].equals("2")) {
	                s[0] = "4";
	            } else if (s[0].equals("3")) {
	                s[0] = "6";
	            }
	        }
	        cellColor = al;
	    }
	}
