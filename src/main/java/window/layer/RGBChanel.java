/*
 * Shows a four-row channel panel for the combined RGB row and the red, green and blue channels.
 * Each row has two linked lists: a checkbox column set as the row header and a name column in the
 * viewport. The checkbox mouse handler keeps the channel items' checked flags consistent and asks
 * the canvas to redraw. Callers read either the highlighted name rows through getSelectedChanel or
 * the check marks through getColorChanel.
 */
package window.layer;

import constant.CS;
import constant.NAME;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

import main.MainPanel;

public class RGBChanel extends JScrollPane {
	
	private static final long serialVersionUID = 1L;
	private JList listCheckBox;
	private JList listDescription;
	protected DefaultListModel modelCheckBox;
	protected DefaultListModel modelDescription;
	
	/**
	 * Light background used to stripe the even-indexed rows of the name list.
	 */
	private Color lineColor = new Color(237, 240, 243, 255);
	
	private ChanelItem cRGB;
	private ChanelItem cR;
	private ChanelItem cG;
	private ChanelItem cB;
	
	public RGBChanel(final MainPanel main) {
		modelCheckBox = new DefaultListModel();
    	modelDescription = new DefaultListModel();
		listCheckBox = new JList(modelCheckBox);
    	listDescription = new JList(modelDescription);
    	listDescription.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	            if (isSelected) {
	                setForeground(list.getSelectionForeground());
	                setBackground(list.getSelectionBackground());
	            } else {
	                setForeground(list.getForeground());
	                // Stripes only the even rows, so index 0 (RGB) and index 2 are tinted.
	                setBackground(index % 2 == 0 ? lineColor : list.getBackground());
	            }
	            return this;
			}
    	});
		listDescription.addMouseListener(new MouseAdapter() {
        	@Override
            public void mouseReleased(MouseEvent m) {
        		int selectedIndex = listCheckBox.locationToIndex(m.getPoint());
    	        if (selectedIndex < 0) {
    	            return;
    	        }
    	        // Clicking the RGB row, or any click that leaves three rows highlighted, widens
    	        // the highlight back to all four rows.
    	        if (selectedIndex == CS.RGB_CHANEL) {
    	        	selectAll();
    	        } else if (listDescription.getSelectedIndices().length == 3) {
    	        	selectAll();
    	        }
			}        	
		});
    	listCheckBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	listCheckBox.setCellRenderer(new CheckBoxRenderer());
    	listCheckBox.addMouseListener(new MouseAdapter() {
        	@Override
            public void mouseReleased(MouseEvent m) {
				int selectedIndex = listCheckBox.locationToIndex(m.getPoint());
    	        if (selectedIndex < 0) {
    	            return;
    	        }
    	        // The cast holds because the checkbox model is filled only with ChanelItem
    	        // objects.
    	        ChanelItem item = (ChanelItem)listCheckBox.getModel().getElementAt(selectedIndex);
    	        // Clicking an unchecked RGB box checks all four items. Clicking an already checked
    	        // RGB box does nothing.
    	        if (selectedIndex == CS.RGB_CHANEL) {
    	        	if (!item.isChecked()) {
    	        		checkedAll();
    	        		item.setChecked(true);
    	        	}
    	        } else if (item == cR){    	        	
    	        	// A channel can be unchecked only while another single channel stays checked,
    	        	// so at least one of R, G and B always remains on. Any uncheck also clears
    	        	// RGB.
    	        	if (cR.isChecked()) {
    	        		if (cG.isChecked() || cB.isChecked()) {
    	        			cR.setChecked(false);    		        		
    	        			cRGB.setChecked(false);
    	        		}
    	        	} else {
    	        		// Checking the last missing channel makes all three checked, so RGB is
    	        		// checked too. For example, with G and B on, clicking R sets both R and
    	        		// RGB.
    	        		if (cG.isChecked() && cB.isChecked()) {
	        				cRGB.setChecked(true);
    	        		}
	        			cR.setChecked(true);
    	        	}
    	        	
    	        } else if (item == cG){
    	        	if (cG.isChecked()) {
    	        		if (cR.isChecked() || cB.isChecked()) {
    	        			cG.setChecked(false);    		        		
    	        			cRGB.setChecked(false);
    	        		}
    	        	} else {
    	        		if (cR.isChecked() && cB.isChecked()) {
	        				cRGB.setChecked(true);
	        			}
    	        		cG.setChecked(true);
    	        	}
    	        	
    	        } else {   
    	        	if (cB.isChecked()) {
    	        		if (cR.isChecked() || cG.isChecked()) {
    	        			cB.setChecked(false);    		        		
    	        			cRGB.setChecked(false);
    	        		}
    	        	} else {
    	        		if (cR.isChecked() && cG.isChecked()) {
	        				cRGB.setChecked(true);
	        			}
	        			cB.setChecked(true);
    	        	}
    	        }
    	        main.canvas.paintPanel.repaint_New();
    	        listCheckBox.repaint();
            }
    	});
		// Placing the checkboxes in the row header keeps them beside their names while the view
		// scrolls vertically.
		this.setRowHeaderView(listCheckBox);
		this.setViewportView(listDescription);
		listDescription.setFixedCellHeight(24);
		// Both lists share a 24-pixel row height, so row n of the checkbox column lines up with
		// row n of the name column.
		listCheckBox.setFixedCellHeight(listDescription.getFixedCellHeight());
		listCheckBox.setFixedCellWidth(20);
		
		// DefaultListModel.add needs an index no larger than the current size, so the channel
		// constants must allow these inserts in this order.
		modelDescription.add(CS.RGB_CHANEL, "RGB");
		modelDescription.add(CS.R_CHANEL, NAME.RED);
		modelDescription.add(CS.G_CHANEL, NAME.GREEN);
		modelDescription.add(CS.B_CHANEL, NAME.BLUE);
		cRGB = new ChanelItem("RGB");
		cR = new ChanelItem(NAME.RED);
		cG = new ChanelItem(NAME.GREEN);
		cB = new ChanelItem(NAME.BLUE);
		modelCheckBox.add(CS.RGB_CHANEL, cRGB);
		modelCheckBox.add(CS.R_CHANEL, cR);
		modelCheckBox.add(CS.G_CHANEL, cG);
		modelCheckBox.add(CS.B_CHANEL, cB);
		selectAll();
	}
	
	// selects every row: the combined RGB row and the three single channels
	private void selectAll() {
		// Highlights indices 0 through 3 directly instead of going through the channel constants.
		int[] slist = {3, 2, 1, 0};
        listDescription.setSelectedIndices(slist);
	}
	
	private void checkedAll() {
		cR.setChecked(true);
		cG.setChecked(true);
		cB.setChecked(true);
		// Repaints the checkbox column so the new flags show, since the renderer reads them on
		// each paint.
		listCheckBox.repaint();
	}
	
	public void setLayerSelection(int index) {
		listDescription.setSelectedIndex(index);
	}
	
	public int getLayerSelectedIndex() {
		return listDescription.getSelectedIndex();
	}
	
	public ChanelItem getLayerSelected() {
		// getSelectedIndex gives the lowest highlighted row, or -1 when nothing is highlighted, in
		// which case null is returned.
		int sChanel = listDescription.getSelectedIndex();
		if (sChanel == -1) return null;
		return (ChanelItem) listCheckBox.getModel().getElementAt(sChanel);
	}
	
	public int getLayerListSize() {
		return modelDescription.getSize();
	}
	
	public ChanelItem getChanelItem(int index) {
		return (ChanelItem) listCheckBox.getModel().getElementAt(index);
	}
	
	@SuppressWarnings("rawtypes")
	class CheckBoxRenderer extends JCheckBox implements ListCellRenderer {
		private static final long serialVersionUID = 1L;
		public CheckBoxRenderer() {
		}
		/**
		 * Ignores the list's selection state and draws only the item's checked flag.
		 */
		public Component getListCellRendererComponent(JList list, Object obj, int index, boolean isChecked, boolean hasFocus) {
			ChanelItem item = (ChanelItem) obj;
			setSelected(item.isChecked());
			return this;
		}
	}
	
	public ColorChanel getSelectedChanel() {
		// Builds the result from highlighted name rows, not from check marks. Indices that match
		// no channel constant are ignored.
		int[] slist = listDescription.getSelectedIndices();
		boolean bRGB = false;
        boolean bR = false;
        boolean bG = false;
        boolean bB = false;
        for (int i = 0; i < slist.length; i++) {
        	if (slist[i] == CS.RGB_CHANEL) {
        		bRGB = true;
        	} else if (slist[i] == CS.R_CHANEL) {
        		bR = true;
        	} else if (slist[i] == CS.G_CHANEL) {
        		bG = true;
        	} else if (slist[i] == CS.B_CHANEL) {
        		bB = true;
        	}
        }
		return new ColorChanel(CS.CHANEL_TYPE_RGB, bRGB, bR, bG, bB);
	}
	
	public ColorChanel getColorChanel() {
		// Reflects the checkbox flags, which the click handler keeps so that at least one single
		// channel is always checked.
		return new ColorChanel(CS.CHANEL_TYPE_RGB, cRGB.isChecked(), cR.isChecked(), cG.isChecked(), cB.isChecked());
	}

}
