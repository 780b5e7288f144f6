/*
 * Hosts the image-editing canvas: a scroll pane whose view is a centring panel that holds
 * PaintPanel, which turns mouse and key input into edits of layers, the mask or the view scale.
 * Each edit goes through one Task object per tool, chosen on every event by
 * wTool.getSelectedMode(). While main.isModal() is false, only the scale, rotate and perspective
 * tasks run, and a press outside their frame asks whether to add their result as a new layer.
 * After a change, repaint_New rebuilds conposeImage from the checked layers and draws it over a
 * checkerboard into taskImage, which paintComponent stretches onto the panel and the navigator
 * also shows. Canvas coordinates are panel coordinates divided by wNavigator.getScale(). reSize,
 * called from openCanvas, allocates the canvas-sized images; until it runs, repaint_New,
 * scalePanel and setCenter do nothing.
 */
package window.canvas;

import constant.CS;
import constant.NAME;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import main.IDP;
import main.MainPanel;

import template.TemplatePanel;

import window.layer.LayerItem;

public class CanvasWindow extends TemplatePanel {
	public JScrollPane scrollPane;
	/**
	 * Viewport of scrollPane; its view is centerPane, and the zoom and scale code scroll it
	 * through the setViewPosition methods below.
	 */
	public JViewport view;
	public PaintPanel paintPanel;
	/**
	 * Canvas size in pixels, set by reSize; every layer composite, new mask and transform result
	 * in this class is made at this size.
	 */
	private int canvasWidth;
	private int canvasHeight;
	/**
	 * Opaque checkerboard built by reSize. Drawing it first onto taskImage covers the whole
	 * previous frame, so taskImage is never cleared.
	 */
	private BufferedImage BGImage;
	/**
	 * Composite of the checked layers in canvas coordinates, rebuilt by composeImage. The
	 * automask, eyedropper, mask brush and texture tools sample it, and while it is null no canvas
	 * has been sized yet.
	 */
	private BufferedImage conposeImage;
	/**
	 * What the panel shows: the background with the channel view of the composite on top,
	 * stretched by the scale when painted; the navigator is given the same image.
	 */
	private BufferedImage	taskImage;
	/**
	 * Last pointer position in panel coordinates, not canvas ones, used to place the cursor
	 * overlays. mouseExited moves it to -1024 so the overlays fall outside the panel.
	 */
	private int MouseX = 0;
	private int MouseY = 0;
	/**
	 * Holds paintPanel inside the viewport; its FlowLayout centres the canvas across, and
	 * setCenter moves it down with a top border.
	 */
	private JPanel centerPane;

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the composite from the last composeImage call; the eraser preview builds its own
	 * composite and does not change this one.
	 */
	public BufferedImage getConposeImage() {
		return conposeImage;
	}

	/**
	 * Sends key and mouse events to one Task per tool, chosen by wTool.getSelectedMode(). While
	 * main.isModal() is false, only TOOL_SCALE, TOOL_ROTATE and TOOL_PERSPECTIVE get mouse
	 * events and draw icons.
	 */
	public class PaintPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		/**
		 * One Task per tool, all made in the constructor and kept for the panel's life, so the
		 * stroke state inside them lasts from one event to the next.
		 */
		private TaskMove				taskMove;
		private TaskMask				taskMask;
		private TaskAutomask		taskAutomask;
		private TaskBrush				taskBrush;
		private TaskEraser			taskEraser;
		private TaskSpoit				taskSpoit;
		private TaskZoom				taskZoom;
		private TaskPoisson			taskPoisson;
		/**
		 * The three transform tasks are public; each needs an image from setTranceformImage and
		 * corners from setControlPoint before its drawIcon runs, since drawIcon draws that image.
		 */
		public TaskScale				taskScale;
		public TaskRotate				taskRotate;
		public TaskPerspective	taskPerspective;
		/**
		 * True from a left press until the next release that reaches the tool handlers; TaskMask
		 * draws its outline only while it is set.
		 */
		private boolean PenPressed;

		/**
		 * Free four-corner warp: each corner handle can be dragged on its own, a drag inside the
		 * shape moves all four, and a press outside offers to apply IDP.perspective as a new
		 * layer.
		 */
		public class TaskPerspective extends Task {
			/**
			 * Corners as they were at the last release. A move adds the total pointer offset since
			 * the press to these, so repeated drag events do not pile up.
			 */
			private int[] oldCtlPointX = new int[4];
			private int[] oldCtlPointY = new int[4];
			/**
			 * Live corners in canvas coordinates, in the order set by setControlPoint: (x0,y0),
			 * (x0,y1), (x1,y1), (x1,y0), which runs round the rectangle.
			 */
			private int[] ctlPointX = new int[4];
			private int[] ctlPointY = new int[4];
			private BufferedImage tranceImage;
			/**
			 * Press point in canvas coordinates; drags measure their offset from here until the
			 * next press.
			 */
			private int oldX = -1;
			private int oldY;
			private int newX;
			private int newY;
			/**
			 * Which handle is being dragged; a press sets at most one, and release clears them
			 * all.
			 */
			private boolean[] ctrPoint = new boolean[4];
			private boolean move = false;
			private String layerName;

			@Override
			public void mousePressed(MouseEvent e) {
				// Dividing by the scale gives canvas coordinates: at scale 2.0, a press at panel
				// point (100, 60) lands on canvas point (50, 30).
				double sc = main.wNavigator.getScale();
				oldX = (int) (e.getX() / sc);
				oldY = (int) (e.getY() / sc);
				Polygon rect = new Polygon(ctlPointX, ctlPointY, 4);

				// A handle is hit when the squared distance is under 16, that is within 4 canvas
				// pixels. With a handle at (10, 20), a press at (12, 23) gives 4 + 9 = 13 and
				// grabs it. Handles are tried from 0 to 3, and the first hit wins.
				if (((ctlPointX[0] - oldX) * (ctlPointX[0] - oldX))
						+ ((ctlPointY[0] - oldY) * (ctlPointY[0] - oldY)) < 16) {
					ctrPoint[0] = true;
				} else if (((ctlPointX[1] - oldX) * (ctlPointX[1] - oldX))
						+ ((ctlPointY[1] - oldY) * (ctlPointY[1] - oldY)) < 16) {
					ctrPoint[1] = true;
				} else if (((ctlPointX[2] - oldX) * (ctlPointX[2] - oldX))
						+ ((ctlPointY[2] - oldY) * (ctlPointY[2] - oldY)) < 16) {
					ctrPoint[2] = true;
				} else if (((ctlPointX[3] - oldX) * (ctlPointX[3] - oldX))
						+ ((ctlPointY[3] - oldY) * (ctlPointY[3] - oldY)) < 16) {
					ctrPoint[3] = true;
				} else if (rect.contains(oldX, oldY)) {
					// A press inside the quadrilateral starts a move of all four corners;
					// Polygon.contains tests the shape as it now stands, even when it is no longer
					// a rectangle.
					move = true;
				} else {
					// A press outside both asks whether to apply. Yes ends modal mode and adds the
					// warped image as a new layer, Cancel ends modal mode and drops the warp, and
					// No or closing the dialog keeps the warp open for more editing.
					int ans = JOptionPane.showConfirmDialog(null, NAME.APPLYQS,
							main.frame.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);

					if (ans == JOptionPane.YES_OPTION) {
						main.modal(CS.MODAL_OFF);
						// IDP.perspective maps the whole of tranceImage into the four corners
						// of a canvas-sized image.
						BufferedImage perspectImage = IDP.perspective(tranceImage, ctlPointX,
								ctlPointY, getCanvasWidth(), getCanvasHeight());

						// composeImage paints index 0 last, so the new layer lands on top of the
						// others; the source layer is not changed here.
						main.wLayer.layerList.addLayer("new" + layerName, 0,
								perspectImage);

						main.wTool.perspective = false;
					} else if (ans == JOptionPane.CANCEL_OPTION) {
						main.modal(CS.MODAL_OFF);
						main.wTool.perspective = false;
					}
				}
			}

			@Override
			public void mouseDragedEvent(MouseEvent e) {
				double sc = main.wNavigator.getScale();
				newX = (int) (e.getX() / sc);
				newY = (int) (e.getY() / sc);
				// A move rebuilds all four corners from the release-time set plus the offset from
				// the press. A handle drag puts that one corner straight on the pointer.
				if (move) {
					for (int i = 0; i < 4; i++) {
						ctlPointX[i] = oldCtlPointX[i] + (newX - oldX);
						ctlPointY[i] = oldCtlPointY[i] + (newY - oldY);
					}
				} else if (ctrPoint[0]) {
					ctlPointX[0] = newX;
					ctlPointY[0] = newY;
				} else if (ctrPoint[1]) {
					ctlPointX[1] = newX;
					ctlPointY[1] = newY;
				} else if (ctrPoint[2]) {
					ctlPointX[2] = newX;
					ctlPointY[2] = newY;
				} else if (ctrPoint[3]) {
					ctlPointX[3] = newX;
					ctlPointY[3] = newY;
				}
				// repaint_New recomposes the layers as well as repainting, so the warp preview is
				// drawn over a current composite.
				repaint_New();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Copying the live corners into the old ones commits this drag, so the next move
				// starts from where the shape now is.
				for (int i = 0; i < ctrPoint.length; i++) {
					ctrPoint[i] = false;
					oldCtlPointX[i] = ctlPointX[i];
					oldCtlPointY[i] = ctlPointY[i];
				}
				move = false;
			}

			@Override
			public void drawIcon(Graphics g) {
				double sc = main.wNavigator.getScale();
				// The warp is recomputed on each paint with the same call that Yes uses, so the
				// preview shows what would be added. The handles are drawn in canvas pixels, and
				// the whole image is then stretched by the scale.
				BufferedImage drawImage = IDP.perspective(tranceImage, ctlPointX, ctlPointY,
						getCanvasWidth(), getCanvasHeight());
				// IDP.perspective returns an image, so a Graphics is taken to draw the
				// handles onto that image.
				Graphics2D bg = (Graphics2D) drawImage.getGraphics();
				bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);

				bg.setColor(Color.black);
				// Handles are 8-pixel circles centred on each corner in canvas pixels, so they
				// grow and shrink with the zoom.
				bg.drawOval(ctlPointX[0] - 4, ctlPointY[0] - 4, 8, 8);
				bg.drawOval(ctlPointX[1] - 4, ctlPointY[1] - 4, 8, 8);
				bg.drawOval(ctlPointX[2] - 4, ctlPointY[2] - 4, 8, 8);
				bg.drawOval(ctlPointX[3] - 4, ctlPointY[3] - 4, 8, 8);
				Polygon drawPol = new Polygon();
				drawPol.addPoint(ctlPointX[0], ctlPointY[0]);
				drawPol.addPoint(ctlPointX[1], ctlPointY[1]);
				drawPol.addPoint(ctlPointX[2], ctlPointY[2]);
				drawPol.addPoint(ctlPointX[3], ctlPointY[3]);
				bg.drawPolygon(drawPol);
				bg.dispose();

				Graphics2D g2 = (Graphics2D) g;
				g2.drawImage(drawImage, 0, 0,
						(int) (getCanvasWidth() * sc),
						(int) (getCanvasHeight() * sc), null);
			}

			@Override
			public void keyPressedEvent(KeyEvent e) {
			}

