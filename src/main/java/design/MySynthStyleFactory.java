/*
 * Wraps another SynthStyleFactory and answers every getStyle call by passing it to that factory
 * unchanged, so installing this wrapper changes no component's look.
 */
package design;

import javax.swing.JComponent;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthStyle;
import javax.swing.plaf.synth.SynthStyleFactory;

/**
 * Nimbus のスタイルをそのまま渡すスタイルファクトリ
 */
public class MySynthStyleFactory extends SynthStyleFactory {
	private final SynthStyleFactory base;

	public MySynthStyleFactory(SynthStyleFactory base) {
		this.base = base;
	}

	@Override
	public SynthStyle getStyle(JComponent c, Region id) {
		return base.getStyle(c, id);
	}
}
