/*
 * Builds the automask controls on the shared main toolbar and runs automask on the current canvas,
 * either as an RGB or an HSV colour match. The constructor adds a mode combo, a new/add selection
 * combo, a tolerance button and a contiguous checkbox, then hides them all until open() is called.
 * The tolerance button opens one of two popups, each with three slider/text-field pairs.
 * createMask(x, y, pcolor) records a start point and colour. Later slider changes re-run the mask
 * through createMask() from that point and push a copy of the finished mask into the mask history.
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

import testTool.TS;

import text.IntegerDocumentFilter;

/**
 * Widget fields are created once in the constructor and the two create*Popup methods; close() and
 * open() only toggle the toolbar ones, not the popups.
 */
public class AutomaskToolBar extends ToolList {
	private JLabel lAutomasuk;
	private JLabel lSelection;
	private JComboBox cSelection;
	private JLabel lMode;
	private JComboBox cMode;
	private JLabel lTolerance;
	private JButton bTolerance;
	private JPopupMenu pToleranceRGB;
	private ColorLabel lRGB;
	private JTextField fR;
	private JTextField fG;
	private JTextField fB;
	private JSlider sR;
	private JSlider sG;
	private JSlider sB;
	private JPopupMenu pToleranceHSV;
	private ColorLabel lHSV;
	private JTextField fH;
	private JTextField fS;
	private JTextField fV;
	private JSlider sH;
	private JSlider sS;
	private JSlider sV;
	private JCheckBox chContiguous;

	/**
	 * Colour swatch shown at the left of each popup; it paints the colour picked by
	 * createMask(int, int, int) over its whole area.
	 */
	private class ColorLabel extends JLabel {
		private static final long serialVersionUID = 1L;
		private Color color = new Color(0, 0, 0);

		public void setColor(Color color) {
			this.color = color;
		}

		/**
		 * The fill is drawn after super.paintComponent, so it covers any text or icon the label
		 * would draw.
		 */
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.setColor(color);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Start point of the last automask; -1 means none has been picked yet, and createMask() then
	 * does nothing.
	 */
	private int sX = -1;
	private int sY = -1;
	private int pColor = 0;
	/**
	 * Last tolerance values committed to the mask history, one triple per mode; they start at the
	 * slider defaults, so releasing a slider back on its default adds no history entry.
	 */
	private int oldR = 255;
	private int oldG = 255;
	private int oldB = 255;
	private int oldH = 180;
	private int oldS = 100;
	private int oldV = 100;

