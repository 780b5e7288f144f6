package main;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import window.layer.ColorChanel;
import window.layer.LayerItem;

public class IDP {
	private static BufferedImage MaskImage = null;

	static int[] iDx9;
	static int[] iDy9;
	static int[] iDx5;
	static int[] iDy5;
	/**
	 * Applies the 4-neighbour Laplacian to the layer. iDx5 and iDy5 must hold at least 5 offsets,
	 * and index i of each is paired with filter[i].
	 */
	public static Image laplacian4dir(LayerItem item) {
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);

		// Draws into a TYPE_INT_ARGB copy so the DataBufferInt cast and the packed ARGB layout
		// hold whatever type the layer image has.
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
			// Shifts by the layer's drawX and drawY so that mask pixel (x, y) lines up with layer
			// pixel (x, y). Mask area outside MaskImage stays alpha 0.
			mask_g.drawImage(MaskImage, -item.drawX, -item.drawY, null);
			DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster()
					.getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}

		for (int y = 0; y < dy; y++) {
			for (int x = 0; x < dx; x++) {
				if (MaskImage != null) {
					// Where the mask alpha is 0, the source pixel is copied unchanged.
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
					// Neighbours past the edge are clamped to the border pixel, so edge pixels
					// reuse themselves.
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

				// Sums range from -1020 to 1020 and are clamped to 0..255, so flat areas and
				// negative responses become 0.
				iRsum = rivisonARGB(iRsum);
				iGsum = rivisonARGB(iGsum);
				iBsum = rivisonARGB(iBsum);

				// Alpha comes from the centre pixel only.
				returnDestPixels[dx * y + x] = setARGB(A, iRsum, iGsum, iBsum);
			}
		}
		g.dispose();
		return returnImage;
	}

	/**
	 * Applies the 8-neighbour Laplacian. iDx9 and iDy9 must hold at least 9 offsets paired with
	 * filter.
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
				// Alpha is the integer mean of the 9 neighbours, so it softens at alpha edges.
				int aveA = iAsum / 9;
				returnDestPixels[dx * y + x] = setARGB(aveA, iRsum, iGsum,
						iBsum);
			}
		}
		g.dispose();
		return returnImage;
	}

	/**
	 * r, g, b, max and min are on the 0..255 scale, and the result is in degrees in [0, 360).
	 * Example: r=255, g=0, b=128 gives 60*(0-128)/255 = -30.1, then 329.9.
	 */
	public static double getH(double r, double g, double b, double max,
			double min, double S) {
		double H = 0.0;
		// A zero saturation means max == min, so this branch also avoids dividing by zero.
		if (S == 0.0) {
			H = 0.0;
		} else {
			if (r == max) {
				H = (60.0) * (g - b) / (max - min);
			} else if (g == max) {
				H = 120.0 + (60.0) * (b - r) / (max - min);
			} else {
				H = 240.0 + (60.0) * (r - g) / (max - min);
			}
			if (H < 0.0) {
				H = H + 360;
			}
		}
		return H;
	}

	public static double getS(double max, double min) {
		double S = 0.0;
		// Black (max 0) gets S 0 instead of dividing by zero.
		if (max > 0.0) {
			S = (max - min) / max;
		}else

		{
			S = 0.0;
		}
		return S;
	}

	public static double getV(double max) {
		double V = 0.0;
		V = max / 255.0;
		return V;
	}

	public static int HSVtoRGB(int alpha, double H, double S, double V) {
		double R = 0.0;
		double G = 0.0;
		double B = 0.0;
		// Values within 0.01 of 0 or 1 are snapped to the bound.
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

		// Wraps H into [0, 360]. 360 is then mapped to 0 so that i stays in 0..5 and a case always
		// matches.
		while ((H < 0.0) || (360.0 < H)) {
			if (H < 0.0) {
				H = H + 360.0;
			}
			if (H > 360.0) {
				H = H - 360.0;
			}
		}

		if (H == 360.0) {
			H = 0.0;
		}

		H /= 60.0;
		int i = (int) Math.floor(H);
		// Example: H=90, S=1, V=1 gives H/60=1.5, i=1 and f=0.5, so q=0.5. That is R=128, G=255,
		// B=0.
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
		// Rounds half up and then clamps to 0..255.
		int blue = (int) Math.floor(B * 255.0 + 0.5);
		blue = blue > 255 ? 255 : (blue < 0 ? 0 : blue);
		int green = (int) Math.floor(G * 255.0 + 0.5);
		green = green > 255 ? 255 : (green < 0 ? 0 : green);
		int red = (int) Math.floor(R * 255.0 + 0.5);
		red = red > 255 ? 255 : (red < 0 ? 0 : red);
		int argb = setARGB(alpha, red, green, blue);
		return argb;
	}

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
			return setARGB(255, 0, 0, 0);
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
				// Grey is the integer mean of the three channels.
				int ave = (red + green + blue) / 3;
				return setARGB(alpha, ave, ave, ave);
			}

			int argb = setARGB(alpha, red, green, blue);
			return argb;
		}
	}

	//////////////////// 数値エラー補正メソッド////////////////////////////////////
	public static int rivisonARGB(int argb) {
		if (argb > 255) {
			argb = 255;
		} else if (argb < 0) {
			argb = 0;
		}
		return argb;
	}

	public static double rivisonSV(double sv) {
		if (sv > 0.99) {
			sv = 1.0;
		} else if (sv < 0.01) {
			sv = 0.0;
		}
		return sv;
	}

	public static int rivisonH(int h) {
		if (h > 360) {
			h = 360;
		} else if (h < 0) {
			h = 0;
		}
		return h;
	}

	public static double rivisonARGB(double argb) {
		if (argb > 255) {
			argb = 255;
		} else if (argb < 0) {
			argb = 0;
		}
		return argb;
	}

	/**
	 * Clamps a coordinate to 0..dxy-1.
	 */
	public static int rivisonXY(int xy, int dxy) {
		if (xy < 0) {
			xy = 0;
		} else if (xy > dxy - 1) {
			xy = dxy - 1;
		}
		return xy;
	}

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
		// Each component must already be within 0..255, or its bits spill into the neighbouring
		// channel.
		return (A << 24) | (R << 16) | (G << 8) | B;
	}

	//////////////////////////////////// ＡＲＧＢからＲＧＢ値に変換する//////////
	public static int getR(int rgb) {
		// Masking with 0xff cancels the sign extension of >>, so results are always 0..255.
		int R = (rgb >> 16) & 0x000000ff;
		return R;
	}

	public static int getG(int rgb) {
		int G = (rgb >> 8) & 0x000000ff;
		return G;
	}

	public static int getB(int rgb) {
		int B = (rgb & 0x000000ff);
		return B;
	}

	public static int getA(int rgb) {
		int A = (rgb >> 24) & 0x000000ff;
		return A;
	}

	////////////////////////////// イメージからカラーチャネルに応じた画像を生成する/
	public static BufferedImage getChanelImage(BufferedImage conposeImage,
			ColorChanel chanel) {

		// With no channel, the same composite instance is returned unless a mask is set. Channel
		// types other than 1 and 2 give null.
		if (chanel == null) {

			if (MaskImage == null) {
				return conposeImage;
			}

			return getMaskLapImage(conposeImage);
		} else if (chanel.getChnelType() == 1) {
			return getRGBImage(conposeImage, chanel);
		} else if (chanel.getChnelType() == 2) {
			return getHSVImage(conposeImage, chanel);
		}

		return null;
	}

	/**
	 * The mask is drawn at 0,0 here, so it is aligned to the composite rather than to a layer.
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
		mask_g.drawImage(MaskImage, 0, 0, null);
		DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster()
				.getDataBuffer();
		int[] maskPixcels = mask_DataBuf.getData();
		mask_g.dispose();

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

				// Unselected components are forced to H=0, S=1 and V=1. Without hue the output is
				// grey.
				pH = chanel.isCh1() ? pH : 0.0;
				pS = chanel.isCh2() ? pS : 1.0;
				pV = chanel.isCh3() ? pV : 1.0;
				boolean mono = !chanel.isCh1();

				if (MaskImage != null) {
					int mA = getA(maskPixcels[dx * y + x]);
					pA = rivisonARGB(pA - (255 - mA) / 3);

				}

				// With only saturation selected, S is shown directly as grey, truncated (S=0.5
				// gives 127).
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

				// Unselected RGB channels are zeroed and alpha is kept.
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
	 * The mask is held in a static field and is used by every later filter and channel call until
	 * it is replaced or cleared with null.
	 */
	public static void setMask(BufferedImage maskImage) {
		if (maskImage == null) {
			MaskImage = null;
		} else {
			MaskImage = maskImage;
		}
	}

}
