/*
 * Drives the scan screen of a signed-in account. scanner() goes from the send tab to the scan tab
 * and checks that scannerView is present. Each test then feeds the scanner a text and checks what
 * the send tab shows. An ethereum: URI fills the address, the amount and the Ethereum coin. Any
 * other text becomes the address under Elite, with the amount left empty.
 */
package co.syteren.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.syteren.wallet.start.Phone;

import org.junit.Test;

/** Scan. */
public class ScanTest extends AppTest {

    private static Phone scanner() throws Exception {
        Phone phone = signedIn(account(newEmail()));
        phone.tap("bottom_nav_send");
        phone.tap("bottom_nav_scan");
        // The title reads Send before allow is called and Scan after it, so the scan screen comes
        // up only once that step is done.
        assertEquals("Send", text(phone, "tvTitle"));
        phone.allow();
        assertEquals("Scan", text(phone, "tvTitle"));
        phone.find("scannerView");
        return phone;
    }

    @Test
    public void ethereumUriOpensSendFilledIn() throws Exception {
        Phone phone = scanner();
        // The address and the value=1.5 query part of this URI end up in separate fields, and the
        // ethereum scheme picks the coin.
        phone.scan("ethereum:0x52908400098527886E0F7030069857D2E4169EE7?value=1.5");
        assertEquals("0x52908400098527886E0F7030069857D2E4169EE7", text(phone, "etAddress"));
        assertEquals("1.5", text(phone, "etAmount"));
        assertEquals("Ethereum", text(phone, "tvCoinName"));
    }

    @Test
    public void otherTextOpensSendTabWithIt() throws Exception {
        Phone phone = scanner();
        // This text is not a payment URI, so it is copied into the address as it stands, and the
        // default Elite coin stays chosen.
        phone.scan("E12345abcdef");
        assertEquals("E12345abcdef", text(phone, "etAddress"));
        assertEquals("", text(phone, "etAmount"));
        assertEquals("Elite", text(phone, "tvCoinName"));
    }

    @Test
    public void chosenFormatsReachTheScanner() throws Exception {
        Phone phone = scanner();
        phone.tap("btFormats");
        assertTrue(phone.show().contains("[11] [x] QR_CODE"));
        // Row 11 is the one show() lists as QR_CODE, and button1 confirms the dialog. The same
        // text that fills the send tab in otherTextOpensSendTabWithIt then leaves the title at
        // Scan.
        phone.tap("select_dialog_listview", 11);
        phone.tap("button1");
        phone.scan("E12345abcdef");
        assertEquals("Scan", text(phone, "tvTitle"));
    }
}
