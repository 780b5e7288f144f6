/*
 * Applies a brightness threshold to the selected layer through a small dialog with a slider and a
 * linked text field. The menu action saves the layer's current image in copyImage, shows a first
 * result at the slider's current value, and opens the dialog. Each later slider change thresholds
 * copyImage again, not the last result, so changes never pile up. OK records the copyImage/afImage
 * pair in the image history, and Cancel puts copyImage back, so the menu action must run before
 * the dialog is used.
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

public class Threshold extends MyMenuItem {

	/**
	 * Image the layer had when the menu item was chosen; every recompute, Cancel and the history
	 * entry read it.
	 */
	private BufferedImage copyImage;
	/**
	 * Last threshold applied, used to skip repeat work; it starts at 1, unlike the slider's 127,
	 * so the first real change is never skipped.
	 */
	private int oldVal = 1;
	/**
	 * Kept as a field and never reset, so reopening the dialog starts from the value used last
	 * time.
	 */
	private final JSlider sThreshold = new JSlider(0, 255, 127);
	/**
	 * Latest thresholded image; OK hands it to the history as the new state.
	 */
	private BufferedImage afImage;
	private MyJTextField fThreshold;

	public Threshold(MainPanel main) {
		super(main);

	}

	@Override
	public void addMenuEvent(JMenu menu) {
		ThresholdPane thresholdPane = new ThresholdPane(NAME.THRESHOLD2, false, false, false, false, main);
		main.desktop.add(thresholdPane);

		JMenuItem mContrast = new JMenuItem(NAME.THRESHOLD2);
		sThreshold.setOpaque(false);

		mContrast.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				if (item == null) {
					return;
				}

				// The snapshot must be taken before setImage below, or Cancel and the history
				// would see the thresholded image instead of the original.
				copyImage = item.getImageData(); // memory
				afImage = IDP.threshold(copyImage, item, sThreshold.getValue());

				item.setImage(afImage);
				main.canvas.paintPanel.repaint_New();

				thresholdPane.open();
			}
		});

		menu.add(mContrast);
	}

	private class ThresholdPane extends TemplatePanel {

		private static final long serialVersionUID = 1L;

		private final JButton bOK = new JButton(NAME.OK);
		private final JButton bCancel = new JButton(NAME.CANCEL);
		private JPanel pSlider = new JPanel();
		private JPanel pButton = new JPanel();

		public ThresholdPane(String title, boolean resizable, boolean closable, boolean maximable, boolean minimable,
				MainPanel main) {

			super(title, resizable, closable, maximable, minimable, main);

			mainPanel = new JPanel() {

				private static final long serialVersionUID = 1L;

				@Override
				public void paintComponent(Graphics g) {
					g.setColor(new Color(backR, backG, backB, backA));
					g.fillRect(0, 0, this.getWidth(), this.getHeight());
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

			JLabel lr = new JLabel(NAME.THRESHOLD2);
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridheight = 1;
	        constraints.gridwidth = 1;
			gridbag.setConstraints(lr, constraints);
			pSlider.add(lr);

			// Typing in this field drives the slider, and the slider listener writes the value
			// back, so both show the same number in 0..255.
			fThreshold = new MyJTextField("127", sThreshold, 0, 255);
			((AbstractDocument) fThreshold.getDocument()).setDocumentFilter(new IntegerDocumentFilter(0, 255));
			fThreshold.setPreferredSize(new Dimension(34, 24));
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridheight = 1;
	        constraints.gridwidth = 1;
			gridbag.setConstraints(fThreshold, constraints);
			pSlider.add(fThreshold);

			JLabel lnull = new JLabel(" ");
			constraints.gridx = 2;
			constraints.gridy = 1;
			constraints.gridheight = 1;
	        constraints.gridwidth = 1;
			gridbag.setConstraints(lnull, constraints);
			pSlider.add(lnull);

			sThreshold.setPreferredSize(new Dimension(140, 24));
			sThreshold.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {

					// With preview on, every change is rendered, even mid-drag; with preview off,
					// only the final value after the drag ends is rendered.
					if (main.mcbPreview.isSelected()) {

						// Ending a drag fires one more change event with the same value, so this
						// check stops a second, identical threshold pass.
						if (oldVal == sThreshold.getValue()) {
							return;
						}

						oldVal = sThreshold.getValue();

						LayerItem item = main.wLayer.layerList.getSelectedLayer();
						if (item == null) {
							return;
						}

						afImage = IDP.threshold(copyImage, item, sThreshold.getValue());
						item.setImage(afImage);
						main.canvas.paintPanel.repaint_New();

					} else {

						// While the user is still dragging, this branch does no image work but
						// still falls through to update the text field.
						if (sThreshold.getValueIsAdjusting() == false) {

							if (oldVal == sThreshold.getValue()) {
								return;
							}

							oldVal = sThreshold.getValue();

							LayerItem item = main.wLayer.layerList.getSelectedLayer();
							if (item == null) {
								return;
							}

							afImage = IDP.threshold(copyImage, item, sThreshold.getValue());
							item.setImage(afImage);
							main.canvas.paintPanel.repaint_New();

						}

					}

					// Reached only when no early return fired, so a repeated value or a missing
					// layer leaves the text unchanged.
					fThreshold.setText(Integer.toString(sThreshold.getValue()));
				}
			});

			constraints.gridx = 3;
			constraints.gridy = 1;
			constraints.gridheight = 1;
	        constraints.gridwidth = 1;
			gridbag.setConstraints(sThreshold, constraints);
			pSlider.add(sThreshold);

			pButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

			bOK.setPreferredSize(new Dimension(98, 26));
			bOK.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// With no layer selected, the dialog just closes and no history entry is made.
					int sIndex = main.wLayer.layerList.getSelectedLayerIndex();
					if (sIndex == -1) {
						setVisible(false);
						main.modal(CS.MODAL_OFF);
						return;
					}

					// The pre-threshold snapshot and the last result go to the history as the
					// before and after states of one change.
					main.mHistory.hittoryChangeImage(sIndex, copyImage, afImage);
					main.canvas.paintPanel.repaint_New();

					setVisible(false);
					main.modal(CS.MODAL_OFF);
				}
			});

			bCancel.setPreferredSize(new Dimension(98, 26));
			bCancel.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Cancel goes through close, which restores the original image.
					close();
				}
			});

			pButton.add(bOK);
			pButton.add(bCancel);

			mainPanel.add(pSlider);
			mainPanel.add(pButton);

		}

		@Override
		public void relocate(JDesktopPane desktop) {

		}

		/**
		 * Restores copyImage onto whichever layer is selected now, so any preview shown while the
		 * dialog was open is undone.
		 */
		@Override
		public void close() {

			LayerItem item = main.wLayer.layerList.getSelectedLayer();
			if (item == null) {
				setVisible(false);
				main.modal(CS.MODAL_OFF);
				return;
			}

			item.setImage(copyImage);
			main.canvas.paintPanel.repaint_New();

			setVisible(false);
			main.modal(CS.MODAL_OFF);
		}

		@Override
		public void open() {
			setlocateLeftSide();
			setVisible(true);
			// Each open calls modal(CS.MODAL_ON) and every close path calls modal(CS.MODAL_OFF); keep them
			// paired.
			main.modal(CS.MODAL_ON);
		}

		@Override
		public void addMenuEvent(JMenu menu) {

		}

	}

	/**
	 * Text field that pushes its parsed number into the slider on each insert or removal; text
	 * that won't parse, such as an empty field, is ignored.
	 */
	private class MyJTextField extends JTextField implements DocumentListener {

		private static final long serialVersionUID = 1L;

		// Slide Bar
		private JSlider slider;
		private int max, min;

		public MyJTextField(String string, JSlider slider, int min, int max) {
			super(string);

			Document dc = this.getDocument();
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
				int val = Integer.parseInt(this.getText());
				// Insertions can only raise the value, so only the upper bound is checked here;
				// for example "300" becomes 255.
				if (val > max) {
					val = max;
				}
				slider.setValue(val);
			} catch (Exception e1) {

			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {

			try {
				int val = Integer.parseInt(this.getText());
				// Deletions can only lower the value, so only the lower bound is checked; an empty
				// field fails to parse and leaves the slider where it was.
				if (val < min) {
					val = min;
				}
				slider.setValue(val);
			} catch (Exception e1) {

			}

		}
	}

}
