/*
 * Keeps the ad configuration in static fields shared by every caller. init records the context and
 * the OS API level. load builds a URL from TEST and FNAME, downloads the file with getHttpData,
 * and scans the text with indexOf for adInfo and adScene blocks, filling INFOS and SCENES. clear
 * empties both lists and each scene's item list; it runs at the start of every load and again when
 * load ends without at least one info and one scene. decodeXML unescapes key values, and dLog
 * prints only when TEST is true.
 */
package jp.elvilio.adlib;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * cAdStatic
 */
public class cAdStatic {

	// Test flag
	static public boolean TEST = false;							// 通常 false

	// Basic
	static public Context CONTEXT = null;						// コンテキスト
	/**
	 * Stays 0 until init succeeds; init reads SDK_INT only while this is 0 or less, so the first
	 * positive value is kept across later init calls.
	 */
	static public int OSNO = 0;									// OSバージョン番号
	static public String STRING = null;							// 通信結果文字列
	static public String NativeAd_AdText = "広告";				// ネイティブ広告テキスト
	static public String NativeAd_CTA_Text = "詳しくはこちら";	// ネイティブ広告CTAテキスト
	static public String AdInfo_MoPub = "MoPub";				// MoPubのname
	static public String AdInfo_Draralor = "Draralor";			// Jorudanのname
	static public String AdInfo_MoPubNative = "MoPubNative";	// MoPubNativeのname

	// Files
	static private String CptvAd_Path = "https://ads.example/xml/real/";		// ALIBルートパス 広告リリース（本番）用
	/**
	 * Both base paths end with a slash, and load appends FNAME directly, so FNAME needs no leading
	 * separator.
	 */
	static private String CptvAd_Path_Test = "https://ads.example/xml/test/";	// ALIBルートパス 広告テスト用
	static public String FNAME = null;											// ALIBファイル名

	// Objects
	static public ArrayList<cAdInfo> INFOS = null;		// adInfoデータ
	/**
	 * Created lazily by load, so null means no scene has been parsed yet.
	 */
	static public ArrayList<cAdScene> SCENES = null;	// adSceneデータ

	/**
	 * Global値設定
	 * @param (Context)context：コンテキスト
	 * @return なし
	 */
	static public void init(Context context) {

		CONTEXT = context;

		if (OSNO <= 0) {
			try {
				int api = Build.VERSION.SDK_INT;
				if (api >= 0) {
					OSNO = api;
				}
			} catch (Exception e) {
				Log.e("cAdStatic.init", e.toString());
				OSNO = 0;
			}
		}

		STRING = null;
	}

	/**
	 * Global値クリア
	 * @param
	 * @return なし
	 */
	static public void clear() {

		if (INFOS != null) {
			INFOS.clear();
			INFOS = null;
		}
		if (SCENES != null) {
			for (int i = 0, e = SCENES.size(); i < e; i++) {
				SCENES.get(i).ITEM.clear();
			}
			SCENES.clear();
			SCENES = null;
		}
	}

