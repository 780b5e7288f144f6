package toolbar;

import main.MainPanel;

/**
 * Base for tool controls that are shown or hidden as a group.
 */
public abstract class ToolList{
	
	protected MainPanel main, main_2;
	
	public ToolList(MainPanel main) {
		
		this.main = main_2 = main;
		
	}
	
	public abstract void open();
	
	public abstract void close();
	
	
}
