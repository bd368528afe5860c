/*
 * Reads an XML response from an input stream into a ResponseData tree using Android's pull parser.
 * readResponse sets up the parser and calls parse, which walks the top-level events and hands each
 * BasicInformation, ResultInformation or ResultData start tag to a private reader for that
 * element; those readers in turn recurse into nested elements and list wrappers. Every reader is
 * entered just after its own start tag has been consumed and returns with the shared cursor on its
 * closing tag, so the readers must be called in that order. Tag names are compared after
 * lowercasing, values come only from element text, attributes are ignored, and any exception
 * thrown below readResponse makes it return null.
 */
package jp.co.draralor.japantransit.account.data

import android.util.Xml
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

/**
 * Routes every toLowerCase call in this file through lowercase(), which uses Locale.ROOT, so tag
 * matching does not depend on the device's default locale; both "ResultData" and a received
 * "RESULTDATA" become "resultdata".
 */
private fun String.toLowerCase(): String = lowercase()

/**
 * Returns the parsed response, or null when setting up the parser, reading the XML or converting a
 * value fails; the exception is printed, not rethrown. Nothing in this function closes the stream,
 * so the caller keeps ownership of it.
 */
fun InputStream.readResponse(): ResponseData? {
    val xml = Xml.newPullParser()
    return try{
        // The encoding is passed explicitly, so the bytes are decoded as UTF-8 rather than by
        // detecting the encoding from the document.
        xml.setInput(this, "UTF-8")
        val response = xml.parse()
        return response
    } catch (e: Exception) {
        // This also catches NumberFormatException from the Integer.parseInt calls below, so one
        // non-numeric count or flag discards every field already read.
        e.printStackTrace()
        null
    }
}

/**
 * Public entry that can run on any parser whose input is set; it does not catch, so errors reach
 * its caller directly. It loops until END_DOCUMENT and keeps the last object read for each of the
 * three sections, so a repeated section replaces the earlier one.
 */
fun XmlPullParser.parse() : ResponseData{
    val response = ResponseData()
    // Starts from the current event instead of calling next() first; right after setInput that
    // event is START_DOCUMENT, so no event is skipped.
    var eventType = this.eventType
    var tag = ""
    while(eventType != XmlPullParser.END_DOCUMENT) {
        when (eventType) {
            XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                // tag changes only on start and end tags; on TEXT and other events it keeps the
                // previous name, which is why every branch below also checks the event type.
                tag = name.toLowerCase()
            }
        }
        // A branch fires only on an opening tag. The delegate reads up to the matching closing
        // tag, so when it returns the cursor sits on that end tag and the next() at the bottom
        // moves past the whole section.
        when(tag){
            // BasicInformation
            "BasicInformation".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG){
                    response.basicInformation = parseBasicInformation(this)
                }
            }
            // ResultInformation
            "ResultInformation".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG){
                    response.resultInformation = parseResultInformation(this)
                }
            }
            // ResultData
            "ResultData".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG){
                    response.resultData = parseResultData(this)
                }
            }
        }
        eventType = next()
    }
    return response
}

/**
 * Reads the children of a BasicInformation element that the caller has just opened, stopping on
 * the next tag with that name. Every private reader below uses this same loop and differs only in
 * the names it knows. Unknown children are walked through rather than skipped as a block, so a
 * known name nested inside one, such as a Version inside an unlisted element, is still read.
 */
private fun parseBasicInformation(xml:XmlPullParser) : BasicInformation{
    val basicInformation = BasicInformation()
    var eventType: Int
    var tag = ""
    // The loop ends on the first start or end tag whose name matches, normally the container's own
    // closing tag; the first next() has already moved past the opening tag the caller saw.
    while(tag != "BasicInformation".toLowerCase()) {
        eventType = xml.next()
        when (eventType) {
            XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                tag = xml.name.toLowerCase()
            }
        }
        when(tag){
            "Version".toLowerCase() -> {
                // next() runs only after a start tag, because && short-circuits. On TEXT the value
                // is stored and the following turn meets the closing tag; for an empty element
                // such as <Version/> it returns END_TAG instead, the field keeps its constructed
                // value, and the loop carries on from there.
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    basicInformation.version = xml.text
                }
            }
            "DataType".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    basicInformation.dataType = xml.text
                }
            }
            "SystemDate".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    basicInformation.systemDate = xml.text
                }
            }
            "SystemTime".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    basicInformation.systemTime = xml.text
                }
            }
        }
    }
    return basicInformation
}

