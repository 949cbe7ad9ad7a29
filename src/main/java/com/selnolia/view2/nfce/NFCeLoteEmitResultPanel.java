/*
 * Dialog panel that reports the outcome of a batch NFC-e emission: a green success count, a red
 * failure count, and a table with one row per failed note. A caller passes setResult the number of
 * notes emitted and the list of errors. setResult builds a fresh ModelErros over that list,
 * installs it on the table, and then reapplies the column settings. RendererError wraps each error
 * message in HTML so it can span several lines within the 60-pixel rows. The confirm bar shows
 * only its OK button, and both handlers simply hide the hosting container.
 */
package com.selnolia.view2.nfce;

import com.selnolia.core.nfce.ErroNFceLote;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class NFCeLoteEmitResultPanel extends JPanel implements JOConfirmPanel.ConfirmBarListener{
	private JLabel lbLogo;
	private JPanel pnTitle;
	private JPanel pnNorth;
	private JOConfirmPanel pnConfirm;
	private JPanel pnCenter;
	private JLabel lbResumoErros;
	private JTable tbErros;
	private JLabel lbResumo;
	private JScrollPane scrollPane;

	public NFCeLoteEmitResultPanel() {
		setPreferredSize(new Dimension(600, 480));
		setLayout(new BorderLayout());
		add(getPnNorth(),BorderLayout.NORTH);
		add(getPnCenter(),BorderLayout.CENTER);
		add(getPnConfirm(),BorderLayout.SOUTH);
	}

	/**
	 * The labels used here are created by the constructor through getPnCenter. erros must not be
	 * null, because its size is read at once.
	 */
	public void setResult(int countSuccess, List<ErroNFceLote> erros) {
		lbResumo.setText(countSuccess+" notas emitidas com sucesso");
		lbResumoErros.setText(erros.size()+" notas NÃO emitidas com erro");
		
		ModelErros modelErros = new ModelErros(erros);
		// Setting a new model recreates the table's columns, which discards any renderer or width
		// set earlier. That is why the error renderer and the width cap are applied after each
		// setModel call.
		getTbErros().setModel(modelErros);
		TableColumnModel modelColumn = getTbErros().getColumnModel();
		modelColumn.getColumn(ModelErros.COLUMN_ERRO).setCellRenderer(new RendererError());
		// The order id column holds the short sale value, and the 40-pixel cap leaves the rest of the width
		// for the wrapped error text.
		modelColumn.getColumn(ModelErros.COLUMN_ORDERID).setMaxWidth(40);
	}
	
	/**
	 * Absolute layout: the summary box sits at the top and the scrolling error table sits below
	 * it.
	 */
	private JPanel getPnCenter() {
		if(pnCenter == null) {
			pnCenter = new JPanel(null);
			
			
			JLabel lblNewLabel = new JLabel("Lista de erros");
			lblNewLabel.setBounds(29, 83, 159, 16);
			pnCenter.add(lblNewLabel);
			
			scrollPane = new JScrollPane();
			scrollPane.setBounds(29, 99, 551, 244);
			pnCenter.add(scrollPane);
			
			scrollPane.setViewportView(getTbErros());
			
			JPanel panel = new JPanel();
			panel.setBackground(Color.WHITE);
			panel.setBounds(29, 17, 551, 54);
			pnCenter.add(panel);
			panel.setLayout(null);
			
			// The initial text is replaced on the first setResult call.
			lbResumo = new JLabel("10 notas emitidas e 3 com erro na emissão");
			lbResumo.setBounds(6, 6, 295, 16);
			panel.add(lbResumo);
			lbResumo.setForeground(Color.GREEN.darker());
			
			panel.add(getLblNewLabel_1());
			
			
		}
		
		
		return pnCenter;
	}

	private JPanel getPnNorth() {
		if(pnNorth == null) {
			pnNorth = new JPanel();
			pnNorth.setLayout(new BorderLayout(0, 0));
			pnNorth.add(getPnTitle(),BorderLayout.NORTH);
		}
		return pnNorth;
	}
	
	private JPanel getPnTitle() {
		if(pnTitle == null){
			pnTitle = new JPanel(new BorderLayout());
			pnTitle.setBackground(OpColor.BLUE);
			pnTitle.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, OpColor.GREEN));
			pnTitle.setPreferredSize(new Dimension(0, 30));
			pnTitle.add(getLbLogo(),BorderLayout.CENTER);
		}
		return pnTitle;
	}
	
	private JLabel getLbLogo(){
		if(lbLogo == null){
			lbLogo = new JLabel();
			lbLogo.setHorizontalAlignment(SwingConstants.CENTER);
			lbLogo.setVerticalAlignment(SwingConstants.CENTER);
			lbLogo.setText("Notas fiscais (NFC-e)");
			lbLogo.setForeground(Color.WHITE);
			lbLogo.setFont(lbLogo.getFont().deriveFont(Font.PLAIN,20));
		}
		return lbLogo;
	}
	
	/**
	 * Cancel is hidden, so OK is the only way to close the panel from its bar.
	 */
	private JPanel getPnConfirm() {
		if(pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.getBtnCancel().setVisible(false);
		}
		return pnConfirm;
	}
	
	@Override
	public void confirm() {
		getFocusCycleRootAncestor().setVisible(false);
	}

	@Override
	public void cancel() {
		getFocusCycleRootAncestor().setVisible(false);
	}
	/**
	 * Despite the name, this creates and returns the red failure-count label held in
	 * lbResumoErros.
	 */
	private JLabel getLblNewLabel_1() {
		if(lbResumoErros ==null) {
			
			lbResumoErros = new JLabel("3 notas com erros");
			lbResumoErros.setBounds(6, 34, 191, 16);
			lbResumoErros.setForeground(Color.RED.darker());
		}
		return lbResumoErros;
	}
	
	/**
	 * Exposes the error list read-only as two columns. The list is kept by reference, so the table
	 * reads it directly when drawing.
	 */
	class ModelErros extends AbstractTableModel{
		
		private final String[] columnNames = {"Venda","Erro"};
		private final int COLUMN_COUNT = columnNames.length;
		public static final int COLUMN_ORDERID =0;
		public static final int COLUMN_ERRO  =1;
		
		/**
		 * Per-column widths that getColumnSize returns by index, in the same order as columnNames.
		 */
		private final int[] columnSizes = {40,300};
		private List<ErroNFceLote> errors;
		
		public ModelErros(List<ErroNFceLote> errors) {
			this.errors = errors;
		}

		@Override
		public int getRowCount() {
			return errors.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}
		
		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}
		
		public int getColumnSize(int column) {
			return columnSizes[column];
		}
		

		@Override
		public Object getValueAt(int row, int column) {
			ErroNFceLote error = errors.get(row);
			
			// The Venda column shows the error's workshift count.
			if(column == COLUMN_ORDERID)
				return error.getWorkshiftCount();
			if(column == COLUMN_ERRO)
				return error.getMessage();
			
			// Any column index other than the two defined ones yields an empty value.
			return null;
		}
		
		
	}
	/**
	 * Renders the error column as an HTML label, so the message wraps within the cell rather than
	 * being cut off at the column edge.
	 */
	class RendererError extends DefaultTableCellRenderer implements TableCellRenderer{
		 
        public RendererError() {
			setText("");
		}
        
		@Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // The superclass sets the colours for selection and focus; only the text is replaced
            // afterwards.
            JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // HTML lets long error messages wrap inside the cell
            String text = "<html>"+value+"</html>";
            component.setText(text);
            return component;
        }
	};

	public JTable getTbErros() {
		if(tbErros ==null) {
			tbErros = new JTable();
			// The tall rows leave room for several wrapped lines of error text in each cell.
			tbErros.setRowHeight(60);
		}
		return tbErros;
	}
}
