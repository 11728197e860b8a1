/*
 * Streams a timetable XML file once and works out, for each kind of name in it, which code type's
 * descriptions it matches most often. The constructor precomputes, per code type, sets of
 * locality, category and track descriptions from the source's network and dictionaries.
 * startElement raises per-type match counters and totals for each ocp, category and ocpTT element
 * and, when asked, collects timetable periods. buildResult runs only after a successful parse and
 * turns the counters into a TimetableSummary.
 */
package com.cymelia.railml;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.railml.model2.Report;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX-based scanner that streams a timetable XML file and counts, for each
 * code type, how many locality names, locality codes, category names and
 * track names of the file match the known descriptions of that code type.
 */
class TimetableXmlHandler extends DefaultHandler {

	// ── counters ──────────────────────────────────────────────────────────────

	private int ocpCount        = 0;
	/**
	 * Totals used as percentage denominators: ocpCount counts ocp elements with a name,
	 * ocpCodeCount those with a code or abbrevation, and categoryCount every category element.
	 */
	private int ocpCodeCount    = 0;
	private int categoryCount   = 0;
	private int trackCount      = 0;

	// ── configuration ─────────────────────────────────────────────────────────

	private InterfacciaOrario source;

	/** code type → matches of ocp names */
	private Map<IDatiTipoCodice, Integer> countByTypeName;
	/** code type → matches of ocp codes */
	private Map<IDatiTipoCodice, Integer> countByTypeCode;
	/** code type → matches of category names */
	private Map<IDatiTipoCodice, Integer> countByCategory;
	/** code type → matches of track names */
	private Map<IDatiTipoCodice, Integer> countByTrack;

	/**
	 * Lookup sets keyed by code type, filled once in the constructor and only read during parsing.
	 */
	private Map<IDatiTipoCodice, Set<String>> categoryNames;
	private Map<IDatiTipoCodice, Set<String>> localityNames;
	private Map<IDatiTipoCodice, Set<String>> trackNames;

	private boolean includePeriods;
	/**
	 * Timetable period reports keyed by trimmed id, filled only when includePeriods is set; a
	 * repeated id replaces the earlier report.
	 */
	private Map<String, Report> periods;

	// ── construction ─────────────────────────────────────────────────────────

	private TimetableXmlHandler(InterfacciaOrario source, boolean includePeriods) {
		this.source         = source;
		this.includePeriods = includePeriods;
		this.countByTypeName  = new HashMap<>();
		this.countByTypeCode  = new HashMap<>();
		this.countByCategory  = new HashMap<>();
		this.countByTrack     = new HashMap<>();
		this.localityNames    = new HashMap<>();
		this.categoryNames    = new HashMap<>();
		this.trackNames       = new HashMap<>();
		this.periods          = new HashMap<>();

		// Every code type gets zero counters and its own sets, so the get calls in startElement
		// always find an entry. Null locality and category descriptions are skipped, while track
		// descriptions are added as returned.
		for (IDatiTipoCodice type : source.getDictionaries().getRegistroTipiCodice().getAll()) {
			countByTypeName.put(type, 0);
			countByTypeCode.put(type, 0);
			countByCategory.put(type, 0);
			countByTrack.put(type, 0);

			trackNames.put(type, new HashSet<>());
			localityNames.put(type, new HashSet<>());
			for (DatiLocalita loc : source.getNetwork().getLocalities().values()) {
				if (loc.getDescrizione(type) != null)
					localityNames.get(type).add(loc.getDescrizione(type));
				// The track map may be null for a locality, hence the check below.
				Map binaries =
						source.getNetwork().getTracks(loc.idLocalita);
				if (binaries != null) {
					for (DatiBinario b : (Collection<DatiBinario>) binaries.values())
						trackNames.get(type).add(b.getDescrizione(type));
				}
			}

			categoryNames.put(type, new HashSet<>());
			for (IDatiCategoriaTreno cat :
					source.getDictionaries().getTrainCategories().getAll()) {
				if (cat.getDescrizione(type) != null)
					categoryNames.get(type).add(cat.getDescrizione(type));
			}
		}
	}

	// ── public entry point ────────────────────────────────────────────────────

