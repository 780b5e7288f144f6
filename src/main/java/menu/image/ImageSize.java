/*
 * Provides a modal dialog that resizes the canvas and every layer to a new width and height. open
 * reads the current canvas size into oldWidth and oldHeight and fills the two fields. When the
 * constrain box is ticked, editing one field rewrites the other in proportion. OK clamps the size
 * to 1..3000, resizes the canvas, scales each layer by the new-to-old ratios and records the old
 * and new sizes and layer data in the history. Both buttons end in close, which hides the dialog
 * and turns the modal state off.
 */
package menu.image;

import constant.CS;
import constant.NAME;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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

import template.TemplatePanel;

import text.IntegerDocumentFilter;

import window.layer.LayerItem;

/**
 * 画像サイズ変更パネルの生成を行います。
 *
 */
public class ImageSize extends TemplatePanel {
	public JMenuItem menuItem;
	private static final long serialVersionUID = 1L;
	/**
	 * Unit choices for the two combo boxes; pixels is the only unit offered.
	 */
	private enum Vertical {
		pixels
	}

	private final JComboBox cWidth = new JComboBox(Vertical.values());
	private final JComboBox cHeight = new JComboBox(Vertical.values());
	
	private final JCheckBox cbConstrain = new JCheckBox(NAME.CONTRAINPROPORTIONS, true);
	
	/**
	 * Each field starts as "0" and is refilled with the canvas size by open.
	 */
	private final MyJTextField fWidth = new MyJTextField("0", 1, 3000);
	private final MyJTextField fHeight = new MyJTextField("0", 1, 3000);

	private final JButton bOK = new JButton(NAME.OK);
	private final JButton bCancel = new JButton(NAME.CANCEL);

	private final JPanel pWidth = new JPanel();
	private final JPanel pHeight = new JPanel();
	private final JPanel pCheckBox = new JPanel();
	private final JPanel pButton = new JPanel();

