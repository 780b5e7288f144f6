/*
 * Shared integer and boolean codes, declared as static final fields with constant values so that
 * each use compiles to the literal value. They are grouped by purpose: dialog results, colour
 * channels, inset indices, mouse and scroll events, tool ids with their sub-modes, and history
 * entry kinds. Many groups reuse 0, 1 and 2, so a code only means something when compared with
 * constants from its own group.
 */
package constant;

public class CS{
	public final static boolean MODAL_ON = false;
	public final static boolean MODAL_OFF = true;
	public final static int SAVE = 0;
	public final static int CANSEL = 1;
	/**
	 * Zero-based positions 0 to 2 for the red, green and blue components, unlike R_CHANEL below,
	 * which is 1.
	 */
	public final static int R = 0;
	public final static int G = 1;
	public final static int B = 2;

	public final static int STRONG = 0;
	public final static int WEAK = 1;
	public final static int ZERO = 2;
	/**
	 * Four indices 0 to 3, suited to a four-slot array holding the minimum and maximum inset on
	 * each axis.
	 */
	public final static int INSET_MIN_X = 0;
	public final static int INSET_MAX_X = 1;
	public final static int INSET_MIN_Y = 2;
	public final static int INSET_MAX_Y = 3;
	public final static int INSETS_X = 0;
	public final static int INSETS_Y = 1;
	/**
	 * INSETS_X and INSETS_Y run from 0 to INSETS_DIMENSION minus one, so 2 is the number of axes.
	 */
	public final static int INSETS_DIMENSION = 2;
	public final static int LAYER_WINDOW_LAYER = 0;
	public final static int LAYER_WINDOW_RGB_CHANLE = 1;
	public final static int LAYER_WINDOW_HSV_CHANLE = 2;

	/**
	 * Index 0 is the combined view and 1 to 3 the single channels, so R_CHANEL is 1 while R above
	 * is 0.
	 */
	public final static int RGB_CHANEL = 0;
	public final static int R_CHANEL = 1;
	public final static int G_CHANEL = 2;
	public final static int B_CHANEL = 3;
	public final static int HSV_CHANEL = 0;
	public final static int H_CHANEL = 1;
	public final static int S_CHANEL = 2;
	public final static int V_CHANEL = 3;
	/**
	 * These types start at 1, not 0, unlike the channel indices above.
	 */
	public final static int CHANEL_TYPE_RGB = 1;
	public final static int CHANEL_TYPE_HSV = 2;
	public final static int MOUSE_LEFT = 0;
	public final static int MOUSE_CENTER = 1;
	public final static int MOUSE_RIGHT = 2;
	public final static int SCROLL_ZOOMIN = 0;
	public final static int SCROLL_ZOOMOUT = 1;


	/**
	 * Tool ids run from 1 to 11 without gaps.
	 */
	public final static int TOOL_MOVE = 1;
	public final static int TOOL_MASK = 2;
	/**
	 * Each sub-mode code begins with its tool's id: TOOL_MASK is 2 and its shapes are 20 to 23,
	 * and TOOL_BRUSH is 4 with BRUSH_BRUSHMODE 40.
	 */
	public final static int MASK_SQUARE = 20;
	public final static int MASK_CIRCLE = 21;
	public final static int MASK_BRUSH = 22;
	public final static int MASK_ERASER = 23;
	public final static int MASK_NEW = 0;
	public final static int MASK_ADD = 1;


	public final static int TOOL_AUTOMASK = 3;
	public final static int AUTOMASK_RGB = 0;
	public final static int AUTOMASK_HSV = 1;
	public final static int TOOL_BRUSH = 4;
	public final static int BRUSH_BRUSHMODE = 40;
	public final static int BRUSH_TEXTUREBRUSHMODE = 401;
	/**
	 * These blend modes and the group at BRUSH_CLONE both start at 0, so a brush value is read
	 * against one group at a time.
	 */
	public final static int BRUSH_NORMAL = 0;
	public final static int BRUSH_ADD = 1;
	public final static int BRUSH_SUB = 2;
	public final static int BRUSH_MASK = 3;
	public final static int BRUSH_ERASER = 4;
	public final static int BRUSH_CLONE = 0;
	public final static int BRUSH_OVER = 1;
	public final static int BRUSH_ADDITIVE = 2;
	public final static int BRUSH_MAXIMUM = 3;
	public final static int TOOL_ERASER = 5;
	public final static int ERASER_ERASER = 50;
	public final static int ERASER_TEXTUREERASER = 51;
	public final static int ERASER_NORMAL = 0;
	public final static int ERASER_MASK = 1;

	public final static int TOOL_SPOIT = 6;
	public final static int SPOIT_POINT = 0;
	public final static int SPOIT_3BY3 = 1;
	public final static int TOOL_ZOOM = 7;
	public final static int ZOOM_IN = 70;
	public final static int ZOOM_OUT = 71;
	public final static int TOOL_POISSON = 8;
	public final static int POISSON_OVER = 0;
	public final static int POISSON_ADDITIVE = 1;
	public final static int POISSON_MAXIMUM = 2;
	public final static int TOOL_SCALE = 9;
	public final static int TOOL_ROTATE = 10;
	public static final int TOOL_PERSPECTIVE = 11;
	public final static int MOUSE_MOVE = 0;
	public final static int MOUSE_PRESSED = 1;
	public final static int MOUSE_DRAGGER = 2;

	/**
	 * History kinds 90 to 97 do not overlap any tool id or sub-mode value defined above.
	 */
	public final static int HISTORY_CHANGEIMAGE = 90;
	public final static int HISTORY_CHANGEINDEX = 91;
	public final static int HISTORY_ADDIMAGE = 92;
	public final static int HISTORY_COPYIMAGE = 93;
	public final static int HISTORY_MARGEIMAGE = 94;
	public final static int HISTORY_DELETEIMAGE = 95;
	public final static int HISTORY_CHANGESIZE = 96;
	public final static int HISTORY_CHANGEIMAGESIZE = 97;

}
