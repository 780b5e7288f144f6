/*
 * Adds a Brightness menu item that opens a modal pane with a slider and a linked text field for
 * adjusting the selected layer's brightness. Clicking the item saves the layer's image data in
 * copyImage, applies the current slider value, and opens the pane, which resets the slider to 0.
 * Every adjustment is computed from copyImage rather than from the last result, so changes never
 * compound. OK records copyImage and afImage in the history, and Cancel puts copyImage back on the
 * layer.
 */
package menu.image;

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
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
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

import menu.edit.MyMenuItem;

import template.TemplatePanel;

import text.IntegerDocumentFilter;

import window.layer.LayerItem;

public class Brightness extends MyMenuItem{

	/**
	 * Snapshot taken when the menu item is clicked; every preview is computed from it, and Cancel
	 * restores it.
	 */
	private BufferedImage copyImage;
	/**
	 * Last slider value that was applied; it starts at 1 so that a first event carrying 0 is not
	 * skipped as a repeat.
	 */
	private int oldVal = 1;
	/**
	 * The value is divided by 100.0 before it reaches IDP.brightness, giving a factor from -1.0 to
	 * 1.0; for example, 25 gives 0.25.
	 */
	private final JSlider sBright = new JSlider(-100, 100, 0);
	/**
	 * Latest adjusted image, written by the menu action and the slider listener and read by OK for
	 * the history entry.
	 */
	private BufferedImage afImage;

	public Brightness(MainPanel main) {
		super(main);
	}

