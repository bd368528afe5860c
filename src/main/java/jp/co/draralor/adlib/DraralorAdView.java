/*
 * Shows a single ad banner, image or text, fetched from an ad server, and reports the outcome to a
 * DraralorAdListener. Callers set the site code, keywords and listener, then call loadDraralorAd,
 * which runs getRealData on a new thread: requestUrl builds the query, getHttpData downloads it,
 * and tag markers in the reply yield the link plus either an image URL or text. The results are
 * left in shared fields, and a Runnable posted to HANDLER shows the matching child view and
 * reports JADCODE. A tap on either child runs onClick, which hands the link to the listener or
 * resolves its redirects off the UI thread before opening a browser.
 */
package jp.co.draralor.adlib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Implements OnClickListener itself so the image and text children share one click handler.
 */
public class DraralorAdView extends RelativeLayout implements android.view.View.OnClickListener
{
	private static final String Http			= "http://";
	private static final String Https			= "https://";
	/**
	 * These markers bracket the payload of the ahref, btext and imgsrc elements in the server
	 * reply, and getRealData takes the text between them.
	 */
	private static final String CDataName		= "<![CDATA[";
	private static final String CDataFooter		= "]]>";
	private static final String BtypeName		= "<btype>";
	private static final String BtypeFooter		= "</btype>";
	private static final String AdType_Text		= "text";
	private static final String AdType_Image	= "image";
	/**
	 * The ad text marks line breaks with this character; getRealData turns it into <br> for HTML
	 * display and into a newline for btextString.
	 */
	private static final String ReturnCode		= "|";
	private static final String ReturnString	= "\n";
	private static final String ReturnBr		= "<br>";

	private static final String BarApi			= Https + "ad.adserver.example/b3/cgi/barapi.cgi";

	// サイトコード
	public static final String  JORUDANAD_SITECODE_HP = "hppapra";
	public static final String  JORUDANAD_SITECODE_INORIUNK = "anoriunk";
	public static final String  JORUDANAD_SITECODE_INORIRST = "anorirst";
	public static final String  JORUDANAD_SITECODE_INORILIV = "anoriliv";
	public static final String  JORUDANAD_SITECODE_INORICPN = "coutesta";
	public static final String  JORUDANAD_SITECODE_INORICPNT = "coupona";

	// DraralorAdView.loadDraralorAd()実行後に通知されるステータスコード
	public static final int		JAD_OK   = 0;										// 正常
	/**
	 * getRealData sets only JAD_OK, JAD_NG_NETWORK and JAD_NG_ADNONE, and onClick may also set
	 * JAD_NG_NETWORK.
	 */
	public static final int		JAD_NG   = 1;										// 異常
	public static final int		JAD_NG_NETWORK = 2;									// ネットワークエラーとなった場合の通知コード
	public static final int		JAD_NG_ADNONE  = 3;									// 広告配信サーバーから返された広告がない場合の通知コード
	public static final int		JAD_NG_EKINAME = 4;									// 駅名エラー
	public static final int		JAD_NG_ROSENNAME = 5;								// 路線名エラー
	public static final int		JAD_NG_PREFNAME = 6;								// 都道府県名エラー

	// 画像表示領域
	private	ImageView			IMAGEVIEW;
	// テキスト表示領域
	private TextView			TEXTVIEW;
	// 親コンテキスト
	private Context				CONTEXT;
	// UI操作のためのハンドラー
	private Handler				HANDLER;
	// このクラスのオブジェクト
	private DraralorAdView		SELF;
	// 広告を表示させる画面でのリスナー
	private	DraralorAdListener	LISTENER;

	// サイトコード
	// SITECODE は、JORUDANAD_SITECODE_HP を初期値とし、 setSiteCode() で他の値に変更出来ます。
	public		String			SITECODE;

	// 発着名
	// setFromToName() で設定したものが、GETパラメータkwd1に指定されます。
	private		String			FROMTONAME;

	// 駅ラベル名
	// setEkiName() で設定したものが、GETパラメータkwd2に指定されます。
	private		String			EKINAME;

	// 路線ラベル名
	// setRosenName() で設定したものが、GETパラメータkwd3に指定されます。
	private		String			ROSENNAME;

	// 都道府県名
	// setPrefName() で設定したものが、GETパラメータkwd4に指定されます。
	private		String			PREFNAME;

	// 広告のリンク先
	public		String			queryString;

	// モード
	// setTestMode() でテストモードに入ります。
	private		boolean			TESTMODE;
	// テストモードのときの広告データのURL
	private		String			testAdPath;

