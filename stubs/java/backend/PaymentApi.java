// Stand-in for the app's REST backend (not served): rent payments, fees, gateway orders, approvals and receipts.
package backend;

import backend.Call.Fail;
import backend.Call.Reply;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

/** The calls under /rest/payment. */
final class PaymentApi {
    static final String PENDING = "PENDING";
    private static final Comparator<LocalDate> NULLS_LAST = Comparator.nullsLast(Comparator.naturalOrder());
    private static final Comparator<Store.Payment> NEWEST_FIRST =
            Comparator.comparing((Store.Payment p) -> date(p.paymentDate), NULLS_LAST.reversed());
    static final Map<String, String> MODES = Map.of("CASH", "Cash", "CHEQUE", "Cheque", "NEFT_IMPS", "NEFT/IMPS",
            "CARD", "Card", "UPI", "UPI", "ONLINE", "Online");

    private final Store store;
    private final Supplier<String> baseUrl;

    PaymentApi(Store store, Supplier<String> baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    /** Payments still to be paid that are not waiting for the PG's approval, oldest month first. */
    static List<Store.Payment> unpaid(Store store, Store.Account account) {
        return store.paymentsOf(account.uuid).stream()
                .filter(p -> "UNPAID".equals(p.status) && !PENDING.equals(p.approvePayment))
                .sorted(Comparator.comparing((Store.Payment p) -> date(p.month), NULLS_LAST)).toList();
    }

    /** GET /rest/payment/unpaid */
    Object unpaid(Call call) {
        return unpaid(store, call.account);
    }

    /** GET /rest/payment/paid: newest payment first. */
    Object paid(Call call) {
        return store.paymentsOf(call.account.uuid).stream().filter(p -> "PAID".equals(p.status))
                .sorted(NEWEST_FIRST).toList();
    }

    /** GET /rest/payment/options: the active payment options of the tenant's PG. */
    Object options(Call call) {
        return pgOf(call.account).paymentOptions.stream().filter(o -> o.active).toList();
    }

    /** GET /rest/payment/history: one line per payment that was paid or sent for approval. */
    Object history(Call call) {
        return store.paymentsOf(call.account.uuid).stream()
                .filter(p -> "PAID".equals(p.status) || PENDING.equals(p.approvePayment)).sorted(NEWEST_FIRST)
                .map(p -> String.format("%s: %s for %s, Rs. %.2f %s by %s%s", p.paymentDate, label(p.paymentType),
                        monthName(p.month), "PAID".equals(p.status) ? p.amountPaid : p.amountDue,
                        "PAID".equals(p.status) ? "paid" : "awaiting approval", MODES.get(p.paymentMode),
                        p.refNo == null ? "" : " (ref " + p.refNo + ")")).toList();
    }

    /** GET /rest/payment/{id}/details (PayableAmountDetails): gateway fees and GST on them, from the PG's rates. */
    Object details(Call call) {
        Store.Payment payment = payable(call);
        Store.Pg pg = pgOf(call.account);
        double amount = payment.amountDue;
        double processingFee = round(amount * pg.processingFeePercent / 100);
        double gst = round((processingFee + pg.convenienceFee) * pg.gstPercent / 100);
        return Call.map("amount", amount, "processingFee", processingFee,
                "processingFeePercent", pg.processingFeePercent, "convenienceFee", pg.convenienceFee, "gst", gst,
                "gstPercent", pg.gstPercent, "total", round(amount + processingFee + pg.convenienceFee + gst));
    }

    /** GET /rest/payment/{id}/payOnline (InAppPaymentDetailsModel): opens a gateway order for the total. */
    Object payOnline(Call call) {
        Store.Pg pg = pgOf(call.account);
        if (pg.gateway == null) throw new Fail(400, "Online payment is not available for your PG");
        Store.Payment payment = payable(call);
        Store.Order order = new Store.Order();
        order.transactionId = store.nextId();
        order.orderId = "ORD" + payment.paymentId + "-" + order.transactionId;
        order.transactionToken = Store.randomHex(16);
        order.amount = (double) ((Map<?, ?>) details(call)).get("total");
        store.orders.add(order);
        return Call.map("amount", order.amount, "callbackUrl", baseUrl.get() + "/rest/payment/callback",
                "merchantId", pg.gateway.merchantId, "merchantKey", pg.gateway.merchantKey,
                "merchantSalt", pg.gateway.merchantSalt, "orderId", order.orderId,
                "paymentGatewayName", pg.gateway.name, "transactionId", order.transactionId,
                "transactionToken", order.transactionToken);
    }

    /** POST /rest/payment/approval (PaymentApprovalDto): a payment made outside the app, for the PG to approve. */
    Object approval(Call call) {
        Map<String, String> fields = call.fields();
        Store.Payment payment = own(call.account, Call.required(fields, "paymentId"));
        if (!"UNPAID".equals(payment.status)) throw new Fail(409, "This payment is already paid");
        if (PENDING.equals(payment.approvePayment)) throw new Fail(409, "This payment is already waiting for approval");
        String mode = Call.required(fields, "paymentMode");
        if (!MODES.containsKey(mode)) throw new Fail(400, "Unknown payment mode " + mode);
        LocalDate date = date(Call.required(fields, "paymentDate"));
        if (date == null) throw new Fail(400, "paymentDate must be dd-MM-yyyy");
        if (date.isAfter(LocalDate.now())) throw new Fail(400, "paymentDate cannot be in the future");
        String reference = Call.required(fields, "referenceNumber");
        payment.bankName = Call.required(fields, "bank");
        payment.refNo = reference;
        payment.paymentMode = mode;
        payment.paymentDate = date.format(Store.DATE);
        payment.approvePayment = PENDING;
        return Reply.message("Payment sent for approval");
    }

    /** GET /rest/payment/{id}/downloadReceipt: a PDF receipt built from the paid payment. */
    Object downloadReceipt(Call call) {
        Store.Payment payment = paidOwn(call);
        byte[] pdf = ReceiptPdf.build(ReceiptPdf.lines(payment, call.account, store.pg(call.account.pgId)));
        return new Reply(200, "application/pdf", pdf)
                .header("Content-Disposition", "attachment; filename=\"receipt_" + payment.paymentId + ".pdf\"");
    }

    /** GET /rest/payment/{id}/emailReceipt: the receipt goes to the tenant's e-mail (the outbox). */
    Object emailReceipt(Call call) {
        Store.Payment payment = paidOwn(call);
        String email = call.account.inmateDetails.email;
        if (email == null || email.isBlank()) throw new Fail(400, "Add an e-mail address to your profile first");
        store.sendEmail(email, "Payment receipt #" + payment.paymentId,
                String.join("\n", ReceiptPdf.lines(payment, call.account, store.pg(call.account.pgId))));
        return Reply.message("Receipt sent to " + email);
    }

    private Store.Pg pgOf(Store.Account account) {
        Store.Pg pg = store.pg(account.pgId);
        if (pg == null) throw new Fail(400, "You are not assigned to a PG");
        return pg;
    }

    private Store.Payment own(Store.Account account, String id) {
        return store.paymentsOf(account.uuid).stream().filter(p -> String.valueOf(p.paymentId).equals(id))
                .findFirst().orElseThrow(() -> new Fail(404, "Payment " + id + " not found"));
    }

    /** The caller's payment named in the path, still unpaid and not waiting for approval. */
    private Store.Payment payable(Call call) {
        Store.Payment payment = own(call.account, call.path("id"));
        if (!"UNPAID".equals(payment.status)) throw new Fail(409, "This payment is already paid");
        if (PENDING.equals(payment.approvePayment)) throw new Fail(409, "This payment is waiting for approval");
        return payment;
    }

    private Store.Payment paidOwn(Call call) {
        Store.Payment payment = own(call.account, call.path("id"));
        if (!"PAID".equals(payment.status)) throw new Fail(409, "A receipt is available once the payment is paid");
        return payment;
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** A dd-MM-yyyy date, or null when it is missing or malformed. */
    static LocalDate date(String text) {
        try {
            return text == null ? null : LocalDate.parse(text, Store.DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** "OTHER_CHARGES" -> "Other Charges". */
    static String label(String constant) {
        if (constant == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String word : constant.toLowerCase(Locale.ROOT).split("_")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    /** "01-03-2025" -> "March 2025". */
    static String monthName(String text) {
        LocalDate date = date(text);
        return date == null ? String.valueOf(text)
                : date.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + date.getYear();
    }
}
