/*
 * Runs the Canvas Size dialog: open() saves the current canvas width and height and shows them in
 * two fields, and OK applies new values. OK parses both fields, closes without any change when
 * parsing fails or the size is the same, and otherwise clamps each side to 1..3000, resizes and
 * rescales the paint panel, records the old and new sizes in history and repaints. All exits go
 * through close(), which hides the pane and ends the modal state that open() starts.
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

import main.MainPanel;

import template.TemplatePanel;

import text.IntegerDocumentFilter;

public class CanvasSize extends TemplatePanel {

	public JMenuItem menuItem;

	private static final long serialVersionUID = 1L;

	/**
	 * The only unit listed, so both combo boxes offer just pixels.
	 */
	private enum Vertical {
		pixels
	}

	private final JTextField fWidth = new JTextField("0");
	private final JTextField fHeight = new JTextField("0");
	private final JComboBox cWidth = new JComboBox(Vertical.values());
	private final JComboBox cHeight = new JComboBox(Vertical.values());

	private final JButton bOK = new JButton(NAME.OK);
	private final JButton bCancel = new JButton(NAME.CANCEL);

	private final JPanel pWidth = new JPanel();
	private final JPanel pHeight = new JPanel();
	private final JPanel pButton = new JPanel();

	/**
	 * Saved by open(); OK uses them to spot an unchanged size and as the before values in history.
	 */
	private int oldWidth;
	private int oldHeight;

	public CanvasSize(String title, boolean resizable, boolean closable,
			boolean maximable, boolean minimable, final MainPanel main) {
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

		pWidth.setOpaque(false);
		pHeight.setOpaque(false);
		pButton.setOpaque(false);

		this.setContentPane(mainPanel);

		width = 262;
		height = 154;
		this.setSize(width, height);

		mainPanel.setLayout(new GridLayout(3, 1));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

		fWidth.setHorizontalAlignment(JTextField.RIGHT);
		((AbstractDocument) fWidth.getDocument()).setDocumentFilter(new IntegerDocumentFilter(1, 2000));
		fHeight.setHorizontalAlignment(JTextField.RIGHT);
		((AbstractDocument) fHeight.getDocument()).setDocumentFilter(new IntegerDocumentFilter(1, 2000));

		pWidth.setLayout(new GridLayout(1, 3));
		pWidth.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 24));
		pHeight.setLayout(new GridLayout(1, 3));
		pHeight.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 24));

		JLabel lWidth = new JLabel(NAME.WIDTH + ":", JLabel.RIGHT);
		pWidth.add(lWidth);
		pWidth.add(fWidth);
		pWidth.add(cWidth);

		JLabel lHeight = new JLabel(NAME.HEIGHT + ":", JLabel.RIGHT);
		pHeight.add(lHeight);
		pHeight.add(fHeight);
		pHeight.add(cHeight);

		bOK.setPreferredSize(new Dimension(98, 26));
		bOK.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				int swidth = 0;
				int sheight = 0;

				// A field that doesn't parse, e.g. an empty one, ends the dialog with the canvas
				// unchanged.
				try {
					swidth = Integer.parseInt(fWidth.getText());
					sheight = Integer.parseInt(fHeight.getText());
				} catch (Exception ee) {
					close();
					return;
				}

				if ((swidth == oldWidth) && (sheight == oldHeight)) {
					close();
					return;
				}

				// Each side is clamped on its own, e.g. 5000 × 0 becomes 3000 × 1.
				int minVal = 1;
				int maxVal = 3000;
				if (swidth < minVal) {
					swidth = minVal;
				} else if (swidth > maxVal) {
					swidth = maxVal;
				}

				if (sheight < minVal) {
					sheight = minVal;
				} else if (sheight > maxVal) {
					sheight = maxVal;
				}

				// リサイズを全体反映
				main.canvas.paintPanel.reSize(swidth, sheight);
				main.canvas.paintPanel.scalePanel();

				// 履歴に登録
				main.mHistory.hittoryChangeSize(oldWidth, oldHeight, swidth,
						sheight);

				// 新規書き込みで再描画
				main.canvas.paintPanel.repaint_New();

				close();

			}
		});

		bCancel.setPreferredSize(new Dimension(98, 26));
		bCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		// pButtonにまとめてさらにmainPanelに追加
		pButton.add(bOK);
		pButton.add(bCancel);

		mainPanel.add(pWidth);
		mainPanel.add(pHeight);
		mainPanel.add(pButton);

	}

	@Override
	public void close() {
		// Paired with main.modal(CS.MODAL_ON) in open(). OK, Cancel and the no-change paths all leave
		// through here.
		setVisible(false);
		main.modal(CS.MODAL_OFF);
	}

	@Override
	public void open() {
		setlocateCenter();

		// 現時点での値を保持
		oldWidth = main.canvas.getCanvasWidth();
		oldHeight = main.canvas.getCanvasHeight();
		fWidth.setText(Integer.toString(oldWidth));
		fHeight.setText(Integer.toString(oldHeight));

		setVisible(true);

		main.modal(CS.MODAL_ON);
	}

	public void relocate(JDesktopPane desktop) {

	}

	public void addMenuEvent(JMenu image) {

		menuItem = new JMenuItem(NAME.CANVASSIZE);

		// Each menu selection calls open(), which reads the canvas size again and fills both
		// fields.
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				open();
			}
		});

		image.add(menuItem);

	}
}