	// Web上の広告情報データ
	// 遅延して表示されます。
	private		Bitmap			IMAGE;
	/**
	 * Written by the worker thread in getRealData and read on the handler thread and in onClick;
	 * AHREF takes queryString only once a complete ad has been parsed.
	 */
	private		String			AHREF;
	private		String			BTEXT;
	public		String			btextString;
	/**
	 * Reset to JAD_NG_ADNONE at the start of each load, and it stays there when any expected tag
	 * is missing.
	 */
	private		int				JADCODE;

	// メトリック
	private DisplayMetrics		METRICS;

	// 画像表示部をクリックしたときに呼ばれる
	public void onClick( View view )
	{
		// Nothing happens until an ad has loaded, since AHREF is set only on a successful parse.
		if ( AHREF != null && AHREF.length() > 0 )
		{
			dLog( "DraralorAdView.onClick", "DraralorAdView.onClick URL = " + AHREF );

			// Coupon site codes and links without an http or https prefix go to the listener only;
			// its return value is ignored and no browser opens.
			if( AHREF.equals( JORUDANAD_SITECODE_INORICPN ) == true || AHREF.equals( JORUDANAD_SITECODE_INORICPNT ) == true  || (AHREF.startsWith(Http)!= true && AHREF.startsWith(Https)!=true)){
				if( LISTENER != null )
				{
					LISTENER.onClickDraralorAd( SELF, AHREF );
				}
			} else {
				// Resolving redirects needs network access, so it runs on a new thread, and the
				// result is posted back to HANDLER for the listener and startActivity.
				new Thread( new Runnable()
				{
				public void run()
				{
				// URLリダイレクションの結果を格納するHTTPレスポンスオブジェクト
				HttpURLConnection connection = null;
				// リダイレクションされた結果のURLを格納する変数
				String lpURL = "";

				try{
					dLog("DraralorAd URL", "DraralorAd URL = " + AHREF);
					URL url   = new URL(AHREF);
					connection = (HttpURLConnection)url.openConnection();
					// Requesting the response code sends the request, and with redirect following
					// on, getURL then reports the final address.
					int res = connection.getResponseCode();
					dLog("responseCode", "responseCode = " + res);
					url = connection.getURL();// HTTP レスポンスから移動先 URL を取得 (自動的にリダイレクトされています)
					String redirectURL = url.toString();
					dLog("redirectUrl", "redirectUrl = " + redirectURL);

					// s=norilpa を含む広告は独自スキームでリダイレクト先を渡す
					if ( AHREF.indexOf("s=norilpa") >= 0 ){
						dLog("redirectUrl", "redirectUrl includes s=norilpa");
						redirectURL = "nrkjlp://?url=" + redirectURL;
					}
					else
					{
						dLog("redirectUrl", "redirectUrl doesnot include s=norilpa");
					}
					dLog("special_scheme_URL", "special_scheme_URL = " + redirectURL);
					lpURL = redirectURL;
					connection.disconnect();
				} catch (Exception e) {
					Log.e("DraralorAdView.onClick", e.toString());
					lpURL = "";
					// A failure here also overwrites the load status, and the listener then
					// receives an empty URL.
					JADCODE = JAD_NG_NETWORK;
				} finally {
					if ( connection != null ) {
						connection.disconnect();
					}
				}
				dLog( "lpURL", "lpURL = " + lpURL );
				final String resultURL = lpURL;
				HANDLER.post( new Runnable()
				{
				public void run()
				{
				// A listener returning true consumes the click; otherwise the browser is opened
				// with the stored AHREF, not the resolved URL the listener saw.
				if( LISTENER != null && LISTENER.onClickDraralorAd( SELF, resultURL ) == true )
				{
					dLog( "LISTENER.onClickDraralorAd", "true" );
				}
				else
				{
					dLog( "DraralorAdView.onClick", AHREF );
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AHREF));
					// Starting an activity from a context that is not an Activity requires a new
					// task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					CONTEXT.startActivity(intent);
				}
				}
				});
				}
				}
				).start();
			}
		}
	}

    // コンストラクタ
	public DraralorAdView(Context context) {			// コンストラクタ
        super(context);
        init(context);
	}

	public DraralorAdView(Context context, AttributeSet attr) {			// コンストラクタ
		super(context, attr);
		init(context);
	}

	public DraralorAdView(Context context, AttributeSet attr, int def_style) {			// コンストラクタ
        super(context, attr, def_style);
        init(context);
	}

	/**
	 * Called by every constructor; it resets all ad state and builds both child views hidden, so
	 * nothing shows until a load succeeds.
	 */
	public void init(Context context) {			// 初期化
		this.setBackgroundColor( Color.WHITE );

		CONTEXT = context;
		// The no-argument Handler binds to the calling thread's Looper, so init must run on a
		// thread that has one. The UI updates in loadDraralorAd are posted there.
		HANDLER = new Handler();
		// Kept because inside the anonymous Runnables this refers to the Runnable, not the view.
		SELF    = this;
		SITECODE = JORUDANAD_SITECODE_HP;
		FROMTONAME = null;
		EKINAME = null;
		ROSENNAME = null;
		PREFNAME = null;
		LISTENER = null;
		TESTMODE = false;
		AHREF    = null;
		IMAGE	 = null;
		BTEXT	 = null;
		JADCODE	 = JAD_OK;
		testAdPath = null;
		btextString = null;
		queryString = null;

		// Screen metrics are read once here and later convert the banner size from dp to pixels.
		METRICS = new DisplayMetrics();
		((WindowManager)CONTEXT.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics( METRICS );

		IMAGEVIEW = new ImageView( CONTEXT );
		IMAGEVIEW.setOnClickListener( this );
		IMAGEVIEW.setVisibility( View.INVISIBLE );
		this.addView( IMAGEVIEW );

		TEXTVIEW = new TextView( CONTEXT );
		TEXTVIEW.setBackgroundColor( Color.WHITE );
		TEXTVIEW.setTextColor( 0xff666666 );
		TEXTVIEW.setText( "" );
		TEXTVIEW.setGravity( android.view.Gravity.CENTER_VERTICAL );
		TEXTVIEW.setPadding( 5, 0, 5, 0 );
		TEXTVIEW.setOnClickListener( this );
		TEXTVIEW.setVisibility( View.INVISIBLE );
		this.addView( TEXTVIEW );
	}

	// 発着名設定
	public void setFromToName( String name )
	{
		FROMTONAME = name;
	}

	// 駅名設定
	public void setEkiName( String name )
	{
		EKINAME = name;
	}

	// 路線名設定
	public void setRosenName( String name )
	{
		ROSENNAME = name;
	}

	// 都道府県名設定
	public void setPrefName( String name )
	{
		PREFNAME = name;
	}

	// サイトコード設定
	public void setSiteCode( String code )
	{
		// A null or empty code is ignored, keeping the previous site code.
		if( code != null && code.length() > 0 )
		{
			SITECODE = code;
		}
	}

	// 広告を表示させる画面でのリスナー設定
	public void setListener( DraralorAdListener listener )
	{
		LISTENER = listener;
	}

	// テストモード設定
	public void setTestMode( boolean mode )
	{
		TESTMODE = mode;
	}

	// バーPATH設定
	public void setAdPath( String path )
	{
		// requestUrl uses this in place of the whole API URL, but only while test mode is on.
		testAdPath = path;
	}

	// 画像表示部参照
	public ImageView getImageView()
	{
		return IMAGEVIEW;
	}

	// テキスト表示部参照
	public TextView getTextView()
	{
		return TEXTVIEW;
	}

	// 広告読み込み要求
	public void loadDraralorAd()
	{
		// 別スレッドで通信し、通信が終わったらUIを発動します。
		new Thread( new Runnable()
			{
				public void run()
				{
					// データを取得
					getRealData();
					// The worker only fills fields; views are touched only inside this Runnable on
					// the handler thread.
					HANDLER.post( new Runnable()
					{
						public void run()
						{
							if( JADCODE == JAD_OK )
							{
								// An image ad shows only the image view and a text ad only the
								// text view. If neither field is set, no view changes but the
								// listener is still told the code.
								if( IMAGE != null )
								{
									// The bitmap size is scaled by density: a 320x50 bitmap at
									// density 2.0 gets a 640x100 pixel frame.
									RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)(IMAGE.getWidth()*METRICS.density),(int)(IMAGE.getHeight()*METRICS.density));
									IMAGEVIEW.setLayoutParams( param );
									IMAGEVIEW.setImageBitmap( IMAGE );
									IMAGEVIEW.setVisibility( View.VISIBLE );
									TEXTVIEW.setVisibility( View.INVISIBLE );
								}
								else if( BTEXT != null )
								{
									// Full screen width and 48dp tall: at density 3.0 that is 144
									// pixels.
									RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(METRICS.widthPixels,(int)(METRICS.density*48.0F));	// 48dp
									TEXTVIEW.setLayoutParams( param );
									TEXTVIEW.setText( Html.fromHtml( BTEXT ) );
									TEXTVIEW.setVisibility( View.VISIBLE );
									IMAGEVIEW.setVisibility( View.INVISIBLE );
								}
							}
							if( LISTENER != null ) LISTENER.resultDraralorAd( SELF, JADCODE );
						}
					});
				}
			}
		).start();
	}

	public void dLog( String title, String msg )
	{
		// Debug output appears only in test mode, the same flag that lets setAdPath take effect.
		if( TESTMODE == true )
		{
			Log.d( title, msg );
		}
	}

	// 広告情報の取得
	public void getRealData()
	{
		JADCODE = JAD_NG_ADNONE;
		try
		{
			// バーAPIへの問い合わせURL
			String queryURL  = requestUrl();
			// HTML取得
			String htmldump = getHttpData( queryURL ).toString();
			dLog( "DraralorAdView.getRealData", htmldump );
			// The reply is parsed by plain substring search, not an XML parser, and its btype
			// value picks which content tag is read next.
			if ( htmldump != null && htmldump.length() > 0 )
			{
				String		contentType = "";
				String		contentName1 = "";
				String		contentName2 = "";
				boolean		contentLoad = false;
				boolean		isImage = false;
				int		idx1,idx2,idx3,idx4,idx5;
				int		idx0;

				idx0 = idx1 = idx2 = idx3 = idx4 = idx5 = -1;
				idx0 = htmldump.indexOf( BtypeName );
				if ( idx0 >= 0 ) idx1 = htmldump.indexOf( BtypeFooter, idx0 );
				if ( idx0 >= 0 && idx1 >= 0 )
				{
					contentType = htmldump.substring( idx0 + BtypeName.length(), idx1 );
				}
				// Only the exact strings text and image are recognised; any other btype leaves
				// contentLoad false and the code at JAD_NG_ADNONE.
				if ( contentType.equals( AdType_Text ) == true )
				{
					// テキスト
					isImage      = false;				// 画像処理なし
					contentLoad  = true;
					contentName1 = "<btext>";			// テキスト
					contentName2 = "</btext>";
				}
				else if ( contentType.equals( AdType_Image ) == true )
				{
					// 画像
					isImage      = true;				// 画像処理あり
					contentLoad  = true;
					contentName1 = "<imgsrc>";			// 画像
					contentName2 = "</imgsrc>";
				}

				// URLを取得します。
				if( contentLoad == true )
				{
					idx2 = idx3 = idx4 = idx5 = -1;
					idx2 = htmldump.indexOf( "<ahref>" );
					if ( idx2 >= 0 )
					{
						idx3 = htmldump.indexOf( "</ahref>", idx2 );
					}
					if ( idx2 >= 0 && idx3 >= 0 )
					{
						// The CDATA is searched from the opening ahref onward; the closing tag
						// only has to exist somewhere after it.
						idx4 = htmldump.indexOf( CDataName, idx2 );
					}
					if ( idx4 >= 0 )
					{
						idx5 = htmldump.indexOf( CDataFooter, idx4 );
					}
					if ( idx4 >= 0 && idx5 >= 0 )
					{
						queryString = htmldump.substring( idx4 + CDataName.length(), idx5 );
					}
					else
					{
						// Without a link the ad is dropped even when its content is present.
						contentLoad = false;
					}

					if ( contentLoad == true )
					{
						// 広告情報の取得
						idx2 = idx3 = idx4 = idx5 = -1;
						idx2 = htmldump.indexOf( contentName1 );
						if ( idx2 >= 0 )
						{
							idx3 = htmldump.indexOf( contentName2, idx2 );
						}
						if ( idx2 >= 0 && idx3 >= 0 )
						{
							idx4 = htmldump.indexOf( CDataName, idx2 );
						}
						if ( idx4 >= 0 )
						{
							idx5 = htmldump.indexOf( CDataFooter, idx4 );
						}
						if ( idx4 >= 0 && idx5 >= 0 )
						{
							if ( isImage == true )
							{
								// 画像取得
								ByteArrayOutputStream bmpdata = getHttpData( htmldump.substring( idx4 + CDataName.length(), idx5 ) );
								// For image ads the CDATA holds the image URL, which is fetched
								// with a second request; decodeByteArray returns null for data it
								// cannot decode.
								byte[] byteArray = bmpdata.toByteArray();
								IMAGE  = BitmapFactory.decodeByteArray( byteArray, 0, byteArray.length, null);
								BTEXT  = null;
								btextString = "";
								AHREF  = queryString;
								JADCODE = JAD_OK;
							}
							else
							{
								// テキスト取得
								String btext = htmldump.substring( idx4 + CDataName.length(), idx5 );
							    // Entity decoding runs before the | replacement: A|B&amp;C gives
							    // BTEXT A<br>B&C and btextString A\nB&C.
							    btext = decodeXML( btext );
								IMAGE = null;
                                BTEXT = btext.replace(ReturnCode,ReturnBr);
							    btextString = btext.replace(ReturnCode,ReturnString);
								AHREF = queryString;
								JADCODE = JAD_OK;
							}
						}
					}
				}
			}
		} catch ( Exception e ) {
			// Network errors, a malformed URL and parse exceptions all end as JAD_NG_NETWORK.
			Log.e("DraralorAdView:", e.toString());
			JADCODE = JAD_NG_NETWORK;
		}
	}

	// バーAPIへの問い合わせURL作成
	private String requestUrl() throws Exception
	{
		String url = "";

		try
		{
			// Example: with only a station name set this gives ...?s=hppapra&kwd2=<encoded
			// name>&enc=utf8; null or empty keywords are left out.
			url = BarApi + "?s=" + SITECODE;

			if ( FROMTONAME != null && FROMTONAME.length() > 0 )
			{
				// 発着
				url += "&kwd1=" + URLEncoder.encode( FROMTONAME, "UTF-8" );
			}
			if ( EKINAME != null && EKINAME.length() > 0 )
			{
				// 駅
				url += "&kwd2=" + URLEncoder.encode( EKINAME, "UTF-8" );
			}
			if ( ROSENNAME != null && ROSENNAME.length() > 0 )
			{
				// 路線
				url += "&kwd3=" + URLEncoder.encode( ROSENNAME, "UTF-8" );
			}
			if ( PREFNAME != null && PREFNAME.length() > 0 )
			{
				// 都道府県
				url += "&kwd4=" + URLEncoder.encode( PREFNAME, "UTF-8" );
			}
			// エンコーディング
			url += "&enc=utf8";

			// In test mode a set path replaces the whole URL, dropping the site code and keywords.
			if( TESTMODE == true && testAdPath != null && testAdPath.length() > 0 )
			{
				// テストモードで広告パスが指定されていたら、こっちを返す
				url = testAdPath;
			}
		} catch (Exception e) {
			// An empty URL makes the URL constructor in getHttpData throw, so the load ends as
			// JAD_NG_NETWORK.
			url = "";
		}
		return url;
	}

	/**
	 * ネットワーク経由でデータを取得します.
	 * @param totalUrl
	 *         取得対象のURL
	 * @return 取得した値
	 */
	public ByteArrayOutputStream getHttpData( String totalUrl ) throws Exception
	{
		dLog( "DraralorAdView.getHttpData", totalUrl );

		HttpURLConnection connection = null;
		InputStream     is = null;
		ByteArrayOutputStream baos = null;
		try
		{
			// URLをもとにInputStreamを開きます.
			URL url   = new URL(totalUrl);
			// getInputStream throws for HTTP error statuses, so these reach the caller as
			// exceptions.
			connection = (HttpURLConnection)url.openConnection();
			is   = connection.getInputStream();

			// HTTPからバイト配列に読み込みます.
			baos    = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int size;
			// read returns -1 at end of stream, which ends the loop; the whole body is buffered in
			// memory.
			while ( (size = is.read(buf)) > 0 )
			{
				baos.write(buf, 0, size);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if ( connection != null ) {
				// Disconnecting in finally releases the connection whether reading succeeded or
				// failed; any error is still rethrown to the caller.
				connection.disconnect();
			}
		}
		return baos;
	}

	/**
	 * XMLエレメント用文字デコード処理関数
	 * @param str
	 *          変換対象文字列
	 * @return 変換後文字列
	 */
	public String decodeXML(String str)
	{
		// Null or empty input gives an empty string.
		if(str == null || str.length() == 0) return "";
		String ret = "";
		try
		{
			// &amp; is replaced last, so only one level is decoded: &amp;lt; becomes &lt;, not <.
			ret = str.replaceAll( "&quot;", "\"" )
				   .replaceAll( "&lt;", "<" )
				   .replaceAll( "&gt;", ">" )
				   .replaceAll( "&amp;", "&" );
		} catch ( Exception e ){
			Log.e("DraralorAdView.decodeXML",e.toString());
			ret = "";
		}
	   return ret;

	}

}
