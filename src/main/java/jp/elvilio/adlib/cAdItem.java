package jp.elvilio.adlib;

/**
 * One entry of a scene; STATUS 0 means the item can still be chosen.
 */
public class cAdItem {

	public String 		NAME = "";						// cAdInfoクラスのNAMEのいずれかを設定
	public int			STATUS = 0;						// 1：実行中
                                                        // 2：取得済み(次の広告要求時にロード対象外となる)
	public int 			NO_FR	= 0;					// ORDER(0 <= NO_FR)
	public int 			NO_TO		= 0;					// RANDOM(NO_FR <= 乱数 <= NO_TO) ...乱数含む
}
