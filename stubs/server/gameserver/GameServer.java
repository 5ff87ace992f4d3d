/*
 * Stand-in for the game's file server, which can't be had here; test code only. It serves a
 * folder over HTTP on 127.0.0.1: GET sends a file (404 when it is missing), PUT stores the body as
 * that file.
 */
package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class GameServer
{
	private final HttpServer server;

	/** Serves root at the given port, 0 for any free one. */
	public GameServer(Path root, int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try (exchange)
			{
				Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
				if (exchange.getRequestMethod().equals("PUT"))
				{
					try (InputStream in = exchange.getRequestBody())
					{
						Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
					}
					exchange.sendResponseHeaders(201, -1);
				}
				else if (Files.isRegularFile(file))
				{
					exchange.sendResponseHeaders(200, Files.size(file));
					try (OutputStream out = exchange.getResponseBody())
					{
						Files.copy(file, out);
					}
				}
				else
					exchange.sendResponseHeaders(404, -1);
			}
		});
		server.start();
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}
}
