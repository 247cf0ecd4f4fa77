package com.quararia.travel;

import java.io.File;
import java.nio.file.Files;

import com.quararia.travel.server.ApiServer;
import com.quararia.travel.util.AppConfig;

/** Starts the stand-in API server on a free port and points AppConfig at it. */
public final class TestServer {
	/** The server's data folder (apk/ver.json, apk/travel.apk, uploads). */
	public static File data;

	public static ApiServer start() throws Exception {
		data = Files.createTempDirectory("server-data").toFile();
		ApiServer server = new ApiServer(data);
		String base = "http://127.0.0.1:" + server.start(0) + "/";
		AppConfig.serverBaseUrl = base;
		AppConfig.apiBaseUrl = base + "api/travel/";
		AppConfig.defaultAvatarUrl = base + "uc_server/images/noavatar_middle.gif";
		return server;
	}
}