			/**
			 * point holds x0, x1, y0, y1. For {10, 50, 20, 80}, the corners become (10,20),
			 * (10,80), (50,80), (50,20). Both the live and the release-time sets get them, so the
			 * first move starts from this rectangle; name is kept to label the new layer.
			 */
			public void setControlPoint(int[] point, String name) {
				layerName = name;
				ctlPointX[0] = point[0];
				ctlPointX[1] = point[0];
				ctlPointX[2] = point[1];
				ctlPointX[3] = point[1];
				ctlPointY[0] = point[2];
				ctlPointY[1] = point[3];
				ctlPointY[2] = point[3];
				ctlPointY[3] = point[2];
				oldCtlPointX[0] = point[0];
				oldCtlPointX[1] = point[0];
				oldCtlPointX[2] = point[1];
				oldCtlPointX[3] = point[1];
				oldCtlPointY[0] = point[2];
				oldCtlPointY[1] = point[3];
				oldCtlPointY[2] = point[3];
				oldCtlPointY[3] = point[2];
			}

			/**
			 * The image is kept by reference and read on every paint and on apply.
			 */
			public void setTranceformImage(BufferedImage copyImage) {
				tranceImage = copyImage;
			}
		}

		/**
		 * Rotates the image about rtCenter: a left press inside the frame turns it, any other
		 * button inside moves it, and a press outside offers to apply the rotation as a new layer.
		 */
		public class TaskRotate extends Task {
			/**
			 * oldCtlPoint holds the unrotated rectangle, shifted by moves but never turned;
			 * ctlPoint is that rectangle turned by direction. Drawing and apply both start from
			 * the unrotated set.
			 */
			private int[] oldCtlPointX = new int[4];
			private int[] oldCtlPointY = new int[4];
			private int[] ctlPointX = new int[4];
			private int[] ctlPointY = new int[4];
			private BufferedImage tranceImage;
			private int oldX = -1;
			private int oldY;
			private int newX;
			private int newY;
			private boolean move = false;
			private boolean rotate = false;
			/**
			 * Current angle in radians, as Graphics2D.rotate takes it; setControlPoint resets it
			 * to 0.
			 */
			private double direction = 0;
			/**
			 * Angle offset fixed at the press, so the frame does not jump when a turn starts.
			 */
			private double stDirection;
			/**
			 * Turning centre, set by setControlPoint to the middle of the rectangle and carried
			 * along by moves.
			 */
			private Point rtCenter = new Point(0, 0);
			private String layerName;

			@Override
			public void mousePressed(MouseEvent e) {
				double sc = main.wNavigator.getScale();
				oldX = (int) (e.getX() / sc);
				oldY = (int) (e.getY() / sc);
				Polygon rect = new Polygon(ctlPointX, ctlPointY, 4);

				if (rect.contains(oldX, oldY)) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						// atan2(dx, dy) measures the pointer's angle round rtCenter from the y
						// axis. Storing direction plus that angle makes the drag formula give back
						// the current direction at the press point, so only further pointer travel
						// turns the image.
						stDirection = direction
								+ Math.atan2((oldX - rtCenter.x), (oldY - rtCenter.y));
						rotate = true;
					} else {
						move = true;
					}
				} else {
					// Outside the frame, the apply question works as in the perspective task; No
					// leaves the rotation open.
					int ans = JOptionPane.showConfirmDialog(null, NAME.APPLYQS,
							main.frame.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);

					if (ans == JOptionPane.YES_OPTION) {
						main.modal(CS.MODAL_OFF);

						// The result is a transparent canvas-sized image, with the unrotated
						// source drawn at its old corner through the rotated Graphics, the same
						// way drawIcon draws the preview.
						BufferedImage rtImage = new BufferedImage(
								getCanvasWidth(), getCanvasHeight(),
								BufferedImage.TYPE_INT_ARGB);

						Graphics2D dg = (Graphics2D) rtImage.getGraphics();
						dg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
								RenderingHints.VALUE_ANTIALIAS_ON);
						if (direction != 0) {
							dg.rotate(direction, rtCenter.x, rtCenter.y);
						}
						dg.drawImage(tranceImage, oldCtlPointX[0], oldCtlPointY[0],
								null);

						main.wLayer.layerList.addLayer("new" + layerName, 0,
								rtImage);

						main.wTool.rotate = false;

					} else if (ans == JOptionPane.CANCEL_OPTION) {
						main.modal(CS.MODAL_OFF);
						main.wTool.rotate = false;
					}
				}
			}

			@Override
			public void mouseDragedEvent(MouseEvent e) {
				double sc = main.wNavigator.getScale();
				newX = (int) (e.getX() / sc);
				newY = (int) (e.getY() / sc);
				// Moves here are step by step: each event shifts both corner sets and the centre
				// by the distance since the last event, then makes this point the new base.
				if (move) {
					int moveX = newX - oldX;
					int moveY = newY - oldY;

					for (int i = 0; i < 4; i++) {
						ctlPointX[i] += moveX;
						ctlPointY[i] += moveY;
						oldCtlPointX[i] += moveX;
						oldCtlPointY[i] += moveY;
					}
					rtCenter.x += moveX;
					rtCenter.y += moveY;
					oldX = newX;
					oldY = newY;
				} else if (rotate) {
					// Each corner's unrotated offset from rtCenter goes through x cos - y sin and
					// x sin + y cos, the same map Graphics2D.rotate applies, so the frame matches
					// the drawn image. With direction pi/2, an offset of (20, 0) becomes (0, 20).
					direction = stDirection
							- Math.atan2((newX - rtCenter.x), (newY - rtCenter.y));

					for (int i = 0; i < 4; i++) {
						int rtX = oldCtlPointX[i] - rtCenter.x;
						int rtY = oldCtlPointY[i] - rtCenter.y;

						ctlPointX[i] = (int) ((rtX * Math.cos(direction)) - (rtY * Math
								.sin(direction))) + rtCenter.x;
						ctlPointY[i] = (int) ((rtX * Math.sin(direction)) + (rtY * Math
								.cos(direction))) + rtCenter.y;
					}
				}
				repaint_New();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Release only ends the gesture; the corners are not committed, because each turn
				// starts again from the unrotated set.
				move = false;
				rotate = false;
			}

			@Override
			public void drawIcon(Graphics g) {
				double sc = main.wNavigator.getScale();
				// The image goes on under the rotated transform, which is then undone, so the
				// centre mark and the frame are drawn in plain coordinates with the already-turned
				// corners.
				BufferedImage drawImage = new BufferedImage(getCanvasWidth(),
						getCanvasHeight(), BufferedImage.TYPE_INT_ARGB);
				Graphics2D dg = (Graphics2D) drawImage.getGraphics();
				dg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);

				if (direction != 0) {
					dg.rotate(direction, rtCenter.x, rtCenter.y);
				}
				dg.drawImage(tranceImage, oldCtlPointX[0], oldCtlPointY[0], null);
				if (direction != 0) {
					dg.rotate(-direction, rtCenter.x, rtCenter.y);
				}

				dg.setColor(Color.black);
				// Centre mark: a 9-pixel circle with a 1-pixel dot at rtCenter.
				dg.drawOval(rtCenter.x - 5, rtCenter.y - 5, 9, 9);
				dg.drawOval(rtCenter.x - 1, rtCenter.y - 1, 1, 1);

				Polygon drawPol = new Polygon();
				drawPol.addPoint(ctlPointX[0], ctlPointY[0]);
				drawPol.addPoint(ctlPointX[1], ctlPointY[1]);
				drawPol.addPoint(ctlPointX[2], ctlPointY[2]);
				drawPol.addPoint(ctlPointX[3], ctlPointY[3]);
				dg.drawPolygon(drawPol);

				// The canvas-sized preview is stretched by the scale onto the panel.
				g.drawImage(drawImage, 0, 0,
						(int) (getCanvasWidth() * sc),
						(int) (getCanvasHeight() * sc), null);
			}

			@Override
			public void keyPressedEvent(KeyEvent e) {
			}

			public void setControlPoint(int[] point, String name) {
				layerName = name;
				ctlPointX[0] = point[0];
				ctlPointX[1] = point[0];
				ctlPointX[2] = point[1];
				ctlPointX[3] = point[1];
				ctlPointY[0] = point[2];
				ctlPointY[1] = point[3];
				ctlPointY[2] = point[3];
				ctlPointY[3] = point[2];
				oldCtlPointX[0] = point[0];
				oldCtlPointX[1] = point[0];
				oldCtlPointX[2] = point[1];
				oldCtlPointX[3] = point[1];
				oldCtlPointY[0] = point[2];
				oldCtlPointY[1] = point[3];
				oldCtlPointY[2] = point[3];
				oldCtlPointY[3] = point[2];
				// Each new rotation starts unturned round the rectangle's middle; for {10, 50, 20,
				// 80}, the centre is (30, 50).
				direction = 0;
				rtCenter.x = (point[0] + point[1]) / 2;
				rtCenter.y = (point[2] + point[3]) / 2;
			}

			public void setTranceformImage(BufferedImage copyImage) {
				tranceImage = copyImage;
			}
		}

		/**
		 * Axis-aligned resize: dragging a handle moves that corner, dragging inside moves the
		 * whole frame, and a press outside offers to apply. Holding shift at a handle press keeps
		 * the aspect ratio for that drag.
		 */
		public class TaskScale extends Task {
			private int[] oldCtlPointX = new int[4];
			private int[] oldCtlPointY = new int[4];
			private int[] ctlPointX = new int[4];
			private int[] ctlPointY = new int[4];
			private BufferedImage tranceImage;
			private int oldX = -1;
			private int oldY;
			private int newX;
			private int newY;
			private boolean[] ctrPoint = new boolean[4];
			/**
			 * constrain, consPoint and oldLength are a snapshot taken by setConstrainPoint at a
			 * shift press and used until release.
			 */
			private boolean constrain = false;
			private int[] consPointX = new int[4];
			private int[] consPointY = new int[4];
			private double oldLength;
			private boolean move = false;
			private String layerName;

			@Override
			public void mousePressed(MouseEvent e) {
				double sc = main.wNavigator.getScale();
				oldX = (int) (e.getX() / sc);
				oldY = (int) (e.getY() / sc);
				Polygon rect = new Polygon(ctlPointX, ctlPointY, 4);

				// This is the same 4-pixel handle test as the perspective task. Shift is read only
				// at the press, so pressing or letting go of shift during a drag does not switch
				// modes.
				if (((ctlPointX[0] - oldX) * (ctlPointX[0] - oldX))
						+ ((ctlPointY[0] - oldY) * (ctlPointY[0] - oldY)) < 16) {
					ctrPoint[0] = true;
					if (main.wTool.shiftKey) {
						setConstrainPoint();
					}
				} else if (((ctlPointX[1] - oldX) * (ctlPointX[1] - oldX))
						+ ((ctlPointY[1] - oldY) * (ctlPointY[1] - oldY)) < 16) {
					ctrPoint[1] = true;
					if (main.wTool.shiftKey) {
						setConstrainPoint();
					}
				} else if (((ctlPointX[2] - oldX) * (ctlPointX[2] - oldX))
						+ ((ctlPointY[2] - oldY) * (ctlPointY[2] - oldY)) < 16) {
					ctrPoint[2] = true;
					if (main.wTool.shiftKey) {
						setConstrainPoint();
					}
				} else if (((ctlPointX[3] - oldX) * (ctlPointX[3] - oldX))
						+ ((ctlPointY[3] - oldY) * (ctlPointY[3] - oldY)) < 16) {
					ctrPoint[3] = true;
					if (main.wTool.shiftKey) {
						setConstrainPoint();
					}
				} else if (rect.contains(oldX, oldY)) {
					move = true;
				} else {
					int ans = JOptionPane.showConfirmDialog(null, NAME.APPLYQS,
							main.frame.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);

					if (ans == JOptionPane.YES_OPTION) {
						main.modal(CS.MODAL_OFF);
						// Yes builds a transparent canvas-sized image, scales the source to the
						// frame size and draws it at corner 0.
						BufferedImage bfImage = new BufferedImage(
								getCanvasWidth(), getCanvasHeight(),
								BufferedImage.TYPE_INT_ARGB);

						Graphics2D bg = (Graphics2D) bfImage.getGraphics();
						// Sizes count both end pixels: corners at x 10 and 50 give a width of 41.
						BufferedImage newImage = IDP.linearScale2(tranceImage,
								Math.abs(ctlPointX[2] - ctlPointX[0]) + 1,
								Math.abs(ctlPointY[2] - ctlPointY[0]) + 1);

						// The signed size keeps the direction from corner 0 to corner 2 and also
						// gets the extra pixel: 50 - 10 gives 41, 10 - 50 gives -41, and 0 takes
						// the negative branch and gives -1.
						int drawX = ctlPointX[2] - ctlPointX[0];
						int drawY = ctlPointY[2] - ctlPointY[0];

						if (drawX > 0) {
							drawX += 1;
						} else {
							drawX -= 1;
						}
						if (drawY > 0) {
							drawY += 1;
						} else {
							drawY -= 1;
						}
						bg.drawImage(newImage, ctlPointX[0], ctlPointY[0], drawX,
								drawY, null);

						main.wLayer.layerList.addLayer("new" + layerName, 0,
								bfImage);

						main.wTool.scale = false;
					} else if (ans == JOptionPane.CANCEL_OPTION) {
						main.modal(CS.MODAL_OFF);
						main.wTool.scale = false;
					}
				}
			}

			/**
			 * Copies the corners and stores the frame's diagonal; consPointX[0] - consPointX[3] is
			 * the width and consPointY[0] - consPointY[1] the height. A 40 by 60 frame gives
			 * sqrt(1600 + 3600) = 72.1, cut to 72.
			 */
			private void setConstrainPoint() {
				constrain = true;
				consPointX[0] = ctlPointX[0];
				consPointX[1] = ctlPointX[1];
				consPointX[2] = ctlPointX[2];
				consPointX[3] = ctlPointX[3];
				consPointY[0] = ctlPointY[0];
				consPointY[1] = ctlPointY[1];
				consPointY[2] = ctlPointY[2];
				consPointY[3] = ctlPointY[3];

				oldLength = (int) Math.sqrt(Math.pow(consPointX[0]
						- consPointX[3], 2)
						+ Math.pow(consPointY[0] - consPointY[1], 2));
			}

			@Override
			public void mouseDragedEvent(MouseEvent e) {
				double sc = main.wNavigator.getScale();
				newX = (int) (e.getX() / sc);
				newY = (int) (e.getY() / sc);
				// Moves add the total offset since the press to the release-time corners, as in
				// the perspective task.
				if (move) {
					for (int i = 0; i < 4; i++) {
						ctlPointX[i] = oldCtlPointX[i] + (newX - oldX);
						ctlPointY[i] = oldCtlPointY[i] + (newY - oldY);
					}
				} else {
					// With shift, the dragged corner is placed on the line from the opposite
					// corner through the dragged corner's old position. Its distance from the
					// opposite corner is the pointer's distance from that corner, so only how far
					// the pointer is counts, not its direction.
					if (constrain) {
						if (ctrPoint[0]) {
							// For a frame (10,20) to (50,80) dragged by corner 0 to (0,0): the
							// opposite corner is (50,80), newLength is 94, scl = 94 / 72 = 1.306,
							// the offsets become -52 and -78, and corner 0 lands at (-2, 2).
							double newLength = (int) Math.sqrt(Math.pow(newX
									- consPointX[3], 2)
									+ Math.pow(newY - consPointY[1], 2));
							double scl = newLength / oldLength;
							int sclX = (int) ((consPointX[0] - consPointX[3]) * scl);
							int sclY = (int) ((consPointY[0] - consPointY[1]) * scl);
							ctlPointX[0] = consPointX[3] + sclX;
							ctlPointY[0] = consPointY[1] + sclY;
							ctlPointX[1] = consPointX[3] + sclX;
							ctlPointY[3] = consPointY[1] + sclY;
						} else if (ctrPoint[1]) {
							double newLength = (int) Math.sqrt(Math.pow(newX
									- consPointX[3], 2)
									+ Math.pow(newY - consPointY[0], 2));
							double scl = newLength / oldLength;
							int sclX = (int) ((consPointX[0] - consPointX[3]) * scl);
							int sclY = (int) ((consPointY[1] - consPointY[0]) * scl);
							ctlPointX[1] = consPointX[3] + sclX;
							ctlPointY[1] = consPointY[0] + sclY;
							ctlPointX[0] = consPointX[3] + sclX;
							ctlPointY[2] = consPointY[0] + sclY;
						} else if (ctrPoint[2]) {
							double newLength = (int) Math.sqrt(Math.pow(newX
									- consPointX[0], 2)
									+ Math.pow(newY - consPointY[0], 2));
							double scl = newLength / oldLength;
							int sclX = (int) ((consPointX[3] - consPointX[0]) * scl);
							int sclY = (int) ((consPointY[1] - consPointY[0]) * scl);
							ctlPointX[2] = consPointX[0] + sclX;
							ctlPointY[2] = consPointY[0] + sclY;
							ctlPointX[3] = consPointX[0] + sclX;
							ctlPointY[1] = consPointY[0] + sclY;
						} else if (ctrPoint[3]) {
							double newLength = (int) Math.sqrt(Math.pow(newX
									- consPointX[0], 2)
									+ Math.pow(newY - consPointY[1], 2));
							double scl = newLength / oldLength;
							int sclX = (int) ((consPointX[3] - consPointX[0]) * scl);
							int sclY = (int) ((consPointY[0] - consPointY[1]) * scl);
							ctlPointX[3] = consPointX[0] + sclX;
							ctlPointY[3] = consPointY[1] + sclY;
							ctlPointX[2] = consPointX[0] + sclX;
							ctlPointY[0] = consPointY[1] + sclY;
						}
					} else {
						// Without shift, the corner follows the pointer and each neighbour takes
						// over one of its coordinates: corner 1 shares x with corner 0 and corner
						// 3 shares y, so the frame stays an axis-aligned rectangle.
						if (ctrPoint[0]) {
							ctlPointX[0] = newX;
							ctlPointY[0] = newY;
							ctlPointX[1] = newX;
							ctlPointY[3] = newY;
						} else if (ctrPoint[1]) {
							ctlPointX[1] = newX;
							ctlPointY[1] = newY;
							ctlPointX[0] = newX;
							ctlPointY[2] = newY;
						} else if (ctrPoint[2]) {
							ctlPointX[2] = newX;
							ctlPointY[2] = newY;
							ctlPointX[3] = newX;
							ctlPointY[1] = newY;
						} else if (ctrPoint[3]) {
							ctlPointX[3] = newX;
							ctlPointY[3] = newY;
							ctlPointX[2] = newX;
							ctlPointY[0] = newY;
						}
					}
				}
				repaint_New();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Release commits the live corners and drops the aspect-ratio snapshot.
				for (int i = 0; i < ctrPoint.length; i++) {
					ctrPoint[i] = false;
					oldCtlPointX[i] = ctlPointX[i];
					oldCtlPointY[i] = ctlPointY[i];
				}
				move = false;
				constrain = false;
			}

			@Override
			public void drawIcon(Graphics g) {
				double sc = main.wNavigator.getScale();
				// The preview stretches the source straight to the frame with the same inclusive
				// size, in canvas pixels, and the image is then scaled onto the panel together
				// with the handles and outline.
				BufferedImage bi = new BufferedImage(getCanvasWidth(),
						getCanvasHeight(), BufferedImage.TYPE_INT_ARGB);
				Graphics2D bg = (Graphics2D) bi.getGraphics();
				bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);

				bg.setColor(Color.black);
				bg.drawImage(tranceImage, ctlPointX[0], ctlPointY[0], ctlPointX[2]
						- ctlPointX[0] + 1, ctlPointY[2] - ctlPointY[0] + 1, null);

				bg.drawOval(ctlPointX[0] - 4, ctlPointY[0] - 4, 8, 8);
				bg.drawOval(ctlPointX[1] - 4, ctlPointY[1] - 4, 8, 8);
				bg.drawOval(ctlPointX[2] - 4, ctlPointY[2] - 4, 8, 8);
				bg.drawOval(ctlPointX[3] - 4, ctlPointY[3] - 4, 8, 8);
				Polygon drawPol = new Polygon();
				drawPol.addPoint(ctlPointX[0], ctlPointY[0]);
				drawPol.addPoint(ctlPointX[1], ctlPointY[1]);
				drawPol.addPoint(ctlPointX[2], ctlPointY[2]);
				drawPol.addPoint(ctlPointX[3], ctlPointY[3]);
				bg.drawPolygon(drawPol);

				bg.dispose();

				Graphics2D g2 = (Graphics2D) g;
				g2.drawImage(bi, 0, 0,
						(int) (getCanvasWidth() * sc),
						(int) (getCanvasHeight() * sc), null);
			}

			@Override
			public void keyPressedEvent(KeyEvent e) {
			}

			/**
			 * Same corner layout as the perspective task; a scale starts with the frame on the
			 * given rectangle.
			 */
			public void setControlPoint(int[] point, String name) {
				layerName = name;
				ctlPointX[0] = point[0];
				ctlPointX[1] = point[0];
				ctlPointX[2] = point[1];
				ctlPointX[3] = point[1];
				ctlPointY[0] = point[2];
				ctlPointY[1] = point[3];
				ctlPointY[2] = point[3];
				ctlPointY[3] = point[2];
				oldCtlPointX[0] = point[0];
				oldCtlPointX[1] = point[0];
				oldCtlPointX[2] = point[1];
				oldCtlPointX[3] = point[1];
				oldCtlPointY[0] = point[2];
				oldCtlPointY[1] = point[3];
				oldCtlPointY[2] = point[3];
				oldCtlPointY[3] = point[2];
			}

			public void setTranceformImage(BufferedImage copyImage) {
				tranceImage = copyImage;
			}
		}

		/**
		 * Moves the selected layer by changing its drawX and drawY offsets; no pixels change, and
		 * composeImage draws the layer at the new offset.
		 */
		private class TaskMove extends Task {
			/**
			 * Pointer base in panel coordinates, kept as a double so the part of a step that is
			 * not yet a whole canvas pixel carries into the next drag event.
			 */
			private double oldMoveX;
			private double oldMoveY;

			@Override
			public void mousePressed(MouseEvent e) {
				// The right button opens the move popup at the panel point; any other button sets
				// the base for the drag.
				if (SwingUtilities.isRightMouseButton(e)) {
					main.wTool.tMove.showPopup(e.getX(), e.getY());
				} else {
					oldMoveX = e.getX();
					oldMoveY = e.getY();
				}
			}

			@Override
			public void drawIcon(Graphics g) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void keyPressedEvent(KeyEvent e) {
				// With no selected layer, keys do nothing and nothing is repainted.
				LayerItem item = main.wLayer.layerList.getSelectedLayer();
				if (item == null) {
					return;
				}
				int key = e.getKeyCode();

				// arrow keys nudge the selected layer by one pixel
				if (key == KeyEvent.VK_LEFT) {
					item.drawX--;
				} else if (key == KeyEvent.VK_RIGHT) {
					item.drawX++;
				} else if (key == KeyEvent.VK_UP) {
					item.drawY--;
				} else if (key == KeyEvent.VK_DOWN) {
					item.drawY++;
				}

				repaint_New();
			}

			@Override
			public void mouseDragedEvent(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					LayerItem item = main.wLayer.layerList.getSelectedLayer();
					if (item == null) {
						return;
					}
					double sc = main.wNavigator.getScale();
					// Only whole canvas pixels are moved, and the pointer base advances by what
					// they took, so at scale 2.0 two one-pixel mouse steps move one pixel.
					int mx = (int) ((e.getX() - oldMoveX) / sc);
					int my = (int) ((e.getY() - oldMoveY) / sc);
					item.drawX += mx;
					item.drawY += my;
					oldMoveX += mx * sc;
					oldMoveY += my * sc;
					repaint_New();
				}

			}

		}

		/**
		 * Rectangle or ellipse selection: the shape is tracked in panel coordinates while dragging
		 * and turned into canvas coordinates only at release, when it becomes the new mask.
		 */
		private class TaskMask extends Task {
			/**
			 * Corners of the drag in panel coordinates; only a left press resets them.
			 */
			private int startX;
			private int startY;
			private int endX;
			private int endY;

			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					startX = e.getX();
					startY = e.getY();
					endX = e.getX();
					endY = e.getY();
				}
			}

			@Override
			public void drawIcon(Graphics g) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				if (PenPressed) {
					// max and min let the drag go in any direction and keep the width and height
					// from going negative.
					int bX = Math.max(startX, endX);
					int sX = Math.min(startX, endX);
					int bY = Math.max(startY, endY);
					int sY = Math.min(startY, endY);

					// MASK_SQUARE draws a rectangle outline and MASK_CIRCLE an oval; other modes draw
					// nothing.
					if (main.wTool.tMask.getSelectedMaskMode() == CS.MASK_SQUARE) {
						g2.drawRect(sX, sY, bX - sX, bY - sY);
					} else if (main.wTool.tMask.getSelectedMaskMode() == CS.MASK_CIRCLE) {
						g2.drawOval(sX, sY, bX - sX, bY - sY);
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					double sc = main.wNavigator.getScale();
					// Dividing by the scale maps the shape back to canvas pixels: at scale 0.5, a
					// drag from panel x 10 to 60 covers canvas x 20 to 120.
					int bX = (int) (Math.max(startX, endX) / sc);
					int sX = (int) (Math.min(startX, endX) / sc);
					int bY = (int) (Math.max(startY, endY) / sc);
					int sY = (int) (Math.min(startY, endY) / sc);

					// The new image starts transparent, so everything outside the shape, and
					// outside the old mask when adding, is left empty.
					BufferedImage newMask = new BufferedImage(canvasWidth,
							canvasHeight, BufferedImage.TYPE_INT_ARGB);
					Graphics2D g2 = (Graphics2D) newMask.getGraphics();
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);

					// When getSelection() is MASK_ADD the existing mask is drawn first, so the shape adds
					// to it; otherwise the mask becomes only the new shape.
					if (main.wTool.tMask.getSelection() == CS.MASK_ADD) {
						g2.drawImage(IDP.getMaskImage(), 0, 0, null);
					}

					if (main.wTool.tMask.getSelectedMaskMode() == CS.MASK_SQUARE) {
						g2.fillRect(sX, sY, bX - sX, bY - sY);
					} else if (main.wTool.tMask.getSelectedMaskMode() == CS.MASK_CIRCLE) {
						g2.fillOval(sX, sY, bX - sX, bY - sY);
					}
					// The new mask goes into mask history before it becomes IDP's current mask,
					// and repaint_New then recomposes and redraws.
					main.mMaskHistory.hittoryChangeImage(newMask);
					IDP.setMask(newMask);
					PaintPanel.this.repaint_New();
				}
			}

			@Override
			public void keyPressedEvent(KeyEvent e) {
				int kc = e.getKeyCode();
				if (kc == KeyEvent.VK_UP) {
					main.wTool.tMask.changeMaskMode(-1);
				} else if (kc == KeyEvent.VK_DOWN) {
					main.wTool.tMask.changeMaskMode(1);
				}
			}

			@Override
			public void mouseDragedEvent(MouseEvent e) {
				endX = e.getX();
				endY = e.getY();
				// Only the outline changes during the drag, so a plain repaint redraws the overlay
				// without recomposing the layers.
				PaintPanel.this.repaint();
			}
		}

		/**
		 * Builds a mask from a clicked pixel: tAutomask.createMask gets the canvas point and its
		 * colour in the composite, and the resulting mask is then copied into mask history.
		 */
		private class TaskAutomask extends Task {

			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					if (conposeImage == null) {
						return;
					}
					double sc = main.wNavigator.getScale();
					int X = (int) (e.getX() / sc);
					int Y = (int) (e.getY() / sc);
					// The colour comes from the composite of all checked layers, not from the
					// selected layer alone.
					int color = IDP.getColor(X, Y, conposeImage);
					main.wTool.tAutomask.createMask(X, Y, color);
					// IDP's mask image is copied into a new canvas-sized image, so history holds
					// its own pixels.
					BufferedImage newMask = new BufferedImage(getCanvasWidth(),
							getCanvasHeight(), BufferedImage.TYPE_INT_ARGB);
					Graphics ng = newMask.getGraphics();
					ng.drawImage(IDP.getMaskImage(), 0, 0, null);
					main.mMaskHistory.hittoryChangeImage(newMask);
					PaintPanel.this.repaint_New();
				} else {
					main.wTool.tAutomask.showPopup(e.getX(), e.getY());
				}
			}

			@Override
			public void drawIcon(Graphics g) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void keyPressedEvent(KeyEvent e) {
				// Up and down step the automask mode; left and right step the colour mode.
				int kc = e.getKeyCode();

				if (kc == KeyEvent.VK_UP) {
					main.wTool.tAutomask.changeMaskMode(-1);
				} else if (kc == KeyEvent.VK_DOWN) {
					main.wTool.tAutomask.changeMaskMode(1);
				} else if (kc == KeyEvent.VK_LEFT) {
					main.wTool.tAutomask.changeColorMode(-1);
				} else if (kc == KeyEvent.VK_RIGHT) {
					main.wTool.tAutomask.changeColorMode(1);
				}
			}

			@Override
			public void mouseDragedEvent(MouseEvent e) {

			}
		}

		/**
		 * When getBrush() is BRUSH_BRUSHMODE, strokes paint the mask (BRUSH_MASK) or the selected layer.
		 * Otherwise BRUSH_CLONE edits a sampling rectangle (a left press outside draws a new
		 * one, a left press inside rotates it, other buttons inside move it), and other texture
		 * modes paint with the texture. oldX of -1 means no stroke is open, and drags are then
		 * ignored.
		 */
		private class TaskBrush extends Task {
			/**
			 * Layer image at the start of the stroke, used as the undo base passed to history at
			 * release.
			 */
			BufferedImage				oldImage;
			/**
			 * Previous stroke point in canvas coordinates; each drag paints the segment from it to
			 * the pointer and then moves it forward.
			 */
			private int					oldX			= -1;
			private int					oldY;
			private int					newX;
			private int					newY;
			/**
			 * Longest allowed distance, in canvas pixels, from corner 0 of the clone sampling
			 * rectangle to the dragged corner, on each axis.
			 */
			private int					maxRect		= 64;
			/**
			 * Last texture-stroke result; release copies it into history and clears it, so a press
			 * with no drag records nothing.
			 */
			private BufferedImage		afImage;
			/**
			 * Sampling rectangle before rotation. RectX and RectY are the corners as drawn, which
			 * match it until a turn.
			 */
			private int[]				neutralRectX	= new int[4];
			private int[]				neutralRectY	= new int[4];
			private int[]				RectX			= new int[4];
			private int[]				RectY			= new int[4];
			/**
			 * Brush size at this point and at the previous one, both passed to IDP for each
			 * segment; getBrushDimension(1.0f) is read again on every drag.
			 */
			private int					newDimension;
			private int					oldDimension;
			private boolean				rotate;
			private boolean				move;
			private Point				rtCenter;
			private double				direction		= 0;
			private double				stDirection;

			/**
			 * Set when shift is down at a press. While it is set, each later press continues the
			 * stroke as a straight segment from the last point, until shift is released.
			 */
			public boolean				lineDraw;

			public void mousePressed(MouseEvent e) {

				// A right press opens the popup only when no shift line is open; during a line,
				// any press, right included, adds the next segment.
				if (main.wTool.tBrush.getBrush() == CS.BRUSH_BRUSHMODE) {
					if (SwingUtilities.isRightMouseButton(e) & !lineDraw) {
						main.wTool.tBrush.showPopup(e.getX(), e.getY());
					} else if (lineDraw) {
						mouseDragedEvent(e);
					} else {
						if (main.wTool.shiftKey) {
							lineDraw = true;
						}
						// The stroke starts with the old and new points equal, so the press itself
						// paints a dot.
						double sc = main.wNavigator.getScale();
						oldX = (int) (e.getX() / sc);
						oldY = (int) (e.getY() / sc);
						newX = (int) (e.getX() / sc);
						newY = (int) (e.getY() / sc);
						newDimension = main.wTool.tBrush.getBrushDimension(1.0f);
						oldDimension = newDimension;

						if (main.wTool.tBrush.getBrushPaintMode() == CS.BRUSH_MASK) {
							if (conposeImage == null) {
								return;
							}
							IDP.setMask(IDP.maskBlash(conposeImage, oldX, oldY,
									newX, newY, oldDimension, newDimension,
									main.wTool.tBrush.getBrushOpacity(),
									CS.MASK_BRUSH));
						} else {
							LayerItem item = main.wLayer.layerList
									.getSelectedLayer();
							if (item == null) {
								return;
							}
							// The image from before the first dab is kept for undo, then the layer
							// takes IDP.blash's result.
							oldImage = item.getImage();
							item.setImage(IDP.blash(item, oldX, oldY, newX, newY,
									oldDimension, newDimension,
									main.wTool.tBrush.getBrushOpacity(),
									main.wColor, main.wLayer.getSelectedChanel(),
									main.wTool.tBrush.getBrushPaintMode()));
						}
						repaint_New();
					}
				} else {
					if (main.wTool.tBrush.getTextureBrushMode() == CS.BRUSH_CLONE) {
						double sc = main.wNavigator.getScale();
						oldX = (int) (e.getX() / sc);
						oldY = (int) (e.getY() / sc);
						newX = (int) (e.getX() / sc);
						newY = (int) (e.getY() / sc);
						Polygon rect = new Polygon(RectX, RectY, 4);

						// A press inside the drawn frame edits it. rtCenter is the middle of the
						// unrotated rectangle: for corners x 100 to 164 and y 40 to 80, it is
						// (132, 60).
						if (rect.contains(newX, newY)) {
							if (SwingUtilities.isLeftMouseButton(e)) {
								rotate = true;
								rtCenter = new Point(
										(neutralRectX[0] + neutralRectX[3]) / 2,
										(neutralRectY[0] + neutralRectY[1]) / 2);
								stDirection = direction
										+ Math.atan2((newX - rtCenter.x), (newY - rtCenter.y));

							} else {
								move = true;
							}
						} else if (SwingUtilities.isLeftMouseButton(e)) {
								// A new rectangle starts as a single point at the press with no
								// turn, and the drag then stretches corners 1 to 3 out to the
								// pointer.
								direction = 0;
								RectX[0] = newX;
								RectX[1] = newX;
								RectX[2] = newX;
								RectX[3] = newX;

								RectY[0] = newY;
								RectY[1] = newY;
								RectY[2] = newY;
								RectY[3] = newY;
						} else {
							// oldX of -1 makes the drags and the release that follow this press do
							// nothing.
							oldX = -1;
							main.wTool.tBrush.IlEdgeImage.showPopup(e.getX(),
									e.getY());
						}
					} else {
						// A texture stroke paints nothing on the press; it only keeps the undo
						// image, and painting starts with the first drag.
						if (SwingUtilities.isRightMouseButton(e) & !lineDraw) {
							main.wTool.tBrush.showPopup(e.getX(), e.getY());
						} else if (lineDraw) {
							mouseDragedEvent(e);
						} else {
							if (main.wTool.shiftKey) {
								lineDraw = true;
							}
							double sc = main.wNavigator.getScale();
							oldX = (int) (e.getX() / sc);
							oldY = (int) (e.getY() / sc);
							newX = (int) (e.getX() / sc);
							newY = (int) (e.getY() / sc);
							LayerItem item = main.wLayer.layerList.getSelectedLayer();
							if (item == null) {
								return;
							}
							oldImage = item.getImage();
						}
					}
				}
			}

			public void drawIcon(Graphics g) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				double sc = main.wNavigator.getScale();
				if (main.wTool.tBrush.getBrush() == CS.BRUSH_BRUSHMODE) {
					// The outline is the canvas-pixel size times the scale, centred on the panel
					// pointer: a 20-pixel brush at scale 1.5 draws a 30-pixel circle.
					int w = (int) (main.wTool.tBrush.getBrushDimension() * sc);
					g2.drawOval(MouseX - w / 2, MouseY - w / 2, w, w);
				} else {
					if (main.wTool.tBrush.getTextureBrushMode() == CS.BRUSH_CLONE) {

						Polygon drawPol = new Polygon();
						// The sampling frame is kept in canvas pixels and scaled here to panel
						// pixels.
						drawPol.addPoint((int) (RectX[0] * sc), (int) (RectY[0] * sc));
						drawPol.addPoint((int) (RectX[1] * sc), (int) (RectY[1] * sc));
						drawPol.addPoint((int) (RectX[2] * sc), (int) (RectY[2] * sc));
						drawPol.addPoint((int) (RectX[3] * sc), (int) (RectY[3] * sc));
						g2.drawPolygon(drawPol);
					} else {
						int w = (int) (main.wTool.tBrush.getBrushDimension() * sc);
						g2.drawRect(MouseX - w / 2, MouseY - w / 2, w, w);
					}
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (main.wTool.tBrush.getBrush() == CS.BRUSH_BRUSHMODE) {
					if (oldX != -1) {
						// A mask stroke is recorded once, at release, as a copy of IDP's mask.
						if (main.wTool.tBrush.getBrushPaintMode() == CS.BRUSH_MASK) {
							if (conposeImage == null) {
								return;
							}
							BufferedImage newImage = new BufferedImage(
									main.canvas.getCanvasWidth(), main.canvas
											.getCanvasHeight(),
									BufferedImage.TYPE_INT_ARGB);
							Graphics ng = newImage.getGraphics();
							ng.drawImage(IDP.getMaskImage(), 0, 0, null);
							main.mMaskHistory.hittoryChangeImage(newImage);
						} else {
							int sIndex = main.wLayer.layerList.getSelectedLayerIndex();
							if (sIndex == -1) {
								return;
							}
							// One history entry covers a press to its release: from the image kept
							// at the press to the layer's current image.
							main.mHistory.hittoryChangeImage(sIndex, oldImage, main.wLayer.layerList.getSelectedLayer().getImage());
							// During a shift line, the next undo base is the image as it now is,
							// so each straight segment becomes its own history step.
							if (lineDraw) {
								oldImage = main.wLayer.layerList
										.getSelectedLayer().getImageData();
							}
						}
						// While shift is held, the stroke stays open and oldX keeps the last point
						// for the next segment.
						if (!main.wTool.shiftKey) {
							releaseMouse();
						}
					}
				} else {
					if (main.wTool.tBrush.getTextureBrushMode() == CS.BRUSH_CLONE) {
						// Ending a turn or a move needs nothing more, because the drag already
						// updated the edge image.
						if (rotate) {
							rotate = false;
						} else if (move) {
							move = false;
						} else {
							if (oldX == -1) {
								return;
							}
							// A rectangle with no width or height, as from a click with no drag,
							// is dropped, and the previous sampling area stays.
							if (RectX[0] == RectX[2] || RectY[0] == RectY[1]) {
								return;
							}
							// The drawn corners become the unrotated rectangle, and tBrush's edge
							// image is set from the composite inside it, with the current centre
							// and angle.
							neutralRectX[0] = RectX[0];
							neutralRectX[1] = RectX[1];
							neutralRectX[2] = RectX[2];
							neutralRectX[3] = RectX[3];
							neutralRectY[0] = RectY[0];
							neutralRectY[1] = RectY[1];
							neutralRectY[2] = RectY[2];
							neutralRectY[3] = RectY[3];

							main.wTool.tBrush.IlEdgeImage
									.setEdgeImage(conposeImage, neutralRectX,
											neutralRectY, Math.abs(neutralRectX[0]
													- neutralRectX[2]), Math
													.abs(neutralRectY[0]
															- neutralRectY[1]),
											rtCenter, direction);
						}
					} else {
						if (oldX != -1) {
							int sIndex = main.wLayer.layerList.getSelectedLayerIndex();
							if (sIndex == -1) {
								return;
							}
							if (afImage != null) {
								// History gets a separate copy of afImage rather than the object
								// itself.
								BufferedImage image = new BufferedImage(
										afImage.getWidth(), afImage.getHeight(),
										BufferedImage.TYPE_INT_ARGB);
								Graphics g = image.getGraphics();
								g.drawImage(afImage, 0, 0, null);
								g.dispose();
								main.mHistory.hittoryChangeImage(sIndex, oldImage,
										image);
								afImage = null;
							}
							if (lineDraw) {
								oldImage = main.wLayer.layerList
										.getSelectedLayer().getImageData();
							}
							if (!main.wTool.shiftKey) {
								releaseMouse();
							}
						}
					}
				}
			}

			/**
			 * Ends the stroke. It resets IDP.drawPos and IDP.inout, ends any shift line, marks no
			 * stroke as open and disposes IDP.D_g2 when it is set. Letting go of shift calls it
			 * too.
			 */
			public void releaseMouse() {
				IDP.drawPos = 0;
				IDP.inout = true;
				lineDraw = false;
				oldX = -1;
				if (IDP.D_g2 != null) {
					IDP.D_g2.dispose();
				}
			}

			/**
			 * Up and down step the brush mode.
			 */
			public void keyPressedEvent(KeyEvent e) {
				int kc = e.getKeyCode();

				// [ and ] change the brush size
				if (kc == KeyEvent.VK_OPEN_BRACKET) {
					main.wTool.tBrush.brushSizeS();
					PaintPanel.this.repaint();
				} else if (kc == KeyEvent.VK_CLOSE_BRACKET) {
					main.wTool.tBrush.brushSizeP();
					PaintPanel.this.repaint();
				} else if (kc == KeyEvent.VK_UP) {
					main.wTool.tBrush.changeBrushMode(-1);
				} else if (kc == KeyEvent.VK_DOWN) {
					main.wTool.tBrush.changeBrushMode(1);
				}
			}

			public void mouseDragedEvent(MouseEvent e) {
				// Drags while no stroke is open are ignored; see oldX.
				if (oldX != -1) {

					double sc = main.wNavigator.getScale();
					newX = (int) (e.getX() / sc);
					newY = (int) (e.getY() / sc);
					newDimension = main.wTool.tBrush.getBrushDimension(1.0f);

					if (main.wTool.tBrush.getBrush() == CS.BRUSH_BRUSHMODE) {

						if (main.wTool.tBrush.getBrushPaintMode() == CS.BRUSH_MASK) {
							if (conposeImage == null) {
								return;
							}
							IDP.setMask(IDP.maskBlash(conposeImage, oldX, oldY,
									newX, newY, oldDimension, newDimension,
									main.wTool.tBrush.getBrushOpacity(),
									CS.MASK_BRUSH));
						} else {
							LayerItem item = main.wLayer.layerList
									.getSelectedLayer();
							if (item == null) {
								return;
							}
							item.setImage(IDP.blash(item, oldX, oldY, newX, newY,
									oldDimension, newDimension,
									main.wTool.tBrush.getBrushOpacity(),
									main.wColor, main.wLayer.getSelectedChanel(),
									main.wTool.tBrush.getBrushPaintMode()));
						}
						repaint_New();
					} else {
						if (main.wTool.tBrush.getTextureBrushMode() == CS.BRUSH_CLONE) {
							if (move) {
								// A move shifts both the drawn and the unrotated corners by the
								// step since the last event and refreshes the edge image, so the
								// sample follows the frame.
								int moveRangeX = newX - oldX;
								int moveRangeY = newY - oldY;

								for (int i = 0; i < 4; i++) {
									RectX[i] += moveRangeX;
									RectY[i] += moveRangeY;
									neutralRectX[i] += moveRangeX;
									neutralRectY[i] += moveRangeY;
								}

								main.wTool.tBrush.IlEdgeImage
										.setEdgeImage(conposeImage, neutralRectX,
												neutralRectY, Math.abs(neutralRectX[0]
														- neutralRectX[2]), Math
														.abs(neutralRectY[0]
																- neutralRectY[1]),
												rtCenter, direction);
							} else if (rotate) {
								// A turn works as in the rotate task: the unrotated corners are
								// turned about rtCenter by direction, and the edge image is
								// refreshed with the new angle.
								direction = stDirection
										- Math.atan2((newX - rtCenter.x), (newY - rtCenter.y));

								for (int i = 0; i < 4; i++) {
									int rtX = neutralRectX[i] - rtCenter.x;
									int rtY = neutralRectY[i] - rtCenter.y;

									RectX[i] = (int) ((rtX * Math.cos(direction)) - (rtY * Math
											.sin(direction)))
											+ rtCenter.x;
									RectY[i] = (int) ((rtX * Math.sin(direction)) + (rtY * Math
											.cos(direction)))
											+ rtCenter.y;
								}
								main.wTool.tBrush.IlEdgeImage
										.setEdgeImage(conposeImage, neutralRectX,
												neutralRectY, Math.abs(neutralRectX[0]
														- neutralRectX[2]), Math
														.abs(neutralRectY[0]
																- neutralRectY[1]),
												rtCenter, direction);
							} else {
								// the sampling rectangle is limited to maxRect pixels per side
								if ((RectX[0] - newX) > maxRect) {
									newX = RectX[0] - maxRect;
								} else if ((RectX[0] - newX) < -maxRect) {
									// With RectX[0] = 100 and the pointer at x 200, 100 - 200 =
									// -100 is below -64, so x is cut to 164.
									newX = RectX[0] + maxRect;
								}
								if ((RectY[0] - newY) > maxRect) {
									newY = RectY[0] - maxRect;
								} else if ((RectY[0] - newY) < -maxRect) {
									newY = RectY[0] + maxRect;
								}

								RectX[2] = newX;
								RectX[3] = newX;
								RectY[2] = newY;
								RectY[1] = newY;
							}
							// Only the frame overlay changed, so a plain repaint is enough.
							PaintPanel.this.repaint();
						} else {
							LayerItem item = main.wLayer.layerList
									.getSelectedLayer();
							if (item == null) {
								return;
							}
							// textureBlash reads the composite and the selected layer with
							// tEdgeImage's texture, and it is given getTextureBrushMode() minus 1.
							// A null result leaves the layer as it was.
							afImage = IDP.textureBlash(conposeImage, item, oldX,
									oldY, newX, newY,
									main.wTool.tBrush.IlEdgeImage.getTexture(),
									main.wTool.tBrush.getBrushOpacity(1.0f),
									main.wTool.tBrush.getTextureBrushMode() - 1,
									main.setup.getMaxmumCalculation());
							if (afImage != null) {
								item.setImage(afImage);
							}
							repaint_New();
						}
					}
					// The end of this segment becomes the start of the next; in a shift line, a
					// press reaches here too, through mouseDragedEvent.
					oldX = newX;
					oldY = newY;
					oldDimension = newDimension;
				}
			}
		}

		/**
		 * Same stroke protocol as the brush, lineDraw included. With getEraser() ERASER_ERASER it erases the
		 * mask (ERASER_MASK) or the selected layer; otherwise it runs the texture eraser with
		 * the delete range.
		 */
		private class TaskEraser extends Task {
			/**
			 * Layer image at the stroke start, used as the undo base.
			 */
			BufferedImage	oldImage;
			private int		oldX	= -1;
			private int		oldY;
			private int		newX;
			private int		newY;
			private int		newDimension;
			private int		oldDimension;

			public boolean	lineDraw;

			/**
			 * Mirrors the brush press: a popup, a shift-line continuation, or a new stroke that
			 * erases a dot at the press point.
			 */
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e) & !lineDraw) {
					main.wTool.tEraser.showPopup(e.getX(), e.getY());
				} else if (lineDraw) {
					mouseDragedEvent(e);
				} else {
					if (main.wTool.shiftKey) {
						lineDraw = true;
					}
					double sc = main.wNavigator.getScale();
					oldX = (int) (e.getX() / sc);
					oldY = (int) (e.getY() / sc);
					newX = (int) (e.getX() / sc);
					newY = (int) (e.getY() / sc);
					newDimension = main.wTool.tEraser.getEraserDimension(1.0f);
					oldDimension = newDimension;
					if (main.wTool.tEraser.getEraser() == CS.ERASER_ERASER) {
						if (main.wTool.tEraser.getEraserMode() == CS.ERASER_MASK) {
							if (conposeImage == null) {
								return;
							}
							IDP.setMask(IDP.maskBlash(conposeImage, oldX, oldY,
									newX, newY, oldDimension, newDimension,
									main.wTool.tEraser.getEraserOpacity(),
									CS.MASK_ERASER));
						} else {
							LayerItem item = main.wLayer.layerList
									.getSelectedLayer();
							if (item == null) {
								return;
							}
							oldImage = item.getImage();
							item.setImage(IDP.eraser(item, oldX, oldY, newX, newY,
									oldDimension, newDimension,
									main.wTool.tEraser.getEraserOpacity(),
									main.wLayer.getSelectedChanel()));
						}
					} else {
						// Texture erasing works on the selected layer and also reads the
						// composite. It uses the delete range's minimum, maximum, start angle and
						// arc angle, and setup's maximum calculation.
						LayerItem item = main.wLayer.layerList.getSelectedLayer();
						if (item == null) {
							return;
						}
						oldImage = item.getImage();
						item.setImage(IDP.textureEraser(conposeImage, item, oldX,
								oldY, newX, newY, oldDimension, newDimension, main.wTool.tEraser
										.getEraserOpacity(), main.wTool.tEraser.IlDeleteRange
										.getDeleteMin(), main.wTool.tEraser.IlDeleteRange
										.getDeleteMax(),
								main.wTool.tEraser.IlDeleteRange.getStartAngle(),
								main.wTool.tEraser.IlDeleteRange.getArcAngle(),
								main.setup.getMaxmumCalculation()));
					}
					repaint_New();
				}
			}

			public void drawIcon(Graphics g) {
				double sc = main.wNavigator.getScale();
				// A circle of the eraser size at the pointer, scaled to panel pixels.
				int w = (int) (main.wTool.tEraser.getEraserhDimension() * sc);
				g.drawOval(MouseX - w / 2, MouseY - w / 2, w, w);
			}

			public void mouseReleased(MouseEvent e) {
				// Only a release that ends an open stroke records history: mask erasing saves a
				// copy of IDP's mask, while layer and texture erasing save the stroke-start image
				// and the current one.
				if (oldX != -1) {
					if (main.wTool.tEraser.getEraser() == CS.ERASER_ERASER
							&& main.wTool.tEraser.getEraserMode() == CS.ERASER_MASK) {
						if (conposeImage == null) {
							return;
						}
						BufferedImage newImage = new BufferedImage(main.canvas
								.getCanvasWidth(), main.canvas.getCanvasHeight(),
								BufferedImage.TYPE_INT_ARGB);
						Graphics ng = newImage.getGraphics();
						ng.drawImage(IDP.getMaskImage(), 0, 0, null);
						main.mMaskHistory.hittoryChangeImage(newImage);
					} else {
						int sIndex = main.wLayer.layerList.getSelectedLayerIndex();
						if (sIndex == -1) {
							return;
						}
						main.mHistory.hittoryChangeImage(sIndex, oldImage, main.wLayer.layerList.getSelectedLayer().getImage());
						// With a shift line open, the next segment's undo base is the current
						// image.
						if (lineDraw) {
							oldImage = main.wLayer.layerList
									.getSelectedLayer().getImage();
						}
					}
					if (!main.wTool.shiftKey) {
						releaseMouse();
					}
				}
			}

			/**
			 * Ends the stroke and any shift line, and disposes IDP.D_g2 when it is set.
			 */
			private void releaseMouse() {
				lineDraw = false;
				oldX = -1;
				if (IDP.D_g2 != null) {
					IDP.D_g2.dispose();
				}
			}

			public void keyPressedEvent(KeyEvent e) {
				int kc = e.getKeyCode();

				// [ and ] change the eraser size
				if (kc == KeyEvent.VK_OPEN_BRACKET) {
					main.wTool.tEraser.eraserSizeS();
					PaintPanel.this.repaint();
				} else if (kc == KeyEvent.VK_CLOSE_BRACKET) {
					main.wTool.tEraser.eraserSizeP();
					PaintPanel.this.repaint();
				} else if (kc == KeyEvent.VK_UP) {
					main.wTool.tEraser.changeEraserMode(-1);
				} else if (kc == KeyEvent.VK_DOWN) {
					main.wTool.tEraser.changeEraserMode(1);
				}
			}

			public void mouseDragedEvent(MouseEvent e) {
				if (oldX != -1) {
					double sc = main.wNavigator.getScale();
					newX = (int) (e.getX() / sc);
					newY = (int) (e.getY() / sc);
					newDimension = main.wTool.tEraser.getEraserDimension(1.0f);

					if (main.wTool.tEraser.getEraser() == CS.ERASER_ERASER) {
						if (main.wTool.tEraser.getEraserMode() == CS.ERASER_MASK) {
							if (conposeImage == null) {
								return;
							}
							IDP.setMask(IDP.maskBlash(conposeImage, oldX, oldY,
									newX, newY, oldDimension, newDimension,
									main.wTool.tEraser.getEraserOpacity(),
									CS.MASK_ERASER));
						} else {
							LayerItem item = main.wLayer.layerList
									.getSelectedLayer();
							if (item == null) {
								return;
							}
							item.setImage(IDP.eraser(item, oldX, oldY, newX, newY,
									oldDimension, newDimension,
									main.wTool.tEraser.getEraserOpacity(),
									main.wLayer.getSelectedChanel()));
						}
					} else {
						LayerItem item = main.wLayer.layerList.getSelectedLayer();
						if (item == null) {
							return;
						}
						item.setImage(IDP.textureEraser(conposeImage, item, oldX,
								oldY, newX, newY, oldDimension, newDimension, main.wTool.tEraser
										.getEraserOpacity(), main.wTool.tEraser.IlDeleteRange
										.getDeleteMin(), main.wTool.tEraser.IlDeleteRange
										.getDeleteMax(),
								main.wTool.tEraser.IlDeleteRange.getStartAngle(),
								main.wTool.tEraser.IlDeleteRange.getArcAngle(),
								main.setup.getMaxmumCalculation()));
					}
					repaint_New();
					oldX = newX;
					oldY = newY;
					oldDimension = newDimension;
				}
			}
		}

		/**
		 * Eyedropper: a left press or drag reads the composite at the canvas point with tSpoit's
		 * sample size and makes that the current colour; up and down step the mode.
		 */
		private class TaskSpoit extends Task {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					if (conposeImage == null) {
						return;
					}
					double sc = main.wNavigator.getScale();
					int X = (int) (e.getX() / sc);
					int Y = (int) (e.getY() / sc);
					Color color = IDP.getColor(X, Y, conposeImage, main.wTool.tSpoit
							.getSampleSize());
					main.wColor.setColor(color);
				}
			}

			public void drawIcon(Graphics g) {
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void keyPressedEvent(KeyEvent e) {
				int kc = e.getKeyCode();

				if (kc == KeyEvent.VK_UP) {
					main.wTool.tSpoit.changeMode(-1);
				} else if (kc == KeyEvent.VK_DOWN) {
					main.wTool.tSpoit.changeMode(1);
				}
			}

			public void mouseDragedEvent(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					if (conposeImage == null) {
						return;
					}
					double sc = main.wNavigator.getScale();
					int X = (int) (e.getX() / sc);
					int Y = (int) (e.getY() / sc);
					Color color = IDP.getColor(X, Y, conposeImage, main.wTool.tSpoit
							.getSampleSize());
					main.wColor.setColor(color);
				}
			}
		}

		/**
		 * ZOOM_IN multiplies the scale by the zoom rate, capped at 1000 percent; other modes have
		 * a floor of 10 percent. The new scale is set by writing the percent into fScale; for
		 * example, scale 1.0 and rate 2.0 write "200".
		 */
		private class TaskZoom extends Task {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					main.wTool.tZoom.showPopup(e.getX(), e.getY());
				} else {
					if (main.wTool.tZoom.getSelectedMode() == CS.ZOOM_IN) {
						double scale = main.wNavigator.getScale();
						double zr = main.wTool.tZoom.getZoomrate();
						// The percent is scale times rate times 100, cut to an int: scale 1.5 and
						// rate 2.0 give 300.
						int newScale = (int) (scale * zr * 100);
						if (newScale > 1000) {
							newScale = 1000;
						}
						// The view is placed so that the clicked panel point sits in the middle of
						// the viewport: a click at x 800 in a 600-wide pane puts the view at x
						// 500.
						int mx = e.getX() - scrollPane.getWidth() / 2;
						int my = e.getY() - scrollPane.getHeight() / 2;
						setViewPosition(mx, my);
						main.wNavigator.fScale.setText(Integer.toString(newScale));
					} else {
						double scale = main.wNavigator.getScale();
						double zr = main.wTool.tZoom.getZoomrate();
						int newScale = (int) (scale * zr * 100);
						if (newScale < 10) {
							newScale = 10;
						}
						int mx = e.getX() - scrollPane.getWidth() / 2;
						int my = e.getY() - scrollPane.getHeight() / 2;
						setViewPosition(mx, my);
						main.wNavigator.fScale.setText(Integer.toString(newScale));
					}
					// zoomAction makes the next drawIcon skip the preview box once.
					main.wTool.tZoom.zoomAction = true;
					repaint();
				}
			}

			public void drawIcon(Graphics g) {
				if (main.wTool.tZoom.getSelectedMode() == CS.ZOOM_IN) {
					if (main.wTool.tZoom.zoomAction) {
						main.wTool.tZoom.zoomAction = false;
					} else {
						// The box is the viewport size divided by the rate, centred on the
						// pointer: a 600 by 400 pane at rate 2 gives a 300 by 200 box.
						double zr = main.wTool.tZoom.getZoomrate();
						int pw = (int) (main.canvas.scrollPane.getWidth() / zr / 2);
						int ph = (int) (main.canvas.scrollPane.getHeight() / zr / 2);
						g.drawRect(MouseX - pw, MouseY - ph, pw * 2, ph * 2);
					}
				}
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void keyPressedEvent(KeyEvent e) {
			}

			@Override
			public void mouseDragedEvent(MouseEvent e) {
			}

		}

		/**
		 * Hands the work to tPoisson: a right press opens its popup, up and down step its mode,
		 * and Enter runs poisson().
		 */
		private class TaskPoisson extends Task {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					main.wTool.tPoisson.showPopup(e.getX(), e.getY());
				}
			}

			public void drawIcon(Graphics g) {
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void keyPressedEvent(KeyEvent e) {
				int kc = e.getKeyCode();

				if (kc == KeyEvent.VK_UP) {
					main.wTool.tPoisson.changePoissonMode(-1);
				} else if (kc == KeyEvent.VK_DOWN) {
					main.wTool.tPoisson.changePoissonMode(1);
				} else if (kc == KeyEvent.VK_ENTER) {
					main.wTool.tPoisson.poisson();
				}
			}

			@Override
			public void mouseDragedEvent(MouseEvent e) {
			}
		}

		public PaintPanel() {
			// Focusable so that the panel can receive the key events handled below.
			setFocusable(true);

			this.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					int kc = e.getKeyCode();
					// Modifier flags are tracked even outside modal mode, since the scale task
					// reads shiftKey at its press.
					if (kc == KeyEvent.VK_CONTROL) {
						main.wTool.ctrlKey = true;
					}
					if (kc == KeyEvent.VK_SHIFT) {
						main.wTool.shiftKey = true;
					}
					if(kc == KeyEvent.VK_ALT) {
						main.wTool.altKey = true;
					}

					// Other keys reach the selected tool only in modal mode; zoom and the
					// transform tasks get no keys here.
					if (!main.isModal()) {
						return;
					}

					if (main.wTool.getSelectedMode() == CS.TOOL_MOVE) {
						taskMove.keyPressedEvent(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_BRUSH) {
						taskBrush.keyPressedEvent(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_ERASER) {
						taskEraser.keyPressedEvent(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_POISSON) {
						taskPoisson.keyPressedEvent(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_MASK) {
						taskMask.keyPressedEvent(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_AUTOMASK) {
						taskAutomask.keyPressedEvent(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_SPOIT) {
						taskSpoit.keyPressedEvent(e);
					}
				}

				public void keyReleased(KeyEvent e) {
					int kc = e.getKeyCode();
					if (kc == KeyEvent.VK_CONTROL) {
						main.wTool.ctrlKey = false;
					}
					// Letting go of shift closes an open brush or eraser line, so the next press
					// starts a fresh stroke.
					if (kc == KeyEvent.VK_SHIFT) {
						main.wTool.shiftKey = false;
						if (main.wTool.getSelectedMode() == CS.TOOL_BRUSH) {
							if (taskBrush.lineDraw) {
								taskBrush.releaseMouse();
							}
						} else if (main.wTool.getSelectedMode() == CS.TOOL_ERASER) {
							if (taskEraser.lineDraw) {
								taskEraser.releaseMouse();
							}
						}
					}
					if (kc == KeyEvent.VK_ALT) {
						main.wTool.altKey = false;
					}
				}
			});

			this.addMouseMotionListener(new MouseMotionListener() {
				public void mouseDragged(MouseEvent e) {
					// while not modal only the scale, rotate and perspective tasks take events
					if (!main.isModal()) {
						if (main.wTool.getSelectedMode() == CS.TOOL_SCALE) {
							taskScale.mouseDragedEvent(e);
						} else if (main.wTool.getSelectedMode() == CS.TOOL_ROTATE) {
								taskRotate.mouseDragedEvent(e);
						} else if (main.wTool.getSelectedMode() == CS.TOOL_PERSPECTIVE) {
								taskPerspective.mouseDragedEvent(e);
						} else
							return;
					}
					// In modal mode, the drag goes to the selected tool. Outside it, after a
					// transform task has run, none of these modes match and only the pointer is
					// stored.
					if (main.wTool.getSelectedMode() == CS.TOOL_MOVE) {
						taskMove.mouseDragedEvent(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_MASK) {
						taskMask.mouseDragedEvent(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_AUTOMASK) {
						taskAutomask.mouseDragedEvent(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_BRUSH) {
						taskBrush.mouseDragedEvent(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_ERASER) {
						taskEraser.mouseDragedEvent(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_SPOIT) {
						taskSpoit.mouseDragedEvent(e);
					}
					MouseX = e.getX();
					MouseY = e.getY();
				}

				public void mouseMoved(MouseEvent e) {
					// Outside modal mode, moves are not tracked; otherwise a plain repaint redraws
					// the cursor overlay at the new point.
					if (!main.isModal()) {
						return;
					}
					MouseX = e.getX();
					MouseY = e.getY();
					repaint();
				}
			});

			this.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if (!main.isModal()) {
						if (main.wTool.getSelectedMode() == CS.TOOL_SCALE) {
							taskScale.mousePressed(e);
						} else if (main.wTool.getSelectedMode() == CS.TOOL_ROTATE) {
								taskRotate.mousePressed(e);
						} else if (main.wTool.getSelectedMode() == CS.TOOL_PERSPECTIVE) {
								taskPerspective.mousePressed(e);
						}
						// a press handled by a transform task ends here
						return;
					}
					// PenPressed is set only for the left button, but the release handler clears
					// it for any button.
					if (SwingUtilities.isLeftMouseButton(e)) {
						PenPressed = true;
					}

					if (main.wTool.getSelectedMode() == CS.TOOL_MOVE) {
						taskMove.mousePressed(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_MASK) {
						taskMask.mousePressed(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_AUTOMASK) {
						taskAutomask.mousePressed(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_BRUSH) {
						taskBrush.mousePressed(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_ERASER) {
						taskEraser.mousePressed(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_SPOIT) {
						taskSpoit.mousePressed(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_ZOOM) {
						taskZoom.mousePressed(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_POISSON) {
						taskPoisson.mousePressed(e);
					}
				}

				// As with drags, a transform release falls through to the lines below, where
				// PenPressed is cleared and no tool matches.
				public void mouseReleased(MouseEvent e) {
					if (!main.isModal()) {
						if (main.wTool.getSelectedMode() == CS.TOOL_SCALE) {
							taskScale.mouseReleased(e);
						} else if (main.wTool.getSelectedMode() == CS.TOOL_ROTATE) {
							taskRotate.mouseReleased(e);
						} else if (main.wTool.getSelectedMode() == CS.TOOL_PERSPECTIVE) {
							taskPerspective.mouseReleased(e);
						} else
							return;
					}
					PenPressed = false;
					if (main.wTool.getSelectedMode() == CS.TOOL_MOVE) {
						taskMove.mouseReleased(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_MASK) {
						taskMask.mouseReleased(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_AUTOMASK) {
						taskAutomask.mouseReleased(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_BRUSH) {
						taskBrush.mouseReleased(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_ERASER) {
						taskEraser.mouseReleased(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_SPOIT) {
						taskSpoit.mouseReleased(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_ZOOM) {
						taskZoom.mouseReleased(e);
					} else if (main.wTool.getSelectedMode() == CS.TOOL_POISSON) {
						taskPoisson.mouseReleased(e);
					}
				}

				public void mouseExited(MouseEvent e) {
					if (!main.isModal()) {
						return;
					}
					// -1024 puts the cursor overlays well outside the panel, so they are not seen.
					MouseX = -1024;
					MouseY = -1024;
					repaint();
				}
			});

			// The tasks are made after the listeners are added; the listeners read these fields
			// only when an event arrives.
			taskMove = new TaskMove();
			taskMask = new TaskMask();
			taskAutomask = new TaskAutomask();
			taskBrush = new TaskBrush();
			taskEraser = new TaskEraser();
			taskSpoit = new TaskSpoit();
			taskZoom = new TaskZoom();
			taskPoisson = new TaskPoisson();
			taskScale = new TaskScale();
			taskRotate = new TaskRotate();
			taskPerspective = new TaskPerspective();

		}

		/**
		 * For getEraser() ERASER_TEXTUREERASER with preview on, taskImage is rebuilt with a preview of the selected
		 * layer at the pointer before drawing. taskImage is stretched to the panel, whose
		 * preferred size is the canvas times the scale.
		 */
		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (main.wTool.getSelectedMode() == CS.TOOL_ERASER) {
				if (main.wTool.tEraser.getEraser() == CS.ERASER_TEXTUREERASER) {
					if (main.wTool.tEraser.isPreview()) {
						// With no selected layer, the last frame is shown as it is.
						int sLayer = main.wLayer.layerList.getSelectedLayerIndex();
						if (sLayer == -1) {
							g.drawImage(taskImage, 0, 0, getWidth(), getHeight(), null);
							drawToolIcon(g);
							return;
						}
						LayerItem item = main.wLayer.layerList.getLayerItem(sLayer);

						double sc = main.wNavigator.getScale();
						// The preview sits at the pointer, in canvas coordinates, with the current
						// eraser size; 100 is passed where a stroke passes setup's maximum
						// calculation.
						int taskX = (int) (MouseX / sc);
						int taskY = (int) (MouseY / sc);
						int dimension = main.wTool.tEraser.getEraserDimension(1.0f);

						BufferedImage insertImage = IDP.textureEraserPreview(
								conposeImage, item, taskX, taskY, dimension, main.wTool.tEraser
										.getEraserOpacity(),
								main.wTool.tEraser.IlDeleteRange
										.getDeleteMin(), main.wTool.tEraser.IlDeleteRange
										.getDeleteMax(), main.wTool.tEraser.IlDeleteRange
										.getStartAngle(),
								main.wTool.tEraser.IlDeleteRange.getArcAngle(), 100);
						// The preview goes only into taskImage; conposeImage and the layer are not
						// changed, so moving the pointer leaves nothing behind.
						composeImageException(insertImage, sLayer);
					}
				}
			}
			g.drawImage(taskImage, 0, 0, getWidth(), getHeight(), null);

			drawToolIcon(g);
		}

		/**
		 * Before reSize the composite is null and nothing happens. Otherwise the layers are
		 * recomposed, the navigator gets the new taskImage, and the panel is repainted.
		 */
		public void repaint_New() {
			if (conposeImage == null) {
				return;
			}
			composeImage();
			main.wNavigator.navigatImagePane.setNaviImage(taskImage);
			repaint();
		}

		public void composeImage() {
			conposeImage = new BufferedImage(canvasWidth, canvasHeight,
					BufferedImage.TYPE_INT_ARGB);
			int lSize = main.wLayer.layerList.getLayerListSize();
			Graphics g = conposeImage.getGraphics();
			// Layers go from the last index down to 0, so index 0 is painted last and ends up on
			// top. Unchecked layers are skipped, and each layer is placed at its drawX, drawY
			// offset.
			for (int i = lSize - 1; i >= 0; i--) {

				LayerItem item = main.wLayer.layerList.getLayerItem(i);
				if (item.isChecked()) {

					g.drawImage(item.getImage(), item.drawX, item.drawY, null);
				}
			}
			// BGImage is fully opaque and canvas-sized, so drawing it first replaces the whole
			// previous frame before the channel view of the composite goes on top.
			Graphics tg = taskImage.getGraphics();
			tg.drawImage(BGImage, 0, 0, null);

			tg.drawImage(IDP.getChanelImage(conposeImage, main.wLayer.getChanel()), 0, 0, null);

			g.dispose();
			tg.dispose();
		}

		/**
		 * Works like composeImage, but layer layerNo is drawn from EXimage. The composite here is
		 * a local image, so the field keeps the real layers.
		 */
		public void composeImageException(BufferedImage EXimage, int layerNo) {
			BufferedImage conposeImage = new BufferedImage(canvasWidth, canvasHeight,
					BufferedImage.TYPE_INT_ARGB);
			int lSize = main.wLayer.layerList.getLayerListSize();
			Graphics g = conposeImage.getGraphics();

			for (int i = lSize - 1; i >= 0; i--) {
				LayerItem item = main.wLayer.layerList.getLayerItem(i);
				if (item.isChecked()) {
					if (i == layerNo) {
						g.drawImage(EXimage, item.drawX, item.drawY, null);
					} else {
						g.drawImage(item.getImage(), item.drawX, item.drawY, null);
					}
				}
			}
			Graphics tg = taskImage.getGraphics();
			tg.drawImage(BGImage, 0, 0, null);

			tg.drawImage(IDP.getChanelImage(conposeImage, main.wLayer.getChanel()), 0, 0, null);

			g.dispose();
			tg.dispose();
		}

		/**
		 * Allocates the composite, display and background images for a new canvas, so it must run
		 * before any method that reads them.
		 */
		public void reSize(int width, int height) {
			canvasWidth = width;
			canvasHeight = height;

			conposeImage = new BufferedImage(canvasWidth, canvasHeight,
					BufferedImage.TYPE_INT_ARGB);
			taskImage = new BufferedImage(canvasWidth, canvasHeight,
					BufferedImage.TYPE_INT_ARGB);
			BGImage = new BufferedImage(canvasWidth, canvasHeight,
					BufferedImage.TYPE_INT_ARGB);

			// checkerboard background of 8x8 cells
			Graphics g = BGImage.getGraphics();
			// Pixels are written straight into the int buffer in row order, px = y * width + x. A
			// cell is white when x / 8 and y / 8 have the same parity and gray 200 otherwise:
			// pixel (10, 3) is in cell column 1 and row 0, so it is gray.
			DataBufferInt DataBuf = (DataBufferInt) BGImage.getRaster()
					.getDataBuffer();
			int destPixels[] = DataBuf.getData();
			int px = 0;
			for (int y = 0; y < canvasHeight; y++) {
				for (int x = 0; x < canvasWidth; x++) {
					if ((x / 8) % 2 == 0) {
						if ((y / 8) % 2 == 0) {
							destPixels[px] = IDP.setARGB(255, 255, 255, 255);
						} else {
							destPixels[px] = IDP.setARGB(255, 200, 200, 200);
						}
					} else {
						if ((y / 8) % 2 == 0) {
							destPixels[px] = IDP.setARGB(255, 200, 200, 200);
						} else {
							destPixels[px] = IDP.setARGB(255, 255, 255, 255);
						}
					}
					px++;
				}
			}

			g.dispose();

			// The panel is laid out at the canvas size times the scale.
			double scale = main.wNavigator.getScale();
			setPreferredSize(new Dimension((int) (canvasWidth * scale),
					(int) (canvasHeight * scale)));
			revalidate();
		}

		/**
		 * Runs after a scale change: resizes the panel and scrolls so that the canvas point at the
		 * middle of the view stays there.
		 */
		public void scalePanel() {
			if (conposeImage == null) {
				return;
			}
			double scale = main.wNavigator.getScale();
			double oldSc = main.wNavigator.getOldScale();
			setPreferredSize(new Dimension((int) (canvasWidth * scale),
					(int) (canvasHeight * scale)));
			revalidate();
			// The middle of the view, in old panel pixels, is scaled by new over old. View x 200
			// in a 600-wide pane gives 500, which becomes 1000 going from 1.0 to 2.0, for a new
			// view x of 700.
			Point cp = new Point(view.getViewRect().x + scrollPane.getWidth() / 2,
					view.getViewRect().y + scrollPane.getHeight() / 2);
			cp.x *= scale / oldSc;
			cp.y *= scale / oldSc;

			// The new scale becomes the old one, so the next call scales from here.
			main.wNavigator.setOldScale(scale);

			// An axis is scrolled only when the panel fills the pane in that direction; otherwise
			// the layout and setCenter place it.
			if (paintPanel.getWidth() >= scrollPane.getWidth()) {
				cp.x -= scrollPane.getWidth() / 2;
				setViewPositionX(cp.x);
			}
			if (paintPanel.getHeight() >= scrollPane.getHeight()) {
				cp.y -= scrollPane.getHeight() / 2;
				setViewPositionY(cp.y);
			}
			main.wNavigator.navigatImagePane.repaint();
			setCenter();
		}

		/**
		 * Same gating as the mouse handlers; TOOL_MOVE, TOOL_AUTOMASK and TOOL_SPOIT draw no icon.
		 */
		private void drawToolIcon(Graphics g) {
			if (!main.isModal()) {
				if (main.wTool.getSelectedMode() == CS.TOOL_SCALE) {
					taskScale.drawIcon(g);
				} else if (main.wTool.getSelectedMode() == CS.TOOL_ROTATE) {
					taskRotate.drawIcon(g);
				} else if (main.wTool.getSelectedMode() == CS.TOOL_PERSPECTIVE) {
					taskPerspective.drawIcon(g);
				} else
					return;
			}

			if (main.wTool.getSelectedMode() == CS.TOOL_MASK) {
				taskMask.drawIcon(g);
			} else if (main.wTool.getSelectedMode() == CS.TOOL_AUTOMASK) {
			} else if (main.wTool.getSelectedMode() == CS.TOOL_BRUSH) {
				taskBrush.drawIcon(g);
			} else if (main.wTool.getSelectedMode() == CS.TOOL_ERASER) {
				taskEraser.drawIcon(g);
			} else if (main.wTool.getSelectedMode() == CS.TOOL_SPOIT) {
			} else if (main.wTool.getSelectedMode() == CS.TOOL_ZOOM) {
				taskZoom.drawIcon(g);
			}
		}
	}

	/**
	 * Sets the width only; the images are not remade, which reSize does.
	 */
	public void setCanvasWidth(int canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public void setCanvasHeight(int canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	public CanvasWindow(String title, boolean resizable, boolean closable,
			boolean maximable, boolean minimable, MainPanel main) {
		super(title, resizable, closable, maximable, minimable, main);

		scrollPane = new JScrollPane() {
			private static final long serialVersionUID = 1L;

			// Returning false turns off the scroll pane's own key bindings, so keys such as the
			// arrows do not scroll it and are left to the canvas tools.
			protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
					int condition, boolean pressed) {
				return false;
			}

			public void paintComponent(Graphics g) {
				// Fills the whole pane with the colour from backR, backG, backB and backA.
				g.setColor(new Color(backR, backG, backB, backA));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};

		// Any resize of an enclosing component runs setCenter again, so the canvas stays centred
		// vertically.
		scrollPane.addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
			public void ancestorResized(HierarchyEvent e) {
				setCenter();
			}
		});
		setContentPane(scrollPane);
		getRootPane().setOpaque(false);
		paintPanel = new PaintPanel();
		paintPanel.setOpaque(false);

		// centerPane is a plain JPanel, so its FlowLayout centres paintPanel across and leaves
		// 5-pixel gaps, which setCenter's negative border takes back.
		centerPane = new JPanel();
		centerPane.setOpaque(false);
		centerPane.add(paintPanel);

		view = scrollPane.getViewport();
		view.setView(centerPane);
		view.setOpaque(false);
		// Every scroll or view change repaints the navigator image pane.
		view.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				main.wNavigator.navigatImagePane.repaint();
			}
		});
	}

	/**
	 * When the scaled canvas is shorter than the pane minus 10, the top border moves it down by
	 * half the spare height. A 600-high pane and a 400-high canvas at 1.0 give (590 - 400) / 2 =
	 * 95, so a top border of 90; the -5 insets cancel FlowLayout's gaps.
	 */
	public void setCenter() {
		if (conposeImage != null) {
			double scale = main.wNavigator.getScale();
			if (canvasHeight * scale < scrollPane.getHeight() - 10) {
				int offset = (int) (scrollPane.getHeight() - 10 - canvasHeight
						* scale) / 2;
				centerPane.setBorder(BorderFactory.createEmptyBorder(-5 + offset,
						-5, 0, 0));
			} else {
				centerPane.setBorder(BorderFactory.createEmptyBorder(-5, -5, 0, 0));
			}
		}
	}

	public void addMenuEvent(JMenu menu) {
	}

	/**
	 * With unsaved history changes, the user chooses: Yes saves first and closes unless saveImage
	 * returns 1, No closes without saving, and Cancel or closing the dialog keeps the canvas open.
	 */
	public void close() {
		if (main.mHistory.change) {
			int ans = JOptionPane.showConfirmDialog(null, NAME.BEFORECLOSING,
					main.frame.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);

			if (ans == JOptionPane.YES_OPTION) {
				int selected = main.saveImage();
				if (selected == 1) {
					return;
				}
				closeCanvasWindow();
			} else if (ans == JOptionPane.NO_OPTION) {
				closeCanvasWindow();
			}
		} else {
			closeCanvasWindow();
		}
	}

	/**
	 * Hides the window and resets shared state: layers, navigator image, both histories, the scale
	 * text back to 100, modifier and transform flags, and modal mode. openCanvas turns the menus
	 * back on.
	 */
	private void closeCanvasWindow() {
		setVisible(false);
		main.wNew.menuItem.setEnabled(true);
		main.wLayer.layerList.removeAllLayer();
		main.wNavigator.navigatImagePane.setNullImage();
		main.mHistory.clearHistory();
		main.mMaskHistory.clearHistory();
		main.wNavigator.fScale.setText("100");
		main.wTool.altKey = false;
		main.wTool.ctrlKey = false;
		main.wTool.shiftKey = false;
		main.wTool.scale = false;
		main.wTool.rotate = false;
		main.wTool.perspective = false;
		main.modal(CS.MODAL_OFF);

		main.mImage.setEnabled(false);
		main.mEdit.setEnabled(false);
		main.mFilter.setEnabled(false);
		main.mSave.setEnabled(false);
		main.mMask.setEnabled(false);
	}

	public int getCanvasWidth() {
		return canvasWidth;
	}

	public int getCanvasHeight() {
		return canvasHeight;
	}

	/**
	 * Each setter keeps the other coordinate of the view position.
	 */
	public void setViewPositionX(int x) {
		view.setViewPosition(new Point(x, view.getViewPosition().y));
	}

	public void setViewPositionY(int y) {
		view.setViewPosition(new Point(view.getViewPosition().x, y));
	}

	public void setViewPosition(int x, int y) {
		view.setViewPosition(new Point(x, y));
	}

	public void open() {
	}

	/**
	 * The window fills the desktop between the tool palette and the navigator: a 1200-wide desktop
	 * with an 80-wide palette and a 200-wide navigator gives x 80 and a width of 920.
	 */
	public void relocate(JDesktopPane desktop) {
		Dimension dimension = desktop.getSize();
		int tW = main.wTool.getSize().width;
		int nW = main.wNavigator.getSize().width;

		// fill the desktop between the tool palette and the navigator
		setLocation(tW, 0);
		setSize((dimension.width - tW - nW), dimension.height);

		setCenter();
	}

	/**
	 * reSize runs before the window is shown, so the images exist before the first paint.
	 */
	public void openCanvas(int width, int height) {
		paintPanel.reSize(width, height);
		setVisible(true);
		main.wNew.menuItem.setEnabled(false);

		main.mImage.setEnabled(true);
		main.mEdit.setEnabled(true);
		main.mFilter.setEnabled(true);
		main.mSave.setEnabled(true);
		main.mMask.setEnabled(true);
	}
}