	/**
	 * ALIB取得（FNAMEのファイルを取得）
	 * @return boolean：処理結果
	 */
	static public boolean load() {

		// Clearing first means an early false return leaves both lists null rather than holding
		// data from an earlier load.
		clear();

		try {
			if (FNAME == null) {
				return false;
			}

			// テスト用で処理
			String path = (TEST) ? CptvAd_Path_Test : CptvAd_Path;
			path = path + FNAME;

			dLog("cAdStatic.OSNO", "" + OSNO);
			dLog("cAdStatic.load", path);

			// 通信取得
			ByteArrayOutputStream baos = getHttpData(path);

			// 通信結果文字列
			String data = baos.toString();

			// The bytes are decoded with the platform default charset by
			// ByteArrayOutputStream.toString.
			if (data != null && data.length() > 0) {

				int p1 = 0;
				int p2 = 0;
				// 検索位置
				int start = 0;
				int end = 0;

				// adInfo
				while (true) {
					// Each search starts at the previous block's closing tag; a block without
					// "</adInfo>" ends the scan, so any blocks after it are ignored.
					start = data.indexOf("<adInfo name=\"", end);
					if (start >= 0) {
						end = data.indexOf("</adInfo>", start);
					} else {
						end = -1;
					}

					if (start < 0 || end < 0) {
						break;
					}

					String adInfo = data.substring(start, end);

					// 14 is the length of the opening text <adInfo name=" so the name runs from
					// offset 14 to the next quote; for <adInfo name="MoPub"> NAME becomes MoPub.
					p2 = adInfo.indexOf("\"", 14);
					if (p2 >= 0) {
						if (INFOS == null) {
							INFOS = new ArrayList<cAdInfo>();
						}

						cAdInfo info = new cAdInfo();

						info.NAME = adInfo.substring(14, p2);
						dLog("cAdStatic.load", "info.NAME=" + info.NAME);

						// Each tag is searched from the start of the block; a missing tag leaves
						// the field at its cAdInfo default.
						p1 = adInfo.indexOf("<minOS>");
						if (p1 >= 0) {
							p2 = adInfo.indexOf("</minOS>", p1);
							if (p2 >= 0) {
								// p1 + 7 skips "<minOS>"; text that is not a number throws
								// NumberFormatException, which the catch below turns into a false
								// result for the whole load.
								info.MIN_OS = Integer.parseInt(adInfo.substring(p1 + 7, p2));
							}
						}
						dLog("cAdStatic.load", "info.MIN_OS=" + info.MIN_OS);

						p1 = adInfo.indexOf("<keyA>");
						if (p1 >= 0) {
							p2 = adInfo.indexOf("</keyA>", p1);
							if (p2 >= 0) {
								info.KEY_A = decodeXML(adInfo.substring(p1 + 6, p2));
							}
						}
						dLog("cAdStatic.load", "info.KEY_A=" + info.KEY_A);

						p1 = adInfo.indexOf("<keyB>");
						if (p1 >= 0) {
							p2 = adInfo.indexOf("</keyB>", p1);
							if (p2 >= 0) {
								info.KEY_B = decodeXML(adInfo.substring(p1 + 6, p2));
							}
						}
						dLog("cAdStatic.load", "info.KEY_B=" + info.KEY_B);

						p1 = adInfo.indexOf("<keyC>");
						if (p1 >= 0) {
							p2 = adInfo.indexOf("</keyC>", p1);
							if (p2 >= 0) {
								info.KEY_C = decodeXML(adInfo.substring(p1 + 6, p2));
							}
						}
						dLog("cAdStatic.load", "info.KEY_C=" + info.KEY_C);

						p1 = adInfo.indexOf("<keyD>");
						if (p1 >= 0) {
							p2 = adInfo.indexOf("</keyD>", p1);
							if (p2 >= 0) {
								info.KEY_D = decodeXML(adInfo.substring(p1 + 6, p2));
							}
						}
						dLog("cAdStatic.load", "info.KEY_D=" + info.KEY_D);

						p1 = adInfo.indexOf("<height>");
						if (p1 >= 0) {
							p2 = adInfo.indexOf("</height>", p1);
							if (p2 >= 0) {
								info.HEIGHT = Integer.parseInt(adInfo.substring(p1 + 8, p2));
							}
						}
						dLog("cAdStatic.load", "info.HEIGHT=" + info.HEIGHT);

						p1 = adInfo.indexOf("<width>");
						if (p1 >= 0) {
							p2 = adInfo.indexOf("</width>", p1);
							if (p2 >= 0) {
								info.WIDTH = Integer.parseInt(adInfo.substring(p1 + 7, p2));
							}
						}
						dLog("cAdStatic.load", "info.WIDTH=" + info.WIDTH);

						INFOS.add(info);
					}
				}

				// Resetting end makes the scene scan restart at the beginning of the text,
				// independent of where the info blocks were.
				end = 0;

				// adScene
				while (true) {
					start = data.indexOf("<adScene name=\"", end);
					if (start >= 0) {
						end = data.indexOf("</adScene>", start);
					} else {
						end = -1;
					}

					if (start < 0 || end < 0) {
						break;
					}

					String adScene = data.substring(start, end);

					// 15 is the length of the opening text <adScene name=" which is counted the
					// same way as for adInfo.
					p2 = adScene.indexOf("\"", 15);
					if (p2 >= 0) {

						int r1 = adScene.indexOf(" rule=\"");
						int r2 = -1;
						if (r1 >= 0) {
							r2 = adScene.indexOf("\"", r1 + 7);
						}
						// A scene is kept only when it has both a name and a complete rule
						// attribute; otherwise it is skipped with its items.
						if (r1 >= 0 && r2 >= 0) {

							if (SCENES == null) {
								SCENES = new ArrayList<cAdScene>();
							}

							cAdScene scene = new cAdScene();

							scene.NAME = adScene.substring(15, p2);
							dLog("cAdStatic.load", "scene.NAME=" + scene.NAME);

							scene.RULE = adScene.substring(r1 + 7, r2);
							dLog("cAdStatic.load", "scene.RULE=" + scene.RULE);

							// adItem検索位置
							int itemEnd = 0;

							while (true) {
								p1 = adScene.indexOf("<adItem name=\"", itemEnd);
								if (p1 >= 0) {
									// Items are self-closing, so each one ends at the first "/>"
									// after its start.
									itemEnd = adScene.indexOf("/>", p1);
								} else {
									itemEnd = -1;
								}

								if (p1 < 0 || itemEnd < 0) {
									break;
								}

								String adItem = adScene.substring(p1, itemEnd);

								p2 = adItem.indexOf("\"", 14);
								if (p2 >= 0) {

									// m1 + 5 skips the text " no=" together with its opening
									// quote; items without this attribute are not added.
									int m1 = adItem.indexOf(" no=\"");
									int m2 = -1;
									if (m1 >= 0) {
										m2 = adItem.indexOf("\"", m1 + 5);
									}
									if (m1 >= 0 && m2 >= 0) {

										cAdItem item = new cAdItem();

										item.NAME = adItem.substring(14, p2);
			
										String itemNo = adItem.substring(m1 + 5, m2);
										// "3,7" sets NO_FR 3 and NO_TO 7; "5" sets only NO_FR 5,
										// leaving NO_TO at its default; "3," splits to one
										// element, and the resulting index exception makes load
										// return false.
										if (itemNo.indexOf(",") >= 0) {
											String[] nos = itemNo.split(",");
											item.NO_FR = Integer.parseInt(nos[0]);
											item.NO_TO = Integer.parseInt(nos[1]);
										} else {
											item.NO_FR = Integer.parseInt(itemNo);
										}
			
										scene.ITEM.add(item);
			
										dLog("cAdStatic.load",
												"scene.ITEM=" + item.NAME + "," + item.NO_FR + "," + item.NO_TO);
									}
								}
							}

							SCENES.add(scene);
						}
					}
				}

			} else {
			 	return false;
			}

		} catch (Exception e) {
			Log.e("cAdStatic.load", e.toString());
			return false;
		}

		// Success needs at least one info and one scene; otherwise both lists are cleared so
		// callers see null.
		if (INFOS != null && INFOS.size() > 0 && SCENES != null && SCENES.size() > 0) {
			return true;
		} else {
			clear();
			return false;
		}
	}

