/*
 * Builds the mask tool's controls on the shared main toolbar. They are a square/circle pair of
 * toggle buttons that act as one exclusive choice, and a combo box that chooses whether a new mask
 * replaces or adds to the selection. All widgets start hidden and are shown or hidden together by
 * open() and close(). Callers read the choices through getSelection() and getSelectedMaskMode(),
 * and changeMaskMode() steps the combo box with wrap-around.
 */
package toolbar;

import constant.CS;
import constant.NAME;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

import main.MainPanel;

public class MaskToolBar extends ToolList
{

	private JToggleButton bCircle;
	private JToggleButton bSquaer = new JToggleButton();
	private JLabel lSelection;
	private JComboBox cSelection;

	public MaskToolBar(MainPanel mainPanel)
	{
		super(mainPanel);
		
		// Squaer
		bSquaer.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
		bSquaer.setIcon(new ImageIcon(getClass().getResource("mask_square.png")));
		// Clicking either button forces the other to the opposite state, so exactly one stays
		// selected, and clicking the selected one again switches to the other. bCircle is still
		// null at this point, but the listener only runs on a click, after the constructor has
		// assigned it.
		bSquaer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(bSquaer.isSelected())
					bCircle.setSelected(false);
				else
					bCircle.setSelected(true);
			}
		});
		bSquaer.setSelected(true);
		mainPanel.toolbar.add(bSquaer);
		
		// Circle
		bCircle = new JToggleButton();
		bCircle.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
		bCircle.setIcon(new ImageIcon(getClass().getResource("mask_circle.png")));
		bCircle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(bCircle.isSelected())
					bSquaer.setSelected(false);
				else
					bSquaer.setSelected(true);
			}
		});
		mainPanel.toolbar.add(bCircle);
		
		// Selection
		lSelection = new JLabel("    " + NAME.SELECTION);
		mainPanel.toolbar.add(lSelection);
		
		// ComboBox
		String[] combodata = {NAME.NEW, NAME.ADD2};
		cSelection = new JComboBox(combodata);
		mainPanel.toolbar.add(cSelection);
		
		close();
	}
	
	public int getSelection()
	{
		if(cSelection.getSelectedIndex() == 0)	// New
			return CS.MASK_NEW;
		if(cSelection.getSelectedIndex() == 1)	// Add
			return CS.MASK_ADD;
		// Reached when nothing is selected (index -1), which falls back to replacing.
		return CS.MASK_NEW;
	}
	public int getSelectedMaskMode()
	{
		if(bSquaer.isSelected())
			return CS.MASK_SQUARE;
		if(bCircle.isSelected())
			return CS.MASK_CIRCLE;
		return 0;
	}

	public void close()
	{
		bCircle.setVisible(false);
		bSquaer.setVisible(false);
		lSelection.setVisible(false);
		cSelection.setVisible(false);
	}
	public void open() {
		bCircle.setVisible(true);
		bSquaer.setVisible(true);
		lSelection.setVisible(true);
		cSelection.setVisible(true);
	}
	
	/**
	 * Moves the combo selection by offset and wraps at both ends: with two items, 1 + 1 goes to 0
	 * and 0 - 1 goes to 1.
	 */
	public void changeMaskMode(int offset)
	{
		int select = cSelection.getSelectedIndex();
		select += offset;
		if(select < 0)
			select = cSelection.getItemCount() - 1;
		else if(select > cSelection.getItemCount() - 1)
			select = 0;
		cSelection.setSelectedIndex(select);
	}

}
