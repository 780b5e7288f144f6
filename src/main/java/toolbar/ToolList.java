/*
 * Base class for toolbar groups: it keeps the main panel and requires open and close.
 */
package toolbar;

import main.MainPanel;

public abstract class ToolList{
	
	protected MainPanel main;
	
	public ToolList(MainPanel main) {
		
		this.main = main;
		
	}
	
	public abstract void open();
	
	public abstract void close();
	
	
}
