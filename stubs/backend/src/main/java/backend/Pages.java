// Stand-in for the app backend's web side: checkout/help/legal pages and generated images/PDF for the local server.
package backend;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** HTML pages the app opens in WebViews, plus a small PNG and PDF generator. */
final class Pages {
    private Pages() {}

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String enc(String s) { return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8); }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    /** A page that forwards the WebView to the next URL at once (meta refresh and script) and also links to it. */
    static String forward(String title, String text, String url) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + esc(url) + "\">"
                + "<title>" + esc(title) + "</title></head><body><p>" + esc(text) + "</p><p><a id=\"next\" href=\"" + esc(url) + "\">Continuer</a></p>"
                + "<script>location.replace(" + jsString(url) + ");</script></body></html>";
    }

    private static String jsString(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    /** UBA hosted checkout: pay goes to the portal's /uba/ step (order id in Ref), which ends on download.html. */
    static String ubaCheckout(Map<String, String> o) {
        String ref = enc(o.get("ref"));
        return page("Paiement par carte", "<p>Commande <b id=\"ref\">" + esc(o.get("ref")) + "</b></p><p>Montant : "
                + esc(o.get("amount")) + " " + esc(o.get("currency")) + "</p>"
                + "<form method=\"get\" action=\"https://merchant-portal.example/uba/\"><input type=\"hidden\" name=\"Ref\" value=\""
                + esc(o.get("ref")) + "\"><input type=\"hidden\" name=\"action\" value=\"pay\"><button id=\"pay\" type=\"submit\">Payer</button></form>"
                + "<p><a id=\"cancel\" href=\"https://merchant-portal.example/uba/?Ref=" + ref + "&action=cancel\">Annuler</a></p>");
    }

    /** Equity hosted checkout: pay/cancel lead to payhub's /uba/ step and then to payportal's response page (st=a/c). */
    static String equityCheckout(Map<String, String> o) {
        String ref = enc(o.get("ref"));
        return page("Paiement Equity BCDC", "<p>Commande <b id=\"ref\">" + esc(o.get("ref")) + "</b></p><p>Montant : "
                + esc(o.get("amount")) + " " + esc(o.get("currency")) + "</p>"
                + "<p><a id=\"pay\" href=\"http://payhub.example/uba/?Ref=" + ref + "&action=pay\">Payer</a></p>"
                + "<p><a id=\"cancel\" href=\"http://payhub.example/uba/?Ref=" + ref + "&action=cancel\">Annuler</a></p>");
    }

    static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 50 780 Td (" + title.replace("(", "").replace(")", "") + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.length];
        for (int k = 0; k < objs.length; k++) {
            off[k] = b.length();
            b.append(k + 1).append(" 0 obj\n").append(objs[k]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A 48x48 PNG: a colour taken from the label's hash, with a lighter square in the middle. */
    static byte[] png(String label) {
        int w = 48, h = 48, rgb = (label == null ? 0 : label.hashCode()) | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean inner = x >= 12 && x < 36 && y >= 12 && y < 36;
                int c = inner ? (rgb | 0xC0C0C0) : rgb;
                raw.write((c >> 16) & 255); raw.write((c >> 8) & 255); raw.write(c & 255);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
