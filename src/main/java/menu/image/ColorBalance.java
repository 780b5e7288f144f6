/*
 * Adds a Color Balance submenu with RGB and HSV entries, each opening a dialog of three sliders
 * that recolour the selected layer. Opening a dialog stores the layer's image in copyImage, and
 * every slider change recomputes afImage from copyImage through IDP, so successive adjustments
 * never build on each other. OK records the before and after images in the history, while Cancel
 * puts copyImage back on the layer. Each slider is paired with a MyJTextField whose document
 * listener pushes typed numbers into the slider, and each slider listener writes its value back
 * into the field.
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

/**
 * The six sliders, both images and the six fields belong to the outer instance, so the RGB and HSV
 * dialogs share copyImage and afImage but each dialog uses only its own three sliders and fields.
 */
public class ColorBalance extends MyMenuItem {
	
	/**
	 * Unchanged image of the selected layer, captured when a dialog opens; it is the base for
	 * every recompute and the image restored on cancel.
	 */
	private BufferedImage copyImage;

	/**
	 * Offsets for red, green and blue, in -100..100 and starting at zero.
	 */
	private final JSlider sR = new JSlider(-100, 100, 0);
	private final JSlider sG = new JSlider(-100, 100, 0);
	private final JSlider sB = new JSlider(-100, 100, 0);
	
	/**
	 * Hue offset in -180..180, with saturation and value offsets in -50..50.
	 */
	private final JSlider sH = new JSlider(-180, 180, 0);
	private final JSlider sS = new JSlider(-50, 50, 0);
	private final JSlider sV = new JSlider(-50, 50, 0);
	
	/**
	 * Latest adjusted image; it is the "after" image that OK records in the history.
	 */
	private BufferedImage afImage;


	private MyJTextField fR;
	private MyJTextField fG;
	private MyJTextField fB;

	private MyJTextField fH;
	private MyJTextField fS;
	private MyJTextField fV;

	public ColorBalance(MainPanel main) {
		super(main);
	}

