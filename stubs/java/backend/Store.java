// Stand-in for the app's REST backend (not served): the in-memory state, seeded from backend/seed.json.
package backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the stand-in knows. Field names of the nested records are the JSON names the app's DTOs use,
 * so replies serialize them as they are. Callers hold the store's lock (BackendServer does) while reading or
 * changing it.
 */
public class Store {
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static class Branding { public String brandId, brandName, brandUrl, logoUrl; }
    public static class Gateway { public String name, merchantId, merchantKey, merchantSalt; }
    public static class PaymentOption {
        public Long id;
        public String type, accountHolderName, accountNumber, bank, branch, ifsc, upiId, paymentLink;
        public boolean active;
    }
    public static class Pg {
        public long id;
        public String name, address;
        public Branding brand;
        public double processingFeePercent, convenienceFee, gstPercent;
        public Gateway gateway;
        public List<PaymentOption> paymentOptions = new ArrayList<>();
    }
    public static class Details {
        public String name, email, emergencyContactName, emergencyContactNumber, address, workplaceCollege,
                workplaceCollegeAddress, reference1, reference1Number, reference2, reference2Number;
    }
    public static class Account {
        public long id;
        public String uuid, mobile, password, pgCloudId, bedInfo;
        public Long pgId, bedId;
        public Details inmateDetails;
    }
    public static class Payment {
        public Long paymentId, paymentTransactionId;
        public String inmateUuid, month, toMonth, approvePayment, paymentDate, bankName, refNo, description;
        public double amountToBePaid, amountPaid, amountDue, discount;
        public String status, paymentMode, paymentType;
    }
    public static class Issue {
        public Long id;
        public String inmateUuid, title, type, description, createdOn, status, comments;
    }
    public static class Food { public String inmateUuid, serveDate, breakfast, lunch, dinner; }
    public static class Notice {
        public Long id, bedId;
        public String inmateUuid, reason, checkoutDate;
    }
    public static class Document {
        public String inmateUuid, documentType, fileName, contentType, uploadedOn;
        public long size;
        public transient byte[] data;
    }
    public static class Order {
        public String orderId, transactionToken;
        public long transactionId;
        public double amount;
    }
    public static class Token {
        public String mobile;
        public boolean expired;
        Token(String mobile) { this.mobile = mobile; }
    }
    public static class Otp {
        public final String code, purpose;
        Otp(String code, String purpose) { this.code = code; this.purpose = purpose; }
    }

    private static class Seed {
        List<Pg> pgs = new ArrayList<>();
        List<Account> accounts = new ArrayList<>();
        List<Payment> payments = new ArrayList<>();
        List<Issue> issues = new ArrayList<>();
    }

    final Gson gson = new Gson();
    List<Pg> pgs;
    List<Account> accounts;
    List<Payment> payments;
    List<Issue> issues;
    final List<Food> food = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Document> documents = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Otp> otps = new HashMap<>();
    final List<String[]> sms = new ArrayList<>();
    final List<String> emails = new ArrayList<>();
    private long nextId = 1000;

    Store() {
        reset();
    }

    /** Drops every change and reloads the seed data file. */
    synchronized void reset() {
        Seed seed;
        try (Reader reader = new InputStreamReader(
                Store.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("backend/seed.json missing or unreadable", e);
        }
        pgs = seed.pgs;
        accounts = seed.accounts;
        payments = seed.payments;
        issues = seed.issues;
        List.of(food, notices, documents, orders, sms, emails).forEach(List::clear);
        tokens.clear();
        otps.clear();
        nextId = 1000;
    }

    // ---- read access for tests (the lists are live: read them while no request runs) ----

    public synchronized List<Account> accounts() { return accounts; }
    public synchronized List<Pg> pgs() { return pgs; }
    public synchronized List<Payment> payments() { return payments; }
    public synchronized List<Issue> issues() { return issues; }
    public synchronized List<Food> food() { return food; }
    public synchronized List<Notice> notices() { return notices; }
    public synchronized List<Order> orders() { return orders; }

    public synchronized Account account(String mobile) {
        return accounts.stream().filter(a -> a.mobile.equals(mobile)).findFirst().orElse(null);
    }

    public synchronized Pg pg(Long id) {
        return id == null ? null : pgs.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    public synchronized List<Payment> paymentsOf(String inmateUuid) {
        return payments.stream().filter(p -> inmateUuid.equals(p.inmateUuid)).toList();
    }

    public synchronized Notice notice(String inmateUuid) {
        return notices.stream().filter(n -> n.inmateUuid.equals(inmateUuid)).findFirst().orElse(null);
    }

    public synchronized Document document(String inmateUuid, String type) {
        return documents.stream().filter(d -> d.inmateUuid.equals(inmateUuid) && d.documentType.equals(type))
                .findFirst().orElse(null);
    }

    // ---- tokens, OTPs and outboxes ----

    /** A fresh token for the account; the value is what the app sends back as its Authorization header. */
    synchronized String issueToken(String mobile) {
        String value = "Bearer " + randomHex(24);
        tokens.put(value, new Token(mobile));
        return value;
    }

    synchronized Token token(String header) {
        if (header == null || header.isBlank()) return null;
        Token token = tokens.get(header.trim());
        return token != null ? token : tokens.get("Bearer " + header.trim());
    }

    synchronized void expireTokens() {
        tokens.values().forEach(t -> t.expired = true);
    }

    /** A new 6-digit code for the mobile, replacing any earlier one, sent through the SMS outbox. */
    synchronized String sendOtp(String mobile, String purpose) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        otps.put(mobile, new Otp(code, purpose));
        sendSms(mobile, code + " is your PG Cloud verification code.");
        return code;
    }

    synchronized void sendSms(String mobile, String text) {
        sms.add(new String[]{mobile, text});
    }

    synchronized String lastSms(String mobile) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i)[0].equals(mobile)) return sms.get(i)[1];
        }
        return null;
    }

    synchronized void sendEmail(String to, String subject, String body) {
        emails.add("To: " + to + "\nSubject: " + subject + "\n\n" + body);
    }

    synchronized long nextId() {
        return ++nextId;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String today() {
        return LocalDate.now().format(DATE);
    }
}
