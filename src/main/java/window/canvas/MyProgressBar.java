/*
 * Shows a fixed 200 by 60 internal frame holding one progress bar that only animates in
 * indeterminate mode while work runs. The constructor builds a content panel that fills itself
 * with the inherited background colour and alpha, and sets that panel non-opaque so a translucent
 * fill shows what lies beneath. Callers pair open() and close(). Each open() puts the value back
 * to 0 and restarts the animation.
 */
package window.canvas;

import constant.CS;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.JDesktopPane;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import main.MainPanel;

import template.TemplatePanel;

/**
 * Small frame around an indeterminate progress bar. open() calls main.modal(CS.MODAL_ON) before it shows
 * the frame, and close() calls main.modal(CS.MODAL_OFF) after it hides it.
 */
public class MyProgressBar extends TemplatePanel {

	private static final long serialVersionUID = 1L;

	private JProgressBar pBar;
	
	public MyProgressBar(String title, boolean isResizable, boolean isClosable, boolean isMaximizable,
			boolean isIconifiable, MainPanel main){
		
		super(title, isResizable, isClosable, isMaximizable, isIconifiable, main);

		// paintComponent does not call super, so the panel's only painting is this fill with
		// backR, backG, backB and backA.
		mainPanel = new JPanel() {

			private static final long serialVersionUID = 1L;

			public void paintComponent(Graphics g) {
				g.setColor(new Color(backR, backG, backB, backA));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};

		this.createFrame(mainPanel);
		mainPanel.setOpaque(false);
		
		// The range is 0 to 100, but the value is only ever set to 0, so the bar shows progress
		// only through indeterminate mode.
		pBar = new JProgressBar(0, 100);
		pBar.setValue(0);
		
		mainPanel.setLayout(new GridLayout(1, 1));
		mainPanel.add(pBar);

		// Size is fixed here and ignores the resizable flag given to the constructor.
		width = 200;
		height = 60;
		this.setSize(width, height);
		
		this.setFrameIcon(null);
	}

	public void addMenuEvent(JMenu menu) {}

	public void close() {
		this.setVisible(false);
		main.modal(CS.MODAL_OFF);
		// The animation is stopped after the frame is hidden, so the hidden bar no longer runs its
		// indeterminate cycle.
		pBar.setIndeterminate(false);
	}

	public void open() {
		main.modal(CS.MODAL_ON);
		this.setVisible(true);
		setlocateCenter();
		
		// The value is reset on every open, so a later switch out of indeterminate mode starts
		// from empty.
		pBar.setValue(0);
		pBar.setIndeterminate(true);
	}

	public void relocate(JDesktopPane desktop) {
	}
}
