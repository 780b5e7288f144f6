/*
 * Offers a box blur and a Gaussian blur for the selected layer as one submenu, each backed by a
 * modal settings pane. Choosing a menu item snapshots the layer image into copyImage, applies the
 * filter right away with the current slider values, and opens the matching pane. Slider changes
 * recompute the result from that snapshot into afImage and show it on the layer. OK records the
 * snapshot and the result in history, while Cancel puts the snapshot back. Both panes share
 * copyImage, afImage and the sliders, so only one filter session should be open at a time.
 */
package menu.filter;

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

public class Blur extends MyMenuItem {
	/**
	 * Snapshot of the selected layer's image taken when a menu item fires. Every recomputation
	 * starts from it rather than from the already blurred layer, so moving a slider back and forth
	 * never stacks blurs, and close() restores it.
	 */
	private BufferedImage copyImage;
	/**
	 * Last values seen by the three slider listeners. An event carrying the same value returns
	 * early, so repeated events for one slider position trigger no filtering.
	 */
	private int nbOldVal = 1, gbOldVal = 1, gbσOldVal = 1;

	/**
	 * Box blur radius in pixels, 1 to 5. The sliders are fields of the outer class, so each pane
	 * reopens with the values left from its last use.
	 */
	private final JSlider sRadius = new JSlider(1, 5, 1);
	private final JSlider sGRadius = new JSlider(1, 3, 1);
	/**
	 * Sigma stored in tenths: the range 1..100 stands for σ 0.1..10.0, and the starting value 10
	 * gives σ 1.0.
	 */
	private final JSlider sGσ = new JSlider(1, 100, 10);

	/**
	 * Latest filtered image. It is shown on the layer during preview and handed to history by OK
	 * together with copyImage.
	 */
	private BufferedImage afImage;

	public Blur(MainPanel main) {
		super(main);
	}

