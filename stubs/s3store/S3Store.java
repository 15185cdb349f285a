// Stand-in for the S3-compatible object store the jd_oss channel uploads to, which can't be had: a
// small HTTP server on 127.0.0.1 that takes signature-version-4 signed PUTs of objects into the
// buckets it was started with, keeps their bytes, answers with the MD5 ETag, and answers S3's
// error XML otherwise.
package s3store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class S3Store {
    /**
     * Only header-signed requests match; S3 also takes query-string (presigned) signatures, which
     * get AccessDenied here.
     */
    private static final Pattern AUTH = Pattern.compile(
            "AWS4-HMAC-SHA256 Credential=([^/]+)/([^,]+), ?SignedHeaders=([^,]+), ?Signature=([0-9a-f]+)");
    private final HttpServer server;
    private final String accessKey;
    private final String secretKey;
    private final Set<String> buckets;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private volatile CountDownLatch gate = new CountDownLatch(0);

    private S3Store(String accessKey, String secretKey, String... buckets) throws IOException {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.buckets = new HashSet<>(Arrays.asList(buckets));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "s3store");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    /** Starts a store on an ephemeral port that knows one key pair and has the given buckets. */
    public static S3Store start(String accessKey, String secretKey, String... buckets) throws IOException {
        S3Store store = new S3Store(accessKey, secretKey, buckets);
        store.server.start();
        return store;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The stored bytes of bucket/key, or null. */
    public byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** While held, requests wait before their body is read. */
    public void hold(boolean on) {
        if (on) {
            gate = new CountDownLatch(1);
        } else {
            gate.countDown();
        }
    }

    public void stop() {
        gate.countDown();
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            gate.await();
            String path = ex.getRequestURI().getRawPath();
            int slash = path.indexOf('/', 1);
            String bucket = URLDecoder.decode(slash < 0 ? path.substring(1) : path.substring(1, slash), "UTF-8");
            String key = slash < 0 ? "" : URLDecoder.decode(path.substring(slash + 1).replace("+", "%2B"), "UTF-8");
            byte[] body = ex.getRequestBody().readAllBytes();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Matcher m = AUTH.matcher(auth == null ? "" : auth);
            if (!m.matches()) {
                error(ex, 403, "AccessDenied", "Access Denied");
            } else if (!m.group(1).equals(accessKey)) {
                error(ex, 403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
            } else if (!m.group(4).equals(signature(ex, m.group(2), m.group(3)))) {
                error(ex, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
            } else if (!hex(MessageDigest.getInstance("SHA-256").digest(body)).equals(ex.getRequestHeaders().getFirst("x-amz-content-sha256"))) {
                error(ex, 400, "XAmzContentSHA256Mismatch", "The provided 'x-amz-content-sha256' header does not match what was computed.");
            } else if (!buckets.contains(bucket)) {
                error(ex, 404, "NoSuchBucket", "The specified bucket does not exist");
            } else if (!ex.getRequestMethod().equals("PUT") || key.isEmpty()) {
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
            } else {
                objects.put(bucket + "/" + key, body);
                ex.getResponseHeaders().set("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(body)) + "\"");
                ex.sendResponseHeaders(200, -1);
            }
        } catch (Exception e) {
            error(ex, 500, "InternalError", "We encountered an internal error. Please try again.");
        } finally {
            ex.close();
        }
    }

    /** The version 4 signature of the request, with the secret key and the client's credential scope. */
    private String signature(HttpExchange ex, String scope, String signedHeaders) throws Exception {
        StringBuilder canonical = new StringBuilder(ex.getRequestMethod()).append('\n')
                .append(ex.getRequestURI().getRawPath()).append('\n');
        TreeMap<String, String> query = new TreeMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            // A repeated query name keeps only its last value, while SigV4 sorts and signs every
            // pair, so such requests fail to match.
            query.put(pair.contains("=") ? pair.substring(0, pair.indexOf('=')) : pair, pair.contains("=") ? pair.substring(pair.indexOf('=') + 1) : "");
        }
        StringBuilder canonicalQuery = new StringBuilder();
        query.forEach((name, value) -> canonicalQuery.append(canonicalQuery.length() > 0 ? "&" : "").append(name).append('=').append(value));
        canonical.append(canonicalQuery).append('\n');
        for (String name : signedHeaders.split(";")) {
            List<String> values = ex.getRequestHeaders().get(name);
            canonical.append(name).append(':')
                    .append(values == null ? "" : String.join(",", values).trim().replaceAll("\\s+", " ")).append('\n');
        }
        canonical.append('\n').append(signedHeaders).append('\n').append(ex.getRequestHeaders().getFirst("x-amz-content-sha256"));
        String toSign = "AWS4-HMAC-SHA256\n" + ex.getRequestHeaders().getFirst("x-amz-date") + "\n" + scope + "\n"
                + hex(MessageDigest.getInstance("SHA-256").digest(canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] signingKey = ("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8);
        for (String part : scope.split("/")) {
            signingKey = hmac(signingKey, part);
        }
        return hex(hmac(signingKey, toSign));
    }

    private static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><Resource>" + ex.getRequestURI().getRawPath() + "</Resource><RequestId>"
                + Long.toHexString(System.nanoTime()) + "</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, xml.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(xml);
        }
    }
}