	/**
	 * Parses the given XML file using SAX and returns a {@link TimetableSummary}
	 * with the most frequent code type for each kind of element.
	 *
	 * @return the summary, or {@code null} if the file cannot be parsed
	 */
	public static TimetableSummary parse(InterfacciaOrario source, File xmlFile, boolean includePeriods) {
		try {
			TimetableXmlHandler handler = new TimetableXmlHandler(source, includePeriods);
			// If the parser rejects one of these features, the remaining ones are not set and
			// parsing goes on with its defaults.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception ignored) {
				// feature not supported by this parser
			}
			SAXParser parser = factory.newSAXParser();
			try {
				parser.parse(xmlFile, handler);
			} catch (Exception e) {
				return null;
			}
			return handler.buildResult();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// ── SAX callbacks ─────────────────────────────────────────────────────────

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) {

		// Elements are matched by qualified name, so a prefixed element name falls to the default
		// case.
		switch (qName) {

			case "timetablePeriod":
				// TT period report scan
				if (includePeriods) {
					Report period = new Report();
					period.name = attrs.getValue("id");
					period.description = attrs.getValue("description");
					// Report fields are reused: category holds startDate and status holds endDate.
					period.category = attrs.getValue("startDate");
					period.status = attrs.getValue("endDate");
					periods.put(period.name.trim(), period);
				}
				break;

			case "ocp": {
				String name = attrs.getValue("name");
				// The code attribute takes precedence over abbrevation.
				String code = (attrs.getValue("code") == null) ? attrs.getValue("abbrevation") : attrs.getValue("code");
				if (name != null) {
					ocpCount++;
					// count every code type whose locality descriptions contain this name
					for (Map.Entry<IDatiTipoCodice, Set<String>> e : localityNames.entrySet()) {
						// One name can raise the counters of several code types, so per-type
						// counts may add up to more than ocpCount.
						if (e.getValue().contains(name))
							countByTypeName.put(e.getKey(), countByTypeName.get(e.getKey()) + 1);
					}
				}
				if (code != null) {
					ocpCodeCount++;
					// Codes are looked up in the locality description sets too, so a type counts
					// when one of its descriptions equals the code.
					for (Map.Entry<IDatiTipoCodice, Set<String>> e : localityNames.entrySet()) {
						if (e.getValue().contains(code))
							countByTypeCode.put(e.getKey(), countByTypeCode.get(e.getKey()) + 1);
					}
				}
				break;
			}

			case "category": {
				categoryCount++;
				String name = attrs.getValue("name");
				if (name != null) {
					for (Map.Entry<IDatiTipoCodice, Set<String>> e : categoryNames.entrySet()) {
						if (e.getValue().contains(name))
							countByCategory.put(e.getKey(), countByCategory.get(e.getKey()) + 1);
					}
				} else {
					// fallback: match by description
					String description = attrs.getValue("description");
					for (Map.Entry<IDatiTipoCodice, Set<String>> e : categoryNames.entrySet()) {
						if (e.getValue().contains(description))
							countByCategory.put(e.getKey(), countByCategory.get(e.getKey()) + 1);
					}
				}
				break;
			}

			case "ocpTT": {
				String trackName = attrs.getValue("trackInfo");
				// When present, tps:trackPublicName overrides trackInfo.
				if (attrs.getValue("tps:trackPublicName") != null)
					trackName = attrs.getValue("tps:trackPublicName");
				if (trackName != null) {
					trackCount++;
					for (Map.Entry<IDatiTipoCodice, Set<String>> e : trackNames.entrySet()) {
						if (e.getValue().contains(trackName))
							countByTrack.put(e.getKey(), countByTrack.get(e.getKey()) + 1);
					}
				}
				break;
			}

			default:
				// ignore other elements
				break;
		}
	}

	// ── result assembly ───────────────────────────────────────────────────────

	private TimetableSummary buildResult() {
		TimetableSummary summary = new TimetableSummary();

		// pick the most frequent code type for each kind of element
		if (ocpCount > 0) {
			IDatiTipoCodice best = null;
			int max = 0;
			for (Map.Entry<IDatiTipoCodice, Integer> e : countByTypeName.entrySet()) {
				max = Math.max(max, e.getValue());
				if (max == e.getValue()) best = e.getKey();
			}
			if (max > 0) {
				summary.ocpNameType = best;
				summary.ocpNamePercent = (float) max / ocpCount * 100F;
			}
		}

		if (ocpCodeCount > 0) {
			IDatiTipoCodice best = null;
			int max = 0;
			for (Map.Entry<IDatiTipoCodice, Integer> e : countByTypeCode.entrySet()) {
				max = Math.max(max, e.getValue());
				if (max == e.getValue()) best = e.getKey();
			}
			if (max > 0) {
				summary.ocpCodeType = best;
				summary.ocpCodePercent = (float) max / ocpCodeCount * 100F;
			}
		}

		if (categoryCount > 0) {
			IDatiTipoCodice best = null;
			int max = 0;
			for (Map.Entry<IDatiTipoCodice, Integer> e : countByCategory.entrySet()) {
				max = Math.max(max, e.getValue());
				if (max == e.getValue()) best = e.getKey();
			}
			if (max > 0) {
				summary.categoryType = best;
				summary.categoryPercent = (float) max / categoryCount * 100F;
			}
		}

		if (trackCount > 0) {
			IDatiTipoCodice best = null;
			int max = 0;
			for (Map.Entry<IDatiTipoCodice, Integer> e : countByTrack.entrySet()) {
				max = Math.max(max, e.getValue());
				if (max == e.getValue()) best = e.getKey();
			}
			if (max > 0) {
				summary.trackType = best;
				if (trackCount > 0)
					summary.trackPercent = (float) max / trackCount * 100F;
				else
					summary.trackPercent = 0;
			}
		}

		// The map is passed on as collected and stays empty when includePeriods is false.
		summary.periods = periods;

		return summary;
	}

}
