/*
 * Shows a small internal frame with two image toggle buttons, zoom in and zoom out. Each button's
 * listener sets the other button to the opposite state, so one of them stays selected.
 * getSelectedMode reports which mode is active, and getZoomrate returns a fixed factor of 1.2.
 * relocate places the frame directly below main.wTool when that tool is selected, and level with
 * it otherwise.
 */
package old;

import constant.CS;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import main.MainPanel;

import template.TemplatePanel;

public class ZoomWindow extends TemplatePanel {

	private static final long serialVersionUID = 1L;
	private JToggleButton zoomin;
	private JToggleButton zoomout;
	/**
	 * The rate has no setter, so it stays 1.2.
	 */
	private	double zoomrate = 1.2;
	
	private LinkedList<JToggleButton> buttonList = new LinkedList<JToggleButton>();
	public boolean zoomAction = false;
	
	public ZoomWindow(String title, boolean resizable, boolean closable, boolean maximable, boolean minimable, MainPanel main) {
		super(title, resizable, closable, maximable, minimable, main);
		mainPanel = new JPanel() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void paintComponent(Graphics g) {
				g.setColor(new Color(219, 221, 227, backA));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		createFrame(mainPanel);
		
		mainPanel.setLayout(new GridLayout(2, 1));
		
		width = 50;
        height = 102;
        
        zoomin = new JToggleButton();
        // The listener reads zoomout only when clicked, which happens after zoomout is assigned
        // below. Deselecting zoom in by clicking it selects zoom out, so a mode is always active
        // after any click.
        zoomin.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(zoomin.isSelected())
					zoomout.setSelected(false);
				else
					zoomout.setSelected(true);
			}
		});
        addButton(zoomin, "zoomin.png");
        // Zoom in starts selected, so getSelectedMode returns ZOOM_IN by default.
        zoomin.setSelected(true);
        zoomout = new JToggleButton();
        zoomout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(zoomout.isSelected())
					zoomin.setSelected(false);
				else
					zoomin.setSelected(true);
			}
		});
        addButton(zoomout, "zoomout.png");
        
        setSize(width, height);
        setFrameIcon(null);
        setVisible(true);
	}
	
	/**
	 * 선택된 버튼정보를 주기위해 만들어 놓았다.
	 * 1. 돋보기로 확대 -> 70을 리턴
	 * 2. 돋보기로 축소 -> 71을 리턴
	 */
	public int getSelectedMode() {
		// The check runs in order, so zoom in wins if both buttons were ever selected; 0 is
		// returned only when neither is.
		if (zoomin.isSelected())
			return CS.ZOOM_IN;
		else if (zoomout.isSelected())
			return CS.ZOOM_OUT;
		return 0;
	}
	
	@Override
	public void addMenuEvent(JMenu menu) {
		
	}

	@Override
	public void close() {
		setVisible(false);
	}

	@Override
	public void open() {
		relocate(main.desktop);
		setVisible(true);
	}

	@Override
	public void relocate(JDesktopPane desktop) {
		// The frame is offset by wTool's height only when wTool is selected, which puts it just
		// below that tool; otherwise it sits at wTool's own position.
		int p = (main.wTool.isSelected()) ? main.wTool.getSize().height : 0;
		setLocation(main.wTool.getLocation().x, main.wTool.getLocation().y + p);
	}
	
	private void addButton(JToggleButton button, String name) {
		// getResource resolves the image name relative to this class's package. Each button is
		// added in call order, filling the two-row grid from the top.
		ImageIcon icon = new ImageIcon(getClass().getResource(name));
		button.setIcon(icon);
		mainPanel.add(button);
		buttonList.add(button);
	}

	public double getZoomrate() {
		return zoomrate;
	}
	
}
