/*
 * Abstract base for edit-menu builders. It stores the MainPanel given at construction so that
 * subclasses' addMenuEvent listeners can reach the layers, canvas and tools.
 */
package menu.edit;

import javax.swing.JMenu;

import main.MainPanel;

public abstract class MyMenuItem {
	
	protected MainPanel main;
	
	//===============================================================
	//	コンストラクタ
	//===============================================================
	public MyMenuItem(MainPanel main) {
		this.main = main;
	}
	
	//===============================================================
	//	メニューイベント追加
	//===============================================================
	public abstract void addMenuEvent(JMenu menu);
}
