// Stand-in for the app's REST backend (not served): issues, food register, checkout notice and documents.
package backend;

import backend.Call.Fail;
import backend.Call.Reply;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The calls under /rest/issue, /rest/food, /rest/user/notice and /rest/user/.../document. */
final class TenantApi {
    private static final Set<String> STATUSES = Set.of("open", "closed");
    private static final Set<String> MEALS = Set.of("Y", "N", "M");
    private static final Set<String> DOCUMENT_TYPES = Set.of("PHOTO", "ID_PROOF", "ADDRESS_PROOF");

    private final Store store;

    TenantApi(Store store) {
        this.store = store;
    }

    /** GET /rest/issue/{status}: the tenant's open or closed issues. */
    Object issues(Call call) {
        String status = call.path("status").toLowerCase(Locale.ROOT);
        if (!STATUSES.contains(status)) throw new Fail(400, "Issue status must be open or closed");
        return store.issues.stream().filter(i -> i.inmateUuid.equals(call.account.uuid) && status.equals(i.status))
                .toList();
    }

    /** POST /rest/issue (IssueDto title, type, description): a new open issue dated today. */
    Object createIssue(Call call) {
        Store.Issue sent = call.json(Store.Issue.class);
        Store.Issue issue = new Store.Issue();
        issue.id = store.nextId();
        issue.inmateUuid = call.account.uuid;
        issue.title = nonBlank(sent.title, "title");
        issue.type = nonBlank(sent.type, "type");
        issue.description = nonBlank(sent.description, "description");
        issue.createdOn = Store.today();
        issue.status = "open";
        store.issues.add(issue);
        return issue;
    }

    /** PUT /rest/issue (IssueDto with its id): updates the issue; closing one needs comments. */
    Object updateIssue(Call call) {
        Store.Issue sent = call.json(Store.Issue.class);
        if (sent.id == null) throw new Fail(400, "id is required");
        Store.Issue issue = store.issues.stream()
                .filter(i -> i.id.equals(sent.id) && i.inmateUuid.equals(call.account.uuid)).findFirst()
                .orElseThrow(() -> new Fail(404, "Issue " + sent.id + " not found"));
        String status = sent.status == null ? issue.status : sent.status.toLowerCase(Locale.ROOT);
        if (!STATUSES.contains(status)) throw new Fail(400, "Issue status must be open or closed");
        if ("closed".equals(status) && (sent.comments == null || sent.comments.isBlank())) {
            throw new Fail(400, "Comments are required to close an issue");
        }
        if (sent.title != null) issue.title = nonBlank(sent.title, "title");
        if (sent.type != null) issue.type = nonBlank(sent.type, "type");
        if (sent.description != null) issue.description = nonBlank(sent.description, "description");
        issue.status = status;
        issue.comments = sent.comments == null ? issue.comments : sent.comments.trim();
        return issue;
    }

    /** POST /rest/food (list of FoodRegisterDto): each day's choices replace that day's earlier ones. */
    Object food(Call call) {
        List<Store.Food> days = call.json(new TypeToken<List<Store.Food>>() {}.getType());
        for (Store.Food day : days) {
            if (PaymentApi.date(day.serveDate) == null) throw new Fail(400, "serveDate must be dd-MM-yyyy");
            for (String meal : new String[]{day.breakfast, day.lunch, day.dinner}) {
                if (!MEALS.contains(meal)) throw new Fail(400, "Each meal must be Y, N or M");
            }
        }
        for (Store.Food day : days) {
            day.inmateUuid = call.account.uuid;
            store.food.removeIf(f -> f.inmateUuid.equals(day.inmateUuid) && f.serveDate.equals(day.serveDate));
            store.food.add(day);
        }
        return days;
    }

    /** GET /rest/user/notice: the tenant's checkout notice. */
    Object notice(Call call) {
        Store.Notice notice = store.notice(call.account.uuid);
        if (notice == null) throw new Fail(404, "You have not given a checkout notice");
        return notice;
    }