	@Override
	public void addMenuEvent(JMenu menu) {
		// BlurPane
		BlurPane blurPane = new BlurPane(NAME.BLUR, false, false, false, false, main);
		main.desktop.add(blurPane);
		// GaussianBlurPane
		GaussianBlurPane gaussianBlurPane = new GaussianBlurPane(NAME.GAUSSIANBLUR, false, false, false,
				false, main);
		main.desktop.add(gaussianBlurPane);
		// mBlur
		JMenu mBlur = new JMenu(NAME.BLUR);
		JMenuItem miBlur = new JMenuItem(NAME.BLUR);
		mBlur.add(miBlur);
		JMenuItem miGausBlur = new JMenuItem(NAME.GAUSSIANBLUR);
		mBlur.add(miGausBlur);

		sRadius.setOpaque(false);
		sGRadius.setOpaque(false);
		sGσ.setOpaque(false);
		miBlur.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With no layer selected nothing is filtered and no pane is opened.
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				if (item == null) {
					return;
				}
				// The snapshot must be taken before the filter replaces the layer image, otherwise
				// Cancel and history would see the blurred image.
				copyImage = item.getImageData();
				if (item == null) {
					return;
				}
				// Uses whatever radius the slider holds, which is 1 the first time and the last
				// chosen value afterwards.
				afImage = IDP.blur(copyImage, item, sRadius.getValue());
				item.setImage(afImage);

				main.canvas.paintPanel.repaint_New();
				blurPane.open();
			}
		});
		miGausBlur.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				if (item == null) {
					return;
				}
				copyImage = item.getImageData();
				if (item == null) {
					return;
				}
				// The sigma slider value is divided by 10.0, so the default 10 passes σ 1.0.
				afImage = IDP.gaussianBlur(copyImage, item, sGRadius.getValue(), sGσ.getValue() / 10.0);
				item.setImage(afImage);

				main.canvas.paintPanel.repaint_New();
				gaussianBlurPane.open();
			}
		});
		menu.add(mBlur);
	}

	/**
	 * Settings pane for the box blur: a radius field and slider on one row, then OK and Cancel.
	 */
	private class BlurPane extends TemplatePanel {
		private static final long serialVersionUID = 1L;

		private final JButton bOK = new JButton(NAME.OK);
		private final JButton bCancel = new JButton(NAME.CANCEL);

		private JPanel pSlider = new JPanel();
		private JPanel pButton = new JPanel();

		public BlurPane(String title, boolean resizable, boolean closable, boolean maximable,
				boolean minimable, MainPanel main) {
			super(title, resizable, closable, maximable, minimable, main);
			// The background is filled with the template's colour fields instead of the default
			// panel painting.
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
			width = 256;
			height = 110;
			this.setSize(width, height);

			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();

			pSlider.setLayout(gridbag);

			JLabel lr = new JLabel(NAME.RADIUS);
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lr, constraints);
			pSlider.add(lr);

			// The field starts at "1" to match the slider default and is bound to sRadius with the
			// same limits, 1 and 5.
			MyJTextField fRadius = new MyJTextField("1", sRadius, 1, 5);
			((AbstractDocument) fRadius.getDocument())
					.setDocumentFilter(new IntegerDocumentFilter(100, 200));
			fRadius.setPreferredSize(new Dimension(34, 24));
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fRadius, constraints);
			pSlider.add(fRadius);

			JLabel lpx = new JLabel("px  ");
			constraints.gridx = 2;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lpx, constraints);
			pSlider.add(lpx);

			sRadius.setPreferredSize(new Dimension(140, 24));
			// Recomputes the blur from copyImage whenever the radius really changes, then mirrors
			// the value into the text field.
			sRadius.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// With preview selected, every event is filtered, including those fired while
					// the knob is still being dragged.
					if (main.mcbPreview.isSelected()) {
						if (nbOldVal == sRadius.getValue()) {
							return;
						}
						nbOldVal = sRadius.getValue();
						LayerItem item = main.wLayer.layerList.getSelectedLayer();
						if (item == null) {
							return;
						}
						afImage = IDP.blur(copyImage, item, sRadius.getValue());
						item.setImage(afImage);

						main.canvas.paintPanel.repaint_New();
						fRadius.setText(Integer.toString(sRadius.getValue()));
					} else {
						// Without preview, intermediate drag events are ignored and only the
						// released value is filtered. nbOldVal is not updated for ignored events,
						// so the final value still differs and gets processed.
						if (!sRadius.getValueIsAdjusting()) {
							if (nbOldVal == sRadius.getValue()) {
								return;
							}
							nbOldVal = sRadius.getValue();
							LayerItem item = main.wLayer.layerList.getSelectedLayer();
							if (item == null) {
								return;
							}
							afImage = IDP.blur(copyImage, item, sRadius.getValue());
							item.setImage(afImage);

							main.canvas.paintPanel.repaint_New();
							fRadius.setText(Integer.toString(sRadius.getValue()));
						}
					}
				}
			});
			constraints.gridx = 3;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sRadius, constraints);
			pSlider.add(sRadius);

			pButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			bOK.setPreferredSize(new Dimension(98, 26));
			bOK.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int sIndex = main.wLayer.layerList.getSelectedLayerIndex();
					// -1 means no layer is selected: the pane is hidden and the modal state ended
					// without writing history.
					if (sIndex == -1) {
						setVisible(false);
						main.modal(CS.MODAL_OFF);
						return;
					}

					// History receives both the pre-filter snapshot and the result, which lets an
					// undo put the original image back.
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
					close();
				}
			});
			pButton.add(bOK);
			pButton.add(bCancel);

			mainPanel.add(pSlider);
			mainPanel.add(pButton);
		}

		@Override
		public void addMenuEvent(JMenu menu) {
		}

		@Override
		public void close() {
			// Cancel and other closes discard the preview by restoring copyImage to the selected
			// layer, then end the modal state on every path.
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
			// open and close pair main.modal(CS.MODAL_ON) with main.modal(CS.MODAL_OFF) on every exit path.
			setlocateLeftSide();
			setVisible(true);
			main.modal(CS.MODAL_ON);
		}

		@Override
		public void relocate(JDesktopPane desktop) {
		}

	}

	/**
	 * Settings pane for the Gaussian blur: a radius row and a sigma row sharing one grid, then OK
	 * and Cancel.
	 */
	private class GaussianBlurPane extends TemplatePanel {
		private static final long serialVersionUID = 1L;

		private final JButton bOK = new JButton(NAME.OK);
		private final JButton bCancel = new JButton(NAME.CANCEL);

		private JPanel pSlider1 = new JPanel();
		private JPanel pSlider2 = new JPanel();
		private JPanel pButton = new JPanel();

		public GaussianBlurPane(String title, boolean resizable, boolean closable, boolean maximable,
				boolean minimable, MainPanel main) {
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
			pSlider1.setOpaque(false);
			pSlider2.setOpaque(false);
			pButton.setOpaque(false);
			width = 256;
			height = 138;
			this.setSize(width, height);

			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();

			pSlider1.setLayout(gridbag);

			JLabel lr = new JLabel(NAME.RADIUS);
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lr, constraints);
			pSlider1.add(lr);

			// Bound to sGRadius with limits 1 and 3. Unlike the box blur field, no document filter
			// is installed here.
			MyJTextField fRadius = new MyJTextField("1", sGRadius, 1, 3);
			fRadius.setPreferredSize(new Dimension(34, 24));
			constraints.gridx = 1;
			constraints.gridy = 0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fRadius, constraints);
			pSlider1.add(fRadius);

			JLabel lpx = new JLabel("px  ");
			constraints.gridx = 2;
			constraints.gridy = 0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lpx, constraints);
			pSlider1.add(lpx);

			sGRadius.setPreferredSize(new Dimension(140, 24));
			// Each recomputation reads both sliders, so changing the radius keeps the current
			// sigma and vice versa.
			sGRadius.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					if (main.mcbPreview.isSelected()) {
						if (gbOldVal == sGRadius.getValue()) {
							return;
						}
						gbOldVal = sGRadius.getValue();
						LayerItem item = main.wLayer.layerList.getSelectedLayer();
						if (item == null) {
							return;
						}
						afImage = IDP.gaussianBlur(copyImage, item, sGRadius.getValue(), sGσ.getValue() / 10.0);
						item.setImage(afImage);
						main.canvas.paintPanel.repaint_New();
					} else {
						if (!sGRadius.getValueIsAdjusting()) {
							if (gbOldVal == sGRadius.getValue()) {
								return;
							}
							gbOldVal = sGRadius.getValue();
							LayerItem item = main.wLayer.layerList.getSelectedLayer();
							if (item == null) {
								return;
							}
							afImage = IDP.gaussianBlur(copyImage, item, sGRadius.getValue(),
									sGσ.getValue() / 10.0);
							item.setImage(afImage);
							main.canvas.paintPanel.repaint_New();
						}
					}
					// Runs after either branch when no early return was taken, so with preview off
					// the field still follows the knob during a drag even though no filtering
					// happens until release.
					fRadius.setText(Integer.toString(sGRadius.getValue()));
				}
			});
			constraints.gridx = 3;
			constraints.gridy = 0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sGRadius, constraints);
			pSlider1.add(sGRadius);

			JLabel lσ = new JLabel("σ");
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lσ, constraints);
			pSlider1.add(lσ);

			// Shows sigma as a decimal and writes tenths into sGσ, with limits 1 and 100 in slider
			// units.
			SigmaJTextField fσ = new SigmaJTextField("1", sGσ, 1, 100);
			fσ.setPreferredSize(new Dimension(34, 24));
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fσ, constraints);
			pSlider1.add(fσ);

			JLabel lnull = new JLabel("    ");
			constraints.gridx = 2;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lnull, constraints);
			pSlider1.add(lnull);

			sGσ.setPreferredSize(new Dimension(140, 24));
			// Same preview and drag handling as the radius slider, keyed on gbσOldVal.
			sGσ.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					if (main.mcbPreview.isSelected()) {
						if (gbσOldVal == sGσ.getValue()) {
							return;
						}
						gbσOldVal = sGσ.getValue();
						LayerItem item = main.wLayer.layerList.getSelectedLayer();
						if (item == null) {
							return;
						}
						afImage = IDP.gaussianBlur(copyImage, item, sGRadius.getValue(), sGσ.getValue() / 10.0);
						item.setImage(afImage);

						main.canvas.paintPanel.repaint_New();
					} else {
						if (!sGσ.getValueIsAdjusting()) {
							if (gbσOldVal == sGσ.getValue()) {
								return;
							}
							gbσOldVal = sGσ.getValue();
							LayerItem item = main.wLayer.layerList.getSelectedLayer();
							if (item == null) {
								return;
							}
							afImage = IDP.gaussianBlur(copyImage, item, sGRadius.getValue(),
									sGσ.getValue() / 10.0);
							item.setImage(afImage);

							main.canvas.paintPanel.repaint_New();
						}
					}
					// Converts slider tenths back to σ for display: slider 25 shows "2.5".
					fσ.setText(Double.toString(sGσ.getValue() / 10.0));
				}
			});
			constraints.gridx = 3;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sGσ, constraints);
			pSlider1.add(sGσ);

			pButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			bOK.setPreferredSize(new Dimension(98, 26));
			bOK.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Same commit logic as the box blur OK button: no selected layer hides the
					// pane without touching history.
					int sIndex = main.wLayer.layerList.getSelectedLayerIndex();
					if (sIndex == -1) {
						setVisible(false);
						main.modal(CS.MODAL_OFF);
						return;
					}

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
					close();
				}
			});
			pButton.add(bOK);
			pButton.add(bCancel);

			mainPanel.add(pSlider1);
			mainPanel.add(pButton);
		}

		@Override
		public void addMenuEvent(JMenu menu) {
		}

		@Override
		public void close() {
			// Restores the snapshot exactly as the box blur pane does, so Cancel leaves the layer
			// as it was before the menu item fired.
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
			// Placed on the left side and made modal before the user can act on it.
			setlocateLeftSide();
			setVisible(true);
			main.modal(CS.MODAL_ON);
		}

		@Override
		public void relocate(JDesktopPane desktop) {
		}

	}

	/**
	 * Text field that pushes integer input into a slider through document events. Typing checks
	 * only the upper limit and deleting checks only the lower limit.
	 */
	private class MyJTextField extends JTextField implements DocumentListener {
		private static final long serialVersionUID = 1L;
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
			// Insertions cap at max: typing "9" into the box blur field, where max is 5, sets the
			// slider to 5. Text that does not parse, such as "x", throws inside the try and the
			// slider keeps its value.
			try {
				int val = Integer.parseInt(getText());
				if (val > max) {
					val = max;
				}
				slider.setValue(val);
			} catch (Exception e1) {
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			// Deletions raise to min: clearing "3" down to "0" gives min 1. Clearing the field
			// entirely leaves empty text, which fails to parse, so the slider is left unchanged.
			try {
				int val = Integer.parseInt(getText());
				if (val < min) {
					val = min;
				}
				slider.setValue(val);
			} catch (Exception e1) {
			}
		}
	}

	// Text field for sigma: the slider holds ten times the shown value
	private class SigmaJTextField extends JTextField implements DocumentListener {
		private static final long serialVersionUID = 1L;
		private JSlider slider;
		private int max, min;

		/**
		 * min and max are in slider units (tenths), not in displayed sigma.
		 */
		public SigmaJTextField(String string, JSlider slider, int min, int max) {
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
				// The typed decimal is multiplied by ten and truncated: "2.5" gives 25 and "2.57"
				// also gives 25. Values above max, for example "12" giving 120, are capped at 100.
				int val = (int) (Double.parseDouble(getText()) * 10.0);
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
				int val = (int) (Double.parseDouble(getText()) * 10.0);
				// After a deletion the value is raised to at least min, so "0.0" becomes 1, which
				// is σ 0.1. Text that fails to parse leaves the slider as it was.
				if (val < min) {
					val = min;
				}
				slider.setValue(val);
			} catch (Exception e1) {
			}
		}
	}
}