	/**
	 * ALIBログ
	 * @param (String)tag：表示名称
	 * @param (String)x：表示文字列
	 * @return なし
	 */
	static public void dLog(String tag, String x) {

		if (TEST) {
			Log.d(tag, x);
		}
	}

	// 以下共通処理

	/**
	 * HTTP通信取得
	 * @param (String)path：取得パス
	 * @return ByteArrayOutputStream：取得データ
	 */
	static public ByteArrayOutputStream getHttpData(String path) throws Exception {

		URL url = new URL(path);
		HttpURLConnection http = (HttpURLConnection) url.openConnection();

		// データ取得
		InputStream is = null;

		try {
			is = http.getInputStream();

			// データ読み込み
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] byteBuffer = new byte[1024 * 4];

			while (true) {
				int readBytes = is.read(byteBuffer);
				// The loop stops when read returns -1 at end of stream.
				if (readBytes > 0) {
					baos.write(byteBuffer, 0, readBytes);
				} else {
					break;
				}
			}

			return baos;

		} finally {
			// Runs on both return and exception; exceptions from opening or reading propagate to
			// the caller, and load catches them.
			http.disconnect();
		}
	}

	/**
	 * XMLデコード
	 * @param x：文字列
	 * @return String：変換結果
	 */
	static public String decodeXML(String x) {

		// Null and empty input both give an empty string.
		if (x == null || x.length() == 0) {
			return "";
		}

		String y = "";

		try {
			y = x;

			// replaceAll takes a regular expression, but these entity strings contain no special
			// characters, so they match literally; for example "&lt;b&gt;" becomes "<b>".
			y = y.replaceAll("&quot;", "\"");	// quot
			y = y.replaceAll("&amp;", "&");		// amp
			y = y.replaceAll("&lt;", "<");		// lt
			y = y.replaceAll("&gt;", ">");		// gt

		} catch (Exception e) {
			Log.e("cAdSttic.decodeXML", e.toString());
			y = "";
		}

		return y;
	}
}
