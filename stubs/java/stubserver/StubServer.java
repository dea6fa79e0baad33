// Stand-in for the app's two outside servers (the app server under /SXT/sxt/ and the admissions site under
// /sxtapp/), used by tests and the README start. Its data comes from /stubserver/data.txt.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {
	private static StubServer instance;

	private final int port;
	private final HttpServer server;
	private final AdmissionsSite admissions = new AdmissionsSite(this);
	private final Map<String, byte[]> pictures = new HashMap<>();
	private final byte[] audio = makeAudio();
	private final List<User> users = new ArrayList<>();
	private final List<String[]> lectures = new ArrayList<>();
	private final List<String[]> teachers = new ArrayList<>();
	private final List<Question> questions = new ArrayList<>();
	private final List<Answer> answers = new ArrayList<>();
	private final Map<String, String[]> cards = new HashMap<>();
	private final List<String[]> feedbacks = new ArrayList<>();
	private String latestVersion = "";

	public static synchronized StubServer start(int port) {
		if (instance == null) {
			try {
				instance = new StubServer(port);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18765);
		start(port);
		System.out.println("http://127.0.0.1:" + port + "/SXT/sxt/");
		System.out.println("http://127.0.0.1:" + port + "/sxtapp/");
		Thread.currentThread().join();
	}

	private StubServer(int port) throws IOException {
		this.port = port;
		load();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/SXT/", this::handleApp);
		server.createContext("/sxtapp/", admissions::handle);
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public synchronized void bindCard(String userId, String cardId, String cardPassword) {
		cards.put(userId, new String[] {cardId, cardPassword});
	}

	public synchronized List<String> feedbacks(String userId) {
		List<String> list = new ArrayList<>();
		for (String[] feedback : feedbacks) {
			if (feedback[0].equals(userId)) {
				list.add(feedback[1]);
			}
		}
		return list;
	}

	public synchronized void setLatestVersion(String version) {
		latestVersion = version;
	}

	synchronized boolean knownCard(String cardId, String cardPassword) {
		for (String[] card : cards.values()) {
			if (card[0] != null && card[0].equals(cardId) && card[1] != null && card[1].equals(cardPassword)) {
				return true;
			}
		}
		return false;
	}

	private void load() throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.txt");
		if (in == null) {
			throw new IOException("/stubserver/data.txt is not on the class path");
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.isBlank()) {
					continue;
				}
				String[] f = line.split("\t", -1);
				switch (f[0]) {
				case "version":
					latestVersion = f[1];
					break;
				case "picture":
					pictures.put(f[1], makePicture(Integer.parseInt(f[2], 16)));
					break;
				case "user":
					users.add(new User(f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9]));
					break;
				case "lecture":
					lectures.add(f);
					break;
				case "teacher":
					teachers.add(f);
					break;
				case "question":
					questions.add(new Question(f[1], f[2], f[3], f[4], f[5]));
					break;
				case "answer":
					answers.add(new Answer(f[1], f[2], f[3], f[4], f[5]));
					break;
				default:
					admissions.load(f);
				}
			}
		}
	}

	private static byte[] makePicture(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 48 * 48; i++) {
			image.setRGB(i % 48, i / 48, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] makeAudio() {
		byte[] data = new byte[157 * 417];
		for (int i = 0; i < data.length; i += 417) {
			data[i] = (byte) 0xFF;
			data[i + 1] = (byte) 0xFB;
			data[i + 2] = (byte) 0x90;
			data[i + 3] = (byte) 0xC0;
		}
		return data;
	}

	private void handleApp(HttpExchange ex) throws IOException {
		try {
			Request r = new Request(ex, port);
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/SXT/pictures/") && path.endsWith(".png")) {
				byte[] picture = pictures.get(path.substring(14, path.length() - 4));
				send(ex, picture == null ? 404 : 200, "image/png", picture == null ? new byte[0] : picture);
			} else if (path.startsWith("/SXT/audio/") && path.endsWith(".mp3")) {
				boolean known = lecture(path.substring(11, path.length() - 4)) != null;
				send(ex, known ? 200 : 404, "audio/mpeg", known ? audio : new byte[0]);
			} else if (path.startsWith("/SXT/sxt/")) {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
				int code;
				synchronized (this) {
					code = action(path.substring(9), r, xml);
				}
				xml.append("</root>");
				send(ex, code, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private int action(String name, Request r, StringBuilder x) {
		String files = "http://" + r.host + "/SXT/";
		switch (name) {
		case "loginUser.action": {
			User u = find(r.get("_username"), null, null);
			boolean ok = u != null && !u.password().isEmpty() && u.password().equals(r.get("_password"));
			userResult(x, ok ? u : null, files);
			return 200;
		}
		case "loginByOpenId.action": {
			String openId = r.get("_openId");
			User found = null;
			for (User u : users) {
				if (!openId.isEmpty() && u.openId().equals(openId)) {
					found = u;
				}
			}
			userResult(x, found, files);
			return 200;
		}
		case "registerUser.action": {
			String username = r.get("_username");
			String telephone = r.get("_telephone");
			String email = r.get("_email");
			User u = null;
			if (!username.isEmpty() && !telephone.isEmpty() && find(username, telephone, email) == null) {
				u = new User(nextId(), username, r.get("_password"), email, telephone, "", "", "", "");
				users.add(u);
			}
			userResult(x, u, files);
			return 200;
		}
		case "registerByOpenId.action": {
			String openId = r.get("_openId");
			String telephone = r.get("_telephone");
			User u = null;
			if (!openId.isEmpty() && !telephone.isEmpty() && find(telephone, telephone, null) == null) {
				u = new User(nextId(), telephone, "", "", telephone, "", "", openId, "");
				users.add(u);
			}
			userResult(x, u, files);
			return 200;
		}
		case "forgetPassword.action": {
			String email = r.get("_email");
			boolean known = !email.isEmpty() && find(null, null, email) != null;
			tag(x, "result", known ? "1" : "0");
			return known ? 200 : 404;
		}
		case "isNewVersion.action":
			tag(x, "result", latestVersion);
			tag(x, "downloadAddress", files + "app.apk");
			return 200;
		case "listLecture.action":
			for (String[] l : page(lectures, r)) {
				x.append("<Lecture>");
				tag(x, "id", l[1]);
				tag(x, "name", l[2]);
				tag(x, "teacher", l[3]);
				tag(x, "date", l[4]);
				tag(x, "time", l[5]);
				tag(x, "address", files + "audio/" + l[1] + ".mp3");
				tag(x, "picture", files + "pictures/" + l[8] + ".png");
				tag(x, "rate", l[6]);
				tag(x, "status", l[7]);
				tag(x, "information", l[9]);
				x.append("</Lecture>");
			}
			return 200;
		case "listTeacher.action":
			for (String[] t : page(teachers, r)) {
				x.append("<Teacher>");
				tag(x, "id", t[1]);
				tag(x, "name", t[2]);
				tag(x, "good", t[3]);
				tag(x, "position", t[4]);
				tag(x, "goodplace", t[5]);
				tag(x, "information", t[8]);
				tag(x, "picture", files + "pictures/" + t[7] + ".png");
				tag(x, "rate", t[6]);
				x.append("</Teacher>");
			}
			return 200;
		case "listQuestionByUserId.action": {
			List<Question> list = new ArrayList<>();
			for (Question q : questions) {
				if (!"1".equals(r.get("_left")) || q.username().equals(r.get("_userId"))) {
					list.add(q);
				}
			}
			Comparator<Question> newest = Comparator.comparing((Question q) -> q.date())
					.thenComparingInt(q -> Integer.parseInt(q.id())).reversed();
			if ("1".equals(r.get("_select"))) {
				list.sort(newest);
			} else {
				list.sort(Comparator.comparingInt((Question q) -> -answerCount(q.id())).thenComparing(newest));
			}
			for (Question q : page(list, r)) {
				x.append("<question>");
				tag(x, "questionId", q.id());
				tag(x, "userId", q.username());
				tag(x, "title", q.title());
				tag(x, "content", q.content());
				tag(x, "createdate", q.date());
				tag(x, "answer_count", String.valueOf(answerCount(q.id())));
				x.append("</question>");
			}
			return 200;
		}
		case "listAnswerByUserId.action": {
			List<Answer> list = new ArrayList<>();
			for (Answer a : answers) {
				if (a.questionId().equals(r.get("_questionId"))) {
					list.add(a);
				}
			}
			list.sort(Comparator.comparing((Answer a) -> a.date()).thenComparingInt(a -> Integer.parseInt(a.id())).reversed());
			for (Answer a : page(list, r)) {
				x.append("<Answer>");
				tag(x, "answerId", a.id());
				tag(x, "questionId", a.questionId());
				tag(x, "answerContent", a.content());
				tag(x, "createdate", a.date());
				tag(x, "createUserName", a.username());
				x.append("</Answer>");
			}
			return 200;
		}
		case "saveQuestion.action":
			questions.add(new Question(String.valueOf(questions.size() + 1), r.get("_userId"), now(), r.get("_title"),
					r.get("_content")));
			return 200;
		case "saveAnswer.action": {
			if (question(r.get("_questionId")) == null) {
				return 404;
			}
			String userId = r.get("_createUserId");
			String username = userId;
			for (User u : users) {
				if (u.id().equals(userId)) {
					username = u.username();
				}
			}
			answers.add(new Answer(String.valueOf(answers.size() + 1), r.get("_questionId"), username, now(),
					r.get("_answerContent")));
			return 200;
		}
		case "saveFeedback.action":
			feedbacks.add(new String[] {r.get("_userId"), r.get("_content")});
			return 200;
		case "isBind.action": {
			String[] card = cards.get(r.get("_userId"));
			tag(x, "isbind", card == null ? "false" : "true");
			if (card != null) {
				tag(x, "cardid", card[0]);
				tag(x, "cardpwd", card[1]);
			}
			return 200;
		}
		default:
			return 404;
		}
	}

	private User find(String username, String telephone, String email) {
		for (User u : users) {
			if (u.username().equals(username) || u.telephone().equals(telephone)
					|| (email != null && !email.isEmpty() && u.email().equalsIgnoreCase(email))) {
				return u;
			}
		}
		return null;
	}

	private String nextId() {
		int max = 0;
		for (User u : users) {
			max = Math.max(max, Integer.parseInt(u.id()));
		}
		return String.valueOf(max + 1);
	}

	private String[] lecture(String id) {
		for (String[] l : lectures) {
			if (l[1].equals(id)) {
				return l;
			}
		}
		return null;
	}

	private Question question(String id) {
		for (Question q : questions) {
			if (q.id().equals(id)) {
				return q;
			}
		}
		return null;
	}

	private int answerCount(String questionId) {
		int count = 0;
		for (Answer a : answers) {
			if (a.questionId().equals(questionId)) {
				count++;
			}
		}
		return count;
	}

	private static void userResult(StringBuilder x, User u, String files) {
		tag(x, "result", u == null ? "0" : "1");
		if (u != null) {
			x.append("<user>");
			tag(x, "userId", u.id());
			tag(x, "username", u.username());
			tag(x, "password", u.password());
			tag(x, "email", u.email());
			tag(x, "telephone", u.telephone());
			tag(x, "imageUrl", u.picture().isEmpty() ? "" : files + "pictures/" + u.picture() + ".png");
			tag(x, "area", u.area());
			tag(x, "type", u.type());
			x.append("</user>");
		}
	}

	private static <T> List<T> page(List<T> list, Request r) {
		int size = r.getInt("_pageSize", 10);
		if (size <= 0) {
			size = 10;
		}
		int from = Math.max(0, r.getInt("_pageNo", 0)) * size;
		return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static void tag(StringBuilder x, String name, String value) {
		x.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	static final class Request {
		private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
		private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([\\w.:-]+)");
		final Map<String, String> params = new LinkedHashMap<>();
		final String host;

		Request(HttpExchange ex, int port) throws IOException {
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null || h.isEmpty() ? "127.0.0.1:" + port : h;
			parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length == 0) {
				return;
			}
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, type);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		int getInt(String name, int fallback) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		private void parseForm(String form) {
			if (form == null) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.isEmpty()) {
					continue;
				}
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		private void parseMultipart(byte[] body, String type) {
			Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type);
			if (!b.find()) {
				return;
			}
			byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
			byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delimiter, 0);
			while (pos >= 0) {
				int start = pos + delimiter.length;
				int next = indexOf(body, delimiter, start);
				if (next < 0) {
					return;
				}
				int headEnd = indexOf(body, blank, start);
				if (headEnd > 0 && headEnd < next) {
					String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
					Matcher name = NAME.matcher(head);
					if (name.find() && !head.toLowerCase().contains("filename=")) {
						Matcher cs = CHARSET.matcher(head);
						Charset charset = StandardCharsets.UTF_8;
						if (cs.find() && Charset.isSupported(cs.group(1))) {
							charset = Charset.forName(cs.group(1));
						}
						int from = headEnd + blank.length;
						params.put(name.group(1), new String(body, from, Math.max(0, next - 2 - from), charset));
					}
				}
				pos = next;
			}
		}

		private static int indexOf(byte[] data, byte[] part, int from) {
			outer:
			for (int i = from; i <= data.length - part.length; i++) {
				for (int j = 0; j < part.length; j++) {
					if (data[i + j] != part[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	private record User(String id, String username, String password, String email, String telephone, String area,
			String type, String openId, String picture) {
	}

	private record Question(String id, String username, String date, String title, String content) {
	}

	private record Answer(String id, String questionId, String username, String date, String content) {
	}
}
