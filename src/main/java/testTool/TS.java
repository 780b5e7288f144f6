/*
 * Prints console messages and times one task at a time: TaskStart prints a label and records the
 * start time, and TaskEnd prints the milliseconds since then. Both share one static start time, so
 * starting a second task before ending the first overwrites it.
 */
package testTool;

public class TS{

	static long StartTime = 0;
	static long FinishTime = 0;

	public static void TaskStart(String taskName){
		System.out.println(taskName);
		StartTime = System.currentTimeMillis();
	}

	public static void TaskEnd(){
		FinishTime = System.currentTimeMillis();
		System.out.println("実行にかかった時間: " + (FinishTime - StartTime) + "ミリ秒。");
	}

	public static void trace(String s){
		System.out.println(s);
	}

	public static void trace(int i){
		System.out.println(i);
	}

	public static void trace(boolean b){
		System.out.println(b);
	}

	public static void trace(double d){
		System.out.println(d);
	}

	public static void trace(Exception e){
		e.printStackTrace();
	}

}