/**
 * Gathers the result code plus two nested blocks; each block is handed to its own reader so that
 * the names inside it never reach this loop.
 */
private fun parseResultInformation(xml: XmlPullParser) : ResultInformation {
    val resultInforation = ResultInformation()
    var eventType: Int
    var tag = ""
    while(tag != "ResultInformation".toLowerCase()){
        eventType = xml.next()
        when (eventType) {
            XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                tag = xml.name.toLowerCase()
            }
        }
        when(tag){
            "ResultCode".toLowerCase() -> {
                // Only a ResultCode directly under ResultInformation lands here: in
                // <NewPayCgiInformation><ResultCode>9</ResultCode>, parseNewPayCgiInformation
                // consumes that element before this loop sees it, so resultInformation.resultCode
                // is not overwritten.
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    resultInforation.resultCode = xml.text
                }
            }
            "DetailedInformation".toLowerCase() -> {
                // Each DetailedInformation start tag replaces the earlier object, so with two such
                // blocks only the second survives.
                if(eventType == XmlPullParser.START_TAG){
                    resultInforation.detailedInformation = parseDetailedInformation(xml)
                }
            }
            "NewPayCgiInformation".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG){
                    resultInforation.newPayCgiInformation = parseNewPayCgiInformation(xml)
                }
            }
        }
    }
    return resultInforation
}

/**
 * Reads ErrorCode and ErrorText as plain strings; either one keeps its constructed value when it
 * is absent or empty.
 */
private fun parseDetailedInformation(xml: XmlPullParser) : DetailedInformation {
    val detailedInformation = DetailedInformation()
    var eventType: Int
    var tag = ""
    while(tag != "DetailedInformation".toLowerCase()){
        eventType = xml.next()
        when (eventType) {
            XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                tag = xml.name.toLowerCase()
            }
        }
        when(tag){
            "ErrorCode".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    detailedInformation.errorCode = xml.text
                }
            }
            "ErrorText".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    detailedInformation.errorText = xml.text
                }
            }
        }
    }
    return detailedInformation
}

/**
 * Same loop as parseBasicInformation, scoped to NewPayCgiInformation; its ResultCode and
 * ResultText stay separate from the fields of the enclosing ResultInformation.
 */
private fun parseNewPayCgiInformation(xml: XmlPullParser) : NewPayCgiInformation {
    val newPayCgiInformation = NewPayCgiInformation()
    var eventType: Int
    var tag = ""
    while(tag != "NewPayCgiInformation".toLowerCase()){
        eventType = xml.next()
        when (eventType) {
            XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                tag = xml.name.toLowerCase()
            }
        }
        when(tag){
            "ResultCode".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    newPayCgiInformation.resultCode = xml.text
                }
            }
            "ResultText".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    newPayCgiInformation.resultText = xml.text
                }
            }
        }
    }
    return newPayCgiInformation
}

/**
 * The largest section reader: strings, three integer fields and four nested readers. Names here
 * overlap with nested ones (Eid, Status, Registration), and the delegation keeps each value in its
 * own object.
 */
