package backend;

import static backend.ReplacementServer.quote;
import static backend.ReplacementServer.send;
import static backend.ReplacementServer.sendJson;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 内容后台（content.example）：轮播、资讯、分类、专题和文章页；应用推荐（https://api.dictapp.example）；
 * 活动页和 QQ 群页；游戏站的页（stand-in：content/game/index.html）和可下载的皮肤图。数据取自 content/ 下的 TSV 文件（各文件首行注明各列）和网页，
 * 列表按请求的 page/size（应用推荐为 startIndex/limit）分页。请求里的 token 不校验。
 */
final class ContentRoutes {
	private final File dir;

	private ContentRoutes(File dir) {
		this.dir = dir;
	}

	static void register(Map<String, ReplacementServer.Route> routes, File packageDir) {
		ContentRoutes c = new ContentRoutes(new File(packageDir, "content"));
		routes.put("content.example/banner/list.do", c::banners);
		routes.put("content.example/index/listAd.do", c::news);
		routes.put("content.example/category/getCategory.do", c::category);
		routes.put("content.example/subject/list.do", c::subject);
		routes.put("content.example/detail/viewDetail.do", c::article);
		routes.put("api.dictapp.example/appRecommend/list.do", c::apps);
		routes.put("content.example/event/", c::page);
		routes.put("group.dictapp.example/s/event/group/", c::page);
		routes.put("szhuodong.duowan.com/s/canvas/", (exchange, params) -> serve(exchange, new File(c.dir, "game/index.html"), "text/html; charset=utf-8"));
		routes.put("cdn.example/resupgrade/dict/skin/1/", c::skin);
	}

	/** 轮播：group 组的各条 */
	private void banners(HttpExchange exchange, Map<String, String> params) throws IOException {
		List<String> data = new ArrayList<>();
		for (String[] r : rows("banners.tsv")) {
			if (r[0].equals(params.get("group"))) {
				data.add(json("id", r[1], "name", r[2], "imageUrl", r[3], "targetType", Integer.valueOf(r[4]), "targetId", r[5],
						"targetUrl", r[6], "categoryId", r[7], "categoryName", r[8]));
			}
		}
		sendJson(exchange, list("", data));
	}

	private void news(HttpExchange exchange, Map<String, String> params) throws IOException {
		List<String> data = new ArrayList<>();
		for (String[] r : page(rows("news.tsv"), params)) {
			data.add(json("type", Integer.valueOf(r[0]), "id", r[1], "title", r[2], "categoryId", r[3], "categoryName", r[4],
					"time", Long.valueOf(r[5]), "desc", r[6], "link", r[7], "imageUrl", r[8].split(" ")));
		}
		sendJson(exchange, list("", data));
	}

	/** 分类 id 下的文章 */
	private void category(HttpExchange exchange, Map<String, String> params) throws IOException {
		List<String[]> found = new ArrayList<>();
		for (String[] r : rows("articles.tsv")) {
			if (r[1].equals(params.get("id"))) found.add(r);
		}
		List<String> data = new ArrayList<>();
		for (String[] r : page(found, params)) {
			data.add(json("id", r[0], "name", r[3], "imageUrl", r[4], "createTime", Long.valueOf(r[5])));
		}
		int size = Integer.parseInt(params.getOrDefault("size", "10"));
		sendJson(exchange, list(",\"total\":" + found.size() + ",\"pageCount\":" + (found.size() + size - 1) / size + ",\"pageSize\":" + size, data));
	}

	/** 专题 sid 的文章，按 subjects.tsv 里的顺序 */
	private void subject(HttpExchange exchange, Map<String, String> params) throws IOException {
		for (String[] s : rows("subjects.tsv")) {
			if (s[0].equals(params.get("sid"))) {
				List<String[]> found = new ArrayList<>();
				for (String id : s[2].split(" ")) found.add(article(id));
				List<String> data = new ArrayList<>();
				for (String[] r : page(found, params)) {
					data.add(json("title", r[3], "thumbUrl", r[4], "pubTime", Long.valueOf(r[5]), "category", r[2], "articleId", r[0], "categoryId", r[1]));
				}
				sendJson(exchange, list(",\"subjectName\":" + quote(s[1]), data));
				return;
			}
		}
		sendJson(exchange, "{\"status\":404,\"message\":\"no such subject\"}");
	}

