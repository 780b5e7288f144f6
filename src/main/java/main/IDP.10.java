package main;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;

// Image processing helpers: flood-fill masking by HSV similarity, mask opening and closing,
// connected-region counting and noise removal, and image scaling.
public class IDP {
	
	/**
	 * Shared mask used by maskOpning, maskClosing and noisecut. It must be set to an image backed
	 * by an int buffer before any of them runs, because each casts its data buffer and indexes it
	 * as y * width + x.
	 */
	private static BufferedImage MaskImage = null;
	
	/**
	 * Scratch state for one countPixcel walk. noisecut resets both before each walk, so two walks
	 * must not run at the same time.
	 */
	private static int connectCount = 0;
	private static ArrayList<Integer> connectPixcels = new ArrayList<>();
	
	// Scanline flood fill: marks in the mask every pixel reachable from (x, y) whose colour lies within the HSV ranges.
	private static void fillRectHSV2(int x, int y, int[] pixels, int[] maskPixels, double H, double S, double V,int Hrange, double Srange, double Vrange, int dx, int dy) {
		// Alpha 255 marks a pixel as already filled, which stops the recursion from coming back to
		// it.
		if (getA(maskPixels[y * dx + x]) == 255) {
			return;
		}
		
		// The seed is marked before any colour test, so the start pixel always ends up in the
		// mask.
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
		// After both loops, leftX and rightX hold how many extra pixels were filled on each side.
		// Both being 0 means the run is the seed alone.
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
					fillRectHSV2(x, y+1, pixels, maskPixels, H, S, V, Hrange, Srange, Vrange,dx,dy);
				}
			} else {
				boolean con = false;
				for (int i = x - leftX; i < x + rightX; i++) {
					if(maskPixels[(y+1)*dx+i]==0){
						// contiguousHSV2 returns true for out-of-range colours. This branch seeds
						// at an in-range pixel that is followed by an out-of-range one. The else
						// branch seeds at the first in-range pixel after an out-of-range one.
						if (!contiguousHSV2(pixels[(y + 1) * dx + i], H, S, V,
								Hrange, Srange, Vrange) && contiguousHSV2(pixels[(y + 1) * dx + i + 1], H, S, V, Hrange, Srange, Vrange)) {
							fillRectHSV2(i,y+1,pixels,maskPixels, H, S, V, Hrange, Srange, Vrange, dx, dy);
							con=true;
						} else if (contiguousHSV2(pixels[(y + 1) * dx + i], H, S, V,
								Hrange, Srange, Vrange) && !contiguousHSV2(pixels[(y + 1) * dx + i + 1], H, S, V, Hrange, Srange, Vrange)) {
							fillRectHSV2(i+1,y+1,pixels,maskPixels, H, S, V, Hrange, Srange, Vrange, dx, dy);
						}
						// If no stretch ended inside the span, the last checked pixel seeds a fill
						// when it is in range.
						if(!con && i==x+rightX-1 && !contiguousHSV2(pixels[(y + 1) * dx + i], H, S, V,
								Hrange, Srange, Vrange)){
							fillRectHSV2(i,y+1,pixels,maskPixels, H, S, V, Hrange, Srange, Vrange, dx, dy);
						}
					}
				}
			}
		}

		// The same scan is repeated for the row above.
		if (y != 0) {
			if (leftX == 0 && rightX == 0) {
				if (!contiguousHSV2(pixels[(y - 1) * dx + x], H, S, V,
						Hrange, Srange, Vrange) && maskPixels[(y-1)*dx+x]==0) {
					fillRectHSV2(x, y - 1, pixels, maskPixels, H, S, V, Hrange, Srange, Vrange,dx,dy);
				}
			} else {
				boolean con = false;
				for (int i = x - leftX; i < x + rightX; i++) {
					if((y-1)*dx+i>=0 && maskPixels[(y-1)*dx+i]==0){
						if (!contiguousHSV2(pixels[(y - 1) * dx + i], H, S, V,
								Hrange, Srange, Vrange) && contiguousHSV2(pixels[(y - 1) * dx + i + 1], H, S, V, Hrange, Srange, Vrange)) {
							fillRectHSV2(i,y-1,pixels,maskPixels, H, S, V, Hrange, Srange, Vrange, dx, dy);
							con=true;
						} else if (contiguousHSV2(pixels[(y - 1) * dx + i], H, S, V,
								Hrange, Srange, Vrange) && !contiguousHSV2(pixels[(y - 1) * dx + i + 1], H, S, V, Hrange, Srange, Vrange)) {
							fillRectHSV2(i+1,y-1,pixels,maskPixels, H, S, V, Hrange, Srange, Vrange, dx, dy);
						}
						if(!con && i==x+rightX-1 && !contiguousHSV2(pixels[(y - 1) * dx + i], H, S, V,
								Hrange, Srange, Vrange)){
							fillRectHSV2(i,y-1,pixels,maskPixels, H, S, V, Hrange, Srange, Vrange, dx, dy);
						}
					}
				}
			}
		}
	}	
	
	// Returns true when the colour lies outside the given HSV ranges around the base colour.
	private static boolean contiguousHSV(int color,int r,int g,int b,int Hrg,double Srg,double Vrg){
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
		// Hue wraps at 360. When the pixel hue is within Hrg of 0, both hues are shifted by Hrg so
		// the gap is measured across the wrap. Example: pH 5, bH 355, Hrg 10 becomes 15 and 5, a
		// gap of 10, which is in range.
		if(pH-Hrg < 0){
			pH +=Hrg;
			bH +=Hrg;
			if(bH>360){
				bH -=360;
			}
		}
		// This is the mirror case for a pixel hue within Hrg of 360. Example: pH 355, bH 5, Hrg 10
		// becomes 345 and 355.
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
		double bH360 = 360 - bH;
		// A gap larger than Hrg still counts as in range when the pixel hue plus the distance from
		// the base hue up to 360 fits within Hrg. Example: bH 355, pH 3, Hrg 10 gives 3 + 5 = 8,
		// so the pixel is in range.
		if (Math.abs(pH0 - bH0) > Hrg) {
			if (pH0 + bH360 > Hrg) {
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
	 * Removes one layer from the mask: every non-transparent pixel with a transparent 4-neighbour
	 * becomes 0. Pixels on the outer rows and columns are never changed.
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
						// Positions are collected first and cleared afterwards, so a pixel cleared
						// in this pass does not expose its neighbours in the same pass.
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
	 * Grows the mask by one pixel: each non-transparent pixel off the border sets its four
	 * neighbours to opaque black. Limiting x and y to 1 .. size-2 keeps every neighbour index
	 * inside the array.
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
					// Collecting first keeps pixels set during this pass from spreading again.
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
	 * Bilinear resize to height dms, keeping the aspect ratio. Output alpha is always 255.
	 * Example: 400x300 with dms 150 gives sc 0.5 and a 200x150 result.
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
				// Each output pixel maps back to source position x / sc. The fractions a and b
				// weight the four surrounding pixels. Example: a 0.25, b 0.5 gives weights 0.375,
				// 0.125, 0.375, 0.125.
				int x0 = (int) (x / sc);
				int y0 = (int) (y / sc);
				double a = (x / sc) - x0;
				double b = (y / sc) - y0;
				// Positions on the last source row or column have no right or lower neighbour and
				// are skipped. Those output pixels stay 0, which is fully transparent.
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
	 * Bilinear resize by separate x and y factors. Alpha is interpolated along with the colour
	 * channels.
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
					// If any of the four source pixels has alpha 0, the output pixel is set fully
					// transparent instead of blended.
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
	 * Bilinear resize to exactly ndx by ndy pixels.
	 */
	public static BufferedImage linearScale2(BufferedImage image,int ndx,int ndy){
		int dx = image.getWidth();
		int dy = image.getHeight();
		double sx = (double)ndx / (double)dx;
		double sy = (double)ndy / (double)dy;
		// An unchanged size returns the input object itself, so writes to the result also change
		// the input.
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
	 * Resize to height dms with the aspect ratio kept, drawn through Graphics instead of the
	 * interpolation above.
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
		
		return newImage;
	}
	
	/**
	 * Gives every pixel reached by countPixcel the size of its region. It then sets to opaque
	 * black every pixel whose count is at most val + 1. Pixels never reached keep a count of 0, so
	 * they are set too whenever val is -1 or more. Example: val 3 sets regions of up to 4 pixels.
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
					// Each walk starts at a non-zero mask pixel and spreads over neighbouring zero
					// pixels. countPixcel skips pixels that already have a count, so each pixel is
					// labelled once.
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
				if(countPixcels[y*dx+x]<=val+1){
					maskPixcels[y*dx+x] = setARGB(255, 0, 0, 0);
				}
			}
		}
	}
	
	// Scanline walk over the connected region from (x, y), counting its pixels into connectCount and connectPixcels.
	private static void countPixcel(int x,int y,int[] countPixcels,int[] maskPixels,int dx,int dy){
		// A non-zero entry means the pixel is already taken. It holds either a final region size
		// or -1 during the current walk.
		if(countPixcels[y*dx+x]!=0){
			return;
		}

		connectCount++;
		// -1 marks the pixel as visited until noisecut replaces it with the region size.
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
					// Seeds the next row at a zero pixel that follows a non-zero one, or at a zero
					// pixel followed by a non-zero one. The last check seeds from the end of the
					// span when the first case never matched.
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
	
}
