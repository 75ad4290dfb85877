/*
 * Tests the global-score path that starts at the main menu's notice screen. STAR fetches a ranked
 * list over http and fills globalScoreForm, POUND goes back with no request, and a failed fetch
 * shows an Alert before the menu returns. Each test sets the proxy port before the game makes its
 * request, and either the ScoreServer stub or a raw socket answers on that port.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GlobalScoreTest extends GameHarness {
    // The notice screen, 全球积分 on the main menu
    void toNotice() {
        toMenu(false);
        // The menu starts at index 1, so three DOWNs select the fourth entry.
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> game.menuState == 5);
    }

    @Test
    public void starFetchesTheRankedTopTenThenBackReturns() throws Exception {
        int port = useProxy();
        // The stub listens on the proxy port, so the game's http requests reach it.
        startServer(port);
        for (int i = 1; i <= 12; i++) {
            // Twelve entries scoring 10 to 120 are sent straight to the stub (NO_PROXY). The name
            // p3~x puts a tilde inside a name, next to the list's ~~ separators.
            URL url = new URL("http://localhost:" + port + "/backend/scoresubmission.asp?name=p" + i
                + (i == 3 ? "~x" : "") + "&score=" + i * 10);
            ((HttpURLConnection) url.openConnection(Proxy.NO_PROXY)).getResponseCode();
        }
        toNotice();
        press(STAR);
        Form form = game.globalScoreForm;
        // Eleven items are the first item plus ten ranked lines. Of the twelve scores, 120 down to
        // 30 make the ten, so p3 at 30 is tenth.
        waitFor(() -> display().getCurrent() == form && form.size() == 11);
        assertEquals("1. p12 - 120\n", text(form, 1));
        assertEquals("10. p3~x - 30\n", text(form, 10));
        command("backCommand");
        waitFor(() -> game.menuState == 2 && display().getCurrent() == game.canvas);
        // Going back empties the form.
        assertEquals(0, form.size());
    }

    // A server on the proxy port sends the list's first five bytes, then the rest
    @Test
    public void aListThatArrivesInTwoPartsIsReadWhole() throws Exception {
        // The socket takes the port that useProxy freed, so it receives the game's connection.
        try (ServerSocket proxy = new ServerSocket(useProxy())) {
            toNotice();
            press(STAR);
            try (Socket client = proxy.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // The request headers are read up to the blank line before any reply.
                while (!request.readLine().isEmpty()) {
                }
                byte[] body = "p1~~10~~p2~~20".getBytes("UTF-8");
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
                // Content-Length is 14, but only "p1~~1" goes first; the rest follows 300 ms
                // later, so both entries parse only if the game reads the full length.
                out.write(body, 0, 5);
                out.flush();
                pause(300);
                out.write(body, 5, body.length - 5);
            }
        }
        Form form = game.globalScoreForm;
        waitFor(() -> game.globalScoreForm.waitTicks == 0);
        assertEquals("1. p1 - 10\n", text(form, 1));
        assertEquals("2. p2 - 20\n", text(form, 2));
    }

    @Test
    public void poundReturnsFromTheNoticeWithoutARequest() {
        toNotice();
        press(POUND);
        waitFor(() -> game.menuState == 2);
        // Twelve ticks later the form is still empty, so no fetch was started.
        ticks(12);
        assertEquals(0, game.globalScoreForm.size());
        assertEquals(game.canvas, display().getCurrent());
    }

    @Test
    public void failedFetchShowsTheErrorAlertAndTheMenu() throws Exception {
        // The proxy port is set with nothing listening, so the fetch cannot connect.
        useProxy();
        toNotice();
        press(STAR);
        waitFor(() -> display().getCurrent() instanceof Alert);
        assertEquals(2, game.menuState);
        waitFor(() -> display().getCurrent() == game.canvas);
    }
}
