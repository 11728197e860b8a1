/*
 * Builds a light or dark theme on top of Nimbus. The constructor picks three palette colours:
 * background, foreground and accent. getDefaults copies the Nimbus defaults into a wrapping
 * UIDefaults, then overrides fonts, palette keys and option-pane colours, and installs a painter
 * for each state of buttons, menu bar, tabs, table headers and arrows. The wrapper looks up any
 * key it lacks in Nimbus. A missing "TrenoLookAndFeel." key is instead computed by themeColor on
 * first request and stored, so later lookups reuse it. Each call to getDefaults builds a new
 * wrapper and replaces uiDefaults with it.
 */
package com.cymelia.fondamentali.grafica.laf;

import java.awt.Color;
import java.awt.Font;
import java.util.Locale;

import javax.swing.LayoutStyle;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

/**
 * The Treno themes, light or dark, on Nimbus: the program's painters for buttons, menu bar, tabs,
 * table headers and arrows, and the program's fonts. The "TrenoLookAndFeel.*" colours that the
 * painters read are derived from the palette by the words in their key: Bordo or Riempimento,
 * then Disabled, Pressed, MouseOver, Selected, Sorted, Focused or Default.
 */
public class LightTrenoLookAndFeel extends NimbusLookAndFeel {

    /** The defaults of this theme, read by {@link ThemeValue}. */
    UIDefaults uiDefaults;
    /**
     * The palette fixed at construction; themeColor and getDefaults derive every other colour from
     * these three.
     */
    private final boolean dark;
    private final Color background;
    private final Color foreground;
    private final Color accent;

    public LightTrenoLookAndFeel(boolean dark) {
        this.dark = dark;
        this.background = dark ? new Color(60, 63, 65) : new Color(238, 238, 238);
        this.foreground = dark ? new Color(220, 220, 220) : new Color(30, 30, 30);
        this.accent = dark ? new Color(210, 115, 19) : new Color(57, 105, 138);
    }

    @Override
    public String getName() {
        return dark ? "Dark Treno" : "Light Treno";
    }

    @Override
    public LayoutStyle getLayoutStyle() {
        return new TrenoLayoutStyle();
    }

    @Override
    public UIDefaults getDefaults() {
        // Kept as the fallback source, so keys the wrapper lacks still resolve to Nimbus values.
        UIDefaults nimbus = super.getDefaults();
        uiDefaults = new UIDefaults() {
            @Override
            public Object get(Object key) {
                Object value = super.get(key);
                // Only String keys with this prefix are computed; put caches the colour, so
                // themeColor runs once per key per UIDefaults instance.
                if (value == null && key instanceof String && ((String) key).startsWith("TrenoLookAndFeel.")) {
                    value = themeColor((String) key);
                    put(key, value);
                }
                return value != null ? value : nimbus.get(key);
            }

            @Override
            public Object get(Object key, Locale l) {
                Object value = super.get(key, l);
                return value != null ? value : nimbus.get(key, l);
            }
        };
        // Copied first so every put below overrides the Nimbus entry of the same key.
        uiDefaults.putAll(nimbus);
        Font base = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        uiDefaults.put("defaultFont", new FontUIResource(base));
        uiDefaults.put("verySmallDefaultFont", new FontUIResource(base.deriveFont(10f)));
        uiDefaults.put("smallDefaultFont", new FontUIResource(base.deriveFont(11f)));
        uiDefaults.put("mediumDefaultFont", new FontUIResource(base.deriveFont(13f)));
        uiDefaults.put("mediumDefaultBoldFont", new FontUIResource(base.deriveFont(Font.BOLD, 13f)));
        uiDefaults.put("bigDefaultFont", new FontUIResource(base.deriveFont(16f)));
        uiDefaults.put("TrenoOptionPane.fontTitolo", new FontUIResource(base.deriveFont(Font.BOLD, 14f)));
        uiDefaults.put("TrenoOptionPane.fontMessaggio", new FontUIResource(base));
        uiDefaults.put("control", new ColorUIResource(background));
        uiDefaults.put("nimbusBase", new ColorUIResource(accent.darker()));
        uiDefaults.put("nimbusFocus", new ColorUIResource(accent));
        uiDefaults.put("nimbusSelectionBackground", new ColorUIResource(accent));
        uiDefaults.put("nimbusLightBackground", new ColorUIResource(dark ? new Color(43, 43, 43) : Color.WHITE));
        uiDefaults.put("nimbusBlueGrey", new ColorUIResource(dark ? new Color(80, 84, 87) : new Color(169, 176, 190)));
        uiDefaults.put("text", new ColorUIResource(foreground));
        uiDefaults.put("activeCaption", new ColorUIResource(accent));
        uiDefaults.put("TrenoOptionPane.coloreTitolo", new ColorUIResource(accent));
        uiDefaults.put("TrenoOptionPane.coloreMessaggio", new ColorUIResource(foreground));
        uiDefaults.put("TrenoOptionPane.sfondoPlainMessage", new ColorUIResource(background));
        // Tinted backgrounds: in the light theme, 15% toward (60,120,200) turns (238,238,238) into
        // (211,220,232).
        uiDefaults.put("TrenoOptionPane.sfondoInformationMessage", new ColorUIResource(mix(background, new Color(60, 120, 200), 0.15)));
        uiDefaults.put("TrenoOptionPane.sfondoQuestionMessage", new ColorUIResource(mix(background, new Color(60, 160, 90), 0.15)));
        uiDefaults.put("TrenoOptionPane.sfondoWarningMessage", new ColorUIResource(mix(background, new Color(230, 170, 30), 0.2)));
        uiDefaults.put("TrenoOptionPane.sfondoErrorMessage", new ColorUIResource(mix(background, new Color(200, 40, 40), 0.2)));
        // Every ButtonState gets a ToggleButton painter, but states whose name contains SELECTED
        // get no Button entry.
        for (ButtonState s : ButtonState.values()) {
            String state = nimbusState(s.name());
            uiDefaults.put("ToggleButton[" + state + "].backgroundPainter", new ButtonPainter(s));
            if (!s.name().contains("SELECTED")) {
                uiDefaults.put("Button[" + state + "].backgroundPainter", new ButtonPainter(s));
            }
        }
        uiDefaults.put("MenuBar[Enabled].backgroundPainter", new MenuBarPainter(MenuBarPart.BACKGROUND_ENABLED));
        uiDefaults.put("MenuBar[Enabled].borderPainter", new MenuBarPainter(MenuBarPart.BORDER_ENABLED));
        uiDefaults.put("MenuBar:Menu[Selected].backgroundPainter", new MenuBarPainter(MenuBarPart.BACKGROUND_SELECTED));
        for (TabState s : TabState.values()) {
            // A state named "AREA_X" goes under "TabbedPane:TabbedPaneTabArea[X]" with the prefix
            // removed; the others go under "TabbedPaneTab".
            boolean area = s.name().startsWith("AREA_");
            uiDefaults.put("TabbedPane:TabbedPaneTab" + (area ? "Area" : "") + "[" + nimbusState(s.name().replace("AREA_", "")) + "].backgroundPainter", new TabbedPanePainter(s));
        }
        for (TableHeaderState s : TableHeaderState.values()) {
            uiDefaults.put("TableHeader:\"TableHeader.renderer\"[" + nimbusState(s.name()) + "].backgroundPainter", new TableHeaderPainter(s));
        }
        for (ArrowState s : ArrowState.values()) {
            String state = nimbusState(s.name());
            // Scroll-bar buttons always get a right-pointing arrow painter and combo-box buttons a
            // down-pointing one, for each arrow state.
            uiDefaults.put("ScrollBar:\"ScrollBar.button\"[" + state + "].foregroundPainter", new ArrowPainter(ArrowDirection.RIGHT, s));
            uiDefaults.put("ComboBox:\"ComboBox.arrowButton\"[" + state + "].foregroundPainter", new ArrowPainter(ArrowDirection.DOWN, s));
        }
        // Font and text colour of these seven components are given as ThemeValue entries instead
        // of fixed values.
        for (String component : new String[] {"Button", "ToggleButton", "Label", "Menu", "MenuItem", "TabbedPane", "TableHeader"}) {
            uiDefaults.put(component + ".font", new ThemeValue(this, component, "font"));
            uiDefaults.put(component + ".textForeground", new ThemeValue(this, component, "textForeground"));
        }
        return uiDefaults;
    }

