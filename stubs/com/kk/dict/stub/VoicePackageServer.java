/*
 * Stand-in for the voice package server, which can't be had: serves stubs/voice-package/ (a
 * placeholder package voice.zip) on 127.0.0.1 with NanoHTTPD's SimpleWebServer, which answers
 * Range requests. The port is the one in the voice_package_url setting
 * (src/main/res/values/download_settings.xml).
 * Start it from the project folder:
 *   mvn -q compile exec:java -Dexec.mainClass=com.kk.dict.stub.VoicePackageServer
 */
package com.kk.dict.stub;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;

public class VoicePackageServer {
	public static final int PORT = 18680;

	public static void main(String[] args) throws IOException, InterruptedException {
		File root = new File(args.length > 0 ? args[0] : "stubs/voice-package");
		SimpleWebServer server = new SimpleWebServer("127.0.0.1", PORT, root, false);
		server.start();
		System.out.println("voice package server: http://127.0.0.1:" + PORT + "/ serving " + root);
		Thread.currentThread().join();
	}
}
