/*
 * Adds the colour-picker controls to the shared main toolbar: an icon, a sample-size label and a
 * combo that chooses between point sampling and a 3×3 average. Like the other tool groups, they
 * are built hidden and shown through open() and close().
 */
package toolbar;

import constant.CS;
import constant.NAME;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import main.MainPanel;

public class SpoitToolBar extends ToolList {

	
	private JLabel lSpoit = new JLabel();
	private JLabel lSampleSize;
    private JComboBox cSampleSize;

	public SpoitToolBar(MainPanel main) {
		
		super(main);

		lSpoit.setIcon(new ImageIcon(getClass().getResource("spoit.png")));						
		main.toolbar.add(lSpoit);
		
		lSampleSize = new JLabel("    " + NAME.SAMPLESIZE);
		main.toolbar.add(lSampleSize);
		
		String[] combodata = {NAME.POINTSAMPLE, "3\u00d73 "+NAME.AVERAGE};
		cSampleSize = new JComboBox(combodata);
		main.toolbar.add(cSampleSize);
		
		close();
		
	}
	
	/**
	 * Maps combo index 0 to point sampling and 1 to the 3×3 average; any other index falls back to
	 * point sampling.
	 */
	public int getSampleSize() {

		if (cSampleSize.getSelectedIndex() == 0)
			return CS.SPOIT_POINT;
		else if (cSampleSize.getSelectedIndex() == 1)
			return CS.SPOIT_3BY3;
		return CS.SPOIT_POINT;
		
	}
	
	public void close() {
		
		lSpoit.setVisible(false);
		lSampleSize.setVisible(false);
		cSampleSize.setVisible(false);
		
	}

	public void open() {

		lSpoit.setVisible(true);
		lSampleSize.setVisible(true);
		cSampleSize.setVisible(true);
		
	}
	
	/**
	 * Moves the selection by delta and wraps; with two entries, 1 + 1 goes to 0.
	 */
	public void changeMode(int delta) {
		
		int select = cSampleSize.getSelectedIndex();

		select += delta;
		if (select < 0) {
			select = cSampleSize.getItemCount() - 1;
		} else if (select > cSampleSize.getItemCount() - 1) {
			select = 0;
		}

		cSampleSize.setSelectedIndex(select);
		
	}
	
}