    /** POST /rest/user/notice (CheckoutNoticeDto checkoutDate, reason): gives notice for the tenant's bed. */
    Object createNotice(Call call) {
        if (call.account.bedId == null) throw new Fail(400, "You are not checked in to a PG");
        if (store.notice(call.account.uuid) != null) throw new Fail(409, "You have already given a checkout notice");
        Store.Notice notice = new Store.Notice();
        notice.id = store.nextId();
        notice.bedId = call.account.bedId;
        notice.inmateUuid = call.account.uuid;
        fillNotice(notice, call.json(Store.Notice.class));
        store.notices.add(notice);
        return notice;
    }

    /** PUT /rest/user/notice (CheckoutNoticeDto): changes the date and reason of the existing notice. */
    Object updateNotice(Call call) {
        Store.Notice notice = (Store.Notice) notice(call);
        fillNotice(notice, call.json(Store.Notice.class));
        return notice;
    }

    /** DELETE /rest/user/notice */
    Object deleteNotice(Call call) {
        store.notices.remove((Store.Notice) notice(call));
        return Reply.message("Checkout notice deleted");
    }

    private static void fillNotice(Store.Notice notice, Store.Notice sent) {
        LocalDate date = PaymentApi.date(sent.checkoutDate);
        if (date == null) throw new Fail(400, "checkoutDate must be dd-MM-yyyy");
        notice.checkoutDate = sent.checkoutDate;
        notice.reason = nonBlank(sent.reason, "reason");
    }

    /** POST /rest/user/document (multipart uuid, file, fileName, documentType): stores the tenant's document. */
    Object upload(Call call) {
        Map<String, Multipart.Part> parts = Multipart.parse(call.header("Content-Type"), call.body());
        String uuid = text(parts, "uuid");
        if (!uuid.equals(call.account.uuid)) throw new Fail(403, "You can only upload your own documents");
        String type = documentType(text(parts, "documentType"));
        Multipart.Part file = parts.get("file");
        if (file == null || file.data.length == 0) throw new Fail(400, "file is required");
        Store.Document document = new Store.Document();
        document.inmateUuid = uuid;
        document.documentType = type;
        document.fileName = parts.containsKey("fileName") ? parts.get("fileName").text() : file.fileName;
        document.contentType = contentType(file.contentType, document.fileName);
        document.data = file.data;
        document.size = file.data.length;
        document.uploadedOn = Store.today();
        store.documents.removeIf(d -> d.inmateUuid.equals(uuid) && d.documentType.equals(type));
        store.documents.add(document);
        return document;
    }

    /** GET /rest/user/{userId}/document/{type}: the stored file's bytes. */
    Object document(Call call) {
        if (!call.path("userId").equals(call.account.uuid)) throw new Fail(403, "You can only view your own documents");
        Store.Document document = store.document(call.account.uuid, documentType(call.path("type")));
        if (document == null) throw new Fail(404, "Document not found");
        return new Reply(200, document.contentType, document.data);
    }

    /** DELETE /rest/user/document/{type} */
    Object deleteDocument(Call call) {
        Store.Document document = store.document(call.account.uuid, documentType(call.path("type")));
        if (document == null) throw new Fail(404, "Document not found");
        store.documents.remove(document);
        return Reply.message("Document deleted");
    }

    private static String documentType(String type) {
        if (!DOCUMENT_TYPES.contains(type)) throw new Fail(400, "Unknown document type " + type);
        return type;
    }

    private static String text(Map<String, Multipart.Part> parts, String name) {
        Multipart.Part part = parts.get(name);
        if (part == null || part.text().isBlank()) throw new Fail(400, name + " is required");
        return part.text().trim();
    }

    /** The part's own type, or one guessed from the file name when the client sent a generic one. */
    private static String contentType(String sent, String fileName) {
        if (sent != null && !sent.isBlank() && !sent.startsWith("application/octet-stream")) return sent;
        String name = String.valueOf(fileName).toLowerCase(Locale.ROOT);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    private static String nonBlank(String value, String name) {
        if (value == null || value.isBlank()) throw new Fail(400, name + " is required");
        return value.trim();
    }
}
