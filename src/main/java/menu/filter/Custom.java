/*
 * Lets the user type a 5×5 kernel plus an offset and a scale, previews the filtered selected
 * layer, and then commits or reverts the change. The menu action snapshots the layer into
 * copyImage, runs IDP.custom on it, shows the result and opens the pane. Apply reruns the filter
 * from that same snapshot with the current fields, OK records copyImage and afImage in history,
 * and Cancel puts copyImage back. The three getters read the 27 shared text fields, clamp each
 * number and reset unparseable text. Opening the pane turns the modal state on, and each path that
 * hides it turns it off.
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
import javax.swing.JTextField;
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

public class Custom extends MyMenuItem {
	/**
	 * Snapshot taken when the menu item fires. Every preview is computed from it and Cancel
	 * restores it, so repeated Apply clicks do not stack filters on top of each other.
	 */
	private BufferedImage copyImage;
	/**
	 * Latest filtered result, which OK hands to history as the after image.
	 */
	private BufferedImage afImage;
	/**
	 * Indices 0 to 24 hold the kernel in row-major order, 25 holds the offset and 26 the scale.
	 * The getters and the pane layout both depend on this numbering.
	 */
	private MyJTextField[] fCustom;

	public Custom(MainPanel main) {
		super(main);
	}

	@Override
	public void addMenuEvent(JMenu menu) {
		JMenuItem mCustom = new JMenuItem(NAME.CUSTOM);
		// Only 25 cells are built in the loop; indices 25 and 26 are created separately below with
		// wider boxes.
		fCustom = new MyJTextField[27];
		for (int i = 0; i < 25; i++) {
			fCustom[i] = new MyJTextField("0", -255, 255);
			fCustom[i].setPreferredSize(new Dimension(34, 24));
		}
		fCustom[25] = new MyJTextField("0", -255, 255);
		fCustom[25].setPreferredSize(new Dimension(48, 24));
		((AbstractDocument) fCustom[25].getDocument()).setDocumentFilter(new IntegerDocumentFilter(-255, 255));
		fCustom[26] = new MyJTextField("0", -100, 100);
		fCustom[26].setPreferredSize(new Dimension(48, 24));
		// Index 12 is row 2, column 2 (5*2+2), the kernel centre. With every other cell 0, offset
		// 0 and scale 1, the starting kernel is a single 1 in the centre.
		fCustom[12].setText("1");
		fCustom[26].setText("1");
		// Built once and reused on every invocation. Its constructor lays out fCustom, so the
		// fields must exist before this line.
		MedianPane medianPane = new MedianPane(NAME.CUSTOM, false, false, false, false, main);
		main.desktop.add(medianPane);
		mCustom.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				// With no layer selected nothing is filtered and the pane stays closed.
				if (item == null)
					return;
				// The snapshot must be taken before setImage replaces the layer's image, because
				// Apply, OK and Cancel all use it.
				copyImage = item.getImageData();
				afImage = IDP.custom(copyImage, item, getCustomVal(), getOffset(), getScale());
				item.setImage(afImage);
				main.canvas.paintPanel.repaint_New();
				medianPane.open();
			}
		});
		menu.add(mCustom);
	}

	private class MedianPane extends TemplatePanel {
		private static final long serialVersionUID = 1L;
		private final JButton bAppry = new JButton(NAME.APPLY);
		private final JButton bOK = new JButton(NAME.OK);
		private final JButton bCancel = new JButton(NAME.CANCEL);
		private JPanel pCustom = new JPanel();
		private JPanel pButton = new JPanel();

		public MedianPane(String title, boolean resizable, boolean closable, boolean maximable, boolean minimable,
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
			pCustom.setOpaque(false);
			pButton.setOpaque(false);
			width = 286;
			height = 164;
			setSize(width, height);

			{
				GridBagLayout gridbag = new GridBagLayout();
				GridBagConstraints constraints = new GridBagConstraints();
				pCustom.setLayout(gridbag);
				constraints.gridheight = 1;
				constraints.gridwidth = 1;
				for (int y = 0; y < 5; y++) {
					for (int x = 0; x < 5; x++) {
						constraints.gridx = x;
						constraints.gridy = y;
						// Row-major placement: for example, the cell at x=2, y=1 is index 7.
						gridbag.setConstraints(fCustom[5 * y + x], constraints);
						pCustom.add(fCustom[5 * y + x]);
					}
				}

				bAppry.setPreferredSize(new Dimension(68, 24));
				bAppry.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						LayerItem item = main.wLayer.layerList.getSelectedLayer();
						// If the selection is gone, hide the pane and release the modal state
						// without touching any image.
						if (item == null) {
							setVisible(false);
							main.modal(CS.MODAL_OFF);
							return;
						}
						// Recomputes from copyImage rather than from the layer's current image, so
						// each click applies the present fields to the original pixels.
						afImage = IDP.custom(copyImage, item, getCustomVal(), getOffset(), getScale());
						item.setImage(afImage);
						main.canvas.paintPanel.repaint_New();
					}
				});
				bOK.setPreferredSize(new Dimension(68, 24));
				bOK.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						int sIndex = main.wLayer.layerList.getSelectedLayerIndex();
						if (sIndex == -1) {
							setVisible(false);
							main.modal(CS.MODAL_OFF);
							return;
						}
						// The snapshot is stored as the before image and the last preview as the
						// after image. The layer already shows afImage, so no setImage is needed
						// here.
						main.mHistory.hittoryChangeImage(sIndex, copyImage, afImage);
						main.canvas.paintPanel.repaint_New();
						setVisible(false);
						main.modal(CS.MODAL_OFF);
					}
				});
				bCancel.setPreferredSize(new Dimension(68, 24));
				bCancel.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						close();
					}
				});

				GridBagLayout gridbag4 = new GridBagLayout();
				GridBagConstraints constraints4 = new GridBagConstraints();
				JPanel pOffset = new JPanel();
				pOffset.setOpaque(false);
				pOffset.setLayout(gridbag4);
				JLabel lOffset = new JLabel("+");
				lOffset.setPreferredSize(new Dimension(12, 24));
				constraints4.gridheight = 1;
				constraints4.gridwidth = 1;
				constraints4.gridx = 0;
				constraints4.gridy = 0;
				gridbag4.setConstraints(lOffset, constraints4);
				pOffset.add(lOffset);
				constraints4.gridx = 1;
				gridbag4.setConstraints(fCustom[25], constraints4);
				pOffset.add(fCustom[25]);
				JLabel lOffset2 = new JLabel("/");
				lOffset2.setPreferredSize(new Dimension(12, 24));
				constraints4.gridx = 0;
				constraints4.gridy = 1;
				gridbag4.setConstraints(lOffset2, constraints4);
				pOffset.add(lOffset2);
				constraints4.gridx = 1;
				gridbag4.setConstraints(fCustom[26], constraints4);
				pOffset.add(fCustom[26]);

				GridBagLayout gridbag3 = new GridBagLayout();
				GridBagConstraints constraints3 = new GridBagConstraints();
				pButton.setLayout(gridbag3);
				constraints3.gridwidth = 2;
				constraints3.gridheight = 1;
				constraints3.gridy = 0;
				// The offset/scale block sits in row 0 and the three buttons in rows 2 to 4 of the
				// same column.
				gridbag3.setConstraints(pOffset, constraints3);
				pButton.add(pOffset);

				constraints3.gridheight = 1;
				constraints3.gridy = 2;
				gridbag3.setConstraints(bAppry, constraints3);
				pButton.add(bAppry);
				constraints3.gridy = 3;
				gridbag3.setConstraints(bOK, constraints3);
				pButton.add(bOK);
				constraints3.gridy = 4;
				gridbag3.setConstraints(bCancel, constraints3);
				pButton.add(bCancel);

				GridBagLayout gridbag2 = new GridBagLayout();
				GridBagConstraints constraints2 = new GridBagConstraints();
				pButton.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
				mainPanel.setLayout(gridbag2);
				// The kernel grid spans columns 0 to 4, so the button column is placed starting at
				// column 5.
				constraints2.gridheight = 5;
				constraints2.gridwidth = 5;
				constraints2.gridx = 0;
				constraints2.gridy = 0;
				gridbag2.setConstraints(pCustom, constraints2);
				mainPanel.add(pCustom);
				constraints2.gridwidth = 2;
				constraints2.gridx = 5;
				gridbag2.setConstraints(pButton, constraints2);
				mainPanel.add(pButton);
			}
		}

		@Override
		public void close() {
			LayerItem item = main.wLayer.layerList.getSelectedLayer();
			if (item == null) {
				setVisible(false);
				main.modal(CS.MODAL_OFF);
				return;
			}
			// Reverts the layer to the snapshot. History is not touched, so a cancelled preview
			// leaves no entry.
			item.setImage(copyImage);
			main.canvas.paintPanel.repaint_New();
			setVisible(false);
			main.modal(CS.MODAL_OFF);
		}

		@Override
		public void open() {
			setlocateLeftSide();
			setVisible(true);
			// Paired with main.modal(CS.MODAL_OFF) on every path that hides this pane.
			main.modal(CS.MODAL_ON);
		}

		@Override
		public void relocate(JDesktopPane desktop) {
		}

		@Override
		public void addMenuEvent(JMenu menu) {
		}
	}

	/**
	 * Text box created with an initial text and a min/max range; it registers itself as a listener
	 * on its own document.
	 */
	private class MyJTextField extends JTextField implements DocumentListener {
		private static final long serialVersionUID = 1L;
		private int max;
		private int min;
	
		public MyJTextField(String string, int min, int max) {
			super(string);
			Document dc = getDocument();
			dc.addDocumentListener(this);
			this.max = max;
			this.min = min;
		}
		
		@Override
		public void changedUpdate(DocumentEvent e) {}

		@Override
		public void insertUpdate(DocumentEvent e) {
			try {
				int val = Integer.parseInt(getText());
				if(val > max) val = max;
				else if(val < min) val = min;
			} catch (Exception e1) {
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			try {
				try {
					int val = Integer.parseInt(getText());
					if(val > max) val = max;
					else if(val < min) val = min;
				} catch (Exception e1) {
				}
			} catch (Exception e1) {
			}
		}
	}
	
	/**
	 * Parsed as a double and clamped to [-100, 100]: "250" gives 100 and "-0.5" stays -0.5, while
	 * the field keeps its text. Unparseable text such as "" is reset to "1" and returns 1.
	 */
	protected double getScale() {
		double dSc;
		try {
			dSc = Double.parseDouble(fCustom[26].getText());
			if (dSc > 100)
				dSc = 100;
			else if (dSc < -100)
				dSc = -100;
		} catch (Exception ee) {
			fCustom[26].setText("1");
			dSc = 1;
		}
		return dSc;
	}

	/**
	 * Parsed as an int and clamped to [-100, 100], so the text "200" yields 100. Text like "1.5"
	 * fails Integer.parseInt, so the field is reset to "0" and 0 is returned.
	 */
	protected int getOffset() {
		int iSc;
		try {
			iSc = Integer.parseInt(fCustom[25].getText());
			if (iSc > 100)
				iSc = 100;
			else if (iSc < -100)
				iSc = -100;
		} catch (Exception ee) {
			fCustom[25].setText("0");
			iSc = 0;
		}
		return iSc;
	}

	/**
	 * Each of the 25 cells is handled on its own: "150" becomes 100, and an unparseable cell is
	 * reset to "0" and read as 0 while the other cells keep their values.
	 */
	protected double[] getCustomVal() {
		double[] customVal = new double[25];
		for (int i = 0; i < customVal.length; i++) {
			try {
				customVal[i] = Double.parseDouble(fCustom[i].getText());
				if (customVal[i] > 100)
					customVal[i] = 100;
				else if (customVal[i] < -100)
					customVal[i] = -100;
			} catch (Exception ee) {
				fCustom[i].setText("0");
				customVal[i] = 0;
			}
		}
		return customVal;
	}
}
