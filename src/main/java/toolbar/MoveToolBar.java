/*
 * Adds the move tool's icon, label and properties button to the shared main toolbar, plus a popup
 * for typing the selected layer's drawing position. The popup can be opened below the button or at
 * a point on the paint panel. Both paths first copy the selected layer's drawX and drawY into the
 * X and Y fields, and they do nothing if no layer is selected. Edits in those fields are written
 * straight back to the selected layer and trigger a repaint of the canvas. The toolbar widgets
 * start hidden and are toggled by open() and close(), while the popup is never added to the
 * toolbar.
 */
package toolbar;

import constant.NAME;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import main.MainPanel;

import testTool.TS;

import text.IntegerDocumentFilter;

import window.layer.LayerItem;

public class MoveToolBar extends ToolList 
{
	
	private JLabel lMove;
	private JLabel lProperties;
	private JButton bProperties;
	private JPopupMenu pProperties;
	private JTextField fX;
	private JTextField fY;

	/* **************************************************
	 * Constructior
	 ************************************************** */
	public MoveToolBar(final MainPanel mainPanel)
	{
		super(mainPanel);
		
		// Create Icon
		lMove = new JLabel();
		lMove.setIcon(new ImageIcon(getClass().getResource("move.png")));
		mainPanel.toolbar.add(lMove);
		
		// Proeprties
		lProperties = new JLabel("    " + NAME.PROPERTIES);
		mainPanel.toolbar.add(lProperties);
		
		// Create PopupMenu Button
		bProperties = new JButton();
		bProperties.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		bProperties.setIcon(new ImageIcon(getClass().getResource("popupmenu.png")));
		// Looks up the selected layer at click time rather than when the popup was built, so the
		// fields show the current layer's position. The popup is anchored at the button's
		// bottom-left corner.
		bProperties.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				JButton b = (JButton)e.getSource();
				LayerItem item = mainPanel.wLayer.layerList.getSelectedLayer();
				if(pProperties != null && item != null)
				{
					// Show Value
					fX.setText(Integer.toString(item.drawX));
					fY.setText(Integer.toString(item.drawY));
					// Show Popup
					pProperties.show(b, 0, b.getHeight());
				}
			}
		});
		mainPanel.toolbar.add(bProperties);

		// Create Popup Menu
		createPopup();
		
		// Hides the widgets until the move tool is activated through open().
		close();
	}
	private void createPopup()
	{
		pProperties = new JPopupMenu();
		pProperties.setVisible(false);
		pProperties.setBorder(BorderFactory.createEmptyBorder(6,6,6,8));
		
		// LayoutManager
		GridBagLayout gridbag = new GridBagLayout();
		// One constraints object is reused for every cell and reset before each setConstraints
		// call, which stores its own copy, so later changes do not alter earlier components.
		GridBagConstraints constraints = new GridBagConstraints();
		pProperties.setLayout(gridbag);
		
		// X
		JLabel lx = new JLabel(" X ");
		// Two-column grid: labels go in column 0 and fields in column 1, with X on row 0 and Y on
		// row 1.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lx, constraints);
		pProperties.add(lx);
		fX = new MyJTextFieldX("0");
		((AbstractDocument)fX.getDocument()).setDocumentFilter(new IntegerDocumentFilter(-1000, 1000));
		fX.setPreferredSize(new Dimension(42, 24));
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fX, constraints);
		pProperties.add(fX);
		
		// Y
		JLabel ly = new JLabel(" Y ");
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(ly, constraints);
		pProperties.add(ly);
		fY = new MyJTextFieldY("0");
		((AbstractDocument)fY.getDocument()).setDocumentFilter(new IntegerDocumentFilter(-1000, 1000));
		fY.setPreferredSize(new Dimension(42, 24));
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fY, constraints);
		pProperties.add(fY);
		
	}
	/**
	 * Does the same as the button's handler, but anchors the popup at (x, y) in the paint panel's
	 * coordinates, for callers that open it over the canvas.
	 */
	public void showPopup(int x, int y)
	{
		LayerItem item = main.wLayer.layerList.getSelectedLayer();
		if(pProperties != null && item != null)
		{
			// Show Value
			fX.setText(Integer.toString(item.drawX));
			fY.setText(Integer.toString(item.drawY));
			// Show Popup
			pProperties.show(main.canvas.paintPanel, x, y);
		}
	}
	
	/* **************************************************
	 * Custom TextField for X
	 ************************************************** */
	private class MyJTextFieldX extends JTextField implements DocumentListener
	{
		private static final long serialVersionUID = 1L;
		

		private int max = 1000;
		private int min = -1000;
		
		public MyJTextFieldX(String text)
		{
			super(text);
			Document dc = getDocument();
			dc.addDocumentListener(this);
		}
		public void changedUpdate(DocumentEvent e) {}
		/**
		 * Only the upper bound is checked after an insertion. For example, typing 5 after 100
		 * parses 1005, so the layer gets drawX 1000 while the text stays as typed. A parse failure
		 * is caught and leaves the layer unchanged.
		 */
		public void insertUpdate(DocumentEvent e) 
		{
			try
			{
				int val = Integer.parseInt(getText());
				if(val > max)
					val = max;
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				if(item != null)
				{
					item.drawX = val;
					main.canvas.paintPanel.repaint_New();
				}
					
			}catch(Exception ex){}
		}
		/**
		 * Only the lower bound is checked after a deletion. If the field becomes empty or holds
		 * just a minus sign, parsing throws and the layer keeps its old value.
		 */
		public void removeUpdate(DocumentEvent e)
		{
			try
			{
				int val = Integer.parseInt(getText());
				if(val < min)
					val = min;
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				if(item != null)
				{
					item.drawX = val;
					main.canvas.paintPanel.repaint_New();
				}

			}catch(Exception ex){}
		}
	}
	
	/* **************************************************
	 * Custom TextField for Y
	 ************************************************** */
	private class MyJTextFieldY extends JTextField implements DocumentListener {
		private static final long serialVersionUID = 1L;

		private int max = 1000;
		private int min = -1000;
		
		public MyJTextFieldY(String text) {
			super(text);
			Document dc = getDocument();
			dc.addDocumentListener(this);
		}
		public void changedUpdate(DocumentEvent e) {
			TS.trace("up");
		}
		/**
		 * Mirrors the X field's handling but writes drawY, with the same one-sided clamping and
		 * ignored parse failures.
		 */
		public void insertUpdate(DocumentEvent e) 
		{
			try
			{
				int val = Integer.parseInt(getText());
				if(val > max)
					val = max;
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				if(item != null)
				{
					item.drawY = val;
					main.canvas.paintPanel.repaint_New();
				}
					
			}catch(Exception ex){}
		}
		public void removeUpdate(DocumentEvent e) 
		{
			try
			{
				int val = Integer.parseInt(getText());
				if(val < min)
					val = min;
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				if(item != null)
				{
					item.drawY = val;
					main.canvas.paintPanel.repaint_New();
				}

			}catch(Exception ex){}
		}
	}
	
	/**
	 * Hides the three toolbar widgets; the popup is separate and not touched here.
	 */
	public void close()
	{
		lMove.setVisible(false);
		lProperties.setVisible(false);
		bProperties.setVisible(false);
	}
	public void open()
	{
		lMove.setVisible(true);
		lProperties.setVisible(true);
		bProperties.setVisible(true);
	}

}
