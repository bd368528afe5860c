// Stand-in for the account host's plus CGI (https://jid.example/plus/api/<name>.cgi), the sign-in service of the
// account screens and My Page. A plain stand-in: each answer follows from the request and the users in stub.Users.
// Header replies (GET): HTTP 200, X-CGI-Status (000 = OK, else the 3-digit error), X-User-Mail, X-User-Eid,
// NOT-SERVICE: yes; body line 1 is the server's message on an error, else "yyyy-MM-dd HH:mm:ss,days,eid" (loginApp)
// or "yyyy-MM-dd HH:mm:ss days,eid" (getenddate, resetDid, createuser). adduser.cgi (POST) answers XML
// (ResultInformation/ResultCode OK|NG with DetailedInformation/ErrorCode, ResultData/Status).
// Rules: a device id (the app's encrypted uuid) makes one account (a second sign-up from it: "device id already
// registered"); an account holds at most Users.DEVICE_LIMIT devices (log-in from one more: 013 until resetDid frees
// them); log-in needs the account registered for this app's service ("jtpand", added by reg=1, else NOT-SERVICE).
// Premium is never sold here: an account without a stored end date answers its creation time (the period ended).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Plus implements HttpHandler {
    static final String SERVICE = "jtpand";
    static final int RESET_LIMIT = 3;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String cgi = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = StubServer.params(ex);
        switch (cgi) {
            case "loginApp.cgi": loginApp(ex, p); break;
            case "getenddate.cgi": getenddate(ex, p); break;
            case "addenddate.cgi": addenddate(ex, p); break;
            case "resetDid.cgi": resetDid(ex, p); break;
            case "adduser.cgi": adduser(ex, p); break;
            case "createuser.cgi": createuser(ex, p); break;
            default: StubServer.send(ex, 404, "text/plain", "no such CGI: " + cgi);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> u, String key) {
        return (List<Object>) u.get(key);
    }

    private static String device(Map<String, String> p) {
        return p.getOrDefault("uuid", "");
    }

    private static void loginApp(HttpExchange ex, Map<String, String> p) throws IOException {
        Map<String, Object> u = Users.byMail(p.get("jid"));
        String device = device(p);
        if (u == null) {
            header(ex, "003", null, "メールアドレスが違います。");
        } else if (!u.get("pass").equals(p.get("pass"))) {
            header(ex, "003", null, "JIDもしくはパスワードが違います。または既に登録されているJIDです。");
        } else if (!list(u, "services").contains(SERVICE) && !"1".equals(p.get("reg"))) {
            ex.getResponseHeaders().set("NOT-SERVICE", "yes");
            header(ex, "000", u, endLine(u, ",", ","));
        } else if (!list(u, "devices").contains(device) && list(u, "devices").size() >= Users.DEVICE_LIMIT) {
            header(ex, "013", u, "ご登録いただける台数の制限を超えています。詳細は「お問合せ」をご覧ください。");
        } else {
            u = Users.update((String) u.get("eid"), user -> {
                if (!list(user, "services").contains(SERVICE)) list(user, "services").add(SERVICE);
                if (!list(user, "devices").contains(device)) list(user, "devices").add(device);
            });
            header(ex, "000", u, endLine(u, ",", ","));
        }
    }

    private static void getenddate(HttpExchange ex, Map<String, String> p) throws IOException {
        Map<String, Object> u = Users.byEid(p.get("edata"));
        if (u == null) {
            header(ex, "003", null, "メールアドレスが違います。");
        } else if (!list(u, "devices").contains(device(p))) {
            header(ex, "004", u, "デバイスIDが違います。");
        } else {
            header(ex, "000", u, endLine(u, " ", ","));
        }
    }

    /** Registers a bought period: the billing stand-in sells nothing, so no receipt (json) is one it issued. */
    private static void addenddate(HttpExchange ex, Map<String, String> p) throws IOException {
        Map<String, Object> u = Users.byEid(p.get("edata"));
        header(ex, u == null ? "003" : "005", u, "パラメータの指定に誤りがあります。");
    }

    /** Frees every device of the account (the one asking registers again at its next log-in). */
    private static void resetDid(HttpExchange ex, Map<String, String> p) throws IOException {
        Map<String, Object> u = Users.byEid(p.get("edata"));
        if (u == null) {
            header(ex, "003", null, "メールアドレスが違います。");
        } else if (((Number) u.get("resets")).intValue() >= RESET_LIMIT) {
            header(ex, "010", u, "デバイスIDの書き換え制限に達しました。");
        } else {
            u = Users.update((String) u.get("eid"), user -> {
                list(user, "devices").clear();
                user.put("resets", ((Number) user.get("resets")).longValue() + 1);
            });
            header(ex, "000", u, endLine(u, " ", ","));
        }
    }

    /** Sign-up, step 1: may this e-mail make an account from this device? */
    private static void adduser(HttpExchange ex, Map<String, String> p) throws IOException {
        String mail = p.getOrDefault("jid", "");
        String error = null;
        if (!mail.matches("[^@\\s]+@[^@\\s]+")) {
            error = xmlError("ER05", "パラメータの指定に誤りがあります。");
        } else if (Users.byMail(mail) != null) {
            error = xmlError("ER98", "すでに登録されているメールアドレスです。");
        } else if (Users.byDevice(device(p)) != null) {
            error = xmlError("ER97", "すでに登録済みのデバイスIDです。");
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResponseData>\n"
                + (error != null ? error
                : "<ResultInformation><ResultCode>OK</ResultCode></ResultInformation>\n"
                + "<ResultData><Status>ok</Status></ResultData>\n")
                + "</ResponseData>\n";
        StubServer.send(ex, 200, "text/xml", xml);
    }

    private static String xmlError(String code, String text) {
        return "<ResultInformation><ResultCode>NG</ResultCode><DetailedInformation><ErrorCode>" + code
                + "</ErrorCode><ErrorText>" + text + "</ErrorText></DetailedInformation></ResultInformation>\n"
                + "<ResultData><Status>ng</Status></ResultData>\n";
    }

    /** Sign-up, step 3: makes the account with its password (8-64 characters, at least 3 different ones). */
    private static void createuser(HttpExchange ex, Map<String, String> p) throws IOException {
        String mail = p.getOrDefault("jid", "");
        String pass = p.getOrDefault("pass", "");
        if (Users.byMail(mail) != null) {
            header(ex, "007", null, "すでに登録されているメールアドレスです。");
        } else if (pass.length() < 8 || pass.length() > 64 || !pass.matches("[\\x21-\\x7e]+")
                || pass.chars().distinct().count() < 3) {
            header(ex, "002", null, "パスワードは8文字以上64文字以下の半角英数字記号で異なる文字を3文字以上含めてください。");
        } else if (Users.byDevice(device(p)) != null) {
            header(ex, "006", null, "すでに登録済みのデバイスIDです。");
        } else {
            Map<String, Object> u = Users.create(mail, pass);
            header(ex, "000", u, endLine(u, " ", ","));
        }
    }

    /** "end date time<sep1>days<sep2>eid": the stored premium end, else the account's creation time (no period). */
    private static String endLine(Map<String, Object> u, String sep1, String sep2) {
        String end = String.valueOf(u.getOrDefault("enddate", ""));
        if (end.isEmpty()) end = String.valueOf(u.get("created"));
        long days = 0;
        try {
            long ms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(end).getTime() - new Date().getTime();
            days = Math.max(0, ms / 86400000L);
        } catch (java.text.ParseException e) {
            // no end date: no days left
        }
        return end + sep1 + days + sep2 + u.get("eid");
    }

    private static void header(HttpExchange ex, String status, Map<String, Object> u, String line) throws IOException {
        ex.getResponseHeaders().set("X-CGI-Status", status);
        if (u != null) {
            ex.getResponseHeaders().set("X-User-Mail", (String) u.get("mail"));
            ex.getResponseHeaders().set("X-User-Eid", (String) u.get("eid"));
        }
        System.out.println("  plus: X-CGI-Status " + status + " " + line);
        StubServer.send(ex, 200, "text/plain", line + "\n");
    }
}
