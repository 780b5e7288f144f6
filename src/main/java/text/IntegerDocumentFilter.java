/*
 * Document filter that builds the text an edit would leave and lets the edit through only if that
 * text matches the pattern; insertString and remove both go through replace. For example,
 * inserting a into "12" gives "1a2", which is rejected. With min below 0, "-5" passes but "5-"
 * does not, and an empty field always passes.
 */
package text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * 数字のみ入力できるフィルタ
 * 残る文字列が空か数字（min < 0 なら先頭に - を一つ）のときだけ編集を通す。値の範囲は呼び出し側が判定する。
 */
public class IntegerDocumentFilter extends DocumentFilter {
	private final String pattern;

	public IntegerDocumentFilter(int min, int max) {
		pattern = (min < 0) ? "-?[0-9]*" : "[0-9]*";
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
		replace(fb, offset, 0, string, attr);
	}

	@Override
	public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
		replace(fb, offset, length, "", null);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		String now = fb.getDocument().getText(0, fb.getDocument().getLength());
		String next = now.substring(0, offset) + (text == null ? "" : text) + now.substring(offset + length);
		if (next.matches(pattern)) {
			fb.replace(offset, length, text, attrs);
		}
	}
}
