package main;

import constant.CS;

import static java.awt.image.BufferedImage.TYPE_INT_ARGB;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import menu.file.GradientHistogram;
import menu.file.RGBHistogram;

import window.ColorWindow;
import window.layer.ColorChanel;
import window.layer.LayerItem;

/**
 * ImageFilter実装クラス
 */
public class IDP {
	/** マスクイメージ */
	private static BufferedImage MaskImage = null;
	/** マスクイメージイベントα値取得用 */
	private static ArrayList<int[]> insets = new ArrayList<>();

	/** DrawTool描画用イメージ */
	private static BufferedImage DrawImage = null;
	/** DrawTool描画用データバッファ */
	private static DataBufferInt Draw_DataBuf;
	/** DrawTool描画用グラフィック */
	public static Graphics2D D_g2;
	/** DrawTool描画用ピクセル */
	private static int[] DrawPixcels;
	/** DrawTool用コピーイメージ */
	private static BufferedImage CopyImage = null;

	/** 範囲指定用位置情報 */
	public static int drawPos;
	/** 内・外指定 ※内=true・外=false */
	public static boolean inout = true;

	/** 接合ピクセル数 */
	private static int connectCount = 0;
	/** 接合ピクセル */
	private static ArrayList<Integer> connectPixcels = new ArrayList<>();

	/** 移動_x位置取得用（3x3、中心含む） */
	static int[] iDx9 = { -1, 0, +1, -1, 0, +1, -1, 0, +1 };
	/** 移動_y位置取得用（3x3、中心含む） */
	static int[] iDy9 = { -1, -1, -1, 0, 0, 0, +1, +1, +1 };
	/** 移動_x位置取得用（3x3、中心除く） */
	static int[] iDx8 = { -1, 0, +1, -1, +1, -1, 0, +1 };
	/** 移動_y位置取得用（3x3、中心除く） */
	static int[] iDy8 = { -1, -1, -1, 0, 0, +1, +1, +1 };
	/** 移動_x位置取得用（上下左右＋中心） */
	static int[] iDx5 = { 0, -1, 0, +1, 0 };
	/** 移動_y位置取得用（上下左右＋中心） */
	static int[] iDy5 = { -1, 0, 0, 0, +1 };
	/** 移動_x位置取得用（上下左右） */
	static int[] iDx4 = { 0, -1, +1, 0 };
	/** 移動_y位置取得用（上下左右） */
	static int[] iDy4 = { -1, 0, 0, +1 };

	/** 移動_x位置取得用（5x5） */
	static int[] iDx25 = { -2, -1, 0, 1, 2,
	                       -2, -1, 0, 1, 2,
	                       -2, -1, 0, 1, 2,
	                       -2, -1, 0, 1, 2,
	                       -2, -1, 0, 1, 2 };
	/** 移動_y位置取得用（5x5） */
	static int[] iDy25 = { -2, -2, -2, -2, -2,
	                       -1, -1, -1, -1, -1,
	                        0,  0,  0,  0,  0,
	                        1,  1,  1,  1,  1,
	                        2,  2,  2,  2,  2 };

	/**
	 * 色調整(HSV)
	 * @param copyImage
	 *            コピーイメージ
	 * @param item
	 *            調整対象LayerItem
	 * @param H
	 *            色相
	 * @param S
	 *            彩度
	 * @param V
	 *            明度
	 * @return
	 *            調整後イメージ
	 */
	public static BufferedImage colorbalanceHSV( BufferedImage copyImage, LayerItem item, int H, double S, double V ) {
		// Width and height come from the layer's image, but the pixels come from copyImage, which
		// is drawn at 0,0 into a buffer of that size. A larger copy is clipped and a smaller one
		// leaves transparent pixels. The other tone adjustments below follow the same pattern.
		BufferedImage image = item.getImage();
		int dx = image.getWidth( null );
		int dy = image.getHeight( null );
		// S and V arrive as percentages and are added to, not multiplied with, the 0..1 saturation
		// and value. S = 25 becomes 0.25, so a pixel at saturation 0.40 moves to 0.65.
		S /= 100;
		V /= 100;
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		// Drawing into a new TYPE_INT_ARGB image both copies copyImage and converts it to one
		// packed int per pixel. The DataBufferInt cast and the getA/getR/getG/getB helpers depend
		// on that layout.
		Graphics g = returnImage.getGraphics();
		g.drawImage( copyImage, 0, 0, null );// 元のImageのコピーを先に貼り付け
		DataBufferInt DataBuf = ( DataBufferInt ) returnImage.getRaster().getDataBuffer();

		// ピクセルデータを取得
		int maskPixcels[] = null;
		// MaskImage is kept in canvas coordinates. Drawing it at (-drawX, -drawY) into a
		// layer-sized buffer puts the mask value for layer pixel (x, y) at index dx*y+x. Parts of
		// the layer outside MaskImage get mask alpha 0 and are left as they are.
		if ( MaskImage != null ) {
			// マスク加工有効の場合、加工イメージのインセットを抽出
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );// マスクイメージを加工対象の位置に合わせて貼り付け
			DataBufferInt mask_DataBuf = ( DataBufferInt ) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int destPixels[] = DataBuf.getData();

		for ( int y = 0; y < dy; y++ ) {
			for ( int x = 0; x < dx; x++ ) {
				// Any nonzero mask alpha counts as selected, so a faint mask edge at alpha 1 is
				// adjusted as fully as one at alpha 255. Unselected pixels keep the value copied
				// from copyImage.
				if ( MaskImage != null && getA( maskPixcels[dx * y + x] ) == 0 ) {
					continue;
				}
				int iC = destPixels[dx * y + x];
				int pA = getA( iC );
				int pR = getR( iC );
				int pG = getG( iC );
				int pB = getB( iC );

				// HSV変換
				double P_max = Math.max( pR, Math.max( pG, pB ) );
				// The max and min of the three channels feed getV (max/255), getS ((max-min)/max)
				// and getH. For example (200, 100, 50) gives V 0.784, S 0.75 and hue 20.
				double P_min = Math.min( pR, Math.min( pG, pB ) );

				// The value shift is added and not clamped here. V 0.784 plus 0.2 gives 0.984, and
				// anything above 0.99 is snapped to 1 by HSVtoRGB, so a large V drives the
				// brightest channel of every selected pixel to 255.
				double pV = getV( P_max ) + V;
				double pS = getS( P_max, P_min );
				// Pixels with saturation under 0.01 skip the saturation shift, including greys
				// where max equals min and getS returns 0, so raising S never tints grey pixels.
				// Other pixels go through rivisonSV, which snaps results within 0.01 of either end
				// to 0 or 1.
				if ( pS >= 0.01 ) {// 彩度が1%以上の場合、彩度調整
					pS = rivisonSV( pS + S );
				}
				// Hue is computed with the adjusted saturation, so a pixel driven to saturation 0
				// gets hue 0 from getH. H is added in degrees and may leave 0..360; HSVtoRGB wraps
				// it, so 350 + 30 = 380 becomes 20.
				double pH = getH( pR, pG, pB, P_max, P_min, pS ) + H;

				// ピクセルデータ設定
				destPixels[dx * y + x] = HSVtoRGB( pA, pH, pS, pV );
			}
		}
		// Disposing the Graphics does not affect destPixels, which is the image's own backing
		// array and already holds the result.
		g.dispose();
		return returnImage;
	}

	/**
	 * 色調整(RGB)
	 * @param copyImage
	 *            コピーイメージ
	 * @param item
	 *            調整対象LayerItem
	 * @param R
	 *            R値
	 * @param G
	 *            G値
	 * @param B
	 *            B値
	 * @return
	 *            調整後イメージ
	 */
	public static BufferedImage colorbalanceRGB( BufferedImage copyImage, LayerItem item, int R, int G, int B ) {
		// Same copy-then-edit pattern as colorbalanceHSV, but each channel gets a plain integer
		// offset.
		BufferedImage image = item.getImage();
		int dx = image.getWidth( null );
		int dy = image.getHeight( null );
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		g.drawImage( copyImage, 0, 0, null );// 元のImageのコピーを先に貼り付け
		DataBufferInt DataBuf = ( DataBufferInt ) returnImage.getRaster().getDataBuffer();

		// ピクセルデータを取得
		int maskPixcels[] = null;
		if ( MaskImage != null ) {
			// マスク加工有効の場合、加工イメージのインセットを抽出
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );// マスクイメージを加工対象の位置に合わせて貼り付け
			DataBufferInt mask_DataBuf = ( DataBufferInt ) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int destPixels[] = DataBuf.getData();

		for ( int y = 0; y < dy; y++ ) {
			for ( int x = 0; x < dx; x++ ) {
				if ( MaskImage != null && getA( maskPixcels[dx * y + x] ) == 0 ) {
					continue;
				}
				int iC = destPixels[dx * y + x];
				int pA = getA( iC );
				// Each offset is added and the sum is clamped to 0..255 by rivisonARGB: R 240 with
				// R = +30 gives 255, and G 20 with G = -50 gives 0. Clamping must come before
				// setARGB, which does no masking and would let an out-of-range value spill into
				// the neighbouring byte.
				int pR = rivisonARGB( getR( iC ) + R );
				int pG = rivisonARGB( getG( iC ) + G );
				int pB = rivisonARGB( getB( iC ) + B );

				// ピクセルデータ設定
				destPixels[dx * y + x] = setARGB( pA, pR, pG, pB );
			}
		}
		g.dispose();
		return returnImage;
	}

	/**
	 * 明度加工
	 * @param copyImage
	 *            コピーイメージ
	 * @param item
	 *            調整対象LayerItem
	 * @param d
	 *            明度データ
	 * @return
	 *            加工後イメージ
	 */
	public static BufferedImage brightness( BufferedImage copyImage, LayerItem item, double d ) {
		// d is mapped to 1 - d and each channel is divided by it. d = 0.5 gives divisor 0.5, so R
		// 100 becomes 200; d = 0 leaves colours as they are; d = -1 gives divisor 2, so R 100
		// becomes 50. As d approaches 1 the divisor approaches 0 and channels are pushed to 255.
		d = 2 - ( d + 1 );
		BufferedImage image = item.getImage();
		int dx = image.getWidth( null );
		int dy = image.getHeight( null );
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		g.drawImage( copyImage, 0, 0, null );// 元のImageのコピーを先に貼り付け
		DataBufferInt DataBuf = ( DataBufferInt ) returnImage.getRaster().getDataBuffer();

		// ピクセルデータを取得
		int maskPixcels[] = null;
		if ( MaskImage != null ) {
			// マスク加工有効の場合、加工イメージのインセットを抽出
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );// マスクイメージを加工対象の位置に合わせて貼り付け
			DataBufferInt mask_DataBuf = ( DataBufferInt ) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int destPixels[] = DataBuf.getData();

		for ( int y = 0; y < dy; y++ ) {
			for ( int x = 0; x < dx; x++ ) {
				if ( MaskImage != null && getA( maskPixcels[dx * y + x] ) == 0 ) {
					continue;
				}
				int iC = destPixels[dx * y + x];
				int A = getA( iC );
				// The division is done in double and truncated by the cast before clamping: 100 /
				// 0.75 = 133.33 becomes 133, and anything over 255 becomes 255. Alpha is kept.
				int R = rivisonARGB( ( int ) ( getR( iC ) / d ) );
				int G = rivisonARGB( ( int ) ( getG( iC ) / d ) );
				int B = rivisonARGB( ( int ) ( getB( iC ) / d ) );

				destPixels[dx * y + x] = setARGB( A, R, G, B );
			}
		}
		g.dispose();
		return returnImage;
	}

	/**
	 * 2値化加工
	 * @param copyImage
	 *            コピーイメージ
	 * @param item
	 *            加工対象LayerItem
	 * @param threshold
	 *            閾値
	 * @return
	 *            加工後イメージ
	 */
	public static BufferedImage threshold( BufferedImage copyImage, LayerItem item, int threshold ) {
		BufferedImage image = item.getImage();
		int dx = image.getWidth( null );
		int dy = image.getHeight( null );
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		g.drawImage( copyImage, 0, 0, null );// 元のImageのコピーを先に貼り付け
		DataBufferInt DataBuf = ( DataBufferInt ) returnImage.getRaster().getDataBuffer();

		// ピクセルデータを取得
		int maskPixcels[] = null;
		if ( MaskImage != null ) {
			// マスク加工有効の場合、加工イメージのインセットを抽出
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );// マスクイメージを加工対象の位置に合わせて貼り付け
			DataBufferInt mask_DataBuf = ( DataBufferInt ) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int destPixels[] = DataBuf.getData();

		for ( int y = 0; y < dy; y++ ) {
			for ( int x = 0; x < dx; x++ ) {
				if ( MaskImage != null && getA( maskPixcels[dx * y + x] ) == 0 ) {
					continue;
				}
				int iC = destPixels[dx * y + x];
				int A = getA( iC );
				int R = getR( iC );
				int G = getG( iC );
				int B = getB( iC );

				// Brightness here is the unweighted mean of the three channels with integer
				// division, for example (200 + 100 + 51) / 3 = 117. With threshold 117 that pixel
				// turns white, because only values strictly below the threshold go black.
				int Y = ( R + G + B ) / 3;
				int val;
				if ( Y < threshold ) {
					val = 0;
				} else {
					val = 255;
				}
				// Alpha is kept, so transparent pixels also get black or white RGB but stay
				// invisible.
				destPixels[dx * y + x] = setARGB( A, val, val, val );
			}
		}
		g.dispose();
		return returnImage;
	}

	/**
	 * 反転加工
	 * @param item
	 *            反転対象LayerItem
	 * @return
	 *            反転後イメージ
	 */
	public static BufferedImage invert( LayerItem item ) {
		// Unlike the adjustments above, this takes no copy parameter and reads the layer's current
		// image directly.
		BufferedImage image = item.getImage();
		int dx = image.getWidth( null );
		int dy = image.getHeight( null );
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		g.drawImage( image, 0, 0, null );// 元のImageのコピーを先に貼り付け
		DataBufferInt DataBuf = ( DataBufferInt ) returnImage.getRaster().getDataBuffer();

		// ピクセルデータを取得
		int maskPixcels[] = null;
		if ( MaskImage != null ) {
			// マスク加工有効の場合、加工イメージのインセットを抽出
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );// マスクイメージを加工対象の位置に合わせて貼り付け
			DataBufferInt mask_DataBuf = ( DataBufferInt ) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int destPixels[] = DataBuf.getData();

		for ( int y = 0; y < dy; y++ ) {
			for ( int x = 0; x < dx; x++ ) {
				if ( MaskImage != null && getA( maskPixcels[dx * y + x] ) == 0 ) {
					continue;
				}
				int iC = destPixels[dx * y + x];
				int A = getA( iC );
				// Each channel becomes 255 minus itself, so (10, 200, 255) becomes (245, 55, 0).
				// The results stay within 0..255, so no clamping is needed.
				int R = 255 - getR( iC );
				int G = 255 - getG( iC );
				int B = 255 - getB( iC );

				destPixels[dx * y + x] = setARGB( A, R, G, B );
			}
		}
		g.dispose();
		return returnImage;
	}

	/**
	 * 明度＆コントラスト加工
	 * @param copyImage
	 *            コピーイメージ
	 * @param item
	 *            加工対象LayerItem
	 * @param lTh
	 *            下限閾値
	 * @param hTh
	 *            上限閾値
	 * @param bri
	 *            明度
	 * @return
	 *            加工後イメージ
	 */
	public static BufferedImage brightnessContrast( BufferedImage copyImage, LayerItem item, double lTh, double hTh, double bri ) {
		BufferedImage image = item.getImage();
		int dx = image.getWidth( null );
		int dy = image.getHeight( null );
		// bri is remapped to 1 - bri and used as a divisor after the contrast stretch, exactly as
		// d is in brightness.
		bri = 2 - ( bri + 1 );
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		g.drawImage( copyImage, 0, 0, null );// 元のImageのコピーを先に貼り付け
		DataBufferInt DataBuf = ( DataBufferInt ) returnImage.getRaster().getDataBuffer();

		// ピクセルデータを取得
		int maskPixcels[] = null;
		if ( MaskImage != null ) {
			// マスク加工有効の場合、加工イメージのインセットを抽出
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );// マスクイメージを加工対象の位置に合わせて貼り付け
			DataBufferInt mask_DataBuf = ( DataBufferInt ) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int destPixels[] = DataBuf.getData();

		for ( int y = 0; y < dy; y++ ) {
			for ( int x = 0; x < dx; x++ ) {
				if ( MaskImage != null && getA( maskPixcels[dx * y + x] ) == 0 ) {
					continue;
				}
				int iC = destPixels[dx * y + x];
				int A = getA( iC );
				double R = getR( iC );
				double G = getG( iC );
				double B = getB( iC );
				// Each channel is stretched linearly so lTh maps to 0 and hTh to 255, with values
				// outside that range clipped. With lTh 50 and hTh 200, R 125 gives 255 / 150 * 75
				// = 127.5, truncated to 127; R 40 gives 0 and R 210 gives 255.
				if ( R < lTh ) {
					R = 0;
				} else if ( R > hTh ) {
					R = 255;
				} else {
					R = ( int ) ( 255 / ( hTh - lTh ) * ( R - lTh ) );
				}
				if ( G < lTh ) {
					G = 0;
				} else if ( G > hTh ) {
					G = 255;
				} else {
					G = ( int ) ( 255 / ( hTh - lTh ) * ( G - lTh ) );
				}
				if ( B < lTh ) {
					B = 0;
				} else if ( B > hTh ) {
					B = 255;
				} else {
					B = ( int ) ( 255 / ( hTh - lTh ) * ( B - lTh ) );
				}
				// The double overload of rivisonARGB clamps after the brightness division. With
				// bri input 0.2 the divisor is 0.8, so 127 becomes 158.75 and 240 becomes 300,
				// then 255; the int cast at setARGB truncates 158.75 to 158.
				R = rivisonARGB( R / bri );
				G = rivisonARGB( G / bri );
				B = rivisonARGB( B / bri );

				destPixels[dx * y + x] = setARGB( A, ( int ) R, ( int ) G, ( int ) B );
			}
		}
		g.dispose();
		return returnImage;
	}

	/**
	 * コントラスト加工
	 * @param copyImage
	 *            コピーイメージ
	 * @param item
	 *            加工対象LayerItem
	 * @param lTh
	 *            下限閾値
	 * @param hTh
	 *            上限閾値
	 * @return
	 *            加工後イメージ
	 */
	public static BufferedImage contrast( BufferedImage copyImage, LayerItem item, double lTh, double hTh ) {
		// Same linear stretch as brightnessContrast, without the brightness step.
		BufferedImage image = item.getImage();
		int dx = image.getWidth( null );
		int dy = image.getHeight( null );
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		g.drawImage( copyImage, 0, 0, null );// 元のImageのコピーを先に貼り付け
		DataBufferInt DataBuf = ( DataBufferInt ) returnImage.getRaster().getDataBuffer();

		// ピクセルデータを取得
		int maskPixcels[] = null;
		if ( MaskImage != null ) {
			// マスク加工有効の場合、加工イメージのインセットを抽出
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );// マスクイメージを加工対象の位置に合わせて貼り付け
			DataBufferInt mask_DataBuf = ( DataBufferInt ) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int destPixels[] = DataBuf.getData();

		for ( int y = 0; y < dy; y++ ) {
			for ( int x = 0; x < dx; x++ ) {
				if ( MaskImage != null && getA( maskPixcels[dx * y + x] ) == 0 ) {
					continue;
				}
				int iC = destPixels[dx * y + x];
				int A = getA( iC );
				int R = getR( iC );
				int G = getG( iC );
				int B = getB( iC );
				if ( R < lTh ) {
					R = 0;
				} else if ( R > hTh ) {
					R = 255;
				} else {
					// The stretch is computed in double and truncated. When hTh > lTh and lTh <= R
					// <= hTh the result already lies in 0..255, so no clamp follows. With lTh 0
					// and hTh 128, R 64 becomes 127.
					R = ( int ) ( 255 / ( hTh - lTh ) * ( R - lTh ) );
				}
				if ( G < lTh ) {
					G = 0;
				} else if ( G > hTh ) {
					G = 255;
				} else {
					G = ( int ) ( 255 / ( hTh - lTh ) * ( G - lTh ) );
				}
				if ( B < lTh ) {
					B = 0;
				} else if ( B > hTh ) {
					B = 255;
				} else {
					B = ( int ) ( 255 / ( hTh - lTh ) * ( B - lTh ) );
				}

				destPixels[dx * y + x] = setARGB( A, R, G, B );
			}
		}
		g.dispose();
		return returnImage;
	}

	/**
	 * ガウシアンフィルタ
	 * @param copyImage
	 *            コピーイメージ
	 * @param item
	 *            編集対象LayerItem
	 * @param mVal
	 *            マトリクス値
	 * @param σ
	 *            正規分布値
	 * @return
	 *            加工後イメージ
	 */
	public static BufferedImage gaussianBlur( BufferedImage copyImage, LayerItem item, int mVal, double σ ) {
		// 畳み込み行列サイズの配列を設定（変化行列）
		int river = ( mVal * 2 ) + 1;
		// The kernel is river by river with river = 2*mVal + 1, so mVal 2 gives 5 by 5. It is
		// indexed ND[x][y] with the centre at [mVal][mVal].
		double[][] ND = new double[river][river];

		// ガウス関数の定数(k1)と指数部分の計数(k2)
		double k1 = 1 / ( 2 * Math.PI * σ * σ );
		// k1 * exp(-(x² + y²) / k2) is the two-dimensional Gaussian with spread σ. The weights are
		// divided by their total below, so k1 cancels out and only k2 shapes the kernel.
		double k2 = 2 * σ * σ;
		// 重みの合計
		double total = 0;
		// 指数部分のみの合計
		double expTotal = 0;

		// ガウス分布で算出するとピクセルを中心に変化行列を配列に設定
		for ( int ry = 0; ry < river; ry++ ) {
			for ( int rx = 0; rx < river; rx++ ) {
				double nx = rx - mVal;
				double ny = ry - mVal;
				// Dividing by exp(...) is the same as multiplying by exp(-...). With σ = 1 the
				// weight at offset (1, 0) is k1 / e^0.5 ≈ 0.607·k1, and at (1, 1) it is k1 / e ≈
				// 0.368·k1.
				ND[rx][ry] = k1 / Math.exp( ( nx * nx + ny * ny ) / k2 );
				total += ND[rx][ry];
				expTotal += 1 / Math.exp( ( nx * nx + ny * ny ) / k2 );
			}
		}

		// とりあえず正規化
		for ( int ry = 0; ry < river; ry++ ) {
			for ( int rx = 0; rx < river; rx++ ) {
				// After this loop the weights sum to 1, so a region of one uniform colour keeps
				// that colour and the blur neither brightens nor darkens.
				ND[rx][ry] /= total;
			}
		}

		// 計算実行
		// イメージ情報を取得（幅＆高さ）
		int dx = copyImage.getWidth( null );
		// Size is taken from copyImage here, not from the layer, while the mask offset still uses
		// item.drawX and item.drawY.
		int dy = copyImage.getHeight( null );
		BufferedImage Image = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = Image.getGraphics();
		g.drawImage( copyImage, 0, 0, null );// 元のImageのコピーを先に貼り付け
		DataBufferInt DataBuf = ( DataBufferInt ) Image.getRaster().getDataBuffer();
		// Results go into a separate buffer so every weighted sum reads only original pixels.
		// Writing back into destPixels would feed already-blurred values into later pixels of the
		// same pass.
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		DataBufferInt returnDataBuf = ( DataBufferInt ) returnImage.getRaster().getDataBuffer();

		// ピクセルデータを取得
		int maskPixcels[] = null;
		if ( MaskImage != null ) {
			// マスク加工有効の場合、加工イメージのインセットを抽出
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );// マスクイメージを加工対象の位置に合わせて貼り付け
			DataBufferInt mask_DataBuf = ( DataBufferInt ) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int destPixels[] = DataBuf.getData();
		int returnPixels[] = returnDataBuf.getData();

		for ( int y = 0; y < dy; y++ ) {
			for ( int x = 0; x < dx; x++ ) {
				if ( MaskImage != null && getA( maskPixcels[dx * y + x] ) == 0 ) {
					// returnPixels starts fully transparent, so unselected pixels must be copied
					// across here or they would vanish from the result.
					returnPixels[dx * y + x] = destPixels[dx * y + x];
					continue;
				}
				int A = getA( destPixels[dx * y + x] );
				double R = 0;
				double G = 0;
				double B = 0;
				for ( int ry = -mVal; ry <= mVal; ry++ ) {
					for ( int rx = -mVal; rx <= mVal; rx++ ) {
						// Coordinates off the image are clamped to the nearest edge, so border
						// pixels repeat. At x = 0 with mVal 2, offsets -2 and -1 both read column
						// 0, giving that column three columns of weight.
						int nx = rivisonXY( x + rx, dx );
						int ny = rivisonXY( y + ry, dy );
						int iC = destPixels[dx * ny + nx];
						R += getR( iC ) * ND[rx + mVal][ry + mVal];
						G += getG( iC ) * ND[rx + mVal][ry + mVal];
						B += getB( iC ) * ND[rx + mVal][ry + mVal];
					}
				}
				// Alpha comes from the centre pixel only, while neighbours contribute their RGB
				// whatever their alpha, so the stored colour of transparent pixels enters the sums
				// at edges. Because the weights total 1 the sums stay within 0..255, and the cast
				// truncates them.
				returnPixels[dx * y + x] = setARGB( A, ( int ) R, ( int ) G, ( int ) B );
			}
		}
		g.dispose();
		return returnImage;
	}


	/**バイラテラル フィルタ
	 * @param images		元イメージ
	 * @param limage		マスク位置の基準になるレイヤー
	 * @param radius		フィルタ半径
	 * @param σ1			波形の(広がり)
	 * @param σ2			波形の(尖り)
	 * @param roop			繰り返す回数
	 * @param bimage		ループ間の結果イメージ
	 * @param wh			処理範囲 {x開始, x終了, y開始, y終了}
	 * @return フィルタ処理されたイメージ
	 * */
		public static BufferedImage bilateral(BufferedImage images,LayerItem limage,int radius,double σ1,double σ2,int roop,
			BufferedImage bimage[],int wh[]){
			// river = 2*radius + 1 is the window side, so radius 3 gives a 7 by 7 window.
			int river = radius*2+1;//考慮、注目された交差にぴったりの範囲
			double ND[][] = new double[river][river];						//距離による重みの指数	D = (nx^2+ny^2)/(2σ1^2)
			double P2σ1 = 2*σ1*σ1;
			double P2σ2 = 2*σ2*σ2;
			for(int y=0;y<river;y++){
				for(int x=0;x<river;x++){
					double nx = (x-radius);
					double ny = (y-radius);
					// ND holds only the spatial exponent (nx² + ny²) / (2σ1²), not a weight. It is
					// multiplied by the colour exponent inside the loop.
					ND[x][y] = (nx*nx+ny*ny)/P2σ1;
				}
			}
			int dx = images.getWidth(null);
			int dy = images.getHeight(null);
			BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);			//処理するイメージ
			Graphics g = Image.getGraphics();
			
			// When bimage[0] is null the working image starts as a copy of images. Otherwise it
			// starts empty and is filled from a stored pass in the loop below, so bimage carries
			// passes between calls.
			if(bimage[0]==null){
				g.drawImage(images,0,0, null);
			}
			
			DataBufferInt DataBuf =  (DataBufferInt)Image.getRaster().getDataBuffer();			//処理用配列
			
			BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//最後のレイヤーに渡すイメージ
			DataBufferInt returnDataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();	//レイヤーへ渡す配列

			int[] maskPixcels = null;										//参照用マスク画像ピクセル
			if(MaskImage!=null){
				BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
				Graphics mask_g = maskImage.getGraphics();
				mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
				DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
				maskPixcels = mask_DataBuf.getData();
				mask_g.dispose();
			}

			int[] destPixels = DataBuf.getData();							//処理用配列
			int[] returnPixels = returnDataBuf.getData();					//レイヤーへ渡す配列

