/*
 * Dialog for the mask's noise cut, taking a pixel count between 1 and 10000. OK parses the number,
 * runs the cut on the live mask, and stores a copy of the result in the mask history. If the text
 * won't parse, or the user presses Cancel, the dialog just closes. The mask is changed only on OK,
 * so closing never has to restore anything.
 */
package menu.mask;

import constant.CS;
import constant.NAME;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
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
import javax.swing.text.AbstractDocument;

import main.IDP;
import main.MainPanel;

import template.TemplatePanel;

import text.IntegerDocumentFilter;

public class NoiseCut extends TemplatePanel {

	public JMenuItem menuItem;
	private static final long serialVersionUID = 1L;

	/**
	 * Pixel count passed to the noise cut; it starts at 100, and the filter keeps input to
	 * integers in 1..10000.
	 */
	private final JTextField fPx = new JTextField("100");
	private JLabel lPx = new JLabel("px");

	private final JButton bOK = new JButton(NAME.OK);
	private final JButton bCancel = new JButton(NAME.CANCEL);
	private JPanel pText = new JPanel();
	private JPanel pButton = new JPanel();

	public NoiseCut(String title, boolean resizable, boolean closable, boolean maximable, boolean minimable,
			MainPanel main) {
		super(title, resizable, closable, maximable, minimable, main);

		mainPanel = new JPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintComponent(Graphics g) {
				g.setColor(new Color(backR, backG, backB, backA));
				g.fillRect(0, 0, this.getWidth(), this.getHeight());
			}
		};

		createFrame(mainPanel);

		pText.setOpaque(false);
		pButton.setOpaque(false);

		width = 166;
		height = 100;
		setSize(width, height);

		mainPanel.setLayout(new GridLayout(2, 1));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		pText.setLayout(new GridLayout(1, 2));
		pButton.setLayout(new GridLayout(1, 2));

		fPx.setHorizontalAlignment(JTextField.RIGHT);

		((AbstractDocument) fPx.getDocument()).setDocumentFilter(new IntegerDocumentFilter(1, 10000));

		pText.add(fPx);
		pText.add(lPx);

		bOK.setPreferredSize(new Dimension(98, 26));
		bOK.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// An empty or unparsable field closes the dialog and leaves the mask untouched.
				int px = 0;
				try {
					px = Integer.parseInt(fPx.getText());
				} catch (Exception ee) {
					close();
					return;
				}

				// Clamps again to the same 1..10000 range as the document filter, so the cut never
				// gets a value outside it.
				if (px < 1) {
					px = 1;
				} else if (px > 10000) {
					px = 10000;
				}

				IDP.noisecut(px);

				// The result is drawn into a new canvas-sized ARGB image so the history entry is a
				// separate object from the live mask.
				BufferedImage newMask = new BufferedImage(main.canvas.getCanvasWidth(), main.canvas.getCanvasHeight(),
						BufferedImage.TYPE_INT_ARGB);
				Graphics ng = newMask.getGraphics();
				ng.drawImage(IDP.getMaskImage(), 0, 0, null);
				ng.dispose();

				main.mMaskHistory.hittoryChangeImage(newMask); // memory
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
		mainPanel.add(pText);
		mainPanel.add(pButton);
	}

	@Override
	public void relocate(JDesktopPane desktop) {

	}

	/**
	 * No restore step is needed here, because the mask only changes inside the OK handler.
	 */
	@Override
	public void close() {

		setVisible(false);
		main.modal(CS.MODAL_OFF);
	}

	@Override
	public void open() {

		setlocateLeftSide();
		setVisible(true);
		// Paired with the MODAL_OFF in close, which both buttons reach.
		main.modal(CS.MODAL_ON);

	}

	@Override
	public void addMenuEvent(JMenu menu) {

	}

}
