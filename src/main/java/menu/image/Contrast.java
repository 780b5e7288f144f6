/*
 * Adds a contrast command that changes the selected layer live through a slider pane with OK and
 * Cancel buttons. Choosing the menu item stores the layer's current image in copyImage, applies a
 * first adjustment and opens the pane. Each later slider change recomputes afImage from copyImage
 * and shows it on the layer. OK passes copyImage and afImage to the history, while Cancel puts
 * copyImage back on the layer. copyImage, afImage, oldVal and the slider belong to the outer
 * object and are shared by the menu action, the pane and the text field.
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

public class Contrast extends MyMenuItem {
	/**
	 * Layer image as it was when the command began. Every adjustment starts from it, so moving the
	 * slider back and forth never compounds changes, and Cancel restores it.
	 */
	private BufferedImage copyImage;
	/**
	 * Last slider value applied. It starts at 1 rather than 0, so the first open, which sets the
	 * slider to 0, still counts as a change and runs the listener.
	 */
	private int oldVal = 1;
	/**
	 * Range is -100 to 100 and starts at 0; the text field is bound to the same range.
	 */
	private final JSlider sContrast = new JSlider(-100, 100, 0);

	public Contrast(MainPanel main) {
		super(main);
	}

	/**
	 * Most recent adjusted image, recorded as the after state when OK is pressed.
	 */
	private BufferedImage afImage;

	@Override
	public void addMenuEvent(JMenu menu) {
		// The pane is built once and added to the desktop here; the menu action below only opens
		// it.
		final MedianPane medianPane = new MedianPane(NAME.CONTRAST, false, false, false, false, main);
		main.desktop.add(medianPane);

		JMenuItem mContrast = new JMenuItem(NAME.CONTRAST);
		sContrast.setOpaque(false);

		mContrast.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				if (item == null)
					return;
				// This must be taken before any adjustment, since the slider listener and close
				// both rely on it holding the unadjusted image.
				copyImage = item.getImageData();
				
				
				if(item == null)
					return;
				// The two bounds come from the slider value v as v and 255 - v: for v = 30 they
				// are 30 and 225, and for v = -40 they are -40 and 295. Here v is whatever the
				// slider held from its last use.
				afImage = IDP.contrast(copyImage, item, 0+sContrast.getValue(), 255-sContrast.getValue());
				
				//画像を変換します。
				item.setImage(afImage);
				
				//変換結果を反映します。
				main.canvas.paintPanel.repaint_New();
				// open resets the slider to 0; if the slider held another value, the change
				// listener recomputes afImage from copyImage at 0.
				medianPane.open();
			}
		});
		menu.add(mContrast);
	}

	/**
	 * Floating pane with the numeric field, the slider and the OK and Cancel buttons. It turns the
	 * main panel's modal state on when shown and off on each path that hides it.
	 */
	private class MedianPane extends TemplatePanel {
		private static final long serialVersionUID = 1L;
		private final JButton bOK = new JButton(NAME.OK);
		private final JButton bCancel = new JButton(NAME.CANCEL);
		private JPanel pSlider = new JPanel();
		private JPanel pButton = new JPanel();

		public MedianPane(String title, boolean resizable, boolean closable, boolean maximable, boolean minimable,
				MainPanel main) {
			super(title, resizable, closable, maximable, minimable, main);
			this.mainPanel = new JPanel() {
				private static final long serialVersionUID = 1L;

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

			JLabel lr = new JLabel(NAME.CONTRAST);
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lr, constraints);
			pSlider.add(lr);

			// Typing here moves the shared slider, and the slider listener writes its value back,
			// so the two stay in step.
			final MyJTextField fContrast = new MyJTextField("0", sContrast, -100, 100);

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

			sContrast.setPreferredSize(new Dimension(140, 24));
			sContrast.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					// Skips the work when the value has not changed, for example when the field
					// writes back the value the slider already has.
					if (oldVal == sContrast.getValue())
						return;
					oldVal = sContrast.getValue();

					LayerItem item = main.wLayer.layerList.getSelectedLayer();
					if (item == null)
						return;
					
					// The image is always recomputed from copyImage, not from the previous
					// afImage.
					afImage = IDP.contrast(copyImage, item, 0+sContrast.getValue(), 255-sContrast.getValue());

					// 画像を変換します。
					item.setImage(afImage);

					// 変換結果を反映します。
					main.canvas.paintPanel.repaint_New();

					// Mirrors the slider position in the numeric field after the layer is updated.
					fContrast.setText(Integer.toString(sContrast.getValue()));
				}
			});
			constraints.gridx = 3;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sContrast, constraints);
			pSlider.add(sContrast);

			pButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

			bOK.setPreferredSize(new Dimension(98, 26));
			bOK.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// アンドゥ
					int sIndex = main.wLayer.layerList.getSelectedLayerIndex();
					// With no selected layer there is nothing to record, so the pane only hides
					// and clears the modal state.
					if (sIndex == -1) {
						setVisible(false);
						main.modal(CS.MODAL_OFF);
						return;
					}
					// Passes the layer index and the before and after images to the history; the
					// layer already shows afImage from the last adjustment.
					main.mHistory.hittoryChangeImage(sIndex, copyImage, afImage);

					// 変換結果をリペイントします。
					main.canvas.paintPanel.repaint_New();

					setVisible(false);
					main.modal(CS.MODAL_OFF);
				}
			});
			bCancel.setPreferredSize(new Dimension(98, 26));
			bCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});

			pButton.add(bOK);
			pButton.add(bCancel);
			mainPanel.add(pSlider);
			mainPanel.add(pButton);
		}

		@Override
		public void open() {
			setlocateLeftSide();
			setVisible(true);
			main.modal(CS.MODAL_ON);
			// This runs after the pane is shown, so a value left from the previous use goes back
			// to 0 through the change listener.
			sContrast.setValue(0);
		}

		@Override
		public void close() {
			LayerItem item = main.wLayer.layerList.getSelectedLayer();
			if (item == null) {
				setVisible(false);
				main.modal(CS.MODAL_OFF);
				return;
			}
			// Cancel discards every slider adjustment by putting the stored original back on the
			// selected layer.
			item.setImage(copyImage);
			// 保存したバッファを元に戻します。

			main.canvas.paintPanel.repaint_New();
			// 元に戻したバッファをリペイントします。

			setVisible(false);
			main.modal(CS.MODAL_OFF);
		}

		@Override
		public void relocate(JDesktopPane desktop) {
		}

		@Override
		public void addMenuEvent(JMenu menu) {
		}

	}

	/**
	 * Text field that sends each edit that parses as a number to a slider, clamped to the slider's
	 * range.
	 */
	private class MyJTextField extends JTextField implements DocumentListener {
		private static final long serialVersionUID = 1L;
		private JSlider slider;
		private int max;
		private int min;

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

				// A value above max, such as 150, becomes 100 before it reaches the slider. Text
				// that does not parse, such as a lone minus sign, is ignored.
				if (val > max)
					val = max;
				slider.setValue(val);
			} catch (Exception ex) {

			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			try {
				int val = Integer.parseInt(this.getText());
				// After a deletion the value is checked against min, so -150 reaches the slider as
				// -100.
				if (val < min)
					val = min;
				slider.setValue(val);
			} catch (Exception ex) {

			}
		}

	}

}
