// Stand-in for the app's API server: HTTP front (API endpoint, pictures, avatars, app stats, version file, apk, activities page).
package com.quararia.travel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * Serves the API endpoint (multipart POST dispatched on method_name by {@link ApiMethods}) and the
 * files the app fetches from the server's host. Usage: {@code java ApiServer <port> <data folder>}.
 * The data folder holds uploads (upload/), the version file and apk (apk/ver.json, apk/travel.apk)
 * and an optional flags.json, read at start ({"digest_threads":[tid,...],"recommended_travels":[oid,...]}).
 */
public final class ApiServer {
	/** Path of AppConfig.apiBaseUrl under AppConfig.serverBaseUrl. */
	public static final String API_PATH = "/api/travel/";
	public static final String STAT_PATH = "/api/travel/app_stat.php";
	public static final String AVATAR_PATH = "/uc_server/avatar.php";
	public static final String DEFAULT_AVATAR_PATH = "/uc_server/images/noavatar_middle.gif";
	public static final String APK_PATH = "/data/apk/";
	public static final String ACTIVITIES_PATH = "/activities.html";

	static final Pattern PIC_URL = Pattern.compile("/pic/(\\d+)_(org|616|small|middle)\\.jpg$");
	static final Pattern MAP_URL = Pattern.compile("/map/(\\w+)\\.png$");

	final File dataDir;
	final File uploadDir;
	final ApiMethods methods;
	final Set<Integer> digestThreads = new HashSet<Integer>();
	final Set<Integer> recommendedTravels = new HashSet<Integer>();
	final Map<Integer, Pic> pics = new HashMap<Integer, Pic>();
	final Map<String, List<double[]>> maps = new HashMap<String, List<double[]>>();
	private byte[] defaultAvatar;
	private HttpServer server;
	private ExecutorService executor;

	/** A stored upload; w and h are the size of its 616 copy, 0 when the bytes are no image. */
	static final class Pic {
		int id, w, h;
		String type;
	}

