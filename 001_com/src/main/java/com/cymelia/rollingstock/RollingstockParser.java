package com.cymelia.rollingstock;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser to read and interpret the TRENO rollingstock file of engines and
 * trainsets.
 */
public class RollingstockParser extends DefaultHandler {

    /**
     * XML document current path.
     */
    private String elementPath = "";

    /**
     * All known engines, keyed by UUID for lookup.
     */
    public HashMap<String, Engine> engines = new HashMap<>();

    /**
     * All known passenger wagons, keyed by UUID for lookup.
     */
    public HashMap<String, PassengerWagon> passengerWagons = new HashMap<>();

    /**
     * All known freight wagons, keyed by UUID.
     */
    public HashMap<String, FreightWagon> freightWagons = new HashMap<>();

    /**
     * All known trainsets, keyed by UUID.
     */
    public HashMap<String, Trainset> trainsets = new HashMap<>();

    /**
     * Points to the current engine definition, null when not in an engine
     * definition.
     */
    private Engine currentEngine = null;

    /**
     * Points to the current power supply definition, null when not in a power
     * supply definition.
     */
    private PowerSupply currentPowerSupply = null;

    /**
     * Points to the current passenger wagon definition, null when not in a
     * passenger wagon definition.
     */
    private PassengerWagon currentPassengerWagon = null;

    /**
     * Points to the current freight wagon definition, null when not in a freight
     * wagon definition.
     */
    private FreightWagon currentFreightWagon = null;

    /**
     * Points to the current trainset definition, null when not in a trainset
     * definition.
     */
    private Trainset currentTrainset = null;

    /**
     * Remembers the number of passenger wagons from the detailedPassenger
     * element until its wagon element.
     */
    private Integer pendingPassengerWagonCount = null;

    /**
     * Remembers the number of freight wagons from the detailedFreight element
     * until its wagon element.
     */
    private Integer pendingFreightWagonCount = null;

    /**
     * Collects the text of the current element across characters() chunks.
     */
    private final StringBuilder text = new StringBuilder();