	/** 文章页（HTML） */
	private void article(HttpExchange exchange, Map<String, String> params) throws IOException {
		String[] r = article(params.get("aid"));
		if (r == null) {
			send(exchange, 404, "text/plain; charset=utf-8", new byte[0]);
			return;
		}
		send(exchange, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + r[3]
				+ "</title></head><body><h1>" + r[3] + "</h1><p>" + r[2] + "</p>" + r[6] + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** 应用推荐：type 类的第 startIndex 起 limit 条 */
	private void apps(HttpExchange exchange, Map<String, String> params) throws IOException {
		List<String[]> found = new ArrayList<>();
		for (String[] r : rows("apps.tsv")) {
			if (r[0].equals(params.get("type"))) found.add(r);
		}
		List<String> data = new ArrayList<>();
		for (String[] r : slice(found, Integer.parseInt(params.getOrDefault("startIndex", "0")), Integer.parseInt(params.getOrDefault("limit", "10")))) {
			data.add(json("appName", r[1], "iconUrl", r[2], "slogan", r[3], "url", r[4]));
		}
		sendJson(exchange, list("", data));
	}

	/** 活动页、QQ 群页：地址的最后两段即 content/ 下的文件，如 event/index.html、group/index.html */
	private void page(HttpExchange exchange, Map<String, String> params) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		serve(exchange, new File(dir, parts[parts.length - 2] + "/" + parts[parts.length - 1]), "text/html; charset=utf-8");
	}

	/** 可下载的皮肤图：content/skin/ 下的 bg-N.png */
	private void skin(HttpExchange exchange, Map<String, String> params) throws IOException {
		serve(exchange, new File(dir, "skin/" + new File(exchange.getRequestURI().getPath()).getName()), "image/png");
	}

	private static void serve(HttpExchange exchange, File file, String type) throws IOException {
		if (file.isFile()) {
			send(exchange, 200, type, Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, "text/plain; charset=utf-8", new byte[0]);
		}
	}

	private String[] article(String id) throws IOException {
		for (String[] r : rows("articles.tsv")) {
			if (r[0].equals(id)) return r;
		}
		return null;
	}

	/** 一个 TSV 文件的各行，# 开头的是注释 */
	private List<String[]> rows(String name) throws IOException {
		return read(new File(dir, name));
	}

	/** 一个 TSV 数据文件的各行（# 开头的为注释） */
	static List<String[]> read(File file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath())) {
			if (!line.startsWith("#") && !line.isEmpty()) rows.add(line.split("\t", -1));
		}
		return rows;
	}

	/** 第 page 页（从 1 起），每页 size 条 */
	private static List<String[]> page(List<String[]> rows, Map<String, String> params) {
		int size = Integer.parseInt(params.getOrDefault("size", "10"));
		return slice(rows, (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * size, size);
	}

	private static List<String[]> slice(List<String[]> rows, int from, int count) {
		return rows.subList(Math.min(Math.max(from, 0), rows.size()), Math.min(Math.max(from, 0) + count, rows.size()));
	}

	/** 内容接口的回答：status 200，extra 为另加的键（以逗号开头），data 为各条 */
	private static String list(String extra, List<String> data) {
		return "{\"status\":200,\"message\":\"ok\"" + extra + ",\"data\":[" + String.join(",", data) + "]}";
	}

	/** {"键":值, ...}：字符串加引号，字符串数组为 JSON 数组，数字原样 */
	private static String json(Object... pairs) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			sb.append(i == 0 ? "" : ",").append(quote((String) pairs[i])).append(':');
			if (v instanceof String[]) {
				sb.append('[').append(String.join(",", Arrays.stream((String[]) v).map(ReplacementServer::quote).toList())).append(']');
			} else {
				sb.append(v instanceof String ? quote((String) v) : v);
			}
		}
		return sb.append('}').toString();
	}
}
