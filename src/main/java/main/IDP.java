package main;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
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
		BufferedImage image = item.getImage();
		int dx = image.getWidth( null );
		int dy = image.getHeight( null );
		// S and V arrive as percentages, e.g. S = 20 adds 0.2 to the saturation.
		S /= 100;
		V /= 100;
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
			// The mask is shifted by the layer's draw offset so that mask pixel (drawX + x, drawY
			// + y) lands on index dx * y + x, matching destPixels.
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );// マスクイメージを加工対象の位置に合わせて貼り付け
			DataBufferInt mask_DataBuf = ( DataBufferInt ) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		// destPixels is the raster's own backing array, so writing into it edits returnImage
		// directly.
		int destPixels[] = DataBuf.getData();

		for ( int y = 0; y < dy; y++ ) {
			for ( int x = 0; x < dx; x++ ) {
				// Pixels where the mask is fully transparent are skipped and keep the copyImage
				// value pasted above; any non-zero mask alpha applies the full adjustment.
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
				double P_min = Math.min( pR, Math.min( pG, pB ) );

				double pV = getV( P_max ) + V;
				double pS = getS( P_max, P_min );
				// Near-grey pixels keep their saturation because their hue is meaningless, and
				// raising it would tint them.
				if ( pS >= 0.01 ) {// 彩度が1%以上の場合、彩度調整
					pS = rivisonSV( pS + S );
				}
				// getH receives the already adjusted pS, so this step must stay after the
				// saturation step.
				double pH = getH( pR, pG, pB, P_max, P_min, pS ) + H;

				// ピクセルデータ設定
				destPixels[dx * y + x] = HSVtoRGB( pA, pH, pS, pV );
			}
		}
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
		// The divisor becomes 1 - d: d = 0 leaves colours unchanged, d = 0.5 doubles them, d = -1
		// halves them, and d = 1 gives a zero divisor.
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

				// Luminance is the plain integer mean, e.g. (10, 20, 31) gives 20; a pixel below
				// the threshold becomes black, otherwise white, and alpha is kept.
				int Y = ( R + G + B ) / 3;
				int val;
				if ( Y < threshold ) {
					val = 0;
				} else {
					val = 255;
				}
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
		BufferedImage image = item.getImage();
		int dx = image.getWidth( null );
		int dy = image.getHeight( null );
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		// This filter inverts the layer image itself rather than a copy. Since 255 minus a channel
		// always stays within 0..255, no clamping is needed.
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
		// Same mapping as in brightness(): the divisor becomes 1 - bri.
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
				if ( R < lTh ) {
					R = 0;
				} else if ( R > hTh ) {
					R = 255;
				} else {
					// A linear stretch maps lTh to 0 and hTh to 255, e.g. lTh = 50, hTh = 200, R =
					// 125 gives 255 / 150 * 75 = 127.5, truncated to 127.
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
				// Brightness is applied after the contrast stretch, to the truncated stretched
				// value, so swapping the two steps changes the result.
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
					// Same stretch as in brightnessContrast. Its result already lies in 0..255, so
					// no clamping follows. When lTh equals hTh, a channel equal to both gives 255
					// / 0 * 0, which is NaN and casts to 0.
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
		// The kernel is (2 * mVal + 1) squared, e.g. mVal = 2 gives a 5x5 matrix; it is indexed as
		// ND[x][y] with the centre at [mVal][mVal].
		double[][] ND = new double[river][river];

		// ガウス関数の定数(k1)と指数部分の計数(k2)
		double k1 = 1 / ( 2 * Math.PI * σ * σ );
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
				// Dividing by exp equals k1 * exp(-(nx² + ny²) / (2σ²)), so the centre cell gets
				// the largest weight.
				ND[rx][ry] = k1 / Math.exp( ( nx * nx + ny * ny ) / k2 );
				total += ND[rx][ry];
				expTotal += 1 / Math.exp( ( nx * nx + ny * ny ) / k2 );
			}
		}

		// とりあえず正規化
		for ( int ry = 0; ry < river; ry++ ) {
			for ( int rx = 0; rx < river; rx++ ) {
				// After this loop the weights sum to 1, so k1 cancels out and each blurred channel
				// stays within 0 to 255 without clamping.
				ND[rx][ry] /= total;
			}
		}

		// 計算実行
		// イメージ情報を取得（幅＆高さ）
		int dx = copyImage.getWidth( null );
		int dy = copyImage.getHeight( null );
		BufferedImage Image = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = Image.getGraphics();
		g.drawImage( copyImage, 0, 0, null );// 元のImageのコピーを先に貼り付け
		DataBufferInt DataBuf = ( DataBufferInt ) Image.getRaster().getDataBuffer();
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
		// Blurred values go to a separate buffer while neighbours are still read from destPixels,
		// so pixels already blurred never feed into later ones; writing back into destPixels would
		// smear the result in scan order.
		int returnPixels[] = returnDataBuf.getData();

		for ( int y = 0; y < dy; y++ ) {
			for ( int x = 0; x < dx; x++ ) {
				if ( MaskImage != null && getA( maskPixcels[dx * y + x] ) == 0 ) {
					// Here returnImage starts fully transparent, unlike in the other filters, so
					// pixels outside the mask must be copied over explicitly or they would be
					// lost.
					returnPixels[dx * y + x] = destPixels[dx * y + x];
					continue;
				}
				// Alpha is taken from the centre pixel only; only R, G and B are blurred.
				int A = getA( destPixels[dx * y + x] );
				double R = 0;
				double G = 0;
				double B = 0;
				for ( int ry = -mVal; ry <= mVal; ry++ ) {
					for ( int rx = -mVal; rx <= mVal; rx++ ) {
						// Neighbour coordinates pass through rivisonXY before indexing, because
						// near the border x + rx and y + ry fall outside 0..dx-1 and 0..dy-1.
						int nx = rivisonXY( x + rx, dx );
						int ny = rivisonXY( y + ry, dy );
						int iC = destPixels[dx * ny + nx];
						R += getR( iC ) * ND[rx + mVal][ry + mVal];
						G += getG( iC ) * ND[rx + mVal][ry + mVal];
						B += getB( iC ) * ND[rx + mVal][ry + mVal];
					}
				}
				// The weighted sums are truncated, not rounded.
				returnPixels[dx * y + x] = setARGB( A, ( int ) R, ( int ) G, ( int ) B );
			}
		}
		g.dispose();
		return returnImage;
	}

}
