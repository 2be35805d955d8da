/* Part of the server stand-in: reads a multipart/form-data body into its parts. */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Multipart {

	public static class Part {
		public String name;
		public String filename;
		public String contentType;
		public byte[] data;
	}

	public static List<Part> parse(StubServer.Request req) {
		List<Part> parts = new ArrayList<>();
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(req.contentType);
		if (!bm.find()) return parts;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = req.body;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			Part p = new Part();
			Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (n.find()) p.name = n.group(1);
			Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (f.find()) p.filename = f.group(1);
			Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
			if (t.find()) p.contentType = t.group(1).trim();
			p.data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			parts.add(p);
			pos = next;
		}
		return parts;
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