	@Override
	public void addMenuEvent(JMenu menu) {
		// One pane is built per addMenuEvent call and then reused on every click, so the slider
		// keeps its value between uses until open() resets it.
		BrightnessPane brightnessPane = new BrightnessPane(NAME.BRIGHTNESS, false, false, false, false, main);
		main.desktop.add(brightnessPane);
		// Brightness
		JMenuItem mBright = new JMenuItem(NAME.BRIGHTNESS);
		sBright.setOpaque(false);
		mBright.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				if(item == null) return;
				copyImage = item.getImageData();
				if(item == null) return;
				// The slider may still hold an earlier value: at 30 this applies 0.30, then the
				// setValue(0) in open() fires a change that recomputes from copyImage at 0.0.
				afImage = IDP.brightness(copyImage, item, sBright.getValue() / 100.0);
			    item.setImage(afImage);
			    main.canvas.paintPanel.repaint_New();
			    brightnessPane.open();
			}
		});
		menu.add(mBright);
	}

	private class BrightnessPane extends TemplatePanel {
		private static final long serialVersionUID = 1L;

		private final JButton bOK = new JButton(NAME.OK);
		private final JButton bCancel = new JButton(NAME.CANCEL);

		private JPanel pSlider = new JPanel();
		private JPanel pButton = new JPanel();

		public BrightnessPane(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable, MainPanel main) {
			super(title, resizable, closable, maximizable, iconifiable, main);

			// Replaces the content panel with one that fills its whole area with the template's
			// background colour, including alpha.
			mainPanel = new JPanel() {
				private static final long serialVersionUID = 1L;
				public void paintComponent(Graphics g) {
					g.setColor(new Color(backR, backG, backB, backA));
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			};
			createFrame(mainPanel);
			mainPanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 0, 12));
			pSlider.setOpaque(false);
			pButton.setOpaque(false);

			width = 256;
			height = 110;
			setSize(width, height);

			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();
			pSlider.setLayout(gridbag);

			// 明度
			JLabel lr = new JLabel(NAME.BRIGHTNESS);
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lr, constraints);
			pSlider.add(lr);
			// The field and the slider share the bounds -100 to 100, and the document filter is
			// given the same bounds.
			final MyJTextField fContrast = new MyJTextField("0", sBright, -100, 100);
			((AbstractDocument) fContrast.getDocument()).setDocumentFilter(new IntegerDocumentFilter(-100, 100));
			fContrast.setPreferredSize(new Dimension(34, 24));
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fContrast, constraints);
			pSlider.add(fContrast);

			JLabel lnull = new JLabel(" ");
			constraints.gridx = 2;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lnull, constraints);
			pSlider.add(lnull);

			sBright.setPreferredSize(new Dimension(140, 24));
			sBright.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					System.out.println(main.mcbPreview.isSelected());
					// With preview on, the image is recomputed on every change, dragged, typed or
					// set by open(); with it off, only once the drag ends. oldVal skips repeated
					// events carrying the same value.
					if(main.mcbPreview.isSelected()) {
							if(oldVal == sBright.getValue()) return;
							oldVal = sBright.getValue();
							LayerItem item = main.wLayer.layerList.getSelectedLayer();
							if(item == null) return;
							afImage = IDP.brightness(copyImage, item, sBright.getValue() / 100.0);
						    item.setImage(afImage);
						    main.canvas.paintPanel.repaint_New();
					}
					else {
						if(!sBright.getValueIsAdjusting()) {
							if(oldVal == sBright.getValue()) return;
							oldVal = sBright.getValue();
							LayerItem item = main.wLayer.layerList.getSelectedLayer();
							if(item == null) return;
							afImage = IDP.brightness(copyImage, item, sBright.getValue() / 100.0);
						    item.setImage(afImage);
						    main.canvas.paintPanel.repaint_New();
						}
					}
					// This line runs only after a value is applied, or during a drag with preview
					// off; the early returns above skip it. Setting the text sends the same value
					// back to the slider, which fires no new change.
					fContrast.setText(Integer.toString(sBright.getValue()));
				}
			});
			constraints.gridx = 3;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sBright, constraints);
			pSlider.add(sBright);

			// 決定キャンセルボタン
			pButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			bOK.setPreferredSize(new Dimension(98, 26));
			bOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// With no layer selected, the pane just closes and releases modal mode,
					// recording nothing.
					final int sIndex = main.wLayer.layerList.getSelectedLayerIndex();
					if(sIndex == -1) {
						setVisible(false);
						main.modal(CS.MODAL_OFF);
						return;
					}
					// afImage holds the result for the last applied value, so the entry spans from
					// the snapshot to what the user last saw.
					main.mHistory.hittoryChangeImage(sIndex, copyImage, afImage);
					main.canvas.paintPanel.repaint_New();
					setVisible(false);
					main.modal(CS.MODAL_OFF);
				}
			});
			bCancel.setPreferredSize(new Dimension(98, 26));
			bCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			pButton.add(bOK);
			pButton.add(bCancel);

			mainPanel.add(pSlider);
			mainPanel.add(pButton);
		}


		/**
		 * Restores the snapshot to whichever layer is selected now. Hiding the pane and clearing
		 * modal mode happen on both paths, so the pane never stays modal.
		 */
		public void close() {
			LayerItem item = main.wLayer.layerList.getSelectedLayer();
			if(item == null) {
				setVisible(false);
				main.modal(CS.MODAL_OFF);
				return;
			}
		    item.setImage(copyImage);
		    main.canvas.paintPanel.repaint_New();
			setVisible(false);
			main.modal(CS.MODAL_OFF);
		}

		public void open() {
			setlocateLeftSide();
			setVisible(true);
			main.modal(CS.MODAL_ON);
			// The slider is reset after the pane is shown, so the change event it fires (when the
			// value differs) recomputes the preview at factor 0.
			sBright.setValue(0);
		}

		/**
		 * Both overrides are empty: the pane is positioned by open(), and it adds no menu entries.
		 */
		@Override
		public void relocate(JDesktopPane desktop) {}

		@Override
		public void addMenuEvent(JMenu menu) {}

	}

	/**
	 * Pushes typed text into the slider. Text that fails to parse, such as an empty field or a
	 * lone minus sign, is ignored. An insertion that parses above max sets max, and a deletion
	 * that leaves a value below min sets min.
	 */
	private class MyJTextField extends JTextField implements DocumentListener {

		private static final long serialVersionUID = 1L;
		private JSlider slider;
		private int max, min;
		public MyJTextField(String string, JSlider slider, int min, int max) {
			super(string);
			Document dc = getDocument();
			dc.addDocumentListener(this);
			this.slider = slider;
			this.max = max;
			this.min = min;
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			try {
				int val = Integer.parseInt(getText());
				if(val > max) val = max;
				slider.setValue(val);
			} catch(Exception ex) {}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			try {
				int val = Integer.parseInt(getText());
				if(val < min) val = min;
				slider.setValue(val);
			} catch(Exception ex) {}
		}

	};
}
