/*
 * Provides the Brightness/Contrast dialog for the selected layer: choosing the menu item saves
 * that layer's image in copyImage and opens a modal pane with two sliders, each paired with a text
 * field. A slider change recomputes afImage from copyImage through IDP.brightnessContrast, puts
 * the result on the layer and repaints. OK records the copyImage→afImage change in history, and
 * Cancel puts copyImage back on the layer. The outer class and its two inner classes share the
 * slider, image and last-value fields, so the menu action must run before the pane is used.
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
import javax.swing.text.Document;

import main.IDP;
import main.MainPanel;

import menu.edit.MyMenuItem;

import template.TemplatePanel;

import window.layer.LayerItem;

public class BrightnessContrast extends MyMenuItem {

	/**
	 * The layer image saved when the menu item is chosen; every recompute starts from it, so
	 * repeated slider moves don't build on each other, and Cancel puts it back on the layer.
	 */
	private BufferedImage copyImage;

	/**
	 * The last slider values that were applied; a change event that reports the same value returns
	 * early, so an unchanged value doesn't recompute the image.
	 */
	private int oldValBri = 0;
	private int oldValCon = 0;

	private final JSlider sBright = new JSlider(-100, 100, 0);
	private final JSlider sContrast = new JSlider(-100, 100, 0);

	/**
	 * The latest result shown on the layer; it starts equal to copyImage, so pressing OK without
	 * moving a slider records the same image as both before and after.
	 */
	private BufferedImage afImage;

	private MyJTextField fContrast;
	private MyJTextField fBright;

	public BrightnessContrast(MainPanel main) {
		super(main);
	}

	public void addMenuEvent(JMenu image) {

		// One pane is built here and added to the desktop, then reused by open() each time the
		// menu item is chosen.
		final BrightnessContrastPane brightnessPane = new BrightnessContrastPane(
				NAME.BRIGHTNESS + "・" + NAME.CONTRAST, false, false, false,
				false, main);
		main.desktop.add(brightnessPane);

		JMenuItem mBright = new JMenuItem(NAME.BRIGHTNESS + "・"
				+ NAME.CONTRAST);
		sBright.setOpaque(false);
		mBright.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// With no layer selected, nothing is saved and the dialog stays closed.
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				if (item == null) {
					return;
				}

				// copyImageに現在の画像を保存
				BufferedImage image = item.getImageData();
				copyImage = image;
				afImage = image;

				// ダイアログ表示
				brightnessPane.open();
			}
		});

		image.add(mBright);

	}

	private class BrightnessContrastPane extends TemplatePanel {
		private static final long serialVersionUID = 1L;

		private final JButton bOK = new JButton(NAME.OK);
		private final JButton bCancel = new JButton(NAME.CANCEL);

		private JPanel pSlider = new JPanel();
		private JPanel pButton = new JPanel();

		public BrightnessContrastPane(String title, boolean resizable,
				boolean closable, boolean maximable, boolean minimable,
				MainPanel main) {
			super(title, resizable, closable, maximable, minimable, main);

			mainPanel = new JPanel() {
				private static final long serialVersionUID = 1L;

				@Override
				public void paintComponent(Graphics g) {
					g.setColor(new Color(backR, backG, backB, backA));
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			};
			createFrame(mainPanel);

			mainPanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 0, 12));

			pSlider.setOpaque(false);
			pButton.setOpaque(false);

			width = 276;
			height = 136;
			this.setSize(width, height);

			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();

			pSlider.setLayout(gridbag);

			// 輝度

			JLabel lr = new JLabel(NAME.BRIGHTNESS);
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lr, constraints);
			pSlider.add(lr);

			// The field gets the slider's range, -100 to 100. See MyJTextField for how each bound
			// applies.
			fBright = new MyJTextField("0", sBright, -100, 100);
			fBright.setPreferredSize(new Dimension(37, 24));
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fBright, constraints);
			pSlider.add(fBright);

			JLabel lnull = new JLabel(" ");
			constraints.gridx = 2;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lnull, constraints);

			pSlider.add(lnull);

			sBright.setPreferredSize(new Dimension(140, 24));
			// ChangeListener（スライダーを動かしたときの処理）
			sBright.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {

					// With preview on, every event recomputes the image, including those fired
					// while the knob is still being dragged; without preview, only the event at
					// the end of the drag does.
					if (main.mcbPreview.isSelected()) {

						if (oldValBri == sBright.getValue()) {
							return;
						}

						oldValBri = sBright.getValue();

						LayerItem item = main.wLayer.layerList
								.getSelectedLayer();

						if (item == null) {
							return;
						}

						// The contrast value narrows or widens the two bounds, and brightness
						// becomes a fraction, e.g. contrast 40 and brightness 50 give 40, 215 and
						// 0.5; contrast -100 gives -100 and 355.
						afImage = IDP.brightnessContrast(copyImage, item, 0
								+ sContrast.getValue(), 255
								- sContrast.getValue(), sBright.getValue()
								/ 100.0);

						// 画像をセット
						item.setImage(afImage);

						// 新規書き込みで再描画
						main.canvas.paintPanel.repaint_New();
					} else {
						// スライダ移動中は変更しない
						if (!sBright.getValueIsAdjusting()) {

							if (oldValBri == sBright.getValue()) {
								return;
							}

							oldValBri = sBright.getValue();

							LayerItem item = main.wLayer.layerList
									.getSelectedLayer();

							if (item == null) {
								return;
							}

							afImage = IDP.brightnessContrast(copyImage, item, 0
									+ sContrast.getValue(), 255
									- sContrast.getValue(),
									sBright.getValue() / 100.0);

							// 画像をセット
							item.setImage(afImage);

							// 新規書き込みで再描画
							main.canvas.paintPanel.repaint_New();
						}
					}

					// Runs on every path that doesn't return early, keeping the field in step with
					// the slider even while dragging without preview.
					fBright.setText(Integer.toString(sBright.getValue()));
				}
			});
			constraints.gridx = 3;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sBright, constraints);

			pSlider.add(sBright);

			// コントラスト

			JLabel lc = new JLabel(NAME.CONTRAST);
			constraints.gridx = 0;
			constraints.gridy = 2;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lc, constraints);
			pSlider.add(lc);

			fContrast = new MyJTextField("0", sContrast, -100, 100);
			fContrast.setPreferredSize(new Dimension(37, 24));
			constraints.gridx = 1;
			constraints.gridy = 2;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fContrast, constraints);
			pSlider.add(fContrast);

			JLabel lnull2 = new JLabel(" ");
			constraints.gridx = 2;
			constraints.gridy = 2;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lnull2, constraints);
			pSlider.add(lnull2);

			sContrast.setPreferredSize(new Dimension(140, 24));
			// ChangeListener（スライダーを動かしたときの処理）
			sContrast.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {

					// Same flow as the brightness listener, tracked through oldValCon; both
					// listeners pass both slider values, so either change recomputes with the full
					// current settings.
					if (main.mcbPreview.isSelected()) {
						if (oldValCon == sContrast.getValue()) {
							return;
						}

						oldValCon = sContrast.getValue();

						LayerItem item = main.wLayer.layerList
								.getSelectedLayer();
						if (item == null) {
							return;
						}

						afImage = IDP.brightnessContrast(copyImage, item, 0
								+ sContrast.getValue(), 255
								- sContrast.getValue(), sBright.getValue()
								/ 100.0);

						// 画像をセット
						item.setImage(afImage);

						// 新規書き込みで再描画
						main.canvas.paintPanel.repaint_New();
					} else {
						// スライダ移動中は変更しない
						if (!sContrast.getValueIsAdjusting()) {
							if (oldValCon == sContrast.getValue()) {
								return;
							}

							oldValCon = sContrast.getValue();

							LayerItem item = main.wLayer.layerList
									.getSelectedLayer();
							if (item == null) {
								return;
							}

							afImage = IDP.brightnessContrast(copyImage, item, 0
									+ sContrast.getValue(), 255
									- sContrast.getValue(),
									sBright.getValue() / 100.0);

							// 画像をセット
							item.setImage(afImage);

							// 新規書き込みで再描画
							main.canvas.paintPanel.repaint_New();
						}
					}

					fContrast.setText(Integer.toString(sContrast.getValue()));
				}
			});

			constraints.gridx = 3;
			constraints.gridy = 2;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sContrast, constraints);
			pSlider.add(sContrast);

			// pButtonのレイアウト設定
			pButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

			// OKボタン

			bOK.setPreferredSize(new Dimension(98, 26));
			bOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// An index of -1 means no layer is selected, so the dialog closes without
					// recording history.
					int sIndex = main.wLayer.layerList.getSelectedLayerIndex();
					if (sIndex == -1) {
						setVisible(false);
						main.modal(CS.MODAL_OFF);
						return;
					}

					// 履歴に変更予約
					main.mHistory.hittoryChangeImage(sIndex, copyImage,
							afImage);

					// 新規書き込みで再描画
					main.canvas.paintPanel.repaint_New();

					setVisible(false);
					main.modal(CS.MODAL_OFF);
				}
			});

			// Cancelボタン

			bCancel.setPreferredSize(new Dimension(98, 26));
			bCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});

			// pButtonにまとめてさらにmainPanelに追加
			pButton.add(bOK);
			pButton.add(bCancel);

			mainPanel.add(pSlider);
			mainPanel.add(pButton);
		}

		public void relocate(JDesktopPane desktop) {

		}

		public void addMenuEvent(JMenu file) {

		}

		@Override
		public void close() {
			// With a layer selected, the layer gets copyImage back, which discards every previewed
			// change.
			LayerItem item = main.wLayer.layerList.getSelectedLayer();
			if (item == null) {
				setVisible(false);
				main.modal(CS.MODAL_OFF);
				return;
			}

			// 画像を元に戻す
			item.setImage(copyImage);

			// 更新
			main.canvas.paintPanel.repaint_New();

			setVisible(false);
			main.modal(CS.MODAL_OFF);
		}

		@Override
		public void open() {
			setlocateLeftSide();
			setVisible(true);

			// Paired with main.modal(CS.MODAL_OFF) on every closing path.
			main.modal(CS.MODAL_ON);

			// Reset before the fields are set to "0": the field listener then moves the slider to
			// 0, and because oldVal already equals 0 the slider listener returns early instead of
			// reapplying the filter.
			oldValBri = 0;
			oldValCon = 0;

			fBright.setText("0");
			fContrast.setText("0");
		}
	}

	/**
	 * A text field that drives its slider: each edit of the document is parsed as an integer and
	 * passed to slider.setValue.
	 */
	private class MyJTextField extends JTextField implements DocumentListener {
		private static final long serialVersionUID = 1L;

		private JSlider slider;
		private int max;
		private int min;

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
			// Inserting text clamps only above max, e.g. typing "150" moves the slider to 100;
			// text that isn't a number, such as a lone "-", is ignored.
			try {
				int val = Integer.parseInt(getText());

				if (val > max) {
					val = max;
				}

				slider.setValue(val);
			} catch (Exception e2) {
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			// Removing text clamps only below min, e.g. deleting a digit from "-1500" leaves
			// "-150", which moves the slider to -100; an emptied field fails to parse and is
			// ignored.
			try {
				int val = Integer.parseInt(getText());

				if (val < min) {
					val = min;
				}

				slider.setValue(val);
			} catch (Exception e2) {
			}
		}

	}

}
