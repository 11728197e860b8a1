package com.cyrilia.trilogy.simulation.amendments;

import org.openide.util.NbBundle;

/**
 * Wrapper of the module bundle.
 */
class Bundle {
	
	/**
	 * NoActionTaken_DN: Display name of a no action taken amendment
	 * <br> NoActionTaken_SD: Short description of a no action taken amendment
	 */
	static String NoActionTaken_DN(){ return NbBundle.getMessage(Bundle.class, "NoActionTaken_DN"); }
	/**
	 * Each accessor reads the key of the same name from this package's bundle; a key missing from
	 * the bundle fails at lookup time, not at compile time.
	 */
	static String NoActionTaken_SD(){ return NbBundle.getMessage(Bundle.class, "NoActionTaken_SD"); }
	
	
	/**
	 * configurationDescription_DN: Display name of the configuration description
	 * <br> configurationDescription_SD: Short description of the configuration description
	 */
	static String configurationDescription_DN(){ return NbBundle.getMessage(Bundle.class, "configurationDescription_DN"); }
	/**
	 * The _DN and _SD pair gives a property its display name and its short description.
	 */
	static String configurationDescription_SD(){ return NbBundle.getMessage(Bundle.class, "configurationDescription_SD"); }
	
	
	/**
	 * notes_DN: Display name of the notes
	 * <br> notes_SD: Short description of the notes
	 */
	static String notes_DN(){ return NbBundle.getMessage(Bundle.class, "notes_DN"); }
	/**
	 * Key names must match the properties file entries exactly, including case.
	 */
	static String notes_SD(){ return NbBundle.getMessage(Bundle.class, "notes_SD"); }
	
	
	/**
	 * enabled_DN: Display name of the enabled/disabled property
	 * <br> enabled_SD: Short description of the enabled/disabled property
	 */
	static String enabled_DN(){ return NbBundle.getMessage(Bundle.class, "enabled_DN"); }
	/**
	 * Display name and description for the enabled flag.
	 */
	static String enabled_SD(){ return NbBundle.getMessage(Bundle.class, "enabled_SD"); }
	
	
	/**
	 * title_DN: Display name of the title
	 * <br> title_SD: Short description of the title
	 */
	static String title_DN(){ return NbBundle.getMessage(Bundle.class, "title_DN"); }
	/**
	 * Display name and description for the instance title.
	 */
	static String title_SD(){ return NbBundle.getMessage(Bundle.class, "title_SD"); }
	
	
	/**
	 * description_DN: Display name of the description
	 * <br> description_SD: Short description of the description
	 */
	static String description_DN(){ return NbBundle.getMessage(Bundle.class, "description_DN"); }
	/**
	 * Display name and description for the description property.
	 */
	static String description_SD(){ return NbBundle.getMessage(Bundle.class, "description_SD"); }
	
	
	/**
	 * valid_DN: Display name of the validity property
	 * <br> valid_SD: Short description of the validity property
	 */
	static String valid_DN(){ return NbBundle.getMessage(Bundle.class, "valid_DN"); }
	/**
	 * Display name and description for the validity property.
	 */
	static String valid_SD(){ return NbBundle.getMessage(Bundle.class, "valid_SD"); }
	
	
	/**
	 * templateDisplayName_DN: Display name of the template display name
	 * <br> templateDisplayName_SD: Short description of the template display name
	 */
	static String templateDisplayName_DN(){ return NbBundle.getMessage(Bundle.class, "templateDisplayName_DN"); }
	/**
	 * Display name and description for the template display name.
	 */
	static String templateDisplayName_SD(){ return NbBundle.getMessage(Bundle.class, "templateDisplayName_SD"); }
	
	
   /**
	* time_DN: Display name of the begin time
	* <br> time_NT: Note of the begin time
	* <br> time_SD: Short description of the begin time
	*/
	static String time_DN(){ return NbBundle.getMessage(Bundle.class, "time_DN"); }
	/**
	 * The _NT key carries a note for the begin time besides its name and description.
	 */
	static String time_NT(){ return NbBundle.getMessage(Bundle.class, "time_NT"); }
	static String time_SD(){ return NbBundle.getMessage(Bundle.class, "time_SD"); }

   /**
    * Only static accessors; never instantiated.
    */
   private Bundle(){ }
}