    /** "DEFAULT_FOCUSED_MOUSEHOVER" becomes Nimbus' "Default+Focused+MouseOver". */
    private static String nimbusState(String name) {
        // Each underscore-separated part keeps its first character and lowercases the rest, so
        // "SELECTED" gives "Selected"; an empty part, as from two underscores in a row, makes
        // charAt throw.
        StringBuilder sb = new StringBuilder();
        for (String part : name.split("_")) {
            String p = part.equals("MOUSEHOVER") || part.equals("MOUSEOVER") ? "MouseOver"
                    : part.charAt(0) + part.substring(1).toLowerCase(Locale.ROOT);
            sb.append(sb.length() == 0 ? "" : "+").append(p);
        }
        return sb.toString();
    }

    /**
     * Linear blend per channel: t = 0 gives a, t = 1 gives b, and the int cast truncates. With t
     * outside 0..1 a channel can leave 0..255 and the Color constructor throws.
     */
    private static Color mix(Color a, Color b, double t) {
        return new Color((int) (a.getRed() + (b.getRed() - a.getRed()) * t), (int) (a.getGreen() + (b.getGreen() - a.getGreen()) * t),
                (int) (a.getBlue() + (b.getBlue() - a.getBlue()) * t));
    }

    /** Colour of a "TrenoLookAndFeel.*" key, from the words in it. */
    private ColorUIResource themeColor(String key) {
        // Words are matched after the first ':' (the whole key if there is none); "Frecce" and the
        // MenuBar case are matched on the full key.
        String k = key.substring(key.indexOf(':') + 1);
        // Selected or sorted parts start halfway to the accent: in the light theme (238,238,238)
        // and (57,105,138) give (147,171,188).
        Color fill = k.contains("Selected") || k.contains("Sorted") || key.contains("MenuBar:BackgroundSelected") ? mix(background, accent, 0.5) : background;
        if (key.contains("Frecce")) {
            fill = foreground;
        }
        // MouseOver, Pressed and Disabled are applied in this order, each blending the result of
        // the previous step, so a pressed hovered part gets both shifts.
        if (k.contains("MouseOver")) {
            fill = mix(fill, dark ? Color.WHITE : accent, 0.2);
        }
        if (k.contains("Pressed")) {
            fill = mix(fill, dark ? Color.BLACK : accent, 0.35);
        }
        if (k.contains("Disabled")) {
            fill = mix(fill, background, 0.6);
        }
        Color c = fill;
        // Border keys (Bordo or Border) use the plain accent when focused or default; otherwise
        // the fill is blended halfway toward black (dark theme) or gray.
        if (k.contains("Bordo") || k.contains("Border")) {
            c = k.contains("Focused") || k.contains("Default") ? accent : mix(fill, dark ? Color.BLACK : Color.GRAY, 0.5);
        }
        return new ColorUIResource(c);
    }
}