			// Pass r is computed only when bimage[r] is empty. A stored pass is instead drawn into
			// the working image when the following slot is still empty, so a later call with a
			// larger roop resumes from the last stored pass. Because bimage[r+1] is read whenever
			// bimage[r] is set, the array needs more than roop slots if that branch is reached on
			// the last pass.
			for(int r=0;r<roop;r++){
				if(bimage[r]==null){
					// Only x in [wh[0], wh[1]] and y in [wh[2], wh[3]] are filtered (inclusive).
					// These bounds must lie inside the image.
					for(int y=wh[2];y<=wh[3];y++){
						for(int x=wh[0];x<=wh[1];x++){
							if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき

								int iC = destPixels[dx*y+x];
								int focusA = getA(iC);
								int focusR = getR(iC);
								int focusG = getG(iC);
								int focusB = getB(iC);

								double Rsum = 0;
								double Gsum = 0;
								double Bsum = 0;
								double expRsum = 0;
								double expGsum = 0;
								double expBsum = 0;
								for(int ry=-radius;ry<=radius;ry++){
									for(int rx=-radius;rx<=radius;rx++){
										int nx = rivisonXY(x+rx,dx);
										int ny = rivisonXY(y+ry,dy);

										int nC = destPixels[dx*ny+nx];
										int nR = getR(nC);
										int nG = getG(nC);
										int nB = getB(nC);

										// The exponent is the spatial term times the colour term,
										// so a neighbour of identical colour always has weight
										// exp(0) = 1 whatever its distance. With σ1 = 1 and σ2 =
										// 10, a neighbour one pixel away with a red difference of
										// 10 gives 0.5 × 100/200 = 0.25 and weight e^-0.25 ≈ 0.78.
										double expR = ND[rx+radius][ry+radius]*( ((focusR-nR)*(focusR-nR)) / P2σ2);
										double expG = ND[rx+radius][ry+radius]*( ((focusG-nG)*(focusG-nG)) / P2σ2);
										double expB = ND[rx+radius][ry+radius]*( ((focusB-nB)*(focusB-nB)) / P2σ2);

										// Each channel has its own weights, so R, G and B are
										// smoothed independently and an edge present in only one
										// channel does not hold back the others.
										Rsum += nR / Math.exp(expR);
										Gsum += nG / Math.exp(expG);
										Bsum += nB / Math.exp(expB);
										expRsum +=  1 / Math.exp(expR);
										expGsum +=  1 / Math.exp(expG);
										expBsum +=  1 / Math.exp(expB);
									}
								}
								// Dividing by the summed weights turns the sums into weighted
								// means. The centre pixel always has weight 1, so the divisor is
								// at least 1.
								Rsum /= expRsum;
								Gsum /= expGsum;
								Bsum /= expBsum;
								// Only pixels inside wh and selected by the mask are written.
								// Other pixels keep what returnPixels held, which is transparent
								// on the first pass and the previous pass's result after that.
								returnPixels[dx*y+x] = setARGB( focusA,(int)Rsum,(int)Gsum,(int)Bsum);

							}
						}
					}
					// After a pass the result is drawn over the working image with the default
					// source-over rule. Pixels left transparent in returnImage therefore keep the
					// earlier content, and the next pass reads the filtered values.
					bimage[r] = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
					g.drawImage(returnImage,0,0,null);
					Graphics rg = bimage[r].getGraphics();
					// bimage[r] receives a snapshot of the working image after pass r, which later
					// calls reuse instead of recomputing.
					rg.drawImage(Image,0,0, null);
					rg.dispose();
				}else if(bimage[r+1]==null){
					g.drawImage(bimage[r],0,0,null);
				}
			}
			g.dispose();
			// The working image is returned, not returnImage, so pixels outside wh or the mask
			// carry their input values.
			return Image;
		}

		
		
		
	/**平均ブラー
	 * @param image	元の画像
	 * @param limage	マスク位置の基準になるレイヤー
	 * @param radius	フィルタの半径
	 * @return ブラーの処理されたイメージ
	 */
	public static BufferedImage blur(BufferedImage image,LayerItem limage,int radius){
		int river = radius*2+1;
		// radius2 is the number of pixels in the window, so radius 1 gives 9 and radius 2 gives
		// 25. Every selected pixel's sum is divided by it.
		int radius2 = river*river;
		
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);		//処理するイメージ
		Graphics g = Image.getGraphics();
		g.drawImage(image,0,0, null);
		DataBufferInt DataBuf =  (DataBufferInt)Image.getRaster().getDataBuffer();			//処理用配列

		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//最後のレイヤーに渡すイメージ
		DataBufferInt returnDataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();	//レイヤーへ渡す配列

		int[] maskPixcels = null;										//参照用マスク画像ピクセル
		if(MaskImage!=null){
			BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
			DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}

		int[] destPixels = DataBuf.getData();				//処理用配列
		int[] returnPixels = returnDataBuf.getData();		//レイヤーへ渡す配列

		for(int y=0;y<dy;y++){
			for(int x=0;x<dx;x++){
				// Selected pixels get the box mean. Unselected ones are copied through in the else
				// branch, because returnPixels starts transparent.
				if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき
				int A = getA(destPixels[dx*y+x]);
				int R = 0;
				int G = 0;
				int B = 0;
				for(int ry=-radius;ry<=radius;ry++){
					for(int rx=-radius;rx<=radius;rx++){
						// Clamped coordinates repeat the border pixels, so every window always has
						// radius2 samples and the divisor stays correct at the edges.
						int nx = rivisonXY(x+rx,dx);
						int ny = rivisonXY(y+ry,dy);
						int iC = destPixels[dx*ny+nx];

						R+=getR(iC);
						G+=getG(iC);
						B+=getB(iC);
					}
				}
				// Integer division truncates, so a red sum of 1000 over 9 pixels gives 111. Alpha
				// is the centre pixel's own, not a mean.
				returnPixels[dx*y+x] = setARGB( A, R/radius2, G/radius2, B/radius2 );
				}else{
					returnPixels[dx*y+x] = destPixels[dx*y+x];
				}
			}
		}
		g.dispose();
		return returnImage;
	}



	/**メディアンフィルタ
	 * @param image	元の画像
	 * @param limage	マスク位置の基準になるレイヤー
	 * @param radius	フィルタの半径
	 * @return メディアンフィルタに処理されたイメージ
	 */
	public static BufferedImage median(BufferedImage image,LayerItem limage,int radius){
		int river = radius*2+1;
		int radius2 = river*river;
		// median is the middle index of the sorted window: 9 / 2 = 4 picks the fifth of nine
		// values, and 25 / 2 = 12 does the same for radius 2.
		int median=radius2/2;//中央値のindexを求める
		
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);		//処理するイメージ
		Graphics g = Image.getGraphics();
		g.drawImage(image,0,0, null);
		DataBufferInt DataBuf =  (DataBufferInt)Image.getRaster().getDataBuffer();			//処理用配列

		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//最後のレイヤーに渡すイメージ
		DataBufferInt returnDataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();	//レイヤーへ渡す配列

		int[] maskPixcels = null;										//参照用マスク画像ピクセル
		if(MaskImage!=null){
			BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
			DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}

		int[] destPixels = DataBuf.getData();				//処理用配列
		int[] returnPixels = returnDataBuf.getData();		//レイヤーへ渡す配列

		for(int y=0;y<dy;y++){
			for(int x=0;x<dx;x++){
				if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき
					// Fresh arrays are filled for every pixel and each is sorted on its own. The
					// output is therefore a per-channel median that may be a colour absent from
					// the window, and alpha is filtered the same way.
					int A[] = new int[radius2];
					int R[] = new int[radius2];
					int G[] = new int[radius2];
					int B[] = new int[radius2];
					int px = 0;
					for(int ry=-radius;ry<=radius;ry++){
						for(int rx=-radius;rx<=radius;rx++){
							int nx = rivisonXY(x+rx,dx);
							int ny = rivisonXY(y+ry,dy);
							int iC = destPixels[dx*ny+nx];

							A[px] = getA(iC);
							R[px] = getR(iC);
							G[px] = getG(iC);
							B[px] = getB(iC);

							px++;
						}
					}
					Arrays.sort(A);
					Arrays.sort(R);
					Arrays.sort(G);
					Arrays.sort(B);
					returnPixels[dx*y+x] = setARGB( A[median], R[median], G[median], B[median] );
				}else{
					returnPixels[dx*y+x] = destPixels[dx*y+x];
				}
			}
		}
		g.dispose();
		return returnImage;
	}



	/**モノクロ処理
	 * @param limage		画像が含まれたレイヤー
	 * @return 白黒処理された画像
	 */
	public static Image monocro(LayerItem limage){
		BufferedImage image = limage.getImage();
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//最後のレイヤーに渡すイメージ
		Graphics g = returnImage.getGraphics();
		g.drawImage(image,0,0, null);
		DataBufferInt DataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();			//処理用配列
		int[] maskPixcels = null;										//参照用マスク画像ピクセル
		if(MaskImage!=null){
			BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
			DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int[] destPixels = DataBuf.getData();				//処理用配列

		for(int y=0;y<dy;y++){
			for(int x=0;x<dx;x++){
				if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき
					int iC = destPixels[dx*y+x];
					int A = getA(iC);
					double R = getR(iC);
					double G = getG(iC);
					double B = getB(iC);
					// The grey level uses the Rec. 601 luma weights, so (255, 0, 0) becomes 76 and
					// (0, 255, 0) becomes 149. The weights sum to 1, so the result stays within
					// 0..255 without clamping. Working in place is fine because each pixel depends
					// only on itself.
					int Y = (int)(0.299*R+0.587*G+0.114*B);	//輝度
					destPixels[dx*y+x] = setARGB(A,Y,Y,Y);
				}
			}
		}
		g.dispose();
		return returnImage;
	}

	
	
	
	/** ソーベルX フィルタ
	 * @param limage		画像が含まれたレイヤー
	 * @return BufferedImage
	 */
		public static BufferedImage sobel_X(LayerItem limage){
			BufferedImage image = limage.getImage();
			int dx = image.getWidth(null);
			int dy = image.getHeight(null);
			BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//処理イメージ
			Graphics g = Image.getGraphics();
			g.drawImage(image,0,0, null);
			DataBufferInt DataBuf =  (DataBufferInt)Image.getRaster().getDataBuffer();//処理配列
			BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//返すイメージ
			DataBufferInt returnDataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();//返す配列
			int[] maskPixcels = null;	//参照用マスク画像ピクセル
			if(MaskImage!=null){
				BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
				Graphics mask_g = maskImage.getGraphics();
				mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
				DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
				maskPixcels = mask_DataBuf.getData();
				mask_g.dispose();
			}
			int[] destPixels = DataBuf.getData();//処理配列
			int[] returnPixels = returnDataBuf.getData();//レイヤーへ渡す配列
			// The kernel is laid out in the same row-major order as iDx9/iDy9, so filter[i]
			// weights the neighbour at (x + iDx9[i], y + iDy9[i]). It responds to brightness
			// rising from left to right.
			int[] filter = { -1,0,+1,
							 -2,0,+2,
							 -1,0,+1 };
			
			for(int y=0;y<dy;y++){
				for(int x=0;x<dx;x++){
					if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき
						int A = 0;
						int Rsum = 0;
						int Gsum = 0;
						int Bsum = 0;
						for(int i=0;i<9;i++){
							int nx = x+iDx9[i];
							int ny = y+iDy9[i];
							nx = rivisonXY(nx,dx);
							ny = rivisonXY(ny,dy);
							
							int iC = destPixels[dx*ny+nx];
							// A is overwritten on every sample and ends as the alpha of the
							// lower-right neighbour after clamping, not the centre pixel.
							A = getA(iC);
							
							Rsum+=getR(iC)*filter[i];
							Gsum+=getG(iC)*filter[i];
							Bsum+=getB(iC)*filter[i];
						}
						// Negative responses clamp to 0, so only edges that get brighter to the
						// right show. A left column of 50 and a right column of 200 give (200 -
						// 50) × (1 + 2 + 1) = 600, clamped to 255.
						Rsum = rivisonARGB(Rsum);
						Gsum = rivisonARGB(Gsum);
						Bsum = rivisonARGB(Bsum);
						returnPixels[dx*y+x] = setARGB( A, Rsum,Gsum,Bsum);
					}else{
						returnPixels[dx*y+x] = destPixels[dx*y+x];//マスク外の設定
					}
				}
			}
			g.dispose();//Graphcisを消す
			return returnImage;
		}
				
	
	
	/** ソーベルY フィルタ
	 * @param limage		画像が含まれたレイヤー
	 * @return BufferedImage
	 */
		public static BufferedImage sobel_Y(LayerItem limage){
			BufferedImage image = limage.getImage();
			int dx = image.getWidth(null);
			int dy = image.getHeight(null);
			BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//処理イメージ
			Graphics g = Image.getGraphics();
			g.drawImage(image,0,0, null);
			DataBufferInt DataBuf =  (DataBufferInt)Image.getRaster().getDataBuffer();//処理配列
			BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//返すイメージ
			DataBufferInt returnDataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();//返す配列
			int[] maskPixcels = null;		//参照用マスク画像ピクセル
			if(MaskImage!=null){
				BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
				Graphics mask_g = maskImage.getGraphics();
				mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
				DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
				maskPixcels = mask_DataBuf.getData();
				mask_g.dispose();
			}
			int[] destPixels = DataBuf.getData();//処理配列
			int[] returnPixels = returnDataBuf.getData();//レイヤーへ渡す配列
			// The top row is negative and the bottom row positive, so the filter responds to
			// brightness rising downwards; a falling edge clamps to 0.
			int[] filter ={ -1, -2, -1,
							 0,  0,  0,
							+1, +2, +1	};
			
			for(int y=0;y<dy;y++){
				for(int x=0;x<dx;x++){
					if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき
						int A = 0;
						int Rsum = 0;
						int Gsum = 0;
						int Bsum = 0;
						for(int i=0;i<9;i++){
							int nx = x+iDx9[i];
							int ny = y+iDy9[i];
							nx = rivisonXY(nx,dx);
							ny = rivisonXY(ny,dy);
							
							int iC = destPixels[dx*ny+nx];
							// As in sobel_X, alpha ends as that of the last sample visited, the
							// lower-right neighbour.
							A = getA(iC);
							
							Rsum+=getR(iC)*filter[i];
							Gsum+=getG(iC)*filter[i];
							Bsum+=getB(iC)*filter[i];
						}
						
						Rsum = rivisonARGB(Rsum);
						Gsum = rivisonARGB(Gsum);
						Bsum = rivisonARGB(Bsum);
						returnPixels[dx*y+x] = setARGB( A, Rsum,Gsum,Bsum);
					}else{
						returnPixels[dx*y+x] = destPixels[dx*y+x];//マスク外の設定
					}
				}
			}
			g.dispose();//Graphcisを消す
			return returnImage;
		}
				
	
	/**先鋭化フィルタ 4方向
	 * @param limage		画像が含まれたレイヤー
	 * @return フィルタ処理された画像
	 */
	public static Image sharpen4dir(LayerItem limage){
		BufferedImage image = limage.getImage();
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//処理イメージ
		Graphics g = Image.getGraphics();
		g.drawImage(image,0,0, null);
		DataBufferInt DataBuf =  (DataBufferInt)Image.getRaster().getDataBuffer();//処理配列
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//返すイメージ
		DataBufferInt returnDataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();//返す配列
		int[] maskPixcels = null;		//参照用マスク画像ピクセル
		if(MaskImage!=null){
			BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
			DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int[] destPixels = DataBuf.getData();//処理配列
		int[] returnPixels = returnDataBuf.getData();//レイヤーへ渡す配列
		// The weights follow iDx5/iDy5 order: above, left, centre, right, below. They sum to 1, so
		// flat areas are unchanged, and centre 100 with neighbours 80 gives 500 - 320 = 180.
		int[] filter ={ -1, -1, +5, -1, -1 };	//iDx5/iDy5 の5点に対応
		for(int y=0;y<dy;y++){
			for(int x=0;x<dx;x++){
				if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき
					int A = 0;
					int Rsum = 0;
					int Gsum = 0;
					int Bsum = 0;
					for(int i=0;i<5;i++){
						int nx = x+iDx5[i];
						int ny = y+iDy5[i];
						nx = rivisonXY(nx,dx);
						ny = rivisonXY(ny,dy);
						int iC = destPixels[dx*ny+nx];
						// A is overwritten on each sample and ends as the alpha of the pixel below
						// (clamped), not the centre.
						A = getA(iC);
						
						Rsum+=getR(iC)*filter[i];
						Gsum+=getG(iC)*filter[i];
						Bsum+=getB(iC)*filter[i];
					}
					Rsum = rivisonARGB(Rsum);
					Gsum = rivisonARGB(Gsum);
					Bsum = rivisonARGB(Bsum);
					returnPixels[dx*y+x] = setARGB( A, Rsum,Gsum,Bsum);
				}else{
					returnPixels[dx*y+x] = destPixels[dx*y+x];//マスク外の設定
				}
			}
		}
		g.dispose();//Graphcisを消す
		return returnImage;
	}

	/**先鋭化フィルタ 8方向
	 * @param limage		画像が含まれたレイヤー
	 * @return フィルタ処理された画像
	 */
	public static Image sharpen8dir(LayerItem limage){
		BufferedImage image = limage.getImage();
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//処理イメージ
		Graphics g = Image.getGraphics();
		g.drawImage(image,0,0, null);
		DataBufferInt DataBuf =  (DataBufferInt)Image.getRaster().getDataBuffer();//処理配列
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//返すイメージ
		DataBufferInt returnDataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();//返す配列
		int[] maskPixcels = null;		//参照用マスク画像ピクセル
		if(MaskImage!=null){
			BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
			DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int[] destPixels = DataBuf.getData();//処理配列
		int[] returnPixels = returnDataBuf.getData();//レイヤーへ渡す配列
		// Centre +9 and eight neighbours at -1 also sum to 1; centre 100 with neighbours 90 gives
		// 900 - 720 = 180.
		int[] filter ={
				-1,-1,-1,
				-1,+9,-1,
				-1,-1,-1	};
		for(int y=0;y<dy;y++){
			for(int x=0;x<dx;x++){
				if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき
					// Unlike sharpen4dir, alpha is read from the centre pixel.
					int A = getA(destPixels[dx*y+x]);
					int Rsum = 0;
					int Gsum = 0;
					int Bsum = 0;
					for(int i=0;i<9;i++){
						int nx = x+iDx9[i];
						int ny = y+iDy9[i];
						nx = rivisonXY(nx,dx);
						ny = rivisonXY(ny,dy);
						
						int iC = destPixels[dx*ny+nx];
						
						Rsum+=getR(iC)*filter[i];
						Gsum+=getG(iC)*filter[i];
						Bsum+=getB(iC)*filter[i];
					}
					Rsum = rivisonARGB(Rsum);
					Gsum = rivisonARGB(Gsum);
					Bsum = rivisonARGB(Bsum);
					returnPixels[dx*y+x] = setARGB( A, Rsum,Gsum,Bsum);
				}else{
					returnPixels[dx*y+x] = destPixels[dx*y+x];//マスク外の設定
				}
			}
		}
		g.dispose();//Graphcisを消す
		return returnImage;
	}


	/**
	 * Four-neighbour Laplacian: the weights in iDx5/iDy5 order sum to 0, so flat regions go to 0
	 * and only changes remain. Centre 100 with neighbours 120 gives 480 - 400 = 80, while centre
	 * 120 among 100s gives -80, clamped to 0.
	 */
	public static Image laplacian4dir(LayerItem item) {
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);

		BufferedImage copyImage = new BufferedImage(dx, dy,
				BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics g = copyImage.getGraphics();
		g.drawImage(image, 0, 0, null);
		DataBufferInt DataBuf = (DataBufferInt) copyImage.getRaster()
				.getDataBuffer();

		BufferedImage returnImage = new BufferedImage(dx, dy,
				BufferedImage.TYPE_INT_ARGB);
		DataBufferInt returnDataBuf = (DataBufferInt) returnImage.getRaster()
				.getDataBuffer();

		int[] destPixels = DataBuf.getData();
		int[] returnDestPixels = returnDataBuf.getData();

		int[] filter = { 1, 1, -4, 1, 1 };
		int[] maskPixcels = (int[]) null;

		if (MaskImage != null) {
			BufferedImage maskImage = new BufferedImage(dx, dy,
					BufferedImage.TYPE_INT_ARGB);
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage, -item.drawX, -item.drawY, null);
			DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster()
					.getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}

		for (int y = 0; y < dy; y++) {
			for (int x = 0; x < dx; x++) {
				// Unselected pixels are copied straight across, because returnDestPixels starts
				// transparent.
				if (MaskImage != null) {
					if (getA(maskPixcels[dx * y + x]) == 0) {
						returnDestPixels[dx * y + x] = destPixels[dx * y + x];
						continue;
					}
				}
				int A = getA(destPixels[dx * y + x]);
				int iRsum = 0;
				int iGsum = 0;
				int iBsum = 0;

				for (int i = 0; i < 5; i++) {
					int nx = x + iDx5[i];
					int ny = y + iDy5[i];
					nx = rivisonXY(nx, dx);
					ny = rivisonXY(ny, dy);
					int iC = destPixels[dx * ny + nx];
					int R = getR(iC);
					int G = getG(iC);
					int B = getB(iC);
					iRsum += R * filter[i];
					iGsum += G * filter[i];
					iBsum += B * filter[i];
				}

				iRsum = rivisonARGB(iRsum);
				iGsum = rivisonARGB(iGsum);
				iBsum = rivisonARGB(iBsum);

				returnDestPixels[dx * y + x] = setARGB(A, iRsum, iGsum, iBsum);
			}
		}
		g.dispose();
		return returnImage;
	}

	/**
	 * Eight-neighbour Laplacian over the full 3 by 3 window. Alpha is set to the window's average
	 * alpha instead of the centre's, so a pixel at alpha 255 beside three transparent pixels gets
	 * 255 × 6 / 9 = 170.
	 */
	public static Image laplacian8dir(LayerItem item) {
		int dx = item.getImage().getWidth(null);
		int dy = item.getImage().getHeight(null);
		BufferedImage copyImage = new BufferedImage(dx, dy,
				BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics g = copyImage.getGraphics();
		g.drawImage(item.getImage(), 0, 0, null);
		DataBufferInt DataBuf = (DataBufferInt) copyImage.getRaster()
				.getDataBuffer();
		BufferedImage returnImage = new BufferedImage(dx, dy,
				BufferedImage.TYPE_INT_ARGB);
		DataBufferInt returnDataBuf = (DataBufferInt) returnImage.getRaster()
				.getDataBuffer();
		int[] destPixels = DataBuf.getData();
		int[] returnDestPixels = returnDataBuf.getData();
		// The weights, in iDx9/iDy9 order, sum to 0: centre -8 and eight neighbours at +1.
		int[] filter = { 1, 1, 1, 1, -8, 1, 1, 1, 1 };

		int[] maskPixcels = (int[]) null;

		if (MaskImage != null) {
			BufferedImage maskImage = new BufferedImage(dx, dy,
					BufferedImage.TYPE_INT_ARGB);
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage, -item.drawX, -item.drawY, null);
			DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster()
					.getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}

		for (int y = 0; y < dy; y++) {
			for (int x = 0; x < dx; x++) {
				if (MaskImage != null) {
					if (getA(maskPixcels[dx * y + x]) == 0) {
						returnDestPixels[dx * y + x] = destPixels[dx * y + x];
						continue;
					}
				}
				int iAsum = 0;
				int iRsum = 0;
				int iGsum = 0;
				int iBsum = 0;
				for (int i = 0; i < 9; i++) {
					int nx = x + iDx9[i];
					int ny = y + iDy9[i];
					nx = rivisonXY(nx, dx);
					ny = rivisonXY(ny, dy);
					int iC = destPixels[dx * ny + nx];
					int A = getA(iC);
					int R = getR(iC);
					int G = getG(iC);
					int B = getB(iC);
					iAsum += A;
					iRsum += R * filter[i];
					iGsum += G * filter[i];
					iBsum += B * filter[i];
				}

				iRsum = rivisonARGB(iRsum);
				iGsum = rivisonARGB(iGsum);
				iBsum = rivisonARGB(iBsum);
				int aveA = iAsum / 9;
				returnDestPixels[dx * y + x] = setARGB(aveA, iRsum, iGsum,
						iBsum);
			}
		}
		g.dispose();
		return returnImage;
	}

	/**
	 * Returns hue in degrees, from 0 up to but not including 360, for channels on the 0..255 scale
	 * with their max and min precomputed. S = 0 returns 0, which also avoids dividing by max - min
	 * = 0. For (255, 128, 0) red is the max, so H = 60 × 128 / 255 ≈ 30.1.
	 */
	public static double getH(double r, double g, double b, double max,
			double min, double S) {
		double H = 0.0;
		if (S == 0.0) {
			H = 0.0;
		} else {
			// The first matching channel wins a tie for the maximum, so (255, 255, 0) takes the
			// red branch and gives 60.
			if (r == max) {
				H = (60.0) * (g - b) / (max - min);
			} else if (g == max) {
				H = 120.0 + (60.0) * (b - r) / (max - min);
			} else {
				H = 240.0 + (60.0) * (r - g) / (max - min);
			}
			// The red branch goes negative when blue exceeds green: (255, 0, 128) gives -30.1, and
			// adding 360 maps it to 329.9.
			if (H < 0.0) {
				H = H + 360;
			}
		}
		return H;
	}

	/**
	 * Saturation is (max - min) / max in 0..1, so max 200 and min 50 give 0.75. Black (max 0)
	 * returns 0 instead of dividing by zero.
	 */
	public static double getS(double max, double min) {
		double S = 0.0;
		if (max > 0.0) {
			S = (max - min) / max;
		}else

		{
			S = 0.0;
		}
		return S;
	}

	/**
	 * Value is the largest channel scaled to 0..1, so 204 gives 0.8.
	 */
	public static double getV(double max) {
		double V = 0.0;
		V = max / 255.0;
		return V;
	}

	/**
	 * Builds a packed ARGB pixel from hue in degrees and saturation and value on 0..1, using the
	 * six-sector hexcone formula. Inputs may come straight from additive adjustments, so S and V
	 * are clamped and H is wrapped first. For H 90, S 1, V 1: H/60 = 1.5, sector 1, f 0.5, q 0.5
	 * and p 0, giving (128, 255, 0).
	 */
	public static int HSVtoRGB(int alpha, double H, double S, double V) {
		double R = 0.0;
		double G = 0.0;
		double B = 0.0;
		// S and V within 0.01 of an end snap to it. This also pulls any value below 0 up to 0 and
		// above 1 down to 1, so V 1.2 after a brightness shift becomes 1.
		if (S < 0.01) {
			S = 0.0;
		}
		if (S > 0.99) {
			S = 1.0;
		}
		if (V < 0.01) {
			V = 0.0;
		}
		if (V > 0.99) {
			V = 1.0;
		}

		// Repeated ±360 brings any finite hue into 0..360, so -30 becomes 330 and 725 becomes 5.
		while ((H < 0.0) || (360.0 < H)) {
			if (H < 0.0) {
				H = H + 360.0;
			}
			if (H > 360.0) {
				H = H - 360.0;
			}
		}

		// 360 is turned into 0 so that floor(H/60) never reaches 6, which no case of the switch
		// handles.
		if (H == 360.0) {
			H = 0.0;
		}

		H /= 60.0;
		// i picks the sector 0..5 and f is the position within it. p is the lowest mix of V, q
		// falls as f grows and t rises as f grows.
		int i = (int) Math.floor(H);
		double f = H - i;
		double p = V * (1 - S);
		double q = V * (1 - S * f);
		double t = V * (1 - S * (1 - f));
		switch (i) {
		case 0:
			R = V;
			G = t;
			B = p;
			break;
		case 1:
			R = q;
			G = V;
			B = p;
			break;
		case 2:
			R = p;
			G = V;
			B = t;
			break;
		case 3:
			R = p;
			G = q;
			B = V;
			break;
		case 4:
			R = t;
			G = p;
			B = V;
			break;
		case 5:
			R = V;
			G = p;
			B = q;
			break;
		}
		// floor(x + 0.5) rounds to the nearest integer, so 0.5 × 255 = 127.5 gives 128, and the
		// result is clamped to 0..255 before packing.
		int blue = (int) Math.floor(B * 255.0 + 0.5);
		blue = blue > 255 ? 255 : (blue < 0 ? 0 : blue);
		int green = (int) Math.floor(G * 255.0 + 0.5);
		green = green > 255 ? 255 : (green < 0 ? 0 : green);
		int red = (int) Math.floor(R * 255.0 + 0.5);
		red = red > 255 ? 255 : (red < 0 ? 0 : red);
		return setARGB(alpha, red, green, blue);
	}

	/**
	 * Same hexcone conversion as HSVtoRGB, but S and V are used as given without snapping to 0 or
	 * 1, and an S of exactly 0 returns grey straight from V. mono returns the average of the three
	 * channels, so (255, 128, 0) gives 127.
	 */
	public static int exportHSVtoRGB(int alpha, double H, double S, double V,
			boolean mono) {
		double R = 0.0;
		double G = 0.0;
		double B = 0.0;
		while ((H < 0.0) || (360.0 < H)) {
			if (H < 0.0) {
				H = H + 360.0;
			}
			if (H > 360.0) {
				H = H - 360.0;
			}
		}
		if (S == 0.0) {
			// This grey path is not clamped, so V is expected within 0..1; V 0.5 gives grey 128.
			int grey = (int) Math.floor(V * 255.0 + 0.5);
			return setARGB(alpha, grey, grey, grey);
		} else {
			if (H == 360.0) {
				H = 0.0;
			}
			H /= 60.0;
			int i = (int) Math.floor(H);
			double f = H - i;
			double p = V * (1.0 - S);
			double q = V * (1.0 - S * f);
			double t = V * (1.0 - S * (1.0 - f));

			switch (i) {
			case 0:
				R = V;
				G = t;
				B = p;
				break;
			case 1:
				R = q;
				G = V;
				B = p;
				break;
			case 2:
				R = p;
				G = V;
				B = t;
				break;
			case 3:
				R = p;
				G = q;
				B = V;
				break;
			case 4:
				R = t;
				G = p;
				B = V;
				break;
			case 5:
				R = V;
				G = p;
				B = q;
				break;
			}

			int blue = (int) Math.floor(B * 255.0 + 0.5);
			blue = blue > 255 ? 255 : (blue < 0 ? 0 : blue);
			int green = (int) Math.floor(G * 255.0 + 0.5);
			green = green > 255 ? 255 : (green < 0 ? 0 : green);
			int red = (int) Math.floor(R * 255.0 + 0.5);
			red = red > 255 ? 255 : (red < 0 ? 0 : red);
			if (mono) {
				int ave = (red + green + blue) / 3;
				return setARGB(alpha, ave, ave, ave);
			}

			return setARGB(alpha, red, green, blue);
		}
	}

	//////////////////// 数値エラー補正メソッド////////////////////////////////////
	public static int rivisonARGB(int argb) {
		// Clamps to the 0..255 channel range. The filters route their sums through here before
		// setARGB, which would otherwise let 256 or -1 change the alpha byte.
		if (argb > 255) {
			argb = 255;
		} else if (argb < 0) {
			argb = 0;
		}
		return argb;
	}

	/**
	 * Snaps values within 0.01 of the ends instead of only clamping out-of-range ones: 0.995
	 * becomes 1, 0.005 becomes 0, -0.3 becomes 0 and 1.4 becomes 1.
	 */
	public static double rivisonSV(double sv) {
		if (sv > 0.99) {
			sv = 1.0;
		} else if (sv < 0.01) {
			sv = 0.0;
		}
		return sv;
	}

	/**
	 * Clamps hue to 0..360 without wrapping, so 370 becomes 360, not 10.
	 */
	public static int rivisonH(int h) {
		if (h > 360) {
			h = 360;
		} else if (h < 0) {
			h = 0;
		}
		return h;
	}

	/**
	 * Double overload for channels kept as doubles, so the fraction survives until the caller
	 * casts.
	 */
	public static double rivisonARGB(double argb) {
		if (argb > 255) {
			argb = 255;
		} else if (argb < 0) {
			argb = 0;
		}
		return argb;
	}

	/**
	 * Clamps a coordinate into 0..dxy-1. The filters use it to repeat edge pixels instead of
	 * reading outside the array: on a 100-wide image, x -2 becomes 0 and 101 becomes 99.
	 */
	public static int rivisonXY(int xy, int dxy) {
		if (xy < 0) {
			xy = 0;
		} else if (xy > dxy - 1) {
			xy = dxy - 1;
		}
		return xy;
	}

	/**
	 * Clamps into the inclusive range min..max. It keeps stroke regions inside the visible part of
	 * a layer and, in the solvers, folds neighbours back onto the region's edge.
	 */
	private static int rivisonXYinset(int xy, int min, int max) {
		if (xy < min) {
			xy = min;
		} else if (xy > max) {
			xy = max;
		}
		return xy;
	}

	//////////////////////////////////// ＲＧＢ値からＡＲＧＢ値に変換する////////
	public static int setARGB(int A, int R, int G, int B) {
		// Packs four channels without masking, so each must already be 0..255. R = 256 would set
		// bit 24 and change alpha, and R = -1 would fill both the alpha and red bytes with ones.
		return (A << 24) | (R << 16) | (G << 8) | B;
	}

	//////////////////////////////////// ＡＲＧＢからＲＧＢ値に変換する//////////
	public static int getR(int rgb) {
		// The mask after the shift keeps only the red byte. It also discards the sign bits that >>
		// brings in when alpha is 128 or more.
		return (rgb >> 16) & 0x000000ff;
	}

	public static int getG(int rgb) {
		return (rgb >> 8) & 0x000000ff;
	}

	public static int getB(int rgb) {
		return rgb & 0x000000ff;
	}

	public static int getA(int rgb) {
		// For alpha 128 or more the packed int is negative and >> fills with ones. The mask brings
		// the result back to 0..255, so 0xFF000000 gives 255.
		return (rgb >> 24) & 0x000000ff;
	}

	////////////////////////////// イメージからカラーチャネルに応じた画像を生成する/
	public static BufferedImage getChanelImage(BufferedImage conposeImage,
			ColorChanel chanel) {

		// With no channel, the same composite instance is returned unless a mask is set. Channel
		// types other than CHANEL_TYPE_RGB and CHANEL_TYPE_HSV give null.
		if (chanel == null) {

			if (MaskImage == null) {
				return conposeImage;
			}

			// With a mask the composite is shown with unselected areas faded. getMaskLapImage
			// draws the mask at 0,0, so the composite is expected in canvas coordinates.
			return getMaskLapImage(conposeImage);
		} else if (chanel.getChnelType() == CS.CHANEL_TYPE_RGB) {
			return getRGBImage(conposeImage, chanel);
		} else if (chanel.getChnelType() == CS.CHANEL_TYPE_HSV) {
			return getHSVImage(conposeImage, chanel);
		}

		return null;
	}

	/**
	 * Copies the composite and lowers each pixel's alpha by a third of how unselected it is, so
	 * unselected areas look faded. Pixels under mask alpha 255 are unchanged; under mask alpha 0,
	 * alpha 255 drops to 255 - 85 = 170.
	 */
	private static BufferedImage getMaskLapImage(BufferedImage conposeImage) {
		int dx = conposeImage.getWidth();
		int dy = conposeImage.getHeight();
		BufferedImage returnImage = new BufferedImage(dx, dy,
				BufferedImage.TYPE_INT_ARGB);
		Graphics g = returnImage.getGraphics();
		g.drawImage(conposeImage, 0, 0, null);
		DataBufferInt DataBuf = (DataBufferInt) returnImage.getRaster()
				.getDataBuffer();
		int[] pixcels = DataBuf.getData();
		g.dispose();
		BufferedImage maskImage = new BufferedImage(dx, dy,
				BufferedImage.TYPE_INT_ARGB);
		Graphics mask_g = maskImage.getGraphics();
		// The mask is drawn at 0,0 with no layer offset because the composite and MaskImage share
		// canvas coordinates.
		mask_g.drawImage(MaskImage, 0, 0, null);
		DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster()
				.getDataBuffer();
		int[] maskPixcels = mask_DataBuf.getData();
		mask_g.dispose();

		// The loop runs column by column, but each pixel is independent, so the order does not
		// matter.
		for (int x = 0; x < dx; x++) {
			for (int y = 0; y < dy; y++) {
				int iC = pixcels[dx * y + x];
				int A = getA(iC);
				int R = getR(iC);
				int G = getG(iC);
				int B = getB(iC);
				int mA = getA(maskPixcels[dx * y + x]);
				// pixels outside the mask are dimmed by lowering their alpha
				A = rivisonARGB(A - ((255 - mA) / 3));
				pixcels[dx * y + x] = setARGB(A, R, G, B);
			}
		}

		return returnImage;
	}

	/**
	 * Shows the selected HSV components of the composite. When all three are selected it returns
	 * the composite itself, or its faded copy under a mask. Otherwise each pixel is converted to
	 * HSV, the unselected components are replaced, and the pixel is rebuilt with exportHSVtoRGB.
	 */
	private static BufferedImage getHSVImage(BufferedImage conposeImage,
			ColorChanel chanel) {
		if (chanel.isCh123()) {

			if (MaskImage == null) {
				return conposeImage;
			}

			return getMaskLapImage(conposeImage);
		}

		int dx = conposeImage.getWidth(null);
		int dy = conposeImage.getHeight(null);
		BufferedImage returnImage = new BufferedImage(dx, dy,
				BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics g = returnImage.getGraphics();
		g.drawImage(conposeImage, 0, 0, null);
		DataBufferInt return_DataBuf = (DataBufferInt) returnImage.getRaster()
				.getDataBuffer();
		int[] returnPixels = return_DataBuf.getData();
		int[] maskPixcels = (int[]) null;
		if (MaskImage != null) {
			BufferedImage maskImage = new BufferedImage(dx, dy,
					BufferedImage.TYPE_INT_ARGB);
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage, 0, 0, null);
			DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster()
					.getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}

		for (int x = 0; x < dx; x++) {
			for (int y = 0; y < dy; y++) {
				int pA = getA(returnPixels[dx * y + x]);
				int pR = getR(returnPixels[dx * y + x]);
				int pG = getG(returnPixels[dx * y + x]);
				int pB = getB(returnPixels[dx * y + x]);

				double P_max = (double) Math.max(pR, Math.max(pG, pB));
				double P_min = (double) Math.min(pR, Math.min(pG, pB));
				double pV = getV(P_max);
				double pS = getS(P_max, P_min);
				double pH = getH(pR, pG, pB, P_max, P_min, pS);

				// Unselected components are fixed at hue 0, saturation 1 and value 1. With only
				// value selected, hue 0 and saturation 1 give pure red at that value, and because
				// hue is unselected, mono averages it to grey: V 0.6 gives (153, 0, 0) and then
				// 51.
				pH = chanel.isCh1() ? pH : 0.0;
				pS = chanel.isCh2() ? pS : 1.0;
				pV = chanel.isCh3() ? pV : 1.0;
				boolean mono = !chanel.isCh1();

				if (MaskImage != null) {
					int mA = getA(maskPixcels[dx * y + x]);
					// Mask fading uses the same third-of-unselectedness rule as getMaskLapImage.
					pA = rivisonARGB(pA - (255 - mA) / 3);

				}

				// With saturation selected alone, saturation is shown directly as grey, so 0.5
				// gives 127 after truncation.
				if (!chanel.isCh1() && chanel.isCh2() && !chanel.isCh3()) {
					int rS = (int) (pS * 255.0);
					returnPixels[dx * y + x] = setARGB(pA, rS, rS, rS);
				} else {
					returnPixels[dx * y + x] = exportHSVtoRGB(pA, pH, pS, pV,
							mono);
				}

			}
		}
		return returnImage;
	}

	/**
	 * Shows the selected RGB channels of the composite by zeroing the others: with red and green
	 * selected, (200, 100, 50) becomes (200, 100, 0). All three selected returns the composite or
	 * its faded copy.
	 */
	private static BufferedImage getRGBImage(BufferedImage conposeImage,
			ColorChanel chanel) {
		if (chanel.isCh123()) {
			if (MaskImage == null) {
				return conposeImage;
			}

			return getMaskLapImage(conposeImage);
		}

		int dx = conposeImage.getWidth(null);
		int dy = conposeImage.getHeight(null);
		BufferedImage returnImage = new BufferedImage(dx, dy,
				BufferedImage.TYPE_INT_ARGB);
		Graphics g = returnImage.getGraphics();
		g.drawImage(conposeImage, 0, 0, null);
		DataBufferInt return_DataBuf = (DataBufferInt) returnImage.getRaster()
				.getDataBuffer();
		int[] returnPixels = return_DataBuf.getData();

		int[] maskPixcels = (int[]) null;

		if (MaskImage != null) {
			BufferedImage maskImage = new BufferedImage(dx, dy,
					BufferedImage.TYPE_INT_ARGB);
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage, 0, 0, null);
			DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster()
					.getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}

		for (int x = 0; x < dx; x++) {
			for (int y = 0; y < dy; y++) {
				int pA = getA(returnPixels[dx * y + x]);
				int pR = getR(returnPixels[dx * y + x]);
				int pG = getG(returnPixels[dx * y + x]);
				int pB = getB(returnPixels[dx * y + x]);

				pR = chanel.isCh1() ? pR : 0;
				pG = chanel.isCh2() ? pG : 0;
				pB = chanel.isCh3() ? pB : 0;
				if (MaskImage != null) {
					int mA = getA(maskPixcels[dx * y + x]);
					pA = rivisonARGB(pA - (255 - mA) / 3);
				}

				returnPixels[dx * y + x] = setARGB(pA, pR, pG, pB);
			}
		}
		return returnImage;
	}

	/**
	 * Stores the given image itself as the selection mask, or clears the mask with null. Methods
	 * such as maskInvert, maskOpning and autoMask write into MaskImage's raster, so they can
	 * change this same image.
	 */
	public static void setMask(BufferedImage maskImage) {
		if (maskImage == null) {
			MaskImage = null;
		} else {
			MaskImage = maskImage;
		}
	}



	/**
	 * Paints one brush step. A call with equal old and new coordinates starts a stroke: it resets
	 * insets, keeps the layer's image data in CopyImage, and opens DrawImage with D_g2 and
	 * DrawPixcels. Later calls add a band from the old point to the new one and a disc at the new
	 * point to DrawImage, then rebuild the result from CopyImage, so the whole stroke so far is
	 * applied once and overlapping segments do not stack opacity. DrawImage has the layer's size
	 * but holds the stroke in canvas coordinates; it is shifted by -drawX, -drawY when applied.
	 */
	public static BufferedImage blash(LayerItem item, int oldX, int oldY, int newX, int newY, int oldDms, int newDms,
			float bOp, ColorWindow wColor, ColorChanel chanel, int paintMode) {
		int dx = item.getImage().getWidth();// イメージのWIDTH
		int dy = item.getImage().getHeight();// イメージのHEIGHT
		BufferedImage returnImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
		Graphics2D g = null;
		if ((oldX == newX) && (oldY == newY)) {// もし前フレームと座標が一緒だったら
			insets.clear();
			// Each insets entry is {x, y, radius} in layer coordinates. getInset(dx, dy) later
			// takes their union as the region to recompute.
			int[] newInset = { newX - item.drawX, newY - item.drawY, newDms / 2 };
			insets.add(newInset);
			CopyImage = item.getImageData();
			g = (Graphics2D) returnImage.getGraphics();// RETURNIMAGEのGRAPHICS
			g.drawImage(CopyImage, 0, 0, null);// COPYIMAGEをGRAPHICSに書き込む
			DrawImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
			Draw_DataBuf = (DataBufferInt) DrawImage.getRaster().getDataBuffer();
			D_g2 = (Graphics2D) DrawImage.getGraphics();
			DrawPixcels = Draw_DataBuf.getData();
			// Antialiasing gives the disc edges partial alpha. ADD and SUB modes use that alpha as
			// coverage, so edges change colour less than the centre.
			D_g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);// アンチエイリアシング
			// For a partial selection of non-HSV channels the colour is requested from wColor with
			// the three channel flags. HSV painting and painting with no channel ask for the plain
			// colour.
			if (chanel != null) {// チャンネルが空じゃないなら
				if (chanel.getChnelType() != CS.CHANEL_TYPE_HSV) {// チャンネルがHSVじゃないなら
					D_g2.setColor(wColor.getColor(255, chanel.isCh1(), chanel.isCh2(), chanel.isCh3()));
				} else {
					D_g2.setColor(wColor.getColor(255));
				}
			} else {
				D_g2.setColor(wColor.getColor(255));
			}
			// The disc is centred on the pointer: diameter 20 at (50, 40) fills the box from (40,
			// 30) to (60, 50).
			D_g2.fillOval(newX - newDms / 2, newY - newDms / 2, newDms, newDms);
			// Where MaskImage is not fully opaque, maskCut rewrites the brush alpha inside this
			// step's box, so painting outside the selection is reduced or blocked.
			if (MaskImage != null) {// もしマスクにイメージが何か存在するなら
				int[] inset = getInset(oldX, oldY, oldDms, newX, newY, newDms, dx, dy);
				maskCut(inset, dx, dy, bOp);
			}
		} else {
			int[] newInset = { newX - item.drawX, newY - item.drawY, newDms / 2 };
			insets.add(newInset);
			g = (Graphics2D) returnImage.getGraphics();// RETURNIMAGEのGRAPHICS
			g.drawImage(CopyImage, 0, 0, null);// COPYIMAGEをGRAPHICSに書き込む
			// atan2 takes Δx first, so direction is measured from the y axis, and its cos and sin
			// then give a vector perpendicular to the motion. Moving right by 10 gives direction
			// π/2, so S_x ≈ 0 and S_y equals the old radius, and the band spans that many pixels
			// above and below the line.
			double direction = Math.atan2((newX - oldX), (newY - oldY));
			int oldDms_hf = oldDms / 2, newDms_hf = newDms / 2;
			int S_x, S_y, E_x, E_y;// S:START E:END
			// For diagonal moves the half-widths get one extra pixel. This covers the gap between
			// band and discs that truncating the offsets to int would leave.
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
			// The four corners are old ± the perpendicular and new ∓ it, in an order that traces
			// the quadrilateral without crossing.
			int[] pxs = { oldX + S_x, oldX - S_x, newX - E_x, newX + E_x };
			int[] pys = { oldY - S_y, oldY + S_y, newY + E_y, newY - E_y };
			// The band plus the new disc joins this point to the previous one. The previous disc
			// was drawn by the earlier call, so consecutive calls form a continuous stroke.
			D_g2.fillPolygon(pxs, pys, 4);// 前の点と今の点を結ぶ帯
			D_g2.fillOval(newX - newDms_hf, newY - newDms_hf, newDms, newDms);
			if (MaskImage != null) {// もしマスクにイメージが何か存在するなら
				int[] inset = getInset(oldX, oldY, oldDms, newX, newY, newDms, dx, dy);
				maskCut(inset, dx, dy, bOp);
			}
		}
		// Partial HSV painting is done pixel by pixel because it edits hue, saturation or value
		// separately, which the RGB compositing used by NORMAL mode cannot do.
		if ((chanel != null) && (!chanel.isCh123()) && (chanel.getChnelType() == CS.CHANEL_TYPE_HSV)) {// チャンネルが空ではない
																						// かつ
																						// ３つのチャンネルの一部分だけを修正しようとする
																						// かつ
																						// HSVを変更しようとする
			BufferedImage hsvImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
			DataBufferInt hsvDataBuf = (DataBufferInt) hsvImage.getRaster().getDataBuffer();
			Graphics hsv_g = hsvImage.getGraphics();
			int[] hsvMaskPixcels = hsvDataBuf.getData();
			// hsvImage is DrawImage moved into layer coordinates and serves only as coverage: a
			// pixel is changed when its alpha there is nonzero.
			hsv_g.drawImage(DrawImage, -item.drawX, -item.drawY, null);// HSVを変更するときのみのマスク
			hsv_g.dispose();
			// The region is the union of every point of the stroke so far, padded by the largest
			// radius plus 1 and clamped to the layer. The whole stroke is reapplied to the fresh
			// copy on each call, so the whole region is needed.
			int[] inset = getInset(dx, dy);
			int bR = wColor.getR();
			int bG = wColor.getG();
			int bB = wColor.getB();
			// The brush colour is converted to HSV once, outside the pixel loop.
			double B_max = Math.max(bR, Math.max(bG, bB));
			double B_min = Math.min(bR, Math.min(bG, bB));
			double bV = getV(B_max);// 明度
			double bS = getS(B_max, B_min);// 彩度
			double bH = getH(bR, bG, bB, B_max, B_min, bS);// 色相

			DataBufferInt dataBuf = (DataBufferInt) returnImage.getRaster().getDataBuffer();
			int[] pixcels = dataBuf.getData();
			for (int y = inset[CS.INSET_MIN_Y]; y <= inset[CS.INSET_MAX_Y]; y++)
				for (int x = inset[CS.INSET_MIN_X]; x <= inset[CS.INSET_MAX_X]; x++) {
					int hsvMaskA = getA(hsvMaskPixcels[dx * y + x]);
					if (hsvMaskA != 0) {
						// bOp is on a 0..255 scale; bOp1 is its 0..1 weight and bOp2 the
						// complement, so bOp 51 gives 0.2 and 0.8.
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
						// Hue in BRUSH_NORMAL uses the mask only as on or off. Saturation and value in
						// BRUSH_ADD and BRUSH_SUB also scale by its alpha.
						if (chanel.isCh1()) {
							if (paintMode == CS.BRUSH_NORMAL) {
								// NORMAL mixes hue as a plain number: brush hue 120 over hue 60 at
								// weight 0.5 gives 90.
								bgH = bOp1 * bH + bOp2 * bgH;
							} else if (paintMode == CS.BRUSH_ADD) {
								// ADD and SUB shift hue by the weighted brush hue. Results outside
								// 0..360 are wrapped by HSVtoRGB, so hue 300 plus 0.5 × 120 gives
								// 360, which becomes 0.
								bgH = bOp1 * bH + bgH;
							} else if (paintMode == CS.BRUSH_SUB) {
								bgH = bgH - bOp1 * bH;
							}
						}
						if (chanel.isCh2()) {
							if (paintMode == CS.BRUSH_NORMAL) {
								bgS = bOp1 * bS + bOp2 * bgS;
							} else if (paintMode == CS.BRUSH_ADD) {
								bgS = bOp1 * bS * (hsvMaskA / 255.0) + bgS;// 色相とは違い、加算と削除の時だけはマスクの濃さも考慮する
							} else if (paintMode == CS.BRUSH_SUB) {
								bgS = bgS - bOp1 * bS * (hsvMaskA / 255.0);
							}
						}
						if (chanel.isCh3()) {
							if (paintMode == CS.BRUSH_NORMAL) {
								bgV = bOp1 * bV + bOp2 * bgV;
							} else if (paintMode == CS.BRUSH_ADD) {
								bgV = bOp1 * bV * (hsvMaskA / 255.0) + bgV;
							} else if (paintMode == CS.BRUSH_SUB) {
								bgV = bgV - bOp1 * bV * (hsvMaskA / 255.0);
							}
						}
						// HSVtoRGB wraps the hue and clamps saturation and value, so additive
						// results outside the valid range still become valid colours. The pixel
						// keeps its own alpha.
						pixcels[dx * y + x] = HSVtoRGB(bgA, bgH, bgS, bgV);
					}
				}
		} else {// HSVじゃないなら
			// BRUSH_ADD and BRUSH_SUB add or subtract wColor's RGB directly. BRUSH_NORMAL blends DrawImage with
			// opacity bOp.
			if (paintMode != CS.BRUSH_NORMAL) {
				// ADD and SUB change RGB directly and scale only by coverage. bOp reaches these
				// modes only through maskCut's rewrite of DrawImage's alpha.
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
				for (int y = inset[CS.INSET_MIN_Y]; y <= inset[CS.INSET_MAX_Y]; y++)
					for (int x = inset[CS.INSET_MIN_X]; x <= inset[CS.INSET_MAX_X]; x++) {
						double rgbMaskA = (double) getA(rgbMaskPixcels[dx * y + x]);
						if (rgbMaskA != 0) {
							int iC = pixcels[dx * y + x];
							int bgA = getA(iC);
							int bgR = getR(iC);
							int bgG = getG(iC);
							int bgB = getB(iC);
							if (paintMode == CS.BRUSH_SUB) {
								// The brush colour is scaled by coverage before it is added or
								// subtracted. R 200 at coverage 128 gives 200 × 0.502 = 100, so a
								// background R of 180 becomes 80 in SUB and 255 (clamped from 280)
								// in ADD.
								bgR = rivisonARGB(bgR - (int) (bR * (rgbMaskA / 255.0)));
								bgG = rivisonARGB(bgG - (int) (bG * (rgbMaskA / 255.0)));
								bgB = rivisonARGB(bgB - (int) (bB * (rgbMaskA / 255.0)));
							} else if (paintMode == CS.BRUSH_ADD) {
								bgR = rivisonARGB(bgR + (int) (bR * (rgbMaskA / 255.0)));
								bgG = rivisonARGB(bgG + (int) (bG * (rgbMaskA / 255.0)));
								bgB = rivisonARGB(bgB + (int) (bB * (rgbMaskA / 255.0)));
							}
							pixcels[dx * y + x] = setARGB(bgA, bgR, bgG, bgB);
						}
					}
			} else {
				// NORMAL lets Java 2D blend the whole stroke image over the fresh copy with extra
				// alpha bOp/255, so bOp 128 lays an opaque brush pixel down at about half
				// strength.
				AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, bOp / 255.0f);
				g.setComposite(composite);
				g.drawImage(DrawImage, -item.drawX, -item.drawY, null);// DRAWIMAGEをCOMPOALPHAしてGRAPHICSに書き込む
			}
		}

		// returnImage is a new image on every call; the caller decides whether it replaces the
		// layer.
		g.dispose();
		return returnImage;
	}

	// マスクカット
	private static void maskCut(int[] inset, int dx, int dy, float op) {
		// Does nothing when no region is given or no stroke has been started. Otherwise, within
		// the inset, each stroke pixel under a mask that is not fully opaque has its alpha
		// replaced by op minus the mask's unselectedness. With op 255, mask alpha 200 gives 200
		// and mask alpha 0 gives 0; pixels under a fully opaque mask keep their own alpha.
		if (inset == null || DrawPixcels == null) {
			return;
		}
		BufferedImage maskImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
		Graphics mask_g = maskImage.getGraphics();
		// The mask is drawn at 0,0 because DrawPixcels is in canvas coordinates, like MaskImage.
		mask_g.drawImage(MaskImage, 0, 0, null);// MASKを書き込む
		DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster().getDataBuffer();
		int[] maskPixcels = mask_DataBuf.getData();
		mask_g.dispose();
		for (int y = inset[CS.INSET_MIN_Y]; y <= inset[CS.INSET_MAX_Y]; y++)
			for (int x = inset[CS.INSET_MIN_X]; x <= inset[CS.INSET_MAX_X]; x++) {
				int maskA = 255 - getA(maskPixcels[dx * y + x]);
				int iC = DrawPixcels[dx * y + x];// DRAWIMAGEのPixcels
				int A = getA(iC);
				if ((maskA != 0) && (A != 0)) {
					// The new alpha replaces the brush's own rather than scaling it: with op 255,
					// an antialiased edge at alpha 40 under mask 200 becomes 200.
					A = rivisonARGB((int) (op - maskA));
					int R = getR(iC);
					int G = getG(iC);
					int B = getB(iC);
					DrawPixcels[dx * y + x] = setARGB(A, R, G, B);// DRAWIMAGEのPixcelsにカット後のＲＧＢを書き込む
				}
			}
	}

	/**
	 * Array form used by textureBlash. It subtracts the mask's unselectedness from each pixel's
	 * own alpha within the inset and returns the same array: alpha 255 under mask 200 becomes 200,
	 * and under mask 0 becomes 0.
	 */
	private static int[] maskCut(int[] pixcels, int[] inset, int dx, int dy) {
		BufferedImage maskImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
		Graphics mask_g = maskImage.getGraphics();
		mask_g.drawImage(MaskImage, 0, 0, null);// MASKを書き込む
		DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster().getDataBuffer();
		int[] maskPixcels = mask_DataBuf.getData();
		mask_g.dispose();
		for (int y = inset[CS.INSET_MIN_Y]; y <= inset[CS.INSET_MAX_Y]; y++)
			for (int x = inset[CS.INSET_MIN_X]; x <= inset[CS.INSET_MAX_X]; x++) {
				int maskA = 255 - getA(maskPixcels[dx * y + x]);
				int iC = pixcels[dx * y + x];
				int A = getA(iC);
				if ((maskA != 0) && (A != 0)) {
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
		// Box around two brush positions, padded by half the larger diameter plus 1 and clamped to
		// the image, returned as {minX, maxX, minY, maxY}. Callers read it through the CS.INSET_*
		// indices, which must name those four positions. From (10, 10) to (30, 20) with diameters
		// 6 and 8 the pad is 5, giving x 5..35 and y 5..25.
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
		// Same box, but each side is clamped into sx..dx or sy..dy inclusive, so the region stays
		// inside the part of the layer that lies on the canvas.
		int dms = (Math.max(oldDms, newDms) / 2) + 1;
		int maxX = rivisonXYinset(Math.max(oldX, newX) + dms, sx, dx);
		int minX = rivisonXYinset(Math.min(oldX, newX) - dms, sx, dx);
		int maxY = rivisonXYinset(Math.max(oldY, newY) + dms, sy, dy);
		int minY = rivisonXYinset(Math.min(oldY, newY) - dms, sy, dy);
		int[] inset = { minX, maxX, minY, maxY };
		return inset;
	}

	/**
	 * Box around two points with separate x and y padding, clamped into the given inclusive
	 * ranges. textureBlash pads by the strip's half-height projected onto each axis.
	 */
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
		// Finds the bounding box, in layer coordinates, of pixels that are not transparent and,
		// when a mask exists, also selected. Min starts at the size and max at 0, so an image with
		// no such pixel returns {dx, 0, dy, 0}: a box with min above max that makes any inclusive
		// loop over it run zero times.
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
		int[] inset = { sx, ex, sy, ey };
		return inset;
	}

	// 領域取得
	private static int[] getInset(int dx, int dy) {
		// Union of all insets entries, each {x, y, radius}, padded by the largest radius found
		// plus 1. With no entries the clamped result has min dx - 1 and max 0, an empty box, so
		// callers' loops do nothing. Entries at (10, 10) and (40, 20) with radius 5 give x 4..46
		// and y 4..26 on a large layer.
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
		// Same union, clamped into sx..dx and sy..dy inclusive instead of the whole image.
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
		// Paints into a copy of the selection mask. The first call of a stroke (equal old and new
		// points) creates an empty MaskImage if none exists and keeps its current state in
		// CopyImage. Every call then rebuilds the mask from that copy plus the whole stroke in
		// DrawImage, so repeated passes within one stroke do not keep raising the alpha. The image
		// argument supplies only the size, and the result is returned rather than stored in
		// MaskImage.
		int dx = image.getWidth();
		int dy = image.getHeight();
		bO = 255;
		BufferedImage taskImage = null;
		int[] maskPixcels = null;
		int[] inset = null;
		Graphics tg = null;
		if ((oldX == newX) && (oldY == newY)) {// もし前フレームと座標が一緒だったら
			insets.clear();
			// Entries stay in canvas coordinates with the full diameter as the third value, so
			// getInset pads by the diameter plus 1, a wider margin than blash's radius plus 1.
			int[] newInset = { newX, newY, newDms };
			insets.add(newInset);
			DrawImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
			Draw_DataBuf = (DataBufferInt) DrawImage.getRaster().getDataBuffer();
			D_g2 = (Graphics2D) DrawImage.getGraphics();
			DrawPixcels = Draw_DataBuf.getData();
			D_g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);// アンチエイリアシング
			// Only the alpha of DrawImage is read below, so the colour the disc is drawn in does
			// not matter.
			D_g2.fillOval(newX - newDms / 2, newY - newDms / 2, newDms, newDms);
			if (MaskImage == null) {
				MaskImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
			}
			// CopyImage holds the mask as it was when the stroke began; later calls start again
			// from it.
			CopyImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
			Graphics g = CopyImage.getGraphics();
			g.drawImage(MaskImage, 0, 0, null);
			g.dispose();
			taskImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
			tg = taskImage.getGraphics();
			tg.drawImage(CopyImage, 0, 0, null);
			DataBufferInt maskDataBuf = (DataBufferInt) taskImage.getRaster().getDataBuffer();
			maskPixcels = maskDataBuf.getData();
			// With equal points this box is just the disc's square plus one pixel of margin.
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
		for (int y = inset[CS.INSET_MIN_Y]; y <= inset[CS.INSET_MAX_Y]; y++)
			for (int x = inset[CS.INSET_MIN_X]; x <= inset[CS.INSET_MAX_X]; x++) {
				// bA is the brush coverage at this point; pixels the stroke has not touched are
				// left as in the copy.
				int bA = getA(DrawPixcels[dx * y + x]);
				int A = 0;
				if (bA != 0) {
					int iC = maskPixcels[dx * y + x];
					A = getA(iC);
					// MASK_BRUSH raises the mask alpha by the brush alpha, and any other mode lowers
					// it.
					if (mode == CS.MASK_BRUSH) {
						// bO/255 is 1 here because bO was set to 255, so coverage is added or
						// removed in full. Mask alpha 100 under coverage 255 becomes 255 with
						// MASK_BRUSH and 0 otherwise, and under an edge coverage of 60 it becomes
						// 160 or 40.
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
		// Clears the selection from the layer by subtracting mask alpha from layer alpha: alpha
		// 200 under mask 255 becomes 0, and under mask 100 becomes 100. Without a mask the
		// returned image is entirely transparent.
		Image image = item.getImage();
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage returnImage = new BufferedImage(dx, dy, TYPE_INT_ARGB);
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
					A = rivisonARGB(A - getA(maskPixcels[dx * y + x]));
					pixcels[dx * y + x] = setARGB(A, R, G, B);// 消去後のＡＲＧＢを書き込む
				}
			return returnImage;
		}
		return returnImage;
	}






    /**
     * Copies the layer as seen on the canvas. It is drawn at its drawX, drawY offset into a
     * layer-sized image, so the copy is in canvas coordinates and cut to that size. With a mask,
     * alpha is lowered by the mask's unselectedness: alpha 255 under mask 0 becomes 0, and under
     * mask 255 it stays 255.
     */
    public static BufferedImage copyImage(LayerItem item) {
        Image image = item.getImage();
        int dx = image.getWidth(null);
        int dy = image.getHeight(null);
        BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);

        if (MaskImage != null) {
            Graphics g = returnImage.getGraphics();
            g.drawImage(image, item.drawX, item.drawY, null);
            g.dispose();
            DataBufferInt DataBuf = (DataBufferInt)(returnImage.getRaster().getDataBuffer());
            int[] pixcels = DataBuf.getData();

            BufferedImage maskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
            Graphics mask_g = maskImage.getGraphics();
            mask_g.drawImage(MaskImage , 0, 0, null);
            DataBufferInt mask_DataBuf = (DataBufferInt)(maskImage.getRaster().getDataBuffer());
            int[] maskPixcels = mask_DataBuf.getData();
            mask_g.dispose();

            for(int y = 0; y < dy; y++){
                for(int x =0 ; x < dx; x++){
                    int A,R,G,B;
                    int iC = pixcels[dx*y+x];
                    A = getA(iC);
                    R = getR(iC);
                    G = getG(iC);
                    B = getB(iC);
                    //alpha値を消す
                    A = rivisonARGB(A - (255 - getA(maskPixcels[dx * y + x])));
                    pixcels[dx*y+x] = setARGB(A,R,G,B);
                }
            }
            return returnImage;
        }else{
            Graphics g = returnImage.getGraphics();
            g.drawImage(image, item.drawX, item.drawY, null);
            return returnImage;
        }
    }

    /**
     * Copies the given image into a fresh ARGB buffer and, with a mask, keeps only the selected
     * part by the same alpha rule as copyImage. The mask is drawn at 0,0, in the copy's own
     * coordinates.
     */
    public static BufferedImage pasteImage(BufferedImage copyImage) {
        int dx = copyImage.getWidth();
        int dy = copyImage.getHeight();

        BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
        Graphics g = returnImage.getGraphics();
        g.drawImage(copyImage, 0, 0 , null);
        g.dispose();

        if (MaskImage == null) {
            return returnImage;
        }else{
            DataBufferInt DataBuf = (DataBufferInt)(returnImage.getRaster().getDataBuffer());
            int[] pixcels = DataBuf.getData();

            BufferedImage maskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
            Graphics mask_g = maskImage.getGraphics();
            mask_g.drawImage(MaskImage , 0, 0, null);
            DataBufferInt mask_DataBuf = (DataBufferInt)(maskImage.getRaster().getDataBuffer());
            int[] maskPixcels = mask_DataBuf.getData();
            mask_g.dispose();

            for(int y = 0; y < dy; y++){
                for(int x =0 ; x < dx; x++){
                    int A,R,G,B;
                    int iC = pixcels[dx*y+x];
                    A = getA(iC);
                    R = getR(iC);
                    G = getG(iC);
                    B = getB(iC);
                    A = rivisonARGB(A-(255 - getA(maskPixcels[dx * y + x])));
                    pixcels[dx*y+x] = setARGB(A,R,G,B);
                }
            }
        }

        return returnImage;
    }

    /**
     * Erases along a stroke with the same start-and-continue protocol as blash. The first call
     * (equal points) resets insets, keeps the layer's image data in CopyImage and opens DrawImage;
     * later calls add a band and a disc. Every call rebuilds from CopyImage and applies the whole
     * stroke once. The channel decides what is reduced: alpha, the chosen RGB channels, or the
     * chosen HSV components.
     */
    public static BufferedImage eraser(LayerItem item , int oldX , int oldY , int newX , int newY , int oldDms , int newDms, float bOp , ColorChanel chanel) {
        //初期化
        int dx = item.getImage().getWidth();
        int dy = item.getImage().getHeight();
        BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
        int[] inset = (int[]) null; //範囲
        int[] eraserPixcels = (int[]) null;
        int[] pixcels = (int[]) null;


        if (oldX == newX && oldY == newY) {
            insets.clear(); //初回は全てを消す

            // Unlike blash, the third entry is the full diameter, so the union region gets the
            // wider margin.
            int[] newInset = {newX-item.drawX, newY-item.drawY,newDms};
            insets.add(newInset);

            CopyImage = item.getImageData(); //対象ドローアイテムを参照
            Graphics2D g = (Graphics2D) returnImage.getGraphics();
            g.drawImage(CopyImage, 0, 0, null);
            g.dispose();

            //消す用のデータ
            DrawImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
            Draw_DataBuf = (DataBufferInt) (DrawImage.getRaster().getDataBuffer());
            D_g2 = (Graphics2D) DrawImage.getGraphics();
            DrawPixcels = Draw_DataBuf.getData();

            // No antialiasing hint is set here, so the disc is drawn with the Graphics defaults.
            D_g2.fillOval(newX - newDms / 2, newY - newDms / 2, newDms, newDms);

            if (MaskImage != null) {
                inset = getInset(oldX , oldY , oldDms, newX , newY , newDms, dx, dy);
                maskCut(inset,dx,dy,bOp);
            }

            //LayerItem座標を揃えておく
            BufferedImage eraserImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
            DataBufferInt eraserDataBuf = (DataBufferInt)(eraserImage.getRaster().getDataBuffer());
            Graphics eraser_g = eraserImage.getGraphics();
            eraserPixcels = eraserDataBuf.getData();
            // eraserImage is DrawImage shifted into layer coordinates, so eraserPixcels[dx*y+x] is
            // the coverage at layer pixel (x, y).
            eraser_g.drawImage(DrawImage , - item.drawX , - item.drawY, null);
            eraser_g.dispose();

            // On the first call the region is the disc's box around the point, in layer
            // coordinates.
            inset = getInset(oldX - item.drawX , oldY - item.drawY , oldDms, newX - item.drawX, newY - item.drawY, newDms, dx, dy);

            DataBufferInt dataBuf = (DataBufferInt)(returnImage.getRaster().getDataBuffer());
            pixcels = dataBuf.getData();
        } else {
            //インセットの保存
            int[] newInset = {newX - item.drawX, newY - item.drawY ,newDms};
            insets.add(newInset);

            Graphics2D g = (Graphics2D) returnImage.getGraphics();
            g.drawImage(CopyImage,0,0,null); //何も無ければ最初に取ったコピー
            g.dispose();

            double direction = Math.atan2(newX - oldX ,newY - oldY);//描画開始角度
            int Sx,Sy,Ex,Ey ;
            int oldDms_hf = oldDms/2 ,newDms_hf = newDms/2;
            if((newX-oldX != 0) && (newY-oldY != 0)){
                Sx = (int)((oldDms_hf+1) * Math.cos(direction));
                Sy = (int)((oldDms_hf+1) * Math.sin(direction));
                Ex = (int)((newDms_hf+1) * Math.cos(direction));
                Ey = (int)((newDms_hf+1) * Math.sin(direction));
            }else{
                Sx = (int)(oldDms_hf * Math.cos(direction));
                Sy = (int)(oldDms_hf * Math.sin(direction));
                Ex = (int)(newDms_hf * Math.cos(direction));
                Ey = (int)(newDms_hf * Math.sin(direction));
            }

            int[] pxs = new int[]{oldX + Sx , oldX - Sx , newX - Ex, newX + Ex};
            int[] pys = new int[]{oldY - Sy , oldY + Sy , newY + Ey, newY - Ey};

            D_g2.fillPolygon(pxs,pys,4);
            D_g2.fillOval(newX - newDms_hf, newY - newDms_hf, newDms, newDms);

            if (MaskImage != null) {
                inset = getInset(oldX , oldY , oldDms, newX, newY, newDms, dx, dy);
                maskCut(inset,dx,dy,bOp);
            }


            //LayerItem座標を揃えておく
            BufferedImage eraserImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
            DataBufferInt eraserDataBuf = (DataBufferInt)(eraserImage.getRaster().getDataBuffer());
            Graphics eraser_g = eraserImage.getGraphics();
            eraserPixcels = eraserDataBuf.getData();
            eraser_g.drawImage(DrawImage , - item.drawX , - item.drawY, null);
            eraser_g.dispose();

            inset = getInset(dx,dy);

            DataBufferInt dataBuf = (DataBufferInt)(returnImage.getRaster().getDataBuffer());
            pixcels = dataBuf.getData();

        }

        if (chanel == null || chanel.isCh123()) {
            for(int y = inset[CS.INSET_MIN_Y]; y <= inset[CS.INSET_MAX_Y]; y++ ){
                for(int x = inset[CS.INSET_MIN_X]; x <= inset[CS.INSET_MAX_X]; x++){
                    int iC = pixcels[dx*y+x];
                    int bgA = getA(iC),bgR = getR(iC),bgG = getG(iC),bgB = getB(iC);
                    //背景のアルファ値を抜く
                    int eraserA = (int)(getA(eraserPixcels[dx*y+x])*(bOp/255.0f));
                    // Coverage scaled by bOp is removed from alpha. Coverage 255 with bOp 128
                    // removes 128, so alpha 255 becomes 127. A second pass over the same spot
                    // within the stroke removes no more, because each call starts from CopyImage.
                    bgA = rivisonARGB(bgA - eraserA);
                    pixcels[dx*y+x] = setARGB(bgA,bgR,bgG,bgB);
                }
            }
            return returnImage;
        }else if(chanel.getChnelType() == CS.CHANEL_TYPE_RGB){
            for(int y = inset[CS.INSET_MIN_Y]; y <= inset[CS.INSET_MAX_Y]; y++ ){
                for(int x = inset[CS.INSET_MIN_X]; x <= inset[CS.INSET_MAX_X]; x++){
                    int iC = pixcels[dx*y+x];
                    int bgA = getA(iC),bgR = getR(iC),bgG = getG(iC),bgB = getB(iC);
                    //選択されたRGBチャンネルの値を抜く
                    int eraserA = (int)(getA(eraserPixcels[dx*y+x])*(bOp/255.0f));

                    // With RGB channels the same amount is subtracted from each selected channel
                    // instead, and alpha is kept.
                    if(chanel.isCh1()) bgR = rivisonARGB(bgR - eraserA);
                    if(chanel.isCh2()) bgG = rivisonARGB(bgG - eraserA);
                    if(chanel.isCh3()) bgB = rivisonARGB(bgB - eraserA);

                    pixcels[dx*y+x] = setARGB(bgA,bgR,bgG,bgB);
                }
            }
            return returnImage;
        }else if(chanel.getChnelType() == CS.CHANEL_TYPE_HSV) {
            for (int y = inset[CS.INSET_MIN_Y]; y <= inset[CS.INSET_MAX_Y]; y++) {
                for (int x = inset[CS.INSET_MIN_X]; x <= inset[CS.INSET_MAX_X]; x++) {
                    // HSV erasing skips only untouched pixels. Elsewhere the decrease is a fixed
                    // step from bOp, not scaled by coverage.
                    if (getA(eraserPixcels[dx * y + x]) == 0) {
                        continue;
                    }
                    int iC = pixcels[dx * y + x];
                    int bgA = getA(iC), bgR = getR(iC), bgG = getG(iC), bgB = getB(iC);
                    double B_max = Math.max(bgR, Math.max(bgG, bgB));
                    double B_min = Math.min(bgR, Math.min(bgG, bgB));
                    double bgV = getV(B_max);
                    double bgS = getS(B_max, B_min);
                    double bgH = getH(bgR, bgG, bgB, B_max, B_min, bgS);
                    // Hue drops by bOp/255 of a full turn, so bOp 255 subtracts 360 and, after
                    // wrapping, leaves the hue as it was. Saturation and value drop by bOp/255, so
                    // bOp 51 lowers them by 0.2, and HSVtoRGB clamps anything below 0.
                    if (chanel.isCh1()) bgH = bgH - (bOp / 255.0) * 360;
                    if (chanel.isCh2()) bgS = bgS - (bOp / 255.0);
                    if (chanel.isCh3()) bgV = bgV - (bOp / 255.0);
                    pixcels[dx * y + x] = HSVtoRGB(bgA, bgH, bgS, bgV);
                }
            }
            return returnImage;
        }
        return returnImage;
    }

    /**
     * Eyedropper: averages the 3 by 3 block around (x, y) with edges clamped, unless sampleSize is
     * CS.SPOIT_POINT, in which case a single clamped pixel is read. Alpha is ignored and the Color
     * is opaque. The image must be backed by a DataBufferInt for the cast to succeed.
     */
    public static Color getColor(int x, int y , BufferedImage conposeImage , int sampleSize){
        int dx = conposeImage.getWidth();
        int dy = conposeImage.getHeight();
        DataBufferInt data = (DataBufferInt)(conposeImage.getRaster().getDataBuffer());
        int []pixcels = data.getData();

        Color color;

        //平均サンプリング
        if(sampleSize != CS.SPOIT_POINT){
            int R = 0,G = 0,B = 0;
            for(int i= 0; i < 9; i ++){
                int nx = rivisonXY(x + iDx9[i] , dx);
                int ny = rivisonXY(y + iDy9[i] , dy);

                int iC = pixcels[dx*ny+nx];
                R += getR(iC);
                G += getG(iC);
                B += getB(iC);
            }

            // Integer division truncates, so a red total of 1000 gives 111.
            R /= 9;
            G /= 9;
            B /= 9;

            color = new Color(R,G,B);
            return color;
        }else{
            int iC = pixcels[dx*rivisonXY(y, dy)+rivisonXY(x, dx)];
            int R = getR(iC);
            int G = getG(iC);
            int B = getB(iC);

            color = new Color(R,G,B);
            return color;
        }
    }


    /**
     * Returns the raw packed ARGB at (x, y) with no clamping, so the coordinates must lie inside
     * the image.
     */
    public static int getColor(int x , int y, BufferedImage conposeImage) {
        int dx = conposeImage.getWidth();
        DataBufferInt data = (DataBufferInt)(conposeImage.getRaster().getDataBuffer());
        int []pixcels = data.getData();

        return pixcels[dx*y+x];
    }

    /**
     * Poisson blending of item's layer over BGitem's. Within the region where both are opaque, the
     * result keeps the gradients chosen by mode and matches the background at the region's border.
     * Each channel is solved by successive over-relaxation for at most maxTask sweeps, or fewer
     * once the largest change falls under 0.01. The result keeps item's alpha and is returned;
     * neither layer is changed.
     */
    public static BufferedImage poisson(LayerItem item, LayerItem BGitem, int mode, int maxTask) {
        //初期化
        BufferedImage image = item.getImage();
        int dx = image.getWidth();
        int dy = image.getHeight();

        BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);

        Graphics g = returnImage.getGraphics();
        g.drawImage(item.getImage(), 0, 0, null);
        DataBufferInt Fs_DataBuf = (DataBufferInt)(returnImage.getRaster().getDataBuffer());
        int[] Fs_Pixcels = Fs_DataBuf.getData();
        g.dispose();

        BufferedImage BGImage = new BufferedImage(dx , dy , BufferedImage.TYPE_INT_ARGB);
        Graphics bg = BGImage.getGraphics();
        // The background is drawn at its offset relative to item, so both buffers share item's
        // layer coordinates.
        bg.drawImage(BGitem.getImage(), BGitem.drawX - item.drawX , BGitem.drawY - item.drawY, null);
        DataBufferInt Ft_DataBuf = (DataBufferInt)(BGImage.getRaster().getDataBuffer());
        int[] Ft_Pixcels = Ft_DataBuf.getData();
        bg.dispose();

        int[] mask_Pixcels = (int[]) null;
        if (MaskImage != null) {
            BufferedImage maskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
            Graphics mask_g = maskImage.getGraphics();
            mask_g.drawImage(MaskImage , - item.drawX, - item.drawY, null);
            DataBufferInt mask_DataBuf = (DataBufferInt)(maskImage.getRaster().getDataBuffer());
            mask_Pixcels = mask_DataBuf.getData();
            mask_g.dispose();
        }

        //配列定義
        double[][] Fs_A = new double[dx][dy];
        // The arrays are indexed [x][y]. Fs holds the layer being pasted and Ft the background,
        // which is also the starting guess and receives the solution.
        double[][] Fs_R = new double[dx][dy];
        double[][] Fs_G = new double[dx][dy];
        double[][] Fs_B = new double[dx][dy];
        double[][] ΔFs_R = new double[dx][dy];
        double[][] ΔFs_G = new double[dx][dy];
        double[][] ΔFs_B = new double[dx][dy];

        double[][] Ft_A = new double[dx][dy];
        double[][] Ft_R = new double[dx][dy];
        double[][] Ft_G = new double[dx][dy];
        double[][] Ft_B = new double[dx][dy];

        //Insetの位置

        int[] inset = new int[4];
        // The box starts inverted, with min at the far edge and max at 0, so if no pixel is opaque
        // in both layers the loops over it run zero times.
        inset[CS.INSET_MIN_X] = dx-1;//S x
        inset[CS.INSET_MAX_X] = 0;//E x
        inset[CS.INSET_MIN_Y] = dy-1;//S y
        inset[CS.INSET_MAX_Y] = 0;//E y


        int sx, ex, sy, ey;
        //ループ範囲
        if(item.drawX >= 0) {
            // sx..ex limits x to layer pixels whose canvas position x + drawX lies in 0..dx-1. On
            // a 100-wide layer, drawX 30 reads x 0..69 and drawX -30 reads 30..99; pixels outside
            // keep 0 in every array.
            sx = 0;
            ex = dx - item.drawX;
        }else{
            sx = -item.drawX;
            ex = dx;
        }

        if(item.drawY >= 0) {
            sy = 0;
            ey = dy - item.drawY;
        }else{
            sy = -item.drawY;
            ey = dy;
        }

        /*
           Fs・・・前景オブジェクト
           Ft・・・背景オブジェクト
         */


        //初期状態 //SAlphaTalpha
        for(int y = sy; y < ey; y++){
            for(int x = sx; x < ex; x++) {
                //前景0 背景1
                int px = dx * y + x;
                int FsC = Fs_Pixcels[px];
                int SA = getA(FsC);
                Fs_R[x][y] = getR(FsC);
                Fs_G[x][y] = getG(FsC);
                Fs_B[x][y] = getB(FsC);

                int FtC = Ft_Pixcels[px];
                int TA = getA(FtC);
                Ft_R[x][y] = getR(FtC);
                Ft_G[x][y] = getG(FtC);
                Ft_B[x][y] = getB(FtC);

                Fs_A[x][y] = SA;
                Ft_A[x][y] = TA;

                // Only pixels opaque in both layers widen the box.
                if(Ft_A[x][y] > 0 && Fs_A[x][y] > 0) {
                    if(inset[CS.INSET_MIN_X] > x ) inset[CS.INSET_MIN_X] = x;
                    if(inset[CS.INSET_MAX_X] < x ) inset[CS.INSET_MAX_X] = x;
                    if(inset[CS.INSET_MIN_Y] > y ) inset[CS.INSET_MIN_Y] = y;
                    if(inset[CS.INSET_MAX_Y] < y ) inset[CS.INSET_MAX_Y] = y;
                }
            }
        }

        //poissonのΔf(勾配場)の設定

        for(int y = inset[CS.INSET_MIN_Y]; y <= inset[CS.INSET_MAX_Y]; y++){
            for(int x = inset[CS.INSET_MIN_X]; x <= inset[CS.INSET_MAX_X]; x++){
                // Guidance is built only where all four neighbours are opaque in the source.
                // Elsewhere ΔFs stays 0 and the solve there only smooths.
                boolean chack = true;
                for(int i = 0; i < 4; i++) {
                    int nx = rivisonXY(x + iDx4[i], dx);
                    int ny = rivisonXY(y + iDy4[i], dy);
                    if(Fs_A[nx][ny] == 0){
                        chack = false;
                        break;
                    }
                }

                if(chack) {
                    // OVER uses the source's discrete Laplacian, the sum of neighbour minus
                    // centre: centre 100 with neighbours 110, 90, 100 and 104 gives 4.
                    if (mode == CS.POISSON_OVER) {
                        //・matting + cloning でimposing
                        for (int i = 0; i < 4; i++) {
                            int nx = rivisonXY(x + iDx4[i], dx);
                            int ny = rivisonXY(y + iDy4[i], dy);
                            //勾配自体の設定はc→nで
                            ΔFs_R[x][y] += (Fs_R[nx][ny] - Fs_R[x][y]);
                            ΔFs_G[x][y] += (Fs_G[nx][ny] - Fs_G[x][y]);
                            ΔFs_B[x][y] += (Fs_B[nx][ny] - Fs_B[x][y]);
                        }
                    } else if (mode == CS.POISSON_ADDITIVE) {
                        //mixing・・両方の勾配を単純に合算
                        for (int i = 0; i < 4; i++) {
                            int nx = rivisonXY(x + iDx4[i], dx);
                            int ny = rivisonXY(y + iDy4[i], dy);
                            // ADDITIVE adds the background's Laplacian to the source's, mixing
                            // both textures.
                            ΔFs_R[x][y] += (Fs_R[nx][ny] - Fs_R[x][y]) + (Ft_R[nx][ny] - Ft_R[x][y]);
                            ΔFs_G[x][y] += (Fs_G[nx][ny] - Fs_G[x][y]) + (Ft_G[nx][ny] - Ft_G[x][y]);
                            ΔFs_B[x][y] += (Fs_B[nx][ny] - Fs_B[x][y]) + (Ft_B[nx][ny] - Ft_B[x][y]);
                        }
                    } else if (mode == CS.POISSON_MAXIMUM) {
                        //mixing max や最大フィルターより
                        //・・両方の大きいほうをとる
                        for (int i = 0; i < 4; i++) {
                            // MAXIMUM picks, per neighbour and channel, whichever difference is
                            // larger in magnitude; a tie goes to the background.
                            int nx = rivisonXY(x + iDx4[i], dx);
                            int ny = rivisonXY(y + iDy4[i], dy);
                            //勾配の大きいほうをとる
                            if (Math.abs(Fs_R[nx][ny] - Fs_R[x][y]) > Math.abs(Ft_R[nx][ny] - Ft_R[x][y])) {
                                ΔFs_R[x][y] += Fs_R[nx][ny] - Fs_R[x][y];
                            } else {
                                ΔFs_R[x][y] += Ft_R[nx][ny] - Ft_R[x][y];
                            }
                            if (Math.abs(Fs_G[nx][ny] - Fs_G[x][y]) > Math.abs(Ft_G[nx][ny] - Ft_G[x][y])) {
                                ΔFs_G[x][y] += Fs_G[nx][ny] - Fs_G[x][y];
                            } else {
                                ΔFs_G[x][y] += Ft_G[nx][ny] - Ft_G[x][y];
                            }
                            if (Math.abs(Fs_B[nx][ny] - Fs_B[x][y]) > Math.abs(Ft_B[nx][ny] - Ft_B[x][y])) {
                                ΔFs_B[x][y] += Fs_B[nx][ny] - Fs_B[x][y];
                            } else {
                                ΔFs_B[x][y] += Ft_B[nx][ny] - Ft_B[x][y];
                            }
                        }
                    }
                }
            }
        }

        double error = 0;
        // An Ω between 1 and 2 over-relaxes: each update moves past the plain average by the
        // factor Ω, which makes the sweeps converge faster.
        double Ω =1.9;//1 < Ω < 2だたい
        double SOR =1.0 - Ω;

        int count = 0;

        // The channels share one counter. Red may use up to maxTask sweeps and green runs until
        // the count reaches 2 × maxTask, so sweeps red did not need pass on to green, and in the
        // same way to blue.
        while(count < maxTask){
            error = 0;
            // Only the box's interior is swept. Its outer rows and columns keep the background
            // values and act as the fixed border, which also keeps x ± 1 and y ± 1 inside the
            // arrays.
            for(int y = inset[CS.INSET_MIN_Y]+1; y <= inset[CS.INSET_MAX_Y]-1; y++){
                for(int x = inset[CS.INSET_MIN_X]+1; x <= inset[CS.INSET_MAX_X]-1; x++){
                    // Here the whole packed mask pixel is compared with 0, so only fully
                    // transparent black counts as unselected. Such pixels take the source colour
                    // unchanged and act as fixed values for their neighbours.
                    if (MaskImage != null && mask_Pixcels[dx * y + x] == 0) {
                        Ft_R[x][y] = Fs_R[x][y]; //背景部分
                        continue;
                    }


                    if(Fs_A[x][y] != 0 && Ft_A[x][y] != 0) {
                        //ポアソン方程式の元の式を移行
                        // 微分値の平均+ΔVpq
                        double previou = Ft_R[x][y];
                        // Solves Σneighbours − 4·f = ΔFs by pulling each value toward (neighbour
                        // sum − ΔFs) / 4. With neighbours at 100, ΔFs 4 and a current value of
                        // 100, the target is 99 and the update gives -0.9 × 100 + 1.9 × 99 = 98.1.
                        Ft_R[x][y] = SOR * Ft_R[x][y] + Ω * 0.25 * (Ft_R[x + 1][y] + Ft_R[x][y + 1] + Ft_R[x - 1][y] + Ft_R[x][y - 1] - ΔFs_R[x][y]);
                        
                        if (error < Math.abs(Ft_R[x][y] - previou)) {
                            error = Math.abs(Ft_R[x][y] - previou);
                        }
                    }
                }
            }

            count += 1;
            if(error < 0.01)
                break;
        }

        while(count < maxTask * 2){
            error = 0;
            for(int y = inset[CS.INSET_MIN_Y]+1; y <= inset[CS.INSET_MAX_Y]-1; y++){
                for(int x = inset[CS.INSET_MIN_X]+1; x <= inset[CS.INSET_MAX_X]-1; x++){
                    if (MaskImage != null && mask_Pixcels[dx * y + x] == 0) {
                        Ft_G[x][y] = Fs_G[x][y];
                        continue;
                    }

                    if(Fs_A[x][y] != 0 && Ft_A[x][y] != 0){
                        double previou = Ft_G[x][y];
                        Ft_G[x][y] = SOR * Ft_G[x][y] + Ω * 0.25*(Ft_G[x+1][y] + Ft_G[x][y+1] + Ft_G[x-1][y] + Ft_G[x][y-1] - ΔFs_G[x][y]);
                        if (error < Math.abs(Ft_G[x][y]-previou)) { /// 変更量の記憶
                            error = Math.abs(Ft_G[x][y] - previou);
                        }
                    }
                }
            }

            count += 1;
            if(error < 0.01)
                break;
        }

        while(count < maxTask * 3){
            error = 0;
            for(int y = inset[CS.INSET_MIN_Y]+1; y <= inset[CS.INSET_MAX_Y]-1; y++){
                for(int x = inset[CS.INSET_MIN_X]+1; x <= inset[CS.INSET_MAX_X]-1; x++){
                    if (MaskImage != null && mask_Pixcels[dx * y + x] == 0) {
                        Ft_B[x][y] = Fs_B[x][y];
                        continue;
                    }

                    if(Fs_A[x][y] != 0 && Ft_A[x][y] != 0){
                        double previou = Ft_B[x][y];
                        Ft_B[x][y] = SOR * Ft_B[x][y] + Ω * 0.25*(Ft_B[x+1][y] + Ft_B[x][y+1] + Ft_B[x-1][y] + Ft_B[x][y-1] - ΔFs_B[x][y]);
                        if (error < Math.abs(Ft_B[x][y]-previou)) { /// 変更量の記憶
                            error = Math.abs(Ft_B[x][y] - previou);
                        }
                    }
                }
            }

            count += 1;
            if(error < 0.01)
                break;
        }

        // Every pixel in the box is rewritten with the source's alpha and the solved colour
        // clamped to 0..255, so source pixels that were not solved take the background colour
        // stored in Ft.
        for(int y = inset[CS.INSET_MIN_Y]; y <= inset[CS.INSET_MAX_Y]; y++){
            for(int x = inset[CS.INSET_MIN_X]; x <= inset[CS.INSET_MAX_X]; x++){
                int A = (int)Fs_A[x][y];
                int R = (int)Ft_R[x][y];
                int G = (int)Ft_G[x][y];
                int B = (int)Ft_B[x][y];

                R = rivisonARGB(R);
                G = rivisonARGB(G);
                B = rivisonARGB(B);
                Fs_Pixcels[dx*y+x] = setARGB(A,R,G,B);

            }
        }

        return returnImage;
    }
	
	
	
	// 4近傍ポアソン
	public static void texturePoisson(LayerItem item, LayerItem BGitem, int mode, int threshold, int maxTask, boolean maskcut) {
		
		
		//外枠作成
		BufferedImage image = item.getImage();
		// Like poisson, but it splits each channel's guidance into a strong part (differences at
		// or above threshold) and a weak part, and solves each part and the background layer
		// separately. The three-layer results are stored on item through its texture blend setters
		// instead of being returned as an image. A mask is used only when maskcut is true.
		int dx = image.getWidth();
		int dy = image.getHeight();
		// 配置する画像サイズ取得
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB); // 空の外枠を作る
		Graphics g = returnImage.getGraphics(); // 外枠からグラフィックを生成
		g.drawImage(item.getImage(), 0, 0, null); // 外枠に転写元画像を配置
		// 外枠画像のbufferを取得
		DataBufferInt Fs_DataBuf = (DataBufferInt) returnImage.getRaster().getDataBuffer(); // 外枠画像のデータバッファ取得
		int[] Fs_Pixcels = Fs_DataBuf.getData(); // 外枠画像のピクセルデータを取得
		
		g.dispose();
		
		BufferedImage BGImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		Graphics bg = BGImage.getGraphics(); // 外枠BGからグラフィックを生成
		bg.drawImage(BGitem.getImage(), BGitem.drawX-item.drawX, BGitem.drawY-item.drawY, null);
		
		DataBufferInt Ft_DataBuf = (DataBufferInt) BGImage.getRaster().getDataBuffer(); // 外枠画像のデータバッファ取得
		int[] Ft_Pixcels = Ft_DataBuf.getData(); // 外枠画像のピクセルデータを取得
		
		bg.dispose();
		
		// 切り貼り時のののBG
		int[] mask_Pixcels = null;
		if(MaskImage!=null&&maskcut) {
			BufferedImage maskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			Graphics mask_g = maskImage.getGraphics(); // マスク外枠からグラフィックを生成
			mask_g.drawImage(MaskImage, -item.drawX, -item.drawY, null);
			
			DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster().getDataBuffer(); // マスク画像のデータバッファ取得
			mask_Pixcels = mask_DataBuf.getData(); // マスク画像のピクセルデータを取得
			
			mask_g.dispose();
		}
		
		double[][] Fs_A = new double[dx][dy];
		double[][] Fs_R = new double[dx][dy];
		double[][] Fs_G = new double[dx][dy];
		double[][] Fs_B = new double[dx][dy];
		// The solver loops treat indices 0 and 1 of the third dimension as the two gradient layers
		// and index 2 as the layer started from the background, so they rely on CS.ZERO being 2.
		double[][][] ΔFs_R = new double[dx][dy][3];
		double[][][] ΔFs_G = new double[dx][dy][3];
		double[][][] ΔFs_B = new double[dx][dy][3];
		
		double[][] Ft_A = new double[dx][dy];
		double[][][] Ft_R = new double[dx][dy][3];
		double[][][] Ft_G = new double[dx][dy][3];
		double[][][] Ft_B = new double[dx][dy][3];
		
		int[] inset = new int[4];
		// Starting the box at (dx, 0, dy, 0) leaves it empty, min above max, when the source has
		// no opaque pixel.
		inset[CS.INSET_MIN_X] = dx; // x1
		inset[CS.INSET_MAX_X] = 0; // x2
		inset[CS.INSET_MIN_Y] = dy; // y1
		inset[CS.INSET_MAX_Y] = 0; // y2
		
		int sx, ex, sy, ey;
		if(item.drawX>=0) {
			sx = 0;
			ex = dx-item.drawX;
		}else {
			sx = -item.drawX;
			ex = dx;
		}
		
		if(item.drawY>=0) {
			sy = 0;
			ey = dy-item.drawY;
		}else {
			sy = -item.drawY;
			ey = dy;
		}
		
		for(int y=sy; y<ey; y++) {
			for(int x=sx; x<ex; x++) {
				int px = dx*y+x;
				int FsC = Fs_Pixcels[px];
				Fs_A[x][y] = getA(FsC);
				Fs_R[x][y] = getR(FsC);
				Fs_G[x][y] = getG(FsC);
				Fs_B[x][y] = getB(FsC);
				// 範囲設定
				if(Fs_A[x][y]>0) {
					// Unlike poisson, the box follows the source alone, so it may include pixels
					// where the background is transparent; the solver skips those.
					if(inset[CS.INSET_MIN_X]>x)inset[CS.INSET_MIN_X] = x;
					if(inset[CS.INSET_MAX_X]<x)inset[CS.INSET_MAX_X] = x;
					if(inset[CS.INSET_MIN_Y]>y)inset[CS.INSET_MIN_Y] = y;
					if(inset[CS.INSET_MAX_Y]<y)inset[CS.INSET_MAX_Y] = y;
				}
				int FtC = Ft_Pixcels[px];
				Ft_A[x][y] = getA(FtC);
				// Layers STRONG and WEAK start at zero and ZERO starts at the background colour.
				// Nothing writes ΔFs at ZERO, so that layer is driven only by its neighbours.
				for(int i=0; i<2; i++) {
					Ft_R[x][y][i] = 0; 
					Ft_G[x][y][i] = 0; 
					Ft_B[x][y][i] = 0; 
				}
				Ft_R[x][y][CS.ZERO] = getR(FtC); 
				Ft_G[x][y][CS.ZERO] = getG(FtC); 
				Ft_B[x][y][CS.ZERO] = getB(FtC); 
			}
		}
		
		
		for(int y=inset[CS.INSET_MIN_Y]; y<=inset[CS.INSET_MAX_Y]; y++) {
			for(int x=inset[CS.INSET_MIN_X]; x<=inset[CS.INSET_MAX_X]; x++) {
				boolean chack = true;
				for(int i=0; i<4; i++) {
					int nx = rivisonXY(x+iDx4[i], dx);
					int ny = rivisonXY(y+iDy4[i], dy);
					if(Fs_A[nx][ny]==0) {
						chack = false;
						break;
					}
				}
				if(chack) {
					if(mode==CS.POISSON_OVER) {
						for(int i=0; i<4; i++) {
							int nx = rivisonXY(x+iDx4[i], dx);
							int ny = rivisonXY(y+iDy4[i], dy);
							
							// Differences at or above threshold go to STRONG and smaller ones to
							// WEAK. POISSON_ADDITIVE sums source and background differences. POISSON_MAXIMUM takes
							// the larger one, and a tie goes to the background.
							if(Math.abs(Fs_R[nx][ny]-Fs_R[x][y])>=threshold) {
								// With threshold 20, a neighbour difference of 35 goes to STRONG
								// and one of -8 goes to WEAK. In OVER mode the two parts always
								// add up to the full Laplacian.
								ΔFs_R[x][y][CS.STRONG] += (Fs_R[nx][ny]-Fs_R[x][y]); 
							}else {
								ΔFs_R[x][y][CS.WEAK] += (Fs_R[nx][ny]-Fs_R[x][y]);
							}
							if(Math.abs(Fs_G[nx][ny]-Fs_G[x][y])>=threshold) {
								ΔFs_G[x][y][CS.STRONG] += (Fs_G[nx][ny]-Fs_G[x][y]);
							}else {
								ΔFs_G[x][y][CS.WEAK] += (Fs_G[nx][ny]-Fs_G[x][y]);
							}
							if(Math.abs(Fs_B[nx][ny]-Fs_B[x][y])>=threshold) {
								ΔFs_B[x][y][CS.STRONG] += (Fs_B[nx][ny]-Fs_B[x][y]);
							}else {
								ΔFs_B[x][y][CS.WEAK] += (Fs_B[nx][ny]-Fs_B[x][y]);
							}
						}
					}
					// 検討
					else if(mode==CS.POISSON_ADDITIVE) {
						for(int i=0; i<4; i++) {
							int nx = rivisonXY(x+iDx4[i], dx);
							int ny = rivisonXY(y+iDy4[i], dy);
							if(Math.abs(Fs_R[nx][ny]-Fs_R[x][y]+(Ft_R[nx][ny][CS.ZERO]-Ft_R[x][y][CS.ZERO]))>=threshold) {
								ΔFs_R[x][y][CS.STRONG] += (Fs_R[nx][ny]-Fs_R[x][y]+(Ft_R[nx][ny][CS.ZERO]-Ft_R[x][y][CS.ZERO]));
							}else {
								ΔFs_R[x][y][CS.WEAK] += (Fs_R[nx][ny]-Fs_R[x][y]+(Ft_R[nx][ny][CS.ZERO]-Ft_R[x][y][CS.ZERO]));
							}
							if(Math.abs(Fs_G[nx][ny]-Fs_G[x][y]+(Ft_G[nx][ny][CS.ZERO]-Ft_G[x][y][CS.ZERO]))>=threshold) {
								ΔFs_G[x][y][CS.STRONG] += (Fs_G[nx][ny]-Fs_G[x][y]+(Ft_G[nx][ny][CS.ZERO]-Ft_G[x][y][CS.ZERO]));
							}else {
								ΔFs_G[x][y][CS.WEAK] += (Fs_G[nx][ny]-Fs_G[x][y]+(Ft_G[nx][ny][CS.ZERO]-Ft_G[x][y][CS.ZERO]));
							}
							if(Math.abs(Fs_B[nx][ny]-Fs_B[x][y]+(Ft_B[nx][ny][CS.ZERO]-Ft_B[x][y][CS.ZERO]))>=threshold) {
								ΔFs_B[x][y][CS.STRONG] += (Fs_B[nx][ny]-Fs_B[x][y]+(Ft_B[nx][ny][CS.ZERO]-Ft_B[x][y][CS.ZERO]));
							}else {
								ΔFs_B[x][y][CS.WEAK] += (Fs_B[nx][ny]-Fs_B[x][y]+(Ft_B[nx][ny][CS.ZERO]-Ft_B[x][y][CS.ZERO]));
							}
						}
					}
					// 検討
					else if(mode==CS.POISSON_MAXIMUM) {
						for(int i=0; i<4; i++) {
							int nx = rivisonXY(x+iDx4[i], dx);
							int ny = rivisonXY(y+iDy4[i], dy);
							for(int j=0; j<3; j++) {
							}
							
							//RED
							//旧画像の方が変化が激しい
							if(Math.abs(Fs_R[nx][ny]-Fs_R[x][y])>Math.abs(Ft_R[nx][ny][CS.ZERO]-Ft_R[x][y][CS.ZERO]) ) {
								if(Math.abs(Fs_R[nx][ny]-Fs_R[x][y])>=threshold) {
									ΔFs_R[x][y][CS.STRONG] += Fs_R[nx][ny]-Fs_R[x][y];
								}else {
									ΔFs_R[x][y][CS.WEAK] += Fs_R[nx][ny]-Fs_R[x][y];
								}
							//新画像の方が変化が激しい
							}else{
								if(Math.abs(Ft_R[nx][ny][CS.ZERO]-Ft_R[x][y][CS.ZERO])>=threshold) {
									ΔFs_R[x][y][CS.STRONG] += Ft_R[nx][ny][CS.ZERO]-Ft_R[x][y][CS.ZERO];
								}else {
									ΔFs_R[x][y][CS.WEAK] += Ft_R[nx][ny][CS.ZERO]-Ft_R[x][y][CS.ZERO];
								}
							}
							
							//GREEN
							//旧画像の方が変化が激しい
							if(Math.abs(Fs_G[nx][ny]-Fs_G[x][y])>Math.abs(Ft_G[nx][ny][CS.ZERO]-Ft_G[x][y][CS.ZERO]) ) {
								if(Math.abs(Fs_G[nx][ny]-Fs_G[x][y])>=threshold) {
									ΔFs_G[x][y][CS.STRONG] += Fs_G[nx][ny]-Fs_G[x][y];
								}else {
									ΔFs_G[x][y][CS.WEAK] += Fs_G[nx][ny]-Fs_G[x][y];
								}
							//新画像の方が変化が激しい
							}else{
								if(Math.abs(Ft_G[nx][ny][CS.ZERO]-Ft_G[x][y][CS.ZERO])>=threshold) {
									ΔFs_G[x][y][CS.STRONG] += Ft_G[nx][ny][CS.ZERO]-Ft_G[x][y][CS.ZERO];
								}else {
									ΔFs_G[x][y][CS.WEAK] += Ft_G[nx][ny][CS.ZERO]-Ft_G[x][y][CS.ZERO];
								}
							}
							
							//BLUE
							//旧画像の方が変化が激しい
							if(Math.abs(Fs_B[nx][ny]-Fs_B[x][y])>Math.abs(Ft_B[nx][ny][CS.ZERO]-Ft_B[x][y][CS.ZERO]) ) {
								if(Math.abs(Fs_B[nx][ny]-Fs_B[x][y])>=threshold) {
									ΔFs_B[x][y][CS.STRONG] += Fs_B[nx][ny]-Fs_B[x][y];
								}else {
									ΔFs_B[x][y][CS.WEAK] += Fs_B[nx][ny]-Fs_B[x][y];
								}
							//新画像の方が変化が激しい
							}else{
								if(Math.abs(Ft_B[nx][ny][CS.ZERO]-Ft_B[x][y][CS.ZERO])>=threshold) {
									ΔFs_B[x][y][CS.STRONG] += Ft_B[nx][ny][CS.ZERO]-Ft_B[x][y][CS.ZERO];
								}else {
									ΔFs_B[x][y][CS.WEAK] += Ft_B[nx][ny][CS.ZERO]-Ft_B[x][y][CS.ZERO];
								}
							}
							
						}
					}
				}
			}
		}
		
		double error = 0;
		double Ω = 1.9;
		double SOR = 1-Ω;
		int count = 0;
		// Nine budgets share one counter. Red's three layers run until maxTask, 2 × maxTask and 3
		// × maxTask, green's until 4 to 6 × maxTask, and blue's until 7 to 9 × maxTask, so unused
		// sweeps pass on to the next layer.
		for(int i=0; i<3; i++) {
			while(count<maxTask*(i+1)) {
				error = 0;
				// As in poisson, only the interior is swept and the values on the box's edge stay
				// fixed.
				for(int y=inset[CS.INSET_MIN_Y]+1; y<=inset[CS.INSET_MAX_Y]-1; y++) {
					for(int x=inset[CS.INSET_MIN_X]+1; x<=inset[CS.INSET_MAX_X]-1; x++) {
						// Pixels whose mask value is 0 get no solve. STRONG and WEAK are held at 0
						// and ZERO takes the source colour.
						if(maskcut&&MaskImage!=null&&mask_Pixcels[dx*y+x]==0) {
							if(i<2)Ft_R[x][y][i] = 0;
							else Ft_R[x][y][i] = Fs_R[x][y];
						}else if(Fs_A[x][y]!=0&&Ft_A[x][y]!=0) {
							double previou = Ft_R[x][y][i];
							// Each layer is solved on its own with its own guidance. STRONG and
							// WEAK start at 0 with zero borders, while the ZERO layer has no
							// guidance and relaxes from the background colour.
							Ft_R[x][y][i] = SOR*Ft_R[x][y][i] + Ω*0.25*(Ft_R[x+1][y][i] + Ft_R[x][y+1][i] + Ft_R[x-1][y][i] + Ft_R[x][y-1][i] - ΔFs_R[x][y][i]);
							if(error < Math.abs(Ft_R[x][y][i]-previou)) error = Math.abs(Ft_R[x][y][i]-previou);
						}
					}
				}
				count++;
				if(error<0.01) break;
			}
		}
		for(int i=0; i<3; i++) {
			while(count<maxTask*(i+4)) {
				error = 0;
				for(int y=inset[CS.INSET_MIN_Y]+1; y<=inset[CS.INSET_MAX_Y]-1; y++) {
					for(int x=inset[CS.INSET_MIN_X]+1; x<=inset[CS.INSET_MAX_X]-1; x++) {
						if(maskcut&&MaskImage!=null&&mask_Pixcels[dx*y+x]==0) {
							if(i<2)Ft_G[x][y][i] = 0;
							else Ft_G[x][y][i] = Fs_G[x][y];
						}else if(Fs_A[x][y]!=0&&Ft_A[x][y]!=0) {
							double previou = Ft_G[x][y][i];
							Ft_G[x][y][i] = SOR*Ft_G[x][y][i] + Ω*0.25*(Ft_G[x+1][y][i] + Ft_G[x][y+1][i] + Ft_G[x-1][y][i] + Ft_G[x][y-1][i] - ΔFs_G[x][y][i]);
							if(error < Math.abs(Ft_G[x][y][i]-previou)) error = Math.abs(Ft_G[x][y][i]-previou);
						}
					}
				}						
				count++;
				if(error<0.01) break;
			}
		}
		for(int i=0; i<3; i++) {
			while(count<maxTask*(i+7)) {
				error = 0;
				for(int y=inset[CS.INSET_MIN_Y]+1; y<=inset[CS.INSET_MAX_Y]-1; y++) {
					for(int x=inset[CS.INSET_MIN_X]+1; x<=inset[CS.INSET_MAX_X]-1; x++) {
						if(maskcut && MaskImage!=null&&mask_Pixcels[dx*y+x]==0) {
							if(i<2)Ft_B[x][y][i] = 0;
							else Ft_B[x][y][i] = Fs_B[x][y];
						}else if(Fs_A[x][y]!=0&&Ft_A[x][y]!=0) {
							double previou = Ft_B[x][y][i];
							Ft_B[x][y][i] = SOR*Ft_B[x][y][i] + Ω*0.25*(Ft_B[x+1][y][i] + Ft_B[x][y+1][i] + Ft_B[x-1][y][i] + Ft_B[x][y-1][i] - ΔFs_B[x][y][i]);
							if(error < Math.abs(Ft_B[x][y][i]-previou)) error = Math.abs(Ft_B[x][y][i]-previou);
						}
					}
				}
				count++;
				if(error<0.01) break;
			}
		}
		// Alpha comes from the source; the solved layers and the box are handed to item, and
		// nothing is returned.
		item.setTextureBlendA(Fs_A);
		item.setTextureBlendR(Ft_R);
		item.setTextureBlendG(Ft_G);
		item.setTextureBlendB(Ft_B);
		item.setInset(inset);
	}


	
	
	/**
	 * Same layered Poisson solve as texturePoisson, except that the whole box is swept, edges
	 * included. A neighbour outside the box is replaced by the pixel itself, so the box edge is
	 * solved too instead of being held fixed. Results are stored on item.
	 */
	public static void texturePoisson_brush( LayerItem item , LayerItem BGitem , int mode , int threshold , int maxTask , boolean maskcut ) {
		//描画ソースのデータ取得---------------------------------------------------------------------------------------------------------------------
		BufferedImage image = item.getImage();
		int dx = image.getWidth();
		int dy = image.getHeight();
		
		//sourceImage を LayerImage と同サイズで書き直す
		BufferedImage returnImage = new BufferedImage( dx , dy , BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		g.drawImage( item.getImage() , 0 , 0 , null );
		DataBufferInt Fs_DataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
		int[] Fs_Pixcels = Fs_DataBuf.getData();
		g.dispose();
		
		//描画先画像の取得---------------------------------------------------------------------------------------------------------------------------
		BufferedImage BGImage = new BufferedImage( dx , dy , BufferedImage.TYPE_INT_ARGB );
		Graphics bg = BGImage.getGraphics();
		bg.drawImage( BGitem.getImage() ,  BGitem.drawX - item.drawX , BGitem.drawY - item.drawY, null );
		DataBufferInt Ft_DataBuf = (DataBufferInt)BGImage.getRaster().getDataBuffer();
		int[] Ft_Pixcels = Ft_DataBuf.getData();
		bg.dispose();
		
		
		
		
		int[] mask_Pixcels = null;
		//マスク有効ON時マスク画像の取得-------------------------------------------------------------------------------
		if( MaskImage != null && maskcut ) {
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage , - item.drawX , - item.drawY , null );

			DataBufferInt mask_DataBuf = (DataBufferInt)maskImage.getRaster().getDataBuffer();
			mask_Pixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		
		//各種計算用ワークデータの用意--------------------------------------------------------------------------------
		double[][] Fs_A = new double[ dx ][ dy ];
		double[][] Fs_R = new double[ dx ][ dy ];
		double[][] Fs_G = new double[ dx ][ dy ];
		double[][] Fs_B = new double[ dx ][ dy ];
		double[][][] ΔFs_R = new double[ dx ][ dy ][ 3 ];
		double[][][] ΔFs_G = new double[ dx ][ dy ][ 3 ];
		double[][][] ΔFs_B = new double[ dx ][ dy ][ 3 ];

		double[][] Ft_A = new double[ dx ][ dy ];
		double[][][] Ft_R = new double[ dx ][ dy ][ 3 ];
		double[][][] Ft_G = new double[ dx ][ dy ][ 3 ] ;
		double[][][] Ft_B = new double[ dx ][ dy ][ 3 ] ;
		
		//PoissonBlend 計測範囲計算用変数--------------------------------------------------------------------------
		int[] inset = new int[4];//x_min, x_max, y_min, y_max
		inset[CS.INSET_MIN_X] = dx;
		inset[CS.INSET_MAX_X] = 0;
		inset[CS.INSET_MIN_Y] = dy;
		inset[CS.INSET_MAX_Y] = 0;
		
		//データの取り出し----------------------------------------------------------------------------------------
		//LayerItem と Layer は必ずしも同じ位置関係じゃないから描画対象のばあいはこうやる
		int sx;
		int ex;
		if( item.drawX >= 0 ) {
			sx = 0;
			ex = dx - item.drawX;
		} else {
			sx = -item.drawX;
			ex = dx;
		}
		int sy;
		int ey;
		if( item.drawY >= 0 ) {
			sy = 0;
			ey = dy - item.drawY;;
		} else {
			sy = -item.drawY;
			ey = dy;
		}
		
		for( int y = sy ; y < ey ; y++ ) {
			for( int x = sx ; x < ex ; x++ ) {
				
				int px = dx * y + x ;
				//ソースレイヤーのデータ取得----------------------------------
				int FsC = Fs_Pixcels[ px ];
				Fs_A[x][y] = getA( FsC );
				Fs_R[x][y] = getR( FsC );
				Fs_G[x][y] = getG( FsC );
				Fs_B[x][y] = getB( FsC );
				//Poisson計算範囲の決定---------------------------------------
				if( Fs_A[x][y] > 0 ) {
					if( inset[CS.INSET_MIN_X] > x ) { inset[CS.INSET_MIN_X] = x; }
					if( inset[CS.INSET_MAX_X] < x ) { inset[CS.INSET_MAX_X] = x; }
					if( inset[CS.INSET_MIN_Y] > y ) { inset[CS.INSET_MIN_Y] = y; }
					if( inset[CS.INSET_MAX_Y] < y ) { inset[CS.INSET_MAX_Y] = y; }
				}
				//描画先レイヤーのデータ取得----------------------------------
				int FtC = Ft_Pixcels[ px ];
				Ft_A[x][y] = getA( FtC );
				for( int i = 0 ; i < 2 ; i++ ) {
					//仮計測データをゼロに
					Ft_R[x][y][i] = 0;
					Ft_G[x][y][i] = 0;
					Ft_B[x][y][i] = 0;
				}
				//インデックス2には描画先の値を格納
				Ft_R[x][y][CS.ZERO] = getR( FtC );			
				Ft_G[x][y][CS.ZERO] = getG( FtC );			
				Ft_B[x][y][CS.ZERO] = getB( FtC );			
				
			}
		}
				
		
		for( int y = inset[CS.INSET_MIN_Y] ; y <= inset[CS.INSET_MAX_Y] ; y++ ) {		//LayerData にはオフセットは掛からない計算上の処理なので
			for( int x = inset[CS.INSET_MIN_X] ; x <= inset[CS.INSET_MAX_X] ; x++ ) {
				
				//近隣の全ピクセルにおけるアクティベート判定
				boolean chack = true;
				for( int i = 0 ; i < 4 ; i++ ) {
					int nx = rivisonXY( x + iDx4[i] , dx );
					int ny = rivisonXY( y + iDy4[i] , dy );
					if( Fs_A[nx][ny] == 0 ) {
						chack = false;
						break;
					}
				}
				
				if( chack ) {
					
					//各ソースレイヤー内部でのRGB勾配計算
					if( mode == CS.POISSON_OVER ) {
						for( int i = 0 ; i < 4 ; i++ ) {
							int nx = rivisonXY( x + iDx4[i] , dx );
							int ny = rivisonXY( y + iDy4[i] , dy );
							
							if( Math.abs( Fs_R[nx][ny] - Fs_R[x][y] ) >= threshold ) {
								ΔFs_R[x][y][CS.STRONG] += Fs_R[nx][ny] - Fs_R[x][y];
							} else {
								ΔFs_R[x][y][CS.WEAK] += Fs_R[nx][ny] - Fs_R[x][y];
							}
							
							if( Math.abs( Fs_G[nx][ny] - Fs_G[x][y] ) >= threshold ) {
								ΔFs_G[x][y][CS.STRONG] += Fs_G[nx][ny] - Fs_G[x][y];
							} else {
								ΔFs_G[x][y][CS.WEAK] += Fs_G[nx][ny] - Fs_G[x][y];
							}
							
							if( Math.abs( Fs_B[nx][ny] - Fs_B[x][y] ) >= threshold ) {
								ΔFs_B[x][y][CS.STRONG] += Fs_B[nx][ny] - Fs_B[x][y];
							} else {
								ΔFs_B[x][y][CS.WEAK] += Fs_B[nx][ny] - Fs_B[x][y];
							}
						}
					} else
					if( mode == CS.POISSON_ADDITIVE ) {
						for( int i = 0 ; i < 4 ; i++ ) {
							int nx = rivisonXY( x + iDx4[i] , dx );
							int ny = rivisonXY( y + iDy4[i] , dy );
							// POISSON_ADDITIVE sums the source and background differences before the
							// threshold test.
							if( Math.abs( Fs_R[nx][ny] - Fs_R[x][y] + ( Ft_R[nx][ny][CS.ZERO] - Ft_R[x][y][CS.ZERO] ) ) >= threshold ) {
								ΔFs_R[x][y][CS.STRONG] += Fs_R[nx][ny] - Fs_R[x][y] +  ( Ft_R[nx][ny][CS.ZERO] - Ft_R[x][y][CS.ZERO] );
							} else {
								ΔFs_R[x][y][CS.WEAK] += Fs_R[nx][ny] - Fs_R[x][y] +  ( Ft_R[nx][ny][CS.ZERO] - Ft_R[x][y][CS.ZERO] );
							}
							
							if( Math.abs( Fs_G[nx][ny] - Fs_G[x][y] + ( Ft_G[nx][ny][CS.ZERO] - Ft_G[x][y][CS.ZERO] ) ) >= threshold ) {
								ΔFs_G[x][y][CS.STRONG] += Fs_G[nx][ny] - Fs_G[x][y] +  ( Ft_G[nx][ny][CS.ZERO] - Ft_G[x][y][CS.ZERO] );
							} else {
								ΔFs_G[x][y][CS.WEAK] += Fs_G[nx][ny] - Fs_G[x][y] +  ( Ft_G[nx][ny][CS.ZERO] - Ft_G[x][y][CS.ZERO] );
							}
							
							if( Math.abs( Fs_B[nx][ny] - Fs_B[x][y] +  ( Ft_B[nx][ny][CS.ZERO] - Ft_B[x][y][CS.ZERO] )) >= threshold ) {
								ΔFs_B[x][y][CS.STRONG] +=  Fs_B[nx][ny] - Fs_B[x][y] +  ( Ft_B[nx][ny][CS.ZERO] - Ft_B[x][y][CS.ZERO] );
							} else {
								ΔFs_B[x][y][CS.WEAK] +=  Fs_B[nx][ny] - Fs_B[x][y] +  ( Ft_B[nx][ny][CS.ZERO] - Ft_B[x][y][CS.ZERO] );
							}
						}
					} else
					if( mode == CS.POISSON_MAXIMUM ) {
						for( int i = 0 ; i < 4 ; i++ ) {
							int nx = rivisonXY( x + iDx4[i] , dx );
							int ny = rivisonXY( y + iDy4[i] , dy );
							for( int j = 0 ; j < 3 ; j++ ) {
							}
							
							
							// POISSON_MAXIMUM keeps whichever difference has the larger magnitude, and ties
							// go to the background. A mode other than these three leaves every
							// gradient at zero.
							if( Math.abs( Fs_R[nx][ny] - Fs_R[x][y] ) >  Math.abs( Ft_R[nx][ny][CS.ZERO] - Ft_R[x][y][CS.ZERO] ) ) {
								if( Math.abs( Fs_R[nx][ny] - Fs_R[x][y] ) >= threshold ) {
									ΔFs_R[x][y][CS.STRONG] += Fs_R[nx][ny] - Fs_R[x][y];
								} else {
									ΔFs_R[x][y][CS.WEAK] += Fs_R[nx][ny] - Fs_R[x][y];
								}
							} else {
								if( Math.abs( Ft_R[nx][ny][CS.ZERO] - Ft_R[x][y][CS.ZERO] ) >= threshold ) {
									ΔFs_R[x][y][CS.STRONG] += Ft_R[nx][ny][CS.ZERO] - Ft_R[x][y][CS.ZERO];
								} else {
									ΔFs_R[x][y][CS.WEAK] += Ft_R[nx][ny][CS.ZERO] - Ft_R[x][y][CS.ZERO];
								}	
							}

							
							if( Math.abs( Fs_G[nx][ny] - Fs_G[x][y] ) >  Math.abs( Ft_G[nx][ny][CS.ZERO] - Ft_G[x][y][CS.ZERO] ) ) {
								if( Math.abs( Fs_G[nx][ny] - Fs_G[x][y] ) >= threshold ) {
									ΔFs_G[x][y][CS.STRONG] += Fs_G[nx][ny] - Fs_G[x][y];
								} else {
									ΔFs_G[x][y][CS.WEAK] += Fs_G[nx][ny] - Fs_G[x][y];
								}
							} else {
								if( Math.abs( Ft_G[nx][ny][CS.ZERO] - Ft_G[x][y][CS.ZERO] ) >= threshold ) {
									ΔFs_G[x][y][CS.STRONG] += Ft_G[nx][ny][CS.ZERO] - Ft_G[x][y][CS.ZERO];
								} else {
									ΔFs_G[x][y][CS.WEAK] += Ft_G[nx][ny][CS.ZERO] - Ft_G[x][y][CS.ZERO];
								}	
							}
								
								
							if( Math.abs( Fs_B[nx][ny] - Fs_B[x][y] ) >  Math.abs( Ft_B[nx][ny][CS.ZERO] - Ft_B[x][y][CS.ZERO] ) ) {
								if( Math.abs( Fs_B[nx][ny] - Fs_B[x][y] ) >= threshold ) {
									ΔFs_B[x][y][CS.STRONG] += Fs_B[nx][ny] - Fs_B[x][y];
								} else {
									ΔFs_B[x][y][CS.WEAK] += Fs_B[nx][ny] - Fs_B[x][y];
								}
							} else {
								if( Math.abs( Ft_B[nx][ny][CS.ZERO] - Ft_B[x][y][CS.ZERO] ) >= threshold ) {
									ΔFs_B[x][y][CS.STRONG] += Ft_B[nx][ny][CS.ZERO] - Ft_B[x][y][CS.ZERO];
								} else {
									ΔFs_B[x][y][CS.WEAK] += Ft_B[nx][ny][CS.ZERO] - Ft_B[x][y][CS.ZERO];
								}	
							}



						}
					}
				}
			}
		}
		
		//--------------------------------------------
		//あらかじめ與えられた初期条件を使い理論解を求める
		//反復計算用------------------------------------
		double error = 0.0;
		double Ω = 1.9;
		double SOR = 1.0 - Ω;
		
		int count = 0;

		for( int i = 0 ; i < 3 ; i++ ) {
			while( count < maxTask * ( i + 1 ) ) {
				error = 0;
				for( int y = inset[CS.INSET_MIN_Y] ; y <= inset[CS.INSET_MAX_Y] ; y++ ) {		//LayerData にはオフセットは掛からない計算上の処理なので
					for( int x = inset[CS.INSET_MIN_X] ; x <= inset[CS.INSET_MAX_X] ; x++ ) {
					
						//マスク領域の反映
						if( maskcut && MaskImage != null ) {
							// The whole packed value is compared with 0, so only fully transparent
							// black mask pixels count as unselected.
							if( mask_Pixcels[ ( dx * y + x ) ] == 0x00000000 ) {
								//マスクによる模様あり領域で変化しない模様がある場合
								if( i < 2 ) {
									Ft_R[x][y][i] = 0.0;
								} else {
									//結果が格納されるレイヤーの模様をそのまま反映
									Ft_R[x][y][i] = Fs_R[x][y];
								}
								continue;
							}				
						}
						
						// Pixels transparent in either layer keep their initial values and still
						// act as neighbours.
						if( Fs_A[x][y] == 0 ) { continue; }
						if( Ft_A[x][y] == 0 ) { continue; }

						double previou = Ft_R[x][y][i];

						// At the box's right edge x + 1 folds back to x, so the pixel stands in
						// for that neighbour itself; this keeps every read inside the box.
						int nx_p = rivisonXYinset( x + 1 , inset[CS.INSET_MIN_X],  inset[CS.INSET_MAX_X] );
						int nx_s = rivisonXYinset( x - 1 , inset[CS.INSET_MIN_X],  inset[CS.INSET_MAX_X] );
						int ny_p = rivisonXYinset( y + 1 , inset[CS.INSET_MIN_Y],  inset[CS.INSET_MAX_Y] );
						int ny_s = rivisonXYinset( y - 1 , inset[CS.INSET_MIN_Y],  inset[CS.INSET_MAX_Y] );
						Ft_R[x][y][i] = SOR * Ft_R[x][y][i] + Ω * 0.25 * ( Ft_R[nx_p][y][i] + Ft_R[x][ny_p][i] + Ft_R[nx_s][y][i] + Ft_R[x][ny_s][i] - ΔFs_R[x][y][i] );
						
						if( error < Math.abs( Ft_R[x][y][i] - previou ) ) {
							error = Math.abs( Ft_R[x][y][i] - previou );
						}
					}
				}
				count++;
				if( error < 0.01 ) { break; }
			}
		}

		for( int i = 0 ; i < 3 ; i++ ) {
			while( count < maxTask * ( i + 4 ) ) {
				error = 0;
				for( int y = inset[CS.INSET_MIN_Y] ; y <= inset[CS.INSET_MAX_Y] ; y++ ) {
					for( int x = inset[CS.INSET_MIN_X] ; x <= inset[CS.INSET_MAX_X] ; x++ ) {
						
						if( maskcut && MaskImage != null ) {
							if( mask_Pixcels[ ( dx * y + x ) ] == 0x00000000 ) {
								//マスクによる模様あり領域で変化しない模様がある場合
								if( i < 2 ) {
									Ft_G[x][y][i] = 0.0;
								} else {
									//結果が格納されるレイヤーの模様をそのまま反映
									Ft_G[x][y][i] = Fs_G[x][y];
								}
								continue;
							}				
						}
						
						if( Fs_A[x][y] == 0 ) { continue; }
						if( Ft_A[x][y] == 0 ) { continue; }

						double previou = Ft_G[x][y][i];

						int nx_p = rivisonXYinset( x + 1 , inset[CS.INSET_MIN_X],  inset[CS.INSET_MAX_X] );
						int nx_s = rivisonXYinset( x - 1 , inset[CS.INSET_MIN_X],  inset[CS.INSET_MAX_X] );
						int ny_p = rivisonXYinset( y + 1 , inset[CS.INSET_MIN_Y],  inset[CS.INSET_MAX_Y] );
						int ny_s = rivisonXYinset( y - 1 , inset[CS.INSET_MIN_Y],  inset[CS.INSET_MAX_Y] );
						Ft_G[x][y][i] = SOR * Ft_G[x][y][i] + Ω * 0.25 * ( Ft_G[nx_p][y][i] + Ft_G[x][ny_p][i] + Ft_G[nx_s][y][i] + Ft_G[x][ny_s][i] - ΔFs_G[x][y][i] );
						
						if( error < Math.abs( Ft_G[x][y][i] - previou ) ) {
							error = Math.abs( Ft_G[x][y][i] - previou );
						}
					}
				}
				count++;
				if( error < 0.01 ) { break; }
			}
		}

		for( int i = 0 ; i < 3 ; i++ ) {
			while( count < maxTask * ( i + 7 ) ) {
				error = 0;
				for( int y = inset[CS.INSET_MIN_Y] ; y <= inset[CS.INSET_MAX_Y] ; y++ ) {
					for( int x = inset[CS.INSET_MIN_X] ; x <= inset[CS.INSET_MAX_X] ; x++ ) {
						
						if( maskcut && MaskImage != null ) {
							if( mask_Pixcels[ ( dx * y + x ) ] == 0x00000000 ) {
								//マスクによる模様あり領域で変化しない模様がある場合
								if( i < 2 ) {
									Ft_B[x][y][i] = 0.0;
								} else {
									//結果が格納されるレイヤーの模様をそのまま反映
									Ft_B[x][y][i] = Fs_B[x][y];
								}
								continue;
							}				
						}
						
						if( Fs_A[x][y] == 0 ) { continue; }
						if( Ft_A[x][y] == 0 ) { continue; }

						double previou = Ft_B[x][y][i];
						int nx_p = rivisonXYinset( x + 1 , inset[CS.INSET_MIN_X],  inset[CS.INSET_MAX_X] );
						int nx_s = rivisonXYinset( x - 1 , inset[CS.INSET_MIN_X],  inset[CS.INSET_MAX_X] );
						int ny_p = rivisonXYinset( y + 1 , inset[CS.INSET_MIN_Y],  inset[CS.INSET_MAX_Y] );
						int ny_s = rivisonXYinset( y - 1 , inset[CS.INSET_MIN_Y],  inset[CS.INSET_MAX_Y] );
						Ft_B[x][y][i] = SOR * Ft_B[x][y][i] + Ω * 0.25 * ( Ft_B[nx_p][y][i] + Ft_B[x][ny_p][i] + Ft_B[nx_s][y][i] + Ft_B[x][ny_s][i] - ΔFs_B[x][y][i] );
						
						if( error < Math.abs( Ft_B[x][y][i] - previou ) ) {
							error = Math.abs( Ft_B[x][y][i] - previou );
						}
					}
				}
				count++;
				if( error < 0.01 ) { break; }
			}
		}
		
		//計算結果を LayerItem に格納
		item.setTextureBlendA( Fs_A );
		item.setTextureBlendR( Ft_R );
		item.setTextureBlendG( Ft_G );
		item.setTextureBlendB( Ft_B );
		item.setInset( inset );

	}





	//補正オペレーション（修復）
	public static BufferedImage textureEraser(BufferedImage image,LayerItem li,int oldX,int oldY,int newX,int newY,int oldDms,int newDms,float eOp,int dmin,int dmax,int sang,int aang,int maxTask) {
		// Repairs texture along a stroke. Inside the brush, neighbour differences whose edge
		// direction lies in sang..aang and whose size lies strictly between dmin and dmax are
		// weakened by eOp, and the colours are re-solved by SOR, starting from image (the canvas,
		// shifted into layer coordinates). It uses the same start-and-continue protocol and shared
		// stroke state as eraser. Alpha, and every pixel outside the brush, keep the layer's
		// values.
		int dx = li.getImage().getWidth();
		int dy = li.getImage().getHeight();
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		BufferedImage BGImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		DataBufferInt BGDataBuf = (DataBufferInt)BGImage.getRaster().getDataBuffer();
		Graphics bg = BGImage.getGraphics();
		// image is drawn at (-drawX, -drawY), so BGPixcels shares the layer's coordinates and
		// gives the starting guess for every solved pixel.
		bg.drawImage(image, -li.drawX, -li.drawY,null);
		bg.dispose();
		int[] BGPixcels = BGDataBuf.getData();

		BufferedImage eraserImage;
		int[] eraserPixcels = null;

		int[] inset = null;
		int[] pixcels = null;

		double[][] Fs_A = null;
		double[][] Fs_R = null;
		double[][] Fs_G = null;
		double[][] Fs_B = null;
		double[][] ΔFs_R = null;
		double[][] ΔFs_G = null;
		double[][] ΔFs_B = null;
		double[][] Ft_R = null;
		double[][] Ft_G = null;
		double[][] Ft_B = null;

		if(oldX == newX && oldY == newY) {
			insets.clear();
			int[] newInset = new int[3];
			newInset[0] = newX - li.drawX;
			newInset[1] = newY - li.drawY;
			newInset[2] = newDms/2;
			insets.add(newInset);
			Graphics g = returnImage.getGraphics();
			CopyImage = li.getImageData();
			g.drawImage(CopyImage, 0, 0, null);
			g.dispose();

			DrawImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			Draw_DataBuf = (DataBufferInt)DrawImage.getRaster().getDataBuffer();
			D_g2 = (Graphics2D) DrawImage.getGraphics();
			DrawPixcels = Draw_DataBuf.getData();

			D_g2.fillOval(newX - newDms/2, newY - newDms/2, newDms, newDms);

			if(MaskImage != null) {
				int[] maskinset = getInset(oldX,oldY,oldDms,newX,newY,newDms,dx,dy);
				maskCut(maskinset, dx, dy,eOp);
			}

			eraserImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			DataBufferInt eraserDataBuf = (DataBufferInt)eraserImage.getRaster().getDataBuffer();
			Graphics eraser_g = eraserImage.getGraphics();
			eraserPixcels = eraserDataBuf.getData();
			eraser_g.drawImage(DrawImage, -li.drawX, -li.drawY,null);
			eraser_g.dispose();

			int sx,ex,sy,ey;
			// sx..ex and sy..ey are the layer pixels whose canvas position falls within a dx by dy
			// area at the origin; the region is clamped to them.
			if( li.drawX >= 0 ) { sx = 0;ex = dx - li.drawX;}else {sx = -li.drawX;ex = dx;}
			if( li.drawY >= 0 ) { sy = 0;ey = dy - li.drawY;}else {sy = -li.drawY;ey = dy;}

			// The first call uses only the old point, which equals the new one, so the region is
			// the disc's box in layer coordinates.
			inset = getInset(oldX-li.drawX,oldY-li.drawY,oldDms,oldX-li.drawX,oldY-li.drawY,oldDms,sx, sy, ex - 1, ey - 1);

			DataBufferInt dataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
			pixcels = dataBuf.getData();

			Fs_A = new double[dx][dy];
			Fs_R = new double[dx][dy];
			Fs_G = new double[dx][dy];
			Fs_B = new double[dx][dy];
			ΔFs_R = new double[dx][dy];
			ΔFs_G = new double[dx][dy];
			ΔFs_B = new double[dx][dy];
			Ft_R = new double[dx][dy];
			Ft_G = new double[dx][dy];
			Ft_B = new double[dx][dy];
			int px;
			// The arrays are filled only inside the box. Elsewhere they stay 0, which the
			// neighbour test below reads as transparent.
			for(int y=inset[CS.INSET_MIN_Y];y<=inset[CS.INSET_MAX_Y];y++) {
				for(int x=inset[CS.INSET_MIN_X];x<=inset[CS.INSET_MAX_X];x++) {
					px = dx*y+x;
					int FsC = pixcels[px];
					int BGFsC = BGPixcels[px];

					Fs_A[x][y] = getA(FsC);
					Fs_R[x][y] = getR(FsC);
					Fs_G[x][y] = getG(FsC);
					Fs_B[x][y] = getB(FsC);

					Ft_R[x][y] = getR(BGFsC);
					Ft_G[x][y] = getG(BGFsC);
					Ft_B[x][y] = getB(BGFsC);
				}
			}
		}else {

			int[] newInset = new int[3];
			newInset[0] = newX - li.drawX;
			newInset[1] = newY - li.drawY;
			newInset[2] = newDms/2;
			insets.add(newInset);

			Graphics2D g = (Graphics2D)returnImage.getGraphics();
			g.drawImage(CopyImage, 0, 0, null);
			g.dispose();

			double direction = Math.atan2(newX-oldX, newY-oldY);	//方向(ラジアン)
			//筆の太さを半径に分割
			int oldDms_hf = oldDms/2;
			int newDms_hf = newDms/2;
			int S_x,S_y,E_x,E_y;
			// Axis-aligned moves use the plain radius and diagonal ones get one extra pixel, the
			// same rule as blash with the test written the other way round.
			if( (newX-oldX) == 0 || (newY-oldY) == 0 ) {
				S_x = (int)(oldDms_hf * Math.cos(direction));
				S_y = (int)(oldDms_hf * Math.sin(direction));
				E_x = (int)(newDms_hf * Math.cos(direction));
				E_y = (int)(newDms_hf * Math.sin(direction));
			}else {
				S_x = (int)((oldDms_hf+1) * Math.cos(direction));
				S_y = (int)((oldDms_hf+1) * Math.sin(direction));
				E_x = (int)((newDms_hf+1) * Math.cos(direction));
				E_y = (int)((newDms_hf+1) * Math.sin(direction));
			}

			//逆向きの場合も」同じようにすれば、線になる。
			int[] pxs = {oldX + S_x,oldX - S_x,newX - E_x,newX + E_x};
			int[] pys = {oldY - S_y,oldY + S_y,newY + E_y,newY - E_y};

			D_g2.fillPolygon(pxs, pys, 4);
			D_g2.fillOval(newX - newDms_hf, newY - newDms_hf, newDms, newDms);

			if(MaskImage != null) {
				int[] maskInset = getInset(oldX,oldY,oldDms,newX,newY,newDms,dx,dy);
				maskCut(maskInset, dx, dy,eOp);
			}

			eraserImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			DataBufferInt eraserDataBuf = (DataBufferInt)eraserImage.getRaster().getDataBuffer();
			Graphics eraser_g = eraserImage.getGraphics();
			eraserPixcels = eraserDataBuf.getData();
			eraser_g.drawImage(DrawImage, -li.drawX, -li.drawY,null);
			eraser_g.dispose();

			int sx,ex,sy,ey;
			if( li.drawX >= 0 ) { sx = 0;ex = dx - li.drawX;}else {sx = -li.drawX;ex = dx;}
			if( li.drawY >= 0 ) { sy = 0;ey = dy - li.drawY;}else {sy = -li.drawY;ey = dy;}

			// Later calls recompute over the union of every point of the stroke.
			inset = getInset(sx,sy,ex - 1,ey - 1);

			DataBufferInt dataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
			pixcels = dataBuf.getData();

			Fs_A = new double[dx][dy];
			Fs_R = new double[dx][dy];
			Fs_G = new double[dx][dy];
			Fs_B = new double[dx][dy];
			ΔFs_R = new double[dx][dy];
			ΔFs_G = new double[dx][dy];
			ΔFs_B = new double[dx][dy];
			Ft_R = new double[dx][dy];
			Ft_G = new double[dx][dy];
			Ft_B = new double[dx][dy];
			int px;
			for(int y=inset[CS.INSET_MIN_Y];y<=inset[CS.INSET_MAX_Y];y++) {
				for(int x=inset[CS.INSET_MIN_X];x<=inset[CS.INSET_MAX_X];x++) {
					px = dx*y+x;
					int FsC = pixcels[px];
					int BGFsC = BGPixcels[px];

					Fs_A[x][y] = getA(FsC);
					Fs_R[x][y] = getR(FsC);
					Fs_G[x][y] = getG(FsC);
					Fs_B[x][y] = getB(FsC);

					Ft_R[x][y] = getR(BGFsC);
					Ft_G[x][y] = getG(BGFsC);
					Ft_B[x][y] = getB(BGFsC);
				}
			}
		}

		// Sobel kernels in iDx9/iDy9 order. Gyfil is positive on the top row, so Gy grows when the
		// image gets brighter upwards.
		double[] Gxfil = {-1,0,1,-2,0,2,-1,0,1};
		double[] Gyfil = {1,2,1,0,0,0,-1,-2,-1};
		//被写体領域のなかの情報について探索する
		for(int y=inset[CS.INSET_MIN_Y];y<=inset[CS.INSET_MAX_Y];y++) {
			for(int x=inset[CS.INSET_MIN_X];x<=inset[CS.INSET_MAX_X];x++) {
				//微分作用
				//求めた画素の差分 (このdiffがおおきいとき、消す必要はない。)
				double GxR = 0,GyR = 0;
				double GxG = 0,GyG = 0;
				double GxB = 0,GyB = 0;
				boolean angleR = false;
				boolean angleG = false;
				boolean angleB = false;
				boolean chack = true;
				// A pixel gets guidance only if its four neighbours are opaque in the layer;
				// otherwise ΔFs stays 0 there.
				for(int i = 0;i < 4; i++) {
					int nx = rivisonXY(x+iDx4[i],dx);
					int ny = rivisonXY(y+iDy4[i],dy);
					if(Fs_A[nx][ny] == 0) {
						 chack = false;
						 break;
					}
				}
				if( chack ) {
					for(int i = 0;i < 9; i++) {
						int ax = rivisonXY(x+iDx9[i],dx);
						int ay = rivisonXY(y+iDy9[i],dy);
						GxR = GxR + Fs_R[ax][ay] * Gxfil[i];
						GyR = GyR + Fs_R[ax][ay] * Gyfil[i];
						GxG = GxG + Fs_G[ax][ay] * Gxfil[i];
						GyG = GyG + Fs_G[ax][ay] * Gyfil[i];
						GxB = GxB + Fs_B[ax][ay] * Gxfil[i];
						GyB = GyB + Fs_B[ax][ay] * Gyfil[i];
					}
					// The gradient direction in degrees is folded into 0..180, so an edge and its
					// reverse count alike: atan2 giving -90 becomes 90.
					double degR = Math.toDegrees(Math.atan2(GyR,GxR));
					double degG = Math.toDegrees(Math.atan2(GyG,GxG));
					double degB = Math.toDegrees(Math.atan2(GyB,GxB));
					degR = (degR >= 0) ? degR : degR+180;
					degG = (degG >= 0) ? degG : degG+180;
					degB = (degB >= 0) ? degB : degB+180;

					// An aang above 180 describes a range that wraps past 180: sang 150 with aang
					// 210 accepts 150..180 and 0..30.
					if(aang > 180) {
						 if( degR >= sang || degR <= aang - 180 ) {
							 angleR = true;
						 }
						 if( degG >= sang || degG <= aang - 180 ) {
							 angleG = true;
						 }
						 if( degB >= sang || degB <= aang - 180 ) {
							 angleB = true;
						 }
					}else{
						 if( degR >= sang && degR <= aang ) {
							 angleR = true;
						 }
						 if( degG >= sang && degG <= aang ) {
							 angleG = true;
						 }
						 if( degB >= sang && degB <= aang ) {
							 angleB = true;
						 }
					}

					for(int i = 0;i < 4; i++) {
						int nx = rivisonXY(x+iDx4[i],dx);
						int ny = rivisonXY(y+iDy4[i],dy);
						// Differences strictly between dmin and dmax in the chosen directions are
						// scaled by (255 - eOp)/255, so eOp 255 removes them and eOp 0 keeps them;
						// all others go in at full strength. With dmin 5, dmax 40 and eOp 204, a
						// difference of 20 contributes 20 × 0.2 = 4.
						if( angleR && ( Math.abs(Fs_R[nx][ny] - Fs_R[x][y]) > dmin && Math.abs(Fs_R[nx][ny] - Fs_R[x][y]) < dmax ) ) {
							ΔFs_R[x][y] += (Fs_R[nx][ny] - Fs_R[x][y]) * ((255F-eOp) / 255F);
						}else {
							ΔFs_R[x][y] += Fs_R[nx][ny] - Fs_R[x][y];
						}
						if( angleG && ( Math.abs(Fs_G[nx][ny] - Fs_G[x][y]) > dmin && Math.abs(Fs_G[nx][ny] - Fs_G[x][y]) < dmax ) ) {
							ΔFs_G[x][y] += (Fs_G[nx][ny] - Fs_G[x][y]) * ((255F-eOp) / 255F);
						}else {
							ΔFs_G[x][y] += Fs_G[nx][ny] - Fs_G[x][y];
						}
						if( angleB && ( Math.abs(Fs_B[nx][ny] - Fs_B[x][y]) > dmin && Math.abs(Fs_B[nx][ny] - Fs_B[x][y]) < dmax ) ) {
							ΔFs_B[x][y] += (Fs_B[nx][ny] - Fs_B[x][y]) * ((255F-eOp) / 255F);
						}else {
							ΔFs_B[x][y] += Fs_B[nx][ny] - Fs_B[x][y];
						}
					}
				}
			}
		}

		double error = 0;
		//SOR法用ω
		double Ω = 1.9;
		//(1-ω)を簡略
		double SOR = 1-Ω;

		int count = 0;
		while(count < maxTask) {
			error = 0;
			for(int y=inset[CS.INSET_MIN_Y];y<=inset[CS.INSET_MAX_Y];y++) {
				for(int x=inset[CS.INSET_MIN_X];x<=inset[CS.INSET_MAX_X];x++) {
					// Only pixels under the brush and opaque in the layer are updated. The rest of
					// the box keeps the values from image and acts as the border.
					if(Fs_A[x][y] != 0 && getA(eraserPixcels[y*dx+x]) != 0){
						double previou = Ft_R[x][y];
						// Neighbours outside the box are folded back onto its edge, so reads stay
						// inside the box.
						int nx_p = rivisonXYinset(x+1,inset[CS.INSET_MIN_X],inset[CS.INSET_MAX_X]);
						int nx_s = rivisonXYinset(x-1,inset[CS.INSET_MIN_X],inset[CS.INSET_MAX_X]);
						int ny_p = rivisonXYinset(y+1,inset[CS.INSET_MIN_Y],inset[CS.INSET_MAX_Y]);
						int ny_s = rivisonXYinset(y-1,inset[CS.INSET_MIN_Y],inset[CS.INSET_MAX_Y]);
						Ft_R[x][y] = SOR * Ft_R[x][y] + Ω * 0.25 * (Ft_R[nx_p][y]+ Ft_R[x][ny_p] + Ft_R[nx_s][y] + Ft_R[x][ny_s] - ΔFs_R[x][y]);
						if( error < Math.abs(Ft_R[x][y]-previou) )error = Math.abs(Ft_R[x][y]-previou);
					}
				}
			}
			count++;
			if(error < 0.01)break;
		}

		while(count < maxTask*2) {
			error = 0;
			for(int y=inset[CS.INSET_MIN_Y];y<=inset[CS.INSET_MAX_Y];y++) {
				for(int x=inset[CS.INSET_MIN_X];x<=inset[CS.INSET_MAX_X];x++) {
					if(Fs_A[x][y] != 0 && getA(eraserPixcels[y*dx+x]) != 0){
						double previou = Ft_G[x][y];
						int nx_p = rivisonXYinset(x+1,inset[CS.INSET_MIN_X],inset[CS.INSET_MAX_X]);
						int nx_s = rivisonXYinset(x-1,inset[CS.INSET_MIN_X],inset[CS.INSET_MAX_X]);
						int ny_p = rivisonXYinset(y+1,inset[CS.INSET_MIN_Y],inset[CS.INSET_MAX_Y]);
						int ny_s = rivisonXYinset(y-1,inset[CS.INSET_MIN_Y],inset[CS.INSET_MAX_Y]);
						Ft_G[x][y] = SOR * Ft_G[x][y] + Ω * 0.25 * (Ft_G[nx_p][y]+ Ft_G[x][ny_p] + Ft_G[nx_s][y] + Ft_G[x][ny_s] - ΔFs_G[x][y]);
						if( error < Math.abs(Ft_G[x][y]-previou) )error = Math.abs(Ft_G[x][y]-previou);
					}
				}
			}
			count++;
			if(error < 0.01)break;
		}

		while(count < maxTask*3) {
			error = 0;
			for(int y=inset[CS.INSET_MIN_Y];y<=inset[CS.INSET_MAX_Y];y++) {
				for(int x=inset[CS.INSET_MIN_X];x<=inset[CS.INSET_MAX_X];x++) {
					if(Fs_A[x][y] != 0 && getA(eraserPixcels[y*dx+x]) != 0){
						double previou = Ft_B[x][y];
						int nx_p = rivisonXYinset(x+1,inset[CS.INSET_MIN_X],inset[CS.INSET_MAX_X]);
						int nx_s = rivisonXYinset(x-1,inset[CS.INSET_MIN_X],inset[CS.INSET_MAX_X]);
						int ny_p = rivisonXYinset(y+1,inset[CS.INSET_MIN_Y],inset[CS.INSET_MAX_Y]);
						int ny_s = rivisonXYinset(y-1,inset[CS.INSET_MIN_Y],inset[CS.INSET_MAX_Y]);
						Ft_B[x][y] = SOR * Ft_B[x][y] + Ω * 0.25 * (Ft_B[nx_p][y]+ Ft_B[x][ny_p] + Ft_B[nx_s][y] + Ft_B[x][ny_s] - ΔFs_B[x][y]);
						if( error < Math.abs(Ft_B[x][y]-previou) )error = Math.abs(Ft_B[x][y]-previou);
					}
				}
			}
			count++;
			if(error < 0.01)break;
		}

		for(int y=inset[CS.INSET_MIN_Y];y<=inset[CS.INSET_MAX_Y];y++) {
			for(int x=inset[CS.INSET_MIN_X];x<=inset[CS.INSET_MAX_X];x++) {
				// Alpha comes from the layer snapshot, and RGB comes from the solved values. Pixels
				// outside the stroke keep the snapshot's colours.
				int A = (int)(Fs_A[x][y]),R = (int)(Ft_R[x][y]),G = (int)(Ft_G[x][y]),B = (int)(Ft_B[x][y]);
				R = rivisonARGB(R);
				G = rivisonARGB(G);
				B = rivisonARGB(B);
				if(Fs_A[x][y] != 0 && getA(eraserPixcels[y*dx+x]) != 0) pixcels[dx*y+x] = setARGB(A,R,G,B);
			}
		}
		return returnImage;
	}



	
	//テクスチャーブラシ
	//中：Laplacian ********************
	public static BufferedImage textureBlash(BufferedImage bgImage,LayerItem item, int oldX, int oldY,
		int newX, int newY, BufferedImage texture, float bOp, int mode, int maxTask) {
		// Draws a texture strip along the segment from the old point to the new one and
		// Poisson-blends it against bgImage's colours, then composites the strip onto a copy of
		// the layer. The tiling position along the stroke is kept in the static drawPos and inout,
		// so successive calls continue the pattern, alternating plain and mirrored tiles. Returns
		// null when the two points coincide, and the layer's own image when the blend region is
		// empty.
		BufferedImage image = item.getImage();
		int dx = image.getWidth();
		int dy = image.getHeight();
		BufferedImage returnImage = new BufferedImage(dx,dy, BufferedImage.TYPE_INT_ARGB);
		Graphics g = returnImage.getGraphics();
		g.drawImage(image,0,0,null);
		
		BufferedImage BGImage = new BufferedImage(dx,dy, BufferedImage.TYPE_INT_ARGB);
		Graphics bg = BGImage.getGraphics();
		bg.drawImage(bgImage,0,0,null);//下地を描く
		bg.dispose();
		DataBufferInt Ft_DataBuf = (DataBufferInt) BGImage.getRaster().getDataBuffer();
		int[] Ft_Pixcels = Ft_DataBuf.getData();
		
		//テクスチャーの番
		double direction = Math.atan2(newX - oldX, newY - oldY);
		// Subtracting π/2 turns atan2(Δx, Δy) into the angle of the motion itself: moving right
		// gives 0 and moving down gives -π/2, which the rotation below uses.
		direction -= 1.57079633;
		
		//テクスチャ長さ
		int txlong = (int)Math.sqrt((newX - oldX)*(newX - oldX) + (newY - oldY)*(newY - oldY));
		//線の長さ 0は描画無し 2点が変化無し
		if(txlong != 0) {
			
			// txlong, the segment length truncated to int, is the strip's width, so a move of (3,
			// 4) gives 5. A zero length draws nothing and returns null.
			BufferedImage drawImage2 = new BufferedImage(dx,dy, BufferedImage.TYPE_INT_ARGB);
			Graphics2D dg = (Graphics2D)drawImage2.getGraphics();
			
			DataBufferInt Fs_DataBuf = (DataBufferInt) drawImage2.getRaster().getDataBuffer();
			int[] Fs_Pixcels = Fs_DataBuf.getData();
			
			int tx = texture.getWidth();
			int ty = texture.getHeight();
			
			BufferedImage textureImage = new BufferedImage(txlong,ty, BufferedImage.TYPE_INT_ARGB);
			Graphics tg = textureImage.getGraphics();
			//テクスチャーを書く
			do{
				// inout alternates the tile's orientation; the second form draws with a negative
				// width, which mirrors the tile horizontally. drawPos may start negative, carried
				// over from the previous call.
				if(inout) tg.drawImage(texture,drawPos,0,null);
				else tg.drawImage(texture,drawPos + tx,0,-tx,ty,null);
				drawPos += tx;
				inout = !inout;
			}while(txlong > drawPos);
			// drawPos ends at or beyond txlong. Moving it back by txlong + tx makes it the offset
			// of this strip's last tile relative to the next strip's start: txlong 50, tx 20 and
			// start 0 give tiles at 0, 20 and 40, drawPos 60, then -10.
			drawPos -= txlong + tx;
			tg.dispose();
			
			// The strip is rotated about the old point by the motion angle and drawn starting
			// there, centred vertically on the line, so it runs from the old point toward the new
			// one.
			dg.rotate(-direction, oldX, oldY);
			dg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			dg.drawImage(textureImage,oldX,oldY - ty / 2, null);
			dg.dispose();
			
			// inX and inY project the strip's half-height plus 2 onto the x and y axes; they pad
			// the blend box around the segment.
			int inX = (int)((ty / 2 + 2) * Math.cos(direction + 1.57079633));
			int inY = (int)((ty / 2 + 2) * Math.sin(direction + 1.57079633));
			

			//インセット範囲にマスク範囲を入れてあげる

			int sx,sy,ex,ey;
			// drawImage2 and bgImage are in canvas coordinates, so the box is limited to the part
			// of the dx by dy canvas area that the layer covers.
			if(item.drawX >= 0) {
				sx = item.drawX;
				ex = dx;
			}else {
				sx = 0;
				ex = dx + item.drawX;
			}
			if(item.drawY >= 0) {
				sy = item.drawY;
				ey = dy;
			}else {
				sy = 0;
				ey = dy + item.drawY;
			}
			
			//インセット範囲の取得
			int[] inset = getPoissonInset(oldX,oldY,newX,newY,Math.abs(inX) + 2,Math.abs(inY) + 2,sx,sy,ex - 1,ey -1);

			// A box with no width or no height returns the layer's image itself, unchanged.
			if(inset[CS.INSET_MAX_Y] - inset[CS.INSET_MIN_Y] <= 0) {
				g.dispose();
				return image;
			}
			if(inset[CS.INSET_MAX_X] - inset[CS.INSET_MIN_X] <= 0) {
				g.dispose();
				return image;
			}
			
			//マスクのカット
			if(MaskImage != null) Fs_Pixcels = maskCut(Fs_Pixcels,inset,dx,dy);
			

			//ソースは0
			double Fs_A[][] = new double[dx][dy];
			// Fs is the texture strip and Ft is bgImage; Ft is also the starting guess and holds
			// the solution.
			double Fs_R[][] = new double[dx][dy];
			double Fs_G[][] = new double[dx][dy];
			double Fs_B[][] = new double[dx][dy];
			double ΔFs_R[][] = new double[dx][dy];
			double ΔFs_G[][] = new double[dx][dy];
			double ΔFs_B[][] = new double[dx][dy];
			//下地は1
			double Ft_A[][] = new double[dx][dy];
			double Ft_R[][] = new double[dx][dy];
			double Ft_G[][] = new double[dx][dy];
			double Ft_B[][] = new double[dx][dy];
			//ソースの設定
			for(int y = inset[CS.INSET_MIN_Y];y <= inset[CS.INSET_MAX_Y];y ++) {
				for(int x = inset[CS.INSET_MIN_X]; x <= inset[CS.INSET_MAX_X];x ++) {
					int px;
					px = dx * y + x;
					int FsC = Fs_Pixcels[px];
					Fs_A[x][y] = getA(FsC);
					Fs_R[x][y] = getR(FsC);
					Fs_G[x][y] = getG(FsC);
					Fs_B[x][y] = getB(FsC);
					
					int FtC = Ft_Pixcels[px];
					Ft_A[x][y] = getA(FtC);
					Ft_R[x][y] = getR(FtC);
					Ft_G[x][y] = getG(FtC);
					Ft_B[x][y] = getB(FtC);

				}
			}
			//右辺の取得
			for(int y = inset[CS.INSET_MIN_Y];y <= inset[CS.INSET_MAX_Y];y ++) {
				for(int x = inset[CS.INSET_MIN_X]; x <= inset[CS.INSET_MAX_X];x ++) {
					boolean chack = true;
					for(int i = 0;i < 4;i ++) {
						int nx = x + iDx4[i];
						int ny = y + iDy4[i];
						nx = rivisonXY(nx,dx);
						ny = rivisonXY(ny,dy);
						if(Fs_A[nx][ny] == 0) {
							chack = false;
							break;
						}
					}
					
					if(chack) {
						// POISSON_OVER uses the source Laplacian scaled by bOp, and POISSON_ADDITIVE adds the
						// background Laplacian to it. POISSON_MAXIMUM takes, per neighbour and channel,
						// whichever difference is larger in magnitude. Any other mode leaves ΔFs
						// at 0, so the solve only smooths the background.
						if(mode == CS.POISSON_OVER) {
							for(int i = 0;i < 4;i ++) {
								
								int nx = x + iDx4[i];
								int ny = y + iDy4[i];
								nx = rivisonXY(nx,dx);
								ny = rivisonXY(ny,dy);
								
								// bOp multiplies the texture's differences as given: with bOp 1
								// they pass unchanged, and with 0.5 the texture shows at half
								// contrast.
								ΔFs_R[x][y] += ((Fs_R[nx][ny] - Fs_R[x][y]) * bOp);
								ΔFs_G[x][y] += ((Fs_G[nx][ny] - Fs_G[x][y]) * bOp);
								ΔFs_B[x][y] += ((Fs_B[nx][ny] - Fs_B[x][y]) * bOp);
							}
						
						}else if(mode == CS.POISSON_ADDITIVE) {
							for(int i = 0;i < 4;i ++) {
								
								int nx = x + iDx4[i];
								int ny = y + iDy4[i];
								nx = rivisonXY(nx,dx);
								ny = rivisonXY(ny,dy);
								ΔFs_R[x][y] += (bOp * (Fs_R[nx][ny] - Fs_R[x][y])) + (Ft_R[nx][ny] - Ft_R[x][y]);
								ΔFs_G[x][y] += (bOp * (Fs_G[nx][ny] - Fs_G[x][y])) + (Ft_G[nx][ny] - Ft_G[x][y]);
								ΔFs_B[x][y] += (bOp * (Fs_B[nx][ny] - Fs_B[x][y])) + (Ft_B[nx][ny] - Ft_B[x][y]);
							}

							
						}else if(mode == CS.POISSON_MAXIMUM){
							for(int i = 0;i < 4;i ++) {
								
								int nx = x + iDx4[i];
								int ny = y + iDy4[i];
								nx = rivisonXY(nx,dx);
								ny = rivisonXY(ny,dy);
								
								if(Math.abs(Fs_R[nx][ny] - Fs_R[x][y]) > 
										Math.abs(Ft_R[nx][ny] - Ft_R[x][y])) {
									ΔFs_R[x][y] += ((Fs_R[nx][ny] - Fs_R[x][y]) * bOp);
								}else {
									ΔFs_R[x][y] += ((Ft_R[nx][ny] - Ft_R[x][y]) * bOp);
								}
								if(Math.abs(Fs_G[nx][ny] - Fs_G[x][y]) >
										Math.abs(Ft_G[nx][ny] - Ft_G[x][y])) {
									ΔFs_G[x][y] += ((Fs_G[nx][ny] - Fs_G[x][y]) * bOp);
								}else {
									ΔFs_G[x][y] += ((Ft_G[nx][ny] - Ft_G[x][y]) * bOp);
								}
								if(Math.abs(Fs_B[nx][ny] - Fs_B[x][y]) >
										Math.abs(Ft_B[nx][ny] - Ft_B[x][y])) {
									ΔFs_B[x][y] += ((Fs_B[nx][ny] - Fs_B[x][y]) * bOp);
								}else {
									ΔFs_B[x][y] += ((Ft_B[nx][ny] - Ft_B[x][y]) * bOp);
								}
							}
						}
					}
				}
			}
			double error = 0;//エラーを入れる

			double Ω = 1.9;//1.0が基準
			double SOR = 1 - Ω;
			int count = 0;
			// Sweeps share one counter as in poisson, and only the interior is swept, so the box's
			// edge keeps bgImage's colours.
			while(count < maxTask) {
				error = 0;

					for(int y = inset[CS.INSET_MIN_Y] + 1;y <= inset[CS.INSET_MAX_Y] - 1;y ++) {
						for(int x = inset[CS.INSET_MIN_X] + 1; x <= inset[CS.INSET_MAX_X] - 1;x ++) {
							// Only pixels opaque in both the strip and the background are solved.
							if(Fs_A[x][y] == 0 || Ft_A[x][y] == 0) continue;
							else {
								double previou = Ft_R[x][y];
								Ft_R[x][y] = (SOR * Ft_R[x][y]) +							
										(Ω * 0.25 * (Ft_R[x + 1][y] + Ft_R[x][y + 1]
											+ Ft_R[x - 1][y] + Ft_R[x][y - 1] - ΔFs_R[x][y]));
							
								if(error < Math.abs(Ft_R[x][y] - previou)) {
									error = Math.abs(Ft_R[x][y] - previou);
								}
							}
						}
					}
					count ++;
					if(error < 0.01) break;
			}
			while(count < maxTask * 2) {
				error = 0;

					for(int y = inset[CS.INSET_MIN_Y] + 1;y <= inset[CS.INSET_MAX_Y] - 1;y ++) {
						for(int x = inset[CS.INSET_MIN_X] + 1; x <= inset[CS.INSET_MAX_X] - 1;x ++) {
							if(Fs_A[x][y] == 0 || Ft_A[x][y] == 0) continue;
							else {
								double previou = Ft_G[x][y];
								Ft_G[x][y] = (SOR * Ft_G[x][y]) +							
										(Ω * 0.25 * (Ft_G[x + 1][y] + Ft_G[x][y + 1]
											+ Ft_G[x - 1][y] + Ft_G[x][y - 1] - ΔFs_G[x][y]));
								if(error < Math.abs(Ft_G[x][y] - previou)) {
									error = Math.abs(Ft_G[x][y] - previou);
								}
							}
						}
					}
					count ++;
					if(error < 0.01) break;
			}
			
			while(count < maxTask * 3) {
				error = 0;

					for(int y = inset[CS.INSET_MIN_Y] + 1;y <= inset[CS.INSET_MAX_Y] - 1;y ++) {
						for(int x = inset[CS.INSET_MIN_X] + 1; x <= inset[CS.INSET_MAX_X] - 1;x ++) {
							if(Fs_A[x][y] == 0 || Ft_A[x][y] == 0) continue;
							else{
								double previou = Ft_B[x][y];
								Ft_B[x][y] = (SOR * Ft_B[x][y]) +
										(Ω * 0.25 * (Ft_B[x + 1][y] + Ft_B[x][y + 1]
											+ Ft_B[x - 1][y] + Ft_B[x][y - 1] - ΔFs_B[x][y]));
								if(error < Math.abs(Ft_B[x][y] - previou)) {
									error = Math.abs(Ft_B[x][y] - previou);
								}
							}
						}
					}
					count ++;
					if(error < 0.01) break;
			}
			
			//描画
			for(int y = inset[CS.INSET_MIN_Y];y <= inset[CS.INSET_MAX_Y];y ++) {
				for(int x = inset[CS.INSET_MIN_X]; x <= inset[CS.INSET_MAX_X];x ++) {
					int A,R,G,B;
					// Alpha comes from the texture, so pixels off the strip are transparent and
					// leave the layer unchanged when drawn over it below.
					A = (int)Fs_A[x][y];
					R = (int)Ft_R[x][y];
					G = (int)Ft_G[x][y];
					B = (int)Ft_B[x][y];

					R = rivisonARGB(R);
					G = rivisonARGB(G);
					B = rivisonARGB(B);
					Fs_Pixcels[dx * y + x] = setARGB(A,R,G,B);
				}
			}
			// The strip is drawn over the layer copy at (-drawX, -drawY), converting from canvas
			// to layer coordinates.
			g.drawImage(drawImage2, -item.drawX, -item.drawY,null);
			g.dispose();
				
			return returnImage;
		}
		g.dispose();
		return null;
	}
	
	/**
	 * Selects by colour: a pixel whose R, G and B each differ from sColor by at most the given
	 * ranges gets opaque black in MaskImage. Non-contiguous mode tests every pixel; contiguous
	 * mode flood-fills from (sx, sy) through matching pixels. The mask is recreated for MASK_NEW,
	 * when none exists, or when its size differs from the image; otherwise matches are added to
	 * the existing selection.
	 */
	public static void autoMask(int sx,int sy,BufferedImage image,int sColor,
			int Rrg,int Grg,int Brg,int selection, boolean contiguous) {
		int dx = image.getWidth(),x;
		int dy = image.getHeight(),y;
		//画像のピクセル情報の取得
		DataBufferInt DataBuf = (DataBufferInt) image.getRaster().getDataBuffer();
		int pixcels[] = DataBuf.getData();
		int iC,R,G,B,px;
		
		//マスクイメージの作成
		if(selection == CS.MASK_NEW || MaskImage == null || (
				dx != MaskImage.getWidth() || dy != MaskImage.getHeight())) {
			MaskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		}
		
		//マスクデータの取得
		DataBufferInt maskDataBuf = (DataBufferInt)MaskImage.getRaster().getDataBuffer();
		int maskPixcels[] = maskDataBuf.getData();
		
		//初期値を穴あけ
		if(!contiguous) {//飛び地である
			for(y = 0;y < dy;y ++) {
				for(x = 0;x < dx;x ++) {
					px = dx * y + x;
					iC = pixcels[px];
					R = getR(iC);
					G = getG(iC);
					B = getB(iC);					
					
					// contiguousRGB returns true when a colour is out of range, so the negation
					// marks matching pixels. With sColor (100, 100, 100) and ranges of 10, (105,
					// 92, 110) is selected but (111, 100, 100) is not.
					if(!contiguousRGB(sColor,R,G,B,Rrg,Grg,Brg)) maskPixcels[px] = setARGB(255,0,0,0);
					else continue;
				}
			}
			
		}else {//飛び地無し
			// A selected region containing the seed is cleared first; without this, fillRectRGB
			// would stop at once on a seed whose mask alpha is already 255.
			fillMask(sx,sy,maskPixcels,dx,dy);//再帰的マスク
			// The reference for the fill is sColor's channels, not the seed pixel's.
			fillRectRGB(sx,sy,pixcels,maskPixcels,getR(sColor),getG(sColor),getB(sColor),
						Rrg, Grg, Brg,dx,dy);
			
		}
	}
	//HSV色調バージョン 判定も含める
	public static void autoMask(int sx,int sy,BufferedImage image,int sColor,
			int Hrg,double Srg,double Vrg,int selection, boolean contiguous) {
		// HSV version of autoMask: the hue range is in degrees, and the saturation and value
		// ranges are on the 0..1 scale, so Srg 0.1 allows saturations within 0.1 of the reference.
		int dx = image.getWidth(),x;
		int dy = image.getHeight(),y;
		//画像のピクセル情報の取得
		DataBufferInt DataBuf = (DataBufferInt) image.getRaster().getDataBuffer();
		int pixcels[] = DataBuf.getData();
		int iC,R,G,B,px;
		double bMax,bMin,bH,bS,bV,r,g,b;
		
		//マスクイメージの作成
		if(selection == CS.MASK_NEW || MaskImage == null || (
				dx != MaskImage.getWidth() || dy != MaskImage.getHeight())) {
			
			MaskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		}
		
		//マスクデータの取得
		DataBufferInt maskDataBuf = (DataBufferInt) MaskImage.getRaster().getDataBuffer();
		int maskPixcels[] = maskDataBuf.getData();
		
		//画像のピクセル値のなかで条件に当てはまらなければ不透明値をかける
		if(!contiguous) {
			
			for(y = 0;y < dy;y ++) {
				for(x = 0;x < dx;x ++) {
					px = dx * y + x;
					iC = pixcels[px];
					R = getR(iC);
					G = getG(iC);
					B = getB(iC);
					
					
					if(!contiguousHSV(sColor,R,G,B,Hrg,Srg,Vrg))
					{
						maskPixcels[px] = setARGB(255,0,0,0);
					} 
				}
			}
			
		}else {
			//飛び地無し
			fillMask(sx,sy,maskPixcels,dx,dy);
			// The reference HSV is computed once from sColor and passed to fillRectHSV, which
			// compares each pixel through contiguousHSV2.
			r = getR(sColor);
			g = getG(sColor);
			b = getB(sColor);
			
			bMax = Math.max(r,Math.max(g,b));
			bMin = Math.min(r,Math.min(g,b));
			bV = getV(bMax);
			bS = getS(bMax,bMin);
			bH = getH(r,g,b,bMax,bMin,bS);
			
			fillRectHSV(sx,sy,pixcels,maskPixcels,bH,bS,bV,Hrg,Srg,Vrg,dx,dy);
		}
	}
	//指定位置から連続するマスク済み画素を再帰的に0へ戻す
	private static void fillMask(int x,int y,int[] maskPixels,int dx,int dy) {
		// Scanline fill that clears to 0 every nonzero mask pixel 4-connected to (x, y). It clears
		// the run along the current row, then scans the rows below and above for runs and recurses
		// into each one, so recursion depth grows with the number of runs visited.
		int leftX,rightX,i;
		boolean con;
		
		//マスク済みの場合処理を行わない
		if(maskPixels[dx * y + x] == 0) {
			return;
		}
		maskPixels[dx * y + x] = 0;
		
		//左側
		leftX = 1;
		if(x != 0) {
			while(x - leftX >= 0 && maskPixels[dx * y + x - leftX] != 0) {
				maskPixels[dx * y + x - leftX] = 0;
				leftX ++;
			}
		}
		// leftX and rightX end as the run's extent on either side of x; both 0 means the run is a
		// single pixel.
		leftX --;
		
		//右側
		rightX = 1;
		if(x != dx - 1) {
			while(x + rightX < dx && maskPixels[dx * y + x + rightX] != 0) {
				maskPixels[dx * y + x + rightX] = 0;
				rightX ++;
			}
		}
		rightX --;
		
		//下方向
		if(y != dy - 1) {
			if(leftX != 0 || rightX != 0) {
				con = false;
				// Pairs (i, i + 1) on the next row locate runs: set-then-clear marks a run ending
				// at i, and clear-then-set marks one starting at i + 1, and each is entered by
				// recursion. The last check catches a run reaching past the end of the span when
				// no run end was found.
				for(i = x - leftX;i < x + rightX;i ++) {

					if(maskPixels[dx * (y + 1) + i] != 0 && maskPixels[dx * (y + 1) + i + 1] == 0) {
						fillMask(i,y + 1,maskPixels,dx,dy);
						con = true;
					}else if(maskPixels[dx * (y + 1) + i] == 0 &&
								maskPixels[dx * (y + 1) + i + 1] != 0) {
						fillMask(i + 1,y + 1,maskPixels,dx,dy);
					}
					if(!con && i == x + rightX - 1 && maskPixels[dx * (y + 1) + i] != 0) {
						
						fillMask(i,y + 1,maskPixels,dx,dy);
					}
				}
			}else {
				if(maskPixels[dx * (y + 1) + x] != 0) {

					
					fillMask(x,y + 1,maskPixels,dx,dy);
				}
			}
		}
		
		//上方向
		if(y != 0) {
			if(leftX != 0 || rightX != 0) {
				con = false;
				for(i = x - leftX;i < x + rightX;i ++) {
					// Guards the index when i is at the row start; row y - 1 exists here because y
					// is not 0.
					if(dx * (y - 1) + i < 0) {
						continue;
					}
					
					if(maskPixels[dx * (y - 1) + i] != 0 && maskPixels[dx * (y - 1) + i + 1] == 0) {
						fillMask(i,y - 1,maskPixels,dx,dy);
						con = true;
					}else if(maskPixels[dx * (y - 1) + i] == 0 &&
									maskPixels[dx * (y - 1) + i + 1] != 0) {
						fillMask(i + 1,y - 1,maskPixels,dx,dy);
					}
					if(!con && i == x + rightX - 1 && maskPixels[dx * (y - 1) + i] != 0 ) {
						
						fillMask(i,y - 1,maskPixels,dx,dy);
					}
				}
			}else {
				if(maskPixels[dx * (y - 1) + x] != 0) {

					fillMask(x,y - 1,maskPixels,dx,dy);
				}
			}
		}
	}
	
	//RGB範囲による塗りつぶしでマスクを作る
	private static void fillRectRGB(int x,int y,int[] pixels,int[] maskPixels,
							int R,int G,int B,int Rrange,int Grange,int Brange,int dx,int dy) {
		// Scanline flood fill from (x, y) that gives opaque black to every 4-connected pixel whose
		// colour is within the RGB ranges of (R, G, B). Mask alpha 255 marks a pixel as already
		// filled, which stops revisits.
		int leftX,rightX,i;
		boolean con;
		//マスク済みの場合処理を行わない

		if(getA(maskPixels[dx * y + x]) == 255) {

			return;
		}
		
		// The seed is marked even if its own colour is out of range, because the test applies only
		// to pixels reached from it.
		maskPixels[dx * y + x] = setARGB(255,0,0,0);
		

		//左側
		leftX = 1;
		if(x != 0) {
			while(x - leftX > -1 && !contiguousRGB(pixels[dx * y + x - leftX],
					R,G,B,Rrange, Grange, Brange)
					) {
				
				maskPixels[dx * y + x - leftX] = setARGB(255,0,0,0);
				leftX ++;
			}
		}
		leftX --;

		
		//右側
		rightX = 1;
		if(x != dx - 1) {
			while(x + rightX < dx && !contiguousRGB(pixels[dx * y + x + rightX],
					R,G,B,Rrange, Grange, Brange)) {
				
				maskPixels[dx * y + x + rightX] = setARGB(255,0,0,0);
				rightX ++;
			}
		}
		rightX --;

		
		//下方向
		if(y != dy - 1) {
			if(leftX != 0 || rightX != 0) {
				con = false;
				// In the row below, unfilled pixels are checked in pairs: a matching pixel
				// followed by an out-of-range one, or the reverse, marks a run boundary where a
				// new fill starts. The final check starts one for a match that reaches the end of
				// the span.
				for(i = x - leftX;i < x + rightX;i ++) {
					//塗りつぶし済みチェック
					
					if(maskPixels[dx * (y + 1) + i] == 0) {
						

						if(!contiguousRGB(pixels[dx * (y + 1) + i],R,G,B,Rrange, Grange, Brange)
								&&
								contiguousRGB(pixels[dx * (y + 1) + i + 1],
										R,G,B,Rrange, Grange, Brange)) {

							
							fillRectRGB(i,y + 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);

							
							con = true;
						}else if(contiguousRGB(pixels[dx * (y + 1) + i],R,G,B,Rrange, Grange, Brange)
								&&
								!contiguousRGB(pixels[dx * (y + 1) + i + 1],
										R,G,B,Rrange, Grange, Brange)) {

							fillRectRGB(i + 1,y + 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);

						}
						if(!con && i == x + rightX - 1) {
							
							if(!contiguousRGB(pixels[dx * (y + 1) + i],R,G,B,Rrange, Grange, Brange)) {

								fillRectRGB(i,y + 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);
							}
						}
					}
				}
			}else {
				//塗りつぶし済みチェック
				if(!contiguousRGB(pixels[dx * (y + 1) + x],R,G,B,Rrange, Grange, Brange) &&
						maskPixels[dx * (y + 1) + x] == 0) {

					fillRectRGB(x,y + 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);
				}
			}
		}
		
		//上方向
		if(y != 0) {
			if(leftX != 0 || rightX != 0) {
				con = false;
				for(i = x - leftX;i < x + rightX;i ++) {
					if(dx * (y - 1) + i >= 0) {
						if(maskPixels[dx * (y - 1) + i] == 0) {

							//排他的論理和譲歩
							if(!contiguousRGB(pixels[dx * (y - 1) + i],R,G,B,Rrange, Grange, Brange) &&
									contiguousRGB(pixels[dx * (y - 1) + i + 1],R,G,B,Rrange, Grange, Brange)) {

								fillRectRGB(i,y - 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);
								
								con = true;
							}else if(contiguousRGB(pixels[dx * (y - 1) + i],R,G,B,Rrange, Grange, Brange) &&
									!contiguousRGB(pixels[dx * (y - 1) + i + 1],R,G,B,Rrange, Grange, Brange)) {
	
								fillRectRGB(i + 1,y - 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);
								
							}
							if(!con && i == x + rightX - 1) {
								
								if(!contiguousRGB(pixels[dx * (y - 1) + i],R,G,B,Rrange, Grange, Brange)) {
									
									fillRectRGB(i,y - 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);
								}
							}
						}
					}
				}
			}else {
				//すでに塗られているなら除外
				if(!contiguousRGB(pixels[dx * (y - 1) + x],R,G,B,Rrange, Grange, Brange) &&
						maskPixels[dx * (y - 1) + x] == 0) {
					 
					fillRectRGB(x,y - 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);
				}
			}
		}
	}
	// Image processing helpers: flood-fill masking by HSV similarity, mask opening and closing,
	// connected-region counting and noise removal, and image scaling.
	
	
	
	// Scanline flood fill: marks in the mask every pixel reachable from (x, y) whose colour lies within the HSV ranges.
	private static void fillRectHSV(int x, int y, int[] pixels, int[] maskPixels, double H, double S, double V,int Hrange, double Srange, double Vrange, int dx, int dy) {
		// Alpha 255 marks a filled pixel, so each pixel starts at most one fill.
		if (getA(maskPixels[y * dx + x]) == 255) {
			return;
		}
		
		maskPixels[y * dx + x] = setARGB(255, 0, 0, 0);
		int leftX = 1;
		if (x != 0) {
			while (x - leftX > -1
					&& !contiguousHSV2(pixels[y * dx + x - leftX], H, S, V,
							Hrange, Srange, Vrange)) {
				maskPixels[y * dx + x - leftX] = setARGB(255, 0, 0, 0);
				leftX++;
			}
		}
		leftX--;
		
		int rightX = 1;
		if (x != dx - 1) {
			while (x + rightX < dx
					&& !contiguousHSV2(pixels[y * dx + x + rightX], H, S, V,
							Hrange, Srange, Vrange)) {
				maskPixels[y * dx + x + rightX] = setARGB(255, 0, 0, 0);
				rightX++;
			}
		}
		rightX--;

		if (y != dy - 1) {
			if (leftX == 0 && rightX == 0) {
				if (!contiguousHSV2(pixels[(y + 1) * dx + x], H, S, V,
						Hrange, Srange, Vrange) && maskPixels[(y + 1) * dx + x] == 0) {
					fillRectHSV(x, y+1, pixels, maskPixels, H, S, V, Hrange, Srange, Vrange,dx,dy);
				}
			} else {
				boolean con = false;
				for (int i = x - leftX; i < x + rightX; i++) {
					if(maskPixels[(y+1)*dx+i]==0){
						if (!contiguousHSV2(pixels[(y + 1) * dx + i], H, S, V,
								Hrange, Srange, Vrange) && contiguousHSV2(pixels[(y + 1) * dx + i + 1], H, S, V, Hrange, Srange, Vrange)) {
							fillRectHSV(i,y+1,pixels,maskPixels, H, S, V, Hrange, Srange, Vrange, dx, dy);
							con=true;
						} else if (contiguousHSV2(pixels[(y + 1) * dx + i], H, S, V,
								Hrange, Srange, Vrange) && !contiguousHSV2(pixels[(y + 1) * dx + i + 1], H, S, V, Hrange, Srange, Vrange)) {
							fillRectHSV(i+1,y+1,pixels,maskPixels, H, S, V, Hrange, Srange, Vrange, dx, dy);
						}
						if(!con && i==x+rightX-1 && !contiguousHSV2(pixels[(y + 1) * dx + i], H, S, V,
								Hrange, Srange, Vrange)){
							fillRectHSV(i,y+1,pixels,maskPixels, H, S, V, Hrange, Srange, Vrange, dx, dy);
						}
					}
				}
			}
		}

		if (y != 0) {
			if (leftX == 0 && rightX == 0) {
				if (!contiguousHSV2(pixels[(y - 1) * dx + x], H, S, V,
						Hrange, Srange, Vrange) && maskPixels[(y-1)*dx+x]==0) {
					fillRectHSV(x, y - 1, pixels, maskPixels, H, S, V, Hrange, Srange, Vrange,dx,dy);
				}
			} else {
				boolean con = false;
				for (int i = x - leftX; i < x + rightX; i++) {
					if((y-1)*dx+i>=0 && maskPixels[(y-1)*dx+i]==0){
						if (!contiguousHSV2(pixels[(y - 1) * dx + i], H, S, V,
								Hrange, Srange, Vrange) && contiguousHSV2(pixels[(y - 1) * dx + i + 1], H, S, V, Hrange, Srange, Vrange)) {
							fillRectHSV(i,y-1,pixels,maskPixels, H, S, V, Hrange, Srange, Vrange, dx, dy);
							con=true;
						} else if (contiguousHSV2(pixels[(y - 1) * dx + i], H, S, V,
								Hrange, Srange, Vrange) && !contiguousHSV2(pixels[(y - 1) * dx + i + 1], H, S, V, Hrange, Srange, Vrange)) {
							fillRectHSV(i+1,y-1,pixels,maskPixels, H, S, V, Hrange, Srange, Vrange, dx, dy);
						}
						if(!con && i==x+rightX-1 && !contiguousHSV2(pixels[(y - 1) * dx + i], H, S, V,
								Hrange, Srange, Vrange)){
							fillRectHSV(i,y-1,pixels,maskPixels, H, S, V, Hrange, Srange, Vrange, dx, dy);
						}
					}
				}
			}
		}
	}	
	
	// Returns true when the colour lies outside the given HSV ranges around the base colour.
	private static boolean contiguousHSV(int color,int r,int g,int b,int Hrg,double Srg,double Vrg){
		// Compares in HSV, with the first colour as the reference and the r, g, b pixel as the
		// candidate. Near 0 or 360 both hues are shifted by Hrg to move the reference away from
		// the wrap point: reference 5, candidate 355 and Hrg 10 give 15 and 365, then 5, a gap of
		// 10, which is in range.
		double pMax = Math.max(getR(color), Math.max(getG(color), getB(color)));
		double pMin = Math.min(getR(color), Math.min(getG(color), getB(color)));
		double pV = getV(pMax);
		double pS = getS(pMax, pMin);
		double pH = getH(getR(color), getG(color),getB(color), pMax, pMin, pS);
		double bMax = Math.max(r, Math.max(g, b));
		double bMin = Math.min(r, Math.min(g, b));
		double bV = getV(bMax);
		double bS = getS(bMax, bMin);
		double bH = getH(r, g,b, bMax, bMin, bS);
		if(pH-Hrg < 0){
			pH +=Hrg;
			bH +=Hrg;
			if(bH>360){
				bH -=360;
			}
		}
		if(pH+Hrg > 360){
			pH -=Hrg;
			bH -=Hrg;
			if(bH<0){
				bH +=360;
			}
		}
		if(Math.abs(pH-bH) > Hrg){
			return true;
		}
		// Saturation and value are on 0..1, so Srg and Vrg are fractions of the full scale.
		if(Math.abs(pS-bS) > Srg){
			return true;
		}
		if(Math.abs(pV-bV) > Vrg){
			return true;
		}
		return false;
	}

	// Returns true when the colour lies outside the given ranges around the base hue, saturation and value.
	private static boolean contiguousHSV2(int color, double bH, double bS, double bV, int Hrg, double Srg, double Vrg) {
		double pMax = Math.max(getR(color), Math.max(getG(color), getB(color)));
		double pMin = Math.min(getR(color), Math.min(getG(color), getB(color)));
		double pV = getV(pMax);
		double pS = getS(pMax, pMin);
		double pH = getH(getR(color), getG(color), getB(color), pMax, pMin, pS);
		double pH0 = pH;
		double bH0 = bH;
		// A gap larger than Hrg still counts as in range when the gap the other way round the
		// 360 circle fits within Hrg. Example: bH 355, pH 3, Hrg 10 gives 360 - 352 = 8, so the
		// pixel is in range, as it is for bH 3, pH 355.
		if (Math.abs(pH0 - bH0) > Hrg) {
			if (360 - Math.abs(pH0 - bH0) > Hrg) {
				return true;
			}
		}
		if (Math.abs(pS - bS) > Srg) {
			return true;
		}
		if (Math.abs(pV - bV) > Vrg) {
			return true;
		}
		return false;
	}

	// Returns true when the colour lies outside the given RGB ranges around the base colour.
	private static boolean contiguousRGB(int color,int r,int g,int b,int Rrg,int Grg,int Brg){
		// Each channel is tested separately, and a difference equal to the range is still in
		// range, for example 110 against 100 with range 10.
		if(Math.abs(getR(color)-r) > Rrg){
			return true;
		}
		if(Math.abs(getG(color)-g) > Grg){
			return true;
		}
		if(Math.abs(getB(color)-b) > Brg){
			return true;
		}
		return false;
	}
	
	/**
	 * Erodes the selection by one pixel: every selected interior pixel with an unselected
	 * 4-neighbour is cleared. MaskImage must be set. Points are collected first and cleared
	 * afterwards so pixels cleared earlier in the scan do not erode their neighbours again in the
	 * same pass, and the outer border of the mask is left as it is.
	 */
	public static void maskOpning(){
		int dx = MaskImage.getWidth();
		int dy = MaskImage.getHeight();
		DataBufferInt maskDataBuf = (DataBufferInt) MaskImage.getRaster().getDataBuffer();
		int[] maskPixcels = maskDataBuf.getData();
		ArrayList<Integer> point = new ArrayList<Integer>();
		for(int y = 1; y < dy-1; y++){
			for(int x = 1; x < dx-1; x++){
				int px = y*dx + x;
				if(getA(maskPixcels[px]) != 0){
					if(getA(maskPixcels[(y-1)*dx + x])==0||
							getA(maskPixcels[y*dx + x+1])==0||
							getA(maskPixcels[(y+1)*dx + x])==0||
							getA(maskPixcels[y*dx + x-1])==0){
						point.add(y*dx+x);
					}
				}
			}
		}
		for(int i = 0; i < point.size(); i++){
			maskPixcels[point.get(i)]=0 ;
		}
	}
	
	/**
	 * Grows the selection by one pixel: each selected interior pixel sets its four neighbours to
	 * opaque black. Collecting first keeps newly set pixels from spreading further in the same
	 * pass, and skipping the border keeps the neighbour indices inside the array. A partly
	 * selected pixel makes its neighbours fully selected.
	 */
	public static void maskClosing(){
		int dx = MaskImage.getWidth();
		int dy = MaskImage.getHeight();
		DataBufferInt maskDataBuf = (DataBufferInt) MaskImage.getRaster().getDataBuffer();
		int[] maskPixcels = maskDataBuf.getData();
		ArrayList<Integer> point = new ArrayList<Integer>();
		for(int y = 1; y < dy-1; y++){
			for(int x = 1; x < dx-1; x++){
				int px = y*dx + x;
				if(getA(maskPixcels[px]) != 0){
					point.add(px);
				}
			}
		}
		for(int i = 0; i < point.size(); i++){
			maskPixcels[point.get(i)-dx]=setARGB(255, 0, 0, 0) ;
			maskPixcels[point.get(i)+1]=setARGB(255, 0, 0, 0) ;
			maskPixcels[point.get(i)+dx]=setARGB(255, 0, 0, 0) ;
			maskPixcels[point.get(i)-1]=setARGB(255, 0, 0, 0) ;
		}
	}
	
	/**
	 * Scales uniformly so the height becomes dms, interpolating RGB bilinearly and forcing alpha
	 * to 255. Output pixel (x, y) samples source position (x/sc, y/sc), so with sc 0.5 output x 3
	 * reads source x 6. Positions in the last source row or column are skipped and stay
	 * transparent.
	 */
	public static BufferedImage linearScale(BufferedImage image,double dms){
		int dx = image.getWidth();
		int dy = image.getHeight();
		double sc = dms / dy;
		int ndx = (int)(dx * sc);
		int ndy = (int)(dy * sc);
		DataBufferInt DataBuf = (DataBufferInt) image.getRaster().getDataBuffer();
		int[] pixcels = DataBuf.getData();
		
		BufferedImage newImage = new BufferedImage(ndx,ndy,BufferedImage.TYPE_INT_ARGB);
		DataBufferInt newDataBuf = (DataBufferInt) newImage.getRaster().getDataBuffer();
		int[] newPixcels = newDataBuf.getData();
		
		for (int y = 0; y < ndy; y++) {
			for (int x = 0; x < ndx; x++) {
				int x0 = (int) (x / sc);
				int y0 = (int) (y / sc);
				double a = (x / sc) - x0;
				double b = (y / sc) - y0;
				if(x0 < dx-1 && y0 < dy-1){
					int icd0 = pixcels[y0*dx+x0];
					int icd1 = pixcels[y0*dx+(x0+1)];
					int icd2 = pixcels[(y0+1)*dx+x0];
					int icd3 = pixcels[(y0+1)*dx+x0+1];
					int R0 = getR(icd0);
					int G0 = getG(icd0);
					int B0 = getB(icd0);
					int R1 = getR(icd1);
					int G1 = getG(icd1);
					int B1 = getB(icd1);
					int R2 = getR(icd2);
					int G2 = getG(icd2);
					int B2 = getB(icd2);
					int R3 = getR(icd3);
					int G3 = getG(icd3);
					int B3 = getB(icd3);
					// Bilinear weights, where a and b are the fractional offsets: with a 0.25 and
					// b 0, R0 100 and R1 200 give 0.75 × 100 + 0.25 × 200 = 125.
					double newR = (1-a) * (1-b) * R0 + a * (1-b) * R1 + (1-a) * b * R2 + a * b * R3;
					double newG = (1-a) * (1-b) * G0 + a * (1-b) * G1 + (1-a) * b * G2 + a * b * G3;
					double newB = (1-a) * (1-b) * B0 + a * (1-b) * B1 + (1-a) * b * B2 + a * b * B3;
					newPixcels[y*ndx+x] = setARGB(255, (int)Math.round(newR), (int)Math.round(newG), (int)Math.round(newB));
				}
			}
		}
		return newImage;
	}
	
	/**
	 * Scales by separate x and y factors, interpolating all four channels bilinearly. A sample
	 * whose four source pixels are not all non-transparent becomes fully transparent.
	 */
	public static BufferedImage linearScale(BufferedImage image,double sx,double sy){
		int dx = image.getWidth();
		int dy = image.getHeight();
		int ndx = (int)(dx * sx);
		int ndy = (int)(dy * sy);
		DataBufferInt DataBuf = (DataBufferInt) image.getRaster().getDataBuffer();
		int[] pixcels = DataBuf.getData();
		
		BufferedImage newImage = new BufferedImage(ndx,ndy,BufferedImage.TYPE_INT_ARGB);
		DataBufferInt newDataBuf = (DataBufferInt) newImage.getRaster().getDataBuffer();
		int[] newPixcels = newDataBuf.getData();
		
		for (int y = 0; y < ndy; y++) {
			for (int x = 0; x < ndx; x++) {
				int x0 = (int) (x / sx);
				int y0 = (int) (y / sy);
				double a = (x / sx) - x0;
				double b = (y / sy) - y0;
				if(x0 < dx-1 && y0 < dy-1){
					int icd0 = pixcels[y0*dx+x0];
					int icd1 = pixcels[y0*dx+(x0+1)];
					int icd2 = pixcels[(y0+1)*dx+x0];
					int icd3 = pixcels[(y0+1)*dx+x0+1];
					int A0 = getA(icd0);
					int A1 = getA(icd1);
					int A2 = getA(icd2);
					int A3 = getA(icd3);
					if(A0 != 0 && A1 != 0 && A2 != 0 && A3 != 0){
						int R0 = getR(icd0);
						int G0 = getG(icd0);
						int B0 = getB(icd0);
						int R1 = getR(icd1);
						int G1 = getG(icd1);
						int B1 = getB(icd1);
						int R2 = getR(icd2);
						int G2 = getG(icd2);
						int B2 = getB(icd2);
						int R3 = getR(icd3);
						int G3 = getG(icd3);
						int B3 = getB(icd3);
						double newA = (1-a) * (1-b) * A0 + a * (1-b) * A1 + (1-a) * b * A2 + a * b * A3;
						double newR = (1-a) * (1-b) * R0 + a * (1-b) * R1 + (1-a) * b * R2 + a * b * R3;
						double newG = (1-a) * (1-b) * G0 + a * (1-b) * G1 + (1-a) * b * G2 + a * b * G3;
						double newB = (1-a) * (1-b) * B0 + a * (1-b) * B1 + (1-a) * b * B2 + a * b * B3;
						newPixcels[y*ndx+x] = setARGB((int)Math.round(newA), (int)Math.round(newR), (int)Math.round(newG), (int)Math.round(newB));
					}else{
						newPixcels[y*ndx+x] = 0;
					}
				}
			}
		}
		return newImage;
	}
	
	/**
	 * Scales to an exact size by the same rule as linearScale(image, sx, sy), and returns the
	 * input image itself when the size is unchanged.
	 */
	public static BufferedImage linearScale2(BufferedImage image,int ndx,int ndy){
		int dx = image.getWidth();
		int dy = image.getHeight();
		double sx = (double)ndx / (double)dx;
		double sy = (double)ndy / (double)dy;
		if(sx == 1 && sy == 1){
			return image;
		}
		DataBufferInt DataBuf = (DataBufferInt) image.getRaster().getDataBuffer();
		int[] pixcels = DataBuf.getData();
		
		BufferedImage newImage = new BufferedImage(ndx,ndy,BufferedImage.TYPE_INT_ARGB);
		DataBufferInt newDataBuf = (DataBufferInt) newImage.getRaster().getDataBuffer();
		int[] newPixcels = newDataBuf.getData();
		
		for (int y = 0; y < ndy; y++) {
			for (int x = 0; x < ndx; x++) {
				int x0 = (int) (x / sx);
				int y0 = (int) (y / sy);
				double a = (x / sx) - x0;
				double b = (y / sy) - y0;
				if(x0 < dx-1 && y0 < dy-1){
					int icd0 = pixcels[y0*dx+x0];
					int icd1 = pixcels[y0*dx+(x0+1)];
					int icd2 = pixcels[(y0+1)*dx+x0];
					int icd3 = pixcels[(y0+1)*dx+x0+1];
					int A0 = getA(icd0);
					int A1 = getA(icd1);
					int A2 = getA(icd2);
					int A3 = getA(icd3);
					if(A0 != 0 && A1 != 0 && A2 != 0 && A3 != 0){
						int R0 = getR(icd0);
						int G0 = getG(icd0);
						int B0 = getB(icd0);
						int R1 = getR(icd1);
						int G1 = getG(icd1);
						int B1 = getB(icd1);
						int R2 = getR(icd2);
						int G2 = getG(icd2);
						int B2 = getB(icd2);
						int R3 = getR(icd3);
						int G3 = getG(icd3);
						int B3 = getB(icd3);
						double newA = (1-a) * (1-b) * A0 + a * (1-b) * A1 + (1-a) * b * A2 + a * b * A3;
						double newR = (1-a) * (1-b) * R0 + a * (1-b) * R1 + (1-a) * b * R2 + a * b * R3;
						double newG = (1-a) * (1-b) * G0 + a * (1-b) * G1 + (1-a) * b * G2 + a * b * G3;
						double newB = (1-a) * (1-b) * B0 + a * (1-b) * B1 + (1-a) * b * B2 + a * b * B3;
						newPixcels[y*ndx+x] = setARGB((int)Math.round(newA), (int)Math.round(newR), (int)Math.round(newG), (int)Math.round(newB));
					}else{
						newPixcels[y*ndx+x] = 0;
					}
				}
			}
		}
		return newImage;
	}

	/**
	 * Scales uniformly so the height becomes dms, leaving the resampling to Graphics.drawImage
	 * with its default interpolation.
	 */
	public static BufferedImage scale(BufferedImage image,double dms){
		int dx = image.getWidth();
		int dy = image.getHeight();
		double sc = dms / dy;
		int ndx = (int)(dx * sc);
		int ndy = (int)(dy * sc);
		
		BufferedImage newImage = new BufferedImage(ndx,ndy,BufferedImage.TYPE_INT_ARGB);
		Graphics g = newImage.getGraphics();
		g.drawImage(image, 0, 0, ndx, ndy, null);
		g.dispose();
		
		return newImage;
	}
	
	/**
	 * Sizes regions of the mask and fills the small ones. Each walk starts at a selected pixel not
	 * yet visited and spreads through 4-connected pixels whose mask value is 0 that have not been
	 * counted yet; every pixel it reaches records the walk's size in countPixcels. MaskImage must
	 * be set.
	 */
	public static void noisecut(int val){
		int dx =  MaskImage.getWidth();
		int dy =  MaskImage.getHeight();
		DataBufferInt mask_DataBuf = (DataBufferInt) MaskImage.getRaster().getDataBuffer();
		int[] maskPixcels = mask_DataBuf.getData();
		int[] countPixcels = new int[dx*dy];

		for(int y = 0; y < dy; y++){
			for(int x = 0; x < dx; x++){
				if(maskPixcels[y*dx+x]!=0){
					connectCount=0;
					connectPixcels.clear();
					countPixcel(x,y,countPixcels,maskPixcels,dx,dy);
					for(int i = 0; i < connectPixcels.size(); i++){
						countPixcels[connectPixcels.get(i)] = connectCount;
					}
				}
			}
		}
		for(int x = 0; x < dx; x++){
			for(int y = 0; y < dy; y++){
				// Pixels whose recorded size is at most val + 1 become opaque black, including
				// pixels no walk reached, since they keep 0. With val 3, an unselected hole of two
				// pixels reached from a selected neighbour records 3 and is filled.
				if(countPixcels[y*dx+x]<=val+1){
					maskPixcels[y*dx+x] = setARGB(255, 0, 0, 0);
				}
			}
		}
	}
	
	// Scanline walk over the connected region from (x, y), counting its pixels into connectCount and connectPixcels.
	private static void countPixcel(int x,int y,int[] countPixcels,int[] maskPixels,int dx,int dy){
		// Visited pixels are marked -1 until noisecut writes the walk's size over them, so each
		// pixel joins at most one walk.
		if(countPixcels[y*dx+x]!=0){
			return;
		}

		connectCount++;
		countPixcels[y*dx+x] = -1;
		connectPixcels.add(y*dx+x);
		
		int leftX = 1;
		if (x != 0) {
			while (x - leftX > -1
					&& maskPixels[y*dx+x-leftX]==0 && countPixcels[y*dx+x-leftX]==0){
				connectCount++;
				connectPixcels.add(y*dx+x-leftX);
				countPixcels[y*dx+x-leftX] = -1;
				leftX++;
			}
		}
		leftX--;
		
		int rightX = 1;
		if (x != dx - 1) {
			while (x + rightX < dx
				&& maskPixels[y*dx+x+rightX]==0 && countPixcels[y*dx+x+rightX]==0){
				connectCount++;
				connectPixcels.add(y*dx+x+rightX);
				countPixcels[y*dx+x+rightX] = -1;
				rightX++;
			}
		}
		rightX--;

		if (y != dy - 1) {
			if (leftX == 0 && rightX == 0) {
				if (maskPixels[(y+1)*dx+x]==0 && countPixcels[(y+1)*dx+x]==0) {
					countPixcel(x, y+1, countPixcels, maskPixels, dx, dy);
				}
			} else {
				boolean con = false;
				for (int i = x - leftX; i < x + rightX; i++) {
					if(maskPixels[(y+1)*dx+i]!=0 && maskPixels[(y+1)*dx+i+1]==0 && countPixcels[(y+1)*dx+i+1]==0){
						countPixcel(i+1,y+1,countPixcels,maskPixels,dx,dy);
						con=true;
					}else if(maskPixels[(y+1)*dx+i]==0 && maskPixels[(y+1)*dx+i+1]!=0 && countPixcels[(y+1)*dx+i+1]==0){
						countPixcel(i,y+1,countPixcels,maskPixels,dx,dy);
					}
					if(!con && i==x+rightX-1 && maskPixels[(y+1)*dx+i]==0){
						countPixcel(i,y+1,countPixcels,maskPixels,dx,dy);
					}
				}
			}
		}

		if (y != 0) {
			if (leftX == 0 && rightX == 0) {
				if (maskPixels[(y-1)*dx+x]==0 && countPixcels[(y-1)*dx+x]==0) {
					countPixcel(x, y-1, countPixcels, maskPixels, dx, dy);
				}
			} else {
				boolean con = false;
				for (int i = x - leftX; i < x + rightX; i++) {
					if((y-1)*dx+i>=0){
						if(maskPixels[(y-1)*dx+i]!=0 && maskPixels[(y-1)*dx+i+1]==0 && countPixcels[(y-1)*dx+i+1]==0){
							countPixcel(i+1,y-1,countPixcels,maskPixels,dx,dy);
							con=true;
						}else if(maskPixels[(y-1)*dx+i]==0 && maskPixels[(y-1)*dx+i+1]!=0 && countPixcels[(y-1)*dx+i+1]==0){
							countPixcel(i,y-1,countPixcels,maskPixels,dx,dy);
						}
						if(!con && i==x+rightX-1 && maskPixels[(y-1)*dx+i]==0){
							countPixcel(i,y-1,countPixcels,maskPixels,dx,dy);
						}
					}
				}
			}
		}
	}
	

	
	//-------------------------------------------------------------------------
	// レイヤーのマスク画像を作成
	//
	//	LayerItem item	:マスク画像を作成するアイテム
	//-------------------------------------------------------------------------
	public static BufferedImage createLayerMask( LayerItem item ){

		// 色情報の取得
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);				//レイヤーの幅
		int dy = image.getHeight(null);				//レイヤーの高さ
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		g.drawImage( image, item.drawX, item.drawY, null);
		
		DataBufferInt DataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
		int     destPixels[]  = DataBuf.getData();
		
		//マスク画像の作成
		MaskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		DataBufferInt mask_DataBuf = (DataBufferInt)MaskImage.getRaster().getDataBuffer();
		int maskPixcels[] = mask_DataBuf.getData();
		
		int px = 0;					//ピクセル格納数をカウントする調整用
		//マスク判定
		for(int y=0; y<dy; y++){
			for(int x=0; x<dx; x++){
				int A = getA( destPixels[dx*y+x] );
				if( A != 0 ){
					maskPixcels[dx*y+x] = setARGB( A, 0, 0, 0 );
					px++;
				}
			}
		}
		
		//画像が全てマスク画像の場合nullを返す
		//ＧＣされるため消す必要なし
		if(px == dx*dy) MaskImage = null;
		
		return MaskImage;
	}
	
	//-------------------------------------------------------------------------
	// レイヤーのRGBヒストグラムの取得
	//
	//	LayerItem item	:ヒストグラムを作成するアイテム
	//-------------------------------------------------------------------------
	public static RGBHistogram getRGBHistogram( LayerItem item ){

		// 色情報の取得
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);				//レイヤーの幅
		int dy = image.getHeight(null);				//レイヤーの高さ
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		g.drawImage( image, 0, 0, null);
		
		DataBufferInt DataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
		int     destPixcels[]  = DataBuf.getData();
		int     maskPixcels[]  = null;
		
		//マスク画像が存在した場合の処理
		if(MaskImage != null){
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );
			DataBufferInt mask_DataBuf = (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		
		//ヒストグラムの作成
		RGBHistogram hRGB = new RGBHistogram();
		for(int y=0; y<dy; y++){
			for(int x=0; x<dx; x++){
				if( MaskImage == null || getA( maskPixcels[dx*y+x] ) != 0 && getA( destPixcels[dx*y+x] ) != 0 ){
					int iC = destPixcels[dx*y+x];
			        ++hRGB.R[getR(iC)];
			        ++hRGB.G[getG(iC)];
			        ++hRGB.B[getB(iC)];
			        ++hRGB.size;
				}
			}
		}
		
		return hRGB;
	}
	
	
	//-------------------------------------------------------------------------
	// レイヤーのエッジヒストグラムの取得
	//
	//	LayerItem item	:ヒストグラムを作成するアイテム
	//-------------------------------------------------------------------------
	public static GradientHistogram getEdghHistogram( LayerItem item ){

		// 色情報の取得
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);				//レイヤーの幅
		int dy = image.getHeight(null);				//レイヤーの高さ
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		g.drawImage( image, 0, 0, null);
		
		DataBufferInt DataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
		int     destPixcels[]  = DataBuf.getData();
		int     maskPixcels[]  = null;
		
		//マスク画像が存在した場合の処理
		if( MaskImage != null ){
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );
			DataBufferInt mask_DataBuf = (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		
		//ヒストグラムの作成
		GradientHistogram hEdgh = new GradientHistogram();
		for(int y=0; y<dy-1; y++){
			for(int x=0; x<dx-1; x++){
				if( MaskImage == null || getA( maskPixcels[dx*y+x] ) != 0 && getA( destPixcels[dx*y+x] ) != 0 ){
					int iCx = destPixcels[dx*y+(x+1)];
					int iCy = destPixcels[dx*(y+1)+x];
					if( getA( iCx ) != 0 && getA( iCy ) != 0 ){
						int iC = destPixcels[dx*y+x];
				        ++hEdgh.R[Math.abs(getR(iC) - getR(iCx))][0];
				        ++hEdgh.R[Math.abs(getR(iC) - getR(iCy))][1];
				        ++hEdgh.G[Math.abs(getG(iC) - getG(iCx))][0];
				        ++hEdgh.G[Math.abs(getG(iC) - getG(iCy))][1];
				        ++hEdgh.B[Math.abs(getB(iC) - getB(iCx))][0];
				        ++hEdgh.B[Math.abs(getB(iC) - getB(iCy))][1];
				        ++hEdgh.size;
					}
				}
			}
		}
		
		return hEdgh;
	}
	
	//-------------------------------------------------------------------------
	// レイヤー切抜き処理
	//
	//	LayerItem item		:切り取るアイテム
	//	int point[]			:切り取り画像の切り取り座標を格納する配列
	//-------------------------------------------------------------------------
	public static BufferedImage cutImage( LayerItem item, int point[], BufferedImage copyImage ){
		
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);				//レイヤーの幅
		int dy = image.getHeight(null);				//レイヤーの高さ
		BufferedImage cutImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		DataBufferInt cutDataBuf = (DataBufferInt)cutImage.getRaster().getDataBuffer();
		int cutPixels[] = cutDataBuf.getData();
		point[0] = dx-1;						//切り取り座標の左上の座標初期化
		point[1] = 0;							//切り取り座標の右下の座標初期化
		point[2] = dy-1;						//切り取り座標の左上の座標初期化
		point[3] = 0;							//切り取り座標の右下の座標初期化
		
		//描画
		Graphics cg = cutImage.getGraphics();
		cg.drawImage( image, 0, 0, null);
		cg.dispose();
		
		//マスク画像が存在した場合の処理
		int[] maskPixcels = null;
		if( MaskImage != null ){
			
			//マスク画像取得
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );
			DataBufferInt mask_DataBuf = (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
			
			//マスク判定およびマスクにしたがって切り取る
			for(int y=0; y<dy; y++){
				for(int x=0; x<dx; x++){
					if(getA( maskPixcels[dx*y+x] ) == 0){
						cutPixels[dx*y+x] = 0;
					}
					else{
						if(point[0] > x) point[0] = x; if(point[1] < x)	point[1] = x;
						if(point[2] > y) point[2] = y; if(point[3] < y)	point[3] = y;
					}
				}
			}
			
		}
		else{	//マスク画像がない場合

			//移動描画したときに外に出るピクセルを修正
			int sx,ex,sy,ey;
			if( item.drawX >= 0 ){
				sx = 0;
				ex = dx-item.drawX;
			}
			else{
				sx = -item.drawX;
				ex = dx;
			}
			if( item.drawY >= 0 ){
				sy = 0;
				ey = dy-item.drawY;
			}
			else{
				sy = -item.drawY;
				ey = dy;
			}
			
			//切り取りピクセル範囲の検索
			for(int y=sy; y<ey; y++){
				for(int x=sx; x<ex; x++){
					if(getA( cutPixels[dx*y+x] ) != 0){
						if(point[0] > x) point[0] = x; if(point[1] < x)	point[1] = x;
						if(point[2] > y) point[2] = y; if(point[3] < y)	point[3] = y;
					}
				}
			}
			
		}

		//切り取る画像が無い場合の処理
		if(point[1] - point[0] <= 0){
			return null;
		}
		if(point[3] - point[2] <= 0){
			return null;
		}
		
		//切り取った画像の描画
		BufferedImage returnImage = new BufferedImage( point[1] - point[0]+1, point[3] - point[2]+1, BufferedImage.TYPE_INT_ARGB );
		Graphics r_g = returnImage.getGraphics();
		r_g.drawImage( cutImage, -point[0], -point[2], null );
		r_g.dispose();
		
		//切り取った座標の補正
		point[0] = rivisonXY( point[0]+item.drawX, dx );
		point[1] = rivisonXY( point[1]+item.drawX, dx );
		point[2] = rivisonXY( point[2]+item.drawY, dy );
		point[3] = rivisonXY( point[3]+item.drawY, dy );
		
		return returnImage;
	}
	
	//-------------------------------------------------------------------------
	// レイヤー切抜き処理(レイヤーと同じ大きさの画像を返す)
	//-------------------------------------------------------------------------
	public static BufferedImage cutImage2( LayerItem item, int point[], BufferedImage copyImage ){
		
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);				//レイヤーの幅
		int dy = image.getHeight(null);				//レイヤーの高さ
		BufferedImage cutImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		DataBufferInt cutDataBuf = (DataBufferInt)cutImage.getRaster().getDataBuffer();
		int cutPixels[] = cutDataBuf.getData();
		point[0] = dx-1;						//切り取り座標の左上の座標初期化
		point[1] = 0;							//切り取り座標の右下の座標初期化
		point[2] = dy-1;						//切り取り座標の左上の座標初期化
		point[3] = 0;							//切り取り座標の右下の座標初期化
		
		//描画
		Graphics cg = cutImage.getGraphics();
		cg.drawImage( image, 0, 0, null);
		cg.dispose();
		
		//マスク画像が存在した場合の処理
		int[] maskPixcels = null;
		if( MaskImage != null ){
			
			//マスク画像取得
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );
			DataBufferInt mask_DataBuf = (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
			
			//マスク判定およびマスクにしたがって切り取る
			for(int y=0; y<dy; y++){
				for(int x=0; x<dx; x++){
					if(getA( maskPixcels[dx*y+x] ) == 0){
						cutPixels[dx*y+x] = 0;
					}
					else{
						if(point[0] > x) point[0] = x; if(point[1] < x)	point[1] = x;
						if(point[2] > y) point[2] = y; if(point[3] < y)	point[3] = y;
					}
				}
			}
			
		}
		else{	//マスク画像がない場合
			
			//切り取りピクセル範囲の検索
			for(int y=0; y<dy; y++){
				for(int x=0; x<dx; x++){
					if(getA( cutPixels[dx*y+x] ) != 0){
						if(point[0] > x) point[0] = x; if(point[1] < x)	point[1] = x;
						if(point[2] > y) point[2] = y; if(point[3] < y)	point[3] = y;
					}
				}
			}
			
		}

		//切り取る画像が無い場合の処理
		if(point[1] - point[0] <= 0){
			return null;
		}
		if(point[3] - point[2] <= 0){
			return null;
		}
		
		//切り取った座標の補正
		point[0] = rivisonXY( point[0]+item.drawX, dx );
		point[1] = rivisonXY( point[1]+item.drawX, dx );
		point[2] = rivisonXY( point[2]+item.drawY, dy );
		point[3] = rivisonXY( point[3]+item.drawY, dy );
		
		return cutImage;
	}
	
	//-------------------------------------------------------------------------
	// マスク画像の色を反転する
	//-------------------------------------------------------------------------
	public static void maskInvert(){
    	
		int dx = MaskImage.getWidth();
		int dy = MaskImage.getHeight();
		DataBufferInt maskDataBuf = (DataBufferInt)MaskImage.getRaster().getDataBuffer();
		int maskPixcels[] = maskDataBuf.getData();
		
		//マスク画像のReverse
		for(int y=0; y<dy; y++){
			for(int x=0; x<dx; x++){
				int px = dx*y+x;
				int A = 255 - getA( maskPixcels[px] );
				maskPixcels[px] = IDP.setARGB( A, 0, 0, 0 );
			}
		}
    	
    }
	
	//-------------------------------------------------------------------------
	// 指定した行の横方向の輝度差をグレーで描き込んだ画像を返す
	//-------------------------------------------------------------------------
	public static BufferedImage serchLine( LayerItem item, int line ){
		
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);				//レイヤーの幅
		int dy = image.getHeight(null);				//レイヤーの高さ
		BufferedImage sarchImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = sarchImage.getGraphics();
		g.drawImage( image, 0, 0, null);
		BufferedImage copyImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		DataBufferInt copyDataBuf = (DataBufferInt)sarchImage.getRaster().getDataBuffer();
		Graphics g2 = copyImage.getGraphics();
		g2.drawImage( image, 0, 0, null);
		
		int serchPixels[] = copyDataBuf.getData();
		int copyPixels[] = copyDataBuf.getData();
		
		for(int x=0; x < dx-1; x++){
			int iC = serchPixels[dx*line+x];
			int iClf = serchPixels[dx*line+x+1];
			int RGB = ( getR(iC) + getG(iC) + getB(iC) )/3;
			int RGBlf = ( getR(iClf) + getG(iClf) + getB(iClf) )/3;
			
			int gX = RGBlf - RGB;
	        	gX = rivisonARGB(gX);
			copyPixels[dx*line+x] = setARGB( 255, gX, gX,gX );
		}
		
		return sarchImage;

	}
	
	
	
	
	public static BufferedImage textureEraserPreview(BufferedImage image, LayerItem item, int oldX, int oldY, int oldDms, float eOp, int dmin, int dmax, int sang, int aang, int maxTask) {
		int dx = item.getImage().getWidth();
		int dy = item.getImage().getHeight();
		double[][] Fs_A;
		double[][] Fs_R;
		double[][] Fs_G;
		double[][] Fs_B;
		double[][] ΔFs_R;
		double[][] ΔFs_G;
		double[][] ΔFs_B;
		double[][] Ft_R;
		double[][] Ft_G;
		double[][] Ft_B;
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		BufferedImage BGImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		DataBufferInt BGDataBuf = (DataBufferInt) BGImage.getRaster().getDataBuffer();
		Graphics g = returnImage.getGraphics();
		Graphics bg = BGImage.getGraphics();
		g.drawImage(item.getImage(), 0, 0, null);
		bg.drawImage(image, -item.drawX, -item.drawY, null);
		g.dispose();
		bg.dispose();
		int[] BGPixcels = BGDataBuf.getData();
		
		Fs_A = Ft_R = Fs_R = Fs_G = Fs_B =
		ΔFs_R = ΔFs_G = ΔFs_B = 
		Ft_R = Ft_G = Ft_B = null;
		
		{
			BufferedImage drawImage2 = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			Graphics2D d_g2 = (Graphics2D)drawImage2.getGraphics();
			int halfDim = oldDms/2;
			d_g2.fillOval(oldX-halfDim, oldY-halfDim, oldDms, oldDms);
			
			if(MaskImage != null) {
				int[] maskinset = getInset(oldX, oldY, oldDms, oldX, oldY, oldDms, dx, dy);
				maskCut(maskinset, dx, dy, eOp);
			}
			
			BufferedImage eraserImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			DataBufferInt eraserDataBuf = (DataBufferInt) eraserImage.getRaster().getDataBuffer();
			Graphics eraser_g = eraserImage.getGraphics();
			int[] eraserPixcels = eraserDataBuf.getData();
			eraser_g.drawImage(drawImage2, -item.drawX, -item.drawY, null);
			eraser_g.dispose();
			
			int sx, ex, sy, ey;
			if(item.drawX >= 0){
				sx = 0;
				ex = dx - item.drawX;
			} else {
				sx = -item.drawX;
				ex = dx;
			}
			if(item.drawY >= 0) {
				sy = 0;
				ey = dy - item.drawY;
			} else {
				sy = -item.drawY;
				ey = dy;
			}
			int[] inset = getInset(oldX-item.drawX, oldY-item.drawY, oldDms, oldX-item.drawX, oldY-item.drawY, oldDms, sx, sy, ex-1, ey-1);
			
			DataBufferInt dataBuf = (DataBufferInt) returnImage.getRaster().getDataBuffer();
			int[] pixcels = dataBuf.getData();
			
			Fs_A = new double[dx][dy];
			Fs_R = new double[dx][dy];
			Fs_G = new double[dx][dy];
			Fs_B = new double[dx][dy];
			ΔFs_R = new double[dx][dy];
			ΔFs_G = new double[dx][dy];
			ΔFs_B = new double[dx][dy];
			Ft_R = new double[dx][dy];
			Ft_G = new double[dx][dy];
			Ft_B = new double[dx][dy];
			
			// The inset bounds are inclusive: x runs from inset[CS.INSET_MIN_X] to inset[CS.INSET_MAX_X] and y from inset[CS.INSET_MIN_Y]
			// to inset[CS.INSET_MAX_Y].
			for(int y=inset[CS.INSET_MIN_Y]; y<=inset[CS.INSET_MAX_Y]; y++){
				for(int x=inset[CS.INSET_MIN_X]; x<=inset[CS.INSET_MAX_X]; x++){
					final int px = dx * y + x;
					final int FsC = pixcels[px];
					final int BGFsC = BGPixcels[px];
					Fs_A[x][y] = getA(FsC);
					Fs_R[x][y] = getR(FsC);
					Fs_G[x][y] = getG(FsC);
					Fs_B[x][y] = getB(FsC);
					Ft_R[x][y] = getR(BGFsC);
					Ft_G[x][y] = getG(BGFsC);
					Ft_B[x][y] = getB(BGFsC);
				}
			}
			final double[] Gxfil = {
					-1,0,1,
					-2,0,2,
					-1,0,1
			};
			final double[] Gyfil = {
					1,2,1,
					0,0,0,
					-1,-2,-1
			};
			
			// Build the guidance Laplacian, damping edges whose gradient direction lies in the chosen angle range
			int nx, ny;
			for(int y=inset[CS.INSET_MIN_Y]; y<=inset[CS.INSET_MAX_Y]; y++){
				for(int x=inset[CS.INSET_MIN_X]; x<=inset[CS.INSET_MAX_X]; x++){
					boolean angleR, angleG, angleB;
					angleR = angleG = angleB = false;
					boolean chack = true;
					for(int i=0; i<4; i++){
						nx = rivisonXY(x + iDx4[i], dx);
						ny = rivisonXY(y + iDy4[i], dy);
						if(Fs_A[nx][ny] == 0) {
							chack = false;
							break;
						}
					}
					if(chack){
						double GxR = 0;
						double GyR = 0;
						double GxG = 0;
						double GyG = 0;
						double GxB = 0;
						double GyB = 0;
						for(int i=0; i<9; i++){
							final int ax = rivisonXY(x + iDx9[i], dx);
							final int ay = rivisonXY(y + iDy9[i], dy);
							
							GxR += Fs_R[ax][ay] * Gxfil[i];
							GyR += Fs_R[ax][ay] * Gyfil[i];
							GxG += Fs_G[ax][ay] * Gxfil[i];
							GyG += Fs_G[ax][ay] * Gyfil[i];
							GxB += Fs_B[ax][ay] * Gxfil[i];
							GyB += Fs_B[ax][ay] * Gyfil[i];
						}
						double degR = Math.toDegrees(Math.atan2(GyR,GxR));
						double degG = Math.toDegrees(Math.atan2(GyG,GxG));
						double degB = Math.toDegrees(Math.atan2(GyB,GxB));
						degR = (degR >= 0)?degR : degR + 180;
						degG = (degG >= 0)?degG : degG + 180;
						degB = (degB >= 0)?degB : degB + 180;
						if(aang > 180)
						{
							if(degR>=sang || degR<=aang-180)angleR = true;
							if(degG>=sang || degG<=aang-180)angleG = true;
							if(degB>=sang || degB<=aang-180)angleB = true;
						} else {
							if(degR>=sang && degR<=aang)angleR = true;
							if(degG>=sang && degG<=aang)angleG = true;
							if(degB>=sang && degB<=aang)angleB = true;
						}
						
						for(int i=0; i<4; i++){
							nx = rivisonXY(x + iDx4[i], dx);
							ny = rivisonXY(y + iDy4[i], dy);
							if(angleR && Math.abs(Fs_R[nx][ny] - Fs_R[x][y]) > dmin && Math.abs(Fs_R[nx][ny] - Fs_R[x][y]) < dmax) ΔFs_R[x][y] += (Fs_R[nx][ny] - Fs_R[x][y])*((255-eOp)/255);
							else ΔFs_R[x][y] += (Fs_R[nx][ny] - Fs_R[x][y]);
							if(angleG && Math.abs(Fs_G[nx][ny] - Fs_G[x][y]) > dmin && Math.abs(Fs_G[nx][ny] - Fs_G[x][y]) < dmax) ΔFs_G[x][y] += (Fs_G[nx][ny] - Fs_G[x][y])*((255-eOp)/255);
							else ΔFs_G[x][y] += (Fs_G[nx][ny] - Fs_G[x][y]);
							if(angleB && Math.abs(Fs_B[nx][ny] - Fs_B[x][y]) > dmin && Math.abs(Fs_B[nx][ny] - Fs_B[x][y]) < dmax) ΔFs_B[x][y] += (Fs_B[nx][ny] - Fs_B[x][y])*((255-eOp)/255);
							else ΔFs_B[x][y] += (Fs_B[nx][ny] - Fs_B[x][y]);
						}
					}
				}
			}
			
			// Solve the Poisson equation per channel by successive over-relaxation
			double previou;
			double error = 0;
			final double Ω = 1.9;
			final double SOR = (1-Ω);
			int chack = 0;
			int nx_p, nx_s, ny_p, ny_s;
			while(chack < maxTask){
				error = 0;
				for(int y=inset[CS.INSET_MIN_Y]; y<=inset[CS.INSET_MAX_Y]; y++){
					for(int x=inset[CS.INSET_MIN_X]; x<=inset[CS.INSET_MAX_X]; x++){
						if(Fs_A[x][y] != 0 && getA(eraserPixcels[dx * y + x]) != 0){
							previou = Ft_R[x][y];
							nx_p = rivisonXYinset(x + 1, inset[CS.INSET_MIN_X], inset[CS.INSET_MAX_X]);
							nx_s = rivisonXYinset(x - 1, inset[CS.INSET_MIN_X], inset[CS.INSET_MAX_X]);
							ny_p = rivisonXYinset(y + 1, inset[CS.INSET_MIN_Y], inset[CS.INSET_MAX_Y]);
							ny_s = rivisonXYinset(y - 1, inset[CS.INSET_MIN_Y], inset[CS.INSET_MAX_Y]);

							Ft_R[x][y] = SOR*Ft_R[x][y] + Ω*((1.0f/4.0f)*(Ft_R[nx_p][y]+Ft_R[x][ny_p]+Ft_R[nx_s][y]+Ft_R[x][ny_s]-ΔFs_R[x][y]));
							if(error < Math.abs(Ft_R[x][y] - previou)) error = Math.abs(Ft_R[x][y] - previou);
						}
					}
				}
				chack++;
				if(error < 0.01) break;
			}
			while(chack < maxTask*2){
				error = 0;
				for(int y=inset[CS.INSET_MIN_Y]; y<=inset[CS.INSET_MAX_Y]; y++){
					for(int x=inset[CS.INSET_MIN_X]; x<=inset[CS.INSET_MAX_X]; x++){
						if(Fs_A[x][y] != 0 && getA(eraserPixcels[dx * y + x]) != 0){
							previou = Ft_G[x][y];
							nx_p = rivisonXYinset(x + 1, inset[CS.INSET_MIN_X], inset[CS.INSET_MAX_X]);
							nx_s = rivisonXYinset(x - 1, inset[CS.INSET_MIN_X], inset[CS.INSET_MAX_X]);
							ny_p = rivisonXYinset(y + 1, inset[CS.INSET_MIN_Y], inset[CS.INSET_MAX_Y]);
							ny_s = rivisonXYinset(y - 1, inset[CS.INSET_MIN_Y], inset[CS.INSET_MAX_Y]);

							Ft_G[x][y] = SOR*Ft_G[x][y] + Ω*((1.0f/4.0f)*(Ft_G[nx_p][y]+Ft_G[x][ny_p]+Ft_G[nx_s][y]+Ft_G[x][ny_s]-ΔFs_G[x][y]));
							if(error < Math.abs(Ft_G[x][y] - previou)) error = Math.abs(Ft_G[x][y] - previou);
						}
					}
				}
				chack++;
				if(error < 0.01) break;
			}
			while(chack < maxTask*3){
				error = 0;
				for(int y=inset[CS.INSET_MIN_Y]; y<=inset[CS.INSET_MAX_Y]; y++){
					for(int x=inset[CS.INSET_MIN_X]; x<=inset[CS.INSET_MAX_X]; x++){
						if(Fs_A[x][y] != 0 && getA(eraserPixcels[dx * y + x]) != 0){
							previou = Ft_B[x][y];
							nx_p = rivisonXYinset(x + 1, inset[CS.INSET_MIN_X], inset[CS.INSET_MAX_X]);
							nx_s = rivisonXYinset(x - 1, inset[CS.INSET_MIN_X], inset[CS.INSET_MAX_X]);
							ny_p = rivisonXYinset(y + 1, inset[CS.INSET_MIN_Y], inset[CS.INSET_MAX_Y]);
							ny_s = rivisonXYinset(y - 1, inset[CS.INSET_MIN_Y], inset[CS.INSET_MAX_Y]);

							Ft_B[x][y] = SOR*Ft_B[x][y] + Ω*((1.0f/4.0f)*(Ft_B[nx_p][y]+Ft_B[x][ny_p]+Ft_B[nx_s][y]+Ft_B[x][ny_s]-ΔFs_B[x][y]));
							if(error < Math.abs(Ft_B[x][y] - previou)) error = Math.abs(Ft_B[x][y] - previou);
						}
					}
				}
				chack++;
				if(error < 0.01) break;
			}
			
			// Alpha is taken from the layer unchanged, and only the colour channels come from the
			// solution. Pixels outside the brush keep the layer's own colours.
			for(int y=inset[CS.INSET_MIN_Y]; y<=inset[CS.INSET_MAX_Y]; y++){
				for(int x=inset[CS.INSET_MIN_X]; x<=inset[CS.INSET_MAX_X]; x++){
					int A = (int)Fs_A[x][y];
					int R = (int)Ft_R[x][y];
					int G = (int)Ft_G[x][y];
					int B = (int)Ft_B[x][y];
					R = rivisonARGB(R);
					G = rivisonARGB(G);
					B = rivisonARGB(B);
					if(Fs_A[x][y] != 0 && getA(eraserPixcels[dx * y + x]) != 0) pixcels[dx * y + x] = setARGB(A, R, G, B);
				}
			}
		}
		return returnImage;
	}
	public static BufferedImage vertical(LayerItem item) {
		BufferedImage image = item.getImage();
		int dx = image.getWidth();
		int dy = image.getHeight();
		
		BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		Graphics gg = Image.getGraphics();
		gg.drawImage(image, 0, 0, null);
		DataBufferInt DataBuf = (DataBufferInt) Image.getRaster().getDataBuffer();
		int[] returnPixels = DataBuf.getData();
		
		BufferedImage cutImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		DataBufferInt cutDataBuf = (DataBufferInt) cutImage.getRaster().getDataBuffer();
		int[] cutPixels = cutDataBuf.getData();
		int[] point = new int[4];
		point[0] = dx-1;
		point[1] = 0;
		point[2] = dy-1;
		point[3] = 0;
		
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		Graphics g = returnImage.getGraphics();
		int[] maskPixcels = null;
		if(MaskImage != null){
			BufferedImage maskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage, -item.drawX, -item.drawY, null);
			DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();

			for(int y=0; y<dy; y++)
				for(int x=0; x<dx; x++){
					if(getA(maskPixcels[dx * y + x]) != 0) {
						cutPixels[dx * y + x] = returnPixels[dx * y + x];
						if(point[0] > x) point[0] = x;
						if(point[1] < x) point[1] = x;
						if(point[2] > y) point[2] = y;
						if(point[3] < y) point[3] = y;
					} else {
						returnPixels[dx * y + x] = 0;
					}
				}
			
			g.drawImage(cutImage, 0, point[2]+point[3]+1, dx, -dy, null);
		} else {
			g.drawImage(image, 0, dy, dx, -dy, null);
		}
		g.dispose();
		gg.dispose();
		return returnImage;
	}
	public static BufferedImage horizontal(LayerItem item) {
		BufferedImage image = item.getImage();
		int dx = image.getWidth();
		int dy = image.getHeight();
		
		BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		Graphics gg = Image.getGraphics();
		gg.drawImage(image, 0, 0, null);
		DataBufferInt DataBuf = (DataBufferInt) Image.getRaster().getDataBuffer();
		int[] returnPixels = DataBuf.getData();
		
		BufferedImage cutImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		DataBufferInt cutDataBuf = (DataBufferInt) cutImage.getRaster().getDataBuffer();
		int[] cutPixels = cutDataBuf.getData();
		int[] point = new int[4];
		point[0] = dx-1;
		point[1] = 0;
		point[2] = dy-1;
		point[3] = 0;
		
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		Graphics g = returnImage.getGraphics();
		int[] maskPixcels = null;
		if(MaskImage != null){
			BufferedImage maskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage, -item.drawX, -item.drawY, null);
			DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
			
			for(int y=0; y<dy; y++)
				for(int x=0; x<dx; x++){
					if(getA(maskPixcels[dx * y + x]) != 0) {
						cutPixels[dx * y + x] = returnPixels[dx * y + x];
						if(point[0] > x) point[0] = x;
						if(point[1] < x) point[1] = x;
						if(point[2] > y) point[2] = y;
						if(point[3] < y) point[3] = y;
					} else {
						returnPixels[dx * y + x] = 0;
					}
				}
			
			g.drawImage(cutImage, point[0]+point[1]+1, 0, -dx, dy, null);
		} else {
			g.drawImage(image, dx, 0, -dx, dy, null);
		}
		g.dispose();
		gg.dispose();
		return returnImage;
	}

	public static BufferedImage custom(BufferedImage image, LayerItem item, double[] customVal, int offset, double sc){
		int mVal = 1;
		int river = 3;
		// a 5x5 kernel is used as soon as any weight on the outer ring is set
		for(int i=0; i<5; i++){
			if(customVal[i] != 0) {
				river = 5;
				mVal = 2;
				break;
			}
		}
		if(river == 3){
			for(int i=20; i<25; i++){
				if(customVal[i] != 0) {
					river = 5;
					mVal = 2;
					break;
				}
			}
		}
		if(river == 3){
			for(int i=9; i<=19; i+=5){
				if(customVal[i] != 0) {
					river = 5;
					mVal = 2;
					break;
				}
			}
		}
		if(river == 3){
			for(int i=5; i<=15; i+=5){
				if(customVal[i] != 0) {
					river = 5;
					mVal = 2;
					break;
				}
			}
		}
		
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		Graphics g = Image.getGraphics();
		g.drawImage(image, 0, 0, null);
		DataBufferInt DataBuf = (DataBufferInt) Image.getRaster().getDataBuffer();
		
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		DataBufferInt returnDataBuf = (DataBufferInt) returnImage.getRaster().getDataBuffer();
		int[] maskPixcels = null;
		if(MaskImage != null){
			BufferedImage maskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage, -item.drawX, -item.drawY, null);
			DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int[] destPixels = DataBuf.getData();
		int[] returnPixels = returnDataBuf.getData();
		
		if(river == 3){
			for(int y=0; y<dy; y++)
				for(int x=0; x<dx; x++){
					if(MaskImage == null || getA(maskPixcels[dx * y + x]) != 0){
						int A = getA(destPixels[dx * y + x]);
						int R = 0;
						int G = 0;
						int B = 0;
						for(int ry=0; ry<river; ry++)
							for(int rx=0; rx<river; rx++){
								int nx = rivisonXY(x + rx-mVal, dx);
								int ny = rivisonXY(y + ry-mVal, dy);
								int iC = destPixels[dx * ny + nx];
								R += getR(iC)*customVal[5*(ry+1)+(rx+1)];
								G += getG(iC)*customVal[5*(ry+1)+(rx+1)];
								B += getB(iC)*customVal[5*(ry+1)+(rx+1)];
							}
						R = (int)(R/sc)+offset;
						G = (int)(G/sc)+offset;
						B = (int)(B/sc)+offset;
						R = rivisonARGB(R);
						G = rivisonARGB(G);
						B = rivisonARGB(B);
						returnPixels[dx * y + x] = setARGB(A, R, G, B);
					} else {
						returnPixels[dx * y + x] = destPixels[dx * y + x];
					}
				}
				
			//0, 1, 2, 3, 4,
			//5, 6, 7, 8, 9,
			//10, 11, 12,13, 14,
			//15, 16, 17, 18, 19,
			//20, 21, 22, 23, 24,
		} else {
			for(int y=0; y<dy; y++)
				for(int x=0; x<dx; x++){
					if(MaskImage == null || getA(maskPixcels[dx * y + x]) != 0){
						int A = getA(destPixels[dx * y + x]);
						int R = 0;
						int G = 0;
						int B = 0;
						for(int ry=0; ry<river; ry++)
							for(int rx=0; rx<river; rx++){
								int nx = rivisonXY(x + rx-mVal, dx);
								int ny = rivisonXY(y + ry-mVal, dy);
								int iC = destPixels[dx * ny + nx];
								R += getR(iC)*customVal[5*ry+rx];
								G += getG(iC)*customVal[5*ry+rx];
								B += getB(iC)*customVal[5*ry+rx];
							}
						R = (int)(R/sc)+offset;
						G = (int)(G/sc)+offset;
						B = (int)(B/sc)+offset;
						R = rivisonARGB(R);
						G = rivisonARGB(G);
						B = rivisonARGB(B);
						returnPixels[dx * y + x] = setARGB(A, R, G, B);
					} else {
						returnPixels[dx * y + x] = destPixels[dx * y + x];
					}
				}
			//0, 1, 2, 3, 4,
			//5, 6, 7, 8, 9,
			//10, 11, 12,13, 14,
			//15, 16, 17, 18, 19,
			//20, 21, 22, 23, 24,
		}
		
		g.dispose();
		return returnImage;
	}
	public static void changeLayerSize(LayerItem item, double dx, double dy, int width, int height){
		BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = newImage.getGraphics();
		g.drawImage(item.getImage(), 0, 0, width, height, null);
		
		item.setImage(newImage);
		
		item.drawX *= dx;
		item.drawY *= dy;
	}

	public static BufferedImage rotate(Image image, double sc, int rx, int ry){
		BufferedImage Buff = null;
		if(image != null){
			final int dx = image.getWidth(null);
			final int dy = image.getHeight(null);
			Buff = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = (Graphics2D)Buff.getGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.rotate(sc, rx, ry);
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		return Buff;
	}
	//	変換系
	//	透視図法変換
	public static BufferedImage perspective( BufferedImage image, int cpX[], int cpY[], int dx, int dy ) {
		int sw = image.getWidth();
		int sh = image.getHeight();

		// イメージ取得
		DataBufferInt DataBuf = (DataBufferInt)image.getRaster().getDataBuffer();
		int[] Pixels = DataBuf.getData();

		BufferedImage returnImage = new BufferedImage( dx,dy, BufferedImage.TYPE_INT_ARGB );
		DataBufferInt returnDataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
		int[] returnPixels = returnDataBuf.getData();

		// 画像範囲
		int sx = rivisonXY( Math.min( Math.min( cpX[0], cpX[1] ), Math.min( cpX[2], cpX[3] ) ), dx );
		int ex = rivisonXY( Math.max( Math.max( cpX[0], cpX[1] ), Math.max( cpX[2], cpX[3] ) ), dx );
		int sy = rivisonXY( Math.min( Math.min( cpY[0], cpY[1] ), Math.min( cpY[2], cpY[3] ) ), dy );
		int ey = rivisonXY( Math.max( Math.max( cpY[0], cpY[1] ), Math.max( cpY[2], cpY[3] ) ), dy );

		if( sx == ex ) return returnImage;
		if( sy == ey ) return returnImage;

		// The corners are taken relative to corner 0, and the sums are done in double so that
		// they cannot overflow.
		double x1 = cpX[1]-cpX[0], x2 = cpX[2]-cpX[0], x3 = cpX[3]-cpX[0];
		double y1 = cpY[1]-cpY[0], y2 = cpY[2]-cpY[0], y3 = cpY[3]-cpY[0];
		double c123 = x1*y2 - x2*y1;
		double c134 = x2*y3 - x3*y2;
		double c124 = x1*y3 - x3*y1;
		double c1234 = c123+c134;
		double c234 = c1234 - c124;
		double d11 = c123 - c124;
		double d22 = c134 - c124;

		double A0,B0,C0,A1,B1,C1,A2,B2,C2;
		A1 = -c123*c234*y3;
		B1 =  c123*c234*x3;
		C1 =  0;
		A2 =  c134*c234*y1;
		B2 = -c134*c234*x1;
		C2 =  0;
		A0 = d22*c134*y1 - d11*c123*y3;
		B0 = d11*c123*x3 - d22*c134*x1;
		C0 = -c123*c124*c134;
			
		// The two results are fractions 0..1 of the source, first down (corner 0 to 1), then
		// across (corner 0 to 3); the pixel is read from the whole source picture. Only pixels
		// inside the shape are written, so the rest of the dx by dy result stays transparent.
		for ( int y=sy; y<=ey; ++y ) {
			for ( int x=sx;x<=ex; ++x ) {
				double px = x-cpX[0], py = y-cpY[0];
				double v = ( A1*px+B1*py+C1 )/( A0*px+B0*py+C0 );
				double u = ( A2*px+B2*py+C2 )/( A0*px+B0*py+C0 );
				double fx = Math.rint( u*(sw-1) ), fy = Math.rint( v*(sh-1) );
				if( !( fx >= 0 && fx < sw && fy >= 0 && fy < sh ) ) continue;
				returnPixels[dx*y+x] = Pixels[sw*(int)fy+(int)fx];
			}
		}
		
		return returnImage;
	}
	
	//	セピア
	public static BufferedImage sepia( LayerItem item ) {
		
		//	イメージ読み込み
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		g.drawImage( image, 0, 0, null);

		// イメージ取得
		DataBufferInt DataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
		int[] maskPixcels = null;
		if ( MaskImage != null ) {
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage, -item.drawX, -item.drawY, null);
			DataBufferInt mask_DataBuf = (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int[] destPixels = DataBuf.getData();
		

		for( int y=0; y<dy; y++ ) {
			for( int x=0; x<dx; x++ ) {
				if ( MaskImage == null || IDP.getA( maskPixcels[dx*y+x] ) != 0 ) {
					int iC = destPixels[dx*y+x];
					int A = IDP.getA( iC );
					int R = IDP.getR( iC );
					int G = IDP.getG( iC );
					int B = IDP.getB( iC );
					double Y = 0.299*R + 0.587*G + 0.114*B;
					R = (int)(Y/255*240);
					G = (int)(Y/255*200);
					B = (int)(Y/255*145);
					destPixels[dx*y+x] = IDP.setARGB( A, R, G, B );
				}
			}
		}
		g.dispose();

		return returnImage;
	}
	//**	マスク	***************************************************************
	public static int[] getTrimmingPoint( int dx, int dy ){
		int[] point = new int[4];
		
		point[0] = dx - 1;
		point[1] = 0;
		point[2] = dy - 1;
		point[3] = 0;

		int[] maskPixcels = null;
		BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics mask_g = maskImage.getGraphics();
		mask_g.drawImage( MaskImage, 0, 0, null);
		DataBufferInt mask_DataBuf = (DataBufferInt)maskImage.getRaster().getDataBuffer();
		maskPixcels = mask_DataBuf.getData();
		mask_g.dispose();

		for( int y=0; y<dy; y++ ) {
			for( int x=0; x<dx; x++ ) {
				if ( IDP.getA( maskPixcels[dx*y+x] ) != 0 ) {
					if ( point[0] > x )			point[0] = x;
					if ( point[1] < x )			point[1] = x;
					if ( point[2] > y )			point[2] = y;
					if ( point[3] < y )			point[3] = y;
				}
			}
		}
			
		return point;
	}
	//***	トリミング実行	*****************************************************
	public static void trimmingLayer( LayerItem item, int[] trm, int width, int height ) {
		BufferedImage returnImage = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		g.drawImage( item.getImage(), -trm[0], -trm[2], null);
		g.dispose();

		item.setImage( returnImage );
	}

	//**	クリップボード	*******************************************************
	//	クリップボード取得
	public static Image getClipboardImage() {
		Toolkit kit = Toolkit.getDefaultToolkit();
		Clipboard clip = kit.getSystemClipboard();

		Image image;
		try {
			image = (Image)clip.getData(DataFlavor.imageFlavor);
		} catch(UnsupportedFlavorException e){
			image = null;
		} catch(IOException e) {
			image = null;
		}
		return image;
	}
	//	クリップボードデータ設定
	public static Clipboard setClipboardImage( BufferedImage image ) {
		Toolkit kit = Toolkit.getDefaultToolkit();
		Clipboard clip = kit.getSystemClipboard();

		ImageSelection iSl = new ImageSelection(image);
		clip.setContents( iSl, iSl );

		return clip;
	}
}
