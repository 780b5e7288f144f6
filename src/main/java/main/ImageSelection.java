/*
 * Clipboard content that offers one image under DataFlavor.imageFlavor only. getTransferData
 * returns the held image as given and throws UnsupportedFlavorException for any other flavour, and
 * losing clipboard ownership needs no cleanup.
 */
package main;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

/**
 * クリップボードに渡すイメージ
 */
public class ImageSelection implements Transferable, ClipboardOwner {
	private final BufferedImage image;

	public ImageSelection(BufferedImage image) {
		this.image = image;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.imageFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.imageFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
		return image;
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {}
}
