// Stand-in for the app's REST backend (not served): builds a one-page PDF receipt for a paid payment.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A minimal but valid PDF (one page, Helvetica text lines) generated from the payment's data. */
final class ReceiptPdf {
    private ReceiptPdf() {
    }

    static List<String> lines(Store.Payment p, Store.Account tenant, Store.Pg pg) {
        List<String> lines = new ArrayList<>();
        lines.add("Payment receipt #" + p.paymentId);
        lines.add(pg == null ? "PG Cloud" : pg.name + ", " + pg.address);
        lines.add("");
        lines.add("Tenant: " + tenant.inmateDetails.name + " (" + tenant.mobile + ")");
        lines.add("Towards: " + PaymentApi.label(p.paymentType) + " for " + PaymentApi.monthName(p.month));
        lines.add(String.format("Amount paid: Rs. %.2f", p.amountPaid));
        lines.add("Paid on: " + p.paymentDate);
        lines.add("Mode: " + PaymentApi.MODES.getOrDefault(p.paymentMode, "-")
                + (p.refNo == null ? "" : ", reference " + p.refNo));
        return lines;
    }

    static byte[] build(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 50 790 Td\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
                    .append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        offsets.forEach(o -> tail.append(String.format("%010d 00000 n \n", o)));
        tail.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, tail.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
