/*
 * Tests online score submission. FIRE at the upload prompt opens the upload form, its OK opens the
 * submit form, and that form's OK sends the score through the proxy to the stub server. A failed
 * send offers a retry, and encodeParam is checked on its own by reflection.
 */
import java.lang.reflect.Method;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SubmitTest extends GameHarness {
    // FIRE at the upload prompt, the entry, OK: the submit form
    void toSubmitForm(String name) throws Exception {
        toMenu(false);
        toPlay(1);
        finishGame(450);
        // FIRE at the upload prompt, unlike STAR, leads on to online submission.
        press(FIRE);
        waitFor(() -> game.uploadForm != null && display().getCurrent() == game.uploadForm);
        Form form = game.uploadForm;
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString("a@b.c");
        ((TextField) form.get(2)).setString("NZ");
        command("okCommand");
        waitFor(() -> game.submitForm != null && display().getCurrent() == game.submitForm);
    }

    @Test
    public void submissionReachesTheServerThenTheEndMenu() throws Exception {
        startServer(useProxy());
        toSubmitForm("Ann Lee");
        assertTrue(text(game.submitForm, 0).startsWith("Name: Ann Lee\n"));
        command("okCommand");
        // The name's space reaches the server as an underscore.
        assertEquals("received Ann_Lee | 450 | a@b.c | NZ", serverOut.readLine());
        waitFor(() -> game.menuState == 9 && display().getCurrent() == game.canvas);
    }

    @Test
    public void failedSubmissionOffersTryAgain() throws Exception {
        // No server listens yet, so the first send fails and the form shows only the failure text.
        int port = useProxy();
        toSubmitForm("Bo");
        command("okCommand");
        waitFor(() -> game.submitForm.size() == 1 && text(game.submitForm, 0).equals("Connection Failed\n"));
        // The server starts on the same port, so the retry goes through.
        startServer(port);
        command("retryCommand");
        assertEquals("received Bo | 450 | a@b.c | NZ", serverOut.readLine());
        waitFor(() -> game.menuState == 9 && display().getCurrent() == game.canvas);
    }

    @Test
    public void encodeParamPercentEncodesAllButUnreservedUtf8() throws Exception {
        start(false);
        Object form = game.new ScoreSubmitForm();
        Method encode = form.getClass().getDeclaredMethod("encodeParam", String.class);
        encode.setAccessible(true);
        // Unreserved characters pass unchanged, and everything else becomes %XX in uppercase hex.
        // The last case passes null and gets back the text "null".
        assertEquals("aZ09-_.~", encode.invoke(form, "aZ09-_.~"));
        assertEquals("a%20b%26c%3Dd%2B%2F%3F%25", encode.invoke(form, "a b&c=d+/?%"));
        // Each UTF-8 byte is encoded: three bytes for 中 and two for é.
        assertEquals("%E4%B8%AD%C3%A9", encode.invoke(form, "中é"));
        assertEquals("null", encode.invoke(form, (Object) null));
    }
}
