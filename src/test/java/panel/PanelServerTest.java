package panel;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

public class PanelServerTest {

    @Test
    public void loginAnswersAuthOneForTheDataAccountAndZeroForAWrongPassword() throws Exception {
        PanelServer panel = PanelServer.start(0, new File("stubs/panel/data"));
        try {
            String base = "http://localhost:" + panel.getPort() + "/player_api.php?username=demo&password=";
            assertTrue(get(base + "demo123").contains("\"auth\":1"));
            assertTrue(get(base + "wrong").contains("\"auth\":0"));
        } finally {
            panel.stop();
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
