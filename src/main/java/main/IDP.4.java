package main;

import static java.awt.image.BufferedImage.TYPE_INT_ARGB;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;

import window.ColorWindow;
import window.layer.ColorChanel;
import window.layer.LayerItem;

/**
 * The stroke state here is static and shared by blash and maskBlash. A stroke must begin with a
 * call whose old and new points are equal, because only that call clears insets and creates
 * DrawImage, D_g2 and CopyImage. A later call made without it draws with a null D_g2.
 */
public class IDP {

	private static BufferedImage MaskImage = null;
	private static ArrayList<int[]> insets = new ArrayList<int[]>();// 影響を受けたパラメータの配列
	private static BufferedImage DrawImage = null;// ブラシ形状のイメージ
	private static DataBufferInt Draw_DataBuf;
	public static Graphics2D D_g2;
	private static int[] DrawPixcels;// ブラシ形状のPIXCELS
	private static BufferedImage CopyImage = null;

	public static BufferedImage blash(LayerItem item, int oldX, int oldY, int newX, int newY, int oldDms, int newDms,
			float bOp, ColorWindow wColor, ColorChanel chanel, int paintMode) {
		int dx = item.getImage().getWidth();// イメージのWIDTH
		int dy = item.getImage().getHeight();// イメージのHEIGHT
		BufferedImage returnImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
		Graphics2D g = null;
		if ((oldX == newX) && (oldY == newY)) {// もし前フレームと座標が一緒だったら
			insets.clear();
			int[] newInset = { newX - item.drawX, newY - item.drawY, newDms / 2 };
			insets.add(newInset);
			CopyImage = item.getImageData();
			g = (Graphics2D) returnImage.getGraphics();// RETURNIMAGEのGRAPHICS
			g.drawImage(CopyImage, 0, 0, null);// COPYIMAGEをGRAPHICSに書き込む
			DrawImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
			Draw_DataBuf = (DataBufferInt) DrawImage.getRaster().getDataBuffer();
			D_g2 = (Graphics2D) DrawImage.getGraphics();
			DrawPixcels = Draw_DataBuf.getData();
			D_g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);// アンチエイリアシング
			if (chanel != null) {// チャンネルが空じゃないなら
				if (chanel.getChnelType() != 2) {// チャンネルがHSVじゃないなら
					D_g2.setColor(wColor.getColor(255, chanel.isCh1(), chanel.isCh2(), chanel.isCh3()));
				} else {
					D_g2.setColor(wColor.getColor(255));
				}
			} else {
				D_g2.setColor(wColor.getColor(255));
			}
			// DrawImage holds the stroke in canvas coordinates, like MaskImage, and is shifted by
			// -drawX, -drawY whenever it is laid on the layer. Insets instead hold layer
			// coordinates.
			D_g2.fillOval(newX - newDms / 2, newY - newDms / 2, newDms, newDms);
			if (MaskImage != null) {// もしマスクにイメージが何か存在するなら
				int[] inset = getInset(oldX, oldY, oldDms, newX, newY, newDms, dx, dy);
				maskCut(inset, dx, dy, bOp);
			}
		} else {
			int[] newInset = { newX - item.drawX, newY - item.drawY, newDms / 2 };
			insets.add(newInset);
			g = (Graphics2D) returnImage.getGraphics();// RETURNIMAGEのGRAPHICS
			// Each frame starts again from the snapshot taken at stroke start and lays the whole
			// stroke in DrawImage over it once, so overlapping segments do not stack their
			// opacity.
			g.drawImage(CopyImage, 0, 0, null);// COPYIMAGEをGRAPHICSに書き込む
			// The arguments are in x, y order, so cos gives the y step and sin the x step, and the
			// offsets below are perpendicular to the stroke. Example: old (0,0), new (10,0) and
			// diameter 10 give S_x 0, S_y 5 and band corners (0,-5), (0,5), (10,5), (10,-5).
			double direction = Math.atan2((newX - oldX), (newY - oldY));
			int oldDms_hf = oldDms / 2, newDms_hf = newDms / 2;
			int S_x, S_y, E_x, E_y;// S:START E:END
			// With both deltas nonzero the (int) cast truncates both offsets, so the radius gets 1
			// extra to keep the band about as wide as the circles.
			if (((newX - oldX) != 0) && ((newY - oldY) != 0)) {
				S_x = (int) ((oldDms_hf + 1) * (Math.cos(direction)));
				S_y = (int) ((oldDms_hf + 1) * (Math.sin(direction)));
				E_x = (int) ((newDms_hf + 1) * (Math.cos(direction)));
				E_y = (int) ((newDms_hf + 1) * (Math.sin(direction)));
			} else {
				S_x = (int) (oldDms_hf * (Math.cos(direction)));
				S_y = (int) (oldDms_hf * (Math.sin(direction)));
				E_x = (int) (newDms_hf * (Math.cos(direction)));
				E_y = (int) (newDms_hf * (Math.sin(direction)));
			}
			int[] pxs = { oldX + S_x, oldX - S_x, newX - E_x, newX + E_x };
			int[] pys = { oldY - S_y, oldY + S_y, newY + E_y, newY - E_y };
			D_g2.fillPolygon(pxs, pys, 4);// 前の点と今の点を結ぶ帯
			D_g2.fillOval(newX - newDms_hf, newY - newDms_hf, newDms, newDms);
			if (MaskImage != null) {// もしマスクにイメージが何か存在するなら
				int[] inset = getInset(oldX, oldY, oldDms, newX, newY, newDms, dx, dy);
				maskCut(inset, dx, dy, bOp);
			}
		}
		// Only HSV with some channels off takes this per-pixel path. HSV with all three channels
		// goes to the plain color path below.
		if ((chanel != null) && (!chanel.isCh123()) && (chanel.getChnelType() == 2)) {// チャンネルが空ではない
																						// かつ
																						// ３つのチャンネルの一部分だけを修正しようとする
																						// かつ
																						// HSVを変更しようとする
			BufferedImage hsvImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
			DataBufferInt hsvDataBuf = (DataBufferInt) hsvImage.getRaster().getDataBuffer();
			Graphics hsv_g = hsvImage.getGraphics();
			int[] hsvMaskPixcels = hsvDataBuf.getData();
			hsv_g.drawImage(DrawImage, -item.drawX, -item.drawY, null);// HSVを変更するときのみのマスク
			hsv_g.dispose();
			int[] inset = getInset(dx, dy);
			int bR = wColor.getR();
			int bG = wColor.getG();
			int bB = wColor.getB();
			double B_max = Math.max(bR, Math.max(bG, bB));
			double B_min = Math.min(bR, Math.min(bG, bB));
			double bV = getV(B_max);// 明度
			double bS = getS(B_max, B_min);// 彩度
			double bH = getH(bR, bG, bB, B_max, B_min, bS);// 色相

			DataBufferInt dataBuf = (DataBufferInt) returnImage.getRaster().getDataBuffer();
			int[] pixcels = dataBuf.getData();
			// The bounds are inclusive, so getInset must keep them below dx and dy.
			for (int y = inset[2]; y <= inset[3]; y++)
				for (int x = inset[0]; x <= inset[1]; x++) {
					int hsvMaskA = getA(hsvMaskPixcels[dx * y + x]);
					if (hsvMaskA != 0) {
						double bOp1 = bOp / 255.0F;
						double bOp2 = 1 - bOp1;
						int iC = pixcels[dx * y + x];
						int bgA = getA(iC);
						int bgR = getR(iC);
						int bgG = getG(iC);
						int bgB = getB(iC);
						double BG_max = Math.max(bgR, Math.max(bgG, bgB));
						double BG_min = Math.min(bgR, Math.min(bgG, bgB));
						double bgV = getV(BG_max);// 明度
						double bgS = getS(BG_max, BG_min);// 彩度
						double bgH = getH(bgR, bgG, bgB, BG_max, BG_min, bgS);// 色相
						// Hue in mode 0 uses the mask only as on or off. Saturation and value in
						// modes 1 and 2 also scale by its alpha.
						if (chanel.isCh1()) {
							if (paintMode == 0) {
								bgH = bOp1 * bH + bOp2 * bgH;
							} else if (paintMode == 1) {
								bgH = bOp1 * bH + bgH;
							} else if (paintMode == 2) {
								bgH = bgH - bOp1 * bH;
							}
						}
						if (chanel.isCh2()) {
							if (paintMode == 0) {
								bgS = bOp1 * bS + bOp2 * bgS;
							} else if (paintMode == 1) {
								bgS = bOp1 * bS * (hsvMaskA / (double) 255) + bgS;// 色相とは違い、加算と削除の時だけはマスクの濃さも考慮する
							} else if (paintMode == 2) {
								bgS = bgS - bOp1 * bS * (hsvMaskA / (double) 255);
							}
						}
						if (chanel.isCh3()) {
							if (paintMode == 0) {
								bgV = bOp1 * bV + bOp2 * bgV;
							} else if (paintMode == 1) {
								bgV = bOp1 * bV * (hsvMaskA / (double) 255) + bgV;
							} else if (paintMode == 2) {
								bgV = bgV - bOp1 * bV * (hsvMaskA / (double) 255);
							}
						}
						pixcels[dx * y + x] = HSVtoRGB(bgA, bgH, bgS, bgV);
					}
				}
		} else {// HSVじゃないなら
			// Modes 1 and 2 add or subtract wColor's RGB directly. Mode 0 blends DrawImage with
			// opacity bOp.
			if (paintMode != 0) {
				BufferedImage rgbImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
				DataBufferInt rgbDataBuf = (DataBufferInt) rgbImage.getRaster().getDataBuffer();
				Graphics rgb_g = rgbImage.getGraphics();
				int[] rgbMaskPixcels = rgbDataBuf.getData();
				rgb_g.drawImage(DrawImage, -item.drawX, -item.drawY, null);// RGBを加算・減算するときのマスク
				rgb_g.dispose();
				int[] inset = getInset(dx, dy);
				int bR = wColor.getR();
				int bG = wColor.getG();
				int bB = wColor.getB();
				DataBufferInt dataBuf = (DataBufferInt) returnImage.getRaster().getDataBuffer();
				int[] pixcels = dataBuf.getData();
				for (int y = inset[2]; y <= inset[3]; y++)
					for (int x = inset[0]; x <= inset[1]; x++) {
						double rgbMaskA = (double) getA(rgbMaskPixcels[dx * y + x]);
						if (rgbMaskA != 0) {
							int iC = pixcels[dx * y + x];
							int bgA = getA(iC);
							int bgR = getR(iC);
							int bgG = getG(iC);
							int bgB = getB(iC);
							if (paintMode == 2) {
								// Only the brush alpha scales the amount and bOp is not applied.
								// Brush red 200 at mask alpha 128 changes red by (int)(200 * 128 /
								// 255) = 100.
								bgR = rivisonARGB(bgR - (int) (bR * (rgbMaskA / (double) 255)));
								bgG = rivisonARGB(bgG - (int) (bG * (rgbMaskA / (double) 255)));
								bgB = rivisonARGB(bgB - (int) (bB * (rgbMaskA / (double) 255)));
							} else if (paintMode == 1) {
								bgR = rivisonARGB(bgR + (int) (bR * (rgbMaskA / (double) 255)));
								bgG = rivisonARGB(bgG + (int) (bG * (rgbMaskA / (double) 255)));
								bgB = rivisonARGB(bgB + (int) (bB * (rgbMaskA / (double) 255)));
							}
							pixcels[dx * y + x] = setARGB(bgA, bgR, bgG, bgB);
						}
					}
			} else {
				// getInstance throws IllegalArgumentException for an alpha outside 0 to 1, so bOp
				// must lie in 0 to 255.
				AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) bOp / 255.0f);
				g.setComposite(composite);
				g.drawImage(DrawImage, -item.drawX, -item.drawY, null);// DRAWIMAGEをCOMPOALPHAしてGRAPHICSに書き込む
			}
		}

		g.dispose();
		return returnImage;
	}

	// マスクカット
	private static void maskCut(int[] inset, int dx, int dy, float op) {
		if (inset == null || DrawPixcels == null) {
			return;
		}
		BufferedImage maskImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
		Graphics mask_g = maskImage.getGraphics();
		mask_g.drawImage(MaskImage, 0, 0, null);// MASKを書き込む
		DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster().getDataBuffer();
		int[] maskPixcels = mask_DataBuf.getData();
		mask_g.dispose();
		for (int y = inset[2]; y <= inset[3]; y++)
			for (int x = inset[0]; x <= inset[1]; x++) {
				// Pixels where the mask is fully opaque give maskA 0 and keep their brush alpha.
				int maskA = 255 - getA(maskPixcels[dx * y + x]);
				int iC = DrawPixcels[dx * y + x];// DRAWIMAGEのPixcels
				int A = getA(iC);
				if ((maskA != 0) && (A != 0)) {
					// The alpha is set from op, not reduced from the current alpha, so cutting the
					// same pixel again in a later frame gives the same value. With op 255 and mask
					// alpha 100, maskA is 155 and the brush alpha becomes 100.
					A = rivisonARGB((int) (op - maskA));
					int R = getR(iC);
					int G = getG(iC);
					int B = getB(iC);
					DrawPixcels[dx * y + x] = setARGB(A, R, G, B);// DRAWIMAGEのPixcelsにカット後のＲＧＢを書き込む
				}
			}
	}

	private static int[] maskCut(int[] pixcels, int[] inset, int dx, int dy) {
		BufferedImage maskImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
		Graphics mask_g = maskImage.getGraphics();
		mask_g.drawImage(MaskImage, 0, 0, null);// MASKを書き込む
		DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster().getDataBuffer();
		int[] maskPixcels = mask_DataBuf.getData();
		mask_g.dispose();
		for (int y = inset[2]; y <= inset[3]; y++)
			for (int x = inset[0]; x <= inset[1]; x++) {
				int maskA = 255 - getA(maskPixcels[dx * y + x]);
				int iC = pixcels[dx * y + x];
				int A = getA(iC);
				if ((maskA != 0) && (A != 0)) {
					// Alpha is reduced from its current value, so applying this twice cuts twice.
					A = rivisonARGB(A - maskA);
					int R = getR(iC);
					int G = getG(iC);
					int B = getB(iC);
					pixcels[dx * y + x] = setARGB(A, R, G, B);// カット後のＲＧＢを書き込む
				}
			}
		return pixcels;
	}

	// 領域取得
	private static int[] getInset(int oldX, int oldY, int oldDms, int newX, int newY, int newDms, int dx, int dy) {
		// The box around both points is padded by half the larger diameter plus 1. For example,
		// (10,10) to (20,5) with diameters 8 and 12 pads by 7, giving x 3..27 and y -2..17 before
		// clamping.
		int dms = (Math.max(oldDms, newDms) / 2) + 1;
		int maxX = rivisonXY(Math.max(oldX, newX) + dms, dx);
		int minX = rivisonXY(Math.min(oldX, newX) - dms, dx);
		int maxY = rivisonXY(Math.max(oldY, newY) + dms, dy);
		int minY = rivisonXY(Math.min(oldY, newY) - dms, dy);
		int[] inset = { minX, maxX, minY, maxY };
		return inset;
	}

	// 領域取得
	private static int[] getInset(int oldX, int oldY, int oldDms, int newX, int newY, int newDms, int sx, int sy,
			int dx, int dy) {
		int dms = (Math.max(oldDms, newDms) / 2) + 1;
		int maxX = rivisonXYinset(Math.max(oldX, newX) + dms, sx, dx);
		int minX = rivisonXYinset(Math.min(oldX, newX) - dms, sx, dx);
		int maxY = rivisonXYinset(Math.max(oldY, newY) + dms, sy, dy);
		int minY = rivisonXYinset(Math.min(oldY, newY) - dms, sy, dy);
		int[] inset = { minX, maxX, minY, maxY };
		return inset;
	}

	private static int[] getPoissonInset(int oldX, int oldY, int newX, int newY, int inX, int inY, int sx, int sy,
										 int dx, int dy) {
		int maxX = rivisonXYinset(Math.max(oldX, newX) + inX, sx, dx);
		int minX = rivisonXYinset(Math.min(oldX, newX) - inX, sx, dx);
		int maxY = rivisonXYinset(Math.max(oldY, newY) + inY, sy, dy);
		int minY = rivisonXYinset(Math.min(oldY, newY) - inY, sy, dy);
		int[] inset = { minX, maxX, minY, maxY };
		return inset;
	}

	// 不透明な部分の領域取得
	public static int[] getInset(LayerItem item) {
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage Image = new BufferedImage(dx, dy, TYPE_INT_ARGB);
		Graphics g = Image.getGraphics();
		g.drawImage(image, 0, 0, null);
		DataBufferInt DataBuf = (DataBufferInt) Image.getRaster().getDataBuffer();
		int[] destPixels = DataBuf.getData();
		int[] maskPixcels = null;
		if (MaskImage != null) {
			BufferedImage maskImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage, -item.drawX, -item.drawY, null);
			DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int sx = dx;
		int sy = dy;
		int ex = 0;
		int ey = 0;
		if (MaskImage == null) {
			for (int y = 0; y < dy; y++)
				for (int x = 0; x < dx; x++) {
					if (getA(destPixels[dx * y + x]) != 0) {
						if (x < sx) {
							sx = x;
						}
						if (y < sy) {
							sy = y;
						}
						if (x > ex) {
							ex = x;
						}
						if (y > ey) {
							ey = y;
						}
					}
				}
		} else {
			for (int y = 0; y < dy; y++)
				for (int x = 0; x < dx; x++) {
					// With a mask, a pixel counts only if both the layer and the mask, shifted
					// into layer coordinates, are non-transparent there.
					if (getA(destPixels[dx * y + x]) != 0 && getA(maskPixcels[dx * y + x]) != 0) {
						if (x < sx) {
							sx = x;
						}
						if (y < sy) {
							sy = y;
						}
						if (x > ex) {
							ex = x;
						}
						if (y > ey) {
							ey = y;
						}
					}
				}
		}
		// When no pixel qualifies this stays {dx, 0, dy, 0}, a start past the end, so inclusive
		// loops over it run zero times.
		int[] inset = { sx, ex, sy, ey };
		return inset;
	}

	// 領域取得
	private static int[] getInset(int dx, int dy) {
		// This is the bounding box of every point of the stroke so far, padded by the largest
		// recorded size plus 1. blash records half the diameter and maskBlash the full one, so the
		// padding differs by caller.
		int minX = dx, maxX = 0, minY = dy, maxY = 0;
		int Dms = 0;
		for (int i = 0; i < insets.size(); i++) {
			int[] inset = insets.get(i);
			if (inset[0] < minX) {
				minX = inset[0];
			}
			if (inset[0] > maxX) {
				maxX = inset[0];
			}
			if (inset[1] < minY) {
				minY = inset[1];
			}
			if (inset[1] > maxY) {
				maxY = inset[1];
			}
			if (inset[2] > Dms) {
				Dms = inset[2] + 1;
			}
		}
		minX = rivisonXY(minX - Dms, dx);
		maxX = rivisonXY(maxX + Dms, dx);
		minY = rivisonXY(minY - Dms, dy);
		maxY = rivisonXY(maxY + Dms, dy);
		int[] inset = { minX, maxX, minY, maxY };
		return inset;
	}

	// 領域取得
	private static int[] getInset(int sx, int sy, int dx, int dy) {
		int minX = dx, maxX = 0, minY = dy, maxY = 0;
		int Dms = 0;
		for (int i = 0; i < insets.size(); i++) {
			int[] inset = insets.get(i);
			if (inset[0] < minX) {
				minX = inset[0];
			}
			if (inset[0] > maxX) {
				maxX = inset[0];
			}
			if (inset[1] < minY) {
				minY = inset[1];
			}
			if (inset[1] > maxY) {
				maxY = inset[1];
			}
			if (inset[2] > Dms) {
				Dms = inset[2] + 1;
			}
		}
		minX = rivisonXYinset(minX - Dms, sx, dx);
		maxX = rivisonXYinset(maxX + Dms, sx, dx);
		minY = rivisonXYinset(minY - Dms, sy, dy);
		maxY = rivisonXYinset(maxY + Dms, sy, dy);
		int[] inset = { minX, maxX, minY, maxY };
		return inset;
	}

	// マスクイメージ描画
	public static BufferedImage maskBlash(BufferedImage image, int oldX, int oldY, int newX, int newY, int oldDms,
			int newDms, float bO, int mode) {
		int dx = image.getWidth();
		int dy = image.getHeight();
		// bO is overwritten, so bO / 255 below is always 1 and the brush alpha is applied in full.
		bO = 255;
		BufferedImage taskImage = null;
		int[] maskPixcels = null;
		int[] inset = null;
		Graphics tg = null;
		if ((oldX == newX) && (oldY == newY)) {// もし前フレームと座標が一緒だったら
			insets.clear();
			int[] newInset = { newX, newY, newDms };
			insets.add(newInset);
			DrawImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
			Draw_DataBuf = (DataBufferInt) DrawImage.getRaster().getDataBuffer();
			D_g2 = (Graphics2D) DrawImage.getGraphics();
			DrawPixcels = Draw_DataBuf.getData();
			D_g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);// アンチエイリアシング
			D_g2.fillOval(newX - newDms / 2, newY - newDms / 2, newDms, newDms);
			if (MaskImage == null) {
				// This is created blank on the first mask stroke so later blash calls cut against
				// it, and it is only assigned here.
				MaskImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
			}
			// This is a snapshot of the mask at stroke start. Every later frame rebuilds taskImage
			// from it and applies the whole stroke once.
			CopyImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
			Graphics g = CopyImage.getGraphics();
			g.drawImage(MaskImage, 0, 0, null);
			g.dispose();
			taskImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
			tg = taskImage.getGraphics();
			tg.drawImage(CopyImage, 0, 0, null);
			DataBufferInt maskDataBuf = (DataBufferInt) taskImage.getRaster().getDataBuffer();
			maskPixcels = maskDataBuf.getData();
			inset = getInset(oldX, oldY, oldDms, newX, newY, newDms, dx, dy);
		} else {
			int[] newInset = { newX, newY, newDms };
			insets.add(newInset);
			double direction = Math.atan2((newX - oldX), (newY - oldY));
			int oldDms_hf = oldDms / 2, newDms_hf = newDms / 2;
			int S_x, S_y, E_x, E_y;// S:START E:END
			if (((newX - oldX) != 0) && ((newY - oldY) != 0)) {
				S_x = (int) ((oldDms_hf + 1) * (Math.cos(direction)));
				S_y = (int) ((oldDms_hf + 1) * (Math.sin(direction)));
				E_x = (int) ((newDms_hf + 1) * (Math.cos(direction)));
				E_y = (int) ((newDms_hf + 1) * (Math.sin(direction)));
			} else {
				S_x = (int) (oldDms_hf * (Math.cos(direction)));
				S_y = (int) (oldDms_hf * (Math.sin(direction)));
				E_x = (int) (newDms_hf * (Math.cos(direction)));
				E_y = (int) (newDms_hf * (Math.sin(direction)));
			}
			int[] pxs = { oldX + S_x, oldX - S_x, newX - E_x, newX + E_x };
			int[] pys = { oldY - S_y, oldY + S_y, newY + E_y, newY - E_y };
			D_g2.fillPolygon(pxs, pys, 4);// 前の点と今の点を結ぶ帯
			D_g2.fillOval(newX - newDms_hf, newY - newDms_hf, newDms, newDms);
			taskImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
			tg = taskImage.getGraphics();
			tg.drawImage(CopyImage, 0, 0, null);
			DataBufferInt maskDataBuf = (DataBufferInt) taskImage.getRaster().getDataBuffer();
			maskPixcels = maskDataBuf.getData();
			inset = getInset(dx, dy);
		}
		for (int y = inset[2]; y <= inset[3]; y++)
			for (int x = inset[0]; x <= inset[1]; x++) {
				int bA = getA(DrawPixcels[dx * y + x]);
				int A = 0;
				if (bA != 0) {
					int iC = maskPixcels[dx * y + x];
					A = getA(iC);
					// Mode 22 raises the mask alpha by the brush alpha, and any other mode lowers
					// it.
					if (mode == 22) {
						A = rivisonARGB((int) (A + bA * (bO / 255)));
					} else {
						A = rivisonARGB((int) (A - bA * (bO / 255)));
					}
					int R = getR(iC);
					int G = getG(iC);
					int B = getB(iC);
					maskPixcels[dx * y + x] = setARGB(A, R, G, B);// マスクのPixcelsに変更後のＡＲＧＢを書き込む
				}
			}
		tg.dispose();
		return taskImage;
	}

	// マスクイメージの取得
	public static BufferedImage getMaskImage() {
		return MaskImage;
	}

	// マスクを使って消去
	public static BufferedImage clearImage(LayerItem item) {
		Image image = item.getImage();
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage returnImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
		// Without a mask the result is a fully transparent image of the layer's size, not a copy
		// of the layer.
		if (MaskImage != null) {
			Graphics g = returnImage.getGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
			DataBufferInt DataBuf = (DataBufferInt) returnImage.getRaster().getDataBuffer();
			int[] pixcels = DataBuf.getData();
			BufferedImage maskImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage, -item.drawX, -item.drawY, null);
			DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster().getDataBuffer();
			int[] maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
			for (int y = 0; y < dy; y++)
				for (int x = 0; x < dx; x++) {
					int iC = pixcels[dx * y + x];
					int A = getA(iC);
					int R = getR(iC);
					int G = getG(iC);
					int B = getB(iC);
					// Each pixel loses as much alpha as the mask has at the same canvas point.
					A = rivisonARGB(A - getA(maskPixcels[dx * y + x]));
					pixcels[dx * y + x] = setARGB(A, R, G, B);// 消去後のＡＲＧＢを書き込む
				}
			return returnImage;
		}
		return returnImage;
	}
}