	/**
	 * Each widget is added to mainPanel.toolbar in creation order, which sets its left-to-right
	 * position; both popups must exist before the tolerance button's listener can open one.
	 */
	public AutomaskToolBar(MainPanel mainPanel) {
		super(mainPanel);

		lAutomasuk = new JLabel();
		lAutomasuk.setIcon(new ImageIcon(getClass().getResource("automask.png")));
		mainPanel.toolbar.add(lAutomasuk);

		lMode = new JLabel("    " + NAME.MODE);
		mainPanel.toolbar.add(lMode);

		String combodata1[] = { "RGB", "HSV" };
		cMode = new JComboBox(combodata1);
		// Index 1 is "HSV", so HSV is the default mode; getSelectedMode maps index 0 to RGB and
		// index 1 to HSV.
		cMode.setSelectedIndex(1);
		mainPanel.toolbar.add(cMode);

		lSelection = new JLabel("    " + NAME.SELECTION);
		mainPanel.toolbar.add(lSelection);

		String combodata2[] = { NAME.NEW, NAME.ADD2 };
		cSelection = new JComboBox(combodata2);
		mainPanel.toolbar.add(cSelection);
		
		lTolerance = new JLabel("    " + NAME.TOLERANCE);
		mainPanel.toolbar.add(lTolerance);

		createRGBPopup();
		createHSVPopup();

		bTolerance = new JButton();
		bTolerance.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		bTolerance.setIcon(new ImageIcon(getClass().getResource("popupmenu.png")));
		// The popup for the current mode opens just below the clicked button, with its top-left
		// corner at the button's bottom-left.
		bTolerance.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JButton b = (JButton) e.getSource();
				if (getSelectedMode() == CS.AUTOMASK_RGB) {
					if (pToleranceRGB != null)
						pToleranceRGB.show(b, 0, b.getHeight());
				} else {
					if (pToleranceHSV != null)
						pToleranceHSV.show(b, 0, b.getHeight());
				}
			}
		});
		mainPanel.toolbar.add(bTolerance);

		chContiguous = new JCheckBox(NAME.CONTIGUOUS, true);
		chContiguous.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
		
		mainPanel.toolbar.add(chContiguous);

		// Hides every toolbar widget just added, so the tool stays invisible until open() is
		// called.
		close();
	}

	/**
	 * Maps combo index 0 to a new mask and 1 to adding to the mask; any other index, such as -1
	 * when nothing is selected, falls back to a new mask.
	 */
	public int getSelection() {
		if (cSelection.getSelectedIndex() == 0) {
			return CS.MASK_NEW;
		} else if (cSelection.getSelectedIndex() == 1) {
			return CS.MASK_ADD;
		}
		return CS.MASK_NEW;
	}

	/**
	 * Index 0 gives RGB and index 1 HSV; any other index falls back to RGB.
	 */
	public int getSelectedMode() {
		if (cMode.getSelectedIndex() == 0) {
			return CS.AUTOMASK_RGB;
		} else if (cMode.getSelectedIndex() == 1) {
			return CS.AUTOMASK_HSV;
		}
		return CS.AUTOMASK_RGB;
	}

	/**
	 * Lays out a 4-column grid: the swatch spans column 0 over three rows, then each row holds a
	 * label, a text field and a slider for R, G and B, each ranging 0 to 255.
	 */
	private void createRGBPopup() {
		pToleranceRGB = new JPopupMenu();
		pToleranceRGB.setVisible(false);
		pToleranceRGB.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 14));
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		pToleranceRGB.setLayout(gridbag);

		lRGB = new ColorLabel();
		lRGB.setPreferredSize(new Dimension(30, 30));
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridheight = 3;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lRGB, constraints);
		pToleranceRGB.add(lRGB);

		JLabel lR = new JLabel("  R");
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lR, constraints);
		pToleranceRGB.add(lR);

		sR = new JSlider(0, 255, 255);
		sR.setPreferredSize(new Dimension(140, 24));
		// The field and slider stay in sync both ways: the field's document listener pushes typed
		// numbers into the slider, and the slider's listener writes its value back into the field
		// while it is being dragged.
		fR = new MyJTextField("255", sR, 0, 255);
		((AbstractDocument) fR.getDocument()).setDocumentFilter(new IntegerDocumentFilter(100, 200));
		fR.setPreferredSize(new Dimension(34, 24));
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fR, constraints);
		pToleranceRGB.add(fR);
		// While dragging, only the text field and an optional live preview are updated; on release
		// the mask is rebuilt and recorded once, so a drag produces one history entry, not one per
		// step.
		sR.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (sR.getValueIsAdjusting() == false) {
					// The three current values are compared with the last committed triple, so a
					// release or typed value that ends where it started adds nothing to the
					// history.
					if (sR.getValue() == oldR && sG.getValue() == oldG && sB.getValue() == oldB) {
						return;
					}
					// The mask is rebuilt before the snapshot is taken, so the copy holds the
					// result for the new tolerances.
					createMask();
					oldR = sR.getValue();
					oldG = sG.getValue();
					oldB = sB.getValue();
					// Copies the mask into a fresh canvas-sized ARGB image, so the history entry
					// holds its own pixels rather than the image IDP keeps drawing into.
					BufferedImage newImage = new BufferedImage(main.canvas.getCanvasWidth(), main.canvas
							.getCanvasHeight(), BufferedImage.TYPE_INT_ARGB);
					Graphics ng = newImage.getGraphics();
					ng.drawImage(IDP.getMaskImage(), 0, 0, null);
					ng.dispose();
					main.mMaskHistory.hittoryChangeImage(newImage);

				} else {
					// Setting the text fires the field's own document listener, which sets the
					// slider to the value it already has.
					fR.setText(Integer.toString(sR.getValue()));
					if (main.mcbPreview.isSelected() == true) {
						createMask();
					}
				}
			}
		});
		constraints.gridx = 3;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(sR, constraints);
		pToleranceRGB.add(sR);

		JLabel lG = new JLabel("  G");
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lG, constraints);
		pToleranceRGB.add(lG);

		sG = new JSlider(0, 255, 255);
		sG.setPreferredSize(new Dimension(140, 24));
		fG = new MyJTextField("255", sG, 0, 255);
		((AbstractDocument) fG.getDocument()).setDocumentFilter(new IntegerDocumentFilter(100, 200));
		fG.setPreferredSize(new Dimension(34, 24));
		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fG, constraints);
		pToleranceRGB.add(fG);
		// Same release-or-drag handling as the R slider; all three RGB sliders share the
		// oldR/oldG/oldB triple.
		sG.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (sG.getValueIsAdjusting() == false) {
					if (sR.getValue() == oldR && sG.getValue() == oldG && sB.getValue() == oldB) {
						return;
					}
					createMask();
					oldR = sR.getValue();
					oldG = sG.getValue();
					oldB = sB.getValue();
					BufferedImage newImage = new BufferedImage(main.canvas.getCanvasWidth(), main.canvas
							.getCanvasHeight(), BufferedImage.TYPE_INT_ARGB);
					Graphics ng = newImage.getGraphics();
					ng.drawImage(IDP.getMaskImage(), 0, 0, null);
					ng.dispose();
					main.mMaskHistory.hittoryChangeImage(newImage);
				} else {
					fG.setText(Integer.toString(sG.getValue()));
					if (main.mcbPreview.isSelected() == true) {
						createMask();
					}
				}
			}
		});
		constraints.gridx = 3;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(sG, constraints);
		pToleranceRGB.add(sG);

		JLabel lB = new JLabel("  B");
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lB, constraints);
		pToleranceRGB.add(lB);

		sB = new JSlider(0, 255, 255);
		sB.setPreferredSize(new Dimension(140, 24));
		fB = new MyJTextField("255", sB, 0, 255);
		((AbstractDocument) fB.getDocument()).setDocumentFilter(new IntegerDocumentFilter(100, 200));
		fB.setPreferredSize(new Dimension(34, 24));
		constraints.gridx = 2;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fB, constraints);
		pToleranceRGB.add(fB);
		// Same handling as the R and G sliders, against the shared RGB triple.
		sB.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (sB.getValueIsAdjusting() == false) {
					if (sR.getValue() == oldR && sG.getValue() == oldG && sB.getValue() == oldB) {
						return;
					}
					createMask();
					oldR = sR.getValue();
					oldG = sG.getValue();
					oldB = sB.getValue();
					BufferedImage newImage = new BufferedImage(main.canvas.getCanvasWidth(), main.canvas
							.getCanvasHeight(), BufferedImage.TYPE_INT_ARGB);
					Graphics ng = newImage.getGraphics();
					ng.drawImage(IDP.getMaskImage(), 0, 0, null);
					ng.dispose();
					main.mMaskHistory.hittoryChangeImage(newImage);
				} else {
					fB.setText(Integer.toString(sB.getValue()));
					if (main.mcbPreview.isSelected() == true) {
						createMask();
					}
				}
			}
		});
		constraints.gridx = 3;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(sB, constraints);
		pToleranceRGB.add(sB);
	}

	/**
	 * Same grid as the RGB popup, but the sliders are H from 0 to 180 and S and V from 0 to 100; S
	 * and V are turned into fractions by getSrange and getVrange.
	 */
	private void createHSVPopup() {
		pToleranceHSV = new JPopupMenu();
		pToleranceHSV.setVisible(false);
		pToleranceHSV.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 14));
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		pToleranceHSV.setLayout(gridbag);

		lHSV = new ColorLabel();
		lHSV.setPreferredSize(new Dimension(30, 30));
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridheight = 3;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lHSV, constraints);
		pToleranceHSV.add(lHSV);

		JLabel lH = new JLabel("  H");
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lH, constraints);
		pToleranceHSV.add(lH);

		sH = new JSlider(0, 180, 180);
		sH.setPreferredSize(new Dimension(140, 24));
		fH = new MyJTextField("180", sH, 0, 180);
		((AbstractDocument) fH.getDocument()).setDocumentFilter(new IntegerDocumentFilter(100, 200));
		fH.setPreferredSize(new Dimension(34, 24));
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fH, constraints);
		pToleranceHSV.add(fH);
		// The three HSV sliders share the oldH/oldS/oldV triple just as the RGB sliders share
		// theirs.
		sH.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (sH.getValueIsAdjusting() == false) {
					if (sH.getValue() == oldH && sS.getValue() == oldS && sV.getValue() == oldV) {
						return;
					}
					createMask();
					oldH = sH.getValue();
					oldS = sS.getValue();
					oldV = sV.getValue();
					BufferedImage newImage = new BufferedImage(main.canvas.getCanvasWidth(), main.canvas
							.getCanvasHeight(), BufferedImage.TYPE_INT_ARGB);
					Graphics ng = newImage.getGraphics();
					ng.drawImage(IDP.getMaskImage(), 0, 0, null);
					ng.dispose();
					main.mMaskHistory.hittoryChangeImage(newImage);
				} else {
					fH.setText(Integer.toString(sH.getValue()));
					if (main.mcbPreview.isSelected() == true) {
						createMask();
					}
				}
			}
		});
		constraints.gridx = 3;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(sH, constraints);
		pToleranceHSV.add(sH);

		JLabel lS = new JLabel("  S");
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lS, constraints);
		pToleranceHSV.add(lS);

		sS = new JSlider(0, 100, 100);
		sS.setPreferredSize(new Dimension(140, 24));
		fS = new MyJTextField("100", sS, 0, 100);
		((AbstractDocument) fS.getDocument()).setDocumentFilter(new IntegerDocumentFilter(100, 200));
		fS.setPreferredSize(new Dimension(34, 24));
		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fS, constraints);
		pToleranceHSV.add(fS);
		// Same release-or-drag handling as the H slider, against the shared HSV triple.
		sS.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (sS.getValueIsAdjusting() == false) {
					if (sH.getValue() == oldH && sS.getValue() == oldS && sV.getValue() == oldV) {
						return;
					}
					createMask();
					oldH = sH.getValue();
					oldS = sS.getValue();
					oldV = sV.getValue();
					BufferedImage newImage = new BufferedImage(main.canvas.getCanvasWidth(), main.canvas
							.getCanvasHeight(), BufferedImage.TYPE_INT_ARGB);
					Graphics ng = newImage.getGraphics();
					ng.drawImage(IDP.getMaskImage(), 0, 0, null);
					ng.dispose();
					main.mMaskHistory.hittoryChangeImage(newImage);
				} else {
					fS.setText(Integer.toString(sS.getValue()));
					if (main.mcbPreview.isSelected() == true) {
						createMask();
					}
				}
			}
		});
		constraints.gridx = 3;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(sS, constraints);
		pToleranceHSV.add(sS);

		JLabel lV = new JLabel("  V");
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lV, constraints);
		pToleranceHSV.add(lV);

		sV = new JSlider(0, 100, 100);
		sV.setPreferredSize(new Dimension(140, 24));
		fV = new MyJTextField("100", sV, 0, 100);
		((AbstractDocument) fV.getDocument()).setDocumentFilter(new IntegerDocumentFilter(100, 200));
		fV.setPreferredSize(new Dimension(34, 24));
		constraints.gridx = 2;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fV, constraints);
		pToleranceHSV.add(fV);
		// Same handling as the H and S sliders, against the shared HSV triple.
		sV.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (sV.getValueIsAdjusting() == false) {
					if (sH.getValue() == oldH && sS.getValue() == oldS && sV.getValue() == oldV) {
						return;
					}
					createMask();
					oldH = sH.getValue();
					oldS = sS.getValue();
					oldV = sV.getValue();
					BufferedImage newImage = new BufferedImage(main.canvas.getCanvasWidth(), main.canvas
							.getCanvasHeight(), BufferedImage.TYPE_INT_ARGB);
					Graphics ng = newImage.getGraphics();
					ng.drawImage(IDP.getMaskImage(), 0, 0, null);
					ng.dispose();
					main.mMaskHistory.hittoryChangeImage(newImage);
				} else {
					fV.setText(Integer.toString(sV.getValue()));
					if (main.mcbPreview.isSelected() == true) {
						createMask();
					}
				}
			}
		});
		constraints.gridx = 3;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(sV, constraints);
		pToleranceHSV.add(sV);
	}

	/**
	 * Only the toolbar widgets are hidden; a popup that is already open is left as it is.
	 */
	public void close() {
		lAutomasuk.setVisible(false);
		lSelection.setVisible(false);
		cSelection.setVisible(false);
		lMode.setVisible(false);
		cMode.setVisible(false);
		lTolerance.setVisible(false);
		bTolerance.setVisible(false);
		chContiguous.setVisible(false);
	}

	/**
	 * Reverses close() for the same eight toolbar widgets.
	 */
	public void open() {
		lAutomasuk.setVisible(true);
		lSelection.setVisible(true);
		cSelection.setVisible(true);
		lMode.setVisible(true);
		cMode.setVisible(true);
		lTolerance.setVisible(true);
		bTolerance.setVisible(true);
		chContiguous.setVisible(true);
	}

	/**
	 * Opens the popup for the current mode at (x, y) in the paint panel's coordinates, for example
	 * where the user clicked on the canvas.
	 */
	public void showPopup(int x, int y) {
		if (getSelectedMode() == CS.AUTOMASK_RGB) {
			if (pToleranceRGB != null)
				pToleranceRGB.show(main.canvas.paintPanel, x, y);
		} else {
			if (pToleranceHSV != null)
				pToleranceHSV.show(main.canvas.paintPanel, x, y);
		}
	}

	/**
	 * The four getters below return raw slider values: R, G and B from 0 to 255, and H from 0 to
	 * 180.
	 */
	public int getRrange() {
		return sR.getValue();
	}

	public int getGrange() {
		return sG.getValue();
	}

	public int getBrange() {
		return sB.getValue();
	}

	public int getHrange() {
		return sH.getValue();
	}

	/**
	 * Scales the 0-100 slider to a fraction, e.g. a slider at 50 returns 0.5; getVrange does the
	 * same for V.
	 */
	public double getSrange() {
		return (double) sS.getValue() / 100.0;
	}

	public double getVrange() {
		return (double) sV.getValue() / 100.0;
	}

	/**
	 * The start point and colour are saved before the null-image check, so a later createMask()
	 * can still run once an image exists; the swatches in both popups also update even when no
	 * mask is built.
	 */
	public void createMask(int x, int y, int pcolor) {
		sX = x;
		sY = y;
		pColor = pcolor;
		Color color = new Color(IDP.getR(pColor), IDP.getG(pColor), IDP.getB(pColor));
		lRGB.setColor(color);
		lHSV.setColor(color);

		BufferedImage cImage = main.canvas.getConposeImage();
		if (cImage == null) {
			return;
		}

		// Index 0 passes the RGB tolerances, and any other index passes H plus S and V as
		// fractions to the same IDP.autoMask name, along with the new/add choice and the
		// contiguous flag.
		if (cMode.getSelectedIndex() == 0) {
			IDP.autoMask(sX, sY, cImage, pColor, getRrange(), getGrange(), getBrange(), getSelection(), chContiguous
					.isSelected());
			main.canvas.paintPanel.repaint_New();
		} else {
			IDP.autoMask(sX, sY, cImage, pColor, getHrange(), getSrange(), getVrange(), getSelection(), chContiguous
					.isSelected());
			main.canvas.paintPanel.repaint_New();

		}
	}

	/**
	 * Re-runs automask from the saved start point and colour with the current tolerances, mode,
	 * selection and contiguous setting; the slider listeners call it both for live preview and on
	 * release.
	 */
	public void createMask() {
		BufferedImage cImage = main.canvas.getConposeImage();
		// nothing to redo until a start point has been picked
		if (cImage == null || sX == -1) {
			return;
		}

		if (cMode.getSelectedIndex() == 0) {
			IDP.autoMask(sX, sY, cImage, pColor, getRrange(), getGrange(), getBrange(), getSelection(), chContiguous
					.isSelected());
			main.canvas.paintPanel.repaint_New();
		} else {
			IDP.autoMask(sX, sY, cImage, pColor, getHrange(), getSrange(), getVrange(), getSelection(), chContiguous
					.isSelected());
			main.canvas.paintPanel.repaint_New();
		}
	}

	/**
	 * Text field that drives its slider: each document change parses the whole text and moves the
	 * slider to it.
	 */
	private class MyJTextField extends JTextField implements DocumentListener {
		private static final long serialVersionUID = 1L;
		private JSlider slider;
		private int max, min;

		/**
		 * min and max are the slider's range, used to clamp typed values before they reach the
		 * slider.
		 */
		public MyJTextField(String text, JSlider slider, int min, int max) {
			super(text);
			Document dc = this.getDocument();
			dc.addDocumentListener(this);
			this.slider = slider;
			this.max = max;
			this.min = min;
		}

		public void changedUpdate(DocumentEvent e) {
			TS.trace("up");
		}

		/**
		 * Only the upper bound is checked here because inserting digits can only grow a
		 * non-negative number; e.g. typing 300 into the R field moves the slider to 255. Text that
		 * does not parse, such as an empty field, leaves the slider unchanged.
		 */
		public void insertUpdate(DocumentEvent e) {
			try {
				int val = Integer.parseInt(getText());
				if (val > max) {
					val = max;
				}
				slider.setValue(val);
			} catch (Exception e1) {
			}
		}

		/**
		 * Deleting characters can only shrink the number, so only the lower bound is checked; when
		 * the text becomes empty, the parse fails and the slider keeps its value.
		 */
		public void removeUpdate(DocumentEvent e) {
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

	/**
	 * Moves the new/add choice by step and wraps at either end: with two items, 1 + 1 gives 0 and
	 * 0 - 1 gives 1. Any overshoot wraps straight to the other end rather than by remainder, so 0
	 * + 3 also gives 0.
	 */
	public void changeMaskMode(int step) {
		int select = cSelection.getSelectedIndex();
		select += step;
		if (select < 0) {
			select = cSelection.getItemCount() - 1;
		} else if (select > cSelection.getItemCount() - 1) {
			select = 0;
		}
		cSelection.setSelectedIndex(select);
	}

	/**
	 * Same wrap-around stepping as changeMaskMode, applied to the RGB/HSV mode combo, e.g.
	 * stepping forward from HSV (index 1) lands on RGB (index 0).
	 */
	public void changeColorMode(int step) {
		int select = cMode.getSelectedIndex();
		select += step;
		if (select < 0) {
			select = cMode.getItemCount() - 1;
		} else if (select > cMode.getItemCount() - 1) {
			select = 0;
		}
		cMode.setSelectedIndex(select);
	}
}
