/*
 * Builds the Poisson blending controls on the shared main toolbar and runs the blend on the
 * selected layer. The constructor adds a run button, a blend-mode combo, a texture-blend checkbox
 * and a popup button, then hides them all until open() is called. The popup holds threshold,
 * strong and weak sliders, each paired with a numeric field that pushes typed values into it.
 * poisson() reads these settings, replaces or blends the selected layer's image against the
 * background layer, records the before and after images in history and repaints the canvas.
 */
package toolbar;

import constant.CS;
import constant.NAME;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import main.IDP;
import main.MainPanel;

import text.IntegerDocumentFilter;

import window.layer.LayerItem;

/**
 * Ties the Poisson controls to the main panel's layer list, canvas, setup and history, which it
 * reaches through the inherited main field.
 */
public class PoissonToolBar extends ToolList {

	
    private JButton bPoisson = new JButton();
    
	private JLabel lBlendMode;
    private JComboBox cBlendMode;
	private JCheckBox chTextureBlend;
	private JButton bTextureBlend;
	private JPopupMenu pTextureBlend;
	
	private JTextField fThreshold;
	private JTextField fStrong;
	private JTextField fWeak;
	
	private JSlider sThreshold;
	private JSlider sStrong;
	private JSlider sWeak;
	
	/**
	 * Image of the selected layer taken just before the last poisson() run, passed to history as
	 * the before state.
	 */
	private BufferedImage oldImage;

