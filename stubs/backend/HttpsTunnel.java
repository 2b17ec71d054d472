package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * https 的入口：客户端以 https.proxyHost / https.proxyPort 指向这里（与 http 的代理设置同理，地址不变；
 * 只靠 hosts 文件做不到，因为 https 地址的端口固定为 443）。CONNECT 之后在同一连接上以 server.p12
 * （build.sh 用 keytool 生成的自签名证书，测试以 javax.net.ssl.trustStore 信任它）完成 TLS，
 * 解密后的请求转给替换服务器的 http 端口，由 Host 头按 "host/path" 分发。
 */
final class HttpsTunnel {
	static final String PASSWORD = "changeit";

	private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	private final SSLSocketFactory tls;
	private final int httpPort;
	private final ExecutorService executor;

	HttpsTunnel(File keystore, int httpPort, ExecutorService executor) throws IOException {
		this.httpPort = httpPort;
		this.executor = executor;
		try (InputStream in = new FileInputStream(keystore)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			tls = context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		executor.execute(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					executor.execute(() -> tunnel(client));
				} catch (IOException closed) {
					return;
				}
			}
		});
	}

	int getPort() {
		return socket.getLocalPort();
	}

	void close() {
		try {
			socket.close();
		} catch (IOException ignored) {
			// 已关闭
		}
	}

	/** 读完 CONNECT 请求头（到空行），回 200，再做 TLS 的服务端，与 http 端口双向对接 */
	private void tunnel(Socket client) {
		try (Socket c = client; Socket http = new Socket(InetAddress.getLoopbackAddress(), httpPort)) {
			InputStream in = c.getInputStream();
			for (int b, newlines = 0; newlines < 2; ) {
				if ((b = in.read()) < 0) return;
				newlines = b == '\n' ? newlines + 1 : b == '\r' ? newlines : 0;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			SSLSocket secure = (SSLSocket) tls.createSocket(c, null, c.getPort(), false);
			secure.setUseClientMode(false);
			executor.execute(() -> pipe(http, secure));
			pipe(secure, http);
		} catch (IOException e) {
			// 对方断开
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			in.transferTo(out);
		} catch (IOException e) {
			// 对方断开
		}
	}
}