	public ApiServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		this.uploadDir = new File(dataDir, "upload");
		uploadDir.mkdirs();
		methods = new ApiMethods(this);
		File flags = new File(dataDir, "flags.json");
		if (flags.isFile()) {
			JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(flags.toPath()), "UTF-8")).getAsJsonObject();
			addIds(seed.getAsJsonArray("digest_threads"), digestThreads);
			addIds(seed.getAsJsonArray("recommended_travels"), recommendedTravels);
		}
	}

	/** Starts on 127.0.0.1:port (0 = a free port) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain", new byte[0]);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Marks a forum thread as digest (精华), which the app cannot do. */
	public synchronized void setDigestThread(int tid, boolean digest) {
		if (digest) digestThreads.add(tid); else digestThreads.remove(tid);
	}

	/** Marks a travel as recommended, which the app cannot do. */
	public synchronized void setRecommendedTravel(int oid, boolean recommended) {
		if (recommended) recommendedTravels.add(oid); else recommendedTravels.remove(oid);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "server-data");
		port = new ApiServer(data).start(port);
		System.out.println("API server on http://127.0.0.1:" + port + "/ (API " + API_PATH + "), data in " + data.getAbsolutePath());
	}

	private void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		if (path.equals(API_PATH) || path.equals(STAT_PATH)) {
			Map<String, String> params = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			parseForm(ex, params, files);
			JsonObject reply;
			synchronized (this) {
				reply = path.equals(API_PATH) ? methods.call(params, files, base) : ApiMethods.obj("status", 1);
			}
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
			return;
		}
		Matcher m = PIC_URL.matcher(path);
		if (path.startsWith("/pic/") && m.find()) {
			Pic pic;
			synchronized (this) {
				pic = pics.get(Integer.valueOf(m.group(1)));
			}
			if (pic == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				boolean org = m.group(2).equals("org") || pic.w == 0;
				send(ex, 200, org ? pic.type : "image/jpeg", picBytes(pic, m.group(2)));
			}
		} else if (path.equals(AVATAR_PATH)) {
			String query = ex.getRequestURI().getQuery();
			Matcher uid = Pattern.compile("(?:^|&)uid=(\\d+)").matcher(query == null ? "" : query);
			Pic pic;
			synchronized (this) {
				pic = uid.find() ? methods.avatarPic(Integer.parseInt(uid.group(1))) : null;
			}
			if (pic == null) send(ex, 200, "image/gif", defaultAvatar());
			else send(ex, 200, "image/jpeg", picBytes(pic, "middle"));
		} else if (path.equals(DEFAULT_AVATAR_PATH)) {
			send(ex, 200, "image/gif", defaultAvatar());
		} else if (path.startsWith("/map/") && (m = MAP_URL.matcher(path)).find()) {
			List<double[]> points;
			synchronized (this) {
				points = maps.get(m.group(1));
			}
			if (points == null) send(ex, 404, "text/plain", new byte[0]);
			else send(ex, 200, "image/png", drawMap(points));
		} else if (path.startsWith(APK_PATH)) {
			File file = new File(new File(dataDir, "apk"), path.substring(APK_PATH.length()));
			if (!file.isFile()) send(ex, 404, "text/plain", new byte[0]);
			else send(ex, 200, path.endsWith(".json") ? "application/json; charset=utf-8" : "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
		} else if (path.equals(ACTIVITIES_PATH)) {
			byte[] page;
			synchronized (this) {
				page = methods.activitiesPage().getBytes("UTF-8");
			}
			send(ex, 200, "text/html; charset=utf-8", page);
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** Reads the multipart form with commons-fileupload; text parts are UTF-8, the first value of a name wins. */
	private static void parseForm(final HttpExchange ex, Map<String, String> params, Map<String, byte[]> files) throws Exception {
		final String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.toLowerCase().startsWith("multipart/")) return;
		Map<String, List<FileItem>> form = new FileUpload(new DiskFileItemFactory()).parseParameterMap(new RequestContext() {
			public String getCharacterEncoding() {
				return "UTF-8";
			}

			public String getContentType() {
				return type;
			}

			public int getContentLength() {
				String length = ex.getRequestHeaders().getFirst("Content-Length");
				return length == null ? -1 : Integer.parseInt(length);
			}

			public InputStream getInputStream() {
				return ex.getRequestBody();
			}
		});
		for (List<FileItem> items : form.values()) {
			for (FileItem item : items) {
				if (item.isFormField()) {
					if (!params.containsKey(item.getFieldName())) params.put(item.getFieldName(), item.getString("UTF-8"));
				} else if (item.getSize() > 0 && !files.containsKey(item.getFieldName())) {
					files.put(item.getFieldName(), item.get());
				}
				item.delete();
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static void addIds(JsonArray ids, Set<Integer> to) {
		if (ids != null) for (JsonElement id : ids) to.add(id.getAsInt());
	}

	/** Stores an upload in the data folder; the 616 size is worked out when the bytes are an image. */
	Pic storePic(byte[] bytes) throws IOException {
		Pic pic = new Pic();
		pic.id = pics.size() + 1;
		pic.type = imageType(bytes);
		Files.write(new File(uploadDir, String.valueOf(pic.id)).toPath(), bytes);
		BufferedImage image = readImage(bytes);
		if (image != null) {
			pic.w = Math.min(616, image.getWidth());
			pic.h = Math.max(1, Math.round(image.getHeight() * (float) pic.w / image.getWidth()));
		}
		pics.put(pic.id, pic);
		return pic;
	}

	private static BufferedImage readImage(byte[] bytes) {
		try {
			return ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			return null;
		}
	}

	private static String imageType(byte[] b) {
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
		if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
		if (b.length > 1 && b[0] == 'B' && b[1] == 'M') return "image/bmp";
		if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "image/webp";
		return "application/octet-stream";
	}

	/** The original, or a JPEG copy at most 616 / 200 (small) / 120 (middle) pixels wide, made once. */
	private byte[] picBytes(Pic pic, String size) throws IOException {
		File org = new File(uploadDir, String.valueOf(pic.id));
		int width = size.equals("616") ? 616 : size.equals("small") ? 200 : size.equals("middle") ? 120 : 0;
		if (width == 0 || pic.w == 0) return Files.readAllBytes(org.toPath());
		File copy = new File(uploadDir, pic.id + "_" + size + ".jpg");
		synchronized (pic) {
			if (!copy.isFile()) {
				BufferedImage image = readImage(Files.readAllBytes(org.toPath()));
				int w = Math.min(width, image.getWidth());
				int h = Math.max(1, Math.round(image.getHeight() * (float) w / image.getWidth()));
				BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = out.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(image, 0, 0, w, h, Color.WHITE, null);
				g.dispose();
				ImageIO.write(out, "jpg", copy);
			}
		}
		return Files.readAllBytes(copy.toPath());
	}

	/** The image served for users without an avatar: a grey disc. */
	private synchronized byte[] defaultAvatar() throws IOException {
		if (defaultAvatar == null) {
			BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(0xE0E0E0));
			g.fillRect(0, 0, 120, 120);
			g.setColor(new Color(0x9E9E9E));
			g.fillOval(20, 20, 80, 80);
			g.dispose();
			defaultAvatar = encode(image, "gif");
		}
		return defaultAvatar;
	}

	/** A plain picture of the given points (latitude, longitude), joined in order. */
	private static byte[] drawMap(List<double[]> points) throws IOException {
		int width = 400, height = 200, margin = 20;
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (double[] p : points) {
			minLat = Math.min(minLat, p[0]);
			maxLat = Math.max(maxLat, p[0]);
			minLon = Math.min(minLon, p[1]);
			maxLon = Math.max(maxLon, p[1]);
		}
		double cos = Math.cos(Math.toRadians((minLat + maxLat) / 2));
		double spanX = (maxLon - minLon) * cos, spanY = maxLat - minLat;
		double scale = Math.min((width - 2 * margin) / Math.max(spanX, 1e-9), (height - 2 * margin) / Math.max(spanY, 1e-9));
		int[] xs = new int[points.size()], ys = new int[points.size()];
		for (int i = 0; i < points.size(); i++) {
			xs[i] = (int) Math.round(width / 2.0 + ((points.get(i)[1] - minLon) * cos - spanX / 2) * scale);
			ys[i] = (int) Math.round(height / 2.0 - ((points.get(i)[0] - minLat) - spanY / 2) * scale);
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0xE8F0E8));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(0x1E5AA8));
		g.setStroke(new BasicStroke(3));
		g.drawPolyline(xs, ys, xs.length);
		g.setColor(new Color(0xD03030));
		for (int i = 0; i < xs.length; i++) g.fillOval(xs[i] - 5, ys[i] - 5, 10, 10);
		g.dispose();
		return encode(image, "png");
	}

	private static byte[] encode(BufferedImage image, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}
}