private fun parseResultData(xml: XmlPullParser) : ResultData {
    val resultData = ResultData()
    var eventType: Int
    var tag = ""
    while(tag != "ResultData".toLowerCase()){
        eventType = xml.next()
        when (eventType) {
            XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                tag = xml.name.toLowerCase()
            }
        }
        when(tag){
            "NrsToken".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    resultData.nrsToken = xml.text
                }
            }
            "JidUmu".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    // Integer.parseInt accepts only an optional sign and digits: "1" gives 1,
                    // while " 1" with a space, or "2147483648" beyond the Int range, throws, and
                    // readResponse then returns null for the whole response.
                    resultData.jidUmu = Integer.parseInt(xml.text)
                }
            }
            "UserRecord".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG){
                    // UserRecord carries its own Eid, which parseUserRecord consumes; only an Eid
                    // directly under ResultData sets resultData.eid.
                    resultData.userRecord = parseUserRecord(xml)
                }
            }
            "Registration".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG){
                    // A Registration directly under ResultData goes into this single field;
                    // Registration entries inside Registrations are consumed by parseRegistrations
                    // and never reach this branch.
                    resultData.registration = parseRegistration(xml)
                }
            }
            "Status".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    resultData.status = xml.text
                }
            }
            "JidStatus".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    resultData.jidStatus = xml.text
                }
            }
            "MailStatus".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    resultData.mailStatus = xml.text
                }
            }
            "UidStatus".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    resultData.uidStatus = xml.text
                }
            }
            "Eid".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    resultData.eid = xml.text
                }
            }
            "Registrations".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG){
                    // The list is assigned, not merged, so a second Registrations block replaces
                    // the first list.
                    resultData.registrations = parseRegistrations(xml)
                }
            }
            "Payments".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG){
                    resultData.payments = parsePayments(xml)
                }
            }
            "MostServiceLevel".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    resultData.mostServiceLevel = xml.text
                }
            }
            "CanNotPayment".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    resultData.canNotPayment = Integer.parseInt(xml.text)
                }
            }
            "CanReserve".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    resultData.canReserve = Integer.parseInt(xml.text)
                }
            }
            "EconId".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    resultData.econId = xml.text
                }
            }
        }
    }
    return resultData
}

/**
 * Like the other list parsers, a failure here is logged and passed on to the caller, so the whole
 * response is discarded rather than read on from wherever the error occurred.
 */
private fun parseServices(xml: XmlPullParser): java.util.ArrayList<Service> {
    // Declared before the try so that it is visible at the return; because the catch always
    // rethrows, the return is reached only after the assignment and the loop have succeeded.
    val services: java.util.ArrayList<Service>
    try {
        services = java.util.ArrayList<Service>()
        var eventType: Int
        var tag = ""
        // Whitespace between entries arrives as TEXT, which leaves tag as the last name seen and
        // matches no branch because eventType is not START_TAG.
        while (tag != "Services".toLowerCase()) {
            eventType = xml.next()
            when (eventType) {
                XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                    tag = xml.name.toLowerCase()
                }
            }
            when (tag) {
                "Service".toLowerCase() -> {
                    if (eventType == XmlPullParser.START_TAG) {
                        val service = parseService(xml)
                        services.add(service)
                    }
                }
            }
        }
    } catch (e: Exception) {
        // When reached through readResponse, which also catches and prints, one failure inside a
        // Services block produces two stack traces.
        e.printStackTrace()
        throw e
    }
    return services
}

/**
 * Shared by parseServices for list entries and by parseRegistration for a single Service child; it
 * stops on the next Service tag, so the caller's loop resumes on that closing tag.
 */
private fun parseService(xml: XmlPullParser) : Service {
    val service = Service()
    var eventType: Int
    var tag = ""
    while(tag != "Service".toLowerCase()){
        eventType = xml.next()
        when (eventType) {
            XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                tag = xml.name.toLowerCase()
            }
        }
        when(tag){
            "Id".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    service.id = xml.text
                }
            }
            "Name".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    service.name = xml.text
                }
            }
        }
    }
    return service
}

/**
 * Collects one Payway per Payway start tag, in document order; an empty <Payways/> yields an empty
 * list because the first next() already returns the wrapper's end tag. Unlike parseServices,
 * nothing here catches, so a failure goes straight up to the caller.
 */
private fun parsePayways(xml: XmlPullParser): java.util.ArrayList<Payway> {
    val payways = java.util.ArrayList<Payway>()
    var eventType: Int
    var tag = ""
    while (tag != "Payways".toLowerCase()) {
        eventType = xml.next()
        when (eventType) {
            XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                tag = xml.name.toLowerCase()
            }
        }
        when (tag) {
            "Payway".toLowerCase() -> {
                if (eventType == XmlPullParser.START_TAG) {
                    val payway = parsePayway(xml)
                    payways.add(payway)
                }
            }
        }
    }
    return payways
}

/**
 * Used both for list items and for the single Payway child of a Payment; Id, Name and Type are all
 * kept as strings.
 */
