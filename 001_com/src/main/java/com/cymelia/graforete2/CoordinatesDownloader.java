package com.cymelia.graforete2;

import com.cymelia.fondamentali.grafica.geo.GeoBounds;

import java.awt.geom.Point2D;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParserFactory;

/**
 * Looks up the position of a place by its name on OpenStreetMap (Nominatim), inside the area shown.
 */
final class CoordinatesDownloader {

	/**
	 * bounded=1 limits the results to the viewbox, which is given as left, top, right, bottom.
	 */
	private static final String INDIRIZZO = "https://nominatim.openstreetmap.org/search?format=xml&bounded=1&q=%s&viewbox=%f,%f,%f,%f";

	private CoordinatesDownloader() {
	}

	/**
	 * Latitude (x) and longitude (y) of the station, city, town or village of that name inside the
	 * bounds, in that order of preference; null if none is found or the service cannot be reached.
	 */
	static Point2D.Double getCoordinateLocalitaOSM(String nome, GeoBounds b) {
		try {
			// Locale.ROOT keeps a dot as the decimal separator in the coordinates under any
			// default locale. The name is URL-encoded as UTF-8.
			URL url = new URL(String.format(Locale.ROOT, INDIRIZZO, URLEncoder.encode(nome, StandardCharsets.UTF_8.name()), b.left, b.top, b.right, b.bottom));
			HttpURLConnection connessione = (HttpURLConnection) url.openConnection();
			connessione.setRequestProperty("User-Agent", "GrafoRete");
			// Each timeout is 10 seconds, so an unreachable service holds the caller for about 10
			// s to connect and 10 s per read.
			connessione.setConnectTimeout(10000);
			connessione.setReadTimeout(10000);
			HandlerOSM handler = new HandlerOSM();
			try (InputStream in = connessione.getInputStream()) {
				SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
			}
			return handler.getCoordinate();
		} catch (Exception e) {
			Logger.getLogger("mainLogger").log(Level.WARNING, null, e);
			return null;
		}
	}
}
