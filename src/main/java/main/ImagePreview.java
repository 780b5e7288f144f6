/*
 * Chooser accessory that shows a thumbnail of the selected file; the constructor registers it for
 * selection changes. propertyChange reads and scales the image, and paintComponent draws it
 * centred in the 150x150 area.
 */
package main;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * ファイル選択画面のプレビュー
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	private Image thumbnail;

	public ImagePreview(JFileChooser fc) {
		setPreferredSize(new Dimension(150, 150));
		fc.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		// The thumbnail is cleared first, so a null selection, a file that is not an image or a
		// failed read shows nothing.
		thumbnail = null;
		File file = (File) e.getNewValue();
		try {
			BufferedImage image = (file == null) ? null : ImageIO.read(file);
			if (image != null) {
				// 枠に収まるように縮小
				double sc = Math.min(140.0 / image.getWidth(), 140.0 / image.getHeight());
				thumbnail = image.getScaledInstance(Math.max(1, (int) (image.getWidth() * sc)), Math.max(1, (int) (image.getHeight() * sc)), Image.SCALE_FAST);
			}
		} catch (Exception ex) {
			thumbnail = null;
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (thumbnail != null) {
			g.drawImage(thumbnail, (getWidth() - thumbnail.getWidth(null)) / 2, (getHeight() - thumbnail.getHeight(null)) / 2, this);
		}
	}
}
