// Stand-in for the jid host's token service (jid.example/comapi[_test]/getjwt.cgi), which the ticket SDK wrapper
// (GetJWTTask) asks for a token for the account's eid before it logs the SDK in. It signs a JWT (HS256) for an eid
// the account stand-in knows; the SDK backend stand-in (JustRideApi) checks that signature.
// Answers: 200 + the token; 400 no eid or service id; 403 an eid nobody has; 410 an account without a mail address;
// 200 + <ResultCode>NG</ResultCode> for an audience other than "justride".
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class JidJwt {
    /** The key the jid host and the SDK backend share (both are stand-ins on this machine). */
    private static final byte[] KEY = "jid-justride-stand-in-key".getBytes(StandardCharsets.UTF_8);
    static final long LIFETIME_S = 300;

    static void getJwt(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String eid = p.getOrDefault("eid", "").trim();
        String serviceId = p.getOrDefault("serviceId", "").trim();
        String aud = p.getOrDefault("aud", "");
        if (eid.isEmpty() || serviceId.isEmpty()) {
            StubServer.send(ex, 400, "text/plain", "eid and serviceId are needed");
        } else if (!"justride".equals(aud)) {
            StubServer.send(ex, 200, "text/xml", "<Result><ResultCode>NG</ResultCode><Message>unknown audience "
                    + aud + "</Message></Result>");
        } else {
            String mail = JustRideApi.mailOf(eid);
            if (mail == null) {
                StubServer.send(ex, 403, "text/plain", "no account " + eid);
            } else if (mail.isEmpty()) {
                StubServer.send(ex, 410, "text/plain", "account " + eid + " has no mail address");
            } else {
                long now = System.currentTimeMillis() / 1000;
                Map<String, Object> claims = new LinkedHashMap<>();
                claims.put("iss", ex.getRequestHeaders().getFirst("Host"));
                claims.put("sub", eid);
                claims.put("aud", aud);
                claims.put("sid", serviceId);
                claims.put("iat", now);
                claims.put("exp", now + LIFETIME_S);
                StubServer.send(ex, 200, "text/plain", sign(claims));
            }
        }
    }

    static String sign(Map<String, Object> claims) {
        String body = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64(Json.write(claims).getBytes(StandardCharsets.UTF_8));
        return body + "." + b64(hmac(body));
    }

    /** The claims of a token signed here, for the audience and not expired; else null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> verify(String token, String audience) {
        String[] part = String.valueOf(token).split("\\.");
        if (part.length != 3 || !java.security.MessageDigest.isEqual(b64(hmac(part[0] + "." + part[1]))
                .getBytes(StandardCharsets.US_ASCII), part[2].getBytes(StandardCharsets.US_ASCII))) {
            return null;
        }
        Map<String, Object> claims = (Map<String, Object>) Json.parse(
                new String(Base64.getUrlDecoder().decode(part[1]), StandardCharsets.UTF_8));
        Object exp = claims.get("exp");
        boolean live = exp instanceof Number && ((Number) exp).longValue() >= System.currentTimeMillis() / 1000;
        return live && audience.equals(claims.get("aud")) ? claims : null;
    }

    private static byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
