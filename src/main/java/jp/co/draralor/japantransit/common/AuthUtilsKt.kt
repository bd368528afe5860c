/*
 * Derives a six-digit verification code and a shuffled password from an email address and the
 * current time. The code mixes the first five characters' bytes with a 40-second time bucket, so
 * it is the same for one email within that window. The password mixes them with the millisecond
 * clock and a random shuffle.
 */
package jp.co.draralor.japantransit.common

import java.security.SecureRandom
import java.util.Locale

import kotlin.math.abs
import kotlin.math.floor

internal fun generateVerificationCode(email: String): String {
    //    メールアドレスを@で区切る
    val list = email.split("@")
//    @より手前が5文字以上あればそのまま5文字を選択、それ未満であれば@より後ろを連結して5文字を選択
//    @が無ければ末尾に0を付け足し5文字を選択
    val selectEmail = if (list[0].length >= 5) {
        list[0].substring(0, 5)
    } else if (list.size > 1) {
        (list[0] + list[1]).substring(0, 5)
    } else {
        (list[0] + "00000").substring(0, 5)
    }
//    UTF-8文字列をHEX(16進数)の文字列に変換
//    選択されたデータから1文字ずつ取り出してhex(16進数)変換
    val mailString = StringBuilder()
    for (byte in selectEmail.toByteArray()) {
        // Prints each byte as uppercase hex, so "ab" becomes "6162"; the whole string is then read
        // back as one base-16 number.
        mailString.append(String.format("%2X", byte))
    }
//    数値に変換し、8進数表記の先頭1文字をカット
    val letter = java.lang.Long.toOctalString(mailString.toString().toLong(16)).substring(1)
//    現在時刻を40秒単位の整数に変換
    val deviceIdA = System.currentTimeMillis() / 1000 / 40
//    8進数の値と時間値を結合し、0を除いて1文字ずつに分割
    val deviceIdB = "$letter$deviceIdA".replace("0", "").split("").toMutableList()
//    split("")で生じる先頭と末尾の空文字を除く
    deviceIdB.removeAt(0)
    deviceIdB.removeAt(deviceIdB.lastIndex)
//    各桁を掛け合わせる
    var valueC = deviceIdB[0].toLong()
    // Zeros were stripped, so no factor is zero; Long multiplication wraps silently if the product
    // overflows.
    for (i in 1..deviceIdB.lastIndex) {
        valueC *= deviceIdB[i].toLong()
    }
//    時間値を反転した文字列の先頭文字の文字コードで割る
    val deviceIdC = deviceIdA.toString().reversed()
    // This is the last digit of deviceIdA, so the divisor is a char code from 48 to 57; a bucket
    // ending in 7 divides by 55.
    val md = deviceIdC.first { it != '\u0000' }
    val deviceIdD = valueC / md.code
//    6桁に切り詰めるか、ゼロ埋めして6桁とする
    val verificationCode = if (deviceIdD.toString().length >= 6) {
        deviceIdD.toString().substring(0, 6)
    } else {
        // For example, 12345 becomes "012345", while 1234567 is cut to "123456".
        String.format(Locale.US, "%06d", deviceIdD)
    }
    return verificationCode
}

internal fun generatePassword(email: String): String {
    // 現在時刻(ミリ秒)
    val timeFloor = floor(System.currentTimeMillis().toDouble())
    //　メールアドレスの先頭5文字をHEX文字列に変換
    val passWordString = StringBuilder()
    // The email must have at least five characters, or substring throws.
    val table = email.substring(0, 5)
    for (byte in table.toByteArray()) {
        passWordString.append(String.format("%2X", byte))
    }

    val letter = passWordString.toString().toLong(16)
    val emailIntValue = java.lang.Long.toOctalString(letter).toLong()

    val magicNumber = (timeFloor + emailIntValue).toLong().toString()
    val 日時 = magicNumber.substring(0, 8)
    // Index 8 is skipped; every digit from index 9 onward goes into the password.
    val 月日 = magicNumber.substring(9).toCharArray()

    val 日時表記 = mutableListOf<String>()
    var 日時カウント = 0
    while (日時カウント < 日時.length) {
        日時表記.add("" + 日時[日時カウント] + 日時[日時カウント + 1])
        日時カウント += 2
    }

    val 文字列表記 = mutableListOf<Char>()
    for (i in 'a'..'z') {
        文字列表記.add(i)
    }
    for (i in 'a'..'z') {
        文字列表記.add(i)
    }
    for (i in 'A'..'Z') {
        文字列表記.add(i)
    }
    for (i in 'A'..'Z') {
        文字列表記.add(i)
    }

    var i = 0
    while (i < 4) {
        文字列表記.removeAt(文字列表記.size - 1)
        i++
    }

    val password = mutableListOf<Char>()
    var bokumetu = 0
    // 日時 is always eight characters, giving four pairs, so this adds the first four table letters,
    // 'a' to 'd'.
    while (bokumetu < 日時表記.size) {
        password.add(文字列表記[bokumetu])
        bokumetu++
    }

    var tuki = 0
    while (tuki < 月日.size) {
        password.add(月日[tuki])
        tuki++
    }
    password.random()

    var passsLocalNumMoji = ""
    var suuzi = password.size
    val Pass = mutableListOf<Char>()
    // ランダムな位置から1文字ずつ取り出して並べ替える
    while (suuzi > 0) {
        // Removing a random index from the shrinking list shuffles it, using each character once.
        val randomNumber = abs(SecureRandom().nextInt()) % password.size
        Pass.add(password.removeAt(randomNumber))
        suuzi--
    }
    for (j in Pass) {
        passsLocalNumMoji += j
    }
    return passsLocalNumMoji
}
