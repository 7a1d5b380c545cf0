/*
 * MarkServer: a stand-in for the marking web service that the app talks to, which can't be had here.
 * A small working replacement on 127.0.0.1, using the JDK alone:
 *
 *     java stubs/MarkServer.java PORT [DATA_DIR]      (PORT 0 takes a free one; DATA_DIR defaults to stubs/data)
 *
 * Its data are plain files: DATA_DIR/markers/USER.properties holds a marker's password and every field
 * of the marker's role (a file with no LessonId is a marker without roles); DATA_DIR/papers/LESSONID_QUESID/PAPERID.png are that question's answer pages.
 * It records which marker holds each paper and the marks sent, in memory, and prints each event, mark
 * and release, so a run can be followed.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class MarkServer {

	static final int BATCH = 2; // papers handed out at most per request

	static class Paper {
		long rowId;
		String lessonId, quesId;
		File file;
		String holder;
		String[] mark; // the 17 fields of the last mark sent
	}

	final File dataDir;
	final List<Paper> papers = new ArrayList<>();

	MarkServer(File dataDir) {
		this.dataDir = dataDir;
		File[] dirs = new File(dataDir, "papers").listFiles(File::isDirectory);
		Arrays.sort(dirs);
		for (File dir : dirs) {
			File[] files = dir.listFiles((d, name) -> name.endsWith(".png"));
			Arrays.sort(files);
			for (File file : files) {
				Paper p = new Paper();
				p.rowId = papers.size() + 1;
				p.lessonId = dir.getName().substring(0, dir.getName().lastIndexOf('_'));
				p.quesId = dir.getName().substring(dir.getName().lastIndexOf('_') + 1);
				p.file = file;
				papers.add(p);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		MarkServer server = new MarkServer(new File(args.length > 1 ? args[1] : "stubs/data"));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		http.createContext("/", server::handle);
		http.start();
		System.out.println("MarkServer listening on 127.0.0.1:" + http.getAddress().getPort() + " with "
				+ server.papers.size() + " papers from " + server.dataDir);
	}

	void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		String answer;
		try {
			answer = "SendResult".equals(p[1]) || password(p[2]).equals(p[3]) ? route(p) : null;
		} catch (RuntimeException e) {
			answer = null;
		}
		byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	synchronized String route(String[] p) throws IOException {
		switch (p[1]) {
		case "GetUserRoles":
			return marker(p[2]).containsKey("LessonId") ? "[" + json(role(p[2])) + "]" : "[]";
		case "WriteLogEvent2DB":
			System.out.println("event: user " + p[2] + " lesson " + p[4] + " question " + p[5] + " device " + p[6] + " kind " + p[7]);
			return "1";
		case "GetPapers":
			return handOut(p[2], p[5], p[4]);
		case "SendResult":
			return sendResult(p[2].split("!", -1));
		case "ClearDist":
			return clearDist(p[2], p[7]);
		default:
			return null;
		}
	}

	Properties marker(String user) throws IOException {
		Properties props = new Properties();
		try (InputStreamReader in = new InputStreamReader(
				new FileInputStream(new File(dataDir, "markers/" + user + ".properties")), StandardCharsets.UTF_8)) {
			props.load(in);
		}
		return props;
	}

	String password(String user) {
		try {
			return marker(user).getProperty("password");
		} catch (IOException e) {
			return "\0";
		}
	}

	/** The role as written, with the statistics grown by the marks recorded since. */
	Map<String, Object> role(String user) throws IOException {
		Map<String, Object> role = new TreeMap<>();
		marker(user).forEach((k, v) -> role.put((String) k, v));
		role.remove("password");
		float cnt = Float.parseFloat((String) role.get("MarkedCnt"));
		float sum = Float.parseFloat((String) role.get("MarkedSum"));
		float secs = Float.parseFloat((String) role.get("MarkedSpeed"));
		for (Paper paper : papers) {
			if (paper.mark != null && paper.mark[6].equals(role.get("UserId"))) {
				cnt++;
				sum += Float.parseFloat(paper.mark[4]);
				secs += Long.parseLong(paper.mark[14]) / 1000f;
			}
		}
		role.put("MarkedCnt", (int) cnt);
		role.put("MarkedSum", sum);
		role.put("MarkedSpeed", secs);
		return role;
	}

	String handOut(String user, String lessonId, String quesId) throws IOException {
		List<String> out = new ArrayList<>();
		for (Paper paper : papers) {
			if (out.size() < BATCH && paper.holder == null && paper.mark == null
					&& paper.lessonId.equals(lessonId) && paper.quesId.equals(quesId)) {
				paper.holder = user;
				out.add(json(wcfPaper(paper)));
			}
		}
		System.out.println("papers: user " + user + " now holds " + held(user));
		return "[" + String.join(",", out) + "]";
	}

	Map<String, Object> wcfPaper(Paper paper) throws IOException {
		byte[] png = Files.readAllBytes(paper.file.toPath());
		Map<String, Object> m = new TreeMap<>();
		m.put("RowID", paper.rowId);
		m.put("QuesID", paper.quesId);
		m.put("PaperId", paper.file.getName().replace(".png", ""));
		m.put("PaperPath", paper.file.getName());
		m.put("SmallQuesMark", "");
		m.put("StrAnnotations", "");
		m.put("ReleaseNum", 0);
		m.put("NeedReleaseNum", 1);
		m.put("ILeft", 0);
		m.put("ITop", 0);
		m.put("IWidth", pngInt(png, 16));
		m.put("IHeight", pngInt(png, 20));
		m.put("IRotate", 0);
		m.put("ICroped", 0);
		m.put("Image", Base64.getEncoder().encodeToString(png));
		return m;
	}

	static int pngInt(byte[] png, int at) {
		return ((png[at] & 0xff) << 24) | ((png[at + 1] & 0xff) << 16) | ((png[at + 2] & 0xff) << 8) | (png[at + 3] & 0xff);
	}

	/** The result route has no password: the marker is named in field 7, the paper in field 13. */
	String sendResult(String[] fields) {
		if (fields.length != 17)
			return "0";
		for (Paper paper : papers) {
			if (String.valueOf(paper.rowId).equals(fields[12]) && fields[6].equals(paper.holder)) {
				System.out.println("mark: user " + fields[6] + " row " + fields[12] + " total " + fields[4]
						+ " parts " + fields[5] + (paper.mark == null ? "" : " (replaces " + paper.mark[5] + ")")
						+ " fields " + String.join("!", fields));
				paper.mark = fields;
				return "1";
			}
		}
		return "0";
	}

	String clearDist(String user, String rowIds) {
		List<String> keep = Arrays.asList(rowIds.split(","));
		List<Long> released = new ArrayList<>();
		for (Paper paper : papers) {
			if (user.equals(paper.holder) && paper.mark == null && !keep.contains(String.valueOf(paper.rowId))) {
				paper.holder = null;
				released.add(paper.rowId);
			}
		}
		System.out.println("release: user " + user + " kept " + rowIds + " released " + released + " still holds " + held(user));
		return "1";
	}

	List<Long> held(String user) {
		List<Long> rows = new ArrayList<>();
		for (Paper paper : papers)
			if (user.equals(paper.holder))
				rows.add(paper.rowId);
		return rows;
	}

	static String json(Map<String, Object> m) {
		StringBuilder sb = new StringBuilder("{");
		m.forEach((k, v) -> {
			String s = String.valueOf(v);
			boolean number = v instanceof Number || s.matches("-?\\d+(\\.\\d+)?");
			sb.append(sb.length() > 1 ? "," : "").append('"').append(k).append("\":")
					.append(number ? s : '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"');
		});
		return sb.append('}').toString();
	}
}