private fun parsePayway(xml: XmlPullParser) : Payway{
    val payway = Payway()
    var eventType: Int
    var tag = ""
    while(tag != "Payway".toLowerCase()){
        eventType = xml.next()
        when (eventType) {
            XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                tag = xml.name.toLowerCase()
            }
        }
        when(tag){
            "Id".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payway.id = xml.text
                }
            }
            "Name".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payway.name = xml.text
                }
            }
            "Type".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payway.type = xml.text
                }
            }
        }
    }
    return payway
}

/**
 * Reads the ticket inside a Payment. Price, PriceNotax, Period, Releasable and the five fields
 * ending in Flg are converted with Integer.parseInt, so any of these nine holding non-numeric text
 * ends the whole read; the other fields stay strings.
 */
private fun parseTicket(xml: XmlPullParser) : Ticket {
    val ticket = Ticket()
    var eventType: Int
    var tag = ""
    while(tag != "Ticket".toLowerCase()){
        eventType = xml.next()
        when (eventType) {
            XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                tag = xml.name.toLowerCase()
            }
        }
        when(tag){
            "Id".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    ticket.id = xml.text
                }
            }
            "Name".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    ticket.name = xml.text
                }
            }
            "Price".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    // This is the Ticket's own Price; the enclosing Payment's Price is read
                    // separately in parsePayment, because parseTicket has already returned by the
                    // time that loop sees it.
                    ticket.price = Integer.parseInt(xml.text)
                }
            }
            "PriceNotax".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    ticket.priceNotax = Integer.parseInt(xml.text)
                }
            }
            "Period".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    ticket.period = Integer.parseInt(xml.text)
                }
            }
            "PeriodUnit".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    ticket.periodUnit = xml.text
                }
            }
            "Services".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG){
                    // Services and Payways are wrappers; their readers collect the inner Service
                    // and Payway elements and stop on the wrapper's closing tag, which leaves tag
                    // here as that wrapper's name until the next tag.
                    ticket.services = parseServices(xml)
                }
            }
            "Payways".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG){
                    ticket.payways = parsePayways(xml)
                }
            }
            "Releasable".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    ticket.releasable = Integer.parseInt(xml.text)
                }
            }
            "ExTicketId".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    ticket.exTicketId = xml.text
                }
            }
            "ServiceLevel".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    ticket.serviceLevel = xml.text
                }
            }
            "CycleFlg".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    ticket.cycleFlg = Integer.parseInt(xml.text)
                }
            }
            "AutoFlg".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    ticket.autoFlg = Integer.parseInt(xml.text)
                }
            }
            "WifiFlg".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    ticket.wifiFlg = Integer.parseInt(xml.text)
                }
            }
            "KabuFlg".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    ticket.kabuFlg = Integer.parseInt(xml.text)
                }
            }
            "HoujinFlg".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    ticket.houjinFlg = Integer.parseInt(xml.text)
                }
            }
        }
    }
    return ticket
}

/**
 * Reads the user record fields, all as strings, including an Eid that stays separate from the one
 * in ResultData.
 */
private fun parseUserRecord(xml: XmlPullParser) : UserRecord {
    val record = UserRecord()
    var eventType: Int
    var tag = ""
    while(tag != "UserRecord".toLowerCase()){
        eventType = xml.next()
        when (eventType) {
            XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                tag = xml.name.toLowerCase()
            }
        }
        when(tag){
            "Eid".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    record.eid = xml.text
                }
            }
            "Jid".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    record.jid = xml.text
                }
            }
            "RegTime".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    record.regTime = xml.text
                }
            }
            "UpdTime".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    record.updTime = xml.text
                }
            }
        }
    }
    return record
}

/**
 * Builds the list in document order; duplicates are kept, because each Registration start tag adds
 * a new entry.
 */
private fun parseRegistrations(xml: XmlPullParser): java.util.ArrayList<Registration> {
    val registrations = java.util.ArrayList<Registration>()
    var eventType: Int
    var tag = ""
    while (tag != "Registrations".toLowerCase()) {
        eventType = xml.next()
        when (eventType) {
            XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                tag = xml.name.toLowerCase()
            }
        }
        when (tag) {
            "Registration".toLowerCase() -> {
                if (eventType == XmlPullParser.START_TAG) {
                    val registration = parseRegistration(xml)
                    registrations.add(registration)
                }
            }
        }
    }
    return registrations
}

