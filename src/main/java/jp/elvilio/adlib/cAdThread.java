package jp.elvilio.adlib;

import android.os.Handler;
import android.util.Log;

/**
 * cAdThread
 */
public class cAdThread extends Thread {

	public boolean FINISHED = false;	// スレッド終了（内部用）
	public boolean COMPLETE = false;	// 正常終了
	public boolean CANCELED = false;	// スレッド停止

	public Handler HANDLER = null;		// ハンドラ
	public Runnable RUNNABLE = null;	// ラナブル
	public int PROCESS = 0;				// 処理 0=広告取得

	/**
	 * コンストラクタ
	 * @param (Handler)handler：ハンドラ
	 * @param (Runnable)runnable：ラナブル
	 * @param (int)process：処理
	 */
	public cAdThread(Handler handler, Runnable runnable, int process) {
		HANDLER = handler;
		RUNNABLE = runnable;
		PROCESS = process;

		FINISHED = false;
		COMPLETE = false;
		CANCELED = false;
	}

	/**
	 * 広告取得
	 * @param
	 * @return なし
	 */
	@Override
	public void run() {

		FINISHED = false;
		COMPLETE = false;
		CANCELED = false;

		try {
			// Only process 0 does any work. Any other value finishes with COMPLETE false.
			switch (PROCESS) {

				// ALIB取得
				case 0:
					COMPLETE = cAdStatic.load();
					break;
			}

		} catch (Exception e) {
			Log.e("cAdThread.run", e.toString());
		}

		// Set before posting, so RUNNABLE sees FINISHED true. COMPLETE stays false if load threw.
		FINISHED = true;

		// ハンドラを介して終了を通知
		HANDLER.post(RUNNABLE);
	}
}
