/*
 * Declares nullable, mutable string properties that every implementing response class must
 * provide.
 */
package jp.co.draralor.japantransit.maas.jticket

interface VeritransResponseData{

    public var vResultCode:String?

    public var responseInfo_status:String?

    public var entryForm:String?

    public var mstatus:String?

    public var merrMsg:String?

}
