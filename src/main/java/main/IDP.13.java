package main;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import window.layer.LayerItem;

public class IDP {
	//	変換系
	//	透視図法変換
	public static BufferedImage perspective( BufferedImage image, int cpX[], int cpY[] ) {
		int dx = image.getWidth();
		int dy = image.getHeight();

		// イメージ取得
		DataBufferInt DataBuf = (DataBufferInt)image.getRaster().getDataBuffer();
		int[] Pixels = DataBuf.getData();

		BufferedImage returnImage = new BufferedImage( dx,dy, BufferedImage.TYPE_INT_ARGB );
		DataBufferInt returnDataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
		int[] returnPixels = returnDataBuf.getData();

		// 画像範囲
		int sx = rivisonXY( Math.min( cpX[0], cpX[3] ), dx );
		int ex = rivisonXY( Math.max( cpX[0], cpX[3] ), dx );
		int sy = rivisonXY( Math.min( cpY[0], cpY[1] ), dy );
		int ey = rivisonXY( Math.max( cpY[0], cpY[1] ), dy );

		if( sx == ex ) return returnImage;
		if( sy == ey ) return returnImage;

		int c123 = cpX[1]*cpY[2] - cpX[2]*cpY[1];
		int c134 = cpX[2]*cpY[3] - cpX[3]*cpY[2];
		int c124 = cpX[1]*cpY[3] - cpX[3]*cpY[1];
		int c1234 = c123+c134;
		int c234 = c1234 - c124;
		int d11 = c123 - c124;
		int d22 = c134 - c124;

		int A0,B0,C0,A1,B1,C1,A2,B2,C2;
		A1 = -c123*c234*cpY[3];
		B1 =  c123*c234*cpX[3];
		C1 =  0;
		A2 =  c134*c234*cpY[1];
		B2 = -c134*c234*cpX[1];
		C2 =  0;
		A0 = d11*c123*cpY[3]+d22*c134*cpY[1];
		B0 = d11*c123*cpX[3]+d22*c134*cpX[1]; 
		C0 = -c123*c124*c134;
			
		// Only pixels inside the box are written, so the rest of the result stays transparent.
		for ( int y=sy; y<=ey; ++y ) {
			for ( int x=sx;x<=ex; ++x ) {
				int xx = rivisonXY( ( A1*x+B1*y+C1 )/( A0*x+B0*y+C0 ), dx );
				int yy = rivisonXY( ( A2*x+B2*y+C2 )/( A0*x+B0*y+C0 ), dy );
				returnPixels[dx*y+x] = Pixels[dx*yy+xx];
			}
		}
		
		return returnImage;
	}
	
	//	セピア
	private static BufferedImage MaskImage = null;
	public static BufferedImage sepia( LayerItem item ) {
		
		//	イメージ読み込み
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		// Drawing into a new ARGB image leaves the layer untouched and gives an int buffer.
		g.drawImage( image, 0, 0, null);

		// イメージ取得
		DataBufferInt DataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
		int[] maskPixcels = null;
		if ( MaskImage != null ) {
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			// MaskImage is shifted by the layer's draw position so that its pixels line up with
			// this layer's pixels. Only pixels where the mask alpha is non-zero are toned.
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
					// Rec. 601 luma weights. Alpha is read separately and written back unchanged.
					double Y = 0.299*R + 0.587*G + 0.114*B;
					// The tint scales luma to a fixed brown. For mid grey 128, Y is 128, giving R
					// 120, G 100 and B 72, while white maps to 240, 200, 145.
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
		
		// Start with min above max so any masked pixel moves the bounds. With no masked pixel, the
		// result stays {dx-1, 0, dy-1, 0}, where min exceeds max.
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
			
		// The result is {minX, maxX, minY, maxY} of the masked pixels.
		return point;
	}
	//***	トリミング実行	*****************************************************
	public static void trimmingLayer( LayerItem item, int[] trm, int width, int height ) {
		BufferedImage returnImage = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		// trm[0] and trm[2] become the new left and top edges.
		g.drawImage( item.getImage(), -trm[0], -trm[2], null);

		item.setImage( returnImage );
	}

	//**	クリップボード	*******************************************************
	//	クリップボード取得
	public static Image getClipboardImage() {
		Toolkit kit = Toolkit.getDefaultToolkit();
		Clipboard clip = kit.getSystemClipboard();

		Image image;
		try {
			// Returns null when there is no image on the clipboard or the read fails.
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
		// The same object is both the content and its owner.
		clip.setContents( iSl, iSl );

		return clip;
	}
}
