/*
 * Part of the STUB API SERVER (see StubApiServer): reads the file parts of a multipart/form-data
 * body.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MultipartParser {

    private static final Pattern DISPOSITION = Pattern.compile("name=\"([^\"]*)\"; filename=\"([^\"]*)\"");

    private MultipartParser() {
    }

    /** Adds {field name, file name} and the bytes of each file part, in order. */
    static void parse(byte[] body, String boundary, List<String[]> names, List<byte[]> contents) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart > body.length) {
                return;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) {
                return;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher m = DISPOSITION.matcher(headers);
            if (m.find()) {
                names.add(new String[]{m.group(1), m.group(2)});
                // the part ends with CRLF before the next delimiter
                contents.add(Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
