/*
 * Runs as a JUnit test so that Robolectric sets up the app's runtime, then turns each line of
 * standard input into one Phone call until quit or the end of input. Errors from a command are
 * printed and the session goes on. While the phone reports closed, only start and quit are acted
 * on.
 */
package co.syteren.wallet.start;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start's session inside Robolectric: reads the user's commands from standard input, one a
 * line, and plays them on the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSession {
    /**
     * Printed once at the start and again for any unknown command.
     */
    private static final String HELP = "commands: show | type ID TEXT | tap ID [ROW] | scroll ID | back | allow"
            + " | scan TEXT | shot FILE | start (once the app has closed) | quit";

    @Test
    public void run() throws Exception {
        Phone phone = Phone.launch();
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // The limit of 3 keeps everything after the second word in words[2], so "type etEmail
            // a b c" types "a b c".
            String[] words = line.trim().split("\\s+", 3);
            // Everything after the command word, with inner spaces kept, for scan and shot: "scan
            // pay me 5" gives "pay me 5".
            String rest = line.trim().contains(" ") ? line.trim().substring(words[0].length()).trim() : "";
            if (phone.closed() && !words[0].equals("start") && !words[0].equals("quit")) {
                System.out.println("the app has closed: start opens it again");
                continue;
            }
            try {
                switch (words[0]) {
                    // A blank line splits into one empty word and does nothing.
                    case "": break;
                    case "show": System.out.print(phone.show()); break;
                    // With no TEXT, an empty string is typed, which clears the field.
                    case "type": phone.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "tap":
                        // A ROW that is not a number throws NumberFormatException, which is
                        // printed below.
                        if (words.length > 2) phone.tap(words[1], Integer.parseInt(words[2]));
                        else phone.tap(words[1]);
                        break;
                    case "scroll": phone.scroll(words[1]); break;
                    case "back": phone.back(); break;
                    case "allow": phone.allow(); break;
                    case "scan": phone.scan(rest); break;
                    case "shot": phone.shot(rest); break;
                    case "start":
                        // Launches a new Phone in place of the closed one.
                        if (phone.closed()) phone = Phone.launch();
                        else System.out.println("the app is running");
                        break;
                    case "quit": return;
                    default: System.out.println(HELP);
                }
            } catch (Exception e) {
                // The session keeps reading after a failed command.
                System.out.println("error: " + e);
            }
            if (phone.closed()) System.out.println("the app has closed");
        }
    }
}
