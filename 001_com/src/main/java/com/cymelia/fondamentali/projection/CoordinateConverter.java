/*
 * Turns a pair of coordinate strings into longitude and latitude in degrees. A caller gets the
 * system labels from getCoordinateSystemNames and a system's zone labels from getZones, then
 * passes the two list positions to setProjection. setProjection sets projection, datum and mode,
 * and every later convert call reads all three. convert parses the strings according to mode,
 * unprojects if a projection is set, applies datum.toWgs84 if a datum is set, and converts radians
 * to degrees only when at least one of those steps ran.
 */
package com.cymelia.fondamentali.projection;

import com.cymelia.main.TrenoMain;

import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CoordinateConverter
	{
	/**
	 * Loaded once in the constructor; getCoordinateSystemNames reads four more keys from it, and
	 * ResourceBundle.getString throws MissingResourceException if any of them is absent.
	 */
	private ResourceBundle bundle;
	/**
	 * Null means the parsed input is already geographic, so convert skips unprojection.
	 */
	private Projection projection;
	/**
	 * Null means convert applies no datum shift; only the Gauss-Boaga branch of setProjection sets
	 * one.
	 */
	private Datum datum;
	/**
	 * Selects the parser in parseCoordinate: 0 reads plain decimal numbers, 1 reads degree, minute
	 * and hemisphere strings. setProjection assigns no other value.
	 */
	private int mode;

	/**
	 * The bundle is looked up for the TrenoMain.lingua locale. The process exits with status 0 if
	 * the bundle is missing, if its VersioneProgramma key is missing, or if that value differs
	 * from TrenoMain.versioneProgramma, so no converter is ever returned with unusable labels.
	 */
	public CoordinateConverter(TrenoMain trenoMainObject)
		{
		try
			{
			bundle = ResourceBundle.getBundle("com.cymelia.fondamentali.conversioneCoordinate.testi", TrenoMain.lingua);

			// A missing key makes getString throw MissingResourceException, which the catch below
			// also handles by exiting.
			if(!bundle.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
				{
				System.exit(0);
				}
			}
		catch(MissingResourceException e)
			{
			System.exit(0);
			}

		// Until setProjection is called, projection and datum are null and mode is 0, so convert
		// returns the two parsed decimals unchanged.
		mode = 0;
		}

	/**
	 * The order of this list fixes the coordinateSystemIndex that getZones and setProjection take:
	 * 0 and 1 are geographic input (decimal and degree-minute in setProjection), 2 is UTM and 3 is
	 * Gauss-Boaga.
	 */
	public LinkedList<String> getCoordinateSystemNames()
		{
		LinkedList<String> coordinateSystemNames = new LinkedList<String>();
		
		coordinateSystemNames.add(bundle.getString("ImportaInfrastrutturaDaCSV.geografiche1"));		
		coordinateSystemNames.add(bundle.getString("ImportaInfrastrutturaDaCSV.geografiche2"));		
		coordinateSystemNames.add(bundle.getString("ImportaInfrastrutturaDaCSV.utm"));				
		coordinateSystemNames.add(bundle.getString("ImportaInfrastrutturaDaCSV.gaussBoagaIT"));
		
		return coordinateSystemNames;
		}

	/**
	 * Each label's position is the zoneIndex that setProjection expects for the same system. An
	 * index outside 0 to 3 returns an empty list.
	 */
	public LinkedList<String> getZones(int coordinateSystemIndex)
		{
		LinkedList<String> zoneNames = new LinkedList<String>();

		if(coordinateSystemIndex == 0)
			{
			// The geographic systems have no zones, so a single placeholder keeps the list
			// non-empty and its position 0 is ignored by setProjection.
			zoneNames.add("<none>");
			return zoneNames;
			}
		if(coordinateSystemIndex == 1)
			{
			zoneNames.add("<none>");
			return zoneNames;
			}
		if(coordinateSystemIndex == 2)
			{
			// The 120 labels run from southern zone 60 down to southern zone 1 (positions 0 to
			// 59), then from northern zone 1 up to northern zone 60 (positions 60 to 119).
			// setProjection relies on exactly this order.
			zoneNames.add("-60(174°E - 180°E - Southern Hemisphere)");
			zoneNames.add("-59(168°E - 174°E - Southern Hemisphere)");
			zoneNames.add("-58(162°E - 168°E - Southern Hemisphere)");
			zoneNames.add("-57(156°E - 162°E - Southern Hemisphere)");
			zoneNames.add("-56(150°E - 156°E - Southern Hemisphere)");
			zoneNames.add("-55(144°E - 150°E - Southern Hemisphere)");
			zoneNames.add("-54(138°E - 144°E - Southern Hemisphere)");
			zoneNames.add("-53(132°E - 138°E - Southern Hemisphere)");
			zoneNames.add("-52(126°E - 132°E - Southern Hemisphere)");
			zoneNames.add("-51(120°E - 126°E - Southern Hemisphere)");
			zoneNames.add("-50(114°E - 120°E - Southern Hemisphere)");
			zoneNames.add("-49(108°E - 114°E - Southern Hemisphere)");
			zoneNames.add("-48(102°E - 108°E - Southern Hemisphere)");
			zoneNames.add("-47(96°E - 102°E - Southern Hemisphere)");
			zoneNames.add("-46(90°E - 96°E - Southern Hemisphere)");
			zoneNames.add("-45(84°E - 90°E - Southern Hemisphere)");
			zoneNames.add("-44(78°E - 84°E - Southern Hemisphere)");
			zoneNames.add("-43(72°E - 78°E - Southern Hemisphere)");
			zoneNames.add("-42(66°E - 72°E - Southern Hemisphere)");
			zoneNames.add("-41(60°E - 66°E - Southern Hemisphere)");
			zoneNames.add("-40(54°E - 60°E - Southern Hemisphere)");
			zoneNames.add("-39(48°E - 54°E - Southern Hemisphere)");
			zoneNames.add("-38(42°E - 48°E - Southern Hemisphere)");
			zoneNames.add("-37(36°E - 42°E - Southern Hemisphere)");
			zoneNames.add("-36(30°E - 36°E - Southern Hemisphere)");
			zoneNames.add("-35(24°E - 30°E - Southern Hemisphere)");
			zoneNames.add("-34(18°E - 24°E - Southern Hemisphere)");
			zoneNames.add("-33(12°E - 18°E - Southern Hemisphere)");
			zoneNames.add("-32(6°E - 12°E - Southern Hemisphere)");
			zoneNames.add("-31(0°E - 6°E - Southern Hemisphere)");
			zoneNames.add("-30(6°W - 0°W - Southern Hemisphere)");
			zoneNames.add("-29(12°W - 6°W - Southern Hemisphere)");
			zoneNames.add("-28(18°W - 12°W - Southern Hemisphere)");
			zoneNames.add("-27(24°W - 18°W - Southern Hemisphere)");
			zoneNames.add("-26(30°W - 24°W - Southern Hemisphere)");
			zoneNames.add("-25(36°W - 30°W - Southern Hemisphere)");
			zoneNames.add("-24(42°W - 36°W - Southern Hemisphere)");
			zoneNames.add("-23(48°W - 42°W - Southern Hemisphere)");
			zoneNames.add("-22(54°W - 48°W - Southern Hemisphere)");
			zoneNames.add("-21(60°W - 54°W - Southern Hemisphere)");
			zoneNames.add("-20(66°W - 60°W - Southern Hemisphere)");
			zoneNames.add("-19(72°W - 66°W - Southern Hemisphere)");
			zoneNames.add("-18(78°W - 72°W - Southern Hemisphere)");
			zoneNames.add("-17(84°W - 78°W - Southern Hemisphere)");
			zoneNames.add("-16(90°W - 84°W - Southern Hemisphere)");
			zoneNames.add("-15(96°W - 90°W - Southern Hemisphere)");
			zoneNames.add("-14(102°W - 96°W - Southern Hemisphere)");
			zoneNames.add("-13(108°W - 102°W - Southern Hemisphere)");
			zoneNames.add("-12(114°W - 108°W - Southern Hemisphere)");
			zoneNames.add("-11(120°W - 114°W - Southern Hemisphere)");
			zoneNames.add("-10(126°W - 120°W - Southern Hemisphere)");
			zoneNames.add("-9(132°W - 126°W - Southern Hemisphere)");
			zoneNames.add("-8(138°W - 132°W - Southern Hemisphere)");
			zoneNames.add("-7(144°W - 138°W - Southern Hemisphere)");
			zoneNames.add("-6(150°W - 144°W - Southern Hemisphere)");
			zoneNames.add("-5(156°W - 150°W - Southern Hemisphere)");
			zoneNames.add("-4(162°W - 156°W - Southern Hemisphere)");
			zoneNames.add("-3(168°W - 162°W - Southern Hemisphere)");
			zoneNames.add("-2(174°W - 168°W - Southern Hemisphere)");
			zoneNames.add("-1(180°W - 174°W - Southern Hemisphere)");
			zoneNames.add("1(180°W - 174°W - Northern Hemisphere)");
			zoneNames.add("2(174°W - 168°W - Northern Hemisphere)");
			zoneNames.add("3(168°W - 162°W - Northern Hemisphere)");
			zoneNames.add("4(162°W - 156°W - Northern Hemisphere)");
			zoneNames.add("5(156°W - 150°W - Northern Hemisphere)");
			zoneNames.add("6(150°W - 144°W - Northern Hemisphere)");
			zoneNames.add("7(144°W - 138°W - Northern Hemisphere)");
			zoneNames.add("8(138°W - 132°W - Northern Hemisphere)");
			zoneNames.add("9(132°W - 126°W - Northern Hemisphere)");
			zoneNames.add("10(126°W - 120°W - Northern Hemisphere)");
			zoneNames.add("11(120°W - 114°W - Northern Hemisphere)");
			zoneNames.add("12(114°W - 108°W - Northern Hemisphere)");
			zoneNames.add("13(108°W - 102°W - Northern Hemisphere)");
			zoneNames.add("14(102°W - 96°W - Northern Hemisphere)");
			zoneNames.add("15(96°W - 90°W - Northern Hemisphere)");
			zoneNames.add("16(90°W - 84°W - Northern Hemisphere)");
			zoneNames.add("17(84°W - 78°W - Northern Hemisphere)");
			zoneNames.add("18(78°W - 72°W - Northern Hemisphere)");
			zoneNames.add("19(72°W - 66°W - Northern Hemisphere)");
			zoneNames.add("20(66°W - 60°W - Northern Hemisphere)");
			zoneNames.add("21(60°W - 54°W - Northern Hemisphere)");
			zoneNames.add("22(54°W - 48°W - Northern Hemisphere)");
			zoneNames.add("23(48°W - 42°W - Northern Hemisphere)");
			zoneNames.add("24(42°W - 36°W - Northern Hemisphere)");
			zoneNames.add("25(36°W - 30°W - Northern Hemisphere)");
			zoneNames.add("26(30°W - 24°W - Northern Hemisphere)");
			zoneNames.add("27(24°W - 18°W - Northern Hemisphere)");
			zoneNames.add("28(18°W - 12°W - Northern Hemisphere)");
			zoneNames.add("29(12°W - 6°W - Northern Hemisphere)");
			zoneNames.add("30(6°W - 0°W - Northern Hemisphere)");
			zoneNames.add("31(0°E - 6°E - Northern Hemisphere)");
			zoneNames.add("32(6°E - 12°E - Northern Hemisphere)");
			zoneNames.add("33(12°E - 18°E - Northern Hemisphere)");
			zoneNames.add("34(18°E - 24°E - Northern Hemisphere)");
			zoneNames.add("35(24°E - 30°E - Northern Hemisphere)");
			zoneNames.add("36(30°E - 36°E - Northern Hemisphere)");
			zoneNames.add("37(36°E - 42°E - Northern Hemisphere)");
			zoneNames.add("38(42°E - 48°E - Northern Hemisphere)");
			zoneNames.add("39(48°E - 54°E - Northern Hemisphere)");
			zoneNames.add("40(54°E - 60°E - Northern Hemisphere)");
			zoneNames.add("41(60°E - 66°E - Northern Hemisphere)");
			zoneNames.add("42(66°E - 72°E - Northern Hemisphere)");
			zoneNames.add("43(72°E - 78°E - Northern Hemisphere)");
			zoneNames.add("44(78°E - 84°E - Northern Hemisphere)");
			zoneNames.add("45(84°E - 90°E - Northern Hemisphere)");
			zoneNames.add("46(90°E - 96°E - Northern Hemisphere)");
			zoneNames.add("47(96°E - 102°E - Northern Hemisphere)");
			zoneNames.add("48(102°E - 108°E - Northern Hemisphere)");
			zoneNames.add("49(108°E - 114°E - Northern Hemisphere)");
			zoneNames.add("50(114°E - 120°E - Northern Hemisphere)");
			zoneNames.add("51(120°E - 126°E - Northern Hemisphere)");
			zoneNames.add("52(126°E - 132°E - Northern Hemisphere)");
			zoneNames.add("53(132°E - 138°E - Northern Hemisphere)");
			zoneNames.add("54(138°E - 144°E - Northern Hemisphere)");
			zoneNames.add("55(144°E - 150°E - Northern Hemisphere)");
			zoneNames.add("56(150°E - 156°E - Northern Hemisphere)");
			zoneNames.add("57(156°E - 162°E - Northern Hemisphere)");
			zoneNames.add("58(162°E - 168°E - Northern Hemisphere)");
			zoneNames.add("59(168°E - 174°E - Northern Hemisphere)");
			zoneNames.add("60(174°E - 180°E - Northern Hemisphere)");
			return zoneNames;
			}
		if(coordinateSystemIndex == 3)
			{
			// Position 0 becomes zone 1 and position 1 becomes zone 2 in setProjection.
			zoneNames.add("West - Zone 1 (6°E - 12°E)");
			zoneNames.add("East - Zone 2 (12°E - 18°E)");
			return zoneNames;
			}

		return zoneNames;
		}

	/**
	 * Returns false for indexes it cannot map. A rejected Gauss-Boaga zone or an unknown system
	 * leaves all state unchanged. The UTM branch clears datum before it checks the zone, so a UTM
	 * zoneIndex of 120 or more leaves datum null while projection and mode keep their old values.
	 */
	public boolean setProjection(int coordinateSystemIndex, int zoneIndex)
		{
		if(coordinateSystemIndex == 0)
			{
			// Plain decimal input with no projection and no datum: convert returns the parsed
			// numbers as they are.
			projection = null;
			datum = null;
			mode = 0;
			return true;
			}
		if(coordinateSystemIndex == 1)
			{
			// Degree-minute input also skips projection and datum, so the values parseCoordinate
			// computes in degrees are returned unchanged.
			projection = null;
			datum = null;
			mode = 1;
			return true;
			}
		if(coordinateSystemIndex == 2)
			{
			boolean northernHemisphere;
			int zone;
			datum = null;

			// Reverses the label order from getZones. For example, zoneIndex 0 gives southern zone
			// 60 and zoneIndex 59 gives southern zone 1.
			if(zoneIndex < 60)
				{
				northernHemisphere = false;
				zone = 60 - zoneIndex;
				}
			else
				{
				northernHemisphere = true;

				if(zoneIndex >= 120)
					{
					return false;
					}

				// zoneIndex 60 gives northern zone 1 and zoneIndex 119 gives northern zone 60.
				zone = zoneIndex - 59;
				}
			UtmProjection proj = new UtmProjection();
			proj.setNorthern(northernHemisphere);
			proj.setZone(zone);
			projection = (Projection)proj;
			// UTM eastings and northings are read as plain decimals.
			mode = 0;
			return true;
			}
		if(coordinateSystemIndex == 3)
			{
			if(zoneIndex >= 0 && zoneIndex <= 1)
				{
				GaussBoagaProjection proj = new GaussBoagaProjection();
				// The zone number also selects the false easting inside setZone, so the zone must
				// be set before convert unprojects.
				proj.setZone(zoneIndex+1);
				projection = (Projection)proj;
				// convert applies this datum to the unprojected coordinate on the International
				// 1909 ellipsoid.
				datum = new Datum("ED50", Ellipsoid.international1909(), -87.0, -98.0, -121.0, 0.0, 0.0, 0.0);	// ED50
				mode = 0;
				return true;
				}
			else
				{
				return false;
				}
			}

		return false;
		}

	/**
	 * Non-numeric text makes Double.parseDouble or Integer.parseInt throw NumberFormatException.
	 * In mode 1, a string without ° or ' makes substring throw StringIndexOutOfBoundsException.
	 */
	public Coordinate convert(String coordinateX, String coordinateY)
		{
		Coordinate coordinate = parseCoordinate(coordinateX, coordinateY);
		// When neither step below runs, the returned object is the freshly parsed one, in the
		// input's own units.
		Coordinate coordinate2 = coordinate;

		if(projection != null)
			{
			coordinate2 = projection.unproject(coordinate);
			}

		Coordinate coordinate4 = coordinate2;

		if(datum != null)
			{
			coordinate4 = datum.toWgs84(coordinate2);
			}

		// convert treats the output of unproject and toWgs84 as radians. Parsed geographic input
		// is already in degrees, so converting it here would give wrong values.
		if(projection != null || datum != null)
			{
			// This changes, in place, the Coordinate returned by unproject or toWgs84.
			coordinate4.setX(Math.toDegrees(coordinate4.getX()));
			coordinate4.setY(Math.toDegrees(coordinate4.getY()));
			}

		return coordinate4;
		}

	private Coordinate parseCoordinate(String coordinateX, String coordinateY)
		{
		Coordinate coordinate = new Coordinate();

		if(mode == 0)
			{
			coordinate.setX(Double.parseDouble(coordinateX));
			coordinate.setY(Double.parseDouble(coordinateY));
			return coordinate;
			}
		if(mode == 1)
			{
			int indexDeg, indexMin, indexCard;
			// Example "9° 11.4' E": ° is at index 1 and ' is at index 7, so deg is "9", min is
			// "11.4" and card is "E". That gives dd = 9 + 11.4/60 = 9.19, stored as +9.19.
			indexDeg = coordinateX.indexOf("°");
			String deg = coordinateX.substring(0, indexDeg).trim();
			indexMin = coordinateX.indexOf("'");
			String min = coordinateX.substring(indexDeg+1, indexMin).trim();
			String card = coordinateX.substring(indexMin+1).trim();
			// Degrees go through Integer.parseInt, so a fractional degree such as "9.5°" throws.
			// Only the minutes may carry decimals. Any suffix other than E, in either case and
			// including an empty one, makes X negative.
			double dd = (double)Integer.parseInt(deg) + Double.parseDouble(min)/60.0;
			if(card.equalsIgnoreCase("E")) coordinate.setX(dd);
			else coordinate.setX(-dd);

			indexDeg = coordinateY.indexOf("°");
			deg = coordinateY.substring(0, indexDeg).trim();
			indexMin = coordinateY.indexOf("'");
			min = coordinateY.substring(indexDeg+1, indexMin).trim();
			card = coordinateY.substring(indexMin+1).trim();
			dd = (double)Integer.parseInt(deg) + Double.parseDouble(min)/60.0;
			// Any suffix other than N, in either case, makes latitude negative.
			if(card.equalsIgnoreCase("N")) coordinate.setY(dd);
			else coordinate.setY(-dd);
			return coordinate;
			}

		// Reached only when mode is neither 0 nor 1.
		return null;
		}
	}