/**
 * Reads one registration; its Service child goes through parseService, so the Service's own Id and
 * Name do not overwrite this registration's Id.
 */
private fun parseRegistration(xml: XmlPullParser) : Registration {
    val registration = Registration()
    var eventType: Int
    var tag = ""
    while(tag != "Registration".toLowerCase()){
        eventType = xml.next()
        when (eventType) {
            XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                tag = xml.name.toLowerCase()
            }
        }
        when(tag){
            "Id".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    registration.id = xml.text
                }
            }
            "Service".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG){
                    // The cursor comes back on the Service closing tag, and this loop continues
                    // with the next sibling such as Mail.
                    registration.service = parseService(xml)
                }
            }
            "Mail".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    registration.mail = xml.text
                }
            }
            "RegTime".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    registration.regTime = xml.text
                }
            }
            "RelTime".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    registration.relTime = xml.text
                }
            }
            "UpdTime".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    registration.updTime = xml.text
                }
            }
        }
    }
    return registration
}

/**
 * Same wrapper loop as parseRegistrations, for Payment entries, with each entry appended in
 * document order.
 */
private fun parsePayments(xml: XmlPullParser): java.util.ArrayList<Payment> {
    val payments = java.util.ArrayList<Payment>()
    var eventType: Int
    var tag = ""
    while (tag != "Payments".toLowerCase()) {
        eventType = xml.next()
        when (eventType) {
            XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                tag = xml.name.toLowerCase()
            }
        }
        when (tag) {
            "Payment".toLowerCase() -> {
                if (eventType == XmlPullParser.START_TAG) {
                    val payment = parsePayment(xml)
                    payments.add(payment)
                }
            }
        }
    }
    return payments
}

/**
 * Reads one payment. Its Ticket and Payway children are handed to their own readers, so a Ticket's
 * Id or Price never overwrites the payment's Id or Price. Price, Day, InfinityFlg and WaitFlg are
 * parsed as integers; the time fields and the rest stay strings.
 */
private fun parsePayment(xml: XmlPullParser) : Payment {
    val payment = Payment()
    var eventType: Int
    var tag = ""
    while(tag != "Payment".toLowerCase()){
        eventType = xml.next()
        when (eventType) {
            XmlPullParser.START_TAG, XmlPullParser.END_TAG -> {
                tag = xml.name.toLowerCase()
            }
        }
        when(tag){
            "Id".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payment.id = xml.text
                }
            }
            "Ticket".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG){
                    // parseTicket may recurse into parseServices and parsePayways, so the cursor
                    // returns here on the Ticket closing tag only after all of those have run.
                    payment.ticket = parseTicket(xml)
                }
            }
            "Payway".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG){
                    payment.payway = parsePayway(xml)
                }
            }
            "Status".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payment.status = xml.text
                }
            }
            "Price".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payment.price = Integer.parseInt(xml.text)
                }
            }
            "RegTime".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payment.regTime = xml.text
                }
            }
            "RelTime".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payment.relTime = xml.text
                }
            }
            "UpdTime".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payment.updTime = xml.text
                }
            }
            "LimTime".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payment.limTime = xml.text
                }
            }
            "FromTime".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payment.fromTime = xml.text
                }
            }
            "ToTime".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payment.toTime = xml.text
                }
            }
            "Day".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    // As with every parseInt here, an empty <Day/> is harmless because next()
                    // returns END_TAG and parseInt is skipped, but <Day>x</Day> throws and voids
                    // the whole response.
                    payment.day = Integer.parseInt(xml.text)
                }
            }
            "InfinityFlg".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payment.infinityFlg = Integer.parseInt(xml.text)
                }
            }
            "WaitFlg".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payment.waitFlg = Integer.parseInt(xml.text)
                }
            }
            "RepeatCreditDate".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payment.repeatCreditDate = xml.text
                }
            }
            "CgiErrNo".toLowerCase() -> {
                if(eventType == XmlPullParser.START_TAG && xml.next() == XmlPullParser.TEXT){
                    payment.cgiErrNo = xml.text
                }
            }
        }
    }
    return payment
}
