package app.crypto;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scan-and-pay QR text: run-length encoded, then decoded and split the way ScanpayActivity reads it. */
@RunWith(RobolectricTestRunner.class)
public class CodeDecoderTest {

    @Test
    public void openTransferCodeDecodesToMerchantAndNumber() {
        String qr = CodeDecoder.runLengthEncode("http://Shop;+243810000001");

        String[] qcode = CodeDecoder.runLengthDecode(qr).replace("\ufffd", "").split("\\;");

        assertArrayEquals(new String[]{"http://Shop", "+243810000001"}, qcode);
    }
}