	public ImageSize(String title, boolean resizable, boolean closable, boolean maximable, boolean minimable,
			MainPanel main) {
		super(title, resizable, closable, maximable, minimable, main);
		mainPanel = new JPanel() {
			private static final long serialVersionUID = 1L;

			public void paintComponent(Graphics g) {
				g.setColor(new Color(backR, backG, backB, backA));
				g.fillRect(0, 0, this.getWidth(), this.getHeight());
			}
		};
		
		createFrame(mainPanel);
		// Each field is told which partner field to rewrite when proportions are constrained.
		fHeight.setControl(fWidth);
		fWidth.setControl(fHeight);
		pWidth.setOpaque(false);
		pHeight.setOpaque(false);
		pCheckBox.setOpaque(false);
		pButton.setOpaque(false);
		this.setContentPane(mainPanel);

		width = 262;
		height = 174;
		setSize(width, height);

		mainPanel.setLayout(new GridLayout(4, 1));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

		fWidth.setHorizontalAlignment(JTextField.RIGHT);
		((AbstractDocument) fWidth.getDocument()).setDocumentFilter(new IntegerDocumentFilter(1, 3000));
		fHeight.setHorizontalAlignment(JTextField.RIGHT);
		((AbstractDocument) fHeight.getDocument()).setDocumentFilter(new IntegerDocumentFilter(1, 3000));
		
		pWidth.setLayout(new GridLayout(1, 3));
		pWidth.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 24));
		pHeight.setLayout(new GridLayout(1, 3));
		pHeight.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 24));
		
		JLabel lWidth = new JLabel(NAME.WIDTH + ":", JButton.RIGHT);
		pWidth.add(lWidth);
		pWidth.add(fWidth);
		pWidth.add(cWidth);

		JLabel lHeight = new JLabel(NAME.HEIGHT + ":", JButton.RIGHT);
		pHeight.add(lHeight);
		pHeight.add(fHeight);
		pHeight.add(cHeight);

		pCheckBox.add(cbConstrain);

		bOK.setPreferredSize(new Dimension(98, 26));
		bOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				int width = 0;
				int height = 0;
				// Text that does not parse, such as an empty field, closes the dialog without
				// resizing anything.
				try {
					 width = Integer.parseInt(fWidth.getText());
					 height = Integer.parseInt(fHeight.getText());
				} catch (NumberFormatException ex) {
					close();
					return;
				}
				
				
				// A width over 3000 is cut to 3000, and height is recomputed from the old aspect
				// ratio in place of what was typed. With an old canvas of 2000 by 1000 and an
				// entry of 4000 by 2000, the scale is 1.5 and height becomes 1500.
				if (width < 1)
					width = 1;
				else if (width > 3000) {
					width = 3000;
					double sc = (double) width / (double) oldWidth;
					height = (int) ((double) oldHeight * sc);
				}
				
				// The height check runs after the width check, so it sees any height the width
				// clamp produced. A height over 3000 likewise sets width from the old ratio.
				if (height < 1)
					height = 1;
				else if (height > 3000) {
					height = 3000;
					double sc = (double) height / (double) oldHeight;
					width = (int) ((double) oldWidth * sc);
				}
				

				// キャンバスのサイズを変更する
				main.canvas.paintPanel.reSize(width, height);
				// キャンバスのサイズ変更に合わせてパネルも小さく/大きくする
				main.canvas.paintPanel.scalePanel();

				//変換前のレイヤーを保存します。
				LinkedList<LayerItem> oldLayerList = main.wLayer.layerList.getAllLayerData();
				
				//高さ/幅の拡大/縮小比を計算します。
				double dx = (double) width / (double) (oldWidth);
				// Each scale factor is new size over old size: shrinking 800 by 600 to 400 by 300
				// gives 0.5 for both. oldWidth and oldHeight come from open, so the canvas resize
				// above does not change them.
				double dy = (double) height / (double) (oldHeight);
				
				//各レイヤーをリサイズします。
				for (int i = 0; i < main.wLayer.layerList.getLayerListSize(); i++) {
					// Every layer is resized with the same factors and the target canvas size.
					LayerItem item = main.wLayer.layerList.getLayerItem(i);
					IDP.changeLayerSize(item, dx, dy, width, height);
				}
				
				//変換後のレイヤーを取得します。
				LinkedList<LayerItem> newLayerList = main.wLayer.layerList.getAllLayerData();

				//ヒストリーに設定する
				main.mHistory.hittoryChangeImageSize(oldWidth, oldHeight, width, height, oldLayerList, newLayerList);
				
				//リペイントします。
				main.canvas.paintPanel.repaint_New();

				close();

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
		
		mainPanel.add(pWidth);
		mainPanel.add(pHeight);
		mainPanel.add(pCheckBox);
		mainPanel.add(pButton);
	}
	
	public void close() {
		setVisible(false);
		main.modal(CS.MODAL_OFF);
	}

	/**
	 * Canvas size captured by open. The ratios and clamps in the OK action depend on these, so the
	 * dialog has to be shown through open.
	 */
	private int oldWidth;
	private int oldHeight;
	
	public void open() {
		setlocateCenter();
		oldWidth = main.canvas.getCanvasWidth();
		oldHeight = main.canvas.getCanvasHeight();
		// Each field receives its own old length first and the partner's second, so a proportional
		// edit of width rescales the old height, and the reverse.
		fWidth.setOldLength(oldWidth, oldHeight);
		fHeight.setOldLength(oldHeight, oldWidth);
		fWidth.setText(Integer.toString(oldWidth));
		fHeight.setText(Integer.toString(oldHeight));
		setVisible(true);
		main.modal(CS.MODAL_ON);
	}

	public void relocate(JDesktopPane desktop) {
		
	}

	public void addMenuEvent(JMenu menu) {
		menuItem = new JMenuItem(NAME.IMAGESIZE);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				open();
			}
		});
		menu.add(menuItem);
		
	}

	/**
	 * Size field that, while the constrain box is ticked, keeps its partner field in proportion to
	 * the sizes read at open.
	 */
	private class MyJTextField extends JTextField implements DocumentListener {
		private static final long serialVersionUID = 1L;
		private MyJTextField tField;
		/**
		 * This field's dimension at open and the partner's dimension at open, both set through
		 * setOldLength.
		 */
		private int oldlengthSelf;
		private int oldlengthRise;
		
		public MyJTextField(String string, int min, int max) {
			super(string);
			Document dc = this.getDocument();
			dc.addDocumentListener(this);
		}

		public void setControl(MyJTextField tField) {
			this.tField = tField;
		}
		
		@Override
		public void changedUpdate(DocumentEvent e) {
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			try {
				double val = Integer.parseInt(this.getText());
				// The partner becomes oldlengthRise scaled by val over oldlengthSelf, truncated.
				// With an old canvas of 800 by 600, typing 400 for width sets height to 300. Text
				// that does not parse leaves the partner unchanged.
				if (cbConstrain.isSelected()) {
					double sc = val / (double) oldlengthSelf;
					tField.setText(Integer.toString((int) ((double) oldlengthRise * sc)));
				}
			} catch (Exception ex) {
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			try {
				double val = Integer.parseInt(this.getText());
				if (cbConstrain.isSelected()) {
					// Deletions use the same proportional rule as insertions.
					double sc = val / (double) oldlengthSelf;
					tField.setText(Integer.toString((int) ((double) oldlengthRise * sc)));
				}
			} catch (Exception ex) {
			}
			
		}

		public void setOldLength(int lengthSl, int lengthRi) {
			this.oldlengthSelf = lengthSl;
			this.oldlengthRise = lengthRi;
		}
	}

}
