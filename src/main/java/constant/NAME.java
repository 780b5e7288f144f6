/*
 * Holds the program's user-interface labels as public static strings and fills them in one of two
 * languages. readLanguage reads the first line of setup/language.txt: "1" loads English through
 * roadENG, and any other content loads Japanese through roadJP. If the file is missing, Japanese
 * is loaded and createfile writes a new file holding "0". Every field stays null until
 * readLanguage has run, so it must be called before any label is read, and each later call
 * overwrites all of them.
 */
package constant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

/*
 * 0：日本語(デフォルト)、1：英語
 */
public class NAME {
	/**
	 * The labels are not final, and only roadENG and roadJP assign them; both assign the same set
	 * of fields, so loading one language replaces every label from the other.
	 */
	public static  String TRIMMING;
	public static  String SEPIA;
	public static  String ERASER;
	public static String PREVIEW;
	public static  String FILTER;
	public static  String MASK;
	public static  String EDIT;
	public static  String IMAGE;
	public static  String WINDOW;
	public static  String NAVIGATOR;
	public static  String COLOR;
	public static  String LAYER;
	public static  String DEFAULT;
	public static  String FILE;
	public static  String OPEN;
	public static  String NEW;
	public static  String ALLFORMATS;
	public static  String SAVE;
	public static  String EXIT;
	public static  String IMAGEMEDIA;
	public static  String APPLYQS;
	public static  String CANVAS;
	public static  String BEFORECLOSING;
	public static  String ISCLOSING;
	public static  String AREYOUSURE;
	public static  String CANVASSIZE;
	public static  String COPY;
	public static  String PASTE;
	public static String TRANCEFORM;
	public static String FREETRANCEFORM;
	public static  String HISTOGRAM;
	public static  String CANCEL;
	public static  String OK;
	public static  String WIDTH;
	public static  String HEIGHT;
	public static  String FORWARD;
	public static  String BACKWARD;
	public static  String BRIGHTNESS;
	public static  String COLORBALANCE;
	public static  String CONTRAST;
	public static  String INVERT;
	public static  String MONOCRO;
	public static  String THRESHOLD;
	public static  String THRESHOLD2;
	public static  String HUE;
	public static  String SATURATION;
	public static  String VALUE;
	public static  String DUPLICATELATER;
	public static  String MARGELAYERS;
	public static  String DELETELAYER;
	public static  String RED;
	public static  String GREEN;
	public static  String BLUE;
	public static  String OPNING;
	public static  String CLOSING;
	public static  String NOISECUT;
	public static  String MODE;
	public static  String SELECTION;
	public static  String ADD;
	public static  String TOLERANCE;
	public static  String CONTIGUOUS;
	public static  String PRESET;
	public static  String BRUSHMODE;
	public static  String NORMAL;
	public static  String ADDITION;
	public static  String SUBTRACTION;
	public static  String TEXTUREBRUSHMODE;
	public static  String OVERBLENDING;
	public static  String CLONE;
	public static  String ADDITIVEBLENDING;
	public static  String MAXIMUMBLENDING;
	public static  String PRESSURE;
	public static  String TEXTURE;
	public static  String DIMENSION;
	public static  String DIMENSION2;
	public static  String OPACITY;
	public static  String STRONG;
	public static  String WEAK;
	public static  String ERASERMODE;
	public static  String DELETERANGE;
	public static  String THRESHOLDMIN;
	public static  String THRESHOLDMAX;
	public static  String STARTANGLE;
	public static  String ARCANGLE;
	public static  String PROPERTIES;
	public static  String BLENDMODE;
	public static  String TEXTUREBLENDING;
	public static  String SAMPLESIZE;
	public static  String POINTSAMPLE;
	public static  String AVERAGE;
	public static  String RATE;
	public static  String PALETTE;
	public static  String CREATEANEWLAYER;
	public static  String CREATELAYERMASK;
	public static  String MARGETOTHEBOTTOMLAYER;
	public static  String CHANNEL;
	public static  String NOW;
	public static  String MOVETOOL;
	public static  String MASKTOOL;
	public static  String AUTOMASKTOOL;
	public static  String BRUSHTOOL;
	public static  String ERASERTOOL;
	public static  String SPOITTOOL;
	public static  String ZOOMTOOL;
	public static  String COMPOSITIONTOOL;
	public static  String TOOLS;
	public static  String BILATERAL;
	public static  String RADIUS;
	public static  String BLUR;
	public static  String GAUSSIANBLUR;
	public static  String LAPLACIAN;
	public static  String DIR;
	public static  String MEDIAN;
	public static  String SHARPEN;
	public static  String SOBEL;
	public static  String CLEAR;
	public static  String FITCANCAS;
	public static  String ROOP;
	public static  String SETUP;
	public static  String MAXIMUMCALCULATION;
	public static  String FLIPHORIZONTAL;
	public static  String FLIPVERTICAL;
	public static  String IMAGESIZE;
	public static  String CUSTOM;
	public static  String OFFSET;
	public static  String APPLY;
	public static  String CONTRAINPROPORTIONS;
	public static  String ROTATE;
	public static  String PERSPECTIVE;
	public static  String TEXTUREERASER;
	public static  String ADD2;


