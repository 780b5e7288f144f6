/*
 * Applies a median filter with a radius of 1 to 5 to the selected layer, previewing it in a pane
 * before committing. The menu action snapshots the layer into copyImage, filters it with the
 * slider's radius and opens the pane. Releasing the slider refilters the snapshot, and the text
 * box and slider mirror each other's value. OK records copyImage and afImage in history, while
 * Cancel restores copyImage. The modal state is turned on when the pane opens and off on each path
 * that hides it.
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
import javax.swing.text.Document;

import main.IDP;
import main.MainPanel;

import menu.edit.MyMenuItem;

import template.TemplatePanel;

import window.layer.LayerItem;

public class Median extends MyMenuItem {
	private BufferedImage copyImage;
	/**
	 * Radius of the last preview, starting at 1 to match the slider. It lets the slider listener
	 * skip recomputing when the value has not changed.
	 */
	private int oldVal = 1;
	/**
	 * Radius range 1 to 5, starting at 1. The value persists between openings of the pane.
	 */
	private final JSlider sRadius = new JSlider(1, 5, 1);
	private BufferedImage afImage;

	public Median(MainPanel main) {
		super(main);
	}

	@Override
	public void addMenuEvent(JMenu menu) {
		// Built once and reused; its constructor wires the slider and text box.
		MedianPane medianPane = new MedianPane(NAME.MEDIAN, false, false, false, false, main);
		main.desktop.add(medianPane);
		JMenuItem mMedian = new JMenuItem(NAME.MEDIAN);
		sRadius.setOpaque(false);
		mMedian.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				if (item == null)
					return;
				// The snapshot must be taken before setImage so that Cancel and later radius
				// changes can start from the unfiltered image.
				copyImage = item.getImageData();
				afImage = IDP.median(copyImage, item, sRadius.getValue());
				item.setImage(afImage);
				main.canvas.paintPanel.repaint_New();
				medianPane.open();
			}
		});
		menu.add(mMedian);
	}

	private class MedianPane extends TemplatePanel {
		private static final long serialVersionUID = 1L;
		private final JButton bOK = new JButton(NAME.OK);
		private final JButton bCancel = new JButton(NAME.CANCEL);
		private JPanel pSlider = new JPanel();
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
			pSlider.setOpaque(false);
			pButton.setOpaque(false);
			width = 256;
			height = 110;
			setSize(width, height);

			{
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

				MyJTextField fRadius = new MyJTextField("1", sRadius, 1, 5);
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

				sRadius.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						// Recomputes only once a drag ends, so the median is not rerun for every
						// intermediate thumb position.
						if (!sRadius.getValueIsAdjusting()) {
							// If the radius equals the last previewed one, the layer already shows
							// this result.
							if (oldVal == sRadius.getValue()) return;
							oldVal = sRadius.getValue();
							LayerItem item = main.wLayer.layerList.getSelectedLayer();
							if (item == null) return;
							// Filters copyImage rather than the current layer, so a new radius
							// replaces the previous preview instead of compounding it.
							afImage = IDP.median(copyImage, item, sRadius.getValue());
							item.setImage(afImage);
							main.canvas.paintPanel.repaint_New();
						}
						// Runs even while the thumb is dragged, so the text box follows the slider
						// live although the image updates only on release.
						fRadius.setText(Integer.toString(sRadius.getValue()));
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
						if (sIndex == -1) {
							setVisible(false);
							main.modal(CS.MODAL_OFF);
							return;
						}
						// afImage is set when the menu item fires, so OK without touching the
						// slider still records that first preview.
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
		}

		@Override
		public void close() {
			LayerItem item = main.wLayer.layerList.getSelectedLayer();
			if (item == null) {
				setVisible(false);
				main.modal(CS.MODAL_OFF);
				return;
			}
			// Reverts the layer to the snapshot without creating a history entry.
			item.setImage(copyImage);
			main.canvas.paintPanel.repaint_New();
			setVisible(false);
			main.modal(CS.MODAL_OFF);
		}

		@Override
		public void open() {
			setlocateLeftSide();
			setVisible(true);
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
	 * Text box that pushes typed integers into the linked slider.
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
		public void changedUpdate(DocumentEvent e) {}

		@Override
		public void insertUpdate(DocumentEvent e) {
			try {
				// Insertions clamp only to the maximum: typing "9" moves the slider to 5.
				// Unparseable text such as "" is ignored.
				int val = Integer.parseInt(getText());
				if(val > max) val = max;
				slider.setValue(val);
			} catch (Exception e1) {
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			try {
				// Deletions clamp only to the minimum: deleting the "1" of "10" leaves "0" and
				// sets the slider to 1. An empty box fails to parse and leaves the slider
				// unchanged.
				int val = Integer.parseInt(getText());
				if(val < min) val = min;
				slider.setValue(val);
			} catch (Exception e1) {
			}
		}
	}
}
