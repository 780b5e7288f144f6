/*
 * Builds the zoom tools: two toggle buttons for zoom-in and zoom-out mode, a rate label, and a
 * button that opens a popup for setting the rate. The popup holds two text field and slider pairs
 * that share one grid cell, and only the pair for the current mode is visible. Each field and its
 * slider keep each other in step through listeners, and getZoomrate turns the visible slider's
 * percentage into a factor. The popup must exist before any mode switch, since the mode methods
 * touch its fields.
 */
package toolbar;

import constant.CS;
import constant.NAME;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import main.MainPanel;

import text.IntegerDocumentFilter;

public class ZoomToolBar extends ToolList {
	private JToggleButton bZoomin;
	private JToggleButton bZoomout;
	private JButton bRate;
	private JLabel lRate;

	private JPopupMenu pRate;

	private JTextField fMagnificationRate;
	private JSlider sMagnificationRate;
	private JTextField fReductionRate;
	private JSlider sReductionRate;
	public boolean zoomAction = false;

	public ZoomToolBar(MainPanel w) {
		super(w);

		// 拡大ボタン
		bZoomin = new JToggleButton();
		bZoomin.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		bZoomin.setIcon(new ImageIcon(getClass().getResource("zoomin.png")));
		// Clicking a selected toggle deselects it, so this listener switches to the other mode to
		// keep exactly one button selected; clicking an already selected bZoomin ends with
		// bZoomout selected.
		bZoomin.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (bZoomin.isSelected())
					setZoominMode();
				else
					setZoomoutMode();
			}
		});
		// setSelected fires no ActionEvent, so the popup fields, still null here, are not touched.
		bZoomin.setSelected(true);
		w.toolbar.add(bZoomin);

		// 縮小ボタン
		bZoomout = new JToggleButton();
		bZoomout.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		bZoomout.setIcon(new ImageIcon(getClass().getResource("zoomout.png")));
		bZoomout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (bZoomout.isSelected())
					setZoomoutMode();
				else
					setZoominMode();
			}
		});
		w.toolbar.add(bZoomout);

		// 拡大／縮小率表示
		lRate = new JLabel("    " + NAME.RATE);
		w.toolbar.add(lRate);

		// 拡大／縮小率入力階層ボタン
		bRate = new JButton();
		bRate.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		bRate.setIcon(new ImageIcon(getClass().getResource("popupmenu.png")));
		bRate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JButton b = (JButton) e.getSource();
				// The null check guards clicks made before createPopup has run.
				if (pRate != null)
					pRate.show(b, 0, b.getHeight());
			}
		});
		w.toolbar.add(bRate);

		// Must run before any mode switch, because setZoominMode and setZoomoutMode read the
		// popup's fields.
		createPopup();
		// The controls start hidden until open() is called.
		close();
	}

	/** 拡大モード */
	protected void setZoominMode() {
		// Both mode methods keep the toggles mutually exclusive and show only the field and slider
		// for the matching rate.
		bZoomin.setSelected(true);
		bZoomout.setSelected(false);
		fMagnificationRate.setVisible(true);
		sMagnificationRate.setVisible(true);
		fReductionRate.setVisible(false);
		sReductionRate.setVisible(false);
	}

	/** 縮小モード */
	protected void setZoomoutMode() {
		bZoomin.setSelected(false);
		bZoomout.setSelected(true);
		fMagnificationRate.setVisible(false);
		sMagnificationRate.setVisible(false);
		fReductionRate.setVisible(true);
		sReductionRate.setVisible(true);
	}

	/** 選択されている描画ツールのコマンドIDを返す */
	public int getSelectedMode() {
		if (bZoomin.isSelected())
			return CS.ZOOM_IN;
		else if (bZoomout.isSelected())
			return CS.ZOOM_OUT;
		// Returned only when neither toggle is selected.
		return 0;
	}

	/** 拡大／縮小率入力メニューの作成 */
	private void createPopup() {
		pRate = new JPopupMenu();
		pRate.setVisible(false);
		pRate.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 8));
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		pRate.setLayout(gridbag);

		JLabel lr = new JLabel(NAME.RATE);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lr, constraints);
		pRate.add(lr);

		// Magnification runs from 100 to 150 percent and starts at 120, so the factor is 1.2 to
		// 1.5.
		sMagnificationRate = new JSlider(100, 150, 120);
		fMagnificationRate = new MyJTextField("120", sMagnificationRate, 100, 150);
		((AbstractDocument) fMagnificationRate.getDocument())
				.setDocumentFilter(new IntegerDocumentFilter(100, 150));
		fMagnificationRate.setPreferredSize(new Dimension(34, 24));
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fMagnificationRate, constraints);
		pRate.add(fMagnificationRate);

		sReductionRate = new JSlider(50, 100, 80);
		fReductionRate = new MyJTextField("80", sReductionRate, 50, 100);
		((AbstractDocument) fReductionRate.getDocument())
				.setDocumentFilter(new IntegerDocumentFilter(50, 100));
		fReductionRate.setPreferredSize(new Dimension(34, 24));
		// Shares cell (1,0) with the magnification field; this works because only one of the two
		// is visible at a time.
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fReductionRate, constraints);
		pRate.add(fReductionRate);
		// Hidden because the tool starts in zoom-in mode.
		fReductionRate.setVisible(false);

		JLabel ps = new JLabel("%  ");
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(ps, constraints);
		pRate.add(ps);

		sMagnificationRate.setPreferredSize(new Dimension(140, 24));
		sMagnificationRate.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// setText fires document events back into MyJTextField, which sets the slider to
				// the value it already has; JSlider fires no change for an equal value, so the
				// loop stops.
				fMagnificationRate.setText(Integer.toString(sMagnificationRate.getValue()));
			}
		});
		constraints.gridx = 3;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(sMagnificationRate, constraints);
		pRate.add(sMagnificationRate);

		sReductionRate.setPreferredSize(new Dimension(140, 24));
		sReductionRate.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				fReductionRate.setText(Integer.toString(sReductionRate.getValue()));
			}
		});
		constraints.gridx = 3;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(sReductionRate, constraints);
		pRate.add(sReductionRate);
		sReductionRate.setVisible(false);
	}

	/**
	 * Pushes typed values into its slider, clamped at the range ends.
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
				// Insertions can only make the number too large, so only max is checked; with a
				// range of 100 to 150, typing 160 moves the slider to 150. Text that does not
				// parse, such as the empty text left by setText's removal, is ignored.
				int val = Integer.parseInt(this.getText());
				if (val > max)
					val = max;
				slider.setValue(val);
			} catch (Exception e2) {
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			try {
				// Removals can only make the number too small, so only min is checked; deleting
				// the last digit of 120 leaves 12, which moves the slider to 100.
				int val = Integer.parseInt(this.getText());
				if (val < min)
					val = min;
				slider.setValue(val);
			} catch (Exception e2) {
			}
		}

	}

	@Override
	public void close() {
		// Hides only the toolbar controls; the popup keeps its own visibility.
		bZoomin.setVisible(false);
		bZoomout.setVisible(false);
		lRate.setVisible(false);
		bRate.setVisible(false);
	}

	@Override
	public void open() {
		bZoomin.setVisible(true);
		bZoomout.setVisible(true);
		lRate.setVisible(true);
		bRate.setVisible(true);
	}

	public void showPopup(int x, int y) {
		// Shows the same rate popup at the given point on the paint panel instead of under bRate.
		if (pRate != null)
			pRate.show(main.canvas.paintPanel, x, y);
	}

	/** 拡大／縮小時の倍率 */
	public double getZoomrate() {
		// Picks the rate by bZoomin alone: magnification 120 gives 1.2 and reduction 80 gives 0.8.
		if (bZoomin.isSelected())
			return sMagnificationRate.getValue() / 100.;
		else
			return sReductionRate.getValue() / 100.;
	}
}