	/**
	 * Picks the label set at run time; the path is relative, so the file is looked up under the
	 * process working directory.
	 */
	public static void readLanguage(){
		String filename = "setup/language.txt";
		try{
			// FileReader throws FileNotFoundException when the file is absent or cannot be opened,
			// which sends control to the branch that writes a default file.
			BufferedReader br = new BufferedReader(new FileReader(filename));
			// Only the first line is read; readLine returns null for an empty file, and the null
			// then falls through to Japanese.
			String line = br.readLine();
			// The comparison is exact, so "1" selects English while values such as " 1", "1 " or
			// "2" all give Japanese; calling equals on the literal keeps a null line from
			// throwing.
			if("1".equals(line)){
				roadENG();
			}else{
				roadJP();
			}
			// Reached only when the read succeeded; the reader is closed after the labels are
			// already loaded.
			br.close();
		}catch(FileNotFoundException e){
			// Japanese is loaded before createfile runs, so the labels are set even if the file
			// cannot then be written.
			roadJP();
			createfile();
		}catch(NumberFormatException e){
			roadJP();
			createfile();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Sets the English texts; the assignments follow their own order, not the order of the
	 * declarations, so a new field has to be added in both loaders.
	 */
	private static void roadENG(){
		FILTER = "Filter";
		MASK = "Mask";
		EDIT = "Edit";
		IMAGE = "Image";
		WINDOW = "Window";
		NAVIGATOR = "Navigator";
		COLOR = "Color";
		LAYER = "Layer";
		DEFAULT = "Default Workspace";
		FILE = "File";
		OPEN= "Open";
		NEW = "New";
		ALLFORMATS = "All Formats";
		SAVE = "Save";
		EXIT = "Exit";
		IMAGEMEDIA = "ImageMedia2009";
		// A confirmation question, kept apart from APPLY, which is the plain button label.
		APPLYQS = "Apply the transformation?";
		APPLY = "Appry";
		CANVAS = "Canvas";
		BEFORECLOSING = "Save to the image before closing?";
		ISCLOSING = " is closing!";
		AREYOUSURE = "Are you sure?";
		CANVASSIZE = "Canvas Size";
		COPY = "Copy";
		PASTE = "Paste";
		TRANCEFORM = "Tranceform";
		FREETRANCEFORM = "Scale";
		HISTOGRAM = "Histogram";
		CANCEL = "Cancel";
		OK = "OK";
		WIDTH = "Width";
		HEIGHT = "Height";
		FORWARD = "ForWard";
		BACKWARD = "BackWard";
		BRIGHTNESS = "Brightness";
		COLORBALANCE = "Color Balance";
		CONTRAST = "Contrast";
		INVERT = "Invert";
		MONOCRO = "Monocro";
		THRESHOLD = "Threshold";
		// Same English text as THRESHOLD but a different Japanese one ("2値化" against "閾値"), so
		// callers must choose the field by meaning, not by the English text.
		THRESHOLD2 = "Threshold";
		HUE = "Hue";
		SATURATION = "Saturation";
		VALUE = "Value";
		DUPLICATELATER = "Duplicate Layer";
		MARGELAYERS = "Marge Layers";
		DELETELAYER = "Delete Layer";
		RED = "Red";
		GREEN = "Green";
		BLUE = "Blue";
		OPNING = "Opning";
		CLOSING = "Closing";
		NOISECUT = "NoiseCut";
		MODE = "Mode";
		SELECTION = "Selection";
		ADD = "Add";
		// Matches ADD in English, but the two differ in Japanese ("加算" against "追加"); keep both
		// when editing either language.
		ADD2 = "Add";
		TOLERANCE = "Tolerance";
		CONTIGUOUS = "Contiguous";
		PRESET = "Preset";
		BRUSHMODE = "Brush Mode";
		NORMAL = "Normal";
		ADDITION = "Addition";
		SUBTRACTION = "Subtraction";
		TEXTUREBRUSHMODE = "Texture Brush Mode";
		OVERBLENDING = "Over Blending";
		CLONE = "Clone";
		ADDITIVEBLENDING = "Addtive Blending";
		MAXIMUMBLENDING ="Maximum Blending";
		PRESSURE = "Pressure";
		TEXTURE = "Texture";
		DIMENSION = "Dimension";
		// Matches DIMENSION in English, but Japanese separates them into a brush radius and an
		// eraser radius.
		DIMENSION2 = "Dimension";
		OPACITY="Opacity";
		STRONG = "Strong";
		WEAK = "Weak";
		ERASERMODE = "Eraser Mode";
		DELETERANGE = "Delete Range";
		THRESHOLDMIN = "Threshold(Min)";
		THRESHOLDMAX = "Threshold(Max)";
		STARTANGLE = "Start Angle";
		ARCANGLE = "Arc Angle";
		PROPERTIES = "Properties";
		BLENDMODE = "Blend Mode";
		TEXTUREBLENDING = "Texture Blending";
		SAMPLESIZE = "Sample Size";
		POINTSAMPLE = "Point Sample";
		AVERAGE = "Average";
		RATE = "Rate";
		PALETTE = "Palette";
		CREATEANEWLAYER = "Create a new layer";
		CREATELAYERMASK = "Create layer mask";
		MARGETOTHEBOTTOMLAYER = "Marge to the bottom layer";
		CHANNEL = "Channel";
		NOW = "Now";
		MOVETOOL = "Move Tool";
		MASKTOOL = "Mask Tool";
		AUTOMASKTOOL = "Auto Mask Tool";
		BRUSHTOOL = "Brush Tool";
		ERASERTOOL = "Eraser Tool";
		SPOITTOOL = "Spoit Tool";
		ZOOMTOOL = "Zoom Tool";
		COMPOSITIONTOOL = "Composition Tool";
		TOOLS = "Tool Box";
		BILATERAL = "Bilateral";
		RADIUS = "Radius";
		BLUR = "Blur";
		GAUSSIANBLUR = "Gaussian Blur";
		LAPLACIAN = "Laplacian";
		DIR = "Dir";
		MEDIAN = "Median";
		SHARPEN = "Sharpen";
		SOBEL = "Sobel";
		CLEAR = "Clear";
		FITCANCAS = "Fit Canvas";
		ROOP = "Roop";
		SETUP = "Setup";
		MAXIMUMCALCULATION = "Maximum Calculation";
		FLIPHORIZONTAL = "Flip Horizontal";
		FLIPVERTICAL = "Flip Vertical";
		PREVIEW = "Preview";
		IMAGESIZE = "Image Size";
		CUSTOM = "Custom";
		OFFSET = "Offset";
		CONTRAINPROPORTIONS = "Constrain Proportions";
		ROTATE = "Rotate";
		PERSPECTIVE = "Perspective";
		ERASER = "Eraser";
		TEXTUREERASER = "TextureEraser";
		SEPIA = "Sepia";
		TRIMMING = "Trimming";
	}

	/**
	 * Sets the Japanese texts, the default whenever the file does not hold exactly "1".
	 */
	private static void roadJP(){
		FILTER = "フィルタ";
		MASK = "マスク";
		EDIT = "編集";
		IMAGE = "イメージ";
		WINDOW = "ウィンドウ";
		NAVIGATOR = "ナビゲータ";
		COLOR = "カラー";
		LAYER = "レイヤー";
		DEFAULT = "デフォルトワークスペース";
		FILE = "ファイル";
		OPEN= "開く";
		NEW = "新規";
		ALLFORMATS = "全てのフォーマット";
		SAVE = "保存";
		EXIT = "終了";
		IMAGEMEDIA = "Image Media 2009";
		APPLYQS = "変形を適用しますか?";
		APPLY = "適用";
		CANVAS = "キャンバス";
		BEFORECLOSING = "閉じる前に画像を保存しますか?";
		ISCLOSING = "を閉じます";
		AREYOUSURE = "よろしいですか?";
		CANVASSIZE = "キャンバス サイズ";
		COPY = "コピー";
		PASTE = "ペースト";
		TRANCEFORM = "変形";
		FREETRANCEFORM = "拡大縮小";
		HISTOGRAM = "ヒストグラム";
		// CANCEL and OK keep the same Latin text in both languages.
		CANCEL = "Cancel";
		OK = "OK";
		WIDTH = "幅";
		HEIGHT = "高さ";
		FORWARD = "1段階進む";
		BACKWARD = "1段階戻る";
		BRIGHTNESS = "明るさ";
		COLORBALANCE = "カラー バランス";
		CONTRAST = "コントラスト";
		INVERT = "反転";
		MONOCRO = "モノクロ";
		THRESHOLD = "閾値";
		// This second threshold label differs from THRESHOLD only in Japanese, so its text cannot
		// be merged with THRESHOLD.
		THRESHOLD2 = "2値化";
		HUE = "色相";
		SATURATION = "彩度";
		VALUE = "明度";
		DUPLICATELATER = "レイヤーの複製";
		MARGELAYERS = "結合";
		// The short Japanese text "削除" stands for the longer English "Delete Layer", so the label
		// depends on context to be clear in Japanese.
		DELETELAYER = "削除";
		RED = "赤";
		GREEN = "緑";
		BLUE = "青";
		OPNING = "縮小";
		CLOSING = "膨脹";
		NOISECUT = "ノイズカット";
		MODE = "モード";
		SELECTION = "選択";
		ADD = "加算";
		// The Japanese meaning here ("追加") differs from ADD ("加算"), while in English both read
		// "Add".
		ADD2 = "追加";
		TOLERANCE = "許容値";
		CONTIGUOUS = "隣接";
		PRESET = "設定";
		BRUSHMODE = "ブラシモード";
		NORMAL = "標準";
		ADDITION = "加算";
		SUBTRACTION = "減算";
		TEXTUREBRUSHMODE = "テクスチャーブラシ";
		OVERBLENDING = "上書き";
		CLONE = "質感記録";
		ADDITIVEBLENDING = "透過(加算)";
		MAXIMUMBLENDING ="透過(最大)";
		PRESSURE = "筆圧";
		TEXTURE = "テクスチャー";
		DIMENSION = "ブラシ半径";
		// Differs from DIMENSION only in Japanese, where this one names the eraser radius.
		DIMENSION2 = "消しゴム半径";
		OPACITY="不透明度";
		STRONG = "強質感";
		WEAK = "弱質感";
		ERASERMODE = "消しゴムモード";
		DELETERANGE = "消す範囲";
		THRESHOLDMIN = "閾値(最小)";
		THRESHOLDMAX = "閾値(最大)";
		STARTANGLE = "開始角度";
		ARCANGLE = "円の角度";
		PROPERTIES = "パラメータ";
		BLENDMODE = "合成モード";
		TEXTUREBLENDING = "質感編集";
		SAMPLESIZE = "サンプル範囲";
		POINTSAMPLE = "指定したピクセル";
		AVERAGE = "平均";
		RATE = "比率";
		PALETTE = "カラーパレット";
		CREATEANEWLAYER = "新規レイヤー";
		CREATELAYERMASK = "レイヤーマスク";
		MARGETOTHEBOTTOMLAYER = "下のレイヤーと結合";
		CHANNEL = "チャンネル";
		NOW = "現在";
		MOVETOOL = "移動ツール";
		MASKTOOL = "マスクツール";
		AUTOMASKTOOL = "自動選択ツール";
		BRUSHTOOL = "ブラシツール";
		ERASERTOOL = "消しゴムツール";
		SPOITTOOL = "スポイトツール";
		ZOOMTOOL = "ズームツール";
		COMPOSITIONTOOL = "合成ツール";
		TOOLS = "ツールボックス";
		BILATERAL = "バイラテラル";
		RADIUS = "半径";
		BLUR = "ぼかし";
		GAUSSIANBLUR = "ガウスぼかし";
		LAPLACIAN = "ラプラシアン";
		DIR = "近傍";
		MEDIAN = "メディアン";
		SHARPEN = "鮮鋭化";
		SOBEL = "ソベル";
		CLEAR = "クリア";
		FITCANCAS = "フィットキャンバスサイズ";
		ROOP = "回数";
		SETUP = "設定";
		MAXIMUMCALCULATION = "最大計算回数";
		FLIPHORIZONTAL = "左右反転";
		FLIPVERTICAL = "上下反転";
		PREVIEW = "プレビュー";
		IMAGESIZE = "イメージサイズ";
		CUSTOM = "カスタム";
		OFFSET = "オフセット";
		CONTRAINPROPORTIONS = "縦横比を固定";
		ROTATE = "回転";
		PERSPECTIVE = "射影変換";
		ERASER = "消しゴム";
		TEXTUREERASER = "テクスチャー消しゴム";
		SEPIA = "セピア";
		TRIMMING = "トリミング";
	}

	/**
	 * Writes a default language file holding "0", which readLanguage then maps to Japanese on the
	 * next start.
	 */
	private static void createfile(){
	    String filename = "setup/language.txt";

	    try {
	        // FileOutputStream creates or truncates the file but not its parent directory; if
	        // setup does not exist, the exception is caught below and only printed, and the
	        // Japanese labels already loaded stay in place.
	        FileOutputStream fos = new FileOutputStream(filename);
	        OutputStreamWriter osw = new OutputStreamWriter(fos);
	        BufferedWriter bw = new BufferedWriter(osw);

	        // No line break is written; readLine still returns "0" for a final line without a
	        // terminator, so the file reads back as Japanese.
	        bw.write("0");
	        // Closing the BufferedWriter flushes "0" and closes the wrapped streams as well; the
	        // two closes after it find the streams already closed.
	        bw.close();
	        osw.close();
	        fos.close();
	    }catch(Exception e) {
	        e.printStackTrace();
	    }
	}

}