    /**
     * On a null file nothing happens; on a read or parse failure the stack trace is printed and
     * the maps keep whatever was read up to that point.
     */
    public void parse2(File xmlFile) {
        if (xmlFile == null) {
            return;
        }
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Keep external entities and DTDs from being loaded.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser parser = spf.newSAXParser();
            parser.parse(xmlFile, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // elementPath grows by one segment per opening tag and endElement removes it again, so
        // each case matches one nesting position exactly.
        elementPath += "." + qName;
        text.setLength(0);
        String tmp = null;

        // Interpret opening of an observed element.
        switch (elementPath) {
            case ".rollingstock.engines.engine":
                currentEngine = new Engine();
                // Numbers count from 1 by map size, so a repeated uuid replaces the earlier entry
                // and the next number can repeat.
                currentEngine.number = engines.size() + 1;
                currentEngine.uuid = attributes.getValue("uuid");
                currentEngine.name = attributes.getValue("name");
                // Only add the engine to the list if a UUID has been given or if a name was given.
                if (currentEngine.uuid != null || currentEngine.name != null) {
                    // With a name but no uuid, the key is null, so later nameless engines
                    // overwrite each other and no reference can find them.
                    engines.put(currentEngine.uuid, currentEngine);
                } else {
                    // A null current engine makes its child elements fail with a
                    // NullPointerException when they are read.
                    currentEngine = null;
                }
                break;
            case ".rollingstock.engines.engine.tractiveEfforts.powerSupply":
                currentPowerSupply = new PowerSupply();
                // Requires an enclosing engine that was kept; otherwise this throws.
                currentEngine.powerSupplies.add(currentPowerSupply);
                currentPowerSupply.uuid = attributes.getValue("UUID");
                currentPowerSupply.name = attributes.getValue("name");
                break;
            case ".rollingstock.engines.engine.tractiveEfforts.powerSupply.point":
                TractivePoint tractivePoint = new TractivePoint();
                currentPowerSupply.tractivePoints.add(tractivePoint);
                // The speed attribute is multiplied by 3.6 to store km/h, e.g. 25 becomes 90.0.
                tractivePoint.speed = 3.6 * Double.parseDouble(attributes.getValue("speed"));
                tractivePoint.tractiveEffort = Double.parseDouble(attributes.getValue("tractiveEffort"));
                // A missing or unrecognised linear attribute yields false.
                tractivePoint.linear = Boolean.parseBoolean(attributes.getValue("linear"));
                break;
            case ".rollingstock.wagons.passengerWagon":
                currentPassengerWagon = new PassengerWagon();
                currentPassengerWagon.number = passengerWagons.size() + 1;
                currentPassengerWagon.uuid = attributes.getValue("uuid");
                currentPassengerWagon.name = attributes.getValue("name");
                // Only add the WAGON to the list if a UUID has been given or if a name was given.
                if (currentPassengerWagon.uuid != null || currentPassengerWagon.name != null) {
                    // Same rule as for engines: a wagon without uuid is keyed under null.
                    passengerWagons.put(currentPassengerWagon.uuid, currentPassengerWagon);
                } else {
                    currentPassengerWagon = null;
                }
                break;
            case ".rollingstock.wagons.freightWagon":
                currentFreightWagon = new FreightWagon();
                currentFreightWagon.number = freightWagons.size() + 1;
                currentFreightWagon.uuid = attributes.getValue("uuid");
                currentFreightWagon.name = attributes.getValue("name");
                // Only add the WAGON to the list if a UUID has been given or if a name was given.
                if (currentFreightWagon.uuid != null || currentFreightWagon.name != null) {
                    freightWagons.put(currentFreightWagon.uuid, currentFreightWagon);
                } else {
                    currentFreightWagon = null;
                }
                break;
            case ".rollingstock.trainsets.trainset":
                currentTrainset = new Trainset();
                currentTrainset.number = trainsets.size() + 1;
                currentTrainset.uuid = attributes.getValue("uuid");
                currentTrainset.name = attributes.getValue("name");
                currentTrainset.speedType = attributes.getValue("speedType");
                // Only add the TRAINSET to the list if a UUID has been given or if a name was given.
                if (currentTrainset.uuid != null || currentTrainset.name != null) {
                    // Same rule as for engines; a trainset dropped here leaves later part elements
                    // without a current trainset.
                    trainsets.put(currentTrainset.uuid, currentTrainset);
                } else {
                    currentTrainset = null;
                }
                break;
            case ".rollingstock.trainsets.trainset.parts.engine":
                // References to unknown engines, or to engines defined later in the file, are
                // silently skipped.
                Engine engine = engines.get(attributes.getValue("reference"));
                if (engine != null) {
                    currentTrainset.parts.add(new VehiclePlacement(1, engine));
                }
                break;
            case ".rollingstock.trainsets.trainset.parts.passenger":
                Trailer passengerCar = new Trailer();
                // Inline parts build a Trailer each, with no number or name; missing attributes
                // make parseDouble throw.
                passengerCar.length = Double.parseDouble(attributes.getValue("length"));
                passengerCar.trailerWeight = Double.parseDouble(attributes.getValue("trailerWeight"));
                passengerCar.rotatingMassCoefficient = Double.parseDouble(attributes.getValue("rotatingMassCoefficient"));
                currentTrainset.parts.add(new VehiclePlacement(1, passengerCar));
                break;
            case ".rollingstock.trainsets.trainset.parts.freight":
                Trailer freightTrailer = new Trailer();
                freightTrailer.length = Double.parseDouble(attributes.getValue("length"));
                freightTrailer.trailerWeight = Double.parseDouble(attributes.getValue("trailerWeight"));
                freightTrailer.rotatingMassCoefficient = Double.parseDouble(attributes.getValue("rotatingMassCoefficient"));
                currentTrainset.parts.add(new VehiclePlacement(1, freightTrailer));
                break;
            case ".rollingstock.trainsets.trainset.parts.detailedPassenger":
                // The count is held until the nested wagon element, which consumes it.
                pendingPassengerWagonCount = Integer.parseInt(attributes.getValue("numberOfWagons"));
                break;
            case ".rollingstock.trainsets.trainset.parts.detailedPassenger.wagon":
                PassengerWagon wagon = passengerWagons.get(attributes.getValue("reference"));
                // Both the reference and a pending count are needed; the count is cleared either
                // way so it never carries to the next wagon.
                if (wagon != null && pendingPassengerWagonCount != null) {
                    currentTrainset.parts.add(new VehiclePlacement(pendingPassengerWagonCount, wagon));
                }
                pendingPassengerWagonCount = null;
                break;
            case ".rollingstock.trainsets.trainset.parts.detailedFreight":
                pendingFreightWagonCount = Integer.parseInt(attributes.getValue("numberOfWagons"));
                break;
            case ".rollingstock.trainsets.trainset.parts.detailedFreight.wagon":
                FreightWagon freightWagon = freightWagons.get(attributes.getValue("reference"));
                if (freightWagon != null && pendingFreightWagonCount != null) {
                    currentTrainset.parts.add(new VehiclePlacement(pendingFreightWagonCount, freightWagon));
                }
                pendingFreightWagonCount = null;
                break;
            case ".rollingstock.trainsets.trainset.brakes":
                // Requires a class attribute; other brake classes leave brakes unset.
                if (attributes.getValue("class").equals("uicBrakes")) {
                    UicBrakes uic = new UicBrakes();
                    uic.firstCoefficient = Double.parseDouble(attributes.getValue("c1"));
                    uic.secondCoefficient = Double.parseDouble(attributes.getValue("c2"));
                    uic.brakeWeightPercentage = Double.parseDouble(attributes.getValue("bwp"));
                    currentTrainset.brakes = uic;
                }
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    /**
     * Interprets the complete text of the element at the current path.
     */
    private void interpretText(char[] ch, int start, int length) {
        // Called from endElement with all chunks of the element's text joined.
        switch (elementPath) {
            case ".rollingstock.engines.engine.tareWeight":
                currentEngine.tareWeight = Double.parseDouble(new String(ch, start, length));
                break;
            case ".rollingstock.engines.engine.grossWeight":
                currentEngine.grossWeight = Double.parseDouble(new String(ch, start, length));
                break;
            case ".rollingstock.engines.engine.adhesiveWeight":
                currentEngine.adhesiveWeight = Double.parseDouble(new String(ch, start, length));
                break;
            case ".rollingstock.engines.engine.length":
                currentEngine.length = Double.parseDouble(new String(ch, start, length));
                break;
            case ".rollingstock.engines.engine.windSpeed":
                currentEngine.windSpeed = Double.parseDouble(new String(ch, start, length));
                break;
            case ".rollingstock.wagons.passengerWagon.tareWeight":
                currentPassengerWagon.tareWeight = Double.parseDouble(new String(ch, start, length));
                break;
            case ".rollingstock.wagons.passengerWagon.grossWeight":
                currentPassengerWagon.grossWeight = Double.parseDouble(new String(ch, start, length));
                break;
            case ".rollingstock.wagons.passengerWagon.length":
                currentPassengerWagon.length = Double.parseDouble(new String(ch, start, length));
                break;
            case ".rollingstock.wagons.passengerWagon.rotatingMassCoefficient":
                currentPassengerWagon.rotatingMassCoefficient = Double.parseDouble(new String(ch, start, length));
                break;
            case ".rollingstock.wagons.freightWagon.tareWeight":
                currentFreightWagon.tareWeight = Double.parseDouble(new String(ch, start, length));
                break;
            case ".rollingstock.wagons.freightWagon.grossWeight":
                currentFreightWagon.grossWeight = Double.parseDouble(new String(ch, start, length));
                break;
            case ".rollingstock.wagons.freightWagon.length":
                currentFreightWagon.length = Double.parseDouble(new String(ch, start, length));
                break;
            case ".rollingstock.wagons.freightWagon.rotatingMassCoefficient":
                currentFreightWagon.rotatingMassCoefficient = Double.parseDouble(new String(ch, start, length));
                break;
            case ".rollingstock.trainsets.trainset.maximumSpeed":
                // Converted to km/h like tractive point speeds, e.g. 50 becomes 180.0.
                currentTrainset.maximumSpeed = Double.parseDouble(new String(ch, start, length)) * 3.6;
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Collected text is interpreted on closing; the cases below need no further work.
        if (text.length() > 0) {
            interpretText(text.toString().toCharArray(), 0, text.length());
            text.setLength(0);
        }
        switch (elementPath) {
            case ".rollingstock":
                break;
            case ".rollingstock.engines":
                break;
            case ".rollingstock.engines.engine":
                break;
        }

        // Ascend in XML document.
        elementPath = elementPath.lastIndexOf(".") < 0 ? "" : elementPath.substring(0, elementPath.lastIndexOf("."));
    }

    @Override
    public void endDocument() {
    }

}
