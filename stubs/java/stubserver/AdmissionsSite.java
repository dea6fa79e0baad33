// Stand-in for the app's admissions site under /sxtapp/, the second of the two outside servers in the stub
// server used by tests and the README start. Only a card bound with StubServer.bindCard sees data rows.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class AdmissionsSite {
	private static final String TITLE = "高考志愿填报查询系统";

	private final StubServer owner;
	private final Map<String, String> provinces = new HashMap<>();
	private final Map<String, String> batchNames = new HashMap<>();
	private final Map<String, String> controlLines = new HashMap<>();
	private final Map<String, int[][]> ranks = new LinkedHashMap<>();
	private final Map<String, String[]> schools = new LinkedHashMap<>();
	private final Map<String, String[]> specialties = new LinkedHashMap<>();
	private final List<Offer> offers = new ArrayList<>();

	AdmissionsSite(StubServer owner) {
		this.owner = owner;
	}

	void load(String[] f) {
		switch (f[0]) {
		case "province":
			provinces.put(f[1], f[2]);
			break;
		case "batch":
			batchNames.put(f[1] + f[2], f[3]);
			for (String yearLine : f[4].split(",")) {
				String[] v = yearLine.split(":");
				controlLines.put(f[1] + f[2] + ":" + v[0], v[1]);
			}
			break;
		case "rank": {
			String[] points = f[2].split(",");
			int[][] table = new int[points.length][];
			for (int i = 0; i < points.length; i++) {
				String[] v = points[i].split(":");
				table[i] = new int[] {Integer.parseInt(v[0]), Integer.parseInt(v[1])};
			}
			Arrays.sort(table, (a, b) -> b[0] - a[0]);
			ranks.put(f[1], table);
			break;
		}
		case "school":
			schools.put(f[1], f);
			break;
		case "specialty":
			specialties.put(f[1], f);
			break;
		case "offer":
			offers.add(new Offer(f));
			break;
		default:
			throw new IllegalArgumentException("unknown record kind " + f[0]);
		}
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			StubServer.Request r = new StubServer.Request(ex, ex.getLocalAddress().getPort());
			String page = ex.getRequestURI().getPath().substring("/sxtapp/".length()).toLowerCase();
			boolean card = owner.knownCard(r.get("username"), r.get("password"));
			String layer = "zk".equals(r.get("type").trim()) ? "zk" : "bk";
			String pc = r.get("pc").trim();
			String cardQuery = "username=" + encode(r.get("username")) + "&password=" + encode(r.get("password"));
			StringBuilder b = new StringBuilder();
			switch (page) {
			case "selectschool.aspx":
				p(b, "请选择院校");
				for (String[] s : card ? schools.values() : Collections.<String[]>emptyList()) {
					if (s[3].equals(r.get("yxssdm").trim()) && s[4].equals(layer) && s[5].equals(pc)) {
						radio(b, s[1], s[2]);
					}
				}
				break;
			case "specialtylist.aspx": {
				String[] s = card ? schools.get(r.get("yxdm").trim()) : null;
				p(b, TITLE);
				p(b, s == null ? "" : s[2]);
				p(b, batchName(layer, pc));
				p(b, "专业列表");
				if (s != null && s[4].equals(layer) && s[5].equals(pc)) {
					for (Offer o : offers) {
						if (o.school.equals(s[1])) {
							link(b, "http://" + r.host + "/sxtapp/detail.aspx?" + cardQuery + "&yxdm=" + s[1] + "&zydm="
									+ o.specialty, specialties.get(o.specialty)[2]);
						}
					}
				}
				break;
			}
			case "selectspecialty.aspx":
				p(b, "请选择专业");
				for (String[] z : card ? specialties.values() : Collections.<String[]>emptyList()) {
					if (z[3].equals(layer) && z[4].equals(r.get("zylb").trim()) && !offering(z[1], layer, pc).isEmpty()) {
						radio(b, z[1], z[2]);
					}
				}
				break;
			case "schoollist.aspx":
				if ("zy".equals(r.get("searchtype"))) {
					String[] z = specialties.get(r.get("zydm").trim());
					p(b, TITLE);
					p(b, "按专业查院校");
					p(b, (z == null ? "" : z[2] + " ") + batchName(layer, pc));
					p(b, "开设该专业的院校");
					if (card && z != null) {
						for (String[] s : offering(z[1], layer, pc)) {
							link(b, "detail.aspx?" + cardQuery + "&yxdm=" + s[1] + "&zydm=" + z[1], s[2]);
						}
					}
				} else {
					scoreList(b, r, card, layer, pc, cardQuery);
				}
				break;
			case "detail.aspx":
				detail(b, card ? schools.get(r.get("yxdm").trim()) : null, r.get("zydm").trim());
				break;
			case "tfks.aspx":
			case "tfks_zk.aspx":
				passTables(b, r, card, page.equals("tfks_zk.aspx") ? "zk" : "bk");
				break;
			default:
				StubServer.send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + TITLE + "</title></head><body>"
					+ b + "</body></html>";
			StubServer.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			StubServer.send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private void scoreList(StringBuilder b, StubServer.Request r, boolean card, String layer, String pc,
			String cardQuery) {
		boolean byRank = "wc".equals(r.get("searchtype"));
		boolean second = "2".equals(r.get("datatype").trim());
		String year = r.get("year").trim();
		String input = r.get("inputvalue").trim();
		String province = r.get("yx_ssdm").trim();
		p(b, TITLE);
		p(b, byRank ? "按位次查院校" : "按分数查院校");
		p(b, "查询结果");
		p(b, year + "年" + (byRank ? "位次" : "分数") + input + "，院校所在地" + provinceName(province) + "，"
				+ batchName(layer, pc));
		p(b, second ? "可以冲刺的院校（达到门槛线，未达安全线）" : "可以稳妥填报的院校（达到安全线）");
		Integer value = number(input);
		if (!card || value == null) {
			return;
		}
		for (String[] s : schools.values()) {
			int[] line = s[3].equals(province) && s[4].equals(layer) && s[5].equals(pc) ? lines(s[1], "", year) : null;
			if (line != null) {
				boolean safe = meets(byRank, value, line[1], year);
				if (second ? meets(byRank, value, line[2], year) && !safe : safe) {
					link(b, "detail.aspx?" + cardQuery + "&yxdm=" + s[1], s[2]);
				}
			}
		}
	}

	private void detail(StringBuilder b, String[] s, String zydm) {
		String[] z = specialties.get(zydm);
		p(b, TITLE);
		p(b, "往年录取详情");
		if (s == null || (!zydm.isEmpty() && z == null)) {
			p(b, "");
			return;
		}
		p(b, "【" + s[2] + "】【" + (z == null ? "全部" : z[2]) + "】【" + provinceName(s[3]) + "】【" + s[6] + "】【"
				+ ("zk".equals(s[4]) ? "专科" : "本科") + "】");
		TreeSet<String> years = new TreeSet<>(Collections.reverseOrder());
		for (Offer o : offers) {
			if (o.school.equals(s[1]) && (zydm.isEmpty() || o.specialty.equals(zydm))) {
				years.addAll(o.years.keySet());
			}
		}
		for (String year : years) {
			int[] v = lines(s[1], zydm, year);
			p(b, year);
			p(b, controlLines.getOrDefault(s[4] + s[5] + ":" + year, "-"));
			p(b, String.valueOf(v[0]));
			p(b, String.valueOf(v[1]));
			p(b, String.valueOf(v[2]));
			p(b, String.valueOf(v[3]));
		}
	}

	private void passTables(StringBuilder b, StubServer.Request r, boolean card, String layer) {
		if (!card) {
			p(b, "查询卡号或密码错误");
			return;
		}
		boolean byRank = "wc".equals(r.get("queryType").trim());
		String year = r.get("year").trim();
		String input = r.get("inputvalue").trim();
		Integer value = number(input);
		b.append("<h1>").append(escape(year + "年" + (byRank ? "位次" : "分数") + input + "的考生录取去向")).append("</h1>");
		int groups = 0;
		for (int pc = 0; pc < 10 && groups < 3; pc++) {
			String name = batchNames.get(layer + pc);
			StringBuilder rows = new StringBuilder();
			for (Offer o : name == null || value == null ? Collections.<Offer>emptyList() : offers) {
				String[] s = schools.get(o.school);
				int[] v = o.years.get(year);
				if (v == null || !s[4].equals(layer) || !s[5].equals(String.valueOf(pc))) {
					continue;
				}
				boolean within = byRank ? rank(year, v[0]) <= value && value <= rank(year, v[2])
						: v[2] <= value && value <= v[0];
				if (within) {
					rows.append("<tr><td>").append(escape(s[2])).append("</td><td>")
							.append(escape(specialties.get(o.specialty)[2])).append("</td><td>")
							.append(Math.max(1, v[3] * 4 / (v[0] - v[2] + 1))).append("</td><td>").append(v[3])
							.append("</td></tr>");
				}
			}
			if (rows.length() > 0) {
				groups++;
				b.append("<p class=\"STYLE4\">").append(escape(name)).append("</p><table class=\"school\"><tr>")
						.append("<th>院校名称</th><th>专业名称</th><th>同分录取人数</th><th>专业录取人数</th></tr>")
						.append(rows).append("</table>");
			}
		}
	}

	private List<String[]> offering(String specialty, String layer, String pc) {
		List<String[]> list = new ArrayList<>();
		for (String[] s : schools.values()) {
			if (s[4].equals(layer) && s[5].equals(pc) && lines(s[1], specialty, null) != null) {
				list.add(s);
			}
		}
		return list;
	}

	private int[] lines(String school, String specialty, String year) {
		int[] total = null;
		for (Offer o : offers) {
			if (!o.school.equals(school) || !(specialty.isEmpty() || o.specialty.equals(specialty))) {
				continue;
			}
			for (Map.Entry<String, int[]> e : o.years.entrySet()) {
				if (year != null && !year.equals(e.getKey())) {
					continue;
				}
				int[] v = e.getValue();
				total = total == null ? v.clone()
						: new int[] {Math.max(total[0], v[0]), Math.min(total[1], v[1]), Math.min(total[2], v[2]),
								total[3] + v[3]};
			}
		}
		return total;
	}

	private boolean meets(boolean byRank, int value, int line, String year) {
		return byRank ? value <= rank(year, line) : value >= line;
	}

	private int rank(String year, int score) {
		int[][] t = ranks.containsKey(year) || ranks.isEmpty() ? ranks.get(year) : ranks.values().iterator().next();
		if (t == null) {
			return 0;
		}
		if (score >= t[0][0]) {
			return t[0][1];
		}
		for (int i = 1; i < t.length; i++) {
			if (score >= t[i][0]) {
				return t[i][1] + (t[i - 1][1] - t[i][1]) * (score - t[i][0]) / (t[i - 1][0] - t[i][0]);
			}
		}
		return t[t.length - 1][1];
	}

	private String batchName(String layer, String pc) {
		return batchNames.getOrDefault(layer + pc, "");
	}

	private String provinceName(String code) {
		return provinces.getOrDefault(code, code);
	}

	private static Integer number(String s) {
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static void p(StringBuilder b, String text) {
		b.append("<p>").append(escape(text)).append("</p>");
	}

	private static void radio(StringBuilder b, String value, String text) {
		b.append("<p><input type=\"radio\" name=\"yx\" value=\"").append(escape(value)).append("\"/>")
				.append(escape(text)).append("</p>");
	}

	private static void link(StringBuilder b, String href, String text) {
		b.append("<p><a href=\"").append(escape(href)).append("\">").append(escape(text)).append("</a></p>");
	}

	private static String escape(String s) {
		return StubServer.escape(s).replace("\"", "&quot;");
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static final class Offer {
		final String school;
		final String specialty;
		final Map<String, int[]> years = new LinkedHashMap<>();

		Offer(String[] f) {
			school = f[1];
			specialty = f[2];
			for (int i = 3; i < f.length; i++) {
				String[] v = f[i].trim().split(" +");
				years.put(v[0], new int[] {Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]),
						Integer.parseInt(v[4])});
			}
		}
	}
}
