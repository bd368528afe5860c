// Stand-in for the mail relay SMail (https://jid.example/smail/api/): the app asks it to send a mail made from a
// template (cmd, e.g. "passcode") with tags ($CODE$ = the sign-up code) to an address (to). A plain stand-in: it sends
// nothing; it prints each mail in the server's log and keeps it in target/stub-data/mails.json (newest last), where
// the code can be read and typed into the app. Answers JSON {"status":"ok"}, or "ng" without an address or command.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SMail implements HttpHandler {
    public static final String FILE = "mails.json";

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String to = p.getOrDefault("to", "");
        String cmd = p.getOrDefault("cmd", "");
        if (to.isEmpty() || cmd.isEmpty()) {
            StubServer.send(ex, 200, "application/json", "{\"status\":\"ng\"}");
            return;
        }
        Map<String, Object> mail = new LinkedHashMap<>();
        mail.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mail.put("to", to);
        mail.put("cmd", cmd);
        mail.put("srvid", p.getOrDefault("srvid", ""));
        mail.put("lang", p.getOrDefault("lang", ""));
        Map<String, Object> tags = new LinkedHashMap<>();
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            if (k.length() > 2 && k.startsWith("$") && k.endsWith("$")) {
                tags.put(k.substring(1, k.length() - 1), e.getValue());
                text.append(' ').append(k.substring(1, k.length() - 1)).append('=').append(e.getValue());
            }
        }
        mail.put("tags", tags);
        synchronized (SMail.class) {
            Path file = StubServer.data(FILE);
            List<Object> mails = Files.exists(file)
                    ? (List<Object>) Json.parse(Files.readString(file, StandardCharsets.UTF_8)) : new ArrayList<>();
            mails.add(mail);
            Files.writeString(file, Json.write(mails).replace("},{", "},\n{"), StandardCharsets.UTF_8);
        }
        System.out.println("  smail: to " + to + " [" + cmd + "]" + text);
        StubServer.send(ex, 200, "application/json", "{\"status\":\"ok\"}");
    }
}