	public PoissonToolBar(MainPanel main) {
		
		super(main);
		
		bPoisson.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		bPoisson.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				poisson();
			}
		});

		bPoisson.setIcon(new ImageIcon(getClass().getResource("poisson.png")));

		main.toolbar.add(bPoisson);
		
		lBlendMode = new JLabel("    " + NAME.BLENDMODE);
		main.toolbar.add(lBlendMode);
		
		String[] combodata = {NAME.OVERBLENDING, NAME.ADDITIVEBLENDING, NAME.MAXIMUMBLENDING};
		cBlendMode = new JComboBox(combodata);
		main.toolbar.add(cBlendMode);
		
		
		chTextureBlend = new JCheckBox(NAME.TEXTUREBLENDING);
		// Keeps the popup button visible only while texture blending is ticked, since the popup's
		// settings apply only to that mode.
		chTextureBlend.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (chTextureBlend.isSelected()) {
					bTextureBlend.setVisible(true);
				} else {
					bTextureBlend.setVisible(false);
				}
			}
		});
		chTextureBlend.setBorder(BorderFactory.createEmptyBorder(0,8,0,0));
		main.toolbar.add(chTextureBlend);
		
		bTextureBlend = new JButton();
		bTextureBlend.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		bTextureBlend.setIcon(new ImageIcon(getClass().getResource("popupmenu.png")));

		// Before showing the popup below the button, enables the strong and weak controls only
		// when the selected layer reports isBlend(); the threshold controls stay enabled either
		// way.
		bTextureBlend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				JButton b = (JButton) e.getSource();

				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				if (item == null)
					return;
				if (item.isBlend()) {
					fStrong.setEnabled(true);
					fWeak.setEnabled(true);
					sStrong.setEnabled(true);
					sWeak.setEnabled(true);
				} else {
					fStrong.setEnabled(false);
					fWeak.setEnabled(false);
					sStrong.setEnabled(false);
					sWeak.setEnabled(false);
				}

				if (pTextureBlend != null)
					pTextureBlend.show(b, 0, b.getHeight());
			}
		});
		
		main.toolbar.add(bTextureBlend);

        createPopup();
		
		// Every control starts hidden; open() shows them when this tool is chosen.
		close();
		
	}

	/**
	 * Maps combo index 0, 1 and 2 to the over, additive and maximum modes; any other index, such
	 * as -1 with nothing selected, falls back to over.
	 */
	public int getBlendMode() {

		if (cBlendMode.getSelectedIndex() == 0)
			return CS.POISSON_OVER;
		else if (cBlendMode.getSelectedIndex() == 1)
			return CS.POISSON_ADDITIVE;
		else if (cBlendMode.getSelectedIndex() == 2)
			return CS.POISSON_MAXIMUM;
		return CS.POISSON_OVER;

	}
	
	public boolean isTextureBlend() {
		return chTextureBlend.isSelected();
	}
	
	public int getThreshold(){

		return sThreshold.getValue();
	}
	
	/**
	 * Turns the 0 to 200 slider into a factor from 0.0 to 2.0; for example 150 gives 1.5.
	 */
	public double getStrong() {
		return sStrong.getValue()/100.0;
	}
	
	public double getWeak() {
		return sWeak.getValue()/100.0;
	}

	/**
	 * Lays out a three-row grid in the popup (threshold, strong, weak), each row holding a label,
	 * a number field, a unit label and a slider in columns 0 to 3.
	 */
	private void createPopup() {

		pTextureBlend = new JPopupMenu();
		pTextureBlend.setVisible(false);
		pTextureBlend.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 8));
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		pTextureBlend.setLayout(gridbag);
		JLabel lTh = new JLabel(" " + NAME.THRESHOLD + " ");

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		// One constraints object is reused for every cell; GridBagLayout.setConstraints stores a
		// copy, so changing gridx and gridy afterwards does not move cells already added.
		gridbag.setConstraints(lTh, constraints);
		pTextureBlend.add(lTh);

		sThreshold = new JSlider(0, 255, 10);

		fThreshold = new MyJTextField("10", sThreshold, 0, 255);
		((AbstractDocument) fThreshold.getDocument())
				.setDocumentFilter(new IntegerDocumentFilter(0, 255));
		fThreshold.setPreferredSize(new Dimension(34, 24));

		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fThreshold, constraints);
		pTextureBlend.add(fThreshold);

		JLabel lpx = new JLabel("   ");

		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lpx, constraints);
		pTextureBlend.add(lpx);

		sThreshold.setPreferredSize(new Dimension(140, 24));
		// Echoes the slider's value into its text field so both show the same number.
		sThreshold.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				fThreshold.setText(Integer.toString(sThreshold.getValue()));

			}
		});

		constraints.gridx = 3;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(sThreshold, constraints);
		pTextureBlend.add(sThreshold);

		JLabel lStrong = new JLabel(" " + NAME.STRONG + " ");
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lStrong, constraints);
		pTextureBlend.add(lStrong);
		
		sStrong = new JSlider(0, 200, 100);

		fStrong = new MyJTextField("100", sStrong, 0, 200);
		((AbstractDocument) fStrong.getDocument())
				.setDocumentFilter(new IntegerDocumentFilter(100, 200));
		fStrong.setPreferredSize(new Dimension(34, 24));

		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fStrong, constraints);
		pTextureBlend.add(fStrong);

		JLabel lpersent1 = new JLabel("%  ");

		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lpersent1, constraints);
		pTextureBlend.add(lpersent1);
		
		sStrong.setPreferredSize(new Dimension(140, 24));
		// Each move recomputes the selected layer's blend image from the current strong and weak
		// factors and repaints, so the canvas previews the change live.
		sStrong.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				
				if(item == null)
					return;
				
				item.setBlendImage(getStrong(), getWeak());
				main.canvas.paintPanel.repaint_New();
				fStrong.setText(Integer.toString(sStrong.getValue()));

			}
		});

		constraints.gridx = 3;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(sStrong, constraints);
		pTextureBlend.add(sStrong);
		
		
		JLabel lWeak = new JLabel(" " + NAME.WEAK + " ");
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lWeak, constraints);
		pTextureBlend.add(lWeak);
		
		sWeak = new JSlider(0, 200, 100);

		fWeak = new MyJTextField("100", sWeak, 0, 200);
		((AbstractDocument) fWeak.getDocument())
				.setDocumentFilter(new IntegerDocumentFilter(100, 200));
		fWeak.setPreferredSize(new Dimension(34, 24));

		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fWeak, constraints);
		pTextureBlend.add(fWeak);

		JLabel lpersent2 = new JLabel("%  ");

		constraints.gridx = 2;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lpersent2, constraints);
		pTextureBlend.add(lpersent2);
		
		sWeak.setPreferredSize(new Dimension(140, 24));
		// Same live preview as the strong slider; both factors are passed together because
		// setBlendImage takes them as a pair.
		sWeak.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				
				if(item == null)
					return;
				
				item.setBlendImage(getStrong(), getWeak());
				main.canvas.paintPanel.repaint_New();
				fWeak.setText(Integer.toString(sWeak.getValue()));

			}
		});

		constraints.gridx = 3;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(sWeak, constraints);
		pTextureBlend.add(sWeak);
	}

	public void close() {
		
		bPoisson.setVisible(false);
		lBlendMode.setVisible(false);
		cBlendMode.setVisible(false);
		chTextureBlend.setVisible(false);
		bTextureBlend.setVisible(false);
		
	}

	/**
	 * Shows the popup button only if texture blending is already ticked, matching the checkbox
	 * listener's rule.
	 */
	public void open() {

		bPoisson.setVisible(true);
		lBlendMode.setVisible(true);
		cBlendMode.setVisible(true);
		chTextureBlend.setVisible(true);
		
		if(chTextureBlend.isSelected())
			bTextureBlend.setVisible(true);
		
	}
	
	/**
	 * Opens the texture popup at a point on the paint panel, but only while texture blending is
	 * ticked and a layer is selected; the strong and weak controls are enabled just for layers
	 * that report isBlend().
	 */
	public void showPopup(int x, int y) {
		
		if (chTextureBlend.isSelected()) {

			LayerItem item = main.wLayer.layerList.getSelectedLayer();
			if (item == null)
				return;
			
			if (item.isBlend()) {
				fStrong.setEnabled(true);
				fWeak.setEnabled(true);
				sStrong.setEnabled(true);
				sWeak.setEnabled(true);
			} else {
				fStrong.setEnabled(false);
				fWeak.setEnabled(false);
				sStrong.setEnabled(false);
				sWeak.setEnabled(false);
			}

			if (pTextureBlend != null)
				pTextureBlend.show(main.canvas.paintPanel, x, y);

		}

	}
	
	/**
	 * Text field that drives its slider: each insert or removal parses the whole text and sets the
	 * slider to it.
	 */
	private class MyJTextField extends JTextField implements DocumentListener {

		private static final long serialVersionUID = 1L;

		private JSlider slider;
		private int max;
		private int min;

		public MyJTextField(String text, JSlider slider, int min, int max) {
			super(text);

			Document dc = getDocument();
			dc.addDocumentListener(this);

			this.slider = slider;
			this.max = max;
			this.min = min;
		}

		public void changedUpdate(DocumentEvent e) {
			
		}

		public void insertUpdate(DocumentEvent e) {
			try {

				// Inserting characters can only make the number larger, so only the upper bound is
				// enforced here; text that does not parse is ignored and the slider keeps its
				// value.
				int val = Integer.parseInt(getText());
				if (val > max)
					val = max;
				slider.setValue(val);

			} catch (Exception e1) {
			}

		}

		public void removeUpdate(DocumentEvent e) {
			try {

				// Removing characters can only make the number smaller, so only the lower bound is
				// enforced; for example deleting the 5 from "15" gives 1, raised to min if below
				// it.
				int val = Integer.parseInt(getText());
				if (val < min)
					val = min;
				slider.setValue(val);

			} catch (Exception e1) {
			}

		}

	}
	
	/**
	 * Label that paints a white background before its normal content.
	 */
	public class IconLabel extends JLabel {

		private static final long serialVersionUID = 1L;

		protected void paintComponent(Graphics g) {

			g.setColor(Color.white);
			g.fillRect(0, 0, getWidth(), getHeight());

			super.paintComponent(g);

		}
	}

	/**
	 * Runs the Poisson blend on the selected layer and records the change for undo; nothing
	 * happens when no layer is selected.
	 */
	public void poisson() {

		LayerItem item = main.wLayer.layerList.getSelectedLayer();
		LayerItem BGitem = main.wLayer.layerList.getBGLayer();
		
		if(item == null)
			return;
		
		if (isTextureBlend()) {
			
			// Taken before the image changes so that history receives the before state.
			oldImage = item.getImageData();
			
			IDP.texturePoisson(item, BGitem, getBlendMode(), getThreshold(),
					main.setup.getMaxmumCalculation(), true);
			// Applies the popup's strong and weak factors on top of the texture result.
			item.setBlendImage(getStrong(),getWeak());
			
		} else {

			// The plain blend needs a separate background, so it stops when the selected layer is
			// the background layer itself.
			if(item == BGitem)
				return;
			
			oldImage = item.getImageData();
			item.setImage(IDP.poisson(item, 
							          BGitem, 
							          main.wTool.tPoisson.getBlendMode(),
							          main.setup.getMaxmumCalculation()));
		}

		// Records the layer index with the old and new images, then repaints to show the result.
		main.mHistory.hittoryChangeImage(main.wLayer.layerList.getSelectedLayerIndex(), oldImage, item.getImage());
		main.canvas.paintPanel.repaint_New();
	}

	/**
	 * Steps the blend mode by delta and wraps around the ends; with three modes, index 2 + 1 goes
	 * to 0 and index 0 - 1 goes to 2.
	 */
	public void changePoissonMode(int delta) {
		
		int select = cBlendMode.getSelectedIndex();

		select += delta;
		if (select < 0) {
			select = cBlendMode.getItemCount() - 1;
		} else if (select > cBlendMode.getItemCount() - 1) {
			select = 0;
		}

		cBlendMode.setSelectedIndex(select);
		
	}

}
