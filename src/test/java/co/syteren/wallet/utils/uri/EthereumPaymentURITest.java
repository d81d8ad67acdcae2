/*
 * Tests EthereumPaymentURI.parse on accepted and refused text, and the Builder that writes a URI
 * back out, including how the req- prefix and percent-encoding behave in both directions.
 */
package co.syteren.wallet.utils.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the scanner relies on to tell a payment URI from any other text. */
public class EthereumPaymentURITest {

    @Test
    public void parsesAddressValueAndParameters() {
        // The scheme is given in capitals here, so it is matched without regard to case.
        EthereumPaymentURI uri = EthereumPaymentURI.parse("ETHEREUM:0xabc?value=2.5&gas=21000&req-fee=1&memo=a%20b");
        assertEquals("0xabc", uri.getAddress());
        assertEquals(Double.valueOf(2.5), uri.getValue());
        assertEquals("21000", uri.getGas());
        assertNull(uri.getData());
        // req-fee is stored under fee and marked required, and memo is percent-decoded. value and
        // gas become fields of their own, so only fee and memo are left as parameters.
        assertTrue(uri.getParameters().get("fee").isRequired());
        assertEquals("a b", uri.getParameters().get("memo").getValue());
        assertEquals(2, uri.getParameters().size());

        // A trailing ? with nothing after it still parses, and the value is then null.
        EthereumPaymentURI bare = EthereumPaymentURI.parse("ethereum:0xabc?");
        assertEquals("0xabc", bare.getAddress());
        assertNull(bare.getValue());
    }

    @Test
    public void refusesWhatIsNotAPaymentUri() {
        // Each gives null: empty text, another scheme, no address, a second ?, and value with
        // nothing after =.
        assertNull(EthereumPaymentURI.parse(""));
        assertNull(EthereumPaymentURI.parse("bitcoin:1abc"));
        assertNull(EthereumPaymentURI.parse("ethereum:?value=1"));
        assertNull(EthereumPaymentURI.parse("ethereum:0xabc?a?b"));
        assertNull(EthereumPaymentURI.parse("ethereum:0xabc?value="));
    }

    @Test
    public void buildsTheUriBackWithRequiredPrefix() {
        // A required parameter is written with the req- prefix and its space as %20. With no
        // parameters, the ? is left off.
        String uri = new EthereumPaymentURI.Builder().address("0xabc").requiredParameter("fee", "1 2").build().getURI();
        assertEquals("ethereum:0xabc?req-fee=1%202", uri);
        assertEquals("ethereum:0xabc", new EthereumPaymentURI.Builder().address("0xabc").build().getURI());
    }
}
