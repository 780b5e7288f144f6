/*
 * Builds the five look-and-feel check items in the window menu and switches the Swing look when
 * one is chosen. Each item's listener forces its own check on, installs its look with UIManager,
 * and calls reCheck so that only one item stays checked. Every look switch ends with the same
 * steps: refresh the main frame's component tree, clear internal-frame icons, and reset the tool
 * and colour windows. Items whose name is not among the installed looks are disabled. setDesign
 * applies a look by name without touching the checkmarks.
 */
package window;

import design.MySynthStyleFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.synth.SynthLookAndFeel;

import main.MainPanel;

/**
 * 「ウィンドウ」(デザイン切替)メニュー
 */
public class DesignWindow {
	//メインクラス
	private MainPanel main;
	
	//サポートデザイン
	public JCheckBoxMenuItem windowDesignNimbus,windowDesignMetal,windowDesignWindos,windowDesignMac,windowDesignGTK;
	/**
	 * Holds the five items in menu order; reCheck walks it to uncheck all but one, so the items
	 * behave like a radio group.
	 */
	private ArrayList<JCheckBoxMenuItem> designList = new ArrayList<JCheckBoxMenuItem>();
	
	/**
	 * 「ウィンドウ」(デザイン切替)メニュー生成メソッド
	 * @param {JMenu} menuWindow 「ウィンドウ」メニュー
	 */
	public DesignWindow(JMenu menuWindow, MainPanel _main){
		// Kept for the look-switching methods, which refresh main.frame, clear icons on
		// main.desktop's frames and reset the tool and colour windows.
		main = _main;
		
		// Nimbus
		windowDesignNimbus = new JCheckBoxMenuItem("Nimbus");
		windowDesignNimbus.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent e) {
				// A click on an already checked item toggles it off before the listener runs, so
				// the item is forced back on before the others are cleared; the other four
				// listeners follow the same order.
				windowDesignNimbus.setSelected(true);
				actionNimbus();
				reCheck(windowDesignNimbus);
			}
		});
		menuWindow.add(windowDesignNimbus);
		// Nimbus is the only item checked when the menu is built.
		windowDesignNimbus.setSelected(true);
		designList.add(windowDesignNimbus);

		// Metal
		windowDesignMetal = new JCheckBoxMenuItem("Metal");
		windowDesignMetal.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent e) {
				windowDesignMetal.setSelected(true);
				actionMetal();
				reCheck(windowDesignMetal);
			}
		});
		menuWindow.add(windowDesignMetal);
		designList.add(windowDesignMetal);

		// Windows
		windowDesignWindos = new JCheckBoxMenuItem("Windows");
		windowDesignWindos.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent e) {
				windowDesignWindos.setSelected(true);
				actionWindows();
				reCheck(windowDesignWindos);
			}
		});
		menuWindow.add(windowDesignWindos);
		designList.add(windowDesignWindos);

		// Mac
		windowDesignMac = new JCheckBoxMenuItem("Mac");
		windowDesignMac.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent e) {
				windowDesignMac.setSelected(true);
				actionMac();
				reCheck(windowDesignMac);
			}
		});
		menuWindow.add(windowDesignMac);
		designList.add(windowDesignMac);

		// GTK
		windowDesignGTK = new JCheckBoxMenuItem("GTK");
		windowDesignGTK.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent e) {
				windowDesignGTK.setSelected(true);
				actionGTK();
				reCheck(windowDesignGTK);
			}
		});
		menuWindow.add(windowDesignGTK);
		designList.add(windowDesignGTK);

		// An item is enabled only when the name given here matches the name of an installed look
		// and feel exactly, including case (GTK's is "GTK+"). A name that does not match stays
		// disabled.
		windowDesignNimbus.setEnabled(isSupportedLAF("Nimbus"));
		windowDesignWindos.setEnabled(isSupportedLAF("Windows"));
		windowDesignMetal.setEnabled(isSupportedLAF("Metal"));
		windowDesignMac.setEnabled(isSupportedLAF("Mac"));
		windowDesignGTK.setEnabled(isSupportedLAF("GTK+"));
	}
	
	/**
	 * デザイン選択
	 * 
	 * @param {String} name 切り替えるデザイン名
	 */
	public void setDesign(String name) {
		// Names are compared exactly and case-sensitively: an unknown name does nothing, and null
		// throws NullPointerException. GTK is matched as "GTK" here, but the enabled check uses
		// "GTK+".
		if(name.equals("Windows")) {
			actionWindows();
		} else if(name.equals("Nimbus")){
			actionNimbus();
		} else if(name.equals("Metal")){
			actionMetal();
		} else if(name.equals("Mac")){
			actionMac();
		} else if(name.equals("GTK")){
			actionGTK();
		}
	}
	
	/**
	 * サポートしているルック＆フィールかどうかチェックする
	 * @param {String} name LookAndFeel名
	 * @return {boolean} isSupport trueだとサポートしている, falseだとない。
	 */
	private boolean isSupportedLAF(String name){
		// The installed names are fetched again on every call, so the constructor's five checks
		// query UIManager five times. The method returns true on the first exact match.
		String[] suppportLaf = getSuppoprtedLAF();

		for(int i=0; i<suppportLaf.length; i++){
			if(name.equals(suppportLaf[i])){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * サポートLAF名を配列に取得
	 * @return 配列
	 */
	private String[] getSuppoprtedLAF() {
		// getName gives display names, not class names, and those are what the constructor's
		// strings are compared with.
		UIManager.LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();
		String[] ret = new String[info.length];
		for (int i=0; i<info.length; i++) {
			ret[i] = info[i].getName();
		}
		return ret;
	}
	
	/**
	 * メニューのチェックを再評価
	 * @param {JCheckBoxMenuItem} cItem 状態を変化させる項目
	 */
	protected void reCheck(JCheckBoxMenuItem cItem) {
		// Items are compared by identity; if cItem is not in the list, every item ends up
		// unchecked.
		Iterator<JCheckBoxMenuItem> cList = designList.iterator();
		while(cList.hasNext()) {
			JCheckBoxMenuItem c = cList.next();
			if(cItem == c) {
				continue;
			}
			c.setSelected(false);
		}
	}
	
	/**
	 * デザイン Metal
	 */
	private void actionMetal() {
		try{
			// On any of the four failures the trace is printed and the previous look stays
			// installed, but the refresh and the steps after it still run.
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		SwingUtilities.updateComponentTreeUI(main.frame);

		// Refreshing can give internal frames whose icon is null the new look's default icon
		// again, so icons are cleared after the refresh, not before.
		deleteIcon();
		// These calls come after the refresh, which replaced every UI delegate, so whatever they
		// set is not overwritten by it.
		main.wTool.releasedButton();
		main.wColor.setSliderUI();
		main.wColor.lColor.paletteWindow.setSliderUI();
	}

	/**
	 * 全内部ウィンドウのタイトルバーのアイコンを消す
	 */
	private void deleteIcon() {
		// getAllFrames also returns iconified frames, so their icons are cleared too.
		JInternalFrame [] frames = main.desktop.getAllFrames();
		for(int i=0; i<frames.length; i++){
			frames[i].setFrameIcon(null);
		}
	}

	/**
	 * デザイン Windows
	 */
	private void actionWindows() {
		try{
			// The steps are the same as for Metal; only the class name passed to UIManager
			// differs.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		SwingUtilities.updateComponentTreeUI(main.frame);

		deleteIcon();
		main.wTool.releasedButton();
		main.wColor.setSliderUI();
		main.wColor.lColor.paletteWindow.setSliderUI();
	}


	/**
	 * デザイン Nimbus
	 */
	private void actionNimbus() {
		try{
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
			// This runs only if Nimbus was installed without an exception. It wraps the factory
			// currently set in MySynthStyleFactory before the tree refresh below, so refreshed
			// components take their styles from the wrapper.
			SynthLookAndFeel.setStyleFactory(new MySynthStyleFactory(SynthLookAndFeel.getStyleFactory()));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		SwingUtilities.updateComponentTreeUI(main.frame);

		deleteIcon();
		main.wTool.releasedButton();
		main.wColor.setSliderUI();
		main.wColor.lColor.paletteWindow.setSliderUI();
	}
	
	/**
	 * デザイン GTK
	 */
	protected void actionGTK() {
		try{
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		SwingUtilities.updateComponentTreeUI(main.frame);
		
		deleteIcon();
		main.wTool.releasedButton();
		main.wColor.setSliderUI();
		main.wColor.lColor.paletteWindow.setSliderUI();
	}
	
	
	/**
	 * デザイン Mac
	 */
	protected void actionMac() {
		try{
			// The steps are the same as for Metal; if this class cannot be loaded, the catch
			// prints the trace and the current look stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.mac.MacLookAndFeel");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		SwingUtilities.updateComponentTreeUI(main.frame);

		deleteIcon();
		main.wTool.releasedButton();
		main.wColor.setSliderUI();
		main.wColor.lColor.paletteWindow.setSliderUI();
	}
}