	@Override
	public void addMenuEvent(JMenu menu) {
		
		RGBPane rgbPane = new RGBPane(NAME.COLORBALANCE, false, false, false, false, main);
		HSVPane hsvPane = new HSVPane(NAME.COLORBALANCE, false, false, false, false, main);

		main.desktop.add(rgbPane);
		main.desktop.add(hsvPane);

		JMenu mColorBalance = new JMenu(NAME.COLORBALANCE);

		JMenuItem cbRGB = new JMenuItem("RGB");
		mColorBalance.add(cbRGB);
		JMenuItem cbHSV = new JMenuItem("HSV");
		mColorBalance.add(cbHSV);
		
		sR.setOpaque(false);
		sG.setOpaque(false);
		sB.setOpaque(false);

		sH.setOpaque(false);
		sS.setOpaque(false);
		sV.setOpaque(false);

		cbRGB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Without a selected layer nothing is captured and the dialog stays closed, so the
				// sliders never run against a stale or null copyImage from this path.
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				if (item == null)
					return;
				
				copyImage = item.getImageData();
				// afImage also starts as the layer image, so pressing OK without moving a slider
				// records a history step whose before and after come from the same source.
				afImage = item.getImageData();
				
				rgbPane.open();
			}
		});

		cbHSV.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				if (item == null)
					return;
				
				copyImage = item.getImageData();
				afImage = item.getImageData();
				
				hsvPane.open();
			}
		});

		menu.add(mColorBalance);
	}
	
	
	/**
	 * Dialog for the RGB adjustment; oldValR/G/B hold the last value each slider was applied at,
	 * so a change event carrying the same value does not redo the whole-image work.
	 */
	private class RGBPane extends TemplatePanel {
		
		private int oldValR = 0;
		private int oldValG = 0;
		private int oldValB = 0;

		private static final long serialVersionUID = 1L;

		private final JButton bOK = new JButton(NAME.OK);
		private final JButton bCancel = new JButton(NAME.CANCEL);

		private JPanel pSlider1 = new JPanel();
		private JPanel pSlider2 = new JPanel();
		private JPanel pSlider3 = new JPanel();

		private JPanel pButton = new JPanel();


		public RGBPane(String title, boolean resizable, boolean closable, boolean maximable, boolean minimable, MainPanel main) {
			super(title, resizable, closable, maximable, minimable, main);
			// The content panel fills itself with the colour from the template's back fields
			// instead of the default look.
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
			pSlider3.setOpaque(false);
			pButton.setOpaque(false);

			width = 256;
			height = 168;
			setSize(width, height);

			// One layout and one constraints object serve all three row panels; GridBagLayout
			// keeps the constraints per component, so reusing them only requires setting gridx
			// before each add (0 label, 1 field, 2 spacer, 3 slider).
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();

			pSlider1.setLayout(gridbag);
			JLabel lr = new JLabel("R");
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lr, constraints);
			pSlider1.add(lr);

			fR = new MyJTextField("0", sR, -100, 100);
			fR.setPreferredSize(new Dimension(37, 24));
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fR, constraints);
			pSlider1.add(fR);

			JLabel lnull1 = new JLabel(" ");
			constraints.gridx = 2;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lnull1, constraints);
			pSlider1.add(lnull1);

			sR.setPreferredSize(new Dimension(140, 24));
			sR.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {

					// With preview selected, every step of a drag is applied at once; otherwise
					// the work waits until the slider reports it is no longer adjusting, so a drag
					// costs one recompute when it is released.
					if (main.mcbPreview.isSelected()) {

						// Skipping an unchanged value also covers the event raised when the text
						// field sets the slider to the number it already shows.
						if (oldValR == sR.getValue())
							return;

						oldValR = sR.getValue();

						LayerItem item = main.wLayer.layerList.getSelectedLayer();
						if (item == null)
							return;

						// All three current slider values are passed, so moving any one slider
						// reapplies the full RGB setting to the untouched copyImage; with R 20, G
						// 0 and B -10, moving G to 5 computes (20, 5, -10) from the original.
						afImage = IDP.colorbalanceRGB(copyImage, item, sR.getValue(), sG.getValue(), sB.getValue());

						item.setImage(afImage);
						main.canvas.paintPanel.repaint_New();

					} else {

						if (!sR.getValueIsAdjusting()) {

							if (oldValR == sR.getValue())
								return;

							oldValR = sR.getValue();

							LayerItem item = main.wLayer.layerList.getSelectedLayer();
							if (item == null)
								return;

							afImage = IDP.colorbalanceRGB(copyImage, item, sR.getValue(), sG.getValue(), sB.getValue());

							item.setImage(afImage);
							main.canvas.paintPanel.repaint_New();
						}
					}

					// Runs on every event, including drag steps that were not applied, so the
					// field follows the thumb even when preview is off; the early returns above
					// skip it.
					fR.setText(Integer.toString(sR.getValue()));
				}
			});
			constraints.gridx = 3;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sR, constraints);
			pSlider1.add(sR);

			pSlider2.setLayout(gridbag);
			JLabel lg = new JLabel("G");
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lg, constraints);
			pSlider2.add(lg);

			fG = new MyJTextField("0", sG, -100, 100);
			fG.setPreferredSize(new Dimension(37, 24));
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fG, constraints);
			pSlider2.add(fG);

			JLabel lnull2 = new JLabel(" ");
			constraints.gridx = 2;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lnull2, constraints);
			pSlider2.add(lnull2);

			sG.setPreferredSize(new Dimension(140, 24));
			sG.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {

					if (main.mcbPreview.isSelected()) {

						if (oldValG == sG.getValue())
							return;

						oldValG = sG.getValue();

						LayerItem item = main.wLayer.layerList.getSelectedLayer();
						if (item == null)
							return;

						// Same recompute as the red slider, triggered by green.
						afImage = IDP.colorbalanceRGB(copyImage, item, sR.getValue(), sG.getValue(), sB.getValue());

						item.setImage(afImage);
						main.canvas.paintPanel.repaint_New();

					} else {

						if (!sG.getValueIsAdjusting()) {

							if (oldValG == sG.getValue())
								return;

							oldValG = sG.getValue();

							LayerItem item = main.wLayer.layerList.getSelectedLayer();
							if (item == null)
								return;

							afImage = IDP.colorbalanceRGB(copyImage, item, sR.getValue(), sG.getValue(), sB.getValue());

							item.setImage(afImage);
							main.canvas.paintPanel.repaint_New();
						}
					}

					fG.setText(Integer.toString(sG.getValue()));
				}
			});
			constraints.gridx = 3;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sG, constraints);
			pSlider2.add(sG);

			pSlider3.setLayout(gridbag);
			JLabel lb = new JLabel("B");
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lb, constraints);
			pSlider3.add(lb);

			fB = new MyJTextField("0", sB, -100, 100);
			fB.setPreferredSize(new Dimension(37, 24));
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fB, constraints);
			pSlider3.add(fB);

			JLabel lnull3 = new JLabel(" ");
			constraints.gridx = 2;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lnull3, constraints);
			pSlider3.add(lnull3);

			sB.setPreferredSize(new Dimension(140, 24));
			sB.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {

					if (main.mcbPreview.isSelected()) {

						if (oldValB == sB.getValue())
							return;

						oldValB = sB.getValue();

						LayerItem item = main.wLayer.layerList.getSelectedLayer();
						if (item == null)
							return;

						// Same recompute as the red slider, triggered by blue.
						afImage = IDP.colorbalanceRGB(copyImage, item, sR.getValue(), sG.getValue(), sB.getValue());

						item.setImage(afImage);
						main.canvas.paintPanel.repaint_New();

					} else {

						if (!sB.getValueIsAdjusting()) {

							if (oldValB == sB.getValue())
								return;

							oldValB = sB.getValue();

							LayerItem item = main.wLayer.layerList.getSelectedLayer();
							if (item == null)
								return;

							afImage = IDP.colorbalanceRGB(copyImage, item, sR.getValue(), sG.getValue(), sB.getValue());

							item.setImage(afImage);
							main.canvas.paintPanel.repaint_New();
						}
					}

					fB.setText(Integer.toString(sB.getValue()));
				}
			});
			constraints.gridx = 3;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sB, constraints);
			pSlider3.add(sB);

			pButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			bOK.setPreferredSize(new Dimension(98, 26));
			bOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// An index of -1 means no layer is selected; the dialog is hidden and the
					// modal state released without a history entry.
					int sIndex = main.wLayer.layerList.getSelectedLayerIndex();
					if (sIndex == -1) {
						
						setVisible(false);
						main.modal(CS.MODAL_OFF);
						return;
					}

					// Hands the history both the original and the adjusted image so the step can
					// be undone back to copyImage; the layer already shows afImage from the slider
					// listeners.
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
			mainPanel.add(pSlider2);
			mainPanel.add(pSlider3);
			mainPanel.add(pButton);
		}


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
			
			// The old values are zeroed before the fields are reset. Setting a field to "0" moves
			// its slider to zero, and the listener then finds zero equal to the old value and
			// returns, so reopening does not recompute the image from leftover settings.
			oldValR = 0;
			oldValG = 0;
			oldValB = 0;
			
			// setText fires a removal followed by an insertion on the document; the insertion
			// parses "0" and moves the slider back to its centre.
			fR.setText("0");
			fG.setText("0");
			fB.setText("0");

			setlocateLeftSide();
			setVisible(true);

			// Paired with modal(CS.MODAL_OFF) on every path that hides this dialog, through OK or close.
			main.modal(CS.MODAL_ON);
		}


		@Override
		public void addMenuEvent(JMenu menu) {
		}

		@Override
		public void relocate(JDesktopPane desktop) {
		}
	}


	/**
	 * Dialog for the HSV adjustment; it mirrors the RGB dialog but drives IDP.colorbalanceHSV with
	 * the hue, saturation and value sliders.
	 */
	private class HSVPane extends TemplatePanel {

		private int oldValH = 0;
		private int oldValS = 0;
		private int oldValV = 0;

		private static final long serialVersionUID = 1L;

		private final JButton bOK = new JButton(NAME.OK);
		private final JButton bCancel = new JButton(NAME.CANCEL);

		private JPanel pSlider1 = new JPanel();
		private JPanel pSlider2 = new JPanel();
		private JPanel pSlider3 = new JPanel();

		private JPanel pButton = new JPanel();

		public HSVPane(String title, boolean resizable, boolean closable, boolean maximable, boolean minimable, MainPanel main) {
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
			pSlider3.setOpaque(false);
			pButton.setOpaque(false);

			width = 256;
			height = 168;
			setSize(width, height);

			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();

			pSlider1.setLayout(gridbag);
			JLabel lh = new JLabel("H");
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lh, constraints);
			pSlider1.add(lh);

			// The hue field's bounds match the hue slider's -180..180 range.
			fH = new MyJTextField("0", sH, -180, 180);
			fH.setPreferredSize(new Dimension(34, 24));
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fH, constraints);
			pSlider1.add(fH);

			// Degree unit label for the hue row; the other two rows show a percent sign.
			JLabel lnull1 = new JLabel(" °");
			lnull1.setPreferredSize(new Dimension(14, 24));
			constraints.gridx = 2;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lnull1, constraints);
			pSlider1.add(lnull1);

			sH.setPreferredSize(new Dimension(140, 24));
			sH.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {

					// Preview selected applies each drag step; otherwise only the released value
					// is applied, as in the RGB dialog.
					if (main.mcbPreview.isSelected()) {

						if (oldValH == sH.getValue())
							return;

						oldValH = sH.getValue();

						LayerItem item = main.wLayer.layerList.getSelectedLayer();
						if (item == null)
							return;

						// All three HSV values are reapplied to copyImage; with H 90, S 0 and V
						// 10, a hue change to 120 computes (120, 0, 10) from the original.
						afImage = IDP.colorbalanceHSV(copyImage, item, sH.getValue(), sS.getValue(), sV.getValue());

						item.setImage(afImage);
						main.canvas.paintPanel.repaint_New();

					} else {

						if (!sH.getValueIsAdjusting()) {

							if (oldValH == sH.getValue())
								return;

							oldValH = sH.getValue();

							LayerItem item = main.wLayer.layerList.getSelectedLayer();
							if (item == null)
								return;

							afImage = IDP.colorbalanceHSV(copyImage, item, sH.getValue(), sS.getValue(), sV.getValue());

							item.setImage(afImage);
							main.canvas.paintPanel.repaint_New();
						}
					}
					
					fH.setText(Integer.toString(sH.getValue()));
				}
			});
			constraints.gridx = 3;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sH, constraints);
			pSlider1.add(sH);

			pSlider2.setLayout(gridbag);
			JLabel ls = new JLabel("S");
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(ls, constraints);
			pSlider2.add(ls);

			// The field accepts -100..100 while the slider's range is -50..50; JSlider limits any
			// value set on it to its own range, so typing 80 leaves the slider at 50.
			fS = new MyJTextField("0", sS, -100, 100);
			fS.setPreferredSize(new Dimension(34, 24));
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fS, constraints);
			pSlider2.add(fS);

			JLabel lnull2 = new JLabel("%");
			lnull2.setPreferredSize(new Dimension(14, 24));
			constraints.gridx = 2;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lnull2, constraints);
			pSlider2.add(lnull2);

			sS.setPreferredSize(new Dimension(140, 24));
			sS.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {

					if (main.mcbPreview.isSelected()) {

						if (oldValS == sS.getValue())
							return;

						oldValS = sS.getValue();

						LayerItem item = main.wLayer.layerList.getSelectedLayer();
						if (item == null)
							return;

						// Same HSV recompute, triggered by saturation.
						afImage = IDP.colorbalanceHSV(copyImage, item, sH.getValue(), sS.getValue(), sV.getValue());

						item.setImage(afImage);
						main.canvas.paintPanel.repaint_New();

					} else {

						if (!sS.getValueIsAdjusting()) {

							if (oldValS == sS.getValue())
								return;

							oldValS = sS.getValue();

							LayerItem item = main.wLayer.layerList.getSelectedLayer();
							if (item == null)
								return;

							afImage = IDP.colorbalanceHSV(copyImage, item, sH.getValue(), sS.getValue(), sV.getValue());

							item.setImage(afImage);
							main.canvas.paintPanel.repaint_New();
						}
					}
					
					fS.setText(Integer.toString(sS.getValue()));
				}
			});
			constraints.gridx = 3;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sS, constraints);
			pSlider2.add(sS);

			pSlider3.setLayout(gridbag);
			JLabel lv = new JLabel("V");
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lv, constraints);
			pSlider3.add(lv);

			fV = new MyJTextField("0", sV, -100, 100);
			fV.setPreferredSize(new Dimension(34, 24));
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fV, constraints);
			pSlider3.add(fV);

			JLabel lnull3 = new JLabel("%");
			lnull3.setPreferredSize(new Dimension(14, 24));
			constraints.gridx = 2;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lnull3, constraints);
			pSlider3.add(lnull3);

			sV.setPreferredSize(new Dimension(140, 24));
			sV.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {

					if (main.mcbPreview.isSelected()) {

						if (oldValV == sV.getValue())
							return;

						oldValV = sV.getValue();

						LayerItem item = main.wLayer.layerList.getSelectedLayer();
						if (item == null)
							return;

						// Same HSV recompute, triggered by value.
						afImage = IDP.colorbalanceHSV(copyImage, item, sH.getValue(), sS.getValue(), sV.getValue());

						item.setImage(afImage);
						main.canvas.paintPanel.repaint_New();

					} else {

						if (!sV.getValueIsAdjusting()) {

							if (oldValV == sV.getValue())
								return;

							oldValV = sV.getValue();

							LayerItem item = main.wLayer.layerList.getSelectedLayer();
							if (item == null)
								return;

							afImage = IDP.colorbalanceHSV(copyImage, item, sH.getValue(), sS.getValue(), sV.getValue());

							item.setImage(afImage);
							main.canvas.paintPanel.repaint_New();
						}
					}
					
					fV.setText(Integer.toString(sV.getValue()));
				}
			});
			constraints.gridx = 3;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sV, constraints);
			pSlider3.add(sV);

			pButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			bOK.setPreferredSize(new Dimension(98, 26));
			bOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					int sIndex = main.wLayer.layerList.getSelectedLayerIndex();
					if (sIndex == -1) {
						
						setVisible(false);
						main.modal(CS.MODAL_OFF);
						return;
					}

					// Records the HSV change as one history step from copyImage to afImage before
					// hiding the dialog.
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
			mainPanel.add(pSlider2);
			mainPanel.add(pSlider3);
			mainPanel.add(pButton);
		}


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
			
			// Zeroed before the fields are reset, for the same reason as in the RGB dialog:
			// resetting a slider to zero then returns early instead of recomputing.
			oldValH = 0;
			oldValS = 0;
			oldValV = 0;
			
			fH.setText("0");
			fS.setText("0");
			fV.setText("0");

			setlocateLeftSide();
			setVisible(true);

			// Turned off again by OK or close, whichever hides the dialog.
			main.modal(CS.MODAL_ON);
		}


		@Override
		public void addMenuEvent(JMenu menu) {
		}

		@Override
		public void relocate(JDesktopPane desktop) {
		}
	}


	/**
	 * Text field bound to one slider: its own document listener parses the text after each edit
	 * and moves the slider, and the slider's listener writes the value back.
	 */
	private class MyJTextField extends JTextField implements DocumentListener {
		
		private static final long serialVersionUID = 1L;
		/**
		 * Slider that typed values are sent to, with the bounds used to cap the parsed number.
		 */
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
				// Text that is not a whole number, such as an empty field or a lone "-", fails to
				// parse, and the catch below leaves the slider at its current value.
				int val = Integer.parseInt(getText());
				if (val > max)
					val = max;

				slider.setValue(val);
				
			} catch (Exception ex) {
			}
		}


		@Override
		public void removeUpdate(DocumentEvent e) {

			try {
				int val = Integer.parseInt(getText());
				if (val < min)
					val = min;

				slider.setValue(val);
				
			} catch (Exception ex) {
			}
		}
	}


}
